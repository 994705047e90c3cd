/*
 * Shows the account's positions in a table arranged into user-defined groups: row 0 is a portfolio
 * total, then each group's header row followed by its member rows, then one row per account
 * position. Group definitions are read as JSON from the stored portfolio record by loadGroups,
 * turned into rows by the two addRowsToModel overloads and updatePositions, and held in
 * portfolioGroupTHModel. Quote, trade and summary callbacks feed prices into those rows through
 * updateData, and calculateValues derives greeks, cost, value and P&L, then group sums and the
 * total. Mouse handlers send rows to other windows as JSON or place closing orders. The
 * constructor builds the table; loadData must run afterwards to subscribe and register listeners,
 * and group edits save the whole group list on a daemon thread before reloading.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.advanceorders.tralingstop.TrailingStop;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.PortfolioModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.portfolio.THMath;
import com.evvetia.tradehawk.settings.user.portfoliosettings.BetaCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.strategies.StrategiesPopupPanel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class PortfolioGroupPanel extends WebPanel implements IDispachMessages, MarketDataEvents, IPortfolioGroupEvent {

	/**
	 * Notification text for a position whose cost basis is exactly 0.0; the handlers below show
	 * this same text from their own literals.
	 */
	public static final String THIS_CONTRACT_HAS_0_0_COST = "This contract has 0.0 cost.  Please check your price.";
	private static final long serialVersionUID = 1L;
	private static final String EMPTY_STRING = "";
	/**
	 * Record-type tags passed to updateData by onSummary, onQuote and onTrade; only the SUMMARY
	 * tag changes what updateData does, since only it may update the previous close.
	 */
	protected static final String SUMMARY = "SUMMARY";
	protected static final String QUOTE = "QUOTE";
	protected static final String TRADE = "TRADE";
	/**
	 * Per-instance key built from a random UUID, so two panels never share a subscriber key;
	 * loadData registers with it and getKey returns it.
	 */
	String KEY = "Portfolio_Group_" + UUID.randomUUID().toString();
	/**
	 * Column descriptors from createColumns; the same list object is given to the model and to the
	 * table in createPanel.
	 */
	ArrayList<THColumnInfo> groupViewColumnInfo = new ArrayList<THColumnInfo>();
	/**
	 * Row list in model order; index 0 is expected to be the total row, which calculateValues
	 * relies on.
	 */
	PortfolioGroupTHModel portfolioGroupTHModel = new PortfolioGroupTHModel();
	PortfolioGroupTable portfolioGroupTable = null;
	THMath thMath;
	OGreeks greeks = new OGreeks();
	/**
	 * Group definitions parsed from the stored JSON; addRowsToModel swaps in a sorted copy,
	 * createGroup and deleteGroup change it, and saveGroup writes the whole list back.
	 */
	List<GroupPortfolioPositions> portfolioGroupNames = new ArrayList<GroupPortfolioPositions>();
	/**
	 * Bound to the model; assignSorter decides which columns may sort, and the header press
	 * handler reads its first sort key to set symbolSortOrder.
	 */
	TableRowSorter<TableModel> tableViewSorter = new TableRowSorter<TableModel>(portfolioGroupTHModel);
	/**
	 * Holds only the symbol, bid, ask and last price of the index symbol from the group settings;
	 * its midpoint is the divisor in beta-weighted delta.
	 */
	PortfolioGroupRow indexSymbolMarketData = new PortfolioGroupRow();
	/**
	 * Comma-joined symbol list from the last subscribe call, removed before the next subscription
	 * is added.
	 */
	String oldSubscription = "";
	PortfolioGroupActions portfolioGroupActions;
	/**
	 * Set by the column model listener on a move or width change and cleared on header mouse
	 * release, so the layout is written back once per drag rather than on each intermediate event.
	 */
	private boolean dragComplete = false;
	/**
	 * Null until a header press finds a sort key; DESCENDING makes addRowsToModel and
	 * updatePositions reverse their name and symbol order, while any other value keeps ascending
	 * order.
	 */
	private SortOrder symbolSortOrder;
	/**
	 * Filled by the thread started in createWatchlist and changed by watchlist add and delete
	 * messages; the row context menu builds one item per entry.
	 */
	List<Watchlist> watchlists = new ArrayList<Watchlist>();

	/**
	 * Builds the UI only; market data subscription, dispatcher listening and column layout wait
	 * until loadData.
	 */
	public PortfolioGroupPanel() {
		thMath = THMath.getTHMath();
		init();
	}

	/**
	 * createTopPanel runs first and builds the table, loading groups and positions; the index
	 * symbol is set only afterwards, so it is not yet known during that first build.
	 */
	private void init() {
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		createTopPanel(bot);
		indexSymbolMarketData.setSymbol(Util.userSettings.getPortfolioGroupSettings().getSymbol());
		this.add(bot, BorderLayout.NORTH);
	}

	/**
	 * The grid panel takes the center of this panel. The table panel is added to it without a
	 * constraint, which BorderLayout treats as the center position.
	 */
	private void createTopPanel(WebPanel bot) {
		WebPanel gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());
		this.add(gridPanel, "Center");
		WebScrollPane scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		gridPanel.add(scrollPane, "Center");
		gridPanel.add(createPortfolioTablePanel());
	}

	/**
	 * Rebuilds the view column order from saved settings. Columns are first captured by their
	 * current view index and all are removed; then for each order slot the settings list is
	 * scanned, and x becomes the index of the entry whose order equals that slot. That entry's
	 * width is applied to column x and the column is re-added. Example: entries with orders 1, 0,
	 * 2 give slot 0 to x=1, slot 1 to x=0 and slot 2 to x=2, so the view becomes column 1, column
	 * 0, column 2. This relies on settings entries and captured columns sharing the same index.
	 */
	public void setColumnOrder() {
		TableColumn[] column = new TableColumn[portfolioGroupTable.columns.size()];
		for(int i = 0; i < column.length; ++i) {
			column[i] = portfolioGroupTable.getColumnModel().getColumn(i);
		}

		// Removing only from the column model keeps the TableColumn objects alive in the array so
		// they can be re-added in the new order.
		while(portfolioGroupTable.getColumnModel().getColumnCount() > 0) {
			portfolioGroupTable.getColumnModel().removeColumn(portfolioGroupTable.getColumnModel().getColumn(0));
		}

		for(int ndx = 0; ndx < Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns().size(); ++ndx) {
			int x = 0;

			for(THColumnInfo rec : Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()) {
				if(ndx == rec.getOrder()) {
					column[x].setWidth(rec.getWidth());
					column[x].setPreferredWidth(rec.getWidth());
					break;
				}

				++x;
			}

			// When no entry matches the slot, x ends at the settings list size, and the column at
			// that index is added only if such a column exists.
			if(x < column.length) {
				portfolioGroupTable.getColumnModel().addColumn(column[x]);
			}
		}

	}

	/**
	 * Only the column whose setting id is 2 is marked sortable. Its comparator returns 0 for every
	 * pair, so the sorter records a sort key and direction but leaves the row order alone; the
	 * visible order comes from reloadTable, which reads symbolSortOrder. The settings list index i
	 * is used as the sorter's model column index. A failure on one column is reported and the loop
	 * moves on.
	 */
	public void assignSorter() {
		if(Util.userSettings.getPortfolioGroupSettings() != null && Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns() != null) {
			for(int i = 0; i < Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns().size(); ++i) {
				try {
					THColumnInfo column = Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns().get(i);

					if(2 == column.getId()) {
						tableViewSorter.setSortable(i, true);
						tableViewSorter.setComparator(i, new Comparator<PortfolioGroupRow>() {
							public int compare(PortfolioGroupRow o1, PortfolioGroupRow o2) {
								return 0;
							}
						});
					} else {
						tableViewSorter.setSortable(i, false);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}

		// Installs the sorter even when the group settings or column list are missing, in which
		// case no column has been configured.
		portfolioGroupTable.setSorter(tableViewSorter);
	}

	/**
	 * The order matters: columns must exist before the panel is built, and groups must be loaded
	 * before populateRows turns them into rows.
	 */
	private WebPanel createPortfolioTablePanel() {
		groupViewColumnInfo = createColumns();
		loadGroups();
		List<PortfolioGroupRow> rows = populateRows(false);
		return createPanel(rows, groupViewColumnInfo, new PortfolioGroupTableCellRender());
	}

	/**
	 * Reads the stored portfolio record for the account and parses its data as an array of groups.
	 * The list is cleared first, so a missing record, missing data or a parse failure leaves no
	 * groups rather than stale ones. Each parsed group's symbol map is printed to standard output.
	 */
	private void loadGroups() {
		PortfolioModel portfolioModel = THAPI.getPortfoliosForAccountNumber(Util.userSettings.brokerInfo.getAccount());
		portfolioGroupNames.clear();
		GroupPortfolioPositions[] gropuPortfolioPositions = new GroupPortfolioPositions[0];

		try {
			// A single JSON object instead of an array is read as a one-element array, so a record
			// holding just one group still parses.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			// Jackson ignores getters and setters and binds fields of any visibility, plus
			// constructors of any visibility, so the JSON keys must match field names.
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
			if(portfolioModel != null && portfolioModel.getData() != null) {
				gropuPortfolioPositions = mapper.readValue(portfolioModel.getData(), GroupPortfolioPositions[].class);
				Collections.addAll(portfolioGroupNames, gropuPortfolioPositions);
				portfolioGroupNames.forEach(gr -> {
					System.out.println(gr.getSymbolValueMap());
				});
			}
		} catch (Exception e) {
			Util.handleException(e);
		}

	}

	/**
	 * The total row is placed at index 0 before any group rows; calculateValues and the click
	 * handlers expect it there.
	 */
	private List<PortfolioGroupRow> populateRows(boolean isNewMessage) {
		ArrayList<PortfolioGroupRow> rows = new ArrayList<PortfolioGroupRow>();
		PortfolioGroupRow totalRowModel = new PortfolioGroupRow();
		totalRowModel.setTotalRow(true);
		rows.add(totalRowModel);
		this.addRowsToModel(rows, isNewMessage);
		return rows;
	}

	/**
	 * Sorts groups by name with String.compareTo, which is case-sensitive, then sorts again in
	 * reverse when symbolSortOrder is DESCENDING. Both sorts assign a new list to the field, so
	 * anyone still holding the old list from getPortfolioGroupNames sees the old order. For each
	 * group a header row carrying only the group name is added, then its member rows, and finally
	 * updatePositions appends account positions and pushes everything into the model.
	 */
	public void addRowsToModel(ArrayList<PortfolioGroupRow> rows, boolean isNewMessage) {
		portfolioGroupNames = (List)portfolioGroupNames.stream().sorted((o1, o2) -> {
			return o1.getGroupName().compareTo(o2.getGroupName());
		}).collect(Collectors.toList());
		if(SortOrder.DESCENDING.equals(symbolSortOrder)) {
			portfolioGroupNames = (List)portfolioGroupNames.stream().sorted((o1, o2) -> {
				return o2.getGroupName().compareTo(o1.getGroupName());
			}).collect(Collectors.toList());
		}

		ArrayList<PortfolioGroupRow> groupList = new ArrayList<PortfolioGroupRow>();
		Iterator<GroupPortfolioPositions> groupIterator = portfolioGroupNames.iterator();

		while(groupIterator.hasNext()) {
			GroupPortfolioPositions grPortfolioPosition = groupIterator.next();
			// A fresh list per group keeps each group's member sort from moving rows across groups
			// or above the header's block.
			groupList = new ArrayList<PortfolioGroupRow>();
			PortfolioGroupRow groupPortfolio = new PortfolioGroupRow();
			groupPortfolio.setGroupName(grPortfolioPosition.getGroupName());
			groupList.add(groupPortfolio);
			this.addRowsToModel(groupList, grPortfolioPosition);
			// options inside a group are ordered by strike, then by expiration
			groupList.sort(new Comparator<PortfolioGroupRow>() {
				public int compare(PortfolioGroupRow o1, PortfolioGroupRow o2) {
					// Rows that are not both options compare as equal, so an equity member is not
					// ordered against option members; for two options, strike 100 comes before
					// 105, and equal strikes fall back to compareTo on the expiration dates.
					if(o1.getSymbol() != null && o2.getSymbol() != null && Util.isOption(o1.getSymbol()) && Util.isOption(o2.getSymbol())) {
						OptionContract oc = new OptionContract(o1.getSymbol());
						OptionContract oc1 = new OptionContract(o2.getSymbol());
						int sComp = Double.compare(oc.getStrike(), oc1.getStrike());
						if(sComp != 0) {
							return sComp;
						} else {
							return oc.getExpirationDate().compareTo(oc1.getExpirationDate());
						}
					} else {
						return 0;
					}
				}
			});
			rows.addAll(groupList);
		}

		// updatePositions receives the whole list, including the total row and all group rows, and
		// replaces the model data with it.
		this.updatePositions(rows, isNewMessage);
	}

	/**
	 * True when any symbol in the group has at least one entry in the current symbol-to-positions
	 * map of the account; an empty symbol map gives false.
	 */
	private boolean checkForPortfolios(GroupPortfolioPositions grPortfolioPosition) {
		Map<String, List<TradeHawkPosition>> symbolPositions = TradePositionActivities.getSymbolwiseAccountPositions();
		Iterator<String> symbolIterator = grPortfolioPosition.getSymbolValueMap().keySet().iterator();

		while(symbolIterator.hasNext()) {
			String symbol = symbolIterator.next();
			if(symbolPositions.get(symbol) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds one member row per symbol in the group's map whose stored position and its inner
	 * position are both present; other entries are skipped. Quantity and cost come from the
	 * group's stored qty and total cost, not from the live account position, while id, symbol and
	 * acquired date are copied from the stored position. Rows are flagged as having a parent so
	 * they stay apart from the plain account rows.
	 */
	public void addRowsToModel(ArrayList<PortfolioGroupRow> rows, GroupPortfolioPositions grPortfolioPosition) {
		Iterator<Entry<String, GroupModifyRow>> entryIterator = grPortfolioPosition.getSymbolValueMap().entrySet().iterator();

		while(entryIterator.hasNext()) {
			Entry<String, GroupModifyRow> e = entryIterator.next();
			PortfolioGroupRow portfolioGroupRow = new PortfolioGroupRow();
			String symbol = e.getKey();
			TradeHawkPosition tradeHawkPosition = e.getValue().getPosition();
			if(tradeHawkPosition != null && tradeHawkPosition.getPosition() != null) {
				TradeHawkPosition trHawkPosition = new TradeHawkPosition();
				Position position = new Position();
				Double cost = Double.valueOf(0.0D);
				if(grPortfolioPosition.getSymbolValueMap() != null && grPortfolioPosition.getSymbolValueMap().get(symbol) != null) {
					position.setCostBasis(grPortfolioPosition.getSymbolValueMap().get(symbol).getTotalCost());
					position.setQuantity(grPortfolioPosition.getSymbolValueMap().get(symbol).getQty());
					trHawkPosition.setPosition(position);
					// Cost is total cost divided by qty and multiplied by the same qty, which
					// gives back the total cost: 1500 / 3 * 3 = 1500. With a qty of 0 the division
					// gives infinity or NaN and the product is NaN.
					cost = Double.valueOf(trHawkPosition.getPosition().getCostBasis().doubleValue() / trHawkPosition.getPosition().getQuantity().doubleValue() * Double.valueOf(grPortfolioPosition.getSymbolValueMap().get(symbol).getQty()).doubleValue());
					portfolioGroupRow.setQuantity(grPortfolioPosition.getSymbolValueMap().get(symbol).getQty());
				} else {
					position.setCostBasis(Double.valueOf(0.0D));
					position.setQuantity(Double.valueOf(0.0D));
					portfolioGroupRow.setQuantity(Double.valueOf(0.0D));
					trHawkPosition.setPosition(position);
				}

				// Copying the id matters: getChildRows keeps a member only when this id appears in
				// the group's position id list.
				if(tradeHawkPosition.getPosition() != null) {
					position.setDateAcquired(tradeHawkPosition.getPosition().getDateAcquired());
					position.setId(tradeHawkPosition.getPosition().getId());
					position.setSymbol(tradeHawkPosition.getPosition().getSymbol());
				}

				trHawkPosition.setPosition(position);
				if(Util.isOption(symbol)) {
					portfolioGroupRow.setOptionContract(new OptionContract(symbol));
				}

				portfolioGroupRow.setSymbol(symbol);
				// Reassigns the quantity from the new position, which holds the same group qty set
				// above.
				if(trHawkPosition.getPosition() != null && trHawkPosition.getPosition().getQuantity() != null) {
					portfolioGroupRow.setQuantity(trHawkPosition.getPosition().getQuantity());
				} else {
					portfolioGroupRow.setQuantity(Double.valueOf(0.0D));
				}

				if(trHawkPosition.getPosition() != null && trHawkPosition.getPosition().getCostBasis() != null) {
					portfolioGroupRow.setCost(trHawkPosition.getPosition().getCostBasis());
				}

				// The computed cost, not the cost basis assigned just above, is what the row
				// keeps.
				portfolioGroupRow.setCost(cost);
				portfolioGroupRow.setStockPosition(trHawkPosition);
				portfolioGroupRow.setUnderlyingSymbol(Util.getUnderlyingymbol(symbol));
				// The parent flag keeps member rows out of getSymbolRowModel, so they are never
				// reused as account rows, and out of getDistinctRowsForTotal, so they are not
				// counted twice in the portfolio total.
				portfolioGroupRow.setParentAvailable(true);
				portfolioGroupRow.setParentGroupName(grPortfolioPosition.getGroupName());
				rows.add(portfolioGroupRow);
			}
		}

	}

	/**
	 * Gives the model its columns and rows, builds the table on them, wires header and
	 * column-model listeners for sorting and layout saving, attaches the row click actions and
	 * places the table in a scroll pane. The panel returned is the one added to the grid panel.
	 */
	private WebPanel createPanel(List<PortfolioGroupRow> rows, ArrayList<THColumnInfo> columnInfo, PortfolioGroupTableCellRender portfolioGroupTableCellRender) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setPreferredHeight(4);
		p.setMaximumHeight(4);
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, "Center");
		this.portfolioGroupTHModel.setColumns(groupViewColumnInfo);
		this.portfolioGroupTHModel.setData((ArrayList<PortfolioGroupRow>) ((ArrayList) rows));
		this.portfolioGroupTable = new PortfolioGroupTable(this.portfolioGroupTHModel, portfolioGroupTableCellRender, groupViewColumnInfo);
		// Mode 0 is JTable.AUTO_RESIZE_OFF, so column widths stay as set from settings and the
		// table scrolls horizontally instead of squeezing columns.
		this.portfolioGroupTable.setAutoResizeMode(0);
		// Header release saves widths and order only if the column model reported a move or margin
		// change since the press.
		this.portfolioGroupTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(PortfolioGroupPanel.this.dragComplete) {
					PortfolioGroupPanel.this.handleColumnMoved();
				}

				PortfolioGroupPanel.this.dragComplete = false;
			}

			// Reads the sorter's first sort key after a press on row 0, view column 2, and
			// rebuilds the rows in that key's direction.
			public void mousePressed(MouseEvent e) {
				int row = PortfolioGroupPanel.this.portfolioGroupTable.rowAtPoint(e.getPoint());
				int col = PortfolioGroupPanel.this.portfolioGroupTable.columnAtPoint(e.getPoint());
				int modelRow = PortfolioGroupPanel.this.portfolioGroupTable.convertRowIndexToModel(row);
				PortfolioGroupRow rowModel = (PortfolioGroupRow)PortfolioGroupPanel.this.portfolioGroupTHModel.getData().get(modelRow);
				int column = PortfolioGroupPanel.this.portfolioGroupTable.convertColumnIndexToModel(col);
				column = ((PortfolioGroupTHModel)PortfolioGroupPanel.this.portfolioGroupTable.getModel()).getActualColumnOrder(column);
				if(row == 0 && col == 2 && !PortfolioGroupPanel.this.tableViewSorter.getSortKeys().isEmpty()) {
					// The sorter holds at least one sort key here. A press before any sort key
					// exists reloads nothing.
					PortfolioGroupPanel.this.symbolSortOrder = ((RowSorter.SortKey)PortfolioGroupPanel.this.tableViewSorter.getSortKeys().get(0)).getSortOrder();
					// Both directions reload the same way; addRowsToModel and updatePositions read
					// symbolSortOrder to pick ascending or descending order.
					if(SortOrder.ASCENDING.equals(PortfolioGroupPanel.this.symbolSortOrder)) {
						PortfolioGroupPanel.this.reloadTable(false);
					} else if(SortOrder.DESCENDING.equals(PortfolioGroupPanel.this.symbolSortOrder)) {
						PortfolioGroupPanel.this.reloadTable(false);
					}
				}

			}
		});
		// Margin changes fire while a column is being resized, so both width drags and moves mark
		// a layout change to save on release.
		this.portfolioGroupTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnSelectionChanged(ListSelectionEvent e) {
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
				PortfolioGroupPanel.this.dragComplete = true;
			}

			public void columnMarginChanged(ChangeEvent e) {
				PortfolioGroupPanel.this.dragComplete = true;
			}

			public void columnAdded(TableColumnModelEvent e) {
			}
		});
		this.addActions();
		sp.setViewportView(this.portfolioGroupTable);
		return p;
	}

	/**
	 * Adds one mousePressed handler that chooses its action from the clicked column's setting id,
	 * from getActualColumnOrder on the model index, and from the clicked row: id 4 on a non-group
	 * row sends it to the ticket, id 0 toggles selection, id 1 on a group header marked for the
	 * ticket sends its members, and id 1 on a non-group row opens the context menu. More than one
	 * branch can run for a single press.
	 */
	public void addActions() {
		this.portfolioGroupTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Gson gson = null;
				int columnIndex = PortfolioGroupPanel.this.portfolioGroupTable.columnAtPoint(e.getPoint());
				int column = PortfolioGroupPanel.this.portfolioGroupTable.convertColumnIndexToModel(columnIndex);
				int id = ((PortfolioGroupTHModel)PortfolioGroupPanel.this.portfolioGroupTable.getModel()).getActualColumnOrder(column);
				int row = PortfolioGroupPanel.this.portfolioGroupTable.rowAtPoint(e.getPoint());
				int modelRow = PortfolioGroupPanel.this.portfolioGroupTable.convertRowIndexToModel(row);
				PortfolioGroupRow rowModel = (PortfolioGroupRow)PortfolioGroupPanel.this.portfolioGroupTHModel.getData().get(modelRow);
				String rowModelJsonStr;
				// A zero cost basis only triggers a warning; the row is still serialized with Gson
				// and dispatched.
				if(id == 4 && !rowModel.isGroup()) {
					if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
						NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
					}

					String rowmodel = (new Gson()).toJson(rowModel);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET, rowmodel);
				}

				// Toggling a group header also sets its members to the header's new state and
				// clears other group headers and members of other groups. Example: pressing
				// unselected group A selects A and A's members and deselects group B and B's
				// members, while rows with no group name and no parent keep their state.
				if(id == 0) {
					PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)((PortfolioGroupTHModel)PortfolioGroupPanel.this.portfolioGroupTable.getModel()).getData().get(row);
					portfolioGroupRow.setSelected(!portfolioGroupRow.isSelected());
					if(portfolioGroupRow.isGroup()) {

						for(Object obj : ((PortfolioGroupTHModel)PortfolioGroupPanel.this.portfolioGroupTable.getModel()).getData()) {
							PortfolioGroupRow portfolioGroupRowObj = (PortfolioGroupRow)obj;
							if(portfolioGroupRow.getGroupName() != null && portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getGroupName())) {
								// the clicked group row keeps its new state
							} else if(!portfolioGroupRow.isTotalRow() && portfolioGroupRow.getGroupName() != null && portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getParentGroupName())) {
								portfolioGroupRowObj.setSelected(portfolioGroupRow.isSelected());
							} else if(portfolioGroupRowObj.isParentAvailable() || portfolioGroupRow.getGroupName() != null && portfolioGroupRowObj.getGroupName() != null && !portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getGroupName())) {
								portfolioGroupRowObj.setSelected(false);
							}
						}
					}
				}

				// Collects every row whose parent group name equals the header's name and sends
				// them as one JSON array; if serialization throws, an empty array "[]" is sent
				// instead. updateForTradeTicket decides which headers allow this.
				if(id == 1 && rowModel.isTradeTicketAvailable()) {
					List<PortfolioGroupRow> list = new ArrayList();
					String groupName = rowModel.getGroupName();

					for(Object obj : PortfolioGroupPanel.this.portfolioGroupTHModel.getData()) {
						PortfolioGroupRow rowModelObj = (PortfolioGroupRow)obj;
						if(groupName.equals(rowModelObj.getParentGroupName())) {
							list.add(rowModelObj);
						}
					}

					String tradeTicketString = "[]";

					try {
						gson = (new GsonBuilder()).create();
						tradeTicketString = gson.toJson(list);
					} catch (Exception e2) {
					}

					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET, tradeTicketString);
				}

				// Builds the context menu for one position row. The row's JSON is captured now, so
				// the ticket, OCO and roll items send the row as it was at this press even if
				// prices change before the item is chosen.
				if(id == 1 && !rowModel.isGroup()) {
					WebPopupMenu menu = new WebPopupMenu();
					rowModelJsonStr = (new Gson()).toJson(rowModel);
					WebMenu tradeMenu = ComponentFactory.getWebMenu("Trade");
					menu.add(tradeMenu);
					JMenuItem item1 = ComponentFactory.getMenuItem("Close at Bid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// With order confirmation on, any answer other than YES cancels; the
							// prompt shows the contract name and the price the order will use.
							if(Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane.showConfirmDialog(null, "Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  " + Util.fDouble(rowModel.getBid())) != WebOptionPane.YES_OPTION) {
								return;
							}

							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							// The zero-cost warning does not block the order; sendOrder takes the
							// price from the row's current bid.
							PortfolioGroupPanel.this.sendOrder(rowModel, "BID");
						}
					});
					tradeMenu.add(item1);
					item1 = ComponentFactory.getMenuItem("Close at Mid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane.showConfirmDialog(null, "Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  " + Util.fDouble(rowModel.getMidPoint())) != WebOptionPane.YES_OPTION) {
								return;
							}

							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							PortfolioGroupPanel.this.sendOrder(rowModel, "MID");
						}
					});
					tradeMenu.add(item1);
					item1 = ComponentFactory.getMenuItem("Close at Ask");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane.showConfirmDialog(null, "Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  " + Util.fDouble(rowModel.getAsk())) != WebOptionPane.YES_OPTION) {
								return;
							}

							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							PortfolioGroupPanel.this.sendOrder(rowModel, "ASK");
						}
					});
					tradeMenu.add(item1);
					tradeMenu.addSeparator();
					item1 = ComponentFactory.getMenuItem("Close Market");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane.showConfirmDialog(null, "Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + " at MARKET ") != WebOptionPane.YES_OPTION) {
								return;
							}

							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							PortfolioGroupPanel.this.sendOrder(rowModel, "MARKET");
						}
					});
					tradeMenu.add(item1);
					WebMenu sendToMenu = ComponentFactory.getWebMenu("Send To ");
					menu.add(sendToMenu);
					WebMenu watchlistMenu = ComponentFactory.getWebMenu("Watch List");

					// One item per watchlist known when the menu is built. Choosing one checks
					// that all checked rows share an underlying, then sends JSON with a
					// one-element symbol list holding the clicked row's symbol and the watchlist
					// id.
					for(Watchlist watchlist : PortfolioGroupPanel.this.watchlists) {
						JMenuItem profileMenuItem = new JMenuItem(watchlist.getName());
						profileMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									if(!PortfolioGroupPanel.this.checkForSameSymbol()) {
										NotificationManager.showNotification("Select same symbol to send.", NotificationIcon.error.getIcon());
										return;
									}

									List<String> symbols = new ArrayList();
									symbols.add(rowModel.getSymbol());
									JSONObject watchListInfo = new JSONObject();
									watchListInfo.put("symbols", symbols);
									watchListInfo.put("watchProfileId", watchlist.getId());
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_WATCHLIST, watchListInfo.toString());
								} catch (Exception e1) {
									Util.handleException(e1);
								}

							}
						});
						watchlistMenu.add(profileMenuItem);
					}

					item1 = ComponentFactory.getMenuItem("Options Grid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The check is repeated here because the checked rows can change
							// between opening the menu and choosing the item.
							if(!PortfolioGroupPanel.this.checkForSameSymbol()) {
								NotificationManager.showNotification("Select same symbol to send.", NotificationIcon.error.getIcon());
							} else {
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SYMBOL_TO_OPTIONS_GRID, rowModel.getSymbol());
							}
						}
					});
					// The item is offered only when the checked rows share one underlying at the
					// time the menu is built.
					if(PortfolioGroupPanel.this.checkForSameSymbol()) {
						sendToMenu.add(item1);
					}

					// Sends the clicked position's symbol and quantity as a JSON object.
					item1 = ComponentFactory.getMenuItem("Tower");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(!PortfolioGroupPanel.this.checkForSameSymbol()) {
								NotificationManager.showNotification("Select only symbol to send Tower", NotificationIcon.error.getIcon());
							} else {
								String symbol = null;
								Double quantity = Double.valueOf(0.0D);
								symbol = rowModel.getStockPosition().getPosition().getSymbol();
								quantity = rowModel.getStockPosition().getPosition().getQuantity();
								JsonObject jsonObject = new JsonObject();
								jsonObject.addProperty("symbol", symbol);
								jsonObject.addProperty("quantity", quantity);
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER, jsonObject.toString());
							}
						}
					});
					if(PortfolioGroupPanel.this.checkForSameSymbol()) {
						sendToMenu.add(item1);

						try {
							// Adds a further item built by Util for the position's symbol; a
							// failure while building it is reported and the rest of the menu is
							// still shown.
							sendToMenu.add(Util.createTowerMenuItem(rowModel.getStockPosition().getPosition().getSymbol()));
						} catch (Exception ex) {
							Util.handleException(ex);
						}
					}

					// Selected non-group rows are sent to the strategies popup; with none
					// selected, the clicked row is wrapped in a one-element array so the popup
					// always receives a JSON array. The popup is placed below the table component
					// from the original press event.
					item1 = ComponentFactory.getMenuItem("Strategies");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							WebPopOver popOver = new WebPopOver(PortfolioGroupPanel.this);
							ArrayList list = new ArrayList();

							for(Object portfolioGroupRowObj : PortfolioGroupPanel.this.getPortfolioGroupTHModel().getData()) {
								PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioGroupRowObj;
								if(!portfolioGroupRow.isGroup() && portfolioGroupRow.isSelected()) {
									list.add(portfolioGroupRow);
								}
							}

							String rowModelJsonStr = "[]";
							if(list.size() == 0) {
								rowModelJsonStr = "[" + (new Gson()).toJson(rowModel) + "]";
							} else {
								rowModelJsonStr = (new Gson()).toJson(list);
							}

							WebPanel pp = new StrategiesPopupPanel(rowModelJsonStr);
							popOver.add(pp);
							popOver.setCloseOnFocusLoss(true);
							popOver.setPadding(1);
							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);
							popOver.show(e.getComponent(), PopOverDirection.down);
						}
					});
					sendToMenu.add(item1);
					// Builds an unsaved group from the selected non-group rows and sends it to the
					// what-if window. The symbol map is keyed by symbol, so two selected rows with
					// the same symbol keep only the later one while both ids stay in the id list.
					// The group name comes from the first selected row in model order, which
					// carries a group name only when it is a group header.
					item1 = ComponentFactory.getMenuItem("What if");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							List<Object> selectedList = (List)PortfolioGroupPanel.this.getPortfolioGroupTHModel().getData().stream().filter((portfolioGroupRow) -> {
								return ((PortfolioGroupRow)portfolioGroupRow).isSelected();
							}).collect(Collectors.toList());
							if(selectedList.size() == 0) {
								NotificationManager.showNotification("Select group to send");
							} else {
								List<Long> positionIdList = new ArrayList();
								String underlyingSymbol = "";
								Map<String, GroupModifyRow> symbolMap = new ConcurrentHashMap();

								for(Object portfolioGroupRowObj : PortfolioGroupPanel.this.getPortfolioGroupTHModel().getData()) {
									PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioGroupRowObj;
									if(!portfolioGroupRow.isGroup() && portfolioGroupRow.isSelected()) {
										underlyingSymbol = underlyingSymbol + "_" + Util.getUnderlyingymbol(portfolioGroupRow.getStockPosition().getPosition().getSymbol());
										positionIdList.add(portfolioGroupRow.getStockPosition().getPosition().getId());
										GroupModifyRow groupModifyRow = new GroupModifyRow();
										groupModifyRow.setPosition(portfolioGroupRow.getStockPosition());
										groupModifyRow.setQty(portfolioGroupRow.getStockPosition().getPosition().getQuantity());
										groupModifyRow.setTotalCost(portfolioGroupRow.getStockPosition().getPosition().getCostBasis());
										symbolMap.put(portfolioGroupRow.getStockPosition().getPosition().getSymbol(), groupModifyRow);
									}
								}

								GroupPortfolioPositions group = new GroupPortfolioPositions();
								group.setGroupName(((PortfolioGroupRow)selectedList.get(0)).getGroupName());
								group.setPortfolioDbId(Long.valueOf(0L));
								group.setSymbolValueMap(symbolMap);
								group.setPositionIdList(positionIdList);
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_GROUP, (new Gson()).toJson(group));
							}
						}
					});
					sendToMenu.add(item1);
					sendToMenu.addSeparator();
					// More than one checked row sends them all as one array; otherwise the clicked
					// row's captured JSON is sent, unless its option's days to expiration is below
					// zero, which stops with an error.
					item1 = ComponentFactory.getMenuItem("Send to Ticket");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(!PortfolioGroupPanel.this.checkForSameSymbol()) {
								NotificationManager.showNotification("Select same symbol to send.", NotificationIcon.error.getIcon());
							} else {
								List<PortfolioGroupRow> list = PortfolioGroupPanel.this.getCheckedRows();
								if(list.size() > 1) {
									String tradeTicketString = "[]";

									try {
										Gson gson = (new GsonBuilder()).create();
										tradeTicketString = gson.toJson(list);
									} catch (Exception e1) {
									}

									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET, tradeTicketString);
								} else {
									if(rowModel.getOptionContract() != null && rowModel.getOptionContract().getDTE() < 0L) {
										NotificationManager.showNotification("This contract has expired and cannot be traded", NotificationIcon.error.getIcon());
										return;
									}

									if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
										NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
									}

									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET, rowModelJsonStr);
								}
							}

						}
					});
					sendToMenu.add(item1);
					// Sends the captured row JSON for a one-cancels-other order at cost; a zero
					// cost basis only warns.
					item1 = ComponentFactory.getMenuItem("OCO at Cost");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST, rowModelJsonStr);
						}
					});
					sendToMenu.add(item1);
					item1 = ComponentFactory.getMenuItem("OCO at Mid Market");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if(rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null && rowModel.getStockPosition().getPosition().getCostBasis().doubleValue() == 0.0D) {
								NotificationManager.showNotification("This contract has 0.0 cost.  Please check your price.", NotificationIcon.error.getIcon());
							}

							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT, rowModelJsonStr);
						}
					});
					sendToMenu.add(item1);
					// Roll is offered only for option symbols and goes on the top-level menu, not
					// under Send To; more than one checked row sends a multi-roll array.
					if(Util.isOption(rowModel.getSymbol())) {
						item1 = ComponentFactory.getMenuItem("Roll");
						item1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if(!PortfolioGroupPanel.this.checkForSameSymbol()) {
									NotificationManager.showNotification("Select same symbol to send.", NotificationIcon.error.getIcon());
								} else {
									List<PortfolioGroupRow> list = PortfolioGroupPanel.this.getCheckedRows();
									if(list.size() > 1) {
										String tradeTicketString = "[]";

										try {
											Gson gson = (new GsonBuilder()).create();
											tradeTicketString = gson.toJson(list);
										} catch (Exception ex) {
											Util.handleException(ex);
										}

										Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_MULTI_TO_ROLL, tradeTicketString);
									} else {
										Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_ROLL, rowModelJsonStr);
									}

								}
							}
						});
						menu.add(item1);
					}

					// The trailing stop popup takes the row's symbol, quantity truncated to an int
					// and row cost; it stays open on focus loss and is shown at the press
					// coordinates.
					item1 = ComponentFactory.getMenuItem("Trailing Stop");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							WebPopOver popOver = new WebPopOver(PortfolioGroupPanel.this);
							TrailingStop ts = new TrailingStop(popOver, rowModel.getSymbol(), rowModel.getQuantity().intValue(), rowModel.getCost());
							WebPanel container = ComponentFactory.getWebPanel();
							container.setLayout(new BorderLayout());
							container.add(Box.createVerticalStrut(10), "North");
							container.add(Box.createVerticalStrut(10), "South");
							container.add(Box.createHorizontalStrut(10), "East");
							container.add(Box.createHorizontalStrut(10), "West");
							container.add(ts.getOrderPanel(), "Center");
							popOver.add(container);
							popOver.setCloseOnFocusLoss(false);
							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);
							ts.resize();
							popOver.show(e.getPoint().x, e.getPoint().y);
						}
					});
					menu.add(item1);
					String symbol = rowModel.getSymbol();
					EvvetiaOrderActivities orderManager = Util.orderManager;
					List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
					List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(symbol, orders);
					// Adds items for the symbol's open orders, after filtering them by symbol,
					// before the menu is shown at the press point.
					PortfolioUtils.prepareMenuItems(menu, filterorders, e.getPoint(), PortfolioGroupPanel.this.portfolioGroupTable);
					menu.show(e.getComponent(), e.getX(), e.getY());
				}

			}
		});
	}

	/**
	 * Selected rows that are not group headers, in model order; both group members and plain
	 * account rows qualify.
	 */
	public List<PortfolioGroupRow> getCheckedRows() {
		List<PortfolioGroupRow> list = new ArrayList();

		for(Object obj : this.portfolioGroupTHModel.getData()) {
			PortfolioGroupRow rowModelObj = (PortfolioGroupRow)obj;
			if(rowModelObj.isSelected() && !rowModelObj.isGroup()) {
				list.add(rowModelObj);
			}
		}

		return list;
	}

	/**
	 * True when every checked row has the underlying of the first checked row with a non-empty
	 * underlying; no checked rows gives true. Example: a stock and an option both on underlying U
	 * give true, while rows on U and V give false.
	 */
	public boolean checkForSameSymbol() {
		List<PortfolioGroupRow> list = this.getCheckedRows();
		String symbol = "";

		for(PortfolioGroupRow prGroupRow : list) {
			if("".equals(symbol)) {
				symbol = prGroupRow.getUnderlyingSymbol();
			}

			if(!"".equals(symbol) && !symbol.equals(prGroupRow.getUnderlyingSymbol())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * For an option row the underlying is sent as the equity symbol along with the option symbol,
	 * and the equity flag is false. BID and ASK use the row's bid or ask, MID their average (bid
	 * 1.20, ask 1.30 gives 1.25), and MARKET keeps price 0.0 with a MARKET order type. The
	 * quantity is the absolute value truncated to an int, so -3.0 becomes "3", and the order is a
	 * DAY order.
	 */
	private void sendOrder(PortfolioGroupRow rowModel, String atPrice) {
		String optionSymbol = null;
		String equitySymbol = rowModel.getSymbol();
		boolean isEquity = true;
		if(Util.isOption(rowModel.getSymbol())) {
			optionSymbol = rowModel.getSymbol();
			equitySymbol = rowModel.getUnderlyingSymbol();
			isEquity = false;
		}

		double price = 0.0D;
		if(atPrice.equalsIgnoreCase("BID")) {
			price = Double.valueOf(rowModel.getBid()).doubleValue();
		} else if(atPrice.equalsIgnoreCase("ASK")) {
			price = Double.valueOf(rowModel.getAsk()).doubleValue();
		} else if(atPrice.equalsIgnoreCase("MID")) {
			price = (Double.valueOf(rowModel.getBid()).doubleValue() + Double.valueOf(rowModel.getAsk()).doubleValue()) / 2.0D;
		}

		String orderType = "LIMIT";
		if(atPrice.equalsIgnoreCase("MARKET")) {
			orderType = "MARKET";
		}

		OEvvetiaAPI.sendOrderSimple("FALSE", equitySymbol, optionSymbol, "DAY", this.getSideType(rowModel), String.valueOf(Math.abs(rowModel.getQuantity().intValue())), orderType, Util.fDouble(price), "0.00", isEquity);
	}

	/**
	 * A positive quantity closes by selling and zero or negative closes by buying: long 100 shares
	 * gives "SELL", and -2 option contracts give "BUY CLOSE".
	 */
	private String getSideType(PortfolioGroupRow rowModel) {
		return Double.valueOf(rowModel.getQuantity().doubleValue()).doubleValue() > 0.0D ? this.getSellType(rowModel) : this.getBuyType(rowModel);
	}

	private String getBuyType(PortfolioGroupRow rowModel) {
		return Util.isOption(rowModel.getSymbol()) ? "BUY CLOSE" : "BUY COVER";
	}

	private String getSellType(PortfolioGroupRow rowModel) {
		return Util.isOption(rowModel.getSymbol()) ? "SELL CLOSE" : "SELL";
	}

	/**
	 * For each view column, finds the settings entry whose id matches that column's actual id and
	 * writes the current width and view index into it in place; setColumnOrder reads these same
	 * order and width values when the layout is rebuilt.
	 */
	public void handleColumnMoved() {
		for(int i = 0; i < this.portfolioGroupTable.getColumnCount(); ++i) {
			TableColumn col = this.portfolioGroupTable.getColumnModel().getColumn(i);

			for(THColumnInfo thColumnInfo : Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()) {
				if(thColumnInfo.getId() == ((PortfolioGroupTHModel)this.portfolioGroupTable.getModel()).getActualColumnOrder(col.getModelIndex())) {
					thColumnInfo.setWidth(col.getWidth());
					thColumnInfo.setOrder(this.portfolioGroupTable.convertColumnIndexToView(col.getModelIndex()));
					break;
				}
			}
		}

	}

	/**
	 * Returns the settings entries themselves, not copies, renaming "Delta" to "B Delta" for
	 * beta-weighted delta or "$ Delta" for dollar delta. Because the renamed entry no longer
	 * equals "Delta", later calls do not add a second prefix.
	 */
	private static ArrayList<THColumnInfo> createColumns() {
		ArrayList<THColumnInfo> data = new ArrayList();

		for(THColumnInfo column : Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()) {
			if("Delta".equals(column.getName()) && BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation())) {
				column.setName("B " + column.getName());
			} else if("Delta".equals(column.getName()) && BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation())) {
				column.setName("$ " + column.getName());
			}

			data.add(column);
		}

		return data;
	}

	/**
	 * Copies the account's symbol-to-positions map into a LinkedHashMap sorted by symbol, reversed
	 * when symbolSortOrder is DESCENDING, so account rows are appended in that order; the merge
	 * function only satisfies toMap, since source keys are unique. Each position becomes a row via
	 * convertToRow, then the model data is replaced. Any exception is caught with no report,
	 * leaving the model as it was before the failing step.
	 */
	public void updatePositions(ArrayList<PortfolioGroupRow> rows, boolean isFromMessage) {
		try {
			Map<String, List<TradeHawkPosition>> symbolPositions = TradePositionActivities.getSymbolwiseAccountPositions();
			symbolPositions = (Map)symbolPositions.entrySet().stream().sorted(Entry.comparingByKey()).collect(Collectors.toMap(Entry::getKey, Entry::getValue, (oldValue, newValue) -> {
				return oldValue;
			}, LinkedHashMap::new));
			if(SortOrder.DESCENDING.equals(this.symbolSortOrder)) {
				symbolPositions = (Map)symbolPositions.entrySet().stream().sorted(Entry.<String, List<TradeHawkPosition>>comparingByKey().reversed()).collect(Collectors.toMap(Entry::getKey, Entry::getValue, (oldValue, newValue) -> {
					return oldValue;
				}, LinkedHashMap::new));
			}

			// This condition holds exactly when the map is non-null and non-empty.
			if(symbolPositions != null && (symbolPositions == null || symbolPositions.size() != 0)) {
				Iterator<Entry<String, List<TradeHawkPosition>>> entryIterator = symbolPositions.entrySet().iterator();

				while(entryIterator.hasNext()) {
					Entry<String, List<TradeHawkPosition>> e = entryIterator.next();
					String symbol = e.getKey();
					List<TradeHawkPosition> symbolPositionList = (List)e.getValue();
					Iterator<TradeHawkPosition> positionIterator = symbolPositionList.iterator();

					while(positionIterator.hasNext()) {
						TradeHawkPosition tradeHawkPosition = positionIterator.next();
						this.convertToRow(rows, isFromMessage, symbol, tradeHawkPosition);
					}
				}

				this.portfolioGroupTHModel.setData(rows);
			} else {
				// The list is empty only when the caller passed an empty one; a fresh list with
				// just a total row keeps index 0 valid.
				if(CollectionUtils.isEmpty(rows)) {
					PortfolioGroupRow totalRowModel = new PortfolioGroupRow();
					totalRowModel.setTotalRow(true);
					rows = new ArrayList();
					((List)rows).add(totalRowModel);
				}

				this.portfolioGroupTHModel.setData((ArrayList) rows);
			}

			// The sorter is reconfigured after every data replacement so its row count matches the
			// new model data.
			if(this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData() != null && this.portfolioGroupTHModel.getColumns() != null) {
				this.assignSorter();
			}
		} catch (Exception e2) {
		}

	}

	/**
	 * Reuses the existing plain account row for the symbol from the current model data, so fields
	 * filled by market updates, such as bid, ask and greeks, carry over across a reload; otherwise
	 * a new row is made. The row's selection is cleared, and quantity, cost, position and
	 * underlying are refreshed from the position. Quantity falls back to 0.0 and cost is left
	 * unchanged when the position lacks them.
	 */
	public void convertToRow(ArrayList<PortfolioGroupRow> rows, boolean isFromMessage, final String symbol, TradeHawkPosition tradeHawkPosition) {
		PortfolioGroupRow portfolioGroupRow = this.getSymbolRowModel(symbol);
		if(portfolioGroupRow == null) {
			portfolioGroupRow = new PortfolioGroupRow();
			if(Util.isOption(symbol)) {
				portfolioGroupRow.setOptionContract(new OptionContract(symbol));
			}

			// For a new row built during a dispatcher message, market data for the symbol is
			// loaded on a daemon thread so the caller does not wait; the thread checks again
			// before storing, since another path may have stored it meanwhile. For an option the
			// data is fetched for its underlying.
			if(symbol != null && this.thMath.getSymbolMarketData(portfolioGroupRow.getSymbol()) == null && isFromMessage) {
				Thread newHistoryThread = new Thread(new Runnable() {
					public void run() {
						if(PortfolioGroupPanel.this.thMath.getSymbolMarketData(symbol) == null) {
							PortfolioGroupPanel.this.thMath.addSymbolMarketData(symbol, PortfolioGroupPanel.this.thMath.getSymbolMktData(Util.isOption(symbol) ? Util.getUnderlyingymbol(symbol) : symbol));
						}

					}
				});
				newHistoryThread.setName("add New Position History Thread");
				newHistoryThread.setDaemon(true);
				newHistoryThread.start();
			}
		}

		portfolioGroupRow.setSelected(false);
		rows.add(portfolioGroupRow);
		portfolioGroupRow.setSymbol(symbol);
		if(tradeHawkPosition.getPosition() != null && tradeHawkPosition.getPosition().getQuantity() != null) {
			portfolioGroupRow.setQuantity(tradeHawkPosition.getPosition().getQuantity());
		} else {
			portfolioGroupRow.setQuantity(Double.valueOf(0.0D));
		}

		if(tradeHawkPosition.getPosition() != null && tradeHawkPosition.getPosition().getCostBasis() != null) {
			portfolioGroupRow.setCost(tradeHawkPosition.getPosition().getCostBasis());
		}

		portfolioGroupRow.setStockPosition(tradeHawkPosition);
		portfolioGroupRow.setUnderlyingSymbol(Util.getUnderlyingymbol(symbol));
	}

	/**
	 * True when any loaded group lists this position id.
	 */
	private boolean checkPosition(Long id) {
		for(GroupPortfolioPositions groupPortfolioPositions : this.portfolioGroupNames) {
			if(groupPortfolioPositions.getPositionIdList().contains(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * First model row with an equal symbol that is not a group member, or null when the model or
	 * its data is missing; symbol must not be null.
	 */
	private PortfolioGroupRow getSymbolRowModel(String symbol) {
		return this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData() != null ? (PortfolioGroupRow)this.portfolioGroupTHModel.getData().stream().filter((portfolioRowModelObj) -> {
			return symbol.equals(((PortfolioGroupRow)portfolioRowModelObj).getSymbol()) && !((PortfolioGroupRow)portfolioRowModelObj).isParentAvailable();
		}).findFirst().orElse((Object)null) : null;
	}

	/**
	 * Appends a column descriptor holding only a name and width; all other fields keep their
	 * defaults.
	 */
	public static void createCell(ArrayList<THColumnInfo> data, String name, int width) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		data.add(info);
	}

	/**
	 * Order of setup: register with the stock client under KEY, listen for dispatcher messages,
	 * create the actions helper, subscribe the current symbols, apply the saved column layout,
	 * configure the sorter and fetch watchlists. It must follow construction because
	 * setColumnOrder and assignSorter use the table built there.
	 */
	public void loadData() {
		Util.theClient.addStockSubscriber(this, this.KEY);
		Util.messageDispacher.addListener(this);
		this.portfolioGroupActions = new PortfolioGroupActions(this);
		this.subscribe();
		this.setColumnOrder();
		this.assignSorter();
		this.createWatchlist();
	}

	/**
	 * Relies on loadData having created the actions helper first.
	 */
	public void disposePanel() {
		this.portfolioGroupActions.disposePanel();
	}

	/**
	 * Fetches watchlists on a daemon thread so the panel does not wait for the call; names appear
	 * in the context menu once the thread has added them.
	 */
	public void createWatchlist() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
				if(rec != null && rec.getWatchlists() != null) {
					for(Watchlist watchlist : rec.getWatchlists().getWatchlist()) {
						PortfolioGroupPanel.this.watchlists.add(watchlist);
					}
				}

			}
		});
		thread.setName("watch list profile thread");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Refreshes derived figures for every data row, then group headers, then the total row at
	 * index 0. For a stock, delta is the quantity in CUMULATIVE display and 1 otherwise; for an
	 * option, implied volatility and greeks come from the option and underlying midpoints at the
	 * current time, multiplied by quantity and by 100 in CUMULATIVE display. Either delta may then
	 * be beta-weighted or turned into dollar delta. Display cost, display value, P&L and P&L
	 * percent follow from the cost, display and P&L settings; a row that throws is reported and
	 * skipped.
	 */
	public void calculateValues() {

		if(this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData() != null) {

			this.portfolioGroupTHModel.getData().stream().forEach(portfolioRow -> {
				try {
					PortfolioGroupRow portfolioGroupRow1 = (PortfolioGroupRow)portfolioRow;
					if(this.isDataRow(portfolioGroupRow1)) {
						if(this.thMath.getSymbolMarketData(portfolioGroupRow1.getSymbol()) != null) {
							portfolioGroupRow1.setBeta(this.thMath.calculateBeta(this.thMath.getSymbolMarketData(portfolioGroupRow1.getSymbol())));
						}

						if(portfolioGroupRow1.isTotalRow() || !Util.isOption(portfolioGroupRow1.getSymbol())) {
							if(!portfolioGroupRow1.isTotalRow()) {
								if(Util.userSettings.getPortfolioGroupSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)) {
									portfolioGroupRow1.setDelta(portfolioGroupRow1.getQuantity());
								} else {
									portfolioGroupRow1.setDelta(Double.valueOf(1.0D));
								}

								if(BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation()) && !portfolioGroupRow1.isTotalRow() && this.thMath.getSymbolMarketData(portfolioGroupRow1.getSymbol()) != null) {
									Double indexStockPrice = Double.valueOf(0.0D);
									indexStockPrice = Double.valueOf((this.indexSymbolMarketData.getBid() + this.indexSymbolMarketData.getAsk()) / 2.0D);
									Double stockPrice = Double.valueOf((portfolioGroupRow1.getBid() + portfolioGroupRow1.getAsk()) / 2.0D);
									// Beta-weighted delta is price times beta times delta divided
									// by the index midpoint: price 50, beta 1.2, delta 100 and
									// index 400 give 50 * 1.2 * 100 / 400 = 15.
									Double betaDelta = Double.valueOf(stockPrice.doubleValue() * portfolioGroupRow1.getBeta() * portfolioGroupRow1.getDelta() * (1.0D / indexStockPrice.doubleValue()));
									portfolioGroupRow1.setDelta(betaDelta);
								}

								if(BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation()) && !portfolioGroupRow1.isTotalRow()) {
									Double stockPrice = Double.valueOf((portfolioGroupRow1.getBid() + portfolioGroupRow1.getAsk()) / 2.0D);
									Double delta = portfolioGroupRow1.getDelta();
									portfolioGroupRow1.setDelta(Double.valueOf(this.thMath.dollarDetlaCalculation(delta, stockPrice)));
								}
							}
						} else {
							double d = 0.0D;
							double g = 0.0D;
							double t = 0.0D;
							double v = 0.0D;
							double r = 0.0D;
							double pos = 0.0D;
							double currentStockPrice = (portfolioGroupRow1.getUnderlyingAsk() + portfolioGroupRow1.getUnderlyingBid()) / 2.0D;
							OptionContract c = portfolioGroupRow1.getOptionContract();
							this.greeks.calcImplied(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2.0D, System.currentTimeMillis());
							this.greeks.calcGreeks(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2.0D, System.currentTimeMillis());
							// Greeks are scaled by position size: delta 0.4 on quantity -2 gives
							// -0.8, and -80 after the CUMULATIVE factor of 100.
							d = c.getDelta() * portfolioGroupRow1.getQuantity().doubleValue();
							g = c.getGamma() * portfolioGroupRow1.getQuantity().doubleValue();
							t = c.getTheta() * portfolioGroupRow1.getQuantity().doubleValue();
							v = c.getVega() * portfolioGroupRow1.getQuantity().doubleValue();
							r = c.getRho() * portfolioGroupRow1.getQuantity().doubleValue();
							int multi = 1;
							if(Util.userSettings.getPortfolioGroupSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)) {
								multi = 100;
							}

							portfolioGroupRow1.setDelta(Double.valueOf(d * (double)multi));
							portfolioGroupRow1.setGamma(Double.valueOf(g * (double)multi));
							portfolioGroupRow1.setTheta(Double.valueOf(t * (double)multi));
							portfolioGroupRow1.setVega(Double.valueOf(v * (double)multi));
							portfolioGroupRow1.setRho(Double.valueOf(r * (double)multi));
							if(BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation()) && !portfolioGroupRow1.isTotalRow() && this.thMath.getSymbolMarketData(portfolioGroupRow1.getSymbol()) != null) {
								Double indexStockPrice = Double.valueOf(0.0D);
								indexStockPrice = Double.valueOf((this.indexSymbolMarketData.getBid() + this.indexSymbolMarketData.getAsk()) / 2.0D);
								Double betaDelta = Double.valueOf(currentStockPrice * portfolioGroupRow1.getBeta() * portfolioGroupRow1.getDelta() * (1.0D / indexStockPrice.doubleValue()));
								portfolioGroupRow1.setDelta(betaDelta);
							}

							if(BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioGroupSettings().getBetaCalculation()) && !portfolioGroupRow1.isTotalRow()) {
								Double delta = portfolioGroupRow1.getDelta();
								portfolioGroupRow1.setDelta(Double.valueOf(this.thMath.dollarDetlaCalculation(delta, currentStockPrice)));
							}
						}

						Double cost = Double.valueOf(0.0D);
						int multiplier = 1;
						// Position cost is either the stored cost or previous close times
						// quantity, with options times 100 as well.
						if(Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)) {
							if(Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.COST)) {
								cost = portfolioGroupRow1.getCost();
							} else if(Util.userSettings.getPortfolioGroupSettings().getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
								if(Util.isEquity(portfolioGroupRow1.getSymbol())) {
									cost = Double.valueOf(portfolioGroupRow1.getPreviousClose() * portfolioGroupRow1.getQuantity().doubleValue());
								} else if(Util.isOption(portfolioGroupRow1.getSymbol())) {
									cost = Double.valueOf(portfolioGroupRow1.getPreviousClose() * portfolioGroupRow1.getQuantity().doubleValue() * 100.0D);
								}
							}
						} else if(Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
							if(Util.userSettings.getPortfolioGroupSettings().getCostCalculationEnum().equals(CostCalculationEnum.COST)) {
								if(Util.isEquity(portfolioGroupRow1.getSymbol())) {
									cost = Double.valueOf(portfolioGroupRow1.getCost() / portfolioGroupRow1.getQuantity().doubleValue());
								} else if(Util.isOption(portfolioGroupRow1.getSymbol())) {
									cost = Double.valueOf(portfolioGroupRow1.getCost() / portfolioGroupRow1.getQuantity().doubleValue() / 100.0D);
									if(portfolioGroupRow1.getQuantity().doubleValue() < 1.0D) {
										multiplier = -1 * multiplier;
									}

									cost = Double.valueOf(cost.doubleValue() * (double)multiplier);
								}
							} else if(Util.userSettings.getPortfolioGroupSettings().getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
								cost = Double.valueOf(portfolioGroupRow1.getPreviousClose());
							}
						}

						portfolioGroupRow1.setDisplayCost(cost);
						Double value1 = Double.valueOf(0.0D);
						multiplier = 1;
						if(Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)) {
							value1 = portfolioGroupRow1.getValue();
						} else if(Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
							if(Util.isEquity(portfolioGroupRow1.getSymbol())) {
								value1 = Double.valueOf(portfolioGroupRow1.getValue() / portfolioGroupRow1.getQuantity().doubleValue());
							} else if(Util.isOption(portfolioGroupRow1.getSymbol())) {
								value1 = Double.valueOf(portfolioGroupRow1.getValue() / portfolioGroupRow1.getQuantity().doubleValue() / 100.0D);
							}

							if(portfolioGroupRow1.getQuantity().doubleValue() < 1.0D) {
								multiplier = -1 * multiplier;
							}

							value1 = Double.valueOf(value1.doubleValue() * (double)multiplier);
						}

						portfolioGroupRow1.setDisplayValue(value1);
						Double pandl1 = Double.valueOf(0.0D);
						Double bid = portfolioGroupRow1.getBid();
						Double ask = portfolioGroupRow1.getAsk();
						Double postionCost = portfolioGroupRow1.getCost();
						// This switch reads the system group settings and replaces the row cost
						// with previous close times quantity, times 100 for options, before P&L is
						// taken.
						if(Util.userSettings.portfolioSystemGroupSettings.getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
							if(Util.isEquity(portfolioGroupRow1.getSymbol())) {
								postionCost = Double.valueOf(portfolioGroupRow1.getPreviousClose() * portfolioGroupRow1.getQuantity().doubleValue());
							} else if(Util.isOption(portfolioGroupRow1.getSymbol())) {
								postionCost = Double.valueOf(portfolioGroupRow1.getPreviousClose() * portfolioGroupRow1.getQuantity().doubleValue() * 100.0D);
								if(portfolioGroupRow1.getQuantity().doubleValue() < 1.0D) {
									multiplier = -1 * multiplier;
								}
							}
						}

						if(Util.userSettings.getPortfolioGroupSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)) {
							pandl1 = Double.valueOf(portfolioGroupRow1.getValue() - postionCost);
						}

						if(Util.userSettings.getPortfolioGroupSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)) {
							pandl1 = Double.valueOf((bid + ask) / 2.0D * portfolioGroupRow1.getQuantity() - postionCost);
							if(Util.isOption(portfolioGroupRow1.getSymbol())) {
								pandl1 = Double.valueOf(100.0D * ((bid + ask) / 2.0D * portfolioGroupRow1.getQuantity()) - postionCost);
							}
						}

						// MARKET prices a long position at the bid and a flat or short one at the
						// ask. Example: 2 long options, bid 1.50, cost 250 gives 100 * 1.50 * 2 -
						// 250 = 50.
						if(Util.userSettings.getPortfolioGroupSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)) {
							double bidOrAsk = portfolioGroupRow1.getQuantity() > 0.0D ? bid : ask;
							pandl1 = Double.valueOf(bidOrAsk * portfolioGroupRow1.getQuantity() - postionCost);
							if(Util.isOption(portfolioGroupRow1.getSymbol())) {
								pandl1 = Double.valueOf(100.0D * (bidOrAsk * portfolioGroupRow1.getQuantity()) - postionCost);
							}
						}

						portfolioGroupRow1.setPandlDollar(pandl1);
						double x = pandl1.doubleValue();
						// P&L percent is P&L over the absolute cost times 100, so 50 on 250 gives
						// 20; a zero cost gives 0 instead of dividing.
						Double pandlPer = postionCost.doubleValue() != 0.0D ? x / Math.abs(postionCost.doubleValue()) * 100.0D : 0.0D;
						portfolioGroupRow1.setPandlPercentage(pandlPer);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}

			});
			// Index 0 is taken as the total row, since populateRows and reloadTable always place
			// it first.
			PortfolioGroupRow portfolioGroupRow = this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData().size() != 0 ? (PortfolioGroupRow)this.portfolioGroupTHModel.getData().get(0) : null;
			this.updateTotalForGroups();
			if(portfolioGroupRow != null) {
				Double value = Double.valueOf(0.0D);
				Double quantity = Double.valueOf(0.0D);
				Double pandl = Double.valueOf(0.0D);
				Double cost = Double.valueOf(0.0D);
				Double change = Double.valueOf(0.0D);
				Double changePer = Double.valueOf(0.0D);
				Double delta = Double.valueOf(0.0D);
				Double theta = Double.valueOf(0.0D);
				Double rho = Double.valueOf(0.0D);
				Double gamma = Double.valueOf(0.0D);
				Double vega = Double.valueOf(0.0D);
				Double displayCost = Double.valueOf(0.0D);
				Double displayValue = Double.valueOf(0.0D);
				// The total is summed over plain account rows only, de-duplicated by symbol, so
				// positions shown again inside groups are not counted twice.
				List<Object> distinctRows = this.getDistinctRowsForTotal();
				for(Object obj : distinctRows) {
					PortfolioGroupRow portfolioRowModel = (PortfolioGroupRow)obj;
					if(!portfolioRowModel.isTotalRow() && !portfolioRowModel.isGroup()) {
						value = Double.valueOf(value + portfolioRowModel.getValue());
						quantity = Double.valueOf(quantity + portfolioRowModel.getQuantity());
						pandl = Double.valueOf(pandl + portfolioRowModel.getPandlDollar());
						cost = Double.valueOf(cost + portfolioRowModel.getCost());
						delta = Double.valueOf(delta + portfolioRowModel.getDelta());
						theta = Double.valueOf(theta + portfolioRowModel.getTheta());
						rho = Double.valueOf(rho + portfolioRowModel.getRho());
						gamma = Double.valueOf(gamma + portfolioRowModel.getGamma());
						vega = Double.valueOf(vega + portfolioRowModel.getVega());
						displayCost = Double.valueOf(displayCost + portfolioRowModel.getDisplayCost());
						displayValue = Double.valueOf(displayValue + portfolioRowModel.getDisplayValue());
					}
				}

				// The total row gets value, P&L, cost, delta, theta and the display sums; its
				// change fields, gamma, rho and vega are set to zero and its quantity is left as
				// it was.
				portfolioGroupRow.setValue(value);
				portfolioGroupRow.setPandlDollar(pandl);
				portfolioGroupRow.setCost(cost);
				portfolioGroupRow.setChangeDollar(change);
				portfolioGroupRow.setChangePercentage(changePer);
				portfolioGroupRow.setDelta(delta);
				portfolioGroupRow.setTheta(theta);
				portfolioGroupRow.setGamma(Double.valueOf(0.0D));
				portfolioGroupRow.setRho(Double.valueOf(0.0D));
				portfolioGroupRow.setVega(Double.valueOf(0.0D));
				portfolioGroupRow.setDisplayCost(displayCost);
				portfolioGroupRow.setDisplayValue(displayValue);
			}

			this.updateForTradeTicket();
		}

	}

	/**
	 * Names of selected group header rows, in model order.
	 */
	public List<String> getGroupNames() {
		List<String> groupNames = new ArrayList();

		for(Object portfolioGroupRowObj : this.getPortfolioGroupTHModel().getData()) {
			PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioGroupRowObj;
			if(portfolioGroupRow.isGroup() && portfolioGroupRow.isSelected()) {
				groupNames.add(portfolioGroupRow.getGroupName());
			}
		}

		return groupNames;
	}

	/**
	 * A group header allows sending its members to the trade ticket when the group lists at most 4
	 * positions and all its symbols share one underlying. Example: three legs on one underlying
	 * qualify, while five legs, or two legs on different underlyings, do not.
	 */
	private void updateForTradeTicket() {
		for(GroupPortfolioPositions portfolioGroupName : this.portfolioGroupNames) {
			boolean isSameSymbol = false;
			if(portfolioGroupName.getPositionIdList().size() <= 4 && this.checkForSymbols(portfolioGroupName)) {
				isSameSymbol = true;
			}

			for(Object obj : this.portfolioGroupTHModel.getData()) {
				PortfolioGroupRow portfolioRowModel = (PortfolioGroupRow)obj;
				if(portfolioRowModel.isGroup() && portfolioRowModel.getGroupName().equals(portfolioGroupName.getGroupName())) {
					portfolioRowModel.setTradeTicketAvailable(isSameSymbol);
				}
			}
		}

	}

	/**
	 * Compares the underlying of every symbol with that of the first key; an empty symbol map
	 * gives true because no symbol is checked.
	 */
	private boolean checkForSymbols(GroupPortfolioPositions portfolioGroupName) {
		Optional<String> firstKey = portfolioGroupName.getSymbolValueMap().keySet().stream().findFirst();
		String symbol = "";
		if(firstKey.isPresent()) {
			symbol = Util.getUnderlyingymbol(firstKey.get());
		}

		for(String sy : portfolioGroupName.getSymbolValueMap().keySet()) {
			if(!symbol.equals(Util.getUnderlyingymbol(sy))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps plain account rows, skipping the total, group headers and group members; rows sharing
	 * a symbol are counted once, by the first one in model order.
	 */
	private List<Object> getDistinctRowsForTotal() {
		List<Object> distinctRows = new ArrayList();

		for(Object obj : this.portfolioGroupTHModel.getData()) {
			PortfolioGroupRow portfolioRowModel = (PortfolioGroupRow)obj;
			boolean isFound = false;

			for(Object distinctObj : distinctRows) {
				PortfolioGroupRow distinctRow = (PortfolioGroupRow)distinctObj;
				if(distinctRow.getSymbol().equals(portfolioRowModel.getSymbol()) && !portfolioRowModel.isParentAvailable()) {
					isFound = true;
					break;
				}
			}

			if(!isFound && !portfolioRowModel.isTotalRow() && !portfolioRowModel.isGroup() && !portfolioRowModel.isParentAvailable()) {
				distinctRows.add(obj);
			}
		}

		return distinctRows;
	}

	/**
	 * For each group header, sums its children's value, quantity, P&L, cost, change, change
	 * percent, delta and display figures, while theta, rho, gamma and vega are summed only from
	 * option children. With per-share cost display the children and header are also passed to
	 * PortfolioUtils.updateGroupValues. P&L percent is P&L over the absolute cost times 100, or 0
	 * for zero cost. An exception stops that header's update at the failing step and goes on to
	 * the next group without reporting it.
	 */
	public void updateTotalForGroups() {
		if(this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData() != null) {
			this.portfolioGroupTHModel.getData().stream().forEach(portfolioRow -> {
				try {
					PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioRow;
					if(portfolioGroupRow.isGroup()) {
						List<PortfolioGroupRow> childRows = this.getChildRows(portfolioGroupRow.getGroupName());
						Double value = Double.valueOf(0.0D);
						Double quantity = Double.valueOf(0.0D);
						Double pandl = Double.valueOf(0.0D);
						Double cost = Double.valueOf(0.0D);
						Double change = Double.valueOf(0.0D);
						Double changePer = Double.valueOf(0.0D);
						Double delta = Double.valueOf(0.0D);
						Double theta = Double.valueOf(0.0D);
						Double rho = Double.valueOf(0.0D);
						Double gamma = Double.valueOf(0.0D);
						Double vega = Double.valueOf(0.0D);
						Double displayCost = Double.valueOf(0.0D);
						Double displayValue = Double.valueOf(0.0D);
						// A group holding both stock and option legs is flagged as mixed on its
						// header row.
						boolean isMixedLegs = this.checkMixedLegs(childRows);
						portfolioGroupRow.setMixedLegs(Boolean.valueOf(isMixedLegs));

						for(PortfolioGroupRow childRow : childRows) {
							value = Double.valueOf(value + childRow.getValue());
							quantity = Double.valueOf(quantity + childRow.getQuantity());
							pandl = Double.valueOf(pandl + childRow.getPandlDollar());
							cost = Double.valueOf(cost + childRow.getCost());
							change = Double.valueOf(change + Double.valueOf(childRow.getChangeDollar()));
							changePer = Double.valueOf(changePer + Double.valueOf(childRow.getChangePercentage()));
							delta = Double.valueOf(delta + childRow.getDelta());
							if(Util.isOption(childRow.getStockPosition().getPosition().getSymbol())) {
								theta = Double.valueOf(theta + childRow.getTheta());
								rho = Double.valueOf(rho + childRow.getRho());
								gamma = Double.valueOf(gamma + childRow.getGamma());
								vega = Double.valueOf(vega + childRow.getVega());
							}

							displayCost = Double.valueOf(displayCost + childRow.getDisplayCost());
							displayValue = Double.valueOf(displayValue + childRow.getDisplayValue());
						}

						portfolioGroupRow.setValue(value);
						portfolioGroupRow.setQuantity(quantity.doubleValue());
						portfolioGroupRow.setPandlDollar(pandl);
						portfolioGroupRow.setCost(cost);
						portfolioGroupRow.setChangeDollar(change);
						portfolioGroupRow.setChangePercentage(changePer);
						portfolioGroupRow.setDelta(delta);
						portfolioGroupRow.setTheta(theta);
						portfolioGroupRow.setGamma(gamma);
						portfolioGroupRow.setRho(rho);
						portfolioGroupRow.setVega(vega);
						portfolioGroupRow.setDisplayCost(displayCost);
						portfolioGroupRow.setDisplayValue(displayValue);
						if(childRows != null && childRows.size() > 0 && Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
							PortfolioUtils.updateGroupValues(childRows, portfolioGroupRow);
						}

						double pandlChange = portfolioGroupRow.getCost() == 0.0D ? 0.0D : portfolioGroupRow.getPandlDollar() / Math.abs(portfolioGroupRow.getCost()) * 100.0D;
						portfolioGroupRow.setPandlPercentage(pandlChange);
					}
				} catch (Exception e) {
					e.getMessage();
				}

			});
		}

	}

	/**
	 * True only when the children contain at least one row with no option contract and at least
	 * one with one; an empty list gives false.
	 */
	private boolean checkMixedLegs(List<PortfolioGroupRow> childRows) {
		boolean isEquityFound = false;
		boolean isOptionFound = false;
		Iterator<PortfolioGroupRow> childIterator = childRows.iterator();

		while(childIterator.hasNext()) {
			PortfolioGroupRow childRow = childIterator.next();
			if(childRow.getOptionContract() == null) {
				isEquityFound = true;
			}

			if(childRow.getOptionContract() != null) {
				isOptionFound = true;
			}
		}

		if(isOptionFound && isEquityFound) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the group definition by name, taking the first match, and returns non-total rows whose
	 * parent group is that name and whose position id is in the group's id list. An unknown name
	 * gives an empty list; a row whose position lacks an inner position throws inside the loop, is
	 * reported and is skipped.
	 */
	public List<PortfolioGroupRow> getChildRows(String groupName) {
		List<PortfolioGroupRow> childRows = new ArrayList();
		GroupPortfolioPositions selectedGrPortfolioPosition = null;

		for(GroupPortfolioPositions grPortfolioPosition : this.portfolioGroupNames) {
			if(groupName.equals(grPortfolioPosition.getGroupName())) {
				selectedGrPortfolioPosition = grPortfolioPosition;
				break;
			}
		}

		if(this.portfolioGroupTHModel != null && this.portfolioGroupTHModel.getData() != null) {
			for(Object portfolioRow : this.portfolioGroupTHModel.getData()) {
				try {
					PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioRow;
					if(!portfolioGroupRow.isTotalRow() && selectedGrPortfolioPosition != null && selectedGrPortfolioPosition.getGroupName().equals(portfolioGroupRow.getParentGroupName()) && portfolioGroupRow.getStockPosition() != null && selectedGrPortfolioPosition.getPositionIdList().contains(portfolioGroupRow.getStockPosition().getPosition().getId())) {
						childRows.add(portfolioGroupRow);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}

		return childRows;
	}

	/**
	 * The previous list is dropped before the new one is added, so symbols no longer shown stop
	 * updating. The list has each data row's symbol, each option's underlying and the index
	 * symbol, joined with a leading comma. Example: a stock S and an option on S give ",S,<option
	 * symbol>,S", so repeats are possible.
	 */
	public void subscribe() {
		Util.theClient.removeStockSubscription(this, this.oldSubscription);
		String symbols = "";

		for(Object portfolioObject : this.portfolioGroupTHModel.getData()) {
			PortfolioGroupRow portfolio = (PortfolioGroupRow)portfolioObject;
			if(this.isDataRow(portfolio)) {
				symbols = symbols + "," + portfolio.getSymbol();
				if(Util.isOption(portfolio.getSymbol())) {
					symbols = symbols + "," + Util.getUnderlyingymbol(portfolio.getSymbol());
				}
			}
		}

		if(!StringUtils.isEmpty(Util.userSettings.getPortfolioGroupSettings().getSymbol())) {
			symbols = symbols + "," + Util.userSettings.getPortfolioGroupSettings().getSymbol();
		}

		this.oldSubscription = symbols;
		Util.theClient.addStockSubscription(this, symbols);
	}

	/**
	 * Group members and plain account rows count as data rows; the total row and group headers do
	 * not.
	 */
	public boolean isDataRow(PortfolioGroupRow portfolioGroupRow) {
		return !portfolioGroupRow.isTotalRow() && !portfolioGroupRow.isGroup();
	}

	public String getKey() {
		return this.KEY;
	}

	public void onTrade(OEvvetiaMarketData_Rec data) {
		this.updateData(data, "TRADE");
	}

	public void onQuote(OEvvetiaMarketData_Rec data) {
		this.updateData(data, "QUOTE");
	}

	public void onSummary(OEvvetiaMarketData_Rec data) {
		this.updateData(data, "SUMMARY");
	}

	/**
	 * Index symbol changes resubscribe. Column add or remove rebuilds the model's columns from
	 * settings and refreshes the table on the event dispatch thread. Position changes reload the
	 * rows, and watchlist messages keep the menu's watchlist list current. The checks are
	 * independent ifs, so a closed or new position is reloaded once by the first check and again
	 * by its own block before resubscribing.
	 */
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_INDEX_SYMBOL_CHANGE) {
			this.subscribe();
		} else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CUSTOM_COLUMN_ADD) {
			if(this.portfolioGroupTHModel == null) {
				this.portfolioGroupTHModel = new PortfolioGroupTHModel();
				this.groupViewColumnInfo = createColumns();
				this.portfolioGroupTHModel.setColumns(this.groupViewColumnInfo);
			} else {
				// Refilling the existing column list instead of replacing it keeps the table,
				// which holds that same list, in step with the model.
				this.portfolioGroupTHModel.getColumns().clear();
				this.portfolioGroupTHModel.getColumns().addAll(Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns());
			}

			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					PortfolioGroupPanel.this.portfolioGroupTHModel.fireTableStructureChanged();
					PortfolioGroupPanel.this.portfolioGroupTable.resizeColumns();
					PortfolioGroupPanel.this.assignSorter();
				}
			});
		} else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CUSTOM_COLUMN_REMOVE) {
			if(this.portfolioGroupTHModel == null) {
				this.portfolioGroupTHModel = new PortfolioGroupTHModel();
				this.groupViewColumnInfo = createColumns();
				this.portfolioGroupTHModel.setColumns(this.groupViewColumnInfo);
			} else {
				this.portfolioGroupTHModel.getColumns().clear();
				this.portfolioGroupTHModel.getColumns().addAll(Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns());
			}

			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					PortfolioGroupPanel.this.portfolioGroupTHModel.fireTableStructureChanged();
					PortfolioGroupPanel.this.portfolioGroupTable.resizeColumns();
					PortfolioGroupPanel.this.assignSorter();
				}
			});
		}

		if(item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED || item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION || item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
			this.reloadTable(true);
		}

		if(item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
			Gson gson = new Gson();
			JsonObject data = gson.fromJson(item.getData(), JsonObject.class);
			// The closed-position message carries a JSON object with a "position" member; reading
			// it as an object throws if the member is of another kind.
			JsonObject position = data.get("position").getAsJsonObject();
			if(position.isJsonObject()) {
				this.reloadTable(false);
			}

			this.subscribe();
		}

		if(item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION) {
			this.reloadTable(true);
			this.subscribe();
		}

		if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH) {
			try {
				this.reloadTable(true);
			} catch (Exception e) {
				Util.handleException(e);
			}
		}

		if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE) {
			String watchlistStr = item.getData();
			Watchlist newWatchlist = (new Gson()).fromJson(watchlistStr, Watchlist.class);
			this.watchlists.add(newWatchlist);
		} else if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE) {
			List<Watchlist> toRemove = new ArrayList();

			for(Watchlist watchlist : this.watchlists) {
				// The delete message's data is compared with each watchlist's id by equals, and
				// matches are gathered first so the list is not changed while it is being
				// iterated.
				if(item.getData().equals(watchlist.getId())) {
					toRemove.add(watchlist);
				}
			}

			this.watchlists.removeAll(toRemove);
		}

	}

	/**
	 * A quote for the index symbol refreshes its bid, ask and last, keeping old values for missing
	 * fields or an empty last. For each data row, an option whose underlying matches gets the
	 * underlying's bid, ask and trade. A row whose own symbol matches gets open interest, last,
	 * bid, ask (also copied into an option's contract for the greeks), volume, change, midpoint,
	 * change percent and value. Previous close changes only on SUMMARY records and ignores "NaN".
	 * A row that throws keeps whatever fields were set before the failure.
	 */
	private void updateData(OEvvetiaMarketData_Rec data, String recType) {
		if(data.getSymbol().equals(this.indexSymbolMarketData.getSymbol())) {
			this.indexSymbolMarketData.setBid(data.getBid() == null ? this.indexSymbolMarketData.getBid() : Double.valueOf(data.getBid().doubleValue()).doubleValue());
			this.indexSymbolMarketData.setAsk(data.getAsk() == null ? this.indexSymbolMarketData.getAsk() : Double.valueOf(data.getAsk().doubleValue()).doubleValue());
			this.indexSymbolMarketData.setLastPrice(data.getLast() != null && !"".equals(data.getLast()) ? Double.valueOf(data.getLast()).doubleValue() : this.indexSymbolMarketData.getLastPrice());
		}

		if(this.portfolioGroupTHModel != null) {
			this.portfolioGroupTHModel.getData().stream().forEach(portfolioObj -> {
				try {
					PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioObj;
					if(this.isDataRow(portfolioGroupRow)) {
						if(!portfolioGroupRow.isTotalRow() && Util.isOption(portfolioGroupRow.getSymbol()) && data.getSymbol().equals(portfolioGroupRow.getUnderlyingSymbol())) {
							portfolioGroupRow.setUnderlyingBid(data.getBid() == null ? portfolioGroupRow.getUnderlyingBid() : data.getBid().doubleValue());
							portfolioGroupRow.setUnderlyingAsk(data.getAsk() == null ? portfolioGroupRow.getUnderlyingAsk() : data.getAsk().doubleValue());
							portfolioGroupRow.setUnderlyingTrade(data.getLast() != null && !"".equals(data.getLast()) ? Double.valueOf(data.getLast()).doubleValue() : portfolioGroupRow.getUnderlyingTrade());
						}

						if(!portfolioGroupRow.isTotalRow() && data.getSymbol().equals(portfolioGroupRow.getSymbol())) {
							portfolioGroupRow.setOpenInterest(data.getOpenInterest() == null ? portfolioGroupRow.getOpenInterest() : Double.valueOf(data.getOpenInterest()).doubleValue());
							portfolioGroupRow.setLastPrice(data.getLast() != null && !"".equals(data.getLast()) ? Double.valueOf(data.getLast()).doubleValue() : portfolioGroupRow.getLastPrice());
							if(Util.isOption(portfolioGroupRow.getSymbol())) {
								portfolioGroupRow.getOptionContract().setBid(data.getBid() == null ? portfolioGroupRow.getOptionContract().getBid() : data.getBid());
								portfolioGroupRow.getOptionContract().setAsk(data.getAsk() == null ? portfolioGroupRow.getOptionContract().getAsk() : data.getAsk().doubleValue());
							}

							portfolioGroupRow.setBid(data.getBid() == null ? portfolioGroupRow.getBid() : Double.valueOf(data.getBid().doubleValue()).doubleValue());
							portfolioGroupRow.setAsk(data.getAsk() == null ? portfolioGroupRow.getAsk() : Double.valueOf(data.getAsk().doubleValue()).doubleValue());
							if("SUMMARY".equals(recType)) {
								portfolioGroupRow.setPreviousClose(data.getPrevClose() == null ? portfolioGroupRow.getPreviousClose() : (!"NaN".equals(data.getPrevClose()) ? Double.valueOf(data.getPrevClose()).doubleValue() : portfolioGroupRow.getPreviousClose()));
							}

							portfolioGroupRow.setVolume(data.getCvol() == null ? portfolioGroupRow.getVolume() : Long.parseLong(data.getCvol()));
							portfolioGroupRow.setTrade(portfolioGroupRow.getLastPrice());
							Double change = Double.valueOf(0.0D);
							// Change is last minus previous close: last 52 and previous close 50
							// give 2, and 4 percent below.
							change = Double.valueOf(portfolioGroupRow.getLastPrice() - portfolioGroupRow.getPreviousClose());
							portfolioGroupRow.setChangeDollar(change);
							double currentStockPrice = 0.0D;
							Double bid = portfolioGroupRow.getBid();
							Double ask = portfolioGroupRow.getAsk();
							currentStockPrice = (bid + ask) / 2.0D;
							portfolioGroupRow.setMidPoint(currentStockPrice);
							// The change percent divides by the previous close, and gives 0 when the
							// previous close is 0.
							double changePct = portfolioGroupRow.getPreviousClose() != 0.0D ? change.doubleValue() / portfolioGroupRow.getPreviousClose() * 100.0D : 0.0D;
							portfolioGroupRow.setChangePercentage(changePct);
							double value = 0.0D;
							// Value reads the plain portfolio settings: last price, midpoint, or
							// the bid for long and ask for flat or short positions. It is
							// multiplied by quantity, and for options also by 100: bid 1.40 and
							// ask 1.60 with midpoint on 2 long contracts give 100 * 1.50 * 2 =
							// 300.
							if(Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)) {
								value = portfolioGroupRow.getLastPrice();
							}

							if(Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)) {
								value = (bid + ask) / 2.0D;
								if(Util.isOption(portfolioGroupRow.getSymbol())) {
									value = (bid + ask) / 2.0D;
								}
							}

							if(Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)) {
								value = portfolioGroupRow.getQuantity() > 0.0D ? bid : ask;
								if(Util.isOption(portfolioGroupRow.getSymbol())) {
									value = portfolioGroupRow.getQuantity() > 0.0D ? bid : ask;
								}
							}

							if(Util.isEquity(portfolioGroupRow.getSymbol())) {
								portfolioGroupRow.setValue(Double.valueOf(value * portfolioGroupRow.getQuantity().doubleValue()));
							}

							if(Util.isOption(portfolioGroupRow.getSymbol())) {
								double val = 100.0D * (value * portfolioGroupRow.getQuantity());
								portfolioGroupRow.setValue(val);
							}
						}
					}
				} catch (Exception e) {
				}

			});
		}

	}

	/**
	 * Runs the panel alone in a frame: settings load, Util starts, fonts and look and feel are
	 * set, and account positions load before the panel is built, so the first row build finds
	 * them.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
		WebLookAndFeel.install(DefaultSkin.class);
		TradePositionActivities tradePositionActivities = new TradePositionActivities();
		tradePositionActivities.loadData();
		PortfolioGroupPanel portfolioGroupPanel = new PortfolioGroupPanel();
		portfolioGroupPanel.loadData();
		ComponentFactory.createFrame("Portfolio", portfolioGroupPanel);
	}

	/**
	 * Writes the qty and total cost from symbolValueMap into each selected non-group row and
	 * collects their position ids; every selected symbol must be in the map, or get returns null
	 * and the next line throws. The group joins the list only when at least one id was collected,
	 * but the save thread runs either way.
	 */
	public void createGroup(String groupName, Map<String, GroupModifyRow> symbolValueMap) {
		final GroupPortfolioPositions groupPortfolioPositions = new GroupPortfolioPositions();
		groupPortfolioPositions.setGroupName(groupName);
		ArrayList<Long> positionsList = new ArrayList();

		for(Object portfolioGroupRowObj : this.portfolioGroupTHModel.getData()) {
			PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioGroupRowObj;
			if(portfolioGroupRow.isSelected() && !portfolioGroupRow.isGroup()) {
				GroupModifyRow groupModifyRow = symbolValueMap.get(portfolioGroupRow.getSymbol());
				portfolioGroupRow.setQuantity(groupModifyRow.getQty());
				portfolioGroupRow.setCost(groupModifyRow.getTotalCost());
				positionsList.add(portfolioGroupRow.getStockPosition().getPosition().getId());
			}
		}

		groupPortfolioPositions.setPositionIdList(positionsList);
		if(positionsList.size() > 0) {
			this.portfolioGroupNames.add(groupPortfolioPositions);
		}

		groupPortfolioPositions.setSymbolValueMap(symbolValueMap);
		// saveGroup finishes before reloadTable on the same thread, so the reload reads the list
		// just stored.
		Thread t = new Thread() {
			public void run() {
				PortfolioGroupPanel.this.saveGroup(groupPortfolioPositions);
				PortfolioGroupPanel.this.reloadTable(false);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Serializes the entire group list, not just the given group, into one portfolio record; if
	 * serialization throws, "[]" is stored. The given group supplies the record's group name and,
	 * when set, its database id; trader id, account number and the current time are added before
	 * saving.
	 */
	private void saveGroup(GroupPortfolioPositions groupPortfolioPositions) {
		PortfolioModel portfolioModel = new PortfolioModel();
		String data = "[]";

		try {
			data = THAPI.mapper.writeValueAsString(this.portfolioGroupNames);
		} catch (Exception e) {
		}

		portfolioModel.setGroupname(groupPortfolioPositions.getGroupName());
		portfolioModel.setTraderId(Util.userSettings.brokerInfo.getTraderId());
		portfolioModel.setData(data);
		portfolioModel.setAccountNumber(Util.userSettings.brokerInfo.getAccount());
		portfolioModel.setUpdated(LocalDateTime.now());
		if(groupPortfolioPositions.getPortfolioDbId() != null) {
			portfolioModel.setId(groupPortfolioPositions.getPortfolioDbId());
		}

		THAPI.savePortfoliosForTraderId(portfolioModel);
	}

	/**
	 * Re-reads groups from storage, rebuilds all rows with the total first and resubscribes, so
	 * any in-memory group change not yet saved is replaced by the stored list.
	 */
	public void reloadTable(boolean isFromMessage) {
		this.loadGroups();
		ArrayList<PortfolioGroupRow> rows = new ArrayList();
		PortfolioGroupRow totalRowModel = new PortfolioGroupRow();
		totalRowModel.setTotalRow(true);
		rows.add(totalRowModel);
		this.addRowsToModel(rows, isFromMessage);
		this.subscribe();
	}

	/**
	 * Replaces the given group's symbol map and id list in place, with ids from the currently
	 * selected non-group rows, then saves and reloads on a daemon thread; a null group does
	 * nothing.
	 */
	public void updateGroup(final GroupPortfolioPositions groupPortfolioPositions, Map<String, GroupModifyRow> symbolValueMap) {
		List<Long> ids = new ArrayList();
		if(groupPortfolioPositions != null) {
			for(Object portfolioGroupRowObj : this.portfolioGroupTHModel.getData()) {
				PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)portfolioGroupRowObj;
				if(portfolioGroupRow.isSelected() && !portfolioGroupRow.isGroup()) {
					ids.add(portfolioGroupRow.getStockPosition().getPosition().getId());
				}
			}

			groupPortfolioPositions.setSymbolValueMap(symbolValueMap);
			groupPortfolioPositions.setPositionIdList(ids);
			Thread t = new Thread() {
				public void run() {
					PortfolioGroupPanel.this.saveGroup(groupPortfolioPositions);
					PortfolioGroupPanel.this.reloadTable(false);
				}
			};
			t.setDaemon(true);
			t.start();
		}

	}

	/**
	 * First loaded group with an equal name, or null when none matches.
	 */
	public GroupPortfolioPositions getPortfolioGroupList(String groupName) {
		GroupPortfolioPositions groupPortfolioPositions = null;
		Iterator<GroupPortfolioPositions> groupIterator = this.portfolioGroupNames.iterator();

		while(groupIterator.hasNext()) {
			GroupPortfolioPositions groupPortfolioPosition = groupIterator.next();
			if(groupName.equals(groupPortfolioPosition.getGroupName())) {
				return groupPortfolioPosition;
			}
		}

		return groupPortfolioPositions;
	}

	/**
	 * Saves and reloads only when the group was found and removed; the removed group's name and id
	 * tag the saved record, which now holds the remaining groups.
	 */
	public void deleteGroup(String groupName) {
		final GroupPortfolioPositions groupPortfolioPositions = this.getPortfolioGroupList(groupName);
		if(groupPortfolioPositions != null) {
			boolean isRemoved = this.portfolioGroupNames.remove(groupPortfolioPositions);
			if(isRemoved) {
				Thread t = new Thread() {
					public void run() {
						PortfolioGroupPanel.this.saveGroup(groupPortfolioPositions);
						PortfolioGroupPanel.this.reloadTable(false);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		}

	}

	public PortfolioGroupTHModel getPortfolioGroupTHModel() {
		return this.portfolioGroupTHModel;
	}

	public PortfolioGroupTable getPortfolioGroupTable() {
		return this.portfolioGroupTable;
	}

	public THMath getThMath() {
		return this.thMath;
	}

	public OGreeks getGreeks() {
		return this.greeks;
	}

	public List<GroupPortfolioPositions> getPortfolioGroupNames() {
		return this.portfolioGroupNames;
	}

	public TableRowSorter<TableModel> getTableViewSorter() {
		return this.tableViewSorter;
	}

	public PortfolioGroupRow getIndexSymbolMarketData() {
		return this.indexSymbolMarketData;
	}

	public PortfolioGroupActions getPortfolioGroupActions() {
		return this.portfolioGroupActions;
	}

	public void setPortfolioGroupTHModel(PortfolioGroupTHModel portfolioGroupTHModel) {
		this.portfolioGroupTHModel = portfolioGroupTHModel;
	}

	public void setPortfolioGroupTable(PortfolioGroupTable portfolioGroupTable) {
		this.portfolioGroupTable = portfolioGroupTable;
	}

	public void setThMath(THMath thMath) {
		this.thMath = thMath;
	}

	public void setGreeks(OGreeks greeks) {
		this.greeks = greeks;
	}

	public void setPortfolioGroupNames(List<GroupPortfolioPositions> portfolioGroupNames) {
		this.portfolioGroupNames = portfolioGroupNames;
	}

	/**
	 * A replaced sorter takes effect on the table only at the next assignSorter call, which
	 * installs whatever sorter this field holds.
	 */
	public void setTableViewSorter(TableRowSorter<TableModel> tableViewSorter) {
		this.tableViewSorter = tableViewSorter;
	}

	public void setIndexSymbolMarketData(PortfolioGroupRow indexSymbolMarketData) {
		this.indexSymbolMarketData = indexSymbolMarketData;
	}

	public void setPortfolioGroupActions(PortfolioGroupActions portfolioGroupActions) {
		this.portfolioGroupActions = portfolioGroupActions;
	}

	/**
	 * True when any group header, other than the total row, is selected; an empty model gives
	 * false.
	 */
	public boolean checkForGroupSelection() {
		Iterator rowIterator = this.portfolioGroupTHModel.getData().iterator();

		Object object;
		do {
			if(!rowIterator.hasNext()) {
				return false;
			}

			object = rowIterator.next();
		} while(((PortfolioGroupRow)object).isTotalRow() || !((PortfolioGroupRow)object).isGroup() || !((PortfolioGroupRow)object).isSelected());

		return true;
	}

	/**
	 * Returns this panel's UI delegate through the superclass getter.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
