/*
 * Enumerates order kinds; getEvvetiaOrderType matches only the exact lowercase name and returns
 * null for anything else, null included.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

public enum EvvetiaOrderType {
	equity, option, combo, multileg, otoco, oco, oto, cash;
	
	public static EvvetiaOrderType getEvvetiaOrderType(String val){
		try{
			return EvvetiaOrderType.valueOf(val);
		}catch(Exception e){
			return null;
		}
	}		
}
