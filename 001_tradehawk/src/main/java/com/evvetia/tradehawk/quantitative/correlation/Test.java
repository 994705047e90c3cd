/*
 * Fetches one year of daily history for two stocks, turns the closes into returns via
 * VolatilityMethods.getLogReturn, and feeds them to the rolling correlation and to the pairs
 * backtest, charting each result in a window. main loads user settings before requesting the
 * history.
 */
package com.evvetia.tradehawk.quantitative.correlation;

import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jfree.ui.RefineryUtilities;

public class Test {

    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        
        //one year of daily history for both stocks
        DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Moving the calendar back 365 days gives the start date, formatted as yyyy-MM-dd, for
        // both requests.
        c.add(Calendar.DAY_OF_YEAR, -365);
        OEvvetiaHistory_Rec rec1 = OEvvetiaAPI.getHistory("INTC", "daily", sformatter.format(c.getTime()));
        OEvvetiaHistory_Rec rec2 = OEvvetiaAPI.getHistory("NVDA", "daily", sformatter.format(c.getTime()));
        
        getCorrelationMethodsTest(rec1, rec2);
        // Both tests receive the same two records, so each recomputes the returns on its own.
        getPairsTradingTest(rec1, rec2);
    }
    
    /**
     * Plots the 30-period rolling correlation of the two return series.
     */
    public static synchronized void getCorrelationMethodsTest(OEvvetiaHistory_Rec rec1,
            OEvvetiaHistory_Rec rec2) {
        
        VolatilityMethods vm = new VolatilityMethods();
        VolatilityMethodsParameters p1 = new VolatilityMethodsParameters();
        p1.init(rec1);
        ArrayList<Double> a = vm.getLogReturn(p1.getClose());
        
        VolatilityMethodsParameters p2 = new VolatilityMethodsParameters();
        p2.init(rec2);
        ArrayList<Double> b = vm.getLogReturn(p2.getClose());
        
        CorrelationMethods c = new CorrelationMethods();
        double[] x = new double[a.size()];
        double[] y = new double[b.size()];
        // Loops over x's length, so b must be at least as long as a or get throws.
        for (int i = 0; i < x.length; i++) {
            x[i] = a.get(i);
            y[i] = b.get(i);
        }
        // With n returns this yields n - 30 coefficients; 250 returns give 220.
        CorrelationMethodsObj corr = c.getCorrelation(x, y, 30);
        
        // The plot takes a list of series, so the single series is wrapped.
        ArrayList<ArrayList<Double>> correlation = new ArrayList<ArrayList<Double>>();
        correlation.add(corr.getCorrelation());
        
        LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Rolling Correlation", correlation, false);
        chart1.pack();
        RefineryUtilities.centerFrameOnScreen(chart1);
        chart1.setVisible(true);
    }
    
    /**
     * Compares long and short term correlation, then backtests the pairs strategy with a 30-period
     * window and charts its pnl curve.
     */
    public static synchronized void getPairsTradingTest(OEvvetiaHistory_Rec rec1,
            OEvvetiaHistory_Rec rec2) {
    	VolatilityMethods vm = new VolatilityMethods();
        VolatilityMethodsParameters p1 = new VolatilityMethodsParameters();
        p1.init(rec1);
        ArrayList<Double> a = vm.getLogReturn(p1.getClose());
        
        VolatilityMethodsParameters p2 = new VolatilityMethodsParameters();
        p2.init(rec2);
        ArrayList<Double> b = vm.getLogReturn(p2.getClose());
        
        CorrelationMethods c = new CorrelationMethods();
        double[] x = new double[a.size()];
        double[] y = new double[b.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = a.get(i);
            y[i] = b.get(i);
        }
        
        // A window of n - 1 yields exactly one coefficient, covering indices 1 to n - 1, which is
        // read as the long term value.
        CorrelationMethodsObj alpha = c.getCorrelation(x, y, x.length-1);
    	CorrelationMethodsObj beta = c.getCorrelation(x, y, 30);
        
        // The last 30-period window ends at the latest return; this needs more than 30 returns, or
        // the list is empty and get throws.
        double short_term = beta.getCorrelation().get(beta.getCorrelation().size()-1);
        double long_term = alpha.getCorrelation().get(0);
        System.out.println("Short Term Correlation: " + short_term);
        System.out.println("Long Term Correlation: " + long_term);
        
        PairsTestingParameters ptp = new PairsTestingParameters();
        ptp.setStarting_capital(1000.0);
        ptp.setRolling_period(30);
        // Trades open when the 30-period correlation falls below 0.2 and close once it climbs back
        // above the long term figure.
        ptp.setOpen_trigger(0.2);
        ptp.setClose_trigger(long_term);
        ptp.setX(x);
        ptp.setY(y);
        
        PairsTesting pt = new PairsTesting();
        PairsTestingObj pairstest = pt.getPairsTest(ptp);
        
        ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(pairstest.getPnl());
        
        LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Pairs Backtest", temp, false);
        chart1.pack();
        RefineryUtilities.centerFrameOnScreen(chart1);
        chart1.setVisible(true);
        
        StrategyStatistics ss = new StrategyStatistics();
        ArrayList<Double> benchmark = new ArrayList<Double>();
        // Passes the pnl curve, an empty benchmark list and the window length to
        // StrategyStatistics; nothing from the call is stored here.
        ss.getStrategyStatistics(pairstest.getPnl(), benchmark, ptp.getRolling_period());
    }
    
}
