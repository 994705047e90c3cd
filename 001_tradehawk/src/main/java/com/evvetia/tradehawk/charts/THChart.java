package com.evvetia.tradehawk.charts;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverListener;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.XCrossHairMarker;
import com.evvetia.tradehawk.charts.components.YCrossHairMarker;
import com.evvetia.tradehawk.charts.components.annotations.AxisAnnotationEntity;
import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.components.trademarkers.NewTradeMarker;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.data.VolatilityData;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.Fibonacci;
import com.evvetia.tradehawk.charts.drawing.IDrawing;
import com.evvetia.tradehawk.charts.drawing.PriceChanel;
import com.evvetia.tradehawk.charts.drawing.SupportResistance;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorAverage;
import com.evvetia.tradehawk.charts.indicators.candlepatterns.CandlePatterns;
import com.evvetia.tradehawk.charts.indicators.custom.safedaytrading.IndicatorDot;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorBolllinger;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorIchimoku;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorPivot;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorSar;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorVolumeUpper;
import com.evvetia.tradehawk.charts.line.Line;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.renderers.CandleRenderer;
import com.evvetia.tradehawk.charts.renderers.OHLCRenderer;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.ScatterRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.statistics.MultiValueCategoryDataset;
import org.jfree.data.time.ohlc.OHLCItem;
import org.jfree.data.time.ohlc.OHLCSeries;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Holds all state for one chart: the JFreeChart objects, the markers and annotations currently on
 * the price subplot, and the temporary objects used while the user draws. Annotations are tracked
 * in lists next to the plot, so each one can be removed again before a rebuild adds it back.
 * Without that, every rebuild would leave duplicates on the plot.
 */
public class THChart extends WebPanel {
	
	OGreeks greeks = new OGreeks();
	XYPlot testPlot = null;
	
    /**
     * Source of every series, label array and day marker used here. Domain values on the chart are
     * integer positions into data.getLabels(), so a domain value cast to int indexes the matching
     * time and date labels.
     */
    private ChartData data;
    private XYPlot candlestickSubplot;
    private JFreeChart chart;
    private CombinedDomainXYPlot mainPlot;
    private ChartPanel panel;
    /**
     * User range markers added through addMarker. updateChart clears every range marker on the
     * plot and then adds these back, so this list keeps them across rebuilds.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Order annotations on the price subplot. Their strokes are reset to 0.5 on clicks and on
     * normal-mode moves, and they are removed by cleanUpChart, removeOrderMarker and
     * removeAllOrderMarkers.
     */
    private ArrayList<OrderMarker> orderMarkers = new ArrayList<OrderMarker>();
    /**
     * Strike annotations, which live on the renderer at index 1 rather than on the plot itself.
     * Removal must go through that same renderer.
     */
    private ArrayList<OrderMarker> strikeMarkers = new ArrayList<OrderMarker>();
    private ChartSettings settings;
    private CandleRenderer candlestickRenderer;
    private OHLCRenderer ohlcRenderer;
    /**
     * Horizontal line at the last traded price. updateCurrentPrice moves it and relabels it, and
     * the show-last-trade setting decides whether it is on the plot.
     */
    private ValueMarker lastTradeMarker = new ValueMarker(0);
    /**
     * Draggable price line for placing a new order. In NEW_TRADE mode it follows the mouse's y
     * value, and its value seeds the price spinner in every order popover.
     */
    private NewTradeMarker newTradeMarker = new NewTradeMarker();
    /**
     * One reused marker for changing an existing order. A click on a MODIFYORDER annotation loads
     * the order into it and adds it to the plot. Closing the replace popover removes it again.
     */
    private OrderMarker modifyTradeMarker = new OrderMarker();
    /**
     * Set only by addSpreadDataset. createSpreadOrderPanel reads its order for the header and
     * button text, so a spread must be added before that popover can open.
     */
    private OrderMarker spreadMarker;
    /**
     * Interaction state read by both mouse callbacks. Clicks move it forward, for example
     * FIB_FIRST_POINT to FIB_SECOND_POINT to NORMAL, and most click branches finish by setting it
     * back to NORMAL.
     */
    private ChartMode chartMode = ChartMode.NORMAL;
    private THChartPanel parent;
    private String symbol = "AAPL";
    private String optionSymbol;
    /**
     * Horizontal crosshair annotation. It is shared by the price subplot and every indicator
     * subplot and is added or removed according to the crosshair setting.
     */
    public YCrossHairMarker yHair;
    private XCrossHairMarker xHair;
    
    /**
     * Last price passed to updateCurrentPrice. It is kept only for getLastTrade.
     */
    private double lastTrade = 0;
    /**
     * True after construction and after each updateChart. The next updateCurrentPrice seeds the
     * new-trade marker from the price and then clears it.
     */
    private boolean firstTime = true;
    /**
     * When true and the display mode is not EQUITY, a click pushes the theoretical price at the
     * clicked y value into the chart ticket panel.
     */
    private boolean isNewTradeLineVisible = false;
    /**
     * Set by setRenderer(2). updateChart then skips restoring auto range on the value axis, except
     * for the DAYS interval.
     */
    private boolean isOHLCChart = false;
    private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
    /**
     * Value of the current position marker, or -1 when there is none. addMarker sets it and
     * removeMarker resets it when the marker is flagged as a position.
     */
    private double position = -1;
    /**
     * Interval from the last updateChart. The daily indicators read it and get chart interval 1
     * for DAYS and 0 otherwise.
     */
    private ChartIntervals chartInterval = ChartIntervals.MINUTES;
    
    /**
     * Candle-pattern pointers currently on the price subplot, kept so a rebuild can remove them
     * first.
     */
    private List<XYPointerAnnotation> candlePatternAnnotations = new ArrayList<XYPointerAnnotation>();
    
    /**
     * Annotations added by the last updateDrawings. The next call removes them from both the plot
     * and the default renderer before adding new ones.
     */
    private ArrayList<XYAnnotation> activeDrawings = new ArrayList<XYAnnotation>();
    
    /**
     * One text annotation reused as the on-chart hint ("Click to select..."). Each preview step
     * removes it and adds it back, so at most one copy is on the plot.
     */
    private XYTextAnnotation tempAnnotation = new XYTextAnnotation("", 0, 0);
    /**
     * Preview Fibonacci shown while picking points. Its levels follow the mouse until the second
     * click hands the two prices to the parent.
     */
    private Fibonacci tempFib = new Fibonacci("Fibonacci", "Fibonacci Retracement");
    /**
     * Preview price channel. Point 1 and the zero point are fixed by the first click, and point 2
     * follows the mouse until the second click.
     */
    private PriceChanel tempChanel = new PriceChanel("Price Chanel", "Price Chanel");
    /**
     * Preview level for support or resistance. setChartMode swaps in a new instance whose names
     * match the chosen mode.
     */
    private SupportResistance tmpSupportResistance = new SupportResistance("Support", "Support Line");
    /**
     * Pivot-point annotations added by updateIndicators, kept so they can be removed on the next
     * rebuild or by clearDrawings.
     */
    private ArrayList<XYAnnotation> pivotPoints = new ArrayList<XYAnnotation>();
    
    /**
     * Line being drawn or edited. setChartMode replaces it with a fresh placeholder, and
     * createEditLineMenu points it at the line chosen for editing.
     */
    private Line tmpLine = new Line();
   
    
    /**
     * Notes currently drawn. updateNotes replaces this reference with the list it is given.
     */
    private ArrayList<Note> activeNotes = new ArrayList<Note>();
    /**
     * Lines currently drawn. Clicks that finish a line add to it, and updateLines replaces it with
     * the list it is given.
     */
    private ArrayList<Line> activeLines = new ArrayList<Line>();
    
    /**
     * Line annotation added by the last preview step. It is removed before the next preview adds a
     * new one, so only one preview line is visible.
     */
    private XYLineAnnotation oldLine;
    /**
     * Thick white copy of the hovered line. Every mouse move removes it before the entity under
     * the pointer is checked again.
     */
    private XYLineAnnotation highLiteLine;
    private Stroke highLightStroke = new BasicStroke(3.0f);
    /**
     * Line whose edit handles are showing. The REMOVE, EDIT, LEFT, MID and RIGHT clicks act on it,
     * and the finishing click copies its colour, size and style.
     */
    private Line editedLine;
    
    /**
     * The three handle ellipses and two icons below form the edit menu for a line. Each has a URL
     * of the form LINE|ACTION, and the click handler splits that on '|' to decide what to do.
     */
    private XYShapeAnnotation linePoint1;
    private XYShapeAnnotation linePoint2;
    private XYShapeAnnotation linePoint3;
    private XYImageAnnotation lineEditImage;
    private XYImageAnnotation lineRemoveImage;
    
    /**
     * Volatility series and its text labels. The labels are attached to the renderer at
     * DataSetIds.VOLATILITY, so they are removed through that renderer before the dataset is
     * replaced.
     */
    private VolatilityData volatilityDataset;
    /**
     * Spread series shown in EQUITY_AND_SPREAD mode. updateChart reads getSeries(0) from it, so it
     * must be set through addSpreadDataset before that mode is applied.
     */
    private XYSeriesCollection spreadDataset;
    
    /**
     * Prices picked for the Fibonacci zero and hundred levels. The first click sets both, the
     * second click sets the high, and then both go to the parent.
     */
    private double fibonachiLow = 0;
    private double fibonachiHigh = 0;
    
    /**
     * Channel prices picked by clicks. The first click sets both, and the second click replaces
     * chanelHigh.
     */
    private double chanelLow = 0;
    private double chanelHigh = 0;
    
    private OptionContract oc;
    private OrderTicketPanel chartTicketPanel;
    /**
     * Builds the strike annotations from option legs in updateChartTrade. Its getTheo maps a chart
     * price to a theoretical option price, which the crosshair label and the ticket update use.
     */
    private THChartOrder chartTradeMarker = new THChartOrder();
    /**
     * Registered on the ChartPanel in createChartPanel. setChartMode also calls it directly to
     * fake a mouse move.
     */
    private MyChartMouseListener myChartMouseListener=new MyChartMouseListener();
    private ChartTower tower;
    /**
     * When true, updateChart applies the overlay layout for display modes that none of the earlier
     * branches handle, and syncRangeWithTower also runs in option mode.
     */
    private boolean overlayOptionsChart = false;
    
    /**
     * The crosshair and marker objects are created and configured first, because init builds the
     * chart and updateSettings then restyles them. updateSettings also reads the renderers and
     * subplot that init creates, so it must come after init.
     */
    public THChart(THChartPanel parent, ChartData data, ChartSettings settings, ChartTower tower) {
        this.tower = tower;
        this.parent = parent;
        this.settings = settings;
        this.data = data;
        
        yHair = new YCrossHairMarker();
        xHair = new XCrossHairMarker();
       
        newTradeMarker.updateSettings(settings);
        yHair.updateSettings(settings);
        xHair.updateSettings(settings);

        setStyleId(DefaultStyles.headerpanel);
        init();
        updateSettings(settings);
      }

