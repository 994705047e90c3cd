/*
 * Collects the saved what-if tabs. addRecord replaces the last tab whose key matches, ignoring
 * case, either the new record's key or the key it was saved from, and otherwise appends; a
 * replaced tab moves to the end of the list.
 */
package com.evvetia.tradehawk.whatif.saverecord;

import java.util.ArrayList;

public class WhatIfSaveRecord {
	private ArrayList<WhatIfGrouPanelSaveRecord> tabs = new ArrayList<WhatIfGrouPanelSaveRecord>();
	
	public ArrayList<WhatIfGrouPanelSaveRecord> getTabs() {
		return tabs;
	}
	
	public void setTabs(ArrayList<WhatIfGrouPanelSaveRecord> tabs) {
		this.tabs = tabs;
	}

	public void addRecord(WhatIfGrouPanelSaveRecord rec, String fromKey) {
		WhatIfGrouPanelSaveRecord tmp = null;
		for (WhatIfGrouPanelSaveRecord r : tabs) {
			if ((r.getKey().equalsIgnoreCase(rec.getKey()) || r.getKey().equalsIgnoreCase(fromKey))) {
				tmp = r;
			}
		}
		
		if (tmp != null) {
			tabs.remove(tmp);
			tabs.add(rec);
		} else {
			tabs.add(rec);
		}
	}
	
}
