/*
 * Loads an option series and a year of daily closes, takes the latest close as the stock price,
 * then computes call implied vols per expiration and passes them to VolSlice.flattenWings to chart
 * flattened wings. main runs only flattenWingsTest; beatExpectationTest and expectedMoveTest chart
 * ImpliedVol flags and ExpectedMove curves when called.
 */
package com.evvetia.tradehawk.quantitative.expectedmove;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jfree.ui.RefineryUtilities;

public class Test {

    public static void main(String[] args) {
        String TICKER = "QQQ";
        
        Util.userSettings.loadSettings();
        
        //Contains volatility series for the Nasdaq
        OptionSeries os = new OptionSeries();
        os.loadSeries("QQQ");
        // Both calls on the series run before any expiration is read.
        os.initWithSnapshot();
        
        //Contains historical data
        DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -365);
        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("QQQ", "daily", sformatter.format(c.getTime()));
        VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
        vol.init(stock);
        // The final close in the history becomes the spot price for every implied vol calculation.
        double stock_price = vol.getClose().get(vol.getClose().size()-1);
        
        flattenWingsTest(os, stock_price);
    }
    
    /**
     * Two passes over the same expirations: the first builds one implied vol list per expiration,
     * the second flattens each; the lists stay aligned because both loops walk getExpirations in
     * the same order.
     */
    private static void flattenWingsTest(OptionSeries os, double stock_price) {
    	double midpoint = 0.0;
		OGreeks og = new OGreeks();
		ArrayList<ArrayList<Double>> sigmas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
		for (OptionExpiration e : os.getExpirations()) {
			ArrayList<Double> iv = new ArrayList<Double>();
			ArrayList<Double> strike = new ArrayList<Double>();
			for (OptionPair p : e.getExpiration()) {
				strike.add(p.getCall().getStrike());
				// The call's mid price, e.g. bid 1.00 and ask 1.20 give 1.10, is the premium
				// passed to calcImplied.
				midpoint = (p.getCall().getBid() + p.getCall().getAsk())/2.0;
				iv.add(og.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis()));
				og.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01);
			}
			sigmas.add(iv);
			strikes.add(strike);
		}

		// Indexes sigmas for the current expiration and advances for every expiration, even empty
		// ones, to keep that alignment.
		int count = 0;
		// Bounds sit two expected moves either side of the stock price.
		int std_count = 2;
		VolSlice vs = new VolSlice();
		ArrayList<ArrayList<Double>> wings = new ArrayList<ArrayList<Double>>();
		for (OptionExpiration e : os.getExpirations()) {
			OptionContract atm_pair = e.getAtmOptionPair().getCall();
			// The break limits the inner loop to one pass, so each non-empty expiration
			// contributes one slice and empty ones none.
			ArrayList<OptionPair> option_pairs = e.getExpiration();
			//one slice per non-empty expiration
			for (OptionPair p : e.getExpiration()) {
				ArrayList<Double> temp = vs.flattenWings(option_pairs, sigmas.get(count),
				                        atm_pair, stock_price, std_count);
				wings.add(temp);
				break;
			}
			count++;
		}
		
		LinePlot chart1 = null;
		chart1 = new LinePlot("TradeHawk 2.0", "Implied Vol BPOP", wings, false);
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
    }
    
    /**
     * Computes and charts ImpliedVol's beat flags for the given closes.
     */
    private static void beatExpectationTest(ArrayList<Double> close) {
        ImpliedVol iv = new ImpliedVol();
        ImpliedVolObj B = iv.beatExpectation(close);
        
        ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(B.getIsBeat());
        
        LinePlot chart1 = null;
        chart1 = new LinePlot("TradeHawk 2.0", "Expecation Beat?", temp, true);
        chart1.pack();
        RefineryUtilities.centerFrameOnScreen(chart1);
        chart1.setVisible(true);
    }
    
    /**
     * Charts the expected up and down move for each expiration from its at-the-money call's
     * implied vol.
     */
    public static void expectedMoveTest(OptionSeries os, double stock_price) {
        OGreeks greeks = new OGreeks();
        double midpoint = 0.0;
        
        //simply get the ATM vol for each expiration
        ArrayList<Double> atm_iv = new ArrayList<Double>();
        ArrayList<Double> expiry = new ArrayList<Double>();
        for (OptionExpiration e : os.getExpirations()) {
            long today = System.currentTimeMillis();
            Date expiration = e.getDateExpiration();
            // Milliseconds to expiry divided by 86,400,000 gives fractional days; 172,800,000 ms
            // gives 2.0.
            double days = (expiration.getTime() - today) / (24.0*3600.0*1000.0);
            expiry.add(days);
            //get the ATM call's IV
            double bid = e.getAtmOptionPair().getCall().getBid();
            double ask = e.getAtmOptionPair().getCall().getAsk();
            midpoint = (bid + ask) / 2.0;
            // Each expiration adds one vol and one day count, so atm_iv and expiry stay the same
            // length as getExpectedMove requires.
            atm_iv.add(greeks.calcImplied(e.getAtmOptionPair().getCall(), stock_price, midpoint,
                                System.currentTimeMillis()));
        }

        ExpectedMove em = new ExpectedMove();
        ExpectationObj move = em.getExpectedMove(atm_iv, expiry, stock_price);
        
        LinePlot chart1 = null;
        chart1 = new LinePlot("TradeHawk 2.0", "Expected Move", move.getExpected_move(), false);
        chart1.pack();
        RefineryUtilities.centerFrameOnScreen(chart1);
        chart1.setVisible(true);
    }
    
}
