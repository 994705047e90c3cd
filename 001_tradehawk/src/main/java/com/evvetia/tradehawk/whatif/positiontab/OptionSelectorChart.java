/*
 * Shows the selected option trades of a what-if panel as a strike chart and lets the user drag a
 * contract to a new strike. The constructor builds a horizontal JFreeChart scatter plot with one
 * row per distinct expiration of type-1 positions, numbered 0, 1, 2 and so on. Calls go in dataset
 * 0 and puts in dataset 1, and each selected trade is drawn as a pointer annotation whose URL
 * encodes its symbol, row, side, item index, expiration and record key. A click on a pointer
 * starts a move, mouse motion snaps it to the nearest listed strike, and a second click drops it.
 * Update messages go onto a queue that a daemon QueueThread forwards to Util.messageDispacher, at
 * a pace set by the Select, Real Time and Last Change toggles.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.th_light.THLightSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The mouse listener, the call renderer and QueueThread all read the fields below. Mouse events
 * write them on the Swing event thread, while QueueThread reads queue and updateMode from its own
 * thread.
 */
public class OptionSelectorChart extends WebPanel {
	private MyChartMouseListener myChartMouseListener = new MyChartMouseListener();
	ChartPanel panel;
	OptionSeries o;
	XYPlot plot;
	SymbolAxis dateAxis;
	ArrayList<WhatIfPositionRecord> positions;
	JPanel chartPanel;
	/**
	 * Holds one pointer for every plotted trade from both datasets. A drop finds the pointer to
	 * relabel by matching its URL.
	 */
	ArrayList<XYPointerAnnotation> annotations = new ArrayList<XYPointerAnnotation>();
	/**
	 * Holds the domain markers: a dotted, dated line per expiration row, plus the invisible-stroke
	 * "Calls" and "Puts" labels on either side of it.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Maps each expiration row index to the contracts plotted in that row, keyed by symbol. Calls
	 * and puts of the same row share one entry.
	 */
	Map<Integer, Map<String, OptionContract>> rendererMap = new TreeMap<Integer, Map<String, OptionContract>>();
	/**
	 * The strike line shown while a pointer is being moved. It is replaced on every mouse move and
	 * removed on the drop click.
	 */
	Marker movingMarker;
	/**
	 * 0 means idle and 1 means a pointer has been picked up and follows the mouse until the next
	 * click.
	 */
	int chartMode = 0;
	JFreeChart chart; 
	/**
	 * Together with movingSeries and movingItem, this addresses the data item that is moved:
	 * dataset 0 for calls or 1 for puts, the series (expiration row) and the item's index in that
	 * series.
	 */
	int movingDataset = 0;
	int movingSeries = 0;
	int movingItem = 0;
	double oldSeriesValue = 0;
	/**
	 * The yyyy-MM-dd expiration of the moved contract, used to look up its strike ladder.
	 */
	String movingExp = "";
	/**
	 * The full URL of the pointer being moved. Its colon-separated fields are re-read on each move
	 * and on the drop.
	 */
	String updatingUrl = "";
	String panelKey;
	/**
	 * The last snapped strike seen while moving, so that a message is only built when the snapped
	 * strike changes.
	 */
	double oldStrike = 0;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	// 0 = update on select, 1 = real time, 2 = last change
	int updateMode = 0;
	/**
	 * The contract that the next message reports as being replaced. It is set on pickup and
	 * advanced to each contract sent in the Real Time and Last Change modes.
	 */
	String oldContract = "";
	/**
	 * Strike-change messages are produced by the mouse handlers and consumed by QueueThread.
	 */
	private BlockingQueue<MessageDispacherQueueItem> queue = new LinkedBlockingQueue<MessageDispacherQueueItem>();	
	private QueueThread queueThread;
	/**
	 * Each element is cast to WhatIfTradeRecord when the datasets are built.
	 */
	ArrayList<Object> trades;
	XYPointerAnnotation movingAnnotation;
	public OptionSelectorChart(OptionSeries o,  ArrayList<WhatIfPositionRecord> positions,  ArrayList<Object> trades, String panelKey) {
		super();
		this.trades = trades;
		this.o = o;
		this.positions = positions;
		this.panelKey = panelKey;
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.headerpanel);
		chartPanel = createDemoPanel();
		add(chartPanel , BorderLayout.CENTER);
		add(createMenu(), BorderLayout.NORTH);
	}
	
	/**
	 * Builds the "Update on" strip of three toggle buttons; Select is selected at start to match
	 * updateMode 0.
	 */
	private WebPanel createMenu(){
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		WebPanel p  = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		final WebToggleButton b1 = new WebToggleButton(DefaultStyles.header_togglebutton, "Select");
		final WebToggleButton b2 = new WebToggleButton(DefaultStyles.header_togglebutton, "Real Time");
		final WebToggleButton b3 = new WebToggleButton(DefaultStyles.header_togglebutton, "Last Change");
		GroupPane pane = new GroupPane(b1, b2, b3);
		b1.setSelected(true);
		
		p.add(ComponentFactory.getSimpleLabel("Update on") ,Box.createHorizontalStrut(5), pane );
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The checks run in order, so if several buttons report selected, the later one
				// wins (Last Change over Real Time over Select).
				if (b1.isSelected()) updateMode = 0;
				if (b2.isSelected()) updateMode = 1;
				if (b3.isSelected()) updateMode = 2;
			}			
		};
		b1.addActionListener(listener);
		b2.addActionListener(listener);
		b3.addActionListener(listener);
		content.add(p);
		return content;
	}

	/**
	 * Snaps a strike value to the nearer of the last two strikes passed in the expiration's pairs,
	 * skipping pairs whose call is fake. For strikes 50, 55, 60 and a value of 56, the loop stops
	 * at 60 because 56 < 57.5, then compares 56−50 = 6 with 55−56 = 1 and returns 55. A value of
	 * 58 passes all three pairs and returns 60.
	 */
	private double findClosestStrike(double value, String exp, String symbol){
		if (o.getExpirationsMap().containsKey(exp + "|" + Util.getStockSymbol(symbol))) {
			OptionExpiration e = o.getExpirationsMap().get(exp + "|" + Util.getStockSymbol(symbol));
			double s1 = 0, s2 = 0;
			for (OptionPair p : e.getExpiration()) {
				if (p.getCall().isFake()) continue;
				// The scan stops once the value lies below the midpoint between the previous kept
				// strike and this one. For the first kept strike that midpoint is half the strike,
				// because s2 starts at 0.
				if (value < p.getStrike() - (p.getStrike() - s2) / 2) break;
				s1 = s2;
				s2 = p.getStrike();
			}
			// On a tie the higher strike s2 is returned. A value below half the first strike
			// leaves both s1 and s2 at 0, so the result is 0.
			if (value - s1 < s2 - value) return s1;
			return s2;
		}
		// An expiration/stock key missing from the series map leaves the value unsnapped.
		return value;
	}
	
	/**
	 * Returns true only when a type-1 position has this exact strike and an expiration whose
	 * yyyy-MM-dd text equals exp, ignoring case.
	 */
	private boolean strikeExists(double s, String exp){
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (df.format(rec.getContract().getExpirationDate()).equalsIgnoreCase(exp)) {
					if (Double.compare(s, rec.getContract().getStrike()) == 0) {
						return true;	
					}					
				}
			}
		}
		return false;
	}
		
	/**
	 * Builds dataset 0 and, as side effects, fills markers, annotations and rendererMap and sets
	 * dateAxis. It must run before createDatasetPuts, because both number the rows the same way.
	 */
	public  XYDataset createDatasetCalls() { 
		XYSeriesCollection dataset = new XYSeriesCollection(); 
		ArrayList<String> dates = new ArrayList<String>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				// Each distinct expiration of type-1 positions becomes one row. Trades whose
				// expiration is not in this list are never plotted.
				if (!dates.contains(f.format(Util.getExpiration(rec.getContract().getSymbol())))) {
					dates.add(f.format(Util.getExpiration(rec.getContract().getSymbol())));	
				}
			}
		}
		int count = 0;
		// A yyyy-MM-dd string sorts in date order, so row 0 is the nearest expiration.
		Collections.sort(dates);
		for (String strDate : dates) {
			// The row's x value is its index in the sorted list, so the dated line sits at x = 0,
			// 1, 2 and so on.
			Marker threshold = new ValueMarker(count);
			threshold.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			threshold.setPaint(ComponentFactory.lightGray);
			threshold.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 1.0f, 2.0f }, 0.0f));		
			threshold.setLabel(strDate);
			threshold.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
			threshold.setLabelPaint(ComponentFactory.black);
			threshold.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			threshold.setLabelTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			threshold.setLabelBackgroundColor(ComponentFactory.lightGray);
			markers.add(threshold);
			
			// The "Calls" label sits a quarter row to one side of the dated line, and "Puts" sits
			// a quarter row to the other side.
			ValueMarker ax = new ValueMarker(count - .25);
			ax.setLabel("Calls");
			ax.setLabelPaint(ComponentFactory.lightGray);
			ax.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
			ax.setLabelTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			ax.setStroke(new BasicStroke(0.0f));
			markers.add(ax);			
	
			
			XYSeries calls = new XYSeries(strDate); 
			int seriesItem = 0;
			// Only selected type-1 trades that are calls of this row's expiration are plotted
			// here. The OptionContract built from the trade symbol supplies the strike and the
			// side.
			for (Object x : trades) {
				WhatIfTradeRecord rec = (WhatIfTradeRecord)x;
				if (rec.getPositionType() == 1) {
					if (rec.isIsselected() == false) continue;
					OptionContract oc = new OptionContract(rec.getSymbol());
					if (strDate.equalsIgnoreCase(f.format(Util.getExpiration(oc.getSymbol()))) && oc.isCall() == true) {
						// The point is (row, strike); every item in a series shares the row's x
						// value.
						calls.add(count, oc.getStrike()); 
						Map<String, OptionContract> rendererSymbols = null;
						if (!rendererMap.containsKey(count)) {
							rendererSymbols = new TreeMap<String, OptionContract>();
							rendererMap.put(count, rendererSymbols);
						}
						rendererSymbols = rendererMap.get(count);		
						rendererSymbols.put(oc.getSymbol(), oc);					
						// The pointer is anchored on the point. Puts use the opposite angle, so
						// call and put labels sit on opposite sides of the row.
						XYPointerAnnotation annotation2 = new XYPointerAnnotation(" " + Util.fDouble(oc.getStrike()) + " " , count, oc.getStrike(), Math.PI / 2.0);
						annotation2.setPaint(ComponentFactory.white);
						annotation2.setArrowPaint(ComponentFactory.colorGreen);
						// URL format: symbol:series:call|put:item:expiration:recordKey
						annotation2.setURL(oc.getSymbol() + ":" + count + ":call:"+ seriesItem + ":" + strDate + ":" + rec.getRecordKey());
						annotation2.setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));
						annotation2.setLabelOffset(5);
						annotation2.setBaseRadius(25);
						annotation2.setBackgroundPaint(ComponentFactory.colorGreen);
						annotation2.setOutlineVisible(true);
						annotation2.setOutlinePaint(ComponentFactory.white);
						annotation2.setArrowWidth(6);
						annotation2.setArrowStroke(new BasicStroke(1.5f));
						annotation2.setTipRadius(0);
						// A negative size (a short trade) turns the pointer red instead of green.
						if (rec.getSize() < 0) {
							annotation2.setPaint(ComponentFactory.white);
							annotation2.setArrowPaint(ComponentFactory.colorRed);
							annotation2.setBackgroundPaint(ComponentFactory.colorRed);
						}
						annotations.add(annotation2);
						// seriesItem counts the items added to this series, and the URL carries it
						// so that a move can update the item by index.
						seriesItem++;
					}
				}				
			}
			dataset.addSeries(calls); 
			count++;
		}
		count = 0;
		String[] labels = new String[dates.size()];
		for (String strDate : dates) {
			labels[count] = strDate;
			count++;
		}
		// The axis labels each integer row with its date, but the axis is hidden and the domain
		// markers show the dates instead.
		dateAxis = new SymbolAxis("Expiration", labels);
		dateAxis.setTickLabelsVisible(false);
		dateAxis.setVisible(false);
		return dataset; 
	}
	

	/**
	 * Builds dataset 1 from the put trades, with the same date list, order and row numbers as
	 * createDatasetCalls.
	 */
	public  XYDataset createDatasetPuts() { 
		XYSeriesCollection dataset = new XYSeriesCollection(); 
		ArrayList<String> dates = new ArrayList<String>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (!dates.contains(f.format(Util.getExpiration(rec.getContract().getSymbol())))) {
					dates.add(f.format(Util.getExpiration(rec.getContract().getSymbol())));	
				}
			}
		}
		int count = 0;
		Collections.sort(dates);
		for (String strDate : dates) {
			ValueMarker ax = new ValueMarker(count + .25);
			ax.setLabel("Puts");
			ax.setLabelPaint(ComponentFactory.lightGray);
			ax.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
			ax.setLabelTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			ax.setStroke(new BasicStroke(0.0f));
			markers.add(ax);			
			
			// The series key adds the row index to the date, for example "2024-01-19" plus row 0
			// gives "2024-01-190".
			XYSeries puts = new XYSeries(strDate + count); 
			int seriesItem = 0;
			for (Object x : trades) {
				WhatIfTradeRecord rec = (WhatIfTradeRecord)x;
				if (rec.getPositionType() == 1) {
					if (rec.isIsselected() == false) continue;
					OptionContract oc = new OptionContract(rec.getSymbol());
					if (strDate.equalsIgnoreCase(f.format(Util.getExpiration(oc.getSymbol()))) && oc.isCall() == false) {
						puts.add(count, oc.getStrike()); 
						Map<String, OptionContract> rendererSymbols = null;
						if (!rendererMap.containsKey(count)) {
							rendererSymbols = new TreeMap<String, OptionContract>();
							rendererMap.put(count, rendererSymbols);
						}
						rendererSymbols = rendererMap.get(count);
						rendererSymbols.put(oc.getSymbol(), oc);
						XYPointerAnnotation annotation2 = new XYPointerAnnotation(" " + Util.fDouble(oc.getStrike()) + " " , count, oc.getStrike(), 3 * Math.PI / 2.0);
						annotation2.setPaint(ComponentFactory.white);
						annotation2.setArrowPaint(ComponentFactory.colorGreen);
						annotation2.setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));
						annotation2.setLabelOffset(5);
						annotation2.setBaseRadius(25);
						annotation2.setBackgroundPaint(ComponentFactory.colorGreen);
						annotation2.setOutlineVisible(true);
						annotation2.setOutlinePaint(ComponentFactory.white);
						annotation2.setTipRadius(0);
						annotation2.setArrowWidth(6);
						annotation2.setArrowStroke(new BasicStroke(1.5f));
						// The URL layout is the same as for calls, with "put" as the side field,
						// which the move handlers use to pick dataset 1.
						annotation2.setURL(oc.getSymbol() + ":" + count+ ":put:"+ seriesItem + ":" + strDate + ":" + rec.getRecordKey());
						if (rec.getSize() < 0) {
							annotation2.setPaint(ComponentFactory.white);
							annotation2.setArrowPaint(ComponentFactory.colorRed);
							annotation2.setBackgroundPaint(ComponentFactory.colorRed);
						}
						annotations.add(annotation2);
						seriesItem++;
					}
				}				
			}
			dataset.addSeries(puts); 
			count++;
		}
		return dataset; 
	}

	public JPanel createDemoPanel() {			
		// Each call starts a new dispatcher thread that reads the same queue field. The
		// constructor calls this once per chart; the thread ends when the chart leaves the screen
		// and addNotify starts another if it is shown again.
		queueThread = new QueueThread();
		queueThread.start();
		// The calls dataset is built first, so that its annotations and dateAxis exist before the
		// puts are added and the pointers are placed.
		annotations.clear();
		rendererMap.clear();
		chart = ChartFactory.createScatterPlot("", "X", "Y", createDatasetCalls());
		chart.removeLegend();
		chart.getTitle().setPaint(ComponentFactory.lightGray);
		chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot = (XYPlot)chart.getPlot();
		plot.setDataset(1, createDatasetPuts());
		// Pointers are added only after both datasets are built, so every call and put pointer is
		// on the plot.
		for (XYPointerAnnotation x : annotations) {
			plot.addAnnotation(x);
		}				
		for (Marker m : markers) {
			plot.addDomainMarker(m);
		}
		
	
		// This swaps in the hidden SymbolAxis made by createDatasetCalls. It is still a
		// NumberAxis, so the later cast holds.
		plot.setDomainAxis(dateAxis);
		// In horizontal orientation, expiration rows run vertically and strikes run across the
		// screen. The mouse handlers therefore convert the screen X coordinate to a strike.
		plot.setOrientation(PlotOrientation.HORIZONTAL);		
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);
		plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		plot.setOutlineVisible(false);
		strikePutRenderer rendererPut = new strikePutRenderer();
		strikeCallRenderer renderer = new strikeCallRenderer();
		// The loop runs once per expiration (the series count of dataset 0), and later passes
		// overwrite earlier ones. With n rows, renderer indices 0 to n−1 end up as the call
		// renderer and index n as the put renderer. Lines and shapes are hidden throughout, so
		// only the pointers show the trades.
		for (int i = 0; i < plot.getSeriesCount(); i++) { 	
			renderer.setSeriesPaint(i, ComponentFactory.colorRed);
			renderer.setSeriesLinesVisible(i, false);
			renderer.setSeriesShapesVisible(i, false);
			renderer.setSeriesLinesVisible(i + 1, false);
			renderer.setSeriesShapesVisible(i + 1, false);
			renderer.setSeriesShapesVisible(2, false);
			plot.setRenderer(i, renderer);
			rendererPut.setSeriesPaint(i + 1, ComponentFactory.lightGray);
			rendererPut.setSeriesLinesVisible(i + 1, false);
			rendererPut.setSeriesShapesVisible(i + 1, false);
			rendererPut.setSeriesShapesVisible(2, false);
			rendererPut.setSeriesPaint(i, ComponentFactory.lightGray);
			rendererPut.setSeriesLinesVisible(i, false);
			rendererPut.setSeriesShapesVisible(i, false);
			rendererPut.setSeriesShapesVisible(1, false);
			plot.setRenderer(i + 1, rendererPut);
		}
		plot.setDomainCrosshairVisible(false);
		plot.setRangeCrosshairVisible(false); 
		plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot.setOutlinePaint(null);
		plot.getDomainAxis().setLabelPaint( ComponentFactory.lightGray );
		plot.getDomainAxis().setTickLabelPaint( ComponentFactory.lightGray );
		plot.getRangeAxis().setLabelPaint( ComponentFactory.lightGray );
		plot.getRangeAxis().setTickLabelPaint( ComponentFactory.lightGray );
		NumberAxis xAxis = (NumberAxis)plot.getDomainAxis();                
		xAxis.setLabel(null);    
		xAxis.setPositiveArrowVisible(true);  
		xAxis.setNegativeArrowVisible(true);
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis =(NumberAxis)plot.getRangeAxis();                
		yAxis.setLabel(null);    
		yAxis.setPositiveArrowVisible(true);  
		// Auto-range is off so that the strike axis keeps the padded range set below while points
		// move.
		yAxis.setAutoRange(false);
		// Pads the strike axis 20% beyond the lowest and highest held option strike. For example,
		// strikes 50..100 give a range of 40..120. With no option positions there is no strike to
		// show (high stays 0), so the axis keeps its default range.
		if (getHighStrike() > 0)
			yAxis.setRange((getLowStrike() - getLowStrike() * 0.2), (getHighStrike() + getHighStrike() * 0.2));
		panel = new ChartPanel(chart);
		panel.setMouseWheelEnabled(true);
		// Domain zoom is off, so the mouse wheel zooms only the strike axis.
		panel.setDomainZoomable(false);
		panel.addChartMouseListener(myChartMouseListener);
		panel.setBackground(ComponentFactory.colorBackGround);
		panel.setMinimumDrawWidth(0);
		panel.setMinimumDrawHeight(0);		
		// The panel is 120 pixels tall per expiration row; three expirations give 360.
		panel.setPreferredSize(new Dimension(1000, plot.getDataset().getSeriesCount() * 120));
		return panel;
	}

	/**
	 * Returns the highest strike among type-1 positions, or 0 when there are none.
	 */
	private double getHighStrike(){
		double tmp = 0;
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (Util.getStrike(rec.getSymbol()) > tmp) {
					tmp  = Util.getStrike(rec.getSymbol());
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Returns the lowest strike among type-1 positions, starting from 99999, which is also the
	 * result when there are none.
	 */
	private double getLowStrike(){
		double tmp = 99999.0D;
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (Util.getStrike(rec.getSymbol()) < tmp) {
					tmp  = Util.getStrike(rec.getSymbol());
				}
			}
		}
		return tmp;
	}
	
 	/**
 	 * Loads user settings, starts the message dispatcher and installs the light skin and fonts
 	 * before constructing a chart, which is never added to a window.
 	 */
 	public static void main(final String[] args) {
		Util.userSettings.loadSettings();
		Util.messageDispacher.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.install(THLightSkin.class);
		ComponentFactory.setLightTheme();		
		new OptionSelectorChart(null, null, null, null);
    }  
	

	/**
	 * Returns the look-and-feel delegate from the WebPanel superclass.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
	
	/**
	 * Drives the pick-up, move and drop cycle through chartMode. The first click on a pointer
	 * picks it up, and the next click anywhere on the chart drops it.
	 */
	public class MyChartMouseListener	implements ChartMouseListener {
		@Override
		public void chartMouseClicked(ChartMouseEvent event) {
			int x = event.getTrigger().getX();
			int y = event.getTrigger().getY();
			Object entity = panel.getEntityForPoint(x,y);
			event.getEntity();
			// A second click drops the annotation being moved at the closest strike
			if (chartMode == 1) {
				chartMode = 0;
				// While chartMode is 1, any click ends the move and returns before the entity
				// check, so a second pointer cannot be picked up mid-move.
				plot.removeRangeMarker(movingMarker);
				Rectangle2D dataArea = panel.getScreenDataArea();
				// The strike is read from the mouse X coordinate against the range axis, because
				// the plot is horizontal.
				double value = plot.getRangeAxis().java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
				String[] data = updatingUrl.split(":");
				double strike = findClosestStrike(value, movingExp, data[0]);
				// The new contract keeps the stock symbol of oldContract, the moved expiration and
				// the call or put side from the URL, with the strike snapped to the ladder.
				OptionContract oc = new OptionContract(o.getUnderlying(), Util.getStockSymbol(oldContract), movingExp, Util.fDouble(strike), data[2].toUpperCase());
				MessageDispacherQueueItem i = new MessageDispacherQueueItem();
				i.setMsg(MessageDispacherMessageType.MSG_WHATIF_UPDATE_FROM_STRIKE_CHART);
				// The message data is panelKey:oldContract:newSymbol:recordKey. The drop queues it
				// in every update mode, which makes it the only send in Select mode.
				i.setData(panelKey + ":" + oldContract + ":" + oc.getSymbol() + ":" + data[5]);
				queue.offer(i);
				// The pointer removed at pickup is put back, and the loop below moves it to the
				// dropped strike.
				plot.addAnnotation(movingAnnotation);
				for (XYPointerAnnotation a : annotations) {
					// The pointer with the old URL is moved and relabelled, and its URL takes the
					// new symbol so that a later pickup reads the current contract.
					if (a.getURL().equalsIgnoreCase(updatingUrl)) {
						a.setY(strike);
						a.setText(" " + Util.fDouble(oc.getStrike()) + " ");
						a.setURL(oc.getSymbol() + ":" + data[1] + ":" + data[2] + ":" +  data[3]  + ":" + data[4]  + ":" + data[5]);			
					}
				}
				chart.fireChartChanged();	
				return;
			}
			// Picking up: the clicked pointer is found in annotations by its URL and hidden while
			// the strike line follows the mouse.
			if (entity instanceof XYAnnotationEntity) {
				String[] data = ((XYAnnotationEntity)entity).getURLText().split(":");
				updatingUrl = ((XYAnnotationEntity)entity).getURLText();
				for (XYPointerAnnotation a : annotations) {
					if (updatingUrl.equalsIgnoreCase(a.getURL()))  {
						movingAnnotation = a;
					}
				}
				plot.removeAnnotation(movingAnnotation);
				// Only a pointer whose first URL field is an option starts a move. Otherwise the
				// pointer stays off the plot and chartMode stays 0.
				if (Util.isOption(data[0])) { 
					oldContract = data[0];
					// The side field picks the dataset, and the row and item fields address the
					// point that mouse moves will update.
					if (data[2].equalsIgnoreCase("call")) {
						int ndx = Integer.valueOf(data[1]);
						movingDataset = 0;
						movingSeries = ndx;
						movingItem = Integer.valueOf(data[3]);
						movingExp = data[4];
					} else {
						int ndx = Integer.valueOf(data[1]);
						movingDataset = 1;
						movingSeries = ndx;
						movingItem = Integer.valueOf(data[3]);
						movingExp = data[4];
					}
					oldSeriesValue = Util.getStrike(data[0]);
					chartMode = 1;
					Rectangle2D dataArea = panel.getScreenDataArea();
					double value = plot.getRangeAxis().java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
					double strike = findClosestStrike(value, movingExp, data[0]);
					// The strike line starts at the snapped strike under the click.
					movingMarker = new ValueMarker(strike);
					movingMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
					movingMarker.setPaint(ComponentFactory.lightGray);
					movingMarker.setStroke(new BasicStroke(1.0f));		
					movingMarker.setLabel(Util.fDouble(strike));
					movingMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
					movingMarker.setLabelPaint(ComponentFactory.white);
					movingMarker.setLabelAnchor(RectangleAnchor.CENTER);
					movingMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);	
					plot.addRangeMarker(movingMarker);
					chart.fireChartChanged();
				}
			}
		}
		@Override
		public void chartMouseMoved(ChartMouseEvent event) {
			Rectangle2D dataArea = panel.getScreenDataArea();
			JFreeChart chart = event.getChart();
			XYPlot plot = (XYPlot) chart.getPlot();	
			ValueAxis xAxis = plot.getDomainAxis();
			double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
	        if (!xAxis.getRange().contains(x)) {
	        	x = Double.NaN;
	        }	
			// As in the click handler, the strike comes from the mouse X coordinate on the range
			// axis.
			double y = plot.getRangeAxis().java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
			if (chartMode == 1) {
				String[] data = updatingUrl.split(":");
				double strike = findClosestStrike(y, movingExp, data[0]);
				plot.removeRangeMarker(movingMarker);
				// The line follows the raw mouse value, while its label and the data point use the
				// snapped strike.
				movingMarker = new ValueMarker(y);
				movingMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
				movingMarker.setPaint(ComponentFactory.lightGray);
				movingMarker.setStroke(new BasicStroke(1.0f));		
				movingMarker.setLabel(Util.fDouble(strike));
				movingMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
				movingMarker.setLabelPaint(ComponentFactory.white);
				movingMarker.setLabelAnchor(RectangleAnchor.CENTER);
				movingMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);	
				plot.addRangeMarker(movingMarker);
				XYSeriesCollection ds = (XYSeriesCollection)plot.getDataset(movingDataset);
				XYSeries s = ds.getSeries(movingSeries);
				s.getDataItem(movingItem);
				// The point's y becomes the snapped strike. The item index comes from the pointer
				// URL.
				s.updateByIndex(movingItem, strike);
				chart.fireChartChanged();		
				// While the mouse moves within one strike's snap zone, nothing further is sent.
				if (Double.compare(oldStrike, strike) == 0) {
					return;
				}
				oldStrike = strike;
				// Here the stock symbol comes from the series' underlying, whereas the drop click
				// takes it from oldContract.
				OptionContract oc = new OptionContract(o.getUnderlying(),  
						Util.getStockSymbol(o.getUnderlying()), movingExp,  Util.fDouble(strike),  data[2].toUpperCase());
				MessageDispacherQueueItem i = new MessageDispacherQueueItem();
				i.setMsg(MessageDispacherMessageType.MSG_WHATIF_UPDATE_FROM_STRIKE_CHART);
				i.setData(panelKey + ":" + oldContract + ":" + oc.getSymbol() + ":" + data[5]);
				// In Select mode the built message is discarded, and only the drop click sends.
				if (updateMode == 0) return;
				queue.offer(i);
				// Advancing oldContract makes the next message report this strike as the one being
				// replaced.
				oldContract = oc.getSymbol();
			}
		}
	}
	
	/**
	 * Adds nothing to XYLineAndShapeRenderer; it is set as a plot renderer in createDemoPanel.
	 */
	public class strikePutRenderer extends  XYLineAndShapeRenderer {	
	}
	
	public class strikeCallRenderer extends  XYLineAndShapeRenderer {
		/**
		 * Looks up the row's contracts by truncating the item's x value to an int and compares
		 * their strikes with the item's y value. Both paths return the same 12 by 12 rectangle.
		 */
		public Shape getItemShape(int row, int column) {
			double y = getPlot().getDataset().getYValue(row, column);
			double x = getPlot().getDataset().getXValue(row, column);
			int xx = (int)x;
			if (rendererMap.containsKey(xx)) {
				Map<String, OptionContract> rec = rendererMap.get(xx);
				for (OptionContract entry : rec.values()) {
					if (Double.compare(entry.getStrike() , y ) == 0) {
						return new Rectangle(-6, 6, 12, 12);
					}
				}
			}
			return new Rectangle(-6, 6, 12, 12);
		}
	}
	
	
	/**
	 * A chart shown again after it left the screen gets a new dispatcher thread.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// done is only set by removeNotify, so the first display keeps the thread started by
		// createDemoPanel.
		if (queueThread.done) {
			queueThread = new QueueThread();
			queueThread.start();
		}
	}

	/**
	 * The chart left the screen (its pop-over closed): its dispatcher thread ends.
	 */
	@Override
	public void removeNotify() {
		super.removeNotify();
		queueThread.done = true;
	}

	/**
	 * Forwards queued strike updates to Util.messageDispacher. Real Time and Select send every
	 * item at about a 1 ms poll, and Last Change sends only the newest item each second.
	 */
	public class QueueThread extends Thread {
		private volatile boolean done = false;

		public QueueThread() {
			setName("Whatif strike update processor");
			// As a daemon, it does not keep the JVM alive.
			setDaemon(true);
		}
		@Override
		public void run() {
			try {
				MessageDispacherQueueItem tmp = null;
				MessageDispacherQueueItem last = null;
				// The loop ends once done is set, when the chart leaves the screen; a pass already
				// under way still sends what it took from the queue.
				while (!done) {
					// updateMode is re-read on each pass, so a toggle change takes effect within
					// one sleep.
					if (updateMode == 1  || updateMode == 0) {
						Thread.sleep(1);
						tmp = null;
						tmp = queue.poll();
						if (tmp != null) {
							String dataStr = "";
							if (last != null) {
								// Chain the previous new contract as this update's old contract
								String[] dataNew = tmp.getData().split(":");
								String[] dataOld = last.getData().split(":");
								// The old-contract field is replaced with the previous message's
								// new contract. For example, last "P:A:B:K" and new "P:X:C:K" give
								// "P:B:C:K".
								dataStr =  dataNew[0] + ":" + dataOld[2] + ":" + dataNew[2] + ":" + dataNew[3];
							} else {
								dataStr = tmp.getData();
							}
							tmp.setData(dataStr);
							Util.messageDispacher.addMessage(tmp.getMsg(), tmp.getData());
							last = tmp;
						}
						continue;							
					}
					if (updateMode == 2) {
						// Only the latest queued update within each second is sent
						Thread.sleep(1000);
						tmp = null;
						// The loop drains the queue and keeps only its last item, so the earlier
						// moves of that second are dropped.
						while (queue.peek() != null) {
							tmp = queue.poll();
						}
						if (tmp != null) {
							String dataStr = "";
							if (last != null) {
								String[] dataNew = tmp.getData().split(":");
								String[] dataOld = last.getData().split(":");
								dataStr =  dataNew[0] + ":" + dataOld[2] + ":" + dataNew[2] + ":" + dataNew[3];
							} else {
								dataStr = tmp.getData();
							}
							tmp.setData(dataStr);
							Util.messageDispacher.addMessage(tmp.getMsg(), tmp.getData());
							last = tmp;
						}
						continue;							
					}
				}
			} catch (InterruptedException e) {
				// An interrupt during either sleep ends the thread after reporting the exception.
				Util.handleException(e);
			}
		}
	}
	
}
