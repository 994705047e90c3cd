/*
 * Builds a fixed stock order panel: a quantity spinner above two side-by-side button columns, with
 * four accept-styled buy actions on the left and four cancel-styled sell actions on the right. The
 * constructor places the single panel returned by createStockActiveTradePanel in the center of a
 * borderless BorderLayout. The class keeps no references to the spinner or buttons once they are
 * built, so they can be reached only through the component tree.
 */
package com.evvetia.tradehawk.ordertickets.stock;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.plaf.ComponentUI;

public class ActiveTicket extends WebPanel {

	/**
	 * The empty border keeps the wrapped panel flush with its container, and the CENTER slot lets
	 * it take all the space BorderLayout gives.
	 */
	public ActiveTicket() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		add(createStockActiveTradePanel(), BorderLayout.CENTER);
	}

	/**
	 * Nests panels as p, then content, then leftSide (quantity) and buttonPanel (the two side
	 * columns); each add appends, so labels sit above their controls in call order.
	 */
	private WebPanel createStockActiveTradePanel() {
		final WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());

		final WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());

		final WebPanel leftSide = ComponentFactory.getWebPanel();
		leftSide.setLayout(new VerticalFlowLayout(0, 5, false, false));
		content.add(leftSide);

		final WebLabel qtyl = ComponentFactory.getSimpleLabel("Quantity");
		leftSide.add(qtyl);
		final WebSpinner qty = ComponentFactory.getIntSpinner(0, 0, 100000, 100, 0);
		leftSide.add(qty);

		final WebPanel buttonPanel = ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout());

		final WebPanel leftSide1 = ComponentFactory.getWebPanel();
		leftSide1.setLayout(new VerticalFlowLayout(0, 5));
		// The 165-pixel strut sets a minimum width for the buy column and matches rightSide's
		// strut, so both columns come out equally wide.
		leftSide1.add(Box.createHorizontalStrut(165));
		leftSide1.add(ComponentFactory.getSimpleLabel("Buy Side"));
		final WebButton bmarket = new WebButton("Buy Market");
		bmarket.setStyleId(DefaultStyles.acceptbutton);
		leftSide1.add(bmarket);
		final WebButton bb = new WebButton("Buy Bid");
		bb.setStyleId(DefaultStyles.acceptbutton);
		leftSide1.add(bb);
		final WebButton bm = new WebButton("Buy Mid");
		bm.setStyleId(DefaultStyles.acceptbutton);
		leftSide1.add(bm);
		final WebButton ba = new WebButton("Buy Ask");
		ba.setStyleId(DefaultStyles.acceptbutton);
		leftSide1.add(ba);

		final WebPanel rightSide = ComponentFactory.getWebPanel();
		rightSide.setLayout(new VerticalFlowLayout(0, 5));
		rightSide.add(Box.createHorizontalStrut(165));
		rightSide.add(ComponentFactory.getSimpleLabel("Sell Side"));
		final WebButton smarket = new WebButton("Sell Market");
		smarket.setStyleId(DefaultStyles.cancelbutton);
		rightSide.add(smarket);
		final WebButton sb = new WebButton("Sell Bid");
		sb.setStyleId(DefaultStyles.cancelbutton);
		rightSide.add(sb);
		final WebButton sm = new WebButton("Sell Mid");
		sm.setStyleId(DefaultStyles.cancelbutton);
		rightSide.add(sm);
		final WebButton sa = new WebButton("Sell Ask");
		sa.setStyleId(DefaultStyles.cancelbutton);
		rightSide.add(sa);

		buttonPanel.add(leftSide1);
		// A 10-pixel gap separates the buy column from the sell column.
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(rightSide);
		content.add(buttonPanel);

		p.add(content);
		return p;
	}

	/**
	 * Returns the UI delegate straight from WebPanel's getUI, skipping any getUI override a
	 * subclass might add.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
