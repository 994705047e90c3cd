/*
 * Runs a two-asset Monte Carlo for a pairs position, with one spread path and one option-value
 * path per run. The Pearson correlation of A's and B's historical log returns blends two Gaussian
 * draws, so B's shocks are correlated with A's. Each run steps both prices from their last
 * observed closes with an Euler step plus a squared-shock correction. At every step the option
 * legs on A and B are valued with Black-Scholes. The two public methods differ only in the
 * spread's sign, the legs' signs and which MonteCarloObject fields they fill. Each passes its
 * option-value paths to the private helpers, which average them into summary statistics.
 */
package com.evvetia.tradehawk.arbitrage;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;
import com.evvetia.tradehawk.quantitative.montecarlo.RandomVariables;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * Holds no fields, so every method works only on its arguments and locals. The synchronized
 * methods still make calls on one shared instance run one at a time.
 */
public class CholeskyMonteCarlo {

    /**
     * Simulates correlated price paths for A and B and records the A-minus-B spread for each run.
     * It also values the combined option legs at every step of each path (0 when no stock has
     * legs) and summarizes those valuations into the result's set-1 fields.
     */
    public synchronized MonteCarloObject getMontePairsLongA (ArrayList<Double> stockA, ArrayList<Double> stockB, double volA, double volB, ArrayList<Double> strikeA, ArrayList<String> option_typeA, ArrayList<String> order_sideA, ArrayList<Double> implied_volA, ArrayList<Double> strikeB, ArrayList<String> option_typeB, ArrayList<String> order_sideB, ArrayList<Double> implied_volB, int simulation_length, int simulation_count) {
        // Built on each call and shared by every leg of every step and run.
        BlackScholes bs = new BlackScholes();
        MonteCarloObject mobj = new MonteCarloObject();
        ArrayList<ArrayList<Double>> mc1 = new ArrayList<>();
        ArrayList<ArrayList<Double>> mc3 = new ArrayList<>();

        VolatilityMethods vm = new VolatilityMethods();
        // Log returns turn the price histories into the series whose correlation drives the second
        // asset's shocks. The loop below reads logB at each index of logA, so B's history must
        // give at least as many returns as A's.
        ArrayList<Double> logA = vm.getLogReturn(stockA);
        ArrayList<Double> logB = vm.getLogReturn(stockB);

        double[] x = new double[logA.size()];
        double[] y = new double[logB.size()];
        for (int i = 0; i < logA.size(); i++) {
            x[i] = logA.get(i);
            y[i] = logB.get(i);
        }
        // Plain sample correlation of the two return series, in [-1, 1]; it stays fixed for every
        // run and step of this call.
        double corr = new PearsonsCorrelation().correlation(x, y);

        RandomVariables bm = new RandomVariables();

        double drift_rate = 0.00;
        // Each step is one calendar day of the annual vol, as the option legs below age a day per
        // step: delta_t is 1/365, about 0.00274, and sqrt(delta_t) is about 0.0523.
        double delta_t = 1 / 365.;

        for (int i = 0; i < simulation_count; i++) {
            // Two independent standard normal series of simulation_length draws each are fetched
            // per run. Index j of each feeds step j, so both must hold at least simulation_length
            // values.
            ArrayList<Double> rv1 = bm.getGaussianVariables(simulation_length);
            ArrayList<Double> rv2 = bm.getGaussianVariables(simulation_length);
            ArrayList<Double> temp1 = new ArrayList<>();
            ArrayList<Double> temp3 = new ArrayList<>();
            ArrayList<Double> a = new ArrayList<>();
            // Each path starts from the last element of the history, so stockA and stockB must be
            // non-empty. The path list grows to simulation_length + 1 prices, and a.get(j) is
            // always the price entering step j.
            a.add(stockA.get(stockA.size() - 1));
            ArrayList<Double> b = new ArrayList<>();
            b.add(stockB.get(stockB.size() - 1));

            // The spread path starts at today's spread, so temp1 ends with simulation_length + 1
            // values while temp3 ends with simulation_length.
            temp1.add(a.get(0) - b.get(0));

            for (int j = 0; j < simulation_length; j++) {
                double x1 = rv1.get(j);
                // Two-variable Cholesky mixing gives x2 correlation corr with x1 while keeping
                // unit variance. With corr = 0.6, sqrt(1 - 0.36) = 0.8, so x2 = 0.6 * z1 + 0.8 *
                // z2.
                double x2 = (corr * rv1.get(j)) + ((sqrt(1 - pow(corr, 2)) * rv2.get(j)));
                // Simulate stock A
                double X = a.get(j);
                // drift_rate is 0, so du is always 0 and the path moves by the shock terms alone.
                // A nonzero drift would scale with the current price X and delta_t.
                double du = drift_rate * X * delta_t;
                double dG = volA * X * x1 * sqrt(delta_t);
                double euler = X + du + dG;
                // Adds to the Euler step a term scaled by 0.5 * volA^2 * X and by the squared
                // increment minus delta_t. The diffusion uses x1 * sqrt(delta_t), so each step's shock
                // variance is delta_t.
                double pathA = euler + (.5) * pow(volA, 2) * X * (pow(x1 * sqrt(delta_t), 2) - delta_t);
                a.add(pathA);

                // Simulate stock B
                X = b.get(j);
                // B takes the same step as A but uses its own vol and the correlated draw x2,
                // reusing the X, du, dG and euler variables.
                du = drift_rate * X * delta_t;
                dG = volB * X * x2 * sqrt(delta_t);
                euler = X + du + dG;
                double pathB = euler + (.5) * pow(volB, 2) * X * (pow(x2 * sqrt(delta_t), 2) - delta_t);
                b.add(pathB);

                // Spread
                temp1.add(pathA - pathB);
            }

            // Calculate Value of Option at time T for Stock A
            mc1.add(temp1);
            // Options are priced when either stock has legs; with none the position is worth 0 at
            // every step. The summary calls below read mc3.get(0), so every run adds a path.
            if (strikeA.size() > 0 || strikeB.size() > 0) {
                // One option value per step k, priced from the price at index k. Step 0 uses the
                // starting price, and the final simulated price at index simulation_length is
                // never priced.
                for (int k = 0; k < simulation_length; k++) {
                    int index = 0;
                    double sum = 0;
                    // A fresh parameter object per step, with dividends and drift set to 0 once
                    // for the step. Every leg below overwrites days, price, strike and vol before
                    // its pricing call, so no leg sees another leg's inputs.
                    BlackScholesParameters p = new BlackScholesParameters();
                    p.dividends = 0.00;
                    p.stochastic_drift = 0.00;
                    // An empty list adds nothing. option_typeA, order_sideA and implied_volA must be
                    // indexed in step with strikeA.
                    while (index < strikeA.size()) {
                        // tau counts the steps left to the end of the horizon, and each step is
                        // one day. With simulation_length 30, k = 0 gives tau 30 and days 30/365,
                        // about 0.0822, while k = 29 gives tau 1, about 0.00274.
                        double tau = simulation_length - k;
                        if (tau == 0) tau = 0.01;

                        // Calculate Call
                        if (option_typeA.get(index).compareToIgnoreCase("Call") == 0) {
                            if (order_sideA.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                // The pricer receives the magnitude of A's simulated price at step
                                // k.
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum + bs.getCallPrice(p);
                            }
                            if (order_sideA.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum - bs.getCallPrice(p);
                            }
                        }

                        // Calculate Put
                        if (option_typeA.get(index).compareToIgnoreCase("Put") == 0) {
                            if (order_sideA.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum + bs.getPutPrice(p);
                            }
                            if (order_sideA.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum - bs.getPutPrice(p);
                            }
                            tau = tau - 1;
                        }

                        index = index + 1;
                    }

                    index = 0;
                    // B's legs go into the same running sum as A's, so each step holds one
                    // combined value for all legs.
                    while (index < strikeB.size()) {
                        double tau = simulation_length - k;
                        if (tau == 0) tau = 0.0001;

                        // Calculate Call
                        if (option_typeB.get(index).compareToIgnoreCase("Call") == 0) {
                            if (order_sideB.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum + bs.getCallPrice(p);
                            }
                            if (order_sideB.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum - bs.getCallPrice(p);
                            }
                        }

                        // Calculate Put
                        if (option_typeB.get(index).compareToIgnoreCase("Put") == 0) {
                            if (order_sideB.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum + bs.getPutPrice(p);
                            }
                            if (order_sideB.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum - bs.getPutPrice(p);
                            }
                            tau = tau - 1;
                        }

                        index = index + 1;
                    }

                    // Long legs add their Black-Scholes value and short legs subtract it, so sum
                    // is the net value of all legs at this step.
                    temp3.add(sum);
                }
                // With no legs the run gets a path of simulation_length zeros, so every summary
                // helper still finds the same path shape across all runs.
                mc3.add(temp3);
            } else mc3.add(new ArrayList<>(Collections.nCopies(simulation_length, 0.0)));
        }

        // Both lists hold simulation_count paths, and run i of one matches run i of the other.
        mobj.pairs_spread1 = mc1;
        mobj.pairs_spread3 = mc3;

        // Every summary is taken over the option-value paths in mc3, not over the spread paths in
        // mc1, and simulation_count must be at least 1.
        mobj.average_pnl1 = getPnL(mc3);
        mobj.probability_of_profit1 = getPoP(mc3);
        mobj.average1 = getAveragePath(mobj.pairs_spread3);
        mobj.average_win1 = getAverageWin(mc3);
        mobj.average_loss1 = getAverageLoss(mc3);

        // The volatility and mean-return fields are set only when each path has more than 30
        // values, which means simulation_length above 30. Otherwise they keep whatever
        // MonteCarloObject starts them with.
        if (mc3.get(0).size() > 30 && mc3.get(0) != null) {
            mobj.std1 = getStandardDeviation(mc3);
            mobj.mu1 = getMeanReturn(mc3);
        }

        return mobj;
    }

