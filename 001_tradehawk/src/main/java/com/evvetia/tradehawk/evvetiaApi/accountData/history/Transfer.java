/*
 * Jackson binding of the transfer detail of a history event. It extends Adjustment and adds a
 * symbol.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Detail of a transfer history event.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "description",
    "quantity",
    "symbol"
})
public class Transfer extends Adjustment {

    // The property order lists description and quantity, which this class does not declare. symbol
    // is its only own field.
    @JsonProperty("symbol")
    private String symbol;

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
