/*
 * Builds the eleven marker-table column descriptors once, in a static block. The first is an
 * unnamed 10-wide column (the delete-button column in WhatIfMarkerTable), followed by On/Off,
 * Type, Description, Value, P&L and the five greeks. Each order value equals its list index, and
 * the table's renderer, mouse handler and setMode address columns by that index.
 */
package com.evvetia.tradehawk.whatif.markers;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class WhatIfMarkerColumns {
	
	/**
	 * One shared mutable list; MarkersPanel hands it to each model it creates, so changes here
	 * affect those tables.
	 */
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
	
	static {
		THColumnInfo c = new THColumnInfo();
		c.setName("");
		c.setWidth(10);
		c.setOrder(0);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("On/Off");
		c.setWidth(30);
		c.setOrder(1);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Type");
		c.setWidth(40);
		c.setOrder(2);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Description");
		c.setWidth(200);
		c.setOrder(3);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Value");
		c.setWidth(40);
		c.setOrder(4);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("P&L");
		c.setWidth(40);
		c.setOrder(5);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Delta");
		c.setWidth(40);
		c.setOrder(6);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Gamma");
		c.setWidth(40);
		c.setOrder(7);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Vega");
		c.setWidth(40);
		c.setOrder(8);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Theta");
		c.setWidth(40);
		c.setOrder(9);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Rho");
		c.setWidth(40);
		c.setOrder(10);
		columns.add(c);
	}
	
}
