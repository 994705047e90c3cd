/*
 * Binds the option key of a chain reply to a list of Option beans. OEvvetiaOptionChains_Rec holds
 * this object.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The option contracts of a chain.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "option"
})
public class Options {

    // Null rather than an empty list when the reply has no option key.
    @JsonProperty("option")
    private List<Option> option = null;

    @JsonProperty("option")
    public List<Option> getOption() {
        return option;
    }

    @JsonProperty("option")
    public void setOption(List<Option> option) {
        this.option = option;
    }

}
