/*
 * Holds the saved state of one what-if tab: an underlying symbol, a free-text description, a price
 * range, a list of markers and a list of named groups, each group carrying its own trades and
 * positions. The copy constructor builds a separate instance, so edits to the copy's price range,
 * markers or groups do not reach the source. The setters instead store the given objects as they
 * are. WhatIfSaveRecord keeps these records in its tabs list and matches them by key.
 */
package com.evvetia.tradehawk.whatif.saverecord;

import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;

import java.util.ArrayList;

public class WhatIfGrouPanelSaveRecord {
	private String underlying;
    private String description = "";
	private PriceRangeData priceRangeData = new PriceRangeData();
    private ArrayList<WhatIfMarkerRecord> markerRecords = new ArrayList<WhatIfMarkerRecord>();
    private String key;
    private ArrayList<WhatIfSaveGroup> groups = new ArrayList<WhatIfSaveGroup>();
    
    public WhatIfGrouPanelSaveRecord() {
    	
    }
    
    /**
     * Instead of sharing the source's price range object, the copy writes each property into the
     * object its own field initializer created, so the two records own separate ranges.
     */
    public WhatIfGrouPanelSaveRecord(WhatIfGrouPanelSaveRecord rec) {
    	this.underlying = rec.underlying;
    	this.description = rec.description;
    	this.priceRangeData.setFrom(rec.getPriceRangeData().getFrom());
    	this.priceRangeData.setFrompct(rec.getPriceRangeData().getFrompct());
    	this.priceRangeData.setInc(rec.getPriceRangeData().getInc());
    	this.priceRangeData.setIncpct(rec.getPriceRangeData().getIncpct());
    	this.priceRangeData.setKey(rec.getPriceRangeData().getKey());
    	this.priceRangeData.setMode(rec.getPriceRangeData().getMode());
    	this.priceRangeData.setPercent(rec.getPriceRangeData().isPercent());
    	this.priceRangeData.setTo(rec.getPriceRangeData().getTo());
    	this.priceRangeData.setTopct(rec.getPriceRangeData().getTopct());
    	
    	// Each marker and each group is rebuilt through its copy constructor and appended in
    	// source order, so the new lists hold new objects rather than the source's.
    	markerRecords.clear();
    	for (WhatIfMarkerRecord r : rec.getMarkerRecords()) {
    		WhatIfMarkerRecord tmp = new WhatIfMarkerRecord(r);
    		markerRecords.add(tmp);
    	}
    	
    	groups.clear();
    	for (WhatIfSaveGroup g : rec.getGroups()) {
    		WhatIfSaveGroup tmp = new WhatIfSaveGroup(g);
    		groups.add(tmp);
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
	/**
	 * Unlike the copy constructor, the setters keep the passed reference, so caller and record
	 * share the object afterwards; a null range here makes a later copy constructor call on this
	 * record throw when it reads the range.
	 */
	public void setPriceRangeData(PriceRangeData priceRangeData) {
		this.priceRangeData = priceRangeData;
	}
	public ArrayList<WhatIfMarkerRecord> getMarkerRecords() {
		return markerRecords;
	}
	public void setMarkerRecords(ArrayList<WhatIfMarkerRecord> markerRecords) {
		this.markerRecords = markerRecords;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public ArrayList<WhatIfSaveGroup> getGroups() {
		return groups;
	}
	public void setGroups(ArrayList<WhatIfSaveGroup> groups) {
		this.groups = groups;
	}
}
