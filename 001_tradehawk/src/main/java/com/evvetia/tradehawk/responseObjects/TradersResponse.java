/*
 * Wraps a list of TraderResponse objects so that the JSON has the shape {"trader": [...]}.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
  "trader"
})


public class TradersResponse {

	// Starts as null, so with NON_NULL an unset list leaves the trader key out entirely, while an
	// empty list is still written as [].
	@JsonProperty("trader")
	private List<TraderResponse> trader = null;

	@JsonProperty("trader")
	public List<TraderResponse> getTrader() {
		return trader;
	}

	@JsonProperty("trader")
	public void setTrader(List<TraderResponse> trader) {
		this.trader = trader;
	}

}
