/*
 * Plots SAR values as separate dots, computed by coreLib.sar from the high and low prices of every
 * bar that is not an axis fill, using the "Exeleration" and "Max value" parameters. createDataset
 * rebuilds the full series and swaps it into datasetX. updateDataset recomputes everything and
 * appends only the newest value to Sar, which the methods here keep pointing at the series in
 * datasetX. configure sets the dot color, hides connecting lines and sizes each dot from "Sar
 * size".
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import java.awt.geom.Ellipse2D;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorSar extends BaseIndicator implements IIndicator
{
	private static final long serialVersionUID = -1156616776338079910L;
	private XYSeries Sar = new XYSeries("SAR");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	public IndicatorSar(String name, String longName)
	{
		super(name, longName, 0);
		IndicatorParameter p = new IndicatorParameter();
		
		p = new IndicatorParameter();
		p.setName("Sar color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(ComponentFactory.white);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Sar size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Exeleration");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(.02);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Max value");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(.2);
		addPrameter(p);
		
		// Registers an empty series so datasetX already holds one before the first createDataset
		// call.
		datasetX.addSeries(Sar);
		
		// Only the color and hidden lines are set here; the dot shape and size come from
		// configure.
		r.setSeriesPaint(0, this.parameters.get("Sar color").getColorValue());
		r.setSeriesLinesVisible(0, false);
		this.subPlot.setRenderer(r);
	}
	
	@Override public long getSerialversionuid() { return serialVersionUID; }
	
	@Override
	public void createDataset()
	{
		Sar.clear();
		
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		// Axis-fill bars are skipped, so x positions below count only real bars and can differ
		// from indexes in data.getData().
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
			{
				high.add(this.data.getData().get(g).getHigh());
				low.add(this.data.getData().get(g).getLow());
			}

		// Both arrays are sized from high because the two lists grow together.
		double[] highPriceArray = new double[high.size()];
		double[] lowPriceArray = new double[high.size()];
		for (int i = 0; i < highPriceArray.length; i++)
		{
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}

		double[] sar = new double[highPriceArray.length];
		// begin and length are holders set by the call; the loop below shifts the results by
		// begin.value.
		this.coreLib.sar(0, highPriceArray.length - 1, highPriceArray, lowPriceArray, this.parameters.get("Exeleration").getDoubleValue(), this.parameters.get("Max value").getDoubleValue(), begin, length, sar);

		// The output starts at index begin.value of the input bars
		XYSeries _Sar = new XYSeries("SAR");
		// Example: if begin.value is 1, bar 0 gets no dot and bar k is plotted with sar[k - 1].
		for (int g = 0; g < sar.length; g++)
			if (g >= begin.value)
				_Sar.add(g, sar[g - begin.value]);
		// The new series replaces the old one, and Sar is pointed at it so updateDataset adds to
		// the plotted series.
		this.datasetX.removeAllSeries();
		this.datasetX.addSeries(_Sar);
		Sar = _Sar;
	}

	@Override
	public XYPlot getSubPlot() { return this.subPlot;  }

	@Override
	public void configure()
	{
		r.setSeriesPaint(0, this.parameters.get("Sar color").getColorValue());
		r.setSeriesLinesVisible(0, false);
		r.setSeriesShapesVisible(0, true);
		// The ellipse is centred on the data point with a radius equal to "Sar size": size 3 gives
		// a 6-by-6 circle spanning -3 to 3 on both axes.
		r.setSeriesShape(0, new Ellipse2D.Double(-1 * this.parameters.get("Sar size").getIntValue(), -1 * this.parameters.get("Sar size").getIntValue(), 2 * this.parameters.get("Sar size").getIntValue(), 2 * this.parameters.get("Sar size").getIntValue()));
	}
	
	@Override
	public Object getRenderer() { return this.r; }
	
	@Override
	public int getDatasetId() { return DataSetIds.SAR; }
	
	@Override
	public void updateDataset()
	{
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++)
			if (!this.data.getData().get(g).isAxisFill())
			{
				high.add(this.data.getData().get(g).getHigh());
				low.add(this.data.getData().get(g).getLow());
			}

		double[] highPriceArray = new double[high.size()];
		double[] lowPriceArray = new double[high.size()];
		for (int i = 0; i < highPriceArray.length; i++)
		{
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double[] sar = new double[highPriceArray.length];
		this.coreLib.sar(0, highPriceArray.length - 1, highPriceArray, lowPriceArray, this.parameters.get("Exeleration").getDoubleValue(), this.parameters.get("Max value").getDoubleValue(), begin, length, sar);
		
		// Adds only the newest value, at x equal to the count of non-fill bars minus one, using
		// the last value the call wrote, or 0 when it wrote none; earlier dots are left as
		// createDataset made them.
		Sar.add(sar.length - 1, (length.value == 0) ? 0 : sar[length.value - 1]);
	}
}
