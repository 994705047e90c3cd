/*
 * Holds the one Order found under the JSON key "order". Jackson reads it through the setter, and a
 * response whose order is null is written as just {}.
 */
package com.evvetia.tradehawk.evvetiaApi.tradeData;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "order"
})
public class OrderRouterResponse {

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
