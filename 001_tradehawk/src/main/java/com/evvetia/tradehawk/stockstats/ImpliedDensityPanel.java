/*
 * Shows two charts of implied probability density over strike for an option chain, one built from
 * Black-Scholes densities and one from debit-spread densities, with a checkbox per expiration that
 * toggles that expiration's curve on both charts together. setData computes the densities through
 * ImpliedDensity, clears both datasets and calls updatePanels. updatePanels rebuilds the checkbox
 * column, preloads the first two expirations and moves the stock-price marker. After each chart
 * finishes drawing, chartProgress reads each plot's domain crosshair and lists every plotted point
 * at that strike in the right-hand details column.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.probability.ImpliedDensity;
import com.evvetia.tradehawk.quantitative.probability.ProbabilityObj;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

// display black-scholes and debit spread implied densities
public class ImpliedDensityPanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {
	/**
	 * The option chain last passed to setData; updatePanels reads its expirations to build one
	 * checkbox per expiration.
	 */
	private OptionSeries oc;
	private double stockPrice;
	/**
	 * Densities and strikes keyed by expiration string, produced in setData; the checkbox listener
	 * reads it whenever a series is added.
	 */
	private ProbabilityObj pdf;
	/**
	 * One instance is reused for every setData call.
	 */
	private ImpliedDensity ID = new ImpliedDensity();
	/**
	 * One series per shown expiration, keyed by the expiration string; the toggle listener adds
	 * and removes a key here and in debit_dataset together.
	 */
	private XYSeriesCollection bs_dataset = new XYSeriesCollection();
	private XYSeriesCollection debit_dataset = new XYSeriesCollection();

	private XYPlot bs_plot;
	private XYPlot debit_plot;
	private JFreeChart bs_chart;
	private JFreeChart debit_chart;
	private ChartPanel bs_panel;
	private ChartPanel debitPanel;
	private WebPanel detailsPanel;
	/**
	 * Popover text for the Black-Scholes chart, one list row per sentence, each passed through the
	 * language utility.
	 */
	private String[] bs_info = { Util.languageUtil.getString("The Black Scholes Implied Density derives the risk neutral probabilities of each option.")
			,Util.languageUtil.getString("It highlights the skew of the option chain and the drift as well. ")
			,Util.languageUtil.getString("The highest point represents the Maximum Likelihood, also known as the market expectation. ")
			,Util.languageUtil.getString("Elevated points represent volatility skew. ") };
	private String[] debit_info = { Util.languageUtil.getString("The Debit Spread Density approximates the risk neutral probabilities of each option.")
			,Util.languageUtil.getString("It highlights the skew of the option chain, drift, and liquidity holes. ")
			,Util.languageUtil.getString("The highest point represents the Maximum Likelihood, also known as the market expectation. ")
			,Util.languageUtil.getString("Elevated points represent volatility skew. ") };
	/**
	 * Replaced in getBSPanel by a scroll pane wrapping bs_list; every popover reuses that one
	 * instance.
	 */
	private JScrollPane bs_scrollpane = new JScrollPane();
	private JList<String> bs_list = new JList<String>(bs_info);
	private WebButton bs_button = new WebButton("Info");
	private JScrollPane debit_scrollpane = new JScrollPane();
	private JList<String> debit_list = new JList<String>(debit_info);
	private WebButton debit_button = new WebButton("Info");
	private WebPanel expirationsPanel;
	/**
	 * Stock-price marker shared by both plots, kept so updatePanels can remove the previous one;
	 * null until the first update.
	 */
	private Marker currentEnd;
	/**
	 * Crosshairs of one overlay attached to both chart panels.
	 */
	private final Crosshair xCrosshair;
	private final Crosshair yCrosshair;

	/**
	 * init must run first: it creates bs_panel and debitPanel, which the overlay and listener
	 * registration below would otherwise find null.
	 */
	public ImpliedDensityPanel() {
		init();
		
		// A single overlay instance is added to both chart panels, so the two crosshairs are
		// shared between them.
		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		
		// Both crosshairs start at NaN, with thin strokes and labels in the theme colour.
		xCrosshair = new Crosshair(java.lang.Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yCrosshair = new Crosshair(java.lang.Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);
		bs_panel.addOverlay(crosshairOverlay);
		debitPanel.addOverlay(crosshairOverlay);
		
		bs_panel.addChartMouseListener(this);
		debitPanel.addChartMouseListener(this);
	}
	
	/**
	 * Places the expiration checkboxes to the west, the details column to the east and the two
	 * charts stacked in a two-row grid in the centre. getDetailsPanel runs before the chart
	 * builders, so detailsPanel is set before either chart is registered for progress events.
	 */
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		
		content.setLayout(new BorderLayout());
		expirationsPanel = ComponentFactory.getWebPanel();
		expirationsPanel.setLayout(new VerticalFlowLayout());
		
		content.add(expirationsPanel, BorderLayout.WEST);
		content.add(getDetailsPanel(), BorderLayout.EAST);
		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getBSPanel());
		f.add(getDebitPanel());
		f.setLayout(new GridLayout(2, 1));
		content.add(f, BorderLayout.CENTER);
		
		add(content);
	}
	
	private WebPanel getDetailsPanel() {
		detailsPanel = ComponentFactory.getWebPanel();
		detailsPanel.setLayout(new VerticalFlowLayout());
		return detailsPanel;
	}

	/**
	 * Builds the Black-Scholes chart and returns it wrapped with an Info button header; it also
	 * assigns bs_plot, bs_chart and bs_panel, which the other methods use, and init calls it once.
	 */
	public WebPanel getBSPanel() {
		NumberAxis xAxis = new NumberAxis("Strike");
		// Axes are not forced to include zero, so the strike axis spans only the plotted strikes.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Likelihood");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		// Every series gets the same cross-shaped point marker, because automatic per-series
		// shapes are turned off.
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		bs_plot = new XYPlot(bs_dataset, xAxis, yAxis, renderer1);
		bs_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		bs_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		bs_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		
		bs_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		bs_plot.setOutlineVisible(false);

		// Locking the domain crosshair on data snaps it to the x of a plotted point, which is what
		// lets chartProgress match items by exact equality.
		bs_plot.setDomainCrosshairVisible(true);
		bs_plot.setDomainCrosshairLockedOnData(true);
		bs_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		bs_plot.setRangeCrosshairVisible(false);

		bs_chart = new JFreeChart("Black Scholes Implied Density", JFreeChart.DEFAULT_TITLE_FONT, bs_plot, true);
		bs_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		bs_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		bs_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		bs_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		bs_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		// This panel listens to the chart so chartProgress can rebuild the details column after
		// each draw.
		bs_chart.addChangeListener(this);
		bs_chart.addProgressListener(this);
		
		bs_panel = new ChartPanel(bs_chart);
		bs_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		// The icon path is built from the current theme name, so each theme folder needs
		// images/buttons/information.png.
		ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		bs_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(bs_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(bs_panel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		this.bs_scrollpane = new JScrollPane(this.bs_list);
		// Each click builds a new popover around the same bs_scrollpane, padded by struts, which
		// closes when it loses focus.
		bs_button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15),BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
				container.add(bs_scrollpane,BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(p);
				popOver.center(p);
			}
			
		});
		return p;
	}
	
	/**
	 * Same construction as getBSPanel, but bound to debit_dataset and assigning debit_plot,
	 * debit_chart and debitPanel.
	 */
	public WebPanel getDebitPanel() {
		NumberAxis xAxis = new NumberAxis("Strike");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Likelihood");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		debit_plot = new XYPlot(debit_dataset, xAxis, yAxis, renderer1);
		debit_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		debit_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		debit_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		
		debit_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		debit_plot.setOutlineVisible(false);

		debit_plot.setDomainCrosshairVisible(true);
		debit_plot.setDomainCrosshairLockedOnData(true);
		debit_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		debit_plot.setRangeCrosshairVisible(false);

		debit_chart = new JFreeChart("Debit Spread Implied Density", JFreeChart.DEFAULT_TITLE_FONT, debit_plot, true);
		debit_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		debit_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		debit_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		debit_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		debit_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		debit_chart.addChangeListener(this);
		debit_chart.addProgressListener(this);
		
		debitPanel = new ChartPanel(debit_chart);
		debit_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		debit_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(debit_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(debitPanel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		this.debit_scrollpane = new JScrollPane(this.debit_list);
		debit_button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15),BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
				container.add(debit_scrollpane,BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(p);
				popOver.center(p);
			}
			
		});
		return p;
	}
	
	/**
	 * Builds the plotted series for one expiration key from its strike list and density list. The
	 * key must be present in both maps, and the loop reads x_series at every index of y_series, so
	 * the two lists must be the same length.
	 */
	private XYSeries BSSeries(String key, Map<String, ArrayList<Double>> bs_pdf, Map<String, ArrayList<Double>> strikes) {
		XYSeries data = null;
		
		data = new XYSeries(key);		
		ArrayList<Double> x_series = strikes.get(key);
		ArrayList<Double> y_series = bs_pdf.get(key);
		// With five or more strikes the points go through a cubic spline, which needs strictly
		// increasing strikes; with four or fewer, for example 4, the raw pairs are added
		// unchanged.
		if (x_series.size() > 4) {
			double[] x = new double[x_series.size()];
			double[] y = new double[y_series.size()];
			for (int i = 0; i < y_series.size(); i++) {
				x[i] = x_series.get(i);
				y[i] = y_series.get(i);
			}
			UnivariateInterpolator interpolator = new SplineInterpolator();
			UnivariateFunction function = interpolator.interpolate(x, y);
			// The spline is evaluated only at the input strikes, so the series has as many items
			// as there were strikes.
			for (int i = 0; i < y.length; i++) {
				double interpolatedY = function.value(x[i]);
				data.add(x[i], interpolatedY);		
			}
		} else {
			for (int i = 0; i < x_series.size(); i++) {
				data.add(x_series.get(i), y_series.get(i));		
			}
		}
		return data;
	}
	
	/**
	 * Same steps as BSSeries, applied to the debit density and debit strike maps.
	 */
	private XYSeries DebitSeries(String key, Map<String, ArrayList<Double>> debit_pdf, Map<String, ArrayList<Double>> strikes) {
		XYSeries data = null;
		
		data = new XYSeries(key);		
		ArrayList<Double> x_series = strikes.get(key);
		ArrayList<Double> y_series = debit_pdf.get(key);
		if (x_series.size() > 4) {
			double[] x = new double[x_series.size()];
			double[] y = new double[y_series.size()];
			for (int i = 0; i < y_series.size(); i++) {
				x[i] = x_series.get(i);
				y[i] = y_series.get(i);
			}
			UnivariateInterpolator interpolator = new SplineInterpolator();
			UnivariateFunction function = interpolator.interpolate(x, y);
			for (int i = 0; i < y.length; i++) {
				double interpolatedY = function.value(x[i]);
				data.add(x[i], interpolatedY);		
			}	
		} else {
			for (int i = 0; i < x_series.size(); i++) {
				data.add(x_series.get(i), y_series.get(i));		
			}
		}
		return data;
	}
	
	/**
	 * Rebuilds the expiration column and the price marker from oc, pdf and stockPrice. It expects
	 * both datasets to be empty, as setData leaves them, because it adds the first two expirations
	 * again.
	 */
	private void updatePanels() {
		// One listener shared by every checkbox; the action command carries the expiration string
		// used as the series key.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String str = e.getActionCommand();
				boolean found = true;
				// XYSeriesCollection.getSeries with a key throws when the key is absent, so an
				// exception from either lookup marks the expiration as not shown.
				try {
					bs_dataset.getSeries(str);
					debit_dataset.getSeries(str);
				} catch (Exception ex) {
					found = false;
				}
				// A shown expiration is removed from both charts; otherwise its series are built
				// from pdf and added to both. For example, unticking a preselected expiration
				// finds it in both datasets and removes it.
				if (found) {	
					bs_dataset.removeSeries(bs_dataset.getSeries(str)); 
					debit_dataset.removeSeries(debit_dataset.getSeries(str)); 
				} else {
					bs_dataset.addSeries(BSSeries(str, pdf.getBlack_scholes_densityMap(), pdf.getBsstrikesMap()));
					debit_dataset.addSeries(DebitSeries(str, pdf.getDebit_densityMap(), pdf.getDebitstrikesMap()));
				}
				// Both charts are told they changed, so their panels redraw and chartProgress
				// refreshes the details column.
				bs_chart.fireChartChanged();
				debit_chart.fireChartChanged();
			}
		};
		
		// The column is cleared first because updatePanels runs on every setData call.
		expirationsPanel.removeAll();
		int count = 0;
		
		expirationsPanel.add(Box.createVerticalStrut(40));
		expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
		expirationsPanel.add(Box.createVerticalStrut(10));
		for (OptionExpiration exp: oc.getExpirations()) {
			WebCheckBox c = new WebCheckBox(exp.getStrExpiration());
			c.setActionCommand(exp.getStrExpiration());
			c.addActionListener(al);
			expirationsPanel.add(c);
			expirationsPanel.add(Box.createVerticalStrut(5));
			// The first two expirations in oc's order start ticked. setSelected fires no action
			// event, so their series are added here directly rather than through al.
			if (count < 2) {
				c.setSelected(true);
				
				String str = c.getText();
				bs_dataset.addSeries(BSSeries(str, pdf.getBlack_scholes_densityMap(), pdf.getBsstrikesMap()));
				debit_dataset.addSeries(DebitSeries(str, pdf.getDebit_densityMap(), pdf.getDebitstrikesMap()));	
			}
			count++;
		}
		expirationsPanel.revalidate();
		expirationsPanel.repaint();
			
		// The old marker is removed from both plots before the new one is made, so repeated
		// updates leave a single price line.
		bs_plot.removeDomainMarker(currentEnd);
		debit_plot.removeDomainMarker(currentEnd);
	    // A single marker object is added to both plots and labelled with the formatted stock
	    // price.
	    currentEnd = new ValueMarker(this.stockPrice);
	    currentEnd.setPaint(ComponentFactory.colorTHColor);
	    currentEnd.setLabel(Util.fDouble(stockPrice));
	    currentEnd.setLabelBackgroundColor(ComponentFactory.volCurveLabelColor);
	    currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
	    currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
	    currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		bs_plot.addDomainMarker(currentEnd);
		debit_plot.addDomainMarker(currentEnd);
	}
	
	/**
	 * Stores the chain and price, clears both charts and computes densities with a 0.10 delta
	 * cutoff, then rebuilds the panels. Clearing must come before updatePanels, since
	 * XYSeriesCollection rejects a second series with a key it already holds.
	 */
	public void setData(OptionSeries oc, ArrayList<ArrayList<Double>> iVol, double stockPrice) {
		try {
			this.oc = oc;
			this.stockPrice = stockPrice;
			bs_dataset.removeAllSeries();
			debit_dataset.removeAllSeries();
			double delta_cutoff = .10;
			pdf = ID.getImpliedProbabilities(oc, iVol, stockPrice, delta_cutoff);
		} catch (Exception e) {
			// A failure is only printed; updatePanels still runs, with pdf left as it was before
			// this call.
			e.printStackTrace();
		}
		updatePanels();
	}

	/**
	 * Registered on both charts but left empty; the work happens in chartProgress.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) { }

	/**
	 * Reacts only once drawing has finished, because the plot sets its data-locked crosshair value
	 * while it draws.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {
		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
			return;
		}

		// Skips events that arrive before init has created both chart panels and the details
		// panel.
		if ((bs_panel != null) && (debitPanel != null)) {
			if (detailsPanel == null) {
				return;
			}
			detailsPanel.removeAll();
			// The header appears only when a crosshair sits on a positive strike; a crosshair
			// still at its initial 0 adds no header.
			if ((bs_plot.getDomainCrosshairValue() > 0) || (debit_plot.getDomainCrosshairValue() > 0)) {
				detailsPanel.add(Box.createVerticalStrut(50));
				detailsPanel.add(ComponentFactory.getTHLabel("Details"));
				detailsPanel.add(Box.createVerticalStrut(10));	
			}
			
			JFreeChart c = bs_chart;
			if (c != null) {
				XYPlot plot = (XYPlot) c.getPlot();
				double xx = plot.getDomainCrosshairValue();
				// Every point in every shown series whose strike equals the crosshair exactly gets
				// a row. For example, with the crosshair at 150.0 and two shown expirations that
				// both have a point at 150.0, two rows are added, each naming its expiration in
				// that series' line colour along with the strike and likelihood.
				for (int i = 0; i < bs_dataset.getSeriesCount(); i++) {
					for (Object obj : bs_dataset.getSeries(i).getItems()) {
						XYDataItem item = (XYDataItem) obj;
						if (item.getXValue() == xx) {
							WebLabel date = ComponentFactory.getSimpleLabel((String) bs_dataset.getSeries(i).getKey());
							date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
							WebPanel d = ComponentFactory.getWebPanel();
							d.setLayout(new HorizontalFlowLayout());
							d.add(date, Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Strike"),Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(xx)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Likelihood"),Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
							detailsPanel.add(d);
						}
					}
				}
			}
			
			// The same scan runs for the debit chart, which keeps its own crosshair value.
			c = debit_chart;
			if (c != null) {
				XYPlot plot = (XYPlot) c.getPlot();
				double xx = plot.getDomainCrosshairValue();
				for (int i = 0; i < debit_dataset.getSeriesCount(); i++) {
					for (Object obj : debit_dataset.getSeries(i).getItems()) {
						XYDataItem item = (XYDataItem) obj;
						if (item.getXValue() == xx) {
							WebLabel date = ComponentFactory.getSimpleLabel((String) debit_dataset.getSeries(i).getKey());
							date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
							WebPanel d = ComponentFactory.getWebPanel();
							d.setLayout(new HorizontalFlowLayout());
							d.add(date, Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Strike"),Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(xx)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Likelihood"),Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
							detailsPanel.add(d);
						}
					}
				}
			}
			
			// Revalidating lays out the rebuilt rows before the repaint.
			detailsPanel.revalidate();
			detailsPanel.repaint();
		}
	}

	/**
	 * Mouse events are left empty; crosshair moves are picked up through chartProgress.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) { }

	@Override
	public void chartMouseMoved(ChartMouseEvent event) { }
	
	/**
	 * Required by ActionListener; checkbox events go to the listener built in updatePanels.
	 */
	@Override
	public void actionPerformed(ActionEvent e) { }
	
	/**
	 * Returns the superclass UI delegate.
	 */
	public ComponentUI getUI_2(){
		return super.getUI();
	}
}
