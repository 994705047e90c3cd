/*
 * Public-field subscriber record; toString gives "first last, userName, id", leaving out password,
 * flag and promo code.
 */
package com.evvetia.tradehawk.admin;

public class SubscriptionRec {
	public String firstName;
	public String lastName;
	public String password;
	public String userName;
	public int id;
	public boolean isTradehawkLivetradingEnabled;
	public String promocode;
	@Override
	public String toString() {
		return firstName+" "+lastName+", "+userName+", "+id;
	}
}
