/*
 * Defines the fixed column layout of a trading grid: index constants and a shared static list of
 * column descriptors built once when the class loads. Each descriptor gets a header name, a width,
 * a display order and an id, and for every entry the order and id both equal the matching
 * constant. Entries are added out of display order, with Bid, Mid and Ask coming right after
 * Symbol. Anything relying on list position therefore has to sort by order first, as
 * TurboModel.setColumns does.
 */
package com.evvetia.tradehawk.turbotrader;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class TurboColumns {
	
	/**
	 * The values run from 0 to 21 with no gaps, one per entry in the list below, and each serves
	 * as both the order and the id of its column.
	 */
	public static final int DELBUTTON = 0;
	public static final int SYMBOL = 1;
	public static final int POS = 2;
	public static final int COST = 3;
	public static final int PNL = 4;
	public static final int BUYMARKETBUTTON = 5;
	public static final int BUYLEAN = 6;
	public static final int BUYFOLLOW = 7;
	public static final int BUYSIZE = 8;
	public static final int BUYSIZEMODE = 9;
	public static final int BUYPRICE = 10;
	public static final int BUYLIMITBUTTON = 11;
	public static final int BID = 12;
	public static final int MID = 13;
	public static final int ASK = 14;
	public static final int SELLMARKETBUTTON = 15;
	public static final int SELLLEAN = 16;
	public static final int SELLFOLLOW = 17;
	public static final int SELLSIZE = 18;
	public static final int SELLSIZEMODE = 19;
	public static final int SELLPRICE = 20;
	public static final int SELLLIMITBUTTON = 21;
	
	/**
	 * Public, static and mutable, so every user shares one list; sorting it in place, as
	 * TurboModel.setColumns does with the list it receives, changes its order for all of them.
	 */
	public static ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
	static{
		// One variable is reused for every entry; each line creates a fresh object before adding
		// it, so no two entries share an instance.
		THColumnInfo c;
		
		// Width 1 is used only for Del, both Follow columns and both size-mode columns; Symbol
		// gets 200 and every other column gets 40.
		c = new THColumnInfo();c.setName("Del");c.setWidth(1);c.setOrder(DELBUTTON);c.setId(0);columns.add(c);
		
		c = new THColumnInfo();c.setName("Symbol");c.setWidth(200);c.setOrder(SYMBOL);c.setId(1);columns.add(c);
		
		// Added third but given orders 12 to 14, so once sorted these three sit between the buy
		// group (5 to 11) and the sell group (15 to 21).
		c = new THColumnInfo();c.setName("Bid");c.setWidth(40);c.setOrder(BID);c.setId(12);columns.add(c);
		c = new THColumnInfo();c.setName("Mid");c.setWidth(40);c.setOrder(MID);c.setId(13);columns.add(c);
		c = new THColumnInfo();c.setName("Ask");c.setWidth(40);c.setOrder(ASK);c.setId(14);columns.add(c);
		c = new THColumnInfo();c.setName("Pos");c.setWidth(40);c.setOrder(POS);c.setId(2);columns.add(c);
		c = new THColumnInfo();c.setName("Cost");c.setWidth(40);c.setOrder(COST);c.setId(3);columns.add(c);
		c = new THColumnInfo();c.setName("P&L");c.setWidth(40);c.setOrder(PNL);c.setId(4);columns.add(c);
		
		// The buy group takes orders 5 to 11 and reuses the headers that the sell group also uses,
		// so only the order and id tell the two groups apart until the last column.
		c = new THColumnInfo();c.setName("Market");c.setWidth(40);c.setOrder(BUYMARKETBUTTON);c.setId(5);columns.add(c);
		c = new THColumnInfo();c.setName("Lean");c.setWidth(40);c.setOrder(BUYLEAN);c.setId(6);columns.add(c);
		c = new THColumnInfo();c.setName("Follow");c.setWidth(1);c.setOrder(BUYFOLLOW);c.setId(7);columns.add(c);
		c = new THColumnInfo();c.setName("Size");c.setWidth(40);c.setOrder(BUYSIZE);c.setId(8);columns.add(c);
		// The size-mode columns have an empty header, which makes the order and id the only way to
		// identify them.
		c = new THColumnInfo();c.setName("");c.setWidth(1);c.setOrder(BUYSIZEMODE);c.setId(9);columns.add(c);
		c = new THColumnInfo();c.setName("Price");c.setWidth(40);c.setOrder(BUYPRICE);c.setId(10);columns.add(c);
		c = new THColumnInfo();c.setName("Buy");c.setWidth(40);c.setOrder(BUYLIMITBUTTON);c.setId(11);columns.add(c);
		
		c = new THColumnInfo();c.setName("Market");c.setWidth(40);c.setOrder(SELLMARKETBUTTON);c.setId(15);columns.add(c);
		c = new THColumnInfo();c.setName("Lean");c.setWidth(40);c.setOrder(SELLLEAN);c.setId(16);columns.add(c);
		c = new THColumnInfo();c.setName("Follow");c.setWidth(1);c.setOrder(SELLFOLLOW);c.setId(17);columns.add(c);
		c = new THColumnInfo();c.setName("Size");c.setWidth(40);c.setOrder(SELLSIZE);c.setId(18);columns.add(c);
		c = new THColumnInfo();c.setName("");c.setWidth(1);c.setOrder(SELLSIZEMODE);c.setId(19);columns.add(c);
		c = new THColumnInfo();c.setName("Price");c.setWidth(40);c.setOrder(SELLPRICE);c.setId(20);columns.add(c);
		// The sell limit column has the header "Sell".
		c = new THColumnInfo();c.setName("Sell");c.setWidth(40);c.setOrder(SELLLIMITBUTTON);c.setId(21);columns.add(c);
	
	}
}
