/*
 * Polls the broker for the current account's orders at a fixed interval and keeps them as
 * TradeHawkOrder wrappers in a static map keyed by account. As it polls, it broadcasts new-order
 * and order-changed messages through the message dispatcher. The class also listens to that
 * dispatcher: an account-change message reloads the map, and each new or changed order starts a
 * thread that writes filled orders into the strategies recorded through addPendingOrderToStrategy.
 * Static query methods filter the stored list by order class, by working or filled status and by
 * symbol, and return either flat lists or maps keyed by symbol. The poll loop and the account
 * switch share the lock object obj and the isSwitchAccount flag, and both rebuild the same static
 * map that the queries read.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.strategies.StrategiesData;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.OEvvetiaAccountOrders_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.strategies.PendingStrategyOrder;
import com.evvetia.tradehawk.util.Util;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implements Runnable so the poll loop can run on its own thread, as main does, and
 * IDispachMessages so the constructor can register the instance with the dispatcher and receive
 * its messages.
 */
public class EvvetiaOrderActivities implements Runnable, IDispachMessages  {

	/**
	 * Stands in for a missing option symbol in the symbol comparisons, and is the message payload
	 * when an order can't be serialized.
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * Maps an account number to that account's orders. loadData clears the map before putting the
	 * current account, and the reset branch of checkChangesForAccountOrders replaces the whole map
	 * with a one-entry map. So after either path the map holds a single account's list, which is
	 * the list every static query reads.
	 */
	private static Map<String, CopyOnWriteArrayList<TradeHawkOrder>> accountOrders = new ConcurrentHashMap<>();
	/**
	 * Set while loadData rebuilds the map. The poll loop skips its refresh while the flag is set,
	 * and checkChangesForAccountOrders sends no messages while it is set. It is volatile so the
	 * poll thread sees a value written on another thread.
	 */
	private volatile boolean isSwitchAccount = false;
	/**
	 * Held around each poll refresh and each account switch, so a reload never interleaves with a
	 * refresh cycle. This is a separate lock from the instance monitor taken by the synchronized
	 * instance methods and from the class monitor taken by the static queries.
	 */
	private Object obj = new Object();
	/**
	 * Order id to the strategy that order should join once it fills. It is filled through
	 * addPendingOrderToStrategy, and an entry is removed only after the filled order has been
	 * written into a strategy.
	 */
	private static Map<Long, PendingStrategyOrder>  pendingStrategiesMap = new ConcurrentHashMap<>();
	
	public EvvetiaOrderActivities() {
		// Registration happens at construction, so each instance receives every dispatcher
		// message, including the new-order and order-changed messages this class sends itself.
		Util.messageDispacher.addListener(this);
	}
	
	@Override
	public void run() {
		// The interval is read once, so a later change to the broker settings does not alter the
		// sleep of a running loop. It goes to Thread.sleep, which takes milliseconds.
		long interval = Util.userSettings.getBrokerInfo().getInterval();
		try {
			// The first load runs outside the obj lock. If it fails, the error is logged and the
			// loop still starts. If nothing was stored for the account, the first refresh creates
			// an empty list and reports every fetched order as new.
			loadData();
		}catch(Exception e) {
			Util.handleException(e);
		}
		
		// The loop has no exit condition. An exception from a refresh is logged, and the next
		// cycle still runs after the sleep.
		while(true) {
			try {
				
				// The flag is read before obj is taken. A cycle that reads false just as a switch
				// begins therefore waits on obj until the switch finishes, then refreshes the
				// newly loaded list.
				if(!isSwitchAccount) {
					synchronized(obj) {
						checkChangesForAccountOrders();
					}
				}
			}catch(Exception e) {
				Util.handleException(e);
			}
			try {
				// intervalSleep swallows interruption, so interrupting this thread only cuts one
				// sleep short and does not stop the loop.
				intervalSleep(interval);
			}catch(Exception e){}
		}
	}

	/**
	 * Replaces the stored orders with a fresh fetch for the account now in the settings. Orders
	 * are wrapped without any comparison, so no new-order or changed messages go out for them.
	 * onNewMessage sends MSG_ACCT_ORDERS_REFRESH once this returns.
	 */
	private void loadData() {
		// The new list is filled completely before it goes into the map, so queries never see a
		// partly built list. Between the clear and the put, queries see an empty map and return
		// empty results.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = new CopyOnWriteArrayList<>();
		OEvvetiaAccountOrders_Rec userEvvetiaOrder = OrdersUtil.API.getAccountOrders(Util.userSettings.getBrokerInfo().getAccount());
		// The flag is raised after the fetch and before the clear, and lowered once the new list
		// is stored.
		isSwitchAccount = true;
		accountOrders.clear();
		
		// A missing response, or one with no orders section or order list, gives an empty list.
		List<Order> orders = userEvvetiaOrder == null || userEvvetiaOrder.getOrders() == null || userEvvetiaOrder.getOrders().getOrder() == null
				? new ArrayList<Order>() : userEvvetiaOrder.getOrders().getOrder();

		for (Order order : orders) {
			TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
			tradeHawkOrder.setEvvetiaOrder(order);
			userOrders.add(tradeHawkOrder);
		}
		accountOrders.put(Util.userSettings.getBrokerInfo().getAccount(), userOrders);
		isSwitchAccount = false;
	}
	
