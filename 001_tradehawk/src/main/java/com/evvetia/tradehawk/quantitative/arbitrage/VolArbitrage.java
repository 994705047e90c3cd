package com.evvetia.tradehawk.quantitative.arbitrage;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;

import java.util.ArrayList;
import java.util.Date;

/***************************************
 * 			VolArbitrage Class
 ************************************************/

public class VolArbitrage {
	
	public VolArbitrage() {
		
	}
	
	/**
	 * @param sigmaX -> Stochastic X Implied Volatility
	 * @param sigmaY -> Stochastic Y Implied Volatility
	 * @param tauX -> Time to Maturity X
	 * @param tauY -> Time to Maturity Y
	 * @return Implied Lower Bound from Term Structure of Volatilities
	 */
	public synchronized double getImpliedLowerBound(double sigmaX, double sigmaY, double tauX, double tauY) {
			
		// The bound depends only on the near volatility and the two maturities. sigmaY does not
		// enter. Total variance cannot fall with maturity, so the far volatility must be at least
		// sigmaX × sqrt(tauX / tauY).
		double lower_bound = sigmaX * Math.sqrt(tauX / tauY);
		
		// Percent scale. getLowerBoundArbitrage divides by 100 to return to decimals.
		return (lower_bound * 100);
	}
	
	/**
	 * @param os
	 * @param stock_price
	 * @param index Vol Cutoff to Slice from Option Series, to Calculate Arbitrage Bounds
	 * @return Returns an Arbitrage Object Which has the atm vol slice and the arbitrage lowerbound array
	 * 
	 *  
	 *  Get ArrayList<Double> of Calculated Arbitrage Bounds
	 */
	public synchronized VolArbObj getLowerBoundArbitrage(OptionSeries os, double stock_price, int index) {
		
		// create VolArbObject to store atm_volatility slice + arbitrages lower bounds
		VolArbObj arb = new VolArbObj();
		
		// get implied volatility and time to expiry
		OGreeks og = new OGreeks();
		
		ArrayList<Double> atm_vol = new ArrayList<Double>();
		ArrayList<Double> time_to_expiry = new ArrayList<Double>();
		
		// Same per-expiration at-the-money volatility and year-fraction build as in the term
		// structure, in the order getExpirations returns.
		for (OptionExpiration e : os.getExpirations()) {
			
			// get call and put implied volatility atm
			OptionContract call = e.getAtmOptionPair().getCall();
			double call_bid = e.getAtmOptionPair().getCall().getBid();
			double call_ask = e.getAtmOptionPair().getCall().getAsk();
			double call_mid = (call_bid + call_ask) / 2.0;
			double call_iv = og.calcImplied(call, stock_price, call_mid, System.currentTimeMillis());
			
			OptionContract put = e.getAtmOptionPair().getPut();
			double put_bid = e.getAtmOptionPair().getPut().getBid();
			double put_ask = e.getAtmOptionPair().getPut().getAsk();
			double put_mid = (put_bid + put_ask) / 2.0;
			double put_iv = og.calcImplied(put, stock_price, put_mid, System.currentTimeMillis());
			
			atm_vol.add((call_iv + put_iv) / 2.0);
			
			// get Time To Expiry
			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			double days = ((expiration.getTime() - today) / (1000.0 * 60 * 60 * 24));
			time_to_expiry.add((days / 365.0));
		}
		
		// loop through atm_vol and time_to_expiry list to get arbitrage lower bounds
		ArrayList<Double> arbitrage = new ArrayList<Double>();
		ArrayList<Double> atm_vol_slice = new ArrayList<Double>();
		
		// Only expirations after the index slot are compared against it. The result is empty when
		// the index is at or past the last expiration.
		for (int i = (index + 1); i < atm_vol.size(); i++) {
			
			double sigmaX = atm_vol.get(index);
			double sigmaY = atm_vol.get(i);
			double tauX = time_to_expiry.get(index);
			double tauY = time_to_expiry.get(i);
			
			// Divided by 100 so the bound is on the same decimal scale as atm_vol for plotting.
			double bound = (getImpliedLowerBound(sigmaX, sigmaY, tauX, tauY) / 100.0);
			
			arbitrage.add(bound);
			// The far-leg volatility is stored beside its bound, keeping both lists the same
			// length.
			atm_vol_slice.add(atm_vol.get(i));
		}
		
		arb.atm_vol = atm_vol_slice;
		arb.arbitrage_bound = arbitrage;
		
		return arb;
	}
	
}
