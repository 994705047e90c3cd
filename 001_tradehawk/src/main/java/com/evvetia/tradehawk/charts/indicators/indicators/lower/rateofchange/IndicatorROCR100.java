/*
 * Plots the ratio-times-100 rate of change (the rocR100 calculation) of the closing prices of
 * non-fill bars as a single line on a separate sub-plot. Construction registers the interval,
 * colour and line-size parameters, adds the series to the inherited dataset and installs a line
 * renderer, which configure restyles afterwards. createDataset produces a complete new series and
 * swaps it into the dataset. updateDataset runs the same calculation and extends that series by
 * one point, so it relies on S having been set by createDataset.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.rateofchange;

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

public class IndicatorROCR100 extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -7862132452640899623L;
	/**
	 * The series that is live in the dataset; createDataset reassigns it and updateDataset appends
	 * to it.
	 */
	private XYSeries S = new XYSeries("ROCR100");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorROCR100(String name, String longName) {
		super(name, longName, 0);
		IndicatorParameter p = null;

		p = new IndicatorParameter();
		// Parameter lookups elsewhere in this class use these names as keys, so they must be kept
		// identical.
		p.setName("ROCR100 Interval");
		p.setParameterType(IndicatorParameterType.INTEGER); 
		p.setValue(21); 
		super.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("ROCR100 color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED); 
		super.addPrameter(p); 

		p = new IndicatorParameter();
		p.setName("ROCR100 Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5); 
		super.addPrameter(p); 

		// Add the series to the dataset...
		super.datasetX.addSeries(this.S);

		// Configure the renderer...
		this.r.setSeriesPaint(0, this.parameters.get("ROCR100 color").getColorValue());
		// Width comes from a double parameter and is cast to float; the default 0.5 draws a thin
		// line.
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCR100 Line Size").getDoubleValue()));
		// Only series 0 exists; lines are shown and shapes hidden, and these settings are made
		// here only, not in configure.
		this.r.setSeriesLinesVisible(0, true);
		this.r.setSeriesShapesVisible(0, false);
		super.subPlot.setRenderer(this.r);
	}

	@Override
	public long getSerialversionuid() {
		// Kept equal to serialVersionUID; update both together.
		return -7862132452640899623L;
	}

	@Override
	public void createDataset() {
		S.clear();
		// Load the price data...
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
			// Skipping axis-fill bars means x values number real bars only: bars A, fill, B put B
			// at position 1.
			if (!this.data.getData().get(g).isAxisFill()) {
				tmp.add(this.data.getData().get(g).getClose());
			}
		}
		double[] closePriceArray = new double[tmp.size()];
		for (int i = 0; i < closePriceArray.length; i++) {
			closePriceArray[i] = tmp.get(i);
		}
		// Run the indicator...
		double[] out = new double[closePriceArray.length];
		// The range passed is the whole array, so an empty array gives an end index of -1. The
		// code takes begin as the input position of out[0] and length as the number of values
		// produced.
		this.retCode = this.coreLib.rocR100(0, closePriceArray.length - 1, closePriceArray,
				this.parameters.get("ROCR100 Interval").getIntValue(), this.begin, this.length, out);
		// Create the results series...
		XYSeries _S = new XYSeries("ROCR100");
		for (int g = 0; g < out.length; g++) {
			// Re-aligns outputs with their bars: if begin is 21, out[0] is plotted at position 21,
			// and earlier positions have no point.
			if (g >= this.begin.value)
				_S.add(g, out[g - this.begin.value]);
		}

		// Clear the old series from the dataset...
		super.datasetX.removeAllSeries();

		// Add the new series to the dataset...
		super.datasetX.addSeries(_S);
		// S is moved to the new series so that updateDataset appends to the one being drawn.
		this.S = _S;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		this.r.setSeriesPaint(0, this.parameters.get("ROCR100 color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCR100 Line Size").getDoubleValue()));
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
        // Load the price data...
		ArrayList<Double> tmp = new ArrayList<Double>();
        for (int g = 0; g < this.data.getData().size(); g++) {
        	if (!this.data.getData().get(g).isAxisFill()) {
        		tmp.add(this.data.getData().get(g).getClose());
        	}
        }
        double[] closePriceArray = new double[tmp.size()];
        for (int i = 0; i < closePriceArray.length; i++) {
            closePriceArray[i] = tmp.get(i);
        }
		// Run the indicator...
        double[] out = new double[closePriceArray.length];
        this.retCode = this.coreLib.rocR100(0, closePriceArray.length - 1, closePriceArray,
        		this.parameters.get("ROCR100 Interval").getIntValue(), this.begin, this.length, out);

        // Update the dataset...
        this.S.add(out.length - 1, (this.length.value == 0) ? 0 : out[(this.length.value - 1)]);
	}
}
