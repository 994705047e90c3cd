/*
 * Keeps the program-wide catalogue of chart indicators, moving averages, drawing tools and candle
 * pattern names in public static lists, and builds concrete indicator objects from a short name.
 * load fills the catalogue: lower-panel and over-candle entries are added on the calling thread,
 * the averages and drawings are handed to the Swing event dispatch thread, and the lower-panel,
 * over-candle and average lists are then sorted. createIndicator turns a short name, matched
 * without regard to case, into a new concrete indicator. Every indicator entry that load adds has
 * a branch in createIndicator with the same first constructor argument, so adding an indicator
 * means adding both; the drawings have no branch there. All state is static and shared by every
 * caller, and the volatile indicatorsLoading flag reports whether load is still adding entries.
 */
package com.evvetia.tradehawk.charts.indicators;

import com.alee.utils.CollectionUtils;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.Fibonacci;
import com.evvetia.tradehawk.charts.drawing.PriceChanel;
import com.evvetia.tradehawk.charts.drawing.SupportResistance;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorDema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorEma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorKama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorMama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorSma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorT3;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTrima;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorWma;
import com.evvetia.tradehawk.charts.indicators.custom.safedaytrading.IndicatorDot;
import com.evvetia.tradehawk.charts.indicators.custom.safedaytrading.IndicatorWoodies;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorAD;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorADOC;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorADX;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorAPO;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorAWESOME;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorBOP;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorCCI;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorDET;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorEXCELERATOR;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorMACD;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorRSI;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorVolatility;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorVolatilityChanel;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorVolume;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorVolumeAndVolatility;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.IndicatorWilliams;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.aroon.IndicatorAROON;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.aroon.IndicatorAROONOC;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertDominantCyclePeriod;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertDominantCyclePhase;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertInstantaneousTrendline;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertPhasorComponents;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertSineWave;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert.IndicatorHilbertTrendCycleMode;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.linearregression.IndicatorLinearRegressionAngle;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.linearregression.IndicatorLinearRegressionIntercept;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.linearregression.IndicatorLinearRegressionSlope;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.momentum.IndicatorChandeMomentum;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.momentum.IndicatorMomentum;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.plus.IndicaotrPlusDirectionalMovement;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.plus.IndicatorPlusDirectional;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.range.IndicatorATR;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.range.IndicatorNormalizedATR;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.range.IndicatorTrueRange;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.rateofchange.IndicatorROC;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.rateofchange.IndicatorROCP;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.rateofchange.IndicatorROCR;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.rateofchange.IndicatorROCR100;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.stochastic.IndicatorSTOCH;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.stochastic.IndicatorSTOCHF;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.stochastic.IndicatorSTOCHRSI;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility.IndicatorCTC;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility.IndicatorCTO;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility.IndicatorOTC;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility.IndicatorRogers;
import com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility.IndicatorYangZhang;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorAveragePrice;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorBolllinger;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorIchimoku;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorLinearRegression;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorMedianPrice;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorMidPrice;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorPivot;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorSar;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorTSF;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorTypicalPrice;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorVWAPUpper;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorVolumeUpper;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorWeightedClose;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Has only static members, so each list and flag exists once for the whole program and every
 * caller sees the same contents.
 */
public class IndicatorUtil {

	/**
	 * Filled by load with 43 single lower-panel entries, then sorted by getName so that menus
	 * built from it come out in name order.
	 */
	public static ArrayList<BaseIndicator> iList = new ArrayList<BaseIndicator>();
	/**
	 * Filled by load with three entries and left in insertion order, because load sorts only
	 * iList, uList and the averages.
	 */
	public static ArrayList<BaseIndicator> dList = new ArrayList<BaseIndicator>();
	/**
	 * Filled by load with 13 over-candle entries, six drawn from price data and seven calculated
	 * from other data, then sorted by getName.
	 */
	public static ArrayList<BaseIndicator> uList = new ArrayList<BaseIndicator>();
	/**
	 * Gets its two entries only when Util.partnerId equals 4; for any other value load leaves it
	 * empty.
	 */
	public static ArrayList<BaseIndicator> safeDayList = new ArrayList<BaseIndicator>();
	
	/**
	 * load does not fill this list or the two below it, so they start empty here.
	 */
	public static ArrayList<BaseIndicator> indicators_SafeDay = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> selectedIndicators_SafeDay = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> oldIndicators_SafeDay = new ArrayList<BaseIndicator>();
	
