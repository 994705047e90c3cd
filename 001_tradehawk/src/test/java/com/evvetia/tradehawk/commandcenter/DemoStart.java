package com.evvetia.tradehawk.commandcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.*;

import com.alee.extended.dock.WebDockablePane;
import com.alee.extended.list.FileElement;
import com.alee.extended.list.WebFileList;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.filechooser.WebFileChooserPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.settings.user.trading.TradingSettings;
import com.evvetia.tradehawk.util.Util;

/**
 * The demo quick start (CommandCenter.main) against the stand-ins, once per test JVM, the start of a stand-alone
 * main, and what the job tests share to find panels, wait for results, click and answer dialogs.
 */
public final class DemoStart {

	private static final long WAIT_MS = 20000;
	private static CommandCenter cc;

	private DemoStart() {
	}

	/** Runs CommandCenter.main and waits until its init has built the window. */
	public static synchronized CommandCenter start() throws Exception {
		if (cc != null)
			return cc;
		TestServers.start();
		Files.deleteIfExists(Path.of("email.txt")); // main writes it
		// main queues the Command Center on the event thread: the user's settings below are in place before it starts.
		edt(() -> {
			try {
				CommandCenter.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The user's settings: no confirmations, equity market orders, small sizes, fast polling.
			TradingSettings t = Util.userSettings.getTradingSettings();
			t.setOrderConfirmation(false);
			t.setCanceConfirmation(false);
			t.setDefaultEquityToMarket(true);
			t.setEquitySize(10);
			t.setOptionSize(1);
			Util.userSettings.getBrokerInfo().setInterval(300);
			Util.userSettings.getBrokerInfo().setPositionsRefreshInterval(300);
			Util.userSettings.getCommandCenterSettings().setShowWelcomeScreen(false);
		});
		return cc = commandCenter();
	}

	/** The Command Center, once its frame shows and its init has built it. */
	public static CommandCenter commandCenter() throws InterruptedException {
		return await("the Command Center built", () -> {
			for (Frame f : Frame.getFrames())
				if ("Command Center".equals(f.getTitle()) && f.isShowing() && Util.cs != null)
					return find(f, CommandCenter.class).get(0);
			return null;
		});
	}

	/** A program's own main (String[] args). */
	public interface Main {
		void main(String[] args) throws Exception;
	}

	/**
	 * Runs a stand-alone main for the demo trader (email.txt) against the stand-ins and gives its panel once shown
	 * and built; its frame holds the whole panel.
	 */
	public static <T extends Component> T mainShows(Main main, Class<T> type, Predicate<T> built) throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example");
		main.main(new String[0]);
		T panel = await("the " + type.getSimpleName(), () -> showing(type, built).stream().findFirst().orElse(null));
		Window frame = SwingUtilities.getWindowAncestor(panel);
		assertTrue(frame.getWidth() >= panel.getPreferredSize().width && frame.getHeight() >= panel.getPreferredSize().height,
				"the frame holds the whole panel: " + frame.getSize());
		return panel;
	}