	/**
	 * Fetches the account's orders again and merges them into the stored list by order id. An
	 * unknown id is appended and announced as MSG_NEW_ORDER. A known id whose contents differ per
	 * OrderComparator gets the new Order in its existing wrapper and is announced as
	 * MSG_ORDER_CHANGED. Orders missing from the response stay in the list. Example: stored ids
	 * [1, 2] and a response of [2 with a new status, 3] give [1, 2', 3], with one changed and one
	 * new message.
	 */
	private synchronized void checkChangesForAccountOrders() {

		CopyOnWriteArrayList<TradeHawkOrder> userOrders = getAccountOrders(Util.userSettings.getBrokerInfo().getAccount());
		// With no list for this account, a new map holding only this account's list takes the
		// place of the old map, and any other account's entry is dropped with it.
		if (userOrders == null) {
			userOrders = new CopyOnWriteArrayList<>();
			accountOrders = new ConcurrentHashMap<>();
			accountOrders.put(Util.userSettings.getBrokerInfo().getAccount(), userOrders);
		}

		OEvvetiaAccountOrders_Rec userEvvetiaOrder = OrdersUtil.API.getAccountOrders(Util.userSettings.getBrokerInfo().getAccount());
		

		// A null response leaves the stored list untouched. A response without an orders section
		// yields an empty list, and a null order list is skipped, so none of these cases removes
		// an order.
		if (userEvvetiaOrder != null) {
			List<Order> orders = userEvvetiaOrder.getOrders() == null ? new ArrayList<Order>()
					: userEvvetiaOrder.getOrders().getOrder();
			
			if(orders != null) {
				for (Order order : orders) {
					// Matching is by broker id only, through a linear scan of the stored list for
					// each fetched order.
					TradeHawkOrder existingOrder = getExistingOrder(order, userOrders);
					if (existingOrder == null) {
						TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
						tradeHawkOrder.setEvvetiaOrder(order);
						userOrders.add(tradeHawkOrder);
						if(!isSwitchAccount) {
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_NEW_ORDER, orderMessage(tradeHawkOrder));
						}
						continue;
					}
					// A fresh comparator is made for each order. A compare result of 0 counts as
					// unchanged; any other result means the order changed.
					OrderComparator orderComparator = new OrderComparator();
					if (!checkForChanges(order, existingOrder.getEvvetiaOrder(), orderComparator)) {
						continue;
					}
					// The wrapper object is kept and only its Order is swapped, so a reader
					// holding the wrapper sees the update.
					existingOrder.setEvvetiaOrder(order);
					if(!isSwitchAccount) {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_CHANGED, orderMessage(existingOrder));
					}
				}
			}
		}
		
		if(isSwitchAccount) {
			isSwitchAccount = false;
		}
	}

	
	/**
	 * An InterruptedException is dropped here. Catching it leaves the thread's interrupt status
	 * cleared.
	 */
	private void intervalSleep(long interval) {
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Looks up the list by account number, whereas the static queries take the first list the map
	 * yields.
	 */
	private synchronized CopyOnWriteArrayList<TradeHawkOrder> getAccountOrders(String account){
		return accountOrders.get(account);
	}
	
	/**
	 * Collects the orders of every class, grouped by symbol. A symbol that appears under several
	 * classes gets the orders of all of them in one list, in this order: equity, option, advanced,
	 * combo, multileg.
	 */
	public synchronized static Map<String, List<TradeHawkOrder>> getAllAccountOrders(boolean onlyOpen){
		// A ConcurrentHashMap rejects null keys, so an order with a null symbol makes this fail.
		// The groupingBy collectors in the equity, option, combo and multileg queries also throw
		// on a null symbol.
		Map<String, List<TradeHawkOrder>> acctOrderBySymbol = new ConcurrentHashMap<String, List<TradeHawkOrder>>();
		if(onlyOpen) {
			acctOrderBySymbol.putAll(getAccountEquityOpenOrders());
			mergeOrders(acctOrderBySymbol, getAccountOptionOpenOrders());
			mergeOrders(acctOrderBySymbol, getAccountAdvancedOpenOrders());
			mergeOrders(acctOrderBySymbol, getAccountComboOpenOrders());
			mergeOrders(acctOrderBySymbol, getAccountMultlegOpenOrders());
		}else {
			acctOrderBySymbol.putAll(getAccountEquityOrders());
			mergeOrders(acctOrderBySymbol, getAccountOptionOrders());
			mergeOrders(acctOrderBySymbol, getAccountAdvancedOrders());
			mergeOrders(acctOrderBySymbol, getAccountComboOrders());
			mergeOrders(acctOrderBySymbol, getAccountMultilegOrders());
		}
		return acctOrderBySymbol;
	}
	
	/**
	 * Adds each source entry to target. A symbol not yet in target takes the source list object as
	 * it is. A symbol already present gets a fresh list of the target's orders followed by the
	 * source's, so neither input list is changed. Example: target {AAPL:[e1]} and source
	 * {AAPL:[o1], MSFT:[o2]} give {AAPL:[e1, o1], MSFT:[o2]}.
	 */
	private static void mergeOrders(Map<String, List<TradeHawkOrder>> target, Map<String, List<TradeHawkOrder>> source) {
		source.forEach((symbol, orders) -> target.merge(symbol, orders, (a, b) -> {
			List<TradeHawkOrder> merged = new ArrayList<>(a);
			merged.addAll(b);
			return merged;
		}));
	}
	
	
	/**
	 * Chooses the filter for the class and openness. Open here means a status of open,
	 * partially_filled or pending. Equity and option orders are compared on the order's own
	 * symbol, while advanced, combo and multileg orders are compared through their legs as each
	 * helper shows. A class without a case returns null rather than an empty list.
	 */
	public synchronized static List<TradeHawkOrder> getAccountOrdersByUnderlyingSymbl(EvvetiaOrderType classType, boolean onlyOpen, String underlyingSymbol) {
	
		switch (classType) {
		          
		          case equity:
		        	  if(onlyOpen) {
		        		  return getAccountEquityOpenOrdersBySymbol(onlyOpen, underlyingSymbol);
		        	  }else {
		        		  return getAccountEquityOrdersBySymbol(onlyOpen, underlyingSymbol);
		        	  }
		        	  
		          case option:
		        	  if(onlyOpen) {
		        		  return getAccountOptionOpenOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }else {
		        		  return getAccountOptionOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }
		        	  
		          // The three advanced classes share one pair of helpers, so the result mixes
		          // otoco, oco and oto orders whichever of the three was asked for.
		          case otoco:
		          case oco:
		          case oto:
		        	  if(onlyOpen) {
		        		  return getAccountAdvancedOpenOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }else {
		        		  return getAccountAdvancedOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }
		        	  
		          case combo:
		        	  if(onlyOpen) {
		        		  return getAccountComboOpenOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }else {
		        		  return getAccountComboOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }
		        	 
		          case multileg:
		        	  if(onlyOpen) {
		        		  return getAccountMultilegOpenOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }else {
		        		  return getAccountMultilegOrdersByUnderlyingSymbol(onlyOpen, underlyingSymbol);
		        	  }
		        	  
		          default:{
		        	  return null;
		          }
	   	}
	}
	
	private synchronized static List<TradeHawkOrder> getAccountOptionOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		// Takes the first list in the map regardless of its key. The load and reset paths each
		// leave one account's list in the map, and with no list at all the query runs on an empty
		// one.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		// Matches option orders on their top-level symbol, which is the underlying, and never
		// looks at the option symbol. equals is called on the argument, so a null symbol throws.
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())).collect(Collectors.toList());
		return symbolOrders;
	}

	/**
	 * Option orders on the underlying that are still working: open, partially filled or pending.
	 * The status text must name a EvvetiaOrderStatus constant, or valueOf throws for that order
	 * and the whole query fails.
	 */
	private synchronized static List<TradeHawkOrder> getAccountOptionOpenOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())
												&& EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		return symbolOrders;
	}
	
	/**
	 * Equity orders of any status whose symbol equals the argument.
	 */
	private synchronized static List<TradeHawkOrder> getAccountEquityOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())).collect(Collectors.toList());
		return symbolOrders;
	}
	
	/**
	 * Working equity orders on the symbol. A status text that names no EvvetiaOrderStatus constant
	 * makes valueOf throw, which fails the whole query.
	 */
	private synchronized static List<TradeHawkOrder> getAccountEquityOpenOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())
												&& EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		return symbolOrders;
	}
	
