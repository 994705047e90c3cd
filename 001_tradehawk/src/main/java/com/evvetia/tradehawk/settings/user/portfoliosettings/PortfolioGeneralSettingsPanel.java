/*
 * Builds a portfolio settings panel whose controls read and write the shared Util.userSettings
 * object. The constructor runs init, which puts getCenterPanel in the middle, and that builds four
 * sections in order: cost display, P&L calculation, beta calculation, and the index symbol with
 * its time interval. Each control is first set from getPortfolioSettings(). Each user change is
 * copied into the portfolio, portfolio group and portfolio system group settings. A message type
 * naming the changed setting is then posted on Util.messageDispacher.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.math.NumberUtils;

public class PortfolioGeneralSettingsPanel extends WebPanel {

	private static final long serialVersionUID = 1L;

	public PortfolioGeneralSettingsPanel() {
		// Controls take their starting values from the stored settings only here, while the
		// component tree is built.
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		// The top panel stays empty and only fills the NORTH slot with the header style.
		WebPanel top = new WebPanel(DefaultStyles.headerpanel);
		WebPanel center = new WebPanel(DefaultStyles.headerpanel);
		center.add(getCenterPanel());

		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);

	}

	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		// Sections sit side by side in one row with a gap of 10, and an empty panel from
		// ComponentFactory is added after the fourth section.
		sp.setLayout(new HorizontalFlowLayout(10, true));
		sp.add(Box.createVerticalStrut(50));
		sp.add(getCostDisplay());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getPortfolioCalculation());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getBetaCalculation());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getSymbolSelectionPanel());

		sp.add(ComponentFactory.getWebPanel());
		return sp;
	}

	/**
	 * Lets the user choose how beta figures are calculated in the portfolio.
	 */
	private WebPanel getBetaCalculation() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
		WebStyledLabel betaCal = ComponentFactory.getSeparator("Beta Calculation");
		betaCal.setStyleId(DefaultStyles.separator);
		p.add(betaCal);

		final JRadioButton dollarDelta = new JRadioButton("Dollar Delta");
		// A button starts selected only if the stored value equals its constant, so a null stored
		// value leaves all three buttons clear until the user clicks one.
		dollarDelta.setSelected(BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getPortfolioSettings()
				.getBetaCalculation()));
		p.add(dollarDelta);
		final JRadioButton betaWeightedDelta = new JRadioButton("Beta weighted Delta");
		betaWeightedDelta.setSelected(BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings
				.getPortfolioSettings().getBetaCalculation()));
		p.add(betaWeightedDelta);
		final JRadioButton normalChk = new JRadioButton("Normal");
		normalChk.setSelected(BetaCalculationEnum.NORMAL.equals(Util.userSettings.getPortfolioSettings()
				.getBetaCalculation()));
		p.add(normalChk);

		// After any click the group keeps exactly one of the three buttons selected. It does not
		// pick one on its own when none started selected.
		ButtonGroup betagroup = new ButtonGroup();
		betagroup.add(dollarDelta);
		betagroup.add(betaWeightedDelta);
		betagroup.add(normalChk);

		// Runs on every click of its own button, including a click on the option already chosen.
		// Clicking Normal twice therefore writes NORMAL twice and posts MSG_PORTFOLIO_BETA_CALC
		// twice.
		ActionListener dollarDeltaA1 = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (dollarDelta.isSelected()) {
					// All three settings objects get the same value so they stay on one beta
					// choice. Adding another target means adding a line to each of the three
					// listeners.
					Util.userSettings.portfolioSettings.setBetaCalculation(BetaCalculationEnum.DOLLAR_DELTA);
					Util.userSettings.portfolioSystemGroupSettings.setBetaCalculation(BetaCalculationEnum.DOLLAR_DELTA);
					Util.userSettings.portfolioGroupSettings.setBetaCalculation(BetaCalculationEnum.DOLLAR_DELTA);
				}
				// Posted outside the isSelected check, so the message goes out whether or not a
				// value was written.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_BETA_CALC, null);
			}
		};

		ActionListener betaDelta = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (betaWeightedDelta.isSelected()) {
					Util.userSettings.portfolioSettings.setBetaCalculation(BetaCalculationEnum.BETA_WEIGHTED_DELTA);
					Util.userSettings.portfolioSystemGroupSettings
							.setBetaCalculation(BetaCalculationEnum.BETA_WEIGHTED_DELTA);
					Util.userSettings.portfolioGroupSettings.setBetaCalculation(BetaCalculationEnum.BETA_WEIGHTED_DELTA);
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_BETA_CALC, null);
			}
		};

		ActionListener normal = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (normalChk.isSelected()) {
					Util.userSettings.portfolioSettings.setBetaCalculation(BetaCalculationEnum.NORMAL);
					Util.userSettings.portfolioSystemGroupSettings.setBetaCalculation(BetaCalculationEnum.NORMAL);
					Util.userSettings.portfolioGroupSettings.setBetaCalculation(BetaCalculationEnum.NORMAL);

				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_BETA_CALC, null);
			}
		};

		// Each listener is wired only to the button whose state it tests.
		dollarDelta.addActionListener(dollarDeltaA1);
		betaWeightedDelta.addActionListener(betaDelta);
		normalChk.addActionListener(normal);
		return p;
	}

	/**
	 * Builds a two-row grid, time interval first and symbol second, with labels in column 0 and
	 * text fields in column 1. Both fields change the settings live as the user types, with no
	 * confirm step.
	 */
	private WebPanel getSymbolSelectionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
		WebStyledLabel label = new WebStyledLabel("Symbols", SwingConstants.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		// One constraints object is reused for all four cells; GridBagLayout keeps its own copy at
		// each add, so only gridx and gridy need changing between cells.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		final WebLabel symLabel = new WebLabel(Util.languageUtil.getString("Time Interval   "));
		c.gridx = 0;
		c.gridy = 0;
		pane.add(symLabel, c);

		final WebTextField timeInterval = new WebTextField();
		// String.valueOf turns the stored int into text, e.g. 30 becomes "30". This runs before
		// the listener is attached further down, so loading the value posts no change message.
		timeInterval.setText(String.valueOf(Util.userSettings.getPortfolioSettings().getTimeInterval()));
		c.gridx = 1;
		c.gridy = 0;
		pane.add(timeInterval, c);

		final WebLabel addButton = new WebLabel(Util.languageUtil.getString("Symbol"));
		c.gridx = 0;
		c.gridy = 1;
		pane.add(addButton, c);

		final WebTextField symbolText = new WebTextField();
		symbolText.setText(Util.userSettings.getPortfolioSettings().getSymbol());
		c.gridx = 1;
		c.gridy = 1;
		pane.add(symbolText, c);
		// All three document events run the same update, so every insertion or removal in the
		// field counts as a change.
		DocumentListener d1 = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateInterval();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateInterval();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateInterval();
			}

			// The text is stored exactly as typed, with no check. Selecting SPY and typing Q fires
			// a removal that stores "" and then an insertion that stores "Q". The message is
			// posted before the writes, so a handler that runs during addMessage still reads the
			// previous symbol.
			protected void updateInterval() {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_INDEX_SYMBOL_CHANGE, null);
				Util.userSettings.getPortfolioSettings().setSymbol(symbolText.getText());
				Util.userSettings.getPortfolioGroupSettings().setSymbol(symbolText.getText());
				Util.userSettings.getPortfolioSystemGroupSettings().setSymbol(symbolText.getText());
			}
		};
		symbolText.getDocument().addDocumentListener(d1);

		// Uses the same three-event wiring as the symbol field, but the update below drops any
		// text that is not a positive int.
		DocumentListener d2 = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateInterval();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateInterval();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateInterval();
			}

			protected void updateInterval() {
				// Only a whole number of days above zero is taken; empty text, "3a", "-5" or a value
				// over 2147483647 leaves the stored interval unchanged.
				if (NumberUtils.toInt(timeInterval.getText()) > 0) {
					// parseInt cannot fail here, because toInt returns above zero only when the
					// same text parses. Typing "45" stores 4 and posts, then stores 45 and posts
					// again. Backspacing to "4" stores 4, and clearing to "" keeps 4.
					Util.userSettings.getPortfolioSettings().setTimeInterval(Integer.parseInt(timeInterval.getText()));
					Util.userSettings.getPortfolioGroupSettings()
							.setTimeInterval(Integer.parseInt(timeInterval.getText()));
					Util.userSettings.getPortfolioSystemGroupSettings().setTimeInterval(
							Integer.parseInt(timeInterval.getText()));

					// Unlike the symbol field, this message goes out only after a valid value has
					// reached all three settings objects.
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_TIME_INTERVAL_CHANGE,
							null);
				}
			}
		};
		timeInterval.getDocument().addDocumentListener(d2);

		p.add(pane);
		return p;
	}

	/**
	 * Builds the P&L section in the same way as the beta section: three grouped radio buttons,
	 * each starting selected only if it matches the stored PandLCalculationEnum.
	 */
	private WebPanel getPortfolioCalculation() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
		WebStyledLabel lpandlCal = ComponentFactory.getSeparator("P&L Calculation");
		lpandlCal.setStyleId(DefaultStyles.separator);
		p.add(lpandlCal);

		final JRadioButton lastTadeChk = new JRadioButton("Last Trade");
		lastTadeChk.setSelected(PandLCalculationEnum.LAST_TRADE.equals(Util.userSettings.getPortfolioSettings()
				.getPandLCalcuationEnum()));
		p.add(lastTadeChk);
		final JRadioButton midPointChk = new JRadioButton("Mid Point");
		midPointChk.setSelected(PandLCalculationEnum.MID_POINT.equals(Util.userSettings.getPortfolioSettings()
				.getPandLCalcuationEnum()));
		p.add(midPointChk);
		final JRadioButton marketChk = new JRadioButton("Market");
		marketChk.setSelected(PandLCalculationEnum.MARKET.equals(Util.userSettings.getPortfolioSettings()
				.getPandLCalcuationEnum()));
		p.add(marketChk);

		ButtonGroup pandlGroup = new ButtonGroup();
		pandlGroup.add(lastTadeChk);
		pandlGroup.add(midPointChk);
		pandlGroup.add(marketChk);

		// Each listener is attached to the button whose state it checks; check the
		// addActionListener calls when editing.
		ActionListener pandllasta1 = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (lastTadeChk.isSelected()) {
					Util.userSettings.portfolioSettings.setPandLCalcuationEnum(PandLCalculationEnum.LAST_TRADE);
					Util.userSettings.portfolioSystemGroupSettings
							.setPandLCalcuationEnum(PandLCalculationEnum.LAST_TRADE);
					Util.userSettings.portfolioGroupSettings.setPandLCalcuationEnum(PandLCalculationEnum.LAST_TRADE);
				}
				// Sent whether or not the write happened, so every click, even on the option
				// already chosen, posts MSG_PORTFOLIO_PANDL_CALC_CHANGE.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_PANDL_CALC_CHANGE, null);
			}
		};
		// This listener belongs to marketChk.
		ActionListener pandlmarketa2 = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (marketChk.isSelected()) {
					Util.userSettings.portfolioSettings.setPandLCalcuationEnum(PandLCalculationEnum.MARKET);
					Util.userSettings.portfolioSystemGroupSettings.setPandLCalcuationEnum(PandLCalculationEnum.MARKET);
					Util.userSettings.portfolioGroupSettings.setPandLCalcuationEnum(PandLCalculationEnum.MARKET);

				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_PANDL_CALC_CHANGE, null);
			}
		};
		ActionListener pandlmida3 = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (midPointChk.isSelected()) {
					Util.userSettings.portfolioSettings.setPandLCalcuationEnum(PandLCalculationEnum.MID_POINT);
					Util.userSettings.portfolioSystemGroupSettings.setPandLCalcuationEnum(PandLCalculationEnum.MID_POINT);
					Util.userSettings.portfolioGroupSettings.setPandLCalcuationEnum(PandLCalculationEnum.MID_POINT);

				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_PANDL_CALC_CHANGE, null);
			}
		};
		// Each button runs only its own listener, so the order of these three calls has no effect.
		lastTadeChk.addActionListener(pandllasta1);
		marketChk.addActionListener(pandlmarketa2);
		midPointChk.addActionListener(pandlmida3);

		return p;
	}

	/**
	 * Builds the two-option cost display section. Unlike the other radio sections, it reaches the
	 * three settings objects through getter methods rather than fields.
	 */
	private WebPanel getCostDisplay() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
		WebStyledLabel label = new WebStyledLabel("Cost Display", SwingConstants.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		final JRadioButton positonCostChk = new JRadioButton("Position Cost");
		positonCostChk.setSelected(CostDisplayEnum.POSITION_COST.equals(Util.userSettings.getPortfolioSettings()
				.getCostDisplay()));
		p.add(positonCostChk);
		final JRadioButton costPerShareChk = new JRadioButton("Cost Per Share");
		costPerShareChk.setSelected(CostDisplayEnum.COST_PER_SHARE.equals(Util.userSettings.getPortfolioSettings()
				.getCostDisplay()));
		p.add(costPerShareChk);

		// The order of group membership has no effect on which button is selected.
		ButtonGroup costGroup = new ButtonGroup();
		costGroup.add(costPerShareChk);
		costGroup.add(positonCostChk);

		ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A null stored cost display leaves both buttons clear until one is clicked, and
				// only then is a value written.
				if (positonCostChk.isSelected()) {
					Util.userSettings.getPortfolioSettings().setCostDisplay(CostDisplayEnum.POSITION_COST);
					Util.userSettings.getPortfolioGroupSettings().setCostDisplay(CostDisplayEnum.POSITION_COST);
					Util.userSettings.getPortfolioSystemGroupSettings().setCostDisplay(CostDisplayEnum.POSITION_COST);

				}
				// Posted on every click of this button, including a click on the option already
				// chosen.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_COST_DISPLAY_CHANGE, null);
			}
		};

		ActionListener alc = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (costPerShareChk.isSelected()) {
					Util.userSettings.getPortfolioSettings().setCostDisplay(CostDisplayEnum.COST_PER_SHARE);
					Util.userSettings.getPortfolioGroupSettings().setCostDisplay(CostDisplayEnum.COST_PER_SHARE);
					Util.userSettings.getPortfolioSystemGroupSettings().setCostDisplay(CostDisplayEnum.COST_PER_SHARE);

				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_COST_DISPLAY_CHANGE, null);
			}
		};
		positonCostChk.addActionListener(al);
		costPerShareChk.addActionListener(alc);

		return p;
	}

	/**
	 * Returns the panel's current UI delegate through WebPanel's own getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
