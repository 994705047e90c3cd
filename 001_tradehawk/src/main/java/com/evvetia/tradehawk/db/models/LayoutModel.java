/*
 * JPA entity mapped to public.tbl_layouts: an identity-generated key, the trader id, a layout
 * name, the layout as raw bytes, a default flag and a tab number.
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
 * Command Center window layout of a trader for one tab; a null id saves a new layout.
 */
@Entity
@Table(name = "tbl_layouts", schema = "public")
public class LayoutModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long wrapper, null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "traderid")
	private long traderId;

	@Column(name = "layoutname")
	private String layoutName;

	/**
	 * Raw bytes, stored and returned as the same array without copying.
	 */
	@Column(name = "layout")
	private byte[] layout;

	/**
	 * Primitive boolean, so it is false unless set; its accessors are getIsDefault and
	 * setIsDefault.
	 */
	@Column(name = "isdefault")
	private boolean isDefault;

	/**
	 * Primitive int, so it is 0 when unset.
	 */
	@Column(name = "tabid")
	private int tabId;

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

	public byte[] getLayout() {
		return layout;
	}

	public void setLayout(byte[] layout) {
		this.layout = layout;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	@Override
	public String toString() {
		// Leaves out the layout bytes.
		return "LayoutModel [id=" + id
				+ ", traderId=" + traderId
				+ ", layoutName=" + layoutName
				+ ", isDefault=" + isDefault
				+ ", tabId=" + tabId + "]";
	}

}
