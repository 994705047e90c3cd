/*
 * Computes a rate-of-change line from the closing prices of the chart's non-fill bars and draws it
 * as one line on the indicator's own sub-plot. The constructor registers three named parameters,
 * puts the single series into the inherited dataset and installs a line-only renderer, which
 * configure later restyles from those parameters. createDataset rebuilds the whole series, while
 * updateDataset reruns the same calculation and appends only the newest value. createDataset
 * should therefore run before updateDataset, so that S is the series the dataset actually shows.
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

public class IndicatorROC extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 822039600710058413L;
	/**
	 * Series the dataset currently holds; createDataset swaps in a new object, and updateDataset
	 * appends to whichever one this points at.
	 */
	private XYSeries S = new XYSeries("ROC");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorROC(String name, String longName) {
		super(name, longName, 0);
		// Create parameters...
		IndicatorParameter p = new IndicatorParameter();
		// These names are the lookup keys into parameters; configure, createDataset and
		// updateDataset use the same strings, so a rename must touch every one.
		p.setName("ROC Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(21);
		super.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("ROC color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		super.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("ROC Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5D);
		super.addPrameter(p);

		// Add the series to the dataset...
		super.datasetX.addSeries(this.S);

		// Configure the renderer...
		this.r.setSeriesPaint(0, this.parameters.get("ROC color").getColorValue());
		// The stored double is narrowed to float for the stroke width, so the default 0.5 gives a
		// half-unit line.
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROC Line Size").getDoubleValue()));
		// Index 0 is the only series this indicator adds; line and shape visibility are set only
		// here, and configure leaves them as they are.
		this.r.setSeriesLinesVisible(0, true);
		this.r.setSeriesShapesVisible(0, false);
		super.subPlot.setRenderer(this.r);
	}

	@Override
	public long getSerialversionuid() {
		// Returns the same constant as serialVersionUID; the two must be changed together.
		return 822039600710058413L;
	}

	@Override
	public void createDataset() {
		S.clear();
		// Load the price data...
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
			// Axis-fill bars are skipped, so x positions count only real bars: with bars A, fill,
			// B, bar B lands at position 1.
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
		// The whole array is passed as the range 0 to length-1, so with no bars the end index is
		// -1. Results are written from out[0], and the code reads begin as the first input
		// position they belong to and length as how many were written.
		this.retCode = this.coreLib.roc(0, closePriceArray.length - 1, closePriceArray,
				this.parameters.get("ROC Interval").getIntValue(), this.begin, this.length, out);
		// Create the results series...
		XYSeries _S = new XYSeries("ROC");
		for (int g = 0; g < out.length; g++) {
			// This shifts outputs back onto their bars: with 100 closes and begin 21, positions 21
			// to 99 take out[0] to out[78], and positions before begin get no point.
			if (g >= this.begin.value)
				_S.add(g, out[g - this.begin.value]);
		}

		// Clear the old series from the dataset...
		super.datasetX.removeAllSeries();

		// Add the new series to the dataset...
		super.datasetX.addSeries(_S);
		// S must point at the displayed series, or updateDataset would append to a series that is
		// no longer in the dataset.
		this.S = _S;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		this.r.setSeriesPaint(0, this.parameters.get("ROC color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROC Line Size").getDoubleValue()));
	}

	@Override
	public Object getRenderer() {
		// No renderer is returned here, because the constructor already set it on the sub-plot.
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
        this.retCode = this.coreLib.roc(0, closePriceArray.length - 1, closePriceArray,
        		this.parameters.get("ROC Interval").getIntValue(), this.begin, this.length, out);

        // Update the dataset...
        this.S.add(out.length - 1, (this.length.value == 0) ? 0 : out[(this.length.value - 1)]);
	}
}
