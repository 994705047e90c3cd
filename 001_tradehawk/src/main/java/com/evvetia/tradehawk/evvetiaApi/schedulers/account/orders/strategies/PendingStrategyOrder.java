/*
 * Holds one pending order's id together with the id and name of the strategy that placed it and
 * the account it belongs to. The constructor and setters take primitive longs, which are boxed
 * into the Long fields, so the id getters never return null.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.strategies;

public class PendingStrategyOrder {
	private Long orderid;
	private Long strategyid;
	private String strategyname;
	private String account;
	
	public PendingStrategyOrder(long orderid,long strategyid,String strategyname,String account) {
		this.orderid=orderid;
		this.strategyid=strategyid;
		this.strategyname=strategyname;
		this.account=account;
	}
	
	public Long getOrderid() {
		return orderid;
	}
	public Long getStrategyid() {
		return strategyid;
	}
	public String getStrategyname() {
		return strategyname;
	}
	public String getAccount() {
		return account;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public void setStrategyid(long strategyid) {
		this.strategyid = strategyid;
	}

	public void setStrategyname(String strategyname) {
		this.strategyname = strategyname;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
