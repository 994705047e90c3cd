/*
 * Merges order updates into one container order: addOrder copies each incoming OOrder's fields
 * onto this object and, for spread instruments (instType 4), keeps the latest order per symbol in
 * spreadOrders. serealize and deserealize extend the base string form with child orders joined by
 * "<END>" and a "<spread>...</spread>" block in which each order ends with "<SPR>".
 * isSpreadUpdated and invalidateSpread use the spreadComplete flag of the stored spread orders to
 * track whether every leg has reported since the last invalidation. The remaining methods build
 * display text from the current fields and spread legs.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import com.evvetia.tradehawk.util.Util;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class OOrderContainer extends OOrder {

	/**
	 * Child orders, filled only by deserealize from the "<END>"-separated sections and written
	 * back by serealize.
	 */
	public Vector<OOrder> orders = new Vector<OOrder>();
	/**
	 * Spread orders keyed by symbol, so a later update for the same symbol replaces the earlier
	 * one; the TreeMap keeps serealize output in symbol order.
	 */
	public Map<String, OOrder> spreadOrders = new TreeMap<String, OOrder>();
	/**
	 * Incremented once per addOrder call and carried over by the copy constructor.
	 */
	public long sequence = 0;
	public int totalStock = 0;
	public boolean batchDelivery = false;

	public OOrderContainer() {
	}

	/**
	 * Copies the scalar fields, then rebuilds each spread leg and strategy leg through a
	 * serialize/deserialize round trip so this object gets its own leg instances; the orders
	 * vector is not copied and stays empty.
	 */
	public OOrderContainer(OOrderContainer o) {

		sequence = o.sequence;

		setOpenClose(o.getOpenClose());
		setAccount(o.getAccount());
		setSubAccount(o.getSubAccount());
		setSymbol(o.getSymbol());
		setSide(o.getSide());
		setTif(o.getTif());

		setDestination(o.getDestination());
		setPrice(o.getPrice());
		setQuantity(o.getQuantity());
		setRemainingQuantity(o.getRemainingQuantity());
		setFilledQuantity(o.getFilledQuantity());
		setStatus(o.getStatus());
		setWhen(o.getWhen());

		setCommand(o.getCommand());

		setItgAccount(o.getItgAccount());
		setItgLogin(o.getItgLogin());

		setSideType(o.getSideType());
		setInstType(o.getInstType());
		setOrderType(o.getOrderType());
		setFillPrice(o.getFillPrice());
		setOrderId(o.getOrderId());
		setTxt(o.getTxt());
		setTotalFill(o.getTotalFill());
		setFillAvgPrice(o.getFillAvgPrice());
		setClientOrderId(o.getClientOrderId());

		setDelta(o.getDelta());
		setParentOrderId(o.getParentOrderId());
		setOriginalOrderId(o.getOriginalOrderId());
		setStopPrice(o.getStopPrice());

		setSpreadComplete(o.isSpreadComplete());
		setLegs(o.getLegs());

		// Non-null legs are packed to the front of this object's arrays, so a null in the middle
		// of the source shifts each later leg down by one slot.
		int i = 0;
		for (OSpreadLeg leg : o.getSpreadLegs()) {
			if (leg != null) {
				getSpreadLegs()[i] = new OSpreadLeg();
				getSpreadLegs()[i].deserialize(leg.serialize());
				i++;
			}
		}

		i = 0;
		for (StratRec leg : o.getStrategyLegs()) {
			if (leg != null) {
				getStrategyLegs()[i] = new StratRec();
				getStrategyLegs()[i].deserialize(leg.serialize());
				i++;
			}
		}
		spreadOrders.clear();
		// Each spread order is copied through its string form and keyed by the copy's symbol.
		for (Map.Entry<String, OOrder> entry : o.spreadOrders.entrySet())
			spreadOrders.put(entry.getValue().getSymbol(), new OOrder(entry.getValue().serealize()));

	}

	/**
	 * Returns false as soon as one stored spread order is not marked complete, and true when all
	 * of them are, including when the map is empty.
	 */
	public boolean isSpreadUpdated() {
		for (Map.Entry<String, OOrder> entry : spreadOrders.entrySet()) {
			if (!entry.getValue().isSpreadComplete()) {
				return entry.getValue().isSpreadComplete();
			}
		}
		return true;

	}

	/**
	 * Clears the completion flag on each stored spread order, so isSpreadUpdated stays false until
	 * addOrder has stored a fresh update for every symbol.
	 */
	public void invalidateSpread() {
		for (Map.Entry<String, OOrder> entry : spreadOrders.entrySet())
			entry.getValue().setSpreadComplete(false);
	}

	/**
	 * Makes the container mirror the latest update: each field below is overwritten from o rather
	 * than accumulated, and sequence counts how many updates have arrived.
	 */
	public void addOrder(OOrder o) {
		
		sequence++;
		setSpreadComplete(true);

		setOpenClose(o.getOpenClose());
		setAccount(o.getAccount());
		setSubAccount(o.getSubAccount());
		setSymbol(o.getSymbol());
		setSide(o.getSide());
		setTif(o.getTif());

		setDestination(o.getDestination());
		setPrice(o.getPrice());
		setQuantity(o.getQuantity());
		setRemainingQuantity(o.getRemainingQuantity());
		setFilledQuantity(o.getFilledQuantity());
		setStatus(o.getStatus());
		setWhen(o.getWhen());
		setCommand(o.getCommand());
		setItgAccount(o.getItgAccount());
		setItgLogin(o.getItgLogin());
		setSideType(o.getSideType());
		setInstType(o.getInstType());
		setOrderType(o.getOrderType());
		setFillPrice(o.getFillPrice());
		setOrderId(o.getOrderId());
		setTxt(o.getTxt());
		setTotalFill(o.getTotalFill());
		setFillAvgPrice(o.getFillAvgPrice());
		setClientOrderId(o.getClientOrderId());

		setDelta(o.getDelta());
		setParentOrderId(o.getParentOrderId());
		setOriginalOrderId(o.getOriginalOrderId());
		setStopPrice(o.getStopPrice());

		setLegs(o.getLegs());
		setSpreadLegs(o.getSpreadLegs());
		setStockSymbol(o.getStockSymbol());
		setStrategyData(o.getStrategyData());
		setStrategyLegs(o.getStrategyLegs());

		// Other data and conditions are taken only from open-status updates; on any other update
		// they keep their earlier values.
		if (o.getCommand() == OCommands.STATUS_OPEN) {
			setOtherData(o.getOtherData());
			setConditions(o.getConditions());
		}

		if (o.getInstType() == 4) {
			for (OSpreadLeg l : o.getSpreadLegs()) {
				if (l != null) {
					if (o.getSymbol().equalsIgnoreCase(l.getSymbol())) {
						continue;
					}
				}
			}

			// For spread instruments, o itself is stored under its symbol rather than a copy, and
			// it is marked complete, which counts toward isSpreadUpdated.
			if (o.getCommand() == OCommands.STATUS_OPEN 
					|| o.getCommand() == OCommands.STATUS_OPEN
					|| o.getCommand() == OCommands.STATUS_FILL
					|| o.getCommand() == OCommands.STATUS_PARTIAL_FILL
					|| o.getCommand() == OCommands.STATUS_CANCELED) {
				spreadOrders.put(o.getSymbol(), o);
				if (spreadOrders.containsKey(o.getSymbol())) {
					spreadOrders.get(o.getSymbol()).setSpreadComplete(true);
				}
			}
		}

	}
	
	/**
	 * For a spread, joins each non-null leg as "ratio symbol/", so legs (1, A) and (-2, B) give "1
	 * A/-2 B/"; otherwise returns the symbol. Any exception is swallowed and whatever was built so
	 * far is returned.
	 */
	public String getSpreadName() {
		String result = "";
		try {	
			if(getInstType() == 4) {
				for(OSpreadLeg i : getSpreadLegs()) {
					if(i != null) {
						result += i.getRatio() + " " + i.getSymbol() + "/" ;
					}
				}
			}
			else {
				result = getSymbol();
			}
		}
		catch (Exception e) {}
		
		return result;
	}

	@Override
	public String serealize() {
		// Layout: base fields, then "<END>" plus each child order, then "<spread>", each spread
		// order followed by "<SPR>", and finally "</spread>".
		String x = super.serealize();
		for (int i = 0; i < orders.size(); i++) {
			x += "<END>";
			OOrder o = orders.get(i);
			x += o.serealize();
		}
		x += "<spread>";
		for (Map.Entry<String, OOrder> entry : spreadOrders.entrySet())
			x += entry.getValue().serealize() + "<SPR>";
		x += "</spread>";
		return x;
	}

	@Override
	public void deserealize(String s) {
		// Child orders are replaced, not merged.
		orders.clear();
		String[] items = s.split("<END>");

		// Field 29 of the base "<F>"-separated section carries the spread legs as ";"-separated
		// strings in OSpreadLeg.serialize form.
		String[] data = items[0].split("<F>");

		// The base class parses the whole string, and the instType it sets decides whether the
		// legs are read.
		super.deserealize(s);

		try {
			if (getInstType() == 4) {
				String[] sLegs = data[29].split(";");
				for (int i = 0; i < sLegs.length; i++) {
					OSpreadLeg l = new OSpreadLeg();
					if (l != null) {
						l.deserialize(sLegs[i]);
						getSpreadLegs()[i] = l;
					}
				}
			}
		} catch (Exception e) {
		}

		// Each section after the first "<END>" becomes a child order.
		for (int i = 1; i < items.length; i++) {
			OOrder o = new OOrder();
			o.deserealize(items[i]);
			orders.add(o);
		}
		spreadOrders.clear();
		int start = s.indexOf("<spread>") + "<spread>".length();
		int end = s.indexOf("</spread>");
		if (start >= 0 && end >= 0) {
			String spreadStr = s.substring(start, end);

			if (spreadStr.trim().length() > 0) {
				String[] spreads = spreadStr.split("<SPR>");
				for (String str : spreads) {
					OOrder ord = new OOrder();
					ord.deserealize(str);
					// Spread orders take the container's client and original order ids, which
					// override the ids in their own strings.
					ord.setClientOrderId(getClientOrderId());
					ord.setOriginalOrderId(getOriginalOrderId());
					spreadOrders.put(ord.getSymbol(), ord);
				}
			}
		}
	}

	@Override
	public String toString() {
		String result = "";

		// Side 0 is a buy and side 1 with sideType 0 is a plain sell; any other combination is
		// labelled a short sale.
		result += (getSide() == 0 ? "BUY " : (getSide() == 1 && getSideType() == 0 ? "Sell " : "Sell Short "));

		result += getRemainingQuantity() + " ";

		// Symbols with instType 2 are shown through Util.getContractName.
		result += (getInstType() == 2 ? com.evvetia.tradehawk.util.Util.getContractName(getSymbol())
												: getSymbol()) + " AT ";

		// A positive stop price is shown instead of the limit price; otherwise the price string is
		// parsed, so a non-numeric price throws NumberFormatException.
		if (getStopPrice() > 0) {
			result += com.evvetia.tradehawk.util.Util.fDouble(getStopPrice())+ " ";
		} else {
			result += com.evvetia.tradehawk.util.Util.fDouble(Double.parseDouble(getPrice()))+ " ";
		}
		return result;
	}


	/**
	 * Leg quantity is ratio times order quantity, so ratio 2 on a 5-lot gives "BUY  10 ..."; the
	 * closing " at " part uses the unparsed price string.
	 */
	public String getSpreadDescription() {
		String result = "";
		for (int i = 0; i < getSpreadLegs().length; i++) {
			OSpreadLeg l = getSpreadLegs()[i];
			if (l != null) {
				result += (l.getSide() == 0 ? "BUY " : "Sell ");
				result += " " + (l.getRatio() * getQuantity());
				result += " " + com.evvetia.tradehawk.util.Util.getContractName(l.getSymbol());
				result += " / ";
			}
		}

		result += " at " + getPrice();

		return result;
	}
	/**
	 * Works like getSpreadDescription but shows each leg's raw ratio instead of ratio times
	 * quantity.
	 */
	public String getSpreadDescription2() {
		String result = "";
		for (int i = 0; i < getSpreadLegs().length; i++) {
			OSpreadLeg l = getSpreadLegs()[i];
			if (l != null) {
				result += (l.getSide() == 0 ? "BUY " : "Sell ");
				result += " " + (l.getRatio());
				result += " " + com.evvetia.tradehawk.util.Util.getContractName(l.getSymbol());
				result += " / ";
			}
		}

		result += " at " + getPrice();

		return result;
	}
}
