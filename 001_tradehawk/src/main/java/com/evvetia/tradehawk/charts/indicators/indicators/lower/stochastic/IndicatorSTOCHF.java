/*
 * Computes a fast stochastic, with a raw %K and an SMA-smoothed %D, from the highs, lows and
 * closes of the real bars in the inherited data, and plots both lines on the indicator's sub-plot.
 * Named parameters registered in the constructor supply the periods, colours and widths. The
 * constructor and configure both read them by name to style one shared line renderer.
 * createDataset rebuilds both series from scratch, while updateDataset repeats the calculation and
 * appends just the latest value to the series that createDataset installed.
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

public class IndicatorSTOCHF extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -2440390404760932525L;
	
	/**
	 * The %K line. After createDataset it is the series held in datasetX, and updateDataset
	 * appends to it.
	 */
	private XYSeries kSeries = new XYSeries("STOCH1");
	/**
	 * The %D line, kept in step with kSeries.
	 */
	private XYSeries dSeries = new XYSeries("STOCH2");
	
	/**
	 * One renderer for both lines: index 0 draws %K and index 1 draws %D.
	 */
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	/**
	 * The parameters must exist before the renderer styling below, since that styling looks them
	 * up by these names.
	 */
	public IndicatorSTOCHF(String name, String longName) {
		super(name, longName, 0);
		
		IndicatorParameter param = new IndicatorParameter();
		param.setName("STOCH Fast K Interval");
		param.setParameterType(IndicatorParameterType.INTEGER);
		// Periods are counted in real bars only, because fill bars are dropped before the
		// calculation.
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
		
		// Only %K is placed in the dataset at this point; createDataset replaces the dataset
		// contents with both lines.
		this.datasetX.addSeries(kSeries);
		
		// Add start up configuration
		this.renderer.setSeriesPaint(0, parameters.get("STOCH Fast Color").getColorValue());
		// The stored double width is cast to the float that BasicStroke takes.
		this.renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("STOCH Fast Line Size").getDoubleValue()));
		this.renderer.setSeriesPaint(1, parameters.get("STOCH Slow Color").getColorValue());
		this.renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("STOCH Slow Line Size").getDoubleValue()));
		this.renderer.setSeriesLinesVisible(0, true);
		this.renderer.setSeriesShapesVisible(0, false);
		this.renderer.setSeriesLinesVisible(1, true);
		this.renderer.setSeriesShapesVisible(1, false);
		// Attached once; configure restyles this same renderer object.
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
		
		// Bars marked as axis fill are left out, so the x positions plotted later count real bars,
		// not entries of data.getData().
		for (int i= 0; i < data.getData().size(); i++) {
			if (!data.getData().get(i).isAxisFill()) {
				closePrices.add(data.getData().get(i).getClose());
				highPrices.add(data.getData().get(i).getHigh());
				lowPrices.add(data.getData().get(i).getLow());
			}
		}
		
		// Unboxed into double[] for the library call.
		double[] close = new double[closePrices.size()];
		double[] high = new double[closePrices.size()];
		double[] low = new double[closePrices.size()];
		for (int i=0; i < close.length; i++) {
			close[i] = closePrices.get(i);
			high[i] = highPrices.get(i);
			low[i] = lowPrices.get(i);
		}
						
		
		// The library fills these from index 0 and reports, through begin and length, the first
		// input bar with a value and the number of values written.
		double[] outK = new double[close.length];
		double[] outD = new double[close.length];
		// The fast K period sets the raw %K window. The value stored under Slow K Interval is
		// passed as the period of the SMA that produces %D.
		retCode = coreLib.stochF(0, close.length-1, 
				high, low, close, 
				parameters.get("STOCH Fast K Interval").getIntValue(), 
				parameters.get("STOCH Slow K Interval").getIntValue(), 
				MAType.Sma, 
				begin, length, outK, outD);
		
		
		XYSeries newKSeries = new XYSeries("STOCH1");
		XYSeries newDSeries = new XYSeries("STOCH2");
		// Output j maps to bar j+begin. For example, with 100 bars and begin 19, points span
		// x=19..99 and read outK[0..80]. Bars before begin are warm-up and get no point.
		for (int i=0; i<outK.length; i++) {
			if (i >= begin.value) {
				newKSeries.add(i, outK[i-begin.value]);
				newDSeries.add(i, outD[i-begin.value]);
			}
		}
		
		// The replacement series are filled first and then swapped in. %K goes first so that it
		// matches renderer index 0.
		datasetX.removeAllSeries();
		datasetX.addSeries(newKSeries);
		datasetX.addSeries(newDSeries);
		
		// updateDataset appends to these fields, so they must point at the series now in the
		// dataset.
		kSeries = newKSeries;
		dSeries = newDSeries;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		// The same styling as in the constructor, re-read so that parameter edits take effect on
		// the attached renderer.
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
		// Rebuilds the price arrays and reruns the calculation over all real bars, but uses only
		// the newest result.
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
		retCode = coreLib.stochF(0, close.length-1, 
										high, low, close,
										parameters.get("STOCH Fast K Interval").getIntValue(), 
										parameters.get("STOCH Slow K Interval").getIntValue(), 
										MAType.Sma, 
										begin, length, outK, outD);
		
		// The most recent value is the last one written to the output
		kSeries.add(outK.length-1, ((length.value==0) ? 0.0D : outK[length.value-1]));
		// x is the index of the last real bar. For example, with 100 bars and length 81, the point
		// goes at x=99 with outK[80] and outD[80]. A length of 0 means no value, and 0.0 is
		// plotted so that index -1 is never read.
		dSeries.add(outD.length-1, ((length.value==0) ? 0.0D : outD[length.value-1]));
	} 
}
