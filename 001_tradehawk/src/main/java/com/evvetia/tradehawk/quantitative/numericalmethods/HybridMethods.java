package com.evvetia.tradehawk.quantitative.numericalmethods;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

public class HybridMethods {

    int max_iteration = 25;
    BlackScholes bs = new BlackScholes();
    final double error_tol = .01;

    /**
     * This is the IEEE 754 double exponent bias.
     */
    final long EXPONENT_OFFSET = 1023L;
    // 2^-53, built directly from the exponent bits
    final double EPSILON = Double.longBitsToDouble((EXPONENT_OFFSET - 53) << 52);

    /**
     * Brent's method is a combination of an inverse quadratic interpolation, the secant rule and bisection.
     * The secant rule assumes that a linear approximation is suitable to compute the root of F.
     * The following is added to the secant method:
     * 1. It will use inverse quadratic interpolation whenever the three function values are distinct enough.
     * 2. It will check if the value to use (P^n) is in bounds.
     * 3. If it is found that consecutive iterations does not converge fast enough, P^n is selected using bisection.
     * 4. If the points used are too close to each other then revert to bisection.
     * @param p - The black scholes save parameters
     * @param mid_price - The current value of the options contract premium
     * @param oc - The option contract object
     * @return - The implied volatility
     */
    public synchronized double brentsMethod(BlackScholesParameters p, double mid_price, OptionContract oc){
        // The bracket runs from two thirds to three times the starting volatility. For example,
        // 0.30 gives [0.20, 0.90]. A start of zero gives [0, 0] and no usable bracket.
        double a = p.implied_volatility * .6666666666666666;
        double b = p.implied_volatility * 3;
        double c = a;
        double d = 0.0;
        double fa = 0.0;
        double fb = 0.0;
        double fc;
        double s = 0.0;
        double fs = 0.0;

        // Evaluate the option price at the two initial end points
        if(oc.isCall()){
            p.implied_volatility = a;
            // fa and fb are option prices minus the target mid_price, so the interpolation and
            // the sign test below act on price minus target.
            fa = bs.getCallPrice(p) - mid_price;
            p.implied_volatility = b;
            fb = bs.getCallPrice(p) - mid_price;
            fc = fa;
        }else{
            p.implied_volatility = a;
            fa = bs.getPutPrice(p) - mid_price;
            p.implied_volatility = b;
            fb = bs.getPutPrice(p) - mid_price;
            fc = fa;
        }

        int count = 0;
        boolean bisection = true;
        do{
            // Inverse quadratic interpolation needs the three function values to be distinct, or
            // its denominators vanish. Values within error_tol of fc fall back to the secant step.
            if(Math.abs(fa - fc) > error_tol && Math.abs(fb - fc) > error_tol){
                // First try an inverse quadratic interpolation
                s = (a*fb*fc)/((fa - fb)*(fa - fc)) + (b*fa*fc)/((fb - fa)*(fb - fc)) + (c*fa*fb)/((fc - fa)*(fc - fb));
            }else{
                // Secant Rule using a linear interpolation of a and b
                s = b - fb*(b-a)/(fb - fa);
            }

            // Accepted steps must lie between (3a+b)/4 and b. For example, a=0.2 and b=0.9 give
            // [0.375, 0.9]. The bounds are ordered so this also holds after the swap further down.
            double lower_bound = Math.min((3*a + b)/4, b);
            double upper_bound = Math.max((3*a + b)/4, b);
            double delta = Math.abs(2*EPSILON*b);

            // We want s to be within b's and (3*a + b)/4 interval. Otherwise revert to bisection (P^n = (a + b)/2).
            // Bisection is also used when the step does not shrink fast enough or the points are too close together.
            if((s < lower_bound || s > upper_bound) ||
                    (bisection && Math.abs(s - b) >= Math.abs(b - c)/2) || (!bisection && Math.abs(s - b) >= Math.abs(c - d)/2) ||
                    (bisection && Math.abs(b - c) < delta) || (!bisection && Math.abs(c - d) < delta)){
                s = (a + b)/2;
                bisection = true;
            }else{
                bisection = false;
            }

            p.implied_volatility = s;
            if(oc.isCall()){
                fs = bs.getCallPrice(p) - mid_price;
            }else{
                fs = bs.getPutPrice(p) - mid_price;
            }

            // d and c must be shifted before b changes, because they keep the two earlier iterates
            // that the tests above use.
            d = c;
            c = b;
            fc = fb;

            // Check for sign changes.
            if(fa*fs < 0){
                b = s;
                fb = fs;
            }else{
                a = s;
                fa = fs;
            }

            // Interchange a and b so that |f(b)| is not larger than |f(a)|
            if(Math.abs(fa) < Math.abs(fb)){
                double tempa = a;
                double tempb = b;

                b = tempa;
                a = tempb;

                tempa = fa;
                tempb = fb;

                fb = tempa;
                fa = tempb;
            }
            count++;
        }while(Math.abs(fs) > error_tol  &&
                Math.abs(b - a) > error_tol  && count < max_iteration);

        return p.implied_volatility;
    }

