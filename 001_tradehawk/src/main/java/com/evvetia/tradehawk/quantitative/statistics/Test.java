/*
 * Runs manual checks of StrategyStatistics. main fetches about a year of daily history for one
 * ticker and passes the same record to five checks. Each check builds its own StrategyStatistics
 * and parameter object from the record and uses a 30-bar rolling period. Four checks open a chart
 * window each, and the drawdown is printed to standard output.
 */
package com.evvetia.tradehawk.quantitative.statistics;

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

// Tests for the strategy statistics: calmar, sharpe, sortino, max draw down

public class Test {

	public static void main(String[] args) {
		
    	Util.userSettings.loadSettings();
    	DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar c = Calendar.getInstance();
    	c.add(Calendar.DAY_OF_YEAR, -365);	
 	    // The start date is 365 calendar days before now, formatted as yyyy-MM-dd.
 	    OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory("AAPL", "daily", sformatter.format(c.getTime()));
 	    
 	    // These calls run in sequence on the main thread, and each chart window stays open while
 	    // the next check runs.
 	    strategystatisticsTest(rec);
		sharpeRatioTest(rec);
		sortinoRatioTest(rec);
		maxDrawDownTest(rec);
		calmarRatioTest(rec);
		
	}
	
	private static void strategystatisticsTest(OEvvetiaHistory_Rec rec)
	{
		StrategyStatistics s = new StrategyStatistics();
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		// The benchmark is empty, so the ratios compare the returns with zero.
		ArrayList<Double> benchmark = new ArrayList<Double>();
		// With period 30, the Sharpe and Sortino lists start with one 0.0 followed by a value for
		// each index from 30 to size-1, while Calmar has no leading zero. For example, 252 closes
		// give 223 Sharpe entries and 222 Calmar entries.
		StrategyStatisticsObj stat = s.getStrategyStatistics(p.getClose(), benchmark, 30);
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(stat.getSharpe_ratio());
		temp.add(stat.getSortino_ratio());
        temp.add(stat.getCalmar_ratio());
        System.out.println("Max DrawDown (Decimal): " + stat.getMax_drawdown());
		// The three series are drawn in one chart in the order Sharpe, Sortino, Calmar, and their
		// lengths differ by one as noted above.
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Rolling Strategy Statistics", temp, false);

		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
        
	}
	
	private static synchronized void sharpeRatioTest(OEvvetiaHistory_Rec rec)
	{
		StrategyStatistics s = new StrategyStatistics();
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		ArrayList<Double> benchmark = new ArrayList<Double>();
		// This test uses the same empty benchmark.
		ArrayList<Double> sharpe = s.sharpeRatio(p.getClose(), benchmark, 30);
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(sharpe);
        
		// Each Sharpe point is the 30-bar log return divided by close-to-close volatility over the
		// latest 30 closes. When that volatility is zero, the previous point is repeated.
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Rolling Sharpe Ratio", temp, false);

		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
	}
	
	private static synchronized void sortinoRatioTest(OEvvetiaHistory_Rec rec)
	{
		StrategyStatistics s = new StrategyStatistics();
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		ArrayList<Double> benchmark = new ArrayList<Double>();
		// The divisor is the downside deviation of log returns within each 30-close window,
		// counting only returns below the benchmark return, which is zero here.
		ArrayList<Double> sortino = s.sortinoRatio(p.getClose(), benchmark, 30);
		
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(sortino);
        
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Rolling Sortino Ratio", temp, false);

		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
	}
	
	private static synchronized void maxDrawDownTest(OEvvetiaHistory_Rec rec)
	{
		StrategyStatistics s = new StrategyStatistics();
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		
		// maxDrawDown returns ln(trough/peak) for the worst fall after a running high. For
		// example, a peak of 150 followed by a low of 120 prints about -0.223.
		System.out.println("Max DrawDown (Decimal): " + s.maxDrawDown(p.getClose()));
	}
	
	private static synchronized void calmarRatioTest(OEvvetiaHistory_Rec rec)
	{
		StrategyStatistics s = new StrategyStatistics();
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		ArrayList<Double> benchmark = new ArrayList<Double>();
		// Every point divides a rolling 30-bar log return by the same whole-series absolute
		// maximum drawdown, so the denominator does not change across the series.
		ArrayList<Double> calmar = s.calmarRatio(p.getClose(), benchmark, 30);
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(calmar);
        
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Rolling Calmar Ratio", temp, false);

		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
	}
	
}
