/*
 * Defines the delete-icon column and the seven data columns of the order history table in display
 * order, each with a header name, a preferred width in pixels and an order index.
 */
package com.evvetia.tradehawk.ordertickets.remember;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

/*
	Column definitions
	Index 0 must match table definition
*/
public class RememberOrdersColumns {
	/**
	 * Read by position: the panel applies widths by index and the table renderer picks each record
	 * field by the same index.
	 */
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();

	static {
		// Column 0 has no header text; it shows the cancel icon, and a click on it deletes that
		// row.
		THColumnInfo c = new THColumnInfo();
		c.setName("");
		c.setWidth(20);
		c.setOrder(0);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Time");
		c.setWidth(160);
		c.setOrder(1);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Symbol");
		c.setWidth(80);
		c.setOrder(2);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Description");
		c.setWidth(250);
		c.setOrder(3);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Type");
		c.setWidth(80);
		c.setOrder(4);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Qty");
		c.setWidth(50);
		c.setOrder(5);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Price");
		c.setWidth(80);
		c.setOrder(6);
		columns.add(c);
		
		
		c = new THColumnInfo();
		c.setName("TIF");
		c.setWidth(50);
		c.setOrder(7);
		columns.add(c);
		
	}
}
