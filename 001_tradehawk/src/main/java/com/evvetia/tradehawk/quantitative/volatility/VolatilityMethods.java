package com.evvetia.tradehawk.quantitative.volatility;

import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;

import java.util.ArrayList;

/**
 * Realized-volatility estimators over daily OHLC history, each annualized by sqrt(252) trading
 * days.
 */
public class VolatilityMethods {
	/**
	 *  Gets all five realized volatility methods
	 *  
	 * @param rec price history
	 * @param rolling_period window length in days
	 * @return the five volatility series
	 */
	public synchronized VolatilityMethodsObj getVolatilityMethods(OEvvetiaHistory_Rec rec, int rolling_period) {
		/* Initialize Volatility Parameters */
		VolatilityMethodsParameters params = new VolatilityMethodsParameters();
		// Parameters are built fresh per call, so setRolling_period here does not affect other
		// calls.
		params.init(rec);
		params.setRolling_period(rolling_period);
		
		/* Obj */
		VolatilityMethodsObj vol = new VolatilityMethodsObj();
		
		/* Methods */
		vol.close_to_close_vol = getCloseToClose(params); 
		vol.overnight_vol = getOverNight(params);
		vol.intraday_vol = getIntraDay(params);
		vol.rogers_vol = getRogersSatchell(params);
		vol.yang_vol = getYangZhang(params);
		
		return vol;
	}

	/**
	 *  Arithmetic mean of the values
	 * 
	 * @param arr values
	 * @return the mean, or 0 for an empty list
	 */
	public synchronized double getExpectedValue(ArrayList<Double> arr) {
		double avg = 0.0;
		
		for (int i = 0; i < arr.size(); i++) {
			avg += arr.get(i);
		}
		
		// Guards the division; an empty list yields 0 rather than NaN.
		if (arr.size() > 0)
			return (avg / arr.size());
		
		return 0;
	}
	
	/**
	 *  Gets the continuously compounded (log) returns between consecutive values
	 * 
	 * @param arr values
	 * @return log returns, one fewer than the input
	 */
	public synchronized ArrayList<Double> getLogReturn(ArrayList<Double> arr) {
		ArrayList<Double> prc = new ArrayList<Double>();

		// Produces size-1 values; a list of 0 or 1 element gives an empty result.
		for (int i = 0; i < arr.size() - 1; i++) {
			prc.add(Math.log(arr.get(i + 1) / arr.get(i)));
		}
		
		return prc;
	}

	/**
	 * The log of each ratio, from the second row: the first row's ratio stands in for a missing
	 * one (no prior close overnight, the inverted open/close intraday).
	 */
	private ArrayList<Double> getLogOfRatios(ArrayList<Double> arr) {
		ArrayList<Double> log_returns = new ArrayList<Double>();
		for (int i = 1; i < arr.size(); i++) log_returns.add(Math.log(arr.get(i)));
		return log_returns;
	}

	/**
	 *  Close_To_Close method
	 *  
	 * @param params the params
	 * @return annualized close-to-close volatility
	 */
	public synchronized ArrayList<Double> getCloseToClose(VolatilityMethodsParameters params) {			
		ArrayList<Double> close_to_close = new ArrayList<Double>();
		ArrayList<Double> log_returns = getLogReturn(params.getClose());
		
		if (params.isStandard()) {
			double summation = 0.0;
			double mu = getExpectedValue(log_returns);
			
			for (int i = 0; i < log_returns.size(); i++) {
				summation += Math.pow(log_returns.get(i) - mu, 2.0);
			}
			
			// Population standard deviation (divides by n, not n-1) over the whole series, giving
			// a single value.
			close_to_close.add((Math.sqrt(summation / log_returns.size()) * Math.sqrt(252.0)));
		} else {
			// Rolling mode emits one value per index from rolling_period onward; with 251 returns
			// and a 30-day window that is 221 values.
			for (int i = params.getRolling_period(); i < log_returns.size(); i++) {
				double summation = 0.0;
				ArrayList<Double> temp = new ArrayList<Double>();
				// Window covers indices i down to i-rolling_period+1, so exactly rolling_period
				// returns.
				for (int j = i; j > i - params.getRolling_period(); j--) {
					temp.add(log_returns.get(j));
				}
				
				double mu = getExpectedValue(temp);
				for (int k = 0; k < temp.size(); k++) {
					summation += Math.pow(temp.get(k) - mu, 2.0);
				}
				
				close_to_close.add((Math.sqrt(summation / params.getRolling_period()) * Math.sqrt(252.0)));
			}
		}
		
		return close_to_close;
	}

	/**
	 * Over-Night method.
	 *
	 * @param params the params
	 * @return the over night
	 */
	public synchronized ArrayList<Double> getOverNight(VolatilityMethodsParameters params) {
		/* Result */
		ArrayList<Double> overnight_vol = new ArrayList<Double>();
		
		/* Getting Overnight Returns */
		ArrayList<Double> arr = new ArrayList<Double>();
		// Ratio of today's open to yesterday's close; the first row has no prior close so uses its
		// own close.
		for (int i = 0; i < params.getOpen().size(); i++) {
			if (i > 0)
				arr.add(params.getOpen().get(i) / params.getClose().get(i-1));
			else
				arr.add(params.getOpen().get(i) / params.getClose().get(i));
		}
		
		ArrayList<Double> log_returns = getLogOfRatios(arr);
		
		if (params.isStandard()) {
			double summation = 0.0;
			double mu = getExpectedValue(log_returns);
			
			for (int i = 0; i < log_returns.size(); i++) {
				summation += Math.pow(log_returns.get(i) - mu, 2.0);
			}
			
			overnight_vol.add((Math.sqrt(summation / log_returns.size()) * Math.sqrt(252.0)));
		} else {
			for (int i = params.getRolling_period(); i < log_returns.size(); i++) {
				double summation = 0.0;
				ArrayList<Double> temp = new ArrayList<Double>();
				for (int j = i; j > i - params.getRolling_period(); j--) {
					temp.add(log_returns.get(j));
				}
				
				double mu = getExpectedValue(temp);
				for (int k = 0; k < temp.size(); k++) {
					summation += Math.pow(temp.get(k) - mu, 2.0);
				}
				
				overnight_vol.add((Math.sqrt(summation / params.getRolling_period()) * Math.sqrt(252.0)));
			}
		}
		
		return overnight_vol;
	}

