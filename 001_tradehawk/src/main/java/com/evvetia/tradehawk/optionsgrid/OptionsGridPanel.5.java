package com.evvetia.tradehawk.optionsgrid;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;
import java.awt.Component;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("serial")
public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	  String						selectedSymbol = "";
	  OptionSeries					optionseries;
	  ArrayList<GridTable>			tableList = new ArrayList<GridTable>();
	  Map<String, GridModel>		modelMap = new TreeMap<String, GridModel>();
	  WebPanel						accordion;
	  ComboBoxModel<String>			comboBoxModel;

	  List<Watchlist>				watchlists = new ArrayList<>();
	  
	  
	  private ArrayList<OptionLegRecord>	legs = new ArrayList<OptionLegRecord>();
	  
	  /**
	   * Routes each dispatcher message by type. Handlers that rebuild grid contents hop to the
	   * event dispatch thread; the leg-editing branches change legs and fire table events on the
	   * calling thread.
	   */
	  public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_LOAD_EXPIRATION) {
			// Every expiration whose key matches the message data, ignoring case, queues its own
			// load. A duplicated key would add the expiration record twice.
			for (OptionExpiration exp : optionseries.getExpirations()) {
				if (exp.getKey().equalsIgnoreCase(item.getData())) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						  public void run() {
							  ExpirationRecord rec = new ExpirationRecord(exp.getStrExpiration(), exp.getRoot(), exp.getKey());
							  // The expiration is added to the persisted user settings before the
							  // reload, so loadOptionsGrid sees it as selected.
							  Util.userSettings.optionGridSettings.getSelectedExpirations().add(rec);
							  loadOptionsGrid(selectedSymbol, false);
							  // Orientation 1 gets the horizontal header. Any other value falls
							  // through to the vertical header.
							  if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					  				createHorizontalHeader();
					  			}
					  			else {
					  				createVerticalHeader();
					  			}
						  }
					});
				}
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_UNLOAD_EXPIRATION) {
			// Components are matched by name against the expiration key. A child with a null name
			// throws here.
			for (Component c : accordion.getComponents()) {
				if (c.getName().equalsIgnoreCase(item.getData())) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						  public void run() {
							  boolean isNew = false;
							  // Read before the removal. When the last selected expiration is
							  // being dropped, the grid reloads with isNew set to true.
							  if (Util.userSettings.optionGridSettings.getSelectedExpirations().size() == 1) {
								  isNew = true;
							  }
							
							  // Removal goes through the iterator, because removing from the list
							  // inside a for-each would throw ConcurrentModificationException.
							  Iterator<ExpirationRecord> itr = Util.userSettings.optionGridSettings.getSelectedExpirations().iterator();

						      while(itr.hasNext())
						      {
						    	  ExpirationRecord rec = itr.next();
						          if(rec.getKey().equalsIgnoreCase(item.getData())){
						              itr.remove();
						          }
						      }
						      loadOptionsGrid(selectedSymbol, isNew);
					    		if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					  				createHorizontalHeader();
					  			}
					  			else {
					  				createVerticalHeader();
					  			}
						  }
					});
					
				}
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED ||
				  item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION ||
				  item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED ) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadPositions(); });
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER  ||
				  item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED ||
				  item.getMsg() == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOrders(); });
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SYMBOL_TO_OPTIONS_GRID  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SYMBOL_TO_OPTIONS_GRID  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_GRID_LOAD_SYMBOL) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOptionsGrid(Util.getStockSymbol(item.getData()));});
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_COLUMNS_UPDATED) {
			// Runs on the dispatcher's thread, not through invokeOnEventDispatchThread like the
			// load branches. An empty layout string is passed after a column change.
			updateVisibleColumns();
  			setGridFormat("");
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_LAYOUT_UPDATED) {
			setGridFormat(item.getData());
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SYMBOL_LIST_UPDATED) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				if (item.getData() != null) {
					 // The data is a comma-separated symbol list with no trimming. For example,
					 // "SPY, QQQ" tries to remove "SPY" and " QQQ".
					 String[] symArr = item.getData().split(",");
		  			 for (String s : symArr) {
		  				 ((DefaultComboBoxModel<String>) comboBoxModel).removeElement(s);
		  			 }	
				}	 
	 			((DefaultComboBoxModel<String>) comboBoxModel).addAll(Util.userSettings.optionGridSettings.getSymbolList());
	 			List<String> list = new ArrayList<>();
	 			int size = ((DefaultComboBoxModel<String>) comboBoxModel).getSize();
	 			for (int i = 0; i < size; i++) {
	 				list.add(((DefaultComboBoxModel<String>) comboBoxModel).getElementAt(i));
	 			}
	 			((DefaultComboBoxModel<String>) comboBoxModel).removeAllElements();
	 			((DefaultComboBoxModel<String>) comboBoxModel).addAll(removeDuplicates(list));
			});
		}
		else if (MessageDispacherMessageType.MSG_ORDER_SEND_TO_OPTIONGRID == item.getMsg()) {
				try {
				
					ObjectMapper mapper = new ObjectMapper()
					    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

					OrderRowData rowModel = mapper.readValue(item.getData(),  OrderRowData.class);
				    String symbol = "";				
					// Picks the symbol whose underlying the grid loads. Option orders use the
					// option symbol and equity orders the plain symbol. Any other class takes the
					// last leg's symbol, preferring its option symbol.
					if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getOptionSymbol();
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					}
					else {				
						for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg()) {
							if (l.getOptionSymbol() != null) {
								symbol = l.getOptionSymbol();
							}
							else {
								symbol = l.getSymbol();
							}
						}
					}
					final String fsymbol = symbol;
					CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOptionsGrid(Util.getStockSymbol(fsymbol));});
					
				}
				catch(Exception e) {
					Util.handleException(e);
				}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE) {
			final String watchlistStr = item.getData();
			final Watchlist newWatchlist = new Gson().fromJson(watchlistStr, Watchlist.class);
			watchlists.add(newWatchlist);
			for (final GridTable table : tableList) {
				table.setWatchlists(watchlists);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE) {
			final List<Watchlist> toRemove = new ArrayList<>();
			for (final Watchlist watchlist : watchlists) {
				if (item.getData().equals(watchlist.getId())) {
					toRemove.add(watchlist);
				}
			}
			watchlists.removeAll(toRemove);
			for (final GridTable table : tableList) {
				table.setWatchlists(watchlists);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED) {
			legs.clear();
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_ADD  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_REMOVE) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				// Legs are cleared before parsing. The later same-underlying clear and the
				// under-four check therefore act on an empty list, and this message replaces any
				// existing legs.
				legs.clear();
				OptionLegRecord[] leg = mapper.readValue(item.getData(), OptionLegRecord[].class);	
				// An empty array on an add message keeps the just-cleared legs and only refreshes.
				// The explicit REMOVE clear below repeats that for remove messages.
				if (leg.length > 0) {
					if (leg[0].optionContract != null) {
						if (selectedSymbol.equals(leg[0].optionContract.getUnderlying()) == false) {
							legs.clear();
						}
					}
					if (legs.size() < 4) {
						for (OptionLegRecord o : leg) {
							// Records with no option contract are dropped, so equity-only entries
							// never reach the grid from this message.
							if (o.optionContract != null) {
								legs.add(o);  // add it if it's valid
 							}
						}
					}
					else {
						return;
					}
				}
				else if (item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_REMOVE){
					legs.clear();
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				Util.handleException(e);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_UPDATE) {
			try {
				ObjectMapper mapper = new ObjectMapper()
				    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				// Replaces the legs wholesale with exactly what was sent, null contracts included.
				OptionLegRecord[] legArray = mapper.readValue(item.getData(), OptionLegRecord[].class);
				legs.clear();
				for (OptionLegRecord leg : legArray) {
					legs.add(leg);
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				Util.handleException(e);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG  ||
				  item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				OptionContract c = mapper.readValue(item.getData(), OptionContract.class);
 
				// The list is reset when the new contract is on another underlying than the grid,
				// or when the current first leg is. Only legs of one underlying build up. This
				// reads legs.get(0).optionContract, which is null for an equity leg.
				if (selectedSymbol.equals(c.getUnderlying()) == false || (legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract.getUnderlying()) == false)) {
					legs.clear();
				}
				boolean found = false;
				for (OptionLegRecord rec : legs) {
					if (rec.optionContract != null) {
						// Adding the same contract again raises its size by one instead of
						// creating a second leg. For example, two buy clicks on one strike give a
						// single leg of size 2.
						if (rec.optionContract.getSymbol().equalsIgnoreCase(c.getSymbol())) {
							rec.size += 1;
							found = true;
						}
					}
				}
				if (found == false) {
					// Caps the spread at four distinct legs. A fifth distinct contract returns
					// early with no table refresh.
					if (legs.size() < 4) {
						OptionLegRecord rec = new OptionLegRecord();
						if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG) {
							// With no position the quantity counts as zero, which gives BUY OPEN.
							// Only a short position (negative quantity) turns a buy into BUY
							// CLOSE.
							if (((c.getPosition() == null) ? 0.0 : c.getPosition().getPosition().getQuantity()) >= 0) {
								rec.side = "BUY OPEN";
							}
							else {
								rec.side = "BUY CLOSE";
							}
						}
						else if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG) {
							// Mirror of the buy rule. A flat or short position opens, and only a
							// long position (positive quantity) turns a sell into SELL CLOSE.
							if (((c.getPosition() == null) ? 0.0 : c.getPosition().getPosition().getQuantity()) <= 0) {
								rec.side = "SELL OPEN";
							}
							else {
								rec.side = "SELL CLOSE"; 
							}
						}
						rec.size = 1;
						rec.optionContract = c;
						legs.add(rec);
					}
					else {
						return;
					}
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				// do nothing
			}
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET ||
				item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET) {
				 Type listOfMyClassObject = new TypeToken<ArrayList<PortfolioSystemGroupRow>>() {}.getType();
				 Gson gson = new GsonBuilder().create();
				 List<PortfolioSystemGroupRow> list = gson.fromJson(item.getData(), listOfMyClassObject);
				 // Legs are kept only when the checkForSymbol test on the incoming rows passes;
				 // otherwise the ticket starts fresh. The rows are then appended without any cap
				 // or duplicate check.
				 if (checkForSymbol(list) == false) {
					 legs.clear();
				}
				 
				for( PortfolioSystemGroupRow row : list) {
					if (Util.isOption(row.getSymbol())) {
	 					OptionLegRecord rec = new OptionLegRecord();
						// Portfolio rows close out the held position: short (negative) quantities
						// become a buy, longs a sell. Size is the truncated absolute quantity, so
						// -2.7 becomes a size of 2.
						if (Double.valueOf(row.getQuantity()) < 0.0) {
							rec.side = "BUY CLOSE";
						}
						else {
							rec.side = "SELL CLOSE";
						}
						rec.size = (int)Math.abs(Double.valueOf(row.getQuantity()));
						rec.optionContract = row.getOptionContract();
						legs.add(rec);
					}
					else {
						OptionLegRecord rec = new OptionLegRecord(); 
						if (Double.valueOf(row.getQuantity()) < 0.0) {
							rec.side = "BUY COVER";
						}
						else {
							rec.side = "SELL";
						}
						rec.equitySymbol = row.getSymbol();
						rec.size = (int)Math.abs(Double.valueOf(row.getQuantity()));
						rec.optionContract = null;
						legs.add(rec);		
					}
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET) {
			 Gson gson = new Gson();
			 PortfolioRowModel rowModel = gson.fromJson(item.getData(), PortfolioRowModel.class);
			 
			 boolean isSymbolFound = false;
			 // Existing legs are kept when any of them shares this row's underlying. Option legs
			 // compare by stock symbol and equity legs by exact symbol. The row is then appended.
			 if (legs.size() > 0) {
				 for (OptionLegRecord leg : legs) {
					 if (leg.optionContract != null && Util.isOption(leg.optionContract.getSymbol())) {
						 if (Util.getStockSymbol(leg.optionContract.getSymbol()).equals(Util.getStockSymbol(rowModel.getSymbol()))) {
							 isSymbolFound = true;
						 }
					 }
					 // Equity legs are identified by a null contract. equitySymbol must then be
					 // non-null, or this throws.
					 if (leg.optionContract == null && leg.equitySymbol.equals(rowModel.getSymbol())) {
						 isSymbolFound = true;
					 }
				 }
			 }
			 
			 if (isSymbolFound == false) {
				 legs.clear();
			 }
			if (Util.isOption(rowModel.getSymbol())){
					OptionLegRecord rec = new OptionLegRecord();
					if (Double.valueOf(rowModel.getQuantity()) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE";
					}
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getQuantity()));
					rec.optionContract = rowModel.getOptionContract();
					legs.add(rec);
			}
			else {
					OptionLegRecord rec = new OptionLegRecord(); 
					if (Double.valueOf(rowModel.getQuantity()) < 0.0) {
						rec.side = "BUY COVER";
					}
					else {
						rec.side = "SELL";
					}
					rec.equitySymbol = rowModel.getSymbol();
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getQuantity()));
					rec.optionContract = null;
					legs.add(rec);		
			}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET) {
			 Gson gson = new Gson();
			 WatchListModel rowModel = gson.fromJson(item.getData(), WatchListModel.class);
			 // A watchlist send always replaces the ticket with a single leg.
			 if (legs != null && legs.size() > 0) {
     			legs.clear();
			 }
    			if (Util.isOption(rowModel.getSymbol())){
					OptionLegRecord rec = new OptionLegRecord(); 
					// With no position, the configured option size stands in as a positive
					// quantity. That takes the SELL CLOSE branch, not BUY OPEN.
					Double qty = (rowModel.getPosition() == null) ?  Util.userSettings.getTradingSettings().getOptionSize() : Double.valueOf(rowModel.getPosition());
					if (qty == 0.0) {
						rec.side = "BUY OPEN";
					}
					else if (Double.valueOf(qty) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE";
					}
					// A zero position opens with the default option size. Otherwise the size is
					// the truncated absolute position, so -3.0 gives 3.
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					OptionContract oc = new OptionContract(rowModel.getSymbol());
					rec.optionContract = oc;
					legs.add(rec);
    			}
    			else {
 					OptionLegRecord rec = new OptionLegRecord(); 
 					// Equity rows reuse the option side labels and the option default size.
 					Double qty = (rowModel.getPosition() == null) ?  Util.userSettings.getTradingSettings().getOptionSize() : Double.valueOf(rowModel.getPosition());
					if (qty == 0.0) {
						rec.side = "BUY OPEN";
					}
					else if (Double.valueOf(qty) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE"; 
					}
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					rec.equitySymbol = rowModel.getSymbol();
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					rec.optionContract = null;
					legs.add(rec);		
   			}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg()) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				 OrderRowData rowModel = mapper.readValue(item.getData(),  OrderRowData.class);
 				// Resets when the order's underlying differs from the grid's. Each class branch
 				// below clears again anyway, so the ticket always holds just this order.
 				if ((rowModel.getSymbol() != null && selectedSymbol.equals(Util.getStockSymbol(rowModel.getSymbol())) == false) || 
						(legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract.getUnderlying()) == false)) {
					legs.clear();
				}
				if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")){
					legs.clear();

     				
     				OptionLegRecord rec = new OptionLegRecord();
					Double qty = rowModel.getOrder().getEvvetiaOrder().getQuantity();
					// Maps the order side strings to ticket labels. An unrecognised side leaves
					// rec.side unset.
					if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("buy_to_open")) {
						rec.side = "BUY OPEN";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("buy_to_close")) {
						rec.side = "BUY CLOSE";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("sell_to_close")) {
						rec.side = "SELL CLOSE";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("sell_to_open")) {
						rec.side = "SELL OPEN";
					}
					// Truncates a fractional quantity; a quantity of 2.9 becomes a size of 2.
					rec.size = qty.intValue();
					OptionContract oc = new OptionContract(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
					rec.optionContract = oc;
					legs.add(rec);
				}
				else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
					legs.clear();
 					 for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg())
					 {
	     					OptionLegRecord rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
					legs.clear();

					 // For a combo, leg 0 is the stock leg and becomes an equity record under the
					 // order's underlying. The remaining legs are options, so the loop skips index
					 // 1 (the first leg).
					 String  equitySymbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
	     				 OptionLegRecord rec = new OptionLegRecord();
					 rec.equitySymbol = equitySymbol;
					 // An order with no legs throws here. The empty catch below then leaves the
					 // legs already cleared.
					 rec.size = Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getQuantity()).intValue();
					 if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("buy")) {
						 rec.side = "BUY";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover")) {
						 rec.side = "BUY COVER";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("sell")) {
						 rec.side = "SELL";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("sell_short")) {
						 rec.side = "SELL SHORT";
					 }
	 				 legs.add(rec);

					 int ndx = 0;
					 for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg())
					 {
						  ++ndx;
						  if (ndx == 1) {
							  continue;
						  }
	     					  rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else {
					legs.clear();
					
					String symbol = "";
					// Reached only for classes other than option, multileg and combo. The computed
					// symbol is not used afterwards, and the order's own symbol fills the equity
					// leg.
					if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
						symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					}
					else if (
							rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") ||
							rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
						symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
					}
					else {				
						for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg()) {
							if (l.getOptionSymbol() != null) {
								symbol = Util.getStockSymbol(l.getOptionSymbol());
							}
							else {
								symbol = Util.getStockSymbol(l.getSymbol());
							}
						}
					}

					
					OptionLegRecord rec = new OptionLegRecord(); 
					// A negative order quantity is treated as a short to cover.
					if (Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getQuantity()) < 0.0) {
						rec.side = "BUY COVER";
					}
					else {
						rec.side = "SELL";
					}
					rec.equitySymbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getQuantity()));
					rec.optionContract = null;
					legs.add(rec);				
				}
			}
			catch(Exception e) {}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
 		}
		else if(MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg()) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				 // Same conversion as the order-row branch, but it reads the Order object
				 // directly. Classes other than option, multileg and combo leave legs unchanged
				 // unless the underlying check cleared them.
				 Order order = mapper.readValue(item.getData(),  Order.class);

 				if ((order.getSymbol() != null && selectedSymbol.equals(Util.getStockSymbol(order.getSymbol())) == false) || 
						(legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract.getUnderlying()) == false)) {
					legs.clear();
				}
				if (order.getClass_().equalsIgnoreCase("option")){
					legs.clear();

     				
     				OptionLegRecord rec = new OptionLegRecord();
					Double qty = order.getQuantity();
					if (order.getSide().equalsIgnoreCase("buy_to_open")) {
						rec.side = "BUY OPEN";
					}
					else if (order.getSide().equalsIgnoreCase("buy_to_close")) {
						rec.side = "BUY CLOSE";
					}
					else if (order.getSide().equalsIgnoreCase("sell_to_close")) {
						rec.side = "SELL CLOSE";
					}
					else if (order.getSide().equalsIgnoreCase("sell_to_open")) {
						rec.side = "SELL OPEN";
					}
					rec.size = qty.intValue();
					OptionContract oc = new OptionContract(order.getOptionSymbol());
					rec.optionContract = oc;
					legs.add(rec);
				}
				else if (order.getClass_().equalsIgnoreCase("multileg")) {
					legs.clear();
 					 for(Leg l: order.getLeg())
					 {
	     					OptionLegRecord rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else if (order.getClass_().equalsIgnoreCase("combo")) {
					legs.clear();

					 String  equitySymbol = Util.getStockSymbol(order.getSymbol());
	     				 OptionLegRecord rec = new OptionLegRecord();
					 rec.equitySymbol = equitySymbol;
					 rec.size = Double.valueOf(order.getLeg().get(0).getQuantity()).intValue();
					 if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy")) {
						 rec.side = "BUY";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover")) {
						 rec.side = "BUY COVER";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell")) {
						 rec.side = "SELL";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_short")) {
						 rec.side = "SELL SHORT";
					 }
	 				 legs.add(rec);

					 int ndx = 0;
					 for(Leg l: order.getLeg())
					 {
						  ++ndx;
						  if (ndx == 1) {
							  continue;
						  }
	     					  rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
			}
			catch(Exception e) {}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}       
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET) {
			Gson gson  = new Gson();
 			Type userListType = new TypeToken<ArrayList<WhatIfTradeRecord>>(){}.getType();
			ArrayList<WhatIfTradeRecord> userArray = gson.fromJson(item.getData(), userListType);
  			 
 			// What-if trades always replace the ticket.
 			legs.clear();
 			
  			 // Taken from the first trade and applied to every equity leg. An empty list throws
  			 // here.
  			 String  equitySymbol = Util.getStockSymbol(userArray.get(0).getSymbol());
			for (WhatIfTradeRecord trade : userArray) {
				// The side depends on both the trade sign and the current account position. For
				// example, selling against a long of 5 gives SELL CLOSE, and selling while flat
				// gives SELL OPEN.
				TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(trade.getSymbol());
				double qty = 0.0;
				if (pos != null) {
					qty = pos.getPosition().getQuantity();
				}
 				OptionLegRecord rec = new OptionLegRecord();
 				if (Util.isOption(trade.getSymbol())) {
    					// A zero-size trade on a short position matches no branch and leaves side
    					// unset.
    					if (trade.getSize() >= 0 && qty >= 0.0) {
   						rec.side = "BUY OPEN";
   					}
   					else if (trade.getSize() > 0 && qty < 0.0) {
   						rec.side = "BUY CLOSE";
   					}
   					else if (trade.getSize() < 0 && qty > 0.0) {
   						rec.side = "SELL CLOSE";
   					}
   					else if (trade.getSize() < 0 && qty <= 0.0) {
   						rec.side = "SELL OPEN";
   					}
 				}
 				else {
   					if (trade.getSize() >= 0 && qty >= 0.0) {
   						rec.side = "BUY";
   					}
   					else if (trade.getSize() > 0 && qty < 0.0) {
   						rec.side = "BUY COVER";
   					}
   					else if (trade.getSize() < 0 && qty > 0.0) {
   						rec.side = "SELL";
   					}
   					else if (trade.getSize() < 0 && qty <= 0.0) {
   						rec.side = "SELL SHORT";
   					}
 					rec.equitySymbol = equitySymbol;
 				}
 				rec.size = Math.abs(trade.getSize());
 				OptionContract oc = null;
 				if (Util.isOption(trade.getSymbol())) {
 					oc = new OptionContract(trade.getSymbol());
 				}
 				rec.optionContract = oc;
 				legs.add(rec);
			}
  			 
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}  
		else if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH){
			// Queued as two separate tasks, so positions reload before orders on the event
			// dispatch thread.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadPositions(); });
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOrders(); });
		}
	}
	
}
