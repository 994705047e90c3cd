/*
 * Bundles the inputs read by PairsTesting.getPairsTest; x and y start null, so both must be set
 * before that call.
 */
package com.evvetia.tradehawk.quantitative.correlation;

/**
 * Input container for pairs trading backtests.
 */
public class PairsTestingParameters {

    private double starting_capital;
    /**
     * A position opens when the rolling correlation drops below this value, e.g. 0.2 opens once a
     * window reads 0.15.
     */
    private double open_trigger;
    /**
     * An open position closes when the rolling correlation rises above this value.
     */
    private double close_trigger;
    /**
     * Window length for the correlation and the offset from correlation index to price index; with
     * x no longer than this there are no windows and the pnl is just 0.0.
     */
    private int rolling_period;
    private double[] x = null;
    private double[] y = null;

    public PairsTestingParameters() {
        
    }

    public double getStarting_capital() {
        return starting_capital;
    }

    public void setStarting_capital(double starting_capital) {
        this.starting_capital = starting_capital;
    }

    public double getOpen_trigger() {
        return open_trigger;
    }

    public void setOpen_trigger(double open_trigger) {
        this.open_trigger = open_trigger;
    }

    public double getClose_trigger() {
        return close_trigger;
    }

    public void setClose_trigger(double close_trigger) {
        this.close_trigger = close_trigger;
    }

    public int getRolling_period() {
        return rolling_period;
    }

    public void setRolling_period(int rolling_period) {
        this.rolling_period = rolling_period;
    }

    public double[] getX() {
        return x;
    }

    public void setX(double[] x) {
        this.x = x;
    }

    public double[] getY() {
        return y;
    }

    public void setY(double[] y) {
        this.y = y;
    }
    
    
    
}
