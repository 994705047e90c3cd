package com.evvetia.tradehawk.quantitative.numericalmethods;

public class Integrals {

    /**
     * The gaussian function. Used to test with the numerical integration methods.
     */
    public synchronized double gaussian(double x){
        // This is the standard normal density. Its integral from -6 to 0 is almost exactly 0.5,
        // the reference value for Test.
        return (1/Math.sqrt(2*Math.PI))*Math.exp(-Math.pow(x, 2)/2);
    }

    /**
     * Adaptive Boole Rule Integration
     */
    public synchronized double adaptiveBoole(double lower, double upper){
        // The tolerance is not divided between the two halves on recursion, so the total error can
        // grow with the number of pieces.
        double err_tol = .01;
        double m = (lower + upper)/2;
        double lm = (m + lower)/2;
        double um = (m + upper)/2;
        double h = upper - lower;

        double[] arr = {gaussian(lower), gaussian(lm), gaussian(m), gaussian(um), gaussian(upper)};

        // Compute Boole's rule and compare it with the composite rule over the two halves
        double bool = (h/90)*(7*arr[0] + 32*arr[1] + 12*arr[2] + 32*arr[3] + 7*arr[4]);
        double m1 = (lower + lm)/2;
        double m2 = (lm + m)/2;
        double m3 = (m + um)/2;
        double m4 = (um + upper)/2;
        double[] marr = {gaussian(m1), gaussian(m2), gaussian(m3), gaussian(m4)};
        // These are two Boole panels on the halves. The shared midpoint weight is 7+7=14, and the
        // scale is h/180.
        double area = (h/180)*(7*arr[0] + 32*marr[0] + 12*arr[1] + 32*marr[1] + 14*arr[2] + 32*marr[2] + 12*arr[3] + 32*marr[3] + 7*arr[4]);

        // Now check to see if the error is small enough. If not, solve each interval by dividing them in half.
        double err = Math.abs(bool - area);

        // Recursion never stops on depth, only on the error estimate, so an integrand that never
        // settles would overflow the stack.
        if(err > err_tol){
            double lower_area = adaptiveBoole(lower, m);
            double upper_area = adaptiveBoole(m,upper);
            area = lower_area + upper_area;
        }
        return area;
    }

    /**
     * Adaptive Simpsons Rule Integration
     */
    public synchronized double adaptiveSimpson(double lower, double upper){
        double err_tol = .0001;
        double m = (lower + upper)/2;
        double lm = (m + lower)/2;
        double um = (m + upper)/2;
        double h = upper - lower;

        double[] arr = {gaussian(lower), gaussian(lm), gaussian(m), gaussian(um), gaussian(upper)};

        // Compute Simpson's rule and split up into 4 subintervals
        double simpson = (h/6)*(arr[0] + 4*arr[2] + arr[4]); // This is simpsons rule with a single m
        // Composite Simpson's rule on the two halves uses weights 1, 4, 2, 4, 1 over h/12.
        double area = (h/12)*(arr[0] + 4*arr[1] + 2*arr[2] + 4*arr[3] + arr[4]);

        // Now check to see if the error is small enough. If not, solve each interval by dividing them in half.
        double err = Math.abs(simpson - area);
        if(err > err_tol){
            double lower_area = adaptiveSimpson(lower, m);
            double upper_area = adaptiveSimpson(m,upper);
            area = lower_area + upper_area;
        }
        return area;
    }

    /**
     * Adaptive Trapezoidal Rule
     */
    public synchronized double adaptiveTrapezoid(double lower_bound, double upper_bound){
        double err_tol = .0001;

        // Compute the trapezoidal rule from the midpoint on and compare.
        double m = (lower_bound + upper_bound)/2;
        double h = upper_bound - lower_bound;
        double[] arr = {gaussian(lower_bound), gaussian(m), gaussian(upper_bound)};

        double trapezoid = (h/2)*(arr[0] + arr[2]);
        // This is the trapezoid on two halves: h/4*(f0 + 2*fm + f1).
        double area = (h/4)*(arr[0] + 2*arr[1] + arr[2]);

        // If the error between the computed values differ by too much, split the interval up into a lower
        // and upper interval and compute.
        double err = Math.abs(trapezoid - area);
        if(err > err_tol){
            double lower = adaptiveTrapezoid(lower_bound, m);
            double upper = adaptiveTrapezoid(m, upper_bound);
            area = lower + upper;
        }
        return area;
    }




}
