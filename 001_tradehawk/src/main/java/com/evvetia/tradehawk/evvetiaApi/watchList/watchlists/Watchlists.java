/*
 * Binds the array under the key "watchlist" to a List of Watchlist objects, skipping any other key
 * in the same object.
 */
package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder("watchlist")

public class Watchlists {
    /**
     * An absent key leaves this list null, not empty. An empty list is still written as [] because
     * only nulls are dropped.
     */
    @JsonProperty("watchlist")
    private List<Watchlist> watchlist;

    @JsonProperty("watchlist")
    public List<Watchlist> getWatchlist() {
        return watchlist;
    }

    @JsonProperty("watchlist")
    public void setWatchlist(List<Watchlist> watchlist) {
        this.watchlist = watchlist;
    }
}
