/*
 * Callback contract: a listener exposes a key and receives trade, quote and summary records, each
 * as an OEvvetiaMarketData_Rec.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.messaging;

import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;

public interface MarketDataEvents
{
	public String getKey(); 
	public void onTrade(OEvvetiaMarketData_Rec data_Rec); 
	public void onQuote(OEvvetiaMarketData_Rec data_Rec); 
	public void onSummary(OEvvetiaMarketData_Rec data_Rec); 
}
