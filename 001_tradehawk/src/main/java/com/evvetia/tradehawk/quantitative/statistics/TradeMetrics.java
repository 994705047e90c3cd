/*
 * Builds a TradeMetricsObj holding four ratios for a what-if position record: return on risk,
 * return on capital, and each of those divided by 365. getTradeMetrics computes every ratio from
 * local risk, return and capital values, and the private helpers each do a single division.
 */
package com.evvetia.tradehawk.quantitative.statistics;

import com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord;

public class TradeMetrics {

  /*
   * Calculates return on risk and return on capital metrics for a position.
   */
  public synchronized TradeMetricsObj getTradeMetrics(WhatIfPositionRecord rec)
  {
	  
	  TradeMetricsObj metrics = new TradeMetricsObj();
	  
	  rec.getPositionType();
	  
	  double max_risk = 0.0;
	  double max_return = 0.0;
	  double capital_required = 0.0;
	  
	  metrics.setReturn_on_risk(getReturnOnRisk(max_risk, max_return));
	  metrics.setReturn_on_risk_annual(getReturnOnRiskAnnual(max_risk, max_return));
	  metrics.setReturn_on_capital(getReturnOnCapital(max_risk, capital_required));
	  metrics.setReturn_on_capital_annual(getReturnOnCapitalAnnual(max_risk, capital_required));
	  
      return metrics;
  }
  
  /**
   * Divides return by risk. For example, a maximum return of 200 on a maximum risk of 100 gives
   * 2.0.
   */
  private synchronized double getReturnOnRisk(double max_risk, double max_return)
  {
	  return max_return / max_risk;
  }
  
  /**
   * The same ratio divided by 365, so 2.0 becomes about 0.00548.
   */
  private synchronized double getReturnOnRiskAnnual(double max_risk, double max_return)
  {
	  return (max_return / max_risk) / 365;
  }
  
  /**
   * Divides the first argument by capital_required. For example, 50 on 1000 gives 0.05.
   */
  private synchronized double getReturnOnCapital(double max_return, double capital_required)
  {
	  return max_return / capital_required;
  }
  
  
  /**
   * The same ratio divided by 365, so 0.05 becomes about 0.000137.
   */
  private double getReturnOnCapitalAnnual(double max_return, double capital_required)
  {
	  return (max_return / capital_required) / 365;
  }
}
