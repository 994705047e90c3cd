/*
 * Builds the trading-settings page as four titled columns of controls, placed side by side in a
 * horizontal flow: bid/ask with default order types and the interest rate, OCO profit/loss
 * percentages, default sizes, and confirmations. Every control is seeded from
 * Util.userSettings.getTradingSettings() when the panel is built. Each listener writes the new
 * value straight back to that shared settings object, so this class has no separate save step.
 * Settings must already be loaded before construction, as the main method does for standalone use.
 * Only the new-order confirmation box also posts a trade-settings-changed message.
 */
package com.evvetia.tradehawk.settings.user.trading;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

public class TradingSettingsPanel extends WebPanel{
	/**
	 * Standalone launcher. Settings are loaded first because the constructor reads every initial
	 * control value from them, and the fonts are assigned before WebLookAndFeel.install so the
	 * installed skin starts with them.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
	    WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
	    WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Settings", new TradingSettingsPanel());	
	}
	
	
	/**
	 * All building happens in init, and the panel keeps no fields, so its controls are reachable
	 * only through their own listeners.
	 */
	public TradingSettingsPanel() {
		init();
	}
	
	private void init() {
		// The outer panel uses BorderLayout so the flow panel sp fills the centre; the four
		// section panels are added to sp only at the end of init, after each is fully populated.
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		
		WebPanel sp = ComponentFactory.getWebPanel();
		
		// A 10-pixel gap separates the section panels, which are laid out left to right.
		sp.setLayout(new HorizontalFlowLayout(10,false));
		this.add(sp,BorderLayout.CENTER);
		
		
		// BID /ASK SECTION
		
		WebPanel p = ComponentFactory.getWebPanel();
		// Each section stacks its children from the top; the same layout arguments are reused for
		// all four sections.
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
		WebStyledLabel label = new WebStyledLabel("Bid/Ask Action", WebStyledLabel.CENTER,new Object[0]);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);
		// Controls are final so the anonymous listeners can read them. setSelected runs before the
		// listener is attached, and a checkbox fires ActionEvents only on user clicks, so seeding
		// the state never writes back to the settings.
		final JCheckBox bbsa = new JCheckBox("Buy the Bid / Sell the Ask");
		bbsa.setSelected(Util.userSettings.getTradingSettings().isBuyTheBidSellTheAsk());
		bbsa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setBuyTheBidSellTheAsk(bbsa.isSelected());
				
			}
		});
		p.add(bbsa);
		
		WebStyledLabel label1 = new WebStyledLabel("Default Order Type", WebStyledLabel.CENTER,new Object[0]);
		label1.setStyleId(DefaultStyles.separator);
		p.add(label1);
		// The three market-order boxes are independent flags for equities, options and spreads, so
		// any combination may be set.
		final JCheckBox dm = new JCheckBox("Set Equities to Market");
		dm.setSelected(Util.userSettings.getTradingSettings().isDefaultEquityToMarket());
		dm.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setDefaultEquityToMarket(dm.isSelected());
				
			}
		});
		p.add(dm);
		
		final JCheckBox dm1 = new JCheckBox("Set Options to Market");
		dm1.setSelected(Util.userSettings.getTradingSettings().isDefaultOptionToMarket());
		dm1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setDefaultOptionToMarket(dm1.isSelected());
				
			}
		});
		p.add(dm1);
		
		final JCheckBox dm2 = new JCheckBox("Set Spreads to Market");
		dm2.setSelected(Util.userSettings.getTradingSettings().isDefaultSpreadToMarket());
		dm2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setDefaultSpreadToMarket(dm2.isSelected());
				
			}
		});
		p.add(dm2);
		
		WebStyledLabel label2 = new WebStyledLabel("Interest Rate", WebStyledLabel.CENTER,new Object[0]);
		label2.setStyleId(DefaultStyles.separator);
		p.add(label2);
		WebLabel intLbl = ComponentFactory.getSimpleLabel("Risk free interest rate %");
		// The rate is stored as a fraction but shown as a percent: a stored 0.025 appears as 2.5,
		// adjustable in 0.5 steps between -100 and 100.
		final WebSpinner intSpinner = ComponentFactory.getDoubleSpinnerFormat(Util.userSettings.getTradingSettings().getIntRate()*100, -100D, 100D, .5D, 0);
		p.add(label2);
		p.add(intLbl);
		p.add(intSpinner);
		intSpinner.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// Reverses the display scaling, so a spinner value of 2.5 is saved as 0.025. The
				// cast assumes the spinner model yields Double values.
				Util.userSettings.getTradingSettings().setIntRate((Double)intSpinner.getValue()/100D);
			}
		});
		
		// OCO Profit / Loss
		WebPanel pls = ComponentFactory.getWebPanel();
		pls.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
		WebStyledLabel plslabel = new WebStyledLabel("OCO Profit / Loss", WebStyledLabel.CENTER,new Object[0]);
		plslabel.setStyleId(DefaultStyles.separator);
		pls.add(plslabel);
		
		pls.add(ComponentFactory.getSimpleLabel("Option Profit %"));
		// Unlike the interest rate, OCO percentages are stored exactly as shown, with no division
		// by 100. They range from 0 to 100 in 0.01 steps.
		final WebSpinner op =
				ComponentFactory.getDoubleSpinner(Util.userSettings.getTradingSettings().getOcoOptProffitPct(), 0D, 100D, 0.01D, 0);
		
		op.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setOcoOptProffitPct((Double)op.getValue());
			}
		});
		pls.add(op);
		
		pls.add(ComponentFactory.getSimpleLabel("Option Loss %"));
		final WebSpinner ol = 
				ComponentFactory.getDoubleSpinner(Util.userSettings.getTradingSettings().getOcoOptLossPct(), 0D, 100D, 0.01D, 0);
		ol.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setOcoOptLossPct((Double)ol.getValue());
			}
		});
		pls.add(ol);
		
		pls.add(ComponentFactory.getSimpleLabel("Equity Profit %"));
		final WebSpinner ep = 
				ComponentFactory.getDoubleSpinner(Util.userSettings.getTradingSettings().getOcoEqtProffitPct(),0D, 100D, 0.01D, 0);
		ep.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setOcoEqtProffitPct((Double)ep.getValue());
			}
		});
		pls.add(ep);
		
		pls.add(ComponentFactory.getSimpleLabel("Equity Loss %"));
		final WebSpinner el = ComponentFactory.getDoubleSpinner(Util.userSettings.getTradingSettings().getOcoEqtLossPct(),0D, 100D, 0.01D, 0);
		el.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setOcoEqtLossPct((Double)el.getValue());
			}
		});
		pls.add(el);
		
		// Default Size SECTION
		WebPanel ss = ComponentFactory.getWebPanel();
		ss.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
		WebStyledLabel sslabel = new WebStyledLabel("Default Size", WebStyledLabel.CENTER,new Object[0]);
		sslabel.setStyleId(DefaultStyles.separator);
		ss.add(sslabel);
		ss.add(ComponentFactory.getSimpleLabel("Equity"));
		// Default sizes are whole numbers from 0 to 10000 stepping by 100, so one arrow press
		// moves 100 to 200. The listener's Integer cast relies on the int spinner's model.
		final WebSpinner es = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getEquitySize(),0, 10000, 100, 0);
		es.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setEquitySize((Integer)es.getValue());
			}
		});
		ss.add(es);
		
		ss.add(ComponentFactory.getSimpleLabel("Option"));
		final WebSpinner os = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getOptionSize(),0, 10000, 100, 0);
		os.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setOptionSize((Integer)os.getValue());
			}
		});
		ss.add(os);
		
		ss.add(ComponentFactory.getSimpleLabel("Spread"));
		final WebSpinner sp1 = ComponentFactory.getIntSpinner(Util.userSettings.getTradingSettings().getSpreadSize(),0, 10000, 100, 0);
		sp1.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Util.userSettings.getTradingSettings().setSpreadSize((Integer)sp1.getValue());
			}
		});
		ss.add(sp1);
		
		// CONFIRM SECTION
		WebPanel c = ComponentFactory.getWebPanel();
		c.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
		WebStyledLabel clabel = new WebStyledLabel("Confirmations", WebStyledLabel.CENTER,new Object[0]);
		clabel.setStyleId(DefaultStyles.separator);
		c.add(clabel);
		
		final JCheckBox oc = new JCheckBox("New Order");
		oc.setSelected(Util.userSettings.getTradingSettings().isOrderConfirmation());
		oc.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setOrderConfirmation(oc.isSelected());
				// Besides saving the flag, this box alone broadcasts MSG_TRADE_SETTINGS_CHANGED
				// with a null payload so other parts of the program can react; the cancel and
				// replace boxes only save.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_TRADE_SETTINGS_CHANGED, null);
			}
		});
		c.add(oc);
		
		final JCheckBox cc = new JCheckBox("Cancel");
		cc.setSelected(Util.userSettings.getTradingSettings().isCanceConfirmation());
		cc.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setCanceConfirmation(cc.isSelected());
			}
		});
		c.add(cc);
		
		final JCheckBox rc = new JCheckBox("Replace");
		rc.setSelected(Util.userSettings.getTradingSettings().isReplaceConfirmation());
		rc.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setReplaceConfirmation(rc.isSelected());
			}
		});
		c.add(rc);
		
		// Sections side by side, separated by spacers
		sp.add(p);
		// Each vertical strut is an invisible component 50 pixels tall and zero wide, placed
		// between two sections.
		sp.add(Box.createVerticalStrut(50));
		sp.add(pls);
		sp.add(Box.createVerticalStrut(50));
		sp.add(ss);
		sp.add(Box.createVerticalStrut(50));
		sp.add(c);
		
	}

	/**
	 * Returns the superclass UI delegate through a name distinct from getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}


}
