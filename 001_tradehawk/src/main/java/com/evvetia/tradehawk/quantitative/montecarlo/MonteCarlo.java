/*
 * Holds two static helpers: monteCarlo builds Gaussian stock price paths, and bsPrice turns any
 * list of price paths into the net Black-Scholes value of a multi-leg option position at every
 * price. bsPrice returns one list per input path, aligned index for index with that path's prices.
 * Both methods are static and synchronized, so calls to either one wait on the class lock.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;
import java.util.Random;

/**
 * Monte Carlo simulation of stock prices, and Black Scholes pricing of
 * option spreads along the simulated paths.
 */
public class MonteCarlo  {

    /**
     * Returns simulation_count paths, each starting at start_price and holding simulation_length
     * prices, or just the start price when the length is 0 or 1.
     */
    public static synchronized ArrayList<ArrayList<Double>> monteCarlo(double start_price, double volatility, int simulation_length, int simulation_count){
        ArrayList<ArrayList<Double>> simulation = new ArrayList<ArrayList<Double>>();

        // Drift is zero, so the drift term adds nothing to each step.
        int drift = 0;
        double deltaT = 1 / simulation_length;

        Random rand = new Random();

        for(int i=0; i<simulation_count; i++) {
            ArrayList<Double> rand_arr = new ArrayList<>();
            ArrayList<Double> monte_carlo = new ArrayList<Double>();
            monte_carlo.add(start_price);

            for(int j=0; j<simulation_length; j++) {
                // A draw is made for every step, but index 0 is never used because the path
                // already begins with the start price.
                rand_arr.add(rand.nextGaussian());
            }

            for (int k = 1; k < simulation_length; k++) {
                // The shock uses a daily volatility, the annual figure divided by sqrt(365); with
                // vol = 0.3 that is about 0.0157, so a price of 100 with Z = 1 moves to about
                // 101.57.
                monte_carlo.add(monte_carlo.get(k - 1) + (drift * monte_carlo.get(k - 1) * deltaT + (volatility / Math.sqrt(365)) * monte_carlo.get(k - 1) * rand_arr.get(k)));
            }

            simulation.add(monte_carlo);
        }

        return simulation;
    }

    /**
     * strike, sigma, option_type and order_side are parallel per leg; an order_side of -1 marks a
     * short leg, and any other value counts as long. The tau value is passed straight to p.days.
     */
    public static synchronized ArrayList<ArrayList<Double>> bsPrice(ArrayList<Double> strike, ArrayList<ArrayList<Double>> simulated_stock, ArrayList<Double> sigma, double tau, double mu, double q, ArrayList<String> option_type, ArrayList<Integer> order_side, boolean lagrange){
        BlackScholes black_scholes = new BlackScholes();
        ArrayList<ArrayList<Double>> monte_carlo = new ArrayList<ArrayList<Double>>();
        int count = 0;
        double start_tau = tau;

        // The do-while reads path 0 before testing, so simulated_stock must hold at least one
        // path.
        do {
            ArrayList<ArrayList<Double>> spread_sum = new ArrayList<ArrayList<Double>>();
            for(int i=0; i<option_type.size(); i++){
                BlackScholesParameters p = new BlackScholesParameters();
                tau = start_tau;
                ArrayList<Double> temp = new ArrayList<Double>();
                if(option_type.get(i).compareToIgnoreCase("Call") == 0){
                    for(int j=0; j<simulated_stock.get(count).size(); j++){
                        // tau restarts for each leg and path, and
                        // it drops by one per price.
                        if(tau == 0){
                            // A time left of zero is replaced by 0.01 so the price at expiry is
                            // taken with a small positive time; for example, a start of 2 on a
                            // three-price path gives days 2, 1 and then 0.01.
                            tau = 0.01;
                        }
                        p.days = tau;
                        p.dividends = q;
                        p.stock_price = simulated_stock.get(count).get(j);
                        p.strike_price = strike.get(i);
                        p.stochastic_drift = mu;
                        p.implied_volatility = sigma.get(i);
                        double call_price = black_scholes.blackScholesPrice(p).call_price;
                        if(order_side.get(i) == -1){
                            call_price = -call_price;
                        }
                        temp.add(call_price);
                        tau -= 1;
                    }
                }
                if(option_type.get(i).compareToIgnoreCase("Put") == 0){
                    for(int j=0; j<simulated_stock.get(count).size(); j++){
                        if(tau == 0){
                            tau = 0.01;
                        }
                        p.days = tau;
                        p.dividends = q;
                        p.stock_price = simulated_stock.get(count).get(j);
                        p.strike_price = strike.get(i);
                        p.stochastic_drift = mu;
                        p.implied_volatility = sigma.get(i);
                        double put_price = black_scholes.blackScholesPrice(p).put_price;
                        if(order_side.get(i) == -1){
                            put_price = -put_price;
                        }
                        temp.add(put_price);
                        tau -= 1;
                    }
                }
                // spread_sum gets one list per leg; a leg that is neither Call nor Put adds an
                // empty list.
                spread_sum.add(temp);
            }
            int index = 0;
            ArrayList<Double> final_sum = new ArrayList<Double>();

            // Leg values are summed price by price, with the length taken from the first leg's
            // list, so every leg list must be at least that long.
            do{
                double sum = 0;
                for(int k=0; k<spread_sum.size(); k++){
                    sum += spread_sum.get(k).get(index);
                }
                final_sum.add(sum);
                index++;
            } while (index < spread_sum.get(0).size());
            count++;
            monte_carlo.add(final_sum);
        } while (count < simulated_stock.size());

        return monte_carlo;
    }

}
