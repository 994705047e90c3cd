/*
 * Jackson binding for the user balances reply. The one list is filled from the "balances" key and
 * unknown keys are skipped. While the list is null it is left out when the object is written.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Reply of the user balances request: the balances of each account of the user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "balances"
})
public class OEvvetiaUserBalances_Rec {

    // Starts as null, so a reply without the key makes getBalances() return null rather than an
    // empty list. A caller must check for null before iterating.
    @JsonProperty("balances")
    private List<Balances> balances = null;

    @JsonProperty("balances")
    public List<Balances> getBalances() {
        return balances;
    }

    @JsonProperty("balances")
    public void setBalances(List<Balances> balances) {
        this.balances = balances;
    }

}
