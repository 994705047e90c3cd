/*
 * Draws three charts of Black-Scholes output against strike: call price, call theta and vomma.
 * Each sweep uses a stock price of 50, 20% implied volatility, and no dividends or drift. Each
 * method builds its own strike list and reuses one parameter object, changing only the strike. It
 * collects one value per strike, stores that list as the only series in a fresh WhatIfObject, and
 * gives it to LinePlot to pack, centre and show.
 */
package com.evvetia.tradehawk.quantitative.whatif;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesObject;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;

import java.util.ArrayList;

import org.jfree.ui.RefineryUtilities;

public class Test {

	/** Run any test suite that you would like here **/
	public static void main(final String[] args) {
		// The three charts open one after another, each in its own frame; none uses another's
		// output.
		blackScholesPlotTest();
		firstOrderGreeksPlotTest();
		secondOrderGreeksPlotTest();
	}

	/**
	 * Testing for WhatIf plot with Black-Scholes
	 */
	private static void blackScholesPlotTest() {
		BlackScholes bs = new BlackScholes();
		WhatIfObject what_if = new WhatIfObject();

		final ArrayList<Double> strike = new ArrayList<Double>();
		strike.add(1D);
		// Each pass appends the previous entry plus one, so the list ends up with 101 strikes from
		// 1 to 101, well below and above the stock price of 50.
		for (int i = 0; i < 100; i++) {
			strike.add(strike.get(i) + 1.0D);
		}

		BlackScholesObject greeks = new BlackScholesObject();
		final BlackScholesParameters p = new BlackScholesParameters();
		// 60 / 365 ≈ 0.16438, so time is given as a fraction of a year here.
		p.days = 0.16438356164383560000; // (60 DTE)
		p.dividends = 0.0D;
		p.stock_price = 50;
		p.stochastic_drift = 0.0;
		p.implied_volatility = 0.20;
		final ArrayList<Double> prices = new ArrayList<Double>();
		for (int j = 0; j < strike.size(); j++) {
			// Only the strike changes inside the loop; every other parameter was set once above
			// and is shared by all 101 points.
			p.strike_price = strike.get(j);
			greeks = bs.blackScholesPrice(p);
			prices.add(greeks.call_price);
		}
		// The whole price list goes in as a single series, so the chart receives a list holding
		// one line of 101 points.
		what_if.getBs_call().add(prices);

		final LinePlot chart = new LinePlot("TradeHawk 2.0", "What If?? Module", what_if.getBs_call(), false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
	}

	/**
	 * Testing for call theta
	 */
	synchronized private static void firstOrderGreeksPlotTest() {
		BlackScholes bs = new BlackScholes();
		WhatIfObject what_if = new WhatIfObject();

		final ArrayList<Double> strike = new ArrayList<Double>();
		strike.add(1D);
		for (int i = 0; i < 100; i++) {
			strike.add(strike.get(i) + 1.0D);
		}

		BlackScholesObject greeks = new BlackScholesObject();
		final BlackScholesParameters p = new BlackScholesParameters();
		p.days = 0.16438356164383560000;
		p.dividends = 0.0D;
		p.stock_price = 50;
		p.stochastic_drift = 0.0;
		p.implied_volatility = 0.20;
		final ArrayList<Double> first_order = new ArrayList<Double>();
		for (int j = 0; j < strike.size(); j++) {
			p.strike_price = strike.get(j);
			greeks = bs.firstOrderCallGreeks(p);
			// Only the call theta field of each result is kept.
			first_order.add(greeks.call_theta);
		}
		what_if.getCall_theta().add(first_order);

		final LinePlot chart = new LinePlot("TradeHawk 2.0", "What If?? Module", what_if.getCall_theta(), false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
	}
	
	/**
	 * Testing for Vomma
	 */
	synchronized private static void secondOrderGreeksPlotTest() {
		BlackScholes bs = new BlackScholes();
		WhatIfObject what_if = new WhatIfObject();

		final ArrayList<Double> strike = new ArrayList<Double>();
		strike.add(1D);
		for (int i = 0; i < 100; i++) {
			strike.add(strike.get(i) + 1.0D);
		}

		BlackScholesObject greeks = new BlackScholesObject();
		final BlackScholesParameters p = new BlackScholesParameters();
		p.days = 0.16438356164383560000;
		p.dividends = 0.0D;
		p.stock_price = 50;
		p.stochastic_drift = 0.0;
		p.implied_volatility = 0.20;
		final ArrayList<Double> second_order = new ArrayList<Double>();
		for (int j = 0; j < strike.size(); j++) {
			p.strike_price = strike.get(j);
			greeks = bs.secondOrderGreeks(p);
			// Vomma is read from the second-order result; anything else it carries is dropped.
			second_order.add(greeks.vomma);
		}
		what_if.getVomma().add(second_order);

		final LinePlot chart = new LinePlot("TradeHawk 2.0", "What If: Greeks Module", what_if.getVomma(), false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);
	}
}
