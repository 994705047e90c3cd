package com.evvetia.tradehawk.tradehawkApi;

import com.evvetia.tradehawk.db.models.ChartModel;
import com.evvetia.tradehawk.db.models.ChartSettingModel;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.db.models.GridLayoutModel;
import com.evvetia.tradehawk.db.models.LayoutModel;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.db.models.PortfolioModel;
import com.evvetia.tradehawk.db.models.RoomChatMessageModel;
import com.evvetia.tradehawk.db.models.RoomChatModel;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.db.models.TraderModel;
import com.evvetia.tradehawk.db.models.TraderPartnerModel;
import com.evvetia.tradehawk.db.models.WhatIfSettingModel;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.THQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.EvvetiaTimeAndSalesVolume;
import com.evvetia.tradehawk.responseObjects.ChartResponse;
import com.evvetia.tradehawk.responseObjects.ChartSettingResponse;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.responseObjects.LayoutResponse;
import com.evvetia.tradehawk.responseObjects.RoomChatMessageResponse;
import com.evvetia.tradehawk.responseObjects.TraderPartnerDetailResponse;
import com.evvetia.tradehawk.responseObjects.TraderPartnerResponse;
import com.evvetia.tradehawk.responseObjects.TraderResponse;
import com.evvetia.tradehawk.responseObjects.WhatIfSettingResponse;
import com.evvetia.tradehawk.util.Util;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Array;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client of the program's own backend (setting "backend.url"): the trader's saved records, ORATs
 * rows, index quotes and time-and-sales sums, as JSON over HTTP under "api/".
 * <p>
 * Lookups return null (single record) or an empty array/list when nothing is stored or the call
 * fails; saves return the stored id, or 0 when the backend refused or could not be reached.
 */
public class THAPI {

