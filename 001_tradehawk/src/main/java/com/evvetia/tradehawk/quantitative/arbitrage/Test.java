/*
 * Loads a GME option-chain snapshot and a year of daily history, and uses the last close as the
 * spot price. It prints forward-volatility and lower-bound values for fixed inputs. It plots the
 * term structure and lower-bound series built from the chain, then prints and plots
 * arctangent-rule probabilities. The chain is loaded and initialized before either chain test
 * reads it.
 */
package com.evvetia.tradehawk.quantitative.arbitrage;

import com.evvetia.tradehawk.data.optionseries.OptionSeries;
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

	public static void main(String[] args) {
		
		String TICKER = "GME";
		
		// init Settings
		Util.userSettings.loadSettings();
		
		// init OptionSeries
		OptionSeries os = new OptionSeries();
		os.loadSeries(TICKER);
		os.initWithSnapshot();
		
		// get historical stock price info
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		
		// get most recent closing price
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		getImpliedForwardVolTest();
		getImpliedLowerBoundTest();
		getImpliedForwardVolTermStructureTest(os, stock_price);
		// Index 5 makes the sixth expiration the near leg; with six or fewer expirations both
		// result lists come back empty.
		getLowerBoundArbitrageTest(os, stock_price);
		getArctangentRuleTest();
		getArctangentRuleDayTest();

	}

	private static void getArctangentRuleDayTest() {
		
		// Here t steps from 0.01 to just under 10 in steps of 0.01, giving about 999 points. At t
		// = 0.01 the ratio is sqrt(9.99) / 0.1 ≈ 31.6, which gives ≈ 98.0 percent, and the curve
		// falls toward zero as t nears T.
		double t = 0.01;
		double T = 10;
		
		ArctangentRule arc = new ArctangentRule();
		
		ArrayList<Double> probability = new ArrayList<Double>();
		
		do {
			double prob = arc.getArctangentRule(T, t);
			probability.add(prob);
			t += 0.01;
		} while (t < T);
		
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(probability);
		
		
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Arctangent Rule Probability", temp, false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
		
	}

	private static void getArctangentRuleTest() {
		
		// create new arctangent rule object
		ArctangentRule arc = new ArctangentRule();
		
		// init t and T
		double T = 10;
		// The ratio sqrt(1) / sqrt(9) = 1/3 and atan(1/3) ≈ 0.3218, so the printed probability is
		// ≈ 20.48.
		double t = 9;
		
		double prob = arc.getArctangentRule(T, t);
		
		System.out.println("Probability of a Volatile Move: " + prob);
		
	}

	private static void getLowerBoundArbitrageTest(OptionSeries os, double stock_price) {
		
		VolArbitrage ifv = new VolArbitrage();
		VolArbObj arb = ifv.getLowerBoundArbitrage(os, stock_price, 5);
		
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		// Both lists have equal length, and element k of each refers to expiration index + 1 + k.
		temp.add(arb.atm_vol);
		temp.add(arb.arbitrage_bound);
		
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Implied Volatility Lower Bound", temp, true);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
	}

	private static void getImpliedForwardVolTermStructureTest(OptionSeries os, double stock_price) {
		
		TermStructure ifv = new TermStructure();
		
		TermStructureObj term_str = ifv.getImpliedForwardVolTermStructure(os, stock_price, 5);
		
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Implied Forward Volatility Term Structure", term_str.getTerm_structure(), false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
		
	}

	private static void getImpliedLowerBoundTest() {
		
		VolArbitrage ifv = new VolArbitrage();
		
		// init test values
		double sigmaX = 0.15;
		double sigmaY = 0.12;
		double tauX = 0.25;
		double tauY = 0.5;
		
		double ifvol = ifv.getImpliedLowerBound(sigmaX, sigmaY, tauX, tauY);
		
		System.out.println("Implied Lower Bound: " + ifvol);
		
	}

	private static void getImpliedForwardVolTest() {
		
		TermStructure ifv = new TermStructure();
		
		// init test values
		double sigmaX = 0.15;
		double sigmaY = 0.12;
		double tauX = 0.25;
		double tauY = 0.5;
		
		double ifvol = ifv.getImpliedForwardVol(sigmaX, sigmaY, tauX, tauY);
		
		System.out.println("Implied Forward Volatility: " + ifvol);
		
	}

	
	
	
	
}
