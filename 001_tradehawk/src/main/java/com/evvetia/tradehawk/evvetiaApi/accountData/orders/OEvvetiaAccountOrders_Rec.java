package com.evvetia.tradehawk.evvetiaApi.accountData.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Top-level wrapper of the account orders reply ("orders" is null when the account has none).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "orders"
})
public class OEvvetiaAccountOrders_Rec {

    // Two nulls to check before iterating: this wrapper's orders, then the list inside Orders.
    @JsonProperty("orders")
    private Orders orders;

    @JsonProperty("orders")
    public Orders getOrders() {
        return orders;
    }

    @JsonProperty("orders")
    public void setOrders(Orders orders) {
        this.orders = orders;
    }

}
