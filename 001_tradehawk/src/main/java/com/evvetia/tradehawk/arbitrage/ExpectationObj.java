package com.evvetia.tradehawk.arbitrage;

import java.util.ArrayList;

/**
 * Holds both path sets; its lists start empty so callers can append rows without null checks.
 */
public class ExpectationObj 
{
	public ArrayList<ArrayList<Double>> hypothetical_longA = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> hypothetical_longB = new ArrayList<ArrayList<Double>>();
	public ExpectationObj()
	{
	
	}
}
