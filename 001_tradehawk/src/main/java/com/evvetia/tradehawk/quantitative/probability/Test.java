/*
 * Manual driver that loads an option series and a year of daily price history for one ticker,
 * takes the last close as the stock price, and opens chart windows. main calls
 * volatilityStudiesTest; probabilitySkewTest and volatilitySurfaceTest chart implied densities and
 * surface slices from the same kind of inputs.
 */
package com.evvetia.tradehawk.quantitative.probability;

import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.stockstats.VolParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jfree.ui.RefineryUtilities;

public class Test {

	public static void main( String[] args ) {
		
		String TICKER = "F";
		
		// Loads user settings before any data is fetched.
		Util.userSettings.loadSettings();
		
		OptionSeries os = new OptionSeries();
		// The series is loaded and then initialised from a snapshot; the volatility code reads its
		// expirations afterwards.
		os.loadSeries("F");
		os.initWithSnapshot();
		
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		// Moves the calendar back 365 days and formats it as yyyy-MM-dd, the start date passed for
		// the daily history request.
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("F", "daily", sformatter.format(c.getTime()));
		
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock);
		
		// Takes the last entry of the close series, so the history must be non-empty.
		double stock_price = vol.getClose().get(vol.getClose().size()-1);
		
		//get implied volatilities
		VolParameters vp = new VolParameters();
		vp.getCallImpliedVolatility( os, stock_price );
		
		volatilityStudiesTest( os, stock_price );
		
	}
	
	/*
	 * Tests the probability density function of an optionSeries of expirations.
	 */
	private static synchronized void probabilitySkewTest( OptionSeries os, ArrayList<Double> prices, ArrayList<ArrayList<Double>> iVol, double stock_price ) {
		
		//test the implied probability density for the options market
		ImpliedDensity id = new ImpliedDensity();
		// 0.10 keeps strikes whose call delta is strictly between 0.10 and 0.90.
		double delta_cutoff = .10;
		
		ProbabilityObj pdfs = id.getImpliedProbabilities( os, iVol, stock_price, delta_cutoff );
			
		// Charts the list forms, one line per expiration row; the maps held in pdfs are not
		// plotted.
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Butterfly Probabilities", pdfs.getButterfly_density(), false );
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Black Scholes Probabilities", pdfs.getBlack_scholes_density(), false );
		chart2.pack();
		RefineryUtilities.centerFrameOnScreen(chart2);
		chart2.setVisible(true);	
	}
	
	private static synchronized void volatilityStudiesTest( OptionSeries os, double stock_price ) {
		
		//retrieve the vol surface calibration and the interpolated implied volatilities
		VolStudies vs = new VolStudies();
		VolStudiesObj vols = vs.getVolStudies( os, stock_price );
				
		LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Vol Surface Calibration", vols.getVol_calibration(), false );
		chart3.pack();
		RefineryUtilities.centerFrameOnScreen(chart3);
		chart3.setVisible(true);
		
		LinePlot chart4 = new LinePlot("TradeHawk 2.0", "Implied Volatilities", vols.getInterpolated_vol(), false);
		chart4.pack();
		RefineryUtilities.centerFrameOnScreen(chart4);
		chart4.setVisible(true);
		
		//FIND DIFFERENTIAL BETWEEN THEORETICAL AND ACTUAL
		ArrayList<ArrayList<Double>> differential = new ArrayList<ArrayList<Double>>();
		
		// Subtracts element by element, so each interpolated row must be at least as long as its
		// calibration row; a positive value means the calibration sits above the interpolated
		// volatility.
		for(int i=0; i < vols.getVol_calibration().size(); i++) {
			
			ArrayList<Double> d = new ArrayList<Double>();
			
			for(int j=0; j < vols.getVol_calibration().get(i).size(); j++) {
					
				double diff = vols.getVol_calibration().get(i).get(j) - vols.getInterpolated_vol().get(i).get(j);
				d.add( diff );
			}
			
			differential.add(d);
		}
		
		LinePlot chart5 = new LinePlot("TradeHawk 2.0", "Theoretical - Actual", differential, false);
		chart5.pack();
		RefineryUtilities.centerFrameOnScreen(chart5);
		chart5.setVisible(true);
	}
	
	/**
	 * Charts the slices returned by VolSurface, one line per slice.
	 */
	private static void volatilitySurfaceTest( OptionSeries os, double stock_price ) {
		
		VolSurface vs = new VolSurface();	
		ArrayList<ArrayList<Double>> vol_slice = vs.volatilitySurface( os, stock_price );
		
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Volatility Surface Slices", vol_slice, false );
		chart1.pack();
		RefineryUtilities.centerFrameOnScreen(chart1);
		chart1.setVisible(true);
	}	
}
