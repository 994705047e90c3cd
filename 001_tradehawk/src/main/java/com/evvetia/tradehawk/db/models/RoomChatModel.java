/*
 * Maps one row of the public.tbl_roomchat table to a JPA entity that holds a trader's exchange,
 * description and active flag. The trader id is the primary key, so each trader has at most one
 * row here. The getters and setters only pass field values through.
 */
package com.evvetia.tradehawk.db.models;


import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Room chat membership of a trader, keyed by trader id like tbl_partners.
 */
@Entity
@Table(name = "tbl_roomchat", schema = "public")
public class RoomChatModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "traderid")
	private long traderId;

	@Column(name = "exchange")
	private String exchange;

	@Column(name = "description")
	private String description;

	@Column(name = "isactive")
	private boolean isactive;

	public long getTraderId() {
		return traderId;
	}

	public void setTraderId(long traderId) {
		this.traderId = traderId;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getIsactive() {
		return isactive;
	}

	public void setIsactive(boolean isactive) {
		this.isactive = isactive;
	}

	@Override
	public String toString() {
		return "RoomChatModel [traderId=" + traderId
				+ ", exchange=" + exchange
				+ ", description=" + description
				+ ", isactive=" + isactive + "]";
	}

}
