/*
 * Loads user settings, the SPY option series and a year of SPY daily history, then prints two
 * seed-volatility estimates computed from fixed literal inputs. The remaining static helpers
 * either take a loaded series and a stock price, build one list of estimates per expiration and
 * chart each list as a line with LinePlot, or print a single value from literals.
 */
package com.evvetia.tradehawk.quantitative.academia;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.numericalmethods.DerivativeMethods;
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
		
		String TICKER = "SPY";
		
		Util.userSettings.loadSettings();
		
		OptionSeries os = new OptionSeries();
		os.loadSeries("SPY");
		os.initWithSnapshot();
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        // Moving the calendar back 365 days makes the history request start one year before today,
        // formatted as yyyy-MM-dd.
        c.add(Calendar.DAY_OF_YEAR, -365);
        
        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY","daily",sformatter.format(c.getTime()));
        
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		
		// Takes the last element of the close list; an empty list would make the index -1.
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
        
        brennerSubranmanyamTest();
        
        corradoMillerTest();
		
	}
	
	private static void corradoMillerTest() {
		
		SeedValue sv = new SeedValue();
		OptionContract oc = new OptionContract();
		// setCall(false) sends getCorradoMiller down its put branch, so call_price is used as a
		// put price; these inputs give a discounted strike of about 94.89 and a result of about
		// 0.360.
		oc.setCall(false);
		
		double stock_price = 108.;
		double strike_price = 100.;
		double call_price = 5.08;
		double tau = .5;
		double r = .105;
		
		double atm_iv = sv.getCorradoMiller(oc, stock_price, strike_price, call_price, r, tau);
		
		System.out.println("Approximate ATM IVol: " + atm_iv);
		
	}

	private static void brennerSubranmanyamTest() {
		
		SeedValue sv = new SeedValue();
		
		double stock_price = 59.;
		double strike_price = 60.;
		double call_price = 2.82;
		double tau = .25;
		double r = .067;
		
		double atm_iv = sv.getBrennerSubranmanyam(stock_price, 
								strike_price, 
								call_price,
								r,
								tau);
		
		System.out.println("Approximate ATM IVol: " + atm_iv);
	}

	private static void rationalApproximationSurface(OptionSeries os, double stock_price) {
		
		RationalApproximation ra = new RationalApproximation();
		
		ArrayList<ArrayList<Double>> implied_vol = new ArrayList<ArrayList<Double>>();
        
        for (OptionExpiration e : os.getExpirations()) {
        	
        	ArrayList<Double> iv = new ArrayList<Double>();
        	
            for (OptionPair p : e.getExpiration()) {
            	
            	// The call's bid-ask midpoint is the input to the rational approximation.
            	double midpoint = (p.getCall().getBid() + p.getCall().getAsk())/2;
            	
            	double vol = ra.getRationalApproximation(midpoint);
            	
            	// Values of 2 or more are dropped, and so is NaN since it fails the comparison, so
            	// a row can hold fewer points than its expiration has pairs.
            	if(vol < 2.)
            		iv.add(vol);
            	
                
            }
            
            implied_vol.add(iv);
            
        }
        
        //Create line chart
        
        LinePlot chart = new LinePlot("TradeHawk 2.0",
        							"Approximate Implied Volatility",
        							implied_vol, false);
        
        // Packing first gives the frame its final size, which centerFrameOnScreen needs to center
        // it.
        chart.pack();
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
		
		
	}
	
private static void rationalApproximationTest() {
		
		double option_price = 3.2346940152981012E-2;
		
		RationalApproximation ra = new RationalApproximation();
		
		double iv = ra.getRationalApproximation(option_price);
		
		System.out.println("Approximate Implied Volatility: " + iv);
		
	}
	
/**
 * Equal stock and strike with zero drift make x = 0, so the call and put integrate to mirrored
 * bounds d1 = -d2.
 */
private static void normalizedOptionPriceTest() {
		
				BlackScholesParameters p = new BlackScholesParameters();
				p.stock_price = 100;
				p.strike_price = 100;
				p.implied_volatility = 0.2;
				p.stochastic_drift = 0;
				p.days = 60./365.;
				p.dividends = 0.;
				
				Normalize n = new Normalize();
				
				double call = n.getNormalizedCall(p);
				System.out.println("Normalized Call Price: " + call);
				
				double put = n.getNormalizedPut(p);
				System.out.println("Normalized Put Price: " + put);
		
	}
	
	private static void seedValueTest(OptionSeries os, double stock_price) {
		
		SeedValue sv = new SeedValue();
		DerivativeMethods dm = new DerivativeMethods();
		
		ArrayList<ArrayList<Double>> seeds = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> ivols = new ArrayList<ArrayList<Double>>();
		
		// One parameter object is reused: days is set per expiration and strike and volatility per
		// pair, so each Householder call sees the current pair's values.
		BlackScholesParameters par = new BlackScholesParameters();
		par.stock_price = stock_price;
		par.stochastic_drift = .1;
		
        for (OptionExpiration e : os.getExpirations()) {
        	
        	ArrayList<Double> seed = new ArrayList<Double>();
        	ArrayList<Double> vol = new ArrayList<Double>();
        	
        	long today = System.currentTimeMillis();
        	Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
        	// Milliseconds to expiry over 86,400,000 gives fractional calendar days; a past
        	// expiration gives a negative value, which makes the seed NaN.
        	double days = (expiration.getTime() - today) / (86400000.);
        	
        	par.days = days/365.;
        	
            for (OptionPair p : e.getExpiration()) {
            	
            	// The seed uses a fixed rate of 0.01 and time in years, and becomes the starting
            	// volatility for getHouseholderMethod.
            	double s = sv.getManasterKoehler(p.getCall(), stock_price, .01, days/365.);
            	
            	seed.add(s);
            	
            	par.strike_price = p.getCall().getStrike();
            	par.implied_volatility = s;
            	
            	double bid = p.getCall().getBid();
            	double ask = p.getCall().getAsk();
            	double mid_price = ((bid + ask)/2);
            	
            	double v =  dm.getHouseholderMethod(par, mid_price, p.getCall());
            	
            	vol.add(v);
            	
            }
            
            seeds.add(seed);
            ivols.add(vol);
            
        }
        
        //Create line chart
        
        LinePlot chart = new LinePlot("TradeHawk 2.0",
        							"Implied Volatility Seeds",
        							seeds, false);
        
        chart.pack();
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
        
        // A second window plots the Householder results gathered in the same loop.
        LinePlot chart2 = new LinePlot("TradeHawk 2.0",
				"Implied Volatility",
				ivols, false);

		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true);
		
	}

}
