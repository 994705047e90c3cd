/*
 * Maps the "order" object of an order reply onto one field per JSON key. Jackson sets each field
 * through its annotated setter and skips keys not listed. On writing it drops null fields and
 * keeps the key order given above. Every numeric and flag field is boxed, so a key the reply does
 * not send, such as a cost figure outside a preview, reads as null instead of 0 or false.
 */
package com.evvetia.tradehawk.evvetiaApi.tradeData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The order part of an order send reply. A preview (preview=true) also carries the cost figures;
 * id is kept as text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "id",
    "status",
    "class",
    "strategy",
    "symbol",
    "option_symbol",
    "side",
    "type",
    "duration",
    "quantity",
    "price",
    "commission",
    "cost",
    "fees",
    "order_cost",
    "margin_change",
    "option_requirement",
    "extended_hours",
    "day_trades"
})
public class Order {

    // Compare ids with equals; no numeric parsing is done here.
    @JsonProperty("id")
    private String id;
    @JsonProperty("status")
    private String status;
    // Named class_ because class is a reserved word in Java; the @JsonProperty annotation still
    // binds it to the "class" key.
    @JsonProperty("class")
    private String class_;
    @JsonProperty("strategy")
    private String strategy;
    // symbol and option_symbol are separate keys; optionSymbol stays null unless the reply sends
    // option_symbol.
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("option_symbol")
    private String optionSymbol;
    @JsonProperty("side")
    private String side;
    @JsonProperty("type")
    private String type;
    @JsonProperty("duration")
    private String duration;
    // quantity is a Double, so a whole share count such as 100 comes back as 100.0; convert it
    // before using it as a count.
    @JsonProperty("quantity")
    private Double quantity;
    // price, like the other Double fields, is null when absent, and unboxing it while null throws
    // NullPointerException.
    @JsonProperty("price")
    private Double price;
    // commission through option_requirement are the cost figures a preview returns; expect null
    // for each one the reply leaves out.
    @JsonProperty("commission")
    private Double commission;
    @JsonProperty("cost")
    private Double cost;
    @JsonProperty("fees")
    private Double fees;
    @JsonProperty("order_cost")
    private Double orderCost;
    @JsonProperty("margin_change")
    private Double marginChange;
    @JsonProperty("option_requirement")
    private Double optionRequirement;
    // A Boolean rather than boolean, so it has three states: true, false, and null when the key is
    // missing; Boolean.TRUE.equals(getExtendedHours()) treats null as false.
    @JsonProperty("extended_hours")
    private Boolean extendedHours;
    // Kept as a String, unlike the numeric cost fields.
    @JsonProperty("day_trades")
    private String dayTrades;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    // Cannot be named getClass, since that would clash with the final Object.getClass().
    @JsonProperty("class")
    public String getClass_() {
        return class_;
    }

    @JsonProperty("class")
    public void setClass_(String class_) {
        this.class_ = class_;
    }

    @JsonProperty("strategy")
    public String getStrategy() {
        return strategy;
    }

    @JsonProperty("strategy")
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @JsonProperty("option_symbol")
    public String getOptionSymbol() {
        return optionSymbol;
    }

    @JsonProperty("option_symbol")
    public void setOptionSymbol(String optionSymbol) {
        this.optionSymbol = optionSymbol;
    }

    @JsonProperty("side")
    public String getSide() {
        return side;
    }

    @JsonProperty("side")
    public void setSide(String side) {
        this.side = side;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("duration")
    public String getDuration() {
        return duration;
    }

    @JsonProperty("duration")
    public void setDuration(String duration) {
        this.duration = duration;
    }

    @JsonProperty("quantity")
    public Double getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    @JsonProperty("price")
    public Double getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Double price) {
        this.price = price;
    }

    @JsonProperty("commission")
    public Double getCommission() {
        return commission;
    }

    @JsonProperty("commission")
    public void setCommission(Double commission) {
        this.commission = commission;
    }

    @JsonProperty("cost")
    public Double getCost() {
        return cost;
    }

    @JsonProperty("cost")
    public void setCost(Double cost) {
        this.cost = cost;
    }

    @JsonProperty("fees")
    public Double getFees() {
        return fees;
    }

    @JsonProperty("fees")
    public void setFees(Double fees) {
        this.fees = fees;
    }

    @JsonProperty("order_cost")
    public Double getOrderCost() {
        return orderCost;
    }

    @JsonProperty("order_cost")
    public void setOrderCost(Double orderCost) {
        this.orderCost = orderCost;
    }

    @JsonProperty("margin_change")
    public Double getMarginChange() {
        return marginChange;
    }

    @JsonProperty("margin_change")
    public void setMarginChange(Double marginChange) {
        this.marginChange = marginChange;
    }

    @JsonProperty("option_requirement")
    public Double getOptionRequirement() {
        return optionRequirement;
    }

    @JsonProperty("option_requirement")
    public void setOptionRequirement(Double optionRequirement) {
        this.optionRequirement = optionRequirement;
    }

    @JsonProperty("extended_hours")
    public Boolean getExtendedHours() {
        return extendedHours;
    }

    @JsonProperty("extended_hours")
    public void setExtendedHours(Boolean extendedHours) {
        this.extendedHours = extendedHours;
    }

    // The accessor names keep the underscore form while the field is dayTrades; the @JsonProperty
    // annotation fixes the JSON key, so renaming these methods does not change the mapping.
    @JsonProperty("day_trades")
    public String getDay_trades() {
        return dayTrades;
    }

    @JsonProperty("day_trades")
    public void setDay_trades(String dayTrades) {
        this.dayTrades = dayTrades;
    }

}
