/*
 * Builds a panel offering three ways to set a what-if price range: an automatic calculation, a
 * dollar range and a percent range, each with its own Calculate button. Each button records its
 * choice in the shared settings object, with mode 0 for automatic, 1 for dollars and 2 for
 * percent. It then posts a message to the message dispatcher and disposes the enclosing window.
 * The automatic message carries only the key, while the dollar and percent messages carry a new
 * PriceRangeData, key included, serialized to JSON with Gson. The constructor builds the widgets
 * before loading saved values into them.
 */
package com.evvetia.tradehawk.whatif.pricerange;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

/**
 * Panel for choosing the price range, either automatic, by price or by percent.
 *
 */
public class PriceRangePanel extends WebPanel {
	
	//the current price
	private double price;
	/**
	 * Payload of the automatic message, and copied into each range record sent to the dispatcher.
	 */
	private String key;
	/**
	 * Shared with the caller and updated in place by the buttons, so the caller sees the last
	 * chosen range and mode through its own reference.
	 */
	private PriceRangeData settings;
	/**
	 * Dollar spinners for the lower bound, upper bound and step; the percent spinners below mirror
	 * them.
	 */
	private WebSpinner fromDollar;
	private WebSpinner toDollar;
	private WebSpinner incDollar;
	
	
	private WebSpinner fromPct;
	private WebSpinner toPct;
	private WebSpinner incPct;
	
	/**
	 * Standalone launcher that shows the panel in its own frame; it passes empty settings.
	 */
	public static void main(String[] args) {

		// Loads user settings and starts the utility layer and the message dispatcher, which the
		// buttons post to.
		Util.userSettings.loadSettings();

		Util.start();
		Util.messageDispacher.start();
	
		WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
	    
		// The look and feel is installed before any component is built, so the panel's widgets
		// take its UI.
		WebLookAndFeel.install(DefaultSkin.class);
		PriceRangePanel whatIf = new PriceRangePanel(100.0, "", new PriceRangeData());
		ComponentFactory.createFrame("WhatIf", whatIf);

	}
	
	/**
	 * 
	 * @param price the current price
	 * @param key the key sent with the range messages
	 * @param settings the range settings to show and update
	 */
	public PriceRangePanel (double price, String key, PriceRangeData settings) {
		this.price = price;
		this.key = key;
		this.settings = settings;
		// init must run first, since initFromSettings writes into the spinners it creates.
		init();
		initFromSettings();
	}
	
