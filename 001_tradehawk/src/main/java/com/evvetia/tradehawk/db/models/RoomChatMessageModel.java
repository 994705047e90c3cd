/*
 * JPA entity mapped to public.tbl_roomchat_messages: an identity-generated key, an exchange name
 * and the message text, with plain accessors.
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
 * One room chat message; message holds the RoomChatMessage JSON posted to the exchange.
 */
@Entity
@Table(name = "tbl_roomchat_messages", schema = "public")
public class RoomChatMessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long wrapper, null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Name of the exchange the message belongs to, kept as plain text.
	 */
	@Column(name = "exchange")
	private String exchange;

	@Column(name = "message")
	private String message;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Prints the full message text.
		return "RoomChatMessageModel [id=" + id
				+ ", exchange=" + exchange
				+ ", message=" + message + "]";
	}

}
