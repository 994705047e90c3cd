/*
 * Holds the results of a backtest: a win rate and a maximum drawdown as single numbers, lists of
 * risk ratios and trade counts, and a nested list of profit-and-loss series. It only stores
 * values; nothing here computes them.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import java.util.ArrayList;

public class BacktestObj {
    /* PnL, Drawdown, Risk Ratios, Win Rates, Trade Occurances*/
    private double win_rate;
    private double max_drawdown;
    /**
     * The ratio lists are separate, and nothing here checks that they share a length or an order.
     */
    private ArrayList<Double> calmar_ratio;
    private ArrayList<Double> sharpe_ratio;
    private ArrayList<Double> sortino_ratio;
    private ArrayList<Integer> trade_occurances;
    /**
     * The outer list holds one inner series per entry and starts empty.
     */
    private ArrayList<ArrayList<Double>> pnl;
    /* Constructor Method */
    public BacktestObj() {
        this.win_rate = 0;
        this.max_drawdown = 0;
        this.calmar_ratio = new ArrayList<>();
        this.sharpe_ratio = new ArrayList<>();
        this.sortino_ratio = new ArrayList<>();
        this.trade_occurances = new ArrayList<>();
        this.pnl = new ArrayList<>();
    }
    public double getWin_rate() {
        return win_rate;
    }
    public void setWin_rate(double win_rate) {
        this.win_rate = win_rate;
    }
    public double getMax_drawdown() {
        return max_drawdown;
    }
    public void setMax_drawdown(double max_drawdown) {
        this.max_drawdown = max_drawdown;
    }
    public ArrayList<Double> getCalmar_ratio() {
        return calmar_ratio;
    }
    public void setCalmar_ratio(ArrayList<Double> calmar_ratio) {
        this.calmar_ratio = calmar_ratio;
    }
    public ArrayList<Double> getSharpe_ratio() {
        return sharpe_ratio;
    }
    public void setSharpe_ratio(ArrayList<Double> sharpe_ratio) {
        this.sharpe_ratio = sharpe_ratio;
    }
    public ArrayList<Double> getSortino_ratio() {
        return sortino_ratio;
    }
    public void setSortino_ratio(ArrayList<Double> sortino_ratio) {
        this.sortino_ratio = sortino_ratio;
    }
    public ArrayList<Integer> getTrade_occurances() {
        return trade_occurances;
    }
    public void setTrade_occurances(ArrayList<Integer> trade_occurances) {
        this.trade_occurances = trade_occurances;
    }
    public ArrayList<ArrayList<Double>> getPnl() {
        return pnl;
    }
    public void setPnl(ArrayList<ArrayList<Double>> pnl) {
        this.pnl = pnl;
    }
}
