/*
 * Exercises the index market data streamer. The constructor loads broker settings, builds a
 * streamer that feeds a shared NoLockMDQueue, subscribes with SPX, then after five seconds adds
 * NDX. run polls that queue forever, printing symbol, previous close and close for each record and
 * sleeping one second whenever the queue is empty.
 */
package com.evvetia.tradehawk.test;

import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.THIndexMarketDataSocketStreamer;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.Util;

public class TestIndexDataStreamer extends Thread
{
	public static void main(String[] args) throws InterruptedException {
		TestIndexDataStreamer s = new TestIndexDataStreamer();
		s.start();
	}

	// Queue filled by the streamer
	public final NoLockMDQueue stockQueue = new NoLockMDQueue(20000);
	
	public THIndexMarketDataSocketStreamer streamer = null;
	
	public TestIndexDataStreamer() throws InterruptedException
	{
		Util.setBrokerSettings();
		
		streamer = new THIndexMarketDataSocketStreamer(stockQueue);

		streamer.addSymbols("SPX,");
		streamer.subscribe ();
		
		// The constructor blocks here for five seconds, so main starts the polling thread only
		// after NDX has also been added.
		Thread.sleep(5000);
		
		streamer.addSymbols("NDX,");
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
				System.out.println("Popped queue: " + data.getSymbol() + ":" + data.getPrevClose() + "," +data.getClose());
			}
		}
	}
}
