/*
 * Computes ADX, +DMI and -DMI over one shared interval and draws them, together with a constant
 * reference line at 25, as four series in their own sub-plot. The constructor registers an
 * interval plus a color and line size per line, adds the four series to datasetX in a fixed order
 * and maps renderer indices 0..3 onto that order. createDataset runs the three calculations over
 * all real bars, aligns their outputs by their own start offsets and swaps freshly built series
 * into datasetX in the same order. updateDataset recomputes and appends one point per series to
 * the series that createDataset left in the fields. configure re-applies paints and strokes by
 * index.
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
 * ADX with +DMI and -DMI lines and a reference line at 25, drawn in its own sub-plot.
 */
public class IndicatorADX extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * The order these four series are added to datasetX (+DMI, -DMI, ADX, reference) defines
	 * renderer indices 0..3, and the constructor, createDataset and configure all depend on it.
	 */
	private XYSeries DMIP = new XYSeries("DMIP");
	private XYSeries DMIM = new XYSeries("DMIM");
	private XYSeries ADX = new XYSeries("ADX");
	private XYSeries Z = new XYSeries("Z");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorADX(String name, String longName) {
		super(name, longName, 0);
		
		
		IndicatorParameter p = new IndicatorParameter();
		p.setName("ADX Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		// This one interval feeds the plusDI, minusDI and adx calls alike.
		p.setValue(14);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ADX color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.cyan);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ADX Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("-DMI color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.red);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("-DMI Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("+DMI color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("+DMI Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Zero line color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Zero Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		datasetX.addSeries(DMIP);
		datasetX.addSeries(DMIM);
		datasetX.addSeries(ADX);
		datasetX.addSeries(Z);
		
		// Each index here must match the position of the corresponding series in datasetX, set
		// just above.
		r.setSeriesPaint(0, parameters.get("+DMI color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("+DMI Line Size").getDoubleValue()));
		r.setSeriesPaint(1, parameters.get("-DMI color").getColorValue());
		r.setSeriesStroke(1, new BasicStroke((float) parameters.get("-DMI Line Size").getDoubleValue()));
		r.setSeriesPaint(2, parameters.get("ADX color").getColorValue());
		r.setSeriesStroke(2, new BasicStroke((float) parameters.get("ADX Line Size").getDoubleValue()));
		r.setSeriesPaint(3, parameters.get("Zero line color").getColorValue());
		r.setSeriesStroke(3, new BasicStroke((float) parameters.get("Zero Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, false);
		r.setSeriesShapesVisible(2, false);
		r.setSeriesShapesVisible(3, false);
		
		subPlot.setRenderer(r);
		
	}
	
	/**
	 * USED FOR SERIALIZATION
	 */
	public long getSerialversionuid(){
		return serialVersionUID;
	}
	
	public void createDataset(){
		
		DMIP.clear();
		DMIM.clear();
		ADX.clear();
		Z.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        
		// Axis-fill bars are skipped, so x values count real bars only; the three lists are filled
		// together and stay equal in length.
		for(int g=0; g<data.getData().size(); g++){
			if(!data.getData().get(g).isAxisFill()){ 
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		
		for(int i=0; i<closePriceArray.length; i++){
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double outADXPLUS[] = new double[closePriceArray.length];
		retCode = coreLib.plusDI(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADXPLUS);
		// begin is overwritten by each following call, so each line's start offset is saved before
		// the next call.
		int plusBegin = begin.value;
		
		double outADXMINUS[] = new double[closePriceArray.length];
		retCode = coreLib.minusDI(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADXMINUS);
		int minusBegin = begin.value;
		
		double outADX[] = new double[closePriceArray.length];
		// The last call leaves begin and length at adx's values, and they are used to index the
		// ADX output.
		retCode = coreLib.adx(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADX);
		
		XYSeries _DMIP = new XYSeries("DMIP"); 
		XYSeries _DMIM = new XYSeries("DMIM"); 
		XYSeries _ADX = new XYSeries("ADX"); 
		XYSeries _Z = new XYSeries("Z"); 
		
		// Points start at adx's begin.value; +DMI and -DMI are read using their own offsets.
		for(int g=0; g<outADXPLUS.length; g++){
			if(g>=begin.value){
				_DMIP.add(g, outADXPLUS[g - plusBegin]);
				_DMIM.add(g, outADXMINUS[g - minusBegin]);
				_ADX.add(g, outADX[g - begin.value]);
				// The reference line gets a point at every x where ADX has one, so it spans
				// exactly the ADX range.
				_Z.add(g, 25);
			}
		}
		
		// The series are re-added in the constructor's order so that renderer indices 0..3 keep
		// pointing at the same lines.
		datasetX.removeAllSeries();
		datasetX.addSeries(_DMIP);
		datasetX.addSeries(_DMIM);
		datasetX.addSeries(_ADX);
		datasetX.addSeries(_Z);
        
        // The fields must point at the series now in the dataset, or updateDataset would append to
        // series that are no longer drawn.
        DMIP = _DMIP;
        DMIM = _DMIM;
        ADX = _ADX;
        Z = _Z;
		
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
		
		// Indices follow the series order in datasetX: 0 is +DMI, 1 is -DMI, 2 is ADX and 3 is the
		// reference line.
		r.setSeriesPaint(0, parameters.get("+DMI color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("+DMI Line Size").getDoubleValue()));
		r.setSeriesPaint(1, parameters.get("-DMI color").getColorValue());
		r.setSeriesStroke(1, new BasicStroke((float) parameters.get("-DMI Line Size").getDoubleValue()));
		r.setSeriesPaint(2, parameters.get("ADX color").getColorValue());
		r.setSeriesStroke(2, new BasicStroke((float) parameters.get("ADX Line Size").getDoubleValue()));
		r.setSeriesPaint(3, parameters.get("Zero line color").getColorValue());
		r.setSeriesStroke(3, new BasicStroke((float) parameters.get("Zero Line Size").getDoubleValue()));
		
	}

	/**
	 * do a realtime update of the indicator
	 */
	public void updateDataset() {
		
		ArrayList<Double> close = new ArrayList<Double>();
        ArrayList<Double> high = new ArrayList<Double>();
        ArrayList<Double> low = new ArrayList<Double>();
        
		for(int g=0; g<data.getData().size(); g++){
			if(!data.getData().get(g).isAxisFill()){ 
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];
		
		for(int i=0; i<closePriceArray.length; i++){
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double outADXPLUS[] = new double[closePriceArray.length];
		retCode = coreLib.plusDI(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADXPLUS);
		// length is overwritten by each following call, so each line's count is saved for reading
		// its own last value.
		int plusLength = length.value;
		
		double outADXMINUS[] = new double[closePriceArray.length];
		retCode = coreLib.minusDI(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADXMINUS);
		int minusLength = length.value;
		
		double outADX[] = new double[closePriceArray.length];
		retCode = coreLib.adx(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ADX Interval").getIntValue(), begin, length, outADX);
		
	    // Each value is read at the last index of its own output; 0.0 is plotted when there is
	    // no output.
	    DMIP.add(outADXPLUS.length-1, plusLength == 0 ? 0.0 : outADXPLUS[plusLength-1]);
	    DMIM.add(outADXMINUS.length-1, minusLength == 0 ? 0.0 : outADXMINUS[minusLength-1]);
	    ADX.add(outADX.length-1, length.value == 0 ? 0.0 : outADX[length.value-1]);
	    // The reference line gains a point at the same x as the newest ADX point, so it extends
	    // together with ADX.
	    Z.add(outADX.length-1, 25);
		
	}

	
}
