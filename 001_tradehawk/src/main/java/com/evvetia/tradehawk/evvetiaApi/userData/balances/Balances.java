/*
 * Maps a JSON balances object onto one flat set of account figures plus two nested groups: Cash
 * under "cash" and Margin under "margin". Jackson reads each key into the field with the same
 * annotated name through its setter, and writes it back through its getter, so the name in each
 * field, getter and setter annotation must be kept the same. No field is set in code here. Every
 * value comes from parsing or from callers of the setters, and the class keeps no rule tying the
 * figures to one another.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.balances;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out on writing, so a Balances parsed from {"total_equity": 1000.5} writes
 * back as just that key. The order list fixes the key order of what is written, starting with
 * option_short_value and total_equity. The class has no ignoreUnknown setting, so under Jackson's
 * defaults any key not listed here makes reading fail.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "option_short_value",
    "total_equity",
    "account_number",
    "account_type",
    "close_pl",
    "current_requirement",
    "equity",
    "long_market_value",
    "market_value",
    "open_pl",
    "option_long_value",
    "option_requirement",
    "pending_orders_count",
    "short_market_value",
    "stock_long_value",
    "total_cash",
    "uncleared_funds",
    "pending_cash",
    "cash",
    "margin"
})
public class Balances {

    // A missing key leaves a field null rather than 0.0, so code that reads any figure here must
    // check for null before unboxing it into arithmetic.
    @JsonProperty("option_short_value")
    private Double optionShortValue;
    // Amounts are Double so that their cents are kept; only the order count is a Long.
    @JsonProperty("total_equity")
    private Double totalEquity;
    // Account number and type are kept as plain text exactly as received; nothing here checks
    // their format or values.
    @JsonProperty("account_number")
    private String accountNumber;
    @JsonProperty("account_type")
    private String accountType;
    @JsonProperty("close_pl")
    private Double closePl;
    @JsonProperty("current_requirement")
    private Double currentRequirement;
    @JsonProperty("equity")
    private Double equity;
    @JsonProperty("long_market_value")
    private Double longMarketValue;
    @JsonProperty("market_value")
    private Double marketValue;
    @JsonProperty("open_pl")
    private Double openPl;
    @JsonProperty("option_long_value")
    private Double optionLongValue;
    @JsonProperty("option_requirement")
    private Double optionRequirement;
    // Read as a whole number, so a JSON value of 3 becomes 3L, and getPendingOrdersCount returns
    // the boxed Long, not a primitive.
    @JsonProperty("pending_orders_count")
    private Long pendingOrdersCount;
    @JsonProperty("short_market_value")
    private Double shortMarketValue;
    @JsonProperty("stock_long_value")
    private Double stockLongValue;
    @JsonProperty("total_cash")
    private Double totalCash;
    @JsonProperty("uncleared_funds")
    private Double unclearedFunds;
    @JsonProperty("pending_cash")
    private Double pendingCash;
    // The "cash" key holds a nested object that Jackson turns into a Cash instance. The same
    // NON_NULL and key-order rules apply inside it, and if the reply has no "cash" key this field
    // stays null.
    @JsonProperty("cash")
    private Cash cash;
    // The "margin" key is parsed into a Margin instance in the same way. Cash and margin may both
    // be present, both absent, or one of each, since nothing here requires either.
    @JsonProperty("margin")
    private Margin margin;

    @JsonProperty("option_short_value")
    public Double getOptionShortValue() {
        return optionShortValue;
    }

    @JsonProperty("option_short_value")
    public void setOptionShortValue(Double optionShortValue) {
        this.optionShortValue = optionShortValue;
    }

    @JsonProperty("total_equity")
    public Double getTotalEquity() {
        return totalEquity;
    }

    @JsonProperty("total_equity")
    public void setTotalEquity(Double totalEquity) {
        this.totalEquity = totalEquity;
    }

    @JsonProperty("account_number")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("account_number")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @JsonProperty("account_type")
    public String getAccountType() {
        return accountType;
    }

    @JsonProperty("account_type")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @JsonProperty("close_pl")
    public Double getClosePl() {
        return closePl;
    }

    @JsonProperty("close_pl")
    public void setClosePl(Double closePl) {
        this.closePl = closePl;
    }

    @JsonProperty("current_requirement")
    public Double getCurrentRequirement() {
        return currentRequirement;
    }

    @JsonProperty("current_requirement")
    public void setCurrentRequirement(Double currentRequirement) {
        this.currentRequirement = currentRequirement;
    }

    @JsonProperty("equity")
    public Double getEquity() {
        return equity;
    }

    @JsonProperty("equity")
    public void setEquity(Double equity) {
        this.equity = equity;
    }

    @JsonProperty("long_market_value")
    public Double getLongMarketValue() {
        return longMarketValue;
    }

    @JsonProperty("long_market_value")
    public void setLongMarketValue(Double longMarketValue) {
        this.longMarketValue = longMarketValue;
    }

    @JsonProperty("market_value")
    public Double getMarketValue() {
        return marketValue;
    }

    @JsonProperty("market_value")
    public void setMarketValue(Double marketValue) {
        this.marketValue = marketValue;
    }

    @JsonProperty("open_pl")
    public Double getOpenPl() {
        return openPl;
    }

    @JsonProperty("open_pl")
    public void setOpenPl(Double openPl) {
        this.openPl = openPl;
    }

    @JsonProperty("option_long_value")
    public Double getOptionLongValue() {
        return optionLongValue;
    }

    @JsonProperty("option_long_value")
    public void setOptionLongValue(Double optionLongValue) {
        this.optionLongValue = optionLongValue;
    }

    @JsonProperty("option_requirement")
    public Double getOptionRequirement() {
        return optionRequirement;
    }

    @JsonProperty("option_requirement")
    public void setOptionRequirement(Double optionRequirement) {
        this.optionRequirement = optionRequirement;
    }

    @JsonProperty("pending_orders_count")
    public Long getPendingOrdersCount() {
        return pendingOrdersCount;
    }

    @JsonProperty("pending_orders_count")
    public void setPendingOrdersCount(Long pendingOrdersCount) {
        this.pendingOrdersCount = pendingOrdersCount;
    }

    @JsonProperty("short_market_value")
    public Double getShortMarketValue() {
        return shortMarketValue;
    }

    @JsonProperty("short_market_value")
    public void setShortMarketValue(Double shortMarketValue) {
        this.shortMarketValue = shortMarketValue;
    }

    @JsonProperty("stock_long_value")
    public Double getStockLongValue() {
        return stockLongValue;
    }

    @JsonProperty("stock_long_value")
    public void setStockLongValue(Double stockLongValue) {
        this.stockLongValue = stockLongValue;
    }

    @JsonProperty("total_cash")
    public Double getTotalCash() {
        return totalCash;
    }

    @JsonProperty("total_cash")
    public void setTotalCash(Double totalCash) {
        this.totalCash = totalCash;
    }

    @JsonProperty("uncleared_funds")
    public Double getUnclearedFunds() {
        return unclearedFunds;
    }

    @JsonProperty("uncleared_funds")
    public void setUnclearedFunds(Double unclearedFunds) {
        this.unclearedFunds = unclearedFunds;
    }

    @JsonProperty("pending_cash")
    public Double getPendingCash() {
        return pendingCash;
    }

    @JsonProperty("pending_cash")
    public void setPendingCash(Double pendingCash) {
        this.pendingCash = pendingCash;
    }

    @JsonProperty("cash")
    public Cash getCash() {
        return cash;
    }

    // Replaces the whole Cash object by reference; passing null removes the "cash" key from any
    // later output.
    @JsonProperty("cash")
    public void setCash(Cash cash) {
        this.cash = cash;
    }

    @JsonProperty("margin")
    public Margin getMargin() {
        return margin;
    }

    // Works like setCash: the Margin passed in is stored as is, and null drops the "margin" key
    // when written.
    @JsonProperty("margin")
    public void setMargin(Margin margin) {
        this.margin = margin;
    }

}
