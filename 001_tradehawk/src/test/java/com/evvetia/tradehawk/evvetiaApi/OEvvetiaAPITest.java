package com.evvetia.tradehawk.evvetiaApi;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.accountview.AccountUtil;
import com.evvetia.tradehawk.costBasis.CostBasisUtil;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.Balances;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.OEvvetiaAccountOrders_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.OEvvetiaAccountPositions_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Expiration;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Option;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchList_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.history.HistoryUtil;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.util.Util;

/**
 * The broker client (OEvvetiaAPI and the OEvvetiaAPI_NoStatic holders the panels read through) against the
 * broker stand-in, signed in as the demo trader the way LaunchMenu's paper path does it.
 */
class OEvvetiaAPITest {

	private static final String ACCOUNT = "VA00000001";
	private static final double EPS = 0.005;

	@BeforeAll
	static void signIn() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.setBrokerSettings();
		assertEquals("demo-paper-token", Util.getToken());
	}

	// ---- helpers ----------------------------------------------------------------------------------

	private static Quote quote(String symbol) {
		return OEvvetiaAPI.getQuotes(symbol).getQuotes().getQuote().get(0);
	}

	private static List<Order> orders() {
		OEvvetiaAccountOrders_Rec rec = OEvvetiaAPI.getAccountOrders(ACCOUNT);
		return rec.getOrders() == null ? List.of() : rec.getOrders().getOrder();
	}

	private static Order order(String id) {
		return OEvvetiaAPI.getAccountOrder(ACCOUNT, id).getOrder();
	}

	private static Position position(String symbol) {
		OEvvetiaAccountPositions_Rec rec = OEvvetiaAPI.getAccountPositions(ACCOUNT);
		if (rec.getPositions() != null)
			for (Position p : rec.getPositions().getPosition())
				if (p.getSymbol().equals(symbol))
					return p;
		return null;
	}

	private static double held(String symbol) {
		Position p = position(symbol);
		return p == null ? 0 : p.getQuantity();
	}

	/** POST /stub/trade: a trade print at the broker stand-in; returns the reply body. */
	private static String print(String symbol, double price) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + Integer.getInteger("test.broker.port") + "/stub/trade"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("symbol=" + symbol + "&price=" + Util.fDouble(price) + "&size=100")).build();
		HttpResponse<String> res = HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString());
		assertEquals(200, res.statusCode(), res.body());
		return res.body();
	}

	private static OEvvetiaOrder_Rec buy(String symbol, String qty, String type, double price) {
		return OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "BUY", qty, type, Util.fDouble(price), "0.00", true);
	}

	private static OptionLegRecord leg(String side, String optionSymbol) {
		OptionLegRecord l = new OptionLegRecord();
		l.side = side;
		l.optionContract = new OptionContract();
		l.optionContract.setSymbol(optionSymbol);
		return l;
	}

	// ---- broker replies into the records -----------------------------------------------------------

	@Test
	void profileGivesTheAccountLaunchMenuUses() {
		OEvvetiaUserProfile_Rec rec = OEvvetiaAPI.getUserProfile();
		assertEquals(ACCOUNT, rec.getProfile().getAccount().get(0).getAccountNumber());
		assertEquals("Demo Trader", rec.getProfile().getName());
		assertEquals(rec.getProfile().getHash(), Util.traderHash, "profile hash kept for later calls");
		assertEquals(ACCOUNT, Util.userSettings.getBrokerInfo().getAccount());
		assertTrue(OEvvetiaAPI.getClock() >= 0, "clock round trip answered 200");
	}

	@Test
	void balancesAddUp() {
		Balances b = AccountUtil.API.getAccountBalances(ACCOUNT).getBalances();
		double equity = b.getTotalCash() + b.getStockLongValue() + b.getMargin().getStockShortValue() + b.getOptionLongValue()
				+ b.getOptionShortValue();
		assertEquals(equity, b.getTotalEquity(), 0.02);
		assertEquals(2 * b.getMargin().getOptionBuyingPower(), b.getMargin().getStockBuyingPower(), 0.02);
		assertTrue(b.getMargin().getOptionBuyingPower() > 0);
	}

	@Test
	void quotesMatchKnownSymbolsAndListUnknownOnes() {
		OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes("AAPL,SPY,ZZZZ");
		List<Quote> q = rec.getQuotes().getQuote();
		assertEquals(List.of("AAPL", "SPY"), q.stream().map(Quote::getSymbol).collect(Collectors.toList()));
		assertEquals(List.of("ZZZZ"), rec.getQuotes().getUnmatchedSymbols().getSymbol());
		for (Quote x : q)
			assertTrue(x.getBid() < x.getLast() && x.getLast() < x.getAsk(), x.getSymbol() + " bid < last < ask");
		OEvvetiaQuotes_Rec post = OEvvetiaAPI.getQuotesPost("SPY,ZZZZ");
		assertEquals(q.get(1).getLast(), post.getQuotes().getQuote().get(0).getLast());
		assertNull(OEvvetiaAPI.getQuotes("ZZZZ").getQuotes().getQuote(), "nothing matched");
	}

	@Test
	void historyBarsAreOrderedConsistentAndEndAtTheLastPrice() {
		List<Day> days = OEvvetiaAPI.getHistory("AAPL").getHistory().getDay();
		assertTrue(days.size() > 100);
		for (int i = 0; i < days.size(); i++) {
			Day d = days.get(i);
			assertTrue(d.getHigh() >= Math.max(d.getOpen(), d.getClose()) && d.getLow() <= Math.min(d.getOpen(), d.getClose()), d.getDate());
			if (i > 0)
				assertTrue(d.getDate().compareTo(days.get(i - 1).getDate()) > 0, "ascending dates");
		}
		assertEquals(quote("AAPL").getLast(), days.get(days.size() - 1).getClose(), EPS);
		String start = days.get(days.size() - 60).getDate();
		long daily = OEvvetiaAPI.getHistory("AAPL", "daily", start).getHistory().getDay().stream().mapToLong(Day::getVolume).sum();
		List<Day> weeks = OEvvetiaAPI.getHistory("AAPL", "weekly", start).getHistory().getDay();
		assertTrue(weeks.size() >= 12 && weeks.size() <= 14);
		assertEquals(daily, weeks.stream().mapToLong(Day::getVolume).sum(), "weekly bars sum the daily ones");
		assertNull(OEvvetiaAPI.getHistory("ZZZZ").getHistory());
	}

	@Test
	void timeAndSalesCoverTheSessionAndAggregate() {
		List<Day> days = OEvvetiaAPI.getHistory("SPY").getHistory().getDay();
		String day = days.get(days.size() - 1).getDate();
		List<Datum> one = OEvvetiaAPI.getTimeAndSales("SPY", "1", day + " 09:30", day + " 16:00").getSeries().getData();
		List<Datum> five = OEvvetiaAPI.getTimeAndSales("SPY", "5", day + " 09:30", day + " 16:00").getSeries().getData();
		assertEquals(390, one.size());
		assertEquals(78, five.size());
		assertTrue(one.get(0).getTime().startsWith(day + "T09:30"));
		for (int i = 1; i < five.size(); i++)
			assertEquals(300, five.get(i).getTimestamp() - five.get(i - 1).getTimestamp());
		assertEquals(one.stream().mapToLong(Datum::getVolume).sum(), five.stream().mapToLong(Datum::getVolume).sum());
		assertEquals(one.get(one.size() - 1).getClose(), five.get(five.size() - 1).getClose());
		assertEquals(quote("SPY").getLast(), one.get(one.size() - 1).getClose(), EPS);
	}

	@Test
	void optionExpirationsStrikesAndChain() {
		List<String> dates = OEvvetiaAPI.getOptionExpirations("SPY").getExpirations().getDate();
		assertTrue(dates.size() >= 8);
		assertEquals(dates.stream().sorted().distinct().collect(Collectors.toList()), dates);
		List<Expiration> withStrikes = OEvvetiaAPI.getOptionExpirationsAndStrikes("SPY").getExpirations().getExpiration();
		assertEquals(dates, withStrikes.stream().map(Expiration::getDate).collect(Collectors.toList()));
		String exp = dates.get(2);
		List<Double> strikes = withStrikes.get(2).getStrikes().getStrike();
		List<Option> chain = OEvvetiaAPI.getOptionChain("SPY", exp).getOptions().getOption();
		assertEquals(2 * strikes.size(), chain.size(), "a call and a put per strike");
		String yymmdd = exp.substring(2).replace("-", "");
		for (Option o : chain) {
			assertTrue(o.getSymbol().matches("SPY" + yymmdd + "[CP]\\d{8}"), o.getSymbol());
			assertEquals(Math.round(o.getStrike() * 1000), Long.parseLong(o.getSymbol().substring(o.getSymbol().length() - 8)));
			assertTrue(strikes.contains(o.getStrike()));
		}
		String calls = chain.stream().filter(o -> Util.getIsCall(o.getSymbol())).map(Option::getSymbol).collect(Collectors.joining(","));
		List<Quote> q = OEvvetiaAPI.getQuotes(calls).getQuotes().getQuote();
		assertEquals(strikes.size(), q.size());
		for (int i = 0; i < q.size(); i++) {
			assertTrue(q.get(i).getBid() >= 0 && q.get(i).getBid() < q.get(i).getAsk(), q.get(i).getSymbol());
			if (i > 0)
				assertTrue(q.get(i).getAsk() <= q.get(i - 1).getAsk(), "calls cheapen as the strike rises");
		}
		assertTrue(OEvvetiaAPI.getOptionSymbols("SPY").getSymbols().get(0).getOptions().contains(chain.get(0).getSymbol()));
		assertNull(OEvvetiaAPI.getOptionExpirations("ZZZZ").getExpirations());
	}

	@Test
	void watchListCreateAddRemoveRenameDelete() {
		String name = "Helper Two " + System.nanoTime();
		Watchlist w = OEvvetiaAPI.createWatchList(name, "AAPL,msft").getWatchlist();
		String id = w.getId();
		assertEquals(name, w.getName());
		assertNull(OEvvetiaAPI.createWatchList(name, "SPY"), "a second list of the same name is refused");
		assertEquals(List.of("AAPL", "MSFT", "TSLA"), symbols(OEvvetiaAPI.addSymbol(id, "TSLA,AAPL")));
		assertEquals(List.of("AAPL", "TSLA"), symbols(OEvvetiaAPI.deleteWatchListSymbol(id, "MSFT")));
		assertTrue(OEvvetiaAPI.getWatchlists().getWatchlists().getWatchlist().stream().anyMatch(x -> x.getId().equals(id)));
		// WatchListPanel.watchlistAction renames with symbols "" and then reloads the list by its old id.
		assertNotNull(OEvvetiaAPI.updateWatchList(name + " b", id, ""));
		OEvvetiaWatchList_Rec renamed = OEvvetiaAPI.getWatchlistById(id);
		assertNotNull(renamed, "a renamed list keeps its id");
		assertEquals(name + " b", renamed.getWatchlist().getName());
		assertEquals(List.of("AAPL", "TSLA"), symbols(renamed), "renaming keeps the symbols");
		assertTrue(OEvvetiaAPI.deleteWatchList(id).getWatchlists().getWatchlist().stream().noneMatch(x -> x.getId().equals(id)));
		assertNull(OEvvetiaAPI.getWatchlistById(id));
	}

	private static List<String> symbols(OEvvetiaWatchList_Rec rec) {
		return rec.getWatchlist().getItems().getItem().stream().map(i -> i.getSymbol()).collect(Collectors.toList());
	}

	@Test
	void fillsShowInPositionsHistoryAndGainLoss() throws Exception {
		double last = quote("VIXY").getLast(), before = held("VIXY");
		buy("VIXY", "100", "MARKET", 0);
		Position p = position("VIXY");
		assertEquals(before + 100, p.getQuantity(), 1e-9);
		double avg = p.getCostBasis() / p.getQuantity();
		try {
			print("VIXY", last + 1);
			assertNotNull(OEvvetiaAPI.sendOrderSimple("FALSE", "VIXY", null, "day", "SELL", "40", "MARKET", "0.0", "0.00", true));
			assertEquals(before + 60, held("VIXY"), 1e-9);
			ClosedPosition c = CostBasisUtil.API.getAccountCostBasis(ACCOUNT).getGainloss().getClosedPosition().get(0);
			assertEquals("VIXY", c.getSymbol());
			assertEquals(40, c.getQuantity(), 1e-9);
			assertEquals(40 * (last + 1 - avg), c.getGainLoss(), 0.02);
			assertEquals(c.getProceeds() - c.getCost(), c.getGainLoss(), 0.02);
			List<NameValuePair> filter = new ArrayList<>(List.of(new BasicNameValuePair("symbol", "VIXY"), new BasicNameValuePair("type", "trade")));
			List<Event> events = HistoryUtil.API.getAccountHistory(ACCOUNT, filter).getHistory().getEvent();
			assertEquals(-40L, events.get(0).getTrade().getQuantity(), "newest first");
			assertEquals(last + 1, events.get(0).getTrade().getPrice(), EPS);
			assertEquals(40 * (last + 1), events.get(0).getAmount(), 0.02);
			assertEquals(100L, events.get(1).getTrade().getQuantity());
			assertEquals(1, OEvvetiaAPI.getAccountHistory(ACCOUNT, "0", "1").getHistory().getEvent().size(), "limit pages the history");
		} finally {
			print("VIXY", last);
		}
	}

	// ---- orders: place, fill, change, cancel -------------------------------------------------------

	@Test
	void marketBuyFillsIntoAPositionAndCannotBeChangedAfterwards() {
		double last = quote("MSFT").getLast(), before = held("MSFT");
		double cash = AccountUtil.API.getAccountBalances(ACCOUNT).getBalances().getTotalCash();
		OEvvetiaOrder_Rec rec = buy("MSFT", "10", "MARKET", 0);
		String id = rec.getOrder().getId();
		Order o = orders().stream().filter(x -> String.valueOf(x.getId()).equals(id)).findFirst().orElseThrow();
		assertEquals("filled", o.getStatus());
		assertEquals(10, o.getExecQuantity(), 1e-9);
		assertEquals(last, o.getAvgFillPrice(), EPS);
		assertEquals(before + 10, held("MSFT"), 1e-9);
		assertEquals(cash - 10 * last, AccountUtil.API.getAccountBalances(ACCOUNT).getBalances().getTotalCash(), 0.02);
		// A filled order is refused by the broker: the client gives null and the order stays as it was.
		assertNull(OEvvetiaAPI.changeOrder(ACCOUNT, id, "day", "limit", "1.00", "0.00"));
		assertNull(OEvvetiaAPI.deleteOrder(ACCOUNT, Long.valueOf(id)));
		assertNull(OEvvetiaAPI.cancelOrder(ACCOUNT, id));
		assertEquals("filled", order(id).getStatus());
		// Selling more than is held is refused with an errors block: no order is placed.
		int count = orders().size();
		assertNull(OEvvetiaAPI.sendOrderSimple("FALSE", "MSFT", null, "day", "SELL", Util.fDouble(held("MSFT") + 1), "MARKET", "0.0", "0.00", true));
		assertEquals(count, orders().size());
	}

	@Test
	void limitOrderRestsIsChangedThenCancelled() {
		double last = quote("QQQ").getLast(), before = held("QQQ");
		String id = buy("QQQ", "3", "LIMIT", last * 0.8).getOrder().getId();
		Order o = order(id);
		assertEquals("open", o.getStatus());
		assertEquals(Double.parseDouble(Util.fDouble(last * 0.8)), o.getPrice(), EPS);
		APIReturnRec changed = OEvvetiaAPI.changeOrder(ACCOUNT, id, "gtc", "limit", Util.fDouble(last * 0.7), "0.00");
		assertEquals(200, changed.statusCode);
		o = order(id);
		assertEquals(Double.parseDouble(Util.fDouble(last * 0.7)), o.getPrice(), EPS);
		assertEquals("gtc", o.getDuration());
		assertEquals("open", o.getStatus());
		assertEquals("ok", OEvvetiaAPI.cancelOrder(ACCOUNT, id).getOrder().getStatus());
		assertEquals("canceled", order(id).getStatus());
		assertNull(OEvvetiaAPI.changeOrder(ACCOUNT, id, "day", "limit", Util.fDouble(last), "0.00"), "a cancelled order can't be changed");
		assertEquals(before, held("QQQ"), 1e-9);
	}

	@Test
	void previewPlacesNoOrder() {
		double last = quote("AAPL").getLast();
		int count = orders().size();
		double held = held("AAPL");
		OEvvetiaOrder_Rec rec = OEvvetiaAPI.sendOrderSimple("TRUE", "AAPL", null, "day", "BUY", "10", "LIMIT", Util.fDouble(last), "0.00", true);
		assertEquals("ok", rec.getOrder().getStatus());
		assertNull(rec.getOrder().getId());
		assertEquals(10 * Double.parseDouble(Util.fDouble(last)), rec.getOrder().getCost(), 0.02);
		String call = OEvvetiaAPI.getOptionSymbols("AAPL").getSymbols().get(0).getOptions().get(0);
		OEvvetiaOrder_Rec opt = OEvvetiaAPI.sendOrderSimple("TRUE", "AAPL", call, "day", "BUY OPEN", "2", "LIMIT", "1.00", "0.00", false);
		assertEquals(0.70, opt.getOrder().getCommission(), EPS);
		assertEquals(200.70, opt.getOrder().getCost(), EPS);
		assertEquals(count, orders().size());
		assertEquals(held, held("AAPL"), 1e-9);
	}

	@Test
	void restingLimitOrderFillsOnATradePrint() throws Exception {
		double last = quote("TSLA").getLast(), before = held("TSLA");
		double limit = Math.floor(last) - 5;
		String fills = buy("TSLA", "5", "LIMIT", limit).getOrder().getId();
		String stays = buy("TSLA", "5", "LIMIT", limit - 1).getOrder().getId();
		assertEquals("open", order(fills).getStatus());
		try {
			String filled = OEvvetiaAPI.mapper.readTree(print("TSLA", limit - 0.5)).path("filled").toString();
			assertTrue(filled.matches(".*\\b" + fills + "\\b.*") && !filled.matches(".*\\b" + stays + "\\b.*"), filled);
			Order o = order(fills);
			assertEquals("filled", o.getStatus());
			assertEquals(limit - 0.5, o.getAvgFillPrice(), EPS, "fills at the print, within the limit");
			assertEquals("open", order(stays).getStatus(), "a print above the limit leaves it resting");
			assertEquals(before + 5, held("TSLA"), 1e-9);
		} finally {
			OEvvetiaAPI.cancelOrder(ACCOUNT, stays);
			print("TSLA", last);
		}
	}

	@Test
	void multilegOrderFillsAtOneNetPrice() {
		double last = quote("SPY").getLast();
		String exp = OEvvetiaAPI.getOptionExpirations("SPY").getExpirations().getDate().get(3);
		List<String> calls = OEvvetiaAPI.getOptionChain("SPY", exp).getOptions().getOption().stream()
				.filter(o -> Util.getIsCall(o.getSymbol()) && o.getStrike() >= last).map(Option::getSymbol).collect(Collectors.toList());
		String low = calls.get(0), high = calls.get(1);
		ArrayList<OptionLegRecord> legs = new ArrayList<>(List.of(leg("BUY OPEN", low), leg("SELL OPEN", high)));
		double lowHeld = held(low), highHeld = held(high);
		// A debit limit below the spread's value rests.
		String resting = OEvvetiaAPI.sendOrderMultileg("SPY", legs, "day", "DEBIT", 0.01, 1, "FALSE").getOrder().getId();
		assertEquals("open", order(resting).getStatus());
		assertEquals("ok", OEvvetiaAPI.cancelOrder(ACCOUNT, resting).getOrder().getStatus());
		// A debit limit above it fills both legs at once, at the net of the legs' fills.
		String id = OEvvetiaAPI.sendOrderMultileg("SPY", legs, "day", "DEBIT", 50.0, 1, "FALSE").getOrder().getId();
		Order o = order(id);
		assertEquals("filled", o.getStatus());
		assertEquals("multileg", o.getClass_());
		assertEquals(2, o.getLeg().size());
		double net = 0;
		for (Leg l : o.getLeg()) {
			assertEquals("filled", l.getStatus());
			net += (l.getSide().startsWith("buy") ? 1 : -1) * Double.parseDouble(l.getAvgFillPrice());
		}
		assertEquals(net, o.getAvgFillPrice(), 0.011);
		assertTrue(o.getAvgFillPrice() > 0 && o.getAvgFillPrice() < 50.0, "a debit below the limit");
		assertEquals(lowHeld + 1, held(low), 1e-9);
		assertEquals(highHeld - 1, held(high), 1e-9);
	}
}
