package com.evvetia.tradehawk.commandcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.extended.dock.WebDockableFrame;
import com.alee.extended.dock.WebDockablePane;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.style.StyleManager;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Orders;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.advanced.AdvancedOrdersPanel;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderPanel;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderRecord;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrdersUtil;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.turbotrader.TurboTraderPanel;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.watchlist.WatchListPanel;
import com.evvetia.tradehawk.watchlist.WatchListTHModel;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jobs that go through the whole Command Center as its quick start builds it (new CommandCenter(frame):
 * Util.start, then init): the watch list's send-to menus, advanced orders, the chart tower, Turbo Trader
 * and the option ticket's remembered orders across a restart.
 */
class SendToJobsTest {

	private static final long WAIT_MS = 20000;
	private static JFrame frame;
	private static CommandCenter cc;

	@BeforeAll
	static void startTheCommandCenter() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.userSettings.loadSettings();
		Util.userSettings.getTradingSettings().setOrderConfirmation(false);
		Util.userSettings.getTradingSettings().setEquitySize(10);
		Util.setBrokerSettings();
		edt(() -> {
			SystemSettings.loadFonts();
			WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
			WebLookAndFeel.install(DefaultSkin.class);
			StyleManager.setSkin(new DefaultSkin());
			frame = new JFrame("Command Center");
			cc = new CommandCenter(frame);
			frame.add(cc);
			frame.setSize(1500, 950);
			frame.setVisible(true);
		});
		await("the Command Center built", () -> Util.cs == cc);
	}

	@AfterAll
	static void close() throws Exception {
		if (frame != null)
			edt(frame::dispose);
	}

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

	/** What the user sees: the showing components of a type in every window. */
	static <T extends Component> List<T> shown(Class<T> type) {
		return Arrays.stream(Window.getWindows()).flatMap(w -> find(w, type).stream()).filter(Component::isShowing).collect(Collectors.toList());
	}

	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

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

	/** A click on the symbol's Actions cell in the watch list opens its menu; the item is chosen there. */
	static void watchListMenu(String symbol, String item) throws Exception {
		WatchListPanel w = find(cc, WatchListPanel.class).get(0);
		JTable t = await("watch list rows", () -> find(w, JTable.class).stream()
				.filter(x -> x.getModel() instanceof WatchListTHModel && x.getRowCount() > 0).findFirst().orElse(null));
		WatchListTHModel m = (WatchListTHModel) t.getModel();
		edt(() -> {
			int row = -1, col = -1;
			for (int r = 0; r < t.getRowCount(); r++)
				if (symbol.equals(((WatchListModel) m.getData().get(t.convertRowIndexToModel(r))).getSymbol()))
					row = r;
			for (int c = 0; c < t.getColumnCount(); c++)
				if (m.getActualColumnOrder(t.convertColumnIndexToModel(c)) == 18)
					col = c;
			Rectangle r = t.getCellRect(row, col, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
		});
		JMenuItem mi = await(item, () -> shown(JMenuItem.class).stream().filter(x -> item.equals(x.getText())).findFirst().orElse(null));
		edt(() -> {
			mi.doClick();
			mi.getParent().setVisible(false);
		});
	}

	static Set<Long> orderIds() {
		Orders o = OEvvetiaAPI.getAccountOrders(Util.getAccount()).getOrders();
		return o == null || o.getOrder() == null ? Set.of() : o.getOrder().stream().map(Order::getId).collect(Collectors.toSet());
	}

	/** The order of that class the broker got since the ids were taken. */
	static Order newOrder(Set<Long> before, String cls) {
		return OEvvetiaAPI.getAccountOrders(Util.getAccount()).getOrders().getOrder().stream()
				.filter(o -> !before.contains(o.getId()) && cls.equals(o.getClass_())).findFirst().orElse(null);
	}

	// ---- jobs ---------------------------------------------------------------------------------

	@Test
	void advancedOrdersFromTheWatchListAndInOptionModeReachTheBroker() throws Exception {
		AdvancedOrdersPanel aop = find(cc, AdvancedOrdersPanel.class).get(0);
		for (String[] c : new String[][] { { "Create BUY OTO", "OTO", "oto" }, { "Create BUY OT-OCO", "OT-OCO", "otoco" } }) {
			Set<Long> before = orderIds();
			watchListMenu("AAPL", c[0]);
			await(c[1] + " for AAPL", () -> button(aop, c[1]).isSelected()
					&& find(aop, JLabel.class).stream().anyMatch(l -> "AAPL".equals(l.getText())));
			edt(() -> button(aop, "Send").doClick());
			Order o = await(c[2] + " order at the broker", () -> newOrder(before, c[2]));
			assertEquals("AAPL", o.getSymbol());
		}
		Set<Long> before = orderIds();
		edt(() -> {
			button(aop, "OCO").doClick();
			button(aop, "Option").doClick();
		});
		edt(() -> find(aop, WebSpinner.class).stream().filter(s -> s.getValue() instanceof Double).forEach(s -> s.setValue(0.05)));
		edt(() -> button(aop, "Send").doClick());
		Order oco = await("option OCO at the broker", () -> newOrder(before, "oco"));
		assertEquals(2, oco.getLeg().size());
		oco.getLeg().forEach(l -> assertEquals("AAPL", Util.getStockSymbol(l.getOptionSymbol()), l.getOptionSymbol()));
	}

	@Test
	void sendToTowerOpensTheTowerForTheSymbol() throws Exception {
		watchListMenu("AAPL", "Send to Tower");
		ChartTower tower = await("a chart tower shown", () -> shown(ChartTower.class).stream().findFirst().orElse(null));
		JFrame f = (JFrame) SwingUtilities.getWindowAncestor(tower);
		assertEquals("AAPL", f.getTitle());
		edt(f::dispose);
	}

	@Test
	void turboTraderIsShownFromItsSideBarButton() throws Exception {
		WebDockableFrame turbo = find(cc, WebDockableFrame.class).stream().filter(f -> "turbotrader".equals(f.getId())).findFirst().orElseThrow();
		assertTrue(turbo.isMinimized(), "minimised in the default layout");
		edt(() -> button(cc, "Turbo Trader").doClick());
		await("Turbo Trader shown", () -> find(turbo, TurboTraderPanel.class).get(0).isShowing());
	}

	@Test
	void rememberedOptionOrderIsReadBackAfterARestart() throws Exception {
		HorizontalOptionTicket ot = find(cc, HorizontalOptionTicket.class).get(0);
		edt(() -> button(ot, "CLEAR").doClick());
		// A call from the grid's series, sent as the grid sends it (Jackson JSON of the contract).
		List<OptionContract> calls = Util.loadOptionSeries("SPY").getContracts().values().stream()
				.filter(c -> c.isCall() && !c.isFake()).collect(Collectors.toList());
		String json = new ObjectMapper().writeValueAsString(calls.get(calls.size() / 2));
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, json);
		await("leg in the option ticket", () -> ot.getLegsFromTicket().size() == 1);
		int remembered = RememberOrdersUtil.getOrders().size();
		edt(() -> button(ot, "SEND").doClick());
		RememberOrderRecord r = await("the sent order remembered", () -> RememberOrdersUtil.getOrders().size() > remembered
				? RememberOrdersUtil.getOrders().get(remembered) : null);
		edt(() -> button(ot, "Order History").doClick());
		RememberOrderPanel history = await("order history", () -> shown(RememberOrderPanel.class).stream().findFirst().orElse(null));
		edt(() -> button(history, "Save").doClick());
		edt(() -> SwingUtilities.getWindowAncestor(history).dispose());
		assertTrue(restart().contains("REMEMBERED " + r.getSymbol() + " " + r.getName() + " x" + r.getSize()), r.getName());
	}

	/** Runs the program's start again in a new JVM (main below) and returns what it printed. */
	static String restart() throws Exception {
		List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java")));
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("--add-opens")).collect(Collectors.toList()));
		System.getProperties().stringPropertyNames().stream().filter(k -> k.endsWith(".url")).forEach(k -> cmd.add("-D" + k + "=" + System.getProperty(k)));
		cmd.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				SendToJobsTest.class.getName()));
		File out = File.createTempFile("restart", ".log");
		out.deleteOnExit();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		boolean done = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(done, "restart finished");
		return Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
	}

	/** The restart: the settings and Util.start as the Command Center starts, then the remembered orders. */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.start();
		for (RememberOrderRecord r : RememberOrdersUtil.getOrders())
			System.out.println("REMEMBERED " + r.getSymbol() + " " + r.getName() + " x" + r.getSize());
		System.exit(0);
	}
}
