/*
 * Binds one order object from a broker reply to a Jackson bean, typing the numeric members as
 * Long, Double or Integer instead of text as Leg does. Each field and its accessor pair share one
 * @JsonProperty name, so the wire names decide binding. Unknown keys are ignored on read, null
 * members are omitted on write, and written members follow the listed order. Nested leg objects
 * bind to a list of Leg, and OEvvetiaAccountOrder_Rec and Orders both hold instances of this
 * class.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One order of an account as the broker reports it. Multileg, combo, OCO, OTO and OTOCO orders
 * carry their parts in leg; a single order has no legs.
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
    "class",
    "option_symbol",
    "stop_price",
    "reason_description",
    "strategy",
    "num_legs",
    "leg"
})
public class Order {

    // Long, so ids above Integer.MAX_VALUE (2147483647) still bind. The boxed type stays null when
    // the reply lacks the key.
    @JsonProperty("id")
    private Long id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("side")
    private String side;
    @JsonProperty("quantity")
    private Double quantity;
    @JsonProperty("status")
    private String status;
    @JsonProperty("duration")
    private String duration;
    // Null when the reply omits price. Writing double p = order.getPrice() then unboxes null and
    // throws NullPointerException.
    @JsonProperty("price")
    private Double price;
    @JsonProperty("avg_fill_price")
    private Double avgFillPrice;
    @JsonProperty("exec_quantity")
    private Double execQuantity;
    @JsonProperty("last_fill_price")
    private Double lastFillPrice;
    @JsonProperty("last_fill_quantity")
    private Double lastFillQuantity;
    // Stored as sent and never derived. For example, with quantity 10.0 and execQuantity 4.0 this
    // class does not compute 6.0; it keeps whatever the reply carries.
    @JsonProperty("remaining_quantity")
    private Double remainingQuantity;
    @JsonProperty("create_date")
    private String createDate;
    @JsonProperty("transaction_date")
    private String transactionDate;
    // Named class_ because class is a Java keyword and Object.getClass() is final. The annotations
    // map this field to the JSON key class.
    @JsonProperty("class")
    private String class_;
    @JsonProperty("option_symbol")
    private String optionSymbol;
    @JsonProperty("stop_price")
    private Double stopPrice;
    @JsonProperty("reason_description")
    private String reasonDescription;
    @JsonProperty("strategy")
    private String strategy;
    // Taken as reported. Nothing here checks it against leg.size(), and it stays null when absent.
    @JsonProperty("num_legs")
    private Integer numLegs;
    // The explicit null matches the default value. An order without a leg key keeps null rather
    // than an empty list, so loops over getLeg() need a null check.
    @JsonProperty("leg")
    private List<Leg> leg = null;

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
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
    public Double getQuantity() {
        return quantity;
    }

    // Takes a primitive double while the field and getter use Double, so this setter can never
    // store null. The field is null only until it is first set.
    @JsonProperty("quantity")
    public void setQuantity(double quantity) {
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
    public Double getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Double price) {
        this.price = price;
    }

    @JsonProperty("avg_fill_price")
    public Double getAvgFillPrice() {
        return avgFillPrice;
    }

    @JsonProperty("avg_fill_price")
    public void setAvgFillPrice(Double avgFillPrice) {
        this.avgFillPrice = avgFillPrice;
    }

    @JsonProperty("exec_quantity")
    public Double getExecQuantity() {
        return execQuantity;
    }

    @JsonProperty("exec_quantity")
    public void setExecQuantity(Double execQuantity) {
        this.execQuantity = execQuantity;
    }

    @JsonProperty("last_fill_price")
    public Double getLastFillPrice() {
        return lastFillPrice;
    }

    @JsonProperty("last_fill_price")
    public void setLastFillPrice(Double lastFillPrice) {
        this.lastFillPrice = lastFillPrice;
    }

    @JsonProperty("last_fill_quantity")
    public Double getLastFillQuantity() {
        return lastFillQuantity;
    }

    @JsonProperty("last_fill_quantity")
    public void setLastFillQuantity(Double lastFillQuantity) {
        this.lastFillQuantity = lastFillQuantity;
    }

    @JsonProperty("remaining_quantity")
    public Double getRemainingQuantity() {
        return remainingQuantity;
    }

    // Has the same primitive parameter as setQuantity, so once set, remaining quantity cannot be
    // reset to null through this method.
    @JsonProperty("remaining_quantity")
    public void setRemainingQuantity(double remainingQuantity) {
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

    // The trailing underscore avoids the final Object.getClass(); the annotation still reads and
    // writes the key class.
    @JsonProperty("class")
    public String getClass_() {
        return class_;
    }

    @JsonProperty("class")
    public void setClass_(String class_) {
        this.class_ = class_;
    }

    @JsonProperty("option_symbol")
    public String getOptionSymbol() {
        return optionSymbol;
    }

    @JsonProperty("option_symbol")
    public void setOptionSymbol(String optionSymbol) {
        this.optionSymbol = optionSymbol;
    }

    // Spelled with a lower-case p, unlike Leg.getStop_Price. Both map to the JSON key stop_price.
    @JsonProperty("stop_price")
    public Double getStop_price() {
        return stopPrice;
    }

    @JsonProperty("stop_price")
    public void setStop_price(Double stopPrice) {
        this.stopPrice = stopPrice;
    }

    @JsonProperty("reason_description")
    public String getReasonDescription() {
        return reasonDescription;
    }

    @JsonProperty("reason_description")
    public void setReasonDescription(String reasonDescription) {
        this.reasonDescription = reasonDescription;
    }

    @JsonProperty("strategy")
    public String getStrategy() {
        return strategy;
    }

    @JsonProperty("strategy")
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    @JsonProperty("num_legs")
    public Integer getNumLegs() {
        return numLegs;
    }

    @JsonProperty("num_legs")
    public void setNumLegs(Integer numLegs) {
        this.numLegs = numLegs;
    }

    @JsonProperty("leg")
    public List<Leg> getLeg() {
        return leg;
    }

    @JsonProperty("leg")
    public void setLeg(List<Leg> leg) {
        this.leg = leg;
    }

}
