/*
 * Jackson binding of the history object, which holds the list of events under the event key.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The events of an account history reply, newest first as the broker sends them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "event"
})
public class History {

    // Starts as null and stays null when the reply has no event key, so callers must check for
    // null rather than expect an empty list.
    @JsonProperty("event")
    private List<Event> event = null;

    @JsonProperty("event")
    public List<Event> getEvent() {
        return event;
    }

    @JsonProperty("event")
    public void setEvent(List<Event> event) {
        this.event = event;
    }

}
