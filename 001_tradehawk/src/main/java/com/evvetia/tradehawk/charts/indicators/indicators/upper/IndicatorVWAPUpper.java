/*
 * Computes a volume-weighted average of the typical price (close + high + low) / 3 over the
 * non-fill bars and plots it as one line. The running sums restart whenever a bar's calendar day
 * differs from the previous bar's. createDataset rebuilds the whole series and swaps it into
 * datasetX. updateDataset repeats the full computation but appends only the last value to the
 * series createDataset installed. configure reapplies the colour and line width parameters.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorVWAPUpper extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Current plotted series; createDataset reassigns it so that updateDataset appends to the
	 * series datasetX actually holds.
	 */
	private XYSeries V = new XYSeries("Volume");
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	public IndicatorVWAPUpper(String name, String longName) {

		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();

		// VWAPU Color
		p = new IndicatorParameter();
		p.setName("VWAP Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);

		// VWAPU Size
		p = new IndicatorParameter();
		p.setName("VWAP Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		addPrameter(p);

		datasetX.addSeries(V);

		// Renderer
		r.setSeriesPaint(0, parameters.get("VWAP Color").getColorValue());
		// The "VWAP Line Size" double is narrowed to float to become the stroke width.
		r.setSeriesStroke(0, new BasicStroke((float)parameters.get("VWAP Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, false);
		r.setSeriesShapesVisible(2, false);
		subPlot.setRenderer(0, r);

	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Two dates match when they format to the same yyyyMMdd string in the default time zone, so
	 * any two times within one local day compare equal. A new formatter per call means no
	 * SimpleDateFormat instance is shared between calls.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(date1).equals(fmt.format(date2));
	}

	@Override
	public void createDataset() {
		// V
		V.clear();
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();
		ArrayList<Date> dates = new ArrayList<Date>();
		// Dates are kept in step with the prices so that the day check compares the same filtered
		// positions.
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill()) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
				dates.add(data.getData().get(g).getDate());
			}

		double volumeArray[] = new double[close.size()];
		
		double totalVolume = 0;
		double vwap = 0;
		// Worked example: bar 0 with high 12, low 8, close 10 and volume 100 gives 1000 / 100 =
		// 10. Bar 1 on the same day, with high 14, low 12, close 13 and volume 300, adds 3900 and
		// gives 4900 / 400 = 12.25. If the first bar of a day has zero volume, the ratio is 0 / 0,
		// which is NaN in double arithmetic.
		for (int i = 0; i < volumeArray.length; i++) {
			// restart the accumulation at the first bar of each new day
			if (i > 0 && !isSameDay(dates.get(i), dates.get(i - 1))) {
				totalVolume = 0;
				vwap = 0;
			}

			totalVolume += volume.get(i);
			vwap += ((close.get(i) + high.get(i) + low.get(i)) / 3) * volume.get(i);
			volumeArray[i] = vwap / totalVolume;
		}

		XYSeries _V = new XYSeries("Volume");
		// x is the position among non-fill bars, the same index updateDataset uses for its
		// appended point.
		for (int g = 0; g < volumeArray.length; g++)
			_V.add(g, volumeArray[g]);
		datasetX.removeAllSeries();
		datasetX.addSeries(_V);
		V = _V;

	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		r.setSeriesPaint(0, parameters.get("VWAP Color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float)parameters.get("VWAP Line Size").getDoubleValue()));
	}
	

	@Override
	public Object getRenderer() {
		return r;
	}

	@Override
	public int getDatasetId() {
		return DataSetIds.VWAPUPPER;
	}

	@Override
	public void updateDataset() {
		// add an item

		// V
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();
		ArrayList<Date> dates = new ArrayList<Date>();
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill()) {
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
				volume.add(data.getData().get(g).getVolume());
				dates.add(data.getData().get(g).getDate());
			}
		
		double volumeArray[] = new double[close.size()];
		
		double totalVolume = 0;
		double vwap = 0;
		for (int i = 0; i < volumeArray.length; i++) {
			// restart the accumulation at the first bar of each new day
			if (i > 0 && !isSameDay(dates.get(i), dates.get(i - 1))) {
				totalVolume = 0;
				vwap = 0;
			}

			totalVolume += volume.get(i);
			vwap += ((close.get(i) + high.get(i) + low.get(i)) / 3) * volume.get(i);
			volumeArray[i] = vwap / totalVolume;
		}
		// Needs at least one non-fill bar, since the last index is read directly. The value lands
		// at x equal to that bar's position.
		V.add(volumeArray.length - 1, volumeArray[volumeArray.length - 1]);
	}

}
