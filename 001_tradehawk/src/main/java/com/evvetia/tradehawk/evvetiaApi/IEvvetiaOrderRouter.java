/*
 * Callback that receives each order router message as a string.
 */
package com.evvetia.tradehawk.evvetiaApi;

public interface IEvvetiaOrderRouter
{
	void onOrderRouterMessage(String msg);
}
