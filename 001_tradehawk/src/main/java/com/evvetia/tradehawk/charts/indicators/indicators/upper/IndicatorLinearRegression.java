/*
 * Draws a linear regression of closing prices as one line, using coreLib's linearReg with the
 * interval parameter as its period. createDataset rebuilds the whole line from the bars and swaps
 * the new series into datasetX and the field S. updateDataset recomputes the regression and
 * appends only its latest value to S. configure re-applies colour and stroke to series 0, the only
 * series datasetX holds.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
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

public class IndicatorLinearRegression extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = 5359473271722628801L;
	
	/**
	 * Replaced by a new object on each createDataset call; updateDataset appends to whichever
	 * series is current.
	 */
	private XYSeries S = new XYSeries("Regression");
	
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorLinearRegression(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		
		p.setName("Regression Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(21);

		addPrameter(p);	
		
		p = new IndicatorParameter();
			
		p.setName("Regression Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
	
		addPrameter(p);
		
		p = new IndicatorParameter();
					
		p.setName("Regression Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(.5);
	
		addPrameter(p);
		
		datasetX.addSeries(S);
		
		r.setSeriesPaint(0, parameters.get("Regression Color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Regression Line Size").getDoubleValue()));
		
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(r);
	}

	@Override
	public void createDataset() {
		
		S.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		
		// Axis-fill bars are dropped, so array slot i is the i-th real bar, and the plotted x
		// counts real bars only.
		for (int g = 0; g < data.getData().size(); g++) {			
			if (data.getData().get(g).isAxisFill() == false) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
	    double closePriceArray[] = new double[close.size()];
	    double highPriceArray[] = new double[close.size()];
	    double lowPriceArray[] = new double[close.size()];

	    for( int i =0; i < closePriceArray.length; i++) {
	    	closePriceArray[i] = close.get(i);
	    	highPriceArray[i] = high.get(i);
	    	lowPriceArray[i] = low.get(i);	    	
	    }
	    double out[] = new double[closePriceArray.length];
	    
	    // Runs over slots 0 to length-1; afterwards begin.value is the first slot with a result
	    // and out holds the results from index 0 onward.
	    retCode = coreLib.linearReg(0,closePriceArray.length-1,closePriceArray,parameters.get("Regression Interval").getIntValue(),begin,length,out);
	    
	    XYSeries _S = new XYSeries("Regression");
	    
		for (int g = 0; g < out.length; g++) {
			// Slots before begin.value have no regression value and are skipped; each later slot g
			// reads out[g - begin.value], so with begin.value 20, slot 20 takes out[0].
			if (g >= begin.value) {
				_S.add(g ,out[g - begin.value]);
			}
		}

		// S was cleared at the start; datasetX now holds only the new series, as series 0 for the
		// renderer.
		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
		
		S = _S;
		
		
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public Object getRenderer() {
		return r;
	}

	@Override
	public int getDatasetId() {
		return DataSetIds.LINEAR_REG;
	}

	@Override
	public void configure() {		
		r.setSeriesPaint(0, parameters.get("Regression Color").getColorValue());
		// Builds a new stroke from the current line size so a changed parameter takes effect.
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Regression Line Size").getDoubleValue()));

	}

	@Override
	public void updateDataset() {
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		
		for (int g = 0; g < data.getData().size(); g++) {			
			if (data.getData().get(g).isAxisFill() == false) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
	    double closePriceArray[] = new double[close.size()];
	    double highPriceArray[] = new double[close.size()];
	    double lowPriceArray[] = new double[close.size()];

	    for( int i =0; i < closePriceArray.length; i++) {
	    	closePriceArray[i] = close.get(i);
	    	highPriceArray[i] = high.get(i);
	    	lowPriceArray[i] = low.get(i);	    	
	    }
	    double out[] = new double[closePriceArray.length];
	    
	    retCode = coreLib.linearReg(0,closePriceArray.length-1,closePriceArray,parameters.get("Regression Interval").getIntValue(),begin,length,out);
	
		// Only the newest value is added, at x equal to the last slot; out[length.value - 1] is
		// the last computed result, and 0.0 is added when the call produced none. Points already
		// in S keep their values.
		S.add(out.length - 1, length.value == 0 ? 0.0 : out[length.value - 1]);
	    
	    
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

}
