package com.evvetia.tradehawk.portfolio;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.PositionsUtil;
import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Singleton holding the settings symbol's daily history and per-symbol caches used for beta and
 * delta math. Built lazily on the first getTHMath call.
 */
public class THMath {
	
	//Covariance calculator.
    Covariance COVAR = new Covariance();
    
    //Variance calculator.
    Variance VAR = new Variance();
    
    List<Day> settignsSymbolMarketData;
    
    //Holds market data for symbols. To compute beta, delta etc.
    Map<String, List<Day>> symbolMarketData = new HashMap<String, List<Day>>();
    
    private static THMath thMath;
	/**
	 * The constructor fetches history over the network through init, so the first getTHMath call
	 * blocks on that request.
	 */
	private THMath(){
		init();
		thMath = this;
	}
	
	/**
	 * The null check is unsynchronized, so two threads calling this at once can each build an
	 * instance and each fetch history.
	 */
	public static THMath getTHMath(){
		if(thMath == null){
			thMath = new THMath();
		}
		return thMath;
	}
	
	private void init(){
		//Load market data for settings symbol. To compute Beta and delta.
		if(settignsSymbolMarketData == null){
			// Loaded once, for the symbol in the settings at construction time. Changing the
			// settings symbol later does not reload this list.
			settignsSymbolMarketData = getSymbolMktData(Util.userSettings.getPortfolioSettings().getSymbol());
		}
	}
	
	/**
	 * Get the daily OHLC interval data over the configured time range. And use it for math.
	 * @param symbol
	 * @return list of mkt data.
	 */
    public List<Day> getSymbolMktData(String symbol) {
        //Do a daily interval.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        NameValuePair nvp = new BasicNameValuePair("interval", "daily");
        nvps.add(nvp);

       //Add symbol.
        nvp = new BasicNameValuePair("symbol", symbol);
        nvps.add(nvp);

        //Set time interval.
        getTimeRange(nvps);
        // History is requested with interval, symbol, end and start parameters, in that order.
        // Missing history yields an empty list, never null.
        OEvvetiaHistory_Rec history = PositionsUtil.API.getHistory(symbol, nvps);
        
        //Empty list if no history is available.
        List<Day> days = (history != null && history.getHistory()!= null && history.getHistory().getDay() != null) ? 
        						history.getHistory().getDay() : new ArrayList<Day>();
        
        return days;
    }

    public void addSymbolMarketData(String symbol, List<Day> symbolMktData){
    	// Replaces any list already stored for the symbol. A null list is stored as given.
    	symbolMarketData.put(symbol, symbolMktData);
    }
    
    public List<Day> getSymbolMarketData(String symbol){
    	return symbolMarketData.get(symbol);
    }
    
    /**
     * Appends end (today) and start (today minus the configured interval) as yyyy-MM-dd. For
     * example, with an interval of 30 days and today 2024-03-31, start is 2024-03-01. The calendar
     * variable names are swapped relative to their meaning.
     */
    public void getTimeRange(List<NameValuePair> nvps){
    	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar fromDate = Calendar.getInstance();

        //Set end time as right now.
        NameValuePair nvp = new BasicNameValuePair("end", f.format(fromDate.getTime()));
        nvps.add(nvp);

        //Set start time as from n days in past.
        Calendar toDate = Calendar.getInstance();
        //Reverse the time to -N.
        int days = Util.userSettings.getPortfolioSettings().getTimeInterval();
        toDate.add(Calendar.DATE, 0-days);

        nvp = new BasicNameValuePair("start", f.format(toDate.getTime()));
        nvps.add(nvp);
    }
    
    /**
     * Get Settings symbol market data and symbol market data.
     * Each day close value is used to calc beta.
     * Time interval is configured in settings module.
     * @param symbolMarketData
     * @return
     */
    public double calculateBeta(List<Day> symbolMarketData){
    	
    	// Beta is taken from daily close-to-close returns. N days give N-1 returns, for example
    	// closes 100 then 110 give a return of 0.10.
    	int days = symbolMarketData.size();
    	//Default is zero.
    	double result = 0.0;
    	try{
	    	// A single day gives zero-length arrays. An empty list or a shorter settings history
	    	// ends up in the catch block, and 0.0 is returned.
	    	if(days >0){
			    double[] spyA = new double[days-1];
			    double[] stkA = new double[days-1];
				
				// Both series are indexed by position alone, so they must have the same length and
				// day order for the returns to line up.
				for(int i = 1; i<=spyA.length; i++) {
				  spyA[i-1] = (settignsSymbolMarketData.get(i).getClose() - settignsSymbolMarketData.get(i-1).getClose()) / 
						  settignsSymbolMarketData.get(i-1).getClose();
				  stkA[i-1] = (symbolMarketData.get(i).getClose() - symbolMarketData.get(i-1).getClose()) / 
						  symbolMarketData.get(i-1).getClose();
				}
				// Beta is cov(stock, index) / var(index). Both are sample statistics, so the n-1
				// factors cancel. A flat index gives zero variance and a NaN or infinite result.
				result = COVAR.covariance(stkA, spyA) / VAR.evaluate(spyA);;
	    	}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	return result;
    }
    
    public double dollarDetlaCalculation(Double delta, Double stockPrice){
    	// Divides by 100, for example delta 50 at price 20 gives 10.0.
    	return delta * stockPrice / 100;
    }

    public static void main(String[] args){
    	THMath math = new THMath();

        //Do a daily interval.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        NameValuePair nvp = new BasicNameValuePair("interval", "daily");
        nvps.add(nvp);
        
        OEvvetiaHistory_Rec history = OEvvetiaAPI.getHistory(Util.userSettings.getPortfolioSettings().getSymbol(), nvps);
        
        List<Day> systemSymbolMarketData =  (history != null && history.getHistory()!= null && history.getHistory().getDay() != null) ? 
				history.getHistory().getDay() : new ArrayList<Day>();
    }

}
