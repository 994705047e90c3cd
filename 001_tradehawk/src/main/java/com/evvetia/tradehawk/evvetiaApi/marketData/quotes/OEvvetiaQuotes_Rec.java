/*
 * Binds the outer "quotes" object of a quotes reply; MarketDataSocketStreamer.snapShot reads it
 * and pushes one event per quote into the market data queue.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.quotes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the quotes reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "quotes"
})
public class OEvvetiaQuotes_Rec {

    // snapShot returns without pushing anything when this field or its quote list is null.
    @JsonProperty("quotes")
    private Quotes quotes;

    @JsonProperty("quotes")
    public Quotes getQuotes() {
        return quotes;
    }

    @JsonProperty("quotes")
    public void setQuotes(Quotes quotes) {
        this.quotes = quotes;
    }

}
