/*
 * Holds the open-interest lists, calls first and puts second as OpenInterest builds them;
 * clearData empties whatever list was last set, which is the caller's own list after setMax_pain.
 */
package com.evvetia.tradehawk.quantitative.maxpain;

import java.util.ArrayList;

public class OpenInterestObj {
    private ArrayList<ArrayList<Long>> max_pain = new ArrayList<ArrayList<Long>>();
    
    

    public ArrayList<ArrayList<Long>> getMax_pain() {
        return max_pain;
    }

    public void setMax_pain(ArrayList<ArrayList<Long>> max_pain) {
        this.max_pain = max_pain;
    }
    
    public void clearData(){
        this.max_pain.clear();
    }
    
    
}
