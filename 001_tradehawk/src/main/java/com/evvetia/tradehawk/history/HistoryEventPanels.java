/*
 * Builds the sortable tables that show account-history events, one factory per event kind. Each
 * public create...EventPanel method pairs a column list from a matching private create...Columns
 * method with a kind-specific cell renderer, then hands both, with the events, to createPanel.
 * createPanel wraps a THTable in a scroll pane and installs a row sorter. The sorter's per-column
 * comparators choose what to compare from the column name and from the sub-record both events
 * carry. A mouse listener offers "Send to Strategies" on the column with id 8, which turns the
 * clicked event's trade into an Order shown in a StrategiesPopupPanel pop-over.
 * createNoRecordsEventPanel builds a separate one-row placeholder table without sorter or
 * listener.
 */
package com.evvetia.tradehawk.history;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.strategies.StrategiesPopupPanel;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class HistoryEventPanels {
	
	/**
	 * Comment text put on the row model of every order sent to strategies from a history table.
	 */
	public static final String FROM_ACCOUNT_HISTORY = "from Account History";

	//TRADE COLUMNS
	public static final String OPTION_TYPE = "Option Type";
	/**
	 * Column names double as sort keys: the comparators in createPanel match these exact strings,
	 * so changing a value here changes which comparison its column gets.
	 */
	public static final String TYPE = "Type";
	public static final String PRICE = "Price";
	public static final String COMMISSION = "Commission";
	public static final String QUANTITY = "Quantity";
	public static final String TRADE_TYPE = "Trade Type";
	public static final String DATE = "Date"; 
	public static final String DESCRIPTION = "Description";
	public static final String SYMBOL= "Symbol";
	public static final String AMOUNT = "Amount";
	//options
	public static final String OPTION_AMOUNT = "Amount";
	/**
	 * Many constants share one value, so every Description, Quantity or Amount column reaches the
	 * same comparator branches whatever the event kind.
	 */
	public static final String OPTION_DESCRIPTION = "Description";
	public static final String OPTION_QUANTITY = "Quantity";
	
	
	//dividends
	public static final String DIVIDEND_DESCRIPTION = "Description";
	public static final String DIVIDEND_QUANTITY = "Quantity";
	
	
	//transfer
	public static final String TRANSFER_DESCRIPTION = "Description";
	public static final String TRANSFER_QUANTITY = "Quantity";
	
	//interest
	public static final String INTEREST_DESCRIPTION = "Description";
	public static final String INTEREST_QUANTITY = "Quantity";
	
	//adjustment
	public static final String ADJUSTMENT_DESCRIPTION = "Description";
	public static final String ADJUSTMENT_QUANTITY = "Quantity";
	
	
	//withdrawal
	public static final String WITHDRAWAL_DESCRIPTION = "Description";
	public static final String WITHDRAWAL_QUANTITY = "Quantity";
	
	
	public static final String TRANSFER_SYMBOL = "Symbol";
	
	/**
	 * First column of every list except the trade, option and transfer lists; the date comparator
	 * matches this name as well as Date.
	 */
	public static final String DATE_TIME = "Date & Time";


	/**
	 * Only the trade column list carries this column, with id 8, which is the id the mouse
	 * listener in createPanel reacts to.
	 */
	public static final String ACTIONS = "Actions";
	
	 
	/**
	 * ACH events get only the date-and-time and amount columns.
	 */
	public static WebPanel createAchEventPanel(List<Event> list) {
		
		ArrayList<THColumnInfo> info = createACHColumns();
		return createPanel(list, info, new AchTableCellRender());
	}
	
	/**
	 * Shared builder for every event kind except the no-records placeholder; its rows are the
	 * Event objects that the comparators and the Actions handler read back.
	 */
	public static WebPanel createPanel(List<Event> list, ArrayList<THColumnInfo> info, TableCellRenderer tableCellRenderer) {
		WebPanel p = ComponentFactory.getWebPanel(); 
		p.setLayout(new BorderLayout());
		p.setPreferredHeight(4);
		p.setMaximumHeight(4);
		final WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, BorderLayout.CENTER);
		// Table, renderer and sorter all work from this one model, which holds both the column
		// descriptions and the rows.
		final THModel m = new THModel(); 
		
		m.setColumns(info); 
		// The raw cast requires the list to be an ArrayList at runtime; any other List type throws
		// ClassCastException here.
		m.setData((ArrayList) list);
		
		
		final THTable t = new THTable(m, tableCellRenderer, info);
		
		// Comparators for each model column are attached to this sorter in the loop further down.
		final TableRowSorter<TableModel> achTableViewSorter = new TableRowSorter<TableModel>(m);
		t.setSorter(achTableViewSorter);
		
		// Each press is checked against the column under the pointer; only the Actions column
		// opens a menu.
		t.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent e) {
		        int columnIndex = t.columnAtPoint(e.getPoint());
		        // Converting to the model index keeps the check working after columns are dragged
		        // into a new order, since the id decides, not the position.
		        int column = t.convertColumnIndexToModel(columnIndex);
		        // Id 8 is the Actions column; among the column lists here only createTradeColumns
		        // gives out that id, so other panels never show the menu.
		        int id = ((THModel) t.getModel()).getColumns().get(column).getId();
		        // Actions column
		        if (id == 8) {
		        	WebPopupMenu menu = new WebPopupMenu();
		        	JMenuItem item = ComponentFactory.getMenuItem("Send to Strategies");
		        	int row = t.rowAtPoint(e.getPoint());
		            // The row is converted to the model index so the right event is taken while
		            // the table is sorted.
		            int modelRow = t.convertRowIndexToModel(row);
		            // The event is fixed when the menu opens, so the menu item acts on the pressed
		            // row, not on whatever is under the pointer at click time.
		            Event event = (Event) ((THModel) t.getModel()).getData().get(modelRow);
		        	item.addActionListener(new ActionListener() {
						    public void actionPerformed(ActionEvent e) {
						    	
						    	// Only events with a trade produce an order; for any other event
						    	// the menu item does nothing.
						    	if (event.getTrade() != null) {
						    	WebPopOver popOver = new WebPopOver(p);
						    	com.evvetia.tradehawk.orderpanel.OrderRowData rowModel = new OrderRowData();
						    	TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
					    		Order order = new Order();
					    		
					    		// The lower-cased trade type becomes the order class.
					    		order.setClass_(event.getTrade().getTradeType().toLowerCase());
					    		// The order symbol is the underlying; for option trades the full
					    		// trade symbol is also kept as the option symbol.
					    		order.setSymbol(Util.getUnderlyingymbol(event.getTrade().getSymbol()));
					    		
					    		if (Util.isOption(event.getTrade().getSymbol())) { //OPTION if option, set option symbol
					    			order.setOptionSymbol(event.getTrade().getSymbol());
					    		}
					    		
					    		// Side comes from the quantity sign: negative gives sell, zero or
					    		// positive gives buy. Example: quantity -5 gives side sell and
					    		// order quantity -5.0, since the sign stays in the quantity too.
					    		order.setSide("buy");
					    		if (event.getTrade().getQuantity() < 0) {
					    			order.setSide("sell");
					    		}
					    		
					    		rowModel.setComments(HistoryEventPanels.FROM_ACCOUNT_HISTORY);

					    		
					    		// A zero quantity leaves the last fill price unset on the order.
					    		if (event.getTrade().getQuantity() != 0) {
					    				order.setLastFillPrice(event.getTrade().getPrice());	 
					    		} 
					    		order.setQuantity((double) event.getTrade().getQuantity());
					    		
					    		// The Order is wrapped twice, first in a TradeHawkOrder and then
					    		// in the row model that StrategiesPopupPanel takes.
					    		tradeHawkOrder.setEvvetiaOrder(order);
								rowModel.setOrder(tradeHawkOrder);
						    	WebPanel pp = new StrategiesPopupPanel<>(rowModel);
						    	popOver.add(pp);
						    	// The pop-over closes when it loses focus.
						    	popOver.setCloseOnFocusLoss(true);
						    	popOver.setPadding(1);
						    	popOver.setWindowOpaque(true);
						    	popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
						    	popOver.getRootPane().setOpaque(true); 
						    	// Placed at the table's centre, not at the pointer.
						    	popOver.show(t, t.getWidth() / 2, t.getHeight() / 2);
						    	}
						    }
						});
		        	menu.add(item);
		        	// The menu opens at the press point, relative to the component that received
		        	// the press.
		        	menu.show(e.getComponent(), e.getX(), e.getY());
		        }
		        
		    }
		});
		
		// Comparator i is attached to model column i, so each comparator reads its column name
		// from the same list the model was given.
		for(int i = 0; i < info.size(); i++) {
			final THColumnInfo thColumnInfo = info.get(i);
			// The sorter hands column values to compare, which takes them as Event, so the model's
			// values for every column must be Event objects or a ClassCastException follows.
			achTableViewSorter.setComparator(i, new Comparator<Event>() {
				public int compare(Event o1, Event o2) {
					// Branches are tried in order, and a pair is compared by the first branch
					// whose column name matches and whose sub-record both events carry. With no
					// match, for example a trade beside an option in a Description column, the
					// result is 0.
					if  ("Date & Time".equals(thColumnInfo.getName()) || "Date".equals(thColumnInfo.getName())) {
						
						String d1 = o1.getDate();
						String d2 = o2.getDate();	
						try {
							// The pattern has no time fields, so two events on the same day
							// compare equal.
							Date date1 = HistoryUtils.formatDate(d1);
							Date date2 = HistoryUtils.formatDate(d2);
							return date1.compareTo(date2);
						}catch (Exception e) {
							// A parse failure goes to Util.handleException and control falls
							// through to the final return 0, tying the pair.
							Util.handleException(e);
						}
						
						
					} else if ("Amount".equals(thColumnInfo.getName()) || "Amount".equals(thColumnInfo.getName())) {
						// Amounts are unboxed for Double.compare, so -12.5 sorts before 3.0.
						Double d1 = o1.getAmount();
						Double d2 = o2.getAmount();	
						return  Double.compare(d1, d2);
					} else if (o1.getTrade() != null && o2.getTrade() != null && "Symbol".equals(thColumnInfo.getName())) {
						// Symbol compares trade symbols when both events are trades, otherwise
						// transfer symbols when both are transfers.
						String d1 = o1.getTrade() == null ? "" : o1.getTrade().getSymbol();
						String d2 = o2.getTrade() == null ? "" : o2.getTrade().getSymbol();	
						return  d1.compareTo(d2);
					}  else if (o1.getTransfer() != null && o2.getTransfer() != null && "Symbol".equals(thColumnInfo.getName())) {
						String d1 = o1.getTransfer() == null ? "" : o1.getTransfer().getSymbol();
						String d2 = o2.getTransfer() == null ? "" : o2.getTransfer().getSymbol();	
						return  d1.compareTo(d2);
					} else if (o1.getTrade() != null && o2.getTrade() != null && "Trade Type".equals(thColumnInfo.getName())) {
						String d1 = o1.getTrade() == null ? "" : o1.getTrade().getTradeType();
						String d2 = o2.getTrade() == null ? "" : o2.getTrade().getTradeType();	
						return  d1.compareTo(d2);
					} else if (o1.getOption() != null && o2.getOption() != null && "Type".equals(thColumnInfo.getName())) {
						String d1 = o1.getOption() == null ? "" : o1.getOption().getOptionType();
						String d2 = o2.getOption() == null ? "" : o2.getOption().getOptionType();	
						return  d1.compareTo(d2);
					} else if (o1.getTrade() != null && o2.getTrade() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getTrade() == null ? "" : o1.getTrade().getDescription();
						String d2 = o2.getTrade() == null ? "" : o2.getTrade().getDescription();	
						return  d1.compareTo(d2);
					} else if (o1.getOption() != null && o2.getOption() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getOption() == null ? "" : o1.getOption().getDescription();
						String d2 = o2.getOption() == null ? "" : o2.getOption().getDescription();	
						return  d1.compareTo(d2); 
					} else if (o1.getDividend() != null && o2.getDividend() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getDividend() == null ? "" : o1.getDividend().getDescription();
						String d2 = o2.getDividend() == null ? "" : o2.getDividend().getDescription();	
						return  d1.compareTo(d2);
					} else if (o1.getTransfer() != null && o2.getTransfer() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getTransfer() == null ? "" : o1.getTransfer().getDescription();
						String d2 = o2.getTransfer() == null ? "" : o2.getTransfer().getDescription();	
						return  d1.compareTo(d2);
					} else if (o1.getAdjustment() != null && o2.getAdjustment() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getAdjustment() == null ? "" : o1.getAdjustment().getDescription();
						String d2 = o2.getAdjustment() == null ? "" : o2.getAdjustment().getDescription();	
						return  d1.compareTo(d2);
					}  else if (o1.getInterest() != null && o2.getInterest() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getInterest() == null ? "" : o1.getInterest().getDescription();
						String d2 = o2.getInterest() == null ? "" : o2.getInterest().getDescription();	
						return  d1.compareTo(d2);
					} else if (o1.getWithdrawal() != null && o2.getWithdrawal() != null && "Description".equals(thColumnInfo.getName())) {
						String d1 = o1.getWithdrawal() == null ? "" : o1.getWithdrawal().getDescription();
						String d2 = o2.getWithdrawal() == null ? "" : o2.getWithdrawal().getDescription();	
						return  d1.compareTo(d2);
					} else if (o1.getTrade() != null && o2.getTrade() != null && "Quantity".equals(thColumnInfo.getName())) {
						Long d1 = o1.getTrade().getQuantity();
						Long d2 = o2.getTrade().getQuantity();	
						return  d1.compareTo(d2);
					} else if (o1.getOption() != null && o2.getOption() != null && "Quantity".equals(thColumnInfo.getName())) {
						Long d1 = o1.getOption().getQuantity();
						Long d2 = o2.getOption().getQuantity();	
						return  d1.compareTo(d2);
					} else if (o1.getDividend() != null && o2.getDividend() != null && "Quantity".equals(thColumnInfo.getName())) {
						Double d1 = o1.getDividend().getQuantity();
						Double d2 = o2.getDividend().getQuantity();	
						return  d1.compareTo(d2);
					} else if (o1.getTransfer() != null && o2.getTransfer() != null && "Quantity".equals(thColumnInfo.getName())) {
						Double d1 = o1.getTransfer().getQuantity();
						Double d2 = o2.getTransfer().getQuantity();	
						return  d1.compareTo(d2);
					} else if (o1.getAdjustment() != null && o2.getAdjustment() != null && "Quantity".equals(thColumnInfo.getName())) {
						Double d1 = o1.getAdjustment().getQuantity();
						Double d2 = o2.getAdjustment().getQuantity();	
						return  d1.compareTo(d2);
					}  else if (o1.getInterest() != null && o2.getInterest() != null && "Quantity".equals(thColumnInfo.getName())) {
						Double d1 = o1.getInterest().getQuantity();
						Double d2 = o2.getInterest().getQuantity();	
						return  d1.compareTo(d2);
					} else if (o1.getWithdrawal() != null && o2.getWithdrawal() != null && "Quantity".equals(thColumnInfo.getName())) {
						Double d1 = o1.getWithdrawal().getQuantity();
						Double d2 = o2.getWithdrawal().getQuantity();	
						return  d1.compareTo(d2);
					} else if ("Commission".equals(thColumnInfo.getName())) {
						Double d1 =  o1.getTrade().getCommission();
						Double d2 = o2.getTrade().getCommission();	
						return  d1.compareTo(d2);
					} else if ("Price".equals(thColumnInfo.getName())) {
						Double d1 =  o1.getTrade().getPrice();
						Double d2 = o2.getTrade().getPrice();	
						return  d1.compareTo(d2);
					}
					// Reached when no branch matches or date parsing failed; the pair counts as
					// equal.
					return 0;
				}
			});
		}
		
		 
		// The table goes into the scroll pane last, after sorter, listener and comparators are set
		// up.
		sp.setViewportView(t);
		
		
       
		return p;

	}
	
	 

	private static ArrayList<THColumnInfo> createACHColumns() {
		
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		createCell(data, DATE_TIME, 60, 1, 1);
		createCell(data, AMOUNT, 60, 2, 2); 
	    
		return data;
	}

	/**
	 * Trade panels are the only ones whose columns include Actions, so only they offer Send to
	 * Strategies.
	 */
	public static Component createTradeEventPanel(List<Event> list) {
		
		
		ArrayList<THColumnInfo> info = createTradeColumns();
		return createPanel(list, info, new TradeTableCellRender());
	}

	 
	/**
	 * Eight columns with order and id 1 to 8; Price and Commission appear only here.
	 */
	private static ArrayList<THColumnInfo> createTradeColumns() {
		
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>(); 
		createCell(data, SYMBOL, 60, 1, 1);
		createCell(data, DESCRIPTION, 60, 2, 2);
	    createCell(data, DATE, 60, 3, 3);
	    createCell(data, TRADE_TYPE, 60, 4, 4);
	    createCell(data, QUANTITY, 60, 5, 5);
	    createCell(data, COMMISSION, 60, 6, 6);
	    createCell(data, PRICE, 60, 7, 7);
	    createCell(data, ACTIONS, 60, 8, 8);
		return data;
	}
	
	
	/**
	 * Appends one column description. Every caller here passes a width of 60 and the same number
	 * for order and id, counting from 1 in list order.
	 */
	public static void createCell(ArrayList<THColumnInfo> data, String name, int width, int order, int id) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		info.setOrder(order);
		info.setId(id);
		data.add(info);
	}

	public static Component createOptionEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createOptionColumns();
		return createPanel(list, info, new OptionTableCellRender());
	}

	/**
	 * Option panels carry both Type and Option Type columns; the comparator's option-type branch
	 * matches the name Type.
	 */
	private static ArrayList<THColumnInfo> createOptionColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>(); 
		createCell(data, TYPE, 60, 1, 1);
		createCell(data, AMOUNT, 60, 2, 2);
	    createCell(data, OPTION_TYPE, 60, 3, 3);
	    createCell(data, OPTION_DESCRIPTION, 60, 4, 4);
	    createCell(data, OPTION_QUANTITY, 60, 5, 5);
		return data;
	}

	 
	public static Component createWireEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createWireColumns();
		return createPanel(list, info, new WireTableCellRender());
	}

	/**
	 * ACH, wire, fee, tax, check and default panels share this two-column date-and-amount layout;
	 * only their renderers differ.
	 */
	private static ArrayList<THColumnInfo> createWireColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		
		
		createCell(data, DATE_TIME, 60, 1, 1);
		createCell(data, AMOUNT, 60, 2, 2);
	    
		return data;
	}

	public static Component createFeeEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createFeeColumns();
		return createPanel(list, info, new FeeTableCellRender());
	}

	private static ArrayList<THColumnInfo> createFeeColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		
		createCell(data, DATE_TIME, 60, 1, 1); 
		createCell(data, AMOUNT, 60, 2, 2);
	    
		return data;
	}

	public static Component createTaxEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createTaxColumns();
		return createPanel(list, info, new TaxTableCellRender());
	}

	private static ArrayList<THColumnInfo> createTaxColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		 
		createCell(data, DATE_TIME, 60, 1, 1); 
		createCell(data, AMOUNT, 60, 2, 2);
	    
		return data;
	}

	public static Component createDividendEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createDividendColumns();
		return createPanel(list, info, new DividendTableCellRender());
	}

	/**
	 * Dividend, adjustment, interest and withdrawal lists add Description and Quantity columns,
	 * which sort by the matching sub-record in the comparator chain.
	 */
	private static ArrayList<THColumnInfo> createDividendColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>(); 
		createCell(data, DATE_TIME, 60, 1, 1); 
		createCell(data, DIVIDEND_DESCRIPTION, 60, 2, 2);
		createCell(data, DIVIDEND_QUANTITY, 60, 3, 3);
        createCell(data, AMOUNT, 60, 4, 4);
		return data;
	}

	public static Component createCheckEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createCheckColumns();
		return createPanel(list, info, new CheckTableCellRender());
	}

	private static ArrayList<THColumnInfo> createCheckColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		createCell(data, DATE_TIME, 60, 1, 1); 
        createCell(data, AMOUNT, 60, 2, 2);
		return data;
	}

	public static Component createTransferEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createTransferColumns();
		return createPanel(list, info, new TransferTableCellRender());
	}

	/**
	 * Transfer is the only kind whose list starts with Symbol, which sorts by transfer symbol when
	 * both rows carry a transfer.
	 */
	private static ArrayList<THColumnInfo> createTransferColumns() {
		
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>(); 
		createCell(data, TRANSFER_SYMBOL, 60, 1, 1); 
		createCell(data, DATE_TIME, 60, 2, 2);
		createCell(data, AMOUNT, 60, 3, 3); 
        createCell(data, TRANSFER_DESCRIPTION, 60, 4, 4);
        createCell(data, TRANSFER_QUANTITY, 60, 5, 5);
		return data;
	}

	public static Component createAdjustmentEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createAdjustmentColumns();
		return createPanel(list, info, new AdjustmentTableCellRender());
	}

	private static ArrayList<THColumnInfo> createAdjustmentColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		createCell(data, DATE_TIME, 60, 1, 1); 
		createCell(data, AMOUNT, 60, 2, 2);
        createCell(data, ADJUSTMENT_DESCRIPTION, 60, 3, 3);
		createCell(data, ADJUSTMENT_QUANTITY, 60, 4, 4); 
		return data;
	}

	public static Component createInterestEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createInterestColumns();
		return createPanel(list, info, new InterestTableCellRender());
	}

	private static ArrayList<THColumnInfo> createInterestColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>(); ;
		 
		createCell(data, DATE_TIME, 60, 1, 1);
		createCell(data, AMOUNT, 60, 2, 2);
       
        createCell(data, INTEREST_DESCRIPTION, 60, 3, 3);
        createCell(data, INTEREST_QUANTITY, 60, 4, 4); 
		return data;
	}

	public static Component createDefaultEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createDefaultColumns();
		return createPanel(list, info, new DefaultTableCellRender());	}

	private static ArrayList<THColumnInfo> createDefaultColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
			createCell(data, DATE_TIME, 60, 1, 1);
			createCell(data, AMOUNT, 60, 2, 2);
		return data;
	}

	public static Component createWithdrawalEventPanel(List<Event> list) {
		ArrayList<THColumnInfo> info = createWithdrawalColumns();
		return createPanel(list, info, new WithdrawalTableCellRender());
	}

	private static ArrayList<THColumnInfo> createWithdrawalColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		createCell(data, DATE_TIME, 60, 1, 1); 
		createCell(data, AMOUNT, 60, 2, 2);

        createCell(data, WITHDRAWAL_DESCRIPTION, 60, 3, 3);
		createCell(data, WITHDRAWAL_QUANTITY, 60, 4, 4); 
		return data;
	}

	/**
	 * Builds a placeholder table whose only row is a message string; unlike createPanel it sets no
	 * sorter, no mouse listener and no height limits.
	 */
	public static Component createNoRecordsEventPanel() {
		ArrayList<THColumnInfo> info = createNoRecordsColumns();
		List<String> list = new ArrayList<String>();
		list.add("No Records found ");
		WebPanel p = ComponentFactory.getWebPanel(); 
		p.setLayout(new BorderLayout());
		final WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		p.add(sp, BorderLayout.CENTER);
		final THModel m = new THModel(); 
		
		m.setColumns(info); 
		// The String row goes into the model through the same raw ArrayList cast, and the
		// NoRecordsTableCellRender passed below handles it.
		m.setData((ArrayList) list);
		 
		final THTable t = new THTable(m, new NoRecordsTableCellRender(), info);
       
		sp.setViewportView(t);

       
		return p;
	}

	/**
	 * A single column whose name is the message text, with order and id 1.
	 */
	private static ArrayList<THColumnInfo> createNoRecordsColumns() {
		ArrayList<THColumnInfo> data = new ArrayList<THColumnInfo>();
		 
		 createCell(data, "No Records found", 60, 1, 1); 
		return data;
	}

}
