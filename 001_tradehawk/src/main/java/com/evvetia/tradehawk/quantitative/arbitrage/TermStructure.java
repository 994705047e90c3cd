package com.evvetia.tradehawk.quantitative.arbitrage;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/*****************************************************
 * 				TermStructure Class
 * 			------------------------------
 * 
 * This class is used to find implied forward volatilities
 * within the Option Chain structure, based on the current
 * option chain snapshot.
 ******************************************************/

public class TermStructure {
	
	public TermStructure() {
		
	}
	
	/**
	 * @param sigmaX -> Stochastic X Implied Volatility (Atm)
	 * @param sigmaY -> Stochastic Y Implied Volatility (Atm)
	 * @param tauX -> Time to Maturity X
	 * @param tauY -> Time to Maturity Y
	 * @return Implied Forward Volatility between Maturities X and Y
	 */
	public synchronized double getImpliedForwardVol(double sigmaX, double sigmaY, double tauX, double tauY) {
		
		// Forward variance: total variance to Y minus total variance to X, divided by the time
		// between them.
		double sigmaXS = Math.pow(sigmaX, 2);
		double sigmaYS = Math.pow(sigmaY, 2);
		
		// Example: 0.15, 0.12, 0.25, 0.5 gives (0.0072 - 0.005625) / 0.25 = 0.0063, and its square
		// root ≈ 0.0794. The result is NaN when total variance falls from X to Y, and it divides
		// by zero when tauX equals tauY.
		double implied_forward_vol = Math.sqrt(((sigmaYS * tauY) - (sigmaXS * tauX)) / (tauY - tauX));
		
		// Returned in percent (7.94 in the example), unlike the decimal volatilities passed in.
		return (implied_forward_vol * 100);
	}
	
	/**
	 * @param os 
	 * @param stock_price
	 * @param index -> unused: each row takes its own expiration as the near leg
	 * 
	 * @return ImpliedForwardVolatility Term Structure
	 */
	public synchronized TermStructureObj getImpliedForwardVolTermStructure(OptionSeries os, double stock_price, int index) {
		
		// OGreeks Object to calculate Implied Volatility
		OGreeks og = new OGreeks();
		// TermStructureObj for storing Term Structure + Expiration Dates
		TermStructureObj term_struct = new TermStructureObj();
		
		// ArrayList for At The Money Volatility + Expected Time to Expiry
		ArrayList<Double> atm_vol = new ArrayList<Double>();
		ArrayList<Double> time_to_expiry = new ArrayList<Double>();
		ArrayList<String> dates = new ArrayList<String>();
		
		// Loop Through Expirations to Create Time Vector + Volatility Vector
		for (OptionExpiration e : os.getExpirations()) {
			
			// get CALL and PUT Implied Volatility ATM
			OptionContract call = e.getAtmOptionPair().getCall();
			double call_bid = e.getAtmOptionPair().getCall().getBid();
			double call_ask = e.getAtmOptionPair().getCall().getAsk();
			// Implied volatility is solved from the bid/ask midpoint, not the last trade.
			double call_mid = (call_bid + call_ask) / 2.0;
			double call_iv = og.calcImplied(call, stock_price, call_mid, System.currentTimeMillis());
			
			OptionContract put = e.getAtmOptionPair().getPut();
			double put_bid = e.getAtmOptionPair().getPut().getBid();
			double put_ask = e.getAtmOptionPair().getPut().getAsk();
			double put_mid = (put_bid + put_ask) / 2.0;
			double put_iv = og.calcImplied(put, stock_price, put_mid, System.currentTimeMillis());
			
			// The at-the-money volatility is the plain average of the call and put implied
			// volatilities.
			atm_vol.add((call_iv + put_iv) / 2.0);
			
			// get Time To Expiry
			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			// Milliseconds to fractional days, then divided by 365 calendar days to give years.
			double days = ((expiration.getTime() - today) / (1000.0 * 60 * 60 * 24));
			time_to_expiry.add((days / 365.0));
			
			dates.add(e.getStrExpiration());
		}
		
		// loop through atm_vol and time_to_expiry list to get implied forward vol term structure
		ArrayList<ArrayList<Double>> term_structure = new ArrayList<ArrayList<Double>>();
		Map<String, ArrayList<Double>> map = new TreeMap<String, ArrayList<Double>>();
		Map<String, String> expiry = new TreeMap<String, String>();
		
		// Row i holds one forward value for each later expiration j > i, with expiration i as the
		// near leg.
		for (int i = 0; i < atm_vol.size(); i++) {
			
			ArrayList<Double> temp = new ArrayList<Double>();
			
			for (int j = (i + 1); j < atm_vol.size(); j++) {
				
				double sigmaX = atm_vol.get(i);
				double sigmaY = atm_vol.get(j);
				double tauX = time_to_expiry.get(i);
				double tauY = time_to_expiry.get(j);
				
				double term = getImpliedForwardVol(sigmaX, sigmaY, tauX, tauY);
				temp.add(term);
			}
			
			term_structure.add(temp);
			// TreeMap orders rows by the expiration string, so this map order can differ from the
			// list order.
			map.put(dates.get(i), temp);
		}
		
		term_struct.setTerm_structure(term_structure);
		term_struct.setExpiry(expiry);
		term_struct.setTerm_structure_map(map);
		
		return term_struct;
	}

	
	
	
	
}
