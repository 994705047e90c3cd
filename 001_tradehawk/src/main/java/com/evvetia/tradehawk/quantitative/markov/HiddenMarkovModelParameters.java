/*
 * Carries the model that HiddenMarkovModel.viterbiAlgo fills: state names, observation names, the
 * start vector and the 3 by 3 transition matrix, whose row and column order follows the states
 * array. Defaults are sized three, two, three and three by three to match. Each setter keeps the
 * caller's array rather than a copy, so edits made through a getter change this object.
 */
package com.evvetia.tradehawk.quantitative.markov;

public class HiddenMarkovModelParameters {
    private String[] states = new String[3];
    private String[] observations = new String[2];
    private double[] start_probability = new double[3];
    private double[][] transition_probability = new double[3][3];

    
    public String[] getStates() {
        return states;
    }

    public void setStates(String[] states) {
        this.states = states;
    }

    public String[] getObservations() {
        return observations;
    }

    public void setObservations(String[] observations) {
        this.observations = observations;
    }

    public double[] getStart_probability() {
        return start_probability;
    }

    public void setStart_probability(double[] start_probability) {
        this.start_probability = start_probability;
    }

    public double[][] getTransition_probability() {
        return transition_probability;
    }

    public void setTransition_probability(double[][] transition_probability) {
        this.transition_probability = transition_probability;
    }
    
    
    


}
