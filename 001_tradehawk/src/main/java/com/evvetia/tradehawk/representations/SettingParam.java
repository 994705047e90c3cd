/*
 * Holds a trader id and a setting value, filled by JAX-RS from the "traderid" and "setting" form
 * fields of a request.
 */
package com.evvetia.tradehawk.representations;

import javax.validation.constraints.NotNull;
import javax.ws.rs.FormParam;

public class SettingParam {


	@FormParam("traderid")
	@NotNull
	private String traderId;

	@FormParam("setting")
	private String setting;

	public String getTraderId() {
		return this.traderId;
	}

	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}

	public String getSetting() {
		return this.setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

}
