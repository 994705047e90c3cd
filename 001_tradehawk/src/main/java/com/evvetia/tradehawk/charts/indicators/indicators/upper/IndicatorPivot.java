/*
 * Computes a pivot level with two resistance and two support levels from the high, low and last
 * close of one chosen day's bars, and exposes them as five horizontal range-value annotations
 * instead of a dataset series. createDataset picks the day, computes the levels and rebuilds the
 * annotation list. configure styles whatever annotations the list holds at that moment, so it has
 * to run after createDataset for new annotations to get their stroke and color. updateDataset does
 * nothing, so the levels change only when createDataset runs again. Any exception during the
 * computation goes to Util.handleException and can leave the list empty.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class IndicatorPivot extends BaseIndicator implements IIndicator
{
	private static final long serialVersionUID = -1156616776338079910L;
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	
	/**
	 * getAxisAnnotations hands out this same list object.
	 */
	private ArrayList<XYRangeValueAnnotation> axisAnnotations = new ArrayList<XYRangeValueAnnotation>();
	
	public IndicatorPivot(String name, String longName)
	{
		super(name, longName, 2);
		IndicatorParameter p = new IndicatorParameter();
		
		p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.orange);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1D);
		addPrameter(p);

		// The renderer gets the color and a solid stroke of the line width here, while the levels
		// themselves are drawn through the annotations styled in configure.
		r.setSeriesPaint(0, this.parameters.get("Color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, false);
		r.setSeriesShapesVisible(2, false);
		r.setSeriesShapesVisible(3, false);
		r.setSeriesShapesVisible(4, false);
		this.subPlot.setRenderer(0, r);
	}
	
	@Override public long getSerialversionuid() { return serialVersionUID; }
	
	/**
	 * Compares calendar days by formatting both dates as year-month-day text in the default time
	 * zone; each call makes its own formatter, so no formatter state is shared between calls.
	 */
	public static boolean isSameDay(Date date1, Date date2)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(date1).equals(fmt.format(date2));
	}
	
	public void createDataset()
	{
		try
		{
			// Cleared first so a failed run leaves no levels from the previous run.
			this.axisAnnotations.clear();
			
			ArrayList<Double> close = new ArrayList<Double>();
			ArrayList<Double> high = new ArrayList<Double>();
			ArrayList<Double> low = new ArrayList<Double>();
			ArrayList<Date> dates = new ArrayList<Date>();
			
			// These start values are always replaced below before use.
			double pHigh = 0;
			double pLow = 99999;
			double pClose = 0;
			
			// Pick the previous session's day: not today, and not after the last bar
			Date pDate = new Date();
			Date today = pDate;
			// When the last bar is from today, the day of the latest bar from an earlier day is
			// used; if every bar is from today, today's bars are used.
			if (isSameDay(pDate, this.data.getData().get(this.data.getData().size() - 1).getDate()))
				for (int g = this.data.getData().size() - 1; g >= 0 && isSameDay(today, pDate); g--)
					pDate = this.data.getData().get(g).getDate();
			// When the last bar is from an earlier day, pDate is still now and so after that bar,
			// and this moves it to the last bar's day.
			if (pDate.after((this.data.getData().get(this.data.getData().size() - 1)).getDate()))
				pDate = this.data.getData().get(this.data.getData().size() - 1).getDate();
			for (int g = 0; g < this.data.getData().size(); g++)
				if (!this.data.getData().get(g).isAxisFill() && isSameDay(pDate, this.data.getData().get(g).getDate()))
				{
					close.add(this.data.getData().get(g).getClose());
					high.add(this.data.getData().get(g).getHigh());
					low.add(this.data.getData().get(g).getLow());
					dates.add(this.data.getData().get(g).getDate());
				}
			
			ArrayList<Double> driverData = new ArrayList<Double>();
			for (int g = 0; g < this.data.getData().size(); g++)
				if (!this.data.getData().get(g).isAxisFill())
					driverData.add(this.data.getData().get(g).getClose());
			
			// Collections.max and min throw on an empty list, as when no non-fill bar falls on the
			// chosen day; the catch then handles it and no annotations are added.
			pHigh = Collections.max(high);
			pLow = Collections.min(low);
			pClose = close.get(close.size() - 1);

			// Pivot point with two resistance and two support levels
			double p = (pHigh + pClose + pLow) / 3;
			// Example: high 110, low 90 and close 100 give p 100, r1 110, r2 120, s1 90 and s2 80;
			// r2 and s2 lie one full day's range away from p.
			double r1 = 2 * p - pLow;
			double r2 = p + (pHigh - pLow);
			double s1 = 2 * p - pHigh;
			double s2 = p - (pHigh - pLow);
			
			// Each label is the formatted value followed by the level name, and the list ends up
			// ordered P, R1, R2, S1, S2.
			XYRangeValueAnnotation x = new XYRangeValueAnnotation();
			x.setValue(p);
			x.setLabel(Util.toCourency(p) + " P ");
			this.axisAnnotations.add(x);
			x = new XYRangeValueAnnotation();
			x.setValue(r1);
			x.setLabel(Util.toCourency(r1) + " R1 ");
			this.axisAnnotations.add(x);
			x = new XYRangeValueAnnotation();
			x.setValue(r2);
			x.setLabel(Util.toCourency(r2) + " R2 ");
			this.axisAnnotations.add(x);
			x = new XYRangeValueAnnotation();
			x.setValue(s1);
			x.setLabel(Util.toCourency(s1) + " S1 ");
			this.axisAnnotations.add(x);
			x = new XYRangeValueAnnotation();
			x.setValue(s2);
			x.setLabel(Util.toCourency(s2) + " S2 ");
			this.axisAnnotations.add(x);
		}
		catch (Exception e)
		{
			Util.handleException(e);
		}
	}

	public XYPlot getSubPlot() { return this.subPlot;  }

	public void configure()
	{
		// Dashes are 1 unit long with 5-unit gaps, at the width from "Line Size", and all five
		// annotations get the same color.
		Stroke dashedStroke1 = new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.5f, new float[]{1, 5}, 0);
		for (XYRangeValueAnnotation x : this.axisAnnotations)
		{
			x.setStroke(dashedStroke1);
			x.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			x.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
			x.setLabelPaint(this.getParameters().get("Color").getColorValue());
			x.setPaint(this.getParameters().get("Color").getColorValue());
		}
	}
	
	@Override
	public Object getRenderer() { return this.r; }
	
	@Override
	public int getDatasetId() { return DataSetIds.PIVOT; }
	
	/**
	 * Does nothing, so new bars do not move the levels until createDataset runs again.
	 */
	public void updateDataset()
	{
		;
	}

	public ArrayList<XYRangeValueAnnotation> getAxisAnnotations() { return axisAnnotations; }
	/**
	 * createDataset clears and refills whatever list is set here, so the passed list is changed in
	 * place.
	 */
	public void setAxisAnnotations(ArrayList<XYRangeValueAnnotation> axisAnnotations) { this.axisAnnotations = axisAnnotations; }
}
