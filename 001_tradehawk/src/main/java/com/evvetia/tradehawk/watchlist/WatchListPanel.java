/*
 * Shows the symbols of one server-side watchlist profile as a sortable Swing table and keeps each
 * row's quote fields current from market-data callbacks. Construction builds the header (profile
 * actions menu, add-symbol field, profile combo, export button) before the table, so the first
 * profile is already fetched when rows are populated. After that, the profile combo, the add paths
 * and the message dispatcher replace or extend the model's row list and call subscribe, which
 * resubscribes every listed symbol. onTrade, onQuote and onSummary feed updateModel, which changes
 * rows in place, while a loop started by loadData fires a table data change each second so the
 * view repaints. The row list, selectedWatchlistProfile and the settings column lists are shared
 * by the Swing thread, the market-data callbacks and several worker threads; the no-arg
 * constructor runs only init, so it starts no loops, makes no subscription and leaves the
 * add-symbol and action helpers unset.
 */
package com.evvetia.tradehawk.watchlist;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.combobox.WebComboBoxModel;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.NotificationOption;
import com.alee.utils.CollectionUtils;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orats.IvModel;
import com.evvetia.tradehawk.orats.OratsUtil;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchList_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.json.JSONArray;
import org.json.JSONObject;

public class WatchListPanel extends WebPanel implements IDispachMessages, IWatchListEvent, MarketDataEvents {
	private static final long serialVersionUID = 1L;
	/**
	 * Record-type tags that onTrade, onQuote and onSummary pass to updateModel; only SUMMARY
	 * changes what gets updated, as it alone sets the previous close.
	 */
	protected static final String SUMMARY = "SUMMARY";
	protected static final String QUOTE = "QUOTE";
	protected static final String TRADE = "TRADE";
	/**
	 * Compared with the combo's selected item: a blank selection clears the rows and the selected
	 * profile instead of loading a profile.
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * Set by the column model listener when a column is moved or resized and read on header mouse
	 * release, so column widths and order are copied into the settings only after a drag and not
	 * on every plain click.
	 */
	private boolean dragComplete = false;
	/**
	 * Chooses between the chart watch list settings and the plain watch list settings throughout,
	 * and which message a row click sends. Only the boolean constructor sets it, before init runs,
	 * so init and every later call see the final value.
	 */
	private boolean isOnChart = false;

	/**
	 * Column definitions built by createColumns; the same entries sit in the settings list, so a
	 * column's position here is also its model index.
	 */
	ArrayList<THColumnInfo> info = new ArrayList<THColumnInfo>();
	/**
	 * Holds the rows as WatchListModel objects. Its row list is read and changed by the Swing
	 * thread, the market-data callbacks, the repaint and chart threads and the IV and position
	 * loaders.
	 */
	WatchListTHModel watchListTHModel = new WatchListTHModel();
	THTable watchListTable = null;
	/**
	 * Both helpers are created in loadData, so they stay null for a panel built with the no-arg
	 * constructor.
	 */
	AddSymbolPanel addSymbolPanel;
	WatchListActions watchListActions;
	/**
	 * Full record of the current profile; its id is the target of the add and delete calls. It
	 * becomes null when the combo is blank or a profile fetch returns nothing.
	 */
	Watchlist selectedWatchlistProfile = null;
	WebComboBox profileList;
	/**
	 * Profile summaries from the last listing call; getWatchlist searches them by name to find a
	 * profile's id.
	 */
	List<Watchlist> watchlistRecords;
	/**
	 * Key under which this panel registers as a stock subscriber and which getKey returns; the
	 * random UUID keeps two panels apart, and the chart constructor swaps in a different prefix.
	 */
	String KEY = "WatchList_" + UUID.randomUUID().toString();
	/**
	 * Symbol string of the current subscription, removed before each new one so that only the
	 * present rows stay subscribed.
	 */
	String oldSubscription = "";
	/**
	 * Formats the epoch-millisecond date fields of market-data records as year-month-day in
	 * updateModel.
	 */
	SimpleDateFormat wf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Bound to the table model once; assignSorter replaces the comparators per column index each
	 * time rows or columns change and hands this same sorter to the table again.
	 */
	TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(watchListTHModel);
	ConcurrentHashMap<String, List<ORATsModel>> symbolMapOratsModel = new ConcurrentHashMap<String, List<ORATsModel>>();

