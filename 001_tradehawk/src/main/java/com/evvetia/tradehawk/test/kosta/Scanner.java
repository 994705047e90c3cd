/*
 * main creates a Scanner and calls go, whose body is empty; the instance holds a string-keyed map
 * of MarketDataItem values.
 */
package com.evvetia.tradehawk.test.kosta;

import java.util.HashMap;
import java.util.Map;

public class Scanner {
    
    public static void main(String[] args) {
        Scanner s = new Scanner();
        s.go();
    }
    
    private Map<String, MarketDataItem> items = new HashMap<String, MarketDataItem>();
    
    public void go(){
    }
}
