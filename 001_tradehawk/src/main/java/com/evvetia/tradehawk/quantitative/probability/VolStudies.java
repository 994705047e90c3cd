/*
 * For each expiration of an option series, both public studies price every strike's put and call
 * at the bid/ask mid and get their implied volatility and delta from OGreeks. They then
 * interpolate prices and volatilities linearly at fixed delta targets, puts from -0.05 downward
 * and calls from 0.5 downward. riskReversal turns these into call-minus-put skew rows.
 * volCalibration samples a quadratic through an outer put volatility, the at-the-money average and
 * an outer call volatility, and also joins the raw volatilities into one row. getVolStudies runs
 * both studies and merges them. Every output list has one row per expiration in the order of
 * os.getExpirations(), and a row is empty when that expiration lacks ten interpolated points on
 * each side.
 */
package com.evvetia.tradehawk.quantitative.probability;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.numericalmethods.Interpolation;

import java.util.ArrayList;
import java.util.Collections;

public class VolStudies {

	/**
	 * Combines the risk reversal skew surfaces with the calibrated volatility curves
	 * for every expiration of the option series.
	 */
	public synchronized VolStudiesObj getVolStudies(OptionSeries os,double stock_price) {
		// Each study gathers its own prices, volatilities and deltas, so every implied volatility
		// is solved twice per call of this method.
		VolStudiesObj result = new VolStudiesObj();
		//first step is to calibrate the volatility smile		
		VolStudiesObj vs  = riskReversal(os,stock_price);
		VolStudiesObj vc = volCalibration(os,stock_price);
		
		// The interpolated-vol and calibration rows come from volCalibration and the skew rows
		// from riskReversal; all four share the expiration index.
		result.setInterpolated_vol(vc.getInterpolated_vol());
		result.setVol_calibration(vc.getVol_calibration());
		result.setSkew_surface(vs.getSkew_surface());
		result.setSkew_vol_surface(vs.getSkew_vol_surface());
		
		return result;
	}
	
