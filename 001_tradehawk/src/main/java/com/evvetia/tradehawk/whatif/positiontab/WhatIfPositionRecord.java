/*
 * Holds one what-if position row: symbol, size, price, implied volatility, a selected flag, an
 * original flag, a panel key and quotes, plus an integer position type that decides which extra
 * state is built. Type 1 gets an OptionContract parsed from its symbol, and type 0 has its equity
 * bid and ask set. The table model sums and filters these records, and the table renderer reads
 * one of them for every cell.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.evvetia.tradehawk.data.optionseries.OptionContract;

public class WhatIfPositionRecord {

  /**
   * Defaults to 0. The table's Cost, Bid, Mid and Ask cells go blank for type 2, and both the
   * Total cell and the model's getCost scale by 100 only for type 1.
   */
  private int positionType = 0;
  private int size = 0;
  private double price = 0;
  private String symbol = "";
  private boolean isSelected = true;
  private double iVol = 0;
  private String positionPanelKey;
  private boolean isOriginal;
  /**
   * Only the two constructors that take arguments create this, and only for type 1. The
   * no-argument constructor and setPositionType leave it null, while the model's getStrikes reads
   * it from every selected type-1 record.
   */
  private OptionContract contract = null;
  private double equityBid;
  private double equityAsk;
  private double bid = 0;
  private double ask = 0;

  public WhatIfPositionRecord() {

  }

  public WhatIfPositionRecord(String symbol, int size, double price, int type, boolean isSelected, double iVol, String positionPanelKey, boolean isoriginal) {
    this.symbol = symbol;
    this.size = size;
    this.price = price;
    this.positionType = type;
    this.isSelected = isSelected;
    this.iVol = iVol;
    this.positionPanelKey = positionPanelKey;
    this.isOriginal = isoriginal;

    if (positionType == 1) {
      contract = new OptionContract(this.symbol);
    }

    if (positionType == 0) {
      equityBid = 0;
      equityAsk = 0;
    }
  }

  /**
   * Copies the values but builds a fresh OptionContract from the symbol instead of sharing rec's.
   * Bid and ask start at 0, and the equity quotes are carried over only for type 0.
   */
  public WhatIfPositionRecord(WhatIfPositionRecord rec) {
    this.symbol = rec.symbol;
    this.size = rec.size;
    this.price = rec.price;
    this.positionType = rec.positionType;
    this.isSelected = rec.isSelected;
    this.iVol = rec.iVol;
    this.positionPanelKey = rec.getPositionPanelKey();
    this.isOriginal = rec.isOriginal;

    if (positionType == 1) {
      contract = new OptionContract(symbol);
    }

    if (positionType == 0) {
      equityBid = rec.equityBid;
      equityAsk = rec.equityAsk;
    }
  }

  public int getPositionType() {
    return positionType;
  }

  public void setPositionType(int positionType) {
    this.positionType = positionType;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public boolean isIsselected() {
    return isSelected;
  }

  public void setIsselected(boolean isselected) {
    this.isSelected = isselected;
  }

  public double getiVol() {
    return iVol;
  }

  public void setiVol(double iVol) {
    this.iVol = iVol;
  }

  public String getPositionPanelKey() {
    return positionPanelKey;
  }

  public void setPositionPanelKey(String positionPanelKey) {
    this.positionPanelKey = positionPanelKey;
  }

  public boolean isIsoriginal() {
    return isOriginal;
  }

  public void setIsoriginal(boolean isoriginal) {
    this.isOriginal = isoriginal;
  }

  public OptionContract getContract() {
    return contract;
  }

  public void setContract(OptionContract contract) {
    this.contract = contract;
  }

  public double getEquityBid() {
    return equityBid;
  }

  public void setEquityBid(double equityBid) {
    this.equityBid = equityBid;
  }

  public double getEquityAsk() {
    return equityAsk;
  }

  public void setEquityAsk(double equityAsk) {
    this.equityAsk = equityAsk;
  }

  public double getBid() {
    return bid;
  }

  public void setBid(double bid) {
    this.bid = bid;
  }

  public double getAsk() {
    return ask;
  }

  public void setAsk(double ask) {
    this.ask = ask;
  }

}
