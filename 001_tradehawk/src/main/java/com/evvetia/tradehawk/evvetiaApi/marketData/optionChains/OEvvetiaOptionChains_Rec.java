/*
 * Binds the option chain reply by mapping its top-level options object to Options, whose list
 * holds the Option contracts.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the option chain reply for one expiration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "options"
})
public class OEvvetiaOptionChains_Rec {

    // Null when the reply carries no options key, so check it before calling getOption().
    @JsonProperty("options")
    private Options options;

    @JsonProperty("options")
    public Options getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(Options options) {
        this.options = options;
    }

}
