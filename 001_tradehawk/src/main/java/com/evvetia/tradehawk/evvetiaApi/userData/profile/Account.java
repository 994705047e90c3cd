package com.evvetia.tradehawk.evvetiaApi.userData.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One brokerage account of the user profile.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "account_number"
})
public class Account {

    @JsonProperty("account_number")
    private String accountNumber;

    @JsonProperty("account_number")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("account_number")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * The account number: the account pickers show it and read it back from the text.
     */
    @Override
    public String toString() {
        // Returns the raw number, or null when the reply has none. The pickers read this text back
        // as the number, so it must stay unformatted.
        return accountNumber;
    }

}
