/*
 * Static client for a brokerage REST API that reads account, market-data and watchlist records and
 * places, changes and cancels orders. Public methods build name/value lists and pass them to
 * private transport helpers: callEndpoint for GET, postRequest, putRequest and deleteRequest for
 * orders, and form-body variants for watchlists. Each helper builds a fresh HttpClient with the
 * static timeouts, adds the bearer token from Util and returns the first line of the response
 * body. The shared Jackson mapper then turns that line into a record type. Most methods are
 * synchronized static, so they share one class lock and run one at a time, and most failures are
 * printed and returned as null, "" or -1 rather than thrown.
 */
package com.evvetia.tradehawk.evvetiaApi;

import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.db.models.TraderModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.advanced.oco.OCOData;
import com.evvetia.tradehawk.ordertickets.advanced.oto.OTOData;
import com.evvetia.tradehawk.ordertickets.advanced.otoco.OTOCOData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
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
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quotes;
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
 * Has only static members and is never instantiated here; its configuration lives in the static
 * fields below, and runtime state such as the token, account and paper mode is read from Util.
 */
public class OEvvetiaAPI {
    /**
     * Base address for most requests. Request URLs are built as url + version + endpoint with no
     * separator added, so this value needs a trailing slash; for example url + "v1/" +
     * "markets/clock".
     */
    static public String url = Util.sandBoxUrl;
    /**
     * Used only by postRequestMarketData when Util.isPaperTrading is set. It does not change when
     * url is reassigned.
     */
    static public String sandBoxUrl = Util.sandBoxUrl;
    /**
     * Path prefix placed between the base address and every relative endpoint. getToken and
     * postRequestVirtualAccount write their own version segment instead.
     */
    static public String version = "v1/";
    /**
     * Shared by every parse in this class. ACCEPT_SINGLE_VALUE_AS_ARRAY lets a list field accept a
     * lone object, as when a reply holds one quote object where a record expects an array. Turning
     * off FAIL_ON_UNKNOWN_PROPERTIES makes the records skip fields they do not declare, so a reply
     * with extra fields still parses.
     */
    static public ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * In seconds. Each helper multiplies it by 1000 for the connect, pool-lease and socket
     * timeouts, so the default 10 gives 10000 ms for each.
     */
    static public int timeout = 10;
    /**
     * In seconds, and read only by postRequest, so order submissions give up after 5000 ms while
     * reads wait up to timeout.
     */
    static public int ordertimeout = 5;

