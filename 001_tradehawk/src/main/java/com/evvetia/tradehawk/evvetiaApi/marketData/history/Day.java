/*
 * Binds one price bar to a Jackson bean: the date as text, open, high, low and close as Double,
 * and volume as Long. Each field and accessor pair share the JSON name. Unknown keys are ignored
 * on read and nulls are omitted on write.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One daily (weekly, monthly) bar; date is yyyy-MM-dd.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "date",
    "open",
    "high",
    "low",
    "close",
    "volume"
})
public class Day {

    // Kept as text; nothing here parses or validates the date.
    @JsonProperty("date")
    private String date;
    // The prices are boxed Doubles. Computing a range as high - low, for example 105.0 - 98.5 =
    // 6.5, unboxes both values and throws NullPointerException if either is missing.
    @JsonProperty("open")
    private Double open;
    @JsonProperty("high")
    private Double high;
    @JsonProperty("low")
    private Double low;
    @JsonProperty("close")
    private Double close;
    // Long, so volumes above 2147483647 bind without int overflow.
    @JsonProperty("volume")
    private Long volume;

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("open")
    public Double getOpen() {
        return open;
    }

    @JsonProperty("open")
    public void setOpen(Double open) {
        this.open = open;
    }

    @JsonProperty("high")
    public Double getHigh() {
        return high;
    }

    @JsonProperty("high")
    public void setHigh(Double high) {
        this.high = high;
    }

    @JsonProperty("low")
    public Double getLow() {
        return low;
    }

    @JsonProperty("low")
    public void setLow(Double low) {
        this.low = low;
    }

    @JsonProperty("close")
    public Double getClose() {
        return close;
    }

    @JsonProperty("close")
    public void setClose(Double close) {
        this.close = close;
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
