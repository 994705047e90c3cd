/*
 * Jackson binding of one watch list: its name, its id and the nested Items holder whose item list
 * carries the symbols. Unknown keys are ignored and null fields are not written. OrderPanel uses
 * the name as menu text and sends the id as watchProfileId.
 */
package com.evvetia.tradehawk.evvetiaApi.watchList.watchlists;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One watch list with its symbols; id is the key used by the watch list calls.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "name",
    "id",
    "items"
})
public class Watchlist {

    @JsonProperty("name")
    private String name;
    // Kept as the String received; OrderPanel passes it on unchanged with the symbols it adds.
    @JsonProperty("id")
    private String id;
    @JsonProperty("items")
    private Items items;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("items")
    public Items getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(Items items) {
        this.items = items;
    }

}
