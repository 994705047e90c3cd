/*
 * Binds one position object to a Jackson bean of five members, with each field and accessor pair
 * sharing its JSON name. Unknown keys are dropped on read and null members are omitted on write.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.positions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One open position: quantity is negative for a short position, cost_basis is the total cost.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "cost_basis",
    "date_acquired",
    "id",
    "quantity",
    "symbol"
})
public class Position {

    // A per-unit figure such as costBasis / quantity, for example 1500.0 / 10.0 = 150.0, needs
    // both values to be non-null. A quantity of 0.0 yields Infinity, or NaN for 0.0 / 0.0, rather
    // than an exception.
    @JsonProperty("cost_basis")
    private Double costBasis;
    // Stored as the raw string; no date parsing happens here.
    @JsonProperty("date_acquired")
    private String dateAcquired;
    // Long, so the boxed value is null when the reply has no id.
    @JsonProperty("id")
    private Long id;
    @JsonProperty("quantity")
    private Double quantity;
    @JsonProperty("symbol")
    private String symbol;

    @JsonProperty("cost_basis")
    public Double getCostBasis() {
        return costBasis;
    }

    @JsonProperty("cost_basis")
    public void setCostBasis(Double costBasis) {
        this.costBasis = costBasis;
    }

    @JsonProperty("date_acquired")
    public String getDateAcquired() {
        return dateAcquired;
    }

    @JsonProperty("date_acquired")
    public void setDateAcquired(String dateAcquired) {
        this.dateAcquired = dateAcquired;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("quantity")
    public Double getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