	/**
	 * load does not fill this list or the two below it; they start empty here.
	 */
	public static ArrayList<BaseIndicator> indicators = new ArrayList<BaseIndicator>();	
	public static ArrayList<BaseIndicator> selectedIndicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> oldIndicators = new ArrayList<BaseIndicator>();
	/**
	 * Filled through the drList wrapper on the event dispatch thread with four drawing objects,
	 * two of them SupportResistance instances told apart only by name.
	 */
	public static ArrayList<BaseDrawing> drawingsMenu = new ArrayList<BaseDrawing>();	
	
	/**
	 * load does not fill this list or the two below it; they start empty here.
	 */
	public static ArrayList<BaseIndicator> upper_indicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> upper_selectedIndicators = new ArrayList<BaseIndicator>();	
	public static ArrayList<BaseIndicator> upper_oldIndicators = new ArrayList<BaseIndicator>();
	
	/**
	 * load does not fill this list or the two below it; they start empty here.
	 */
	public static ArrayList<BaseIndicator> daily_indicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> daily_selectedIndicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> daily_oldIndicators = new ArrayList<BaseIndicator>();
	
	/**
	 * Filled through the aList wrapper on the event dispatch thread with nine averages, then
	 * sorted by BaseIndicator's own ordering.
	 */
	public static ArrayList<BaseIndicator> avg_indicators = new ArrayList<BaseIndicator>();
	/**
	 * load does not fill this list or the two below it; they start empty here.
	 */
	public static ArrayList<BaseIndicator> avg_user_indicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> avg_selectedIndicators = new ArrayList<BaseIndicator>();
	public static ArrayList<BaseIndicator> avg_oldIndicators = new ArrayList<BaseIndicator>();

	/**
	 * Holds plain pattern names rather than indicator objects; load adds ten through the cList
	 * wrapper, and createIndicator has no branch for them.
	 */
	public static ArrayList<String> candlePatterns = new ArrayList<String>();
	/**
	 * load does not fill this list; it starts empty here.
	 */
	public static ArrayList<String> selectedCandlePatterns = new ArrayList<String>();
	
	/**
	 * Public and not final, so any code can reassign this value and the one below; neither load
	 * nor createIndicator reads them.
	 */
	public static int AVG_DATASET_START = 3000;
	public static int DRAWING_DATASET_START = 4000;
	
