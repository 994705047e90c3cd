/*
 * Resubmits an earlier order when the shared message dispatcher posts MSG_ORDER_TRADE_AGAIN, and
 * ignores every other message. The payload is JSON read into OrderRowData with Jackson. The code
 * then branches on the order class, case-insensitively: multileg, combo, option or equity. Each
 * branch rebuilds the legs or fields and calls OEvvetiaAPI, and a class matching none of these
 * sends nothing. Subscription happens in the constructor, so creating an instance is enough.
 */
package com.evvetia.tradehawk.ordertickets.ordermanager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;

public class OrderManager implements IDispachMessages {

	public static void main(String[] args) {

	}

	/**
	 * Registers this instance so that onNewMessage receives the dispatcher's messages.
	 */
	public OrderManager() {
		Util.messageDispacher.addListener(this);
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_TRADE_AGAIN) {
			try {
				// ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON object be read where a collection
				// is expected, such as a single leg not wrapped in an array.
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				OrderRowData data = mapper.readValue(item.getData(), OrderRowData.class);
				if (data.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
					ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
					for (Leg leg : data.getOrder().getEvvetiaOrder().getLeg()) {
						// The no-arg constructor builds the label on the dispatch thread and waits
						// for it if this runs elsewhere.
						OptionLegRecord theLeg = new OptionLegRecord();
						theLeg.side = leg.getSide();

						// The quantity passes through a double and is truncated toward zero, so
						// 2.0 becomes 2 and 2.9 becomes 2.
						theLeg.size = Double.valueOf(leg.getQuantity()).intValue();
						// Only the option symbol is set on the contract; its other fields keep
						// their defaults.
						theLeg.optionContract = new OptionContract();
						theLeg.optionContract.setSymbol(leg.getOptionSymbol());
						legs.add(theLeg);
					}
					// Market orders send price 0.0; any other type reads getPrice, and a null
					// price there throws, which the catch below hands to handleException.
					OEvvetiaAPI.sendOrderMultileg(data.getOrder().getEvvetiaOrder().getSymbol(), legs, data.getOrder().getEvvetiaOrder().getDuration(), data.getOrder().getEvvetiaOrder().getType(), "market".equals(data.getOrder().getEvvetiaOrder().getType()) ? 0.0 : data.getOrder().getEvvetiaOrder().getPrice().doubleValue(), 1, "FALSE");
				} else if (data.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
					ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
					for (Leg leg : data.getOrder().getEvvetiaOrder().getLeg()) {
						OptionLegRecord theLeg = new OptionLegRecord();
						theLeg.side = leg.getSide();

						theLeg.size = Double.valueOf(leg.getQuantity()).intValue();
						if (leg.getOptionSymbol() != null) {
							theLeg.optionContract = new OptionContract();
							theLeg.optionContract.setSymbol(leg.getOptionSymbol());
						} else {
							theLeg.optionContract = null;
						}
						legs.add(theLeg);
					}
					OEvvetiaAPI.sendOrderMultileg(data.getOrder().getEvvetiaOrder().getSymbol(), legs, data.getOrder().getEvvetiaOrder().getDuration(), data.getOrder().getEvvetiaOrder().getType(), "market".equals(data.getOrder().getEvvetiaOrder().getType()) ? 0.0 : data.getOrder().getEvvetiaOrder().getPrice().doubleValue(), 1, "FALSE");
				} else if (data.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
					ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
					OptionLegRecord theLeg = new OptionLegRecord();
					theLeg.side = data.getOrder().getEvvetiaOrder().getSide();
					theLeg.size = Double.valueOf(data.getOrder().getEvvetiaOrder().getQuantity().doubleValue()).intValue();
					theLeg.optionContract = new OptionContract();
					theLeg.optionContract.setSymbol(data.getOrder().getEvvetiaOrder().getOptionSymbol());
					legs.add(theLeg);
					// For non-market orders the first price is the stop price when present,
					// otherwise the limit price, so a stop order with stop 10 and no limit sends
					// 10 and then 0.0 as the second price.
					OEvvetiaAPI.sendOrderSimple("FALSE", data.getOrder().getEvvetiaOrder().getSymbol(), legs.get(0).optionContract.getSymbol(), data.getOrder().getEvvetiaOrder().getDuration(), legs.get(0).side, String.valueOf(legs.get(0).size), data.getOrder().getEvvetiaOrder().getType(), "market".equals(data.getOrder().getEvvetiaOrder().getType()) ? "0.0" : Util.fDouble((data.getOrder().getEvvetiaOrder().getStop_price() == null ? data.getOrder().getEvvetiaOrder().getPrice() : data.getOrder().getEvvetiaOrder().getStop_price()).doubleValue()), Util.fDouble(data.getOrder().getEvvetiaOrder().getPrice() == null ? 0.0 : data.getOrder().getEvvetiaOrder().getPrice().doubleValue()), false);
				} else if (data.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
					// Equities pass a null option symbol and the quantity's own string form rather
					// than a truncated int.
					OEvvetiaAPI.sendOrderSimple("FALSE", data.getOrder().getEvvetiaOrder().getSymbol(), null, data.getOrder().getEvvetiaOrder().getDuration(), data.getOrder().getEvvetiaOrder().getSide(), String.valueOf(data.getOrder().getEvvetiaOrder().getQuantity()), data.getOrder().getEvvetiaOrder().getType(), "market".equals(data.getOrder().getEvvetiaOrder().getType()) ? "0.0" : Util.fDouble((data.getOrder().getEvvetiaOrder().getStop_price() == null ? data.getOrder().getEvvetiaOrder().getPrice() : data.getOrder().getEvvetiaOrder().getStop_price()).doubleValue()), Util.fDouble(data.getOrder().getEvvetiaOrder().getPrice() == null ? 0.0 : data.getOrder().getEvvetiaOrder().getPrice().doubleValue()), true);
				}
			} catch (Exception e) {
				Util.handleException(e);
			}
		}

	}
}
