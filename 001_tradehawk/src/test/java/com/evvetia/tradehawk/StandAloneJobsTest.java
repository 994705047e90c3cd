package com.evvetia.tradehawk;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.*;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.admin.partneradmin.PartnerAdmin;
import com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin.AdminTable;
import com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin.TraderOasisUserAccessRec;
import com.evvetia.tradehawk.arbitrage.ArbitragePanel;
import com.evvetia.tradehawk.arbitrage.CholeskyPanel;
import com.evvetia.tradehawk.arbitrage.CholeskySimulation;
import com.evvetia.tradehawk.arbitrage.Expectation;
import com.evvetia.tradehawk.arbitrage.ExpectationObj;
import com.evvetia.tradehawk.backtesting.BacktestingPanel;
import com.evvetia.tradehawk.backtesting.NumericalBacktest;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.quantitative.charting.LinePlot;
import com.evvetia.tradehawk.remote.Remote;
import com.evvetia.tradehawk.settings.user.partnerrequest.PartnerRequestPanel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

/**
 * The jobs started from their own main (partner request and admin, arbitrage study, backtesting, quantitative studies,
 * remote window, option grid), each run as its main runs it against the
 * stand-ins, with email.txt naming the demo trader.
 */
class StandAloneJobsTest {

	private static final long WAIT_MS = 60000;
	private Set<Window> before;

	@BeforeAll
	static void demoTrader() throws Exception {
		TestServers.start();
		Locale.setDefault(Locale.US);
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
	}

	@BeforeEach
	void windowsBefore() {
		before = new HashSet<>(List.of(Window.getWindows()));
	}

	@AfterEach
	void closeNewWindows() throws Exception {
		edt(() -> newWindows().forEach(Window::dispose));
	}

