/*
 * Estimates, for each expiration of an option series, a probability curve over strikes in three
 * ways: a Black-Scholes lognormal density built from implied volatilities, a butterfly-spread
 * ratio and a vertical-debit-spread ratio, the last two built from bid/ask mid prices.
 * getImpliedProbabilities creates the ProbabilityObj and runs the three builders; the butterfly
 * and debit builders also write their own strike maps into it. It then adds its own strike list
 * and re-keys every curve by expiration string. All paths walk os.getExpirations() in the same
 * order, filter on a Black-Scholes call delta strictly inside (delta_cutoff, 1 - delta_cutoff),
 * and index iVol by expiration position, so row k of every list refers to the same expiration.
 */
package com.evvetia.tradehawk.quantitative.probability;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/*
 * Calculates the Implied Density or Probability Distribution Function of a particular optionSeries.
 */
public class ImpliedDensity {

	/**
	 * Expects iVol to hold one row per expiration in os order, each row holding one volatility per
	 * real call in strike order. Time to expiry is measured from the current clock, so repeated
	 * calls on the same series can give different results.
	 */
	public synchronized ProbabilityObj getImpliedProbabilities( OptionSeries os, ArrayList<ArrayList<Double>> iVol, double stock_price, double delta_cutoff ) {
	
		// Created first because butterflyDensity and debitDensity store their strike maps into it
		// as a side effect.
		ProbabilityObj ip = new ProbabilityObj();

		ArrayList<ArrayList<Double>> bs_density = blackScholesDensity( os, iVol, stock_price, delta_cutoff );
		ArrayList<ArrayList<Double>> butterfly_density = butterflyDensity( ip, os, iVol, stock_price, delta_cutoff );
		ArrayList<ArrayList<Double>> debit_density = debitDensity( ip, os, iVol, stock_price, delta_cutoff);

		//set the options density curves
		ip.setButterfly_density(butterfly_density);
		ip.setBlack_scholes_density(bs_density);
		ip.setDebit_density(debit_density);

		ArrayList<String> dates = new ArrayList<String>();
		ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
		BlackScholes bs = new BlackScholes();

		BlackScholesParameters par = new BlackScholesParameters();
		// Drift 0.01 and zero dividends match blackScholesDensity, so each strike list built here
		// lines up one-for-one with its Black-Scholes density row.
		par.stock_price = stock_price;
		par.stochastic_drift = .01;
		par.dividends = 0;

		int i=0;
		//calculate the list of expirations
		for( OptionExpiration e : os.getExpirations() ) {

			// Fractional days from now until the at-the-money call's expiration; 30 days ahead
			// gives days = 30.0 and par.days of about 0.082, and an expiration already passed
			// gives a negative value.
			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			double days = ((expiration.getTime() - today)/(1000.0*60*60*24));

			ArrayList<Double> temp = new ArrayList<Double>();

			//expiration in years
			par.days = days/365;

			int j=0;
			for( OptionPair p : e.getExpiration() ) {

				// Reads only while j is below the row length minus one, so a row of n volatilities
				// covers at most the first n - 1 real calls and later pairs add nothing.
				if( j < ( (iVol.get(i).size()-1) )) {

					par.strike_price = p.getStrike();
					par.implied_volatility = iVol.get(i).get(j);

					double delta = bs.getCallDelta(par);

					// Fake calls never contribute a strike; with delta_cutoff 0.10 a real call is
					// kept only when its delta lies strictly between 0.10 and 0.90.
					if ( ( !p.getCall().isFake() ) && ( delta < (1-delta_cutoff) ) && (delta > delta_cutoff) ) {

						temp.add(p.getStrike());
					}

					// j advances on every real call, so the volatility row stays aligned with
					// the real-call strikes.
					if ( !p.getCall().isFake() ) {
						j++;
					}

				}//j_if

			}//p_for

			// dates and strikes gain one entry per expiration even when temp is empty, so index k
			// matches row k of each density list.
			dates.add(e.getStrExpiration());
			strikes.add(temp);

			i++;
		}//e_for

		// TreeMaps order keys by the expiration string's natural ordering, not by list position;
		// two expirations with the same string keep only the later one.
		Map<String, ArrayList<Double>> strikesMap = new TreeMap<String, ArrayList<Double>>();
		Map<String, ArrayList<Double>> bsMap = new TreeMap<String, ArrayList<Double>>();
		Map<String, ArrayList<Double>> butterflyMap = new TreeMap<String, ArrayList<Double>>();
		Map<String, ArrayList<Double>> debitMap = new TreeMap<String, ArrayList<Double>>();

		// Relies on all three density lists having one row per expiration, which each builder
		// provides by adding a row on every pass of its expiration loop.
		for( int k=0; k<strikes.size(); k++ ) {
			strikesMap.put(dates.get(k), strikes.get(k));
			bsMap.put(dates.get(k), bs_density.get(k));
			butterflyMap.put(dates.get(k), butterfly_density.get(k));
			debitMap.put(dates.get(k), debit_density.get(k));			
		}

		//set the maps for all of these
		ip.setBsstrikesMap(strikesMap);
		ip.setBlack_scholes_densityMap(bsMap);
		ip.setButterfly_densityMap(butterflyMap);
		ip.setDebit_densityMap(debitMap);

		return ip;
	}
	
	
	/**
	 * Collects mid prices of real calls per expiration. For each run of three consecutive strikes
	 * whose lowest strike passes the delta filter, it stores the butterfly cost divided by (half
	 * span minus cost). A row is added for every expiration, and the matching lower strikes go
	 * into ip's butterfly strikes map.
	 */
	public synchronized ArrayList<ArrayList<Double>> butterflyDensity( ProbabilityObj ip, OptionSeries os, ArrayList<ArrayList<Double>> iVol, double stock_price, double delta_cutoff ) {

		ArrayList<ArrayList<Double>> probabilities = new ArrayList<ArrayList<Double>>();

		Map<String, ArrayList<Double>> strikesMap = new TreeMap<String, ArrayList<Double>>();

		ArrayList<String> dates = new ArrayList<String>();

		int index = 0;
		BlackScholes bs = new BlackScholes();

		//get the option expirations
		for( OptionExpiration e : os.getExpirations() ) {

			ArrayList<Double> strikes = new ArrayList<Double>();
			ArrayList<Double> call_prices = new ArrayList<Double>();
			ArrayList<Double> probability = new ArrayList<Double>();

			dates.add(e.getStrExpiration());

			for ( OptionPair p : e.getExpiration() ) {

				// Only pairs with a real call are kept, so call_prices and strikes stay
				// index-aligned and skip fake calls.
				if( ( !p.getCall().isFake() ) ) {
					
					double bid = p.getCall().getBid();
					double ask = p.getCall().getAsk();
					double mid = (bid + ask)/2.0;
					
					call_prices.add(mid);
					strikes.add(p.getStrike());	
				}
			}

			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			double days = ((expiration.getTime() - today)/(1000.0*60*60*24));

			BlackScholesParameters par = new BlackScholesParameters();
			par.stock_price = stock_price;
			par.days = days/365;
			par.stochastic_drift = .01;
			par.dividends = 0;
			
			ArrayList<Double> temp = new ArrayList<Double>();
			
			//calculate the implied (risk-neutral) probabilities for the butterflies
			for ( int i=0; i < ( call_prices.size()-2 ); i++ ) {

				par.strike_price = strikes.get(i);
				// Indexes the volatility row by position in the real-call list, so iVol rows must
				// follow that same order.
				par.implied_volatility = iVol.get(index).get(i);
				
				double delta = bs.getCallDelta(par);

				if ( ( delta < (1-delta_cutoff) ) && (delta > delta_cutoff) ) {

					// Mid-price cost of a long butterfly: buy strike i, sell two at i+1, buy i+2.
					double fly = ( call_prices.get(i) - 2*call_prices.get(i+1) + call_prices.get(i+2) );
					// Half the span between the outer strikes, which equals the wing width when
					// strikes are evenly spaced.
					double dist = (strikes.get(i+2) - strikes.get(i))/2.0;

					// Non-positive costs are dropped, so probability and temp always grow together
					// and a row may be shorter than the strike list.
					if ( fly > 0 ) {

						// Example: strikes 10 and 14 give dist 2; with fly 0.5, payoff is 1.5
						// and the stored value is 0.5/1.5, about 0.333.
						double payoff = dist - fly;
						probability.add( fly / payoff );

						// Records the lowest strike of the butterfly, not the centre.
						temp.add(strikes.get(i));
					}
				}
			}//i_for

			strikesMap.put(dates.get(index), temp);

			probabilities.add( probability );
			index++;
		}//e_for

		//sets the final strikes map
		ip.setButterflystrikesMap(strikesMap);

		return probabilities;
	}


