/*
 * Draws trading volume as bars in a lower sub-plot, coloured by whether each bar's candle closed
 * above its open. createDataset collects the volume of every bar not marked as axis fill and
 * numbers them 0, 1, 2… as x values. It then swaps a freshly built series into datasetX, while
 * updateDataset only writes the newest point. The nested renderer reads candles from the primary
 * series at the same index when painting. Its two colours come from the colour parameters, copied
 * in the constructor and again in configure.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.ohlc.OHLCItem;
import org.jfree.data.xy.XYSeries;

public class IndicatorVolume extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Bar renderer whose colour for each item depends on the candle at the same position, not on
	 * the volume value itself.
	 */
	public class MyRenderer extends XYBarRenderer {

		public Color upColor = Color.green;
		public Color downColor = Color.red;

		@Override
		public Paint getItemPaint(int x_row, int x_col) {

			double x = (Double) datasetX.getSeries(0).getDataItem(x_col).getY();

			double x1 = x;
			
			if (x_col > 0) {
				x1 = (Double) datasetX.getSeries(0).getDataItem(x_col - 1).getY();
			}

			try {

				// When the item index is within the candle count, the matching candle decides the
				// colour. A close equal to its open, e.g. open 10.0 and close 10.0, is not
				// greater, so the bar gets downColor.
				if (data.getPrimarySeriesCollection().getSeries(0).getItemCount() > x_col) {

					OHLCItem candle = (OHLCItem) data.getPrimarySeriesCollection().getSeries(0).getDataItem(x_col);

					if (candle.getCloseValue() > candle.getOpenValue()) {
						return upColor;
					} else {
						return downColor;
					}

				} else {

					// When there are more volume points than candles, the last candle decides the
					// colour instead.
					OHLCItem candle = (OHLCItem) data.getPrimarySeriesCollection().getSeries(0)
							.getDataItem(data.getPrimarySeriesCollection().getSeries(0).getItemCount() - 1);

					if (candle.getCloseValue() > candle.getOpenValue()) {
						return upColor;
					} else {
						return downColor;
					}

				}
			} catch (Exception e) {
				// Any failure while reading or casting the candle is printed, and the bar falls
				// back to downColor.
				e.printStackTrace();
				
				return downColor;
			}
		}
	}

	/**
	 * Series currently shown in datasetX. createDataset replaces this reference, so updateDataset
	 * always writes into the displayed series.
	 */
	private XYSeries V = new XYSeries("Volume");

	private MyRenderer brx = new MyRenderer();

	public IndicatorVolume(String name, String longName) {
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();

		p = new IndicatorParameter();
		p.setName("Volume up color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.GREEN);
		this.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Volume down color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		this.addPrameter(p);

		datasetX.addSeries(V);

		this.brx.setShadowVisible(false);
		this.brx.setDrawBarOutline(true);
		this.brx.setBarPainter(new StandardXYBarPainter());
		// Colours are copied once here, so edits to the parameters reach the renderer only when
		// configure runs.
		this.brx.upColor = parameters.get("Volume up color").getColorValue();
		this.brx.downColor = parameters.get("Volume down color").getColorValue();
		this.brx.setSeriesStroke(0, new BasicStroke(0.5f));
		this.subPlot.setRenderer(0, this.brx);
	}

	@Override
	public long getSerialversionuid() {
		return IndicatorVolume.serialVersionUID;
	}

	@Override
	public void createDataset() {

		this.V.clear();

		ArrayList<Double> tmp = new ArrayList<Double>();

		for (int g = 0; g < data.getData().size(); g++) {
			// Axis-fill bars are skipped, so x counts only real bars: bars [real, fill, real] give
			// x = 0 and 1.
			if (!data.getData().get(g).isAxisFill()) {
				tmp.add(data.getData().get(g).getVolume());
			}
		}

		long[] volumeArray = new long[tmp.size()];

		for (int i = 0; i < volumeArray.length; i++) {
			// longValue truncates any fraction, so a volume of 1234.9 becomes 1234.
			volumeArray[i] = tmp.get(i).longValue();
		}

		XYSeries _V = new XYSeries("Volume");

		for (int g = 0; g < volumeArray.length; g++) {
			_V.add(g, volumeArray[g]);
		}

		// Removing all series first keeps the new one at index 0, which is the series getItemPaint
		// reads.
		datasetX.removeAllSeries();

		datasetX.addSeries(_V);

		this.V = _V;
	}

	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}

	@Override
	public void configure() {

		this.brx.upColor = parameters.get("Volume up color").getColorValue();
		this.brx.downColor = parameters.get("Volume down color").getColorValue();
		this.brx.setBarPainter(new StandardXYBarPainter());
		this.brx.setShadowVisible(false);
		this.brx.setDrawBarOutline(true);
	}

	@Override
	public Object getRenderer() {
		// Returns null; the renderer is installed on subPlot directly in the constructor.
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}

	@Override
	public void updateDataset() {
		
		ArrayList<Double> tmp = new ArrayList<Double>();

		for (int g = 0; g < data.getData().size(); g++) {
			if (!data.getData().get(g).isAxisFill()) {
				tmp.add(data.getData().get(g).getVolume());
			}
		}

		long[] volumeArray = new long[tmp.size()];

		for (int i = 0; i < volumeArray.length; i++) {
			volumeArray[i] = tmp.get(i).longValue();
		}
		
		// Appends one point at x = count - 1 holding the newest volume. With 50 bars it adds (49,
		// last volume); an existing point at that x is updated instead, so
		// repeated calls do not grow the series. With no bars it adds (-1, 0).
		double lastX = volumeArray.length - 1;
		double lastY = volumeArray.length == 0 ? 0 : volumeArray[volumeArray.length - 1];
		int lastIndex = this.V.indexOf(Double.valueOf(lastX));
		if (lastIndex >= 0) {
			this.V.updateByIndex(lastIndex, Double.valueOf(lastY));
		} else {
			this.V.add(lastX, lastY);
		}
	}

}
