/*
 * Prices an American call and put on QQQ from the latest daily close. It loads user settings,
 * fetches one year of daily history and feeds it to VolatilityMethodsParameters. It then fills
 * BinomialParameters and prints both values from AmericanOption.
 */
package com.evvetia.tradehawk.quantitative.binomial;

import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Test {
	
	public static void main(String[] args) {
		
		final String TICKER = "QQQ";

		/* Load User Settings */
		Util.userSettings.loadSettings();

		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd"); // date format setup
        Calendar c = Calendar.getInstance();
        
        // Moves the calendar back 365 days so the history starts one year before today, formatted
        // as yyyy-MM-dd.
        c.add(Calendar.DAY_OF_YEAR, -365); // set how many days to turn back to the current date
        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory("QQQ", "daily", sformatter.format( c.getTime() ));
        
		/* Volatility Methods Parameters*/
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(stock); // initiate with holding data structure
		
		// The last close of the history becomes the spot price. An empty history makes this index
		// -1, and the call throws.
		double stock_price = vol.getClose().get(vol.getClose().size() - 1);
		
		BinomialParameters bp = new BinomialParameters();
		bp.setImplied_volatility(0.3);
		bp.setStock_price(stock_price);
		bp.setStochastic_drift(0.01);
		bp.setStrike_price(400);
		bp.setDividends(0.00);
		bp.setDays(30);
		// N is days plus one, so 30 days gives 31 steps of 30/31 day each.
		bp.setN((int) (bp.getDays() + 1));
		
		binomialModelTest(bp);
		finiteDifferenceMethodTest();
		
	}

	private static void binomialModelTest(BinomialParameters bp) {
		AmericanOption a = new AmericanOption();
		System.out.println("American Call Value: " + a.getAmericanCall(bp));
		System.out.println("American Put Value: " + a.getAmericanPut(bp));
		
	}

	private static void finiteDifferenceMethodTest() {
		
	}
}
