/*
 * Envelope for a reply that carries one Watchlist under the key "watchlist". Jackson fills it
 * through the setter, and a null watchlist is left out when the envelope is written.
 */
package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("watchlist")
public class OEvvetiaWatchList_Rec {

    @JsonProperty("watchlist")
    private Watchlist watchlist;

    @JsonProperty("watchlist")
    public Watchlist getWatchlist() {
        return watchlist;
    }

    @JsonProperty("watchlist")
    public void setWatchlist(Watchlist watchlist) {
        this.watchlist = watchlist;
    }
}
