/*
 * Searches by bisection for the strike price at which a Black-Scholes delta equals a target delta,
 * over a range centred on one bar's close. BacktestingParameters supplies the close, volatility,
 * dividend yield, drift, holding period, option type and target delta. These are copied into one
 * BlackScholesParameters, and only its strike moves on each step.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

public class ApproxStrike {
    BlackScholes bs = new BlackScholes();
    /* Strike Price Approx Using Bisection Method and Black-Scholes 1st Order Greeks Function */
    public synchronized double bisectionMethod(BacktestingParameters params, int deltas_index, int prices_index) {
        int max_iteration = 100; double area = 0;
        // The range runs from 5% to 195% of the close: a close of 100 gives bounds 5 and 195, and
        // a first midpoint of 100.
        double lower_bound = params.getClose_prices().get(prices_index) - ((params.getClose_prices().get(prices_index)) * 0.95);
        double upper_bound = params.getClose_prices().get(prices_index) + ((params.getClose_prices().get(prices_index)) * 0.95);
        int count = 0; BlackScholesParameters p= new BlackScholesParameters();
        p.days = params.getTrade_duration()/365.0; p.dividends = params.getQ();
        p.stock_price = params.getClose_prices().get(prices_index); p.stochastic_drift = params.getMu();
        // Volatility is raised by the risk premium: 0.20 with the default 0.15 becomes 0.23.
        p.implied_volatility = (params.getVol().get(prices_index) + ((params.getVol().get(prices_index)) * params.getRisk_premium()));
        // The loop stops once delta is within 0.001 of the target or after 100 steps. An option
        // type other than Call or Put leaves area at 0, so the loop runs to the limit and 0 is
        // returned, unless the target is within 0.001 of zero.
        while(Math.abs(params.getDeltas().get(deltas_index) - area) > 0.001  && count < max_iteration) {
            p.strike_price = ((lower_bound + upper_bound) / 2);
            if(params.getOption_type().get(deltas_index).compareToIgnoreCase("Call") == 0) {
                area = bs.firstOrderCallGreeks(p).call_delta;
                // Call delta falls as the strike rises, so a delta below target means the midpoint
                // is too high and the upper bound moves down.
                if (area < params.getDeltas().get(deltas_index)) { upper_bound = p.strike_price; }
                if (area > params.getDeltas().get(deltas_index)) { lower_bound = p.strike_price; }
            }
            if(params.getOption_type().get(deltas_index).compareToIgnoreCase("Put") == 0) {
                area = bs.firstOrderPutGreeks(p).put_delta;
                if (area < params.getDeltas().get(deltas_index)) { upper_bound = p.strike_price; }
                if (area > params.getDeltas().get(deltas_index)) { lower_bound = p.strike_price; }
            }
            count += 1;
        }
        if (count >= max_iteration) {
            System.out.println("Strike Price Not Converged...");
            return 0;
        } return p.strike_price;
    }
}
