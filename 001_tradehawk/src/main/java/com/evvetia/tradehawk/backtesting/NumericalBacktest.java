/*
 * Backtests multi-leg option positions priced with Black-Scholes. getOptionBacktest walks the
 * prices from index period. On each bar where price differs from the indicator, it estimates
 * implied volatility, finds each leg's strike by delta with approxStrike and replays up to period
 * prices through getBacktestSimulation. The legs' daily changes are added to a wealth curve. Legs
 * come from the public lists deltas, option_type and option_side, read at the same index, and
 * approxStrike reads ohlc at the bar index and trade_duration, so all of these must be set before
 * a backtest runs.
 */
package com.evvetia.tradehawk.backtesting;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;

import java.util.ArrayList;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * 
 * Numerical Backtesting of option strategies, priced with Black-Scholes. 
 *
 */


public class NumericalBacktest {
	
	private BlackScholes bs = new BlackScholes(); 
	
	/*-----------------
	 * Utility Functions
	 -----------------*/
	
	private double getLongPnL(double entry, double exit){
		// Long value change: entry 2.00 and exit 2.50 give 0.50.
		double result = 0; 
		result = exit - entry; 
		return result; 
	}
		
	/**
	 * Mirror of the long case: a short gains when the price falls, so 2.00 to 2.50 gives -0.50.
	 */
	private double getShortPnL(double entry, double exit){
		double result = 0; 
		result = (entry - exit);
		return result; 
	}
	
	/**
	 * Estimates the implied volatility of a stock as the absolute regression beta of its
	 * log returns against those of SPY, scaled by the VIX value at the given index. 
	 * 
	 * @param stock stock prices
	 * @param spy SPY prices
	 * @param vix volatility series
	 * @param index index into vix
	 * @return implied volatility estimate
	 */
	public synchronized double getImpliedVolEstimate(ArrayList<Double> stock, ArrayList<Double> spy, ArrayList<Double> vix, int index){
		
		VolatilityMethods vm = new VolatilityMethods(); 
		ArrayList<Double> log_stock = vm.getLogReturn(stock);
		ArrayList<Double> log_spy = vm.getLogReturn(spy); 
		
		// Rows are filled for each stock log return; log_spy must hold at least as many entries as
		// log_stock.
		double[][] data = new double[stock.size()][2]; 
		SimpleRegression regression = new SimpleRegression(); 
		for(int i=0; i<log_stock.size(); i++){
			data[i][0] = log_spy.get(i); 
			data[i][1] = log_stock.get(i);  
		}
		
		regression.addData(data);  
		double beta = regression.getSlope();  
		// The regression covers the whole lists passed in, and index only picks the vix value. A
		// beta of -1.5 with a vix value of 0.3 gives 0.45.
		double ivol = Math.abs(beta)*vix.get(index); 
		
		return ivol; 
		
	}
	
	/*-----------------
	 * Option Backtesting & Greek Calculations
	 -----------------*/
	
	
	public ArrayList<Double> ohlc = new ArrayList<Double>(); //Assigned at Runtime
	/**
	 * Target delta of each leg, parallel to option_type and option_side; getOptionBacktest prices
	 * one leg per entry.
	 */
	public ArrayList<Double> deltas = new ArrayList<Double>(); //Assigned at runtime
	/**
	 * Compared ignoring case with Call and Put. Any other value gives approxStrike no search and
	 * getBacktestSimulation an empty list.
	 */
	public ArrayList<String> option_type = new ArrayList<String>(); //Assigned at runtime
	public ArrayList<String> option_side = new ArrayList<String>(); //assigned at runtime
	/**
	 * Days to expiry for the strike search, turned into years by dividing by 365.
	 */
	public int trade_duration = 0; 	

