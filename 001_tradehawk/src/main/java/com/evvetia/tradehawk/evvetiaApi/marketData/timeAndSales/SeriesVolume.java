/*
 * Jackson binding for the "series" object, holding its "data" array as a list of PriceVolumeData;
 * a null list is omitted on output.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class SeriesVolume {

    // Stays null until Jackson calls setData, so callers must check it before iterating.
    @JsonProperty("data")
    private List<PriceVolumeData> data = null;

    @JsonProperty("data")
    public List<PriceVolumeData> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<PriceVolumeData> data) {
        this.data = data;
    }

}
