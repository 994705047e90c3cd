/*
 * Builds and maintains per-expiration option chains for one underlying and turns their quotes into
 * synthetic forward prices. The constructor loads every expiration and strike from OEvvetiaAPI
 * into expirationsMap, keyed by yyyy-MM-dd date string. Underlying prices fed through
 * updateUnderling move each expiration's ATM strike. Option quotes fed through updateOption emit a
 * "QS|symbol|expiration|price" line to the IIndexFeedEvents caller when a quote changes. The
 * series registers itself as each expiration's IIndexSeriesEvents and relays ATM moves upward.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Expiration;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Strikes;
import com.evvetia.tradehawk.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class OIndexSeries implements IIndexSeriesEvents{

	private String symbol;
	/**
	 * yyyy-MM-dd keys sort lexically in date order, so iteration and the first entry start from
	 * the earliest expiration.
	 */
	private Map<String, OIndexExpiration> expirationsMap = new TreeMap<String, OIndexExpiration>();
	private double lastPrice = -1;
	private Date feutureMonth;
	private OIndexExpiration spotexpiration;
	private IIndexFeedEvents iCaller;
	private boolean usingFeature = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
	private String useSymbol = null;
	private boolean hasSubscribed = false;
	
	
	/**
	 * Performs the API request through loadData before returning, so the chain is complete once
	 * construction ends.
	 */
	public OIndexSeries(IIndexFeedEvents iCaller, String symbol) throws ParseException {

		this.symbol = symbol;
		this.iCaller = iCaller;

		loadData();

		loadFutureExpirations();

		findSpotExpiration();
	}
	
	private void findSpotExpiration() throws ParseException {

		if (!this.usingFeature)
			return;

		// Keeps the last expiration not after feutureMonth; the walk stops at the first later
		// date.
		for (Map.Entry<String, OIndexExpiration> entry : expirationsMap.entrySet()) {

			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(entry.getValue().getExpiration());
			if (date.after(feutureMonth))
				break;
			this.spotexpiration = entry.getValue();
		}
		spotexpiration.setSpot(true);
	}

	private void loadFutureExpirations() {

	}

	public double getImpliedInterestRate(String symbol) throws ParseException {
		
		// Finds the expiration by formatting, as yyyy-MM-dd, the date Util.getExpiration reads
		// from the option symbol.
		if(expirationsMap.containsKey(dateFormat2.format(Util.getExpiration(symbol)))) {
		
		OIndexExpiration exp = expirationsMap.get(dateFormat2.format(Util.getExpiration(symbol)));
		
		if(exp.hasOption(symbol)) {
			OIndexPair pair = exp.getPair(symbol);
			OIndexPair atmPair = exp.getATMPair();
			// X is the synthetic forward at this option's strike and A the one at the ATM strike;
			// their gap drives the rate.
			double X = pair.getCall().getMidPoint() - pair.getPut().getMidPoint() + pair.getStrike();
			double A = atmPair.getCall().getMidPoint() - atmPair.getPut().getMidPoint() + atmPair.getStrike();
			Date expiration = dateFormat.parse(exp.getExpiration());
			// Days until the end of the expiration day: adding one day to the midnight parse
			// counts the expiration day itself.
			double days = (expiration.getTime() + 60 * 60 * 1000 * 24L - System.currentTimeMillis()) / (60 * 60 * 1000 * 24.0);
			// Annualised on a 360-day basis: strike 4000, X - A = 2 and 30 days give 360 / 120000
			// * 2 = 0.006.
			return 360.0/(days * pair.getStrike()) * (X - A);
		}
		}
		// Zero when the expiration or the option is unknown.
		return 0.0;
	}

	public void updateOption(String symbol, double bid, double ask) {

		// Quotes for expirations that were not loaded are dropped without output.
		if(expirationsMap.containsKey(dateFormat3.format(Util.getExpiration(symbol)))){
			
			OIndexExpiration exp = expirationsMap.get(dateFormat3.format(Util.getExpiration(symbol)));
			
		if(exp.hasOption(symbol)) {
			// Only changed quotes produce a QS line, so repeated identical quotes send nothing.
			boolean changed = exp.updateOption(symbol, bid, ask);
			if (changed)
				if (usingFeature) {
					if (exp.isSpot())
						iCaller.onNewPrice(
								"QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|"
										+ Util.fDouble(spotexpiration.getSyntheticFuturePrice()));

					else
						iCaller.onNewPrice("QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|"
								+ Util.fDouble(exp.getATMStrike() - spotexpiration.getATMStrike()
										+ spotexpiration.getSyntheticFuturePrice()
										- (spotexpiration.getRoll() - exp.getRoll())));

				} else
					iCaller.onNewPrice("QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|"
							+ Util.fDouble(exp.getSyntheticFuturePrice()));
		}
		}
	}

	/**
	 * Emits one QS line per expiration in date order, whether or not anything changed; in the
	 * plain path an expiration whose ATM is unset reports 0.0.
	 */
	public void snapShot() {

		for (Map.Entry<String, OIndexExpiration> entry : expirationsMap.entrySet()) {

			OIndexExpiration exp = entry.getValue();
			
			if (usingFeature) {
				if (exp.isSpot())
					iCaller.onNewPrice("QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|"
							+ Util.fDouble(spotexpiration.getSyntheticFuturePrice()));

				else
					iCaller.onNewPrice("QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|" + Util.fDouble(exp
							.getATMStrike() - spotexpiration.getATMStrike() + spotexpiration.getSyntheticFuturePrice()
									- (spotexpiration.getRoll() - exp.getRoll())));

			} else
				iCaller.onNewPrice("QS" + "|" + this.symbol + "|" + exp.getExpiration() + "|"
						+ Util.fDouble(exp.getSyntheticFuturePrice()));

		}
	}

	public double getStockPrice(String symbol) {

		Date date = Util.getExpiration(symbol);
		// A symbol with no expiration date is priced from the earliest expiration; an empty map
		// makes iterator().next() throw NoSuchElementException.
		if (date == null) {
			Map.Entry<String, OIndexExpiration> entry = expirationsMap.entrySet().iterator().next();
			return entry.getValue().getSyntheticFuturePrice();
		}
		if (expirationsMap.containsKey(dateFormat.format(date))) {
			OIndexExpiration exp = expirationsMap.get(dateFormat.format(date));
			if (usingFeature) {
				if (exp.isSpot())
					return spotexpiration.getSyntheticFuturePrice();

				else
					return exp.getATMStrike() - spotexpiration.getATMStrike()
							+ spotexpiration.getSyntheticFuturePrice() - (spotexpiration.getRoll() - exp.getRoll());

			} else
				return exp.getSyntheticFuturePrice();
		}
		// Zero for an expiration that was not loaded.
		return 0.0;
	}

	/**
	 * Takes the yyyy-MM-dd key directly; any other format misses and returns 0.0.
	 */
	public double getStockPriceForExpiration(String expiration) {
		

		if (expirationsMap.containsKey(expiration)) {
			OIndexExpiration exp = expirationsMap.get(expiration);
			if (usingFeature) {
				if (exp.isSpot())
					return spotexpiration.getSyntheticFuturePrice();

				else
					return exp.getATMStrike() - spotexpiration.getATMStrike()
							+ spotexpiration.getSyntheticFuturePrice() - (spotexpiration.getRoll() - exp.getRoll());

			} else
				return exp.getSyntheticFuturePrice();
		}
		return 0.0;
	}

	public void updateUnderling(double price) {

		this.setLastPrice(price);

		for (Map.Entry<String, OIndexExpiration> entry : expirationsMap.entrySet()) {

			OIndexExpiration exp = entry.getValue();
			// lastPrice starts at -1, so the first real price reaches every expiration; repeats
			// within 1e-6 skip the ATM rescan.
			if ((Math.abs(price - exp.getLastPrice())) > .000001)
				exp.updatePrice(price);
		}
	}

	public boolean loadData() {

		// Each Expiration's date string becomes both the map key and the OIndexExpiration's
		// expiration, which dblToSymbol reformats into option symbols.
		Strikes strikes = OEvvetiaAPI.getOptionExpirationsAndStrikes(this.symbol);
		// TODO catch null strikes

		for (Expiration exp : strikes.getExpirations().getExpiration()) {

			// Passes this series as the ATM callback, so ATM moves come back through onNewATM.
			OIndexExpiration indexExp = new OIndexExpiration(this, exp.getDate(), this.symbol);
			indexExp.create(exp);
			// A repeated date would replace the earlier entry.
			expirationsMap.put(exp.getDate(), indexExp);
		}

		return true;
	}

	/**
	 * Concatenates the call,put, pairs of every expiration that has an ATM, in date order.
	 */
	public String getOptionSymbols() {
		String symbols = "";
		for (Map.Entry<String, OIndexExpiration> entry : expirationsMap.entrySet()) {

			OIndexExpiration exp = entry.getValue();

			symbols += exp.getOptionSymbols();
		}
		return symbols;
	}

	public String getSymbol() {
		// useSymbol, when set, overrides the root symbol for callers; QS lines and the API request
		// still use symbol.
		if(this.useSymbol == null)
		  return symbol;
		else
		  return this.useSymbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public Date getFeutureMonth() {
		return feutureMonth;
	}

	public void setFeutureMonth(Date feutureMonth) {
		this.feutureMonth = feutureMonth;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public OIndexExpiration getSpotexpiration() {
		return spotexpiration;
	}

	public void setSpotexpiration(OIndexExpiration spotexpiration) {
		this.spotexpiration = spotexpiration;
	}

	
	public void onNewATM(String callSymbol, String putSymbol) {
		// Forwards only the root symbol; the call and put symbols are not passed on.
		iCaller.onNewATM(symbol);
		
	}

	public String getUseSymbol() {
		return useSymbol;
	}

	public void setUseSymbol(String useSymbol) {
		this.useSymbol = useSymbol;
	}

	public boolean isHasSubscribed() {
		return hasSubscribed;
	}

	public void setHasSubscribed(boolean hasSubscribed) {
		this.hasSubscribed = hasSubscribed;
	}

};
