/*
 * Jackson-mapped holder for the "closed_position" JSON array, read into a list of ClosedPosition
 * entries; under NON_NULL the property is left out of serialized output while the list is null.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.costBasis;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "closed_position" })
public class Gainloss {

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