	private List<Window> newWindows() {
		return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && !before.contains(w)).collect(Collectors.toList());
	}

	/** Components of a type in the windows the test opened. */
	private <T> List<T> find(Class<T> type) {
		List<T> out = new ArrayList<>();
		List<Component> todo = new ArrayList<>(newWindows());
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				todo.addAll(List.of(((Container) c).getComponents()));
		}
		return out;
	}

	/** Polls until the supplier gives a value that is not null, false or empty; fails after WAIT_MS. */
	static <T> T await(String what, Supplier<T> s) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			try {
				T v = s.get();
				if (v != null && !Boolean.FALSE.equals(v) && !(v instanceof Collection && ((Collection<?>) v).isEmpty()))
					return v;
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(200);
		}
		return fail("timed out waiting for " + what);
	}

	/** Runs r on the event thread; a blocked event thread (e.g. a deadlock) fails after WAIT_MS instead of hanging. */
	static void edt(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		SwingUtilities.invokeLater(task);
		task.get(WAIT_MS, TimeUnit.MILLISECONDS);
	}

	/** Data points in a chart (every dataset of its XY plot or subplots). */
	static int points(ChartPanel cp) {
		Plot plot = cp.getChart().getPlot();
		List<XYPlot> plots = plot instanceof CombinedDomainXYPlot ? ((CombinedDomainXYPlot) plot).getSubplots()
				: plot instanceof XYPlot ? List.of((XYPlot) plot) : List.of();
		int n = 0;
		for (XYPlot p : plots)
			for (int d = 0; d < p.getDatasetCount(); d++) {
				XYDataset ds = p.getDataset(d);
				for (int s = 0; ds != null && s < ds.getSeriesCount(); s++)
					n += ds.getItemCount(s);
			}
		return n;
	}

	/** Types the symbol into the panel's symbol field and presses Enter, then waits until every chart has data. */
	private List<ChartPanel> load(JPanel panel, String symbol) throws Exception {
		WebTextField field = find(WebTextField.class).get(0);
		edt(() -> {
			field.setText(symbol);
			field.postActionEvent();
		});
		return await("every chart of " + panel.getClass().getSimpleName() + " drawn for " + symbol, () -> {
			panel.repaint(); // painted while it loads, as on screen
			List<ChartPanel> charts = find(ChartPanel.class);
			return charts.stream().allMatch(c -> points(c) > 0) ? charts : null;
		});
	}

	@Test
	void arbitrageStudyFillsEveryTab() throws Exception {
		ArbitragePanel.main(new String[0]);
		ArbitragePanel panel = await("the arbitrage panel", () -> find(ArbitragePanel.class)).get(0);
		assertTrue(load(panel, "NVDA").size() >= 10, "relative skew, both Cholesky, growth and statistics charts");
		edt(laterCholeskyExpiration()::doClick);
		await("the Cholesky, growth and statistics charts off zero", () -> find(ChartPanel.class).stream()
				.allMatch(c -> points(c) < 2 || org.jfree.data.general.DatasetUtils.findRangeBounds(((XYPlot) c.getChart().getPlot()).getDataset()).getLength() > 0));
	}

	@Test
	void choleskySpreadsValueTheirOwnLegs() throws Exception {
		ArbitragePanel.main(new String[0]);
		load(await("the arbitrage panel", () -> find(ArbitragePanel.class)).get(0), "NVDA");
		CholeskyPanel cholesky = find(CholeskyPanel.class).get(0);
		JComboBox<?> spreads = find(JComboBox.class).stream().filter(c -> SwingUtilities.isDescendingFrom(c, cholesky)).findFirst().orElseThrow();
		JCheckBox expiration = laterCholeskyExpiration();
		ChartPanel longAVol = find(ChartPanel.class).stream().filter(c -> SwingUtilities.isDescendingFrom(c, cholesky) && c.getChart().getTitle().getText().equals("Long A Vol, Short B Vol")).findFirst().orElseThrow();
		// each spread's long A vol position has its own value today: a strangle's out-of-the-money legs cost other than a
		// straddle's, and the four-leg spreads price four legs at their own strikes
		Set<Double> today = new HashSet<>();
		for (String spread : List.of("Straddle", "Strangle", "Iron Condor", "Iron Butterfly")) {
			edt(() -> {
				spreads.setSelectedItem(spread);
				expiration.doClick();
			});
			today.add(((XYPlot) longAVol.getChart().getPlot()).getDataset().getYValue(0, 0));
		}
		assertEquals(4, today.size(), "today's values: " + today);
	}

	/** A Cholesky expiration weeks out: the nearest one can be less than a whole day away, which leaves no day to simulate. */
	private JCheckBox laterCholeskyExpiration() {
		CholeskyPanel cholesky = find(CholeskyPanel.class).get(0);
		return find(JCheckBox.class).stream().filter(c -> SwingUtilities.isDescendingFrom(c, cholesky)).skip(4).findFirst().orElseThrow();
	}

	@Test
	void arbitrageExpectationUsesTheGivenVolatility() {
		// no volatility and no drift: every hypothetical path stays at its start of 1000
		ExpectationObj e = new Expectation().getExpectationThreaded(0, 0, 0, 0, 30);
		assertTrue(e.hypothetical_longA.stream().flatMap(List::stream).allMatch(x -> x == 1000), "path: " + e.hypothetical_longA.get(0));
	}

	@Test
	void choleskyShortAVolLongBVolIsTheLongAVolPositionReversed() {
		// A long 100 straddle against B short one 50 call; the stocks do not move (no volatility), so each day
		// the reversed position is worth exactly minus the given one
		var mc = new CholeskySimulation().getMonteCarloPairsThreaded(new ArrayList<>(List.of(98.0, 101.0, 99.0, 100.0)), new ArrayList<>(List.of(49.0, 50.0, 51.0, 50.0)), 0, 0,
				new ArrayList<>(List.of(100.0, 100.0)), new ArrayList<>(List.of("Put", "Call")), new ArrayList<>(List.of("Long", "Long")), new ArrayList<>(List.of(0.3, 0.3)),
				new ArrayList<>(List.of(50.0)), new ArrayList<>(List.of("Call")), new ArrayList<>(List.of("Short")), new ArrayList<>(List.of(0.3)), 10, 2);
		for (int k = 0; k < 10; k++)
			assertEquals(-mc.pairs_spread3.get(0).get(k), mc.pairs_spread4.get(0).get(k), 1e-9, "day " + k);
	}

	@Test
	void choleskyValuesLegsOnStockAAlone() {
		// A long 100 straddle and no legs on B: the position is the straddle, worth its premium today
		var mc = new CholeskySimulation().getMonteCarloPairsThreaded(new ArrayList<>(List.of(98.0, 101.0, 99.0, 100.0)), new ArrayList<>(List.of(49.0, 50.0, 51.0, 50.0)), 0, 0,
				new ArrayList<>(List.of(100.0, 100.0)), new ArrayList<>(List.of("Put", "Call")), new ArrayList<>(List.of("Long", "Long")), new ArrayList<>(List.of(0.3, 0.3)),
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 10, 2);
		assertTrue(mc.pairs_spread3.get(0).get(0) > 0, "long A vol today: " + mc.pairs_spread3.get(0).get(0));
	}

	@Test
	void choleskyRunsWithNoLegsOnStockA() {
		// no legs on A, B short one 50 call: the position is the short call; with no legs at all the stock spread
		// (A 100 less B 50) still comes back
		var bOnly = new CholeskySimulation().getMonteCarloPairsThreaded(new ArrayList<>(List.of(98.0, 101.0, 99.0, 100.0)), new ArrayList<>(List.of(49.0, 50.0, 51.0, 50.0)), 0, 0,
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(List.of(50.0)), new ArrayList<>(List.of("Call")), new ArrayList<>(List.of("Short")), new ArrayList<>(List.of(0.3)), 10, 2);
		assertTrue(bOnly.pairs_spread3.get(0).get(0) < 0, "long A vol today: " + bOnly.pairs_spread3.get(0).get(0));
		var none = new CholeskySimulation().getMonteCarloPairsThreaded(new ArrayList<>(List.of(98.0, 101.0, 99.0, 100.0)), new ArrayList<>(List.of(49.0, 50.0, 51.0, 50.0)), 0, 0,
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 10, 2);
		assertEquals(50, none.pairs_spread1.get(0).get(9), 1e-9);
	}

	@Test
	void backtestRunsOverFiveYears() throws Exception {
		BacktestingPanel.main(new String[0]);
		BacktestingPanel panel = await("the backtesting panel", () -> find(BacktestingPanel.class)).get(0);
		List<ChartPanel> charts = load(panel, "AAPL");
		// the stock backtest's first chart: AAPL's opens and the strategy over five years of daily bars
		assertTrue(points(charts.get(0)) > 2 * 1200, "points: " + points(charts.get(0)));
	}

	@Test
	void backtestStatisticsTakeTheDrawdownAfterThePeak() {
		com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics s = new com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics();
		// 80 comes before the peak of 120, so the only drawdown is 120 -> 108; every 2-day return is a gain
		ArrayList<Double> equity = new ArrayList<>(List.of(80.0, 100.0, 120.0, 108.0, 130.0));
		assertEquals(Math.log(108 / 120.0), s.maxDrawDown(equity), 1e-12);
		assertTrue(s.calmarRatio(equity, new ArrayList<>(), 2).stream().allMatch(c -> c > 0));
	}

	@Test
	void backtestIndicatorIsTheLeastSquaresLineAtEachBarOrProjectedAhead() {
		// prices on a straight line: each 5-day fit is the line itself, so projection 0 gives the bar's own price and 5 the price 5 bars later
		ArrayList<Double> prices = new ArrayList<>();
		for (int i = 0; i < 30; i++)
			prices.add(100.0 + i);
		double[] atBar = new com.evvetia.tradehawk.backtesting.Indicators().getStatisticalIndicator(prices, 5, 0);
		double[] ahead = new com.evvetia.tradehawk.backtesting.Indicators().getStatisticalIndicator(prices, 5, 5);
		for (int i = 5; i < prices.size(); i++) {
			assertEquals(prices.get(i), atBar[i - 5], 1e-9, "bar " + i);
			assertEquals(prices.get(i) + 5, ahead[i - 5], 1e-9, "5 bars after bar " + i);
		}
	}

	@Test
	void backtestOscillatorsRiseWithRisingPricesAndVolume() {
		// 60 daily bars climbing one dollar a day, each closing near its high on the same volume: the fast averages run above the slow ones
		com.evvetia.tradehawk.quantitative.backtesting.Helpers.OHLC ohlc = new com.evvetia.tradehawk.quantitative.backtesting.Helpers.OHLC();
		double[] open = new double[60], high = new double[60], low = new double[60], close = new double[60], volume = new double[60];
		for (int i = 0; i < 60; i++) {
			close[i] = 100 + i;
			open[i] = close[i] - 1;
			high[i] = close[i] + 0.5;
			low[i] = close[i] - 1.5;
			volume[i] = 1000;
		}
		ohlc.setOpen(open);
		ohlc.setHigh(high);
		ohlc.setLow(low);
		ohlc.setClose(close);
		ohlc.setVolume(volume);
		String[] names = { "MACD", "APO", "ADOC" };
		ArrayList<ArrayList<Double>> indicators = com.evvetia.tradehawk.quantitative.backtesting.Helpers.fetchIndicators(ohlc, names, 0.2, 20);
		for (int k = 0; k < names.length; k++)
			assertTrue(indicators.get(k).get(0) > 0, names[k] + " starts at " + indicators.get(k).get(0));
	}

	@Test
	void optionBacktestFollowsThePricesAfterTheEntry() {
		// a long straddle opened at bar 5 (101 over an indicator of 100) gains when the price then jumps to 120
		ArrayList<Double> prices = new ArrayList<>(List.of(100.0, 100.0, 100.0, 100.0, 100.0, 101.0, 120.0, 120.0, 120.0, 120.0));
		NumericalBacktest nb = new NumericalBacktest();
		nb.ohlc = prices;
		nb.deltas = new ArrayList<>(List.of(-0.5, 0.5));
		nb.option_type = new ArrayList<>(List.of("Put", "Call"));
		nb.option_side = new ArrayList<>(List.of("Long", "Long"));
		nb.trade_duration = 5;
		double[] indicator = new double[prices.size()];
		Arrays.fill(indicator, 100);
		ArrayList<Double> pnl = nb.getOptionBacktest(prices, prices, new ArrayList<>(Collections.nCopies(prices.size(), 0.3)), indicator, 1000, 5, 1, false);
		assertTrue(pnl.get(pnl.size() - 1) > 1000, "equity: " + pnl);
	}

	@Test
	void quantitativeStudiesRunOnTheirSymbols() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			com.evvetia.tradehawk.quantitative.markov.Test.main(new String[0]); // UVXY: its fits are not shown
			com.evvetia.tradehawk.quantitative.statisticallearning.Test.main(new String[0]); // UVXY
			com.evvetia.tradehawk.quantitative.arbitrage.Test.main(new String[0]); // GME
			ChartPanel terms = find(LinePlot.class).stream().map(p -> (ChartPanel) p.getContentPane())
					.filter(c -> c.getChart().getTitle().getText().equals("Implied Forward Volatility Term Structure")).findFirst().orElseThrow();
			assertTrue(points(terms) > 0);
			edt(() -> newWindows().forEach(Window::dispose));
			com.evvetia.tradehawk.quantitative.statistics.Test.main(new String[0]); // AAPL's ratios against no benchmark
			com.evvetia.tradehawk.quantitative.montecarlo.Test.main(new String[0]); // AMD and NVDA
			List<LinePlot> plots = find(LinePlot.class);
			assertFalse(plots.isEmpty());
			assertTrue(plots.stream().allMatch(p -> points((ChartPanel) p.getContentPane()) > 0));
		} finally {
			System.setOut(out);
		}
		// five volatility regimes of UVXY
		assertTrue(printed.toString().matches("(?s).*Volatility Centroids: \\[(\\d\\.\\d+, ){4}\\d\\.\\d+\\].*"), printed.toString());
	}

	@Test
	void sabrSurfaceHasAValueForEveryStrikeOfTheMarketSurface() throws Exception {
		com.evvetia.tradehawk.quantitative.calibration.Test.main(new String[0]); // SPY
		Function<String, XYDataset> surface = title -> find(LinePlot.class).stream().map(p -> ((ChartPanel) p.getContentPane()).getChart())
				.filter(c -> c.getTitle().getText().equals(title)).findFirst().orElseThrow().getXYPlot().getDataset();
		XYDataset sabr = surface.apply("Calibrated Volatility Surface"), market = surface.apply("Market Volatility Surface");
		assertEquals(market.getSeriesCount(), sabr.getSeriesCount());
		for (int s = 0; s < market.getSeriesCount(); s++)
			assertEquals(market.getItemCount(s), sabr.getItemCount(s), "strikes of expiration " + s);
	}

	@Test
	void binomialTreePricesAnAmericanCallOnANonPayingStockAtItsBlackScholesValue() {
		// S = K = 100, rate 5%, volatility 20%, one year: the European call is worth 10.45
		com.evvetia.tradehawk.quantitative.binomial.BinomialParameters bp = new com.evvetia.tradehawk.quantitative.binomial.BinomialParameters();
		bp.setStock_price(100);
		bp.setStrike_price(100);
		bp.setStochastic_drift(0.05);
		bp.setImplied_volatility(0.2);
		bp.setDays(1);
		bp.setN(500);
		assertEquals(10.45, new com.evvetia.tradehawk.quantitative.binomial.AmericanOption().getAmericanCall(bp), 0.01);
	}

	@Test
	void volatilityRegimesGiveOneTransitionRowPerRegime() {
		// 40 days of regime labels, ten at 0.2 then ten at 0.4; the regimes are other Double objects, as getOrderedCentroids' swaps make them
		ArrayList<Double> labels = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			labels.add(i % 20 < 10 ? 0.2 : 0.4);
		for (ArrayList<Double> row : new com.evvetia.tradehawk.quantitative.statisticallearning.KMeans().getTransitionMatrix(labels, new ArrayList<>(List.of(0.2, 0.4)), 5)) {
			assertEquals(2, row.size(), "row " + row);
			assertEquals(1, row.get(0) + row.get(1), 1e-12, "row " + row);
		}
	}

	@Test
	void remoteOpensTheGridAndTheChart() throws Exception {
		Remote.main(new String[0]);
		List<JButton> buttons = await("the remote's buttons", () -> find(JButton.class));
		for (String icon : List.of("remote/grid.png", "remote/horizontal-distribute-center.png"))
			edt(buttons.stream().filter(b -> b.getIcon() instanceof ImageIcon
					&& ((ImageIcon) b.getIcon()).getDescription().endsWith(icon)).findFirst().orElseThrow()::doClick);
		assertTrue(await("the grid", () -> find(OptionsGridPanel.class)).get(0).isShowing());
		assertTrue(await("the chart", () -> find(THChartPanel.class)).get(0).isShowing());
	}

	@Test
	void remoteGridQuickMenuOpensBeforeASymbolIsLoaded() throws Exception {
		Remote.main(new String[0]);
		edt(await("the remote's grid button", () -> find(JButton.class).stream().filter(b -> b.getIcon() instanceof ImageIcon
				&& ((ImageIcon) b.getIcon()).getDescription().endsWith("remote/grid.png")).findFirst().orElse(null))::doClick);
		edt(await("the grid's quick menu button", () -> find(JButton.class).stream().filter(b -> b.getIcon() instanceof ImageIcon
				&& ((ImageIcon) b.getIcon()).getDescription().endsWith("/quick-menu.png")).findFirst().orElse(null))::doClick);
		// no symbol typed yet: the menu shows, and its shading by standard deviation is picked
		JMenu shading = await("the quick menu", () -> find(JMenu.class).stream().filter(m -> "Shading".equals(m.getText())).findFirst().orElse(null));
		edt(Arrays.stream(shading.getMenuComponents()).map(c -> (AbstractButton) c).filter(b -> "1 Standard Deviation".equals(b.getText())).findFirst().orElseThrow()::doClick);
		assertEquals(2, Util.userSettings.optionGridSettings.getShadeMode());
	}

	@Test
	void theGridsOwnMainLeavesNoThreadHoldingTheProgramOnceItsWindowCloses() throws Exception {
		OptionsGridPanel.main(new String[0]);
		await("the grid's ATM updater", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "ATM for expirations".equals(t.getName())));
		edt(() -> newWindows().forEach(Window::dispose));
		// the program ends when its last window closes and no thread but daemons is left
		assertEquals(List.of(), Thread.getAllStackTraces().keySet().stream().filter(t -> "ATM for expirations".equals(t.getName()) && !t.isDaemon())
				.collect(Collectors.toList()), "non-daemon ATM updaters");
	}

	@Test
	void partnerRequestAcceptedByThePartnersAdmin() throws Exception {
		// the trader asks Trader Oasis (partner 2) for access
		PartnerRequestPanel.main(new String[0]);
		List<WebTextField> fields = await("the request form", () -> find(WebTextField.class));
		edt(() -> {
			fields.get(0).setText("demo.trader@mail.example");
			fields.get(1).setText("TRADEROASIS");
			find(JCheckBox.class).get(0).doClick();
		});
		SwingUtilities.invokeLater(find(JButton.class).stream().filter(b -> "Request Access".equals(b.getText())).findFirst().orElseThrow()::doClick);
		for (String answer : List.of("Yes", "OK"))
			edt(await(answer, () -> find(JButton.class).stream().filter(b -> answer.equals(b.getText())).findFirst().orElse(null))::doClick);
		long traderId = Util.userSettings.getBrokerInfo().getTraderId();
		edt(() -> newWindows().forEach(Window::dispose));
		try {
			// the partner's admin lists the request, accepts it and reloads
			PartnerAdmin.main(new String[0]);
			assertEquals(2, Util.partnerId);
			AdminTable table = await("the admin table", () -> find(AdminTable.class)).get(0);
			Supplier<TraderOasisUserAccessRec> row = () -> table.getModel().getRowCount() == 1
					? (TraderOasisUserAccessRec) table.getModel().getValueAt(0, 0) : null;
			assertFalse(await("the request", row).isCustomer);
			assertEquals(traderId, row.get().tradreId);
			edt(() -> {
				Rectangle r = table.getCellRect(0, 3, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + r.width / 2, r.y + r.height / 2, 1, false));
				find(JToggleButton.class).stream().filter(b -> "All".equals(b.getText())).findFirst().orElseThrow().doClick();
			});
			assertTrue(row.get().isCustomer, "accepted after the reload");
		} finally {
			THAPI.deletePartnerAccess(traderId);
			Util.partnerId = 0;
			Util.isTraderOasis = false;
		}
	}
}
