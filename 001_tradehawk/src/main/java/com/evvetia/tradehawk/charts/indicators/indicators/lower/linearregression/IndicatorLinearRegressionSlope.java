/*
 * Plots, in this indicator's own sub-plot, one line of the values coreLib.linearRegSlope computes
 * from the closing prices of the non-fill bars over a configurable interval (default 21). The
 * constructor registers the interval, colour and line-size parameters, puts series into datasetX
 * and styles series 0 of a renderer it installs on subPlot. createDataset rebuilds the whole line
 * and swaps a fresh series into datasetX. updateDataset recomputes everything but appends only the
 * latest value to the current series. configure reapplies colour and width while leaving the data
 * as it is.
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

public class IndicatorLinearRegressionSlope extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 4235150080562655255L;
	
	/**
	 * Points of the plotted line; createDataset replaces it with the series it places in datasetX,
	 * so updateDataset appends to the displayed series.
	 */
	private XYSeries series = new XYSeries("Regression");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorLinearRegressionSlope(String name, String longName) {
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
		
		// Series 0 is styled since this class's only series in datasetX is at index 0; the width
		// is narrowed to float for BasicStroke, so the default 0.5 yields a half-unit line.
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
		
		// The full range 0..n-1 is passed; the code below reads out as packed from index 0, with
		// begin.value as the bar for out[0] and length.value as the result count.
		retCode = coreLib.linearRegSlope(0, closePriceArray.length-1, closePriceArray, parameters.get("Regression Interval").getIntValue(), begin, length, out);
		
		XYSeries newSeries = new XYSeries("Regression");
		
		for (int x = 0; x < out.length; x++) {
			// Bars before begin have no value and stay out of the line; e.g. 30 bars with begin 20
			// plot x = 20..29 from out[0]..out[9].
			if (x >= begin.value) {
				newSeries.add(x, out[x - begin.value]);
			}
		}
		
		// Removing first leaves the new series at index 0, where the renderer styling and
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
		// Only the colour and width are refreshed; a changed interval applies on the next
		// createDataset or updateDataset call.
		renderer.setSeriesPaint(0, parameters.get("Regression Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Regression Line Size").getDoubleValue()));
		
	}

	@Override
	public Object getRenderer() {
		// The renderer is set on subPlot in the constructor and is not returned here.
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
		
		retCode = coreLib.linearRegSlope(0, closePriceArray.length-1, closePriceArray, parameters.get("Regression Interval").getIntValue(), begin, length, out);
		
		// Appends one point at the last bar's position with the latest result, or 0 when length is
		// 0. The one-argument XYSeries accepts duplicate x, so calling again without a new bar
		// leaves two points at the same x.
		series.add(out.length-1, length.value == 0 ? 0 : out[length.value-1]);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
