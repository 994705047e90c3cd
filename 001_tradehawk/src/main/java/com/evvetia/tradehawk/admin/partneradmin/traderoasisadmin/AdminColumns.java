/*
 * Builds, once when the class loads, the shared list of twelve column descriptors for the partner
 * admin table. Name, email and phone are 200 wide, and the other nine columns are 1 wide. Each
 * order value matches the model column index that AdminTable's renderer and click handler switch
 * on, so 3 is the accept column and 4 to 6 are the access checkboxes.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class AdminColumns {
	/**
	 * Public, mutable and static, so every table built from it shares one list.
	 */
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
	
	static {
		// The variable c is reused, but a new THColumnInfo is created before each add, so each
		// list entry is a separate object.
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
		c.setName("Requesting Access");
		c.setWidth(1);
		c.setOrder(3);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Live Trading");
		c.setWidth(1);
		c.setOrder(4);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Paper Trading");
		c.setWidth(1);
		c.setOrder(5);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("Room Chat");
		c.setWidth(1);
		c.setOrder(6);
		columns.add(c);

		c = new THColumnInfo();
		c.setName("First Access");
		c.setWidth(1);
		c.setOrder(7);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Accepted");
		c.setWidth(1);
		c.setOrder(8);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Modified");
		c.setWidth(1);
		c.setOrder(9);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("PT LogIn");
		c.setWidth(1);
		c.setOrder(10);
		columns.add(c);
		
		c = new THColumnInfo();
		c.setName("Live LogIn");
		c.setWidth(1);
		c.setOrder(11);
		columns.add(c);
	}
}
