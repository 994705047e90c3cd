/*
 * Shows a strategy's positions in a grouped table: a total row first, then for each underlying
 * symbol a symbol row, its option-expiration and equity group rows, and beneath those one data row
 * per position. setStrategy supplies rows whose positions loadPortfolioData groups by symbol;
 * populateRows turns that map into the flat row list held by the table model. loadData subscribes
 * to market data and starts daemon threads that repaint and recompute every second and fetch
 * per-symbol market data every 15 seconds. Quote, trade and summary callbacks write prices into
 * rows in place, and calculateValues derives greeks, display cost and value and P&L, then rolls
 * the sums up into group and total rows. setStrategy must come before loadData or updateData,
 * because those rebuild rows from the positions it stored.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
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
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupTHModel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupViewModeEnum;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.settings.user.portfoliosettings.BetaCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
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

public class StrategiesPortfolioPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

    private static final long serialVersionUID = 1L;
    /**
     * Shared instance from THMath.getTHMath(); its per-symbol market data cache decides whether a
     * row gets a beta, and the 15-second thread fills it.
     */
    private THMath thMath;
    /**
     * One greeks calculator reused for every option row; only the once-a-second calculation thread
     * calls it, through calculateAndUpdateDataRow.
     */
    private OGreeks greeks = new OGreeks(); 

    /**
     * Not a table row: holds bid, ask and last for the index symbol from the strategies settings;
     * updateRow fills it when a record for that symbol arrives, and its mid price is the divisor
     * in beta-weighted delta.
     */
    private PortfolioSystemGroupRow indexSymbolMarketData = new PortfolioSystemGroupRow();

    //positions
    private ArrayList<THColumnInfo> systemGroupViewColinfo = new ArrayList<THColumnInfo>();
    /**
     * Its data list is what every thread walks and edits in place; populateRows puts the total row
     * at index 0, which calculateValues, getCost, getValue and getTotal rely on.
     */
    private PortfolioSystemGroupTHModel portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
    private THTable portfolioSystemGroupTable = null;
    /**
     * Maps each full position symbol, equity or option, to its positions; loadPortfolioData
     * replaces it on each load and addRowsToModel reads it.
     */
    private Map<String, List<TradeHawkPosition>> symbolPositions = new HashMap<>();
    /**
     * Rows handed in by setStrategy; only the TradeHawkPosition inside each one is used, when
     * loadPortfolioData regroups them by symbol.
     */
    private List<PortfolioSystemGroupRow> portfolioRowsFromOrders = new ArrayList<PortfolioSystemGroupRow>();

    /**
     * Filled on a background thread by createWatchlist and changed by onNewMessage on watchlist
     * add and delete messages.
     */
    private List<Watchlist> watchlists = new ArrayList<Watchlist>();
    /**
     * Ascending by default; picks the TreeMap ordering of underlyings and the sort direction of
     * group rows and of option rows within a group.
     */
    private SortOrder symbolSortOrder = SortOrder.ASCENDING;
    /**
     * The comma-joined symbol list last passed to addStockSubscription, kept so subscribe can
     * remove exactly that subscription before adding the new one.
     */
    private String oldSubscription = "";
    /**
     * Starts in expand mode; decides how subscribe, calculateValues and the two group-total
     * methods walk rows, flat list versus child levels.
     */
    private PortfolioSystemGroupViewModeEnum portfolioSystemGroupViewModeEnum = PortfolioSystemGroupViewModeEnum.expand;

    /**
     * Wraps the model; assignSorter sets which columns are sortable and hands the sorter to the
     * table.
     */
    private TableRowSorter<TableModel> tableViewSorter = new TableRowSorter<TableModel>(portfolioSystemGroupTHModel);
    
    /**
     * A random UUID makes the key distinct per panel, so several panels can register with the
     * stock client and each later removal targets only this one.
     */
    private String KEY = "Strategies_Portfolio_Group_"+UUID.randomUUID().toString();
    /**
     * Record-type tags the three market data callbacks pass to updateData; only SUMMARY makes
     * updateRow update the previous close.
     */
    protected final static String SUMMARY = "SUMMARY";
    protected final static String QUOTE = "QUOTE";
    protected final static String TRADE = "TRADE";
    /**
     * Compared against the last price string so that a blank last price keeps the earlier value
     * instead of failing to parse.
     */
    private static final String EMPTY_STRING = "";
    
    /**
     * Set by the column model listener on a move or width change and read on header mouse release,
     * so column layout is saved only after a drag or resize.
     */
    private boolean dragComplete = false;
    /**
     * Stored by setStrategy and returned by getStrategy; not read by any calculation here.
     */
    private StrategyResponse strategy;
    /**
     * Whole cost basis written by updateNetbasiscost: the negated sum of data-row costs plus the
     * closed P&L from strategyCalculations.
     */
    private double netCostbasis;
    /**
     * netCostbasis divided by the override quantity, the equity share count or the option count
     * times 100, in that order of preference; equal to netCostbasis when all are zero.
     */
    private double netCostbasisPerShare;
    /**
     * Source of the closed P&L that updateNetbasiscost adds to the open cost basis.
     */
    private StrategyCalculations strategyCalculations = new StrategyCalculations();
    /**
     * When true and the spinner holds a nonzero value, that value is the per-share divisor and
     * updateNetbasiscost stops overwriting the spinner with the computed quantity.
     */
    private boolean isOverrideQty = false;
    /**
     * Supplied through setOverrideQuanity and may stay null; updateNetbasiscost reads its value
     * whenever isOverrideQty is true, so a spinner must be set before the override is turned on.
     */
    private WebSpinner overrideQuanity;
    /**
     * Both labels are supplied by setters; updateNetbasiscost shows them when a per-share divisor
     * exists and hides them otherwise, skipping any that are null.
     */
    private WebLabel netCostPerShareLbl;
    private WebLabel netCostValuePerShareLbl;
    
    /**
     * Builds the toolbar and table right away; no subscription or background thread starts until
     * loadData is called.
     */
    public StrategiesPortfolioPanel() {
    	thMath = THMath.getTHMath();
        init();
    }

    /**
     * Sets up the layout and a table holding only the total row, since no positions are loaded
     * yet.
     */
    private void init() {
        setLayout(new BorderLayout());
        WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
        createTopPanel(bot);
        // Gives the index holder its symbol so updateRow can tell index records apart from
        // position records.
        indexSymbolMarketData.setSymbol(Util.userSettings.getStrategiesSettings().getSymbol());
    }

    /**
     * Full start-up: loads positions, rebuilds rows and columns, subscribes, restores column
     * order, fetches watchlists and starts the background threads; each call adds another set of
     * never-ending threads and another listener registration.
     */
    public void loadData() {
    	// Registers under KEY with the stock client and as a message listener; onTrade, onQuote,
    	// onSummary and onNewMessage arrive from then on.
    	Util.theClient.addStockSubscriber(this, KEY);
        Util.messageDispacher.addListener(this);
        // Must come before populateRows, which builds rows from the symbolPositions map this
        // fills.
        loadPortfolioData();
        // createColumns may prefix the Delta column name in the shared settings objects before the
        // model receives them.
        systemGroupViewColinfo = createColumns();
        List<PortfolioSystemGroupRow> rows = this.populateRows(false);
        portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
        portfolioSystemGroupTHModel.setData((ArrayList<? extends Object>) rows);
        // Subscribing walks the model rows, so it runs after setData; it runs on its own thread so
        // the client call doesn't block the caller.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                subscribe();
            }
        });
        th.setName("Portfolio Subscribe");
        th.setDaemon(true);
        th.start();
        // Reorders and resizes columns from the saved orders and widths; the sorter is assigned
        // after, against the final layout.
        setColumnOrder();
        assignSorter();
        createWatchlist();

        // Every 15 seconds, data rows whose symbol has no cached market data get it fetched and
        // stored in thMath, which lets calculateAndUpdateDataRow compute a beta; any exception,
        // including an interrupt, ends the loop with nothing logged.
        Thread marketDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        for (Object p : portfolioSystemGroupTHModel.getData()) {
                            PortfolioSystemGroupRow data = (PortfolioSystemGroupRow) p;
                            // Group and total rows are skipped, and so are data rows without a
                            // symbol.
                            if (isDataRow(data) && (data.getSymbol() != null)) {
                                if (thMath.getSymbolMarketData(data.getSymbol()) == null) {
                                    // The cache key is the row's own symbol, but for an option the
                                    // data is fetched for its underlying, so an option row shares
                                    // its underlying's data.
                                    thMath.addSymbolMarketData(data.getSymbol(), thMath.getSymbolMktData(Util.isOption(data.getSymbol()) ? data.getUnderlyingSymbol() : data.getSymbol()));
                                }
                            }
                        }
                        Thread.sleep(15000);
                    }
                } catch (Exception e) {
                }
            }
        });
        marketDataThread.setName("Strategy Market data thread");
        marketDataThread.setDaemon(true);
        marketDataThread.start();

        // On header mouse release, column widths and orders are saved into settings only if a move
        // or resize happened since the last release.
        portfolioSystemGroupTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (dragComplete) {
                    handleColumnMoved();
                }
                // Cleared on every release, so a later plain click on the header saves nothing.
                dragComplete = false;
            }
        });
        // Only move and width-change events matter: they arm the save that mouseReleased carries
        // out.
        portfolioSystemGroupTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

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

        // Repaints every second by firing a data-changed event, because the other threads change
        // row values in place without notifying the table.
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // The model field can be swapped through setPortfolioSystemGroupTHModel, so it
                    // is read again on each tick.
                    if (portfolioSystemGroupTHModel != null) {
                        portfolioSystemGroupTHModel.fireTableDataChanged();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Util.handleException(e);
                    }
                }
            }
        });
        timer.setDaemon(true);
        timer.setName("Strategy Portfolio UI render");
        timer.start();

        // Recalculates every second, independent of the repaint thread; market data callbacks only
        // write prices, and this loop turns them into greeks, values and totals.
        Thread calcTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    calculateValues();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Util.handleException(e);
                    }
                }
            }
        });
        calcTimer.setDaemon(true);
        calcTimer.setName("Strategy portofolio calculation");
        calcTimer.start();

        // First tooltip and colour pass; after this it runs again only on position-changed,
        // new-position and position-closed messages.
        updateColorTooltip();
    }

    /**
     * Saves the live layout into settings: for each on-screen column, the settings entry whose id
     * matches the model's actual column order for that column's model index gets its width and its
     * view index as order, which setColumnOrder reads back.
     */
    public void handleColumnMoved() {
        for (int i = 0; i < portfolioSystemGroupTable.getColumnCount(); i++) {
            TableColumn col = portfolioSystemGroupTable.getColumnModel().getColumn(i);
            for (THColumnInfo thColumnInfo : Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns()) {
                if (thColumnInfo.getId() == ((PortfolioSystemGroupTHModel) (portfolioSystemGroupTable.getModel())).getActualColumnOrder(col.getModelIndex())) {
                    thColumnInfo.setWidth(col.getWidth());
                    // convertColumnIndexToView gives the column's current on-screen position, so
                    // the saved order is 0 for the leftmost column.
                    thColumnInfo.setOrder(portfolioSystemGroupTable.convertColumnIndexToView(col.getModelIndex()));
                    break;
                }
            }
        }
    }

    /**
     * Runs once a second on the calculation thread in two phases: first each data row is
     * recomputed from its latest prices, then sums roll upward to the total row, symbol rows,
     * equity and option group rows, the net cost basis, and last the total row's display cost and
     * value; any failure is reported through Util.handleException and the rest of that pass is
     * skipped.
     */
    public void calculateValues() {
        try {
            if (!(portfolioSystemGroupTHModel == null) && !(portfolioSystemGroupTHModel.getData() == null)) {
                portfolioSystemGroupTHModel.getData().stream().forEach((Object portfolioRow) -> {
                    try {
                        PortfolioSystemGroupRow portfolioSystemGroupRow = (PortfolioSystemGroupRow) portfolioRow;
                        // An unselected symbol row recomputes its grandchildren, an unselected
                        // equity or option row its children, and a data row itself; since data
                        // rows also sit in the flat list, a row can be recomputed more than once
                        // in one pass.
                        if (portfolioSystemGroupRow.isSymbolLevel() && !portfolioSystemGroupRow.isSelected()) {
                            childCalculateValues(portfolioSystemGroupRow);
                        } else if ((portfolioSystemGroupRow.isEquityLevel() || portfolioSystemGroupRow.isOptionLevel()) && !portfolioSystemGroupRow.isSelected()) {
                            equityOrOptionChildCalculateValues(portfolioSystemGroupRow);
                        } else if (isDataRow(portfolioSystemGroupRow)) {
                            calculateAndUpdateDataRow(portfolioSystemGroupRow);
                        }
                    } catch (Exception e1) {
                        Util.handleException(e1);
                    }
                });

                // Row 0 is the total row placed first by populateRows; with an empty list there is
                // nothing to total.
                PortfolioSystemGroupRow portfolioSystemGroupRow = portfolioSystemGroupTHModel != null && (portfolioSystemGroupTHModel.getData().size() == 0) ? null : (PortfolioSystemGroupRow) portfolioSystemGroupTHModel.getData().get(0);
                if (portfolioSystemGroupRow != null) {
                    Double value = 0.0;
                    Double quantity = 0.0;
                    Double pandl = 0.0;
                    Double cost = 0.0;
                    // Change and change percent are never summed, so the total row always gets 0
                    // for both.
                    Double change = 0.0;
                    Double changePer = 0.0;
                    Double delta = 0.0;
                    Double theta = 0.0;
                    Double rho = 0.0;
                    Double gamma = 0.0;
                    Double vega = 0.0;
                    Double displayCost = 0.0;
                    Double displayValue = 0.0;
                    PortfolioSystemGroupRow portfolioRowModel;
                    // Expand mode walks the flat list: unselected equity or option rows add their
                    // direct children, other unselected non-data rows add their grandchildren, and
                    // data rows add themselves.
                    if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
                        for (Object obj : portfolioSystemGroupTHModel.getData()) {
                            portfolioRowModel = (PortfolioSystemGroupRow) obj;
                            // The total row has no child levels, so in this branch it adds
                            // nothing.
                            if (portfolioRowModel.isTotalRow() || !isDataRow(portfolioRowModel)) {
                                if (!portfolioRowModel.isSelected()) {
                                    if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
                                        for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
                                            if (dataRow != null && isDataRow(dataRow)) {
                                                value += dataRow.getValue();
                                                quantity += dataRow.getQuantity();
                                                pandl += dataRow.getPandlDollar();
                                                cost += dataRow.getCost();
                                                delta += dataRow.getDelta();
                                                theta += dataRow.getTheta();
                                                rho += dataRow.getRho();
                                                gamma += dataRow.getGamma();
                                                vega += dataRow.getVega();
                                                displayCost += dataRow.getDisplayCost();
                                                displayValue += dataRow.getDisplayValue();
                                            }
                                        }
                                    } else {
                                        // Symbol rows hold group rows as children, so the data
                                        // rows are one level further down.
                                        for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                                            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                                if (dataRow != null && isDataRow(dataRow)) {
                                                    value += dataRow.getValue();
                                                    quantity += dataRow.getQuantity();
                                                    pandl += dataRow.getPandlDollar();
                                                    cost += dataRow.getCost();
                                                    delta += dataRow.getDelta();
                                                    theta += dataRow.getTheta();
                                                    rho += dataRow.getRho();
                                                    gamma += dataRow.getGamma();
                                                    vega += dataRow.getVega();
                                                    displayCost += dataRow.getDisplayCost();
                                                    displayValue += dataRow.getDisplayValue();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A data row met directly in the flat list adds its own values.
                                PortfolioSystemGroupRow dataRow = portfolioRowModel;
                                value += dataRow.getValue();
                                quantity += dataRow.getQuantity();
                                pandl += dataRow.getPandlDollar();
                                cost += dataRow.getCost();
                                delta += dataRow.getDelta();
                                theta += dataRow.getTheta();
                                rho += dataRow.getRho();
                                gamma += dataRow.getGamma();
                                vega += dataRow.getVega();
                                displayCost += dataRow.getDisplayCost();
                                displayValue += dataRow.getDisplayValue();
                            }
                        }
                        // Writes the expand-mode sums into row 0.
                        updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                    } else if (!PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
                        // Other modes sum only the grandchildren of symbol rows and write to the
                        // last total row found in the list.
                        for (Object obj : portfolioSystemGroupTHModel.getData()) {
                            portfolioRowModel = (PortfolioSystemGroupRow) obj;
                            if (portfolioRowModel.isTotalRow()) {
                                portfolioSystemGroupRow = portfolioRowModel;
                            }
                            if (portfolioRowModel.isSymbolLevel()) {
                                for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                                    for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                        if (dataRow != null && isDataRow(dataRow)) {
                                            value += dataRow.getValue();
                                            quantity += dataRow.getQuantity();
                                            pandl += dataRow.getPandlDollar();
                                            cost += dataRow.getCost();
                                            delta += dataRow.getDelta();
                                            theta += dataRow.getTheta();
                                            rho += dataRow.getRho();
                                            gamma += dataRow.getGamma();
                                            vega += dataRow.getVega();
                                            displayCost += dataRow.getDisplayCost();
                                            displayValue += dataRow.getDisplayValue();
                                        }
                                    }
                                }
                            }
                        }
                        updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                    }
                }
                // Order matters: updateTotalRowLevelValues sums the symbol rows' display cost and
                // value, so it runs after updateSymbolLevelTotalValues and overwrites the display
                // figures just written to the total row.
                updateSymbolLevelTotalValues();
                updateEquityOrOptionLevelTotalValues();
                updateNetbasiscost();
                updateTotalRowLevelValues();
            }

        } catch (Exception e) {
            Util.handleException(e);
        }
    }
    
    /**
     * Computes netCostbasis and netCostbasisPerShare from the current rows and keeps the override
     * spinner and per-share labels in step. For example, one equity group of 100 shares at cost
     * 5000 with no closed P&L gives a basis of -5000 and -50 per share; with only 2 option
     * contracts at cost 300 the divisor is 200, giving -1.5.
     */
    public void updateNetbasiscost() {
        double tempNetCostbasis = 0.0;
        for (Object obj : portfolioSystemGroupTHModel.getData()) {
            PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
            // Both branches negate the cost, so every data row with nonzero quantity adds minus
            // its cost; zero-quantity rows add nothing.
            if (isDataRow(portfolioRowModel)){
            	if ( portfolioRowModel.getQuantity() > 0) {
                        tempNetCostbasis += (double) -1 * portfolioRowModel.getCost();
                } else if ( portfolioRowModel.getQuantity() < 0) {
                        tempNetCostbasis += (double) -1 * portfolioRowModel.getCost();
                }
            }
        }
        // Closed P&L from strategyCalculations is added, so realised results count in the basis.
        tempNetCostbasis = strategyCalculations.getClosedPandl() + tempNetCostbasis ;
        int equityQuantity = 0;
        int optionQuantity = 0;
        int multiplier = 1;
        // Equity group rows carry quantity as a sum of absolute child quantities, written by
        // updateEquityOrOptionLevelTotalValues; a value below 1 is negated, so -200 adds 200, and
        // the int cast drops any fraction.
        for (Object obj : portfolioSystemGroupTHModel.getData()) {
        	multiplier = 1;
            PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
            if(portfolioRowModel.isEquityLevel()) {
                // The test is below 1 rather than below 0, so a quantity between 0 and 1 is also
                // negated.
                if ( portfolioRowModel.getQuantity() < 1) {
                    multiplier = -1 * multiplier;
                }
                equityQuantity = (int) (equityQuantity + portfolioRowModel.getQuantity() * multiplier);
            }
        }
        for (Object obj : portfolioSystemGroupTHModel.getData()) {
        	multiplier = 1;
            PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
            if(portfolioRowModel.isOptionLevel()) {
                if ( portfolioRowModel.getQuantity() < 1) {
                    multiplier = -1 * multiplier;
                }
                optionQuantity = (int) (optionQuantity + portfolioRowModel.getQuantity() * multiplier);
            }
        }
        // Option contracts are turned into units with a factor of 100, so 3 contracts divide the
        // basis by 300.
        if (optionQuantity != 0) {
    		optionQuantity = optionQuantity * 100;
        }
        
        // Unless the user has taken over the quantity, the spinner shows the equity count, or the
        // option units when there is no equity; changes go through the event dispatch thread since
        // this runs on the calculation thread.
        if (isOverrideQty == false && overrideQuanity != null) {
	        if(equityQuantity != 0) {
	            if (overrideQuanity != null) {
		            int fequityQuantity1 = equityQuantity;
		            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
		        		overrideQuanity.setValue(fequityQuantity1);});
	            }
	        } else if (equityQuantity == 0 && optionQuantity != 0) {
	            if (overrideQuanity != null) {
		            int foptionQuantity1 = optionQuantity;
		            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					overrideQuanity.setValue(foptionQuantity1);});
				}
	        } 
        }
        
        // The full basis is stored before division, so netCostbasis stays undivided whichever
        // divisor applies.
        netCostbasis = tempNetCostbasis;
        
        // Preference order for the divisor: nonzero override, then equity count, then option
        // units; when all are zero the per-share figure equals the full basis.
        if (isOverrideQty == true && ((int)overrideQuanity.getValue()) != 0) {
            tempNetCostbasis = tempNetCostbasis / ((int)overrideQuanity.getValue());
        } else if(equityQuantity != 0) {
            tempNetCostbasis = tempNetCostbasis / equityQuantity;
        } else if (equityQuantity == 0 && optionQuantity != 0) {
            tempNetCostbasis = tempNetCostbasis / optionQuantity;
        }
        int fequityQuantity = equityQuantity;
        int foptionQuantity = optionQuantity;
        // UI changes run on the event dispatch thread and read isOverrideQty at run time; labels
        // show when a divisor exists, and with no quantity the spinner is reset to 0 and the
        // labels hidden.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
        	if (isOverrideQty == true && ((int)overrideQuanity.getValue()) != 0) {
            	if (netCostPerShareLbl != null) {
                        netCostPerShareLbl.setVisible(true);
                }
            	if (netCostValuePerShareLbl != null) {
                        netCostValuePerShareLbl.setVisible(true);
                }
            } else if(fequityQuantity != 0) {
	            if (overrideQuanity != null) {
	                overrideQuanity.setValue(fequityQuantity);
	        	}
        		if (netCostPerShareLbl != null) {
                    netCostPerShareLbl.setVisible(true);
    			}
        		if (netCostValuePerShareLbl != null) {
                    netCostValuePerShareLbl.setVisible(true);
			}
	        } else if (fequityQuantity == 0 && foptionQuantity != 0) {
	            if (overrideQuanity != null) {
	                overrideQuanity.setValue(foptionQuantity);
	        	}
        		if (netCostPerShareLbl != null) {
                    netCostPerShareLbl.setVisible(true);
    			}
        		if (netCostValuePerShareLbl != null) {
                    netCostValuePerShareLbl.setVisible(true);
			}
	        } else {
	            if (overrideQuanity != null) {
	                overrideQuanity.setValue(0);
	        	}
    		if (netCostPerShareLbl != null) {
                netCostPerShareLbl.setVisible(false);
			}
    		if (netCostValuePerShareLbl != null) {
                netCostValuePerShareLbl.setVisible(false);
			}
	        }
        });
        // Written after the UI task is queued, so a reader may see the new per-share figure before
        // the spinner and labels change.
        netCostbasisPerShare = tempNetCostbasis;
    }
    
    /**
     * this method only to change the color for symbol and tool tip for symbol .
     * Color indicate red and green.
     */
    public void updateColorTooltip() {
        // Reads positions from TradePositionActivities rather than the strategy's own map; this
        // local shadows the field. Data rows whose symbol has no entry get a null tooltip and
        // colour.
        Map<String, List<TradeHawkPosition>> symbolPositions = TradePositionActivities.getSymbolwiseAccountPositions();
        
        if (!(portfolioSystemGroupTHModel == null)
                && !(portfolioSystemGroupTHModel.getData() == null)) {
            PortfolioSystemGroupRow portfolioRowModel = null;
            for (Object obj : portfolioSystemGroupTHModel.getData()) {
                portfolioRowModel = (PortfolioSystemGroupRow) obj;
                if (isDataRow(portfolioRowModel)) {
                    // The tooltip and background colour are written onto the row object and picked
                    // up by the cell renderer on the next repaint.
                    String toolTip = getTooltip(symbolPositions.get(portfolioRowModel.getSymbol()),portfolioRowModel.getSymbol());
                    portfolioRowModel.setTooltipText(toolTip);
                    String bgColor = getBgColor(portfolioRowModel,symbolPositions.get(portfolioRowModel.getSymbol()));
                    portfolioRowModel.setBgColor(bgColor);
                }
            }
        }
    }

    /**
     * Sums the position quantities for the symbol: a net long gives green, a net short red, and a
     * flat or missing list gives null. For example, +100 and -100 give 0 and so null.
     */
    private String getBgColor(PortfolioSystemGroupRow portfolioRowModel,List<TradeHawkPosition> list) {
        double qty = 0.0;
        if (list == null) {
            return null;
        }
        for (TradeHawkPosition tradeHawkPosition : list) {
            qty = qty+tradeHawkPosition.getPosition().getQuantity();
        }
        if (qty > 0.0) {
            return "green";
        } else if (qty <0.0) {
            return "red";
        } 
        return null;
    }

    /**
     * This method will give the tool tip's text .
     * 
     * @param list
     * @param symbol
     */
    private String getTooltip(List<TradeHawkPosition> list, String symbol) {
        // No positions for the symbol gives no tooltip at all.
        if (list == null) {
            return null;
        }
        String tooltip = "";
        double qty = 0.0;
        double cost = 0.0;
        double costPerShare = 0.0;
        StringBuffer sb = null;
        // Quantity and cost basis are summed across all positions for the symbol before any
        // per-share figure is derived.
        for (TradeHawkPosition  tradeHawkPosition : list) {
            qty = qty+tradeHawkPosition.getPosition().getQuantity();
            cost = cost+tradeHawkPosition.getPosition().getCostBasis();
        }
        String costStr = "";
        String costPerShareStr = "";
        costStr = formatNumber(cost);
        sb = new StringBuffer();
        sb.append("<h3><u>Actual Position</u></h3> ");
        sb.append("<table><tr>");
        sb.append("<th align='left'>Quantity :</th> ");
        sb.append("<td> &nbsp; </td> ");
        sb.append("<td align=\"right\"> "+qty+" </td> ");
        sb.append("</tr>");
        
        // cost
        sb.append("<tr> <th align=\"left\">Cost :</th>");
        sb.append("<td> &nbsp; </td> ");
        sb.append("<td align=\"right\"> "+costStr+" </td> ");
        sb.append("</tr>");
        
        // A net quantity below 1 flips the per-share sign. Example: an equity with quantity 50 and
        // cost 1000 shows 20; with quantity 0 the double division gives an infinite or NaN value,
        // which formatNumber receives unchanged.
        int multiplier = 1;
        if(Util.isEquity(symbol)){
            // Symbols that are neither equity nor option get only the quantity and cost rows.
            costPerShare = cost / qty;
            if (qty < 1) {
                multiplier = -1 * multiplier;
            }
            costPerShareStr = formatNumber(costPerShare * multiplier);
            sb.append("<tr> <th align=\"left\">Cost per Share :</th>");
          sb.append("<td> &nbsp; </td> ");
          sb.append("<td align=\"right\"> "+costPerShareStr+" </td> ");
          sb.append("</tr>");
        }else if(Util.isOption(symbol)){
            // Per-contract figure divides by 100 as well: 2 contracts at cost 300 give 1.5.
            costPerShare =  cost / qty/ 100.0;
            if (qty < 1) {
                multiplier = -1 * multiplier;
            }
            costPerShareStr = formatNumber(costPerShare * multiplier);
            sb.append("<tr> <th align=\"left\">Cost per Contract :</th>");
          sb.append("<td> &nbsp; </td> ");
          sb.append("<td align=\"right\"> "+costPerShareStr+" </td> ");
          sb.append("</tr>");
        }
         sb.append(" </table>");

        // Wrapped in html so Swing renders the table markup in the tooltip.
        tooltip = "<html> <body>"+sb.toString()+"</body></html>";
        return tooltip;
    }
    
    /**
     * Values above 1000 in absolute size use the P&L format and the rest the plain double format;
     * exactly 1000 or -1000 takes the plain format.
     */
    public String formatNumber(double value){
        String valueStr ;
        if (Math.abs(value) > 1000)
            valueStr = Util.fPandlFormat(value);
        else 
            valueStr= Util.fDouble(value);
        return valueStr;
    }

    /**
     * Recomputes every data row two levels below a symbol row; group rows with no children are
     * skipped.
     */
    private void childCalculateValues(PortfolioSystemGroupRow portfolioSystemGroupRow) {

        for (PortfolioSystemGroupRow childRow : portfolioSystemGroupRow.getChildLevels()) {

            if (childRow.getChildLevels().size() == 0) {
                continue;
            }
            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                calculateAndUpdateDataRow(dataRow);
            }
        }
    }
    
    /**
     * Recomputes every direct child of an equity or option group row.
     */
    private void equityOrOptionChildCalculateValues(PortfolioSystemGroupRow portfolioSystemGroupRow) {
        for (PortfolioSystemGroupRow dataRow : portfolioSystemGroupRow.getChildLevels()) {
            calculateAndUpdateDataRow(dataRow);

        }

    }

    /**
     * Writes thirteen figures into a row and ignores a null row; the argument order is value,
     * pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost,
     * displayValue, which differs from updateOptionLevelData, so arguments must be matched by
     * position with care.
     */
    public void updateDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow, Double value, Double pandl, Double cost, Double change, Double changePer, Double delta, Double theta, Double gamma, Double vega, Double rho, Double quantity, Double displayCost,
            Double displayValue) {
        if (portfolioSystemGroupRow != null) {
            portfolioSystemGroupRow.setValue(value);
            portfolioSystemGroupRow.setQuantity(quantity);
            portfolioSystemGroupRow.setPandlDollar(pandl);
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
     * Derives a data row's beta, greeks, display cost, display value, P&L and P&L percent from the
     * prices written by updateRow and from the strategies settings read on every call, so a
     * settings change shows up within a second.
     */
    public void calculateAndUpdateDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow){
        // A beta is set only once the 15-second thread or a new-position thread has cached market
        // data for the symbol; until then the old beta stays.
        if (thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) 
            portfolioSystemGroupRow.setBeta(thMath.calculateBeta(thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol())));
        // The option branch needs the option contract and underlying prices that updateRow stores;
        // the other branch treats the row as stock.
        if ( !portfolioSystemGroupRow.isTotalRow() && Util.isOption(portfolioSystemGroupRow.getSymbol()) ){
            
            double d = 0.0;
            double g = 0.0;
            double t = 0.0;
            double v = 0.0;
            double r = 0.0;
            double pos = 0.0;
            // Underlying price is the mid of the underlying bid and ask, which updateRow fills
            // from the underlying's records.
            double currentStockPrice = (portfolioSystemGroupRow.getUnderlyingAsk() + portfolioSystemGroupRow.getUnderlyingBid())/2;
            OptionContract c = portfolioSystemGroupRow.getOptionContract();
            // Implied volatility is solved from the option's mid price first, and the greeks are
            // then computed at that volatility for the current time, both stored on the contract.
            greeks.calcImplied(c, currentStockPrice, (c.getAsk()+c.getBid())/2, System.currentTimeMillis());
            greeks.calcGreeks(c, currentStockPrice, (c.getAsk()+c.getBid())/2, System.currentTimeMillis());
            // Per-contract greeks are scaled by position size: delta 0.5 on 2 contracts gives 1.0,
            // or 100 in cumulative display.
            d = c.getDelta() * (Double.valueOf(portfolioSystemGroupRow.getQuantity()));
            g = c.getGamma() * (Double.valueOf(portfolioSystemGroupRow.getQuantity()));
            t = c.getTheta() * (Double.valueOf(portfolioSystemGroupRow.getQuantity()));
            v = c.getVega() * (Double.valueOf(portfolioSystemGroupRow.getQuantity()));
            r = c.getRho() * (Double.valueOf(portfolioSystemGroupRow.getQuantity()));
            // Cumulative display multiplies by 100; per-unit display leaves the scaled greeks as
            // they are.
            int multi = 1;
            if (Util.userSettings.getStrategiesSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)){
                multi = 100;
            }
            
            portfolioSystemGroupRow.setDelta(d * multi);
            portfolioSystemGroupRow.setGamma(g * multi);
            portfolioSystemGroupRow.setTheta(t * multi);
            portfolioSystemGroupRow.setVega(v * multi);
            portfolioSystemGroupRow.setRho(r * multi);
            
            // Beta-weighted delta = underlying price × beta × delta ÷ index mid. Example: price
            // 100, beta 1.2, delta 100 and index mid 400 give 30; it applies only when the symbol
            // has cached market data.
            if (BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                if ( !portfolioSystemGroupRow.isTotalRow() && thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) {
                    Double indexStockPrice = 0.0;
                    indexStockPrice = (indexSymbolMarketData.getBid() + indexSymbolMarketData .getAsk())/2;
                    Double betaDelta = (currentStockPrice * portfolioSystemGroupRow.getBeta() * portfolioSystemGroupRow.getDelta() * (1/indexStockPrice));
                    portfolioSystemGroupRow.setDelta(betaDelta);
                }
            }
            // Dollar delta replaces delta with THMath's dollar-delta calculation at the underlying
            // mid.
            if (BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                if ( !portfolioSystemGroupRow.isTotalRow() ) {
                    Double delta = portfolioSystemGroupRow.getDelta();
                    portfolioSystemGroupRow.setDelta(thMath.dollarDetlaCalculation(delta, currentStockPrice));
                }
            }
            
        } else if( !portfolioSystemGroupRow.isTotalRow()) {
            
            // A stock's delta is its share count in cumulative display, otherwise 1.0 per share.
            if (Util.userSettings.getStrategiesSettings().getGreekDisplay().equals(GreekDisplayEnum.CUMULATIVE)){
                portfolioSystemGroupRow.setDelta(portfolioSystemGroupRow.getQuantity());
            } else {
                portfolioSystemGroupRow.setDelta(1.0);
            }
            // Same beta weighting as for options, but using the row's own bid and ask mid as the
            // stock price.
            if (BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                if ( !portfolioSystemGroupRow.isTotalRow() && thMath.getSymbolMarketData(portfolioSystemGroupRow.getSymbol()) != null) {
                    Double indexStockPrice = 0.0;
                    indexStockPrice = (indexSymbolMarketData.getBid() + indexSymbolMarketData .getAsk())/2;
                    Double stockPrice = (portfolioSystemGroupRow.getBid() + portfolioSystemGroupRow.getAsk())/2;
                    Double betaDelta = (stockPrice * portfolioSystemGroupRow.getBeta() * portfolioSystemGroupRow.getDelta() * (1/indexStockPrice));
                    portfolioSystemGroupRow.setDelta(betaDelta);
                    }
                }
                // Dollar delta for stock is taken at the stock's own mid price.
                if (BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                    if ( !portfolioSystemGroupRow.isTotalRow() ) {
                        Double stockPrice = (portfolioSystemGroupRow.getBid() + portfolioSystemGroupRow.getAsk())/2;
                        Double delta = portfolioSystemGroupRow.getDelta();
                        portfolioSystemGroupRow.setDelta(thMath.dollarDetlaCalculation(delta, stockPrice));
                    }
                }
            }
        // Display cost: raw cost for position-cost display; for per-share display, cost ÷
        // quantity, further ÷ 100 for options, negated when quantity is below 1. Example: an
        // option with cost 300 and quantity 2 shows 1.5; quantity -2 and cost -300 shows -1.5.
        Double cost =0.0;
            int multiplier=1;
            if (Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)){
                cost = portfolioSystemGroupRow.getCost();
            }else if(Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
                    cost = portfolioSystemGroupRow.getCost() / portfolioSystemGroupRow.getQuantity();
                } else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                    cost = ((portfolioSystemGroupRow.getCost() / portfolioSystemGroupRow.getQuantity()) / 100.0);
                }
                // The sign flip applies to all per-share results, including symbols that are
                // neither equity nor option, which keep 0.
                if ( portfolioSystemGroupRow.getQuantity() < 1) {
                    multiplier = -1 * multiplier;
                }
                cost = cost * multiplier;
            }
            portfolioSystemGroupRow.setDisplayCost(cost);
            
            // Display value follows the same per-share rule as display cost but starts from the
            // value that updateRow computed.
            double  value = 0.0;
            multiplier = 1;
            if (!portfolioSystemGroupRow.isTotalRow()) {
                if (Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)){
                    value = portfolioSystemGroupRow.getValue();
                }else if(Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                    if (Util.isEquity(portfolioSystemGroupRow.getSymbol())) {
                        value = portfolioSystemGroupRow.getValue() / portfolioSystemGroupRow.getQuantity();
                    } else if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                        value = ((portfolioSystemGroupRow.getValue() / portfolioSystemGroupRow.getQuantity()) / 100.0);
                    }
                    if ( portfolioSystemGroupRow.getQuantity() < 1) {
                        multiplier = -1 * multiplier;
                    }
                    value = value * multiplier;
                }
            } 
            portfolioSystemGroupRow.setDisplayValue(value);
            
            //calculate P&L 
            if (!portfolioSystemGroupRow.isTotalRow()) {
                // P&L depends on the pricing method; if none of the three matches, it stays 0.
                Double pandl = 0.0;
                Double bid = portfolioSystemGroupRow.getBid();
                Double ask = portfolioSystemGroupRow.getAsk();
                // Last-trade P&L is value minus cost, where value was already set from the last
                // price by updateRow.
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)){
                    pandl = (portfolioSystemGroupRow.getValue()) - portfolioSystemGroupRow.getCost();
                }
                // Mid-point P&L is mid × quantity − cost, with the first product times 100 for
                // options. Example: 100 shares, bid 10, ask 10.2, cost 950 give 1010 − 950 = 60.
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)){
                    pandl = ((((bid+ask)/2)*portfolioSystemGroupRow.getQuantity()) - portfolioSystemGroupRow.getCost());
                    if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                        pandl = 100*((((bid+ask)/2)*portfolioSystemGroupRow.getQuantity())) - portfolioSystemGroupRow.getCost();
                    }
                }
                // Market P&L prices a long position at the bid and a short or flat one at the ask.
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)){
                    double bidOrAsk = portfolioSystemGroupRow.getQuantity() > 0 ? bid : ask;
                    pandl = ((bidOrAsk*portfolioSystemGroupRow.getQuantity())- portfolioSystemGroupRow.getCost());
                    if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                        pandl = 100*((bidOrAsk*portfolioSystemGroupRow.getQuantity()))- portfolioSystemGroupRow.getCost();
                    }
                }
                portfolioSystemGroupRow.setPandlDollar(pandl);
                //calculate Change P&L percentage
                Double pandlPer =  ((pandl/Math.abs(portfolioSystemGroupRow.getCost())) * 100);
                // P&L percent is P&L ÷ |cost| × 100, so 60 on 950 is about 6.3; a zero cost yields
                // an infinite or NaN percentage from double division.
                portfolioSystemGroupRow.setPandlPercentage(pandlPer);
            }
        }
    
    /**
     * Sets the total row's display cost and value to the sums over symbol rows; the last total row
     * in the list receives them, and the list must hold one, as populateRows ensures.
     */
    private void updateTotalRowLevelValues() {
        if (!(portfolioSystemGroupTHModel == null) ) {
            PortfolioSystemGroupRow portfolioTotalRow = null;
            Double value = 0.0;
            Double cost = 0.0;          
            for (Object obj : portfolioSystemGroupTHModel.getData()) {
                PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                // Only symbol rows are summed here, so group and data rows are not counted twice.
                if (portfolioRowModel.isTotalRow()) {
                    portfolioTotalRow = portfolioRowModel;
                }
                if (portfolioRowModel.isSymbolLevel()) {
                    cost+= portfolioRowModel.getDisplayCost();
                    value+=portfolioRowModel.getDisplayValue();
                }
                
            }
            portfolioTotalRow.setDisplayCost(cost);
            portfolioTotalRow.setDisplayValue(value);
        }
    }
    
    /**
     * Writes each symbol row's sums from the data rows below it; shrink and equity-or-option modes
     * read child levels, expand mode walks the flat list. With per-share cost display,
     * PortfolioUtils.updateGroupValues then revises the symbol row from its data rows.
     */
    private void updateSymbolLevelTotalValues() {
        
        List<PortfolioSystemGroupRow> symbolChilds=null;
        if (!(portfolioSystemGroupTHModel == null) ) {
            PortfolioSystemGroupRow portfolioSystemGroupRow = null;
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
                        
            // In shrink mode each symbol row resets the accumulators, sums its grandchildren and
            // is written at once.
            if (PortfolioSystemGroupViewModeEnum.shrink.equals(portfolioSystemGroupViewModeEnum)) {
                for (Object obj : portfolioSystemGroupTHModel.getData()) {
                    PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                    if (portfolioRowModel.isSymbolLevel()) {
                        portfolioSystemGroupRow = portfolioRowModel;
                        value = 0.0;quantity = 0.0;pandl = 0.0;
                        cost = 0.0;
                        change = 0.0;changePer = 0.0;
                        delta = 0.0;theta = 0.0;rho = 0.0;vega = 0.0;
                        gamma = 0.0;displayCost = 0.0;displayValue = 0.0;
                        symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
                        for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                if (dataRow != null && isDataRow(dataRow)){ 
                                    value += dataRow.getValue();
                                    quantity += dataRow.getQuantity();
                                    pandl += dataRow.getPandlDollar();
                                    cost += dataRow.getCost();
                                    delta += dataRow.getDelta();
                                    theta += dataRow.getTheta();
                                    rho += dataRow.getRho();
                                    gamma += dataRow.getGamma();
                                    vega += dataRow.getVega();
                                    displayCost+= dataRow.getDisplayCost();
                                    displayValue+=dataRow.getDisplayValue();
                                    symbolChilds.add(dataRow);
                                }
                            }
                        }
                        updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                        // Group values are revised only for per-share display and only when the
                        // symbol had at least one data row.
                        if (!(symbolChilds==null) && symbolChilds.size()>0 && 
                                Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                            PortfolioUtils.updateGroupValues(symbolChilds,portfolioSystemGroupRow);
                        }
                    }
                }
            }             
            // Same sums as shrink mode, but updateGroupValues receives the symbol row's own
            // children, the group rows, instead of the collected data rows.
            if (PortfolioSystemGroupViewModeEnum.equity_or_option.equals(portfolioSystemGroupViewModeEnum)) {
                for (Object obj : portfolioSystemGroupTHModel.getData()) {
                    PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                    if (portfolioRowModel.isSymbolLevel()) {
                        portfolioSystemGroupRow = portfolioRowModel;
                        value = 0.0;quantity = 0.0;pandl = 0.0;
                        cost = 0.0;
                        change = 0.0;changePer = 0.0;
                        delta = 0.0;theta = 0.0;rho = 0.0;vega = 0.0;
                        gamma = 0.0;displayCost = 0.0;displayValue = 0.0;
                        symbolChilds = new ArrayList<PortfolioSystemGroupRow>();
                        for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                if (dataRow != null && isDataRow(dataRow)){
                                    value += dataRow.getValue();
                                    quantity += dataRow.getQuantity();
                                    pandl += dataRow.getPandlDollar();
                                    cost += dataRow.getCost();
                                    delta += dataRow.getDelta();
                                    theta += dataRow.getTheta();
                                    rho += dataRow.getRho();
                                    gamma += dataRow.getGamma();
                                    vega += dataRow.getVega();
                                    displayCost+= dataRow.getDisplayCost();
                                    displayValue+=dataRow.getDisplayValue();
                                    symbolChilds.add(dataRow);
                                }
                            }
                        }
                        updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                        if (!(portfolioSystemGroupRow==null) && portfolioSystemGroupRow.getChildLevels().size() > 0 && 
                                Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                            PortfolioUtils.updateGroupValues(portfolioSystemGroupRow.getChildLevels(),portfolioSystemGroupRow);
                        }
                    }
                }
            }  
            
            // Expand mode flushes the running sums into the previous symbol row whenever a new
            // symbol row appears, then starts fresh; rows met before the first symbol row, such as
            // the total row, accumulate into nothing.
            if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
                symbolChilds = new ArrayList<PortfolioSystemGroupRow>(); 
                for (Object obj : portfolioSystemGroupTHModel.getData()) {
                    PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                    if (portfolioRowModel.isSymbolLevel()) {
                        // On the first symbol row the previous row is null, which updateDataRow
                        // ignores, and symbolChilds is still empty, so no group update runs.
                        updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                        if (!(symbolChilds==null) && symbolChilds.size()>0 && 
                                Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                            PortfolioUtils.updateGroupValues(symbolChilds,portfolioSystemGroupRow);
                        }
                        // The current symbol row becomes the target for the rows that follow until
                        // the next symbol row or the end of the list.
                        portfolioSystemGroupRow = portfolioRowModel;
                        value = 0.0;quantity = 0.0;pandl = 0.0;
                        cost = 0.0;
                        change = 0.0;changePer = 0.0;
                        delta = 0.0;theta = 0.0;rho = 0.0;vega = 0.0;
                        gamma = 0.0;displayCost = 0.0;displayValue = 0.0;
                        symbolChilds = new ArrayList<PortfolioSystemGroupRow>(); 
                    }
                    // Data rows in the flat list add themselves; unselected group rows add their
                    // children or grandchildren.
                    if (isDataRow(portfolioRowModel)) {
                        PortfolioSystemGroupRow dataRow = portfolioRowModel;
                        value += dataRow.getValue();
                        quantity += dataRow.getQuantity();
                        pandl += dataRow.getPandlDollar();
                        cost += dataRow.getCost();
                        delta += dataRow.getDelta();
                        theta += dataRow.getTheta();
                        rho += dataRow.getRho();
                        gamma += dataRow.getGamma();
                        vega += dataRow.getVega();
                        displayCost+=dataRow.getDisplayCost();
                        displayValue+=dataRow.getDisplayValue();
                        symbolChilds.add(dataRow);
                    }else if (!portfolioRowModel.isSelected()) {
                    if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
                        for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
                            if (dataRow != null && isDataRow(dataRow)) {
                                value += dataRow.getValue();
                                quantity += dataRow.getQuantity();
                                pandl += dataRow.getPandlDollar();
                                cost += dataRow.getCost();
                                delta += dataRow.getDelta();
                                theta += dataRow.getTheta();
                                rho += dataRow.getRho();
                                gamma += dataRow.getGamma();
                                vega += dataRow.getVega();
                                displayCost+=dataRow.getDisplayCost();
                                displayValue+=dataRow.getDisplayValue();
                                symbolChilds.add(dataRow);
                            }
                        }
                    } else {
                        for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                if (dataRow != null && isDataRow(dataRow)) {
                                    value += dataRow.getValue();
                                    quantity += dataRow.getQuantity();
                                    pandl += dataRow.getPandlDollar();
                                    cost += dataRow.getCost();
                                    delta += dataRow.getDelta();
                                    theta += dataRow.getTheta();
                                    rho += dataRow.getRho();
                                    gamma += dataRow.getGamma();
                                    vega += dataRow.getVega();
                                    displayCost+=dataRow.getDisplayCost();
                                    displayValue+=dataRow.getDisplayValue();
                                    symbolChilds.add(dataRow);
                                }
                            }
                        }
                    }
                }
                }if (!(portfolioSystemGroupRow==null)){
                    // Final flush for the last symbol row, since no following symbol row triggers
                    // it inside the loop.
                    updateDataRow(portfolioSystemGroupRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue); 
                    if (!(symbolChilds==null) && symbolChilds.size()>0 && 
                            Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                        PortfolioUtils.updateGroupValues(symbolChilds,portfolioSystemGroupRow);
                    }
                } 
            }
        }
    }

    /**
     * Writes each equity and option group row's sums; quantities are summed as absolute values, so
     * -2 and +3 contracts give 5, which updateNetbasiscost reads as the group's size.
     */
    private void updateEquityOrOptionLevelTotalValues() {
        if (!(portfolioSystemGroupTHModel == null) ) {
            PortfolioSystemGroupRow portfolioEquityOrOptionRow = null;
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
            // Expand mode flushes the running sums into the previous group row whenever a new
            // equity or option row appears, then accumulates data rows and the children of
            // unselected group rows that follow it.
            if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
                for (Object obj : portfolioSystemGroupTHModel.getData()) {
                PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                    // The first flush passes a null row, which updateOptionLevelData ignores.
                    if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
                        updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl,cost, change,changePer, delta,
                                theta,rho,gamma,vega,displayCost,displayValue);
                        portfolioEquityOrOptionRow = portfolioRowModel;
                        value = 0.0;quantity = 0.0;pandl = 0.0;
                        cost = 0.0;
                        change = 0.0;changePer = 0.0;
                        delta = 0.0;theta = 0.0;rho = 0.0;vega = 0.0;
                        gamma = 0.0;displayCost = 0.0;displayValue = 0.0;
                    }
                    if (isDataRow(portfolioRowModel)) {
                        PortfolioSystemGroupRow dataRow = portfolioRowModel;
                        value += dataRow.getValue();
                        // Absolute quantity, so short positions increase the group count instead
                        // of cancelling long ones.
                        quantity +=(dataRow.getQuantity() < 0 ? -1 * dataRow.getQuantity() : dataRow.getQuantity());
                        pandl += dataRow.getPandlDollar();
                        cost += dataRow.getCost();
                        delta += dataRow.getDelta();
                        theta += dataRow.getTheta();
                        rho += dataRow.getRho();
                        gamma += dataRow.getGamma();
                        vega += dataRow.getVega();
                        displayCost+=dataRow.getDisplayCost();
                        displayValue+=dataRow.getDisplayValue();
                    }else if (!portfolioRowModel.isSelected()) {
                        if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
                            for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
                                if (dataRow != null && isDataRow(dataRow)){
                                    value += dataRow.getValue();
                                    quantity +=(dataRow.getQuantity() < 0 ? -1 * dataRow.getQuantity() : dataRow.getQuantity());
                                    pandl += dataRow.getPandlDollar();
                                    cost += dataRow.getCost();
                                    delta += dataRow.getDelta();
                                    theta += dataRow.getTheta();
                                    rho += dataRow.getRho();
                                    gamma += dataRow.getGamma();
                                    vega += dataRow.getVega();
                                    displayCost+=dataRow.getDisplayCost();
                                    displayValue+=dataRow.getDisplayValue();
                                }
                            }
                        } else {
                            for (PortfolioSystemGroupRow childRow : portfolioRowModel.getChildLevels()) {
                                for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                                    if (dataRow != null && isDataRow(dataRow)){
                                        value += dataRow.getValue();
                                        quantity +=(dataRow.getQuantity() < 0 ? -1 * dataRow.getQuantity() : dataRow.getQuantity());
                                        pandl += dataRow.getPandlDollar();
                                        cost += dataRow.getCost();
                                        delta += dataRow.getDelta();
                                        theta += dataRow.getTheta();
                                        rho += dataRow.getRho();
                                        gamma += dataRow.getGamma();
                                        vega += dataRow.getVega();
                                        displayCost+=dataRow.getDisplayCost();
                                        displayValue+=dataRow.getDisplayValue();
                                    }
                                }
                            }
                        }
                    }
                }
                // Flushes the last group row; per-share group values are then revised only for
                // that last group.
                updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl,cost, change,changePer, delta,
                        theta,rho,gamma,vega,displayCost,displayValue);
                if (!(portfolioEquityOrOptionRow==null) && portfolioEquityOrOptionRow.getChildLevels().size() > 0 && 
                        Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                    PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(),portfolioEquityOrOptionRow);
                }
            } else if (PortfolioSystemGroupViewModeEnum.equity_or_option.equals(portfolioSystemGroupViewModeEnum) 
                    || PortfolioSystemGroupViewModeEnum.shrink.equals(portfolioSystemGroupViewModeEnum)) {
                // Other modes take each group's direct children only, flushing the previous group
                // when a new one starts.
                for (Object obj : portfolioSystemGroupTHModel.getData()) {
                    PortfolioSystemGroupRow portfolioRowModel = (PortfolioSystemGroupRow) obj;
                    if (portfolioRowModel.isEquityLevel() || portfolioRowModel.isOptionLevel()) {
                        if (!(portfolioEquityOrOptionRow == null)) {
                            updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl,cost, change,changePer, delta,
                                    theta,rho,gamma,vega,displayCost,displayValue);
                            value = 0.0;quantity = 0.0;pandl = 0.0;
                            cost = 0.0;
                            change = 0.0;changePer = 0.0;
                            delta = 0.0;theta = 0.0;rho = 0.0;vega = 0.0;
                            gamma = 0.0;displayCost = 0.0;displayValue = 0.0;
                        }
                        // The group row is remembered before its children are summed so the next
                        // group, or the final flush, writes to it.
                        portfolioEquityOrOptionRow = portfolioRowModel;
                        for (PortfolioSystemGroupRow dataRow : portfolioRowModel.getChildLevels()) {
                            if (isDataRow(dataRow)){
                                value += dataRow.getValue();
                                quantity +=(dataRow.getQuantity() < 0 ? -1 * dataRow.getQuantity() : dataRow.getQuantity());
                                pandl += dataRow.getPandlDollar();
                                cost += dataRow.getCost();
                                delta += dataRow.getDelta();
                                theta += dataRow.getTheta();
                                rho += dataRow.getRho();
                                gamma += dataRow.getGamma();
                                vega += dataRow.getVega();
                                displayCost+=dataRow.getDisplayCost();
                                displayValue+=dataRow.getDisplayValue();
                            }
                        }
                    }
                }            
                // Flushes the last group found; with no group rows at all, the null row is
                // ignored.
                updateOptionLevelData(portfolioEquityOrOptionRow, value, quantity, pandl,cost, change,changePer, delta,
                        theta,rho,gamma,vega,displayCost,displayValue);
                if (!(portfolioEquityOrOptionRow==null) && portfolioEquityOrOptionRow.getChildLevels().size() > 0 && 
                        Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                    PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(),portfolioEquityOrOptionRow);
                }
            }
        }
    }

    /**
     * Writes group sums into an equity or option row, a null row does nothing; the argument order
     * is value, quantity, pandl, cost, change, changePer, delta, theta, rho, gamma, vega,
     * displayCost, displayValue, and it is reordered when passed on to updateDataRow.
     */
    public void updateOptionLevelData(PortfolioSystemGroupRow portfolioEquityOrOptionRow, Double value, Double quantity, Double pandl, Double cost, Double change, Double changePer, Double delta, Double theta, Double rho, Double gamma, Double vega, Double displayCost,
            Double displayValue) {
        // The outer and inner checks are the same, so the inner else cannot be reached; equity
        // rows go to the outer else.
        if ( !(portfolioEquityOrOptionRow == null) && portfolioEquityOrOptionRow.isOptionLevel()){
            if ( !(portfolioEquityOrOptionRow == null) && portfolioEquityOrOptionRow.isOptionLevel()){
                // For an option group under per-share display, display cost and value are replaced
                // by raw sums of child cost and value, and PortfolioUtils.updateGroupValues then
                // revises the group from its children.
                if (Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                    displayCost = 0.0;
                    displayValue=0.0;
                    int multiplier = 1;
                    for (PortfolioSystemGroupRow dataRow : portfolioEquityOrOptionRow.getChildLevels()) {
                        displayCost += dataRow.getCost();
                        displayValue += dataRow.getValue();
                        if (dataRow.getQuantity() < 1) {
                            multiplier = -1 * multiplier;
                        }
                    }
                    updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                    if (!(portfolioEquityOrOptionRow == null) && portfolioEquityOrOptionRow.getChildLevels().size() > 0 && Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)) {
                        PortfolioUtils.updateGroupValues(portfolioEquityOrOptionRow.getChildLevels(), portfolioEquityOrOptionRow);
                    }    
                }else {
                    updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                }
            } else {
                if (!(portfolioEquityOrOptionRow == null)) {
                    updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
                }
            }
        }else{
            if (!(portfolioEquityOrOptionRow==null))
                updateDataRow(portfolioEquityOrOptionRow, value, pandl, cost, change, changePer, delta, theta, gamma, vega, rho, quantity, displayCost, displayValue);
        }
        
    }
    
    /**
     * Rebuilds the column model in saved order: all current columns are captured, removed, then
     * added back by ascending saved order. The column chosen for order n is at the same position
     * in the captured array as its settings entry in the list, so the two lists must line up by
     * position.
     */
    public void setColumnOrder() {
        TableColumn[] column = new TableColumn[portfolioSystemGroupTable.columns.size()];
        for (int i = 0; i < column.length; i++) {
            column[i] = portfolioSystemGroupTable.getColumnModel().getColumn(i);
        }
        // Removing from index 0 until empty clears the model while the captured array keeps the
        // column objects for re-adding.
        while (portfolioSystemGroupTable.getColumnModel().getColumnCount() > 0) {
            portfolioSystemGroupTable.getColumnModel().removeColumn(portfolioSystemGroupTable.getColumnModel().getColumn(0));
        }
        // Example: saved orders [2, 0, 1] add the columns at positions 1, 2 and 0 in that order.
        int ndx = 0;
        while (ndx < Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns().size()) {
            int x = 0;
            for (THColumnInfo rec : Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns()) {
                // Width and preferred width are both set so the saved width survives the table's
                // layout pass.
                if (ndx == rec.getOrder()) {
                    column[x].setWidth(rec.getWidth());
                    column[x].setPreferredWidth(rec.getWidth());
                    break;
                }
                x++;
            }
            // An order with no matching entry leaves x at the list size; the check skips it when
            // that is past the captured columns.
            if(x < column.length){  // skipped when no column has this order
                portfolioSystemGroupTable.getColumnModel().addColumn(column[x]);
            }
            ndx++;
        }
    }

    /**
     * Makes only the column whose settings id is 1 sortable, by its position in the settings list;
     * every other column is marked unsortable, and errors on one column are ignored so the rest
     * still get set.
     */
    public void assignSorter() {
        if (!(Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns() == null) && !(Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns() == null)) {
            for (int i = 0; i < Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns().size(); i++) {
                try {
                    THColumnInfo column = Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns().get(i);
                    if (1 == column.getId()) {
                        tableViewSorter.setSortable(i, true);
                        // Every pair compares equal, so TableRowSorter keeps rows in model order
                        // and clicking the header cannot reorder the grouped layout.
                        tableViewSorter.setComparator(i, new Comparator<PortfolioSystemGroupRow>() {
                            @Override
                            public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
                                return 0;
                            }
                        });
                    } else {
                        tableViewSorter.setSortable(i, false);
                    }
                } catch (Exception e1) {
                }
            }
        }
        // The sorter is attached even when the settings list is null, with no columns configured.
        portfolioSystemGroupTable.setSorter(tableViewSorter);
    }
    
    /**
     * Fetches watchlists on a daemon thread and appends them to the list; a null record or null
     * inner list adds nothing.
     */
    public void createWatchlist(){
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
                if (rec != null && rec.getWatchlists() != null){
                    for (Watchlist watchlist : rec.getWatchlists().getWatchlist()) {
                        watchlists.add(watchlist);
                    }
                }
            }
        });
        thread.setName("watch list profile thread");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Replaces the previous subscription with one covering every data row symbol plus the index
     * symbol; option rows add both the underlying and the option symbol, so the underlying prices
     * that greeks need keep arriving.
     */
    public void subscribe() {
        // The old list is removed first; on the first call it is the empty string the field starts
        // with.
        Util.theClient.removeStockSubscription(this, oldSubscription);
        String symbols = "";
        // Expand mode reads data rows from the flat list; other modes go through the two child
        // levels of each non-total row.
        if (PortfolioSystemGroupViewModeEnum.expand.equals(portfolioSystemGroupViewModeEnum)) {
            for (Object portfolioObject : portfolioSystemGroupTHModel.getData()) {
                PortfolioSystemGroupRow portfolio = (PortfolioSystemGroupRow) portfolioObject;
                if (isDataRow(portfolio)) {
                    // The symbol comes from the stored position rather than the row label, since
                    // option rows are keyed by the full option symbol.
                    if (Util.isOption(portfolio.getStockPosition().getPosition().getSymbol())) {
                        symbols += "," + Util.getStockSymbol(portfolio.getStockPosition().getPosition().getSymbol());
                        symbols += "," + portfolio.getStockPosition().getPosition().getSymbol();
                    } else {
                        symbols += "," + portfolio.getSymbol();
                    }
                }
            }
        }else {
            for (Object portfolioObject : portfolioSystemGroupTHModel.getData()) {
                PortfolioSystemGroupRow portfolio = (PortfolioSystemGroupRow) portfolioObject;
                if (!portfolio.isTotalRow()) {
                    for (PortfolioSystemGroupRow equityOrOptionRow : portfolio.getChildLevels()) {
                        for (PortfolioSystemGroupRow dataRow : equityOrOptionRow.getChildLevels()) {
                            if (isDataRow(dataRow)) {
                                if (Util.isOption(dataRow.getStockPosition().getPosition().getSymbol())) {
                                    symbols += "," + Util.getStockSymbol(dataRow.getStockPosition().getPosition().getSymbol());
                                    symbols += "," + dataRow.getStockPosition().getPosition().getSymbol();
                                } else {
                                    symbols += "," + dataRow.getSymbol();
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // The index symbol is added when set, so index quotes reach updateRow for beta weighting.
        if ( !StringUtils.isEmpty(Util.userSettings.getStrategiesSettings().getSymbol())) {
            symbols += "," + Util.userSettings.getStrategiesSettings().getSymbol();
        }
        // The list starts with a comma and may repeat a symbol, for example ",XYZ,XYZ" for a stock
        // and its underlying entry, and it is passed to the client as built.
        this.oldSubscription = symbols;
        Util.theClient.addStockSubscription(this, symbols);
    }
    
    /**
     * A data row is a position row: none of the total, equity, option, spread or symbol group
     * flags is set.
     */
    public boolean isDataRow(PortfolioSystemGroupRow portfolioSystemGroupRow){
        return ( (!portfolioSystemGroupRow.isTotalRow()) && (!portfolioSystemGroupRow.isEquityLevel()) && (!portfolioSystemGroupRow.isOptionLevel()) && (!portfolioSystemGroupRow.isSpreadLevel()) &&
                (!portfolioSystemGroupRow.isSymbolLevel()) );
    }
    /**
     * Rebuilds symbolPositions from the rows given to setStrategy, appending each row's position
     * under its full symbol, so several rows with one symbol share a list; a null row list leaves
     * the map empty and failures are reported through Util.handleException.
     */
    public void loadPortfolioData() {
        try {
            symbolPositions = new HashMap<>();
            if(portfolioRowsFromOrders != null){
                for (PortfolioSystemGroupRow portfolioSystemGroupRow : portfolioRowsFromOrders) {
                    List<TradeHawkPosition> positions = new ArrayList<>();
                    // Reuses an existing list for a repeated symbol instead of replacing it.
                    if(symbolPositions.get(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol()) != null){
                         positions = symbolPositions.get(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol());
                    }
                    positions.add(portfolioSystemGroupRow.getStockPosition());
                    symbolPositions.put(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol(), positions);
                }
            }
        } catch (Exception e) {
            Util.handleException(e);
        }
    }
    
    /**
     * Puts the actions button in a north toolbar and the table in a scrolled centre; at
     * construction the rows are built from the still-empty position map, so only the total row
     * exists until loadData.
     */
    private void createTopPanel(WebPanel bot) {
    	
        WebPanel buttonPanel = ComponentFactory.getWebPanel();
        buttonPanel.setLayout(new HorizontalFlowLayout());

        //USER SETTINGS BUTTON
        WebButton quickButton = createQuickButton();
        buttonPanel.add(quickButton);

        buttonPanel.add(Box.createHorizontalStrut(10));
        add(buttonPanel, BorderLayout.NORTH);
        
        WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
        systemGroupViewColinfo = createColumns();
        List<PortfolioSystemGroupRow> rows = this.populateRows(false);
        portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
        portfolioSystemGroupTHModel.setData((ArrayList<? extends Object>) rows);
        
        // The table gets the model, the strategies cell renderer and the same column list as the
        // model.
        portfolioSystemGroupTable = new THTable(portfolioSystemGroupTHModel, new StrategiesPortfolioCellRender(), systemGroupViewColinfo);

        sp.setViewportView(portfolioSystemGroupTable);
        add(sp, BorderLayout.CENTER);
    }

    /**
     * Builds the actions button; its icon path depends on the current theme name.
     */
    private WebButton createQuickButton() {
        ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
        WebButton quickMenuButton = new WebButton(DefaultStyles.header_panelbutton);
        quickMenuButton.setIcon(icon);
        quickMenuButton.setToolTip("Actions");
        quickMenuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                // The popup is rebuilt on each click, so the radio marks reflect the settings at
                // that moment.
                WebPopupMenu menu = new WebPopupMenu();
                
                WebMenu costDisplay = ComponentFactory.getWebMenu("Cost Display");
                menu.add(costDisplay);
                WebRadioButtonMenuItem r = ComponentFactory.getWebRadioButtonMenuItem("Position Cost ");
                if (Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.POSITION_COST)){
                    r.setSelected(true);
                }
                // Picking an item only writes the setting; calculateAndUpdateDataRow reads it on
                // its next once-a-second pass.
                r.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Util.userSettings.getStrategiesSettings().setCostDisplay(CostDisplayEnum.POSITION_COST);
                    }
                });
                costDisplay.add(r);
                r = ComponentFactory.getWebRadioButtonMenuItem("Average Price ");
                if (Util.userSettings.getStrategiesSettings().getCostDisplay().equals(CostDisplayEnum.COST_PER_SHARE)){
                    r.setSelected(true);
                }
                r.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Util.userSettings.getStrategiesSettings().setCostDisplay(CostDisplayEnum.COST_PER_SHARE);
                    }
                });
                costDisplay.add(r);
                
                WebMenu pandlCalc = ComponentFactory.getWebMenu("P&L Calculation");
                menu.add(pandlCalc);
                r = ComponentFactory.getWebRadioButtonMenuItem("Last Trade ");
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)){
                    r.setSelected(true);
                }
                r.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.LAST_TRADE);
                    }
                });
                pandlCalc.add(r);
                r = ComponentFactory.getWebRadioButtonMenuItem("Mid Point ");
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)){
                    r.setSelected(true);
                }
                r.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.MID_POINT);
                    }
                });
                pandlCalc.add(r);
                r = ComponentFactory.getWebRadioButtonMenuItem("Market ");
                if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)){
                    r.setSelected(true);
                }
                r.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.MARKET);
                    }
                });
                pandlCalc.add(r);
                // Shown directly below the button.
                menu.showBelow(quickMenuButton);

            }
        });

        return quickMenuButton;
    }

    /**
     * Rebuilds rows from the current strategy positions and resubscribes, without registering
     * listeners again, starting the timer threads or reordering columns; it is the call to use
     * after setStrategy once loadData has already run.
     */
    public void updateData() {
        loadPortfolioData();
        systemGroupViewColinfo = createColumns();
        List<PortfolioSystemGroupRow> rows = this.populateRows(false);
        portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
        portfolioSystemGroupTHModel.setData((ArrayList<? extends Object>) rows);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                subscribe();
            }
        });
        th.setName("portofolio Subscribe");
        th.setDaemon(true);
        th.start();
        assignSorter();
    }

    /**
     * Builds the flat row list with the total row first, then the symbol, group and data rows;
     * isFromMessage decides whether missing market data is fetched on new threads.
     */
    private List<PortfolioSystemGroupRow> populateRows(boolean isFromMessage) {
        ArrayList<PortfolioSystemGroupRow> rows = new ArrayList<PortfolioSystemGroupRow>();
        PortfolioSystemGroupRow totalRow = new PortfolioSystemGroupRow();
        // Marked as the total row so isDataRow and the total helpers treat it apart from
        // positions.
        totalRow.setTotalRow(true);
        rows.add(totalRow);
        addRowsToModel(rows, isFromMessage);
        return rows;
    }

    /**
     * Adds one symbol row per underlying, followed by its group and data rows, leaving out the key
     * "Cash" in any letter case.
     */
    private void addRowsToModel(ArrayList<PortfolioSystemGroupRow> rows, boolean isFromMessage) {
        Map<String, List<TradeHawkPosition>> withoutCash = new HashMap<>();
        for ( Map.Entry<String, List<TradeHawkPosition>> row : symbolPositions.entrySet() ) {
            if ( "Cash".equalsIgnoreCase(row.getKey()) ){
                continue;
            }
            withoutCash.put(row.getKey(),row.getValue());
        }
        // Merges option and stock symbols that share an underlying into one entry, ordered by
        // symbolSortOrder.
        Map<String, List<TradeHawkPosition>> aggregatedSymbolPositions = prepareForSymbolwise(withoutCash);
        // The condition holds whenever the map exists, so an empty map just loops over nothing.
        if ( withoutCash!=null || ( withoutCash!=null && withoutCash.size()>0 ) ){
            for ( String symbol : aggregatedSymbolPositions.keySet() ){
                PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
              symbolRow.setSymbolLevel(true);
              symbolRow.setSymbol(Util.getStockSymbol(symbol));
              rows.add(symbolRow);
              // Group and data rows are appended to rows inside this call, right after their
              // symbol row.
              List<PortfolioSystemGroupRow> equityOrOptionList = updateForAllLevel(rows, symbol,aggregatedSymbolPositions, isFromMessage, symbolRow);
              // This sort changes only the order of the symbol row's child list; the flat rows
              // were already appended.
              if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
                  Collections.sort(equityOrOptionList, new Comparator<PortfolioSystemGroupRow>() {
                      public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
                          // Any pair that includes the equity group compares equal; option groups
                          // compare by expiration date in MM/dd/yyyy, with a plain string
                          // comparison if either fails to parse.
                          if (o1.isEquityLevel() || o2.isEquityLevel()) {
                              return 0;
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
                    // Same comparison as above with the arguments swapped, giving latest
                    // expiration first.
                    Collections.sort(equityOrOptionList, new Comparator<PortfolioSystemGroupRow>() {
                        public int compare(PortfolioSystemGroupRow o1, PortfolioSystemGroupRow o2) {
                            if (o1.isEquityLevel() || o2.isEquityLevel()) {
                                return 0;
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
              // The sorted list becomes the symbol row's children, which the child-level walks of
              // the calculation and update methods follow.
              symbolRow.setChildLevels(equityOrOptionList);
            }
              
        }
    }
    
    /**
     * Groups positions under the value of Util.getStockSymbol for each key, in natural key order
     * or reversed for descending order; positions from keys that share that value end up in one
     * list.
     */
    private Map<String, List<TradeHawkPosition>> prepareForSymbolwise(Map<String, List<TradeHawkPosition>> symbolPositions) {
        // The ascending branch makes the same natural-order map; any other sort order keeps this
        // one.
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
        // Example: an equity key and two option keys that share one stock symbol produce one entry
        // holding all three positions.
        for (String symbol : symbolPositions.keySet()) {
            List<TradeHawkPosition> symbolWisePositions = new ArrayList<TradeHawkPosition>();
            if (aggregatedSymbolPositions.containsKey(Util.getStockSymbol(symbol))) {
                symbolWisePositions = aggregatedSymbolPositions.get(Util.getStockSymbol(symbol));
            } else {
                aggregatedSymbolPositions.put(Util.getStockSymbol(symbol), symbolWisePositions);
            }
            symbolWisePositions.addAll(symbolPositions.get(symbol));
        }
        return aggregatedSymbolPositions;
    }

    /**
     * Builds the group rows under one underlying: option positions first, grouped by expiration,
     * then one equity group per equity position. Data rows are appended to rows right after their
     * group, skipping hidden rows, and the groups are returned.
     */
    private List<PortfolioSystemGroupRow> updateForAllLevel(ArrayList<PortfolioSystemGroupRow> rows, String symbol, Map<String, List<TradeHawkPosition>> symbolPositions, boolean isFromMessage, PortfolioSystemGroupRow parentRow) {
        List<PortfolioSystemGroupRow> childItems = new ArrayList<PortfolioSystemGroupRow>();
        // The first pass handles only option symbols; the second pass below handles equities.
        for (TradeHawkPosition position: symbolPositions.get(symbol)) {
            PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
            PortfolioSystemGroupRow eoRow = new PortfolioSystemGroupRow();
            if (Util.isOption(position.getPosition().getSymbol())){
                // group option positions by expiration date
                OptionContract oc = new OptionContract(position.getPosition().getSymbol());
                // The group label is month/day/year from the contract, so options with the same
                // expiry share a group found by label.
                symbolRow = getOptionRowForSymbol(childItems, oc.getExpMonthStr() + "/" + oc.getExpDayStr()+ "/" + oc.getExpYearStr());
                // A new expiration group gets the contract, a parent link to the symbol row, and
                // is added to the child list.
                if(symbolRow == null){
                    symbolRow = new PortfolioSystemGroupRow();
                    symbolRow.setOptionLevel(true);
                    symbolRow.setOptionContract(oc);
                    symbolRow.setSymbol(oc.getExpMonthStr() + "/" +oc.getExpDayStr() + "/"+ oc.getExpYearStr());
                    symbolRow.setParentAvailable(true);
                    symbolRow.setParentRow(parentRow);
                    childItems.add(symbolRow);
                    
                }
                // The data row label combines strike with Call or Put, or an empty type when the
                // contract is neither.
                eoRow.setOptionContract(oc);
                eoRow.setOptionName(oc.getStrike() + "(" + (oc.isCall() ? "Call" : (oc.isPut() ? "Put" : "")) + ")");
                eoRow.setSymbol(position.getPosition().getSymbol());
                eoRow.setParentAvailable(true);
                eoRow.setParentRow(symbolRow);
                symbolRow.getChildLevels().add(eoRow);
                
                // Only rows built from a message trigger a fetch, on a short-lived daemon thread,
                // so the first load does not start one thread per position.
                if (symbol != null && thMath.getSymbolMarketData(symbolRow.getSymbol()) == null && isFromMessage) {
                    Thread newHistoryThread = new Thread(new Runnable() {
                        public void run() {
                            if (thMath.getSymbolMarketData(symbol)==null) {
                                thMath.addSymbolMarketData(symbol, thMath.getSymbolMktData(Util.isOption(symbol)?Util.getStockSymbol(symbol):symbol));
                            } 
                        }
                    });
                    newHistoryThread.setName("add New Position History Thread");
                    newHistoryThread.setDaemon(true);
                    newHistoryThread.start();
                }
                // A missing quantity becomes 0; a missing cost leaves the row's default cost.
                if ( position.getPosition() != null && position.getPosition().getQuantity() != null) {
                    eoRow.setQuantity(position.getPosition().getQuantity());
                } else {
                    eoRow.setQuantity(0.0);
                } 
                if ( position.getPosition() != null && position.getPosition().getCostBasis() != null ) {
                    eoRow.setCost(position.getPosition().getCostBasis());
                }
                eoRow.setStockPosition(position);
                    eoRow.setUnderlyingSymbol(Util.getStockSymbol(symbol));
            } 
        }
        // add equity
        for (TradeHawkPosition position: symbolPositions.get(symbol)) {
            PortfolioSystemGroupRow symbolRow = new PortfolioSystemGroupRow();
            PortfolioSystemGroupRow eoRow = new PortfolioSystemGroupRow();
            // Each equity position gets its own group labelled EQUITY; equity positions are not
            // merged into one group.
            if (Util.isEquity(position.getPosition().getSymbol())){
                symbolRow.setEquityLevel(true);
                symbolRow.setParentAvailable(true);
                symbolRow.setParentRow(parentRow);
                symbolRow.setSymbol("EQUITY");
                childItems.add(symbolRow);
                
                eoRow.setSymbol(symbol);
                eoRow.setParentAvailable(true);
                eoRow.setParentRow(symbolRow);
                symbolRow.getChildLevels().add(eoRow);
                
                if (symbol != null && thMath.getSymbolMarketData(symbolRow.getSymbol()) == null && isFromMessage) {
                    Thread newHistoryThread = new Thread(new Runnable() {
                        public void run() {
                            if (thMath.getSymbolMarketData(symbol)==null) {
                                thMath.addSymbolMarketData(symbol, thMath.getSymbolMktData(Util.isOption(symbol)?Util.getStockSymbol(symbol):symbol));
                            } 
                        }
                    });
                    newHistoryThread.setName("add New Position History Thread");
                    newHistoryThread.setDaemon(true);
                    newHistoryThread.start();
                }
                if ( position.getPosition() != null && position.getPosition().getQuantity() != null) {
                    eoRow.setQuantity(position.getPosition().getQuantity());
                } else {
                    eoRow.setQuantity(0.0);
                } 
                if ( position.getPosition() != null && position.getPosition().getCostBasis() != null ) {
                    eoRow.setCost(position.getPosition().getCostBasis());
                }
                eoRow.setStockPosition(position);
                eoRow.setUnderlyingSymbol(Util.getStockSymbol(symbol));
            }
        }
        // The flat order is each group row followed by its data rows, in insertion order, with
        // hidden rows left out.
        for(PortfolioSystemGroupRow childRow:childItems){
            if(!childRow.isHide()){
                rows.add(childRow);
            }
            for(PortfolioSystemGroupRow crow:childRow.getChildLevels()){
                if(!crow.isHide()){
                    rows.add(crow);
                }
            }
        }
        // Option rows within each expiration group are sorted by full symbol after the flat list
        // is built, so only the child-level order changes.
        for (PortfolioSystemGroupRow portfolioSystemGroupRow : childItems){
            if (portfolioSystemGroupRow.isOptionLevel()) {
                if (SortOrder.ASCENDING.equals(symbolSortOrder)) {
                    Collections.sort(portfolioSystemGroupRow.getChildLevels(), new Comparator<PortfolioSystemGroupRow>() {
                        public int compare(PortfolioSystemGroupRow left, PortfolioSystemGroupRow right) {
                            return left.getSymbol().compareTo(right.getSymbol());
                        }
                    });
                } else if (SortOrder.DESCENDING.equals(symbolSortOrder)) {
                    Collections.sort(portfolioSystemGroupRow.getChildLevels(), new Comparator<PortfolioSystemGroupRow>() {
                        public int compare(PortfolioSystemGroupRow left, PortfolioSystemGroupRow right) {
                            return (right.getSymbol().compareTo(left.getSymbol()));
                        }
                    });
                }
            }
        }
        return childItems;
    }

    /**
     * Linear search returning the first child whose symbol equals the label, or null when none
     * does.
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
     * Copies the selected columns from settings, prefixing the Delta column with "B " for
     * beta-weighted or "$ " for dollar delta; the rename changes the shared settings object, and
     * since a renamed column no longer equals "Delta", later calls do not prefix it again.
     */
    private static ArrayList<THColumnInfo> createColumns() {
        ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
        for (THColumnInfo column : Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns()) {
            if ("Delta".equals(column.getName()) && BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                column.setName("B "+column.getName());
            } else if ("Delta".equals(column.getName()) && BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getStrategiesSettings().getBetaCalculation())) {
                column.setName("$ "+column.getName());
            }
            data.add(column);
        }
        return data;
    }

    /**
     * Opens the panel alone in a frame after loading settings, starting Util and installing the
     * skin and fonts; loadData is not called, so no data or subscription is set up.
     */
    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        Util.start();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);

        StrategiesPortfolioPanel strategiesPortfolioPanel = new StrategiesPortfolioPanel();
        ComponentFactory.createFrame("Strategies", strategiesPortfolioPanel);

    }

    /**
     * Identifies this panel to the market data client; the value is fixed for the panel's life.
     */
    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * All three callbacks go to one routine and differ only in the record-type tag.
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
     * Runs on the caller's thread: unselected symbol rows update themselves and their
     * grandchildren, unselected group rows their children, and data rows and selected symbol rows
     * themselves; a failure on one row is ignored and the others still update.
     */
    private void updateData(OEvvetiaMarketData_Rec data, String recType){
        if (!(portfolioSystemGroupTHModel == null)){
            portfolioSystemGroupTHModel.getData().stream().forEach((Object portfolioObj) -> {
                    try {
                        PortfolioSystemGroupRow portfolioSystemGroupRow = (PortfolioSystemGroupRow)portfolioObj;
                        if (portfolioSystemGroupRow.isSymbolLevel() && !portfolioSystemGroupRow.isSelected()) {
                            childUpdateRow(data, recType, portfolioSystemGroupRow);
                        } else if ((portfolioSystemGroupRow.isEquityLevel() || portfolioSystemGroupRow.isOptionLevel()) && !portfolioSystemGroupRow.isSelected()) {
                            equityOrOptionChildUpdateRow(data, recType, portfolioSystemGroupRow);
                        } else if (isDataRow(portfolioSystemGroupRow) || portfolioSystemGroupRow.isSymbolLevel()) {
                            updateRow(data, recType, portfolioSystemGroupRow);
                        }
                    } catch (Exception e) {

                    }
            });
        }
    }
    
    /**
     * Updates the symbol row and every data row two levels below it; groups without children are
     * skipped.
     */
    public void childUpdateRow(OEvvetiaMarketData_Rec data, String recType, PortfolioSystemGroupRow portfolioSystemGroupRow) {
        updateRow(data, recType, portfolioSystemGroupRow);
        for (PortfolioSystemGroupRow childRow : portfolioSystemGroupRow.getChildLevels()) {
            if (childRow.getChildLevels().size() == 0) {
                continue;
            }
            for (PortfolioSystemGroupRow dataRow : childRow.getChildLevels()) {
                updateRow(data, recType, dataRow);
            }
        }
    }
    
    /**
     * Updates each direct child of an equity or option group row.
     */
    public void equityOrOptionChildUpdateRow(OEvvetiaMarketData_Rec data, String recType, PortfolioSystemGroupRow portfolioSystemGroupRow){
        for (PortfolioSystemGroupRow dataRow : portfolioSystemGroupRow.getChildLevels()) {
            updateRow(data, recType, dataRow);
        }
    }
  
    /**
     * Writes the fields of a record into a row when the record's symbol matches the index, the
     * row's underlying or the row's own symbol; null fields and blank last prices keep earlier
     * values.
     */
    public void updateRow(OEvvetiaMarketData_Rec data, String recType, PortfolioSystemGroupRow portfolioSystemGroupRow) {
        double currentUnderlyingSymbolStockPrice = 0.0;
        // The index holder is refreshed from any row visit with an index record; repeated visits
        // write the same values.
        if (data.getSymbol().equals(indexSymbolMarketData.getSymbol())) {
            indexSymbolMarketData.setBid(data.getBid() == null ? indexSymbolMarketData.getBid() : Double.valueOf(data.getBid()));
            indexSymbolMarketData.setAsk(data.getAsk() == null ? indexSymbolMarketData.getAsk() : Double.valueOf(data.getAsk()));
            indexSymbolMarketData.setLastPrice((data.getLast() != null) && !(EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : indexSymbolMarketData.getLastPrice());
        }
        // An option row takes its underlying's bid, ask and last from the underlying's records,
        // and intrinsic and extrinsic value are recomputed at the underlying mid.
        if (!portfolioSystemGroupRow.isTotalRow() && Util.isOption(portfolioSystemGroupRow.getSymbol()) && data.getSymbol().equals(portfolioSystemGroupRow.getUnderlyingSymbol())) {
            portfolioSystemGroupRow.setUnderlyingBid(data.getBid() == null ? portfolioSystemGroupRow.getUnderlyingBid() : data.getBid());
            portfolioSystemGroupRow.setUnderlyingAsk(data.getAsk() == null ? portfolioSystemGroupRow.getUnderlyingAsk() : Double.valueOf(data.getAsk()));
            portfolioSystemGroupRow.setUnderlyingTrade((data.getLast() != null) && !(EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : portfolioSystemGroupRow.getUnderlyingTrade());
            Double bid = portfolioSystemGroupRow.getUnderlyingBid();
            Double ask = portfolioSystemGroupRow.getUnderlyingAsk();
            currentUnderlyingSymbolStockPrice = (bid + ask)/2;
            portfolioSystemGroupRow.setExtrinsic(portfolioSystemGroupRow.getOptionContract().getExtrinsic(currentUnderlyingSymbolStockPrice));
            portfolioSystemGroupRow.setIntrinsic(portfolioSystemGroupRow.getOptionContract().getIntrinsic(currentUnderlyingSymbolStockPrice));
        }
        // The row's own record sets open interest, last, bid and ask; for an option the contract's
        // bid and ask are set too, which calcImplied reads.
        if (!portfolioSystemGroupRow.isTotalRow() && data.getSymbol().equals(portfolioSystemGroupRow.getSymbol())) {
            portfolioSystemGroupRow.setOpenInterest(data.getOpenInterest() == null ? portfolioSystemGroupRow.getOpenInterest() : Double.valueOf(data.getOpenInterest()));
            portfolioSystemGroupRow.setLastPrice((data.getLast() != null) && !(EMPTY_STRING.equals(data.getLast())) ? Double.valueOf(data.getLast()) : portfolioSystemGroupRow.getLastPrice());
            if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                portfolioSystemGroupRow.getOptionContract().setBid(data.getBid() == null ? portfolioSystemGroupRow.getOptionContract().getBid() : data.getBid());
                portfolioSystemGroupRow.getOptionContract().setAsk(data.getAsk() == null ? portfolioSystemGroupRow.getOptionContract().getAsk() : Double.valueOf(data.getAsk()));
            }
            portfolioSystemGroupRow.setBid(data.getBid() == null ? portfolioSystemGroupRow.getBid() : Double.valueOf(data.getBid()));
            portfolioSystemGroupRow.setAsk(data.getAsk() == null ? portfolioSystemGroupRow.getAsk() : Double.valueOf(data.getAsk()));
            // Previous close changes only on summary records, and the string "NaN" is ignored.
            if (SUMMARY.equals(recType)) {
                portfolioSystemGroupRow.setPreviousClose(data.getPrevClose() == null ? portfolioSystemGroupRow.getPreviousClose() : !"NaN".equals(data.getPrevClose()) ? Double.valueOf(data.getPrevClose()) : portfolioSystemGroupRow.getPreviousClose());
            }
            portfolioSystemGroupRow.setVolume(data.getCvol() == null ? portfolioSystemGroupRow.getVolume() : Long.parseLong(data.getCvol()));
            portfolioSystemGroupRow.setTrade(portfolioSystemGroupRow.getLastPrice());
            Double change = 0.0;
            // Change is last minus previous close: last 10.5 and previous close 10 give 0.5 and 5
            // percent; a zero previous close gives 0 percent.
            change = (portfolioSystemGroupRow.getLastPrice()) - (portfolioSystemGroupRow.getPreviousClose());
            portfolioSystemGroupRow.setChangeDollar(change);
            double currentStockPrice = 0.0;
            Double bid = portfolioSystemGroupRow.getBid();
            Double ask = portfolioSystemGroupRow.getAsk();
            currentStockPrice = (bid + ask)/2;
            portfolioSystemGroupRow.setMidPoint(currentStockPrice);
            double changePct = portfolioSystemGroupRow.getPreviousClose() == 0 ? 0 : (change / (portfolioSystemGroupRow.getPreviousClose())) * 100;
            portfolioSystemGroupRow.setChangePercentage(changePct);
            // Unit price per pricing method: last trade, mid, or bid when long and ask when short
            // or flat; it stays 0 if no method matches.
            double value = 0;
            if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.LAST_TRADE)){
                value=portfolioSystemGroupRow.getLastPrice();
            }
            if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MID_POINT)){
                value = (bid+ask)/2;
                if (Util.isOption(portfolioSystemGroupRow.getSymbol())) {
                    value = ((bid+ask)/2);
                }
            }
            if (Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum().equals(PandLCalculationEnum.MARKET)){
                value = portfolioSystemGroupRow.getQuantity() > 0 ? bid : ask;
            }
            // Equity value is unit price × quantity; option value also multiplies by 100, so mid
            // 1.5 on 2 contracts gives 300.
            if (Util.isEquity(portfolioSystemGroupRow.getSymbol())){
                portfolioSystemGroupRow.setValue(value*portfolioSystemGroupRow.getQuantity());
            }
            if (Util.isOption(portfolioSystemGroupRow.getSymbol())){
                double val = 100 * (value*portfolioSystemGroupRow.getQuantity());
                portfolioSystemGroupRow.setValue(val);
            }
        }
    }

    /**
     * Handles messages from the dispatcher: index symbol change resubscribes, column add and
     * remove rebuild the columns, position changes redo tooltips, and watchlist add or delete edit
     * the list; the three groups of checks are independent.
     */
    @Override
    public void onNewMessage(MessageDispacherQueueItem item) {
        // Resubscribing picks up the index symbol now in settings; indexSymbolMarketData keeps the
        // symbol set in init.
        if(item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_POSITION_INDEX_SYMBOL_CHANGE){
            subscribe();
        }else if(item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_POSITION_COLUMN_ADD){
            if(portfolioSystemGroupTHModel == null){
                portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
                systemGroupViewColinfo = createColumns();
                portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
            }else{
                // Column add and remove are handled the same way: the model's column list is
                // refilled from settings and the table gets a fresh copy with any Delta rename
                // applied.
                portfolioSystemGroupTHModel.getColumns().clear();
                portfolioSystemGroupTHModel.getColumns().addAll(Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns());
                systemGroupViewColinfo = createColumns();
                portfolioSystemGroupTable.columns= systemGroupViewColinfo;
            }
            // The structure change makes the table rebuild its columns, so the saved order and
            // sorter are applied again afterwards.
            portfolioSystemGroupTHModel.fireTableStructureChanged();
            setColumnOrder();
            assignSorter();
        }else if(item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_POSITIONS_COLUMN_REMOVE){
            if(portfolioSystemGroupTHModel == null){
                portfolioSystemGroupTHModel = new PortfolioSystemGroupTHModel();
                systemGroupViewColinfo = createColumns();
                portfolioSystemGroupTHModel.setColumns(systemGroupViewColinfo);
            }else{
                portfolioSystemGroupTHModel.getColumns().clear();
                portfolioSystemGroupTHModel.getColumns().addAll(Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns());
                systemGroupViewColinfo = createColumns();
                portfolioSystemGroupTable.columns= systemGroupViewColinfo;
            }
            portfolioSystemGroupTHModel.fireTableStructureChanged();
            setColumnOrder();
            assignSorter();
        }

        // Recolours and retooltips data rows from the latest account positions.
        if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED || item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION || item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
            updateColorTooltip();
        }
            if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE){
                String watchlistStr = item.getData();
                // The message data is a JSON watchlist parsed with Gson.
                Watchlist newWatchlist = new Gson().fromJson(watchlistStr, Watchlist.class);
                watchlists.add(newWatchlist);
            }else if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE){
                // Matches are gathered first and removed after the loop, so the list is not
                // changed while it is iterated.
                List<Watchlist> toRemove = new ArrayList<Watchlist>();
                for (Watchlist watchlist : watchlists) {
                    if(item.getData().equals(watchlist.getId())){
                        toRemove.add(watchlist);
                    }
                }
                watchlists.removeAll(toRemove);
            } 
        }

    public StrategyResponse getStrategy() {
        return strategy;
    }


    /**
     * Stores the strategy and its rows without rebuilding anything; loadData or updateData must
     * follow for the table to show them.
     */
    public void setStrategy(StrategyResponse strategy,List<PortfolioSystemGroupRow> portfolioRows) {
        this.strategy = strategy;
        this.portfolioRowsFromOrders = portfolioRows;
    }

    /**
     * Reads display cost from row 0 when it is the total row, otherwise 0.0; the figure is the sum
     * of symbol rows' display costs written by the calculation thread.
     */
    public Double getCost() {
        if (!CollectionUtils.isEmpty(portfolioSystemGroupTHModel.getData()) ) {
            PortfolioSystemGroupRow totalRow = (PortfolioSystemGroupRow)portfolioSystemGroupTHModel.getData().get(0);
            if ( totalRow.isTotalRow() ) {
                return totalRow.getDisplayCost();
            }
        }
        return 0.0;
    }

    /**
     * Display value of the total row, or 0.0 when row 0 is not a total row or the list is empty.
     */
    public Double getValue() {
        if ( !CollectionUtils.isEmpty(portfolioSystemGroupTHModel.getData())) {
            PortfolioSystemGroupRow totalRow = (PortfolioSystemGroupRow)portfolioSystemGroupTHModel.getData().get(0);
            if ( totalRow.isTotalRow() ) {
                return totalRow.getDisplayValue();
            }
        }
        return 0.0;
    }
    
    /**
     * P&L of the total row as summed by calculateValues, or 0.0 when there is none.
     */
    public Double getTotal() {
        if ( !CollectionUtils.isEmpty(portfolioSystemGroupTHModel.getData())  ) {
            PortfolioSystemGroupRow totalRow = (PortfolioSystemGroupRow)portfolioSystemGroupTHModel.getData().get(0);
            if ( totalRow.isTotalRow() ) {
                return totalRow.getPandlDollar();
            }
        }
        return 0.0;
    }

    public THTable getPortfolioSystemGroupTable() {
        return portfolioSystemGroupTable;
    }

    public void setPortfolioSystemGroupTable(THTable portfolioSystemGroupTable) {
        this.portfolioSystemGroupTable = portfolioSystemGroupTable;
    }

    public PortfolioSystemGroupTHModel getPortfolioSystemGroupTHModel() {
        return portfolioSystemGroupTHModel;
    }

    public void setPortfolioSystemGroupTHModel(PortfolioSystemGroupTHModel portfolioSystemGroupTHModel) {
        this.portfolioSystemGroupTHModel = portfolioSystemGroupTHModel;
    }

    public double getNetCostbasis() {
        return netCostbasis;
    }

    public void setNetCostbasis(double netCostbasis) {
        this.netCostbasis = netCostbasis;
    }

    public StrategyCalculations getStrategyCalculations() {
        return strategyCalculations;
    }

    public void setStrategyCalculations(StrategyCalculations strategyCalculations) {
        this.strategyCalculations = strategyCalculations;
    }

    /**
     * Read by updateNetbasiscost on the calculation thread to pick the per-share divisor.
     */
    public boolean isOverrideQty() {
        return isOverrideQty;
    }

    /**
     * Turning the override on requires a spinner to have been set, because updateNetbasiscost
     * reads its value whenever the flag is true.
     */
    public void setOverrideQty(boolean isOverrideQty) {
        this.isOverrideQty = isOverrideQty;
    }

    public WebSpinner getOverrideQuanity() {
        return overrideQuanity;
    }

    /**
     * The spinner updateNetbasiscost both reads as the override quantity and fills with the
     * computed quantity when not overridden.
     */
    public void setOverrideQuanity(WebSpinner overrideQuanity) {
        this.overrideQuanity = overrideQuanity;
    }

    /**
     * Last per-share cost basis computed by updateNetbasiscost, refreshed once a second.
     */
    public double getNetCostbasisPerShare() {
        return netCostbasisPerShare;
    }

    public void setNetCostbasisPerShare(double netCostbasisPerShare) {
        this.netCostbasisPerShare = netCostbasisPerShare;
    }

    public WebLabel getNetCostPerShareLbl() {
        return netCostPerShareLbl;
    }

    public WebLabel getNetCostValuePerShareLbl() {
        return netCostValuePerShareLbl;
    }

    public void setNetCostPerShareLbl(WebLabel netCostPerShareLbl) {
        this.netCostPerShareLbl = netCostPerShareLbl;
    }

    public void setNetCostValuePerShareLbl(WebLabel netCostValuePerShareLbl) {
        this.netCostValuePerShareLbl = netCostValuePerShareLbl;
    }

    /**
     * Returns the UI delegate through the superclass getter.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
    
}
