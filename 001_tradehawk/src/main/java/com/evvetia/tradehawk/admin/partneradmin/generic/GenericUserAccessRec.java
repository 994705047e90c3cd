/*
 * One admin table row per trader. compareTo orders rows by name using String's case-sensitive
 * order, so "Zoe" sorts before "adam".
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

public class GenericUserAccessRec implements Comparable<GenericUserAccessRec>{
	public long tradreId = 0;
	
	public boolean isRoomChat = false;
	public boolean isHasAccess = false;
	public long partnerId;
	public String name = "";
	public String email = "";
	public String phone = "";
	public String lastAccess = "";
	public String accepted = "";
	public int compareTo(GenericUserAccessRec o){
		return this.name.compareTo(o.name);
	}
}
