package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The symbols of a watch list; a single item is read as a one-element list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "item"
})
public class Items {

    // Stays null when the reply has no item key. An empty watch list can therefore give null
    // rather than an empty list.
    @JsonProperty("item")
    private List<Item> item = null;

    @JsonProperty("item")
    public List<Item> getItem() {
        return item;
    }

    @JsonProperty("item")
    public void setItem(List<Item> item) {
        this.item = item;
    }

}
