/*
 * Draws a histogram of the gap between a short and a long simple moving average of the median
 * price, minus a simple moving average of that gap. The constructor registers up and down colors
 * and the three periods, shows HISTO in datasetX and binds MyRenderer, which reads bar values back
 * from the first series of datasetX to pick each color. configure copies changed colors into that
 * renderer. createDataset rebuilds all bars and swaps the new series into datasetX and HISTO,
 * while updateDataset appends only the newest bar. Both paths share the inherited begin and length
 * holders, so the first average's start is saved before the second call overwrites it.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.tictactec.ta.lib.MInteger;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeries;

/**
 * 
 * Excelerator indicator
 * 
 *
 */
public class IndicatorEXCELERATOR extends BaseIndicator implements IIndicator{
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Colors each bar by its sign and by the change from the previous bar.
	 */
	public class MyRenderer extends XYBarRenderer {

        /**
         * Colors returned by getItemPaint; the constructor and configure copy them from the Up
         * Color and Down Color parameters.
         */
        public Color upColor = Color.green;
	    public Color downColor = Color.red;

	    @Override
	    public Paint getItemPaint(final int x_row, final int x_col) {
	    	double x = (double) datasetX.getSeries(0).getDataItem(x_col).getY();	   
	    	double x1 = x;
	    	
            if (x_col > 0){
            	x1 = (double) datasetX.getSeries(0).getDataItem(x_col-1).getY();
            }

            // Above zero a bar is up only if higher than the previous one; at or below zero it is
            // down only if lower. So 0.3 then 0.5 is up, 0.5 then 0.5 is down, -0.5 then -0.5 is
            // up, and a first bar is down if positive and up otherwise.
            if (x > 0){
            	if (x > x1){
            		return upColor;
            	}
            	else{
            		return downColor;
            	}
            }
            else{
            	if (x < x1){
            		return downColor;
            	}
            	else{
            		return upColor;
            	}
            }	    
	    }
	}
	
	public XYSeries HISTO = new XYSeries("EXCEL");

	private MyRenderer r = new MyRenderer();


