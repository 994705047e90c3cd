/*
 * Holds the fields of one trade history event as a Jackson bean, read from and written to JSON
 * through the annotated accessors. Unknown keys are skipped on read. On write, null fields are
 * left out and the rest follow the listed order.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Detail of a trade history event.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "commission",
    "description",
    "price",
    "quantity",
    "symbol",
    "trade_type"
})
public class Trade {

    // Commission and price are boxed Doubles, so an absent value is null, not 0, and is omitted
    // when written.
    @JsonProperty("commission")
    private Double commission;
    @JsonProperty("description")
    private String description;
    @JsonProperty("price")
    private Double price;
    // A whole-number quantity held as a boxed Long, unlike Adjustment's Double; it is null when
    // the reply has no quantity, so unboxing it can throw.
    @JsonProperty("quantity")
    private Long quantity;
    @JsonProperty("symbol")
    private String symbol;
    // The annotations here and on both accessors bind the snake-case key trade_type to this field,
    // so a change of key must be made in all three places together.
    @JsonProperty("trade_type")
    private String tradeType;

    @JsonProperty("commission")
    public Double getCommission() {
        return commission;
    }

    @JsonProperty("commission")
    public void setCommission(Double commission) {
        this.commission = commission;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("price")
    public Double getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Double price) {
        this.price = price;
    }

    @JsonProperty("quantity")
    public Long getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(Long quantity) {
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

    @JsonProperty("trade_type")
    public String getTradeType() {
        return tradeType;
    }

    @JsonProperty("trade_type")
    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

}
