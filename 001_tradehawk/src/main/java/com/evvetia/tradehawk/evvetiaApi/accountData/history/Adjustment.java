/*
 * Holds one adjustment event's description and quantity as a Jackson bean. JSON keys missing on
 * read leave the field null, and unknown keys are skipped. On write, null fields are left out and
 * the rest follow the listed order.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Detail of an adjustment history event.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "description",
    "quantity"
})
public class Adjustment {

    @JsonProperty("description")
    private String description;
    // A boxed Double, so a missing key stays null rather than 0, and it may hold a fractional
    // amount; callers must check for null before unboxing.
    @JsonProperty("quantity")
    private Double quantity;

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("quantity")
    public Double getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

}
