/*
 * Runs one prepared HTTP GET on a worker thread and returns the first line of the response body as
 * a string. The constructor stores the request, call() hands it to asyncRequest, and asyncRequest
 * builds a fresh HTTP client, rejects any status other than 200, reads one line and turns quoted
 * "null" values into JSON nulls. Failures go to Util.handleException, after which null is
 * returned. The static url, version and mapper fields are not read in this class.
 */
package com.evvetia.tradehawk.evvetiaApi;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class APIExecutor2 implements Callable<String>
{	
	public static String url ="https://api.evvetia.com/";
	public static String sandBoxUrl = "https://sandbox.evvetia.com/";
	public static String version = "v1/";
	public static ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	private HttpGet request;
	
	public APIExecutor2(HttpGet request) 
    { 
        this.request = request; 
    } 
    
	@Override
	public String call() throws Exception
	{
		return asyncRequest(request);
	}
	 
	/**
	 * Only the first line of the body is read, so a body spread over several lines is cut after
	 * its first line. An empty body gives null.
	 */
	private static String asyncRequest(HttpUriRequest request)
	{	
		BufferedReader responseBody = null;
		String line ="";
		
		// A new client is made for each call and closed in finally, whether the request succeeds
		// or fails.
		CloseableHttpClient client = HttpClientBuilder.create().build();
				   
			  try
			  {
				  HttpResponse response = client.execute(request);
	
				  int statusCode = response.getStatusLine().getStatusCode();
				  
				  if(statusCode != HttpStatus.SC_OK)
						{
							// A non-200 status, such as 404, is thrown here, caught below and
							// reported, so the caller gets null.
							throw new RuntimeException("Failed with HTTP error code : " + statusCode);
						}			
				  
				  responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				    
		            if((line = responseBody.readLine()) == null)
		            {
		            	return null;
		            }     
		            
		            responseBody.close();
				  
				   // For example, {"a":"null"} becomes {"a":null}, so a quoted null maps to a Java
				   // null and not to the text "null".
				   return line.replaceAll("\"null\"","null");
			  }
			  catch (Exception e)
			  {
				  Util.handleException(e);
			  }
			  finally
			  {
				  try
				  {
					  client.close();
				  }
				  catch (IOException e)
				  {
					  Util.handleException(e);
				  }
				  if(responseBody != null)
				  {
					  try 
					  {
						  responseBody.close();
					  } 
					  catch (IOException e) 
					  {
						  Util.handleException(e);
						  return null;
					  }  
				  }
			  }	
			  return null;
	 }
}