	/** Components of a type under root, including dockable frames (docked or not) and menu items, as the event thread sees them. */
	public static <T> List<T> find(Component root, Class<T> type) {
		if (!SwingUtilities.isEventDispatchThread()) // the event thread may be adding or removing components
			return onEdt(() -> find(root, type));
		List<T> out = new ArrayList<>();
		List<Component> todo = new ArrayList<>(List.of(root));
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof WebDockablePane)
				todo.addAll(((WebDockablePane) c).getFrames());
			if (c instanceof JMenu)
				todo.addAll(List.of(((JMenu) c).getMenuComponents()));
			if (c instanceof Container)
				todo.addAll(List.of(((Container) c).getComponents()));
		}
		return out;
	}

	/** Components of a type in every showing window (frames, pop-overs, popup menus, dialogs). */
	public static <T extends Component> List<T> showing(Class<T> type, Predicate<T> test) {
		List<T> out = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				find(w, type).stream().filter(c -> c.isShowing() && test.test(c)).forEach(out::add);
		return out;
	}

	/** The texts of the labels under root. */
	public static List<String> labels(Component root) {
		return find(root, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
	}

	/** The tab titles of the first tabbed pane under root. */
	public static List<String> tabs(Component root) {
		JTabbedPane tabs = find(root, JTabbedPane.class).get(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		return titles;
	}

	public static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** The buttons under root showing the theme image of this name (e.g. "refresh.png"). */
	public static List<AbstractButton> icon(Component root, String image) {
		return find(root, AbstractButton.class).stream().filter(b -> b.getIcon() instanceof ImageIcon
				&& String.valueOf(((ImageIcon) b.getIcon()).getDescription()).endsWith("/" + image)).collect(Collectors.toList());
	}

	/** The showing button or menu item with this text, once there. */
	public static AbstractButton shown(String text) throws InterruptedException {
		return await(text, () -> showing(AbstractButton.class, b -> text.equals(b.getText().trim())).stream().findFirst().orElse(null));
	}

	/** The first showing component of a type, once there. */
	public static <T extends Component> T shown(Class<T> type) throws InterruptedException {
		return await("a " + type.getSimpleName(), () -> showing(type, x -> true).stream().findFirst().orElse(null));
	}

	/** Polls until the supplier gives a value that is not null or false; fails after WAIT_MS. */
	public static <T> T await(String what, Supplier<T> s) throws InterruptedException {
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

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs the call on the event thread and gives its result (a snapshot of what the user sees, within an await too). */
	public static <T> T onEdt(Callable<T> c) {
		FutureTask<T> f = new FutureTask<>(c);
		try {
			SwingUtilities.invokeAndWait(f);
			return f.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Picks the button or menu item as a mouse click does: menus close, then it acts (later, when it opens a dialog). */
	public static void pick(AbstractButton item, boolean opensDialog) throws Exception {
		Runnable click = () -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			item.doClick();
		};
		if (opensDialog)
			SwingUtilities.invokeLater(click);
		else
			edt(click);
	}

	/** Types the text into the first text field under root and presses Enter (on the event thread). */
	public static void enter(Component root, String text) {
		WebTextField f = find(root, WebTextField.class).get(0);
		f.setText(text);
		f.postActionEvent();
	}

	/** Presses the mouse in a table on the record's row, in the column its model orders as col (a row's menu or action cell). */
	public static void press(JTable t, Object record, IntUnaryOperator order, int col) {
		int c = 0;
		while (order.applyAsInt(t.convertColumnIndexToModel(c)) != col)
			c++;
		Rectangle r = t.getCellRect(t.convertRowIndexToView(((THModel) t.getModel()).getData().indexOf(record)), c, true);
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
	}

	/** Answers the showing option pane whose message holds text: types input (when given), then presses the button. */
	public static void answer(String text, String input, String button) throws Exception {
		JOptionPane pane = await("a dialog with " + text,
				() -> showing(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text)).stream().findFirst().orElse(null));
		edt(() -> {
			if (input != null)
				find(pane, JTextField.class).get(0).setText(input);
			button(pane, button).doClick();
		});
	}

	/**
	 * In the showing file chooser (opened at the working folder) types the name to save, or clicks the file in the
	 * list to open, and presses Save or Open, until the chooser closes (its list loads in the background).
	 */
	public static void choose(String name) throws Exception {
		WebFileChooser c = shown(WebFileChooser.class);
		await("the file chosen", () -> {
			try {
				edt(() -> {
					WebFileChooserPanel p = c.getFileChooserPanel();
					if (c.getDialogType() == JFileChooser.SAVE_DIALOG)
						p.getSelectedFilesTextField().setText(name);
					else {
						WebFileList list = find(p, WebFileList.class).get(0);
						FileElement file = list.getFileListModel().getElement(new File(c.getCurrentDirectory(), name));
						Rectangle r = list.getCellBounds(list.getFileListModel().indexOf(file), list.getFileListModel().indexOf(file));
						for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
							list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
					}
					if (c.isShowing())
						button(p, p.getAcceptButtonText()).doClick();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return !c.isShowing();
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(THModel m, Class<T> type) {
		return (List<T>) new ArrayList<Object>(m.getData()).stream().filter(type::isInstance).collect(Collectors.toList());
	}

	/** The rows of one kind in every table under root. */
	public static <T> List<T> tableRows(Component root, Class<T> type) {
		return find(root, JTable.class).stream().filter(t -> t.getModel() instanceof THModel)
				.flatMap(t -> rows((THModel) t.getModel(), type).stream()).collect(Collectors.toList());
	}

	public static Quote quote(String symbol) {
		return OEvvetiaAPI.getQuotes(symbol).getQuotes().getQuote().get(0);
	}

	/** A trade print at the broker stand-in (POST /stub/trade): it moves the price and streams it. */
	public static void print(String symbol, double price) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + Integer.getInteger("test.broker.port") + "/stub/trade"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("symbol=" + symbol + "&price=" + Util.fDouble(price) + "&size=100")).build();
		HttpResponse<String> res = HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString());
		assertEquals(200, res.statusCode(), res.body());
	}
}
