/*
 * Static helpers for the portfolio grid. They cover null-to-default string guards, minutes elapsed
 * since an API timestamp, and a group row's aggregate cost and value computed from its leg rows.
 * They also filter orders down to those relevant to one symbol and add a submenu per order
 * (Replace, Cancel, Send to Ticket) to a popup menu. Replace opens a pop-over whose order data is
 * first expanded into child leg rows by prepareSpreadOrderLegs or prepareAdvOrdersLegs, which copy
 * each API leg into a standalone Order. The class keeps no fields of its own; handlers read the
 * shared Util settings, API and message dispatcher.
 */
package com.evvetia.tradehawk.portfolio;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.orderpanel.DetailsPanel;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.orderpanel.ReplacePanel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

@SuppressWarnings("rawtypes")
public class PortfolioUtils {

	public static final String EMPTY_STRING = "";
	public static final String RHO = "Rho";
	public static final String THETA = "Theta";
	public static final String VEGA = "Vega";
	public static final String GAMMA = "Gamma";
	public static final String DELTA = "Delta";
	public static final String OPEN_INTEREST = "Open interest";
	public static final String BETA = "Beta";
	public static final String MID_POINT = "Mid-Point";
	public static final String VOLUME = "Volume";
	public static final String CHANGE = "Change %";
	public static final String CHANGE_$ = "Change $";
	public static final String TRADE = "Trade";
	public static final String ASK = "Ask";
	public static final String BID = "Bid";
	public static final String COST = "Cost";
	public static final String VALUE = "Value";
	public static final String P_L = "P&L %";
	public static final String P_L_$ = "P&L $";
	public static final String QUANTITY = "Quantity";
	public static final String DTE = "DTE";
	public static final String SYMBOL = "Symbol";
	public static final String NOTIFICATIONS = "Notifications";
	public static final String ACTIONS = "Actions";
	public static final String GROUP_ACTIONS = "Select";
	public static final String EXTRINSIC = "Extrinsic";
	public static final String INTRINSIC = "Intrinsic";

