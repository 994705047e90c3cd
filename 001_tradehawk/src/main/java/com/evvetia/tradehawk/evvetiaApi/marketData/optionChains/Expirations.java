/*
 * Binds the expiration key of a Strikes reply to a list of Expiration beans, ignoring unknown keys
 * on read.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The expirations of an underlying, each with its strikes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "expiration"
})
public class Expirations {

    // Stays null rather than empty when the key is absent, so iteration needs a null check.
    @JsonProperty("expiration")
    private List<Expiration> expiration = null;

    @JsonProperty("expiration")
    public List<Expiration> getExpiration() {
        return expiration;
    }

    @JsonProperty("expiration")
    public void setExpiration(List<Expiration> expiration) {
        this.expiration = expiration;
    }

}