    /**
     * Places the single ChartPanel in the centre of this panel. restoreChartPanel later puts it
     * back after an alternative chart has replaced it.
     */
    private void init() {
        setLayout(new BorderLayout());
        add(createChartPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Swaps back to the main ChartPanel after createPointAndFigureChart, createRencoChart or
     * createRelativePerformanceChart has replaced the panel's content.
     */
    public void restoreChartPanel(){
    	this.removeAll();
    	add(panel, BorderLayout.CENTER);
    	invalidate();
    	repaint();
    }
    
    /**
     * Enters a drawing or interaction mode. Each temporary drawing gets the current data, and
     * tmpLine is replaced by a placeholder from (0,0) to (1,1) that the first preview move
     * overwrites.
     */
    public void setChartMode(ChartMode mode){
    	chartMode = mode;
    	
    	// Only the support and resistance modes get a new instance, so the preview label matches
    	// the chosen kind. In other modes the previous instance is kept.
    	if (chartMode == ChartMode.SUPPORT_POINT) {
    		tmpSupportResistance = new SupportResistance("Support", "Support Line");
		}
    	
    	else if (chartMode == ChartMode.RESISTANCE_POINT) {
    		tmpSupportResistance = new SupportResistance("Resistance", "Resistance Line");
		}
    	
    	tmpSupportResistance.setData(data);
        tempFib.setData(data);
        tempChanel.setData(data);
        
        tmpLine = new Line(0.0, 0.0, 1.0, 1.0, "", "", "", "", data, panel, chart, candlestickSubplot, settings);
        
        //call mousemove listner and pass in a swing mouse event to sumulate hover
        Point p = MouseInfo.getPointerInfo().getLocation();
        // A MOUSE_MOVED event is built at the pointer location and fed to chartMouseMoved, so the
        // preview for the new mode appears at once instead of waiting for the user to move the
        // mouse.
        ChartMouseEvent e = new ChartMouseEvent(chart, new MouseEvent(panel,
        		   MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 1, false), null);
        
        myChartMouseListener.chartMouseMoved(e);
    }
    
    /**
     * Removes every preview annotation a drawing mode may have added. It does nothing in NORMAL
     * mode.
     */
    public void cancelDrawing(){
    	 if(chartMode == ChartMode.NORMAL) return;
    	 clearTempChanel();
    	 clearTempChanel();
    	 clearTempfibonacchi();
         clearTempLine();
         
         // Index 0 is the single level annotation that updateSupportResistance adds to the plot.
         candlestickSubplot.removeAnnotation(tmpSupportResistance.getAxisAnnotations().get(0));
         candlestickSubplot.removeAnnotation(tempAnnotation);
    }
    
    private void clearSupportResistence() {
	}

	/**
	 * All Fibonacci level annotations are removed, even when only one of them was added.
	 * XYPlot.removeAnnotation returns false and changes nothing for an annotation that is not on
	 * the plot.
	 */
	private void clearTempfibonacchi(){
    	candlestickSubplot.removeAnnotation(tempAnnotation);
    	for(XYRangeValueAnnotation a: tempFib.getAxisAnnotations())
         candlestickSubplot.removeAnnotation(a);
    }
    
    /**
     * Removes the hint and every channel annotation, whichever of them are currently on the plot.
     */
    private void clearTempChanel(){
    	candlestickSubplot.removeAnnotation(tempAnnotation);
    	for(XYRangeValueAnnotation a: tempChanel.getAxisAnnotations())
         candlestickSubplot.removeAnnotation(a);
    }
    
    private void clearTempSupportResistance(){
    	candlestickSubplot.removeAnnotation(tempAnnotation);
    	for(XYRangeValueAnnotation a: tmpSupportResistance.getAxisAnnotations())
    		candlestickSubplot.removeAnnotation(a);

    }
    
    /**
     * Removes the hint and the last preview line. oldLine is null until the first preview has
     * added a line.
     */
    private void clearTempLine(){
       candlestickSubplot.removeAnnotation(tempAnnotation);
       if(oldLine != null)
       candlestickSubplot.removeAnnotation(oldLine);
    }
    
    /**
     * Preview for support or resistance. The previous level is removed, the level is rebuilt at
     * the mouse price y, and only its first annotation is added, together with a hint that shows
     * the price.
     */
    private void updateSupportResistance(double x, double y){
    	clearTempSupportResistance();
    	tempAnnotation.setText("Click to select a point" + " (" + Util.toCourency(y) + ")  ");
	    tempAnnotation.setY(y);
	    tempAnnotation.setX(x);
	    tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
	    tempAnnotation.setPaint(ComponentFactory.black);
	    tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
	    tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
	    
	    // The level sits wherever the mouse is. A click later reads the price again through
	    // getCorrectY rather than using this value.
	    tmpSupportResistance.setPoint1(y);

	    // createDataset builds the annotations and configure styles them. Both must run before
	    // getAxisAnnotations() has an element 0 to add.
	    tmpSupportResistance.createDataset();
	    tmpSupportResistance.configure();
	   
	    candlestickSubplot.addAnnotation(tmpSupportResistance.getAxisAnnotations().get(0));
	    candlestickSubplot.addAnnotation(tempAnnotation);
    	chart.fireChartChanged();
    }
    
    /**
     * Preview for a price channel. It returns early when x is NaN, which the caller sets when the
     * pointer is outside the domain range.
     */
    private void updateTempChanel(double x, double y){
    	
    	if (Double.isNaN(x)) return;
    	
    	// On the second point, point 1 stays at chanelLow from the first click and point 2 follows
    	// the mouse. updateDataset is used because the first click already created the dataset.
    	if(chartMode == ChartMode.PRICE_CHANNEL_SECOND_POINT){
    		clearTempChanel();
    		tempChanel.setPoint1(chanelLow);
        	tempChanel.setPoint2(y);

        	tempChanel.updateDataset();
        	tempChanel.configure();
    	    tempAnnotation.setText("Click to select the second chanel point");
    	    tempAnnotation.setY(y);
    	    tempAnnotation.setX(x);	
    	    tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    	    tempAnnotation.setPaint(ComponentFactory.black);
    	    tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    	    tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    	  
        	for(XYRangeValueAnnotation a: tempChanel.getAxisAnnotations())
                 candlestickSubplot.addAnnotation(a);
        	 candlestickSubplot.addAnnotation(tempAnnotation);
        	 chart.fireChartChanged();
    	}
    	else if(chartMode == ChartMode.PRICE_CHANNEL_FIRST_POINT){
    		   // Before the first click, both channel points sit at the mouse price, so only one
    		   // line is shown: annotation index 1.
    		   clearTempChanel();
    		   tempAnnotation.setText("Click to select the first chanel point" + " (" + Util.toCourency(y) + ")  ");
    		   tempAnnotation.setY(y);
    		   tempAnnotation.setX(x);
    		   tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    		   tempAnnotation.setPaint(ComponentFactory.black);
    		   tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    		   tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    		   
    		  
    		   tempChanel.setPoint1(y);
    		   tempChanel.setPoint2(y);

    		   tempChanel.createDataset();
    		   tempChanel.configure();
    		   
    		   candlestickSubplot.addAnnotation(tempChanel.getAxisAnnotations().get(1));
    		   candlestickSubplot.addAnnotation(tempAnnotation);
    		   chart.fireChartChanged();
    		   
    	   }
    }
    
    /**
     * Preview for a new line. Point 2 follows the mouse once the first point is fixed, and both
     * points follow it before that. The domain value is truncated to a label index, so x = 12.7
     * takes the labels at index 12.
     */
    private void updateTempLine(double x, double y){
    	if (Double.isNaN(x)) return;
    	
    	if(chartMode == ChartMode.LINE_NEW_POINT2){
    		clearTempLine();
    		// Assumes x is inside the label array. The NaN check above only rules out positions
    		// outside the axis range.
    		int xx = (int)x;
        	tmpLine.setX2Time(data.getLabels()[xx]);
        	tmpLine.setX2Date(data.getLabelsDates()[xx]);
        	tmpLine.setY2(y);
        	tmpLine.setX2(x);
        	tmpLine.configure();
        
    	    tempAnnotation.setText("Click to select the second point");
    	    tempAnnotation.setY(y);
    	    tempAnnotation.setX(x);	
    	    tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    	    tempAnnotation.setPaint(ComponentFactory.black);
    	    tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    	    tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    	    // The previous preview line is removed and the new one recorded, so the next move can
    	    // remove it again.
    	    if (oldLine != null)
    	    candlestickSubplot.removeAnnotation(oldLine);
    	    oldLine = tmpLine.getLine();
    	    candlestickSubplot.addAnnotation(tmpLine.getLine());
    	   
        	candlestickSubplot.addAnnotation(tempAnnotation);
        	 chart.fireChartChanged();
    	}
    	else if(chartMode == ChartMode.LINE_NEW_POINT1){
    		   // Before the first click, both endpoints follow the mouse. The click handler then
    		   // fixes point 1 from the click position.
    		   clearTempLine();
    		   
    		   tempAnnotation.setText("Click to select the first point" + " (" + Util.toCourency(y) + ")  ");
    		   tempAnnotation.setY(y);
    		   tempAnnotation.setX(x);
    		   tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    		   tempAnnotation.setPaint(ComponentFactory.black);
    		   tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    		   tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    		   
    		   int xx = (int)x;
               tmpLine.setX2Time(data.getLabels()[xx]);
               tmpLine.setX2Date(data.getLabelsDates()[xx]);
               tmpLine.setX1Time(data.getLabels()[xx]);
               tmpLine.setX1Date(data.getLabelsDates()[xx]);
        	   tmpLine.setX1(x);
        	   tmpLine.setY1(y);
        	   tmpLine.setX2(x);
        	   tmpLine.setY2(y);
        	   tmpLine.configure();
        	   
        	   candlestickSubplot.addAnnotation(tempAnnotation);
        	   chart.fireChartChanged();
        }
    }
    
    
    /**
     * Moves part of a line while it is edited. LINE_LEFT moves point 1, LINE_RIGHT moves point 2,
     * and LINE_MID shifts the whole line. Each branch refreshes the time and date labels for the
     * new x before configure redraws the line.
     */
    private void editTempLine(double x, double y){
    	if (Double.isNaN(x)) return;
    	
    	if(chartMode == ChartMode.LINE_LEFT){
    		clearTempLine();
    		int xx = (int)x;
            tmpLine.setX1Time(data.getLabels()[xx]);
            tmpLine.setX1Date(data.getLabelsDates()[xx]);
            tmpLine.setY1(y);
            tmpLine.setX1(x);
        	tmpLine.configure();
        	if (oldLine != null)
    	    candlestickSubplot.removeAnnotation(oldLine);
    	    oldLine = tmpLine.getLine();
        	candlestickSubplot.addAnnotation(tmpLine.getLine());
        	chart.fireChartChanged();
    	}
    	else if(chartMode == ChartMode.LINE_RIGHT){
    		// Moves only point 2 to the mouse. Point 1 and its labels stay where they are.
    		clearTempLine();
    		int xx = (int)x;
        	tmpLine.setX2Time(data.getLabels()[xx]);
        	tmpLine.setX2Date(data.getLabelsDates()[xx]);
        	tmpLine.setY2(y);
        	tmpLine.setX2(x);
        	tmpLine.configure();
        	if (oldLine != null)
    	    candlestickSubplot.removeAnnotation(oldLine);
    	    oldLine = tmpLine.getLine();
        	candlestickSubplot.addAnnotation(tmpLine.getLine());
        	 chart.fireChartChanged();
    	}
    	
    	else if(chartMode == ChartMode.LINE_MID){
    		   clearTempLine();
    		   // The shift is the distance from the stored midpoint to the mouse. With the
    		   // midpoint at (10, 50) and the mouse at (12, 51), dx = -2 and dy = -1, so x1 = 5
    		   // becomes 7 and y1 = 48 becomes 49.
    		   double dx = tmpLine.getMidx() -  x;
    		   double dy = tmpLine.getMidy() -  y;
    		   
    		   // The label indices are taken from the shifted x values, before the setters below
    		   // store those same values.
    		   int xx = (int)(tmpLine.getX2() - dx);
               tmpLine.setX2Time(data.getLabels()[xx]);
               tmpLine.setX2Date(data.getLabelsDates()[xx]);
               xx = (int)(tmpLine.getX1() -  dx);
               tmpLine.setX1Time(data.getLabels()[xx]);
               tmpLine.setX1Date(data.getLabelsDates()[xx]);
        	   tmpLine.setY2(tmpLine.getY2() -  dy);
        	   tmpLine.setX2(tmpLine.getX2() -  dx);
        	   tmpLine.setY1(tmpLine.getY1() -  dy);
        	   tmpLine.setX1(tmpLine.getX1() -  dx);
        	   
        	   // Storing the mouse as the new midpoint makes the next move shift by the distance
        	   // from here, not from the original grab point.
        	   tmpLine.setMidx(x); 
        	   tmpLine.setMidy(y);
        	   
        	   tmpLine.configure();
        	   if (oldLine != null)
       	       candlestickSubplot.removeAnnotation(oldLine);
               oldLine = tmpLine.getLine();
        	   candlestickSubplot.addAnnotation(tmpLine.getLine());
        	   chart.fireChartChanged();
        }
    }
    
    /**
     * Preview for a Fibonacci retracement. In the second-point state the zero level stays at
     * fibonachiLow and the hundred level follows the mouse, and all levels are shown. Before the
     * first click, both ends sit at the mouse.
     */
    private void updateTempFibonacchi(double x, double y){
    	

    	if (Double.isNaN(x)) return;
    	// updateDataset is used here because the first click already created the Fibonacci
    	// dataset.
    	if(chartMode == ChartMode.FIB_SECOND_POINT){
    		clearTempfibonacchi();
        	tempFib.setZerroLevel(fibonachiLow);
        	tempFib.setOneHundredLevel(y);
        	tempFib.updateDataset();
        	tempFib.configure();
    	    tempAnnotation.setText("Click to select the second Fibonacchi point");
    	    tempAnnotation.setY(y);
    	    tempAnnotation.setX(x);	
    	    tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    	    tempAnnotation.setPaint(ComponentFactory.black);
    	    tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    	    tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    	  
        	for(XYRangeValueAnnotation a: tempFib.getAxisAnnotations())
                 candlestickSubplot.addAnnotation(a);
        	 candlestickSubplot.addAnnotation(tempAnnotation);
        	 chart.fireChartChanged();
    	}
    	else if(chartMode == ChartMode.FIB_FIRST_POINT){
    		   // With both levels equal, only annotation index 5 is shown, as a single line at the
    		   // mouse price.
    		   clearTempfibonacchi();
    		   tempAnnotation.setText("Click to select the first Fibonacchi point" + " (" + Util.toCourency(y) + ")  ");
    		   tempAnnotation.setY(y);
    		   tempAnnotation.setX(x);
    		   tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
    		   tempAnnotation.setPaint(ComponentFactory.black);
    		   tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
    		   tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
    		   
    		   tempFib.setZerroLevel(y);
        	   tempFib.setOneHundredLevel(y);
    		   tempFib.createDataset();
    		   tempFib.configure();
    		   
    		   candlestickSubplot.addAnnotation( tempFib.getAxisAnnotations().get(5));
    		   candlestickSubplot.addAnnotation(tempAnnotation);
    		   chart.fireChartChanged();
    		   
    	   }
    }

    /**
     * Builds the ChartPanel around a new chart and wires zoom and mouse handling. The panel and
     * chart are stored in fields that most other methods use.
     */
    public JPanel createChartPanel() {
        chart = createChart();
        panel = new ChartPanel(chart);
        
        // The built-in wheel zoom is turned on everywhere except Mac. The listener below handles
        // the wheel on Mac.
        if(!Util.isMac()){
        	panel.setMouseWheelEnabled(true);
        }
       
        // Tooltip timing in milliseconds: tooltips show after 10 ms and stay for 5000 ms.
        panel.setInitialDelay(10);
        panel.setDismissDelay(5000);
        panel.setReshowDelay(10);
        
        // With minimum draw sizes of 0, ChartPanel always draws at the panel's real size and never
        // scales up a larger drawing into a small panel.
        panel.setMinimumDrawWidth(0);
        panel.setMinimumDrawHeight(0);
        
       //make zoom work on mac
        panel.addMouseWheelListener(new MouseWheelListener() {
			// Acts only on Mac and only for unit scrolling. The pointer is converted to chart
			// coordinates, and both axes are zoomed around it. A factor of 1.1 widens the visible
			// ranges by 10 percent (wheel up) and 0.9 narrows them (wheel down).
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if(!Util.isMac()){
					return;
				}
				
				if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) return;
			    int mouseX = e.getX();
			    int mouseY = e.getY();

			    // translate mouse point location to a java.awt.Point
			    Point mousePoint = new Point(mouseX, mouseY);

			    CombinedDomainXYPlot cdPlot = mainPlot;
			    ChartRenderingInfo chartInfo = panel.getChartRenderingInfo();

			    // get a PlotRenderingInfo object which will contain the axis information for the
			    // subplot the mouse is 'on'
			    Point2D java2DPoint = panel.translateScreenToJava2D(mousePoint);
			    // PlotRenderingInfo carries the data areas of the last drawing, which the zoom
			    // calls need to turn the anchor point into axis values.
			    PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
			    if (e.getWheelRotation() < 0) {
			    
			    	mainPlot.zoomRangeAxes(1.1, plotInfo, java2DPoint, true);
			    	mainPlot.zoomDomainAxes(1.1, plotInfo, java2DPoint, true);
			    }
			    // mouse wheel rotated positively (down)
			    else if (e.getWheelRotation() > 0) {
			    	mainPlot.zoomRangeAxes(0.9, plotInfo, java2DPoint, true);
			    	mainPlot.zoomDomainAxes(0.9, plotInfo, java2DPoint, true);
			    }
			    
			}

			 // Zooms both axes in around a fixed point given by zoomChartAxis, for a caller
			 // holding the ChartPanel.
			 public synchronized void increaseZoom( JComponent chart, boolean saveAction ){
	              ChartPanel ch = (ChartPanel)chart;
	              zoomChartAxis( ch, true);
	         }

			   public synchronized void decreaseZoom( JComponent chart, boolean saveAction ){
			    ChartPanel ch = (ChartPanel)chart;
			    zoomChartAxis( ch, false);
			   }
			
			   private  void zoomChartAxis(ChartPanel chartP,  boolean increase ){
	            // With the minimum draw sizes set to 0 above, width and height equal the maximum
	            // draw sizes, so the zoom centres on half of each.
	            int width = chartP.getMaximumDrawWidth() - chartP.getMinimumDrawWidth();	
	            int height = chartP.getMaximumDrawHeight() - chartP.getMinimumDrawWidth();	        
	            if( increase ){
	              chartP.zoomInBoth( width/2 , height/2 );
	             }else{
	              chartP.zoomOutBoth( width/2, height/2 );
	            }
	      }
        });
        
       
        // All clicks and moves on the chart go through this one listener, which reads and changes
        // chartMode.
        panel.addChartMouseListener(myChartMouseListener);
      
        return panel;
    }

    /**
     * Builds the main chart. The price subplot draws the primary series with the candle renderer
     * and a right-hand price axis, and a CombinedDomainXYPlot gives it a symbol date axis that
     * indicator subplots will share.
     */
    private JFreeChart createChart() {
        // Zero is left out of the auto range, so prices far from zero still fill the plot height.
        NumberAxis priceAxis = new NumberAxis("");
        priceAxis.setAutoRangeIncludesZero(false);
        priceAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        priceAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        
        // Both price renderers are created here. setRenderer switches between them later, and
        // updateSettings passes new settings to both.
        ohlcRenderer = new OHLCRenderer(settings);
        candlestickRenderer = new CandleRenderer(settings);
        
        candlestickRenderer.setUpPaint(Color.white);
        candlestickRenderer.setDownPaint(ComponentFactory.colorRed);
        // The candle width of 5 is in Java2D units.
        candlestickRenderer.setCandleWidth(5);
        // Candle tooltips are turned off, because the mouse-move handler writes candle values into
        // the parent's label instead.
        candlestickRenderer.setDefaultToolTipGenerator(null);

        // Dataset index 0 holds the primary series. The domain axis is null because the combined
        // plot supplies the shared one.
        candlestickSubplot = new XYPlot(data.getPrimarySeriesCollection(), null, priceAxis,
                candlestickRenderer);
        candlestickSubplot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);

        // The last-trade marker starts at 0 and is labelled accordingly until updateCurrentPrice
        // sets a real price.
        lastTradeMarker.setValue(0);
        lastTradeMarker.setPaint(settings.getLastTradeBackground().getValue());
        lastTradeMarker.setLabel(Util.ffDouble(0));
        lastTradeMarker.setLabelPaint(settings.getLastTradeForground().getValue());
        lastTradeMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        lastTradeMarker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
        lastTradeMarker.setLabelBackgroundColor(settings.getLastTradeBackground().getValue());

        candlestickSubplot.setBackgroundPaint(ComponentFactory.colorBackGround);

        // SymbolAxis shows data.getLabels()[i] at integer position i, with a 2 percent margin at
        // each end and a tick every 15 positions.
        SymbolAxis dateAxis = new SymbolAxis("", data.getLabels());
        dateAxis.setLowerMargin(0.02);
        dateAxis.setUpperMargin(0.02);
        dateAxis.setGridBandsVisible(false);
        dateAxis.setTickUnit(new NumberTickUnit(15));
        dateAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        dateAxis.setTickLabelPaint(Color.LIGHT_GRAY);

        // Every subplot added to mainPlot shares this domain axis, so zooming or panning in time
        // moves all panels together.
        mainPlot = new CombinedDomainXYPlot(dateAxis);
        // Gap 0 keeps indicator panels directly against the price panel.
        mainPlot.setDomainPannable(true);
        mainPlot.setGap(0.0d);
        // The weight sets the price panel's share of the height relative to the indicator panels'
        // Panel Size weights.
        mainPlot.add(candlestickSubplot, settings.getPlotWeight().getValue());
        mainPlot.setOrientation(PlotOrientation.VERTICAL);
        
        mainPlot.setOutlinePaint(null);
        mainPlot.setInsets(RectangleInsets.ZERO_INSETS);
        mainPlot.setBackgroundPaint(ComponentFactory.colorBackGround);

