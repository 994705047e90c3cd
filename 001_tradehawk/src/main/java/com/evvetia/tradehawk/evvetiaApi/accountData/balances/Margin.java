/*
 * Jackson binding of the detail block of a margin account: call amounts, option and stock buying
 * power, short stock value and sweep. Every field is a boxed Double, so a key missing from the
 * reply reads as null, and null fields are left out when the object is written back to JSON.
 * Balances holds it under the margin key.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Balance details of a margin account.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "fed_call",
    "maintenance_call",
    "option_buying_power",
    "stock_buying_power",
    "stock_short_value",
    "sweep"
})
public class Margin {

    // fed_call and maintenance_call are kept separately and nothing here adds them, so a check for
    // any open call must test both and treat null as absent.
    @JsonProperty("fed_call")
    private Double fedCall;
    @JsonProperty("maintenance_call")
    private Double maintenanceCall;
    // Option and stock buying power are distinct figures, and nothing in this class picks between
    // them.
    @JsonProperty("option_buying_power")
    private Double optionBuyingPower;
    @JsonProperty("stock_buying_power")
    private Double stockBuyingPower;
    @JsonProperty("stock_short_value")
    private Double stockShortValue;
    // Sweep appears both here and in Cash under the same key but in different classes, so code
    // reading it must first know the account type.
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