	ActionListener taskPerformer = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (watchListTHModel != null) {
				watchListTHModel.fireTableDataChanged();
			}
		}
	};

	ActionListener taskChart = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			updateChart();
		}
	};

	/**
	 * Refreshes every row's spark-line series on a fresh daemon thread. It does nothing on a chart
	 * panel or before the market start date held in the watch list settings. A row without a chart
	 * gets a new one from createSparklineGraphForSeries; a row that has one keeps it and has the
	 * new series swapped into its collection, which makes the chart redraw.
	 */
	public void updateChart() {
		try {
			if (!isOnChart && watchListTHModel != null) {
				 
					if (new Date().after(Util.userSettings.getWatchListSettings().getMarketStartDateForChart())) {
							Thread chartThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Iterates the live row list from this worker thread; any
										// exception ends this pass, and the next timed call starts
										// over from the first row.
										for (Object watchlistObj : watchListTHModel.getData()) {
											WatchListModel watchList = ((WatchListModel) watchlistObj);
											watchList.setChartTimeSeries(updateChartData(watchList.getSymbol()));
											if (watchList.getChart() == null) {
												watchList.setChart(createSparklineGraphForSeries(watchList.getSymbol(),
														watchList.getChartTimeSeries(), watchList));
											} else {
												TimeSeriesCollection timeSeriesCollection = watchList
														.getTimeSeriesCollection();
												// Clearing and re-adding keeps the chart bound to
												// the same collection object while replacing its
												// data, and fireSeriesChanged tells the plot's
												// listeners to repaint.
												timeSeriesCollection.removeAllSeries();
												timeSeriesCollection.addSeries(watchList.getChartTimeSeries());
												watchList.getChartTimeSeries().fireSeriesChanged();
											}
										}
									} catch (Exception e) {
										
									}
								}
							});
							chartThread.setDaemon(true);
							chartThread.setName("watchlist chartThread");
							chartThread.start();
					}
				 
			}
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Loads the time and sales series of the current (or, before the open,
	 * the previous) trading session for the symbol.
	 *
	 * @param symbol
	 * @return
	 */
	private TimeSeries updateChartData(String symbol) {
		TimeSeries series = new TimeSeries("Chart");
		OEvvetiaTimeAndSales_Rec records = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeSeriesFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The session window is 09:30 to 16:00 on today's date as formatted in the default
			// time zone; the two strings are also what the time and sales request receives.
			String endDayTime = formatter.format(new Date()) + " 16:00";
			Date endTime = timeSeriesFormatter.parse(endDayTime);
			String startDayTime = formatter.format(new Date()) + " 09:30";
			Date startTime = timeSeriesFormatter.parse(startDayTime);
			String currentDateStr= formatter.format(new Date());
			
			// Before today's open the window moves to the previous calendar day taken from a
			// US/Eastern calendar, so a call at 08:00 asks for the prior day's 09:30 to 16:00
			// session instead of an empty one.
			if(new Date().before(startTime)){ 			
				  Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern")); 
				  cal.add(Calendar.DAY_OF_MONTH, -1); 
				  currentDateStr = formatter.format(cal.getTime());
				  startDayTime = currentDateStr + " 09:30";
				  startTime = timeSeriesFormatter.parse(startDayTime);
				  endDayTime = currentDateStr + " 16:00";
				  endTime = timeSeriesFormatter.parse(endDayTime);
				 
			}
			
			if (!(new Date().after(endTime))) {
				if(new Date().after(startTime)){
					endTime = new Date();
				}
			}

			if (isOnChart) {
				records = OEvvetiaAPI.getTimeAndSales(symbol,
						Util.userSettings.getChartWatchListSettings().getIntervalForChart(), startDayTime, endDayTime);
			} else {
				records = OEvvetiaAPI.getTimeAndSales(symbol,
						Util.userSettings.getWatchListSettings().getIntervalForChart(), startDayTime, endDayTime);
			}

		} catch (Exception e) {
			Util.handleException(e);
		}

		if (records != null && records.getSeries() != null && records.getSeries().getData() != null) {
			for (int i = 0; i < records.getSeries().getData().size(); i++) {
				Datum data = records.getSeries().getData().get(i);
				// Each point is keyed by the minute of its timestamp: the time text has its 'T'
				// replaced by a space before Util.apiSeriesFormatter parses it, and addOrUpdate
				// replaces any earlier value in the same minute, so the later datum in the list
				// wins. A datum whose time fails to parse is reported and skipped.
				try {
					series.addOrUpdate(
							new Minute(Util.apiSeriesFormatter.parse(data.getTime().replace('T', ' '))),
							data.getPrice().doubleValue());
				} catch (ParseException e) {
					Util.handleException(e);
				}
			}
		}else{
			// created test data
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(5*60000))), (Math.random() * 100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(10*60000))), (Math.random() * 100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(15*60000))),(Math.random() * -100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(20*60000))), (Math.random() * -100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(25*60000))), (Math.random() * 100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(30*60000))), (Math.random() * 100.0));
			series.addOrUpdate(new Minute(new Date(new Date().getTime()+(35*60000))), (Math.random() * 100.0));

		}
		return series;

	}

	/**
	 * Chart-panel constructor: isOnChart is set before init so the chart settings drive the
	 * columns and the saved profile, and loadData then starts the repaint and chart loops, the
	 * subscription and the IV load.
	 */
	public WatchListPanel(boolean isOnChart) {
		this.isOnChart = isOnChart;
		KEY = "WatchListChart_" + UUID.randomUUID().toString();
		init();
		loadData();
	}

	/**
	 * Builds only the header and table; main uses it to show the panel on its own.
	 */
	public WatchListPanel() {
		init();
	}

	/**
	 * Starts the panel's live behavior: creates the add-symbol and profile-action helpers, a
	 * one-second repaint loop, the market-data subscription, a spark-line refresh loop and a first
	 * IV load. Each call starts another pair of loops; watchlistAction calls it again after
	 * creating a profile.
	 */
	public void loadData() {
		addSymbolPanel = new AddSymbolPanel(this);
		watchListActions = new WatchListActions(this);

		Thread timer = new Thread(new Runnable() {

			public void run() {
				while (true) {
					// Firing a full data change each second is how the values written into rows by
					// updateModel and the loaders reach the screen.
					if (watchListTHModel != null) {
						watchListTHModel.fireTableDataChanged();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
				}
			}
		});
		// Daemon threads let the program exit while these endless loops are still running.
		timer.setDaemon(true);
		if (isOnChart) {
			timer.setName("Watch list chart UI update thread");
		} else {
			timer.setName("Watch list UI update thread");
		}

		timer.start();

		subscribe();
		Thread chartTimer = new Thread(new Runnable() {

			public void run() {
				while (true) {
					updateChart();
					try {
						// 1000 * 55 * 6 = 330000 ms, so spark lines are rebuilt every five and a
						// half minutes; the first pass runs as soon as the thread starts.
						Thread.sleep(1000 * 55 * 6);
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
				}
			}
		});
		chartTimer.setDaemon(true);
		chartTimer.setName("Watchlist chart thread");
		chartTimer.start();

		loadIvData();
	}

	/**
	 * Fetches IV, IV rank and IV percentile for all rows in one request on a background thread and
	 * matches the reply to rows by ticker. Rows whose symbol is missing from the reply keep their
	 * old values. Collectors.toMap throws IllegalStateException if the reply holds the same ticker
	 * twice, which ends the thread before any row is updated.
	 */
	public void loadIvData() {
		Thread ivThread = new Thread(() -> {
			List<String> symbols = new ArrayList<String>();
			for (Object watchListModelObj : watchListTHModel.getData()) {
				WatchListModel watListModel = ((WatchListModel) watchListModelObj);
				symbols.add(watListModel.getSymbol());
			}
			// An empty table makes no request at all.
			if (!CollectionUtils.isEmpty(symbols)) {
				// Symbols are sent as one comma-joined string: rows AAPL and MSFT give
				// "AAPL,MSFT".
				List<IvModel> ivModelList = OratsUtil.getIvRankForSymbols(String.join(",", symbols));
				Map<String, IvModel> map = ivModelList.stream()
						.collect(Collectors.toMap(IvModel::getTicker, Function.identity()));
				if (!CollectionUtils.isEmpty(ivModelList)) {
					for (Object watchListModelObj : watchListTHModel.getData()) {
						WatchListModel watListModel = ((WatchListModel) watchListModelObj);
						IvModel ivModel =
								map.get(watListModel.getSymbol());
						if (ivModel != null) {
							watListModel.setIv(Util.fDouble(ivModel.getIv()));
							watListModel.setIvRank(Util.fDouble(ivModel.getIvRank1m()));
							watListModel.setIvPercentile(Util.fDouble(ivModel.getIvPct1m()));
						}
					}
				}

			}

		});

		ivThread.start();
	}

	/**
	 * Initialize
	 */
	private void init() {

		// ///////////////////////////////////////
		// Content
		// ///////////////////////////////////////
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		// The header is built first because createProfileList fetches the first profile into
		// selectedWatchlistProfile, which populateRows reads when the table is built below.
		this.createTopPanel(bot);
		this.add(bot, BorderLayout.NORTH);

		WebPanel gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());
		this.add(gridPanel, BorderLayout.CENTER);

		// createWatchListTablePanel assigns watchListTable, which the next lines use.
		gridPanel.add(createWatchListTablePanel());

		if (!isOnChart) {
			watchListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		// Selecting the saved profile name fires the combo's action listener, which loads that
		// profile's rows, resubscribes and stores the name back into the settings; with no saved
		// name the first profile fetched in createProfileList stays shown.
		if (isOnChart) {
			if (!StringUtils.isEmpty(Util.userSettings.chartWatchListSettings.getSelectedProfile())) {
				profileList.setSelectedItem(Util.userSettings.chartWatchListSettings.getSelectedProfile());
			}
		} else {
			if (!StringUtils.isEmpty(Util.userSettings.watchListSettings.getSelectedProfile())) {
				profileList.setSelectedItem(Util.userSettings.watchListSettings.getSelectedProfile());
			}
		}
		// Register for messages from other components
		Util.messageDispacher.addListener(this);
		// Registers for dispatcher messages, handled in onNewMessage, and as a stock subscriber
		// under KEY; the symbols themselves are added later by subscribe.
		Util.theClient.addStockSubscriber(this, KEY);
	}

	/**
	 * Columns are built before rows so the table model receives both before the THTable is
	 * created.
	 */
	public WebPanel createWatchListTablePanel() {
		info = createColumns();
		List<WatchListModel> rows = populateRows();
		return createPanel(rows, info, new WatchListTableCellRender());
	}

	/**
	 * Builds one row per item of the selected profile carrying only the symbol; prices, IV and
	 * position are filled in later by updateModel, loadIvData and loadPositions. Returns an empty
	 * list when there is no profile or it has no items.
	 */
	public ArrayList<WatchListModel> populateRows() {
		ArrayList<WatchListModel> rows = new ArrayList<>();
		if (selectedWatchlistProfile != null && selectedWatchlistProfile.getItems() != null
				&& selectedWatchlistProfile.getItems().getItem() != null) {

			selectedWatchlistProfile.getItems().getItem().stream().forEach(item -> {
				WatchListModel row = new WatchListModel();
				row.setSymbol(item.getSymbol());

				rows.add(row);
			});
		}
		return rows;
	}

	/**
	 * Copies the current width and view position of each visible column into the matching settings
	 * entry, matched on the id the model reports for that column's model index. The entries are
	 * the same objects as the model's columns, and setColumnOrder reads these orders the next time
	 * the table is built.
	 */
	public void handleColumnMoved(MouseEvent e) {
		if (isOnChart) {
			for (int i = 0; i < watchListTable.getColumnCount(); i++) {
				TableColumn col = watchListTable.getColumnModel().getColumn(i);

				for (THColumnInfo thColumnInfo : Util.userSettings.getChartWatchListSettings()
						.getSelectedwatchListColumns()) {
					if (thColumnInfo.getId() == ((WatchListTHModel) watchListTable.getModel())
							.getActualColumnOrder(col.getModelIndex())) {
						thColumnInfo.setWidth(col.getWidth());
						thColumnInfo.setOrder(watchListTable.convertColumnIndexToView(col.getModelIndex()));
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < watchListTable.getColumnCount(); i++) {
				TableColumn col = watchListTable.getColumnModel().getColumn(i);

				for (THColumnInfo thColumnInfo : Util.userSettings.getWatchListSettings()
						.getSelectedwatchListColumns()) {
					if (thColumnInfo.getId() == ((WatchListTHModel) watchListTable.getModel())
							.getActualColumnOrder(col.getModelIndex())) {
						thColumnInfo.setWidth(col.getWidth());
						thColumnInfo.setOrder(watchListTable.convertColumnIndexToView(col.getModelIndex()));
						break;
					}
				}
			}
		}
	}

	/**
	 * Binds the rows and columns to the shared model, builds the THTable, reorders its columns
	 * from settings, installs the sorter and wires header and cell mouse handling; the returned
	 * panel holds the table in a scroll pane.
	 */
	public WebPanel createPanel(List<WatchListModel> list, ArrayList<THColumnInfo> info,
			TableCellRenderer tableCellRenderer) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setPreferredHeight(4);
		p.setMaximumHeight(4);

		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, BorderLayout.CENTER);
		watchListTHModel.setColumns(info);
		watchListTHModel.setData((ArrayList) list);
		watchListTable = new THTable(watchListTHModel, tableCellRenderer, info);

		// setColumnOrder rearranges the view columns, which the THTable creates in model order.
		setColumnOrder();

		assignSorter();

		// The flag is cleared on every release, so only a release that ends a move or resize
		// writes to the settings.
		watchListTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (dragComplete == true) {
					handleColumnMoved(e);
				}
				dragComplete = false;
			}
		});

		watchListTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
				dragComplete = true;
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				dragComplete = true;
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {

			}

		});

		watchListTable.addMouseListener(new MouseAdapter() {

			// Column ids 18 and 19 are action columns: 19 removes the row's symbol and 18 opens
			// the row menu. A press on any other column sends the row's symbol to the chart on a
			// chart panel, or to the options grid otherwise, and returns without further steps.
			public void mousePressed(MouseEvent e) {
				int columnIndex = watchListTable.columnAtPoint(e.getPoint());

				int column = watchListTable.convertColumnIndexToModel(columnIndex);

				// The id comes from the model's actual column order, so the checks follow a
				// column's identity even after the user has reordered columns.
				int id = ((WatchListTHModel) watchListTable.getModel()).getActualColumnOrder(column);
				if (isOnChart) {

					if (id == 19 || id == 18) {
						// handled below
					} else {
						int row = watchListTable.rowAtPoint(e.getPoint());
						int modelRow = watchListTable.convertRowIndexToModel(row);
						WatchListModel rowModel = (WatchListModel) watchListTHModel.getData().get(modelRow);

						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_LOAD_SYMBOL,
								rowModel.getSymbol());

						return;
					}
				} else {
					if (id == 19 || id == 18) {
						// handled below
					} else {
						int row = watchListTable.rowAtPoint(e.getPoint());
						int modelRow = watchListTable.convertRowIndexToModel(row);
						WatchListModel rowModel = (WatchListModel) watchListTHModel.getData().get(modelRow);

						Util.messageDispacher.addMessage(
								MessageDispacherMessageType.MSG_WATCHLIST_SYMBOL_TO_OPTIONS_GRID, rowModel.getSymbol());
						return;
					}

				}

				// Deletes the symbol from the selected profile on the server. The row leaves the
				// local list and the subscription is rebuilt whenever the call returns without
				// throwing; the notification then reports success only when a record came back.
				if (id == 19) { // remove symbol

					int row = watchListTable.rowAtPoint(e.getPoint());
					int modelRow = watchListTable.convertRowIndexToModel(row);
					WatchListModel rowModel = (WatchListModel) watchListTHModel.getData().get(modelRow);
					OEvvetiaWatchList_Rec rec = null;
					try {
						// The shared Jackson mapper is set to read an empty JSON array as a null
						// object only around this delete call, so a reply of [] deserializes as
						// null rather than failing.
						OEvvetiaAPI.mapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
						rec = OEvvetiaAPI.deleteWatchListSymbol(selectedWatchlistProfile.getId(),
								Util.encodeURIComponent(rowModel.getSymbol().trim()));
						OEvvetiaAPI.mapper.disable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);

						ArrayList oldData = watchListTHModel.getData();
						oldData.remove(modelRow);
						watchListTHModel.setData(oldData);
						subscribe();

					} catch (Exception exc) {
						exc.fillInStackTrace();
					}
					if (rec != null) {
						NotificationManager.showNotification(null, "Symbol removed successfully.",
								NotificationIcon.information.getIcon());
						subscribe();
					} else {
						NotificationManager.showNotification(null, "Unable to remove Symbol.",
								NotificationIcon.error.getIcon());
					}
				}
				// context menu for the row
				if (id == 18) {
					// The menu is rebuilt on each press; row, modelRow and rowModel are captured
					// now and used by every item's action later.
					WebPopupMenu menu = new WebPopupMenu();
					int row = watchListTable.rowAtPoint(e.getPoint());
					int modelRow = watchListTable.convertRowIndexToModel(row);
					WatchListModel rowModel = (WatchListModel) watchListTHModel.getData().get(modelRow);
					JMenuItem item = ComponentFactory.getMenuItem("Send to Options Grid");
					
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_WATCHLIST_SYMBOL_TO_OPTIONS_GRID,
									rowModel.getSymbol());

						}
					});
					menu.add(item);

					// Only fields marked with Gson's Expose annotation go into this JSON, and it
					// is built once when the menu opens, so the ticket and OTO items send the
					// row's values as they were at that moment.
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					String rowModelJsonStr = gson.toJson(rowModel);
					item = ComponentFactory.getMenuItem("Send to Ticket");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET,
									rowModelJsonStr);

						}
					});

					menu.add(item);
						
					item = ComponentFactory.getMenuItem("Send to Tower");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Quantity is the default size from the trading settings: the equity
							// size for an equity symbol, the option size for an option symbol, and
							// nothing is sent for any other symbol. With an equity size of 100 the
							// message data is {"symbol":"AAPL","quantity":100}.
							String symbol=rowModel.getSymbol();
							int quantity = 0;
							
							if(Util.isEquity(symbol)){
								quantity = Util.userSettings.tradingSettings.getEquitySize();
								
							}else if (Util.isOption(symbol)) {
								quantity = Util.userSettings.tradingSettings.getOptionSize();
								
							}else{
								return;
							}
							JsonObject jsonObject=new JsonObject();
							jsonObject.addProperty("symbol",symbol);
							jsonObject.addProperty("quantity",quantity);
							
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER,
									jsonObject.toString()); // Already contains : symbol , quantity

						}
					});

					menu.add(item);
					
					menu.add(new JSeparator());

					item = ComponentFactory.getMenuItem("Create BUY OTO");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY,
									rowModelJsonStr);

						}
					});

					menu.add(item);

					item = ComponentFactory.getMenuItem("Create SELL OTO");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL, rowModelJsonStr);

						}
					});

					menu.add(item);
					
					menu.add(new JSeparator());
					item = ComponentFactory.getMenuItem("Create BUY OT-OCO");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY, rowModelJsonStr);

						}
					});

					menu.add(item);

					item = ComponentFactory.getMenuItem("Create SELL OT-OCO");

					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL, rowModelJsonStr);

						}
					});

					menu.add(item);
					
					menu.addSeparator();
					
					
					item = ComponentFactory.getMenuItem("Remove");

					item.setForeground(ComponentFactory.colorRed);
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// The model row is re-derived from the view row captured when the menu
							// opened. Unlike the remove column, this path drops the row locally
							// before calling the server and only then reports the outcome.
							int modelRow = watchListTable.convertRowIndexToModel(row);
							WatchListModel rowModel = (WatchListModel) watchListTHModel.getData().get(modelRow);

							ArrayList oldData = watchListTHModel.getData();
							oldData.remove(modelRow);
							watchListTHModel.setData(oldData);
							OEvvetiaWatchList_Rec rec = null;
							try {
								rec = OEvvetiaAPI.deleteWatchListSymbol(selectedWatchlistProfile.getId(),
										Util.encodeURIComponent(rowModel.getSymbol().trim()));
								subscribe();
							} catch (Exception exc) {
								exc.fillInStackTrace();
							}
							if (rec != null) {
								NotificationManager.showNotification(null, "Symbol removed successfully.",
										NotificationIcon.information.getIcon());
								subscribe();
							} else {
								NotificationManager.showNotification(null, "Unable to remove Symbol.",
										NotificationIcon.error.getIcon());
							}

						}
					});

					menu.add(item);
					
					// Chart Tower
					item = ComponentFactory.getMenuItem("Send to Tower (beta)");
					
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Opens a separate frame titled with the symbol's contract name
							// holding a ChartTower loaded for that symbol; the tower is given a
							// reference to its frame.
							ChartTower t = new ChartTower();
							t.load(rowModel.getSymbol());
							JFrame f=ComponentFactory.createFrame(Util.getContractName(rowModel.getSymbol()), t);
							t.setParent(f);

						}
					});

					menu.add(item);
					
					// The menu appears at the press location, relative to the table.
					menu.show(e.getComponent(), e.getX(), e.getY());
				}

			}
		});

		sp.setViewportView(watchListTable);
		return p;
	}

	/**
	 * Rebuilds the view column order from the settings. Columns are taken in model order and all
	 * removed; then for each position ndx the settings entry whose order equals ndx is found and
	 * the column at that entry's list position is resized and re-added. With orders [1, 0, 2],
	 * position 0 takes column 1, position 1 takes column 0 and position 2 takes column 2. A
	 * position no entry claims leaves x at the list size, and nothing is added when that reaches
	 * the column count.
	 */
	private void setColumnOrder() {
		if (isOnChart) {
			TableColumn column[] = new TableColumn[watchListTable.columns.size()];

			for (int i = 0; i < column.length; i++) {
				column[i] = watchListTable.getColumnModel().getColumn(i);
			}
			// remove all columns
			while (watchListTable.getColumnModel().getColumnCount() > 0) {
				watchListTable.getColumnModel()
						.removeColumn(watchListTable.getColumnModel().getColumn(0));
			}

			for (int ndx = 0; ndx < Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns()
					.size(); ndx++) {
				int x = 0;
				for (THColumnInfo rec : Util.userSettings.getChartWatchListSettings()
						.getSelectedwatchListColumns()) {
					if (ndx == rec.getOrder()) {
						column[x].setWidth(rec.getWidth());
						break;
					}
					x++;
				}
				if (x < column.length) {
					watchListTable.getColumnModel().addColumn(column[x]);
				}
			}
		} else {
			// Same steps as the chart branch, driven by the plain watch list settings.
			TableColumn column[] = new TableColumn[watchListTable.columns.size()];

			for (int i = 0; i < column.length; i++) {
				column[i] = watchListTable.getColumnModel().getColumn(i);
			}
			// remove all columns
			while (watchListTable.getColumnModel().getColumnCount() > 0) {
				watchListTable.getColumnModel()
						.removeColumn(watchListTable.getColumnModel().getColumn(0));
			}

			for (int ndx = 0; ndx < Util.userSettings.getWatchListSettings().getSelectedwatchListColumns()
					.size(); ndx++) {
				int x = 0;
				for (THColumnInfo rec : Util.userSettings.getWatchListSettings()
						.getSelectedwatchListColumns()) {
					if (ndx == rec.getOrder()) {
						column[x].setWidth(rec.getWidth());
						break;
					}
					x++;
				}
				if (x < column.length) {
					watchListTable.getColumnModel().addColumn(column[x]);
				}
			}
		}
	}

	/**
	 * Installs a comparator per settings column index; that index is also the model column index
	 * because the model's columns are built from the settings list. Ids 0, 18 and 19 are made
	 * unsortable. Values come from getColumnData, so every comparison uses the row's current
	 * getter result.
	 */
	public void assignSorter() {
		if (isOnChart) {
			if (Util.userSettings.getChartWatchListSettings() != null
					&& Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns() != null) {

				for (int i = 0; i < Util.userSettings.getChartWatchListSettings()
						.getSelectedwatchListColumns().size(); i++) {

					final THColumnInfo column = Util.userSettings
							.getChartWatchListSettings().getSelectedwatchListColumns().get(i);
					if (0 != column.getId() && 18 != column.getId() && 19 != column.getId()) {
						sorter.setComparator(i, new Comparator<WatchListModel>() {
							public int compare(WatchListModel leftItem, WatchListModel rightItem) {
								String leftValue = getColumnData(column.getName(), leftItem).toString();
								String rightValue = getColumnData(column.getName(), rightItem).toString();
								// If either side is empty the plain string comparison decides,
								// which puts an empty value before any non-empty one: "" against
								// "12.5" gives a negative result.
								if (StringUtils.isEmpty(leftValue) || StringUtils.isEmpty(rightValue)) {
									return leftValue.compareTo(rightValue);
								} else {

									// These ids hold numeric text and compare by value, so "9.5"
									// sorts before "10.2" although the strings compare the other
									// way round.
									if (2 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (5 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (16 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (3 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (12 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (13 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (14 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (4 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (7 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (10 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (8 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (11 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (15 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (9 == column.getId()) { // strip thousands separators
										return Double.compare(
												Double.parseDouble(leftValue.replaceAll(",", "")),
												Double.parseDouble(rightValue.replaceAll(",", "")));
									} else if (17 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else {
										// Any other column compares as text.
										return leftValue.compareTo(rightValue);
									}

								}
							}
						});
					} else {
						// The id-0 column and the two action columns can't be sorted from the
						// header.
						sorter.setSortable(i, false);
					}
				}

			}
		} else {
			if (Util.userSettings.getWatchListSettings() != null
					&& Util.userSettings.getWatchListSettings().getSelectedwatchListColumns() != null) {

				for (int i = 0; i < Util.userSettings.getWatchListSettings()
						.getSelectedwatchListColumns().size(); i++) {

					final THColumnInfo column = Util.userSettings.getWatchListSettings()
							.getSelectedwatchListColumns().get(i);
					if (0 != column.getId() && 18 != column.getId() && 19 != column.getId()) {
						sorter.setComparator(i, new Comparator<WatchListModel>() {
							public int compare(WatchListModel leftItem, WatchListModel rightItem) {
								String leftValue = getColumnData(column.getName(), leftItem).toString();
								String rightValue = getColumnData(column.getName(), rightItem).toString();
								if (StringUtils.isEmpty(leftValue) || StringUtils.isEmpty(rightValue)) {
									return leftValue.compareTo(rightValue);
								} else {

									if (2 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (5 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (16 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (3 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (12 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (13 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (14 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (4 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (7 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (10 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (8 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (11 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (15 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else if (9 == column.getId()) { // strip thousands separators
										return Double.compare(
												Double.parseDouble(leftValue.replaceAll(",", "")),
												Double.parseDouble(rightValue.replaceAll(",", "")));
									} else if (17 == column.getId()) {
										return Double.compare(Double.parseDouble(leftValue),
												Double.parseDouble(rightValue));
									} else {
										return leftValue.compareTo(rightValue);
									}

								}
							}
						});
					} else {
						sorter.setSortable(i, false);
					}
				}

			}
		}
		// The same sorter instance is set again, now carrying comparators that match the current
		// columns.
		watchListTable.setSorter(sorter);

	}

	/**
	 * Finds the value a column shows by reflection: the getter name is "get" plus the column name
	 * with spaces removed, so "Last Price" calls getLastPrice. A null value, a missing getter or
	 * any invocation failure gives an empty string, which the comparators treat as empty.
	 */
	private Object getColumnData(String column, WatchListModel data) {
		try {
			Method method = data.getClass().getMethod("get" + column.replaceAll(" ", ""));
			Object obj = method.invoke(data);
			return obj == null ? "" : obj;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Drops any "Spark Chart" column and writes the filtered list back into the same settings
	 * list, so the model's columns and the settings share entries and positions. The sorter
	 * indexes and setColumnOrder both depend on that alignment.
	 */
	private ArrayList<THColumnInfo> createColumns() {
		if (isOnChart) {
			ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
			for (THColumnInfo column : Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns()) {
				if (!"Spark Chart".equals(column.getName())) {
					data.add(column);
				}

			}
			Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns().clear();
			Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns().addAll(data);

			return data;
		} else {
			ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
			for (THColumnInfo column : Util.userSettings.getWatchListSettings().getSelectedwatchListColumns()) {
				if (!"Spark Chart".equals(column.getName())) {
					data.add(column);
				}

			}
			Util.userSettings.getWatchListSettings().getSelectedwatchListColumns().clear();
			Util.userSettings.getWatchListSettings().getSelectedwatchListColumns().addAll(data);

			return data;
		}
	}

	public static void createCell(ArrayList<THColumnInfo> data, String name, int width) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		data.add(info);

	}

	/**
	 * Top panel create
	 */
	private void createTopPanel(WebPanel header) {

		WebPanel left = new WebPanel(DefaultStyles.headerpanel, new FlowLayout());
		createFilterButton();

		WebButton profileActionsButton = createProfileActionsButton();
		left.add(profileActionsButton);

		left.add(createAddSymbolTextField());

		// createProfileList also stores the combo in the profileList field; this local refers to
		// the same object.
		WebComboBox profileList = createProfileList();
		left.add(profileList);

		WebButton exportButton = createExportButton();
		left.add(exportButton);
		header.add(left, BorderLayout.WEST);

	}

	/**
	 * Creates a button to export watchlist profile data.
	 *
	 * @return
	 */
	private WebButton createExportButton() {
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));
		WebButton exportButton = new WebButton(DefaultStyles.header_panelbutton);
		exportButton.setIcon(icon);
		exportButton.setText("Export");
		exportButton.setToolTip("Export");
		exportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebFileChooser fileChooser = new WebFileChooser();
				// Suggests watchlist_<profile name>.csv in the export folder under the working
				// directory.
				fileChooser.setSelectedFile(
						new File("watchlist_" + selectedWatchlistProfile.getName() + ".csv"));
				fileChooser.setCurrentDirectory(new File(
						System.getProperty("user.dir") + System.getProperty("file.separator") + "export"));
				int result = fileChooser.showSaveDialog(exportButton);
				String message = "";
				switch (result) {
				case WebFileChooser.APPROVE_OPTION:
					// Only the first selected file is written.
					File[] selectedFiles = fileChooser.getSelectedFiles();
					if (selectedFiles != null && selectedFiles.length > 0) {
						try {
							exportData(selectedFiles[0]);
						} catch (Exception e1) {
							Util.handleException(e1);
							message = "An error occured.  The data was not exported.";
							NotificationManager.showNotification(null, message,
									NotificationIcon.error.getIcon());
							return;
						}
					} else {
						return;
					}
					// This is reached only when a file was selected. exportData catches its own
					// errors, so the catch above never sees a write failure.
					message = "Watchlist " + selectedWatchlistProfile.getName()
							+ " profile exported successfully.  " + selectedFiles[0];

					// Set status message indicating the watchlist and export
					// file location.
					NotificationManager.showNotification(null, message);
					break;

				case WebFileChooser.CANCEL_OPTION:
					// No action was taken.
					break;

				// Any result other than approve or cancel, such as an error return from the
				// dialog, shows a failure notification.
				default:
					message = "An error occured.  The data was not exported.";
					NotificationManager.showNotification(null, message,
							NotificationIcon.error.getIcon());
					break;

				}
			}
		});
		return exportButton;
	}

	/**
	 * Export the watch list data to a flat file.
	 */
	private void exportData(File file) {
		try {
			// FileWriter creates or truncates the file before any rows are read, so with no rows
			// the file is left empty.
			FileWriter fileWriter = new FileWriter(file);
			if (this.watchListTHModel != null && this.watchListTHModel.getData() != null) {
				List<String> symbolsList = new ArrayList<String>();
				for (Object obj : this.watchListTHModel.getData()) {
					WatchListModel watchListModel = ((WatchListModel) obj);
					symbolsList.add(watchListModel.getSymbol());
				}
				// All symbols go on one line joined by commas with no line break, for example
				// AAPL,MSFT,SPY, which importData reads back by splitting each line on commas.
				fileWriter.append(String.join(",", symbolsList));
			}
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Creates a button to delete the profile
	 *
	 * @return
	 */
	private WebButton createDeleteProfileButton() {
		ImageIcon icon =
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel@1.png"));

		final WebButton deleteProfile = new WebButton(DefaultStyles.header_panelbutton);
		deleteProfile.setIcon(icon);
		deleteProfile.setToolTip("Delete Watchlist");
		deleteProfile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int result = WebOptionPane.showConfirmDialog(deleteProfile,
						"Are you sure you want to delete watchlist profile?", "Watch List",
						WebOptionPane.YES_NO_OPTION);
				// Delete the watchlist
				if (result == WebOptionPane.YES_OPTION) {
					OEvvetiaWatchLists_Rec rec = null;
					try {
						rec = OEvvetiaAPI.deleteWatchList(selectedWatchlistProfile.getId());
					} catch (Exception ex) {

					}
					if (rec != null) {
						WebComboBoxModel<String> model = new WebComboBoxModel<String>();
						createWatchlistComboBox(model);
						profileList.setModel(model);
						NotificationManager.showNotification(null, "Watchlist removed successfully.",
								NotificationIcon.information.getIcon());
						subscribe();
					} else {
						NotificationManager.showNotification(null, "Unable to remove Watchlist.",
								NotificationIcon.error.getIcon());
					}
				}
			}
		});
		return deleteProfile;

	}

	/**
	 * Creates a button to add a symbol to the watchlist
	 *
	 * @return
	 */
	@Deprecated
	private WebButton createAddSymbolButton() {
		final WebButton addSymbolButton = new WebButton(DefaultStyles.header_panelbutton);
		addSymbolButton.setToolTip("Add Symbol");
		addSymbolButton.setText("Add Symbol");
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/search.png"));
		addSymbolButton.setIcon(icon);
		addSymbolButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = addSymbolPanel
						.getAddSymbolPanel(CoreSwingUtils.getNonNullWindowAncestor(addSymbolButton));
				popOver.show(addSymbolButton, PopOverDirection.down);
			}

		});
		return addSymbolButton;
	}

	private WebTextField createAddSymbolTextField() {
		final WebTextField text = new WebTextField();
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/search.png"));
		text.addToolTip(icon, "Add Symbol");
		text.setInputPrompt("Add Symbol");
		text.setColumns(10);
		// The listener runs when Enter is pressed in the field. Empty text shows an error;
		// otherwise the trimmed text is added and the field cleared, whatever the outcome of the
		// add.
		text.addActionListener(new ActionListener() {

			/**
			 * Adds the entered symbol to the watchlist
			 */
			public void actionPerformed(ActionEvent e) {
				if (text.getText() == null || text.getText().length() == 0) {
					NotificationManager.showNotification(null, "Enter valid Symbol.",
							NotificationIcon.error.getIcon());
				} else {

					addSymbolThread(text.getText().trim());
					text.setText("");
				}
			}
		});
		return text;
	}

	/**
	 * Upper-cases the symbol and adds it through addSymbol on the calling thread; no thread is
	 * started here.
	 */
	public void addSymbolThread(String symbol) {
		addSymbol(symbol.toUpperCase());
	}

	/**
	 * Creates the combo box listing the watchlist profiles and loads the
	 * selected profile
	 */
	private WebComboBox createProfileList() {

		WebComboBoxModel<String> model = new WebComboBoxModel<String>();
		OEvvetiaWatchLists_Rec rec = createWatchlistComboBox(model);

		// With at least one profile, the first one is selected and its full record, including
		// items, fetched so populateRows has rows to build; watchlistRecords is set only in this
		// case.
		if (rec != null && rec.getWatchlists() != null && rec.getWatchlists().getWatchlist().size() > 0) {
			watchlistRecords = rec.getWatchlists().getWatchlist();
			model.setSelectedItem(rec.getWatchlists().getWatchlist().get(0).getName());
			Watchlist seleWatchlist = getWatchlist(model.getSelectedItem());
			OEvvetiaWatchList_Rec selecedRec = OEvvetiaAPI.getWatchlistById(seleWatchlist.getId());
			if (selecedRec != null) {
				selectedWatchlistProfile = selecedRec.getWatchlist();
			}
		}
		profileList = new WebComboBox(model);
		profileList.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<WatchListModel> rows = new ArrayList<>();
				// A named selection rebuilds the rows for that profile and saves its name as the
				// selected profile in this panel's settings; a blank selection empties the table,
				// rebuilds the sorter and resubscribes with no symbols. IV values are reloaded in
				// both cases.
				if (!EMPTY_STRING.equals(profileList.getSelectedItem().toString())) {
					changeWatchlistProfile(rows);
					if (isOnChart) {
						Util.userSettings.chartWatchListSettings
								.setSelectedProfile(profileList.getSelectedItem().toString());
					} else {
						Util.userSettings.watchListSettings
								.setSelectedProfile(profileList.getSelectedItem().toString());
					}
				} else {
					selectedWatchlistProfile = null;
					watchListTHModel.setData(rows);
					assignSorter();
					subscribe();
				}

				loadIvData();
			}

		});

		return profileList;
	}

	/**
	 * Returns the first profile summary whose name equals profileName exactly, or null when none
	 * matches.
	 */
	public Watchlist getWatchlist(String profileName) {
		for (Watchlist watchlist : watchlistRecords) {
			if (profileName.equals(watchlist.getName())) {
				return watchlist;
			}
		}

		return null;
	}

	/**
	 * Fetches the combo's selected profile by id, fills the caller's list with one symbol-only row
	 * per item and installs that list as the model data, then re-sorts, repaints and resubscribes.
	 * A profile with no items is still selected with an empty table; a fetch that returns nothing
	 * leaves no selected profile.
	 */
	public void changeWatchlistProfile(ArrayList<WatchListModel> rows) {
		OEvvetiaWatchList_Rec rec = null;
		try {
			Watchlist watchlist = getWatchlist(profileList.getSelectedItem().toString());
			if (watchlist != null) {
				rec = OEvvetiaAPI.getWatchlistById(watchlist.getId());
			}

		} catch (Exception ex) {
			Util.handleException(ex);
		}
		if (rec != null && rec.getWatchlist() != null && rec.getWatchlist().getItems() != null && rec.getWatchlist().getItems().getItem() != null) {
			rec.getWatchlist().getItems().getItem().stream().forEach(item -> {
				WatchListModel row = new WatchListModel();
				row.setSymbol(item.getSymbol());

				rows.add(row);
			});
			selectedWatchlistProfile = rec.getWatchlist();
		} else {
			selectedWatchlistProfile = null;
			if (rec != null && rec.getWatchlist() != null) {
				selectedWatchlistProfile = rec.getWatchlist();
			}

		}
		watchListTHModel.setData(rows);
		assignSorter();
		watchListTHModel.fireTableDataChanged();
		subscribe();
	}

	/**
	 * Appends each profile name to the given model in the order the server lists them and returns
	 * the listing; callers pass a new model so names don't repeat. A null listing adds nothing.
	 */
	public OEvvetiaWatchLists_Rec createWatchlistComboBox(WebComboBoxModel<String> model) {
		OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
		if (rec != null && rec.getWatchlists() != null) {
			for (Watchlist watchlist : rec.getWatchlists().getWatchlist()) {
				model.add(watchlist.getName());
			}
		}
		return rec;
	}

	/**
	 * Creates a button to filter the watchlist
	 *
	 * @return
	 */
	private WebButton createFilterButton() {
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/filter.png"));
		final WebButton filterButton = new WebButton(DefaultStyles.header_panelbutton);
		filterButton.setIcon(icon);
		filterButton.setToolTip("Filter");
		filterButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		return filterButton;

	}

	/**
	 * Edit a watch list profile.
	 */
	private WebButton createProfileButton() {

		final ImageIcon icon =
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/edit.png"));
		final WebButton watchlistProfileButton = new WebButton(DefaultStyles.header_panelbutton);
		watchlistProfileButton.setIcon(icon);
		watchlistProfileButton.setToolTip("Edit/Update Watchlist");
		watchlistProfileButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String profile = "";
				String profileId = "";
				if (selectedWatchlistProfile != null) {
					profile = selectedWatchlistProfile.getName();
					profileId = selectedWatchlistProfile.getId();
				}
				WebPopOver popOver = watchListActions
						.getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(watchlistProfileButton), profile,
								profileId);
				popOver.show(watchlistProfileButton, PopOverDirection.down);
			}
		});
		return watchlistProfileButton;
	}

	private WebButton createProfileActionsButton() {
		
		final ImageIcon icon =
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));

		final WebButton watchlistProfileButton = new WebButton(DefaultStyles.header_panelbutton);
		watchlistProfileButton.setIcon(icon);
		watchlistProfileButton.setToolTip("Actions on Watchlist");
		watchlistProfileButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu is rebuilt on each click, so the edit entry reflects the profile
				// selected at that moment.
				WebPopupMenu menu = new WebPopupMenu();

				JMenuItem item;
				item = ComponentFactory.getMenuItem("Edit Watchlist");

				// The "default" profile cannot be edited, but it can still be deleted below. With
				// no selected profile the edit entry is left out.
				if (selectedWatchlistProfile != null && !"default".equals(selectedWatchlistProfile.getName())) {
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							String profile = "";
							String profileId = "";
							if (selectedWatchlistProfile != null) {
								profile = selectedWatchlistProfile.getName();
								profileId = selectedWatchlistProfile.getId();
							}
							WebPopOver popOver = watchListActions
									.getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(watchlistProfileButton), profile,
											profileId);
							popOver.show(watchlistProfileButton, PopOverDirection.down);
						}
					});
					menu.add(item);
				}
				item = ComponentFactory.getMenuItem("Create New Watchlist");
				ImageIcon icon =
						new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add2.png"));
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						// An empty name and id open the action panel for a new profile;
						// watchlistAction treats an empty id as a create.
						String profile = "";
						String profileId = "";

						WebPopOver popOver = watchListActions
								.getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(watchlistProfileButton), profile,
										profileId);
						popOver.show(watchlistProfileButton, PopOverDirection.down);
					}
				});
				menu.add(item);
				item = ComponentFactory.getMenuItem("Delete Watchlist");
				icon = new ImageIcon(
						getClass().getResource(Util.getThemeName() + "/images/buttons/cancel@1.png"));
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						
						// After confirmation the selected profile is deleted on the server. On
						// success the combo is refilled, the first remaining profile is fetched
						// and selected, changeWatchlistProfile loads its rows, and the deleted id,
						// saved before the selection changes, is sent with
						// MSG_WATCHLIST_DELETE_PROFILE.
						int result = WebOptionPane.showConfirmDialog(menu,
								"Are you sure you want to delete watchlist profile?", "Watch List",
								WebOptionPane.YES_NO_OPTION);
						// Delete the watchlist
						if (result == WebOptionPane.YES_OPTION) {
							OEvvetiaWatchLists_Rec rec = null;
							try {
								rec = OEvvetiaAPI.deleteWatchList(selectedWatchlistProfile.getId());
							} catch (Exception ex) {

							}
							if (rec != null) {
								WebComboBoxModel<String> model = new WebComboBoxModel<String>();
								OEvvetiaWatchLists_Rec records = createWatchlistComboBox(model);
								profileList.setModel(model);
								NotificationManager.showNotification(null, "Watchlist removed successfully.",
										NotificationIcon.information.getIcon());
								String selectedIdForDelete =selectedWatchlistProfile.getId();
								if(records!=null && records.getWatchlists()!=null && records.getWatchlists().getWatchlist().size() > 0){//get first watchlist and load it
									OEvvetiaWatchList_Rec selecedRec = OEvvetiaAPI.getWatchlistById(records.getWatchlists().getWatchlist().get(0).getId());
									selectedWatchlistProfile = selecedRec.getWatchlist(); 
									watchlistRecords = rec.getWatchlists().getWatchlist(); 
									model.setSelectedItem(selecedRec.getWatchlist().getName());
								}  
								ArrayList<WatchListModel> rows = new ArrayList<>();
								changeWatchlistProfile(rows); 
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE,selectedIdForDelete );
							} else {
								NotificationManager.showNotification(null, "Unable to remove Watchlist.",
										NotificationIcon.error.getIcon());
							}
						}

					} 
					});
				menu.add(item);

				WebMenu importGroup = ComponentFactory.getWebMenu("Import"); 

				// Both import entries run the same steps: choose a file starting in the export
				// folder, read it with importData and report the outcome.
				JMenuItem importItem = ComponentFactory.getMenuItem("From Flat File");
				importGroup.add(importItem);
				importItem.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						WebFileChooser fileChooser = new WebFileChooser();
						fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")
								+ System.getProperty("file.separator") + "export"));
						int result = fileChooser.showSaveDialog(importItem);
						String message = "";
						switch (result) {
						case WebFileChooser.APPROVE_OPTION:
							File[] selectedFiles = fileChooser.getSelectedFiles();
							// Only the first selected file is read.
							if (selectedFiles != null && selectedFiles.length > 0) {
								try {
									importData(selectedFiles[0]);
								} catch (Exception e1) {
									Util.handleException(e1);
									message = "An error occured.  The data was not exported.";
									NotificationManager.showNotification(null, message,
											NotificationIcon.error.getIcon());
									return;
								}
							} else {
								return;
							}
							message = "Watchlist imported successfully.  " + selectedFiles[0];

							// Set status message indicating the imported file.
							NotificationManager.showNotification(null, message);
							break;

						case WebFileChooser.CANCEL_OPTION:
							// No action was taken.
							break;

						default:
							message = "An error occured.  The data was not exported.";
							NotificationManager.showNotification(null, message,
									NotificationIcon.error.getIcon());
							break;

						}
					}
				});
				item = ComponentFactory.getMenuItem("From CSV File");
				importGroup.add(item);
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						WebFileChooser fileChooser = new WebFileChooser();
						fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")
								+ System.getProperty("file.separator") + "export"));
						int result = fileChooser.showSaveDialog(importItem);
						String message = "";
						switch (result) {
						case WebFileChooser.APPROVE_OPTION:
							File[] selectedFiles = fileChooser.getSelectedFiles();
							if (selectedFiles != null && selectedFiles.length > 0) {
								try {
									importData(selectedFiles[0]);
								} catch (Exception e1) {
									Util.handleException(e1);
									message = "An error occured.  The data was not exported.";
									NotificationManager.showNotification(null, message,
											NotificationIcon.error.getIcon());
									return;
								}
							} else {
								return;
							}
							message = "Watchlist imported successfully.  " + selectedFiles[0];

							// Set status message indicating the imported file.
							NotificationManager.showNotification(null, message);
							break;

						case WebFileChooser.CANCEL_OPTION:
							// No action was taken.
							break;

						default:
							message = "An error occured.  The data was not exported.";
							NotificationManager.showNotification(null, message,
									NotificationIcon.error.getIcon());
							break;

						}
					}
				});
				
				menu.add(importGroup);

				menu.showBelow(watchlistProfileButton);
			}
		});
		return watchlistProfileButton;

	}

	/**
	 * Imports watchlist profile data from an input flat file.
	 *
	 * @param file
	 */
	private void importData(File file) {
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file); 
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line;
			List<String> watchlistSymbols = new ArrayList<String>();
			// Each line is upper-cased and split on commas, and all tokens are collected in file
			// order: lines "aapl,msft" and "spy" give AAPL, MSFT, SPY. Tokens aren't trimmed, so
			// spaces around commas stay part of the symbol.
			while ((line = bufferedReader.readLine()) != null) {
				watchlistSymbols.addAll(Arrays.asList(line.toUpperCase().split(",")));
			}

			// The whole token list goes to addSymbolFromImport, which adds the new ones in a
			// single server call.
			this.addSymbolFromImport(watchlistSymbols);
		} catch (IOException ex) {
			Util.handleException(ex);

		} finally {
			// The reader is closed in finally whether or not reading failed.
			try {
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Creates a button to create a new watchlist
	 */
	private WebButton createNewProfileButton() {

		final ImageIcon icon =
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add2.png"));
		final WebButton watchlistProfileButton = new WebButton(DefaultStyles.header_panelbutton);
		watchlistProfileButton.setIcon(icon);
		watchlistProfileButton.setToolTip("Create New Watchlist");
		watchlistProfileButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				String profile = "";
				String profileId = "";

				WebPopOver popOver = watchListActions
						.getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(watchlistProfileButton), profile,
								profileId);
				popOver.show(watchlistProfileButton, PopOverDirection.down);
			}
		});
		return watchlistProfileButton;
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		// A symbol from the options grid goes to the selected profile through the same path as
		// typed input, upper-cased.
		if (MessageDispacherMessageType.MSG_GRID_SEND_TO_WATCHLIST == item.getMsg()) {
			addSymbolThread(item.getData());
		} else if (MessageDispacherMessageType.MSG_WATCHLIST_RELOAD == item.getMsg()) {
			// ignored here
		} else if (MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_WATCHLIST == item.getMsg()
				|| MessageDispacherMessageType.MSG_ORDER_SEND_TO_WATCHLIST == item.getMsg()) {

			// The data is JSON with a "symbols" array and a "watchProfileId" string, such as
			// {"symbols":["AAPL","SPY"],"watchProfileId":"42"}; each symbol is added to that
			// profile separately, and a failure on one symbol is reported without stopping the
			// rest.
			try {
				JSONObject rowModel = new JSONObject(item.getData());
				JSONArray symbolArr = rowModel.getJSONArray("symbols");
				String watchListId = rowModel.getString("watchProfileId");
				for (int i = 0; i < symbolArr.length(); i++) {
					String symbol = symbolArr.getString(i);
					try {
						addSymbol(symbol, watchListId);
					} catch (Exception e) {
						Util.handleException(e);
					}
				}
			} catch (Exception e) {
				Util.handleException(e);
			}

		}
		// After a column add or remove, the model columns are reloaded from settings, and the
		// list rebuilds its structure and sorter on the event thread.
		if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_ADD) {
			// Refilling the existing column list in place keeps the table bound to the same model
			// object.
			if (watchListTHModel == null) {
				watchListTHModel = new WatchListTHModel();
				info = createColumns();
				watchListTHModel.setColumns(info);
			} else {
				watchListTHModel.getColumns().clear();
				if (isOnChart) {
					watchListTHModel.getColumns()
							.addAll(Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns());
				} else {
					watchListTHModel.getColumns()
							.addAll(Util.userSettings.getWatchListSettings().getSelectedwatchListColumns());
				}
			}
			// The structure change, column resize and sorter rebuild run on the event thread
			// because they rebuild the table's columns.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					watchListTHModel.fireTableStructureChanged();
					watchListTable.resizeColumns();
					assignSorter();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_REMOVE) {
			if (watchListTHModel == null) {
				watchListTHModel = new WatchListTHModel();
				info = createColumns();
				watchListTHModel.setColumns(info);
			} else {
				watchListTHModel.getColumns().clear();
				if (isOnChart) {
					watchListTHModel.getColumns()
							.addAll(Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns());
				} else {
					watchListTHModel.getColumns()
							.addAll(Util.userSettings.getWatchListSettings().getSelectedwatchListColumns());
				}
			}
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					watchListTHModel.fireTableStructureChanged();
					watchListTable.resizeColumns();
					assignSorter();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION) {
			// load positions
			loadPositions();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH) {
			 	// populateRows's result is discarded; the table keeps its rows and profile.
				populateRows();			
				loadPositions();
		}

	}

	private void loadPositions() {
		// Runs on a named daemon thread, so the position lookups for all rows don't hold up the
		// caller, which is usually subscribe.
		Thread loadPositionsThread = new Thread() {
			public void run() {
				watchListTHModel.getData().stream().forEach(watchlistObj -> {
					WatchListModel watchlistModel = ((WatchListModel) watchlistObj);
					// 0.0 means no positions else x=position
					TradeHawkPosition pos = TradePositionActivities
							.getAccountPositionBySymbol(watchlistModel.getSymbol());

					if (pos != null) {
						if (pos.getPosition().getQuantity() < 0) {
							watchlistModel.setPosition(pos.getPosition().getQuantity());
						} else {
							watchlistModel.setPosition(pos.getPosition().getQuantity());
						}
					} else {
						watchlistModel.setPosition(0.0);
					}

				});
			}
		};
		loadPositionsThread.setDaemon(true);
		loadPositionsThread.setName("loadPositions-watchlist");
		loadPositionsThread.start();
	}

	/**
	 * Standalone launcher: loads the user settings, sets the global control and label fonts to
	 * 12-point Verdana, installs the skin and shows a frame with a no-arg panel, which has no
	 * subscription or refresh loops.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		// install the skin
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("WatchList", new WatchListPanel());
	}

	/**
	 * Adds a symbol to the selected profile. An existing row with the same symbol, ignoring case,
	 * stops the add with an error notice. On a successful server add the row is appended, the
	 * sorter rebuilt, the whole symbol list resubscribed and IV reloaded, and MSG_WATCHLIST_RELOAD
	 * is sent tagged with this panel's kind; this class's own onNewMessage ignores that message.
	 */
	@Override
	public void addSymbol(String symbol) {
		// check if symbol exists in table:
		for (Object watchlistObj : watchListTHModel.getData()) {
			WatchListModel watchlistModel = ((WatchListModel) watchlistObj);
			if (symbol.equalsIgnoreCase(watchlistModel.getSymbol())) {
				NotificationManager.showNotification(null, "Symbol " + symbol + " already exists in watchlist.",
						NotificationIcon.error.getIcon());
				return;
			}
		}
		WatchListModel row = new WatchListModel();
		row.setSymbol(symbol);

		OEvvetiaWatchList_Rec rec = OEvvetiaAPI.addSymbol(selectedWatchlistProfile.getId(), symbol);
		if (rec != null) {
			ArrayList oldData = watchListTHModel.getData();
			if (oldData == null) {
				oldData = new ArrayList<WatchListModel>();
			}
			oldData.add(row);
			watchListTHModel.setData(oldData);
			assignSorter();
			subscribe();
			loadIvData();
			// Trigger message to refresh the chart watchlist
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_RELOAD,
					isOnChart ? "FROMCHART" : "FROMWATCHLIST");
		} else {
			NotificationManager.showNotification(null, "Unable to add Symbol.", NotificationIcon.error.getIcon());
		}

	}

	/**
	 * Adds imported symbols in one server call. Existing rows are matched exactly, not ignoring
	 * case, and imported tokens arrive upper-cased from importData. With an existing AAPL and
	 * imported AAPL, MSFT, MSFT, the notice lists AAPL, the counts 1 and 3 differ so the add goes
	 * on, and the request carries "MSFT" once after distinct. When the duplicate count equals the
	 * number of imported tokens nothing is sent.
	 */
	public void addSymbolFromImport(List<String> symbols) {
		// check if symbol exists in table:
		List<String> duplicateSymbols = new ArrayList<String>();
		List<String> distinctSymbols = new ArrayList<String>();
		for (Object watchlistObj : watchListTHModel.getData()) {
			WatchListModel watchlistModel = ((WatchListModel) watchlistObj);
			if (symbols.contains(watchlistModel.getSymbol())) {
				duplicateSymbols.add(watchlistModel.getSymbol());
			}
		}
		if (duplicateSymbols.size() > 0) {
			NotificationManager.showNotification(null,
					"Symbol " + String.join(",", duplicateSymbols) + " already exists in watchlist.",
					NotificationIcon.error.getIcon());

			if (duplicateSymbols.size() == symbols.size()) {
				return;
			}
		}

		distinctSymbols = symbols.stream().filter(symbol -> !duplicateSymbols.contains(symbol)).distinct()
				.collect(Collectors.toList());

		OEvvetiaWatchList_Rec rec = OEvvetiaAPI.addSymbol(selectedWatchlistProfile.getId(),
				String.join(",", distinctSymbols));
		if (rec != null) {
			ArrayList oldData = watchListTHModel.getData();
			WatchListModel row;
			if (oldData == null) {
				oldData = new ArrayList<WatchListModel>();
			}
			for (String symbol : distinctSymbols) {
				row = new WatchListModel();
				row.setSymbol(symbol);
				oldData.add(row);
			}

			watchListTHModel.setData(oldData);
			assignSorter();
			subscribe();
			// Trigger message to refresh the chart watchlist
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_RELOAD,
					isOnChart ? "FROMCHART" : "FROMWATCHLIST");
		} else {
			NotificationManager.showNotification(null, "Unable to add Symbol.", NotificationIcon.error.getIcon());
		}

	}

	/**
	 * Adds a symbol to any profile by id. The duplicate check and the local row apply only to the
	 * profile shown now; adding to another profile changes only the server copy. A failed add
	 * shows an error notice in both cases.
	 */
	public void addSymbol(String symbol, String watchlistProfileId) {

		if (watchlistProfileId.equals(selectedWatchlistProfile.getId())) {
			// check if symbol exists in table:
			for (Object watchlistObj : watchListTHModel.getData()) {
				WatchListModel watchlistModel = ((WatchListModel) watchlistObj);
				if (symbol.equalsIgnoreCase(watchlistModel.getSymbol())) {
					NotificationManager.showNotification(null, "Symbol " + symbol + " already added in watchlist.",
							NotificationIcon.error.getIcon());
					return;
				}
			}
		}
		OEvvetiaWatchList_Rec rec = OEvvetiaAPI.addSymbol(watchlistProfileId, symbol);
		if (rec != null) {
			if (watchlistProfileId.equals(selectedWatchlistProfile.getId())) {
				WatchListModel row = new WatchListModel();
				row.setSymbol(symbol);
				ArrayList oldData = watchListTHModel.getData();
				if (oldData == null) {
					oldData = new ArrayList<WatchListModel>();
				}
				oldData.add(row);
				watchListTHModel.setData(oldData);
				assignSorter();
				subscribe();
				loadIvData();
				// Trigger message to refresh the chart watchlist

				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_RELOAD,
						isOnChart ? "FROMCHART" : "FROMWATCHLIST");

			}
		} else {
			NotificationManager.showNotification(null, "Unable to add Symbol.", NotificationIcon.error.getIcon());
		}
	}

	/**
	 * Implementation of the watchlist action interface
	 */
	@Override
	public void watchlistAction(String watchlistName, String watchlistId) {
		// An empty id means create: the profile is created, the combo refilled, the new profile
		// found by name and selected, loadData run again, and the profile sent as Gson JSON with
		// MSG_WATCHLIST_ADD_PROFILE.
		if (StringUtils.isEmpty(watchlistId)) {
			OEvvetiaAPI.createWatchList(watchlistName, "");
			WebComboBoxModel<String> model = new WebComboBoxModel<String>();
			OEvvetiaWatchLists_Rec recs = createWatchlistComboBox(model);
			profileList.setModel(model);
			if (recs != null && recs.getWatchlists() != null && recs.getWatchlists().getWatchlist().size() > 0) {
				watchlistRecords = recs.getWatchlists().getWatchlist();
				Watchlist watchlist = getWatchlist(watchlistName);
				selectedWatchlistProfile = watchlist;
				model.setSelectedItem(watchlistName);
				String watchlistStr = new Gson().toJson(watchlist);
				loadData();
				// Notify other components of the new watchlist
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE,watchlistStr );
			}
		} else {
			// A non-empty id renames that profile; on success the combo is refilled and the
			// profile's full record fetched again and selected by its new name. A failed rename
			// shows a notice with a yes option.
			OEvvetiaWatchList_Rec recUpdated = OEvvetiaAPI.updateWatchList(watchlistName, watchlistId, "");
			if (recUpdated != null) {
				WebComboBoxModel<String> model = new WebComboBoxModel<String>();
				OEvvetiaWatchLists_Rec rec = createWatchlistComboBox(model);
				profileList.setModel(model);
				if (rec != null && rec.getWatchlists() != null && rec.getWatchlists().getWatchlist().size() > 0) {
					// Reload the updated watchlist
					OEvvetiaWatchList_Rec selecedRec = OEvvetiaAPI.getWatchlistById(watchlistId);
					selectedWatchlistProfile = selecedRec.getWatchlist();
					watchlistRecords = rec.getWatchlists().getWatchlist();
					model.setSelectedItem(watchlistName);
				}
			} else {
				NotificationManager.showNotification("Watch list profile name not saved.",
						NotificationIcon.error.getIcon(), NotificationOption.yes);
			}
		}

	}

	/**
	 * Returns the subscriber key fixed at construction.
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * The three market-data callbacks differ only in the tag they pass to updateModel.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		updateModel(data, TRADE);

	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		updateModel(data, QUOTE);
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		updateModel(data, SUMMARY);
	}

	public void createSymbolThread(String symbol) {

		for (Object watchListObject : watchListTHModel.getData()) {
			WatchListModel watchList = ((WatchListModel) watchListObject);
			if (symbol.equals(watchList.getSymbol())) {
				Thread chartThread = new Thread(new Runnable() {
					@Override
					public void run() {
					}
				});
				chartThread.setDaemon(true);
				// one chart thread per symbol
				chartThread.setName(watchList.getSymbol() + " Chart thread");
				chartThread.start();
			}
		}
	}

	/**
	 * Replaces the market-data subscription with the current rows: the previous string is removed,
	 * and a new one with a comma before each symbol is stored and added, so rows AAPL and MSFT
	 * give ",AAPL,MSFT" and no rows give an empty string. Positions are reloaded afterwards.
	 */
	public void subscribe() {
		Util.theClient.removeStockSubscription(this, oldSubscription);
		String symbols = "";
		for (Object watchListObject : watchListTHModel.getData()) {
			WatchListModel watchList = ((WatchListModel) watchListObject);
			symbols += ("," + watchList.getSymbol());
		}
		oldSubscription = symbols;
		Util.theClient.addStockSubscription(this, symbols);
		loadPositions();
	}

	/**
	 * Writes one market-data record into every row whose symbol equals the record's symbol
	 * exactly. Each field keeps the row's old value, with null turned into an empty string, when
	 * the record's value is null; open, high, low and previous close also keep it when the record
	 * sends "NaN", and last price when it is empty. Runs on the thread that delivers market data;
	 * the one-second loop repaints afterwards.
	 */
	public void updateModel(OEvvetiaMarketData_Rec data, String recType) {
		watchListTHModel.getData().forEach(watchlistObj -> {
			WatchListModel watchlistModel = ((WatchListModel) watchlistObj);
			if (data.getSymbol().equals(watchlistModel.getSymbol())) {			

				watchlistModel.setLastPrice(data.getLast() == null || "".equals(data.getLast()) ?
						checkForNull(watchlistModel.getLastPrice()) :
						Util.fDouble(Double.valueOf(data.getLast())));
				watchlistModel.setBid(data.getBid() == null ?
						checkForNull(watchlistModel.getBid()) :
						Util.fDouble(Double.valueOf(data.getBid().doubleValue())));
				watchlistModel.setAsk(data.getAsk() == null ?
						checkForNull(watchlistModel.getAsk()) :
						Util.fDouble(Double.valueOf(data.getAsk().doubleValue())));
				watchlistModel.setOpen(data.getOpen() == null ?
						checkForNull(watchlistModel.getOpen()) :
						!"NaN".equals(data.getOpen()) ?
								Util.fDouble(Double.valueOf(data.getOpen())) :
								checkForNull(watchlistModel.getOpen()));
				watchlistModel.setHigh(data.getHigh() == null ?
						checkForNull(watchlistModel.getHigh()) :
						!"NaN".equals(data.getHigh()) ?
								Util.fDouble(Double.valueOf(data.getHigh())) :
								checkForNull(watchlistModel.getHigh()));
				watchlistModel.setLow(data.getLow() == null ?
						checkForNull(watchlistModel.getLow()) :
						!"NaN".equals(data.getLow()) ?
								Util.fDouble(Double.valueOf(data.getLow())) :
								checkForNull(watchlistModel.getLow()));
				// Previous close is taken only from summary records, and close mirrors it; trades
				// and quotes leave both alone.
				if (SUMMARY.equals(recType)) {
					watchlistModel.setPreviousClose(data.getPrevClose() == null ?
							checkForNull(watchlistModel.getPreviousClose()) :
							!"NaN".equals(data.getPrevClose()) ?
									Util.fDouble(Double.valueOf(data.getPrevClose())) :
									checkForNull(watchlistModel.getPreviousClose()));
					watchlistModel.setClose(watchlistModel.getPreviousClose());
				}
				// Date fields arrive as epoch-millisecond text, are parsed as a long and shown as
				// year-month-day in the default time zone.
				watchlistModel.setAskDate(data.getAskdate() == null ?
						checkForNull(watchlistModel.getAskDate()) :
						wf.format(new Date(
								Long.parseLong(data.getAskdate()))));
				watchlistModel.setAskExchange(data.getAskexch() == null ?
						checkForNull(watchlistModel.getAskExchange()) :
						data.getAskexch());
				watchlistModel.setAskSize(data.getAsksz() == null ?
						checkForNull(watchlistModel.getAskSize()) :
						data.getAsksz().toString());
				watchlistModel.setBidDate(data.getBiddate() == null ?
						checkForNull(watchlistModel.getBidDate()) :
						wf.format(new Date(
								Long.parseLong(data.getBiddate()))));
				watchlistModel.setBidExchange(data.getBidexch() == null ?
						checkForNull(watchlistModel.getExchange()) :
						data.getBidexch());
				watchlistModel.setBidSize(data.getBidsz() == null ?
						checkForNull(watchlistModel.getBidSize()) :
						data.getBidsz().toString());
				watchlistModel.setDate(data.getDate() == null ?
						checkForNull(watchlistModel.getDate()) :
						wf.format(new Date(
								Long.parseLong(data.getDate()))));

				watchlistModel.setExchange(data.getExch() == null ?
						checkForNull(watchlistModel.getExchange()) :
						data.getExch() );
				watchlistModel.setOpenInterest(data.getOpenInterest() == null ?
					checkForNull(watchlistModel.getOpenInterest()) :
					Util.fDouble(Double.valueOf(data.getOpenInterest())));
				// Price mirrors the last price that was just set.
				watchlistModel.setPrice(watchlistModel.getLastPrice());
				watchlistModel.setSize(data.getSize() == null ?
						checkForNull(watchlistModel.getSize()) :
						data.getSize());
				watchlistModel.setType(data.getType() == null ?
						checkForNull(watchlistModel.getType()) :
						data.getType());
				watchlistModel.setVolume(data.getCvol() == null ?
						checkForNull(watchlistModel.getVolume()) :
						Util.fLong(Long.parseLong(data.getCvol() )));
				
				
				// Change is last minus previous close: last 101.5 and previous close 100 give 1.5.
				// It stays 0 when last is empty or "NaN", or when no previous close has arrived
				// yet, as before the first summary record.
				Double change = 0.0;
				if (StringUtils.isEmpty(watchlistModel.getLastPrice())) {
					watchlistModel.setChange(0.0);
				} else if (!StringUtils.isEmpty(watchlistModel.getLastPrice()) &&
						!"NaN".equals(watchlistModel.getLastPrice()) &&
						!StringUtils.isEmpty(watchlistModel.getPreviousClose())) {
					change = Double.parseDouble(watchlistModel.getLastPrice()) -
							Double.parseDouble(watchlistModel.getPreviousClose());
					watchlistModel.setChange(change);
				} else {
					watchlistModel.setChange(0.0);
				}
				double currentStockPrice = 0;
				// The percentage needs both last and previous close; when either is empty it is
				// set to 0.
				if (!StringUtils.isEmpty(watchlistModel.getLastPrice()) &&
						!StringUtils.isEmpty(watchlistModel.getPreviousClose())) {
					Double bid = StringUtils.isEmpty(watchlistModel.getBid()) ?
							0.0 :
							Double.valueOf(watchlistModel.getBid());
					Double ask = StringUtils.isEmpty(watchlistModel.getAsk()) ?
							0.0 :
							Double.valueOf(watchlistModel.getAsk());
					currentStockPrice = (bid + ask) / 2;
					// The percentage is taken against the previous close: a change of 1.5 at a
					// previous close of 100 gives 1.5%. A zero previous close gives 0.
					double changePct = (Double.parseDouble(watchlistModel.getPreviousClose()) == 0) ?
							0.0 :
							(change /
									Double.parseDouble(watchlistModel.getPreviousClose())) * 100;
					watchlistModel.setChangePercentage(changePct);
				} else {
					watchlistModel.setChangePercentage(0.0);
				}
			}
		});

	}

	/**
	 * This Method creates a Chart for a symbol from the TimeSeries data kept at runtime
	 */
	private JFreeChart createSparklineGraphForSeries(String symbol, TimeSeries series,
			final WatchListModel watchListModel) {

		JFreeChart sparkLineGraph = null;

		// A new chart is built only for a row without one; the row's series goes into a new
		// collection used as the chart's dataset.
		if (watchListModel.getChart() == null) {

			TimeSeriesCollection dataset = new TimeSeriesCollection(series);

			sparkLineGraph =
					ChartFactory.createTimeSeriesChart(null, null, null, dataset, false, false, false);
			XYLineAndShapeRenderer r = new XYLineAndShapeRenderer() {

				// Colors each point against the row's previous close read at paint time: with a
				// close of 100, a point at 100 is green and one at 99.8 is red. With no previous
				// close the threshold is 0.
				public Paint getItemPaint(int series, int item) {
					XYDataset dataset = getPlot().getDataset();
					double value = dataset.getYValue(series, item);
					double close = 0;
					if(!StringUtils.isEmpty(watchListModel.getPreviousClose())){
						close =Double.parseDouble(watchListModel.getPreviousClose());
					}
					
					if (value >= close) {
						return Color.green; // change chart line color for
											// positive value
					} else {
						return Color.red; // change chart line color for
											// negative value
					}
				}
			};
			// Series 0 is drawn with a stroke width of 4 and its point shapes shown.
			r.setSeriesStroke(0, new BasicStroke(4.0f));
			r.setSeriesShapesVisible(0, true);
			sparkLineGraph.setBorderVisible(false);
			sparkLineGraph.setBorderPaint(Color.BLACK);
			XYPlot plot = sparkLineGraph.getXYPlot();
			plot.setRenderer(r);
			plot.setOutlineVisible(true);
			plot.setInsets(new RectangleInsets(0, 0, 0, 0));
			plot.setBackgroundPaint(ComponentFactory.colorBackGround);
			plot.setDomainGridlinesVisible(false);
			plot.setDomainCrosshairVisible(false);
			plot.setRangeGridlinesVisible(false);
			plot.setRangeCrosshairVisible(false);
			plot.setOutlinePaint(new Color(31, 38, 51));
			// Both axes are hidden; the time axis is fixed to the market start and end dates from
			// the plain watch list settings, and if reading them fails the axis keeps its default
			// range.
			ValueAxis domainAxis = plot.getDomainAxis();
			domainAxis.setVisible(false);
			domainAxis.setAutoRange(false);
			
			DateAxis axis = (DateAxis) plot.getDomainAxis(); 
			try {
				DateRange dateRange =
						new DateRange(Util.userSettings.getWatchListSettings().getMarketStartDateForChart().getTime(),
								Util.userSettings.getWatchListSettings().getMarketEndDate().getTime());
				axis.setRange(dateRange);
			} catch (Exception e2) {
			} 
			
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setVisible(false);
			// The value axis has auto-range turned off and is not forced to include zero.
			rangeAxis.setAutoRange(false);
			rangeAxis.setAutoRangeIncludesZero(false);
			sparkLineGraph.setBackgroundPaint(plot.getBackgroundPaint());
		} else {
			TimeSeriesCollection timeSeriesCollection = watchListModel.getTimeSeriesCollection();			
			timeSeriesCollection.removeAllSeries(); 
			timeSeriesCollection.addSeries(series);
			series.fireSeriesChanged();
		}
		return sparkLineGraph;
	}

	/**
	 * Turns null into an empty string so updateModel's fallbacks store an empty value instead of
	 * null.
	 */
	public String checkForNull(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Get Panel UI
	 * 
	 * @return
	 */
	public ComponentUI getUi() {
		return super.getUI();
	}

}
