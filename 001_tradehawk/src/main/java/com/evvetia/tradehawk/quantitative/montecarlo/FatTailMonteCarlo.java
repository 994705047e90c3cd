/*
 * Simulates stock price paths driven by Laplacian shocks and, when option legs are given, values
 * the whole option position at every step of each path with Black-Scholes. Each pass of the outer
 * loop builds one price path first and then walks that same path, pricing every leg and adding or
 * subtracting it by side, so each spread list lines up step for step with its stock path. Both
 * path sets are returned in a new MonteCarloObject as simulated_stock and simulated_spread.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import com.evvetia.tradehawk.greeks.OGreeks2;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;
import java.util.Random;

/**
 * Monte Carlo simulation driven by Laplacian random variables, which gives
 * a fat tail distribution of the simulated stock prices.
 */
public class FatTailMonteCarlo {

    /**
     * The leg lists strike, implied_vol, option_type and order_side are read with the same index
     * and must each hold at least strike.size() entries. Because the outer loop is a do-while, one
     * path is produced even when simulation_count is zero or negative.
     */
    public synchronized MonteCarloObject  getFatTailMonteCarlo(double start_price, double vol, int simulation_length, int simulation_count,
                                               ArrayList<Double> strike, ArrayList<Double> implied_vol, ArrayList<Double> days,
                                               double mu, double q, ArrayList<String> option_type, ArrayList<String> order_side){

        OGreeks2 greeks = new OGreeks2();
        Random rand = new Random();
        BlackScholes bs = new BlackScholes();
        MonteCarloObject simulation = new MonteCarloObject();
        ArrayList<ArrayList<Double>> sim_stock = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> sim_spread = new ArrayList<ArrayList<Double>>();
        // A zero drift removes the trend term from the Euler step, so the only move in the mean
        // comes from the shocks.
        int drift_rate = 0;
        // One unit of time is split into simulation_length steps; for example, 100 steps gives dt
        // = 0.01, and the shock is scaled by sqrt(dt) = 0.1.
        double delta_t = (double)1/simulation_length;
        int count = 0;
        RandomVariables random_variables = new RandomVariables();

        do {
            ArrayList<Double> rand_stock = new ArrayList<Double>();
            ArrayList<Double> rand_spread = new ArrayList<Double>();
            // One draw is taken per step, but index 0 is never read because step 0 is fixed to the
            // start price.
            ArrayList<Double> rv = random_variables.getLaplacianVariables(simulation_length);

            for(int j=0; j<simulation_length; j++){

                if(j==0){
                    rand_stock.add(start_price);
                } else {
                    double prev_stock = rand_stock.get(j-1);
                    // This is an Euler step for geometric Brownian motion, S + drift·S·dt +
                    // vol·S·Z·sqrt(dt); with S = 100, vol = 0.3, dt = 0.01 and Z = 1 it gives 100
                    // + 0 + 3 = 103.
                    double euler = prev_stock + (drift_rate * prev_stock * delta_t) + (vol * prev_stock * rv.get(j) * Math.sqrt(delta_t));
                    // Milstein correction on the Euler step: add 0.25·vol²·S·dt·(Z² − 2); the Laplacian
                    // draws have E[Z²] = 2, so the correction has zero mean.
                    double milstein = euler + ((0.25) * Math.pow(vol, 2) * prev_stock * delta_t * ((Math.pow(rv.get(j), 2) - 2)));
                    rand_stock.add(milstein);
                }

            }

            // With no legs the spread list stays empty but is still added below, so sim_spread
            // keeps the same number of entries as sim_stock.
            if(strike.size() > 0){

                for(int k=0; k<simulation_length; k++){
                    int index = 0;
                    double sum = 0;
                    // One parameter object is used for every leg at this step; each leg overwrites
                    // days, stock price, strike and implied volatility before it is priced.
                    BlackScholesParameters p = new BlackScholesParameters();
                    p.dividends = q;
                    p.stochastic_drift = mu;

                    do{
                        // Time left is the number of remaining steps, divided by 365 below; for
                        // example, length 30 at k = 10 gives tau = 20 and days = 20/365 ≈ 0.0548.
                        double tau = simulation_length - k;
                        if(tau == 0){
                            tau = 0.01;
                        }
                        // Long legs add their price and Short legs subtract it, with case ignored;
                        // a leg whose type or side matches neither word adds nothing to the sum.
                        if(option_type.get(index).compareToIgnoreCase("Call") == 0){
                            if(order_side.get(index).compareToIgnoreCase("Long") == 0){
                                p.days = tau / 365;
                                p.stock_price = rand_stock.get(k);
                                p.strike_price = strike.get(index);
                                p.implied_volatility = implied_vol.get(index);
                                sum += bs.getCallPrice(p);
                            }
                            if(order_side.get(index).compareToIgnoreCase("Short") == 0){
                                p.days = tau / 365;
                                p.stock_price = rand_stock.get(k);
                                p.strike_price = strike.get(index);
                                p.implied_volatility = implied_vol.get(index);
                                sum -= bs.getCallPrice(p);
                            }
                        }
                        if(option_type.get(index).compareToIgnoreCase("Put") == 0){
                            if(order_side.get(index).compareToIgnoreCase("Long") == 0){
                                p.days = tau / 365;
                                p.stock_price = rand_stock.get(k);
                                p.strike_price = strike.get(index);
                                p.implied_volatility = implied_vol.get(index);
                                sum += bs.getPutPrice(p);
                            }
                            if(order_side.get(index).compareToIgnoreCase("Short") == 0){
                                p.days = tau / 365;
                                p.stock_price = rand_stock.get(k);
                                p.strike_price = strike.get(index);
                                p.implied_volatility = implied_vol.get(index);
                                sum -= bs.getPutPrice(p);
                            }
                            tau--;
                        }
                        index++;

                    } while(index < strike.size());
                    // The sum is the net value of all legs at step k of this path.
                    rand_spread.add(sum);
                }
            }
            count++;
            sim_stock.add(rand_stock);
            sim_spread.add(rand_spread);

        } while(count < simulation_count);

        simulation.simulated_stock = sim_stock;
        simulation.simulated_spread = sim_spread;

        return simulation;
    }
}
