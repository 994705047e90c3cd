/*
 * JPA entity mapped to public.tbl_custom_spreads, with an identity-generated key, the trader id, a
 * data text column and two timestamps. Jackson annotations on the timestamps let the same class be
 * read from JSON.
 */
package com.evvetia.tradehawk.db.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One custom spread of a trader. An id of 0 saves a new row; data holds the CustomSpread JSON.
 */
@Entity
@Table(name = "tbl_custom_spreads", schema = "public")
public class CustomSpreadModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an entity that was never saved holds 0 rather than null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private long id;

	/**
	 * Primitive long, so it is 0 when unset and never null.
	 */
	@Column(name = "traderid")
	private long traderid;

	@Column(name = "data")
	private String data;

	/**
	 * The Jackson deserializer applies only when the object is read from JSON; the JPA column
	 * mapping is unaffected.
	 */
	@Column(name = "entered")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime entered;

	/**
	 * Read from JSON the same way as entered.
	 */
	@Column(name = "updated")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime updated;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTraderid() {
		return traderid;
	}

	public void setTraderid(long traderid) {
		this.traderid = traderid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public LocalDateTime getEntered() {
		return entered;
	}

	public void setEntered(LocalDateTime entered) {
		this.entered = entered;
	}

	public LocalDateTime getUpdated() {
		return updated;
	}

	public void setUpdated(LocalDateTime updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// Includes the full data text and both timestamps.
		return "CustomSpreadModel [id=" + id
				+ ", traderid=" + traderid
				+ ", data=" + data
				+ ", entered=" + entered
				+ ", updated=" + updated + "]";
	}

}
