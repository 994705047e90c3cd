/*
 * Callback that receives a message string tagged with a MarketDataMessageTypes value.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.messaging;

public interface MarketDataMessages 

{
	public void onNewOptionEyesMessage(MarketDataMessageTypes messageType, String _message);
}
