/*
 * Exercises the stock market data streamer. The constructor loads broker settings, sets the
 * command center flag, subscribes and adds IBM. After five seconds it closes the underlying
 * streamer, then after five more adds TSLA, AAPL and C. run polls the shared queue forever,
 * printing each record's last price and sleeping one second when the queue is empty.
 */
package com.evvetia.tradehawk.test;

import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.MarketDataSocketStreamer;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.Util;

public class TestSockStreamer extends Thread
{
	public static void main(String[] args) throws InterruptedException {
		TestSockStreamer s = new TestSockStreamer();
		s.start();
	}

	// Queue filled by the streamer
	public final NoLockMDQueue stockQueue = new NoLockMDQueue(20000);
	
	public MarketDataSocketStreamer streamer = null;
	
	public TestSockStreamer() throws InterruptedException
	{
		Util.setBrokerSettings();
		Util.hasCommandCenterLoaded = true;
		
		streamer = new MarketDataSocketStreamer(stockQueue);
		streamer.subscribe ();
		
		streamer.addSymbols("IBM,");
		
		// Both waits run inside the constructor, so main only starts the polling thread about ten
		// seconds later.
		Thread.sleep(5000);
		
		streamer.getStreamer().close();
		
		Thread.sleep(5000);
		
		streamer.addSymbols("TSLA, AAPL, C,");
	}
	
	public void run() 
	{
		while (true) 
		{
			OEvvetiaMarketData_Rec data = stockQueue.PopElement();
			if ( data == null )  // queue empty, wait
			{
				try 
				{
					sleep(1000);
				}
				catch (InterruptedException e) 
				{
					Util.handleException(e);
				}
			}
			else
			{
				System.out.println("Popped queue: " + data.getLast());
			}
		}
	}
}
