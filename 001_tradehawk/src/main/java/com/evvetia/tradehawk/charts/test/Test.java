/*
 * Opens a window with a JFreeChart candlestick chart of two time-and-sales series fetched through
 * OEvvetiaAPI. createDemoPanel must call createDataset before createChart, since the chart reads
 * the two series collections and the labels array that createDataset fills. Each bar's x value is
 * its index, so a SymbolAxis shows the first series' time strings as tick labels. Both series draw
 * on one subplot, each with its own right-hand price axis and a renderer that colors candles from
 * its own dataset.
 */
package com.evvetia.tradehawk.charts.test;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerXYDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerXYDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.ohlc.OHLCSeries;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;

public class Test extends WebPanel {

    OHLCSeriesCollection seriesCollection;
    OHLCSeriesCollection seriesCollection2;
    XYSeries series1 = new XYSeries("series1");
    XYPlot candlestickSubplot;
    JFreeChart chart;
    CombinedDomainXYPlot mainPlot;
    String[] labels;

    /**
     * Settings and fonts are set and the look and feel installed before any component is built, so
     * the panel picks up the skin.
     */
    public static void main(final String[] args) {
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Chart", new Test());
    }

    public Test() {
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        add(createDemoPanel());
    }

    /**
     * Draws count values uniformly from lowerBound up to but not including upperBound; for 0 and
     * 20, a random draw of 0.25 gives 5.
     */
    private static List<Double> createValueList(double lowerBound,
            double upperBound, int count) {

        List<Double> result = new ArrayList<Double>();
        for (int i = 0; i < count; i++) {
            double v = lowerBound + Math.random() * (upperBound - lowerBound);
            result.add(Double.valueOf(v));
        }
        return result;

    }

    private JFreeChart createChart() {
        NumberAxis priceAxis = new NumberAxis("");
        // Lets the range fit the prices instead of stretching down to zero.
        priceAxis.setAutoRangeIncludesZero(false);
        priceAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        priceAxis.setAxisLinePaint(Color.LIGHT_GRAY);

        CandlestickRenderer candlestickRenderer = new MyCandlestickRenderer();
        candlestickRenderer.setUpPaint(ComponentFactory.colorGreen);
        candlestickRenderer.setDownPaint(ComponentFactory.colorRed);
        candlestickRenderer.setCandleWidth(5);

        // No domain axis is given because the combined plot below supplies the shared one.
        candlestickSubplot = new XYPlot(seriesCollection, null, priceAxis, candlestickRenderer);
        candlestickSubplot.setRangeAxisLocation(AxisLocation.TOP_OR_RIGHT);

		NumberAxis yAxis2 = new NumberAxis("Price 2");
		yAxis2.setAutoRangeIncludesZero(false);
		yAxis2.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis2.setAxisLinePaint(Color.LIGHT_GRAY);
		candlestickSubplot.setRangeAxis(1, yAxis2);
		candlestickSubplot.setDataset(1, seriesCollection2);
		// Scales the second series on its own axis rather than on the first series' prices.
		candlestickSubplot.mapDatasetToRangeAxis(1, 1);
		CandlestickRenderer candlestickRenderer2 = new MyCandlestickRenderer();
		candlestickRenderer2.setUpPaint(ComponentFactory.colorGreen);
		candlestickRenderer2.setDownPaint(ComponentFactory.colorRed);
		candlestickRenderer2.setCandleWidth(5);
		// Renderer 1 draws dataset 1; MyCandlestickRenderer finds that index itself when choosing
		// colors.
		candlestickSubplot.setRenderer(1, candlestickRenderer2);

		candlestickSubplot.setBackgroundPaint(ComponentFactory.colorBackGround);
		candlestickSubplot.setOutlinePaint(null);

        // An x value of i shows labels[i], and a tick unit of 15 labels every fifteenth bar.
        SymbolAxis dateAxis = new SymbolAxis("", labels);
        dateAxis.setLowerMargin(0.02);
        dateAxis.setUpperMargin(0.02);

        dateAxis.setGridBandsVisible(false);
		dateAxis.setTickUnit(new NumberTickUnit(15.0));
		dateAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        dateAxis.setTickLabelPaint(Color.LIGHT_GRAY);

        mainPlot = new CombinedDomainXYPlot(dateAxis);
        mainPlot.setDomainPannable(true);
        mainPlot.setGap(0);
        // Weight 3 only matters against other subplots; with a single one it takes the full
        // height.
        mainPlot.add(candlestickSubplot, 3);
        mainPlot.setOrientation(PlotOrientation.VERTICAL);
        mainPlot.setOutlinePaint(null);
        mainPlot.setBackgroundPaint(ComponentFactory.colorBackGround);

        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT,
                mainPlot, true);
        // The legend is built by the constructor flag and removed at once.
        chart.removeLegend();
		candlestickSubplot.getDomainAxis().setAutoRange(true);

