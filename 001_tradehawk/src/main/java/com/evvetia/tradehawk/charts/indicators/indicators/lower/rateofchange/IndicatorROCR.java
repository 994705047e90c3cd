/*
 * Charts the ratio form of rate of change (the rocR calculation) over the closing prices of
 * non-fill bars as one line on its own sub-plot. The constructor defines three named parameters,
 * places the series in the inherited dataset and configures a line renderer, which configure
 * updates from the parameters. createDataset clears and rebuilds the series in full, and
 * updateDataset repeats the calculation but appends only the last value. The two methods share S,
 * which createDataset points at the series it puts in the dataset.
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

public class IndicatorROCR extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -4956446569427488895L;
	/**
	 * Reference to the series that is in the dataset; createDataset replaces it and updateDataset
	 * adds to it.
	 */
	private XYSeries S = new XYSeries("ROCR");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorROCR(String name, String longName) {
		super(name, longName, 0);
		IndicatorParameter p = null;

		p = new IndicatorParameter();
		// The name is the key used by every later parameters.get call in this class, so the
		// strings must match exactly.
		p.setName("ROCR Interval");
		p.setParameterType(IndicatorParameterType.INTEGER); 
		p.setValue(21); 
		super.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("ROCR color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED); 
		super.addPrameter(p); 

		p = new IndicatorParameter();
		p.setName("ROCR Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5); 
		super.addPrameter(p); 

		// Add the series to the dataset...
		super.datasetX.addSeries(this.S);

		// Configure the renderer...
		this.r.setSeriesPaint(0, this.parameters.get("ROCR color").getColorValue());
		// The width parameter is a double, narrowed to float here; the same conversion is repeated
		// in configure.
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCR Line Size").getDoubleValue()));
		// Series 0 is the only series; lines are turned on and point shapes off once, and
		// configure changes only colour and width.
		this.r.setSeriesLinesVisible(0, true);
		this.r.setSeriesShapesVisible(0, false);
		super.subPlot.setRenderer(this.r);		
	}

	@Override
	public long getSerialversionuid() {
		// Duplicates serialVersionUID; keep both values identical.
		return -4956446569427488895L;
	}

	@Override
	public void createDataset() {
		S.clear();
		// Load the price data...
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
			// Bars marked as axis fill are excluded, which makes x a position among real bars
			// rather than an index into all data.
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
		// The range covers the whole array, with an end index of -1 when it is empty. The code
		// reads begin as the input position that out[0] corresponds to and length as the count of
		// results.
		this.retCode = this.coreLib.rocR(0, closePriceArray.length - 1, closePriceArray,
				this.parameters.get("ROCR Interval").getIntValue(), this.begin, this.length, out);
		// Create the results series...
		XYSeries _S = new XYSeries("ROCR");
		for (int g = 0; g < out.length; g++) {
			// Places each result at its bar: with 50 closes and begin 21, positions 21 to 49
			// receive out[0] to out[28], and nothing is plotted before 21.
			if (g >= this.begin.value)
				_S.add(g, out[g - this.begin.value]);
		}

		// Clear the old series from the dataset...
		super.datasetX.removeAllSeries();

		// Add the new series to the dataset...
		super.datasetX.addSeries(_S);
		// Without this reassignment updateDataset would append to the old, detached series.
		this.S = _S;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		this.r.setSeriesPaint(0, this.parameters.get("ROCR color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCR Line Size").getDoubleValue()));
	}

	@Override
	public Object getRenderer() {
		// Returns null; the renderer is already installed on the sub-plot by the constructor.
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
        this.retCode = this.coreLib.rocR(0, closePriceArray.length - 1, closePriceArray,
        		this.parameters.get("ROCR Interval").getIntValue(), this.begin, this.length, out);

        // Update the dataset...
        this.S.add(out.length - 1, (this.length.value == 0) ? 0 : out[(this.length.value - 1)]);
	}
}
