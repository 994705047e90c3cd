/*
 * Shape that Gson writes into accessrights; the field names become the JSON keys.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

public class TraderOasisJSON {
	public boolean isLiveTrading;
	public boolean isPaperTrading;
	public boolean isRoomChat;
}