	public IndicatorEXCELERATOR(String name, String longName){
		
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();		
		p.setName("Up Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Down Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.red);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Short Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(5);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Long Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(34);
		addPrameter(p);

		p = new IndicatorParameter();		
		p.setName("Avg Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(5);
		addPrameter(p);
		
		datasetX.addSeries(HISTO);
		
		r.upColor = parameters.get("Up Color").getColorValue();
		r.downColor =  parameters.get("Down Color").getColorValue();
		r.setShadowVisible(false);
		r.setDrawBarOutline(true);
		r.setBarPainter(new StandardXYBarPainter());
		r.setSeriesStroke(0, new BasicStroke(0.5f));
			
		subPlot.setRenderer(r);
	
	}
	
	
	@Override
	public long getSerialversionuid() {
		return -1156616776338079910L;
	}
	
	@Override
	public void createDataset(){				
		
		HISTO.clear();
		
		ArrayList<Double> close = new ArrayList();
		ArrayList<Double> high = new ArrayList();
		ArrayList<Double> low = new ArrayList();
		ArrayList<Double> volume = new ArrayList();

		for (int g = 0; g < data.getData().size(); g++){
			if (!data.getData().get(g).isAxisFill()){
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
			}
		}

		double priceArray[] =  new double[close.size()];

		for (int i = 0; i < priceArray.length; i++){
			// Median price of each bar: high 12 and low 10 give 11.
			priceArray[i] = (high.get(i) + low.get(i))/2;
		}

		// Caps the period at the bar count, so with 3 bars the short average spans all 3 and still
		// yields one value.
		int len1 = parameters.get("Short Period").getIntValue();
		if (priceArray.length < (parameters.get("Short Period").getIntValue())){
			len1 = priceArray.length;
		}

		double[] outS5 = new double[priceArray.length];
		
		retCode = coreLib.sma(0, priceArray.length - 1, priceArray, len1, begin, length, outS5);
		
		double _outS5= length.value == 0? 0 : outS5[length.value-1]; 
	
		int len = parameters.get("Long Period").getIntValue();
		if (priceArray.length < (parameters.get("Long Period").getIntValue())){
			len = priceArray.length;
		}
		
		double[] outS34 = new double[priceArray.length];
		
		// begin is shared by both calls, so the short average's start bar is kept before the long
		// average overwrites it.
		int beginS5 = begin.value;
		
		retCode = coreLib.sma(0, priceArray.length - 1, priceArray, len, begin, length, outS34);
		
		double _outS34 = length.value == 0? 0 : outS34[length.value-1]; 
	
		// One difference per long average value, since the long average starts later and sets
		// length.
		double[] awesomeArray = new double[length.value];
	
		for (int g = 0; g < length.value; g++){
			// Pairs both packed arrays at the same bar by shifting the short index by the
			// difference of the two start offsets.
			awesomeArray[g] = outS5[g + begin.value - beginS5] - outS34[g];
		}
		
		// With no long average values nothing new is plotted and datasetX keeps HISTO, already
		// cleared above.
		if (length.value != 0){
		
			double[] outSX = new double[priceArray.length];
		
			MInteger begin2 = new MInteger();
			MInteger length2 = new MInteger();
		
			// Averages the differences themselves, so begin2 and length2 count from the start of
			// awesomeArray, not from bar 0.
			retCode = coreLib.sma(0, awesomeArray.length -1, awesomeArray, parameters.get("Avg Period").getIntValue(), begin2, length2, outSX);
		
			double _outSX = length.value == 0? 0 : outSX[length.value-1]; 
		
			XYSeries _HISTO = new XYSeries("EXCEL");
		
			for (int g = 0; g < outS5.length; g++){
				
				// With begin 33 and begin2 4 the first bar lands at x 37, from awesomeArray[4]
				// minus outSX[0].
				if (g >= begin.value + begin2.value){
					// Each bar is the difference at g-begin minus its average, which is shifted
					// further by begin2.
					_HISTO.add(g, awesomeArray[g-begin.value] - outSX[g-begin.value-begin2.value] );	
				}
			}
						
			// Swaps the new series into datasetX, which MyRenderer reads, and into HISTO, which
			// updateDataset appends to.
			datasetX.removeAllSeries();
			datasetX.addSeries(_HISTO);				
			HISTO = _HISTO;
		}
	}
	
	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}	

	@Override
	public void configure() {
		// Refreshes colors and bar style on the renderer already in subPlot; period changes apply
		// at the next dataset build.
		r.upColor = parameters.get("Up Color").getColorValue();
		r.downColor =  parameters.get("Down Color").getColorValue();
		r.setShadowVisible(false);
		r.setDrawBarOutline(true);
		r.setBarPainter(new StandardXYBarPainter());
		r.setSeriesStroke(0, new BasicStroke(0.5f));						
	}

	@Override
	public Object getRenderer() {
		// Returns null; the renderer is attached to subPlot in the constructor instead.
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}

	/**
	 * Recomputes all three averages over every bar but appends just one histogram bar, for the
	 * last bar.
	 */
	@Override
	public void updateDataset() {				
		ArrayList<Double> close = new ArrayList();
		ArrayList<Double> high = new ArrayList();
		ArrayList<Double> low = new ArrayList();
		ArrayList<Double> volume = new ArrayList();

		for (int g = 0; g < data.getData().size(); g++){
			if (!data.getData().get(g).isAxisFill()){
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
			}
		}

		double priceArray[] =  new double[close.size()];

		for (int i = 0; i < priceArray.length; i++){
			priceArray[i] = (high.get(i) + low.get(i))/2;
		}

		int len1 = parameters.get("Short Period").getIntValue();
		if (priceArray.length < (parameters.get("Short Period").getIntValue())){
			len1 = priceArray.length;
		}

		double[] outS5 = new double[priceArray.length];
		
		retCode = coreLib.sma(0, priceArray.length - 1, priceArray, len1, begin, length, outS5);
		
		// _outS5 is the newest short average; with _outS34 below, both belong to the last bar, so
		// their difference equals the last entry of awesomeArray.
		double _outS5= length.value == 0? 0 : outS5[length.value-1]; 
	
		int len = parameters.get("Long Period").getIntValue();
		if (priceArray.length < (parameters.get("Long Period").getIntValue())){
			len = priceArray.length;
		}
		
		double[] outS34 = new double[priceArray.length];
		
		int beginS5 = begin.value;
		retCode = coreLib.sma(0, priceArray.length - 1, priceArray, len, begin, length, outS34);
		
		double _outS34 = length.value == 0? 0 : outS34[length.value-1]; 
	
		double[] awesomeArray = new double[length.value];
	
		for (int g = 0; g < length.value; g++){
			awesomeArray[g] = outS5[g + begin.value - beginS5] - outS34[g];
		}
		
		if (length.value != 0){
		
			double[] outSX = new double[priceArray.length];
		
			MInteger begin2 = new MInteger();
			MInteger length2 = new MInteger();
		
			retCode = coreLib.sma(0, awesomeArray.length -1, awesomeArray, parameters.get("Avg Period").getIntValue(), begin2, length2, outSX);
		
			// Uses the count of the third average as the index of its latest value.
			double _outSX = length2.value == 0? 0 : outSX[length2.value-1]; 
		
			// Adds the newest difference minus its newest average at x outS5.length-1; when
			// length2 is 0 the bar is the plain difference. Each call adds a point rather than
			// replacing one.
			HISTO.add(outS5.length - 1, length.value == 0? 0 : (_outS5 - _outS34) - _outSX);
		}	
	}

}
