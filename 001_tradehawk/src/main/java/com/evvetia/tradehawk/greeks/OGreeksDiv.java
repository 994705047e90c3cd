package com.evvetia.tradehawk.greeks;

import com.sun.jna.Native;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.util.Util;

import java.util.Date;

/**
 * Native implied volatility with dividends supplied by the caller.
 */
public class OGreeksDiv {
    private OEAnalytics bpop;                      // The native analytics library





    public OGreeksDiv() {

        bpop = null;
        try {
            bpop = Native.load("bpop", OEAnalytics.class);

        } catch (Exception e) {
            Util.handleException(e);
        }
    }


    public synchronized double calcImplied(OptionContract contract,
                                              double stockPrice,
                                              double optPrice,
                                              double intRate,
                                              short dividend_frequency,
                                              double[] dividend,
                                              long today) {
        Date expiration = contract.getExpirationDate();   // The Greeks are sensitive to the number of days each option has until expiration

        double days;
        days = ((double) (expiration.getTime() - today)) / (1000 * 60 * 60 * 24);

        // One zeroed dividend time is passed for each dividend, so every dividend is treated
        // as paid at time 0.
        double divTime[] = new double[Math.max(1, dividend_frequency)];  // The array of the times (in years) until each dividend is paid

        double iRate = intRate;

        // Throws NullPointerException if the native library failed to load in the constructor.
        double iVol = bpop.BPOP_AmerImpVol(contract.isPut(),
                stockPrice,
                contract.getStrike(),
                iRate,
                (days / 365.0d),
                optPrice,
                (short) 40,
                dividend_frequency,
                divTime,
                dividend,
                false);

        contract.setIvol(iVol);

        return iVol;
    }

    // ================================================================================


}