    /**
     * Mirrors the method above, except that the spread is B minus A, every option leg of A and of
     * B is taken on the side opposite its own order side, and the results go into the set-2 fields.
     */
    public synchronized MonteCarloObject getMontePairsLongB (ArrayList<Double> stockA, ArrayList<Double> stockB, double volA, double volB, ArrayList<Double> strikeA, ArrayList<String> option_typeA, ArrayList<String> order_sideA, ArrayList<Double> implied_volA, ArrayList<Double> strikeB, ArrayList<String> option_typeB, ArrayList<String> order_sideB, ArrayList<Double> implied_volB, int simulation_length, int simulation_count) {
        BlackScholes bs = new BlackScholes();
        MonteCarloObject mobj = new MonteCarloObject();
        ArrayList<ArrayList<Double>> mc2 = new ArrayList<>();
        ArrayList<ArrayList<Double>> mc4 = new ArrayList<>();

        VolatilityMethods vm = new VolatilityMethods();
        ArrayList<Double> logA = vm.getLogReturn(stockA);
        ArrayList<Double> logB = vm.getLogReturn(stockB);

        double[] x = new double[logA.size()];
        double[] y = new double[logB.size()];
        for (int i = 0; i < logA.size(); i++) {
            x[i] = logA.get(i);
            y[i] = logB.get(i);
        }
        double corr = new PearsonsCorrelation().correlation(x, y);

        RandomVariables bm = new RandomVariables();

        double drift_rate = 0.00;
        double delta_t = 1 / 365.;

        for (int i = 0; i < simulation_count; i++) {
            ArrayList<Double> rv1 = bm.getGaussianVariables(simulation_length);
            ArrayList<Double> rv2 = bm.getGaussianVariables(simulation_length);
            ArrayList<Double> temp2 = new ArrayList<>();
            ArrayList<Double> temp4 = new ArrayList<>();
            ArrayList<Double> a = new ArrayList<>();
            a.add(stockA.get(stockA.size() - 1));
            ArrayList<Double> b = new ArrayList<>();
            b.add(stockB.get(stockB.size() - 1));
            // The spread here is B minus A, the negative of the other method's spread at every
            // index.
            temp2.add(b.get(0) - a.get(0));

            for (int j = 0; j < simulation_length; j++) {
                double x1 = rv1.get(j);
                // Same correlated draw as above: x2 mixes rv1 and rv2 using the historical corr.
                double x2 = (corr * rv1.get(j)) + ((sqrt(1 - pow(corr, 2)) * rv2.get(j)));

                // Simulate stock A
                double X = a.get(j);
                double du = drift_rate * X * delta_t;
                double dG = volA * X * x1 * sqrt(delta_t);
                double euler = X + du + dG;
                double pathA = euler + (.5) * pow(volA, 2) * X * (pow(x1 * sqrt(delta_t), 2) - delta_t);
                a.add(pathA);

                // Simulate stock B
                X = b.get(j);
                du = drift_rate * X * delta_t;
                dG = volB * X * x2 * sqrt(delta_t);
                euler = X + du + dG;
                double pathB = euler + (.5) * pow(volB, 2) * X * (pow(x2 * sqrt(delta_t), 2) - delta_t);
                b.add(pathB);

                // Spread
                temp2.add(-pathA + pathB);
            }

            // Calculate Value of Option at time T
            mc2.add(temp2);
            // Legs here carry the opposite sign to the method above: short legs add their value
            // and long legs subtract it.
            if (strikeA.size() > 0 || strikeB.size() > 0) {
                for (int k = 0; k < simulation_length; k++) {
                    int index = 0;
                    double sum = 0;
                    BlackScholesParameters p = new BlackScholesParameters();
                    p.dividends = 0.00;
                    p.stochastic_drift = 0.00;
                    while (index < strikeA.size()) {
                        double tau = simulation_length - k;
                        if (tau == 0) tau = 0.01;

                        // Calculate Call
                        if (option_typeA.get(index).compareToIgnoreCase("Call") == 0) {
                            if (order_sideA.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum + bs.getCallPrice(p);
                            }
                            if (order_sideA.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum - bs.getCallPrice(p);
                            }
                        }

                        // Calculate Put
                        if (option_typeA.get(index).compareToIgnoreCase("Put") == 0) {
                            if (order_sideA.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum + bs.getPutPrice(p);
                            }
                            if (order_sideA.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(a.get(k));
                                p.strike_price = strikeA.get(index);
                                p.implied_volatility = implied_volA.get(index);
                                sum = sum - bs.getPutPrice(p);
                            }
                            tau = tau - 1;
                        }

                        index = index + 1;
                    }

                    index = 0;
                    // B's legs are also flipped, so every step's sum is the negative of what the
                    // method above would get for the same path.
                    while (index < strikeB.size()) {
                        double tau = simulation_length - k;
                        if (tau == 0) tau = 0.0001;

                        // Calculate Call
                        if (option_typeB.get(index).compareToIgnoreCase("Call") == 0) {
                            if (order_sideB.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum + bs.getCallPrice(p);
                            }
                            if (order_sideB.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum - bs.getCallPrice(p);
                            }
                        }

                        // Calculate Put
                        if (option_typeB.get(index).compareToIgnoreCase("Put") == 0) {
                            if (order_sideB.get(index).compareToIgnoreCase("Short") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum + bs.getPutPrice(p);
                            }
                            if (order_sideB.get(index).compareToIgnoreCase("Long") == 0) {
                                p.days = tau / 365.00;
                                p.stock_price = abs(b.get(k));
                                p.strike_price = strikeB.get(index);
                                p.implied_volatility = implied_volB.get(index);
                                sum = sum - bs.getPutPrice(p);
                            }
                            tau = tau - 1;
                        }

                        index = index + 1;
                    }

                    temp4.add(sum);
                }
                mc4.add(temp4);
            } else mc4.add(new ArrayList<>(Collections.nCopies(simulation_length, 0.0)));
        }

        // The results go into the set-2 fields, so one MonteCarloObject can only hold both sides
        // if the caller merges two results.
        mobj.pairs_spread2 = mc2;
        mobj.pairs_spread4 = mc4;

        mobj.average_pnl2 = getPnL(mc4);
        mobj.probability_of_profit2 = getPoP(mc4);
        mobj.average2 = getAveragePath(mobj.pairs_spread4);
        mobj.average_win2 = getAverageWin(mc4);
        mobj.average_loss2 = getAverageLoss(mc4);

        // Same rule as the long-A method: std2 and mu2 are filled only for paths longer than 30
        // values.
        if (mc4.get(0).size() > 30 && mc4.get(0) != null) {
            mobj.std2 = getStandardDeviation(mc4);
            mobj.mu2 = getMeanReturn(mc4);
        }

        return mobj;
    }

