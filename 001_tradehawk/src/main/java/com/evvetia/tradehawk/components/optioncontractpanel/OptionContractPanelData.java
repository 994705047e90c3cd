package com.evvetia.tradehawk.components.optioncontractpanel;

import com.evvetia.tradehawk.data.optionseries.OptionContract;

/**
 * State behind one chain row: the contract, its buy/sell marks and whether it is a strike-only
 * row.
 */
public class OptionContractPanelData {
	private OptionContract oc;
	private boolean isBuy = false;
	private boolean isSell = false;
	private boolean isStrike = false;
	private String positionPanelKey = "";

	public String getPositionPanelKey() {
		return positionPanelKey;
	}

	/**
	 * @param positionPanelKey
	 *                the positionPanelKey to set
	 */
	public void setPositionPanelKey(String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
	}

	public OptionContractPanelData() {

	}

	/**
	 * Trade row tied to a what-if position panel by key; isStrike stays false.
	 */
	public OptionContractPanelData(OptionContract oc, String positionPanelKey) {
		this();
		this.oc = oc;
		this.positionPanelKey = positionPanelKey;
	}

	/**
	 * Strike row constructor; the key stays empty.
	 */
	public OptionContractPanelData(OptionContract oc, boolean isStrike) {
		this();
		this.oc = oc;
		this.isStrike = isStrike;
	}

	/**
	 * @return the oc
	 */
	public OptionContract getOc() {
		return oc;
	}

	/**
	 * @param oc
	 *                the oc to set
	 */
	public void setOc(OptionContract oc) {
		this.oc = oc;
	}

	/**
	 * @return the isBuy
	 */
	public boolean isBuy() {
		return isBuy;
	}

	/**
	 * @param isBuy
	 *                the isBuy to set
	 */
	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * @return the isSell
	 */
	public boolean isSell() {
		return isSell;
	}

	/**
	 * @param isSell
	 *                the isSell to set
	 */
	public void setSell(boolean isSell) {
		this.isSell = isSell;
	}

	/**
	 * @return the isStrke
	 */
	public boolean isStrke() {
		return isStrike;
	}

	/**
	 * @param isStrke
	 *                the isStrke to set
	 */
	public void setStrke(boolean isStrke) {
		this.isStrike = isStrke;
	}
}
