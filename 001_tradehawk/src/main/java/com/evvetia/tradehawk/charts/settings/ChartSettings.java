/*
 * Holds one chart's display options, symbol, interval, zoom flags and per-key drawings, notes and
 * lines, and converts them to and from JSON text that THAPI stores. loadSettings fetches the
 * stored chart record and drawing record and hands their text to deserialize and
 * deserializeDrawings. saveSettings runs serialize and serializeDrawings and sends both results
 * back as two separate records. The editable options are ISettingsComponent objects, held both in
 * named fields and, in a fixed order with section labels, in the public settings list. Indicator
 * state is not kept in this class: serialize reads, and deserialize appends to, the static lists
 * in IndicatorUtil, so that state is shared with the rest of the program.
 */
package com.evvetia.tradehawk.charts.settings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.charts.ChartIntervals;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.Fibonacci;
import com.evvetia.tradehawk.charts.drawing.PriceChanel;
import com.evvetia.tradehawk.charts.drawing.SupportResistance;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorAverage;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorDema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorEma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorKama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorMama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorSma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorT3;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTrima;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorWma;
import com.evvetia.tradehawk.charts.line.Line;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.settings.components.CheckBoxField;
import com.evvetia.tradehawk.charts.settings.components.ColorField;
import com.evvetia.tradehawk.charts.settings.components.ISettingsComponent;
import com.evvetia.tradehawk.charts.settings.components.IntegerField;
import com.evvetia.tradehawk.charts.settings.components.LabelField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.ChartModel;
import com.evvetia.tradehawk.db.models.ChartSettingModel;
import com.evvetia.tradehawk.responseObjects.ChartResponse;
import com.evvetia.tradehawk.responseObjects.ChartSettingResponse;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores all the settings for each chart.
 */
public class ChartSettings {

	/**
	 * Ordered list of editable components, with LabelField section headers between the groups. It
	 * holds the same objects as the fields below, so a value changed through either path shows in
	 * both. The constructor and deserialize each build it, and the two must keep the same order.
	 */
	public  ArrayList<ISettingsComponent> settings = new ArrayList<>();

	/**
	 * Id of the stored chart record. The value -1 means there is none, and saveSettings then
	 * leaves the model's id unset.
	 */
	private int chartId = -1;

	// Chart Settings
	private String symbol = "AAPL";
	/**
	 * Written under INTERVAL by serialize, and restored by deserialize only when that key is
	 * present.
	 */
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
	/**
	 * Drawings grouped by a string key. TreeMap keeps the keys sorted, so serializeDrawings writes
	 * the groups in ascending key order. deserializeDrawings replaces the list for each key it
	 * reads instead of merging into it.
	 */
	private Map<String, ArrayList<BaseDrawing>> drawings = new TreeMap<String, ArrayList<BaseDrawing>>();
	/**
	 * Notes grouped by key, held and persisted like drawings under NOTES.
	 */
	private Map<String, ArrayList<Note>> notes = new TreeMap<String, ArrayList<Note>>();
	/**
	 * Lines grouped by key, held and persisted like drawings under LINES.
	 */
	private Map<String, ArrayList<Line>> lines = new TreeMap<String, ArrayList<Line>>();

	// Candle Settings
	private IntegerField candleSize = new IntegerField("Candle Size", 3);
	/**
	 * Colors are stored as Color.getRGB ints and rebuilt with new Color(int), which reads only the
	 * low 24 bits and sets alpha to 255. For example, Color.RED is written as -65536 and comes
	 * back as opaque red.
	 */
	private ColorField upCandleColor = new ColorField("Up Candle Color", Color.WHITE);
	private ColorField downCandleColor = new ColorField("Down Candle Color", Color.RED);
	private CheckBoxField candleBorder = new CheckBoxField("Candle Border", false);
	private ColorField borderCandleColor = new ColorField("Candle Border Color", Color.BLACK);

	/**
	 * Last trade group: a flag, two colors and a font size, each persisted under its own field
	 * name.
	 */
	private CheckBoxField showLastTrade = new CheckBoxField("Show Last Trade", true);
	private ColorField lastTradeBackground = new ColorField("Last Trade Background", Color.CYAN);
	private ColorField lastTradeForground = new ColorField("Last Trade Foreground", Color.BLACK);
	private IntegerField lastTradeFontSize = new IntegerField("Font Size", 12);
	
	// Plot & Axis Settings
	private ColorField plotBackgrownd = new ColorField("Background", ComponentFactory.colorBackGround);
	/**
	 * The label text speaks of the Y axis, but the value is persisted under the key xAxisOnLeft.
	 */
	private CheckBoxField xAxisOnLeft = new CheckBoxField("Y Axis on left", false);
	/**
	 * deserialize repeats this default of 2 when a loaded record has no days key.
	 */
	private IntegerField days = new IntegerField("Days to display", 2);
	/**
	 * deserialize repeats this default of 4 when a loaded record has no plotWeight key.
	 */
	private IntegerField plotWeight = new IntegerField("Weight", 4);
	private ColorField axisColor = new ColorField("Color", Color.LIGHT_GRAY);
	private IntegerField axisFontSize = new IntegerField("Font Size", 12);

	// Cross Hair
	private CheckBoxField crossHairOnOff = new CheckBoxField("Crosshair On", false);
	/**
	 * Defaults taken from ComponentFactory colors are read when this object is built.
	 */
	private ColorField crossHairColor = new ColorField("Crosshair Color", ComponentFactory.colorTHColor);
	private ColorField crosHairLabeColor = new ColorField("Crosshair Label Color", Color.BLACK);

	// Date Separator
	private ColorField dateSeparatorColor = new ColorField("Date Marker Color", ComponentFactory.colorTHColor);
	private IntegerField dateSeparatorFontSize = new IntegerField("Date Marker Font Size", 12);

	// Text Settings
	private ColorField OHLCColor = new ColorField("OHLC Color", Color.WHITE);

