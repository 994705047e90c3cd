/*
 * Runs one user job per test against the running Command Center: components are found with the
 * DemoStart helpers, acted on on the event thread, and polled with await until the panels agree
 * with what the broker API reports. The @BeforeAll starts or reuses the shared application and
 * caches its trading window, bottom ticket and order panel in static fields, so every test sees
 * what earlier tests left: orders, positions, settings and prices moved by prints. Tests that move
 * a price, a setting or the default time zone put it back in finally blocks. Helpers snapshot
 * order ids before an action so that newOrder finds only rows that appear after it, and open
 * charts, trailing stops and strategies the way the user does. A few tests call calculation
 * classes directly on hand-built data.
 */
package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.*;

import org.jfree.chart.ChartPanel;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart.plot.*;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.WebCheckBoxList;
import com.alee.laf.label.WebLabel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.accountview.AccountPanelFull;
import com.evvetia.tradehawk.accountview.AccountUtil;
import com.evvetia.tradehawk.charts.THChart;
import com.evvetia.tradehawk.charts.ChartIntervals;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.data.THOHLC;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.indicators.upper.IndicatorIchimoku;
import com.evvetia.tradehawk.charts.indicators.panel.IndicatorSelectionPanel;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.indicators.custom.safedaytrading.HeikinAshiCandles;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.costBasis.CostBasisPanel;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.Balances;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.OEvvetiaAccountBalances_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.OEvvetiaAccountHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.OEvvetiaAccountPositions_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.optionChains.Option;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.history.HistoryPanel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.optionsgrid.ExpirationsPanel;
import com.evvetia.tradehawk.optionsgrid.GridModel;
import com.evvetia.tradehawk.optionsgrid.GridTable;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.orderpanel.OrderPanel;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.ordertickets.preview.OrderPreviewPanel;
import com.evvetia.tradehawk.ordertickets.stock.HorizontalStockTicket;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioStandardPanel;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.stockstats.ImpliedDensityPanel;
import com.evvetia.tradehawk.stockstats.InterpolatedVolCurve3D;
import com.evvetia.tradehawk.stockstats.StatsPanel;
import com.evvetia.tradehawk.stockstats.TermStructurePanel;
import com.evvetia.tradehawk.strategies.StrategiesOrderPanel;
import com.evvetia.tradehawk.strategies.StrategiesPanel;
import com.evvetia.tradehawk.strategies.StrategyCalculations;
import com.evvetia.tradehawk.strategies.StrategyCalculationsTest;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.watchlist.WatchListPanel;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;

/**
 * One test per user job through the panels of the Command Center as the demo quick start (CommandCenter.main)
 * builds it: the Trading tab (with the portfolio's trailing stop), the bottom ticket, the Account View, Volatility,
 * Charts and Strategies tabs.
 */
class TradingJobsTest {

	/**
	 * Shared by all tests; DemoStart.start returns the same instance on every call in the JVM, so
	 * state carries over between tests and between test classes.
	 */
	private static CommandCenter cc;
	/**
	 * Its window holds the order panel, portfolio, option grid and watch list that most tests
	 * search.
	 */
	private static TradingWindow tw;
	/**
	 * The first order ticket under the Command Center; its stock and option tickets are found
	 * under it.
	 */
	private static OrderTicketPanel ticket;
	/**
	 * The order panel of the trading window; orderRows, orderRow and newOrder read its model.
	 */
	private static OrderPanel orders;

	/**
	 * Runs once before any test in the class, so the cached components must stay in place for the
	 * whole run.
	 */
	@BeforeAll
	static void demoQuickStart() throws Exception {
		cc = DemoStart.start();
		tw = cc.getTw();
		ticket = find(cc, OrderTicketPanel.class).get(0);
		orders = find(tw.getWindow(), OrderPanel.class).get(0);
	}

