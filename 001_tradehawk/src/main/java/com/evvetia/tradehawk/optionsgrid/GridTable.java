/*
 * Shows an options chain as a grid where each row holds a call and put pair, and turns clicks on
 * it into messages, orders and menus. A left click on one of four price columns adds a call or put
 * leg to a spread through the message dispatcher. A right click builds a popup with send-to
 * targets, a quick trade submenu, spread builders, custom spreads, and any working orders on the
 * clicked contract taken from orderMap. Column drags and resizes are written back to the active
 * grid layout in user settings, and updateColumnOrder and updateVisibleColumns apply that layout
 * to the table again.
 */
package com.evvetia.tradehawk.optionsgrid;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.orderpanel.DetailsPanel;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.orderpanel.ReplacePanel;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.settings.user.customspread.SelectedOPCustomSpreadRow;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.CustomSpread;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.SpreadMenuUtil;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.json.JSONObject;

/**
 * Which side a click acts on comes from the model column index: below 21 is the call, above 21 is
 * the put, and exactly 21 matches neither, so actions built for that column send nothing or fall
 * through.
 */
public class GridTable extends THTable{

	/**
	 * Set while columns move or resize and read on header mouse release, so that only finished
	 * drags are saved.
	 */
	private boolean dragComplete;
 	/**
 	 * Points at this instance so the anonymous listeners below can reach the table, since inside
 	 * them "this" is the listener.
 	 */
 	private GridTable table;
	/**
	 * Watchlists offered under "Send to > Watch List"; the menu is rebuilt from this list on every
	 * right click.
	 */
	List<Watchlist> watchlists = new ArrayList<>();
	/**
	 * Working orders grouped by contract symbol; a popup lists only the record whose key equals
	 * the clicked contract's symbol.
	 */
	Map<String, GridOrderRecord> orderMap = new TreeMap<>();


