/*
 * Plots each real bar's median price, the midpoint of its high and low as computed by
 * coreLib.medPrice, as one line. createDataset rebuilds the full series and swaps it into datasetX
 * and the TSeries field. updateDataset recomputes all values but appends only the newest point.
 * configure re-applies the colour parameter to series 0.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorMedianPrice extends BaseIndicator implements IIndicator {



	private static final long serialVersionUID = -600445853254963314L;
	
	private XYSeries TSeries = new XYSeries("T");
	
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorMedianPrice(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		
		p = new IndicatorParameter();
			
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
	
		addPrameter(p);
		
	
		p = new IndicatorParameter();
			
		p.setName("Size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
	
		addPrameter(p);
		
		// The starting series is series 0, the index the renderer styles.
		datasetX.addSeries(TSeries);
		
	
		r.setSeriesPaint(0, parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(r);
	}


	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		
		TSeries.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		
		// Axis-fill bars are skipped, so x values count real bars only.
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
	    
	    
	   // medPrice reads only highs and lows, so a bar with high 12 and low 8 gives 10; out holds
	   // results from index 0, matching slots from begin.value on.
	   coreLib.medPrice (0,closePriceArray.length-1,highPriceArray,
	         lowPriceArray,begin,length,
	         out );
	    
	    XYSeries _S = new XYSeries("S");
	    
		// Slots before begin.value are skipped; slot g reads out[g - begin.value].
		for (int g = 0; g < out.length; g++) {
			if (g >= begin.value) {
				_S.add(g ,out[g - begin.value]);
			}
		}

		// TSeries was cleared first, and datasetX now holds only the new series, so renderer index
		// 0 still applies to it.
		datasetX.removeAllSeries();
		datasetX.addSeries(_S);
		
		TSeries = _S;
	    
	} 



	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Only the colour is re-applied; line and shape visibility are set again to the same
		// values the constructor used.
		r.setSeriesPaint(0, parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
	}


	@Override
	public Object getRenderer() {
		return r;
	}


	@Override
	public int getDatasetId() {
		return DataSetIds.MEDIAN_PRICE;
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
	    
	    
	   coreLib.medPrice (0,closePriceArray.length-1,highPriceArray,
	         lowPriceArray,begin,length,
	         out );
	    
       // Appends one point at the last slot using the newest result; 0 is added when the call
       // returned no values, and earlier points stay as they were.
       TSeries.add(out.length-1, length.value == 0  ? 0 : out[length.value-1]);

	}

}
