/*
 * Jackson wrapper that binds the JSON key "CorporateCalendarRec" to a Java property named data, a
 * list of CorporateCalendarRec entries; the same annotation on field, getter and setter keeps both
 * names tied together.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.fundamentals.corporateData;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "CorporateCalendarRec" })
public class CorporateCalendar_Rec {

	@JsonProperty("CorporateCalendarRec")
	private List<CorporateCalendarRec> data = null;

	@JsonProperty("CorporateCalendarRec")
	public List<CorporateCalendarRec> getData() {
		return data;
	}

	@JsonProperty("CorporateCalendarRec")
	public void setData(List<CorporateCalendarRec> data) {
		this.data = data;
	}

}
