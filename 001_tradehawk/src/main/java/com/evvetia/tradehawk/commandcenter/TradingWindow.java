package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.Orientation;
import com.alee.extended.dock.DockableFrameState;
import com.alee.extended.dock.data.DockableContainer;
import com.alee.extended.dock.data.DockableContentElement;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.orderpanel.OrderPanel;
import com.evvetia.tradehawk.orderpanel.TrailerPanel;
import com.evvetia.tradehawk.portfolio.PortfolioPanel;
import com.evvetia.tradehawk.roomchat.RoomChatPanel;
import com.evvetia.tradehawk.turbotrader.TurboTraderPanel;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Trading tab of the Command Center. The option grid is the centre of a WebLaF dockable pane;
 * the watch list, portfolio, open orders, advanced-order trailer, room chat and turbo trader are
 * dockable frames around it, which the user can move, resize, minimise to the side bars, maximise
 * and float, unless the layout is frozen. Frames cannot be closed, so a minimised one can always
 * be brought back from its side-bar button.
 * Layouts work as in DockWindow.
 */
public class TradingWindow extends DockWindow {

	private static final String OPTIONS = "Options Trader";
	private static final String EQUITIES = "Equity Trader";
	private static final DockableFrameState DOCKED = DockableFrameState.docked;
	private static final DockableFrameState MIN = DockableFrameState.minimized;

	private final WebPanel window = ComponentFactory.getWebPanel();
	private final WebLabel help = ComponentFactory.getHelpLabel("https://help-docs.example/article/131-getting-started");
	private WatchListPanel watchList;
	private PortfolioPanel portfolio;
	private OrderPanel orders;

	/**
	 * Builds the panels (each loads what it loads on construction; loadData does the rest) and
	 * applies the default layout.
	 */
	public TradingWindow() {
		// CommandCenter.init creates it off the event thread; its panels are built on it.
		try {
			// invokeAndWait throws when called on the event thread itself, hence the check.
			if (javax.swing.SwingUtilities.isEventDispatchThread()) build();
			else javax.swing.SwingUtilities.invokeAndWait(this::build);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private void build() {
		pane.setContent(new OptionsGridPanel());
		watchList = new WatchListPanel();
		portfolio = new PortfolioPanel();
		orders = new OrderPanel();
		// These ids must match the ids used in build(name) and in saved layout bytes, or those
		// elements find no frame.
		frame("watchlist", "Watch List", watchList);
		frame("portfolio", "Portfolio", portfolio);
		frame("orders", "Orders", orders);
		frame("trailer", "Advanced Orders", new TrailerPanel());
		frame("roomchat", "Room Chat", new RoomChatPanel());
		frame("turbotrader", "Turbo Trader", new TurboTraderPanel());

		WebPanel top = ComponentFactory.getWebPanel();
		top.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		top.add(help);
		window.setLayout(new BorderLayout());
		window.add(top, BorderLayout.NORTH);
		window.add(pane, BorderLayout.CENTER);
		// Reads Util.userSettings, so the settings must be loaded before the window is built.
		updateHelpIcons();
		// Applied last, once every frame is in the pane.
		setLayout(DEFAULT);
	}

	public Component getWindow() {
		return window;
	}

	/**
	 * Loads the watch list, portfolio and open orders, and the option grid with the last grid
	 * symbol (SPY the first time). A failing panel does not stop the others.
	 */
	public void loadData() {
		// The grid is loaded through the message dispatcher, not by a direct call.
		Runnable[] loads = { watchList::loadData, portfolio::loadData, orders::loadData, () -> {
			String symbol = Util.userSettings.optionGridSettings.getGridSymbol();
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_LOAD_SYMBOL,
					symbol == null || symbol.isEmpty() ? "SPY" : symbol);
		} };
		// The loads run in array order, each inside its own try.
		for (Runnable load : loads) {
			try {
				load.run();
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
	}

	/** Shows the help icon per the user's setting; never for TraderOasis or Sigma. */
	public void updateHelpIcons() {
		// Visible only when both brand checks are false and the user's setting is on.
		help.setVisible(!Util.isTraderOasis() && !Util.isSigma() && Util.userSettings.getCommandCenterSettings().isShowHelpIcons());
	}

	@Override
	public ArrayList<String> getLayouts() {
		// The same names build(name) knows; any other name builds the default.
		return new ArrayList<String>(Arrays.asList(DEFAULT, OPTIONS, EQUITIES, USER));
	}

	/** Applies the saved layout bytes (a custom layout or a .layout file). */
	public void loadFromFile() {
		// Unlike setLayout with User, a failed read here keeps the current layout and shows an
		// error, with no fallback to the default.
		if (!apply(savedLayout)) {
			NotificationManager.showNotification(null, "The layout could not be read.", NotificationIcon.error.getIcon());
		}
	}

	@Override
	DockableContainer build(String name) {
		if (OPTIONS.equals(name)) {
			// Options Trader: a 320 px column on the left and a 520 px column on the right, with
			// the grid taking the rest. Height 1 each splits every column equally. Watch list,
			// room chat, trailer and turbo trader start minimised.
			return box(Orientation.horizontal, 0, 0,
					box(Orientation.vertical, 320, 0, el("watchlist", MIN, 320, 1), el("roomchat", MIN, 320, 1)),
					new DockableContentElement(),
					box(Orientation.vertical, 520, 0, el("portfolio", DOCKED, 520, 1), el("orders", DOCKED, 520, 1),
							el("trailer", MIN, 520, 1), el("turbotrader", MIN, 520, 1)));
		}
		if (EQUITIES.equals(name)) {
			// Equity Trader: the watch list is 560 px wide left of the grid, and room chat starts
			// minimised. The bottom row is 320 px high, split equally by width 1 each; only turbo
			// trader starts minimised there.
			return box(Orientation.vertical, 0, 0,
					box(Orientation.horizontal, 0, 0, el("watchlist", DOCKED, 560, 0), new DockableContentElement(),
							el("roomchat", MIN, 320, 0)),
					box(Orientation.horizontal, 0, 320, el("portfolio", DOCKED, 1, 320), el("orders", DOCKED, 1, 320),
							el("trailer", DOCKED, 1, 320), el("turbotrader", MIN, 1, 320)));
		}
		// Default: the watch list (340 px) and room chat (320 px) flank the grid. The top row
		// holds the content, so it gets what the 260 px bottom row leaves. Trailer and turbo
		// trader start minimised.
		return box(Orientation.vertical, 0, 0,
				box(Orientation.horizontal, 0, 0, el("watchlist", DOCKED, 340, 0), new DockableContentElement(),
						el("roomchat", DOCKED, 320, 0)),
				box(Orientation.horizontal, 0, 260, el("portfolio", DOCKED, 1, 260), el("orders", DOCKED, 1, 260),
						el("trailer", MIN, 1, 260), el("turbotrader", MIN, 1, 260)));
	}
}