    /**
     * Returns null when no token or account is set, when the request fails, or when the body
     * cannot be parsed.
     */
    public synchronized static OEvvetiaUserBalances_Rec getUserBalances() {
        OEvvetiaUserBalances_Rec rec = null;

        // Util.getToken() must not be null here, because length() is called on it directly.
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;

        try {
            // A null from callEndpoint makes readValue throw, and the catch below turns that into
            // a null result.
            rec = mapper.readValue(callEndpoint("user/balances", ""), OEvvetiaUserBalances_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Measures the round trip of a clock request in milliseconds and returns -1 for an empty
     * token, a non-200 status or any exception. The reply body is never read; only the status
     * matters.
     */
    public static long getClock() {
        try {
            // myTime first holds the entry time and later holds the setup time, which the result
            // subtracts. For example, entry at 1000 ms, start at 1004 and the reply at 1130 give
            // myTime 4 and a result of 1130 - 1004 - 4 = 122.
            long myTime = System.currentTimeMillis();
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            // A new client is built for each call, using the general timeout rather than
            // ordertimeout.
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
            // The token is checked after the client is built. An empty or blank token returns -1
            // before any request is made.
            if (Util.getToken().trim().length() <= 0) return -1;
            HttpGet request = new HttpGet(url + version + "markets/clock");
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            RequestConfig config1 = request.getConfig();
            long start = System.currentTimeMillis();
            myTime = System.currentTimeMillis() - myTime;
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 counts as failure, with the same -1 that exceptions
            // return.
            if (statusCode != HttpStatus.SC_OK) return -1;

            return System.currentTimeMillis() - start - myTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Has no token guard of its own. callEndpoint returns null for an empty token, and the parse
     * of that null throws into the catch.
     */
    public synchronized static OEvvetiaUserProfile_Rec getUserProfile() {
        OEvvetiaUserProfile_Rec rec = null;
        try {

            // withDetails=true asks for the detailed profile, whose hash is read below.
            rec = mapper.readValue(callEndpoint("user/profile", "?withDetails=true"), OEvvetiaUserProfile_Rec.class);

            // Copies the profile hash into the shared Util.traderHash only when it is present. If
            // the record has no profile, this dereference throws and the catch still returns the
            // parsed record, without touching the hash.
            if (rec.getProfile().getHash() != null)
                Util.traderHash = rec.getProfile().getHash();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Same as getUserProfile, but always asks the live host through callLiveEndpoint, whatever url
     * or paper mode is set, and updates Util.traderHash the same way.
     */
    public synchronized static OEvvetiaUserProfile_Rec getLiveUserProfile() {
        OEvvetiaUserProfile_Rec rec = null;
        try {

            rec =
                    mapper.readValue(
                            callLiveEndpoint("user/profile", "?withDetails=true"), OEvvetiaUserProfile_Rec.class);
            if (rec.getProfile().getHash() != null)
                Util.traderHash = rec.getProfile().getHash();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Returns null when the token or account is empty, or when fetching or parsing fails.
     */
    public synchronized static OEvvetiaUserPositions_Rec getUserPositions() {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaUserPositions_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("user/positions", ""), OEvvetiaUserPositions_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    /**
     * Returns at once with no result. Each call creates its own APIManager, starts it on a new
     * thread and then queues a balance request built by AccountRequestBuilder, so any data comes
     * back through that service and not through this method.
     */
    public synchronized static void getAccountBalances(String account, boolean async) throws InterruptedException, ExecutionException {
        APIManager service = new APIManager();
        Thread t = new Thread(service);
        // The thread is started before the request is queued, so the service is already running
        // when addRequest is called.
        t.start();
        service.addRequest(AccountRequestBuilder.createBalanceRequest(account));
    }

    /**
     * Checks the token for null before its length, then requires a non-empty Util.getAccount().
     * The account that goes into the path is the argument, not Util.getAccount().
     */
    public synchronized static OEvvetiaAccountBalances_Rec getAccountBalances(String account) {
        if (Util.getToken() == null) return null;
        if (Util.getToken().length() <= 0) return null;

        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountBalances_Rec rec = null;
        try {
            // For an account "X1" this requests "accounts/X1/balances" with no query string.
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/balances", ""), OEvvetiaAccountBalances_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    public synchronized static OEvvetiaAccountPositions_Rec getAccountPositions(String account) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountPositions_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/positions", ""), OEvvetiaAccountPositions_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    /**
     * start and rows are passed through as strings for the offset and limit parameters.
     */
    public synchronized static OEvvetiaAccountHistory_Rec getAccountHistory(String account, String start, String rows) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountHistory_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            // For start "0" and rows "25" the request path becomes
            // "accounts/X1/history?offset=0&limit=25", because the endpoint already ends with "?".
            nvps.add(new BasicNameValuePair("offset", start));
            nvps.add(new BasicNameValuePair("limit", rows));
            String data = callEndpoint("accounts/" + account
                            + "/history?",
                    URLEncodedUtils.format(nvps, "utf-8"));

            rec = mapper.readValue(data, OEvvetiaAccountHistory_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Fetches every order for the given account with no filter. The overload further down takes
     * query parameters.
     */
    public synchronized static OEvvetiaAccountOrders_Rec getAccountOrders(String account) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountOrders_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/orders", ""), OEvvetiaAccountOrders_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }




    /**
     * An empty or null orderId returns null before any request, so no call is made to the bare
     * orders path.
     */
    public synchronized static OEvvetiaAccountOrder_Rec getAccountOrder(String account, String orderId) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        if (StringUtils.isEmpty(orderId)) return null;
        OEvvetiaAccountOrder_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/orders/" + orderId, ""), OEvvetiaAccountOrder_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Reads the gainloss endpoint into the cost-basis record type.
     */
    public synchronized static OEvvetiaAccountCostBasis_Rec getAccountCostBasis(String account) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountCostBasis_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/gainloss", ""), OEvvetiaAccountCostBasis_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Prints a start line and the elapsed milliseconds to standard output around the request,
     * including when it fails.
     */
    public synchronized static OEvvetiaTimeAndSales_Rec getTimeAndSales(String symbol, String interval, String date, String endDate) {
        long start = System.currentTimeMillis();
        System.out.println("getTimeAndSales start ");

        OEvvetiaTimeAndSales_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));
            // The interval is a bare number with the unit appended here, so "5" is sent as "5min".
            nvps.add(new BasicNameValuePair("interval", interval + "min"));
            nvps.add(new BasicNameValuePair("start", date));
            nvps.add(new BasicNameValuePair("end", endDate));
            // The session filter is fixed to "open" in this overload; the three-argument overload
            // lets the caller choose it.
            nvps.add(new BasicNameValuePair("session_filter", "open"));

            String content = callEndpoint("markets/timesales?",
                    URLEncodedUtils.format(nvps, "utf-8"));

            // A null reply gives a null record without calling the mapper, so this path does not
            // throw.
            rec = (content == null) ? null : mapper.readValue(content, OEvvetiaTimeAndSales_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("getTimeAndSales end " + (System.currentTimeMillis() - start));
        return rec;
    }


    /**
     * Takes no start or end date, so the server picks the time range; the caller supplies the
     * session filter.
     */
    public synchronized static OEvvetiaTimeAndSales_Rec getTimeAndSales(String symbol, String interval, String filter) {
        OEvvetiaTimeAndSales_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("interval", interval+"min"));
            nvps.add(new BasicNameValuePair("session_filter", filter));

            String content = callEndpoint("markets/timesales?",
                    URLEncodedUtils.format(nvps, "utf-8"));

            rec = (content == null) ? null : mapper.readValue(content, OEvvetiaTimeAndSales_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Uses the "symbols" key and the timesales/last endpoint, and takes the interval as an int, so
     * 15 becomes "15min". A null reply is not checked first, so it ends in the catch and the
     * method returns null.
     */
    public synchronized static OEvvetiaTimeAndSales_Rec getTimeAndSalesAdvanced(String symbol, int interval, String date, String endDate) {
        OEvvetiaTimeAndSales_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbols", symbol));
            nvps.add(new BasicNameValuePair("interval", interval + "min"));
            nvps.add(new BasicNameValuePair("start", date));
            nvps.add(new BasicNameValuePair("end", endDate));
            nvps.add(new BasicNameValuePair("session_filter", "open"));


            rec = mapper.readValue(callEndpoint("markets/timesales/last?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaTimeAndSales_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Returns the raw response line without parsing, or null when the request fails.
     */
    public synchronized static String getETB() {
        String data = null;
        try {
            data = callEndpoint("markets/etb?",
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Always asks for one fixed symbol and returns the raw response line without parsing.
     */
    public synchronized static String getFinancials() {
        String data = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("symbols", "JNJ"));
            data = callEndpoint("markets/fundamentals/financials?",
                    URLEncodedUtils.format(nvps, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Splits a comma list between two sources. Paper trading sends every symbol to Evvetia.
     * Otherwise symbols in Util.SYMBOLS go to THAPI and the rest go to Evvetia.
     */
    @SuppressWarnings({"CallToThreadDumpStack", "UnusedDeclaration"})
    public synchronized static OEvvetiaQuotes_Rec getQuotes(String symbols) {
        // Stays null when only THAPI symbols were asked for and THAPI returned nothing, or when
        // any exception escapes the inner block.
        OEvvetiaQuotes_Rec rec = null;

        try {


            // Splits on commas only, so spaces around symbols are kept and "AAPL, ES" yields "
            // ES", which is then compared against Util.SYMBOLS as is.
            String data[] = symbols.split(",");
            String evvetiaSymbols = "";
            String tradehawkSymbols = "";
            // In paper mode the whole input string goes to the Evvetia request unchanged and THAPI
            // is never called.
            if (Util.isPaperTrading) {
                evvetiaSymbols = symbols;
            } else {
                // Each list keeps a trailing comma. For input "AAPL,ES" with "ES" in Util.SYMBOLS,
                // evvetiaSymbols becomes "AAPL," and tradehawkSymbols becomes "ES,".
                for (String tmp : data) {
                    if (Util.SYMBOLS.contains(tmp)){
                        tradehawkSymbols += tmp + ",";
                    }else {
                        evvetiaSymbols += tmp + ",";
                    }
                }
            }


            // Skipped when every symbol belongs to THAPI, so rec stays null until the merge below
            // builds one.
            if (evvetiaSymbols.length() > 0) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("symbols", evvetiaSymbols));
                rec = mapper.readValue(callEndpoint("markets/quotes?", URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaQuotes_Rec.class);

            }

            // THAPI quotes are appended to the Evvetia result. If Evvetia gave nothing, an empty
            // container is built first, so a THAPI-only request still returns a record.
            if (tradehawkSymbols.length() > 0) {
                // This inner try keeps a THAPI failure from discarding Evvetia quotes that were
                // already parsed into rec.
                OEvvetiaQuotes_Rec rec1 = null;
                try {
                    rec1 = THAPI.getQuotes(tradehawkSymbols);
                    // Merges only when THAPI returned a non-null quote list. A THAPI record
                    // without quotes leaves rec as it was.
                    if (rec1 != null && rec1.getQuotes() != null && rec1.getQuotes().getQuote() != null) {
                        if (rec == null || rec.getQuotes() == null || rec.getQuotes().getQuote() == null) {
                            rec = new OEvvetiaQuotes_Rec();
                            rec.setQuotes(new Quotes());
                            rec.getQuotes().setQuote(new ArrayList<>());
                        }
                        // THAPI quotes go after any Evvetia quotes in the same list, and null
                        // entries are dropped.
                        for (Quote q : rec1.getQuotes().getQuote()) {
                            if (q != null) {
                                rec.getQuotes().getQuote().add(q);
                            }
                        }

                    }
                } catch (Exception e) {
                    // THAPI errors go to Util.handleException, while the outer catch only prints
                    // the stack trace.
                    Util.handleException(e);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Sends the symbols as a POST form with greeks=false and parses the reply as a quotes record.
     * Returns null if the helper gives an empty or null body.
     */
    public synchronized static OEvvetiaQuotes_Rec getQuotesPost(String symbols) {
        long stime = System.currentTimeMillis();

        OEvvetiaQuotes_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbols", symbols));
            nvps.add(new BasicNameValuePair("greeks", "false"));
            rec = mapper.readValue(postRequestMarketData("markets/quotes?",
                    nvps), OEvvetiaQuotes_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * POSTs market-data parameters and returns the first response line. Returns null when the
     * token is expired or empty, "" for an empty body or an exception, and the body for any
     * status, because the status is only passed to Util.checkHTTPReturnCode.
     */
    private synchronized static String postRequestMarketData(String endPoint, List<NameValuePair> nvps) {
        try {
            // Util.tokenExpired short-circuits before any network work, so nothing is sent once
            // the shared flag is set.
            if (Util.tokenExpired) return null;
            if (Util.getToken().trim().length() <= 0) {
                String tmp = "<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
                return null;
            }
            APIReturnRec ret = new APIReturnRec();
            String url = OEvvetiaAPI.url + version;
            // This local url hides the static field. Paper mode switches to sandBoxUrl while every
            // other case uses the static url.
            if (Util.isPaperTrading) {
                url = sandBoxUrl + version;
            }
            url = url + endPoint;
            // For a POST, RequestBuilder puts the added parameters into a URL-encoded form body
            // rather than the query string.
            RequestBuilder builder = RequestBuilder.post(url);
            if (nvps != null) {
                for (NameValuePair nvp : nvps) {
                    builder.addParameter(nvp);
                }
            } else {
                // With no parameters, the request declares an empty body through an explicit
                // Content-Length of 0.
                builder.addHeader("Content-Length", "0");
            }
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getToken());
            HttpUriRequest post = builder.build();
            // Market-data posts use the general timeout, not ordertimeout.
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
            HttpResponse response = client.execute(post);
            ret.statusCode = response.getStatusLine().getStatusCode();
            Util.checkHTTPReturnCode(ret.statusCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            String line = "";
            // An empty body returns "", which makes the caller's readValue throw and then return
            // null.
            if ((line = rd.readLine()) == null) return "";
            Util.checkTokenExpired(line);

            // Only the first line is returned. Quoted "null" strings become JSON nulls, so
            // {"last":"null"} is parsed as a missing value instead of the text null.
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Sends only the symbol, so the reply holds expiration dates without strikes.
     */
    public synchronized static OEvvetiaOptionExpirations_Rec getOptionExpirations(String symbol) {
        OEvvetiaOptionExpirations_Rec rec = null;
        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));

            rec = mapper.readValue(callEndpoint("markets/options/expirations?",
                    URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaOptionExpirations_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Uses the same expirations endpoint, adding strikes=true and includeAllRoots=true, and parses
     * into Strikes instead of the plain expirations record.
     */
    public synchronized static Strikes getOptionExpirationsAndStrikes(String symbol) {
        Strikes rec = null;
        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("strikes", "true"));
            nvps.add(new BasicNameValuePair("includeAllRoots", "true"));

            rec = mapper.readValue(callEndpoint("markets/options/expirations?",
                    URLEncodedUtils.format(nvps, "utf-8")), Strikes.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Both the symbol and the expiration are required by the query. The expiration string is
     * passed through in whatever format the caller holds.
     */
    public synchronized static OEvvetiaOptionChains_Rec getOptionChain(String symbol, String expiration) {
        OEvvetiaOptionChains_Rec rec = null;

        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("expiration", expiration));

            rec = mapper.readValue(callEndpoint("markets/options/chains?",
                    URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaOptionChains_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Looks up option contracts by underlying, so the query key is "underlying" even though the
     * argument is named symbol.
     */
    public synchronized static OptionContracts getOptionSymbols(String symbol) {
        OptionContracts rec = null;

        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("underlying", symbol));


            rec = mapper.readValue(callEndpoint("markets/options/lookup?",
                    URLEncodedUtils.format(nvps, "utf-8")), OptionContracts.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * interval and start pass straight through to the history query with no unit added, unlike the
     * time-and-sales methods.
     */
    public synchronized static OEvvetiaHistory_Rec getHistory(String symbol, String interval, String start) {
        OEvvetiaHistory_Rec rec = null;

        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("interval", interval));
            nvps.add(new BasicNameValuePair("start", start));
            rec = mapper.readValue(callEndpoint("markets/history?",
                    URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaHistory_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    /**
     * Unlike the three-argument overload, this one returns null early when the token or account is
     * empty, and sends only the symbol, so the server picks the range and interval.
     */
    public synchronized static OEvvetiaHistory_Rec getHistory(String symbol) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaHistory_Rec rec = null;

        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbol", symbol));

            String data = callEndpoint("markets/history?",
                    URLEncodedUtils.format(nvps, "utf-8"));
            rec = mapper.readValue(data, OEvvetiaHistory_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    /**
     * The caller builds the whole query; the list is URL-encoded in UTF-8 after the "?" in the
     * path.
     */
    public synchronized static OEvvetiaAccountHistory_Rec getAccountHistory(String account, List<NameValuePair> params) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountHistory_Rec rec = null;
        try {
            String data = callEndpoint("accounts/" + account
                            + "/history?",
                    URLEncodedUtils.format(params, "utf-8"));
            rec = mapper.readValue(data, OEvvetiaAccountHistory_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Returns null for an empty token. The symbol goes in a "symbols" parameter, so a comma list
     * is passed through unchanged.
     */
    public synchronized static CorporateCalendar_Rec getCorporateCalendar(String symbol) {
        if (Util.getToken().length() <= 0) return null;
        CorporateCalendar_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("symbols", symbol));
            rec = mapper.readValue(callEndpoint("markets/fundamentals/calendars?",
                    URLEncodedUtils.format(nvps, "utf-8")), CorporateCalendar_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Dividends are parsed into the same CorporateCalendar_Rec type used by getCorporateCalendar.
     */
    public synchronized static CorporateCalendar_Rec getDividends(String symbol) {
        if (Util.getToken().length() <= 0) return null;
        CorporateCalendar_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("symbols", symbol));
            rec = mapper.readValue(callEndpoint("markets/fundamentals/dividends?",
                    URLEncodedUtils.format(nvps, "utf-8")), CorporateCalendar_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Returns the parsed account only when the helper reports status 200. If the helper returns
     * null after an exception, reading its status throws here and the catch yields null.
     */
    public synchronized static VirtualAccountRec createVirtualAccount(TraderModel trader) {
        VirtualAccountRec rec = null;
        try {
            SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd");
            DATE_FORMAT.format(new Date());
            // The endpoint argument is "", since postRequestVirtualAccount builds its own full
            // URL.
            APIReturnRec ret = postRequestVirtualAccount("", trader);
            if (ret.statusCode != HttpStatus.SC_OK) {
                return null;
            }
            // The helper reads the body only on 200, so data is set whenever this parse is
            // reached.
            rec = mapper.readValue(ret.data, VirtualAccountRec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Requires a token and account, then POSTs an empty request to open a streaming session and
     * returns its parameters, or null.
     */
    public synchronized static OEvvetiaStreaming_Rec getStreamParams() {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaStreaming_Rec rec = null;
        try {
            // postRequest also parses any 200 body as an order record to look for an errors field,
            // so a session reply carrying errors comes back as null.
            APIReturnRec ret = postRequest("markets/events/session", null);
            if (ret != null) {
                if (ret.statusCode == HttpStatus.SC_OK) {
                    rec = mapper.readValue(ret.data, OEvvetiaStreaming_Rec.class);
                } else {
                    String tmp = "<font color=#85C1E9>ERROR</font><br>";
                    tmp += "<font color=#E74C3C>" + ret.data + "</font> <br>";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Exchanges an authorization code for an access token. Returns "" when any step throws,
     * including the parse.
     */
    public synchronized static String getToken(String code) {

        OEvvetiaTockenRec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("code", code));
            // authorization_code is the standard OAuth 2.0 grant for trading a one-time code for a
            // token.
            nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));
            // Uses Util.evvetiaUrl and a fixed "v1/" segment instead of the static url and
            // version, so paper mode does not redirect this call.
            String strUrl = Util.evvetiaUrl + "v1/oauth/accesstoken";
            RequestBuilder builder = RequestBuilder.post(strUrl);
            if (nvps != null) {
                for (NameValuePair nvp : nvps) {
                    builder.addParameter(nvp);
                }
            } else {
                builder.addHeader("Content-Length", "0");
            }
            //add authorization header
            String auth = Util.clientCode + ":" + Util.secret;
            // HTTP Basic credentials are client code and secret joined by ":", encoded as
            // ISO-8859-1 bytes and then Base64.
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
            String authHeader = "Basic " + new String(encodedAuth);
            // setHeader replaces any Authorization header, where the other helpers use addHeader
            // with a bearer token.
            builder.setHeader("Authorization", authHeader);
            builder.addHeader("Accept", "*/*");
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpUriRequest post = builder.build();
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
            HttpResponse response = client.execute(post);
            // The body is parsed whatever the status, so an error reply yields a record whose
            // access token may be null.
            int status = response.getStatusLine().getStatusCode();
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            String line = "";
            // Every line is read and concatenated without separators, unlike the other helpers,
            // which keep only the first line.
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rec = mapper.readValue(result.toString(), OEvvetiaTockenRec.class);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Returns whatever getAccessToken yields from the parsed reply.
        return rec.getAccessToken();
    }

    /**
     * Sends a PUT for an existing order with a new duration, type and price. Returns putRequest's
     * result, or null when the token or account is empty or an exception is thrown.
     */
    public synchronized static APIReturnRec changeOrder(String account,
                                                        String orderId,
                                                        String duration,
                                                        String type,
                                                        String price, String stopPrice) {
        try {
            APIReturnRec result = null;
            if (Util.getToken().length() <= 0) return null;
            if (Util.getAccount().length() <= 0) return null;
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("duration", duration));
            nvps.add(new BasicNameValuePair("type", type));
            // For stop_limit both prices are sent: stopPrice as "stop" and price as "price". For
            // example, price 10 and stopPrice 9.5 send stop=9.5 and price=10.
            if (type.equalsIgnoreCase("stop_limit")) {
                nvps.add(new BasicNameValuePair("stop", stopPrice));
                nvps.add(new BasicNameValuePair("price", price));
            } else if (type.equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop", price));
            } else {
                nvps.add(new BasicNameValuePair("price", price));
            }

            // putRequest returns a record only for a 200 reply with no errors field, so null also
            // covers a rejected change.
            result = putRequest("accounts/" + account + "/orders/" + orderId, nvps);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Places a single equity or option order on the account in Util.userSettings. Returns the
     * parsed order, or null when sending fails, the status is not 200 or the server reports
     * errors.
     */
    public synchronized static OEvvetiaOrder_Rec sendOrderSimple(String preview, String symbol,
                                                                 String optionSymbol,
                                                                 String duration,
                                                                 String side,
                                                                 String quantity,
                                                                 String type,
                                                                 String price,
                                                                 String stopPrice,
                                                                 boolean isEquity
                                                                 ) {
        OEvvetiaOrder_Rec rec = null;
        try {
            String msg = "";
            // Turns display order types into API form, so "Stop Limit" becomes "stop_limit" and
            // "Market" becomes "market".
            type = type.replace(" ", "_").toLowerCase();
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Passed through to the server as given. Later checks compare it with "FALSE" ignoring
            // case, so "false" counts as a live order.
            nvps.add(new BasicNameValuePair("preview", preview));
            if (isEquity) {
                nvps.add(new BasicNameValuePair("class", "equity"));
                msg = "EQUITY";
            } else {
                nvps.add(new BasicNameValuePair("class", "option"));
                msg = "OPT";
            }
            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("duration", duration));
            // getSide maps labels such as "BUY OPEN" to "buy_to_open" and passes unknown values
            // through unchanged.
            nvps.add(new BasicNameValuePair("side", getSide(side)));
            nvps.add(new BasicNameValuePair("quantity", quantity));
            nvps.add(new BasicNameValuePair("type", type));
            // For "stop" the price argument is the trigger. For "stop_limit" price becomes the
            // stop and stopPrice becomes the limit, so price 9.5 and stopPrice 10 send stop=9.5
            // and price=10.
            if (type.equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop", price));
            } else if (type.equalsIgnoreCase("stop_limit")) {
                nvps.add(new BasicNameValuePair("stop", price));
                nvps.add(new BasicNameValuePair("price", stopPrice));
            } else {
                nvps.add(new BasicNameValuePair("price", price));
            }
            // Option orders also need the contract in Evvetia symbol form. The equity class sends
            // only the underlying.
            if (!isEquity)
                nvps.add(new BasicNameValuePair("option_symbol", Util.toEvvetiaSymbol(optionSymbol)));
            // The account comes from Util.userSettings.brokerInfo, not from Util.getAccount() or
            // any argument.
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.brokerInfo.getAccount() + "/orders", nvps);

            // A null ret, from an expired or empty token, an exception, or an error list inside a
            // 200 reply, skips both branches, so no notification is shown here.
            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {
                // messageSent has an empty body; it is called with 1 before the parse and 2 after.
                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);
                // Only live orders get the success popup, but the trade event below is recorded
                // for previews too.
                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
                // The event is recorded from the parsed order id. The "opt" marker is reported as
                // "option" and "equity" stays as it is.
                Util.mixPanelInterface.addTradeEvent(duration.toLowerCase(), rec.getOrder().getId(), (msg.toLowerCase().equalsIgnoreCase("opt")) ? "option" : msg.toLowerCase(), type.toLowerCase(), getSide(side).toLowerCase());
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions show a popup only for live orders, so a failed preview stays silent.
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }



    /**
     * Same request as the other sendOrderSimple, but for a given account, and it reports a string:
     * "OK" for status 200, the raw error body for other statuses, and "Error" for exceptions or a
     * null ret.
     */
    public synchronized static String sendOrderSimple(String preview, String symbol,
                                                      String optionSymbol,
                                                      String duration,
                                                      String side,
                                                      String quantity,
                                                      String type,
                                                      String price,
                                                      String stopPrice,
                                                      boolean isEquity, String account) {
        try {
            String msg = "";
            type = type.replace(" ", "_").toLowerCase();
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            if (isEquity) {
                nvps.add(new BasicNameValuePair("class", "equity"));
                msg = "EQUITY";
            } else {
                nvps.add(new BasicNameValuePair("class", "option"));
                msg = "OPT";
            }
            nvps.add(new BasicNameValuePair("symbol", symbol));
            nvps.add(new BasicNameValuePair("duration", duration));
            nvps.add(new BasicNameValuePair("side", getSide(side)));
            nvps.add(new BasicNameValuePair("quantity", quantity));
            nvps.add(new BasicNameValuePair("type", type));
            if (type.equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop", price));
            } else if (type.equalsIgnoreCase("stop_limit")) {
                nvps.add(new BasicNameValuePair("stop", price));
                nvps.add(new BasicNameValuePair("price", stopPrice));
            } else {
                nvps.add(new BasicNameValuePair("price", price));
            }
            if (!isEquity)
                nvps.add(new BasicNameValuePair("option_symbol", Util.toEvvetiaSymbol(optionSymbol)));
            // Unlike the record-returning overload, the order goes to the account argument.
            APIReturnRec ret = postRequest("accounts/" + account + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {

                // A preview returns "OK" without parsing the reply or showing a popup.
                if (preview.equalsIgnoreCase("FALSE")) {
                    if (!isEquity) {
                        // The popup text names the contract for options and the symbol for
                        // equities, passed through Util.languageUtil.
                        displayNotification(true, Util.languageUtil.getString(Util.getContractName(optionSymbol) + " Trailing Stop Order Sent"));
                    } else {
                        displayNotification(true, Util.languageUtil.getString(symbol + " Trailing Stop Order Sent"));
                    }
                    OEvvetiaOrder_Rec rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                    // The reply is parsed only here, for the order id, and the event type is
                    // recorded as "TrailingStop" rather than the order type.
                    Util.mixPanelInterface.addTradeEvent(duration.toLowerCase(), rec.getOrder().getId(), (msg.toLowerCase().equalsIgnoreCase("opt")) ? "option" : msg.toLowerCase(), "TrailingStop", getSide(side).toLowerCase());
                }
                return "OK";
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
                }
                // Returns the raw body so the caller can show the server's reason for rejecting
                // the order.
                return ret.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
            return "Error";
        }
        return "Error";
    }

    /**
     * Sends a DELETE for one order and shows "Cancel Sent" only when the reply's order status is
     * "OK"; every other outcome shows "Cancel Failed".
     */
    public synchronized static OrderRouterResponse cancelOrder(String account, String id) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OrderRouterResponse rec = null;
        try {

            long sent = System.currentTimeMillis();
            messageSent(1);
            // deleteRequest returns null on failure. The parse of that null throws, and the catch
            // shows the failure popup and returns null.
            rec = mapper.readValue(deleteRequest("accounts/" + account + "/orders/" + id, null), OrderRouterResponse.class);
            messageSent(2);

            // A null status throws from equalsIgnoreCase and is treated as a failed cancel; rec
            // has already been assigned, so it is still returned.
            if (rec != null && rec.getOrder() != null && rec.getOrder().getStatus().equalsIgnoreCase("OK")) {
                displayNotification(true, Util.languageUtil.getString("Cancel Sent"));
            } else {
                displayNotification(false, Util.languageUtil.getString("Cancel Failed"));

            }
        } catch (Exception e) {
            e.printStackTrace();
            displayNotification(false, Util.languageUtil.getString("Cancel Failed"));
        }
        return rec;
    }

    /**
     * Maps order-ticket side labels to API side values. Matching ignores case and is exact, so
     * "buy" matches only "BUY", and any other label is returned unchanged, which lets values
     * already in API form pass straight through.
     */
    private synchronized static String getSide(String side) {
        if (side.equalsIgnoreCase("BUY OPEN")) {
            return "buy_to_open";
        } else if (side.equalsIgnoreCase("SELL OPEN")) {
            return "sell_to_open";
        } else if (side.equalsIgnoreCase("BUY CLOSE")) {
            return "buy_to_close";
        } else if (side.equalsIgnoreCase("SELL CLOSE")) {
            return "sell_to_close";
        } else if (side.equalsIgnoreCase("BUY")) {
            return "buy";
        } else if (side.equalsIgnoreCase("BUY COVER")) {
            return "buy_to_cover";
        } else if (side.equalsIgnoreCase("SELL")) {
            return "sell";
        } else if (side.equalsIgnoreCase("SEll SHORT")) {
            return "sell_short";
        }
        return side;
    }

    /**
     * Returns the API side that unwinds the given label, such as "BUY" to "sell", "BUY OPEN" to
     * "sell_to_close" and "BUY COVER" to "sell_short". Unknown labels are returned unchanged.
     */
    private synchronized static String getOpositeSide(String side) {
        if (side.equalsIgnoreCase("BUY OPEN")) {
            return "sell_to_close";
        } else if (side.equalsIgnoreCase("SELL OPEN")) {
            return "buy_to_close";
        } else if (side.equalsIgnoreCase("BUY CLOSE")) {
            return "sell_to_open";
        } else if (side.equalsIgnoreCase("SELL CLOSE")) {
            return "buy_to_open";
        } else if (side.equalsIgnoreCase("BUY")) {
            return "sell";
        } else if (side.equalsIgnoreCase("BUY COVER")) {
            return "sell_short";
        } else if (side.equalsIgnoreCase("SELL")) {
            return "buy";
        } else if (side.equalsIgnoreCase("SEll SHORT")) {
            return "buy_to_cover";
        }
        return side;
    }

    /**
     * Builds a multileg or combo order from ticket legs and sends it to the account in
     * Util.userSettings. Returns the parsed order or null.
     */
    public synchronized static OEvvetiaOrder_Rec sendOrderMultileg(String underlying, ArrayList<OptionLegRecord> legs, String duration, String type, double price, int quantity, String preview) {
        // Finds the leg with no option contract; if several have none, the last one wins. This
        // runs before the try, so a null leg in the list throws out of the method.
        int stkIndex = -1;
        for (int x = 0; x < legs.size(); x++)
            if (legs.get(x).optionContract == null)
                stkIndex = x;
        OEvvetiaOrder_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            nvps.add(new BasicNameValuePair("class", "multileg"));
            nvps.add(new BasicNameValuePair("duration", duration.toLowerCase()));
            nvps.add(new BasicNameValuePair("type", type.toLowerCase()));
            // The limit or net price is formatted by Util.fDouble before sending.
            nvps.add(new BasicNameValuePair("price", Util.fDouble(price)));
            nvps.add(new BasicNameValuePair("symbol", underlying));
            int i = 0;
            // The stock leg, if any, always takes index 0, so option legs are numbered from 1 and
            // come after it.
            if (stkIndex != -1) {
                nvps.add(new BasicNameValuePair("side[" + i + "]", getSide(legs.get(stkIndex).side)));
                // Leg quantity is leg size times order quantity, so a stock leg of size 100 in an
                // order of 2 sends "200".
                nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(legs.get(stkIndex).size * quantity)));
                // The stock leg is sent with a null option_symbol value.
                nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", null));
                i++;
            }
            boolean isCombo = false;
            for (OptionLegRecord l : legs) {
                // Null legs are skipped and do not use an index, so the indices stay consecutive.
                if (l == null) continue;
                if (l.optionContract != null) {
                    nvps.add(new BasicNameValuePair("side[" + i + "]", getSide(l.side)));
                    nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.size * quantity)));
                    // Option legs send the contract symbol as stored, without the
                    // Util.toEvvetiaSymbol conversion used by the other order methods.
                    nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", l.optionContract.getSymbol()));
                    i++;
                } else {
                    // Finding a stock leg replaces the "class" entry with "combo", which then
                    // moves to the end of the list. The stock leg is not added again here, since
                    // it was already placed at index 0.
                    int ndx = -1;
                    for (int x = 0; x < nvps.size(); x++) {
                        if (nvps.get(x).getName().equalsIgnoreCase("class")) {
                            ndx = x;
                            break;
                        }
                    }
                    nvps.remove(ndx);
                    nvps.add(new BasicNameValuePair("class", "combo"));
                    isCombo = true;
                }
            }
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.brokerInfo.getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {
                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);
                // The trade event records "combo" or "multileg" and passes the order type in both
                // of the last two arguments.
                Util.mixPanelInterface.addTradeEvent(duration.toLowerCase(), rec.getOrder().getId(), (isCombo) ? "combo" : "multileg", type.toLowerCase(), type.toLowerCase());
                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }

    /**
     * Sends an OOrder's spread legs as one multileg or combo order to the order's own account.
     * Returns the parsed order, or null for an empty token or account and for any failure.
     */
    public synchronized static OEvvetiaOrder_Rec sendOrderMultileg(OOrder o, String preview) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaOrder_Rec rec = null;
        try {
            // The submit event is recorded before the request, so it is counted even when sending
            // fails.
            Util.mixPanelInterface.addEvent("trade-submit");
            OSpreadLeg legs[] = o.getSpreadLegs();
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            nvps.add(new BasicNameValuePair("class", "multileg"));
            // Duration, type and price come from the OOrder's own Evvetia-form getters and are
            // used without further conversion.
            nvps.add(new BasicNameValuePair("duration", o.getEvvetiaTif()));
            nvps.add(new BasicNameValuePair("type", o.getEvvetiaOrderType()));
            nvps.add(new BasicNameValuePair("price", o.getPrice()));

            int i = 0;
            for (OSpreadLeg l : legs) {
                if (l != null) {
                    String strSide = "";
                    // A symbol of 7 characters or fewer is treated as the stock leg, and any
                    // longer one as an option contract.
                    if (l.getSymbol().length() <= 7) {
                        int ndx = -1;
                        // Each stock leg removes the current "class" entry and appends "combo", so
                        // after the first one the list keeps a single "class" set to "combo".
                        for (int x = 0; x < nvps.size(); x++)
                            if (nvps.get(x).getName().equalsIgnoreCase("class")) {
                                ndx = x;
                                break;
                            }
                        nvps.remove(ndx);
                        nvps.add(new BasicNameValuePair("class", "combo"));

                        // Stock side codes are 0 buy, 1 sell, 2 sell_short and 3 buy_to_cover. Any
                        // other code sends an empty side.
                        if (l.getSide() == 0) {
                            strSide = "buy";
                        } else if (l.getSide() == 3) {
                            strSide = "buy_to_cover";
                        } else if (l.getSide() == 1) { //sell
                            strSide = "sell";
                        } else if (l.getSide() == 2) { //sell_short
                            strSide = "sell_short";
                        }
                        nvps.add(new BasicNameValuePair("side[" + i + "]", strSide));
                        // Quantity is the leg ratio times the order quantity, so ratio 2 on a
                        // 5-lot sends "10".
                        nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.getRatio() * o.getQuantity())));
                        nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", null));
                    } else {
                        // Option legs treat side 0 as a buy and every other code as a sell.
                        // isOpen() == 1 picks the opening form, and any other value picks the
                        // closing form.
                        if (l.getSide() == 0) {
                            if (l.isOpen() == 1) {
                                strSide = "buy_to_open";
                            } else {
                                strSide = "buy_to_close";
                            }
                        } else {
                            if (l.isOpen() == 1) {
                                strSide = "sell_to_open";
                            } else {
                                strSide = "sell_to_close";
                            }
                        }
                        nvps.add(new BasicNameValuePair("side[" + i + "]", strSide));
                        nvps.add(new BasicNameValuePair("quantity[" + i + "]", String.valueOf(l.getRatio() * o.getQuantity())));
                        nvps.add(new BasicNameValuePair("option_symbol[" + i + "]", Util.toEvvetiaSymbol(l.getSymbol())));
                    }
                    // Only non-null legs advance the index, and stock legs stay in their original
                    // position here, unlike in the list-based overload.
                    i++;
                }
            }
            // The account comes from the OOrder, not from Util.userSettings.
            APIReturnRec ret = postRequest("accounts/" + o.getAccount() + "/orders", nvps);
            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {
                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);
                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }

    /**
     * Builds a two-leg OCO order from the ticket's Swing controls and sends it to the account in
     * Util.userSettings. Returns the parsed order or null.
     */
    public synchronized static OEvvetiaOrder_Rec sendOCO(OCOData o, String preview, String tif) {

        OEvvetiaOrder_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            nvps.add(new BasicNameValuePair("class", "OCO"));
            nvps.add(new BasicNameValuePair("duration", tif));
            // Equity legs send "symbol[n]" taken from Util.getStockSymbol, and option legs send
            // "option_symbol[n]" instead.
            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
                // The combo boxes must hold String items, because each selection is cast to
                // String. Another type throws and ends in the catch.
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
            } else {
                // Slashes are removed from the stored contract, so a value with "/" separators
                // goes out as one unbroken token.
                nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
            }
            // The quantity spinner's value is sent through String.valueOf without rounding.
            nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));

            // Any type other than stop limit sends its displayed label and the leg price. Spinner
            // values must be Double for the cast.
            if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", String.valueOf(o.getL1Ot().getSelectedItem())));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            }
            nvps.add(new BasicNameValuePair("duration[0]", tif));
            // A stop leg also sends the same price as its "stop" trigger, so it carries both
            // price[0] and stop[0].
            if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            } else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1SLPrice().getValue())));

            }
            // The second leg repeats the same rules with the L2 controls at index 1.
            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));
            if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", String.valueOf(o.getL2Ot().getSelectedItem())));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            }
            nvps.add(new BasicNameValuePair("duration[1]", tif));
            if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            } else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2SLPrice().getValue())));

            }
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {

                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);

                // The event records the duration, the new order id and "oco". Previews are
                // recorded as well.
                Util.mixPanelInterface.addTradeEvent(tif.toLowerCase(), rec.getOrder().getId(), "oco", "", "");
                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }

    /**
     * Sends a fixed OCO pair for one symbol, a limit leg and a stop leg, both on the same side and
     * size. Always live, so notifications are always shown.
     */
    public synchronized static OEvvetiaOrder_Rec sendOCO(String symbol,
                                                         String stopPrice,
                                                         String limitPrice,
                                                         String size, String tif, String side) {

        OEvvetiaOrder_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", "FALSE"));
            nvps.add(new BasicNameValuePair("class", "OCO"));
            nvps.add(new BasicNameValuePair("duration", tif));

            // Util.isOption chooses the key: option contracts lose their slashes, and other
            // symbols are reduced by Util.getUnderlyingymbol.
            if (Util.isOption(symbol)) {
                nvps.add(new BasicNameValuePair("option_symbol[0]", symbol.replace("/", "")));
            } else {
                nvps.add(new BasicNameValuePair("symbol[0]", Util.getUnderlyingymbol(symbol)));
            }
            nvps.add(new BasicNameValuePair("side[0]", getSide(side)));
            nvps.add(new BasicNameValuePair("quantity[0]", size));
            // Leg 0 is a LIMIT at limitPrice, sent in upper case as written here.
            nvps.add(new BasicNameValuePair("type[0]", "LIMIT"));
            nvps.add(new BasicNameValuePair("price[0]", limitPrice));
            nvps.add(new BasicNameValuePair("duration[0]", tif));


            if (Util.isOption(symbol)) {
                nvps.add(new BasicNameValuePair("option_symbol[1]", symbol.replace("/", "")));
            } else {
                nvps.add(new BasicNameValuePair("symbol[1]", Util.getUnderlyingymbol(symbol)));
            }
            nvps.add(new BasicNameValuePair("side[1]", getSide(side)));
            nvps.add(new BasicNameValuePair("quantity[1]", size));
            // Leg 1 is a STOP and sends stopPrice as both "stop" and "price".
            nvps.add(new BasicNameValuePair("type[1]", "STOP"));
            nvps.add(new BasicNameValuePair("duration[1]", tif));
            nvps.add(new BasicNameValuePair("stop[1]", stopPrice));
            nvps.add(new BasicNameValuePair("price[1]", stopPrice));


            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {

                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);

                Util.mixPanelInterface.addTradeEvent(tif.toLowerCase(), rec.getOrder().getId(), "oco", "", "");

                displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();

            displayNotification(false, Util.languageUtil.getString("Failed to send order "));
        }
        return rec;
    }


    /**
     * Builds a two-leg OTO order from the ticket controls with the same per-leg type rules as
     * sendOCO(OCOData), then sends it to the account in Util.userSettings.
     */
    public synchronized static OEvvetiaOrder_Rec sendOTO(OTOData o, String preview, String tif) {
        OEvvetiaOrder_Rec rec = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            nvps.add(new BasicNameValuePair("class", "OTO"));
            // Unlike the OCO and OTOCO builders, no per-leg duration[n] is added; only the
            // order-level duration is sent.
            nvps.add(new BasicNameValuePair("duration", tif));

            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));

            // The type label is sent as displayed unless it is stop limit, which is converted
            // below.
            if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", (String) o.getL1Ot().getSelectedItem()));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            }
            if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            } else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1SLPrice().getValue())));

            }
            // Leg 1 uses the L2 controls. For equities both legs share o.getSymbol().
            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));
            if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", (String) o.getL2Ot().getSelectedItem()));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            }
            if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            } else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2SLPrice().getValue())));

            }


            // Whatever controls are selected, the order goes to the account in Util.userSettings.
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {
                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);
                // The event records "oto" with empty type and side fields.
                Util.mixPanelInterface.addTradeEvent(tif.toLowerCase(), rec.getOrder().getId(), "oto", "", "");

                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }

    /**
     * Sends a three-leg OTOCO for one symbol: an entry LIMIT at triggerPrice, then exit legs on
     * the opposite side, a LIMIT at limitPrice and a STOP at stopPrice. Always live.
     */
    public synchronized static OEvvetiaOrder_Rec sendOTOCO(String symbol,
                                                           String triggerPrice,
                                                           String stopPrice,
                                                           String limitPrice, String size, String tif, String side) {
        OEvvetiaOrder_Rec rec = null;
        try {
            // The submit event is recorded before the request is built, so failed sends are
            // counted too.
            Util.mixPanelInterface.addEvent("trade-submit");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", "FALSE"));
            nvps.add(new BasicNameValuePair("class", "OTOCO"));
            nvps.add(new BasicNameValuePair("duration", tif));
            // Exit legs use the mirrored side in API form. For side "BUY OPEN" the entry sends
            // buy_to_open and both exits send sell_to_close.
            String otherSide = getOpositeSide(side);

            if (Util.isOption(symbol)) {
                nvps.add(new BasicNameValuePair("option_symbol[0]", symbol.replace("/", "")));
            } else {
                nvps.add(new BasicNameValuePair("symbol[0]", Util.getUnderlyingymbol(symbol)));
            }
            nvps.add(new BasicNameValuePair("side[0]", getSide(side)));
            nvps.add(new BasicNameValuePair("quantity[0]", size));
            // The entry leg is a LIMIT priced at triggerPrice.
            nvps.add(new BasicNameValuePair("type[0]", "LIMIT"));
            nvps.add(new BasicNameValuePair("price[0]", triggerPrice));
            nvps.add(new BasicNameValuePair("duration[0]", tif));


            if (Util.isOption(symbol)) {
                nvps.add(new BasicNameValuePair("option_symbol[1]", symbol.replace("/", "")));
            } else {
                nvps.add(new BasicNameValuePair("symbol[1]", Util.getUnderlyingymbol(symbol)));
            }
            nvps.add(new BasicNameValuePair("side[1]", otherSide));
            nvps.add(new BasicNameValuePair("quantity[1]", size));
            // The first exit is a LIMIT priced at limitPrice, at the same size as the entry.
            nvps.add(new BasicNameValuePair("type[1]", "LIMIT"));
            nvps.add(new BasicNameValuePair("price[1]", limitPrice));
            nvps.add(new BasicNameValuePair("duration[1]", tif));

            if (Util.isOption(symbol)) {
                nvps.add(new BasicNameValuePair("option_symbol[2]", symbol.replace("/", "")));
            } else {
                nvps.add(new BasicNameValuePair("symbol[2]", Util.getUnderlyingymbol(symbol)));
            }
            nvps.add(new BasicNameValuePair("side[2]", otherSide));
            nvps.add(new BasicNameValuePair("quantity[2]", size));
            // The second exit is a STOP that sends stopPrice as both "stop" and "price".
            nvps.add(new BasicNameValuePair("type[2]", "STOP"));
            nvps.add(new BasicNameValuePair("duration[2]", tif));
            nvps.add(new BasicNameValuePair("stop[2]", stopPrice));
            nvps.add(new BasicNameValuePair("price[2]", stopPrice));
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {

                messageSent(1);
                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);
                Util.mixPanelInterface.addTradeEvent(tif.toLowerCase(), rec.getOrder().getId(), "otoco", "", "");
                // Success is always announced, because this overload never previews.
                displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            displayNotification(false, Util.languageUtil.getString("Failed to send order "));
        }
        return rec;
    }


    /**
     * Builds a three-leg OTOCO order from the ticket controls, each leg set up independently with
     * the OCO type rules, and sends it to the account in Util.userSettings.
     */
    public synchronized static OEvvetiaOrder_Rec sendOTOCO(OTOCOData o, String preview, String tif) {
        OEvvetiaOrder_Rec rec = null;
        try {
            // The submit event is recorded before anything is sent, whatever the outcome.
            Util.mixPanelInterface.addEvent("trade-submit");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("preview", preview));
            nvps.add(new BasicNameValuePair("class", "OTOCO"));
            nvps.add(new BasicNameValuePair("duration", tif));

            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[0]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[0]", o.getLeg1OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[0]", getSide((String) o.getL1OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[0]", String.valueOf(o.getL1qty().getValue())));
            if (!((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", String.valueOf(o.getL1Ot().getSelectedItem())));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            }
            nvps.add(new BasicNameValuePair("duration[0]", tif));
            if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
            } else if (((String) o.getL1Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[0]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[0]", Util.fDouble((Double) o.getL1Price().getValue())));
                nvps.add(new BasicNameValuePair("price[0]", Util.fDouble((Double) o.getL1SLPrice().getValue())));

            }
            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[1]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[1]", o.getLeg2OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[1]", getSide((String) o.getL2OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[1]", String.valueOf(o.getL2qty().getValue())));
            if (!((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", String.valueOf(o.getL2Ot().getSelectedItem())));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            }
            nvps.add(new BasicNameValuePair("duration[1]", tif));
            if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
            } else if (((String) o.getL2Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[1]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[1]", Util.fDouble((Double) o.getL2Price().getValue())));
                nvps.add(new BasicNameValuePair("price[1]", Util.fDouble((Double) o.getL2SLPrice().getValue())));

            }
            // The third leg uses the L3 controls. For equities all three legs share o.getSymbol(),
            // and only side, type, price and quantity differ.
            if (o.isEquity()) {
                nvps.add(new BasicNameValuePair("symbol[2]", Util.getStockSymbol(o.getSymbol())));
                nvps.add(new BasicNameValuePair("side[2]", getSide((String) o.getL3side().getSelectedItem())));
            } else {
                nvps.add(new BasicNameValuePair("option_symbol[2]", o.getLeg3OptionContract().replace("/", "")));
                nvps.add(new BasicNameValuePair("side[2]", getSide((String) o.getL3OptionSide().getSelectedItem())));
            }
            nvps.add(new BasicNameValuePair("quantity[2]", String.valueOf(o.getL3qty().getValue())));
            if (!((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[2]", String.valueOf(o.getL3Ot().getSelectedItem())));
                nvps.add(new BasicNameValuePair("price[2]", Util.fDouble((Double) o.getL3Price().getValue())));
            }
            nvps.add(new BasicNameValuePair("duration[2]", tif));
            if (((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop")) {
                nvps.add(new BasicNameValuePair("stop[2]", Util.fDouble((Double) o.getL3Price().getValue())));
            } else if (((String) o.getL3Ot().getSelectedItem()).equalsIgnoreCase("stop limit")) {
                nvps.add(new BasicNameValuePair("type[2]", "stop_limit"));
                nvps.add(new BasicNameValuePair("stop[2]", Util.fDouble((Double) o.getL3Price().getValue())));
                nvps.add(new BasicNameValuePair("price[2]", Util.fDouble((Double) o.getL3SLPrice().getValue())));

            }
            APIReturnRec ret = postRequest("accounts/" + Util.userSettings.getBrokerInfo().getAccount() + "/orders", nvps);

            if (ret != null && ret.statusCode == HttpStatus.SC_OK) {
                messageSent(1);

                rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
                messageSent(2);

                // The event records "otoco" with empty type and side. Previews are recorded as
                // well.
                Util.mixPanelInterface.addTradeEvent(tif.toLowerCase(), rec.getOrder().getId(), "otoco", "", "");

                if (preview.equalsIgnoreCase("FALSE")) {
                    displayNotification(true, Util.languageUtil.getString("Order Successfully Sent"));
                }
            } else if (ret != null && ret.statusCode != HttpStatus.SC_OK) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order ") + ((ret != null) ? ret.statusCode : ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (preview.equalsIgnoreCase("FALSE")) {
                displayNotification(false, Util.languageUtil.getString("Failed to send order "));
            }
        }
        return rec;
    }

    /**
     * Routes an OOrder by command. Returns null when the token or account is empty, or for equity
     * and option new orders; returns the new order id or "" for spread orders; and returns ""
     * otherwise.
     */
    public synchronized static String sendMessage(OOrder o) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        switch (o.getCommand()) {
            case NEW_ORDER:
                // Instrument type 1 marks the OOrder as submitted and returns null without sending
                // anything.
                if (o.getInstType() == 1) { //EQT order
                    o.setCommand(OCommands.STATUS_SUBMITTED);
                    return null;
                } else if (o.getInstType() == 2) { //OPT order
                    OOrder sub = new OOrder();
                    sub.setCommand(OCommands.STATUS_SUBMITTED);
                    return null;
                } else if (o.getInstType() == 4) { //SPR order
                    // Preview "false" matches "FALSE" ignoring case, so this is a live order and
                    // its notifications are shown.
                    OEvvetiaOrder_Rec rec = sendOrderMultileg(o, "false");
                    // Each missing piece of the reply returns "" rather than null, so callers can
                    // tell an API failure from the null returned for types 1 and 2.
                    if (rec == null) return "";
                    if (rec.getOrder() == null) return "";
                    if (rec.getOrder().getId() == null) return "";
                    OOrder sub = new OOrder();
                    return rec.getOrder().getId();
                } else if (o.getInstType() == 5) { //FUT order
                    ;
                } else if (o.getInstType() == 6) { //OCO order
                    ;
                } else if (o.getInstType() == 7) { //OTO order
                    ;
                }

                break;
            case MODIFY_ORDER:

                APIReturnRec result = changeOrder(o.getAccount(), o.getOrderId(), o.getEvvetiaTif(),
                        o.getEvvetiaOrderType(), o.getPrice(), Util.fDouble(o.getStopPrice()));
                // The OOrder is marked submitted only when changeOrder returns a record.
                if (result != null) {
                    o.setCommand(OCommands.STATUS_SUBMITTED);
                }
                break;
            case CANCEL_ORDER:
                // The cancel runs on a SwingWorker thread, so this method returns "" before the
                // cancel finishes. cancelOrder is synchronized on the same class lock, so it
                // cannot start until sendMessage has returned.
                SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                        // Naming the worker thread makes it easy to spot in thread dumps.
                        Thread.currentThread().setName("EvvetiaAPI cancel order");
                        // cancelOrder shows its own success or failure popup; the checks after it
                        // return early when the reply has no order id.
                        OrderRouterResponse rec = OEvvetiaAPI.cancelOrder(o.getAccount(), o.getOrderId()); //need to see what the ret is here.
                        if (rec == null) return null;
                        if (rec.getOrder() == null) return null;
                        if (rec.getOrder().getId() == null) return null;
                        OOrder sub = new OOrder();
                        sub.setCommand(OCommands.STATUS_CANCEL_SENT);
                        return null;
                    }

                    @Override
                    protected void done() {

                    }
                };
                worker.execute();
                break;

        }
        return "";
    }

    /**
     * Sends a DELETE and returns the first response line for any status. Returns null for an
     * expired token, an empty body or an exception.
     */
    private static synchronized String deleteRequest(String endPoint, List<NameValuePair> nvps) {
        try {
            if (Util.tokenExpired) return null;
            String strUrl = url + version + endPoint;
            RequestBuilder builder = RequestBuilder.delete(strUrl);
            // For DELETE, RequestBuilder adds the parameters to the query string. An empty list
            // adds nothing and also skips the Content-Length header.
            if (nvps != null) {
                for (NameValuePair nvp : nvps) {
                    builder.addParameter(nvp);
                }
            } else {
                builder.addHeader("Content-Length", "0");
            }
            builder.addHeader("Accept", "application/json");
            // The bearer token comes from Util.userSettings.brokerInfo rather than
            // Util.getToken(), and no empty-token check is made first.
            builder.addHeader("Authorization", "Bearer " + Util.userSettings.brokerInfo.getToken());
            HttpUriRequest post = builder.build();
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // Util.checkHTTPReturnCode sees the status before the body is read.
            Util.checkHTTPReturnCode(statusCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            String line = "";
            if ((line = rd.readLine()) == null) return null;
            Util.checkTokenExpired(line);
            result.append(line);
            // Non-200 bodies are also posted to the order-error event log through
            // Util.messageDispacher, and are still returned.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);
            }
            // Unlike the GET helpers, quoted "null" strings are not replaced, so callers that need
            // it do the replacement themselves.
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a PUT and returns a record with the status and body only for a 200 reply with no
     * errors field. Every other outcome returns null.
     */
    private synchronized static APIReturnRec putRequest(String endPoint, List<NameValuePair> nvps) {
        APIReturnRec ret;
        try {
            // Both the expired-token flag and an empty token return null before anything is sent.
            if (Util.tokenExpired) return null;
            if (Util.getToken().trim().length() <= 0) {
                String tmp = "<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
                return null;
            }
            String strUrl = url + version + endPoint;
            RequestBuilder builder = RequestBuilder.put(strUrl);
            if (nvps != null) {
                for (NameValuePair nvp : nvps) {
                    builder.addParameter(nvp);
                }
            } else {
                builder.addHeader("Content-Length", "0");
            }
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getToken());
            ret = new APIReturnRec();
            HttpUriRequest post = builder.build();
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

            HttpResponse response = client.execute(post);
            // Any status other than 200 or 400 returns null without reading the body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK && response.getStatusLine().getStatusCode() != HttpStatus.SC_BAD_REQUEST) {
                String tmp = "<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>" + response.getStatusLine().getReasonPhrase() + "</font> <br>";
                return null;
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // The status is recorded on ret before the body is read, and passed to
            // Util.checkHTTPReturnCode.
            ret.statusCode = response.getStatusLine().getStatusCode();
            Util.checkHTTPReturnCode(ret.statusCode);
            StringBuffer result = new StringBuffer();
            String line = "";
            if ((line = rd.readLine()) == null) return null;
            Util.checkTokenExpired(line);
            result.append(line);
            // A 400 reply sends its first line to the order-error log and returns null, so callers
            // see a bad request the same way as a network failure.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String tmp = "<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>" + line + "</font> <br>";
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);
                return null;
            }
            if (ret.statusCode != HttpStatus.SC_OK) {
                return ret;
            }
            ret.data = result.toString();

            // A 200 body is also parsed as an order record to check for an errors field; a parse
            // failure goes to the catch and returns null.
            OEvvetiaOrder_Rec rec = mapper.readValue(result.toString(), OEvvetiaOrder_Rec.class);
            StringBuilder sb = new StringBuilder();
            if (rec.getErrors() == null) return ret;
            Errors errors = rec.getErrors();
            // The error strings are joined with a newline after each, so ["a","b"] becomes
            // "a\nb\n" in the event log.
            for (String error : errors.getError()) {
                sb.append(error + "\n");
            }
            Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, sb.toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Escapes a value for embedding inside a JSON string literal
    private static String jsonText(Object value) {
        // String.valueOf turns null into the text "null", and quotes and backslashes are escaped,
        // so He said "hi" becomes He said \"hi\".
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
    }

    /**
     * POSTs a JSON body to create a virtual account and returns a record with the status, plus the
     * first body line on a 200. Returns null on an exception.
     */
    private synchronized static APIReturnRec postRequestVirtualAccount(String endPoint, TraderModel trader) {
        try {

            APIReturnRec ret = new APIReturnRec();
            SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd");
            String date = DATE_FORMAT.format(new Date());
            // The JSON is built by string concatenation. Names and email go through jsonText so
            // quotes in them cannot break the literal.
            String params = "{" +
                    "    \"firstName\": \"" + jsonText(trader.getFirstname()) + "\"," +
                    "    \"lastName\": \"" + jsonText(trader.getLastname()) + "\"," +
                    "    \"email\": \"" + jsonText(trader.getEmail()) + "\"," +
                    "    \"agreementSigned\": \"" + date + "T15:00:00Z\"," +
                    "    \"repCode\": \"TH\"" +
                    " }";

            // Always sent to the sandbox host with a "v2/" path, not to url and version.
            String strUrl = Util.sandBoxUrl + "v2/virtual/accounts";
            String auth = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
            // The Basic header is built from a fixed credential string, encoded the same way as in
            // getToken.
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
            String authHeader = "Basic " + new String(encodedAuth);

            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

            HttpPost post = new HttpPost(strUrl);


            post.setHeader("Authorization", authHeader);
            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json; charset=utf8");
            HttpEntity entity = new ByteArrayEntity(params.getBytes());
            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            ret.statusCode = response.getStatusLine().getStatusCode();
            // The body is read only for status 200, so on other codes ret.data stays null and the
            // caller sees only the status.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = rd.readLine();
                ret.data = line;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs an empty request with the current bearer token to a fixed accounts host and returns
     * the first body line on 200, otherwise null. Not synchronized, so it can run alongside locked
     * calls.
     */
    public static String createPTA() {

        try {

            APIReturnRec ret = new APIReturnRec();


            String strUrl = "https://accounts-backend.example/api/virtual/accounts";
            RequestBuilder builder = RequestBuilder.post(strUrl);
            // There are no parameters, so the empty body is declared explicitly.
            builder.addHeader("Content-Length", "0");
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getToken());

            HttpUriRequest post = builder.build();
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(timeout * 1000)
                            .setConnectionRequestTimeout(timeout * 1000)
                            .setSocketTimeout(timeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

            HttpResponse response = client.execute(post);

            ret.statusCode = response.getStatusLine().getStatusCode();
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            String line = "";
            // An empty body returns null whatever the status.
            if ((line = rd.readLine()) == null) return null;

            result.append(line);

            ret.data = line;

            if (ret.statusCode == HttpStatus.SC_OK) {
                return line;
            } else {
                return null;
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }


    /**
     * Sends order-style POSTs and returns a record with the status and first body line. Returns
     * null for an expired or empty token, for an exception, or for a 200 reply that carries an
     * errors field.
     */
    private synchronized static APIReturnRec postRequest(String endPoint, List<NameValuePair> nvps) {
        try {
            if (Util.tokenExpired) return null;
            if (Util.getToken().trim().length() <= 0) {
                String tmp = "<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
                return null;
            }
            APIReturnRec ret = new APIReturnRec();

            String strUrl = url + version + endPoint;
            RequestBuilder builder = RequestBuilder.post(strUrl);

            // A null list sends an empty body with Content-Length 0; a non-null list becomes the
            // form body.
            if (nvps != null) {
                for (NameValuePair nvp : nvps) {
                    builder.addParameter(nvp);
                }
            } else {
                builder.addHeader("Content-Length", "0");
            }
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getToken());

            HttpUriRequest post = builder.build();
            // Order posts use the shorter ordertimeout, so a slow server fails the order after
            // 5000 ms instead of 10000.
            RequestConfig config =
                    RequestConfig.custom()
                            .setConnectTimeout(ordertimeout * 1000)
                            .setConnectionRequestTimeout(ordertimeout * 1000)
                            .setSocketTimeout(ordertimeout * 1000)
                            .build();
            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

            HttpResponse response = client.execute(post);

            ret.statusCode = response.getStatusLine().getStatusCode();
            // The status goes to Util.checkHTTPReturnCode before the body is read.
            Util.checkHTTPReturnCode(ret.statusCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer();
            String line = "";
            // An empty body returns null even for status 200.
            if ((line = rd.readLine()) == null) return null;
            // Util.checkTokenExpired sees the raw first line before any parsing.
            Util.checkTokenExpired(line);
            result.append(line);
            ret.data = line;
            // Non-200 lines go to the order-error log, and ret is still returned with its status
            // and body so callers can report the code.
            if (ret.statusCode != HttpStatus.SC_OK) {
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, line);
            }
            if (ret.statusCode != HttpStatus.SC_OK) {
                return ret;
            }
            // Every 200 body, including non-order replies such as a streaming session, is parsed
            // as an order record to look for errors.
            OEvvetiaOrder_Rec rec = mapper.readValue(ret.data, OEvvetiaOrder_Rec.class);
            StringBuilder sb = new StringBuilder();
            if (rec.getErrors() == null) return ret;
            Errors errors = rec.getErrors();
            // Each error string is followed by a newline, so two errors give two lines in both the
            // log and the popup.
            for (String error : errors.getError()) {
                sb.append(error + "\n");
            }

            Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR, sb.toString());

            // Server-side order errors are shown right away as a failure popup, and null is
            // returned so callers skip their own success path.
            displayNotification(false, sb.toString());
            return null;
        } catch (Exception e) {
            // Exceptions go to Util.handleException instead of being printed.
            Util.handleException(e);
        }
        return null;
    }

    /**
     * Always targets the live Evvetia host, whatever url or paper mode is set. A 5xx status is
     * thrown inside and printed, so every failure ends as null.
     */
    private synchronized static String callLiveEndpoint(String endPoint, String params) {
        // The expired flag is checked before the client is built, so nothing is created once the
        // token has lapsed.
        if (Util.tokenExpired) return null;
        long sent = System.currentTimeMillis();
        BufferedReader responseBody = null;
        RequestConfig config =
                RequestConfig.custom()
                        .setConnectTimeout(timeout * 1000)
                        .setConnectionRequestTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000)
                        .build();
        CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

        // An empty token returns null. The client built just above is left without a request.
        if (Util.getToken().trim().length() <= 0) {
            return null;
        }

        try {
            // The host is fixed to the live API; only version, endpoint and params are appended.
            HttpGet request = new HttpGet("https://api.evvetia.com/" + version + endPoint + params);
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            RequestConfig config1 = request.getConfig();
            long start = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            // A status of 500 or more is thrown and caught just below. Lower non-200 codes return
            // null directly.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode >= 500) {
                    throw new THExceprion("Evvetia API call failed with code " + statusCode);
                }
                return null;
            }

            responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            // Only the first line is read, and an empty body returns null.
            if ((line = responseBody.readLine()) == null) return null;


            responseBody.close();
            // Quoted "null" strings become JSON nulls, as in callEndpoint. No token-expiry check
            // runs on this body.
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * GETs a full URL supplied by the caller, with no base or version added, and returns the first
     * body line or null. It is not synchronized and skips the expired-token, HTTP-code and body
     * checks the other helpers make.
     */
    public static String callEndpount(String endpoint) {
        BufferedReader responseBody = null;
        RequestConfig config =
                RequestConfig.custom()
                        .setConnectTimeout(timeout * 1000)
                        .setConnectionRequestTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000)
                        .build();
        CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        if (Util.getToken().trim().length() <= 0) {
            return null;
        }
        try {
            // The argument must be a complete absolute URL including any query string.
            HttpGet request = new HttpGet(endpoint);
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            RequestConfig config1 = request.getConfig();
            long start = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            // 5xx codes are thrown and caught, other non-200 codes return null, so every failure
            // ends as null.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode >= 500) {

                    throw new THExceprion("Evvetia API call failed with code " + statusCode);
                }
                return null;
            }
            responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            if ((line = responseBody.readLine()) == null) return null;
            responseBody.close();
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The GET behind most read methods. It returns the first body line with quoted "null" strings
     * replaced, or null for an expired or empty token, a non-200 status, an empty body or an
     * exception.
     */
    private synchronized static String callEndpoint(String endPoint, String params) {
        if (Util.tokenExpired) return null;
        long sent = System.currentTimeMillis();
        BufferedReader responseBody = null;
        RequestConfig config =
                RequestConfig.custom()
                        .setConnectTimeout(timeout * 1000)
                        .setConnectionRequestTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000)
                        .build();
        CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        if (Util.getToken().trim().length() <= 0) {
            return null;
        }
        // try-with-resources closes the client when the block ends, including on the early returns
        // inside it.
        try (client) {
            // params is appended directly, so callers end the endpoint with "?" and pass an
            // encoded string: "markets/quotes?" plus "symbols=AAPL" gives url +
            // "v1/markets/quotes?symbols=AAPL".
            HttpGet request = new HttpGet(url + version + endPoint + params);
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            RequestConfig config1 = request.getConfig();
            long start = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Util.checkHTTPReturnCode sees every status, including failures, before this method
            // decides what to return.
            Util.checkHTTPReturnCode(statusCode);
            if (statusCode != HttpStatus.SC_OK) {
                // 5xx replies throw a THExceprion that the catch below prints, so they also end as
                // null.
                if (statusCode >= 500) {
                    throw new THExceprion("Evvetia API call failed with code " + statusCode);
                }
                return null;
            }
            responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            if ((line = responseBody.readLine()) == null) return null;
            // Util.checkTokenExpired sees the first line before it is returned.
            Util.checkTokenExpired(line);
            responseBody.close();
            // A reply like {"x":"null"} is returned as {"x":null}, so record fields get null
            // instead of the text "null".
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Returns every watchlist, or null for an empty token or account, a failed request, or a parse
     * error.
     */
    public synchronized static OEvvetiaWatchLists_Rec getWatchlists() {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchLists_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("watchlists", ""), OEvvetiaWatchLists_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    public synchronized static OEvvetiaWatchList_Rec getWatchlistById(String watchlistId) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchList_Rec rec = null;
        try {
            String response = callEndpoint("watchlists/" + watchlistId, "");
            // A null reply is checked before parsing, so it returns null without an exception.
            rec = (response == null) ? null : mapper.readValue(response, OEvvetiaWatchList_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }


    /**
     * POSTs the symbols to the watchlist's symbols path as a form and parses the updated list.
     */
    public synchronized static OEvvetiaWatchList_Rec addSymbol(String watchlistId, String symbolStr) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchList_Rec rec = null;
        try {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("symbols", symbolStr));

            // This calls the three-argument callEndpoint, which sends a form POST rather than a
            // GET.
            rec = mapper.readValue(callEndpoint("watchlists/" + watchlistId + "/symbols", paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Creates a watchlist from a name and a symbol string in one form POST to "watchlists".
     */
    public synchronized static OEvvetiaWatchList_Rec createWatchList(String watchlistName, String symbolStr) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchList_Rec rec = null;
        try {
            StringBuilder uri = new StringBuilder();
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("name", watchlistName));
            paramsList.add(new BasicNameValuePair("symbols", symbolStr));
            // A null reply from the form helper makes readValue throw, which the catch turns into
            // null.
            rec = mapper.readValue(callEndpoint("watchlists", paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Replaces a watchlist's name and symbols with a form PUT to its id path.
     */
    public synchronized static OEvvetiaWatchList_Rec updateWatchList(String watchlistName, String watchlistId, String symbolStr) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchList_Rec rec = null;
        try {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("name", watchlistName));
            paramsList.add(new BasicNameValuePair("symbols", symbolStr));
            // updateCallEndpoint is the PUT form of the three-argument callEndpoint.
            rec = mapper.readValue(updateCallEndpoint("watchlists/" + watchlistId, paramsList, "application/x-www-form-urlencoded"), OEvvetiaWatchList_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Deletes a watchlist by id and parses the reply as the full watchlists record.
     */
    public synchronized static OEvvetiaWatchLists_Rec deleteWatchList(String watchlistId) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchLists_Rec rec = null;
        try {

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // An empty list, not null, is passed, so no Content-Length header is added and no
            // query parameters are sent.
            String responseStr = deleteRequest("watchlists/" + watchlistId, paramsList);
            rec = (responseStr == null) ? null : mapper.readValue(responseStr, OEvvetiaWatchLists_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Removes one symbol from a watchlist and parses the reply as that single watchlist.
     */
    public synchronized static OEvvetiaWatchList_Rec deleteWatchListSymbol(String watchlistId, String symbol) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaWatchList_Rec rec = null;
        try {

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            String responseStr = deleteRequest("watchlists/" + watchlistId + "/symbols/" + symbol, paramsList);
            // deleteRequest does not replace quoted "null" strings, so this caller does it before
            // parsing.
            rec = (responseStr == null) ? null : mapper.readValue(responseStr.replaceAll("\"null\"", "null"), OEvvetiaWatchList_Rec.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * POSTs a URL-encoded form and returns the first body line with quoted "null" strings
     * replaced. Returns null for an empty token, a non-200 status, an empty body or an exception;
     * unlike the GET helper, it does not check Util.tokenExpired.
     */
    private synchronized static String callEndpoint(String endPoint, List<NameValuePair> params, String contentType) {

        BufferedReader responseBody = null;
        RequestConfig config =
                RequestConfig.custom()
                        .setConnectTimeout(timeout * 1000)
                        .setConnectionRequestTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000)
                        .build();
        CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        if (Util.getToken().trim().length() <= 0) {
            String tmp = "<font color=#85C1E9>ERROR</font><br>";
            tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
            return null;
        }
        try {
            HttpPost request = new HttpPost(url + version + endPoint);
            // The parameters are encoded into the request body by UrlEncodedFormEntity.
            request.setEntity(new UrlEncodedFormEntity(params));
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            // The caller's content type is added as its own header alongside the form entity.
            request.addHeader("Content-Type", contentType);
            long sent = System.currentTimeMillis();
            RequestConfig config1 = request.getConfig();

            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Util.checkHTTPReturnCode(statusCode);
            // 5xx replies are thrown and caught, other non-200 codes return null, so every failure
            // ends as null.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode >= 500) {
                    throw new THExceprion("Evvetia API call failed with code " + statusCode);
                }
                return null;
            }
            responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            if ((line = responseBody.readLine()) == null) return null;
            Util.checkTokenExpired(line);
            responseBody.close();
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same as the form POST helper but sends a PUT, and it does return null first when
     * Util.tokenExpired is set.
     */
    private synchronized static String updateCallEndpoint(String endPoint, List<NameValuePair> params, String contentType) {
        if (Util.tokenExpired) return null;
        BufferedReader responseBody = null;
        RequestConfig config =
                RequestConfig.custom()
                        .setConnectTimeout(timeout * 1000)
                        .setConnectionRequestTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000)
                        .build();
        CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

        if (Util.getToken().trim().length() <= 0) {
            String tmp = "<font color=#85C1E9>ERROR</font><br>";
            tmp += "<font color=#E74C3C>System not authorized.</font> <br>";
            return null;
        }
        try {
            HttpPut request = new HttpPut(url + version + endPoint);
            // The name and symbols go in a URL-encoded body, not in the query string.
            request.setEntity(new UrlEncodedFormEntity(params));
            request.addHeader("Accept", "application/json");
            request.addHeader("Authorization", "Bearer " + Util.getToken());
            request.addHeader("Content-Type", contentType);
            long sent = System.currentTimeMillis();
            RequestConfig config1 = request.getConfig();

            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            Util.checkHTTPReturnCode(statusCode);
            // As in the other helpers, a 5xx status is thrown and caught, so every non-200 status
            // ends as null.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode >= 500) {
                    throw new THExceprion("Evvetia API call failed with code " + statusCode);
                }
                return null;
            }
            responseBody = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            if ((line = responseBody.readLine()) == null) return null;
            Util.checkTokenExpired(line);
            responseBody.close();
            return line.replaceAll("\"null\"", "null");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Fetches orders filtered by caller-built query parameters, appended after the "?" in the
     * path.
     */
    public synchronized static OEvvetiaAccountOrders_Rec getAccountOrders(String account, List<NameValuePair> params) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountOrders_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("accounts/" + account + "/orders?",
                    URLEncodedUtils.format(params, "utf-8")), OEvvetiaAccountOrders_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Cancels an order by numeric id. It shows "Cancel Sent" when the reply parses and "Cancel
     * Failed" for the one known refusal text, a null reply or any exception.
     */
    public synchronized static OEvvetiaAccountOrder_Rec deleteOrder(String account, Long orderId) {
        if (Util.getToken().length() <= 0) return null;
        if (Util.getAccount().length() <= 0) return null;
        OEvvetiaAccountOrder_Rec rec = null;
        try {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // The Long id is joined into the path through string concatenation, so 42 gives
            // "accounts/X1/orders/42".
            String responseStr = deleteRequest("accounts/" + account + "/orders/" + orderId, paramsList);
            // A reply that is exactly this text is treated as a refused cancel. A null reply
            // throws here instead and ends in the catch, which also shows "Cancel Failed".
            if (responseStr.equals("order not available to be canceled")) {
                displayNotification(false, Util.languageUtil.getString("Cancel Failed"));
                return null;
            }
            // Any other body is parsed, and a body that cannot be parsed throws into the catch.
            rec = (responseStr == null) ? null : mapper.readValue(responseStr, OEvvetiaAccountOrder_Rec.class);
            // Reached for any parsed reply, so "Cancel Sent" means the server answered, not that
            // the order is confirmed cancelled.
            displayNotification(true, Util.languageUtil.getString("Cancel Sent"));
        } catch (Exception e) {
            e.printStackTrace();
            displayNotification(false, Util.languageUtil.getString("Cancel Failed"));
        }
        return rec;
    }

    /**
     * The query comes entirely from nvps, so the list must already contain the symbol along with
     * any interval or range keys.
     */
    public synchronized static OEvvetiaHistory_Rec getHistory(String symbol, List<NameValuePair> nvps) {
        OEvvetiaHistory_Rec rec = null;
        try {
            rec = mapper.readValue(callEndpoint("markets/history?",
                    URLEncodedUtils.format(nvps, "utf-8")), OEvvetiaHistory_Rec.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Shows a popup on the Swing event dispatch thread, so worker threads can call it directly.
     */
    public static void displayNotification(boolean isOK, String message) {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                // Success uses the information icon for 5000 ms, and failure uses the error icon
                // for 10000 ms so errors stay on screen longer.
                if (isOK) {
                    WebNotification i = NotificationManager.showNotification(message, NotificationIcon.information.getIcon());
                    i.setDisplayTime(5000);
                    i.setAnimate(true);
                    // A fade step of 0.01 gives a slow fade in both cases.
                    i.setFadeStepSize(0.01f);
                } else {
                    WebNotification i = NotificationManager.showNotification(message, NotificationIcon.error.getIcon());
                    i.setDisplayTime(10000);
                    i.setAnimate(true);
                    i.setFadeStepSize(0.01f);
                }
            }
        });
    }

    /**
     * The body is empty, so the calls made with 1 and 2 around each order parse have no effect.
     */
    public static void messageSent(int i) {

    }

    /**
     * A static XML sample of four orders of the equity, combo and option classes, with fields such
     * as id, type, side, quantity, status and option_symbol.
     */
    static String test = "    <orders>\r\n" +
            "      <order>\r\n" +
            "        <id>5751</id>\r\n" +
            "        <type>limit</type>\r\n" +
            "        <symbol>F</symbol>\r\n" +
            "        <side>sell_short</side>\r\n" +
            "        <quantity>1.00000</quantity>\r\n" +
            "        <status>pending</status>\r\n" +
            "        <duration>day</duration>\r\n" +
            "        <price>21.16000</price>\r\n" +
            "        <avg_fill_price>0.00000</avg_fill_price>\r\n" +
            "        <exec_quantity>0.00000</exec_quantity>\r\n" +
            "        <last_fill_price>0.00000</last_fill_price>\r\n" +
            "        <last_fill_quantity>0.00000</last_fill_quantity>\r\n" +
            "        <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "        <create_date>2014-05-28T12:04:52.627Z</create_date>\r\n" +
            "        <transaction_date>2014-05-28T12:04:52.627Z</transaction_date>\r\n" +
            "        <class>equity</class>\r\n" +
            "      </order>\r\n" +
            "      <order>\r\n" +
            "        <id>5776</id>\r\n" +
            "        <type>market</type>\r\n" +
            "        <symbol>F</symbol>\r\n" +
            "        <side>buy</side>\r\n" +
            "        <quantity>0.00000</quantity>\r\n" +
            "        <status>pending</status>\r\n" +
            "        <duration>day</duration>\r\n" +
            "        <avg_fill_price>0.00000</avg_fill_price>\r\n" +
            "        <exec_quantity>0.00000</exec_quantity>\r\n" +
            "        <last_fill_price>0.00000</last_fill_price>\r\n" +
            "        <last_fill_quantity>0.00000</last_fill_quantity>\r\n" +
            "        <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "        <create_date>2014-05-28T12:05:51.673Z</create_date>\r\n" +
            "        <transaction_date>2014-05-28T12:05:51.673Z</transaction_date>\r\n" +
            "        <class>combo</class>\r\n" +
            "        <num_legs>2</num_legs>\r\n" +
            "        <leg>\r\n" +
            "          <type>market</type>\r\n" +
            "          <symbol>F</symbol>\r\n" +
            "          <side>buy</side>\r\n" +
            "          <quantity>100.00000</quantity>\r\n" +
            "          <status>pending</status>\r\n" +
            "          <duration>day</duration>\r\n" +
            "          <avg_fill_price>0.00000</avg_fill_price>\r\n" +
            "          <exec_quantity>0.00000</exec_quantity>\r\n" +
            "          <last_fill_price>0.00000</last_fill_price>\r\n" +
            "          <last_fill_quantity>0.00000</last_fill_quantity>\r\n" +
            "          <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "          <create_date>2014-05-28T12:05:51.660Z</create_date>\r\n" +
            "          <transaction_date>2014-05-28T12:05:51.660Z</transaction_date>\r\n" +
            "        </leg>\r\n" +
            "        <leg>\r\n" +
            "          <type>market</type>\r\n" +
            "          <symbol>F</symbol>\r\n" +
            "          <side>sell_to_open</side>\r\n" +
            "          <quantity>1.00000</quantity>\r\n" +
            "          <status>pending</status>\r\n" +
            "          <duration>day</duration>\r\n" +
            "          <avg_fill_price>0.00000</avg_fill_price>\r\n" +
            "          <exec_quantity>0.00000</exec_quantity>\r\n" +
            "          <last_fill_price>0.00000</last_fill_price>\r\n" +
            "          <last_fill_quantity>0.00000</last_fill_quantity>\r\n" +
            "          <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "          <create_date>2014-05-28T12:05:51.673Z</create_date>\r\n" +
            "          <transaction_date>2014-05-28T12:05:51.673Z</transaction_date>\r\n" +
            "          <option_symbol>F140530C00016000</option_symbol>\r\n" +
            "        </leg>\r\n" +
            "      </order>\r\n" +
            "      <order>\r\n" +
            "        <id>222</id>\r\n" +
            "        <type>limit</type>\r\n" +
            "        <symbol>GE</symbol>\r\n" +
            "        <side>sell_to_open</side>\r\n" +
            "        <quantity>5.00000</quantity>\r\n" +
            "        <status>filled</status>\r\n" +
            "        <duration>day</duration>\r\n" +
            "        <price>0.52000</price>\r\n" +
            "        <avg_fill_price>0.56000</avg_fill_price>\r\n" +
            "        <exec_quantity>5.00000</exec_quantity>\r\n" +
            "        <extended_hours>false</extended_hours>\r\n" +
            "        <last_fill_price>0.56000</last_fill_price>\r\n" +
            "        <last_fill_quantity>5.00000</last_fill_quantity>\r\n" +
            "        <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "        <stop_price>0.00000</stop_price>\r\n" +
            "        <request_date>2013-10-02T15:05:11.260Z</request_date>\r\n" +
            "        <response_date>2013-10-02T15:05:18Z</response_date>\r\n" +
            "        <strategy>unknown</strategy>\r\n" +
            "        <class>option</class>\r\n" +
            "        <num_legs>1</num_legs>\r\n" +
            "        <option_symbol>GE140118C00025000</option_symbol>\r\n" +
            "      </order>\r\n" +
            "      <order>\r\n" +
            "        <id>333</id>\r\n" +
            "        <type>market</type>\r\n" +
            "        <symbol>SPY</symbol>\r\n" +
            "        <side>sell_to_close</side>\r\n" +
            "        <quantity>25.00000</quantity>\r\n" +
            "        <status>filled</status>\r\n" +
            "        <duration>day</duration>\r\n" +
            "        <price>0.00000</price>\r\n" +
            "        <avg_fill_price>1.93000</avg_fill_price>\r\n" +
            "        <exec_quantity>25.00000</exec_quantity>\r\n" +
            "        <extended_hours>false</extended_hours>\r\n" +
            "        <last_fill_price>1.93000</last_fill_price>\r\n" +
            "        <last_fill_quantity>13.00000</last_fill_quantity>\r\n" +
            "        <remaining_quantity>0.00000</remaining_quantity>\r\n" +
            "        <stop_price>0.00000</stop_price>\r\n" +
            "        <request_date>2013-10-02T13:43:03.780Z</request_date>\r\n" +
            "        <response_date>2013-10-02T13:43:05Z</response_date>\r\n" +
            "        <strategy>unknown</strategy>\r\n" +
            "        <class>option</class>\r\n" +
            "        <num_legs>1</num_legs>\r\n" +
            "        <option_symbol>SPY131004P00170000</option_symbol>\r\n" +
            "      </order>\r\n" +
            "    </orders>";
}
