package com.evvetia.tradehawk.evvetiaApi.userData.balances;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Read from the balances "margin" key. Like Balances, it has no ignoreUnknown, so under default
 * mapper settings an unlisted key in this object fails deserialization.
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

    // Boxed Long fields stay null when a key is absent, so a missing call amount is null, not
    // zero.
    @JsonProperty("fed_call")
    private Long fedCall;
    @JsonProperty("maintenance_call")
    private Long maintenanceCall;
    // optionBuyingPower is the only Double here. The other amounts are Long and keep no fraction.
    @JsonProperty("option_buying_power")
    private Double optionBuyingPower;
    @JsonProperty("stock_buying_power")
    private Long stockBuyingPower;
    @JsonProperty("stock_short_value")
    private Long stockShortValue;
    // Independent of Cash.sweep; the two are read from different nested objects.
    @JsonProperty("sweep")
    private Long sweep;

    @JsonProperty("fed_call")
    public Long getFedCall() {
        return fedCall;
    }

    @JsonProperty("fed_call")
    public void setFedCall(Long fedCall) {
        this.fedCall = fedCall;
    }

    @JsonProperty("maintenance_call")
    public Long getMaintenanceCall() {
        return maintenanceCall;
    }

    @JsonProperty("maintenance_call")
    public void setMaintenanceCall(Long maintenanceCall) {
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
    public Long getStockBuyingPower() {
        return stockBuyingPower;
    }

    @JsonProperty("stock_buying_power")
    public void setStockBuyingPower(Long stockBuyingPower) {
        this.stockBuyingPower = stockBuyingPower;
    }

    @JsonProperty("stock_short_value")
    public Long getStockShortValue() {
        return stockShortValue;
    }

    @JsonProperty("stock_short_value")
    public void setStockShortValue(Long stockShortValue) {
        this.stockShortValue = stockShortValue;
    }

    @JsonProperty("sweep")
    public Long getSweep() {
        return sweep;
    }

    @JsonProperty("sweep")
    public void setSweep(Long sweep) {
        this.sweep = sweep;
    }

}