	/** Selects the tab with this title, as the user does (Charts and Volatility load on their first selection). */
	static void tab(String title) throws Exception {
		// Runs on the event thread because selecting a tab builds or shows its panels; the first
		// tabbed pane under the Command Center is the main tab strip.
		edt(() -> {
			JTabbedPane tabs = find(cc, JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
		});
	}

	/**
	 * rows keeps only OrderRowData entries, so other row kinds in the model are ignored.
	 */
	static List<OrderRowData> orderRows() { return rows(orders.getModel(), OrderRowData.class); }

	/**
	 * Taken before an action, so newOrder can tell which rows appeared after it.
	 */
	static Set<Long> orderIds() {
		return orderRows().stream().map(r -> r.getOrder().getEvvetiaOrder().getId()).collect(Collectors.toSet());
	}

	/** The order's row as the panel holds it now: the panel builds new rows on each refresh. */
	static OrderRowData orderRow(Long id) {
		// Gives null while the order is not listed, which await treats as not ready yet.
		return orderRows().stream().filter(r -> id.equals(r.getOrder().getEvvetiaOrder().getId())).findFirst().orElse(null);
	}

	/** The newest order row on the contract that the panel did not show before. */
	static OrderRowData newOrder(Set<Long> before, String symbol, String status) {
		// Leg rows are skipped, so a multi-leg order is counted once; the first match in model
		// order is returned, or null, which keeps await polling.
		return orderRows().stream().filter(r -> !r.isLegOrder() && !before.contains(r.getOrder().getEvvetiaOrder().getId())
				&& symbol.equals(r.getSymbol()) && status.equals(r.getStatus())).findFirst().orElse(null);
	}

	/**
	 * Sums the quantity of every non-total row of the symbol in the flat model, so several rows
	 * add up and a symbol without a row gives 0.
	 */
	static double position(String symbol) {
		PortfolioStandardPanel p = find(tw.getWindow(), PortfolioStandardPanel.class).get(0);
		return rows(p.getPortfolioFlatModel(), PortfolioRowModel.class).stream()
				.filter(r -> !r.isTotalRow() && symbol.equals(r.getSymbol())).mapToDouble(PortfolioRowModel::getQuantity).sum();
	}

	/** What the broker holds, to compare the panel against. */
	static double held(String symbol) {
		// No positions at all gives 0, the same as position gives for a missing row, so the two
		// can be compared directly.
		OEvvetiaAccountPositions_Rec rec = OEvvetiaAPI.getAccountPositions(Util.getAccount());
		return rec.getPositions() == null ? 0 : rec.getPositions().getPosition().stream().filter(p -> symbol.equals(p.getSymbol()))
				.mapToDouble(Position::getQuantity).sum();
	}

	/** Types the symbol into the ticket's symbol field and presses Enter, then the side button. */
	static void stockTicket(String symbol, String side) throws Exception {
		// Both steps run in one event-thread task, so the side button acts on the ticket after it
		// has switched to the symbol.
		edt(() -> {
			enter(ticket, symbol);
			button(find(ticket, HorizontalStockTicket.class).get(0), side).doClick();
		});
	}

	// ---- jobs ---------------------------------------------------------------------------------

	@Test
	void demoQuickStartSignsInTheDemoTraderOnPaper() throws Exception {
		// start deletes the email file before main runs, so this reads what the quick start itself
		// wrote.
		assertEquals("demo.trader@mail.example", Util.getEmail("email.txt"));
		assertTrue(Util.isPaperTrading);
		assertEquals("VA00000001", Util.getAccount());
		// The tab titles must match in this exact order.
		assertEquals(List.of("Trading", "Account View", "What if", "Charts", "Volatility", "Strategies"), tabs(cc));
		Balances b = OEvvetiaAPI.getAccountBalances("VA00000001").getBalances();
		// await, because the header fills in only after the balances request returns.
		await("the demo account's equity in the header", () -> find(cc, JLabel.class).stream().anyMatch(l -> Util.toCourency(b.getTotalEquity()).equals(l.getText())));
	}

	@Test
	void restingLimitOrderShowsOpenAndCancelsFromThePanel() throws Exception {
		// Half of last, floored, puts the buy limit far under the market so it stays open, e.g. a
		// last of 411.20 gives 205.
		double limit = Math.floor(quote("MSFT").getLast() * 0.5);
		Long id = Long.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "MSFT", null, "GTC", "BUY", "1", "LIMIT", Util.fDouble(limit), "0.00", true)
				.getOrder().getId());
		// The Optional maps a row that is not open yet to null, so await keeps polling.
		OrderRowData row = await("open MSFT order", () -> Optional.ofNullable(orderRow(id)).filter(r -> "open".equals(r.getStatus())).orElse(null));
		assertEquals(limit, row.getPrice());
		// Model column 15, by the model's own column order, is the cell that cancels; press maps
		// it to the view column, so a reordered table still hits it.
		edt(() -> press(orders.getTable(), orderRow(id), orders.getModel()::getActualColumnOrder, 15));
		// orderRow is looked up on each poll because the panel replaces its rows on every refresh.
		await("MSFT order canceled in the panel", () -> "canceled".equals(orderRow(id).getStatus()));
	}

	@Test
	void stopLimitOrderDetailsShowTheStopUnderStopPriceAndTheLimitUnderPrice() throws Exception {
		// The stop is twice the last, floored, and the limit one above it, e.g. a last of 101.70
		// gives 203 and 204, so the buy stop is not triggered while the details are read.
		double stop = Math.floor(quote("MSFT").getLast() * 2), limit = stop + 1;
		// sendOrderSimple takes the stop first, then the limit
		Long id = Long.valueOf(OEvvetiaAPI.sendOrderSimple("FALSE", "MSFT", null, "GTC", "BUY", "1", "STOP LIMIT", Util.fDouble(stop), Util.fDouble(limit), true)
				.getOrder().getId());
		await("open MSFT stop limit", () -> "open".equals(orderRow(id).getStatus()));
		tab("Trading");
		// Model column 16 opens the row's menu, from which Details is picked.
		edt(() -> press(orders.getTable(), orderRow(id), orders.getModel()::getActualColumnOrder, 16));
		// false makes pick click on the event thread and wait, since Details opens a panel rather
		// than a blocking dialog.
		pick(shown("Details"), false);
		JPanel details = shown(com.evvetia.tradehawk.orderpanel.DetailsPanel.class);
		// the value sits two grid columns right of its caption
		java.util.function.Function<String, String> value = caption -> onEdt(() -> {
			// The lookup runs in onEdt; get() throws when the caption or its value is missing,
			// which fails the assertion that calls it.
			JLabel c = find(details, JLabel.class).stream().filter(l -> caption.equals(l.getText())).findFirst().get();
			java.awt.GridBagLayout g = (java.awt.GridBagLayout) c.getParent().getLayout();
			return find(c.getParent(), JLabel.class).stream().filter(l -> g.getConstraints(l).gridx == g.getConstraints(c).gridx + 2
					&& g.getConstraints(l).gridy == g.getConstraints(c).gridy).findFirst().get().getText();
		});
		assertEquals(Util.fDouble(stop), value.apply("Stop Price:"));
		assertEquals(Util.fDouble(limit), value.apply("Price:"));
		// The dialog is closed and the order deleted so later tests do not find them.
		edt(() -> SwingUtilities.getWindowAncestor(details).dispose());
		OEvvetiaAPI.deleteOrder(Util.getAccount(), id);
	}

	/** The grid's tables that hold option rows, once loaded with quotes. */
	static List<GridModel> gridModels() {
		// Grid tables with no option pairs, such as an expiration still loading, are left out.
		return find(tw.getWindow(), GridTable.class).stream().map(t -> (GridModel) t.getModel())
				.filter(m -> !rows(m, OptionPair.class).isEmpty()).collect(Collectors.toList());
	}

	@Test
	void optionGridLoadsSpyChainWithQuotes() throws Exception {
		// The message dispatcher tells the grid to load the symbol, as a user's request does.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_LOAD_SYMBOL, "SPY");
		List<GridModel> models = await("SPY expirations with quotes in the grid", () -> {
			List<GridModel> m = gridModels();
			// Polling ends only when every loaded table holds calls on this underlying alone and
			// at least one call has an ask above 0; otherwise it returns null.
			return !m.isEmpty() && m.stream().allMatch(g -> rows(g, OptionPair.class).stream()
					.allMatch(p -> Util.getUnderlyingymbol(p.getCall().getSymbol()).equals("SPY"))
					&& rows(g, OptionPair.class).stream().anyMatch(p -> p.getCall().getAsk() > 0)) ? m : null;
		});
		// The grid opens no more than three expirations at once.
		assertTrue(models.size() <= 3, "at most three expirations open");
		List<String> dates = OEvvetiaAPI.getOptionExpirations("SPY").getExpirations().getDate();
		ExpirationsPanel strip = find(tw.getWindow(), ExpirationsPanel.class).get(0);
		// The strip must list each expiration the API returns, in the same order, formatted with
		// Util.formatter.
		assertEquals(dates, strip.getExpirations().stream().map(e -> Util.formatter.format(e.getExp())).collect(Collectors.toList()));
		for (GridModel m : models) {
			List<OptionPair> pairs = rows(m, OptionPair.class);
			// The expiration comes from the first call's symbol and is formatted to request that
			// chain.
			String exp = Util.formatter.format(Util.getExpiration(pairs.get(0).getCall().getSymbol()));
			Map<String, Option> chain = OEvvetiaAPI.getOptionChain("SPY", exp).getOptions()
					.getOption().stream().collect(Collectors.toMap(Option::getSymbol, o -> o));
			for (OptionPair p : pairs) {
				Option c = chain.get(p.getCall().getSymbol()), put = chain.get(p.getPut().getSymbol());
				assertNotNull(c, p.getCall().getSymbol());
				assertEquals(c.getStrike(), p.getStrike());
				assertEquals(p.getStrike(), put.getStrike());
			}
			// The middle row, e.g. row 10 of 21, is used as the strike near the money.
			OptionPair atm = pairs.get(pairs.size() / 2);
			await("quotes of " + atm.getCall().getSymbol(), () -> atm.getCall().getAsk() > 0);
			Quote q = quote(atm.getCall().getSymbol());
			// option quotes decay with the clock between the grid's load and this request: a cent or two
			assertEquals(q.getBid(), atm.getCall().getBid(), 0.021);
			assertEquals(q.getAsk(), atm.getCall().getAsk(), 0.021);
		}
	}

	@Test
	void optionTicketSendsALegFromTheGridAndItFills() throws Exception {
		// Waits for the first grid table with rows, whichever test loaded the grid.
		GridModel m = await("grid rows", () -> gridModels().isEmpty() ? null : gridModels().get(0));
		List<OptionPair> pairs = rows(m, OptionPair.class);
		String call = pairs.get(pairs.size() / 2).getCall().getSymbol();
		// The grid's click sends the contract as Jackson JSON (GridTable).
		String json = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
				.writeValueAsString(pairs.get(pairs.size() / 2).getCall());
		// Taken before the order, so newOrder and the position check see only what this order
		// adds.
		Set<Long> before = orderIds();
		double held = held(call);
		HorizontalOptionTicket ot = find(ticket, HorizontalOptionTicket.class).get(0);
		// The buy-leg message carries the contract JSON and adds one leg to the option ticket.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, json);
		await("leg in the option ticket", () -> ot.getLegsFromTicket().size() == 1);
		assertEquals(call, ot.getLegsFromTicket().get(0).optionContract.getSymbol());
		assertEquals("BUY OPEN", ot.getLegsFromTicket().get(0).side);
		// The user clicks the net ask (a marketable limit at the ask) and SEND.
		JLabel ask = await("net ask of the leg", () -> {
			List<JLabel> l = find(ot, JLabel.class);
			// The value is the label that follows "Ask:" in the order find returns; a label that
			// does not parse throws, and await retries.
			JLabel a = l.get(l.indexOf(l.stream().filter(x -> "Ask:".equals(x.getText())).findFirst().get()) + 1);
			return Double.parseDouble(a.getText()) > 0 ? a : null;
		});
		// The listeners are called directly rather than through dispatch; SEND runs in the same
		// task, so the ask the click set is the price sent.
		edt(() -> {
			for (java.awt.event.MouseListener x : ask.getMouseListeners())
				x.mousePressed(new MouseEvent(ask, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			button(ot, "SEND").doClick();
		});
		OrderRowData row = await("filled option order", () -> newOrder(before, call, "filled"));
		assertEquals(1.0, row.getQuantity());
		// The broker holding taken before the order plus the one contract must equal the
		// portfolio's quantity.
		await("option position in the portfolio", () -> position(call) == held + 1);
		// The preview of 3 of the put: Max Profit is their worth with SPY at 0, strike x 100 x 3, less the order cost.
		var put = pairs.get(pairs.size() / 2).getPut();
		// The option size is read when a leg is added; it goes back to 1 once the preview is open.
		Util.userSettings.getTradingSettings().setOptionSize(3);
		// CLEAR empties the ticket so only the put leg follows.
		edt(() -> button(ot, "CLEAR").doClick());
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, new ObjectMapper().writeValueAsString(put));
		// onEdt inside await: get(0) throws on an empty ticket, and await retries until the put
		// with a size of 3 is shown.
		await("3 of the put in the ticket", () -> onEdt(() -> ot.getLegsFromTicket().get(0).optionContract.isPut()
				&& find(ot, JSpinner.class).stream().anyMatch(s -> s.getValue().equals(3))));
		edt(() -> button(ot, "Preview").doClick());
		OrderPreviewPanel preview = shown(OrderPreviewPanel.class);
		List<String> l = labels(preview);
		Util.userSettings.getTradingSettings().setOptionSize(1);
		// Commas are stripped before parsing. Worked example: a strike of 500 and an order cost of
		// 1,230.00 give an expected Max Profit of 150,000 - 1,230 = 148,770.
		assertEquals(put.getStrike() * 300 - Double.parseDouble(l.get(l.indexOf("Order Cost") + 1).replace(",", "")),
				Double.parseDouble(l.get(l.indexOf("Max Profit") + 1).replace(",", "")), 0.005);
		// 3 of the call vertical (buy this call, sell the next strike's): Max Profit is the strikes' width x 100 x 3 less
		// the order cost, Max Loss the order cost; both bounded, so numbers rather than "Infinity".
		edt(() -> SwingUtilities.getWindowAncestor(preview).dispose());
		// The next row's call is the short leg of the vertical.
		var sell = pairs.get(pairs.size() / 2 + 1).getCall();
		// Two-leg orders take the spread size rather than the option size; it goes back to 1 after
		// the preview opens.
		Util.userSettings.getTradingSettings().setSpreadSize(3);
		edt(() -> button(ot, "CLEAR").doClick());
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, json);
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, new ObjectMapper().writeValueAsString(sell));
		await("3 of the vertical in the ticket", () -> onEdt(() -> ot.getLegsFromTicket().size() == 2
				&& find(ot, JSpinner.class).stream().anyMatch(s -> s.getValue().equals(3))));
		edt(() -> button(ot, "Preview").doClick());
		l = labels(shown(OrderPreviewPanel.class));
		Util.userSettings.getTradingSettings().setSpreadSize(1);
		double cost = Double.parseDouble(l.get(l.indexOf("Order Cost") + 1).replace(",", ""));
		// Worked example: strikes of 500 and 505 and a cost of 450 give (5 x 300) - 450 = 1,050
		// for Max Profit; Max Loss is -450.
		assertEquals((sell.getStrike() - pairs.get(pairs.size() / 2).getStrike()) * 300 - cost,
				Double.parseDouble(l.get(l.indexOf("Max Profit") + 1).replace(",", "")), 0.005);
		assertEquals(-cost, Double.parseDouble(l.get(l.indexOf("Max Loss") + 1).replace(",", "")), 0.005);
	}

	@Test
	void collarFromTheGridSellsTheCallAndBuysThePutBelow() throws Exception {
		GridModel m = await("grid rows", () -> gridModels().isEmpty() ? null : gridModels().get(0));
		OptionPair pair = rows(m, OptionPair.class).get(rows(m, OptionPair.class).size() / 2);
		HorizontalOptionTicket ot = find(ticket, HorizontalOptionTicket.class).get(0);
		// Cleared first, so the legs list holds only the collar's three.
		edt(() -> button(ot, "CLEAR").doClick());
		// Spreads › 3 Legs › Collar on the grid's call: 100 shares bought, that call sold, the put a strike lower bought
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR, new ObjectMapper().writeValueAsString(pair.getCall()));
		// The legs are copied out and the ticket is cleared before the asserts, so the ticket is
		// empty whether or not they pass.
		List<OptionLegRecord> legs = await("the collar in the ticket", () -> onEdt(() -> ot.getLegsFromTicket().size() == 3 ? ot.getLegsFromTicket() : null));
		edt(() -> button(ot, "CLEAR").doClick());
		// Leg order is part of the check: the stock, then the sold call, then the bought put.
		assertEquals("BUY", legs.get(0).side);
		assertTrue(legs.get(1).optionContract.isCall() && legs.get(1).side.startsWith("SELL"), legs.get(1).side + " " + legs.get(1).optionContract.getSymbol());
		assertTrue(legs.get(2).optionContract.isPut() && legs.get(2).side.startsWith("BUY"), legs.get(2).side + " " + legs.get(2).optionContract.getSymbol());
		assertTrue(legs.get(2).optionContract.getStrike() < legs.get(1).optionContract.getStrike());
	}

	@Test
	void watchListOptionWithoutAPositionShowsInTheGridAsABuy() throws Exception {
		GridModel m = await("grid rows", () -> gridModels().isEmpty() ? null : gridModels().get(0));
		OptionPair pair = rows(m, OptionPair.class).get(rows(m, OptionPair.class).size() / 2);
		// a watch list row whose position is not loaded yet, as the watch list's Send to Ticket sends it
		WatchListModel row = new WatchListModel();
		// Only the symbol is set, as for a row whose position has not loaded.
		row.setSymbol(pair.getCall().getSymbol());
		// This Gson writes only fields marked with @Expose, the form the watch list sends.
		String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(row);
		// to the grid alone: through the dispatcher the option ticket's copy of its own legs replaces the grid's at once
		OptionsGridPanel grid = find(tw.getWindow(), OptionsGridPanel.class).get(0);
		// Calling onNewMessage directly reaches the grid alone, without going through the
		// dispatcher.
		grid.onNewMessage(new MessageDispacherQueueItem(MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET, json));
		GridTable t = find(tw.getWindow(), GridTable.class).stream().filter(x -> x.getModel() == m).findFirst().get();
		// the call's spread leg cell (model column 20) shows the leg in the buy style
		String style = onEdt(() -> {
			// The model row of the pair and model column 20 are mapped to view indexes;
			// prepareRenderer gives the styled label the cell would paint.
			int r = t.convertRowIndexToView(m.getData().indexOf(pair)), c = t.convertColumnIndexToView(20);
			return ((WebLabel) t.prepareRenderer(t.getCellRenderer(r, c), r, c)).getStyleId().getId();
		});
		// Clearing runs before the assertion, so the grid drops the leg even when the style is
		// wrong.
		grid.onNewMessage(new MessageDispacherQueueItem(MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED, ""));
		assertEquals(DefaultStyles.strategypositivedata.getId(), style);
	}

	@Test
	void watchListAddsSymbolAndShowsItsQuote() throws Exception {
		WatchListPanel w = find(tw.getWindow(), WatchListPanel.class).get(0);
		// Each table must show as many columns as its model has, so no column is hidden.
		find(w, JTable.class).forEach(t -> assertEquals(t.getModel().getColumnCount(), t.getColumnCount(), "every column shown"));
		String symbol = await("watch list loaded", () -> {
			List<String> shown = tableRows(w, WatchListModel.class).stream().map(WatchListModel::getSymbol).collect(Collectors.toList());
			// Picks the first of the three symbols not yet listed; if all are listed, orElseThrow
			// throws, and await goes on until it times out.
			return shown.isEmpty() ? null : Stream.of("VIXY", "TSLA", "MSFT").filter(s -> !shown.contains(s)).findFirst().orElseThrow();
		});
		// The symbol is given in lower case, while rows are matched by the upper-case symbol, so
		// adding it must bring it to upper case.
		edt(() -> w.addSymbolThread(symbol.toLowerCase()));
		Quote q = quote(symbol);
		// The row holds bid and ask as text, so they are compared in Util.fDouble form.
		await(symbol + " quote in the watch list", () -> tableRows(w, WatchListModel.class).stream()
				.anyMatch(r -> symbol.equals(r.getSymbol()) && Util.fDouble(q.getBid()).equals(r.getBid()) && Util.fDouble(q.getAsk()).equals(r.getAsk())));
	}

	@Test
	void watchListChangePercentIsTakenAgainstThePreviousClose() throws Exception {
		WatchListPanel w = find(tw.getWindow(), WatchListPanel.class).get(0);
		// Rows with an empty or zero previous close are skipped, since the percent divides by it.
		WatchListModel row = await("a watch list row with its previous close", () -> tableRows(w, WatchListModel.class).stream()
				.filter(r -> r.getPreviousClose() != null && !r.getPreviousClose().isEmpty() && Double.parseDouble(r.getPreviousClose()) > 0).findFirst().orElse(null));
		// Worked example: a previous close of 48.20 gives a price of 49.5 and a change of (49.5 -
		// 48.2) / 48.2 x 100, about 2.697%.
		double last = quote(row.getSymbol()).getLast(), prev = Double.parseDouble(row.getPreviousClose()), price = Math.floor(prev) + 1.5;
		print(row.getSymbol(), price);
		try {
			// The same row object is polled, so the panel must update that row in place.
			await("the print's change percent, taken against the previous close, in the watch list", () -> Util.fDouble(price).equals(row.getLastPrice())
					&& Math.abs(row.getChangePercentage() - (price - prev) / prev * 100) < 1e-9);
		} finally {
			// Printing the old last again restores the price for later tests.
			print(row.getSymbol(), last);
		}
	}

	@Test
	void stockTicketBuyAndSellShowInOrdersPortfolioAndAccountView() throws Exception {
		Set<Long> before = orderIds();
		double held = held("VIXY");
		stockTicket("VIXY", "BUY");
		OrderRowData buy = await("filled VIXY buy in the order panel", () -> newOrder(before, "VIXY", "filled"));
		// 10 is the equity size set at start.
		assertEquals(10.0, buy.getQuantity());
		assertTrue(buy.getDescription().startsWith("BUY 10"), buy.getDescription());
		await("VIXY position up by 10 in the portfolio", () -> position("VIXY") == held + 10);
		Set<Long> bought = orderIds();
		stockTicket("VIXY", "SELL"); // a held position makes it a plain SELL
		OrderRowData sell = await("VIXY sold", () -> newOrder(bought, "VIXY", "filled"));
		assertTrue(sell.getDescription().startsWith("SELL 10"), sell.getDescription());
		tab("Account View");
		Component view = cc.getAw().getWindow();
		// Every refresh button, found by its image name, is clicked so history and cost basis load
		// the new trades.
		edt(() -> icon(view, "refresh.png").forEach(AbstractButton::doClick)); // history and cost basis reload
		await("balances as the broker has them", () -> {
			Balances b = OEvvetiaAPI.getAccountBalances(Util.getAccount()).getBalances();
			List<String> shown = labels(view);
			return shown.contains(Util.toCourency(b.getTotalEquity())) && shown.contains(Util.toCourency(b.getTotalCash()));
		});
		// Trade events for the symbol; a sell carries a negative quantity.
		List<Event> trades = tableRows(view, Event.class).stream().filter(e -> "trade".equals(e.getType()) && "VIXY".equals(e.getTrade().getSymbol())).collect(Collectors.toList());
		assertTrue(trades.stream().anyMatch(e -> e.getTrade().getQuantity() == 10), "buy event shown");
		assertTrue(trades.stream().anyMatch(e -> e.getTrade().getQuantity() == -10), "sell event shown");
		ClosedPosition closed = tableRows(view, ClosedPosition.class).stream().filter(c -> "VIXY".equals(c.getSymbol()) && c.getQuantity() == 10).findFirst().orElseThrow();
		// Gain or loss must equal proceeds less cost, to within a cent.
		assertEquals(closed.getProceeds() - closed.getCost(), closed.getGainLoss(), 0.01);

		// the cost-basis chart's running P&L keeps the cents: 2.50 then 10.75 make 13.25
		ClosedPosition older = new ClosedPosition(), newer = new ClosedPosition();
		// Built by hand, so only the gain and the close date matter to createDataset.
		older.setGainLoss(2.50);
		older.setCloseDate("2024-01-02T15:30:00.000Z");
		newer.setGainLoss(10.75);
		newer.setCloseDate("2024-01-03T15:30:00.000Z");
		CostBasisPanel basis = find(view, CostBasisPanel.class).get(0);
		// The list is passed newest first; the second point must be the running total of both,
		// 2.50 + 10.75.
		assertEquals(13.25, basis.createDataset(new ArrayList<>(List.of(newer, older))).getYValue(0, 1), 1e-9);
	}

	@Test
	void historyShowsAnOptionTradesCommissionWithItsCents() throws Exception {
		GridModel m = await("grid rows", () -> gridModels().isEmpty() ? null : gridModels().get(0));
		List<OptionPair> pairs = rows(m, OptionPair.class);
		String call = pairs.get(pairs.size() / 2).getCall().getSymbol();
		double held = held(call);
		// Bought through the API with the option symbol; the stock symbol is taken from it.
		OEvvetiaAPI.sendOrderSimple("FALSE", Util.getStockSymbol(call), call, "DAY", "BUY OPEN", "1", "MARKET", "0.00", "0.00", false);
		// Waits for the broker to hold one more contract, so the trade is in the history before
		// the refresh.
		await("the call bought", () -> held(call) == held + 1);
		tab("Account View");
		HistoryPanel history = find(cc.getAw().getWindow(), HistoryPanel.class).get(0);
		// The panel's first refresh button reloads the history with the new trade.
		edt(() -> icon(history, "refresh.png").get(0).doClick());
		// Matched by option symbol and a quantity of 1, so earlier trades in other contracts are
		// not taken.
		Event trade = await("the call's trade in the history", () -> tableRows(history, Event.class).stream()
				.filter(e -> e.getTrade() != null && call.equals(e.getTrade().getSymbol()) && e.getTrade().getQuantity() == 1).findFirst().orElse(null));
		assertEquals(0.35, trade.getTrade().getCommission(), 1e-9); // the broker's commission on one contract
	}

	@Test
	void historyExportKeepsADescriptionWithACommaInItsColumn() throws Exception {
		tab("Account View");
		HistoryPanel history = find(cc.getAw().getWindow(), HistoryPanel.class).get(0);
		// the paper account's funding, described with a comma as company names often are
		Event funding = await("the funding event", () -> tableRows(history, Event.class).stream().filter(e -> e.getJournal() != null).findFirst().orElse(null));
		// The description is changed only in the row object held in memory, and the finally block
		// puts it back.
		String description = funding.getJournal().getDescription();
		funding.getJournal().setDescription("Funding, paper account");
		Path file = Files.createDirectories(Paths.get("export")).resolve("History.csv"); // the folder and name the export offers
		Files.deleteIfExists(file);
		try {
			// true makes pick click later, because the file chooser is a modal dialog and would
			// block an event-thread task that waits for it.
			pick(icon(history, "export.png").get(0), true);
			choose(file.getFileName().toString());
			edt(() -> { }); // the export writes in the event-thread task that closes the chooser
		} finally {
			funding.getJournal().setDescription(description);
		}
		List<String> lines = Files.readAllLines(file);
		// The row is split on each comma followed by an even number of quote marks, so a comma
		// inside quotes stays in its cell, e.g. a,"b, c",d gives 3 cells; the limit of -1 keeps
		// empty trailing cells.
		String row = lines.stream().filter(l -> l.contains("Funding")).findFirst().orElseThrow();
		// the cells split at the commas outside quotes, as a spreadsheet reads them
		String[] cells = row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
		// The header is split on every comma, and the row must have as many cells as it has.
		assertEquals(lines.get(0).split(",", -1).length, cells.length, row);
		// The description is the fourth column and keeps its quotes.
		assertEquals("\"Funding, paper account\"", cells[3]);
	}

	@Test
	void historyShowsADividendsFractionalShareQuantity() throws Exception {
		tab("Account View");
		HistoryPanel history = find(cc.getAw().getWindow(), HistoryPanel.class).get(0);
		// the broker's history reply with a dividend of a quarter share, read as the panel reads it
		OEvvetiaAccountHistory_Rec rec = OEvvetiaAPI.mapper.readValue("{\"history\":{\"event\":[{\"amount\":12.5,\"date\":\"2024-03-14T00:00:00Z\","
				+ "\"type\":\"dividend\",\"dividend\":{\"description\":\"MSFT Dividend\",\"quantity\":0.25}}]}}", OEvvetiaAccountHistory_Rec.class);
		// The record holds one dividend event with a quantity of 0.25, read by the API's own
		// mapper.
		try {
			String shown = onEdt(() -> {
				// populateAccordionPanel replaces the shown history with this single event, so the
				// table with one row is its table.
				history.populateAccordionPanel(rec);
				JTable t = find(history, JTable.class).stream().filter(x -> x.getModel() instanceof THModel && x.getRowCount() == 1).findFirst().orElseThrow();
				// View column 2 is read through prepareRenderer to get the text the cell paints.
				return ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 2), 0, 2)).getText(); // the Quantity column
			});
			assertEquals("0.25", shown);
		} finally {
			// Refresh brings back the real history for later tests.
			edt(() -> icon(history, "refresh.png").get(0).doClick());
		}
	}

	@Test
	void accountViewKeepsTheCentsAndTakesAMarginBlockWithoutShortStockValue() throws Exception {
		tab("Account View");
		AccountPanelFull panel = find(cc.getAw().getWindow(), AccountPanelFull.class).get(0);
		OEvvetiaAccountBalances_Rec rec = OEvvetiaAPI.getAccountBalances(Util.getAccount());
		// These changes are made only to the local record; updateBalances shows it and nothing
		// goes to the broker.
		rec.getBalances().setStockLongValue(937.32);
		rec.getBalances().setOpenPl(7.49);
		rec.getBalances().getMargin().setStockShortValue(null);
		List<String> shown = onEdt(() -> { panel.updateBalances(rec); return labels(panel); });
		// The amount appears twice, as the Stock legend and as Long Stock Value, and a null short
		// stock value must not stop the update.
		assertEquals(2, Collections.frequency(shown, "$937.32"), "the Stock legend and Long Stock Value: " + shown);
		assertTrue(shown.contains("$7.49"), "Unrealized P/L: " + shown);
	}

	@Test
	void accountViewTakesBalancesWithoutOptionShortValue() throws Exception {
		tab("Account View");
		AccountPanelFull panel = find(cc.getAw().getWindow(), AccountPanelFull.class).get(0);
		OEvvetiaAccountBalances_Rec rec = OEvvetiaAPI.getAccountBalances(Util.getAccount());
		// As in the previous test, the record is local, and a null option short value must not
		// stop the option legend from showing.
		rec.getBalances().setOptionLongValue(412.37);
		rec.getBalances().setOptionShortValue(null);
		List<String> shown = onEdt(() -> { panel.updateBalances(rec); return labels(panel); });
		assertTrue(shown.contains("$412.37"), "the Option legend: " + shown);
	}

	@Test
	void userBalancesKeepTheCentsTheAccountBalancesHave() throws Exception {
		double held = held("VIXY");
		// A small buy changes the stock long value, so both balance calls must report the new
		// figure.
		OEvvetiaAPI.sendOrderSimple("FALSE", "VIXY", null, "DAY", "BUY", "7", "MARKET", "0.00", "0.00", true);
		await("7 VIXY bought", () -> held("VIXY") == held + 7);
		// The user-level balances hold an entry per account; the one for the current account is
		// compared.
		com.evvetia.tradehawk.evvetiaApi.userData.balances.Balances user = OEvvetiaAPI.getUserBalances().getBalances().stream()
				.filter(b -> Util.getAccount().equals(b.getAccountNumber())).findFirst().orElseThrow();
		Balances account = OEvvetiaAPI.getAccountBalances(Util.getAccount()).getBalances();
		// Both values must match to 1e-9, so the cents must survive in both calls.
		assertEquals(account.getStockLongValue(), user.getStockLongValue(), 1e-9);
		assertEquals(account.getMargin().getStockBuyingPower(), user.getMargin().getStockBuyingPower(), 1e-9);
	}

	@Test
	void accountBalancesCallsLeaveNoConnectionOpen() throws Exception {
		// Counted before and after 30 calls; growth of 10 or more sockets fails the test.
		long before = sockets();
		for (int i = 0; i < 30; i++)
			assertNotNull(AccountUtil.API.getAccountBalances(Util.getAccount()));
		assertTrue(sockets() - before < 10, "sockets before " + before + ", after " + sockets());
	}

	/** The sockets this JVM holds open. */
	static long sockets() throws IOException {
		// Needs the Linux /proc file system; each entry there is a link to one open descriptor of
		// this process.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(p -> {
				try {
					return Files.readSymbolicLink(p).toString().startsWith("socket:");
				} catch (IOException gone) {
					return false;
				}
			}).count();
		}
	}

	@Test
	void volatilityWorkshopLoadsSpyHistoryAndShowsItsVolatility() throws Exception {
		tab("Volatility");
		// await, because the workshop is built on the tab's first selection.
		StatsPanel panel = await("the workshop in its tab", () -> find(cc, StatsPanel.class).get(0));
		edt(() -> enter(panel, "spy"));
		// The start date is 700 days back, the same range the panel asks for.
		OEvvetiaHistory_Rec bars = OEvvetiaAPI.getHistory("SPY", "daily", LocalDate.now().minusDays(700).toString()); // as the panel asks
		// The last value of the 30-day series is the newest; times 100 gives the percent a meter
		// shows.
		List<Double> iv30 = new VolatilityMethods().getVolatilityMethods(bars, 30).intraday_vol;
		double expected = iv30.get(iv30.size() - 1) * 100;
		await("SPY in the workshop", () -> find(panel, JLabel.class).stream().anyMatch(l -> "SPY".equals(l.getText())));
		// Any meter plot showing that value within 1e-6 passes, so the panel must use the same
		// bars and method.
		await("30-day volatility of the SPY bars on a meter", () -> find(panel, ChartPanel.class).stream()
				.map(p -> p.getChart().getPlot()).filter(p -> p instanceof MeterPlot).map(p -> ((MeterPlot) p).getDataset().getValue())
				.anyMatch(v -> v != null && Math.abs(v.doubleValue() - expected) < 1e-6));
	}

	@Test
	void volatilityWorkshopClearsTheFieldAfterAnUnknownSymbol() throws Exception {
		tab("Volatility");
		StatsPanel panel = await("the workshop in its tab", () -> find(cc, StatsPanel.class).get(0));
		WebTextField field = find(panel, WebTextField.class).get(0);
		edt(() -> enter(panel, "NOSUCH"));
		// Both the cleared field and the default cursor are read on the event thread in one task.
		await("the field cleared and the wait cursor gone", () -> onEdt(() -> field.getText().isEmpty() && panel.getCursor().getType() == Cursor.DEFAULT_CURSOR));
	}

	@Test
	void volatilitySurfaceLeavesOutAnExpirationThatHasPassed() throws Exception {
		OptionSeries oc = Util.loadOptionSeries("SPY");
		oc.initWithSnapshot();
		// The first expiration is set one minute in the past, as if it expired after the chain
		// loaded.
		oc.getExpirations().get(0).setDateExpiration(new Date(System.currentTimeMillis() - 60000)); // expired after the chain loaded
		// Built on the event thread because it creates Swing components.
		InterpolatedVolCurve3D surface = onEdt(InterpolatedVolCurve3D::new);
		surface.setOc(oc, quote("SPY").getLast());
		XYZPlot plot = (XYZPlot) find(surface, Chart3DPanel.class).get(0).getChart().getPlot();
		// The Z axis counts expirations from 0, so its max is the count still to come minus one,
		// e.g. 8 expirations with one passed give 6.
		assertEquals(oc.getExpirations().size() - 2, plot.getZAxis().getRange().getMax(), 1e-9, "one surface row per expiration still to come");
	}

	@Test
	void termStructureDetailsListTheBoundAndAtmValues() throws Exception {
		// The workshop page with this title must show an "ATM IV: " label once its data loads.
		TermStructurePanel term = find(spyWorkshopPage("Term Structure"), TermStructurePanel.class).get(0);
		await("ATM IV in the term structure details", () -> onEdt(() -> labels(term).stream().anyMatch(t -> t != null && t.startsWith("ATM IV: "))));
	}

	@Test
	void impliedDensityDetailsListEachExpirationOnceAtTheCrosshairs() throws Exception {
		ImpliedDensityPanel density = find(spyWorkshopPage("Implied Distribution"), ImpliedDensityPanel.class).get(0);
		// Waits until each density chart holds two series and the first has points.
		List<XYPlot> plots = await("both densities of the first two expirations", () -> {
			List<XYPlot> p = find(density, ChartPanel.class).stream().map(c -> (XYPlot) c.getChart().getPlot()).collect(Collectors.toList());
			return p.stream().allMatch(x -> x.getDataset().getSeriesCount() == 2 && x.getDataset().getItemCount(0) > 0) ? p : null;
		});
		// the crosshair of the Black Scholes and of the Debit Spread chart on their first points (it locks onto data)
		int expected = onEdt(() -> {
			// For each plot the crosshair is set to the first point's x, and each series holding
			// that x adds one to the count.
			int n = 0;
			for (XYPlot p : plots) {
				p.setDomainCrosshairValue(p.getDataset().getXValue(0, 0));
				for (XYSeries s : (List<XYSeries>) ((XYSeriesCollection) p.getDataset()).getSeries())
					n += s.indexOf(p.getDomainCrosshairValue()) >= 0 ? 1 : 0;
			}
			return n;
		});
		// The details may be drawn after the crosshair moves, so they are awaited first.
		await("the details at the crosshairs", () -> onEdt(() -> labels(density).contains("Likelihood")));
		// The count of "Likelihood" labels must equal the series counted at the crosshairs.
		assertEquals(expected, onEdt(() -> Collections.frequency(labels(density), "Likelihood")), "one detail row per expiration at each crosshair");
	}

	/** The volatility workshop in its tab with SPY entered, on its page of the given title. */
	static StatsPanel spyWorkshopPage(String title) throws Exception {
		// The symbol is entered each time, so the page works whichever test ran before.
		tab("Volatility");
		StatsPanel panel = await("the workshop in its tab", () -> find(cc, StatsPanel.class).get(0));
		edt(() -> enter(panel, "spy"));
		// The workshop's own first tabbed pane holds its pages, selected by title.
		edt(() -> { JTabbedPane pane = find(panel, JTabbedPane.class).get(0); pane.setSelectedIndex(pane.indexOfTab(title)); });
		return panel;
	}

	/** The trader's saved chart (what the chart's own save writes), SPY on daily bars, in its tab. */
	static THChartPanel spyDailyChart() throws Exception {
		// The chart's saved settings are loaded, changed and saved again, so the Charts tab reads
		// them like a user's saved chart.
		ChartSettings saved = new ChartSettings();
		saved.loadSettings();
		saved.setSymbol("SPY");
		saved.setChartIntervalMode(ChartIntervals.DAYS);
		saved.saveSettings();
		tab("Charts");
		return await("the chart in its tab", () -> find(cc, THChartPanel.class).get(0));
	}

	@Test
	void chartLoadsSpyDailyBars() throws Exception {
		THChartPanel chart = spyDailyChart();
		find(find(chart, WatchListPanel.class).get(0), JTable.class).forEach(t -> assertEquals(t.getModel().getColumnCount(), t.getColumnCount(), "every column shown"));
		// Adds master column 7 to the chart watch list's selected columns and sends the column-add
		// message with no payload.
		edt(() -> { Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns().add(Util.userSettings.getChartWatchListSettings().getMasterWatchListColumns().get(7)); Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_ADD, null); }); // Settings › Chart Watch List adds Ask
		// Every table must show all its model's columns, and the last one must be named Ask.
		await("Ask shown at once in the chart's watch list", () -> find(find(chart, WatchListPanel.class).get(0), JTable.class).stream().allMatch(t -> t.getColumnCount() == t.getModel().getColumnCount() && "Ask".equals(t.getColumnName(t.getColumnCount() - 1))));
		Quote q = quote("SPY");
		print("SPY", q.getLast()); // the watch list test moved SPY and back: a trade at its last brings up a panel whose quote snapshot came in late
		// The last price label uses Util.ffDouble, so the comparison uses the same text form.
		await("SPY last price on the chart", () -> find(chart, JLabel.class).stream().anyMatch(l -> Util.ffDouble(q.getLast()).equals(l.getText())));
		edt(() -> { }); // the bars load in the same event-thread task as the labels
		// The history is requested 365 days back, as for the chart's daily bars.
		List<Day> days = OEvvetiaAPI.getHistory("SPY", "daily", LocalDate.now().minusDays(365).toString()).getHistory().getDay();
		// The first subplot of the combined plot is the price pane; its dataset 0 holds the bars.
		XYPlot price = (XYPlot) ((CombinedDomainXYPlot) find(chart, THChart.class).get(0).getChart().getPlot()).getSubplots().get(0);
		OHLCDataset bars = (OHLCDataset) price.getDataset(0);
		int n = bars.getItemCount(0);
		// One bar per day, and the first open and last close must match the history.
		assertEquals(days.size(), n, "one bar per day of history");
		assertEquals(days.get(n - 1).getClose(), bars.getCloseValue(0, n - 1), 0.001);
		assertEquals(days.get(0).getOpen(), bars.getOpenValue(0, 0), 0.001);
	}

	@Test
	void chartRunsNoLineStyleThreadWhileNoLineIsSelected() throws Exception {
		spyDailyChart(); // its new-trade marker dashes its line only while selected
		// The thread name is matched exactly as spelled.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Trade line style updateter".equals(t.getName())), "a line style thread runs");
	}

	@Test
	void heikinAshiCandleAfterABarWithoutPricesOpensFromTheLastPricedBar() {
		// the SafeDay DOT indicator's candles: a minute with no trade (zeros) between two priced bars
		HeikinAshiCandles.Candles c = new HeikinAshiCandles().getHeikinAshiCandles(
				new double[] { 10, 0, 10 }, new double[] { 11, 0, 12 }, new double[] { 9, 0, 9 }, new double[] { 10, 0, 11 }, 2);
		// The candle's open and low come from the priced bars and not from the zero bar.
		assertEquals(10, c.open_candles[0], 1e-9);
		assertEquals(9, c.low_candles[0], 1e-9);
	}

	@Test
	void heikinAshiCandleOpensAtTheMidpointOfThePreviousCandle() {
		// three plain bars: the first candle closes at 10.5 and opens at 10, so the second opens at 10.25
		HeikinAshiCandles.Candles c = new HeikinAshiCandles().getHeikinAshiCandles(
				new double[] { 10, 10, 11 }, new double[] { 11, 12, 13 }, new double[] { 9, 9, 10 }, new double[] { 10, 11, 12 }, 3);
		// The second candle's open is the midpoint of the first candle's open and close.
		assertEquals(10.25, c.open_candles[1], 1e-9);
	}

	@Test
	void heikinAshiChartOpensEachCandleAtThePreviousCandlesMidpoint() throws Exception {
		THChartPanel chart = spyDailyChart();
		XYPlot price = (XYPlot) ((CombinedDomainXYPlot) find(chart, THChart.class).get(0).getChart().getPlot()).getSubplots().get(0);
		// More than three bars are needed so that k - 1 below is a valid index.
		await("SPY daily bars", () -> ((OHLCDataset) price.getDataset(0)).getItemCount(0) > 3);
		edt(() -> button(chart, "Candle").doClick());
		pick(shown("Heikin-Ashi"), false);
		try {
			OHLCDataset ha = (OHLCDataset) price.getDataset(0);
			// The check uses k, the next to last candle, and the one before it, e.g. a previous
			// candle opening at 400 and closing at 404 gives an expected open of 402.
			int k = ha.getItemCount(0) - 2; // the last candle moves with live trades
			assertEquals((ha.getOpenValue(0, k - 1) + ha.getCloseValue(0, k - 1)) / 2, ha.getOpenValue(0, k), 1e-9);
		} finally {
			// The candle type is switched back through the same button and menu item for later
			// tests.
			edt(() -> button(chart, "Heikin-Ashi").doClick());
			pick(shown("Candles"), false);
		}
	}

	@Test
	void chartIndicatorsShowTheLatestBarsValues() throws Exception {
		THChartPanel chartPanel = spyDailyChart();
		THChart chart = await("the chart in its panel", () -> find(chartPanel, THChart.class).get(0));
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getChart().getPlot();
		OHLCDataset bars = (OHLCDataset) ((XYPlot) plot.getSubplots().get(0)).getDataset(0);
		// Over 60 bars is enough for the 34-bar averages of the EXCEL check over five bars, and
		// for the 14-period ADX.
		int n = await("SPY daily bars", () -> bars.getItemCount(0) > 60 ? bars.getItemCount(0) : null);
		// Indicators › Lower: ADX and EXCEL checked, then Update.
		edt(() -> button(chartPanel, "Indicators").doClick());
		IndicatorSelectionPanel popover = shown(IndicatorSelectionPanel.class);
		edt(() -> {
			WebCheckBoxList<?> lower = find(popover, WebCheckBoxList.class).get(0);
			for (int i = 0; i < lower.getModel().getSize(); i++)
				if (List.of("ADX", "EXCEL").contains(((BaseIndicator) ((CheckBoxCellData<?>) lower.getModel().getElementAt(i)).getUserObject()).getName())) {
					lower.setSelectedIndex(i);
					lower.setCheckBoxSelected(i, true);
				}
			button(popover, "Update").doClick();
		});
		// The arrays are filled from the plotted bars, so the expected values use the same data as
		// the chart.
		double[] high = new double[n], low = new double[n], close = new double[n], med = new double[n];
		for (int i = 0; i < n; i++) {
			high[i] = bars.getHighValue(0, i);
			low[i] = bars.getLowValue(0, i);
			close[i] = bars.getCloseValue(0, i);
			med[i] = (high[i] + low[i]) / 2;
		}
		// +DI(14) of the newest bar, plotted at the newest bar.
		double[] plusDI = new double[n];
		MInteger b = new MInteger(), l = new MInteger();
		// The library writes its output packed from index 0, with l.value values, so
		// plusDI[l.value - 1] is the value at bar n - 1.
		new Core().plusDI(0, n - 1, high, low, close, 14, b, l, plusDI);
		XYSeries dmip = await("the ADX pane", () -> series(plot, "DMIP"));
		// The series is plotted by bar index, so its last x must be n - 1.
		assertEquals(n - 1, dmip.getMaxX(), 0);
		assertEquals(plusDI[l.value - 1], dmip.getY(dmip.getItemCount() - 1).doubleValue(), 1e-9);
		// Accelerator of the newest bar: AO = SMA5 - SMA34 of the median price, less the SMA5 of AO.
		double[] ao = new double[5];
		// ao[k] is the awesome oscillator at bar n - 5 + k; for k = 4 the windows are bars n - 5
		// to n - 1 and n - 34 to n - 1, the stream end index being exclusive.
		for (int k = 0; k < 5; k++)
			ao[k] = Arrays.stream(med, n - 9 + k, n - 4 + k).average().getAsDouble() - Arrays.stream(med, n - 38 + k, n - 4 + k).average().getAsDouble();
		XYSeries excel = await("the EXCEL pane", () -> series(plot, "EXCEL"));
		assertEquals(n - 1, excel.getMaxX(), 0);
		// The expected accelerator is the newest oscillator value less the mean of the last five.
		assertEquals(ao[4] - Arrays.stream(ao).average().getAsDouble(), excel.getY(excel.getItemCount() - 1).doubleValue(), 1e-9);
	}

	/** Ichimoku as the chart makes it, on 60 rising bars (bar i from low + i to low + 10 + i), with these Tenkan-sen, Kijun-sen and Span B periods. */
	static IndicatorIchimoku ichimoku(double low, int... periods) throws Exception {
		ArrayList<THOHLC> bars = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			// Bars fall on successive days counted from the epoch, so their dates are in order.
			THOHLC b = new THOHLC(new Date(i * 86400000L));
			b.setOpen(low + 5 + i);
			b.setHigh(low + 10 + i);
			b.setLow(low + i);
			b.setClose(low + 5 + i);
			// The bars are marked as real bars.
			b.setReal(true);
			bars.add(b);
		}
		ChartData data = new ChartData();
		data.setData(bars);
		// Created on the event thread because the indicator makes chart components.
		IndicatorIchimoku ichimoku = onEdt(() -> (IndicatorIchimoku) IndicatorUtil.createIndicator("Ichimoku Cloud"));
		edt(() -> {
			for (int p = 0; p < periods.length; p++)
				ichimoku.getParameters().get(List.of("Tenkan-sen Period", "Kijun-sen Period", "Senkou Span B Period").get(p)).setValue(periods[p]);
			ichimoku.setData(data);
			// setData runs before createDataset, in the same task, so the dataset is built from
			// these bars.
			ichimoku.createDataset();
		});
		return ichimoku;
	}

	@Test
	void ichimokuLinesFollowThePeriodsSet() throws Exception {
		IndicatorIchimoku ichimoku = ichimoku(90, 3, 5, 7);
		// at the newest bar each line is the midpoint of its high, 159, and the low its period back
		assertEquals((159 + 147) / 2.0, ichimoku.getDatasetX().getSeries("tenkenSen").getY(59).doubleValue(), 1e-9);
		// With a low of 90 the newest bar, 59, has a high of 159; a 5-bar period reaches back to
		// bar 55, with a low of 145, giving 152, and the 7-bar Span B reaches bar 53, with a low
		// of 143.
		assertEquals((159 + 145) / 2.0, ichimoku.getDatasetX().getSeries("kinjunSen").getY(59).doubleValue(), 1e-9);
		assertEquals((159 + 143) / 2.0, ichimoku.getDifCollection().getSeries("B").getY(59).doubleValue(), 1e-9);
	}

	/**
	 * Uses the default periods; the Tenkan-sen at bar 59 is the midpoint of 20069 and the low of
	 * bar 51, 20051.
	 */
	@Test
	void ichimokuOfAStockAbove10000() throws Exception {
		// 9-bar Tenkan-sen at the newest bar: the high 20069 and the low 20051 eight bars back
		assertEquals(20060, ichimoku(20000).getDatasetX().getSeries("tenkenSen").getY(59).doubleValue(), 1e-9);
	}

	/** The series of this name in any pane of the chart. */
	static XYSeries series(CombinedDomainXYPlot plot, String name) {
		// Every subplot and dataset is searched; null when none holds the name, which await treats
		// as not ready yet.
		for (Object p : plot.getSubplots())
			for (int d = 0; d < ((XYPlot) p).getDatasetCount(); d++)
				if (((XYPlot) p).getDataset(d) instanceof XYSeriesCollection && ((XYSeriesCollection) ((XYPlot) p).getDataset(d)).getSeriesIndex(name) >= 0)
					return ((XYSeriesCollection) ((XYPlot) p).getDataset(d)).getSeries(name);
		return null;
	}

	/** Sets a clock on which it is noon now and gives the zone to put back. */
	static TimeZone noonClock() {
		// The current default zone is returned so the caller can put it back in a finally block.
		TimeZone eastern = TimeZone.getDefault();
		// The offset is noon less the UTC time of day, in whole minutes: at 15:42:30 UTC, 942
		// minutes gives 56520 s, and 43200 - 56520 = -3:42, so the local time is 12:00:30.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(12 * 3600 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 * 60)));
		return eastern;
	}

	@Test
	void trailingStopFromThePortfolioTrailsThePriceAndSellsWhenItFallsBack() throws Exception {
		String symbol = "QQQ";
		double last = quote(symbol).getLast();
		// A day market buy of 10; the position may add to shares left by earlier tests.
		OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "BUY", "10", "MARKET", "0.00", "0.00", true); // the position to protect
		tab("Trading");
		PortfolioStandardPanel portfolio = find(tw.getWindow(), PortfolioStandardPanel.class).get(0);
		// Waits until the row's quantity equals the broker's holding, so earlier trades in the
		// symbol are included.
		PortfolioRowModel row = await("QQQ in the portfolio", () -> rows(portfolio.getPortfolioFlatModel(), PortfolioRowModel.class).stream()
				.filter(r -> !r.isTotalRow() && symbol.equals(r.getSymbol()) && r.getQuantity() == held(symbol)).findFirst().orElse(null));
		// It acts only within 09:30-16:00 of the clock it was opened on: opened on a clock where it is noon now.
		TimeZone eastern = noonClock();
		// Model column 0 of the flat table opens the row's menu, from which Trailing Stop is
		// picked.
		try {
			// the row's menu column, then Trailing Stop
			edt(() -> press(portfolio.getPortfolioFlatTable(), row, portfolio.getPortfolioFlatModel()::getActualColumnOrder, 0));
			pick(shown("Trailing Stop"), false);
			AbstractButton activate = shown("Activate");
			edt(() -> {
				Container stop = SwingUtilities.getAncestorOfClass(JRootPane.class, activate);
				// The order type combo is the one whose first item is LIMIT; MARKET makes the stop
				// sell at the market.
				find(stop, JComboBox.class).stream().filter(c -> "LIMIT".equals(c.getItemAt(0))).findFirst().get().setSelectedItem("MARKET");
				activate.doClick();
			});
			await("the stop active", () -> showing(JLabel.class, l -> "Active".equals(l.getText())).size() > 0);
		} finally {
			// The zone goes back as soon as the stop is active, since the stop keeps the clock it
			// was opened on.
			TimeZone.setDefault(eastern);
		}
		// Taken before the prints, so only the stop's own sell is found.
		Set<Long> before = orderIds();
		try {
			print(symbol, last + 2); // the stop trails the price up by its 0.25
			// The trailed stop shows the new price as currency.
			await("the stop trailed", () -> showing(JLabel.class, l -> Util.toCourency(last + 2).equals(l.getText())).size() > 0);
			print(symbol, last + 1); // below the trailed stop, above where it started
			OrderRowData sold = await("the stop's sell filled", () -> newOrder(before, symbol, "filled"));
			// The sell must be for the whole row quantity.
			assertTrue(sold.getDescription().startsWith("SELL " + row.getQuantity().intValue()), sold.getDescription());
			await("QQQ sold out of the portfolio", () -> position(symbol) == 0 && held(symbol) == 0);
		} finally {
			print(symbol, last);
		}
	}

	@Test
	void trailingStopSellsAtTheInitialStopPriceTypedInItsAdvancedSettings() throws Exception {
		String symbol = "AAPL";
		double last = quote(symbol).getLast();
		Container stop = activeStop(symbol, s -> {
			// Advanced: "with a stop of ... or at a price of" a dollar under the last, then start trailing after a profit
			Container advanced = find(s, JLabel.class).stream().filter(l -> " with a stop of ".equals(l.getText())).findFirst().get().getParent();
			List<JSpinner> spinners = find(advanced, JSpinner.class);
			// The last spinner of that row is the initial stop price, set one dollar under the
			// last.
			spinners.get(spinners.size() - 1).setValue(last - 1);
			// The first check box starts the trailing only after a profit.
			find(advanced, JCheckBox.class).get(0).doClick();
		});
		double held = held(symbol);
		edt(() -> button(stop, "Close").doClick()); // it goes on running, out of the other stops' way
		Set<Long> before = orderIds();
		try {
			print(symbol, last - 1.5); // under the typed stop price, before any profit
			OrderRowData sold = await("the initial stop's sell filled", () -> newOrder(before, symbol, "filled"));
			// held was read after the stop's buy of 10, so the whole holding is sold.
			assertTrue(sold.getDescription().startsWith("SELL " + (int) held), sold.getDescription());
		} finally {
			print(symbol, last);
		}
	}

	@Test
	void trailingStopSetUpTheDayBeforeSellsWithinItsHoursToday() throws Exception {
		String symbol = "GME";
		double last = quote(symbol).getLast();
		Container stop = activeStop(symbol, s -> {
			// The time-in-force combo, found by its first item DAY, is set to GTC.
			find(s, JComboBox.class).stream().filter(c -> "DAY".equals(c.getItemAt(0))).findFirst().get().setSelectedItem("GTC");
			// Advanced: the "Start time" and "End time" (09:30 and 16:00) as a GTC stop set up the day before holds them
			for (JSpinner time : find(find(s, JLabel.class).stream().filter(l -> "Start time".equals(l.getText())).findFirst().get().getParent(), JSpinner.class)) {
				// Each start and end time keeps its time of day but moves back one day.
				Calendar day = Calendar.getInstance();
				day.setTime((Date) time.getValue());
				day.add(Calendar.DATE, -1);
				time.setValue(day.getTime());
			}
		});
		double held = held(symbol);
		edt(() -> button(stop, "Close").doClick()); // it goes on running, out of the other stops' way
		Set<Long> before = orderIds();
		try {
			print(symbol, last + 1); // the stop trails the price up by its 0.25
			// The stop's labels are read on the event thread.
			await("the stop trailed", () -> onEdt(() -> labels(stop)).contains(Util.toCourency(last + 1)));
			print(symbol, last); // below the trailed stop, within its hours today
			OrderRowData sold = await("the stop's sell filled", () -> newOrder(before, symbol, "filled"));
			assertTrue(sold.getDescription().startsWith("SELL " + (int) held), sold.getDescription());
		} finally {
			print(symbol, last);
		}
	}

	/**
	 * Buys 10 shares, opens their trailing stop at noon Eastern (within its hours), sets it to sell at MARKET
	 * with the given settings on the EDT, activates it and gives its pane.
	 */
	static Container activeStop(String symbol, Consumer<Container> settings) throws Exception {
		// Each symbol has its own buy, so each stop protects its own position.
		OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "BUY", "10", "MARKET", "0.00", "0.00", true);
		TimeZone eastern = noonClock();
		try {
			Container stop = trailingStop(symbol);
			edt(() -> {
				// MARKET is set before the caller's settings, so they can change any field after
				// it.
				find(stop, JComboBox.class).stream().filter(c -> "LIMIT".equals(c.getItemAt(0))).findFirst().get().setSelectedItem("MARKET");
				settings.accept(stop);
				button(stop, "Activate").doClick();
			});
			// Waits until the stop's own pane, not any window, shows Active.
			await("the stop active", () -> onEdt(() -> labels(stop).contains("Active")));
			return stop;
		} finally {
			// The zone goes back even if activation fails.
			TimeZone.setDefault(eastern);
		}
	}

	/** Opens the trailing stop from the symbol's portfolio row menu and gives its pane. */
	static Container trailingStop(String symbol) throws Exception {
		tab("Trading");
		PortfolioStandardPanel portfolio = find(tw.getWindow(), PortfolioStandardPanel.class).get(0);
		PortfolioRowModel row = await(symbol + " in the portfolio", () -> rows(portfolio.getPortfolioFlatModel(), PortfolioRowModel.class).stream()
				.filter(r -> !r.isTotalRow() && symbol.equals(r.getSymbol()) && r.getQuantity() == held(symbol)).findFirst().orElse(null));
		edt(() -> press(portfolio.getPortfolioFlatTable(), row, portfolio.getPortfolioFlatModel()::getActualColumnOrder, 0));
		pick(shown("Trailing Stop"), false);
		// The button must sit in a pane that shows the symbol, since other stops' panes may still
		// be open.
		AbstractButton activate = await("the " + symbol + " stop's Activate", () -> showing(AbstractButton.class, b -> "Activate".equals(b.getText())
				&& labels(SwingUtilities.getAncestorOfClass(JRootPane.class, b)).contains(symbol)).stream().findFirst().orElse(null));
		return SwingUtilities.getAncestorOfClass(JRootPane.class, activate);
	}

	@Test
	void trailingStopSendsEachTakeProfitThatOneTickCrosses() throws Exception {
		String symbol = "NVDA";
		double last = quote(symbol).getLast();
		Container stop = activeStop(symbol, s -> {
			// Each click adds one take-profit row of four spinners.
			AbstractButton add = button(s, "Take Profit");
			add.doClick();
			add.doClick();
			List<JSpinner> rows = find(add.getParent().getParent(), JSpinner.class); // size, price, % and P&L of each row
			// First row: 3 shares at half a dollar over last; second row, spinners 4 and 5: 4
			// shares at a dollar over.
			rows.get(0).setValue(3);
			rows.get(1).setValue(last + 0.5);
			rows.get(4).setValue(4);
			rows.get(5).setValue(last + 1);
		});
		Set<Long> before = orderIds();
		try {
			print(symbol, last + 2); // over both take-profit prices at once
			// The new filled sells, sorted by quantity, must be exactly 3 and 4.
			await("both take-profit sells filled", () -> orderRows().stream().filter(r -> !before.contains(r.getOrder().getEvvetiaOrder().getId())
					&& symbol.equals(r.getSymbol()) && "filled".equals(r.getStatus())).map(OrderRowData::getQuantity).sorted().collect(Collectors.toList())
					.equals(List.of(3.0, 4.0)));
			print(symbol, last + 2.5);
			// 10 bought, less 3 and 4 sold, leaves 3; at 2.5 over last that is 7.50.
			await("the P&L of the 3 shares left", () -> onEdt(() -> labels(stop)).contains(Util.toCourency(3 * 2.5)));
		} finally {
			edt(() -> {
				// Deactivated before closing, so the stop stops trading on later prints.
				button(stop, "Deactivate").doClick();
				button(stop, "Close").doClick();
			});
			print(symbol, last);
		}
	}

	@Test
	void trailingStopOfAShortShowsItsGainWhenThePriceFalls() throws Exception {
		String symbol = "AMD";
		double last = quote(symbol).getLast();
		OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "SELL SHORT", "10", "MARKET", "0.00", "0.00", true);
		Container stop = trailingStop(symbol);
		// Cost basis is taken from the broker after the short sale.
		double cost = OEvvetiaAPI.getAccountPositions(Util.getAccount()).getPositions().getPosition().stream()
				.filter(p -> symbol.equals(p.getSymbol())).findFirst().get().getCostBasis(); // a short's is negative
		try {
			print(symbol, last - 2); // the trail follows the mid of the quotes
			// Gain is -cost - 10 x price, e.g. a cost of -1500 and a price of 148 give 1500 - 1480
			// = 20.
			await("the short's gain on a quote", () -> onEdt(() -> labels(stop)).contains(Util.toCourency(-cost - 10 * (last - 2))));
			// Trade switches the trail from quotes to trades, so the next print is counted as a
			// trade.
			edt(() -> button(stop, "Trade").doClick()); // now the trades
			print(symbol, last - 3);
			await("the short's gain on a trade", () -> onEdt(() -> labels(stop)).contains(Util.toCourency(-cost - 10 * (last - 3))));
		} finally {
			edt(() -> button(stop, "Close").doClick());
			print(symbol, last);
		}
	}

	@Test
	void trailingStopMovesItsChartOnTheEventThreadAsQuotesCome() throws Exception {
		String symbol = "F";
		double last = quote(symbol).getLast();
		OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "BUY", "10", "MARKET", "0.00", "0.00", true);
		Container stop = trailingStop(symbol);
		List<String> others = Collections.synchronizedList(new ArrayList<>()); // threads other than the event thread that changed it
		ChartPanel chart = onEdt(() -> find(stop, ChartPanel.class).get(0));
		// The listener records the name of any thread other than the event thread that changes the
		// chart.
		edt(() -> chart.getChart().addChangeListener(e -> {
			if (!SwingUtilities.isEventDispatchThread())
				others.add(Thread.currentThread().getName());
		}));
		try {
			print(symbol, last + 1); // the quotes stream while the user may be editing the stop
			// The chart's first candle must open within about a cent of the printed price.
			await("the chart's candle at the quote", () -> onEdt(() -> Math.abs(((OHLCDataset) chart.getChart().getXYPlot().getDataset()).getOpenValue(0, 0) - (last + 1)) < 0.011));
			// Any other thread found changing the chart fails the test, listing its name once.
			assertEquals(List.of(), others.stream().distinct().collect(Collectors.toList()), "the chart changed off the event thread");
		} finally {
			edt(() -> button(stop, "Close").doClick());
			print(symbol, last);
		}
	}

	@Test
	void trailingStopPercentageOnTradesIsTakenOfThePrice() throws Exception {
		String symbol = "INTC";
		OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, "day", "BUY", "10", "MARKET", "0.00", "0.00", true);
		Container stop = trailingStop(symbol);
		double amount = onEdt(() -> {
			button(stop, "Trade").doClick(); // the trail follows trades
			// "Trailing amount ... $ or ... % using": the amount, then the percentage
			List<JSpinner> trail = find(find(stop, JLabel.class).stream().filter(l -> "Trailing amount ".equals(l.getText())).findFirst().get().getParent(), JSpinner.class);
			// The second spinner is the percentage; setting it to 1 makes the stop compute the
			// dollar amount in the first.
			trail.get(1).setValue(1.0);
			return (Double) trail.get(0).getValue();
		});
		edt(() -> button(stop, "Close").doClick());
		// 1% of the last price, e.g. 0.30 for a last of 30, to within a cent.
		assertEquals(quote(symbol).getLast() / 100, amount, 0.01, "1% of the price, not of the position's cost");
	}

	@Test
	void strategyIsCreatedGivenAnOrderAndLoadedWithItsCostAndValue() throws Exception {
		tab("Strategies");
		StrategiesPanel panel = find(cc, StrategiesPanel.class).get(0);
		// The random suffix keeps names from clashing with strategies saved in earlier runs.
		String name = "Wheel " + UUID.randomUUID().toString().substring(0, 8);
		edt(() -> button(panel, "Menu").doClick());
		pick(shown("Create"), false);
		// The name field is found by its input prompt, as shown in the create dialog.
		WebTextField field = await("the name field", () -> showing(WebTextField.class, f -> "Strategy Name".equals(f.getInputPrompt())).get(0));
		edt(() -> {
			field.setText(name);
			// Create is searched in the field's own root pane, so the Menu's Create item is not
			// hit.
			button(SwingUtilities.getAncestorOfClass(JRootPane.class, field), "Create").doClick();
		});
		open(panel, name);
		edt(() -> button(panel, "Add Equity").doClick());
		edt(() -> {
			StrategiesOrderPanel o = find(panel, StrategiesOrderPanel.class).get(0);
			o.getEquitySymbol().setText("aapl");
			o.getEquitySide().setSelectedItem("Buy");
			o.getEquityQty().setValue(10);
			o.getEquityPrice().setValue(100.0);
			o.getEquityBtn().doClick();
		});
		// The expected value uses the current last; cost is 10 at 100, so 1000.00.
		double value = 10 * quote("AAPL").getLast();
		List<String> figures = List.of("Total", "$" + Util.fPandlFormat(value - 1000), "Cost", "$1000.00", "Net Costbasis", "Value", "$" + Util.fPandlFormat(value));
		// indexOfSubList needs these labels next to each other in this order.
		await("the strategy's figures", () -> Collections.indexOfSubList(labels(panel), figures) >= 0);

		// the next start's Strategies tab loads it from the backend
		StrategiesPanel next = onEdt(StrategiesPanel::new);
		// A panel built fresh loads the strategy from the backend, as the next start would.
		open(next, name);
		await("the loaded strategy's figures", () -> Collections.indexOfSubList(labels(next), figures) >= 0);
	}

	@Test
	void strategyKeepsItsQuantityOverrideWhenAnOrderIsAdded() throws Exception {
		tab("Strategies");
		StrategiesPanel panel = find(cc, StrategiesPanel.class).get(0);
		String name = "Override " + UUID.randomUUID().toString().substring(0, 8);
		// Created through the backend API, then loaded into the panel.
		int id = THAPI.createStrategy(panel.buildStrategy(name, "", "false", true));
		panel.loadStrategies();
		open(panel, name);
		addEquity(panel, 10, 100.0);
		JSpinner override = find(panel, JSpinner.class).get(0);
		// Both the spinner and the stored data must show 10 before the user's change.
		await("the strategy saved with its 10 shares", () -> onEdt(override::getValue).equals(10) && stored(id).path("overrideQuantity").asInt() == 10);
		edt(() -> override.setValue(5)); // the user's override
		await("the override saved", () -> stored(id).path("overrideQuantity").asInt() == 5);
		addEquity(panel, 2, 110.0);
		await("the second order saved", () -> stored(id).path("ordersList").size() == 2);
		// asInt(-1) makes a missing field read -1 rather than 0.
		assertEquals(5, stored(id).path("overrideQuantity").asInt(-1));
	}

	/** What the backend holds as the strategy's data. */
	static com.fasterxml.jackson.databind.JsonNode stored(int id) {
		// Returns the first strategy the backend gives for the id.
		return THAPI.getStrategiesForStrategyId(id).get(0).getData();
	}

	/** Add Equity in the strategy's orders: buys qty AAPL at price. */
	static void addEquity(StrategiesPanel panel, int qty, double price) throws Exception {
		edt(() -> button(panel, "Add Equity").doClick());
		edt(() -> {
			StrategiesOrderPanel o = find(panel, StrategiesOrderPanel.class).get(0);
			o.getEquitySymbol().setText("aapl");
			o.getEquitySide().setSelectedItem("Buy");
			o.getEquityQty().setValue(qty);
			o.getEquityPrice().setValue(price);
			o.getEquityBtn().doClick();
		});
	}

	/** The strategy's closed P&L and AAPL position after these fills, in order: side, quantity, price each. */
	static StrategyCalculations replay(Object... fills) {
		ArrayList<OrderRowData> rows = new ArrayList<>();
		// Fills come in threes: a side string, an Integer quantity and a Double price; other types
		// fail the casts.
		for (int i = 0; i < fills.length; i += 3)
			rows.add(StrategyCalculationsTest.createOrder((String) fills[i], (Integer) fills[i + 1], i + 1, (Double) fills[i + 2],
					(Integer) fills[i + 1], "AAPL", (Double) fills[i + 2], "equity", "filled", null));
		StrategyCalculations c = new StrategyCalculations();
		// generatePortfolioRows replays the rows in list order.
		c.generatePortfolioRows(rows);
		return c;
	}

	static double aaplCost(StrategyCalculations c) {
		return c.getPortfolioSystemRows().get("AAPL").getStockPosition().getPosition().getCostBasis();
	}

	@Test
	void strategyPnlWhenAnOrderReversesThePosition() {
		// short 5 at 10, cover 2 at 9 (+2), buy 4 at 8: the other 3 close at +2 each, 1 left long
		assertEquals(8, replay("sell", 5, 10.0, "buy", 2, 9.0, "buy", 4, 8.0).getClosedPandl(), 1e-9);
		// long 2 at 10, sell 5 at 12: +4 on the 2, then short 3 at 12
		StrategyCalculations c = replay("buy", 2, 10.0, "sell", 5, 12.0);
		assertEquals(4, c.getClosedPandl(), 1e-9);
		// After the 2 are closed, 3 are short at 12, a cost basis of -3 x 12 = -36; likewise long
		// 3 at 8 is 24 in the next check.
		assertEquals(-36, aaplCost(c), 1e-9);
		// short 2 at 10, buy 5 at 8: long 3 at 8
		assertEquals(24, aaplCost(replay("sell", 2, 10.0, "buy", 5, 8.0)), 1e-9);
		// short 5 at 10, buy 7 at 8: +2 on each of the 5
		assertEquals(10, replay("sell", 5, 10.0, "buy", 7, 8.0).getClosedPandl(), 1e-9);
	}

	/** Clicks the strategy in the panel's list, once listed. */
	static void open(StrategiesPanel panel, String name) throws Exception {
		WebCheckBoxList<?> list = find(panel, WebCheckBoxList.class).get(0);
		// Finds the list index whose strategy name matches, or null to keep polling.
		int at = await(name + " listed", () -> {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (name.equals(((StrategyResponse) ((CheckBoxCellData<?>) list.getModel().getElementAt(i)).getUserObject()).getName()))
					return i;
			return null;
		});
		edt(() -> {
			// Selecting the entry and dispatching a click runs the panel's own click handling to
			// open the strategy.
			list.setSelectedIndex(at);
			// The click lands 40 pixels into the cell and 2 down.
			Rectangle r = list.getCellBounds(at, at);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 40, r.y + 2, 1, false));
		});
	}
}
