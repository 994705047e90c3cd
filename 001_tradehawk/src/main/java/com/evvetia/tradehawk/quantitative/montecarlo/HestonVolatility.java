/*
 * Simulates mean-reverting volatility paths with a square-root diffusion and stores them in
 * MonteCarloObject.heston_vol, one list per path. Each path starts at initial_vol and takes
 * Gaussian steps over one unit of time split into simulation_length steps.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import java.util.ArrayList;
import java.util.Random;

public class HestonVolatility {

    public synchronized MonteCarloObject getHestonVol(double initial_vol, double vol_vol, double vol_mean, double vol_floor, int simulation_length, int simulation_count){

        Random rand = new Random();
        MonteCarloObject simulation = new MonteCarloObject();
        double dt = 1.0 / (double)simulation_length;
        // With a speed of 1, each step closes a share dt of the gap between the current volatility
        // and vol_mean.
        double reversion_speed = 1;

        for(int i=0; i<simulation_count; i++){
            ArrayList<Double> temp = new ArrayList<Double>();
            for(int k=0; k<simulation_length; k++){

                if(k == 0){
                    temp.add(initial_vol);
                } else {
                    double rv = rand.nextGaussian();
                    double heston_v = temp.get(k - 1) + (reversion_speed * (vol_mean - temp.get(k - 1)) * dt + (vol_vol * Math.sqrt(temp.get(k - 1)) * Math.sqrt(dt) * rv));
                    // Clamp to the floor once the volatility drops more than 5% below it
                    if(heston_v < vol_floor - (vol_floor * 0.05)){
                        // For example, a floor of 0.20 gives a threshold of 0.19, so 0.195 is kept
                        // while 0.18 is reset to 0.20.
                        heston_v = vol_floor;
                    }

                    temp.add(heston_v);
                }
            }

            simulation.heston_vol.add(temp);
        }

        return simulation;
    }
}
