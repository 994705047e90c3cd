/*
 * Draws two lines in one sub-plot from the two output arrays that coreLib.htPhasor fills from the
 * closing prices of the chart's bars. Each line has its own colour and width parameter: the first
 * output is styled by the "Fast" pair as series 0, and the second by the "Slow" pair as series 1.
 * createDataset recomputes both lines and installs two new series in that order. updateDataset
 * recomputes and appends only the newest pair of values. configure reapplies all styling from the
 * parameters.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert;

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

public class IndicatorHilbertPhasorComponents extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = 7465321542051791387L;

	/**
	 * Series 0 (first output) and series 1 (second output). createDataset replaces both objects
	 * together so the fields keep matching the dataset order.
	 */
	private XYSeries HilbertSeries1 = new XYSeries("Hilbert1");
	private XYSeries HilbertSeries2 = new XYSeries("Hilbert2");
	
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertPhasorComponents(String n,String fn) {
		super(n,fn,0);
		
		IndicatorParameter ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Fast Color");
		ma1.setParameterType(IndicatorParameterType.COLOR);
		ma1.setValue(Color.RED);
		addPrameter(ma1);
		
		ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Slow Color");
		ma1.setParameterType(IndicatorParameterType.COLOR);
		ma1.setValue(Color.GREEN);
		addPrameter(ma1);
		
		ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Fast Line Size");
		ma1.setParameterType(IndicatorParameterType.DOUBLE);
		ma1.setValue(0.5);
		addPrameter(ma1);
		
		ma1 = new IndicatorParameter();
		ma1.setName("Hilbert Slow Line Size");
		ma1.setParameterType(IndicatorParameterType.DOUBLE);
		ma1.setValue(0.5);
		addPrameter(ma1);
		
		// Adding order fixes the indexes: HilbertSeries1 is 0 and HilbertSeries2 is 1. The
		// renderer calls below rely on this, so swapping these lines would swap the colours.
		datasetX.addSeries(HilbertSeries1);
		datasetX.addSeries(HilbertSeries2);
		
		// Parameters are looked up by the exact names registered above. configure repeats all four
		// names, so a rename must be made in both places.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Fast Color").getColorValue());
		renderer.setSeriesStroke(0,new BasicStroke((float) parameters.get("Hilbert Fast Line Size").getDoubleValue()));
		renderer.setSeriesPaint(1, parameters.get("Hilbert Slow Color").getColorValue());
		renderer.setSeriesStroke(1,new BasicStroke((float) parameters.get("Hilbert Slow Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0,true);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(1,true);
		renderer.setSeriesShapesVisible(1, false);
		subPlot.setRenderer(renderer);
		
	}

	@Override
	public void createDataset() {
		
		HilbertSeries1.clear();
		HilbertSeries2.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int i = 0; i < data.getData().size(); i++) {
			
			// Axis-fill bars are left out, so both lines use the kept bar's position as x. With
			// bars A, fill, B, bar B sits at x = 1.
			if ( !data.getData().get(i).isAxisFill() ) {
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double[] out1 = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];
		// The call covers kept bars 0 to n-1 and fills out1 and out2 in parallel. It sets
		// begin.value to the bar of their first elements and length.value to how many elements
		// each holds.
		retCode = coreLib.htPhasor(0, closePriceArray.length - 1, closePriceArray, begin, length, out1, out2);
		
		XYSeries s1 = new XYSeries("Hilbert1");
		XYSeries s2 = new XYSeries("Hilbert2");
		
		// the output arrays start at bar begin.value
		for (int i = 0; i < out1.length; i++) {
			
			// Both series skip the same bars before begin.value, so their points stay aligned.
			// With begin.value = 32, bar 40 plots out1[8] and out2[8].
			if (i >= begin.value) {
				s1.add(i, out1[i-begin.value]);
				s2.add(i, out2[i-begin.value]);
			}
			
		}
		
		// Removing every series before adding s1 then s2 restores the indexes 0 and 1 that the
		// renderer styles.
		datasetX.removeAllSeries();
		
		datasetX.addSeries(s1);
		datasetX.addSeries(s2);
		
		// Both fields must move to the new series, or updateDataset would append to series the
		// chart no longer shows.
		HilbertSeries1 = s1;
		HilbertSeries2 = s2;
		
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Unlike the single-line indicators, this also resets line and shape visibility, which has
		// the same effect as the constructor's settings.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Fast Color").getColorValue());
		renderer.setSeriesStroke(0,new BasicStroke((float) parameters.get("Hilbert Fast Line Size").getDoubleValue()));
		renderer.setSeriesPaint(1, parameters.get("Hilbert Slow Color").getColorValue());
		renderer.setSeriesStroke(1,new BasicStroke((float) parameters.get("Hilbert Slow Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0,true);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(1,true);
		renderer.setSeriesShapesVisible(1, false);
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
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		for (int i = 0; i < data.getData().size(); i++) {
			
			if ( !data.getData().get(i).isAxisFill() ) {
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
			}
		}

		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double[] out1 = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];
		// Both outputs are recomputed over the full history, but only their last values are used.
		retCode = coreLib.htPhasor(0, closePriceArray.length - 1, closePriceArray, begin, length, out1, out2);
		
		// Each series gets its last output at x = out.length - 1, the newest kept bar's index.
		// Both fall back to 0 when length.value is 0, and neither series is cleared first.
		HilbertSeries1.add(out1.length-1,length.value==0?0:out1[length.value-1]);
		HilbertSeries2.add(out2.length-1,length.value==0?0:out2[length.value-1]);
		
	}


	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
