/*
 * Checks the What-if tab's calculations and panels through the shared DemoStart helpers (edt,
 * onEdt, await, find, button, start), building Swing parts on the event thread and reading them
 * back there. The grid helper feeds scenario rows plus a CASH row to a HeatPanel and returns its
 * heat-map matrix, which the P&L tests compare with payoff formulas at and before expiry. The
 * other tests cover trade netting into position rows, strategies loading as scenario tabs or
 * groups, the markers table's columns, the 3D surface's ranges and the strikes chart's worker
 * thread. The look and feel is installed once before any test builds a component.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.commandcenter.CommandCenter;
import com.evvetia.tradehawk.commandcenter.DemoStart;
import com.evvetia.tradehawk.components.heatmap.HeatMapPanel;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.strategies.StrategiesData;
import com.evvetia.tradehawk.strategies.StrategiesPanel;
import com.evvetia.tradehawk.strategies.StrategyCalculationsTest;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.WhatIf2;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerTable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;
import com.google.gson.Gson;

/**
 * What-if P&L of a scenario's positions over price and date, as PositionTabPanelWithGroups.calculate hands them to the
 * heat map: the group's position rows (with the CASH row), the positions table's cost, the last trade, and the native
 * pricing at each row's time. The grid's row 0 holds the prices, column 0 each row's time.
 */
class WhatIfPnlTest {

