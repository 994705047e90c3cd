/*
 * Binds the "errors" object of an order reply, whose "error" key is read into a list of message
 * strings.
 */
package com.evvetia.tradehawk.evvetiaApi.tradeData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The error messages of a refused order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "error"
})
public class Errors {

    // Null when the key is absent, so a caller checks this and the list size before showing any
    // message.
    @JsonProperty("error")
    private List<String> error = null;

    @JsonProperty("error")
    public List<String> getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(List<String> error) {
        this.error = error;
    }

}
