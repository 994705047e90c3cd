/*
 * Carries ImpliedVol.beatExpectation results, one flag per return day.
 */
package com.evvetia.tradehawk.quantitative.expectedmove;

import java.util.ArrayList;

public class ImpliedVolObj {

    /**
     * 1.0 where the absolute log return exceeded the implied vol scaled to one trading day, else
     * 0.0.
     */
    private ArrayList<Double> isBeat = new ArrayList<Double>();
    private ArrayList<Double> backtest = new ArrayList<Double>();
    
    public ImpliedVolObj() {
        
    }

    public ArrayList<Double> getIsBeat() {
        return isBeat;
    }

    public void setIsBeat(ArrayList<Double> isBeat) {
        this.isBeat = isBeat;
    }

    public ArrayList<Double> getBacktest() {
        return backtest;
    }

    public void setBacktest(ArrayList<Double> backtest) {
        this.backtest = backtest;
    }
    
}
