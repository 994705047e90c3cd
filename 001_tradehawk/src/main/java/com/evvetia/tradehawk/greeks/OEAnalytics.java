package com.evvetia.tradehawk.greeks;

import com.sun.jna.Library;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA binding to the native "bpop" option analytics library.
 */
public interface OEAnalytics extends Library {
	/**
	 * Native result record; the native side writes into this memory, so the field order below must
	 * match the native structure exactly.
	 */
	static public class BPOP_Result extends Structure {
		public double theo;
		public double delta;
		public double gamma;
		public double vega;
		public double theta;
		public double rho;
		public double alpha;

		@Override
		protected List<String> getFieldOrder() {
			// JNA lays out the fields in this order, not declaration order; renaming or reordering
			// one here without the native side shifts every greek into the wrong slot.
			return Arrays.asList(new String[] { "theo", "delta", "gamma", "vega", "theta", "rho", "alpha" });
		}
	}

	/**
	 * The caller supplies the buffer that the native side fills, so it has to be big enough for
	 * the version text.
	 */
	void BPOP_Version(byte[] IN_OUT);
	
	/**
	 * Returns the strike's distance from the stock price in standard deviations; the dividend
	 * arrays must hold at least numberDivs entries.
	 */
	double BPOP_StrikeToSD (
			double stockPrice,
			double strike,
			double interestRate,
			double days,
			double standardDeviationVolatility,
			short numberDivs,
			double [] divAmounts, 
			double [] divYield);

	/**
	 * Volatility adjusted for skew at the given strike; otimes and odivs must hold at least
	 * numDivs entries.
	 */
	double BPOP_SkewedVol(
			double stock, 
			double strike,
			double rate, 
			double dtm, 
			double vol, 
			short numDivs,
			double otimes[],
			double odivs[],
			double firstBeta,
			double secondBeta, 
			double skew, 
			boolean put);

	/**
	 * Calculates the greeks to an option using the binomial options price method (american).
	 * 
	 * @param result
	 *            the object to load the greeks into
	 * @param put
	 *            if true, is put, else a call
	 * @param stock
	 *            the price of the underlying
	 * @param strike
	 *            the strike price of the option
	 * @param rate
	 *            the annual risk free rate in decimal percentage form (i.e. 4.5% is 0.045)
	 * @param vol
	 *            the annual volatility in decimal percentage form (i.e. 23.3% is 0.233)
	 * @param dtm
	 *            the days to maturity converted to a year (i.e. 98 days/365 = 0.2686301)
	 * @param steps
	 *            the number of steps used in the binomial model
	 * @param freq
	 *            how often during the year dividends are paid (use 4 for quarterly)
	 * @param otimes
	 *            time array expressed in years, time until dividend is paid (expressed in years)
	 * @param odivs
	 *            dollar amount of the dividend per time in otimes array
	 * @param useEuroBHAmer
	 *            model selection flag (this program passes false)
	 */
	void BPOP_AmerPrice(BPOP_Result result, boolean put, double stock, double strike, double rate, double vol, double dtm, short steps,
			short freq, double otimes[], double odivs[], boolean useEuroBHAmer);
	
	/**
	 * Same inputs as BPOP_AmerPrice, except that freq here is a double placed before steps and the
	 * later short freqNotUsed is kept only to fill its slot; arguments are matched by position, so
	 * mixing up the two is not caught.
	 */
	void BPOP_AmerPriceAlpha(BPOP_Result result, boolean put, double stock, double strike, double rate, double vol, double dtm, double freq, short steps,
			short freqNotUsed, double otimes[], double odivs[], boolean useEuroBHAmer);

