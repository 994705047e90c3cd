package com.evvetia.tradehawk.commandcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.style.StyleManager;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.accountview.HorizontalAccountViewPanel;
import com.evvetia.tradehawk.eventlog.EventLogPanel;
import com.evvetia.tradehawk.eventlog.EventPanel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.Balances;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

/**
 * Account switch (job 8), event log (job 19) and live market data (job 32) through the panels as the Command
 * Center joins them (HorizontalAccountViewPanel in the header, EventLogPanel beside the bottom ticket,
 * OrderTicketPanel(true)), signed in as the demo trader; trade prints are posted as the market would print them.
 */
class LiveTradingJobsTest {

	private static final long WAIT_MS = 15000;

	@BeforeAll
	static void signInAsTheDemoTrader() throws Exception {
		TestServers.start();
		TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
		Locale.setDefault(Locale.US);
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.userSettings.loadSettings();
		Util.userSettings.getTradingSettings().setOrderConfirmation(false);
		Util.userSettings.getBrokerInfo().setInterval(300);
		Util.setBrokerSettings();
		edt(() -> {
			if (WebLookAndFeel.isInstalled())
				return;
			SystemSettings.loadFonts();
			WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
			WebLookAndFeel.install(DefaultSkin.class);
			StyleManager.setSkin(new DefaultSkin());
		});
		Util.start();
		Util.hasCommandCenterLoaded = true;
	}

	static <T> List<T> find(Component root, Class<T> type) {
		List<T> out = new ArrayList<>();
		List<Component> todo = new ArrayList<>(List.of(root));
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				todo.addAll(List.of(((Container) c).getComponents()));
		}
		return out;
	}

	static List<String> texts(Component root) {
		return find(root, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
	}

	/** Polls until the supplier gives a value that is not null or false; fails after WAIT_MS. */
	static <T> T await(String what, Supplier<T> s) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			try {
				T v = s.get();
				if (v != null && !Boolean.FALSE.equals(v))
					return v;
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(100);
		}
		return fail("timed out waiting for " + what);
	}

	static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

	static Quote quote(String symbol) { return OEvvetiaAPI.getQuotes(symbol).getQuotes().getQuote().get(0); }

	/** A trade print on the broker's market (its stand-in's print endpoint). */
	static void print(String symbol, double price) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + Integer.getInteger("test.broker.port") + "/stub/trade"))
				.header("Content-Type", "application/x-www-form-urlencoded").timeout(Duration.ofSeconds(10))
				.POST(HttpRequest.BodyPublishers.ofString("symbol=" + symbol + "&price=" + Util.fDouble(price) + "&size=100")).build();
		assertEquals(200, HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	@Test
	void accountViewSwitchesToTheTradersOtherAccount() throws Exception {
		HorizontalAccountViewPanel[] header = new HorizontalAccountViewPanel[1];
		edt(() -> header[0] = new HorizontalAccountViewPanel());
		JComboBox<?> accounts = find(header[0], JComboBox.class).get(0);
		assertTrue(accounts.getItemCount() >= 2, "the profile lists the trader's accounts");
		String first = Util.getAccount(), other = accounts.getItemAt(1).toString();
		assertNotEquals(first, other);
		try {
			edt(() -> accounts.setSelectedIndex(1));
			Balances b = OEvvetiaAPI.getAccountBalances(other).getBalances();
			await("the other account's balances in the header", () -> texts(header[0]).contains(Util.toCourency(b.getTotalCash()))
					&& texts(header[0]).contains(Util.toCourency(b.getTotalEquity())));
			await("orders and positions follow the switch", () -> other.equals(Util.getAccount()));
		} finally {
			edt(() -> accounts.setSelectedIndex(0));
			await("switched back", () -> first.equals(Util.getAccount()));
		}
	}

	@Test
	void aFillShowsInTheEventLogWithItsTime() throws Exception {
		EventLogPanel[] log = new EventLogPanel[1];
		edt(() -> log[0] = new EventLogPanel());
		String id = String.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "TSLA", null, "DAY", "BUY", "3", "MARKET", "0.00", "0.00", true)
				.getOrder().getId());
		EventPanel fill = await("the fill in the event log", () -> find(log[0], EventPanel.class).stream()
				.filter(p -> texts(p).contains(" 3 TSLA") && texts(p).contains("FILLED")).findFirst().orElse(null));
		String time = texts(fill).stream().filter(t -> t != null && t.matches("\\d\\d:\\d\\d:\\d\\d")).findFirst()
				.orElseThrow(() -> new AssertionError("no time on the fill of order " + id));
		long off = Duration.between(LocalTime.parse(time), LocalTime.parse(Util.formatterTime.format(new Date()))).abs().toSeconds();
		assertTrue(off < 120, "fill time " + time + " is the time of the fill");
	}

	@Test
	void aPrintStreamsItsQuoteToTheTicketAndFillsARestingOrder() throws Exception {
		OrderTicketPanel[] ticket = new OrderTicketPanel[1];
		edt(() -> {
			ticket[0] = new OrderTicketPanel(true);
			WebTextField f = find(ticket[0], WebTextField.class).get(0);
			f.setText("QQQ");
			f.postActionEvent();
		});
		double limit = Util.round(quote("QQQ").getLast() * 0.99, 2);
		Long id = Long.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "QQQ", null, "DAY", "BUY", "2", "LIMIT", Util.fDouble(limit), "0.00", true)
				.getOrder().getId());
		await("the ticket on QQQ's quotes", () -> texts(ticket[0]).contains(Util.fDouble(quote("QQQ").getBid())));
		print("QQQ", limit - 0.05);
		Quote q = quote("QQQ");
		await("the print's quote streamed to the ticket", () -> texts(ticket[0]).contains(Util.fDouble(q.getBid()))
				&& texts(ticket[0]).contains(Util.fDouble(q.getAsk())));
		await("the resting buy filled by the print", () -> EvvetiaOrderActivities.getAccountOrdersBySymbol("QQQ").stream()
				.anyMatch(o -> id.equals(o.getEvvetiaOrder().getId()) && "filled".equals(o.getEvvetiaOrder().getStatus())));
	}
}
