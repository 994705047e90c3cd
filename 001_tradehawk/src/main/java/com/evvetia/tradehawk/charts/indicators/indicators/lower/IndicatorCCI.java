/*
 * Draws the CCI of the chart's bars as one line in its own subplot. The constructor registers
 * color, line size and period parameters, shows the CCI series in datasetX and binds the renderer
 * to subPlot, and configure later pushes changed color and size into that same renderer.
 * createDataset rebuilds the whole line from the bars that are not axis fill and swaps the new
 * series into both datasetX and CCI. updateDataset recomputes over all bars but appends only the
 * newest value to that series.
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
 * 
 * CCI - Commodity Channel Index
 * 
 * Measures the current price level against the average price level over time.
 * CCI is plotted as a line. 
 *
 */
public class IndicatorCCI extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Plotted series that updateDataset appends to; createDataset replaces it with a new instance,
	 * so a reference taken earlier stops receiving updates.
	 */
	public XYSeries CCI = new XYSeries("CCI");

	/**
	 * Renderer bound to subPlot in the constructor; configure changes it in place, so new settings
	 * reach the chart without rebinding.
	 */
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();


	public IndicatorCCI(String name, String longName){
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();		
		p.setName("CCI color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("CCI Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("CCI Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(20);
		addPrameter(p);
		
		datasetX.addSeries(CCI);
				
		// Series 0 is the CCI line: parameter color and width, line drawn, point shapes hidden.
		r.setSeriesPaint(0, parameters.get("CCI color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("CCI Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, false);
		
		subPlot.setRenderer(r);
	
	}
	
	
	@Override
	public long getSerialversionuid() {
		return -1156616776338079910L;
	}
	
	@Override 
	public void createDataset(){				
		
		CCI.clear();
		
		ArrayList<Double> close = new ArrayList();
		ArrayList<Double> high = new ArrayList();
		ArrayList<Double> low = new ArrayList();
		ArrayList<Double> open = new ArrayList();
		ArrayList<Double> volume = new ArrayList();

		
		// Axis-fill bars are skipped, so the x positions used below count only real bars; with two
		// fill bars first, the first real bar still plots at x 0.
		for (int g = 0; g < data.getData().size(); g++){
			
			if (!data.getData().get(g).isAxisFill()){
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				open.add(data.getData().get(g).getOpen());
				volume.add(data.getData().get(g).getVolume());
			}
		}
		
		double priceArray[] =  new double[close.size()];
		double highPriceArray[] =  new double[close.size()];
		double lowPriceArray[] =  new double[close.size()];
		double volumeArray[] =  new double[close.size()];

		for (int i = 0; i < priceArray.length; i++){
			priceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}		
		
		double out[] = new double[priceArray.length];
		
		// The call writes its results packed from out[0]; begin receives the bar the first result
		// belongs to and length the number of results.
		retCode = coreLib.cci(0, priceArray.length-1, highPriceArray , lowPriceArray, priceArray, parameters.get("CCI Period").getIntValue(), begin, length, out); 	
		
		double _out= length.value == 0? 0 : out[length.value-1];

		XYSeries _CCI = new XYSeries("CCI");
		
		// Shifts packed results back onto bar positions: if begin is 19 on 100 bars, points land
		// at x 19 to 99 from out[0] to out[80].
		for (int g = 0; g < out.length; g++){
			if (g >= begin.value){
				_CCI.add(g, out[g - begin.value]);		
			}
		}
		
		// Replaces whatever datasetX held with the new series, then points CCI at it so
		// updateDataset appends to the plotted series.
		datasetX.removeAllSeries();
		datasetX.addSeries(_CCI);
				
		CCI = _CCI;		
	}
	
	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}	

	@Override
	public void configure() {
		r.setSeriesPaint(0, parameters.get("CCI color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("CCI Line Size").getDoubleValue()));		
	}

	@Override
	public Object getRenderer() {
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}

	/**
	 * Recomputes CCI over all bars but adds only the newest value, relying on CCI being the
	 * plotted series as the constructor and createDataset leave it.
	 */
	@Override
	public void updateDataset() {				
		ArrayList<Double> close = new ArrayList();
		ArrayList<Double> high = new ArrayList();
		ArrayList<Double> low = new ArrayList();
		ArrayList<Double> open = new ArrayList();
		ArrayList<Double> volume = new ArrayList();

		for (int g = 0; g < data.getData().size(); g++){
			
			if (!data.getData().get(g).isAxisFill()){
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				open.add(data.getData().get(g).getOpen());
				volume.add(data.getData().get(g).getVolume());
			}
		}
		
		double priceArray[] =  new double[close.size()];
		double highPriceArray[] =  new double[close.size()];
		double lowPriceArray[] =  new double[close.size()];
		double volumeArray[] =  new double[close.size()];

		for (int i = 0; i < priceArray.length; i++){
			priceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}		
		
		double out[] = new double[priceArray.length];
		
		retCode = coreLib.cci(0, priceArray.length-1, highPriceArray , lowPriceArray,  priceArray, parameters.get("CCI Period").getIntValue(), begin, length, out);
		
		double _out= length.value == 0? 0 : out[length.value-1];
		
		// out[length-1] is the newest result and belongs to the last bar, so it goes at x
		// out.length-1; with no results the point is 0. Each call adds a point rather than
		// replacing one at that x.
		CCI.add(out.length - 1, length.value == 0? 0 : out[length.value-1]);	
	}


}
