package com.evvetia.tradehawk.quantitative.statisticallearning;

import java.util.ArrayList;
import java.util.Random;

/*
 *  K-Means
 *  Unsupervised Learning algorithm that sorts data into clusters based on distance and variance.
 *  This is a centroid based clustering algorithm. In this case the clusters consist of volatility 
 *  regimes.
 */

public class KMeans {
	
	/**
	 * Instance fields make results depend on the previous call; ordered_centroids is replaced by
	 * getCluster on each run.
	 */
	Helpers h = new Helpers();
	ArrayList<Double> ordered_centroids = new ArrayList<Double>();
	
	/*
	 * getKMeans
	 * Calls Cluster and Transition Matrix Functions
	 */
    public synchronized KMeansObject getKMeans(ArrayList<Double> volatility, int centroid_count)
    {
         KMeansObject ml = new KMeansObject();
         // getCluster must run before ordered_centroids is read, because it is the step that sets
         // that field.
         ArrayList<Double> volatility_cluster = getCluster(volatility,centroid_count);
         ml.setVolatility_cluster(volatility_cluster);
         ml.setOrdered_centroids(ordered_centroids);
         // The cluster assignments and the raw volatility are different lists; the cluster
         // assignments are passed here. The period length is fixed at 30.
         ml.setTransition_matrix(getTransitionMatrix(volatility_cluster,ordered_centroids,30));
         return ml;
    }
	

	/*
	 * getCluster           
	 * Generates Clusters via K-Means Algorithm.
	 * 
	 * User inputs ArrayList of Volatility data and Centroid Count (Number of Clusters).
	 * The initial centroids are pulled at random from Volatility data set. For each 
	 * iteration, every Volatility value is assigned to the centroid with the smallest 
	 * euclidean distance. These centroids are refactored as the mean of 
	 * each new cluster. Iterations run and store until the max iteration index is reached. 
	 * The minimum variance of iteration centroids is used to determine the cluster 
	 * volatility regime. The centroid assignments are returned along with a list of 
	 * ordered centroids. 
	 * 
	 * @Param ArrayList of Volatility data, Centroid Count
	 * @Return ArrayList of cluster assignments, ArrayList of ordered centroid values
	 */
	public synchronized ArrayList<Double> getCluster(ArrayList<Double> volatility, int centroid_count)
	{	
		//initialize data
		Random rand = new Random();
		
		ArrayList<Double> rand_centroids = new ArrayList<Double>();
		ArrayList<ArrayList<Double>> centroids = new ArrayList<ArrayList<Double>>();
		
		//Retrieve values from data via random generator
		for(int k = 0; k < centroid_count; k++)
		{	
			// Samples with replacement, so the same value can be drawn twice and two centroids can
			// be equal.
			rand_centroids.add(volatility.get(rand.nextInt(volatility.size())));
		}
		
		centroids.add(rand_centroids); //push initial centroid tuples to output array
		
		//initialize convergence variables
		int iteration_count = 0;
		boolean convergence = false;
		// The iteration count is tied to the data length, so a 250-point series runs at least 250
		// passes.
		int iteration_limit = volatility.size();
		
		ArrayList<Double> iteration_variance = new ArrayList<Double>();
        ArrayList<ArrayList<Double>> clusters = new ArrayList<ArrayList<Double>>();
		
		//Data Processing
		do
		{
	         //Initialize Cluster
			 ArrayList<Double> temp_cluster = new ArrayList<Double>();
			
		     //Assign data to centroids
		     for(int i=0;i<volatility.size();i++)
		     {
		         ArrayList<Double> euclidean_distance = new ArrayList<Double>();
		         
		         for(int j=0;j<centroid_count;j++)
		         {       
		                 // In one dimension this is just the absolute difference between the value
		                 // and the centroid.
		                 euclidean_distance.add(Math.sqrt(Math.pow((volatility.get(i) - centroids.get(iteration_count).get(j)), 2)));
		         }   
		         // Each point is labelled with its centroid's value, not its index, so equal
		         // centroids cannot be told apart.
		         temp_cluster.add(centroids.get(iteration_count).get(h.findMin(euclidean_distance)));
		     }
		     	     
			 clusters.add(temp_cluster);
		     
			 //Store all Centroid data to ArrayList within an ArrayList
			 ArrayList<ArrayList<Double>> listOfLists = new ArrayList<ArrayList<Double>>();
		     for (int i = 0; i < centroid_count; i++) {
		    	 listOfLists.add(new ArrayList<Double>());
		     }
		    
		     //Populate centroid data into Array of Arrays. Query temp centroid data with true volatility data.
		     for(int u = 0; u < listOfLists.size(); u++)
		     {
		    	 int index = 0;
		    	 do
		    	 {
		    		 // The == here compares Double references, not numeric values. It matches only
		    		 // when both elements are the same boxed object.
		    		 if(temp_cluster.get(index) == centroids.get(iteration_count).get(u))
		    		 { 
		    			 listOfLists.get(u).add(volatility.get(index));
		    		 }
		    		 index++;
		    	 }while(index < temp_cluster.size());
		     }
		    
		     //initialize centroid ArrayList
		     ArrayList<Double> centroid = new ArrayList<Double>();
		     
		     //Calculate average 'true' centroid value to insert for next iteration
		     for(int v = 0; v < centroid_count; v++)
		     {
		         centroid.add(h.getCentroid(listOfLists.get(v)));
		       
			     //store variance data for cluster selection
		         if(v > 0)
		         {
		        	 // Each entry adds the new cluster's variance to the previous entry, which is
		        	 // this pass's running sum.
		        	 iteration_variance.add(iteration_variance.get(iteration_variance.size() - 1) + h.getVariance(listOfLists.get(v), centroids.get(iteration_count).get(v)));
		         }
		         else
		         {
		        	 iteration_variance.add(h.getVariance(listOfLists.get(v), centroids.get(iteration_count).get(v)));
		         } 
		      }
		      // This call sits after the v loop, so the centroid list is added once per pass.
		      centroids.add(centroid);
		      
		      //Check for exact convergence
		      int count = 0;
		      if(iteration_count > 0)
		      {
			      do
			      {
			    	  // The loop stops at the first element that differs, so the result
			    	  // reflects whether every element matched.
			    	  if(clusters.get(iteration_count - 1).get(count).equals(temp_cluster.get(count)))
			    	  {
			    		  convergence = true;
			    	  }
			    	  else
			    	  {
			    		  convergence = false;
			    	  }
			    	  count++;
			      }while(convergence && count < temp_cluster.size());
		      }
		      
		      iteration_count++; 
		      
		 }while(iteration_count < iteration_limit && !convergence);
	    
         //Select cluster based off minimum variance
		 ArrayList<Double> cluster = clusters.get(h.findMin(iteration_variance)/centroid_count);
		 
		 //Select centroids based off minimum variance and store off
		 ordered_centroids = h.getOrderedCentroids(centroids.get(h.findMin(iteration_variance)/centroid_count));
		 
		 return cluster;
	}
	
	
	
