/*
 * Holds the four ratios that TradeMetrics.getTradeMetrics computes. Each field starts at 0.0 and
 * is overwritten by its setter with no checks on the value.
 */
package com.evvetia.tradehawk.quantitative.statistics;

public class TradeMetricsObj {
	
	  private double return_on_risk = 0.0;
	  /**
	   * Filled by TradeMetrics with the return-on-risk ratio divided by 365.
	   */
	  private double return_on_risk_annual = 0.0;
	  private double return_on_capital = 0.0;
	  /**
	   * Filled by TradeMetrics with the return-on-capital ratio divided by 365.
	   */
	  private double return_on_capital_annual = 0.0;

	public double getReturn_on_risk() {
		return return_on_risk;
	}

	public void setReturn_on_risk(double return_on_risk) {
		this.return_on_risk = return_on_risk;
	}
	
	public double getReturn_on_risk_annual() {
		return return_on_risk_annual;
	}

	public void setReturn_on_risk_annual(double return_on_risk_annual) {
		this.return_on_risk_annual = return_on_risk_annual;
	}

	public double getReturn_on_capital() {
		return return_on_capital;
	}

	public void setReturn_on_capital(double return_on_capital) {
		this.return_on_capital = return_on_capital;
	}

	public double getReturn_on_capital_annual() {
		return return_on_capital_annual;
	}

	public void setReturn_on_capital_annual(double return_on_capital_annual) {
		this.return_on_capital_annual = return_on_capital_annual;
	}

}
