/*
 * Two helpers: an open-interest-weighted mean of implied volatilities, and the put share of a
 * put/call volatility pair, so 0.3 and 0.2 give 0.6.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import java.util.ArrayList;

public class MarketMakerMath {

    public MarketMakerMath() {
    }

    public synchronized double volImbalance(double put_iv, double call_iv) {
        double volImbalance = put_iv / (put_iv + call_iv);
        return volImbalance;
    }

    public synchronized double weightedVol(ArrayList<Double> implied_vol, ArrayList<Integer> open_interest) {
        double product_sum = 0;
        int open_interest_sum = 0;
        for (int i = 0; i < implied_vol.size(); i++) {
            product_sum += implied_vol.get(i) * open_interest.get(i);
            open_interest_sum += open_interest.get(i);
        }
        // Example: volatilities 0.2 and 0.4 with open interest 100 and 300 give (20 + 120) / 400 =
        // 0.35; an empty list or zero total open interest gives NaN.
        double weighted_vol = product_sum / open_interest_sum;
        return weighted_vol;
    }
}
