/*
 * Shows trading volume bars together with an implied-volatility line on a second range axis of the
 * same sub-plot. createDataset refills the volume series from every bar not marked as axis fill.
 * It then fetches volatility rows for the underlying through THAPI and plots the chosen term,
 * aligned so the last row meets the last bar. When the chart interval is not daily, it shows a
 * text marker instead and leaves both series empty. The bar renderer colours each bar by the
 * matching candle's direction, and configure pushes the parameter values to both renderers and
 * attaches the volatility dataset.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.ohlc.OHLCItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorVolumeAndVolatility extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Colours each volume bar by the candle at the same index: a close above the open gives
	 * upColor, and anything else gives downColor.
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

				if (data.getPrimarySeriesCollection().getSeries(0).getItemCount() > x_col) {

					OHLCItem candle = (OHLCItem) data.getPrimarySeriesCollection().getSeries(0).getDataItem(x_col);

					if (candle.getCloseValue() > candle.getOpenValue()) {
						return upColor;
					} else {
						return downColor;
					}

				} else {

					// Past the last candle, the last candle decides the colour.
					OHLCItem candle = (OHLCItem) data.getPrimarySeriesCollection().getSeries(0)
							.getDataItem(data.getPrimarySeriesCollection().getSeries(0).getItemCount() - 1);

					if (candle.getCloseValue() > candle.getOpenValue()) {
						return upColor;
					} else {
						return downColor;
					}

				}
			} catch (Exception e) {
				// Any failure in the lookup is passed to the shared handler, and the bar is drawn
				// in downColor.
				Util.handleException(e);

				return downColor;
			}
		}
	}

	/**
	 * V is the series in dataset 0. S lives in volSeries, which configure attaches as dataset 1.
	 */
	private XYSeries V = new XYSeries("Volume");
	private XYSeries S = new XYSeries("Volatility");

	private MyRenderer brx = new MyRenderer();
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();

	private XYSeriesCollection volSeries = new XYSeriesCollection();

	/**
	 * The warning marker is kept so the next rebuild can remove it, which means only one exists at
	 * a time.
	 */
	private ValueMarker start;

	public IndicatorVolumeAndVolatility(String name, String longName) {
		super(name, longName, 1);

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

		// Choices for the Volatility Term parameter; getOratsValue matches these same strings.
		ArrayList list = new ArrayList();
		list.add("iv 10 Day");
		list.add("iv 20 Day");
		list.add("iv 30 Day");
		list.add("iv 60 Day");
		list.add("iv 90 Day");
		list.add("iv 6 Month");
		list.add("iv 1 Year");
		
		list.add("Earnings adj iv 10 Day");
		list.add("Earnings adj iv 20 Day");
		list.add("Earnings adj iv 30 Day");
		list.add("Earnings adj iv 60 Day");
		list.add("Earnings adj iv 90 Day");
		list.add("Earnings adj iv 6 Month");
		list.add("Earnings adj iv 1 Year");

		p = new IndicatorParameter();
		p.setName("Volatility Term");
		p.setParameterType(IndicatorParameterType.LIST);
		p.setModel(list);
		p.setValue("iv 30 Day");
		this.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Volatility color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.WHITE);
		this.addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Volatility line size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		this.addPrameter(p);

		datasetX.addSeries(V);
		this.volSeries.addSeries(S);

		this.brx.setShadowVisible(false);
		this.brx.setDrawBarOutline(true);
		this.brx.setBarPainter(new StandardXYBarPainter());
		this.brx.upColor = parameters.get("Volume up color").getColorValue();
		this.brx.downColor = parameters.get("Volume down color").getColorValue();
		this.brx.setSeriesStroke(0, new BasicStroke(0.5f));

		this.r.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility line size").getDoubleValue()));
		this.r.setSeriesShapesVisible(0, false);

		// Bars draw with renderer 0 and the volatility line with renderer 1.
		this.subPlot.setRenderer(0, this.brx);
		this.subPlot.setRenderer(1, this.r);

		NumberAxis x = new NumberAxis("Volatility");
		this.subPlot.setRangeAxis(1, x);
		// Dataset 1 is mapped to the Volatility axis, so its values don't share the volume scale.
		this.subPlot.mapDatasetToRangeAxis(1, 1);
	}

	@Override
	public long getSerialversionuid() {
		return IndicatorVolumeAndVolatility.serialVersionUID;
	}

	@Override
	public void createDataset() {

		this.V.clear();
		this.S.clear();

		// The old marker is removed before either branch runs, so switching back to daily data
		// clears the warning.
		if (this.start != null) {
			this.subPlot.removeRangeMarker(this.start);
		}

		// Volatility data is only available for daily bars
		if (this.chartInterval != 1) {

			this.start = new ValueMarker(0.5);
			this.start.setPaint(java.awt.Color.red);
			this.start.setLabel("This indicator is only available when using daily data.");
			this.start.setLabelPaint(parameters.get("Volatility color").getColorValue());
			this.start.setLabelFont(new Font("Times", Font.BOLD, 16));
			this.start.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			this.start.setLabelTextAnchor(TextAnchor.TOP_LEFT);

			this.subPlot.addRangeMarker(this.start);

			// Returns with V and S already cleared, so no bars or line are drawn.
			return;
		}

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

		for (int g = 0; g < volumeArray.length; g++) {
			// x is the position among non-fill bars, starting at 0.
			this.V.add(g, volumeArray[g]);
		}

		List<ORATsModel> oratsList = THAPI.getORATsForTicker(this.underlying, 1.0);

		// Aligns the end of the volatility list with the last bar. With 300 rows and 250 bars,
		// offset is 50, so bar 0 takes row 50 and bar 249 takes row 299. A list shorter than the
		// bar count gives a negative offset, and no line is drawn.
		int offset = oratsList.size() - volumeArray.length;

		if (offset >= 0) {
			for (int g = 0; g < volumeArray.length; g++) {
				this.S.add(g, getOratsValue(oratsList, offset + g));
			}
		}

	}

	/**
	 * Reads the selected term's field from row ndx. The parameter is compared ignoring case, and a
	 * value that matches no entry yields 0 for every row.
	 */
	private double getOratsValue(List<ORATsModel> oratsList, int ndx) {

		String tmp = (String) parameters.get("Volatility Term").getValue();

		if (tmp.equalsIgnoreCase("iv 10 Day")) {
			return oratsList.get(ndx).getIv10d();
		}
		
		if (tmp.equalsIgnoreCase("iv 20 Day")) {
			return oratsList.get(ndx).getIv20d();
		}

		if (tmp.equalsIgnoreCase("iv 30 Day")) {
			return oratsList.get(ndx).getIv30d();
		}

		if (tmp.equalsIgnoreCase("iv 60 Day")) {
			return oratsList.get(ndx).getIv60d();
		}

		if (tmp.equalsIgnoreCase("iv 90 Day")) {
			return oratsList.get(ndx).getIv90d();
		}

		if (tmp.equalsIgnoreCase("iv 6 Month")) {
			return oratsList.get(ndx).getIv6m();
		}

		if (tmp.equalsIgnoreCase("iv 1 Year")) {
			return oratsList.get(ndx).getIv1y();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 10 Day")) {
			return oratsList.get(ndx).getExerniv10d();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 20 Day")) {
			return oratsList.get(ndx).getExerniv20d();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 30 Day")) {
			return oratsList.get(ndx).getExerniv30d();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 60 Day")) {
			return oratsList.get(ndx).getExerniv60d();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 90 Day")) {
			return oratsList.get(ndx).getExerniv90d();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 6 Month")) {
			return oratsList.get(ndx).getExerniv6m();
		}
		
		if (tmp.equalsIgnoreCase("Earnings adj iv 1 Year")) {
			return oratsList.get(ndx).getExerniv1y();
		}

		return 0;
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

		this.r.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		this.r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Volatility line size").getDoubleValue()));
		this.r.setSeriesShapesVisible(0, false);

		// The volatility dataset is attached here rather than in the constructor, so the line
		// appears only after configure has run.
		this.subPlot.setDataset(1, this.volSeries);
		this.subPlot.mapDatasetToRangeAxis(1, 1);

		// FORWARD draws the bars of dataset 0 first and the volatility line on top.
		this.subPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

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
		// Each update rebuilds both series in full, including a fresh THAPI fetch.
		createDataset();
	}

}
