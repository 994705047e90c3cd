/*
 * Builds and compares implied-volatility skew slopes across the expirations of an option series.
 * getVolSkewParameters prices each strike's call and put from its bid/ask midpoint. It keeps the
 * strikes whose absolute delta lies in [0.05, 0.50] and stores one IV list and one delta list per
 * expiration in a VolatilitySkewParameters. getStandardVolSlope turns those lists into one
 * 0.25-delta slope per expiration, and getVolSlope turns them into point-to-point slopes;
 * getVolSkewMethods gathers both. getSlopeDifference needs a parameters object whose
 * standard_slopes, call_slope and put_slope the caller has filled from those results, and measures
 * each point's slope against the standard line.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;

import java.util.ArrayList;
import java.util.Collections;

public class VolatilitySkew {
	
	/**
	 * Shared result object: each getVolSkewMethods call overwrites and returns this same instance,
	 * so a caller holding an earlier result sees it change; the synchronized methods all lock on
	 * this VolatilitySkew.
	 */
	VolatilitySkewObj vol = new VolatilitySkewObj();
	
	/**
	 * The standard slope holds [call slopes, put slopes] with one value per expiration, while the
	 * call and put slopes hold one list per expiration.
	 */
	public synchronized VolatilitySkewObj getVolSkewMethods(VolatilitySkewParameters parameters)
	{
		vol.setStandard_slope(getStandardVolSlope(parameters));
		vol.setCall_slope(getVolSlope(parameters, true));
		vol.setPut_slope(getVolSlope(parameters, false));
		
		return vol;
	}
	
	/**
	 * The outer index of every list built here follows the order of os.getExpirations(), and inner
	 * lists follow the order of each expiration's pairs, except the put lists, which are reversed
	 * at the end.
	 */
	public synchronized VolatilitySkewParameters getVolSkewParameters(OptionSeries os, double stock_price){
		
		OGreeks og = new OGreeks();
		
		VolatilitySkewParameters volp = new VolatilitySkewParameters();
		
		ArrayList<ArrayList<Double>> call_sigmas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> call_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_sigmas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> put_deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<Double> atm_vol = new ArrayList<Double>();
		ArrayList<ArrayList<Double>> vol_slices = new ArrayList<ArrayList<Double>>();
		
		for(OptionExpiration e : os.getExpirations())
		{
			ArrayList<Double> call_vol = new ArrayList<Double>();
			ArrayList<Double> call_d = new ArrayList<Double>();
			
			ArrayList<Double> put_vol = new ArrayList<Double>();
			ArrayList<Double> put_d = new ArrayList<Double>();
			
			ArrayList<Double> temp = new ArrayList<Double>();

			OptionContract call = e.getAtmOptionPair().getCall();
			
			double call_bid = e.getAtmOptionPair().getCall().getBid();
			double call_ask = e.getAtmOptionPair().getCall().getAsk();
			
			// The ATM IV is solved from the call's midpoint only: for example, bid 1.20 and ask
			// 1.30 give 1.25.
			double atm_mid = (call_bid + call_ask)/2;
			atm_vol.add(og.calcImplied(call, stock_price, atm_mid, System.currentTimeMillis()));
			
			for(OptionPair p : e.getExpiration())
			{	
				double strike = p.getStrike();
				
				
				double p_mid = (p.getPut().getBid()+p.getPut().getAsk())/2;

				// The put's IV is written back onto the contract, so the series passed in is
				// changed as a side effect.
				p.getPut().setIvol(og.calcImplied(p.getPut(), stock_price, p_mid, System.currentTimeMillis()));
				
				double pd = og.calcGreeks(p.getPut(), stock_price, p_mid, System.currentTimeMillis(),.01).delta;
				
				// Only strikes with absolute delta from 0.05 to 0.50 inclusive enter the skew, and
				// puts store the absolute delta so both sides share a positive scale.
				if ( Math.abs(pd)<=.50 && Math.abs(pd) >= .05){
				put_vol.add(p.getPut().getIvol());
				put_d.add(Math.abs(pd));
				}
				
				double c_mid = (p.getCall().getBid()+p.getCall().getAsk())/2;

				p.getCall().setIvol(og.calcImplied(p.getCall(), stock_price, c_mid, System.currentTimeMillis()));
				
				double cd = og.calcGreeks(p.getCall(), stock_price, c_mid, System.currentTimeMillis(),.01).delta;
				
				// Same band for calls, but the call delta is stored as returned, without Math.abs.
				if ( Math.abs(cd)<=.50 && Math.abs(cd) >= .05){
					call_vol.add(p.getCall().getIvol());
					call_d.add(cd);
					}
				
				
				// vol_slices gets a call IV for every strike, unfiltered by delta, solved again
				// from the same midpoint rather than read back from the contract.
				temp.add(og.calcImplied(p.getCall(), stock_price, c_mid, System.currentTimeMillis()));
			}
			
			call_sigmas.add(call_vol);
			call_deltas.add(call_d);
			
			// Reversing the values and the deltas together keeps each put IV aligned with its own
			// delta.
			Collections.reverse(put_vol);
			put_sigmas.add(put_vol);
			Collections.reverse(put_d);
			put_deltas.add(put_d);
			
			vol_slices.add(temp);
			
		}
		volp.setCall_iv(call_sigmas);
		volp.setCall_delta(call_deltas);
		volp.setPut_iv(put_sigmas);
		volp.setPut_delta(put_deltas);
		volp.setAtm_iv(atm_vol);
		volp.setVol_slices(vol_slices);
		
		return volp;
	}
	
	
	/**
	 * Returns [call slopes, put slopes] with one absolute value per expiration; getSlopeDifference
	 * reads index 0 for calls and index 1 for puts.
	 */
	public synchronized ArrayList<ArrayList<Double>> getStandardVolSlope(VolatilitySkewParameters parameters)
	{
		ArrayList<Double> call_slope = new ArrayList<Double>();
		ArrayList<Double> put_slope = new ArrayList<Double>();
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		
		for(int i = 0; i<parameters.getCall_iv().size(); i++)
		{
			double c = 0;
			double ddx = 0;
				
			for(int j=0; j<parameters.getCall_iv().get(i).size()-1; j++)
			{
				// A pair straddles 0.25 when its delta goes from above 0.25 to at or below it, and
				// a later straddling pair overwrites c.
				if(parameters.getCall_delta().get(i).get(j) > 0.25 && parameters.getCall_delta().get(i).get(j+1) <= 0.25 )
				{
				
				double x0 = parameters.getCall_delta().get(i).get(j);
				double x1 = parameters.getCall_delta().get(i).get(j+1);
				
				double y0 = parameters.getCall_iv().get(i).get(j);
				double y1 = parameters.getCall_iv().get(i).get(j+1);

                // Example: deltas 0.30 then 0.20 with IVs 0.28 then 0.32 give c = 0.28 +
                // (-0.05)(0.04/-0.10) = 0.30; with a first point at delta 0.45 and IV 0.26, ddx =
                // 0.04/-0.20 = -0.2, stored as 0.2.
                c = (y0+(0.25-x0)*(y1-y0)/(x1-x0));	//	(y-y0) = [(y1-y0)/(x1-x0)]*(x-x0) slope interpolation
				
				}
				
				// This runs on every j, so only the last pass sets ddx. It uses the first point
				// and whatever c holds then; if no pair has straddled 0.25, y1 falls back to y0 and the slope is 0.
				double x0 = parameters.getCall_delta().get(i).get(0);
				double x1 = 0.25;
				
				double y0 = parameters.getCall_iv().get(i).get(0);
				double y1 = (c != 0) ? c : y0;

                ddx = ((y1-y0)/(x1-x0));
			}
			
			// A list with fewer than two points skips the inner loop and yields a slope of 0.
			ddx = Math.abs(ddx);
			call_slope.add(ddx);
							
		}
		
		temp.add(call_slope);
		
		// The put pass repeats the call pass on the reversed, absolute put deltas.
		for(int i = 0; i<parameters.getPut_iv().size(); i++)
		{
			double p = 0;
			double ddx = 0;
				
			for(int j=0; j<parameters.getPut_iv().get(i).size()-1; j++)
			{
				if(parameters.getPut_delta().get(i).get(j) > .25 && parameters.getPut_delta().get(i).get(j+1) <= .25 )
				{
				
				double x0 = parameters.getPut_delta().get(i).get(j);
				double x1 = parameters.getPut_delta().get(i).get(j+1);
				
				double y0 = parameters.getPut_iv().get(i).get(j);
				double y1 = parameters.getPut_iv().get(i).get(j+1);

                p = (y0+(0.25-x0)*(y1-y0)/(x1-x0));	//	(y-y0) = [(y1-y0)/(x1-x0)]*(x-x0) slope interpolation
				
				}
				
				double x0 = parameters.getPut_delta().get(i).get(0);
				double x1 = 0.25;
				
				double y0 = parameters.getPut_iv().get(i).get(0);
				double y1 = (p != 0) ? p : y0;

                ddx = ((y1-y0)/(x1-x0));
			}
			
			ddx = Math.abs(ddx);
			put_slope.add(ddx);
			
		}
		
		temp.add(put_slope);
		
		return temp;
		
	}
	
	/**
	 * Each slope is taken from point 0 to point j. Point 0 is never paired with itself, since
	 * its delta_x would be 0.
	 */
	public synchronized ArrayList<ArrayList<Double>> getVolSlope(VolatilitySkewParameters parameters, boolean isCall)
	{
		ArrayList<ArrayList<Double>> slopes = new ArrayList<ArrayList<Double>>();
		
		if(isCall)
		{
		for(int i = 0; i<parameters.getCall_delta().size(); i++)
		{
			ArrayList<Double> slope = new ArrayList<Double>();
				
			// Calls walk from index 1 upward, and a point at or below 0.25 delta adds no slope.
			// For example, a first point at delta 0.45 and IV 0.26 with point j at 0.35 and 0.28
			// gives 0.02/-0.10, stored as 0.2.
			for(int j=1; j<parameters.getCall_delta().get(i).size(); j++)
			{
				double delta_y = parameters.getCall_iv().get(i).get(j) - parameters.getCall_iv().get(i).get(0);
				double delta_x = parameters.getCall_delta().get(i).get(j) - parameters.getCall_delta().get(i).get(0);
			
				if(parameters.getCall_delta().get(i).get(j) > .25){
				double ddx = delta_y / delta_x;
				slope.add(Math.abs(ddx));
				}
				
			}
			
				slopes.add(slope);
			
		}
		
		}
		else
		
		{
		for(int i = 0; i<parameters.getPut_delta().size(); i++)
		{
			ArrayList<Double> slope = new ArrayList<Double>();
			
			// Puts walk from the last index down to 1, so their slopes come out in the opposite
			// index order to the calls.
			for(int j=parameters.getPut_delta().get(i).size()-1; j>0; j--)
			{
				double delta_y = parameters.getPut_iv().get(i).get(j) - parameters.getPut_iv().get(i).get(0);
				double delta_x = parameters.getPut_delta().get(i).get(j) - parameters.getPut_delta().get(i).get(0);

				if(parameters.getPut_delta().get(i).get(j) > .25)
				{
				double ddx = delta_y/delta_x;
				slope.add(Math.abs(ddx));
				}
			}
			
			slopes.add(slope);
			
		
		}
	}
		
	return slopes;

}