	/*
	 * getTransitionMatrix
	 * Generates Transition Matrix with Discrete probabilities for each Volatility Regime               
	 * @Param ArrayList of cluster assignments, ArrayList of ordered centroids, period length
	 * @Return structured ArrayList of Double values
	 */
	public synchronized ArrayList<ArrayList<Double>> getTransitionMatrix(ArrayList<Double> vol_cluster, ArrayList<Double> ordered_centroids, int period_length)
	{
	    //initialize output
	    ArrayList<ArrayList<Double>> probability = new ArrayList<ArrayList <Double>>();
	    
	    for(int i=0;i<ordered_centroids.size(); i++)
	    {    
	    	
	         //generate ArrayList of Integer values for each loop       
	         ArrayList<Integer> listOfLists = new ArrayList<Integer>();
	         for (int n = 0; n < ordered_centroids.size(); n++) {
	        	 listOfLists.add(0);
	         }
	         
	         ArrayList<Double> temp = new ArrayList<Double>();
	         
	         // The loop runs only when the series has more than period_length + 1 points; with
	         // fewer, every row has a sum of zero.
	         for(int j=0;j<vol_cluster.size() - period_length - 1;j++)
	         {       
	             for(int k=0;k<period_length;k++)
	             {       
	                  if(ordered_centroids.get(i).equals(vol_cluster.get(j+k)))
	                  {   
	                     for(int z=0;z<ordered_centroids.size();z++)
	                     {  
	                          if(vol_cluster.get(j+1).equals(ordered_centroids.get(z)))
	                          {   
	                        	  // This increments position z, so the row keeps
	                        	  // ordered_centroids.size() entries.
	                        	  listOfLists.set(z, listOfLists.get(z) + 1);
	                          }
	                     }    
	                 }
	             }
	         }
	                
	         double sum = 0.0;
	         
	         for(int u = 0; u < listOfLists.size(); u++)
	         {
	        	 sum += listOfLists.get(u);
	         }
	         for(int v = 0; v < listOfLists.size(); v++)
	         {         
	        	 // If nothing was counted, sum is 0 and every probability becomes NaN.
	        	 temp.add(listOfLists.get(v) / sum);
	         }
	         probability.add(temp);
	    }
	    return probability;
	}

}
