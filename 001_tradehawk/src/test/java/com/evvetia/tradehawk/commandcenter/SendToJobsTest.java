/*
 * Drives one Command Center, built by DemoStart.start before any test, through end-to-end jobs:
 * the watch list's Actions menu, advanced orders, messages posted on Util.messageDispacher that
 * fill the tickets, the chart tower, Turbo Trader and remembered option orders. A broker order is
 * found by taking the account's order ids before an action (orderIds) and then waiting for an
 * order of the expected class outside that set (newOrder). The shared cc keeps its state from test
 * to test, so the ticket jobs press CLEAR first and windows they open are disposed. The
 * remembered-order job starts this class's main in a child JVM and checks what it prints.
 */
package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.extended.dock.WebDockableFrame;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Orders;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.advanced.AdvancedOrdersPanel;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderPanel;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderRecord;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrdersUtil;
import com.evvetia.tradehawk.roomchat.RoomChatMessage;
import com.evvetia.tradehawk.turbotrader.TurboColumns;
import com.evvetia.tradehawk.turbotrader.TurboTable;
import com.evvetia.tradehawk.turbotrader.TurboTraderPanel;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.watchlist.WatchListPanel;
import com.evvetia.tradehawk.watchlist.WatchListTHModel;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

/**
 * Jobs that go through the whole Command Center after the demo quick start: the watch list's send-to menus,
 * advanced orders, the chart tower, Turbo Trader and the option ticket's remembered orders across a restart.
 */
class SendToJobsTest {

	/**
	 * Shared by every test in the class, so a test sees whatever an earlier test left in the
	 * panels.
	 */
	private static CommandCenter cc;

	@BeforeAll
	static void demoQuickStart() throws Exception {
		// One start for the whole class, done before the first test runs.
		cc = DemoStart.start();
	}

	/** A click on the symbol's Actions cell in the watch list opens its menu; the item is chosen there. */
	static void watchListMenu(String symbol, String item) throws Exception {
		WatchListPanel w = find(cc, WatchListPanel.class).get(0);
		// Polls until the table backed by a WatchListTHModel has at least one row; with no rows
		// there is no symbol row to press.
		JTable t = await("watch list rows", () -> find(w, JTable.class).stream()
				.filter(x -> x.getModel() instanceof WatchListTHModel && x.getRowCount() > 0).findFirst().orElse(null));
		WatchListTHModel m = (WatchListTHModel) t.getModel();
		// Presses on the event thread at the row whose symbol matches; orElseThrow fails the job
		// when the symbol is not in the watch list.
		edt(() -> press(t, rows(m, WatchListModel.class).stream().filter(r -> symbol.equals(r.getSymbol())).findFirst().orElseThrow(),
				m::getActualColumnOrder, 18));
		// The menu item is looked up by its text once the press has opened the menu.
		pick(shown(item), false);
	}

	/**
	 * Ids of every order on the account; an empty set when the reply carries no orders, so
	 * newOrder then counts every order as new.
	 */
	static Set<Long> orderIds() {
		Orders o = OEvvetiaAPI.getAccountOrders(Util.getAccount()).getOrders();
		return o == null || o.getOrder() == null ? Set.of() : o.getOrder().stream().map(Order::getId).collect(Collectors.toSet());
	}

	/** The order of that class the broker got since the ids were taken. */
	static Order newOrder(Set<Long> before, String cls) {
		// Returns null while no new order of that class is on the account, which keeps the calling
		// await polling; classes are the broker's lowercase names such as "oto".
		return OEvvetiaAPI.getAccountOrders(Util.getAccount()).getOrders().getOrder().stream()
				.filter(o -> !before.contains(o.getId()) && cls.equals(o.getClass_())).findFirst().orElse(null);
	}

	// ---- jobs ---------------------------------------------------------------------------------

	@Test
	void advancedOrdersFromTheWatchListAndInOptionModeReachTheBroker() throws Exception {
		AdvancedOrdersPanel aop = find(cc, AdvancedOrdersPanel.class).get(0);
		// Each row holds the menu item text, the panel's type button and the broker class; for
		// example "Create BUY OTO" must select the OTO button and then yield a new "oto" order.
		for (String[] c : new String[][] { { "Create BUY OTO", "OTO", "oto" }, { "Create BUY OT-OCO", "OT-OCO", "otoco" } }) {
			// Taken afresh on each pass, so the OTO sent on the first pass is not matched as the
			// OT-OCO.
			Set<Long> before = orderIds();
			watchListMenu("AAPL", c[0]);
			// Waits until the panel has switched to that type and shows AAPL in a label, which
			// confirms the menu item reached the panel.
			await(c[1] + " for AAPL", () -> button(aop, c[1]).isSelected()
					&& find(aop, JLabel.class).stream().anyMatch(l -> "AAPL".equals(l.getText())));
			edt(() -> button(aop, "Send").doClick());
			Order o = await(c[2] + " order at the broker", () -> newOrder(before, c[2]));
			assertEquals("AAPL", o.getSymbol());
			// The entry leg's price must be within 0.01 of Util.getPrices("AAPL").
			assertEquals(Util.getPrices("AAPL"), Double.parseDouble(o.getLeg().get(0).getPrice()), 0.01, "entry at the mid");
		}
		Set<Long> before = orderIds();
		// The third job is set up in the panel itself: OCO type in Option mode, with no watch-list
		// menu involved.
		edt(() -> {
			button(aop, "OCO").doClick();
			button(aop, "Option").doClick();
		});
		// Sets every spinner that holds a Double to 0.05.
		edt(() -> find(aop, WebSpinner.class).stream().filter(s -> s.getValue() instanceof Double).forEach(s -> s.setValue(0.05)));
		edt(() -> button(aop, "Send").doClick());
		Order oco = await("option OCO at the broker", () -> newOrder(before, "oco"));
		// An option OCO reaches the broker as exactly two legs.
		assertEquals(2, oco.getLeg().size());
		// Util.getStockSymbol reduces each leg's option symbol to its underlying, which must be
		// AAPL; the option symbol is the failure message.
		oco.getLeg().forEach(l -> assertEquals("AAPL", Util.getStockSymbol(l.getOptionSymbol()), l.getOptionSymbol()));
	}