    /**
     * Average change from a common start to each path's last value, over all paths.
     */
    private synchronized double getPnL (ArrayList<ArrayList<Double>> simulation) {

        double sum = 0;
        // The start is the first value of the first path only, and it is used as the baseline for
        // every path. For option paths, every run prices step 0 at the same starting prices and
        // legs, so all paths share this value.
        double initial = simulation.get(0).get(0);

        for (int i = 0; i < simulation.size(); i++) {
            // Paths [5, 8] and [5, 3] give (8 - 5) + (3 - 5) = 1, and the result is 1 / 2 = 0.5.
            sum = sum + simulation.get(i).get(simulation.get(i).size() - 1) - initial;
        }

        double PnL = sum / (double) simulation.size();
        return PnL;
    }

    /**
     * Share of paths whose last value is strictly above the common start. A path that ends exactly
     * at the start counts as a loss, and the result lies in [0, 1].
     */
    private synchronized double getPoP (ArrayList<ArrayList<Double>> simulation) {

        int win_rate = 0;
        double initial = simulation.get(0).get(0);

        for (int i = 0; i < simulation.size(); i++) {
            // Paths ending at 8 and 3 from a start of 5 give 1 win out of 2, so the result is 0.5.
            if (simulation.get(i).get(simulation.get(i).size() - 1) > initial) {
                win_rate = win_rate + 1;
            }
        }

        double PoP = win_rate / (double) simulation.size();
        return PoP;
    }