	/**
	 * Initialize the content
	 */
	private void init(){
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		
		content.add(
				Box.createVerticalStrut(5),
				ComponentFactory.getTHLabel("Select a range"),
				Box.createVerticalStrut(10),
				new JSeparator()
		);
		
		WebPanel auto = ComponentFactory.getWebPanel();
		auto.setLayout(new HorizontalFlowLayout());
		
		WebButton autoButton = new WebButton("Calculate");
		autoButton.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/Calculator-Icon.png"));
		autoButton.setIcon(icon);
		autoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Mode 0 marks the automatic range; only the mode changes, and the saved dollar
				// and percent bounds stay.
				settings.setMode(0);
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_AUTO, PriceRangePanel.this.key);
				// Closing relies on the panel's window being a WebPopOver; any other window type
				// fails this cast.
				WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(PriceRangePanel.this);
				topFrame.dispose();
			}
		});

		auto.add(
			ComponentFactory.getValueLabel("Autocreate"),
			Box.createHorizontalStrut(5),
			autoButton
		);
		
		content.add(
				Box.createVerticalStrut(10),
				auto,
				Box.createVerticalStrut(10),
				new JSeparator()
		);

		WebPanel fromTo = ComponentFactory.getWebPanel();
		fromTo.setLayout(new HorizontalFlowLayout());
		
		// The defaults span half the price on either side, stepped by one percent of it; a price
		// of 80 gives 40 to 120 every 0.80.
		fromDollar = ComponentFactory.getDoubleSpinner((price-(price*0.50)), 0.0, 100000.0, 0.01, 0);
		toDollar = ComponentFactory.getDoubleSpinner((price+(price*0.50)), 0.0, 100000.0, 0.01, 0);
		incDollar = ComponentFactory.getDoubleSpinner((price*0.01), 0.0, 100000.0, 0.01, 0);
		WebButton calcFromDtoDButton = new WebButton("Calculate");
		calcFromDtoDButton.setStyleId(DefaultStyles.header_panelbutton);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/Calculator-Icon.png"));
		calcFromDtoDButton.setIcon(icon);
		
		calcFromDtoDButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The message gets a fresh record holding just this range and the key, while the
				// same values are copied into settings below.
				PriceRangeData rec = new PriceRangeData();
				rec.setPercent(false);
				// Spinner values are cast straight to Double, as these spinners hold doubles.
				rec.setFrom((Double)fromDollar.getValue());
				rec.setTo((Double)toDollar.getValue());
				rec.setInc((Double)incDollar.getValue());
				rec.setKey(key);
				
				// Dollar bounds go into the plain from, to and inc fields, and percent bounds into
				// the pct fields, so each range keeps its own saved values.
				settings.setFrom(rec.getFrom());
				settings.setInc(rec.getInc());
				settings.setMode(1);
				settings.setPercent(rec.isPercent());
				settings.setTo(rec.getTo());

				
				Gson gson = new Gson();
				
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PRICE, gson.toJson(rec));
				WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(PriceRangePanel.this);
				topFrame.dispose();
			}
		});
		

		
		fromTo.add(
				ComponentFactory.getValueLabel("Price Range"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("From"),
				Box.createHorizontalStrut(5),
				fromDollar,
				ComponentFactory.getSimpleLabel("$"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("To"),
				Box.createHorizontalStrut(5),
				toDollar,
				ComponentFactory.getSimpleLabel("$"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("Every"),
				incDollar,
				ComponentFactory.getSimpleLabel("$"),
				Box.createHorizontalStrut(5),
				calcFromDtoDButton,
				Box.createHorizontalStrut(5)
				
		);
		content.add(
				Box.createVerticalStrut(10),
				fromTo,
				Box.createVerticalStrut(10),
				new JSeparator()
		);
		
		
		WebPanel fromToPct = ComponentFactory.getWebPanel();
		fromToPct.setLayout(new HorizontalFlowLayout());
		
		// The percent defaults run from -15 to 15 in steps of 1.
		fromPct = ComponentFactory.getDoubleSpinner(-15.00, -1000.0, 100.0, 1.00, 0);
		toPct = ComponentFactory.getDoubleSpinner(15.0, -100.0, 100.0, 1.00, 0);
		incPct = ComponentFactory.getDoubleSpinner(1.0, 0.0, 100000.0, 1.00, 0);
		WebButton calcFromDtoDButtonPct = new WebButton("Calculate");
		calcFromDtoDButtonPct.setStyleId(DefaultStyles.header_panelbutton);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/Calculator-Icon.png"));
		calcFromDtoDButtonPct.setIcon(icon);
		
		calcFromDtoDButtonPct.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				PriceRangeData rec = new PriceRangeData();
				rec.setPercent(true);
				rec.setFrom((Double)fromPct.getValue());
				rec.setTo((Double)toPct.getValue());
				rec.setInc((Double)incPct.getValue());
				rec.setKey(key);

				settings.setFrompct(rec.getFrom());
				settings.setIncpct(rec.getInc());
				settings.setMode(2);
				settings.setPercent(rec.isPercent());
				settings.setTopct(rec.getTo());

				
				Gson gson = new Gson();
				
				// This record differs from the dollar one only in its percent flag and values, and
				// it goes out under its own message type.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PERCENT, gson.toJson(rec));
				WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(PriceRangePanel.this);
				topFrame.dispose();
			}
		});
		
		fromToPct.add(
				ComponentFactory.getValueLabel("Percent Range"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("From"),
				Box.createHorizontalStrut(5),
				fromPct,
				ComponentFactory.getSimpleLabel("%"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("To"),
				Box.createHorizontalStrut(5),
				toPct,
				ComponentFactory.getSimpleLabel("%"),
				Box.createHorizontalStrut(5),
				ComponentFactory.getSimpleLabel("Every"),
				incPct,
				ComponentFactory.getSimpleLabel("%"),
				Box.createHorizontalStrut(5),
				calcFromDtoDButtonPct,
				Box.createHorizontalStrut(5)
				
		);
		content.add(
				Box.createVerticalStrut(10),
				fromToPct,
				Box.createVerticalStrut(10)
		);
		
		
		// Fixed 10-pixel struts on all four sides pad the content inside the border layout.
		this.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		this.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
		
		this.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		this.add(Box.createHorizontalStrut(10), BorderLayout.EAST);

		this.add(content,BorderLayout.CENTER);
		
	}
	
	private void initFromSettings(){
		// A field value of 0 (or, for dollars, less) means no saved range, so the defaults from
		// init stay. A percent range usually starts below zero.
		if (settings.getFrom()> 0){
			// To and step are restored together with the lower bound without their own checks, so
			// a saved range replaces all three defaults at once.
			fromDollar.setValue(settings.getFrom());
			toDollar.setValue(settings.getTo());
			incDollar.setValue(settings.getInc());
		}
		if (settings.getFrompct() != 0){
			fromPct.setValue(settings.getFrompct());
			toPct.setValue(settings.getTopct());
			incPct.setValue(settings.getIncpct());
		}
	}

	/**
	 * Returns the same object the buttons update.
	 */
	public PriceRangeData getSettings() {
		return settings;
	}

	/**
	 * Swaps the object that later button presses write to; the spinners are not reloaded from it.
	 */
	public void setSettings(PriceRangeData settings) {
		this.settings = settings;
	}

	/**
	 * Exposes the panel's UI delegate from the base class under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

	
}
