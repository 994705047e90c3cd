/*
 * Computes one line with coreLib.htTrendline from the closing prices of the chart's bars and shows
 * it in its own sub-plot. It is styled by a colour and a line-width parameter, which the
 * constructor registers and configure applies again. createDataset rebuilds the full line as a new
 * series that replaces everything in datasetX. updateDataset recomputes over all bars and appends
 * only the latest output to the series referenced by HilbertSeries1.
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

public class IndicatorHilbertInstantaneousTrendline extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = 5541404106637303830L;

	/**
	 * Refers to the series displayed in datasetX. createDataset reassigns it, so incremental
	 * updates land on the series that is currently shown.
	 */
	private XYSeries HilbertSeries1 = new XYSeries("Hilbert1");
	
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertInstantaneousTrendline(String n,String fn) {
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
		
		// Becomes series index 0, which is the index the renderer calls below and in configure
		// style.
		datasetX.addSeries(HilbertSeries1);
		
		// Reads the parameters back by the names registered above. A name changed in one place
		// must change in configure too.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Color").getColorValue());
		renderer.setSeriesStroke(0,new BasicStroke((float) parameters.get("Hilbert Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0,true);
		renderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(renderer);
		
	}
	

	@Override
	public void createDataset() {
		
		HilbertSeries1.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int i = 0; i < data.getData().size(); i++) {
			
			// Axis-fill bars are excluded, so each kept bar's x is its rank among kept bars. A
			// filler in position 1 shifts the next real bar to x = 1.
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
		// Runs over kept bars 0 to n-1. begin and length are set by the call: begin.value gives
		// the bar of out1[0], and length.value gives the number of outputs.
		retCode = coreLib.htTrendline(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		XYSeries s1 = new XYSeries("Hilbert1");
		
		// the output array starts at bar begin.value
		for (int i = 0; i < out1.length; i++) {
			
			// The line begins at begin.value, since earlier bars have no output. For begin.value =
			// 10, bar 10 draws out1[0] and bar 25 draws out1[15].
			if (i >= begin.value) {
				s1.add(i, out1[i-begin.value]);
			}
			
		}
		
		// All series are removed, so the new one lands at index 0, where the renderer styling
		// applies.
		datasetX.removeAllSeries();
		
		datasetX.addSeries(s1);
		
		// Keeps updateDataset appending to the series now on display instead of the replaced one.
		HilbertSeries1 = s1;
		
	}
	
	

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Reapplies only paint and stroke. Lines stay visible and shapes hidden from the
		// constructor's setup.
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
		// The whole input is recomputed each time, though only one value is appended below.
		retCode = coreLib.htTrendline(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		// Plots the last computed value, out1[length.value - 1], at x = out1.length - 1, the
		// newest kept bar's index. If the call returned nothing, 0 is used. The existing points
		// are kept.
		HilbertSeries1.add(out1.length-1,length.value==0?0:out1[length.value-1]);
		
	}


	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