	/**
	 * Starts true so that a reader checking it before load has run sees loading in progress.
	 * volatile makes the false written by the loading thread visible to other threads without
	 * extra locking.
	 */
	public static volatile boolean indicatorsLoading = true;

	
	/**
	 * Fills the catalogue lists and sorts them. The lists are never cleared here, so a second call
	 * appends a second copy of every entry.
	 */
	public static void load() {
		
		// Any exception from the steps below ends the method early and goes to
		// Util.handleException; nothing is rethrown to the caller.
		try {
			
			// The status text is set before any work starts, so it shows while the entries are
			// being built.
			Util.loadingStatus.setText("Loading Indicators");
			
			// Start time for the elapsed-time printout at the end of the method.
			long start = System.currentTimeMillis();
			
			// Set again here because the field may already be false if load ran before.
			indicatorsLoading = true;
			
			// synchronizedList returns a view backed by avg_indicators, so adds made through aList
			// land in avg_indicators itself. Only access through the wrapper takes its lock; code
			// that uses avg_indicators directly does not.
			final List<BaseIndicator> aList = Collections.synchronizedList(avg_indicators);
			// Same wrapping for drawingsMenu, so the event dispatch thread adds drawings into
			// drawingsMenu under the wrapper's lock.
			final List<BaseDrawing> drList = Collections.synchronizedList(drawingsMenu);
			// Same wrapping for candlePatterns; the pattern names below are added through this
			// view on the calling thread.
			final List<String> cList = Collections.synchronizedList(candlePatterns);
	
			//These appear on lower panel
			iList.add(new BaseIndicator("AD", "(A/D) Accumulation/Distribution Indicator", 0, true));
			// Every panel and over-candle entry uses the four-argument constructor with 0 and true
			// as the last two arguments; the averages further down use the three-argument form
			// with 0.
			iList.add(new BaseIndicator("ADOC", "(ADOC) Chaikin A/D Oscillator", 0, true));
			iList.add(new BaseIndicator("ADX", "(ADX)Average Directional Movement Index", 0, true));
			iList.add(new BaseIndicator("APO", "(APO) Absolute Price Oscillator", 0, true));
			iList.add(new BaseIndicator("AROON", "(ARRON) Aroon", 0, true));
			iList.add(new BaseIndicator("AROONOC", "(ARRONOC) Aroon Oscillator", 0, true));
			iList.add(new BaseIndicator("AWESOME", "(AWESOME) Awesome", 0, true));
			iList.add(new BaseIndicator("BOP", "(BOP) Balance of Power", 0, true));
			iList.add(new BaseIndicator("CCI", "(CCI) Commodity Channel Index", 0, true));
			iList.add(new BaseIndicator("DET", "(DET) Detrended", 0, true));
			iList.add(new BaseIndicator("EXCEL", "(EXCEL) Excelerator", 0, true));
			iList.add(new BaseIndicator("MACD", "(MACD) Moving Average Convergence/Divergence", 0, true));
			iList.add(new BaseIndicator("RSI", "(RSI) Relative Strength Index", 0, true));
			// "Volume" is the lower-panel entry and "Volume Upper" the over-candle one;
			// createIndicator compares whole strings, so the two never collide.
			iList.add(new BaseIndicator("Volume", "(VOL) Volume", 0, true));
			iList.add(new BaseIndicator("ATR", "(ATR) Average True Range", 0, true));
			// Shares the "(ATR)" prefix in its description with the entry above, so only the short
			// name "ATRN" tells the two apart, here and in createIndicator.
			iList.add(new BaseIndicator("ATRN", "(ATR) Average True Range Normalized", 0, true));
			iList.add(new BaseIndicator("TR", "(TR) True Range", 0, true));
			iList.add(new BaseIndicator("HDCP", "(HDCP) Hilbert Dominant Cycle Period", 0, true));
			iList.add(new BaseIndicator("HDCPhase", "(HDCPhase) Hilbert Dominant Cycle Phase", 0, true));
			iList.add(new BaseIndicator("HPC", "(HPC) Hilbert Phasor Components", 0, true));
			iList.add(new BaseIndicator("HSW", "(HSW) Hilbert Sine Wave", 0, true));
			iList.add(new BaseIndicator("HIT", "(HIT) Hilbert Instantaneous Trendline", 0, true));
			iList.add(new BaseIndicator("HTCM", "(HTCM) Hilbert Trend Cycle Mode", 0, true));
			iList.add(new BaseIndicator("MOM", "(MOM) Momentum", 0, true));
			iList.add(new BaseIndicator("CMOM", "(CMOM) Chande Momemtum", 0, true));
			iList.add(new BaseIndicator("PLUS", "(PLUS) Plus Directional", 0, true));
			iList.add(new BaseIndicator("PLUSM", "(PLUSM) Plus Directional Movement", 0, true));
			iList.add(new BaseIndicator("ROC", "(ROC) Rate of Change", 0, true));
			iList.add(new BaseIndicator("ROCP", "(ROCP) Rate of Change Percentage", 0, true));
			iList.add(new BaseIndicator("ROCR", "(ROCR) Rate of Change Ratio", 0, true));
			iList.add(new BaseIndicator("ROCR100", "(ROCR100) Rate of Change Ratio Scaled", 0, true));
			iList.add(new BaseIndicator("REGA", "(REGA) Regression Angle", 0, true));
			iList.add(new BaseIndicator("REGI", "(REGI) Regression Intercept", 0, true));
			iList.add(new BaseIndicator("REGS", "(REGS) Regression Slope", 0, true));
			iList.add(new BaseIndicator("STOCH", "(STOCH) Stochastic", 0, true));
			iList.add(new BaseIndicator("STOCHF", "(STOCHF) Stochastic Fast", 0, true));
			iList.add(new BaseIndicator("STOCHRSI", "(STOCHRSI) Stochastic Relative Strength Index", 0, true));
			iList.add(new BaseIndicator("VCTC", "(VCTC) Volatility Close to Close", 0, true));
			iList.add(new BaseIndicator("VCTO", "(VCTO) Volatility Close to Open", 0, true));
			iList.add(new BaseIndicator("VOTC", "(VOTC) Volatility Open to Close", 0, true));
			iList.add(new BaseIndicator("VRS", "(VRS) Volatility Rogers Satchell", 0, true));
			iList.add(new BaseIndicator("VYZ", "(VYZ) Volatility Yang Zhang", 0, true));
			// The percent sign is part of the short name and must appear exactly as written for
			// createIndicator to match it.
			iList.add(new BaseIndicator("W%R", "(W%R) Williams %R", 0, true));
			

			//These appear on lower panel, but may have multiple indicators
			dList.add(new BaseIndicator("V V", "(VV) Volume and Volatility", 0, true));
			// The short name holds a single space, and createIndicator matches it only with that
			// exact spacing.
			dList.add(new BaseIndicator("VChanel", "(VC) Volatility Chanel", 0, true));
			dList.add(new BaseIndicator("Volatility", "(V) Volatility", 0, true));
			
			//These appear over candles
			uList.add(new BaseIndicator("Bollinger Bands", "Bollinger (BOL)", 0, true));
			// Over-candle entries put the full name first and the abbreviation in parentheses at
			// the end of the description, the reverse of the lower-panel entries.
			uList.add(new BaseIndicator("Ichimoku Cloud", "Ichimoku (IC)", 0, true));
			uList.add(new BaseIndicator("Pivot Points", "Pivot (P)", 0, true));
			uList.add(new BaseIndicator("SAR", "Parabolic SAR (SAR)", 0, true));
			uList.add(new BaseIndicator("Volume Upper", "Volume (VOL)", 0, true));
			uList.add(new BaseIndicator("VWAP", "Volume Weighted Average Price (VWAP)", 0, true));
			
			//Calculated from other data
			uList.add(new BaseIndicator("AvgP", "Average Price (AvgP)", 0, true));
			// These seven entries go into the same uList as the six above, so after sorting the
			// two groups are mixed by name.
			uList.add(new BaseIndicator("REG", "Regression (REG)", 0, true));
			uList.add(new BaseIndicator("MedianP", "Median Price (MedianP)", 0, true));
			uList.add(new BaseIndicator("MidP", "Mid Price (MidP)", 0, true));
			uList.add(new BaseIndicator("TSF", "Time Series Forecast (TSF)", 0, true));
			uList.add(new BaseIndicator("TP", "Typical Price (TP)", 0, true));
			uList.add(new BaseIndicator("WC", "Weighted Close (WAP)", 0, true));
			
			//Averages and drawings are added on the event dispatch thread
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				// Runs on the Swing event dispatch thread and writes only through the aList and
				// drList wrappers captured above.
				public void run() {
					// The averages use the three-argument constructor, unlike the panel and
					// over-candle entries, which pass an extra true.
					aList.add(new BaseIndicator("SMA", "Simple Moving Average", 0));
					aList.add(new BaseIndicator("EMA", "Exponential Moving Average", 0));
					aList.add(new BaseIndicator("DEMA", "Double Exponential Moving Average", 0));
					aList.add(new BaseIndicator("KAMA", "Kaufman Adaptive Moving Average", 0));
					aList.add(new BaseIndicator("MAMA", "MESA Adaptive Moving Average", 0));
					aList.add(new BaseIndicator("T3", "Triple Exponential Moving Average (T3)", 0));
					aList.add(new BaseIndicator("TEMA", "Triple Exponential Moving Average", 0));
					aList.add(new BaseIndicator("TRIMA", "Triangular Moving Average", 0));
					aList.add(new BaseIndicator("WMA", "Weighted Moving Average", 0));
					
					// Drawings are concrete objects built here directly, not BaseIndicator
					// entries, and createIndicator cannot build them by name.
					drList.add(new Fibonacci("Fibonacci", "Fibonacci Retracement"));
					drList.add(new PriceChanel("Price Chanel", "Price Chanel"));
					// The same SupportResistance class is used twice; only the name and
					// description strings set the support and resistance entries apart.
					drList.add(new SupportResistance("Support", "Support Line"));
					drList.add(new SupportResistance("Resistance", "Resistance Line"));
				}
			});
			
