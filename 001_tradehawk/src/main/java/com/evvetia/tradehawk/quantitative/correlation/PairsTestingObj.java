/*
 * Collects the three outputs of PairsTesting.getPairsTest: the running profit and loss, and the
 * indices at which trades opened and closed.
 */
package com.evvetia.tradehawk.quantitative.correlation;

import java.util.ArrayList;

/**
 * Container object for pairs trading backtests.
 */
public class PairsTestingObj {

    /**
     * Starts at 0.0 and gains one entry per correlation value, so it is one longer than that list.
     */
    private ArrayList<Double> pnl = new ArrayList<Double>();
    /**
     * Opens and closes hold correlation indices; add rolling_period to get the matching price
     * index.
     */
    private ArrayList<Integer> trade_opens = new ArrayList<Integer>();
    private ArrayList<Integer> trade_closes = new ArrayList<Integer>();
    
    public PairsTestingObj() {
        
    }

    public ArrayList<Double> getPnl() {
        return pnl;
    }

    public void setPnl(ArrayList<Double> pnl) {
        this.pnl = pnl;
    }

    public ArrayList<Integer> getTrade_opens() {
        return trade_opens;
    }

    public void setTrade_opens(ArrayList<Integer> trade_opens) {
        this.trade_opens = trade_opens;
    }

    public ArrayList<Integer> getTrade_closes() {
        return trade_closes;
    }

    public void setTrade_closes(ArrayList<Integer> trade_closes) {
        this.trade_closes = trade_closes;
    }
    
}
