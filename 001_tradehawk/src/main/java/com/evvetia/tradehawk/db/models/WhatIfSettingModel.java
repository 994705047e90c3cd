/*
 * Maps a row of public.tbl_whatif_settings to a JPA entity that links a trader id and an account
 * string to a settings value stored as plain text.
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
 * What-if settings of an account; settings holds the WhatIfSettings JSON.
 */
@Entity
@Table(name = "tbl_whatif_settings", schema = "public")
public class WhatIfSettingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is a boxed Long, so it stays null until the database assigns it on insert. A null id
	 * therefore marks an entity that has not been saved yet.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "traderid")
	private long traderId;

	@Column(name = "account")
	private String account;

	/**
	 * Kept as an unparsed string. Nothing in this class parses or validates any JSON structure
	 * inside it.
	 */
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

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	@Override
	public String toString() {
		return "WhatIfSettingModel [id=" + id
				+ ", traderId=" + traderId
				+ ", account=" + account
				+ ", settings=" + settings + "]";
	}

}
