/*
 * Holds the settings of every what-if position panel and saves them as one JSON string built by
 * Gson, tagged with the current trader id and account from the user settings, through the API's
 * save call.
 */
package com.evvetia.tradehawk.whatif.settings;

import com.google.gson.Gson;
import com.evvetia.tradehawk.db.models.WhatIfSettingModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class WhatIfSettings {
	private ArrayList<WhatIfPositionPanelSettings> positionPanelSettings = new ArrayList<WhatIfPositionPanelSettings>();

	public ArrayList<WhatIfPositionPanelSettings> getPositionPanelSettings() {
		return positionPanelSettings;
	}

	public void setPositionPanelSettings(ArrayList<WhatIfPositionPanelSettings> positionPanelSettings) {
		this.positionPanelSettings = positionPanelSettings;
	}
	
	/**
	 * Matches keys ignoring case and stops at the first hit, so only one panel is removed even
	 * when several share a key.
	 */
	public void removeItem(String key) {
		Iterator<WhatIfPositionPanelSettings> i = positionPanelSettings.iterator();
		while (i.hasNext()) {
			WhatIfPositionPanelSettings pos = i.next();
			if (pos.getKey().equalsIgnoreCase(key)) {
				i.remove();
				break;
			}
		}
	}
	
	/**
	 * Cash positions are stripped first, which also changes the panels held in memory, not only
	 * the saved JSON.
	 */
	public void saveSettingsToDB() {
		for (WhatIfPositionPanelSettings item : positionPanelSettings) {
			item.removeCash();
		}
		
		Gson gson = new Gson();
		String data = gson.toJson(this);
		
		WhatIfSettingModel setting = new WhatIfSettingModel();
		setting.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		setting.setAccount(Util.userSettings.getBrokerInfo().getAccount());
		setting.setSettings(data);
		THAPI.saveWhatIfSettingsForAccount(setting);
	}
}
