/*
 * Jackson-mapped holder for the "corporate_calendars" JSON array as a list of CorporateCalendar
 * objects; because of NON_NULL the property is dropped when serializing while the list is null.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.fundamentals.corporateData;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "corporate_calendars" })
public class Tables {

	@JsonProperty("corporate_calendars")
	private List<CorporateCalendar> corporateCalendars = null;

	@JsonProperty("corporate_calendars")
	public List<CorporateCalendar> getCorporateCalendars() {
		return corporateCalendars;
	}

	@JsonProperty("corporate_calendars")
	public void setCorporateCalendars(List<CorporateCalendar> corporateCalendars) {
		this.corporateCalendars = corporateCalendars;
	}

}
