/*
 * Binds one entry of the symbols array: a root symbol string and the list of its option contract
 * symbols as plain strings.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionContracts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One root symbol and its option contract symbols.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "rootSymbol",
    "options"
})
public class Symbol {

    // The JSON key is camelCase rootSymbol, unlike the snake_case keys in the other beans. Jackson
    // matches names case-sensitively by default, so the annotation text must match the key
    // exactly.
    @JsonProperty("rootSymbol")
    private String rootSymbol;
    // Plain strings rather than Option beans, so no strike or contract size comes with them.
    @JsonProperty("options")
    private List<String> options = null;

    @JsonProperty("rootSymbol")
    public String getRootSymbol() {
        return rootSymbol;
    }

    @JsonProperty("rootSymbol")
    public void setRootSymbol(String rootSymbol) {
        this.rootSymbol = rootSymbol;
    }

    @JsonProperty("options")
    public List<String> getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(List<String> options) {
        this.options = options;
    }

}
