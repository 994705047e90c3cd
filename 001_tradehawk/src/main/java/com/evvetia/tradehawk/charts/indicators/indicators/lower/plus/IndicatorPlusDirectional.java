/*
 * Plots the output of coreLib.plusDI, fed high, low and close prices, as one line in a dedicated
 * subplot. The constructor creates interval, color and width parameters and gives subPlot a
 * line-only renderer. createDataset calculates the entire series and replaces what the dataset
 * held. updateDataset runs the calculation again and appends only the last value. configure
 * re-reads color and width onto the renderer.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.plus;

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

public class IndicatorPlusDirectional extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 7223851308142199491L;

	/**
	 * Series the dataset displays; createDataset swaps it for a freshly built one, updateDataset
	 * extends it.
	 */
	private XYSeries MSeries = new XYSeries("M");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorPlusDirectional(String name, String longName) {
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();
		p.setName("Plus Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		// Interval defaults to 21; parameters.get later fetches each parameter by these same
		// names.
		p.setValue(21);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Plus Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Plus Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);

		datasetX.addSeries(MSeries);

		r.setSeriesPaint(0, parameters.get("Plus Color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Plus Line Size").getDoubleValue()));
		// Series 0 is shown as a line only, without point markers.
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);

		subPlot.setRenderer(r);
	}

	@Override
	public void createDataset() {
		MSeries.clear();

		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		// Axis-fill bars are skipped, so x counts positions among real bars only.
		for (int g = 0; g < data.getData().size(); g++) {
			if (!data.getData().get(g).isAxisFill()) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}

		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		// All three price arrays span 0..n-1; results fill out from index 0, with begin.value
		// naming the bar of the first result.
		retCode = coreLib.plusDI(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray,
				parameters.get("Plus Interval").getIntValue(), begin, length, out);

		XYSeries _S = new XYSeries("M");

		// If there are 40 bars and begin.value is 21, points land at x 21..39 from
		// out[0]..out[18]; bars before 21 are not plotted.
		for (int g = 0; g < out.length; g++) {
			if (g >= begin.value)
				_S.add(g, out[g - begin.value]);
		}

		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
		// Pointing MSeries at the new series keeps updateDataset appending to what is on screen.
		MSeries = _S;
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Updates only appearance; the interval applies on the next calculation.
		r.setSeriesPaint(0, parameters.get("Plus Color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Plus Line Size").getDoubleValue()));
	}

	@Override
	public Object getRenderer() {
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

		for (int g = 0; g < data.getData().size(); g++) {
			if (!data.getData().get(g).isAxisFill()) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}

		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		retCode = coreLib.plusDI(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray,
				parameters.get("Plus Interval").getIntValue(), begin, length, out);

		// Appends at x = n-1 with out[length.value - 1], the last computed value; with zero
		// outputs it plots 0 and avoids out[-1].
		MSeries.add(out.length - 1, length.value == 0 ? 0 : out[length.value - 1]);

	}

	@Override
	public long getSerialversionuid() {
		return 7223851308142199491L;
	}

}
