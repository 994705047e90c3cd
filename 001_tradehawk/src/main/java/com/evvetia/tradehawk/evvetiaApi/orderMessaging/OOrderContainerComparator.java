package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import java.util.Comparator;

/**
 * Sorts order containers by time when the sort field is 0 and by symbol when it is 1, and treats
 * them as equal for any other value.
 */
public class OOrderContainerComparator implements Comparator<OOrderContainer> {
	private int orderBy = 0;
	public void setShortField(int x) {
		orderBy = x;
	}
	@Override
	public int compare(OOrderContainer o1, OOrderContainer o2) {
		switch (orderBy) {
		case 0: return (o1.getWhen().compareTo(o2.getWhen()));
		case 1: return (o1.getSymbol().compareTo(o2.getSymbol()));
		default: return 0;
		}
	}
}
