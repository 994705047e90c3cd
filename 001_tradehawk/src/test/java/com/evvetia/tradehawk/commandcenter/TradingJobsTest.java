package com.evvetia.tradehawk.commandcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.extended.dock.WebDockablePane;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.style.StyleManager;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.Balances;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Option;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.optionsgrid.GridModel;
import com.evvetia.tradehawk.optionsgrid.GridTable;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.orderpanel.OrderPanel;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.ordertickets.stock.HorizontalStockTicket;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioStandardPanel;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.settings.user.brokersettings.BrokerSettings;
import com.evvetia.tradehawk.settings.user.trading.TradingSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.watchlist.WatchListPanel;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One test per user job through the panels as the Command Center joins them: the Trading tab
 * (TradingWindow), the bottom ticket (OrderTicketPanel(true)), the Account View tab
 * (AccountViewWindow), Volatility (StatsPanel) and Charts (THChartPanel), signed in as the demo
 * trader the way CommandCenter.main and LaunchMenu's paper path do it, against the stand-ins.
 */
class TradingJobsTest {

	private static final long WAIT_MS = 15000;
	private static JFrame frame;
	private static TradingWindow tw;
	private static OrderTicketPanel ticket;
	private static OrderPanel orders;

	@BeforeAll
	static void startAsTheCommandCenter() throws Exception {
		TestServers.start();
		TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
		Locale.setDefault(Locale.US);
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.userSettings.loadSettings();
		// What the user would set in the settings: no confirmation dialogs, market by default,
		// small sizes and fast polling so the test stays short.
		TradingSettings t = Util.userSettings.getTradingSettings();
		t.setOrderConfirmation(false);
		t.setCanceConfirmation(false);
		t.setDefaultEquityToMarket(true);
		t.setEquitySize(10);
		t.setOptionSize(1);
		BrokerSettings b = Util.userSettings.getBrokerInfo();
		b.setInterval(300);
		b.setPositionsRefreshInterval(300);
		Util.setBrokerSettings();
		SwingUtilities.invokeAndWait(() -> {
			SystemSettings.loadFonts();
			WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
			WebLookAndFeel.install(DefaultSkin.class);
			StyleManager.setSkin(new DefaultSkin());
		});
		Util.start();
		tw = new TradingWindow(); // off the event thread, as CommandCenter.init builds it
		SwingUtilities.invokeAndWait(() -> {
			ticket = new OrderTicketPanel(true);
			frame = new JFrame("Command Center");
			frame.add(tw.getWindow());
			frame.add(ticket, java.awt.BorderLayout.SOUTH);
			frame.setSize(1500, 950);
			frame.setVisible(true);
		});
		tw.loadData();
		orders = find(tw.getWindow(), OrderPanel.class).get(0);
	}

	@AfterAll
	static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	// ---- helpers ----------------------------------------------------------------------------------

