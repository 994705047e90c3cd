/*
 * Wraps a list of StrategyResponse entries under the JSON key strategy. The list starts as null,
 * and NON_NULL inclusion leaves the key out of the output while it stays null.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "settings" })

public class StrategiesResponse {

    @JsonProperty("strategy")
    private List<StrategyResponse> strategy = null;

    @JsonProperty("strategy")
    public List<StrategyResponse> getStrategy() {
        return strategy;
    }

    @JsonProperty("strategy")
    public void setStrategy(List<StrategyResponse> strategy) {
        this.strategy = strategy;
    }

}
