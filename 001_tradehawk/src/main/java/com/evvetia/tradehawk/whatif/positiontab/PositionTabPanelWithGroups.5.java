package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.date.DateListener;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.table.WhatIfCompColumns;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTable;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;

public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages {
	/**
	 * Random per instance and handed to both table models, both tables and the chart, so they all
	 * carry the same key.
	 */
	private String					key							= UUID.randomUUID().toString();
	private WhatIfTradeTableModel	modelTrades;
	private ArrayList<WhatIfPositionRecord>		positions	= new ArrayList<WhatIfPositionRecord>();
	/**
	 * Sorted by date, so playIndex counts through the dates in order, and results.size() sets the
	 * upper bound for the playback buttons.
	 */
	private TreeMap<Date, Map<Double, PositionResult>>			results	= new TreeMap<Date, Map<Double, PositionResult>>();
	private ArrayList<TreeMap<Date,Map<Double,PositionResult>>>groupResultsArray = new ArrayList<TreeMap<Date,Map<Double,PositionResult>>>();
	private PNLChartWithGroups						pnlChart;
	private PNLChart						monteChart;
	private WebDateField					d1;
	private WebDateField					d2;
	private WebCheckBox						firstDate;
	private WebCheckBox						secondDate;
	private WebLabel						secondDateLabel				= ComponentFactory.getTHLabel("2nd Date");
	private boolean							isDateTrigger				= false;
	private WebPanel						playPanel;
	private ChartMode						chartMode					= ChartMode.PNL;
	private WhatIfCompTable					table;
	private WhatIfCompTable			th;
	private WhatIfCompTableModel			model;
	private WhatIfCompTableModel	mh;
	private WebScrollPane					sp;
	private ArrayList<WhatIfMarkerRecord>					markerdata = new ArrayList<WhatIfMarkerRecord>();
	private WebPanel dateSelectionPanel;
	private WebButton toExp;
	private WebButton toToday;
	private WebButton	play;
	private boolean						stopPlay					= false;;
	private WebSpinner							delay;
	private int								playIndex					= 0;
	private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<GroupPositionPanel>();
	private boolean isAutoUpdate = false;


	private WebPanel createTablePanel() {
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new BorderLayout());
		sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);

		model = new WhatIfCompTableModel(key);
		model.setColumns(WhatIfCompColumns.columns);
		table = new WhatIfCompTable(model, key);
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);
		sp.setViewportView(table);

		WebPanel content = ComponentFactory.getWebPanel();
		 content.setLayout(new BorderLayout());
		 
		 WebScrollPane sph = new WebScrollPane();
		sph.setStyleId(DefaultStyles.th_scrollpane);
		
		sph.setBorder(BorderFactory.createEmptyBorder());
		sp.setBorder(BorderFactory.createEmptyBorder());

		mh = new WhatIfCompTableModel(key);
		mh.setColumns(WhatIfCompColumns.columns);
		th = new WhatIfCompTable(mh, key);
		th.setStyleId(DefaultStyles.thtable);
		th.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);
		
		
		// The header scroll pane is one row tall, so th shows a single row pinned above the
		// scrolling main table.
		sph.setPreferredHeight(th.getRowHeight());
		sph.setViewportView(th);
		content.add(sph, BorderLayout.NORTH);
		content.add(sp, BorderLayout.CENTER);
		p.add(content, BorderLayout.CENTER);
		return p;
	}

	private WebPanel createMonteCarloChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		monteChart = new PNLChart();
		p.add(monteChart.createMonteChartPanel(results), BorderLayout.CENTER);
		return p;
	}

	private WebPanel createChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		// The chart is given this panel's positions and markerdata lists rather than copies made
		// here. modelTrades must be assigned before this runs, or getData() has nothing to call
		// on.
		pnlChart = new PNLChartWithGroups(true, positions, modelTrades.getData(), key, markerdata);
		// Group panels and their results are passed by list, so groups added to these lists later
		// reach the chart without rebuilding it.
		p.add(pnlChart.createChartPanel(this.groupsArray, this.groupResultsArray), BorderLayout.CENTER);
		return p;
	}

	private WebPanel createChartMenu() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		dateSelectionPanel = createDateSelectionPanel();
		p.add(dateSelectionPanel);
		return p;
	}

	private WebPanel createDateSelectionPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		
		WebButton menu = new WebButton("");
		menu.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(this.getClass().getResource(
				Util.getThemeName() + "/images/buttons/quick-menu.png"));
		menu.setIcon(icon);
		menu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showChartMenu(menu);
			}
		});

		d1 = new WebDateField();
		d2 = new WebDateField();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		d1.setDateFormat(formatter);
		d2.setDateFormat(formatter);
		// This replaces the date-only format set just above for d1, so d1 also shows hours and
		// minutes while d2 stays date-only.
		d1.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		d1.addDateListener(new DateListener() {

			@Override
			public void dateChanged(Date date) {
				try {
					// Recalculation from the date field happens only while isDateTrigger is set,
					// so dates set from code while it is false do not run calculate().
					if (isDateTrigger) {
						calculate();
					}
				} catch (Exception e) {

					Util.handleException(e);
				}
			}
		});

		d2.addDateListener(new DateListener() {
			@Override
			public void dateChanged(Date date) {
				try {
					if (isDateTrigger) {
						calculate();
					}

				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		});
		
		this.firstDate = new WebCheckBox(Util.languageUtil.getString("1st Date"), true);
		this.secondDate = new WebCheckBox(Util.languageUtil.getString("2nd Date"), true);
		ActionListener dateCheckBoxListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		};

		this.firstDate.addActionListener(dateCheckBoxListener);
		this.secondDate.addActionListener(dateCheckBoxListener);

		// isDateTrigger starts false, so setting the initial date here does not recalculate unless
		// the flag was switched on earlier.
		d1.setDate(new Date());

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The mode is picked by matching the button text. Renaming a button without
				// updating the string leaves chartMode unchanged, although calculate() still runs.
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("P&L")) {

					chartMode = ChartMode.PNL;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theo")) {
					chartMode = ChartMode.THEO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Gamma")) {
					chartMode = ChartMode.GAMMA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Vega")) {
					chartMode = ChartMode.VEGA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theta")) {
					chartMode = ChartMode.THETA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Rho")) {
					chartMode = ChartMode.RHO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Delta")) {
					chartMode = ChartMode.DELTA;
				}
				// The table gets the new mode before calculate() so both use the same mode.
				table.setChartMode(chartMode);
				calculate();
			}
		};

		GroupPane group = new GroupPane();

		WebToggleButton pnlButton = new WebToggleButton(DefaultStyles.header_togglebutton, "P&L", listener);
		WebToggleButton theoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theo", listener);
		WebToggleButton deltaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Delta", listener);
		WebToggleButton gammaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Gamma", listener);
		WebToggleButton vegaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Vega", listener);
		WebToggleButton thetaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theta", listener);
		WebToggleButton rhoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Rho", listener);

		pnlButton.setSelected(true);

		group.add(pnlButton, theoButton, deltaButton, gammaButton, vegaButton, thetaButton, rhoButton);

		// DVD Play
		this.playPanel = ComponentFactory.getWebPanel();
		this.playPanel.setLayout(new HorizontalFlowLayout());
		GroupPane playPane = new GroupPane();
		this.playPanel.add(playPane);
		// Playback controls stay hidden until play mode is entered.
		this.playPanel.setVisible(false);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/SkipBack_Icon.png"));

		WebToggleButton beginButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/SkipForward_Icon.png"));
		WebToggleButton endButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Rewind_Icon.png"));
		WebToggleButton bButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		WebToggleButton playButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Stop_Icon.png"));
		WebToggleButton pauseButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/FastForward_Icon.png"));
		WebToggleButton fButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		// Delay between playback steps, in milliseconds according to the label beside it.
		this.delay = ComponentFactory.getIntSpinner(100, 0, 10000, 100, 0);
		
		playPane.add(beginButton,bButton, playButton, pauseButton,fButton,endButton);
		this.playPanel.add(new Component[] { Box.createVerticalStrut(10), ComponentFactory.getValueLabel("Speed (ms)"), this.delay });

		// Fast Forward
		fButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Setting stopPlay halts any running playback before the index is moved by hand.
				stopPlay = true;
				// Caps the index at the last date. With empty results this sets it to -1.
				if (playIndex >= results.size() - 1) {
					playIndex = results.size() - 1;
				}
				playData();
			}
		});
		// Backward
		bButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stopPlay = true;
				// Steps back two entries and clamps at 0 so the index never goes negative.
				playIndex--;
				playIndex--;
				if(playIndex < 0) {
					playIndex = 0;
				}
				playData();
			}
		});
		// End
		endButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stopPlay = true;
				// Jumps to the last date. Empty results give -1.
				playIndex = results.size() - 1;
				playData();
			}
		});
		// Begin
		beginButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stops playback and restarts from the first date.
				stopPlay = true;
				playIndex = 0;
				playData();
			}
		});

		// play
		playButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stopPlay = false;
				// Starting from the epoch means any real expiration is later. The loop keeps the
				// latest expiration among selected, non-zero-size positions of type 1 across all
				// groups. If none match, the value stays at the epoch.
				Date tmpExp = new Date(0);
				for (int index = 0; index < groupsArray.size(); index++) {

					for (WhatIfPositionRecord rec : groupsArray.get(index).getPositions()) {
						if ((rec.getPositionType() == 1) && rec.isIsselected() && rec.getSize()!=0
								&& (rec.getContract().getExpirationDate().after(tmpExp))) {
							tmpExp = rec.getContract().getExpirationDate();
						}
					}
				}
				if(tmpExp == null){
					tmpExp = new Date();
				}
				// Refreshes the display before playback starts.
				updateDisplay(false);
				 // playDataFull runs on its own thread so the Swing event thread stays responsive.
				 // stopPlay is cleared above so it can run, and the pause button ends it by
				 // setting the flag again.
				 new Thread( ()-> playDataFull()).start();
				
			}
		});

		// pause
		pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pause only sets the flag, and the running playback is expected to check it.
				stopPlay = true;
			}
		});

		play = new WebButton(Util.languageUtil.getString("Play"));
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		play.setIcon(icon);
		play.setStyleId(DefaultStyles.header_panelbutton);
		play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPlayMode();

			}
		});

		WebButton pl = new WebButton();
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/Equity_Trade_icon.png"));
		pl.setIcon(icon);
		pl.setStyleId(DefaultStyles.header_panelbutton);
		pl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new pop-over is built on each click, with stats created fresh, and it closes
				// when focus leaves it.
				WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);

				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

				
				container.add(createStatsPanel(), BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(pl, PopOverDirection.down);

			}
		});

		WebButton video = new WebButton();
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		video.setIcon(icon);
		video.setStyleId(DefaultStyles.header_panelbutton);
		video.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		toExp = new WebButton(DefaultStyles.detailsinfobutton, "Expiration");
		toToday = new WebButton(DefaultStyles.detailsinfobutton, "Today");
		// Both jump buttons start hidden.
		toExp.setVisible(false);
		toToday.setVisible(false);

		toToday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Moves the second date to now, then refreshes without the flag passed as true.
				d2.setDate(new Date());
				updateDisplay(false);
			}
		});

		toExp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same scan as in play: d2 is set to the latest expiration of selected,
				// non-zero-size type-1 positions, or to the epoch if there are none.
				Date tmpExp = new Date(0);
				for (int index = 0; index < groupsArray.size(); index++) {

					for (WhatIfPositionRecord rec : groupsArray.get(index).getPositions()) {
						if ((rec.getPositionType() == 1) && rec.isIsselected() && rec.getSize()!=0
								&& (rec.getContract().getExpirationDate().after(tmpExp))) {
							tmpExp = rec.getContract().getExpirationDate();
						}
					}
				}
				if(tmpExp == null){
					tmpExp = new Date();
				}
				d2.setDate(tmpExp);
				updateDisplay(false);

			}

		});
		
		
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-closed.png"));
		WebButton lockButton = new WebButton(icon);
		lockButton.setStyleId(DefaultStyles.header_panelbutton);
		lockButton.addToolTip(ComponentFactory.getValueLabel("Unlock to update time every 30 seconds"));
		lockButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The toggle only flips the flag and swaps the icon. Timed updates read
				// isAutoUpdate elsewhere.
				isAutoUpdate = !isAutoUpdate;
				if(isAutoUpdate) {
					ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-open.png"));
					lockButton.setIcon(icon);
				}else {
					ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-closed.png"));
					lockButton.setIcon(icon);
				}
			}
		});
		
		p.add(menu, Box.createHorizontalStrut(5), firstDate, Box.createHorizontalStrut(5),lockButton, Box.createHorizontalStrut(5),  d1, 
				Box.createHorizontalStrut(5),secondDateLabel , Box.createHorizontalStrut(5),
				d2,
				Box.createHorizontalStrut(5), toToday, Box.createHorizontalStrut(5), toExp, Box.createHorizontalStrut(5),
				group, Box.createHorizontalStrut(5), play, Box.createHorizontalStrut(5),

				pl);
		return p;
	}

	private WebMenu createPositionsmenu() {
		WebMenu create = ComponentFactory.getWebMenu("From existing position");
		TradePositionActivities positionManager = Util.positionManager;

		// One menu item is created per key of the account positions map.
		Map<String, List<TradeHawkPosition>> pos = TradePositionActivities.getAccountPositionsMapByUnderlying();
		for (String underlying : pos.keySet()) {
			// Option symbols are skipped, so only underlyings get menu entries.
			if (Util.isOption(underlying)) {
				continue;
			}

			WebMenuItem item = new WebMenuItem(underlying);
			// The symbol travels in the action command, so the listener reads it from the event
			// rather than keeping its own copy.
			item.setActionCommand(underlying);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Loading is requested through the message dispatcher instead of being done
					// here directly.
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL,
							e.getActionCommand());
				}
			});
			create.add(item);
		}
		return create;
	}

}
