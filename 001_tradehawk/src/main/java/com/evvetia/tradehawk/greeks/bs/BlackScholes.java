package com.evvetia.tradehawk.greeks.bs;

/**
 * European model slot of OGreeks. OGreeks creates it but prices through the native binomial
 * model; Black-Scholes formulas live in quantitative.blackscholes.BlackScholes.
 */
public class BlackScholes {
}
