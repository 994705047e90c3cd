/*
 * Plots each non-fill bar's volume as a bar chart. Each bar's colour follows the candle at the
 * same position in the primary OHLC series: the up colour when close exceeds open, the down colour
 * otherwise. createDataset rebuilds the volume series and swaps it into datasetX. updateDataset
 * writes only the newest bar's volume, updating the point at that x if one exists. The inner
 * renderer reads the enclosing indicator's data on every paint call, and configure copies the two
 * colour parameters into it.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.ohlc.OHLCItem;
import org.jfree.data.xy.XYSeries;

public class IndicatorVolumeUpper extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Series that updateDataset writes to; createDataset replaces it with the series it installs
	 * in datasetX.
	 */
	private XYSeries V = new XYSeries("Volume");
	/**
	 * Inner, non-static class, so each paint call can reach the enclosing indicator's data and
	 * datasetX.
	 */
	public class MyRenderer extends XYBarRenderer {
        /**
         * These defaults hold only until the constructor and configure copy the colour parameters
         * in.
         */
        public Color upColor = Color.green;
        public Color downColor = Color.red;

        @Override
        public Paint getItemPaint(int x_row, int x_col) {

        	double x = (Double) datasetX.getSeries(0).getDataItem(x_col).getY();
        	double x1 = x;
        	if (x_col > 0)
        		x1 = (Double) datasetX.getSeries(0).getDataItem(x_col - 1).getY();

        	try {
	        	// Bar x_col takes the candle with the same index; a close equal to the open counts
	        	// as down.
	        	if (data.getPrimarySeriesCollection().getSeries(0).getItemCount() > x_col) {
	        		OHLCItem candle = (OHLCItem)data.getPrimarySeriesCollection().getSeries(0).getDataItem(x_col);
	        		if (candle.getCloseValue() > candle.getOpenValue())
	                    return upColor;
	                else
	                    return downColor;
	        	}
	        	else {
	        		// Past the last candle, for example a volume bar at index 12 with 10 candles,
	        		// the colour follows candle 9.
	        		OHLCItem candle = (OHLCItem)data.getPrimarySeriesCollection().getSeries(0).getDataItem(data.getPrimarySeriesCollection().getSeries(0).getItemCount()-1);
	                if (candle.getCloseValue() > candle.getOpenValue())
	                    return upColor;
	                else
	                    return downColor;
	        	}
        	}
        	catch (Exception x2) {
        		// Any lookup failure is reported and the bar is drawn in the down colour instead
        		// of letting the exception reach the renderer.
        		Util.handleException(x2);
        		return downColor;
        	}
        }
    }
	
	


	/**
	 * Created at field initialisation, before the constructor body sets its colours and painter.
	 */
	private MyRenderer brx = new MyRenderer();


	public IndicatorVolumeUpper(String name, String longName) {

		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();

		// Volume up color
		p = new IndicatorParameter();
		p.setName("Volume up color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.GREEN);
		addPrameter(p);

		// Volume down color
		p = new IndicatorParameter();
		p.setName("Volume down color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		datasetX.addSeries(V);

		// Renderer
		brx.setShadowVisible(false);
		brx.setDrawBarOutline(true);
		// Flat-filled bars with a 0.5 outline stroke and no shadow.
		brx.setBarPainter(new StandardXYBarPainter());
		brx.upColor = parameters.get("Volume up color").getColorValue();
		brx.downColor = parameters.get("Volume down color").getColorValue();
		brx.setSeriesStroke(0, new BasicStroke(0.5f));
		subPlot.setRenderer(0, brx);

	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		// V
		V.clear();
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill()) 
				tmp.add(data.getData().get(g).getVolume());

		// longValue drops any fraction, so a volume of 1234.9 is plotted as 1234.
		long volumeArray[] = new long[tmp.size()];
		for (int i = 0; i < volumeArray.length; i++) {
			volumeArray[i] = tmp.get(i).longValue();
		}

		XYSeries _V = new XYSeries("Volume");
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
		brx.upColor = parameters.get("Volume up color").getColorValue();
		brx.downColor = parameters.get("Volume down color").getColorValue();
		// A fresh painter and the shadow and outline settings are reapplied together with the
		// colours.
		brx.setBarPainter(new StandardXYBarPainter());
		brx.setShadowVisible(false);
		brx.setDrawBarOutline(true);
	}
	

	@Override
	public Object getRenderer() {
		return brx;
	}

	@Override
	public int getDatasetId() {
		return DataSetIds.VOLUMEUPPER;
	}

	@Override
	public void updateDataset() {
		// add an item

		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < data.getData().size(); g++)
			if (!data.getData().get(g).isAxisFill())
				tmp.add(data.getData().get(g).getVolume());

		long volumeArray[] = new long[tmp.size()];
		for (int i = 0; i < volumeArray.length; i++) {
			volumeArray[i] = tmp.get(i).longValue();
		}
		// An empty bar list plots 0 at x -1 rather than reading volumeArray[-1]. A point already
		// at that x is updated, so repeated calls do not grow the series.
		int last = V.indexOf(Double.valueOf(volumeArray.length - 1));
		if (last >= 0)
			V.updateByIndex(last, (volumeArray.length == 0 ? 0L : volumeArray[volumeArray.length - 1]));
		else
			V.add(volumeArray.length - 1, (volumeArray.length == 0 ? 0L : volumeArray[volumeArray.length - 1]));
	}

}
