/*
 * Checks account switching, paper-trading routing, the event log and streamed prices on the
 * running Command Center, driven from the test thread. The @BeforeAll sets the sandbox broker
 * address and then gets the shared application from DemoStart.start, which launches it only on its
 * first call in the JVM. Each test places orders or posts trade prints through the API, then polls
 * with await until the header, portfolio table, event log or bottom ticket shows the matching
 * values.
 */
package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.accountview.HorizontalAccountViewPanel;
import com.evvetia.tradehawk.eventlog.EventPanel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.Balances;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioStandardPanel;
import com.evvetia.tradehawk.util.Util;

/**
 * Account switch, event log and live market data through the Command Center's header, event
 * log and bottom ticket after the demo quick start; trade prints are posted as the market would print them.
 */
class LiveTradingJobsTest {

	private static CommandCenter cc;

	/**
	 * The property is read when the application starts, so it takes effect only if this class is
	 * the first to call start in the JVM.
	 */
	@BeforeAll
	static void demoQuickStart() throws Exception {
		// the paper broker set apart from the live one at broker.url: the same stand-in, reached by its address
		System.setProperty("broker.sandbox.url", "http://127.0.0.1:" + Integer.getInteger("test.broker.port") + "/");
		cc = DemoStart.start();
	}

	@Test
	void accountViewSwitchesToTheTradersOtherAccount() throws Exception {
		HorizontalAccountViewPanel header = find(cc, HorizontalAccountViewPanel.class).get(0);
		JComboBox<?> accounts = find(header, JComboBox.class).get(0);
		assertTrue(accounts.getItemCount() >= 2, "the profile lists the trader's accounts");
		// first is the account selected now and other is the combo's second entry; the finally
		// block selects index 0 again and waits for first, so later tests find the original
		// account.
		String first = Util.getAccount(), other = accounts.getItemAt(1).toString();
		assertNotEquals(first, other);
		// The order is placed before the switch, so a portfolio row for it can only show once the
		// panel follows the other account.
		OEvvetiaAPI.sendOrderSimple("FALSE", "MSFT", null, "DAY", "BUY", "20", "MARKET", "0.00", "0.00", true, other); // held in the other account only
		try {
			edt(() -> accounts.setSelectedIndex(1));
			Balances b = OEvvetiaAPI.getAccountBalances(other).getBalances();
			// Both balances must appear as formatted currency labels; await retries across
			// refreshes until the header has loaded the other account.
			await("the other account's balances in the header", () -> labels(header).contains(Util.toCourency(b.getTotalCash()))
					&& labels(header).contains(Util.toCourency(b.getTotalEquity())));
			await("orders and positions follow the switch", () -> other.equals(Util.getAccount()));
			// Flooring and adding 0.5 usually gives a new price, e.g. a last of 101.37 becomes
			// 101.5, so a row that reads exactly p shows the print reached it.
			double p = Math.floor(quote("MSFT").getLast()) + 0.5;
			print("MSFT", p);
			await("the other account's MSFT row priced by the print", () -> tableRows(find(cc, PortfolioStandardPanel.class).get(0), PortfolioRowModel.class).stream()
					.anyMatch(r -> "MSFT".equals(r.getSymbol()) && r.getTrade() == p && r.getValue() != 0));
			// The exact equality needs the row to compute change dollars divided by previous
			// close, then times 100.
			await("the MSFT row's change percent taken against its previous close", () -> tableRows(find(cc, PortfolioStandardPanel.class).get(0), PortfolioRowModel.class).stream()
					.anyMatch(r -> "MSFT".equals(r.getSymbol()) && r.getPreviousClose() != 0 && r.getChangePercentage() == r.getChangeDollar() / r.getPreviousClose() * 100));
		} finally {
			edt(() -> accounts.setSelectedIndex(0));
			await("switched back", () -> first.equals(Util.getAccount()));
		}
	}

	@Test
	void paperTradingCallsThePaperBroker() throws Exception {
		assertTrue(Util.isPaperTrading, "the demo quick start trades on paper");
		assertEquals(System.getProperty("broker.sandbox.url"), OEvvetiaAPI.url, "the broker the calls go to");
	}

	@Test
	void aFillShowsInTheEventLogWithItsTime() throws Exception {
		// The id only serves the failure message; the fill is matched by its " 3 <symbol>" and
		// "FILLED" label texts.
		String id = String.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "TSLA", null, "DAY", "BUY", "3", "MARKET", "0.00", "0.00", true)
				.getOrder().getId());
		EventPanel fill = await("the fill in the event log", () -> find(cc, EventPanel.class).stream()
				.filter(p -> labels(p).contains(" 3 TSLA") && labels(p).contains("FILLED")).findFirst().orElse(null));
		String time = labels(fill).stream().filter(t -> t != null && t.matches("\\d\\d:\\d\\d:\\d\\d")).findFirst()
				.orElseThrow(() -> new AssertionError("no time on the fill of order " + id));
		// Both times are whole seconds in HH:mm:ss form, and the two minutes leave room for
		// polling and refresh delays.
		long off = Duration.between(LocalTime.parse(time), LocalTime.parse(Util.formatterTime.format(new Date()))).abs().toSeconds();
		assertTrue(off < 120, "fill time " + time + " is the time of the fill");
	}

	@Test
	void aPrintStreamsItsQuoteToTheTicketAndFillsARestingOrder() throws Exception {
		OrderTicketPanel ticket = find(cc, OrderTicketPanel.class).get(0);
		edt(() -> enter(ticket, "QQQ"));
		// The limit sits 1% under last, rounded to cents, e.g. 400.00 gives 396.00; the print at
		// 395.95 then crosses it and fills the buy.
		double limit = Util.round(quote("QQQ").getLast() * 0.99, 2);
		Long id = Long.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "QQQ", null, "DAY", "BUY", "2", "LIMIT", Util.fDouble(limit), "0.00", true)
				.getOrder().getId());
		await("the ticket on QQQ's quotes", () -> labels(ticket).contains(Util.fDouble(quote("QQQ").getBid())));
		print("QQQ", limit - 0.05);
		// The quote is read after the print, so its bid and ask are the ones the print produced.
		Quote q = quote("QQQ");
		await("the print's quote streamed to the ticket", () -> labels(ticket).contains(Util.fDouble(q.getBid()))
				&& labels(ticket).contains(Util.fDouble(q.getAsk())));
		await("the resting buy filled by the print", () -> EvvetiaOrderActivities.getAccountOrdersBySymbol("QQQ").stream()
				.anyMatch(o -> id.equals(o.getEvvetiaOrder().getId()) && "filled".equals(o.getEvvetiaOrder().getStatus())));
	}
}
