/*
 * JPA entity for one row of public.tbl_orats, identified by ticker plus tradedate through the
 * ORATId id class. Each row carries a stock price and two families of volatility figures, iv and
 * exerniv, at horizons from 10 days to one year. Every numeric column is a boxed Double, so a NULL
 * in the database loads as null.
 */
package com.evvetia.tradehawk.db.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "tbl_orats", schema = "public")
@IdClass(ORATId.class)
public class ORATsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One half of the composite key; with IdClass, ORATId must declare fields named ticker and
	 * tradedate of the same types for JPA to build the key.
	 */
	@Id
	@Column(name = "ticker")
	private String ticker;

	/**
	 * A missing price reads as null, not 0.0, so callers must check before unboxing.
	 */
	@Column(name = "stockprice")
	private Double stockprice;

	/**
	 * iv10d through iv1y map one column each, named after their horizons; any may be null.
	 */
	@Column(name = "iv10d")
	private Double iv10d;

	@Column(name = "iv20d")
	private Double iv20d;

	@Column(name = "iv30d")
	private Double iv30d;

	@Column(name = "iv60d")
	private Double iv60d;

	@Column(name = "iv90d")
	private Double iv90d;

	@Column(name = "iv6m")
	private Double iv6m;

	@Column(name = "iv1y")
	private Double iv1y;

	/**
	 * The exerniv columns repeat the seven horizons of the iv set with the same nullable mapping.
	 */
	@Column(name = "exerniv10d")
	private Double exerniv10d;

	@Column(name = "exerniv20d")
	private Double exerniv20d;

	@Column(name = "exerniv30d")
	private Double exerniv30d;

	@Column(name = "exerniv60d")
	private Double exerniv60d;

	@Column(name = "exerniv90d")
	private Double exerniv90d;

	@Column(name = "exerniv6m")
	private Double exerniv6m;

	@Column(name = "exerniv1y")
	private Double exerniv1y;

	/**
	 * Other half of the key, held as a String, so database ordering and matching on it are textual
	 * rather than by date.
	 */
	@Id
	@Column(name = "tradedate")
	private String tradedate;

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public Double getStockprice() {
		return stockprice;
	}

	public void setStockprice(Double stockprice) {
		this.stockprice = stockprice;
	}

	public Double getIv10d() {
		return iv10d;
	}

	public void setIv10d(Double iv10d) {
		this.iv10d = iv10d;
	}

	public Double getIv20d() {
		return iv20d;
	}

	public void setIv20d(Double iv20d) {
		this.iv20d = iv20d;
	}

	public Double getIv30d() {
		return iv30d;
	}

	public void setIv30d(Double iv30d) {
		this.iv30d = iv30d;
	}

	public Double getIv60d() {
		return iv60d;
	}

	public void setIv60d(Double iv60d) {
		this.iv60d = iv60d;
	}

	public Double getIv90d() {
		return iv90d;
	}

	public void setIv90d(Double iv90d) {
		this.iv90d = iv90d;
	}

	public Double getIv6m() {
		return iv6m;
	}

	public void setIv6m(Double iv6m) {
		this.iv6m = iv6m;
	}

	public Double getIv1y() {
		return iv1y;
	}

	public void setIv1y(Double iv1y) {
		this.iv1y = iv1y;
	}

	public Double getExerniv10d() {
		return exerniv10d;
	}

	public void setExerniv10d(Double exerniv10d) {
		this.exerniv10d = exerniv10d;
	}

	public Double getExerniv20d() {
		return exerniv20d;
	}

	public void setExerniv20d(Double exerniv20d) {
		this.exerniv20d = exerniv20d;
	}

	public Double getExerniv30d() {
		return exerniv30d;
	}

	public void setExerniv30d(Double exerniv30d) {
		this.exerniv30d = exerniv30d;
	}

	public Double getExerniv60d() {
		return exerniv60d;
	}

	public void setExerniv60d(Double exerniv60d) {
		this.exerniv60d = exerniv60d;
	}

	public Double getExerniv90d() {
		return exerniv90d;
	}

	public void setExerniv90d(Double exerniv90d) {
		this.exerniv90d = exerniv90d;
	}

	public Double getExerniv6m() {
		return exerniv6m;
	}

	public void setExerniv6m(Double exerniv6m) {
		this.exerniv6m = exerniv6m;
	}

	public Double getExerniv1y() {
		return exerniv1y;
	}

	public void setExerniv1y(Double exerniv1y) {
		this.exerniv1y = exerniv1y;
	}

	public String getTradedate() {
		return tradedate;
	}

	public void setTradedate(String tradedate) {
		this.tradedate = tradedate;
	}

	/**
	 * Static accessor for the serialVersionUID constant; it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Lists every field twice, once directly and once through its getter, then the runtime class,
	 * hashCode and Object's toString. hashCode is not overridden in this class, so that part is
	 * identity-based and two instances with equal fields print differently.
	 */
	@Override
	public String toString() {
		return "ORATsModel [ticker=" + ticker + ", stockprice=" + stockprice + ", iv10d=" + iv10d + ", iv20d=" + iv20d
				+ ", iv30d=" + iv30d + ", iv60d=" + iv60d + ", iv90d=" + iv90d + ", iv6m=" + iv6m + ", iv1y=" + iv1y
				+ ", exerniv10d=" + exerniv10d + ", exerniv20d=" + exerniv20d + ", exerniv30d=" + exerniv30d
				+ ", exerniv60d=" + exerniv60d + ", exerniv90d=" + exerniv90d + ", exerniv6m=" + exerniv6m
				+ ", exerniv1y=" + exerniv1y + ", tradedate=" + tradedate + ", getTicker()=" + getTicker()
				+ ", getStockprice()=" + getStockprice() + ", getIv10d()=" + getIv10d() + ", getIv20d()=" + getIv20d()
				+ ", getIv30d()=" + getIv30d() + ", getIv60d()=" + getIv60d() + ", getIv90d()=" + getIv90d()
				+ ", getIv6m()=" + getIv6m() + ", getIv1y()=" + getIv1y() + ", getExerniv10d()=" + getExerniv10d()
				+ ", getExerniv20d()=" + getExerniv20d() + ", getExerniv30d()=" + getExerniv30d() + ", getExerniv60d()="
				+ getExerniv60d() + ", getExerniv90d()=" + getExerniv90d() + ", getExerniv6m()=" + getExerniv6m()
				+ ", getExerniv1y()=" + getExerniv1y() + ", getTradedate()=" + getTradedate() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}

}
