package com.evvetia.tradehawk.evvetiaApi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply of the virtual (paper) account creation: the new account's id, number and bearer token.
 * The keys are camelCase like the request body of that call.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "uuid",
    "accountNumber",
    "token"
})
public class VirtualAccountRec {

    // All three values are text and stay null when the reply lacks their key.
    @JsonProperty("uuid")
    private String uuid;
    @JsonProperty("accountNumber")
    private String accountNumber;
    // The bearer token is what later calls of this account are made with. It is kept only as long
    // as the caller holds this object.
    @JsonProperty("token")
    private String token;

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("uuid")
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @JsonProperty("accountNumber")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("accountNumber")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @JsonProperty("token")
    public String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(String token) {
        this.token = token;
    }

}
