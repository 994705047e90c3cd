package com.evvetia.tradehawk.greeks.bs;

/**
 * European implied volatility slot of OGreeks. OGreeks creates it but solves implied volatility
 * through the native binomial model (OEAnalytics.BPOP_AmerImpVol).
 */
public class BSImplied {
}
