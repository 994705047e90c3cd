/*
 * Maps one input x to P(x) plus the ratio N/M of two sums over the same five-row coefficient
 * shape, where entry [i][j] multiplies x^i by x^(j/2).
 */
package com.evvetia.tradehawk.quantitative.academia;

import static java.lang.Math.*;

public class RationalApproximation {
	
	public synchronized double getRationalApproximation(double x) {
		
		double[] p = {0.969271876255, 0.097428338274, 1.750081126685};
		
		double[][] n = 	{{-0.068098378725, -0.263473754689, 4.714393825758, 	14.749084301452},
						{0.440639436211, 	-5.792537721792, 3.529944137559, 	-32.570660102526},
						{-5.267481008429, 	-23.636495876611, 76.398155779133},
						{-9.020361771283, 	41.855161781749},
						{-12.150611865704}};
		
		
		double[][] m = {{6.268456292246, 30.068281276567, -11.473184324152, -13.954993561151},
				{-6.284840445036, -11.780036995036, -230.101682610568, 261.950288864225},
				{-2.310966989723, 86.127219899668, 20.090690444187},
				{3.730181294225, -50.117067019539},
				{13.723711519422}};

		// A negative x makes sqrt return NaN, so x must be at least zero.
		double P = p[0] * x + p[1] * sqrt(x) + p[2] * x;
		
		// M starts at 1, so at x = 0 only entry [0][0] of each table counts: P = 0 and the result
		// is -0.0681 / 7.2685 ≈ -0.0094.
		double N = 0., M = 1.;
		
		// Each term is coefficient * x^i * x^(j/2)
		for(int i = 0; i < n.length; i++) {
			for(int j = 0; j < n[i].length; j++) {
				N += n[i][j] * pow(x,i) * sqrt(pow(x,j));
				M += m[i][j] * pow(x,i) * sqrt(pow(x,j));
			}
		}
		
		double rational_iv = P + (N/M);
		
		return rational_iv;
		
	}
}
