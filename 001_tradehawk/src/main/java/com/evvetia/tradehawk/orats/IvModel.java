package com.evvetia.tradehawk.orats;

/**
 * Holds one row of the ivrank response. Every field is a boxed value that is set only by
 * OratsUtil.getIvRankForSymbols, so each one may be null until it is set.
 */
public class IvModel {
	private String ticker;
	private String tradeDate;
	private Double iv;
	private Double ivRank1m;
	private Double ivPct1m;
	private Double ivRank1y;
	private Double ivPct1y;
	private String updatedAt;
	
	public String getTicker() {
		return ticker;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public Double getIv() {
		return iv;
	}
	public Double getIvRank1m() {
		return ivRank1m;
	}
	public Double getIvPct1m() {
		return ivPct1m;
	}
	public Double getIvRank1y() {
		return ivRank1y;
	}
	public Double getIvPct1y() {
		return ivPct1y;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public void setIv(Double iv) {
		this.iv = iv;
	}
	public void setIvRank1m(Double ivRank1m) {
		this.ivRank1m = ivRank1m;
	}
	public void setIvPct1m(Double ivPct1m) {
		this.ivPct1m = ivPct1m;
	}
	public void setIvRank1y(Double ivRank1y) {
		this.ivRank1y = ivRank1y;
	}
	public void setIvPct1y(Double ivPct1y) {
		this.ivPct1y = ivPct1y;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	@Override
	public String toString() {
		return "IvModel [ticker=" + ticker + ", tradeDate=" + tradeDate + ", iv=" + iv + ", ivRank1m=" + ivRank1m
				+ ", ivPct1m=" + ivPct1m + ", ivRank1y=" + ivRank1y + ", ivPct1y=" + ivPct1y + ", updatedAt=" + updatedAt
				+ "]";
	}
	
}
