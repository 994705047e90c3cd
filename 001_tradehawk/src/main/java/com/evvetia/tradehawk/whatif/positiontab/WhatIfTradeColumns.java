/*
 * Builds, once when the class loads, the shared list of ten column descriptors for a what-if
 * trades table, numbered 0 to 9 in display order. The three leading columns, Del, Trade and Use,
 * get width 1, and the rest get widths of 30 to 70. Because the list and its entries are public
 * and static, any change made through columns is seen by every table built from it.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class WhatIfTradeColumns {

  public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();

  static {

    THColumnInfo c = new THColumnInfo();
    c.setName("Del");
    c.setWidth(1);
    c.setOrder(0);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Trade");
    c.setWidth(1);
    c.setOrder(1);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Use");
    c.setWidth(1);
    c.setOrder(2);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Symbol");
    c.setWidth(30);
    c.setOrder(3);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Expiration");
    c.setWidth(70);
    c.setOrder(4);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Strike");
    c.setWidth(40);
    c.setOrder(5);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("C / P");
    c.setWidth(40);
    c.setOrder(6);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Qty");
    c.setWidth(40);
    c.setOrder(7);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Cost");
    c.setWidth(40);
    c.setOrder(8);
    columns.add(c);

    c = new THColumnInfo();
    c.setName("Total");
    c.setWidth(40);
    c.setOrder(9);
    columns.add(c);

  }
}
