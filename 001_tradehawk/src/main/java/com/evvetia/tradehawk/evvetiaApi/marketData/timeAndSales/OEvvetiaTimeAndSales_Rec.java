/*
 * Binds the outer "series" object of a time and sales reply; its bars are reached through
 * getSeries().getData().
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the time and sales (intraday bars) reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "series"
})
public class OEvvetiaTimeAndSales_Rec {

    // Null when the key is missing, and Series.getData() can be null as well, so both need a check
    // before iterating bars.
    @JsonProperty("series")
    private Series series;

    @JsonProperty("series")
    public Series getSeries() {
        return series;
    }

    @JsonProperty("series")
    public void setSeries(Series series) {
        this.series = series;
    }

}
