package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.date.WebDateField;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromSavedData;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfGrouPanelSaveRecord;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveGroup;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveRecord;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages{

	private WebCheckBox c;
	private String key = UUID.randomUUID().toString();
	private String loadedFromKey = null;
	private String underlying;
	private String description;
	private ArrayList<WhatIfTradeRecord> trades = new ArrayList<>();
	private TreeMap<Date, Map<Double, PositionResult>> results = new TreeMap<>();
	private WebDateField d1;
	private WebDateField d2;
	private WebCheckBox firstDate;
	private WebLabel secondDateLabel = ComponentFactory.getTHLabel("2nd Date");
	private ArrayList<Result> breakEvenPoints;
	private WebPanel dateSelectionPanel;
	private WebButton toExp;
	private WebButton toToday;
	private WhatIfPositionPanelSettings settings;
	private WebPanel mainPane;
	private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<>();
	private HeatPanel heatPanel;
	private WebPopOver waitPopOver;

	/**
	 * Finds break-even prices on the chosen date for the last selected group and stores them in
	 * breakEvenPoints; returns early, leaving breakEvenPoints unchanged, when no date is set or no
	 * result grid exists for that day.
	 */
	private void calculateStats(Date secondDate) {

		/*
		 * Find break even points
		 */
		int ndx = 0;
		// The last selected group wins; with no selection, group 0 is used.
		for (int i = 0; i < groupsArray.size();  i++) {
			if (groupsArray.get(i).isSelected())
				ndx = i;
		}
		double mult = 0;

		// Cost is added to each theoretical value below, so a break-even is where cost plus theo
		// crosses zero.
		double cost = groupsArray.get(ndx).getModelPositions().getCost();
		
		ArrayList<Double> prices = new ArrayList<>();
		OGreeks g = new OGreeks();
		

		// A null argument falls back to the date in d2.
		if (secondDate == null)
		secondDate = d2.getDate();
		if (secondDate == null)
			return;
		
		/*
		 * Set the time of day on the second date to 16:15.
		 */
		
		Calendar date = Calendar.getInstance();
		date.setTime(secondDate);
		date.set(Calendar.HOUR_OF_DAY, 16);
		date.set(Calendar.MINUTE, 15);
		date.set(Calendar.SECOND, 0);

		
		Map<Double, PositionResult> dayData = null;

		// Keys are compared by calendar day only; if several keys fall on the same day, the latest
		// one wins because the TreeMap iterates in ascending order.
		for (Date theDate : results.keySet()) {
			if (isSameDay(theDate, secondDate)) {
				dayData = results.get(theDate);			
			}

		}

		
		if (dayData == null)
			return;

		/*
		 * Collect the prices around each point where the pnl changes sign.
		 */
		PositionResult oldVal = null;

		double oldPrice = 0;


			// Walks the coarse price grid in ascending price order and, wherever P&L flips sign
			// between two neighbouring prices, queues a fine 0.01 sweep across that interval.
			for (Map.Entry<Double, PositionResult> entry : dayData.entrySet()) {

				PositionResult value = entry.getValue();

				if (oldVal != null) {

					/*
					 * Found a possible break even
					 */
					if ((oldVal.getPnl() > 0) && (value.getPnl() < 0)) {
						double start = oldPrice;
						double finish = entry.getKey();

						// The sweep runs 0.1 past the upper price, so a 100 to 101 interval yields
						// about 110 candidates, from 100.00 to roughly 101.09.
						for (double i = start; i < finish + 0.1; i += 0.01) {
							prices.add(i);
						}


					} else if (oldVal.getPnl() < 0 && value.getPnl() > 0) {


						/*
						 * Found break even point
						 */

						double start = oldPrice;
						double finish = entry.getKey();
						for (double i = start; i < finish + 0.1; i += 0.01) {
							prices.add(i);

						}

					}
				}

				// The previous price and value must be updated after the comparison so each step
				// compares neighbouring grid points.
				oldPrice = entry.getKey();

				oldVal = value;

			}


		/*
		 * Sort the candidate prices.
		 */
		Collections.sort(prices);
	
		/*
		 * Now run through these prices and generate the expected profit.
		 */
		
		boolean firstTime = true;
		ArrayList<Result> results = new ArrayList<Result>();
			
		// Sweeps from several sign changes are merged into one sorted list; neighbouring
		// candidates may therefore belong to different intervals.
		for (double d1 : prices) {
			double theo = 0;
		
			for (WhatIfPositionRecord rec : groupsArray.get(ndx).getPositions()) {
				if (rec.isIsselected() == false)
					continue;
				// Type 1 is an option, valued at its model theo times size times a 100 multiplier,
				// repriced at candidate price d1 with the bid/ask midpoint as the price input.
				// Type 0 is stock, valued at size times price. Unselected records are skipped.
				if (rec.getPositionType() == 1) {
					OptionContract c = rec.getContract();
					g.calcGreeks(c, d1,  ((c.getBid() + c.getAsk())/2.0) , secondDate.getTime());
					theo += c.getTheo() * rec.getSize() * 100;

					if (firstTime) {
						firstTime = false;
					}
				}  else if (rec.getPositionType() == 0) {
					theo += rec.getSize() * d1;
				} 

			}

			Result r = new Result();
			r.stockPrice = d1;
			r.value = cost + theo;
			results.add(r);
		}
		
		/*
		 * Now find where value swithes from + to - and - to + in results.
		 */
		breakEvenPoints = new ArrayList<>();
		
		// A crossing is recorded at the second price of the pair, so the reported break-even is
		// the first candidate on the far side of zero.
		for (int i = 0; i < results.size();i++) {
			Result r = results.get(i);
			if (i < results.size() - 2) {
				Result r2 = results.get(i+1);
				if (r.value > 0) {
					if (r2.value <= 0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				} else if (r.value < 0) {
					if (r2.value >= 0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				}
			}
		}
	}


	/**
	 * Shows a "Creating group" pop-over on the EDT, then blocks the calling thread for one second,
	 * so calling this on the EDT delays the UI.
	 */
	public void showWait() {
		
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {


		    	waitPopOver = new WebPopOver(PositionTabPanelWithGroups.this);
		    	WebPanel p = new WebPanel();
		    	p.setStyleId(DefaultStyles.detailspanel);
		    	p.setLayout(new FlowLayout(FlowLayout.CENTER));
		    	p.setPreferredHeight(30);		    	
		    	p.setPreferredWidth(300);
		    	
		    	p.add(ComponentFactory.getValueLabel("Creating group"));
		    	WebPanel container = ComponentFactory.getWebPanel();
		    	container.setStyleId(DefaultStyles.detailspanel);
		    	container.setLayout(new BorderLayout());
		    	container.add(Box.createVerticalStrut(5),BorderLayout.NORTH);
		    	container.add(Box.createVerticalStrut(5),BorderLayout.SOUTH);
		    	container.add(Box.createHorizontalStrut(5),BorderLayout.EAST);
		    	container.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
		    	container.add(p, BorderLayout.CENTER);
		    	waitPopOver.add(p);
		    	waitPopOver.setCloseOnFocusLoss(true);
		    	waitPopOver.setPadding(1);
		    	waitPopOver.getRootPane().setOpaque(true);
		    	waitPopOver.show(mainPane, PopOverDirection.down);

			}
		});
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Util.handleException(e);
		}

	
	}
	
	/**
	 * Must follow showWait; waitPopOver is only created there.
	 */
	public void hideWait() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				
				waitPopOver.dispose();
				
			}
			
		});
	}
	

	/**
	 * Reads all saved scenarios for this trader, asks for a name, and writes the whole WHATIFTABS
	 * record back with this panel added or updated. Any failure is reported through a
	 * notification.
	 */
	public void saveThisSenario() {
		try {
			Gson gson = (new Gson());

			GenericSettingsModel data  = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "WHATIFTABS");
			/*
			 * This could be a first save so proessing this gracefully
			 */
			if (data == null)
				data = new GenericSettingsModel();
			// Stays null on a first save, when the stored setting is empty.
			WhatIfSaveRecord loadedData = gson.fromJson(data.getSetting(), WhatIfSaveRecord.class);

			boolean rename = false;
			String name = this.description;
			// Repeats until a non-blank name is given and the user does not ask to rename. A null
			// name means the dialog was cancelled, and nothing is saved.
			do {
				rename = false;
				name = JOptionPane.showInputDialog(Util.languageUtil.getString("Please enter a name for this scenario"),description);
				if (name == null)
					return;
				name = name.strip();
				if (name.length() == 0) {
					JOptionPane.showMessageDialog(this, Util.languageUtil.getString("A name is required.  Please enter a name"));
					continue;
				}
				if (loadedData != null) {

					/*
					 * Now check to see if that name exists.
					 */
					boolean found = false;
					
						// A name clash counts only against other scenarios; records with this
						// panel's key or the key it was loaded from are ignored, so re-saving
						// under the same name does not prompt.
						for (WhatIfGrouPanelSaveRecord rec : loadedData.getTabs()) {
							if (rec.getDescription().equalsIgnoreCase(name) 
									&& (rec.getKey().equalsIgnoreCase(loadedFromKey) || rec.getKey().equalsIgnoreCase(key)) == false) { /// rec.getKey() is in the data, key is this new panels key
								found = true;
								int result = JOptionPane.showConfirmDialog(this, Util.languageUtil.getString("This name already exists.  Whould you like to rename this scenario?"));
								// YES asks for another name, CANCEL aborts, and NO keeps the
								// duplicate name and saves.
								if (result == JOptionPane.YES_OPTION) {
									rename = true;
									break;
								} else if (result == JOptionPane.CANCEL_OPTION) {
									return;
								}
								break;

							}
						}
					
					
				}

			} while ((name != null && name.length() == 0) || rename);


			WhatIfGrouPanelSaveRecord rec = new WhatIfGrouPanelSaveRecord();
			rec.setDescription(name);
			rec.setKey(key);

			rec.setMarkerRecords(settings.getMarkerRecords());
			

			rec.setPriceRangeData(settings.getPriceRangeData());
			rec.setUnderlying(underlying);

			
			/*
			 * Now save groups
			 */
			for (GroupPositionPanel p : this.groupsArray) {
				WhatIfSaveGroup gpr = new WhatIfSaveGroup();
				// The group is added before it is filled; its fields are set through the same
				// reference.
				rec.getGroups().add(gpr);
				gpr.setKey(p.getKey());
				gpr.setName(p.getDescription());
				gpr.setPositionRecords(p.getPositions());
				
				// Trade rows come back untyped from the table model and are cast to
				// WhatIfTradeRecord.
				ArrayList<Object> tradeData = p.getModelTrades().getData();
				ArrayList<WhatIfTradeRecord> trades = new ArrayList<>();
				for (Object o : tradeData) {
					trades.add((WhatIfTradeRecord)o);
				}
				gpr.setTradeRecords(trades);
				
				gpr.removeCash(); // Remove cash from the groups
			}


			if (loadedData == null)
					loadedData = new WhatIfSaveRecord();
					
			// loadedFromKey is passed so the existing entry for a loaded scenario can be matched
			// on save.
			loadedData.addRecord(rec, loadedFromKey);

			GenericSettingsModel settings = new GenericSettingsModel();
			settings.setKey("WHATIFTABS");

			String jsonString = gson.toJson(loadedData);
			settings.setSetting(jsonString);			
			settings.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
			THAPI.saveGenericSettingsForTraderId(settings);
			NotificationManager.showNotification(Util.languageUtil.getString("Scenario ") + name + Util.languageUtil.getString(" saved"));
		} catch (Exception e) {
			Util.handleException(e);
			NotificationManager.showNotification(Util.languageUtil.getString("Could not save scenario"));
		}
	}


	public void loadSavedSenarios(WebButton menu) {


		try {
			WebPopOver popOver = new WebPopOver(this);

			/*
			 * Create a container to add some padding to the controls.
			 */
			WebPanel container = ComponentFactory.getWebPanel();
			container.setLayout(new BorderLayout());
			container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
			container.add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
			container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
			container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);

			container.add(new CreatePositionFromSavedData(popOver), BorderLayout.CENTER);

			popOver.add(container);
			popOver.setCloseOnFocusLoss(true);
			popOver.getRootPane().setOpaque(true);
			popOver.show(menu, PopOverDirection.down);

		} catch (Exception e) {
			Util.handleException(e);
		}

	}

	/**
	 * Switches between single-date and two-date modes on the EDT. Single-date mode hides the first
	 * date, shows the jump buttons and resets d2 to today.
	 */
	private void showFirstDate(boolean show) {
		CoreSwingUtils.invokeOnEventDispatchThread(()-> {
			if (show == false) {
				firstDate.setVisible(false);
				firstDate.setSelected(false);
				d1.setVisible(false);
				secondDateLabel.setText("Date");
				d2.setDate(new Date());

				toToday.setVisible(true);
				toExp.setVisible(true);
				dateSelectionPanel.revalidate();

			} else {
				firstDate.setVisible(true);
				firstDate.setSelected(true);	
				d1.setVisible(true);
				secondDateLabel.setText("2nd Date");
				toToday.setVisible(false);
				toExp.setVisible(false);
				Date tmpExp = new Date(0);
				
				/*
				 * Now get the last expiration date
				 */
				for (int ndx2 = 0; ndx2 < groupsArray.size(); ndx2++) {
					for (WhatIfPositionRecord rec : groupsArray.get(ndx2).getPositions()) {

						if (rec.getPositionType() == 1 
								&& rec.isIsselected() 
								&& (rec.getSize() != 0)
								&& rec.getContract().getExpirationDate().after(tmpExp))
							tmpExp = rec.getContract().getExpirationDate();

					}
				}

				// In two-date mode d2 keeps its current date, or today if it has none.
				tmpExp =  d2.getDate();
				if (tmpExp == null)
					tmpExp = new Date();
				d2.setDate(tmpExp);
				dateSelectionPanel.revalidate();
			}
		});

	}

	
	private WebPanel createHeat() {
		heatPanel = new HeatPanel();
		return heatPanel;
	}


	
	public String getUnderlying() {
		return underlying;
	}
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}


	public WhatIfPositionPanelSettings getSettings() {
		return settings;
	}



	public void setSettings(WhatIfPositionPanelSettings settings) {
		this.settings = settings;
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}

	
	/**
	 * A candidate price and the position value at that price, which is cost plus theo.
	 */
	public class Result {
		public double stockPrice;
		public double value;
	}
}
