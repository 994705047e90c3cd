package com.evvetia.tradehawk.quantitative.charting;

import java.awt.Color;
import java.awt.Dimension;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.ApplicationFrame;

/**
 * Window with a bar chart: one bar per value, labelled with the label of the same index.
 */
public class BarPlot extends ApplicationFrame
{
	/**
	 * values and labels are matched by index. labels must be at least as long as values, or the
	 * loop throws ArrayIndexOutOfBoundsException. A repeated label is one category, and its later
	 * value replaces the earlier one.
	 */
	public BarPlot(String applicationTitle, String chartTitle, Double[] values, String[] labels)
	{
		super(applicationTitle);

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < values.length; i++) {
			// Missing values are drawn as empty bars.
			dataset.addValue(values[i], chartTitle, labels[i]);
		}

		// Flags turn the legend off, tooltips on and URLs off.
		JFreeChart barChart = ChartFactory.createBarChart(chartTitle,
				"",
				"value",
				dataset,
				PlotOrientation.VERTICAL,
				false, true, false);
		// Every value goes under the chart title as its row key, so series 0 is the only series.
		barChart.getCategoryPlot().getRenderer().setSeriesPaint(0, Color.BLUE);

		ChartPanel chartPanel = new ChartPanel(barChart);
		chartPanel.setPreferredSize(new Dimension(560, 367));
		setContentPane(chartPanel);
	}
}
