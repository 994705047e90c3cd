/*
 * Wraps a remote REST trading API with Apache HttpClient and Jackson. Public methods build query
 * strings or form fields and pass them to a small set of private request helpers: callEndpoint for
 * GET, the form-body callEndpoint and updateCallEndpoint, postRequest, putRequest and
 * deleteRequest. The helpers read only the first line of each reply, and the JSON is then mapped
 * into record classes through the shared getMapper. Every helper builds a new client with timeouts
 * taken from the static fields and reads shared auth state from Util: the token, the account and
 * the tokenExpired flag. Many public methods return null early when the token or account is empty.
 * Order methods turn ticket data into indexed form fields and, for non-preview orders, show a
 * desktop notification on success or failure.
 */
package com.evvetia.tradehawk.evvetiaApi;

import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.db.models.TraderModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.advanced.oco.OCOData;
import com.evvetia.tradehawk.ordertickets.advanced.oto.OTOData;
import com.evvetia.tradehawk.ordertickets.advanced.otoco.OTOCOData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.OEvvetiaAccountBalances_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.OEvvetiaAccountCostBasis_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.OEvvetiaAccountHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.OEvvetiaAccountOrder_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.OEvvetiaAccountOrders_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.OEvvetiaAccountPositions_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.fundamentals.corporateData.CorporateCalendar_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.OEvvetiaOptionChains_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Strikes;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionContracts.OptionContracts;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionExpirations.OEvvetiaOptionExpirations_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaStreaming_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands;
import com.evvetia.tradehawk.evvetiaApi.orderMessaging.OOrder;
import com.evvetia.tradehawk.evvetiaApi.orderMessaging.OSpreadLeg;
import com.evvetia.tradehawk.evvetiaApi.tradeData.Errors;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OrderRouterResponse;
import com.evvetia.tradehawk.evvetiaApi.userData.balances.OEvvetiaUserBalances_Rec;
import com.evvetia.tradehawk.evvetiaApi.userData.positions.OEvvetiaUserPositions_Rec;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchList_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import com.evvetia.tradehawk.util.AccountRequestBuilder;
import com.evvetia.tradehawk.util.THExceprion;
import com.evvetia.tradehawk.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance carries only its own base URL, mapper and log label. The token, account,
 * paper-trading flag and broker settings all come from Util, so every instance acts for the same
 * user. Most methods are synchronized on the instance, so on one instance a request that is
 * waiting on the network blocks every other synchronized call until it finishes.
 */
public class OEvvetiaAPI_NoStatic {

	/**
	 * Base URL that most helpers prefix with version. The constructor overwrites it, so this
	 * initial value only holds until construction ends.
	 */
	private String					url						= Util.sandBoxUrl;
	/**
	 * Read only by postRequestMarketData, which uses it in place of url when Util.isPaperTrading
	 * is set.
	 */
	private String					sandBoxUrl				= Util.sandBoxUrl;
	/**
	 * Path segment placed between the base URL and each endpoint, e.g. url + "v1/" +
	 * "markets/quotes?" followed by the encoded parameters.
	 */
	private String					version					= "v1/";
	/**
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a reply holding one object where a record expects a list
	 * be read as a one-element list. getMapper adds tolerance of unknown properties each time it
	 * is called.
	 */
	private ObjectMapper			mapper					= new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	/**
	 * Label printed in callLiveEndpoint's timing line so output from different instances can be
	 * told apart.
	 */
	private String					identifier;

	/**
	 * Seconds used for connect, pool-wait and socket timeouts in every helper except postRequest.
	 * It is static and public, so a change affects all instances at once; it is multiplied by
	 * 1000, so 10 gives 10000 ms.
	 */
	public static int				timeout					= 10;
	/**
	 * Seconds used by postRequest alone in place of timeout, so order placement, session creation
	 * and the other POSTs through it give up after 5000 ms at each stage.
	 */
	public static int				ordertimeout			= 5;

	/**
	 * The base URL is replaced with the shared OEvvetiaAPI.url. The sandbox field still stays as
	 * Util.sandBoxUrl for the paper-trading switch.
	 */
	public OEvvetiaAPI_NoStatic(final String identifier) {
		// Kept only for the log line in callLiveEndpoint; it never becomes part of a request.
		this.identifier = identifier;
		url = OEvvetiaAPI.url;
	}

