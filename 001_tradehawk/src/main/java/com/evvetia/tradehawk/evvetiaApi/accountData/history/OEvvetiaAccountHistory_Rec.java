/*
 * Jackson binding of the outer object of the account history reply, whose history key holds a
 * History instance.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the account history reply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "history"
})
public class OEvvetiaAccountHistory_Rec {

    // Null when the reply has no history key. Reaching the events takes two null checks: one here
    // and one on the event list.
    @JsonProperty("history")
    private History history;

    @JsonProperty("history")
    public History getHistory() {
        return history;
    }

    @JsonProperty("history")
    public void setHistory(History history) {
        this.history = history;
    }

}