			//Partner-specific indicators
			if(Util.partnerId == 4) {
				// These two entries appear in the menu only when partnerId equals 4, but
				// createIndicator builds DOT and WCCI whatever the partner id.
				safeDayList.add(new BaseIndicator("DOT", "SafeDay Dot", 0, true));
				safeDayList.add(new BaseIndicator("WCCI", "Woodies CCI", 0, true));
			}
		
			//Patterns
			cList.add("Doji");
			// Ten names are added in this order, and load never sorts this list.
			cList.add("Morning Star");
			cList.add("Evening Star");
			cList.add("3 Black Crows");
			cList.add("3 White Soldiers");
			cList.add("Abandoned Baby");
			cList.add("Dark Cloud Cover");
			cList.add("Engulfing");
			cList.add("Harami");
			cList.add("Other Doji");
	
			// Reached only if nothing above threw; after an exception the flag stays true, because
			// the catch block does not reset it. It is cleared before the sorts below run.
			indicatorsLoading = false;
	
			//sort
			CollectionUtils.sort(iList, new Comparator<BaseIndicator>() {			
				// Orders lower-panel entries by getName with String.compareTo, which is
				// case-sensitive: "VCTC" orders before "Volume" because 'C' (67) is less than 'o'
				// (111).
				@Override
				public int compare(BaseIndicator o1, BaseIndicator o2) {
					// A null name on either side would throw NullPointerException, which ends load
					// through the catch block.
					return o1.getName().compareTo(o2.getName());
				}
			});
			
