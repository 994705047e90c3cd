package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.commandcenter.CommandCenter;
import com.evvetia.tradehawk.communications.Client;
import com.evvetia.tradehawk.components.sound.SoundUtilities;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.messagedispacher.MessageDispacher;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrdersUtil;
import com.evvetia.tradehawk.responseObjects.PartnerResponse;
import com.evvetia.tradehawk.responseObjects.TraderResponse;
import com.evvetia.tradehawk.roomchat.RabbitSender;
import com.evvetia.tradehawk.settings.user.UserSettings;
import com.evvetia.tradehawk.settings.user.brokersettings.BrokerSettings;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.whatif.settings.WhatIfSettings;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The program's shared state and helpers, all static: settings, services started by start(), the
 * trader and broker mode, formatters and option-symbol parsing.
 */
public class Util {

	private static final Logger LOG = Logger.getLogger(Util.class.getName());

	/**
	 * tradehawk.properties from the classpath; loaded first, because the URL fields below read it.
	 */
	private static final Properties SETTINGS = loadSettingsFile();

	// ---------------------------------------------------------------- service URLs
	/** The paper-trading broker: broker.sandbox.url when set, else the live broker's broker.url. */
	public static String sandBoxUrl = Objects.toString(getSetting("broker.sandbox.url"), getSetting("broker.url"));
	public static String evvetiaUrl = getSetting("broker.url");
	/** REST base of the backend's market-data calls (POST url + endpoint). */
	public static String behawkMDUrl = getSetting("backend.url");
	/** OAuth client credentials; none are configured on this machine. */
	public static String clientCode = "";
	public static String secret = "";

	// ---------------------------------------------------------------- state and services
	public static UserSettings userSettings = new UserSettings();
	public static final MessageDispacher messageDispacher = new MessageDispacher();
	public static LanguageUtil languageUtil = new LanguageUtil();
	public static MixPanelInterface mixPanelInterface = new MixPanelInterface();
	public static Client theClient = null;
	public static EvvetiaOrderActivities orderManager = null;
	public static TradePositionActivities positionManager = null;
	public static RabbitSender rabbitSender = new RabbitSender();
	public static CommandCenter cs = null;
	public static WhatIfSettings whatIfSettings = null;
	public static ChartSettings chartSettings = null;
	public static List<CustomSpreadModel> customSpreadModels = new CopyOnWriteArrayList<CustomSpreadModel>();
	/** Partner code (upper case) to partner. */
	public static Map<String, PartnerResponse> partners = new ConcurrentHashMap<String, PartnerResponse>();
	public static Map<Long, PartnerResponse> partnersById = new ConcurrentHashMap<Long, PartnerResponse>();
	/** Alternate option root to its underlying, e.g. SPXW to SPX. */
	public static Map<String, String> roots = new ConcurrentHashMap<String, String>(
			Map.of("SPXW", "SPX", "SPXPM", "SPX", "NDXP", "NDX", "RUTW", "RUT", "VIXW", "VIX", "XEO", "OEX"));
	/** Symbol to the option root picked in the grid, or "All". */
	public static Map<String, String> optionGridSelectedRoot = new ConcurrentHashMap<String, String>();
	/** Index symbols: their quotes and streams come from the backend in live trading. */
	public static final Set<String> SYMBOLS = Collections.unmodifiableSet(
			new HashSet<String>(List.of("SPX", "NDX", "RUT", "VIX", "DJX", "OEX", "XEO", "XSP")));

	// Status bar labels. Plain JLabels: Util is often loaded before the look and feel is installed.
	public static JLabel marketData = new JLabel("0");
	public static JLabel net = new JLabel("-");
	public static JLabel totalMem = new JLabel("-");
	public static JLabel availableMem = new JLabel("-");
	public static JLabel loadingStatus = new JLabel("");

