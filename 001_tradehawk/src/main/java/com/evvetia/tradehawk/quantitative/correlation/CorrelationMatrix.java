package com.evvetia.tradehawk.quantitative.correlation;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Computes the correlation matrix of input data.
 * Tests assume the price data in the following form:
 *         double[] x = new double[10];
 *         double[] y = new double[10];
 *         x[i] = 10.0;
 *         y[i] = 100.0;
 */
public class CorrelationMatrix {

    public CorrelationMatrix() {
        
    }
    
    /**
     * PearsonsCorrelation treats each column of arr as one variable and each row as one
     * observation, so the result is square with one row and column per input column.
     */
    public synchronized CorrelationMatrixObj getCorrelationMatrix(final double[][] arr) {
        CorrelationMatrixObj cobj = new CorrelationMatrixObj();
        RealMatrix M = new PearsonsCorrelation().computeCorrelationMatrix(arr);
        cobj.setCorr_matrix(M);
        return cobj;
    }
    
}
