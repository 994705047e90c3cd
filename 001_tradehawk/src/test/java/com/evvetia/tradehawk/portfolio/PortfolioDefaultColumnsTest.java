package com.evvetia.tradehawk.portfolio;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.commandcenter.DemoStart;

/**
 * The portfolio pane of the Trading window after the demo quick start, whose trader has the default column settings:
 * its Flat and Custom view buttons show every default column, in the default order.
 */
class PortfolioDefaultColumnsTest {

	/** Clicks the view button with the given icon and returns the header of the table it shows. */
	private static List<String> view(PortfolioPanel portfolio, String icon) throws Exception {
		// The click, the layout and the lookup all run on the event thread, and validate lays out
		// the view just switched to before its table is searched.
		return onEdt(() -> {
			icon(portfolio, icon).get(0).doClick();
			portfolio.validate();
			// Both views' tables are in the tree, so only the one showing after the click is read.
			JTable table = find(portfolio, JTable.class).stream().filter(Component::isShowing).findFirst().orElseThrow();
			List<String> header = new ArrayList<>();
			for (int i = 0; i < table.getColumnCount(); i++)
				header.add(table.getColumnName(i));
			return header;
		});
	}

	@Test
	void flatAndCustomViewsShowTheirDefaultColumnsInOrder() throws Exception {
		PortfolioPanel portfolio = find(DemoStart.start().getTw().getWindow(), PortfolioPanel.class).get(0);
		assertEquals(List.of("Actions", "Symbol", "DTE", "Quantity", "P&L $", "Value", "Cost", "Delta", "Theta", "Mid-Point"),
				view(portfolio, "FlatView-Icon.png"));
		// The Custom view adds a leading Select column and otherwise matches Flat.
		assertEquals(List.of("Select", "Actions", "Symbol", "DTE", "Quantity", "P&L $", "Value", "Cost", "Delta", "Theta", "Mid-Point"),
				view(portfolio, "CustomView-Icon.png"));
	}
}
