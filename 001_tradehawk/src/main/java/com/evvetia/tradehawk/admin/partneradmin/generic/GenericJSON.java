/*
 * Gson shape of a trader's access rights; a missing field stays false.
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

public class GenericJSON {

	public boolean isRoomChat;

	public GenericJSON() {
		super();
		this.isRoomChat = false;
	}
}
