/*
 * Holds a chart drawing's names, a unique key, a dataset id and its parameters. The constructor
 * builds the key and draws the next id from a static counter in IndicatorUtil. Parameters are kept
 * twice: by name in a map sorted by name, and in a list in the order they were added.
 */
package com.evvetia.tradehawk.charts.drawing;

import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BaseDrawing {
	
	private int drawingDatasetId;
	protected String shortName;
	protected String longName;
	protected Map<String, IndicatorParameter> parameters = new TreeMap();
	protected ArrayList<IndicatorParameter> parametersArray = new ArrayList();
	protected String key;
	
	public BaseDrawing(String shortName, String longName) {
		this.shortName = shortName;
		this.longName = longName;
		// Short name, a bar, then a random UUID, so two drawings with the same short name still
		// get distinct keys.
		this.key = shortName + "|" + UUID.randomUUID().toString();
		// Pre-increment gives the counter's next value: a counter at 100 yields id 101.
		this.setDrawingDatasetId(++IndicatorUtil.DRAWING_DATASET_START);
	}
	
	/**
	 * A repeated name replaces the map entry, but the list keeps both copies.
	 */
	public void addPrameter(IndicatorParameter param) {
		this.parameters.put(param.getName(), param);
		this.parametersArray.add(param);
	}
	
	public int getDrawingDatasetId() {
		return drawingDatasetId;
	}
	
	public void setDrawingDatasetId(int drawingDatasetId) {
		this.drawingDatasetId = drawingDatasetId;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public String getLongName() {
		return longName;
	}
	
	public void setLongName(String longName) {
		this.longName = longName;
	}

	public Map<String, IndicatorParameter> getParameters() {
		return parameters;
	}

	/**
	 * Replaces only the map; the list is left as it was.
	 */
	public void setParameters(Map<String, IndicatorParameter> parameters) {
		this.parameters = parameters;
	}

	public ArrayList<IndicatorParameter> getParametersArray() {
		return parametersArray;
	}

	public void setParametersArray(ArrayList<IndicatorParameter> parametersArray) {
		this.parametersArray = parametersArray;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
