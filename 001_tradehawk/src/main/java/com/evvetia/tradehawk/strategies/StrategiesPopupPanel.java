/*
 * Shows a popup listing the current trader's strategies for the configured account and appends
 * order records to whichever strategy the user sends to. The constructors build the Swing content
 * on the event dispatch thread and register the panel with the shared message dispatcher. When the
 * user presses Send, the chosen entry is stored in selectedStrategy and the enclosing popover is
 * closed. Unless the panel was built as coming from the trade panel, a daemon thread also runs
 * addOrdersToStrategy. That method turns the held row (an OrderRowData or a JSON string of
 * portfolio rows) into synthetic filled orders, appends them to the strategy's stored JSON, saves
 * it and broadcasts the strategy id.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.list.WebListModel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.CollectionUtils;

/**
 * 
 * Popup panel used on trade panel to display strategies the user can select to
 * send an order to.
 * This panel receives either an order row data object from the trade panel or a string of
 * positions.
 *
 */
public class StrategiesPopupPanel<T> extends WebPanel implements IDispachMessages {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the ids of the synthetic orders built by createOrderRowData; the ids are random
	 * longs, so nothing here makes them distinct.
	 */
	private Random random = new Random();
	/**
	 * Source of the orders: addOrdersToStrategy handles an OrderRowData or a String of portfolio
	 * JSON. Any other value, including null from the boolean constructor, adds no orders, but the
	 * strategy is still saved and the message still sent.
	 */
	T row;
	/**
	 * Written by the Send handler before the popover closes, so callers can read the user's choice
	 * through getSelectedStrategy afterwards.
	 */
	private Strat selectedStrategy;
	/**
	 * When true, Send only records the selection and closes the popup; no orders are written to
	 * the strategy.
	 */
	boolean isFromTradePanel = false;
	
