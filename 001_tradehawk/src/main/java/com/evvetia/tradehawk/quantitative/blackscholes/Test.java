/*
 * Hand-run checks for BlackScholes. Each method fills a BlackScholesParameters with fixed values,
 * calls one or two BlackScholes methods, and then prints the results or charts them in LinePlot
 * windows. The plot methods reuse one parameter object across loops over strikes 50 to 150. main
 * calls only secondOrderGreeksPlotTest.
 */
package com.evvetia.tradehawk.quantitative.blackscholes;

import com.evvetia.tradehawk.quantitative.charting.LinePlot;

import java.util.ArrayList;

import org.jfree.ui.RefineryUtilities;

public class Test {

	public static void main(String[] args)
	{    	
		secondOrderGreeksPlotTest();
	}
     
	private synchronized static void blackScholesTest()
	{
		BlackScholesParameters p = new BlackScholesParameters();
		
		p.days = .16438356164383561528934341324551;
		p.dividends = 0;
		p.stock_price = 100;
		p.strike_price = 100;
		p.stochastic_drift = 0;
		// With stock and strike both 100 and zero drift, d1 and d2 come out as opposites, about
		// 0.0608 and -0.0608 at this days value.
		p.implied_volatility = .30;
		
		BlackScholes bs = new BlackScholes();
		BlackScholesObject test = bs.blackScholesPrice(p);
		System.out.println("Call Price, Put Price: " + test.call_price + ", " + test.put_price);
	}
	
	private static void blackScholesPlotTest()
	{
		BlackScholesParameters p = new BlackScholesParameters();
		
		p.days = .16438356164383561528934341324551;
		p.dividends = 0;
		p.stock_price = 100;
		p.stochastic_drift = 0;
		p.implied_volatility = .3;
		
		BlackScholes bs = new BlackScholes();
		
		ArrayList<Double> calls = new ArrayList<Double>();
		ArrayList<Double> puts = new ArrayList<Double>();
		
		// Strikes 50 through 150 inclusive give 101 points per series. p is reused, so only
		// strike_price changes between iterations.
		for (int i = 50; i < 151; i++)
		{
			p.strike_price = i;
			// The same shared object comes back every time, so both prices are boxed into the
			// lists before the next iteration overwrites them.
			BlackScholesObject test = bs.blackScholesPrice(p);
			calls.add(test.call_price);
			puts.add(test.put_price);
		}
		
		// One series per line, calls first and puts second.
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(calls);
		temp.add(puts);
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Risk Neutral Price", temp,false);
	    chart1.pack();
	    RefineryUtilities.centerFrameOnScreen(chart1);
	    chart1.setVisible(true);
	}
	
	private synchronized static void firstOrderGreeksTest()
	{
		BlackScholesParameters p = new BlackScholesParameters();
		
		p.days = .16438356164383561528934341324551;
		p.dividends = 0;
		p.stock_price = 100;
		p.strike_price = 100;
		p.stochastic_drift = 0;
		p.implied_volatility = .30;
		
		BlackScholes bs = new BlackScholes();
		BlackScholesObject test = bs.firstOrderCallGreeks(p);
		System.out.println("Call Delta, Put Delta: " + test.call_delta + ", " + test.put_delta);
		System.out.println("Vega: " + test.vega);
		System.out.println("Call Theta, Put Theta: " + test.call_theta + ", " + test.put_theta);
		// On this fresh BlackScholes only firstOrderCallGreeks ran, so put_delta, put_theta and
		// put_rho print their initial 0.
		System.out.println("Call Rho: " + test.call_rho + ", " + test.put_rho);
	}
	
	private synchronized static void secondOrderGreeksTest()
	{
		BlackScholesParameters p = new BlackScholesParameters();
		
		p.days = .16438356164383561528934341324551;
		p.dividends = 0;
		p.stock_price = 100;
		p.strike_price = 100;
		p.stochastic_drift = 0;
		p.implied_volatility = .30;
		
		BlackScholes bs = new BlackScholes();
		BlackScholesObject test = bs.secondOrderGreeks(p);
		
		System.out.println("Gamma: " + test.gamma);
		System.out.println("Vanna: " + test.vanna);
		System.out.println("Call Charm, Put Charm: " + test.call_charm + ", " + test.put_charm);
		System.out.println("Vomma: " + test.vomma);
		System.out.println("Veta: " + test.veta);
	}
	
	private synchronized static void secondOrderGreeksPlotTest()
	{
		BlackScholesParameters p = new BlackScholesParameters();
		
		p.dividends = 0;
		p.stock_price = 100;
		p.stochastic_drift = 0;
		p.implied_volatility = .3;
		
		BlackScholes bs = new BlackScholes();	
		
		ArrayList<ArrayList<Double>> delta = new ArrayList<ArrayList<Double>>();

		ArrayList<ArrayList<Double>> gamma = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> vanna = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> charm = new ArrayList<ArrayList<Double>>();
		
		// tau gains 0.1 in binary floating point, so after nine additions it is
		// 0.9999999999999999, still below 1. The loop therefore runs ten times, and each chart
		// gets ten curves.
		for (double tau = .1; tau < 1; tau = tau + .1)
		{
			ArrayList<Double> d = new ArrayList<Double>();
			ArrayList<Double> g = new ArrayList<Double>();
			ArrayList<Double> v = new ArrayList<Double>();
			ArrayList<Double> c = new ArrayList<Double>();
			
			// days changes once per tau, so each inner list is one curve over strike at a fixed
			// time.
			p.days = tau;
			
			for (int i = 50; i < 151; i++)
			{
				p.strike_price = i;
				// fo and greeks are the same object. put_delta survives the secondOrderGreeks call
				// because that method never writes it, so reading it after both calls works.
				BlackScholesObject fo = bs.firstOrderPutGreeks(p);
				BlackScholesObject greeks = bs.secondOrderGreeks(p);
				d.add(fo.put_delta);
				g.add(greeks.gamma);
				v.add(greeks.vanna);
				c.add(greeks.call_charm);
			}
			
			// One inner list per tau is added, in ascending tau order.
			delta.add(d);
			gamma.add(g);
			vanna.add(v);
			charm.add(c);
		}
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Gamma", gamma, false);
	    chart1.pack();
	    RefineryUtilities.centerFrameOnScreen(chart1);
	    chart1.setVisible(true);
	    
	    LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Vanna", vanna, false);
	    chart2.pack();
	    RefineryUtilities.centerFrameOnScreen(chart2);
	    chart2.setVisible(true);
	    
	    LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Charm", charm, false);
	    chart3.pack();
	    RefineryUtilities.centerFrameOnScreen(chart3);
	    chart3.setVisible(true);
	    
	    LinePlot chart4 = new LinePlot("TradeHawk 2.0", "Delta", delta, false);
	    chart4.pack();
	    RefineryUtilities.centerFrameOnScreen(chart4);
	    chart4.setVisible(true);
	}
}
