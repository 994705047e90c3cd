/*
 * Builds the strategies settings panel as five columns side by side: cost display, P&L
 * calculation, beta calculation, time duration, and a General block with symbol, equity size and
 * option size fields. Each column reads its starting values from the shared
 * Util.userSettings.getStrategiesSettings() object. Its listeners write the user's choice back to
 * that same object. The P&L, beta and symbol controls also post a message type to
 * Util.messageDispacher after or alongside the update, while the cost display and time duration
 * choices only change the settings. All controls are built once, in the constructor, so they show
 * the settings as they stood at that moment.
 */
package com.evvetia.tradehawk.settings.user.strategies;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.settings.user.portfoliosettings.BetaCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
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

public class StrategiesSettingsGeneralPanel extends WebPanel {

	private static final long serialVersionUID = 1L;

	public StrategiesSettingsGeneralPanel() {
		init();
	}

	/**
	 * The NORTH panel is added empty, so every control is in the center region.
	 */
	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);

		this.setLayout(new BorderLayout());
		WebPanel top = new WebPanel(DefaultStyles.headerpanel);

		WebPanel center = new WebPanel(DefaultStyles.headerpanel);
		center.add(getCenterPanel());

		this.add(top, BorderLayout.NORTH);
		this.add(center, BorderLayout.CENTER);
	}

	/**
	 * Places the columns left to right in a HorizontalFlowLayout with a 10-pixel gap. Each
	 * Box.createVerticalStrut(50) is a zero-width, 50-pixel-high spacer between columns, and the
	 * final empty panel sits after the last column.
	 */
	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));

		// Strut (Left)
		sp.add(Box.createVerticalStrut(50));
		
		sp.add(getCostDisplay());
		// Strut
		sp.add(Box.createVerticalStrut(50));

		sp.add(getPortfolioCalculation());
		// Strut
		sp.add(Box.createVerticalStrut(50));

		sp.add(getBetaCalculation());

		// Strut
		sp.add(Box.createVerticalStrut(50));
		
		sp.add(getTimeColumnStrut());
		
		// Strut
		
		sp.add(Box.createVerticalStrut(50));
		
		sp.add(getSymbolSelectionPanel());
		// Strut (Right)
		sp.add(ComponentFactory.getWebPanel());
		
		return sp;
	}

	/**
	 * Builds the Time Duration column from two grouped radio buttons bound to TimeDurationEnum.
	 * Unlike the P&L and beta columns, its listeners post no message.
	 */
	private WebPanel getTimeColumnStrut() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

		WebStyledLabel betaCal = ComponentFactory.getSeparator("Time Duration");
		betaCal.setStyleId(DefaultStyles.separator);
		p.add(betaCal);

		JRadioButton noOfDays = new JRadioButton("No Of Days");
		// Calling equals on the enum constant means a null or different stored value just leaves
		// this button unselected, without an exception; if neither value matches, the column
		// starts with nothing selected.
		noOfDays.setSelected(TimeDurationEnum.NO_OF_DAYS.equals(Util.userSettings.getStrategiesSettings().getTimeDuration()));

		p.add(noOfDays);

		JRadioButton dateCreated = new JRadioButton("Date Created");
		dateCreated.setSelected(TimeDurationEnum.DATE_CREATED.equals(Util.userSettings.getStrategiesSettings().getTimeDuration()));
		p.add(dateCreated);

		// The ButtonGroup makes the two buttons mutually exclusive. Selecting one deselects the
		// other without firing the other button's action listener, so only the clicked button's
		// listener runs.
		ButtonGroup betagroup = new ButtonGroup();
		betagroup.add(noOfDays);
		betagroup.add(dateCreated);

		ActionListener noOfDaysA1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clicking an already selected radio button keeps it selected and fires again, so
				// a repeat click writes the same value once more.
				if (noOfDays.isSelected()) {
					Util.userSettings.getStrategiesSettings().setTimeDuration(TimeDurationEnum.NO_OF_DAYS);
				}
			}
		};

		ActionListener dateCreatedA1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dateCreated.isSelected()) {
					Util.userSettings.getStrategiesSettings().setTimeDuration(TimeDurationEnum.DATE_CREATED);
				}
			}
		};

		noOfDays.addActionListener(noOfDaysA1);
		dateCreated.addActionListener(dateCreatedA1);

		return p;
	}
	/**
	 * Builds the P&L Calculation column with three grouped radio buttons bound to
	 * PandLCalculationEnum. Each listener stores its value and then posts
	 * MSG_STRATEGIES_POSITION_PANDL_CALC_CHANGE.
	 */
	private WebPanel getPortfolioCalculation() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

		WebStyledLabel lpandlCal = ComponentFactory.getSeparator("P&L Calculation");
		lpandlCal.setStyleId(DefaultStyles.separator);
		p.add(lpandlCal);

		JRadioButton lastTadeChk = new JRadioButton("Last Trade");
		lastTadeChk.setSelected(PandLCalculationEnum.LAST_TRADE
				.equals(Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum()));

		p.add(lastTadeChk);

		JRadioButton midPointChk = new JRadioButton("Mid Point");
		midPointChk.setSelected(PandLCalculationEnum.MID_POINT
				.equals(Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum()));
		p.add(midPointChk);

		JRadioButton marketChk = new JRadioButton("Market");
		marketChk.setSelected(PandLCalculationEnum.MARKET
				.equals(Util.userSettings.getStrategiesSettings().getPandLCalcuationEnum()));
		p.add(marketChk);

		ButtonGroup pandlGroup = new ButtonGroup();
		pandlGroup.add(lastTadeChk);
		pandlGroup.add(midPointChk);
		pandlGroup.add(marketChk);

		ActionListener pandllasta1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (lastTadeChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.LAST_TRADE);
				}
				// The message is posted outside the isSelected check, so every action event on the
				// button sends one notification, after the new value is already stored.
				Util.messageDispacher.addMessage(
						MessageDispacherMessageType.MSG_STRATEGIES_POSITION_PANDL_CALC_CHANGE, null);
			}
		};

		// This listener belongs to the Market button and the next one to Mid Point. The wiring
		// below pairs each listener with its button.
		ActionListener pandlmarketa2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (marketChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.MARKET);
				}
				Util.messageDispacher.addMessage(
						MessageDispacherMessageType.MSG_STRATEGIES_POSITION_PANDL_CALC_CHANGE, null);
			}
		};

		ActionListener pandlmida3 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (midPointChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setPandLCalcuationEnum(PandLCalculationEnum.MID_POINT);
				}
				Util.messageDispacher.addMessage(
						MessageDispacherMessageType.MSG_STRATEGIES_POSITION_PANDL_CALC_CHANGE, null);
			}
		};

		lastTadeChk.addActionListener(pandllasta1);
		marketChk.addActionListener(pandlmarketa2);
		midPointChk.addActionListener(pandlmida3);
		
		return p;

	}

	/**
	 * Builds the Beta Calculation column the same way as the P&L column, with three
	 * BetaCalculationEnum buttons. Each one posts MSG_STRATEGIES_POSITION_BETA_CALC after storing
	 * its choice.
	 */
	private WebPanel getBetaCalculation() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

		WebStyledLabel betaCal = ComponentFactory.getSeparator("Beta Calculation");
		betaCal.setStyleId(DefaultStyles.separator);
		p.add(betaCal);

		JRadioButton dollarDelta = new JRadioButton("Dollar Delta");
		dollarDelta.setSelected(BetaCalculationEnum.DOLLAR_DELTA.equals(Util.userSettings.getStrategiesSettings()
				.getBetaCalculation()));

		p.add(dollarDelta);

		JRadioButton betaWeightedDelta = new JRadioButton("Beta weighted Delta");
		betaWeightedDelta.setSelected(BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(Util.userSettings
				.getStrategiesSettings().getBetaCalculation()));
		p.add(betaWeightedDelta);

		JRadioButton normalChk = new JRadioButton("Normal");
		normalChk.setSelected(BetaCalculationEnum.NORMAL.equals(Util.userSettings.getStrategiesSettings()
				.getBetaCalculation()));
		p.add(normalChk);

		ButtonGroup betagroup = new ButtonGroup();
		betagroup.add(dollarDelta);
		betagroup.add(betaWeightedDelta);
		betagroup.add(normalChk);

		ActionListener dollarDeltaA1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dollarDelta.isSelected()) {
					Util.userSettings.getStrategiesSettings().setBetaCalculation(BetaCalculationEnum.DOLLAR_DELTA);
				}
				// Posted after the setter, so a handler reading the settings sees the new beta
				// mode.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITION_BETA_CALC, null);
			}
		};

		ActionListener betaDelta = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (betaWeightedDelta.isSelected()) {
					Util.userSettings.getStrategiesSettings().setBetaCalculation(
							BetaCalculationEnum.BETA_WEIGHTED_DELTA);
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITION_BETA_CALC, null);
			}
		};

		ActionListener normal = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (normalChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setBetaCalculation(BetaCalculationEnum.NORMAL);
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITION_BETA_CALC, null);
			}
		};

		dollarDelta.addActionListener(dollarDeltaA1);
		betaWeightedDelta.addActionListener(betaDelta);
		normalChk.addActionListener(normal);
		
		return p;
	}

	/**
	 * Builds the General column as a GridBagLayout grid, with labels in column 0 and text fields
	 * in column 1 on rows 1, 2 and 3.
	 */
	private WebPanel getSymbolSelectionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

		WebStyledLabel label = new WebStyledLabel("General", SwingConstants.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		// One GridBagConstraints is reused for all six cells. Only gridx and gridy change between
		// adds, so the HORIZONTAL fill and WEST anchor apply to every cell.
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		// Label text goes through Util.languageUtil.getString, so the shown text depends on that
		// lookup rather than on these keys.
		WebLabel symbolLbl = new WebLabel(Util.languageUtil.getString("Symbol"));
		c.gridx = 0;
		c.gridy = 1;
		pane.add(symbolLbl, c);

		final WebTextField symbolText = new WebTextField();
		// This is filled before the document listener is attached at the end of this block, so
		// loading the stored symbol neither posts a change message nor writes the setting back.
		symbolText.setText(Util.userSettings.getStrategiesSettings().getSymbol());
		c.gridx = 1;
		c.gridy = 1;

		pane.add(symbolText, c);

		// Each document change, including every single typed or deleted character, stores the
		// field's whole current text as the symbol and posts
		// MSG_STRATEGIES_POSITION_INDEX_SYMBOL_CHANGE. An empty field stores an empty string.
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

			protected void updateInterval() {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITION_INDEX_SYMBOL_CHANGE, null);
				Util.userSettings.getStrategiesSettings().setSymbol(symbolText.getText());

			}

		};

		symbolText.getDocument().addDocumentListener(d1);

		WebLabel equityLbl = new WebLabel(Util.languageUtil.getString("Equity Size"));
		c.gridx = 0;
		c.gridy = 2;

		pane.add(equityLbl, c);

		final WebTextField equityText = new WebTextField();
		// String.valueOf shows the stored number as text; the same is done for the option size
		// below.
		equityText.setText(String.valueOf(Util.userSettings.getStrategiesSettings().getEquitySize()));
		c.gridx = 1;
		c.gridy = 2;

		pane.add(equityText, c);

		WebLabel optionLbl = new WebLabel(Util.languageUtil.getString("Option Size"));
		c.gridx = 0;
		c.gridy = 3;

		pane.add(optionLbl, c);

		final WebTextField optionText = new WebTextField();
		optionText.setText(String.valueOf(Util.userSettings.getStrategiesSettings().getOptionSize()));
		c.gridx = 1;
		c.gridy = 3;

		pane.add(optionText, c);

		p.add(pane);
		return p;
	}

	/**
	 * Builds the Cost Display column with two grouped radio buttons bound to CostDisplayEnum. As
	 * with time duration, a change updates the settings only and posts no message.
	 */
	private WebPanel getCostDisplay() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

		WebStyledLabel label = new WebStyledLabel("Cost Display", SwingConstants.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		// 1st column
		JRadioButton positonCostChk = new JRadioButton("Position Cost");
		positonCostChk.setSelected(CostDisplayEnum.POSITION_COST.equals(Util.userSettings.getStrategiesSettings()
				.getCostDisplay()));

		p.add(positonCostChk);

		JRadioButton costPerShareChk = new JRadioButton("Cost Per Share");
		costPerShareChk.setSelected(CostDisplayEnum.COST_PER_SHARE.equals(Util.userSettings.getStrategiesSettings()
				.getCostDisplay()));

		p.add(costPerShareChk);

		ButtonGroup costGroup = new ButtonGroup();
		costGroup.add(costPerShareChk);
		costGroup.add(positonCostChk);

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (positonCostChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setCostDisplay(CostDisplayEnum.POSITION_COST);
				}
			}
		};

		ActionListener alc = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (costPerShareChk.isSelected()) {
					Util.userSettings.getStrategiesSettings().setCostDisplay(CostDisplayEnum.COST_PER_SHARE);
				}
			}
		};

		positonCostChk.addActionListener(al);
		costPerShareChk.addActionListener(alc);
		
		return p;
	}
	

	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {		
		return super.getUI();		
	}
}
