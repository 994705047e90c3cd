/*
 * Defines, once at class load, the shared log columns: a 100-pixel Time column and a 4000-pixel
 * Message column. With the table's auto-resize off, the wide Message column makes the log scroll
 * horizontally.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class AdvancedOrderLogColumns {
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();

	static {
		THColumnInfo c = new THColumnInfo();
		c.setName("Time");
		c.setWidth(100);
		c.setOrder(0);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Message");
		c.setWidth(4000);
		c.setOrder(1);
		columns.add(c);
	}

}