    /**
     * Mean path across runs, index by index. Its length is taken from the first path, so every
     * path must be at least that long.
     */
    private synchronized ArrayList<Double> getAveragePath (ArrayList<ArrayList<Double>> simulation) {
        ArrayList<Double> average_path = new ArrayList<>();

        // With paths [1, 4] and [3, 6], index 0 averages to 2 and index 1 to 5, giving [2.0, 5.0].
        for (int i = 0; i < simulation.get(0).size(); i++) {
            double average = 0;
            for (int j = 0; j < simulation.size(); j++) {
                average = average + simulation.get(j).get(i);
            }
            average_path.add(average / (double) simulation.size());
        }

        return average_path;
    }

    /**
     * Sums the gains of the paths that end above their own first value but divides by the total
     * path count, not by the number of winners.
     */
    private synchronized double getAverageWin (ArrayList<ArrayList<Double>> simulation) {
        double sum = 0;

        for (int i = 0; i < simulation.size(); i++) {
            // Each path is judged against its own start here, unlike getPnL and getPoP, which use
            // the first path's start.
            if (simulation.get(i).get(0) < simulation.get(i).get(simulation.get(i).size() - 1)) {
                sum = sum + simulation.get(i).get(simulation.get(i).size() - 1) - simulation.get(i).get(0);
            }
        }

        // Gains of 3 and 0 over two paths give 1.5, and the result is 0 when no path ends above
        // its start.
        return sum / (double) simulation.size();
    }

