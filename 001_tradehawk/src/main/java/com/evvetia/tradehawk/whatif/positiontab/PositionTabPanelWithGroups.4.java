package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages {

	public class Result {
		public double stockPrice;
		public double value;
	}

	private String key = UUID.randomUUID().toString();
	private String underlying;

	private double trade = 0;
	private WhatIfTradeTable tableTrades;
	private WhatIfTradeTableModel modelTrades;
	private ArrayList<WhatIfPositionRecord> positions = new ArrayList<>();
	private ArrayList<WhatIfPositionRecord> originalPositions = new ArrayList<>();
	private Map<String, WhatIfPositionRecord> saveMap = new TreeMap<String, WhatIfPositionRecord>();

	private PNLChartWithGroups pnlChart;

	private WebDateField d2;
	private boolean isDateTrigger = false;

	private ArrayList<Result> breakEvenPoints;

	private boolean recalculatePriceRange = true;

	private ArrayList<WhatIfMarkerRecord> markerdata = new ArrayList<>();

	private OptionSeries optionSeries;

	private boolean initialized = false;

	private WebLabel maxProfit;
	private WebLabel maxLoss;
	private WebLabel maxProfitAt;
	private WebLabel maxLossAt;
	private WebLabel costLabel;
	private WebLabel valueLabel;
	private WebLabel pnlLabel;

	private double stockPrice = 0;
	private double importedCash = 0;

	private MarkersPanel markersPanel;

	private double iVol = 0d;

	private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<>();

	/**
	 * Handles dispatcher messages meant for this panel. Each message is matched to the panel by
	 * its random key, compared ignoring case. The message data is a colon-separated string or
	 * JSON, depending on the type. All UI and model changes are posted to the event dispatch
	 * thread.
	 */
	@Override
	public synchronized void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CREATE_GROUP) {
			// Expected form is key:name, optionally followed by :third. The third field is passed
			// as the first argument of createGroup, or "" when it is absent.
			String[] data = item.getData().split(":");
			if (!key.equalsIgnoreCase(data[0])) {
				return;
			}
			showWait();
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					String[] data = item.getData().split(":");
					if (data.length > 2) {
						createGroup(data[2], data[1], false);
					} else {
						createGroup("", data[1], false);
					}
				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					updateDisplay(false);
				}
			});
			// The work is only queued at this point, so hideWait runs right after it is posted,
			// not after the group is created.
			hideWait();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SELECTED_GROUP_CHANGED) {
			String[] data = item.getData().split(":");
			// For this message the panel key is the second field and the group key is the first.
			// Exactly the matching group ends up selected.
			if (data[1].equalsIgnoreCase(key)) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						for (GroupPositionPanel rec : groupsArray) {
							if (rec.getKey().equalsIgnoreCase(data[0])) {
								rec.setSelected(true);
							} else {
								rec.setSelected(false);
							}
						}
						updateDisplay(false);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			Gson gson = new Gson();
			WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						// Every selected group gets the new trade, and the display is redrawn once
						// per selected group.
						for (GroupPositionPanel p : groupsArray) {
							if (p.isSelected()) {
								p.getModelTrades().addData(rec);
								p.calcPositions();
								p.calculateRealTime();
								updateDisplay(true);
							}
						}
					}
				});
			}
		}
		// This starts a new if chain, so a message of any type is also tested against the branches
		// below. Expected data is key:a:symbol:b, and the symbol's mid price is (bid + ask) / 2. A
		// symbol missing from the series gives a price of 0.
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_UPDATE_FROM_STRIKE_CHART) {
			String[] data = item.getData().split(":");
			if (key.equalsIgnoreCase(data[0])) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							double price = 0d;
							if (optionSeries.getContracts().containsKey(data[2])) {
								price = ((OptionContract) optionSeries.getContracts().get(data[2])).getBid() + ((OptionContract) optionSeries.getContracts().get(data[2])).getAsk();
								price = price / 2d;
							}
							modelTrades.updateSymbol(data[1], data[2], price, data[3]);
							modelTrades.fireTableDataChanged();
							calcPositions();
							// The date trigger is switched off during recalculation and switched
							// back on afterwards.
							isDateTrigger = false;
							calculate();
							isDateTrigger = true;
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_DEL_POSITION_CONTRACT) {
			Gson gson = new Gson();
			WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							modelTrades.delData(rec);
							calcPositions();
							isDateTrigger = false;
							// The date is reset before recalculation so the chart follows the new
							// nearest expiration.
							d2.setDate(getExpiration());
							calculate();
							isDateTrigger = true;
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calcPositions();
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_AUTO) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = true;
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PRICE) {
			Gson gson = new Gson();
			PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = false;
						createPriceRange(rec);
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PERCENT) {
			Gson gson = new Gson();
			PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = false;
						createPriceRange(rec);
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_POSITIONS) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calculate();
					}
				});
			}
		}
	}

	/**
	 * With more than one group this returns today. Otherwise it looks at non-zero option positions
	 * and picks the earliest expiration that falls after today, starting from the first one found.
	 * If there are no such positions it returns today. If the first expiration has already passed
	 * and no later one comes before it, that first date is returned as is.
	 */
	private Date getExpiration() {
		if (groupsArray.size() > 1) {
			return new Date();
		}
		ArrayList<Date> expirations = new ArrayList<>();
		Date today = new Date();
		for (int i = 0; i < groupsArray.size(); i++) {
			for (WhatIfPositionRecord rec : groupsArray.get(i).getPositions()) {
				if (rec.getSize() != 0) {
					if (rec.getPositionType() == 1) {
						expirations.add(rec.getContract().getExpirationDate());
					}
				}
			}
		}
		if (expirations.size() == 0) {
			return today;
		}
		Date tmpExp = expirations.get(0);
		for (Date d : expirations) {
			if (tmpExp.after(d) && d.after(today)) {
				tmpExp = d;
			}
		}
		return tmpExp;
	}
	
	public ArrayList<WhatIfPositionRecord> getPositions() {
		return positions;
	}

	/**
	 * Rebuilds the netted position list from the checked rows of the trade table. Rows with the
	 * same symbol (compared ignoring case) are merged in table order, so the result depends on
	 * that order. The first call also loads the option series for the underlying and passes it to
	 * the trade table, the trade model and the chart. Every later call reuses that series.
	 */
	public void calcPositions() {
		if (!initialized) {
			optionSeries = Util.loadOptionSeries(underlying);
			optionSeries.initWithSnapshot();
			optionSeries.initWithGreeks();
			tableTrades.updateOptionSeries(optionSeries);
			modelTrades.updateOptionSeries(optionSeries);
			initialized = true;
			pnlChart.setOptionSeries(optionSeries);
		}
		// Remembers each current position by symbol before the list is cleared. A symbol that
		// comes back keeps its own implied volatility and selected flag instead of getting fresh
		// values from the series.
		for (WhatIfPositionRecord pos : positions) {
			saveMap.put(pos.getSymbol(), pos);
		}
		clearPositioins();
		double cash = 0;
		for (Object o : modelTrades.getData()) {
			WhatIfTradeRecord rec = (WhatIfTradeRecord) o;
			if (!rec.isIsselected()) {
				continue;
			}
			boolean found = false;
			for (WhatIfPositionRecord pos : positions) {
				// Option positions (type 1) are counted at 100 units per contract when cash is
				// realized. Other types use a multiplier of 1.
				double multi = 1;
				if (pos.getPositionType() == 1) {
					multi = 100d;
				}
				if (pos.getSymbol().equalsIgnoreCase(rec.getSymbol())) {
					// Adding to a long gives a size-weighted average price. For example, long 2 at
					// 1.00 plus a buy of 3 at 2.00 gives 5 at (2 + 6) / 5 = 1.60.
					if (pos.getSize() > 0 && rec.getSize() > 0) {
						pos.setPrice(((pos.getPrice() * pos.getSize()) + (rec.getPrice() * rec.getSize())) / (pos.getSize() + rec.getSize()));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() < 0 && rec.getSize() < 0) {
						pos.setPrice(((pos.getPrice() * Math.abs(pos.getSize())) + (rec.getPrice() * Math.abs(rec.getSize()))) / (Math.abs(pos.getSize()) + Math.abs(rec.getSize())));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() > 0 && rec.getSize() < 0) {
						cash = cash + (Math.abs(rec.getSize()) * (rec.getPrice() - pos.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() < 0 && rec.getSize() > 0) {
						cash = cash + (Math.abs(rec.getSize()) * (pos.getPrice() - rec.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
					} else {
						pos.setSize(rec.getSize());
						pos.setPrice(rec.getPrice());
					}
					found = true;
					break;
				}
			}
			// A symbol not yet in the list becomes a new position. Its volatility comes first from
			// the saved entry, then from the option series, and otherwise from the trade row
			// itself.
			if (!found) {
				double iVol = rec.getiVol();
				boolean isSelected = true;
				if (saveMap.containsKey(rec.getSymbol())) {
					iVol = saveMap.get(rec.getSymbol()).getiVol();
					isSelected = saveMap.get(rec.getSymbol()).isIsselected();
				} else if (rec.getPositionType() == 1) {
					OptionContract oc = new OptionContract(rec.getSymbol());
					if (oc.isCall()) {
						if (oc.getStrike() < trade) {
							iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0d : ((OptionContract) optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol()))).getIvol();
						} else {
							iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0d : ((OptionContract) optionSeries.getContracts().get(rec.getSymbol())).getIvol();
						}
					} else if (oc.getStrike() > trade) {
						iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0d : ((OptionContract) optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol()))).getIvol();
					} else {
						iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0d : ((OptionContract) optionSeries.getContracts().get(rec.getSymbol())).getIvol();
					}

				}
				WhatIfPositionRecord p = new WhatIfPositionRecord(rec.getSymbol(), rec.getSize(), rec.getPrice(), Util.isOption(rec.getSymbol()) == true ? 1 : 0, isSelected, iVol, key, false);
				positions.add(p);
			}
		}
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			// The CASH row's price holds the realized cash from this pass plus the imported cash,
			// so it is replaced rather than added to on each call.
			if (rec.getSymbol().equalsIgnoreCase("CASH")) {
				rec.setPrice(cash + importedCash);
			}
		}
	}

	/**
	 * Drops every position except type 2, which is kept with its volatility reset to 0. Then it
	 * appends the original positions by reference, so merging trades into them changes those same
	 * objects.
	 */
	public void clearPositioins() {
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			if (rec.getPositionType() != 2) {
				pitr.remove();
			} else {
				rec.setiVol(0d);
			}
		}
		for (WhatIfPositionRecord rec : originalPositions) {
			positions.add(rec);
		}
	}

	private WebPanel createResultsPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebTabbedPane pane = new WebTabbedPane();
		pane.add(Util.languageUtil.getString("Chart"), createChart());
		pane.add(Util.languageUtil.getString("Heat Map"), createHeat());
		pane.add(Util.languageUtil.getString("Table"), createTablePanel());

		pane.add("Monte Carlo", createMonteCarloChart());
		pane.add(Util.languageUtil.getString("Surface"), create3DChart());

		pane.setFontSize(pane.getFontSize() + 2);
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
				int index = sourceTabbedPane.getSelectedIndex();

				// Monte Carlo is computed only when the tab at index 2 is chosen. Reordering the
				// tabs changes which selection triggers it.
				if (index == 2) {
					calculateMonteCarlo();
				}
			}
		});

		WebPanel left = ComponentFactory.getWebPanel();
		left.setLayout(new HorizontalFlowLayout());

		WebPanel positionsPanel = ComponentFactory.getWebPanel();
		positionsPanel.setLayout(new BorderLayout());
		final WebCollapsiblePane collapsiblePane2 = new WebCollapsiblePane(positionsPanel);
		collapsiblePane2.setHeaderPosition(BoxOrientation.left);
		collapsiblePane2.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane2.setTitle(Util.languageUtil.getString("Positions"));
		collapsiblePane2.setExpanded(false);
		((JLabel) collapsiblePane2.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);
		positionsPanel.add(createRealPositionsPanel(), BorderLayout.CENTER);

		// The markers panel receives the live positions list, so rebuilding that list in place is
		// visible to the panel.
		markersPanel = new MarkersPanel(positions, markerdata, key, trade);
		final WebCollapsiblePane collapsiblePane3 = new WebCollapsiblePane(markersPanel);
		collapsiblePane3.setHeaderPosition(BoxOrientation.left);
		collapsiblePane3.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane3.setTitle(Util.languageUtil.getString("Markers"));
		((JLabel) collapsiblePane3.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);
		collapsiblePane3.setExpanded(false);

		left.add(collapsiblePane2, collapsiblePane3);

		p.add(createChartMenu(), BorderLayout.NORTH);

		p.add(pane, BorderLayout.CENTER);
		p.add(left, BorderLayout.EAST);

		return p;
	}

	private WebPanel createStatsPanel() {
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 10, 1, 1);
		int y = 0;
		int x = 0;
		c.gridx = 0;
		c.gridy = y;

		c.gridwidth = 4;
		c.gridy = 1;
		p.add(ComponentFactory.getValueLabel(d2.getDate().toString()), c);

		x = 0;
		y = 2;
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		x = 0;
		y = 3;
		c.gridx = 0;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Profit / Loss"), c);

		c.gridx = x;
		y = 4;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Profit"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(maxProfit, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Profit At"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(maxProfitAt, c);

		c.gridx = 0;
		y = 5;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Loss"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(maxLoss, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Loss At"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(maxLossAt, c);

		c.gridx = 0;
		y = 6;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		y = 7;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Break Even"), c);
		c.gridwidth = 1;
		c.gridx = 0;
		y = 8;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Break even at"), c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = y;
		// Break-even points are computed here, at build time. The label shows them comma-separated
		// and is not refreshed by this method.
		calculateStats(null);
		String str = "";
		for (Result r : breakEvenPoints) {
			if (str.length() > 0) {
				str = str + ", ";
			}
			str = str + Util.fDouble(r.stockPrice);
		}
		p.add(ComponentFactory.getValueLabel(str), c);

		c.gridx = 0;
		y = 9;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		y = 10;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Position"), c);

		c.gridx = 0;
		y = 11;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("P&L"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(pnlLabel, c);

		c.gridx = 0;
		y = 12;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Cost"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(costLabel, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Value"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(valueLabel, c);

		// P&L is computed on a separate thread so that building the panel is not held up.
		new Thread() {
			@Override
			public void run() {
				calculatePnL();
			}
		}.start();

		container.add(p);

		return container;
	}

}
