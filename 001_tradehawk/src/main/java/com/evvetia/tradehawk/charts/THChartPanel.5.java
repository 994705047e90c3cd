package com.evvetia.tradehawk.charts;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.extended.list.WebCheckBoxList;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.orats.OratsUtil;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Chart panel with side panels for range and fundamentals display, zoom
 * controls, implied and historical volatility selection, and relative-to
 * comparison.
 */
public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages

{
	/**
	 * Must be assigned before createGeneralPanel runs, because createXYZoom and createYZoom read
	 * it while building their controls.
	 */
	private ChartSettings chartSettings;
	private String optionSymbol = "";
	private ChartData chartData = new ChartData();
	
	/**
	 * Every listener in this panel dereferences this chart, so it must be set before any control
	 * can fire.
	 */
	private THChart webChartPanel;	

	private JProgressBar daySlider;
	private JProgressBar yearSlider;

	private WebLabel s1highLabel;
	private WebLabel s1lowLabel;
	private WebLabel s2highLabel;
	private WebLabel s2lowLabel;
			
	
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;

	// volatilities
	private CheckBoxListModel<String> volatilityModel = new CheckBoxListModel<>();
	private CheckBoxListModel<String> volatilityModelAdj = new CheckBoxListModel<>(); // earnings adj
	private CheckBoxListModel<String> historicalModel = new CheckBoxListModel<>();
	private WebCheckBox includeUnderlying = new WebCheckBox("Include underlying chart");
	/**
	 * The volatility listeners cast its selected item to Integer, so the combo box must hold only
	 * Integer items and have one selected before volatility is switched on.
	 */
	private WebComboBox rollingPeriod;

	/**
	 * Mirrors volatilitySwitch; the selection list listeners use it to decide whether a checkbox
	 * change should rebuild the volatility dataset right away.
	 */
	private boolean isVolatilityOn = false;

	/**
	 * Starts disabled, so it can only be toggled once other code enables it.
	 */
	private WebSwitch volatilitySwitch = new WebSwitch(false);

	private WebSwitch relativeToSwitch = new WebSwitch(false);

	// general / fundamentals panel
	private WebPanel createGeneralPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true, false));

		WebPanel rangeContainer = ComponentFactory.getWebPanel();
		rangeContainer.setLayout(new BorderLayout());

		WebPanel rangePanel = ComponentFactory.getWebPanel();
		rangePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		s1lowLabel = ComponentFactory.getValueLabel("0");
		rangePanel.add(s1lowLabel, c);
		
		// The title spans all three columns of row 0 at gridx 0, sharing row 0 with the low and
		// high labels in the outer columns.
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		WebLabel l = ComponentFactory.getSimpleLabel("Day's Range");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		rangePanel.add(l, c);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.weightx = 1.0;
		c.gridwidth = 1;
		s1highLabel = ComponentFactory.getValueLabel("0");
		s1highLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rangePanel.add(s1highLabel, c);

		daySlider = new JProgressBar();
		daySlider.setValue(0);
		daySlider.setString("0");
		daySlider.setStringPainted(true);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		rangePanel.add(daySlider, c);

		// year

		WebPanel yearContainer = ComponentFactory.getWebPanel();
		yearContainer.setLayout(new BorderLayout());

		WebPanel yearPanel = ComponentFactory.getWebPanel();
		yearPanel.setLayout(new GridBagLayout());
		// The same constraints object is reused, so anchor and gridwidth keep their last values
		// from the day panel until they are set again.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		s2lowLabel = ComponentFactory.getValueLabel("0");
		yearPanel.add(s2lowLabel, c);
		
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		l = ComponentFactory.getSimpleLabel("52 Wk Range");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		yearPanel.add(l, c);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.weightx = 1.0;
		c.gridwidth = 1;
		s2highLabel = ComponentFactory.getValueLabel("0");
		s2highLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		yearPanel.add(s2highLabel, c);

		yearSlider = new JProgressBar();
		yearSlider.setValue(0);
		yearSlider.setString("0");
		yearSlider.setStringPainted(true);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		yearPanel.add(yearSlider, c);

		rangeContainer.add(rangePanel, BorderLayout.CENTER);
		yearContainer.add(yearPanel, BorderLayout.CENTER);

		p.add(	rangeContainer,
				Box.createVerticalStrut(10),
				yearContainer,
				Box.createVerticalStrut(10),				
				ComponentFactory.getValueLabel("FUNDAMENTALS"),
				Box.createVerticalStrut(5),
				new JSeparator(),
				createFundamentalsPanel(),
				Box.createVerticalStrut(10),
				new JSeparator(),
				Box.createVerticalStrut(10),
				// turn on / off
				createTradeOnOff(),
				createOverlayOnOff(),
				createCompareTo(),
				createRelativeTo(),
				createVolatilityOnOff(),
				createYZoom(),
				createXYZoom()
				);
		return p;
	}


	/**
	 * Checkbox state is read from chartSettings only when the panel is built; after that each
	 * click flips the stored flag and does not read the checkbox.
	 */
	private WebPanel createXYZoom() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		WebCheckBox x = new WebCheckBox("X Axis", chartSettings.isHorizontalZoom());
		WebCheckBox y = new WebCheckBox("Y Axis", chartSettings.isVerticalZoom());

		p.add(
			ComponentFactory.getSimpleLabel("Mouse will zoom"),
			Box.createHorizontalStrut(10),
			x,
			y);
				
		x.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the saved value rather than reading x.isSelected(), so the setting and the
				// checkbox stay in step only while every toggle goes through this listener.
				chartSettings.setHorizontalZoom( !chartSettings.isHorizontalZoom() );
				// Both axes are reapplied so the chart panel always matches the two saved flags,
				// whichever one changed.
				webChartPanel.getPanel().setDomainZoomable(chartSettings.isHorizontalZoom());
				webChartPanel.getPanel().setRangeZoomable(chartSettings.isVerticalZoom());
			}
		});	
		
		y.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chartSettings.setVerticalZoom( !chartSettings.isVerticalZoom() );
				webChartPanel.getPanel().setDomainZoomable(chartSettings.isHorizontalZoom());
				webChartPanel.getPanel().setRangeZoomable(chartSettings.isVerticalZoom());
			}
		});	
		
		return p;
	}
	

	/**
	 * Shows the saved vertical zoom level 0, 1 or 2. For any other value no button starts
	 * selected.
	 */
	private WebPanel createYZoom() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		WebToggleButton no = new WebToggleButton(DefaultStyles.header_togglebutton, "None");
		WebToggleButton one = new WebToggleButton(DefaultStyles.header_togglebutton, "1 x");
		WebToggleButton two = new WebToggleButton(DefaultStyles.header_togglebutton, "2 x");
		GroupPane g = new GroupPane(no, one, two);

		if(chartSettings.getyAutoZoom() == 0)
			no.setSelected(true);
		else if(chartSettings.getyAutoZoom() == 1)
			one.setSelected(true);
		else if(chartSettings.getyAutoZoom() == 2)
			two.setSelected(true);
				   
		p.add(
			ComponentFactory.getSimpleLabel("Vertical zoom"),
			Box.createHorizontalStrut(10),
			g);

		no.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The clicked level goes straight to the chart; this class does not write it back
				// to chartSettings.
				webChartPanel.zoomY(0);
			}
		});

		one.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.zoomY(1);
			}
		});

		two.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.zoomY(2);
			}
		});
		
		return p;
	}
	
	
	/**
	 * Adds six implied, six earnings-adjusted and five historical entries to models held in
	 * fields, so calling it again would append duplicates.
	 */
	private WebPanel createVolatilityOnOff() {

		volatilityModel.add(new CheckBoxCellData("iv 10 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 20 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 30 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 60 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 90 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 1 Year"));
		
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 10 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 20 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 30 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 60 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 90 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 1 Year"));
		
		// Index 2 is the third entry added above, "iv 30 Day", which is the default selection.
		volatilityModel.get(2).setSelected(true); // startup 30 day

		historicalModel.add(new CheckBoxCellData("Close to Close"));
		historicalModel.add(new CheckBoxCellData("Overnight"));
		historicalModel.add(new CheckBoxCellData("Intraday"));
		historicalModel.add(new CheckBoxCellData("Rogers Satchell"));
		historicalModel.add(new CheckBoxCellData("Yang Zhang"));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
				
		volatilitySwitch.setSwitchComponents("On", "Off");
		// Disabled at creation; the On/Off switch cannot be used until it is enabled elsewhere.
		volatilitySwitch.setEnabled(false);
		
		ImageIcon icon = new ImageIcon(this.getClass().getResource( Util.getThemeName() + "/images/buttons/add.png"));
		final WebButton b = new WebButton("Select", icon);
		b.setStyleId(DefaultStyles.header_panelbutton);		
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new selection panel and popover are built on each click, while the models are
				// shared, so checkbox choices persist between openings.
				WebPanel pp = createVolatilitySelectionPanel();

				WebPopOver popOver = new WebPopOver(THChartPanel.this);
				popOver.add(pp);
				// The popover closes when it loses focus, so no explicit close handling is needed.
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(b, PopOverDirection.up);
			}
		});
		
		volatilitySwitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				isVolatilityOn = volatilitySwitch.isSelected();
				// Static flag shared with OratsUtil, so turning it on or off here affects every
				// place that reads it, not just this chart.
				OratsUtil.loadOrats = isVolatilityOn;
				if( !isVolatilityOn) {
					// Turning off removes the volatility series and then redraws the chart in its
					// current mode, interval and overlay state.
					webChartPanel.removeVolatilityDataset();
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
				}
				else {
					// Data is loaded before the dataset is built from the current model selections
					// and rolling period.
					chartData.loadOratsData();
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());
				}
			}
		});		

		p.add(volatilitySwitch, Box.createHorizontalStrut(10), ComponentFactory.getValueLabel("Implied Volatility"), Box.createHorizontalStrut(10), b );

		return p;
	}


	/**
	 * Each list listener rebuilds the whole volatility dataset from all three models on any
	 * checkbox change, but only while volatility is on; changes made while it is off take effect
	 * when the switch is turned on.
	 */
	private WebPanel createVolatilitySelectionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebCheckBoxList volatilityList = new WebCheckBoxList<>(volatilityModel);
		volatilityList.setSelectOnHover(true);
		volatilityList.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});

		WebCheckBoxList volatilityListAdj = new WebCheckBoxList<>(volatilityModelAdj);
		volatilityListAdj.setSelectOnHover(true);
		volatilityListAdj.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});
		
		WebCheckBoxList historicalList = new WebCheckBoxList<>(historicalModel);
		historicalList.setSelectOnHover(true);
		historicalList.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});

		WebPanel impliedpanel = ComponentFactory.getWebPanel();
		impliedpanel.setLayout(new VerticalFlowLayout());
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(ComponentFactory.getTHLabel("Implied Volatility"));
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(new JSeparator());
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(volatilityList);

		WebPanel impliedpanelAdj = ComponentFactory.getWebPanel();
		impliedpanelAdj.setLayout(new VerticalFlowLayout());
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(ComponentFactory.getTHLabel("Implied Volatility (Earnings Adj)"));
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(new JSeparator());
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(volatilityListAdj);

		WebPanel histPanel = ComponentFactory.getWebPanel();
		histPanel.setLayout(new VerticalFlowLayout());
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(ComponentFactory.getTHLabel("Historical Volatility"));
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(new JSeparator());
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(historicalList);

		WebPanel periodPanel = ComponentFactory.getWebPanel();
		periodPanel.setLayout(new HorizontalFlowLayout(1, false));
		// rollingPeriod is a single shared component, so adding it to a new panel each time
		// detaches it from the previous popover.
		periodPanel.add(ComponentFactory.getTHLabel("Rolling Period"), Box.createHorizontalStrut(5), rollingPeriod);		
		histPanel.add(Box.createVerticalStrut(5), periodPanel);		

		WebPanel bottom = ComponentFactory.getWebPanel();
		bottom.setLayout(new VerticalFlowLayout());
		bottom.add(Box.createVerticalStrut(10));
		bottom.add(new JSeparator());
		bottom.add(Box.createVerticalStrut(10));

		WebPanel h1 = ComponentFactory.getWebPanel();
		h1.setLayout(new HorizontalFlowLayout());
		// includeUnderlying is only read when a dataset is rebuilt, so toggling it alone does not
		// redraw the chart.
		h1.add(Box.createHorizontalStrut(10), includeUnderlying);

		bottom.add(h1);
		bottom.add(Box.createVerticalStrut(10));

		WebPanel northContainer = ComponentFactory.getWebPanel();
		northContainer.setLayout(new HorizontalFlowLayout());
		northContainer.add(impliedpanel, Box.createHorizontalStrut(5), impliedpanelAdj, Box.createHorizontalStrut(5), histPanel);
		
		p.add( northContainer, BorderLayout.CENTER);
		p.add( bottom, BorderLayout.SOUTH );

		p.add( Box.createHorizontalStrut(10), BorderLayout.WEST );
		p.add( Box.createHorizontalStrut(10), BorderLayout.EAST );

		return p;
	}


	private WebPanel createRelativeTo() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Replaces the switch created in the field initializer, so any listener attached before
		// this call is lost.
		relativeToSwitch = new WebSwitch(false);
		relativeToSwitch.setSwitchComponents("On", "Off");
		// The comparison symbol is read only when the switch turns on; editing the text afterwards
		// has no effect until the switch is cycled.
		final WebTextField text = new WebTextField("SPY");
		text.setColumns(7);
        text.setHorizontalAlignment(SwingConstants.CENTER);

        relativeToSwitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(relativeToSwitch.isSelected()) {					
					// "RelativeOn" and "" are the two values updateSwiches receives here, one for
					// each switch state.
					updateSwiches("RelativeOn");					
					// Mode and symbol must be set before loadChartData so the comparison symbol is
					// loaded alongside the equity.
					chartDisplayMode = ChartDisplayMode.EQUITY_AND_EQUITY;
					// Upper-cased so a lower-case entry names the same symbol.
					optionSymbol = text.getText().toUpperCase();

					loadChartData();
					webChartPanel.createRelativePerformanceChart();
				}
				else {
					// Turning off resets to plain equity, clears the symbol on the chart and
					// restores the normal panel, undoing the relative chart.
					updateSwiches("");							
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					optionSymbol = "";
					webChartPanel.setOptionSymbol(optionSymbol);
					webChartPanel.restoreChartPanel();
				}
			}
		});

		p.add(relativeToSwitch, Box.createHorizontalStrut(10), ComponentFactory.getValueLabel("Relative to"), Box.createHorizontalStrut(10), text );
		return p;
	}

}
