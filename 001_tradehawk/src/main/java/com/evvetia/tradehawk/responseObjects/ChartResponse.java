package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Stored chart settings of a trader; chartsettings is the serialized settings text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "chartsettings"
	})
public class ChartResponse {

	// Because of NON_NULL, a null chartsettings is left out when written, and the JSON is then an
	// empty object.
	@JsonProperty("chartsettings")
	private String chartsettings;

	public String getChartsettings() {
		return chartsettings;
	}

	public void setChartsettings(String chartsettings) {
		this.chartsettings = chartsettings;
	}

}