		candlestickSubplot.getRangeAxis().setAutoRange(true);
		((NumberAxis) candlestickSubplot.getRangeAxis()).setAutoRangeIncludesZero(false);

		candlestickSubplot.setDomainCrosshairVisible(true);
		// Unlocked crosshairs stay where placed rather than snapping to the nearest data item.
		candlestickSubplot.setDomainCrosshairLockedOnData(false);
		candlestickSubplot.setRangeCrosshairVisible(true);
		candlestickSubplot.setRangeCrosshairLockedOnData(false);

		candlestickSubplot.setDomainGridlinesVisible(false);
		candlestickSubplot.setRangeGridlinesVisible(false);

		chart.setBackgroundPaint(ComponentFactory.colorBackGround);

        return chart;
    }

    public JPanel createDemoPanel() {

        createDataset();
        JFreeChart chart = createChart();
        ChartPanel panel = new ChartPanel(chart);
        // The mouse wheel zooms the chart.
        panel.setMouseWheelEnabled(true);
        return panel;

    }

    public void createDataset() {
        DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();

        OEvvetiaTimeAndSales_Rec rec = OEvvetiaAPI.getTimeAndSales("IBM", "1", "2021-06-08 09:30", "2021-06-09 16:00");

        OHLCSeries series = new OHLCSeries("Test data");
        seriesCollection = new OHLCSeriesCollection();
        seriesCollection.addSeries(series);

        // Sized to the first series; the second series adds no labels, so its bars share these
        // index labels.
        labels = new String[rec.getSeries().getData().size()];
        int i = 0;
            for(Datum d : rec.getSeries().getData()) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                try {
                    // A Millisecond at i ms past the epoch puts this bar's x value at i, matching
                    // the SymbolAxis index.
                    Millisecond fm  = new Millisecond(new Date(i));
                	series.add(fm,
                			d.getOpen().doubleValue(),
                			d.getHigh().doubleValue(),
                			d.getLow().doubleValue(),
                			d.getClose().doubleValue());
                    labels[i] = d.getTime();
                    // i advances only after the row is added, so a failed row leaves no gap in x
                    // values.
                    i++;

                } catch (Exception e) {
                    Util.handleException(e);
                }
            }
            
        rec = OEvvetiaAPI.getTimeAndSales("IBM210611C00150000", "1", "2021-06-08 09:30", "2021-06-09 16:00");

        OHLCSeries series1 = new OHLCSeries("Opt");
        seriesCollection2 = new OHLCSeriesCollection();
        seriesCollection2.addSeries(series1);

        // Restarts at 0, so the second series lines up with the first by position, not by time.
        i = 0;
        for(Datum d : rec.getSeries().getData()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                Millisecond fm  = new Millisecond(new Date(i));
            	series1.add(fm,
            			d.getOpen().doubleValue(),
            			d.getHigh().doubleValue(),
            			d.getLow().doubleValue(),
            			d.getClose().doubleValue());
                i++;

            } catch (Exception e) {
                Util.handleException(e);
            }
        }

    }

    /**
     * Builds ten consecutive days starting today, each with box-and-whisker statistics of 20
     * random values between 0 and 20.
     */
    private static BoxAndWhiskerXYDataset xxcreateDataset() {

        // some dummy data for the chart...
        int VALUE_COUNT = 20;
        DefaultBoxAndWhiskerXYDataset result
                = new DefaultBoxAndWhiskerXYDataset("Series Name");
        RegularTimePeriod t = new Day();
        for (int i = 0; i < 10; i++) {
            List values = createValueList(0.0, 20.0, VALUE_COUNT);
            result.add(t.getStart(),
                    BoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(
                            values));
            t = t.next();
        }
        return result;
    }

	/**
	 * Exposes the component's UI delegate through the superclass getter.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

    /**
     * Looks up the dataset at this renderer's own index in the plot, so the renderer for dataset 1
     * colors candles by dataset 1's open and close rather than the first dataset's.
     */
    public class MyCandlestickRenderer extends CandlestickRenderer {

	@Override
	public Paint getItemPaint(int row, int column) {
		XYDataset dataset = getPlot().getDataset(getPlot().getIndexOf(this));
		OHLCDataset highLowData = ((OHLCDataset) dataset);
		int series = row;
		int item = column;
		Number yOpen = highLowData.getOpen(series, item);
		Number yClose = highLowData.getClose(series, item);
		// Equal open and close are painted as down.
		boolean isUpCandle = (yClose.doubleValue() > yOpen.doubleValue());
		if (isUpCandle) {
			return this.getUpPaint();
		} else {
			return this.getDownPaint();
		}
	}
    }
}
