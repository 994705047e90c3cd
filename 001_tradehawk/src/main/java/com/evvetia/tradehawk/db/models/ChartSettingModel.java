/*
 * JPA entity mapped to public.tbl_chart_settings, holding an identity-generated key, the trader
 * id, account and key strings, and the settings text, with plain accessors.
 */
package com.evvetia.tradehawk.db.models;


import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Chart drawings of a trader and account stored under a key; settings holds the serialized drawings.
 */
@Entity
@Table(name = "tbl_chart_settings", schema = "public")
public class ChartSettingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long wrapper, null until the database assigns the value on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Primitive long, so it is 0 when unset and never null.
	 */
	@Column(name = "traderid")
	private long traderId;

	@Column(name = "account")
	private String account;

	/**
	 * Mapped to a column literally named "key".
	 */
	@Column(name = "key")
	private String key;

	@Column(name = "settings")
	private String settings;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getTraderId() {
		return traderId;
	}

	public void setTraderId(long traderId) {
		this.traderId = traderId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	@Override
	public String toString() {
		// Prints the full settings text, which can be long.
		return "ChartSettingModel [id=" + id
				+ ", traderId=" + traderId
				+ ", account=" + account
				+ ", key=" + key
				+ ", settings=" + settings + "]";
	}

}
