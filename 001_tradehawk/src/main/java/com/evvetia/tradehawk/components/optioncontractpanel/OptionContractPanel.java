/*
 * Shows one row of an option chain: a buy button, a centre label and a sell button, bound to an
 * option contract and the OptionContractPanelData that carries its buy, sell and strike flags.
 * setOc or setOcd bind the data and restyle the row, and updateLabel writes the field picked by
 * labelMode into the label. The B and S buttons post a one-contract what-if trade as JSON through
 * the shared message dispatcher, tagged with positionPanelKey. isTrade switches the styling
 * between fixed green and red trade buttons and highlighting of the row's buy or sell selection.
 */
package com.evvetia.tradehawk.components.optioncontractpanel;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

public class OptionContractPanel extends WebPanel {
	private OptionContract oc;
	private WebLabel l;
	private OptionContractPanelData ocd;
	private WebButton b;
	private WebButton s;
	private WebPanel content;
	/**
	 * Picks the figure updateLabel shows. It is matched without regard to case, and an unknown
	 * value leaves the label text as it was.
	 */
	private String labelMode = "mid";
	private String positionPanelKey;
	/**
	 * When true, the buttons are styled as plain green buy and red sell. When false, the row is
	 * highlighted from the data's buy and sell flags.
	 */
	private boolean isTrade = true;

