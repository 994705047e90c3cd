/*
 * Computes the Accumulation/Distribution line from the chart's bars and keeps it as the single
 * series of its own sub-plot. The constructor registers the color and line-size parameters, puts
 * the series into datasetX and installs the renderer on subPlot. createDataset rebuilds the whole
 * series from the bar data and swaps it into datasetX. updateDataset recomputes over all bars but
 * appends only the newest point, so it relies on createDataset having run first. configure
 * re-reads the parameters by the same names the constructor registered.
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
 * Accumulation/Distribution line drawn in its own sub-plot.
 */
public class IndicatorAD extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Drawn as renderer series 0; createDataset replaces this field's series, and updateDataset
	 * appends to whichever series the field holds at that moment.
	 */
	private XYSeries S = new XYSeries("AD");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorAD(String name, String longName) {
		
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		p.setName("AD color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("AD Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		datasetX.addSeries(S);
		// Series index 0 matches S, the only series in datasetX; the lookup keys must match the
		// names registered above, here and in configure.
		r.setSeriesPaint(0, parameters.get("AD color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("AD Line Size").getDoubleValue()));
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
	
	/**
	 * Dataset used to render the indicator lines
	 */
	public void createDataset(){
		
		S.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        ArrayList<Double> volume = new ArrayList<Double>();
        
		// Bars flagged as axis fill are skipped, so x values count real bars only. The four lists
		// stay the same length because all are filled in the same branch.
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
		
		// The loop below treats begin.value as the bar index of out[0]; for example, with
		// begin.value 0 and 5 real bars, points land at x 0..4 and read out[0]..out[4].
		retCode = coreLib.ad(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, begin, length, out);
	    
		XYSeries _S = new XYSeries("AD"); 
		for(int g=0; g<out.length; g++){
			if(g>=begin.value){
				_S.add(g, out[g - begin.value]);
			}
		}
		
		// Removing every series before adding the new one keeps a single series at index 0, which
		// is the index the renderer settings target.
		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
        
        // Pointing S at the series now in the dataset makes updateDataset append to the plotted
        // series rather than to a detached one.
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
		
		r.setSeriesPaint(0, parameters.get("AD color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("AD Line Size").getDoubleValue()));
		
	}

	/**
	 * do a realtime update of the indicator
	 */
	public void updateDataset() {
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        ArrayList<Double> volume = new ArrayList<Double>();
		
		for(int g=0; g<data.getData().size(); g++){
			// As in createDataset, axis-fill bars are skipped, so the x value counts real bars only.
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
		
		retCode = coreLib.ad(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, begin, length, out);
	    
	    // x is the index of the last real bar and the value is the last filled output slot; for
	    // example, 20 real bars with length 20 plot out[19] at x 19.
	    S.add(out.length-1, length.value == 0 ? 0.0 : out[length.value-1]);
		
	}

	
}
