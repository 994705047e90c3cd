/*
 * Builds a Swing panel that acts as a vertical price picker: a candlestick chart with no data
 * whose price axis is fixed to value plus or minus range. A dashed line marks the starting value,
 * and a grey line with a price label follows the mouse through update. A click turns the pointer's
 * vertical position into a price and reports it to the IChartZoomed parent, either as a stop-limit
 * price or as a plain value selection. The full constructor must store its arguments before
 * calling createChart, because the axis bounds and axis label are read from those fields. The
 * Close button disposes the enclosing pop-over.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.OHLCDataset;

public class ChartZoomed extends WebPanel{

	private XYPlot plot;

	private XYLineAnnotation lastPriceMarkerLine;
	private XYTextAnnotation lastPriceMarker;

	private ChartPanel panel;

	private IChartZoomed parent;

	private double value, range;

	private String key;

	private WebPopOver popOver;

	private boolean isBuy, isReplace, isStopLimit;



	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		Util.testStart();
		Util.hasCommandCenterLoaded = true;
		Util.messageDispacher.start();

		
		WebLookAndFeel.setForceSingleEventsThread ( true );

	    CoreSwingUtils.invokeOnEventDispatchThread ( new Runnable ()
	    {
	        public void run ()
	        {

	    		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12); 
	    		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f); 
	    		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
	    		
	    		WebLookAndFeel.install(DefaultSkin.class);
	    		ComponentFactory.setDarkTheme();
	    		
	    		ChartZoomed ts = new ChartZoomed(null, 100, 1, "", null, true, false, false);

	    		ComponentFactory.createFrame("TS", ts);	        }
	    } );

	}

	/**
	 * Delegates with isStopLimit false, then puts the range axis on the top-or-right edge whatever
	 * the order side.
	 */
	public ChartZoomed(IChartZoomed parent, double value, double range, String key, boolean axisOnRigh, WebPopOver popOver, boolean isBuy, boolean isReplace) {
		this(parent, value, range, key, popOver, isBuy, isReplace, false);
		plot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);

	}

	/**
	 * Delegates with isStopLimit false, then moves the range axis to the right only for sell
	 * tickets; buy tickets keep the default axis location.
	 */
	public ChartZoomed(IChartZoomed parent, double value, double range, String key, WebPopOver popOver, boolean isBuy, boolean isReplace) {
		this(parent, value, range, key, popOver, isBuy, isReplace, false);

		if(!isBuy)
			plot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);

	}
	
	public ChartZoomed(IChartZoomed parent, double value, double range, String key, WebPopOver popOver, boolean isBuy, boolean isReplace, boolean isStopLimit) {
		
		// Fields are set first because createChart and the listeners below read value, range, key
		// and the three flags.
		this.isStopLimit = isStopLimit;
		this.isReplace = isReplace;
		this.isBuy = isBuy;
		this.popOver = popOver;
		this.key = key;
		this.value = value;
		this.range = range;
		this.parent = parent;
		
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.headerpanelgray);
		
		// With a null dataset the plot draws no candles, so only the annotations added later are
		// visible.
		JFreeChart c = createChart(null);
		this.panel = new ChartPanel(c);
		panel.setMouseWheelEnabled(true);
		// Only the price axis responds to wheel zoom and panning; the time axis stays fixed.
		panel.setDomainZoomable(false);

		// When the component is larger than these bounds, ChartPanel draws at the bound size and
		// scales the image to fit.
		panel.setMaximumDrawHeight(1000);
		panel.setMaximumDrawWidth(1000);
		panel.setMinimumDrawWidth(10);
		panel.setMinimumDrawHeight(10);
		try {
			// clear the pan modifier mask so panning works without a modifier key
		    	Field mask = ChartPanel.class.getDeclaredField( "panMask" );
		    	mask.setAccessible( true );
		    	mask.set( panel, 0 );
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
				
		add(panel, BorderLayout.CENTER);
		setPreferredWidth(200);
		setPreferredHeight(600);
		
		ImageIcon cancelIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));

		WebButton cancelButton = new WebButton("Close");
		cancelButton.setStyleId(DefaultStyles.header_panelbutton_gray);
		cancelButton.setIcon(cancelIcon);
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
		
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				popOver.dispose();
			}

		});

		WebPanel top = ComponentFactory.getWebPanel();
		top.setStyleId(DefaultStyles.headerpanelgray);
		top.setLayout(new FlowLayout(FlowLayout.RIGHT));
		top.add(cancelButton);
		
		add(top, BorderLayout.NORTH);

		// Both handlers convert the pointer's vertical pixel into a price on the current range
		// axis, so the price follows any zoom or pan.
		panel.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				final int mouseX = event.getTrigger().getX();
				final int mouseY = event.getTrigger().getY();

				final Rectangle2D dataArea = panel.getScreenDataArea();
				final JFreeChart chart = event.getChart();
				final XYPlot plot = (XYPlot) chart.getPlot();
				final ValueAxis xAxis = plot.getRangeAxis();
				// With value 100 and range 1, the axis spans 99 to 101, so a click at the vertical
				// middle of the data area gives 100 and one at the top gives 101.
				final double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				
				// In stop-limit mode, key is parsed as the stop price and the clicked price
				// becomes the limit price, so key must be numeric text or Double.valueOf throws
				// NumberFormatException.
				if(isStopLimit){
					parent.stopLimitSelected(Double.valueOf(key), chartX, key, isBuy, false);
				} else {
					parent.valueSelected(chartX, key, isBuy, isReplace);
				}
		    	
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				final int mouseX = event.getTrigger().getX();
				final int mouseY = event.getTrigger().getY();

				final Rectangle2D dataArea = panel.getScreenDataArea();
				final JFreeChart chart = event.getChart();
				final XYPlot plot = (XYPlot) chart.getPlot();
				final ValueAxis xAxis = plot.getRangeAxis();
				final double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
		    	
		    	// Each mouse move replaces the grey marker and its label at the price under the
		    	// pointer.
		    	update(chartX);
				
			}
		});
		
		// This dashed line at the starting value is added once and never removed, so the original
		// price stays visible while the grey marker moves.
		float[] dash = {5.0f};
		XYLineAnnotation markerLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), value, plot.getDomainAxis().getUpperBound(), value,
				new BasicStroke(1.5f , BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash, 0), ComponentFactory.colorTHColor);
		plot.addAnnotation(markerLine);
		
		// Places the grey marker at the starting value so the label shows before the mouse first
		// moves.
		update(value);

	}

	/**
	 * The axis label reads "Replace Order" when replacing; otherwise a stop-limit ticket shows the
	 * formatted stop price, and any other ticket shows "New Order".
	 */
	@SuppressWarnings("deprecation")
	private JFreeChart createChart(OHLCDataset dataset) {

		JFreeChart chart = ChartFactory.createCandlestickChart(null, "Time", isReplace ? "Replace Order" : (isStopLimit ? "Stop at " + Util.fDouble(value) + " select limit price" : "New Order"), dataset, false); 
		chart.setBackgroundPaint(ComponentFactory.colorBackGround);

		chart.setBackgroundPaint(new Color(38, 38, 38));

		// Stores the plot in the field, and the constructors call plot methods only after this
		// assignment has run.
		plot = (XYPlot) chart.getPlot();

		plot.getDomainAxis().setVisible(false);
		plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot.setRangeGridlinesVisible(false);
		plot.setDomainGridlinesVisible(false);
		plot.setRangePannable(true);


		// range axis formatting
		final NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		// Excluding zero and removing both margins keeps the axis at exactly the bounds set below.
		axis.setAutoRangeIncludesZero(false);
		axis.setUpperMargin(0);
		axis.setLowerMargin(0);
		axis.setAxisLinePaint(ComponentFactory.white);
		axis.setLabelPaint(ComponentFactory.white);
		axis.setTickLabelPaint(ComponentFactory.white);
		
		// For example, value 100 and range 1 give an axis from 99 to 101.
		axis.setRange(value - range, value + range);
		
		axis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));

		return chart;

	}

	/**
	 * Removes the previous line and label before adding new ones at price x, so the plot holds at
	 * most one of each.
	 */
	private void update(final double x){
		if(lastPriceMarkerLine != null)
			plot.removeAnnotation(lastPriceMarkerLine);

		float[] dash = {5.0f};
		lastPriceMarkerLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), x, plot.getDomainAxis().getUpperBound(), x,
				new BasicStroke(1.5f , BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash, 0), ComponentFactory.lightGray);
		plot.addAnnotation(lastPriceMarkerLine);

		if(lastPriceMarker != null)
			plot.removeAnnotation(lastPriceMarker);
        
		// The label sits at the right end of the time axis and is anchored on its right side so it
		// stays inside the plot; the padding spaces widen its grey background.
		lastPriceMarker = new XYTextAnnotation("    $" + Util.ffDouble(x) + "   ", plot.getDomainAxis().getUpperBound(), x);
		lastPriceMarker.setPaint(ComponentFactory.black);
		lastPriceMarker.setBackgroundPaint(ComponentFactory.lightGray);
		lastPriceMarker.setTextAnchor(TextAnchor.HALF_ASCENT_RIGHT);
		lastPriceMarker.setFont(new Font("Verdana", Font.PLAIN, 16));
		plot.addAnnotation(lastPriceMarker);
	}
	
	public ComponentUI getUI_2(){
		return super.getUI();
	}

}
