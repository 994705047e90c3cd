/*
 * Marks one horizontal price level on a chart as a dotted, labelled range annotation, with a
 * header strip holding a remove button and a configure button that opens a pop-over for editing
 * the line color. The constructor registers the single color parameter and builds the buttons.
 * createDataset must run before updateDataset or configure, since both read the first entry of the
 * annotation list that createDataset fills. The remove and Update buttons do not change the chart
 * themselves; they post messages carrying the inherited key to the shared message dispatcher.
 */
package com.evvetia.tradehawk.charts.drawing;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class SupportResistance extends BaseDrawing implements IDrawing {

	private ChartData data;
	/**
	 * Nothing in this class adds series to this collection; the level is shown through
	 * axisAnnotations instead, and getDataset returns this collection.
	 */
	private XYSeriesCollection datasetX=new XYSeriesCollection();
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	// retracement variables
	private double point1;
	/**
	 * Kept for callers through its getter and setter; createDataset and updateDataset draw only
	 * point1.
	 */
	private double point2;
	/**
	 * createDataset and updateDataset overwrite this with point1, so the .236 start value lasts
	 * only until the first dataset build.
	 */
	private double level1=.236;
	private double level2=.382;
	private double level3=.5;
	private double level4=.618;
	private double level5=.786;
	private Color lightGray1=Color.LIGHT_GRAY;
	private Color lightGray2=Color.LIGHT_GRAY;
	private Color lightGray3=Color.LIGHT_GRAY;
	private Color cyan1=Color.CYAN;
	private Color cyan2=Color.CYAN;
	private Color cyan3=Color.CYAN;
	private Color cyan4=Color.CYAN;

	/**
	 * Holds exactly one annotation once createDataset has run; updateDataset and configure read
	 * element 0, so calling them first throws IndexOutOfBoundsException.
	 */
	private ArrayList<XYRangeValueAnnotation> axisAnnotations=new ArrayList<XYRangeValueAnnotation>();

	private WebPanel buttonPanel;
	private WebButton configureButton;
	private WebPopOver popOver;
	private WebPanel settingsPanel;
	/**
	 * Built in the constructor and applied to every annotation by configure.
	 */
	private Stroke dashedStroke1;

	public SupportResistance(String shortName, String longName){
		super(shortName, longName);

		IndicatorParameter p=new IndicatorParameter();


		// configure looks this parameter up by the exact name "Line Color", so renaming it here
		// breaks that lookup.
		p=new IndicatorParameter();
		p.setName("Line Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		// The comparison ignores case, so "support" or "SUPPORT" also gets green; any other short
		// name, for example "Resistance", gets red.
		if (shortName.equalsIgnoreCase("Support")){
			p.setValue(ComponentFactory.colorGreen);
		} else {
			p.setValue(ComponentFactory.colorRed);
		}
		addPrameter(p);

		// Width 1 with a dash array of 1 drawn and 5 skipped, starting at phase 0, so the line
		// renders as spaced dots with round caps.
		dashedStroke1= new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
				0.5f, new float[]{1f, 5f}, 0);


		buttonPanel=ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout());

		// The current theme must supply this image, because getResource returns null for a missing
		// file and ImageIcon cannot be built from a null URL.
		ImageIcon infoIcon=new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/buttons/cancel.png"));
		WebButton removeButton=new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(infoIcon);
		removeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_REMOVE_DRAWING, key);

			}
		});


		configureButton=new WebButton(shortName);
		configureButton.setStyleId(DefaultStyles.header_panelbutton);
		configureButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showConfigPopOver();

			}
		});

		// Order in the strip is remove icon, then the button showing the short name, then a
		// vertical separator.
		buttonPanel.add(removeButton, configureButton, new JSeparator(SwingConstants.VERTICAL));

	}

	private void showConfigPopOver(){

		// Each click closes any previous pop-over, then builds a new pop-over and a new settings
		// panel. The Update and Cancel handlers dispose whichever pop-over the field
		// currently holds.
		if (popOver!=null){
			popOver.dispose();
		}
		popOver=new WebPopOver(configureButton);
		WebPanel pp=createConfigPanel();
		popOver.add(pp);
		// The pop-over stays open when focus moves elsewhere; it is closed by Update, by Cancel or
		// by the next click on the configure button.
		popOver.setCloseOnFocusLoss(false);
		popOver.setPadding(1);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		popOver.show(configureButton, PopOverDirection.down);

	}

	/**
	 * Wraps a header, the parameter editors and an Update/Cancel footer inside 20-pixel struts on
	 * all four sides.
	 */
	private WebPanel createConfigPanel(){
		WebPanel p=ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setStyleId(DefaultStyles.headerpanel);

		p.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		p.add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		p.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		p.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

		WebPanel main=ComponentFactory.getWebPanel();
		main.setLayout(new BorderLayout());

		WebPanel header=ComponentFactory.getWebPanel();
		header.setLayout(new VerticalFlowLayout(10, 10));
		header.add(ComponentFactory.getTHLabel("Indicators"));
		header.add(new JSeparator());
		header.add(Box.createVerticalStrut(10));

		main.add(header, BorderLayout.NORTH);

		main.add(createIndicatorSettingsPanel(), BorderLayout.CENTER);

		// This must follow createIndicatorSettingsPanel, which stores the new settingsPanel that
		// this call fills; in the other order the first open would hit a null field.
		updateIndicatorSettinsPanel(this);

		WebButton ok=new WebButton("Update");
		ok.setStyleId(DefaultStyles.acceptbutton);
		WebButton cancel=new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);

		WebPanel footer=ComponentFactory.getWebPanel();
		footer.setLayout(new VerticalFlowLayout(10, 10));
		footer.add(new JSeparator());

		WebPanel p1=ComponentFactory.getWebPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p1.add(cancel, ok);
		footer.add(p1);

		main.add(footer, BorderLayout.SOUTH);

		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The pop-over disposed here is whichever one the field holds when the button is
				// clicked.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_DRAWING, key);
				popOver.dispose();
			}
		});

		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();

			}
		});

		p.add(main, BorderLayout.CENTER);


		return p;
	}

	/**
	 * Creates a new settingsPanel on each call and stores it in the field for
	 * updateIndicatorSettinsPanel to fill.
	 */
	private WebPanel createIndicatorSettingsPanel() {
		settingsPanel = ComponentFactory.getWebPanel();
		settingsPanel.setLayout(new VerticalFlowLayout());
		settingsPanel.add(Box.createHorizontalStrut(350));
		return settingsPanel;
	}

	/**
	 * Builds a two-column grid with one row per parameter in list order, the label in column 0 and
	 * the editor in column 1; a parameter type other than the four handled here still takes a row,
	 * with an empty editor cell.
	 */
	private void updateIndicatorSettinsPanel(BaseDrawing indicator) {
		WebPanel p=ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();

		c.insets=new Insets(0, 10, 0, 0);
		c.fill=GridBagConstraints.BOTH;
		c.gridy=0;
		for (IndicatorParameter param:indicator.getParametersArray()){
			c.gridx=0;
			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);
			c.gridx=1;
			if (param.getParameterType()==IndicatorParameterType.INTEGER){
				p.add(param.getIntSpinner(), c);
			} else if (param.getParameterType()==IndicatorParameterType.DOUBLE){
				p.add(param.getDoubleSpinner(), c);
			} else if (param.getParameterType()==IndicatorParameterType.COLOR){
				p.add(param.getColorChooser(), c);
			} else if (param.getParameterType()==IndicatorParameterType.BOOLEAN){
				p.add(param.getBooleanChooser(), c);
			}
			c.gridy++;
		}
		// The last row is a 250-pixel strut spanning both columns, so the grid keeps that width
		// even with no parameters.
		c.gridx=0;
		c.gridwidth=2;
		p.add(Box.createHorizontalStrut(250), c);

		// Clearing first means that repeat calls replace the grid instead of stacking another
		// copy; revalidate and repaint make the change visible.
		settingsPanel.removeAll();
		settingsPanel.add(p, Box.createVerticalStrut(20));
		settingsPanel.revalidate();
		settingsPanel.repaint();
	}


	@Override
	public void createDataset() {
		// Clearing first keeps the list at one annotation even if createDataset runs again.
		axisAnnotations.clear();
		XYRangeValueAnnotation x=new XYRangeValueAnnotation();

		level1=point1;
		x.setValue(point1);
		// The label is shortName with the formatted price appended and no space between them.
		x.setLabel(shortName+Util.toCourency(point1));
		axisAnnotations.add(x);

	}

	@Override
	public void updateDataset() {
		level1=point1;
		axisAnnotations.get(0).setValue(point1);
		axisAnnotations.get(0).setLabel(shortName+ Util.toCourency(point1));
	}



	@Override
	public void configure() {
		// The color is read from the parameter on each call, so a color picked in the pop-over
		// appears after the next configure.
		axisAnnotations.get(0).setLabelPaint(getParameters().get("Line Color").getColorValue());
		axisAnnotations.get(0).setPaint(getParameters().get("Line Color").getColorValue());

		// Stroke and label anchors go to every annotation, while color goes only to the first.
		for (XYRangeValueAnnotation x:axisAnnotations){
			x.setStroke(dashedStroke1);
			x.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			x.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);

		}
	}

	@Override
	public Object getRenderer() {
		// Callers get null here and must not assume that this drawing has a renderer.
		return null;
	}

	@Override
	public void setData(ChartData data) {
		this.data=data;
	}


	@Override
	public WebPanel getButton(){
		return buttonPanel;
	}

	@Override
	public XYSeriesCollection getDataset() {
		return datasetX;
	}

	public double getPoint1() {
		return point1;
	}

	public void setPoint1(double point1) {
		this.point1 = point1;
	}

	public double getPoint2() {
		return point2;
	}

	public void setPoint2(double point2) {
		this.point2 = point2;
	}

	@Override
	public ArrayList<XYRangeValueAnnotation> getAxisAnnotations() {
		// Returns the live list, not a copy, so callers that add or remove entries change what
		// updateDataset and configure work on.
		return axisAnnotations;
	}
}
