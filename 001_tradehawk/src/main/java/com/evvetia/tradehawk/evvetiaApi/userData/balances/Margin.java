/*
 * Holds the margin section of a balances reply: six amounts, from the fed and maintenance calls to
 * buying power, short value and sweep. Each is bound to its snake_case JSON key through an
 * annotated field, getter and setter. Values only pass through; nothing here computes one amount
 * from another or checks a range.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.balances;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * On writing, null amounts are dropped and the rest come out in this order, fed_call first and
 * sweep last. A reply holding only {"stock_buying_power": 2500.0} round-trips to exactly that
 * object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "fed_call",
    "maintenance_call",
    "option_buying_power",
    "stock_buying_power",
    "stock_short_value",
    "sweep"
})
public class Margin {

    // Boxed Double fields stay null when a key is absent, so a missing call amount is null, not
    // zero.
    @JsonProperty("fed_call")
    private Double fedCall;
    @JsonProperty("maintenance_call")
    private Double maintenanceCall;
    // Every amount is a Double, so its cents are kept.
    @JsonProperty("option_buying_power")
    private Double optionBuyingPower;
    @JsonProperty("stock_buying_power")
    private Double stockBuyingPower;
    @JsonProperty("stock_short_value")
    private Double stockShortValue;
    // This sweep is separate from Cash.sweep. Each class reads its own "sweep" key, so the same
    // name inside "cash" and "margin" fills two different fields.
    @JsonProperty("sweep")
    private Double sweep;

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

    @JsonProperty("sweep")
    public Double getSweep() {
        return sweep;
    }

    @JsonProperty("sweep")
    public void setSweep(Double sweep) {
        this.sweep = sweep;
    }

}
