/*
 * Shows a details panel for one order leg taken from an OrderRowData. The panel has a bold title,
 * then, for option legs only, a grid of greeks and implied volatility, then filled quantity,
 * average fill price, status and remaining quantity. The constructor stores the row and its order
 * and calls init once. init builds every component from those values in a single GridBagLayout
 * column, separated by struts and separators. The greeks come from an OGreeks calculation that is
 * fed the mid prices of the row's underlying and option quotes.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

public class OrderRowLegInfoPanel extends WebPanel
{

	private static final long serialVersionUID = 1L;
	private Order leg;
	OrderRowData legData;
	/**
	 * One calculator per panel, used only while init builds the greeks grid.
	 */
	OGreeks greeks = new OGreeks();

	/**
	 * Loads user settings and installs the skin with a 12-point Verdana font before opening a
	 * frame that holds the panel.
	 */
	public static void main(String[] args)
	{
		Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont= WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Leg Order Info", new OrderRowLegInfoPanel(new OrderRowData()));
	}

	/**
	 * The row must hold an order with a Evvetia order, or the constructor throws a
	 * NullPointerException.
	 */
	public OrderRowLegInfoPanel(OrderRowData legData)
	{
		this.legData = legData;
		this.leg = legData.getOrder().getEvvetiaOrder();

		init();
	}

	/**
	 * specify how the panel content looks
	 */
	private void init()
	{
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new GridBagLayout());
		GridBagConstraints c1 = new GridBagConstraints();
		c1.anchor = GridBagConstraints.WEST;

		c1.gridy = 0;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(10), c1);

		// An option leg shows the contract name built from its option symbol; a leg with no option
		// symbol shows its plain symbol.
		String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol() : Util.getContractName(leg.getOptionSymbol());
		WebLabel l = ComponentFactory.getTHLabel(legSymbol);
		l.setBoldFont();
		c1.gridy = 1;
		c1.gridx = 0;
		content.add(l, c1);

		c1.gridy = 2;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);

		c1.gridy = 3;
		c1.gridx = 0;
		// The separator spans three columns and gets 10 pixels of extra height. fill and ipady are
		// reset afterwards because c1 is reused for every later cell.
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.ipady = 10;
		c1.gridwidth = 3;
		content.add(new JSeparator(), c1);
		c1.fill = GridBagConstraints.NONE;
		c1.ipady = 0;

		c1.gridy = 4;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);

		// All start at zero; for a stock leg the greeks block is skipped and these values stay
		// unused.
		Double d = 0.0;
		Double delta = 0.0;
		Double g = 0.0;
		Double gamma = 0.0;
		Double t = 0.0;
		Double theta = 0.0;
		Double v = 0.0;
		Double vega = 0.0;
		Double r = 0.0;
		Double rho = 0.0;
		Double iVol = 0.0;

		// Mid of the underlying quote: bid 99.50 and ask 100.50 give 100.0. Both quote fields
		// default to zero, so with no quotes the price is 0.
		Double currentStockPrice = (legData.getUnderlyingAsk() + legData.getUnderlyingBid()) / 2.0;

		if (leg.getOptionSymbol() != null)
		{
			// calculate greeks
			OptionContract c = new OptionContract(leg.getOptionSymbol());
			
			// Both calls receive the same contract, the same underlying mid and the option mid
			// (ask 2.10 and bid 1.90 give 2.00), each stamped with the current time. The results
			// are then read back from the contract.
			greeks.calcImplied(c, currentStockPrice, ((legData.getAsk() + legData.getBid()) / 2.0), System.currentTimeMillis());
			greeks.calcGreeks(c, currentStockPrice, (legData.getAsk() + legData.getBid()) / 2.0, System.currentTimeMillis());
			
			// Each greek is multiplied by the leg quantity here and by 100 below. Delta 0.45 with
			// quantity 3 gives 1.35, and then 135.
			d = (c.getDelta()) * leg.getQuantity().doubleValue();
			g = (c.getGamma()) * leg.getQuantity().doubleValue();
			t = (c.getTheta()) * leg.getQuantity().doubleValue();
			v = (c.getVega()) * leg.getQuantity().doubleValue();
			r = (c.getRho()) * leg.getQuantity().doubleValue();

			delta = d * 100;
			gamma = g * 100;
			vega = v * 100;
			rho = r * 100;
			theta = t * 100;
			// Implied volatility is shown as returned, without the quantity or the factor of 100.
			iVol = c.getIvol();

			WebPanel greeksPanel = ComponentFactory.getWebPanel();
			greeksPanel.setLayout(new GridBagLayout());

			GridBagConstraints c2 = new GridBagConstraints();
			c2.anchor = GridBagConstraints.WEST;
			c2.gridy = 0;
			c2.gridx = 0;
			// The greeks grid uses rows 0, 2 and 4. Rows 1 and 3 hold nothing, so they take no
			// height. Each row holds two label and value pairs in columns 0 to 3.
			greeksPanel.add(ComponentFactory.getSimpleLabel("Delta: "), c2);
			c2.gridy = 0;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(delta)), c2);
			c2.gridy = 0;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" Gamma: "), c2);
			c2.gridy = 0;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(gamma)), c2);

			c2.gridy = 2;
			c2.gridx = 0;
			greeksPanel.add(ComponentFactory.getSimpleLabel("Vega: "), c2);
			c2.gridy = 2;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(vega)), c2);
			c2.gridy = 2;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" Rho:"), c2);
			c2.gridy = 2;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(rho)), c2);

			c2.gridy = 4;
			c2.gridx = 0;
			greeksPanel.add(ComponentFactory.getSimpleLabel("Theta: "), c2);
			c2.gridy = 4;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(theta)), c2);
			c2.gridy = 4;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" iVol: "), c2);
			c2.gridy = 4;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(iVol)), c2);

			c1.gridy = 4;
			c1.gridx = 0;
			content.add(greeksPanel, c1);

			c1.gridy = 5;
			c1.gridx = 0;
			content.add(Box.createVerticalStrut(5), c1);

			c1.gridy = 6;
			c1.gridx = 0;
			c1.fill = GridBagConstraints.HORIZONTAL;
			c1.ipady = 10;
			c1.gridwidth = 3;
			content.add(new JSeparator(), c1);
			c1.fill = GridBagConstraints.NONE;
			c1.ipady = 0;
		}

		// Built for every leg, stock or option, with its own constraints object separate from the
		// greeks grid.
		WebPanel otherDetailsPanel = ComponentFactory.getWebPanel();
		otherDetailsPanel.setLayout(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		c2.gridy = 0;
		c2.gridx = 0;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Filled: "), c2);
		c2.gridy = 0;
		c2.gridx = 1;
		// Shows the total filled quantity; all four quantity and price getters must be non-null.
		otherDetailsPanel.add(ComponentFactory.getValueLabel(Util.fInteger(leg.getExecQuantity().doubleValue())), c2);
		c2.gridy = 0;
		c2.gridx = 2;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Avg Price: "), c2);
		c2.gridy = 0;
		c2.gridx = 3;
		otherDetailsPanel.add(ComponentFactory.getValueLabel(Util.fDouble(leg.getAvgFillPrice().doubleValue())), c2);

		c2.gridy = 2;
		c2.gridx = 0;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Status: "), c2);
		c2.gridy = 2;
		c2.gridx = 1;
		otherDetailsPanel.add(ComponentFactory.getValueLabel(leg.getStatus().toUpperCase()), c2);

		c2.gridy = 3;
		c2.gridx = 0;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Remaining: "), c2);
		c2.gridy = 3;
		c2.gridx = 1;
		otherDetailsPanel.add(ComponentFactory.getValueLabel(Util.fInteger(leg.getRemainingQuantity().doubleValue())), c2);

		// Placed at row 7 in both cases, so for a stock leg rows 5 and 6 stay empty and the
		// details sit right under the first separator.
		c1.gridy = 7;
		c1.gridx = 0;
		content.add(otherDetailsPanel, c1);

		add(content, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
	}

	public OrderRowData getLegData()
	{
		return legData;
	}

	/**
	 * Replaces the row and order references without calling init again, so components already
	 * added keep the values from construction.
	 */
	public void setLegData(OrderRowData legData)
	{
		this.legData = legData;
		this.leg = legData.getOrder().getEvvetiaOrder();
	}

	/**
	 * Returns the UI delegate as the superclass getUI gives it.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