	// ---------------------------------------------------------------- identity, branding, modes
	public static boolean isPaperTrading = true;
	public static Integer paperTraderId = null;
	public static Long liveTraderId = null;
	public static String traderHash = "";
	/** 2 = TraderOasis, 4 = extra indicators, 5 = Sigma. */
	public static long partnerId = 0;
	public static boolean isTraderOasis = false;
	public static boolean isAdmin = false;
	public static boolean isDev = false;
	public static boolean isDeveloper = false;
	public static boolean canPost = false;
	public static String roomChatExchange;
	public static String systemName = "TradeHawk";
	public static String version = Util.class.getPackage() != null && Util.class.getPackage().getImplementationVersion() != null
			? Util.class.getPackage().getImplementationVersion() : "1.0-SNAPSHOT";

	// ---------------------------------------------------------------- flags
	public static volatile boolean hasCommandCenterLoaded = false;
	public static volatile boolean shouldSaveSettings = false;
	public static boolean firstTimeCharts = true;
	public static boolean firstTimeVolatility = true;
	public static volatile boolean tokenExpired = false;
	public static volatile boolean pauseFeed = false;
	public static int tooManySymbolsCounter1 = 0;
	public static volatile int mdCount = 0;
	public static volatile boolean hasMDUpdated = false;

	private static volatile TraderResponse traderRecord = null;
	/** The partner of the trader record last looked up. */
	private static long recordPartnerId = 0;
	private static volatile int lastHttpCode = 0;
	private static boolean started = false;
	private static boolean testStarted = false;
	private static boolean monitorStarted = false;
	private static final String[] themeFolders = new String[3];
	private static final Map<String, OptionSeries> seriesCache = new ConcurrentHashMap<String, OptionSeries>();
	private static final Map<String, String> thTokens = new ConcurrentHashMap<String, String>();
	private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	// ---------------------------------------------------------------- formatters (US locale)
	private static final DecimalFormatSymbols US = DecimalFormatSymbols.getInstance(Locale.US);
	public static SimpleDateFormat formatter = new SafeDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat timeSeriesFormatter = new SafeDateFormat("yyyy-MM-dd HH:mm");
	/** Time-and-sales "time" with 'T' replaced by a space. */
	public static SimpleDateFormat apiSeriesFormatter = new SafeDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Broker timestamps, e.g. 2022-01-10T14:45:21.972Z (UTC). */
	public static SimpleDateFormat apiDateFormat = new SafeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	public static SimpleDateFormat formatterTime = new SafeDateFormat("HH:mm:ss");
	static {
		apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Made before CommandCenter sets US Eastern as the default zone: they format in it too.
		for (SimpleDateFormat f : new SimpleDateFormat[] { formatter, timeSeriesFormatter, apiSeriesFormatter, formatterTime })
			f.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
	}

	/** OCC option symbol: root, yyMMdd, C/P, strike x 1000 in 8 digits; matched from the right. */
	private static final Pattern OCC = Pattern.compile("^(.+?)\\s*(\\d{6})([CP])(\\d{8})$");

	// ================================================================ settings

	private static Properties loadSettingsFile() {
		Properties p = new Properties();
		try (InputStream in = Util.class.getResourceAsStream("/tradehawk.properties")) {
			if (in != null)
				p.load(in);
			else
				LOG.warning("tradehawk.properties not found on the classpath");
		} catch (Exception e) {
			LOG.log(Level.WARNING, "cannot read tradehawk.properties", e);
		}
		return p;
	}

	/**
	 * A value of tradehawk.properties; a system property of the same key overrides it. Null when
	 * neither has the key.
	 */
	public static String getSetting(String key) {
		String v = System.getProperty(key);
		return v != null ? v : SETTINGS.getProperty(key);
	}

	// ================================================================ lifecycle

