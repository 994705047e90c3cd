/*
 * Plots one line computed by coreLib.midPrice from the high and low prices of every bar that is
 * not an axis fill, over a window set by the "Period" parameter. createDataset rebuilds the whole
 * line and swaps it into datasetX. updateDataset recomputes everything but appends only the newest
 * value. The methods here keep TSeries pointing at the series currently in datasetX, which is what
 * lets updateDataset add to the plotted line. configure copies the "Color" parameter onto the
 * renderer, which the constructor also installs on the sub-plot.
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

public class IndicatorMidPrice extends BaseIndicator implements IIndicator
{
	private static final long serialVersionUID = -8958665361333281218L;
	private XYSeries TSeries = new XYSeries("T");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorMidPrice(String name, String longName)
	{
		super(name, longName, 0);
		
		IndicatorParameter p = new IndicatorParameter();
		
		p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(14);
		addPrameter(p);
		
		// Registers an empty series so datasetX already holds one before the first createDataset
		// call.
		datasetX.addSeries(TSeries);
		
		// Lookups use the exact names added above, so renaming a parameter means changing every
		// get call in this class.
		r.setSeriesPaint(0, this.parameters.get("Color").getColorValue());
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
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		// Axis-fill bars are skipped, so an index into the arrays below counts only real bars and
		// can differ from that bar's index in data.getData().
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
			{
				close.add(this.data.getData().get(g).getClose());
				high.add(this.data.getData().get(g).getHigh());
				low.add(this.data.getData().get(g).getLow());
			}
		
		// All three arrays are sized from close because the three lists grow together and always
		// have the same length.
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		// The whole array is passed as the input range; begin and length are holders set by the
		// call, and the loop below reads out starting at index 0.
		this.coreLib.midPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, this.parameters.get("Period").getIntValue(), this.begin, this.length, out);

		// The output starts at index begin.value of the input bars
		XYSeries _S = new XYSeries("S");
		// Example: with 20 bars and begin.value 13, bars 0 to 12 get no point, bar 13 is plotted
		// with out[0] and bar 19 with out[6].
		for (int g = 0; g < out.length; g++)
			if (g >= begin.value)
				_S.add(g, out[g - begin.value]);
		// A new series replaces the old one, and TSeries is pointed at it so later updateDataset
		// calls add to the line that is actually plotted.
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
		r.setSeriesPaint(0, this.parameters.get("Color").getColorValue());
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
	}
	
	@Override
	public Object getRenderer() { return this.r; }
	
	@Override
	public int getDatasetId() { return DataSetIds.MID_PRICE; }
	
	@Override
	public void updateDataset()
	{
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
			{
				close.add(this.data.getData().get(g).getClose());
				high.add(this.data.getData().get(g).getHigh());
				low.add(this.data.getData().get(g).getLow());
			}
		
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] out = new double[closePriceArray.length];
		this.coreLib.midPrice(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, this.parameters.get("Period").getIntValue(), begin, length, out);
		
		// Adds just the newest value, at x equal to the count of non-fill bars minus one;
		// out[length.value - 1] is the last value the call wrote, and 0 is plotted when it wrote
		// none. Earlier points stay as createDataset left them, so they only match if
		// createDataset ran on the same bars.
		TSeries.add(out.length - 1, (length.value == 0) ? 0 : out[length.value - 1]);
	}
}
