/*
 * Runs an options backtest four times, once each against open, high, low and close prices, and
 * keeps a separate equity series for each pass. getOptionsBacktest walks the bars, builds a strike
 * for each matched leg and checks the opening triggers. On a hit it hands the legs to
 * backtestSimulation, which prices the position with Black-Scholes at each step and returns the
 * equity path plus the bar where the trade ended. The caller appends that path to the current
 * series and resumes its bar loop from the returned bar. Both methods are synchronized on the
 * instance, which serializes use of the shared strike solver and pricer.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

import java.util.ArrayList;

public class NumericalBacktest {

	ApproxStrike approxStrike = new ApproxStrike();
	BlackScholes bs = new BlackScholes();
	
	public synchronized BacktestObj getOptionsBacktest(BacktestingParameters params) {
		BacktestObj bt = new BacktestObj();
		ArrayList<Double> open_pnl = new ArrayList<Double>();
		ArrayList<Double> high_pnl = new ArrayList<Double>();
		ArrayList<Double> low_pnl = new ArrayList<Double>();
		ArrayList<Double> close_pnl = new ArrayList<Double>();
		
		// Each series starts with the initial capital as its first point, so the bar loop's first
		// read at position 0 finds a value.
		open_pnl.add(params.getInitial_capital());
		high_pnl.add(params.getInitial_capital());
		low_pnl.add(params.getInitial_capital());
		close_pnl.add(params.getInitial_capital());
		int win_count = 0;
		// Shared across all four passes, so a bar that triggers in more than one pass is listed
		// once per pass.
		ArrayList<Integer> trade_dates = new ArrayList<Integer>();
		
		// ohlc selects the price series and the equity list: 0 is open, 1 high, 2 low and 3 close.
		for(int ohlc = 0; ohlc < 4; ohlc++) {
			// Stops one short of the last volatility entry. The body may reassign i to the bar
			// where a trade ended, and the loop then moves on to the bar after it.
			for (int i=0; i<params.getVol().size()-1; i++) {
				ArrayList<Double> strikes = new ArrayList<Double>();
				ArrayList<String> option_type = new ArrayList<String>();
				
				// Types and sides are matched without regard to case. A leg whose type isn't Call
				// or Put, or whose side isn't Long or Short, adds nothing, so strikes and
				// option_type stay the same length and in the same order.
				for (int j=0; j<params.getOption_type().size(); j++) {
					if (params.getOption_type().get(j).compareToIgnoreCase("Call") == 0) {
						if (params.getOption_side().get(j).compareToIgnoreCase("Long") == 0) {
							// The strike comes from a bisection solve for leg j at bar i.
							strikes.add(approxStrike.bisectionMethod(params,j,i));
							option_type.add("Long Call");
						}
						if (params.getOption_side().get(j).compareToIgnoreCase("Short") == 0) {
							strikes.add(approxStrike.bisectionMethod(params,j,i));
							option_type.add("Short Call");
						}
					}
					if (params.getOption_type().get(j).compareToIgnoreCase("Put") == 0) {
						if (params.getOption_side().get(j).compareToIgnoreCase("Long") == 0) {
							strikes.add(approxStrike.bisectionMethod(params,j,i));
							option_type.add("Long Put");
						}
						if (params.getOption_side().get(j).compareToIgnoreCase("Short") == 0) {
							strikes.add(approxStrike.bisectionMethod(params,j,i));
							option_type.add("Short Put");
						}
					}
				}
				
				System.out.println("Strike Prices: " + strikes);
				System.out.println("Index: " + i);
				
				// result stays empty when no trigger fires, which is how the append step below
				// tells a trade from a quiet bar.
				ArrayList<Double> temp = new ArrayList<Double>();
				ArrayList<ArrayList<Double>> result = new ArrayList<ArrayList<Double>>();
				// Handle the case of No indicators specified
				boolean c;
				// With no triggers every bar opens a trade; with one trigger only the first
				// opening trigger is tested against the close at bar i.
				if (params.getTrigger_count() == 0) {
					System.out.println("Continuous Trigger Hit!");
					trade_dates.add(i);
					if (ohlc == 0) {
						// The simulation starts from the equity at position i of this pass's
						// series. Element 0 of the result is the equity path, and element 1 holds
						// the exit bar, which replaces i.
						result = backtestSimulation(params,option_type,strikes,open_pnl.get(i),ohlc,i);
						temp =  result.get(0);
						i = result.get(1).get(0).intValue();
					}
					else if (ohlc == 1) {
						result = backtestSimulation(params,option_type,strikes,high_pnl.get(i),ohlc,i);
						temp =  result.get(0);
						i = result.get(1).get(0).intValue();
					}
					else if (ohlc == 2) {
						result = backtestSimulation(params,option_type,strikes,low_pnl.get(i),ohlc,i);
						temp =   result.get(0);
						i = result.get(1).get(0).intValue();
					}
					else {
						result = backtestSimulation(params,option_type,strikes,close_pnl.get(i),ohlc,i);
						temp =   result.get(0);
						i = result.get(1).get(0).intValue();
					}
				}
				else if (params.getTrigger_count() == 1) {
					c = false;
					c = c || Logic.evaluateLogic(params.getIndicator_arr().get(0), params.getOpen_trigger_compare()[0], params.getOpen_trigger()[0], params.getClose_prices().get(i),i,params.getOpen_trigger_logic()[0]);
					
					if (c == true) {
						System.out.println("Individual Trigger Hit!");
						trade_dates.add(i);
						if (ohlc == 0) {
							result = backtestSimulation(params,option_type,strikes,open_pnl.get(i),ohlc,i);
							temp =  result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else if (ohlc == 1) {
							result = backtestSimulation(params,option_type,strikes,high_pnl.get(i),ohlc,i);
							temp =  result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else if (ohlc == 2) {
							result = backtestSimulation(params,option_type,strikes,low_pnl.get(i),ohlc,i);
							temp =   result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else {
							result = backtestSimulation(params,option_type,strikes,close_pnl.get(i),ohlc,i);
							temp =   result.get(0);
							i = result.get(1).get(0).intValue();
						}
					}
				}
				else {
					int g = 0;
					c = false;
					do {
						// Checks adjacent pairs of triggers and ORs the results; with three
						// triggers it tests 0 and 1, then 1 and 2. Both tests in a pass use the
						// logic flag at g, and || skips further evaluation once one test is true.
						c = c || Logic.evaluateLogic(params.getIndicator_arr().get(g), params.getOpen_trigger_compare()[g], params.getOpen_trigger()[g], params.getClose_prices().get(i),i,params.getOpen_trigger_logic()[g]);
						c = c || Logic.evaluateLogic(params.getIndicator_arr().get(g+1), params.getOpen_trigger_compare()[g+1], params.getOpen_trigger()[g+1], params.getClose_prices().get(i),i,params.getOpen_trigger_logic()[g]);
						g = g + 1;
					} while (g < params.getTrigger_count()-1);
					
					if (c == true) {
						System.out.println("Multiple Triggers Hit!");
						trade_dates.add(i);
						if (ohlc == 0) {
							result = backtestSimulation(params,option_type,strikes,open_pnl.get(i),ohlc,i);
							temp =  result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else if (ohlc == 1) {
							result = backtestSimulation(params,option_type,strikes,high_pnl.get(i),ohlc,i);
							temp =  result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else if (ohlc == 2) {
							result = backtestSimulation(params,option_type,strikes,low_pnl.get(i),ohlc,i);
							temp =   result.get(0);
							i = result.get(1).get(0).intValue();
						}
						else {
							result = backtestSimulation(params,option_type,strikes,close_pnl.get(i),ohlc,i);
							temp =   result.get(0);
							i = result.get(1).get(0).intValue();
						}
					}
				}
				// The whole returned path is appended, including its first point, which repeats
				// the starting equity.
				if (result.size() > 0) {
					for (int v=0; v<temp.size(); v++) {
						if (ohlc == 0) {
							open_pnl.add(temp.get(v));
						}
						else if (ohlc == 1) {
							high_pnl.add(temp.get(v));
						}
						else if (ohlc == 2) {
							low_pnl.add(temp.get(v));
						}
						else {
							close_pnl.add(temp.get(v));
						}
					}
				}
				else {
					// No trade: the value at position i is carried forward as the next point.
					if (ohlc == 0) {
						open_pnl.add(open_pnl.get(i));
					}
					else if (ohlc == 1) {
						high_pnl.add(high_pnl.get(i));
					}
					else if (ohlc == 2) {
						low_pnl.add(low_pnl.get(i));
					}
					else {
						close_pnl.add(close_pnl.get(i));
					}
				}
			} //END FOR LOOP
		} // END FOR EACH OHLC LOOP
		ArrayList<ArrayList<Double>> pnl = new ArrayList<ArrayList<Double>>();
		pnl.add(open_pnl);
		pnl.add(high_pnl);
		pnl.add(low_pnl);
		pnl.add(close_pnl);
		bt.setPnl(pnl);
		// Skipped when nothing traded, which keeps a 0/0 NaN out of the result.
		if (trade_dates.size() > 0) {
			bt.setWin_rate((double)win_count/trade_dates.size());
		}
		bt.setTrade_occurances(trade_dates);

		return bt;
	}

	/**
	 * Simulates one trade from bar i. t begins at last_value. Each step prices every leg, adds
	 * long values and subtracts short ones to get the net position value, and appends the previous
	 * equity plus that step's change in the net value. The loop ends after trade_duration steps,
	 * on the profit or rolling-limit test, at the last bar, or when a closing trigger fires; the
	 * second returned list holds the bar reached, as a double.
	 */
	public synchronized ArrayList<ArrayList<Double>> backtestSimulation
	(BacktestingParameters params, ArrayList<String> option_type, ArrayList<Double> strikes,double last_value,int ohlc, int i) {
		//Create Arrays for Date and Holding Profits
		ArrayList<ArrayList<Double>> T = new ArrayList<ArrayList<Double>>();
		ArrayList<Double> t = new ArrayList<Double>();
		t.add(last_value);
		double t0 = 0, t1 = 0, cost_basis = 0, tau = 0;
		
		for (int k=0; k < params.getTrade_duration(); k++) {
			t1 = 0; // Reset to zero for new profits
			// tau is set to the full duration at the start of every step, so each leg is priced
			// with duration/365 years and the decrement below only feeds the rolling-limit test.
			tau = params.getTrade_duration();
		
			// A zero duration is replaced with a small positive value so the pricer never gets
			// zero time.
			if (tau == 0) {
				tau = 0.0001;
			}
			
			BlackScholesParameters p =  new BlackScholesParameters();
			p.dividends = params.getQ(); 
			p.stochastic_drift = params.getMu();

			for (int index=0; index<option_type.size(); index++) {
				p.days = tau/365;
				// The stock price comes from the series chosen by ohlc, at position k, the step
				// count within this trade; volatility below is read at the same position.
				if (ohlc == 0) {
					p.stock_price = params.getOpen_prices().get(k);
				}
				else if (ohlc == 1) {
					p.stock_price = params.getHigh_prices().get(k);
				}
				else if (ohlc == 2) {
					p.stock_price = params.getLow_prices().get(k);
				}
				else {
					p.stock_price = params.getClose_prices().get(k);
				}
				p.strike_price = strikes.get(index);
				// Scales volatility up by the risk premium: 0.20 with a premium of 0.10 gives
				// 0.22.
				p.implied_volatility = params.getVol().get(k) + params.getVol().get(k)*params.getRisk_premium();
			
				if (option_type.get(index).compareToIgnoreCase("Long Call") == 0) {
					t1 = t1 + bs.getCallPrice(p);
				}
				if (option_type.get(index).compareToIgnoreCase("Short Call") == 0) {
					t1 = t1 - bs.getCallPrice(p);
				}
				if (option_type.get(index).compareToIgnoreCase("Long Put") == 0) {
					t1 = t1 + bs.getPutPrice(p);
				}
				if (option_type.get(index).compareToIgnoreCase("Short Put") == 0) {
					t1 = t1 - bs.getPutPrice(p);
				}
			}
			
			// The first step fixes the cost basis and makes the first change zero, so t[1] equals
			// last_value.
			if (k ==0) {
				t0 = t1;
				cost_basis = t1;
			}
			
			// All four branches apply the same update. Example: starting at 10000 with net values
			// 5.0, 5.5 and 4.8, t becomes 10000, 10000, 10000.5, 9999.8.
			if (ohlc == 0) {
				t.add(t.get(k) + (t1-t0));
			}
			else if (ohlc == 1) {
				t.add(t.get(k) + (t1-t0));
			}
			else if (ohlc == 2) {
				t.add(t.get(k) + (t1-t0));
			}
			else {
				t.add(t.get(k) + (t1-t0));
			}
			
			t0 = t1;
			tau = tau - 1;
			
			// With a cost basis of 2 and a profit target of 0.5 the threshold is 3, so this is
			// true once (t1 - 2) / 2 > 3, that is, t1 > 8.
			boolean condition1 = (t1-cost_basis)/cost_basis > cost_basis + (cost_basis*params.getProfit_target());
			// Because tau was reset this step, this compares duration minus one with the rolling
			// limit, giving the same answer at every step.
			boolean condition2 = tau < params.getRolling_limit();
			
			if (condition1 || condition2) {
				break;
			}
			
			// Moves to the next bar; reaching the last volatility index ends the trade before any
			// closing trigger is read there.
			i += 1;
			
			// Edge case
			if (i == params.getVol().size()-1) {
				break;
			}
			
			/*
			 * Evaluate logic for each trigger in a single stock and conduct logic for single strategy only  
			 * If logic evaluates as true, break and do NOT increment codeblocks 
			 */
			boolean c;
			int g = 0;
			c = false;
			
			// The do-while body runs at least once, so triggers 0 and 1 are read whatever the
			// trigger count. The pairing matches the opening check, but uses the closing arrays.
			do {
				c = c || Logic.evaluateLogic(params.getIndicator_arr().get(g), params.getClose_trigger_compare()[g], params.getClose_trigger()[g], params.getClose_prices().get(i),i,params.getClose_trigger_logic()[g]);
				c = c || Logic.evaluateLogic(params.getIndicator_arr().get(g+1), params.getClose_trigger_compare()[g+1], params.getClose_trigger()[g+1], params.getClose_prices().get(i),i,params.getClose_trigger_logic()[g]);
				g = g + 1;
			} while (g < params.getTrigger_count()-1);
			
			if (c == true) {
				break;
			}
		}
		
		// The exit bar is returned as a double in its own list; the caller converts it to int and
		// resumes from it.
		ArrayList<Double> index = new ArrayList<Double>();
		index.add((double) i);
		T.add(t);
		T.add(index);
		return T;
	}
	
}
