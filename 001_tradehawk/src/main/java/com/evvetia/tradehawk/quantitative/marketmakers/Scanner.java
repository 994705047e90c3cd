/*
 * Reads the first comma-separated column of each line of a CSV, at a path relative to the working
 * directory, into a 1000-slot array.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import com.evvetia.tradehawk.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Scanner{
    public static String[] parseTickers(){
        String[] arr = new String[1000];
        String line = "";
        String splitBy = ",";
    
        try (BufferedReader br = new BufferedReader(new FileReader("src/main/java/com/evvetia/tradehawk/quantitative/TickerSymbols.csv"))) {
            int i = 0;
            // Reading stops after 1000 lines and unused slots stay null; an IOException goes to
            // Util.handleException and the partly filled array is still returned.
            while ((line = br.readLine()) != null && i < arr.length) {
                String[] temp = line.split(splitBy);
                arr[i] = temp[0];
                i++;
            }
        }catch (IOException e) {
            Util.handleException(e);
        }
        return arr;                    
    }
}
