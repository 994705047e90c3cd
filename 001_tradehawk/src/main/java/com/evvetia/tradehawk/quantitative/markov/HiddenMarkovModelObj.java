/*
 * Holds a two-element emission probability array; the setter stores the caller's array itself, so
 * later changes to it show through the getter.
 */
package com.evvetia.tradehawk.quantitative.markov;

public class HiddenMarkovModelObj {
    private double[] emission_probability = new double[2];
    
    
    public double[] getEmission_probability() {
        return emission_probability;
    }

    public void setEmission_probability(double[] emission_probability) {
        this.emission_probability = emission_probability;
    }
    
    

}
