/*
 * Holds a shared Jackson ObjectMapper that accepts a single JSON value where an array is expected;
 * main does nothing.
 */
package com.evvetia.tradehawk.test;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EvvetiaAPITest
{	
	public static ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	
	public static void main (String[] args) 
    {
    }
}