	/**
	 * Bisection search for the strike whose Black-Scholes delta matches the requested delta. 
	 * If the strike has not been found within max_iteration steps, 0 is returned. 
	 * 
	 * @param ivol Implied Volatility
	 * @param deltas_index Index into deltas and option_type
	 * @param prices_index Index into ohlc
	 */
	public synchronized double approxStrike(double ivol, int deltas_index, int prices_index){
		
		int count=0; 
		int max_iteration = 100; 
		// Starting at 0, the search loop is skipped when the target delta is within 0.001 of zero,
		// and the strike left in p is returned.
		double area=0; 
		// Searches spot plus or minus three standard deviations over trade_duration: spot 100,
		// ivol 0.2 and 365 days give 100 ± 60, a range of 40 to 160.
		double lower_bound = ohlc.get(prices_index)-3*(ohlc.get(prices_index)*ivol*Math.sqrt((double)trade_duration/365)); 
		double upper_bound = ohlc.get(prices_index)+3*(ohlc.get(prices_index)*ivol*Math.sqrt((double)trade_duration/365)); 
		
		//Black-Scholes Parameters
		BlackScholesParameters p = new BlackScholesParameters(); 
		p.days = (double)trade_duration/365;
		p.stock_price = ohlc.get(prices_index); 
		p.implied_volatility = ivol; 
		
		
		if(option_type.get(deltas_index).compareToIgnoreCase("Call") == 0){
			while((Math.abs(deltas.get(deltas_index) - area) > 0.001) && count < max_iteration){
			
				p.strike_price = ((lower_bound + upper_bound)/2);
				area = bs.firstOrderCallGreeks(p).call_delta; 
					
				// Call delta falls as the strike rises, so a delta below target means the strike
				// is too high and the upper bound comes down.
				if(area < deltas.get(deltas_index)){
					upper_bound = p.strike_price; 
				}
				if(area > deltas.get(deltas_index)){
					lower_bound = p.strike_price;
				}
			count++; 
			}
		}
		if(option_type.get(deltas_index).compareToIgnoreCase("Put") == 0){
			while((Math.abs(deltas.get(deltas_index) - area) > 0.001) && count < max_iteration){
				
				p.strike_price = ((lower_bound + upper_bound)/2);
				
				area = bs.firstOrderPutGreeks(p).put_delta; 
				
				// Put delta also falls, from near 0 toward -1, as the strike rises, so the bounds
				// move as for calls.
				if(area < deltas.get(deltas_index)){
					upper_bound = p.strike_price; 
				}
				if(area > deltas.get(deltas_index)){
					lower_bound = p.strike_price;
				}
				
				count++; 
			}
		}
		
		// count reaches max_iteration only when a search used every step without matching the
		// delta within 0.001.
		if(count >= max_iteration){
			return 0; 
		}
		
		return p.strike_price; 
	}
	
