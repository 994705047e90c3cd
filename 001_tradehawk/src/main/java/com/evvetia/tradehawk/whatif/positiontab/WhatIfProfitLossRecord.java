/*
 * Holds a maximum loss and a maximum profit, plus text saying where each occurs. Both values start
 * at opposite extremes, and the getters for the text drop one leading comma.
 */
package com.evvetia.tradehawk.whatif.positiontab;

public class WhatIfProfitLossRecord {

  /**
   * Loss starts at 1,000,000,000 and profit at -1,000,000,000, so any smaller loss or larger
   * profit compares as a new extreme.
   */
  private double maxLoss = 1000000000;
  private double maxProffit = -1000000000;

  String maxLossAt = "";
  String maxProffitAt = "";

  public double getMaxLoss() {
    return maxLoss;
  }

  public void setMaxLoss(double maxLoss) {
    this.maxLoss = maxLoss;
  }

  public double getMaxProffit() {
    return maxProffit;
  }

  public void setMaxProffit(double maxProffit) {
    this.maxProffit = maxProffit;
  }

  public String getMaxLossAt() {

    // Strips a single leading comma, so ",95,100" reads "95,100". An empty string is returned as
    // it is.
    if (maxLossAt.length() > 0 && (maxLossAt.substring(0, 1)).equalsIgnoreCase(",")) {
      return maxLossAt.substring(1);
    }

    return maxLossAt;
  }

  public void setMaxLossAt(String maxLossAt) {
    this.maxLossAt = maxLossAt;
  }

  public String getMaxProffitAt() {
    if (maxProffitAt.length() > 0 && (maxProffitAt.substring(0, 1)).equalsIgnoreCase(",")) {
      return maxProffitAt.substring(1);
    }
    return maxProffitAt;
  }

  public void setMaxProffitAt(String maxProffitAt) {
    this.maxProffitAt = maxProffitAt;
  }
}
