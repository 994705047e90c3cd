/*
 * Reads the open interest at each strike of the first expiration, then prints the strike with the
 * largest call open interest and the strike with the largest put open interest. It returns the
 * call and put lists, in that order, for charting.
 */
package com.evvetia.tradehawk.quantitative.maxpain;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;

import java.util.ArrayList;

public class OpenInterest {
    
    public synchronized OpenInterestObj maxPainTheory(OptionSeries os){
        OpenInterestObj op = new OpenInterestObj();
        ArrayList<Double> strikes = new ArrayList<Double>();
        ArrayList<Long> call_oi = new ArrayList<Long>();
        ArrayList<Long> put_oi = new ArrayList<Long>();
        
        // only the first expiration is used
        for (OptionExpiration e : os.getExpirations()) {
            for(OptionPair p : e.getExpiration()){
                strikes.add(p.getStrike());
                call_oi.add(p.getCall().getOpenInterest());
                put_oi.add(p.getPut().getOpenInterest());
            }
            break;
        }
        // With no expirations or no strikes, the lists are empty and findMaximum throws on get(0).
        System.out.println("Call Wall: " + strikes.get(findMaximum(call_oi)));
        System.out.println("Put Flood: " + strikes.get(findMaximum(put_oi)));
        
        ArrayList<ArrayList<Long>> mp = new ArrayList<ArrayList<Long>>();
        mp.add(call_oi);
        mp.add(put_oi);
        op.setMax_pain(mp);
        
        return op;
    }
    
    /**
     * Returns the first index of the largest value, since only a strictly greater value moves it;
     * e.g. [5, 9, 9, 3] gives 1.
     */
    public synchronized int findMaximum(ArrayList<Long> arr){
        int index = 0;
        double max = arr.get(0);
        
        for(int i = 0; i < arr.size(); i++){
            if(arr.get(i) > max){
                max = arr.get(i);
                index = i;
            }
        }
        
        return index;
    }

}
