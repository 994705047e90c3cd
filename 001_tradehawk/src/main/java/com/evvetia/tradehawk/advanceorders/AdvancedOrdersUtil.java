/*
 * Keeps a static, per-account registry of advanced orders in two parallel structures: a list that
 * holds orders in the order they were added, and a map keyed by order key that is used to reject
 * duplicates. addOrder creates both containers the first time an account appears, then adds an
 * order to both only if its key is new.
 */
package com.evvetia.tradehawk.advanceorders;

import com.evvetia.tradehawk.advanceorders.tralingstop.TrailingStop;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class AdvancedOrdersUtil {
	private static Map<String, ArrayList<IAdvancedOrder>> ordersByAccountArray = new TreeMap<String, ArrayList<IAdvancedOrder>>();
	private static Map<String, Map<String, IAdvancedOrder>> ordersByAccountMap = new TreeMap<String, Map<String, IAdvancedOrder>>();

	/**
	 * Returns null for an account that has never had an order added.
	 */
	public static ArrayList<IAdvancedOrder> getOrdersArray(String account) {
		return ordersByAccountArray.get(account);
	}

	public static void addOrder(String account, TrailingStop order) {
		ArrayList<IAdvancedOrder> orders = null;
		Map<String, IAdvancedOrder> orderMap = null;

		if (!ordersByAccountArray.containsKey(account)) {
			orders = new ArrayList<IAdvancedOrder>();
			orderMap = new TreeMap<String, IAdvancedOrder>();
			ordersByAccountArray.put(account, orders);
			ordersByAccountMap.put(account, orderMap);
		}

		if (!ordersByAccountMap.get(account).containsKey(order.getKey())) {
			ordersByAccountArray.get(account).add(order);
			ordersByAccountMap.get(account).put(order.getKey(), order);
		}
	}
}
