/*
 * Shows implied volatility as a 3D surface over strike index and expiration index. The surface is
 * a Function3D evaluated on demand from the current option series. setOc therefore only stores the
 * series and price, runs calcImplied on each contract, and resizes the axes and color scale; the
 * chart reads values again when it redraws. Before setOc, or outside the data, the surface is flat
 * at zero.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.panel.WebPanel;
import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.data.function.Function3D;
import org.jfree.chart3d.graphics3d.Dimension3D;
import org.jfree.chart3d.graphics3d.ViewPoint3D;
import org.jfree.chart3d.graphics3d.swing.DisplayPanel3D;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.RainbowScale;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;

import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Marker;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class VolCurve3D extends WebPanel
{

	private OptionSeries oc;
	private WebPanel expirationsPanel;
	private WebPanel detailsPanel;

	private JFreeChart chart;
	private ChartPanel chartPanel;
	private XYSeriesCollection dataset = new XYSeriesCollection();
	private double stockPrice = 0;

	private Marker currentEnd;

	XYZPlot plot;

	public VolCurve3D()
	{

		init();

	}


	public void init()
	{

		setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();

		content.setLayout(new BorderLayout());

		expirationsPanel = ComponentFactory.getWebPanel();

		expirationsPanel.setLayout(new VerticalFlowLayout());

		content.add(expirationsPanel, BorderLayout.WEST);

		content.add(getChartPanel3D(), BorderLayout.CENTER);

		content.add(getDetailsPanel(), BorderLayout.EAST);

		this.add(content);

	}

	private WebPanel getDetailsPanel()
	{

		detailsPanel = ComponentFactory.getWebPanel();

		detailsPanel.setLayout(new VerticalFlowLayout());

		return detailsPanel;
	}

	private WebPanel getChartPanel3D()
	{

		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new BorderLayout());

		// x is the strike index within an expiration, z is the expiration index
		Function3D function = new Function3D()
		{

		    @Override
		    public double getValue(double x, double z)
		    {

		    	// Coordinates are truncated to indices, so x 3.7 reads strike index 3 of
		    	// expiration index Z.
		    	int X = (int) x;
		    	int Z = (int) z;

		    	// Each missing or out-of-range case returns 0 rather than throwing, which keeps
		    	// the surface defined over the whole axis range.
		    	if (oc == null) return 0;

		    	if (Z >= oc.getExpirations().size() || Z < 0) return 0;

		    	if (X >= oc.getExpirations().get(Z).getExpiration().size() || X < 0) return 0;

		    	// Same split as the 2D curve: call volatility at or above the stock price, put
		    	// volatility below, in percent.
		    	if (oc.getExpirations().get(Z).getExpiration().get(X).getStrike() >= stockPrice)
		    	{

		    		return 100 * oc.getExpirations().get(Z).getExpiration().get(X).getCall().getIvol();

		    	}
		    	else
		    	{

		    		return 100 * oc.getExpirations().get(Z).getExpiration().get(X).getPut().getIvol();

		    	}

		    }

		};

		Chart3D chart = Chart3DFactory.createSurfaceChart(
				"3D iVol Surface",    // title
				"",  // subtitle
				function,     // data
				 "Strike",   // xAxis
				 "iVol",                // yAxis
				 "Expiration"                // zAxis
		);

		plot = (XYZPlot) chart.getPlot();

		// Sets the plot box proportions: equal width and depth with less height.
		plot.setDimensions(new Dimension3D(10, 4, 10));

		// Unit ranges serve until setOc knows how many strikes and expirations there are.
		plot.getXAxis().setRange(0.0, 1.0);

		plot.getZAxis().setRange(0.0, 1.0);

		chart.setViewPoint(ViewPoint3D.createAboveLeftViewPoint(40));

		Chart3DPanel chartPanel = new Chart3DPanel(chart);

        p.add(new DisplayPanel3D(chartPanel));

		return p;

	}

	/**
	 * Builds a 2D strike/volatility series for the expiration whose label matches key ignoring
	 * case, skipping pairs whose call is fake; unlike the 2D view's version, zero volatilities are
	 * kept.
	 */
	private XYSeries createSeries(String key)
	{

		XYSeries series = new XYSeries(key);

		for (OptionExpiration exp : oc.getExpirations())
		{

			if (exp.getStrExpiration().equalsIgnoreCase(key))
			{

				for (OptionPair op : exp.getExpiration())
				{

					if (!op.getCall().isFake())
					{

						if (op.getStrike() >= this.stockPrice)
						{

							series.add(op.getStrike(), op.getCall().getIvol() * 100);

						}
						else
						{

							series.add(op.getStrike(), op.getPut().getIvol() * 100);

						}


					}
				}

			}

		}

		return series;
	}

	/**
	 * Runs calcImplied on each contract against the current stock price, the bid/ask mid and the
	 * present time.
	 */
	private void calcGreeks()
	{

		OGreeks g = new OGreeks();

		for (OptionContract c : oc.getContracts().values())
		{

			// The mid price passed on is the average of bid and ask.
			double bid = c.getBid();
			double ask = c.getAsk();

			g.calcImplied(c, stockPrice, ((bid + ask) / 2), System.currentTimeMillis());

		}



	}





	public OptionSeries getOc()
	{
		return oc;
	}


	/**
	 * Requires at least one expiration, since the strike range comes from the first one. Example:
	 * three expirations with 20 strikes in the first give x from 0 to 19 and z from 0 to 2, so x
	 * spans only the first expiration's strike count.
	 */
	public void setOc(OptionSeries oc, double stkPrice)
	{

		this.oc = oc;
		this.stockPrice  = stkPrice;
		dataset.removeAllSeries();

		calcGreeks();

		plot.getXAxis().setRange(0.0, oc.getExpirations().get(0).getExpiration().size() - 1);
		plot.getZAxis().setRange(0.0, oc.getExpirations().size() - 1);
		plot.getYAxis().configureAsYAxis(plot);

		SurfaceRenderer renderer = (SurfaceRenderer) plot.getRenderer();
		renderer.setDrawFaceOutlines(false);
		// Colors span 0 to 200, matching the percent values the function returns.
		renderer.setColorScale(new RainbowScale(new Range(0, 200)));


	}


	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2()
	{

		return super.getUI();

	}



}
