/*
 * Drives the Command Center from the demo quick start through its layouts menu, its settings
 * pop-over and its stock tape. Each step is clicked on the event thread, and the result is polled
 * until it appears in dockable frame states, tape components or the settings read back through
 * THAPI. cc and trading are set once before all tests and shared by them, so demoQuickStart must
 * run first. Several tests change the shared Util.userSettings or the tape's quotes and put them
 * back in finally blocks.
 */
package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.extended.dock.DockableFrameState;
import com.alee.extended.dock.WebDockableFrame;
import com.alee.extended.dock.WebDockablePane;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.settings.SettingsPanel;
import com.evvetia.tradehawk.settings.user.customspread.SpreadEditorPanel;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridGeneralSettingsPanel;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderSettings;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderSettingsPanel;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioGeneralSettingsPanel;
import com.evvetia.tradehawk.settings.user.stocktapesettings.StockTapeSettingsPanel;
import com.evvetia.tradehawk.stocktape.StockTape;
import com.evvetia.tradehawk.stocktape.StockTapeComponent;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The Command Center's own jobs, from its left buttons and header, after the demo quick start: layouts of the
 * Trading tab, the settings pop-over and the stock tape.
 */
class CommandCenterJobsTest {

	/**
	 * The one Command Center every test drives; no test restarts it, so what a test leaves open or
	 * changed is seen by the next.
	 */
	private static CommandCenter cc;
	private static WebDockablePane trading;

	@BeforeAll
	static void demoQuickStart() throws Exception {
		cc = DemoStart.start();
		// The first dockable pane in the Trading window; state() reads frames such as "trailer"
		// and "watchlist" from it by id.
		trading = find(cc.getTw().getWindow(), WebDockablePane.class).get(0);
	}

	/** Opens the layouts menu (left "grid" button) and gives its item of this text, under the submenu when given. */
	private static JMenuItem layoutMenu(String submenu, String text) throws Exception {
		edt(() -> {
			// Closes any menu still open from an earlier call, so the search below looks only at
			// the popup this click opens.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			icon(cc, "grid.png").get(0).doClick();
		});
		// Searches every showing popup: the popup itself when submenu is null, otherwise each
		// JMenu of that text inside it, then any item whose text matches once trimmed; null keeps
		// await polling.
		return await(text, () -> showing(JPopupMenu.class, m -> true).stream()
				.flatMap(m -> submenu == null ? Stream.of(m) : find(m, JMenu.class).stream().filter(x -> submenu.equals(x.getText())))
				.flatMap(m -> find(m, JMenuItem.class).stream()).filter(i -> text.equals(i.getText().trim())).findFirst().orElse(null));
	}

	/** The named layouts the layouts menu lists under Custom. */
	private static List<String> customLayouts() throws Exception {
		// Walks up from the "Save new" item to its popup, whose invoker is the Custom menu; the
		// named layouts are the JMenus inside it other than the menu itself.
		JMenu custom = (JMenu) ((JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, layoutMenu("Custom", "Save new"))).getInvoker();
		List<String> names = find(custom, JMenu.class).stream().filter(m -> m != custom).map(JMenu::getText).collect(Collectors.toList());
		// Closes the menu layoutMenu opened, so the next layoutMenu call starts from a closed
		// menu.
		edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		return names;
	}

	private static DockableFrameState state(String frame) {
		return trading.getFrame(frame).getState();
	}

	/** Opens Settings from the header's icon and shows the page of this name. */
	private static SettingsPanel settingsPage(String page) throws Exception {
		edt(() -> icon(cc, "settings.png").get(0).doClick());
		SettingsPanel settings = shown(SettingsPanel.class);
		// The false is JList's shouldScroll; the page is picked by its list value.
		edt(() -> find(settings, JList.class).get(0).setSelectedValue(page, false));
		return settings;
	}

