/*
 * Defines the seven columns of the partner admin table, in model order 0 to 6, as one shared
 * static list filled once when the class loads. This order must match the column cases in
 * AdminTable's renderer and click handler. GenericAdmin applies each width as the column's
 * preferred width.
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class AdminColumns {
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
	static {
		
		THColumnInfo c = new THColumnInfo();
		c.setName("Customer Name");
		c.setWidth(200);
		c.setOrder(0);
		columns.add(c);
		c = new THColumnInfo();
		c.setName("Email");
		c.setWidth(200);
		c.setOrder(1);
		columns.add(c);
		c = new THColumnInfo();
		c.setName("Phone");
		c.setWidth(200);
		c.setOrder(2);
		columns.add(c);		
		c = new THColumnInfo();
		c.setName("Pending");
		// The four flag and action columns start at width 1, while the three text columns get 200.
		c.setWidth(1);
		c.setOrder(3);
		columns.add(c);
		c = new THColumnInfo();
		c.setName("Room Chat");
		c.setWidth(1);
		c.setOrder(4);
		columns.add(c);
		c = new THColumnInfo();
		c.setName("Accepted");
		c.setWidth(1);
		c.setOrder(5);
		columns.add(c);
		c = new THColumnInfo();
		c.setName("Remove");
		c.setWidth(1);
		c.setOrder(6);
		columns.add(c);
	}
}
