package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.TradingWindow.DEFAULT;
import static com.evvetia.tradehawk.commandcenter.TradingWindow.USER;
import static com.evvetia.tradehawk.commandcenter.TradingWindow.box;
import static com.evvetia.tradehawk.commandcenter.TradingWindow.el;

import com.alee.api.data.Orientation;
import com.alee.extended.dock.DockableFrameState;
import com.alee.extended.dock.WebDockablePane;
import com.alee.extended.dock.data.DockableContainer;
import com.alee.extended.dock.data.DockableContentElement;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.accountview.AccountPanelFull;
import com.evvetia.tradehawk.costBasis.CostBasisPanel;
import com.evvetia.tradehawk.history.HistoryPanel;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Account View tab of the Command Center: the account balances in the centre of a WebLaF
 * dockable pane, the account history and the cost basis (closed positions) as dockable frames
 * below it. Each panel loads its account data when built and reloads on an account change.
 * Layouts work as in TradingWindow (same byte form and helpers).
 */
public class AccountViewWindow implements ICommandCenter {

	private static final String HISTORY = "History";
	private static final String COST_BASIS = "Cost Basis";

	private final WebDockablePane pane = new WebDockablePane();
	private final int gripper = pane.getResizeGripperWidth();
	private byte[] savedLayout;
	private Long layoutId;

	public AccountViewWindow() {
		pane.setContent(new WebScrollPane(DefaultStyles.th_scrollpane, new AccountPanelFull()));
		TradingWindow.frame(pane, "history", HISTORY, new HistoryPanel());
		TradingWindow.frame(pane, "costbasis", COST_BASIS, new CostBasisPanel());
		setLayout(DEFAULT);
	}

	public Component getWindow() {
		return pane;
	}

	@Override
	public ArrayList<String> getLayouts() {
		return new ArrayList<String>(Arrays.asList(DEFAULT, HISTORY, COST_BASIS, USER));
	}

	/** Applies a built-in layout, or "User" (the saved layout); the default when that fails. */
	@Override
	public void setLayout(String name) {
		if (USER.equalsIgnoreCase(name) ? !TradingWindow.apply(pane, savedLayout) : !TradingWindow.apply(pane, build(name))) {
			TradingWindow.apply(pane, build(DEFAULT));
		}
	}

	public byte[] getCurrentLayout() {
		return TradingWindow.bytes(pane);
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
		TradingWindow.freeze(pane, frozen, gripper);
	}

	private DockableContainer build(String name) {
		DockableFrameState history = COST_BASIS.equals(name) ? DockableFrameState.minimized : DockableFrameState.docked;
		DockableFrameState costBasis = HISTORY.equals(name) ? DockableFrameState.minimized : DockableFrameState.docked;
		int height = history != costBasis ? 560 : 420;
		return box(Orientation.vertical, 0, 0, new DockableContentElement(),
				box(Orientation.horizontal, 0, height, el("history", history, 1, height), el("costbasis", costBasis, 1, height)));
	}
}
