/*
 * JPA entity mapped to public.tbl_portfolios. It holds an identity-generated key, the trader id,
 * account number, group name, a data text column and an update timestamp that Jackson can read
 * from JSON. It has plain getters and setters.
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
 * Portfolio groups of an account; data holds the whole group list as JSON.
 */
@Entity
@Table(name = "tbl_portfolios", schema = "public")
public class PortfolioModel implements Serializable {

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
	private long traderId;

	/**
	 * A string rather than a number, so any leading zeros are kept.
	 */
	@Column(name = "accountnumber")
	private String accountNumber;

	@Column(name = "groupname")
	private String groupname;

	/**
	 * Text column; the class stores it as given and does not parse it.
	 */
	@Column(name = "data")
	private String data;

	/**
	 * The deserializer affects only reading from JSON; the JPA mapping is unaffected.
	 */
	@Column(name = "updated")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime updated;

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

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public LocalDateTime getUpdated() {
		return updated;
	}

	public void setUpdated(LocalDateTime updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// Includes the full data text, which can be long.
		return "PortfolioModel [id=" + id
				+ ", traderId=" + traderId
				+ ", accountNumber=" + accountNumber
				+ ", groupname=" + groupname
				+ ", data=" + data
				+ ", updated=" + updated + "]";
	}

}
