/*
 * Jackson binding of the option detail of a history event, reached through the option key of
 * Event. It holds a description, an option type string and a quantity.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Detail of an option history event (expiration, assignment, exercise).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "description",
    "option_type",
    "quantity"
})
public class Option {

    @JsonProperty("description")
    private String description;
    // option_type is free text with no check here.
    @JsonProperty("option_type")
    private String optionType;
    // quantity is a whole-number Long, unlike the Double quantity of ClosedPosition, and stays
    // null when the key is absent.
    @JsonProperty("quantity")
    private Long quantity;

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("option_type")
    public String getOptionType() {
        return optionType;
    }

    @JsonProperty("option_type")
    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    @JsonProperty("quantity")
    public Long getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

}
