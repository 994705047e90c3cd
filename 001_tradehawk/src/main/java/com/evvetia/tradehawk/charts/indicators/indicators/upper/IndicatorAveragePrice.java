/*
 * Overlays a line of per-bar average price, computed by coreLib.avgPrice from the open, high, low
 * and close of each bar not marked as axis fill. The constructor registers colour and size
 * parameters, puts one series into datasetX and sets the colour of renderer series 0.
 * createDataset rebuilds the whole line, updateDataset recomputes over all bars and appends one
 * point at the last bar, and configure reapplies the colour. begin and length receive the
 * library's output offset and count, and both dataset methods share them.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorAveragePrice extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 1491991119549438875L;
	/**
	 * createDataset reassigns this to the series it builds, so updateDataset appends to the series
	 * datasetX is showing.
	 */
	private XYSeries TSeries = new XYSeries("T");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	public IndicatorAveragePrice(String name, String longName) {
		super(name, longName, 0);
		IndicatorParameter p = new IndicatorParameter();

		p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
		addPrameter(p);

		datasetX.addSeries(TSeries);

		renderer.setSeriesPaint(0, parameters.get("Color").getColorValue());
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);

		subPlot.setRenderer(renderer);

	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		TSeries.clear();
		ArrayList<Double> open = new ArrayList<Double>();
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int index = 0; index < data.getData().size(); index++) {
			// Fill bars are dropped, so array positions and x values count only real bars.
			if (data.getData().get(index).isAxisFill() == false) {

				open.add(data.getData().get(index).getOpen());
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());

			}
		}

		double openPriceArray[] = new double[close.size()];
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			openPriceArray[i] = (double) open.get(i);
			closePriceArray[i] = (double) close.get(i);
			highPriceArray[i] = (double) high.get(i);
			lowPriceArray[i] = (double) low.get(i);
		}

		double out[] = new double[closePriceArray.length];

		// Computes over the whole range 0 to n-1. begin receives the first input position that has
		// a value and length the number of values written, and the reads below treat those values
		// as packed from out[0].
		coreLib.avgPrice(0, closePriceArray.length - 1, openPriceArray, highPriceArray, lowPriceArray,
				closePriceArray, begin, length, out);

		XYSeries newSeries = new XYSeries("S");

		for (int index = 0; index < out.length; index++) {

			// Value j of out belongs to bar begin.value + j. If begin.value were 3, out[0] would
			// be plotted at x = 3 and x 0 to 2 would get no point.
			if (index >= begin.value) {
				newSeries.add(index, out[index - begin.value]);
			}

		}

		// Swapping rather than refilling leaves datasetX with exactly this one series for renderer
		// index 0.
		datasetX.removeAllSeries();
		datasetX.addSeries(newSeries);

		TSeries = newSeries;
	}

	@Override
	public XYPlot getSubPlot() {

		return subPlot;
	}

	@Override
	public void configure() {

		renderer.setSeriesPaint(0, parameters.get("Color").getColorValue());
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);

	}

	@Override
	public Object getRenderer() {
		return this.renderer;
	}

	@Override
	public int getDatasetId() {

		return DataSetIds.AVG_PRICE;
	}

	@Override
	public void updateDataset() {

		ArrayList<Double> open = new ArrayList<Double>();
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int index = 0; index < data.getData().size(); index++) {
			if (data.getData().get(index).isAxisFill() == false) {

				open.add(data.getData().get(index).getOpen());
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());

			}
		}

		double openPriceArray[] = new double[close.size()];
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			openPriceArray[i] = (double) open.get(i);
			closePriceArray[i] = (double) close.get(i);
			highPriceArray[i] = (double) high.get(i);
			lowPriceArray[i] = (double) low.get(i);
		}

		double out[] = new double[closePriceArray.length];

		coreLib.avgPrice(0, closePriceArray.length - 1, openPriceArray, highPriceArray, lowPriceArray,
				closePriceArray, begin, length, out);

		// The point goes at x = n - 1, the last real bar, and takes out[length - 1], the last
		// value written. It plots 0 when nothing was written. With 50 bars and 50 results, x = 49
		// takes out[49].
		TSeries.add(out.length - 1, this.length.value == 0 ? 0 : out[this.length.value - 1]);

	}

}
