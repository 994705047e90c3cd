/*
 * Public-field trader account record, filled field by field or through the full constructor;
 * toString shows first and last name, user name and id.
 */
package com.evvetia.tradehawk.admin;

public class TraderRec {
	public String firstName;
	public String lastName;
	public String password;
	public String userName;
	public int id;
	public boolean isTradehawkLivetradingEnabled;
	public String promoCode;
	public long partnerid;
	public String account;
	public String uuid;
	public String email;
	public TraderRec(){
		
	}
	/**
	 * Argument order differs from field order: password comes after the live-trading flag, and
	 * partnerid, account, uuid and email follow promoCode.
	 */
	public TraderRec(String firstName,
	String lastName,
	String userName,
	int id,
	boolean isTradehawkLiveTradingEnabled,
	String password,
	String promoCode,
	long partnerid,
	String account,
	String uuid,String email){
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
		this.id = id;
		this.isTradehawkLivetradingEnabled = isTradehawkLiveTradingEnabled;
		this.password = password;
		this.promoCode = promoCode;
		this.partnerid = partnerid;
		this.account = account;
		this.uuid = uuid;
		this.email = email;
	}
	@Override
	public String toString() {
		return firstName+" "+lastName+", "+userName+", "+id;
	}
}
