package com.evvetia.tradehawk.greeks;

import com.sun.jna.Native;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.bs.BSImplied;
import com.evvetia.tradehawk.greeks.bs.BlackScholes;
import com.evvetia.tradehawk.util.Util;

import java.util.Date;

/**
 * Works out implied volatility and greeks with the native binomial model at 40 steps and no
 * dividends. The public methods are synchronized because they share one result record.
 */
public class OGreeks
{
	private BSImplied bsImplied;
	private BlackScholes bs;
	private OEAnalytics.BPOP_Result result;        // The object containing the results of the greek analytics
	private OEAnalytics bpop;                      // The native analytics library
	private OGreeks2 greeks2;


	// ================================================================================

	public OGreeks ()
	{
		bsImplied = new BSImplied();

		bs = new BlackScholes();

		// A single record is reused for every call; callers get the same object back, and the next
		// call overwrites it.
		result = new OEAnalytics.BPOP_Result();     // Allocate what will hold the greek analytics that are returned from the native library

		bpop = null;                            // The BPOP binomial model for american options

		greeks2 = new OGreeks2();

		try {
			// If loading fails the error is handled and bpop stays null, so any later calc call
			// throws NullPointerException.
			bpop = Native.load("bpop", OEAnalytics.class);

		}
		catch (Exception e) {
			Util.handleException(e);
		}
	}

	// ================================================================================

	public synchronized double calcImplied(OptionContract contract,
			double stockPrice,
			double optPrice,
			long today)
	{

		Date expiration = contract.getExpirationDate();   // The Greeks are sensitive to the number of days each option has until expiration

		double days;
		// Milliseconds to days as a fraction; for example 98 days and 12 hours gives 98.5. A past
		// expiration gives a negative value.
		days =  ((double)(expiration.getTime()-today))/(1000*60*60*24);

		// With zero dividends the one-element arrays are only there so the native side never
		// receives an empty array.
		short numDiv = 0;                  // This is the number of dividends which are planned to be incurred over the lifetime of the option

		double divTime[] = new double[1];  // The array of the times (in years) until each dividend is paid
		double divAmount[] = new double[1];// The array of the dollar amounts of the dividends scheduled to be paid

		double iRate = Util.userSettings.getTradingSettings().getIntRate();

		double iVol = bpop.BPOP_AmerImpVol(contract.isPut(),
				stockPrice,
				contract.getStrike(),
				iRate,
				(days/365.0d),
				optPrice,
				(short) 40,
				numDiv,
				divTime,
				divAmount,
				false);

		// calcGreeks later reads the volatility back from the contract, so this has to run before
		// it.
		contract.setIvol(iVol);

		return iVol;
	}
	// ================================================================================

	public synchronized OEAnalytics.BPOP_Result calcGreeks(OptionContract contract,
			double stockPrice,
			double optPrice,
			long today)
	{
		return calcGreeks(contract, stockPrice, optPrice, today,  Util.userSettings.getTradingSettings().getIntRate());
	}

	// ================================================================================

	public synchronized OEAnalytics.BPOP_Result calcGreeks(OptionContract contract,
			double stockPrice,
			double optPrice,
			long today,
			double intRate)
	{
		Date expiration = contract.getExpirationDate();   // The Greeks are sensitive to the number of days each option has until expiration

		double days;
		days =  ((double)(expiration.getTime()-today))/(1000*60*60*24);

		short numDiv = 0;                  // This is the number of dividends which are planned to be incurred over the lifetime of the option

		double divTime[] = new double[1];  // The array of the times (in years) until each dividend is paid
		double divAmount[] = new double[1];// The array of the dollar amounts of the dividends scheduled to be paid

		double iRate = intRate;

		// Prices with the volatility already stored on the contract; if calcImplied has not run on
		// it, that value is whatever the contract last held.
		bpop.BPOP_AmerPrice(result,
				contract.isPut(),
				stockPrice,
				contract.getStrike(),
				iRate,
				contract.getIvol(),
				(days/365.0d),
				(short) 40,
				numDiv,
				divTime,
				divAmount,
				false);


		// Store the computed greeks on the contract

		contract.setDelta(result.delta);

		contract.setGamma(result.gamma);

		contract.setTheta(result.theta);

		contract.setVega(result.vega);

		contract.setRho(result.rho);

		contract.setTheo(result.theo);

		return result;
	}

	// ================================================================================
}
