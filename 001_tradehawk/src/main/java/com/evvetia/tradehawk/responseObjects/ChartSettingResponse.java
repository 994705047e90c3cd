package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Stored chart drawings. The JSON key is "settings", as ChartSettingModel saves it; the Java name
 * is tsettings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "settings"
	})
public class ChartSettingResponse {

	// The Java field can be renamed. The "settings" key must stay as it is, since saved drawings
	// are read back by it.
	@JsonProperty("settings")
	private String tsettings;

	public String getTsettings() {
		return tsettings;
	}

	public void setTsettings(String tsettings) {
		this.tsettings = tsettings;
	}

}
