/*
 * A label for one symbol showing its last price and its dollar and percent change from the
 * previous close, green when the price is at or above the close and red when below. Each part and
 * the arrow icon appear only if the matching display setting is on. It also holds the sparkline
 * chart, series, collection and panel that StockTape creates and updates.
 */
package com.evvetia.tradehawk.stocktape;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.util.Util;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class StockTapeComponent extends WebLabel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Both prices start at 0, so a new label shows no change and counts as up until data arrives.
	 */
	private double lastTrade = 0;
	private double close = 0;
	private String symbol ;
	private JFreeChart chart;
	private TimeSeries chartTimeSeries;
	private ChartPanel chartPanel;
	/**
	 * Created once from the first series passed to setChartTimeSeries and kept for the life of the
	 * label, so the chart built on it stays bound to it.
	 */
	private TimeSeriesCollection timeSeriesCollection = null;
	
	private ImageIcon downIcon = null;
	private ImageIcon upicon = null;
	
	public StockTapeComponent(String symbol,double trade,double close) 
	{
		// Both arrow icons are loaded from the current theme's image folder when the label is
		// created.
		downIcon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/downArrow.png"));
		upicon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/upArrow.png"));
		
		this.symbol = symbol;
		this.lastTrade = trade;
		this.close = close;
		
		updateText();
	} 
	
	public StockTapeComponent(String symbol) 
	{
		downIcon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/downArrow.png"));
		upicon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/upArrow.png"));
		this.symbol = symbol;
		updateText();
	} 
	
	public String getSymbol()
	{
		return symbol;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public double getLastTrade()
	{
		return lastTrade;
	}

	public void setLastTrade(double lastTrade)
	{
		this.lastTrade = lastTrade;
	}

	public double getClose()
	{
		return close;
	}

	public void setClose(double close)
	{
		this.close = close;
	}

	public void updateText()
	{
		String txt = "<html>";
		ImageIcon icon;
		String color = ComponentFactory.colorGreenString;
		// A price equal to the close counts as up; a last of 99 against a close of 100 turns red.
		if((lastTrade - close)<0)
		{
			color = ComponentFactory.colorRedString;
			String upDown = "\u2b9f";
			icon = downIcon;
		}
		else
		{
			color = ComponentFactory.colorGreenString;
			String upDown = "\u2b9d";
			icon = upicon;
		}
		
		// Cleared first so switching the arrow setting off removes an icon shown earlier.
		setIcon(null);
		
		if(Util.userSettings.stockTapeSettings.isDisplayArrow())
		{
			setIcon(icon);
		}
		
		txt += symbol;
		
		if(Util.userSettings.stockTapeSettings.isDisplayLastTrade())
			txt+= " $"+Util.fDouble(lastTrade);
		  
		// The colour strings are placed inside rgb(...), so they hold the colour components rather
		// than a colour name.
		txt += "<font color = 'rgb(" + color + ")'>";
		
		if(Util.userSettings.stockTapeSettings.isDisplayDollarChange())
		{
			
			txt += "   "+Util.toCourency((lastTrade - close));
		}
		if(Util.userSettings.stockTapeSettings.isDisplayPercentChange())
		{
			// The percentage is taken relative to the close. For last 110 and
			// close 100 that gives 10%. A non-positive close prints 0.0% so the division by zero
			// is avoided.
			if(close > 0)
				txt += " "+Util.fDouble(( (lastTrade - close) / close * 100)) + "%";
			else
				txt += " 0.0%";		
		}
		
		txt += "</font></html>";
		setText(txt);
	}

	public JFreeChart getChart()
	{
		return chart;
	}

	public TimeSeries getChartTimeSeries()
	{
		return chartTimeSeries;
	}

	public ChartPanel getChartPanel()
	{
		return chartPanel;
	}

	/**
	 * The panel is created only on the first call; later calls keep the existing panel and only
	 * reset its size to 100 by 25.
	 */
	public void setChart(JFreeChart chart)
	{
		this.chart = chart;
		if(chartPanel == null)
		{
			chartPanel = new ChartPanel(this.chart);
		}
		chartPanel.setPreferredSize(new Dimension(100,25));
		
	}

	public void setChartTimeSeries(TimeSeries chartTimeSeries)
	{
		this.chartTimeSeries = chartTimeSeries;
		
		
		if(timeSeriesCollection == null)
			timeSeriesCollection = new TimeSeriesCollection(this.chartTimeSeries);
	}

	public void setChartPanel(ChartPanel chartPanel)
	{
		this.chartPanel = chartPanel;
	}

	public TimeSeriesCollection getTimeSeriesCollection() {
		return timeSeriesCollection;
	}
	 
	    public ComponentUI getUI_2()
	    {
	        return super.getUI();
	    }
	
}
