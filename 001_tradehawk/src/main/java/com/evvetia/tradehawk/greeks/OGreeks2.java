/*
 * Computes implied volatility and Black-Scholes greeks for an option contract in Java, writing
 * each value onto the contract and into one shared result object. calcGreeks first calls the
 * private calcImplied with its own rate. That method seeds a volatility from SeedValue and refines
 * it with a Householder solve, and calcGreeks then prices the option with BlackScholes using that
 * volatility. The public calcImplied fixes the rate at 0.01. All entry points are synchronized
 * because they share the result instance, which each calcGreeks call overwrites and returns; the
 * native library field stays null here.
 */
package com.evvetia.tradehawk.greeks;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.quantitative.academia.SeedValue;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesObject;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.numericalmethods.DerivativeMethods;

import java.util.Date;

public class OGreeks2
{


	/**
	 * One instance is reused by every calcGreeks call, so a caller holding an earlier returned
	 * reference sees it change on the next call. alpha is never written here, so it keeps its
	 * initial value.
	 */
	private OEAnalytics.BPOP_Result result; 
        
    private OEAnalytics bpop;
    
    private DerivativeMethods r;
	
	
    public OGreeks2 ()
    {

	
    	result = new OEAnalytics.BPOP_Result ();

        bpop = null;

        
        r =  new DerivativeMethods();
    }
	

	

	


	
	
    public synchronized double calcImplied ( OptionContract contract,
                                             double stockPrice,
                                             double optPrice,
                                             long today)
    {
        // Uses a fixed 1% rate rather than the trading settings. calcGreeks bypasses this by
        // calling the private overload with its own rate.
        return calcImplied ( contract, stockPrice, optPrice, today, 0.01d );
    }

    private synchronized double calcImplied ( OptionContract contract,
                                              double stockPrice,
                                              double optPrice,
                                              long today,
                                              double rate )
    {
        Date expiration = contract.getExpirationDate();
        // Converts milliseconds to fractional days at 86,400,000 ms per day. An expiration 30 days
        // after today gives 2,592,000,000 / 86,400,000 = 30.0 days, and 30/365 ≈ 0.0822 years
        // below. An expiration before today yields a negative time.
        double days = ((double) (expiration.getTime() - today)) / (1000 * 60 * 60 * 24);

        BlackScholesParameters p = new BlackScholesParameters();
        p.days = days/365.0d;
        p.stock_price = stockPrice;
        p.strike_price = contract.getStrike();
        // The solve uses the given rate; calcGreeks passes its own intRate, so both use the same
        // rate.
        p.stochastic_drift = rate;
        SeedValue is = new SeedValue();
        
        // Seed volatility for the Householder iteration
        p.implied_volatility =  is.getManasterKoehler(contract,stockPrice,rate,days/365.0);
        
        double iVol = 0;
        
        // The solve starts from the seeded volatility in the parameters and targets optPrice. Its
        // result replaces any volatility previously stored on the contract.
        iVol = r.getHouseholderMethod (p, optPrice, contract);

        contract.setIvol ( iVol );

        return iVol;
    }


    // ================================================================================



    public synchronized OEAnalytics.BPOP_Result calcGreeks ( OptionContract contract,
                                                 double stockPrice,
                                                 double optPrice,
                                                 long today,
                                                 double intRate )
    {
        Date expiration = contract.getExpirationDate();   // The Greeks are sensitive to the number of days each option has until expiration

        double days = ( ( double ) ( expiration.getTime () - today ) ) / ( 1000 * 60 * 60 * 24 );

        
        BlackScholesParameters p = new BlackScholesParameters();
        p.days = days/365.0d;
        p.stock_price = stockPrice;
        p.strike_price = contract.getStrike();
        p.stochastic_drift = intRate;
        // calcImplied already stores the volatility on the contract, and this sets the same value
        // again. The next line reads it back, so pricing uses the freshly solved volatility rather
        // than an earlier one.
        contract.setIvol ( calcImplied(contract,  stockPrice,  optPrice,  today, intRate ));
        
        p.implied_volatility =  contract.getIvol();
        
      

       
        // Store the computed greeks on the contract and in the result

        BlackScholes bs = new BlackScholes();
        
        // Any contract that is not a call takes the put branch. Gamma comes from getGamma and vega
        // from the first-order object in both branches; only price, delta, theta and rho differ by
        // side.
        if (contract.isCall()) {
        	BlackScholesObject first_order = bs.firstOrderCallGreeks(p);
            
        	double call_price = bs.getCallPrice(p);
            
        	contract.setTheo ( call_price );
        	this.result.theo = call_price;

            
            contract.setDelta ( first_order.call_delta );
            this.result.delta = first_order.call_delta;

            double gamma = bs.getGamma(p); 
                    
            contract.setGamma ( gamma );
            this.result.gamma = gamma;


            contract.setVega ( first_order.vega );
            this.result.vega = first_order.vega;


            contract.setTheta (first_order.call_theta );
            this.result.theta = first_order.call_theta;


            contract.setRho (first_order.call_rho );
            this.result.rho = first_order.call_rho;
            
            return result;
       
        } else {
        	BlackScholesObject first_order = bs.firstOrderPutGreeks(p);
        	

            
        	
        	double put_price = bs.getPutPrice(p);
            
        	contract.setTheo ( put_price );
        	this.result.theo = put_price;

            
            contract.setDelta ( first_order.put_delta );
            this.result.delta = first_order.put_delta;

            double gamma = bs.getGamma(p); 
                    
            contract.setGamma ( gamma );
            this.result.gamma = gamma;


            contract.setVega ( first_order.vega );
            this.result.vega = first_order.vega;


            contract.setTheta (first_order.put_theta);
            this.result.theta = first_order.put_theta;


            contract.setRho (first_order.put_rho );
            this.result.rho = first_order.put_rho;
            
            return result;
        	
        	
        }

    }

    // ================================================================================



}
