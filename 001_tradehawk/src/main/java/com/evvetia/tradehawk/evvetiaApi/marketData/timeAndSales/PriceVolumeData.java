/*
 * Binds one price and volume pair as boxed values, so a missing key reads as null rather than 0;
 * keys not listed are skipped.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Volume traded at one price, as summed by the backend's time and sales volume call.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "price",
    "volume"
})
public class PriceVolumeData {

    // Comparing two Double objects with == tests identity, so compare prices with equals or after
    // unboxing.
    @JsonProperty("price")
    private Double price;
    // Null when absent, so guard it before unboxing to long.
    @JsonProperty("volume")
    private Long volume;

    @JsonProperty("price")
    public Double getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Double price) {
        this.price = price;
    }

    @JsonProperty("volume")
    public Long getVolume() {
        return volume;
    }

    @JsonProperty("volume")
    public void setVolume(Long volume) {
        this.volume = volume;
    }

}