			// Same case-sensitive name order for the over-candle list: "VWAP" orders before
			// "Volume Upper" because 'W' (87) is less than 'o' (111).
			CollectionUtils.sort(uList, new Comparator<BaseIndicator>() {			
				@Override
				public int compare(BaseIndicator o1, BaseIndicator o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			
			// Called with no comparator, so the order of the averages comes from BaseIndicator
			// itself rather than from a comparator here. The sort goes through the aList wrapper.
			CollectionUtils.sort(aList);
			
			// Prints the elapsed milliseconds since start; for example, start 1000 and an end time
			// of 1045 prints "INIDICATORS ------- 45".
			System.out.println("INIDICATORS ------- " + (System.currentTimeMillis() - start));
		} catch(Exception e) {
			// Any exception is reported here and load then returns normally, leaving the lists
			// with whatever entries were added before the failure.
			Util.handleException(e);
		}
	}
	

	//Create an indicator based on the short name
	public static synchronized BaseIndicator createIndicator(String shortName) {
		
		// Static synchronized, so calls lock on IndicatorUtil.class and only one indicator is
		// built at a time; load does not take that lock. Lower-panel names, including WCCI, are
		// checked with separate if statements, so each comparison runs even after a match. The
		// short names differ from one another even ignoring case, so at most one of them sets tmp.
		try {
			
			// Holds the lower-panel match; if it is still null after all the lower-panel checks,
			// control goes to the over-candle and average branch.
			BaseIndicator tmp = null;
			
			//LOWER PANEL
			
			//Accumulation/Distribution Indicator
			if(shortName.equalsIgnoreCase("AD"))
				tmp = new IndicatorAD("AD", "(A/D) Accumulation/Distribution Indicator");

			//Chaikin A/D Oscillator
			if(shortName.equalsIgnoreCase("ADOC"))
				tmp = new IndicatorADOC("ADOC", "(ADOC) Chaikin A/D Oscillator");
			
			//Average Directional Movement Index
			if(shortName.equalsIgnoreCase("ADX"))
				tmp = new IndicatorADX("ADX", "(ADX)Average Directional Movement Index");
			
			//Absolute Price Oscillator
			if(shortName.equalsIgnoreCase("APO"))
				tmp = new IndicatorAPO("APO", "(APO) Absolute Price Oscillator");
			
			//Aroon
			if(shortName.equalsIgnoreCase("AROON"))
				tmp = new IndicatorAROON("AROON", "(ARRON) Aroon");
			
			//Aroon Oscillator
			if(shortName.equalsIgnoreCase("AROONOC"))
				tmp = new IndicatorAROONOC("AROONOC", "(ARRONOC) Aroon Oscillator");
			
			//Awesome
			if(shortName.equalsIgnoreCase("AWESOME"))
				tmp = new IndicatorAWESOME("AWESOME", "(AWESOME) Awesome");
			
			//Balance of Power
			if(shortName.equalsIgnoreCase("BOP"))
				tmp = new IndicatorBOP("BOP", "(BOP) Balance of Power");
		
			//Commodity Channel Index
			if(shortName.equalsIgnoreCase("CCI"))
				tmp = new IndicatorCCI("CCI", "(CCI) Commodity Channel Index");
		 
			//Detrend
			if(shortName.equalsIgnoreCase("DET"))
				tmp = new IndicatorDET("DET", "(DET) Detrended");
		
			//Excelerator
			if(shortName.equalsIgnoreCase("EXCEL"))
				tmp = new IndicatorEXCELERATOR("EXCEL", "(EXCEL) Excelerator");
			
			//Moving Average Convergence/Divergence
			if(shortName.equalsIgnoreCase("MACD"))
				tmp = new IndicatorMACD("MACD", "(MACD) Moving Average Convergence/Divergence");
			
			//Relative Strength Index
			if(shortName.equalsIgnoreCase("RSI"))
				tmp = new IndicatorRSI("RSI", "(RSI) Relative Strength Index");
			
			//Volume
			if(shortName.equalsIgnoreCase("Volume"))
				tmp = new IndicatorVolume("Volume", "(VOL) Volume");
			
			
			//Range
			
			//Average True Range
			if(shortName.equalsIgnoreCase("ATR"))
				tmp = new IndicatorATR("ATR", "(ATR) Average True Range");
			
			//Average True Range Normalized
			if(shortName.equalsIgnoreCase("ATRN"))
				tmp = new IndicatorNormalizedATR("ATRN", "(ATR) Average True Range Normalized");
		
			//True Range
			if(shortName.equalsIgnoreCase("TR"))
				tmp = new IndicatorTrueRange("TR", "(TR) True Range");
			
		
			//Cycle
			
			//Hilbert Dominant Cycle Period
			if(shortName.equalsIgnoreCase("HDCP"))
				tmp = new IndicatorHilbertDominantCyclePeriod("HDCP", "(HDCP) Hilbert Dominant Cycle Period");
			
			//Hilbert Dominant Cycle Phase
			if(shortName.equalsIgnoreCase("HDCPhase"))
				tmp = new IndicatorHilbertDominantCyclePhase("HDCPhase", "(HDCPhase) Hilbert Dominant Cycle Phase");
			
			//Hilbert Phasor Components
			if(shortName.equalsIgnoreCase("HPC"))
				tmp = new IndicatorHilbertPhasorComponents("HPC", "(HPC) Hilbert Phasor Components");
		
			//Hilbert Sine Wave
			if(shortName.equalsIgnoreCase("HSW"))
				tmp = new IndicatorHilbertSineWave("HSW", "(HSW) Hilbert Sine Wave");
		
			//Hilbert Instantaneous Trendline
			if(shortName.equalsIgnoreCase("HIT"))
				tmp = new IndicatorHilbertInstantaneousTrendline("HIT", "(HIT) Hilbert Instantaneous Trendline");
			
			//Hilbert Trend Cycle Mode
			if(shortName.equalsIgnoreCase("HTCM"))
				tmp = new IndicatorHilbertTrendCycleMode("HTCM", "(HTCM) Hilbert Trend Cycle Mode");
			
			
			//Momentum
			
			//Momentum
			if(shortName.equalsIgnoreCase("MOM"))
				tmp = new IndicatorMomentum("MOM", "(MOM) Momentum");
			
			//Chande Momemtum
			if(shortName.equalsIgnoreCase("CMOM"))
				tmp = new IndicatorChandeMomentum("CMOM", "(CMOM) Chande Momemtum");
			
			
			//Directional
			
			//Plus Directional
			if(shortName.equalsIgnoreCase("PLUS"))
				tmp = new IndicatorPlusDirectional("PLUS", "(PLUS) Plus Directional");
			
			//Plus Directional Movement
			if(shortName.equalsIgnoreCase("PLUSM"))
				tmp = new IndicaotrPlusDirectionalMovement("PLUSM", "(PLUSM) Plus Directional Movement");
			
			
			//Change
			
			//Rate of Change
			if(shortName.equalsIgnoreCase("ROC"))
				tmp = new IndicatorROC("ROC", "(ROC) Rate of Change");
			
			//Rate of Change Percentage
			if(shortName.equalsIgnoreCase("ROCP"))
				tmp = new IndicatorROCP("ROCP", "(ROCP) Rate of Change Percentage");
			
			//Rate of Change Ratio
			if(shortName.equalsIgnoreCase("ROCR"))
				tmp = new IndicatorROCR("ROCR", "(ROCR) Rate of Change Ratio");
			
			//Rate of Change Ratio Scaled
			if(shortName.equalsIgnoreCase("ROCR100"))
				tmp = new IndicatorROCR100("ROCR100", "(ROCR100) Rate of Change Ratio Scaled");
			
			
			//Line
			
			//Regression Angle
			if(shortName.equalsIgnoreCase("REGA"))
				tmp = new IndicatorLinearRegressionAngle("REGA", "(REGA) Regression Angle");
			
			//Regression Intercept
			if(shortName.equalsIgnoreCase("REGI"))
				tmp = new IndicatorLinearRegressionIntercept("REGI", "(REGI) Regression Intercept");
			
			//Regression Slope
			if(shortName.equalsIgnoreCase("REGS"))
				tmp = new IndicatorLinearRegressionSlope("REGS", "(REGS) Regression Slope");
			
	
			//Oscillator
			
			//Stochastic
			if(shortName.equalsIgnoreCase("STOCH"))
				tmp = new IndicatorSTOCH("STOCH", "(STOCH) Stochastic");
			
			//Stochastic Fast
			if(shortName.equalsIgnoreCase("STOCHF"))
				tmp = new IndicatorSTOCHF("STOCHF", "(STOCHF) Stochastic Fast");
			
			//Stochastic Relative Strength Index
			if(shortName.equalsIgnoreCase("STOCHRSI"))
				tmp = new IndicatorSTOCHRSI("STOCHRSI", "(STOCHRSI) Stochastic Relative Strength Index");
			
			
			//Volatility
			
			//Volatility Close to Close
			if(shortName.equalsIgnoreCase("VCTC"))
				tmp = new IndicatorCTC("VCTC", "(VCTC) Volatility Close to Close");
			
			//Volatility Close to Open
			if(shortName.equalsIgnoreCase("VCTO"))
				tmp = new IndicatorCTO("VCTO", "(VCTO) Volatility Close to Open");
			
			//Volatility Open to Close
			if(shortName.equalsIgnoreCase("VOTC"))
				tmp = new IndicatorOTC("VOTC", "(VOTC) Volatility Open to Close");
			

			//Volatility Rogers Satchell
			if(shortName.equalsIgnoreCase("VRS"))
				tmp = new IndicatorRogers("VRS", "(VRS) Volatility Rogers Satchell");
			
			//Volatility Yang Zhang
			if(shortName.equalsIgnoreCase("VYZ"))
				tmp = new IndicatorYangZhang("VYZ", "(VYZ) Volatility Yang Zhang");
			
			//Williams %R
			if(shortName.equalsIgnoreCase("W%R"))
				tmp = new IndicatorWilliams("W%R", "(W%R) Williams %R");
			
			
			//These are muliple indiators
			
			//Volume and Volatility
			if(shortName.equalsIgnoreCase("V V"))
				tmp = new IndicatorVolumeAndVolatility("V V", "(VV) Volume and Volatility");
			
			//Volatility Chanel
			if(shortName.equalsIgnoreCase("VChanel"))
				tmp = new IndicatorVolatilityChanel("VChanel", "(VC) Volatility Chanel");
				
			//Volatility
			if(shortName.equalsIgnoreCase("Volatility"))
				tmp = new IndicatorVolatility("Volatility", "(V) Volatility");
			
			//Safeday woodie
			if(shortName.equalsIgnoreCase("WCCI"))
				tmp = new IndicatorWoodies("WCCI", "Woodies CCI");


			//everything above gets a panel size parameter
			if(tmp != null) {
				
				// Only lower-panel indicators get the panel size parameter. For example, "rsi"
				// matches "RSI" ignoring case, builds IndicatorRSI named "RSI", and gets the
				// parameter before being returned; "sma" instead returns IndicatorSma straight
				// from the other branch without it.
				tmp.addPanelSizeParameter();
				
				// The name passed to the constructor is the fixed string from the branch, not the
				// caller's spelling, so "rsi" still gives an indicator named "RSI".
				return tmp;
			
			//UPPER PANEL
				
			} else {
	
				//Bollinger Bands
				if(shortName.equalsIgnoreCase("Bollinger Bands"))
					return new IndicatorBolllinger("Bollinger Bands", "Bollinger (BOL)");
	
				//Ichimoku Cloud
				if(shortName.equalsIgnoreCase("Ichimoku Cloud"))
					return new IndicatorIchimoku("Ichimoku Cloud", "Ichimoku (IC)");
			
				//Pivot Points
				if(shortName.equalsIgnoreCase("Pivot Points"))
					return new IndicatorPivot("Pivot Points", "Pivot (P)");
			
				//Parabolic SAR
				if(shortName.equalsIgnoreCase("SAR"))
					return new IndicatorSar("SAR", "Parabolic SAR (SAR)");
			
				//Volume
				if(shortName.equalsIgnoreCase("Volume Upper"))
					return new IndicatorVolumeUpper("Volume Upper", "Volume (VOL)");
			
				//Volume Weighted Average Price
				if(shortName.equalsIgnoreCase("VWAP"))
					return new IndicatorVWAPUpper("VWAP", "Volume Weighted Average Price (VWAP)");
			

				//Average Price
				if(shortName.equalsIgnoreCase("AvgP"))
					return new IndicatorAveragePrice("AvgP", "Average Price (AvgP)");
			
				
				//Linear Regression
				if(shortName.equalsIgnoreCase("REG"))
					return new IndicatorLinearRegression("REG", "Regression (REG)");
			
				//Median Price
				if(shortName.equalsIgnoreCase("MedianP"))
					return new IndicatorMedianPrice("MedianP", "Median Price (MedianP)");
			
				//Mid Price
				if(shortName.equalsIgnoreCase("MidP"))
					return new IndicatorMidPrice("MidP", "Mid Price (MidP)");
			
				//Time Series Forecast
				if(shortName.equalsIgnoreCase("TSF"))
					return new IndicatorTSF("TSF", "Time Series Forecast (TSF)");
			
				//Typical Price
				if(shortName.equalsIgnoreCase("TP"))
					return new IndicatorTypicalPrice("TP", "Typical Price (TP)");
				
				//Weighted Close
				if(shortName.equalsIgnoreCase("WC"))
					return new IndicatorWeightedClose("WC", "Weighted Close (WAP)");
				
				//SMOOTHING
				
				//Simple Moving Average
				if(shortName.equalsIgnoreCase("SMA"))
					return new IndicatorSma("SMA", "Simple Moving Average");
				
				//Exponential Moving Average
				if(shortName.equalsIgnoreCase("EMA"))
					return new IndicatorEma("EMA", "Exponential Moving Average");
				
				//Double Exponential Moving Average
				if(shortName.equalsIgnoreCase("DEMA"))
					return new IndicatorDema("DEMA", "Double Exponential Moving Average");
				
				//Kaufman Adaptive Moving Average
				if(shortName.equalsIgnoreCase("KAMA"))
					return new IndicatorKama("KAMA", "Kaufman Adaptive Moving Average");
				
				//MESA Adaptive Moving Average
				if(shortName.equalsIgnoreCase("MAMA"))
					return new IndicatorMama("MAMA", "MESA Adaptive Moving Average");
				
				//Triple Exponential Moving Average (T3)
				if(shortName.equalsIgnoreCase("T3"))
					return new IndicatorT3("T3", "Triple Exponential Moving Average (T3)");
				
				//Triple Exponential Moving Average
				if(shortName.equalsIgnoreCase("TEMA"))
					return new IndicatorTema("TEMA", "Triple Exponential Moving Average");
				
				//Triangular Moving Average
				if(shortName.equalsIgnoreCase("TRIMA"))
					return new IndicatorTrima("TRIMA", "Triangular Moving Average");
				
				//Weighted Moving Average
				if(shortName.equalsIgnoreCase("WMA"))
					return new IndicatorWma("WMA", "Weighted Moving Average");
				
				//Special Indicators - depending on label
				
				//Safeday dot
				if(shortName.equalsIgnoreCase("DOT"))
					return new IndicatorDot("DOT", "SafeDay Dot");
								
				// Reached when no branch matched, for example "Fibonacci", which is a drawing, or
				// an empty string; callers get null and must check for it.
				return null;
			}
		} catch(Exception e) {
			// A null shortName throws NullPointerException at the first equalsIgnoreCase call and
			// ends up here. An exception from a constructor or from addPanelSizeParameter also
			// ends up here.
			Util.handleException(e);
			// A failed build and an unknown name both give null, so callers cannot tell the two
			// apart from the return value.
			return null;
		}
	}
}
