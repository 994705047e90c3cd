/*
 * Tracks the option chain of one underlying for one expiration date. create builds a call and a
 * put for each strike and sorts the pairs by strike; updateOption stores incoming bid/ask quotes;
 * updatePrice picks the at-the-money pair closest to the underlying price. From that ATM pair the
 * class derives a synthetic forward price and a roll. It notifies its IIndexSeriesEvents owner
 * when the ATM strike moves by more than four places. Lookups accept both the Evvetia symbol form
 * and the form produced by Util.toOurSymbol.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Expiration;
import com.evvetia.tradehawk.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class OIndexExpiration {

	/**
	 * Kept sorted ascending by strike after create; atmIndex indexes into this list.
	 */
	private ArrayList<OIndexPair> pairsArray = new ArrayList<OIndexPair>();
	/**
	 * Maps all four symbol spellings of a strike (call and put, each in both forms) to the same
	 * pair.
	 */
	private Map<String, OIndexPair> pairsMap = new TreeMap<String, OIndexPair>();
	private Map<String, OIndexOption> symbolsMap = new TreeMap<String, OIndexOption>();
	/**
	 * Stays -1 until updatePrice finds a strike at or above the price.
	 */
	private int atmIndex = -1;
	/**
	 * Last index that passed the move threshold; starting at -2, the first check passes only once
	 * atmIndex reaches 3 (|-2 - 3| = 5 > 4).
	 */
	private int oldAtmIndex = -2;
	private String expiration;
	private String symbol;
	/**
	 * ROOT locale keeps '.' as the decimal separator, which dblToSymbol strips; 4005.5 formats as
	 * 04005.500.
	 */
	private DecimalFormat f3 = new DecimalFormat("00000.000", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
	private double lastPrice = -1;
	private IIndexSeriesEvents series = null;
	private boolean isSpot;
	/**
	 * Suppresses the notification for the first ATM fix, so only later moves reach the series.
	 */
	private boolean firsttimeAtm = true;

	public OIndexExpiration(IIndexSeriesEvents series, String exp, String symbol) {
		this.series = series;
		this.expiration = exp;
		this.symbol = symbol;
	}

	public OIndexPair getPair(String symbol) {
		if (pairsMap.containsKey(symbol))
			return pairsMap.get(symbol);
		else
			return null;
	}

	/**
	 * Before any price update, falls back to the lowest strike; throws IndexOutOfBoundsException
	 * when the chain has no strikes.
	 */
	public OIndexPair getATMPair() {
		if (atmIndex < 0)
			return pairsArray.get(0);
		else
			return pairsArray.get(atmIndex);
	}

	/**
	 * Each option is stored under both its Evvetia symbol and its converted form, so lookups
	 * succeed in either format.
	 */
	public void create(Expiration exp) {

		for (Double d : exp.getStrikes().getStrike()) {
			double dbl = d.doubleValue();
			String callSymbol = dblToSymbol(dbl, "C");
			OIndexOption call = new OIndexOption();
			call.setCall(true);
			call.setSymbol(callSymbol);
			symbolsMap.put(callSymbol, call);
			symbolsMap.put(Util.toOurSymbol(callSymbol), call);
			String putSymbol = dblToSymbol(dbl, "P");
			OIndexOption put = new OIndexOption();
			put.setCall(false);
			put.setSymbol(putSymbol);
			symbolsMap.put(putSymbol, put);
			symbolsMap.put(Util.toOurSymbol(putSymbol), put);
			OIndexPair pair = new OIndexPair(call, put, dbl);
			pairsArray.add(pair);
			pairsMap.put(callSymbol, pair);
			pairsMap.put(putSymbol, pair);
			pairsMap.put(Util.toOurSymbol(callSymbol), pair);
			pairsMap.put(Util.toOurSymbol(putSymbol), pair);
		}

		// Sorting must follow all inserts, because updatePrice scans the list assuming ascending
		// strikes.
		Collections.sort(pairsArray);
	}

	/**
	 * Requires a prior updatePrice that set atmIndex; at -1 the list access throws.
	 */
	public double getATMStrike() {
		return pairsArray.get(atmIndex).getStrike();
	}

	public double getSyntheticFuturePrice() {

		// Zero signals that no ATM pair has been chosen yet.
		if (atmIndex == -1)
			return 0.0;

		OIndexPair p = pairsArray.get(atmIndex);
		double strike = p.getStrike();
		double cprice = p.getCall().getMidPoint();
		double pprice = p.getPut().getMidPoint();
		// Put-call parity: strike 4000, call mid 55 and put mid 45 give 4010.
		return cprice - pprice + strike;
	}

	/**
	 * Returns false for symbols outside this expiration.
	 */
	public boolean updateOption(String symbol, double bid, double ask) {

		boolean changed = false;

		if (symbolsMap.containsKey(symbol)) {
			OIndexOption opt = symbolsMap.get(symbol);
			double oldBid = opt.getBid();
			double oldAsk = opt.getAsk();
			// A 1e-6 tolerance keeps floating-point noise from counting as a change; the new
			// values are stored either way.
			if ((Math.abs(oldBid - bid) > .000001) || (Math.abs(oldAsk - ask) > .000001)) {
				changed = true;
			}
			opt.setBid(bid);
			opt.setAsk(ask);
		}

		return changed;
	}

	public boolean hasOption(String symbol) {

		// Converts to the Evvetia form before looking up; both forms are keys in symbolsMap.
		return symbolsMap.containsKey(Util.toEvvetiaSymbol(symbol));

	}

	public void updatePrice(double price) {

		setLastPrice(price);

		// Finds the first strike at or above the price and keeps it or its lower neighbour,
		// whichever is nearer; equal distance picks the lower. Strikes 4000 and 4005 with price
		// 4003 give 4005, and with 4002.5 give 4000. A price above every strike leaves atmIndex
		// unchanged.
		for (int i = 0; i < pairsArray.size(); i++) {

			if (price <= pairsArray.get(i).getStrike()) {
				// at or below the lowest strike there is no lower neighbour to compare with
				if (i == 0 || Math.abs(price - pairsArray.get(i).getStrike())
						< (Math.abs(price - pairsArray.get(i - 1).getStrike()))) {
					atmIndex = i;
				}else
					atmIndex = i-1;

				break;
			}

		}

		// oldAtmIndex only moves when this fires, so small drifts add up until the ATM sits more
		// than four strikes from the last recorded one.
		if (Math.abs(oldAtmIndex - atmIndex) > 4) {
			oldAtmIndex = atmIndex;
			if (!firsttimeAtm)
				series.onNewATM(Util.toOurSymbol(pairsArray.get(atmIndex).getCall().getSymbol()),
						Util.toOurSymbol(pairsArray.get(atmIndex).getPut().getSymbol()));
			firsttimeAtm = false;
		}

	}

	/**
	 * Call mid minus put mid at the ATM strike, that is, the synthetic price less the strike; it
	 * has the same atmIndex precondition as getATMStrike.
	 */
	public double getRoll() {

		OIndexPair p = pairsArray.get(atmIndex);
		double cprice = p.getCall().getMidPoint();
		double pprice = p.getPut().getMidPoint();
		return cprice - pprice;
	}

	/**
	 * The trailing comma lets OIndexSeries concatenate lists from several expirations; returns
	 * empty before an ATM is chosen.
	 */
	public String getOptionSymbols() {
		if (atmIndex < 0)
			return "";
		return Util.toOurSymbol(pairsArray.get(atmIndex).getCall().getSymbol()) + ","
				+ Util.toOurSymbol(pairsArray.get(atmIndex).getPut().getSymbol()) + ",";
	}

	private String dblToSymbol(double dbl, String cp) {

		String result = "";

		// Turns a yyyy-MM-dd expiration into yyMMdd by dropping the dashes and the century digits.
		String exp = this.expiration.replaceAll("-", "").substring(2);
		String strike = f3.format(dbl);
		strike = strike.replaceAll("\\.", "");

		// Root + yyMMdd + C or P + strike times 1000 as eight digits; for example, strike 4005.5
		// gives 04005500.
		result += symbol + exp + cp + strike;

		return result;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public boolean isSpot() {
		return isSpot;
	}

	public void setSpot(boolean isSpot) {
		this.isSpot = isSpot;
	}
}
