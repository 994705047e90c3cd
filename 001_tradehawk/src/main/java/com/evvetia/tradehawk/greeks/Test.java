/*
 * Compares two option-pricing calculators, OGreeks and OGreeks2, on one live option chain and
 * charts the results. main loads user settings and the chain for a hard-coded ticker, then takes a
 * spot price from the latest daily close in a year of history. It passes the chain and spot to
 * compareImpliedVol, which times both calculators over every call option and plots one
 * implied-volatility curve per expiration for each. The OGreeks2Test* methods run the same
 * per-expiration, per-strike loop to chart theoretical price, delta, gamma, vega, theta or rho,
 * but main does not invoke them.
 */
package com.evvetia.tradehawk.greeks;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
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

public class Test 
{
	public static void main(String[] args) 
	{
		String TICKER = "FDX";
		
		// Settings are loaded before the series is built, and initWithSnapshot runs after
		// loadSeries, so the expirations and quotes iterated later come from that snapshot.
		Util.userSettings.loadSettings();
		OptionSeries os = new OptionSeries();
		os.loadSeries(TICKER);
		os.initWithSnapshot();
				
		//get a year worth of daily data so I can calculate vols etc
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		// Moves the calendar back 365 days from now, giving the start date for the daily history
		// request, formatted as year-month-day.
		Calendar c = Calendar.getInstance();
	    c.add(Calendar.DAY_OF_YEAR, -365);
	    OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));
	    VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
	    // After init, the last element of the close series is the most recent close and becomes
	    // the spot price for all pricing; an empty history would make that index -1.
	    vol.init(stock);
		//use the last close as the stock price
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		compareImpliedVol(os, stock_price);
	}
	
	/**
	 * Runs two timed passes over the same chain, one per calculator, so the printed durations and
	 * the two charts compare directly; the collected strikes are gathered alongside but not
	 * plotted.
	 */
	private static void compareImpliedVol(OptionSeries os, double stock_price)
	{
		double midpoint = 0.0d;
		
		OGreeks og = new OGreeks();
		
		ArrayList<ArrayList<Double>> sigmas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
		
		// nanoTime measures elapsed time, not wall-clock time; the span covers both the
		// implied-volatility and the greeks call for every option.
		long bpop_start = System.nanoTime();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> iv = new ArrayList<Double>();
	    	ArrayList<Double> strike = new ArrayList<Double>();

		    // Only the call side of each pair is priced; the puts are never read in this loop.
		    for (OptionPair p: e.getExpiration())
		    {
		    	strike.add(p.getCall().getStrike());
		    	// The quoted mid is the market price that the volatility is solved against, e.g.
		    	// bid 2.10 and ask 2.30 give 2.20.
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	// The clock is read separately for each call, so calcImplied and calcGreeks may
		    	// see valuation times a few milliseconds apart.
		    	iv.add(og.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis()));		  
		    	// The returned greeks are discarded here; the call runs only so its cost is
		    	// included in the timing.
		    	og.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d);
		    	
		    }
	    	
	    	// Each inner list becomes one line in the chart, so outer index follows expiration
	    	// order and inner index follows strike order within that expiration.
	    	sigmas.add(iv);
	    	strikes.add(strike);
	    }

	    long bpop_end = System.nanoTime();
	    long duration = bpop_end - bpop_start;
	    // The elapsed time is printed raw in nanoseconds.
	    System.out.println("B: " + duration);
		
	    OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> sigma2 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> strikes2 = new ArrayList<ArrayList<Double>>();
		
		long steven_start = System.nanoTime();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
		    // One at-the-money price is computed per expiration from that expiration's
		    // at-the-money pair and reused for every strike below.
		    double atm_bid = e.getAtmOptionPair().getCall().getBid();	    
		    double atm_ask = e.getAtmOptionPair().getPut().getAsk();	    
		    double atm_price = (atm_bid + atm_ask)/2;
	    	
	    	ArrayList<Double> iv = new ArrayList<Double>();
	    	ArrayList<Double> strike = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	// Stored on the option object before it is priced, so the value stays on the call
		    	// after this pass and applies to all strikes of the expiration alike.
		    	p.getCall().setAtm_price(atm_price);
		    	strike.add(p.getCall().getStrike());
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	iv.add(greeks.calcImplied(p.getCall(), stock_price, midpoint, System.currentTimeMillis()));		
		    	greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d);
		    }
	    	
	    	sigma2.add(iv);
	    	strikes2.add(strike);
	    }

	    long steven_end = System.nanoTime();
	    long duration2 = steven_end - steven_start;
	    System.out.println("S: " + duration2);
	    
		// The false flag is passed to every LinePlot in this class; pack sizes the frame before
		// centering so the centering uses the final size, and setVisible comes last.
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Implied Vol BPOP", sigmas,false);
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);   
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Implied Vol Steven", sigma2,false);
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true); 
	}
	
	/**
	 * For each call, both calculators price from the same midpoint and spot; the absolute gap
	 * between their theoretical values is charted with each calculator's own values, e.g. 2.35 and
	 * 2.31 give 0.04.
	 */
	private static void OGreeks2TestTheo(OptionSeries os, double stock_price)
	{		
		double midpoint = 0.0d;
		
		OGreeks og = new OGreeks();
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> theos = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> bpop_theo = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> steven_theo = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> diff = new ArrayList<Double>();
	    	ArrayList<Double> btheo = new ArrayList<Double>();
	    	ArrayList<Double> stheo = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	
		    	// calcGreeks returns an object whose fields are read directly, here the
		    	// theoretical value; the 0.01 argument matches every other calcGreeks call in this
		    	// class.
		    	double steven = greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).theo;		    	
		    	double bpop = og.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).theo;

		    	double d = Math.abs(steven - bpop);
		    	diff.add(d);
		    	btheo.add(bpop);
		    	stheo.add(steven);
		    }
	    	
	    	theos.add(diff);
	    	bpop_theo.add(btheo);
	    	steven_theo.add(stheo);

	    }
	    
		// Three separate windows open, one for the differences and one per calculator, each
		// sharing the expiration-by-strike layout of the input lists.
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Theos", theos,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "BPop Prices", bpop_theo,false);
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true);          
		
		LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Steven Prices", steven_theo,false);
		chart3.pack();
		RefineryUtilities.centerFrameOnScreen(chart3);
		chart3.setVisible(true);          
	}
	
	/**
	 * Same comparison pattern as the theoretical-value test, applied to delta.
	 */
	private static void OGreeks2TestDelta(OptionSeries os, double stock_price)
	{		
		double midpoint = 0.0d;
		
		OGreeks og = new OGreeks();		
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> deltas = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> bpop_delta = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> steven_delta = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> diff = new ArrayList<Double>();
	    	ArrayList<Double> bdelta = new ArrayList<Double>();
	    	ArrayList<Double> sdelta = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;		    	
		    	double steven = greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).delta;		    	
		    	double bpop = og.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).delta;

		    	// The absolute value keeps the plotted gap non-negative regardless of which
		    	// calculator gives the larger delta.
		    	double d = Math.abs(steven - bpop);
		    	diff.add(d);
		    	bdelta.add(bpop);
		    	sdelta.add(steven);

		    }
	    	deltas.add(diff);
	    	bpop_delta.add(bdelta);
	    	steven_delta.add(sdelta);

	    }
	    
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Deltas", deltas,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "BPop Delta", bpop_delta,false);
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true);          
		
		LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Steven Delta", steven_delta,false);
		chart3.pack();
		RefineryUtilities.centerFrameOnScreen(chart3);
		chart3.setVisible(true);          
	}
	
	/**
	 * Only OGreeks2 is evaluated, so this chart shows its gamma per strike without a comparison.
	 */
	private static void OGreeks2TestGamma(OptionSeries os, double stock_price)
	{
		double midpoint = 0.0d;
		
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> gammas = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> gamma = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	gamma.add(greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).gamma);
		    }
	    	
	    	gammas.add(gamma);

	    }
	    
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Gammas", gammas,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
	}
	
	/**
	 * Single-calculator chart of OGreeks2 vega per strike and expiration, built the same way as
	 * the gamma chart.
	 */
	private static void OGreeks2TestVega(OptionSeries os, double stock_price)
	{
		double midpoint = 0.0d;
		
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> vegas = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> vega = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	vega.add(greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).vega);
		    }
	    	
	    	vegas.add(vega);

	    }
	    
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Vegas", vegas,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
	}
	
	/**
	 * Single-calculator chart of OGreeks2 theta per strike and expiration; each option gets its
	 * own clock reading as valuation time.
	 */
	private static void OGreeks2TestTheta(OptionSeries os, double stock_price)
	{
		double midpoint = 0.0d;
		
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> thetas = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> theta = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	theta.add(greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).theta);
		    }
	    	
	    	thetas.add(theta);

	    }
	    
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Thetas", thetas,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
	}
	
	/**
	 * Single-calculator chart of OGreeks2 rho per strike and expiration, using the call midpoint
	 * as the option price.
	 */
	private static void OGreeks2TestRho(OptionSeries os, double stock_price)
	{
		double midpoint = 0.0d;
		
		OGreeks2 greeks = new OGreeks2();
		
		ArrayList<ArrayList<Double>> rhos = new ArrayList<ArrayList<Double>>();
		
	    for (OptionExpiration e : os.getExpirations())
	    {
	    	ArrayList<Double> rho = new ArrayList<Double>();

		    for (OptionPair p: e.getExpiration())
		    {
		    	midpoint = (p.getCall().getBid() + p.getCall().getAsk())/ 2.0d;
		    	rho.add(greeks.calcGreeks(p.getCall(), stock_price, midpoint, System.currentTimeMillis(), 0.01d).rho);
		    }
	    	
	    	rhos.add(rho);

	    }
	    
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Rhos", rhos,false);
		chart.pack();
		RefineryUtilities.centerFrameOnScreen(chart);
		chart.setVisible(true);          
	}
}
