/*
 * Plots implied volatility against strike, with one spline series for each chosen expiration and a
 * vertical marker at the stock price. setOc stores the option series and price, clears the dataset
 * and calls updatePanels. updatePanels rebuilds one checkbox per expiration on the event thread
 * and preselects the first two. Toggling a checkbox adds or removes that expiration's series,
 * which createSeries builds, and fires a chart change. After each redraw, chartProgress reads the
 * data-locked domain crosshair and lists each series' strike and implied volatility at that point
 * in the details panel.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.ComponentUI;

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

public class VolCurve extends WebPanel implements ChartMouseListener, ChartChangeListener, ChartProgressListener
{

	/**
	 * Option series currently shown; createSeries and updatePanels read it, so setOc must run
	 * before either.
	 */
	private OptionSeries oc;
	private WebPanel expirationsPanel;
	private WebPanel detailsPanel;

	private JFreeChart chart;
	private ChartPanel chartPanel;
	private XYPlot plot;
	/**
	 * Holds one XYSeries per checked expiration, keyed by the checkbox text; the plot renders it
	 * directly, so adding or removing a series changes the chart.
	 */
	private XYSeriesCollection dataset = new XYSeriesCollection();
	/**
	 * Price that decides between call and put volatility for each strike and where the vertical
	 * marker is drawn.
	 */
	private double stockPrice = 0;

	/**
	 * Vertical line at the stock price, kept so the next updatePanels can remove it before adding
	 * a new one.
	 */
	private Marker currentEnd;

	/**
	 * Overlay crosshairs for strike and volatility, created after init has built chartPanel.
	 */
	private final Crosshair xCrosshair;
	private final Crosshair yCrosshair;




	OGreeks g = new OGreeks();

	private double rates = 1.00;
	private short dividend_frequency = 0;
	private double[] dividend = new double[dividend_frequency];
	private double put_cutoff = 0;
	private double call_cutoff = 0;

	private SpinnerModel ratesSpinner = new SpinnerNumberModel(1.00, 0.0, 10.0, 0.10);

	private SpinnerModel dividendsSpinner = new SpinnerNumberModel(0.00, 0.0, 10.0, 0.10);

	private SpinnerModel callSpinner = new SpinnerNumberModel(0.00, 0.0, 1.0, 0.01);

	private SpinnerModel putSpinner = new SpinnerNumberModel(0.00, -1.0, 0.0, 0.01);

	/**
	 * Every checkbox created by updatePanels is appended here.
	 */
	private ArrayList<WebCheckBox> checkboxes = new ArrayList<WebCheckBox>();

	public VolCurve()
	{
		// init must run first because it creates chartPanel, which the overlay and mouse listener
		// below are attached to.
		init();

		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();

        // A NaN value makes the crosshair draw nothing until a value is set.
        xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        xCrosshair.setLabelVisible(true);
        xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
        yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        chartPanel.addOverlay(crosshairOverlay);
        chartPanel.addChartMouseListener(this);

	}


	/**
	 * Lays out the expiration checkboxes on the west, the chart in the center and the details list
	 * on the east.
	 */
	public void init()
	{

		setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();

		content.setLayout(new BorderLayout());

		expirationsPanel = ComponentFactory.getWebPanel();

		expirationsPanel.setLayout(new VerticalFlowLayout());

		content.add(expirationsPanel, BorderLayout.WEST);

		content.add(getChartPanel(), BorderLayout.CENTER);

		content.add(getDetailsPanel(), BorderLayout.EAST);

		this.add(content);

	}

	private WebPanel getDetailsPanel()
	{

		detailsPanel = ComponentFactory.getWebPanel();

		detailsPanel.setLayout(new VerticalFlowLayout());

		return detailsPanel;
	}

	/**
	 * Builds the axes, spline renderer, plot and chart around the shared dataset, and registers
	 * this panel for change and progress events so chartProgress can refresh the details after
	 * each draw.
	 */
	private WebPanel getChartPanel()
	{

		NumberAxis xAxis = new NumberAxis("Strike");

		// Strikes and volatilities sit far from zero, so the axis range fits the data only.
		xAxis.setAutoRangeIncludesZero(false);

		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("iVol");

		yAxis.setAutoRangeIncludesZero(false);

		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();

		// Every point gets the same small cross shape, because per-series shape auto-population is
		// turned off.
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(5,1));
		renderer1.setAutoPopulateSeriesShape(false);

		plot = new XYPlot(dataset, xAxis, yAxis, renderer1);

		plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		plot.setDomainGridlinePaint(Color.DARK_GRAY);
		plot.setRangeGridlinePaint(Color.DARK_GRAY);
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        plot.setOutlineVisible(false);
        plot.setDomainCrosshairVisible(true);
        // Locking the crosshair to data snaps it to an actual strike, which lets chartProgress
        // match items by exact equality.
        plot.setDomainCrosshairLockedOnData(true);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairVisible(false);

		chart = new JFreeChart("Volatillity Curve", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));

		chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		chart.addChangeListener(this);
		chart.addProgressListener(this);

		chartPanel = new ChartPanel(chart);

		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new BorderLayout());

		p.add(chartPanel, BorderLayout.CENTER);

		return p;

	}

	/**
	 * Builds the curve for one expiration label. A label of the form "expiration root" splits into
	 * two tokens and looks up that root; a single token falls back to the underlying as root.
	 * Strikes at or above the stock price use the call volatility, lower strikes the put, scaled
	 * to percent; zero volatilities and pairs whose call is fake are left out. Example: price 50,
	 * strike 55, call ivol 0.32 gives point (55, 32), while strike 45 takes the put's value.
	 */
	private XYSeries createSeries(String key)
	{

		XYSeries series = new XYSeries(key);

		boolean includeroot = true;

		String[] data = key.split(" ");

		if (data.length == 1)
		{

			includeroot = false;

		}

		// Keys are "expiration|root"; without a root in the label, the underlying is used as root
		OptionExpiration exp = oc.getExpirationsMap().get(includeroot ? data[0] + "|" + data[1] : key + "|" + oc.getUnderlying());
		// An unknown label yields an empty series rather than failing.
		if (exp == null) return series;

		for (OptionPair op : exp.getExpiration())
		{

			if (!op.getCall().isFake())
			{

				if (op.getStrike() >= this.stockPrice)
				{

					if (op.getCall().getIvol() != 0)
					{
						series.add(op.getStrike(), op.getCall().getIvol() * 100);
					}

				}
				else
				{

					if (op.getPut().getIvol() != 0)
					{
						series.add(op.getStrike(), op.getPut().getIvol() * 100);
					}

				}

			}

		}

		return series;
	}

	private void updatePanels()
	{

		// Toggles a series: the action command equals the checkbox text, which is also the series
		// key, so the same string finds, removes or creates it.
		ActionListener al = new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{

		        String str = e.getActionCommand();

		        boolean found = true;

		        try
		        {

		        	// Looking up a series by key throws when no series has that key, so the catch
		        	// marks it as not yet plotted.
		        	dataset.getSeries(str);

		        }
		        catch (Exception ex)
		        {

		        	found = false;

		        }

		        if (found)
					{
		        		dataset.removeSeries(dataset.getSeries(str));
					}
		        else
					{
		        		dataset.addSeries(createSeries(str));
					}

		        // Forces a redraw, which in turn makes chartProgress rebuild the details list.
		        chart.fireChartChanged();

			}

		};

	    // Rebuilding the checkboxes touches Swing components, so it runs on the event dispatch
	    // thread.
	    CoreSwingUtils.invokeOnEventDispatchThread(() ->
	    {

			expirationsPanel.removeAll();
			expirationsPanel.add(Box.createVerticalStrut(40));
			expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
			expirationsPanel.add(Box.createVerticalStrut(10));

			// With more than one root the label also carries the root, producing the two-token
			// form that createSeries expects.
			boolean includeRoot = false;

			if (oc.getRoots().size() > 1)
				{
					includeRoot = true;
				}

			int count = 0;
			for (OptionExpiration exp : oc.getExpirations())
			{

				WebCheckBox c = new WebCheckBox(exp.getStrExpiration() + (includeRoot ? " " + exp.getRoot() : ""));
	          	c.setActionCommand(exp.getStrExpiration() + (includeRoot ? " " + exp.getRoot() : ""));
	          	c.addActionListener(al);
				expirationsPanel.add(c);
				expirationsPanel.add(Box.createVerticalStrut(5));

				// The first two expirations start checked and plotted; the rest are added only
				// when the user checks them.
				if (count < 2)
				{
					c.setSelected(true);
					dataset.addSeries(createSeries(c.getText()));
				}

				checkboxes.add(c);
				count++;

			}

			expirationsPanel.revalidate();
			expirationsPanel.repaint();

	    });

	    // Removing the previous marker keeps a single stock-price line when setOc is called again.
	    plot.removeDomainMarker(currentEnd);
		currentEnd = new ValueMarker(stockPrice);
		currentEnd.setPaint(ComponentFactory.colorTHColor);
		currentEnd.setLabel(Util.fDouble(stockPrice));
		currentEnd.setLabelBackgroundColor(ComponentFactory.volCurveLabelColor);
		currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		plot.addDomainMarker(currentEnd);

	}

	/**
	 * Replaces the series and price and rebuilds the panels; an exception while clearing is
	 * reported through Util.handleException, and the rebuild still runs.
	 */
	public void setOc(OptionSeries oc, double stkPrice)
	{

		try
		{

			this.oc = oc;
			this.stockPrice  = stkPrice;
			dataset.removeAllSeries();

		}
		catch (Exception e)
		{

			Util.handleException(e);

		}

		updatePanels();

	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {}

	@Override
	public void chartProgress(ChartProgressEvent event)
	{

		// Only a finished draw has the final crosshair position, so other progress events are
		// ignored.
		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) return;

		if (chartPanel == null) return;

		if (detailsPanel == null) return;

		detailsPanel.removeAll();



		// The heading appears only when the crosshair sits on a positive strike; a NaN or zero
		// value fails this test.
		if (plot.getDomainCrosshairValue() > 0)
		{
		detailsPanel.add(Box.createVerticalStrut(50));
		detailsPanel.add(ComponentFactory.getTHLabel("Details"));
		detailsPanel.add(Box.createVerticalStrut(10));
		}


		if (chart != null)
		{
			XYPlot plot = (XYPlot) chart.getPlot();
			double xx = plot.getDomainCrosshairValue();
		     // Each item whose x equals the crosshair strike adds a row with the series label, the
		     // strike and its volatility; several expirations sharing that strike give several
		     // rows.
		     for (int i = 0; i < dataset.getSeriesCount(); i++)
		     {
		          for (Object obj : dataset.getSeries(i).getItems())
		          {
		         	 XYDataItem item = (XYDataItem) obj;
		         	 if (item.getXValue() == xx)
		         	 {

		     			 WebLabel date = ComponentFactory.getSimpleLabel((String) dataset.getSeries(i).getKey());
		     			 // The label takes the renderer's paint for series index i, so its color
		     			 // matches that curve.
		     			 date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
		     			 WebPanel d = ComponentFactory.getWebPanel();
		    			 d.setLayout(new HorizontalFlowLayout());
		    			 d.add(date,
		    				 Box.createHorizontalStrut(10),
		    				 ComponentFactory.getSimpleLabel("Strike"),
		    				 Box.createHorizontalStrut(10),
		    				 ComponentFactory.getValueLabel(Util.fDouble(xx)),
		    				 Box.createHorizontalStrut(10),
		    				 ComponentFactory.getSimpleLabel("iVol"),
		    			     Box.createHorizontalStrut(10),
		    			     ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
		    			 detailsPanel.add(d);

		         	 }
		         }

		     }

		}




    	// Revalidation after removeAll and the adds is needed for the new rows to be laid out.
    	detailsPanel.revalidate();
		detailsPanel.repaint();

	}

	@Override
	public void chartChanged(ChartChangeEvent event) {}


	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2()
	{

		return super.getUI();

	}



}