	/**
	 * Starts the program's services: dispatcher, broker settings (when not yet set), language,
	 * market-data client, order and position pollers, room-chat sender, partners, custom spreads,
	 * remembered orders and order sounds. Runs once; each step logs its failure and the next one
	 * still runs.
	 */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		testStart();
		try {
			if (userSettings.getCommandCenterSettings() != null)
				languageUtil.setLanguage(userSettings.getCommandCenterSettings().getLanguage());
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			loadPartners();
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			CustomSpreadModel[] spreads = THAPI.getCustomSpreadsForTraderId(userSettings.getBrokerInfo().getTraderId());
			if (spreads != null) {
				customSpreadModels.clear();
				Collections.addAll(customSpreadModels, spreads);
			}
		} catch (Throwable e) {
			handleException(e);
		}
		RememberOrdersUtil.loadData();
		try {
			new SoundUtilities();
		} catch (Throwable e) {
			handleException(e);
		}
		Thread rabbit = new Thread(() -> {
			try {
				rabbitSender.initialize();
			} catch (Throwable e) {
				handleException(e);
			}
		}, "Room chat sender");
		rabbit.setDaemon(true);
		rabbit.start();
	}

	/**
	 * The lighter start of the stand-alone panels: dispatcher, broker settings of the trader in
	 * email.txt when none are set, the market-data client and the order and position pollers.
	 */
	public static synchronized void testStart() {
		if (testStarted)
			return;
		testStarted = true;
		try {
			messageDispacher.start();
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			if (userSettings.getBrokerInfo() == null || checkNull(userSettings.getBrokerInfo().getToken()).isEmpty())
				setBrokerSettings();
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			startClient();
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			orderManager = new EvvetiaOrderActivities();
			Thread t = new Thread(orderManager, "Order Manager");
			t.setDaemon(true);
			t.start();
		} catch (Throwable e) {
			handleException(e);
		}
		try {
			positionManager = new TradePositionActivities();
			positionManager.loadData();
		} catch (Throwable e) {
			handleException(e);
		}
	}

	/** Creates and starts the market-data client, once. */
	public static synchronized void startClient() {
		if (theClient != null)
			return;
		theClient = new Client();
		theClient.start();
	}

	/**
	 * Fills userSettings.brokerInfo for the current paper/live mode from the trader record: trader
	 * id (the one the settings are saved under), token, account and names. Points the broker
	 * client at the mode's URL and clears the expired-token flag.
	 */
	public static void setBrokerSettings() {
		if (userSettings.getBrokerInfo() == null)
			userSettings.brokerInfo = new BrokerSettings();
		BrokerSettings b = userSettings.getBrokerInfo();
		TraderResponse rec = getTraderRecord();
		if (rec != null) {
			Long id = isPaperTrading ? (paperTraderId == null ? null : Long.valueOf(paperTraderId.longValue())) : liveTraderId;
			if (id != null)
				b.setTraderId(id.longValue());
			b.setToken(getToken());
			b.setAccount(checkNull(isPaperTrading ? rec.getPpt_account() : rec.getAccount()));
			b.setFirstName(checkNull(rec.getFirstname()));
			b.setLastName(checkNull(rec.getLastname()));
		}
		OEvvetiaAPI.url = isPaperTrading ? sandBoxUrl : evvetiaUrl;
		tokenExpired = false;
	}

	/**
	 * Once a second: market-data queue size, broker connection state and JVM memory into the status
	 * bar labels.
	 */
	public static synchronized void startSystemMonitor() {
		if (monitorStarted)
			return;
		monitorStarted = true;
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Runtime rt = Runtime.getRuntime();
					final String md = (hasMDUpdated ? "\u25CF " : "") + mdCount;
					hasMDUpdated = false;
					final String n = tokenExpired ? "Token expired" : lastHttpCode == 0 ? "-" : lastHttpCode == HttpURLConnection.HTTP_OK ? "OK" : "Error " + lastHttpCode;
					final String tm = (rt.totalMemory() >> 20) + " MB";
					final String fm = (rt.freeMemory() >> 20) + " MB";
					SwingUtilities.invokeLater(() -> {
						marketData.setText(md);
						net.setText(n);
						totalMem.setText(tm);
						availableMem.setText(fm);
					});
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					handleException(e);
				}
			}
		}, "System Monitor");
		t.setDaemon(true);
		t.start();
	}

	/** Shows a start-up step in the loading label. */
	public static void loadingStatus(final String status) {
		LOG.info("Loading: " + status);
		SwingUtilities.invokeLater(() -> loadingStatus.setText(status));
	}

	/** Partners and their codes from the backend (GET {backend.url}api/partners, a JSON array). */
	private static void loadPartners() throws IOException {
		PartnerResponse[] list = mapper.readValue(httpCall("GET", backendApi("partners"), null, null), PartnerResponse[].class);
		for (PartnerResponse p : list) {
			if (p.getPartnercode() != null)
				partners.put(p.getPartnercode().toUpperCase(), p);
			if (p.getId() != null)
				partnersById.put(p.getId(), p);
		}
		if (partnersById.containsKey(partnerId) && partnersById.get(partnerId).getRoomchatname() != null)
			roomChatExchange = partnersById.get(partnerId).getRoomchatname();
	}

	// ================================================================ trader and modes

	/**
	 * The signed-in trader: looked up from the backend by the e-mail in email.txt the first time,
	 * then kept. Sets the paper and live trader ids, partner and room-chat rights. Null when there
	 * is no e-mail or no such trader.
	 */
	public static TraderResponse getTraderRecord() {
		if (traderRecord != null)
			return traderRecord;
		try {
			String email = getEmail("email.txt");
			if (email == null || email.isEmpty())
				return null;
			TraderResponse rec = THAPI.getTraderforEmail(email);
			if (rec == null)
				return null;
			paperTraderId = rec.getPpt_id();
			liveTraderId = rec.getId() == null || rec.getId().isEmpty() ? null : Long.valueOf(rec.getId().trim());
			if (partnerId == recordPartnerId) // one the caller set instead (PartnerAdmin's main) is kept
				partnerId = rec.getPartnerid();
			recordPartnerId = rec.getPartnerid();
			isTraderOasis = partnerId == 2;
			systemName = isTraderOasis ? "TraderOasis" : "TradeHawk";
			LocalDateTime exp = rec.getRoomchatexpiration();
			canPost = Boolean.TRUE.equals(rec.getCanpostroomchat()) && (exp == null || exp.isAfter(LocalDateTime.now()));
			traderRecord = rec;
		} catch (IOException e) {
			LOG.info("No trader e-mail: " + e.getMessage());
		} catch (Exception e) {
			handleException(e);
		}
		return traderRecord;
	}

	/** True when the trader is authorized for live trading and has a live token. */
	public static boolean isliveTradingEnabled() {
		TraderResponse rec = getTraderRecord();
		return rec != null && Boolean.TRUE.equals(rec.getIslivetradingauthorized()) && !checkNull(rec.getToken()).trim().isEmpty()
				&& liveTraderId != null;
	}

	/**
	 * The broker token of the current mode: the paper token or the live token of the trader record
	 * (looked up on first use); never null.
	 */
	public static String getToken() {
		TraderResponse rec = getTraderRecord();
		if (rec != null)
			return checkNull(isPaperTrading ? rec.getPpt_token() : rec.getToken());
		BrokerSettings b = userSettings == null ? null : userSettings.getBrokerInfo();
		return b == null ? "" : checkNull(b.getToken());
	}

	/** The account in use (the one picked from the profile), else the mode's account; never null. */
	public static String getAccount() {
		BrokerSettings b = userSettings == null ? null : userSettings.getBrokerInfo();
		if (b != null && b.getAccount() != null && !b.getAccount().isEmpty())
			return b.getAccount();
		TraderResponse rec = traderRecord;
		if (rec != null)
			return checkNull(isPaperTrading ? rec.getPpt_account() : rec.getAccount());
		return "";
	}

	/** The first line of the given file, trimmed. */
	public static String getEmail(String file) throws IOException {
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line = r.readLine();
			return line == null ? "" : line.trim();
		}
	}

	public static boolean isTraderOasis() {
		return isTraderOasis || partnerId == 2;
	}

	public static boolean isSigma() {
		return partnerId == 5;
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase(Locale.US).contains("mac");
	}

	/** Classpath folder of the current theme's images; a theme without its own folder uses the default. */
	public static String getThemeName() {
		int theme = 0;
		try {
			theme = userSettings.getCommandCenterSettings().getTheme();
		} catch (Exception e) {
			// settings not loaded yet: default theme
		}
		theme = theme == 1 || theme == 2 ? theme : 0;
		if (themeFolders[theme] == null) {
			String folder = theme == 1 ? "/icons/th_light" : theme == 2 ? "/icons/th_bw" : "/icons/default";
			themeFolders[theme] = Util.class.getResource(folder + "/images/buttons/help.png") != null ? folder : "/icons/default";
		}
		return themeFolders[theme];
	}

	// ================================================================ errors and HTTP

	/** Logs the exception; never throws. */
	public static void handleException(Throwable e) {
		try {
			LOG.log(Level.WARNING, String.valueOf(e), e);
		} catch (Throwable ignored) {
			// logging must not fail the caller
		}
	}

	/** Records the broker's reply code; 401 means the token is no longer valid. */
	public static void checkHTTPReturnCode(int code) {
		lastHttpCode = code;
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
			tokenExpired = true;
		if (code != HttpURLConnection.HTTP_OK)
			LOG.warning("Broker call returned HTTP " + code);
	}

	/** Sets tokenExpired when a reply says the access token is invalid or expired. */
	public static void checkTokenExpired(String line) {
		if (line == null)
			return;
		String s = line.toLowerCase(Locale.US);
		if (s.contains("token") && (s.contains("expired") || s.contains("invalid"))) {
			tokenExpired = true;
			LOG.warning("Broker token expired: " + line);
		}
	}

	/**
	 * A backend bearer token for the given user (POST {backend.url}api/token, form username/password),
	 * kept once fetched; "" when it cannot be had.
	 */
	public static String getTHToken(String user, String password) {
		String key = user + ":" + password;
		String t = thTokens.get(key);
		if (t != null)
			return t;
		try {
			String body = "username=" + encodeURIComponent(user) + "&password=" + encodeURIComponent(password);
			String reply = httpCall("POST", backendApi("token"), body, "application/x-www-form-urlencoded").trim();
			JsonNode n = reply.startsWith("{") ? mapper.readTree(reply).get("token") : null;
			t = n != null ? n.asText() : reply.replace("\"", "");
			if (!t.isEmpty())
				thTokens.put(key, t);
			return t;
		} catch (Exception e) {
			handleException(e);
			return "";
		}
	}

	/** URL of a backend REST path, the way THAPI forms it. */
	private static String backendApi(String path) {
		String base = checkNull(getSetting("backend.url"));
		return base + (base.endsWith("/") ? "" : "/") + "api/" + path;
	}

	/** One HTTP call; returns the body of a 2xx reply, else throws. */
	private static String httpCall(String method, String url, String body, String contentType) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		if (code / 100 != 2)
			throw new IOException(method + " " + url + " returned HTTP " + code);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Like JavaScript's encodeURIComponent. */
	public static String encodeURIComponent(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(")
					.replace("%29", ")").replace("%7E", "~");
		} catch (Exception e) {
			return s;
		}
	}

	// ================================================================ market data

	/**
	 * The option chain of symbol, normalized (every expiration has every strike). Loaded once per
	 * symbol and kept; each caller gets its own copy.
	 */
	public static OptionSeries loadOptionSeries(String symbol) {
		OptionSeries s = seriesCache.get(symbol);
		if (s == null) {
			s = new OptionSeries();
			s.loadSeriesWithRoots(symbol);
			s.normalizeOptionsSeries();
			if (!s.getExpirations().isEmpty())
				seriesCache.put(symbol, s);
		}
		return new OptionSeries(s);
	}

	/** The option chain of symbol as the broker lists it, freshly loaded. */
	public static OptionSeries loadOptionSeriesNotNormalized(String symbol) {
		OptionSeries s = new OptionSeries();
		s.loadSeriesWithRoots(symbol);
		return s;
	}

	/** Mid price of symbol (last trade when there is no two-sided quote); 0 when unknown. */
	public static Double getPrices(String symbol) {
		try {
			OEvvetiaQuotes_Rec rec = getSymbolInfo(symbol);
			if (rec != null && rec.getQuotes() != null && rec.getQuotes().getQuote() != null && !rec.getQuotes().getQuote().isEmpty()) {
				Quote q = rec.getQuotes().getQuote().get(0);
				double bid = zeroIfNull(q.getBid()), ask = zeroIfNull(q.getAsk());
				return bid > 0 && ask > 0 ? (bid + ask) / 2 : zeroIfNull(q.getLast());
			}
		} catch (Exception e) {
			handleException(e);
		}
		return 0d;
	}

	/** The quote of one symbol. */
	public static OEvvetiaQuotes_Rec getSymbolInfo(String symbol) {
		return OEvvetiaAPI.getQuotes(symbol);
	}

	/** A menu item that opens a chart tower for symbol in its own frame. */
	public static JMenuItem createTowerMenuItem(final String symbol) {
		JMenuItem item = ComponentFactory.getMenuItem("Send to Tower (beta)");
		item.addActionListener(e -> {
			ChartTower t = new ChartTower();
			t.load(symbol);
			JFrame f = ComponentFactory.createFrame(getContractName(symbol), t);
			t.setParent(f);
		});
		return item;
	}

	// ================================================================ option symbols

	private static Matcher occ(String symbol) {
		if (symbol == null)
			return null;
		Matcher m = OCC.matcher(symbol.trim());
		return m.matches() ? m : null;
	}

	public static boolean isOption(String symbol) {
		return occ(symbol) != null;
	}

	public static boolean isEquity(String symbol) {
		return symbol != null && !symbol.trim().isEmpty() && occ(symbol) == null;
	}

	/** The option root of an option symbol; any other symbol comes back unchanged. */
	public static String getStockSymbol(String symbol) {
		Matcher m = occ(symbol);
		return m == null ? symbol : m.group(1);
	}

	/** The underlying: the option root (or the symbol itself) with alternate roots mapped, e.g. SPXW to SPX. */
	public static String getUnderlyingymbol(String symbol) {
		String s = getStockSymbol(symbol);
		return s == null ? null : roots.getOrDefault(s, s);
	}

	public static double getStrike(String symbol) {
		Matcher m = occ(symbol);
		return m == null ? 0 : Long.parseLong(m.group(4)) / 1000d;
	}

	/**
	 * Expiration day of an option symbol at 16:15 local time; today for other symbols, which callers
	 * format too (a stock leg's label, a contract seeded from a plain root).
	 */
	public static Date getExpiration(String symbol) {
		Matcher m = occ(symbol);
		if (m == null)
			return new Date();
		String d = m.group(2);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + Integer.parseInt(d.substring(0, 2)), Integer.parseInt(d.substring(2, 4)) - 1, Integer.parseInt(d.substring(4, 6)), 16, 15);
		return c.getTime();
	}

	public static boolean getIsCall(String symbol) {
		Matcher m = occ(symbol);
		return m != null && m.group(3).equals("C");
	}

	public static boolean getIsPut(String symbol) {
		Matcher m = occ(symbol);
		return m != null && m.group(3).equals("P");
	}

	/** Readable name, e.g. "SPY Jun 21 '19 250 Call"; other symbols unchanged, "n/a" for null. */
	public static String getContractName(String symbol) {
		if (symbol == null)
			return "n/a";
		Matcher m = occ(symbol);
		if (m == null)
			return symbol;
		SimpleDateFormat f = new SimpleDateFormat("MMM dd ''yy", Locale.US);
		return getUnderlyingymbol(symbol) + " " + f.format(getExpiration(symbol)) + " "
				+ format("0.###", getStrike(symbol)) + (getIsCall(symbol) ? " Call" : " Put");
	}

	/** The contract of the same root, expiry and strike on the other side (call to put, put to call). */
	public static String getOtherContract(String symbol) {
		Matcher m = occ(symbol);
		if (m == null)
			return symbol;
		return m.group(1) + m.group(2) + (m.group(3).equals("C") ? "P" : "C") + m.group(4);
	}

	/** Broker option symbol to the program's compact form (padding removed). */
	public static String toOurSymbol(String symbol) {
		return symbol == null ? null : symbol.replace(" ", "");
	}

	/** The program's option symbol to the broker's form: compact OCC, as the broker reads it. */
	public static String toEvvetiaSymbol(String symbol) {
		return symbol == null ? null : symbol.replace(" ", "");
	}

	// ================================================================ formatting

	/** Number formats per thread and pattern, rounding half-up. */
	private static final ThreadLocal<Map<String, DecimalFormat>> FORMATS = ThreadLocal.withInitial(HashMap::new);

	private static String format(String pattern, double value) {
		return FORMATS.get().computeIfAbsent(pattern, p -> {
			DecimalFormat f = new DecimalFormat(p, US);
			f.setRoundingMode(java.math.RoundingMode.HALF_UP);
			return f;
		}).format(value);
	}

	/** 2 decimals, no grouping: parsed back and sent as prices. */
	public static String fDouble(double d) {
		return format("0.00", d);
	}

	/** 3 decimals, no grouping (strike texts). */
	public static String fDouble3(double d) {
		return format("0.000", d);
	}

	public static String ffDouble(double d) {
		return format("#,##0.00", d);
	}

	/** A fraction shown as a percentage number, e.g. 0.253 as 25.30. */
	public static String ffDouble100(double d) {
		return format("#,##0.00", d * 100);
	}

	public static String ddDouble(double d) {
		return format("#,##0.00", d);
	}

	/** Rounded to a whole number, no grouping. */
	public static String fInteger(double d) {
		return format("0", d);
	}

	public static String fLong(long l) {
		return format("#,##0", l);
	}

	public static String fPandlFormat(double d) {
		return format("#,##0.00", d);
	}

	public static String toCourency(double d) {
		return format("$#,##0.00;-$#,##0.00", d);
	}

	/** Rounded half-up to the given decimal places. */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new java.math.BigDecimal(Double.toString(value)).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	public static double zeroIfNull(Double d) {
		return d == null ? 0d : d.doubleValue();
	}

	public static double zeroIfNull(Long l) {
		return l == null ? 0d : l.doubleValue();
	}

	public static String emptyIfNull(Long l) {
		return l == null ? "" : fLong(l.longValue());
	}

	public static String checkNull(String s) {
		return s == null ? "" : s;
	}

	public static String toTitleCase(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		boolean next = true;
		for (char c : s.toCharArray()) {
			b.append(next ? Character.toUpperCase(c) : Character.toLowerCase(c));
			next = Character.isWhitespace(c);
		}
		return b.toString();
	}

	/** A broker value such as buy_to_open as "Buy To Open". */
	public static String formatResponseString(String s) {
		return s == null ? "" : toTitleCase(s.replace('_', ' '));
	}

	public static String formatTimeSeriesDate(Date d) {
		return timeSeriesFormatter.format(d);
	}

	/** Checks a "yyyy-MM-dd HH:mm" time and returns it in that normal form. */
	public static String formatTimeSeriesStrToDate(String s) throws Exception {
		return timeSeriesFormatter.format(timeSeriesFormatter.parse(s));
	}

	/** Same calendar day in the default time zone. */
	public static boolean isSameDay(Date d1, Date d2) {
		if (d1 == null || d2 == null)
			return false;
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTime(d1);
		b.setTime(d2);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** A SimpleDateFormat (US locale) that may be shared by threads. */
	private static class SafeDateFormat extends SimpleDateFormat {
		private static final long serialVersionUID = 1L;

		SafeDateFormat(String pattern) {
			super(pattern, Locale.US);
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	}
}
