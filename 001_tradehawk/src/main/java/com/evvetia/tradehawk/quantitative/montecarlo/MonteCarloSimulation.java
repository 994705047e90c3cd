/*
 * Simulates stock price paths and, alongside each, a daily value series for a position made of a
 * stock leg plus option legs. getMonteCarlo builds simulation_count paths. Each path takes
 * Gaussian shocks from RandomVariables and steps the price with an Euler update plus a Milstein
 * correction. It then values every listed option leg at each step through OGreeks and adds the
 * signed stock value. The lists strike, option_type, order_side, implied_vol and legs are read by
 * the same index, so they must line up, and legs needs at least as many entries as strike.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import com.evvetia.tradehawk.greeks.OEAnalytics;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;
import java.util.Calendar;

public class MonteCarloSimulation
{	
	/**
	 * Returns one stock path per simulation, plus a matching position-value path that is filled
	 * only when strike is non-empty. Because the outer loop tests its condition after the body, a
	 * simulation_count of zero or less still yields one path. Being synchronized, concurrent calls
	 * on one instance run one at a time.
	 */
	public synchronized MonteCarloObject getMonteCarlo(double start_price, double vol, int simulation_length, int simulation_count,
			                                           ArrayList<Double> strike, ArrayList<Double> implied_vol, ArrayList<Double> days, double mu, double q,
			                                           ArrayList<String> option_type, ArrayList<String> order_side, ArrayList<OptionLegRecord> legs, double cost)
	{
		OGreeks greeks = new OGreeks();
		MonteCarloObject simulation = new MonteCarloObject();
		ArrayList<ArrayList<Double>> sim_stock  = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> sim_spread = new ArrayList<ArrayList<Double>>();
		// Drift is fixed at zero, so the drift term of the Euler step always vanishes and each
		// move comes from the shock and correction terms alone.
		int drift_rate          = 0;
		// Each step is one calendar day of the annual vol, as the options below advance a day per
		// step: delta_t is 1/365, about 0.00274.
		double delta_t          = 1./365.;
		int count               = 0;
		// One generator is reused for every path, and each path asks it for a fresh batch of
		// shocks.
		RandomVariables bm    = new RandomVariables();
		
		do
		{
			ArrayList<Double> rand_stock    = new ArrayList<Double>();
			ArrayList<Double> rand_spread   = new ArrayList<Double>();
			// The batch is longer than simulation_length (60 steps return 62 draws), and step j
			// reads draw j only for j of 1 or more.
			ArrayList<Double> rv = bm.getGaussianVariables(simulation_length);
			
			for(int j = 0; j < simulation_length; j++)
			{
				// Step 0 holds start_price itself, so each path has simulation_length prices with
				// the first one fixed.
				if(j == 0)
				{
			 		rand_stock.add(start_price);	 
			 	}
		 	
				else
				{
					double X = rand_stock.get(j-1);
					 
					// This is the Euler step: X + drift*X*dt + vol*X*Z*sqrt(dt). With X=100,
					// vol=0.2, dt=1/365 and Z=1, the shock term is 0.2*100*0.0523, about 1.05.
					double euler = X + drift_rate*X*delta_t + vol*X*rv.get(j)*Math.sqrt(delta_t);
					// Adds a correction term driven by the squared Brownian increment,
					// (Z*sqrt(dt))^2 - dt, scaled by 0.5*vol^2*X.
					double milstein = euler + .5*Math.pow(vol,2)*X*(Math.pow(rv.get(j)*Math.sqrt(delta_t),2) - delta_t);
					
					rand_stock.add(milstein);
				}
		 	}
		
			ArrayList<Double> rand_stock_pnl = new ArrayList<Double>();
			
			//Add the price change for the stock to the simulation
			int size = 0;
			// Size and side come from legs that have no option contract. If several such legs
			// exist the last one wins, and with none the size stays 0, so the stock term adds
			// nothing.
			boolean isBuy = true;
			for(OptionLegRecord l: legs)
			{
				if(l.optionContract == null)
				{
					size = l.size;
					isBuy = l.side.contains("BUY");
				}
			}
			
			// The stock value at each step is price times size, negated unless the side contains
			// BUY; 10 shares at 101.5 give 1015 when buying and -1015 otherwise.
			for(int i =  0; i < rand_stock.size(); i++)
			{
				if(isBuy)
				{
					rand_stock_pnl.add(rand_stock.get(i)*(double)size);
				}
				else
				{
					rand_stock_pnl.add(rand_stock.get(i)*(double)size*-1.);
				}
			}
			
			//Add the price change for the options to the simulation.
			if(strike.size() > 0)
			{
				// The calendar starts at the current time and moves forward a day per step, so
				// each later step is valued at a later time.
				Calendar day = Calendar.getInstance();
				for(int k = 0; k < simulation_length; k++)
				{
					int index          = 0;
					// Each step starts from cost, so the spread value is cost plus the signed
					// option values plus the stock value.
					double sum         = cost;
					
					BlackScholesParameters p = new BlackScholesParameters();
					p.dividends = q;
					p.stochastic_drift = mu;
						
					do
					{			
						// tau is the number of days left in the path: with simulation_length 60,
						// step 0 gives 60 and step 59 gives 1.
						double tau = (double)(simulation_length - k);
						
						if(tau == 0.0)
						{
							tau = 0.0001;
						}
						// Type and side are matched ignoring case. Long legs add the leg's theo
						// times 100 times the absolute leg size, and short legs subtract it. A
						// type or side that matches neither label adds nothing for that leg.
						if(option_type.get(index).compareToIgnoreCase("Call") == 0)
						{
							if(order_side.get(index).compareToIgnoreCase("Long") == 0)
							{
								p.days        			   = tau/365.;
								p.stock_price              = rand_stock.get(k);
								p.strike_price             = strike.get(index);
								p.implied_volatility 	   = implied_vol.get(index);
								
								// The theo is taken from the option contract of the leg at the
								// same index, at this step's simulated price and the calendar's
								// current millisecond time.
								OEAnalytics.BPOP_Result r  = greeks.calcGreeks(legs.get(index).optionContract, p.stock_price, 0.0,
																		      day.getTimeInMillis());
								
								sum = sum + r.theo*100*Math.abs(legs.get(index).size);
							}
							if(order_side.get(index).compareToIgnoreCase("Short") == 0)
							{
								p.days        			   = tau/365.;
								p.stock_price              = rand_stock.get(k);
								p.strike_price             = strike.get(index);
								p.implied_volatility 	   = implied_vol.get(index);
								
								OEAnalytics.BPOP_Result r  = greeks.calcGreeks(legs.get(index).optionContract, p.stock_price, 0.0,
																		      day.getTimeInMillis());
	
								sum = sum - r.theo*100*Math.abs(legs.get(index).size);
							}
						}
						
						if(option_type.get(index).compareToIgnoreCase("Put") == 0)
						{
							if(order_side.get(index).compareToIgnoreCase("Long") == 0)
							{
								p.days        			   = tau/365.;
								p.stock_price              = rand_stock.get(k);
								p.strike_price             = strike.get(index);
								p.implied_volatility 	   = implied_vol.get(index);
								
								OEAnalytics.BPOP_Result r  = greeks.calcGreeks(legs.get(index).optionContract, p.stock_price, 0.0,
										                                       day.getTimeInMillis());
								
								sum = sum + r.theo*100*Math.abs(legs.get(index).size);
							}
							if(order_side.get(index).compareToIgnoreCase("Short") == 0)
							{
								p.days        			   = tau/365.;
								p.stock_price              = rand_stock.get(k);
								p.strike_price             = strike.get(index);
								p.implied_volatility 	   = implied_vol.get(index);
								
								OEAnalytics.BPOP_Result r  = greeks.calcGreeks(legs.get(index).optionContract, p.stock_price, 0.0,
									                                           day.getTimeInMillis());
								
								sum = sum - r.theo*100*Math.abs(legs.get(index).size);
							}
							
							tau--;
						}
						
						index++;	
					}
					while(index < strike.size());
					
					// Adds the stock value for the same step k; rand_stock_pnl mirrors rand_stock,
					// so index k always exists.
					rand_spread.add(sum + rand_stock_pnl.get(k));
					
					// Moves to the next day and pins the clock to 16:15:00.000, so every step
					// after the first is valued at that time of day, while step 0 uses the
					// creation time.
					day.add(Calendar.DAY_OF_YEAR, 1);
					day.set(Calendar.HOUR_OF_DAY, 16);

					day.set(Calendar.MINUTE, 15);

					day.set(Calendar.SECOND, 0);
					day.set(Calendar.MILLISECOND, 0);
				}
			}
			
			count++;
			sim_stock.add(rand_stock);
			sim_spread.add(rand_spread);	
		}
		while(count < simulation_count);
		
		simulation.simulated_stock  = sim_stock;
		simulation.simulated_spread = sim_spread;
		
		return simulation;
    }
}
