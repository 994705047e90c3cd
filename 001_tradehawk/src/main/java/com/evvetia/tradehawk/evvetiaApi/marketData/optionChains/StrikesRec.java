/*
 * Jackson binding for a JSON object holding a "strike" array of numbers; with NON_NULL the key is
 * left out when writing if the list is null.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.optionChains;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "strike"
})
public class StrikesRec {

    @JsonProperty("strike")
    private List<Double> strike = null;

    @JsonProperty("strike")
    public List<Double> getStrike() {
        return strike;
    }

    @JsonProperty("strike")
    public void setStrike(List<Double> strike) {
        this.strike = strike;
    }

}
