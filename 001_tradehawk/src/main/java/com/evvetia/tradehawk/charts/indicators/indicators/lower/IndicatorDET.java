/*
 * Draws a line of shifted closing prices minus a simple moving average of closes, in its own
 * subplot. The constructor registers color, line size, average period and look back parameters,
 * shows the DET series in datasetX and binds the renderer; configure re-applies color and width.
 * createDataset rebuilds the full line from the bars that are not axis fill and swaps the new
 * series into both datasetX and DET. updateDataset then appends the newest point to that same
 * series. The look back parameter chooses which close is paired with each average.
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
 * DET - De-trended Sma
 * 
 *
 */
public class IndicatorDET extends BaseIndicator implements IIndicator{
	
	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Plotted series that updateDataset appends to; createDataset replaces it with the series it
	 * builds.
	 */
	public XYSeries DET = new XYSeries("DET");

	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();


	public IndicatorDET(String name, String longName){
		
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();		
		p.setName("Detrended color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Detrended Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Detrended Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(14);
		addPrameter(p);
		
		p = new IndicatorParameter();		
		p.setName("Look back Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(8);
		addPrameter(p);
		
		datasetX.addSeries(DET);
				
		r.setSeriesPaint(0, parameters.get("Detrended color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Detrended Line Size").getDoubleValue()));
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
		
		DET.clear();
		
		ArrayList<Double> close = new ArrayList();
		ArrayList<Double> high = new ArrayList();
		ArrayList<Double> low = new ArrayList();
		ArrayList<Double> open = new ArrayList();
		ArrayList<Double> volume = new ArrayList();

		// Only bars that are not axis fill count, so priceArray indices and the x positions below
		// skip fill bars.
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
		
		
		double ema[] = new double[priceArray.length];
		
		// ema receives simple averages of closes packed from index 0; begin is the bar of ema[0]
		// and length the count, so the average for bar g sits at ema[g-begin].
		retCode = coreLib.sma(0, priceArray.length-1, priceArray, parameters.get("Detrended Period").getIntValue(), begin, length, ema);		
		
		double _det= length.value == 0? 0 : ema[length.value-1]; 

		XYSeries _DET = new XYSeries("DET");

		for (int g = 0; g < ema.length; g++){
			
			if (g >= begin.value){
				// Below 15 bars every point from begin on is 0, whatever the period parameters.
				// Otherwise a point needs g+1 to reach the look back so the close index stays at 0
				// or more; with look back 8, bars 0 to 6 get no point.
				if (priceArray.length < 15){
					_DET.add(g, 0.0);		
				}	
				else if (g + 1 >= parameters.get("Look back Period").getIntValue()){
					// Each point takes its own shifted close, look back bars back counting that bar,
					// minus that bar's average. With look back 8 the point at bar 99 uses
					// priceArray[92].
					_DET.add(g, priceArray[g + 1 - parameters.get("Look back Period").getIntValue()] - ema[g-begin.value]);					
				}
			}
		}
		
		// Swaps the new series into datasetX and into DET together, so later appends from
		// updateDataset show on the chart.
		datasetX.removeAllSeries();
		datasetX.addSeries(_DET);				
		DET = _DET;
	}
	
	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}	

	@Override
	public void configure() {
		r.setSeriesPaint(0, parameters.get("Detrended color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Detrended Line Size").getDoubleValue()));		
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
	 * Appends only the newest value at the last bar index, using the close look back bars from the
	 * end minus the latest average. It does not apply the 15 bar check from createDataset.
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
		
		double ema[] = new double[priceArray.length];
		
		retCode = coreLib.sma(0, priceArray.length-1, priceArray, parameters.get("Detrended Period").getIntValue(), begin, length, ema);		
		
		double _det= length.value == 0? 0 : ema[length.value-1]; 

		// The close index is evaluated only when length is not 0, and then at least look back bars
		// are needed or it goes negative and throws. With 100 bars and look back 8 it reads
		// priceArray[92], the same close createDataset pairs with bar 99.
		DET.add(ema.length - 1, length.value == 0? 0 : priceArray[priceArray.length-parameters.get("Look back Period").getIntValue()] - ema[length.value-1]);	
	}

}