	/**
	 * Returns the user's balances. It returns null with no network call when Util's token or
	 * account is empty, and also returns null when the request fails or the reply can't be parsed.
	 */
	public synchronized OEvvetiaUserBalances_Rec getUserBalances() {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaUserBalances_Rec rec = null;
		try {
			// callEndpoint returns null on any failure, and parsing a null reply throws. The catch
			// below turns that into a null result.
			rec = getMapper().readValue(callEndpoint("user/balances", ""), OEvvetiaUserBalances_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Reads the profile with details included. As a side effect it copies the profile hash into
	 * Util.traderHash whenever the reply carries one, so other code reading that field sees the
	 * latest value.
	 */
	public synchronized OEvvetiaUserProfile_Rec getUserProfile() {
		OEvvetiaUserProfile_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("user/profile", "?withDetails=true"), OEvvetiaUserProfile_Rec.class);
			// If the reply has no profile object, this dereference throws. The catch swallows it,
			// and the record already parsed on the line above is still returned.
			if (rec.getProfile().getHash() != null) {
				Util.traderHash = rec.getProfile().getHash();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Same as getUserProfile, but the request goes through callLiveEndpoint, which always targets
	 * the fixed live host instead of url. It therefore reaches the live server even when this
	 * instance points elsewhere.
	 */
	public synchronized OEvvetiaUserProfile_Rec getLiveUserProfile() {
		OEvvetiaUserProfile_Rec rec = null;
		try {
			rec = getMapper().readValue(callLiveEndpoint("user/profile", "?withDetails=true"), OEvvetiaUserProfile_Rec.class);
			if (rec.getProfile().getHash() != null) {
				Util.traderHash = rec.getProfile().getHash();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * User-level positions, with the same empty-token and empty-account guards and the same
	 * null-on-failure rule as getUserBalances.
	 */
	public synchronized OEvvetiaUserPositions_Rec getUserPositions() {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}
		OEvvetiaUserPositions_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("user/positions", ""), OEvvetiaUserPositions_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Asynchronous variant. Each call starts a new APIManager on its own thread and then queues a
	 * balance request built for account. The method returns at once and gives the caller no
	 * result.
	 */
	public synchronized void getAccountBalances(final String account, final boolean async) throws InterruptedException, ExecutionException {
		final APIManager service = new APIManager();
		new Thread(service).start();
		service.addRequest(AccountRequestBuilder.createBalanceRequest(account));
	}

	/**
	 * Blocking variant. It returns parsed balances for the given account, or null when Util's
	 * token is null or empty, Util's account is empty, or the call fails. The account argument
	 * forms the path, while the guard checks Util's stored account.
	 */
	public synchronized OEvvetiaAccountBalances_Rec getAccountBalances(final String account) {
		if ((Util.getToken() == null) || (Util.getToken().length() <= 0)) {
			return null;
		}

		if (Util.getAccount().length() <= 0) {
			return null;
		}
		OEvvetiaAccountBalances_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/balances", ""), OEvvetiaAccountBalances_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Positions for the given account path. It shares the guards of the other account reads, and
	 * any failure yields null.
	 */
	public synchronized OEvvetiaAccountPositions_Rec getAccountPositions(final String account) {
		if (Util.getToken().length() <= 0) {
			return null;
		}

		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountPositions_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/positions", ""), OEvvetiaAccountPositions_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Pages through account history: start and rows become offset and limit. For example, start
	 * "0" and rows "25" request accounts/{account}/history?offset=0&limit=25.
	 */
	public synchronized OEvvetiaAccountHistory_Rec getAccountHistory(final String account, final String start, final String rows) {
		if (Util.getToken().length() <= 0) {
			return null;
		}

		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountHistory_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("offset", start));
			nvps.add(new BasicNameValuePair("limit", rows));
			// The endpoint already ends in "?", so the encoded pairs become the query string with
			// no extra separator.
			final String data = callEndpoint("accounts/" + account + "/history?", URLEncodedUtils.format(nvps, "utf-8"));
			rec = getMapper().readValue(data, OEvvetiaAccountHistory_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * All orders for the account path, parsed into the list record. Guard failures and errors give
	 * null.
	 */
	public synchronized OEvvetiaAccountOrders_Rec getAccountOrders(final String account) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountOrders_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/orders", ""), OEvvetiaAccountOrders_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	/**
	 * Fetches one order by id. A null or empty orderId returns null before any request is made.
	 */
	public synchronized OEvvetiaAccountOrder_Rec getAccountOrder(final String account, final String orderId) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		if (StringUtils.isEmpty(orderId)) {
			return null;
		}

		OEvvetiaAccountOrder_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/orders/" + orderId, ""), OEvvetiaAccountOrder_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Cost basis is read from the gainloss path. The guards and the null-on-failure rule match the
	 * other account reads.
	 */
	public synchronized OEvvetiaAccountCostBasis_Rec getAccountCostBasis(final String account) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountCostBasis_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/gainloss", ""), OEvvetiaAccountCostBasis_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Fetches intraday time and sales between two dates, limited by session_filter=open. interval
	 * is a number of minutes given as text, so "5" is sent as interval=5min.
	 */
	public synchronized OEvvetiaTimeAndSales_Rec getTimeAndSales(final String symbol, final String interval, final String date, final String endDate) {
		final long start = System.currentTimeMillis();
		OEvvetiaTimeAndSales_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("interval", interval + "min"));
			nvps.add(new BasicNameValuePair("start", date));
			nvps.add(new BasicNameValuePair("end", endDate));
			nvps.add(new BasicNameValuePair("session_filter", "open"));
			final String content = callEndpoint("markets/timesales?", URLEncodedUtils.format(nvps, "utf-8"));
			// callEndpoint gives null on a non-200 status, an empty body or an error. The check
			// here skips parsing in that case instead of relying on the catch.
			rec = content == null ? null : getMapper().readValue(content, OEvvetiaTimeAndSales_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Variant without dates. The caller chooses the session filter, and no start or end parameter
	 * is sent.
	 */
	public synchronized OEvvetiaTimeAndSales_Rec getTimeAndSales(final String symbol, final String interval, final String filter) {

		OEvvetiaTimeAndSales_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("interval", interval + "min"));
			nvps.add(new BasicNameValuePair("session_filter", filter));
			final String content = callEndpoint("markets/timesales?", URLEncodedUtils.format(nvps, "utf-8"));
			rec = content == null ? null : getMapper().readValue(content, OEvvetiaTimeAndSales_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Takes interval as an int, sends the symbol under "symbols" and calls the timesales/last
	 * path. Unlike the other two overloads it parses without a null check, so a failed call ends
	 * in the catch and returns null.
	 */
	public synchronized OEvvetiaTimeAndSales_Rec getTimeAndSalesAdvanced(final String symbol, final int interval, final String date, final String endDate) {
		OEvvetiaTimeAndSales_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", symbol));
			nvps.add(new BasicNameValuePair("interval", interval + "min"));
			nvps.add(new BasicNameValuePair("start", date));
			nvps.add(new BasicNameValuePair("end", endDate));
			nvps.add(new BasicNameValuePair("session_filter", "open"));

			final String content = callEndpoint("markets/timesales/last?", URLEncodedUtils.format(nvps, "utf-8"));
			rec = getMapper().readValue(content, OEvvetiaTimeAndSales_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Returns the raw JSON text of the etb endpoint without parsing it, or null on any failure.
	 */
	public synchronized String getETB() {
		String data = null;
		try {
			data = (callEndpoint("markets/etb?", ""));
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns the raw JSON from the financials path for a single symbol fixed in the code. Nothing
	 * is parsed.
	 */
	public synchronized String getFinancials() {
		String data = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", "JNJ"));
			data = (callEndpoint("markets/fundamentals/financials?", URLEncodedUtils.format(nvps, "utf-8")));
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * GET quotes. The symbols text goes as one URL-encoded parameter, and the reply is parsed into
	 * the quotes record; failures give null.
	 */
	public synchronized OEvvetiaQuotes_Rec getQuotes(final String symbols) {
		OEvvetiaQuotes_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", symbols));
			rec = getMapper().readValue(callEndpoint("markets/quotes?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaQuotes_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return rec;
	}

	/**
	 * Same data as getQuotes, but sent as a POST through postRequestMarketData with greeks=false.
	 * RequestBuilder puts the POST parameters in a form body rather than the URL, and the
	 * paper-trading base switch applies.
	 */
	public synchronized OEvvetiaQuotes_Rec getQuotesPost(final String symbols) {
		final long start = System.currentTimeMillis();
		OEvvetiaQuotes_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", symbols));
			nvps.add(new BasicNameValuePair("greeks", "false"));
			rec = getMapper().readValue(postRequestMarketData("markets/quotes?", nvps), OEvvetiaQuotes_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return rec;
	}

	/**
	 * POST helper for market data. It returns null when the token is flagged expired or is blank.
	 * It returns "" when the body is empty or anything throws. Otherwise it returns the first body
	 * line with quoted "null" replaced by JSON null. It is the only helper that switches to
	 * sandBoxUrl for paper trading.
	 */
	private synchronized String postRequestMarketData(final String endPoint, final List<NameValuePair> nvps) {
		try {
			if (Util.tokenExpired) {
				return null;
			}
			if (Util.getToken().trim().length() <= 0) {
				String tmp = "<font color=#85C1E9>ERROR</font><br>";
				tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
				return null;
			}
			final APIReturnRec ret = new APIReturnRec();
			// With paper trading on, the base changes but the version stays, e.g. sandBoxUrl +
			// "v1/" + "markets/quotes?".
			String url = this.url + version;
			if (Util.isPaperTrading) {
				url = sandBoxUrl + version;
			}
			url += endPoint;

			final RequestBuilder builder = RequestBuilder.post(url);

			// For a POST, RequestBuilder turns these parameters into a URL-encoded form body. With
			// no parameters, an explicit zero Content-Length header is set instead.
			if (nvps != null) {
				for (final NameValuePair nvp : nvps) {
					builder.addParameter(nvp);
				}
			}
			else {
				builder.addHeader("Content-Length", "0");
			}
			builder.addHeader("Accept", "application/json");
			builder.addHeader("Authorization", "Bearer " + Util.getToken());

			final HttpUriRequest post = builder.build();
			// Connect, pool wait and socket read each get timeout seconds, converted to
			// milliseconds, on a client built for this call alone.
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
			final HttpResponse response = client.execute(post);
			ret.statusCode = response.getStatusLine().getStatusCode();
			// Util sees the status code before the body is read. A non-200 reply is still read and
			// returned here, so the caller can't tell it from a success by the return value.
			Util.checkHTTPReturnCode(ret.statusCode);
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			final StringBuffer result = new StringBuffer();
			String line = "";
			// Only the first line of the body is read, so a reply spread over several lines is cut
			// to its first line.
			if ((line = rd.readLine()) == null) {
				return "";
			}
			// Each reply line passes through Util.checkTokenExpired before it is returned, so Util
			// can inspect every answer for an expired token.
			Util.checkTokenExpired(line);
			// Replaces the quoted text "null" with a JSON null so the mapper yields null fields.
			// For example, {"x":"null"} becomes {"x":null}.
			return line.replaceAll("\"null\"", "null");

		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Expiration dates for one underlying. The symbol goes as a URL-encoded query parameter.
	 */
	public synchronized OEvvetiaOptionExpirations_Rec getOptionExpirations(final String symbol) {
		OEvvetiaOptionExpirations_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));

			final String endpoint = "markets/options/expirations";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaOptionExpirations_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Requests expirations with strikes=true and includeAllRoots=true and parses them into Strikes
	 * rather than the plain expirations record.
	 */
	public synchronized Strikes getOptionExpirationsAndStrikes(final String symbol) {
		Strikes rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("strikes", "true"));
			nvps.add(new BasicNameValuePair("includeAllRoots", "true"));
			final String endpoint = "markets/options/expirations";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), Strikes.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Full option chain for one underlying and one expiration, both sent as query parameters.
	 */
	public synchronized OEvvetiaOptionChains_Rec getOptionChain(final String symbol, final String expiration) {
		OEvvetiaOptionChains_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("expiration", expiration));

			final String endpoint = "markets/options/chains";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaOptionChains_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Lists option contracts for an underlying through the lookup path. The symbol is sent under
	 * the name underlying.
	 */
	public synchronized OptionContracts getOptionSymbols(final String symbol) {
		OptionContracts rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("underlying", symbol));

			final String endpoint = "markets/options/lookup";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), OptionContracts.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Price history with the interval text and start date passed as they are. There are no token
	 * or account guards before the call.
	 */
	public synchronized OEvvetiaHistory_Rec getHistory(final String symbol, final String interval, final String start) {
		OEvvetiaHistory_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("interval", interval));
			nvps.add(new BasicNameValuePair("start", start));
			final String endpoint = "markets/history";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaHistory_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Single-symbol history that sends only the symbol. Unlike the three-argument overload, it
	 * needs a non-empty token and account first.
	 */
	public synchronized OEvvetiaHistory_Rec getHistory(final String symbol) {
		if (Util.getToken().length() <= 0) {
			return null;
		}

		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaHistory_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbol", symbol));

			final String endpoint = "markets/history";
			rec = getMapper().readValue(callEndpoint(endpoint + "?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaHistory_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	/**
	 * Account history with a parameter list the caller builds, encoded as UTF-8 after the "?".
	 */
	public synchronized OEvvetiaAccountHistory_Rec getAccountHistory(final String account, final List<NameValuePair> params) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountHistory_Rec rec = null;
		try {
			final String data = callEndpoint("accounts/" + account + "/history?", URLEncodedUtils.format(params, "utf-8"));
			rec = getMapper().readValue(data, OEvvetiaAccountHistory_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Corporate calendar events for the symbols text. Only the token is checked, not the account.
	 */
	public synchronized CorporateCalendar_Rec getCorporateCalendar(final String symbol) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		CorporateCalendar_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", symbol));
			rec = getMapper().readValue(callEndpoint("markets/fundamentals/calendars?", URLEncodedUtils.format(nvps, "utf-8")), CorporateCalendar_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Dividends come from their own path but are parsed into the same CorporateCalendar_Rec type
	 * as the calendar.
	 */
	public synchronized CorporateCalendar_Rec getDividends(final String symbol) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		CorporateCalendar_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("symbols", symbol));

			rec = getMapper().readValue(callEndpoint("markets/fundamentals/dividends?", URLEncodedUtils.format(nvps, "utf-8")), CorporateCalendar_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Creates a virtual account for the trader through postRequestVirtualAccount. Only an HTTP 200
	 * reply is parsed. Any other status, a parse failure or an exception gives null.
	 */
	public synchronized VirtualAccountRec createVirtualAccount(final TraderModel trader) {
		VirtualAccountRec rec = null;
		try {
			final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
			final String date = DATE_FORMAT.format(new Date());

			// The empty endPoint has no effect on the target, because the helper builds its own
			// fixed path.
			final APIReturnRec ret = postRequestVirtualAccount("", trader);
			// If the helper returned null after an exception, this access throws and the catch
			// returns null.
			if (ret.statusCode != HttpStatus.SC_OK) {
				return null;
			}
			rec = getMapper().readValue(ret.data, VirtualAccountRec.class);

		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		return rec;
	}

	/**
	 * Opens a streaming session by POSTing with no fields and returns the parsed session record.
	 * It returns null when guards fail, the status isn't 200, or anything throws.
	 */
	public synchronized OEvvetiaStreaming_Rec getStreamParams() {
		if (Util.getToken().length() <= 0) {
			return null;
		}

		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaStreaming_Rec rec = null;
		try {
			// Passing null makes postRequest send a zero Content-Length with no body. A 200 reply
			// is still parsed as an order record there, to look for errors, before it comes back
			// here.
			final APIReturnRec ret = postRequest("markets/events/session", null);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) {
					rec = getMapper().readValue(ret.data, OEvvetiaStreaming_Rec.class);
				}
				else {
					String tmp = "<font color=#85C1E9>ERROR</font><br>";
					tmp += "<font color=#E74C3C>" + ret.data + "</font> <br>";
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Exchanges an OAuth authorization code for an access token. It authenticates with HTTP Basic
	 * from Util.clientCode and Util.secret rather than a bearer token. Unlike the other helpers,
	 * it reads the whole reply. It returns "" if anything throws.
	 */
	public synchronized String getToken(final String code) {
		OEvvetiaTockenRec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("code", code));
			nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));

			final String strUrl = Util.evvetiaUrl + "v1/oauth/accesstoken";
			final RequestBuilder builder = RequestBuilder.post(strUrl);

			if (nvps != null) {
				for (final NameValuePair nvp : nvps) {
					builder.addParameter(nvp);
				}
			}
			else {
				builder.addHeader("Content-Length", "0");
			}

			// Client id and secret are joined as id:secret, turned into ISO-8859-1 bytes and
			// base64-encoded, as the HTTP Basic scheme requires.
			final String auth = Util.clientCode + ":" + Util.secret;
			final byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
			final String authHeader = "Basic " + new String(encodedAuth);
			// setHeader rather than addHeader, so the request carries exactly one Authorization
			// header.
			builder.setHeader("Authorization", authHeader);
			builder.addHeader("Accept", "*/*");
			builder.addHeader("Content-Type", "application/x-www-form-urlencoded");

			final HttpUriRequest post = builder.build();
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
			final HttpResponse response = client.execute(post);
			final int statusCode = response.getStatusLine().getStatusCode();
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			final StringBuffer result = new StringBuffer();
			String line = "";
			// Every line is appended, so a reply split over several lines is parsed whole.
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
			rec = getMapper().readValue(result.toString(), OEvvetiaTockenRec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
			return "";
		}

		return rec.getAccessToken();
	}

	/**
	 * Modifies an open order with PUT. The price fields depend on type: stop_limit sends
	 * stop=stopPrice and price=price, stop sends the price argument as stop, and any other type
	 * sends price. For example, type "stop" with price "9.50" sends duration, type=stop and
	 * stop=9.50. The result is putRequest's record, or null.
	 */
	public synchronized APIReturnRec changeOrder(final String account, final String orderId, final String duration, final String type, final String price, final String stopPrice) {

		try {
			if (Util.getToken().length() <= 0) {
				return null;
			}

			if (Util.getAccount().length() <= 0) {
				return null;
			}

			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("duration", duration));
			nvps.add(new BasicNameValuePair("type", type));

			// A null type throws here, and the catch below returns null.
			if (type.equalsIgnoreCase("stop_limit")) {
				nvps.add(new BasicNameValuePair("stop", stopPrice));
				nvps.add(new BasicNameValuePair("price", price));
			}
			else if (type.equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop", price));
			}
			else {
				nvps.add(new BasicNameValuePair("price", price));
			}

			APIReturnRec result = null;

			result = putRequest("accounts/" + account + "/orders/" + orderId, nvps);

			return result;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Places or previews a single-leg equity or option order. The ticket type is normalized by
	 * turning spaces into underscores and lowercasing, so "Stop Limit" becomes stop_limit. The
	 * parsed reply is returned only when postRequest answers with status 200; otherwise the result
	 * is null.
	 */
	public synchronized OEvvetiaOrder_Rec sendOrderSimple(final String preview, final String symbol, final String optionSymbol, final String duration, final String side, final String quantity,
			final String type, final String price, final String stopPrice, final boolean isEquity) {

		OEvvetiaOrder_Rec rec = null;
		try {
			String msg = "";
			final String tmpType = type.replace(" ", "_").toLowerCase();
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			if (isEquity) {
				nvps.add(new BasicNameValuePair("class", "equity"));
				msg = "EQUITY";
			}
			else {
				nvps.add(new BasicNameValuePair("class", "option"));
				msg = "OPT";
			}
			nvps.add(new BasicNameValuePair("symbol", symbol));
			nvps.add(new BasicNameValuePair("duration", duration));
			// getSide turns ticket labels such as "BUY OPEN" into API values. Labels it doesn't
			// list pass through unchanged.
			nvps.add(new BasicNameValuePair("side", getSide(side)));
			nvps.add(new BasicNameValuePair("quantity", quantity));

			nvps.add(new BasicNameValuePair("type", tmpType));

			// For stop orders the price argument is sent as stop. For stop_limit the price
			// argument is sent as stop and stopPrice as the limit price. These argument roles are
			// the reverse of changeOrder's.
			if (tmpType.equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop", price));
			}
			else if (tmpType.equalsIgnoreCase("stop_limit")) {
				nvps.add(new BasicNameValuePair("stop", price));
				nvps.add(new BasicNameValuePair("price", stopPrice));
			}
			else {
				nvps.add(new BasicNameValuePair("price", price));
			}
			// Option orders also carry the contract, converted by Util into the option symbol
			// format the API expects.
			if (!isEquity) {
				nvps.add(new BasicNameValuePair("option_symbol", Util.toEvvetiaSymbol(optionSymbol)));
			}

			// The account in the path comes from Util.userSettings' broker info, not from any
			// argument of this method.
			final APIReturnRec ret = postRequest("accounts/" + Util.userSettings.brokerInfo.getAccount() + "/orders", nvps);
			if (ret == null) {
				return null;
			}
			if (ret.statusCode != HttpStatus.SC_OK) {
				return null;
			}
			// Reached only after a 200 reply, before the body is parsed.
			messageSent(1);
			rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
			// The check ignores case, so preview "false" or "FALSE" both mean a live order and
			// bring up the notification.
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			// The failure notice also appears when the exception came from parsing a reply that
			// had status 200.
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order"));
			}

		}
		return rec;
	}

	/**
	 * Cancels an order by DELETE and returns the parsed router reply. It returns null on a guard
	 * failure, an empty or failed reply, or a parse error.
	 */
	public synchronized OrderRouterResponse cancelOrder(final String account, final String id) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}
		OrderRouterResponse rec = null;
		try {
			final long start = System.currentTimeMillis();
			messageSent(1);
			// deleteRequest is called with null params, which adds an explicit zero Content-Length
			// header.
			rec = getMapper().readValue(deleteRequest("accounts/" + account + "/orders/" + id, null), OrderRouterResponse.class);
			messageSent(2);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * This maps ticket labels to API side values, ignoring case. A label not listed is passed
	 * through unchanged, so the API receives it as typed.
	 */
	private synchronized String getSide(final String side) {

		// All comparisons ignore case, e.g. "sell close" maps to sell_to_close and "Sell Short"
		// matches the mixed-case literal below. The first match wins.
		if (side.equalsIgnoreCase("BUY OPEN")) {
			return "buy_to_open";
		}
		else if (side.equalsIgnoreCase("SELL OPEN")) {
			return "sell_to_open";
		}
		else if (side.equalsIgnoreCase("BUY CLOSE")) {
			return "buy_to_close";
		}
		else if (side.equalsIgnoreCase("SELL CLOSE")) {
			return "sell_to_close";
		}
		else if (side.equalsIgnoreCase("BUY")) {
			return "buy";
		}
		else if (side.equalsIgnoreCase("BUY COVER")) {
			return "buy_to_cover";
		}
		else if (side.equalsIgnoreCase("SELL")) {
			return "sell";
		}
		else if (side.equalsIgnoreCase("SEll SHORT")) {
			return "sell_short";
		}
		else {
			return side;
		}

	}

	/**
	 * Builds a multileg order from ticket legs and switches it to combo when a stock leg is
	 * present. Each leg size is multiplied by quantity. The stock leg goes first at index 0, and
	 * the option legs follow in list order. For example, a stock leg of size 100 with side "Buy",
	 * plus an option leg of size 1 with "SELL OPEN", at quantity 2, gives side[0]=buy,
	 * quantity[0]=200, side[1]=sell_to_open, quantity[1]=2 and class=combo.
	 */
	public synchronized OEvvetiaOrder_Rec sendOrderMultileg(final String underlying, final ArrayList<OptionLegRecord> legs, final String duration, final String type, final double price, final int quantity, final String preview){
        int stkIndex = -1;
        // Finds the stock leg, meaning the one with no option contract. If there are several, the
        // last index wins.
        for (int x = 0; x < legs.size(); x++) {
            if( legs.get(x).optionContract == null) {
                // store stockLeg Index
                stkIndex = x;
            }
        }

		OEvvetiaOrder_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			nvps.add(new BasicNameValuePair("class", "multileg"));
			// Duration and type are only lowercased, not mapped, so the ticket values must already
			// match the API words apart from case.
			nvps.add(new BasicNameValuePair("duration", duration.toLowerCase()));
			nvps.add(new BasicNameValuePair("type", type.toLowerCase()));
			// Util.fDouble formats the net order price as text.
			nvps.add(new BasicNameValuePair("price", Util.fDouble(price)));
			nvps.add(new BasicNameValuePair("symbol", underlying));

            // Stock leg side and qty
            int i = 0;
            if( stkIndex != -1) {
                // The stock leg's side is lowercased rather than passed through getSide, so its
                // label must already be an API value apart from case.
                nvps.add(new BasicNameValuePair("side[" + i + "]", legs.get(stkIndex).side.toLowerCase()));
                nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(legs.get(stkIndex).size * quantity)));
                // A null option symbol marks this index as the stock leg.
                nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", null));
                i += 1;
			}

			// Null legs are skipped, and i advances only for legs that were written, so the
			// indexes after the stock leg stay contiguous.
			for (final OptionLegRecord l : legs) {
				if (l == null) {
					continue;
				}
				if (l.optionContract != null) {
					nvps.add(new BasicNameValuePair("side[" + i + "]", getSide(l.side)));
					nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.size * quantity)));
					nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", l.optionContract.getSymbol()));
					i += 1;
				}
				else { // a stock leg turns the order into a combo
					// The class entry is always present because it was added at the start, so ndx
					// is found. It is removed and re-added as combo at the end of the list. A
					// second stock leg repeats this, still leaving exactly one class entry.
					int ndx = -1;
					for (int x = 0; x < nvps.size(); x++) {
						if (nvps.get(x).getName().equalsIgnoreCase("class")) {
							ndx = x;
							break;
						}
					}
					nvps.remove(ndx);
					nvps.add(new BasicNameValuePair("class", "combo"));
				}
			}

			// A null reply or any status other than 200 leaves rec null, and no notification is
			// shown.
			final APIReturnRec ret = postRequest("accounts/" + Util.userSettings.brokerInfo.getAccount() + "/orders", nvps);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) { // success
					messageSent(1);
					rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
					messageSent(2);
					if (preview.equalsIgnoreCase("FALSE")) {
						displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
					}

				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order"));
			}
		}
		return rec;

	}

	/**
	 * Builds a multileg order from an OOrder's spread legs. Duration, type, price and the account
	 * path come from the order itself. The order quantity scales each leg's ratio.
	 */
	public synchronized OEvvetiaOrder_Rec sendOrderMultileg(final OOrder o, final String preview) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}
		OEvvetiaOrder_Rec rec = null;
		try {
			final OSpreadLeg legs[] = o.getSpreadLegs();
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			nvps.add(new BasicNameValuePair("class", "multileg"));
			nvps.add(new BasicNameValuePair("duration", o.getEvvetiaTif()));
			nvps.add(new BasicNameValuePair("type", o.getEvvetiaOrderType()));
			nvps.add(new BasicNameValuePair("price", o.getPrice()));

			int i = 0;

			// Null entries are skipped and don't advance i, so the indexes stay contiguous.
			for (final OSpreadLeg l : legs) {
				if (l != null) {
					// A leg whose symbol is 7 characters or fewer is treated as stock below, and
					// longer symbols as option contracts. The first stock leg switches class to
					// combo.
					String strSide = "";

                    // CHECK IF STOCK LEG
					if ((l.getSymbol()).length() <= 7) {
						int ndx = -1;
						for (int x = 0; x < nvps.size(); x++) {
							if (nvps.get(x).getName().equalsIgnoreCase("class")) {
								ndx = x;
								break;
							}
						}
						nvps.remove(ndx);
						nvps.add(new BasicNameValuePair("class", "combo"));

						// Stock side codes: 0 buy, 3 buy_to_cover, 1 sell, 2 sell_short. Any other
						// code leaves the side as an empty string.
						if (l.getSide() == 0) {
							strSide = "buy";
						}
						else if (l.getSide() == 3) {
							strSide = "buy_to_cover";
						}
						else if (l.getSide() == 1) {
							strSide = "sell";
						}
						else if (l.getSide() == 2) {
							strSide = "sell_short";
						}
						//============== Setup Params for STOCK LEG ==============//
						nvps.add(new BasicNameValuePair("side[" + i + "]", strSide));
						// Quantity is ratio times order quantity, e.g. ratio 2 and quantity 5 send
						// 10.
						nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.getRatio() * o.getQuantity())));
						nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", null));

					}
					else {
						// For option legs, side 0 is a buy and any other code is a sell. isOpen()
						// equal to 1 picks to_open, and any other value picks to_close.
						if (l.getSide() == 0) { // buy
							if (l.isOpen() == 1) {
								strSide = "buy_to_open";
							}
							else {
								strSide = "buy_to_close";
							}
						}
						else { // is sell
							if (l.isOpen() == 1) {
								strSide = "sell_to_open";
							}
							else {
								strSide = "sell_to_close";
							}
						}
						//============== Setup Params for OPTION LEG ==============//
						nvps.add(new BasicNameValuePair("side[" + i + "]", strSide));
						nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.getRatio() * o.getQuantity())));
						nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", Util.toEvvetiaSymbol(l.getSymbol())));
					}
					i += 1;
				}
			}

			// The path uses the order's own account, unlike the ticket-based overload, which reads
			// the account from Util.
			final APIReturnRec ret = postRequest("accounts/" + o.getAccount() + "/orders", nvps);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) { // success
					messageSent(1);
					rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
					messageSent(2);
					if (preview.equalsIgnoreCase("FALSE")) {
						displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
					}

				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order"));
			}
		}
		return rec;
	}

	/**
	 * Submits a one-cancels-other pair read from the ticket's combo boxes and spinners, written
	 * under [0] and [1]. Equity legs send symbol[n] with a mapped side. Option legs send the
	 * contract as option_symbol[n]. tif is used both as the order's duration and as each leg's
	 * duration.
	 */
	public synchronized OEvvetiaOrder_Rec sendOCO(final OCOData o, final String preview, final String tif) {
		OEvvetiaOrder_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			nvps.add(new BasicNameValuePair("class", "OCO"));
			nvps.add(new BasicNameValuePair("duration", tif));

			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract()));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));

			// For every type except "stop limit", the selected type text and the leg price go out
			// as type[0] and price[0]. Stop limit writes its own fields below.
			if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				// Apart from the stop limit case, the combo text is sent as the type without
				// mapping, so it must already be a word the API accepts.
				nvps.add(new BasicNameValuePair("type[0]", String.valueOf(o.getL1Ot().getSelectedItem())));
				// The spinner value is cast to Double. Any other value type throws, and for a live
				// order the catch shows the failure notice.
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}

			nvps.add(new BasicNameValuePair("duration[0]", tif));

			// A stop order also gets stop[0] from the same price field. For example, type stop
			// with price 12.00 sends both price[0]=12.00 and stop[0]=12.00. Stop limit sends type
			// stop_limit, stop[0] from the price field and price[0] from the separate stop-limit
			// price field.
			if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1SLPrice().getValue()).doubleValue())));
			}

