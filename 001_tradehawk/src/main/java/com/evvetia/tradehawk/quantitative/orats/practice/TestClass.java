/*
 * Holds one row of quote data in private fields reached only through plain getters and setters,
 * none of which validate, convert or derive anything. The constructor sets nothing, so numbers
 * start at 0.0, and Strings and Dates start at null until a setter runs. Date-like values come in
 * two forms: tradeDate, expirDate, snapShotEstTime and expiryTod are Strings, while quoteDate,
 * updatedAt and snapShotDate are java.util.Date objects. TestWrapper collects these rows in a
 * list.
 */
package com.evvetia.tradehawk.quantitative.orats.practice;

import java.util.Date;

/**
 * No equals, hashCode or toString is declared, so equality is by reference and printing shows the
 * default Object form.
 */
public class TestClass {

    /**
     * Behaves like the implicit default constructor: every field keeps its zero or null value.
     */
    public TestClass() {}

    private String ticker;
    private String tradeDate;
    private String expirDate;
    /**
     * stockPrice and riskFreeRate accept any double, including negative, NaN or infinite values,
     * since their setters do not check.
     */
    private double stockPrice;
    private double riskFreeRate;
    /**
     * Twenty-one doubles run from vol100 down to vol0 in steps of five, each with its own getter
     * and setter. With no array behind them, code that needs all of them must call each accessor
     * by name.
     */
    private double vol100;
    private double vol95;
    private double vol90;
    private double vol85;
    private double vol80;
    private double vol75;
    private double vol70;
    private double vol65;
    private double vol60;
    private double vol55;
    private double vol50;
    private double vol45;
    private double vol40;
    private double vol35;
    private double vol30;
    private double vol25;
    private double vol20;
    private double vol15;
    private double vol10;
    private double vol5;
    private double vol0;
    /**
     * Date is mutable, and the getters return the stored reference while the setters keep the
     * passed one. A caller that later changes such a Date therefore changes this object too.
     */
    private Date quoteDate;
    private Date updatedAt;
    /**
     * Kept as text beside the Date-typed snapShotDate; nothing here checks that the two describe
     * the same moment.
     */
    private String snapShotEstTime;
    private Date snapShotDate;
    private String expiryTod;

    public String getTicker() {
        return ticker;
    }

    /**
     * Stores the argument as given; null and empty strings are accepted, and the getter then
     * returns them unchanged.
     */
    public void setTicker(String ticker) {

        this.ticker = ticker;
    }

    public String getTradeDate() {

        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {

        this.tradeDate = tradeDate;
    }

    public String getExpirDate() {
        return expirDate;
    }

    public void setExpirDate(String expirDate) {

        this.expirDate = expirDate;
    }

    public double getStockPrice() {

        return stockPrice;
    }

    public void setStockPrice(double stockPrice) {

        this.stockPrice = stockPrice;
    }

    public double getRiskFreeRate() {

        return riskFreeRate;
    }

    public void setRiskFreeRate(double riskFreeRate) {

        this.riskFreeRate = riskFreeRate;
    }

    public double getVol100() {

        return vol100;
    }

    public void setVol100(double vol100) {

        this.vol100 = vol100;
    }

    public double getVol95() {

        return vol95;
    }

    public void setVol95(double vol95) {

        this.vol95 = vol95;
    }

    public double getVol90() {

        return vol90;
    }

    public void setVol90(double vol90) {

        this.vol90 = vol90;
    }

    public double getVol85() {

        return vol85;
    }

    public void setVol85(double vol85) {

        this.vol85 = vol85;
    }

    public double getVol80() {

        return vol80;
    }

    public void setVol80(double vol80) {

        this.vol80 = vol80;
    }

    public double getVol75() {

        return vol75;
    }

    public void setVol75(double vol75) {

        this.vol75 = vol75;
    }

    public double getVol70() {

        return vol70;
    }

    public void setVol70(double vol70) {

        this.vol70 = vol70;
    }

    public double getVol65() {

        return vol65;
    }

    public void setVol65(double vol65) {

        this.vol65 = vol65;
    }

    public double getVol60() {

        return vol60;
    }

    public void setVol60(double vol60) {

        this.vol60 = vol60;
    }

    public double getVol55() {

        return vol55;
    }

    public void setVol55(double vol55) {

        this.vol55 = vol55;
    }

    public double getVol50() {

        return vol50;
    }

    public void setVol50(double vol50) {

        this.vol50 = vol50;
    }

    public double getVol45() {
        return vol45;
    }

    public void setVol45(double vol45) {
        this.vol45 = vol45;
    }

    public double getVol40() {
        return vol40;
    }

    public void setVol40(double vol40) {
        this.vol40 = vol40;
    }

    public double getVol35() {
        return vol35;
    }

    public void setVol35(double vol35) {
        this.vol35 = vol35;
    }

    public double getVol30() {
        return vol30;
    }

    public void setVol30(double vol30) {
        this.vol30 = vol30;
    }

    public double getVol25() {
        return vol25;
    }

    public void setVol25(double vol25) {
        this.vol25 = vol25;
    }

    public double getVol20() {
        return vol20;
    }

    public void setVol20(double vol20) {
        this.vol20 = vol20;
    }

    public double getVol15() {
        return vol15;
    }

    public void setVol15(double vol15) {
        this.vol15 = vol15;
    }

    public double getVol10() {
        return vol10;
    }

    public void setVol10(double vol10) {
        this.vol10 = vol10;
    }

    public double getVol5() {
        return vol5;
    }

    public void setVol5(double vol5) {
        this.vol5 = vol5;
    }

    public double getVol0() {
        return vol0;
    }

    public void setVol0(double vol0) {
        this.vol0 = vol0;
    }

    public Date getQuoteDate() {

        return quoteDate;
    }

    public void setQuoteDate(Date quoteDate) {

        this.quoteDate = quoteDate;
    }

    public Date getUpdatedAt() {

        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {

        this.updatedAt = updatedAt;
    }


    public String getSnapShotEstTime() {

        return snapShotEstTime;
    }

    public void setSnapShotEstTime(String snapShotEstTime) {

        this.snapShotEstTime = snapShotEstTime;
    }

    public Date getSnapShotDate() {

        return snapShotDate;
    }

    public void setSnapShotDate(Date snapShotDate) {

        this.snapShotDate = snapShotDate;
    }

    public String getExpiryTod() {

        return expiryTod;
    }

    public void setExpiryTod(String expiryTod) {

        this.expiryTod = expiryTod;
    }
}
