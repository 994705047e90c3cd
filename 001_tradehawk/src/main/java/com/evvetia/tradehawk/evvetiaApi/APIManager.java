/*
 * Builds authorized GET requests, buffers them in a bounded static queue, and drains that queue in
 * run(), one request at a time, through APIExecutor2. Each addRequest overload builds the path
 * from its request object and the token from Util.userSettings, then calls enqueue. run() polls
 * dequeue, submits each request to a thread pool, waits until the task is done, and maps account
 * balance responses into OEvvetiaAccountBalances_Rec. Because the queue is static, every instance
 * shares it.
 */
package com.evvetia.tradehawk.evvetiaApi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.requestObjects.AccountRequest;
import com.evvetia.tradehawk.requestObjects.UserRequest;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.OEvvetiaAccountBalances_Rec;
import com.evvetia.tradehawk.util.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;

public class APIManager implements Runnable
{
	public static String url ="https://api.evvetia.com/";
	public static String sandBoxUrl = "https://production-sandbox.evvetia.com/";
	public static String version = "v1/";
   
    /**
     * Holds at most 100 requests; offer fails at once when the queue is full rather than blocking.
     */
    private static BlockingQueue<HttpGet> requestsQueue = new ArrayBlockingQueue<HttpGet>(100);
 
    public static ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	
	public void addRequest(AccountRequest accountRequest) throws InterruptedException, ExecutionException
	{
		// For example, account "ABC" with name "balances" gives sandBoxUrl +
		// "v1/accounts/ABC/balances", which run() later recognises as a balances request.
		String endPoint = "accounts/" + accountRequest.getAccount() + "/" + accountRequest.getName();
		String params = "";		
		
		HttpGet request = new HttpGet(sandBoxUrl + version + endPoint + params);
		request.addHeader("Accept","application/json");	
		// The token is read when the request is built, so a later token change does not affect
		// requests already queued.
		request.addHeader("Authorization", "Bearer " + Util.userSettings.getBrokerInfo().getToken());
		
		try
		{
			enqueue(request);
		}
		catch(Exception e)
		{
			Util.handleException(e);
		}
	}
	
	public void addRequest(UserRequest userRequest) throws InterruptedException, ExecutionException
	{
		String endPoint = "user/" + userRequest.getName();
		String params = "";		
		
		HttpGet request = new HttpGet(sandBoxUrl + version + endPoint + params);
		request.addHeader("Accept","application/json");	
		request.addHeader("Authorization", "Bearer " + Util.userSettings.getBrokerInfo().getToken());
		
		try
		{
			enqueue(request);
		}
		catch(Exception e)
		{
			Util.handleException(e);
		}
	}
	
	/**
	 * Never blocks: it returns null both when the queue is empty and when poll finds nothing after
	 * the isEmpty check.
	 */
	public HttpGet dequeue()
	{
		try
		{
			if(requestsQueue.isEmpty())
			{
				return null;
			}
	
			HttpGet request = requestsQueue.poll();
	
			if(request == null)
			{
				return null;
			}
	
			return request;
		}
		catch(Exception e)
		{
			Util.handleException(e);
			
			return null;
		}
	}
	
	public void enqueue(HttpGet request) throws Exception
	{
		try
		{
			// When offer returns false, the exception thrown here is caught a few lines down and
			// reported, so it never reaches addRequest.
			if(!requestsQueue.offer(request))
			{
				throw new Exception("Queue - Could not push message to queue");
			}
		}
		catch(Exception e)
		{
			Util.handleException(e);
		}
	}
	
	@Override
	public void run()  
	{	
		// A new cached pool is created on each run() call.
		ExecutorService executor = Executors.newCachedThreadPool();  ;
	
		try
		{
			
			// An empty queue makes the loop go straight back to dequeue.
			while(true)
			{
				HttpGet request = dequeue();
				
				if(request == null)
				{
					continue;
				}
				
				int id = IdGenerator.getInstance().getCounter();
				APIExecutor2 callable1 = new APIExecutor2(request);
			
				FutureTask<String> tsk = new FutureTask<String>(callable1);
				executor.execute(tsk);
				
				// Polling every 1 ms until the task is done means requests run one after another,
				// in the order they were dequeued.
				while (!tsk.isDone()) 
				{
					try 
					{
						Thread.sleep(1);
					} 
					catch (InterruptedException e) 
					{
						Util.handleException(e);
					}
				}
				
				if(tsk.isDone() == true)
				{
					String response = tsk.get();
					
					// A response is mapped only when it is non-null and its URL contains both
					// "accounts" and "balances". Since the URL starts with the scheme, indexOf > 0
					// amounts to "contains".
					if(response != null && request.getURI().toString().indexOf("accounts") > 0 && request.getURI().toString().indexOf("balances") > 0)
					{
						// Only a non-null response reaches readValue here; the
						// mapping result is not used further.
						OEvvetiaAccountBalances_Rec rec = mapper.readValue(response, OEvvetiaAccountBalances_Rec.class);  
					}
					else if(request.getURI().toString().indexOf("user") > 0 && request.getURI().toString().indexOf("balances") > 0)
					{	
						
					}
					else
					{
					}

					continue;
				}
			}
		}
		catch(InterruptedException | ExecutionException e)
		{
			Util.handleException(e);
		}
		catch (JsonMappingException e)
		{
			Util.handleException(e);
		}
		catch (JsonProcessingException e)
		{
			Util.handleException(e);
		}
	
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			Util.handleException(e);
		}
	}
	
	/**
	 * Lazily created shared counter that starts at 100; successive getCounter calls return 100,
	 * 101, 102 and so on.
	 */
	private static class IdGenerator 
	{

		private AtomicInteger atomicInteger;
		private static IdGenerator obj = null;
		
		private IdGenerator(int initialValue) 
		{
			atomicInteger = new AtomicInteger( initialValue );
		}

		public static IdGenerator getInstance()
		{
			if(obj == null)
			{
				obj = new IdGenerator(100);	
			}
			
			return obj;
		}
		
		public int getCounter()
		{
			return atomicInteger.getAndIncrement();
		}
	}

}
