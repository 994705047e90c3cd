package com.evvetia.tradehawk.quantitative.statisticallearning;

import java.util.ArrayList;

public class Helpers {
	
	/*
	 * findMin
	 * Finds the minimum value in an ArrayList of Double values.
	 * @Param ArrayList of Doubles
	 * @Return index of minimum value
	 */
	public synchronized int findMin(ArrayList<Double> arr)
	{
		// Ties keep the earliest index because only a strictly smaller value replaces the current
		// minimum. An empty list throws IndexOutOfBoundsException at arr.get(0).
		int index= 0;
		double min = arr.get(0);
		for(int i=1;i<arr.size();i++){
		     if(arr.get(i)<min){
		        min=arr.get(i);
		        index=i;
		     }
		}
		
		return index;
	}
	
	
	/*
	 * getCentroid
	 * Calculates the mean of an ArrayList of Double values.
	 * @Param ArrayList of Doubles
	 * @Return mean
	 */
	public synchronized double getCentroid(ArrayList<Double> cluster)
	{
		double sum = 0;
		for(int i=0;i<cluster.size();i++)
		{
			sum += cluster.get(i);
		}
		
		// An empty cluster divides zero by zero and yields NaN rather than throwing.
		double centroid = sum / (double) cluster.size();
		
		return centroid;
	}
	
	
	/*
	 * getVariance
	 * Calculates the sample variance of an ArrayList of Double values.
	 * @Param ArrayList of Doubles, mean
	 * @Return variance
	 */
	public synchronized double getVariance(ArrayList<Double> volatility_cluster, double mean)
	{
		double sum = 0.0;
		for(int i=0; i<volatility_cluster.size(); i++)
		{
			sum += Math.pow((volatility_cluster.get(i) - mean), 2);
		}
		
		// Divides by n - 1, so a one-element list gives 0/0 = NaN and an empty list divides by -1.
		double variance = sum / (double)(volatility_cluster.size() - 1);
		return variance;
	}
	
	
	/*
	 * getOrderedCentroids
	 * Sorts Centroids in ascending order for Transition Matrix Probability.
	 * @Param ArrayList of Double values
	 * @Return ArrayList of ordered Double values
	 */
	public synchronized ArrayList<Double> getOrderedCentroids(ArrayList<Double> centroids)
	{
		int count = 0;
		
		// Bubble sort in place: the caller's list is reordered and returned, not copied. Each pass
		// moves the largest remaining value to the end, so size - 1 passes are enough, e.g. [3, 1,
		// 2] becomes [1, 2, 3] after two passes.
		do
		{
			for (int i = 0; i < centroids.size()-1; i++)
			{
				if(centroids.get(i) > centroids.get(i+1))
				{
					   double temp = centroids.get(i);
					   centroids.set(i, centroids.get(i+1));
					   centroids.set(i+1, temp);
				}
			}
			count++;
		}while(count < (centroids.size()-1));		
		return centroids;
	}
	

}