	/**
	 * This method uses iterative risk reversal to calibrate volatility smile.
	 */
	public synchronized VolStudiesObj riskReversal(OptionSeries os,double stock_price) {
		VolStudiesObj vs = new VolStudiesObj();
		OGreeks og = new OGreeks();
		BlackScholesParameters par = new BlackScholesParameters();
		par.stock_price = stock_price;
		par.dividends = 0.0;
		par.stochastic_drift = 0.01;
		ArrayList<ArrayList<Double>> put_vols = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_vols = new ArrayList<ArrayList<Double>>();		
		ArrayList<ArrayList<Double>> put_prices = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_prices = new ArrayList<ArrayList<Double>>();
		double midpoint =0;
		
		//grab implied volatility for strikes
		for(OptionExpiration oe : os.getExpirations()) {
			ArrayList<Double> put_vol = new ArrayList<Double>();
			ArrayList<Double> call_vol = new ArrayList<Double>();	
			ArrayList<Double> put_delta = new ArrayList<Double>();
			ArrayList<Double> call_delta = new ArrayList<Double>();	
			ArrayList<Double> put_price = new ArrayList<Double>();
			ArrayList<Double> call_price = new ArrayList<Double>();	
			for(OptionPair pair : oe.getExpiration()) {
				par.days = pair.getCall().getDTE();
				par.strike_price = pair.getStrike();
				//put
				midpoint = (pair.getPut().getBid()+pair.getPut().getAsk())/2;
				// Each OGreeks call gets the current clock time, so a strike's implied volatility
				// and delta are both solved at that moment from the same mid price.
				par.implied_volatility = og.calcImplied(pair.getPut(), stock_price, midpoint, System.currentTimeMillis());
				put_vol.add(par.implied_volatility);
				put_price.add(midpoint);
				double delta = og.calcGreeks(pair.getPut(), stock_price, midpoint, System.currentTimeMillis()).delta;
				put_delta.add(delta);
				//call
				midpoint = (pair.getCall().getBid()+pair.getCall().getAsk())/2;
				par.implied_volatility = og.calcImplied(pair.getCall(), stock_price, midpoint, System.currentTimeMillis());
				call_vol.add(par.implied_volatility);
				call_price.add(midpoint);
				delta = og.calcGreeks(pair.getCall(), stock_price, midpoint, System.currentTimeMillis()).delta;
				call_delta.add(delta);
			}
			// The six per-expiration lists stay the same length, one entry per strike in the order
			// oe.getExpiration() returns them, so index j names the same strike in each.
			call_vols.add(call_vol);
			put_vols.add(put_vol);
			
			call_deltas.add(call_delta);
			call_prices.add(call_price);			

			put_deltas.add(put_delta);
			put_prices.add(put_price);
		}
		
		//now extract OTM options 
		ArrayList<ArrayList<Double>> itr_puts= new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_put_vol = new ArrayList<ArrayList<Double>>();
		//interpolate put vol
		for(int i=0;i<put_prices.size();i++) {
			// Put targets begin just out of the money at -0.05 and step down 0.05 after each
			// interpolated hit.
			double delta_inc = -0.05;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			// j stops one short of the end so that j+1 is always a valid neighbour; an expiration
			// with fewer than two strikes gets empty rows.
			for(int j=0;j<put_prices.get(i).size()-1;j++) {
				if(delta_inc <=-0.5) {
					break;
				}
				// A target is taken only where it lies between neighbouring deltas, so strikes
				// must be ordered with delta falling as j rises. After a hit the target moves on,
				// and a pair keeps matching targets while they fall inside its strike gap.
				while(delta_inc > -0.5 && put_deltas.get(i).get(j)>=delta_inc && put_deltas.get(i).get(j+1)<=delta_inc) {
					double x_naught = put_deltas.get(i).get(j);
					double x_n = put_deltas.get(i).get(j+1);
					double y_naught = put_prices.get(i).get(j);
					double y_n = put_prices.get(i).get(j+1);
					// Linear interpolation in delta, for example x0=-0.04, xn=-0.08, y0=1.00,
					// yn=1.40 at target -0.05 gives slope -10 and a price of
					// 1.00+(-0.01)(-10)=1.10.
					double l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					temp.add(l);
					//interpolate volatility
					y_naught = put_vols.get(i).get(j);
					y_n = put_vols.get(i).get(j+1);
					l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					vol.add(l);
					delta_inc-=0.05;
				}
			}
			itr_puts.add(temp);
			itr_put_vol.add(vol);
		}
		ArrayList<ArrayList<Double>> itr_calls= new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_call_vol = new ArrayList<ArrayList<Double>>();
		for(int i=0;i<call_prices.size();i++) {
			// Call targets start at 0.5 and fall by 0.05 per hit, stopping once ten points are
			// found. Only a list of exactly ten points is used later.
			double delta_inc = 0.5;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			for(int j=0;j<call_prices.get(i).size()-1;j++) {
				while(temp.size() < 10 && call_deltas.get(i).get(j)>=delta_inc && call_deltas.get(i).get(j+1)<=delta_inc) {
					double x_naught = call_deltas.get(i).get(j);
					double x_n = call_deltas.get(i).get(j+1);
					double y_naught = call_prices.get(i).get(j);
					double y_n = call_prices.get(i).get(j+1);
					double l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					temp.add(l);
					y_naught = call_vols.get(i).get(j);
					y_n = call_vols.get(i).get(j+1);
					l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));					
					vol.add(l);
					delta_inc-=0.05;
				}
			}
			// Calls are found from 0.5 downward, so reversing puts the lowest delta first; with
			// ten hits, index j holds the call at delta 0.05*(j+1), matching put index j at
			// -0.05*(j+1).
			Collections.reverse(temp);
			Collections.reverse(vol);
			itr_calls.add(temp);
			itr_call_vol.add(vol);
		}
		
		//for each expiration subtract puts from calls
		ArrayList<ArrayList<Double>> vol_skew = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> skewness = new ArrayList<ArrayList<Double>>();		
		// itr_calls and itr_puts both have one row per expiration, so i indexes both alike.
		for(int i=0;i<itr_calls.size();i++) {
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> v = new ArrayList<Double>();
			// Both sides need exactly ten points, so the pairing below never reads past either
			// list.
			if(itr_calls.get(i).size() == 10 && itr_puts.get(i).size() == 10 ) {
				for(int j=0;j<itr_calls.get(i).size();j++) {
					// Call minus put at matching absolute delta; a call of 2.10 against a put of
					// 2.60 gives -0.50, and the vol row does the same with implied volatilities.
					temp.add(-itr_puts.get(i).get(j) + itr_calls.get(i).get(j));
					v.add(-itr_put_vol.get(i).get(j) + itr_call_vol.get(i).get(j));
				}				
			}		
			
			// Rows are added even when empty, so skewness and vol_skew keep one entry per
			// expiration.
			skewness.add(temp);
			vol_skew.add(v);
		}
		
		vs.setSkew_surface(skewness);
		vs.setSkew_vol_surface(vol_skew);
		return vs;
	}
	
	
	

	
	
	
	/**
	 * Calibrates a quadratic volatility curve for each expiration and collects
	 * the put, at the money and call implied volatilities.
	 */
	private synchronized VolStudiesObj volCalibration(OptionSeries os,double stock_price) {
		VolStudiesObj vs = new VolStudiesObj();
		OGreeks og = new OGreeks();
		BlackScholesParameters par = new BlackScholesParameters();
		par.stock_price = stock_price;
		par.dividends = 0.0;
		par.stochastic_drift = 0.01;
		ArrayList<ArrayList<Double>> put_vols = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_vols = new ArrayList<ArrayList<Double>>();
		
		ArrayList<ArrayList<Double>> put_prices = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_prices = new ArrayList<ArrayList<Double>>();
		
		// One average at-the-money implied volatility per expiration, used as the middle node of
		// that expiration's curve.
		ArrayList<Double> atm_iv = new ArrayList<Double>();
		double midpoint = 0;
		
		double atm_call_vol,atm_put_vol,atm_call_bid,atm_call_ask,atm_call_mid,atm_put_bid,atm_put_ask,atm_put_mid;
		
		// Each row holds the at-the-money call mid first and the put mid second.
		ArrayList<ArrayList<Double>> atm_prices = new ArrayList<ArrayList<Double>>();
		//grab implied volatility for strikes
		for(OptionExpiration oe : os.getExpirations()) {
			ArrayList<Double> put_vol = new ArrayList<Double>();
			ArrayList<Double> call_vol = new ArrayList<Double>();	
			ArrayList<Double> put_delta = new ArrayList<Double>();
			ArrayList<Double> call_delta = new ArrayList<Double>();	
			ArrayList<Double> put_price = new ArrayList<Double>();
			ArrayList<Double> call_price = new ArrayList<Double>();	
			
			//atm put call avg vol
			atm_call_bid = oe.getAtmOptionPair().getCall().getBid();
			atm_call_ask = oe.getAtmOptionPair().getCall().getAsk();
			atm_call_mid = (atm_call_bid+atm_call_ask)/2;

			atm_put_bid = oe.getAtmOptionPair().getPut().getBid();
			atm_put_ask = oe.getAtmOptionPair().getPut().getAsk();
			atm_put_mid = (atm_put_bid+atm_put_ask)/2;
					
			ArrayList<Double> atm = new ArrayList<Double>();
			atm.add(atm_call_mid);
			atm.add(atm_put_mid);
			//save
			atm_prices.add(atm);
			
			atm_call_vol = og.calcImplied(oe.getAtmOptionPair().getCall(), stock_price,atm_call_mid, System.currentTimeMillis());
			atm_put_vol = og.calcImplied(oe.getAtmOptionPair().getPut(), stock_price, atm_put_mid, System.currentTimeMillis());
			
			// A call IV of 0.22 and a put IV of 0.20 give 0.21 as the at-the-money level.
			double avg_iv = (atm_call_vol+atm_put_vol)/2;
			atm_iv.add(avg_iv);
			
			//iterate all strikes
			for(OptionPair pair : oe.getExpiration()) {
				par.days = pair.getCall().getDTE();
				par.strike_price = pair.getStrike();
				//put
				midpoint = (pair.getPut().getBid()+pair.getPut().getAsk())/2;
				par.implied_volatility = og.calcImplied(pair.getPut(), stock_price, midpoint, System.currentTimeMillis());
				put_vol.add(par.implied_volatility);
				//the total put price
				put_price.add(midpoint);
				
				//get delta
				double delta = og.calcGreeks(pair.getPut(), stock_price, midpoint, System.currentTimeMillis()).delta;
				put_delta.add(delta);
				//call
				midpoint = (pair.getCall().getBid()+pair.getCall().getAsk())/2;
				par.implied_volatility = og.calcImplied(pair.getCall(), stock_price, midpoint, System.currentTimeMillis());
				call_vol.add(par.implied_volatility);
				//the total call price
				call_price.add(midpoint);
				delta = og.calcGreeks(pair.getCall(), stock_price, midpoint, System.currentTimeMillis()).delta;
				call_delta.add(delta);
			}
			call_vols.add(call_vol);
			put_vols.add(put_vol);
			
			call_deltas.add(call_delta);
			call_prices.add(call_price);			

			put_deltas.add(put_delta);
			put_prices.add(put_price);
		}
		//now extract OTM options 
		ArrayList<ArrayList<Double>> itr_puts= new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_put_vol = new ArrayList<ArrayList<Double>>();
		//interpolate put vol
		for(int i=0;i<put_prices.size();i++) {
			// Same delta-target interpolation as riskReversal; here the price rows only feed the
			// ten-point test, while the vol rows supply the curve's outer nodes.
			double delta_inc = -0.05;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			for(int j=0;j<put_prices.get(i).size()-1;j++) {
				if(delta_inc <=-0.5) {
					break;
				}
				while(delta_inc > -0.5 && put_deltas.get(i).get(j)>=delta_inc && put_deltas.get(i).get(j+1)<=delta_inc) {
					double x_naught = put_deltas.get(i).get(j);
					double x_n = put_deltas.get(i).get(j+1);
					double y_naught = put_prices.get(i).get(j);
					double y_n = put_prices.get(i).get(j+1);
					double l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					temp.add(l);
					//interpolate volatility
					y_naught = put_vols.get(i).get(j);
					y_n = put_vols.get(i).get(j+1);
					l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					vol.add(l);
					delta_inc-=0.05;
				}
			}
			itr_puts.add(temp);
			itr_put_vol.add(vol);
		}
		ArrayList<ArrayList<Double>> itr_calls= new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_call_vol = new ArrayList<ArrayList<Double>>();
		// As in riskReversal, the call loop stops at ten points and the lists are then reversed so
		// the lowest delta comes first.
		for(int i=0;i<call_prices.size();i++) {
			double delta_inc = 0.5;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			for(int j=0;j<call_prices.get(i).size()-1;j++) {
				while(temp.size() < 10 && call_deltas.get(i).get(j)>=delta_inc && call_deltas.get(i).get(j+1)<=delta_inc) {
					double x_naught = call_deltas.get(i).get(j);
					double x_n = call_deltas.get(i).get(j+1);
					double y_naught = call_prices.get(i).get(j);
					double y_n = call_prices.get(i).get(j+1);
					double l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));
					temp.add(l);
					y_naught = call_vols.get(i).get(j);
					y_n = call_vols.get(i).get(j+1);
					l = y_naught+(delta_inc-x_naught)*((y_n-y_naught)/(x_n-x_naught));					
					vol.add(l);
					delta_inc-=0.05;
				}
			}
			Collections.reverse(temp);
			Collections.reverse(vol);
			itr_calls.add(temp);
			itr_call_vol.add(vol);
		}
		//time to interpolate the volatility curve
		Interpolation itr = new Interpolation();
		ArrayList<ArrayList<Double>> volArb = new ArrayList<ArrayList<Double>>();
		// atm_iv has one entry per expiration, so this loop covers the same indices as the
		// interpolated lists.
		for(int i=0;i<atm_iv.size();i++) {
			double lower = -1;
			double mid = 0;
			double upper = 1;	
			// Expirations without ten points on both sides get an empty list, so volArb indices
			// stay in step with the expirations.
			if(itr_calls.get(i).size() == 10 && itr_puts.get(i).size() == 10 ) {
				//calculate small smile
				double[] x = {lower,mid,upper};
				// The curve is sampled on [-1,1] in steps of one over the strike count, first up
				// to the midpoint and then on to the upper end.
				double step_size = 1.0/put_vols.get(i).size();
				// The nodes are the first interpolated put volatility at -1 (delta -0.05), the
				// at-the-money average at 0, and the first reversed call volatility at +1 (delta
				// 0.05).
				double[] y = {itr_put_vol.get(i).get(0),atm_iv.get(i),itr_call_vol.get(i).get(0)};
				ArrayList<Double> temp = new ArrayList<Double>();
				do {
					// getLagrangeQuadratic receives the three nodes and the current sample point,
					// and its return value is appended in order.
					double z = itr.getLagrangeQuadratic(x, y, lower);
					temp.add(z);
					lower+=step_size;
				}while(lower<=mid);
				// call_vols and put_vols rows are filled once per strike, so this step equals the
				// put step; the second loop continues from where the first stopped, already past
				// 0.
				step_size = 1.0/call_vols.get(i).size();
				do {
					double z = itr.getLagrangeQuadratic(x, y, lower);
					temp.add(z);
					lower+=step_size;
				}while(lower<=upper);
				volArb.add(temp);
			} else {
				// An empty row keeps volArb aligned with the expirations when the ten-point test
				// fails.
				volArb.add(new ArrayList<Double>());
			}
		}
		vs.setVol_calibration(volArb);
		
		//combine put, atm and call implied volatilities for each expiration
		ArrayList<ArrayList<Double>> combined = new ArrayList<ArrayList<Double>>();
		// Each row is every put volatility in strike order, then the at-the-money average, then
		// every call volatility, so n strikes give 2n+1 values.
		for(int i=0;i<call_vols.size();i++) {
			// Uses the same ten point test as the calibration loop and, like it, adds an empty
			// row for expirations that fail the test.
			if(itr_calls.get(i).size()==10 && itr_puts.get(i).size() == 10) {
				ArrayList<Double> temp = new ArrayList<Double>();
				//add all puts							
				for(int j=0;j<put_vols.get(i).size();j++) {						
					temp.add(put_vols.get(i).get(j));							
				}
				//add atm					
				temp.add(atm_iv.get(i));
				for(int k=0;k<call_vols.get(i).size();k++) {
					temp.add(call_vols.get(i).get(k));
				}
				combined.add(temp);							
			} else {
				combined.add(new ArrayList<Double>());
			}
		}

		// The joined raw volatilities are stored through setInterpolated_vol, while the sampled
		// quadratic goes to the calibration field set above.
		vs.setInterpolated_vol(combined);
		
		return vs;
	}
	
}
