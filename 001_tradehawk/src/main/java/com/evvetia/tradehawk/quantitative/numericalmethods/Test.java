/*
 * Benchmarks the adaptive trapezoid, Simpson and Boole integrators of Integrals on the standard
 * normal density over [-6, 0], and holds two option-chain routines that build implied volatility
 * lists from loaded series data. main runs the three integration benchmarks in that order. Each
 * benchmark creates its own Integrals, repeats the same integral 100000 times, then prints the
 * elapsed nanoseconds and the last area.
 */
package com.evvetia.tradehawk.quantitative.numericalmethods;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks2;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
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

    public static void main(String [] args){
        adaptiveTrapezoidTest();
        adaptiveSimpsonTest();
        adaptiveBooleTest();
    }

    private static void adaptiveBooleTest() {
        Integrals it = new Integrals();
        double upper_bound = 0;
        double area = 0.0;
        long start = System.nanoTime();
        // The density is symmetric about zero and almost all of its mass lies within six units of
        // it, so the printed area should come out close to 0.5 for each rule.
        for(int i = 0; i < 100000; i++){
            area = it.adaptiveBoole(-6, upper_bound);
        }
        long end = System.nanoTime();
        // The duration covers all 100000 calls, so divide it by 100000 for the time of one
        // integral.
        long duration = end - start;
        System.out.println("Adaptive Boole: " + duration);
        System.out.println("Adaptive Boole: " + area);
    }

    private static void adaptiveSimpsonTest() {

        Integrals it = new Integrals();
        double upper_bound = 0;
        double area = 0.0;

        long start = System.nanoTime();
        for(int i = 0; i < 100000; i++){
            area = it.adaptiveSimpson(-6, upper_bound);
        }
        long end = System.nanoTime();
        long duration = end - start;
        System.out.println("Adaptive Simpson: " + duration);
        System.out.println("Adaptive Simpson: " + area);
    }

    private static synchronized void adaptiveTrapezoidTest() {

        Integrals it = new Integrals();
        double upper_bound = 0;
        double area = 0.0;

        long start = System.nanoTime();
        for(int i = 0; i < 100000; i++){
            area = it.adaptiveTrapezoid(-6, upper_bound);
        }
        long end = System.nanoTime();
        long duration = end - start;
        System.out.println("Adaptive Trapezoid: " + duration);
        System.out.println("Adaptive Trapezoid: " + area);
    }

    private static synchronized void chandrupatlaMethodTest(OptionSeries os, double stock_price){
        double midpoint = 0.0;
        OGreeks2 greeks = new OGreeks2();
        ArrayList<ArrayList<Double>> sigmas = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();

        // Each expiration yields one list of implied volatilities, one entry per option pair,
        // taken at the call's bid/ask midpoint. The outer list keeps the order of getExpirations
        // and is handed to LinePlot as sigmas.
        for(OptionExpiration e : os.getExpirations()){
            ArrayList<Double> iv = new ArrayList<Double>();
            ArrayList<Double> strike = new ArrayList<Double>();

            midpoint = (e.getAtmOptionPair().getCall().getBid() + e.getAtmOptionPair().getCall().getAsk())/2;
            for(OptionPair p : e.getExpiration()){
                strike.add(p.getCall().getStrike());
                midpoint = (p.getCall().getBid() + p.getCall().getAsk())/2;
                // The current clock time is passed on every call, so the same quotes can give
                // different values from one run to the next.
                iv.add(greeks.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis()));
            }
            sigmas.add(iv);
            strikes.add(strike);
        }

        LinePlot chart = new LinePlot("TradeHawk 2.0", "Implied Volatility", sigmas, false);
        chart.pack( );
        // The frame is centred before setVisible, so it appears already in place.
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
    }

    private static void newtonsMethodTest() {
        String TICKER = "TQQQ";
        OptionSeries os = new OptionSeries();
        os.loadSeries(TICKER);
        os.initWithSnapshot();
        Util.userSettings.loadSettings();

        DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // The history request starts 365 days before today, formatted as yyyy-MM-dd, and asks for
        // daily bars.
        c.add(Calendar.DAY_OF_YEAR, -365);

        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));
        VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
        vol.init(stock);
        double call_mid = 0.0;
        double put_mid = 0.0;
        // The spot price is the last close in the history; an empty close list makes the index -1,
        // and get then throws.
        double stock_price = vol.getClose().get(vol.getClose().size()-1);

        ArrayList<ArrayList<Double>> iv_final = new ArrayList<ArrayList<Double>>();
        for(OptionExpiration e : os.getExpirations()){
            ArrayList<Double> temp = new ArrayList<Double>();
            for(OptionPair pair : e.getExpiration()){
            }
            iv_final.add(temp);
        }
    }
}
