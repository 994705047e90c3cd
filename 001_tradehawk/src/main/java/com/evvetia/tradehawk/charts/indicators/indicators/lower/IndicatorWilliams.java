/*
 * Plots the Williams %R oscillator in a lower sub-plot as a single line. createDataset gathers
 * close, high and low from every bar not marked as axis fill and passes them with the Williams
 * Interval to coreLib.willR. It shifts the results right by begin so each value sits under the bar
 * it belongs to, then swaps the new series into datasetX. updateDataset repeats the calculation
 * but adds only the newest value, and configure reapplies colour and line width to the renderer.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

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

public class IndicatorWilliams extends BaseIndicator implements IIndicator  {

	private static final long serialVersionUID = -2275715864885138174L;
	
	/**
	 * Series shown in datasetX. createDataset replaces this reference, so updateDataset writes
	 * into the displayed series.
	 */
	private XYSeries WilliamsSeries = new XYSeries("Williams");
	
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorWilliams(String name, String longName) {
		super(name, longName, 0);
		
IndicatorParameter p = new IndicatorParameter();
		
		p.setName("Williams Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(14);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Williams Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Williams Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		datasetX.addSeries(WilliamsSeries);
		
		// Colour and width are read from the parameter defaults here, and configure reapplies them
		// after edits.
		this.r.setSeriesPaint(0, this.parameters.get("Williams Color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Williams Line Size").getDoubleValue()));
		
		this.r.setSeriesLinesVisible(0, true);
		this.r.setSeriesShapesVisible(0, false);
		
		this.subPlot.setRenderer(this.r);
		
	}
	
	@Override
	public void createDataset() {
		
this.WilliamsSeries.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		
		ArrayList<Double> high = new ArrayList<Double>();
		
		ArrayList<Double> low = new ArrayList<Double>();
		
		for(int g = 0; g < this.data.getData().size(); g++) {
			if(!this.data.getData().get(g).isAxisFill()) {
				close.add(this.data.getData().get(g).getClose());
				
				high.add(this.data.getData().get(g).getHigh());
				
				low.add(this.data.getData().get(g).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		// All three arrays use close.size(), because the three lists are filled together and
		// always match in length.
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for(int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		
		
		// Computes over indices 0 to n-1. begin and length receive the first output bar and the
		// number of outputs written into out.
		this.retCode = this.coreLib.willR(
    			0,
    			closePriceArray.length - 1,
    			highPriceArray,
    			lowPriceArray,
    			closePriceArray,
    			this.parameters.get("Williams Interval").getIntValue(),
    			this.begin,
    			this.length,
    			out
		);
				
		XYSeries _S = new XYSeries("Williams");
		
		// The output array starts at the first computable bar (begin.value)
		for(int g = 0; g < out.length; g++) {
			if(g >= this.begin.value) {
				// For example, if begin.value is 13, out[0] is plotted at x = 13 and out[1] at x =
				// 14, and earlier bars get no point.
				_S.add(g, out[g - this.begin.value]);
			}
		}
		
		// Removing all series before adding keeps the new line as the only series at index 0,
		// which is the one the renderer styles.
		this.datasetX.removeAllSeries();

		this.datasetX.addSeries(_S);
		
		this.WilliamsSeries = _S;
	}
	
	
	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}
	@Override
	public void configure() {
		// Only paint and stroke are refreshed here; line and shape visibility stay as set in the
		// constructor.
		this.r.setSeriesPaint(0, this.parameters.get("Williams Color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Williams Line Size").getDoubleValue()));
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
// Recomputes over all bars each time, though only the last result is used.
ArrayList<Double> close = new ArrayList<Double>();
		
		ArrayList<Double> high = new ArrayList<Double>();
		
		ArrayList<Double> low = new ArrayList<Double>();
		
		for(int g = 0; g < this.data.getData().size(); g++) {
			if(!this.data.getData().get(g).isAxisFill()) {		
				close.add(this.data.getData().get(g).getClose());
				
				high.add(this.data.getData().get(g).getHigh());
				
				low.add(this.data.getData().get(g).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for(int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		
		
		this.retCode = this.coreLib.willR(
    			0,
    			closePriceArray.length - 1,
    			highPriceArray,
    			lowPriceArray,
    			closePriceArray,
    			this.parameters.get("Williams Interval").getIntValue(),
    			this.begin,
    			this.length,
    			out
		);
		
		// out holds length.value results from index 0, so out[length.value - 1] is the newest
		// value, and it is placed at x = n - 1, the last bar. With nothing computable, length is 0
		// and the value is 0.
		this.WilliamsSeries.add(out.length - 1, this.length.value == 0 ? 0 : out[this.length.value - 1]);
	}
	@Override
	public long getSerialversionuid() {
		return IndicatorWilliams.serialVersionUID;
	}

}
