/*
 * Jackson binding of the token exchange reply that reads only the access_token key. Every other
 * key in the reply is skipped rather than failing the parse.
 */
package com.evvetia.tradehawk.evvetiaApi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply of the OAuth access-token exchange; only the access token is kept.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "access_token"
})
public class OEvvetiaTockenRec {

    // Stays null when the reply has no access_token key, and a null token is left out when the
    // object is written back to JSON.
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("access_token")
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty("access_token")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
