/*
 * Holds the state shared by chart indicators: their names, a parameter set kept both by name and
 * in insertion order, a TA-Lib core with its output index holders, a series collection and a
 * sub-plot bound to it. The full constructor also builds a header strip whose remove button and
 * configure pop-over post messages to the shared dispatcher instead of changing the chart
 * directly. The other constructor skips all Swing and plot setup, so buttonPanel and subPlot stay
 * null. Indicators sort by name through compare.
 */
package com.evvetia.tradehawk.charts.indicators;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Because it implements Comparator on itself, any instance can serve as the comparator; compare
 * only uses its two arguments, never the instance it is called on.
 */
public class BaseIndicator implements Comparator<BaseIndicator>{

	private String name;
	private String longName;
	protected int timeIntervalAllowed=0;
	protected int chartInterval=0;

	/**
	 * The map answers lookups by name and the list gives display order; addPrameter writes to
	 * both, but setParameters replaces only the map.
	 */
	protected Map<String, IndicatorParameter> parameters=new TreeMap<String, IndicatorParameter>();
	protected ArrayList<IndicatorParameter> parametersArray=new ArrayList<IndicatorParameter>();
	protected ChartData data;
	/**
	 * TA-Lib output holders: a Core function call writes into these the index of the first valid
	 * output and the number of outputs produced.
	 */
	protected MInteger begin = new MInteger();
	protected MInteger length = new MInteger();
	protected RetCode retCode;
	protected Core coreLib = new Core();
	protected XYSeriesCollection datasetX=new XYSeriesCollection();
	/**
	 * Stays null for instances made through the four-argument constructor, so setDAxis throws on
	 * them.
	 */
	protected XYPlot subPlot=null;
	protected String underlying;
	protected XYTextAnnotation errorAnnotation;
	protected WebPanel buttonPanel;
	private WebButton configureButton;
	private WebPopOver popOver;

	/**
	 * Whatever the flag's value, choosing this overload skips the button strip and the sub-plot,
	 * so getButtonPanel returns null.
	 */
	public BaseIndicator(String name, String longName,int timeIntervalAllowed, boolean isFake) {
		setName(name);
		setLongName(longName);
		this.timeIntervalAllowed=timeIntervalAllowed;

	}




	public BaseIndicator(String name, String longName,int timeIntervalAllowed) {
		setName(name);
		setLongName(longName);
		this.timeIntervalAllowed=timeIntervalAllowed;

		buttonPanel=ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout());

