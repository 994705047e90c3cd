package com.evvetia.tradehawk.quantitative.correlation;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Rolling correlation between two series.
 */
public class CorrelationMethods {
    
    public CorrelationMethods() {
        
    }
    
    /**
     * Compute the rolling Pearson correlation coefficient between two arrays
     * @param x the list of numeric values
     * @param y the list of numeric values
     * @param rolling_period the window length
     * @return the rolling correlation coefficients
     */
    public synchronized CorrelationMethodsObj getCorrelation(final double[] x, final double[] y, 
            final int rolling_period) {
        
        CorrelationMethodsObj cobj = new CorrelationMethodsObj();
        ArrayList<Double> temp = new ArrayList<Double>();
        
        // The first window ends at index rolling_period, so index 0 never ends a window and the
        // result holds x.length - rolling_period values; with x.length 10 and rolling_period 3
        // that is 7 values, for windows ending at 3 through 9.
        for (int i = rolling_period; i < x.length; i++) {
            double[] tempx = new double[rolling_period];
            double[] tempy = new double[rolling_period];

            // Copies the window newest first: tempx[0] is x[i] and tempx[rolling_period-1] is
            // x[i-rolling_period+1]; reversing both series together leaves Pearson's r unchanged.
            for (int j = i; j > i - rolling_period; j--) {
                // y is read at the same indices as x, so y must be at least as long as x.
                tempx[i-j] = x[j];
                tempy[i-j] = y[j];
            }
            // PearsonsCorrelation needs at least two points per window, so rolling_period should
            // be 2 or more.
            double C = new PearsonsCorrelation().correlation(tempx, tempy);
            temp.add(C);
        }
        cobj.setCorrelation(temp);
        return cobj;
    }
    
}
