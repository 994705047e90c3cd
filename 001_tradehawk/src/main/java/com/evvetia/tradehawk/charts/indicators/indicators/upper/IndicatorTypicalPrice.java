/*
 * Plots one line, computed by coreLib.typPrice from the high, low and close of every bar not
 * flagged as axis fill, as the single series in datasetX, drawn by an XYLineAndShapeRenderer.
 * createDataset rebuilds the whole series and swaps it into datasetX. updateDataset recomputes
 * over all bars but appends only the newest point to the series that createDataset last installed,
 * so createDataset must run first. configure reapplies the "Color" parameter to the renderer after
 * parameters change.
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

public class IndicatorTypicalPrice extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1173591681291398371L;

	/**
	 * Series held in datasetX; createDataset replaces this reference, and updateDataset appends to
	 * whichever series it points at.
	 */
	private XYSeries TSeries = new XYSeries("T");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorTypicalPrice(String name, String longName) {
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();

		// Color
		p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);

		// Size
		p = new IndicatorParameter();
		p.setName("Size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
		addPrameter(p);

		// The series is registered here, so the renderer settings for series index 0 below apply
		// to it.
		datasetX.addSeries(TSeries);

		// Renderer
		r.setSeriesPaint(0, parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(r);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		// T
		TSeries.clear();
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		// Fill bars are skipped, so x positions count only real bars: with bars A, fill, B the
		// arrays hold A and B at indexes 0 and 1.
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill()) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}

		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		double[] out = new double[closePriceArray.length];
		// begin and length are written by the call; the loop below reads begin.value as the bar
		// index of out[0].
		coreLib.typPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		XYSeries _S = new XYSeries("S");
		// Each result is plotted at its bar index: with begin.value 2, out[0] lands at x 2 and
		// bars 0 and 1 get no point.
		for (int g = 0; g < out.length; g++)
			if (g >= begin.value)
				_S.add(g, out[g - begin.value]);

		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
		// Keeping this reference is what makes updateDataset append to the series now shown rather
		// than to the one just removed.
		TSeries = _S;

	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		r.setSeriesPaint(0, parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
	}
	

	@Override
	public Object getRenderer() {
		return r;
	}

	@Override
	public int getDatasetId() {
		return DataSetIds.TYPICAL_PRICE;
	}

	@Override
	public void updateDataset() {
		// add an item

		// T
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill()) {		
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		double[] out = new double[closePriceArray.length];
		coreLib.typPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		// The newest value sits at out[length.value - 1] and is placed at the last bar's index,
		// which is x 9 for 10 bars. When length.value is 0, 0.0 is plotted instead of reading
		// out[-1].
		TSeries.add(out.length - 1, (length.value == 0 ? 0.0 : out[length.value - 1]));
	}
	
}
