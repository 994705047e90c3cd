/*
 * Runs getSecondOrderExposure on a background thread through one shared static
 * MarketMakerExposure, parameter object and result. threadParameters must be called first, because
 * each nested thread passes the static parameters and a null value fails on its first read.
 */
package com.evvetia.tradehawk.quantitative.marketmakers;

import com.evvetia.tradehawk.data.optionseries.OptionSeries;

import java.util.ArrayList;

public class MarketMakerThread {

    static MarketMakerExposure MME = new MarketMakerExposure();
    static MarketMakerParameters parameters;
    static MarketMakerObj exposure;

    public void threadParameters(OptionSeries oc, ArrayList<ArrayList<Double>> call_vol, ArrayList<ArrayList<Double>> put_vol, double stockPrice) {
        parameters = MME.computeMarketMakerParameters(oc, call_vol, put_vol, stockPrice);
    }

    /**
     * Gamma, Vanna and Charm run the same computation and write the same static exposure, so
     * getObject returns whichever run assigned it last, or null before any run has.
     */
    public static class Gamma extends Thread {

        @Override
        public void run() {
            exposure = MME.getSecondOrderExposure(parameters);
        }

        public MarketMakerObj getObject() {
            return exposure;
        }
    }

    public static class Vanna extends Thread {

        @Override
        public void run() {
            exposure = MME.getSecondOrderExposure(parameters);
        }

        public MarketMakerObj getObject() {
            return exposure;
        }
    }

    public static class Charm extends Thread {

        @Override
        public void run() {
            exposure = MME.getSecondOrderExposure(parameters);
        }

        public MarketMakerObj getObject() {
            return exposure;
        }
    }
}
