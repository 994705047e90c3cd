/*
 * Carries one strategy record between Jackson JSON and the strategy panels. Each field maps to the
 * JSON key of the same name, written in the order listed; fields that are null are left out when
 * written, but isReal is a primitive, so it is always written, and it stays false when the key is
 * absent on reading.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

/**
 * Strategy as the strategy panels show it: ids as text and data as the StrategiesData JSON
 * string. deleted is the text "true" or "false".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "id",
	  "traderId",
	  "account",
	  "name",
	  "comments",
	  "data",
	  "isReal",
	  "deleted",
	  "updated"
	})
public class StrategyResponse {

	@JsonProperty("id")
	private String id;
	@JsonProperty("traderId")
	private String traderId;
	@JsonProperty("account")
	private String account;
	@JsonProperty("name")
	private String name;
	@JsonProperty("comments")
	private String comments;
	@JsonProperty("data")
	private String data;
	@JsonProperty("isReal")
	private boolean isReal;
	// Kept as text rather than a boolean, so test it against "true"; null means the key was absent
	// from the JSON.
	@JsonProperty("deleted")
	private String deleted;
	// Read by the Java time module's deserializer, so the value must be a local date-time with no
	// zone or offset; any other form makes the whole read fail.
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
	public String getData() {
		return data;
	}
	public void setData(String data) {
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
	// Returns null when no name was set, because the field is returned as is.
	@Override
	public String toString() {
		// The strategy lists show a strategy by its name.
		return name;
	}
}