	/**
	 * Intra-Day method.
	 *
	 * @param params the params
	 * @return the intra day
	 */
	public synchronized ArrayList<Double> getIntraDay(VolatilityMethodsParameters params) {
		/* Result */
		ArrayList<Double> intraday_vol = new ArrayList<Double>();
		
		/* Getting Intraday Returns */
		ArrayList<Double> arr = new ArrayList<Double>();
		// Ratio of close to open for each day; the first row uses the inverted open/close ratio.
		for (int i = 0; i < params.getOpen().size(); i++) {
			if (i > 0)
				arr.add(params.getClose().get(i) / params.getOpen().get(i));
			else
				arr.add(params.getOpen().get(i) / params.getClose().get(i));
		}
		
		ArrayList<Double> log_returns = getLogOfRatios(arr);
		
		if (params.isStandard()) {
			double summation = 0.0;
			double mu = getExpectedValue(log_returns);
			
			for (int i = 0; i < log_returns.size(); i++) {
				summation += Math.pow(log_returns.get(i) - mu, 2.0);
			}
			
			intraday_vol.add((Math.sqrt(summation / log_returns.size()) * Math.sqrt(252.0)));
		} else {
			for (int i = params.getRolling_period(); i < log_returns.size(); i++) {
				double summation = 0.0;
				ArrayList<Double> temp = new ArrayList<Double>();
				for (int j = i; j > i - params.getRolling_period(); j--) {
					temp.add(log_returns.get(j));
				}
				
				double mu = getExpectedValue(temp);
				for (int k = 0; k < temp.size(); k++) {
					summation += Math.pow(temp.get(k) - mu, 2.0);
				}
				
				intraday_vol.add((Math.sqrt(summation / params.getRolling_period()) * Math.sqrt(252.0)));
			}
		}
		
		return intraday_vol;
	}

	/**
	 * Gets the rogers satchell.
	 *
	 * @param params the params
	 * @return the rogers satchell
	 */
	public synchronized ArrayList<Double> getRogersSatchell(VolatilityMethodsParameters params) {
		/* Result */
		ArrayList<Double> rogers_satchell = new ArrayList<Double>();
		
		/* High/Low Returns */
		ArrayList<Double> hc = new ArrayList<Double>();
		ArrayList<Double> ho = new ArrayList<Double>();
		ArrayList<Double> lc = new ArrayList<Double>();
		ArrayList<Double> lo = new ArrayList<Double>();
		
		// Starts at index 1 so the lists have the same length as the log returns of the other
		// methods.
		for (int i = 1; i < params.getClose().size(); i++) {
			hc.add(Math.log(params.getHigh().get(i)/params.getClose().get(i)));
			ho.add(Math.log(params.getHigh().get(i)/params.getOpen().get(i)));
			lc.add(Math.log(params.getLow().get(i)/params.getClose().get(i)));
			lo.add(Math.log(params.getLow().get(i)/params.getOpen().get(i)));
		}
		
		if (params.isStandard()) {
			double summation = 0.0;
			
			for (int i = 0; i < hc.size(); i++) {
				summation += (hc.get(i) * ho.get(i)) + (lc.get(i) * lo.get(i));
			}
			
			rogers_satchell.add(Math.sqrt(summation / hc.size()) * Math.sqrt(252.0));
		} else {
			for (int i = params.getRolling_period(); i < hc.size(); i++) {
				double summation = 0.0;
				for (int j = i; j > i - params.getRolling_period(); j--) {
					summation += (hc.get(j) * ho.get(j)) + (lc.get(j) * lo.get(j));
				}
				
				rogers_satchell.add(Math.sqrt(summation / params.getRolling_period()) * Math.sqrt(252.0));
			}
		}
		
		return rogers_satchell;
	}

	/**
	 *  Yang-Zhang estimator, combining the overnight, intraday and
	 *  Rogers-Satchell series.
	 * 
	 * @param params the params
	 * @return the yang zhang
	 */
	public synchronized ArrayList<Double> getYangZhang(VolatilityMethodsParameters params) {
		/* Result */
		ArrayList<Double> yang_zhang = new ArrayList<Double>();
		{
			double alpha = 1.34;
			double kappa = (alpha - 1) / (  alpha + ( (params.getRolling_period()+1) / (double) (params.getRolling_period() - 1)) );

			ArrayList<Double> ovol = getOverNight(params);
			ArrayList<Double> ivol = getIntraDay(params);
			ArrayList<Double> rvol = getRogersSatchell(params);
			
			// Assumes the three series are the same length; they are when built from the same
			// params and window.
			for (int i =0; i < ovol.size(); i++) {
				yang_zhang.add(Math.sqrt( Math.pow(ovol.get(i), 2.0) + (kappa * Math.pow(ivol.get(i), 2.0)) + ((1 - kappa) * Math.pow(rvol.get(i), 2.0)) ));
			}
		}
		
		return yang_zhang;
	}
}