	/**
	 * Three days ahead keeps each call's expiry inside the grid's 30-day span, so some rows fall
	 * after expiry and some before, which the row count check in the first test relies on.
	 */
	private static final String EXPIRY = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("yyMMdd"));

	@BeforeAll
	static void lookAndFeel() throws Exception {
		// Installed on the event thread before any test creates a Swing component.
		edt(() -> WebLookAndFeel.install(DefaultSkin.class));
	}

	/** A position row as calcPositions makes it from a netted trade. */
	private static WhatIfPositionRecord row(String symbol, int size, double price, double iVol) {
		// The fourth argument follows Util.isOption: 1 for an option symbol, 0 for a stock; the
		// CASH row built in grid uses 2.
		return new WhatIfPositionRecord(symbol, size, price, Util.isOption(symbol) ? 1 : 0, true, iVol, "k", false);
	}

	private static String call(int strike) {
		// The strike is scaled by 1000 and zero-padded to eight digits, so call(100) gives "XYZ" +
		// EXPIRY + "C00100000".
		return String.format("XYZ%sC%08d", EXPIRY, strike * 1000);
	}

	/** The scenario's rows plus the CASH row the panel adds, valued from today to 30 days out around the last trade. */
	private static double[][] grid(double trade, WhatIfPositionRecord... rows) throws Exception {
		// Copied into a mutable list because the CASH row is appended after the caller's rows.
		ArrayList<WhatIfPositionRecord> positions = new ArrayList<>(java.util.Arrays.asList(rows));
		positions.add(new WhatIfPositionRecord("CASH", 1, 0, 2, true, 0, "k", false));
		// The cost handed to calculate comes from a positions table model fed the same rows, as
		// the panel takes it from its table.
		WhatIfPositionsTableModel model = new WhatIfPositionsTableModel("k");
		model.setData(positions);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_YEAR, 30);
		// The HeatPanel is built and read on the event thread, and its first child is the
		// HeatMapPanel holding the computed matrix.
		double[][] data = onEdt(() -> {
			HeatPanel heat = new HeatPanel();
			heat.calculate(positions, to, trade, model.getCost(), 0.030, ChartMode.PNL);
			return ((HeatMapPanel) heat.getComponent(0)).getData();
		});
		// Guards the later loops and index searches, which need several date rows and enough price
		// columns to be meaningful.
		assertTrue(data.length > 3 && data[0].length > 10, "grid " + data.length + "x" + data[0].length);
		return data;
	}

	private static long expiration(String symbol) {
		// Epoch milliseconds, the same unit as column 0 of each grid row, so a row is past expiry
		// when its time is greater.
		return Util.getExpiration(symbol).getTime();
	}

	@Test
	void longCallIsWorthNothingTodayAtItsEntryPriceAndItsPayoffLessPremiumAtExpiry() throws Exception {
		String sym = call(100);
		double[][] first = grid(100, row(sym, 3, 1.0, 0.25));
		// the column at the last trade, and what the model says the call is worth there on the first row's date
		int at = 1;
		for (int j = 1; j < first[0].length; j++)
			if (Math.abs(first[0][j] - 100) < Math.abs(first[0][at] - 100))
				at = j;
		// A size-3 row with price 0 serves only to get the contract; its implied volatility is set
		// on the contract so the model prices at 0.25.
		WhatIfPositionRecord probe = row(sym, 3, 0, 0.25);
		probe.getContract().setIvol(0.25);
		// The theoretical value at the chosen price, rate 0, at the first row's time; entering at
		// exactly this premium should make today's P&L there about zero.
		double premium = new OGreeks().calcGreeks(probe.getContract(), first[0][at], 0, (long) first[1][0]).theo;
		assertTrue(premium > 0.3 && premium < 3, "premium " + premium);

		double[][] data = grid(100, row(sym, 3, premium, 0.25));
		assertEquals(0, data[1][at], 0.05, "P&L today at the entry price");

		int expired = 0;
		for (int i = 1; i < data.length; i++) {
			for (int j = 1; j < data[0].length; j++) {
				double s = data[0][j];
				// For example, at price 110 with a premium of 1.0 the payoff is 300 * (10 - 1) =
				// 2700.
				double payoff = 300 * (Math.max(s - 100, 0) - premium); // 3 contracts of 100
				// After expiry the value must equal the payoff; before it, the option is worth at
				// least its intrinsic payoff and never loses more than the whole premium.
				if (data[i][0] > expiration(sym))
					assertEquals(payoff, data[i][j], 1e-6, "at expiry, price " + s);
				else
					assertTrue(data[i][j] >= payoff - 1e-6 && data[i][j] >= -300 * premium - 1e-6, "before expiry, price " + s);
			}
			if (data[i][0] > expiration(sym))
				expired++;
		}
		// At least one row lies past expiry and at least one date row before it; data.length - 1
		// counts the date rows, leaving out the price row.
		assertTrue(expired > 0 && expired < data.length - 1, "rows after expiry: " + expired);
		// Row 0's prices run from above the strike down to below it, so both sides of the payoff
		// are checked.
		assertTrue(data[0][1] > 100 && data[0][data[0].length - 1] < 100, "prices on both sides of the strike");
	}

	@Test
	void aStockLegCountsShareForShareBesideAShortCall() throws Exception {
		// covered call: 100 shares bought at 100, one 105 call sold at 1.20
		String high = call(105);
		// The last trade is 104, and the stock leg's 0 implied volatility comes from the row
		// helper.
		double[][] data = grid(104, row("XYZ", 100, 100, 0), row(high, -1, 1.20, 0.30));
		for (int i = 1; i < data.length; i++)
			if (data[i][0] > expiration(high))
				for (int j = 1; j < data[0].length; j++) {
					double s = data[0][j];
					// At price 110 this gives 100 * 10 - 100 * (5 - 1.20) = 1000 - 380 = 620.
					assertEquals(100 * (s - 100) - 100 * (Math.max(s - 105, 0) - 1.20), data[i][j], 1e-6, "price " + s);
				}
	}

	@Test
	void allBeforeDeltaThetaKeepsTheGammaVegaAndRhoColumns() throws Exception {
		// Empty position and trade lists are enough, since only the column layout after pressing
		// All is checked.
		MarkersPanel panel = onEdt(() -> new MarkersPanel(new ArrayList<>(), new ArrayList<>(), "k", 100));
		edt(() -> button(panel, "All").doClick());
		WhatIfMarkerTable table = find(panel, WhatIfMarkerTable.class).get(0);
		// A column counts as shown when its maximum width is above zero.
		for (int col : new int[] { 7, 8, 10 })
			assertTrue(table.getColumnModel().getColumn(col).getMaxWidth() > 0, "column " + table.getColumnName(col) + " shown");
	}

	/** A filled buy of 10 of a saved strategy: a cash row, or shares of the symbol. */
	private static OrderRowData order(boolean cash, String symbol) {
		// The cash flag and the equity flag are set opposite, so each order is either the CASH row
		// or shares of the symbol.
		OrderRowData rd = StrategyCalculationsTest.createOrder("buy", 10, 1, 500, 10, symbol, 500, "equity", "filled", null);
		rd.setCash(cash);
		rd.setEquity(!cash);
		return rd;
	}

	@Test
	void aStrategyWhoseFirstRowIsCashLoadsIntoAScenarioTab() throws Exception {
		// DemoStart.start returns a running Command Center whose What-if and Strategies panels are
		// used below.
		CommandCenter cc = DemoStart.start();
		WhatIf2 whatIf = find(cc, WhatIf2.class).get(0);
		StrategiesData data = new StrategiesData();
		data.setOrdersList(new ArrayList<>(List.of(order(true, null), order(false, "SPY"))));
		ObjectMapper mapper = new ObjectMapper();
		// The mapper sees fields only, so the stored JSON mirrors StrategiesData's fields rather
		// than its getters.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		StrategyModel strategy = find(cc, StrategiesPanel.class).get(0).buildStrategy("Cash first", "", "false", true);
		// The orders are round-tripped into a JSON tree and set as the strategy's data before it
		// is saved.
		strategy.setData(mapper.readTree(mapper.writeValueAsString(data)));
		int id = THAPI.createStrategy(strategy);
		// The saved strategy's id travels as a string in the message.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_STRATEGY, String.valueOf(id));
		JTabbedPane tabs = find(whatIf, JTabbedPane.class).get(0);
		// The tab title is the underlying in parentheses followed by the strategy name; polling
		// waits until the message has been handled.
		await("the strategy's scenario tab", () -> onEdt(() -> tabs.indexOfTab("(SPY) Cash first") >= 0));
	}

	@Test
	void aLayoutMessageReachesTheWhatIfTabWithoutError() throws Exception {
		WhatIf2 whatIf = find(DemoStart.start(), WhatIf2.class).get(0);
		// The layout message carries a null payload.
		assertDoesNotThrow(() -> whatIf.onNewMessage(new MessageDispacherQueueItem(MessageDispacherMessageType.MSG_WHATIF_LAYOUT, null)));
	}

	private static WhatIfTradeRecord trade(String symbol, int size, double price) {
		return new WhatIfTradeRecord(symbol, size, price, 0, true, 0, "k", false);
	}

	/** The rows netted from the trades: {size, price} by symbol, CASH holding the realized cash. */
	private static void assertNetted(List<WhatIfPositionRecord> rows, String who) {
		// AAPL: long 2 at 10, then selling 5 at 12 closes 2 for +4 and leaves -3 at 12; MSFT:
		// short 3 at 20, then buying 5 at 18 closes 3 for +6 and leaves 2 at 18.
		for (WhatIfPositionRecord r : rows) {
			String at = who + " " + r.getSymbol();
			if (r.getSymbol().equals("AAPL")) {
				assertEquals(-3, r.getSize(), at);
				assertEquals(12, r.getPrice(), 1e-9, at + " price");
			} else if (r.getSymbol().equals("MSFT")) {
				assertEquals(2, r.getSize(), at);
				assertEquals(18, r.getPrice(), 1e-9, at + " price");
			} else
				assertEquals(4 + 6, r.getPrice(), 1e-9, at); // 2 closed at +2, 3 closed at +2
		}
		// Any symbol other than AAPL or MSFT falls into the cash branch, so the count of three
		// also rules out duplicate or extra rows.
		assertEquals(3, rows.size(), who + " rows");
	}

	@Test
	void aTradeLargerThanThePositionRealizesOnlyWhatItClosesAndOpensTheRestAtItsPrice() throws Exception {
		start();
		// long 2 then sell 5; short 3 then buy 5
		WhatIfPositionPanelSettings s = new WhatIfPositionPanelSettings();
		s.getTradeRecords().addAll(List.of(trade("AAPL", 2, 10), trade("AAPL", -5, 12), trade("MSFT", -3, 20), trade("MSFT", 5, 18)));
		PositionTabPanelWithGroups tab = onEdt(() -> new PositionTabPanelWithGroups("saved", "AAPL", s));
		// Loading writes the netted rows into the settings object, which is why they are read from
		// s afterwards.
		edt(tab::loadFromSettings);
		assertNetted(s.getPositionRecords(), "tab");
		// its Original Group nets the same trades again
		GroupPositionPanel group = onEdt(() -> new GroupPositionPanel(tab, "Original Group", "AAPL", s, true, false, Util.loadOptionSeriesNotNormalized("AAPL")));
		assertNetted(group.getPositions(), "group");
		edt(() -> {
			group.unsubscribe();
			tab.unsubscribe();
		});
	}

	@Test
	void filledOrdersOfAStrategyLoadIntoAGroupAsItsTradesAndCash() throws Exception {
		start();
		PositionTabPanelWithGroups tab = onEdt(() -> new PositionTabPanelWithGroups("strategy", "SPY", new WhatIfPositionPanelSettings()));
		GroupPositionPanel group = onEdt(() -> new GroupPositionPanel(tab, "Original Group", "SPY", new WhatIfPositionPanelSettings(), true, false, Util.loadOptionSeriesNotNormalized("SPY")));
		edt(() -> group.loadPositionsForStrategy(List.of(order(true, null), order(false, "SPY"))));
		for (WhatIfPositionRecord r : group.getPositions())
			assertEquals(r.getSymbol().equals("SPY") ? "10@500.0" : "1@500.0", r.getSize() + "@" + r.getPrice(), r.getSymbol());
		// Exactly two rows, so neither order is counted twice.
		assertEquals(2, group.getPositions().size(), "rows");
		edt(() -> {
			group.unsubscribe();
			tab.unsubscribe();
		});
	}

	@Test
	void aPercentPriceRangeBeforeAnyQuoteLeavesTheEventThreadFree() throws Exception {
		start();
		// an underlying the broker has no quote for: the tab's last trade stays 0
		PositionTabPanelWithGroups tab = onEdt(() -> new PositionTabPanelWithGroups("no quote", "NOQUOTE", new WhatIfPositionPanelSettings()));
		// A percent range of -10% to +10% in steps of 1 around a last trade of 0.
		PriceRangeData r = new PriceRangeData();
		r.setKey(tab.getKey());
		r.setPercent(true);
		r.setFrom(-10);
		r.setTo(10);
		r.setInc(1);
		tab.onNewMessage(new MessageDispacherQueueItem(MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PERCENT, new Gson().toJson(r)));
		// The unsubscribe queued on the event thread finishes within ten seconds only if handling
		// the range left that thread free.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> edt(tab::unsubscribe), "the event thread after the range");
	}

	/** What calculate hands the surface: for each of the days, each price's theo, here the price times the day's number. */
	private static TreeMap<Date, Map<Double, PositionResult>> days(int n) {
		// Day d is stored at d days after the epoch, and each price's theo is price times d, so
		// day 1 holds 90, 100 and 110.
		TreeMap<Date, Map<Double, PositionResult>> data = new TreeMap<>();
		for (int d = 1; d <= n; d++) {
			Map<Double, PositionResult> byPrice = new TreeMap<>();
			for (double price = 90; price <= 110; price += 10) {
				PositionResult r = new PositionResult();
				r.setTheo(price * d);
				byPrice.put(price, r);
			}
			data.put(new Date(d * 86400000L), byPrice);
		}
		return data;
	}

	@Test
	void theSurfaceOfASingleDateTakesThatDatesValues() throws Exception {
		// Setting three days and then one must leave only the single day's values, giving a colour
		// scale of 90 to 110.
		PNLChart3D surface = onEdt(PNLChart3D::new);
		edt(() -> {
			surface.createChartPanel();
			surface.setData(days(3));
			// the first date at 16:15 and the second on the same day: one row of theos
			surface.setData(days(1));
		});
		assertEquals(new Range(90, 110), ((SurfaceRenderer) surface.plot.getRenderer()).getColorScale().getRange(), "colour scale");
		// With one date the dates axis must span less than one unit.
		assertTrue(surface.plot.getZAxis().getRange().getMax() < 1, "dates axis " + surface.plot.getZAxis().getRange());
	}

	@Test
	void theStrikesChartsThreadEndsWithItsWindowAndRunsAgainWhenItShowsAgain() throws Exception {
		// Threads from earlier tests are counted first, so the checks compare against that
		// baseline.
		Supplier<Long> threads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> "Whatif strike update processor".equals(t.getName())).count();
		long others = threads.get();
		ArrayList<WhatIfPositionRecord> rows = new ArrayList<>(List.of(row("XYZ", 100, 100, 0)));
		OptionSelectorChart chart = onEdt(() -> new OptionSelectorChart(null, rows, new ArrayList<>(List.of(trade("XYZ", 100, 100))), "k"));
		JFrame window = onEdt(() -> new JFrame());
		edt(() -> window.add(chart));
		// Two rounds: the thread must end on each dispose and start again when the window shows
		// once more.
		for (int shown = 1; shown <= 2; shown++) {
			edt(() -> {
				window.pack();
				window.setVisible(true);
			});
			await("the chart's thread while it shows", () -> threads.get() == others + 1);
			edt(window::dispose);
			await("no thread left by the chart closed " + shown + " time(s)", () -> threads.get() == others);
		}
	}

	@Test
	void theStrikesChartOfAScenarioWithoutOptionsOpens() throws Exception {
		// what a group's Strikes button hands the chart for 100 shares and the CASH row
		ArrayList<WhatIfPositionRecord> rows = new ArrayList<>(List.of(row("XYZ", 100, 100, 0), new WhatIfPositionRecord("CASH", 1, 0, 2, true, 0, "k", false)));
		OptionSelectorChart chart = onEdt(() -> new OptionSelectorChart(null, rows, new ArrayList<>(List.of(trade("XYZ", 100, 100))), "k"));
		// With no option rows there is no expiration to draw, so the chart's dataset holds no
		// series.
		assertEquals(0, find(chart, ChartPanel.class).get(0).getChart().getXYPlot().getDataset().getSeriesCount(), "expiration rows");
	}
}
