/*
 * Loads about a year of SPY daily history and turns the closes into log returns, their mean and a
 * daily-scaled deviation. It passes those three values to the skewness and kurtosis routines and
 * prints each result. It then works from fixed inputs: lognormal skewness and Fisher kurtosis for
 * a set volatility and horizon, a Gram-Charlier density plotted beside the Gaussian, and
 * Black-Scholes prices printed next to Gram-Charlier and Jarrow-Rudd prices. Settings are loaded
 * before the history request is made.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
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

import org.jfree.ui.RefineryUtilities;

public class Test {
	
	public static void main(String[] args) {
		
		String TICKER = "SPY";
		
		Util.userSettings.loadSettings();
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// The start date is 365 calendar days back, so the series covers fewer trading sessions
		// than 365.
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));
		
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		
		VolatilityMethods vm = new VolatilityMethods();
		ArrayList<Double> returns = vm.getLogReturn(vol.getClose());
		double expectation = vm.getExpectedValue(returns);
		// The flag is set on the same parameter object that getCloseToClose receives, so it is in
		// place before either call below.
		vol.setStandard(true);
		// Only the last value of the close-to-close series is used as the sample deviation, taken
		// back from its annualized form to the daily returns' scale.
		double sd = vm.getCloseToClose(vol).get(vm.getCloseToClose(vol).size() - 1) / Math.sqrt(252.0);
		
		// All three tests share one returns list, mean and deviation, so their outputs are
		// directly comparable.
		getSkewnessTest(returns, expectation, sd);
		getPearsonKurtosisTest(returns, expectation, sd);
		getFisherKurtosisTest(returns, expectation, sd);
		
		// Fixed inputs for the lognormal moments, independent of the SPY data above.
		double days = 0.25;
		double sigma = 0.30;
		
		getLogSkewnessTest(sigma, days);
		getLogFisherKurtosisTest(sigma, days);
		
		Skewness skew = new Skewness();
		skew.getSkewness(returns, expectation, sd);
		
		Kurtosis kurt = new Kurtosis();
		kurt.getPearsonKurtosis(returns, expectation, sd);
		
		// Skewness 0.5 and kurtosis 5 match the values hard-coded inside getJarrowRuddTest.
		getGramCharlierTest(0.5, 5);
		getJarrowRuddTest();
	}

	/**
	 * Prices an out-of-the-money call struck at 130 on a stock at 100, using the same 0.5 skewness
	 * and 5 kurtosis as the Gram-Charlier run.
	 */
	private static void getJarrowRuddTest() {
		
		// create Black Scholes Parameter Object
		BlackScholesParameters p = new BlackScholesParameters();
		p.stock_price = 100;
		p.strike_price = 130;
		p.implied_volatility = 0.20;
		p.stochastic_drift = 0.0;
		// Holds a year fraction rather than a day count: 60 / 365 ≈ 0.164.
		p.days = (60.0 / 365.0);
		p.dividends = 0.0;
		
		BlackScholes bs = new BlackScholes();
		double bs_call = bs.getCallPrice(p);
		double bs_put = bs.getPutPrice(p);
		
		JarrowRudd jr = new JarrowRudd();
		double jr_call = jr.getJarrowRuddCall(p, 0.5, 5);
		double jr_put = jr.getJarrowRuddPut(p, 0.5, 5);
		
		System.out.println("Black Scholes Call: " + bs_call);
		System.out.println("Jarrow Rudd Call: " + jr_call);
		System.out.println("Black Scholes Put: " + bs_put);
		System.out.println("Jarrow Rudd Put: " + jr_put);
	}

	/**
	 * The parameter named sd receives the volatility sigma passed from main.
	 */
	private static void getLogFisherKurtosisTest(double sd, double days) {
		
		Kurtosis k = new Kurtosis();
		
		// get kurtosis
		double kurt = k.getLogFisherKurtosis(sd, days);
		System.out.println("LogNormal Fisher Kurtosis: " + kurt);
	}

	private static void getLogSkewnessTest(double sd, double days) {
		
		Skewness s = new Skewness();
		
		// get skewness
		double skew = s.getLogSkewness(sd, days);
		System.out.println("LogNormal Skewness: " + skew);
	}

	private static void getGramCharlierTest(double skewness, double kurtosis) {
		
		ArrayList<Double> interval = new ArrayList<Double>();
		double a = -6;
		double b = 6;
		double x = a;
		
		// Starting at -6 and adding 0.1 gives roughly 120 points, and because the step is added
		// repeatedly the final value lands within rounding of 6 and may or may not be included.
		do {
			interval.add(x);
			x += 0.1;
		} while (x < b);
		
		GramCharlier gc = new GramCharlier();
		
		ArrayList<Double> pdf = new ArrayList<Double>();
		ArrayList<Double> gauss = new ArrayList<Double>();
		
		// Index i of pdf and gauss both hold a density at interval.get(i), so the two series line
		// up point for point.
		for (int i = 0; i < interval.size(); i++) {
			pdf.add(gc.getGramCharlierDensity(interval.get(i), skewness, kurtosis));
			gauss.add(gc.gaussian(interval.get(i)));
		}
		
		BlackScholes bs = new BlackScholes();
		// An at-the-money contract, with the same volatility and horizon as the Jarrow-Rudd test
		// but a strike of 100.
		BlackScholesParameters p = new BlackScholesParameters();
		p.stock_price = 100;
		p.strike_price = 100;
		p.implied_volatility = 0.20;
		p.stochastic_drift = 0.0;
		p.days = (60.0 / 365.0);
		p.dividends = 0.0;
		
		double bs_call = bs.getCallPrice(p);
		double gc_call = gc.getCallPrice(p, skewness, kurtosis);
		
		System.out.println("Black Scholes Call Price: " + bs_call);
		System.out.println("Gram Charlier Call Price: " + gc_call);
		
		double bs_put = bs.getPutPrice(p);
		double gc_put = gc.getPutPrice(p, skewness, kurtosis);
		
		System.out.println("Black Scholes Put Price: " + bs_put);
		System.out.println("Gram Charlier Put Price: " + gc_put);
		
		// The Gram-Charlier series is added first and the Gaussian second.
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(pdf);
		temp.add(gauss);
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Gram Charlier Density", temp, false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
	}
	
	private static void getFisherKurtosisTest(ArrayList<Double> returns, double expectation, double sd) {
		
		Kurtosis k = new Kurtosis();
		
		// get kurtosis
		double kurt = k.getFisherKurtosis(returns, expectation, sd);
		System.out.println("Fisher Kurtosis: " + kurt);
	}
	
	private static void getPearsonKurtosisTest(ArrayList<Double> returns, double expectation, double sd) {
		
		Kurtosis k = new Kurtosis();
		
		// get kurtosis
		double kurt = k.getPearsonKurtosis(returns, expectation, sd);
		System.out.println("Pearson Kurtosis: " + kurt);
	}

	private static void getSkewnessTest(ArrayList<Double> log_returns, double expectation, double sd) {
			
		Skewness skew = new Skewness();
		
		// get skewness
		double s = skew.getSkewness(log_returns, expectation, sd);
		System.out.println("Skewness: " + s);
	}
}