/**
 * Reads put_slope, call_slope and standard_slopes from volp, none of which getVolSkewParameters
 * fills, so the caller must set them first; the put lists set the number of expirations combined.
 */
public synchronized VolatilitySkewObj getSlopeDifference(VolatilitySkewParameters volp){
	

	VolatilitySkewObj vso = new VolatilitySkewObj();
	
	ArrayList<ArrayList<Double>> put_difference = new ArrayList<ArrayList<Double>>();
	ArrayList<ArrayList<Double>> put_constant_slope = new ArrayList<ArrayList<Double>>();

			for(int i = 0; i<volp.getPut_slope().size(); i++)
			{
				ArrayList<Double> diff = new ArrayList<Double>();
				ArrayList<Double> temp = new ArrayList<Double>();
				
				double slope = volp.getStandard_slopes().get(1).get(i);
				
				// The constant-slope line runs through (0.50, ATM IV) and (0.25, ATM IV + standard
				// slope): with ATM 0.30, slope 0.04 and delta 0.40, the value is 0.30 +
				// (-0.10)(-0.16) = 0.316.
				double x0 = .50;
				double x1 = .25;
				double y0 = volp.getAtm_iv().get(i);
				double y1 = volp.getAtm_iv().get(i) + slope;
					
					// The put slopes were built in reverse order from point 1, so slope j pairs
					// with put_delta at index size-j.
					for(int j=volp.getPut_slope().get(i).size()-1; j>=0; j--)
					{
						double x = volp.getPut_delta().get(i).get(volp.getPut_slope().get(i).size()-j);
						
						if(x>.25){
						double interpolated = (y0+((x-x0)*((y1-y0)/(x1-x0))));
						temp.add( interpolated);
						
						// The difference is the point's slope minus the standard slope, so a
						// positive value means the point's slope is larger in magnitude than the
						// standard one.
						double d = volp.getPut_slope().get(i).get(j) - slope;
						
						diff.add(d);
						}
						}
					
					put_constant_slope.add(temp);
					put_difference.add(diff);
			}
			
		
			 ArrayList<ArrayList<Double>> call_difference = new ArrayList<ArrayList<Double>>();
			 ArrayList<ArrayList<Double>> call_constant_slope = new ArrayList<ArrayList<Double>>();

			for(int i = 0; i<volp.getCall_slope().size(); i++)
			{
				ArrayList<Double> diff = new ArrayList<Double>();
				ArrayList<Double> temp = new ArrayList<Double>();
				
				double slope = volp.getStandard_slopes().get(0).get(i);
				
				double x0 = .50;
				double x1 = .25;
				double y0 = volp.getAtm_iv().get(i);
				double y1 = volp.getAtm_iv().get(i) + slope;
				
					for(int j=0; j<volp.getCall_slope().get(i).size(); j++)
					{
						// Call slopes start at point 1, so slope j is matched with call_delta at
						// index j+1.
						double x = volp.getCall_delta().get(i).get(j+1);
						
						if(x >.25){
						 double interpolated = (y0+((x-x0)*((y1-y0)/(x1-x0))));
						temp.add(interpolated);
						
				
						double d = volp.getCall_slope().get(i).get(j) - slope;
						
						diff.add(d);
						}
						}
					

					call_constant_slope.add(temp);
					call_difference.add(diff);
			}
						
		    ArrayList<ArrayList<Double>> difference_combined = new ArrayList<ArrayList<Double>>();
		     ArrayList<ArrayList<Double>> constant_slope_combined = new ArrayList<ArrayList<Double>>();

			// Each expiration's combined row lists its put entries first and then its call
			// entries, in both outputs, so the difference row and the constant-slope row stay
			// index-aligned.
			for(int i = 0; i<put_difference.size(); i++)
			{
				ArrayList<Double> temp = new ArrayList<Double>();
				ArrayList<Double> tmp = new ArrayList<Double>();
				
				for(int j = 0; j<put_difference.get(i).size(); j++)
				{
				temp.add(put_difference.get(i).get(j));
				tmp.add(put_constant_slope.get(i).get(j));
				}
				
				for(int k=0; k<call_difference.get(i).size(); k++)
				{
				temp.add(call_difference.get(i).get(k));
				tmp.add(call_constant_slope.get(i).get(k));
				}
				
				difference_combined.add(temp);
				constant_slope_combined.add(tmp);
				
			}
			
			vso.setSlope_difference(difference_combined);
			vso.setConstant_slope_slice(constant_slope_combined);
			
			return vso;
	}

}
