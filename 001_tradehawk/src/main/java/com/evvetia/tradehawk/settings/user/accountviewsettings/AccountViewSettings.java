/*
 * Holds the account display preferences: two visibility flags, both on by default, and a map of
 * account nicknames. The fields marked Expose are the ones Gson writes and reads when it is set to
 * honour that annotation.
 */
package com.evvetia.tradehawk.settings.user.accountviewsettings;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class AccountViewSettings {

	@Expose
	private boolean isAccountInfoVisible = true;
	@Expose
	private boolean	isAccountBalanceInfoVisible=true;
	/**
	 * Keys are account numbers, which the settings panel takes from the text before the first
	 * space of a combo entry. The getter returns this live map, so a put through it changes the
	 * settings directly.
	 */
	@Expose
	private Map<String,String> nickNames = new HashMap<String, String>();
	
	
	
 
	public boolean isAccountInfoVisible() {
		return isAccountInfoVisible;
	}

	public boolean isAccountBalanceInfoVisible() {
		return isAccountBalanceInfoVisible;
	}

	public void setAccountInfoVisible(boolean isAccountInfoVisible) {
		this.isAccountInfoVisible = isAccountInfoVisible;
	}

	public void setAccountBalanceInfoVisible(boolean isAccountBalanceInfoVisible) {
		this.isAccountBalanceInfoVisible = isAccountBalanceInfoVisible;
	}

	public Map<String,String> getNickNames() {
		return nickNames;
	}

	public void setNickNames(Map<String,String> nickNames) {
		this.nickNames = nickNames;
	}
}
