package com.evvetia.tradehawk.orats;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvetia.tradehawk.db.models.ORATsModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

public class OratsUtil {

	public static boolean loadOrats = false;
	public static void main(String[] args) {
		OratsUtil.getOratsForSymbol("AAPL", 1);
	}
	
	/**
	 * Fetches two years of daily implied-volatility summaries up to today and multiplies every IV
	 * field by multi. Any failure is printed, and the rows parsed so far are returned, possibly
	 * none.
	 */
	public static List<ORATsModel> getOratsForSymbol(String symbol, double multi) {
		
		List<ORATsModel> oratsList = new ArrayList<ORATsModel>();
		
		BufferedReader rd = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String line = "";
		String data = "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar then = Calendar.getInstance();
			// The tradeDate parameter is a "from,to" range in yyyy-MM-dd, for example
			// "2022-03-01,2024-03-01".
			then.add(Calendar.YEAR, -2);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("ticker", symbol));
			nvps.add(new BasicNameValuePair("tradeDate", f.format(then.getTime()) + "," +f.format(new Date())));
			nvps.add(new BasicNameValuePair("fields[summaries]", "tradeDate,ticker,iv10d,iv20d,iv30d,iv60d,iv6m,iv90d,iv1y,exErnIv10d,exErnIv1y,exErnIv20d,exErnIv30d,exErnIv60d,exErnIv6m,exErnIv90d"));
			
			HttpGet request = new HttpGet(com.evvetia.tradehawk.util.Util.getSetting("orats.url") + "hist/summaries?"+URLEncodedUtils.format(nvps, "utf-8"));
			request.addHeader("Accept", "application/x-www-form-urlencoded");
			request.addHeader("Authorization", "Basic YOUR_ORATS_API_TOKEN");

			HttpResponse response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {
				rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				line = "";
				while ((line = rd.readLine()) != null) {
					data+=line;
				}
				rd.close();

			}
			// data stays empty unless the status is 200, so parsing then yields no usable object
			// and the exception is caught below.
			JsonObject jobj = new Gson().fromJson(data, JsonObject.class);

			JsonArray arrayObj = jobj.getAsJsonArray("data");
			
			for (JsonElement item: arrayObj) {
				JsonObject itemObj = item.getAsJsonObject();
				ORATsModel m = new ORATsModel();
				// The summaries request does not ask for a stock price, so it is stored as 0.0.
				m.setStockprice(0.0);
				m.setTradedate(itemObj.get("tradeDate").getAsString());
				m.setTicker(itemObj.get("ticker").getAsString());
				// getAsDouble throws on a missing or null field. Because of this, one incomplete
				// row ends the loop and drops that row and every later one.
				m.setIv10d(itemObj.get("iv10d").getAsDouble() * multi);
				m.setIv1y(itemObj.get("iv1y").getAsDouble() * multi);
				m.setIv20d(itemObj.get("iv20d").getAsDouble() * multi);
				m.setIv30d(itemObj.get("iv30d").getAsDouble() * multi);
				m.setIv60d(itemObj.get("iv60d").getAsDouble() * multi);
				m.setIv6m(itemObj.get("iv6m").getAsDouble() * multi);
				m.setIv90d(itemObj.get("iv90d").getAsDouble() * multi);
				m.setExerniv10d(itemObj.get("exErnIv10d").getAsDouble() * multi);
				m.setExerniv1y(itemObj.get("exErnIv1y").getAsDouble() * multi);
				m.setExerniv20d(itemObj.get("exErnIv20d").getAsDouble() * multi);
				m.setExerniv30d(itemObj.get("exErnIv30d").getAsDouble() * multi);
				m.setExerniv60d(itemObj.get("exErnIv60d").getAsDouble() * multi);
				m.setExerniv6m(itemObj.get("exErnIv6m").getAsDouble() * multi);
				m.setExerniv90d(itemObj.get("exErnIv90d").getAsDouble() * multi);
				
				oratsList.add(m);
			}
			System.out.println();
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			client.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return oratsList;
	}
	
	/**
	 * symbols is sent as the single tickers parameter, so several tickers must already be joined
	 * in one string. Errors are printed, and the list parsed so far is returned.
	 */
	public static List<IvModel> getIvRankForSymbols(String symbols) {
		
		BufferedReader rd = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		
		String line = "";
		String data = "";
		List<IvModel> ivModelList = new ArrayList<IvModel>();
		try {
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("tickers", symbols));
			
			HttpGet request = new HttpGet(com.evvetia.tradehawk.util.Util.getSetting("orats.url") + "ivrank?"+URLEncodedUtils.format(nvps, "utf-8"));
			request.addHeader("Accept", "application/x-www-form-urlencoded");
			request.addHeader("Authorization", "Basic YOUR_ORATS_API_TOKEN");

			HttpResponse response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {
				rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				line = "";
				while ((line = rd.readLine()) != null) {
					data+=line;
				}
				rd.close();

			}
			JsonObject jobj = new Gson().fromJson(data, JsonObject.class);

			JsonArray arrayObj = jobj.getAsJsonArray("data");
			
			for (JsonElement item: arrayObj) {
				JsonObject itemObj = item.getAsJsonObject();
				IvModel ivModel = new IvModel();
				// IV values are stored as received, without the multiplier used for summaries.
				ivModel.setIv(itemObj.get("iv").getAsDouble());
				ivModel.setIvPct1m(itemObj.get("ivPct1m").getAsDouble());
				ivModel.setIvPct1y(itemObj.get("ivPct1y").getAsDouble());
				ivModel.setIvRank1m(itemObj.get("ivRank1m").getAsDouble());
				ivModel.setIvRank1y(itemObj.get("ivRank1y").getAsDouble());
				ivModel.setTicker(itemObj.get("ticker").getAsString());
				ivModel.setTradeDate(itemObj.get("tradeDate").getAsString());
				ivModel.setUpdatedAt(itemObj.get("updatedAt").getAsString());
				
				ivModelList.add(ivModel);
			}
			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			client.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ivModelList;
	}
	
	

	
}
