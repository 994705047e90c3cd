/*
 * Keeps four sets of symbols that one MarketDataEvents listener wants: plain symbols, whole option
 * symbols, single options and option trades. Each TreeMap maps a symbol to itself, upper-cased on
 * every add and remove, so the maps behave as sorted sets. The add, remove and lookup methods are
 * synchronized on the instance, so threads that query interest and threads that change it use one
 * lock. The listener reference is read and written without that lock.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.messaging;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MarketDataSubscriber extends Thread
{
	private MarketDataEvents subscriber = null; 
	private Map<String, String> subscriptions = new TreeMap<String, String>(); 
	private Map<String, String> optionSubscriptions = new TreeMap<String, String>(); 
	private Map<String, String> singleOptionSubscriptions = new TreeMap<String, String>(); 
	private Map<String, String> optionTradeSubscriptions = new TreeMap<String, String>(); 
	
	public MarketDataSubscriber(MarketDataEvents _subscriber)
	{
		setSubscriber(_subscriber);
	}
	
	/**
	 * Looks up the argument as given, without upper-casing, so callers must pass upper-case
	 * symbols; after addInterest("aapl") stores "AAPL", isInterested("aapl") returns false.
	 */
	public synchronized boolean isInterested(String _symbol)
	{
		 return subscriptions.containsKey(_symbol);
	}
	
	public synchronized void addInterest(String symbol)
	{
		subscriptions.put(symbol.toUpperCase(), symbol.toUpperCase());
	}
	
	public synchronized void removeAllOptionTradeInterest()
	{
		optionTradeSubscriptions.clear();
	}
	
	public synchronized void removeAllOptionInterest()
	{
		optionSubscriptions.clear();
		singleOptionSubscriptions.clear();
	}
	
	/**
	 * Upper-cases before the lookup, so removal ignores case, and an unknown symbol changes
	 * nothing; the remove methods below follow the same rule.
	 */
	public synchronized void removeInterest(String symbol)
	{
		if (subscriptions.containsKey(symbol.toUpperCase()))
		{
			subscriptions.remove(symbol.toUpperCase());
		}
	}
	
	/**
	 * Copies the values in ascending TreeMap order before clearing, so the caller gets the former
	 * plain subscriptions sorted. The option maps are left as they are, and an empty map yields an
	 * empty list.
	 */
	public synchronized ArrayList<String> removeAllInterest()
	{
		ArrayList<String> tmp = new ArrayList<>();
		for (Map.Entry<String, String> entry : subscriptions.entrySet()) 
			tmp.add(entry.getValue());
		
		subscriptions.clear();
		
		return tmp;
	}
	
	/**
	 * This checks optionTradeSubscriptions and does not upper-case its argument.
	 */
	public synchronized boolean isInterestedOptionsTrades(String occSymbol)
	{
		return optionTradeSubscriptions.containsKey(occSymbol);
	}
	
	/**
	 * True if the symbol is in either optionSubscriptions or singleOptionSubscriptions; like the
	 * other lookups, it does not upper-case its argument.
	 */
	public synchronized boolean isInterestedOptions(String occSymbol)
	{
		return optionSubscriptions.containsKey(occSymbol) || singleOptionSubscriptions.containsKey(occSymbol);
	}
	
	// For whole OCC
	public synchronized void addOptionInterest(String occSymbol)
	{
		optionSubscriptions.put(occSymbol.toUpperCase(), occSymbol.toUpperCase());
	}
	
	public synchronized void addOptionTradeInterest(String occSymbol)
	{
		optionTradeSubscriptions.put(occSymbol.toUpperCase(), occSymbol.toUpperCase());
	}
	
	public synchronized void removeOptionInterest(String occSymbol)
	{
		if (optionSubscriptions.containsKey(occSymbol.toUpperCase()))
		{
			optionSubscriptions.remove(occSymbol.toUpperCase());
		}
	}
	
	public synchronized void removeOptionTradeInterest(String occSymbol)
	{
		if (optionTradeSubscriptions.containsKey(occSymbol.toUpperCase()))
		{
			optionTradeSubscriptions.remove(occSymbol.toUpperCase());
		}
	}
	
	public synchronized boolean isInterestedSingleOption(String occSymbol)
	{
		 return singleOptionSubscriptions.containsKey(occSymbol);
	}
	
	public synchronized void addSingleOptionInterest(String symbol)
	{
		singleOptionSubscriptions.put(symbol.toUpperCase(), symbol.toUpperCase());
	}
	
	public synchronized void removeSingleOptionInterest(String symbol)
	{
		if (singleOptionSubscriptions.containsKey(symbol.toUpperCase()))
		{
			singleOptionSubscriptions.remove(symbol.toUpperCase());
		}
	}
	
	public MarketDataEvents getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(MarketDataEvents subscriber) {
		this.subscriber = subscriber;
	}

}