	@Test
	void layoutLockAndBuiltInLayouts() throws Exception {
		// Locking must take all three of drag, float and maximise from every frame; unlocking
		// gives all three back.
		pick(layoutMenu(null, "Lock Layout"), false);
		for (WebDockableFrame f : trading.getFrames())
			assertFalse(f.isDraggable() || f.isFloatable() || f.isMaximizable(), f.getId() + " frozen");
		pick(layoutMenu(null, "Unlock Layout"), false);
		for (WebDockableFrame f : trading.getFrames())
			assertTrue(f.isDraggable() && f.isFloatable() && f.isMaximizable(), f.getId() + " movable");

		// The built-in layouts are told apart by two frames: Equity Trader docks "trailer",
		// Options Trader minimises it and "watchlist", and Default docks "watchlist" with
		// "trailer" minimised.
		pick(layoutMenu("Layouts", "Equity Trader"), false);
		await("Advanced Orders docked", () -> state("trailer") == DockableFrameState.docked);
		pick(layoutMenu("Layouts", "Options Trader"), false);
		await("watch list minimised", () -> state("watchlist") == DockableFrameState.minimized && state("trailer") == DockableFrameState.minimized);
		pick(layoutMenu("Layouts", "Default"), false);
		await("default layout", () -> state("watchlist") == DockableFrameState.docked && state("trailer") == DockableFrameState.minimized);
	}

