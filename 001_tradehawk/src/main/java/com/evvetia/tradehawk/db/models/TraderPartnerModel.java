package com.evvetia.tradehawk.db.models;

import com.evvetia.tradehawk.util.LocalDateTimeConverter;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps one row of public.tbl_partners; traderid is the key, so the table holds at most one partner
 * row per trader.
 */
@Entity
@Table(name = "tbl_partners", schema = "public")
public class TraderPartnerModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Primitive long key: a new object defaults to 0 until a trader id is set.
	 */
	@Id
	@Column(name = "traderid")
	private long traderId;
	@Column(name = "partnerid")
	private long partnerid;
	/**
	 * hasaccess is boxed and may be null, while agreementaccepted below is a primitive and reads
	 * false when unset.
	 */
	@Column(name = "hasaccess")
	private Boolean hasaccess;
	@Column(name = "accessrights")
	private String accessrights;
	@Column(name = "email")
	private String email;
	@Column(name = "phone")
	private String phone;
	/**
	 * A primitive boolean cannot take NULL, so the column must hold a value when a row is loaded.
	 */
	@Column(name = "agreementaccepted")
	private boolean agreementaccepted;
	/**
	 * The three timestamps go through LocalDateTimeConverter, so their stored form is set by that
	 * converter.
	 */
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
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the agreementaccepted
	 */
	public boolean isAgreementaccepted() {
		return agreementaccepted;
	}

	/**
	 * @param agreementaccepted
	 *            the agreementaccepted to set
	 */
	public void setAgreementaccepted(boolean agreementaccepted) {
		this.agreementaccepted = agreementaccepted;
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
	 * Includes email and phone, so logging this object writes that contact data.
	 */
	@Override
	public String toString() {
		return "TraderPartnerModel [traderId=" + traderId + ", partnerid=" + partnerid + ", hasaccess=" + hasaccess
				+ ", accessrights=" + accessrights + ", email=" + email + ", phone=" + phone + ", agreementaccepted="
				+ agreementaccepted + ", entered=" + entered + ", accessupdated=" + accessupdated
				+ ", accessrightsupdated=" + accessrightsupdated + "]";
	}

}
