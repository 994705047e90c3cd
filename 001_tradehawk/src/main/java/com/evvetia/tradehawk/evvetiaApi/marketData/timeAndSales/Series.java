/*
 * Holds the "data" array of a time and sales reply as a list of Datum bars, filled by Jackson
 * through the annotated setter.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The bars of a time and sales reply, oldest first.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "data"
})
public class Series {

    // Left null when the reply has no "data" key, while an empty array gives an empty list, so
    // callers handle both cases.
    @JsonProperty("data")
    private List<Datum> data = null;

    @JsonProperty("data")
    public List<Datum> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<Datum> data) {
        this.data = data;
    }

}
