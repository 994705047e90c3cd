/*
 * Keeps a vertical price-ladder table in which each row is one cent price level holding bid size,
 * ask size, traded volume and the account's orders at that level. Prices are keyed as cents, the
 * price times 100 passed through Util.round and cast to long, in priceMap, while data holds the
 * rows actually shown; updateRowData rebuilds data from priceMap. init must run first because it
 * clears both collections, builds every level around the last trade price and attaches open or
 * pending orders. Later quote, trade, volume and order events look up their level in priceMap,
 * change that record and fire table events for the rows or cells that changed.
 */
package com.evvetia.tradehawk.stocktower;

import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table model behind the price ladder. Column 1 shows bid size, column 3 ask size and column 4
 * volume, as used by the cell update events below.
 */
public class StockTowerTHModel extends THModel {

	/**
	 * Side and status values are compared with the order's fields. Sides are matched exactly in
	 * init and checkForPosition but with contains in updateOrderCount. Statuses are matched
	 * ignoring case, except filled, which updateOrderCount matches exactly.
	 */
	private static final String CANCELED_STATUS = "canceled";
	private static final String SELL_SIDE = "sell";
	private static final String PENDING_STATUS = "pending";
	private static final String OPEN_STATUS = "open";
	private static final String BUY_SIDE = "buy";
	private static final String FILLED_STATUS = "filled";
	private static final String PARTIALLY_FILLED = "partially_filled";
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a cent key to its level, for example 12.34 to 1234. It holds every level built by init
	 * plus any level added by updateOrderCount, so it can hold more levels than data shows.
	 */
	Map<Long, StockTowerRecord> priceMap = new ConcurrentHashMap<Long, StockTowerRecord>();

	/**
	 * Cent levels that last showed the bid and ask size, kept so the next quote can zero those
	 * cells; 0 means no level has been marked yet.
	 */
	long oldBid = 0;
	long oldAsk = 0;
	/**
	 * Trade, day high, day low and average prices, all in cents; 0 means not yet set, and
	 * updateCurrentTradePrice skips zero values.
	 */
	long currentTradePrice = 0;
	long previousTradePrice = 0;
	long dayHigh = 0;
	long previousDayHigh = 0;
	long dayLow = 0;
	long previousDayLow = 0;
	long avgPrice = 0;
	/**
	 * Largest volume seen at one level, -1 until any volume arrives; it only ever grows.
	 */
	double max = -1;

	/**
	 * Rows handed to setData, so a record's table row is its position here. After updateRowData
	 * removes levels, that position can differ from the record's own index.
	 */
	private ArrayList<StockTowerRecord> data = new ArrayList<StockTowerRecord>();
	double bid = 0.0;
	double ask = 0.0;
	double mid = 0.0;
	String symbol;
	boolean equitySwitchValue = false;
	double optionRangeValue = 0.0;

	/**
	 * Levels that held at least one open or pending order when init ran; updateForNewOrders
	 * appends to it when a new buy order is added.
	 */
	List<StockTowerRecord> openOrderStockTowerRecords = new ArrayList<StockTowerRecord>();