			// The second leg repeats the first leg's rules using the L2 controls.
			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract()));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));

			if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", String.valueOf(o.getL2Ot().getSelectedItem())));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}

			nvps.add(new BasicNameValuePair("duration[1]", tif));

			if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2SLPrice().getValue()).doubleValue())));

			}

			// The account in the path comes from Util.userSettings' broker info.
			final APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) {
					messageSent(1);
					rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
					messageSent(2);
					if (preview.equalsIgnoreCase("FALSE")) {
						displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order"));
			}
		}
		return rec;
	}


	/**
	 * One-triggers-other order. The leg layout and price rules are those of sendOCO under class
	 * OTO, except that no per-leg duration fields are sent, only the order-level duration.
	 */
	public synchronized OEvvetiaOrder_Rec sendOTO(final OTOData o, final String preview, final String tif) {

		OEvvetiaOrder_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			nvps.add(new BasicNameValuePair("class", "OTO"));
			nvps.add(new BasicNameValuePair("duration", tif));
			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract()));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));

			if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				// Here the selected item is cast to String instead of going through
				// String.valueOf, so a null selection sends a null value.
				nvps.add(new BasicNameValuePair("type[0]", (String) o.getL1Ot().getSelectedItem()));
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}

			if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1SLPrice().getValue()).doubleValue())));
			}

			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract()));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));

			if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", (String) o.getL2Ot().getSelectedItem()));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}

			if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2SLPrice().getValue()).doubleValue())));
			}

			final APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) {
					messageSent(1);
					rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
					messageSent(2);
					if (preview.equalsIgnoreCase("FALSE")) {
						displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order "));
			}
		}
		return rec;

	}

	/**
	 * One-triggers-one-cancels-other order with three legs under [0], [1] and [2]. Each leg is
	 * built the same way as in sendOCO and carries its own duration[n] set to tif.
	 */
	public synchronized OEvvetiaOrder_Rec sendOTOCO(final OTOCOData o, final String preview, final String tif) {

		OEvvetiaOrder_Rec rec = null;
		try {
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("preview", preview));
			nvps.add(new BasicNameValuePair("class", "OTOCO"));
			nvps.add(new BasicNameValuePair("duration", tif));

			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract()));
				nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));

			if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[0]", String.valueOf(o.getL1Ot().getSelectedItem())));
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}

			nvps.add(new BasicNameValuePair("duration[0]", tif));

			if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble(((Double) o.getL1Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[0]", Util.fDouble(((Double) o.getL1SLPrice().getValue()).doubleValue())));
			}

			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract()));
				nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));

			if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", String.valueOf(o.getL2Ot().getSelectedItem())));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}

			nvps.add(new BasicNameValuePair("duration[1]", tif));

			if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble(((Double) o.getL2Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[1]", Util.fDouble(((Double) o.getL2SLPrice().getValue()).doubleValue())));
			}

			// The third leg uses the L3 controls and the Leg3 contract and follows the same rules.
			if (o.isEquity()) {
				nvps.add(new BasicNameValuePair("symbol[2]", Util.getStockSymbol(o.getSymbol())));
				nvps.add(new BasicNameValuePair("side[2]", getSide((String) o.getL3side().getSelectedItem())));
			}
			else {
				nvps.add(new BasicNameValuePair("option_symbol[2]", o.getLeg3OptionContract()));
				nvps.add(new BasicNameValuePair("side[2]", getSide((String) o.getL3OptionSide().getSelectedItem())));
			}
			nvps.add(new BasicNameValuePair("quantity[2]", String.valueOf(o.getL3qty().getValue())));

			if (!((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[2]", String.valueOf(o.getL3Ot().getSelectedItem())));
				nvps.add(new BasicNameValuePair("price[2]", Util.fDouble(((Double) o.getL3Price().getValue()).doubleValue())));
			}

			nvps.add(new BasicNameValuePair("duration[2]", tif));

			if (((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
				nvps.add(new BasicNameValuePair("stop[2]", Util.fDouble(((Double) o.getL3Price().getValue()).doubleValue())));
			}
			else if (((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
				nvps.add(new BasicNameValuePair("type[2]", "stop_limit"));
				nvps.add(new BasicNameValuePair("stop[2]", Util.fDouble(((Double) o.getL3Price().getValue()).doubleValue())));
				nvps.add(new BasicNameValuePair("price[2]", Util.fDouble(((Double) o.getL3SLPrice().getValue()).doubleValue())));
			}
			final APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);
			if (ret != null) {
				if (ret.statusCode == HttpStatus.SC_OK) {
					messageSent(1);
					rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
					messageSent(2);
					if (preview.equalsIgnoreCase("FALSE")) {
						displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (preview.equalsIgnoreCase("FALSE")) {
				displayNotification(false, Util.languageUtil.getString("Failed to send order "));
			}
		}
		return rec;

	}

	/**
	 * Dispatches an OOrder by its command. NEW_ORDER sends a request only for instrument type 4
	 * (multileg), returning the new order id, or "" when the reply lacks one. Types 1 and 2 return
	 * null. CANCEL_ORDER runs on a SwingWorker, and MODIFY_ORDER goes through changeOrder. Empty
	 * token or account returns null, and every path that reaches the end returns "".
	 */
	public synchronized String sendMessage(final OOrder o) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaOrder_Rec rec;
		switch (o.getCommand()) {
			case NEW_ORDER:
				// Type 1 marks the given order submitted and returns null without any request.
				if (o.getInstType() == 1) {
					o.setCommand(OCommands.STATUS_SUBMITTED);
					return null;
				}
				else if (o.getInstType() == 2) {
					// Type 2 returns null without any request. The status is set on a new OOrder,
					// so o itself is left unchanged.
					final OOrder sub = new OOrder();
					sub.setCommand(OCommands.STATUS_SUBMITTED);
					return null;
				}
				else if (o.getInstType() == 4) { // Multileg Order

					// Preview is fixed to "false", so this places a live order and shows the
					// success or failure notice.
					rec = sendOrderMultileg(o, "false");
					if (rec == null) {
						return "";
					}
					if (rec.getOrder() == null) {
						return "";
					}
					if (rec.getOrder().getId() == null) {
						return "";
					}
					final OOrder sub = new OOrder();
					return rec.getOrder().getId();
				}
				else if (o.getInstType() == 5) {
				}
				else if (o.getInstType() == 6) {
				}
				else if (o.getInstType() == 7) {
				}
				break;

			case CANCEL_ORDER:

				// The cancel runs off the calling thread. The method breaks out and returns ""
				// without waiting, so the caller can't learn the cancel's outcome from this return
				// value.
				final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {

						// Renaming the worker's thread lets it be told apart in thread dumps and
						// logs.
						Thread.currentThread().setName("EvvetiaAPI cancel order");
						// cancelOrder is synchronized on this instance, so the worker waits for
						// any request already running on it.
						final OrderRouterResponse rec = cancelOrder(o.getAccount(), o.getOrderId());
						if (rec == null) {
							return null;
						}
						if (rec.getOrder() == null) {
							return null;
						}
						if (rec.getOrder().getId() == null) {
							return null;
						}
						final OOrder sub = new OOrder();
						sub.setCommand(OCommands.STATUS_CANCEL_SENT);
						return null;
					}

					@Override
					protected void done() {

					}

				};
				worker.execute();
				break;

			case MODIFY_ORDER:
				// The stop price is formatted with Util.fDouble. changeOrder's result is only
				// checked for null, and null covers guard failures, HTTP errors and errors the API
				// reports.
				final APIReturnRec result = changeOrder(o.getAccount(), o.getOrderId(), o.getEvvetiaTif(), o.getEvvetiaOrderType(), o.getPrice(), Util.fDouble(o.getStopPrice()));
				if (result != null) {
					o.setCommand(OCommands.STATUS_SUBMITTED);
				}
				break;

			default:
				break;
		}
		return "";
	}

	/**
	 * DELETE helper. It returns null when the token is flagged expired, the body is empty or
	 * anything throws. Otherwise it returns the first body line, even for a non-200 status, in
	 * which case the line is also posted to the message dispatcher as an order error. The bearer
	 * token comes from Util.userSettings.brokerInfo rather than Util.getToken().
	 */
	private synchronized String deleteRequest(final String endPoint, final List<NameValuePair> nvps) {
		try {
			if (Util.tokenExpired) {
				return null;
			}
			String strUrl = url + version + endPoint;

			final RequestBuilder builder = RequestBuilder.delete(strUrl);

			if (nvps != null) {
				for (final NameValuePair nvp : nvps) {
					builder.addParameter(nvp);
				}
			}
			else {
				builder.addHeader("Content-Length", "0");
			}
			builder.addHeader("Accept", "application/json");
			builder.addHeader("Authorization", "Bearer " + Util.userSettings.brokerInfo.getToken());

			final HttpUriRequest post = builder.build();
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
			final HttpResponse response = client.execute(post);
			final int statusCode = response.getStatusLine().getStatusCode();
			Util.checkHTTPReturnCode(statusCode);
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			final StringBuffer result = new StringBuffer();
			String line = "";
			if ((line = rd.readLine()) == null) {
				return null;
			}
			Util.checkTokenExpired(line);
			result.append(line);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);

			}

			return line;
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PUT helper for order changes. A 200 reply with no errors in the parsed order record gives an
	 * APIReturnRec with status and body. A 400 reply posts its first line as an order error and
	 * gives null. Any other status, an empty body, listed errors or an exception also give null.
	 */
	private synchronized APIReturnRec putRequest(final String endPoint, final List<NameValuePair> nvps) {
		try {
			if (Util.tokenExpired) {
				return null;
			}
			if (Util.getToken().trim().length() <= 0) {
				String tmp = "<font color=#85C1E9>ERROR</font><br>";
				tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
				return null;
			}

			String strUrl = url + version + endPoint;

			final RequestBuilder builder = RequestBuilder.put(strUrl);

			if (nvps != null) {
				for (final NameValuePair nvp : nvps) {
					builder.addParameter(nvp);
				}
			}
			else {
				builder.addHeader("Content-Length", "0");
			}
			builder.addHeader("Accept", "application/json");
			builder.addHeader("Authorization", "Bearer " + Util.getToken());
			final APIReturnRec ret = new APIReturnRec();
			final HttpUriRequest post = builder.build();
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
			final HttpResponse response = client.execute(post);

			// Only statuses 200 and 400 get past this check; any other status returns null before
			// the body is read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK && response.getStatusLine().getStatusCode() != HttpStatus.SC_BAD_REQUEST) {
				String tmp = "<font color=#85C1E9>ERROR</font><br>";
				tmp += "<font color=#E74C3C>" + response.getStatusLine().getReasonPhrase() + "</font> <br>";
				return null;
			}
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			ret.statusCode = response.getStatusLine().getStatusCode();
			Util.checkHTTPReturnCode(ret.statusCode);
			final StringBuffer result = new StringBuffer();
			String line = "";
			if ((line = rd.readLine()) == null) {
				return null;
			}
			Util.checkTokenExpired(line);
			result.append(line);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				String tmp = "<font color=#85C1E9>ERROR</font><br>";
				tmp += "<font color=#E74C3C>" + line + "</font> <br>";
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);
				return null;
			}
			if (ret.statusCode != HttpStatus.SC_OK) {
				return ret;
			}
			else {
				ret.data = result.toString();
			}

			// A 200 reply is parsed as an order record to find any errors list it carries.
			final OEvvetiaOrder_Rec rec = getMapper().readValue(result.toString(), OEvvetiaOrder_Rec.class);
			final StringBuilder sb = new StringBuilder();
			if (rec.getErrors() == null) {
				return ret;
			}
			final Errors errors = rec.getErrors();

			// Errors are joined with a newline after each one, e.g. two messages a and b become
			// "a\nb\n", and posted as one dispatcher message.
			for (final String error : errors.getError()) {
				sb.append(error + "\n");
			}
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, sb.toString());

			return null;
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs a JSON body for virtual account creation to the sandbox v2 path with Basic auth. The
	 * returned record always has its status set, but data is set only on 200, from the first body
	 * line. An exception returns null.
	 */
	private synchronized APIReturnRec postRequestVirtualAccount(final String endPoint, final TraderModel trader) {
		try {
			final APIReturnRec ret = new APIReturnRec();
			final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
			// Today's date in yyyy-MM-dd form, followed by a fixed T15:00:00Z, becomes the
			// agreementSigned timestamp.
			final String date = DATE_FORMAT.format(new Date());
			// trader values are written as JSON literals so quotes and backslashes are escaped
			final String params = "{" + "    \"firstName\": " + getMapper().writeValueAsString(trader.getFirstname()) + "," + "    \"lastName\": " + getMapper().writeValueAsString(trader.getLastname()) + "," + "    \"email\": " + getMapper().writeValueAsString(trader.getEmail())
			+ "," + "    \"agreementSigned\": \"" + date + "T15:00:00Z\",  " + "  \"repCode\": \"TH\" }";

			// Always the sandbox host with v2, whatever url or version hold.
			final String strUrl = Util.sandBoxUrl + "v2/virtual/accounts";

			final String auth = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
			final byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
			final String authHeader = "Basic " + new String(encodedAuth);

			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

			final HttpPost post = new HttpPost(strUrl);
			post.setHeader("Authorization", authHeader);
			post.addHeader("Accept", "application/json");
			post.addHeader("Content-Type", "application/json; charset=utf8");
			final HttpEntity entity = new ByteArrayEntity(params.getBytes());
			post.setEntity(entity);
			final HttpResponse response = client.execute(post);
			ret.statusCode = response.getStatusLine().getStatusCode();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				final String line = rd.readLine();
				ret.data = line;
			}
			return ret;
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs an empty request with the bearer token to a fixed backend address. It returns the
	 * first body line on 200, and null otherwise or on an exception. It is not synchronized and
	 * makes no tokenExpired check.
	 */
	public String createPTA() {
		try {
			final APIReturnRec ret = new APIReturnRec();

			final String strUrl = "https://backend.example/api/virtual/accounts";

			final RequestBuilder builder = RequestBuilder.post(strUrl);
			builder.addHeader("Content-Length", "0");
			builder.addHeader("Accept", "application/json");
			builder.addHeader("Authorization", "Bearer " + Util.getToken());

			final HttpUriRequest post = builder.build();
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

			final HttpResponse response = client.execute(post);
			ret.statusCode = response.getStatusLine().getStatusCode();
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			final StringBuffer result = new StringBuffer();
			String line = "";
			if ((line = rd.readLine()) == null) {
				return null;
			}
			result.append(line);
			ret.data = line;
			if (ret.statusCode == HttpStatus.SC_OK) {
				return line;
			}
			else {
				return null;
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Main POST helper for orders and sessions. It returns null when the token is flagged expired
	 * or is blank, the body is empty, a 200 reply lists errors, or anything throws. A non-200
	 * reply returns the record with its status and first body line, after posting that line as an
	 * order error, so callers must check statusCode. A 200 reply without errors returns the record
	 * with data set.
	 */
	private synchronized APIReturnRec postRequest(final String endPoint, final List<NameValuePair> nvps) {
		try {
			if (Util.tokenExpired) {
				return null;
			}
			if (Util.getToken().trim().length() <= 0) {
				String tmp = "<font color=#85C1E9>ERROR</font><br>";
				tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
				return null;
			}

			final APIReturnRec ret = new APIReturnRec();

			String strUrl = url + version + endPoint;

			final RequestBuilder builder = RequestBuilder.post(strUrl);

			if (nvps != null) {
				for (final NameValuePair nvp : nvps) {
					builder.addParameter(nvp);
				}
			}
			else {
				builder.addHeader("Content-Length", "0");
			}
			builder.addHeader("Accept", "application/json");
			builder.addHeader("Authorization", "Bearer " + Util.getToken());

			final HttpUriRequest post = builder.build();
			// Uses ordertimeout rather than timeout, so with the default each stage gives up after
			// 5 seconds.
			final RequestConfig config = RequestConfig.custom().setConnectTimeout(ordertimeout * 1000).setConnectionRequestTimeout(ordertimeout * 1000).setSocketTimeout(ordertimeout * 1000).build();
			final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

			final HttpResponse response = client.execute(post);
			ret.statusCode = response.getStatusLine().getStatusCode();
			Util.checkHTTPReturnCode(ret.statusCode);
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			final StringBuffer result = new StringBuffer();
			String line = "";
			if ((line = rd.readLine()) == null) {
				return null;
			}
			Util.checkTokenExpired(line);
			result.append(line);
			ret.data = line;

			if (ret.statusCode != HttpStatus.SC_OK) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);
			}
			// This second check sends a non-200 reply back to the caller with its body, so it is
			// never parsed as an order record.
			if (ret.statusCode != HttpStatus.SC_OK) {
				return ret;
			}

			final OEvvetiaOrder_Rec rec = getMapper().readValue(ret.data, OEvvetiaOrder_Rec.class);
			final StringBuilder sb = new StringBuilder();
			// Every 200 reply is parsed as an order record, including session replies. Unknown
			// fields are ignored, and when no errors field is present the record is returned
			// unchanged.
			if (rec.getErrors() == null) {
				return ret;
			}
			final Errors errors = rec.getErrors();
			for (final String error : errors.getError()) {
				sb.append(error + "\n");
			}
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, sb.toString());
			// Unlike putRequest, errors listed here also bring up an error notification, as well
			// as the dispatcher message.
			displayNotification(false, sb.toString());

			return null;
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET helper fixed to the live host, used by getLiveUserProfile. It returns null for an
	 * expired or blank token, a status below 500 other than 200, an empty body or any exception.
	 * Statuses of 500 and above are thrown and caught, so they also end as null, with a stack
	 * trace. The reply is not passed to Util's status or token checks.
	 */
	private synchronized String callLiveEndpoint(final String endPoint, final String params) {
		if (Util.tokenExpired) {
			return null;
		}
		final long start = System.currentTimeMillis();
		BufferedReader responseBody = null;

		final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

		if (Util.getToken().trim().length() <= 0) {
			return null;
		}

		try {
			final HttpGet request = new HttpGet("https://api.evvetia.com/" + version + endPoint + params);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());

			final RequestConfig connectionTimoutConfig = request.getConfig();
			final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			final HttpResponse response = client.execute(request);
			// Prints the elapsed milliseconds since the method started, tagged with identifier.
			System.out.println(identifier + " -- After API live call " + url + version + endPoint + params + " (" + (System.currentTimeMillis() - start) + ")");

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				if (statusCode >= 500) {
					throw new THExceprion("Evvetia API call failed with code " + statusCode);
				}
				else {
					return null;
				}
			}

			// The reader is closed here and again in finally. A second close on a BufferedReader
			// has no effect.
			responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			if ((line = responseBody.readLine()) == null) {
				return null;
			}
			responseBody.close();
			return line.replaceAll("\"null\"", "null");
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				}
				catch (final IOException e) {
					return null;
				}
			}
		}
	}

	/**
	 * Public GET of a full URL given by the caller, using the bearer token. Status and first-line
	 * handling match callLiveEndpoint, but the method isn't synchronized, has no expired-token
	 * check and writes no log.
	 */
	public String callEndpount(final String endpoint) {
		BufferedReader responseBody = null;

		final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

		if (Util.getToken().trim().length() <= 0) {
			return null;
		}

		try {
			final HttpGet request = new HttpGet(endpoint);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());

			final RequestConfig connectionTimoutConfig = request.getConfig();
			final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			final HttpResponse response = client.execute(request);

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				if (statusCode >= 500) {
					throw new THExceprion("Evvetia API call failed with code " + statusCode);
				}
				else {
					return null;
				}
			}

			responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			if ((line = responseBody.readLine()) == null) {
				return null;
			}
			responseBody.close();
			return line.replaceAll("\"null\"", "null");
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				}
				catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * Core GET helper behind most reads. endPoint and params are joined with no separator, so
	 * callers put the "?" at the end of endPoint, e.g. "markets/quotes?" + "symbols=X". It returns
	 * the first body line with quoted null fixed, or null on an expired or blank token, a non-200
	 * status, an empty body or an error.
	 */
	private synchronized String callEndpoint(final String endPoint, final String params) {
		if (Util.tokenExpired) {
			return null;
		}
		final long start = System.currentTimeMillis();
		BufferedReader responseBody = null;

		final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

		if (Util.getToken().trim().length() <= 0) {
			return null;
		}

		// try-with-resources closes the per-call client when the block exits, including on the
		// early returns inside it.
		try (client) {
			final HttpGet request = new HttpGet(url + version + endPoint + params);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());

			final RequestConfig connectionTimoutConfig = request.getConfig();
			final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

			final HttpResponse response = client.execute(request);

			final int statusCode = response.getStatusLine().getStatusCode();
			// Util sees the status first. Then 500 and above throws into the catch, and any other
			// non-200 returns null, so both end as null for the caller.
			Util.checkHTTPReturnCode(statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				if (statusCode >= 500) {
					throw new THExceprion("Evvetia API call failed with code " + statusCode);
				}
				else {
					return null;
				}
			}

			responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			if ((line = responseBody.readLine()) == null) {
				return null;
			}
			// Only 200 replies with a body reach the token-expiry check.
			Util.checkTokenExpired(line);
			responseBody.close();
			return line.replaceAll("\"null\"", "null");
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				}
				catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * Lists all watchlists. Guard failures, request failures and parse errors give null.
	 */
	public synchronized OEvvetiaWatchLists_Rec getWatchlists() {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaWatchLists_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("watchlists", ""), OEvvetiaWatchLists_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	public synchronized OEvvetiaWatchList_Rec getWatchlistById(final String watchlistId) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaWatchList_Rec rec = null;
		try {
			final String response = callEndpoint("watchlists/" + watchlistId, "");

			// The null check skips parsing when the GET failed, so no exception is printed for
			// that case.
			rec = response == null ? null : getMapper().readValue(response, OEvvetiaWatchList_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	/**
	 * Adds symbols to a watchlist by form POST to its symbols path. symbolStr goes as one symbols
	 * field.
	 */
	public synchronized OEvvetiaWatchList_Rec addSymbol(final String watchlistId, final String symbolStr) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaWatchList_Rec rec = null;
		try {
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("symbols", symbolStr));

			// The three-argument callEndpoint is the form-POST overload, not the GET one;
			// contentType names the body encoding.
			rec = getMapper().readValue(callEndpoint("watchlists/" + watchlistId + "/symbols", paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	/**
	 * Create a new watchlist
	 * 
	 * @param watchlistName
	 *            The name of the watchlist.
	 * @param symbolStr
	 *            A comma separated list of symbols to associate with the watchlist.
	 */
	public synchronized OEvvetiaWatchList_Rec createWatchList(final String watchlistName, final String symbolStr) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaWatchList_Rec rec = null;
		try {
			final StringBuilder responseStr = new StringBuilder();
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("name", watchlistName));
			paramsList.add(new BasicNameValuePair("symbols", symbolStr));

			// POSTs the name and symbols fields to the collection path.
			rec = getMapper().readValue(callEndpoint("watchlists", paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Update a watchlist.
	 * 
	 * @param watchlistName
	 *            New name of watchlist.
	 * @param watchlistId
	 *            The ID of the watchlist.
	 * @param symbolStr
	 *            Comma separated list of symbols to associate with the watchlist.
	 * @return The updated watchlist, or null on failure.
	 */
	public synchronized OEvvetiaWatchList_Rec updateWatchList(final String watchlistName, final String watchlistId, final String symbolStr) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}
		OEvvetiaWatchList_Rec rec = null;
		try {

			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("name", watchlistName));
			paramsList.add(new BasicNameValuePair("symbols", symbolStr));

			// updateCallEndpoint sends the same two fields with PUT to the watchlist's own path.
			rec = getMapper().readValue(updateCallEndpoint("watchlists/" + watchlistId, paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;

	}

	/**
	 * Delete a watchlist
	 * 
	 * @param watchlistId
	 *            The ID of the watchlist to delete.
	 */
	public synchronized OEvvetiaWatchLists_Rec deleteWatchList(final String watchlistId) {

		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaWatchLists_Rec rec = null;
		try {
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// An empty list rather than null, so deleteRequest adds no explicit zero
			// Content-Length header.
			final String responseStr = deleteRequest("watchlists/" + watchlistId, paramsList);

			rec = responseStr == null ? null : getMapper().readValue(responseStr, OEvvetiaWatchLists_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Delete a symbol from a watchlist.
	 * 
	 * @param watchlistId
	 *            The id of the watchlist containing the symbol.
	 * @param symbol
	 *            The symbol you want to delete.
	 */
	public synchronized OEvvetiaWatchList_Rec deleteWatchListSymbol(final String watchlistId, final String symbol) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}


		OEvvetiaWatchList_Rec rec = null;
		try {
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// The symbol is placed in the path as given, with no URL encoding.
			final String responseStr = deleteRequest("watchlists/" + watchlistId + "/symbols/" + symbol, paramsList);

			rec = responseStr == null ? null : getMapper().readValue(responseStr, OEvvetiaWatchList_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Form-POST helper for watchlist writes. Params go into a URL-encoded body, and the given
	 * Content-Type header is added as well. It returns null on an expired or blank token, a
	 * non-200 status, an empty body or an error. A 200 reply's first line goes through Util's
	 * expiry check before it is returned.
	 */
	private synchronized String callEndpoint(final String endPoint, final List<NameValuePair> params, final String contentType) {
		if (Util.tokenExpired) {
			return null;
		}

		BufferedReader responseBody = null;

		final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

		if (Util.getToken().trim().length() <= 0) {
			String tmp = "<font color=#85C1E9>ERROR</font><br>";
			tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
			return null;
		}

		try {
			final HttpPost request = new HttpPost(url + version + endPoint);
			request.setEntity(new UrlEncodedFormEntity(params));
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());
			request.addHeader("Content-Type", contentType);

			final long start = System.currentTimeMillis();
			final RequestConfig connectionTimoutConfig = request.getConfig();

			final HttpResponse response = client.execute(request);

			final int statusCode = response.getStatusLine().getStatusCode();
			Util.checkHTTPReturnCode(statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				if (statusCode >= 500) {
					throw new THExceprion("Evvetia API call failed with code " + statusCode);
				}
				else {
					return null;
				}
			}

			responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			if ((line = responseBody.readLine()) == null) {
				return null;
			}
			Util.checkTokenExpired(line);
			responseBody.close();
			return line.replaceAll("\"null\"", "null");
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				}
				catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * PUT twin of the form-POST helper, used by updateWatchList. It doesn't pass the status to
	 * Util.checkHTTPReturnCode or the reply to checkTokenExpired.
	 */
	private synchronized String updateCallEndpoint(final String endPoint, final List<NameValuePair> params, final String contentType) {
		if (Util.tokenExpired) {
			return null;
		}

		BufferedReader responseBody = null;


		final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		final CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

		if (Util.getToken().trim().length() <= 0) {
			String tmp = "<font color=#85C1E9>ERROR</font><br>";
			tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
			return null;
		}

		try {
			final HttpPut request = new HttpPut(url + version + endPoint);
			request.setEntity(new UrlEncodedFormEntity(params));
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + Util.getToken());
			request.addHeader("Content-Type", contentType);

			final long start = System.currentTimeMillis();
			final RequestConfig connectionTimoutConfig = request.getConfig();

			final HttpResponse response = client.execute(request);

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				if (statusCode >= 500) {
					throw new THExceprion("Evvetia API call failed with code " + statusCode);
				}
				else {
					return null;
				}
			}

			responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			if ((line = responseBody.readLine()) == null) {
				return null;
			}
			responseBody.close();
			return line.replaceAll("\"null\"", "null");
		}
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				}
				catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * Orders filtered by caller-supplied query parameters, encoded as UTF-8 after the "?".
	 */
	public synchronized OEvvetiaAccountOrders_Rec getAccountOrders(final String account, final List<NameValuePair> params) {
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}


		OEvvetiaAccountOrders_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("accounts/" + account + "/orders?", URLEncodedUtils.format(params, "utf-8")), OEvvetiaAccountOrders_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Cancels an order by id through DELETE. The Long id is joined into the path by string
	 * concatenation, so a null id becomes the text "null".
	 */
	public synchronized OEvvetiaAccountOrder_Rec deleteOrder(final String account, final Long orderId) {
		// DELETE /accounts/{account id}/orders/{order id}
		if (Util.getToken().length() <= 0) {
			return null;
		}
		if (Util.getAccount().length() <= 0) {
			return null;
		}

		OEvvetiaAccountOrder_Rec rec = null;
		try {
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			final String responseStr = deleteRequest("accounts/" + account + "/orders/" + orderId, paramsList);
			// A reply body exactly equal to this text returns null without a parse attempt.
			if ("order not available to be canceled".equals(responseStr)) {
				return null;
			}
			rec = responseStr == null ? null : getMapper().readValue(responseStr, OEvvetiaAccountOrder_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * History built only from the caller's parameter list, encoded as UTF-8 after the "?"; no
	 * guards run first.
	 */
	public synchronized OEvvetiaHistory_Rec getHistory(final String symbol, final List<NameValuePair> nvps) {
		OEvvetiaHistory_Rec rec = null;
		try {
			rec = getMapper().readValue(callEndpoint("markets/history?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaHistory_Rec.class);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rec;
	}

	/**
	 * Shows a NotificationManager popup, with the information icon when isOK is true and the error
	 * icon otherwise. Both show for 5 * 1000 = 5000 ms and fade in steps of 0.01.
	 */
	public void displayNotification(final boolean isOK, final String message) {

		if (isOK) {
			final WebNotification i = NotificationManager.showNotification(message, NotificationIcon.information.getIcon());
			i.setDisplayTime(5 * 1000);
			i.setAnimate(true);
			i.setFadeStepSize(0.01f);
		}
		else {
			final WebNotification i = NotificationManager.showNotification(message, NotificationIcon.error.getIcon());
			i.setDisplayTime(5 * 1000);
			i.setAnimate(true);
			i.setFadeStepSize(0.01f);
		}
	}

	/**
	 * Receives a stage number from the order methods: 1 after a 200 reply and, in most of them, 2
	 * after the reply is parsed. Its body is empty in this class.
	 */
	public void messageSent(final int i) {
	}

	/**
	 * Reapplies FAIL_ON_UNKNOWN_PROPERTIES=false on every call, so fields that the record classes
	 * lack are ignored, even after setMapper swaps in another mapper. All parsing in this instance
	 * goes through here.
	 */
	public ObjectMapper getMapper() {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	/**
	 * A replacement mapper keeps ACCEPT_SINGLE_VALUE_AS_ARRAY only if the caller enabled it,
	 * because getMapper reapplies only the unknown-properties setting.
	 */
	public void setMapper(final ObjectMapper mapper) {
		this.mapper = mapper;
	}

	String	test	= "    <orders>\r\n" + "      <order>\r\n" + "        <id>5751</id>\r\n" + "        <type>limit</type>\r\n" + "        <symbol>F</symbol>\r\n"
			+ "        <side>sell_short</side>\r\n" + "        <quantity>1.00000</quantity>\r\n" + "        <status>pending</status>\r\n" + "        <duration>day</duration>\r\n"
			+ "        <price>21.16000</price>\r\n" + "        <avg_fill_price>0.00000</avg_fill_price>\r\n" + "        <exec_quantity>0.00000</exec_quantity>\r\n"
			+ "        <last_fill_price>0.00000</last_fill_price>\r\n" + "        <last_fill_quantity>0.00000</last_fill_quantity>\r\n"
			+ "        <remaining_quantity>0.00000</remaining_quantity>\r\n" + "        <create_date>2014-05-28T12:04:52.627Z</create_date>\r\n"
			+ "        <transaction_date>2014-05-28T12:04:52.627Z</transaction_date>\r\n" + "        <class>equity</class>\r\n" + "      </order>\r\n" + "      <order>\r\n"
			+ "        <id>5776</id>\r\n" + "        <type>market</type>\r\n" + "        <symbol>F</symbol>\r\n" + "        <side>buy</side>\r\n"
			+ "        <quantity>0.00000</quantity>\r\n" + "        <status>pending</status>\r\n" + "        <duration>day</duration>\r\n"
			+ "        <avg_fill_price>0.00000</avg_fill_price>\r\n" + "        <exec_quantity>0.00000</exec_quantity>\r\n"
			+ "        <last_fill_price>0.00000</last_fill_price>\r\n" + "        <last_fill_quantity>0.00000</last_fill_quantity>\r\n"
			+ "        <remaining_quantity>0.00000</remaining_quantity>\r\n" + "        <create_date>2014-05-28T12:05:51.673Z</create_date>\r\n"
			+ "        <transaction_date>2014-05-28T12:05:51.673Z</transaction_date>\r\n" + "        <class>combo</class>\r\n" + "        <num_legs>2</num_legs>\r\n"
			+ "        <leg>\r\n" + "          <type>market</type>\r\n" + "          <symbol>F</symbol>\r\n" + "          <side>buy</side>\r\n"
			+ "          <quantity>100.00000</quantity>\r\n" + "          <status>pending</status>\r\n" + "          <duration>day</duration>\r\n"
			+ "          <avg_fill_price>0.00000</avg_fill_price>\r\n" + "          <exec_quantity>0.00000</exec_quantity>\r\n"
			+ "          <last_fill_price>0.00000</last_fill_price>\r\n" + "          <last_fill_quantity>0.00000</last_fill_quantity>\r\n"
			+ "          <remaining_quantity>0.00000</remaining_quantity>\r\n" + "          <create_date>2014-05-28T12:05:51.660Z</create_date>\r\n"
			+ "          <transaction_date>2014-05-28T12:05:51.660Z</transaction_date>\r\n" + "        </leg>\r\n" + "        <leg>\r\n" + "          <type>market</type>\r\n"
			+ "          <symbol>F</symbol>\r\n" + "          <side>sell_to_open</side>\r\n" + "          <quantity>1.00000</quantity>\r\n"
			+ "          <status>pending</status>\r\n" + "          <duration>day</duration>\r\n" + "          <avg_fill_price>0.00000</avg_fill_price>\r\n"
			+ "          <exec_quantity>0.00000</exec_quantity>\r\n" + "          <last_fill_price>0.00000</last_fill_price>\r\n"
			+ "          <last_fill_quantity>0.00000</last_fill_quantity>\r\n" + "          <remaining_quantity>0.00000</remaining_quantity>\r\n"
			+ "          <create_date>2014-05-28T12:05:51.673Z</create_date>\r\n" + "          <transaction_date>2014-05-28T12:05:51.673Z</transaction_date>\r\n"
			+ "          <option_symbol>F140530C00016000</option_symbol>\r\n" + "        </leg>\r\n" + "      </order>\r\n" + "      <order>\r\n" + "        <id>222</id>\r\n"
			+ "        <type>limit</type>\r\n" + "        <symbol>GE</symbol>\r\n" + "        <side>sell_to_open</side>\r\n"
			+ "        <quantity>5.00000</quantity>\r\n" + "        <status>filled</status>\r\n" + "        <duration>day</duration>\r\n"
			+ "        <price>0.52000</price>\r\n" + "        <avg_fill_price>0.56000</avg_fill_price>\r\n" + "        <exec_quantity>5.00000</exec_quantity>\r\n"
			+ "        <extended_hours>false</extended_hours>\r\n" + "        <last_fill_price>0.56000</last_fill_price>\r\n"
			+ "        <last_fill_quantity>5.00000</last_fill_quantity>\r\n" + "        <remaining_quantity>0.00000</remaining_quantity>\r\n"
			+ "        <stop_price>0.00000</stop_price>\r\n" + "        <request_date>2013-10-02T15:05:11.260Z</request_date>\r\n"
			+ "        <response_date>2013-10-02T15:05:18Z</response_date>\r\n" + "        <strategy>unknown</strategy>\r\n" + "        <class>option</class>\r\n"
			+ "        <num_legs>1</num_legs>\r\n" + "        <option_symbol>GE140118C00025000</option_symbol>\r\n" + "      </order>\r\n" + "      <order>\r\n"
			+ "        <id>333</id>\r\n" + "        <type>market</type>\r\n" + "        <symbol>SPY</symbol>\r\n" + "        <side>sell_to_close</side>\r\n"
			+ "        <quantity>25.00000</quantity>\r\n" + "        <status>filled</status>\r\n" + "        <duration>day</duration>\r\n"
			+ "        <price>0.00000</price>\r\n" + "        <avg_fill_price>1.93000</avg_fill_price>\r\n" + "        <exec_quantity>25.00000</exec_quantity>\r\n"
			+ "        <extended_hours>false</extended_hours>\r\n" + "        <last_fill_price>1.93000</last_fill_price>\r\n"
			+ "        <last_fill_quantity>13.00000</last_fill_quantity>\r\n" + "        <remaining_quantity>0.00000</remaining_quantity>\r\n"
			+ "        <stop_price>0.00000</stop_price>\r\n" + "        <request_date>2013-10-02T13:43:03.780Z</request_date>\r\n"
			+ "        <response_date>2013-10-02T13:43:05Z</response_date>\r\n" + "        <strategy>unknown</strategy>\r\n" + "        <class>option</class>\r\n"
			+ "        <num_legs>1</num_legs>\r\n" + "        <option_symbol>SPY131004P00170000</option_symbol>\r\n" + "      </order>\r\n" + "    </orders>";

}
