package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.Orientation;
import com.alee.extended.dock.DockableFrameState;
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
 * Layouts work as in DockWindow.
 */
public class AccountViewWindow extends DockWindow {

	private static final String HISTORY = "History";
	private static final String COST_BASIS = "Cost Basis";

	public AccountViewWindow() {
		pane.setContent(new WebScrollPane(DefaultStyles.th_scrollpane, new AccountPanelFull()));
		frame("history", HISTORY, new HistoryPanel());
		frame("costbasis", COST_BASIS, new CostBasisPanel());
		// Applied after both frames are added, so the layout finds them.
		setLayout(DEFAULT);
	}

	public Component getWindow() {
		return pane;
	}

	@Override
	public ArrayList<String> getLayouts() {
		// User has no case in build; setLayout applies the saved layout for it.
		return new ArrayList<String>(Arrays.asList(DEFAULT, HISTORY, COST_BASIS, USER));
	}

	@Override
	DockableContainer build(String name) {
		// History is minimised only in the Cost Basis layout, and cost basis only in History.
		// Default and any unknown name dock both frames.
		DockableFrameState history = COST_BASIS.equals(name) ? DockableFrameState.minimized : DockableFrameState.docked;
		DockableFrameState costBasis = HISTORY.equals(name) ? DockableFrameState.minimized : DockableFrameState.docked;
		// One frame minimised gives the bottom row 560 px; both docked, 420 px.
		int height = history != costBasis ? 560 : 420;
		// Width 1 each, so the two frames split the row equally; the content above takes what the
		// row leaves.
		return box(Orientation.vertical, 0, 0, new DockableContentElement(),
				box(Orientation.horizontal, 0, height, el("history", history, 1, height), el("costbasis", costBasis, 1, height)));
	}
}