	/**
	 * Same walk as butterflyDensity but uses two-strike vertical spreads, puts below the stock
	 * price and calls at or above it. It stores the debit divided by (strike gap minus debit).
	 * Each pass adds one row, and the kept lower strikes go into ip's debit strikes map.
	 */
	public synchronized ArrayList<ArrayList<Double>> debitDensity( ProbabilityObj ip, OptionSeries os, ArrayList<ArrayList<Double>> iVol, double stock_price, double delta_cutoff ) {

		ArrayList<ArrayList<Double>> probabilities = new ArrayList<ArrayList<Double>>();

		Map<String, ArrayList<Double>> strikesMap = new TreeMap<String, ArrayList<Double>>();

		ArrayList<String> dates = new ArrayList<String>();

		int index = 0;
		BlackScholes bs = new BlackScholes();

		//get the option expirations
		for( OptionExpiration e : os.getExpirations() ) {

			ArrayList<Double> strikes = new ArrayList<Double>();
			ArrayList<Double> call_prices = new ArrayList<Double>();
			ArrayList<Double> put_prices = new ArrayList<Double>();
			ArrayList<Double> probability = new ArrayList<Double>();

			dates.add(e.getStrExpiration());

			for ( OptionPair p : e.getExpiration() ) {

				if( ( !p.getCall().isFake() ) ) {
					
					double bid = p.getCall().getBid();
					double ask = p.getCall().getAsk();
					double mid = (bid + ask)/2.0;

					call_prices.add(mid);
					
					// Only the call was tested for isFake; the put mid comes from the same pair,
					// so put_prices stays aligned with call_prices and strikes.
					bid = p.getPut().getBid();
					ask = p.getPut().getAsk();
					mid = (bid + ask)/2.0;
					
					put_prices.add(mid);
					
					strikes.add(p.getStrike());	
				}
			}

			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			double days = ((expiration.getTime() - today)/(1000.0*60*60*24));

			BlackScholesParameters par = new BlackScholesParameters();
			par.stock_price = stock_price;
			par.days = days/365;
			par.stochastic_drift = .01;
			par.dividends = 0;
			
			ArrayList<Double> temp = new ArrayList<Double>();
			
			//calculate the implied (risk-neutral) probabilities for the debit spreads
			for ( int i=0; i < ( call_prices.size()-2 ); i++ ) {

				par.strike_price = strikes.get(i);
				par.implied_volatility = iVol.get(index).get(i);
				
				double delta = bs.getCallDelta(par);
				
				if ( ( delta < (1-delta_cutoff) ) && (delta > delta_cutoff) ) {
					
					// The two branches split on stock_price and exclude each other, so each strike
					// adds at most one value.
					if( strikes.get(i) < stock_price ) {
						// Cost of a put spread buying strike i+1 and selling strike i. Strikes 10
						// and 11 with put mids 0.20 and 0.50 give debit 0.30, dist 1 and payoff
						// 0.70, so the stored value is 0.30/0.70, about 0.429.
						double debit = -put_prices.get(i) + put_prices.get(i+1);
						double dist = strikes.get(i+1) - strikes.get(i);
						
						if ( debit > 0 ) {
							
							double payoff = dist - debit;
							probability.add( debit/ payoff );
							
							temp.add( strikes.get(i) );
						}
					}
					
					if( strikes.get(i) >= stock_price ) {
						// Cost of a call spread buying strike i and selling strike i+1, scored the
						// same way as the put case.
						double debit = call_prices.get(i) - call_prices.get(i+1);
						double dist = strikes.get(i+1) - strikes.get(i);
						
						if ( debit > 0 ) {
							
							double payoff = dist - debit;
							probability.add( debit/ payoff );
							
							temp.add( strikes.get(i) );
						}
					}
													
				}				
			}

			strikesMap.put(dates.get(index), temp);
			
			probabilities.add( probability );
			index++;
		}//e_for

		//sets the final strikes map
		ip.setDebitstrikesMap(strikesMap);

		return probabilities;
	}
	
