/*
 * Wraps the two curves ExpectedMove produces: index 0 holds the positive moves, index 1 the same
 * moves negated.
 */
package com.evvetia.tradehawk.quantitative.expectedmove;

import java.util.ArrayList;

public class ExpectationObj {

    /**
     * Empty until setExpected_move replaces it.
     */
    private ArrayList<ArrayList<Double>> expected_move = new ArrayList<ArrayList<Double>>();

    public ExpectationObj() {
        
    }

    public ArrayList<ArrayList<Double>> getExpected_move() {
        return expected_move;
    }

    public void setExpected_move(ArrayList<ArrayList<Double>> expected_move) {
        this.expected_move = expected_move;
    }
    
}
