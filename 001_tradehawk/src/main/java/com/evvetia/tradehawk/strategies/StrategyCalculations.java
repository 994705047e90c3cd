/*
 * Rebuilds per-symbol running positions and realised profit-and-loss from a list of order rows.
 * generatePortfolioRows keeps only selected, non-header rows and walks them in list order. The
 * first order for a symbol seeds a group row through createPortfolioGroupRow. Each later order
 * shifts that row's quantity by its last fill, then calls calculateClose, which through
 * getAvgPrice writes average price, position quantity and closed P&L back onto the order row, and
 * then recomputes cost basis from those values. Three maps hold the shared state, and each
 * generatePortfolioRows call replaces all of them. Shorts carry negative quantity and negative
 * average price.
 */
package com.evvetia.tradehawk.strategies;

import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class StrategyCalculations {
	/**
	 * Symbol to its aggregated group row. An entry is dropped when its quantity reaches exactly
	 * zero, so a later order for that symbol seeds a fresh row.
	 */
	Map<String, PortfolioSystemGroupRow> portfolioSystemRows = new HashMap<String, PortfolioSystemGroupRow>();
	/**
	 * Symbol to the order rows seen for it, in processing order. getAvgPrice treats the entry just
	 * before the current one as the previous state.
	 */
	Map<String, List<OrderRowData>> orderRows = new HashMap<String, List<OrderRowData>>();
	/**
	 * Symbol to summed closed P&L, plus a "Cash" key that accumulates price times quantity of cash
	 * rows. getClosedPandl sums every value here.
	 */
	Map<String, Double> closedValueMap = new HashMap<String, Double>();

	/**
	 * Returns the local constant declared below; the real results are left in the three maps and
	 * on the order rows themselves.
	 */
	public double generatePortfolioRows(ArrayList<OrderRowData> ordersList) {


		// Replacing the maps makes each run independent; maps handed out earlier by the getters
		// keep their old contents.
		portfolioSystemRows = new HashMap();
		orderRows = new HashMap();
		closedValueMap = new HashMap<String, Double>();
		
		final double totalClosed = 0d;


		// Input order is preserved, and it decides which order counts as "previous" for every
		// calculation below.
		ArrayList<OrderRowData> orderList = 
				(ArrayList<OrderRowData>) ordersList.stream().filter(orderRowData -> !orderRowData.isHeader())
				.filter(orderRowData -> orderRowData.isSelected()).collect(Collectors.toList());


		/**
		 * Iterate each order and update
		 */

		if(orderList.size() > 1) {
			// This loop runs only when at least two rows survive the filter; a lone row takes the
			// branch further down.
			for(int i=0; i <orderList.size(); i++) {
				final OrderRowData orderRowData = orderList.get(i);

				// Cash rows skip all position logic and only feed the Cash total below.
				if (!orderRowData.isHeader() && !orderRowData.isCash()) {

					double positionQty = 0;
					double orderQty = 0;

					// Options are keyed by option symbol and equity or cash by plain symbol, so
					// different contracts on one underlying get separate rows.
					final String symbol = getSymbol(orderRowData.getOrder().getEvvetiaOrder());
					PortfolioSystemGroupRow portfolioSystemGroupRow = portfolioSystemRows.get(symbol);

					if (portfolioSystemGroupRow != null) {

						// The row is appended before its index is looked up, so getOrderIndex
						// finds it last and the entry before it is the previous order.
						final List<OrderRowData> symbolWiseOrders = orderRows.get(symbol);
						symbolWiseOrders.add(orderRowData);

						/**
						 * qty has to be updated before updating the cost basis
						 */
						if (orderRowData != null && orderRowData.getOrder() != null && orderRowData.getOrder().getEvvetiaOrder() != null
								&& orderRowData.getOrder().getEvvetiaOrder().getSide() != null && orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) {
							// Quantity must change before calculateClose, which receives both the
							// new and the old quantity. Example: position 10, buy fill 5 gives 15,
							// while positionQty keeps the old 10. A side containing neither word
							// leaves positionQty at 0.
							positionQty = portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity();
							orderQty = orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity();
							portfolioSystemGroupRow.getStockPosition().getPosition().setQuantity(positionQty + orderQty);
						} else if (orderRowData != null && orderRowData.getOrder() != null && orderRowData.getOrder().getEvvetiaOrder() != null
								&& orderRowData.getOrder().getEvvetiaOrder().getSide() != null && orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {
							positionQty = portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity();
							orderQty = orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity();
							portfolioSystemGroupRow.getStockPosition().getPosition().setQuantity(positionQty - orderQty);
						}

						/**
						 * calculate the closed trade pandl 
						 */

						
						calculateClose(symbolWiseOrders, symbol, getOrderIndex(symbolWiseOrders, orderRowData), orderRowData, portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity(), positionQty);

						// Cost basis is recomputed after calculateClose because both helpers
						// multiply by the average price that calculateClose just wrote onto this
						// row.
						if (orderRowData != null && orderRowData.getOrder() != null && orderRowData.getOrder().getEvvetiaOrder() != null
								&& orderRowData.getOrder().getEvvetiaOrder().getSide() != null && orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) {
							updateBuyPostionCost(portfolioSystemGroupRow, orderRowData);

						} else if (orderRowData != null && orderRowData.getOrder() != null && orderRowData.getOrder().getEvvetiaOrder() != null
								&& orderRowData.getOrder().getEvvetiaOrder().getSide() != null && orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {
							updateSellPostionCost(portfolioSystemGroupRow, orderRowData);

						}

						/**
						 *  if qty is 0 then remove key from map
						 */
						if (portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity() == 0) {
							// Only an exact zero removes the group row; the symbol's list in
							// orderRows stays.
							portfolioSystemRows.remove(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol());
						}

					} else {
						// Reached for a symbol's first order, or for the first order after its
						// position was closed to zero earlier in this run.
						portfolioSystemGroupRow = createPortfolioGroupRow(orderRowData);

						List<OrderRowData> symbolWiseOrders = orderRows.get(symbol);
						
						// After an earlier close-out, the old list is reused, so the new order is
						// appended behind the older ones and later lookups still see that history.
						if(CollectionUtils.isEmpty(symbolWiseOrders)) {
							symbolWiseOrders = new ArrayList<OrderRowData>();
						}
						symbolWiseOrders.add(orderRowData);
						// Seeding orders skip calculateClose, so they add nothing to
						// closedValueMap.
						orderRowData.setClosedPandl(0D);

						// Sells seed negative figures: a sell of 3 at 2.5 stores positionQty -3
						// and avgPrice -2.5.
						if (orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {
							orderRowData.setPositionQty(-1 * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());
							orderRowData.setAvgPrice(-1 * orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice());

						} else if (orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) {
							orderRowData.setPositionQty(orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());
							orderRowData.setAvgPrice(orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice());

						}

						orderRows.put(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol(), symbolWiseOrders);
						portfolioSystemRows.put(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol(), portfolioSystemGroupRow);
					}

				}
				// Example: a cash row with fill price 100 and quantity 1 adds 100 to the "Cash"
				// entry. No group row is built for cash.
				if (!orderRowData.isHeader() && orderRowData.isCash()) {

					Double cashValue = closedValueMap.get("Cash");
					
					if(cashValue != null) {
						closedValueMap.put("Cash", cashValue + orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice() * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());
					} else {
						closedValueMap.put("Cash", orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice() * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());

					}
					
				}
				

			}
		} else if(orderList.size() == 1) {
			// With a single row, only a group row and a one-element list are made. The row's own
			// quantity, average price and closed P&L fields are not written, and a cash row is
			// handled like any symbol here.
			final List<OrderRowData> symbolWiseOrders = new ArrayList<OrderRowData>();
			symbolWiseOrders.add(orderList.get(0));
			
			final PortfolioSystemGroupRow portfolioSystemGroupRow = createPortfolioGroupRow(orderList.get(0));
			orderRows.put(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol(), symbolWiseOrders);
			portfolioSystemRows.put(portfolioSystemGroupRow.getStockPosition().getPosition().getSymbol(), portfolioSystemGroupRow);
		}

		return totalClosed;
	}

	/**
	 * Linear search from the start comparing inner order ids. When nothing matches it returns 0,
	 * which getAvgPrice treats as having no predecessor.
	 */
	private int getOrderIndex(List<OrderRowData> symbolWiseOrders, OrderRowData orderRowData) {
		for(int i=0; i< symbolWiseOrders.size(); i++) {

			OrderRowData orderRow = symbolWiseOrders.get(i);

			if(orderRow.getOrder().getEvvetiaOrder().getId() == orderRowData.getOrder().getEvvetiaOrder().getId()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Replaces the cost basis instead of accumulating it: average price times current quantity,
	 * times 100 for any non-equity class. Example: a short of -3 at avg -2.5 has both factors
	 * negative, so the multiplier flips the result to -7.5, or -750 for a non-equity class.
	 */
	private void updateSellPostionCost(PortfolioSystemGroupRow portfolioSystemGroupRow, OrderRowData orderRowData) {

		double prevCost = portfolioSystemGroupRow.getStockPosition().getPosition().getCostBasis();
		int multiplier  = 1;

		if(orderRowData.getAvgPrice() < 0 && portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity() < 0) {
			multiplier = -1;
		}

		// Every class whose name differs from the equity enum name, options included, takes the
		// ×100 path.
		if (EvvetiaOrderType.equity.name().equals(orderRowData.getOrder().getEvvetiaOrder().getClass_())) {

			portfolioSystemGroupRow.getStockPosition().getPosition().setCostBasis(multiplier *  orderRowData.getAvgPrice() * portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity());
		} else {
			portfolioSystemGroupRow.getStockPosition().getPosition().setCostBasis(multiplier * orderRowData.getAvgPrice() * portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity()  * 100);
		}

	}

	/**
	 * Same formula and sign rule as the sell variant; the result again depends only on the row's
	 * average price and the position's new quantity.
	 */
	private void updateBuyPostionCost(PortfolioSystemGroupRow portfolioSystemGroupRow, OrderRowData orderRowData) {

		double prevCost = portfolioSystemGroupRow.getStockPosition().getPosition().getCostBasis();
		int multiplier  = 1;

		if(orderRowData.getAvgPrice() < 0 && portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity() < 0) {
			multiplier = -1;
		}

		if (EvvetiaOrderType.equity.name().equals(orderRowData.getOrder().getEvvetiaOrder().getClass_())) {

			portfolioSystemGroupRow.getStockPosition().getPosition().setCostBasis(multiplier *  orderRowData.getAvgPrice() * portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity());
		} else {		
			portfolioSystemGroupRow.getStockPosition().getPosition().setCostBasis(multiplier *  orderRowData.getAvgPrice() * portfolioSystemGroupRow.getStockPosition().getPosition().getQuantity() * 100);
		}

	}

	/**
	 * postionQty is the quantity after this fill and prePositionQty the quantity before it. The
	 * symbol's running total starts at 0 when absent.
	 */
	private void calculateClose(List<OrderRowData> symbolWiseOrders, String symbol, int index, OrderRowData currentOrderRowData, Double postionQty, double prePositionQty) {

		final TradeHawkOrder currentOrder = currentOrderRowData.getOrder();
		double symbolClosedPandl = 0D;

		double lastFillPrice = 0D;

		if (closedValueMap.get(symbol) != null) {
			symbolClosedPandl = closedValueMap.get(symbol);
		}

		double orderQty = currentOrder.getEvvetiaOrder().getLastFillQuantity();
		lastFillPrice = currentOrder.getEvvetiaOrder().getLastFillPrice();

		// getAvgPrice leaves its result on currentOrderRowData; the returned value is ignored
		// here.
		getAvgPrice(symbolWiseOrders, index, currentOrderRowData, orderQty, lastFillPrice, postionQty, prePositionQty);

		// Adds whatever closed P&L the row holds after getAvgPrice. In branches that do not write
		// it, the row's existing value is added.
		symbolClosedPandl = symbolClosedPandl  + currentOrderRowData.getClosedPandl();

		closedValueMap.put(symbol, symbolClosedPandl);

	}

	/**
	 * Alternative to getAvgPrice that picks its case from the signs of the new and old quantity
	 * instead of the order sides. It reads index-1 directly, so index must be at least 1.
	 */
	public double getAvgPrice1(List<OrderRowData> symbolWiseOrders, int index, OrderRowData currentOrder, double orderQty, double lastFillPrice, Double positionQty, double prePositionQty) {

		double avgPrice = 0;
		final TradeHawkOrder previousOrder = symbolWiseOrders.get(index-1).getOrder();
		
		final OrderRowData preOrderRowData = symbolWiseOrders.get(index-1);

		double closedPandl = 0D;

		avgPrice = preOrderRowData.getAvgPrice();

		
		//Buy Stock BTC -1 order1 - no closedPandl
		if((positionQty > 0 && prePositionQty < 0) ) {

			// Short flipped to long: the whole old short is closed. Example: old -3 at avg -10,
			// buy 5 at 8, new 2. This closes 3 units for 30 - 24 = 6, and the new average is 8
			// because 3 < 5.
			final double execQty = Math.abs(prePositionQty);
			
			closedPandl =  execQty * -1 * avgPrice - execQty * lastFillPrice;
			
			avgPrice = Math.abs(prePositionQty) < orderQty?lastFillPrice:avgPrice;
			currentOrder.setAvgPrice(avgPrice);
		}
		
		//Buy Stock BTC -1+ order1 - order2
		if((positionQty > 0 && prePositionQty > 0 && positionQty > prePositionQty) ) {

			// Adding to a long gives a weighted average. Example: 10 at 20 plus 5 at 26 gives (200
			// + 130) / 15 = 22.
			avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
			currentOrder.setAvgPrice(avgPrice);
		} 
		
		//Sell Stock STC +1- order1 - order2
		if((positionQty > 0 && prePositionQty > 0 && positionQty < prePositionQty) ) {
			
			final double execQty = prePositionQty - positionQty; 
			closedPandl =  execQty * lastFillPrice -  execQty * avgPrice;
			
			currentOrder.setAvgPrice(avgPrice);
		} 

		//Sell to Open STO -1- order1 order 2
		if((positionQty < 0 && prePositionQty < 0 && Math.abs(positionQty) > Math.abs(prePositionQty))) {

			// Adding to a short averages the magnitudes and negates the result. Example: -3 at -10
			// plus a sell of 2 at 12 gives -(30 + 24) / 5 = -10.8.
			avgPrice = -1*((Math.abs(prePositionQty) * Math.abs(preOrderRowData.getAvgPrice())) + (lastFillPrice * orderQty)) / Math.abs(positionQty);
			currentOrder.setAvgPrice(avgPrice);

		} 
		
		//BTC -2 -order1 -order2
		if((positionQty < 0 && prePositionQty < 0 && Math.abs(positionQty) < Math.abs(prePositionQty))) {

			// Partial short cover: closes the drop in magnitude at the old average, and the
			// average stays.
			final double execQty = Math.abs(prePositionQty) - Math.abs(positionQty); 

			closedPandl =  execQty * -1 * avgPrice - execQty * lastFillPrice;
			currentOrder.setAvgPrice(avgPrice);
		} 
		
		//BTC -1- order1 -order2
		if((positionQty == 0 && prePositionQty < 0 && Math.abs(positionQty) < Math.abs(prePositionQty))) {

			// Full short cover: the same P&L formula, then the average resets to 0.
			final double execQty = Math.abs(prePositionQty) - Math.abs(positionQty); 
		
			closedPandl =  execQty * -1 * avgPrice - execQty * lastFillPrice;
			
			avgPrice = 0d;
			currentOrder.setAvgPrice(avgPrice);
		} 
		
		//STC 0 qty - +1- order1 -order2
		if((positionQty == 0 && prePositionQty > 0 && Math.abs(positionQty) < Math.abs(prePositionQty))) {

			// Full long close: exec quantity times (fill minus average), then the average resets
			// to 0.
			final double execQty = Math.abs(prePositionQty) - Math.abs(positionQty); 
			
			closedPandl =  execQty * lastFillPrice -  execQty * avgPrice;
			
			avgPrice = 0d;
			currentOrder.setAvgPrice(avgPrice);
		} 
		
		//STC when position is reversed with sell
		if((positionQty < 0 && prePositionQty > 0) ) {
			
			// Long flipped to short: the whole old long is closed, and the remainder opens at the
			// negated fill price. Example: 10 at 20, sell 15 at 25 gives 50 closed and an average
			// of -25.
			final double execQty = prePositionQty;
			closedPandl =  execQty * lastFillPrice -  execQty * avgPrice;
			
			avgPrice = -1 * lastFillPrice;
			currentOrder.setAvgPrice(avgPrice);
		} 
		
		if ((previousOrder.getEvvetiaOrder().getSide() != null && previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("buy")
				&& currentOrder.getOrder().getEvvetiaOrder().getSide() != null &&  currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) 


				|| (previousOrder.getEvvetiaOrder().getSide() != null && previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("buy")
						&& currentOrder.getOrder().getEvvetiaOrder().getSide() != null && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) 

				|| (previousOrder.getEvvetiaOrder().getSide() != null && previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("sell")
						&& currentOrder.getOrder().getEvvetiaOrder().getSide() != null && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) 


				|| (previousOrder.getEvvetiaOrder().getSide() == null || !previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("sell")
						|| currentOrder.getOrder().getEvvetiaOrder().getSide() == null || currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) 
				) {



		}

		// Option P&L is scaled by 100 only when the class string is exactly "option".
		currentOrder.setClosedPandl(closedPandl);
		if("option".equals(currentOrder.getOrder().getEvvetiaOrder().getClass_())) {
			currentOrder.setClosedPandl(currentOrder.getClosedPandl() * 100);
		}
		
		currentOrder.setPositionQty(positionQty);

		return avgPrice;

	}

	/**
	 * Picks one of four branches from the previous and current order sides, matched by "buy" or
	 * "sell" substrings after lowercasing. Both sides must be non-null. If the previous side
	 * contains neither word, nothing is written and 0 is returned.
	 */
	public double getAvgPrice(List<OrderRowData> symbolWiseOrders, int index, OrderRowData currentOrder, double orderQty, double lastFillPrice, Double positionQty, double prePositionQty) {

		double avgPrice = 0;

		// No predecessor: the row is seeded with the raw fill quantity and price, unsigned, and
		// its closed P&L is left as is.
		if(index-1 < 0) {

			currentOrder.setPositionQty(currentOrder.getOrder().getEvvetiaOrder().getLastFillQuantity());
			currentOrder.setAvgPrice(currentOrder.getOrder().getEvvetiaOrder().getLastFillPrice());

			return currentOrder.getAvgPrice();

		}

		final TradeHawkOrder previousOrder = symbolWiseOrders.get(index-1).getOrder();
		final OrderRowData preOrderRowData = symbolWiseOrders.get(index-1);

		/**
		 * Buy then buy scenario
		 */
		if ((previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("buy") && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")))  {

			// Every branch below starts from the previous row's stored average, whose sign tells
			// whether that row was long or short.
			avgPrice = preOrderRowData.getAvgPrice();
			double closedPandl = 0D;

			/**
			 * means it's not hitting 0
			 * if sell qty is more than current position qty also cover shorted scenario
			 */

			if(Math.abs(positionQty) > Math.abs(prePositionQty) ) {

				/**
				 * other then short open scenario
				 */

				if ((positionQty == 0) && avgPrice <= 0) {
					closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;

					/**
					 * fully closed then change the avg price
					 */
					if(positionQty == 0) {
						avgPrice = 0d;
						currentOrder.setAvgPrice(avgPrice);
					} else {
						currentOrder.setAvgPrice(avgPrice);
					}

				} else if(avgPrice < 0) {

					// A short flipped to long by a large buy. Example: old -3 at avg -10, buy 10
					// at 8, new 7. execQty is 3, closed is 30 - 24 = 6, and the average becomes 8.
					// The average is written at the common write-back below.
					if (positionQty > prePositionQty) {

						final double execQty = Math.abs(prePositionQty) < orderQty?Math.abs(prePositionQty):orderQty;
						
						closedPandl =  execQty * -1 * avgPrice - execQty * lastFillPrice;
						
						avgPrice = Math.abs(prePositionQty) < orderQty?lastFillPrice:avgPrice;

					} else {

						closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;
						currentOrder.setAvgPrice(avgPrice);
					}

				} else {

					/**
					 * positive open scenario
					 */
					avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
					currentOrder.setAvgPrice(avgPrice);
				}

			} else {
				
				// The magnitude did not grow, so this buy reduces or closes a short. Example full
				// cover: old -3 at avg -10, buy 3 at 8 gives closed 6 and an average of 0.
				if ((positionQty == 0) && avgPrice <= 0) {
					closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;
					
					/**
					 * fully closed then change the avg price
					 */
					if(positionQty == 0) {
						avgPrice = 0d;
						currentOrder.setAvgPrice(avgPrice);
					} else {
						currentOrder.setAvgPrice(avgPrice);
					}

				} else if(avgPrice < 0) {
					
					// Partial cover: old -3 at avg -10, buy 1 at 8, new -2. The condition holds
					// because -2 > -3, execQty is 1, closed is 10 - 8 = 2, and the average stays
					// -10.
					if (positionQty > prePositionQty) {
						
						final double execQty = Math.abs(prePositionQty) < orderQty?Math.abs(prePositionQty):orderQty;
						
						closedPandl =  execQty * -1 * avgPrice - execQty * lastFillPrice;
						
						avgPrice = Math.abs(prePositionQty) < orderQty?lastFillPrice:avgPrice;

					} else {
					
					closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;
					currentOrder.setAvgPrice(avgPrice);
					}
				} else {
					
					// The predecessor's closed P&L is copied onto this row, so calculateClose adds
					// it again to the symbol total.
					avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
					currentOrder.setAvgPrice(avgPrice);
					closedPandl = preOrderRowData.getClosedPandl();
				}

			}

			// Common write-back for buy-then-buy; it overrides any average set inside the branches
			// above.
			currentOrder.setAvgPrice(avgPrice);
			currentOrder.setPositionQty(positionQty);
			
			currentOrder.setClosedPandl(closedPandl);
			if("option".equals(currentOrder.getOrder().getEvvetiaOrder().getClass_())) {
				currentOrder.setClosedPandl(currentOrder.getClosedPandl() * 100);
			}
		

			/**
			 * buy then sell scenario
			 */
		} else if(previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("buy") && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {
			// Written early so that branches which do not change the average still leave the
			// previous average on the row.
			avgPrice = preOrderRowData.getAvgPrice();

			currentOrder.setAvgPrice(avgPrice);
			currentOrder.setPositionQty(positionQty);

			double closedPandl = 0D;

			/**
			 * means it's not hitting 0
			 * if sell qty is more than current position qty also cover shorted scenario
			 */

			if(Math.abs(positionQty) > Math.abs(prePositionQty) && !(positionQty < 0 && prePositionQty > 0)) {

				if (prePositionQty == 0) {
					// From flat, positionQty cancels out and the average becomes the negated fill
					// price. Example: sell 4 at 5 gives -5.
					avgPrice = (-1 * (positionQty * currentOrder.getOrder().getEvvetiaOrder().getLastFillPrice())) / positionQty;
				} else {
					// Example: the previous row holds -2 at -10; selling 3 at 12 gives (20 + 36) /
					// -5 = -11.2.
					avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
				}

			} else if((positionQty == 0) && avgPrice <= 0) {
				avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;

				if(positionQty == 0) {
					currentOrder.setAvgPrice(0d);
				}

				currentOrder.setAvgPrice(avgPrice);
			} else if (avgPrice < 0) {
				avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
				currentOrder.setAvgPrice(avgPrice);
			} else if (positionQty < 0 && prePositionQty > 0) {

				// Long flipped to short. Example: old 10 at avg 20, sell 15 at 25, new -5. Since
				// 15 > 10, 10 units close for 50, and the new average is -25.
				double executedQty = 0;

				if(Math.abs(orderQty) > prePositionQty) {
					executedQty = prePositionQty;
				} else {
					executedQty = Math.abs(orderQty) - positionQty; 
				}

				if(avgPrice >  0) {
					/**
					 * means it has avg price so calculate previous trades
					 */
					closedPandl =  (executedQty) * lastFillPrice -  (executedQty) * avgPrice;
				} else {
					closedPandl =  (executedQty) * avgPrice -  (executedQty) * lastFillPrice;

				}

				avgPrice = (-1 * (positionQty * currentOrder.getOrder().getEvvetiaOrder().getLastFillPrice())) / positionQty;

			} else {

				// A plain long reduction at the unchanged average. Example: 10 at 20, sell 4 at 25
				// gives a closed P&L of 20.
				closedPandl= (orderQty) * lastFillPrice -  (orderQty) * avgPrice;
				currentOrder.setClosedPandl(closedPandl);
			}
			currentOrder.setClosedPandl(closedPandl);
			currentOrder.setAvgPrice(avgPrice);
			if("option".equals(currentOrder.getOrder().getEvvetiaOrder().getClass_())) {
				currentOrder.setClosedPandl(currentOrder.getClosedPandl() * 100);
			}

			/**
			 * sell then buy scenario
			 */
		} else if(previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("sell") && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) {

			// For sell-then-buy, the previous row is normally short, so its stored average is
			// negative.
			avgPrice = preOrderRowData.getAvgPrice();
			currentOrder.setPositionQty(positionQty);

			double closedPandl = 0D;

			/**
			 * means it's not hitting 0
			 * if sell qty is more than current position qty also cover shorted scenario
			 */

			if(Math.abs(positionQty) > Math.abs(prePositionQty)) {

				/**
				 * other then short open scenario
				 */

				if ((positionQty == 0) && avgPrice <= 0) {
					closedPandl =  preOrderRowData.getPositionQty() * -1 * avgPrice - preOrderRowData.getPositionQty() * avgPrice;



					/**
					 * fully closed then change the avg price
					 */
					if(positionQty == 0) {
						avgPrice = 0d;
						currentOrder.setAvgPrice(avgPrice);
					}
					currentOrder.setAvgPrice(avgPrice);
				} else if(avgPrice < 0) {

					// The units closed are the old short size, orderQty minus the new long.
					// Example: -3 at -10, buy 5 at 8, new 2. 3 units close for 30 - 24 = 6.
					closedPandl =  (orderQty - positionQty) * -1 * avgPrice - (orderQty - positionQty) * lastFillPrice;

					// The remaining long starts at the fill price.
					avgPrice = lastFillPrice;

					currentOrder.setAvgPrice(avgPrice);

				} else {

					/**
					 * positive open scenario
					 */
					avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
					currentOrder.setAvgPrice(avgPrice);
				}

			} else if((positionQty == 0) && avgPrice <= 0) {
				// Full short cover. Example: -3 at -10, buy 3 at 8 gives 6 closed and an average
				// of 0.
				closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;

				/**
				 * fully closed then change the avg price
				 */
				if(positionQty == 0) {
					avgPrice = 0d;
					currentOrder.setAvgPrice(avgPrice);
				}
				currentOrder.setAvgPrice(avgPrice);

			} else if (avgPrice < 0) {

				// Short flipped to long without the magnitude growing. Example: -5 at -10, buy 7
				// at 8, new 2. 5 units close for 50 - 40 = 10, and the average becomes 8 because
				// positionQty cancels.
				if(positionQty > 0 && prePositionQty < 0) {

					if (prePositionQty < 0) {
						final double executedQty = Math.abs(prePositionQty);
						closedPandl =  executedQty * -1 * avgPrice - executedQty * lastFillPrice;
					} else {
						final double executedQty = Math.abs(orderQty) - prePositionQty;
						closedPandl =  executedQty * lastFillPrice - executedQty  * avgPrice;
					}
					
					avgPrice = ((positionQty * currentOrder.getOrder().getEvvetiaOrder().getLastFillPrice() )  / positionQty) ;
					
				} else if(positionQty < 0 && prePositionQty < 0) {
					
					// Partial cover that stays short. Example: -5 at -10, buy 2 at 8 gives 20 - 16
					// = 4, and the average stays.
					closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;
					currentOrder.setAvgPrice(avgPrice);
					
				} else {
					
					closedPandl =  orderQty * -1 * avgPrice - orderQty * lastFillPrice;
					currentOrder.setAvgPrice(avgPrice);
				}
			
			} else {

				// As in buy-then-buy, the predecessor's closed P&L is carried onto this row.
				avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;
				currentOrder.setAvgPrice(avgPrice);
				closedPandl = preOrderRowData.getClosedPandl();
			}

			currentOrder.setAvgPrice(avgPrice);
			currentOrder.setClosedPandl(closedPandl);
			
			if("option".equals(currentOrder.getOrder().getEvvetiaOrder().getClass_())) {
				currentOrder.setClosedPandl(currentOrder.getClosedPandl() * 100);
			}



		} else 
			/**
			 * sell then sell scenario
			 */

			if(previousOrder.getEvvetiaOrder().getSide().toLowerCase().contains("sell") && currentOrder.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {

				// A non-positive previous average means the position was short or flat, so the
				// short is extended with a weighted average and this branch does not write the
				// row's closed P&L.
				if(preOrderRowData.getAvgPrice() <= 0){
					avgPrice = ((preOrderRowData.getPositionQty() * preOrderRowData.getAvgPrice()) + (lastFillPrice * orderQty)) / positionQty;

					currentOrder.setAvgPrice(avgPrice);
				} else {
					// A long flipped to short by a sell: the whole old long closes at the fill,
					// and the short opens at the negated fill.
					if (positionQty < 0 && prePositionQty > 0) {
						
						final double closedPandl =  prePositionQty * lastFillPrice -  prePositionQty * preOrderRowData.getAvgPrice();
						
						avgPrice = -1 * lastFillPrice;
						
						currentOrder.setAvgPrice(avgPrice);
						currentOrder.setClosedPandl(closedPandl);
					} else if (positionQty < 0) {
						/**
						 * if short sell
						 */
						final double closedPandl =  (orderQty - prePositionQty) * lastFillPrice -  (orderQty - prePositionQty) * preOrderRowData.getAvgPrice();
						
						avgPrice = -1 * lastFillPrice;
						
						currentOrder.setAvgPrice(avgPrice);
						currentOrder.setClosedPandl(closedPandl);

					} else {
						// A long reduced by a sell: the average is kept. Example: 10 at 20, sell 4
						// at 25 gives a closed P&L of 20.
						avgPrice = preOrderRowData.getAvgPrice();
						currentOrder.setAvgPrice(avgPrice);
						final double closedPandl = orderQty * lastFillPrice - orderQty * avgPrice;
						currentOrder.setClosedPandl(closedPandl);
					}
				}

				// Common write-back of average and new quantity for sell-then-sell, then the
				// option ×100 scaling is applied to whatever closed P&L the row holds.
				currentOrder.setAvgPrice(avgPrice);
				currentOrder.setPositionQty(positionQty);
				
				if("option".equals(currentOrder.getOrder().getEvvetiaOrder().getClass_())) {
					currentOrder.setClosedPandl(currentOrder.getClosedPandl() * 100);
				}

			}

		return avgPrice;

	}

	/**
	 * Includes the "Cash" entry in the sum; returns 0 when nothing has been processed.
	 */
	public double getClosedPandl() {
		double closedPandl = 0;
		for (Double closed : closedValueMap.values()) {
			closedPandl += closed;
		}
		return closedPandl;
	}

	/**
	 * Any class other than equity or cash, such as an option, is keyed by its option symbol.
	 */
	private String getSymbol(Order evvetiaOrder) {
		if (EvvetiaOrderType.equity.name().equals(evvetiaOrder.getClass_())) {
			return evvetiaOrder.getSymbol();
		} else if (EvvetiaOrderType.cash.name().equals(evvetiaOrder.getClass_())) {
			return evvetiaOrder.getSymbol();
		}
		return evvetiaOrder.getOptionSymbol();
	}

	/**
	 * Builds a position from a single fill. Any side without "buy" counts as a sell and gets a
	 * negative quantity. Cost basis is the signed quantity times price, ×100 for non-equity.
	 * Example: selling 2 options at 1.5 gives quantity -2 and cost basis -300.
	 */
	public PortfolioSystemGroupRow createPortfolioGroupRow(OrderRowData orderRowData) {
		final PortfolioSystemGroupRow portfolioSystemGroupRow = new PortfolioSystemGroupRow();
		final TradeHawkPosition tradeHawkPosition = new TradeHawkPosition();

		final Position position = new Position();
		int multiplier = -1;
		if (orderRowData.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("buy")) {

			position.setQuantity(orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());
			multiplier = 1;
		} else {
			position.setQuantity(multiplier * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity());
		}

		if (EvvetiaOrderType.equity.name().equals(orderRowData.getOrder().getEvvetiaOrder().getClass_())) {

			position.setCostBasis(multiplier * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity() * orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice());
		} else {
			position.setCostBasis(multiplier * orderRowData.getOrder().getEvvetiaOrder().getLastFillQuantity() * orderRowData.getOrder().getEvvetiaOrder().getLastFillPrice() * 100);
		}

		position.setSymbol(getSymbol(orderRowData.getOrder().getEvvetiaOrder()));
		position.setId(orderRowData.getOrder().getEvvetiaOrder().getId());

		tradeHawkPosition.setPosition(position);

		portfolioSystemGroupRow.setStockPosition(tradeHawkPosition);

		return portfolioSystemGroupRow;
	}

	/**
	 * Returns the live map, which the next generatePortfolioRows call replaces.
	 */
	public Map<String, PortfolioSystemGroupRow> getPortfolioSystemRows() {
		return portfolioSystemRows;
	}

	/**
	 * Whatever map is set here is discarded at the start of the next generatePortfolioRows call.
	 */
	public void setPortfolioSystemRows(Map<String, PortfolioSystemGroupRow> portfolioSystemRows) {
		this.portfolioSystemRows = portfolioSystemRows;
	}

	/**
	 * Lists here may hold orders from before and after a close-out of the same symbol.
	 */
	public Map<String, List<OrderRowData>> getOrderRows() {
		return orderRows;
	}
}
