/*
 * Produces lists of random draws for the simulations: standard normals by the Box-Muller transform
 * and Laplace draws as differences of two exponentials, with each call creating its own Random.
 */
package com.evvetia.tradehawk.quantitative.montecarlo;

import java.util.ArrayList;
import java.util.Random;

public class RandomVariables 
{
	public RandomVariables()
	{
		
	}
	
	public synchronized ArrayList<Double> getGaussianVariables(int simulation_length)
	{
		//Box-Muller Transform
		Random rand         = new Random();
		ArrayList<Double> rv = new ArrayList<Double>();
		
		// Each pass yields two normals, and the loop runs while i < n/2 + 1, so even n returns n+2
		// values and odd n returns n+3 (60 gives 62, 61 gives 64).
		for(int i = 0; i <  (simulation_length/2. + 1); i++)
		{
			double u1 = rand.nextDouble();
			double u2 = rand.nextDouble();
			
			double z1 = Math.sqrt(-2*Math.log(u1))*Math.cos(2.*Math.PI*u2);
			double z2 = Math.sqrt(-2*Math.log(u1))*Math.sin(2.*Math.PI*u2);
			
			rv.add(z1);
			rv.add(z2);
		}
	
		return rv;
	}
	
	public synchronized ArrayList<Double> getLaplacianVariables(int simulation_length)
	{
		//Inverse Transform Sampling.
		Random rand          = new Random();
		ArrayList<Double> rv = new ArrayList<Double>();
		double lambda        = 1.;
		
		for(int i = 0; i <  simulation_length; i++)
		{
			double u1 = rand.nextDouble();
			double u2 = rand.nextDouble();
			
			// Each uniform becomes an exponential with rate lambda = 1 through -ln(1-u)/lambda,
			// and the difference of two such exponentials is Laplace with scale 1.
			double e1 = Math.log(1.-u1)/(-lambda);
			double e2 = Math.log(1.-u2)/(-lambda);
			
			double laplace = e1 - e2;
			
			rv.add(laplace);
		}
	
		return rv;
	}
}