		ImageIcon infoIcon=new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/buttons/cancel.png"));
		WebButton removeButton=new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(infoIcon);
		removeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// getName() is read at click time, so after a later setName the message carries
				// the new name.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_INDICATORS_REMOVED, getName());

			}
		});


		// The button text is fixed to the constructor's name; a later setName does not change it.
		configureButton=new WebButton(name);
		configureButton.setStyleId(DefaultStyles.header_panelbutton);
		configureButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showConfigPopOver();

			}
		});

		buttonPanel.add(removeButton, configureButton, new JSeparator(SwingConstants.VERTICAL));


		// The plot is bound to the datasetX present now; setDatasetX later changes the field but
		// not the plot's dataset.
		subPlot=new XYPlot();
		subPlot.setDataset(this.datasetX);
		subPlot.setRangeAxis(new NumberAxis(name));
		subPlot.setRangeGridlinesVisible(false);
		subPlot.setDomainGridlinesVisible(false);
		// Zero alpha makes the plot background transparent; with auto range on, the range axis
		// rescales to the data.
		subPlot.setBackgroundAlpha(0f);
		subPlot.setOutlineVisible(true);
		subPlot.getRangeAxis().setAutoRange(true);

	}

	/**
	 * Callers add this explicitly; it becomes the next row in the pop-over with a default of 1.
	 */
	public void addPanelSizeParameter(){
		IndicatorParameter p=new IndicatorParameter();
		p.setName("Panel Size");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(1);
        addPrameter(p);
	}

	/**
	 * Builds one grid row per parameter in parametersArray order, a label on the left and an
	 * editor on the right, where LIST parameters get a combo box; the header shows the long name.
	 */
	private WebPanel createConfigPanel(){

		WebPanel container=ComponentFactory.getWebPanel();
		container.setLayout(new BorderLayout());
		container.setStyleId(DefaultStyles.headerpanel);
		container.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		container.add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		container.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		container.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

		WebPanel p=ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();


		c.insets=new Insets(0, 10, 0, 0);
		c.fill=GridBagConstraints.BOTH;
		c.gridy=0;
		for (IndicatorParameter param:getParametersArray()){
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
			} else if (param.getParameterType()==IndicatorParameterType.LIST){
				p.add(param.getComboBox(), c);
			}
			c.gridy++;
		}
		// A final 250-pixel strut spans both columns, so the grid keeps that width even with no
		// parameters.
		c.gridx=0;
		c.gridwidth=2;
		p.add(Box.createHorizontalStrut(250), c);



		WebPanel main=ComponentFactory.getWebPanel();
		main.setLayout(new BorderLayout());


		WebButton update=new WebButton("Update");
		update.setStyleId(DefaultStyles.acceptbutton);
		WebButton cancel=new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);

		WebPanel footer=ComponentFactory.getWebPanel();
		footer.setLayout(new VerticalFlowLayout(10, 10));
		footer.add(Box.createVerticalStrut(10), new JSeparator());

		WebPanel p1=ComponentFactory.getWebPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p1.add(cancel, update);
		footer.add(p1);

		WebPanel header=ComponentFactory.getWebPanel();
		header.setLayout(new VerticalFlowLayout(10, 10));
		header.add(ComponentFactory.getTHLabel(getLongName()));
		header.add(new JSeparator());
		header.add(Box.createVerticalStrut(10));

		main.add(header, BorderLayout.NORTH);
		main.add(p, BorderLayout.CENTER);
		main.add(footer, BorderLayout.SOUTH);


		update.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The payload is null, so the message does not say which indicator changed.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_INDICATORS_UPDATED, null);
				popOver.dispose();
			}
		});

		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();

			}
		});

		container.add(main, BorderLayout.CENTER);


		return container;

	}

	/**
	 * Each click disposes any pop-over still open and builds a new one around a newly built panel,
	 * so this class keeps at most one open per indicator.
	 */
	private void showConfigPopOver(){

		if (popOver!=null){
			popOver.dispose();
		}
		popOver=new WebPopOver(configureButton);
		WebPanel pp=createConfigPanel();
		popOver.add(pp);
		popOver.setCloseOnFocusLoss(false);
		popOver.setPadding(1);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		popOver.show(configureButton, PopOverDirection.down);

	}




	/**
	 * Gives the sub-plot the passed axis as its domain axis; this needs the full constructor,
	 * because subPlot is null otherwise.
	 */
	public void setDAxis(ValueAxis x){
		subPlot.setDomainAxis(x);
	}

	/**
	 * A parameter whose name is already present replaces the map entry but is still appended to
	 * the list, so the pop-over then shows both rows.
	 */
	public void addPrameter(IndicatorParameter param){
		parameters.put(param.getName(), param);
		parametersArray.add(param);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Swing lists and combo boxes that render items through toString show the long name.
	 */
	@Override
	public String toString() {
		return longName;
	}



	public Map<String, IndicatorParameter> getParameters() {
		return parameters;
	}

	public ArrayList<IndicatorParameter> getParametersArray() {
		return parametersArray;
	}

	public void setParameters(Map<String, IndicatorParameter> parameters) {
		this.parameters = parameters;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}




	public ChartData getData() {
		return data;
	}

	public void setData(ChartData data) {
		this.data = data;
	}



	public XYSeriesCollection getDatasetX() {
		return datasetX;
	}

	public void setDatasetX(XYSeriesCollection datasetX) {
		this.datasetX = datasetX;
	}


	public String getUnderlying() {
		return underlying;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}


	public int getChartInterval() {
		return chartInterval;
	}

	public void setChartInterval(int chartInterval) {
		this.chartInterval = chartInterval;
	}


	public WebPanel getButtonPanel() {
		return buttonPanel;
	}

	public void setButtonPanel(WebPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
	}


	/**
	 * Uses case-sensitive String.compareTo, so "RSI" sorts before "ema"; a null name throws
	 * NullPointerException.
	 */
	@Override
	public int compare(BaseIndicator o1, BaseIndicator o2) {
		return o1.name.compareTo(o2.name);
	}



}
