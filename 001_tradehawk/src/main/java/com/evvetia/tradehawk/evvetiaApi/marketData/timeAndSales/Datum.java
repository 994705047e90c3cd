/*
 * Maps one element of a time and sales series onto boxed fields, so each value a bar lacks stays
 * null instead of zero; Jackson fills it through the annotated setters and ignores unknown keys.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One intraday bar; time is yyyy-MM-dd'T'HH:mm:ss, price the last trade of the bar.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "time",
    "timestamp",
    "price",
    "open",
    "high",
    "low",
    "close",
    "volume",
    "vwap"
})
public class Datum {

    @JsonProperty("time")
    private String time;
    // A boxed Long, so it is null rather than 0 when the reply omits it.
    @JsonProperty("timestamp")
    private Long timestamp;
    @JsonProperty("price")
    private Double price;
    // open, high, low and close are boxed Doubles; unboxing a null one throws
    // NullPointerException, so check each before arithmetic.
    @JsonProperty("open")
    private Double open;
    @JsonProperty("high")
    private Double high;
    @JsonProperty("low")
    private Double low;
    @JsonProperty("close")
    private Double close;
    // A bar whose reply has no "volume" key keeps null, which is different from a reported 0.
    @JsonProperty("volume")
    private Long volume;
    // vwap stays null when the reply does not send it, so treat it as optional.
    @JsonProperty("vwap")
    private Double vwap;

    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return timestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("price")
    public Double getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Double price) {
        this.price = price;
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

    @JsonProperty("vwap")
    public Double getVwap() {
        return vwap;
    }

    @JsonProperty("vwap")
    public void setVwap(Double vwap) {
        this.vwap = vwap;
    }

}
