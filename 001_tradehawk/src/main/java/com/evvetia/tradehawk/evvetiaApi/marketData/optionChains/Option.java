/*
 * Binds one option contract to a bean of three members. Every other key in the contract object is
 * dropped by ignoreUnknown, so serializing an instance again yields at most symbol, strike and
 * contract_size.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One contract of an option chain; only the members the option series reads are bound.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "symbol",
    "strike",
    "contract_size"
})
public class Option {

    @JsonProperty("symbol")
    private String symbol;
    // A boxed Double that is null when absent. Comparing two strikes with == tests object
    // identity, so use equals or unbox them first.
    @JsonProperty("strike")
    private Double strike;
    // An Integer taken as sent; nothing here supplies a default when the key is missing.
    @JsonProperty("contract_size")
    private Integer contractSize;

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @JsonProperty("strike")
    public Double getStrike() {
        return strike;
    }

    @JsonProperty("strike")
    public void setStrike(Double strike) {
        this.strike = strike;
    }

    @JsonProperty("contract_size")
    public Integer getContractSize() {
        return contractSize;
    }

    @JsonProperty("contract_size")
    public void setContractSize(Integer contractSize) {
        this.contractSize = contractSize;
    }

}
