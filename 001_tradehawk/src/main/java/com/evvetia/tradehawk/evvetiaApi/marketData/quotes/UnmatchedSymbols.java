/*
 * Jackson binding for an object whose "symbol" key is a list of strings. With NON_NULL the key is
 * dropped when writing a null list, and getSymbol() returns null if the key was absent.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.quotes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "symbol"
})
public class UnmatchedSymbols {

    @JsonProperty("symbol")
    private List<String> symbol = null;

    @JsonProperty("symbol")
    public List<String> getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(List<String> symbol) {
        this.symbol = symbol;
    }

}
