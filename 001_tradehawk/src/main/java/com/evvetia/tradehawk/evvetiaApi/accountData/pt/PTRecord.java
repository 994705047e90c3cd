/*
 * Mutable holder of a uuid, account number and token in public fields.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.pt;

public class PTRecord {

	public String uuid;
	public String accountNumber;
	public String token;

	public PTRecord(){

	}
}
