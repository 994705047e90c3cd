/*
 * Carries the result of one KMeans.getKMeans run: the per-point cluster assignments, the centroids
 * sorted ascending, and the transition matrix with one row per sorted centroid. The setters store
 * the list passed in, not a copy.
 */
package com.evvetia.tradehawk.quantitative.statisticallearning;

import java.util.ArrayList;

public class KMeansObject {
	
	private ArrayList<Double> ordered_centroids = new ArrayList<Double>();
	private ArrayList<Double> volatility_cluster = new ArrayList<Double>();
	private ArrayList<ArrayList<Double>> transition_matrix = new ArrayList<ArrayList<Double>>();

    public ArrayList<Double> getOrdered_centroids() {
		return ordered_centroids;
	}

	public void setOrdered_centroids(ArrayList<Double> ordered_centroids) {this.ordered_centroids = ordered_centroids;}
	
	public ArrayList<Double> getVolatility_cluster() {return volatility_cluster;}

	public void setVolatility_cluster(ArrayList<Double> volatility_cluster) {this.volatility_cluster = volatility_cluster;}
	
    public ArrayList<ArrayList<Double>> getTransition_matrix() {return transition_matrix;}
    
    public void setTransition_matrix(ArrayList<ArrayList<Double>> transition_matrix) {this.transition_matrix = transition_matrix;}
    
    /**
     * The lists are emptied in place. A KMeansObject filled by getKMeans shares its ordered
     * centroid list with the KMeans instance's ordered_centroids field, so clearing it empties
     * that list too.
     */
    public void clearData() 
    {
    	ordered_centroids.clear();
    	volatility_cluster.clear();
    	transition_matrix.clear();
    }
    
}
