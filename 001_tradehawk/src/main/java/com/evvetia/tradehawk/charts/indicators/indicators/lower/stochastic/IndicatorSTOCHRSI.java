/*
 * Computes a stochastic RSI on the closes of the real bars in the inherited data, producing a %K
 * and a %D line that are drawn on the indicator's sub-plot. The constructor registers periods,
 * colours and widths as named parameters and styles one line renderer from them, and configure
 * re-applies that styling. createDataset builds fresh series from the whole calculation and
 * installs them. updateDataset repeats the calculation and appends only the last value to those
 * installed series.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.stochastic;

import com.tictactec.ta.lib.MAType;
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

public class IndicatorSTOCHRSI extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -421901295877518720L;
	
	/**
	 * The %K line. It points at the series held in datasetX after createDataset, and updateDataset
	 * appends to it.
	 */
	private XYSeries kSeries = new XYSeries("STOCH1");
	/**
	 * The %D line, reassigned and appended together with kSeries.
	 */
	private XYSeries dSeries = new XYSeries("STOCH2");
	
	/**
	 * Shared renderer: series 0 is %K and series 1 is %D, in the order createDataset adds them.
	 */
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	/**
	 * Parameters are registered before the renderer styling because that styling fetches them by
	 * these names.
	 */
	public IndicatorSTOCHRSI(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter param = new IndicatorParameter();
		param.setName("STOCH Fast K Interval");
		param.setParameterType(IndicatorParameterType.INTEGER);
		// Periods count only real bars, since fill bars are removed before the calculation.
		param.setValue(7);
		
		this.addPrameter(param);
		
		param = new IndicatorParameter();
		param.setName("STOCH Slow K Interval");
		param.setParameterType(IndicatorParameterType.INTEGER);
		param.setValue(14);
		this.addPrameter(param);
		
		
		param = new IndicatorParameter();
		param.setName("STOCH Slow D Interval");
		param.setParameterType(IndicatorParameterType.INTEGER);
		param.setValue(14);
		this.addPrameter(param);
		
		param = new IndicatorParameter();
		param.setName("STOCH Fast Color");
		param.setParameterType(IndicatorParameterType.COLOR);
		param.setValue(Color.RED);
		this.addPrameter(param);
		
		param = new IndicatorParameter();
		param.setName("STOCH Slow Color");
		param.setParameterType(IndicatorParameterType.COLOR);
		param.setValue(Color.GREEN);
		this.addPrameter(param);
		
		
		param = new IndicatorParameter();
		param.setName("STOCH Fast Line Size");
		param.setParameterType(IndicatorParameterType.DOUBLE);
		param.setValue(0.5);
		this.addPrameter(param);
		
		param = new IndicatorParameter();
		param.setName("STOCH Slow Line Size");
		param.setParameterType(IndicatorParameterType.DOUBLE);
		param.setValue(0.5);
		this.addPrameter(param);
		
		// Just %K is added at this point; createDataset clears the dataset and adds both lines.
		this.datasetX.addSeries(kSeries);
		
		// Add start up configuration
		this.renderer.setSeriesPaint(0, parameters.get("STOCH Fast Color").getColorValue());
		// BasicStroke needs a float width, so the stored double is cast.
		this.renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("STOCH Fast Line Size").getDoubleValue()));
		this.renderer.setSeriesPaint(1, parameters.get("STOCH Slow Color").getColorValue());
		this.renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("STOCH Slow Line Size").getDoubleValue()));
		this.renderer.setSeriesLinesVisible(0, true);
		this.renderer.setSeriesShapesVisible(0, false);
		this.renderer.setSeriesLinesVisible(1, true);
		this.renderer.setSeriesShapesVisible(1, false);
		// The renderer is set on the sub-plot once; configure later edits the same instance.
		this.getSubPlot().setRenderer(renderer);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		kSeries.clear();
		dSeries.clear();
		
		ArrayList<Double> closePrices=new ArrayList<Double>();
		ArrayList<Double> highPrices=new ArrayList<Double>();
		ArrayList<Double> lowPrices=new ArrayList<Double>();
		
		// Skipping fill bars means x positions below index real bars only.
		for (int i= 0; i < data.getData().size(); i++) {
			if (!data.getData().get(i).isAxisFill()) {
				closePrices.add(data.getData().get(i).getClose());
				highPrices.add(data.getData().get(i).getHigh());
				lowPrices.add(data.getData().get(i).getLow());
			}
		}
		
		// The library takes primitive arrays, so the lists are unboxed here.
		double[] close = new double[closePrices.size()];
		double[] high = new double[closePrices.size()];
		double[] low = new double[closePrices.size()];
		for (int i=0; i < close.length; i++) {
			close[i] = closePrices.get(i);
			high[i] = highPrices.get(i);
			low[i] = lowPrices.get(i);
		}
						
		
		// Filled from index 0 by the library, with begin giving the first bar that has a value and
		// length giving the count written.
		double[] outK = new double[close.length];
		double[] outD = new double[close.length];
		// Only closes are passed. The Fast K Interval value is used twice, first as the RSI period
		// and then as the stochastic %K window, and the Slow K Interval value is the period of the
		// SMA that yields %D.
		retCode = coreLib.stochRsi(0, close.length-1, 
				close, 
				parameters.get("STOCH Fast K Interval").getIntValue(), 
				parameters.get("STOCH Fast K Interval").getIntValue(), 
				parameters.get("STOCH Slow K Interval").getIntValue(), 
				MAType.Sma, 
				begin, length, outK, outD);
		
		
		XYSeries newKSeries = new XYSeries("STOCH1");
		XYSeries newDSeries = new XYSeries("STOCH2");
		// Output j is drawn at bar j+begin. For example, with 100 bars and begin 20, points cover
		// x=20..99 from outK[0..79]. Earlier bars are warm-up and get no point.
		for (int i=0; i<outK.length; i++) {
			if (i >= begin.value) {
				newKSeries.add(i, outK[i-begin.value]);
				newDSeries.add(i, outD[i-begin.value]);
			}
		}
		
		// The new series are completed before the dataset is cleared and refilled, with %K first
		// to match renderer index 0.
		datasetX.removeAllSeries();
		datasetX.addSeries(newKSeries);
		datasetX.addSeries(newDSeries);
		
		// Pointing the fields at the installed series lets updateDataset extend what is on screen.
		kSeries = newKSeries;
		dSeries = newDSeries;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		// Reads the current parameter values again, so edits to colour and width reach the
		// renderer that is already attached.
		this.renderer.setSeriesPaint(0, parameters.get("STOCH Fast Color").getColorValue());
		this.renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("STOCH Fast Line Size").getDoubleValue()));
		this.renderer.setSeriesPaint(1, parameters.get("STOCH Slow Color").getColorValue());
		this.renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("STOCH Slow Line Size").getDoubleValue()));
		this.renderer.setSeriesLinesVisible(0, true);
		this.renderer.setSeriesShapesVisible(0, false);
		this.renderer.setSeriesLinesVisible(1, true);
		this.renderer.setSeriesShapesVisible(1, false);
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
		// Reruns the whole extraction and calculation, but only the final value is used.
		ArrayList<Double> closePrices=new ArrayList<Double>();
		ArrayList<Double> highPrices=new ArrayList<Double>();
		ArrayList<Double> lowPrices=new ArrayList<Double>();
		
		for (int i= 0; i < data.getData().size(); i++) {
			if (!data.getData().get(i).isAxisFill()) {
				closePrices.add(data.getData().get(i).getClose());
				highPrices.add(data.getData().get(i).getHigh());
				lowPrices.add(data.getData().get(i).getLow());
			}
		}
		
		double[] close = new double[closePrices.size()];
		double[] high = new double[closePrices.size()];
		double[] low = new double[closePrices.size()];
		for (int i=0; i < close.length; i++) {
			close[i] = closePrices.get(i);
			high[i] = highPrices.get(i);
			low[i] = lowPrices.get(i);
		}
						
		
		double[] outK = new double[close.length];
		double[] outD = new double[close.length];
		retCode = coreLib.stochRsi(0, close.length-1, 
									close,
									parameters.get("STOCH Fast K Interval").getIntValue(), 
									parameters.get("STOCH Fast K Interval").getIntValue(), 
									parameters.get("STOCH Slow K Interval").getIntValue(), 
									MAType.Sma, 
									begin, length, outK, outD);
		
		// The most recent value is the last one written to the output
		kSeries.add(outK.length-1, ((length.value==0) ? 0.0d : outK[length.value-1]));
		// x is the index of the last real bar. For example, with 100 bars and length 80, the point
		// is x=99 with outK[79] and outD[79]. When length is 0, 0.0 is plotted rather than reading
		// index -1.
		dSeries.add(outD.length-1, ((length.value==0) ? 0.0d : outD[length.value-1]));
	}
}
