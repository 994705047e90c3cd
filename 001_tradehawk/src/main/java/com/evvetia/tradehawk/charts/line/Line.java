/*
 * Models a straight line drawn by the user on a candlestick chart. The line is kept as two end
 * points in domain and range values, plus the date and time labels of the bars under them. The
 * full constructor needs a live ChartPanel, chart and plot, because it places an edit-icon
 * annotation by converting the first end point to screen pixels and back, then builds the
 * JFreeChart line annotation. Both annotations carry the same unique key as their URL.
 * getConfigPanel edits style, color and size and announces the change by key, and
 * getTranslatedLine re-anchors the end points onto other chart data by matching the stored labels.
 */
package com.evvetia.tradehawk.charts.line;

import com.alee.extended.colorchooser.WebColorChooserField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;

public class Line {
	/**
	 * End points in plot data coordinates: x is a domain position whose integer part is used as a
	 * bar index in createImage and getTranslatedLine, and y is a range-axis value.
	 */
	protected double x1 = 0;
	protected double y1 = 0;
	protected double x2;
	protected double y2;
	/**
	 * Only stored and returned through their accessors; nothing in this class computes them.
	 */
	protected double midx;
	protected double midy;
	/**
	 * Labels of the bars under each end point; getTranslatedLine compares them, ignoring case,
	 * with the labels of the chart data it is given.
	 */
	protected String x1Date = "";
	protected String x1Time = "";
	protected String x2Date = "";
	protected String x2Time = "";

	/**
	 * Unique per instance and set as the URL of both annotations, so an annotation can be mapped
	 * back to this line; it is also the payload of the edit message.
	 */
	protected String key = "LINE|" + UUID.randomUUID().toString();

	protected XYImageAnnotation imageannotation;
	protected XYLineAnnotation line;
	protected ChartData chartData;
	protected ChartPanel panel;
	protected JFreeChart chart;
	protected XYPlot candlePlot;
	protected ChartSettings settings;
	/**
	 * Starts as the chart's axis color in the full constructor; stays null after the no-arg
	 * constructor until setColor is called.
	 */
	protected Color color;
	protected double lineSize = 1;
	/**
	 * Compared ignoring case when building the stroke; any value other than Dots or Dash draws a
	 * solid line.
	 */
	protected String lineStyle = "Dots";
	
	/**
	 * Cleared when the Update button applies edits; otherwise only changed through setPending.
	 */
	protected boolean pending = false;
	/**
	 * Builds no annotations and leaves the chart references null.
	 */
	public Line() {
		  
	}
	
	public Line(double x1, double y1, double x2, double y2, String x1Date, String x1Time, String x2Date, String x2Time, ChartData chartData, ChartPanel pane, JFreeChart chart,
			XYPlot candlePlot, ChartSettings settings){
		this();
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;	
		this.y2 = y2;
		this.x1Date = x1Date;
		this.x1Time = x1Time;
		this.x2Date = x2Date;
		this.x2Time = x2Time;
		
		this.chartData = chartData;
		this.panel =pane;
		this.chart = chart;
		this.candlePlot = candlePlot;
		this.settings = settings;
		// Assigned before the annotations are built, because createAnnotation reads color.
		this.color = settings.getAxisColor().getValue();
		
		// Must follow the assignments above, since createImage reads panel, chart, candlePlot,
		// chartData and the end points.
		createImage();
		createAnnotation(x1,y1,x2,y2);		
	}
	
	
			
