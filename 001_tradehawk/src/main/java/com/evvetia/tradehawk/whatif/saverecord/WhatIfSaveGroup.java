/*
 * Holds one named, keyed group inside a saved what-if tab: its trade records and its position
 * records. The copy constructor rebuilds both lists from another group through the records' own
 * copy constructors. removeCash drops cash positions in place, changing the live list that
 * getPositionRecords returns.
 */
package com.evvetia.tradehawk.whatif.saverecord;

import com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class WhatIfSaveGroup {
	private String name;
	private ArrayList<WhatIfTradeRecord> tradeRecords = new ArrayList<WhatIfTradeRecord>();
	private ArrayList<WhatIfPositionRecord> positionRecords = new ArrayList<WhatIfPositionRecord>();
	private String key;
	
	public WhatIfSaveGroup() {
		
	}
	
	public WhatIfSaveGroup(WhatIfSaveGroup rec) {
		this.name = rec.name;
		this.key = rec.key;
		tradeRecords.clear();
		for (WhatIfTradeRecord r : rec.getTradeRecords()) {
			WhatIfTradeRecord tmp = new WhatIfTradeRecord(r);
			tradeRecords.add(tmp);
		}
		
		positionRecords.clear();
		for (WhatIfPositionRecord r : rec.getPositionRecords()) {
			WhatIfPositionRecord tmp = new WhatIfPositionRecord(r);
			positionRecords.add(tmp);
		}
	}
	
	/**
	 * Walks with an explicit Iterator so matching entries can be removed during the pass without a
	 * ConcurrentModificationException; every cash entry is removed, not just the first, and an
	 * empty list is left unchanged.
	 */
	public void removeCash() {
		
		Iterator<WhatIfPositionRecord> i = positionRecords.iterator();
	    while (i.hasNext()) {
	    	WhatIfPositionRecord item = i.next();
	    	// position type 2 is cash
	    	if (item.getPositionType() == 2) {
	    		i.remove();
	    	}
	    }
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<WhatIfTradeRecord> getTradeRecords() {
		return tradeRecords;
	}
	public void setTradeRecords(ArrayList<WhatIfTradeRecord> tradeRecords) {
		this.tradeRecords = tradeRecords;
	}
	public ArrayList<WhatIfPositionRecord> getPositionRecords() {
		return positionRecords;
	}
	public void setPositionRecords(ArrayList<WhatIfPositionRecord> positionRecords) {
		this.positionRecords = positionRecords;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
}
