/*
 * JPA entity mapped to public.tbl_generic_settings: an identity-generated key, the trader id, a
 * key string and its setting text, with plain accessors.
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
 * Key/value setting of a trader (ORDERHISTORY, TOWER*, WHATIFTABS ...); a save replaces the value stored under the same trader and key.
 */
@Entity
@Table(name = "tbl_generic_settings", schema = "public")
public class GenericSettingsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long wrapper, null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Primitive long, so it is 0 when unset and never null.
	 */
	@Column(name = "traderid")
	private long traderid;

	/**
	 * Mapped to a column literally named "key"; it holds the setting's name.
	 */
	@Column(name = "key")
	private String key;

	@Column(name = "setting")
	private String setting;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getTraderid() {
		return traderid;
	}

	public void setTraderid(long traderid) {
		this.traderid = traderid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	@Override
	public String toString() {
		// Prints the full setting text.
		return "GenericSettingsModel [id=" + id
				+ ", traderid=" + traderid
				+ ", key=" + key
				+ ", setting=" + setting + "]";
	}

}
