/*
 * Wraps a list of ORATResponse rows under the single JSON key orat. The list starts as null, and
 * NON_NULL inclusion leaves the key out of the output until a list is set.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "orat"})

public class ORATListResponse {

	@JsonProperty("orat")
	private List<ORATResponse> orat = null;

	@JsonProperty("orat")
	public List<ORATResponse> getORAT() {
		return orat;
	}

	@JsonProperty("orat")
	public void setORAT(List<ORATResponse> orat) {
		this.orat = orat;
	}
}
