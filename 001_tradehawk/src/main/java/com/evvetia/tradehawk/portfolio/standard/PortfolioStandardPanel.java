/*
 * Shows the account's positions as a table with one row per symbol and a total row placed first,
 * and keeps those rows current from two feeds. Position lists from TradePositionActivities create
 * and refresh rows through updatePositions, while streamed trade, quote and summary records reach
 * updateData through onTrade, onQuote and onSummary and are merged into matching rows.
 * calculateValues then derives greeks, beta-adjusted delta, display cost, display value and P&L
 * per row and writes sums into the total row. Dispatcher messages rebuild the column set, reload
 * positions, resubscribe symbols and track watchlists, and clicks on rows open a ticket or a
 * context menu that sends orders and messages. The constructor builds the table, and loadData must
 * run afterwards to register the listeners and apply the saved column order and sorter to that
 * table.
 */
package com.evvetia.tradehawk.portfolio.standard;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JTable;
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

public class PortfolioStandardPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	/**
	 * Warning text shown whenever a row's position has a cost basis of exactly 0.0; the ticket
	 * click and the menu actions show it but still go on to send their order or message.
	 */
	public static final String THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE = "This contract has 0.0 cost.  Please check your price.";

	private static final long serialVersionUID = 1L;
	private static final String EMPTY_STRING = "";

	/**
	 * Record-type tags handed to updateData; SUMMARY is the one tag the code tests, because
	 * previous close is taken from summary records alone.
	 */
	protected static final String SUMMARY = "SUMMARY";
	protected static final String QUOTE = "QUOTE";
	protected static final String TRADE = "TRADE";

	/**
	 * Comma-joined symbol list last given to addStockSubscription; subscribe removes exactly this
	 * string before it builds and stores the next one.
	 */
	String oldSubscription = "";

	/**
	 * Table model whose data list holds PortfolioRowModel objects, with the total row at index 0
	 * that calculateValues reads as the totals target.
	 */
	PortfolioTHModel portfolioFlatModel = new PortfolioTHModel();
	THTable portfolioFlatTable = null;
	/**
	 * Column descriptors from createColumns; the model and THTable are built from this field, not
	 * from createPanel's columnInfo argument.
	 */
	ArrayList<THColumnInfo> flatViewColinfo = new ArrayList<THColumnInfo>();
	/**
	 * The random UUID suffix gives each panel instance its own key, which is used for
	 * addStockSubscriber and returned by getKey.
	 */
	String KEY = "Portfolio_" + UUID.randomUUID().toString();
	/**
	 * Raised by the column-model listener on every move or margin event of a drag, then read and
	 * cleared on header mouse release, so the layout is stored once per gesture rather than for
	 * each intermediate event.
	 */
	private boolean dragComplete = false;
	OGreeks greeks = new OGreeks();
	/**
	 * Shared instance from THMath.getTHMath(); its per-symbol market data gates and feeds the beta
	 * calculation, and new symbols are added to it from updatePositions.
	 */
	THMath thMath;

	/**
	 * Row object kept outside the table that holds bid, ask and last for the index symbol from
	 * portfolio settings; the mid of its bid and ask is the divisor in beta-weighted delta.
	 */
	PortfolioRowModel indexSymbolMarketData = new PortfolioRowModel();
	/**
	 * Sorter over the flat model; assignSorter installs a comparator per column on this same
	 * instance each time it runs.
	 */
	TableRowSorter<TableModel> flatViewSorter = new TableRowSorter<TableModel>(portfolioFlatModel);
	/**
	 * Filled by the background fetch in createWatchlist and changed by watchlist add and delete
	 * messages; the context menu lists whatever entries exist at the moment it is built.
	 */
	List<Watchlist> watchlists = new ArrayList<>();

	/**
	 * The subscriber must be registered under KEY before subscribe sends symbols, so incoming
	 * records are routed back here; setColumnOrder and assignSorter need the table that the
	 * constructor already built.
	 */
	public void loadData() {

		Util.theClient.addStockSubscriber(this, KEY);

		Util.messageDispacher.addListener(this);

		// The rows were filled during construction, so this first subscription covers the current
		// positions, their underlyings and the index symbol.
		this.subscribe();
		this.setColumnOrder();
		this.assignSorter();

		createWatchlist();
	}

	/**
	 * The watchlist fetch runs on its own named thread so the remote call does not hold up the
	 * caller; a null record or a null watchlists wrapper leaves the list untouched, and each call
	 * appends whatever the fetch returns.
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
	 * thMath is assigned before init because init leads to updatePositions, whose new-row test
	 * calls thMath.getSymbolMarketData before it checks isFromMessage.
	 */
	public PortfolioStandardPanel() {
		thMath = THMath.getTHMath();
		this.init();
	}

	/**
	 * createTopPanel puts the table at CENTER before the header panel goes to NORTH, and the index
	 * symbol is read from settings so updateData can match records for it.
	 */
	private void init() {
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		this.createTopPanel(bot);

		this.indexSymbolMarketData.setSymbol(Util.userSettings.getPortfolioSettings().getSymbol());

		add(bot, BorderLayout.NORTH);
	}

	private void createTopPanel(WebPanel bot) {
		WebPanel gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());
		this.add(gridPanel, BorderLayout.CENTER);
		// The table panel fills the centre of its grid panel; bot is not used by this method.
		gridPanel.add(createPortfolioTablePanel());
	}

	private WebPanel createPortfolioTablePanel() {
		// createPanel reads the flatViewColinfo field, so the columns are stored in the field
		// before the call.
		this.flatViewColinfo = createColumns();
		List<PortfolioRowModel> rows = populateRows();
		return createPanel(rows, flatViewColinfo, new PortfolioTableCellRender());
	}

	/**
	 * Returns the settings' own column objects, so renaming them here changes the settings entries
	 * too. A column named Delta becomes "B Delta" under beta-weighted delta or "$ Delta" under
	 * dollar delta; once renamed it no longer equals "Delta", so a later call does not add a
	 * second prefix.
	 */
	private static ArrayList<THColumnInfo> createColumns() {

		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		for (THColumnInfo column : Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns()) {

			if ("Delta".equals(column.getName())
					&& BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation())) {
				column.setName("B " + column.getName());
			} else if ("Delta".equals(column.getName())
					&& BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation())) {
				column.setName("$ " + column.getName());
			}
			data.add(column);
		}
		return data;
	}

	/**
	 * Appends a column descriptor with just a name and width; its id and order are left at
	 * whatever THColumnInfo starts with.
	 */
	public static void createCell(ArrayList<THColumnInfo> data, String name, int width) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		data.add(info);
	}

	/**
	 * Builds the scroll pane and THTable, wires the header listeners that save column layout, and
	 * installs the click handler for tickets and the context menu. rows must be an ArrayList,
	 * because it is cast before being handed to the model.
	 */
	public WebPanel createPanel(List<PortfolioRowModel> rows, ArrayList<THColumnInfo> columnInfo, PortfolioTableCellRender portfolioTableCellRender) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		p.setPreferredHeight(4);
		p.setMaximumHeight(4);

		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, BorderLayout.CENTER);

		// The model gets its columns and data before THTable is constructed from it.
		this.portfolioFlatModel.setColumns(this.flatViewColinfo);
		this.portfolioFlatModel.setData((ArrayList<PortfolioRowModel>) rows);

		this.portfolioFlatTable = new THTable(this.portfolioFlatModel, portfolioTableCellRender, this.flatViewColinfo);
		// With auto-resize off, each column keeps its own width instead of being stretched to the
		// viewport, so widths from settings apply and the scroll pane scrolls sideways when
		// needed.
		portfolioFlatTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		portfolioFlatTable.getTableHeader().addMouseListener(new MouseAdapter() {
			// stores the column layout once a drag or resize has finished
			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragComplete) {
					handleColumnMoved();
				}

				dragComplete = false;
			}
		});

		// Only moves and margin changes matter here: they fire repeatedly during a drag or resize
		// and just raise dragComplete for the header's release handler.
		portfolioFlatTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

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

		this.portfolioFlatTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The view column is mapped to the model column and then to the column's actual
				// id, so the action follows the column's identity however the user has reordered
				// the columns.
				int columnIndex = portfolioFlatTable.columnAtPoint(e.getPoint());
				int column = portfolioFlatTable.convertColumnIndexToModel(columnIndex);
				int id = ((PortfolioTHModel) portfolioFlatTable.getModel()).getActualColumnOrder(column);

				int row = portfolioFlatTable.rowAtPoint(e.getPoint());
				// The view row is mapped back to the model's data index, so the right row is used
				// while the table is sorted.
				int modelRow = portfolioFlatTable.convertRowIndexToModel(row);

				PortfolioRowModel rowModel = (PortfolioRowModel) portfolioFlatModel.getData().get(modelRow);
				// A click in the column with id 3, the column the sorter orders by quantity,
				// serialises the row and posts it as a send-to-ticket message.
				if (id == 3) {
					
					if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
							.doubleValue() == 0.0) {
						NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
					}
					
					// Gson writes the whole row model, including its nested position and option
					// contract, into the message text.
					Gson gson = new GsonBuilder().create();
					String rowModelJsonStr = gson.toJson(rowModel);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET, rowModelJsonStr);
				}

				// The column with id 0, the column assignSorter leaves unsortable, opens the
				// context menu on any mouse button press.
				if ((id == 0)) {
					// Show Menu
					WebPopupMenu menu = new WebPopupMenu();
					// The row is serialised once when the menu is built, so the messages sent from
					// the Send To items carry values from press time, not later market updates.
					String rowModelJsonStr = new Gson().toJson(rowModel);

					WebMenu tradeMenu = ComponentFactory.getWebMenu("Trade");
					menu.add(tradeMenu);

					// The close items read the live row object, so the confirmed price is the bid
					// at click time. Any answer other than YES, including closing the dialog,
					// cancels the order.
					JMenuItem item = ComponentFactory.getMenuItem("Close at Bid");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							if (Util.userSettings.getTradingSettings().isOrderConfirmation()) {
								int n = WebOptionPane.showConfirmDialog(null,
										"Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  "
												+ Util.fDouble(rowModel.getBid()));

								if (n != WebOptionPane.YES_OPTION) {
									return;
								}
							}

							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							// sendOrder picks the side from the quantity's sign and sends the
							// absolute quantity as a limit order at the bid.
							sendOrder(rowModel, "BID");
						}
					});
					tradeMenu.add(item);

					// Same flow as the bid item, with the row's stored midpoint in the dialog and
					// a MID limit price computed fresh by sendOrder.
					item = ComponentFactory.getMenuItem("Close at Mid");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							if (Util.userSettings.getTradingSettings().isOrderConfirmation()) {
								int n = WebOptionPane.showConfirmDialog(null,
										"Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  "
												+ Util.fDouble(rowModel.getMidPoint()));
								if (n != WebOptionPane.YES_OPTION) {
									return;
								}
							}

							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "MID");
						}
					});
					tradeMenu.add(item);

					// Same flow again, priced at the row's current ask.
					item = ComponentFactory.getMenuItem("Close at Ask");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							if (Util.userSettings.getTradingSettings().isOrderConfirmation()) {
								int n = WebOptionPane.showConfirmDialog(null,
										"Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + "  "
												+ Util.fDouble(rowModel.getAsk()));
								if (n != WebOptionPane.YES_OPTION) {
									return;
								}
							}

							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "ASK");
						}
					});
					tradeMenu.add(item);

					tradeMenu.addSeparator();
					// Market close: the dialog shows no price, and sendOrder sends a MARKET order
					// with its price left at 0.
					item = ComponentFactory.getMenuItem("Close Market");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (Util.userSettings.getTradingSettings().isOrderConfirmation()) {
								int n = WebOptionPane.showConfirmDialog(null,
										"Send order for " + Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()) + " at MARKET ");

								if (n != WebOptionPane.YES_OPTION) {
									return;
								}
							}

							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							sendOrder(rowModel, "MARKET");

						}
					});
					tradeMenu.add(item);

					// #Adding ..Send to Menu options
					WebMenu sendToMenu = ComponentFactory.getWebMenu("Send To ");
					menu.add(sendToMenu);

					// One item per loaded watchlist; the message is JSON with a one-element
					// symbols array holding this row's symbol and the chosen watchlist's id under
					// watchProfileId.
					WebMenu watchlistMenu = ComponentFactory.getWebMenu("Watch List");
					for (Watchlist watchlist : watchlists) {
						JMenuItem profileMenuItem = new JMenuItem(watchlist.getName());
						profileMenuItem.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								try {

									List<String> symbols = new ArrayList<>();
									symbols.add(rowModel.getSymbol());

									JSONObject watchListInfo = new JSONObject();
									watchListInfo.put("symbols", symbols);
									watchListInfo.put("watchProfileId", watchlist.getId());
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_WATCHLIST, watchListInfo.toString());
								} catch (Exception e2) {
									// A failure building or posting the message is passed to
									// handleException and the menu stays usable.
									Util.handleException(e2);
								}
							}
						});
						watchlistMenu.add(profileMenuItem);
					}
					sendToMenu.add(watchlistMenu);

					// The options grid receives only the row's symbol as plain text.
					item = ComponentFactory.getMenuItem("Options Grid");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SYMBOL_TO_OPTIONS_GRID, rowModel.getSymbol());
						}
					});
					sendToMenu.add(item);

					// Tower takes its symbol and quantity from the position object rather than the
					// row and sends them as a small JSON object.
					item = ComponentFactory.getMenuItem("Tower");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							String symbol = null;
							Double quantity = new Double(0);

							symbol = rowModel.getStockPosition().getPosition().getSymbol();
							quantity = rowModel.getStockPosition().getPosition().getQuantity();

							JsonObject jsonObject = new JsonObject();
							jsonObject.addProperty("symbol", symbol);
							jsonObject.addProperty("quantity", quantity);

							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER, jsonObject.toString());
						}
					});
					sendToMenu.add(item);

					// If building the tower item fails, the error goes to handleException and the
					// rest of the Send To menu is still built.
					try {
						JMenuItem createTowerMenuItem = Util.createTowerMenuItem(rowModel.getStockPosition().getPosition().getSymbol());
						sendToMenu.add(createTowerMenuItem);
					} catch (Exception ex) {
						Util.handleException(ex);
					}

					// The row JSON is wrapped in square brackets to form a one-element array for
					// StrategiesPopupPanel; the pop-over opens below the clicked component and
					// closes when it loses focus.
					item = ComponentFactory.getMenuItem("Strategies");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e1) {
							WebPopOver popOver = new WebPopOver(PortfolioStandardPanel.this);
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
					sendToMenu.add(item);

					sendToMenu.addSeparator();
					// An option whose days to expiry are below zero is refused with a
					// notification; a zero cost basis only warns and the row JSON is still sent.
					item = ComponentFactory.getMenuItem("Send to Ticket");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (rowModel.getOptionContract() != null && rowModel.getOptionContract().getDTE() < 0) {
								NotificationManager.showNotification("This contract has expired and cannot be traded", NotificationIcon.error.getIcon());
								return;
							}

							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET, rowModelJsonStr);
						}
					});
					sendToMenu.add(item);

					// Posts the press-time row JSON to build an OCO order at cost; a zero cost
					// basis only warns.
					item = ComponentFactory.getMenuItem("OCO at Cost");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST, rowModelJsonStr);
						}
					});

					sendToMenu.add(item);

					// Same as the previous item, but posts the message that builds the OCO at the
					// mid market price.
					item = ComponentFactory.getMenuItem("OCO at Mid Market");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (rowModel.getStockPosition()!= null && rowModel.getStockPosition().getPosition()!=null &&  rowModel.getStockPosition().getPosition().getCostBasis()
									.doubleValue() == 0.0) {
								NotificationManager.showNotification(THIS_CONTRACT_HAS_0_0_COST_PLEASE_CHECK_YOUR_PRICE, NotificationIcon.error.getIcon());
							}
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT, rowModelJsonStr);
						}
					});

					sendToMenu.add(item);

					// Roll is offered for option symbols alone and sits at the top level of the
					// menu rather than under Send To.
					if (Util.isOption(rowModel.getSymbol())) {
						item = ComponentFactory.getMenuItem("Roll");
						item.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_ROLL, rowModelJsonStr);
							}
						});
						menu.add(item);
					}
					// Inside this listener e still refers to the table's mouse press, because the
					// action parameter is named e1; its point positions the pop-over.
					item = ComponentFactory.getMenuItem("Trailing Stop");
					item.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e1) {
							WebPopOver popOver = new WebPopOver(PortfolioStandardPanel.this);
							// Quantity is truncated to an int for the trailing stop, so 2.7
							// becomes 2.
							TrailingStop ts = new TrailingStop(popOver, rowModel.getSymbol(),rowModel.getQuantity().intValue(),rowModel.getCost());
							WebPanel container = ComponentFactory.getWebPanel();
							container.setLayout(new BorderLayout());
							container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
							container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
							container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
							container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
							container.add(ts.getOrderPanel(),BorderLayout.CENTER);
							popOver.add(container);
							// This pop-over stays open on focus loss, unlike the strategies one,
							// and resize runs after the order panel is placed so its size is known
							// before show.
							popOver.setCloseOnFocusLoss(false);
							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);
							ts.resize();
							popOver.show(e.getPoint().x,e.getPoint().y);
						}
					});
					menu.add(item);

					String symbol = rowModel.getSymbol();
					// Open orders are fetched by the position's symbol and then filtered by the
					// row's symbol; this lookup runs on each menu-opening press.
					List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(rowModel.getStockPosition().getPosition().getSymbol());
					List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(symbol, orders);

					// prepareMenuItems adds entries for the filtered open orders to the same menu
					// before it is shown.
					PortfolioUtils.prepareMenuItems(menu, filterorders, e.getPoint(), PortfolioStandardPanel.this.portfolioFlatTable);

					menu.show(e.getComponent(), e.getX(), e.getY());

				}

			}

		});
		// The table becomes the scroll pane's view only after all its listeners are attached.
		sp.setViewportView(portfolioFlatTable);

		return p;
	}

	/**
	 * For each view column, finds the settings entry whose id equals the column's actual id and
	 * stores the column's width and view position. Because col comes from view index i, the stored
	 * order equals i; dragging the column with id 7 into third place gives its entry order 2. The
	 * settings objects are changed in place.
	 */
	public void handleColumnMoved() {
		for (int i = 0; i < portfolioFlatTable.getColumnCount(); i++) {
			TableColumn col = portfolioFlatTable.getColumnModel().getColumn(i);
			for (THColumnInfo thColumnInfo : Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns()) {
				if (thColumnInfo.getId() == ((PortfolioTHModel) portfolioFlatTable.getModel()).getActualColumnOrder(col.getModelIndex())) {
					thColumnInfo.setWidth(col.getWidth());
					thColumnInfo.setOrder(portfolioFlatTable.convertColumnIndexToView(col.getModelIndex()));
					break;
				}
			}

		}

	}

	/**
	 * The total row is added first, then updatePositions appends position rows; isFromMessage is
	 * false here, so no market-data fetch threads are started.
	 */
	private List<PortfolioRowModel> populateRows() {

		ArrayList<PortfolioRowModel> rows = new ArrayList<PortfolioRowModel>();

		PortfolioRowModel totalRowModel = new PortfolioRowModel();
		totalRowModel.setTotalRow(true);
		rows.add(totalRowModel);

		updatePositions(rows, false);
		return rows;
	}

	/**
	 * Merges one streamed record in three steps: the index symbol's prices, the underlying prices
	 * of option rows whose underlying matches, and the direct fields of the row whose symbol
	 * matches. A null field keeps the previous value, and last is also kept when it is an empty
	 * string.
	 */
	private void updateData(OEvvetiaMarketData_Rec data, String recType) {
		if (data.getSymbol().equals(this.indexSymbolMarketData.getSymbol())) {
			this.indexSymbolMarketData.setBid(data.getBid() == null ? this.indexSymbolMarketData.getBid() : Double.valueOf(data.getBid()));
			this.indexSymbolMarketData.setAsk(data.getAsk() == null ? this.indexSymbolMarketData.getAsk() : Double.valueOf(data.getAsk()));
			this.indexSymbolMarketData.setLastPrice((data.getLast() != null && !EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : this.indexSymbolMarketData.getLastPrice());
		}

		if (this.portfolioFlatModel != null) {
			// An exception inside one row's update skips the rest of that row's steps and
			// continues with the next row.
			this.portfolioFlatModel.getData().stream().forEach(portfolioObj -> {
				try {
					PortfolioRowModel portfolioRowModel = (PortfolioRowModel) portfolioObj;
					// Option rows keep their underlying's bid, ask and trade, which
					// calculateValues averages as the stock price for greeks.
					if (!portfolioRowModel.isTotalRow() && Util.isOption(portfolioRowModel.getSymbol())) {
						if ((data.getSymbol().equals(portfolioRowModel.getUnderlyingSymbol()))) {
							portfolioRowModel.setUnderlyingBid(data.getBid() == null ? portfolioRowModel.getUnderlyingBid() : data.getBid());
							portfolioRowModel.setUnderlyingAsk(data.getAsk() == null ? portfolioRowModel.getUnderlyingAsk() : Double.valueOf(data.getAsk()));
							portfolioRowModel.setUnderlyingTrade((data.getLast() != null && !EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : portfolioRowModel.getUnderlyingTrade());
						}
					}
					// The total row is never updated from a record, even if a symbol matched it.
					if (!portfolioRowModel.isTotalRow() && data.getSymbol().equals(portfolioRowModel.getSymbol())) {
						// Open interest keeps its previous value when it is absent, like the other
						// fields.
						portfolioRowModel.setOpenInterest(data.getOpenInterest() == null ? portfolioRowModel.getOpenInterest() : Double.valueOf(data.getOpenInterest()));
						portfolioRowModel.setLastPrice((data.getLast() != null && !EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : portfolioRowModel.getLastPrice());

						if (Util.isOption(portfolioRowModel.getSymbol()) ) {
							// The option contract's own bid and ask are refreshed too, because
							// calculateValues takes the option mid from the contract, not from the
							// row.
							portfolioRowModel.getOptionContract().setBid(data.getBid() == null ? portfolioRowModel.getOptionContract().getBid() : data.getBid());
							portfolioRowModel.getOptionContract().setAsk(data.getAsk() == null ? portfolioRowModel.getOptionContract().getAsk() :  Double.valueOf(data.getAsk()));
						}

						portfolioRowModel.setBid(data.getBid() == null ? portfolioRowModel.getBid() : Double.valueOf(data.getBid()));
						portfolioRowModel.setAsk(data.getAsk() == null ? portfolioRowModel.getAsk() : Double.valueOf(data.getAsk()));

						// Previous close comes from summary records alone, and a "NaN" string
						// leaves it unchanged.
						if (SUMMARY.equals(recType)) {
							portfolioRowModel.setPreviousClose(data.getPrevClose() == null ? portfolioRowModel.getPreviousClose() : !"NaN".equals(data.getPrevClose()) ? Double.valueOf(data.getPrevClose()) : portfolioRowModel.getPreviousClose());

						}
						// A volume that does not parse as a long throws here, so trade, change,
						// midpoint and value are not updated for that row on this record.
						portfolioRowModel.setVolume(data.getCvol() == null ? portfolioRowModel.getVolume() : Long.parseLong(data.getCvol()));

						// Trade mirrors last price after last may have been updated above.
						portfolioRowModel.setTrade(portfolioRowModel.getLastPrice());

						Double change = 0.0;
						// Example: last 10.50 and previous close 10.00 give a change of 0.50.
						// changePct divides by previous close: 0.50 / 10.00 * 100 = 5.
						change = portfolioRowModel.getLastPrice() - portfolioRowModel.getPreviousClose();
						portfolioRowModel.setChangeDollar(change);

						double currentStockPrice = 0;
						Double bid = portfolioRowModel.getBid();
						Double ask = portfolioRowModel.getAsk();
						// Example: bid 1.20 and ask 1.30 give a midpoint of 1.25.
						currentStockPrice = (bid + ask) / 2.0;

						portfolioRowModel.setMidPoint(currentStockPrice);

						// A previous close of 0 gives a change percentage of 0 rather than a
						// division by zero.
						double changePct = (portfolioRowModel.getPreviousClose() != 0 ? (change / portfolioRowModel.getPreviousClose()) * 100 : 0);
						portfolioRowModel.setChangePercentage(changePct);

						double value = 0.0;

						// The P&L setting picks the price behind value: last trade, midpoint, or
						// for MARKET the bid when long and the ask when the quantity is zero or
						// negative.
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)) {
							value = portfolioRowModel.getLastPrice();
						}
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)) {
							value = (bid + ask) / 2.0;
							if (Util.isOption(portfolioRowModel.getSymbol())) {
								value = ((bid + ask) / 2.0);
							}
						}
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)) {
							value = portfolioRowModel.getQuantity() > 0 ? bid : ask;
						}

						// Equities are valued at price times quantity and options at price times
						// quantity times 100; an option mid of 2.50 on 3 contracts gives 750, and
						// a negative quantity gives a negative value.
						if (Util.isEquity(portfolioRowModel.getSymbol())) {
							portfolioRowModel.setValue(value * portfolioRowModel.getQuantity());
						}
						if (Util.isOption(portfolioRowModel.getSymbol())) {
							double val = 100 * (value * portfolioRowModel.getQuantity());
							portfolioRowModel.setValue(val);
						}

					}
				} catch (Exception e) {
				}

			});

		}

	}

	/**
	 * Copies the columns in view order, empties the column model, then re-adds them in the order
	 * stored in settings. It relies on column i of the freshly built table matching settings entry
	 * i, which holds when loadData calls it right after construction. Example: stored orders 1, 0,
	 * 2 add column 1, then column 0, then column 2.
	 */
	public void setColumnOrder() {

		TableColumn column[] = new TableColumn[portfolioFlatTable.columns.size()];

		for (int i = 0; i < column.length; i++) {
			column[i] = portfolioFlatTable.getColumnModel().getColumn(i);
		}

		while (portfolioFlatTable.getColumnModel().getColumnCount() > 0) {
			portfolioFlatTable.getColumnModel().removeColumn(portfolioFlatTable.getColumnModel().getColumn(0));
		}

		// For each slot ndx, x becomes the list index of the entry whose order equals ndx; when no
		// entry has that order, x runs to the list size and nothing is added for that slot.
		for (int ndx = 0; ndx < Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns().size(); ndx++) {
			int x = 0;
			for (THColumnInfo rec : Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns()) {
				if (ndx == rec.getOrder()) {
					column[x].setWidth(rec.getWidth());
					column[x].setPreferredWidth(rec.getWidth());
					break;
				}
				x++;
			}

			if (x < column.length) {
				portfolioFlatTable.getColumnModel().addColumn(column[x]);
			}

		}
	}

	/**
	 * Installs a comparator per settings column index i, making the column with id 0 unsortable,
	 * then hands the sorter to the table. The comparator is typed on PortfolioRowModel, so it
	 * works only when the model gives whole row objects to the sorter as cell values. It is re-run
	 * after column changes and position updates to match the current column list.
	 */
	public void assignSorter() {

		if (Util.userSettings.getPortfolioSettings() != null
				&& Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns() != null) {

			for (int i = 0; i < Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns().size(); i++) {
				try {

					THColumnInfo column = Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns().get(i);

					// Sorter indexes here are settings list positions, which line up with model
					// columns because the model's columns are the settings list.
					if (0 == column.getId()) {
						flatViewSorter.setSortable(i, false);
					} else {
						final int col = i;
						// col and column are captured when the comparator is installed, so a later
						// change to the settings list needs another assignSorter call.
						flatViewSorter.setComparator(i, new Comparator<PortfolioRowModel>() {
							@Override
							public int compare(PortfolioRowModel o1, PortfolioRowModel o2) {
								try {
									int retval = 0;
									// Sort keys are copied from the sorter at each comparison to
									// find this column's current direction.
									List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(flatViewSorter.getSortKeys());
									// the total row stays on top whatever the sort direction
									if ((o1.isTotalRow() || o2.isTotalRow())  && sortKeys.size() > 0 && getSortOrder(col, sortKeys).equals(SortOrder.ASCENDING)) {
										return 1;
									} else if ((o1.isTotalRow() || o2.isTotalRow())  && sortKeys.size() > 0 && getSortOrder(col, sortKeys).equals(SortOrder.DESCENDING)) {
										return -1;
									} else {
										
										// The id picks the compared field: 14 open interest, 1
										// symbol text through checkForNull, 2 days to expiry, 3
										// quantity, 4 and 5 P&L dollars and percent, 6 value, 7
										// cost, 8 bid, 9 ask, 10 trade, 11 and 12 change dollars
										// and percent, 13 volume, 15 to 19 delta, gamma, vega,
										// theta and rho, 20 beta.
										if (14 == column.getId()) {
											double leftValue = o1.getOpenInterest();
											double rightValue = o2.getOpenInterest();
											retval = Double.compare(leftValue, rightValue);
										} else if (1 == column.getId()) {
											String leftValue = PortfolioUtils.checkForNull(o1.getSymbol());
											String rightValue = PortfolioUtils.checkForNull(o2.getSymbol());
											retval = leftValue.compareTo(rightValue);
										} else if (2 == column.getId()) {
											// Non-option rows count as 0 days; the days are
											// formatted and parsed back, and text that does not
											// parse throws into the catch, which makes the pair
											// compare equal.
											String leftValue = o1.getOptionContract() == null ? "0" : Util.fInteger(o1.getOptionContract().getDTE());
											String rightValue = o2.getOptionContract() == null ? "0" : Util.fInteger(o2.getOptionContract().getDTE());
											retval = Double.compare(Double.parseDouble(leftValue), Double.parseDouble(rightValue));
										} else if (3 == column.getId()) {
											retval = Double.compare(o1.getQuantity(), o2.getQuantity());
										} else if (4 == column.getId()) {
											double leftValue = o1.getPandlDollar();
											double rightValue = o2.getPandlDollar();
											retval = Double.compare(leftValue, rightValue);
										} else if (5 == column.getId()) {
											double leftValue = o1.getPandlPercentage();
											double rightValue = o2.getPandlPercentage();
											retval = Double.compare(leftValue, rightValue);
										} else if (6 == column.getId()) {
											double leftValue = o1.getValue();
											double rightValue = o2.getValue();
											retval = Double.compare(leftValue, rightValue);
										} else if (7 == column.getId()) {
											double leftValue = o1.getCost();
											double rightValue = o2.getCost();
											retval = Double.compare(leftValue, rightValue);
										} else if (8 == column.getId()) {
											double leftValue = o1.getBid();
											double rightValue = o2.getBid();
											retval = Double.compare(leftValue, rightValue);
										} else if (9 == column.getId()) {
											double leftValue = o1.getAsk();
											double rightValue = o2.getAsk();
											retval = Double.compare(leftValue, rightValue);
										} else if (10 == column.getId()) {
											double leftValue = o1.getTrade();
											double rightValue = o2.getTrade();
											retval = Double.compare(leftValue, rightValue);
										} else if (11 == column.getId()) {
											double leftValue = o1.getChangeDollar();
											double rightValue = o2.getChangeDollar();
											retval = Double.compare(leftValue, rightValue);
										} else if (12 == column.getId()) {
											double leftValue = o1.getChangePercentage();
											double rightValue = o2.getChangePercentage();
											retval = Double.compare(leftValue, rightValue);
										} else if (13 == column.getId()) {
											long leftValue = o1.getVolume();
											long rightValue = o2.getVolume();
											retval = Long.compare(leftValue, rightValue);
										} else if (15 == column.getId()) {
											double leftValue = o1.getDelta();
											double rightValue = o2.getDelta();
											retval = Double.compare(leftValue, rightValue);
										} else if (18 == column.getId()) {
											double leftValue = o1.getTheta();
											double rightValue = o2.getTheta();
											retval = Double.compare(leftValue, rightValue);
										} else if (16 == column.getId()) {
											double leftValue = o1.getGamma();
											double rightValue = o2.getGamma();
											retval = Double.compare(leftValue, rightValue);
										} else if (19 == column.getId()) {
											double leftValue = o1.getRho();
											double rightValue = o2.getRho();
											retval = Double.compare(leftValue, rightValue);
										} else if (17 == column.getId()) {
											double leftValue = o1.getVega();
											double rightValue = o2.getVega();
											retval = Double.compare(leftValue, rightValue);
										} else if (20 == column.getId()) {
											double leftValue = o1.getBeta();
											double rightValue = o2.getBeta();
											retval = Double.compare(leftValue, rightValue);
										} else {
											// Any other id compares two identical strings, so such
											// rows compare as equal.
											String leftValue = EMPTY_STRING;
											String rightValue = EMPTY_STRING;
											retval = leftValue.compareTo(rightValue);
										}
									}
									return retval;
								} catch (Exception e) {
								}

								// Any exception during a comparison, such as a null numeric field
								// being unboxed, makes the pair compare as equal.
								return 0;
							}

							// Returns the direction of the sort key whose column equals i, and
							// ASCENDING when no key names it.
							private SortOrder getSortOrder(int i, List<RowSorter.SortKey> sortKeys) {
								for (RowSorter.SortKey sortKey : sortKeys) {
									if (i == sortKey.getColumn()) {
										return sortKey.getSortOrder();
									}
								}
								return SortOrder.ASCENDING;
							}
						});

					}
				} catch (Exception e) {
				}

			}
		}
		this.portfolioFlatTable.setSorter(flatViewSorter);
	}

	/**
	 * Loads positions grouped by symbol and merges them into rows. With no positions, rows is
	 * given to the model, with a total row if it was empty. Otherwise rows is changed in place and
	 * not handed to the model, so callers pass the model's own list or set it afterwards, as
	 * populateRows and the refresh handler do. Rows whose symbols are absent from the map stay in
	 * the list.
	 */
	public void updatePositions(ArrayList<PortfolioRowModel> rows, boolean isFromMessage) {
		try {
			Map<String, List<TradeHawkPosition>> symbolPositions = TradePositionActivities.getSymbolwiseAccountPositions();
			if ((symbolPositions == null || symbolPositions.size() == 0)) {
				// When rows is null or empty, a new list with one total row replaces the local
				// reference; the caller's list object is not changed.
				if (CollectionUtils.isEmpty(rows)) {
					PortfolioRowModel totalRowModel = new PortfolioRowModel();
					totalRowModel.setTotalRow(true);

					rows = new ArrayList<PortfolioRowModel>();
					rows.add(totalRowModel);
				}

				this.portfolioFlatModel.setData(rows);

			} else {

				// sort by symbol

				symbolPositions = symbolPositions.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue, TreeMap::new));

				// for each symbol add a row to the table if none exists yet, then update its position values
				for (Map.Entry<String, List<TradeHawkPosition>> e : symbolPositions.entrySet()) {
					// The map was copied into a TreeMap, so symbols are visited in key order;
					// since keys in a map are unique, the merge function never runs.
					String symbol = e.getKey();
					List<TradeHawkPosition> symbolPositionList = e.getValue();

					// There can be multiple positions for a specific symbol.
					// just one row for symbol in portfolio table
					for (TradeHawkPosition tradeHawkPosition : symbolPositionList) {
						// There is one row per symbol: several positions for the same symbol
						// update the same row, and the last position in the list sets its
						// quantity, cost and position object.
						PortfolioRowModel portfolioRowModel = rows.stream().filter(rowObj -> symbol.equals(rowObj.getSymbol())).findFirst().orElse(null);

						if (portfolioRowModel == null) { // new row
							portfolioRowModel = new PortfolioRowModel();
							
							// Option rows get an OptionContract parsed from the symbol, which
							// later receives bid and ask from updateData and feeds the greeks.
							if (Util.isOption(symbol)) {
								portfolioRowModel.setOptionContract(new OptionContract(symbol));
							}
							
							// Only for message-driven updates, a background thread adds market
							// data for the new symbol; for an option the data comes from its
							// underlying but is stored under the option symbol, and the thread
							// checks again before adding.
							if ((symbol != null) && (thMath.getSymbolMarketData(portfolioRowModel.getSymbol()) == null)&& isFromMessage) {
								// Add to market data if not already existing

								Thread newHistoryThread = new Thread(new Runnable() {
									@Override
									public void run() {
										if (thMath.getSymbolMarketData(symbol) == null) {
											thMath.addSymbolMarketData(symbol, thMath.getSymbolMktData(Util.isOption(symbol) ? Util.getUnderlyingymbol(symbol) : symbol));
										}

									}
								});
								newHistoryThread.setName("add New Position History Thread");
								newHistoryThread.start();

							}

							// New rows go after the existing ones, so rows added in one call
							// follow symbol order behind the total row.
							rows.add(portfolioRowModel);
						}

						portfolioRowModel.setSymbol(symbol);

						// A missing position or quantity sets quantity to 0.0, while a missing
						// cost basis leaves the previous cost in place.
						if (tradeHawkPosition.getPosition() != null && tradeHawkPosition.getPosition().getQuantity() != null) {
							portfolioRowModel.setQuantity(tradeHawkPosition.getPosition().getQuantity());
						} else {
							portfolioRowModel.setQuantity(0.0);
						}

						if (tradeHawkPosition.getPosition() != null && tradeHawkPosition.getPosition().getCostBasis() != null) {
							portfolioRowModel.setCost(tradeHawkPosition.getPosition().getCostBasis());
						}

						portfolioRowModel.setStockPosition(tradeHawkPosition);
						// Every row gets an underlying symbol from Util.getUnderlyingymbol,
						// equities included.
						portfolioRowModel.setUnderlyingSymbol(Util.getUnderlyingymbol(symbol));
					}

				}

			}

			// Comparators are reinstalled after each update; any exception in this method ends the
			// update silently.
			if (this.portfolioFlatModel != null && this.portfolioFlatModel.getData() != null) {
				this.assignSorter();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the first row whose symbol and quantity match, or null. The int is compared with the
	 * unboxed quantity, so 5 matches 5.0 but a fractional quantity never matches.
	 */
	private PortfolioRowModel getSymbolAndQuantityRowModel(String symbol, int quantity) {
		PortfolioRowModel portfolioRowModelObj = null;
		if (this.portfolioFlatModel != null && this.portfolioFlatModel.getData() != null) {
			portfolioRowModelObj = (PortfolioRowModel) this.portfolioFlatModel.getData().stream()
					.filter(portfolioRowModelObj1 -> symbol.equals(((PortfolioRowModel) portfolioRowModelObj1).getSymbol()) && quantity == ((PortfolioRowModel) portfolioRowModelObj1).getQuantity())
					.findFirst().orElse(null);
		}
		return portfolioRowModelObj;
	}

	/**
	 * Handles dispatcher messages in sequence; the position checks are separate ifs, so a
	 * POSITION_CLOSED message both reloads positions and removes the closed row.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {

		// Resubscribes so the index symbol now in settings is part of the stream request.
		if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_INDEX_SYMBOL_CHANGE) {
			this.subscribe();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_FLAT_COLUMN_ADD) {
			if (this.portfolioFlatModel == null) {
				this.portfolioFlatModel = new PortfolioTHModel();
				this.flatViewColinfo = createColumns();
				this.portfolioFlatModel.setColumns(this.flatViewColinfo);
			} else {
				this.portfolioFlatModel.getColumns().clear();
				this.portfolioFlatModel.getColumns().addAll(Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns());
			}

			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {

					// The structure change lets the table recreate its columns from the model;
					// resizeColumns and assignSorter then apply widths and comparators to the new
					// set.
					portfolioFlatModel.fireTableStructureChanged();
					portfolioFlatTable.resizeColumns();
					assignSorter();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_FLAT_COLUMN_REMOVE) {
			// Same rebuild as for an added column, driven by the updated settings list.
			if (this.portfolioFlatModel == null) {
				this.portfolioFlatModel = new PortfolioTHModel();
				this.flatViewColinfo = createColumns();
				this.portfolioFlatModel.setColumns(this.flatViewColinfo);
			} else {
				this.portfolioFlatModel.getColumns().clear();
				this.portfolioFlatModel.getColumns().addAll(Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns());
			}
			
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {

					portfolioFlatModel.fireTableStructureChanged();
					portfolioFlatTable.resizeColumns();
					assignSorter();
				}
			});
		}


			// isFromMessage is true here, so symbols seen for the first time also get market data
			// added to thMath.
			if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED || item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION || item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
				updatePositions(this.portfolioFlatModel.getRows(), true);
			}
			// The closed position's symbol and integer quantity locate the row to drop; when
			// nothing matches, remove receives null and the ArrayList stays as it was.
			if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
				Gson gson = new Gson();
				JsonObject data = gson.fromJson(item.getData(), JsonObject.class);
				JsonObject position = data.get("position").getAsJsonObject();
				if (position.isJsonObject()) {
					PortfolioRowModel portfolioRowModel = getSymbolAndQuantityRowModel(position.get("symbol").getAsString(), position.get("quantity").getAsInt());
					this.portfolioFlatModel.getRows().remove(portfolioRowModel);
				}
				this.subscribe();// unsubscribes ...symbols of all closed positions.
			}

			if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION) {
				this.subscribe();// subscribes ...symbols of the new positions.
			}

			// The model gets a fresh list holding only a total row before positions load, so rows
			// from the previous account are gone before the new ones are merged in.
			if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH) {

				try {
					ArrayList<PortfolioRowModel> rows = new ArrayList<PortfolioRowModel>();

					PortfolioRowModel totalRowModel = new PortfolioRowModel();
					totalRowModel.setTotalRow(true);
					rows.add(totalRowModel);

					this.portfolioFlatModel.setData(rows);
					updatePositions(rows, true);
					this.subscribe(); // the switched account's symbols get their market data, as a new position does
				} catch (Exception e) {
					Util.handleException(e);
				}

			}
		
		// A new watchlist arrives as JSON and is appended, so it appears the next time the context
		// menu is built.
		if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE) {
			String watchlistStr = item.getData();
			Watchlist newWatchlist = new Gson().fromJson(watchlistStr, Watchlist.class);
			watchlists.add(newWatchlist);
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE) {
			// Matches are gathered first and removed afterwards, since removing from the list
			// while iterating over it would throw a ConcurrentModificationException.
			List<Watchlist> toRemove = new ArrayList<>();
			for (Watchlist watchlist : watchlists) {
				if (item.getData().equals(watchlist.getId())) {
					toRemove.add(watchlist);
				}
			}
			watchlists.removeAll(toRemove);
		}

	}

	public void subscribe() {

		Util.theClient.removeStockSubscription(this, this.oldSubscription);

		String symbols = EMPTY_STRING;
		for (Object portfolioObject : this.portfolioFlatModel.getData()) {
			PortfolioRowModel portfolio = (PortfolioRowModel) portfolioObject;
			if (!portfolio.isTotalRow()) {
				symbols += ("," + portfolio.getSymbol());
				if (Util.isOption(portfolio.getSymbol())) {
					symbols += ("," + Util.getUnderlyingymbol(portfolio.getSymbol()));
				}
			}
		}

		if (!StringUtils.isEmpty(Util.userSettings.getPortfolioSettings().getSymbol())) {
			symbols += ("," + Util.userSettings.getPortfolioSettings().getSymbol());
		}

		// Stored so the next call removes exactly this string before subscribing again.
		this.oldSubscription = symbols;
		Util.theClient.addStockSubscription(this, symbols);

	}

	/**
	 * The key registered with addStockSubscriber in loadData.
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Trades, quotes and summaries share updateData; the tag matters only for previous close.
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
	public void onSummary(OEvvetiaMarketData_Rec data) {
		updateData(data, SUMMARY);
	}

	/**
	 * Options are sent with the option symbol plus the underlying as the equity symbol; equities
	 * send their symbol alone. The quantity is sent as the absolute int value, so -2.0 becomes "2"
	 * on a buy side.
	 */
	private void sendOrder(PortfolioRowModel rowModel, String atPrice) {
		String optionSymbol = null;
		String equitySymbol = rowModel.getSymbol();
		boolean isEquity = true;

		if (Util.isOption(rowModel.getSymbol())) {
			optionSymbol = rowModel.getSymbol();
			equitySymbol = rowModel.getUnderlyingSymbol();
			isEquity = false;
		}

		// BID, ASK and MID set a price; MARKET leaves 0, which is formatted and sent with the
		// MARKET order type.
		double price = 0;
		if (atPrice.equalsIgnoreCase("BID")) {
			price = Double.valueOf(rowModel.getBid());
		} else if (atPrice.equalsIgnoreCase("ASK")) {
			price = Double.valueOf(rowModel.getAsk());
		} else if (atPrice.equalsIgnoreCase("MID")) {
			price = (Double.valueOf(rowModel.getBid()) + Double.valueOf(rowModel.getAsk())) / 2;
		}

		String orderType = "LIMIT"; // default order type
		if (atPrice.equalsIgnoreCase("MARKET")) {
			orderType = "MARKET";
		}

		// Every order is a DAY order with the side taken from getSideType.
		OEvvetiaAPI.sendOrderSimple("FALSE", equitySymbol, optionSymbol, "DAY", getSideType(rowModel), String.valueOf(Math.abs(rowModel.getQuantity().intValue())), orderType, Util.fDouble(price), "0.00", isEquity);
	}

	/**
	 * A positive quantity closes by selling; zero or negative closes by buying.
	 */
	private String getSideType(PortfolioRowModel rowModel) {
		if (Double.valueOf(rowModel.getQuantity()) > 0) {
			return getSellType(rowModel);
		} else {
			return getBuyType(rowModel);
		}

	}

	/**
	 * Option rows close with BUY CLOSE, equities with BUY COVER.
	 */
	private String getBuyType(PortfolioRowModel rowModel) {
		if (Util.isOption(rowModel.getSymbol())) {
			return "BUY CLOSE";
		} else {
			return "BUY COVER";
		}

	}

	/**
	 * Option rows close with SELL CLOSE, equities with a plain SELL.
	 */
	private String getSellType(PortfolioRowModel rowModel) {

		if (Util.isOption(rowModel.getSymbol())) {
			return "SELL CLOSE";
		} else {
			return "SELL";
		}

	}

	public PortfolioTHModel getPortfolioFlatModel() {
		return portfolioFlatModel;
	}

	public THTable getPortfolioFlatTable() {
		return portfolioFlatTable;
	}

	public OGreeks getGreeks() {
		return greeks;
	}

	public THMath getThMath() {
		return thMath;
	}

	public PortfolioRowModel getIndexSymbolMarketData() {
		return indexSymbolMarketData;
	}

	public TableRowSorter<TableModel> getFlatViewSorter() {
		return flatViewSorter;
	}

	/**
	 * Only the field is replaced; the table and sorter built on the earlier model are not rewired
	 * by this setter.
	 */
	public void setPortfolioFlatModel(PortfolioTHModel portfolioFlatModel) {
		this.portfolioFlatModel = portfolioFlatModel;
	}

	public void setPortfolioFlatTable(THTable portfolioFlatTable) {
		this.portfolioFlatTable = portfolioFlatTable;
	}

	public void setGreeks(OGreeks greeks) {
		this.greeks = greeks;
	}

	public void setThMath(THMath thMath) {
		this.thMath = thMath;
	}

	public void setIndexSymbolMarketData(PortfolioRowModel indexSymbolMarketData) { 
		this.indexSymbolMarketData = indexSymbolMarketData;
	}

	public void setFlatViewSorter(TableRowSorter<TableModel> flatViewSorter) {
		this.flatViewSorter = flatViewSorter;
	}

	/**
	 * Recomputes derived values for every row, then writes totals into the row at index 0. Per
	 * row: beta, then greeks or equity delta, then display cost, display value and P&L, each
	 * driven by portfolio settings. An exception in one row goes to handleException and the next
	 * row is still processed.
	 */
	public void calculateValues() {

		if (getPortfolioFlatModel() != null && getPortfolioFlatModel().getData() != null) {
			getPortfolioFlatModel().getData().stream().forEach(portfolioRowModelObj -> {

				try {

					PortfolioRowModel portfolioRowModel1 = (PortfolioRowModel) portfolioRowModelObj;
					// Beta is set for any row, the total row included, whenever thMath holds
					// market data for its symbol.
					if (thMath.getSymbolMarketData(portfolioRowModel1.getSymbol()) != null) {
						portfolioRowModel1.setBeta(thMath.calculateBeta(thMath.getSymbolMarketData(portfolioRowModel1.getSymbol())));
					}
					if (!portfolioRowModel1.isTotalRow() && Util.isOption(portfolioRowModel1.getSymbol())) {
						double d = 0.0;
						double g = 0.0;
						double t = 0.0;
						double v = 0.0;
						double r = 0.0;
						double pos = 0.0;

						// Calculate GREEKS for options from the underlying and option mid prices
						double currentStockPrice = (portfolioRowModel1.getUnderlyingAsk() + portfolioRowModel1.getUnderlyingBid()) / 2.0;

						// calcImplied runs before calcGreeks with the same underlying mid, option
						// mid and current time; both work on the contract c, whose greeks are read
						// right after.
						OptionContract c = portfolioRowModel1.getOptionContract();

						greeks.calcImplied(c, currentStockPrice, ((c.getAsk() + c.getBid()) / 2.0), System.currentTimeMillis());
						greeks.calcGreeks(c, currentStockPrice, ((c.getAsk() + c.getBid()) / 2.0), System.currentTimeMillis());

						// Per-contract greeks are scaled by quantity: delta 0.40 on -3 contracts
						// gives -1.2, and CUMULATIVE display multiplies that by 100 to -120.
						d = c.getDelta() * Double.valueOf(portfolioRowModel1.getQuantity());
						g = c.getGamma() * Double.valueOf(portfolioRowModel1.getQuantity());
						t = c.getTheta() * Double.valueOf(portfolioRowModel1.getQuantity());
						v = c.getVega() * Double.valueOf(portfolioRowModel1.getQuantity());
						r = c.getRho() * Double.valueOf(portfolioRowModel1.getQuantity());

						int multi = 1;
						if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)) {
							multi = 100;
						}
						portfolioRowModel1.setDelta((d) * multi);
						portfolioRowModel1.setGamma(g * multi);
						portfolioRowModel1.setTheta(t * multi);
						portfolioRowModel1.setVega(v * multi);
						portfolioRowModel1.setRho(r * multi);

						// Beta-weighted delta is underlying mid times beta times delta divided by
						// the index mid: 100 times 1.2 times 40 over 400 gives 12.
						if (BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation()) && !portfolioRowModel1.isTotalRow() && thMath.getSymbolMarketData(portfolioRowModel1.getSymbol()) != null) {
							Double indexStockPrice = 0.0;
							indexStockPrice = (this.getIndexSymbolMarketData().getBid() + this.getIndexSymbolMarketData().getAsk()) / 2.0;

							Double betaDelta = (currentStockPrice) * portfolioRowModel1.getBeta() * portfolioRowModel1.getDelta() * (1.0 / indexStockPrice);
							portfolioRowModel1.setDelta(betaDelta);

						}

						// The beta setting holds one enum value, so at most one of the
						// beta-weighted and dollar adjustments applies to a row.
						if (BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation()) && !portfolioRowModel1.isTotalRow()) {

							Double delta = portfolioRowModel1.getDelta();
							portfolioRowModel1.setDelta(thMath.dollarDetlaCalculation(delta, currentStockPrice));
						}

					} else { // is equity
						// Equities start from a delta equal to the quantity under CUMULATIVE
						// display and 1.0 otherwise, then get the same beta adjustments using the
						// stock's own mid.
						if (!portfolioRowModel1.isTotalRow()) {
							if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)) {
								portfolioRowModel1.setDelta(portfolioRowModel1.getQuantity());
							} else {
								portfolioRowModel1.setDelta(1.0);
							}
							if (BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation()) && !portfolioRowModel1.isTotalRow() && thMath.getSymbolMarketData(portfolioRowModel1.getSymbol()) != null) {
								Double indexStockPrice = 0.0;
								indexStockPrice = (this.getIndexSymbolMarketData().getBid() + this.getIndexSymbolMarketData().getAsk()) / 2.0;
								Double stockPrice = (portfolioRowModel1.getBid() + portfolioRowModel1.getAsk()) / 2.0;
								// Example: mid 20, beta 1.5, delta 50 and index mid 400 give 20
								// times 1.5 times 50 over 400, which is 3.75.
								Double betaDelta = stockPrice * portfolioRowModel1.getBeta() * portfolioRowModel1.getDelta() * (1.0 / indexStockPrice);
								portfolioRowModel1.setDelta(betaDelta);

							}
							if (BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioSettings().getBetaCalculation()) && !portfolioRowModel1.isTotalRow()) {

								Double stockPrice = (portfolioRowModel1.getBid() + portfolioRowModel1.getAsk()) / 2.0;

								Double delta = portfolioRowModel1.getDelta();
								portfolioRowModel1.setDelta(thMath.dollarDetlaCalculation(delta, stockPrice));
							}
						}
					}

					// Display cost by mode: position cost uses the cost basis, or previous close
					// times quantity (times 100 for options); per-share cost divides the cost
					// basis by quantity (and 100 for options) or uses previous close. The sign
					// flips for quantities below 1 in the previous-close position mode and the
					// cost per-share mode; a cost of 1250 on 5 contracts gives 2.5 per share.
					double cost = 0.0;
					int multiplier = 1;
					if (!portfolioRowModel1.isTotalRow()) {
						if (Util.userSettings.getPortfolioSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)) {
							if (Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.COST)) {
								cost = portfolioRowModel1.getCost();
							} else if (Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
								if (Util.isEquity(portfolioRowModel1.getSymbol())) {
									cost = portfolioRowModel1.getPreviousClose() * portfolioRowModel1.getQuantity();
								} else if (Util.isOption(portfolioRowModel1.getSymbol())) { // options use a 100 multiplier
									cost = portfolioRowModel1.getPreviousClose() * portfolioRowModel1.getQuantity() * 100;
								}
								if (portfolioRowModel1.getQuantity() < 1) {
									multiplier = -1 * multiplier;
								}
							}
						} else if (Util.userSettings.getPortfolioSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
							if (Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.COST)) {
								if (Util.isEquity(portfolioRowModel1.getSymbol())) {
									cost = portfolioRowModel1.getCost() / portfolioRowModel1.getQuantity();
								} else if (Util.isOption(portfolioRowModel1.getSymbol())) { // options use a 100 multiplier
									cost = portfolioRowModel1.getCost() / portfolioRowModel1.getQuantity() / 100;
								}
								if (portfolioRowModel1.getQuantity() < 1) {
									multiplier = -1 * multiplier;
								}
							} else if (Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
								cost = portfolioRowModel1.getPreviousClose();
							}
						}
						cost = cost * multiplier;
					}
					// The total row gets 0 here and is overwritten by the summed display cost
					// further down.
					portfolioRowModel1.setDisplayCost(cost);

					double value = 0.0;
					// The multiplier is reset here because the cost block above may have flipped
					// it. The P&L block below does not use it, since its cost already carries the sign.
					multiplier = 1;
					// Display value is the row value, or per share the value divided by quantity
					// (and by 100 for options), with the sign flipped for quantities below 1; a
					// value of 750 on 3 contracts gives 2.5.
					if (!portfolioRowModel1.isTotalRow()) {
						if (Util.userSettings.getPortfolioSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)) {
							value = portfolioRowModel1.getValue();
						} else if (Util.userSettings.getPortfolioSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
							if (Util.isEquity(portfolioRowModel1.getSymbol())) {
								value = portfolioRowModel1.getValue() / portfolioRowModel1.getQuantity();
							} else if (Util.isOption(portfolioRowModel1.getSymbol())) { // options use a 100 multiplier
								value = portfolioRowModel1.getValue() / portfolioRowModel1.getQuantity() / 100;
							}
							if (portfolioRowModel1.getQuantity() < 1) {
								multiplier = -1 * multiplier;
							}
						}
						value = value * multiplier;
					}
					portfolioRowModel1.setDisplayValue(value);

					// P&L subtracts a position cost from a current value chosen by the P&L
					// setting. The cost is the cost basis, or previous close times quantity (times
					// 100 for options) when costs follow previous close. Example: 2 contracts, bid
					// 1.40, ask 1.60 and cost 260 under MID_POINT give 100 times 3 minus 260,
					// which is 40.
					if (!portfolioRowModel1.isTotalRow()) {
						Double pandl = 0.0;
						double currentPrice = 0.0;

						Double bid = portfolioRowModel1.getBid();
						Double ask = portfolioRowModel1.getAsk();

						Double postionCost = portfolioRowModel1.getCost();
						if (Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(CostCalculationEnum.PREV_CLOSE)) {
							if (Util.isEquity(portfolioRowModel1.getSymbol())) {
								postionCost = portfolioRowModel1.getPreviousClose() * portfolioRowModel1.getQuantity();
							} else if (Util.isOption(portfolioRowModel1.getSymbol())) { // options use a 100 multiplier
								postionCost = portfolioRowModel1.getPreviousClose() * portfolioRowModel1.getQuantity() * 100;
							}
						}

						// LAST_TRADE reuses the value that updateData set from the last price.
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)) {
							pandl = portfolioRowModel1.getValue() - postionCost;
						}
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)) {
							pandl = ((bid + ask) / 2.0) * portfolioRowModel1.getQuantity() - postionCost;
							if (Util.isOption(portfolioRowModel1.getSymbol())) {
								pandl = 100 * (((bid + ask) / 2) * portfolioRowModel1.getQuantity()) - postionCost;
							}

						}
						if (Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)) {
							// MARKET prices longs at the bid and zero or short quantities at the
							// ask, as updateData does for value.
							currentPrice = portfolioRowModel1.getQuantity() > 0 ? bid : ask;
							pandl = currentPrice * portfolioRowModel1.getQuantity() - postionCost;

							if (Util.isOption(portfolioRowModel1.getSymbol())) {
								pandl = 100 * (currentPrice * portfolioRowModel1.getQuantity()) - postionCost;
							}
						}

						portfolioRowModel1.setPandlDollar(pandl);
						// Dividing by the absolute cost keeps the percentage's sign equal to the
						// P&L's; 40 on a cost of 260 gives about 15.38, and a zero cost gives 0.
						Double pandlPer = postionCost == 0 ? 0.0 : (pandl / Math.abs(postionCost)) * 100.0;
						portfolioRowModel1.setPandlPercentage(pandlPer);
					}

				} catch (Exception e) {
					Util.handleException(e);
				}
			});

			// The row at index 0 is taken as the total row; with no data the totals are skipped.
			PortfolioRowModel portfolioTotalRowModel = getPortfolioFlatModel() != null && getPortfolioFlatModel().getData().size() != 0 ? (PortfolioRowModel) getPortfolioFlatModel().getData().get(0) : null;
			if (portfolioTotalRowModel != null) {
				Double value = 0.0;
				Double quantity = 0.0;
				Double pandl = 0.0;
				Double cost = 0.0;
				Double change = 0.0;
				Double changePer = 0.0;
				Double delta = 0.0;
				Double theta = 0.0;
				Double rho = 0.0;
				Double gamma = 0.0;
				Double vega = 0.0;
				Double displayCost = 0.0;
				Double displayValue = 0.0;
				// Sums are taken over the non-total rows alone, so the total row's own values
				// never feed back into the sums.
				for (Object obj : getPortfolioFlatModel().getData()) {
					PortfolioRowModel portfolioRowModel = ((PortfolioRowModel) obj);
					if (!portfolioRowModel.isTotalRow()) {
						value += portfolioRowModel.getValue();
						quantity += portfolioRowModel.getQuantity();
						pandl += portfolioRowModel.getPandlDollar();
						cost += portfolioRowModel.getCost();
						delta = delta + portfolioRowModel.getDelta();
						theta = theta + portfolioRowModel.getTheta();
						rho = rho + portfolioRowModel.getRho();
						gamma = gamma + portfolioRowModel.getGamma();
						vega = vega + portfolioRowModel.getVega();
						displayCost = displayCost + portfolioRowModel.getDisplayCost();
						displayValue = displayValue + portfolioRowModel.getDisplayValue();
					}
				}

				// Value, P&L, cost, delta, theta, display cost and display value receive sums;
				// change, change percent, gamma, rho and vega are set to zero.
				portfolioTotalRowModel.setValue(value);
				portfolioTotalRowModel.setPandlDollar(pandl);
				portfolioTotalRowModel.setCost(cost);
				portfolioTotalRowModel.setChangeDollar(change);
				portfolioTotalRowModel.setChangePercentage(changePer);
				portfolioTotalRowModel.setDelta(delta);
				portfolioTotalRowModel.setTheta(theta);
				portfolioTotalRowModel.setGamma(0.0);
				portfolioTotalRowModel.setRho(0.0);
				portfolioTotalRowModel.setVega(0.0);
				portfolioTotalRowModel.setDisplayCost(displayCost);
				portfolioTotalRowModel.setDisplayValue(displayValue);

			}

		}

	}

	/**
	 * Standalone launch: settings load first because the constructor reads portfolio settings, and
	 * the font fields are assigned before WebLookAndFeel.install. loadData is not called here, so
	 * the frame shows the initial rows without registering for streamed updates.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Portfolio", new PortfolioStandardPanel());
	}

	/**
	 * Returns the UI delegate from WebPanel's getUI without any change.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
