/*
 * Jackson binding of the outer profile reply. The "profile" key maps to a Profile and unknown keys
 * are ignored. Readers reach the user's name, hash and accounts through getProfile().
 */
package com.evvetia.tradehawk.evvetiaApi.userData.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the user profile reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "profile"
})
public class OEvvetiaUserProfile_Rec {

    @JsonProperty("profile")
    private Profile profile;

    @JsonProperty("profile")
    public Profile getProfile() {
        return profile;
    }

    @JsonProperty("profile")
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

}
