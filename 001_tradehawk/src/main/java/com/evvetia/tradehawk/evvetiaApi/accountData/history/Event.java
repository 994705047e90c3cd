/*
 * Jackson binding of one entry in the account history reply. Each entry carries an amount, a date
 * text and a type string, plus a detail object under the key that matches that type. The class
 * itself never reads type, so callers pick the non-null detail by branching on it. Unknown keys,
 * including detail kinds not declared here, are skipped when reading, and null fields are left out
 * when writing.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One account history event. type names the detail object that is set (trade, option, journal,
 * interest, dividend, adjustment, transfer, withdrawal ...); the others stay null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "amount",
    "date",
    "type",
    "trade",
    "option",
    "journal",
    "interest",
    "dividend",
    "adjustment",
    "transfer",
    "withdrawal"
})
public class Event {

    // amount is boxed, so it reads as null when the key is absent and the setter is never called.
    @JsonProperty("amount")
    private Double amount;
    // date is raw text, and nothing here parses it into a date type.
    @JsonProperty("date")
    private String date;
    // type is free text with no enum or validation here. Its value decides which detail getter
    // holds data.
    @JsonProperty("type")
    private String type;
    @JsonProperty("trade")
    private Trade trade;
    @JsonProperty("option")
    private Option option;
    // journal, interest, dividend, transfer and withdrawal map to subclasses of Adjustment, so an
    // Adjustment variable can hold any of them. option uses a separate class.
    @JsonProperty("journal")
    private Journal journal;
    @JsonProperty("interest")
    private Interest interest;
    @JsonProperty("dividend")
    private Dividend dividend;
    @JsonProperty("adjustment")
    private Adjustment adjustment;
    @JsonProperty("transfer")
    private Transfer transfer;
    @JsonProperty("withdrawal")
    private Withdrawal withdrawal;

    @JsonProperty("amount")
    public Double getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(double amount) {
        this.amount = amount;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("trade")
    public Trade getTrade() {
        return trade;
    }

    @JsonProperty("trade")
    public void setTrade(Trade trade) {
        this.trade = trade;
    }

    @JsonProperty("option")
    public Option getOption() {
        return option;
    }

    @JsonProperty("option")
    public void setOption(Option option) {
        this.option = option;
    }

    @JsonProperty("journal")
    public Journal getJournal() {
        return journal;
    }

    @JsonProperty("journal")
    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    @JsonProperty("interest")
    public Interest getInterest() {
        return interest;
    }

    @JsonProperty("interest")
    public void setInterest(Interest interest) {
        this.interest = interest;
    }

    // Each detail getter returns null unless the reply carried that key, so a caller should test
    // the getter that matches type before using it.
    @JsonProperty("dividend")
    public Dividend getDividend() {
        return dividend;
    }

    @JsonProperty("dividend")
    public void setDividend(Dividend dividend) {
        this.dividend = dividend;
    }

    @JsonProperty("adjustment")
    public Adjustment getAdjustment() {
        return adjustment;
    }

    @JsonProperty("adjustment")
    public void setAdjustment(Adjustment adjustment) {
        this.adjustment = adjustment;
    }

    @JsonProperty("transfer")
    public Transfer getTransfer() {
        return transfer;
    }

    @JsonProperty("transfer")
    public void setTransfer(Transfer transfer) {
        this.transfer = transfer;
    }

    @JsonProperty("withdrawal")
    public Withdrawal getWithdrawal() {
        return withdrawal;
    }

    @JsonProperty("withdrawal")
    public void setWithdrawal(Withdrawal withdrawal) {
        this.withdrawal = withdrawal;
    }

}
