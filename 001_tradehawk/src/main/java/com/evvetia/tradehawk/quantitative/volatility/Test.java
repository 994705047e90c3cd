/*
 * Manual test harness for the volatility code. main loads user settings and a QQQ option series,
 * fetches about one year of daily history for the ticker, and passes that history only to
 * getVolatilityMethodsTest. That test draws the five realized volatility series for 30, 60 and 90
 * day windows as line charts. The other static methods take history or an option series already
 * loaded by the caller: an IV rank bar chart, a close-to-close chart with k-means clustering, and
 * volatility skew slope charts.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.charting.BarPlot;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.statisticallearning.KMeans;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.WindowConstants;

import org.jfree.ui.RefineryUtilities;

public class Test {
	public static void main(String[] args) {
		// TICKER drives only the history request; the option series below is loaded with its own
		// literal, so changing the symbol means editing both places.
		String TICKER = "QQQ";
		Util.userSettings.loadSettings();

		/* Option Series */
		OptionSeries os = new OptionSeries();
		os.loadSeries("QQQ");
		os.initWithSnapshot();

		/* Stock History */
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// The start date is today minus 365 calendar days, formatted as yyyy-MM-dd. That span
		// holds roughly 250 trading days of daily bars.
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));

		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		double close = vol.getClose().get(vol.getClose().size() - 1);

		/* Volatility Tests */
		getVolatilityMethodsTest(stock);
	}
	
	/**
	 * Each getVolatilityMethods call re-reads rec with a new window, so the three windows are
	 * computed independently. In the rolling branch a longer window yields fewer points: 250
	 * closes give 249 log returns, which leaves 219, 189 and 159 values for 30, 60 and 90 days.
	 */
	public static synchronized void getVolatilityMethodsTest(OEvvetiaHistory_Rec rec) {

		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		VolatilityMethods vol = new VolatilityMethods();
		
		ArrayList<ArrayList<Double>> series30 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> series60 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> series90 = new ArrayList<ArrayList<Double>>();
		VolatilityMethodsObj x = vol.getVolatilityMethods(rec, 30);
		// Series are added in a fixed order (close-to-close, overnight, intraday, Rogers-Satchell,
		// Yang-Zhang), so every chart lists them in that same order.
		series30.add(x.close_to_close_vol);
		series30.add(x.overnight_vol);
		series30.add(x.intraday_vol);
		series30.add(x.rogers_vol);
		series30.add(x.yang_vol);
		
		VolatilityMethodsObj y = vol.getVolatilityMethods(rec, 60);
		series60.add(y.close_to_close_vol);
		series60.add(y.overnight_vol);
		series60.add(y.intraday_vol);
		series60.add(y.rogers_vol);
		series60.add(y.yang_vol);
		
		VolatilityMethodsObj z = vol.getVolatilityMethods(rec, 90);
		series90.add(z.close_to_close_vol);
		series90.add(z.overnight_vol);
		series90.add(z.intraday_vol);
		series90.add(z.rogers_vol);
		series90.add(z.yang_vol);
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0",  "Rolling Period: 30 Days", series30, false);
		// pack sets the frame size before centerFrameOnScreen, so centring uses the packed size.
		chart1.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart1 );        
        chart1.setVisible( true );
        
        LinePlot chart2 = new LinePlot("TradeHawk 2.0",  "Rolling Period: 60 Days", series60, false);
		chart2.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart2 );        
        chart2.setVisible( true );
        
        LinePlot chart3 = new LinePlot("TradeHawk 2.0",  "Rolling Period: 90 Days", series90, false);
		chart3.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart3 );        
        chart3.setVisible( true );
	}
	
	/**
	 * The implied volatility iv is ranked against the min and max of each 30-day series as (iv -
	 * min) / (max - min). For example, min 0.15, max 0.35 and iv 0.25 give a rank of 0.5, and an
	 * iv above the max gives a rank above 1.
	 */
	public static synchronized void getIVRankTest(OEvvetiaHistory_Rec rec, double iv) {
		/* Params */
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		
		/* Volatility Methods */
		VolatilityMethods vol = new VolatilityMethods();
		VolatilityMethodsObj o = vol.getVolatilityMethods(rec, 30);
		
		// tags[i] is the label for ranks[i], so both arrays must keep the same order and length.
		String[] tags = new String[5];
		tags[0] = "Close To Close";
		tags[1] = "OverNight";
		tags[2] = "IntraDay"; 
		tags[3] = "Rogers Satchell";
		tags[4] =  "Yang Zhang";
		// getIVRank returns the same shared result object on every call, so each rank is copied
		// out with getIv_rank before the next call overwrites it.
		VolatilityRank r = new VolatilityRank();
		Double[] ranks = new Double[5];
		ranks[0] = r.getIVRank(o.close_to_close_vol, iv).getIv_rank();
		ranks[1] = r.getIVRank(o.overnight_vol, iv).getIv_rank();
		ranks[2] = r.getIVRank(o.intraday_vol, iv).getIv_rank();
		ranks[3] = r.getIVRank(o.rogers_vol, iv).getIv_rank();
		ranks[4] = r.getIVRank(o.yang_vol, iv).getIv_rank();
		
		System.out.println(tags[0] + " IV Rank: " + ranks[0]);
		System.out.println(tags[1] + " IV Rank: " + ranks[1]);
		System.out.println(tags[2] + " IV Rank: " + ranks[2]);
		System.out.println(tags[3] + " IV Rank: " + ranks[3]);
		System.out.println(tags[4] + " IV Rank: " + ranks[4]);
		
		/* Creating plot */
		// Initial parameters
		String chartTitle = "IV Rank Comparison";

		// Initializing plotter and plotting
		BarPlot example = new BarPlot("TradeHawk 2.0", chartTitle, ranks, tags);
		example.setSize(800, 400);
		example.setLocationRelativeTo(null);
		// EXIT_ON_CLOSE means closing this bar chart ends the whole JVM, which also closes any
		// other open chart frames.
		example.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		example.setVisible(true);
	}
	
	/**
	 * Charts the close-to-close series from rec, then an element-by-element difference series
	 * taken as the second list minus the first, then a k-means grouping of that difference.
	 */
	public static void getORATSTest(OEvvetiaHistory_Rec rec) {
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(rec);
		
		VolatilityMethods vol = new VolatilityMethods();
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(vol.getCloseToClose(p));
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0",  "30 Day Implied Volatility", temp, false);
		chart1.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart1 );        
        chart1.setVisible( true );
        
        ArrayList<Double> diff = new ArrayList<Double>();
        for (int i = 0; i < temp.get(0).size(); i++) {
        	diff.add(temp.get(1).get(i) - temp.get(0).get(i));
        }
        // temp serves as the single-series holder for each chart, so it is cleared and refilled
        // before each new plot.
        temp.clear();
        temp.add(diff);
        
        LinePlot chart2 = new LinePlot("TradeHawk 2.0",  "Implied Volatility Differential", temp, false);
		chart2.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart2 );        
        chart2.setVisible( true );
        
        KMeans k = new KMeans();
        temp.clear();
        // Asks KMeans to split the difference series into 3 clusters; the true flag is passed only
        // to this chart.
        temp.add(k.getCluster(diff, 3));
        
        LinePlot chart3 = new LinePlot("TradeHawk 2.0",  "Implied Differential Classification", temp, true);
		chart3.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart3 );        
        chart3.setVisible( true );
	}
	
	/**
	 * Builds skew parameters from the option series and spot price, then plots the call, put and
	 * standard slopes, the market-minus-constant slope difference, the constant slope slice and
	 * the market volatility slices.
	 */
	public static void getVolatilitySlopeTest(OptionSeries os, double stock_price) {
		/* Volatility Skew Parameters */
		VolatilitySkew vs = new VolatilitySkew();
		VolatilitySkewParameters par = vs.getVolSkewParameters(os, stock_price);
		
		/* Volatility Skew Methods */
		VolatilitySkewObj vso = vs.getVolSkewMethods(par);
		// The three setters run before getSlopeDifference, which receives only par, so the
		// computed slopes must already be stored in it.
		par.setStandard_slopes(vso.getStandard_slope());
		par.setCall_slope(vso.getCall_slope());
		par.setPut_slope(vso.getPut_slope());
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0",  "Call Volatility Slopes", vso.getCall_slope(), false);
		chart1.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart1 );        
        chart1.setVisible( true );
        
        LinePlot chart2 = new LinePlot("TradeHawk 2.0",  "Put Volatility Slopes", vso.getPut_slope(), false);
		chart2.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart2 );        
        chart2.setVisible( true );
        
        LinePlot chart3 = new LinePlot("TradeHawk 2.0",  "Standard Volatility Slopes", vso.getStandard_slope(), false);
		chart3.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart3 );        
        chart3.setVisible( true );
        
        VolatilitySkewObj vsoo = vs.getSlopeDifference(par);
        LinePlot chart4 = new LinePlot("TradeHawk 2.0",  "Market - Constant Slope", vsoo.getSlope_difference(), false);
		chart4.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart4 );        
        chart4.setVisible( true );
        
        LinePlot chart5 = new LinePlot("TradeHawk 2.0",  "Constant Slope", vsoo.getConstant_slope_slice(), false);
		chart5.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart5 );        
        chart5.setVisible( true );
        
        // This chart shows the market volatility slices held in par, while charts 4 and 5 show the
        // values returned by getSlopeDifference.
        LinePlot chart6 = new LinePlot("TradeHawk 2.0",  "Market", par.getVol_slices(), false);
		chart6.pack( );        
        RefineryUtilities.centerFrameOnScreen( chart6 );        
        chart6.setVisible( true );
	}
}