	/**
	 * The row, cell and sorting settings below keep view rows equal to model rows, so the row from
	 * rowAtPoint can be passed straight to the model's getValueAt.
	 */
	public GridTable(THModel m, TableCellRenderer renderer, ArrayList<THColumnInfo> columns) {
		super(m, renderer, columns);
		table = this;
		setAutoCreateRowSorter(false);
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		setRowHeight(20);

	    // Saves the layout once per gesture, when the header mouse is released, rather than on
	    // every intermediate column event.
	    getTableHeader().addMouseListener(new MouseAdapter() {
	      @Override public void mouseReleased(MouseEvent e) {
	        // Persists order and widths first, then broadcasts MSG_GRID_COLUMNS_UPDATED so
	        // listeners read the saved layout.
	        if (dragComplete) {
				handleColumnMoved();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_COLUMNS_UPDATED, null);
	        }
	        // Cleared on every release so a later plain header click does not trigger another
	        // save.
	        dragComplete = false;
	      }
	    });
	    // Only moves and margin (width) changes mark a pending save; added, removed and selection
	    // events are ignored.
	    getColumnModel().addColumnModelListener(new TableColumnModelListener() {
	      @Override public void columnAdded(TableColumnModelEvent e) {
	      }
	      @Override public void columnRemoved(TableColumnModelEvent e) {
	      }
	      @Override public void columnMoved(TableColumnModelEvent e) {
	        dragComplete = true;
	      }
	      @Override public void columnMarginChanged(ChangeEvent e) {
	        dragComplete = true;
	      }
	      @Override public void columnSelectionChanged(ListSelectionEvent e) {
	      }
	    });
		addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Both the popup and the left-click path use this point; the popup branch also
				// hands it to prepareMenuItems so a Replace pop-over opens where the user clicked.
				Point p = e.getPoint();
				if(p == null) return;
				int row = rowAtPoint(p);
				int col = columnAtPoint(p);
				OptionPair op = (OptionPair) ((GridModel)table.getModel()).getValueAt(row, col);
				// model columns left of 21 belong to the call side, right of it to the put side
				int ndx = table.convertColumnIndexToModel(col);
				// Popup triggers vary by platform, so the right button (BUTTON3) is checked as
				// well; everything else goes to the leg-adding branch below.
				if(e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3){			
					WebPopupMenu menu = new WebPopupMenu();
					JMenuItem menuItem;
					
					JMenu sendToMenu = ComponentFactory.getJMenu("Send to");
					// addd watch list
					JMenu watchList = ComponentFactory.getJMenu("Watch List");
					
					// One item per watchlist; choosing it sends that watchlist's id with the
					// clicked contract's symbol as a one-element list, or an empty list when the
					// click was on column 21.
					for(Watchlist watchlist : watchlists){
						JMenuItem profileMenuItem = new JMenuItem(watchlist.getName());
						profileMenuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								try{
									List<String> symbols = new ArrayList<>();
									if( ndx < 21){
										symbols.add(op.getCall().getSymbol());
									}else if( ndx > 21){
										symbols.add(op.getPut().getSymbol());	
									}
									// The payload is an org.json object with "symbols" and
									// "watchProfileId", serialised to a string for the dispatcher.
									JSONObject watchListInfo = new JSONObject();
									watchListInfo.put("symbols", symbols);
									watchListInfo.put("watchProfileId", watchlist.getId());
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_SEND_TO_WATCHLIST, watchListInfo.toString());
								}catch(Exception e1){
									Util.handleException(e1);	
								}								
							}						
						});
						watchList.add(profileMenuItem); 
					}
					
					sendToMenu.add(watchList);
					// end watch list		
					

					menuItem =  new JMenuItem(Util.languageUtil.getString("Tower"));
					// Sends the chosen contract's symbol plus the user's option size as quantity
					// in a Gson JSON object; column 21 sends nothing.
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								if( ndx < 21){
									String symbol = null;
									int quantity = 0;
									symbol = op.getCall().getSymbol();
									quantity = Util.userSettings.getTradingSettings().getOptionSize();
						 			 JsonObject jsonObject =new JsonObject();
									 jsonObject.addProperty("symbol", symbol);
									 jsonObject.addProperty("quantity", quantity);
									 Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER, jsonObject.toString());
								}else if( ndx > 21){
									String symbol = null;
									int quantity = 0;
									symbol = op.getPut().getSymbol();
									quantity = Util.userSettings.getTradingSettings().getOptionSize();
						 			 JsonObject jsonObject =new JsonObject();
									 jsonObject.addProperty("symbol", symbol);
									 jsonObject.addProperty("quantity", quantity);
									 Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER, jsonObject.toString());
								}            
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToMenu.add(menuItem);			
			
					

					// Adds a second tower entry built by Util for the same symbol; any failure is
					// handled here so the remaining menu is still built.
					try{
						if( ndx < 21){
							sendToMenu.add(Util.createTowerMenuItem(op.getCall().getSymbol()));
							
						}else if( ndx > 21){
							sendToMenu.add(Util.createTowerMenuItem(op.getPut().getSymbol()));
						}      
					 
					}catch(Exception ex){
						Util.handleException(ex);
					}


					
					sendToMenu.add(new JSeparator());
					JMenu sendToTiketMenu = ComponentFactory.getJMenu("Option Ticket");
					// Send to tradeTicket BUY

					menuItem =  new JMenuItem(Util.languageUtil.getString("Buy"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								// Each ticket and advanced-order item serialises the whole
								// OptionContract to JSON with Jackson and sends it as the message
								// payload.
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								// The side is chosen twice, once for the data and once for the
								// send; on column 21 both checks fail and no message goes out.
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToTiketMenu.add(menuItem);


					// Send to tradeTicket SELL

					menuItem =  new JMenuItem(Util.languageUtil.getString("Sell"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToTiketMenu.add(menuItem);
					// End
					sendToMenu.add(sendToTiketMenu);

					/************* START advanced orders ******************/

					JMenu sendToOCOtMenu = ComponentFactory.getJMenu("Advanced OCO");
					// Send to OCO BUY

					menuItem =  new JMenuItem(Util.languageUtil.getString("Buy"));
					// The OCO, OTO and OT-OCO submenus follow the same pattern as the ticket
					// items, differing only in the message type sent for buy and sell.
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOCOtMenu.add(menuItem);


					// Send to OCO SELL

					menuItem =  new JMenuItem(Util.languageUtil.getString("Sell"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOCOtMenu.add(menuItem);
					sendToMenu.add(sendToOCOtMenu);
					// End

					JMenu sendToOTOtMenu = ComponentFactory.getJMenu("Advanced OTO");
					// Send to OTO BUY

					menuItem =  new JMenuItem(Util.languageUtil.getString("Buy"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOTOtMenu.add(menuItem);


					// Send to OTO SELL

					menuItem =  new JMenuItem(Util.languageUtil.getString("Sell"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOTOtMenu.add(menuItem);
					sendToMenu.add(sendToOTOtMenu);
					// End

					JMenu sendToOTOCOtMenu = ComponentFactory.getJMenu("Advanced OT-OCO");
					// Send to OT-OCO BUY

					menuItem =  new JMenuItem(Util.languageUtil.getString("Buy"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOTOCOtMenu.add(menuItem);


					// Send to OT-OCO SELL

					menuItem =  new JMenuItem(Util.languageUtil.getString("Sell"));
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {

							try{
								ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								String data = "";
								if( ndx < 21){
									data = mapper.writeValueAsString(op.getCall());
									
								}else if( ndx > 21){
									data = mapper.writeValueAsString(op.getPut());
								}             
								if( ndx < 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL, data);
								}else if( ndx > 21){
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL, data);
								}
							}catch(Exception ex){
								Util.handleException(ex);
							}
						}
					});
					sendToOTOCOtMenu.add(menuItem);
					sendToMenu.add(sendToOTOCOtMenu);


					menu.add(sendToMenu);

					// The quick trade submenu appears only for a call or put column; a click on
					// column 21 gets no trade menu.
					if( ndx < 21){
						menu.add(createTradeMenu(op.getCall()));
					}else if(ndx > 21){
						menu.add(createTradeMenu(op.getPut()));
					}
					// Spread submenus are always added, but SpreadMenuUtil fills them only for the
					// call or put side; for column 21 they stay empty.
					JMenu spreadMenu = ComponentFactory.getJMenu("Spreads");
					JMenu legs2Menu = new JMenu("2 Legs");
					spreadMenu.add(legs2Menu);
					JMenu legs3Menu = new JMenu("3 Legs");
					spreadMenu.add(legs3Menu);
					JMenu legs4Menu = new JMenu("4 Legs");
					spreadMenu.add(legs4Menu);
					// Calls get the call two- and four-leg builders and puts the put builders,
					// while both sides share the three-leg builder; each receives the pair and
					// model column.
					if( ndx < 21){
						SpreadMenuUtil.createCall2LegsSpreadMenuItems(op, ndx, legs2Menu);
						SpreadMenuUtil.create3LegsSpreadMenuItems(op, ndx, legs3Menu);
						SpreadMenuUtil.createCall4LegsSpreadMenuItems(op, ndx, legs4Menu);
					}else if(ndx > 21){
						SpreadMenuUtil.createPutSpreadMenuItems(op, ndx, legs2Menu);
						SpreadMenuUtil.create3LegsSpreadMenuItems(op, ndx, legs3Menu);
						SpreadMenuUtil.createPut4LegsSpreadMenuItems(op, ndx, legs4Menu);
					}
					menu.add(spreadMenu);	


					// Custom spreads come from the globally loaded models; see loadCustomSpreads
					// for how each entry is parsed and acted on.
					JMenu customSpreadMenu = ComponentFactory.getJMenu("Custom Spreads");
					loadCustomSpreads(customSpreadMenu, ndx, op);
					menu.add(customSpreadMenu);	
					
					// add orders section

					if(orderMap.size() > 0){
						// optionContract stays null on column 21, and the null check in the loop
						// then lists no orders.
						OptionContract optionContract = null;
						if( ndx < 21){
							optionContract = op.getCall();
						}else if( ndx > 21){
							optionContract = op.getPut();
						}					
						menu.addSeparator();
						// Map keys are unique, so at most one record matches the clicked symbol,
						// yet a separator is added whenever the map is non-empty.
						for(String key : orderMap.keySet()){
							if(optionContract != null && key.equals(optionContract.getSymbol())){						
								GridOrderRecord gridOrderRecord = orderMap.get(key);		
								prepareMenuItems(p, menu, key, gridOrderRecord);
							}
						}						
					}
					
					// Shown relative to the clicked component at the event coordinates, after
					// every submenu is fully built.
					menu.show(e.getComponent(), e.getX(), e.getY());				
				}else{
					// a click on a call (0, 2) or put (24, 26) price column adds a leg; the trading setting decides the side
					try{
						// Left-click path: with the buy-the-bid setting on, columns 0 and 24 add a
						// buy leg and 2 and 26 a sell leg; with it off, the sides swap; any other
						// column sends nothing.
						ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
						if(Util.userSettings.tradingSettings.isBuyTheBidSellTheAsk()){
							if( ndx == 0){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(op.getCall()));
							}else if( ndx == 24){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(op.getPut()));
							}else if( ndx == 2){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(op.getCall()));
							}else if( ndx == 26){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(op.getPut()));
							}
						}else{
							if( ndx == 0){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(op.getCall()));
							}else if( ndx == 24){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(op.getPut()));
							}else if( ndx == 2){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(op.getCall()));
							}else if( ndx == 26){
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(op.getPut()));
							}
						}
					}catch(JsonProcessingException e1){
						Util.handleException(e1);
					}
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});
	}

	/**
	 * For each order in the record, adds a submenu whose label summarises the order and whose
	 * items are Replace, Cancel and Send to Ticket; p is the original click point in table
	 * coordinates.
	 */
	public void prepareMenuItems(Point p, WebPopupMenu menu, String key, GridOrderRecord gridOrderRecord){
		for(Order order : gridOrderRecord.getOrder()){
			String buyOrSell = "";
			// Three label styles: multileg and combo spreads, advanced orders (oco, oto, otoco),
			// and single-leg orders.
			if(!"multileg".equals(order.getClass_()) && !"combo".equals(order.getClass_())){

				// Single-leg label: price or "MKT" when price is null, side in upper case with
				// underscores as spaces, remaining quantity, then contract name; for example side
				// "sell_to_close" shows as "SELL TO CLOSE" in red.
				if(!"oco".equals(order.getClass_()) && !"oto".equals(order.getClass_()) && !"otoco".equals(order.getClass_())){
					// Any side containing "buy" is shown green; every other side is red.
					if(order.getSide().contains("buy") ){
						buyOrSell = "<HTML><font color='rgb("+ComponentFactory.colorGreenString+")' >"+
								((order.getPrice() != null) ? Util.fDouble(order.getPrice().doubleValue()) : "MKT") +
								"</font> : "+ order.getSide().toUpperCase().replaceAll("_", " ") +
								" <font color='rgb("+ComponentFactory.colorGreenString+")' >" + Util.fLong(order.getRemainingQuantity().longValue()) + "</font> "+
								((order.getOptionSymbol() == null) ? Util.getContractName(order.getSymbol()) : Util.getContractName(order.getOptionSymbol())) +
								"</HTML>";
					}else{
						buyOrSell = "<HTML><font color=\"rgb("+ComponentFactory.colorRedString+")\" >"+
								((order.getPrice() != null) ? Util.fDouble(order.getPrice().doubleValue()) : "MKT")+
								"</font> : "+ order.getSide().toUpperCase().replaceAll("_", " ") +
								" <font color=\"rgb("+ComponentFactory.colorRedString+")\" >" + Util.fLong(order.getRemainingQuantity().longValue()) + "</font> "+
								((order.getOptionSymbol() == null) ? Util.getContractName(order.getSymbol()) : Util.getContractName(order.getOptionSymbol())) +
								"</HTML>";
					}					
				}else{
					// Advanced orders are labelled only by their class in upper case, for example
					// "OTOCO".
					TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
					tradeHawkOrder.setEvvetiaOrder(order);
					buyOrSell = order.getClass_().toUpperCase();
				}

			}else{
				TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
				tradeHawkOrder.setEvvetiaOrder(order);
				// Spread labels are green when the order type contains "debit" and red otherwise;
				// a null price shows "MKT" followed by the spread name from OSpreadUtils.
				if(order.getType().contains("debit")){
					buyOrSell = "<HTML><font color='rgb("+ComponentFactory.colorGreenString+")' >"+
							((order.getPrice() == null) ? "MKT "+OSpreadUtils.getName(tradeHawkOrder): Util.fDouble(order.getPrice().doubleValue())) +
							"</font> : "+OSpreadUtils.getName(tradeHawkOrder)+"  <font color='rgb("+ComponentFactory.colorGreenString+")' >"+"</font></HTML>";
				}else{
					buyOrSell = "<HTML><font color='rgb("+ComponentFactory.colorRedString+")' >"+
							((order.getPrice() == null) ? "MKT "+OSpreadUtils.getName(tradeHawkOrder): Util.fDouble(order.getPrice().doubleValue()))+
							"</font> : "+OSpreadUtils.getName(tradeHawkOrder)+"  <font color='rgb("+ComponentFactory.colorRedString+")' >"+"</font></HTML>";
				}


			}
			// The HTML label becomes the submenu title, so each order is its own cascading entry
			// in the popup.
			WebMenu orderActionsMenu = ComponentFactory.getWebMenu(buyOrSell);
			menu.add(orderActionsMenu);
			JMenuItem actionItem = new JMenuItem();
			actionItem.setText("Replace");
			// Replace wraps the order in an OrderRowData, flags it as spread or advanced and
			// prepares legs through PortfolioUtils before opening the editing pop-over.
			actionItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					OrderRowData orderRowData = new OrderRowData();
					TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
					tradeHawkOrder.setEvvetiaOrder(order);
					orderRowData.setOrder(tradeHawkOrder);
					// Spread and advanced flags come from the same class strings as the label, so
					// an order's label style and its editor always match.
					if("multileg".equals(order.getClass_()) || "combo".equals(order.getClass_())){
						orderRowData.setSpread(true);
						PortfolioUtils.prepareSpreadOrderLegs(orderRowData);
					}
					if("oco".equals(order.getClass_())|| "oto".equals(order.getClass_()) || "otoco".equals(order.getClass_())){
						orderRowData.setAdvanced(true);
						List<OrderRowData> childLegs = new ArrayList<>();
						PortfolioUtils.prepareAdvOrdersLegs(orderRowData,childLegs);
						orderRowData.setChildOrderRowData(childLegs);

					}
					// Anchored to the table's window and shown at the point of the original right
					// click, not at where the menu item sits.
					WebPopOver popOver = getReplaceWebPopOver( CoreSwingUtils.getNonNullWindowAncestor(table), orderRowData);
					popOver.show(table,p.x,p.y);
				}
			});
			orderActionsMenu.add(actionItem);
			orderActionsMenu.addSeparator();
			
			actionItem = new JMenuItem();
			actionItem.setText("Cancel");
			// Cancel deletes the order through the API on a background thread so the Swing event
			// thread is not blocked by the network call.
			actionItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// delete order
					int result = 0;
					// result starts at 0, which equals JOptionPane.YES_OPTION, so with
					// confirmation turned off the cancel proceeds without asking.
					if(Util.userSettings.getTradingSettings().isCanceConfirmation()){
						result = WebOptionPane.showConfirmDialog(null, "Are sure you want cancel order?", "Orders", WebOptionPane.YES_NO_OPTION);
					}
					if ( result == WebOptionPane.YES_OPTION ){
						Thread removeSymbolThread = new Thread(new Runnable() { 
							public void run() {
								List<Long> tids = new ArrayList<Long>();
									try{
										// Only open, pending or partially filled orders are
										// cancelled; the status check is case-insensitive, and any
										// other status leaves the list empty so no request is
										// made.
										if ("open".equalsIgnoreCase(order.getStatus()) || "pending".equalsIgnoreCase(order.getStatus()) || "partially_filled".equalsIgnoreCase(order.getStatus())){
											tids.add(order.getId());
										}
									}catch(Exception ex){
										Util.handleException(ex);
									}
								// The list holds at most this one order id; each delete failure is
								// handled separately.
								for (Long obj : tids) {  		
									try {		
										OEvvetiaAPI.deleteOrder(Util.userSettings.getBrokerInfo().getAccount(), obj);
									} catch (Exception ex) {
										Util.handleException(ex);
									}		
								}		
							}});		
						removeSymbolThread.setName("Cancel Order thread");		
						removeSymbolThread.start();
					}
				}
			});
			orderActionsMenu.add(actionItem);
			actionItem = new JMenuItem();
			actionItem.setText("Send to Ticket");
			actionItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Sends the full Order, serialised with Jackson, to the ticket as
					// MSG_GRID_SEND_ORDER_TO_TICKET.
					ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
					try {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET, mapper.writeValueAsString(order));
					} catch (JsonProcessingException e1) {
						Util.handleException(e1);
					}
				}
			});
			orderActionsMenu.add(actionItem);			

		}
	}
	
	
	/**
	 * Builds an opaque pop-over in the application background colour; advanced orders get a
	 * DetailsPanel and all others a ReplacePanel, each given the pop-over reference.
	 */
	private WebPopOver getReplaceWebPopOver(Window parent, OrderRowData orderRowData) {

		WebPopOver popOver = new WebPopOver(parent);
		popOver.setPadding(15);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		if(!orderRowData.isAdvanced()){
			ReplacePanel replacePanel = new ReplacePanel(orderRowData, true);
			replacePanel.setPopOver(popOver);

			popOver.add(replacePanel);
		}else{
			DetailsPanel detailsPanel = new DetailsPanel(orderRowData, true);
			detailsPanel.setPopOver(popOver);

			popOver.add(detailsPanel);
		}
		return popOver;
	}
	
	/**
	 * Builds the "Trade <contract>" submenu with eight items; one shared listener tells them apart
	 * by action command (BB, BM, BA, BMKT, SB, SM, SA, SMKT).
	 */
	private JMenu createTradeMenu(OptionContract o){
		ActionListener l = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				String side = "BUY";
				String price = "0";
				String type = "LIMIT";
				// Current position quantity, or 0 when the contract has no position; it decides
				// whether an order opens or closes.
				int pos = (o.getPosition()) == null ? 0 : o.getPosition().getPosition().getQuantity().intValue();
				// Buys open when pos >= 0 and close a short otherwise; sells open when pos <= 0
				// and close a long otherwise. For example, pos 3 with SB gives "SELL CLOSE" and
				// pos -2 with BA gives "BUY CLOSE".
				if(e.getActionCommand().equalsIgnoreCase("BB")){
					if ( pos >= 0 )
						side = "BUY OPEN";
					else
						side = "BUY CLOSE";

					price = Util.fDouble(o.getBid());				
				}else if(e.getActionCommand().equalsIgnoreCase("BM")){
					if ( pos >= 0 )
						side = "BUY OPEN";
					else
						side = "BUY CLOSE";

					// Mid is the plain average of ask and bid, so bid 1.20 and ask 1.30 give 1.25,
					// then formatted by Util.fDouble.
					price = Util.fDouble((o.getAsk() + o.getBid()) / 2);
				}else if(e.getActionCommand().equalsIgnoreCase("BA")){
					if ( pos >= 0 )
						side = "BUY OPEN";
					else
						side = "BUY CLOSE";

					price = Util.fDouble(o.getAsk());
				}else if(e.getActionCommand().equalsIgnoreCase("BMKT")){
					if ( pos >= 0 )
						side = "BUY OPEN";
					else
						side = "BUY CLOSE";

					type = "MARKET";
				}else if(e.getActionCommand().equalsIgnoreCase("SB")){
					// Market orders keep price "0" and only change the type to MARKET.
					if ( pos <= 0 )
						side = "SELL OPEN";
					else
						side = "SELL CLOSE";

					price = Util.fDouble(o.getBid());
				}else if(e.getActionCommand().equalsIgnoreCase("SM")){
					if ( pos <= 0 )
						side = "SELL OPEN";
					else
						side = "SELL CLOSE";

					price = Util.fDouble((o.getAsk() + o.getBid()) / 2);
				}else if(e.getActionCommand().equalsIgnoreCase("SA")){
					if ( pos <= 0 )
						side = "SELL OPEN";
					else
						side = "SELL CLOSE";

					price = Util.fDouble(o.getAsk());
				}
				else if(e.getActionCommand().equalsIgnoreCase("SMKT")){
					if ( pos <= 0 )
						side = "SELL OPEN";
					else
						side = "SELL CLOSE";

					type = "MARKET";
				}

				// When confirmation is on, anything other than Yes (No, Cancel or closing the
				// dialog) aborts the order.
				if(Util.userSettings.getTradingSettings().isOrderConfirmation()){
					int result = WebOptionPane.showConfirmDialog((Component) e.getSource(), side+ " " + Util.userSettings.getTradingSettings().getOptionSize()+ " " + Util.getContractName(o.getSymbol()));
					if ( result != WebOptionPane.YES_OPTION )
						return;
				}

				// Sends a DAY order for the user's option size, using the stock symbol derived
				// from the option symbol along with the option symbol itself.
				OEvvetiaAPI.sendOrderSimple("FALSE", Util.getStockSymbol(o.getSymbol()), o.getSymbol(), "DAY",side,
						Util.userSettings.getTradingSettings().getOptionSize()+"", type, price,"0.00",false);
			}
		};

		// Item labels are HTML: the localised verb in green for buys or red for sells, then the
		// size and price point.
		JMenu menu = new JMenu(Util.languageUtil.getString("Trade")+" "+Util.getContractName(o.getSymbol()));
		String b = Util.languageUtil.getString("Buy");
		String s = Util.languageUtil.getString("Sell");

		JMenuItem item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorGreenString+")\">"+b+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Bid</html>");
		item.setActionCommand("BB");
		item.addActionListener(l);
		menu.add(item);

		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorGreenString+")\">"+b+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Mid</html>");
		item.setActionCommand("BM");
		item.addActionListener(l);
		menu.add(item);

		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorGreenString+")\">"+b+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Ask</html>");
		item.setActionCommand("BA");
		item.addActionListener(l);
		menu.add(item);

		menu.add(new JSeparator());

		item= new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorGreenString+")\">"+b+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" at Market</html>");
		item.setActionCommand("BMKT");
		item.addActionListener(l);
		menu.add(item);

		menu.add(new JSeparator());
		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorRedString+")\">"+s+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Bid</font>");
		item.setActionCommand("SB");
		item.addActionListener(l);
		menu.add(item);

		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorRedString+")\">"+s+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Mid</font>");
		item.setActionCommand("SM");
		item.addActionListener(l);
		menu.add(item);

		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorRedString+")\">"+s+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" Limit at Ask</font>");
		item.setActionCommand("SA");
		item.addActionListener(l);
		menu.add(item);

		menu.add(new JSeparator());

		item = new JMenuItem("<html><font color = \"rgb("+ComponentFactory.colorRedString+")\">"+s+" </font>"+Util.userSettings.getTradingSettings().getOptionSize()+" at Market</font>");
		item.setActionCommand("SMKT");
		item.addActionListener(l);

		menu.add(item);

		return menu;
	}
	
	/**
	 * Reorders table columns to match the active grid layout, where each layout entry sits at its
	 * model index and getOrder gives its target view position.
	 */
	public void updateColumnOrder() {
		int ndx[] = new int[Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()).size()];
		for (int i = 0; i < ndx.length; i++) {
			ndx[i] = Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()).get(i).getOrder();
		}
		// Captures the TableColumn for each model index, using its current view position, before
		// the model is emptied.
		TableColumn column[] = new TableColumn[ndx.length];
		for (int i = 0; i < column.length; i++) {
			column[i] = columnModel.getColumn(convertColumnIndexToView(i));
		}
		// All columns are removed, then added back one position at a time in the new order.
		while (columnModel.getColumnCount() > 0) {
			columnModel.removeColumn(columnModel.getColumn(0));
		}
		// For each target position, finds the layout entry whose order equals it; for orders
		// [2,0,1], position 0 takes column 1, position 1 takes column 2, and position 2 takes
		// column 0.
		for (int ndx1 = 0; ndx1 < Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()).size(); ndx1++) {
			int x = 0;
			for (THColumnInfo rec : Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout())) {
				if (ndx1 == rec.getOrder())
					break;
				x++;
			}
			// If no entry has that order, x ends at the layout size, so nothing is added for that
			// position.
			if (x < column.length){
				columnModel.addColumn(column[x]);
			}
		}
	}
	
	/**
	 * Shows or hides each column from the visibility flags in c, indexed by model column.
	 */
	public void updateVisibleColumns(ArrayList<THColumnInfo> c){
		for(int i = 0; i < c.size(); i++){
			int x = this.convertColumnIndexToView(i);
			// convertColumnIndexToView returns -1 for a model column not in the column model, and
			// such columns are skipped.
			if(x == -1) continue;
			THColumnInfo info = c.get(i);
			if(info.getIsVisible()){
				showColumn(x, info);
			}else{
				hideColumn(x);
			}
		}
	}

	/**
	 * Writes each column's current view position, and the preferred width of each shown column,
	 * into the layout entry at its model index.
	 */
	public void handleColumnMoved() {
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()).get(col.getModelIndex()).setOrder(i);
			// Hidden columns have max width 0 (see hideColumn), so their saved width is kept
			// rather than overwritten with 0.
			if (col.getMaxWidth() > 0)
				Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()).get(col.getModelIndex()).setWidth(col.getPreferredWidth());
		}
	}


	/**
	 * Lifts the min and max limits so the column can be resized again, then restores the saved
	 * width from info.
	 */
	public void showColumn(int ndx, THColumnInfo info){
		getColumnModel().getColumn(ndx).setMinWidth(0);
		getColumnModel().getColumn(ndx).setMaxWidth(1000);
		getColumnModel().getColumn(ndx).setWidth(info.getWidth());
		getColumnModel().getColumn(ndx).setPreferredWidth(info.getWidth());
	}
	
	/**
	 * A max width of 0 hides the column while keeping it in the model; handleColumnMoved uses that
	 * same 0 to spot hidden columns.
	 */
	public void hideColumn(int ndx){
		getColumnModel().getColumn(ndx).setMinWidth(0);
		getColumnModel().getColumn(ndx).setMaxWidth(0);
		getColumnModel().getColumn(ndx).setWidth(0);
	}

	public List<Watchlist> getWatchlists() {
		return watchlists;
	}

	/**
	 * Replaces the list reference; the next right-click popup reads the new list.
	 */
	public void setWatchlists(List<Watchlist> watchlists) {
		this.watchlists = watchlists;
	}

	/**
	 * Adds one item per saved custom spread; if Util.customSpreadModels is null, the menu is left
	 * empty.
	 */
	protected void loadCustomSpreads(JMenu customSpreadMenu, final int ndx, final OptionPair op) {
		List<CustomSpreadModel> customSpreadModels = Util.customSpreadModels;
		if(customSpreadModels == null){
			return;
		}
		for(int i = 0; i < customSpreadModels.size(); i++){
			try{
				
				// Each model's data is JSON for a CustomSpread; an entry that fails to parse is
				// handled and skipped while later entries are still added.
				String data = customSpreadModels.get(i).getData();
				final CustomSpread customSpread;
				ObjectMapper objectMaper = new ObjectMapper();
				customSpread = objectMaper.readValue(data, CustomSpread.class);
				JMenuItem item = new JMenuItem(customSpread.getCustomSpreadName());
				item.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						try{
							
							// Symbol and root come from the call of the grid's at-the-money pair,
							// not from the clicked row.
							OptionPair atmOp = ((GridModel) table.getModel()).findATMOptionPairrow();
							SelectedOPCustomSpreadRow selectedOPCustomSpreadRow = new SelectedOPCustomSpreadRow();	
							selectedOPCustomSpreadRow.setCustomSpread(customSpread);
							selectedOPCustomSpreadRow.setSymbol(Util.getUnderlyingymbol(atmOp.getCall().getSymbol()));
							selectedOPCustomSpreadRow.setRoot(Util.getStockSymbol(atmOp.getCall().getSymbol()));
							
							OptionContract oc = null;
							 
							if ( ndx < 21)
								oc = op.getCall();
							else if ( ndx > 21){
								oc = op.getPut();
							}
							// Expiration comes from the clicked contract; for column 21 there is
							// no contract and the check below rejects it.
							if(oc != null)
								selectedOPCustomSpreadRow.setExpirationString(oc.getExpirationString());
							// A missing or fake contract shows a notification and sends nothing to
							// the editor.
							if(oc == null || oc.isFake()){
								NotificationManager.showNotification("Please click on a valid contract");

								return;
							}
							// The filled row is serialised with Jackson and sent to the custom
							// spread editor as MSG_CHG_CUSTOM_SPREAD_EDITOR.
							String customSpreadRow = new ObjectMapper().writeValueAsString(selectedOPCustomSpreadRow);
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHG_CUSTOM_SPREAD_EDITOR, customSpreadRow);
						
							
						}catch(Exception ex){
							Util.handleException(ex);
						}
					}
				});
				customSpreadMenu.add(item);
				
			}catch(Exception e){
				Util.handleException(e);
			}
			
		}		
	}
	public Map<String, GridOrderRecord> getOrderMap() {
		return orderMap;
	}

	/**
	 * Replaces the map reference; later popups look up orders in the new map.
	 */
	public void setOrderMap(Map<String, GridOrderRecord> orderMap) {
		this.orderMap = orderMap;
	}

}