    /**
     * The following is based on Chandrupatla's hybrid quadratic/bisection algorithm for finding the zero of a
     * nonlinear function without using derivatives. It uses inverse quadratic interpolation to compute an
     * approximation X. If the interpolation is not considered safe, a bisection is performed to choose the next
     * iterate P.
     *
     * @param p - The parameters
     * @param mid_price - The current value of the option premium
     * @param oc - The option contract
     * @return - The implied volatility of the option premium parameter.
     */
    public synchronized double chandrupatlaMethod(BlackScholesParameters p, double mid_price, OptionContract oc){
        // Here a is the upper end (3x) and b the lower end (2/3x), the reverse of brentsMethod.
        double b = p.implied_volatility * .6666666666666666;
        double a = p.implied_volatility * 3;
        double c = a;
        double fa = 0.0;
        double fb = 0.0;
        double fc;

        // The first trial point is the midpoint of a and b.
        double t = .5;
        double xt = 0.0;
        double ft = 0.0;
        int count = 0;

        // Evaluate the option price at the two initial end points
        if(oc.isCall()){
            p.implied_volatility = a;
            fa = bs.getCallPrice(p);
            p.implied_volatility = b;
            fb = bs.getCallPrice(p);
            fc = fa;
        }else{
            p.implied_volatility = a;
            fa = bs.getPutPrice(p);
            p.implied_volatility = b;
            fb = bs.getPutPrice(p);
            fc = fa;
        }

        do{
            // Compute the value X at A + T(B - A)
            xt = a + t*(b - a);
            p.implied_volatility = xt;
            if(oc.isCall()){
                ft = bs.getCallPrice(p);
            }else{
                ft = bs.getPutPrice(p);
            }

            // (1) If X lies on the same side of the target as A (or C), move A to C
            if((ft > mid_price && fa > mid_price) || (ft < mid_price && fc < mid_price)){
                c = a;
                fc = fa;
            }else{
                // (2) Otherwise move the current B to C and A to B.
                c = b;
                b = a;

                fc = fb;
                fb = fa;
            }
            // Now calculate the new A from X
            a = xt;
            fa = ft;

            // The tolerance t1 is derived from the machine precision relative to the width of the interval.
            double t1 = EPSILON / Math.abs(b - c);
            // epsilon is where a sits between b and c, and psi is where fa sits between fb and fc.
            // The interpolation is used only while (epsilon, psi) falls inside the region bounded
            // by 1 - sqrt(1 - epsilon) and sqrt(epsilon).
            double epsilon = (a - b)/(c - b);
            double psi = (fa - fb)/(fc - fb);

            // If 1 - sqrt(1 - epsilon) < psi < sqrt(epsilon) use the value of t from inverse quadratic
            // interpolation, otherwise bisect.
            if((1 - Math.sqrt(1 - epsilon) < psi) && (psi < Math.sqrt(epsilon))){
                // This is the inverse quadratic estimate of t through the three points (a, fa),
                // (b, fb) and (c, fc).
                t = ((fa - mid_price)/(fb - fa))*((fc - mid_price)/(fb - fc)) + ((c-a)/(b-a))*((fa - mid_price)/(fc - fa))*((fb - mid_price)/(fc - fb));
            }else{
                t = .5;
            }
            // Keep t within [t1, 1 - t1].
            if(t < t1){
                t = t1;
            }if(t > (1 - t1)){
                t = 1 - t1;
            }
            count++;
        }while(Math.abs(ft-mid_price) > error_tol && count < max_iteration);

        return p.implied_volatility;
    }
}
