package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.Orientation;
import com.alee.extended.dock.DockableFrameState;
import com.alee.extended.dock.WebDockableFrame;
import com.alee.extended.dock.WebDockablePane;
import com.alee.extended.dock.data.DockableContainer;
import com.alee.extended.dock.data.DockableContentElement;
import com.alee.extended.dock.data.DockableElement;
import com.alee.extended.dock.data.DockableFrameElement;
import com.alee.extended.dock.data.DockableListContainer;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Trading tab of the Command Center. The option grid is the centre of a WebLaF dockable pane;
 * the watch list, portfolio, open orders, advanced-order trailer, room chat and turbo trader are
 * dockable frames around it, which the user can move, resize, minimise to the side bars, maximise
 * and float, unless the layout is frozen. Frames cannot be closed, so a minimised one can always
 * be brought back from its side-bar button.
 * <p>
 * A layout is the pane's state: the tree of elements with each frame's state and size. As bytes
 * (getCurrentLayout, setSavedLayout, LayoutModel.layout, .layout files) it is that tree in Java
 * serialization; reading accepts only the dock element classes and ignores bytes after the tree.
 * The static helpers are shared with AccountViewWindow.
 */
public class TradingWindow implements ICommandCenter {

	static final String DEFAULT = "Default";
	static final String USER = "User";
	private static final String OPTIONS = "Options Trader";
	private static final String EQUITIES = "Equity Trader";
	private static final DockableFrameState DOCKED = DockableFrameState.docked;
	private static final DockableFrameState MIN = DockableFrameState.minimized;
	private static final ObjectInputFilter LAYOUT_CLASSES = ObjectInputFilter.Config.createFilter(
			"maxdepth=20;com.alee.extended.dock.**;com.alee.api.data.Orientation;java.awt.Dimension;java.awt.Rectangle;"
					+ "java.lang.Enum;java.lang.Object;java.util.ArrayList;!*");

	private final WebDockablePane pane = new WebDockablePane();
	private final int gripper = pane.getResizeGripperWidth();
	private final WebPanel window = ComponentFactory.getWebPanel();
	private final WebLabel help = ComponentFactory.getHelpLabel("https://help-docs.example/article/131-getting-started");
	private WatchListPanel watchList;
	private PortfolioPanel portfolio;
	private OrderPanel orders;
	private byte[] savedLayout;
	private Long layoutId;

	/**
	 * Builds the panels (each loads what it loads on construction; loadData does the rest) and
	 * applies the default layout.
	 */
	public TradingWindow() {
		// CommandCenter.init creates it off the event thread; its panels are built on it.
		try {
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
		frame(pane, "watchlist", "Watch List", watchList);
		frame(pane, "portfolio", "Portfolio", portfolio);
		frame(pane, "orders", "Orders", orders);
		frame(pane, "trailer", "Advanced Orders", new TrailerPanel());
		frame(pane, "roomchat", "Room Chat", new RoomChatPanel());
		frame(pane, "turbotrader", "Turbo Trader", new TurboTraderPanel());

		WebPanel top = ComponentFactory.getWebPanel();
		top.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		top.add(help);
		window.setLayout(new BorderLayout());
		window.add(top, BorderLayout.NORTH);
		window.add(pane, BorderLayout.CENTER);
		updateHelpIcons();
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
		Runnable[] loads = { watchList::loadData, portfolio::loadData, orders::loadData, () -> {
			String symbol = Util.userSettings.optionGridSettings.getGridSymbol();
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_LOAD_SYMBOL,
					symbol == null || symbol.isEmpty() ? "SPY" : symbol);
		} };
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
		help.setVisible(!Util.isTraderOasis() && !Util.isSigma() && Util.userSettings.getCommandCenterSettings().isShowHelpIcons());
	}

	@Override
	public ArrayList<String> getLayouts() {
		return new ArrayList<String>(Arrays.asList(DEFAULT, OPTIONS, EQUITIES, USER));
	}

	/** Applies a built-in layout, or "User" (the saved layout); the default when that fails. */
	@Override
	public void setLayout(String name) {
		if (USER.equalsIgnoreCase(name) ? !apply(pane, savedLayout) : !apply(pane, build(name))) {
			apply(pane, build(DEFAULT));
		}
	}

	/** Applies the saved layout bytes (a custom layout or a .layout file). */
	public void loadFromFile() {
		if (!apply(pane, savedLayout)) {
			NotificationManager.showNotification(null, "The layout could not be read.", NotificationIcon.error.getIcon());
		}
	}

