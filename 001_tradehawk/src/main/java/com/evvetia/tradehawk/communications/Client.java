package com.evvetia.tradehawk.communications;

import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.MarketDataSocketStreamer;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.THIndexMarketDataSocketStreamer;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.NoLockQueue;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Set;

/**
 * Owns two market data pipelines, stock and index, each a queue fed by a socket streamer and
 * drained by its own MarketDataHandler thread. Daemon, so it never keeps the JVM alive.
 */
public class Client extends Thread{
	private final NoLockQueue queue = new NoLockQueue(20000);
	private boolean done = false;
	
	/**
	 * Shared between streamer and mdHandler; capacity 20000 records.
	 */
	public final NoLockMDQueue mdQueue = new NoLockMDQueue(20000); //market data queue for streaming.
	public final NoLockMDQueue imdQueue = new NoLockMDQueue(20000); //index market data queue for streaming.
	static MarketDataEvents mdEvents = null;
	public MarketDataHandler mdHandler = null;
	public MarketDataSocketStreamer streamer = null;	
	
	static MarketDataEvents imdEvents = null;
	public MarketDataHandler imdHandler = null;
	public THIndexMarketDataSocketStreamer istreamer = null;	
	public String version = "";
	public String evvetiaToken = "";
	public int traderId = 0;
	
	/**
	 * Both handler threads start here, before any subscriber is added, so they begin polling empty
	 * queues straight away.
	 */
	public Client(){
		this.setDaemon(true);
		this.setName("Client");
		mdHandler = new MarketDataHandler(mdQueue);
		mdHandler.start();
		streamer = new MarketDataSocketStreamer(mdQueue);
		
		imdHandler = new MarketDataHandler(imdQueue);
		imdHandler.start();
		istreamer = new THIndexMarketDataSocketStreamer(imdQueue);
	}
	
	/**
	 * Replaces both streamers, but the handlers and queues stay, so subscribers registered earlier
	 * keep receiving data.
	 */
	public void startStreamer(){
		streamer = new MarketDataSocketStreamer(mdQueue);
		istreamer = new THIndexMarketDataSocketStreamer(imdQueue);
	}
	
	public void streamerSubscribe(){
		streamer.subscribe();
		istreamer.subscribe();
	}
	
	public void indexstreamerSubscribe(){
		istreamer.subscribe();
	}
	
	public void disconenct(){
	}
	