	/**
	 * Maps null to an empty string; any other value, including an empty one, is returned as is.
	 */
	public static String checkForNull(String value) {

		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Maps both null and "" to "0"; other text, numeric or not, passes through unchanged.
	 */
	public static String checkForNullDouble(String value) {

		if (value == null || "".equals(value)) {
			return "0";
		}
		return value;
	}

	/**
	 * Returns whole minutes between the parsed timestamp and now, truncated by integer division:
	 * 150 seconds ago gives 2. A timestamp in the future gives a negative count.
	 */
	public static long timeDifference(String transactionDate){
		Date date;
		try {
			date = Util.apiDateFormat.parse(transactionDate);
			Date currentDate = new Date();
			return (currentDate.getTime() - date.getTime()) / (60 * 1000);

		} catch (ParseException e) {
		}
		return 0;
	}

	/**
	 * Euclid's algorithm on non-negative values, e.g. (4, 6): (6, 4) then (4, 2) then (2, 0),
	 * giving 2. When b is 0 it returns a directly.
	 */
	private static long gcd(long a, long b)
	{
		while (b > 0)
		{
			long temp = b;
			b = a % b;
			a = temp;
		}
		return a;
	}

	/**
	 * Folds the pairwise gcd across the array; input[0] is read unguarded, so the array must be
	 * non-empty, which updateGroupValues checks before calling.
	 */
	private static long gcd(long[] input)
	{
		long result = input[0];
		for(int i = 1; i < input.length; i++) result = gcd(result, input[i]);
		return result;
	}

	/**
	 * Sets the parent group row's display cost and value from its leg rows; the bid, ask, mid,
	 * delta and theta totals are computed here but only cost and value are written to the parent.
	 * Both lists are raw and every element is cast to PortfolioRowModel.
	 */
	public static void updateGroupValues(List legsObject, Object parentRowObject) {

		PortfolioRowModel parentRow = (PortfolioRowModel) parentRowObject;
		long[] input = new long[legsObject.size()];
		int ii=0;
		for (Object obj : legsObject) {
			PortfolioRowModel rec = (PortfolioRowModel)obj;
			// Quantities are truncated to int and made positive so the gcd sees magnitudes only;
			// legs of 2 and -4 contracts give l = 2, a 1:2 ratio.
			input[ii] = Math.abs(rec.getStockPosition().getPosition().getQuantity().intValue());
			ii++;
		}

		// Stays 1 when there are no legs, so the divisions below are by 1.
		long l = 1;
		if (input.length >0) {
			l = gcd(input);
		}
		double bid = 0, ask = 0, mid =0, delta = 0, theta = 0;
		double cost=0;
		double value=0;
		// With two or more legs the totals are signed sums; a single leg, handled in the else
		// branch, is copied as is.
		if (legsObject.size() >1) {
			for (int i =0; i<legsObject.size(); i++) {
				PortfolioRowModel x = (PortfolioRowModel) legsObject.get(i);
				// Negative quantity marks a short leg.
				if (x.getStockPosition().getPosition().getQuantity() < 0.00) {
					if(x.getOptionContract() != null){
						bid = bid - (x.getBid() * -1) * (x.getStockPosition().getPosition().getQuantity()) / l;
						// The double negation makes this cost plus |displayCost| times quantity
						// over l, so a short option subtracts: |displayCost| 150, quantity -2, l 2
						// adds -150.
						cost = cost - Math.abs(x.getDisplayCost()) * -1 * (x.getStockPosition().getPosition().getQuantity()) / l;
						value = value - Math.abs(x.getDisplayValue()) * -1 * (x.getStockPosition().getPosition().getQuantity()) / l;
						ask = ask - (x.getAsk() * -1)* (x.getStockPosition().getPosition().getQuantity()) / l;
						delta = delta - x.getOptionContract().getDelta() * (x.getStockPosition().getPosition().getQuantity());
						theta = theta - x.getOptionContract().getTheta() * (x.getStockPosition().getPosition().getQuantity());
					}else {
						// Stock legs scale price by quantity/100, converting shares into
						// contract-sized units; their cost and value are subtracted whole, without
						// dividing by l.
						bid = bid - x.getBid() * ((x.getStockPosition().getPosition().getQuantity() / 100))/l;
						ask = ask - x.getAsk() * ((x.getStockPosition().getPosition().getQuantity() / 100))/l;
						cost = cost - Math.abs(x.getDisplayCost());
						value = value - Math.abs(x.getDisplayValue());
						delta = delta - ((x.getStockPosition().getPosition().getQuantity() / 100));
					}
				}else {
					if(x.getOptionContract() != null){
						// For long option legs the leg's ask feeds the group bid and its bid feeds
						// the group ask.
						bid = bid + x.getAsk() * (x.getStockPosition().getPosition().getQuantity()) / l;
						ask = ask + x.getBid() * (x.getStockPosition().getPosition().getQuantity()) / l;
						delta = delta + x.getOptionContract().getDelta() * (x.getStockPosition().getPosition().getQuantity());
						theta = theta + x.getOptionContract().getTheta() * (x.getStockPosition().getPosition().getQuantity());
						// Same formula as the short branch, but a positive quantity makes the
						// contribution positive: 150 with quantity 2 and l 2 adds 150.
						cost = cost - Math.abs(x.getDisplayCost()) * -1 * (x.getStockPosition().getPosition().getQuantity()) / l;
						value = value - Math.abs(x.getDisplayValue()) * -1 * (x.getStockPosition().getPosition().getQuantity()) / l;
					}else {
						bid = bid + x.getAsk() * (x.getStockPosition().getPosition().getQuantity()/100) /l;
						ask = ask + x.getBid() * (x.getStockPosition().getPosition().getQuantity()/100) /l;
						// Long stock legs add their full absolute cost and value.
						cost = cost + Math.abs(x.getDisplayCost());
						value = value + Math.abs(x.getDisplayValue());
						delta = delta + (x.getStockPosition().getPosition().getQuantity()/100);

					}
				}
			}
		}else {
			// legsObject.get(0) is read without a size check, so an empty list throws here.
			bid = ((PortfolioRowModel)legsObject.get(0)).getBid();
			ask =  ((PortfolioRowModel)legsObject.get(0)).getAsk();
			cost = ((PortfolioRowModel)legsObject.get(0)).getDisplayCost();
			value = ((PortfolioRowModel)legsObject.get(0)).getDisplayValue();
			// Option legs take greeks from the contract scaled by quantity; stock legs use the
			// row's own delta and theta.
			if(((PortfolioRowModel)legsObject.get(0)).getOptionContract() != null){
				delta = delta + ((PortfolioRowModel)legsObject.get(0)).getOptionContract().getDelta() * (((PortfolioRowModel)legsObject.get(0)).getStockPosition().getPosition().getQuantity());
				theta = theta + ((PortfolioRowModel)legsObject.get(0)).getOptionContract().getTheta() * (((PortfolioRowModel)legsObject.get(0)).getStockPosition().getPosition().getQuantity());
			}else{
				delta = ((PortfolioRowModel)legsObject.get(0)).getDelta();
				theta = ((PortfolioRowModel)legsObject.get(0)).getTheta();
			}
		}
		mid = (bid+ask) /2.0;

		// Only cost and value reach the parent row; mid and the greek totals stay local.
		parentRow.setDisplayCost(cost);
		parentRow.setDisplayValue(value);

	}

	/**
	 * Returns a new list and never modifies the input. The symbol first selects one of two passes;
	 * orders whose class matches neither the plain class nor a grouped class are dropped.
	 */
	public static List<TradeHawkOrder> filterByOrdersBySymbol(String symbol, List<TradeHawkOrder> orders) {

		List<TradeHawkOrder> filterorders = new ArrayList<TradeHawkOrder>();
		// Option symbols keep orders of class "option" plus grouped orders (otoco, oto, oco,
		// combo, multileg).
		if (Util.isOption(symbol)) {
			for (TradeHawkOrder tw : orders) {
				Order order = tw.getEvvetiaOrder();
				if ("option".equals(order.getClass_())) {		
					filterorders.add(tw);
				}else if (EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_())) 
						|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))
						|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))
						|| EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_())) 
						|| EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))) {
					for (Leg leg : tw.getEvvetiaOrder().getLeg()) {
						// Util.isOption(symbol) already held to reach this branch, so any grouped
						// order with at least one leg is added; break keeps each order from being
						// added twice.
						if (symbol.equals(leg.getSymbol()) || Util.isOption(symbol)) {
							filterorders.add(tw);
							break;
						}
					}			
				} 
			}
		}else {
			// Non-option symbols keep "equity" orders plus grouped orders that have a stock leg.
			for (TradeHawkOrder tw : orders) {
				Order order = tw.getEvvetiaOrder();
				if ("equity".equals(order.getClass_())) {		
					filterorders.add(tw);
				}else if (EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_())) 
						|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))
						|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))
						|| EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_())) 
						|| EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(tw.getEvvetiaOrder().getClass_()))) {
					for (Leg leg : tw.getEvvetiaOrder().getLeg()) {
						// A leg counts only if it has no option symbol, and its symbol either
						// matches or Util.isEquity(symbol) holds.
						if (symbol.equals(leg.getSymbol())|| Util.isEquity(symbol)) {
							if (leg.getOptionSymbol() == null) {
								filterorders.add(tw);
								break;
							}
						}
					}			
				} 
			}

		}


		return filterorders;

	}


	/**
	 * Appends one submenu per order; p is the point in table where the Replace pop-over will later
	 * appear. The handlers capture each loop's order, so they act on the order's state as it was
	 * when the menu was built.
	 */
	public static void prepareMenuItems(WebPopupMenu menu, List<TradeHawkOrder> orders, Point p,
			THTable table) {

		// A separator is added only when at least one order follows, so an empty list leaves the
		// menu untouched.
		if (orders.size()>0) {
			menu.addSeparator();

		}
		for (TradeHawkOrder tw : orders) {
			Order order = tw.getEvvetiaOrder();
			String buyOrSell = "";
			// Spread labels are green for "debit" types and red otherwise; a null price shows "MKT
			// " plus the spread name built by OSpreadUtils from a temporary wrapper.
			if ("multileg".equals(order.getClass_()) || "combo".equals(order.getClass_())) {
				TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
				tradeHawkOrder.setEvvetiaOrder(order);
				if (order.getType().contains("debit")) {
					buyOrSell =  "<HTML><font color='rgb("+ComponentFactory.colorGreenString+")' >"+(order.getPrice()==null?"MKT "+OSpreadUtils.getName(tradeHawkOrder):Util.fDouble(order.getPrice()))+"</font> : "+OSpreadUtils.getName(tradeHawkOrder)+"  <font color='rgb("+ComponentFactory.colorGreenString+")' ></font></HTML>";

				}else {
					buyOrSell ="<HTML><font color='rgb("+ComponentFactory.colorRedString+")' >"+(order.getPrice()==null?"MKT "+OSpreadUtils.getName(tradeHawkOrder):Util.fDouble(order.getPrice()))+"</font> : "+OSpreadUtils.getName(tradeHawkOrder)+"  <font color='rgb("+ComponentFactory.colorRedString+")' ></font></HTML>";

				}

			} else if ("oco".equals(order.getClass_()) || "oto".equals(order.getClass_()) || "otoco".equals(order.getClass_())) {
				TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
				tradeHawkOrder.setEvvetiaOrder(order);
				// Advanced orders are labelled with just their class in upper case, e.g. "OTOCO".
				buyOrSell = order.getClass_().toUpperCase();

			}else {

				// Single orders show price or "MKT", the side with underscores turned to spaces
				// ("sell_to_open" becomes "SELL TO OPEN"), the remaining quantity and the contract
				// name, using the option symbol when present.
				if (order.getSide().contains("buy")) {
					buyOrSell =  "<HTML><font color='rgb("+ComponentFactory.colorGreenString+")' >"+(order.getPrice()!=null?Util.fDouble(order.getPrice()):"MKT")+"</font> : "+order.getSide().toUpperCase().replaceAll("_", " ")+" <font color='rgb("+ComponentFactory.colorGreenString+")' >"+Util.fLong(order.getRemainingQuantity().longValue())+"</font> "+(order.getOptionSymbol() == null ? Util.getContractName(order.getSymbol()) : Util.getContractName(order.getOptionSymbol()))+"</HTML>";

				}else {
					buyOrSell =  "<HTML><font color=\"rgb("+ComponentFactory.colorRedString+")\" >"+((order.getPrice()!=null?Util.fDouble(order.getPrice()):"MKT"))+"</font> : "+(order.getSide().toUpperCase().replaceAll("_", " "))+" <font color=\"rgb("+ComponentFactory.colorRedString+")\" >"+Util.fLong(order.getRemainingQuantity().longValue())+"</font> "+(order.getOptionSymbol() == null ? Util.getContractName(order.getSymbol()) : Util.getContractName(order.getOptionSymbol()))+"</HTML>";
				}

			}		
			WebMenu orderActionsMenu = ComponentFactory.getWebMenu(buyOrSell);
			menu.add(orderActionsMenu);

			JMenuItem item1=new JMenuItem();
			// Market orders get no Replace item, only Cancel and Send to Ticket.
			if(!"market".equals(order.getType())) {
				item1.setText("Replace");
				item1.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// A fresh OrderRowData is built on each click, so the pop-over always
						// starts from the captured order.
						OrderRowData orderRowData = new OrderRowData();	
						TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
						tradeHawkOrder.setEvvetiaOrder(order);
						orderRowData.setOrder(tradeHawkOrder);

						if("multileg".equals(order.getClass_()) || "combo".equals(order.getClass_())) {
							orderRowData.setSpread(true);
							// Spread legs are attached inside prepareSpreadOrderLegs; advanced
							// legs go into a local list that is attached on the next line.
							prepareSpreadOrderLegs(orderRowData);
						}
						if ("oco".equals(order.getClass_()) || "oto".equals(order.getClass_()) || "otoco".equals(order.getClass_())) {
							orderRowData.setAdvanced(true);
							List<OrderRowData> childLegs = new ArrayList<OrderRowData>();
							PortfolioUtils.prepareAdvOrdersLegs(orderRowData, childLegs);
							orderRowData.setChildOrderRowData(childLegs);	
						}


						// The pop-over is owned by the table's window and shown at the click point
						// in table coordinates.
						WebPopOver popOver = getReplaceWebPopOver(CoreSwingUtils.getNonNullWindowAncestor(table), orderRowData);
						popOver.show(table, p.x, p.y);
					}
				});				
				orderActionsMenu.add(item1);	
				orderActionsMenu.addSeparator();
			}

			item1=new JMenuItem();
			item1.setText("Cancel");
			item1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {				
					// JOptionPane.YES_OPTION is 0, so when cancel confirmation is turned off the
					// starting value already counts as yes and the cancel goes ahead without a
					// dialog.
					int result = 0;
					if (Util.userSettings.getTradingSettings().isCanceConfirmation()) {
						result = WebOptionPane.showConfirmDialog(null, "Are sure you want cancel order?",
								"Orders", JOptionPane.YES_NO_OPTION);
					}

					if (result == JOptionPane.YES_OPTION) {
						// The delete call runs off the Swing event thread so the UI does not wait
						// on the API.
						Thread removeSymbolThread = new Thread (new Runnable() {
							@Override
							public void run() {
								List<Long> tids = new ArrayList<Long>();						
								try {
									// Only open, pending or partially filled orders are sent for
									// deletion; any other status leaves tids empty and nothing is
									// sent.
									if ("open".equalsIgnoreCase(order.getStatus()) ||
											"pending".equalsIgnoreCase(order.getStatus()) || 
											"partially_filled".equalsIgnoreCase(order.getStatus())) {
										tids.add(order.getId());		
									}	
								}catch (Exception e) {
									Util.handleException(e);
								}

								for (Long obj : tids) {
									// Each delete failure is passed to Util.handleException
									// separately.
									try {
										OEvvetiaAPI.deleteOrder(Util.userSettings.getBrokerInfo().getAccount(), obj);
									} catch (Exception e) {			
										Util.handleException(e);	
									}
								} 
							}
						});
						removeSymbolThread.setName("Cancel Order thread");
						removeSymbolThread.start();
					}
				}
			});

			orderActionsMenu.add(item1);

			item1=new JMenuItem();
			item1.setText("Send to Ticket");
			item1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The order is serialized to JSON and posted to the message dispatcher under
					// MSG_GRID_SEND_ORDER_TO_TICKET; a serialization failure goes to
					// Util.handleException and nothing is posted.
					ObjectMapper mapper = new ObjectMapper().
							enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
					try {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET, mapper.writeValueAsString(order));
					} catch (JsonProcessingException e1) {
						Util.handleException(e1);
					}
				}
			});

			orderActionsMenu.add(item1);
		}
	}

	@SuppressWarnings("deprecation")
	private static WebPopOver getReplaceWebPopOver(Window parent, OrderRowData orderRowData) {
		// Advanced orders open a DetailsPanel and all others a ReplacePanel; each panel gets a
		// back-reference to this pop-over.
		WebPopOver popOver = new WebPopOver(parent);
		popOver.setPadding(15);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);

		if(!orderRowData.isAdvanced()) {
			ReplacePanel replacePanel = new ReplacePanel(orderRowData, true);
			replacePanel.setPopOver(popOver);
			popOver.add(replacePanel);
		}else {
			DetailsPanel detailsPanel = new DetailsPanel(orderRowData, true);
			detailsPanel.setPopOver(popOver);
			popOver.add(detailsPanel);
		}

		return popOver;
	}

	/**
	 * Turns each leg of an advanced order into a standalone child row and appends it to the
	 * caller's list; attaching that list to the parent is left to the caller. Each child is marked
	 * as an advanced leg and linked back to orderRowData.
	 */
	public static void prepareAdvOrdersLegs(OrderRowData orderRowData, List<OrderRowData> childLegs) {
		List<Leg> legs = orderRowData.getOrder().getEvvetiaOrder().getLeg();
		for (Leg leg : legs) {

			try {
				OrderRowData  legOrderRowData = new OrderRowData();
				TradeHawkOrder legOrder = new TradeHawkOrder();
				Order order = new Order();

				// Leg fields are strings, so each numeric one is parsed; a malformed or missing
				// value throws and the catch drops only that leg.
				order.setAvgFillPrice(Double.parseDouble(leg.getAvgFillPrice()));
				order.setCreateDate(leg.getCreateDate());
				order.setDuration(leg.getDuration());
				order.setExecQuantity(Double.parseDouble(leg.getExecQuantity()));
				order.setId(Long.parseLong(leg.getId()));
				order.setLastFillPrice(Double.parseDouble(leg.getLastFillPrice()));
				order.setLastFillQuantity(Double.parseDouble(leg.getLastFillQuantity()));
				order.setOptionSymbol(leg.getOptionSymbol());
				// A missing leg price becomes 0.0 here, whereas prepareSpreadOrderLegs keeps it
				// null.
				order.setPrice(leg.getPrice()==null?0.0:Double.parseDouble(leg.getPrice()));
				order.setQuantity(Double.parseDouble(leg.getQuantity()));
				order.setRemainingQuantity(Double.parseDouble(leg.getRemainingQuantity()));
				order.setSide(leg.getSide());
				order.setStatus(leg.getStatus());
				order.setStop_price(leg.getStop_Price()==null?null:Double.parseDouble(leg.getStop_Price()));
				order.setSymbol(leg.getSymbol());
				order.setTransactionDate(leg.getTransactionDate());
				order.setType(leg.getType());

				legOrder.setEvvetiaOrder(order);
				legOrderRowData.setOrder(legOrder);
				legOrderRowData.setParentOrderRowData(orderRowData);
				legOrderRowData.setLegOrder(true);
				legOrderRowData.setAdvanced(true);
				// The id combines parent order id and leg symbol, e.g. "123_SPY", so two legs with
				// the same symbol get the same id.
				legOrderRowData.setAdvId(orderRowData.getOrder().getEvvetiaOrder().getId()+"_"+leg.getSymbol());

				childLegs.add(legOrderRowData);
			}catch (Exception e) {
				//SKIP THIS ORDER
			}
		}
	}

	/**
	 * Same leg-to-row conversion as prepareAdvOrdersLegs, but children are flagged as spread legs,
	 * keep a null price when the leg has none, and the list is attached to spreadOrder itself.
	 */
	public static void prepareSpreadOrderLegs(OrderRowData spreadOrder) {

		List<OrderRowData> childOrders = new ArrayList<OrderRowData>();			
		List<Leg> legs = spreadOrder.getOrder().getEvvetiaOrder().getLeg();

		for (Leg leg : legs) {

			try {
				OrderRowData  legOrderRowData = new OrderRowData();
				TradeHawkOrder legOrder = new TradeHawkOrder();
				Order order = new Order();

				order.setAvgFillPrice(Double.parseDouble(leg.getAvgFillPrice()));
				order.setCreateDate(leg.getCreateDate());
				order.setDuration(leg.getDuration());
				order.setExecQuantity(Double.parseDouble(leg.getExecQuantity()));
				order.setId(Long.parseLong(leg.getId()));
				order.setLastFillPrice(Double.parseDouble(leg.getLastFillPrice()));
				order.setLastFillQuantity(Double.parseDouble(leg.getLastFillQuantity()));
				order.setOptionSymbol(leg.getOptionSymbol());
				order.setPrice(leg.getPrice()==null?null:Double.parseDouble(leg.getPrice()));
				order.setQuantity(Double.parseDouble(leg.getQuantity()));
				order.setRemainingQuantity(Double.parseDouble(leg.getRemainingQuantity()));
				order.setSide(leg.getSide());
				order.setStatus(leg.getStatus());
				order.setStop_price(leg.getStop_Price()==null?null:Double.parseDouble(leg.getStop_Price()));
				order.setSymbol(leg.getSymbol());
				order.setTransactionDate(leg.getTransactionDate());
				order.setType(leg.getType());

				legOrder.setEvvetiaOrder(order);
				legOrderRowData.setOrder(legOrder);
				legOrderRowData.setParentOrderRowData(spreadOrder);
				legOrderRowData.setLegOrder(true);
				legOrderRowData.setSpread(true);
				// Same "parentId_symbol" form as the advanced id, stored as the spread id instead.
				legOrderRowData.setSpreadId(spreadOrder.getOrder().getEvvetiaOrder().getId()+"_"+leg.getSymbol());

				childOrders.add(legOrderRowData);	
			}catch (Exception e) {
				//SKIP THIS ORDER
			}
			// Runs once per leg, attaching the same list each time, so a leg whose parsing failed
			// is simply missing from it.
			spreadOrder.setChildOrderRowData(childOrders);
		}

	}

}
