package com.evvetia.tradehawk.evvetiaApi.accountData.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The orders of an account; a single order object is read as a one-element list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "order"
})
public class Orders {

    // Starts null, not as an empty list. getOrder returns null when the reply lacks an "order"
    // key, so iterate only after a null check.
    @JsonProperty("order")
    private List<Order> order = null;

    @JsonProperty("order")
    public List<Order> getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(List<Order> order) {
        this.order = order;
    }

}
