/*
 * A plain result holder shared by the simulators. Each path set is a list of paths, and each path
 * is a list of values, one per step. Scalar fields carry the statistics. Every list starts empty
 * and every number starts at zero, so a field that a simulator does not fill reads as empty or 0.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import java.util.ArrayList;

public class MonteCarloObject {

    public ArrayList<ArrayList<Double>> heston_vol = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> simulated_stock = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> simulated_spread = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> equity_spread = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> pairs_spread1 = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> pairs_spread2 = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> pairs_spread3 = new ArrayList<ArrayList<Double>>();
    public ArrayList<ArrayList<Double>> pairs_spread4 = new ArrayList<ArrayList<Double>>();
    public ArrayList<Double> average1 = new ArrayList<Double>();
    public ArrayList<Double> average2 = new ArrayList<Double>();
    public ArrayList<ArrayList<Double>> final_spread = new ArrayList<ArrayList<Double>>();

    public double probability_of_profit = 0;
    public double average_pnl = 0;
    public double probability_of_profit1 = 0;
    public double probability_of_profit2 = 0;
    public double average_pnl1 = 0;
    public double average_pnl2 = 0;
    public double average_win1 = 0;
    public double average_win2 = 0;
    public double average_loss1 = 0;
    public double average_loss2 = 0;
    public double std1 = 0;
    public double std2 = 0;
    public double mu1 = 0;
    public double mu2 = 0;

    /**
     * Counts of paths per bucket, as filled by getOutcomeDistribution: at most -50%, then -50 to
     * -25, -25 to 0, 0 to 25, 25 to 50, and above 50%.
     */
    public double[] outcome_dist = new double[6];

    /**
     * Only these four lists are emptied; the pairs lists, the averages, final_spread and the
     * scalars keep their values. If final_spread refers to one of these lists, as
     * getMonteCarloLegs sets it, that list is emptied as well.
     */
    public void clearData(){
        this.heston_vol.clear();
        this.simulated_stock.clear();
        this.simulated_spread.clear();
        this.equity_spread.clear();
    }

}
