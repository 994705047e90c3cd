package com.evvetia.tradehawk.quantitative.expectedmove;

import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.tradehawkApi.THAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags the days on which the realized move beat the market's implied volatility.
 */
public class ImpliedVol {

    public ImpliedVol() {
        
    }
    
    public synchronized ImpliedVolObj beatExpectation(ArrayList<Double> close_prices) {
        ImpliedVolObj ivo = new ImpliedVolObj();
        
        //compute implied vol from ORATS
        String ticker = "SPY";
        List<ORATsModel> orats = THAPI.getORATsForTicker(ticker, 1.0);
        ArrayList<Double> vol = new ArrayList<Double>();
        for (int i = 0; i < close_prices.size(); i++) {
            // Reads one ORATS record per close price, so orats must have at least
            // close_prices.size() entries; dividing by sqrt(252) scales the figure per trading day.
            vol.add(orats.get(i).getExerniv30d() / Math.sqrt(252.0));
        }
        
        //compute realized log returns from input
        VolatilityMethods vm = new VolatilityMethods();
        ArrayList<Double> log = vm.getLogReturn(close_prices);
        
        //compare if realized > implied
        ArrayList<Double> compare = new ArrayList<Double>();
        System.out.println("Implied Vol Length: " + vol.size());
        System.out.println("Log Returns Length: " + log.size());
        for (int i = 0; i < log.size(); i++) {
            // Flags a day as 1.0 when the absolute log return exceeds that day's scaled vol, else
            // 0.0; vol index i is paired with log return i.
            if ( Math.abs(log.get(i)) > vol.get(i)) {
                compare.add(1.0);
            } else {
                compare.add(0.0);
            }
        }
        
        //return 1.0/0.0 flag per day
        ivo.setIsBeat(compare);
        return ivo;
    }
    
}
