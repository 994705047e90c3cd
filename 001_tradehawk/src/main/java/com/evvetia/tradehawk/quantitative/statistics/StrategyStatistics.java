package com.evvetia.tradehawk.quantitative.statistics;

import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;

import java.util.ArrayList;

public class StrategyStatistics {

	/**
	 * Shared mutable state: p is overwritten by every method, which is why the methods are
	 * synchronized.
	 */
	VolatilityMethods vol = new VolatilityMethods();
	VolatilityMethodsParameters p = new VolatilityMethodsParameters();
	
	public synchronized StrategyStatisticsObj getStrategyStatistics(ArrayList<Double> arr, ArrayList<Double> benchmark, int period)
	{
		p.setClose(arr);
		p.setStandard(true);
		StrategyStatisticsObj stat = new StrategyStatisticsObj();
		stat.setSharpe_ratio(sharpeRatio(arr, benchmark, period));
		stat.setSortino_ratio(sortinoRatio(arr, benchmark, period));
		stat.setCalmar_ratio(calmarRatio(arr, benchmark, period));
		stat.setMax_drawdown(maxDrawDown(arr));
			
       return stat;
	}
	
	
	/*
	 * Sharpe Ratio
	 *     R   = Rate of Return
	 *     Rb  = Rate of Return Benchmark
	 *     Rfr = Rate of Risk Free Return
	 *     o   = Volatility
	 *     
	 *         E[R] - Rfr        E[R] - Rb
	 *     1) --------------   = ------------
	 *            o                 o
	 *     
	 *  Reward    Return of Asset - Benchmark 
	 *  ------ = -------------------------------
	 *  Risk         Standard Deviation
	 */
    public synchronized ArrayList<Double> sharpeRatio(ArrayList<Double> arr, ArrayList<Double> benchmark, int period)
    {
    	p.setClose(arr);
    	p.setRolling_period(period);
    	
    	ArrayList<Double> sharpe = new ArrayList<Double>();
    	sharpe.add(0.0);
    	
    	for(int i = p.getRolling_period(); i < arr.size(); i++)
    	{
    		// A benchmark must be at least as long as arr, with nonzero values, for these log
    		// returns; an empty benchmark (none to compare with) counts as a zero return.
    		double benchmark_rt = benchmark.isEmpty() ? 0 : Math.log(benchmark.get(i) / benchmark.get(i - p.getRolling_period()));
    		double portfolio_return = Math.log( arr.get(i) / arr.get(i - p.getRolling_period()));
    		ArrayList<Double> temp = new ArrayList<Double>();
    		// Collects period prices, newest first, from index i down to i - period + 1.
    		for(int j = i; j > (i - p.getRolling_period()); j--)
    		{
    			temp.add(arr.get(j));
    		}
    		p.setClose(temp);
    		p.setStandard(true);
        	ArrayList<Double> sigma = vol.getCloseToClose(p);
        	
        	if(sigma.get(0) == 0)
        	{
        		// sharpe starts with one seed value, so index i - period refers to the previous
        		// output. The previous ratio is carried forward when volatility is zero.
        		sharpe.add(sharpe.get(i - period));
        	}
        	else
        	{
        		sharpe.add((portfolio_return - benchmark_rt) / sigma.get(0));
        	}
    	}
    	
    	return sharpe;
    }
    
    public synchronized double downsideDeviation(ArrayList<Double> list, double benchmark_rt)
    {
    	double dd = 0;
    	ArrayList<Double> log_return = vol.getLogReturn(list);
    	
    	for(int i=0; i<log_return.size(); i++)
    	{
    		if(((log_return.get(i) - benchmark_rt)) < 0)
    		{
    			dd += Math.pow((log_return.get(i) - benchmark_rt),2);
    		}
    	}
    	
    	// Divides by every return, not only the downside ones. An empty list gives 0/0 = NaN.
    	return Math.sqrt((dd / log_return.size()));
    }
    
	
	/*
	 * Sortino Ratio
	 *      R   = Rate of Return
	 *      Rb  = Rate of Return Benchmark
	 *      Rfr = Rate of Risk Free Return
	 *      od   = DownSide Deviation
	 *      
	 *		   R - Rb
	 *       ----------
	 *          od
	 */
    public synchronized ArrayList<Double> sortinoRatio(ArrayList<Double> arr, ArrayList<Double> benchmark, int period)
    {
    	p.setClose(arr);
    	p.setRolling_period(period);
    	
    	ArrayList<Double> sortino = new ArrayList<Double>();
    	sortino.add(0.0);
    	
    	for(int i = p.getRolling_period(); i < arr.size(); i++)
    	{
    		double benchmark_rt = benchmark.isEmpty() ? 0 : Math.log(benchmark.get(i) / benchmark.get(i - p.getRolling_period()));
    		double portfolio_return = Math.log( arr.get(i) / arr.get(i - p.getRolling_period()));
    		ArrayList<Double> temp = new ArrayList<Double>();
    		for(int j = i; j > (i - p.getRolling_period()); j--)
    		{
    			temp.add(arr.get(j));
    		}
    		
        	double sigma = downsideDeviation(temp, benchmark_rt);
        	
        	
        	if(sigma == 0)
        	{
        		// Carries the previous value forward, which relies on the same single seed value
        		// as in sharpeRatio.
        		sortino.add(sortino.get(i - period));
        	}
        	else
        	{
        		sortino.add((portfolio_return - benchmark_rt) / sigma);
        	}
    	}
    	
    	return sortino;
    }
    
    
	/*
	 * Maximum Draw Down                   
	 *      Peak   =  highest asset value
	 *      Valley =  lowest asset value 
	 *             following the high value   
	 */
    public synchronized double maxDrawDown(ArrayList<Double> arr)
    {
    	p.setClose(arr);
		
		double max_dd = 0.0;
		// High is the running peak; low is reset at each new peak, so it only tracks values
		// that follow the high.
		double high = arr.get(0);
		double low = arr.get(0);
		
		for(int i=1;i<p.getClose().size();i++)
		{
			if(p.getClose().get(i) > high){high = p.getClose().get(i); low = high;}
		    if(p.getClose().get(i) < low){low = p.getClose().get(i);}
		    
	    	// Gives a non-positive log ratio; for example, a high of 100 and a low of 80 give
	    	// ln(0.8) ≈ -0.223.
	    	double temp = Math.log(low / high);
	    	if(temp < max_dd){max_dd = temp;}
	        	 
		}
		return max_dd;
    }
    
    
	/*
	 * Calmar Ratio              
	 * 
	 *        Asset Return
	 *        ------------
	 *         Max Draw Down
	 */
    public synchronized ArrayList<Double> calmarRatio(ArrayList<Double> arr, ArrayList<Double> benchmark, int period)
    {	
		p.setClose(arr);
		p.setRolling_period(period);
				
		ArrayList<Double> calmar = new ArrayList<Double>();
		
		for(int i = p.getRolling_period(); i < arr.size(); i++)
    	{	
    		double benchmark_rt = benchmark.isEmpty() ? 0 : Math.log(benchmark.get(i) / benchmark.get(i - p.getRolling_period()));
    		double portfolio_return = Math.log( arr.get(i) / arr.get(i - p.getRolling_period()));
        	// The drawdown is over the whole series and is recomputed on every iteration; a zero
        	// drawdown gives an infinite or NaN ratio.
        	calmar.add((portfolio_return - benchmark_rt) / Math.abs(maxDrawDown(arr)));
    	}
    	return calmar;
    }
}
