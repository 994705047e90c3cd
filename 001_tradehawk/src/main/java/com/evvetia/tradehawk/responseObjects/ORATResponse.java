/*
 * Holds one ticker's row for JSON: a stock price, two groups of seven Double values (iv and
 * exerniv, suffixed 10d through 1y) and a trade date kept as text. Each field is read from and
 * written to the JSON key in its @JsonProperty, and the accessors copy values in and out one by
 * one. toString lists every field.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

public class ORATResponse {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({ "ticker", "stockprice","iv10d", "iv20d","iv30d", "iv60d", "iv90d", "iv6m", "iv1y", "exerniv10d", "exerniv20d", "exerniv30d",
        "exerniv60d", "exerniv90d", "exerniv6m", "exerniv1y", "tradedate" })
    
    @JsonProperty("ticker")
    private String ticker;

    /**
     * Every numeric value is a boxed Double, so a missing JSON key leaves null, which callers must
     * tell apart from 0.0 before unboxing.
     */
    @JsonProperty("stockprice")
    private Double stockprice;

    @JsonProperty("iv10d")
    private Double iv10d;

    @JsonProperty("iv20d")
    private Double iv20d;

    @JsonProperty("iv30d")
    private Double iv30d;

    @JsonProperty("iv60d")
    private Double iv60d;

    @JsonProperty("iv90d")
    private Double iv90d;

    @JsonProperty("iv6m")
    private Double iv6m;

    @JsonProperty("iv1y")
    private Double iv1y;

    /**
     * The exerniv keys repeat the same seven suffixes as the iv group. Each field is set and read
     * on its own, and nothing in this class links an iv value to its exerniv counterpart.
     */
    @JsonProperty("exerniv10d")
    private Double exerniv10d;

    @JsonProperty("exerniv20d")
    private Double exerniv20d;

    @JsonProperty("exerniv30d")
    private Double exerniv30d;

    @JsonProperty("exerniv60d")
    private Double exerniv60d;

    @JsonProperty("exerniv90d")
    private Double exerniv90d;

    @JsonProperty("exerniv6m")
    private Double exerniv6m;

    @JsonProperty("exerniv1y")
    private Double exerniv1y;

    /**
     * Kept as a String, so Jackson does no date parsing here. The text passes through unchanged in
     * whatever format the source used.
     */
    @JsonProperty("tradedate")
    private String tradedate;

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    /**
     * Returns the boxed value as stored, possibly null. Unboxing it into a primitive double throws
     * NullPointerException when the key was absent.
     */
    public Double getStockprice() {
        return stockprice;
    }

    public void setStockprice(Double stockprice) {
        this.stockprice = stockprice;
    }

    public Double getIv10d() {
        return iv10d;
    }

    public void setIv10d(Double iv10d) {
        this.iv10d = iv10d;
    }

    public Double getIv20d() {
        return iv20d;
    }

    public void setIv20d(Double iv20d) {
        this.iv20d = iv20d;
    }

    public Double getIv30d() {
        return iv30d;
    }

    public void setIv30d(Double iv30d) {
        this.iv30d = iv30d;
    }

    public Double getIv60d() {
        return iv60d;
    }

    public void setIv60d(Double iv60d) {
        this.iv60d = iv60d;
    }

    public Double getIv90d() {
        return iv90d;
    }

    public void setIv90d(Double iv90d) {
        this.iv90d = iv90d;
    }

    public Double getIv6m() {
        return iv6m;
    }

    public void setIv6m(Double iv6m) {
        this.iv6m = iv6m;
    }

    public Double getIv1y() {
        return iv1y;
    }

    public void setIv1y(Double iv1y) {
        this.iv1y = iv1y;
    }

    public Double getExerniv10d() {
        return exerniv10d;
    }

    public void setExerniv10d(Double exerniv10d) {
        this.exerniv10d = exerniv10d;
    }

    public Double getExerniv20d() {
        return exerniv20d;
    }

    public void setExerniv20d(Double exerniv20d) {
        this.exerniv20d = exerniv20d;
    }

    public Double getExerniv30d() {
        return exerniv30d;
    }

    public void setExerniv30d(Double exerniv30d) {
        this.exerniv30d = exerniv30d;
    }

    public Double getExerniv60d() {
        return exerniv60d;
    }

    public void setExerniv60d(Double exerniv60d) {
        this.exerniv60d = exerniv60d;
    }

    public Double getExerniv90d() {
        return exerniv90d;
    }

    public void setExerniv90d(Double exerniv90d) {
        this.exerniv90d = exerniv90d;
    }

    public Double getExerniv6m() {
        return exerniv6m;
    }

    public void setExerniv6m(Double exerniv6m) {
        this.exerniv6m = exerniv6m;
    }

    public Double getExerniv1y() {
        return exerniv1y;
    }

    public void setExerniv1y(Double exerniv1y) {
        this.exerniv1y = exerniv1y;
    }

    public String getTradedate() {
        return tradedate;
    }

    public void setTradedate(String tradedate) {
        this.tradedate = tradedate;
    }

    /**
     * Joins every field into the text, printing null for unset ones, then appends Object's
     * toString, which is the class name, "@" and a hex identity hash. As a result, two rows with
     * equal field values still print differently.
     */
    @Override
    public String toString() {
        return "ORATResponse [ticker=" + ticker + ", stockprice=" + stockprice + ", iv10d=" + iv10d + ", iv20d="
                + iv20d + ", iv30d=" + iv30d + ", iv60d=" + iv60d + ", iv90d=" + iv90d + ", iv6m=" + iv6m + ", iv1y="
                + iv1y + ", exerniv10d=" + exerniv10d + ", exerniv20d=" + exerniv20d + ", exerniv30d=" + exerniv30d
                + ", exerniv60d=" + exerniv60d + ", exerniv90d=" + exerniv90d + ", exerniv6m=" + exerniv6m
                + ", exerniv1y=" + exerniv1y + ", tradedate=" + tradedate + ",toString()=" + super.toString() + "]";
    }

}
