/*
 * Binds the positions reply by mapping its top-level positions object to Positions, which holds
 * the list of Position entries. Other top-level keys are ignored on read.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.positions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the account positions reply ("positions" is null when flat).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "positions"
})
public class OEvvetiaAccountPositions_Rec {

    // Null when the reply omits the key, so check it before calling getPosition().
    @JsonProperty("positions")
    private Positions positions;

    @JsonProperty("positions")
    public Positions getPositions() {
        return positions;
    }

    @JsonProperty("positions")
    public void setPositions(Positions positions) {
        this.positions = positions;
    }

}
