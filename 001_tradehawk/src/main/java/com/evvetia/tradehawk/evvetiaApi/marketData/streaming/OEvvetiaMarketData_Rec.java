/*
 * Maps one JSON stream message onto flat fields. MarketDataSocketStreamer's onMessage reads each
 * message into this class and pushes it into the market data queue, and its snapShot pushes
 * records that QuoteMapper builds from quotes. Jackson fills the fields through the annotated
 * setters and ignores keys not listed here. When a record is written, every field that is null is
 * left out.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One market data event of the stream (type trade, quote, summary or timesale), also built from quote
 * snapshots. Bid and ask are numbers; the trade and summary values are kept as the text the stream
 * sends, and a key the event type does not carry stays null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "type",
    "symbol",
    "exch",
    "last",
    "size",
    "cvol",
    "date",
    "bid",
    "bidsz",
    "bidexch",
    "biddate",
    "ask",
    "asksz",
    "askexch",
    "askdate",
    "open",
    "high",
    "low",
    "close",
    "prevClose",
    "openInterest"
})
public class OEvvetiaMarketData_Rec {

    // Consumers read this to tell the event kinds apart; onMessage queues an event whatever its
    // type, as long as it has a symbol.
    @JsonProperty("type")
    private String type;
    // onMessage drops any message whose parsed symbol is null, so every event it pushes has this
    // set; snapshot records come from QuoteMapper and are not checked there.
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("exch")
    private String exch;
    // last, size, cvol and date are Strings, so parsing them into numbers or times is left to
    // whoever reads them.
    @JsonProperty("last")
    private String last;
    @JsonProperty("size")
    private String size;
    @JsonProperty("cvol")
    private String cvol;
    @JsonProperty("date")
    private String date;
    // bid is a boxed Double that stays null when the message has no bid; unboxing it into a double
    // while null throws NullPointerException.
    @JsonProperty("bid")
    private Double bid;
    // bidsz and asksz are boxed Longs with the same null rule as the prices.
    @JsonProperty("bidsz")
    private Long bidsz;
    @JsonProperty("bidexch")
    private String bidexch;
    @JsonProperty("biddate")
    private String biddate;
    // ask follows bid: null when absent, so a spread needs both checked before subtracting.
    @JsonProperty("ask")
    private Double ask;
    @JsonProperty("asksz")
    private Long asksz;
    @JsonProperty("askexch")
    private String askexch;
    @JsonProperty("askdate")
    private String askdate;
    // open, high, low, close and prevClose are summary values kept as Strings; each stays null
    // unless the message carried its key.
    @JsonProperty("open")
    private String open;
    @JsonProperty("high")
    private String high;
    @JsonProperty("low")
    private String low;
    @JsonProperty("close")
    private String close;
    @JsonProperty("prevClose")
    private String prevClose;
    // Also a String; a consumer that compares it numerically must parse it first and handle null.
    @JsonProperty("openInterest")
    private String openInterest;

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    // onMessage calls this right after parsing to decide whether the event is queued at all.
    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @JsonProperty("exch")
    public String getExch() {
        return exch;
    }

    @JsonProperty("exch")
    public void setExch(String exch) {
        this.exch = exch;
    }

    @JsonProperty("last")
    public String getLast() {
        return last;
    }

    @JsonProperty("last")
    public void setLast(String last) {
        this.last = last;
    }

    @JsonProperty("size")
    public String getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(String size) {
        this.size = size;
    }

    @JsonProperty("cvol")
    public String getCvol() {
        return cvol;
    }

    @JsonProperty("cvol")
    public void setCvol(String cvol) {
        this.cvol = cvol;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("bid")
    public Double getBid() {
        return bid;
    }

    // Jackson calls this setter during readValue because of the @JsonProperty annotation; a JSON
    // null in the message sets the field to null as well.
    @JsonProperty("bid")
    public void setBid(Double bid) {
        this.bid = bid;
    }

    @JsonProperty("bidsz")
    public Long getBidsz() {
        return bidsz;
    }

    @JsonProperty("bidsz")
    public void setBidsz(Long bidsz) {
        this.bidsz = bidsz;
    }

    @JsonProperty("bidexch")
    public String getBidexch() {
        return bidexch;
    }

    @JsonProperty("bidexch")
    public void setBidexch(String bidexch) {
        this.bidexch = bidexch;
    }

    @JsonProperty("biddate")
    public String getBiddate() {
        return biddate;
    }

    @JsonProperty("biddate")
    public void setBiddate(String biddate) {
        this.biddate = biddate;
    }

    @JsonProperty("ask")
    public Double getAsk() {
        return ask;
    }

    @JsonProperty("ask")
    public void setAsk(Double ask) {
        this.ask = ask;
    }

    @JsonProperty("asksz")
    public Long getAsksz() {
        return asksz;
    }

    @JsonProperty("asksz")
    public void setAsksz(Long asksz) {
        this.asksz = asksz;
    }

    @JsonProperty("askexch")
    public String getAskexch() {
        return askexch;
    }

    @JsonProperty("askexch")
    public void setAskexch(String askexch) {
        this.askexch = askexch;
    }

    @JsonProperty("askdate")
    public String getAskdate() {
        return askdate;
    }

    @JsonProperty("askdate")
    public void setAskdate(String askdate) {
        this.askdate = askdate;
    }

    @JsonProperty("open")
    public String getOpen() {
        return open;
    }

    @JsonProperty("open")
    public void setOpen(String open) {
        this.open = open;
    }

    @JsonProperty("high")
    public String getHigh() {
        return high;
    }

    @JsonProperty("high")
    public void setHigh(String high) {
        this.high = high;
    }

    @JsonProperty("low")
    public String getLow() {
        return low;
    }

    @JsonProperty("low")
    public void setLow(String low) {
        this.low = low;
    }

    @JsonProperty("close")
    public String getClose() {
        return close;
    }

    @JsonProperty("close")
    public void setClose(String close) {
        this.close = close;
    }

    @JsonProperty("prevClose")
    public String getPrevClose() {
        return prevClose;
    }

    @JsonProperty("prevClose")
    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    @JsonProperty("openInterest")
    public String getOpenInterest() {
        return openInterest;
    }

    @JsonProperty("openInterest")
    public void setOpenInterest(String openInterest) {
        this.openInterest = openInterest;
    }

}
