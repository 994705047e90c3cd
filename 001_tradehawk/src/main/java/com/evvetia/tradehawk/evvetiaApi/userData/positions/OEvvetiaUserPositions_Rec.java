/*
 * Jackson binding for the user positions reply. The "positions" key maps to a single Positions
 * object from the account-data package. Unknown keys are skipped, and a null value is left out
 * when the object is written.
 */
package com.evvetia.tradehawk.evvetiaApi.userData.positions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Positions;

/**
 * Reply of the user positions request: the positions across the user's accounts.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "positions"
})
public class OEvvetiaUserPositions_Rec {

    // Stays null until a reply supplies the key, so readers check it before going into the nested
    // Positions.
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
