/*
 * Jackson binding of the outer object of the balances reply, whose single balances key holds a
 * Balances instance.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the account balances reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "balances"
})
public class OEvvetiaAccountBalances_Rec {

    // Null when the reply lacks a balances key, so callers check it before reading any figure.
    @JsonProperty("balances")
    private Balances balances;

    @JsonProperty("balances")
    public Balances getBalances() {
        return balances;
    }

    @JsonProperty("balances")
    public void setBalances(Balances balances) {
        this.balances = balances;
    }

}
