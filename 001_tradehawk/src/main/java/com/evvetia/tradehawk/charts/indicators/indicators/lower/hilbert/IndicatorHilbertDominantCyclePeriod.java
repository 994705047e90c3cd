/*
 * Plots in its own sub-plot one line of the values that coreLib.htDcPeriod computes from the
 * closing prices of the chart's bars. The constructor registers a colour and a line-width
 * parameter and styles series 0 of the renderer from them, and configure applies them again after
 * they change. createDataset rebuilds the whole line and swaps a fresh series into datasetX.
 * updateDataset reruns the same computation but only appends the newest value to whichever series
 * the field holds at that moment.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert;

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

public class IndicatorHilbertDominantCyclePeriod extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = 8392395735678771024L;

	/**
	 * The series shown in datasetX. createDataset replaces this object, so updateDataset appends
	 * to the series this class added to the dataset most recently.
	 */
	private XYSeries HilbertSeries = new XYSeries("Hilbert");
	
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertDominantCyclePeriod(String n,String fn) {
		super(n,fn,0);
		
		IndicatorParameter ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Color");
		ma1.setParameterType(IndicatorParameterType.COLOR);
		ma1.setValue(Color.RED);
		addPrameter(ma1);
		
		ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Line Size");
		ma1.setParameterType(IndicatorParameterType.DOUBLE);
		ma1.setValue(0.5);
		addPrameter(ma1);
		
		// This becomes series index 0 in datasetX, which is the index the renderer calls below
		// style.
		datasetX.addSeries(HilbertSeries);
		
		// Parameters are read back by the names registered above, so renaming one means changing
		// configure as well.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Color").getColorValue());
		renderer.setSeriesStroke(0,new BasicStroke((float) parameters.get("Hilbert Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0,true);
		renderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(renderer);
		
	}
	

	@Override
	public void createDataset() {
		
		HilbertSeries.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int i = 0; i < data.getData().size(); i++) {
			
			// Axis-fill bars are skipped, so x values count only kept bars. With bars A, fill, B,
			// bar B is plotted at x = 1, not 2.
			if ( !data.getData().get(i).isAxisFill() ) {
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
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
		
		double[] out1 = new double[closePriceArray.length];
		// The range covers every kept bar, 0 to n-1. The call fills in begin and length: the loop
		// below reads begin.value as the bar of out1[0], and updateDataset reads length.value as
		// the count of values written.
		retCode = coreLib.htDcPeriod(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		XYSeries s = new XYSeries("Hilbert");
		
		// the output array starts at bar begin.value
		for (int i = 0; i < out1.length; i++) {
			
			// Bars before begin.value get no point, so the line starts later than the price data.
			// With begin.value = 32, bar 32 plots out1[0] and bar 40 plots out1[8].
			if (i >= begin.value) {
				s.add(i, out1[i-begin.value]);
			}
			
		}
		
		// Replacing the series instead of refilling it keeps datasetX holding only this series at
		// index 0, where the renderer settings apply.
		datasetX.removeAllSeries();
		datasetX.addSeries(s);
		
		// The field must point at the displayed series, or later updateDataset calls would extend
		// a series the chart no longer shows.
		HilbertSeries = s;
		
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Only paint and stroke are applied again; line and shape visibility keep their
		// constructor settings.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Color").getColorValue());
		renderer.setSeriesStroke(0,new BasicStroke((float) parameters.get("Hilbert Line Size").getDoubleValue()));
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

		for (int i = 0; i < data.getData().size(); i++) {
			
			if ( !data.getData().get(i).isAxisFill() ) {
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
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
		
		double[] out1 = new double[closePriceArray.length];
		// The full history is recomputed even though only the last output is used below.
		retCode = coreLib.htDcPeriod(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		// Appends the last of the length.value outputs at x = out1.length - 1, the index of the
		// newest kept bar. If the call wrote no values, 0 is plotted. The series is not cleared
		// first.
		HilbertSeries.add(out1.length-1,length.value==0?0:out1[length.value-1]);
		
	}


	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
