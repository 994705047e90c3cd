/*
 * Computes the Aroon oscillator over the chart's non-filler bars and draws it as a single line in
 * the indicator's lower subplot. The constructor registers colour, line size and a 14-bar period,
 * then styles series 0; configure reapplies the colour and size. createDataset recomputes the full
 * history into a new series that replaces U in datasetX. updateDataset recomputes everything again
 * but appends only the latest value to U. D is never added to datasetX, so U is the only series
 * drawn.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.aroon;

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

public class IndicatorAROONOC extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -1156616776338079910L;;

	/**
	 * The only series placed in datasetX, at index 0. createDataset repoints this field to a
	 * freshly built series on each call.
	 */
	public XYSeries U = new XYSeries("Aroon");
	public XYSeries D = new XYSeries("Aroon1");

	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	public IndicatorAROONOC(String name, String longName) {
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		this.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		this.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(14);
		this.addPrameter(p);

		this.datasetX.addSeries(this.U);
		// Index 0 refers to U, the single series added just above.
		this.renderer.setSeriesPaint(0, this.parameters.get("Color").getColorValue());
		this.renderer.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue()));
		
		this.renderer.setSeriesLinesVisible(0, true);
		this.renderer.setSeriesShapesVisible(0, false);
		
		this.subPlot.setRenderer(renderer);
		
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		this.U.clear();
		this.D.clear();

		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		// Axis-fill bars are left out, so the arrays and the x values hold only real bars, indexed
		// consecutively from 0.
		for (int i = 0; i < this.data.getData().size(); i++) {
			if (!this.data.getData().get(i).isAxisFill()) {
				close.add(this.data.getData().get(i).getClose());
				high.add(this.data.getData().get(i).getHigh());
				low.add(this.data.getData().get(i).getLow());
				volume.add(this.data.getData().get(i).getVolume());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}

		double[] outOsc = new double[closePriceArray.length];

		// Runs the oscillator over all real bars. begin receives the index of the first bar with a
		// value and length the count of values, which are packed from outOsc[0].
		retCode = coreLib.aroonOsc(0, closePriceArray.length - 1, highPriceArray, lowPriceArray,
				this.parameters.get("Period").getIntValue(), begin, length, outOsc);

		double lastOsc = (length.value == 0) ? 0.0 : 
			outOsc[length.value - 1];
		
		XYSeries newUp = new XYSeries("Aroon");

		// Re-aligns the packed values to bar positions. For example, with 30 bars and begin 14, x
		// runs from 14 to 29 and reads outOsc[0..15]. Earlier bars get no point.
		for (int i = 0; i < outOsc.length; i++) {
			if (i >= begin.value) {
				newUp.add(i, outOsc[i - begin.value]);
			}
		}

		// The old series is removed before the new one is added, so the new series stays at index
		// 0 and keeps the renderer's series 0 style.
		this.datasetX.removeAllSeries();
		this.datasetX.addSeries(newUp);
		this.U = newUp;
	}

	@Override
	public XYPlot getSubPlot() {

		return this.subPlot;
	}

	@Override
	public void configure() {

		// Only appearance is reapplied. A new Period shows up after the next recompute.
		this.renderer.setSeriesPaint(0, this.parameters.get("Color").getColorValue());
		this.renderer.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue()));
		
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
		// Repeats the full-history computation from createDataset but uses only the final value,
		// so each call costs time in proportion to the bar count.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		for (int i = 0; i < this.data.getData().size(); i++) {
			if (!this.data.getData().get(i).isAxisFill()) {
				close.add(this.data.getData().get(i).getClose());
				high.add(this.data.getData().get(i).getHigh());
				low.add(this.data.getData().get(i).getLow());
				volume.add(this.data.getData().get(i).getVolume());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
			volumeArray[i] = volume.get(i);
		}

		double[] outOsc = new double[closePriceArray.length];

		retCode = coreLib.aroonOsc(0, closePriceArray.length - 1, highPriceArray, lowPriceArray,
				this.parameters.get("Period").getIntValue(), begin, length, outOsc);

		double lastOsc = (length.value == 0) ? 0.0 : 
			outOsc[length.value - 1];

		// Adds one point at the last real bar's index, using the newest packed value. It plots 0.0
		// when length is 0, which avoids reading outOsc[-1].
		this.U.add(outOsc.length - 1, (length.value == 0) ? 0.0 : outOsc[length.value - 1]);
			
	}
	
}
