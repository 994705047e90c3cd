/*
 * Jackson binding of one closed position in the gain/loss reply. It holds when the position was
 * opened and closed, the symbol and quantity, the cost and proceeds, and the resulting gain or
 * loss as an amount and a percentage. Values are copied in as received, and nothing here derives
 * one figure from another. Unknown keys are skipped when reading, and null fields are omitted when
 * writing.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.costBasis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One closed position of the gain/loss (cost basis) reply. Dates are ISO date-time text;
 * term is the holding period in days.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "close_date",
    "cost",
    "gain_loss",
    "gain_loss_percent",
    "open_date",
    "proceeds",
    "quantity",
    "symbol",
    "term"
})
public class ClosedPosition {

    // Dates are raw text with no parsing or validation here. They compare correctly as strings
    // only while every value uses the same ISO layout and offset.
    @JsonProperty("close_date")
    private String closeDate;
    @JsonProperty("cost")
    private Double cost;
    // gain_loss and gain_loss_percent are stored as reported. The class never recomputes them from
    // cost and proceeds.
    @JsonProperty("gain_loss")
    private Double gainLoss;
    @JsonProperty("gain_loss_percent")
    private Double gainLossPercent;
    @JsonProperty("open_date")
    private String openDate;
    @JsonProperty("proceeds")
    private Double proceeds;
    // quantity is a Double, so fractional share counts survive parsing unchanged.
    @JsonProperty("quantity")
    private Double quantity;
    @JsonProperty("symbol")
    private String symbol;
    // term is a boxed Integer, so a missing key leaves it null rather than 0.
    @JsonProperty("term")
    private Integer term;

    @JsonProperty("close_date")
    public String getCloseDate() {
        return closeDate;
    }

    @JsonProperty("close_date")
    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    @JsonProperty("cost")
    public Double getCost() {
        return cost;
    }

    @JsonProperty("cost")
    public void setCost(Double cost) {
        this.cost = cost;
    }

    @JsonProperty("gain_loss")
    public Double getGainLoss() {
        return gainLoss;
    }

    @JsonProperty("gain_loss")
    public void setGainLoss(Double gainLoss) {
        this.gainLoss = gainLoss;
    }

    @JsonProperty("gain_loss_percent")
    public Double getGainLossPercent() {
        return gainLossPercent;
    }

    @JsonProperty("gain_loss_percent")
    public void setGainLossPercent(Double gainLossPercent) {
        this.gainLossPercent = gainLossPercent;
    }

    @JsonProperty("open_date")
    public String getOpenDate() {
        return openDate;
    }

    @JsonProperty("open_date")
    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    @JsonProperty("proceeds")
    public Double getProceeds() {
        return proceeds;
    }

    @JsonProperty("proceeds")
    public void setProceeds(Double proceeds) {
        this.proceeds = proceeds;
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

    @JsonProperty("term")
    public Integer getTerm() {
        return term;
    }

    @JsonProperty("term")
    public void setTerm(Integer term) {
        this.term = term;
    }

}
