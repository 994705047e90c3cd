/*
 * Jackson binding of the profile object. name and hash are plain strings, and the "account" key
 * maps to a list of Account entries kept in the order the reply gives them. Unknown keys are
 * skipped, and null fields are left out when the object is written.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The user's profile: name, the trader hash and the accounts (one account is read as a list).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "name",
    "hash",
    "account"
})
public class Profile {

    @JsonProperty("name")
    private String name;
    @JsonProperty("hash")
    private String hash;
    // Null, not empty, when the reply has no "account" key, so code walking the accounts must
    // check it first.
    @JsonProperty("account")
    private List<Account> account = null;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("hash")
    public String getHash() {
        return hash;
    }

    @JsonProperty("hash")
    public void setHash(String hash) {
        this.hash = hash;
    }

    @JsonProperty("account")
    public List<Account> getAccount() {
        return account;
    }

    @JsonProperty("account")
    public void setAccount(List<Account> account) {
        this.account = account;
    }

}