	/**
	 * Dates are written as ISO text rather than numbers. Unknown backend fields are skipped, so
	 * new columns don't break reads.
	 */
	public static ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule())
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	/**
	 * Used both as the connect timeout and as each request's whole timeout (set in request()).
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(10);
	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(TIMEOUT).build();

	// ---------------------------------------------------------------- traders and user settings

	/** The stored user settings JSON of a trader, or null when none was saved. */
	public static String getUserSettings(long traderId) {
		JsonNode n = get("usersettings", "traderid", traderId);
		// The reply is an array of rows; only the first row's "settings" is used, read as text.
		return n != null && n.size() > 0 && n.get(0).hasNonNull("settings") ? n.get(0).get("settings").asText() : null;
	}

	public static void saveUserSettings(long traderId, String settings) {
		post("usersettings", Map.of("traderid", traderId, "settings", settings));
	}

	public static TraderResponse getTraderforEmail(String email) {
		return first(get("traders", "email", email), TraderResponse.class);
	}

	public static void saveTrader(TraderModel trader) {
		post("traders", trader);
	}

	// ---------------------------------------------------------------- market data

	/** Quotes of the backend's symbols (indexes), in the broker's quote record. */
	public static OEvvetiaQuotes_Rec getQuotes(String symbols) {
		// Only the quotes part is carried into the broker's record type, so callers handle backend
		// and broker quotes alike.
		THQuotes_Rec th = read(get("quotes", "symbols", symbols), THQuotes_Rec.class);
		if (th == null)
			return null;
		OEvvetiaQuotes_Rec rec = new OEvvetiaQuotes_Rec();
		rec.setQuotes(th.getQuotes());
		return rec;
	}

	/** Volume traded at each price between start and end ("yyyy-MM-dd HH:mm[:ss]"). */
	public static EvvetiaTimeAndSalesVolume getTimeAndSalesSum(String symbol, String interval, String start, String end) {
		return read(get("timesales/sum", "symbol", symbol, "interval", interval, "start", start, "end", end),
				EvvetiaTimeAndSalesVolume.class);
	}

	/** Daily ORATs rows of the last two years, oldest first, every IV figure times multiplier. */
	public static List<ORATsModel> getORATsForTicker(String ticker, double multiplier) {
		return list(get("orats", "ticker", ticker, "multiplier", multiplier), new TypeReference<List<ORATsModel>>() {});
	}

	/** Every stored ORATs row of the ticker, oldest first. */
	public static List<ORATsModel> getORATsForTickerAllData(String ticker) {
		return list(get("orats", "ticker", ticker, "all", true), new TypeReference<List<ORATsModel>>() {});
	}

	// ---------------------------------------------------------------- Command Center and option grid layouts

	public static LayoutResponse[] getLayoutForTraderId(long traderId) {
		return array(get("layouts", "traderId", traderId), LayoutResponse[].class);
	}

	/** Saves a layout (updates it when the id is set) and returns its id. */
	public static int createLayout(LayoutModel layout) {
		// The long id from post is narrowed to int; 0 still means refused or failed.
		return (int) post("layouts", layout);
	}

	public static void deleteLayout(long id) {
		delete("layouts/" + id);
	}

	public static GridLayoutResponse[] getGridLayoutForTraderId(long traderId) {
		return array(get("gridlayouts", "traderId", traderId), GridLayoutResponse[].class);
	}

	/** The layouts stored under this name, or null when there is none. */
	public static GridLayoutModel[] getGridLayoutForLayoutName(String layoutName) {
		GridLayoutModel[] layouts = read(get("gridlayouts", "layoutName", layoutName), GridLayoutModel[].class);
		// Unlike array(), an empty or failed lookup gives null here, not an empty array.
		return layouts == null || layouts.length == 0 ? null : layouts;
	}

	/** Saves a layout and returns its id; 0 when a new layout's name is already taken. */
	public static int createGridLayout(GridLayoutModel layout) {
		return (int) post("gridlayouts", layout);
	}

	public static void deleteGridLayout(long id) {
		delete("gridlayouts/" + id);
	}

	// ---------------------------------------------------------------- custom spreads and generic settings

	public static CustomSpreadModel[] getCustomSpreadsForTraderId(long traderId) {
		return array(get("customspreads", "traderid", traderId), CustomSpreadModel[].class);
	}

	public static void saveCustomSpreadsForTraderId(CustomSpreadModel spread) {
		post("customspreads", spread);
	}

	public static void deleteCustomSpread(long id) {
		delete("customspreads/" + id);
	}

	/** The setting stored under the key (ORDERHISTORY, TOWER*, WHATIFTABS ...), or null. */
	public static GenericSettingsModel getGenericSettingsForTraderId(long traderId, String key) {
		return first(get("genericsettings", "traderid", traderId, "key", key), GenericSettingsModel.class);
	}

	/** Replaces the setting stored under the model's trader and key. */
	public static void saveGenericSettingsForTraderId(GenericSettingsModel setting) {
		post("genericsettings", setting);
	}

	// ---------------------------------------------------------------- strategies and portfolio groups

	public static List<StrategyModel> getStrategiesForTraderId(long traderId) {
		return list(get("strategies", "traderId", traderId), new TypeReference<List<StrategyModel>>() {});
	}

	public static List<StrategyModel> getStrategiesForStrategyId(long id) {
		return list(get("strategies", "id", id), new TypeReference<List<StrategyModel>>() {});
	}

	/** Saves a strategy (updates it when the id is set) and returns its id. */
	public static int createStrategy(StrategyModel strategy) {
		return (int) post("strategies", strategy);
	}

	public static PortfolioModel getPortfoliosForAccountNumber(String account) {
		return first(get("portfolios", "accountNumber", account), PortfolioModel.class);
	}

	/** Replaces the portfolio groups of the model's account. */
	public static void savePortfoliosForTraderId(PortfolioModel portfolio) {
		post("portfolios", portfolio);
	}

	// ---------------------------------------------------------------- charts and what-if

	public static ChartResponse[] getChartsForTraderId(long traderId) {
		return array(get("charts", "traderId", traderId), ChartResponse[].class);
	}

	/** Replaces the chart settings of the model's trader. */
	public static void saveChartsForTraderId(ChartModel chart) {
		post("charts", chart);
	}

	public static ChartSettingResponse[] getChartSettingsForTraderIdAndKey(long traderId, String key) {
		return array(get("chartsettings", "traderId", traderId, "key", key), ChartSettingResponse[].class);
	}

	/** Replaces the drawings stored under the model's trader and key. */
	public static void saveChartSettingsForTraderId(ChartSettingModel setting) {
		post("chartsettings", setting);
	}

	public static WhatIfSettingResponse getWhatIfSettingsForAccount(String account) {
		return first(get("whatifsettings", "account", account), WhatIfSettingResponse.class);
	}

	/** Replaces the what-if settings of the model's account. */
	public static void saveWhatIfSettingsForAccount(WhatIfSettingModel setting) {
		post("whatifsettings", setting);
	}

	// ---------------------------------------------------------------- partner access and room chat

	/** The partner's traders with their access rows, those with or without access. */
	public static TraderPartnerDetailResponse[] getTradersByPartnerIdAndHasAccess(long partnerId, boolean hasAccess) {
		return array(get("partnertraders", "partnerid", partnerId, "hasaccess", hasAccess),
				TraderPartnerDetailResponse[].class);
	}

	/** Saves the trader's partner access row; 0 on success. */
	public static int savePartnerAccess(TraderPartnerModel partnerAccess) {
		// Turns the stored id into a status: any positive id gives 0; a refusal or failure gives
		// -1.
		return post("partneraccess", partnerAccess) > 0 ? 0 : -1;
	}

	public static void deletePartnerAccess(long traderId) {
		// Rows are removed by trader id in the query, not by a row id in the path.
		delete("partneraccess", "traderId", traderId);
	}

	public static TraderPartnerResponse getTraderPartnerDetailsForTraderId(long traderId) {
		JsonNode rows = get("partneraccess", "traderId", traderId);
		// The backend sends "traderId" but the response reads "traderid", so the first row gets
		// both keys before mapping.
		if (rows != null && rows.size() > 0)
			((ObjectNode) rows.get(0)).set("traderid", rows.get(0).get("traderId")); // the response's key
		return first(rows, TraderPartnerResponse.class);
	}

	public static void saveRoomChatForTrader(RoomChatModel roomChat) {
		post("roomchats", roomChat);
	}

	public static void deleteRoomChat(long traderId) {
		delete("roomchats", "traderId", traderId);
	}

	public static void saveRoomChatMessageForTrader(RoomChatMessageModel message) {
		post("roomchatmessages", message);
	}

	/** Messages posted to the exchange on the day of date, oldest first. */
	public static RoomChatMessageResponse[] getRoomChatMessagesForDateAndExchange(String exchange, Date date) {
		// A new SimpleDateFormat per call, in the default time zone, because instances must not be
		// shared between threads.
		return array(get("roomchatmessages", "exchange", exchange, "date", new SimpleDateFormat("yyyy-MM-dd").format(date)),
				RoomChatMessageResponse[].class);
	}

	// ---------------------------------------------------------------- HTTP

	/** GET api/path?name=value...; the parsed reply of a 200, else null. */
	private static JsonNode get(String path, Object... query) {
		try {
			// Any status other than 200, 204 and 404 included, gives null, just like a failed
			// call.
			HttpResponse<String> r = client.send(request(path, query).GET().build(), HttpResponse.BodyHandlers.ofString());
			return r.statusCode() == 200 ? mapper.readTree(r.body()) : null;
		} catch (Exception e) {
			Util.handleException(e);
			return null;
		}
	}

	/** POST the record as JSON to api/path; the id in the reply, 0 when refused or failed. */
	private static long post(String path, Object body) {
		try {
			HttpRequest.BodyPublisher json = HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body));
			HttpResponse<String> r = client.send(request(path).header("Content-Type", "application/json").POST(json).build(),
					HttpResponse.BodyHandlers.ofString());
			// A 200 reply without a numeric "id" also gives 0.
			return r.statusCode() == 200 ? mapper.readTree(r.body()).path("id").asLong(0) : 0;
		} catch (Exception e) {
			Util.handleException(e);
			return 0;
		}
	}

	/** DELETE api/path?name=value... */
	private static void delete(String path, Object... query) {
		try {
			// The reply status is discarded; only a call that throws is logged.
			client.send(request(path, query).DELETE().build(), HttpResponse.BodyHandlers.discarding());
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private static HttpRequest.Builder request(String path, Object... query) {
		// backend.url must be set and non-empty; otherwise building the URL throws, and
		// get/post/delete log that and treat it as a failed call.
		StringBuilder url = new StringBuilder(Util.getSetting("backend.url"));
		if (url.charAt(url.length() - 1) != '/')
			url.append('/');
		url.append("api/").append(path);
		// Query items come as name, value pairs, e.g. ("ticker", "SPX", "all", true) gives
		// ?ticker=SPX&all=true. Only values are encoded, and a trailing unpaired name is dropped.
		for (int i = 0; i + 1 < query.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(query[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(query[i + 1]), StandardCharsets.UTF_8));
		return HttpRequest.newBuilder(URI.create(url.toString())).timeout(TIMEOUT).header("Accept", "application/json");
	}

	private static <T> T read(JsonNode node, Class<T> type) {
		try {
			// A JSON null counts as no reply.
			return node == null || node.isNull() ? null : mapper.treeToValue(node, type);
		} catch (Exception e) {
			Util.handleException(e);
			return null;
		}
	}

	private static <T> T first(JsonNode array, Class<T> type) {
		return array != null && array.size() > 0 ? read(array.get(0), type) : null;
	}

	private static <T> T[] array(JsonNode array, Class<T[]> type) {
		T[] result = read(array, type);
		// A typed empty array made by reflection, because a generic T[] cannot be created
		// directly, e.g. LayoutResponse[0].
		return result != null ? result : type.cast(Array.newInstance(type.getComponentType(), 0));
	}

	private static <T> List<T> list(JsonNode array, TypeReference<List<T>> type) {
		try {
			// No reply, or one that isn't a list of rows, gives a new empty list the caller may
			// fill.
			return array == null ? new ArrayList<T>() : mapper.readerFor(type).readValue(array);
		} catch (Exception e) {
			Util.handleException(e);
			return new ArrayList<T>();
		}
	}
}
