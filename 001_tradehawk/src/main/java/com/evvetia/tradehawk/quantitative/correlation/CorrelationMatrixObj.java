/*
 * Holds the Pearson correlation matrix that CorrelationMatrix.getCorrelationMatrix builds, so
 * callers receive it wrapped in one result object.
 */
package com.evvetia.tradehawk.quantitative.correlation;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Container object for a correlation matrix
 */
public class CorrelationMatrixObj {

    /**
     * Null until setCorr_matrix is called.
     */
    private RealMatrix corr_matrix;

    public CorrelationMatrixObj() {
        
    }
    
    public RealMatrix getCorr_matrix() {
        return corr_matrix;
    }

    public void setCorr_matrix(RealMatrix corr_matrix) {
        this.corr_matrix = corr_matrix;
    }
    
}
