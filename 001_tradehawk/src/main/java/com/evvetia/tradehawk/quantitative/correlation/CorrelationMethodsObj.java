/*
 * Carries the rolling coefficients produced by CorrelationMethods.getCorrelation to callers such
 * as PairsTesting.
 */
package com.evvetia.tradehawk.quantitative.correlation;

import java.util.ArrayList;

/**
 * Container object for the historical correlation values.
 */
public class CorrelationMethodsObj {

    /**
     * Entry k is the window ending at input index k + rolling_period.
     */
    private ArrayList<Double> correlation = new ArrayList<Double>();

    public CorrelationMethodsObj() {
        
    }

    public ArrayList<Double> getCorrelation() {
        return correlation;
    }

    public void setCorrelation(ArrayList<Double> correlation) {
        this.correlation = correlation;
    }
    
}
