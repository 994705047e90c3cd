/*
 * Manual drivers that load settings, market history and option chains, run a simulator, and plot
 * the returned series in line-chart windows. main calls only choleskyTest. The other methods are
 * alternative harnesses for the fat-tail, Heston volatility, plain Monte Carlo and leg-record
 * simulations, plus a Laplace draw check. Each harness builds its inputs by hand as parallel lists
 * read by index and passes the MonteCarloObject fields to LinePlot.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import com.evvetia.tradehawk.arbitrage.CholeskySimulation;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.jfree.ui.RefineryUtilities;

public class Test 
{
	public static void main(String[] args)
	{
		choleskyTest();
	}
	
	/**
	 * Pairs two tickers. It takes each ticker's close-to-close volatility from a year of daily
	 * history, loads both option chains, and simulates a short put and call at strike 100 on the
	 * first against a long put and call at strike 180 on the second.
	 */
	private static void choleskyTest()
	{
		Util.userSettings.loadSettings();
		String tickerA = "AMD";
		String tickerB = "NVDA";
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// The start date is one year back, formatted yyyy-MM-dd, and serves as the history start
		// for both tickers.
		c.add(Calendar.DAY_OF_YEAR, -365);
		
		OEvvetiaHistory_Rec stockA = OEvvetiaAPI.getHistory(tickerA, "daily", sformatter.format(c.getTime()));
		OEvvetiaHistory_Rec stockB = OEvvetiaAPI.getHistory(tickerB, "daily", sformatter.format(c.getTime()));
		
		VolatilityMethodsParameters A = new VolatilityMethodsParameters();
		VolatilityMethods VA          = new VolatilityMethods();
		A.init(stockA);
		ArrayList<Double> volA = VA.getCloseToClose(A);
		// Only the last value of each volatility series reaches the simulation.
		double hvA = volA.get(volA.size() - 1);
		
		VolatilityMethodsParameters B = new VolatilityMethodsParameters();
		VolatilityMethods VB          = new VolatilityMethods();
		B.init(stockB);
		ArrayList<Double> volB = VB.getCloseToClose(B);
		double hvB = volB.get(volB.size() - 1);
		
		OptionSeries osA = new OptionSeries();
		osA.loadSeries(tickerA);
		osA.initWithSnapshot();
		
		OptionSeries osB = new OptionSeries();
		osB.loadSeries(tickerB);
		osB.initWithSnapshot();
		
		CholeskySimulation A_mc = new CholeskySimulation();
		
		/////Build Spread 1///////////////////////////
		ArrayList<Double> strikeA = new ArrayList<Double>();
		// The four spread-1 lists line up by index: entry 0 is the short put and entry 1 the short
		// call, each at strike 100 with implied vol 1.0.
		strikeA.add(100.0);
		strikeA.add(100.0);
		
		ArrayList<String> option_typeA = new ArrayList<String>();
		option_typeA.add("Put");
		option_typeA.add("Call");
		
		ArrayList<String> option_sideA = new ArrayList<String>();
		option_sideA.add("Short");
		option_sideA.add("Short");
		
		ArrayList<Double> ivolA = new ArrayList<Double>();
		ivolA.add(1.0);
		ivolA.add(1.0);
		///////////////////////////////////////////
		
		/////Build Spread 2///////////////////////////
		ArrayList<Double> strikeB = new ArrayList<Double>();
		// Spread 2 has the same layout, with long legs at strike 180.
		strikeB.add(180.0);
		strikeB.add(180.0);
		
		ArrayList<String> option_typeB = new ArrayList<String>();
		option_typeB.add("Put");
		option_typeB.add("Call");
		
		ArrayList<String> option_sideB = new ArrayList<String>();
		option_sideB.add("Long");
		option_sideB.add("Long");
		
		ArrayList<Double> ivolB = new ArrayList<Double>();
		ivolB.add(1.0);
		ivolB.add(1.0);
		///////////////////////////////////////////
		
		CholeskySimulation CS = new CholeskySimulation();
		// Passes both close series, both volatilities, each spread's four lists and two trailing
		// 100s. The result's pairs_spread1, pairs_spread2 and pairs_spread3 feed the three charts
		// below.
		MonteCarloObject mc_pairs = CS.getMonteCarloPairsThreaded(A.getClose(), B.getClose(), hvA, hvB, strikeA, option_typeA, option_sideA, ivolA, strikeB, option_typeB, option_sideB, ivolB, 100, 100);
		
		//Display Charts
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Monte Carlo Pairs", mc_pairs.pairs_spread1, false);
		// Each window is packed to its preferred size, centred on screen and then shown; the same
		// three steps repeat for every chart in this class.
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Monte Carlo Pairs", mc_pairs.pairs_spread2, false);
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true);
		
		LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Monte Carlo Option Pairs", mc_pairs.pairs_spread3, false);
		chart3.pack();
		RefineryUtilities.centerFrameOnScreen(chart3);
		chart3.setVisible(true);
	}
	
	/**
	 * Draws 1000 Laplace values and passes them to getExpectedValue.
	 */
	private static void laplaceTest()
	{
		RandomVariables l   = new RandomVariables();
		ArrayList<Double> arr = l.getLaplacianVariables(1000);
		VolatilityMethods vm = new VolatilityMethods();
		vm.getExpectedValue(arr);
	}
	
	/**
	 * Uses the same inputs as monteCarloTest: start price 100, vol 0.20, 60 steps, 100 paths, and
	 * a long call and long put at strike 100 with 0.3 implied vol and 60 days. They run through
	 * FatTailMonteCarlo, which takes no leg records or cost.
	 */
	private static void fatTailMonteCarlo()
	{
		FatTailMonteCarlo monte_babyy = new FatTailMonteCarlo();
		
		//Monte Carlo Parameters
		double start_price    = 100.0;
		double volatility     = 0.20;
		int simulation_length = 60;
		int simulation_count  = 100;
		
		ArrayList<Double> strikes = new ArrayList<Double>();
		strikes.add(100.0);
		strikes.add(100.0);
		
		ArrayList<Double> implied_vol = new ArrayList<Double>();
		implied_vol.add(0.3);
		implied_vol.add(0.3);
		
		ArrayList<Double> days_to_expiry = new ArrayList<Double>();
		days_to_expiry.add(60.0);
		days_to_expiry.add(60.0);
		
		double mu = 0.00;
		double q  = 0.00;
		
		ArrayList<String> option_type = new ArrayList<String>();
		option_type.add("Call");
		option_type.add("Put");
		
		ArrayList<String> order_side = new ArrayList<String>();
		order_side.add("Long");
		order_side.add("Long");
		
		MonteCarloObject test = monte_babyy.getFatTailMonteCarlo(start_price, volatility, simulation_length, simulation_count,
				        	                                     strikes, implied_vol, days_to_expiry, mu , q,
				        				                         option_type, order_side);
		
		LinePlot stock_chart = new LinePlot("TradeHawk 2.0", "Fat Monte Carlo Stock Simulation", test.simulated_stock, false);
		stock_chart.pack();
		RefineryUtilities.centerFrameOnScreen(stock_chart);
		stock_chart.setVisible(true);
		
		LinePlot option_chart = new LinePlot("TradeHawk 2.0", "Fat Monte Carlo Stock Simulation", test.simulated_spread, false);
		option_chart.pack();
		RefineryUtilities.centerFrameOnScreen(option_chart);
		option_chart.setVisible(true);
	}
	
	/**
	 * Builds Heston inputs from a year of daily history and the option chain, then plots the
	 * simulated volatility paths.
	 */
	private static void hestonVolTest()
	{
		String TICKER = "SPY";
		Util.userSettings.loadSettings();
		OptionSeries os = new OptionSeries();
		os.loadSeries("SPY");
		os.initWithSnapshot();
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));
		
		VolatilityMethods vm = new VolatilityMethods();
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		//Yang-Zhang historical volatility series
		ArrayList<Double> volatility = vm.getYangZhang(vol);
		// setClose replaces the close series with the Yang-Zhang volatility series, so
		// getCloseToClose below measures the volatility of that volatility rather than of the
		// price.
		vol.setClose(volatility);
		
		//Calculate Heston
		ArrayList<Double> vol_vol = vm.getCloseToClose(vol);
		// Only the last volatility-of-volatility value is used as epsilon.
		double epsilon = vol_vol.get(vol_vol.size() - 1);
		double vol_mean = (vm.getExpectedValue(volatility)/100.);
		double vol_floor = Collections.min(volatility);
		
		double midpoint        = 0.0;
		OGreeks greeks         = new OGreeks();
		int index              = 0;
		double initial_vol     = 0.0;
		int simulation_len     = 100;
		int simulation_count   = 100;
		
		//Take the initial vol and length from the ATM put of the 11th expiration
		for(OptionExpiration e: os.getExpirations())
		{
			if(index != 10)
			{
				index++;
				continue;
			}
			
			OptionContract oc = e.getAtmOptionPair().getPut();
			// Implied volatility is solved from the bid-ask midpoint; a bid of 4.10 and an ask of
			// 4.30 give 4.20.
			midpoint          = (oc.getBid() + oc.getAsk())/2.0;
			oc.setIvol(greeks.calcImplied(oc, stock_price, midpoint, System.currentTimeMillis()));
			// setIvol stores the solved value on the contract, and getIvol reads it back as the
			// starting volatility.
			initial_vol = oc.getIvol();
			// The simulation runs for as many steps as this put has days to expiry.
			simulation_len = e.getAtmOptionPair().getPut().getDTE();
			
			break;
		}
		
		HestonVolatility hv = new HestonVolatility();
		
		MonteCarloObject mc = hv.getHestonVol(initial_vol, epsilon,vol_mean, vol_floor, simulation_len, simulation_count);
		
		LinePlot stock_chart = new LinePlot("TradeHawk 2.0", "Stochastic Volatility Simulation", mc.heston_vol, false);
		stock_chart.pack();
		RefineryUtilities.centerFrameOnScreen(stock_chart);
		stock_chart.setVisible(true);	
	}
	
	/**
	 * Runs the plain simulator with a long call and long put at strike 100, 0.3 implied vol, 60
	 * steps and 100 paths. It passes null for the leg records and 0.0 for the cost.
	 */
	public static synchronized void monteCarloTest()
	{
		MonteCarloSimulation monte_babyy = new MonteCarloSimulation();
		
		//Monte Carlo Parameters
		double start_price    = 100.0;
		double volatility     = 0.20;
		int simulation_length = 60;
		int simulation_count  = 100;
		
		ArrayList<Double> strikes = new ArrayList<Double>();
		strikes.add(100.0);
		strikes.add(100.0);
		
		ArrayList<Double> implied_vol = new ArrayList<Double>();
		implied_vol.add(0.3);
		implied_vol.add(0.3);
		
		ArrayList<Double> days_to_expiry = new ArrayList<Double>();
		days_to_expiry.add(60.0);
		days_to_expiry.add(60.0);
		
		double mu = 0.00;
		double q  = 0.00;
		
		ArrayList<String> option_type = new ArrayList<String>();
		option_type.add("Call");
		option_type.add("Put");
		
		ArrayList<String> order_side = new ArrayList<String>();
		order_side.add("Long");
		order_side.add("Long");
		
		MonteCarloObject test = monte_babyy.getMonteCarlo(start_price, volatility, simulation_length, simulation_count,
				        	                              strikes, implied_vol, days_to_expiry, mu , q,
				        				                  option_type, order_side, null, 0.0);
		
		// The first chart plots the stock paths and the second plots the position-value paths;
		// both carry the same label.
		LinePlot stock_chart = new LinePlot("TradeHawk 2.0", "Monte Carlo Stock Simulation", test.simulated_stock, false);
		stock_chart.pack();
		RefineryUtilities.centerFrameOnScreen(stock_chart);
		stock_chart.setVisible(true);
		
		LinePlot option_chart = new LinePlot("TradeHawk 2.0", "Monte Carlo Stock Simulation", test.simulated_spread, false);
		option_chart.pack();
		RefineryUtilities.centerFrameOnScreen(option_chart);
		option_chart.setVisible(true);
	}
	
	/**
	 * Builds leg records for MonteCarloEquityLeg: an equity leg with only its symbol set, then an
	 * ATM call and an ATM put, each bought in size 1. It simulates from the last close and the
	 * last Yang-Zhang volatility.
	 */
	private static void optionLegRecordTest()
	{
		String TICKER = "SPY";
		Util.userSettings.loadSettings();
		OptionSeries os = new OptionSeries();
		os.loadSeries("SPY");
		os.initWithSnapshot();
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));
		
		VolatilityMethods vm = new VolatilityMethods();
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		//Yang-Zhang historical volatility series
		ArrayList<Double> volatility = vm.getYangZhang(vol);
		
		//Get Some OLR
		ArrayList<OptionLegRecord> olr = new ArrayList<OptionLegRecord>();
		// This leg sets only equitySymbol and leaves optionContract unset.
		OptionLegRecord equityLeg      = new OptionLegRecord();
		equityLeg.equitySymbol         = "SPY";
		olr.add(equityLeg);
		
		double midpoint        = 0.0;
		OGreeks greeks         = new OGreeks();
		int index              = 0;
		int simulation_len     = 100;
		
		OptionLegRecord optionCallLeg = new OptionLegRecord();
		OptionLegRecord optionPutLeg  = new OptionLegRecord();
		
		//Add an ATM call leg at the 8th expiration and an ATM put leg at the 11th
		for(OptionExpiration e: os.getExpirations())
		{
			// Position 7 is handled before the skip test, so the call leg is added while the loop
			// keeps going. The simulation_len set here is overwritten at position 10 by the put's
			// days to expiry, and it stays at this value when fewer than 11 expirations exist.
			if(index == 7)
			{
				OptionContract oc         = e.getAtmOptionPair().getCall();
				midpoint                  = (oc.getBid() + oc.getAsk())/2.0;
				oc.setIvol(greeks.calcImplied(oc, stock_price, midpoint, System.currentTimeMillis()));
				
				optionCallLeg.optionContract = oc;
				optionCallLeg.size = 1;
				optionCallLeg.side = "BUY";
				
				simulation_len  = e.getAtmOptionPair().getPut().getDTE();
				olr.add(optionCallLeg);
			}
			
			if(index != 10)
			{
				index++;
				continue;
			}
			
			OptionContract oc = e.getAtmOptionPair().getPut();
			midpoint          = (oc.getBid() + oc.getAsk())/2.0;
			// Implied vol is solved from the midpoint and stored on the put before the leg is
			// built.
			oc.setIvol(greeks.calcImplied(oc, stock_price, midpoint, System.currentTimeMillis()));
			
			optionPutLeg.optionContract = e.getAtmOptionPair().getPut();
			optionPutLeg.size = 1;
			optionPutLeg.side = "BUY";
			olr.add(optionPutLeg);
			simulation_len = e.getAtmOptionPair().getPut().getDTE();
			break;
		}
		
		MonteCarloEquityLeg mc = new MonteCarloEquityLeg();
		
		// The leg list goes in the order equity, call, put, with the put left out when the chain
		// is too short.
		MonteCarloObject sim = mc.getMonteCarloLegs(stock_price,volatility.get(volatility.size() - 1), simulation_len, 100, olr);
		
		for(int i = 0; i < sim.outcome_dist.length; i++)
		{
		}
		
		// Plots the final_spread series from the leg simulation.
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Monte Carlo Simulation", sim.final_spread, false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);	
	}
}
