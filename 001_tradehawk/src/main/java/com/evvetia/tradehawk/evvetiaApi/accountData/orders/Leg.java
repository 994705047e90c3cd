/*
 * Binds one leg object from an order reply to a Jackson bean whose seventeen members are all
 * strings. Each private field and its getter and setter carry the same @JsonProperty name, so the
 * JSON key names decide binding and the Java identifiers do not. Unknown keys are skipped on read,
 * null members are left out on write, and written members follow the listed property order. Order
 * holds a list of these beans in its leg member.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One leg of a multileg or advanced order. Every value is kept as text (numbers included); callers
 * parse what they need.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "id",
    "type",
    "symbol",
    "side",
    "quantity",
    "status",
    "duration",
    "price",
    "avg_fill_price",
    "exec_quantity",
    "last_fill_price",
    "last_fill_quantity",
    "remaining_quantity",
    "create_date",
    "transaction_date",
    "option_symbol",
    "stop_price"
})
public class Leg {

    // Kept as text, while Order.id is a Long, so comparing a leg id with an order id needs a
    // conversion such as Long.parseLong(leg.getId()).
    @JsonProperty("id")
    private String id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("side")
    private String side;
    // A missing key leaves null, and Double.parseDouble(null) throws NullPointerException, so
    // callers check for null before parsing.
    @JsonProperty("quantity")
    private String quantity;
    @JsonProperty("status")
    private String status;
    @JsonProperty("duration")
    private String duration;
    @JsonProperty("price")
    private String price;
    @JsonProperty("avg_fill_price")
    private String avgFillPrice;
    // exec_quantity and remaining_quantity are stored as separate strings; nothing here keeps them
    // consistent with quantity.
    @JsonProperty("exec_quantity")
    private String execQuantity;
    @JsonProperty("last_fill_price")
    private String lastFillPrice;
    @JsonProperty("last_fill_quantity")
    private String lastFillQuantity;
    @JsonProperty("remaining_quantity")
    private String remainingQuantity;
    // Both date members hold the reply's text unchanged; no format is checked or parsed here.
    @JsonProperty("create_date")
    private String createDate;
    @JsonProperty("transaction_date")
    private String transactionDate;
    // Null for legs that lack the key. Because of NON_NULL, the member is then also omitted when
    // the leg is serialized again.
    @JsonProperty("option_symbol")
    private String optionSymbol;
    @JsonProperty("stop_price")
    private String stopPrice;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @JsonProperty("side")
    public String getSide() {
        return side;
    }

    @JsonProperty("side")
    public void setSide(String side) {
        this.side = side;
    }

    @JsonProperty("quantity")
    public String getQuantity() {
        return quantity;
    }

    // Accepts any string, including non-numeric text; the failure only shows when a caller parses
    // it.
    @JsonProperty("quantity")
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("duration")
    public String getDuration() {
        return duration;
    }

    @JsonProperty("duration")
    public void setDuration(String duration) {
        this.duration = duration;
    }

    @JsonProperty("price")
    public String getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(String price) {
        this.price = price;
    }

    @JsonProperty("avg_fill_price")
    public String getAvgFillPrice() {
        return avgFillPrice;
    }

    @JsonProperty("avg_fill_price")
    public void setAvgFillPrice(String avgFillPrice) {
        this.avgFillPrice = avgFillPrice;
    }

    @JsonProperty("exec_quantity")
    public String getExecQuantity() {
        return execQuantity;
    }

    @JsonProperty("exec_quantity")
    public void setExecQuantity(String execQuantity) {
        this.execQuantity = execQuantity;
    }

    @JsonProperty("last_fill_price")
    public String getLastFillPrice() {
        return lastFillPrice;
    }

    @JsonProperty("last_fill_price")
    public void setLastFillPrice(String lastFillPrice) {
        this.lastFillPrice = lastFillPrice;
    }

    @JsonProperty("last_fill_quantity")
    public String getLastFillQuantity() {
        return lastFillQuantity;
    }

    @JsonProperty("last_fill_quantity")
    public void setLastFillQuantity(String lastFillQuantity) {
        this.lastFillQuantity = lastFillQuantity;
    }

    @JsonProperty("remaining_quantity")
    public String getRemainingQuantity() {
        return remainingQuantity;
    }

    @JsonProperty("remaining_quantity")
    public void setRemainingQuantity(String remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    @JsonProperty("create_date")
    public String getCreateDate() {
        return createDate;
    }

    @JsonProperty("create_date")
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    @JsonProperty("transaction_date")
    public String getTransactionDate() {
        return transactionDate;
    }

    @JsonProperty("transaction_date")
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    @JsonProperty("option_symbol")
    public String getOptionSymbol() {
        return optionSymbol;
    }

    @JsonProperty("option_symbol")
    public void setOptionSymbol(String optionSymbol) {
        this.optionSymbol = optionSymbol;
    }

    // The explicit stop_price annotation decides the JSON name, not this accessor's spelling.
    // Order spells its accessor getStop_price with a lower-case p, so code that handles both
    // classes must use the two different names.
    @JsonProperty("stop_price")
    public String getStop_Price() {
        return stopPrice;
    }

    // Renaming this setter leaves the wire format unchanged as long as the annotation keeps
    // stop_price.
    @JsonProperty("stop_price")
    public void setStop_Price(String stopPrice) {
        this.stopPrice = stopPrice;
    }

}
