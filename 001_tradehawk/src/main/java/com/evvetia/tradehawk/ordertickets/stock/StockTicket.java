/*
 * Builds an order-entry form for a stock trade: order type, quantity and stop price on the left,
 * time-in-force and limit prices on the right, and BUY and SELL buttons beneath. An action
 * listener on the order-type combo box decides which of the stop, limit and stop-limit price
 * fields are visible. For that reason, those six controls are fields rather than locals. The
 * method creates every control first and then selects LIMIT as its last step, which runs the
 * listener once to set the starting visibility.
 */
package com.evvetia.tradehawk.ordertickets.stock;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.plaf.ComponentUI;

public class StockTicket extends WebPanel {
	/**
	 * These stay null until createStockTradePanel assigns them. The listener dereferences all six,
	 * so each must exist before any order-type event fires.
	 */
	private WebLabel stoppricel = null;
	private WebSpinner stopprice = null;
	private WebLabel stoplimitpricel = null;
	private WebSpinner stoplimitprice = null;
	private WebLabel pricel = null;
	private WebSpinner price = null;

	public StockTicket() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		add(createStockTradePanel(), BorderLayout.CENTER);
	}

	private WebPanel createStockTradePanel() {
		final WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());

		final WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout());

		final WebPanel leftSide = ComponentFactory.getWebPanel();
		leftSide.setLayout(new VerticalFlowLayout(0, 5));
		content.add(leftSide);

		final WebLabel otl = ComponentFactory.getSimpleLabel("Order Type");
		// The listener compares the selected item against these exact strings. If an entry here is
		// renamed without changing the listener, selecting that type matches no branch and leaves
		// visibility as it was.
		final String[] type = { "MARKET", "LIMIT", "STOP", "STOP LIMIT" };
		final WebComboBox ot = new WebComboBox(type);
		ot.setStyleId(DefaultStyles.thcombobox);
		leftSide.add(Box.createHorizontalStrut(165));
		leftSide.add(otl);
		leftSide.add(ot);

		final WebLabel qtyl = ComponentFactory.getSimpleLabel("Quantity");
		leftSide.add(qtyl);
		final WebSpinner qty = ComponentFactory.getIntSpinner(0, 0, 100000, 100, 0);
		leftSide.add(qty);

		stoppricel = ComponentFactory.getSimpleLabel("Stop Price");
		leftSide.add(stoppricel);
		stopprice = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01, 0);
		leftSide.add(stopprice);

		// Show only the price fields that apply to the selected order type
		ot.addActionListener(new ActionListener() {
			// This is registered before pricel, price, stoplimitpricel and stoplimitprice are
			// built further down, so a selection change before then would dereference null fields.
			// The first change happens only at the end of the method.
			public void actionPerformed(ActionEvent e) {
				// Trace: LIMIT shows only Limit Price, STOP shows only Stop Price, and STOP LIMIT
				// shows Stop Price plus Stop Limit Price with Limit Price hidden.
				if (ot.getSelectedItem().equals("LIMIT")) {
					stoppricel.setVisible(false);
					stopprice.setVisible(false);
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(true);
					price.setVisible(true);
				} else if (ot.getSelectedItem().equals("STOP")) {
					stoppricel.setVisible(true);
					stopprice.setVisible(true);
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(false);
					price.setVisible(false);
				} else if (ot.getSelectedItem().equals("STOP LIMIT")) {
					stoppricel.setVisible(true);
					stopprice.setVisible(true);
					stoplimitpricel.setVisible(true);
					stoplimitprice.setVisible(true);
					pricel.setVisible(false);
					price.setVisible(false);
				} else if (ot.getSelectedItem().equals("MARKET")) {
					stoppricel.setVisible(false);
					stopprice.setVisible(false);
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(false);
					price.setVisible(false);
				}
			}
		});

		content.add(Box.createHorizontalStrut(10));

		final WebPanel rightSide = ComponentFactory.getWebPanel();
		rightSide.setLayout(new VerticalFlowLayout(0, 5));
		content.add(rightSide);

		final WebLabel tifl = ComponentFactory.getSimpleLabel("TIF");
		final String[] tif = { "DAY", "PRE", "POST", "GTC" };
		final WebComboBox tf = new WebComboBox(tif);
		tf.setStyleId(DefaultStyles.thcombobox);
		// DAY is already the first entry and so the combo box's default, which makes this call
		// only an explicit restatement.
		tf.setSelectedItem("DAY");
		rightSide.add(Box.createHorizontalStrut(165));
		rightSide.add(tifl);
		rightSide.add(tf);

		pricel = ComponentFactory.getSimpleLabel("Limit Price");
		rightSide.add(pricel);
		price = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01, 0);
		rightSide.add(price);

		stoplimitpricel = ComponentFactory.getSimpleLabel("Stop Limit Price");
		rightSide.add(stoplimitpricel);
		stoplimitprice = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01, 0);
		rightSide.add(stoplimitprice);

		final WebPanel buttonPanel = ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout());

		final WebPanel rightSide1 = ComponentFactory.getWebPanel();
		rightSide1.setLayout(new VerticalFlowLayout(0, 5, true, true));

		final WebPanel leftSide1 = ComponentFactory.getWebPanel();
		leftSide1.setLayout(new VerticalFlowLayout(0, 5, true, true));
		final WebButton buy = new WebButton("BUY");
		buy.setStyleId(DefaultStyles.acceptbutton);
		// The 165-pixel strut gives the BUY column the same width as the form columns above, so
		// BUY and SELL line up under the left and right sides.
		leftSide1.add(Box.createHorizontalStrut(165), buy);
		final WebButton sell = new WebButton("SELL");
		sell.setStyleId(DefaultStyles.cancelbutton);
		rightSide1.add(Box.createHorizontalStrut(165), sell);

		// The 35-pixel vertical strut sets a minimum height for the button row, and the 10-pixel
		// strut matches the gap between the form columns.
		buttonPanel.add(Box.createVerticalStrut(35), leftSide1, Box.createHorizontalStrut(10), rightSide1);
		p.add(content);
		p.add(Box.createVerticalStrut(10));
		p.add(buttonPanel);
		// This runs last because the combo box starts on MARKET. Switching to LIMIT fires the
		// listener once every price field exists, which hides the stop fields and shows Limit
		// Price.
		ot.setSelectedItem("LIMIT");
		return p;
	}

	/**
	 * Returns WebPanel's UI delegate directly, skipping any getUI override a subclass might add.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
