/*
 * Runs as a daemon thread that polls one market data queue and fans each record out to registered
 * subscribers, each of which filters by the symbols it has declared interest in. Subscribers live
 * in a key-ordered map, and every method locks on that map, so registration, interest changes and
 * publishing never overlap. A caller must register a subscriber with addSubscriber before
 * addSubscription can attach symbols to it. The noOneIsListening checks let the caller decide when
 * a symbol can be dropped from its stream.
 */
package com.evvetia.tradehawk.communications;

import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataSubscriber;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MarketDataHandler extends Thread {
	NoLockMDQueue queue;
	/**
	 * Keyed by the caller's KEY; a second addSubscriber with the same key replaces the earlier
	 * entry, and that entry's symbol interests go with it.
	 */
	Map<String, MarketDataSubscriber> subscribers = new TreeMap<String, MarketDataSubscriber>();
	
	public MarketDataHandler(NoLockMDQueue q) {
		queue = q;
		this.setDaemon(true);
		this.setName("MarketDataHandler");
	}

	/**
	 * Records of type quote, trade or summary go to the one matching callback. Any other type,
	 * including null, is treated as a price record and replayed to each interested subscriber as
	 * summary, quote and trade in turn.
	 */
	private void publish(OEvvetiaMarketData_Rec rec) {
		synchronized(subscribers) {
			try {
				if (rec.getType() == null)
					System.out.println("NULL TYPE");
				if (rec.getType() != null &&  (rec.getType().equalsIgnoreCase("timesale") 
						|| rec.getType().equalsIgnoreCase("quote")
						|| rec.getType().equalsIgnoreCase("trade")
						|| rec.getType().equalsIgnoreCase("summary"))){ //proxy for a streaming record that includes all options data.

					for (Map.Entry<String, MarketDataSubscriber> entry : subscribers.entrySet()) {
						MarketDataSubscriber subscriber = entry.getValue();
						if (subscriber == null)
							continue;
						if (rec.getType().equalsIgnoreCase("quote")){
							if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onQuote(rec);
						}
						else
						if (rec.getType().equalsIgnoreCase("trade")){
							if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onTrade(rec);
						}
						else
						if (rec.getType().equalsIgnoreCase("timesale")){
							// need to do something meaningful here.
							int i = 0;
						}
						else
						if (rec.getType().equalsIgnoreCase("summary")){
							if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onSummary(rec);
						}
					}
				} else //proxy for a streaming record that is just price data.
				{
					// The same record object is mutated for every subscriber, so after this loop
					// its type is left as trade and its close holds the previous close.
					for (Map.Entry<String, MarketDataSubscriber> entry : subscribers.entrySet()) {
						MarketDataSubscriber subscriber = entry.getValue();
						if (subscriber == null)
							continue;
						//Translate the price record into summary, quote and trade events.
						rec.setClose(rec.getPrevClose());
						/* Process summary first, trade last */
						rec.setType("summary");
						if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onSummary(rec);
						
					
						rec.setType("quote");
						if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onQuote(rec);
						
						rec.setType("trade");
						if (subscriber.isInterested(rec.getSymbol()))
								subscriber.getSubscriber().onTrade(rec);
						
					}
				}
			} catch (Exception e) {
				// An exception from any subscriber callback ends delivery of this record to the
				// subscribers after it in the map.
				Util.handleException(e);
			}
		}
	}

	public void addSubscriber(String KEY, MarketDataEvents subscriber) {
		synchronized(subscribers) {
			MarketDataSubscriber s = new MarketDataSubscriber(subscriber);
			try {
				subscribers.put(KEY, s);
			} catch (Exception ex) {
				Util.handleException(ex);
			}
		}
	}

	public void removeSubscriber(String KEY, MarketDataEvents subscriber) {
		synchronized(subscribers) {
			if (subscribers.containsKey(KEY))
				subscribers.remove(KEY);
		}
	}

	/**
	 * Splits the comma separated list, so "AAPL,MSFT" adds two interests. The listener must
	 * already be registered under its getKey(); otherwise nothing is added and a message is
	 * printed.
	 */
	public void addSubscription(MarketDataEvents subscriber, String symbols) {
		synchronized(subscribers) {
			if (subscribers.containsKey(subscriber.getKey())){
				String[] data = symbols.split(",");
				MarketDataSubscriber sub = subscribers.get(subscriber.getKey());
				for (String symbol : data)
				sub.addInterest(symbol);
			} else
				System.out.println("Client not in list of subscribers");
		}		
		
	}

	public void removeSubscription(MarketDataEvents subscriber, String symbols) {
		synchronized(subscribers) {
			if (subscribers.containsKey(subscriber.getKey())){
				String[] data = symbols.split(",");
				MarketDataSubscriber sub = subscribers.get(subscriber.getKey());
				for (String symbol : data)
					sub.removeInterest(symbol);
			}

		}
	}

	/**
	 * Returns whatever removeAllInterest reports for this listener, or null when the listener's
	 * key is not registered.
	 */
	public ArrayList<String> removeAllSubscriptions(MarketDataEvents subscriber) {
		synchronized(subscribers) {
			if (subscribers.containsKey(subscriber.getKey())){
				MarketDataSubscriber sub = subscribers.get(subscriber.getKey());
				return sub.removeAllInterest();
			}

		}
		return null;
	}

	/**
	 * True only if no registered subscriber is interested in the symbol; an empty map gives true.
	 */
	public boolean noOneIsListeningStock(String symbol) {
		synchronized(subscribers) {
			for (Map.Entry<String, MarketDataSubscriber> entry : subscribers.entrySet()) {
				MarketDataSubscriber s = entry.getValue();
				if (s.isInterested(symbol))
					return false;
			}		
		}
		return true;
	}   
	
	
	/**
	 * Same scan as noOneIsListeningStock, but against option interests.
	 */
	public boolean noOneIsListeningOptions(String symbol) {
		synchronized(subscribers) {
			for (Map.Entry<String, MarketDataSubscriber> entry : subscribers.entrySet()) {
				MarketDataSubscriber s = entry.getValue();
				if (s.isInterestedOptions(symbol))
					return false;
			}		
		}
		return true;
	}   
	
	
	public void removeAllOptions(MarketDataEvents subscriber) {
		synchronized(subscribers) {
			if (subscribers.containsKey(subscriber.getKey())){
				MarketDataSubscriber sub = subscribers.get(subscriber.getKey());
				sub.removeAllOptionInterest();
			}

		}
	}

	/**
	 * Polls without blocking and sleeps 10 ms when the queue is empty; the loop never exits and
	 * keeps running after any exception.
	 */
	public void run() {
		OEvvetiaMarketData_Rec rec = null;
		while(true) {
			try {
				rec = queue.PopElement();
				if (rec == null) {
					try { Thread.sleep(10); } catch (InterruptedException ex) {}
				} else {
					publish(rec);
					//Give the GUI data on the queue size
					Util.mdCount = queue.getSize();
					Util.hasMDUpdated = true;  //Notify pink dot
				}
			} catch (Exception ex) {

			}
		}
	}
}