/**
 * Counterpart of the underlying query: here the option symbol decides, so one contract is selected
 * rather than every contract on a stock.
 */
private synchronized static List<TradeHawkOrder> getAccountOptionOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getOptionSymbol())).collect(Collectors.toList());
		return symbolOrders;
	}

	/**
	 * Working option orders on one option symbol, using the same three working statuses as the
	 * other open queries.
	 */
	private synchronized static List<TradeHawkOrder> getAccountOptionOpenOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getOptionSymbol())
												&& EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		return symbolOrders;
	}
	/**
	 * Advanced orders of any status that have a leg whose option symbol equals the argument. The
	 * break adds each order once. Legs without an option symbol can't match, so an advanced order
	 * made only of equity legs is never returned.
	 */
	private synchronized static List<TradeHawkOrder> getAccountAdvancedOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		CopyOnWriteArrayList <TradeHawkOrder> openOrders = new CopyOnWriteArrayList<>();
		
		userOrders.forEach(o -> {
			
			if(EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
							
					for (Leg leg : o.getEvvetiaOrder().getLeg()) {
						
						if(leg.getOptionSymbol() == null) {
							continue;
						}
		
							if(symbol.equals(leg.getOptionSymbol())) {
								openOrders.add(o);
								break;
							}
					}
			}
		});
		
		return openOrders;
	}
	
	/**
	 * Same leg test as getAccountAdvancedOrdersBySymbol, limited to orders whose own status is
	 * working. The statuses of the legs are not consulted.
	 */
	private synchronized static List<TradeHawkOrder> getAccountAdvancedOpenOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		CopyOnWriteArrayList <TradeHawkOrder> openOrders = new CopyOnWriteArrayList<>();
		
		userOrders.forEach(o -> {
			
			if((EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
					&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
					EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
					EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))){
				
				
								for (Leg leg : o.getEvvetiaOrder().getLeg()) {
									
									if(leg.getOptionSymbol() == null) {
										continue;
									}
					
										if(symbol.equals(leg.getOptionSymbol())) {
											openOrders.add(o);
											break;
										}
								}
				
				
				
			}
		});
		
		return openOrders;
	}
	
	/**
	 * Compares each leg's underlying symbol, but only on legs that carry an option symbol. An
	 * equity leg on the same symbol therefore does not select the order.
	 */
	private synchronized static List<TradeHawkOrder> getAccountAdvancedOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		CopyOnWriteArrayList <TradeHawkOrder> openOrders = new CopyOnWriteArrayList<>();
		
		userOrders.forEach(o -> {
			
			if(EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
							
					for (Leg leg : o.getEvvetiaOrder().getLeg()) {
						
						if(leg.getOptionSymbol() == null) {
							continue;
						}
		
							if(symbol.equals(leg.getSymbol())) {
								openOrders.add(o);
								break;
							}
					}
			}
		});
		return openOrders;
	}
	
	/**
	 * Working-status form of getAccountAdvancedOrdersByUnderlyingSymbol, with the same test that
	 * passes over legs lacking an option symbol.
	 */
	private synchronized static List<TradeHawkOrder> getAccountAdvancedOpenOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		CopyOnWriteArrayList <TradeHawkOrder> openOrders = new CopyOnWriteArrayList<>();
		
		userOrders.forEach(o -> {
			
			if((EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
					&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
					EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
					EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))){
				
				
								for (Leg leg : o.getEvvetiaOrder().getLeg()) {
									
									if(leg.getOptionSymbol() == null) {
										continue;
									}
					
										if(symbol.equals(leg.getSymbol())) {
											openOrders.add(o);
											break;
										}
								}
				
				
				
			}
		});
		
		return openOrders;
	}
	
	private synchronized static List<TradeHawkOrder> getAccountComboOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		// A combo needs two matches: its own symbol equals the argument, and some leg matches too,
		// by option symbol when the leg has one and by underlying symbol otherwise. Example: a
		// combo on SPY with a stock leg on SPY is returned for SPY through that stock leg.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
		  									.filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) 
		  											  && symbol.equals(o.getEvvetiaOrder().getSymbol())).collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
					
					// && binds tighter than ||, so this reads as (option symbol present and equal)
					// or (option symbol absent and the leg symbol equal).
					if((leg.getOptionSymbol() != null) && symbol.equals(leg.getOptionSymbol())
							|| ((leg.getOptionSymbol() == null) && symbol.equals(leg.getSymbol()))) {
						orders.add(o);
						break;
					}
				}
			}
	});
		return orders;
	}
	
	/**
	 * Working combos, checked with the same two-part match as getAccountComboOrdersBySymbol.
	 */
	private synchronized static List<TradeHawkOrder> getAccountComboOpenOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())
												&& EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
					
					if((leg.getOptionSymbol() != null) && symbol.equals(leg.getOptionSymbol())
							|| ((leg.getOptionSymbol() == null) && symbol.equals(leg.getSymbol()))) {
						orders.add(o);
						break;
					}
				}
			}
	});
		return orders;
	}
	
	/**
	 * Gives the same result as getAccountComboOrdersBySymbol. The extra parentheses in the leg
	 * test change nothing.
	 */
	private synchronized static List<TradeHawkOrder> getAccountComboOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
		  									.filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) 
		  											  && symbol.equals(o.getEvvetiaOrder().getSymbol())).collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
					
					if(((leg.getOptionSymbol() != null) && symbol.equals(leg.getOptionSymbol()))
							|| ((leg.getOptionSymbol() == null) && symbol.equals(leg.getSymbol()))) {
						orders.add(o);
						break;
					}
				}
			}
	});
		return orders;
	}

	/**
	 * Working combos on the underlying. The leg test has a third alternative, the leg's underlying
	 * symbol alone, so any leg on the symbol matches, including an option leg. Example: a working
	 * SPY combo whose legs are all SPY options is returned here for SPY, yet
	 * getAccountComboOrdersByUnderlyingSymbol leaves it out, because there an option leg is
	 * compared by its option symbol.
	 */
	private synchronized static List<TradeHawkOrder> getAccountComboOpenOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())
												&& EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
					
					if(((leg.getOptionSymbol() != null) && symbol.equals(leg.getOptionSymbol()))
							|| ((leg.getOptionSymbol() == null) && symbol.equals(leg.getSymbol())
									|| (symbol.equals(leg.getSymbol())))) {
						orders.add(o);
						break;
					}
				}
			}
	});
		return orders;
	}
	
	private synchronized static List<TradeHawkOrder> getAccountMultilegOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		// Multileg orders of any status that have a leg whose option symbol equals the argument.
		// The order's own symbol is not compared.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
		  									.filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))) {
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
					if(leg.getOptionSymbol() == null) {
						continue;
					}
					if(symbol.equals(leg.getOptionSymbol())) {
							orders.add(o);
							break;
					}
				}
			}
		});
		return orders;
	}

	/**
	 * Working multileg orders. A leg must carry this option symbol.
	 */
	private synchronized static List<TradeHawkOrder> getAccountMultilegOpenOrdersBySymbol(boolean onlyOpen, String symbol) {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		// As with the other multileg option-symbol query, the order's own symbol is not checked
		// here; only a leg's option symbol decides.
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {

					if((leg.getOptionSymbol() == null)) {
						continue;
					}
					
					if((leg.getOptionSymbol() != null) && symbol.equals(leg.getOptionSymbol())) {
						orders.add(o);
						break;
					}
				}
			}
		});
		return orders;
	}
	
	private synchronized static List<TradeHawkOrder> getAccountMultilegOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		// Multileg orders of any status that have a leg whose underlying symbol equals the
		// argument. Option legs count, because only getSymbol is compared.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
		  									.filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))) {
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
							if(symbol.equals(leg.getSymbol())) {
								orders.add(o);
								break;
							}
				}
			}
		});
		return orders;
	}
	

	private synchronized static List<TradeHawkOrder> getAccountMultilegOpenOrdersByUnderlyingSymbol(boolean onlyOpen, String symbol) {
		
		// Working multileg orders must match twice: the order's own symbol and a leg's underlying
		// symbol must both equal the argument.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream()
											.filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))  && 
												symbol.equals(o.getEvvetiaOrder().getSymbol())
												&& EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
												&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.toList());
		CopyOnWriteArrayList <TradeHawkOrder> orders = new CopyOnWriteArrayList<>();
		symbolOrders.forEach(o -> {
			
			if(EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))){
				for (Leg leg : o.getEvvetiaOrder().getLeg()) {
		
					if(symbol.equals(leg.getSymbol())) {
						orders.add(o);
						break;
					}
				}
			}
		});
	
		return orders;
	}
	
	/**
	 * Dispatches like getAccountOrdersByUnderlyingSymbl, but the option, advanced and multileg
	 * helpers compare option symbols here. Equity uses the same helpers in both methods, and combo
	 * differs only for working orders. A class without a case returns null.
	 */
	public synchronized static List<TradeHawkOrder> getAccountOrdersBySymbol(EvvetiaOrderType classType, boolean onlyOpen, String symbol) {
		
		switch (classType) {
		          
		          case equity:
		        	  if(onlyOpen) {
		        		  return getAccountEquityOpenOrdersBySymbol(onlyOpen, symbol);
		        	  }else {
		        		  return getAccountEquityOrdersBySymbol(onlyOpen, symbol);
		        	  }
		        	  
		          case option:
		        	  if(onlyOpen) {
		        		  return getAccountOptionOpenOrdersBySymbol(onlyOpen, symbol);
		        	  }else {
		        		  return getAccountOptionOrdersBySymbol(onlyOpen, symbol);
		        	  }
		        	  
		          case otoco:
		          case oco:
		          case oto:
		        	  if(onlyOpen) {
		        		  return getAccountAdvancedOpenOrdersBySymbol(onlyOpen, symbol);
		        	  }else {
		        		  return getAccountAdvancedOrdersBySymbol(onlyOpen, symbol);
		        	  }
		        	  
		          case combo:
		        	  if(onlyOpen) {
		        		  return getAccountComboOpenOrdersBySymbol(onlyOpen, symbol);
		        	  }else {
		        		  return getAccountComboOrdersBySymbol(onlyOpen, symbol);
		        	  }
		        	 
		          case multileg:
		        	  if(onlyOpen) {
		        		  return getAccountMultilegOpenOrdersBySymbol(onlyOpen, symbol);
		        	  }else {
		        		  return getAccountMultilegOrdersBySymbol(onlyOpen, symbol);
		        	  }
		        	  
		          default:{
		        	  return null;
		          }
	   	}
	}

	/**
	 * Returns the chosen class's orders grouped by symbol. Equity, option, combo and multileg
	 * group by the order's own symbol; advanced orders group by leg symbol. A class without a case
	 * returns null.
	 */
	public synchronized static Map<String, List<TradeHawkOrder>> getAccountOrders(EvvetiaOrderType classType, boolean onlyOpen) {
		
		switch (classType) {
		          
		          case equity:
		        	  if(onlyOpen) {
		        		  return getAccountEquityOpenOrders();
		        	  }else {
		        		  return getAccountEquityOrders();
		        	  }
		        	  
		          case option:
		        	  if(onlyOpen) {
		        		  return getAccountOptionOpenOrders();
		        	  }else {
		        		  return getAccountOptionOrders();
		        	  }
		        	  
		          case otoco:
		          case oco:
		          case oto:
		        	  if(onlyOpen) {
		        		  return getAccountAdvancedOpenOrders();
		        	  }else {
		        		  return getAccountAdvancedOrders();
		        	  }
		        	  
		          case combo:
		        	  if(onlyOpen) {
		        		  return getAccountComboOpenOrders();
		        	  }else {
		        		  return getAccountComboOrders();
		        	  }
		        	 
		          case multileg:
		        	  if(onlyOpen) {
		        		  return getAccountMultlegOpenOrders();
		        	  }else {
		        		  return getAccountMultilegOrders();
		        	  }
		        	  
		          default:{
		        	  return null;
		          }
	   	}
	}
	
	//Complex orders
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountMultlegOpenOrders() {
		
		// Working multileg orders, grouped by the order's own symbol and not by the symbols of
		// their legs.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
													(EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	/**
	 * Filled and partially filled multileg orders. assignOrdersToStrategy is the only caller, so
	 * open and pending multileg orders never reach a strategy.
	 */
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountMultlegFilledOrders() {

		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
				(EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) ||
											EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
									  .collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	/**
	 * Every multileg order of any status, grouped by the order's own symbol.
	 */
	public synchronized static Map<String, List<TradeHawkOrder>> getAccountMultilegOrders() {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	/**
	 * Working combo orders, grouped by the combo's own symbol.
	 */
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountComboOpenOrders() {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
													(EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
														EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
														EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
											  			.collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	/**
	 * Filled or partially filled combos, read by assignOrdersToStrategy.
	 */
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountComboFillOrders() {
		
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
											(EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) ||
											EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
		  			.collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	public synchronized static Map<String, List<TradeHawkOrder>> getAccountComboOrders() {
		
		// The cast holds because CopyOnWriteArrayList implements List. The fallback for an empty
		// map is a plain empty ArrayList.
		List<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? (List<TradeHawkOrder>)accountOrders.values().stream().findFirst().get() : new ArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountAdvancedOpenOrders() {
		
		// Working advanced orders keyed by each leg's symbol. An order appears under every leg,
		// and twice in one list when two legs share a symbol. Example: a working oco with both
		// legs on SPY gives {SPY:[o, o]}.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		Map<String, List<TradeHawkOrder>> openOrders = new ConcurrentHashMap<>();
		userOrders.forEach(o -> {
			
			if((EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
					&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
                			EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
                			EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))) {
				
				for(Leg leg : o.getEvvetiaOrder().getLeg()){
					
					if(openOrders.get(leg.getSymbol()) != null) {
						openOrders.get(leg.getSymbol()).add(o);
					}else {
						List<TradeHawkOrder> list = new ArrayList<>();
						list.add(o);
						openOrders.put(leg.getSymbol(), list);
					}
				}
			}
		});
		
		return openOrders;
	}
	
	/**
	 * Used for strategy assignment. Like the other fill queries, it keeps filled and partially
	 * filled orders.
	 */
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountAdvancedFillOrders() {
		
		// Keyed per leg like getAccountAdvancedOpenOrders, so assignOrdersToStrategy sees a
		// multi-leg order once per leg and writes it each time. addOrdersToStrategy replaces the
		// row by order id, so the strategy still ends up with one row for the order.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		Map<String, List<TradeHawkOrder>> openOrders = new ConcurrentHashMap<>();
		userOrders.forEach(o -> {
			
			if((EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
					&& (EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
                			EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))) {
				
				for(Leg leg : o.getEvvetiaOrder().getLeg()){
					
					if(openOrders.get(leg.getSymbol()) != null) {
						openOrders.get(leg.getSymbol()).add(o);
					}else {
						List<TradeHawkOrder> list = new ArrayList<>();
						list.add(o);
						openOrders.put(leg.getSymbol(), list);
					}
				}
			}
		});
		
		return openOrders;
	}

	public synchronized static Map<String, List<TradeHawkOrder>> getAccountAdvancedOrders() {
		
		// Unlike the working and filled advanced queries, which list an order under every leg,
		// this one groups each order only under its first leg's symbol. An order with no legs is
		// left out.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		Map<String, List<TradeHawkOrder>> advOrders = new ConcurrentHashMap<>();
		userOrders.forEach(o -> {
			
			if(EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))) {
				
				// only the first leg is used to group the order
				for(Leg leg : o.getEvvetiaOrder().getLeg()) {
					if(advOrders.get(leg.getSymbol()) != null) {
						advOrders.get(leg.getSymbol()).add(o);
					}else {
						List<TradeHawkOrder> list = new ArrayList<>();
						list.add(o);
						advOrders.put(leg.getSymbol(), list);
					}
					break;
				}
			}
		});
		return advOrders;
	}
	
	//equity only
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountEquityOpenOrders() {
		
		// Working equity orders, grouped by symbol.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
										(EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
										EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
										EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
										.collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountEquityFilledOrders() {

		// Filled or partially filled equity orders, read by assignOrdersToStrategy.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
				(EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) ||
											EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
									  .collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	public synchronized static Map<String, List<TradeHawkOrder>> getAccountEquityOrders() {
		
		// Every equity order of any status, grouped by symbol.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	
	
	//Option only
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountOptionOpenOrders() {
		
		// Working option orders grouped by their underlying symbol, so several contracts on one
		// stock share a list.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
										(EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
										EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
										EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
										.collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	private synchronized static Map<String, List<TradeHawkOrder>> getAccountOptionFilledOrders() {

		// Filled or partially filled options, grouped by underlying, for strategy assignment.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) && 
				(EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) ||
											EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))))
									  .collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}
	
	public synchronized static Map<String, List<TradeHawkOrder>> getAccountOptionOrders() {
		
		// Every option order of any status, grouped by underlying.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))).collect(Collectors.groupingBy(o -> o.getEvvetiaOrder().getSymbol()));
	}

	public synchronized static List<TradeHawkOrder> getAccountOrdersByUnderlying(String symbol) {
		
		// Orders of any class and status whose top-level symbol equals the argument. Legs are not
		// searched.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		return userOrders.stream().filter(o -> (symbol.equals(o.getEvvetiaOrder().getSymbol()))).collect(Collectors.toList());
	}
	
	public synchronized static List<TradeHawkOrder> getAccountOrdersBySymbol(String symbol) {

		// Works in two passes. First, equity and option orders match on their symbol, or on their
		// option symbol when Util.isOption accepts the argument. Then advanced, combo and multileg
		// orders match when any leg's symbol or option symbol equals the argument. The passes
		// cover different classes and the leg loop stops at the first hit, so each order is added
		// at most once, whatever its status.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> symbolOrders = userOrders.stream().filter(o -> (EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) 
					||EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
						&& (symbol.equals(o.getEvvetiaOrder().getSymbol())
							|| Util.isOption(symbol) && symbol.equals(o.getEvvetiaOrder().getOptionSymbol() == null ? EMPTY_STRING : o.getEvvetiaOrder().getOptionSymbol()))).collect(Collectors.toList());
		
		// This pass appends to the list collected above. Its leg test does not consult
		// Util.isOption, so any leg whose option symbol equals the argument counts.
		userOrders.forEach(o -> {
			
			if(EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) 
					|| EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))  {
					
					for(Leg leg : o.getEvvetiaOrder().getLeg()) {
							if(symbol.equals(leg.getSymbol())
									||(symbol.equals(leg.getOptionSymbol() == null ? EMPTY_STRING : leg.getOptionSymbol()))) {
								symbolOrders.add(o);
								break;
							}
					}
			}
		});
		
		return symbolOrders;
	}
	
	public synchronized static List<TradeHawkOrder> getAccountOrderByOrderId(Long orderId) {

		// Orders whose own id equals orderId, followed by advanced orders that have a leg with
		// that id, so a leg id leads back to its parent order. equals is called on orderId, so it
		// must not be null.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> orderIdOrders = userOrders.stream().filter(o -> orderId.equals(o.getEvvetiaOrder().getId())).collect(Collectors.toList());
		
		userOrders.forEach(o -> {
			
			if(EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))  {
					
					for(Leg leg : o.getEvvetiaOrder().getLeg()) {
							if(orderId.equals(Long.valueOf(leg.getId()))) {
								orderIdOrders.add(o);
								break;
							}
					}
			}
		});
		
		return orderIdOrders;
	}
	
	public synchronized static List<TradeHawkOrder> getAccountOpenOrdersBySymbol(String symbol) {
		
		// Working-status form of getAccountOrdersBySymbol.
		CopyOnWriteArrayList<TradeHawkOrder> userOrders = accountOrders != null && accountOrders.size() > 0 ? accountOrders.values().stream().findFirst().get() : new CopyOnWriteArrayList<>();
		List<TradeHawkOrder> openOrders = userOrders.stream().filter(o -> ((EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
				EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))
											||EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))
											&& (EvvetiaOrderType.equity.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())) 
													|| EvvetiaOrderType.option.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
														&& (symbol.equals(o.getEvvetiaOrder().getSymbol())
														|| (Util.isOption(symbol) && symbol.equals(o.getEvvetiaOrder().getOptionSymbol() == null ? EMPTY_STRING : o.getEvvetiaOrder().getOptionSymbol()))))).collect(Collectors.toList());
		userOrders.forEach(o -> {
			
			if((EvvetiaOrderType.otoco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oto.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.oco.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.combo.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_()))
					|| EvvetiaOrderType.multileg.equals(EvvetiaOrderType.getEvvetiaOrderType(o.getEvvetiaOrder().getClass_())))
							&& (EvvetiaOrderStatus.open.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())) || 
                			EvvetiaOrderStatus.partially_filled.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus()))	||
                			EvvetiaOrderStatus.pending.equals(EvvetiaOrderStatus.valueOf(o.getEvvetiaOrder().getStatus())))) {
					
					for(Leg leg : o.getEvvetiaOrder().getLeg()) {
							// Because && binds before ||, a leg matches on its symbol, or on its
							// option symbol only when Util.isOption accepts the argument. This
							// differs from the leg test in getAccountOrdersBySymbol.
							if(symbol.equals(leg.getSymbol())
									||(Util.isOption(symbol)) && symbol.equals(leg.getOptionSymbol() == null ? EMPTY_STRING : leg.getOptionSymbol())) {
								openOrders.add(o);
								break;
							}
					}
			}
		});
		return openOrders;
	}
	
	/**
	 * Serializes the wrapper with the API's mapper for the dispatcher message. If serialization
	 * fails, the message still goes out with EMPTY_STRING as its payload.
	 */
	private synchronized String orderMessage(TradeHawkOrder latestOrder) {
		
		try {
			return OrdersUtil.API.getMapper().writeValueAsString(latestOrder);
		} catch (JsonProcessingException e) {
			return EMPTY_STRING;
		}
	}
	
	/**
	 * True when OrderComparator ranks the two orders unequal. The comparator therefore decides
	 * which field differences produce MSG_ORDER_CHANGED.
	 */
	private synchronized boolean checkForChanges(Order order, Order existingOrder, OrderComparator orderComparator) {
		if(orderComparator.compare(order, existingOrder) == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Linear search by broker order id that returns the first match. getId is called on the
	 * fetched order, so it must carry an id.
	 */
	private synchronized TradeHawkOrder getExistingOrder(Order order ,List<TradeHawkOrder> userOrders) {
		for(TradeHawkOrder userOrder : userOrders) {
			if(order.getId().equals(userOrder.getEvvetiaOrder().getId())) {
				return userOrder;
			}
		}
		return null;
	}

	/**
	 * The dispatcher calls this for every message. Only account changes and new or changed orders
	 * are acted on; other messages are ignored.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT) {
			// Holding obj stops the poll loop from refreshing while the account setting changes
			// and the map is rebuilt. The refresh message goes out only after the new list is
			// stored.
			synchronized(obj) {
				 String accountNumber = item.getData();
				 Util.userSettings.getBrokerInfo().setAccount(accountNumber);
				 loadData();
				 Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH, null);
			}
		} else if((item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER) || (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED)) {
			// Each new or changed order message starts its own daemon thread, so the dispatcher
			// call returns at once. assignOrdersToStrategy is synchronized on this instance, so
			// these threads run one after another and also wait for a refresh in progress, which
			// holds the same monitor.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					assignOrdersToStrategy();
				}
			});
			t.setName("Update strategy");
			t.setDaemon(true);
			t.start();
			
		}
	}

	/**
	 * Does nothing while no order is pending. Otherwise it collects every filled or partially
	 * filled order of every class and passes each one that has a pending entry with a strategy id
	 * other than 0 to addOrdersToStrategy. Entries for fully filled orders are removed there, so
	 * the map shrinks as fills complete.
	 */
	protected synchronized void assignOrdersToStrategy() {
		if(pendingStrategiesMap.size() > 0) {
			Map<String, List<TradeHawkOrder>> userOrders = new ConcurrentHashMap<>();
			userOrders.putAll(getAccountEquityFilledOrders());
			mergeOrders(userOrders, getAccountOptionFilledOrders());
			mergeOrders(userOrders, getAccountAdvancedFillOrders());
			mergeOrders(userOrders, getAccountComboFillOrders());
			mergeOrders(userOrders, getAccountMultlegFilledOrders());
			
			// Keys may collide across classes in the merged map, so lists for the same symbol are
			// joined.
			for(List<TradeHawkOrder> tradeHawkOrders : userOrders.values())  {
				for(TradeHawkOrder tradeHawkOrder : tradeHawkOrders) {
					// The lookup uses the top-level broker order id, so a leg id of an advanced
					// order does not find an entry here.
					PendingStrategyOrder pendingStrategyOrder = pendingStrategiesMap.get(tradeHawkOrder.getEvvetiaOrder().getId());
					// An id of 0 is held back, while -1 passes this check and makes
					// addOrdersToStrategy create a new strategy.
					if(pendingStrategyOrder != null && pendingStrategyOrder.getStrategyid() != 0) {
						addOrdersToStrategy(pendingStrategyOrder, tradeHawkOrder);
					}
				}
			}
		}
	}
	
	/**
	 * Writes one row with the order's fills so far to a strategy's saved data, in place of the row
	 * an earlier partial fill wrote. A strategy id of null or -1 means a new strategy is created
	 * first, named after the pending entry, which then keeps its id for the later fills.
	 */
	public synchronized void addOrdersToStrategy(PendingStrategyOrder pendingStrategyOrder, TradeHawkOrder tradeHawkOrder) {
		// If the lookup returns nothing, whether null or empty, the method ends without writing
		// anything and without removing the pending entry.
		List<StrategyModel> strategyList = new ArrayList<>();
		if(pendingStrategyOrder.getStrategyid() != null && pendingStrategyOrder.getStrategyid() != -1) {
			strategyList = THAPI.getStrategiesForStrategyId(pendingStrategyOrder.getStrategyid().intValue());
		}else {
			//create new strategy in TradeHawk db
			StrategyModel strategy = new StrategyModel();
			strategy.setAccount(Util.userSettings.brokerInfo.getAccount());
			strategy.setComments("From Orders");
			// New strategies start with null data, so the parse below begins from an empty object.
			strategy.setData(null);
			strategy.setDeleted("false");
			strategy.setIsReal(true);
			strategy.setTraderId(Util.userSettings.brokerInfo.getTraderId());
			strategy.setName(pendingStrategyOrder.getStrategyname());
			strategy.setUpdated(LocalDateTime.now());
			// createStrategy's returned int becomes the model's id and is also stored on the
			// pending entry.
			int id = THAPI.createStrategy(strategy);
			strategy.setId(id);
			pendingStrategyOrder.setStrategyid(id);
			strategyList.add(strategy);
		}
		
		StrategyModel strategyModel = null;
		if(!CollectionUtils.isEmpty(strategyList)){
			// Only the first strategy returned is written.
			strategyModel = strategyList.get(0);
		}
		if(strategyModel != null) {
			//create new row from tradeHawkOrder
			ArrayList<OrderRowData> newOrderList = new ArrayList<OrderRowData>();
		    // A fresh mapper for each call reads and writes fields directly rather than through
		    // getters and setters. It ignores JSON properties that have no matching field and
		    // accepts a single object where a list is expected.
		    ObjectMapper mapper = new ObjectMapper()
		                .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		    mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		    mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		    String optionSymbol = null;
		    String type = "equity";
		    // An order counts as an option when its class text is option or when it carries an
		    // option symbol, so a combo or multileg order that has an option symbol is recorded
		    // with that symbol.
		    if("option".equals(tradeHawkOrder.getEvvetiaOrder().getClass_()) || tradeHawkOrder.getEvvetiaOrder().getOptionSymbol() != null) {
		    	optionSymbol = tradeHawkOrder.getEvvetiaOrder().getOptionSymbol();
		    	type = "option";
		    }
		    // The row is always flagged as equity and not as option, regardless of the type chosen
		    // above. The quantity filled so far is cut to an int, so 2.0 becomes 2.
		    OrderRowData newRow = createOrderRowData(type, 
		    		tradeHawkOrder.getEvvetiaOrder().getSymbol(), 
		    		tradeHawkOrder.getEvvetiaOrder().getSide(), 
		    		tradeHawkOrder.getEvvetiaOrder().getAvgFillPrice(), 
		    		tradeHawkOrder.getEvvetiaOrder().getExecQuantity().intValue(), 
		    		optionSymbol,"From Orders",true,false, tradeHawkOrder.getEvvetiaOrder().getId());
		    newOrderList.add(newRow);
		    
		    ArrayList<OrderRowData> ordersList = new ArrayList<>();
		    // A missing or JSON-null data node is parsed as the empty object, which yields no
		    // orders list and leads to the else branch below.
		    String ordersListStr = strategyModel.getData() != null && !(strategyModel.getData().isNull()) ? strategyModel.getData().toString() : "{}";
		    try {
				StrategiesData strategiesData = mapper.readValue(ordersListStr, StrategiesData.class);
				if(strategiesData != null && strategiesData.getOrdersList() != null) {
					ordersList.addAll(strategiesData.getOrdersList());
				} else {
					strategiesData = new StrategiesData();
				}
				// Any row written earlier for this order id is dropped before the new row is
				// added. Example: order 101 partially filled with 3 of 5 writes a row of quantity
				// 3; when it fills, that row gives way to one of quantity 5. Each stored row must
				// hold an order with an evvetia order, or this lookup throws and the whole update
				// is only logged.
				ordersList.removeIf(r -> tradeHawkOrder.getEvvetiaOrder().getId().equals(r.getOrder().getEvvetiaOrder().getId()));
				ordersList.addAll(newOrderList);
				strategiesData.setOrdersList(ordersList);
				
				JsonNode node = null;
				// The data is written out as a string and read back as a tree because the model
				// stores a JsonNode.
				String newJsonStr = mapper.writeValueAsString(strategiesData);
				node = mapper.readTree(newJsonStr);
				strategyModel.setData(node);
			
				// The strategy is saved through the same create call used for new strategies. The
				// pending entry is removed only after the save of the filled order, so a failure
				// leaves it to be retried and a partially filled order stays pending for its later
				// fills.
				THAPI.createStrategy(strategyModel);
				// Listeners receive the strategy id as text.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_RECEIVE_ORDER, String.valueOf(strategyModel.getId()));
				// An unknown status text makes valueOf throw here. The strategy is already saved
				// and the message already sent at that point, and the entry stays pending.
				if(EvvetiaOrderStatus.filled.equals(EvvetiaOrderStatus.valueOf(tradeHawkOrder.getEvvetiaOrder().getStatus())))
					pendingStrategiesMap.remove(pendingStrategyOrder.getOrderid());
			} catch (JsonMappingException e1) {
				Util.handleException(e1);
			} catch (Exception e1) {
				Util.handleException(e1);
			}
		}
	}

	/**
	 * Builds a synthetic row for a fill. Its Order is marked filled, limit and day, with nothing
	 * remaining and a create date of now. The given price serves as the limit, last fill and
	 * average fill price, and the quantity as both the executed and the last fill quantity. type
	 * is lowercased and qty unboxed, so neither may be null.
	 */
	public synchronized OrderRowData createOrderRowData(String type, String symbol, String side, Double price,
			Integer qty, String optionSymbol, String description, boolean isEquity, boolean isOption, Long id) {
		OrderRowData equityOrder = new OrderRowData();
		equityOrder.setEquity(isEquity);
		equityOrder.setOption(isOption);
		TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
		Order order = new Order();
		order.setClass_(type.toLowerCase());
		order.setId(id);
		order.setLastFillQuantity(Double.valueOf(qty.intValue()));
		order.setLastFillPrice(price);
		order.setAvgFillPrice(price);
		// The create date records when the row was built, not when the broker order was placed.
		// Util.apiDateFormat sets its text form.
		order.setCreateDate(Util.apiDateFormat.format(new Date()));
		order.setDuration("day");
		order.setExecQuantity(Double.valueOf(qty.intValue()));
		order.setOptionSymbol(optionSymbol);
		order.setPrice(price);
		order.setRemainingQuantity(Double.valueOf(0D));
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
	 * Registers, or through put replaces, the strategy target for an order id. Nothing is written
	 * until assignOrdersToStrategy, which runs after each new or changed order message, finds the
	 * order filled or partially filled.
	 */
	public static synchronized void addPendingOrderToStrategy(long orderId, long strategyId, String strategyName, String account) {
		pendingStrategiesMap.put(orderId, new PendingStrategyOrder(orderId, strategyId, strategyName, account));
	}

	
	public static void main(String[] args) {
		
		// Standalone start. The constructor registers the listener first, and the settings are
		// loaded before the thread starts because run reads the interval and the account from them
		// straight away.
		Thread t = new Thread(new EvvetiaOrderActivities());
		Util.userSettings.loadSettings();
		t.start();
	}
	
}