	/**
	 * Standalone demo that loads settings, sets 12-point Verdana fonts, installs the skin and
	 * shows a panel for an empty contract in its own frame.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);

		WebLookAndFeel.install(DefaultSkin.class);
		OptionContract c = new OptionContract("");

		OptionContractPanel os = new OptionContractPanel(c, "");

		ComponentFactory.createFrame("os", os);
	}

	public OptionContractPanelData getOcd() {
		return ocd;
	}

	public void updateLabel() {
		String str = "";
		if (labelMode.equalsIgnoreCase("mid")) {
			// Mid is the plain average of bid and ask: a bid of 1.20 and an ask of 1.30 give 1.25.
			l.setText(Util.fDouble((oc.getBid() + oc.getAsk()) / 2.0));
		} else if (labelMode.equalsIgnoreCase("trade")) {
			l.setText(Util.fDouble(oc.getLastTrade()));
		} else if (labelMode.equalsIgnoreCase("bid")) {
			l.setText(Util.fDouble(oc.getBid()));
		} else if (labelMode.equalsIgnoreCase("ask")) {
			l.setText(Util.fDouble(oc.getAsk()));
		} else if (labelMode.equalsIgnoreCase("vol")) {
			l.setText(Util.fLong(oc.getVolume()));
		} else if (labelMode.equalsIgnoreCase("oi")) {
			l.setText(Util.fLong(oc.getOpenInterest()));
		} else if (labelMode.equalsIgnoreCase("ivol")) {
			// Implied volatility and delta are scaled by 100, so a delta of 0.45 shows as 45. The
			// other greeks are shown unscaled.
			l.setText(Util.fDouble(oc.getIvol() * 100.0));
		} else if (labelMode.equalsIgnoreCase("delta")) {
			l.setText(Util.fDouble(oc.getDelta() * 100.0));
		} else if (labelMode.equalsIgnoreCase("gamma")) {
			l.setText(Util.fDouble(oc.getGamma()));
		} else if (labelMode.equalsIgnoreCase("vega")) {
			l.setText(Util.fDouble(oc.getVega()));
		} else if (labelMode.equalsIgnoreCase("theta")) {
			l.setText(Util.fDouble(oc.getTheta()));
		} else if (labelMode.equalsIgnoreCase("rho")) {
			l.setText(Util.fDouble(oc.getRho()));
		}
	}

	/**
	 * Rebinds the row to new data and rebuilds its look in this order: label style reset, strike
	 * or price text, ATM border, button colours, then visibility for placeholder contracts. On a
	 * panel made with the no-argument constructor, this must run before any button click, because
	 * the click handlers read the contract through ocd.
	 */
	public void setOcd(OptionContractPanelData ocd) {
		this.ocd = ocd;
		oc = ocd.getOc();
		this.positionPanelKey = ocd.getPositionPanelKey();
		l.setStyleId(DefaultStyles.simplelabel);
		// A strike row shows the strike to three decimals in header style and hides both trade
		// buttons.
		if (ocd.isStrke()) {
			b.setVisible(false);
			s.setVisible(false);
			l.setText(Util.fDouble3(oc.getStrike()));
			l.setStyleId(DefaultStyles.thlabel);
		} else {
			b.setVisible(true);
			s.setVisible(true);
		}
		content.setStyleId(DefaultStyles.headerpanel);
		if (!ocd.isStrke())
			updateLabel();
		setBorder(BorderFactory.createEmptyBorder());
		// An ATM contract gets a one-pixel line above and below and a value-styled label.
		if (oc != null) {
			if (oc.isATM()) {
				l.setStyleId(DefaultStyles.valuelabel);
				setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, ComponentFactory.colorTHColor));
			} else {
				setBorder(BorderFactory.createEmptyBorder());
			}
		}

		if (isTrade) {
			b.setStyleId(DefaultStyles.greenbutton);
			s.setStyleId(DefaultStyles.redbutton);
		} else {
			if (ocd.isBuy()) {
				b.setStyleId(DefaultStyles.acceptbutton);
				s.setStyleId(DefaultStyles.greenbutton);
				content.setStyleId(DefaultStyles.greenpanel);
			}
			// This is checked after buy, so if both flags are set the sell colours and red panel
			// win.
			if (ocd.isSell()) {
				s.setStyleId(DefaultStyles.cancelbutton);
				b.setStyleId(DefaultStyles.redbutton);
				content.setStyleId(DefaultStyles.redpanel);
			}
			if (ocd.isBuy() == false && ocd.isSell() == false) {
				b.setStyleId(DefaultStyles.header_panelbuttonsnormal);
				s.setStyleId(DefaultStyles.header_panelbuttonsnormal);
			}
		}

		if (oc != null) {
			// Placeholder contracts hide the label and buttons. For real contracts the buttons
			// come back only on rows that are not strike rows.
			if (oc.isFake()) {
				l.setVisible(false);
				b.setVisible(false);
				s.setVisible(false);

			} else {
				l.setVisible(true);
				if (!ocd.isStrke()) {
					b.setVisible(true);
					s.setVisible(true);
				}
			}
		}
	}

	public OptionContractPanel(OptionContract c, String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
		ocd = new OptionContractPanelData(c, positionPanelKey);
		// the label and buttons must exist before setOc updates them
		init();
		setOc(c);
	}

	/**
	 * Leaves ocd and the contract unset until setOcd supplies them.
	 */
	public OptionContractPanel() {
		init();
	}

	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setLayout(new BorderLayout());
		this.setPreferredWidth(300);

		content = ComponentFactory.getWebPanel();
		content.setLayout(new GridBagLayout());
		content.setBorder(BorderFactory.createEmptyBorder());
		GridBagConstraints c = new GridBagConstraints();

		b = new WebButton("B");
		s = new WebButton("S");
		l = ComponentFactory.getSimpleLabel("100.00");
		l.setHorizontalAlignment(JLabel.CENTER);

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		// weighty stays 1 for all three cells, so each spans the row height as far as its fill
		// allows.
		c.weighty = 1.0d;
		content.add(b, c);

		c.gridx = 1;
		c.gridy = 0;
		// The label column takes all spare width (weightx 1) plus 80 pixels of internal padding.
		// This pushes B to the left edge and S to the right.
		c.ipadx = 80;
		c.weightx = 1.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		content.add(l, c);

		c.gridx = 2;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.EAST;
		content.add(s, c);

		this.add(content, BorderLayout.CENTER);

		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Buy adds one contract at the ask, while the sell handler uses -1 at the bid.
				// Gson serializes the record, and the dispatcher receives it under the what-if
				// add-position message type.
				WhatIfTradeRecord pr = new WhatIfTradeRecord(ocd.getOc().getSymbol(), 1, ocd.getOc().getAsk(), 1,
						true, ocd.getOc().getIvol(), positionPanelKey, false);
				Gson gson = new Gson();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT,
						gson.toJson(pr));

				// In what-if mode, a row with neither flag set is reset to neutral button styles
				// after the click; flagged rows keep their highlight.
				if (isTrade == false) {
					if (ocd.isBuy() || ocd.isSell()) {

					} else {
						b.setStyleId(DefaultStyles.header_panelbuttonsnormal);
						s.setStyleId(DefaultStyles.header_panelbuttonsnormal);
					}
				}

			}
		});

		s.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WhatIfTradeRecord pr = new WhatIfTradeRecord(ocd.getOc().getSymbol(), -1, ocd.getOc().getBid(), 1,
						true, ocd.getOc().getIvol(), positionPanelKey, false);
				Gson gson = new Gson();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT,
						gson.toJson(pr));
				if (isTrade == false) {
					if (ocd.isBuy() || ocd.isSell()) {

					} else {
						b.setStyleId(DefaultStyles.header_panelbuttonsnormal);
						s.setStyleId(DefaultStyles.header_panelbuttonsnormal);
					}
				}
			}
		});
	}

	/**
	 * @return the oc
	 */
	public OptionContract getOc() {
		return oc;
	}

	/**
	 * @param oc
	 *                the oc to set
	 */
	public void setOc(OptionContract oc) {
		// Unlike setOcd, this shows both buttons for any contract that is not a placeholder,
		// strike row or not. The contract must be non-null, because isFake is called on it.
		this.oc = oc;
		ocd.setOc(oc);
		updateLabel();

		if (oc.isFake()) {
			l.setVisible(false);
			b.setVisible(false);
			s.setVisible(false);

		} else {
			l.setVisible(true);
			b.setVisible(true);
			s.setVisible(true);
		}
	}

	/**
	 * @return the labelMode
	 */
	public String getLabelMode() {
		return labelMode;
	}

	/**
	 * @param labelMode
	 *                the labelMode to set
	 */
	public void setLabelMode(String labelMode) {
		// Does not refresh the label; call updateLabel afterwards.
		this.labelMode = labelMode;
	}

	/**
	 * @return the positionPanelKey
	 */
	public String getPositionPanelKey() {
		return positionPanelKey;
	}

	/**
	 * @param positionPanelKey
	 *                the positionPanelKey to set
	 */
	public void setPositionPanelKey(String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
	}

	/**
	 * @return the isTrade
	 */
	public boolean isTrade() {
		return isTrade;
	}

	/**
	 * @param isTrade
	 *                the isTrade to set
	 */
	public void setIsTrade(boolean isTrade) {
		this.isTrade = isTrade;
	}

	public ComponentUI getUI_2() {
		// Returns the UI delegate held by the superclass.
		return super.getUI();
	}
}
