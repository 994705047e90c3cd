/*
 * Plots a rolling volatility line in a lower chart panel from the open, high, low and close of
 * each real bar, computed by VolatilityMethods.getRogersSatchell. The constructor registers the
 * interval, colour and width parameters and configures a line renderer on subPlot with lines but
 * no point shapes. createDataset rebuilds the full series and makes it the only one in datasetX,
 * and updateDataset appends the latest value to that series. The series field, volP and the
 * rolling period set in createDataset are shared state, so createDataset must run before
 * updateDataset for new points to reach the visible line.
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

public class IndicatorRogers extends BaseIndicator implements IIndicator
	{
		private static final long serialVersionUID = -614454042912281204L;
		/**
		 * Refers to the series shown in datasetX; createDataset swaps in a new object and
		 * updateDataset adds to it.
		 */
		private XYSeries series = new XYSeries("Vol");
		private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		private  VolatilityMethods vm = new VolatilityMethods();
		/**
		 * Reused between calls: the four price lists are replaced each time, and the rolling
		 * period keeps its createDataset value.
		 */
		private VolatilityMethodsParameters volP = new VolatilityMethodsParameters();

		public IndicatorRogers(String name, String long_name)
			{
				super(name, long_name, 0);

				IndicatorParameter sPeriod = new IndicatorParameter();
				sPeriod.setName("Volatility Interval");
				sPeriod.setParameterType(IndicatorParameterType.INTEGER);
				sPeriod.setValue(21);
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

				// Registers the initial empty series so the renderer's series 0 exists before data
				// arrives.
				datasetX.addSeries(series);

				renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
				renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));
				renderer.setSeriesLinesVisible(0, true);
				// Only the line is drawn; individual data points get no marker shape.
				renderer.setSeriesShapesVisible(0, false);

				subPlot.setRenderer(renderer);
			}

		@Override
		public void createDataset()
			{

				// Clears the outgoing series before datasetX drops it below.
				series.clear();
				volP.setRolling_period(parameters.get("Volatility Interval").getIntValue());

				ArrayList<Double> close = new ArrayList<Double>();

				ArrayList<Double> high = new ArrayList<Double>();

				ArrayList<Double> low = new ArrayList<Double>();

				ArrayList<Double> open = new ArrayList<Double>();

				for (int i = 0; i < data.getData().size(); i++)
					{
						// Axis-fill bars are left out of all four lists, keeping open, high, low
						// and close aligned bar by bar.
						if (data.getData().get(i).isAxisFill() == false)
							{
								close.add(data.getData().get(i).getClose());
								high.add(data.getData().get(i).getHigh());
								low.add(data.getData().get(i).getLow());
								open.add(data.getData().get(i).getOpen());
							}

					}


				volP.setClose(close);
				volP.setOpen(open);
				volP.setHigh(high);
				// All four lists are passed in, each with one entry per non-fill bar.
				volP.setLow(low);


				ArrayList<Double> vol = vm.getRogersSatchell(volP);

				XYSeries series2 = new XYSeries("Vol");

				int count = parameters.get("Volatility Interval").getIntValue();

				for (int i = 0; i < vol.size(); i++)
					{
						// Values start at x equal to the interval; with the default 21, a result
						// list of 3 values is drawn at x = 21, 22 and 23.
						series2.add(i + count, vol.get(i));
					}

				// Replacing every series with series2 keeps a single series at index 0, matching
				// the renderer settings.
				datasetX.removeAllSeries();
				datasetX.addSeries(series2);

				// The field now points at the displayed series, so later updateDataset calls
				// extend the visible line.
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
				// Applies the current colour and width parameters to series 0; the interval only
				// matters at the next createDataset.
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
		 * Refills all four price lists from every non-fill bar and reruns getRogersSatchell, then
		 * plots only the most recent result.
		 */
		@Override
		public void updateDataset()
			{

				ArrayList<Double> close = new ArrayList<Double>();

				ArrayList<Double> high = new ArrayList<Double>();

				ArrayList<Double> low = new ArrayList<Double>();

				ArrayList<Double> open = new ArrayList<Double>();

				for (int i = 0; i < data.getData().size(); i++)
					{
						if (data.getData().get(i).isAxisFill() == false)
							{
								close.add(data.getData().get(i).getClose());
								high.add(data.getData().get(i).getHigh());
								low.add(data.getData().get(i).getLow());
								open.add(data.getData().get(i).getOpen());
							}

					}

				volP.setClose(close);
				volP.setOpen(open);
				volP.setHigh(high);
				volP.setLow(low);

				ArrayList<Double> vol = vm.getRogersSatchell(volP);

				int count = parameters.get("Volatility Interval").getIntValue();

				// One point is added for the last value, shifted right by the window length as in
				// createDataset, and 0.0 is used when there are no values.
				series.add(vol.size() - 1 + count, (vol.isEmpty() ? 0.0 : vol.get(vol.size() - 1)));

			}

		@Override
		public long getSerialversionuid()
			{
				return serialVersionUID;
			}
	}