	/**
	 * Simulates the daily PnL of a single option position over the given prices. 
	 * Strike and implied volatility are held constant. 
	 * @param prices
	 * @param strike
	 * @param ivol
	 * @param period
	 * @param option_type
	 * @param option_side
	 */
	public synchronized ArrayList<Double> getBacktestSimulation(ArrayList<Double> prices, double strike, double ivol, int period, String option_type, String option_side){
		
		ArrayList<Double> pnl = new ArrayList<Double>(); 
		
		// Black Scholes Parameters
		BlackScholesParameters P = new BlackScholesParameters();
		P.days = (double)period/365;
		P.strike_price = strike;
		P.implied_volatility = ivol; 
		P.stock_price = prices.get(0); 
				
		if(option_type.compareToIgnoreCase("Call") == 0){
			double exit=0;
			P.stock_price = prices.get(0);
			double entry = bs.getCallPrice(P);
			// Each day records the change from the previous day's option price, so the list holds
			// daily increments that sum to the total change. With period 3 the entry is priced at
			// 3/365, days 1 and 2 at 2/365 and day 3 at 1/365, since the update below runs after
			// each pricing.
			P.days = (double)(period-1)/365;
			pnl.add(0.0); //No PnL on the entry day
			for(int i=1; i<prices.size(); i++){
				// Time reaches zero only on day period+1, which needs more than period+1 prices;
				// it is then replaced by 0.01 years.
				if(P.days == 0){
					P.days = 0.01;
				}
				P.stock_price = prices.get(i);
				if(option_side.compareToIgnoreCase("Long") == 0){
					exit = bs.getCallPrice(P);
					pnl.add(getLongPnL(entry, exit));
					entry = exit; 
				}else{ //Short
					exit = bs.getCallPrice(P);
					pnl.add(getShortPnL(entry, exit));
					entry = exit; 
				}
				P.days = (double)(period-i)/365;
			}
		}
		if(option_type.compareToIgnoreCase("Put") == 0){
			double exit=0;
			P.stock_price = prices.get(0);
			double entry = bs.getPutPrice(P);
			P.days = (double)(period-1)/365;
			pnl.add(0.0); //No PnL on the entry day
			for(int i=1; i<prices.size(); i++){
				if(P.days == 0){
					P.days = 0.01;
				}
				P.stock_price = prices.get(i);
				if(option_side.compareToIgnoreCase("Long") == 0){
					exit = bs.getPutPrice(P);
					pnl.add(getLongPnL(entry, exit));
					entry = exit; 
				}else{ //Short
					exit = bs.getPutPrice(P);
					pnl.add(getShortPnL(entry, exit));
					entry = exit; 
				}
				P.days = (double)(period-i)/365;
			}
		}
		
		return pnl; 
	}

