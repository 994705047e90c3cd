/*
 * Keeps the chart tower's state in static fields: limit and stop settings per key, marker lists
 * per symbol, and one global settings record. saveData writes all three as JSON under the
 * TOWERSETTINGS, TOWERMARKERS and TOWERGLOBAL keys for the current trader id through THAPI.
 * loadData reads them back, replacing each field only when its key is found. The getters hand out
 * live objects, so changes made through them are stored only on the next saveData.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ChartTowerUtil {

	/**
	 * Keys are the underlying symbol plus "|EQUITY" or "|OPTION", so an equity and options on the
	 * same underlying keep separate records.
	 */
	private static Map<String, ChartTowerSettingsRecord> settings = new TreeMap<String, ChartTowerSettingsRecord>();
	private static Map<String, ArrayList<ChartTowerMarkRecord>> markers = new TreeMap<String, ArrayList<ChartTowerMarkRecord>>();

	private static ChartTowerGlobalSettingsRecord globalSettings = new ChartTowerGlobalSettingsRecord(); 
	
	public synchronized static void saveData() {
		try {
			// Only @Expose fields are serialised, so the Color and line annotation objects in
			// ChartTowerMarkRecord are left out.
			Gson gson = new GsonBuilder()
		            .excludeFieldsWithoutExposeAnnotation()
		            .create();
			GenericSettingsModel model = new GenericSettingsModel();
			model.setKey("TOWERSETTINGS");
			String jsonString = gson.toJson(settings);
			model.setSetting(jsonString);
			model.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
			THAPI.saveGenericSettingsForTraderId(model);
			
			model = new GenericSettingsModel();
			model.setKey("TOWERMARKERS");
			jsonString = gson.toJson(markers);
			model.setSetting(jsonString);
			model.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
			THAPI.saveGenericSettingsForTraderId(model);
			
			model = new GenericSettingsModel();
			model.setKey("TOWERGLOBAL");
			jsonString = gson.toJson(globalSettings);
			model.setSetting(jsonString);
			model.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
			THAPI.saveGenericSettingsForTraderId(model);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void loadData() {
		try {
			// Each key loads in its own try block, so a missing or unreadable entry leaves that
			// field unchanged without stopping the other two.
			GenericSettingsModel data = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "TOWERMARKERS");
			if (data != null) {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create();
				markers = gson.fromJson(data.getSetting(),
						new TypeToken<TreeMap<String, ArrayList<ChartTowerMarkRecord>>>() {
						}.getType());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			GenericSettingsModel data = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "TOWERSETTINGS");
			if (data != null) {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create();
				settings = gson.fromJson(data.getSetting(),
						new TypeToken<TreeMap<String, ChartTowerSettingsRecord>>() {
						}.getType());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			GenericSettingsModel data = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "TOWERGLOBAL");
			if (data != null) {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create();
				globalSettings = gson.fromJson(data.getSetting(),
						new TypeToken<ChartTowerGlobalSettingsRecord>() {
						}.getType());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unknown symbol gets an empty list that is registered in the map, so markers the caller
	 * adds to it are included in the next save.
	 */
	public synchronized static ArrayList<ChartTowerMarkRecord> getMarkers(String symbol)  {
		if (markers.containsKey(symbol)) {
			return markers.get(symbol);
		}
		ArrayList<ChartTowerMarkRecord> tmp = new ArrayList<ChartTowerMarkRecord>();
		markers.put(symbol, tmp);
		return tmp;
	}
	
	public synchronized static void addRecord(String symbol, double stopPct, double limitPct) {
		ChartTowerSettingsRecord rec = new ChartTowerSettingsRecord();
		rec.setStopPct(stopPct); rec.setLimitPct(limitPct);
		String typeSuffix = "|EQUITY";
		if (Util.isOption(symbol)) {
			typeSuffix = "|OPTION";
		}
		// Replaces any existing record for the same underlying and kind.
		settings.put(Util.getUnderlyingymbol(symbol) + typeSuffix, rec);
	}
	
	public synchronized static ChartTowerSettingsRecord getRecord(String symbol) {
		String typeSuffix = "|EQUITY";
		if (Util.isOption(symbol)) {
			typeSuffix = "|OPTION";
		}
		if (settings.containsKey(Util.getUnderlyingymbol(symbol) + typeSuffix ))
			return settings.get(Util.getUnderlyingymbol(symbol) + typeSuffix);
		
		
		// A missing record defaults to the trading settings' OCO profit and loss percentages
		// divided by 100, so 10 and 5 become a limit of 0.10 and a stop of 0.05. The default is
		// stored, so later calls return the same object.
		double limitPctSetting = Util.userSettings.getTradingSettings().getOcoEqtProffitPct()/100.0;
		double stopPctSetting= Util.userSettings.getTradingSettings().getOcoEqtLossPct()/100.0;

		ChartTowerSettingsRecord rec = new ChartTowerSettingsRecord();
		rec.setLimitPct(limitPctSetting);
		rec.setStopPct(stopPctSetting);
		settings.put(Util.getUnderlyingymbol(symbol) + typeSuffix, rec);
		
		return rec;
	}
	
	
	public static ChartTowerGlobalSettingsRecord getGlobalSettings() {
		return globalSettings;
	}
	public static void setGlobalSettings(ChartTowerGlobalSettingsRecord globalSettings) {
		ChartTowerUtil.globalSettings = globalSettings;
	}
}