	@Test
	void anOcoOfClosingLegsSentToTheTicketKeepsItsClosingSides() throws Exception {
		AdvancedOrdersPanel aop = find(cc, AdvancedOrdersPanel.class).get(0);
		// Non-fake SPY calls; calls.size() / 2 picks the middle one in the map's iteration order.
		List<OptionContract> calls = Util.loadOptionSeries("SPY").getContracts().values().stream()
				.filter(c -> c.isCall() && !c.isFake()).collect(Collectors.toList());
		// An OCO built by hand whose two legs, one limit and one stop, both sell the same call to
		// close.
		Order oco = new Order();
		oco.setClass_("oco");
		List<Leg> legs = new ArrayList<>();
		for (String type : new String[] { "limit", "stop" }) {
			Leg l = new Leg();
			l.setSymbol("SPY");
			l.setOptionSymbol(calls.get(calls.size() / 2).getSymbol());
			l.setSide("sell_to_close");
			l.setQuantity("1");
			l.setType(type);
			l.setPrice("2.00");
			l.setStop_Price("1.00");
			legs.add(l);
		}
		oco.setLeg(legs);
		// Posted as Jackson JSON on the grid's send-to-ticket message type, the same path the grid
		// uses.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET, new ObjectMapper().writeValueAsString(oco));
		// Exactly two showing combo boxes must read SELL CLOSE, one per leg, so neither leg was
		// flipped to an opening side.
		await("both legs shown as SELL CLOSE", () -> onEdt(() -> find(aop, JComboBox.class).stream()
				.filter(b -> b.isShowing() && "SELL CLOSE".equals(b.getSelectedItem())).count() == 2));
	}

	@Test
	void aRoomChatSpreadFillsTheTicketWithItsSpreadQuantity() throws Exception {
		HorizontalOptionTicket ot = find(cc, HorizontalOptionTicket.class).get(0);
		// Clears legs left by other jobs so the two-leg check below counts only this spread.
		edt(() -> button(ot, "CLEAR").doClick());
		List<OptionContract> calls = Util.loadOptionSeries("SPY").getContracts().values().stream()
				.filter(c -> c.isCall() && !c.isFake()).collect(Collectors.toList());
		// 3 verticals of 2 by 2: each leg is 6 contracts
		RoomChatMessage msg = new RoomChatMessage();
		msg.ID = "101";
		// The middle call and the one after it in iteration order make up the two legs.
		msg.SYMBOLS1 = calls.get(calls.size() / 2).getSymbol();
		msg.SYMBOLS2 = calls.get(calls.size() / 2 + 1).getSymbol();
		msg.ACTION1 = "BUY";
		msg.ACTION2 = "SELL";
		msg.SIZE1 = msg.SIZE2 = "2";
		msg.QTY = "3";
		msg.PRICE = "1.23";
		msg.SIDE = "DEBIT";
		// Room-chat spreads travel as Gson JSON on their own message type.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ROOMCHAT_SEND_MULTIORDER, new Gson().toJson(msg));
		// Waits for two legs and for a spinner holding the message's price of 1.23.
		await("the spread in the ticket", () -> onEdt(() -> ot.getLegsFromTicket().size() == 2
				&& find(ot, JSpinner.class).stream().anyMatch(s -> Double.valueOf(1.23).equals(s.getValue()))));
		// The ticket's order carries SIZE times QTY per leg: 2 × 3 = 6.
		onEdt(() -> ot.getOrderFromTicket()).getEvvetiaOrder().getLeg().forEach(l -> assertEquals("6", l.getQuantity()));
		// Clears again so the next ticket job starts empty.
		edt(() -> button(ot, "CLEAR").doClick());
	}

	@Test
	void sendToTowerOpensTheTowerForTheSymbol() throws Exception {
		watchListMenu("AAPL", "Send to Tower");
		// shown waits for a ChartTower; its window is the one checked.
		JFrame f = (JFrame) SwingUtilities.getWindowAncestor(shown(ChartTower.class));
		assertEquals("AAPL", f.getTitle());
		// Disposed so the tower window does not stay open for later tests.
		edt(f::dispose);
	}

