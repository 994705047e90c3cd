/*
 * Fits linear, quadratic and cubic polynomials that relate two symbols' daily log returns over the
 * past year. It downloads daily history for both symbols from the same start date and converts
 * closes to log returns. It then pairs the returns by date and feeds one set of percent-scaled
 * points to all three fitters. The coefficient arrays and the range of the independent returns are
 * packed into a PolynomialRegressionObj.
 */
package com.evvetia.tradehawk.quantitative.regression;

import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class PolynomialRegression {
	
	/**
	 * The independent symbol's return is x and the dependent's is y, both times 100, so a 1.5%
	 * move becomes 1.5.
	 */
	public synchronized PolynomialRegressionObj getPolynomialRegression(String dependent, String independent){
		
		PolynomialRegressionObj obj = new PolynomialRegressionObj();
		
		VolatilityMethods vm = new VolatilityMethods();
		
		String I = independent;
		Util.userSettings.loadSettings();
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Both histories start 365 calendar days before now, from the same Calendar.
		c.add(Calendar.DAY_OF_YEAR, -365);
		OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(I, "daily", sformatter.format(c.getTime()));
		VolatilityMethodsParameters vp1 = new VolatilityMethodsParameters();
		vp1.init(stock);
		ArrayList<Double> I_log = vm.getLogReturn(vp1.getClose());
		
		String D = dependent;
		Util.userSettings.loadSettings();
		OEvvetiaHistory_Rec vol = OEvvetiaAPI.getHistory(D, "daily", sformatter.format(c.getTime()));
		VolatilityMethodsParameters vp2 = new VolatilityMethodsParameters();
		vp2.init(vol);
		ArrayList<Double> D_log = vm.getLogReturn(vp2.getClose());
		
		//days of each symbol, oldest first as their closes
		ArrayList<String> I_dates = new ArrayList<String>();
		if(stock != null && stock.getHistory() != null && stock.getHistory().getDay() != null)
			for(Day d : stock.getHistory().getDay()) I_dates.add(d.getDate());
		ArrayList<String> D_dates = new ArrayList<String>();
		if(vol != null && vol.getHistory() != null && vol.getHistory().getDay() != null)
			for(Day d : vol.getHistory().getDay()) D_dates.add(d.getDate());
		
		//observed points shared by all fits
		WeightedObservedPoints obs = new WeightedObservedPoints();
		
		// min and max start at 0, so the reported range always includes 0; if every x is positive,
		// min stays 0.
		double min = 0, max = 0;
		// Returns are paired by date: the dependent's return from day j to day j + 1 meets the
		// independent's over the same two days, and is skipped where the independent lacks either.
		for(int j = 0; j < D_log.size(); j++){
			
			// indexOf gives -1 for a missing date, making m = -2, and gives m = -1 for the first
			// independent day; both cases are skipped. Example: with D_dates [a, b, c] and I_dates
			// [a, c], j = 0 finds no b; j = 1 finds c at 0 so m = 0, but a is not b, so it is
			// dropped.
			int m = I_dates.indexOf(D_dates.get(j + 1)) - 1;
			if(m < 0 || !I_dates.get(m).equals(D_dates.get(j))) continue;
			double prc = I_log.get(m) * 100;
			
			if(prc < min){
				min = prc;
			}
			
			if(prc > max){
				max = prc;
			}

			obs.add(I_log.get(m) * 100, D_log.get(j) * 100);
			
		}
		
		//perform a fit - level 1
		PolynomialCurveFitter linear_fitter = PolynomialCurveFitter.create(1);
		// Each fit returns coefficients from the constant term upward.
		double[] linear = linear_fitter.fit(obs.toList());
		
		//perform a fit - level 2
		PolynomialCurveFitter quadratic_fitter = PolynomialCurveFitter.create(2);
		double[] quadratic = quadratic_fitter.fit(obs.toList());
		
		//perform a fit - level 3
		PolynomialCurveFitter cubic_fitter = PolynomialCurveFitter.create(3);
		double[] cubic = cubic_fitter.fit(obs.toList());
		
		obj.setLinear(linear);
		obj.setQuadratic(quadratic);
		obj.setCubic(cubic);
		obj.setMin(min);
		obj.setMax(max);
		
		return obj;
		
	}

}
