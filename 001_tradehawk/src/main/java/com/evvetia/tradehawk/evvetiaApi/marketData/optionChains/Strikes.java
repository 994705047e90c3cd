/*
 * Binds a reply whose top-level expirations object maps to Expirations, which holds the Expiration
 * list with the strikes of each expiration.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply of the expirations request with strikes=true.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "expirations"
})
public class Strikes {

    // Null when the reply omits expirations, so check it before calling getExpiration().
    @JsonProperty("expirations")
    private Expirations expirations;

    @JsonProperty("expirations")
    public Expirations getExpirations() {
        return expirations;
    }

    @JsonProperty("expirations")
    public void setExpirations(Expirations expirations) {
        this.expirations = expirations;
    }

}
