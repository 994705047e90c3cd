/*
 * Runs manual checks of the regression code against a year of daily history and draws each result
 * in a LinePlot window centered on screen. main fetches SPY closes and charts a 20-day
 * least-squares moving average beside the prices it covers. polynomialRegressionTest samples the
 * three fitted curves over the observed return range.
 */
package com.evvetia.tradehawk.quantitative.regression;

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
	
	public static void main(String[] args){
		
		String ticker = "SPY";
		Util.userSettings.loadSettings();
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));
		VolatilityMethodsParameters vp1 = new VolatilityMethodsParameters();
		vp1.init(stock);
		
		leastSquaresAverageTest(vp1.getClose());
		
	}
	
	/**
	 * Needs more than 20 closes: with exactly 20, getLeastSquaresAvg returns null, and with fewer
	 * its result array would get a negative size.
	 */
	private static void leastSquaresAverageTest(ArrayList<Double> prices){
		
		//List to Array
		double[] close = new double[prices.size()];
		for(int i = 0; i < prices.size(); i++){
			close[i] = prices.get(i);
		}
		
		int period = 20, projection = 0;
		LeastSquaresAverage lsa = new LeastSquaresAverage();
		double[] moving_average = lsa.getLeastSquaresAvg(close, period, projection);
		
		ArrayList<Double> ma = new ArrayList<Double>();
		for(int i = 0; i < moving_average.length; i++){
			ma.add(moving_average[i]);
		}
		
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(ma);
		ArrayList<Double> slice = new ArrayList<Double>();
		// Prices start at index period so that slice[k] is the close whose window ends the k-th
		// average, keeping both series aligned; e.g. ma[0] is the fitted value at prices[20].
		for(int i = period; i < prices.size(); i++){
			slice.add(prices.get(i));
		}
		temp.add(slice);
		
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Least Squares Moving Average", temp, true);
        chart.pack();
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
		
	}
	
	private static void polynomialRegressionTest(){
		
		PolynomialRegression pr = new PolynomialRegression();
		// AAPL supplies the independent x and SPY the dependent y.
		PolynomialRegressionObj o = pr.getPolynomialRegression("SPY", "AAPL");
		
		ArrayList<Double> linear = new ArrayList<Double>();
		ArrayList<Double> quadratic = new ArrayList<Double>();
		ArrayList<Double> cubic = new ArrayList<Double>();
		
		// Each curve is evaluated as c0 + c1 x + c2 x^2 + ... at x from min in steps of 0.1 while
		// x is below max. For example, min -2.3 and max 1.9 give about 42 samples, and the
		// do-while always yields at least one.
		double index = o.getMin();
		do{
			
			double y = 0;
			for(int i = 0; i < o.getLinear().length; i++){
				y += o.getLinear()[i] * Math.pow(index, i);
			}
			linear.add(y);
			
			y = 0;
			for(int i = 0; i < o.getQuadratic().length; i++){
				y += o.getQuadratic()[i] * Math.pow(index, i);
			}
			quadratic.add(y);
			
			y = 0;
			for(int i = 0; i < o.getCubic().length; i++){
				y += o.getCubic()[i] * Math.pow(index, i);
			}
			cubic.add(y);
			
			index += 0.1;
			
		}while(index < o.getMax());
		
		ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
		temp.add(linear);
		temp.add(quadratic);
		temp.add(cubic);
		LinePlot chart = new LinePlot("TradeHawk 2.0", "Polynomial Regression", temp, true);
        chart.pack();
        RefineryUtilities.centerFrameOnScreen(chart);
        chart.setVisible(true);
		
	}

}
