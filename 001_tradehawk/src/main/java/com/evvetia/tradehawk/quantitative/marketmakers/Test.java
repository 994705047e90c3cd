/*
 * Loads the SPY option chain and a year of daily SPY bars, takes the last close as the spot price,
 * solves each contract's implied volatility, then charts dealer exposures. Both exposure routines
 * build call and put implied-volatility grids from the series, turn them into market maker
 * parameters and take second-order exposures from those. One charts gamma, vanna, charm and the
 * volatility imbalance directly. The other first sorts each exposure series into three k-means
 * clusters. Every chart opens as its own centred window.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.quantitative.statisticallearning.KMeans;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.stockstats.VolParameters;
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

        String TICKER = "SPY";

        Util.userSettings.loadSettings();

        OptionSeries os = new OptionSeries();
        os.loadSeries(TICKER);
        os.initWithSnapshot();
        
        DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // The history start is 365 days before the current time, formatted as yyyy-MM-dd for the
        // request.
        c.add(Calendar.DAY_OF_YEAR, -365);
        
        OEvvetiaHistory_Rec stock = OEvvetiaAPI.getHistory(TICKER, "daily", sformatter.format(c.getTime()));
        
        VolatilityMethodsParameters vol = new VolatilityMethodsParameters();
        vol.init(stock);
        
        // Spot is the last element of the close list, so the most recent bar in list order; an
        // empty close list makes get(-1) throw IndexOutOfBoundsException.
        double stock_price = vol.getClose().get(vol.getClose().size()-1);
        
        // Each contract's implied volatility at its mid, which the exposures read, as the
        // volatility workshop solves them before its dealer panel.
        OGreeks og = new OGreeks();
        // The price passed is the bid-ask midpoint, e.g. bid 1.20 and ask 1.30 give 1.25, passed
        // along with the current time in milliseconds.
        for (OptionContract oc : os.getContracts().values())
            og.calcImplied(oc, stock_price, (oc.getBid() + oc.getAsk()) / 2, System.currentTimeMillis());
        
        // Only the clustered charts are opened from main.
        dealerExposureCluster(os, stock_price);
        
        
    }
    
    /**
     * Prints each ticker that Scanner.parseTickers returns, one per line.
     */
    private static void parseTickersTest(){
        String[] arr = Scanner.parseTickers();
        for(int i = 0; i < arr.length; i++){
            System.out.println(arr[i]);
        }
    }
    
    /**
     * Builds the second-order exposures and draws four windows: gamma, vanna and charm, each a
     * list of series, and the volatility imbalance, a single series.
     */
    private static void dealerExposure(OptionSeries os, double stock_price){
        MarketMakerExposure mme = new MarketMakerExposure();
        
        VolParameters vp = new VolParameters();
        ArrayList<ArrayList<Double>> call_vol = vp.getCallImpliedVolatility(os, stock_price);
        ArrayList<ArrayList<Double>> put_vol = vp.getPutImpliedVolatility(os, stock_price);
        
        MarketMakerParameters p = mme.computeMarketMakerParameters(os, call_vol, put_vol, stock_price);
        MarketMakerObj mm = mme.getSecondOrderExposure(p);
        
        LinePlot chart1 = new LinePlot("TradeHawk 2.0", "Gamma Exposure Index", mm.getGamma_exposure(), false);

        chart1.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart1 );          
        chart1.setVisible( true );
        

        LinePlot chart2 = new LinePlot("TradeHawk 2.0", "Vanna Exposure Index", mm.getVanna_exposure(), false);

        chart2.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart2 );          
        chart2.setVisible( true );
        
        
        LinePlot chart3 = new LinePlot("TradeHawk 2.0", "Charm Exposure Index", mm.getCharm_exposure(), false);

        chart3.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart3 );          
        chart3.setVisible( true );

        // The imbalance is one series, so it is wrapped in a one-element list because LinePlot
        // takes a list of series.
        ArrayList<ArrayList<Double>> temp = new ArrayList<ArrayList<Double>>();
        temp.add(mm.getVol_imbalance());
        LinePlot chart4 = new LinePlot("TradeHawk 2.0", "Weighted Volatility Skew", temp, false);

        chart4.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart4 );          
        chart4.setVisible( true );
        

    }
    
    /**
     * Follows the same exposure pipeline as dealerExposure, but each gamma, vanna and charm series
     * is replaced by its k-means cluster result before plotting.
     */
    private static void dealerExposureCluster(OptionSeries os, double stock_price){
        MarketMakerExposure mme = new MarketMakerExposure();
        
        VolParameters vp = new VolParameters();
        ArrayList<ArrayList<Double>> call_vol = vp.getCallImpliedVolatility(os, stock_price);
        ArrayList<ArrayList<Double>> put_vol = vp.getPutImpliedVolatility(os, stock_price);
        
        MarketMakerParameters p = mme.computeMarketMakerParameters(os, call_vol, put_vol, stock_price);
        MarketMakerObj mm = mme.getSecondOrderExposure(p);
        
        KMeans km = new KMeans();
        int clusters = 3;
 
        ArrayList<ArrayList<Double>> gamma_cluster = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> vanna_cluster = new ArrayList<ArrayList<Double>>();
        ArrayList<ArrayList<Double>> charm_cluster = new ArrayList<ArrayList<Double>>();
        
        // Index i runs over the gamma series count and is reused for vanna and charm, so those two
        // lists need at least as many series as gamma or get(i) throws.
        for(int i = 0; i < mm.getGamma_exposure().size(); i++){
            gamma_cluster.add(km.getCluster(mm.getGamma_exposure().get(i), clusters));
            vanna_cluster.add(km.getCluster(mm.getVanna_exposure().get(i), clusters));
            charm_cluster.add(km.getCluster(mm.getCharm_exposure().get(i), clusters));
        }
        
        // These charts pass true as the last LinePlot argument, where the raw exposure charts pass
        // false.
        LinePlot chart4 = new LinePlot("TradeHawk 2.0", "Gamma Exposure Cluster", gamma_cluster, true);

        chart4.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart4 );          
        chart4.setVisible( true );
    
                
        LinePlot chart5 = new LinePlot("TradeHawk 2.0", "Vanna Exposure Cluster", vanna_cluster, true);

        chart5.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart5 );          
        chart5.setVisible( true );

        LinePlot chart6 = new LinePlot("TradeHawk 2.0", "Charm Exposure Cluster", charm_cluster, true);

        chart6.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart6 );          
        chart6.setVisible( true );

    }

}
