/*
 * JPA entity for one row of public.tbl_trader, holding a trader's names, account, login
 * credentials, email, access mode, token with its date, subscription date and promo code, a group
 * of ppt_ fields, room chat permissions and a live trading flag. The id is assigned by the
 * database identity column on insert. The three LocalDateTime fields use Jackson's jsr310
 * serializer and deserializer, and with no converter their persistence is left to the JPA
 * provider.
 */
package com.evvetia.tradehawk.db.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="tbl_trader" , schema="public")
public class TraderModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primitive long with IDENTITY generation: it reads 0 until the insert fills in the database
	 * value.
	 */
	@Id	
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	  
	@Column(name = "firstname")
	private String firstname;
	  
	@Column(name = "lastname")
	private String lastname; 
	  
	@Column(name = "account")	
	private String account;
		  
	@Column(name = "username")	
	private String username;
	 	  
	/**
	 * Stored and returned exactly as set; this class applies no transformation to it.
	 */
	@Column(name = "password")	
	private String password;
	  
	@Column(name = "email")
	private String email;
	
	/**
	 * Boxed Integer, so an unset access mode is null rather than 0.
	 */
	@Column(name = "accessmode")
	private Integer accessmode;
	
	/**
	 * Token and tokendate are separate columns; nothing here updates the date when the token
	 * changes.
	 */
	@Column(name = "token")
	private String token;
	
	/**
	 * The jsr310 serializer and deserializer handle LocalDateTime in JSON, and the as attribute
	 * fixes the deserialized type; subscriptiondate and roomchatexpiration repeat the same pair.
	 */
	@Column(name = "tokendate")	
	@JsonSerialize(using=LocalDateTimeSerializer.class)
	@JsonDeserialize(using=LocalDateTimeDeserializer.class,as=LocalDateTime.class)	
	private LocalDateTime tokendate;
	
	@Column(name = "subscriptiondate")
	@JsonSerialize(using=LocalDateTimeSerializer.class)
	@JsonDeserialize(using=LocalDateTimeDeserializer.class,as=LocalDateTime.class)	
	private LocalDateTime subscriptiondate;
		
	@Column(name = "promocode")
	private String promocode;
	
	/**
	 * The ppt_ strings are set and read independently of each other and of ppt_id.
	 */
	@Column(name = "ppt_uuid")
	private String ppt_uuid;
	  
	@Column(name = "ppt_account")
	private String ppt_account;
	
	@Column(name = "ppt_token")
	private String ppt_token;
	
	/**
	 * Unlike the other date fields this one is a plain String, so no date parsing or JSON date
	 * handling applies.
	 */
	@Column(name = "ppt_date")
	private String ppt_date;
	
	/**
	 * Boxed Booleans here and below keep null distinct from false.
	 */
	@Column(name = "canpostroomchat")
	private Boolean canpostroomchat;
	
	@Column(name = "islivetradingauthorized")
	private Boolean islivetradingauthorized;

	@Column(name = "roomchatexpiration")
	@JsonSerialize(using=LocalDateTimeSerializer.class)
	@JsonDeserialize(using=LocalDateTimeDeserializer.class,as=LocalDateTime.class)		
	private LocalDateTime roomchatexpiration;
	
	private long ppt_id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public Integer getAccessmode() {
		return accessmode;
	}

	public void setAccessmode(Integer accessmode) {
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

	public long getPpt_id() {
		return ppt_id;
	}

	public void setPpt_id(long ppt_id) {
		this.ppt_id = ppt_id;
	}

	/**
	 * Concatenates every field in declaration order, each value as stored.
	 */
	@Override
	public String toString() {
		return "TraderModel [id=" + id + ", firstname=" + firstname + ", lastname=" + lastname + ", account=" + account
				+ ", username=" + username + ", password=" + password + ", email=" + email + ", accessmode="
				+ accessmode + ", token=" + token + ", tokendate=" + tokendate + ", subscriptiondate="
				+ subscriptiondate + ", promocode=" + promocode + ", ppt_uuid=" + ppt_uuid + ", ppt_account="
				+ ppt_account + ", ppt_token=" + ppt_token + ", ppt_date=" + ppt_date + ", canpostroomchat="
				+ canpostroomchat + ", islivetradingauthorized=" + islivetradingauthorized + ", roomchatexpiration="
				+ roomchatexpiration + ", ppt_id=" + ppt_id + "]";
	}

	
}
