package com.evvetia.tradehawk.quantitative.volatility;

import java.util.ArrayList;

/**
 * One rank object is kept per instance and reused on every call.
 */
public class VolatilityRank {
	VolatilityRankObj v;
	
	public VolatilityRank() {
		v = new VolatilityRankObj();
	}

	/**
	 *  Get IV_Rank
	 *  
	 *   The Rank(r) is: 
	 *   				r = (implied_volatility_price_at_t(current) – implied_volatility_price_range_over_some_duration(min[r])) /
	 *   							(implied_volatility_price_range_over_some_duration(max[r])  - implied_volatility_price_range_over_some_duration(min[r])
	 *   
	 * @param vol historical volatility series
	 * @param iv current implied volatility
	 * @return the shared rank object holding the result
	 */
	public synchronized VolatilityRankObj getIVRank(ArrayList<Double> vol, double iv) {
		/* Parse Data and Get Min/Max over rolling period */
		double[] rank = parseVol(vol);
		
		/* Calculate */
		double rating = (iv - rank[0]) / (rank[1] - rank[0]);
		
		// Equal min and max give a zero denominator, so the rank becomes infinite or NaN.
		v.setIv_rank(rating);
		
		return v;
	}
	
	/**
	 *  Retrieves the min/max of the volatility series.
	 *  
	 * @param vol volatility series
	 * @return {low, high}, both 0 for an empty series
	 */
	public synchronized double[] parseVol(ArrayList<Double> vol) {
		// Both bounds start at 0, so an empty series returns {0, 0}.
		double low = 0;
		double high = 0;
		
		for (int i = 0; i < vol.size(); i++) {
			if (i == 0) {
				low = vol.get(i);
				high = vol.get(i);
			} else {
				if (vol.get(i) < low)
					low = vol.get(i);
				if (vol.get(i) > high)
					high = vol.get(i);
			}
		}
		
		return new double[] {low, high};
	}
}