	@Test
	void namedLayoutIsSavedLoadedRenamedAndDeleted() throws Exception {
		// A random eight-character suffix keeps the name from matching a layout saved in an
		// earlier run; the renamed form starts with name, so the check at the end covers both.
		String name = "Mine " + UUID.randomUUID().toString().substring(0, 8), renamed = name + " b";
		// Saving from Equity Trader, with "trailer" docked, and then switching to Default, where
		// it is minimised, lets the load be seen as "trailer" docking again.
		pick(layoutMenu("Layouts", "Equity Trader"), false);
		await("Advanced Orders docked", () -> state("trailer") == DockableFrameState.docked);
		pick(layoutMenu("Custom", "Save new"), true);
		answer("name for this layout", name, "OK");
		// customLayouts throws a checked exception, which the supplier cannot pass on, so it is
		// wrapped in an unchecked one.
		await("the layout in the menu", () -> {
			try {
				return customLayouts().contains(name);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		pick(layoutMenu("Layouts", "Default"), false);
		await("Advanced Orders minimised", () -> state("trailer") == DockableFrameState.minimized);

		// Each named layout is its own submenu under Custom, holding Load, Rename and Delete.
		pick(layoutMenu(name, "Load"), false);
		await("the saved layout back", () -> state("trailer") == DockableFrameState.docked);
		pick(layoutMenu(name, "Rename"), true);
		answer("new name for this layout", renamed, "OK");
		pick(layoutMenu(renamed, "Delete"), true);
		answer("Delete " + renamed, null, "Yes");
		await("the layout gone from the menu", () -> {
			try {
				return customLayouts().stream().noneMatch(n -> n.startsWith(name));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void layoutIsExportedToAFileAndImported() throws Exception {
		// Deleted first because a missing file has length 0, so the wait below passes only once
		// the export has written it.
		File file = new File(System.getProperty("user.dir"), "myLayout.layout"); // the name and folder the export offers
		file.delete();
		pick(layoutMenu("Layouts", "Equity Trader"), false);
		await("Advanced Orders docked", () -> state("trailer") == DockableFrameState.docked);
		pick(layoutMenu(null, "Save to file"), true);
		choose(file.getName());
		await("the layout file", () -> file.length() > 0);
		pick(layoutMenu("Layouts", "Default"), false);
		await("Advanced Orders minimised", () -> state("trailer") == DockableFrameState.minimized);

		pick(layoutMenu(null, "Load from file"), true);
		choose(file.getName());
		await("the file's layout", () -> state("trailer") == DockableFrameState.docked);
		// The imported layout must match the file byte for byte.
		assertArrayEquals(Files.readAllBytes(file.toPath()), cc.getTw().getCurrentLayout());
		file.delete();
	}

	@Test
	void stockTapeSymbolFromTheSettingsShowsLivePricesAndIsSaved() throws Exception {
		SettingsPanel settings = settingsPage("Stock Tape");
		StockTapeSettingsPanel panel = await("the stock tape settings", () -> find(settings, StockTapeSettingsPanel.class).get(0));
		edt(() -> {
			button(panel, "Display last trade price").doClick();
			find(panel, JTextField.class).get(0).setText("tsla");
			button(panel, "Add Symbol").doClick();
		});

		StockTape tape = find(cc, StockTape.class).get(0);
		Quote q = quote("TSLA");
		// Half past the whole dollar of the last price, e.g. a last of 245.10 gives 245.5.
		double price = Math.floor(q.getLast()) + 0.5;
		await("TSLA on the tape at its last price", () -> tsla(tape).getText().contains("TSLA $" + Util.fDouble(q.getLast())));
		try {
			print("TSLA", price);
			// The tape's change is taken against the previous close, e.g. price 245.5 and previous
			// close 250 give (245.5 - 250) / 250 * 100 = -1.8.
			String change = Util.fDouble((price - q.getPrevclose()) / q.getPrevclose() * 100) + "%";
			await("the print on the tape", () -> tsla(tape).getText().matches(".*TSLA \\$" + Util.fDouble(price) + "\\b.* " + change + ".*"));
		} finally {
			// Prints the original last price again so later tests see TSLA where it was.
			print("TSLA", q.getLast());
		}

		edt(() -> find(settings, JList.class).get(0).setSelectedValue("Option Grid", false)); // a setting takes effect at once in the grid
		// Typed in lower case; both here and on the tape the symbol is expected back in upper
		// case.
		edt(() -> { JPanel g = find(settings, OptionGridGeneralSettingsPanel.class).get(0); find(g, JTextField.class).get(0).setText("spy"); button(g, "Add Symbol").doClick(); });
		await("SPY in the Option Grid's symbols", () -> find(find(cc, OptionsGridPanel.class).get(0), JComboBox.class).stream().anyMatch(c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf("SPY") >= 0));
		edt(() -> button(settings, "Close").doClick());
		// Polls the settings THAPI returns for the trader until the tape's symbols hold TSLA, then
		// gives the stockTapeSettings object.
		JsonObject saved = await("the settings saved for the trader", () -> {
			JsonObject s = JsonParser.parseString(THAPI.getUserSettings(Util.userSettings.getBrokerInfo().getTraderId())).getAsJsonObject();
			return s.getAsJsonObject("stockTapeSettings").getAsJsonObject("symbols").has("TSLA") ? s.getAsJsonObject("stockTapeSettings") : null;
		});
		assertTrue(saved.get("displayLastTrade").getAsBoolean());
	}

	@Test
	void aTapeSymbolWithNoQuotesShowsNoMadeUpPrice() throws Exception {
		StockTape tape = find(cc, StockTape.class).get(0);
		List<StockTapeComponent> before = find(tape, StockTapeComponent.class);
		// putIfAbsent gives null only when IBM was absent, so added tells whether the test owns
		// the entry and must remove it; an IBM already there is left in place.
		boolean added = Util.userSettings.stockTapeSettings.getSymbols().putIfAbsent("IBM", "IBM") == null; // the stand-ins have no IBM quotes
		try {
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SYMBOLS_CHANGED, null);
			// The components found before the message are skipped, so only an IBM component built
			// after it counts.
			StockTapeComponent ibm = await("IBM rebuilt on the tape", () -> find(tape, StockTapeComponent.class).stream()
					.filter(c -> "IBM".equals(c.getSymbol()) && !before.contains(c)).findFirst().orElse(null));
			assertEquals(0.0, ibm.getLastTrade());
			assertEquals(0.0, ibm.getClose());
		} finally {
			if (added)
				Util.userSettings.stockTapeSettings.getSymbols().remove("IBM");
			// Sent again after the removal so the tape is rebuilt without IBM.
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SYMBOLS_CHANGED, null);
		}
	}

	@Test
	void aSummaryWithNoNumericPreviousCloseKeepsTheTapesClose() throws Exception {
		StockTape tape = find(cc, StockTape.class).get(0);
		// A close above zero is needed so that keeping it can be told apart from its being cleared
		// to 0.
		StockTapeComponent c = await("a tape symbol with its close", () -> find(tape, StockTapeComponent.class).stream().filter(x -> x.getClose() > 0).findFirst().orElse(null));
		double close = c.getClose();
		// An empty and a non-numeric previous close; in each case the close must stay as it was.
		for (String prev : new String[] { "", "n/a" }) {
			OEvvetiaMarketData_Rec summary = new OEvvetiaMarketData_Rec();
			summary.setSymbol(c.getSymbol());
			summary.setPrevClose(prev);
			tape.onSummary(summary); // as the market-data stream delivers it
			assertEquals(close, c.getClose(), "after prevClose \"" + prev + "\"");
		}
	}

	@Test
	void customSpreadLegStrikeStepIsKept() throws Exception {
		SettingsPanel settings = settingsPage("Custom Spreads");
		SpreadEditorPanel editor = await("the spread editor", () -> find(settings, SpreadEditorPanel.class).get(0));
		edt(() -> icon(editor, "add.png").get(0).doClick()); // a default leg: strike 1, in STRIKES
		// Index 2 is taken as the new leg's strike spinner; its next value from strike 1 is
		// expected to be 2.0.
		edt(() -> { JSpinner strike = find(editor, JSpinner.class).get(2); strike.setValue(strike.getNextValue()); });
		assertEquals(2.0, editor.getSpreadRows().get(0).getStikeChoice());
		edt(() -> button(settings, "Close").doClick());
	}

	@Test
	void aPortfolioTimeIntervalKeystrokeThatIsNoNumberKeepsTheLastInterval() throws Exception {
		// Kept to restore the interval when the test ends.
		int before = Util.userSettings.getPortfolioSettings().getTimeInterval();
		SettingsPanel settings = settingsPage("Portfolio");
		PortfolioGeneralSettingsPanel panel = await("the portfolio general settings", () -> find(settings, PortfolioGeneralSettingsPanel.class).get(0));
		JTextField interval = find(panel, JTextField.class).get(0);
		try {
			edt(() -> interval.setText("45"));
			// setText on the event thread leaves the caret at the end, so this appends, giving
			// "45a"; both the portfolio and the portfolio system group settings must still read
			// 45.
			edt(() -> interval.replaceSelection("a")); // a stray key after the number
			assertEquals(45, Util.userSettings.getPortfolioSettings().getTimeInterval());
			assertEquals(45, Util.userSettings.getPortfolioSystemGroupSettings().getTimeInterval());
		} finally {
			edt(() -> interval.setText(String.valueOf(before)));
			edt(() -> button(settings, "Close").doClick());
		}
	}

	@Test
	void orderColumnsMovedBackTogetherLeaveNoGapInTheOrder() throws Exception {
		OrderSettings os = Util.userSettings.getOrderSettings();
		// Copies of both lists plus each selected column's order, since the move changes the
		// orders of these same THColumnInfo objects and the finally block writes them back.
		List<THColumnInfo> selected = new ArrayList<>(os.getSelectedOrderColumns()), rest = new ArrayList<>(os.getOrderColumns());
		int[] orders = selected.stream().mapToInt(THColumnInfo::getOrder).toArray();
		SettingsPanel settings = settingsPage("Orders");
		OrderSettingsPanel panel = await("the order column settings", () -> find(settings, OrderSettingsPanel.class).get(0));
		try {
			// two columns apart (Description, TIF), with columns after both, back to the left at once
			edt(() -> { find(panel, JList.class).get(1).setSelectedIndices(new int[] { 1, 3 }); button(panel, "   <<    ").doClick(); });
			// The remaining orders, sorted, must run from 0 with no gap, e.g. 8 selected columns
			// less 2 leave orders 0 to 5.
			assertArrayEquals(IntStream.range(0, selected.size() - 2).toArray(), os.getSelectedOrderColumns().stream().mapToInt(THColumnInfo::getOrder).sorted().toArray());
		} finally {
			for (int i = 0; i < orders.length; i++)
				selected.get(i).setOrder(orders[i]);
			os.setSelectedOrderColumns(selected);
			os.setOrderColumns(rest);
			// Announces the restored column lists with the same message a column add sends.
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_COLUMN_ADD, null);
			edt(() -> button(settings, "Close").doClick());
		}
	}

	private static StockTapeComponent tsla(StockTape tape) {
		// Gives null until a TSLA component exists on the tape.
		return find(tape, StockTapeComponent.class).stream().filter(c -> "TSLA".equals(c.getSymbol())).findFirst().orElse(null);
	}
}
