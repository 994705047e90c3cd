/*
 * Sweeps Black-Scholes greeks for each option leg across a band of strikes around that leg's own
 * strike. Each sweep uses the given stock price and dividend yield with the leg's days to expiry
 * and implied volatility. Per leg, the parameters are set once and the strike is stepped through
 * about 100 points. At each point, first- and second-order greeks are computed and the leg is
 * matched as a long or short call or put.
 */
package com.evvetia.tradehawk.quantitative.whatif;

import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesObject;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;

public class WhatIf {

	/**
	 * Computes greeks for each option leg over strikes within 50% of the
	 * leg's strike.
	 */
	synchronized public WhatIfObject getWhatIfGreeks(final double stock, final double mu,
			final double q, final ArrayList<OptionLegRecord> legs) {
		final WhatIfObject what = new WhatIfObject();
		BlackScholes bs  = new BlackScholes();
		BlackScholesObject greeks = new BlackScholesObject();
		BlackScholesParameters p = new BlackScholesParameters();

		for (final OptionLegRecord leg : legs) {
			// Legs without a contract are skipped, so side is read only for legs that have one.
			if (leg.optionContract == null)
				continue;

			String option_type;
			if (leg.optionContract.isCall()) {
				option_type = "Call";
			} else {
				option_type = "Put";
			}
			String order_side;
			// Only a side equal to BUY, ignoring case, counts as long; any other value is treated
			// as short.
			if (leg.side.compareToIgnoreCase("BUY") == 0) {
				order_side = "Long";
			} else {
				order_side = "Short";
			}

			final double strike = leg.optionContract.getStrike();
			// The int casts truncate. Strike 25 gives bounds 12 and 37 and a step of 0.25, and
			// strike 100 gives 50, 150 and a step of 1. Strike 0.5 truncates both bounds to 0, so
			// the step is 0 and the loop never runs.
			final int lower_bound = (int) (strike - (strike * .5) / 1); // -50%
			final int upper_bound = (int) (strike + (strike * .5) / 1); // +50%
			final double increment_size = ((upper_bound - lower_bound) / 100.0);
			int count = 0;

			double index = lower_bound;
			p.days = leg.optionContract.getDTE();
			p.dividends = q;
			p.stock_price = stock;
			p.stochastic_drift = 0.0;
			p.implied_volatility = leg.optionContract.getIvol();

			// The upper bound itself is never priced, since index must stay below it.
			while (index < upper_bound) {
				p.strike_price = index;
				/** First Order Call **/
				greeks = bs.firstOrderCallGreeks(p);

				/** Second Order **/
				greeks = bs.secondOrderGreeks(p);
				
				// Long call
				if (option_type.compareToIgnoreCase("Call") == 0) {
					if (order_side.compareToIgnoreCase("Long") == 0) {

					}
					// Short call
					if (order_side.compareToIgnoreCase("Short") == 0) {

					}
				}

				// Long put
				if (option_type.compareToIgnoreCase("Put") == 0) {
					if (order_side.compareToIgnoreCase("Long") == 0) {

					}
					// Short put
					if (order_side.compareToIgnoreCase("Short") == 0) {

					}
				}

				count++;
				index = index + increment_size;
			}
		}
		return what;
	}
}
