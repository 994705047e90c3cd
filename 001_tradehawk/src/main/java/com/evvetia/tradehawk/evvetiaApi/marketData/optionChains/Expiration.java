/*
 * Binds one expiration object to a bean that holds its date text and a nested strikes object
 * mapped to StrikesRec. Expirations keeps a list of these beans.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One expiration date (yyyy-MM-dd) and its strikes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "date",
    "strikes"
})
public class Expiration {

    @JsonProperty("date")
    private String date;
    // Bound to StrikesRec, not to Strikes, which in this package wraps Expirations. The value is
    // null when the reply sends no strikes key.
    @JsonProperty("strikes")
    private StrikesRec strikes;

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("strikes")
    public StrikesRec getStrikes() {
        return strikes;
    }

    @JsonProperty("strikes")
    public void setStrikes(StrikesRec strikes) {
        this.strikes = strikes;
    }

}
