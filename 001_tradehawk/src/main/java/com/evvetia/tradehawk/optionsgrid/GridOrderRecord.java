package com.evvetia.tradehawk.optionsgrid;

import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Working orders on one option contract of the grid: the orders themselves, the side of the last
 * one marked and the numbers of the spreads the contract belongs to (a comma list such as "1,3").
 */
public class GridOrderRecord {

	private Long orderId;
	/**
	 * The side of the order marked last on this contract; false until it is set.
	 */
	private boolean isBuy;
	/**
	 * Starts empty, so it is null only if setOrder is given null.
	 */
	private List<Order> order = new ArrayList<>();
	/**
	 * A comma list such as "1,3", or null when no spread number has been set.
	 */
	private String spreadNumber;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public List<Order> getOrder() {
		return order;
	}

	public void setOrder(List<Order> order) {
		this.order = order;
	}

	public String getSpreadNumber() {
		return spreadNumber;
	}

	public void setSpreadNumber(String spreadNumber) {
		this.spreadNumber = spreadNumber;
	}
}
