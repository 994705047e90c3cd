/*
 * Builds, once when the class loads, the shared list of nine column descriptors for the what-if
 * positions table, numbered 0 to 8 in display order. The order lines up with the column switch in
 * WhatIfPositionsTable's renderer, where index 0 draws the Use checkbox and index 5 the editable
 * iVol, so reordering here alone would put values under the wrong headings.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class WhatIfPositionsColumns {

  public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();

  static {

    THColumnInfo c = new THColumnInfo();
    c.setName("Use");
    c.setWidth(1);
    c.setOrder(0);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Symbol");
    c.setWidth(200);
    c.setOrder(1);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Qty");
    c.setWidth(40);
    c.setOrder(2);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Cost");
    c.setWidth(40);
    c.setOrder(3);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Total");
    c.setWidth(40);
    c.setOrder(4);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("iVol");
    c.setWidth(40);
    c.setOrder(5);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Bid");
    c.setWidth(40);
    c.setOrder(6);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Mid");
    c.setWidth(40);
    c.setOrder(7);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Ask");
    c.setWidth(40);
    c.setOrder(8);
    columns.add(c);

  }
}
