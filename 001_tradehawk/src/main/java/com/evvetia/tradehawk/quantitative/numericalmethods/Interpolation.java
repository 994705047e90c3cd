/*
 * Evaluates the quadratic through three points: either y at a given x in Lagrange form, or, with
 * the roles of x and y swapped, x at a given y.
 */
package com.evvetia.tradehawk.quantitative.numericalmethods;

public class Interpolation {

    /**
     * Lagrange Interpolation for a quadratic function
     */
    public synchronized double getLagrangeQuadratic(double[] x, double[] y, double z){
        double quadratic = 0.0;
        // Only x[0..2] enter the basis terms, so at least three points are needed, and equal x
        // values make a denominator zero.
        for(int i = 0; i < x.length; i++){
            if(i == 0){
                quadratic += y[i]*(z - x[1])/(x[1] - x[0])*(z - x[2])/(x[2] - x[0]);
            }else if(i == 1){
                quadratic += y[i]*(z - x[0])/(x[0] - x[1])*(z - x[2])/(x[2] - x[1]);
            }else{
                quadratic += y[i]*(z - x[0])/(x[0] - x[2])*(z - x[1])/(x[1] - x[2]);
            }
        }
        return quadratic;
    }

    /**
     * Inverse Lagrange Interpolation of a quadratic function.
     */
    public synchronized double getInverseQuadratic(double[] x, double[] y, double z){
        // Example: x={1,2,3}, y={2,4,6}, z=5 gives -0.125 + 1.5 + 1.125 = 2.5, the x at which y
        // reaches 5.
        double quadratic = 0.0;
        for(int i = 0; i < x.length; i++){
            if(i == 0){
                quadratic += (x[0])*( (z - y[1])/(y[0] - y[1])*(z - y[2])/(y[0] - y[2]) );
            }else if(i == 1){
                quadratic += (x[1])*( (z - y[0])/(y[1] - y[0])*(z - y[2])/(y[1] - y[2]) );
            }else{
                quadratic += (x[2])*( (z - y[0])/(y[2] - y[0])*(z - y[1])/(y[2] - y[1]) );
            }
        }
        return quadratic;
    }
}