	/**
	 * Calculates the implied volatility from an options input price using the binomial options price method (american).
	 * 
	 * @param put
	 *            if true, is put, else a call
	 * @param stock
	 *            the price of the underlying
	 * @param strike
	 *            the strike price of the option
	 * @param rate
	 *            the annual risk free rate in decimal percentage form (i.e. 4.5% is 0.045)
	 * @param dtm
	 *            the days to maturity converted to a year (i.e. 98 days/365 = 0.2686301)
	 * @param optionsPrice
	 *            the price of the option in dollars and cents
	 * @param steps
	 *            the number of steps used in the binomial model
	 * @param freq
	 *            how often during the year dividends are paid (use 4 for quarterly)
	 * @param otimes
	 *            the time array expressed in years
	 * @param odivs
	 *            the dollar amount of the dividend per time in otimes array
	 * @param useBSAmer
	 *            model selection flag (this program passes false)
	 */
	double BPOP_AmerImpVol(boolean put, double stock, double strike, double rate, double dtm, double optionsPrice, short steps,
			short freq, double otimes[], double odivs[], boolean useBSAmer);

	/**
	 * Calculates the greeks to an option using the binomial options price method (american).
	 * 
	 * @param result
	 *            the object to load the greeks into
	 * @param put
	 *            if true, is put, else a call
	 * @param stock
	 *            the price of the underlying
	 * @param strike
	 *            the strike price of the option
	 * @param rate
	 *            the annual risk free rate in decimal percentage form (i.e. 4.5% is 0.045)
	 * @param vol
	 *            the annual volatility in decimal percentage form (i.e. 23.3% is 0.233)
	 * @param dtm
	 *            the days to maturity converted to a year (i.e. 98 days/365 = 0.2686301)
	 * @param steps
	 *            the number of steps used in the binomial model
	 * @param freq
	 *            how often during the year dividends are paid (use 4 for quarterly)
	 * @param otimes
	 *            time array expressed in years, time until dividend is paid (expressed in years)
	 * @param odivs
	 *            dollar amount of the dividend per time in otimes array
	 * @param useEuroBHAmer
	 *            model selection flag
	 */
	void BPOP_FastAmerPrice(BPOP_Result result, boolean put, double stock, double strike, double rate, double vol, double dtm, short steps,
			short freq, double otimes[], double odivs[], boolean useEuroBHAmer);

	/**
	 * Calculates the implied volatility to an option using the black scholes merton model (euro).
	 * 
	 * @param put
	 *            if true, is put, else a call
	 * @param stock
	 *            the price of the underlying
	 * @param strike
	 *            the strike price of the option
	 * @param rate
	 *            the annual risk free rate in decimal percentage form (i.e. 4.5% is 0.045)
	 * @param dtm
	 *            the days to maturity converted to a year (i.e. 98 days/365 = 0.2686301)
	 * @param optionsPrice
	 *            current market options price
	 * @param numDivs
	 *            the number of dividends
	 * @param otimes
	 *            the time array expressed in years, time until dividend is paid (expressed in years)
	 * @param odivs
	 *            the dollar amount of the dividend per time in otimes array
	 */
	double BPOP_BSImpVol(boolean put, double stock, double strike, double rate, double dtm, double optionsPrice, short numDivs,
			double otimes[], double odivs[]);

	/**
	 * Calculates the greeks to an option using the black scholes merton model (euro).
	 * 
	 * @param result
	 *            the object to load the greeks into
	 * @param put
	 *            if true, is put, else a call
	 * @param stock
	 *            the price of the underlying
	 * @param strike
	 *            the strike price of the option
	 * @param rate
	 *            the annual risk free rate in decimal percentage form (i.e. 4.5% is 0.045)
	 * @param vol
	 *            the annual volatility in decimal percentage form (i.e. 23.3% is 0.233)
	 * @param dtm
	 *            the days to maturity converted to a year (i.e. 98 days/365 = 0.2686301)
	 * @param numDivs
	 *            the number of dividends
	 * @param otimes
	 *            the time array expressed in years, time until dividend is paid (expressed in years)
	 * @param odivs
	 *            the dollar amount of the dividend per time in otimes array
	 */
	void BPOP_BSPrice(BPOP_Result result, boolean put, double stock, double strike, double rate, double vol, double dtm, short numDivs,
			double otimes[], double odivs[]);

}
