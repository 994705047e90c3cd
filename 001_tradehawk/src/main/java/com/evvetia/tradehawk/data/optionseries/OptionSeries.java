/*
 * Builds and holds the option chain for one underlying: a list of expirations, each with call/put
 * pairs per strike, plus a map from symbol to contract that points to the same contract objects.
 * Each loader gets data from the market-data API in OptionSeriesUtil.API, clears the old contracts
 * and expirations, and ends by fetching a quote for the underlying that it passes to updateAtm.
 * normalizeOptionsSeries pads expirations with fake pairs so they share strikes. initWithSnapshot
 * fills contract prices and the underlying bid/ask in batched quote requests. initWithGreeks then
 * reads those prices, so a snapshot (or the underlying setters) must come first.
 */
package com.evvetia.tradehawk.data.optionseries;

import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Expiration;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.OEvvetiaOptionChains_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Option;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Strikes;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionContracts.OptionContracts;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionContracts.Symbol;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionExpirations.OEvvetiaOptionExpirations_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * In the loaders and the copy constructor, a pair's call and put are the same objects stored in
 * the contracts map, so a quote written through the map is also seen through the expiration's
 * pairs.
 */
public class OptionSeries {

	/**
	 * Kept in insertion order, except that loadSeriesWithRoots sorts it after building.
	 */
	private ArrayList<OptionExpiration> expirations = new ArrayList<OptionExpiration>();
	/**
	 * Filled by loadSeriesWithRoots under keys of the form yyyy-MM-dd|root and by the copy
	 * constructor under OptionExpiration.getKey(); the other loaders leave it as it was, so
	 * initWithSnapshot(dates) needs one of those two to have run.
	 */
	private Map<String, OptionExpiration> expirationsMap = new TreeMap<String, OptionExpiration>();
	/**
	 * Holds calls and puts keyed by option symbol; the TreeMap keeps symbols sorted, which fixes
	 * the order in which initWithSnapshot() batches them.
	 */
	private Map<String, OptionContract> contracts = new TreeMap<String, OptionContract>();
	/**
	 * Parses yyyy-MM-dd strings after the loaders append " 16:15" to them.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	/**
	 * Price from the last updateAtm(double) call that actually recomputed; it starts at 0.
	 */
	private double oldStockPrice = 0;
	private String underlying;
	/**
	 * The three underlying quote fields are written only by initWithSnapshot or their setters, and
	 * stay 0 until then.
	 */
	private double underlyingBid;
	private double underlyingAsk;
	private double underlyingTrade;
	/**
	 * Roots in the order the API returned them; filled by loadSeriesWithRoots and the copy
	 * constructor.
	 */
	private ArrayList<String> roots = new ArrayList<String>();
	private Map<String, ArrayList<String>> expirationsForRoot = new TreeMap<String, ArrayList<String>>();
	
	/**
	 * These start as sentinels, so the first strike seen by loadSeriesWithRoots replaces each one;
	 * no loader resets them, so repeated loads can only widen the range.
	 */
	private double minStrike = 99999;
	private double maxStrike = 00000;
	
	
	public OptionSeries() {
	}
		
 
	
