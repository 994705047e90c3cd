/*
 * Holds what StrategyStatistics.getStrategyStatistics produces. That is one maximum drawdown value
 * plus rolling Sharpe, Sortino and Calmar series, each with one entry per rolling window. A pnl
 * list has its own accessors and is not filled by getStrategyStatistics.
 */
package com.evvetia.tradehawk.quantitative.statistics;

import java.util.ArrayList;

public class StrategyStatisticsObj {

    /**
     * Stored as ln(low/high), so it is zero or negative. For example, a fall from 100 to 80 gives
     * ln(0.8) ≈ -0.223.
     */
    private double max_drawdown = 0.00;
    private ArrayList<Double> calmar_ratio = new ArrayList<Double>();
    private ArrayList<Double> sharpe_ratio = new ArrayList<Double>();
    private ArrayList<Double> sortino_ratio = new ArrayList<Double>();
    private ArrayList<Double> pnl = new ArrayList<Double>();
	
	public double getMax_drawdown() {return max_drawdown;}
	public void setMax_drawdown(double max_drawdown) { this.max_drawdown = max_drawdown;}
	
	public ArrayList<Double> getCalmar_ratio() {return calmar_ratio;}
	public void setCalmar_ratio(ArrayList<Double> calmar_ratio) {this.calmar_ratio = calmar_ratio;}
	
	public ArrayList<Double> getSharpe_ratio() {return sharpe_ratio;}
	public void setSharpe_ratio(ArrayList<Double> sharpe_ratio) {this.sharpe_ratio = sharpe_ratio;}
	
	public ArrayList<Double> getSortino_ratio() {return sortino_ratio;}
	public void setSortino_ratio(ArrayList<Double> sortino_ratio) {this.sortino_ratio = sortino_ratio;}
	
	public ArrayList<Double> getPnl() {return pnl;}
	public void setPnl(ArrayList<Double> pnl) {this.pnl = pnl;}
	
    /**
     * Only the three ratio lists are emptied in place; max_drawdown and pnl keep their values.
     */
    public void clearData() 
    {
    	calmar_ratio.clear();
    	sharpe_ratio.clear();
    	sortino_ratio.clear();	
    }
}
