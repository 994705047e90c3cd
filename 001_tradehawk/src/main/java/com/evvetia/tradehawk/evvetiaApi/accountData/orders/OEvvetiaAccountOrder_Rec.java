/*
 * Binds a reply whose top level holds one order object under the key order to a single Order,
 * ignoring any other top-level keys.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of a single-order reply (order status, cancel).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "order"
})
public class OEvvetiaAccountOrder_Rec {

    // Uses the same key name as Orders, but binds it here to one Order instead of a list.
    @JsonProperty("order")
    private Order order;

    @JsonProperty("order")
    public Order getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(Order order) {
        this.order = order;
    }

}
