package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;

/**
 * Turns a quote snapshot into a market-data record. The record's type is "snapshot", so the
 * MarketDataHandler hands it to listeners as a summary, a quote and a trade.
 */
public class QuoteMapper {

	public OEvvetiaMarketData_Rec mapToMDRec(Quote q) {
		OEvvetiaMarketData_Rec rec = new OEvvetiaMarketData_Rec();
		rec.setType("snapshot");
		rec.setSymbol(q.getSymbol());
		rec.setExch(q.getExch());
		// size is the last trade's volume; cvol is the day's total volume.
		rec.setLast(text(q.getLast()));
		rec.setSize(text(q.getLastVolume()));
		rec.setCvol(text(q.getVolume()));
		rec.setDate(text(q.getTradeDate()));
		// Bid, ask and their sizes keep their own types; only the other numeric fields become
		// text.
		rec.setBid(q.getBid());
		rec.setBidsz(q.getBidsize());
		rec.setBidexch(q.getBidexch());
		rec.setBiddate(text(q.getBidDate()));
		rec.setAsk(q.getAsk());
		rec.setAsksz(q.getAsksize());
		rec.setAskexch(q.getAskexch());
		rec.setAskdate(text(q.getAskDate()));
		rec.setOpen(text(q.getOpen()));
		rec.setHigh(text(q.getHigh()));
		rec.setLow(text(q.getLow()));
		rec.setClose(text(q.getClose()));
		rec.setPrevClose(text(q.getPrevclose()));
		rec.setOpenInterest(text(q.getOpen_interest()));
		return rec;
	}

	/** Numbers as the text the stream would send; null stays null. */
	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
