/*
 * Jackson binding for a payload whose "closed_position" key holds a list of ClosedPosition
 * records. Because of NON_NULL, a null list is left out when the object is serialized.
 */
package com.evvetia.tradehawk.costBasis;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "closed_position"
})
public class Gainloss {

    // Stays null until a payload or the setter supplies a list.
    @JsonProperty("closed_position")
    private List<ClosedPosition> closedPosition = null;

    @JsonProperty("closed_position")
    public List<ClosedPosition> getClosedPosition() {
        return closedPosition;
    }

    @JsonProperty("closed_position")
    public void setClosedPosition(List<ClosedPosition> closedPosition) {
        this.closedPosition = closedPosition;
    }

}
