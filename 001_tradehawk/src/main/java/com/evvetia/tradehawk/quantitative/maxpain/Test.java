/*
 * Loads user settings and the SPY option series with its snapshot. It then plots the first
 * expiration's call and put open interest, as returned by OpenInterest, as two series in one
 * centred LinePlotLong window.
 */
package com.evvetia.tradehawk.quantitative.maxpain;

import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.charting.LinePlotLong;
import com.evvetia.tradehawk.util.Util;

import org.jfree.ui.RefineryUtilities;

public class Test {

    public static void main(String[] args) {

        String TICKER = "SPY";

        Util.userSettings.loadSettings();

        OptionSeries os = new OptionSeries();
        os.loadSeries(TICKER);
        os.initWithSnapshot();
        
        maxPainTest(os);
        
    }
    
    private static void maxPainTest(OptionSeries os){
        OpenInterest oi = new OpenInterest();
        OpenInterestObj mp = oi.maxPainTheory(os);
        
        LinePlotLong chart1 = new LinePlotLong("TradeHawk 2.0", "Max Pain Theory", mp.getMax_pain(), false);

        chart1.pack( );          
        RefineryUtilities.centerFrameOnScreen( chart1 );          
        chart1.setVisible( true );
        
        
    }

}
