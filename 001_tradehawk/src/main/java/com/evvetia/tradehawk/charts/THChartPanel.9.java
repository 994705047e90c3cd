package com.evvetia.tradehawk.charts;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.Fibonacci;
import com.evvetia.tradehawk.charts.drawing.IDrawing;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.drawing.PriceChanel;
import com.evvetia.tradehawk.charts.drawing.SupportResistance;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorAverage;
import com.evvetia.tradehawk.charts.line.Line;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages{

	private ChartSettings chartSettings;
	
	private WebLabel symbolLabel;
	private String equitySymbol = "SPY";
	private String optionSymbol = "";
	private ChartData chartData = new ChartData();
	private THChart webChartPanel;

	/**
	 * Random per-panel id; what-if records carry a panel key and only the panel whose key matches
	 * acts on them.
	 */
	private String KEY = UUID.randomUUID().toString();

	private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");

	private OrderTicketPanel chartTicketPanel; 
	private WebButton removeOptionButton;
	private int candleType = 1;
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
	private ChartTypes chartType = ChartTypes.CANDLE;
	private OrderCheckBox spreadMarker = null;
	
	private WebPanel secondRowPanel;

	// drawings
	private Map<String, ArrayList<BaseDrawing>> drawings = new TreeMap<String, ArrayList<BaseDrawing>>();
	/**
	 * Flat list of drawings created in this panel across symbols; a removed drawing is dropped
	 * here and from its symbol's list.
	 */
	private ArrayList<BaseDrawing> activeDrawings = new ArrayList<BaseDrawing>();
	private Map<String, ArrayList<Note>> notes = new TreeMap<String, ArrayList<Note>>();
	private Map<String, ArrayList<Line>> lines = new TreeMap<String, ArrayList<Line>>();
	private ArrayList<OptionLegRecord> legs;

	/**
	 * Central dispatcher handler. Each branch reacts to one message type; types not listed here
	 * are ignored.
	 */
	@Override
	public void onNewMessage(final MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			final Gson gson = new Gson();
			final WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			// Key match is case-insensitive; records addressed to other panels are ignored.
			if (
					(this.KEY.equalsIgnoreCase(rec.getPositionPanelKey()))
					)
			{
				try{
					// Ticket work runs on the event dispatch thread because it follows a
					// Swing-driven flow.
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						@Override
						public void run() {
							try {
								System.out.println("TICKET");
								final OptionContract oc = new OptionContract(rec.getSymbol());
								oc.setIvol(rec.getiVol());
								final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								// Positive size becomes a buy leg; zero or negative size becomes a
								// sell leg.
								if (rec.getSize() > 0) {
									// The contract is sent as JSON text, so receivers must parse
									// it back into an OptionContract.
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(oc));
								} else {
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(oc));
								}

							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						}
					});
				}
				catch(Exception e)
				{
					Util.handleException(e);
				}
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER) {
			// A new order refreshes the whole order display rather than adding just one.
			this.populateOrders();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_NOTES) {
			this.webChartPanel.updateNotes();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_LINES) {
			this.webChartPanel.updateLines();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_LINE_EDITED) {
			this.webChartPanel.lineEdited(item.getData());
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_NOTE) {
			// With no notes stored for the current symbol, nothing is removed or redrawn.
			if (this.notes.containsKey(this.equitySymbol)) {
				final ArrayList<Note> nList = this.notes.get(this.equitySymbol);
				Note n;
				// Every note is taken off the chart, but only the one whose key matches (ignoring
				// case) leaves the list. The updateNotes call below then redraws the remaining
				// notes.
				for (final Iterator iterator = nList.iterator(); iterator.hasNext();) {
					n = (Note) iterator.next();
					this.webChartPanel.removeNote(n);
					if (n.getKey().equalsIgnoreCase(item.getData())) {
						iterator.remove();
					}
				}
				this.webChartPanel.updateNotes();
			}
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_INDICATORS_REMOVED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// The name is searched in all three selected lists. If more than one matches,
					// the match from the last list searched wins, with upper over daily over the
					// base list.
					BaseIndicator tmp = null;
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					if (tmp == null) {
						return;
					}

					// Before removing, the old lists are rebuilt as copies of the current
					// selection, so they hold the state before this removal.
					IndicatorUtil.oldIndicators.clear();
					IndicatorUtil.daily_oldIndicators.clear();
					IndicatorUtil.upper_oldIndicators.clear();
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						IndicatorUtil.oldIndicators.add(i);
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						IndicatorUtil.daily_oldIndicators.add(i);
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						IndicatorUtil.upper_oldIndicators.add(i);
					}

					// The indicator is removed from all three lists, since it is not recorded
					// which list it came from.
					IndicatorUtil.selectedIndicators.remove(tmp);
					IndicatorUtil.daily_selectedIndicators.remove(tmp);
					IndicatorUtil.upper_selectedIndicators.remove(tmp);

					// Every known indicator button is taken off the row, then only the selected
					// ones are added back. This keeps the row in the order of the selected lists
					// and leaves no stale buttons.
					for (final BaseIndicator i : IndicatorUtil.indicators_SafeDay) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}

					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					// Here the chart is updated before the row is relaid out; the update branch
					// below does it the other way round.
					THChartPanel.this.webChartPanel.updateIndicators();
					THChartPanel.this.secondRowPanel.revalidate();
					THChartPanel.this.secondRowPanel.repaint();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHART_INDICATORS_UPDATED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Same clear-then-re-add pattern as removal, without touching the selection
					// lists.
					for (final BaseIndicator i : IndicatorUtil.indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					THChartPanel.this.secondRowPanel.revalidate();
					THChartPanel.this.secondRowPanel.repaint();
					THChartPanel.this.webChartPanel.updateIndicators();
				}
			});
		} else if ((item.getMsg() == MessageDispacherMessageType.MSG_CHART_UPDATE_AVG)
				|| (item.getMsg() == MessageDispacherMessageType.MSG_CHART_ADD_AVG)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> THChartPanel.this.webChartPanel.updateAverages());
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_DRAWING) {
			if (this.drawings.containsKey(this.equitySymbol)){
				// Only runs when the current symbol has drawings; the list is read again on the
				// event thread.
				CoreSwingUtils.invokeOnEventDispatchThread(() -> THChartPanel.this.webChartPanel.updateDrawings(THChartPanel.this.drawings.get(THChartPanel.this.equitySymbol)));
			}
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_DRAWING) {
			// This branch runs on the calling thread, and only the current symbol's list is
			// searched.
			final ArrayList<BaseDrawing> d = this.drawings.get(this.equitySymbol);
			// Drawings are cleared from the chart first and redrawn below from the shortened list.
			this.webChartPanel.clearDrawings(d);
			final Iterator i = d.iterator();
			BaseDrawing drawing;
			String str ="";
			WebPanel p = null;
			while (i.hasNext()) {
				drawing = (BaseDrawing) i.next();
				str = drawing.getKey();
				if (str.equalsIgnoreCase(item.getData())) {
					this.activeDrawings.remove(drawing);
					p = ((IDrawing) drawing).getButton();
					i.remove();
					// Stops at the first drawing whose key matches (ignoring case); later
					// duplicates stay.
					break;
				}
			}
			this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
			// Effectively final copy for the Runnable. It stays null when no key matched.
			final WebPanel tmp = p;
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					THChartPanel.this.secondRowPanel.remove(tmp);
					THChartPanel.this.secondRowPanel.repaint();
				}
			});
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_AVG) {
			// Snapshot of the average selection before removal, as with the other indicators.
			IndicatorUtil.avg_oldIndicators.clear();
			for (final BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
				IndicatorUtil.avg_oldIndicators.add(i);
			}

			IndicatorAverage ind;
			BaseIndicator x = null;
			// The last average whose key matches wins; averages are assumed to be IndicatorAverage
			// instances.
			for (final BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
				ind = (IndicatorAverage) i;
				if  (ind.getKey().equalsIgnoreCase(item.getData())) {
					x = ind;
				}
			}
			// With no match, the selection is untouched, but averages are still redrawn below.
			if (x != null) {
				IndicatorUtil.avg_selectedIndicators.remove(x);
				final IndicatorAverage tmp = (IndicatorAverage) x;
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						THChartPanel.this.secondRowPanel.remove(tmp.getButtonPanel());
						THChartPanel.this.secondRowPanel.revalidate();
						THChartPanel.this.secondRowPanel.repaint();
					}
				});
			}
			this.webChartPanel.updateAverages();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Resets to the equity candle view; candleType 1 goes with ChartTypes.CANDLE.
					THChartPanel.this.candleType = 1;
					THChartPanel.this.chartType = ChartTypes.CANDLE;
					THChartPanel.this.webChartPanel.setRenderer(THChartPanel.this.candleType);
					THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;

					// Strike markers exist only while a spread marker is set.
					if (THChartPanel.this.spreadMarker != null) {
						for (final OrderMarker om : THChartPanel.this.spreadMarker.getStrikeMarkers()) {
							THChartPanel.this.webChartPanel.removeStrikeMarker(om);
						}
					}

					THChartPanel.this.webChartPanel.updateChart(THChartPanel.this.chartDisplayMode , THChartPanel.this.overlayOptionsChart, THChartPanel.this.chartIntervalMode);

					THChartPanel.this.symbolLabel.setText(THChartPanel.this.equitySymbol);
					THChartPanel.this.headerSymbol.setText(THChartPanel.this.equitySymbol);
					// An empty option symbol means no option is charted; the remove-option button
					// is hidden to match.
					THChartPanel.this.optionSymbol = "";

					THChartPanel.this.webChartPanel.setOptionSymbol(THChartPanel.this.optionSymbol);

					THChartPanel.this.removeOptionButton.setVisible(false);
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED) {
			try {
				// On a parse error, the exception is handled and no order is updated.
				final TradeHawkOrder o = OEvvetiaAPI.mapper.readValue(item.getData(), TradeHawkOrder.class);
				this.updateOrder(o);
			} catch (final JsonMappingException e) {
				Util.handleException(e);
			} catch (final JsonProcessingException e) {
				Util.handleException(e);
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHART_LOAD_SYMBOL) {
			try {
				// Wait cursor while loading. The default cursor is set back only after loadData
				// returns normally.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				this.chartDisplayMode = ChartDisplayMode.EQUITY;
				// The message data is the new symbol; settings and chart get it before loadData
				// runs.
				this.equitySymbol = item.getData();
				this.chartSettings.setSymbol(this.equitySymbol);
				this.webChartPanel.setSymbol(this.equitySymbol);
				this.loadData();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} catch (final Exception e) {
				Util.handleException(e);
			}
		}
	}

	/**
	 * Fibonacci levels run from low at 0 to high at 100. Its button is added to the row later on
	 * the event thread, while the dataset is built on the calling thread.
	 */
	@Override
	public void onNewFibonacciDrawing(final double low, final double high) {
		final Fibonacci fib = new Fibonacci("Fibonacci","Fibonacci Retracement");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(fib.getButton());
			}
		});

		fib.setZerroLevel(low);
		fib.setOneHundredLevel(high);
		fib.setData(this.chartData);
		fib.createDataset();
		fib.configure();

		// Creates the symbol's drawing list on first use.
		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(fib);
		this.activeDrawings.add(fib);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	@Override
	public void onNewChannelDrawing(final double low, final double high, final double zeroPoint) {
		final PriceChanel c = new PriceChanel("Price Chanel","Price Chanel");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});

		c.setZeroPoint(zeroPoint);
		final int xx = (int)zeroPoint;
		c.setZx1Date(this.chartData.getLabelsDates()[xx]);
		c.setZx1Time(this.chartData.getLabels()[xx]);
		c.setPoint1(low);
		c.setPoint2(high);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	@Override
	public void onNewSupport(final double y) {
		final SupportResistance c = new SupportResistance("Support", "Support Line");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});

		c.setPoint1(y);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	@Override
	public void onNewResistance(final double y) {
		final SupportResistance c = new SupportResistance("Resistance", "Resistance Line");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});
		c.setPoint1(y);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	/**
	 * Replaces the maps with the ones held by the settings object rather than merging them, so
	 * earlier in-memory entries are dropped.
	 */
	@Override
	public void loadSettings() {
		this.chartSettings.loadSettings();
		this.drawings = this.chartSettings.getDrawings();
		this.notes = this.chartSettings.getNotes();
		this.lines = this.chartSettings.getLines();
		this.chartIntervalMode = this.chartSettings.getChartIntervalMode();
	}

	public OrderTicketPanel getChartTicketPanel() {
		return this.chartTicketPanel;
	}

	/**
	 * The ticket panel is also passed on to the chart.
	 */
	public void setChartTicketPanel(final OrderTicketPanel chartTicketPanel) {
		this.chartTicketPanel = chartTicketPanel;
		this.webChartPanel.setChartTicketPanel(this.chartTicketPanel);
	}

	/**
	 * Builds a temporary order from the legs only to ask OSpreadUtils for the spread name. Sides
	 * are lowercased, and a leg with no option contract gets a null option symbol, as for a stock
	 * leg.
	 */
	private String getSpreadName(final ArrayList<OptionLegRecord> legs) {
		final TradeHawkOrder o = new TradeHawkOrder();

		final Order t = new Order();
		final List<Leg> l = new ArrayList<>();

		for (final OptionLegRecord rec: legs) {
			final Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity (String.valueOf(rec.size));
			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);
			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}
			l.add(leg);
		}
		t.setLeg(l);
		o.setEvvetiaOrder(t);
		return OSpreadUtils.getName(o);
	}
}
