/*
 * Plots, in this indicator's own sub-plot, one line of the values coreLib.linearRegAngle computes
 * from the closing prices of the non-fill bars over a configurable interval (default 21). The
 * constructor registers the interval, colour and line-size parameters, puts series into datasetX
 * and styles series 0 of a renderer it installs on subPlot. createDataset rebuilds the whole line
 * and swaps a new series into datasetX. updateDataset recomputes everything but appends only the
 * newest value to the current series. configure reapplies colour and width without touching the
 * data.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.linearregression;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorLinearRegressionAngle extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 4141439469466445544L;

	/**
	 * Points of the plotted line; createDataset replaces it with the series it puts in datasetX,
	 * so updateDataset appends to the series that is on screen.
	 */
	private XYSeries series = new XYSeries("Regression");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorLinearRegressionAngle(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter parameter = new IndicatorParameter();
		parameter.setName("Regression Interval");
		parameter.setParameterType(IndicatorParameterType.INTEGER);
		parameter.setValue(21);
		this.addPrameter(parameter);
		
		parameter= new IndicatorParameter();
		parameter.setName("Regression Color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(Color.RED);
		this.addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Regression Line Size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(0.5);
		this.addPrameter(parameter);
		
		datasetX.addSeries(series);
		
		// Series 0 is styled because the only series this class puts in datasetX sits at index 0;
		// the width is narrowed to float for BasicStroke, so the default 0.5 gives a half-unit
		// line.
		renderer.setSeriesPaint(0, parameters.get("Regression Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Regression Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		
		subPlot.setRenderer(renderer);
	}

	@Override
	public void createDataset() {
		series.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		// Axis-fill entries are skipped, so the arrays, and the x values plotted below, count only
		// real bars: x is a position among them, not an index into data.getData().
		for (int x = 0; x < data.getData().size(); x++) {
			if (!data.getData().get(x).isAxisFill()) {
				close.add(data.getData().get(x).getClose());
				high.add(data.getData().get(x).getHigh());
				low.add(data.getData().get(x).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for (int x = 0; x < closePriceArray.length; x++) {
			closePriceArray[x] = close.get(x);
			highPriceArray[x] = high.get(x);
			lowPriceArray[x] = low.get(x);
		}
		
		double[] out = new double[closePriceArray.length];
		
		// The full range 0..n-1 is passed; the loops below read out as packed from index 0, with
		// begin.value as the bar that out[0] belongs to and length.value as the number of results.
		retCode = coreLib.linearRegAngle(0, closePriceArray.length-1, closePriceArray, parameters.get("Regression Interval").getIntValue(), begin, length, out);
		
		XYSeries newSeries = new XYSeries("Regression");
		
		for (int x = 0; x < out.length; x++) {
			// Bars before begin have no value and are left out; e.g. 30 bars with begin 20 plot x
			// = 20..29 from out[0]..out[9].
			if (x >= begin.value) {
				newSeries.add(x, out[x - begin.value]);
			}
		}
		
		// Removing before adding keeps the new series at index 0, where the renderer styling and
		// getDatasetId expect it.
		datasetX.removeAllSeries();
		datasetX.addSeries(newSeries);
		series = newSeries;
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Only the colour and width are refreshed here; a changed interval shows up on the next
		// createDataset or updateDataset call.
		renderer.setSeriesPaint(0, parameters.get("Regression Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Regression Line Size").getDoubleValue()));
		
	}

	@Override
	public Object getRenderer() {
		// The renderer reaches the chart through subPlot, set in the constructor, and is not
		// handed out here.
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}

	@Override
	public void updateDataset() {
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		for (int x = 0; x < data.getData().size(); x++) {
			if (!data.getData().get(x).isAxisFill()) {
				close.add(data.getData().get(x).getClose());
				high.add(data.getData().get(x).getHigh());
				low.add(data.getData().get(x).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for (int x = 0; x < closePriceArray.length; x++) {
			closePriceArray[x] = close.get(x);
			highPriceArray[x] = high.get(x);
			lowPriceArray[x] = low.get(x);
		}
		
		double[] out = new double[closePriceArray.length];
		
		retCode = coreLib.linearRegAngle(0, closePriceArray.length-1, closePriceArray, parameters.get("Regression Interval").getIntValue(), begin, length, out);
		
		// One point is added at the last bar's position with the newest result, or 0 when length
		// is 0. The one-argument XYSeries accepts duplicate x, so calling twice without a new bar
		// leaves two points at the same x.
		series.add(out.length-1, length.value == 0 ? 0 : out[length.value-1]);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
