/*
 * Runs a manual clustering check. It fetches about a year of daily history for a fixed ticker and
 * turns it into close-to-close rolling volatility. It splits that volatility into five regimes
 * with KMeans, prints the sorted centroids and the transition matrix, and plots the series of
 * cluster assignments in a window.
 */
package com.evvetia.tradehawk.quantitative.statisticallearning;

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

/*
 * Test Datalist
 * Run and debug test methods here ONLY
 */
public class Test{
	
    public static void main(String[] args) {
    	clusterTest();
    	
    }
	
   private static synchronized void clusterTest() {
   
        KMeans k = new KMeans();
        KMeansObject test = new KMeansObject();
    	VolatilityMethods vol = new VolatilityMethods();
	    VolatilityMethodsParameters p = new VolatilityMethodsParameters();
	
	    final String TICKER = "UVXY";
		Util.userSettings.loadSettings();
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
	
	    // The start date is 365 calendar days before now, formatted as yyyy-MM-dd for the history
	    // request.
	    Calendar c = Calendar.getInstance();
	    c.add(Calendar.DAY_OF_YEAR, -365);	
	    OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));

	    p.init(stock);
	
	    ArrayList<Double> rolling_volatility = vol.getCloseToClose(p);
	    // KMeans draws its starting centroids with an unseeded Random, so the centroids and matrix
	    // printed can differ between runs on the same data.
	    test = k.getKMeans(rolling_volatility, 5);
        
	    // LinePlot takes a list of series, so the single assignment series is wrapped in an outer
	    // list.
	    ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
	    temp.add(test.getVolatility_cluster());

        System.out.println("Volatility Centroids: " + test.getOrdered_centroids());
        System.out.println("Transition Matrix: " + test.getTransition_matrix());
        
        final LinePlot chart = new LinePlot("TradeHawk 2.0", "Transition Matrix", temp, true);

        chart.pack();
        // The frame is sized by pack and centred before it is shown, so it opens at its final size
        // and position.
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
   }
}
