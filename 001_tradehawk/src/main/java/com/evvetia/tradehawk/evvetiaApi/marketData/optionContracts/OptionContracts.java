/*
 * Binds the top-level symbols array to a list of Symbol beans, each carrying a root symbol and its
 * option symbol strings. Unknown keys are ignored on read.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionContracts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Reply of the option lookup: the option symbols of an underlying, per root symbol.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "symbols"
})
public class OptionContracts {

    // Null when the symbols key is absent; an empty JSON array yields an empty list instead.
    @JsonProperty("symbols")
    private List<Symbol> symbols = null;

    @JsonProperty("symbols")
    public List<Symbol> getSymbols() {
        return symbols;
    }

    @JsonProperty("symbols")
    public void setSymbols(List<Symbol> symbols) {
        this.symbols = symbols;
    }

}