	/**
	 * Rebuilds the ladder from scratch around the last trade price ltp, running from the highest
	 * price down. Orders for the symbol are fetched once and matched to each level as it is
	 * created.
	 */
	public void init(double ltp, String symbol, double bid, double ask, Double mid, boolean equitySwitchValue, double optionRangeValue) {
		priceMap.clear();
		openOrderStockTowerRecords.clear();
		data.clear();
		oldBid = (long) Util.round(bid * 100.0, 2);
		oldAsk = (long) Util.round(ask * 100.0, 2);
		this.bid = bid;
		this.ask = ask;
		this.mid = mid;
		this.equitySwitchValue = equitySwitchValue;
		long key = (long) Util.round(ltp * 100.0, 2);
		this.symbol = symbol;
		this.optionRangeValue = optionRangeValue;
		// Get the Orders for the given symbol
		List<TradeHawkOrder> symbolOrders = EvvetiaOrderActivities.getAccountOrdersBySymbol(symbol);
		int index = 0;

		int range = 500 + (int) (ltp * 0.20);
		// Half-height of the ladder in cents: 500 plus 0.4 of the bid and of the ask in whole
		// units, plus the spread truncated to whole units. For example, bid 10.00 and ask 10.02
		// give 500 + 4 + 0 + 4 = 508.
		range = 500 + (int) (bid * 0.4) + (int)(ask - bid) + (int) (ask * 0.4);
		long askValue =  (long) Util.round(ask * 100.0, 2);
		// When the ask sits above the last trade by more than the range, the range is widened so
		// the ask level exists. For example, key 1000 and ask 20.00 (2000) give 1000 + 8 = 1008,
		// so the top level 2008 covers 2000.
		if(key < askValue && range < askValue - key){
			range = (int) (askValue - key) + (int) (ask * 0.4);
		}
		
		// Counts down from key + range inclusive to key - range exclusive, so index 0 is the
		// highest price. With key 1001 and range 508, that is levels 1509 down to 494, which is
		// 1016 rows.
		for (long i = key + (range); i > key - (range); i--) {
			StockTowerRecord record = new StockTowerRecord();
			record.setPrice(i / 100.0);
			record.setPriceInLong(i);
			record.setIndex(index++);
			priceMap.put(i, record);

			data.add(record);

			// Orders with no order object or no price are skipped. An order lands on this level
			// only if its price in cents equals i, its side is exactly buy or sell, and its status
			// is open or pending.
			for(TradeHawkOrder tradeHawkOrder : symbolOrders){
				if(tradeHawkOrder.getEvvetiaOrder() != null && tradeHawkOrder.getEvvetiaOrder().getPrice() !=  null){
					if(i == (long) Util.round(((tradeHawkOrder.getEvvetiaOrder().getPrice() * 100.0)),2) && BUY_SIDE.equals(tradeHawkOrder.getEvvetiaOrder().getSide())
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))){
						record.addBuyOrder(tradeHawkOrder);
					}else   if(i == (long) Util.round(((tradeHawkOrder.getEvvetiaOrder().getPrice() * 100.0)),2) && SELL_SIDE.equals(tradeHawkOrder.getEvvetiaOrder().getSide())
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus())) ){
						record.addSellOrder(tradeHawkOrder);
					}
				} 
			}

			// Only levels that received an order are remembered as open-order levels.
			if (record.getBuyOrders().size() > 0 || record.getSellOrders().size() > 0) {
				openOrderStockTowerRecords.add(record);
			}

		}
		// Publishes the full ladder first; updateRowData then republishes a filtered list when the
		// equity switch is on.
		setData(data);
		// With the switch on, levels strictly between bid and ask are collapsed.
		if (this.equitySwitchValue) {
			updateRowData(true);
		}

		if (Util.isOption(symbol) == true && this.optionRangeValue > 0) {
		}
	}

	/**
	 * Moves the bid and ask size markers to the new quote. Old cells are zeroed before the new
	 * sizes are written, so when the bid or ask stays on the same level its new size is not wiped.
	 * Cell events use the record's ladder index and are fired only when that index is below the
	 * row count.
	 */
	public void updateBid(Double bid, Long bidSize, Double ask, Long askSize) {

		if (oldBid != 0L) {
			StockTowerRecord oldRecord = priceMap.get(oldBid);
			if (oldRecord != null) {
				oldRecord.setBidSize(0L);
				if (this.getRowCount() > oldRecord.getIndex()) {
					fireTableCellUpdated(oldRecord.getIndex(), 1);
				}
			}
		}
		if (oldAsk != 0L) {
			StockTowerRecord oldRecord = priceMap.get(oldAsk);
			if (oldRecord != null) {
				oldRecord.setAskSize(0L);
				if (this.getRowCount() > oldRecord.getIndex()) {
					fireTableCellUpdated(oldRecord.getIndex(), 3);
				}
			}
		}
		
		// A bid outside the ladder has no record, so only the cent key is stored; the next quote
		// then finds nothing to clear there.
		oldBid = (long) Util.round(bid * 100.0, 2);
		StockTowerRecord record = priceMap.get(oldBid);
		if (record != null) {
			record.setBidSize(bidSize);
			if (this.getRowCount() > record.getIndex()) {
				fireTableCellUpdated(record.getIndex(), 1);
			}
		}

		oldAsk = (long) Util.round(ask * 100.0, 2);
		record = priceMap.get(oldAsk);

		if (record != null) {
			record.setAskSize(askSize);
			if (this.getRowCount() > record.getIndex()) {
				fireTableCellUpdated(record.getIndex(), 3);
			}
		}

		// These stored values drive the spread filter in updateRowData.
		this.bid = bid;
		this.ask = ask;

		if (equitySwitchValue) {
			updateRowData(true);
		}
		if (Util.isOption(symbol) == true && optionRangeValue > 0) {
		}
	}

	private void updateOptionRowData() {

		double reduciton = 1;
		if (Util.isOption(symbol) == true && optionRangeValue > 0) {
			reduciton = optionRangeValue;
		}
		ArrayList<StockTowerRecord> dataTemp = new ArrayList<StockTowerRecord>();
		long bidValue = (long) Util.round(bid * 100.0, 2);
		long askValue = (long) Util.round(ask * 100.0, 2);
		Set<Long> keys = new TreeSet<Long>(Collections.reverseOrder());
		keys.addAll(priceMap.keySet());
		for (long keyElement : keys) {
			dataTemp.add(priceMap.get(keyElement));
		}

		data = dataTemp;

		Double mid = (this.bid + ask) / 2.0;
		long midValue = (long) Util.round(mid * 100.0, 2);

		// Get the Orders for the given symbol
		List<TradeHawkOrder> symbolOrders = EvvetiaOrderActivities.getAccountOrdersBySymbol(symbol);
		for (long i = askValue - 1; i > bidValue; i--) {
			StockTowerRecord record = priceMap.get(i);
			if (i != midValue && checkForPosition(i, symbolOrders) == false) {
				if ((askValue <= currentTradePrice) || (bidValue >= currentTradePrice)) {
					data.remove(record);
				}
			}

		}

	}

	/**
	 * Rebuilds data from every key in priceMap in descending order, so levels added later by
	 * updateOrderCount take their sorted place. With the switch on, each level strictly between
	 * bid and ask is removed unless it is the mid level, holds an open or pending order, or is the
	 * current trade price lying strictly inside the spread.
	 */
	public void updateRowData(boolean isSwitchEnabled) {
		ArrayList<StockTowerRecord> dataTemp = new ArrayList<StockTowerRecord>();
		long bidValue = (long) Util.round(bid * 100.0, 2);
		long askValue = (long) Util.round(ask * 100.0, 2);
		Set<Long> keys = new TreeSet<Long>(Collections.reverseOrder());
		keys.addAll(priceMap.keySet());
		for (long keyElement : keys) {
			dataTemp.add(priceMap.get(keyElement));
		}

		data = dataTemp;

		Double mid = (this.bid + ask) / 2.0;
		// Mid level in cents. For example, bid 10.00 and ask 10.04 give 10.02, so 1002; the loop
		// then visits 1003, 1002 and 1001, and keeps only 1002 plus any order or trade level.
		long midValue = (long) Util.round(mid * 100.0, 2);

		// Get the Orders for the given symbol
		List<TradeHawkOrder> symbolOrders = EvvetiaOrderActivities.getAccountOrdersBySymbol(symbol);
		
		if (isSwitchEnabled) {
			for (long i = askValue - 1; i > bidValue; i--) {
				StockTowerRecord record = priceMap.get(i);
				if (i != midValue && checkForPosition(i, symbolOrders) == false) {
					// Removes the level unless it is the current trade price and that price lies
					// strictly between bid and ask.
					if (i != currentTradePrice || (askValue <= currentTradePrice) || (bidValue >= currentTradePrice)) {
						data.remove(record);
					}

				}

			}
		}
		setData(data);
	}

	/**
	 * Returns true when any open or pending buy or sell order rounds to this cent level. Orders
	 * without a evvetia order or a price never match.
	 */
	public boolean checkForPosition(long value, List<TradeHawkOrder> symbolOrders) {

		for (TradeHawkOrder tradeHawkOrder : symbolOrders) {
			if(tradeHawkOrder.getEvvetiaOrder() != null && tradeHawkOrder.getEvvetiaOrder().getPrice() != null){
				if (value == (long) Util.round(((tradeHawkOrder.getEvvetiaOrder().getPrice() * 100.0)),2) && BUY_SIDE.equals(tradeHawkOrder.getEvvetiaOrder().getSide())
						&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
					return true;
				} else if (value == (long) Util.round(((tradeHawkOrder.getEvvetiaOrder().getPrice() * 100.0)),2) && SELL_SIDE.equals(tradeHawkOrder.getEvvetiaOrder().getSide())
						&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
					return true;
				}
			}

		}

		// Reached when symbolOrders is empty or no order matches this level.
		return false;
	}

	/**
	 * Takes prices in cents. It shifts the current trade price into previousTradePrice only when
	 * one is already set, then repaints the previous row so its marker can be redrawn. For
	 * example, a first call with 1001 repaints nothing, and a second call with 1002 repaints level
	 * 1001.
	 */
	public void updateCurrentTradePrice(long price, long currentHighPrice, long currentLowPrice) {

		if (currentTradePrice != 0L) {
			previousTradePrice = currentTradePrice;
		}

		if (previousTradePrice != 0L) {
			StockTowerRecord oldRecord = priceMap.get(previousTradePrice);
			if (oldRecord != null) {
				if (this.getRowCount() > oldRecord.getIndex()) {
					fireTableRowsUpdated(oldRecord.getIndex(), oldRecord.getIndex());
				}
			}
		}

		currentTradePrice = price;

		// A zero high or low leaves the stored day values unchanged; otherwise the old value
		// becomes the previous one and its row is repainted.
		if (currentHighPrice != 0) {
			previousDayHigh = dayHigh;
			dayHigh = currentHighPrice;
		}
		
		if (previousDayHigh != 0) {
			StockTowerRecord oldRecord = priceMap.get(previousDayHigh);
			if (oldRecord != null) {
				fireTableRowsUpdated(oldRecord.getIndex(), oldRecord.getIndex());
			}
		}

		if (currentLowPrice != 0) {
			previousDayLow = dayLow;
			dayLow = currentLowPrice;
		}
		
		if (previousDayLow != 0) {
			StockTowerRecord oldRecord = priceMap.get(previousDayLow);
			if (oldRecord != null) {
				fireTableRowsUpdated(oldRecord.getIndex(), oldRecord.getIndex());
			}
		}

		
	}

	private StockTowerTHModel getModel() {
		return this;
	}

	/**
	 * Returns the level's position in data when it is shown. Otherwise it returns the record's
	 * ladder index, or 0 when the price has no level.
	 */
	public int getRowNumber(long price) {

		int rowNumber = 0;
		StockTowerRecord record = priceMap.get(price);
		if (record != null) {
			rowNumber = record.getIndex();
		}

		if (data.contains(record) == true) {
			rowNumber = data.indexOf(record);
		}

		return rowNumber;

	}

	/**
	 * Adds volume to the level for this cent price, raises max if needed and repaints the volume
	 * cell. Prices outside the ladder are ignored.
	 */
	public void updateTradeVolume(long price, long volume) {
		StockTowerRecord stockTowerRecord = priceMap.get(price);
		if (stockTowerRecord != null) {
			stockTowerRecord.setVolume(stockTowerRecord.getVolume() + volume);
			if (max < stockTowerRecord.getVolume()) {
				max = stockTowerRecord.getVolume();
			}

			if (this.getRowCount() > stockTowerRecord.getIndex()) {
				fireTableCellUpdated(stockTowerRecord.getIndex(), 4);
			}

		}
	}

	private void getTickData(String symbol) {
		OEvvetiaTimeAndSales_Rec records = null;

		try {

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeSeriesFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			String endDayTime = formatter.format(new Date()) + " 16:00";
			Date endTime = timeSeriesFormatter.parse(endDayTime);

			String startDayTime = formatter.format(new Date()) + " 09:30";
			Date startTime = timeSeriesFormatter.parse(startDayTime);

			String currentDateStr = formatter.format(new Date());
			if (new Date().before(startTime)) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
				cal.add(Calendar.DAY_OF_MONTH, -1);
				currentDateStr = formatter.format(cal.getTime());
				startDayTime = currentDateStr + " 09:30";
				startTime = timeSeriesFormatter.parse(startDayTime);

				endDayTime = currentDateStr + " 16:00";
				endTime = timeSeriesFormatter.parse(endDayTime);

			}

			if (new Date().after(endTime)) {
			} else {
				if (new Date().after(startTime)) {
					endTime = new Date();
				}
			}

			// Get the time and sales from the market for the symbol.
			records = OEvvetiaAPI.getTimeAndSales(symbol, "1", startDayTime, endDayTime);
		} catch (Exception e) {
			Util.handleException(e);
		}

		// Make sure some records came back.
		if (records != null && records.getSeries() != null && records.getSeries().getData() != null) {

			for (int i = 0; i < records.getSeries().getData().size(); i++) {
				Datum data = records.getSeries().getData().get(i);
				long price = (long) Util.round(data.getPrice() * 100.0, 2);
				StockTowerRecord stockTowerRecord = priceMap.get(price);
				if (max < data.getVolume()) {
					max = data.getVolume();
				}

				if (stockTowerRecord != null) {
					stockTowerRecord.setVolume(stockTowerRecord.getVolume() + data.getVolume());
				}

			}

		}

	}

	/**
	 * Returns -1 until any volume has been recorded.
	 */
	public double getMaxVolume() {
		return max;
	}

	public long getCurrentTradePrice() {
		return currentTradePrice;
	}

	/**
	 * Sets the value directly, without the previous-price shift and repaint done by
	 * updateCurrentTradePrice.
	 */
	public void setCurrentTradePrice(long currentTradePrice) {
		this.currentTradePrice = currentTradePrice;
	}

	public long getDayHigh() {
		return dayHigh;
	}

	public long getDayLow() {
		return dayLow;
	}

	public void setDayHigh(long dayHigh) {
		this.dayHigh = dayHigh;
	}

	public void setDayLow(long dayLow) {
		this.dayLow = dayLow;
	}

	public long getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(long avgPrice) {
		this.avgPrice = avgPrice;
	}

	/**
	 * Sets avgPrice in cents from the position. For an equity, a cost basis of 1000.00 over a
	 * quantity of 100 gives 10.0 × 100 = 1000.
	 */
	public void updatePositionPrice(TradeHawkPosition symbolPosition) {
		try {
			if (symbolPosition != null && symbolPosition.getPosition() != null && Util.isEquity(symbolPosition.getPosition().getSymbol()) == true) {
				avgPrice = (long) (symbolPosition.getPosition().getCostBasis() / symbolPosition.getPosition().getQuantity() * 100L);
			} else if (symbolPosition != null && symbolPosition.getPosition() != null && Util.isOption(symbolPosition.getPosition().getSymbol())==true) {

				avgPrice = (long) (symbolPosition.getPosition().getCostBasis() / symbolPosition.getPosition().getQuantity() / 100 * 100);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Applies one order update to its price level. A limit price takes precedence over the stop
	 * price when choosing the level.
	 */
	public void updateOrderCount(TradeHawkOrder tradeHawkOrder) {

		try {
			String type = "";
			// Starts from the limit price; the stop price is used only when the limit price is
			// null.
			Double price = tradeHawkOrder.getEvvetiaOrder().getPrice();
			if (tradeHawkOrder.getEvvetiaOrder().getType() != null) {
				type = tradeHawkOrder.getEvvetiaOrder().getType();
			}

			// Adjust price for stop orders
			if (tradeHawkOrder.getEvvetiaOrder().getPrice() != null) {
				price = tradeHawkOrder.getEvvetiaOrder().getPrice();
			} else if (tradeHawkOrder.getEvvetiaOrder().getStop_price() != null) {
				price = tradeHawkOrder.getEvvetiaOrder().getStop_price();
			}

			if (price != null) {
				// Level keys use the same cent conversion as init, so an order at 10.015 maps
				// wherever Util.round and the long cast place it.
				StockTowerRecord stockTowerRecord = priceMap.get((long) Util.round(((price * 100.0)),2));
				// A price outside the ladder gets a new record appended to the end of data; it
				// moves into sorted place only when updateRowData rebuilds from priceMap.
				if (stockTowerRecord == null) {

					stockTowerRecord = new StockTowerRecord();
					stockTowerRecord.setPrice(price);
					stockTowerRecord.setIndex(priceMap.size() + 1);
					priceMap.put((long) Util.round(((price * 100.0)),2), stockTowerRecord);
					data.add(stockTowerRecord);

					// Open, pending and partially_filled statuses add the order to the level,
					// while canceled or filled statuses remove it. A null side throws, and the
					// catch hands that exception to Util.handleException.
					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(BUY_SIDE)
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PARTIALLY_FILLED.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForNewOrders(tradeHawkOrder, stockTowerRecord, true);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(SELL_SIDE)
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PARTIALLY_FILLED.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForNewOrders(tradeHawkOrder, stockTowerRecord, false);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(BUY_SIDE)
							&& (CANCELED_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || FILLED_STATUS.equals(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForCancelOrders(tradeHawkOrder, stockTowerRecord, true);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(SELL_SIDE)
							&& (CANCELED_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || FILLED_STATUS.equals(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForCancelOrders(tradeHawkOrder, stockTowerRecord, false);
					}

					// The whole table is redrawn because a row may have been added and quantities
					// changed.
					this.fireTableDataChanged();

				} else {

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(BUY_SIDE)
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PARTIALLY_FILLED.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForNewOrders(tradeHawkOrder, stockTowerRecord, true);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(SELL_SIDE)
							&& (OPEN_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PENDING_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || PARTIALLY_FILLED.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForNewOrders(tradeHawkOrder, stockTowerRecord, false);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(BUY_SIDE)
							&& (CANCELED_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || FILLED_STATUS.equals(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForCancelOrders(tradeHawkOrder, stockTowerRecord, true);
					}

					if (tradeHawkOrder.getEvvetiaOrder().getSide().contains(SELL_SIDE)
							&& (CANCELED_STATUS.equalsIgnoreCase(tradeHawkOrder.getEvvetiaOrder().getStatus()) || FILLED_STATUS.equals(tradeHawkOrder.getEvvetiaOrder().getStatus()))) {
						updateForCancelOrders(tradeHawkOrder, stockTowerRecord, false);
					}

					this.fireTableDataChanged();

				}

			}

		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Adds the order to the chosen side only if its id is in neither list, so repeated updates for
	 * one order, such as partial fills, leave the quantity unchanged. For example, buy id 7 with
	 * 100 remaining at an empty level sets buyQuantity to 100; a second update for id 7 changes
	 * nothing.
	 */
	private void updateForNewOrders(TradeHawkOrder newTradeHawkOrder, StockTowerRecord stockTowerRecord, boolean isBuySell) {

		boolean isNotFound = true;

		for (TradeHawkOrder tradeHawkOrder : stockTowerRecord.getBuyOrders()) {
			if (tradeHawkOrder.getEvvetiaOrder().getId().longValue() == newTradeHawkOrder.getEvvetiaOrder().getId().longValue()) {
				isNotFound = false;
				break;
			}
		}

		// Buy additions also append the level to openOrderStockTowerRecords.
		if (isNotFound == true && isBuySell) {
			stockTowerRecord.setBuyQuantity(stockTowerRecord.getBuyQuantity() + newTradeHawkOrder.getEvvetiaOrder().getRemainingQuantity());
			stockTowerRecord.getBuyOrders().add(newTradeHawkOrder);
			openOrderStockTowerRecords.add(stockTowerRecord);
		}

		for (TradeHawkOrder tradeHawkOrder : stockTowerRecord.getSellOrders()) {
			if (tradeHawkOrder.getEvvetiaOrder().getId().longValue() == newTradeHawkOrder.getEvvetiaOrder().getId().longValue()) {
				isNotFound = false;
				break;
			}
		}

		// The flag still reflects the buy-list search, so an id already held as a buy is not added
		// as a sell.
		if (isNotFound == true && !isBuySell) {
			stockTowerRecord.setSellQuantity(stockTowerRecord.getSellQuantity() + newTradeHawkOrder.getEvvetiaOrder().getRemainingQuantity());
			stockTowerRecord.getSellOrders().add(newTradeHawkOrder);
		}
	}

	/**
	 * Removes the order by id from whichever list holds it. The removed order's remaining quantity,
	 * as it was added, is subtracted only when the id was found in a list checked so far; the
	 * update's own remaining quantity is 0 once it is canceled or filled.
	 */
	private void updateForCancelOrders(TradeHawkOrder newTradeHawkOrder, StockTowerRecord stockTowerRecord, boolean isBuySell) {

		boolean isNotFound = true;

		for (TradeHawkOrder tradeHawkOrder : stockTowerRecord.getBuyOrders()) {
			if (tradeHawkOrder.getEvvetiaOrder().getId().longValue() == newTradeHawkOrder.getEvvetiaOrder().getId().longValue()) {
				// The break right after removing ends the loop, so iteration never continues over
				// the changed list.
				stockTowerRecord.getBuyOrders().remove(tradeHawkOrder);
				newTradeHawkOrder = tradeHawkOrder;
				isNotFound = false;
				break;
			}
		}

		if (isNotFound == false && isBuySell) {
			// For example, a stored remaining quantity of 100 against a cancel update carrying 0
			// takes buyQuantity from 100 to 0.
			stockTowerRecord.setBuyQuantity(stockTowerRecord.getBuyQuantity() - newTradeHawkOrder.getEvvetiaOrder().getRemainingQuantity());
		}

		for (TradeHawkOrder tradeHawkOrder : stockTowerRecord.getSellOrders()) {
			if (tradeHawkOrder.getEvvetiaOrder().getId().longValue() == newTradeHawkOrder.getEvvetiaOrder().getId().longValue()) {
				stockTowerRecord.getSellOrders().remove(tradeHawkOrder);
				newTradeHawkOrder = tradeHawkOrder;
				isNotFound = false;
				break;
			}
		}
		if (isNotFound == false && !isBuySell) {
			stockTowerRecord.setSellQuantity(stockTowerRecord.getSellQuantity() - newTradeHawkOrder.getEvvetiaOrder().getRemainingQuantity());
		}

	}

	public long getOldBid() {
		return oldBid;
	}

	public long getOldAsk() {
		return oldAsk;
	}

	/**
	 * The next updateBid zeroes the bid size at this cent level.
	 */
	public void setOldBid(long oldBid) {
		this.oldBid = oldBid;
	}

	public void setOldAsk(long oldAsk) {
		this.oldAsk = oldAsk;
	}

	public long getPreviousTradePrice() {
		return previousTradePrice;
	}

	public void setPreviousTradePrice(long previousTradePrice) {
		this.previousTradePrice = previousTradePrice;
	}

	public List<StockTowerRecord> getOpenOrderStockTowerRecords() {
		return openOrderStockTowerRecords;
	}

	/**
	 * Replaces the list that init clears and that new buy orders are appended to.
	 */
	public void setOpenOrderStockTowerRecords(List<StockTowerRecord> openOrderStockTowerRecords) {
		this.openOrderStockTowerRecords = openOrderStockTowerRecords;
	}

}
