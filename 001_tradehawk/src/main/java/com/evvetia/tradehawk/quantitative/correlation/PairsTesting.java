package com.evvetia.tradehawk.quantitative.correlation;

import java.util.ArrayList;

/**
 * Backtest of a correlation based pairs trading strategy.
 */
public class PairsTesting {
    
    public PairsTesting() {
        
    }
    
    /**
     * Simple backtest of the statistical arbitrage portion of the strategy
     * @param params the series and the open/close triggers
     * @return the pnl curve and the trade open/close indices
     */
    public synchronized PairsTestingObj getPairsTest(final PairsTestingParameters params) {
        
        PairsTestingObj pobj = new PairsTestingObj();
        
        boolean s = false;
        boolean position = false;
        
        ArrayList<Double> pnl = new ArrayList<Double>();
        pnl.add(Double.valueOf(0.0));
        
        ArrayList<Integer> opens = new ArrayList<Integer>();
        ArrayList<Integer> closes = new ArrayList<Integer>();
        
        CorrelationMethods c = new CorrelationMethods();
        // Correlation index i is the window ending at price index i + rolling_period, so the loop
        // below reads prices at that same index i + rolling_period.
        CorrelationMethodsObj corr = c.getCorrelation(params.getX(), params.getY(), params.getRolling_period());
        
        double lastx = 0.0;
        double lasty = 0.0;
        
        // pnl starts with a 0.0 entry, so it ends one element longer than the correlation list and
        // pnl.get(i) is always the running total before step i.
        for (int i = 0; i < corr.getCorrelation().size(); i++) {
            
            double sum = 0.0;
            int t = i + params.getRolling_period();
            // A close is checked before an open, so a step that closes can reopen at once if the
            // correlation is also below open_trigger.
            if (position) {                
                if (corr.getCorrelation().get(i) > params.getClose_trigger()) {
                    position = false;
                    // The closing step adds nothing to sum, so the last move of a trade is not
                    // booked.
                    closes.add(i);
                } else {
                    // With s true the trade is short x and long y; otherwise long x and short y.
                    // Each move is scaled by 100.
                    if (s) {
                        sum-=(params.getX()[t] - lastx) * 100; //future value - initial value
                        sum+=(params.getY()[t] - lasty) * 100; //future value - initial value
                    } else {
                        sum+=(params.getX()[t] - lastx) * 100; //future value - initial value
                        sum-=(params.getY()[t] - lasty) * 100; //future value - initial value
                    }
                }
            }
            
            if (!position) {
                if (corr.getCorrelation().get(i) < params.getOpen_trigger()) {
                    position = true;
                    opens.add(i);
                    // isStrong reads index i + rolling_period, so it needs x and y to reach that
                    // index; the last possible i is x.length - rolling_period - 1, which stays in
                    // range.
                    s = isStrong(params, i);
                }
            }

            // Updated on every step, so the first step of a trade measures its move from the price
            // at the opening step.
            lastx = params.getX()[t];
            lasty = params.getY()[t];
            
            // Cumulative: each entry is the previous total plus this step's change, e.g. totals
            // 0.0, 0.0, 5.0, 3.0 for changes 0, 5, -2.
            pnl.add(pnl.get(i) + sum); //PnL is total sum across all trades at time t
        }
        
        pobj.setPnl(pnl);
        pobj.setTrade_opens(opens);
        pobj.setTrade_closes(closes);
        return pobj;
    }
    
    /**
     * Function to determine if asset prices are behaving like historical relationships
     * @param params the price data of both assets and the rolling period
     * @param index the current starting position to test relationship
     * @return true if x rose more than y over the rolling period
     */
    public static boolean isStrong(PairsTestingParameters params, int index) {
        
        boolean isStrong = false;
        //measure slope of x
        double x1 = params.getX()[index];
        double x2 = params.getX()[index+params.getRolling_period()];
        // Percent change over the window, e.g. x1 = 50 and x2 = 55 give 10.0; a zero x1 divides by
        // zero and yields infinity or NaN.
        double logx = ((x2-x1)/x1)*100.0;
        
        //measure slope of y
        double y1 = params.getY()[index];
        double y2 = params.getY()[index+params.getRolling_period()];
        double logy = ((y2-y1)/y1)*100.0;
        
        // A tie counts as not strong.
        if (logx > logy) {
            isStrong = true;
        }
        return isStrong;
    }
    
}
