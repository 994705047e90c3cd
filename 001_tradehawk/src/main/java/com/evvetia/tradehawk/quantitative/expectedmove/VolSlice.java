package com.evvetia.tradehawk.quantitative.expectedmove;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.greeks.OGreeks;

import java.util.ArrayList;
import java.util.Date;

public class VolSlice {

	/**
	 * Flattens the wings of a vol curve: strikes beyond std_count expected moves
	 * from the stock price keep the last implied vol seen inside the bounds.
	 * @param expiry the option pairs of one expiration
	 * @param vol_slice the implied vols matching the option pairs
	 * @param atm_pair the at-the-money call
	 * @param stock_price the current stock price
	 * @param std_count the number of expected moves for the bounds
	 * @return the flattened vols, calls from ATM upwards followed by puts from ATM downwards
	 */
	public synchronized ArrayList<Double> flattenWings(ArrayList<OptionPair> expiry,
			final ArrayList<Double> vol_slice, OptionContract atm_pair, double stock_price,
			double std_count) {
		
		ArrayList<Double> flatten = new ArrayList<Double>();
		
		//get the ATM call mid price
		double atm_mid = (atm_pair.getBid() + atm_pair.getAsk()) / 2.0;
		
		//get the days to expiration
		long today = System.currentTimeMillis();
		Date expiration = atm_pair.getExpirationDate();
        double days = (expiration.getTime() - today) / (24.0*3600.0*1000.0);
		
        //get implied vol and expected move for current expiration
		OGreeks og = new OGreeks();
        double atm_iv = og.calcImplied(atm_pair, stock_price, atm_mid, today);
        // One-sigma move for this expiration, the same formula as ExpectedMove.
        double expected_move = stock_price * atm_iv * Math.sqrt(days / 365.0);
        
        //find upper and lower std_count bounds
        double upper = stock_price + expected_move * std_count;
        double lower = stock_price - expected_move * std_count;
	
        //find atm iv
        int atm_index = 0;
        // Starts from the first strike; only a strictly closer strike replaces it, so on a tie the
        // lower index wins. expiry must be non-empty.
        double initial = Math.abs(expiry.get(0).getStrike() - atm_pair.getStrike());
        // vol_slice and expiry must be the same length and in the same order.
        for (int i = 0; i < vol_slice.size(); i++) {
        	double diff = Math.abs(expiry.get(i).getStrike() - atm_pair.getStrike());
        	if (diff < initial) {
        		atm_index = i;
        		initial = diff;
        	}
        }
        double last_iv = vol_slice.get(atm_index);
        
        //hold the last iv for OTM calls outside of upper bound
        for (int i = atm_index; i < vol_slice.size(); i++) {
        	if (expiry.get(i).getStrike() > upper) {
        		flatten.add(last_iv);
        	} else {
        		last_iv = vol_slice.get(i);
        		flatten.add(vol_slice.get(i));
        	}
        }
        
        //hold the last iv for OTM puts outside of lower bound
        last_iv = vol_slice.get(atm_index);
        // Stops at i > 0, so index 0 is never added and the output is one shorter than vol_slice
        // when atm_index > 0.
        for (int i = atm_index-1; i > 0; i--) {
        	if (expiry.get(i).getStrike() < lower) {
        		flatten.add(last_iv);
        	} else {
        		last_iv = vol_slice.get(i);
        		flatten.add(vol_slice.get(i));
        	}
        }
		
		return flatten;
	}

}
