/*
 * Shows a vertical price scale on an empty candlestick plot with its time axis hidden, so the user
 * can pick a price by pointing at it. The constructor stores the starting price, half-width and
 * key, then builds the chart, which fills the shared plot field that the marker code uses.
 * Hovering redraws a gray line and dollar label at the price under the pointer, while a dashed
 * theme-colored line stays at the starting price. A click reports the price under the pointer,
 * with the key, to the parent.
 */
package com.evvetia.tradehawk.components.chartdelector;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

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

public class ChartSelector extends WebPanel {

	/**
	 * Stand-alone launcher that loads settings and starts the dispatcher, then on the event thread
	 * installs the look and feel and shows a selector at 100 with a span of 1 and no parent in a
	 * frame.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.testStart();
		Util.hasCommandCenterLoaded=true;
		Util.messageDispacher.start();

				WebLookAndFeel.setForceSingleEventsThread (true);
		
	    CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
	    {
	        @Override
	        public void run()
	    {
	            WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
	            WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont (12f);
	            WebLookAndFeel.labelFont= WebLookAndFeel.globalControlFont.deriveFont (12f);       
	            WebLookAndFeel.install(DefaultSkin.class);
	            ComponentFactory.setDarkTheme();

	            ChartSelector ts = new ChartSelector(null, 100, 1, "");
	            ComponentFactory.createFrame ("TS", ts);
	        }
	    });
	
	}
	 
	private XYPlot plot;
	private XYLineAnnotation lastPriceMarkerLine;
	private XYTextAnnotation lastPriceMarker;
	private ChartPanel panel;
	private IChartSelector parent;
	private double value;
	private double range;
	private String key;

	/**
	 * Builds the panel as the four-argument constructor does, then moves the price axis to the
	 * right side of the plot.
	 */
	public ChartSelector(IChartSelector parent, double value, double range, String key, boolean axisOnRigh) {
		this(parent, value, range, key);
		plot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);
	}

	public ChartSelector(IChartSelector parent, double value, double range, String key) {
		// These fields must be set before createChart runs, because it reads value and range to
		// fix the axis bounds.
		this.key = key;
		this.value = value;
		this.range = range;
		this.parent = parent;
		setLayout(new BorderLayout());
		JFreeChart chart = createChart(null);
		panel = new ChartPanel(chart);
		// With domain zoom off the wheel zooms only the price axis, which together with range
		// panning lets the user widen or shift the pickable range.
		panel.setMouseWheelEnabled(true);
		panel.setDomainZoomable(false);
		panel.setMaximumDrawHeight(1000);
		panel.setMaximumDrawWidth(1000);
		panel.setMinimumDrawWidth(10);
		panel.setMinimumDrawHeight(10);
		add(panel, BorderLayout.CENTER);
		setPreferredWidth(200);

		panel.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				double x = event.getTrigger().getX();
				double y = event.getTrigger().getY();
				Rectangle2D dataArea = panel.getScreenDataArea();
				JFreeChart chart = event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();

				// the vertical mouse position is mapped onto the price axis
				ValueAxis xAxis = plot.getRangeAxis();
				// The pointer's y pixel is converted through the current data area; with the axis
				// at 99 to 101 and a data area 200 pixels tall starting at y 0, y 50 maps to
				// 100.5.
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				parent.valueSelected(chartX, key);
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				double x = event.getTrigger().getX();
				double y = event.getTrigger().getY();
				Rectangle2D dataArea = panel.getScreenDataArea();
				JFreeChart chart = event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				
				ValueAxis xAxis = plot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				update(chartX);

			}
		});

		float[] dash = { 5.0f };
		@SuppressWarnings("deprecation")
		final XYLineAnnotation markerLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), value,
				plot.getDomainAxis().getUpperBound(), value,
				new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f),
				ComponentFactory.colorTHColor);
		plot.addAnnotation(markerLine);
		update(value);
	}

	private JFreeChart createChart(OHLCDataset dataset) {
		JFreeChart chart = ChartFactory.createCandlestickChart(null, "Time", "Price", dataset, false);
		chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		// Fills the plot field as a side effect, which the constructor relies on right after this
		// returns.
		plot = (XYPlot) chart.getPlot();
		plot.getDomainAxis().setVisible(false);
		plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot.setRangeGridlinesVisible(false);
		plot.setDomainGridlinesVisible(false);
		plot.setRangePannable(true);
		
		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		axis.setAutoRangeIncludesZero(false);
		axis.setUpperMargin(0.0);
		axis.setLowerMargin(0.0);
		axis.setAxisLinePaint(ComponentFactory.white);
		axis.setLabelPaint(ComponentFactory.white);
		axis.setTickLabelPaint(ComponentFactory.white);

		// An explicit range turns auto-ranging off, so with no data the axis stays at 99 to 101
		// for a value of 100 and range of 1 until zoomed or panned.
		axis.setRange(value - range, value + range);

		axis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		return chart;
	}

    private void update (final double x)
    {
        // The old line and label are removed before new ones are added so only one hover marker
        // exists; on the first call both are null and nothing is removed.
        if ( lastPriceMarkerLine != null ) plot.removeAnnotation ( lastPriceMarkerLine );

        final float[] dash = { 5.0f };
        lastPriceMarkerLine = new XYLineAnnotation ( plot.getDomainAxis ().getLowerBound (), x,
                plot.getDomainAxis ().getUpperBound (), x,
                new BasicStroke ( 1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f ),
                ComponentFactory.lightGray );
        plot.addAnnotation ( lastPriceMarkerLine );

        if ( lastPriceMarker != null ) plot.removeAnnotation ( lastPriceMarker );
        // Anchored by its right side at the right end of the time axis, so the padded label sits
        // at the plot's right edge and grows leftward.
        lastPriceMarker = new XYTextAnnotation ( "    $" + Util.ffDouble (x) + "   ", plot.getDomainAxis ().getUpperBound (), x );
        lastPriceMarker.setPaint ( ComponentFactory.black );
        lastPriceMarker.setBackgroundPaint ( ComponentFactory.lightGray );
        lastPriceMarker.setTextAnchor ( TextAnchor.HALF_ASCENT_RIGHT );
        lastPriceMarker.setFont ( new Font ( "Verdana", Font.PLAIN, 16 ) );
        plot.addAnnotation ( lastPriceMarker );
    }


}
