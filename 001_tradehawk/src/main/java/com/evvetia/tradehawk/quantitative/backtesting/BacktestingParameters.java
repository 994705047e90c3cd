/*
 * Carries the settings and per-bar data for a backtest: model inputs, trade rules, trigger
 * definitions, and series of prices, volatility, deltas and option types. ApproxStrike reads the
 * close, volatility, risk premium, dividend yield, drift, holding period, option type and target
 * delta from it. The constructor fills in defaults and empty lists, the setters swap references,
 * and clearData empties the series so the object can be refilled.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import java.util.ArrayList;

public class BacktestingParameters {
	//Used for backtesting data
	private double risk_premium;
    /**
     * Passed to Black-Scholes as the dividend input.
     */
    private double q;
    /**
     * Passed to Black-Scholes as the stochastic drift.
     */
    private double mu;
    private double profit_target;
    private double initial_capital;
    private int rolling_limit;
    /**
     * Number of days held. ApproxStrike divides it by 365.0, so the default 45 becomes about 0.123
     * years.
     */
    private int trade_duration;
    /**
     * Sizes the trigger arrays in the constructor: the compare, indicator and trigger arrays get
     * trigger_count slots and the logic arrays one fewer, so with the default of 1 the logic
     * arrays are empty.
     */
    private int trigger_count;
    // Custom Pattern Logic
    private String[] open_trigger_compare;
    private String[] close_trigger_compare;
    private String[] trigger_indicator;
    private String[] open_trigger_logic;
    private String[] close_trigger_logic;
    /**
     * Logic reads -1.0 with Less, or 1.0 with Greater, as a signal to compare the indicator with
     * the stock price instead of with this number.
     */
    private double[] open_trigger;
    private double[] close_trigger;
    /* Backtesting Data */
    private ArrayList<ArrayList<Double>> indicator_arr;
    /**
     * ApproxStrike reads option_type and deltas with one index and close_prices and vol with a
     * separate one, so the two groups need not share positions.
     */
    private ArrayList<String> option_side;
    private ArrayList<String> option_type;
    private ArrayList<Double> vol;
    private ArrayList<Double> deltas;
    private ArrayList<Double> open_prices;
    private ArrayList<Double> high_prices;
    private ArrayList<Double> low_prices;
    private ArrayList<Double> close_prices;
    
    public BacktestingParameters() {
    	this.risk_premium = 0.15;
    	this.q = 0;
    	this.mu = 0; 
    	this.profit_target = 0.5;
    	this.initial_capital = 10000;
    	this.rolling_limit = 7;
    	this.trade_duration = 45;		// Number of Days held
    	this.trigger_count = 1;
    	this.open_trigger_compare = new String[this.trigger_count];
    	this.close_trigger_compare = new String[this.trigger_count];
    	this.trigger_indicator = new String[this.trigger_count]; 
    	this.open_trigger_logic = new String[this.trigger_count - 1];
    	this.close_trigger_logic = new String[this.trigger_count - 1];
    	this.open_trigger = new double[this.trigger_count];
    	this.close_trigger = new double[this.trigger_count];
    	this.indicator_arr = new ArrayList<>();
    	this.option_side = new ArrayList<>(); 
    	this.option_type = new ArrayList<>(); 
    	this.vol = new ArrayList<>(); 
    	this.deltas = new ArrayList<>();  
    	this.open_prices = new ArrayList<>(); 
    	this.high_prices = new ArrayList<>(); 
    	this.low_prices = new ArrayList<>(); 
    	this.close_prices = new ArrayList<>(); 
    }
    
    public String[] getOpen_trigger_compare() {
    	return open_trigger_compare;
    }
    
    public void setOpen_trigger_compare(String[] open_trigger_compare) {
    	this.open_trigger_compare = open_trigger_compare;
    }
    
    public String[] getClose_trigger_compare() {
    	return close_trigger_compare;
    }
    
    public void setClose_trigger_compare(String[] close_trigger_compare) {
    	this.close_trigger_compare = close_trigger_compare;
    }
    
    public String[] getOpen_trigger_logic() {
    	return open_trigger_logic;
    }
    
    public void setOpen_trigger_logic(String[] open_trigger_logic) {
    	this.open_trigger_logic = open_trigger_logic;
    }
    
    public String[] getClose_trigger_logic() {
    	return close_trigger_logic;
    }
    
    public void setClose_trigger_logic(String[] close_trigger_logic) {
    	this.close_trigger_logic = close_trigger_logic;
    }
    
    public double getRisk_premium() {
    	return risk_premium;
    }
    
    public void setRisk_premium(double risk_premium) {
    	this.risk_premium = risk_premium;
    }
	
	public int getTrigger_count() {
	    return trigger_count;
	}
	
	/**
	 * Changing the count does not resize the arrays built in the constructor, so set the arrays to
	 * matching lengths as well.
	 */
	public void setTrigger_count(int trigger_count) {
	    this.trigger_count = trigger_count;
	}
	
	public String[] getTrigger_indicator() {
	    return trigger_indicator;
	}
	
	public void setTrigger_indicator(String[] trigger_indicator) {
	    this.trigger_indicator = trigger_indicator;
	}
	
	public double[] getOpen_trigger() {
	    return open_trigger;
	}
	
	public void setOpen_trigger(double[] open_trigger) {
	    this.open_trigger = open_trigger;
	}
	
	public double[] getClose_trigger() {
	    return close_trigger;
	}
	
	public void setClose_trigger(double[] close_trigger) {
	    this.close_trigger = close_trigger;
	}
	
	public ArrayList<ArrayList<Double>> getIndicator_arr() {
	    return indicator_arr;
	}
	
	public void setIndicator_arr(ArrayList<ArrayList<Double>> indicator_arr) {
	    this.indicator_arr = indicator_arr;
	}
	
	public double getInitial_capital() {
	    return initial_capital;
	}
	
	public void setInitial_capital(double initial_capital) {
	    this.initial_capital = initial_capital;
	}
	
	public ArrayList<Double> getOpen_prices() {
	    return open_prices;
	}
	
	public void setOpen_prices(ArrayList<Double> open_prices) {
	    this.open_prices = open_prices;
	}
	
	public ArrayList<Double> getHigh_prices() {
	    return high_prices;
	}
	
	public void setHigh_prices(ArrayList<Double> high_prices) {
	    this.high_prices = high_prices;
	}
	
	public ArrayList<Double> getLow_prices() {
	    return low_prices;
	}
	
	public void setLow_prices(ArrayList<Double> low_prices) {
	    this.low_prices = low_prices;
	}
	
	public int getRolling_limit() {
	    return rolling_limit;
	}
	
	public void setRolling_limit(int rolling_limit) {
	    this.rolling_limit = rolling_limit;
	}
	
	public double getQ() {
	    return q;
	}
	
	public void setQ(double q) {
	    this.q = q;
	}
	
	public double getMu() {
	    return mu;
	}
	
	public void setMu(double mu) {
	    this.mu = mu;
	}
	
	public double getProfit_target() {
	    return profit_target;
	}
	
	public void setProfit_target(double profit_target) {
	    this.profit_target = profit_target;
	}
	
	public int getTrade_duration() {
	    return trade_duration;
	}
	
	public void setTrade_duration(int trade_duration) {
	    this.trade_duration = trade_duration;
	}
	
	public ArrayList<String> getOption_side() {
	    return option_side;
	}
	
	public void setOption_side(ArrayList<String> option_side) {
	    this.option_side = option_side;
	}
	
	public ArrayList<String> getOption_type() {
	    return option_type;
	}
	
	public void setOption_type(ArrayList<String> option_type) {
	    this.option_type = option_type;
	}
	
	public ArrayList<Double> getVol() {
	    return vol;
	}
	
	public void setVol(ArrayList<Double> vol) {
	    this.vol = vol;
	}
	
	public ArrayList<Double> getDeltas() {
	    return deltas;
	}
	
	public void setDeltas(ArrayList<Double> deltas) {
	    this.deltas = deltas;
	}
	
	public ArrayList<Double> getClose_prices() {
	    return close_prices;
	}
	
	public void setClose_prices(ArrayList<Double> close_prices) {
	    this.close_prices = close_prices;
	}
	
	/**
	 * Empties the eight series lists in place but leaves indicator_arr, the trigger arrays and the
	 * single-value settings untouched. Because the setters keep the caller's list, this also
	 * empties any list that was passed in.
	 */
	public void clearData() {
		option_side.clear();
	    option_type.clear();
	    vol.clear();
	    deltas.clear();
		open_prices.clear();
		high_prices.clear();
		low_prices.clear();
	    close_prices.clear();
	}
}
