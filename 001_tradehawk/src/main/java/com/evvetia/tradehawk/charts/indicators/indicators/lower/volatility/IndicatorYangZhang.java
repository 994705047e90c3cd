/*
 * Plots one volatility line that VolatilityMethods.getYangZhang computes from the open, high, low
 * and close of each bar not marked as axis fill. The constructor registers the interval, colour
 * and line-width parameters, puts one series into datasetX and styles renderer series 0 from those
 * parameters. createDataset rebuilds the whole line. updateDataset recomputes over all bars but
 * appends only the latest value, and configure reapplies colour and width. Both dataset methods
 * share volP and overwrite its price lists on each call.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorYangZhang extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -6078160347756350092L;
	/**
	 * createDataset replaces this with the series it builds, so updateDataset appends to whichever
	 * series datasetX currently holds.
	 */
	private XYSeries volSeries = new XYSeries("Vol");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	private VolatilityMethods vm = new VolatilityMethods();
	private VolatilityMethodsParameters volP = new VolatilityMethodsParameters();

	public IndicatorYangZhang(String name, String longName) {
		super(name, longName, 0);
		IndicatorParameter p = new IndicatorParameter();
		p.setName("Volatility Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(21);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Volatility Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Volatility Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);


		datasetX.addSeries(volSeries);

		// Renderer series 0 is the only series in datasetX, and the parameter names read here must
		// match the ones registered above exactly.
		renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);

		subPlot.setRenderer(renderer);

	}

	@Override
	public void createDataset() {
		volSeries.clear();
		volP.setRolling_period(parameters.get("Volatility Interval").getIntValue());

		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> open = new ArrayList<Double>();
		for (int index = 0; index < data.getData().size(); index++) {

			// Fill bars are skipped, so output positions count only real bars and not entries of
			// data.getData().
			if (data.getData().get(index).isAxisFill() == false) {
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());
				open.add(data.getData().get(index).getOpen());
			}
		}

		volP.setClose(close);
		volP.setOpen(open);
		volP.setHigh(high);
		volP.setLow(low);

		ArrayList<Double> out = vm.getYangZhang(volP);

		XYSeries newSeries = new XYSeries("Vol");
		// Output element i is plotted at x = i + interval. With the default of 21, the first value
		// sits at x = 21 and x 0 to 20 get no point.
		int interval = parameters.get("Volatility Interval").getIntValue();

		for (int index = 0; index < out.size(); index++) {
			newSeries.add(index + interval, out.get(index));
		}

		// Swapping the series rather than refilling it leaves the dataset with exactly one series
		// for renderer index 0.
		datasetX.removeAllSeries();
		datasetX.addSeries(newSeries);

		volSeries = newSeries;

	}

	@Override
	public XYPlot getSubPlot() {

		return this.subPlot;
	}

	@Override
	public void configure() {

		renderer.setSeriesPaint(0, parameters.get("Volatility Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility Line Size").getDoubleValue()));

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

		// Recomputes over the full bar set but adds only one point, shifted by the interval as in
		// createDataset.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> open = new ArrayList<Double>();
		for (int index = 0; index < data.getData().size(); index++) {

			if (data.getData().get(index).isAxisFill() == false) {
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());
				open.add(data.getData().get(index).getOpen());
			}
		}

		// The rolling period is not set here, so it keeps the value from the last createDataset
		// even if the interval parameter has changed since, while the x offset below reads the
		// parameter afresh.
		volP.setClose(close);
		volP.setOpen(open);
		volP.setHigh(high);
		volP.setLow(low);

		ArrayList<Double> out = vm.getYangZhang(volP);

		// The value is the last output of getYangZhang. An empty output plots 0.
		int interval = parameters.get("Volatility Interval").getIntValue();
		// With 81 outputs and an interval of 21 the point goes to x = 101, the x that
		// createDataset would give the last of those outputs.
		volSeries.add(out.size() - 1 + interval, out.isEmpty() ? 0 : out.get(out.size() - 1));

	}

	@Override
	public long getSerialversionuid() {

		return serialVersionUID;
	}

}
