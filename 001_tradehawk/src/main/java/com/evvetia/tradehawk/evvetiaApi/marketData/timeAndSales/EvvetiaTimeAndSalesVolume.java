/*
 * Jackson binding for a time-and-sales volume response whose only JSON property is "series"; null
 * values are left out when it is written back to JSON.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "series"
})
public class EvvetiaTimeAndSalesVolume {

    // Holds the nested series object and stays null when the JSON has no "series" key.
    @JsonProperty("series")
    private SeriesVolume series;

    @JsonProperty("series")
    public SeriesVolume getSeries() {
        return series;
    }

    @JsonProperty("series")
    public void setSeries(SeriesVolume series) {
        this.series = series;
    }

}
