/*
 * Plots a percentage-style rate of change (the rocP calculation) over the closes of non-fill bars,
 * scaled by 1000, as a single line on a separate sub-plot. The constructor creates the interval,
 * colour and line-size parameters, attaches the series to the inherited dataset and sets up a line
 * renderer that configure can later restyle. createDataset recalculates everything and replaces
 * the dataset's series. updateDataset recalculates again but adds only the latest point to the
 * series that createDataset left in S.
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

public class IndicatorROCP extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = 3346285178281678713L;
	/**
	 * Holds the series now in the dataset; it is reassigned at the end of createDataset and
	 * appended to by updateDataset.
	 */
	private XYSeries S = new XYSeries("ROCP");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorROCP(String name, String longName) {
		super(name, longName, 0);
		IndicatorParameter p = null;
		
		p = new IndicatorParameter();
		// Parameters are stored and fetched by these exact names; configure and both dataset
		// methods depend on the strings matching.
		p.setName("ROCP Interval");
		p.setParameterType(IndicatorParameterType.INTEGER); 
		p.setValue(21); 
		super.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("ROCP color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED); 
		super.addPrameter(p); 

		p = new IndicatorParameter();
		p.setName("ROCP Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5); 
		super.addPrameter(p); 
		
		// Add the series to the dataset...
		super.datasetX.addSeries(this.S);

		// Configure the renderer...
		this.r.setSeriesPaint(0, this.parameters.get("ROCP color").getColorValue());
		// The line size is kept as a double and cast to float for BasicStroke.
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCP Line Size").getDoubleValue()));
		// The renderer styles only series 0, the one series this indicator's dataset holds;
		// visibility flags are not reapplied by configure.
		this.r.setSeriesLinesVisible(0, true);
		this.r.setSeriesShapesVisible(0, false);
		super.subPlot.setRenderer(this.r);		
	}

	@Override
	public long getSerialversionuid() {
		// Must stay equal to serialVersionUID declared above.
		return 3346285178281678713L;
	}

	@Override
	public void createDataset() {
		S.clear();
		// Load the price data...
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
			// Fill bars are dropped, so each x value is a position among real bars only.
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
		// The full array goes in as 0 to length-1, which is -1 when there are no bars. The code
		// treats begin as the input position of out[0] and length as the number of results
		// written.
		this.retCode = this.coreLib.rocP(0, closePriceArray.length - 1, closePriceArray,
				this.parameters.get("ROCP Interval").getIntValue(), this.begin, this.length, out);
		// Create the results series...
		XYSeries _S = new XYSeries("ROCP");
		for (int g = 0; g < out.length; g++) {
			// Outputs start at out[0] but belong to position begin. For example, with begin 21,
			// position 30 takes out[9], and positions below 21 are left out.
			if (g >= this.begin.value)
				_S.add(g, out[g - this.begin.value] * 1000);
		}

		// Clear the old series from the dataset...
		super.datasetX.removeAllSeries();

		// Add the new series to the dataset...
		super.datasetX.addSeries(_S);
		// Keeping S on the live series makes later updateDataset calls extend what is shown.
		this.S = _S;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {
		this.r.setSeriesPaint(0, this.parameters.get("ROCP color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("ROCP Line Size").getDoubleValue()));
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
        this.retCode = this.coreLib.rocP(0, closePriceArray.length - 1, closePriceArray,
        		this.parameters.get("ROCP Interval").getIntValue(), this.begin, this.length, out);

        // Update the dataset...
        this.S.add(out.length - 1, (this.length.value == 0) ? 0 : out[(this.length.value - 1)] * 1000);
	}
}
