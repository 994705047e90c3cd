/*
 * Draws a rolling volatility line in a lower chart panel, passing the open and close of every
 * non-fill bar to VolatilityMethods.getIntraDay. The constructor sets up the interval, colour and
 * line-width parameters and a line renderer on subPlot. createDataset computes the full result and
 * replaces the series in datasetX, while updateDataset recomputes over all bars and appends only
 * the newest value to the series field. The rolling period on volP and the series field carry over
 * from createDataset to updateDataset, so an update only lands on the visible line after at least
 * one createDataset.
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

public class IndicatorOTC extends BaseIndicator implements IIndicator
	{
		private static final long serialVersionUID = -1057646770075927893L;
		/**
		 * Starts as the empty series added in the constructor; after createDataset it is the
		 * series currently in datasetX.
		 */
		private XYSeries series = new XYSeries("Vol");
		private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		private  VolatilityMethods vm = new VolatilityMethods();
		/**
		 * Shared by both dataset methods; setRolling_period is called only in createDataset, and
		 * the value stays on this object.
		 */
		private VolatilityMethodsParameters volP = new VolatilityMethodsParameters();

		public IndicatorOTC(String name, String long_name)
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

				// Adding the series here gives datasetX one series at index 0 before any data is
				// computed.
				datasetX.addSeries(series);

				// These reads depend on the addPrameter calls above having run, since they fetch
				// values by parameter name.
				renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
				renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));
				renderer.setSeriesLinesVisible(0, true);
				renderer.setSeriesShapesVisible(0, false);

				subPlot.setRenderer(renderer);
			}

		@Override
		public void createDataset()
			{

				// Empties the previous series, which is then dropped from datasetX below.
				series.clear();
				volP.setRolling_period(parameters.get("Volatility Interval").getIntValue());

				ArrayList<Double> close = new ArrayList<Double>();

				ArrayList<Double> high = new ArrayList<Double>();

				ArrayList<Double> low = new ArrayList<Double>();

				ArrayList<Double> open = new ArrayList<Double>();

				for (int i = 0; i < data.getData().size(); i++)
					{
						// Skipping axis-fill bars keeps the opens and closes paired bar by bar and
						// excludes padding from the calculation.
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

				ArrayList<Double> vol = vm.getIntraDay(volP);

				XYSeries series2 = new XYSeries("Vol");

				// The interval is read again here to offset the x positions, and it matches the
				// rolling period given to volP above.
				int count = parameters.get("Volatility Interval").getIntValue();

				for (int i = 0; i < vol.size(); i++)
					{
						// x is the value's index plus the interval; with 21 and 40 values the line
						// runs from x = 21 to x = 60.
						series2.add(i + count, vol.get(i));
					}

				// After this swap datasetX holds only series2, so series index 0 in the renderer
				// always refers to it.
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
				// Re-reads colour and width so edited parameters show without rebuilding the data.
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
		 * Gathers opens and closes from all non-fill bars again and reruns getIntraDay over them,
		 * then uses only the last value.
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

				ArrayList<Double> vol = vm.getIntraDay(volP);

				int count = parameters.get("Volatility Interval").getIntValue();

				// Adds one point at x = vol.size() - 1 shifted by the window length; 0.0 stands in
				// when vol is empty.
				series.add(vol.size() - 1 + count, (vol.size() == 0 ? 0.0 : vol.get(vol.size() - 1)));

			}

		@Override
		public long getSerialversionuid()
			{
				return serialVersionUID;
			}

	}