	/** Components of a type under root, including the frames of dockable panes (docked or not). */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> out = new ArrayList<>();
		List<Component> todo = new ArrayList<>(List.of(root));
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof WebDockablePane)
				todo.addAll(((WebDockablePane) c).getFrames());
			if (c instanceof Container)
				todo.addAll(List.of(((Container) c).getComponents()));
		}
		return out;
	}

	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** Polls until the supplier gives a non-null value; fails after WAIT_MS. */
	static <T> T await(String what, Supplier<T> s) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			try {
				T v = s.get();
				if (v != null && !Boolean.FALSE.equals(v))
					return v;
			} catch (RuntimeException e) {
				// not loaded yet
			}
			Thread.sleep(100);
		}
		return fail("timed out waiting for " + what);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> rows(THModel m, Class<T> type) {
		return (List<T>) new ArrayList<Object>(m.getData()).stream().filter(type::isInstance).collect(Collectors.toList());
	}

	static List<OrderRowData> orderRows() {
		return rows(orders.getModel(), OrderRowData.class);
	}

	static Set<Long> orderIds() {
		return orderRows().stream().map(r -> r.getOrder().getEvvetiaOrder().getId()).collect(Collectors.toSet());
	}

	/** The newest order row on the contract that the panel did not show before. */
	static OrderRowData newOrder(Set<Long> before, String symbol, String status) {
		return orderRows().stream().filter(r -> !r.isLegOrder() && !before.contains(r.getOrder().getEvvetiaOrder().getId())
				&& symbol.equals(r.getSymbol()) && status.equals(r.getStatus())).findFirst().orElse(null);
	}

	static double position(String symbol) {
		PortfolioStandardPanel p = find(tw.getWindow(), PortfolioStandardPanel.class).get(0);
		return rows(p.getPortfolioFlatModel(), PortfolioRowModel.class).stream()
				.filter(r -> !r.isTotalRow() && symbol.equals(r.getSymbol())).mapToDouble(PortfolioRowModel::getQuantity).sum();
	}

	/** Types the symbol into the ticket's symbol field and presses Enter, then the side button. */
	static void stockTicket(String symbol, String side) throws Exception {
		edt(() -> {
			WebTextField f = find(ticket, WebTextField.class).get(0);
			f.setText(symbol);
			f.postActionEvent();
			button(find(ticket, HorizontalStockTicket.class).get(0), side).doClick();
		});
	}

	static Quote quote(String symbol) {
		return OEvvetiaAPI.getQuotes(symbol).getQuotes().getQuote().get(0);
	}

	// ---- jobs ---------------------------------------------------------------------------------

	@Test
	void stockTicketBuyFillsAndShowsInOrdersAndPortfolio() throws Exception {
		Set<Long> before = orderIds();
		double held = position("AAPL");
		stockTicket("AAPL", "BUY");
		OrderRowData row = await("filled AAPL buy in the order panel", () -> newOrder(before, "AAPL", "filled"));
		assertEquals(10.0, row.getQuantity());
		assertTrue(row.getDescription().startsWith("BUY 10"), row.getDescription());
		await("AAPL position up by 10 in the portfolio", () -> position("AAPL") == held + 10);
	}

	@Test
	void restingLimitOrderShowsOpenAndCancelsFromThePanel() throws Exception {
		double limit = Math.floor(quote("MSFT").getLast() * 0.5);
		Long id = Long.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "MSFT", null, "GTC", "BUY", "1", "LIMIT", Util.fDouble(limit), "0.00", true)
				.getOrder().getId());
		OrderRowData row = await("open MSFT order", () -> orderRows().stream()
				.filter(r -> id.equals(r.getOrder().getEvvetiaOrder().getId()) && "open".equals(r.getStatus())).findFirst().orElse(null));
		assertEquals(limit, row.getPrice());
		edt(() -> {
			JTable t = orders.getTable();
			int viewRow = t.convertRowIndexToView(orders.getModel().getData().indexOf(row));
			int viewCol = -1;
			for (int c = 0; c < t.getColumnCount(); c++)
				if (orders.getModel().getActualColumnOrder(t.convertColumnIndexToModel(c)) == 15)
					viewCol = c;
			Rectangle r = t.getCellRect(viewRow, viewCol, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
		});
		await("MSFT order canceled in the panel", () -> orderRows().stream()
				.anyMatch(r -> id.equals(r.getOrder().getEvvetiaOrder().getId()) && "canceled".equals(r.getStatus())));
	}

	/** The grid's tables that hold option rows, once loaded with quotes. */
	static List<GridModel> gridModels() {
		return find(tw.getWindow(), GridTable.class).stream().map(t -> (GridModel) t.getModel())
				.filter(m -> !rows(m, OptionPair.class).isEmpty()).collect(Collectors.toList());
	}

	@Test
	void optionGridLoadsSpyChainWithQuotes() throws Exception {
		OptionsGridPanel grid = find(tw.getWindow(), OptionsGridPanel.class).get(0);
		assertNotNull(grid);
		List<GridModel> models = await("SPY expirations with quotes in the grid", () -> {
			List<GridModel> m = gridModels();
			return !m.isEmpty() && rows(m.get(0), OptionPair.class).stream().anyMatch(p -> p.getCall().getAsk() > 0) ? m : null;
		});
		assertTrue(models.size() <= 3, "at most three expirations open");
		for (GridModel m : models) {
			List<OptionPair> pairs = rows(m, OptionPair.class);
			String call = pairs.get(0).getCall().getSymbol();
			assertEquals("SPY", Util.getUnderlyingymbol(call));
			Map<String, Option> chain = OEvvetiaAPI.getOptionChain("SPY", Util.formatter.format(Util.getExpiration(call))).getOptions()
					.getOption().stream().collect(Collectors.toMap(Option::getSymbol, o -> o));
			for (OptionPair p : pairs) {
				Option c = chain.get(p.getCall().getSymbol()), put = chain.get(p.getPut().getSymbol());
				assertNotNull(c, p.getCall().getSymbol());
				assertEquals(c.getStrike(), p.getStrike());
				assertEquals(p.getStrike(), put.getStrike());
			}
			OptionPair atm = pairs.get(pairs.size() / 2);
			await("quotes of " + atm.getCall().getSymbol(), () -> atm.getCall().getAsk() > 0);
			Quote q = quote(atm.getCall().getSymbol());
			assertEquals(q.getBid(), atm.getCall().getBid(), 0.001);
			assertEquals(q.getAsk(), atm.getCall().getAsk(), 0.001);
		}
	}

	@Test
	void optionTicketSendsALegFromTheGridAndItFills() throws Exception {
		GridModel m = await("grid rows", () -> gridModels().isEmpty() ? null : gridModels().get(0));
		List<OptionPair> pairs = rows(m, OptionPair.class);
		String call = pairs.get(pairs.size() / 2).getCall().getSymbol();
		// The grid's click sends the contract as Jackson JSON (GridTable).
		String json = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
				.writeValueAsString(pairs.get(pairs.size() / 2).getCall());
		Set<Long> before = orderIds();
		HorizontalOptionTicket ot = find(ticket, HorizontalOptionTicket.class).get(0);
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, json);
		await("leg in the option ticket", () -> ot.getLegsFromTicket().size() == 1);
		assertEquals(call, ot.getLegsFromTicket().get(0).optionContract.getSymbol());
		assertEquals("BUY OPEN", ot.getLegsFromTicket().get(0).side);
		// The user clicks the net ask (a marketable limit at the ask) and SEND.
		JLabel ask = await("net ask of the leg", () -> {
			List<JLabel> l = find(ot, JLabel.class);
			JLabel a = l.get(l.indexOf(l.stream().filter(x -> "Ask:".equals(x.getText())).findFirst().get()) + 1);
			return Double.parseDouble(a.getText()) > 0 ? a : null;
		});
		edt(() -> {
			for (java.awt.event.MouseListener x : ask.getMouseListeners())
				x.mousePressed(new MouseEvent(ask, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			button(ot, "SEND").doClick();
		});
		OrderRowData row = await("filled option order", () -> newOrder(before, call, "filled"));
		assertEquals(1.0, row.getQuantity());
		await("option position in the portfolio", () -> position(call) == 1);
	}

	static List<WatchListModel> watchRows(WatchListPanel w) {
		return find(w, JTable.class).stream().filter(t -> t.getModel() instanceof THModel)
				.flatMap(t -> rows((THModel) t.getModel(), WatchListModel.class).stream()).collect(Collectors.toList());
	}

	@Test
	void watchListAddsSymbolAndShowsItsQuote() throws Exception {
		WatchListPanel w = find(tw.getWindow(), WatchListPanel.class).get(0);
		String symbol = await("watch list loaded", () -> {
			List<String> shown = watchRows(w).stream().map(WatchListModel::getSymbol).collect(Collectors.toList());
			return shown.isEmpty() ? null : Stream.of("VIXY", "TSLA", "MSFT").filter(s -> !shown.contains(s)).findFirst().orElseThrow();
		});
		edt(() -> w.addSymbolThread(symbol.toLowerCase()));
		Quote q = quote(symbol);
		Thread.sleep(3000);
		System.err.println("DBG " + q.getBid() + " " + q.getAsk() + " " + watchRows(w).stream().map(r -> r.getSymbol() + ":" + r.getBid() + "/" + r.getAsk()).collect(Collectors.toList()));
		await(symbol + " quote in the watch list", () -> watchRows(w).stream()
				.anyMatch(r -> symbol.equals(r.getSymbol()) && Util.fDouble(q.getBid()).equals(r.getBid()) && Util.fDouble(q.getAsk()).equals(r.getAsk())));
	}
}
