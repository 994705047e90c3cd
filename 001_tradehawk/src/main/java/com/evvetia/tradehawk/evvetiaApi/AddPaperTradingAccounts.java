/*
 * Entry point whose main is empty, so running it does nothing.
 */
package com.evvetia.tradehawk.evvetiaApi;

public class AddPaperTradingAccounts
{
	public static void main(String[] args)
	{
	}
}