	/**
	 * Builds new OptionExpiration, OptionPair and OptionContract objects from s, so prices written
	 * to the copy do not reach s. It then requests a fresh quote and marks ATM against it.
	 */
	public OptionSeries(OptionSeries s ) {
		
		String symbol = s.getUnderlying();
		underlying = symbol;

		NumberFormat formatter = new DecimalFormat("00000.000");

		contracts.clear();
		expirations.clear();
		roots.clear();
		expirationsMap.clear();
		expirationsForRoot.clear();
		
		// Strings are copied into new lists, so adding roots or dates to one series later does not
		// change the other.
		for( String root : s.getRoots() ) {
			roots.add(root);
		}
		
		for( Map.Entry<String, ArrayList<String>> entry : s.getExpirationsForRoot().entrySet() ) {
			
			ArrayList<String> tmp = new ArrayList<String>();
			expirationsForRoot.put(entry.getKey(), tmp);
			
			for( String str : entry.getValue() ) {
				tmp.add(str);
			}
		}
		
		// Expirations keep the source order and are registered under getKey() in expirationsMap.
		for (OptionExpiration exp : s.getExpirations() ) {

			OptionExpiration oexp = new OptionExpiration();
			oexp.setStrExpiration(exp.getStrExpiration());

			oexp.setDateExpiration(exp.getDateExpiration());
			oexp.setRoot(exp.getRoot());
			int x = 0;

			expirations.add(oexp);
			expirationsMap.put(oexp.getKey(), oexp);
			
			oexp.getExpiration().clear();

			for (OptionPair pair : exp.getExpiration() ) {
				
				OptionPair op = new OptionPair();
				op.setStrike(pair.getStrike());
				
				OptionContract call = new OptionContract();
				OptionContract put = new OptionContract();
				
				call.setCall(true);
				call.setPut(false);
				call.setStrike(pair.getStrike());
				call.setUnderlying(symbol);
				
				// Only bid, ask, ivol, root, symbol, expiration string, fake and ATM flags are
				// carried over; other contract fields stay as a new OptionContract sets them.
				call.setBid( pair.getCall().getBid() );
				call.setAsk( pair.getCall().getAsk() );
				call.setIvol( pair.getCall().getIvol() );
				call.setRoot( pair.getCall().getRoot() );


				put.setCall(false);
				put.setPut(true);
				put.setStrike(pair.getStrike());
				put.setUnderlying(symbol);
				
				put.setBid( pair.getPut().getBid() );
				put.setAsk( pair.getPut().getAsk() );
				put.setIvol( pair.getPut().getIvol() );
				put.setRoot( pair.getPut().getRoot() );

				op.setCall(call);
				op.setPut(put);

				op.getCall().setSymbol( pair.getCall().getSymbol() );
				op.getPut().setSymbol( pair.getPut().getSymbol() );
				
				op.getCall().setExpirationString( pair.getCall().getExpirationString() );
				op.getPut().setExpirationString( pair.getPut().getExpirationString() );
				
				// A fake pair created by normalizeOptionsSeries stays fake in the copy, and its
				// empty symbol is copied too.
				op.getCall().setFake( pair.getCall().isFake() );
				op.getPut().setFake( pair.getPut().isFake() );
				
				op.getCall().setATM( pair.getCall().isATM() );
				op.getPut().setATM( pair.getPut().isATM() );

				// Calendar fields come from the expiration's Date, but DTE is parsed from its
				// yyyy-MM-dd string. If either step throws, the fields set before the failure
				// remain and the pair is still added below.
				try {
					Date d = exp.getDateExpiration();
					Calendar c = Calendar.getInstance();
					c.setTime(d);

					op.getCall().setExpirationDate(d);
					op.getPut().setExpirationDate(d);

					op.getCall().setExpYearInt(c.get(Calendar.YEAR));
					op.getPut().setExpYearInt(c.get(Calendar.YEAR));

					op.getCall().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));
					op.getPut().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));

					// Calendar.MONTH counts from 0, so one is added to give months 1 to 12.
					op.getCall().setExpMonthInt((c.get(Calendar.MONTH) + 1));
					op.getPut().setExpMonthInt((c.get(Calendar.MONTH) + 1));

