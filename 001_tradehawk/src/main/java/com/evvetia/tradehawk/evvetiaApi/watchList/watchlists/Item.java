/*
 * Binds one entry with a symbol and an id, both kept as text exactly as received.
 */
package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Keys other than symbol and id are skipped on reading, so a richer entry still parses. On
 * writing, null fields are dropped and symbol comes before id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "symbol",
    "id"
})
public class Item {
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("id")
    private String id;

    @JsonProperty("symbol")
    public String getSymbol() { return symbol; }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) { this.symbol = symbol; }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }
}
