/*
 * Holds one saved settings record for a trader and account as a Jackson data object, mapped
 * through the @JsonProperty names, with nulls left out of the output.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "id",
	  "traderId",
	  "account",
	  "settings",
	  "updated"
	})
	

public class WhatIfSettingResponse {
	@JsonProperty("id")
	private String id;
	// This key is camelCase, unlike the all-lowercase keys of the other response classes, so the
	// JSON must use traderId exactly.
	@JsonProperty("traderId")
	private String traderId;
	@JsonProperty("account")
	private String account;
	// Stored as one string; this class does not parse any structure inside it.
	@JsonProperty("settings")
	private String settings;
	// Read with LocalDateTimeDeserializer from ISO-8601 local date-time text.
	@JsonProperty("updated")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime updated;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTraderId() {
		return traderId;
	}
	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}
	public String getSettings() {
		return settings;
	}
	public void setSettings(String settings) {
		this.settings = settings;
	}
	public LocalDateTime getUpdated() {
		return updated;
	}
	public void setUpdated(LocalDateTime updated) {
		this.updated = updated;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	
	
}
