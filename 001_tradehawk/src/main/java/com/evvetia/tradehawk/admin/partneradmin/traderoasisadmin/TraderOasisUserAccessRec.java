/*
 * Holds one trader's access row: its flags, contact details and display strings. The last-access
 * fields show n/a until they are set. Rows sort by name, ignoring case, because both names are
 * upper-cased before the compare.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

public class TraderOasisUserAccessRec implements Comparable<TraderOasisUserAccessRec> {
	public long tradreId = 0l;
	public boolean isCustomer = false;
	public boolean isPaperTrading = false;
	public boolean isLiveTrading = false;
	public boolean isRoomChat = false;
	public String name = "";
	public String phone = "";
	public String email = "";
	public String firstAccess = "";
	public String accepted = "";
	public String modified = "";
	public String ptLastAccess = "n/a";
	public String liveLastAccess = "n/a";
	
	@Override
	public int compareTo(TraderOasisUserAccessRec o) {
		return name.toUpperCase().compareTo(o.name.toUpperCase());
	}
}
