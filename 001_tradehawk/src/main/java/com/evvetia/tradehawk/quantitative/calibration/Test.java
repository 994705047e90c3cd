package com.evvetia.tradehawk.quantitative.calibration;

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

/**
 * Manual check that opens two windows: calibrated values next to market implied volatilities for
 * the same chain.
 */
public class Test
{

	public static void main(String[] args)
	{
		/*All tests must happen on this ticker*/
		final String TICKER = "SPY";
		
		/*Setup the environment*/
		Util.userSettings.loadSettings();
		
		/*Load an Option Series*/
		OptionSeries os = new OptionSeries();
		// Uses the literal ticker string rather than the TICKER constant.
		os.loadSeries("SPY");
		os.initWithSnapshot();
		
		/*Load the Equity History*/
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// History starts 365 days before now, formatted yyyy-MM-dd for the history request.
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));
			
		/*Init Volatility*/
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		// Spot is the last close in the loaded history, not a live quote.
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		/*Test the calibration*/
		testVolatilityCalibration(os, stock_price);
	}
	
	private static void testVolatilityCalibration(OptionSeries os, double stock_price)
	{
		/*
		 * Test the Volatility Surface Calibration
		 * 
		 * Takes in stock_price and an option chain. SABR options attempts to return a 2D ArrayList
		 * representing the entire surface
		 */
		SABR sabr = new SABR();
		// The SABR surface has one value per strike of each expiration, as the market surface.
		ArrayList<ArrayList<Double>> vol_surface = sabr.calibrateVolatilitySurface(os, stock_price);
		// The x axis is strike index, not strike price, in both charts.
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Calibrated Volatility Surface", vol_surface, false);
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);	
		chart1.setVisible(true);
		
		/*
		 * Test: Plots the market value of the volatility surface
		 */
		ArrayList<ArrayList<Double>> market_vol = compareImpliedVol(os, stock_price);
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Market Volatility Surface", market_vol, false);
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);	
		chart2.setVisible(true);
	}
	
	
	
	/*Computes the market implied volatility of each strike price in each expiration*/
	private static ArrayList<ArrayList<Double>> compareImpliedVol(OptionSeries os, double stock_price)
	{
		/*Create An Object for Greeks*/
		OGreeks2 greeks = new OGreeks2();
		
		/*Midpoint*/
		double midpoint = 0.0d;
		
		/*Sigma Series*/
		ArrayList<ArrayList<Double>> sigma2 = new ArrayList<ArrayList<Double>>();
		// Strikes are collected but never returned, so the charts cannot show actual strike
		// values.
		ArrayList<ArrayList<Double>> strikes2 = new ArrayList<ArrayList<Double>>();
		
		/*Create Volatility Surface*/
		for(OptionExpiration e : os.getExpirations())
		{
			ArrayList<Double> iv = new ArrayList<Double>();
			ArrayList<Double> strike = new ArrayList<Double>();
			
			/*Set the ATM Option*/
			double atm_bid = e.getAtmOptionPair().getCall().getBid();
			double atm_ask = e.getAtmOptionPair().getCall().getAsk();
			// ATM midpoint is pushed onto every call in the expiration before its implied
			// volatility is computed.
			double atm_price = (atm_bid + atm_ask)/2.0;
			
			for(OptionPair p : e.getExpiration())
			{
				/*Set ATM Price*/
				p.getCall().setAtm_price(atm_price);
				
				/*Set The Strike*/
				strike.add(p.getCall().getStrike());
				
				/*Compute the Midpoint*/
				midpoint = (p.getCall().getBid() + p.getCall().getAsk())/2.0d;
					
				/*Compute IV and Add to Graph*/
				iv.add(greeks.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis()));	
				
				/*Test Black Scholes Numeric*/
				greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), .01);
			}
			
			/*Add to the sigma series to create a 2d sigma surface*/
			sigma2.add(iv);
			
			/*Puts My Strike Values Into A Group*/
			strikes2.add(strike);
		}
		
		// One row per expiration, one implied volatility per option pair, in chain order.
		return sigma2;
	}

}
