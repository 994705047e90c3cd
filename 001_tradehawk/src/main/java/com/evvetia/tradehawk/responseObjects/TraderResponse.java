/*
 * Carries one trader's profile, login and account details as a Jackson data object, read from JSON
 * into the fields by the @JsonProperty names and written back out in the @JsonPropertyOrder
 * sequence. Only getters and setters act on the fields, so the object holds whatever the caller or
 * the parser puts in and checks nothing. TradersResponse wraps a list of these under the "trader"
 * key.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

/**
 * Null fields are dropped on output, but accessmode, ppt_id and partnerid are ints, so they are
 * always written, as 0 when never set or missing from the input.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "id",
	  "firstname",
	  "lastname",
	  "account",
	  "username",
	  "password",
	  "email",
	  "accessmode",
	  "token",
	  "tokendate",
	  "subscriptiondate",
	  "promocode",
	  "ppt_uuid",
	  "ppt_account",
	  "ppt_token",
	  "ppt_date",
	  "canpostroomchat",
	  "islivetradingauthorized",
	  "roomchatexpiration",
	  "ppt_id",
	  "partnerid"
	})


public class TraderResponse {
	// The id is held as text; TraderPartnerResponse stores its trader id as a Long, so comparing
	// the two needs a conversion.
	@JsonProperty("id")
	private String id;
	@JsonProperty("firstname")
	private String firstname;
	@JsonProperty("lastname")
	private String lastname;
	@JsonProperty("account")
	private String account;
	@JsonProperty("username")
	private String username;
	@JsonProperty("password")
	private String password;
	@JsonProperty("email")
	private String email;
	// A plain int with no range check, so any integer in the JSON is accepted as it is.
	@JsonProperty("accessmode")
	private int accessmode;
	@JsonProperty("token")
	private String token;
	// tokendate and subscriptiondate are parsed by LocalDateTimeDeserializer from ISO-8601 local
	// date-time text; a value it cannot parse makes Jackson fail the whole read.
	@JsonProperty("tokendate")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime tokendate;
	@JsonProperty("subscriptiondate")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime subscriptiondate;
	@JsonProperty("promocode")
	private String promocode;
	@JsonProperty("ppt_uuid")
	private String ppt_uuid;
	@JsonProperty("ppt_account")
	private String ppt_account;
	@JsonProperty("ppt_token")
	private String ppt_token;
	// Unlike the other date fields, ppt_date is a String, so its text is stored and echoed without
	// any date parsing or format check.
	@JsonProperty("ppt_date")
	private String ppt_date;
	// A boxed Boolean, so it has three states: true, false, or null when absent; null also leaves
	// the key out of the output.
	@JsonProperty("canpostroomchat")
	private Boolean canpostroomchat;
	@JsonProperty("islivetradingauthorized")
	private Boolean islivetradingauthorized;
	// Uses the same deserializer as the other LocalDateTime fields; a null or missing value stays
	// null.
	@JsonProperty("roomchatexpiration")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime roomchatexpiration;
	@JsonProperty("ppt_id")
	private int ppt_id;
	// This is an int here but a Long in TraderPartnerResponse. By default a JSON null or an absent
	// key ends up as 0, which cannot be told apart from a real 0.
	@JsonProperty("partnerid")
	private int partnerid;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getAccessmode() {
		return accessmode;
	}
	public void setAccessmode(int accessmode) {
		this.accessmode = accessmode;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public LocalDateTime getTokendate() {
		return tokendate;
	}
	public void setTokendate(LocalDateTime tokendate) {
		this.tokendate = tokendate;
	}
	public LocalDateTime getSubscriptiondate() {
		return subscriptiondate;
	}
	public void setSubscriptiondate(LocalDateTime subscriptiondate) {
		this.subscriptiondate = subscriptiondate;
	}
	public String getPromocode() {
		return promocode;
	}
	public void setPromocode(String promocode) {
		this.promocode = promocode;
	}
	public String getPpt_uuid() {
		return ppt_uuid;
	}
	public void setPpt_uuid(String ppt_uuid) {
		this.ppt_uuid = ppt_uuid;
	}
	public String getPpt_account() {
		return ppt_account;
	}
	public void setPpt_account(String ppt_account) {
		this.ppt_account = ppt_account;
	}
	public String getPpt_token() {
		return ppt_token;
	}
	public void setPpt_token(String ppt_token) {
		this.ppt_token = ppt_token;
	}
	public String getPpt_date() {
		return ppt_date;
	}
	public void setPpt_date(String ppt_date) {
		this.ppt_date = ppt_date;
	}
	public Boolean getCanpostroomchat() {
		return canpostroomchat;
	}
	public void setCanpostroomchat(Boolean canpostroomchat) {
		this.canpostroomchat = canpostroomchat;
	}
	public Boolean getIslivetradingauthorized() {
		return islivetradingauthorized;
	}
	public void setIslivetradingauthorized(Boolean islivetradingauthorized) {
		this.islivetradingauthorized = islivetradingauthorized;
	}
	public LocalDateTime getRoomchatexpiration() {
		return roomchatexpiration;
	}
	public void setRoomchatexpiration(LocalDateTime roomchatexpiration) {
		this.roomchatexpiration = roomchatexpiration;
	}
	public int getPpt_id() {
		return ppt_id;
	}
	public void setPpt_id(int ppt_id) {
		this.ppt_id = ppt_id;
	}
	public int getPartnerid() {
		return partnerid;
	}
	public void setPartnerid(int partnerid) {
		this.partnerid = partnerid;
	}
	// Builds the text from every field in declaration order, with nulls printed as the word null.
	@Override
	public String toString() {
		return "TraderResponse [id=" + id + ", firstname=" + firstname + ", lastname=" + lastname + ", account="
				+ account + ", username=" + username + ", password=" + password + ", email=" + email + ", accessmode="
				+ accessmode + ", token=" + token + ", tokendate=" + tokendate + ", subscriptiondate="
				+ subscriptiondate + ", promocode=" + promocode + ", ppt_uuid=" + ppt_uuid + ", ppt_account="
				+ ppt_account + ", ppt_token=" + ppt_token + ", ppt_date=" + ppt_date + ", canpostroomchat="
				+ canpostroomchat + ", islivetradingauthorized=" + islivetradingauthorized + ", roomchatexpiration="
				+ roomchatexpiration + ", ppt_id=" + ppt_id + ", partnerid=" + partnerid + "]";
	}
	
	
}