	/**
	 * Returns a wealth curve starting at initial_wealth with one more value per bar from index
	 * period on; each option day adds the legs' summed change times lot_size times 10.
	 */
	public synchronized ArrayList<Double> getOptionBacktest(ArrayList<Double> prices, ArrayList<Double> spy, ArrayList<Double> vix, double[] indicator, double initial_wealth, int period, int lot_size, boolean contrarian){
		
		boolean trade=false; 
		ArrayList<Double> pnl = new ArrayList<Double>(); 
		pnl.add(initial_wealth);
		
		
		// Both branches open the same legs whenever price is above or below the indicator;
		// contrarian only changes which comparison is tested first. A bar where price equals the
		// indicator adds the previous value with no trade.
		if(contrarian){
			int i=period;
			while(i<prices.size()){
				double trade_result=0; 
				if(prices.get(i) > indicator[i-period]){
					trade = true; 
					double ivol = getImpliedVolEstimate(prices, spy, vix, i);
					
					ArrayList<ArrayList<Double>> backtest_results = new ArrayList<ArrayList<Double>>();
					ArrayList<Double> temp = new ArrayList<Double>();
					// The simulation replays up to period prices starting at bar i, stopping at the
					// end of the prices.
					for(int k=0; k<period && i+k<prices.size(); k++){
						temp.add(prices.get(i+k));
					}
					//Pricing curve
					for(int j=0; j<deltas.size(); j++){
						double strike = approxStrike(ivol, j, i); 
						ArrayList<Double> backtest = getBacktestSimulation(temp, strike, ivol, period, option_type.get(j), option_side.get(j)); 
						backtest_results.add(backtest);
					}
					
					// Sums the legs day by day; Call or Put legs each return as many values as
					// temp holds, and get(0) needs at least one entry in deltas.
					for(int j=0; j<backtest_results.get(0).size(); j++){
						for(int k=0; k<backtest_results.size(); k++){
							trade_result += backtest_results.get(k).get(j);
						}
						// The curve holds i-period+1 values here, so pnl.get(i-period) is always
						// its last value: at i=20 with period 20 it is initial_wealth.
						pnl.add(pnl.get(i-period) + (trade_result*lot_size*10)); 
						// i advances with each simulated day, so bars covered by a trade are not
						// tested again, and the method returns as soon as the prices run out.
						i++; 
						if(i >= prices.size()){
							return pnl; 
						}	
						trade_result =0; 
					}
				}
				// After a trade this test reads the bar after the simulated window, so one loop
				// pass can run two trades back to back.
				if(prices.get(i) < indicator[i-period]){
					trade = true;
					double ivol = getImpliedVolEstimate(prices, spy, vix, i);
					ArrayList<ArrayList<Double>> backtest_results = new ArrayList<ArrayList<Double>>();
					ArrayList<Double> temp = new ArrayList<Double>();
					for(int k=0; k<period && i+k<prices.size(); k++){
						temp.add(prices.get(i+k));
					}
					//Pricing curve
					for(int j=0; j<deltas.size(); j++){
						double strike = approxStrike(ivol, j, i); 
						ArrayList<Double> backtest = getBacktestSimulation(temp, strike, ivol, period, option_type.get(j), option_side.get(j)); 
						backtest_results.add(backtest);
					}
					for(int j=0; j<backtest_results.get(0).size(); j++){
						for(int k=0; k<backtest_results.size(); k++){
							trade_result += backtest_results.get(k).get(j);
						}
						pnl.add(pnl.get(i-period) + (trade_result*lot_size*10)); 
						i++; 
						if(i >= prices.size()){
							return pnl; 
						}	
						trade_result =0; 
					}
				}
				if(trade == false){
					pnl.add(pnl.get(i-period)); 
					i++; 
				}
				trade=false; 
				
					
			}
		}else{
			int i=period;
			while(i<prices.size()){
				double trade_result=0;
				if(prices.get(i) < indicator[i-period]){
					trade = true;
					double ivol = getImpliedVolEstimate(prices, spy, vix, i);
					ArrayList<ArrayList<Double>> backtest_results = new ArrayList<ArrayList<Double>>();
					ArrayList<Double> temp = new ArrayList<Double>();
					for(int k=0; k<period && i+k<prices.size(); k++){
						temp.add(prices.get(i+k));
					}
					//Pricing curve
					for(int j=0; j<deltas.size(); j++){
						double strike = approxStrike(ivol, j, i); 
						ArrayList<Double> backtest = getBacktestSimulation(temp, strike, ivol, period, option_type.get(j), option_side.get(j)); 
						backtest_results.add(backtest);
					}
					for(int j=0; j<backtest_results.get(0).size(); j++){
						for(int k=0; k<backtest_results.size(); k++){
							trade_result += backtest_results.get(k).get(j);
						}
						pnl.add(pnl.get(i-period) + (trade_result*lot_size*10)); 
						i++; 
						if(i >= prices.size()){
							return pnl; 
						}
						trade_result =0; 
					}
				}
				if(prices.get(i) > indicator[i-period]){
					trade = true;
					double ivol = getImpliedVolEstimate(prices, spy, vix, i);
					ArrayList<ArrayList<Double>> backtest_results = new ArrayList<ArrayList<Double>>();
					ArrayList<Double> temp = new ArrayList<Double>();
					for(int k=0; k<period && i+k<prices.size(); k++){
						temp.add(prices.get(i+k));
					}
					//Pricing curve
					for(int j=0; j<deltas.size(); j++){
						double strike = approxStrike(ivol, j, i); 
						ArrayList<Double> backtest = getBacktestSimulation(temp, strike, ivol, period, option_type.get(j), option_side.get(j)); 
						backtest_results.add(backtest);
					}
					for(int j=0; j<backtest_results.get(0).size(); j++){
						for(int k=0; k<backtest_results.size(); k++){
							trade_result += backtest_results.get(k).get(j);
						}
						pnl.add(pnl.get(i-period) + (trade_result*lot_size*10)); 
						i++; 
						if(i >= prices.size()){
							return pnl; 
						}
						trade_result=0; 
						
					}
				}
				if(trade == false){
					pnl.add(pnl.get(i-period)); 
					i++; 
				}
				trade=false;
			}
		}
		
		return pnl; 
		
	}
	
	
	
}
