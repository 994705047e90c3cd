/*
 * Computes an RSI lower-chart indicator from the chart's closing prices and draws it on its own
 * subplot with three flat guide lines. Two are the over bought and over sold levels taken from
 * parameters, and the third is a midline at 50. All four series share one dataset and one line
 * renderer, and series order fixes which color and stroke each gets. createDataset recomputes the
 * whole RSI and replaces the series, while updateDataset recomputes and appends one point to each
 * series, the RSI value plus the guide levels at the same x. configure re-applies colors and
 * widths after parameters change.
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

public class IndicatorRSI extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

    /**
     * These fields always refer to the series datasetX currently holds. createDataset swaps them,
     * and updateDataset appends to them.
     */
    private XYSeries rsiSeries = new XYSeries("RSI");
    private XYSeries overBoughtSeries = new XYSeries("T");
    private XYSeries overSoldSeries = new XYSeries("B");
    private XYSeries midSeries = new XYSeries("M");
	
	private XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
    
	public IndicatorRSI(String name, String longName) {
		
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		// This is the period passed to the RSI computation. The name strings here must match the
		// get calls below and in both dataset methods.
		p.setName("RSI Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(21);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("RSI color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("RSI Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		// The levels are plain integers on the RSI's 0 to 100 scale. They are drawn as horizontal
		// series and take no part in the computation.
		p.setName("Over sold value");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(20);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over sold color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.red);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over sold Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over bought value");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(80);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over bought color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.red);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over bought Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Mid point color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.white);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Mid point Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		

		//Add the series we just made
		datasetX.addSeries(overBoughtSeries);
		// Add order fixes the series indexes: over bought is 0, over sold 1, RSI 2 and midline 3,
		// which the paint and stroke calls below address.
		datasetX.addSeries(overSoldSeries);
		datasetX.addSeries(rsiSeries);
		datasetX.addSeries(midSeries);
		
		lineRenderer.setSeriesPaint(0, this.parameters.get("Over bought color").getColorValue());		
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) this.parameters.get("Over bought Line Size").getDoubleValue()));

		lineRenderer.setSeriesPaint(1, this.parameters.get("Over sold color").getColorValue());		
		lineRenderer.setSeriesStroke(1, new BasicStroke((float) this.parameters.get("Over sold Line Size").getDoubleValue()));

		lineRenderer.setSeriesPaint(2, this.parameters.get("RSI color").getColorValue());		
		lineRenderer.setSeriesStroke(2, new BasicStroke((float) this.parameters.get("RSI Line Size").getDoubleValue()));
		
		lineRenderer.setSeriesPaint(3, this.parameters.get("Mid point color").getColorValue());		
		lineRenderer.setSeriesStroke(3, new BasicStroke((float) this.parameters.get("Mid point Line Size").getDoubleValue()));
		
		// Only lines are drawn; the shapes at each data point are turned off for all four series.
		lineRenderer.setSeriesLinesVisible(0, true);
		lineRenderer.setSeriesShapesVisible(0, false);
		lineRenderer.setSeriesShapesVisible(1, false);
		lineRenderer.setSeriesShapesVisible(2, false);
		lineRenderer.setSeriesShapesVisible(3, false);
		
		//Apply renderer to the subplot
		subPlot.setRenderer(lineRenderer);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		//Empty the old series
		rsiSeries.clear();
		overBoughtSeries.clear();
		overSoldSeries.clear();
		midSeries.clear();
		
		ArrayList<Double> tmp = new ArrayList<Double>();
		// Closes of bars flagged as axis fill are left out, so x values count real bars only.
		for (int g = 0; g < this.data.getData().size(); g++) {
	    	//Only for none axis fill
			if (!this.data.getData().get(g).isAxisFill()) tmp.add(this.data.getData().get(g).getClose());	    		
	    }
			
		//Conver ot a double array
	    double [] closePriceArray = new double[tmp.size()];
	    for (int i = 0; i < closePriceArray.length; i++) {
	      closePriceArray[i] = tmp.get(i);
	    }
	    
		//Now do the RSI calculation
	    double[] rsiOut = new double[closePriceArray.length];
	    

	    // The call fills rsiOut from index 0. begin is the index of the first close with a result,
	    // and length is the count of results. Example: with 100 closes, a reported begin of 21 and
	    // length of 79 means outputs 0 to 78 cover closes 21 to 99.
	    retCode = this.coreLib.rsi(0, closePriceArray.length-1, closePriceArray, this.parameters.get("RSI Interval").getIntValue(), this.begin, this.length, rsiOut);
	    
		//Create a new one and replace the old
		XYSeries newRsi = new XYSeries("RSI");
	    XYSeries newOverBought = new XYSeries("T");
	    XYSeries newOverSold = new XYSeries("B");
	    XYSeries newMid = new XYSeries("M");
	    
	    int overBoughtValue = this.parameters.get("Over bought value").getIntValue();
	    int overSoldValue = this.parameters.get("Over sold value").getIntValue();
	    
		//now push seriies
		for (int g = 0; g < rsiOut.length; g++) {
			// Output i belongs to close begin+i, so x g reads rsiOut[g - begin]. The guide lines
			// get a point at each of the same x values, so they span exactly the plotted RSI
			// range.
			if (g >= this.begin.value) {
				newRsi.add(g, rsiOut[g - this.begin.value]);				

				newOverBought.add(g, overBoughtValue);
				newOverSold.add(g, overSoldValue);				
				newMid.add(g, 50);
			}
		}
		
		// The series are rebuilt in the constructor's order, so each keeps its renderer index and
		// color.
		datasetX.removeAllSeries();				
		datasetX.addSeries(newOverBought);
		datasetX.addSeries(newOverSold);
		datasetX.addSeries(newRsi);
		datasetX.addSeries(newMid);
		
		//Reset whats storred
		overBoughtSeries = newOverBought;
		overSoldSeries = newOverSold;
		rsiSeries = newRsi;
		midSeries = newMid;
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
        // Re-reads the color and width parameters into the renderer by series index. The levels
        // and the interval are read by the dataset methods on each call instead.
        lineRenderer.setSeriesPaint(0, this.parameters.get("Over bought color").getColorValue());
        lineRenderer.setSeriesPaint(1, this.parameters.get("Over sold color").getColorValue());
        lineRenderer.setSeriesPaint(2, this.parameters.get("RSI color").getColorValue());
        lineRenderer.setSeriesPaint(3, this.parameters.get("Mid point color").getColorValue());
        
        
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) this.parameters.get("Over bought Line Size").getDoubleValue()));
		lineRenderer.setSeriesStroke(1, new BasicStroke((float) this.parameters.get("Over sold Line Size").getDoubleValue()));
		lineRenderer.setSeriesStroke(2, new BasicStroke((float) this.parameters.get("RSI Line Size").getDoubleValue()));
		lineRenderer.setSeriesStroke(3, new BasicStroke((float) this.parameters.get("Mid point Line Size").getDoubleValue()));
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
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
	    	//Only for none axis fill
			if (!this.data.getData().get(g).isAxisFill()) tmp.add(this.data.getData().get(g).getClose());	    		
	    }
			
		//Conver ot a double array
	    double [] closePriceArray = new double[tmp.size()];
	    for (int i = 0; i < closePriceArray.length; i++) {
	      closePriceArray[i] = tmp.get(i);
	    }
	    
		//Now do the RSI calculation
	    double[] rsiOut = new double[closePriceArray.length];
	    

	    retCode = this.coreLib.rsi(0, closePriceArray.length-1, closePriceArray, this.parameters.get("RSI Interval").getIntValue(), this.begin, this.length, rsiOut);
	    
	    int overBoughtValue = this.parameters.get("Over bought value").getIntValue();
	    int overSoldValue = this.parameters.get("Over sold value").getIntValue();
		
	    //Now add the most recent not zero value.
	    overBoughtSeries.add(rsiOut.length - 1, overBoughtValue);
	    overSoldSeries.add(rsiOut.length - 1, overSoldValue);
	    // length-1 is the last filled output slot, which holds the RSI of the newest close. When
	    // there is no result yet, length is 0 and 0 is plotted.
	    rsiSeries.add(rsiOut.length - 1, this.length.value == 0 ? 0 : rsiOut[this.length.value - 1]);
	    midSeries.add(rsiOut.length - 1, 50);
	}

}
