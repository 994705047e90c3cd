/*
 * Shows account positions in a Swing table as a tree flattened into one row list: a total row at
 * index 0, then per-underlying symbol rows, their equity or option-expiry group rows, and
 * per-position data rows (legs). Market-data callbacks write prices into matching rows.
 * calculateValues derives greeks, display cost, display value and P&L per leg, then rolls the sums
 * up into group, symbol and total rows. Dispatcher messages rebuild the rows, change the columns
 * or keep the watchlist menu current. The view-mode field decides which rows are visible and which
 * summing branch runs, and loadData must follow construction to subscribe and apply the saved
 * column layout.
 */
package com.evvetia.tradehawk.portfolio.system;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.advanceorders.tralingstop.TrailingStop;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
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
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Acts both as a dispatcher listener (onNewMessage, getKey) and as a market-data subscriber
 * (onTrade, onQuote, onSummary). Both registrations happen in loadData, not in the constructor, so
 * a panel that has only been constructed receives neither.
 */
public class PortfolioSystemGroupPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	public static final String THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE = "This contract has 0.0 cost. Please check your price.";
	private static final long serialVersionUID = 1L;
	private static final String EMPTY_STRING = "";
	/**
	 * Record-type tags that the three market-data callbacks hand to updateData. updateRow reacts
	 * only to SUMMARY, which is the only record allowed to overwrite a row's previous close.
	 */
	protected static final String SUMMARY = "SUMMARY";
	protected static final String QUOTE = "QUOTE";
	protected static final String TRADE = "TRADE";
	/**
	 * Built once per instance from a random UUID, so each panel has its own key. The same value is
	 * passed to addStockSubscriber and returned by getKey.
	 */
	String KEY = "Portfolio_System_Group_" + UUID.randomUUID().toString();
	THTable portfolioSystemGroupTable = null;
	THMath thMath;
	OGreeks greeks = new OGreeks();
	/**
	 * Column descriptions from createColumns. createPanel builds both the model and the THTable
	 * from this list, and the THColumnInfo objects in it are the same objects held by the user
	 * settings.
	 */
	ArrayList<THColumnInfo> systemGroupViewColinfo = new ArrayList<THColumnInfo>();
	/**
	 * Backing model whose data list holds the visible rows in display order. Every rebuild and
	 * render method puts the total row first, so calculateValues can read it with get(0).
	 */
	PortfolioSystemGroupTHModel portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
	/**
	 * Not a table row. Only its symbol (the index symbol from settings), bid, ask and last price
	 * are used; its bid and ask give the index price in the beta-weighted delta formula.
	 */
	PortfolioSystemGroupRow indexSymbolMarketData = new PortfolioSystemGroupRow();
	WebButton collepseEquityOrOptionButton = new WebButton(DefaultStyles.header_panelbutton);
	WebButton collepseButton = new WebButton(DefaultStyles.header_panelbutton);
	WebButton shrinkButton = new WebButton(DefaultStyles.header_panelbutton);
	/**
	 * Sorter bound to the model instance created above. assignSorter configures it per column and
	 * installs it, and the header press handler reads its first sort key.
	 */
	TableRowSorter<TableModel> tableViewSorter = new TableRowSorter<TableModel>(portfolioSystemGroupTHModel);
	/**
	 * Set by the column model listener on any move or margin change and cleared on the next header
	 * mouse release. This way handleColumnMoved saves widths and order once per drag rather than
	 * on every intermediate event.
	 */
	boolean dragComplete = false;
	/**
	 * Comma-joined symbol list last passed to addStockSubscription. subscribe removes it first, so
	 * the previous list is dropped before the new one is registered.
	 */
	String oldSubscription = EMPTY_STRING;
	/**
	 * Current display mode, changed only by the three toolbar buttons or the setter. renderView
	 * picks the row layout from it, and calculateValues and both group-total methods pick their
	 * summing branch from it.
	 */
	PortfolioSystemGroupViewModeEnum portfolioSystemGroupViewModeEnum = PortfolioSystemGroupViewModeEnum.expand;
	/**
	 * Jackson mapper with ACCEPT_SINGLE_VALUE_AS_ARRAY, which lets a lone JSON value bind to a
	 * collection-typed target as a one-element list.
	 */
	public static ObjectMapper mapper = new ObjectMapper()
			.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	/**
	 * Sets the order of the underlying symbols, of the expiry groups, and of the option legs
	 * within each group whenever rows are rebuilt. It starts ascending and is refreshed from the
	 * sorter's first key when the Symbol header is pressed.
	 */
	private SortOrder symbolSortOrder = SortOrder.ASCENDING;

	/**
	 * Takes the shared THMath instance before init, because init builds the rows and the table.
	 * Streaming and message subscriptions wait for loadData.
	 */
	public PortfolioSystemGroupPanel() {
		thMath = THMath.getTHMath();
		init();
	}

	/**
	 * createTopPanel builds the table and its listeners first. The index symbol is then copied
	 * from settings, and the header panel is placed on the north edge above the table area.
	 */
	private void init() {
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, (new BorderLayout()));
		createTopPanel(bot);
		indexSymbolMarketData.setSymbol(Util.userSettings.getPortfolioSystemGroupSettings().getSymbol());
		add(bot, BorderLayout.NORTH);
	}

	/**
	 * Order matters. The panel must be registered as subscriber and listener before subscribe
	 * builds its symbol list from the rows already in the model, and setColumnOrder rearranges the
	 * view columns before assignSorter installs the sorter. The watchlist fetch runs last, on its
	 * own thread.
	 */
	public void loadData() {
		Util.theClient.addStockSubscriber(this, KEY);
		Util.messageDispacher.addListener(this);
		subscribe();
		setColumnOrder();
		assignSorter();
		createWatchlist();
	}

	/**
	 * Watchlists offered in the Send To submenu of the context menu. The fetch thread fills it,
	 * and the add and delete profile messages in onNewMessage update it.
	 */
	List<Watchlist> watchlists = new ArrayList<>();

	/**
	 * Fetches on a named background thread so the caller does not wait for the API. A null record
	 * or a null inner list leaves the list unchanged, and a menu opened before the fetch ends
	 * shows only the watchlists added so far.
	 */
	public void createWatchlist() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
				if (rec != null && rec.getWatchlists() != null) {
					for (Watchlist watchlist : rec.getWatchlists().getWatchlist()) {
						watchlists.add(watchlist);
					}
				}
			}
		});
		thread.setName("watch list profile thread");
		thread.start();
	}

	/**
	 * The table must exist before any listener is attached: createPortfolioTablePanel assigns
	 * portfolioSystemGroupTable inside createPanel, and getPortfolioSystemGroupTable returns null
	 * until then. The header gets press and release handlers, the column model gets a drag flag,
	 * and the body gets two click handlers, the second one from addActions.
	 */
	private void createTopPanel(WebPanel bot) {
		WebPanel gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);
		gridPanel.add(createPortfolioTablePanel());
		getPortfolioSystemGroupTable().getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragComplete)
					handleColumnMoved();
				dragComplete = false;
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Uses the header's point to ask the table for a row and a column. The rebuild
				// runs only when this yields row 0, the header text is exactly "Symbol" and the
				// sorter already holds a key. The first key's order is then copied into
				// symbolSortOrder, and both ascending and descending lead to reloadTable(false),
				// which rebuilds the rows in that order.
				int row = getPortfolioSystemGroupTable().rowAtPoint(e.getPoint());
				int col = getPortfolioSystemGroupTable().columnAtPoint(e.getPoint());
				if (row == 0 && "Symbol".equals(getPortfolioSystemGroupTable().getTableHeader().getColumnModel()
						.getColumn(col).getHeaderValue()) && tableViewSorter.getSortKeys().size() > 0) {
					symbolSortOrder = tableViewSorter.getSortKeys().get(0).getSortOrder();
					if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
						reloadTable(false);
					} else if (SortOrder.DESCENDING.equals(symbolSortOrder)) {
						reloadTable(false);
					}
				}
			}
		});

		// Only columnMoved and columnMarginChanged matter here; they raise the flag that the
		// header release handler checks. Added, removed and selection events are ignored.
		getPortfolioSystemGroupTable().getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}

			@Override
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

		getPortfolioSystemGroupTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// Handles single clicks only. The view row and column are converted to model
				// indexes, and the model's getActualColumnOrder turns the column into the settings
				// column id, so the checks below still hold after columns are dragged or rows
				// sorted.
				if (me.getClickCount() == 1) {
					int row = getPortfolioSystemGroupTable().rowAtPoint(me.getPoint());
					int modelRow = getPortfolioSystemGroupTable().convertRowIndexToModel(row);
					PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) getPortfolioSystemGroupTHModel().getData()
							.get(modelRow);
					int col = getPortfolioSystemGroupTable().columnAtPoint(me.getPoint());
					int column = getPortfolioSystemGroupTable().convertColumnIndexToModel(col);
					int id = ((PortfolioSystemGroupTHModel) getPortfolioSystemGroupTable().getModel())
							.getActualColumnOrder(column);
					// A group row whose legs fit a strategy ticket (see updateTicketAvailValue)
					// and that is clicked in the first view column opens the ticket instead of
					// toggling. A first-column click whose column id is not 0 does nothing. Clicks
					// on such a row in other columns, and all clicks on other rows, go to the
					// expand/collapse branch.
					if (rowModel.isTradeTicketAvailable() && col <= 0) {
						if (id == 0 && rowModel.isTradeTicketAvailable()) {
							List<PortfolioSystemGroupRow> list = new ArrayList<>();
							// Collects option legs: an option group contributes its own legs, and
							// a symbol row contributes the legs of each option group under it.
							// Equity groups are left out. Example: a symbol with expiries holding
							// 1 and 2 legs sends a 3-element JSON array.
							if (rowModel.isOptionLevel()) {
								list.addAll(rowModel.getChildLevels());
							} else if (rowModel.isSymbolLevel()) {
								for (PortfolioSystemGroupRow childRow : rowModel.getChildLevels()) {
									if (childRow.isOptionLevel()) {
										list.addAll(childRow.getChildLevels());
									}
								}
							}

							// If Gson fails, the message still goes out with the empty JSON array
							// held in the default.
							String tradeTicketString = "[]";
							try {
								Gson gson = new GsonBuilder().create();
								tradeTicketString = gson.toJson(list);
							} catch (Exception ee) {
							}

							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET,
									tradeTicketString);
						}
					} else {
						// Selected means expanded here, because the render methods add a group's
						// children only when the group is selected. Legs and the total row only
						// flip the flag.
						rowModel.setSelected(!rowModel.isSelected());
						if (!isDataRow(rowModel) && !rowModel.isTotalRow()) {
							List<PortfolioSystemGroupRow> childList = new ArrayList<PortfolioSystemGroupRow>();
							// rowHide toggles the hide flags and gathers every descendant in
							// display order: each mid-level row followed by its legs.
							rowHide(rowModel, childList);
							boolean isHide = (childList == null) ? false : childList.get(0).isHide();
							// Collapsing removes the descendants from the model list. Before
							// removal, mid-level rows among them are marked unselected and legs
							// selected.
							if (!rowModel.isSelected()) {
								for (PortfolioSystemGroupRow child : childList) {
									if (!child.isEquityLevel() && !child.isOptionLevel()) {
										child.setSelected(true);
									} else {
										child.setSelected(false);
									}
								}
								getPortfolioSystemGroupTHModel().getData().removeAll(childList);
								getPortfolioSystemGroupTHModel().fireTableDataChanged();
							} else {
								// Expanding marks mid-level rows selected and legs unselected,
								// then puts the whole descendant list back directly below the
								// clicked row.
								for (PortfolioSystemGroupRow child : childList) {
									if (!child.isEquityLevel() && !child.isOptionLevel()) {
										child.setSelected(false);
									} else {
										child.setSelected(true);
									}
								}

								// Rows go in just after the clicked model row. Example: expanding
								// model row 5 with 3 descendants puts them at 6, 7 and 8 and fires
								// fireTableRowsInserted(6, 8).
								getPortfolioSystemGroupTHModel().getData().addAll(modelRow + 1, childList);
								getPortfolioSystemGroupTHModel().fireTableRowsInserted(modelRow + 1,
										modelRow + 1 + childList.size() - 1);
							}
						}
					}
				}
			}
		});
		addActions();
	}

	/**
	 * Adds a second press handler to the table body, separate from the click handler above. Column
	 * id 3 on a leg sends that row to the order ticket at once. Column id 0 on a leg builds and
	 * shows a fresh context menu on each press.
	 */
	public void addActions() {
		portfolioSystemGroupTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int columnIndex = portfolioSystemGroupTable.columnAtPoint(e.getPoint());
				int column = portfolioSystemGroupTable.convertColumnIndexToModel(columnIndex);
				int id = ((PortfolioSystemGroupTHModel) portfolioSystemGroupTable.getModel()).getActualColumnOrder(column);
				int row = portfolioSystemGroupTable.rowAtPoint(e.getPoint());
				int modelRow = portfolioSystemGroupTable.convertRowIndexToModel(row);
				PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData()
						.get(modelRow);
				if (id == 3 && isDataRow(rowModel)) {
					// The row is serialized with Gson and sent as JSON text on the dispatcher, so
					// receivers get a snapshot of its fields rather than the row object.
					Gson gson = new GsonBuilder().create();
					String rowModelJsonStr = gson.toJson(rowModel);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET,
							rowModelJsonStr);
				}
				// rowModelJsonStr is taken once here. Menu actions that send it carry the row's
				// values from when the menu opened, while actions that read rowModel directly see
				// its current values.
				if (id == 0 && isDataRow(rowModel)) {
					WebPopupMenu menu = new WebPopupMenu();
					Gson gson = new GsonBuilder().create();
					String rowModelJsonStr = gson.toJson(rowModel);
					WebMenu tradeMenu = ComponentFactory.getWebMenu("Trade");
					menu.add(tradeMenu);
					JMenuItem item1 = ComponentFactory.getMenuItem("Close at Bid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// With order confirmation enabled, any answer other than YES cancels.
							// The zero cost-basis check below only shows an error notification;
							// the order is still sent. Close at Bid prices the limit order from
							// the row's bid.
							if (Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane
									.showConfirmDialog(null,
											"Send order for " + Util
													.getContractName(rowModel.getStockPosition().getPosition().getSymbol())
													+ "  " + Util.fDouble(rowModel.getBid())) != WebOptionPane.YES_OPTION) {
								return;
							}
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "BID");
						}
					});
					tradeMenu.add(item1);

					item1 = ComponentFactory.getMenuItem("Close at Mid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Same flow as Close at Bid. The dialog shows the midpoint stored by
							// updateRow, while sendOrder recomputes the mid from the current bid
							// and ask.
							if (Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane
									.showConfirmDialog(null,
											"Send order for " + Util
													.getContractName(rowModel.getStockPosition().getPosition().getSymbol())
													+ "  " + Util.fDouble(rowModel.getMidPoint())) != WebOptionPane.YES_OPTION) {
								return;
							}
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "MID");
						}
					});
					tradeMenu.add(item1);
					item1 = ComponentFactory.getMenuItem("Close at Ask");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Same flow as Close at Bid, priced from the row's ask.
							if (Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane
									.showConfirmDialog(null,
											"Send order for " + Util
													.getContractName(rowModel.getStockPosition().getPosition().getSymbol())
													+ "  " + Util.fDouble(rowModel.getAsk())) != WebOptionPane.YES_OPTION) {
								return;
							}
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "ASK");
						}
					});
					tradeMenu.add(item1);
					tradeMenu.addSeparator();
					item1 = ComponentFactory.getMenuItem("Close Market");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Same flow as Close at Bid, but the dialog names no price and
							// sendOrder sends a MARKET order with a price of 0.
							if (Util.userSettings.getTradingSettings().isOrderConfirmation() && WebOptionPane
									.showConfirmDialog(null,
											"Send order for "
													+ Util.getContractName(
															rowModel.getStockPosition().getPosition().getSymbol())
													+ " at MARKET ") != WebOptionPane.YES_OPTION) {
								return;
							}
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "MARKET");
						}
					});
					tradeMenu.add(item1);
					WebMenu sendToMenu = ComponentFactory.getWebMenu("Send To ");
					menu.add(sendToMenu);

					WebMenu watchlistMenu = ComponentFactory.getWebMenu("Watch List");
					// Adds one menu item per watchlist present at press time. Each item sends JSON
					// with a symbols array holding the row's symbol, and the watchlist id as
					// watchProfileId.
					for (Watchlist watchlist : watchlists) {
						JMenuItem profileMenuItem = new JMenuItem(watchlist.getName());
						profileMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									List<String> symbols = new ArrayList<String>();
									symbols.add(rowModel.getSymbol());
									JSONObject watchListInfo = new JSONObject();
									watchListInfo.put("symbols", symbols);
									watchListInfo.put("watchProfileId", watchlist.getId());
									Util.messageDispacher.addMessage(
											MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_WATCHLIST,
											watchListInfo.toString());
								} catch (Exception e1) {
									Util.handleException(e1);
								}
							}
						});
						watchlistMenu.add(profileMenuItem);
					}
					sendToMenu.add(watchlistMenu);
					item1 = ComponentFactory.getMenuItem("Options Grid");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Sends the bare row symbol string, not JSON.
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_PORTFOLIO_SYMBOL_TO_OPTIONS_GRID,
									rowModel.getSymbol());
						}
					});
					sendToMenu.add(item1);
					item1 = ComponentFactory.getMenuItem("Tower");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Symbol and quantity come from the position record rather than from
							// the row's own fields, and the quantity keeps its sign.
							String symbol = null;
							Double quantity = 0.0;
							symbol = rowModel.getStockPosition().getPosition().getSymbol();
							quantity = rowModel.getStockPosition().getPosition().getQuantity();
							JsonObject jsonObject = new JsonObject();
							jsonObject.addProperty("symbol", symbol);
							jsonObject.addProperty("quantity", quantity);
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER,
									jsonObject.toString());
						}
					});
					sendToMenu.add(item1);
					// Failures of createTowerMenuItem go to handleException, so the rest of the
					// menu is still built.
					try {
						sendToMenu.add(
								Util.createTowerMenuItem(rowModel.getStockPosition().getPosition().getSymbol()));
					} catch (Exception ex) {
						Util.handleException(ex);
					}
					item1 = ComponentFactory.getMenuItem("Strategies");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {
							// The popover is anchored to the pressed table, opens downward and
							// closes when it loses focus. The row JSON is wrapped in brackets so
							// that a one-element array is passed.
							WebPopOver popOver = new WebPopOver(PortfolioSystemGroupPanel.this);
							WebPanel pp = new StrategiesPopupPanel<>("[" + rowModelJsonStr + "]");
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
					sendToMenu.addSeparator();
					item1 = ComponentFactory.getMenuItem("Send to Ticket");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Expired options (negative days to expiry) are refused with a
							// notification, and nothing is sent. A zero cost basis only warns.
							if (rowModel.getOptionContract() != null && rowModel.getOptionContract().getDTE() < 0) {
								NotificationManager.showNotification("This contract has expired and cannot be traded",
										NotificationIcon.error.getIcon());
								return;
							}
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET,
									rowModelJsonStr);
						}
					});
					sendToMenu.add(item1);
					// Both OCO items send the same JSON snapshot and differ only in message type.
					// A zero cost basis warns but does not stop them.
					item1 = ComponentFactory.getMenuItem("OCO at Cost");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST,
									rowModelJsonStr);
						}
					});
					sendToMenu.add(item1);

					item1 = ComponentFactory.getMenuItem("OCO at Mid Market");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (rowModel.getStockPosition() != null && rowModel.getStockPosition().getPosition() != null
									&& rowModel.getStockPosition().getPosition().getCostBasis() == 0.0) {
								NotificationManager.showNotification("This contract has 0.0 cost. Please check your price.",
										NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(
									MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT, rowModelJsonStr);

						}
					});
					sendToMenu.add(item1);
					// Roll is offered only for symbols that Util.isOption accepts, and it sits in
					// the top-level menu, not under Send To.
					if (Util.isOption(rowModel.getSymbol())) {
						item1 = ComponentFactory.getMenuItem("Roll");
						item1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								Util.messageDispacher.addMessage(
										MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_ROLL, rowModelJsonStr);
							}
						});
						menu.add(item1);
					}
					// The trailing-stop popover stays open on focus loss and is placed at the x
					// and y of the press point. Quantity is passed as intValue, so 2.7 becomes 2.
					item1 = ComponentFactory.getMenuItem("Trailing Stop");
					item1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e1) {

							WebPopOver popOver = new WebPopOver(PortfolioSystemGroupPanel.this);
							TrailingStop ts = new TrailingStop(popOver, rowModel.getSymbol(),
									rowModel.getQuantity().intValue(), rowModel.getCost());

							WebPanel container = ComponentFactory.getWebPanel();
							container.setLayout(new BorderLayout());
							container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
							container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
							container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
							container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
							container.add(ts.getOrderPanel(), BorderLayout.CENTER);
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

					// Open orders for the row's symbol are fetched and filtered on the press event
					// itself. PortfolioUtils appends menu items for them before the menu appears
					// at the press point.
					String symbol = rowModel.getSymbol();
					List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
					List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(symbol, orders);
					PortfolioUtils.prepareMenuItems(menu, filterorders, e.getPoint(), portfolioSystemGroupTable);
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Builds a day order that closes the row's position. For an option, the row symbol is the
	 * option symbol, the underlying is the equity symbol, and isEquity is false. BID and ASK take
	 * that side as price; MID averages them, so bid 1.20 and ask 1.30 give 1.25; MARKET keeps 0
	 * and switches the order type. Quantity is the absolute int value, so -3.0 becomes "3".
	 */
	private void sendOrder(PortfolioSystemGroupRow rowModel, String atPrice) {
		String optionSymbol = null;
		String equitySymbol = rowModel.getSymbol();
		boolean isEquity = true;
		if (Util.isOption(rowModel.getSymbol())) {
			optionSymbol = rowModel.getSymbol();
			equitySymbol = rowModel.getUnderlyingSymbol();
			isEquity = false;
		}
		double price = 0;
		if (atPrice.equalsIgnoreCase("BID")) {
			price = Double.valueOf(rowModel.getBid());
		} else if (atPrice.equalsIgnoreCase("ASK")) {
			price = Double.valueOf(rowModel.getAsk());
		} else if (atPrice.equalsIgnoreCase("MID")) {
			price = (Double.valueOf(rowModel.getBid()) + Double.valueOf(rowModel.getAsk())) / 2;
		}

		String orderType = "LIMIT";
		if (atPrice.equalsIgnoreCase("MARKET")) {
			orderType = "MARKET";
		}

		OEvvetiaAPI.sendOrderSimple("FALSE", equitySymbol, optionSymbol, "DAY", getSideType(rowModel),
				String.valueOf(Math.abs(rowModel.getQuantity().intValue())), orderType, Util.fDouble(price), "0.00",
				isEquity);
	}

	/**
	 * A positive quantity is a long position closed by selling; zero or negative picks the buy
	 * side. Example: +100 shares gives SELL, and -2 option contracts give BUY CLOSE.
	 */
	private String getSideType(PortfolioSystemGroupRow rowModel) {
		if (Double.valueOf(rowModel.getQuantity()) > 0) {
			return getSellType(rowModel);
		}
		return getBuyType(rowModel);
	}

	private String getBuyType(PortfolioSystemGroupRow rowModel) {
		if (Util.isOption(rowModel.getSymbol())) {
			return "BUY CLOSE";
		}
		return "BUY COVER";
	}

	private String getSellType(PortfolioSystemGroupRow rowModel) {
		if (Util.isOption(rowModel.getSymbol())) {
			return "SELL CLOSE";
		}
		return "SELL";
	}

	/**
	 * Rebuilds the view column order from settings. Columns are captured by current view index,
	 * all are removed, then they are re-added one view slot at a time. For slot ndx, x is the
	 * index of the settings entry whose order equals ndx, and column[x] is taken as that entry's
	 * column, which holds while both come from the same list in the same order. Example: orders
	 * [2, 0, 1] re-add columns 1, 2, 0.
	 */
	public void setColumnOrder() {
		TableColumn column[] = new TableColumn[getPortfolioSystemGroupTable().columns.size()];
		for (int i = 0; i < column.length; i++) {
			column[i] = getPortfolioSystemGroupTable().getColumnModel().getColumn(i);
		}

		while (getPortfolioSystemGroupTable().getColumnModel().getColumnCount() > 0) {
			getPortfolioSystemGroupTable().getColumnModel()
					.removeColumn(getPortfolioSystemGroupTable().getColumnModel().getColumn(0));
		}

		for (int ndx = 0; ndx < Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns()
				.size(); ndx++) {
			int x = 0;
			for (THColumnInfo rec : Util.userSettings.getPortfolioSystemGroupSettings()
					.getSelectedPositionsColumns()) {
				if (ndx == rec.getOrder()) {
					column[x].setWidth(rec.getWidth());
					column[x].setPreferredWidth(rec.getWidth());
					break;
				}
				x++;
			}
			// If no entry carries order ndx, x runs to the list size, and this guard skips the add
			// when x is past the captured columns.
			if (x < column.length)
				getPortfolioSystemGroupTable().getColumnModel().addColumn(column[x]);
		}
	}

	/**
	 * Index i is the position in the settings column list and is used directly as the sorter's
	 * model column index. Only the column whose id is 1 is made sortable. A failure on one column
	 * is swallowed, so the remaining columns are still set.
	 */
	public void assignSorter() {
		if (Util.userSettings.getPortfolioSystemGroupSettings() != null
				&& Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns() != null) {
			for (int i = 0; i < Util.userSettings.getPortfolioSystemGroupSettings()
					.getSelectedPositionsColumns().size(); i++) {
				try {
					THColumnInfo column = Util.userSettings.getPortfolioSystemGroupSettings()
							.getSelectedPositionsColumns().get(i);
					if (1 == column.getId()) {
						tableViewSorter.setSortable(i, true);
						// Rows are reordered by reloadTable; the sorter only keeps the sort key
						tableViewSorter.setComparator(i, new Comparator<PortfolioSystemGroupRow>() {

							@Override
							public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
								return 0;
							}
						});
					} else {
						tableViewSorter.setSortable(i, false);
					}
				} catch (Exception e2) {

				}
			}
		}
		getPortfolioSystemGroupTable().setSorter(tableViewSorter);
	}

	/**
	 * Toggles the hide flag of each direct child, copies that flag to the child's own children,
	 * and appends them in display order. On a symbol row it yields each mid-level row followed by
	 * its legs; on a mid-level row it yields just its legs.
	 */
	public void rowHide(PortfolioSystemGroupRow rowModel, List<PortfolioSystemGroupRow> childList) {
		rowModel.getChildLevels().stream().forEach(e -> {
			e.setHide(!e.isHide());
			if (!e.isEquityLevel() && e.isOptionLevel()) {
			}
			childList.add(e);
			for (PortfolioSystemGroupRow child : e.getChildLevels()) {
				child.setHide(e.isHide());
				childList.add(child);
				rowHide(child, childList);
			}
		});
	}

	/**
	 * Columns are built before the rows because createPanel hands them to both the model and the
	 * table. Rows are built with isFromMessage false, so no market-data fetch threads start at
	 * construction.
	 */
	private WebPanel createPortfolioTablePanel() {
		systemGroupViewColinfo = createColumns();
		List<PortfolioSystemGroupRow> rows = populateRows(false);
		return createPanel(rows, new PortfolioSystemGroupTableCellRender());
	}

	/**
	 * THTable gets the model, the renderer and the columns, and auto-resize is off so saved column
	 * widths are kept. renderView with empty maps and false ends in renderCollepseView, which with
	 * no saved state shows every row expanded.
	 */
	private WebPanel createPanel(List<PortfolioSystemGroupRow> rows,
			PortfolioSystemGroupTableCellRender portfolioSystemGroupTableCellRender) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setPreferredHeight(4);
		p.setMaximumHeight(4);
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, BorderLayout.CENTER);
		portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
		portfolioSystemGroupTHModel.setData((ArrayList<PortfolioSystemGroupRow>) rows);
		portfolioSystemGroupTable = new THTable(portfolioSystemGroupTHModel, portfolioSystemGroupTableCellRender,
				systemGroupViewColinfo);
		portfolioSystemGroupTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		renderView(new HashMap<String, Boolean>(), new HashMap<String, Boolean>(), false);
		sp.setViewportView(portfolioSystemGroupTable);
		return p;
	}

	/**
	 * Returns a fresh list: the total row first, then one symbol row per underlying followed by
	 * its rows.
	 */
	private ArrayList<PortfolioSystemGroupRow> populateRows(boolean isFromMessage) {
		ArrayList<PortfolioSystemGroupRow> rows = new ArrayList<PortfolioSystemGroupRow>();
		PortfolioSystemGroupRow totalRow = new PortfolioSystemGroupRow();
		totalRow.setTotalRow(true);
		rows.add(totalRow);
		addRowsToModel(rows, isFromMessage);
		return rows;
	}

	/**
	 * Positions per symbol are first merged per underlying, and each underlying gets a symbol row
	 * with row id "<underlying>_MAIN", an id that stays the same across rebuilds so reloadTable
	 * can restore its expand state. updateForAllLevel appends the child rows to the flat list and
	 * returns the mid-level rows, which are sorted here and stored as the symbol row's children.
	 * The render methods rebuild the visible list from these children, so this sort is what the
	 * user sees.
	 */
	private void addRowsToModel(ArrayList<PortfolioSystemGroupRow> rows, boolean isFromMessage) {

		Map<String, List<TradeHawkPosition>> symbolPositions = TradePositionActivities.getSymbolwiseAccountPositions();
		Map<String, List<TradeHawkPosition>> aggregatedSymbolPositions = prepareForSymbolwise(symbolPositions);
		if (symbolPositions != null || (symbolPositions != null && symbolPositions.size() > 0)) {
			for (final String symbol : aggregatedSymbolPositions.keySet()) {
				PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
				symbolRow.setSymbolLevel(true);
				symbolRow.setSymbol(Util.getUnderlyingymbol(symbol));
				symbolRow.setRowId(symbolRow.getSymbol() + "_MAIN");
				rows.add(symbolRow);
				List<PortfolioSystemGroupRow> equityOrOptionList = updateForAllLevel(rows, symbol,
						aggregatedSymbolPositions, isFromMessage, symbolRow);
				if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
					// Mid-level rows are ordered by parsing their symbols as MM/dd/yyyy dates, so
					// expiries sort by date rather than by text. A symbol that fails to parse
					// falls back to string comparison.
					Collections.sort(equityOrOptionList, new Comparator<PortfolioSystemGroupRow>() {

						@Override
						public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
							if (o1.isEquityLevel() || o2.isEquityLevel()) {
								return -1;
							}
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							try {
								return sdf.parse(o1.getSymbol()).compareTo(sdf.parse(o2.getSymbol()));
							} catch (Exception e) {
								return o1.getSymbol().compareTo(o2.getSymbol());
							}
						}
					});
				} else if (SortOrder.DESCENDING.equals(symbolSortOrder)) {
					// Descending uses the same parse with the operands swapped.
					Collections.sort(equityOrOptionList, new Comparator<PortfolioSystemGroupRow>() {

						@Override
						public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
							if (o1.isEquityLevel() || o2.isEquityLevel()) {
								return -1;
							}
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							try {
								return sdf.parse(o2.getSymbol()).compareTo(sdf.parse(o1.getSymbol()));
							} catch (Exception e) {
								return o2.getSymbol().compareTo(o1.getSymbol());
							}
						}
					});
				}
				symbolRow.setChildLevels(equityOrOptionList);
			}
		}
	}

	/**
	 * TreeMap keys give the underlying order: natural order when ascending, reversed when
	 * descending. Symbols whose Util.getUnderlyingymbol results match share one list, filled in
	 * the input map's iteration order. Example: keys K1 and K2 that both map to U give U -> the
	 * positions of K1 followed by those of K2.
	 */
	private Map<String, List<TradeHawkPosition>> prepareForSymbolwise(
			Map<String, List<TradeHawkPosition>> symbolPositions) {
		Map<String, List<TradeHawkPosition>> aggregatedSymbolPositions = new TreeMap<String, List<TradeHawkPosition>>();
		if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
			aggregatedSymbolPositions = new TreeMap<String, List<TradeHawkPosition>>();
		} else if (SortOrder.DESCENDING.equals(symbolSortOrder)) {
			aggregatedSymbolPositions = new TreeMap<String, List<TradeHawkPosition>>(new Comparator<String>() {
				public int compare(String o1, String o2) {
					return o2.compareTo(o1);
				}
			});
		}
		for (String symbol : symbolPositions.keySet()) {
			List<TradeHawkPosition> symbolWisePositions = new ArrayList<>();
			if (aggregatedSymbolPositions.containsKey(Util.getUnderlyingymbol(symbol))) {
				symbolWisePositions = aggregatedSymbolPositions.get(Util.getUnderlyingymbol(symbol));
			} else {
				aggregatedSymbolPositions.put(Util.getUnderlyingymbol(symbol), symbolWisePositions);
			}
			symbolWisePositions.addAll(symbolPositions.get(symbol));
		}
		return aggregatedSymbolPositions;
	}

	/**
	 * Builds the mid-level rows and legs for one underlying in two passes over the same positions:
	 * options first, then equities. Within the returned list, option expiry groups therefore come
	 * before equity groups. The new rows are appended to the flat rows list only after both
	 * passes.
	 */
	private List<PortfolioSystemGroupRow> updateForAllLevel(ArrayList<PortfolioSystemGroupRow> rows, final String symbol,
			Map<String, List<TradeHawkPosition>> symbolPositions, boolean isFromMessage,
			PortfolioSystemGroupRow parentRow) {
		List<PortfolioSystemGroupRow> childItems = new ArrayList<PortfolioSystemGroupRow>();

		for (TradeHawkPosition position : symbolPositions.get(symbol)) {
			PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
			PortfolioSystemGroupRow eoRow = new PortfolioSystemGroupRow();
			// Option legs are grouped by expiry. The group symbol is month/day/year from the
			// parsed OptionContract, and getOptionRowForSymbol reuses an existing group with that
			// text. The group's row id uses the id of the first position that created it.
			if (Util.isOption(position.getPosition().getSymbol())) {
				OptionContract oc = new OptionContract(position.getPosition().getSymbol());
				symbolRow = getOptionRowForSymbol(childItems,
						oc.getExpMonthStr() + "/" + oc.getExpDayStr() + "/" + oc.getExpYearStr());
				if (symbolRow == null) {
					symbolRow = new PortfolioSystemGroupRow();
					symbolRow.setOptionLevel(true);
					symbolRow.setOptionContract(oc);
					symbolRow.setSymbol(oc.getExpMonthStr() + "/" + oc.getExpDayStr() + "/" + oc.getExpYearStr());
					symbolRow.setRowId(position.getPosition().getId() + "_" + symbolRow.getSymbol());
					symbolRow.setParentAvailable(true);
					symbolRow.setParentRow(parentRow);
					childItems.add(symbolRow);
				}
				eoRow.setOptionContract(oc);
				// The leg label is the strike followed by (Call), (Put), or () when neither flag
				// is set.
				eoRow.setOptionName(oc.getStrike() + "(" + ((oc.isCall() == true) ? "Call" : (oc.isPut() == true) ? "Put" : "") + ")");
				eoRow.setSymbol(position.getPosition().getSymbol());
				eoRow.setRowId(position.getPosition().getId() + "_DATA");
				eoRow.setParentAvailable(true);
				eoRow.setParentRow(symbolRow);
				symbolRow.getChildLevels().add(eoRow);
				// Only message-driven rebuilds start a fetch thread, and only when THMath has no
				// data under the group row's symbol. Inside the thread, THMath is checked again
				// for this underlying, and data is fetched and stored only if it is still absent.
				if (symbol != null && thMath.getSymbolMarketData(symbolRow.getSymbol()) == null && isFromMessage) {
					final Thread newHistoryThread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (thMath.getSymbolMarketData(symbol) == null) {
								thMath.addSymbolMarketData(symbol,
										thMath.getSymbolMktData(Util.isOption(symbol) ? Util.getUnderlyingymbol(symbol) : symbol));
							}
						}
					});
					newHistoryThread.setName("add New Position History Thread");
					newHistoryThread.start();
				}

				// A missing position or quantity yields 0.0 so the later arithmetic has a number.
				// Cost keeps the row's default when the cost basis is absent.
				if (position.getPosition() != null && position.getPosition().getQuantity() != null) {
					eoRow.setQuantity(position.getPosition().getQuantity());
				} else {
					eoRow.setQuantity(0.0);
				}
				if (position.getPosition() != null && position.getPosition().getCostBasis() != null) {
					eoRow.setCost(position.getPosition().getCostBasis());
				}
				eoRow.setStockPosition(position);
				eoRow.setUnderlyingSymbol(Util.getUnderlyingymbol(symbol));
			}
		}

		for (TradeHawkPosition position : symbolPositions.get(symbol)) {
			PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
			PortfolioSystemGroupRow eoRow = new PortfolioSystemGroupRow();
			// Each equity position gets its own EQUITY group holding one leg, so an underlying
			// with two equity positions shows two EQUITY rows.
			if (Util.isEquity(position.getPosition().getSymbol())) {
				symbolRow.setEquityLevel(true);
				symbolRow.setParentAvailable(true);
				symbolRow.setParentRow(parentRow);
				symbolRow.setSymbol("EQUITY");
				symbolRow.setRowId(position.getPosition().getId() + "_EQUITY");
				childItems.add(symbolRow);
				eoRow.setSymbol(symbol);
				eoRow.setRowId(position.getPosition().getId() + "_DATA");
				eoRow.setParentAvailable(true);
				eoRow.setParentRow(symbolRow);
				symbolRow.getChildLevels().add(eoRow);
				if (symbol != null && thMath.getSymbolMarketData(symbolRow.getSymbol()) == null && isFromMessage) {
					final Thread newHistoryThread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (thMath.getSymbolMarketData(symbol) == null) {
								thMath.addSymbolMarketData(symbol,
										thMath.getSymbolMktData(Util.isOption(symbol) ? Util.getUnderlyingymbol(symbol) : symbol));
							}
						}
					});
					newHistoryThread.setName("add New Position History Thread");
					newHistoryThread.start();
				}

				if (position.getPosition() != null && position.getPosition().getQuantity() != null) {
					eoRow.setQuantity(position.getPosition().getQuantity());
				} else {
					eoRow.setQuantity(0.0);
				}
				if (position.getPosition() != null && position.getPosition().getCostBasis() != null) {
					eoRow.setCost(position.getPosition().getCostBasis());
				}

				eoRow.setStockPosition(position);
				eoRow.setUnderlyingSymbol(Util.getUnderlyingymbol(symbol));
			}
		}

		// Flattens groups and their legs into the display list, skipping rows flagged hidden. Legs
		// are appended before the sort below, so that sort changes only the childLevels order.
		for (PortfolioSystemGroupRow childRow : childItems) {
			if (!childRow.isHide())
				rows.add(childRow);
			for (PortfolioSystemGroupRow crow : childRow.getChildLevels()) {
				if (!crow.isHide())
					rows.add(crow);
			}
		}

		// Legs inside each option group are ordered by full option symbol text, ascending or
		// descending. Equity groups hold one row and are not sorted.
		for (PortfolioSystemGroupRow portfolioSystemGroupRow : childItems) {
			if (portfolioSystemGroupRow.isOptionLevel()) {
				if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
					Collections.sort(portfolioSystemGroupRow.getChildLevels(), new Comparator<PortfolioSystemGroupRow>() {

						@Override
						public int compare(PortfolioSystemGroupRow left, PortfolioSystemGroupRow right) {
							return left.getSymbol().compareTo(right.getSymbol());
						}
					});
				} else if (SortOrder.DESCENDING.equals(symbolSortOrder)) {
					Collections.sort(portfolioSystemGroupRow.getChildLevels(), new Comparator<PortfolioSystemGroupRow>() {

						@Override
						public int compare(PortfolioSystemGroupRow left, PortfolioSystemGroupRow right) {
							return right.getSymbol().compareTo(left.getSymbol());
						}
					});
				}
			}
		}
		return childItems;
	}

	/**
	 * Linear search by exact symbol text. It returns null when no group matches, which tells the
	 * caller to create one.
	 */
	private PortfolioSystemGroupRow getOptionRowForSymbol(List<PortfolioSystemGroupRow> childItems, String symbol) {
		for (PortfolioSystemGroupRow child : childItems) {
			if (symbol.equals(child.getSymbol())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Writes the current layout back into settings. For each view column, the settings entry with
	 * the matching column id gets the column's width and its view index as order. Example: the
	 * column with model index 4 dragged to the second position gets order 1, which setColumnOrder
	 * reads back.
	 */
	public void handleColumnMoved() {
		for (int i = 0; i < getPortfolioSystemGroupTable().getColumnCount(); i++) {
			TableColumn col = getPortfolioSystemGroupTable().getColumnModel().getColumn(i);
			for (THColumnInfo thColumnInfo : Util.userSettings.getPortfolioSystemGroupSettings()
					.getSelectedPositionsColumns()) {
				if (thColumnInfo.getId() == ((PortfolioSystemGroupTHModel) getPortfolioSystemGroupTable().getModel())
						.getActualColumnOrder(col.getModelIndex())) {
					thColumnInfo.setWidth(col.getWidth());
					thColumnInfo.setOrder(getPortfolioSystemGroupTable().convertColumnIndexToView(col.getModelIndex()));
					break;
				}
			}
		}
	}

	/**
	 * Replaces the streaming subscription. Only symbol rows in the model reach legs here, because
	 * legs are their grandchildren, while mid-level rows and legs have no grandchildren to walk.
	 * Option legs add their underlying and their own symbol, equity legs add their symbol, and the
	 * index symbol from settings comes last when set. Each symbol is prefixed by a comma, so the
	 * string starts with one, and an underlying with several legs appears several times.
	 */
	public void subscribe() {
		Util.theClient.removeStockSubscription(this, oldSubscription);
		String symbols = EMPTY_STRING;
		for (Object portfolioObject : portfolioSystemGroupTHModel.getData()) {
			PortfolioSystemGroupRow portfolio = (PortfolioSystemGroupRow) portfolioObject;
			if (!portfolio.isTotalRow()) {
				for (PortfolioSystemGroupRow equityOrOptionRow : portfolio.getChildLevels()) {
					for (PortfolioSystemGroupRow dataRow : equityOrOptionRow.getChildLevels()) {
						if (isDataRow(dataRow)) {
							if (Util.isOption(dataRow.getStockPosition().getPosition().getSymbol())) {
								symbols += "," + Util.getUnderlyingymbol(dataRow.getStockPosition().getPosition().getSymbol());
								symbols += "," + dataRow.getStockPosition().getPosition().getSymbol();
							} else {
								symbols += "," + dataRow.getSymbol();
							}
						}
					}
				}
			}
		}
		if (!StringUtils.isEmpty(Util.userSettings.getPortfolioSystemGroupSettings().getSymbol()))
			symbols += ("," + Util.userSettings.getPortfolioSystemGroupSettings().getSymbol());
		oldSubscription = symbols;
		Util.theClient.addStockSubscription(this, symbols);
	}

	/**
	 * Takes the settings column objects themselves and renames Delta in place to "B Delta" or "$
	 * Delta", depending on the beta setting. Because the rename edits the shared object, later
	 * calls no longer match "Delta", so the prefix is not added twice.
	 */
	private static ArrayList<THColumnInfo> createColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		for (THColumnInfo column : Util.userSettings.getPortfolioSystemGroupSettings()
				.getSelectedPositionsColumns()) {
			if ("Delta".equals(column.getName()) && BetaCalculationEnum.BETA_WEIGHTED_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())) {
				column.setName("B " + column.getName());
			} else if ("Delta".equals(column.getName()) && BetaCalculationEnum.DOLLAR_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())) {
				column.setName("$ " + column.getName());
			}
			data.add(column);
		}
		return data;
	}

	/**
	 * Only direct children at equity or option level get the given hide value and are collected;
	 * their legs are left as they are.
	 */
	public void rowHideOrExpandForEquity(PortfolioSystemGroupRow rowModel, List<PortfolioSystemGroupRow> childList,
			boolean isShrink) {
		rowModel.getChildLevels().stream().filter(e -> e.isEquityLevel() || e.isOptionLevel()).forEach(e -> {
			e.setHide(isShrink);
			childList.add(e);
		});
	}

	/**
	 * Renders the group-level layout first and then records the mode, so the next calculateValues
	 * uses the matching summing branch.
	 */
	public WebButton createEquityOrOptionLevelButton() {
		collepseEquityOrOptionButton.setToolTip("Equity Or Option Level");
		collepseEquityOrOptionButton.setIcon(new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/portfolio/Equity-Icon.png")));
		collepseEquityOrOptionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e1) {
				final boolean isShrink = false;
				renderEquityOrOptionView(new HashMap<String, Boolean>(), new HashMap<String, Boolean>());
				portfolioSystemGroupViewModeEnum = PortfolioSystemGroupViewModeEnum.equity_or_option;
			}
		});
		return collepseEquityOrOptionButton;
	}

	/**
	 * Layout: the total row, then each symbol row marked expanded and followed by its mid-level
	 * rows marked collapsed. Legs stay out of the list and are reached through the tree when
	 * prices and totals are computed.
	 */
	public void renderEquityOrOptionView(final Map<String, Boolean> rowsSelectedMap,
			final Map<String, Boolean> rowsHide) {
		List<PortfolioSystemGroupRow> symbolList = new ArrayList<PortfolioSystemGroupRow>();
		ArrayList<PortfolioSystemGroupRow> tableRows = new ArrayList<PortfolioSystemGroupRow>();
		tableRows.add((PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData().get(0));
		for (int modelRow = 0; modelRow < portfolioSystemGroupTHModel.getData().size(); modelRow++) {
			PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData()
					.get(modelRow);
			if (rowModel.isSymbolLevel()) {
				symbolList.add(rowModel);
			}
		}
		for (PortfolioSystemGroupRow symbolRow : symbolList) {
			symbolRow.setSelected(true);
			symbolRow.setHide(false);
			tableRows.add(symbolRow);
			for (PortfolioSystemGroupRow child : symbolRow.getChildLevels()) {
				child.setSelected(false);
				child.setHide(false);
				tableRows.add(child);
			}
		}
		getPortfolioSystemGroupTHModel().setData(tableRows);
	}

	/**
	 * The button labelled Expand All renders the expanded layout and then sets the mode to expand.
	 */
	public WebButton createCollepseButton() {
		collepseButton.setToolTip("Expand All");
		collepseButton.setIcon(
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/portfolio/ExpandAll-Icon.png")));
		collepseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e1) {
				final boolean isShrink = false;
				renderCollepseView(new HashMap<String, Boolean>(), new HashMap<String, Boolean>());
				portfolioSystemGroupViewModeEnum = PortfolioSystemGroupViewModeEnum.expand;
			}
		});
		return collepseButton;
	}

	/**
	 * Expanded layout with restored state. Each symbol row and mid-level row is selected unless
	 * the saved map holds false for its row id. Children appear only under a selected symbol row,
	 * and legs only under a selected mid-level row. Example: a map holding U_MAIN=false shows U's
	 * symbol row alone, while other underlyings stay open.
	 */
	public void renderCollepseView(final Map<String, Boolean> rowsSelectedMap, final Map<String, Boolean> rowsHide) {
		List<PortfolioSystemGroupRow> symbolList = new ArrayList<PortfolioSystemGroupRow>();
		ArrayList<PortfolioSystemGroupRow> tableRows = new ArrayList<PortfolioSystemGroupRow>();
		tableRows.add((PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData().get(0));
		for (int modelRow = 0; modelRow < portfolioSystemGroupTHModel.getData().size(); modelRow++) {
			PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData()
					.get(modelRow);
			if (rowModel.isSymbolLevel()) {
				symbolList.add(rowModel);
			}
		}
		for (PortfolioSystemGroupRow symbolRow : symbolList) {
			symbolRow.setSelected(true);
			if (rowsSelectedMap.get(symbolRow.getRowId()) != null) {
				symbolRow.setSelected(rowsSelectedMap.get(symbolRow.getRowId()).booleanValue());
			}
			symbolRow.setHide(false);
			tableRows.add(symbolRow);
			if (symbolRow.isSelected()) {
				for (PortfolioSystemGroupRow child : symbolRow.getChildLevels()) {
					child.setSelected(true);
					if (rowsSelectedMap.get(child.getRowId()) != null) {
						child.setSelected(rowsSelectedMap.get(child.getRowId()).booleanValue());
					}
					child.setHide(false);
					tableRows.add(child);
					if (child.isSelected()) {
						for (PortfolioSystemGroupRow data : child.getChildLevels()) {
							tableRows.add(data);
						}
					}
				}
			}
		}
		getPortfolioSystemGroupTHModel().setData(tableRows);
	}

	/**
	 * The button labelled Shrink All renders the symbol-only layout and then sets the mode to
	 * shrink.
	 */
	public WebButton createShrinkButton() {
		shrinkButton.setToolTip("Shrink All");
		shrinkButton.setIcon(
				new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/portfolio/ShrinkAll-Icon.png")));
		shrinkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e1) {
				final boolean isShrink = true;
				renderShrinkView(new HashMap<String, Boolean>(), new HashMap<String, Boolean>());
				portfolioSystemGroupViewModeEnum = PortfolioSystemGroupViewModeEnum.shrink;
			}
		});
		return shrinkButton;
	}

	/**
	 * Most compact layout: the total row plus every symbol row, each marked collapsed so that
	 * updateData and calculateValues reach the legs through the tree.
	 */
	public void renderShrinkView(final Map<String, Boolean> rowsSelectedMap, final Map<String, Boolean> rowsHide) {
		List<PortfolioSystemGroupRow> symbolList = new ArrayList<PortfolioSystemGroupRow>();
		ArrayList<PortfolioSystemGroupRow> tableRows = new ArrayList<PortfolioSystemGroupRow>();
		tableRows.add((PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData().get(0));
		for (int modelRow = 0; modelRow < portfolioSystemGroupTHModel.getData().size(); modelRow++) {
			PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData()
					.get(modelRow);
			if (rowModel.isSymbolLevel()) {
				symbolList.add(rowModel);
			}
		}
		for (PortfolioSystemGroupRow symbolRow : symbolList) {
			symbolRow.setSelected(false);
			symbolRow.setHide(false);
			tableRows.add(symbolRow);
		}
		getPortfolioSystemGroupTHModel().setData(tableRows);
	}

	/**
	 * For each symbol row, its descendants are first removed from the list and then reinserted
	 * directly after it, all marked visible and expanded, so rows already shown are not doubled.
	 * Inserted rows are not symbol rows, so the growing list is still scanned correctly. Example:
	 * a symbol row at index 3 with 4 descendants gets them at 4 to 7.
	 */
	public void populateForExpandView(final boolean isShrink) {
		for (int modelRow = 0; modelRow < portfolioSystemGroupTHModel.getData().size(); modelRow++) {
			PortfolioSystemGroupRow rowModel = (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData()
					.get(modelRow);
			if (rowModel.isSymbolLevel()) {
				List<PortfolioSystemGroupRow> childList = new ArrayList<PortfolioSystemGroupRow>();
				rowHideOrExpand(rowModel, childList, isShrink);
				childList.forEach(child -> {
					child.setSelected(true);
					child.setHide(false);
					child.getChildLevels().forEach(sc -> {
						sc.setSelected(true);
						sc.setHide(false);
					});
				});
				portfolioSystemGroupTHModel.getData().removeAll(childList);
				childList = new ArrayList<PortfolioSystemGroupRow>();
				rowHideOrExpand(rowModel, childList, isShrink);
				childList.forEach(child -> {
					child.setSelected(true);
					child.setHide(false);
					child.getChildLevels().forEach(sc -> {
						sc.setSelected(true);
						sc.setHide(false);
					});
				});
				portfolioSystemGroupTHModel.getData().addAll(modelRow + 1, childList);
				portfolioSystemGroupTHModel.fireTableRowsInserted(modelRow + 1, modelRow + 1 + childList.size() - 1);
			}
		}
	}

	/**
	 * Works like rowHide, but sets every descendant's hide flag to isShrink instead of toggling
	 * it.
	 */
	public void rowHideOrExpand(PortfolioSystemGroupRow rowModel, List<PortfolioSystemGroupRow> childList,
			boolean isShrink) {
		rowModel.getChildLevels().stream().forEach(e -> {
			e.setHide(isShrink);
			childList.add(e);
			for (PortfolioSystemGroupRow child : e.getChildLevels()) {
				child.setHide(isShrink);
				childList.add(child);
				rowHideOrExpand(child, childList, isShrink);
			}
		});
	}

	/**
	 * Returns the per-instance key created at construction.
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Each market-data callback forwards to updateData, and the three differ only in the tag they
	 * pass.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		updateData(data, TRADE);
	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		updateData(data, QUOTE);
	}

	@Override
	public void onSummary(final OEvvetiaMarketData_Rec data) {
		updateData(data, SUMMARY);
	}

	/**
	 * Routes one record through the visible rows. A collapsed symbol row updates itself and all
	 * its legs, and a collapsed mid-level row updates its legs, because those legs are not in the
	 * model list. Expanded symbol rows and visible legs update themselves. An exception on one row
	 * is swallowed, so one bad row does not stop the rest.
	 */
	private void updateData(final OEvvetiaMarketData_Rec data, final String recType) {
		if (portfolioSystemGroupTHModel != null) {
			portfolioSystemGroupTHModel.getData().stream().forEach(portfolioObj -> {
				try {
					PortfolioSystemGroupRow portfolioSystemGroupRow = (PortfolioSystemGroupRow) portfolioObj;
					if (portfolioSystemGroupRow.isSymbolLevel() && !portfolioSystemGroupRow.isSelected()) {
						childUpdateRow(data, recType, portfolioSystemGroupRow);
					} else if ((portfolioSystemGroupRow.isEquityLevel() || portfolioSystemGroupRow.isOptionLevel())
							&& !portfolioSystemGroupRow.isSelected()) {
						equityOrOptionChildUpdateRow(data, recType, portfolioSystemGroupRow);
					} else if (isDataRow(portfolioSystemGroupRow) || portfolioSystemGroupRow.isSymbolLevel()) {
						updateRow(data, recType, portfolioSystemGroupRow);
					}
				} catch (Exception e) {
				}
			});
		}
	}

	public void childUpdateRow(final OEvvetiaMarketData_Rec data, final String recType,
			PortfolioSystemGroupRow portfolioSystemGroupRow) {
		updateRow(data, recType, portfolioSystemGroupRow);
		for (PortfolioSystemGroupRow childRow : portfolioSystemGroupRow.getChildLevels()) {
			if (childRow.getChildLevels().size() != 0) {
				for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
					updateRow(data, recType, dataRow);
				}
			}
		}
	}

	public void equityOrOptionChildUpdateRow(final OEvvetiaMarketData_Rec data, final String recType,
			PortfolioSystemGroupRow portfolioSystemGroupRow) {
		for (PortfolioSystemGroupRow dataRow : portfolioSystemGroupRow.getChildLevels()) {
			updateRow(data, recType, dataRow);
		}
	}

	/**
	 * Applies one record to one row through three independent matches: the index symbol, the row's
	 * underlying, and the row's own symbol. Null fields keep the old value. Because updateData
	 * calls this once per row, the index fields are rewritten once per row for each record.
	 */
	public void updateRow(final OEvvetiaMarketData_Rec data, final String recType,
			PortfolioSystemGroupRow portfolioSystemGroupRow) {
		double currentUnderlyingSymbolStockPrice = 0.0D;
		if (data.getSymbol().equals(indexSymbolMarketData.getSymbol())) {
			indexSymbolMarketData.setBid(data.getBid() == null ? indexSymbolMarketData.getBid()
					: Double.valueOf(data.getBid()).doubleValue());
			indexSymbolMarketData.setAsk(data.getAsk() == null ? indexSymbolMarketData.getAsk()
					: Double.valueOf(data.getAsk()).doubleValue());
			indexSymbolMarketData.setLastPrice(data.getLast() == null || EMPTY_STRING.equals(data.getLast())
					? indexSymbolMarketData.getLastPrice() : Double.valueOf(data.getLast()).doubleValue());
		}
		// Option rows whose underlying matches take its quote and recompute intrinsic and
		// extrinsic value at the underlying mid. Example: bid 99 and ask 101 give a price of 100.
		if (!portfolioSystemGroupRow.isTotalRow() && Util.isOption(portfolioSystemGroupRow.getSymbol())
				&& data.getSymbol().equals(portfolioSystemGroupRow.getUnderlyingSymbol())) {
			portfolioSystemGroupRow.setUnderlyingBid(data.getBid() == null ? portfolioSystemGroupRow.getUnderlyingBid()
					: data.getBid());
			portfolioSystemGroupRow.setUnderlyingAsk(data.getAsk() == null ? portfolioSystemGroupRow.getUnderlyingAsk()
					: data.getAsk());
			portfolioSystemGroupRow.setUnderlyingTrade(
					data.getLast() == null || EMPTY_STRING.equals(data.getLast()) ? portfolioSystemGroupRow.getUnderlyingTrade()
							: Double.valueOf(data.getLast()).doubleValue());
			Double bid = portfolioSystemGroupRow.getUnderlyingBid();
			Double ask = portfolioSystemGroupRow.getUnderlyingAsk();
			currentUnderlyingSymbolStockPrice = (bid + ask) / 2;
			portfolioSystemGroupRow.setExtrinsic(
					portfolioSystemGroupRow.getOptionContract().getExtrinsic(currentUnderlyingSymbolStockPrice));
			portfolioSystemGroupRow.setIntrinsic(
					portfolioSystemGroupRow.getOptionContract().getIntrinsic(currentUnderlyingSymbolStockPrice));
		}
		// A match on the row's own symbol refreshes quote fields, volume, change and value. Option
		// rows also push bid and ask into their OptionContract, whose mid
		// calculateAndUpdateDataRow uses as the option price.
		if (!portfolioSystemGroupRow.isTotalRow() && data.getSymbol().equals(portfolioSystemGroupRow.getSymbol())) {
			portfolioSystemGroupRow.setOpenInterest(
					data.getOpenInterest() == null ? portfolioSystemGroupRow.getOpenInterest()
							: Double.valueOf(data.getOpenInterest()).doubleValue());
			portfolioSystemGroupRow
					.setLastPrice(data.getLast() == null || EMPTY_STRING.equals(data.getLast()) ? portfolioSystemGroupRow.getLastPrice()
							: Double.valueOf(data.getLast()).doubleValue());
			if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
				portfolioSystemGroupRow.getOptionContract()
						.setBid(data.getBid() == null ? portfolioSystemGroupRow.getOptionContract().getBid() : data.getBid());
				portfolioSystemGroupRow.getOptionContract()
						.setAsk(data.getAsk() == null ? portfolioSystemGroupRow.getOptionContract().getAsk() : data.getAsk());
			}
			portfolioSystemGroupRow.setBid(data.getBid() == null ? portfolioSystemGroupRow.getBid()
					: Double.valueOf(data.getBid()).doubleValue());
			portfolioSystemGroupRow.setAsk(data.getAsk() == null ? portfolioSystemGroupRow.getAsk()
					: Double.valueOf(data.getAsk()).doubleValue());
			// Previous close changes only on SUMMARY records, and a "NaN" value is ignored.
			if ("SUMMARY".equals(recType)) {
				portfolioSystemGroupRow
						.setPreviousClose(data.getPrevClose() == null ? portfolioSystemGroupRow.getPreviousClose()
								: (!"NaN".equals(data.getPrevClose())) ? Double.valueOf(data.getPrevClose()).doubleValue()
										: portfolioSystemGroupRow.getPreviousClose());
			}
			portfolioSystemGroupRow
					.setVolume(data.getCvol() == null ? portfolioSystemGroupRow.getVolume() : Long.parseLong(data.getCvol()));
			portfolioSystemGroupRow.setTrade(portfolioSystemGroupRow.getLastPrice());
			Double change = 0.0;
			// Change is last minus previous close. The percent divides by previous close.
			// Example: last 110 and previous 100 give +10 dollars and 10%.
			change = portfolioSystemGroupRow.getLastPrice() - portfolioSystemGroupRow.getPreviousClose();
			portfolioSystemGroupRow.setChangeDollar(change);
			double currentStockPrice = 0.0D;
			Double bid = portfolioSystemGroupRow.getBid();
			Double ask = portfolioSystemGroupRow.getAsk();
			currentStockPrice = (bid + ask) / 2;
			portfolioSystemGroupRow.setMidPoint(currentStockPrice);
			// A previous close of 0 yields 0% instead of a division.
			double changePct = portfolioSystemGroupRow.getPreviousClose() == 0.0D ? 0.0D
					: change / portfolioSystemGroupRow.getPreviousClose() * 100.0D;
			portfolioSystemGroupRow.setChangePercentage(changePct);
			double value = 0.0D;
			// Unit price for value, by P&L mode: LAST_TRADE uses the last price, MID_POINT the
			// mid, and MARKET the bid for a long position and the ask otherwise. Equity value is
			// price times quantity; option value is also multiplied by 100. Example: 2 long
			// options with bid 1.20 and ask 1.30 under MID_POINT give 1.25 * 2 * 100 = 250.
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.LAST_TRADE)) {
				value = portfolioSystemGroupRow.getLastPrice();
			}
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.MID_POINT)) {
				value = (bid + ask) / 2;
				if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
					value = (bid + ask) / 2;
				}
			}
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.MARKET)) {
				value = (portfolioSystemGroupRow.getQuantity() > 0.0D) ? bid : ask;
			}
			if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
				portfolioSystemGroupRow.setValue(value * portfolioSystemGroupRow.getQuantity());
			}
			if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
				double val = 100 * (value * portfolioSystemGroupRow.getQuantity());
				portfolioSystemGroupRow.setValue(val);
			}
		}
	}

	/**
	 * Works in two phases. First, each leg gets greeks, display cost, display value and P&L, and
	 * legs under collapsed rows are reached through the tree as in updateData. Then sums go to the
	 * total row, the symbol rows and the mid-level rows, and ticket availability is refreshed. The
	 * totals read the per-row results, so the first phase must come first. Any failure goes to
	 * handleException.
	 */
	public void calculateValues() {
		try {
			if (portfolioSystemGroupTHModel != null && portfolioSystemGroupTHModel.getData() != null) {
				portfolioSystemGroupTHModel.getData().stream().forEach(portfolioRow -> {
					try {
						PortfolioSystemGroupRow portfolioSystemGroupRow = (PortfolioSystemGroupRow) portfolioRow;
						if (portfolioSystemGroupRow.isSymbolLevel() && !portfolioSystemGroupRow.isSelected()) {
							childCalculateValues(portfolioSystemGroupRow);
						} else if ((portfolioSystemGroupRow.isEquityLevel() || portfolioSystemGroupRow.isOptionLevel())
								&& !portfolioSystemGroupRow.isSelected()) {
							equityOrOptionChildCalculateValues(portfolioSystemGroupRow);
						} else if (isDataRow(portfolioSystemGroupRow)) {
							calculateAndUpdateDataRow(portfolioSystemGroupRow);
						}
					} catch (Exception e1) {
						Util.handleException(e1);
					}
				});

				// The total row is whatever sits at index 0; it is null only when the list is
				// empty.
				PortfolioSystemGroupRow portfolioSystemGroupRow = (portfolioSystemGroupTHModel != null
						&& portfolioSystemGroupTHModel.getData().size() != 0)
								? (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData().get(0)
								: null;
				if (portfolioSystemGroupRow != null) {
					Double value = 0.0;
					Double quantity = 0.0;
					Double pandl = 0.0;
					Double cost = 0.0;
					Double change = 0.0;
					Double changePer = 0.0;
					Double pandlChange = 0.0D;
					Double delta = 0.0;
					Double theta = 0.0;
					Double rho = 0.0;
					Double gamma = 0.0;
					Double vega = 0.0;
					Double displayCost = 0.0D;
					Double displayValue = 0.0D;
					// Expand mode sums visible legs directly, and for each collapsed row it sums
					// the legs that row hides: grandchildren under a symbol row, children under a
					// mid-level row. Expanded group rows are skipped, so a leg shown in the list
					// is not also counted through its parent.
					if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
						for (Object obj : portfolioSystemGroupTHModel.getData()) {
							PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
							if (!portfolioRowModel.isTotalRow() && isDataRow(portfolioRowModel)) {
								value = value + portfolioRowModel.getValue();
								quantity = quantity + portfolioRowModel.getQuantity();
								pandl = pandl + portfolioRowModel.getPandlDollar();
								cost = cost + portfolioRowModel.getCost();
								delta = delta + portfolioRowModel.getDelta();
								theta = theta + portfolioRowModel.getTheta();
								rho = rho + portfolioRowModel.getRho();
								gamma = gamma + portfolioRowModel.getGamma();
								vega = vega + portfolioRowModel.getVega();
								displayCost += portfolioRowModel.getDisplayCost();
								displayValue += portfolioRowModel.getDisplayValue();
							}
							else if (!portfolioRowModel.isSelected()) {
								if ((!portfolioRowModel.isEquityLevel() && !portfolioRowModel.isOptionLevel())) {
									for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
										for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
											if (dataRow != null && isDataRow(dataRow)) {
												value = value + dataRow.getValue();
												quantity = quantity + dataRow.getQuantity();
												pandl = pandl + dataRow.getPandlDollar();
												cost = cost + dataRow.getCost();
												delta = delta + dataRow.getDelta();
												theta = theta + dataRow.getTheta();
												rho = rho + dataRow.getRho();
												gamma = gamma + dataRow.getGamma();
												vega = vega + dataRow.getVega();
												displayCost += dataRow.getDisplayCost();
												displayValue += dataRow.getDisplayValue();
											}
										}
									}
								} else {
									for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
										if (dataRow != null && isDataRow(dataRow)) {
											value = value + dataRow.getValue();
											quantity = quantity + dataRow.getQuantity();
											pandl = pandl + dataRow.getPandlDollar();
											cost = cost + dataRow.getCost();
											delta = delta + dataRow.getDelta();
											theta = theta + dataRow.getTheta();
											rho = rho + dataRow.getRho();
											gamma = gamma + dataRow.getGamma();
											vega = vega + dataRow.getVega();
											displayCost += dataRow.getDisplayCost();
											displayValue += dataRow.getDisplayValue();
										}
									}
								}
							}
						}
						// The total row receives cost as its display cost and value as its display
						// value. Change, change percent and P&L percent stay 0.
						updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma,
								vega, rho, quantity, cost, value, pandlChange);
					} else if (!PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
						for (Object obj : portfolioSystemGroupTHModel.getData()) {
							PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
							if (portfolioRowModel.isTotalRow()) {
								portfolioSystemGroupRow = portfolioRowModel;
							}
							if (portfolioRowModel.isSymbolLevel()) {
								for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
									for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
										if (dataRow != null && isDataRow(dataRow)) {
											value = value + dataRow.getValue();
											quantity = quantity + dataRow.getQuantity();
											pandl = pandl + dataRow.getPandlDollar();
											cost = cost + dataRow.getCost();
											delta = delta + dataRow.getDelta();
											theta = theta + dataRow.getTheta();
											rho = rho + dataRow.getRho();
											gamma = gamma + dataRow.getGamma();
											vega = vega + dataRow.getVega();
											displayCost += dataRow.getDisplayCost();
											displayValue += dataRow.getDisplayValue();
										}
									}
								}
							}
						}
						updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma,
								vega, rho, quantity, cost, value, pandlChange);
					}
				}
				updateSymbolLevelTotalValues();
				updateEquityOrOptionLevelTotalValues();
				updateTicketAvailValue();
			}
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * A symbol row allows a strategy ticket when its option groups hold 1 to 4 legs in total, and
	 * an option group when it holds 1 to 4 legs itself. Example: expiries with 3 and 2 legs give
	 * 5, so the symbol row is off while both groups are on. The click handler reads this flag.
	 */
	private void updateTicketAvailValue() {
		if (portfolioSystemGroupTHModel != null) {
			for (Object obj : portfolioSystemGroupTHModel.getData()) {
				PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
				if (portfolioRowModel.isSymbolLevel()) {
					int count = 0;
					for (PortfolioSystemGroupRow childPortfolioRowModel : portfolioRowModel.getChildLevels()) {
						if (childPortfolioRowModel.isOptionLevel()) {
							count += childPortfolioRowModel.getChildLevels().size();
						}
					}
					if (count > 0 && count <= 4) {
						portfolioRowModel.setTradeTicketAvailable(true);
					} else {
						portfolioRowModel.setTradeTicketAvailable(false);
					}
				} else if (portfolioRowModel.isOptionLevel()) {
					int count = portfolioRowModel.getChildLevels().size();
					if (count > 0 && count <= 4) {
						portfolioRowModel.setTradeTicketAvailable(true);
					} else {
						portfolioRowModel.setTradeTicketAvailable(false);
					}
				}
			}
		}
	}

	/**
	 * Used for a collapsed symbol row: recomputes every leg under each of its mid-level rows.
	 */
	private void childCalculateValues(PortfolioSystemGroupRow portfolioSystemGroupRow) {
		for (PortfolioSystemGroupRow childRow : portfolioSystemGroupRow.getChildLevels()) {
			if (childRow.getChildLevels().size() != 0) {
				for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
					calculateAndUpdateDataRow(dataRow);
				}
			}
		}
	}

	/**
	 * Used for a collapsed mid-level row: recomputes each of its legs.
	 */
	private void equityOrOptionChildCalculateValues(PortfolioSystemGroupRow portfolioSystemGroupRow) {
		for (PortfolioSystemGroupRow dataRow : portfolioSystemGroupRow.getChildLevels()) {
			calculateAndUpdateDataRow(dataRow);
		}
	}

	/**
	 * Per-leg computation in three parts: delta and the other greeks, then display cost and value
	 * by the cost settings, then P&L in dollars and percent. Beta is refreshed first when THMath
	 * has data for the row symbol, because the beta-weighted delta below reads it.
	 */
	public void calculateAndUpdateDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow) {
		if (thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) {
			portfolioSystemGroupRow
					.setBeta(thMath.calculateBeta(thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol())));
		}
		
		if (!portfolioSystemGroupRow.isTotalRow() && Util.isOption(portfolioSystemGroupRow.getSymbol())) {
			double d = 0.0, g = 0.0, t = 0.0, v = 0.0, r = 0.0;
			double pos = 0.0;
			// For options, the underlying mid prices the contract and the option's own mid is the
			// premium. calcImplied runs before calcGreeks on the same contract, whose per-contract
			// greeks are then scaled by quantity, and by a further 100 in CUMULATIVE display.
			// Example: delta 0.4 and quantity 3 in cumulative display give 120.
			double currentStockPrice = (portfolioSystemGroupRow.getUnderlyingAsk() + portfolioSystemGroupRow.getUnderlyingBid()) / 2;
			OptionContract c = portfolioSystemGroupRow.getOptionContract();
			greeks.calcImplied(c, currentStockPrice, ((c.getAsk() + c.getBid()) / 2), System.currentTimeMillis());
			greeks.calcGreeks(c, currentStockPrice, ((c.getAsk() + c.getBid()) / 2), System.currentTimeMillis());
			d = c.getDelta() * Double.valueOf(portfolioSystemGroupRow.getQuantity());
			g = c.getGamma() * Double.valueOf(portfolioSystemGroupRow.getQuantity());
			t = c.getTheta() * Double.valueOf(portfolioSystemGroupRow.getQuantity());
			v = c.getVega() * Double.valueOf(portfolioSystemGroupRow.getQuantity());
			r = c.getRho() * Double.valueOf(portfolioSystemGroupRow.getQuantity());
			int multi = 1;
			if (Util.userSettings.getPortfolioSystemGroupSettings().getGreekDisplay()
					.equals(GreekDisplayEnum.CUMULATIVE)) {
				multi = 100;
			}
			portfolioSystemGroupRow.setDelta(d * multi);
			portfolioSystemGroupRow.setGamma(g * multi);
			portfolioSystemGroupRow.setTheta(t * multi);
			portfolioSystemGroupRow.setVega(v * multi);
			portfolioSystemGroupRow.setRho(r * multi);
			// Beta-weighted delta is price times beta times delta, divided by the index mid.
			// Example: price 50, beta 1.2, delta 120 and index mid 400 give 18. Dollar delta is
			// computed by THMath.
			if (BetaCalculationEnum.BETA_WEIGHTED_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())
					&& !portfolioSystemGroupRow.isTotalRow()
					&& thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) {
				Double indexStockPrice = 0.0;
				indexStockPrice = (indexSymbolMarketData.getBid() + indexSymbolMarketData.getAsk()) / 2;
				Double betaDelta = (currentStockPrice * portfolioSystemGroupRow.getBeta() * portfolioSystemGroupRow.getDelta()
						* (1 / (indexStockPrice)));
				portfolioSystemGroupRow.setDelta(betaDelta);
			}
			if (BetaCalculationEnum.DOLLAR_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())
					&& !portfolioSystemGroupRow.isTotalRow()) {
				Double delta = portfolioSystemGroupRow.getDelta();
				portfolioSystemGroupRow.setDelta((thMath.dollarDetlaCalculation(delta, currentStockPrice)));
			}
		} else if (!portfolioSystemGroupRow.isTotalRow()) {
			// For equity legs, delta is the share count in CUMULATIVE display and 1.0 otherwise.
			// It is then optionally beta-weighted or dollar-weighted using the row's own mid.
			if (Util.userSettings.getPortfolioSystemGroupSettings().getGreekDisplay()
					.equals(GreekDisplayEnum.CUMULATIVE)) {
				portfolioSystemGroupRow.setDelta(portfolioSystemGroupRow.getQuantity());
			} else {
				portfolioSystemGroupRow.setDelta(1.0);
			}
			if (BetaCalculationEnum.BETA_WEIGHTED_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())
					&& !portfolioSystemGroupRow.isTotalRow()
					&& thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) {
				Double indexStockPrice = 0.0;
				indexStockPrice = (indexSymbolMarketData.getBid() + indexSymbolMarketData.getAsk()) / 2;
				Double stockPrice = (portfolioSystemGroupRow.getBid() + portfolioSystemGroupRow.getAsk()) / 2;
				Double betaDelta = (stockPrice * portfolioSystemGroupRow.getBeta() * portfolioSystemGroupRow.getDelta()
						* (1 / (indexStockPrice)));
				portfolioSystemGroupRow.setDelta(betaDelta);
			}
			if (BetaCalculationEnum.DOLLAR_DELTA
					.equals(Util.userSettings.getPortfolioSystemGroupSettings().getBetaCalculation())
					&& !portfolioSystemGroupRow.isTotalRow()) {
				Double stockPrice = (portfolioSystemGroupRow.getBid() + portfolioSystemGroupRow.getAsk()) / 2;
				Double delta = portfolioSystemGroupRow.getDelta();
				portfolioSystemGroupRow.setDelta((thMath.dollarDetlaCalculation(delta, stockPrice)));
			}
		}
		// Display cost: POSITION_COST shows the cost basis, or under PREV_CLOSE the previous close
		// times quantity (times 100 for options). COST_PER_SHARE shows cost over quantity, with
		// options also divided by 100 and sign-flipped when quantity is below 1; under PREV_CLOSE
		// it shows the previous close. Example: option cost 500 with quantity -2 gives -2.5,
		// flipped to 2.5.
		Double cost = 0.0;
		int multiplier = 1;
		if (!portfolioSystemGroupRow.isTotalRow()) {
			if (Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
					.equals(CostDisplayEnum.POSITION_COST)) {
				if (Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum()
						.equals(CostCalculationEnum.COST)) {
					cost = portfolioSystemGroupRow.getCost();
				} else if (Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum()
						.equals(CostCalculationEnum.PREV_CLOSE)) {
					if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
						cost = portfolioSystemGroupRow.getPreviousClose() * portfolioSystemGroupRow.getQuantity();
					} else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
						cost = portfolioSystemGroupRow.getPreviousClose() * portfolioSystemGroupRow.getQuantity() * 100;
					}
				}

			} else if (Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
					.equals(CostDisplayEnum.COST_PER_SHARE)) {

				if (Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum()
						.equals(CostCalculationEnum.COST)) {
					if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
						cost = portfolioSystemGroupRow.getCost() / portfolioSystemGroupRow.getQuantity();
					} else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
						cost = (portfolioSystemGroupRow.getCost() / portfolioSystemGroupRow.getQuantity()) / 100;
						if (portfolioSystemGroupRow.getQuantity() < 1) {
							multiplier = -1 * multiplier;
						}
						cost = cost * multiplier;
					}
				} else if (Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum()
						.equals(CostCalculationEnum.PREV_CLOSE)) {
					cost = portfolioSystemGroupRow.getPreviousClose();
				}
			}
		}
		portfolioSystemGroupRow.setDisplayCost(cost);
		// Display value follows the same per-share rule, except that the sign flip below quantity
		// 1 applies to equities too. Example: equity value -1000 over quantity -10 gives 100,
		// flipped to -100.
		double value = 0.0D;
		multiplier = 1;
		if (!portfolioSystemGroupRow.isTotalRow()) {
			if (Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
					.equals(CostDisplayEnum.POSITION_COST)) {
				value = portfolioSystemGroupRow.getValue();
			} else if (Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
					.equals(CostDisplayEnum.COST_PER_SHARE)) {
				if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
					value = portfolioSystemGroupRow.getValue() / portfolioSystemGroupRow.getQuantity();
				} else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
					value = (portfolioSystemGroupRow.getValue() / portfolioSystemGroupRow.getQuantity()) / 100;
				}
				if (portfolioSystemGroupRow.getQuantity() < 1) {
					multiplier = -1 * multiplier;
				}
				value = value * multiplier;
			}
		}

		portfolioSystemGroupRow.setDisplayValue(value);
		// P&L compares current worth with position cost, which is the cost basis or, under
		// PREV_CLOSE, the previous close times quantity (times 100 for options). LAST_TRADE uses
		// the stored value, MID_POINT the mid times quantity, and MARKET the bid for longs and the
		// ask otherwise. The percent divides by the absolute cost and is 0 when cost is 0.
		// Example: worth 250 against cost 200 gives 50 and 25%.
		if (!portfolioSystemGroupRow.isTotalRow()) {
			Double pandl = 0.0D;
			Double bid = portfolioSystemGroupRow.getBid();
			Double ask = portfolioSystemGroupRow.getAsk();
			Double postionCost = portfolioSystemGroupRow.getCost();
			if (Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum()
					.equals(CostCalculationEnum.PREV_CLOSE)) {
				if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
					postionCost = portfolioSystemGroupRow.getPreviousClose() * portfolioSystemGroupRow.getQuantity();
				} else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
					postionCost = portfolioSystemGroupRow.getPreviousClose() * portfolioSystemGroupRow.getQuantity() * 100;
				}
			}
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.LAST_TRADE)) {
				pandl = portfolioSystemGroupRow.getValue() - postionCost;
			}
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.MID_POINT)) {
				pandl = (bid + ask) / 2 * portfolioSystemGroupRow.getQuantity() - postionCost;
				if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
					pandl = 100 * ((bid + ask) / 2 * portfolioSystemGroupRow.getQuantity()) - postionCost;
				}
			}
			if (Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum()
					.equals(PandLCalculationEnum.MARKET)) {
				double bidOrAsk = (portfolioSystemGroupRow.getQuantity() > 0.0D) ? bid : ask;
				pandl = bidOrAsk * portfolioSystemGroupRow.getQuantity() - postionCost;
				if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
					pandl = 100 * (bidOrAsk * portfolioSystemGroupRow.getQuantity()) - postionCost;
				}
			}

			portfolioSystemGroupRow.setPandlDollar(pandl);
			Double pandlPer = postionCost.doubleValue() == 0.0 ? 0.0
					: (pandl.doubleValue() / Math.abs(postionCost.doubleValue())) * 100.0D;
			portfolioSystemGroupRow.setPandlPercentage(pandlPer);
		}
	}

	/**
	 * Sums legs into each mid-level row. In expand mode, rows are scanned in list order as running
	 * groups. Meeting a mid-level row writes the running sums into the previous group and starts a
	 * new one; visible legs add to the current group, and a collapsed mid-level row adds its
	 * hidden legs. A collapsed symbol row writes the previous group and leaves no current group,
	 * and the last group is written after the loop.
	 */
	private void updateEquityOrOptionLevelTotalValues() {
		if (portfolioSystemGroupTHModel != null) {
			PortfolioSystemGroupRow portfolioEquityOrOptionRow = null;
			Double value = 0.0;
			Double quantity = 0.0;
			Double pandl = 0.0;
			Double cost = 0.0;
			Double change = 0.0;
			Double changePer = 0.0;
			Double pandlChange = 0.0D;
			Double delta = 0.0;
			Double theta = 0.0;
			Double rho = 0.0;
			Double gamma = 0.0;
			Double vega = 0.0;
			Double displayCost = 0.0D;
			Double displayValue = 0.0D;
			if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
				for (Object obj : portfolioSystemGroupTHModel.getData()) {
					PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
					if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
						updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl, cost, change, changePer,
								delta, theta, rho, gamma, vega, displayCost, displayValue, pandlChange);
						portfolioEquityOrOptionRow = portfolioRowModel;
						value = 0.0;
						quantity = 0.0;
						pandl = 0.0;
						cost = 0.0;
						change = 0.0;
						changePer = 0.0;
						pandlChange = 0.0D;
						delta = 0.0;
						theta = 0.0;
						rho = 0.0;
						gamma = 0.0;
						vega = 0.0;
						displayCost = 0.0D;
						displayValue = 0.0D;
					}
					if (isDataRow(portfolioRowModel)) {
						PortfolioSystemGroupRow dataRow = portfolioRowModel;
						value = value + dataRow.getValue();
						quantity = quantity + dataRow.getQuantity();
						pandl = pandl + dataRow.getPandlDollar();
						cost = cost + dataRow.getCost();
						delta = delta + dataRow.getDelta();
						theta = theta + dataRow.getTheta();
						rho = rho + dataRow.getRho();
						gamma = gamma + dataRow.getGamma();
						vega = vega + dataRow.getVega();
						displayCost += dataRow.getDisplayCost();
						displayValue += dataRow.getDisplayValue();
					}
					else if (!portfolioRowModel.isSelected()) {
						if (portfolioRowModel.isSymbolLevel()) {
							updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl, cost, change,
									changePer, delta, theta, rho, gamma, vega, displayCost, displayValue, pandlChange);
							if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
								portfolioEquityOrOptionRow = portfolioRowModel;
							}
							portfolioEquityOrOptionRow = null;
							value = 0.0;
							quantity = 0.0;
							pandl = 0.0;
							cost = 0.0;
							change = 0.0;
							changePer = 0.0;
							pandlChange = 0.0D;
							delta = 0.0;
							theta = 0.0;
							rho = 0.0;
							gamma = 0.0;
							vega = 0.0;
							displayCost = 0.0D;
							displayValue = 0.0D;
						}
						if (!portfolioRowModel.isEquityLevel() && !portfolioRowModel.isOptionLevel()) {
							for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
								for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
									if (dataRow != null && isDataRow(dataRow)) {
										value = value + dataRow.getValue();
										quantity = quantity + dataRow.getQuantity();
										pandl = pandl + dataRow.getPandlDollar();
										cost = cost + dataRow.getCost();
										delta = delta + dataRow.getDelta();
										theta = theta + dataRow.getTheta();
										rho = rho + dataRow.getRho();
										gamma = gamma + dataRow.getGamma();
										vega = vega + dataRow.getVega();
										displayCost += dataRow.getDisplayCost();
										displayValue += dataRow.getDisplayValue();
									}
								}
							}
						} else {
							for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
								if (dataRow != null && isDataRow(dataRow)) {
									value = value + dataRow.getValue();
									quantity = quantity + dataRow.getQuantity();
									pandl = pandl + dataRow.getPandlDollar();
									cost = cost + dataRow.getCost();
									delta = delta + dataRow.getDelta();
									theta = theta + dataRow.getTheta();
									rho = rho + dataRow.getRho();
									gamma = gamma + dataRow.getGamma();
									vega = vega + dataRow.getVega();
									displayCost += dataRow.getDisplayCost();
									displayValue += dataRow.getDisplayValue();
								}
							}
						}
					}
				}
				if (portfolioEquityOrOptionRow != null
						&& (portfolioEquityOrOptionRow.isEquityLevel() || portfolioEquityOrOptionRow.isOptionLevel())) {
					updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl, cost, change, changePer,
							delta, theta, rho, gamma, vega, displayCost, displayValue, pandlChange);
					if (portfolioEquityOrOptionRow != null && portfolioEquityOrOptionRow.getChildLevels() != null
							&& portfolioEquityOrOptionRow.getChildLevels().size() > 0
							&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
									.equals(CostDisplayEnum.COST_PER_SHARE)) {
						PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(),
								portfolioEquityOrOptionRow);
					}
				}
			} else if (PortfolioSystemGroupViewModeEnum.equity_or_option.equals(portfolioSystemGroupViewModeEnum)
					|| PortfolioSystemGroupViewModeEnum.shrink.equals(portfolioSystemGroupViewModeEnum)) {
				// In the other layouts, each visible mid-level row sums its own children, and the
				// previous group is written when the next one starts. In shrink mode no mid-level
				// row is visible, so the final call gets null and does nothing.
				for (Object obj : portfolioSystemGroupTHModel.getData()) {
					PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
					if ((portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel())) {
						if (portfolioEquityOrOptionRow != null) {
							updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl, cost, change,
									changePer, delta, theta, rho, gamma, vega, displayCost, displayValue, pandlChange);
							value = 0.0;
							quantity = 0.0;
							pandl = 0.0;
							cost = 0.0;
							change = 0.0;
							changePer = 0.0;
							delta = 0.0;
							theta = 0.0;
							rho = 0.0;
							gamma = 0.0;
							vega = 0.0;
							displayCost = 0.0D;
							displayValue = 0.0D;
							pandlChange = 0.0D;
						}
						portfolioEquityOrOptionRow = portfolioRowModel;

						for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
							if (isDataRow(dataRow)) {
								value = value + dataRow.getValue();
								quantity = quantity + dataRow.getQuantity();
								pandl = pandl + dataRow.getPandlDollar();
								cost = cost + dataRow.getCost();
								delta = delta + dataRow.getDelta();
								theta = theta + dataRow.getTheta();
								rho = rho + dataRow.getRho();
								gamma = gamma + dataRow.getGamma();
								vega = vega + dataRow.getVega();
								displayCost += dataRow.getDisplayCost();
								displayValue += dataRow.getDisplayValue();
							}
						}
					}
				}
				updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl, cost, change, changePer, delta,
						theta, rho, gamma, vega, displayCost, displayValue, pandlChange);
				if (portfolioEquityOrOptionRow != null && portfolioEquityOrOptionRow.getChildLevels() != null
						&& portfolioEquityOrOptionRow.getChildLevels().size() > 0
						&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
								.equals(CostDisplayEnum.COST_PER_SHARE)) {
					PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(),
							portfolioEquityOrOptionRow);
				}
			}
		}
	}

	/**
	 * Writes one mid-level group's sums, ignoring a null row. Equity groups get cost and value as
	 * their display values. Option groups under COST_PER_SHARE replace display cost and value with
	 * the sums of their legs' raw cost and value, let PortfolioUtils adjust the group values, then
	 * set P&L percent from the cost and P&L just written. Example: P&L -30 on cost 120 gives -25%.
	 */
	public void updateOptionLevelData(PortfolioSystemGroupRow portfolioEquityOrOptionRow, Double value, Double quantity,
			Double pandl, Double cost, Double change, Double changePer, Double delta, Double theta, Double rho,
			Double gamma, Double vega, Double displayCost, Double displayValue, Double pandlChange) {
		if (portfolioEquityOrOptionRow != null && portfolioEquityOrOptionRow.isOptionLevel()) {
			if (portfolioEquityOrOptionRow != null && portfolioEquityOrOptionRow.isOptionLevel()) {
				if (Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
						.equals(CostDisplayEnum.COST_PER_SHARE)) {
					displayCost = 0.0D;
					displayValue = 0.0D;
					int multiplier = 1;
					for (PortfolioSystemGroupRow dataRow : portfolioEquityOrOptionRow.getChildLevels()) {
						displayCost += dataRow.getCost();
						displayValue += dataRow.getValue();
						if (dataRow.getQuantity() < 1) {
							multiplier = -1 * multiplier;
						}
					}
					// The arguments are reordered here: this method takes rho, gamma, vega, while
					// updateDataRow expects gamma, vega, rho.
					updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma,
							vega, rho, quantity, displayCost, displayValue, pandlChange);
					if (portfolioEquityOrOptionRow != null && portfolioEquityOrOptionRow.getChildLevels().size() > 0
							&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
									.equals(CostDisplayEnum.COST_PER_SHARE)) {
						PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(),
								portfolioEquityOrOptionRow);
					}
					pandlChange = portfolioEquityOrOptionRow.getCost() == 0.0 ? 0.0
							: (portfolioEquityOrOptionRow.getPandlDollar() / Math.abs(portfolioEquityOrOptionRow.getCost()))
									* 100.0D;
					portfolioEquityOrOptionRow.setPandlPercentage(pandlChange);
				} else {
					pandlChange = portfolioEquityOrOptionRow.getCost() == 0.0 ? 0.0
							: (portfolioEquityOrOptionRow.getPandlDollar() / Math.abs(portfolioEquityOrOptionRow.getCost()))
									* 100.0D;
					updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma,
							vega, rho, quantity, displayCost, displayValue, pandlChange);
				}
			} else if (portfolioEquityOrOptionRow != null) {
				updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega,
						rho, quantity, displayCost, displayValue, pandlChange);
			}
		} else if (portfolioEquityOrOptionRow != null) {
			updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega,
					rho, quantity, cost, value, pandlChange);
		}
	}

	/**
	 * Follows only the first child at each level, so for a symbol row it returns the first leg of
	 * its first group. Returns null when a group row has no children.
	 */
	private PortfolioSystemGroupRow getDataRow(PortfolioSystemGroupRow row) {
		if (isDataRow(row)) {
			return row;
		}
		Iterator<PortfolioSystemGroupRow> iterator = row.getChildLevels().iterator();
		if (iterator.hasNext()) {
			PortfolioSystemGroupRow childRow = iterator.next();
			if (isDataRow(childRow)) {
				return childRow;
			}
			return getDataRow(childRow);
		}
		return null;
	}

	/**
	 * Sums legs into symbol rows. In shrink and group-level layouts, every visible symbol row gets
	 * all legs under its mid-level rows. In expand mode, rows are scanned as running groups, as
	 * for mid-level totals: a symbol row writes the previous symbol's sums and starts new ones,
	 * visible legs and the hidden legs of collapsed rows add to it, and the last symbol is written
	 * after the loop.
	 */
	private void updateSymbolLevelTotalValues() {
		if (portfolioSystemGroupTHModel != null) {
			PortfolioSystemGroupRow portfolioSystemGroupRow = null;
			Double value = 0.0;
			Double quantity = 0.0;
			Double pandl = 0.0;
			Double cost = 0.0;
			Double change = 0.0;
			Double changePer = 0.0;
			Double pandlChange = 0.0D;
			Double delta = 0.0;
			Double theta = 0.0;
			Double rho = 0.0;
			Double gamma = 0.0;
			Double vega = 0.0;
			Double displayCost = 0.0D;
			Double displayValue = 0.0D;

			if (PortfolioSystemGroupViewModeEnum.shrink.equals(portfolioSystemGroupViewModeEnum)) {
				for (Object obj : portfolioSystemGroupTHModel.getData()) {
					PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
					if (portfolioRowModel.isSymbolLevel()) {
						portfolioSystemGroupRow = portfolioRowModel;
						value = 0.0;
						quantity = 0.0;
						pandl = 0.0;
						cost = 0.0;
						change = 0.0;
						changePer = 0.0;
						pandlChange = 0.0D;
						delta = 0.0;
						theta = 0.0;
						rho = 0.0;
						gamma = 0.0;
						vega = 0.0;
						displayCost = 0.0D;
						displayValue = 0.0D;
						List<PortfolioSystemGroupRow> symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
						for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
							for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
								if (dataRow != null && isDataRow(dataRow)) {
									value = value + dataRow.getValue();
									quantity = quantity + dataRow.getQuantity();
									pandl = pandl + dataRow.getPandlDollar();
									cost = cost + dataRow.getCost();
									delta = delta + dataRow.getDelta();
									theta = theta + dataRow.getTheta();
									rho = rho + dataRow.getRho();
									gamma = gamma + dataRow.getGamma();
									vega = vega + dataRow.getVega();
									displayCost += dataRow.getDisplayCost();
									displayValue += dataRow.getDisplayValue();
									symbolChilds.add(dataRow);
								}
							}
						}
						updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta,
								gamma, vega, rho, quantity, cost, value, pandlChange);
						if (symbolChilds != null && symbolChilds.size() > 0
								&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
										.equals(CostDisplayEnum.COST_PER_SHARE)) {
							// Under COST_PER_SHARE, the collected legs go to
							// PortfolioUtils.updateGroupValues together with the symbol row, after
							// the plain sums are written.
							PortfolioUtils.updateGroupValues(symbolChilds, portfolioSystemGroupRow);
						}
					}
				}
			}
			if (PortfolioSystemGroupViewModeEnum.equity_or_option.equals(portfolioSystemGroupViewModeEnum)) {
				for (Object obj : portfolioSystemGroupTHModel.getData()) {
					PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
					if (portfolioRowModel.isSymbolLevel()) {
						portfolioSystemGroupRow = portfolioRowModel;
						value = 0.0;
						quantity = 0.0;
						pandl = 0.0;
						cost = 0.0;
						change = 0.0;
						changePer = 0.0;
						delta = 0.0;
						theta = 0.0;
						rho = 0.0;
						gamma = 0.0;
						vega = 0.0;
						displayCost = 0.0D;
						displayValue = 0.0D;
						List<PortfolioSystemGroupRow> symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
						for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
							for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
								if (dataRow != null && isDataRow(dataRow)) {
									value = value + dataRow.getValue();
									quantity = quantity + dataRow.getQuantity();
									pandl = pandl + dataRow.getPandlDollar();
									cost = cost + dataRow.getCost();
									delta = delta + dataRow.getDelta();
									theta = theta + dataRow.getTheta();
									rho = rho + dataRow.getRho();
									gamma = gamma + dataRow.getGamma();
									vega = vega + dataRow.getVega();
									displayCost += dataRow.getDisplayCost();
									displayValue += dataRow.getDisplayValue();
									symbolChilds.add(dataRow);
								}
							}
						}
						updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta,
								gamma, vega, rho, quantity, cost, value, pandlChange);
						if (symbolChilds != null && symbolChilds.size() > 0
								&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
										.equals(CostDisplayEnum.COST_PER_SHARE)) {
							PortfolioUtils.updateGroupValues(symbolChilds, portfolioSystemGroupRow);
						}
					}
				}
			}
			if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
				List<PortfolioSystemGroupRow> symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
				for (Object obj : portfolioSystemGroupTHModel.getData()) {
					PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
					if (portfolioRowModel.isSymbolLevel()) {
						// The first symbol row meets a null previous row, which updateDataRow
						// ignores, and an empty leg list, so nothing is written on that first
						// pass.
						updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta,
								gamma, vega, rho, quantity, cost, value, pandlChange);
						if (symbolChilds != null && symbolChilds.size() > 0
								&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
										.equals(CostDisplayEnum.COST_PER_SHARE)) {
							PortfolioUtils.updateGroupValues(symbolChilds, portfolioSystemGroupRow);
						}
						portfolioSystemGroupRow = portfolioRowModel;
						value = 0.0;
						quantity = 0.0;
						pandl = 0.0;
						cost = 0.0;
						change = 0.0;
						changePer = 0.0;
						delta = 0.0;
						theta = 0.0;
						rho = 0.0;
						gamma = 0.0;
						vega = 0.0;
						displayCost = 0.0D;
						displayValue = 0.0D;
						symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
					}
					if (isDataRow(portfolioRowModel)) {
						value = value + portfolioRowModel.getValue();
						quantity = quantity + portfolioRowModel.getQuantity();
						pandl = pandl + portfolioRowModel.getPandlDollar();
						cost = cost + portfolioRowModel.getCost();
						delta = delta + portfolioRowModel.getDelta();
						theta = theta + portfolioRowModel.getTheta();
						rho = rho + portfolioRowModel.getRho();
						gamma = gamma + portfolioRowModel.getGamma();
						vega = vega + portfolioRowModel.getVega();
						displayCost += portfolioRowModel.getDisplayCost();
						displayValue += portfolioRowModel.getDisplayValue();
						symbolChilds.add(portfolioRowModel);
					}
					else if (!portfolioRowModel.isSelected()) {
						if (!portfolioRowModel.isEquityLevel() && !portfolioRowModel.isOptionLevel()) {
							for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
								for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
									if (dataRow != null && isDataRow(dataRow)) {
										value = value + dataRow.getValue();
										quantity = quantity + dataRow.getQuantity();
										pandl = pandl + dataRow.getPandlDollar();
										cost = cost + dataRow.getCost();
										delta = delta + dataRow.getDelta();
										theta = theta + dataRow.getTheta();
										rho = rho + dataRow.getRho();
										gamma = gamma + dataRow.getGamma();
										vega = vega + dataRow.getVega();
										displayCost += dataRow.getDisplayCost();
										displayValue += dataRow.getDisplayValue();
										symbolChilds.add(dataRow);
									}
								}
							}
						} else {
							for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
								if (dataRow != null && isDataRow(dataRow)) {
									value = value + dataRow.getValue();
									quantity = quantity + dataRow.getQuantity();
									pandl = pandl + dataRow.getPandlDollar();
									cost = cost + dataRow.getCost();
									delta = delta + dataRow.getDelta();
									theta = theta + dataRow.getTheta();
									rho = rho + dataRow.getRho();
									gamma = gamma + dataRow.getGamma();
									vega = vega + dataRow.getVega();
									displayCost += dataRow.getDisplayCost();
									displayValue += dataRow.getDisplayValue();
									symbolChilds.add(dataRow);
								}
							}
						}
					}
				}
				if (portfolioSystemGroupRow != null) {
					updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma,
							vega, rho, quantity, cost, value, pandlChange);
					if (symbolChilds != null && symbolChilds.size() > 0
							&& Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay()
									.equals(CostDisplayEnum.COST_PER_SHARE)) {
						PortfolioUtils.updateGroupValues(symbolChilds, portfolioSystemGroupRow);
					}
				}
			}
		}
	}

	/**
	 * Overwrites every aggregate field of a group or total row, ignoring a null row. Callers must
	 * pass gamma, vega, rho in that order.
	 */
	public void updateDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow, Double value, Double pandl, Double cost,
			Double change, Double changePer, Double delta, Double theta, Double gamma, Double vega, Double rho,
			Double quantity, Double displayCost, Double displayValue, Double pandlChange) {
		if (portfolioSystemGroupRow != null) {
			portfolioSystemGroupRow.setValue(value);
			portfolioSystemGroupRow.setQuantity(quantity);
			portfolioSystemGroupRow.setPandlDollar(pandl);
			portfolioSystemGroupRow.setPandlPercentage(pandlChange);
			portfolioSystemGroupRow.setCost(cost);
			portfolioSystemGroupRow.setChangeDollar(change);
			portfolioSystemGroupRow.setChangePercentage(changePer);
			portfolioSystemGroupRow.setDelta(delta);
			portfolioSystemGroupRow.setTheta(theta);
			portfolioSystemGroupRow.setGamma(gamma);
			portfolioSystemGroupRow.setRho(rho);
			portfolioSystemGroupRow.setVega(vega);
			portfolioSystemGroupRow.setDisplayCost(displayCost);
			portfolioSystemGroupRow.setDisplayValue(displayValue);
		}
	}

	/**
	 * Tests for a leg by exclusion: a row is a leg when none of the total, equity, option, spread
	 * or symbol flags is set, which is how updateForAllLevel leaves its per-position rows.
	 */
	public boolean isDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow) {
		return (!portfolioSystemGroupRow.isTotalRow() && !portfolioSystemGroupRow.isEquityLevel()
				&& !portfolioSystemGroupRow.isOptionLevel() && !portfolioSystemGroupRow.isSpreadLevel()
				&& !portfolioSystemGroupRow.isSymbolLevel());
	}

	/**
	 * Index symbol changes trigger a resubscribe. Column add and remove messages replace the model
	 * columns with the settings list and then redo structure, widths and sorter. Position changes
	 * and account refreshes trigger a full reload, and watchlist add and delete messages edit the
	 * list used by the menu.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_INDEX_SYMBOL_CHANGE) {
			subscribe();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SYSTEM_COLUMN_ADD) {
			if (portfolioSystemGroupTHModel == null) {
				portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
				systemGroupViewColinfo = createColumns();
				portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
			} else {
				// The model keeps its list object; only its contents are swapped for the settings
				// columns.
				portfolioSystemGroupTHModel.getColumns().clear();
				portfolioSystemGroupTHModel.getColumns()
						.addAll(Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns());
			}
			// The structure change, column resize and sorter reassignment run on the Swing event
			// thread. The sorter is reassigned after the structure change because the column set
			// has changed.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					portfolioSystemGroupTHModel.fireTableStructureChanged();
					portfolioSystemGroupTable.resizeColumns();
					assignSorter();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SYSTEM_COLUMN_REMOVE) {
			if (portfolioSystemGroupTHModel == null) {
				portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
				systemGroupViewColinfo = createColumns();
				portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
			} else {
				portfolioSystemGroupTHModel.getColumns().clear();
				portfolioSystemGroupTHModel.getColumns()
						.addAll(Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns());
			}
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					portfolioSystemGroupTHModel.fireTableStructureChanged();
					portfolioSystemGroupTable.resizeColumns();
					assignSorter();
				}
			});
		}

		if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
			// Position messages reload with isFromMessage true, so new symbols get market-data
			// fetch threads and the subscription is rebuilt.
			reloadTable(true);
		}

		if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH) {
			try {
				reloadTable(true);
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
		if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE) {
			String watchlistStr = item.getData();
			// The message data is parsed by Gson as one Watchlist and appended.
			Watchlist newWatchlist = new Gson().fromJson(watchlistStr, Watchlist.class);
			watchlists.add(newWatchlist);
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE) {
			// Matches are collected first and removed afterwards, because removing inside the
			// for-each loop would make the ArrayList iterator throw
			// ConcurrentModificationException.
			List<Watchlist> toRemove = new ArrayList<Watchlist>();
			for (Watchlist watchlist : watchlists) {
				if (item.getData().equals(watchlist.getId())) {
					toRemove.add(watchlist);
				}
			}
			watchlists.removeAll(toRemove);
		}
	}

	/**
	 * Saves each visible row's selected and hide flags by row id, rebuilds the rows and renders
	 * them with that state, so stable ids such as "<underlying>_MAIN" keep their expand state.
	 * Rows that were not visible have no entry and render expanded. The subscription runs on a
	 * daemon thread only for message-driven reloads, and the sorter is reassigned last.
	 */
	public void reloadTable(boolean isFromMessage) {
		Map<String, Boolean> rowsSelectedMap = new HashMap<String, Boolean>();
		Map<String, Boolean> rowsHide = new HashMap<String, Boolean>();
		for (Object obj : portfolioSystemGroupTHModel.getData()) {
			PortfolioSystemGroupRow row = (PortfolioSystemGroupRow) obj;
			rowsSelectedMap.put(row.getRowId(), row.isSelected());
			rowsHide.put(row.getRowId(), row.isHide());
		}
		portfolioSystemGroupTHModel.setData(populateRows(isFromMessage));
		if (isFromMessage) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					subscribe();
				}
			});
			t.setName("Subscribe_thread");
			t.setDaemon(true);
			t.start();
		}
		renderView(rowsSelectedMap, rowsHide, isFromMessage);
		assignSorter();
	}

	/**
	 * Renders that do not come from a message always use the expanded layout, while message
	 * renders follow the current mode. The mode field itself is not changed here.
	 */
	public void renderView(final Map<String, Boolean> rowsSelectedMap, final Map<String, Boolean> rowsHide, boolean isFromMessage) {
			if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
				if (!isFromMessage) {
					renderCollepseView(rowsSelectedMap, rowsHide);
				} else {
					renderCollepseView(rowsSelectedMap, rowsHide);
				}
			} else if (PortfolioSystemGroupViewModeEnum.equity_or_option.equals(portfolioSystemGroupViewModeEnum)) {
				if (!isFromMessage) {
					renderCollepseView(rowsSelectedMap, rowsHide);
				} else {
					renderEquityOrOptionView(rowsSelectedMap, rowsHide);
				}
			} else if (PortfolioSystemGroupViewModeEnum.shrink.equals(portfolioSystemGroupViewModeEnum)) {
				if (!isFromMessage) {
					renderCollepseView(rowsSelectedMap, rowsHide);
				} else {
					renderShrinkView(rowsSelectedMap, rowsHide);
				}
			}
	}

	public THTable getPortfolioSystemGroupTable() {
		return portfolioSystemGroupTable;
	}

	public THMath getThMath() {
		return thMath;
	}

	public OGreeks getGreeks() {
		return greeks;
	}

	public ArrayList<THColumnInfo> getSystemGroupViewColinfo() {
		return systemGroupViewColinfo;
	}

	public PortfolioSystemGroupTHModel getPortfolioSystemGroupTHModel() {
		return portfolioSystemGroupTHModel;
	}

	public PortfolioSystemGroupRow getIndexSymbolMarketData() {
		return indexSymbolMarketData;
	}

	public WebButton getCollepseEquityOrOptionButton() {
		return collepseEquityOrOptionButton;
	}

	public WebButton getCollepseButton() {
		return collepseButton;
	}

	public WebButton getShrinkButton() {
		return shrinkButton;
	}

	public TableRowSorter<TableModel> getTableViewSorter() {
		return tableViewSorter;
	}

	public PortfolioSystemGroupViewModeEnum getPortfolioSystemGroupViewModeEnum() {
		return portfolioSystemGroupViewModeEnum;
	}

	public void setPortfolioSystemGroupTable(THTable portfolioSystemGroupTable) {
		this.portfolioSystemGroupTable = portfolioSystemGroupTable;
	}

	public void setThMath(THMath thMath) {
		this.thMath = thMath;
	}

	public void setGreeks(OGreeks greeks) {
		this.greeks = greeks;
	}

	public void setSystemGroupViewColinfo(ArrayList<THColumnInfo> systemGroupViewColinfo) {
		this.systemGroupViewColinfo = systemGroupViewColinfo;
	}

	/**
	 * Replaces only the field; the table and the sorter built in createPanel keep the model they
	 * were given.
	 */
	public void setPortfolioSystemGroupTHModel(PortfolioSystemGroupTHModel portfolioSystemGroupTHModel) {
		this.portfolioSystemGroupTHModel = portfolioSystemGroupTHModel;
	}

	public void setIndexSymbolMarketData(PortfolioSystemGroupRow indexSymbolMarketData) {
		this.indexSymbolMarketData = indexSymbolMarketData;
	}

	public void setCollepseEquityOrOptionButton(WebButton collepseEquityOrOptionButton) {
		this.collepseEquityOrOptionButton = collepseEquityOrOptionButton;
	}

	public void setCollepseButton(WebButton collepseButton) {
		this.collepseButton = collepseButton;
	}

	public void setShrinkButton(WebButton shrinkButton) {
		this.shrinkButton = shrinkButton;
	}

	/**
	 * The header press handler and assignSorter read this field, so a new sorter is installed on
	 * the table at the next assignSorter call.
	 */
	public void setTableViewSorter(TableRowSorter<TableModel> tableViewSorter) {
		this.tableViewSorter = tableViewSorter;
	}

	public void setPortfolioSystemGroupViewModeEnum(PortfolioSystemGroupViewModeEnum portfolioSystemGroupViewModeEnum) {
		this.portfolioSystemGroupViewModeEnum = portfolioSystemGroupViewModeEnum;
	}

	/**
	 * Standalone launcher. Settings and Util start first, and fonts are set before the look and
	 * feel is installed. Positions load before the panel is built because its constructor reads
	 * them to make the first rows.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.install(DefaultSkin.class);
		TradePositionActivities tradePositionActivities = new TradePositionActivities();
		tradePositionActivities.loadData();
		PortfolioSystemGroupPanel portfolioGroupPanel = new PortfolioSystemGroupPanel();
		portfolioGroupPanel.loadData();
		ComponentFactory.createFrame("Portfolio", portfolioGroupPanel);
	}
}
