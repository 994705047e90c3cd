/*
 * Defines the fixed column layout for a comparison table as one shared static list, filled once
 * when the class loads. There are sixteen columns, each 40 wide. Price comes first, then seven
 * value columns, then a Dif column, then the same seven names again. The order values 0 to 15
 * match the column indices that WhatIfCompTable's renderer switches on.
 */
package com.evvetia.tradehawk.whatif.table;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class WhatIfCompColumns {
	
	/**
	 * Public, mutable and shared by every user of the class. Inserting or reordering entries
	 * shifts the indices that the renderer in WhatIfCompTable hard-codes, so the two must change
	 * together.
	 */
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
	static{
		
        // One local variable is reused for each column. It gets a new THColumnInfo before every
        // add, so each list entry is a separate object.
        THColumnInfo c = new THColumnInfo();
        c.setName("Price");
        c.setWidth(40);
        c.setOrder(0);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("P&L");
        c.setWidth(40);
        c.setOrder(1);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Theo");
        c.setWidth(40);
        c.setOrder(2);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Delta");
        c.setWidth(40);
        c.setOrder(3);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Gamma");
        c.setWidth(40);
        c.setOrder(4);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Vega");
        c.setWidth(40);
        c.setOrder(5);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Theta");
        c.setWidth(40);
        c.setOrder(6);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Rho");
        c.setWidth(40);
        c.setOrder(7);
        columns.add(c);
        
        // Dif sits at order 8, between the two seven-column groups, and is the only column the
        // renderer boxes with side borders.
        c = new THColumnInfo();
        c.setName("Dif");
        c.setWidth(40);
        c.setOrder(8);
        columns.add(c);
        
        // From here the names repeat the first group, so names are not unique. Only order 9 to 15
        // tells these columns apart from orders 1 to 7.
        c = new THColumnInfo();
        c.setName("P&L");
        c.setWidth(40);
        c.setOrder(9);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Theo");
        c.setWidth(40);
        c.setOrder(10);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Delta");
        c.setWidth(40);
        c.setOrder(11);
        columns.add(c); 
        
        c = new THColumnInfo();
        c.setName("Gamma");
        c.setWidth(40);
        c.setOrder(12);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Vega");
        c.setWidth(40);
        c.setOrder(13);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Theta");
        c.setWidth(40);
        c.setOrder(14);
        columns.add(c);
        
        c = new THColumnInfo();
        c.setName("Rho");
        c.setWidth(40);
        c.setOrder(15);
        columns.add(c);
	}

}
