/*
 * Envelope for a reply carrying a Watchlists object under "watchlists", so the list itself sits
 * one level deeper, as in {"watchlists": {"watchlist": [...]}}; null is left out on writing.
 */
package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("watchlists")
public class OEvvetiaWatchLists_Rec {

    @JsonProperty("watchlists")
    private Watchlists watchlists;

    @JsonProperty("watchlists")
    public Watchlists getWatchlists() {
        return watchlists;
    }

    @JsonProperty("watchlists")
    public void setWatchlists(Watchlists watchlists) {
        this.watchlists = watchlists;
    }
}