	@Test
	void turboTraderIsShownFromItsSideBarButton() throws Exception {
		// Found by its dock id "turbotrader"; orElseThrow fails when no such frame exists.
		WebDockableFrame turbo = find(cc, WebDockableFrame.class).stream().filter(f -> "turbotrader".equals(f.getId())).findFirst().orElseThrow();
		assertTrue(turbo.isMinimized(), "minimised in the default layout");
		edt(() -> button(cc, "Turbo Trader").doClick());
		// The side-bar click must end with the frame's TurboTraderPanel showing.
		await("Turbo Trader shown", () -> find(turbo, TurboTraderPanel.class).get(0).isShowing());
	}

	@Test
	void turboTraderTitlesItsSellLimitButtonsSell() {
		TurboTable t = find(cc, TurboTable.class).get(0);
		// convertColumnIndexToView maps the model column SELLLIMITBUTTON to its view position, so
		// the header is checked even when columns have been moved.
		assertEquals("Sell", t.getColumnName(t.convertColumnIndexToView(TurboColumns.SELLLIMITBUTTON)));
	}

	@Test
	void rememberedOptionOrderIsReadBackAfterARestart() throws Exception {
		HorizontalOptionTicket ot = find(cc, HorizontalOptionTicket.class).get(0);
		edt(() -> button(ot, "CLEAR").doClick());
		// A call from the grid's series, sent as the grid sends it (Jackson JSON of the contract).
		List<OptionContract> calls = Util.loadOptionSeries("SPY").getContracts().values().stream()
				.filter(c -> c.isCall() && !c.isFake()).collect(Collectors.toList());
		// The middle call, serialized the way the grid sends a contract.
		String json = new ObjectMapper().writeValueAsString(calls.get(calls.size() / 2));
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, json);
		// the leg's row and its limit price are shown (on the event thread, after the leg is in)
		await("leg in the option ticket", () -> ot.getLegsFromTicket().size() == 1
				&& onEdt(() -> find(ot, JSpinner.class).stream().anyMatch(s -> s.getValue() instanceof Double && (Double) s.getValue() > 0)));
		// Count before SEND; the record at that index is taken to be the one this send adds.
		int remembered = RememberOrdersUtil.getOrders().size();
		edt(() -> button(ot, "SEND").doClick());
		// Yields the record once the list has grown, and null until then so await keeps polling.
		RememberOrderRecord r = await("the sent order remembered", () -> RememberOrdersUtil.getOrders().size() > remembered
				? RememberOrdersUtil.getOrders().get(remembered) : null);
		edt(() -> button(ot, "Order History").doClick());
		RememberOrderPanel history = shown(RememberOrderPanel.class);
		// Save in the Order History window stores the remembered orders, which the restarted JVM
		// then reads.
		edt(() -> button(history, "Save").doClick());
		edt(() -> SwingUtilities.getWindowAncestor(history).dispose());
		// The child prints one "REMEMBERED symbol name xsize" line per record; the sent record's
		// line must be among them.
		assertTrue(restart().contains("REMEMBERED " + r.getSymbol() + " " + r.getName() + " x" + r.getSize()), r.getName());
	}

	/** Runs the program's start again in a new JVM (main below) and returns what it printed. */
	static String restart() throws Exception {
		// The running JVM's own launcher, or plain "java" when the process info does not report
		// one.
		List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java")));
		// Copies the --add-opens arguments so the child gets the same module access as this JVM.
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("--add-opens")).collect(Collectors.toList()));
		// Passes every system property ending in ".url" as -D, so the child talks to the same
		// servers as this run.
		System.getProperties().stringPropertyNames().stream().filter(k -> k.endsWith(".url")).forEach(k -> cmd.add("-D" + k + "=" + System.getProperty(k)));
		// Prefers Surefire's test class path and falls back to java.class.path; the main class to
		// run is this test class.
		cmd.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				SendToJobsTest.class.getName()));
		File out = File.createTempFile("restart", ".log");
		out.deleteOnExit();
		// stderr is merged into stdout and both go to the temp file.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// Waits up to 60 s; destroyForcibly then ends a child that is still running, and done
		// false fails the check below.
		boolean done = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(done, "restart finished");
		// ISO-8859-1 decodes any byte sequence, so odd output bytes cannot make the read fail.
		return Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
	}

	/** The restart: the settings and Util.start as the Command Center starts, then the remembered orders. */
	public static void main(String[] args) {
		// Settings are loaded before Util.start, the same order the Command Center uses, and only
		// then are the remembered orders read.
		Util.userSettings.loadSettings();
		Util.start();
		for (RememberOrderRecord r : RememberOrdersUtil.getOrders())
			System.out.println("REMEMBERED " + r.getSymbol() + " " + r.getName() + " x" + r.getSize());
		// Exits at once so the parent's waitFor returns.
		System.exit(0);
	}
}
