/*
 * Jackson-mapped wrapper binding the JSON "day" array to a list of Day entries; the list stays
 * null when the key is absent and is then omitted on output.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.history;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "day" })
public class History {

	@JsonProperty("day")
	private List<Day> day = null;

	@JsonProperty("day")
	public List<Day> getDay() {
		return day;
	}

	@JsonProperty("day")
	public void setDay(List<Day> day) {
		this.day = day;
	}

}
