package com.evvetia.tradehawk.db.models;

import com.evvetia.tradehawk.util.LocalDateTimeConverter;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Id;

public class TraderPartnerDetailsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "traderid")
	private long traderId;
	@Column(name = "firstname")
	private String firstname;
	@Column(name = "lastname")
	private String lastname;
	@Column(name = "account")
	private String account;
	@Column(name = "username")
	private String username;
	/**
	 * password and token are held as plain strings and are printed in full by toString, so any log
	 * of this object carries them.
	 */
	@Column(name = "password")
	private String password;
	@Column(name = "email")
	private String email;
	/**
	 * Boxed Integer rather than int, so a NULL column stays null and any caller unboxing it must
	 * check first.
	 */
	@Column(name = "accessmode")
	private Integer accessmode;
	@Column(name = "token")
	private String token;
	/**
	 * Date columns pass through LocalDateTimeConverter in both directions, so storage format and
	 * null handling follow that converter.
	 */
	@Column(name = "tokendate")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime tokendate;
	@Column(name = "subscriptiondate")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime subscriptiondate;
	@Column(name = "promocode")
	private String promocode;
	@Column(name = "ppt_uuid")
	private String ppt_uuid;
	@Column(name = "ppt_account")
	private String ppt_account;
	@Column(name = "ppt_token")
	private String ppt_token;
	/**
	 * Unlike the other dates this maps ppt_date as a plain String with no converter, so its text
	 * is kept exactly as stored; the field name differs from the column name.
	 */
	@Column(name = "ppt_date")
	private String ppt_tokendate;
	/**
	 * The Boolean flags here are boxed, so a NULL column gives null, which is neither true nor
	 * false to callers.
	 */
	@Column(name = "canpostroomchat")
	private Boolean canpostroomchat;
	@Column(name = "islivetradingauthorized")
	private Boolean islivetradingauthorized;
	@Column(name = "roomchatexpiration")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime roomchatexpiration;
	@Column(name = "ppt_id")
	private Integer ppt_id;
	/**
	 * partnerid is a primitive long, so a NULL column cannot be held and an unset object reports
	 * 0.
	 */
	@Column(name = "partnerid")
	private long partnerid;
	@Column(name = "hasaccess")
	private Boolean hasaccess;
	@Column(name = "accessrights")
	private String accessrights;
	@Column(name = "entered")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime entered;
	@Column(name = "accessupdated")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime accessupdated;
	@Column(name = "accessrightsupdated")
	@Convert(converter = LocalDateTimeConverter.class)
	private LocalDateTime accessrightsupdated;

	/**
	 * @return the traderId
	 */
	public long getTraderId() {
		return traderId;
	}

	/**
	 * @param traderId
	 *            the traderId to set
	 */
	public void setTraderId(long traderId) {
		this.traderId = traderId;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @param firstname
	 *            the firstname to set
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @param lastname
	 *            the lastname to set
	 */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the tokendate
	 */
	public LocalDateTime getTokendate() {
		return tokendate;
	}

	/**
	 * @param tokendate
	 *            the tokendate to set
	 */
	public void setTokendate(LocalDateTime tokendate) {
		this.tokendate = tokendate;
	}

	/**
	 * @return the subscriptiondate
	 */
	public LocalDateTime getSubscriptiondate() {
		return subscriptiondate;
	}

	/**
	 * @param subscriptiondate
	 *            the subscriptiondate to set
	 */
	public void setSubscriptiondate(LocalDateTime subscriptiondate) {
		this.subscriptiondate = subscriptiondate;
	}

	/**
	 * @return the promocode
	 */
	public String getPromocode() {
		return promocode;
	}

	/**
	 * @param promocode
	 *            the promocode to set
	 */
	public void setPromocode(String promocode) {
		this.promocode = promocode;
	}

	/**
	 * @return the ppt_uuid
	 */
	public String getPpt_uuid() {
		return ppt_uuid;
	}

	/**
	 * @param ppt_uuid
	 *            the ppt_uuid to set
	 */
	public void setPpt_uuid(String ppt_uuid) {
		this.ppt_uuid = ppt_uuid;
	}

	/**
	 * @return the ppt_account
	 */
	public String getPpt_account() {
		return ppt_account;
	}

	/**
	 * @param ppt_account
	 *            the ppt_account to set
	 */
	public void setPpt_account(String ppt_account) {
		this.ppt_account = ppt_account;
	}

	/**
	 * @return the ppt_token
	 */
	public String getPpt_token() {
		return ppt_token;
	}

	/**
	 * @param ppt_token
	 *            the ppt_token to set
	 */
	public void setPpt_token(String ppt_token) {
		this.ppt_token = ppt_token;
	}

	/**
	 * @return the ppt_tokendate
	 */
	public String getPpt_tokendate() {
		return ppt_tokendate;
	}

	/**
	 * @param ppt_tokendate
	 *            the ppt_tokendate to set
	 */
	public void setPpt_tokendate(String ppt_tokendate) {
		this.ppt_tokendate = ppt_tokendate;
	}

	/**
	 * @return the canpostroomchat
	 */
	public Boolean getCanpostroomchat() {
		return canpostroomchat;
	}

	/**
	 * @param canpostroomchat
	 *            the canpostroomchat to set
	 */
	public void setCanpostroomchat(Boolean canpostroomchat) {
		this.canpostroomchat = canpostroomchat;
	}

	/**
	 * @return the islivetradingauthorized
	 */
	public Boolean getIslivetradingauthorized() {
		return islivetradingauthorized;
	}

	/**
	 * @param islivetradingauthorized
	 *            the islivetradingauthorized to set
	 */
	public void setIslivetradingauthorized(Boolean islivetradingauthorized) {
		this.islivetradingauthorized = islivetradingauthorized;
	}

	/**
	 * @return the roomchatexpiration
	 */
	public LocalDateTime getRoomchatexpiration() {
		return roomchatexpiration;
	}

	/**
	 * @param roomchatexpiration
	 *            the roomchatexpiration to set
	 */
	public void setRoomchatexpiration(LocalDateTime roomchatexpiration) {
		this.roomchatexpiration = roomchatexpiration;
	}

	/**
	 * @return the ppt_id
	 */
	public Integer getPpt_id() {
		return ppt_id;
	}

	/**
	 * @param ppt_id
	 *            the ppt_id to set
	 */
	public void setPpt_id(Integer ppt_id) {
		this.ppt_id = ppt_id;
	}

	/**
	 * @return the partnerid
	 */
	public long getPartnerid() {
		return partnerid;
	}

	/**
	 * @param partnerid
	 *            the partnerid to set
	 */
	public void setPartnerid(long partnerid) {
		this.partnerid = partnerid;
	}

	/**
	 * @return the hasaccess
	 */
	public Boolean getHasaccess() {
		return hasaccess;
	}

	/**
	 * @param hasaccess
	 *            the hasaccess to set
	 */
	public void setHasaccess(Boolean hasaccess) {
		this.hasaccess = hasaccess;
	}

	/**
	 * @return the accessrights
	 */
	public String getAccessrights() {
		return accessrights;
	}

	/**
	 * @param accessrights
	 *            the accessrights to set
	 */
	public void setAccessrights(String accessrights) {
		this.accessrights = accessrights;
	}

	/**
	 * @return the entered
	 */
	public LocalDateTime getEntered() {
		return entered;
	}

	/**
	 * @param entered
	 *            the entered to set
	 */
	public void setEntered(LocalDateTime entered) {
		this.entered = entered;
	}

	/**
	 * @return the accessupdated
	 */
	public LocalDateTime getAccessupdated() {
		return accessupdated;
	}

	/**
	 * @param accessupdated
	 *            the accessupdated to set
	 */
	public void setAccessupdated(LocalDateTime accessupdated) {
		this.accessupdated = accessupdated;
	}

	/**
	 * @return the accessrightsupdated
	 */
	public LocalDateTime getAccessrightsupdated() {
		return accessrightsupdated;
	}

	/**
	 * @param accessrightsupdated
	 *            the accessrightsupdated to set
	 */
	public void setAccessrightsupdated(LocalDateTime accessrightsupdated) {
		this.accessrightsupdated = accessrightsupdated;
	}

	/**
	 * @return the accessmode
	 */
	public Integer getAccessmode() {
		return accessmode;
	}

	/**
	 * @param accessmode
	 *            the accessmode to set
	 */
	public void setAccessmode(Integer accessmode) {
		this.accessmode = accessmode;
	}

	/**
	 * Lists every field in declaration order, including password, token and ppt_token.
	 */
	@Override
	public String toString() {
		return "TraderPartnerDetailsModel [traderId=" + traderId + ", firstname=" + firstname + ", lastname="
				+ lastname + ", account=" + account + ", username=" + username + ", password=" + password + ", email="
				+ email + ", accessmode=" + accessmode + ", token=" + token + ", tokendate=" + tokendate
				+ ", subscriptiondate=" + subscriptiondate + ", promocode=" + promocode + ", ppt_uuid=" + ppt_uuid
				+ ", ppt_account=" + ppt_account + ", ppt_token=" + ppt_token + ", ppt_tokendate=" + ppt_tokendate
				+ ", canpostroomchat=" + canpostroomchat + ", islivetradingauthorized=" + islivetradingauthorized
				+ ", roomchatexpiration=" + roomchatexpiration + ", ppt_id=" + ppt_id + ", partnerid=" + partnerid
				+ ", hasaccess=" + hasaccess + ", accessrights=" + accessrights + ", entered=" + entered
				+ ", accessupdated=" + accessupdated + ", accessrightsupdated=" + accessrightsupdated + "]";
	}

}