	/**
	 * Evaluates the Black-Scholes lognormal density of the terminal price at strike_price,
	 * discounted by exp(-drift * days). The exponential factor equals 1 when ln(K/S) equals (drift
	 * - dividends - vol^2/2) * days. Zero volatility, or zero or negative days, yields NaN.
	 */
	public static synchronized double psi( BlackScholesParameters p )  {

		double exponent1 = -p.stochastic_drift*p.days;
		double exponent2 = -1/(2*Math.pow(p.implied_volatility ,2)*p.days);
		double additional_terms = ( Math.log(p.strike_price/p.stock_price) - (p.stochastic_drift - p.dividends - .5*Math.pow(p.implied_volatility, 2))*(p.days) );

		return Math.exp(exponent1)/( p.strike_price*Math.sqrt(2*Math.PI*Math.pow(p.implied_volatility, 2)*p.days) )*Math.exp( exponent2*Math.pow(additional_terms, 2) );
	}
	/*
	 * Calculates the probability of a stock price using the implied volatility over all strike prices.
	 * Based on the Black-Scholes Probability Distribution Function.
	 */
	public synchronized ArrayList<ArrayList<Double>> blackScholesDensity( OptionSeries os, ArrayList<ArrayList<Double>> iVol, double stock_price, double delta_cutoff ) {
	
		// Rows follow expiration order. Each value is psi at a real call's strike whose delta
		// passes the filter, using the same j alignment and row-length guard as
		// getImpliedProbabilities.
		ArrayList<ArrayList<Double>> probabilities = new ArrayList<ArrayList<Double>>();

		BlackScholes bs = new BlackScholes();
		// One parameter object is reused: par.days is reset per expiration, and strike and
		// volatility per pair, before each use.
		BlackScholesParameters par = new BlackScholesParameters();

		par.stock_price = stock_price;
		par.dividends = 0;
		par.stochastic_drift = .01;
		
		int i=0;
		//go through expirations
		for ( OptionExpiration e : os.getExpirations() ) {
			
			int j = 0;
			ArrayList<Double> probability = new ArrayList<Double>();
			
			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			double days = ((expiration.getTime() - today)/(1000.0*60*60*24));

			//convert into a fraction of a year
			par.days = days/365;
			
			for ( OptionPair p : e.getExpiration() ) {
				
				if( j < ( (iVol.get(i).size()-1) )) {

					par.strike_price = p.getStrike();
					par.implied_volatility = iVol.get(i).get(j);

					double delta = bs.getCallDelta(par);

					if ( ( !p.getCall().isFake() ) && ( delta < (1-delta_cutoff) ) && (delta > delta_cutoff) ) {

						probability.add( psi(par) );
					}

					if ( !p.getCall().isFake() ) {
						j++;
					}

				}//j_if

			}//p_for
			
			i++;
			probabilities.add(probability);
			
		}//expiration_for
		
		return probabilities;
	}
}
