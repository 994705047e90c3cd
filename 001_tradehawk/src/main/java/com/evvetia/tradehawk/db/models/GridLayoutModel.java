/*
 * JPA entity mapped to public.tbl_optiongrid_layouts: an identity-generated key, the trader id, a
 * layout name and the layout text, with plain getters and setters.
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
 * Option grid column layout of a trader; layoutdata holds the columns as JSON. A null id saves a new layout.
 */
@Entity
@Table(name = "tbl_optiongrid_layouts", schema = "public")
public class GridLayoutModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long wrapper, so it stays null until the database assigns it on insert.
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

	@Column(name = "layoutname")
	private String layoutName;

	/**
	 * Text column; the class stores it as given and does not parse it.
	 */
	@Column(name = "layoutdata")
	private String layoutdata;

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

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getLayoutdata() {
		return layoutdata;
	}

	public void setLayoutdata(String layoutdata) {
		this.layoutdata = layoutdata;
	}

	@Override
	public String toString() {
		// Prints the full layout text.
		return "GridLayoutModel [id=" + id
				+ ", traderId=" + traderId
				+ ", layoutName=" + layoutName
				+ ", layoutdata=" + layoutdata + "]";
	}

}
