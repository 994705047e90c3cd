/*
 * Builds an AccountRequest for the given account with its name set to "balances".
 */
package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.requestObjects.AccountRequest;

public class AccountRequestBuilder {

	public static AccountRequest createBalanceRequest(String account) {
		AccountRequest req = new AccountRequest();
		req.setAccount(account);
		req.setName("balances");
		return req;
	}

}
