/*
 * Plots one line, computed by coreLib.wclPrice from the high, low and close of each bar not
 * flagged as axis fill. The line is the only series in datasetX and is drawn by an
 * XYLineAndShapeRenderer. createDataset rebuilds and swaps in the whole series. updateDataset
 * recomputes over all bars and appends just the latest value to the series createDataset last
 * installed, so it depends on createDataset having run. configure reapplies the "Color" parameter.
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

public class IndicatorWeightedClose extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = 7731564290614695191L;

	/**
	 * Reassigned by createDataset; updateDataset adds points to whatever series this refers to.
	 */
	private XYSeries TSeries = new XYSeries("T");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorWeightedClose(String name, String longName) {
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

		datasetX.addSeries(TSeries);

		// Renderer
		r.setSeriesPaint(0, parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		// Series 0 is drawn as a line without point markers, in the chosen colour.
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
		// Only non-fill bars are copied, so array index i is the i-th real bar, not index i of
		// data.getData().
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
		// The call sets begin and length; the loop that follows offsets out by begin.value.
		coreLib.wclPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		XYSeries _S = new XYSeries("S");
		// With begin.value 0, every out[g] goes to x g. With begin.value 3, out[0] goes to x 3 and
		// x 0 to 2 stay empty.
		for (int g = 0; g < out.length; g++)
			if (g >= begin.value)
				_S.add(g, out[g - begin.value]);

		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
		// Without this, updateDataset would append to the series just removed from datasetX.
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
		return DataSetIds.WEIGHTED_CLOSE;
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
		coreLib.wclPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		// Plots out[length.value - 1] at x out.length - 1, for example x 19 for 20 bars. A
		// length.value of 0 gives 0.0, so out is never read at -1.
		TSeries.add(out.length - 1, (length.value == 0 ? 0.0 : out[length.value - 1]));
	}
	
}
