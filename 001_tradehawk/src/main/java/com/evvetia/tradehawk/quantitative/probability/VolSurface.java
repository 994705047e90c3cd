/*
 * Builds one implied-volatility curve per expiration of an option series. For each expiration it
 * takes bid/ask midpoints of every put and call and turns them into implied vol and delta through
 * OGreeks. The results go into lists that share the expiration's index. Puts and calls are then
 * interpolated linearly at fixed delta targets. The -0.05 put vol, the averaged at-the-money vol
 * and the 0.05 call vol seed a Lagrange curve sampled from -1 to 1, and expirations lacking ten
 * interpolated points on either side are left out.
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

public class VolSurface {

	/**
	 * Returns the sampled curves in expiration order, but skipped expirations leave no gap, so an
	 * index in the result need not match the expiration's position in os. Every quote is priced
	 * against stock_price and the clock read at each call.
	 */
	public synchronized ArrayList<ArrayList<Double>> volatilitySurface(OptionSeries os, double stock_price){
		
		ArrayList<ArrayList<Double>> vol_slices = new ArrayList<ArrayList<Double>>();
		double midpoint = 0;
		OGreeks og = new OGreeks();
		BlackScholesParameters par = new BlackScholesParameters();
		par.stock_price = stock_price;
		par.dividends = 0.00;
		par.stochastic_drift = .01;
		
		// The outer index is the expiration and the inner index the strike position within
		// getExpiration(), so put_deltas.get(i).get(j) and put_prices.get(i).get(j) describe the
		// same option.
		ArrayList<ArrayList<Double>> put_vols = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_vols = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_prices = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_prices = new ArrayList<ArrayList<Double>>();
		
		// One averaged at-the-money vol per expiration, later used as the middle node of that
		// expiration's curve.
		ArrayList<Double> atm_iv = new ArrayList<Double>();
		ArrayList<ArrayList<Double>> atm_prices = new ArrayList<ArrayList<Double>>();
		for(OptionExpiration e : os.getExpirations()){
		
			ArrayList<Double> put_vol = new ArrayList<Double>();
			ArrayList<Double> call_vol = new ArrayList<Double>();
			ArrayList<Double> put_delta = new ArrayList<Double>();
			ArrayList<Double> call_delta = new ArrayList<Double>();
			ArrayList<Double> put_price = new ArrayList<Double>();
			ArrayList<Double> call_price = new ArrayList<Double>();
			
	    	//atm implied volatility
			double atm_call_bid = e.getAtmOptionPair().getCall().getBid();
			double atm_call_ask = e.getAtmOptionPair().getCall().getAsk();
			// Mid of bid and ask, e.g. bid 1.20 and ask 1.30 give 1.25; every strike below is
			// priced the same way.
			double atm_call_mid = (atm_call_bid + atm_call_ask) / 2;
			
			double atm_put_bid = e.getAtmOptionPair().getPut().getBid();
			double atm_put_ask = e.getAtmOptionPair().getPut().getAsk();
			double atm_put_mid = (atm_put_bid + atm_put_ask) / 2;
			
			ArrayList<Double> atm = new ArrayList<Double>();
			atm.add(new Double(atm_call_mid));
			atm.add(new Double(atm_put_mid));
			atm_prices.add(atm);
			
			double atm_call_vol = og.calcImplied(e.getAtmOptionPair().getCall(), stock_price, atm_call_mid, System.currentTimeMillis());
			double atm_put_vol = og.calcImplied(e.getAtmOptionPair().getPut(), stock_price, atm_put_mid, System.currentTimeMillis());
			
			// The middle node blends both sides: a call vol of 0.22 and a put vol of 0.24 give
			// 0.23.
			double avg_iv = (atm_call_vol + atm_put_vol) / 2;
			atm_iv.add(new Double(avg_iv));
			
	    	for(OptionPair p : e.getExpiration()){
	    		
	    		par.days = p.getCall().getDTE();
	    		par.strike_price = p.getStrike();
	    		
	    		
	    		// Vol, price and delta of one option are added at the same list position, and
	    		// midpoint is reused for the call only after the put values are stored.
	    		midpoint = (p.getPut().getBid() + p.getPut().getAsk()) / 2;
	    		par.implied_volatility = og.calcImplied(p.getPut(), stock_price, midpoint, System.currentTimeMillis());
	    		put_vol.add(new Double(par.implied_volatility));
	    		put_price.add(new Double(midpoint));
	    		put_delta.add(new Double(og.calcGreeks(p.getPut(), stock_price, midpoint, System.currentTimeMillis()).delta));
	    		
	    		midpoint = (p.getCall().getBid() + p.getCall().getAsk()) / 2;
	    		par.implied_volatility = og.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis());
	    		call_vol.add(new Double(par.implied_volatility));
	    		call_price.add(new Double(midpoint));
	    		call_delta.add(new Double(og.calcGreeks((p.getCall()), stock_price, midpoint, System.currentTimeMillis()).delta));
	    		
	    	}
	    	
	    	call_vols.add(call_vol);
	    	put_vols.add(put_vol);
	    	call_deltas.add(call_delta);
	    	call_prices.add(call_price);
	    	put_deltas.add(put_delta);
	    	put_prices.add(put_price);

		}
		
		//Iterate through puts at 5 delta increments 
		//using linear interpolation with data points
		//in the underlying option slices. Need ten put 
		//prices defined at -0.5 to -0.05 delta.
	
		ArrayList<ArrayList<Double>> itr_puts = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_put_vol = new ArrayList<ArrayList<Double>>();
		// Each put slice is walked once from the first strike, with the target starting at -0.05
		// and dropping by 0.05. A target that no pair brackets is never passed, so every later
		// target is lost too and the slice ends short of ten.
		for(int i = 0; i < put_prices.size(); i++){
			
			double delta_inc = -0.05;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			for(int j = 0; j < put_prices.get(i).size() - 1; j++){
				
				if(delta_inc <= -0.5){
					break;
				}
				
				// Put deltas must fall as j rises, moving toward -1, so the bracketing pair
				// satisfies d[j] >= target >= d[j+1]. A pair keeps matching targets while they
				// fall inside its strike gap.
				while(delta_inc > -0.5 && put_deltas.get(i).get(j) >= delta_inc && put_deltas.get(i).get(j+1) <= delta_inc){
					
					double x_naught = put_deltas.get(i).get(j);
					double x_n = put_deltas.get(i).get(j+1);
		    		
		    		double y_naught = put_prices.get(i).get(j);
		    		double y_n = put_prices.get(i).get(j+1);
		    		
		    		// Linear interpolation along delta: with d[j] = -0.04, d[j+1] = -0.08 and
		    		// prices 0.50 and 0.90, the target -0.05 gives 0.50 + (-0.01)(0.40 / -0.04) =
		    		// 0.60.
		    		double l = y_naught + (delta_inc - x_naught) * ((y_n - y_naught) / (x_n - x_naught));
		    		temp.add(new Double(l));
		    		
		    		y_naught = put_vols.get(i).get(j);
		    		y_n = put_vols.get(i).get(j+1);
		    		
		    		// The vol uses the same delta weights, so price and vol at one target come
		    		// from the same two strikes.
		    		l = y_naught + (delta_inc - x_naught) * ((y_n - y_naught) / (x_n - x_naught));
		    		vol.add(new Double(l));
		    		
		    		delta_inc = delta_inc - 0.05;
					
				}
					
			}
			
			itr_puts.add(temp);
			itr_put_vol.add(vol);
			
		}
		
		ArrayList<ArrayList<Double>> itr_calls = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> itr_call_vol = new ArrayList<ArrayList<Double>>();
		for(int i = 0; i < call_prices.size(); i++){
			
			// Call targets start at 0.50 and fall by 0.05, so the tenth point is taken at 0.05.
			// For a pair to bracket a target, the call deltas must also fall as j rises.
			double delta_inc = 0.50;
			ArrayList<Double> temp = new ArrayList<Double>();
			ArrayList<Double> vol = new ArrayList<Double>();
			for(int j = 0; j < call_prices.get(i).size() - 1; j++){
	
				// Like the put loop, a pair keeps matching targets while they fall inside its
				// strike gap, and the loop stops once ten points are found.
				while(temp.size() < 10 && call_deltas.get(i).get(j) >= delta_inc && call_deltas.get(i).get(j+1) <= delta_inc){
					
					double x_naught = call_deltas.get(i).get(j);
					double x_n = call_deltas.get(i).get(j+1);
		    		
		    		double y_naught = call_prices.get(i).get(j);
		    		double y_n = call_prices.get(i).get(j+1);
		    		
		    		double l = y_naught + (delta_inc - x_naught) * ((y_n - y_naught) / (x_n - x_naught));
		    		temp.add(new Double(l));
		    		
		    		y_naught = call_vols.get(i).get(j);
		    		y_n = call_vols.get(i).get(j+1);
		    		
		    		l = y_naught + (delta_inc - x_naught) * ((y_n - y_naught) / (x_n - x_naught));
		    		vol.add(new Double(l));
		    		
		    		delta_inc = delta_inc - 0.05;
	
				}
						
			}
			
			// Reversing puts the lowest-delta value first and the 0.50 value last.
			Collections.reverse(temp);
			Collections.reverse(vol);
			
			itr_calls.add(temp);
			itr_call_vol.add(vol);
				
		}
		
		//construct volatility paths with lagrange interpolation
		Interpolation itr = new Interpolation();
		for(int i = 0; i < atm_iv.size(); i++){
			
			// Only expirations with ten points on both sides get a curve; the others add nothing
			// to vol_slices.
			if(itr_calls.get(i).size() == 10 && itr_puts.get(i).size() == 10){
				
				//input the put, atm, and call vol
				double lower = -1;
				double mid = 0;
				double upper = 1;
				double[] x = new double[]{lower, mid, upper};
				// step_size is 1/10 = 0.1, so x advances from -1 by 0.1 until it passes 1, adding
				// one sample per step.
				double step_size = 1 / (double)itr_calls.get(i).size();
				// The nodes are x = -1 for the put vol at the first target (-0.05), x = 0 for the
				// ATM vol and x = 1 for the call vol at index 0 (0.05 delta).
				double[] y = new double[]{itr_put_vol.get(i).get(0), atm_iv.get(i), itr_call_vol.get(i).get(0)};
				
				ArrayList<Double> temp = new ArrayList<Double>();
				do{
	
					// Each sample evaluates the curve through the three (x, y) nodes at the
					// current x.
					double z = itr.getLagrangeQuadratic(x, y, lower);
					temp.add(new Double(z));
					lower = lower + step_size;
					
				}while(lower <= upper);
			
				vol_slices.add(temp);
			
			}
			
		}

		return vol_slices;
		
	}
	
}
