/*
 * Computes a full stochastic oscillator (a %K line and a %D line) from the high, low and close of
 * the bars in the inherited data, and draws it on the indicator's own sub-plot. The constructor
 * registers periods, colours and line widths as named parameters, then styles one line renderer
 * from them. configure applies that styling again after edits. createDataset runs the calculation
 * over every real bar and replaces both series. updateDataset reruns it and appends only the
 * newest point to the series that createDataset left in the dataset.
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

public class IndicatorSTOCH extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = 537928904420358008L;
	
	/**
	 * The %K line. createDataset swaps in a fresh series and updateDataset appends to whatever
	 * this field points to, so it must stay the series currently held in datasetX.
	 */
	private XYSeries kSeries = new XYSeries("STOCH1");
	/**
	 * The %D line, reassigned and appended to in step with kSeries.
	 */
	private XYSeries dSeries = new XYSeries("STOCH2");
	
	/**
	 * A single renderer draws both lines. Series 0 is %K and series 1 is %D, matching the order in
	 * which createDataset adds them.
	 */
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	/**
	 * Every parameter is registered before the styling below, because the renderer set-up reads
	 * them back from parameters by these exact names.
	 */
	public IndicatorSTOCH(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter param = new IndicatorParameter();
		param.setName("STOCH Fast K Interval");
		param.setParameterType(IndicatorParameterType.INTEGER);
		// Periods count only real bars, since both dataset methods drop fill bars before
		// calculating.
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
		
		// Only the %K series is in the dataset at this point; createDataset later empties it and
		// adds both lines.
		this.datasetX.addSeries(kSeries);
		
		// Add start up configuration
		this.renderer.setSeriesPaint(0, parameters.get("STOCH Fast Color").getColorValue());
		// BasicStroke takes a float width, hence the cast of the stored double (0.5 by default).
		this.renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("STOCH Fast Line Size").getDoubleValue()));
		this.renderer.setSeriesPaint(1, parameters.get("STOCH Slow Color").getColorValue());
		this.renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("STOCH Slow Line Size").getDoubleValue()));
		this.renderer.setSeriesLinesVisible(0, true);
		this.renderer.setSeriesShapesVisible(0, false);
		this.renderer.setSeriesLinesVisible(1, true);
		this.renderer.setSeriesShapesVisible(1, false);
		// The renderer is attached here once; configure later changes this same object instead of
		// setting a new one.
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
		
		// Fill bars are skipped, so array index i counts real bars only, and the x values plotted
		// below are positions among real bars, not indices into data.getData().
		for (int i= 0; i < data.getData().size(); i++) {
			if (!data.getData().get(i).isAxisFill()) {
				closePrices.add(data.getData().get(i).getClose());
				highPrices.add(data.getData().get(i).getHigh());
				lowPrices.add(data.getData().get(i).getLow());
			}
		}
		
		// Copied into primitive arrays because the library call takes double[].
		double[] close = new double[closePrices.size()];
		double[] high = new double[closePrices.size()];
		double[] low = new double[closePrices.size()];
		for (int i=0; i < close.length; i++) {
			close[i] = closePrices.get(i);
			high[i] = highPrices.get(i);
			low[i] = lowPrices.get(i);
		}
						
		
		// Sized to the input. The library writes results from index 0, sets begin to the first
		// input bar that has a value, and sets length to how many values it wrote.
		double[] outK = new double[close.length];
		double[] outD = new double[close.length];
		// A raw %K over the fast K period is smoothed by an SMA over the slow K period to give %K,
		// and %D is an SMA of that over the slow D period.
		retCode = coreLib.stoch(0, close.length-1, 
				high, low, close, 
				parameters.get("STOCH Fast K Interval").getIntValue(), 
				parameters.get("STOCH Slow K Interval").getIntValue(), 
				MAType.Sma, 
				parameters.get("STOCH Slow D Interval").getIntValue(), 
				MAType.Sma, 
				begin, length, outK, outD);
		
		
		XYSeries newKSeries = new XYSeries("STOCH1");
		XYSeries newDSeries = new XYSeries("STOCH2");
		// Output j belongs to bar j+begin. For example, with 100 bars and begin 32, x runs from 32
		// to 99 and reads outK[0..67]. Warm-up bars before begin get no point.
		for (int i=0; i<outK.length; i++) {
			if (i >= begin.value) {
				newKSeries.add(i, outK[i-begin.value]);
				newDSeries.add(i, outD[i-begin.value]);
			}
		}
		
		// The new series are built off the dataset and then swapped in. %K is added first so that
		// it keeps renderer index 0.
		datasetX.removeAllSeries();
		datasetX.addSeries(newKSeries);
		datasetX.addSeries(newDSeries);
		
		// Repointing the fields makes updateDataset append to the series now on the chart.
		kSeries = newKSeries;
		dSeries = newDSeries;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		// Re-reads the same parameters as the constructor, so colour and width edits reach the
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
		// Repeats the extraction and calculation of createDataset over all real bars, but keeps
		// only the latest value.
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
		retCode = coreLib.stoch(0, close.length-1, 
										high, low, close,
										parameters.get("STOCH Fast K Interval").getIntValue(), 
										parameters.get("STOCH Slow K Interval").getIntValue(), 
										MAType.Sma, 
										parameters.get("STOCH Slow D Interval").getIntValue(), 
										MAType.Sma, 
										begin, length, outK, outD);
		
		// The most recent value is the last one written to the output
		kSeries.add(outK.length-1, ((length.value==0) ? 0.0d : outK[length.value-1]));
		// The point goes at the index of the last real bar. With 100 bars and length 68, it lands
		// at x=99 with outK[67] and outD[67]. If length is 0, no value was produced, and 0.0 is
		// plotted instead of reading index -1.
		dSeries.add(outD.length-1, ((length.value==0) ? 0.0d : outD[length.value-1]));
	}
}
