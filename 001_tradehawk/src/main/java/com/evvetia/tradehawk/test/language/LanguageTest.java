/*
 * Builds a demo panel of WebLaF widgets with fixed captions and switches their texts between
 * languages through a LanguageUtilTest. init lays out header, centre, left and right sections,
 * then points the helper at Greek and walks the component tree once. Each header button runs the
 * same three steps in order: select its language, translate the tree, then reload the maps keyed
 * by that language's texts. Translation uses the maps from the previous reload, so a click
 * translates from the last loaded language into the newly chosen one.
 */
package com.evvetia.tradehawk.test.language;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuBar;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.radiobutton.WebRadioButton;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.th_light.THLightSkin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

public class LanguageTest extends JPanel{
	int languageFlag = 0;
	/**
	 * Set by main. The button listeners reach the panel through it, so they rely on main having
	 * stored the instance first.
	 */
	static LanguageTest lt;
	LanguageUtilTest languageUtil = new LanguageUtilTest();

	public static void main(String[] args){

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
       	WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(THLightSkin.class);

		ComponentFactory.setLightTheme();

		lt = new LanguageTest();

		ComponentFactory.createFrame("Language Test", lt);
	}

	public LanguageTest(){
		init();
	}

	/**
	 * Initiate the components
	 */
	private void init() {
		String comboItems[] = { "Open", "High","Low" };

		this.setLayout(new BorderLayout());

		WebPanel header = new WebPanel();
		header.setLayout(new FlowLayout());

		WebButton english = new WebButton("Open");
		WebButton greek = new WebButton("Close");
		WebButton spanish = new WebButton("High");
	
		header.add(english);
		header.add(greek);
		header.add(spanish);

		WebPanel core = new WebPanel();
		core.setLayout(new GridLayout());

		WebCheckBox checkBox = new WebCheckBox("Delete");
		WebLabel changeLanguage = new WebLabel("Position:");
		WebButton south = new WebButton("Quantity");
		core.add(checkBox);
		core.add(changeLanguage);
		core.add(south);

		JPanel left = new JPanel();
		left.setLayout(new GridLayout());

		WebComboBox combo = new WebComboBox (comboItems);
		DefaultListModel<String> l1 = new DefaultListModel<String>();
		l1.addElement("Open");
		l1.addElement("High");
		l1.addElement("Low");
		JList<String> list = new JList<String>(l1);
		left.add(list);
		left.add(combo);

		WebRadioButton r1=new WebRadioButton("Tower");
		WebRadioButton r2=new WebRadioButton("DEBIT");
		r1.setBounds(75,50,100,30);
		r2.setBounds(75,100,100,30);
		ButtonGroup bg=new ButtonGroup();
		bg.add(r1);
		bg.add(r2);
		WebToggleButton toggle = new WebToggleButton("Orders");

		left.add(r1);
		left.add(r2);
		left.add(toggle);

		WebPanel right = new WebPanel();
		right.setLayout(new GridLayout());

		// The menu bar sits inside a panel rather than on the frame. The helper descends into
		// JMenuBar contents, so the menu and its items are still translated.
		WebMenuBar mb=new WebMenuBar();
		WebMenu menu=new WebMenu("Menu");
		WebMenuItem i1=new WebMenuItem("Open");
		WebMenuItem i2=new WebMenuItem("Close");
		WebMenuItem i3=new WebMenuItem("High");
		WebCheckBoxMenuItem cbmi = new WebCheckBoxMenuItem("Delete");
		WebRadioButtonMenuItem rbmi = new WebRadioButtonMenuItem("Tower");
		menu.add(i1);
		menu.add(i2);
		menu.add(i3);
		menu.add(cbmi);
		menu.add(rbmi);
		mb.add(menu);
		right.add(mb);


		add(header, BorderLayout.NORTH);
		add(core,BorderLayout.CENTER);
		add(left,BorderLayout.WEST);
		add(right,BorderLayout.EAST);
		// changeHashMaps has not run yet, so the maps are empty and this first pass leaves every
		// text unchanged.
		languageUtil.setLanguage("GR");
		languageUtil.getAllComponents(this.getComponents());

		english.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// On the first click the English map is still empty, so nothing changes until
				// changeHashMaps fills the maps keyed by English texts. A later click on greek
				// then looks up those English keys and shows the Greek values.
				languageUtil.setLanguage("ENG");
				languageUtil.getAllComponents(lt.getComponents());
				languageUtil.changeHashMaps("ENG");

			}
		});

		greek.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				languageUtil.setLanguage("GR");
				languageUtil.getAllComponents(lt.getComponents());
				languageUtil.changeHashMaps("GR");

			}
		});

		spanish.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				languageUtil.setLanguage("ESP");
				languageUtil.getAllComponents(lt.getComponents());
				languageUtil.changeHashMaps("ESP");

			}
		});
	}//end of init()
}//end of class
