package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;

/**
 * Holds one Order; the field stays null until setEvvetiaOrder is called.
 */
public class TradeHawkOrder {
	Order evvetiaOrder;

	public Order getEvvetiaOrder() {
		return evvetiaOrder;
	}

	public void setEvvetiaOrder(Order evvetiaOrder) {
		this.evvetiaOrder = evvetiaOrder;
	}
	
	

}