	public WebPanel getConfigPanel(WebPopOver parent){
		
		ArrayList<String> list = new ArrayList<String>();
		list.add("Solid"); 
		list.add("Dots");
		list.add("Dash"); 
		final WebComboBox comboBox = new WebComboBox();
		comboBox.setModel(new DefaultComboBoxModel<Object>(list.toArray()));
		// Preselects the current style, which matches only when lineStyle equals one of the three
		// list strings exactly.
		comboBox.setSelectedItem(lineStyle);
		
		final WebColorChooserField colorChooser = new WebColorChooserField();
		colorChooser.setColor(color);
		
		final WebSpinner size = ComponentFactory.getDoubleSpinner(1, 0.1, 30, 1, 0);
		size.setValue(lineSize);
		
		WebPanel p =ComponentFactory.getWebPanel(); 
		p.setStyleId(DefaultStyles.headerpanel2);
		// The outer panel frames the content with 10-pixel struts on every side; the content panel
		// stacks header, form grid and footer.
		p.setLayout(new BorderLayout());
		p.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		p.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		p.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		p.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
		WebPanel content = ComponentFactory.getWebPanel(); 
		content.setStyleId(DefaultStyles.headerpanel2);
		content.setLayout(new BorderLayout());
		WebPanel header = ComponentFactory.getWebPanel(); 
		header.setStyleId(DefaultStyles.headerpanel2);
		header.setLayout(new VerticalFlowLayout());
		header.add(ComponentFactory.getTHLabel("Line Editor"), Box.createVerticalStrut(10), new JSeparator(), Box.createVerticalStrut(10));
		
		WebPanel center = ComponentFactory.getWebPanel(); 
		center.setStyleId(DefaultStyles.headerpanel2);
		center.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Two-column grid of label and control in rows 0 to 2, with 10 pixels of space to the
		// right of each cell.
		c.insets = new Insets(0, 0, 0, 10);
		c.fill =  GridBagConstraints.BOTH;
		
		c.gridx = 0;
		c.gridy = 0;
		center.add(ComponentFactory.getValueLabel("Line Style"),c);
		c.gridx = 1;
		center.add(comboBox,c);
		
		c.gridx = 0;
		c.gridy = 1;
		center.add(ComponentFactory.getValueLabel("Line Color"),c);
		c.gridx = 1;
		center.add(colorChooser,c);
		
		c.gridx = 0;
		c.gridy = 2;
		center.add(ComponentFactory.getValueLabel("Line Size"),c);
		c.gridx = 1;
		center.add(size,c);
		WebPanel footer = ComponentFactory.getWebPanel(); 
		footer.setStyleId(DefaultStyles.headerpanel2);
		footer.setLayout(new VerticalFlowLayout());
		footer.add(new Component[] {Box.createVerticalStrut(10),new JSeparator(), Box.createVerticalStrut(10)});
		WebPanel buttonsContent = ComponentFactory.getWebPanel(); 
		buttonsContent.setStyleId(DefaultStyles.headerpanel2);
		buttonsContent.setLayout(new HorizontalFlowLayout(0,true));
		WebPanel buttons = ComponentFactory.getWebPanel(); 
		buttons.setStyleId(DefaultStyles.headerpanel2);
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
		footer.add(buttonsContent);
	
		WebButton ok = new WebButton("Update");
		ok.setStyleId(DefaultStyles.acceptbutton);
		WebButton cancel = new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);
		buttons.add(new Component[] {cancel,Box.createHorizontalStrut(10),ok});
		buttonsContent.add(buttons);
		content.add(footer,BorderLayout.SOUTH);
		content.add(center,BorderLayout.CENTER);
		content.add(header,BorderLayout.NORTH);
		