	//Auto Zoom;
	private int yAutoZoom = 0;
	/**
	 * Stored as YZOOM and XZOOM next to YAUTOZOOM. All three keep their current value when a
	 * loaded record lacks the key, and none of them appears in the settings list.
	 */
	private boolean verticalZoom = true;
	private boolean horizontalZoom = true;
	

	/**
	 * Fills settings with 27 entries: six LabelField headers, each followed by its group. The date
	 * marker fields, days and weight sit under Plot.
	 */
	public ChartSettings() {
		this.settings.add(new LabelField("Candle Settings", ""));
		this.settings.add(candleSize);
		this.settings.add(upCandleColor);
		this.settings.add(downCandleColor);
		this.settings.add(candleBorder);
		this.settings.add(borderCandleColor);
		this.settings.add(new LabelField("OHLC", ""));
		this.settings.add(OHLCColor);
		this.settings.add(new LabelField("Last Trade", ""));
		this.settings.add(showLastTrade);
		this.settings.add(lastTradeBackground);
		this.settings.add(lastTradeForground);
		this.settings.add(lastTradeFontSize);
		this.settings.add(new LabelField("Crosshair", ""));
		this.settings.add(crossHairOnOff);
		this.settings.add(crossHairColor);
		this.settings.add(crosHairLabeColor);
		this.settings.add(new LabelField("Plot", ""));
		this.settings.add(plotBackgrownd);
		this.settings.add(dateSeparatorColor);
		this.settings.add(dateSeparatorFontSize);
		this.settings.add(days);
		this.settings.add(plotWeight);
		this.settings.add(new LabelField("Axis", ""));
		this.settings.add(xAxisOnLeft);
		this.settings.add(axisColor);
		this.settings.add(axisFontSize);
	}

	/**
	 * Uses the API to load chart settings from the Database
	 */
	public void loadSettings() {
		// Only the first chart record returned is used. An empty chartsettings string leaves every
		// option at its current value.
		ChartResponse[] srec = THAPI.getChartsForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		if (srec != null && srec.length > 0) {
			if (srec[0].getChartsettings().length() > 0) {
				this.deserialize(srec[0].getChartsettings());
		
			}
		}
		
		// The drawing record is looked up by trader id and the fixed key "test123415".
		// saveSettings writes under the same key, so the two must stay equal.
		ChartSettingResponse[] srecDrawings = THAPI.getChartSettingsForTraderIdAndKey(Util.userSettings.getBrokerInfo().getTraderId(), "test123415");
		if (srecDrawings != null && srecDrawings.length > 0) {
			// Only the first record's text is parsed. When there is no record, the drawing, note
			// and line maps keep what they already hold.
			this.deserializeDrawings(srecDrawings[0].getTsettings());

		}
	}

	/**
	 * Uses the API to Save Chart Settings to database
	 */
	public void saveSettings() {
		// Builds the chart record from serialize(). The id is set only when chartId holds a value
		// other than -1.
		ChartModel chart = new ChartModel();
		chart.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		if (this.chartId != -1) {
			chart.setId(this.chartId);
		}
		chart.setChartsettings(this.serialize());
		
		THAPI.saveChartsForTraderId(chart);
		
		// Drawings, notes and lines go in a second record, sent after the chart record, under the
		// same fixed key that loadSettings reads and together with the trader id and account.
		ChartSettingModel chartDrawings = new ChartSettingModel();
		chartDrawings.setSettings(this.serializeDrawings());
		chartDrawings.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		chartDrawings.setAccount(Util.userSettings.getBrokerInfo().getAccount());
		chartDrawings.setKey("test123415");
		
		THAPI.saveChartSettingsForTraderId(chartDrawings);
		
	}

