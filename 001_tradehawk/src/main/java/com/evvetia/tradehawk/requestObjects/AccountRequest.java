package com.evvetia.tradehawk.requestObjects;

/**
 * An asynchronous request on one account: name is the endpoint below accounts/{account}/, e.g.
 * "balances".
 */
public class AccountRequest {
	/**
	 * account fills the {account} part of the path, so a "balances" request goes to
	 * accounts/{account}/balances.
	 */
	private String account;
	private String name;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
