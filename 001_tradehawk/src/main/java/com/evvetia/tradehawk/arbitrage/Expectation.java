/*
 * Simulates 100 geometric Brownian motion paths for each of two drift and volatility pairs and
 * returns them in an ExpectationObj. getExpectation builds the paths with Euler steps starting at
 * 1000. getExpectationThreaded calls it once per pair in turn, copies each result through a
 * 100-row array, and appends the rows to the object's two lists.
 */
package com.evvetia.tradehawk.arbitrage;

import com.evvetia.tradehawk.quantitative.montecarlo.RandomVariables;

import java.util.ArrayList;

public class Expectation 
{
	public synchronized ExpectationObj getExpectationThreaded(double std1, double mu1, double std2, double mu2, int simulation_length)
	{
		ExpectationObj obj = new ExpectationObj();
		// The row count is fixed at 100 to match the path count in getExpectation; more paths
		// would overflow these arrays.
		double mc1[][] = new double[100][simulation_length];
		double mc2[][] = new double[100][simulation_length];
		ArrayList<ArrayList<Double>> e1 = getExpectation(std1,mu1,simulation_length);
		for(int i = 0;i < e1.size();i++)
		{
			for(int j = 0;j < simulation_length;j++)
			{
				mc1[i][j] = e1.get(i).get(j);
			}
		}
		ArrayList<ArrayList<Double>> e2 = getExpectation(std2,mu2,simulation_length);
		for(int i = 0;i < e2.size();i++)
		{
			for(int j = 0;j < simulation_length;j++)
			{
				mc2[i][j] = e2.get(i).get(j);
			}
		}
		for(int i = 0;i < 100;i++)
		{
			ArrayList<Double> temp1 = new ArrayList<Double>();
			ArrayList<Double> temp2 = new ArrayList<Double>();
			for(int j = 0;j < simulation_length;j++)
			{
				temp1.add(mc1[i][j]);
				temp2.add(mc2[i][j]);
			}
			obj.hypothetical_longA.add(temp1);
			obj.hypothetical_longB.add(temp2);
		}
        return obj;
	}
	private synchronized ArrayList<ArrayList<Double>> getExpectation(double std, double mu, int simulation_length)
    {
		ArrayList<ArrayList<Double>> expectation = new ArrayList<ArrayList<Double>>();
        RandomVariables bm = new RandomVariables();
        // The time step divides a unit horizon into simulation_length steps, so the last point
        // falls at time 1.
        double dt = 1.0/simulation_length;
        // The std argument is used as the caller passed it.
        for(int i = 0;i < 100;i++) 
        {
        	double X = 1000;
        	ArrayList<Double> rv = bm.getGaussianVariables(simulation_length); 
        	ArrayList<Double> adjusted = new ArrayList<Double>();
        	for(int j = 0;j < rv.size();j++)
        	{
        		// The shock is scaled by sqrt(dt) once.
        		double rand = rv.get(j)*Math.sqrt(dt);
        		// Example with simulation_length 4 (dt 0.25, sqrt 0.5), mu 0.1, std 0.2 and a draw
        		// of 1: X becomes 1000 + 1000*0.1*0.25 + 0.2*1000*0.5 = 1125.
        		X = X + X*mu*dt + std*X*rand;
        		adjusted.add(X);
        	}
        	expectation.add(adjusted);
        }
		return expectation;
    }
}
