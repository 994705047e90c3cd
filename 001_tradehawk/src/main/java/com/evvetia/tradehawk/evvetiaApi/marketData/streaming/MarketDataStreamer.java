/*
 * Feeds market-data records for a set of symbols into a shared NoLockMDQueue from two sources: a
 * long-lived HTTP event stream read line by line, and quote snapshots fetched in batches by HTTP
 * GET. Callers add or remove symbols, then call subscribe. It turns the sorted symbol map into a
 * comma-separated list and queues it for a snapshot. When the list has changed and paper trading
 * is off, it also replaces the running Streamer. A SnapShoter daemon started by the constructor
 * polls the request list each second and runs requestSnapshot on a separate thread, which fetches
 * quotes in batches of 300 and pushes each mapped quote.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.representations.UserSettings;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.QuoteMapper;
import com.evvetia.tradehawk.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class MarketDataStreamer {
	/**
	 * Pending snapshot symbol lists, written by subscribe and drained by SnapShoter. It is a
	 * Vector because both threads touch it, and only the newest entry is acted on.
	 */
	Vector<String> requests = new Vector();
	
	public class SnapShoter extends Thread {
		/**
		 * False while a snapshot thread runs, so at most one runs at a time. requestSnapshot
		 * always returns true, which re-arms the flag when that thread finishes; it is volatile
		 * because the worker thread writes it.
		 */
		private volatile boolean ready = true;
		public SnapShoter() {
			setDaemon(true);
		}
		
		public void run() {
			while (true) {
				// Takes only the latest list and clears the rest, so several subscribe calls
				// within one second lead to a single snapshot of the newest list.
				if (requests.size() > 0 && ready){
					ready = false;
					final String str = requests.get(requests.size()-1);
					requests.clear();
					// The snapshot runs off this thread so the one-second poll keeps going while
					// the HTTP calls block.
					Thread t = new Thread() {
						public void run(){
							ready = requestSnapshot(str);
						}
					};
					t.setDaemon(true);
					t.start();
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					Util.handleException(e);
				}
			}
		}
	}
	
	/**
	 * Daemon thread holding one streaming HTTP connection; its run loop reconnects 5 seconds after
	 * the stream ends or fails, until done is called.
	 */
	public class Streamer extends Thread {
		String symbols = "IBM";
		BufferedReader rd = null;
		InputStreamReader isr = null;
		boolean done = false;
		HttpClient client = null;
		HttpResponse response = null;
		String sessionId = "";

		public Streamer(String s) {
			setName("Evvetia streamer");
			setDaemon(true);
			symbols = s;
		}

		/**
		 * Sets the stop flag and shuts down the connection manager so a blocked readLine in run
		 * returns or throws. Errors are swallowed, including a null client before run has created
		 * one.
		 */
		public void done(){
			try {
				done = true;
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}

		/**
		 * Builds a fresh client with its own thread-safe connection manager on each connection
		 * attempt, so done shuts down exactly this connection. Both branches of the 16:00 check
		 * set a 30-second socket read timeout, so a stream that stays quiet for 30 seconds ends in
		 * an exception and a reconnect.
		 */
		HttpClient createClient() {
			/*
			 * Creating the various time format to set our HTTP time out based upon if we are still during the
			 * trading day of not.
			 */
			SimpleDateFormat inputParser = new SimpleDateFormat ("HH:mm", Locale.US);
			Date date1 = null;
			Date date2 = null;

			try {
				Calendar now = Calendar.getInstance();

				date1 = inputParser.parse("16:00");
	    		date2 = inputParser.parse(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
			} catch (ParseException e) {
				Util.handleException(e);
			}
	
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "ISO-8859-1");

			if (date2.after(date1)) {
				// post-market
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 30);                           // 30 seconds                   
			} else {
				// during market
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 30);
			}
	
			params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);
			params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 1000000);         // 1 MB
	
			SchemeRegistry schReg = new SchemeRegistry();
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	
	        return new DefaultHttpClient(conMgr, params);
		}
		
		/**
		 * Sends symbols, linebreak and session id as query parameters on the URL returned by
		 * getStreamParams, and only opens the reader fields without reading them. It uses the
		 * client field, so createClient must have run first; the local response hides the field of
		 * the same name.
		 */
		public void go() {
			try {
				String token = new UserSettings(1).getBrokerInfo().getToken();
				
				OEvvetiaStreaming_Rec rec = OEvvetiaAPI.getStreamParams();
				sessionId = rec.getStream().getSessionid();
				
				/* POST method */
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("symbols", symbols));
				nvps.add(new BasicNameValuePair("linebreak", "true"));
				nvps.add(new BasicNameValuePair("sessionid", sessionId));
				String strUrl = rec.getStream().getUrl();
				URIBuilder uriBuilder;
				uriBuilder = new URIBuilder(strUrl);
				uriBuilder.addParameters(nvps);
				HttpPost post = new HttpPost(uriBuilder.build());
				post.addHeader("Accept", "application/json");
				post.addHeader("Authorization", "Bearer " + token);
	
				HttpResponse response = client.execute(post);
				isr = new InputStreamReader(response.getEntity().getContent());
				rd = new BufferedReader(isr);

			} catch (Exception e) {
				// will return gracefully
				Util.handleException(e);
			}
		}

		/**
		 * Each pass fetches fresh stream params and a fresh token, so every reconnect uses a new
		 * session id.
		 */
		public void run() {
			while (!done) {
				try {
					client = createClient();
					ObjectMapper mapper = new ObjectMapper();
					
					OEvvetiaStreaming_Rec rec = OEvvetiaAPI.getStreamParams();					
					String token = new UserSettings(1).getBrokerInfo().getToken();

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("symbols", symbols));
					nvps.add(new BasicNameValuePair("linebreak", "true"));
					nvps.add(new BasicNameValuePair("sessionid", rec.getStream().getSessionid()));
					String strUrl = rec.getStream().getUrl();

					// The URL from the stream params is replaced by this fixed events path. The
					// session id from those params is still sent, here in a form body rather than
					// the query string.
					strUrl = Util.evvetiaUrl + "v1/markets/events";
					HttpPost post = new HttpPost(strUrl);
					post.addHeader("Accept", "application/json");
					post.addHeader("Authorization", "Bearer " + token);
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

					response = client.execute(post);

					isr = new InputStreamReader(response.getEntity().getContent());
					rd = new BufferedReader(isr);

					String line = "";

					// Expects one JSON event per line, since linebreak=true is requested. A line
					// that fails to parse is dropped and reading continues; the done check ends
					// the loop after the current line.
					while (((line = rd.readLine()) != null) && !done) {
						try {
							OEvvetiaMarketData_Rec event = mapper.readValue(line, OEvvetiaMarketData_Rec.class);
                            stockQueue.PushElement(event);
						} catch (Exception e) {
						}
					}

					// Closing here, or any exception above, falls through to the 5-second pause,
					// which throttles reconnects.
					isr.close();
					rd.close();
				} catch (Exception e) {
				}

				if (!done) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Destination for both streamed events and snapshot quotes, supplied by the constructor.
	 */
	private NoLockMDQueue 				stockQueue 		= null;
	/**
	 * Current symbol set, where the key and the value are both the trimmed upper-case symbol. The
	 * TreeMap keeps it sorted, so subscribe builds the same string for the same set whatever order
	 * the symbols were added in.
	 */
	private Map<String, String>    		symbols 		= new TreeMap<String, String>();
	/**
	 * Symbols added since the last subscribe that got past its empty-list check; subscribe clears
	 * it.
	 */
	private Map<String, String>    		newSymbols		= new TreeMap<String, String>();
	private Streamer               		streamer 		= null;
	private NoLockMDQueue				queue			= new NoLockMDQueue (100);
	/**
	 * The list last handed to a Streamer; subscribe compares against it to decide whether to
	 * restart the stream.
	 */
	private String						subscription	= "";
	private SnapShoter					snapShoter;
	
	public MarketDataStreamer(NoLockMDQueue q){
		stockQueue = q;
		snapShoter = new SnapShoter();
		snapShoter.start();
	}

	/**
	 * Duplicates collapse because each symbol is its own key, and blank pieces are skipped:
	 * "IBM,,msft " yields IBM and MSFT.
	 */
	public synchronized void addSymbols(String s) {
		String[] tmp = s.split(",");

		for (String str : tmp) {
			if (str.trim().length() > 0){
				symbols.put(str.trim().toUpperCase(), str.trim().toUpperCase());
				newSymbols.put(str.trim().toUpperCase(), str.trim().toUpperCase());
			}
		}
	}
	
	/**
	 * Removes only from symbols, not from newSymbols; the change takes effect on the next
	 * subscribe.
	 */
	public synchronized void delSymbols(String s){
		String[] tmp = s.split(",");
		for (String str: tmp){
			if (symbols.containsKey(str.trim().toUpperCase()))
				symbols.remove(str.trim().toUpperCase());
		}		
	}

	/**
	 * Removes every key that contains any given piece as a substring, so "IBM" drops "IBM" and any
	 * longer key containing it. Pieces are not trimmed or upper-cased, so their case must match
	 * the stored upper-case keys.
	 */
	public synchronized void delAllOptionSymbols(String s){
		String[] tmp = s.split(",");
		
		for (String str: tmp){
            Iterator<Map.Entry<String, String>> it = symbols.entrySet().iterator();
            
            while (it.hasNext()){
            	Map.Entry<String, String> entry = it.next();
            	if (entry.getKey().contains(str)){
            		it.remove();
            	}
            }
		}
	}
	
	
	
	/**
	 * A null record, quotes wrapper or list returns without pushing anything. Each quote is mapped
	 * and pushed on its own, so a failing quote is logged and the rest still go through.
	 */
	public void snapShot(OEvvetiaQuotes_Rec rec) {
		long current = System.currentTimeMillis();
		
		if (rec == null) return;
		
		if (rec.getQuotes() == null) return;
		
		List<Quote> events = rec.getQuotes().getQuote();
		
		if (events == null) return;
		
		QuoteMapper qm = new QuoteMapper();
		
		for (Quote event : events){
			try {
				stockQueue.PushElement(qm.mapToMDRec(event));				
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
	}
	
	/**
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a response holding one quote object, rather than an array,
	 * still bind to a list field.
	 */
	public static ObjectMapper 	mapper	= new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

	/**
	 * Returns the first line of a 200 response body, with every quoted "null" turned into a JSON
	 * null. It returns null on a non-200 status (thrown, then caught), on any exception, or on an
	 * empty body; only the first line is read.
	 */
	private String callEndpoint(String endPoint, String params) {
		int statusCode;
		BufferedReader responseBody = null;
		HttpClient client = HttpClientBuilder.create().build();

		try {
			HttpGet request = new HttpGet(OEvvetiaAPI.url + OEvvetiaAPI.version + endPoint + params);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());
			
			HttpResponse response = client.execute(request);
			
			if ((statusCode = response.getStatusLine().getStatusCode()) != HttpStatus.SC_OK) {
				throw new RuntimeException("Failed with HTTP error code : "	+ statusCode);
			}
			
			responseBody = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
			String line = "";
			
			if ((line = responseBody.readLine()) != null) {
				responseBody.close();

				// do a massive replace of those "null" strings entires to a more workable null
				return line.replaceAll("\"null\"", "null");
			}
			
			request.releaseConnection();
		} catch (Exception e) {
			Util.handleException(e);
			return null;
		} finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				} catch (IOException e) {
					Util.handleException(e);
					return null;
				}
			}
		}
		
		return null;
	}
		
	/**
	 * @param  symbols  A comma separated list of symbols (i.e. AAPL).
	 * @return the quotes, or null on failure
	 */
	public OEvvetiaQuotes_Rec getQuotes(String symbols) {
		long current = System.currentTimeMillis();
		
		OEvvetiaQuotes_Rec rec = null;
		
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			nvps.add(new BasicNameValuePair("symbols", symbols));

			// The endpoint ends with "?", so the encoded symbols pair becomes the query string. If
			// the call or the mapping throws, the exception is logged and null is returned.
			rec = mapper.readValue(callEndpoint("markets/quotes?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaQuotes_Rec.class);
		} catch (Exception e) {
			Util.handleException(e);
		}

		return rec;
	}		
	
	/**
	 * Sends symbols in batches of 300: 650 symbols make calls of 300 and 300, then 50 in the tail
	 * block. Each batch string keeps a trailing comma. It always returns true, which re-arms
	 * SnapShoter.
	 */
	public boolean requestSnapshot(String tmp){
		long current = System.currentTimeMillis();
		int count = 0;
		tmp = tmp.replaceAll(" ", "");
		String[] data = tmp.split(",");
		String subStr = "";
		int maxRequest	= 300;
		int requestId 	= 0;
		
		for(String s: data){
			if (s.trim().length() == 0) continue;
			
			subStr += s + ",";
			count++;
			
			if (count >= maxRequest){
				requestId++;
				count = 0;
				
				OEvvetiaQuotes_Rec rec = getQuotes(subStr);
				
				snapShot(rec);

				subStr = "";
			}
		}
		
		if (subStr.length() > 0) {
			current = System.currentTimeMillis();
			OEvvetiaQuotes_Rec rec = getQuotes(subStr);
			snapShot(rec);
		}
		
		return true;
	}
		
	/**
	 * Does nothing while the feed is paused or when no symbol passes the filter.
	 */
	public synchronized void subscribe() {
		
		if (Util.pauseFeed) return;

		/*
		 * Rebuild the symbols list, skipping short symbols that contain digits.
		 */
		String tmp = "";
		for (Map.Entry<String, String> entry : symbols.entrySet()) {
			// Keeps a symbol that has no digit or is at least 7 characters long: "IBM" and
			// "ABC123X" stay, "AB1" is skipped.
			if (!(entry.getValue().trim().length() < 7) || !entry.getValue().matches(".*\\d+.*")) {
				tmp += entry.getValue()+",";
			}
		}

		tmp = tmp.replaceAll(" ","");
		if (tmp.trim().length() < 1) {
			return;
		}
		
		newSymbols.clear();
		
		// For the same list as the current subscription, only a fresh snapshot is queued and the
		// stream is left running.
		if (subscription.equalsIgnoreCase(tmp)){
			requests.add(tmp);
			final String ftmp = tmp;
			return;
		}
		
		subscription = tmp;

		
		// In paper trading no Streamer is started, so snapshots are the only data source.
		if (!Util.isPaperTrading){
			if (streamer != null) {
				// The old streamer is stopped before the new one starts, so only one stream stays
				// open.
				streamer.done();
			}
			
			/*
			 * Start the actual streamer
			 */
			requests.add(tmp);
			final String ftmp = tmp;
			
			streamer = new Streamer(tmp);
			
			streamer.start();	
		}else{			
			final String ftmp = tmp;
			requests.add(tmp);
		}
	}
}
