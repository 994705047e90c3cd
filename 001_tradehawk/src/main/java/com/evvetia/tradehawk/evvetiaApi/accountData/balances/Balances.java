/*
 * Jackson binding of one account's balance figures: account-wide totals plus one nested detail
 * object chosen by account type. Unknown keys are ignored when reading and null fields are omitted
 * when writing, so a round trip drops both absent values and undeclared keys. All amounts are
 * boxed Doubles, so a key missing from the reply stays null instead of reading as 0.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.balances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Balances of one account. Exactly one of cash, margin and pdt is present, depending on the account
 * type (cash, margin or pattern day trader); the others stay null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "account_type",
    "total_equity",
    "total_cash",
    "open_pl",
    "close_pl",
    "pending_cash",
    "stock_long_value",
    "option_long_value",
    "option_short_value",
    "uncleared_funds",
    "cash",
    "margin",
    "pdt"
})
public class Balances {

    // account_type tells which of cash, margin or pdt to read. The getters do not check it, so
    // reading the wrong one just yields null.
    @JsonProperty("account_type")
    private String accountType;
    // Each total is null when its key is absent. Unboxing one into a primitive double without a
    // null check throws NullPointerException.
    @JsonProperty("total_equity")
    private Double totalEquity;
    @JsonProperty("total_cash")
    private Double totalCash;
    @JsonProperty("open_pl")
    private Double openPl;
    @JsonProperty("close_pl")
    private Double closePl;
    // pending_cash and uncleared_funds are stored as given. No figure in this class is derived
    // from the others, so totals are never recomputed here.
    @JsonProperty("pending_cash")
    private Double pendingCash;
    @JsonProperty("stock_long_value")
    private Double stockLongValue;
    // Long and short option values are separate fields, and nothing here nets them, so callers
    // combine them themselves.
    @JsonProperty("option_long_value")
    private Double optionLongValue;
    @JsonProperty("option_short_value")
    private Double optionShortValue;
    @JsonProperty("uncleared_funds")
    private Double unclearedFunds;
    // Only one of these three sub-objects is expected per reply, so code that reads balances
    // branches on account_type or on which of them is non-null.
    @JsonProperty("cash")
    private Cash cash;
    @JsonProperty("margin")
    private Margin margin;
    @JsonProperty("pdt")
    private Pdt pdt;

    @JsonProperty("account_type")
    public String getAccountType() {
        return accountType;
    }

    // Setters accept null and store it as is, which is what Jackson passes when the reply carries
    // an explicit null.
    @JsonProperty("account_type")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @JsonProperty("total_equity")
    public Double getTotalEquity() {
        return totalEquity;
    }

    @JsonProperty("total_equity")
    public void setTotalEquity(Double totalEquity) {
        this.totalEquity = totalEquity;
    }

    @JsonProperty("total_cash")
    public Double getTotalCash() {
        return totalCash;
    }

    @JsonProperty("total_cash")
    public void setTotalCash(Double totalCash) {
        this.totalCash = totalCash;
    }

    @JsonProperty("open_pl")
    public Double getOpenPl() {
        return openPl;
    }

    @JsonProperty("open_pl")
    public void setOpenPl(Double openPl) {
        this.openPl = openPl;
    }

    @JsonProperty("close_pl")
    public Double getClosePl() {
        return closePl;
    }

    @JsonProperty("close_pl")
    public void setClosePl(Double closePl) {
        this.closePl = closePl;
    }

    @JsonProperty("pending_cash")
    public Double getPendingCash() {
        return pendingCash;
    }

    @JsonProperty("pending_cash")
    public void setPendingCash(Double pendingCash) {
        this.pendingCash = pendingCash;
    }

    @JsonProperty("stock_long_value")
    public Double getStockLongValue() {
        return stockLongValue;
    }

    @JsonProperty("stock_long_value")
    public void setStockLongValue(Double stockLongValue) {
        this.stockLongValue = stockLongValue;
    }

    @JsonProperty("option_long_value")
    public Double getOptionLongValue() {
        return optionLongValue;
    }

    @JsonProperty("option_long_value")
    public void setOptionLongValue(Double optionLongValue) {
        this.optionLongValue = optionLongValue;
    }

    @JsonProperty("option_short_value")
    public Double getOptionShortValue() {
        return optionShortValue;
    }

    @JsonProperty("option_short_value")
    public void setOptionShortValue(Double optionShortValue) {
        this.optionShortValue = optionShortValue;
    }

    @JsonProperty("uncleared_funds")
    public Double getUnclearedFunds() {
        return unclearedFunds;
    }

    @JsonProperty("uncleared_funds")
    public void setUnclearedFunds(Double unclearedFunds) {
        this.unclearedFunds = unclearedFunds;
    }

    @JsonProperty("cash")
    public Cash getCash() {
        return cash;
    }

    @JsonProperty("cash")
    public void setCash(Cash cash) {
        this.cash = cash;
    }

    @JsonProperty("margin")
    public Margin getMargin() {
        return margin;
    }

    @JsonProperty("margin")
    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    @JsonProperty("pdt")
    public Pdt getPdt() {
        return pdt;
    }

    @JsonProperty("pdt")
    public void setPdt(Pdt pdt) {
        this.pdt = pdt;
    }

}
