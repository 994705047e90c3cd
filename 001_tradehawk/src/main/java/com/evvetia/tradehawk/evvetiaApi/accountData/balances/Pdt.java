/*
 * Jackson binding of the detail block of a pattern day trader account, reached through the pdt key
 * of Balances. It repeats the margin keys except sweep and adds day_trade_buying_power. It is a
 * separate class rather than a subclass of Margin, so code written against Margin cannot take a
 * Pdt. Every value is a boxed Double that is null when its key is absent.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Balance details of a pattern-day-trader account: the margin figures plus the day trade buying power.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "fed_call",
    "maintenance_call",
    "option_buying_power",
    "stock_buying_power",
    "stock_short_value",
    "day_trade_buying_power"
})
public class Pdt {

    // These five fields mirror Margin field for field. A change to the keys of one class is not
    // picked up by the other.
    @JsonProperty("fed_call")
    private Double fedCall;
    @JsonProperty("maintenance_call")
    private Double maintenanceCall;
    @JsonProperty("option_buying_power")
    private Double optionBuyingPower;
    @JsonProperty("stock_buying_power")
    private Double stockBuyingPower;
    @JsonProperty("stock_short_value")
    private Double stockShortValue;
    // Day trade buying power sits next to stock_buying_power with no link between them. Both come
    // straight from the reply.
    @JsonProperty("day_trade_buying_power")
    private Double dayTradeBuyingPower;

    // Getters return the stored Double as is, so unboxing a missing value throws
    // NullPointerException.
    @JsonProperty("fed_call")
    public Double getFedCall() {
        return fedCall;
    }

    @JsonProperty("fed_call")
    public void setFedCall(Double fedCall) {
        this.fedCall = fedCall;
    }

    @JsonProperty("maintenance_call")
    public Double getMaintenanceCall() {
        return maintenanceCall;
    }

    @JsonProperty("maintenance_call")
    public void setMaintenanceCall(Double maintenanceCall) {
        this.maintenanceCall = maintenanceCall;
    }

    @JsonProperty("option_buying_power")
    public Double getOptionBuyingPower() {
        return optionBuyingPower;
    }

    @JsonProperty("option_buying_power")
    public void setOptionBuyingPower(Double optionBuyingPower) {
        this.optionBuyingPower = optionBuyingPower;
    }

    @JsonProperty("stock_buying_power")
    public Double getStockBuyingPower() {
        return stockBuyingPower;
    }

    @JsonProperty("stock_buying_power")
    public void setStockBuyingPower(Double stockBuyingPower) {
        this.stockBuyingPower = stockBuyingPower;
    }

    @JsonProperty("stock_short_value")
    public Double getStockShortValue() {
        return stockShortValue;
    }

    @JsonProperty("stock_short_value")
    public void setStockShortValue(Double stockShortValue) {
        this.stockShortValue = stockShortValue;
    }

    @JsonProperty("day_trade_buying_power")
    public Double getDayTradeBuyingPower() {
        return dayTradeBuyingPower;
    }

    @JsonProperty("day_trade_buying_power")
    public void setDayTradeBuyingPower(Double dayTradeBuyingPower) {
        this.dayTradeBuyingPower = dayTradeBuyingPower;
    }

}