	public byte[] getCurrentLayout() {
		return bytes(pane);
	}

	public void setSavedLayout(byte[] layout) {
		this.savedLayout = layout;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	/** A frozen layout cannot be dragged, floated, maximised or resized. */
	public void freezeLayout(boolean frozen) {
		freeze(pane, frozen, gripper);
	}

	private DockableContainer build(String name) {
		if (OPTIONS.equals(name)) {
			return box(Orientation.horizontal, 0, 0,
					box(Orientation.vertical, 320, 0, el("watchlist", MIN, 320, 1), el("roomchat", MIN, 320, 1)),
					new DockableContentElement(),
					box(Orientation.vertical, 520, 0, el("portfolio", DOCKED, 520, 1), el("orders", DOCKED, 520, 1),
							el("trailer", MIN, 520, 1), el("turbotrader", MIN, 520, 1)));
		}
		if (EQUITIES.equals(name)) {
			return box(Orientation.vertical, 0, 0,
					box(Orientation.horizontal, 0, 0, el("watchlist", DOCKED, 560, 0), new DockableContentElement(),
							el("roomchat", MIN, 320, 0)),
					box(Orientation.horizontal, 0, 320, el("portfolio", DOCKED, 1, 320), el("orders", DOCKED, 1, 320),
							el("trailer", DOCKED, 1, 320), el("turbotrader", MIN, 1, 320)));
		}
		return box(Orientation.vertical, 0, 0,
				box(Orientation.horizontal, 0, 0, el("watchlist", DOCKED, 340, 0), new DockableContentElement(),
						el("roomchat", DOCKED, 320, 0)),
				box(Orientation.horizontal, 0, 260, el("portfolio", DOCKED, 1, 260), el("orders", DOCKED, 1, 260),
						el("trailer", MIN, 1, 260), el("turbotrader", MIN, 1, 260)));
	}

	// ---------------------------------------------------------------- shared with AccountViewWindow

	/** Adds the panel to the pane as a frame that cannot be closed. */
	static WebDockableFrame frame(WebDockablePane pane, String id, String title, Component panel) {
		WebDockableFrame frame = new WebDockableFrame(id, Util.languageUtil.getString(title));
		frame.add(panel, BorderLayout.CENTER);
		frame.setClosable(false);
		pane.addFrame(frame);
		return frame;
	}

	/**
	 * A frame element; its width counts in a horizontal box, its height in a vertical one. It
	 * restores to docked: its side-bar button restores a minimised frame to that state.
	 */
	static DockableFrameElement el(String id, DockableFrameState state, int width, int height) {
		return new DockableFrameElement(id, state, DOCKED, new Dimension(width, height));
	}

	/**
	 * A box of elements. The box holding the content gives the content what its other elements
	 * leave; any other box shares its space in proportion to its elements' sizes.
	 */
	static DockableListContainer box(Orientation orientation, int width, int height, DockableElement... elements) {
		return new DockableListContainer(orientation, new Dimension(width, height), elements);
	}

	static byte[] bytes(WebDockablePane pane) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(out)) {
			o.writeObject(pane.getState());
		} catch (Exception e) {
			Util.handleException(e);
		}
		return out.toByteArray();
	}

	/** Applies layout bytes; false (layout unchanged) when they are missing or no layout. */
	static boolean apply(WebDockablePane pane, byte[] layout) {
		if (layout == null || layout.length == 0) {
			return false;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(layout))) {
			in.setObjectInputFilter(LAYOUT_CLASSES);
			return apply(pane, (DockableContainer) in.readObject());
		} catch (Exception e) {
			Util.handleException(e);
			return false;
		}
	}

	/** Applies a layout tree: frames take the states it gives them. It must hold the content. */
	static boolean apply(WebDockablePane pane, DockableContainer root) {
		if (root.find(DockableContentElement.ID) == null) {
			return false;
		}
		pane.setState(root);
		pane.revalidate();
		pane.repaint();
		return true;
	}

	static void freeze(WebDockablePane pane, boolean frozen, int gripper) {
		pane.setResizeGripperWidth(frozen ? 0 : gripper);
		for (WebDockableFrame frame : pane.getFrames()) {
			frame.setDraggable(!frozen);
			frame.setFloatable(!frozen);
			frame.setMaximizable(!frozen);
		}
	}
}