	/**
	 * Deserializes Drawings from the database
	 */
	public void deserializeDrawings(String s) {
		// Parses the text produced by serializeDrawings: three optional objects, DRAWINGS, NOTES
		// and LINES, each mapping a key to an array of items. Notes are read first, then lines,
		// then drawings. Any exception goes to Util.handleException and ends the rest, so an error
		// in NOTES leaves lines and drawings unread. A list already put into its map keeps the
		// items read before the error.
		try {
			JsonObject jobj = new Gson().fromJson(s, JsonObject.class);

			JsonObject drawingsObj = jobj.getAsJsonObject("DRAWINGS");
			JsonObject notesObj = jobj.getAsJsonObject("NOTES");
			JsonObject linesObj = jobj.getAsJsonObject("LINES");

			// For notes, DATA, X and Y are required: get returns null for a missing key and the
			// next call throws. XDATE, XTIME, FS and TC are optional and leave the Note's own
			// values when absent.
			if (notesObj != null) {
				for (String key : notesObj.keySet()) {
					JsonArray notesArray = notesObj.getAsJsonArray(key);
					ArrayList<Note> noteArray = new ArrayList<Note>();
					// The list goes into the map before it is filled, and it replaces any list
					// already held under that key.
					this.notes.put(key, noteArray);

					for (JsonElement item : notesArray) {
						JsonObject itemObj = item.getAsJsonObject();
						Note note = new Note();
						note.setPending(false);
						note.setData(itemObj.get("DATA").getAsString());
						note.setX(itemObj.get("X").getAsDouble());
						note.setY(itemObj.get("Y").getAsDouble());
						if (itemObj.get("XDATE") != null) {
							note.setxDate(itemObj.get("XDATE").getAsString());
						}
						
						if (itemObj.get("XTIME") != null) {
							note.setxTime(itemObj.get("XTIME").getAsString());
						}
						if (itemObj.get("FS") != null) {
							note.setFontSize(itemObj.get("FS").getAsInt());
						}
						if (itemObj.get("TC") != null) {
							// TC holds a getRGB int. For example, -16777216 (Color.BLACK) comes
							// back as opaque black.
							note.setColor(new Color(itemObj.get("TC").getAsInt()));
						}
						
						noteArray.add(note);

					}
				}
			}

			if (linesObj != null) {
				for (String key : linesObj.keySet()) {
					JsonArray linesArray = linesObj.getAsJsonArray(key);
					ArrayList<Line> lineArray = new ArrayList<Line>();
					this.lines.put(key, lineArray);

					for (JsonElement item : linesArray) {
						JsonObject itemObj = item.getAsJsonObject();
						Line line = new Line();
						// Every line key is required. A single missing key throws and ends the
						// whole load.
						line.setColor(new Color(itemObj.get("COLOR").getAsInt()));
						line.setLineSize(itemObj.get("SIZE").getAsDouble());
						line.setLineStyle(itemObj.get("STYLE").getAsString());
						line.setX1Date(itemObj.get("X1DATE").getAsString());
						line.setX1Time(itemObj.get("X1TIME").getAsString());
						line.setX2Date(itemObj.get("X2DATE").getAsString());
						line.setX2Time(itemObj.get("X2TIME").getAsString());
						line.setX1(itemObj.get("X1").getAsDouble());
						line.setX2(itemObj.get("X2").getAsDouble());
						line.setY1(itemObj.get("Y1").getAsDouble());
						line.setY2(itemObj.get("Y2").getAsDouble());

						lineArray.add(line);
					}

				}
			}
			
			if(drawingsObj!=null){
				for (String key : drawingsObj.keySet()) {
					JsonArray drawingArray = drawingsObj.getAsJsonArray(key);
					ArrayList<BaseDrawing> drawingsArray = new ArrayList<BaseDrawing>(); 
					this.drawings.put(key, drawingsArray);
					
					for(JsonElement item: drawingArray){
						JsonObject itemObj = item.getAsJsonObject();

						// SHORTNAME picks the drawing type and is compared ignoring case. An item
						// with any other short name is skipped without error.
						if (itemObj.get("SHORTNAME").getAsString().equalsIgnoreCase("Fibonacci")) {
							Fibonacci fib = new Fibonacci("Fibonacci", "Fibonacci Retracement");
							// The level keys are spelled ZEOROLINE and ONEHUNDRED both here and in
							// serializeDrawings, and the two sides must match exactly.
							fib.setZerroLevel(itemObj.get("ZEOROLINE").getAsDouble());
							fib.setOneHundredLevel(itemObj.get("ONEHUNDRED").getAsDouble());

							// Each parameter that the new Fibonacci defines needs a key of the
							// same name in the item, or the read throws. Its stored value (number,
							// boolean or RGB int) reaches setValue as text; for example, the int
							// -65536 arrives as "-65536".
							for (IndicatorParameter param : fib.getParameters().values()) {
								param.setValue(itemObj.get(param.getName()).getAsString());
							}
							
							drawingsArray.add(fib);
						} else if(itemObj.get("SHORTNAME").getAsString().equalsIgnoreCase("Price Chanel")){
							PriceChanel c = new PriceChanel("Price Chanel", "Price Chanel");
							c.setPoint1( itemObj.get("POINT1").getAsDouble());
							c.setPoint2(itemObj.get("POINT2").getAsDouble());
							
							// ZX1TIME and ZX1DATE are read as optional because serializeDrawings
							// stores them with JSONObject.put, which drops a key whose value is
							// null.
							if(itemObj.get("ZX1TIME")!=null){
								c.setZx1Time(itemObj.get("ZX1TIME").getAsString());
							}
							
							if(itemObj.get("ZX1DATE")!=null){
								c.setZx1Date(itemObj.get("ZX1DATE").getAsString());
							}
							

							for (IndicatorParameter param : c.getParameters().values()) {
								param.setValue(itemObj.get(param.getName()).getAsString());
							}
							drawingsArray.add(c);
						} else if(itemObj.get("SHORTNAME").getAsString().equalsIgnoreCase("Support")){
							// Support and Resistance share the SupportResistance class and differ
							// only in the names passed in. Only POINT1 and the parameters are
							// stored for them.
							SupportResistance sr = new SupportResistance("Support", "Support Line");
							sr.setPoint1( itemObj.get("POINT1").getAsDouble());

							for (IndicatorParameter param : sr.getParameters().values()) {
								param.setValue(itemObj.get(param.getName()).getAsString());
							}
							drawingsArray.add(sr);
						}else if(itemObj.get("SHORTNAME").getAsString().equalsIgnoreCase("Resistance")){
							SupportResistance sr = new SupportResistance("Resistance", "Resistance Line");
							sr.setPoint1( itemObj.get("POINT1").getAsDouble());
							
							
							for (IndicatorParameter param : sr.getParameters().values()) {
								param.setValue(itemObj.get(param.getName()).getAsString());
							}
							drawingsArray.add(sr);
						}
						
					}
				}
			}
			

		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Serializes Drawings to send to the database.
	 */
	public String serializeDrawings() {
		// Builds the object that deserializeDrawings reads back. Each drawing item gets SHORTNAME,
		// the fixed fields of its type, and one entry per parameter chosen by parameter type.
		// INTEGER, DOUBLE and BOOLEAN are written as their values, COLOR as a getRGB int and LIST
		// as the raw value text. A parameter of any other type is left out.
		JSONObject obj = new JSONObject();

		// Save the drawings;
		JSONObject objDrawings = new JSONObject();
		for (Entry<String, ArrayList<BaseDrawing>> entry : this.drawings.entrySet()) {
			JSONArray objDrawingsArray = new JSONArray();

			for (BaseDrawing b : entry.getValue()) {
				JSONObject drawingItem = new JSONObject();

				drawingItem.put("SHORTNAME", b.getShortName());

				// The cast relies on SHORTNAME matching the object's class. A drawing with an
				// unlisted short name is written with SHORTNAME only, and deserializeDrawings then
				// skips it.
				if (b.getShortName().equalsIgnoreCase("Fibonacci")) {
					Fibonacci fib = (Fibonacci) b;

					drawingItem.put("ZEOROLINE", fib.getZerroLevel());
					drawingItem.put("ONEHUNDRED", fib.getOneHundredLevel());

					for (IndicatorParameter param : fib.getParameters().values()) {

						if (param.getParameterType() == IndicatorParameterType.INTEGER) {
							drawingItem.put(param.getName(), param.getIntValue());
						} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
							drawingItem.put(param.getName(), param.getDoubleValue());
						} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
							drawingItem.put(param.getName(), param.getColorValue().getRGB());
						} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
							drawingItem.put(param.getName(), param.getBooleanValue());
						} else if (param.getParameterType() == IndicatorParameterType.LIST) {
							drawingItem.put(param.getName(), param.getValue());
						}
					}
				} else if (b.getShortName().equalsIgnoreCase("Price Chanel")) {
					PriceChanel pc = (PriceChanel) b;
					drawingItem.put("POINT1", pc.getPoint1());
					drawingItem.put("POINT2", pc.getPoint2());
					// A null date or time makes put drop the key, which is why the reader treats
					// both as optional.
					drawingItem.put("ZX1DATE", pc.getZx1Date());
					drawingItem.put("ZX1TIME", pc.getZx1Time());

					for (IndicatorParameter param : pc.getParameters().values()) {

						if (param.getParameterType() == IndicatorParameterType.INTEGER) {
							drawingItem.put(param.getName(), param.getIntValue());
						} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
							drawingItem.put(param.getName(), param.getDoubleValue());
						} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
							drawingItem.put(param.getName(), param.getColorValue().getRGB());
						} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
							drawingItem.put(param.getName(), param.getBooleanValue());
						} else if (param.getParameterType() == IndicatorParameterType.LIST) {
							drawingItem.put(param.getName(), param.getValue());
						}
					}
				} else if (b.getShortName().equalsIgnoreCase("Support")) {
					// Support and Resistance are written the same way: POINT1 plus the parameters.
					SupportResistance sr = (SupportResistance) b;
					drawingItem.put("POINT1", sr.getPoint1());

					for (IndicatorParameter param : sr.getParameters().values()) {

						if (param.getParameterType() == IndicatorParameterType.INTEGER) {
							drawingItem.put(param.getName(), param.getIntValue());
						} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
							drawingItem.put(param.getName(), param.getDoubleValue());
						} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
							drawingItem.put(param.getName(), param.getColorValue().getRGB());
						} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
							drawingItem.put(param.getName(), param.getBooleanValue());
						} else if (param.getParameterType() == IndicatorParameterType.LIST) {
							drawingItem.put(param.getName(), param.getValue());
						}
					}
				}else if (b.getShortName().equalsIgnoreCase("Resistance")) {
					SupportResistance sr = (SupportResistance) b;
					drawingItem.put("POINT1", sr.getPoint1());

					for (IndicatorParameter param : sr.getParameters().values()) {

						if (param.getParameterType() == IndicatorParameterType.INTEGER) {
							drawingItem.put(param.getName(), param.getIntValue());
						} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
							drawingItem.put(param.getName(), param.getDoubleValue());
						} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
							drawingItem.put(param.getName(), param.getColorValue().getRGB());
						} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
							drawingItem.put(param.getName(), param.getBooleanValue());
						} else if (param.getParameterType() == IndicatorParameterType.LIST) {
							drawingItem.put(param.getName(), param.getValue());
						}
					}
				}

				objDrawingsArray.put(drawingItem);

			}

			// An empty list still writes its key with an empty array, so that key comes back
			// mapped to an empty list.
			objDrawings.put(entry.getKey(), objDrawingsArray);
		}
		obj.put("DRAWINGS", objDrawings);

		// Save Notes;
		JSONObject objNotes = new JSONObject();
		for (Entry<String, ArrayList<Note>> entry : this.notes.entrySet()) {
			JSONArray objNotesArray = new JSONArray();

			for (Note b : entry.getValue()) {
				// XDATE and XTIME vanish when null, which matches their optional reads. getColor
				// must not return null, because getRGB is called on it.
				JSONObject item = new JSONObject();
				item.put("XDATE", b.getxDate());
				item.put("XTIME", b.getxTime());
				item.put("X", b.getX());
				item.put("Y", b.getY());
				item.put("FS", b.getFontSize());// FONT SIZE
				item.put("TC", b.getColor().getRGB()); // FOREGROUND COLOR INT
				item.put("DATA", b.getData());
				objNotesArray.put(item);
			}

			objNotes.put(entry.getKey(), objNotesArray);
		}
		obj.put("NOTES", objNotes);

		// Save Lines;
		JSONObject objLines = new JSONObject();
		for (Entry<String, ArrayList<Line>> entry : this.lines.entrySet()) {
			JSONArray objLinesArray = new JSONArray();

			for (Line l : entry.getValue()) {
				JSONObject item = new JSONObject();

				// All eleven keys are read as required by deserializeDrawings. Because put drops
				// null values, the four date and time values must be non-null for this line to
				// load back.
				item.put("X1DATE", l.getX1Date());
				item.put("X1TIME", l.getX1Time());
				item.put("X2DATE", l.getX2Date());
				item.put("X2TIME", l.getX2Time());

				item.put("X1", l.getX1());
				item.put("X2", l.getX2());
				item.put("Y1", l.getY1());
				item.put("Y2", l.getY2());
				item.put("COLOR", l.getColor().getRGB());
				item.put("SIZE", l.getLineSize());
				item.put("STYLE", l.getLineStyle());

				objLinesArray.put(item);
			}

			objLines.put(entry.getKey(), objLinesArray);
		}
		obj.put("LINES", objLines);

		return obj.toString();
	}

	/**
	 * Serializes Settings to send to the database.
	 */
	public String serialize() {
		
		// Writes every chart option, plus indicator state taken from the static IndicatorUtil
		// lists, into one flat object. Option keys are the field names in their own mixed case,
		// and deserialize reads them with the same spelling.
		JSONObject obj = new JSONObject();

		obj.put("YAUTOZOOM", this.yAutoZoom);
		obj.put("YZOOM", this.verticalZoom);
		obj.put("XZOOM", this.horizontalZoom);
		obj.put("CHARTSYMBOL", this.symbol);
		// The interval enum is put as-is. deserialize converts it back with Gson from the stored
		// text.
		obj.put("INTERVAL", this.chartIntervalMode);
		// IntegerField and CheckBoxField values go in directly, and ColorField values as getRGB
		// ints; for example, Color.WHITE becomes -1.
		obj.put("candleSize", this.candleSize.getValue());
		
		obj.put("upCandleColor", this.upCandleColor.getValue().getRGB());
		obj.put("downCandleColor", this.downCandleColor.getValue().getRGB());
		obj.put("candleBorder", this.candleBorder.getValue());
		obj.put("borderCandleColor", this.borderCandleColor.getValue().getRGB());
		obj.put("OHLCColor", this.OHLCColor.getValue().getRGB());
		obj.put("showLastTrade", this.showLastTrade.getValue());
		obj.put("lastTradeBackground", this.lastTradeBackground.getValue().getRGB());
		obj.put("lastTradeForground", this.lastTradeForground.getValue().getRGB());
		obj.put("lastTradeFontSize", this.lastTradeFontSize.getValue());
		obj.put("crossHairOnOff", this.crossHairOnOff.getValue());
		obj.put("crossHairColor", this.crossHairColor.getValue().getRGB());
		obj.put("crosHairLabeColor", this.crosHairLabeColor.getValue().getRGB());
		obj.put("plotBackgrownd", this.plotBackgrownd.getValue().getRGB());
		obj.put("dateSeparatorColor", this.dateSeparatorColor.getValue().getRGB());
		obj.put("dateSeparatorFontSize", this.dateSeparatorFontSize.getValue());
		obj.put("days", this.days.getValue());
		obj.put("plotWeight", this.plotWeight.getValue());
		obj.put("xAxisOnLeft", this.xAxisOnLeft.getValue());
		obj.put("axisColor", this.axisColor.getValue().getRGB());
		obj.put("axisFontSize", this.axisFontSize.getValue());

		// Lower Indicators;

		for (BaseIndicator i : IndicatorUtil.selectedIndicators) {
			// The parameters of each selected lower indicator go into an object stored at top
			// level under the indicator's name. These names share one key space with the option
			// keys and with the upper and daily lists, and JSONObject.put replaces an earlier
			// value held under the same key.
			JSONObject iobj = new JSONObject();
			for (IndicatorParameter param : i.getParameters().values()) {
				String key = param.getName();

				if (param.getParameterType() == IndicatorParameterType.INTEGER) {
					iobj.put(param.getName(), param.getIntValue());
				} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
					iobj.put(param.getName(), param.getDoubleValue());
				} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
					iobj.put(param.getName(), param.getColorValue().getRGB());
				} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
					iobj.put(param.getName(), param.getBooleanValue());
				} else if (param.getParameterType() == IndicatorParameterType.LIST) {
					iobj.put(param.getName(), param.getValue());
				}

			}

			obj.put(i.getName(), iobj);
		}

		// Upper Indicators

		for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
			// Upper indicators, and then daily ones, use the same layout and the same type rules.
			JSONObject iobj = new JSONObject();
			for (IndicatorParameter param : i.getParameters().values()) {
				String key = param.getName();

				if (param.getParameterType() == IndicatorParameterType.INTEGER) {
					iobj.put(param.getName(), param.getIntValue());
				} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
					iobj.put(param.getName(), param.getDoubleValue());
				} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
					iobj.put(param.getName(), param.getColorValue().getRGB());
				} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
					iobj.put(param.getName(), param.getBooleanValue());
				} else if (param.getParameterType() == IndicatorParameterType.LIST) {
					iobj.put(param.getName(), param.getValue());
				}

			}
			obj.put(i.getName(), iobj);
		}

		// Daily Indicators

		for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
			JSONObject iobj = new JSONObject();
			for (IndicatorParameter param : i.getParameters().values()) {
				String key = param.getName();

				if (param.getParameterType() == IndicatorParameterType.INTEGER) {
					iobj.put(param.getName(), param.getIntValue());
				} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
					iobj.put(param.getName(), param.getDoubleValue());
				} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
					iobj.put(param.getName(), param.getColorValue().getRGB());
				} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
					iobj.put(param.getName(), param.getBooleanValue());
				} else if (param.getParameterType() == IndicatorParameterType.LIST) {
					iobj.put(param.getName(), param.getValue());
				}

			}
			obj.put(i.getName(), iobj);
		}

		// Selected Lower Indicators;
		JSONObject iobj = new JSONObject();
		// The three name sets are objects that map each name to itself. deserialize reads only
		// their keys, so two selected indicators with one name are recorded once.
		for (BaseIndicator i : IndicatorUtil.selectedIndicators) {

			iobj.put(i.getName(), i.getName());
		}
		obj.put("LOWERINDICATORS", iobj);

		// Selected Upper Indicators;
		iobj = new JSONObject();
		for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {

			iobj.put(i.getName(), i.getName());
		}
		obj.put("UPPERINDICATORS", iobj);

		// Selected Daily Indicators;
		iobj = new JSONObject();
		for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {

			iobj.put(i.getName(), i.getName());
		}
		obj.put("DAILYINDICATORS", iobj);

		// Averages
		JSONArray avgs = new JSONArray();
		// Averages are stored as an array instead, so duplicates survive. Each entry carries NAME
		// and LONGNAME for createAvg, plus the parameter values written by type.
		for (BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
			JSONObject paramobj = new JSONObject();
			paramobj.put("NAME", i.getName());
			paramobj.put("LONGNAME", i.getLongName());

			for (IndicatorParameter param : i.getParameters().values()) {

				if (param.getParameterType() == IndicatorParameterType.INTEGER) {
					paramobj.put(param.getName(), param.getIntValue());
				} else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
					paramobj.put(param.getName(), param.getDoubleValue());
				} else if (param.getParameterType() == IndicatorParameterType.COLOR) {
					paramobj.put(param.getName(), param.getColorValue().getRGB());
				} else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
					paramobj.put(param.getName(), param.getBooleanValue());
				} else if (param.getParameterType() == IndicatorParameterType.LIST) {
					paramobj.put(param.getName(), param.getValue());
				}
			}

			avgs.put(paramobj);

		}
		obj.put("AVGINDICATORS", avgs);

		return obj.toString();
	}

	/**
	 * Deserializes Chart settings from the database
	 */
	public void deserialize(String s) {
		int count = 0;

		try {

			// Reads the object that serialize writes. YAUTOZOOM, YZOOM, XZOOM, CHARTSYMBOL,
			// INTERVAL, days and plotWeight are optional, and every other option key is required:
			// a missing one makes get return null, so the next call throws. The catch then passes
			// the error to Util.handleException. Everything after that point is skipped, including
			// the settings rebuild and all indicator loading, while options already set are kept.
			JsonObject jobj = new Gson().fromJson(s, JsonObject.class);
			
			if(jobj.get("YAUTOZOOM")!=null){
				yAutoZoom = jobj.get("YAUTOZOOM").getAsInt();
			}
			
			if(jobj.get("YZOOM")!=null){
				verticalZoom = jobj.get("YZOOM").getAsBoolean();
			}
			
			if(jobj.get("XZOOM")!=null){
				horizontalZoom = jobj.get("XZOOM").getAsBoolean();
			}
			
			if(jobj.get("CHARTSYMBOL")!=null){
				symbol = jobj.get("CHARTSYMBOL").getAsString();
			}
			
			if(jobj.get("INTERVAL")!=null){
				chartIntervalMode = new Gson().fromJson(jobj.get("INTERVAL"), ChartIntervals.class);
			}
			

			// These reads go in field order, so a failure part way leaves the earlier fields
			// updated and the later ones unchanged.
			candleSize.setValue( jobj.get("candleSize").getAsInt());
			upCandleColor.setValue(new Color(jobj.get("upCandleColor").getAsInt()));
			downCandleColor.setValue(new Color(jobj.get("downCandleColor").getAsInt()));
			candleBorder.setValue(jobj.get("candleBorder").getAsBoolean());
			borderCandleColor.setValue(new Color(jobj.get("borderCandleColor").getAsInt()));
			OHLCColor.setValue(new Color(jobj.get("OHLCColor").getAsInt()));
			showLastTrade.setValue(jobj.get("showLastTrade").getAsBoolean());
			lastTradeBackground.setValue(new Color(jobj.get("lastTradeBackground").getAsInt()));
			lastTradeForground.setValue(new Color(jobj.get("lastTradeForground").getAsInt()));
			lastTradeFontSize.setValue( jobj.get("lastTradeFontSize").getAsInt());
			crossHairOnOff.setValue(jobj.get("crossHairOnOff").getAsBoolean());
			crossHairColor.setValue(new Color(jobj.get("crossHairColor").getAsInt()));
			crosHairLabeColor.setValue( new Color(jobj.get("crosHairLabeColor").getAsInt()));
			plotBackgrownd.setValue(new Color(jobj.get("plotBackgrownd").getAsInt()));
			dateSeparatorColor.setValue(new Color(jobj.get("dateSeparatorColor").getAsInt()));
			dateSeparatorFontSize.setValue(jobj.get("dateSeparatorFontSize").getAsInt());
			
			// Missing days or plotWeight fall back to 2 and 4, the same values as the field
			// initializers.
			if(jobj.get("days")!=null){
				days.setValue(jobj.get("days").getAsInt());
			}else{
				days.setValue(2);
			}
			
			if(jobj.get("plotWeight")!=null){
				plotWeight.setValue(jobj.get("plotWeight").getAsInt());
			}else{
				plotWeight.setValue(4);
			}
			
			xAxisOnLeft.setValue(jobj.get("xAxisOnLeft").getAsBoolean());
			axisColor.setValue( new Color(jobj.get("axisColor").getAsInt()));
			axisFontSize.setValue(jobj.get("axisFontSize").getAsInt());
			
			
			
			// Rebuilds the list in the constructor's order, so it refers to the current field
			// objects even if a setter replaced one after construction. The section labels are new
			// instances each time.
			this.settings.clear();
			this.settings.add(new LabelField("Candle Settings", ""));
			this.settings.add(candleSize);
			this.settings.add(upCandleColor);
			this.settings.add(downCandleColor);
			this.settings.add(candleBorder);
			this.settings.add(borderCandleColor);
			this.settings.add(new LabelField("OHLC", ""));
			this.settings.add(OHLCColor);
			this.settings.add(new LabelField("Last Trade", ""));
			this.settings.add(showLastTrade);
			this.settings.add(lastTradeBackground);
			this.settings.add(lastTradeForground);
			this.settings.add(lastTradeFontSize);
			this.settings.add(new LabelField("Crosshair", ""));
			this.settings.add(crossHairOnOff);
			this.settings.add(crossHairColor);
			this.settings.add(crosHairLabeColor);
			this.settings.add(new LabelField("Plot", ""));
			this.settings.add(plotBackgrownd);
			this.settings.add(dateSeparatorColor);
			this.settings.add(dateSeparatorFontSize);
			this.settings.add(days);
			this.settings.add(plotWeight);
			this.settings.add(new LabelField("Axis", ""));
			this.settings.add(xAxisOnLeft);
			this.settings.add(axisColor);
			this.settings.add(axisFontSize);

			// IndicatorUtil.createIndicator turns each stored name into an indicator, which is
			// added to both the selected list and the full list. These static lists are appended
			// to without being cleared first.
			JsonObject objLowerInd = jobj.getAsJsonObject("LOWERINDICATORS");

			if(objLowerInd!=null){
				for (String str : objLowerInd.keySet()) {
					BaseIndicator ind = IndicatorUtil.createIndicator(str);
					IndicatorUtil.selectedIndicators.add(ind);
					IndicatorUtil.indicators.add(ind);
				}
			}

			JsonObject objUpperInd = jobj.getAsJsonObject("UPPERINDICATORS");

			if(objUpperInd!=null){
				for (String str : objUpperInd.keySet()) {
					BaseIndicator ind = IndicatorUtil.createIndicator(str);
					IndicatorUtil.upper_selectedIndicators.add(ind);
					IndicatorUtil.upper_indicators.add(ind);
				}
			}
			
			JsonObject objDailyInd = jobj.getAsJsonObject("DAILYINDICATORS");
			if(objDailyInd!=null){
				for (String str : objDailyInd.keySet()) {
					BaseIndicator ind = IndicatorUtil.createIndicator(str);
					IndicatorUtil.daily_selectedIndicators.add(ind);
					IndicatorUtil.daily_indicators.add(ind);
				}
			}
			
			
			// Each average needs NAME and LONGNAME. A missing one throws, and any averages after
			// it are not read.
			JsonArray objAvgInd = jobj.getAsJsonArray("AVGINDICATORS");
			if(objAvgInd!=null){
				for (JsonElement obj : objAvgInd) {
					String strName = obj.getAsJsonObject().get("NAME").getAsString();
					String strLongName = obj.getAsJsonObject().get("LONGNAME").getAsString();
					
					// createAvg returns null for an unknown NAME. Such an average is skipped and
					// the remaining averages are still read.
					BaseIndicator i = createAvg(strName,strLongName);
					if (i == null) {
						continue;
					}
					IndicatorUtil.avg_selectedIndicators.add(i);

					// Only parameters that the new average defines are looked up, and a missing
					// key keeps the average's own default. Stored values reach setValue as text.
					Map<String, IndicatorParameter> params = i.getParameters();
					for (String key : params.keySet()) {
						JsonElement e = obj.getAsJsonObject().get(key);
						if (e != null) {
							params.get(key).setValue(e.getAsString());
						}
					}
				}
			}
			

		
			//Load Values From Indicators from stored DB Object
			
			for (BaseIndicator i : IndicatorUtil.selectedIndicators) {
				// Parameter values come from the top-level object stored under the indicator's
				// name. This runs after the name sets are read, so it covers the indicators just
				// created and any already in the list. A missing object or key leaves the current
				// values.
				JsonObject obji = jobj.getAsJsonObject(i.getName());
				
				if(obji==null){
					continue;
				}
				
				for (IndicatorParameter param : i.getParameters().values()) {
					JsonElement element = obji.get(param.getName());
					if(element!=null){
						param.setValue(element.getAsString());
					}
				}
			}

			// The same lookup is done for the upper indicators.
			for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
				JsonObject obji = jobj.getAsJsonObject(i.getName());

				if(obji==null){
					continue;
				}
				
				for (IndicatorParameter param : i.getParameters().values()) {
					JsonElement element = obji.get(param.getName());
					if(element!=null){
						param.setValue(element.getAsString());
					}
				}
			}

			// The same lookup is done for the daily indicators.
			for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
				JsonObject obji = jobj.getAsJsonObject(i.getName());

				if(obji==null){
					continue;
				}

				for (IndicatorParameter param : i.getParameters().values()) {
					JsonElement element = obji.get(param.getName());
					if(element!=null){
						param.setValue(element.getAsString());
					}
				}
			}


		} catch (Exception e) {
			Util.handleException(e);
		}
	}
	
	/**
	 * Maps a stored average NAME, ignoring case, to one of nine average classes, and passes the
	 * name and long name through unchanged; for example, "ema" builds an IndicatorEma named "ema".
	 * Any other name gives null, and deserialize skips that entry.
	 */
	private IndicatorAverage createAvg(String name, String longName) {
		if (name.equalsIgnoreCase("Sma")) {
			return new IndicatorSma(name, longName);
		} else if (name.equalsIgnoreCase("Ema")) {
			return new IndicatorEma(name, longName);
		} else if (name.equalsIgnoreCase("DEMA")) {
			return new IndicatorDema(name, longName);
		} else if (name.equalsIgnoreCase("KAMA")) {
			return new IndicatorKama(name, longName);
		} else if (name.equalsIgnoreCase("MAMA")) {
			return new IndicatorMama(name, longName);
		} else if (name.equalsIgnoreCase("T3")) {
			return new IndicatorT3(name, longName);
		} else if (name.equalsIgnoreCase("TEMA")) {
			return new IndicatorTema(name, longName);
		} else if (name.equalsIgnoreCase("TRIMA")) {
			return new IndicatorTrima(name, longName);
		} else if (name.equalsIgnoreCase("WMA")) {
			return new IndicatorWma(name, longName);
		}
		return null;
	}

	

	/**
	 * Getters return the field objects themselves, so setting a value on the result changes what
	 * serialize writes and what the settings list holds.
	 */
	public IntegerField getCandleSize() {
		return candleSize;
	}

	/**
	 * Replacing a field here leaves the settings list holding the old object until deserialize
	 * rebuilds it, while serialize reads the new one at once.
	 */
	public void setCandleSize(IntegerField candleSize) {
		this.candleSize = candleSize;
	}

	public ColorField getUpCandleColor() {
		return upCandleColor;
	}

	public void setUpCandleColor(ColorField upCandleColor) {
		this.upCandleColor = upCandleColor;
	}

	public ColorField getDownCandleColor() {
		return downCandleColor;
	}

	public void setDownCandleColor(ColorField downCandleColor) {
		this.downCandleColor = downCandleColor;
	}

	public CheckBoxField getShowLastTrade() {
		return showLastTrade;
	}

	public void setShowLastTrade(CheckBoxField showLastTrade) {
		this.showLastTrade = showLastTrade;
	}

	public ColorField getLastTradeBackground() {
		return lastTradeBackground;
	}

	public void setLastTradeBackground(ColorField lastTradeBackground) {
		this.lastTradeBackground = lastTradeBackground;
	}

	public ColorField getLastTradeForground() {
		return lastTradeForground;
	}

	public void setLastTradeForground(ColorField lastTradeForground) {
		this.lastTradeForground = lastTradeForground;
	}

	public ColorField getPlotBackgrownd() {
		return plotBackgrownd;
	}

	public void setPlotBackgrownd(ColorField plotBackgrownd) {
		this.plotBackgrownd = plotBackgrownd;
	}

	/**
	 * The getter and setter names follow the field's spelling, xAxisOnLeft, whose value is saved
	 * under that same key.
	 */
	public CheckBoxField getxAxisOnLeft() {
		return xAxisOnLeft;
	}

	public void setxAxisOnLeft(CheckBoxField xAxisOnLeft) {
		this.xAxisOnLeft = xAxisOnLeft;
	}

	public ColorField getAxisColor() {
		return axisColor;
	}

	public void setAxisColor(ColorField axisColor) {
		this.axisColor = axisColor;
	}

	public IntegerField getAxisFontSize() {
		return axisFontSize;
	}

	public void setAxisFontSize(IntegerField axisFontSize) {
		this.axisFontSize = axisFontSize;
	}

	public CheckBoxField getCandleBorder() {
		return candleBorder;
	}

	public void setCandleBorder(CheckBoxField candleBorder) {
		this.candleBorder = candleBorder;
	}

	public ColorField getBorderCandleColor() {
		return borderCandleColor;
	}

	public void setBorderCandleColor(ColorField borderCandleColor) {
		this.borderCandleColor = borderCandleColor;
	}

	public IntegerField getLastTradeFontSize() {
		return lastTradeFontSize;
	}

	public void setLastTradeFontSize(IntegerField lastTradeFontSize) {
		this.lastTradeFontSize = lastTradeFontSize;
	}

	public CheckBoxField getCrossHairOnOff() {
		return crossHairOnOff;
	}

	public void setCrossHairOnOff(CheckBoxField crossHairOnOff) {
		this.crossHairOnOff = crossHairOnOff;
	}

	public ColorField getCrossHairColor() {
		return crossHairColor;
	}

	public void setCrossHairColor(ColorField crossHairColor) {
		this.crossHairColor = crossHairColor;
	}

	public ColorField getDateSeparatorColor() {
		return dateSeparatorColor;
	}

	public void setDateSeparatorColor(ColorField dateSeparatorColor) {
		this.dateSeparatorColor = dateSeparatorColor;
	}

	public IntegerField getDateSeparatorFontSize() {
		return dateSeparatorFontSize;
	}

	public void setDateSeparatorFontSize(IntegerField dateSeparatorFontSize) {
		this.dateSeparatorFontSize = dateSeparatorFontSize;
	}

	public ColorField getCrosHairLabeColor() {
		return crosHairLabeColor;
	}

	public void setCrosHairLabeColor(ColorField crosHairLabeColor) {
		this.crosHairLabeColor = crosHairLabeColor;
	}

	public ColorField getOHLCColor() {
		return OHLCColor;
	}

	public void setOHLCColor(ColorField oHLCColor) {
		OHLCColor = oHLCColor;
	}

	/**
	 * The symbol is saved as CHARTSYMBOL and defaults to "AAPL" when no record sets it.
	 */
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Returns the map itself, so serializeDrawings writes whatever callers add to it.
	 */
	public Map<String, ArrayList<BaseDrawing>> getDrawings() {
		return drawings;
	}

	/**
	 * A replacement map is used as given. Only the default TreeMap makes serializeDrawings write
	 * keys in sorted order.
	 */
	public void setDrawings(Map<String, ArrayList<BaseDrawing>> drawings) {
		this.drawings = drawings;
	}

	public Map<String, ArrayList<Note>> getNotes() {
		return notes;
	}

	public void setNotes(Map<String, ArrayList<Note>> notes) {
		this.notes = notes;
	}

	/**
	 * Returns the map itself; its lists are what serializeDrawings writes under LINES.
	 */
	public Map<String, ArrayList<Line>> getLines() {
		return lines;
	}

	public void setLines(Map<String, ArrayList<Line>> lines) {
		this.lines = lines;
	}

	public ChartIntervals getChartIntervalMode() {
		return chartIntervalMode;
	}

	public void setChartIntervalMode(ChartIntervals chartIntervalMode) {
		this.chartIntervalMode = chartIntervalMode;
	}

	/**
	 * yAutoZoom is stored as YAUTOZOOM and has no settings component.
	 */
	public int getyAutoZoom() {
		return yAutoZoom;
	}

	public void setyAutoZoom(int yAutoZoom) {
		this.yAutoZoom = yAutoZoom;
	}

	public IntegerField getDays() {
		return days;
	}

	public void setDays(IntegerField days) {
		this.days = days;
	}

	/**
	 * The zoom flags are plain booleans, saved but kept out of the settings list.
	 */
	public boolean isVerticalZoom() {
		return verticalZoom;
	}

	public void setVerticalZoom(boolean verticalZoom) {
		this.verticalZoom = verticalZoom;
	}

	public boolean isHorizontalZoom() {
		return horizontalZoom;
	}

	public void setHorizontalZoom(boolean horizontalZoom) {
		this.horizontalZoom = horizontalZoom;
	}

	/**
	 * The weight is restored to 4 when a loaded record lacks plotWeight.
	 */
	public IntegerField getPlotWeight() {
		return plotWeight;
	}

	public void setPlotWeight(IntegerField plotWeight) {
		this.plotWeight = plotWeight;
	}

	
}
