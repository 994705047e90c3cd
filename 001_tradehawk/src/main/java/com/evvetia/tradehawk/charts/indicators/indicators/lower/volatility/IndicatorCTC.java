/*
 * Draws a lower-panel line chart of a rolling volatility series computed from bar closes, using
 * one line renderer on the subPlot inherited from BaseIndicator. The constructor registers three
 * parameters and reads them back to style the line. createDataset recomputes the whole series and
 * swaps it into datasetX, and updateDataset then appends one point to that same series. The
 * series, volP and the parameters are shared across these calls, so createDataset has to run
 * first: only it sets the rolling period on volP and installs the series that later points go
 * into.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorCTC extends BaseIndicator implements IIndicator
	{
		private static final long serialVersionUID = -3490456007269549030L;
		/**
		 * Holds the series currently attached to datasetX; createDataset replaces this object, and
		 * updateDataset appends to whichever one it holds.
		 */
		private XYSeries series = new XYSeries("Vol");
		private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		private  VolatilityMethods vm = new VolatilityMethods();
		/**
		 * Kept across calls, so the rolling period set in createDataset stays in effect for every
		 * later updateDataset.
		 */
		private VolatilityMethodsParameters volP = new VolatilityMethodsParameters();

		public IndicatorCTC(String name, String long_name)
			{
				super(name, long_name, 0);

				IndicatorParameter sPeriod = new IndicatorParameter();
				sPeriod.setName("Volatility Interval");
				sPeriod.setParameterType(IndicatorParameterType.INTEGER);
				sPeriod.setValue(21);
				// The parameters must be added before the renderer setup below, which looks them
				// up by these exact names.
				addPrameter(sPeriod);

				IndicatorParameter sColor = new IndicatorParameter();
				sColor.setName("Volatility Color");
				sColor.setParameterType(IndicatorParameterType.COLOR);
				sColor.setValue(Color.RED);
				addPrameter(sColor);

				IndicatorParameter sWidth = new IndicatorParameter();
				sWidth.setName("Volatility Line Size");
				sWidth.setParameterType(IndicatorParameterType.DOUBLE);
				sWidth.setValue(0.5);
				addPrameter(sWidth);

				datasetX.addSeries(series);

				renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
				renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));
				renderer.setSeriesLinesVisible(0, true);
				renderer.setSeriesShapesVisible(0, false);

				subPlot.setRenderer(renderer);
			}

		@Override
		public void createDataset()
			{

				series.clear();
				volP.setRolling_period(parameters.get("Volatility Interval").getIntValue());

				ArrayList<Double> close = new ArrayList<Double>();

				ArrayList<Double> high = new ArrayList<Double>();

				ArrayList<Double> low = new ArrayList<Double>();

				for (int i = 0; i < data.getData().size(); i++)
					{
						// Bars flagged as axis fill are skipped, so x positions count only real
						// bars and can differ from indexes into data.getData().
						if (data.getData().get(i).isAxisFill() == false)
							{
								close.add(data.getData().get(i).getClose());
								high.add(data.getData().get(i).getHigh());
								low.add(data.getData().get(i).getLow());
							}

					}


				volP.setClose(close);

				ArrayList<Double> vol = vm.getCloseToClose(volP);

				XYSeries series2 = new XYSeries("Vol");

				int count = parameters.get("Volatility Interval").getIntValue();

				for (int i = 0; i < vol.size(); i++)
					{
						// Each value is shifted right by the interval so it lines up with the bar
						// that closes its window; with the default 21, vol.get(0) sits at x = 21
						// and vol.get(9) at x = 30.
						series2.add(i + count, vol.get(i));
					}

				// Removing every series before adding the new one leaves exactly one series at
				// index 0, the index that the renderer and configure style.
				datasetX.removeAllSeries();
				datasetX.addSeries(series2);

				series = series2;

			}

		@Override
		public XYPlot getSubPlot()
			{
				return subPlot;
			}

		@Override
		public void configure()
			{
				// Reapplies colour and line width from the current parameters to series 0; a
				// changed interval only takes effect at the next createDataset.
				renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
				renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));
			}

		@Override
		public Object getRenderer()
			{
				return null;
			}

		@Override
		public int getDatasetId()
			{
				return 0;
			}

		/**
		 * Recomputes the full volatility list from every non-fill bar but plots only its last
		 * value.
		 */
		@Override
		public void updateDataset()
			{

				ArrayList<Double> close = new ArrayList<Double>();

				ArrayList<Double> high = new ArrayList<Double>();

				ArrayList<Double> low = new ArrayList<Double>();

				for (int i = 0; i < data.getData().size(); i++)
					{
						if (data.getData().get(i).isAxisFill() == false)
							{
								close.add(data.getData().get(i).getClose());
								high.add(data.getData().get(i).getHigh());
								low.add(data.getData().get(i).getLow());
							}

					}


				volP.setClose(close);

				ArrayList<Double> vol = vm.getCloseToClose(volP);

				// Adds the newest value at x = vol.size() - 1 plus the window offset; when there is
				// no value it plots 0.0 in place of a value.
				int count = parameters.get("Volatility Interval").getIntValue();
				series.add(vol.size() - 1 + count, (vol.isEmpty() ? 0.0 : vol.get(vol.size() - 1)));

			}

		@Override
		public long getSerialversionuid()
			{
				return serialVersionUID;
			}

	}
