/*
 * Holds the result of getSecondOrderExposure: per-expiration year fractions and volatility
 * imbalances, exposure grids indexed [expiration][strike position], and the same exposure lists
 * keyed by expiration string in TreeMaps. Setters store the caller's references without copying,
 * so these lists may be shared with a MarketMakerParameters or with each other.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MarketMakerObj {

    private ArrayList<Double> expiry = new ArrayList<Double>();
    private ArrayList<Double> vol_imbalance = new ArrayList<Double>();
    /**
     * getSecondOrderExposure does not set this field, so on its result this stays the empty list
     * created here.
     */
    private ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> gamma_exposure = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> vanna_exposure = new ArrayList<ArrayList<Double>>();
    private ArrayList<ArrayList<Double>> charm_exposure = new ArrayList<ArrayList<Double>>();

    /**
     * When filled by getSecondOrderExposure, each map value is the same list held in the matching
     * indexed field, and iteration follows the string order of the keys.
     */
    private Map<String, ArrayList<Double>> strikesMap = new TreeMap<String, ArrayList<Double>>();
    private Map<String, ArrayList<Double>> gamma_exposureMap = new TreeMap<String, ArrayList<Double>>();
    private Map<String, ArrayList<Double>> vanna_exposureMap = new TreeMap<String, ArrayList<Double>>();
    private Map<String, ArrayList<Double>> charm_exposureMap = new TreeMap<String, ArrayList<Double>>();

    public MarketMakerObj() {
    }

    public ArrayList<Double> getVol_imbalance() {
        return vol_imbalance;
    }

    public void setVol_imbalance(ArrayList<Double> vol_imbalance) {
        this.vol_imbalance = vol_imbalance;
    }

    public ArrayList<Double> getExpiry() {
        return expiry;
    }

    public void setExpiry(ArrayList<Double> expiry) {
        this.expiry = expiry;
    }

    public ArrayList<ArrayList<Double>> getStrikes() {
        return strikes;
    }

    public void setStrikes(ArrayList<ArrayList<Double>> strikes) {
        this.strikes = strikes;
    }

    public ArrayList<ArrayList<Double>> getGamma_exposure() {
        return gamma_exposure;
    }

    public void setGamma_exposure(ArrayList<ArrayList<Double>> gamma_exposure) {
        this.gamma_exposure = gamma_exposure;
    }

    public ArrayList<ArrayList<Double>> getVanna_exposure() {
        return vanna_exposure;
    }

    public void setVanna_exposure(ArrayList<ArrayList<Double>> vanna_exposure) {
        this.vanna_exposure = vanna_exposure;
    }

    public ArrayList<ArrayList<Double>> getCharm_exposure() {
        return charm_exposure;
    }

    public void setCharm_exposure(ArrayList<ArrayList<Double>> charm_exposure) {
        this.charm_exposure = charm_exposure;
    }

    public Map<String, ArrayList<Double>> getStrikesMap() {
        return strikesMap;
    }

    public void setStrikesMap(Map<String, ArrayList<Double>> strikesMap) {
        this.strikesMap = strikesMap;
    }

    public Map<String, ArrayList<Double>> getGamma_exposureMap() {
        return gamma_exposureMap;
    }

    public void setGamma_exposureMap(Map<String, ArrayList<Double>> gamma_exposureMap) {
        this.gamma_exposureMap = gamma_exposureMap;
    }

    public Map<String, ArrayList<Double>> getVanna_exposureMap() {
        return vanna_exposureMap;
    }

    public void setVanna_exposureMap(Map<String, ArrayList<Double>> vanna_exposureMap) {
        this.vanna_exposureMap = vanna_exposureMap;
    }

    public Map<String, ArrayList<Double>> getCharm_exposureMap() {
        return charm_exposureMap;
    }

    public void setCharm_exposureMap(Map<String, ArrayList<Double>> charm_exposureMap) {
        this.charm_exposureMap = charm_exposureMap;
    }

    /**
     * Empties the six indexed lists in place but leaves the four maps untouched. Clearing expiry
     * also empties the dte list of the MarketMakerParameters it came from, while the maps keep
     * their per-expiration lists, since only the outer lists are emptied.
     */
    public void clearData() {
        vol_imbalance.clear();
        expiry.clear();
        strikes.clear();
        gamma_exposure.clear();
        vanna_exposure.clear();
        charm_exposure.clear();
    }
}
