/*
 * Holds the "date" array of the option expirations reply as a list of strings, set by Jackson
 * through the annotated setter; keys not listed are skipped on read.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionExpirations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The expiration dates (yyyy-MM-dd) of an underlying, nearest first.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "date"
})
public class Expirations {

    // Null when the reply has no "date" key, so check it before iterating.
    @JsonProperty("date")
    private List<String> date = null;

    @JsonProperty("date")
    public List<String> getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(List<String> date) {
        this.date = date;
    }

}
