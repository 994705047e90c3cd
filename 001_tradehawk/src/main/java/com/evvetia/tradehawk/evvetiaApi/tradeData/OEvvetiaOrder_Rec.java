/*
 * Binds an order reply into two members read independently; the one whose key the reply lacks
 * stays null, so callers test order and errors for null to tell an accepted order from a refused
 * one.
 */
package com.evvetia.tradehawk.evvetiaApi.tradeData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply of an order send, change or preview: the order, or the errors that refused it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "order",
    "errors"
})
public class OEvvetiaOrder_Rec {

    // Null whenever the reply has no "order" key.
    @JsonProperty("order")
    private Order order;
    // Null whenever the reply has no "errors" key; when present, its list holds the refusal
    // messages.
    @JsonProperty("errors")
    private Errors errors;

    @JsonProperty("order")
    public Order getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(Order order) {
        this.order = order;
    }

    @JsonProperty("errors")
    public Errors getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    public void setErrors(Errors errors) {
        this.errors = errors;
    }

}
