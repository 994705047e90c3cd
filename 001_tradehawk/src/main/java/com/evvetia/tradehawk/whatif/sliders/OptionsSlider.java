/*
 * Builds a panel of vertical sliders for picking an option leg: side, root, expiration and strike,
 * with the strike slider inside a scroll pane. init lays out the sliders once, from the
 * constructor. loadData then loads an option series for a symbol and fills the label tables on the
 * Swing event dispatch thread. Each slider value is an index, and the label table maps every index
 * to its text. The strike slider starts on the at-the-money strike when the series reports one.
 */
package com.evvetia.tradehawk.whatif.sliders;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.slider.WebSlider;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;

public class OptionsSlider extends WebPanel {

	private WebSlider roots;
	private JSlider expirations;
	private JSlider strikes;
	private JSlider buySell;
	private WebPanel strike;
	private WebScrollPane strikePane;
	
	/**
	 * Stand-alone launcher: sets up user settings, fonts and the look and feel before any
	 * component is built, then shows the panel in a frame and loads one symbol's series.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);
		
		WebLookAndFeel.install(DefaultSkin.class);
		
		OptionsSlider os = new OptionsSlider();
		ComponentFactory.createFrame("os", os);
		os.loadData("ibm");
	}
	
	public OptionsSlider() {
		init();
	}
	
	public void init() {
		this.setLayout(new BorderLayout());
		this.setStyleId(DefaultStyles.detailspanel);
		
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new HorizontalFlowLayout(5));
		
		WebPanel left = ComponentFactory.getWebPanel();
		left.setLayout(new VerticalFlowLayout());
		
		WebPanel exp = ComponentFactory.getWebPanel();
		exp.setLayout(new VerticalFlowLayout(false, true));
		
		strike = ComponentFactory.getWebPanel();
		strike.setLayout(new VerticalFlowLayout());
		
		strikePane = new WebScrollPane(DefaultStyles.th_scrollpane);
		// left side
		this.roots = new WebSlider(JSlider.VERTICAL);
		// With minimum and maximum both 0 the slider has a single position until loadData sets the
		// maximum to the number of roots minus one.
		roots.setMinimum(0);
		roots.setMaximum(0);
		roots.setPaintLabels(true);
		roots.setMajorTickSpacing(1);
		roots.setPreferredSize(new Dimension(80, 60));
		
		buySell = new JSlider(JSlider.VERTICAL);
		buySell.setMinimum(0);
		buySell.setMaximum(1);
		buySell.setPaintLabels(true);
		buySell.setMajorTickSpacing(1);
		buySell.setPreferredSize(new Dimension(80, 60));
		
		// Keys are slider values, so value 0 reads SELL and value 1 reads BUY.
		Dictionary bs = new Hashtable();
		bs.put(0, new WebLabel(DefaultStyles.negativedata, "SELL"));
		bs.put(1, new WebLabel(DefaultStyles.positivedata, "BUY"));
		buySell.setLabelTable(bs);
		
		
		this.expirations = new JSlider(JSlider.VERTICAL);
		expirations.setMinimum(0);
		expirations.setMaximum(100);
		expirations.setPaintLabels(true);
		expirations.setMajorTickSpacing(1);
		WebStyledLabel expLabel = new WebStyledLabel("Expiration", JLabel.CENTER);
		expLabel.setStyleId(DefaultStyles.separator);
		exp.add(expLabel, Box.createVerticalStrut(10), expirations);
		
		this.strikes = new JSlider(JSlider.VERTICAL);
		strikes.setMinimum(0);
		strikes.setMaximum(100);
		strikes.setPaintLabels(true);
		strikes.setMajorTickSpacing(1);
		WebStyledLabel strikeLabel = new WebStyledLabel("Strike", JLabel.CENTER);
		strikeLabel.setStyleId(DefaultStyles.separator);
		
		strikePane.setViewportView(strikes);
		strikePane.setPreferredSize(new Dimension(100,300));
		
		strike.add(strikeLabel, Box.createVerticalStrut(10), strikePane);
		
		WebStyledLabel side = new WebStyledLabel("Side", JLabel.CENTER);
		side.setStyleId(DefaultStyles.separator);
		WebStyledLabel root = new WebStyledLabel("Root", JLabel.CENTER);
		root.setStyleId(DefaultStyles.separator);
		left.add(side, Box.createVerticalStrut(10), buySell, Box.createVerticalStrut(10), root, Box.createVerticalStrut(10), roots);
		container.add(left, exp, strike);
		
	 	this.add(container);
	 	
	}
	
	public void loadData(String symbol) {
		// The series is loaded on the calling thread; only the component updates are passed to the
		// event dispatch thread, where Swing components are meant to be changed.
		final OptionSeries os = Util.loadOptionSeriesNotNormalized(symbol);
		
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				Map<String, ArrayList<String>> rMap = os.getExpirationsForRoot();
				// A symbol with no roots leaves the sliders as they are: an empty label table
				// throws in the slider's layout.
				if (rMap.isEmpty()) {
					return;
				}
				// With three roots the maximum is 2, so every index 0..2 has its own label.
				roots.setMaximum(rMap.size()-1);
				// Label i is the i-th key in the map's iteration order, so a root slider value
				// maps back to the key at that position of keySet().
				Dictionary dict = new Hashtable();
				for (int i=0;i<rMap.size();i++) {
					dict.put(i, new WebLabel((String)rMap.keySet().toArray()[i]));
				}
				
				roots.setLabelTable(dict);
				
				// Expiration labels come from the first root's list; with five expirations the
				// maximum becomes 4 and values 0..4 each get a label.
				ArrayList<String> exp = rMap.get(rMap.keySet().toArray()[0]);
				expirations.setMaximum(exp.size()-1);
				Dictionary expDict = new Hashtable();
				for (int i=0;i<exp.size();i++) {
					expDict.put(i, new WebLabel(exp.get(i)));
				}
				
				expirations.setLabelTable(expDict);
				
				// Strikes come from the first value of the series' expirations map, and the same
				// entry supplies the at-the-money pair.
				ArrayList<OptionPair> strikeList = ((OptionExpiration)os.getExpirationsMap().values().toArray()[0]).getExpiration();
				OptionExpiration currentExp = (OptionExpiration)os.getExpirationsMap().values().toArray()[0];
				OptionPair atm = currentExp.getAtmOptionPair();
				
				strikes.setMaximum(strikeList.size()-1);
				Dictionary expStr = new Hashtable();
				// Stays 0, the lowest index, when there is no at-the-money pair or no strike
				// matches it.
				int atmNdx = 0;
				WebLabel atmLabel = null;
				for (int i=0;i<strikeList.size();i++) {
					if (atm == null) {
						expStr.put(i, new WebLabel(Util.fDouble3(strikeList.get(i).getStrike())));
					} else {
						// Strikes are compared as the strings Util.fDouble3 produces; the matching
						// strike gets its label from getTHLabel, and if several match, the last
						// one's index is kept.
						if (Util.fDouble3(atm.getStrike()).equalsIgnoreCase(Util.fDouble3(strikeList.get(i).getStrike()))) {
							atmLabel = ComponentFactory.getTHLabel(Util.fDouble3(strikeList.get(i).getStrike()));
							expStr.put(i, atmLabel);
							atmNdx = i;
							
						} else {
							expStr.put(i, new WebLabel(Util.fDouble3(strikeList.get(i).getStrike())));
						}
					}
				}
				
				
				strikes.setLabelTable(expStr);
				
				// Twenty pixels per strike, less one row: 11 strikes give a slider 200 px tall.
				strikes.setPreferredSize(new Dimension(80, strikeList.size()*20-20));
					
				strikes.setValue(atmNdx);
				if (atmLabel != null) {
					// For 11 strikes with the at-the-money strike at index 5, y = 10*20 - (5-7)*20
					// = 240, seven 20 px rows below 100, which is (10-5)*20, index 5's offset
					// counted down from the top, where a vertical slider puts its maximum.
					strikes.scrollRectToVisible(new Rectangle(0, (strikeList.size()-1)*20-(atmNdx-7)*20, 1, 1));
				}

			}
		});
		
	}
	
	/**
	 * Exposes the UI returned by the superclass's getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
	
	
}
