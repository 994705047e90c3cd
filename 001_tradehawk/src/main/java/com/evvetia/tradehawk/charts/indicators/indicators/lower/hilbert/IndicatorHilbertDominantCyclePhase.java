/*
 * Draws in a separate sub-plot the line that coreLib.htDcPhase produces from the closing prices of
 * the chart's bars, styled by a colour and a line-width parameter. The constructor registers both
 * parameters, attaches the single series and sets up series 0 of the renderer. createDataset
 * computes every point and installs a new series in datasetX. updateDataset repeats the
 * computation and adds only the latest value to the series that the field references.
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

public class IndicatorHilbertDominantCyclePhase extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -5059803590511622183L;

	/**
	 * Holds the series currently in datasetX. createDataset swaps in a new object, so
	 * updateDataset always extends whatever this field points to at that moment.
	 */
	private XYSeries HilbertSeries = new XYSeries("Hilbert");
	
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertDominantCyclePhase(String n,String fn) {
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
		
		// Added first, so it is series 0, the index that every renderer setting in this class
		// targets.
		datasetX.addSeries(HilbertSeries);
		
		// The lookup uses the exact parameter names registered above. configure repeats these
		// names, so the two places must change together.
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
			
			// Bars marked as axis fill are dropped, so a point's x is its position among the kept
			// bars, not in data.getData().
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
		// The call spans indexes 0 to n-1. It sets begin to the kept bar that out1[0] belongs to,
		// and sets length to the number of outputs that updateDataset relies on.
		retCode = coreLib.htDcPhase(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		XYSeries s = new XYSeries("Hilbert");
		
		// the output array starts at bar begin.value
		for (int i = 0; i < out1.length; i++) {
			
			// No point is plotted for bars before begin.value. If begin.value is 32, bar 32 takes
			// out1[0] and bar 35 takes out1[3].
			if (i >= begin.value) {
				s.add(i, out1[i-begin.value]);
			}
			
		}
		
		// Clearing the dataset and adding the new series keeps exactly one series at index 0,
		// matching the renderer's configuration.
		datasetX.removeAllSeries();
		datasetX.addSeries(s);
		
		// Without this reassignment, updateDataset would append to a series that is no longer
		// displayed.
		HilbertSeries = s;
		
	}
	
	

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Applies edited colour and width to series 0. Visibility flags stay as the constructor
		// set them.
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
		// The whole history is recomputed on each update, although only the final output is kept.
		retCode = coreLib.htDcPhase(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		// Adds the last output, out1[length.value - 1], at x = out1.length - 1, which is the
		// newest kept bar. If no outputs were produced, the value 0 is added. Earlier points
		// remain in place.
		HilbertSeries.add(out1.length-1,length.value==0?0:out1[length.value-1]);
		
	}


	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
