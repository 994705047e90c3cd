/*
 * Binds one calendar event object to a Jackson bean of four members: the begin and end timestamps
 * and the event text as strings, and event_type as an Integer. Unknown keys are skipped on read
 * and null members are left out on write.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.fundamentals.corporateData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One corporate calendar event (earnings, dividend, meeting ...).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "begin_date_time",
    "end_date_time",
    "event",
    "event_type"
})
public class CorporateCalendar {

    // Both date-times stay unparsed strings, so ordering events by time requires the caller to
    // parse them.
    @JsonProperty("begin_date_time")
    private String beginDateTime;
    @JsonProperty("end_date_time")
    private String endDateTime;
    @JsonProperty("event")
    private String event;
    // A numeric code taken as sent. Nothing here maps it to a name, and it is null when the event
    // has no event_type.
    @JsonProperty("event_type")
    private Integer eventType;

    @JsonProperty("begin_date_time")
    public String getBeginDateTime() {
        return beginDateTime;
    }

    @JsonProperty("begin_date_time")
    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    @JsonProperty("end_date_time")
    public String getEndDateTime() {
        return endDateTime;
    }

    @JsonProperty("end_date_time")
    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    @JsonProperty("event")
    public String getEvent() {
        return event;
    }

    @JsonProperty("event")
    public void setEvent(String event) {
        this.event = event;
    }

    @JsonProperty("event_type")
    public Integer getEventType() {
        return eventType;
    }

    @JsonProperty("event_type")
    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

}
