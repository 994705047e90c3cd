package com.evvetia.tradehawk.settings.user.brokersettings;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.annotations.Expose;

/**
 * The broker session of the current mode (paper or live): trader id, account, names and the
 * polling intervals. Util.setBrokerSettings fills it each session. The bearer token is transient
 * and ignored by Jackson, so it is never stored with the saved user settings.
 */
public class BrokerSettings {

	/**
	 * This is 0 until Util.setBrokerSettings sets it for the session.
	 */
	@Expose
	private long traderId;
	/**
	 * Being transient keeps Gson from writing the token. It starts as "", but setToken can still
	 * store null.
	 */
	private transient String token = "";
	@Expose
	private String account = "";
	@Expose
	private String firstName = "";
	@Expose
	private String lastName = "";
	/**
	 * Orders poll interval in milliseconds (EvvetiaOrderActivities).
	 */
	@Expose
	private long interval = 5000;
	/**
	 * Positions refresh interval in milliseconds (TradePositionActivities).
	 */
	@Expose
	private long positionsRefreshInterval = 10000;

	public long getTraderId() {
		return traderId;
	}

	public void setTraderId(long traderId) {
		this.traderId = traderId;
	}

	@JsonIgnore
	public String getToken() {
		// A null token is returned as "", so callers need no null check.
		return token == null ? "" : token;
	}

	@JsonIgnore
	public void setToken(String token) {
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Never below 500 ms, so a bad saved value cannot make the poll loop spin.
	 */
	public long getInterval() {
		// A saved 0 or -1 reads as 500. The default 5000 is returned unchanged.
		return Math.max(500, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getPositionsRefreshInterval() {
		// The same 500 ms floor applies, so a saved 100 reads as 500.
		return Math.max(500, positionsRefreshInterval);
	}

	public void setPositionsRefreshInterval(long positionsRefreshInterval) {
		this.positionsRefreshInterval = positionsRefreshInterval;
	}
}
