/*
 * Holds the cash section of a balances reply: three amounts read from and written to the keys
 * cash_available, sweep and unsettled_funds through matching annotated getters and setters.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.balances;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null amounts are omitted when written, and present ones follow the listed key order. With no
 * ignoreUnknown setting, an extra key in this section fails the read under Jackson's defaults.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "cash_available",
    "sweep",
    "unsettled_funds"
})
public class Cash {

    // Amounts are Double so that their cents are kept.
    @JsonProperty("cash_available")
    private Double cashAvailable;
    @JsonProperty("sweep")
    private Double sweep;
    @JsonProperty("unsettled_funds")
    private Double unsettledFunds;

    @JsonProperty("cash_available")
    public Double getCashAvailable() {
        return cashAvailable;
    }

    @JsonProperty("cash_available")
    public void setCashAvailable(Double cashAvailable) {
        this.cashAvailable = cashAvailable;
    }

    @JsonProperty("sweep")
    public Double getSweep() {
        return sweep;
    }

    @JsonProperty("sweep")
    public void setSweep(Double sweep) {
        this.sweep = sweep;
    }

    @JsonProperty("unsettled_funds")
    public Double getUnsettledFunds() {
        return unsettledFunds;
    }

    @JsonProperty("unsettled_funds")
    public void setUnsettledFunds(Double unsettledFunds) {
        this.unsettledFunds = unsettledFunds;
    }

}
