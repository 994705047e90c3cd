/*
 * Holds the settings of one what-if position panel: underlying, description, price range, markers,
 * and the panel's own trade and position records, identified by a key. Unlike a saved tab, it
 * keeps trades and positions directly instead of in groups. WhatIfSettings keeps a list of these,
 * removes them by key and calls removeCash on each before serializing the list with Gson, so cash
 * positions are not written out. The copy constructor gives an independent instance, while the
 * setters store the given objects without copying.
 */
package com.evvetia.tradehawk.whatif.settings;

import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;

import java.util.ArrayList;
import java.util.Iterator;

public class WhatIfPositionPanelSettings {
	private String underlying;
    private String description = "";
	private PriceRangeData priceRangeData = new PriceRangeData();
    private ArrayList<WhatIfMarkerRecord> markerRecords = new ArrayList<WhatIfMarkerRecord>();
    private ArrayList<WhatIfTradeRecord> tradeRecords = new ArrayList<WhatIfTradeRecord>();
    private ArrayList<WhatIfPositionRecord> positionRecords = new ArrayList<WhatIfPositionRecord>();
    private String key;
    
    public WhatIfPositionPanelSettings() {
    	
    }
    
    /**
     * The copy shares no list or range object with rec: the price range is copied property by
     * property into this instance's own object, and each marker, trade and position is rebuilt
     * through its copy constructor, keeping source order.
     */
    public WhatIfPositionPanelSettings(WhatIfPositionPanelSettings rec) {
    	this.underlying = rec.underlying;
    	this.description = rec.description;
    	// Only the properties listed here carry over; any other PriceRangeData property keeps the
    	// value a fresh object starts with.
    	this.priceRangeData.setFrom(rec.getPriceRangeData().getFrom());
    	this.priceRangeData.setFrompct(rec.getPriceRangeData().getFrompct());
    	this.priceRangeData.setInc(rec.getPriceRangeData().getInc());
    	this.priceRangeData.setIncpct(rec.getPriceRangeData().getIncpct());
    	this.priceRangeData.setKey(rec.getPriceRangeData().getKey());
    	this.priceRangeData.setMode(rec.getPriceRangeData().getMode());
    	this.priceRangeData.setPercent(rec.getPriceRangeData().isPercent());
    	this.priceRangeData.setTo(rec.getPriceRangeData().getTo());
    	this.priceRangeData.setTopct(rec.getPriceRangeData().getTopct());
    	
    	markerRecords.clear();
    	for (WhatIfMarkerRecord r : rec.getMarkerRecords()) {
    		WhatIfMarkerRecord tmp = new WhatIfMarkerRecord(r);
    		markerRecords.add(tmp);
    	}
    	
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
	 * Removes through the iterator, so the list returned by getPositionRecords loses its cash
	 * entries too; a second call finds nothing left to remove.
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
	
	public String getUnderlying() {
		return underlying;
	}
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public PriceRangeData getPriceRangeData() {
		return priceRangeData;
	}
	public void setPriceRangeData(PriceRangeData priceRangeData) {
		this.priceRangeData = priceRangeData;
	}
	public ArrayList<WhatIfMarkerRecord> getMarkerRecords() {
		return markerRecords;
	}
	public void setMarkerRecords(ArrayList<WhatIfMarkerRecord> markerRecords) {
		this.markerRecords = markerRecords;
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
