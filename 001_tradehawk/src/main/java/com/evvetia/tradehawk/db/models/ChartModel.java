/*
 * JPA entity mapped to public.tbl_charts, with an identity-generated key, the owning trader id and
 * a settings text column, plus plain getters and setters.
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
 * Chart settings of a trader, one row per trader; chartsettings holds the serialized settings text.
 */
@Entity
@Table(name = "tbl_charts", schema = "public")
public class ChartModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer, so it stays null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	/**
	 * Primitive long, so it is 0 when unset and never null.
	 */
	@Column(name = "traderid")
	private long traderId;

	@Column(name = "chartsettings")
	private String chartsettings;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public long getTraderId() {
		return traderId;
	}

	public void setTraderId(long traderId) {
		this.traderId = traderId;
	}

	public String getChartsettings() {
		return chartsettings;
	}

	public void setChartsettings(String chartsettings) {
		this.chartsettings = chartsettings;
	}

	@Override
	public String toString() {
		// Prints the whole settings text.
		return "ChartModel [id=" + id
				+ ", traderId=" + traderId
				+ ", chartsettings=" + chartsettings + "]";
	}

}