		p.add(content,BorderLayout.CENTER);
		// Cancel closes the pop-over without touching any field.
		cancel.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				
				parent.dispose();
					
			}
		});
		
		ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// All three edits are applied together, and only when Update is pressed.
				pending = false;
				color = colorChooser.getColor();
				// The cast assumes the spinner model yields Double values.
				lineSize = (Double)size.getValue();
				lineStyle = (String)comboBox.getSelectedItem();
				// Only stores the new style and announces it by key; neither annotation is rebuilt
				// here, so the new stroke is used the next time createAnnotation or
				// getTranslatedLine builds a line.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_LINE_EDITED, key);
				
					
			parent.dispose();
					
			}
		});
		
		return p;
	}
	
	
	
	
	/**
	 * Places the edit icon 20 pixels left of the first end point and 100 pixels above it. The
	 * offsets are applied in screen pixels, and the result is converted back to data values
	 * because the annotation is positioned in data space.
	 */
	private XYImageAnnotation createImage() {
	

		
		Rectangle2D dataArea = panel.getScreenDataArea();
		XYPlot plot = (XYPlot) chart.getPlot();
		ValueAxis xAxis = plot.getDomainAxis();
		double xx = xAxis.valueToJava2D(x1, dataArea, RectangleEdge.BOTTOM);
		double yy = candlePlot.getRangeAxis().valueToJava2D(y1, dataArea, RectangleEdge.RIGHT);
							
		double dataX = xAxis.java2DToValue(xx - 20, dataArea, RectangleEdge.BOTTOM);							
							
		// Java2D y grows downward. When the second end point lies below the close of the bar at
		// the first end point's integer index, adding 200 turns the 100-pixel lift into a
		// 100-pixel drop: a point at pixel 300 puts the icon at 200 normally and at 400 in this
		// case.
		if(y2 < chartData.getData().get((int)x1).getClose()){
			yy +=200;
		}
		double dataY = candlePlot.getRangeAxis().java2DToValue(yy - 100, dataArea, RectangleEdge.RIGHT);			
		
		// The icon path is resolved under the current theme name.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/edit.png"));
		imageannotation = new XYImageAnnotation(dataX, dataY, icon.getImage());
		imageannotation.setURL(key);
				
		
		return imageannotation;
	}
	
	public void configure(){
		
	}
	
	/**
	 * Builds the line from the current style, size and color. With size 1, Dots gives dash pattern
	 * {2, 4} and Dash gives {10, 11}, while Solid uses {1, 0}, whose zero gap draws an unbroken
	 * line. The gaps widen as the size grows, and the stroke width is the size itself.
	 */
	private XYLineAnnotation createAnnotation(double x1,double y1,double x2,double y2){
		float[] pattern ={1.0f, 0.0f};
		if(lineStyle.equalsIgnoreCase("Dots"))
			pattern = new float[] { 2f,(float) (2f + lineSize * 2f),};
		else if(lineStyle.equalsIgnoreCase("Dash"))
			pattern = new float[] { 10f,(float) (lineSize + 10f),};
		
		Stroke stroke = new BasicStroke((float)lineSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER,10.0f, pattern, 0.0f);
		line = new XYLineAnnotation(x1,y1,x2,y2,stroke, color);
		line.setURL(key);
		return line;
	}

	/**
	 * Re-anchors the line onto another data set in which bar indexes may have shifted. Unlike
	 * createAnnotation, it overwrites the x1 and x2 fields, so the new indexes persist for later
	 * calls; the chartData field is left unchanged.
	 */
	public XYLineAnnotation getTranslatedLine(ChartData chartData){
		
		float[] pattern ={1.0f, 0.0f};
		
		if(lineStyle.equalsIgnoreCase("Dots"))
			pattern = new float[] { 2f,(float) (2f + lineSize * 2f),};
		else if(lineStyle.equalsIgnoreCase("Dash"))
			pattern = new float[] { 10f,(float) (lineSize + 10f),};
		
		
		Stroke stroke = new BasicStroke((float)lineSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER,10.0f, pattern, 0.0f);
		// An end point whose labels are not found stays at index 0, keeping only its fractional
		// offset.
		int tx1 = 0;
		int tx2 = 0;
		
		// find the bar indexes matching the stored end point dates and times
		for(int ndx = 0; ndx < chartData.getLabels().length;ndx++){
			if(chartData.getLabels()[ndx].equalsIgnoreCase(x1Time) && chartData.getLabelsDates()[ndx].equalsIgnoreCase(x1Date))
				tx1 = ndx;
			if(chartData.getLabels()[ndx].equalsIgnoreCase(x2Time) && chartData.getLabelsDates()[ndx].equalsIgnoreCase(x2Date))
				tx2 = ndx;
			// Stops once both end points are found at indexes above 0; until then, a later
			// matching label overwrites an earlier one.
			if(tx1 > 0 && tx2 > 0)
				break;
		}
		
		// Keeps the fractional part of each x, so the end point sits at the same spot within its
		// new bar: x1 = 12.35 moved to bar 40 becomes 40.35.
		BigDecimal bigDecimalX1 = new BigDecimal(String.valueOf(x1));
		BigDecimal bigDecimalX2 = new BigDecimal(String.valueOf(x2));
		double x1off = bigDecimalX1.doubleValue() - bigDecimalX1.intValue();
		double x2off = bigDecimalX2.doubleValue() - bigDecimalX2.intValue();
		
		x1 = tx1 + x1off;
		x2 = tx2 + x2off;
		
		line = new XYLineAnnotation(x1,y1,x2,y2,stroke, color);
		line.setURL(key);
		return line;
	}
	
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public XYImageAnnotation getImageannotation() {
		return imageannotation;
	}
	public void setImageannotation(XYImageAnnotation imageannotation) {
		this.imageannotation = imageannotation;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public double getX1() {
		return x1;
	}

	/**
	 * Each end-point setter rebuilds the line annotation with the current style; the icon
	 * annotation and the date and time labels are left as they were.
	 */
	public void setX1(double x1) {
		this.x1 = x1;
		createAnnotation(x1,y1,x2,y2);
	}

	public double getY1() {
		return y1;
	}

	public void setY1(double y1) {
		this.y1 = y1;
		createAnnotation(x1,y1,x2,y2);
	}

	public double getX2() {
		return x2;
	}

	public void setX2(double x2) {
		this.x2 = x2;
		createAnnotation(x1,y1,x2,y2);
	}

	public double getY2() {
		return y2;
	}

	public void setY2(double y2) {
		this.y2 = y2;
		createAnnotation(x1,y1,x2,y2);
	}

	public XYLineAnnotation getLine() {
		return line;
	}

	public void setLine(XYLineAnnotation line) {
		this.line = line;
	}

	public double getMidx() {
		return midx;
	}

	public void setMidx(double midx) {
		this.midx = midx;
	}

	public double getMidy() {
		return midy;
	}

	public void setMidy(double midy) {
		this.midy = midy;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * The color, size and style setters only store the value; the line keeps its old stroke until
	 * a line is built again.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public double getLineSize() {
		return lineSize;
	}

	public void setLineSize(double lineSize) {
		this.lineSize = lineSize;
	}

	public String getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(String lineStyle) {
		this.lineStyle = lineStyle;
	}

	public String getX1Date() {
		return x1Date;
	}

	/**
	 * The label setters do not move the line; they only change what getTranslatedLine will match.
	 */
	public void setX1Date(String x1Date) {
		this.x1Date = x1Date;
	}

	public String getX1Time() {
		return x1Time;
	}

	public void setX1Time(String x1Time) {
		this.x1Time = x1Time;
	}

	public String getX2Date() {
		return x2Date;
	}

	public void setX2Date(String x2Date) {
		this.x2Date = x2Date;
	}

	public String getX2Time() {
		return x2Time;
	}

	public void setX2Time(String x2Time) {
		this.x2Time = x2Time;
	}
}
