/*
 * Computes the Accumulation/Distribution oscillator from the chart's bars and keeps it as the
 * single series of its own sub-plot. The constructor registers color, line-size, fast-period and
 * slow-period parameters, puts the series into datasetX and installs the renderer on subPlot.
 * createDataset rebuilds the whole series and swaps it into datasetX. updateDataset recomputes
 * over all bars and appends only the newest point to the series that createDataset left in the
 * field. configure re-applies only the color and line size.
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

/**
 * Accumulation/Distribution oscillator with fast and slow periods, drawn in its own sub-plot.
 */
public class IndicatorADOC extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Drawn as renderer series 0; createDataset replaces this field's series, and updateDataset
	 * appends to whichever series the field holds.
	 */
	private XYSeries S = new XYSeries("AD");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorADOC(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		p.setName("ADOC color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ADOC Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		p = new IndicatorParameter();
		// The fast and slow periods are read again on every createDataset and updateDataset call,
		// so an edit takes effect at the next recompute, while color and line size need configure.
		p.setName("Fast period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(3);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Slow period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(10);
		addPrameter(p);
		
		datasetX.addSeries(S);
		// Series index 0 matches S, the only series in datasetX; the lookup keys must match the
		// parameter names registered above.
		r.setSeriesPaint(0, parameters.get("ADOC color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("ADOC Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		
		subPlot.setRenderer(r);
		
	}
	
	/**
	 * USED FOR SERIALIZATION
	 */
	public long getSerialversionuid(){
		return serialVersionUID;
	}
	
	public void createDataset(){
		
		S.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        ArrayList<Double> volume = new ArrayList<Double>();
        
		// Axis-fill bars are skipped, so x values count real bars only. All four lists are filled
		// in the same branch and stay equal in length.
		for(int g=0; g<data.getData().size(); g++){
			if(!data.getData().get(g).isAxisFill()){ 
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
			}
		}
		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		double volumeArray[] = new double[close.size()];
		
		for(int i=0; i<closePriceArray.length; i++){
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}
		
		double out[] = new double[closePriceArray.length];
		
		// begin.value is treated as the bar index of out[0]. For example, with 20 real bars and,
		// say, begin.value 9, the loop adds points at x 9..19 reading out[0]..out[10], and no
		// points before the oscillator has enough history.
		retCode = coreLib.adOsc(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, parameters.get("Fast period").getIntValue(), parameters.get("Slow period").getIntValue(), begin, length, out);
	    
		XYSeries _S = new XYSeries("AD"); 
		for(int g=0; g<out.length; g++){
			if(g>=begin.value){
				_S.add(g, out[g - begin.value]);
			}
		}
		
		// Clearing before adding keeps the new series at index 0, the index the renderer's paint
		// and stroke apply to.
		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
        
        // S must point at the series now in the dataset, or updateDataset would append to a series
        // that is no longer drawn.
        S = _S;
		
	}

	/**
	 * Return the indicator subPlot
	 */
	public XYPlot getSubPlot(){
		return subPlot;
	}
	
	/**
	 * No separate renderer is exposed for this indicator
	 */
	public Object getRenderer() {
		return null;
	}

	/**
	 * Return the dataset id
	 */
	public int getDatasetId() {
		return 0;
	}
	
	/**
	 * Apply the color and line size parameters to the renderer
	 */
	public void configure(){
		
		r.setSeriesPaint(0, parameters.get("ADOC color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("ADOC Line Size").getDoubleValue()));
		
	}

	public void updateDataset() {
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        ArrayList<Double> volume = new ArrayList<Double>();
        
		for(int g=0; g<data.getData().size(); g++){
			if(!data.getData().get(g).isAxisFill()){ 
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
			}
		}
		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		double volumeArray[] = new double[close.size()];
		
		for(int i=0; i<closePriceArray.length; i++){
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}
		
		double out[] = new double[closePriceArray.length];
		
		retCode = coreLib.adOsc(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, parameters.get("Fast period").getIntValue(), parameters.get("Slow period").getIntValue(), begin, length, out);
	    
	    // x is the last real bar's index and the value is the last filled output slot; for
	    // example, 20 bars with length 11 plot out[10] at x 19. When there is no output, 0.0 is
	    // plotted.
	    S.add(out.length-1, length.value == 0 ? 0.0 : out[length.value-1]);
		
	}

	
}
