package com.evvetia.tradehawk.backtesting;

import java.util.ArrayList;

/**
 * 
 * Backtesting Engine for Stocks and Futures. 
 *
 * Results of backtests are NOT indicative of future results. Use for educational and research purposes ONLY!
 * 
 */


public class AnalyticBacktest {
	
	/*-----------------
	 * PnL Estimate Functions
	 -----------------*/
	
	private double getLongPnL(double entry, double exit){
		// Returns the per-share gain of a long trade, positive when the exit is above the entry.
		// For example, entry 50 and exit 53 give 3.
		double result = 0; 
		result = exit - entry; 
		return result; 
	}
		
	/**
	 * Returns the per-share gain of a short trade, positive when the exit is below the entry. For
	 * example, entry 50 and exit 47 give 3.
	 */
	private double getShortPnL(double entry, double exit){
		double result = 0; 
		result = (entry - exit);
		return result; 
	}
	
	/*-----------------
	 * Analytic Backtesting
	 -----------------*/
	
	/**
	 * Backtests a stock by trading price crossings of an indicator. 
	 * 
	 * @param prices: Stock Prices
	 * @param indicator: Statistical or Technical Indicator
	 * @param initial_wealth: Starting value of the PnL curve. 
	 * @param period: Holding Period
	 * @param lot_size: Number of lots traded, 100 shares each. 
	 * @param contrarian: Borrow from Contrarian trading
	 * @return PnL curve, starting with initial_wealth
	 */
	public synchronized ArrayList<Double> getStockBacktest(ArrayList<Double> prices, double[] indicator, double initial_wealth, int period, int lot_size, boolean contrarian){
		
		// Only one position can be open at a time, so the entry and exit checks below require the
		// other side to be flat.
		double long_entry=0, short_entry=0, long_exit=0, short_exit=0;
		boolean long_position=false, short_position=false;
		ArrayList<Double> pnl = new ArrayList<Double>(); 
		pnl.add(initial_wealth); 
		
		// In contrarian mode the code goes long on a close above the indicator and short on a
		// close below it. The other branch reverses this.
		if(contrarian){
			// Price i is compared with indicator[i-period], so the indicator must hold at least
			// prices.size()-period values.
			for(int i=period; i<prices.size(); i++){
				double trade_result=0; 
				if((prices.get(i) > indicator[i-period]) && (long_position == false) && (short_position == false)){
					long_entry = prices.get(i);
					long_position = true; 
				}
				if((prices.get(i) < indicator[i-period]) && (long_position==true) && (short_position==false)){
					long_exit = prices.get(i);
					long_position = false; 
					trade_result = getLongPnL(long_entry, long_exit); 
				}
				// This runs after the long exit on the same bar, so a bar that closes a long can
				// open a short straight away.
				if((prices.get(i) < indicator[i-period]) && (long_position==false) && (short_position==false)){
					short_entry = prices.get(i);
					short_position = true; 
				}
				if((prices.get(i) > indicator[i-period]) && (long_position==false) && (short_position==true)){
					short_exit = prices.get(i);
					short_position = false; 
					trade_result = getShortPnL(short_entry, short_exit); 
				}
				// A flat bar and a trade that breaks exactly even both carry the previous equity
				// forward. pnl.get(i-period) is the last value added, because pnl already holds
				// one value per bar processed plus the initial wealth.
				if(trade_result != 0){
					// Each lot is 100 shares. For example, a 2.5 move with 3 lots adds 2.5*3*100 =
					// 750.
					pnl.add(pnl.get(i-period) + (trade_result*lot_size*100)); 
				}else{
					pnl.add(pnl.get(i-period)); 
				}
			}
		}else{ //Based off of Mean Reversion
			
			for(int i=period; i<prices.size(); i++){
				double trade_result=0; 
				if((prices.get(i) < indicator[i-period]) && (long_position == false) && (short_position == false)){
					long_entry = prices.get(i);
					long_position = true; 
				}
				if((prices.get(i) > indicator[i-period]) && (long_position==true) && (short_position==false)){
					long_exit = prices.get(i);
					long_position = false; 
					trade_result = getLongPnL(long_entry, long_exit); 
				}
				if((prices.get(i) > indicator[i-period]) && (long_position==false) && (short_position==false)){
					short_entry = prices.get(i);
					short_position = true; 
				}
				if((prices.get(i) < indicator[i-period]) && (long_position==false) && (short_position==true)){
					short_exit = prices.get(i);
					short_position = false; 
					trade_result = getShortPnL(short_entry, short_exit); 
				}
				if(trade_result != 0){
					pnl.add(pnl.get(i-period) + (trade_result*lot_size*100)); 
				}else{
					pnl.add(pnl.get(i-period)); 
				}
			}		
		}

		
		return pnl; 
		
	}

}
