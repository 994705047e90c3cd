package com.evvetia.tradehawk.quantitative.backtesting;

import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics;
import com.evvetia.tradehawk.quantitative.statistics.StrategyStatisticsObj;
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

public class Test {

	public static void main(String[] args) {
		
		final String TICKER = "QQQ";

		/* Load User Settings */
		Util.userSettings.loadSettings();

		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd"); // date format setup
        Calendar c = Calendar.getInstance();
        
        c.add(Calendar.DAY_OF_YEAR, -365); // set how many days to turn back to the current date
        OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory("QQQ", "daily", sformatter.format( c.getTime() ));
        
		/* Volatility Methods Parameters*/
		VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
		vol.init(rec); // initiate with holding data structure
		
		/* Get Volatility Data Structure*/
		VolatilityMethods getVol = new VolatilityMethods();
		ArrayList<Double> yang_zhang = getVol.getYangZhang(vol);
		
		/* Numerical Backtesting */
		getNumericalBackTest(vol, yang_zhang);
		
	}
	
	public static synchronized void getNumericalBackTest(VolatilityMethodsParameters vol,  ArrayList<Double> volatility){

		/* Set and Load Parameters */
		BacktestingParameters bp = new BacktestingParameters();
		bp.setQ(0.00);
		bp.setMu(0.01);
		bp.setRisk_premium(0.2);
		bp.setRolling_limit(21);
		bp.setTrade_duration(90);
		bp.setProfit_target(0.5);
		bp.setInitial_capital(1000);
		ArrayList<String> option_types = new ArrayList<String>();
		option_types.add("Put");
		option_types.add("Call");
		bp.setOption_type(option_types);
		ArrayList<String> option_sides = new ArrayList<String>();
		option_sides.add("Long");
		option_sides.add("Long");
		bp.setOption_side(option_sides); 
		bp.setVol(volatility);
		ArrayList<Double> deltas = new ArrayList<Double>();
		deltas.add(-0.5);
		deltas.add(0.5);
		bp.setDeltas(deltas);
		
		ArrayList<Double> open_slice = new ArrayList<Double>();
		ArrayList<Double> high_slice = new ArrayList<Double>();
		ArrayList<Double> low_slice = new ArrayList<Double>();
		ArrayList<Double> close_slice = new ArrayList<Double>();
		
		// Starts at index 30, so the first 30 bars are left out of the price slices, and the loop
		// stops one short of the last bar. The OHLC arrays built below start at index 0, so the
		// two sets are not aligned.
		for (int i = 30; i < vol.getClose().size() - 1; i++) { 
			open_slice.add(vol.getOpen().get(i));
			high_slice.add(vol.getHigh().get(i));
			low_slice.add(vol.getLow().get(i));
			close_slice.add(vol.getClose().get(i));
		}
		
		bp.setOpen_prices(open_slice);
		bp.setHigh_prices(high_slice);
		bp.setLow_prices(low_slice);	
		bp.setClose_prices(close_slice);
		
		/* Get OHLC Slice */
		Helpers.OHLC h_ohlc = new Helpers.OHLC();
		
		for (int i = 0; i < 4; i++) { // loop through each stock data structure
			// Each array holds size() - 1 entries, so the most recent bar is left out, matching
			// the slice loop above.
			double temp[] = new double[vol.getClose().size() - 1];
			if (i == 0) { // check to see if its open
				for (int j = 0; j < vol.getClose().size() - 1; j++) {
					temp[j] = vol.getOpen().get(j); // add open to temp[]
				}
				h_ohlc.setOpen(temp); // set open to OHLC open
			} else if (i == 1) { // check to see if its high
				for (int j = 0; j < vol.getClose().size() - 1; j++) {
					temp[j] = vol.getHigh().get(j); // add high to temp[]
				}
				h_ohlc.setHigh(temp); // set high to OHLC high
			} else if (i == 2) { // check to see if it's low
				for (int j = 0; j < vol.getClose().size() - 1; j++) {
					temp[j] = vol.getLow().get(j); // add low to temp[]
				}
				h_ohlc.setLow(temp); // set low to OHLC low
			} else { // else it's close
				for (int j = 0; j < vol.getClose().size() - 1; j++) {
					temp[j] = vol.getClose().get(j); // add close to temp[]
				}
				h_ohlc.setClose(temp);  // set close to OHLC close
			}
		} // end for I

		/* Get Volatility Slice */
		double temp[] = new double[vol.getClose().size() - 1];
		// Copies bp.getVol().size() entries into an array of close size - 1; a volatility list
		// longer than that throws ArrayIndexOutOfBoundsException.
		for (int j = 0; j < bp.getVol().size(); j++) {
			temp[j] = bp.getVol().get(j); // add volatility to temp[]
		}
		h_ohlc.setVol(temp); // set volatility to OHLC volatility

		/* Fetch Technical Indicators for Trade Bot */
		bp.setTrigger_count(2); // determines the number of triggers to check for
		bp.setTrigger_indicator(new String[] { "RSI", "RSI", "VOL" }); // passes the math model to be used
		
		/* Build Indicators */
		bp.setIndicator_arr(Helpers.fetchIndicators(h_ohlc, bp.getTrigger_indicator(), bp.getRisk_premium(), 20));
		
		/* Trade Parameters */
		bp.setOpen_trigger_logic(new String[] { "And", "And" }); // logic (And/Or) joining the open trigger checks
		// Entries match setTrigger_indicator by position: the first RSI above 45, the second RSI
		// below 55, and VOL below 0.2.
		bp.setOpen_trigger_compare(new String[] { "Greater", "Less", "Less" }); // set how the trigger will compare its reading to the value defined in "setOpen_trigger"
		bp.setOpen_trigger(new double[] { 45, 55, 0.2 }); // set the triggers to check on each open of a trade
		bp.setClose_trigger_logic(new String[] { "And", "And" }); // logic (And/Or) joining the close trigger checks
		// Entries match by position in the same way: the first RSI below 30, the second RSI above
		// 70, and VOL above 0.5.
		bp.setClose_trigger_compare(new String[] { "Less", "Greater", "Greater" }); // set how the trigger will compare its reading to the value defined in "setClose_trigger"
		bp.setClose_trigger(new double[] { 30, 70, 0.5 }); // set the triggers to check on each close of a trade
		
		NumericalBacktest b = new NumericalBacktest();
		BacktestObj bt = b.getOptionsBacktest(bp);
		
		System.out.println("Win Rate: " + bt.getWin_rate());
		System.out.println("Trade Occurances: " + bt.getTrade_occurances());

		/* Get PNL Statistics */
		StrategyStatistics s = new StrategyStatistics();
		ArrayList<Double> benchmark = new ArrayList<Double>(); // empty buy/hold benchmark
		// Index 3 of the pnl lists is used as the strategy series; the benchmark is empty and the
		// trade duration is passed as the period.
		StrategyStatisticsObj ss = s.getStrategyStatistics(bt.getPnl().get(3), benchmark, bp.getTrade_duration()); // get only pnl from bt
		
		/* Add Statistics to bt */
		bt.setSharpe_ratio(ss.getSharpe_ratio()); 
		bt.setSortino_ratio(ss.getSortino_ratio());
		bt.setMax_drawdown(ss.getMax_drawdown());
		bt.setCalmar_ratio(ss.getCalmar_ratio());

		/* Printline Statistics */
		System.out.println("Max Drawdown: " + bt.getMax_drawdown());
		
		/* Call Charts */
		LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Numerical Backtest", bt.getPnl(), false);
		chart1.pack( );          
		RefineryUtilities.centerFrameOnScreen( chart1 );          
		chart1.setVisible( true );
		
		LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Technical Indicators", bp.getIndicator_arr(), false);
		chart2.pack( );          
		RefineryUtilities.centerFrameOnScreen( chart2 );          
		chart2.setVisible( true );
		
		// One series per ratio, in this order: Sharpe, Sortino, Calmar.
		ArrayList<ArrayList<Double>> T = new ArrayList<ArrayList<Double>>();
		T.add(bt.getSharpe_ratio());
		T.add(bt.getSortino_ratio());
		T.add(bt.getCalmar_ratio());
		LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Numerical Backtest Statistics", T, false);
		chart3.pack( );          
		RefineryUtilities.centerFrameOnScreen( chart3 );          
		chart3.setVisible( true );
		
	}
	
}
