/*
 * Carries the inputs for getSecondOrderExposure as filled by computeMarketMakerParameters: the
 * stock price, one year fraction and one expiration key per expiration, and per-strike grids of
 * strikes, open interest, implied volatility and gamma, vanna and charm for calls and puts. Every
 * grid is indexed [expiration][strike position], and all must agree in size with strikes for the
 * exposure loop to read them. Setters keep the caller's lists, so a grid may be the same object as
 * another field or as a list held elsewhere.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import java.util.ArrayList;

public class MarketMakerParameters {

    private double stock_price;
    /**
     * Time to expiration as a fraction of a 365-day year, one entry per expiration: 73 days gives
     * 0.2, and a past date gives a negative value.
     */
    private ArrayList<Double> dte = new ArrayList<Double>();
    private ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
    /**
     * Open interest per strike, cast to int from the chain; weightedVol sums these values into an
     * int.
     */
    private ArrayList<ArrayList<Integer>> call_oi = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> put_oi = new ArrayList<ArrayList<Integer>>();
    /**
     * Stored exactly as passed in; their inner lists must align with strikes, because Greek
     * evaluation and the weighted volatility read them at the same positions.
     */
    private ArrayList<ArrayList<Double>> call_iv = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> put_iv = new ArrayList<ArrayList<Double>>();
    /**
     * When filled by computeMarketMakerParameters, call and put gamma are one list object, as are
     * the two vanna fields, while call and put charm are separate lists already divided by 252.
     */
    private ArrayList<ArrayList<Double>> call_gamma = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> put_gamma = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> call_vanna = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> put_vanna = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> call_charm = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> put_charm = new ArrayList<ArrayList<Double>>();
    /**
     * Expiration keys in the same order as dte; getSecondOrderExposure uses them as keys of its
     * result maps.
     */
    private ArrayList<String> expirations = new ArrayList<String>();

    public ArrayList<String> getExpirations() {
        return expirations;
    }

    public void setExpirations(ArrayList<String> expirations) {
        this.expirations = expirations;
    }

    public MarketMakerParameters() {

    }

    public double getStock_price() {
        return stock_price;
    }

    public void setStock_price(double stock_price) {
        this.stock_price = stock_price;
    }

    public ArrayList<Double> getDte() {
        return dte;
    }

    public void setDte(ArrayList<Double> dte) {
        this.dte = dte;
    }

    public ArrayList<ArrayList<Double>> getStrikes() {
        return strikes;
    }

    public void setStrikes(ArrayList<ArrayList<Double>> strikes) {
        this.strikes = strikes;
    }

    public ArrayList<ArrayList<Integer>> getCall_oi() {
        return call_oi;
    }

    public void setCall_oi(ArrayList<ArrayList<Integer>> call_oi) {
        this.call_oi = call_oi;
    }

    public ArrayList<ArrayList<Integer>> getPut_oi() {
        return put_oi;
    }

    public void setPut_oi(ArrayList<ArrayList<Integer>> put_oi) {
        this.put_oi = put_oi;
    }

    public ArrayList<ArrayList<Double>> getCall_iv() {
        return call_iv;
    }

    public void setCall_iv(ArrayList<ArrayList<Double>> call_iv) {
        this.call_iv = call_iv;
    }

    public ArrayList<ArrayList<Double>> getPut_iv() {
        return put_iv;
    }

    public void setPut_iv(ArrayList<ArrayList<Double>> put_iv) {
        this.put_iv = put_iv;
    }

    public ArrayList<ArrayList<Double>> getCall_gamma() {
        return call_gamma;
    }

    public void setCall_gamma(ArrayList<ArrayList<Double>> call_gamma) {
        this.call_gamma = call_gamma;
    }

    public ArrayList<ArrayList<Double>> getPut_gamma() {
        return put_gamma;
    }

    public void setPut_gamma(ArrayList<ArrayList<Double>> put_gamma) {
        this.put_gamma = put_gamma;
    }

    public ArrayList<ArrayList<Double>> getCall_vanna() {
        return call_vanna;
    }

    public void setCall_vanna(ArrayList<ArrayList<Double>> call_vanna) {
        this.call_vanna = call_vanna;
    }

    public ArrayList<ArrayList<Double>> getPut_vanna() {
        return put_vanna;
    }

    public void setPut_vanna(ArrayList<ArrayList<Double>> put_vanna) {
        this.put_vanna = put_vanna;
    }

    public ArrayList<ArrayList<Double>> getCall_charm() {
        return call_charm;
    }

    public void setCall_charm(ArrayList<ArrayList<Double>> call_charm) {
        this.call_charm = call_charm;
    }

    public ArrayList<ArrayList<Double>> getPut_charm() {
        return put_charm;
    }

    public void setPut_charm(ArrayList<ArrayList<Double>> put_charm) {
        this.put_charm = put_charm;
    }

    /**
     * Empties the twelve lists in place, leaving stock_price and expirations as they are. Because
     * lists may be shared, this also clears the paired side's gamma or vanna list, the expiry of
     * any MarketMakerObj built from these parameters, and the call_vol and put_vol lists the
     * caller passed in.
     */
    public void clearData() {

        dte.clear();
        strikes.clear();
        call_oi.clear();
        put_oi.clear();
        call_iv.clear();
        put_iv.clear();
        call_gamma.clear();
        put_gamma.clear();
        call_vanna.clear();
        put_vanna.clear();
        call_charm.clear();
        put_charm.clear();

    }
}
