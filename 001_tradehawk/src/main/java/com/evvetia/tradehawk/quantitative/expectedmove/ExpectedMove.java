/*
 * Turns at-the-money implied vols and days to expiry into a symmetric up and down expected move
 * per expiration.
 */
package com.evvetia.tradehawk.quantitative.expectedmove;

import java.util.ArrayList;

public class ExpectedMove {

    public ExpectedMove() {
        
    }
    
    public synchronized ExpectationObj getExpectedMove(final ArrayList<Double> atm_iv,
            final ArrayList<Double> expiry, double stock_price) {
        
        ExpectationObj eo = new ExpectationObj();
        ArrayList<ArrayList<Double>> expectation = new ArrayList<ArrayList<Double>>();
        ArrayList<Double> bulls = new ArrayList<Double>();
        ArrayList<Double> bears = new ArrayList<Double>();

        //expected move equation
        for (int i = 0; i < atm_iv.size(); i++) {
            // Move is price times vol times the square root of the year fraction; 100 × 0.2 ×
            // sqrt(91.25/365) = 10, giving 10 and -10. expiry needs at least as many entries as
            // atm_iv.
            bulls.add(stock_price * atm_iv.get(i) * Math.sqrt(expiry.get(i) / 365.0));
            bears.add(-bulls.get(i));
        }
        
        expectation.add(bulls);
        expectation.add(bears);
        
        eo.setExpected_move(expectation);
        return eo;
    }
    
}
