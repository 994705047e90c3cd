/*
 * Binds the outer "expirations" object of the option expirations reply to an Expirations holder;
 * unknown keys are skipped on read and a null member is left out on write.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionExpirations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the option expirations reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "expirations"
})
public class OEvvetiaOptionExpirations_Rec {

    // Null when the reply lacks the "expirations" key, so reaching the dates takes two null
    // checks: this field, then its date list.
    @JsonProperty("expirations")
    private Expirations expirations;

    @JsonProperty("expirations")
    public Expirations getExpirations() {
        return expirations;
    }

    @JsonProperty("expirations")
    public void setExpirations(Expirations expirations) {
        this.expirations = expirations;
    }

}
