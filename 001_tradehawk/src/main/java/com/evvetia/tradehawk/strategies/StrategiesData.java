package com.evvetia.tradehawk.strategies;

import com.evvetia.tradehawk.orderpanel.OrderRowData;

import java.util.ArrayList;
import java.util.List;

/**
 * What a strategy stores as its data (JSON): its order rows and the quantity override of its
 * positions view (null when none is set).
 */
public class StrategiesData {

	/**
	 * The list starts empty, but JSON with a null list can replace it, so readers check for null.
	 */
	private List<OrderRowData> ordersList = new ArrayList<OrderRowData>();
	/**
	 * Integer lets null mean "no override", which stays distinct from an override of 0.
	 */
	private Integer overrideQuantity;

	public List<OrderRowData> getOrdersList() {
		return ordersList;
	}

	public void setOrdersList(List<OrderRowData> ordersList) {
		this.ordersList = ordersList;
	}

	public Integer getOverrideQuantity() {
		return overrideQuantity;
	}

	public void setOverrideQuantity(Integer overrideQuantity) {
		this.overrideQuantity = overrideQuantity;
	}
}
