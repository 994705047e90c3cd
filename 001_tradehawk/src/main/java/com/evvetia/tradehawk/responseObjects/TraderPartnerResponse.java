/*
 * Holds one trader-partner access record as Jackson reads it from or writes it to JSON, with plain
 * getters and setters and a toString that prints every field. Jackson fills the fields through the
 * @JsonProperty names, so a JSON key must match those strings exactly. On output, the class-level
 * annotations drop null values and write the keys in the listed order.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

/**
 * NON_NULL only omits values that can be null: hasaccess is a primitive boolean, so it is always
 * written, and it reads as false when the input lacks the key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	  "traderid",
	  "partnerid",
	  "hasaccess",
	  "accessrights",
	  "email",
	  "phone",
	  "agreementaccepted",
	  "entered",
	  "accessupdated",
	  "accessrightsupdated"
	})
public class TraderPartnerResponse {

	// A Long rather than a long, so a missing id stays null and is left out of the output instead
	// of showing as 0.
	@JsonProperty("traderid")
	private Long traderid;
	@JsonProperty("partnerid")
	private Long partnerid;
	@JsonProperty("hasaccess")
	private boolean hasaccess;
	@JsonProperty("accessrights")
	private String accessrights;
	@JsonProperty("email")
	private String email;
	@JsonProperty("phone")
	private String phone;
	// Kept as free text rather than a boolean, so whatever string the source sends is passed
	// through unchanged.
	@JsonProperty("agreementaccepted")
	private String agreementaccepted;
	// The three timestamp fields are parsed with LocalDateTimeDeserializer, which takes ISO-8601
	// local date-time text by default; only reading is customised here, so how they are written
	// depends on the mapper.
	@JsonProperty("entered")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime entered;
	@JsonProperty("accessupdated")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime accessupdated;
	@JsonProperty("accessrightsupdated")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime accessrightsupdated;
	
	public Long getTraderid() {
		return traderid;
	}
	public void setTraderid(Long traderid) {
		this.traderid = traderid;
	}
	public Long getPartnerid() {
		return partnerid;
	}
	public void setPartnerid(Long partnerid) {
		this.partnerid = partnerid;
	}
	// The is-prefixed getter maps to the same hasaccess property as the field, so Jackson sees one
	// key, not two.
	public boolean isHasaccess() {
		return hasaccess;
	}
	public void setHasaccess(boolean hasaccess) {
		this.hasaccess = hasaccess;
	}
	public String getAccessrights() {
		return accessrights;
	}
	public void setAccessrights(String accessrights) {
		this.accessrights = accessrights;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAgreementaccepted() {
		return agreementaccepted;
	}
	public void setAgreementaccepted(String agreementaccepted) {
		this.agreementaccepted = agreementaccepted;
	}
	public LocalDateTime getEntered() {
		return entered;
	}
	public void setEntered(LocalDateTime entered) {
		this.entered = entered;
	}
	public LocalDateTime getAccessupdated() {
		return accessupdated;
	}
	public void setAccessupdated(LocalDateTime accessupdated) {
		this.accessupdated = accessupdated;
	}
	public LocalDateTime getAccessrightsupdated() {
		return accessrightsupdated;
	}
	public void setAccessrightsupdated(LocalDateTime accessrightsupdated) {
		this.accessrightsupdated = accessrightsupdated;
	}
	// Prints every field, including nulls, unlike the JSON output, which skips them.
	@Override
	public String toString() {
		return "TraderPartnerResponse [traderid=" + traderid + ", partnerid=" + partnerid + ", hasaccess=" + hasaccess
				+ ", accessrights=" + accessrights + ", email=" + email + ", phone=" + phone + ", agreementaccepted="
				+ agreementaccepted + ", entered=" + entered + ", accessupdated=" + accessupdated
				+ ", accessrightsupdated=" + accessrightsupdated + "]";
	}
	
	 
}
