package com.evvetia.tradehawk.quantitative.numericalmethods;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

/**
 * You should be able to use any one of these methods as they should get you a good enough convergence. Each of these
 * have their own distinct characteristics and may work more reliabily under different scenarios.
 *
 */
public class DerivativeMethods {

    /**
     * One instance is shared by every call on this object, so the solvers rely on it holding no
     * per-call state.
     */
    BlackScholes bs = new BlackScholes();
    int max_iteration = 10;
    /**
     * Convergence is judged on the price, not on the volatility: a price within one cent of the
     * target ends the loop.
     */
    final double error_tol = .01;


    /**
     * Newton's Method also called the Newton-Raphson Method uses P^(n+1) = P^n - F(P^n)/d = P^n - (F(P^n)-target)/d
     * @param p - Black Scholes Parameters
     * @param mid_price - The current value of the option premium
     * @param oc - The Option Contract
     * @return - The implied volatility
     */
    public synchronized double getNewtonMethod(BlackScholesParameters p, double mid_price, OptionContract oc){
        double vega = 0.0; // Here the denominator d is the vega of the option
        double guess_price = 0.0; // the price can be either be a put or call option; the f(x)
        int count = 0;

        // Every solver here changes p.implied_volatility in place, so the caller's parameters keep
        // the last iterate, and that iterate is the value returned.
        if(oc.isCall()){
            do{
                vega = bs.getVega(p);
                guess_price = bs.getCallPrice(p);
                // Newton step: sigma(n+1) = sigma(n) - (price - target)/vega. For example, price
                // 2.10, target 2.00 and vega 0.5 move sigma down by 0.2. A vega near zero, as for
                // far out-of-the-money contracts, makes the step huge, and the range check below
                // catches that.
                p.implied_volatility -= (guess_price - mid_price)/vega;

                // Zero is the failure value for a NaN volatility or one outside [0, 5]. Callers
                // cannot tell it apart from a real volatility of zero.
                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }else{
            do{
                vega = bs.getVega(p);
                guess_price = bs.getPutPrice(p);
                p.implied_volatility -= (guess_price - mid_price)/vega;

                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }
        return p.implied_volatility;
    }


    /**
     * Halley's method
     * @param p - Black Scholes Parameters
     * @param mid_price - The mid price of the options contract
     * @param oc - The Option Contract
     * @return - The implied volatility
     */
    public double getHalleyMethod(BlackScholesParameters p, double mid_price, OptionContract oc){
        double vega = 0.0;
        double vomma = 0.0;
        double guess_price = 0.0; // the price can be either be a put or call option
        int count = 0;

        if(oc.isCall()){
            do{
                vega = bs.getVega(p);
                vomma = bs.getVomma(p);
                guess_price = bs.getCallPrice(p);
                // Halley step: 2*f*f'/(2*f'^2 - f*f''), where f is price minus target, f' is vega
                // and f'' is vomma. It reduces to the Newton step when vomma is zero.
                p.implied_volatility -= (2*(guess_price - mid_price)*vega)/(2*Math.pow(vega, 2) - (guess_price - mid_price)*vomma);

                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }else{
            do{
                vega = bs.getVega(p);
                vomma = bs.getVomma(p);
                guess_price = bs.getPutPrice(p);
                p.implied_volatility -= (2*(guess_price - mid_price)*vega)/(2*Math.pow(vega, 2) - (guess_price - mid_price)*vomma);

                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }
        return p.implied_volatility;
    }

    /**
     * Householder's Method
     */
    public double getHouseholderMethod(BlackScholesParameters p, double mid_price, OptionContract oc){
        double h = 0.0;
        double guess_price = 0.0; // the price can be either be a put or call option
        int count = 0;
        double top_part = 0.0;
        double bottom_part = 0.0;

        if(oc.isCall()){
            do{
                // hf is recomputed from the current volatility on every pass, so its greeks always
                // match the present iterate.
                BlackScholes.houseHolderFunctions hf = bs.houseHolderComputations(p);
                guess_price = bs.getCallPrice(p);
                // h is the plain Newton step, which the factor below rescales.
                h = -(guess_price - mid_price)/hf.vega;

                top_part = 1 + .5*(hf.vomma/hf.vega)*p.implied_volatility*h;
                // The ultima term is multiplied by zero, so this reduces to a Halley-type
                // correction built from vega and vomma only.
                bottom_part = 1 + (hf.vomma/hf.vega)*p.implied_volatility*h + 0*(hf.ultima/hf.vega)*p.implied_volatility*Math.pow(h, 2);
                p.implied_volatility += h*(top_part/bottom_part);

                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }else{
            do{
                BlackScholes.houseHolderFunctions hf = bs.houseHolderComputations(p);
                guess_price = bs.getPutPrice(p);
                h = -(guess_price - mid_price)/hf.vega;

                top_part = 1 + .5*(hf.vomma/hf.vega)*p.implied_volatility*h;
                bottom_part = 1 + (hf.vomma/hf.vega)*p.implied_volatility*h + 0*(hf.ultima/hf.vega)*p.implied_volatility*Math.pow(h, 2);
                p.implied_volatility += h*(top_part/bottom_part);

                if(Double.isNaN(p.implied_volatility) || p.implied_volatility > 5 || p.implied_volatility < 0){
                    return 0.0;
                }
                count++;
            }while(Math.abs(guess_price - mid_price) > error_tol && count < max_iteration);
        }
        return p.implied_volatility;
    }
}