					op.getCall().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));
					op.getPut().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));

					op.getCall().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));
					op.getPut().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));

					op.getCall().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
					op.getPut().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
					
					// DTE is the number of whole days from today to the expiration: an expiration
					// 30 days ahead gives 30, and one already past gives a negative value.
					LocalDate dateBefore  = LocalDate.now();
					LocalDate dateAfter   = LocalDate.parse(exp.getStrExpiration());
					op.getCall().setDTE((int) ChronoUnit.DAYS.between(dateBefore, dateAfter));
					op.getPut().setDTE((int) ChronoUnit.DAYS.between(dateBefore, dateAfter));


				} catch (Exception e) {
					Util.handleException(e);
				}

				oexp.getExpiration().add(op);
				
				// Fake contracts all carry the empty symbol, so they share one key and each
				// replaces the previous one in the map.
				contracts.put(call.getSymbol(), call);
				contracts.put(put.getSymbol(), put);

			}
		}

		// On any null here the copy keeps the ATM flags it copied from s.
		OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotes(symbol);
		if (rec == null) return;
		if (rec.getQuotes() == null) return;
		if (rec.getQuotes().getQuote() == null) return;

		// Uses the bid/ask midpoint, and falls back to the last trade only when the midpoint is
		// exactly 0.
		double price  = ((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2);
		if (price == 0) {
			price = rec.getQuotes().getQuote().get(0).getLast();
		}

		// oldStockPrice is still 0 in the new object, so ATM is recomputed unless the price is
		// within 0.001 of zero.
		updateAtm(price);
	}
	
	public ArrayList<OptionExpiration> getExpirations() {
		return expirations;
	}


	public void setExpirations(ArrayList<OptionExpiration> expirations) {
		this.expirations = expirations;
	}



	/**
	 * Makes one option-chain request per expiration date, so N expirations cost N+2 API calls
	 * including the expiration list and the final quote. expirationsMap, roots and
	 * expirationsForRoot are left as they were.
	 */
	public void loadSeries_SlowVersion(String symbol) {

		underlying = symbol;
		contracts.clear();
		expirations.clear();

		OEvvetiaOptionExpirations_Rec expirationsRec = OptionSeriesUtil.API.getOptionExpirations(symbol);


		for( String expirationStr : expirationsRec.getExpirations().getDate() ) {

			OptionExpiration oexp = new OptionExpiration();
			oexp.setStrExpiration(expirationStr);

			try {
				oexp.setDateExpiration(df.parse(expirationStr+" 16:15"));
			} catch (ParseException e1) {
				Util.handleException(e1);
			}
			int x = 0;

			expirations.add(oexp);
			oexp.getExpiration().clear();

			
			// Only calls are read from the chain; each put is built from its call's symbol.
			OEvvetiaOptionChains_Rec rec = OptionSeriesUtil.API.getOptionChain(symbol, expirationStr);

			//Loop through all the option contracts
			for( Option option : rec.getOptions().getOption() ) {

				if (!Util.getIsCall(option.getSymbol())) {
					continue;
				}

				OptionPair op = new OptionPair();
				op.setStrike(option.getStrike());

				//Break the symbol in to the pieces so we can create a put contract
				int ndx = option.getSymbol().length();
				OptionContract call = new OptionContract(option.getSymbol());
				// The call/put letter sits 9 characters from the end of the symbol, before the 8
				// strike digits. For a symbol of length 19, characters 0-9 are kept, "P" replaces
				// character 10, and characters 11 onward are appended.
				OptionContract put = new OptionContract(option.getSymbol().substring(0, ndx - 9) + "P" + option.getSymbol().substring(ndx - 8));
				// Contract size is taken from the chain entry for both legs.
				call.setContractSize(option.getContractSize());
				put.setContractSize(option.getContractSize());

				op.setCall(call);
				op.setPut(put);

				String str = expirationStr.replaceAll("-","").substring(2);

				oexp.getExpiration().add(op);

				contracts.put(call.getSymbol(), call);
				contracts.put(put.getSymbol(), put);

			}
		}

		OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotes(symbol);
		if (rec == null) return;
		if (rec.getQuotes() == null) return;
		if (rec.getQuotes().getQuote() == null) return;

		// Unlike the copy constructor and loadSeriesWithRoots, there is no fallback to the last
		// trade when the midpoint is 0.
		double price  = ((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2);

		updateAtm(price);

	}


	
	/**
	 * Orders option symbols by the strike that Util.getStrike reads from them, lowest first.
	 */
	class Sorter implements Comparator<String> {
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		@Override
		public int compare(String s1, String s2) {
			return Double.compare(Util.getStrike(s1), Util.getStrike(s2));
		}
		
	}
	

	/**
	 * Builds the series from one request that lists every option symbol, grouped by root. It
	 * creates one OptionExpiration per date and root, records each root's dates, and tracks the
	 * min and max strike.
	 */
	public void loadSeriesWithRoots(String symbol) {

		
		underlying = symbol;
		contracts.clear();
		expirations.clear();
		expirationsMap.clear();

		// The expiration string carried by a contract is in yyMMdd form, so it is parsed with this
		// pattern after " 16:15" is appended.
		DateFormat df1 = new SimpleDateFormat("yyMMdd hh:mm");
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

		OptionContracts theSymbols = OptionSeriesUtil.API.getOptionSymbols(symbol);
		
		// Roots and per-root dates are cleared before the null checks, so a null response leaves
		// the series with no contracts, expirations or roots.
		roots.clear();
		expirationsForRoot.clear();

		if (theSymbols == null) return;
		if (theSymbols.getSymbols() == null) return;
				
		for (Symbol optSymbol : theSymbols.getSymbols() ) {
				
			// Collections.sort is stable and orders by strike only, so pairs are appended to each
			// expiration in ascending strike order whatever mix of dates the root's list holds.
			Collections.sort(optSymbol.getOptions(), new Sorter());
				
			roots.add(optSymbol.getRootSymbol());
			expirationsForRoot.put(optSymbol.getRootSymbol(), new ArrayList<String>());

			for ( String optStrSymbol : optSymbol.getOptions() ) {
					
				if (!Util.getIsCall(optStrSymbol)) {
					continue;
				}

				OptionPair op = new OptionPair();
				op.setStrike(Util.getStrike(optStrSymbol));

				//Break the symbol in to the pieces so we can create a put contract
				int ndx = optStrSymbol.length();
				// The put symbol is derived the same way as in loadSeries_SlowVersion.
				OptionContract call = new OptionContract(underlying, optStrSymbol);
				OptionContract put = new OptionContract(underlying, optStrSymbol.substring(0, ndx - 9) + "P" + optStrSymbol.substring(ndx - 8));

				if (minStrike > call.getStrike()) {
					minStrike = call.getStrike();
				}
				
				if (maxStrike < call.getStrike()) {
					maxStrike = call.getStrike();
				}

						
				// Contract size is fixed at 100 here rather than read from the API.
				call.setContractSize(100);
				put.setContractSize(100);

				op.setCall(call);
				op.setPut(put);

				contracts.put(call.getSymbol(), call);
				contracts.put(put.getSymbol(), put);
						
				// An expiration is identified by date plus root. For example, a call on root R
				// expiring on a date D gets the key "D|R", where D is in yyyy-MM-dd form, so two
				// roots with the same date get separate expirations.
				String key = df2.format(call.getExpirationDate()) + "|" + optSymbol.getRootSymbol();
						
				if (expirationsMap.containsKey(key)) {
							
					expirationsMap.get(key).getExpiration().add(op);

				} else {
							
					OptionExpiration oexp = new OptionExpiration();
					oexp.setStrExpiration(df2.format(call.getExpirationDate()));
					oexp.setRoot(optSymbol.getRootSymbol());

					try {
						// If parsing fails, the expiration is still created and registered without
						// a Date.
						oexp.setDateExpiration(df1.parse(call.getExpirationString()+" 16:15"));
					} catch (ParseException e1) {
						Util.handleException(e1);
					}

					int x = 0;
					
					expirations.add(oexp);
					expirationsMap.put(key, oexp);
					// Each date enters a root's list only once, because that happens only when its
					// date|root key is first created.
					expirationsForRoot.get(optSymbol.getRootSymbol()).add(oexp.getStrExpiration());
					
					oexp.getExpiration().clear();
					expirationsMap.get(key).getExpiration().add(op);
				}
			}
		}

		// Uses OptionExpiration's natural order.
		Collections.sort(expirations);
		
		for(ArrayList<String> arr : expirationsForRoot.values()) {
		    DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		    // Each root's dates are sorted as dates rather than as text, parsed in the same
		    // yyyy-MM-dd form that df2 wrote them in.
		    Collections.sort(arr, (s1, s2) -> LocalDate.parse(s1, f).compareTo(LocalDate.parse(s2, f)) );
		}
	
		
		OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotes(symbol);
		if (rec == null) return;
		if (rec.getQuotes() == null) return;
		if (rec.getQuotes().getQuote() == null) return;

		double price  = ((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2);
		// A midpoint below 0.001 (for example a bid and ask both at 0) is replaced by the last
		// trade.
		if (((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2) < 0.001) {
			price = rec.getQuotes().getQuote().get(0).getLast();
		}
		updateAtm(price);

	}

	
	/**
	 * Creates the expirations first, all empty, then fills them from the full symbol list. The
	 * symbol list is a single request, but each call pair is matched against every expiration.
	 */
	public void loadSeries_SomewhatBetter(String symbol) {
		

		underlying = symbol;
		contracts.clear();
		expirations.clear();

		OptionExpiration oexp = null;

		//Get a list of the expiration dates available
		OEvvetiaOptionExpirations_Rec expirationsRec = OptionSeriesUtil.API.getOptionExpirations(symbol);
		for( String expirationStr : expirationsRec.getExpirations().getDate() ) {

			oexp = new OptionExpiration();
			oexp.setStrExpiration(expirationStr);

			try {
				oexp.setDateExpiration(df.parse(expirationStr+" 16:15"));
			} catch (ParseException e1) {
				Util.handleException(e1);
			}
			int x = 0;

			expirations.add(oexp);
			oexp.getExpiration().clear();
		}

		
		
		//Get a list of the all the available option symbol, too much data! 
		OptionContracts theSymbols = OptionSeriesUtil.API.getOptionSymbols(symbol);
				
		for (Symbol optSymbol : theSymbols.getSymbols() ) {
				
			Collections.sort(optSymbol.getOptions(), new Sorter());
				
			for ( String optStrSymbol : optSymbol.getOptions() ) {
					
				if (!Util.getIsCall(optStrSymbol)) {
					continue;
				}

				OptionPair op = new OptionPair();
				op.setStrike(Util.getStrike(optStrSymbol));

				//Break the symbol in to the pieces so we can create a put contract
				int ndx = optStrSymbol.length();
				// Here the root symbol, not the underlying, is passed as the contract's first
				// argument.
				OptionContract call = new OptionContract(optSymbol.getRootSymbol(), optStrSymbol);
				OptionContract put = new OptionContract(optSymbol.getRootSymbol(), optStrSymbol.substring(0, ndx - 9) + "P" + optStrSymbol.substring(ndx - 8));

						
				call.setContractSize(100);
				put.setContractSize(100);

				op.setCall(call);
				op.setPut(put);

				contracts.put(call.getSymbol(), call);
				contracts.put(put.getSymbol(), put);
						
				// A pair whose date matches no listed expiration stays in contracts but appears in
				// no expiration.
				for (OptionExpiration exp : expirations ) {
							
					// The listed date is turned into the contract's yyMMdd form by removing the
					// dashes and dropping the first two digits of the year, then compared ignoring
					// case.
					if (exp.getStrExpiration().replaceAll("-","").substring(2).equalsIgnoreCase(call.getExpirationString())) {
						exp.getExpiration().add(op);
					}
				}
			}
		}

		
		OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotes(symbol);
		if (rec == null) return;
		if (rec.getQuotes() == null) return;
		if (rec.getQuotes().getQuote() == null) return;

		double price  = ((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2);

		updateAtm(price);

	}

	
	
	/**
	 * Builds every contract from one request that returns expirations and strikes, creating call
	 * and put symbols locally instead of fetching them. Contract size is not set here.
	 */
	public void loadSeries(String symbol) {
		
		underlying = symbol;
		Strikes data = OptionSeriesUtil.API.getOptionExpirationsAndStrikes(symbol);
		
		// Locale.ROOT forces "." as the decimal separator, so removing the dot below works under
		// any default locale.
		NumberFormat formatter = new DecimalFormat("00000.000", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));

		contracts.clear();
		expirations.clear();

		// Returning here leaves the series empty, because contracts and expirations were already
		// cleared.
		if (data == null) return;
		if (data.getExpirations() == null) return;
		
		for (Expiration exp : data.getExpirations().getExpiration() ) {

			OptionExpiration oexp = new OptionExpiration();
			oexp.setStrExpiration(exp.getDate());

			try {
				oexp.setDateExpiration(df.parse(exp.getDate() +" 16:15"));
			} catch (ParseException e1) {
				Util.handleException(e1);
			}
			int x = 0;

			expirations.add(oexp);
			oexp.getExpiration().clear();

			for (Double s : exp.getStrikes().getStrike() ) {

				OptionPair op = new OptionPair();
				op.setStrike(s);
				
				OptionContract call = new OptionContract();
				OptionContract put = new OptionContract();
				
				call.setCall(true);
				call.setPut(false);
				call.setStrike(s);
				call.setUnderlying(symbol);

				put.setCall(false);
				put.setPut(true);
				put.setStrike(s);
				put.setUnderlying(symbol);

				op.setCall(call);
				op.setPut(put);

				// The listed date becomes yyMMdd by removing the dashes and dropping the first two
				// digits of the year.
				String expStr = exp.getDate().replaceAll("-","").substring(2);

				// The symbol is the underlying, then yyMMdd, then C or P, then the strike as eight
				// digits. For strike 150, the format gives "00150.000" and removing the dot gives
				// "00150000".
				op.getCall().setSymbol(symbol + expStr + "C" + formatter.format(s).replaceAll("\\.", ""));
				op.getPut().setSymbol(symbol + expStr + "P" + formatter.format(s).replaceAll("\\.", ""));

				op.getCall().setExpirationString(expStr);
				op.getPut().setExpirationString(expStr);

				try {
					Date d = df.parse(exp.getDate() + " 16:15");
					Calendar c = Calendar.getInstance();
					c.setTime(d);

					op.getCall().setExpirationDate(d);
					op.getPut().setExpirationDate(d);

					op.getCall().setExpYearInt(c.get(Calendar.YEAR));
					op.getPut().setExpYearInt(c.get(Calendar.YEAR));

					op.getCall().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));
					op.getPut().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));

					op.getCall().setExpMonthInt((c.get(Calendar.MONTH) + 1));
					op.getPut().setExpMonthInt((c.get(Calendar.MONTH) + 1));

					op.getCall().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));
					op.getPut().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));

					op.getCall().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));
					op.getPut().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));

					op.getCall().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
					op.getPut().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

				// DTE is counted in whole days from today, as in the copy constructor.
				LocalDate dateBefore = LocalDate.now();
				LocalDate dateAfter  = LocalDate.parse(exp.getDate());
				op.getCall().setDTE((int) ChronoUnit.DAYS.between(dateBefore, dateAfter));
				op.getPut().setDTE((int) ChronoUnit.DAYS.between(dateBefore, dateAfter));
					

				} catch (Exception e) {
					Util.handleException(e);
				}

				// The pair is added even if the date block above threw part way.
				oexp.getExpiration().add(op);
				
				contracts.put(call.getSymbol(), call);
				contracts.put(put.getSymbol(), put);
			}
		}
		

		OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotes(symbol);
		if (rec == null) return;
		if (rec.getQuotes() == null) return;
		if (rec.getQuotes().getQuote() == null) return;

		double price  = ((rec.getQuotes().getQuote().get(0).getBid() + rec.getQuotes().getQuote().get(0).getAsk()) / 2);

		updateAtm(price);

	}

	
	
	/**
	 * Treats every expiration as selected, using its yyyy-MM-dd string.
	 */
	public void normalizeOptionsSeries() {
		
		ArrayList<String> selectedExpirations = new ArrayList<String>();
		for( OptionExpiration exp : expirations ) {
			selectedExpirations.add(exp.getStrExpiration());
		}
		
		normalizeOptionsSeries(selectedExpirations);
	}
	
	
	/**
	 * Makes every expiration hold each strike found in a selected expiration, adding fake pairs
	 * where a strike is missing. For example, if A has strikes 100 and 105 and B has 100 and 110,
	 * then A gains a fake 110 and B a fake 105. Unselected expirations also receive strikes, but
	 * their own strikes are not spread.
	 */
	public void normalizeOptionsSeries(ArrayList<String> selectedExpirations) {
		
		
		
		for( OptionExpiration exp : expirations ) {

			// An empty list counts as selecting all expirations. Matching is by the yyyy-MM-dd
			// string, so with several roots a date selects every root's expiration on that date.
			if ( selectedExpirations.size() > 0 && !selectedExpirations.contains(exp.getStrExpiration())) {
				continue;
			}

			
			//for all the strikes
			for( OptionPair pair : exp.getExpiration() ) {

				//check with rest of expirations
				for( OptionExpiration chk : expirations ) {

					// chk can be exp itself, but the strike is always found there, so the list
					// being iterated is never added to during its own loop.
					if (!strikeExists(pair.getStrike(), chk)) {

						OptionPair op = new OptionPair();
						op.setStrike(pair.getStrike());

						OptionContract call = new OptionContract();
						OptionContract put = new OptionContract();

						// Fake legs get an empty symbol and are not put into the contracts map, so
						// snapshots and greeks never reach them.
						call.setFake(true);
						call.setCall(true);
						call.setPut(false);
						call.setStrike(pair.getStrike());
						call.setSymbol("");

						put.setCall(false);
						put.setPut(true);
						put.setStrike(pair.getStrike());
						put.setFake(true);
						put.setSymbol("");

						op.setCall(call);
						op.setPut(put);

						// The expiration string and Date come from the source pair, while the
						// year, month and day fields below come from the target expiration chk.
						op.getCall().setExpirationString(pair.getCall().getExpirationString());
						op.getPut().setExpirationString(pair.getPut().getExpirationString());
						
						
						try {

							Calendar c = Calendar.getInstance();
							c.setTime(chk.getDateExpiration());
							
							op.getCall().setExpirationDate(pair.getCall().getExpirationDate());
							op.getPut().setExpirationDate(pair.getCall().getExpirationDate());

							op.getCall().setExpYearInt(c.get(Calendar.YEAR));
							op.getPut().setExpYearInt(c.get(Calendar.YEAR));

							op.getCall().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));
							op.getPut().setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));

							op.getCall().setExpMonthInt((c.get(Calendar.MONTH) + 1));
							op.getPut().setExpMonthInt((c.get(Calendar.MONTH) + 1));

							op.getCall().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));
							op.getPut().setExpMonthStr(String.valueOf(c.get(Calendar.MONTH) + 1));

							op.getCall().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));
							op.getPut().setExpDayInt(c.get(Calendar.DAY_OF_MONTH));

							op.getCall().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
							op.getPut().setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

						} catch (Exception e) {
							Util.handleException(e);
						}
						
						
						chk.getExpiration().add(op);
					}			
				}
			}
		}
		
		// Appended fakes sit at the end of each list until this sort, which uses OptionPair's
		// natural order.
		for( OptionExpiration exp : expirations ) {
			Collections.sort(exp.getExpiration());
		}
	}
	
	
	/**
	 * Strikes must be exactly equal; 105.0 and 105.0001 count as different strikes.
	 */
	private boolean strikeExists(double strike, OptionExpiration exp) {
		
		for ( OptionPair p : exp.getExpiration() ) {
			if ( Double.compare(strike, p.getStrike()) == 0 ) {
				return true;
			}
		}
		
		return false;
	}

	
	public Map<String, OptionContract> getContracts() {
		return contracts;
	}


	public void setContracts(Map<String, OptionContract> contracts) {
		this.contracts = contracts;
	}


	/**
	 * Recomputes ATM only when the price has moved more than 0.001 from oldStockPrice. For
	 * example, from 100.0 a move to 100.0005 is ignored, but 100.01 recomputes and becomes the new
	 * oldStockPrice.
	 */
	public void updateAtm(double price) {

		int i = 0;
		int ndx = 0;
		
		if (Math.abs(price - oldStockPrice) > 0.001){
			
			for (OptionExpiration exp : expirations ) {
				
				// The first expiration is searched with 0 as its second argument, and the index it
				// returns is passed to every later expiration.
				if (i == 0) {
					ndx = exp.updateAtm(price, 0);
				} else {
					exp.updateAtm(price, ndx);
				}
				
				i++;
				
			}
			
			oldStockPrice = price;					
		}
	}


	/**
	 * Recomputes with the stored oldStockPrice unconditionally, for example after normalization
	 * has added pairs.
	 */
	public void updateAtm() {

		int i = 0;
		int ndx = 0;
		
		for (OptionExpiration exp : expirations ) {
			
			if (i == 0) {
				ndx = exp.updateAtm(oldStockPrice, 0);
			} else {
				exp.updateAtm(oldStockPrice, ndx);
			}
			
			i++;
			
		}
					
	}
	
	
	
	/**
	 * Fetches quotes only for the given expirationsMap keys. Each entry must be a key in that map,
	 * in the yyyy-MM-dd|root form written by loadSeriesWithRoots.
	 */
	public void initWithSnapshot(ArrayList<String> dates) {

		ArrayList<ArrayList<String>> splitArray = new ArrayList<ArrayList<String>>();
		ArrayList<String> tmp;
		
		int ndx = 0;
		tmp = new ArrayList<String>();
		splitArray.add(tmp);

		ArrayList<String> symbols = new ArrayList<String>();
		for( String key : dates ) {
			
			OptionExpiration x = getExpirationsMap().get(key);
			for (OptionPair p : x.getExpiration() ) {
				// Only the call's fake flag is checked, and both legs are added when it is false.
				if(!p.getCall().isFake()) {
					symbols.add(p.getCall().getSymbol());
					symbols.add(p.getPut().getSymbol());
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		
		while (ndx < symbols.size()) {
			sb.append(symbols.get(ndx)).append(",");
			
			ndx++;
			
			// request quotes in batches of 10000 symbols, plus the underlying
			if ((ndx % 10000) == 0 || ndx >= symbols.size()) {
				// call getQuotes
				sb.append(underlying);
				OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotesPost(sb.toString());
				sb.setLength(0);
				// A null response stops all remaining batches, leaving later contracts with their
				// old prices.
				if (rec == null) return;
				if (rec.getQuotes() == null) return;
				if (rec.getQuotes().getQuote() == null) return;
				
				for (Quote q : rec.getQuotes().getQuote() ) {
					
					// Option quotes are matched to contracts by exact symbol; any other quote is
					// checked against the underlying ignoring case.
					if (contracts.containsKey(q.getSymbol())) {
						
						OptionContract c = contracts.get(q.getSymbol());
						
						c.setVolume(q.getVolume());
						c.setAvgVolume(q.getAverageVolume());
						c.setBid(q.getBid());
						c.setAsk(q.getAsk());
						c.setOpenInterest(q.getOpen_interest());
						c.setOpen(q.getOpen());
						// A missing previous close is stored as 0.
						c.setClose(q.getPrevclose() == null ? 0 : q.getPrevclose());
						c.setHigh(q.getHigh());
						c.setLow(q.getLow());
						c.setLastTrade(q.getLast());
						c.setLastTradeSize(q.getLastVolume());
						
						
					} else {
						
						if (q.getSymbol().equalsIgnoreCase(underlying)) {
							
							underlyingBid = q.getBid();
							underlyingAsk = q.getAsk();
							underlyingTrade = q.getLast();
										
							// When the underlying shows no bid and no ask, both are set to the
							// last trade so their midpoint still gives a price.
							if (underlyingBid == 0 && underlyingAsk == 0) {
								underlyingBid = q.getLast();
								underlyingAsk  = q.getLast();
							}
										
						}
						
					}		
				}
			}
		}	
	}

	
	/**
	 * Quotes every contract in the map, in symbol order, batched as in initWithSnapshot(dates).
	 */
	public void initWithSnapshot() {

		ArrayList<ArrayList<String>> splitArray = new ArrayList<ArrayList<String>>();
		ArrayList<String> tmp;

		int ndx = 0;
		tmp = new ArrayList<String>();
		splitArray.add(tmp);

		Object[] con = contracts.values().toArray();

		String symbols = "";
		StringBuilder sb = new StringBuilder();

		while (ndx < con.length) {
			
			// Fake contracts are skipped but still counted in ndx, so a batch can hold fewer than
			// 10000 symbols, and a batch of only fakes still requests the underlying.
			if (!((OptionContract) con[ndx]).isFake()) {

				sb.append(((OptionContract) con[ndx]).getSymbol()).append(",");
			}

			ndx++;
			
			// request quotes in batches of 10000 contracts, plus the underlying
			if ((ndx % 10000) == 0 || ndx >= con.length) {
				// call getQuotes
				sb.append(underlying);
				OEvvetiaQuotes_Rec rec = OptionSeriesUtil.API.getQuotesPost(sb.toString());

				sb.setLength(0);
				if (rec == null) return;
				if (rec.getQuotes() == null) return;
				if (rec.getQuotes().getQuote() == null) return;
				
				for (Quote q : rec.getQuotes().getQuote() ) {
					
					if (contracts.containsKey(q.getSymbol())) {
						
						OptionContract c = contracts.get(q.getSymbol());
						
						c.setVolume(q.getVolume());
						c.setAvgVolume(q.getAverageVolume());
						c.setBid(q.getBid());
						c.setAsk(q.getAsk());
						c.setOpenInterest(q.getOpen_interest());
						c.setOpen(q.getOpen());
						c.setClose(q.getPrevclose() == null ? 0 : q.getPrevclose());
						c.setHigh(q.getHigh());
						c.setLow(q.getLow());
						c.setLastTrade(q.getLast());
						c.setLastTradeSize(q.getLastVolume());

					} else {
						
						if (q.getSymbol().equalsIgnoreCase(underlying)) {
							
							underlyingBid = q.getBid();
							underlyingAsk = q.getAsk();
							underlyingTrade = q.getLast();
										
							if (underlyingBid == 0 && underlyingAsk == 0) {
								underlyingBid = q.getLast();
								underlyingAsk  = q.getLast();
							}
										
						}
					}		
				}
			}
		}	
	}
	
	
	
	/**
	 * Calculates implied volatility and then greeks for each real contract, using the current time
	 * and the midpoints of the underlying and contract quotes. If no snapshot or setter has set
	 * the underlying bid/ask, the underlying price passed is 0.
	 */
	public void initWithGreeks() {

		OGreeks g = new OGreeks();
		for (OptionContract c : contracts.values() ) {
			
			if (c.isFake()) continue;

			g.calcImplied(c, (underlyingAsk + underlyingBid) / 2, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
			g.calcGreeks(c, (underlyingAsk + underlyingBid) / 2, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
		}	
	}

	
	public String getUnderlying() {
		return underlying;
	}

	
	
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}

	
	
	public double getUnderlyingBid() {
		return underlyingBid;
	}

	public void setUnderlyingBid(double underlyingBid) {
		this.underlyingBid = underlyingBid;
	}


	
	public double getUnderlyingAsk() {
		return underlyingAsk;
	}

	public void setUnderlyingAsk(double underlyingAsk) {
		this.underlyingAsk = underlyingAsk;
	}

	
	
	public double getUndrlyingTrade() {
		return underlyingTrade;
	}

	
	public void setUndrlyingTrade(double undrlyingTrade) {
		this.underlyingTrade = undrlyingTrade;
	}

	
	public ArrayList<String> getRoots() {
		return roots;
	}

	
	public void setRoots(ArrayList<String> roots) {
		this.roots = roots;
	}

	
	public Map<String, OptionExpiration> getExpirationsMap() {
		return expirationsMap;
	}


	public void setExpirationsMap(Map<String, OptionExpiration> expirationsMap) {
		this.expirationsMap = expirationsMap;
	}


	public Map<String, ArrayList<String>> getExpirationsForRoot() {
		return expirationsForRoot;
	}


	public void setExpirationsForRoot(Map<String, ArrayList<String>> expirationsForRoot) {
		this.expirationsForRoot = expirationsForRoot;
	}



	/**
	 * Stays at 99999 until loadSeriesWithRoots or the setter changes it.
	 */
	public double getMinStrike() {
		return minStrike;
	}



	public void setMinStrike(double minStrike) {
		this.minStrike = minStrike;
	}



	public double getMaxStrike() {
		return maxStrike;
	}



	public void setMaxStrike(double maxStrike) {
		this.maxStrike = maxStrike;
	}

	
}
