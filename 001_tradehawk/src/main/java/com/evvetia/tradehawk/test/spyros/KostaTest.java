/*
 * Program entry point; it only constructs a SelectDestination.
 */
package com.evvetia.tradehawk.test.spyros;

public class KostaTest 
{
	 public static void main(String argv[]) 
	 {
		 new SelectDestination();
	 } 
}
