package com.evvetia.tradehawk.evvetiaApi.accountData.positions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The open positions of an account; a single position object is read as a one-element list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "position"
})
public class Positions {

    // Starts null, not as an empty list. With no "position" key, getPosition returns null, and
    // NON_NULL omits the key again on write.
    @JsonProperty("position")
    private List<Position> position = null;

    @JsonProperty("position")
    public List<Position> getPosition() {
        return position;
    }

    @JsonProperty("position")
    public void setPosition(List<Position> position) {
        this.position = position;
    }

}
