/*
 * Maps a row of public.tbl_strategies to a JPA entity. Each row is a named strategy saved for one
 * trader id and account string, with its JSON payload, a real-or-simulated flag, a text deletion
 * marker and a last-update timestamp. The getters and setters pass values through unchanged.
 */
package com.evvetia.tradehawk.db.models;

import com.fasterxml.jackson.databind.JsonNode;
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
 * Saved strategy of a trader and account. deleted is the text "true" or "false"; data holds the StrategiesData JSON tree.
 */
@Entity
@Table(name = "tbl_strategies", schema = "public")
public class StrategyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns id on insert through an identity column. Until the entity is persisted,
	 * the primitive field reads 0, which cannot be told apart from a real id of 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private long id;

	@Column(name = "traderid")
	private long traderId;

	@Column(name = "account")
	private String account;

	@Column(name = "name")
	private String name;

	@Column(name = "comments")
	private String comments;

	/**
	 * toString embeds this whole tree, so log lines grow with the size of the strategy data.
	 */
	@Column(name = "data")
	private JsonNode data;

	@Column(name = "isreal")
	private boolean isReal;

	/**
	 * deleted is text, so it has to be compared as a string. A null value matches neither "true"
	 * nor "false".
	 */
	@Column(name = "deleted")
	private String deleted;

	/**
	 * The Jackson deserializer lets updated be read from ISO-8601 date-time text when this entity
	 * is built from JSON. It has no part in how JPA stores the column.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public JsonNode getData() {
		return data;
	}

	public void setData(JsonNode data) {
		this.data = data;
	}

	public boolean getIsReal() {
		return isReal;
	}

	public void setIsReal(boolean isReal) {
		this.isReal = isReal;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public LocalDateTime getUpdated() {
		return updated;
	}

	public void setUpdated(LocalDateTime updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		return "StrategyModel [id=" + id
				+ ", traderId=" + traderId
				+ ", account=" + account
				+ ", name=" + name
				+ ", comments=" + comments
				+ ", data=" + data
				+ ", isReal=" + isReal
				+ ", deleted=" + deleted
				+ ", updated=" + updated + "]";
	}

}