	/**
	 * Polls every 10 ms when the queue is empty. Each popped string must be at least 4 characters
	 * long, or substring throws.
	 */
	public void run(){
		String s = "";
		String tmp = "";
		while(!done){
			s = queue.PopElement();
			if (s != null) {
				tmp = s.substring(0, 4);
				
			}
			else
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					Util.handleException(e1);
				}
			
		}
	}

	/**
	 * The same listener is registered under KEY with both handlers, so later stock or index
	 * subscriptions can find it in either one.
	 */
	public void addStockSubscriber(MarketDataEvents eventsListener, String KEY) {
		mdHandler.addSubscriber(KEY, eventsListener);
		imdHandler.addSubscriber(KEY, eventsListener);
		}

	public void removeStockSubscriber(MarketDataEvents eventsListener, String KEY){
		mdHandler.removeSubscriber(KEY,eventsListener);
		imdHandler.removeSubscriber(KEY,eventsListener);
	}
	
	/**
	 * symbols is a comma separated list. Each symbol in Util.SYMBOLS goes to the index stream and
	 * the rest go to the stock stream. For example, with SPX listed and AAPL not, "AAPL,SPX" gives
	 * "AAPL," for stocks and "SPX," for indexes.
	 */
	public void addStockSubscription(MarketDataEvents eventsListener, String symbols){
		String indexSymbols = "";
		String stockSymbols = "";
		String[] data = symbols.split(",");
		// If we have a symbol that is an index symbol, then put them in a single string, and send them to
		// IMDHandler.
		// TODO For now just use an index stream listener to get data on an index symbol.
		// need to ultimately get data for index options.
		for (String tmp : data)
		{
			if(Util.SYMBOLS.contains(tmp))
				indexSymbols = (indexSymbols + tmp + ",");
			else
				stockSymbols = (stockSymbols + tmp + ",");
		}
		// Both lists keep a trailing comma, so a list is empty only when nothing was routed to it.
		if (stockSymbols.length() > 0)  //if all symbols were added to the index list, then this string will be zero length.
		{
			mdHandler.addSubscription(eventsListener,stockSymbols);
			streamer.addSymbols(stockSymbols);
		}
		if (indexSymbols.length() > 0){
			imdHandler.addSubscription(eventsListener,indexSymbols);
			istreamer.addSymbols(indexSymbols);
		}
		// In paper trading, index symbols are still subscribed; the user is only told they need
		// live trading.
		if (Util.isPaperTrading && indexSymbols.length()>0){
			// This was a selection of a index symbol, give the user a notification
			// directing them to live.
			final String tmp = indexSymbols;
			// Notifications are Swing work and must run on the event dispatch thread.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable(){
				@Override
				public void run() {
					// Drops the trailing comma, so "SPX,VIX," is shown as "SPX,VIX".
					NotificationManager.showNotification(null, tmp.substring(0,tmp.length()-1) + " is only available in live trading.", NotificationIcon.error.getIcon());
				}
			});
			
		}
	}

	/**
	 * Interest is removed from both handlers first; a symbol is dropped from a stream only if no
	 * listener remains interested in it.
	 */
	public void removeStockSubscription(MarketDataEvents eventsListener, String symbols){
		mdHandler.removeSubscription(eventsListener,symbols);
		imdHandler.removeSubscription(eventsListener,symbols);
		String[] data = symbols.split(",");
		for (String removeStr : data)
		{
			if (mdHandler.noOneIsListeningStock(removeStr))
					streamer.delSymbols(removeStr);
			if (imdHandler.noOneIsListeningStock(removeStr))
					istreamer.delSymbols(removeStr);
		}
	}

	/**
	 * Moves the listener from its old comma separated list to the given symbols, unless the list is
	 * unchanged; returns the new list for the caller to keep as its old one.
	 */
	public String replaceStockSubscription(MarketDataEvents eventsListener, String oldSymbols, Set<String> symbols) {
		String str = String.join(",", symbols);
		if (!str.equals(oldSymbols)) {
			if (!oldSymbols.isEmpty())
				removeStockSubscription(eventsListener, oldSymbols);
			if (!str.isEmpty())
				addStockSubscription(eventsListener, str);
		}
		return str;
	}

	// TODO Expand this to not only remove all stocks, but also index and options streams.
	public void removeAllSubscriptions(MarketDataEvents eventsListener){
		// Only the stock handler's interests are cleared here. Both streams drop a symbol as soon
		// as no stock listener wants it, even if an index listener still does.
		ArrayList<String> tmp = mdHandler.removeAllSubscriptions(eventsListener);
		// Null means the listener was never registered with mdHandler.
		if (tmp != null)
			for (String symbol : tmp){
				if (mdHandler.noOneIsListeningStock(symbol)){
					streamer.delSymbols(symbol);
					istreamer.delSymbols(symbol);
				}
			}

	}

	public void addIndexSubscriber(MarketDataEvents eventsListener, String KEY) {
		imdHandler.addSubscriber(KEY, eventsListener);
		}

	public void removeIndexSubscriber(MarketDataEvents eventsListener, String KEY){
		imdHandler.removeSubscriber(KEY,eventsListener);
	}
	
	/**
	 * The symbols are passed unsplit to both the handler and the index streamer.
	 */
	public void addIndexSubscription(MarketDataEvents eventsListener, String symbols){
		imdHandler.addSubscription(eventsListener,symbols);
		istreamer.addSymbols(symbols);
	}

	public void removeIndexSubscription(MarketDataEvents eventsListener, String symbols){
		imdHandler.removeSubscription(eventsListener,symbols);
		String[] data = symbols.split(",");
		for (String removeStr : data)
		{
			if (imdHandler.noOneIsListeningStock(removeStr))
					istreamer.delSymbols(removeStr);
		}
	}

	// TODO Expand this to not only remove all stocks, but also index and options streams.
	public void removeAllTHSubscriptions(MarketDataEvents eventsListener){
		ArrayList<String> tmp = imdHandler.removeAllSubscriptions(eventsListener);
		if (tmp != null)
			for (String symbol : tmp){
				if (imdHandler.noOneIsListeningStock(symbol)){
					istreamer.delSymbols(symbol);
				}
			}

	}

}
