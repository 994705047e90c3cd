/*
 * JPA entity for one row of tbl_optiongrid_settings: a named setting string owned by a trader id,
 * with a default flag and an update timestamp. The id comes from a sequence generator on insert,
 * and the timestamp passes through LocalDateTimeConverter to and from its column while being left
 * out of JSON.
 */
package com.evvetia.tradehawk.db.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.evvetia.tradehawk.util.LocalDateTimeConverter;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "tbl_optiongrid_settings")
public class OGSettingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted and the sequence supplies a value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequenceGenerator")
	@SequenceGenerator(name = "sequenceGenerator")
	private Long id;

	/**
	 * Primitive long, so an unset trader id reads 0, never null.
	 */
	@Column(name = "traderid")
	private long traderid;

	@Column(name = "settingname")
	private String settingname;

	/**
	 * Boxed Boolean: null, true and false are three distinct states.
	 */
	@Column(name = "isdefault")
	private Boolean isdefault;

	@Column(name = "setting")
	private String setting;

	/**
	 * JsonIgnore keeps this timestamp out of Jackson output and input.
	 */
	@Column(name = "updated")
	@JsonIgnore
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime updated;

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

	public String getSettingname() {
		return settingname;
	}

	public void setSettingname(String settingname) {
		this.settingname = settingname;
	}

	public Boolean getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Boolean isDefault) {
		this.isdefault = isDefault;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public LocalDateTime getUpdated() {
		return updated;
	}

	public void setUpdated(LocalDateTime updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		return "OGSetting [id=" + id + ", traderid=" + traderid + ", settingname=" + settingname + ", isDefault="
				+ isdefault + ", setting=" + setting + ", updated=" + updated + "]";
	}

}
