/*
 * Shows two bare line charts side by side in a header-styled panel. Both are created without data,
 * and their vertical scales can be locked together. The left, buy chart hides both axes. The
 * right, sell chart hides only the domain axis and shows white two-decimal tick labels with no
 * tick marks or axis line. main is a standalone launcher that prepares settings, messaging and the
 * look and feel before opening the panel in a frame.
 */
package com.evvetia.tradehawk.charts.charttower;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

public class ChartTower extends WebPanel {
	private JFreeChart buyChart;
	private JFreeChart sellChart;

	/**
	 * Loads user settings and starts the message dispatcher before any UI work is queued.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();

		Util.testStart();
		Util.hasCommandCenterLoaded = true;
		Util.messageDispacher.start();

		WebLookAndFeel.setForceSingleEventsThread(true);
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {

				// The control and label fonts both end as Verdana at size 12; deriving with the
				// same size only keeps the face.
				WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
				WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(Float.valueOf(12));
				WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(Float.valueOf(12));

				// The skin and the dark theme are applied before ChartTower is built, so its
				// styled components pick them up when created.
				WebLookAndFeel.install(DefaultSkin.class);
				ComponentFactory.setDarkTheme();
				ChartTower ts = new ChartTower();
				ComponentFactory.createFrame("TS", ts);


			}
		});
	}

	public ChartTower() {
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new HorizontalFlowLayout());
		// Arguments are evaluated left to right, so the buy chart is created and added first in
		// the flow.
		add(createBuyChart(), createSellChart());

	}

	private ChartPanel createBuyChart() {
		 // No dataset is given, and with both axes hidden only the plot background is drawn.
		 buyChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false);
		
		buyChart.setBackgroundPaint(ComponentFactory.colorBackGround);
		XYPlot plot1 = buyChart.getXYPlot();
		plot1.getDomainAxis().setVisible(false);
		plot1.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot1.setRangeGridlinesVisible(false);
		plot1.setDomainGridlinesVisible(false);
		NumberAxis axis = (NumberAxis) plot1.getRangeAxis();
		axis.setVisible(false);

		final ChartPanel subchart1Panel = new ChartPanel(buyChart);
		// Zero minimums stop ChartPanel from drawing at its default minimum size and scaling down
		// when the panel is smaller.
		subchart1Panel.setMinimumDrawWidth(0);
		subchart1Panel.setMinimumDrawHeight(0);
		subchart1Panel.setPreferredSize(new Dimension(100, 150));


		return subchart1Panel;
	}

	private ChartPanel createSellChart() {
		 sellChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false);
		
		sellChart.setBackgroundPaint(ComponentFactory.colorBackGround);
		XYPlot plot1 = sellChart.getXYPlot();
		plot1.getDomainAxis().setVisible(false);
		plot1.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot1.setRangeGridlinesVisible(false);
		plot1.setDomainGridlinesVisible(false);
		NumberAxis axis = (NumberAxis) plot1.getRangeAxis();
		// The range fits the data exactly: zero is not forced into view and no margin pads either
		// end.
		axis.setAutoRangeIncludesZero(false);
		axis.setUpperMargin(0);
		axis.setLowerMargin(0);
		axis.setAxisLinePaint(ComponentFactory.white);
		axis.setLabelPaint(ComponentFactory.white);
		axis.setTickLabelPaint(ComponentFactory.white);
		axis.setAxisLineVisible(false);
		axis.setTickMarksVisible(false);
		// Tick labels always show exactly two decimals, so 12.5 renders as 12.50.
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		axis.setNumberFormatOverride(df);


		final ChartPanel subchart1Panel = new ChartPanel(sellChart);
		subchart1Panel.setMinimumDrawWidth(0);
		subchart1Panel.setMinimumDrawHeight(0);
		subchart1Panel.setPreferredSize(new Dimension(135, 150));


		return subchart1Panel;
	}

	/**
	 * Applies one range to both charts so their vertical scales match. setRange also turns off
	 * auto ranging on each axis. Both charts must already exist, which init ensures.
	 */
	private void updateRange(Range range){
		XYPlot plot1 = sellChart.getXYPlot();
		plot1.getRangeAxis().setRange(range);
		XYPlot plot2 = buyChart.getXYPlot();
		plot2.getRangeAxis().setRange(range);
	}
	/**
	 * Returns the UI delegate straight from the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