	public StrategiesPopupPanel(T row) {
		this.row = row;
		
		// Swing components must be created on the event dispatch thread, so a caller on another
		// thread has init scheduled there instead of running it directly.
		if(!SwingUtilities.isEventDispatchThread()) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> init());
		} else {
			init();
		}
		
		Util.messageDispacher.addListener(this);
	}
	
	public StrategiesPopupPanel(boolean isFromTradePanel) {
		this.isFromTradePanel = isFromTradePanel;
		
		if(!SwingUtilities.isEventDispatchThread()) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> init());
		} else {
			init();
		}
		
		Util.messageDispacher.addListener(this);
	}
	
	private void init() {
		this.setLayout(new BorderLayout());
		this.setStyleId(DefaultStyles.headerpanel);
		WebScrollPane sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);
		ArrayList<Strat> stratList = new ArrayList<Strat>();
		WebList list = new WebList(stratList);
		// Strategies are loaded by trader id and then filtered below by account, so only
		// strategies of the current broker account appear.
		List<StrategyModel> strats = THAPI.getStrategiesForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		strats.sort(new Comparator<StrategyModel>() {
			@Override
			public int compare(StrategyModel o1, StrategyModel o2) {
				// Sorts by lowercased name, so for example "alpha" comes before "Beta".
				return ((o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase())));
			}
		});
		
		if (!CollectionUtils.isEmpty(strats)) {
			for(StrategyModel m: strats) {
				// Skips strategies whose deleted flag is "true" in any letter case, and those
				// belonging to a different account; each remaining one becomes a Strat carrying
				// only the id and the name.
				if (!m.getDeleted().equalsIgnoreCase("true")) {
					if ("true".equals(m.getDeleted())) {
						continue;
					}
					if (!m.getAccount().equals(Util.userSettings.getBrokerInfo().getAccount())) {
						continue;
					}
					Strat s = new Strat();
					s.id = m.getId();
					s.name = m.getName();
					stratList.add(s);
				}
			}
			list.setModel(new WebListModel(stratList));
		}
		
		if (stratList.size() > 0) {
			// Preselects the first strategy, so pressing Send at once picks the alphabetically
			// first entry.
			list.setSelectedIndex(0);
		}
		sp.setViewportView(list);
	
		WebPanel header = ComponentFactory.getWebPanel();
		header.setLayout(new BorderLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		p.add(Box.createVerticalStrut(10), ComponentFactory.getTHLabel("Select a strategy"), Box.createVerticalStrut(10), 
				new JSeparator(), Box.createVerticalStrut(10));
		header.add(p, BorderLayout.CENTER);
		header.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		
		WebPanel buttons = ComponentFactory.getWebPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		WebButton ok = new WebButton("Send");
		ok.setStyleId(DefaultStyles.acceptbutton);
		WebButton cancel = new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);
		buttons.add(cancel, ok, Box.createHorizontalStrut(10));
		
		WebPanel f = ComponentFactory.getWebPanel();
		f.setLayout(new VerticalFlowLayout());
		f.add(Box.createVerticalStrut(10), new JSeparator(), Box.createVerticalStrut(10), buttons,  Box.createVerticalStrut(10));
		
		add(header, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		add(f, BorderLayout.SOUTH);
		
		
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// With nothing selected, Send does nothing and the popup stays open.
				if (list.getSelectedValue() != null) {
					Strat s = (Strat) list.getSelectedValue();
					selectedStrategy = s;
					if (!isFromTradePanel) {
						// The strategy is loaded and saved over the API on a separate daemon
						// thread, so the event dispatch thread is not blocked and the thread does
						// not keep the JVM alive.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								addOrdersToStrategy(s);
							}
						});
						t.setName("Order to Strategy");
						t.setDaemon(true);
						t.start();
					}
					
					// The cast assumes the panel is shown inside a WebPopOver; disposing the
					// popover closes the popup.
					WebPopOver topFrame = (WebPopOver)SwingUtilities.getWindowAncestor(StrategiesPopupPanel.this);
					topFrame.dispose();
				}
			}
		});
		
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver topFrame = (WebPopOver)SwingUtilities.getWindowAncestor(StrategiesPopupPanel.this);
				topFrame.dispose();
			}
		});
		
	
	}
	
	/**
	 * Builds a row for an order that is already complete: status "filled", a "limit" order with
	 * "day" duration, zero remaining, and both executed and last-fill quantity set to qty. For
	 * example, qty 5 at price 10.0 gives exec 5.0, last fill 5.0 and average fill 10.0. The class
	 * string is lowercased, and the creation date is the current time in the API date format.
	 */
	public OrderRowData createOrderRowData(String type, String symbol, String side, Double price, Integer qty, String optionSymbol, String description, boolean isEquity, boolean isOption) {	
		OrderRowData equityOrder = new OrderRowData();
		equityOrder.setEquity(isEquity);
		equityOrder.setOption(isOption);
    	
    	TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
    	Order order = new Order();
    	order.setClass_(type.toLowerCase());
    	order.setId(random.nextLong());
    	order.setLastFillQuantity((double)qty);
    	order.setLastFillPrice(price);
    	order.setAvgFillPrice(price);
    	order.setCreateDate(Util.apiDateFormat.format(new Date()));
    	order.setDuration("day");
    	order.setExecQuantity((double)qty);
    	order.setOptionSymbol(optionSymbol);
    	order.setPrice(price);
    	order.setRemainingQuantity(0.0);
    	order.setSide(side);
    	order.setStatus("filled");
    	order.setSymbol(symbol);
    	order.setType("limit");
    	tradeHawkOrder.setEvvetiaOrder(order);
    	
    	equityOrder.setDescription(description);
    	equityOrder.setOrder(tradeHawkOrder);
    	return equityOrder;
	}
	
	/**
	 * Only the first strategy returned for the id is used; if none is found, nothing is changed.
	 */
	public void addOrdersToStrategy(Strat s) {
		List<StrategyModel> strategyList = THAPI.getStrategiesForStrategyId((int)s.id);
		StrategyModel strategyModel = null;
		
		if (!CollectionUtils.isEmpty(strategyList)) {
			strategyModel = strategyList.get(0);
			
			if (strategyModel != null) {
				ArrayList<OrderRowData> newOrderList = new ArrayList<OrderRowData>();
				
				// The mapper reads and writes fields directly and ignores getters and setters. It
				// tolerates unknown JSON properties and accepts a single object where a list is
				// expected, so stored data of an older shape can still be read.
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
				mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				
				// This came from an order row
				if (row instanceof OrderRowData) {
					
					OrderRowData orderRowData = (OrderRowData) row;
					// A multileg order adds one entry per child leg and none for the parent; a
					// multileg order with no children adds nothing.
					if ("multileg".equals(orderRowData.getOrder().getEvvetiaOrder().getClass_())) {
						if (CollectionUtils.isNotEmpty(orderRowData.getChildOrderRowData())) {
							for (OrderRowData childOrderRowData : orderRowData.getChildOrderRowData()) {
								addOrderRowToList(newOrderList, childOrderRowData);
							}
						}
					} else {
						addOrderRowToList(newOrderList, orderRowData);
					}

				} else if (row instanceof String) {
					
					Type listType = new TypeToken<ArrayList<PortfolioRowModel>>(){}.getType();
					// The string is read as a JSON array of portfolio rows.
					List<PortfolioRowModel> portfolioRowModelList = new Gson().fromJson((String) row, listType);
					
					for( PortfolioRowModel portfolioRowModel : portfolioRowModelList) {
					
						String side = "buy";
						int multiplier = 1;
						// A short position (negative quantity) becomes a sell, and the multiplier
						// makes the quantity positive; for example, -3 becomes sell 3.
						if (portfolioRowModel != null && portfolioRowModel.getStockPosition() != null && portfolioRowModel.getStockPosition().getPosition() != null && portfolioRowModel.getStockPosition().getPosition().getQuantity() < 0) {
							side = "sell";	
							multiplier = -1;
						}
						
						// Rows without a stock position or position are skipped.
						if (portfolioRowModel != null && portfolioRowModel.getStockPosition() != null && portfolioRowModel.getStockPosition().getPosition() != null) {
							String _class = "equity";
							String optionSymbol = null;
							boolean isEquity = true;
							// Unit cost is total cost divided by the row's quantity. For options
							// it is divided by 100 again, treating the option as a contract of 100
							// shares: a cost of 500 over 2 contracts gives 250 / 100 = 2.5.
							double cost = portfolioRowModel.getCost()/portfolioRowModel.getQuantity();
							
							if(Util.isOption(portfolioRowModel.getStockPosition().getPosition().getSymbol())) {
								_class = "option";
								optionSymbol = portfolioRowModel.getStockPosition().getPosition().getSymbol();
								isEquity = false;
								cost = (portfolioRowModel.getCost()/portfolioRowModel.getQuantity())/100;
							}
							
							OrderRowData newRow = createOrderRowData(_class, Util.getStockSymbol(portfolioRowModel.getStockPosition().getPosition().getSymbol()), 
									side, cost ,
									(portfolioRowModel.getStockPosition().getPosition().getQuantity().intValue()) * multiplier, 
									optionSymbol, "From Positions", isEquity, !isEquity);
							newOrderList.add(newRow);
						}
					}
				}
				
				ArrayList<OrderRowData> ordersList = new ArrayList<OrderRowData>();
				// A JSON null in the stored data is treated as an empty object, which starts a new
				// StrategiesData.
				String ordersListStr = strategyModel.getData().isNull() ? "{}" : strategyModel.getData().toString();
				
				try {
					StrategiesData strategiesData = mapper.readValue(ordersListStr, StrategiesData.class);
					if(strategiesData != null && strategiesData.getOrdersList() != null) {
						// Existing orders come first and the new ones are appended after them, so
						// earlier entries keep their order.
						ordersList.addAll(strategiesData.getOrdersList());
					} else {
						strategiesData = new StrategiesData();
					}
					ordersList.addAll(newOrderList);
					strategiesData.setOrdersList(ordersList);
					
					JsonNode node = null;
					// The updated data is turned back into a JsonNode because the model stores it
					// as a tree, then saved through createStrategy. Listeners are then told the
					// strategy id with MSG_STRATEGIES_RECEIVE_ORDER.
					String newJsonStr = mapper.writeValueAsString(strategiesData);
					node = mapper.readTree(newJsonStr);
					strategyModel.setData(node);
					THAPI.createStrategy(strategyModel);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_RECEIVE_ORDER, 
							String.valueOf(strategyModel.getId()));
					
				} catch (JsonMappingException e2) {
					// On any read, write or save failure the exception is handed to
					// Util.handleException, and no message is dispatched.
					Util.handleException(e2);
				} catch (Exception e1) {
					Util.handleException(e1);
				}
			}
		}
	}
	
		
	/**
	 * Copies one order into a new synthetic filled row. It keeps the original symbol, side, last
	 * fill price and ordered quantity, but not the executed quantity.
	 */
	public void addOrderRowToList(ArrayList<OrderRowData> newOrderList, OrderRowData orderRowData) {
		String optionSymbol = null;
		String type = "equity";
		boolean isEquity = true;
		// An order counts as an option if its class is "option" or if it carries an option symbol.
		if("option".equals(orderRowData.getOrder().getEvvetiaOrder().getClass_())
				||orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol() != null){
			optionSymbol = orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol();
			type = "option";
			isEquity = false;
		}
		
		OrderRowData newRow = createOrderRowData(type, orderRowData.getOrder().getEvvetiaOrder().getSymbol(), 
				orderRowData.getOrder().getEvvetiaOrder().getSide(), orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice() ,
				(orderRowData.getOrder().getEvvetiaOrder().getQuantity().intValue()), 
				optionSymbol, orderRowData.getComments() == null ? "From Orders" : ("from Account History".equals(orderRowData.getComments()) ? "from Account History" : orderRowData.getComments()), isEquity, !isEquity);
		newOrderList.add(newRow);
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		
	}
	
	public Strat getSelectedStrategy() {
		return selectedStrategy;
	}

	public void setSelectedStrategy(Strat selectedStrategy) {
		this.selectedStrategy = selectedStrategy;
	}
	
	/**
	 * Lightweight list entry holding a strategy's id and name; toString returns the name, so the
	 * WebList shows strategy names.
	 */
	public class Strat {
		public long id;
		public String name;
		
		@Override
		public String toString() {
			return name;
		}
	}
}