    /**
     * Mirror of getAverageWin: only paths ending below their own start count, so the result is 0
     * or negative.
     */
    private synchronized double getAverageLoss (ArrayList<ArrayList<Double>> simulation) {
        double sum = 0;

        for (int i = 0; i < simulation.size(); i++) {
            if (simulation.get(i).get(0) > simulation.get(i).get(simulation.get(i).size() - 1)) {
                sum = sum + simulation.get(i).get(simulation.get(i).size() - 1) - simulation.get(i).get(0);
            }
        }

        // Losses of -2 and 0 over two paths give -1.0, again divided by every path, not only the
        // losing ones.
        return sum / (double) simulation.size();
    }

    /**
     * For each path, measures the close-to-close volatility of the path shifted to positive
     * values, then averages that figure over all paths.
     */
    private synchronized double getStandardDeviation (ArrayList<ArrayList<Double>> simulation) {
        double sum = 0;
        VolatilityMethods VM = new VolatilityMethods();

        for (int i = 0; i < simulation.size(); i++) {
            VolatilityMethodsParameters P = new VolatilityMethodsParameters();
            ArrayList<Double> temp = new ArrayList<>();
            // The shift of abs(min) + 1 lifts a path's lowest value to at least 1, so every value
            // is positive before the volatility method uses it. Path [-3, 2] becomes [1, 6], and
            // [5, 7] becomes [11, 13].
            double min = Collections.min(simulation.get(i));
            for (int j = 0; j < simulation.get(i).size(); j++) {
                // Each path gets its own shift, so two paths with different minimums are measured
                // on different offsets.
                temp.add(simulation.get(i).get(j) + abs(min) + 1);
            }
            P.setClose(temp);
            P.setStandard(true);

            // Only the first element of the returned list is used as the path's volatility figure.
            sum = sum + VM.getCloseToClose(P).get(0);
        }

        return sum / (double) simulation.size();
    }

    /**
     * Average over all paths of the log of last over first value, after the same positive shift as
     * getStandardDeviation.
     */
    private synchronized double getMeanReturn (ArrayList<ArrayList<Double>> simulation) {
        double sum = 0;

        for (int i = 0; i < simulation.size(); i++) {
            ArrayList<Double> temp = new ArrayList<>();
            double min = Collections.min(simulation.get(i));
            for (int j = 0; j < simulation.get(i).size(); j++) {
                temp.add(simulation.get(i).get(j) + abs(min) + 1);
            }
            // Both values are at least 1 after the shift, so the ratio is positive and the log is
            // defined. The shifted path [1, 6] gives ln(6 / 1), about 1.79, and a path that ends
            // where it starts gives 0.
            double log = Math.log(temp.get(temp.size() - 1) / temp.get(0));
            sum = sum + log;
        }

        return sum / (double) simulation.size();
    }

}