        // The legend is created by the constructor and then removed at once.
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, mainPlot, true);
        chart.removeLegend();

        candlestickSubplot.getDomainAxis().setAutoRange(true);
        // Value auto range is off here. updateChart and zoomY turn it back on through
        // restoreAutoRangeBounds.
        candlestickSubplot.getRangeAxis().setAutoRange(false);
        ((NumberAxis) candlestickSubplot.getRangeAxis()).setAutoRangeIncludesZero(false);
        
        // The built-in crosshairs start off. updateCrosshairs later turns the domain crosshair on
        // according to the crosshair setting on every mouse move.
        candlestickSubplot.setDomainCrosshairVisible(false);
        candlestickSubplot.setDomainCrosshairLockedOnData(false);
        candlestickSubplot.setRangeCrosshairVisible(false);
        candlestickSubplot.setRangeCrosshairLockedOnData(false);

        candlestickSubplot.setRangePannable(true);
        candlestickSubplot.setDomainGridlinesVisible(false);
        candlestickSubplot.setRangeGridlinesVisible(false);
        candlestickSubplot.setOutlineVisible(false);

        chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chart.setBorderVisible(false);
        
        return chart;
    }
    
    /**
     * Takes the subplot back to bare data before new content is loaded: the day separators,
     * volatility labels, modify marker and all order markers are removed.
     */
    public void cleanUpChart() {
    	
        for (Marker m : data.getDayMarkers()) {
            candlestickSubplot.removeDomainMarker(m);
        }

        if (volatilityDataset != null) {
            for (XYTextAnnotation a : volatilityDataset.getAnnotations()) {
                candlestickSubplot.getRenderer(DataSetIds.VOLATILITY).removeAnnotation(a);
            }
        }

		// removeOrderMarker also takes the modify marker out of orderMarkers, so the loop below
		// does not try to remove it a second time.
		removeOrderMarker(modifyTradeMarker);
		
		for (OrderMarker m : orderMarkers) {
			candlestickSubplot.removeAnnotation(m);
		}
		
		orderMarkers.clear();
		chart.fireChartChanged();
    }

    /**
     * Rebuilds the chart layout for a display mode and interval. The mode returns to NORMAL and
     * firstTime is set, so the next price seeds the new-trade marker again. A new date axis picks
     * up the current labels, the datasets are laid out per display mode, and then markers, ranges,
     * crosshairs and zoom are applied again.
     */
    public void updateChart(ChartDisplayMode chartDisplayMode, boolean overlayOptionsChart, ChartIntervals chartIntervalMode) {
    	chartInterval = chartIntervalMode;
    	candlestickRenderer.setDefaultToolTipGenerator(null);
    	candlestickSubplot.setDomainGridlinesVisible( false );
    	
    	this.chartDisplayMode = chartDisplayMode;
    	firstTime = true;
        chartMode = ChartMode.NORMAL;

        // A new SymbolAxis is built because its labels are fixed when it is created, and the
        // labels may have changed since the last rebuild.
        SymbolAxis dateAxis = new SymbolAxis("", data.getLabels());
        dateAxis.setLowerMargin(0.02);
        dateAxis.setUpperMargin(0.02);
        dateAxis.setGridBandsVisible(false);
        dateAxis.setTickUnit(new NumberTickUnit(15));
        dateAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        dateAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        mainPlot.setDomainAxis(dateAxis);

        // Weights are read again from settings in case the plot weight changed.
        candlestickSubplot.setWeight(settings.getPlotWeight().getValue());

        // Clearing removes the user markers as well. They are added back from the markers list
        // further down.
        candlestickSubplot.clearRangeMarkers();
        candlestickSubplot.removeRangeMarker(lastTradeMarker);

        // The marker is removed first and added only when the setting allows it, so it can never
        // be on the plot twice.
        if (settings.getShowLastTrade().getValue()) {
            candlestickSubplot.addRangeMarker(lastTradeMarker);
        } else {
            candlestickSubplot.removeRangeMarker(lastTradeMarker);
        }

        // Plain equity: the second dataset and axis are cleared and index 0 shows the primary
        // series, with the axis labelled by contract name.
        if (chartDisplayMode == ChartDisplayMode.EQUITY) {
            candlestickSubplot.setDataset(1, null);
            candlestickSubplot.setRangeAxis(1, null);
            candlestickSubplot.setDataset(data.getPrimarySeriesCollection());
            candlestickSubplot.getRangeAxis().setLabel(Util.getContractName(data.getPrimarySymbol()));
          
        } else if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_EQUITY) {
            // Two equities: the secondary series goes on its own axis at index 1, drawn as a red
            // line without shapes, with the primary series at its usual index.
            NumberAxis yAxis2 = new NumberAxis(data.getSecondarySymbol());
            yAxis2.setAutoRangeIncludesZero(false);
            yAxis2.setTickLabelPaint(settings.getAxisColor().getValue());
            yAxis2.setAxisLinePaint(settings.getAxisColor().getValue());
            yAxis2.setLabelFont(yAxis2.getLabelFont().deriveFont(settings.getAxisFontSize().getValue()));
            yAxis2.setLabelPaint(Color.RED);

            candlestickSubplot.setRangeAxis(DataSetIds.SECONDARY, yAxis2);
            candlestickSubplot.setDataset(DataSetIds.SECONDARY, data.getSecondarySeriesCollection());
            candlestickSubplot.setDataset(DataSetIds.PRIMARY, data.getPrimarySeriesCollection());
            candlestickSubplot.mapDatasetToRangeAxis(DataSetIds.SECONDARY, 1);
            candlestickSubplot.getRangeAxis().setLabel(Util.getContractName(data.getPrimarySymbol()));
            XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
            r.setSeriesShapesVisible(0, false);
            r.setSeriesPaint(0, Color.RED);
            candlestickSubplot.setRenderer(DataSetIds.SECONDARY, r);
        }
        
        else if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_SPREAD) {
        	// Spread view: the spread series takes the primary index and is drawn as a red line,
        	// and the equity moves to the secondary index with its own axis and the OHLC renderer.
        	// spreadDataset must already be set.
        	NumberAxis yAxis2 = new NumberAxis(data.getPrimarySymbol());
        	yAxis2.setAutoRangeIncludesZero(false);
        	 yAxis2.setTickLabelPaint(settings.getAxisColor().getValue());
             yAxis2.setAxisLinePaint(settings.getAxisColor().getValue());
             yAxis2.setLabelPaint(settings.getAxisColor().getValue());
             yAxis2.setLabelFont(yAxis2.getLabelFont().deriveFont(settings.getAxisFontSize().getValue()));
             yAxis2.setAutoRange(true);

            candlestickSubplot.setRangeAxis(DataSetIds.SECONDARY, yAxis2);
            candlestickSubplot.setDataset(DataSetIds.SECONDARY, data.getPrimarySeriesCollection());
            candlestickSubplot.mapDatasetToRangeAxis(DataSetIds.SECONDARY, DataSetIds.SECONDARY);

            candlestickSubplot.setDataset(DataSetIds.PRIMARY, spreadDataset);
            // The price axis is labelled with the description of series 0 of the spread dataset.
            candlestickSubplot.getRangeAxis().setLabel(spreadDataset.getSeries(0).getDescription());

            XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
            r.setSeriesShapesVisible(0, false);
            r.setSeriesPaint(0, Color.RED);
            
            XYLineAndShapeRenderer r2 = new XYLineAndShapeRenderer();
            r2.setSeriesShapesVisible(0, false);
            r2.setSeriesPaint(0, Color.CYAN);

            candlestickSubplot.setRenderer(DataSetIds.PRIMARY, r);
            candlestickSubplot.setRenderer(DataSetIds.SECONDARY, ohlcRenderer);
        } 
        
        else if(overlayOptionsChart){
        	// Reached only for display modes not handled above, and only with overlay on. Index 0
        	// shows the primary series, and the axis is labelled with the secondary symbol's
        	// contract name.
        	candlestickSubplot.setDataset(0, data.getPrimarySeriesCollection());
        	candlestickSubplot.getRangeAxis(0).setLabel(Util.getContractName(data.getSecondarySymbol()));
        } 
        
        else {
            // Any other mode drops the secondary dataset and axis and maps the primary series to
            // the primary axis, labelled with the secondary symbol's contract name.
            candlestickSubplot.setDataset(DataSetIds.SECONDARY, null);
            candlestickSubplot.setRangeAxis(DataSetIds.SECONDARY, null);
            candlestickSubplot.getRangeAxis().setLabel(Util.getContractName(data.getSecondarySymbol()));

            candlestickSubplot.setDataset(DataSetIds.PRIMARY, data.getPrimarySeriesCollection());
            candlestickSubplot.mapDatasetToRangeAxis(DataSetIds.PRIMARY, DataSetIds.PRIMARY);
        }

        // Day separators are shown only for minute intervals. Other intervals have no domain
        // markers.
        candlestickSubplot.clearDomainMarkers();
        if (chartIntervalMode == ChartIntervals.MINUTES) {
            for (Marker m : data.getDayMarkers()) {
                candlestickSubplot.addDomainMarker(m, Layer.BACKGROUND);
            }
        }

        // The user markers cleared above are added back.
        for (Marker m : markers) {
            candlestickSubplot.addRangeMarker(m);
        }

       // Minute charts show the last 390 domain positions ending at the current upper bound. If
       // the upper bound is 1000, the view runs from 610 to 1000.
       if(chartIntervalMode == ChartIntervals.MINUTES) {
        dateAxis.setRange(dateAxis.getRange().getUpperBound() - 390, dateAxis.getRange().getUpperBound());   
       }
       else {
    	   // Other intervals keep the axis's current bounds. Setting the range explicitly turns
    	   // the axis's auto range off, so the bounds stay fixed.
    	   dateAxis.setRange(dateAxis.getRange().getLowerBound(), dateAxis.getRange().getUpperBound());
    } 
       
        if (position > 0) {
        } 
        
        candlestickSubplot.getRangeAxis().setAutoRange(false);
        candlestickSubplot.getRangeAxis().setLabelPaint(settings.getAxisColor().getValue());
        // restoreAutoRangeBounds turns value auto range back on, except for OHLC charts on
        // intervals other than DAYS, which keep auto range off.
        if(!isOHLCChart || chartIntervalMode == ChartIntervals.DAYS)
        panel.restoreAutoRangeBounds();
        
        // The crosshair and trade markers are removed first, so the crosshairs can be added back
        // according to the setting without doubling up.
        candlestickSubplot.removeAnnotation(xHair);
        candlestickSubplot.removeAnnotation(yHair);
        candlestickSubplot.removeAnnotation(newTradeMarker);
        
        if(settings.getCrossHairOnOff().getValue()){
        	candlestickSubplot.addAnnotation( xHair );
        	candlestickSubplot.addAnnotation( yHair );
        }                                                       
      
        chart.fireChartChanged();    
        // The stored vertical zoom level (0, 1 or 2) is applied after the chart has been rebuilt.
        zoomY(settings.getyAutoZoom());
        panel.setDomainZoomable(settings.isHorizontalZoom());
        panel.setRangeZoomable(settings.isVerticalZoom());
    }
    
    /**
     * Sets the vertical zoom level on the Swing event thread and stores it in settings. Level 0 is
     * plain auto range, and levels 1 and 2 call zoomOutRange once or twice after auto range. Any
     * other value leaves the chart and the setting unchanged.
     */
    public void zoomY(final int x){
    	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
            	if(x == 0){
            		panel.restoreAutoRangeBounds();
            		settings.setyAutoZoom(0);
            	}
            	else if(x == 1){
    			   
            		panel.restoreAutoRangeBounds();
            		// The anchor (0, 0) is passed, and ChartPanel uses it only if anchored zoom is
            		// enabled. Each call widens the value range by the panel's zoom-out factor.
            		panel.zoomOutRange(0, 0);
            		settings.setyAutoZoom(1);
           	   }
            	 else if(x == 2){
            		 panel.restoreAutoRangeBounds();
     			   	panel.zoomOutRange(0, 0);
     			    panel.zoomOutRange(0, 0);
     			    settings.setyAutoZoom(2);
            	 }
            }
        });
    }

    /**
     * Only stores the flag. The click handler reads it to decide whether to push a theoretical
     * price into the ticket panel.
     */
    public void setNewTradeLine(boolean visible) {
        isNewTradeLineVisible = visible;
    }

    /**
     * Applies new settings everywhere they are used: renderers, crosshairs, the new-trade and
     * last-trade markers, every subplot's axes and background, the day separators and the chart
     * background. It ends by rebuilding indicators and averages, which is why the constructor
     * calls it only after init.
     */
    public void updateSettings(ChartSettings settings) {
        this.settings = settings;
        xHair.updateSettings(settings);
        yHair.updateSettings(settings);
        ohlcRenderer.setSettings(settings);
        candlestickRenderer.setSettings(settings);
        newTradeMarker.updateSettings(settings);
        lastTradeMarker.setPaint(settings.getLastTradeBackground().getValue());
        lastTradeMarker.setLabelPaint(settings.getLastTradeForground().getValue());

        lastTradeMarker.setLabelBackgroundColor(settings.getLastTradeBackground().getValue());

        Font font = new Font("Verdana", Font.PLAIN, settings.getLastTradeFontSize().getValue());
        lastTradeMarker.setLabelFont(font);

        // The marker is removed before it may be added again, so toggling the setting never leaves
        // two copies.
        candlestickSubplot.removeRangeMarker(lastTradeMarker);

        if (settings.getShowLastTrade().getValue()) {
            candlestickSubplot.addRangeMarker(lastTradeMarker);
        } else {
            candlestickSubplot.removeRangeMarker(lastTradeMarker);
        }

        font = new Font("Verdana", Font.PLAIN, settings.getAxisFontSize().getValue());
        mainPlot.getDomainAxis().setTickLabelFont(font);
        mainPlot.getDomainAxis().setTickLabelPaint(settings.getAxisColor().getValue());
        mainPlot.getDomainAxis().setAxisLinePaint(settings.getAxisColor().getValue());

        // Covers the price panel and every indicator panel currently in the combined plot, so all
        // range axes get the same colour, font and side.
        for (Object p : mainPlot.getSubplots()) {
            ((Plot) p).setBackgroundPaint(settings.getPlotBackgrownd().getValue());
            if (p instanceof XYPlot) {
                ((XYPlot) p).getRangeAxis().setTickLabelPaint(settings.getAxisColor().getValue());
                ((XYPlot) p).getRangeAxis().setAxisLinePaint(settings.getAxisColor().getValue());
                ((XYPlot) p).getRangeAxis().setTickLabelFont(font);

                // The xAxisOnLeft flag chooses the side for range axes: false puts them on the
                // right, true on the left.
                if (!settings.getxAxisOnLeft().getValue()) {
                    ((XYPlot) p).setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);
                }

                else {
                    ((XYPlot) p).setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
                }
            }
        }

        chart.setBackgroundPaint(settings.getPlotBackgrownd().getValue());

        font = new Font("Verdana", Font.PLAIN, settings.getDateSeparatorFontSize().getValue());

        // Day markers are shared objects from data, so restyling them here also changes the
        // markers already on the plot.
        for (Marker m : data.getDayMarkers()) {
            m.setLabelPaint(settings.getDateSeparatorColor().getValue());
            m.setPaint(settings.getDateSeparatorColor().getValue());
            m.setLabelFont(font);
        }
        
        // The crosshairs are removed before they are added back, so changing settings never stacks
        // two sets.
        candlestickSubplot.removeAnnotation(xHair);
        candlestickSubplot.removeAnnotation(yHair);

        if(settings.getCrossHairOnOff().getValue()){
        	candlestickSubplot.addAnnotation( xHair );
        	candlestickSubplot.addAnnotation( yHair );
        }
          
        
        candlestickSubplot.setWeight(settings.getPlotWeight().getValue());
        // Indicator panels are rebuilt so they pick up the new axis colour, font, side and
        // crosshair setting.
        updateIndicators();
        updateAverages();
        chart.fireChartChanged();
    }

    /**
     * Moves the last-trade line and its label to the price. The first price after construction or
     * updateChart also places the new-trade marker, except in spread mode, where only its stock
     * price is set and the marker stays where it is.
     */
    public void updateCurrentPrice(double price) {
        lastTradeMarker.setValue(price);
        lastTradeMarker.setLabel(Util.ffDouble(price));
        lastTrade = price;

        if (firstTime) {
            newTradeMarker.setStockPrice(price);
            if (chartDisplayMode != ChartDisplayMode.EQUITY_AND_SPREAD) {
                newTradeMarker.updateValue(price);
            }

            firstTime = false;
        }
    }

    public void updateBid(double bid) {
        newTradeMarker.setBid(bid);
    }

    public void updateAsk(double ask) {
        newTradeMarker.setAsk(ask);
    }

    /**
     * The marker is drawn at once and kept in markers, so updateChart can add it back after
     * clearing. A position marker also records its value in position.
     */
    public void addMarker(Marker x, boolean isPosition, double value) {
        markers.add(x);
        candlestickSubplot.addRangeMarker(x);

        chart.fireChartChanged();

        if (isPosition) {
            position = value;
        }
    }

    /**
     * Removes the marker from both the plot and the list. A position marker resets position to -1.
     */
    public void removeMarker(Marker x, boolean isPosition) {
        candlestickSubplot.removeRangeMarker(x);
        markers.remove(x);

        if (isPosition) {
            position = -1;
        }
    }

    /**
     * The annotation goes on the plot and into orderMarkers, so strokes can be reset and
     * everything can be removed later.
     */
    public void addOrderMarker(OrderMarker x) {
        orderMarkers.add(x);
        candlestickSubplot.addAnnotation(x);
        chart.fireChartChanged();
    }

    /**
     * Strike markers go on the renderer at index 1, so a renderer must be set there, or this call
     * throws.
     */
    public void addStrikeMarker(OrderMarker x) {
        strikeMarkers.add(x);
        candlestickSubplot.getRenderer(1).addAnnotation(x);
        chart.fireChartChanged();
    }

    /**
     * Any exception, such as one from a missing renderer at index 1, is caught and ignored, so
     * removal never fails.
     */
    public void removeStrikeMarker(OrderMarker x) {
        try {
            strikeMarkers.remove(x);
            candlestickSubplot.getRenderer(1).removeAnnotation(x);
            chart.fireChartChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Clears every strike marker from renderer 1 and the list. An exception stops the loop and
     * leaves the list as it is.
     */
    public void removeAllStrikeMarkers() {
        try {
            for (OrderMarker m : strikeMarkers) {
                candlestickSubplot.getRenderer(1).removeAnnotation(m);
            }
            strikeMarkers.clear();
            chart.fireChartChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Removing a marker that is not present has no effect on either the plot or the list.
     */
    public void removeOrderMarker(OrderMarker x) {
        candlestickSubplot.removeAnnotation(x);
        orderMarkers.remove(x);
        chart.fireChartChanged();
    }

    public void removeAllOrderMarkers() {
        // Writes to standard output whether the list was empty before removal.
        System.out.println("Removing markers " + ((orderMarkers.size() == 0) ? "NULL" : "Have Data"));
        for (OrderMarker m : orderMarkers) {
            candlestickSubplot.removeAnnotation(m);
        }
        orderMarkers.clear();
        chart.fireChartChanged();
    }

    public JFreeChart getChart() {
        return chart;
    }

    public void setChart(JFreeChart chart) {
        this.chart = chart;
    }

    /**
     * Prices of 0.0001 or less are ignored, so a zero or missing quote never moves the marker.
     */
    public void updateNewEquityTradePrice(double price) {
        if ((newTradeMarker != null) && (price > 0.0001)) {
            newTradeMarker.updateValue(price);
        }
    }

    /**
     * Opens the note's own configuration panel next to the click. The popover stays open when
     * focus is lost, so the note can be edited without closing it.
     */
    private void createNotePopup(int x, int y, Note note) {
        WebPopOver popOver = new WebPopOver(this);
        WebPanel pp = note.getConfigPanel(popOver);
        popOver.add(pp);
        popOver.setCloseOnFocusLoss(false);
        popOver.setPadding(1);
        popOver.setWindowOpaque(true);
        popOver.setStyleId(DefaultStyles.popover2);
        popOver.show(x, y);
    }

    /**
     * Picks the order panel for the display mode: option, spread, or equity for every other mode.
     * The popover closes when it loses focus.
     */
    private void createTradePopup(int x, int y) {
        WebPopOver popOver = new WebPopOver(this);

        WebPanel pp = null;
        if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION) {
            pp = createOptionOrderPanel(popOver);
        } else if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_SPREAD) {
            pp = createSpreadOrderPanel(popOver);
        } else {
            pp = createEquityOrderPanel(popOver);
        }

        popOver.add(pp);
        popOver.setCloseOnFocusLoss(true);
        popOver.setPadding(1);
        popOver.setWindowOpaque(true);
        popOver.setStyleId(DefaultStyles.popover2);
        popOver.show(x, y);
    }

    /**
     * Opens the replace panel for a dragged order. When the popover closes for any reason, the
     * modify marker is taken off the chart again.
     */
    private void createSimpleOrderReplace(int x, int y, final OrderMarker om) {
        final WebPopOver popOver = new WebPopOver(this);
        WebPanel pp = createSimpleReplaceOrderPanel(popOver, om);
        popOver.add(pp);
        popOver.setCloseOnFocusLoss(true);
        popOver.setPadding(1);
        popOver.setWindowOpaque(true);
        popOver.setStyleId(DefaultStyles.popover2);
        popOver.show(x, y);

        popOver.addPopOverListener(new PopOverListener() {
            @Override
            public void opening(WebPopOver popOver) {
            }

            @Override
            public void opened(WebPopOver popOver) {
            }

            @Override
            public void reopened(WebPopOver popOver) {
            }

            @Override
            public void detached(WebPopOver popOver) {
            }

            @Override
            public void closed(WebPopOver popOver) {
               removeOrderMarker(modifyTradeMarker);
            }
        });
    }

    /**
     * Builds the replace-order popover. A header names the order, one spinner holds the new price,
     * and a Replace button sends OEvvetiaAPI.changeOrder for the order's id, duration and type and
     * then closes the popover.
     */
    private WebPanel createSimpleReplaceOrderPanel(final WebPopOver popOver, final OrderMarker om) {
        StyleId styleId = DefaultStyles.headerpanel2;
        WebPanel container = ComponentFactory.getWebPanel();
        container.setStyleId(styleId);
        container.setLayout(new BorderLayout());

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridLayout(2, 2));
        p.setStyleId(styleId);

        WebPanel header = ComponentFactory.getWebPanel();
        header.setStyleId(styleId);
        header.setLayout(new FlowLayout(FlowLayout.CENTER));
        // Multileg orders are named with OSpreadUtils.getName. Other orders use the marker's own
        // label string.
        if (om.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
            header.add(ComponentFactory.getValueLabel("Replace"), ComponentFactory.getTHLabel(OSpreadUtils.getName(om.getOrder())));
        } else {
            header.add(ComponentFactory.getValueLabel("Replace"), ComponentFactory.getTHLabel(om.getOrderLabelString()));
        }

        WebPanel headerContainer = ComponentFactory.getWebPanel();
        headerContainer.setStyleId(styleId);
        headerContainer.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP));
        headerContainer.add(header, new JSeparator(), Box.createVerticalStrut(10));

        // order panel
        final WebPanel order = ComponentFactory.getWebPanel();
        order.setStyleId(styleId);
        order.setLayout(new BorderLayout());

        WebButton replaceButton = new WebButton("Replace");

        // The spinner is seeded from the absolute marker value rounded to 2 places (a marker at
        // -12.34 seeds 12.34) and allows 0 to 10000 in steps of 0.01.
        final WebSpinner priceSpinner = ComponentFactory
                .getDoubleSpinner(Util.round(Math.abs(om.getValue()), 2), 0, 10000, .01, 0);

        replaceButton.setStyleId(DefaultStyles.acceptbutton);

        WebPanel tmp1 = ComponentFactory.getWebPanel();
        tmp1.setLayout(new HorizontalFlowLayout());
        tmp1.add(replaceButton, Box.createHorizontalStrut(10));
        tmp1.setStyleId(styleId);
        order.add(tmp1, BorderLayout.WEST);

        // The price label follows the order type. Multileg orders show their type, and single
        // orders show STOP when the type contains "stop" (case-sensitive) and LIMIT otherwise.
        if (om.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
            p.add(ComponentFactory.getValueLabel("New " + om.getOrder().getEvvetiaOrder().getType() + " Price"));
        } else {
            if (om.getOrder().getEvvetiaOrder().getType().contains("stop")) {
                p.add(ComponentFactory.getValueLabel("New STOP Price"));
            } else {
                p.add(ComponentFactory.getValueLabel("New LIMIT Price"));
            }
        }

        p.add(priceSpinner);

        order.add(headerContainer, BorderLayout.NORTH);
        order.add(p, BorderLayout.CENTER);

        WebPanel tmp2 = ComponentFactory.getWebPanel();
        tmp2.setLayout(new HorizontalFlowLayout());
        tmp2.setStyleId(styleId);
        order.add(tmp2, BorderLayout.EAST);

        container.add(order, BorderLayout.CENTER);

        replaceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The spinner value is formatted with Util.fDouble, and "0" is passed as the last
                // argument.
                OEvvetiaAPI.changeOrder(Util.userSettings.getBrokerInfo().getAccount(), String.valueOf(om.getOrder().getEvvetiaOrder().getId()), om.getOrder().getEvvetiaOrder().getDuration(), om.getOrder().getEvvetiaOrder().getType(), Util.fDouble((Double) priceSpinner.getValue()), "0");
                popOver.dispose();
            }
        });

        return container;
    }

    /**
     * Builds the spread order popover, seeded with the configured spread size and the new-trade
     * marker's price. spreadMarker must be set, because the header and button text read its order.
     */
    private WebPanel createSpreadOrderPanel(final WebPopOver popOver) {
        StyleId styleId = DefaultStyles.headerpanel2;
        WebPanel container = ComponentFactory.getWebPanel();
        container.setStyleId(styleId);
        container.setLayout(new BorderLayout());

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridLayout(2, 2));
        p.setStyleId(styleId);

        WebPanel header = ComponentFactory.getWebPanel();
        header.setStyleId(styleId);
        header.setLayout(new FlowLayout(FlowLayout.CENTER));
        header.add(ComponentFactory.getValueLabel("TRADE"), ComponentFactory.getTHLabel(OSpreadUtils.getName(spreadMarker.getOrder())));

        WebPanel headerContainer = ComponentFactory.getWebPanel();
        headerContainer.setStyleId(styleId);
        headerContainer.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP));
        headerContainer.add(header, new JSeparator(), Box.createVerticalStrut(10));

        // order panel
        WebPanel order = ComponentFactory.getWebPanel();
        order.setStyleId(styleId);
        order.setLayout(new BorderLayout());

        WebButton buyButton = new WebButton("Send " + spreadMarker.getOrder().getEvvetiaOrder().getType());

        // The quantity spinner allows 0 to 10000 in steps of 1.
        final WebSpinner qtySpinner = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getSpreadSize(), 0, 10000, 1, 0);

        ComponentFactory.getTHLabel(symbol);

        final WebSpinner priceSpinner = ComponentFactory
                .getDoubleSpinner(Util.round(newTradeMarker.getValue(), 2), 0, 10000, .01, 0);

        ComponentFactory.getTHLabel("");

        buyButton.setStyleId(DefaultStyles.acceptbutton);

        WebPanel tmp1 = ComponentFactory.getWebPanel();
        tmp1.setLayout(new HorizontalFlowLayout());
        tmp1.add(buyButton, Box.createHorizontalStrut(10));
        tmp1.setStyleId(styleId);
        order.add(tmp1, BorderLayout.WEST);

        p.add(ComponentFactory.getValueLabel("Quantity"));
        p.add(qtySpinner);
        p.add(ComponentFactory.getValueLabel("Price"));
        p.add(priceSpinner);

        order.add(headerContainer, BorderLayout.NORTH);
        order.add(p, BorderLayout.CENTER);

        WebPanel tmp2 = ComponentFactory.getWebPanel();
        tmp2.setLayout(new HorizontalFlowLayout());
        tmp2.setStyleId(styleId);
        order.add(tmp2, BorderLayout.EAST);

        container.add(order, BorderLayout.CENTER);

        buyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The send button writes a line to standard output and closes the popover.
                System.out.println("TICKET");
                popOver.dispose();
            }
        });

        return container;
    }

    /**
     * Builds the option order popover for optionSymbol, with BUY and SELL buttons whose order type
     * comes from where the new-trade marker sits relative to the bid and ask.
     */
    private WebPanel createOptionOrderPanel(final WebPopOver popOver) {
        StyleId styleId = DefaultStyles.headerpanel2;
        WebPanel container = ComponentFactory.getWebPanel();
        container.setStyleId(styleId);
        container.setLayout(new BorderLayout());

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridLayout(2, 2));
        p.setStyleId(styleId);

        WebPanel header = ComponentFactory.getWebPanel();
        header.setStyleId(styleId);
        header.setLayout(new FlowLayout(FlowLayout.CENTER));
        header.add(ComponentFactory.getValueLabel("TRADE"), ComponentFactory.getTHLabel(Util.getContractName(optionSymbol)));

        WebPanel headerContainer = ComponentFactory.getWebPanel();
        headerContainer.setStyleId(styleId);
        headerContainer.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP));
        headerContainer.add(header, new JSeparator(), Box.createVerticalStrut(10));

        // order panel
        WebPanel order = ComponentFactory.getWebPanel();
        order.setStyleId(styleId);
        order.setLayout(new BorderLayout());

        WebButton buyButton = new WebButton("BUY");
        WebButton sellButton = new WebButton("SELL");

        final WebSpinner qtySpinner = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getOptionSize(), 0, 10000, 1, 0);
        ComponentFactory.getTHLabel(symbol);
        final WebSpinner priceSpinner = ComponentFactory
                .getDoubleSpinner(Util.round(newTradeMarker.getValue(), 2), 0, 10000, .01, 0);
        ComponentFactory.getTHLabel("");

        buyButton.setStyleId(DefaultStyles.acceptbutton);
        sellButton.setStyleId(DefaultStyles.cancelbutton);

        // Above the ask the buy is a stop, otherwise a limit. Above the bid the sell is a limit,
        // otherwise a stop. With bid 1.00 and ask 1.10, a marker at 1.20 gives Buy Stop and Sell
        // Limit, and a marker at 0.90 gives Buy Limit and Sell Stop.
        if (newTradeMarker.getValue() > newTradeMarker.getAsk()) {
            buyButton.setText("  Buy Stop ");
        } else {
            buyButton.setText("  Buy Limit ");
        }

        if (newTradeMarker.getValue() > newTradeMarker.getBid()) {
            sellButton.setText("  Sell Limit ");
        } else {
            sellButton.setText("  Sell Stop ");
        }

        WebPanel tmp1 = ComponentFactory.getWebPanel();
        tmp1.setLayout(new HorizontalFlowLayout());
        tmp1.add(buyButton, Box.createHorizontalStrut(10));
        tmp1.setStyleId(styleId);
        order.add(tmp1, BorderLayout.WEST);

        p.add(ComponentFactory.getValueLabel("Quantity"));
        p.add(qtySpinner);
        p.add(ComponentFactory.getValueLabel("Price"));
        p.add(priceSpinner);

        order.add(headerContainer, BorderLayout.NORTH);
        order.add(p, BorderLayout.CENTER);

        WebPanel tmp2 = ComponentFactory.getWebPanel();
        tmp2.setLayout(new HorizontalFlowLayout());
        tmp2.add(Box.createHorizontalStrut(10), sellButton);
        tmp2.setStyleId(styleId);
        order.add(tmp2, BorderLayout.EAST);

        container.add(order, BorderLayout.CENTER);

        buyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String type = "LIMIT";

                // The order type sent comes from the button text chosen above: any text containing
                // "Stop" sends STOP, everything else LIMIT.
                if (buyButton.getText().contains("Stop")) {
                    type = "STOP";
                }

                // A DAY option order for optionSymbol. The open or close side comes from
                // getOptionBuyType, based on the current position, and the final false argument
                // differs from the equity call.
                OEvvetiaAPI.sendOrderSimple("FALSE", symbol, optionSymbol, "DAY", getOptionBuyType(), String
                        .valueOf(qtySpinner.getValue()), type, Util.fDouble((double) priceSpinner.getValue()), "0", false);
                popOver.dispose();
            }
        });

        sellButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String type = "LIMIT";

                if (sellButton.getText().contains("Stop")) {
                    type = "STOP";
                }

                OEvvetiaAPI.sendOrderSimple("FALSE", symbol, optionSymbol, "DAY", getOptionSellType(), String
                        .valueOf(qtySpinner.getValue()), type, Util.fDouble((double) priceSpinner.getValue()), "0", false);
                popOver.dispose();
            }
        });

        return container;
    }

    /**
     * Builds the equity order popover for symbol. It matches the option panel except for the
     * quantity step and the buy and sell side names.
     */
    private WebPanel createEquityOrderPanel(final WebPopOver popOver) {
        StyleId styleId = DefaultStyles.headerpanel2;
        WebPanel container = ComponentFactory.getWebPanel();
        container.setStyleId(styleId);
        container.setLayout(new BorderLayout());

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridLayout(2, 2));
        p.setStyleId(styleId);

        WebPanel header = ComponentFactory.getWebPanel();
        header.setStyleId(styleId);
        header.setLayout(new FlowLayout(FlowLayout.CENTER));
        header.add(ComponentFactory.getValueLabel("TRADE"), ComponentFactory.getTHLabel(symbol));

        WebPanel headerContainer = ComponentFactory.getWebPanel();
        headerContainer.setStyleId(styleId);
        headerContainer.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP));
        headerContainer.add(header, new JSeparator(), Box.createVerticalStrut(10));

        // order panel
        WebPanel order = ComponentFactory.getWebPanel();
        order.setStyleId(styleId);
        order.setLayout(new BorderLayout());

        WebButton buyButton = new WebButton("BUY");
        WebButton sellButton = new WebButton("SELL");

        // Equity quantity steps by 100, starting from the configured equity size.
        final WebSpinner qtySpinner = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getEquitySize(), 0, 10000, 100, 0);
        ComponentFactory.getTHLabel(symbol);
        final WebSpinner priceSpinner = ComponentFactory
                .getDoubleSpinner(Util.round(newTradeMarker.getValue(), 2), 0, 10000, .01, 0);

        ComponentFactory.getTHLabel("");

        buyButton.setStyleId(DefaultStyles.acceptbutton);
        sellButton.setStyleId(DefaultStyles.cancelbutton);

        if (newTradeMarker.getValue() > newTradeMarker.getAsk()) {
            buyButton.setText("  Buy Stop ");
        } else {
            buyButton.setText("  Buy Limit ");
        }

        if (newTradeMarker.getValue() > newTradeMarker.getBid()) {
            sellButton.setText("  Sell Limit ");
        } else {
            sellButton.setText("  Sell Stop ");
        }

        WebPanel tmp1 = ComponentFactory.getWebPanel();
        tmp1.setLayout(new HorizontalFlowLayout());
        tmp1.add(buyButton, Box.createHorizontalStrut(10));
        tmp1.setStyleId(styleId);
        order.add(tmp1, BorderLayout.WEST);

        p.add(ComponentFactory.getValueLabel("Quantity"));
        p.add(qtySpinner);
        p.add(ComponentFactory.getValueLabel("Price"));
        p.add(priceSpinner);

        order.add(headerContainer, BorderLayout.NORTH);
        order.add(p, BorderLayout.CENTER);

        WebPanel tmp2 = ComponentFactory.getWebPanel();
        tmp2.setLayout(new HorizontalFlowLayout());
        tmp2.add(Box.createHorizontalStrut(10), sellButton);
        tmp2.setStyleId(styleId);
        order.add(tmp2, BorderLayout.EAST);

        container.add(order, BorderLayout.CENTER);

        buyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String type = "LIMIT";

                if (buyButton.getText().contains("Stop")) {
                    type = "STOP";
                }

                // A DAY equity order with no option symbol and final argument true. BUY or BUY
                // COVER comes from getBuyType.
                OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "DAY", getBuyType(), String
                        .valueOf(qtySpinner.getValue()), type, Util.fDouble((double) priceSpinner.getValue()), "0", true);
                popOver.dispose();
            }
        });

        sellButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String type = "LIMIT";

                if (sellButton.getText().contains("Stop")) {
                    type = "STOP";
                }

                OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "DAY", getSellType(), String
                        .valueOf(qtySpinner.getValue()), type, Util.fDouble((double) priceSpinner.getValue()), "0", true);
                popOver.dispose();
            }
        });

        return container;
    }

    /**
     * Selects the price renderer: 1 candles, 2 OHLC bars, 3 a cyan line without shapes.
     * isOHLCChart is reset first, so any value other than 2 clears it, and values outside 1 to 3
     * leave the renderer unchanged.
     */
    public void setRenderer(int x) {
        isOHLCChart = false;

        if (x == 2) {
            isOHLCChart = true;
            candlestickSubplot.setRenderer(0, ohlcRenderer);
        } else {
            if (x == 1) {
                candlestickSubplot.setRenderer(candlestickRenderer);
            } else if (x == 3) {
                XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
                r.setSeriesShapesVisible(0, false);
                r.setSeriesPaint(0, Color.CYAN);
                candlestickSubplot.setRenderer(r);
            }
        }
    }

    /**
     * With no option position, or a flat or long one, the buy opens a position. With a short one
     * it closes. A quantity of -2 gives BUY CLOSE.
     */
    private String getOptionBuyType() {
        if (TradePositionActivities.getAccountPositionBySymbol(optionSymbol) == null) {
            return "BUY OPEN";
        }

        if (TradePositionActivities.getAccountPositionBySymbol(optionSymbol).getPosition().getQuantity() >= 0) {
            return "BUY OPEN";
        } else {
            return "BUY CLOSE";
        }
    }

    /**
     * Only a long option position (quantity above 0) makes the sell close it. No position, flat or
     * short all give SELL OPEN.
     */
    private String getOptionSellType() {
        if (TradePositionActivities.getAccountPositionBySymbol(optionSymbol) == null) {
            return "SELL OPEN";
        }

        if (TradePositionActivities.getAccountPositionBySymbol(optionSymbol).getPosition().getQuantity() > 0) {
            return "SELL CLOSE";
        } else {
            return "SELL OPEN";
        }
    }

    /**
     * With no equity position, or a flat or long one, the buy is a plain BUY. A short position
     * makes it BUY COVER.
     */
    private String getBuyType() {
        if (TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
            return "BUY";
        }

        if (TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() >= 0) {
            return "BUY";
        } else {
            return "BUY COVER";
        }
    }

    /**
     * A long equity position gives SELL. No position, flat or short give SELL SHORT.
     */
    private String getSellType() {
        if (TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
            return "SELL SHORT";
        }

        if (TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() > 0) {
            return "SELL";
        } else {
            return "SELL SHORT";
        }
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Moves both crosshairs to the pointer. The screen point becomes chart coordinates, the
     * combined domain axis gives x, and only the subplot under the pointer turns the mouse y into
     * a price for the horizontal crosshair and its label.
     */
    private void updateCrosshairs(ChartMouseEvent e) {
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();
        Point mousePoint = new Point(mouseX, mouseY);

        CombinedDomainXYPlot cdPlot = mainPlot;
        ChartRenderingInfo chartInfo = panel.getChartRenderingInfo();

        // get a PlotRenderingInfo object which will contain the axis
        // information for the
        // subplot the mouse is 'on'
        Point2D java2DPoint = panel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        // The index is negative when the pointer is outside every subplot's data area, and then
        // nothing is updated.
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);

        if (subplotIndex >= 0) { // if the mouse is over the subplot's dataArea
        // get the java2D mouse location on the subplot.
        Rectangle2D dataArea = plotInfo.getDataArea();
        double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea,
                cdPlot.getDomainAxisEdge());
        xHair.setValue( xx );
        // The x label uses the rounded position, checked against the label array: 41.6 shows label
        // 42, and values outside 0 to length-1 keep the old label.
        if(Math.round(xx) < data.getLabels().length && Math.round(xx) >= 0L){
        	xHair.setLabel( data.getLabels()[(int) Math.round(xx)] );
        }

        // getScreenDataArea at the mouse point returns the data area of the subplot under it, so
        // the y conversion uses that subplot's own height.
        Rectangle2D panelArea = panel.getScreenDataArea(mouseX, mouseY);
        List subplotsList = cdPlot.getSubplots();
        Iterator iterator = subplotsList.iterator();
        int index = 0;

        while (iterator.hasNext()) {
            XYPlot subplot = (XYPlot) iterator.next();
            
            // Every subplot gets the same domain crosshair value, so the vertical line runs
            // through all panels.
            subplot.setDomainCrosshairVisible(settings.getCrossHairOnOff().getValue());
            subplot.setDomainCrosshairValue(xx, true);

            if (subplotIndex == index) { // if the mouse is on the subplot
                                         // we are concerned with

                 double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(),
                 panelArea, subplot.getRangeAxisEdge());
                 
                 String tmpstr = Util.ffDouble(yy);
                
                // On the price panel, when both a third range axis and a volatility axis are
                // present, the label shows the price-axis value and the volatility-axis value at
                // the same height.
                if(subplot.getRangeAxis(2) != null &&  subplot.getRangeAxisForDataset(DataSetIds.VOLATILITY) != null && index == 0){
               	 tmpstr = "(" +  subplot.getRangeAxisForDataset(DataSetIds.PRIMARY).getLabel() + " - " + Util.ffDouble(yy) + ")";
            	 
            	 double yy1 = subplot.getRangeAxisForDataset(DataSetIds.VOLATILITY).java2DToValue(mousePoint.getY(),
                         panelArea, subplot.getRangeAxisEdge());
            	 
            	 tmpstr += " - (" + subplot.getRangeAxisForDataset(DataSetIds.VOLATILITY).getLabel() + " - " 
            	 + Util.ffDouble(yy1) + ")";
                 }

                yHair.setValue(yy);
                
                // Outside plain equity mode, the label also shows the theoretical option price
                // that chartTradeMarker derives from the price.
                if (chartDisplayMode != ChartDisplayMode.EQUITY) {
                	
                	yHair.setLabel(tmpstr + " Theo " + Util.fDouble(chartTradeMarker.getTheo(yy)));
                	
                } else {
                	yHair.setLabel(tmpstr);
                }
                
                // The parent's tower, when present, is told the crosshair price so it can follow
                // the chart.
                if(parent.tower != null){
                	parent.tower.updateCrossHair(yy);
                }
            

                chart.fireChartChanged();
            
            }

            index++;
           }
        }
	}
    
    /**
     * Returns the value under the pointer on the range axis of whichever subplot it is over, so
     * clicks on an indicator panel return that panel's value. It returns 0.0 outside every
     * subplot. Like updateCrosshairs, it also moves every subplot's domain crosshair.
     */
    private double getCorrectY(ChartMouseEvent e) {
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();
        Point mousePoint = new Point(mouseX, mouseY);

        CombinedDomainXYPlot cdPlot = mainPlot;
        ChartRenderingInfo chartInfo = panel.getChartRenderingInfo();

        // get a PlotRenderingInfo object which will contain the axis
        // information for the
        // subplot the mouse is 'on'
        Point2D java2DPoint = panel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);

        if (subplotIndex >= 0) { // if the mouse is over the subplot's dataArea
            // get the java2D mouse location on the subplot.
            Rectangle2D dataArea = plotInfo.getDataArea();
            double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea, cdPlot.getDomainAxisEdge());

            Rectangle2D panelArea = panel.getScreenDataArea(mouseX, mouseY);
            List subplotsList = cdPlot.getSubplots();
            Iterator iterator = subplotsList.iterator();
            int index = 0;

            while (iterator.hasNext()) {
                XYPlot subplot = (XYPlot) iterator.next();

                subplot.setDomainCrosshairVisible(settings.getCrossHairOnOff().getValue());
                subplot.setDomainCrosshairValue(xx, true);

                if (subplotIndex == index) { // if the mouse is on the subplot
                                             // we are concerned with

                    double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(), panelArea, subplot
                            .getRangeAxisEdge());

                    return yy;
                }

                index++;
            }
        }

        return 0.0;
    }

    /**
     * Replaces the main panel with a point-and-figure chart built from data for the given box size
     * and reversal count. The local chart and panel leave the fields alone, so restoreChartPanel
     * can bring the main chart back.
     */
    public void createPointAndFigureChart(double box, int reversalBoxes) {
        JFreeChart chart = createPnFChart(data.getPointAndFigureDataset(box, reversalBoxes));
        ChartPanel panel = new ChartPanel(chart);
        removeAll();
        add(panel, BorderLayout.CENTER);

        invalidate();
        repaint();
    }

    /**
     * Replaces the main panel with a renko chart for the box size. The main chart objects are kept
     * for restoreChartPanel.
     */
    public void createRencoChart(double boxSize) {
        JFreeChart chart = createRencoChart(data.getRencoDataset(boxSize));
        ChartPanel panel = new ChartPanel(chart);
        removeAll();
        add(panel, BorderLayout.CENTER);

        invalidate();
        repaint();
    }

    /**
     * Replaces the main panel with a relative performance line chart. The main chart objects are
     * kept for restoreChartPanel.
     */
    public void createRelativePerformanceChart() {
        JFreeChart chart = createRelativePerformanceChart(data.getRelativePerformanceDataset());
        ChartPanel panel = new ChartPanel(chart);
        removeAll();
        add(panel, BorderLayout.CENTER);

        invalidate();
        repaint();
    }

    private JFreeChart createRelativePerformanceChart(XYDataset dataset) {
        // A line chart with a legend, no tooltips and no URLs, built from the factory and restyled
        // below.
        JFreeChart chart = ChartFactory.createXYLineChart(null, "X", "Y", dataset, PlotOrientation.VERTICAL,
                true, false, // tooltips
                false // URLs
                );
        XYPlot plot = (XYPlot) chart.getPlot();

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        rangeAxis.setAutoRange(true);
        rangeAxis.setAutoRangeIncludesZero(false);

        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();

        // Series 0 and 1 are drawn as plain 2-pixel lines without point shapes.
        renderer.setSeriesShapesVisible(0, false);
        renderer.setSeriesShapesVisible(1, false);
        renderer.setDefaultStroke(new BasicStroke(2.0f));

        SymbolAxis dateAxis = new SymbolAxis("", data.getRelativeValueLabels());
        dateAxis.setLowerMargin(0.02);
        dateAxis.setUpperMargin(0.02);
        dateAxis.setGridBandsVisible(false);
        dateAxis.setTickUnit(new NumberTickUnit(15));
        dateAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        dateAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        // Labels come from the relative-value label array and are turned vertical so dense dates
        // fit.
        dateAxis.setVerticalTickLabels(true);
        plot.setDomainAxis(dateAxis);

        // The dash pattern is 1 unit on and 5 off, which gives a dotted grid.
        Stroke dashedStroke1 = new BasicStroke(0.01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                0.5f, new float[] { 1.0f, 5.0f }, 0.0f);

        plot.setRangeGridlineStroke(dashedStroke1);
        plot.setDomainGridlineStroke(dashedStroke1);

        plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
        ((NumberAxis) plot.getRangeAxis()).setAxisLinePaint(settings.getAxisColor().getValue());
        ((NumberAxis) plot.getRangeAxis()).setTickLabelPaint(settings.getAxisColor().getValue());
        plot.getRangeAxis().setAutoRange(true);
        plot.setBackgroundPaint(settings.getPlotBackgrownd().getValue());
        chart.setBackgroundPaint(settings.getPlotBackgrownd().getValue());

        return chart;
    }

    private JFreeChart createRencoChart(OHLCDataset dataset) {
        // The factory builds a high-low chart, and its renderer is then swapped for a
        // CandleRenderer so renko bricks draw as candles.
        JFreeChart chart = ChartFactory.createHighLowChart(null, "Time", "Price", dataset, true);

        XYPlot plot = (XYPlot) chart.getPlot();

        CandleRenderer renderer = new CandleRenderer(settings);
        plot.setRenderer(renderer);
        renderer.setDefaultStroke(new BasicStroke(2.0f));
        renderer.setSeriesPaint(0, Color.BLUE);

        // The renko series has its own label array, so the domain axis uses data.getRenkolabels()
        // instead of the time labels.
        SymbolAxis dateAxis = new SymbolAxis("", data.getRenkolabels());
        dateAxis.setLowerMargin(0.02);
        dateAxis.setUpperMargin(0.02);
        dateAxis.setGridBandsVisible(false);
        dateAxis.setTickUnit(new NumberTickUnit(15));
        dateAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        dateAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        plot.setDomainAxis(dateAxis);

        final NumberAxis yAxis1 = (NumberAxis) plot.getRangeAxis();
        yAxis1.setAutoRangeIncludesZero(false);

        Stroke dashedStroke1 = new BasicStroke(0.01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                0.5f, new float[] { 1.0f, 5.0f }, 0.0f);

        plot.setRangeGridlineStroke(dashedStroke1);

        plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
        ((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(false);
        ((NumberAxis) plot.getRangeAxis()).setAxisLinePaint(settings.getAxisColor().getValue());
        ((NumberAxis) plot.getRangeAxis()).setTickLabelPaint(settings.getAxisColor().getValue());
        plot.getRangeAxis().setAutoRange(true);
        plot.setBackgroundPaint(settings.getPlotBackgrownd().getValue());
        chart.setBackgroundPaint(settings.getPlotBackgrownd().getValue());

        chart.removeLegend();

        return chart;
    }

    /**
     * Point-and-figure chart on a category plot: series 0 draws diagonal crosses in the up-candle
     * colour and series 1 draws ellipses in the down-candle colour.
     */
    private JFreeChart createPnFChart(MultiValueCategoryDataset dataset) {
        ScatterRenderer renderer = new ScatterRenderer();
        renderer.setSeriesShape(0, ShapeUtilities.createDiagonalCross(3, 1));
        renderer.setSeriesShape(1, new Ellipse2D.Double(-6.0, -3.0, 6.0, 6.0));
        renderer.setSeriesPaint(0, settings.getUpCandleColor().getValue());
        renderer.setSeriesPaint(1, settings.getDownCandleColor().getValue());
        // A zero item margin keeps the X and O columns of one category next to each other.
        renderer.setItemMargin(0.0);

        CategoryPlot plot = new CategoryPlot(dataset, new CategoryAxis("Category"), new NumberAxis(
                "Value"), renderer);
        plot.setBackgroundPaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.WHITE);

        Stroke dashedStroke1 = new BasicStroke(0.01f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                0.5f, new float[] { 1.0f, 5.0f }, 0.0f);

        plot.setRangeGridlineStroke(dashedStroke1);

        plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
        ((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(false);
        ((NumberAxis) plot.getRangeAxis()).setAxisLinePaint(settings.getAxisColor().getValue());
        ((NumberAxis) plot.getRangeAxis()).setTickLabelPaint(settings.getAxisColor().getValue());
        plot.getRangeAxis().setAutoRange(true);

        CategoryAxis axis = plot.getDomainAxis();
        axis.setLowerMargin(0.0);
        axis.setUpperMargin(0.0);
        axis.setCategoryMargin(.3);

        plot.setBackgroundPaint(settings.getPlotBackgrownd().getValue());

        // Category labels are hidden.
        axis.setTickLabelsVisible(false);

        JFreeChart chart = new JFreeChart(null, plot);

        chart.setBackgroundPaint(settings.getPlotBackgrownd().getValue());
        chart.removeLegend();

        return chart;
    }

    /**
     * Removes the volatility labels from their renderer and then drops the volatility axis and
     * dataset.
     */
    public void removeVolatilityDataset() {
        if (volatilityDataset != null) {
            for (XYTextAnnotation a : volatilityDataset.getAnnotations()) {
                candlestickSubplot.getRenderer(DataSetIds.VOLATILITY).removeAnnotation(a);
            }
        }

        candlestickSubplot.setRangeAxis(DataSetIds.VOLATILITY, null);
        candlestickSubplot.setDataset(DataSetIds.VOLATILITY, null);
    }

    /**
     * Puts a volatility series on its own axis at DataSetIds.VOLATILITY. Labels of the previous
     * dataset are removed from the renderer before the field is replaced, so they do not stay
     * behind. showUnderlying decides whether the primary price series stays visible.
     */
    public void addVolatilityDataset(VolatilityData dataset, boolean showUnderlying) {
        if (volatilityDataset != null) {
            for (XYTextAnnotation a : volatilityDataset.getAnnotations()) {
                candlestickSubplot.getRenderer(DataSetIds.VOLATILITY).removeAnnotation(a);
            }
        }

        volatilityDataset = dataset;

        NumberAxis yAxis2 = new NumberAxis("Volatility");
        yAxis2.setAutoRangeIncludesZero(false);
        yAxis2.setTickLabelPaint(settings.getAxisColor().getValue());
        yAxis2.setAxisLinePaint(settings.getAxisColor().getValue());
        yAxis2.setLabelFont(yAxis2.getLabelFont().deriveFont(settings.getAxisFontSize().getValue()));
        yAxis2.setLabelPaint(Color.CYAN);

        candlestickSubplot.setRangeAxis(DataSetIds.VOLATILITY, yAxis2);
        candlestickSubplot.mapDatasetToRangeAxis(DataSetIds.VOLATILITY, DataSetIds.VOLATILITY);

        XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

        // Shapes are hidden for every series in the dataset. Only series 0 gets an explicit cyan
        // colour.
        for (int i = 0; i < dataset.getDataset().getSeriesCount(); i++) {
            r.setSeriesShapesVisible(i, false);
        }

        r.setSeriesPaint(0, Color.CYAN);

        // The renderer must be set before the labels are added to it, because the labels are
        // attached through getRenderer at this index.
        candlestickSubplot.setRenderer(DataSetIds.VOLATILITY, r);
        candlestickSubplot.setDataset(DataSetIds.VOLATILITY, dataset.getDataset());

        // The labels are added to the renderer rather than the plot, so they are placed against
        // the volatility axis.
        if (volatilityDataset != null) {
            for (XYTextAnnotation a : volatilityDataset.getAnnotations()) {
                candlestickSubplot.getRenderer(DataSetIds.VOLATILITY).addAnnotation(a);
            }
        }

        // Without the underlying, the primary dataset index is cleared and only volatility shows.
        if (!showUnderlying) {
            candlestickSubplot.setDataset(DataSetIds.PRIMARY, null);
        }

        else {
            candlestickSubplot.setDataset(DataSetIds.PRIMARY, data.getPrimarySeriesCollection());
        }
    }

    /**
     * Clears the spread marker, the spread axis and dataset, and the renderer at the secondary
     * index.
     */
    public void removeSpreadDataset() {
        candlestickSubplot.removeAnnotation(spreadMarker);
        candlestickSubplot.setRangeAxis(DataSetIds.SPREAD, null);
        candlestickSubplot.setDataset(DataSetIds.SPREAD, null);

        candlestickSubplot.setRenderer(DataSetIds.SECONDARY, null);
    }

    /**
     * Only stores the series and marker. They take effect when updateChart next runs in
     * EQUITY_AND_SPREAD mode or when a spread popover opens.
     */
    public void addSpreadDataset(XYSeriesCollection dataset, OrderMarker m) {
        spreadDataset = dataset;
        spreadMarker = m;
    }

    public double getLastTrade() {
        return lastTrade;
    }

    public void setLastTrade(double lastTrade) {
        this.lastTrade = lastTrade;
    }

    public ChartPanel getPanel() {
        return panel;
    }

    public void setPanel(ChartPanel panel) {
        this.panel = panel;
    }

    public String getOptionSymbol() {
        return optionSymbol;
    }

    public void setOptionSymbol(String optionSymbol) {
        this.optionSymbol = optionSymbol;
    }

    public XYPlot getCandlestickSubplot() {
        return candlestickSubplot;
    }

    public void setCandlestickSubplot(XYPlot candlestickSubplot) {
        this.candlestickSubplot = candlestickSubplot;
    }

    /**
     * Rebuilds every indicator from the shared IndicatorUtil lists in three groups: lower
     * subplots, daily subplots, and overlays on the price subplot. It then rebuilds the
     * candle-pattern annotations. Both the old and the selected subplots are removed before the
     * selected ones are added back, so repeated calls do not stack panels.
     */
    public void updateIndicators() {
    	
    	// Collects each lower indicator's panel weight in order, for the tower.
    	ArrayList<Integer> tmp = new ArrayList<Integer>();
    	
        for (BaseIndicator i : IndicatorUtil.oldIndicators) {
            mainPlot.remove(((IIndicator) i).getSubPlot());
        }

        for (BaseIndicator i : IndicatorUtil.selectedIndicators) {
            mainPlot.remove(((IIndicator) i).getSubPlot());
        }

        for (BaseIndicator i : IndicatorUtil.selectedIndicators) {
            
        	// Each indicator gets the current data and underlying before configure and
        	// createDataset run, because both read from them.
        	i.setData(data);
        	
        	i.setUnderlying(Util.getStockSymbol(symbol));
        	
        	((IIndicator) i).configure();
        	((IIndicator) i).createDataset();
        	((IIndicator) i).getSubPlot().getRangeAxis(0).setLabel(i.getName());

        	// Every range axis of the indicator panel gets the axis colour, font and side from
        	// settings, to match the price panel.
        	Font font = new Font("Verdana", Font.PLAIN, settings.getAxisFontSize().getValue());
            for (int ndx=0; ndx<((IIndicator) i).getSubPlot().getRangeAxisCount(); ++ndx) {
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setLabelPaint(settings.getAxisColor().getValue());
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setTickLabelFont(font);
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setTickLabelPaint(settings.getAxisColor().getValue());
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setAxisLinePaint(settings.getAxisColor().getValue());

                if (!settings.getxAxisOnLeft().getValue()) {
                    ((IIndicator) i).getSubPlot().setRangeAxisLocation(ndx, AxisLocation.TOP_OR_RIGHT);
                } else {
                    ((IIndicator) i).getSubPlot().setRangeAxisLocation(ndx, AxisLocation.BOTTOM_OR_LEFT);
                }
            }

            ((IIndicator) i).getSubPlot().removeAnnotation(xHair);
            ((IIndicator) i).getSubPlot().removeAnnotation(yHair);

            // The crosshairs are removed and added back per setting, so they appear on indicator
            // panels too without doubling up.
            if (settings.getCrossHairOnOff().getValue()) {
                ((IIndicator) i).getSubPlot().addAnnotation(xHair);
                ((IIndicator) i).getSubPlot().addAnnotation(yHair);
            }
            
            
            int x = 1;
            
            // A "Panel Size" parameter sets the panel's height weight. Without it the weight is 1.
            if(i.getParameters().containsKey("Panel Size")){
            	x = i.getParameters().get("Panel Size").getIntValue();
            	tmp.add(x);
            }
            else {
        	tmp.add(1);
            }
            
            mainPlot.add(((IIndicator) i).getSubPlot(), x);
        }
        
        // The tower gets the weights in the same order the panels were added.
        if(tower != null){
        	tower.updateIndicators(tmp, settings);
        }
        
        for (BaseIndicator i : IndicatorUtil.daily_oldIndicators) {
            mainPlot.remove(((IIndicator) i).getSubPlot());
        }

        for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
            mainPlot.remove(((IIndicator) i).getSubPlot());
        }

        // Daily indicators get chart interval 1 on DAYS and 0 otherwise, and are added with the
        // default weight.
        for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
            
        	if(chartInterval == ChartIntervals.DAYS){
        		i.setChartInterval(1);
        	}
        	else {
        		i.setChartInterval(0);
        	}
        	
        	i.setData(data);
        	
        	i.setUnderlying(Util.getStockSymbol(symbol));
        	
        	((IIndicator) i).configure();
        	((IIndicator) i).createDataset();
        	((IIndicator) i).getSubPlot().getRangeAxis(0).setLabel(i.getName());

        	Font font = new Font("Verdana", Font.PLAIN, settings.getAxisFontSize().getValue());
            for (int ndx=0; ndx<((IIndicator) i).getSubPlot().getRangeAxisCount(); ++ndx) {
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setLabelPaint(settings.getAxisColor().getValue());
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setTickLabelFont(font);
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setTickLabelPaint(settings.getAxisColor().getValue());
                ((IIndicator) i).getSubPlot().getRangeAxis(ndx).setAxisLinePaint(settings.getAxisColor().getValue());

                if (!settings.getxAxisOnLeft().getValue()) {
                    ((IIndicator) i).getSubPlot().setRangeAxisLocation(ndx, AxisLocation.TOP_OR_RIGHT);
                } else {
                    ((IIndicator) i).getSubPlot().setRangeAxisLocation(ndx, AxisLocation.BOTTOM_OR_LEFT);
                }
            }

            ((IIndicator) i).getSubPlot().removeAnnotation(xHair);
            ((IIndicator) i).getSubPlot().removeAnnotation(yHair);

            if (settings.getCrossHairOnOff().getValue()) {
                ((IIndicator) i).getSubPlot().addAnnotation(xHair);
                ((IIndicator) i).getSubPlot().addAnnotation(yHair);
            }
            
            mainPlot.add(((IIndicator) i).getSubPlot());
        }

     
        // For each deselected overlay, its dataset and renderer are cleared. Some overlays also
        // own a second dataset, axis or pivot annotations, which are cleared by name.
        for (BaseIndicator i : IndicatorUtil.upper_oldIndicators) {
        	candlestickSubplot.setDataset(((IIndicator)i).getDatasetId(), null);
            candlestickSubplot.setRenderer(((IIndicator)i).getDatasetId(), null);

            if (i.getName().equalsIgnoreCase("Dot")) {
                candlestickSubplot.setDataset(DataSetIds.DOT, null);
                candlestickSubplot.setRenderer(DataSetIds.DOT, null);
            }
            
            else if (i.getName().equalsIgnoreCase("Bollinger Bands")) {
                candlestickSubplot.setDataset(DataSetIds.BOLLINGER_DIF, null);
                candlestickSubplot.setRenderer(DataSetIds.BOLLINGER_DIF, null);
            }
            
            else if (i.getName().equalsIgnoreCase("Ichimoku Cloud")) {
                candlestickSubplot.setDataset(DataSetIds.ICHIMOKU_DIF, null);
                candlestickSubplot.setRenderer(DataSetIds.ICHIMOKU_DIF, null);
            }
            
            else if (i.getName().equalsIgnoreCase("Volume Upper")) {
                candlestickSubplot.setRangeAxis(DataSetIds.VOLUMEUPPER, null);
            } 
            
            else if (i.getName().equalsIgnoreCase("VWAP")) {
                candlestickSubplot.setRangeAxis(DataSetIds.VWAPUPPER, null);
            } 
            
            else if (i.getName().equalsIgnoreCase("SAR")) {
                candlestickSubplot.setRangeAxis(DataSetIds.SAR, null);
            } 
            
            else if (i.getName().equalsIgnoreCase("Pivot Points")) {
            	for (XYAnnotation x : pivotPoints) {
        	    		candlestickSubplot.removeAnnotation(x);
        	    	}
        	    	
        	    	pivotPoints.clear();
            	}
      
        	
        }

        // Selected overlays are added into the price subplot at their own dataset id. Named
        // overlays add their extra fill dataset, volume axis or pivot annotations.
        for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
        	
        	i.setData(data);
        	((IIndicator) i).createDataset();
        	((IIndicator) i).configure();
          	candlestickSubplot.setDataset(((IIndicator)i).getDatasetId(), i.getDatasetX());
          	candlestickSubplot.setRenderer(((IIndicator)i).getDatasetId(), (XYItemRenderer) ((IIndicator) i).getRenderer());
          	
            if (i.getName().equalsIgnoreCase("Dot")) {
            	IndicatorDot b = (IndicatorDot) i;
                candlestickSubplot.setDataset(DataSetIds.DOT, b.getDifCollection());
                candlestickSubplot.setRenderer(DataSetIds.DOT, b.getDifRendere());
            }
            
            else if (i.getName().equalsIgnoreCase("Bollinger Bands")) {
            	IndicatorBolllinger b = (IndicatorBolllinger) i;
            	// The Bollinger fill dataset is added only when the "Fill" parameter is true.
            	if (i.getParameters().get("Fill").getBooleanValue()) {
            	    candlestickSubplot.setDataset(DataSetIds.BOLLINGER_DIF, b.getDifCollection());
                    candlestickSubplot.setRenderer(DataSetIds.BOLLINGER_DIF, b.getDifRendere());
            	}
            } 
            
            else if (i.getName().equalsIgnoreCase("Ichimoku Cloud")) {
            	IndicatorIchimoku b = (IndicatorIchimoku) i;
                candlestickSubplot.setDataset(DataSetIds.ICHIMOKU_DIF, b.getDifCollection());
                candlestickSubplot.setRenderer(DataSetIds.ICHIMOKU_DIF, b.getDifRendere());
            } 
            
            else if (i.getName().equalsIgnoreCase("Volume Upper")) {
            	// Volume overlay gets its own range axis labelled "Volume", mapped at
            	// DataSetIds.VOLUMEUPPER.
            	IndicatorVolumeUpper b = (IndicatorVolumeUpper) i;
            	NumberAxis yAxis2 = new NumberAxis(data.getSecondarySymbol());
            	yAxis2.setAutoRangeIncludesZero(false);
                yAxis2.setTickLabelPaint(settings.getAxisColor().getValue());
                yAxis2.setAxisLinePaint(settings.getAxisColor().getValue());
                yAxis2.setLabelFont(yAxis2.getLabelFont().deriveFont(settings.getAxisFontSize().getValue()));
                yAxis2.setLabelPaint(settings.getAxisColor().getValue());
                yAxis2.setLabel("Volume");

                candlestickSubplot.mapDatasetToRangeAxis(DataSetIds.VOLUMEUPPER, DataSetIds.VOLUMEUPPER);
                candlestickSubplot.setRangeAxis(DataSetIds.VOLUMEUPPER, yAxis2);
            } 
            
            else if (i.getName().equalsIgnoreCase("SAR")) {
            	IndicatorSar sar = (IndicatorSar) i;
            } 
            
            else if (i.getName().equalsIgnoreCase("Pivot Points")) {
            	// Pivot annotations go on the plot and into pivotPoints, so the next rebuild or
            	// clearDrawings can remove them.
            	IndicatorPivot b = (IndicatorPivot) i;
        		((IndicatorPivot)i).configure();
        	    for(XYAnnotation a: ((IndicatorPivot)i).getAxisAnnotations()){
        	    	pivotPoints.add(a);
        	    	candlestickSubplot.addAnnotation(a);
        	    }
            }
          }
        
        // Old candle-pattern annotations are removed from the plot and the list is cleared,
        // so it only holds the annotations added by the latest rebuild.
        for(XYPointerAnnotation a: candlePatternAnnotations){
        	candlestickSubplot.removeAnnotation(a);
        }
        candlePatternAnnotations.clear();
        
        // Each selected pattern name is matched case-insensitively. Its pointers go on the plot
        // and into candlePatternAnnotations. Unknown names add nothing.
        for (String s: IndicatorUtil.selectedCandlePatterns) {
        	
        	if(s.equalsIgnoreCase("Doji")){
        		List<XYPointerAnnotation> l = CandlePatterns.getDoji(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
        			candlestickSubplot.addAnnotation(a);
        		}
        	}
        	
        	else if(s.equalsIgnoreCase("Morning Star")){
        		List<XYPointerAnnotation> l = CandlePatterns.getMorningStar(data);
        		for(XYPointerAnnotation a : l){
             		candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("3 Black Crows")){
        		List<XYPointerAnnotation> l = CandlePatterns.get3BlackCrow(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
        			candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("3 White Soldiers")){
        		List<XYPointerAnnotation> l = CandlePatterns.get3WhiteSoldiers(data);
        		for(XYPointerAnnotation a : l){
             		candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Abandoned Baby")){
        		List<XYPointerAnnotation> l = CandlePatterns.getAbandonedBaby(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Dark Cloud Cover")){
        		List<XYPointerAnnotation> l = CandlePatterns.getDarkCloudCover(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
	            	candlestickSubplot.addAnnotation(a);
	            }
        	}
          	
        	else if(s.equalsIgnoreCase("Engulfing")){
        		List<XYPointerAnnotation> l = CandlePatterns.getEngulfing(data);
        		for(XYPointerAnnotation a : l){
        		candlePatternAnnotations.add(a);
             	candlestickSubplot.addAnnotation(a);
             }
          }
        	
        	else if(s.equalsIgnoreCase("Evening Star")){
        		List<XYPointerAnnotation> l = CandlePatterns.getEveningStar(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Harami")){
        		List<XYPointerAnnotation> l = CandlePatterns.getHarami(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Other Doji")){
        		List<XYPointerAnnotation> l = CandlePatterns.getOtherDoji(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
       }
        
        chart.fireChartChanged();
    }
    
    /**
     * Refreshes indicator data for new prices without rebuilding panels or renderers. Each
     * indicator's failure is printed and skipped, so one bad indicator does not stop the others.
     * Candle patterns are recomputed in full.
     */
    public void updateIndicators_DataOnly() {

        for (BaseIndicator i : IndicatorUtil.selectedIndicators) {
        	try{
        		i.setData(data);
        		((IIndicator) i).updateDataset();
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        // Daily indicators get the same interval flag as in updateIndicators before they are
        // refreshed.
        for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
        	try{
        		if(chartInterval == ChartIntervals.DAYS){
            		i.setChartInterval(1);
            	}
            	else {
            		i.setChartInterval(0);
            	}
            	
            	i.setData(data);
        		((IIndicator) i).updateDataset();
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }

        for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
        	try{
        		i.setData(data);
        		((IIndicator) i).updateDataset();
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        // Old pattern pointers are removed before the patterns are found again in the new data.
        for(XYPointerAnnotation a: candlePatternAnnotations){
        	candlestickSubplot.removeAnnotation(a);
        }
        candlePatternAnnotations.clear();
        
        for (String s: IndicatorUtil.selectedCandlePatterns) {
        	
        	if(s.equalsIgnoreCase("Doji")){
        		List<XYPointerAnnotation> l = CandlePatterns.getDoji(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
        			candlestickSubplot.addAnnotation(a);
        		}
        	}
        	
        	else if(s.equalsIgnoreCase("Morning Star")){
        		List<XYPointerAnnotation> l = CandlePatterns.getMorningStar(data);
        		for(XYPointerAnnotation a : l){
             		candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("3 Black Crows")){
        		List<XYPointerAnnotation> l = CandlePatterns.get3BlackCrow(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
        			candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("3 White Soldiers")){
        		List<XYPointerAnnotation> l = CandlePatterns.get3WhiteSoldiers(data);
        		for(XYPointerAnnotation a : l){
             		candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Abandoned Baby")){
        		List<XYPointerAnnotation> l = CandlePatterns.getAbandonedBaby(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Dark Cloud Cover")){
        		List<XYPointerAnnotation> l = CandlePatterns.getDarkCloudCover(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
	            	candlestickSubplot.addAnnotation(a);
	            }
        	}
          	
        	else if(s.equalsIgnoreCase("Engulfing")){
        		List<XYPointerAnnotation> l = CandlePatterns.getEngulfing(data);
        		for(XYPointerAnnotation a : l){
        		candlePatternAnnotations.add(a);
             	candlestickSubplot.addAnnotation(a);
             }
          }
        	
        	else if(s.equalsIgnoreCase("Evening Star")){
        		List<XYPointerAnnotation> l = CandlePatterns.getEveningStar(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Harami")){
        		List<XYPointerAnnotation> l = CandlePatterns.getHarami(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
        	
        	else if(s.equalsIgnoreCase("Other Doji")){
        		List<XYPointerAnnotation> l = CandlePatterns.getOtherDoji(data);
        		for(XYPointerAnnotation a : l){
        			candlePatternAnnotations.add(a);
             		candlestickSubplot.addAnnotation(a);
             	}
           }
       }
        
        chart.fireChartChanged();
    }
    
    /**
     * Removes the annotations of the given Fibonacci and price-channel drawings, plus all
     * pivot-point annotations. Other drawing types in the list are left as they are.
     */
    public void clearDrawings(ArrayList<BaseDrawing> drawings){
   	 for (BaseDrawing d : drawings) {
   		if(d instanceof Fibonacci){
   			IDrawing i = ((IDrawing) d);
       	    for(XYAnnotation a: i.getAxisAnnotations()){
       	    	candlestickSubplot.removeAnnotation(a);
       	    }
   		}
   		else if (d instanceof PriceChanel){
   			IDrawing i = ((IDrawing) d);
      	    for(XYAnnotation a: i.getAxisAnnotations()){
      	    	candlestickSubplot.removeAnnotation(a);
      	    }
   		}
   	 }
   	
   	for(XYAnnotation a: pivotPoints){
		candlestickSubplot.removeAnnotation(a);
	}
   }


   /**
    * Redraws the current notes, with pending ones dropped first.
    */
   public void updateNotes() {
	   updateNotes(activeNotes);
   }
   
   /**
    * Takes the note's pointer and image off the plot. The note stays in activeNotes.
    */
   public void removeNote(Note n){
	   	candlestickSubplot.removeAnnotation(n.getPointer());
		candlestickSubplot.removeAnnotation(n.getImageannotation());
   }

    /**
     * Replaces the drawn notes with the given list. Pending notes are dropped from activeNotes,
     * the remaining ones are removed from the plot, and every note in the list is drawn. A failure
     * on one note is handled and does not stop the rest.
     */
    public void updateNotes(ArrayList<Note> notes) {
    	  Iterator<Note> iterator = activeNotes.iterator();
    	  
    	    while (iterator.hasNext()) {
    	    	Note n = iterator.next();
    	    	
    	        if (n.isPending()) {
    	            iterator.remove();
    	        }
    	    } 
    	
        for (Note n : activeNotes) {
			candlestickSubplot.removeAnnotation(n.getPointer());
			candlestickSubplot.removeAnnotation(n.getImageannotation());
		}

		for (Note n : notes) {
			// Loading notes first get the data, panel, chart and plot they draw against. Other
			// notes only rebuild their image and annotation.
			if (n.isLoading()) {
				try {
					n.setChartData(data);
					n.setPanel(panel);
					n.setChart(chart);
					n.setCandlePlot(candlestickSubplot);

					n.createImage(data, panel, chart, candlestickSubplot, settings);

					candlestickSubplot.addAnnotation(n.createAnnotation());
				} catch (Exception e) {
					Util.handleException(e);
				}
			} else {
				try {
					n.createImage(data, getPanel(), chart, candlestickSubplot, settings);
					candlestickSubplot.addAnnotation(n.createAnnotation());
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}
 
		// The given list itself becomes activeNotes, so later changes to it by the caller show up
		// here.
		activeNotes = notes;
    }
    
    /**
     * Replaces the line with this key by a new Line built from its points, labels and style, then
     * returns to NORMAL and announces the new key. Keys match case-insensitively, and if several
     * lines match, the last one in the list is used.
     */
    public void lineEdited(String key){
    	//First, locate the line we finished editing
    	Line tmpLine = null;
    	for(Line l: activeLines) {
    		if(l.getKey().equalsIgnoreCase(key)){
    			tmpLine = l;
    		}
    	}
    	

		// An unknown key changes nothing.
		if (tmpLine == null) {
			return;
		}
    	
        // Then remove the original line object and create a new line annotation
    	removeLine(tmpLine);
    	
        // The new Line is built from the stored points and labels and then given the old colour,
        // size and style.
        Line line = new Line(tmpLine.getX1(), tmpLine.getY1(), tmpLine.getX2(), tmpLine.getY2(), tmpLine.getX1Date(), tmpLine.getX1Time(),
	    tmpLine.getX2Date(), tmpLine.getX2Time(), data, panel, chart, candlestickSubplot, settings);

    	line.setColor(tmpLine.getColor());
    	line.setLineSize(tmpLine.getLineSize());
    	line.setLineStyle(tmpLine.getLineStyle());
    	line.setX1(tmpLine.getX1());
    	
    	activeLines.add(line);

    	clearTempLine();
    	chartMode = ChartMode.NORMAL;

    	Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_LINES, line.getKey());
    }
    
    public void updateLines() {
        updateLines(activeLines);
    }
    
    /**
     * Removes the line's annotation and every entry in activeLines with the same key, compared
     * case-insensitively.
     */
    public void removeLine(Line n){
  		candlestickSubplot.removeAnnotation(n.getLine());
		
		Iterator<Line> iterator = activeLines.iterator();
		  
		 while (iterator.hasNext()) {
			 Line line = iterator.next();
			 if(line.getKey().equalsIgnoreCase(n.getKey())){
				 iterator.remove();
			 }
		 } 
    }
    
    /**
     * Replaces the drawn lines with the given list. Pending lines are dropped, the rest are
     * removed from the plot, and each new line is added as its translated form against the current
     * data.
     */
    public void updateLines(ArrayList<Line> lines) {
    	
        Iterator<Line> iterator = activeLines.iterator();
  	    
  	    while (iterator.hasNext()) {
  	    	Line n = iterator.next();
  	    	
  	        if (n.isPending()) {
  	            iterator.remove();
  	        }
  	    } 
  	    
        for(Line n: activeLines){
        	candlestickSubplot.removeAnnotation(n.getLine());
        }
		
		for(Line n: lines){
			candlestickSubplot.addAnnotation(n.getTranslatedLine(data));
		}
		
		// As with notes, the given list itself becomes activeLines.
		activeLines = lines;
    }

 /**
  * Redraws all drawings. Previous annotations are removed from both the plot and the default
  * renderer, because channel boxes live on the renderer. Fibonacci, channel and support/resistance
  * drawings become annotations, and any other drawing becomes a dataset and renderer at its own
  * id. A null list only clears.
  */
 public void updateDrawings(ArrayList<BaseDrawing> drawings){
    	
    	for (XYAnnotation d : activeDrawings) {
			candlestickSubplot.removeAnnotation(d);
			candlestickSubplot.getRenderer().removeAnnotation(d);
		}

		activeDrawings.clear(); 

		if (drawings == null) {
			return;
		}
		
		 for (BaseDrawing d : drawings) {
			if(d instanceof Fibonacci){
				IDrawing i = ((IDrawing) d);
				((Fibonacci) d).configure();
				((Fibonacci) d).updateDataset();
				 for(XYAnnotation a: i.getAxisAnnotations()){
					 candlestickSubplot.addAnnotation(a);
					activeDrawings.add(a);
				 }
			}
			
			else if (d instanceof PriceChanel){
				IDrawing i = ((IDrawing) d);
				((PriceChanel) d).configure();
          	    ((PriceChanel) d).updateDataset();
          	 
          	  	for(XYAnnotation a: i.getAxisAnnotations()){
      	    	   candlestickSubplot.addAnnotation(a);
      	    	   activeDrawings.add(a);
      	    	   
      	    	   // The channel box goes into the renderer's background layer, so it is drawn
      	    	   // behind the candles.
      	    	   candlestickSubplot.getRenderer().addAnnotation(((PriceChanel) d).getBox(), Layer.BACKGROUND);
  					activeDrawings.add(((PriceChanel) d).getBox());
      	       }
         	}
			
			else if (d instanceof SupportResistance){
				IDrawing i = ((IDrawing) d);
				((SupportResistance) d).configure();
          	    ((SupportResistance) d).updateDataset();
          	 
          	  	for(XYAnnotation a: i.getAxisAnnotations()){
      	    	   candlestickSubplot.addAnnotation(a);
      	    	   activeDrawings.add(a);
      	       }
         	}
			
			else {
				// Other drawing types are plotted as series at the id the drawing reports.
				IDrawing i = ((IDrawing) d);
	        	candlestickSubplot.setDataset(d.getDrawingDatasetId(), i.getDataset());
	        	candlestickSubplot.setRenderer(d.getDrawingDatasetId(), (XYItemRenderer) i.getRenderer());
			}
		 }
    }

    /**
     * Clears the dataset ids of deselected averages and adds the selected ones into the price
     * subplot. In EQUITY_AND_EQUITY mode, selected averages are not drawn.
     */
    public void updateAverages() {
        for (BaseIndicator i : IndicatorUtil.avg_oldIndicators) {
            IndicatorAverage ind = (IndicatorAverage) i;
            candlestickSubplot.setDataset(ind.getAvgDatasetId(), null);
            candlestickSubplot.setRenderer(ind.getAvgDatasetId(), null);
        }

        if (chartDisplayMode != ChartDisplayMode.EQUITY_AND_EQUITY) {
            for (BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
                IndicatorAverage ind = (IndicatorAverage) i;
                
                i.setData(data);
                ((IIndicator) i).createDataset();
                ((IIndicator) i).configure();
                candlestickSubplot.setDataset(ind.getAvgDatasetId(), i.getDatasetX());
                candlestickSubplot.setRenderer(ind.getAvgDatasetId(), (XYItemRenderer) ((IIndicator) i).getRenderer());
            }
        }
        chart.fireChartChanged();
    }

    /**
     * Refreshes the data of the selected averages without touching their renderers or dataset
     * slots.
     */
    public void updateAverages_DataOnly() {
        for (BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
            IndicatorAverage ind = (IndicatorAverage) i;
                i.setData(data);
                ind.updateDataset();
        }
        
        chart.fireChartChanged();
    }
    
    /**
     * Copies the tower's value range to the price axis on the Swing event thread. In option mode
     * it does nothing unless the overlay is on.
     */
    public void syncRangeWithTower(final Range r){

      if(chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION && !overlayOptionsChart) return;
      
      CoreSwingUtils.invokeOnEventDispatchThread( new Runnable()
      {
          @Override
          public void run ()
          {
        	  candlestickSubplot.getRangeAxis().setRange(r);
          }
      } );
    }

	public ChartTower getTower() {
		return tower;
	}

	public void setTower(ChartTower tower) {
		this.tower = tower;
	}

	public OptionContract getOc() {
		return oc;
	}

	public void setOc(OptionContract oc) {
		this.oc = oc;
	}

	public boolean isOverlayOptionsChart() {
		return overlayOptionsChart;
	}

	public void setOverlayOptionsChart(boolean overlayOptionsChart) {
		this.overlayOptionsChart = overlayOptionsChart;
	}

	public OrderTicketPanel getChartTicketPanel() {
		return chartTicketPanel;
	}

	public void setChartTicketPanel(OrderTicketPanel chartTicketPanel) {
		this.chartTicketPanel = chartTicketPanel;
	}
	
	/**
	 * Draws the strike annotations for a set of option legs. Each leg with a contract first gets
	 * implied values at the mid of its bid and ask (bid 1.20 and ask 1.30 give 1.25). The previous
	 * annotations are then removed, and the marker is rebuilt against the price subplot.
	 */
	public void updateChartTrade(ArrayList<OptionLegRecord> legs, double price, boolean loadChart){
	    
		// With null legs the implied values are skipped, but the marker is still rebuilt from the
		// null list.
		if(legs != null){
		for(OptionLegRecord l: legs){
	    	if(l.optionContract != null){
	    		greeks.calcImplied(l.optionContract, price, (l.optionContract.getBid() + l.optionContract.getAsk()) / 2, System.currentTimeMillis());
	    	}
	    }
		}
		
	    for (XYRangeValueAnnotation a : chartTradeMarker.getOldAnnotations()) {
            candlestickSubplot.removeAnnotation(a);
        }

        // The plot and order type 1 are set before create, which builds the new annotations.
        chartTradeMarker.setPlot(candlestickSubplot);
	    chartTradeMarker.setOrderType(1);
		
        chartTradeMarker.create(legs);

        for (XYRangeValueAnnotation a : chartTradeMarker.getStrikeAnnotations()) {
            candlestickSubplot.addAnnotation(a);
        }
    }

	/**
	 * Exposes the panel's own UI delegate through super.getUI().
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
	
    /**
     * Inner listener with direct access to THChart's fields. Click and move handling both read
     * chartMode and change the plot's annotations.
     */
    public class MyChartMouseListener implements ChartMouseListener{
	    /**
	     * Handles a click according to chartMode. Drawing states record a point and move to the
	     * next state or finish. In NORMAL mode a click on a marker starts a trade or modify. A
	     * click on a note, line or handle opens or acts on it. A click in a trade state opens the
	     * order popover. The first step always removes any line edit handles.
	     */
	    @Override
	    public void chartMouseClicked(ChartMouseEvent event) {
	    	removeEditLineMenu();
	    	
	    	if(chartMode == ChartMode.LINE_NEW_POINT1){
	    		//First point of a line was placed.
	    		 candlestickSubplot.removeAnnotation(tempAnnotation);
	    		    Rectangle2D dataArea = panel.getScreenDataArea();
	     	      	JFreeChart chart = event.getChart();
	     		    XYPlot plot = (XYPlot) chart.getPlot();
	     		   
	     		    ValueAxis xAxis = plot.getDomainAxis();
	     		    // x comes from the combined plot's domain axis over the whole data area and
	     		    // becomes NaN outside the axis range. In Java, (int)NaN is 0, so an outside
	     		    // click takes label 0.
	     		    double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
	     		    if (!xAxis.getRange().contains(x)) { x = Double.NaN; }
	     		   
	     		    double y = candlestickSubplot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.RIGHT);
	     		    // The price used is getCorrectY's, read from the subplot under the pointer.
	     		    y = getCorrectY(event);
	     		   
	     		    clearTempLine();
	     		    int xx = (int)x;
	     		    tmpLine.setX1Time(data.getLabels()[xx]);
	     	        tmpLine.setX1Date(data.getLabelsDates()[xx]);
	     	      
	     	        tmpLine.setX2Time(data.getLabels()[xx]);
	    	        tmpLine.setX2Date(data.getLabelsDates()[xx]);
	    	        
	    	        tmpLine.setX1(x);
	       	        tmpLine.setY1(y);
	       	        tmpLine.setX2(x);
	       	        tmpLine.setY2(y);
	       	     
	       	        // The next click is handled by the LINE_NEW_POINT2 branch, and moves now
	       	        // preview point 2.
	       	        chartMode = ChartMode.LINE_NEW_POINT2;
	       	        return;
	    	}
	    	
	    	else if(chartMode == ChartMode.LINE_NEW_POINT2){
	    		//Second point of a line was placed.
	    		Rectangle2D dataArea = panel.getScreenDataArea();
	         	JFreeChart chart = event.getChart();
	    	    XYPlot plot = (XYPlot) chart.getPlot();
	    	   
	    	    ValueAxis xAxis = plot.getDomainAxis();
	    	    double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
	    	    if (!xAxis.getRange().contains(x)) { x = Double.NaN; }
	    	   
	    	    double y = candlestickSubplot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.RIGHT);
	    	    y = getCorrectY(event);
	    	    int xx = (int)x;
	    	    
	    	    tmpLine.setX2Time(data.getLabels()[xx]);
	    	    tmpLine.setX2Date(data.getLabelsDates()[xx]);
	    	    tmpLine.setX2(x);
	    	    tmpLine.setY2(y);
	    	    
	    	    // The finished line is built from tmpLine's two points and their labels, added to
	    	    // activeLines, and announced with its key so other views can update.
	    	    Line line = new Line(tmpLine.getX1(), tmpLine.getY1(), tmpLine.getX2(), tmpLine.getY2(), tmpLine.getX1Date(), tmpLine.getX1Time(),
	    	    tmpLine.getX2Date(), tmpLine.getX2Time(), data, panel, chart, candlestickSubplot, settings);
	    	   
	    	    activeLines.add(line);
	     	    clearTempLine();
	    	    
	    	    candlestickSubplot.removeAnnotation(tempAnnotation);
	    	    chartMode = ChartMode.NORMAL;
	    	    Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_LINES, line.getKey());
	    	    return;
	    	}
	    	
	    	else if(chartMode == ChartMode.LINE_LEFT || chartMode == ChartMode.LINE_MID || chartMode == ChartMode.LINE_RIGHT){
	    		//Moved point of an edited line was placed.
	    		  Line line = new Line(tmpLine.getX1(), tmpLine.getY1(), tmpLine.getX2(), tmpLine.getY2(), tmpLine.getX1Date(), tmpLine.getX1Time(),
	    	      tmpLine.getX2Date(), tmpLine.getX2Time(), data, panel, chart, candlestickSubplot, settings);
	    		
	    		  // Finishing an edit builds a new line from the moved points and gives it the
	    		  // edited line's colour, size and style. The edited line was removed from
	    		  // activeLines when the move began.
	    		  line.setColor(editedLine.getColor());
	    		  line.setLineSize(editedLine.getLineSize());
	    		  line.setLineStyle(editedLine.getLineStyle());
	    		  line.setX1(editedLine.getX1());
	    		  
	    		  activeLines.add(line);
	    		  
	    		  clearTempLine();
	    		  candlestickSubplot.removeAnnotation(tempAnnotation);
	    		  chartMode = ChartMode.NORMAL;
	    		  Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_LINES, line.getKey());
	    		  return;
	    	}
	    	
	    	else if(chartMode == ChartMode.NOTES){
	    		// A note is created at the clicked position with that position's labels, added to
	    		// activeNotes, and its popover opens at the click so its text can be entered.
	    		candlestickSubplot.removeAnnotation(tempAnnotation);
	    		Rectangle2D dataArea = panel.getScreenDataArea();
	         	JFreeChart chart = event.getChart();
	    	    XYPlot plot = (XYPlot) chart.getPlot();
	    	   
	    	    ValueAxis xAxis = plot.getDomainAxis();
	    	    double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
	    	    if (!xAxis.getRange().contains(x)) { x = Double.NaN; }
	    	   
	    	    double y = candlestickSubplot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.RIGHT);
	    	    y = getCorrectY(event);
	    	    int xx = (int)x;
	    	    Note note = new Note("", x, y, data.getLabels()[xx], data.getLabelsDates()[xx], data, panel, chart, candlestickSubplot, settings);
	    	    activeNotes.add(note); 
	    	    createNotePopup(event.getTrigger().getLocationOnScreen().x, event.getTrigger().getLocationOnScreen().y, note);
	    	    chartMode = ChartMode.NORMAL;
	    	    return;
	    	}
	    	
	     else if(chartMode == ChartMode.SUPPORT_POINT){
	    	 	// The preview level is removed, and the clicked price goes to the parent as a new
	    	 	// support level.
	    	 	clearTempSupportResistance();
	    	 	candlestickSubplot.removeAnnotation(tmpSupportResistance.getAxisAnnotations().get(0));
	    	 	
	    	 	double p = getCorrectY(event);
		    	 parent.onNewSupport(p);
		       	chartMode = ChartMode.NORMAL;
		       	return;
	    }
	    
	     else if(chartMode == ChartMode.RESISTANCE_POINT){
	    	 	// Same as support, but the price goes to the parent as a resistance level.
	    	 	clearTempSupportResistance();
	    	 	candlestickSubplot.removeAnnotation(tmpSupportResistance.getAxisAnnotations().get(0));
	    	 	
	    	 	double p = getCorrectY(event);
		    	parent.onNewResistance(p);
		       	chartMode = ChartMode.NORMAL;
		       	return;
	     }
	    
	    
	    else if(chartMode == ChartMode.PRICE_CHANNEL_FIRST_POINT){
	    	//First point of price chanel!
	         if(candlestickSubplot.getDomainAxis() == null){
	        	 // Without a domain axis the click is ignored, and the mode stays on the first
	        	 // point.
	        	 return;
	         }
	         
	         Rectangle2D dataArea = panel.getScreenDataArea();
	         double x = candlestickSubplot.getDomainAxis().java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
	         
	         // The first click fixes the channel's zero point in time, with its date and time
	         // labels, and puts both channel points at the clicked price.
	         tempChanel.setZeroPoint(x);
	         int xx = (int)x;
	         tempChanel.setZx1Date(data.getLabelsDates()[xx]);
	         tempChanel.setZx1Time(data.getLabels()[xx]);
	         
	         tempChanel.setPoint1(getCorrectY(event));
	         tempChanel.setPoint2(getCorrectY(event));
	         tempChanel.setData(data);
	         tempChanel.createDataset();
	         
	         // Both channel prices start at the first click's price, and updateTempChanel uses
	         // chanelLow as the fixed point while the second point follows the mouse.
	         chanelLow = chanelHigh = getCorrectY(event);
	         
    		 clearTempChanel();
    		 
	         chartMode = ChartMode.PRICE_CHANNEL_SECOND_POINT;
	         return;
	   }
	    
	   else if(chartMode == ChartMode.PRICE_CHANNEL_SECOND_POINT){
		//Second point of price chanel!
		   tempChanel.setPoint2(getCorrectY(event)); 

	       // The second click sets the far channel point. Point 1, point 2 and the zero point then
	       // go to the parent, which owns the finished drawing.
	       chanelHigh = getCorrectY(event);
	       
	       clearTempChanel();
  		   // Index 1 is the single annotation shown during the first-point preview.
  		   candlestickSubplot.removeAnnotation(tempChanel.getAxisAnnotations().get(1));
  		
  		  parent.onNewChannelDrawing(tempChanel.getPoint1(), tempChanel.getPoint2(), tempChanel.getZeroPoint());

           chartMode = ChartMode.NORMAL;
           return;
   }
	    
	    else if(chartMode == ChartMode.FIB_FIRST_POINT){
	    	 //First point of Fibonacci!
	       	    
		       	    fibonachiLow = fibonachiHigh = getCorrectY(event);
		       	    // The first click fixes the zero level. Both levels start at the clicked
		       	    // price, and the mouse then moves the hundred level.
		       	    tempFib.setZerroLevel(fibonachiLow);
		       	 	tempFib.setOneHundredLevel(fibonachiHigh);
		       	 	tempFib.createDataset();
		       	 	
		       	 	 Rectangle2D dataArea = panel.getScreenDataArea();
		       	      JFreeChart chart = event.getChart();
		       		    XYPlot plot = (XYPlot) chart.getPlot();
		       		   
		       		    ValueAxis xAxis = plot.getDomainAxis();
		       		    double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
		       		    if (!xAxis.getRange().contains(x)) { x = Double.NaN; }
		       		   
		       		    double y = candlestickSubplot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.RIGHT);
		       		    y = getCorrectY(event);
		       		    
	       	 		// The preview is cleared, and the next move draws all levels against the fixed
	       	 		// zero level.
	       	 		clearTempfibonacchi();
	       	 		chartMode = ChartMode.FIB_SECOND_POINT;
	       	 		return;
	   }
	    
	    else if(chartMode == ChartMode.FIB_SECOND_POINT){
	    	//Second point of Fibonacci!
	    	fibonachiHigh = getCorrectY(event);    	    
		    clearTempfibonacchi();
		    
		    // The hundred level comes from the second click, and the two prices go to the parent,
		    // which owns the finished drawing.
		    candlestickSubplot.removeAnnotation(tempFib.getAxisAnnotations().get(5));
		    parent.onNewFibonacciDrawing(fibonachiLow, fibonachiHigh);

		    chartMode = ChartMode.NORMAL;
		    return;
	   }
	    
	    else if (isNewTradeLineVisible && chartDisplayMode != ChartDisplayMode.EQUITY){
	    	// In option or spread views with the new-trade line visible, a click pushes the
	    	// theoretical price at the clicked y into the ticket panel. chartTicketPanel must be
	    	// set, and handling continues below.
	    	chartTicketPanel.updatePriceFromChart(chartTradeMarker.getTheo(getCorrectY(event)));
	    }
	    
        int x = event.getTrigger().getX();
        int y = event.getTrigger().getY();
        // The chart entity under the pointer decides the rest: annotation URLs identify notes,
        // lines, handles and markers.
        Object entity = panel.getEntityForPoint(x, y);
        
        event.getEntity();
       
        
        if (entity instanceof XYAnnotationEntity){
        	 // URL text is split on '|'. Formats include NOTE|..., LINE|EDIT, LINE|REMOVE,
        	 // LINE|LEFT|0|0, and LINE|MID|x|y with a data-space midpoint.
        	 String[] data = ((XYAnnotationEntity)entity).getURLText().split("\\|");
      	   
      	   if(data[0].equalsIgnoreCase("NOTE")){
      		  
        		for (Note n : activeNotes) {
        			// A note is found by comparing its key with the whole URL text,
        			// case-insensitively.
        			if(n.getKey().equalsIgnoreCase(((XYAnnotationEntity)entity).getURLText())){
        				createNotePopup(event.getTrigger().getLocationOnScreen().x, event.getTrigger().getLocationOnScreen().y, n);
        			}
        		}
      	   }
      	   else if(data[0].equalsIgnoreCase("LINE")){
      		    if(data[1].equalsIgnoreCase("REMOVE")){
      		    	removeLine(editedLine);
      		    }
      		    
      		    else if(data[1].equalsIgnoreCase("EDIT")){
      		    	editLine(event.getTrigger().getLocationOnScreen().x, event.getTrigger().getLocationOnScreen().y, editedLine);
      		    }
      		    
      		    else if(data[1].equalsIgnoreCase("LEFT")){
      		    	// Dragging an endpoint starts by taking the line out of activeLines. Its
      		    	// annotation becomes oldLine, so the first preview removes it from the plot.
      		    	oldLine =  editedLine.getLine();
      		    	chartMode = ChartMode.LINE_LEFT;
      		    	activeLines.remove(editedLine);
      		    	return;
      		    }
      		    
       		   else if(data[1].equalsIgnoreCase("MID")){
       			    oldLine =  editedLine.getLine();	
       			   	chartMode = ChartMode.LINE_MID;
       			   	      			   	
       			   	// The midpoint stored in the MID handle's URL becomes the reference that
       			   	// editTempLine measures each move against.
       			   	editedLine.setMidx(Double.valueOf(data[2]));
       			    editedLine.setMidy(Double.valueOf(data[3]));
       			    
       			    tmpLine.setMidx(editedLine.getMidx());
       			    tmpLine.setMidy(editedLine.getMidy());
       			   
       			   	activeLines.remove(editedLine);
       			   	return;
      		    }
       		   
       		else if(data[1].equalsIgnoreCase("RIGHT")){
       			    oldLine =  editedLine.getLine();	
      			   	chartMode = ChartMode.LINE_RIGHT;
      			   	activeLines.remove(editedLine);
      			   	return;
     		    }
       		
       		
      else {
        		// A click on a drawn line opens its edit handles. Lines are matched by URL, and
        		// the first match is used.
        		for (Line l : activeLines) {
        				if(l.getLine().getURL().equalsIgnoreCase(((ChartEntity)entity).getURLText())){
        					createEditLineMenu(l);
        					break;
        			}
        		}
        	}
      	   
         }
        }
        
        
         else if(entity instanceof AxisAnnotationEntity && chartMode == ChartMode.NORMAL){
          
          // Marker annotations without a URL are ignored, and the click changes nothing.
          if(((AxisAnnotationEntity)entity).getURLText() == null){
        	  return;
          }
          
          // Clicking the new-trade marker selects it, gives it the option symbol and contract, and
          // enters NEW_TRADE, so moves drag it and the next click opens the order popover.
          if(((AxisAnnotationEntity)entity).getURLText().equalsIgnoreCase("NEWTRADE")){
          newTradeMarker.setSelected(true);
          newTradeMarker.setSymbol(optionSymbol);
          newTradeMarker.setOc(oc);
          chartMode = ChartMode.NEW_TRADE;
          }
          
          else if(((AxisAnnotationEntity)entity).getURLText().equalsIgnoreCase("MODIFYORDER")){
              // The modify marker takes the clicked order and starts at its stop price for stop
              // orders, or at its limit price otherwise. It is then added to the plot, and
              // MODIFY_ORDER makes moves drag it.
              modifyTradeMarker.setOrder(((OrderMarker)((AxisAnnotationEntity)entity).getAnnotation()).getOrder());
              
              if(((OrderMarker)((AxisAnnotationEntity)entity).getAnnotation()).isStop()){
                  modifyTradeMarker.updateValue(((OrderMarker)((AxisAnnotationEntity)entity).getAnnotation()).getOrder().getEvvetiaOrder().getStop_price());
              }
              else {
                  modifyTradeMarker.updateValue(((OrderMarker)((AxisAnnotationEntity)entity).getAnnotation()).getOrder().getEvvetiaOrder().getPrice());
              }
              
              modifyTradeMarker.setSelected(true);
              modifyTradeMarker.setModify(true);
              addOrderMarker(modifyTradeMarker);
            
              chartMode = ChartMode.MODIFY_ORDER;
          }
          
          // Returning here keeps the new trade or modify mode. The reset below would otherwise end
          // it at once.
          return;
         }
         
         else if(chartMode == ChartMode.NEW_TRADE){
           // The second click in NEW_TRADE opens the order popover at the click location. The
           // reset below then ends the mode.
           createTradePopup(event.getTrigger().getLocationOnScreen().x, event.getTrigger().getLocationOnScreen().y);
         }
         
         else if(chartMode == ChartMode.MODIFY_ORDER){
           createSimpleOrderReplace(event.getTrigger().getLocationOnScreen().x, event.getTrigger().getLocationOnScreen().y, modifyTradeMarker);
         }

        // Every path that reaches here deselects all markers, sets their strokes back to 0.5, and
        // returns to NORMAL.
        for (OrderMarker m : orderMarkers) {
            m.setSelected(false);
            m.setStroke(new BasicStroke(0.5f));
        }

        newTradeMarker.setSelected(false);
        newTradeMarker.setStroke(new BasicStroke(0.5f));
        chartMode = ChartMode.NORMAL;
     }
	    

	    /**
	     * Handles mouse movement. Crosshairs and marker strokes are reset in normal and drawing
	     * modes, the preview for the current mode is drawn, a trade or modify marker follows the
	     * pointer, and otherwise hovered markers, lines and candles are highlighted. Any exception
	     * ends the call silently.
	     */
	    @Override
	    public void chartMouseMoved(ChartMouseEvent event) {
	      try {
	        // Line edit modes and the trade modes are left out, so crosshairs do not move while a
	        // line handle or an order marker is being dragged.
	        if (chartMode == ChartMode.NORMAL || chartMode == ChartMode.FIB_FIRST_POINT || chartMode == ChartMode.FIB_SECOND_POINT
	        		|| chartMode == ChartMode.PRICE_CHANNEL_FIRST_POINT || chartMode == ChartMode.PRICE_CHANNEL_SECOND_POINT
	        		|| chartMode == ChartMode.SUPPORT_POINT || chartMode == ChartMode.RESISTANCE_POINT
	        		|| chartMode == ChartMode.LINE_NEW_POINT1 || chartMode == ChartMode.LINE_NEW_POINT2 ) {
	        	if (spreadMarker != null) {
	                spreadMarker.setStroke(new BasicStroke(0.5f));
	            }

	            newTradeMarker.setStroke(new BasicStroke(0.5f));

	            for (OrderMarker m : orderMarkers) {
	                m.setStroke(new BasicStroke(0.5f));
	            }
	                          
	            updateCrosshairs(event);
	          }
	          
	          
	          //Preview items
	          
	          Rectangle2D dataArea = panel.getScreenDataArea();
	         
	    	  JFreeChart chart = event.getChart();
		      XYPlot plot = (XYPlot) chart.getPlot();
		      
		      ValueAxis xAxis = plot.getDomainAxis();
		        
		      double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
		      
		      // NaN marks a pointer outside the domain range. The preview methods then return
		      // without drawing.
		      if (!xAxis.getRange().contains(x)) { x = Double.NaN; }
		      
		      double y = candlestickSubplot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.RIGHT);
		      // The price used for previews and dragging is getCorrectY's, from the subplot under
		      // the pointer.
		      y = getCorrectY(event);
		      
	    		  if(chartMode == ChartMode.FIB_SECOND_POINT || chartMode == ChartMode.FIB_FIRST_POINT){
	    			  updateTempFibonacchi(x, y);
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.LINE_NEW_POINT1 || chartMode == ChartMode.LINE_NEW_POINT2){
	    			  updateTempLine(x, y);
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.LINE_LEFT || chartMode == ChartMode.LINE_MID || chartMode == ChartMode.LINE_RIGHT){
	    			  editTempLine(x, y);
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.SUPPORT_POINT || chartMode == ChartMode.RESISTANCE_POINT ){
	    			  updateSupportResistance( x,  y);
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.PRICE_CHANNEL_FIRST_POINT || chartMode == ChartMode.PRICE_CHANNEL_SECOND_POINT ){
	    			  updateTempChanel(x, y);
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.NOTES){
	    			  candlestickSubplot.removeAnnotation(tempAnnotation);
		    		  tempAnnotation.setText("Click to create a note");
		    		  tempAnnotation.setY(y);
		    		  tempAnnotation.setX(x);	
		    	 	  tempAnnotation.setBackgroundPaint(ComponentFactory.colorTHColor);
		    	 	  tempAnnotation.setPaint(ComponentFactory.black);
		    	 	  tempAnnotation.setFont(new Font("Verdana", Font.PLAIN, 14));
		    	 	  tempAnnotation.setTextAnchor(TextAnchor.TOP_RIGHT);
		        	  candlestickSubplot.addAnnotation(tempAnnotation);
		    	  }

	    		  // The modify marker follows the pointer's price, and the move handling ends
	    		  // there.
	    		  if(chartMode == ChartMode.MODIFY_ORDER){
	    			  modifyTradeMarker.updateValue(y);
	    			  return;
	    		  }
	    		  
	    		  else if(chartMode == ChartMode.NEW_TRADE){
	    			  // The new-trade marker follows the pointer's price.
	    			  newTradeMarker.updateValue(y);
	   
	    			  // Keeps the tower range ±0.15 around the option's theoretical value.
	    			  // Example: theo 2.40 gives 2.25 to 2.55. This requires the marker's option
	    			  // contract and the tower to be set; otherwise the tower step is skipped.
	    			  if(tower != null && newTradeMarker.getOc() != null){
	    				  tower.updateRangeDoNotPropagate(new Range(newTradeMarker.getOc().getTheo() - .15, newTradeMarker.getOc().getTheo() + .15));
	    			  }
	    			  
	    			  // The ticket on the parent follows the marker. In equity mode the equity
	    			  // ticket gets the price and side, and in all other modes the option ticket
	    			  // does.
	    			  if(chartDisplayMode == ChartDisplayMode.EQUITY){
	    				  parent.updateEquityTiketFromChart(y, newTradeMarker.isBuy());
	    			  }
	    			  
	    			  else {
	    				  parent.updateOptionTiketFromChart(y, newTradeMarker.isBuy());
	    			  }
	    			  return;
	    		  }
	      
	      int x1 = event.getTrigger().getX();
          int y1 = event.getTrigger().getY();
          Object entity = panel.getEntityForPoint(x1, y1);
          
          // The previous line highlight is removed on every move, so only the line under the
          // pointer stays highlighted.
          if(highLiteLine != null) candlestickSubplot.removeAnnotation(highLiteLine);
          
          // Hovering a trade or order marker thickens its stroke to 2.5. The next move in a normal
          // or drawing mode sets it back to 0.5.
          if (entity instanceof AxisAnnotationEntity){
        	  
              if(((AxisAnnotationEntity)entity).getURLText() == null){
            	  return;
                }
                
                if(((AxisAnnotationEntity)entity).getURLText().equalsIgnoreCase("NEWTRADE")){
                	newTradeMarker.setStroke(new BasicStroke(2.5f));
                }
                
                else if(((AxisAnnotationEntity)entity).getURLText().equalsIgnoreCase("MODIFYORDER")){
                    ((AxisAnnotationEntity)entity).getAnnotation().setStroke(new BasicStroke(2.5f));
                }
                return;
           }
         
         else if (entity instanceof XYItemEntity) {
	          int item = ((XYItemEntity) entity).getItem();
	          int series = ((XYItemEntity) entity).getSeriesIndex();

	          // For candle series, the hovered candle's time, open, high, low and close are
	          // formatted into styled segments for the parent's label.
	          if(data.getPrimarySeriesCollection().getSeries(series) instanceof OHLCSeries){
	          	
	            OHLCSeries candles = data.getPrimarySeriesCollection().getSeries(series);
	        	
	        	OHLCItem item1 = (OHLCItem) candles.getDataItem(item);
	            
		    	// The period's first millisecond is used as the label index, so the candle periods
		    	// in this series hold label positions rather than real times.
		    	String str = "{ Time:p;c("  + ComponentFactory.colorTHColorString + ")} { " + data.getLabels()[(int)item1.getPeriod().getFirstMillisecond()] + 
		    	   "}{ Open:p;c("  + ComponentFactory.colorTHColorString + ")} { " + Util.ffDouble(item1.getOpenValue()) +
		    	   "}{ High:p;c("  + ComponentFactory.colorTHColorString + ")} { " + Util.ffDouble(item1.getHighValue()) + 
		    	   "}{ Low:p;c("  + ComponentFactory.colorTHColorString + ")} { " + Util.ffDouble(item1.getLowValue()) + 
		    	   "}{ Close:p;c("  + ComponentFactory.colorTHColorString + ")} { " + Util.ffDouble(item1.getCloseValue()) + "}";
		    
		        parent.updateCandleDataLabel(str);
	          }
	          
	          // Lines drawn as items are highlighted through the same URL match as annotation
	          // lines.
	          if(entity instanceof ChartEntity){
	        	  highlight((ChartEntity)entity, x, y);
	          }
     
	    } else {
	    	// Moving off any marker or item clears the candle label.
	    	parent.updateCandleDataLabel("");
	    }
	      }
	      catch(Exception e){
	    	  // Failures during a move, such as a conversion outside the data, end this move
	    	  // silently.
	    	  return;
	      }
	    }

		/**
		 * Prints the hovered entity's URL when present, then draws a 3-pixel white copy over each
		 * active line whose URL matches, so the user sees which line a click would select.
		 */
		private void highlight(ChartEntity entity, double x, double y) {
			
			if(entity.getURLText() != null){
				System.out.println(entity.getURLText());
			}
			
			for (Line l : activeLines) {
				if(l.getLine().getURL().equalsIgnoreCase(entity.getURLText())){
					highLiteLine = new XYLineAnnotation(l.getX1(), l.getY1(), l.getX2(), l.getY2(), highLightStroke, ComponentFactory.white);
					candlestickSubplot.addAnnotation(highLiteLine);
				}
		}
		}

		/**
		 * Shows the edit menu for a line. Three handle ellipses sit at point 1, point 2 and the
		 * midpoint, and edit and remove icons sit 30 and 60 pixels left of point 1. All positions
		 * are computed in pixels and converted back to data values, so the handles keep their
		 * screen size at any zoom.
		 */
		private void createEditLineMenu(Line l) {
			 
			
			   Rectangle2D dataArea = panel.getScreenDataArea();
				JFreeChart chart = THChart.this.chart;
			    XYPlot plot = (XYPlot) chart.getPlot();
			   
			    ValueAxis xAxis = plot.getDomainAxis();
			    ValueAxis yAxis = candlestickSubplot.getRangeAxis();
			    
			    double xx = xAxis.valueToJava2D(l.getX1(), dataArea, RectangleEdge.BOTTOM);
			    double yy = yAxis.valueToJava2D(l.getY1(), dataArea, RectangleEdge.RIGHT);
			    
			    // z1/z2 are data values 8 pixels right and up from point 1. The zz steps and handleWidth/handleHeight
			    // turn them into the ellipse width and height. Math.abs keeps the size positive
			    // whatever the axis direction.
			    double z1 = xAxis.java2DToValue(xx + 8, dataArea, RectangleEdge.BOTTOM);
			    double z2 = yAxis.java2DToValue(yy - 8, dataArea, RectangleEdge.RIGHT);
			    
			    double zz1 = xAxis.valueToJava2D(l.getX1() - z1, dataArea, RectangleEdge.BOTTOM);
			    double zz2 = yAxis.valueToJava2D(l.getY1() - z2, dataArea, RectangleEdge.RIGHT);
			    
			    // The point 1 handle is placed 4 pixels left and 4 pixels below the endpoint.
			    double dataX = xAxis.java2DToValue(xx - 4, dataArea, RectangleEdge.BOTTOM);
			    double dataY = yAxis.java2DToValue(yy + 4, dataArea, RectangleEdge.RIGHT);
			    
			    double handleWidth = xAxis.java2DToValue(zz1, dataArea, RectangleEdge.BOTTOM);
			    double  handleHeight = yAxis.java2DToValue(zz2, dataArea, RectangleEdge.RIGHT);
			  
			    // tmpLine and editedLine now point to the same Line, so edits in editTempLine move
			    // the selected line directly.
			    editedLine = l;
			    tmpLine = l;
			    editedLine.setColor(l.getColor());
	    		editedLine.setLineSize(l.getLineSize());
	    		editedLine.setLineStyle(l.getLineStyle());
			    
			    linePoint1 = new XYShapeAnnotation(new Ellipse2D.Double(dataX, dataY, Math.abs(handleWidth), Math.abs(handleHeight)), new BasicStroke(8), ComponentFactory.white);
			    // The URL carries the action. The trailing zeros fill the two places that the MID
			    // handle uses for its coordinates.
			    linePoint1.setURL("LINE|LEFT|0|0");
			    candlestickSubplot.addAnnotation(linePoint1);
			    
			    
			    
			    xx = xAxis.valueToJava2D(l.getX2(), dataArea, RectangleEdge.BOTTOM);
			    yy = yAxis.valueToJava2D(l.getY2(), dataArea, RectangleEdge.RIGHT);
			    
			    // The point 2 handle sits 4 pixels right of and 4 pixels below its endpoint.
			    dataX = xAxis.java2DToValue(xx + 4, dataArea, RectangleEdge.BOTTOM);
			    dataY = yAxis.java2DToValue(yy + 4, dataArea, RectangleEdge.RIGHT);
			   
			    linePoint2 = new XYShapeAnnotation(new Ellipse2D.Double(dataX, dataY, Math.abs(handleWidth), Math.abs(handleHeight)), new BasicStroke(8), ComponentFactory.white);
			    linePoint2.setURL("LINE|RIGHT|0|0");
			    candlestickSubplot.addAnnotation(linePoint2);
			    
			    
			    
			    //Midpoint vertex;
			    
			    xx = xAxis.valueToJava2D((l.getX1() + l.getX2()) / 2, dataArea, RectangleEdge.BOTTOM);
			    // The midpoint handle is centred in x on the line's midpoint and placed 4 pixels
			    // below it.
			    yy = yAxis.valueToJava2D((l.getY1() + l.getY2()) / 2 , dataArea, RectangleEdge.RIGHT);
			    
			    dataX = xAxis.java2DToValue(xx, dataArea, RectangleEdge.BOTTOM);
			    dataY = yAxis.java2DToValue(yy + 4, dataArea, RectangleEdge.RIGHT);
			   
			    linePoint3 = new XYShapeAnnotation(new Ellipse2D.Double(dataX, dataY, Math.abs(handleWidth), Math.abs(handleHeight)), new BasicStroke(8), ComponentFactory.white);
			    // The midpoint's data coordinates are stored in the URL, and the MID click parses
			    // them as the drag reference.
			    linePoint3.setURL("LINE|MID|" + dataX + "|" +  dataY);
			    candlestickSubplot.addAnnotation(linePoint3);
			    
			    xx = xAxis.valueToJava2D(l.getX1(), dataArea, RectangleEdge.BOTTOM);
			    yy = yAxis.valueToJava2D(l.getY1(), dataArea, RectangleEdge.RIGHT);
			    dataX = xAxis.java2DToValue(xx - 30, dataArea, RectangleEdge.BOTTOM);
			    dataY = yAxis.java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
			    
			    // Icons load from the current theme's folder, so the theme name decides the image
			    // path.
			    ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/edit.png"));
		        lineEditImage = new XYImageAnnotation(dataX, dataY, icon.getImage());
		        lineEditImage.setURL("LINE|EDIT");
		        lineEditImage.setToolTipText("Edit");
		        candlestickSubplot.addAnnotation(lineEditImage);
		        

		        xx = xAxis.valueToJava2D(l.getX1(), dataArea, RectangleEdge.BOTTOM);
			    yy = yAxis.valueToJava2D(l.getY1(), dataArea, RectangleEdge.RIGHT);
			    dataX = xAxis.java2DToValue(xx - 60, dataArea, RectangleEdge.BOTTOM);
			    dataY = yAxis.java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
			    
			    icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
			    lineRemoveImage = new XYImageAnnotation(dataX, dataY, icon.getImage());
			    lineRemoveImage.setURL("LINE|REMOVE");
			    lineRemoveImage.setToolTipText("Remove");
		        candlestickSubplot.addAnnotation(lineRemoveImage);
		}
		
		/**
		 * Removes each edit handle and icon that has been created. The fields keep their values,
		 * so the next call removes the same objects again without harm.
		 */
		private void removeEditLineMenu(){
			if(linePoint1 != null)
		    candlestickSubplot.removeAnnotation(linePoint1);
			if(linePoint2 != null)
		    candlestickSubplot.removeAnnotation(linePoint2);
			if(linePoint3 != null)
		    candlestickSubplot.removeAnnotation(linePoint3);
			if(lineEditImage != null)
		    candlestickSubplot.removeAnnotation(lineEditImage);
			if(lineRemoveImage != null)
			candlestickSubplot.removeAnnotation(lineRemoveImage);
		}

		/**
		 * Opens the line's own configuration panel next to the click. The popover stays open on
		 * focus loss, so settings can be changed without closing it.
		 */
		private void editLine(int x, int y, Line line) {
			  WebPopOver popOver = new WebPopOver(THChart.this);
		      WebPanel pp = line.getConfigPanel(popOver);
		      popOver.add(pp);
		      popOver.setCloseOnFocusLoss(false);
		      popOver.setPadding(1);
		      popOver.setWindowOpaque(true);
		      popOver.setStyleId(DefaultStyles.popover2);
		      popOver.show(x, y);
		}
	}
}
