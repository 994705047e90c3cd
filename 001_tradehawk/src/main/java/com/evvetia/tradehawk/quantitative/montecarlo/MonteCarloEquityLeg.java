/*
 * Runs a Monte Carlo simulation for a set of order legs and reduces the resulting paths to average
 * P&L, probability of profit and a six-bucket outcome distribution. spreadType sorts the legs into
 * a type code. getMonteCarloLegs builds parallel strike, volatility, days, type and side lists
 * from the option legs, calls MonteCarloSimulation.getMonteCarlo, picks which returned path set
 * becomes final_spread, and passes it to the three statistic methods. The type field set during
 * that call and the cost set through setCost decide the reference value that getPnL and getPoP
 * measure against.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;

public class MonteCarloEquityLeg {

    /**
     * Passed into every simulation run; while it is zero, P&L is measured against the first value
     * of the first path.
     */
    private double cost = 0;
    /**
     * Holds the spread code from the latest getMonteCarloLegs call: -1 for no legs, 0 for a single
     * leg without a contract, 1 for a single option leg, 2 for several legs with at least one
     * lacking a contract, and 3 for several option legs.
     */
    private int type;

    /**
     *
     * @param legs, list of option legs
     * @return monte carlo spread type
     */
    private int spreadType(ArrayList<OptionLegRecord> legs){

        // A null list and an empty list both give -1, which makes getMonteCarloLegs return null.
        if(legs == null){
            return -1;
        }
        if(legs.size() == 0){
            return -1;
        }
        if(legs.size() == 1){
            if(legs.get(0).optionContract == null){
                return 0;
            }
            return 1;
        }
        // A single leg without a contract anywhere in a multi-leg list makes the whole list type
        // 2.
        for(OptionLegRecord rec : legs){
            if(rec.optionContract == null){
                return 2;
            }
        }
        return 3;
    }

    /**
     * Returns null for a null or empty leg list; otherwise it returns a new object with
     * final_spread and its statistics filled in. Here mu and q are always zero.
     */
    public synchronized MonteCarloObject  getMonteCarloLegs(double start_price,
                                                            double vol, int simulation_length, int simulation_count, ArrayList<OptionLegRecord> legs){

        MonteCarloObject obj = new MonteCarloObject();
        MonteCarloSimulation simulation = new MonteCarloSimulation();
        ArrayList<Double> strike = new ArrayList<Double>();
        ArrayList<Double> implied_vol = new ArrayList<Double>();
        ArrayList<Double> days = new ArrayList<Double>();
        ArrayList<String> option_type = new ArrayList<String>();
        ArrayList<String> order_side = new ArrayList<String>();
        double mu = 0;
        double q = 0;
        type = this.spreadType(legs);

        if(type == 0){
            obj.simulated_stock = simulation.getMonteCarlo(
                    start_price, vol,
                    simulation_length,
                    simulation_count,
                    strike, implied_vol,
                    days, mu, q, option_type,
                    order_side, legs, this.cost).simulated_stock;

            // For a stock-only position the price paths themselves are the P&L basis, so results
            // measure price change from the start.
            obj.final_spread = obj.simulated_stock;

            obj.average_pnl = this.getPnL(obj.final_spread);
            obj.probability_of_profit = this.getPoP(obj.final_spread);
            obj.outcome_dist = this.getOutcomeDistribution(obj.final_spread);

        } else if(type == -1){
            return null;
        } else {

            // Legs without a contract are skipped, so the lists hold only option legs, in their
            // original order; a side containing "BUY" maps to Long and any other side maps to
            // Short.
            for(OptionLegRecord leg : legs){
                if(leg.optionContract != null){
                    strike.add(leg.optionContract.getStrike());
                    implied_vol.add(leg.optionContract.getIvol());
                    days.add((double)leg.optionContract.getDTE());

                    if(leg.optionContract.isCall()){
                        option_type.add("Call");
                    } else {
                        option_type.add("Put");
                    }

                    if(leg.side.contains("BUY")){
                        order_side.add("Long");
                    } else {
                        order_side.add("Short");
                    }
                }
            }

            if(type == 1){
                obj.simulated_spread = simulation.getMonteCarlo(
                        start_price, vol,
                        simulation_length,
                        simulation_count,
                        strike, implied_vol,
                        days, mu, q, option_type,
                        order_side, legs, this.cost).simulated_spread;

                obj.final_spread = obj.simulated_spread;

                obj.average_pnl = this.getPnL(obj.final_spread);
                obj.probability_of_profit = this.getPoP(obj.final_spread);
                obj.outcome_dist = this.getOutcomeDistribution(obj.final_spread);

            } else if(type == 2){
                MonteCarloObject sim = simulation.getMonteCarlo(
                        start_price, vol,
                        simulation_length,
                        simulation_count,
                        strike, implied_vol,
                        days, mu, q, option_type,
                        order_side, legs, this.cost);

                obj.simulated_stock = sim.simulated_stock;
                obj.simulated_spread = sim.simulated_spread;

                // Each spread path is copied into equity_spread for as many steps as the matching
                // stock path has, so every spread path must be at least that long.
                for(int i=0; i<obj.simulated_stock.size(); i++){
                    ArrayList<Double> temp = new ArrayList<Double>();
                    for(int j=0; j<obj.simulated_stock.get(i).size(); j++){
                        double t = obj.simulated_spread.get(i).get(j);
                        temp.add(t);
                    }
                    obj.equity_spread.add(temp);
                }

                obj.final_spread = obj.equity_spread;

                obj.average_pnl = this.getPnL(obj.final_spread);
                obj.probability_of_profit = this.getPoP(obj.final_spread);
                obj.outcome_dist = this.getOutcomeDistribution(obj.final_spread);

            } else if(type == 3){

                obj.simulated_spread = simulation.getMonteCarlo(
                        start_price, vol,
                        simulation_length,
                        simulation_count,
                        strike, implied_vol,
                        days, mu, q, option_type,
                        order_side, legs, this.cost).simulated_spread;

                obj.final_spread = obj.simulated_spread;

                obj.average_pnl = this.getPnL(obj.final_spread);
                obj.probability_of_profit = this.getPoP(obj.final_spread);
                obj.outcome_dist = this.getOutcomeDistribution(obj.final_spread);
            }
        }

        return obj;
    }

    /**
     * Get the average profit and loss of the monte carlo simulation.
     */
    private synchronized double getPnL(ArrayList<ArrayList<Double>> simulation){
        try {
            double sum = 0;
            double PnL = 0;
            // Option paths start from the cost when one is set, so they are P&L already; the other
            // paths are measured against their common first value.
            double initial = this.cost != 0 && type != 0 ? 0 : simulation.get(0).get(0);

            for(int i=0; i<simulation.size(); i++){
                sum += simulation.get(i).get(simulation.get(i).size()-1) - initial;
            }

            // For example, three paths ending at 105, 98 and 110 against a reference of 100 give
            // (5 - 2 + 10) / 3 ≈ 4.33.
            PnL = sum / simulation.size();

            return PnL;

        } catch(Exception e){
            // Any exception, such as an empty simulation, is passed to Util.handleException, and
            // the method reports 0.
            Util.handleException(e);
            return 0;
        }
    }

    /**
     * Monte Carlo gets the probability of profit based from the simulation.
     */
    private synchronized double getPoP(ArrayList<ArrayList<Double>> simulation){
        int win_rate = 0;
        double PoP = 0;
        double initial = this.cost != 0 && type != 0 ? 0 : simulation.get(0).get(0);

        for(int i=0; i<simulation.size(); i++){
            // Only an end value strictly above the reference counts as a win, and an equal end
            // value counts as a loss; for example, 3 winners out of 4 paths give 0.75.
            if(simulation.get(i).get(simulation.get(i).size()-1) > initial){
                win_rate++;
            }
        }
        PoP = (double)win_rate / simulation.size();
        return PoP;
    }

    /**
     * Get the outcome distribution of the simulation.
     */
    private synchronized double[] getOutcomeDistribution(ArrayList<ArrayList<Double>> simulation){
        double[] outcome_dist = new double[6];
        // The distribution always uses the first value of the first path as its base, whatever the
        // cost, and measures each path's end value as a percentage change from it.
        double initial = simulation.get(0).get(0);

        for(int i=0; i<simulation.size(); i++){

            // For example, a base of 100 and an end value of 130 give 30%, which lands in bucket
            // 4; each bucket includes its upper bound.
            double prc = ((simulation.get(i).get(simulation.get(i).size()-1) - initial) / initial) * 100;
            // up to -50%
            if(prc <= -50){
                outcome_dist[0]++;
            }
            // -50% to -25%
            else if(prc > -50 && prc <= -25){
                outcome_dist[1]++;
            }
            // -25% to 0%
            else if(prc > -25 && prc <= 0){
                outcome_dist[2]++;
            }
            // 0% to 25%
            else if(prc > 0 && prc <= 25){
                outcome_dist[3]++;
            }
            // 25% to 50%
            else if(prc > 25 && prc <= 50){
                outcome_dist[4]++;
            }
           // above 50%
            else{
                outcome_dist[5]++;
            }
        }

        return outcome_dist;
    }

    public double getCost() {
        return cost;
    }

    /**
     * The new cost only affects later calls to getMonteCarloLegs.
     */
    public void setCost(double cost) {
        this.cost = cost;
    }
}
