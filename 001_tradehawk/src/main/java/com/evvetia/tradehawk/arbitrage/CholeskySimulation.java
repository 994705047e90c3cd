/*
 * Runs two pair simulations at once and merges their outputs into a single MonteCarloObject. One
 * thread calls getMontePairsLongA and the other calls getMontePairsLongB, both on a shared
 * CholeskyMonteCarlo. Each worker copies its paths, average path and summary statistics into
 * arrays owned by the calling method. The caller waits on both threads with join before reading
 * those arrays, then rebuilds the nested lists and fills the result fields. Results from the first
 * call keep the 1 and 3 suffixes, and results from the second keep the 2 and 4 suffixes.
 */
package com.evvetia.tradehawk.arbitrage;

import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;

public class CholeskySimulation 
{
	/**
	 * Because the method is synchronized, concurrent calls on one instance run one after another,
	 * while inside each call the two simulations run in parallel. Each simulation must return at
	 * least simulation_count paths per spread, each with at least simulation_length points, and an
	 * average path of at least simulation_length points. Otherwise the copy loops throw
	 * IndexOutOfBoundsException inside the worker thread.
	 */
	public synchronized MonteCarloObject getMonteCarloPairsThreaded(final ArrayList<Double> stockA, final ArrayList<Double> stockB, 
			final double volA, final double volB, final ArrayList<Double> strikeA, final ArrayList<String> option_typeA, final ArrayList<String> order_sideA, final ArrayList<Double> implied_volA,
			final ArrayList<Double> strikeB, final ArrayList<String> option_typeB, final ArrayList<String> order_sideB, final ArrayList<Double> implied_volB,
			final int simulation_length, final int simulation_count)
	{
		CholeskyMonteCarlo CMC = new CholeskyMonteCarlo();
		MonteCarloObject mobj = new MonteCarloObject();
		// Scalar results are held in one-element arrays because the anonymous thread classes can
		// only capture final locals, yet they must write values back to this method.
		final double mc3_avg_win[] = new double[1];
		final double mc3_avg_loss[] = new double[1];
		final double mc4_avg_win[] = new double[1];
		final double mc4_avg_loss[] = new double[1];
		final double mc3_std[] = new double[1];
		final double mc3_mu[] = new double[1];
		final double mc4_std[] = new double[1];
		final double mc4_mu[] = new double[1];
		final double mc3_pnl[] = new double[1];
		final double mc3_pop[] = new double[1];
		final double mc4_pnl[] = new double[1];
		final double mc4_pop[] = new double[1];
		// Arrays sized up front let each thread write its own cells: mc1, mc3 and a1 are written
		// only by the first thread, and mc2, mc4 and a2 only by the second.
		final double mc1[][] = new double[simulation_count][simulation_length];
		final double mc2[][] = new double[simulation_count][simulation_length];
		final double mc3[][] = new double[simulation_count][simulation_length];
		final double mc4[][] = new double[simulation_count][simulation_length];
		final double a1[] = new double[simulation_length];
		final double a2[] = new double[simulation_length];
		// Both legs of the pair are simulated in parallel; results are copied into the shared arrays above.
		Thread t1 = new Thread()
		{
			public void run()
			{
				MonteCarloObject temp = CMC.getMontePairsLongA(stockA, stockB, volA, volB, strikeA, option_typeA, order_sideA, implied_volA, strikeB, option_typeB, order_sideB, implied_volB, 
						simulation_length, simulation_count);
				for(int i = 0;i < simulation_count;i++)
				{
					for(int j = 0;j < simulation_length;j++)
					{
						mc1[i][j] = temp.pairs_spread1.get(i).get(j).doubleValue();
						mc3[i][j] = temp.pairs_spread3.get(i).get(j).doubleValue();
						a1[j] = temp.average1.get(j).doubleValue();
					}
				}
				mc3_pnl[0] = temp.average_pnl1;
				mc3_pop[0] = temp.probability_of_profit1;
				mc3_std[0] = temp.std1;
				mc3_mu[0] = temp.mu1;
				mc3_avg_win[0] = temp.average_win1;
				mc3_avg_loss[0] = temp.average_loss1;
			}
		};
		Thread t2 = new Thread()
		{
			public void run()
			{
				MonteCarloObject temp = CMC.getMontePairsLongB(stockA, stockB, volA, volB, strikeA, option_typeA, order_sideA, implied_volA, strikeB, option_typeB, order_sideB, implied_volB, 
						simulation_length, simulation_count);
				for(int i = 0;i < simulation_count;i++)
				{
					for(int j = 0;j < simulation_length;j++)
					{
						mc2[i][j] = temp.pairs_spread2.get(i).get(j).doubleValue();
						mc4[i][j] = temp.pairs_spread4.get(i).get(j).doubleValue();
						a2[j] = temp.average2.get(j).doubleValue();
					}
				}
				mc4_pnl[0] = temp.average_pnl2;
				mc4_pop[0] = temp.probability_of_profit2;
				mc4_std[0] = temp.std2;
				mc4_mu[0] = temp.mu2;
				mc4_avg_win[0] = temp.average_win2;
				mc4_avg_loss[0] = temp.average_loss2;
			}
		};
		t1.start();
		t2.start();
		try
		{
			// Both threads are joined before any shared array is read, since join makes each
			// thread's writes visible here. If the wait is interrupted, the exception goes to
			// Util.handleException and assembly continues with whatever the arrays hold, which is
			// zero wherever a thread had not yet written.
			t1.join();
			t2.join();
		}catch(InterruptedException e)
		{
			Util.handleException(e);
		}
		ArrayList<ArrayList<Double>> p1 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> p2 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> p3 = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> p4 = new ArrayList<ArrayList<Double>>();
		ArrayList<Double> avg1 = new ArrayList<Double>();
		ArrayList<Double> avg2 = new ArrayList<Double>();
		// Converts the primitive grids back into nested lists, one inner list per simulated path,
		// in the same row order the threads copied them.
		for(int i = 0;i < simulation_count;i++)
		{
			ArrayList<Double> temp1 = new ArrayList<Double>();
			ArrayList<Double> temp2 = new ArrayList<Double>();
			ArrayList<Double> temp3 = new ArrayList<Double>();
			ArrayList<Double> temp4 = new ArrayList<Double>();
			for(int j = 0;j < simulation_length;j++)
			{
				temp1.add(mc1[i][j]);
				temp2.add(mc2[i][j]);
				temp3.add(mc3[i][j]);
				temp4.add(mc4[i][j]);
			}
			p1.add(temp1);
			p2.add(temp2);
			p3.add(temp3);
			p4.add(temp4);
		}
		for(int i = 0;i < simulation_length;i++)
		{
			avg1.add(a1[i]);
			avg2.add(a2[i]);
		}
		mobj.pairs_spread1 = p1;
		mobj.pairs_spread2 = p2;
		mobj.pairs_spread3 = p3;
		mobj.pairs_spread4 = p4;
		mobj.average1 = avg1;
		mobj.average2 = avg2;
		// Summary statistics keep their source: the first thread's values land in the fields
		// ending in 1, and the second thread's values in those ending in 2.
		mobj.average_pnl1 = mc3_pnl[0];
		mobj.probability_of_profit1 = mc3_pop[0];
		mobj.average_pnl2 = mc4_pnl[0];
		mobj.probability_of_profit2 = mc4_pop[0];
		mobj.std1 = mc3_std[0];
		mobj.std2 = mc4_std[0];
		mobj.mu1 = mc3_mu[0];
		mobj.mu2 = mc4_mu[0];
		mobj.average_win1 = mc3_avg_win[0];
		mobj.average_win2 = mc4_avg_win[0];
		mobj.average_loss1 = mc3_avg_loss[0];
		mobj.average_loss2 = mc4_avg_loss[0];
		return mobj;
	}
	public synchronized ArrayList<Double> fetchStrikes()
	{
		return new ArrayList<Double>();
	}
	public synchronized ArrayList<Double> fetchVolatility()
	{
		return new ArrayList<Double>();
	}
}
