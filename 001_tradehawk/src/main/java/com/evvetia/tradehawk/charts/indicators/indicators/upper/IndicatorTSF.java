/*
 * Plots one line computed by coreLib.tsf from the closing prices of every bar that is not an axis
 * fill, over a window from "TSF period" (30 by default). createDataset rebuilds the whole line and
 * swaps it into datasetX. updateDataset recomputes everything and appends only the newest value to
 * TSeries, which the methods here keep pointing at the plotted series. configure reapplies the
 * "TSF color" parameter to the renderer that the constructor installs on the sub-plot.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorTSF extends BaseIndicator implements IIndicator
{
	private static final long serialVersionUID = -2893244539595988675L;
	private XYSeries TSeries = new XYSeries("T");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorTSF(String name, String longName)
	{
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		
		p = new IndicatorParameter();
		p.setName("TSF color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("TSF size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("TSF period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(30);
		addPrameter(p);
		
		// Registers an empty series so datasetX already holds one before the first createDataset
		// call.
		datasetX.addSeries(TSeries);
		
		// Lookups use the exact names added above, so renaming a parameter means changing each get
		// call in this class.
		r.setSeriesPaint(0, this.parameters.get("TSF color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		this.subPlot.setRenderer(r);
	}
	
	@Override public long getSerialversionuid() { return serialVersionUID; }
	
	@Override
	public void createDataset()
	{
		TSeries.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		// Axis-fill bars are skipped, so x positions below count only real bars, not indexes in
		// data.getData().
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
				close.add(this.data.getData().get(g).getClose());
		
		double[] closePriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
			closePriceArray[i] = close.get(i);

		double[] out = new double[closePriceArray.length];
		// The whole array is the input range; begin and length are holders set by the call and
		// read below to place the results.
		this.coreLib.tsf(0, closePriceArray.length - 1, closePriceArray, this.parameters.get("TSF period").getIntValue(), this.begin, this.length, out);

		// The output starts at index begin.value of the input bars
		XYSeries _S = new XYSeries("S");
		// Example: with 40 bars and begin.value 29, bars 0 to 28 get no point and bar 29 is
		// plotted with out[0].
		for (int g = 0; g < out.length; g++)
			if (g >= begin.value)
				_S.add(g, out[g - begin.value]);
		// The new series replaces the old one, and TSeries is pointed at it so later updates reach
		// the plotted line.
		this.datasetX.removeAllSeries();
		this.datasetX.addSeries(_S);
		TSeries = _S;
	}

	@Override
	public XYPlot getSubPlot() { return this.subPlot;  }

	@Override
	public void configure()
	{
		// Only the color is read here; the period takes effect when the dataset is next computed.
		r.setSeriesPaint(0, this.parameters.get("TSF color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
	}
	
	@Override
	public Object getRenderer() { return this.r; }
	
	@Override
	public int getDatasetId() { return DataSetIds.TIME_SERIES_F; }
	
	@Override
	public void updateDataset()
	{
		ArrayList<Double> close = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
				close.add(this.data.getData().get(g).getClose());
		
		double[] closePriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
			closePriceArray[i] = close.get(i);

		double[] out = new double[closePriceArray.length];
		this.coreLib.tsf(0, closePriceArray.length - 1, closePriceArray, this.parameters.get("TSF period").getIntValue(), begin, length, out);
		
		// Adds just the newest value, at x equal to the count of non-fill bars minus one, using
		// out[length.value - 1], or 0 when the call wrote nothing.
		TSeries.add(out.length - 1, (length.value == 0) ? 0 : out[length.value - 1]);
	}
}
