/*
 * Builds the command center settings panel, covering theme, font size, sound, window style,
 * modules, language, help display and version. Every control reads its starting state from the
 * shared object returned by Util.userSettings.getCommandCenterSettings(). Each control's listener
 * writes user changes back into that same object. The module, help-icon and language listeners
 * also post a message through Util.messageDispacher so other parts can react. The controls sit in
 * four vertical columns laid out side by side, and settings must be loaded before construction
 * because init reads them.
 */
package com.evvetia.tradehawk.settings.user.cpmmandcenter;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;

public class CommandCenterSettingsPanel extends WebPanel {
	/**
	 * Standalone launcher that shows the panel in its own frame. Settings are loaded first because
	 * init dereferences them. The look and feel is installed before any component is created so
	 * the skin applies to all of them.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		Util.isPaperTrading = true;
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		// Labels and controls share one font, so both end up as 12pt Verdana.
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		CommandCenterSettingsPanel panel = new CommandCenterSettingsPanel();
		ComponentFactory.createFrame("PosTab", panel);

	}

	public CommandCenterSettingsPanel() {
		init();
	}

	/**
	 * Each control is given its stored value before its listener is attached. Because of that
	 * order, the initial selections never write back to settings or post messages.
	 */
	private void init() {

		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		// The horizontal row holds four columns, p, fontsPanel, windowPanel and languagePanel,
		// with 20px struts between them and before the first.
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new HorizontalFlowLayout());
		container.add(Box.createHorizontalStrut(20));
		WebPanel fontsPanel = ComponentFactory.getWebPanel();
		fontsPanel.setLayout(new VerticalFlowLayout());
		WebPanel windowPanel = ComponentFactory.getWebPanel();
		windowPanel.setLayout(new VerticalFlowLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		WebStyledLabel label = new WebStyledLabel("Select a Theme", SwingConstants.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label, Box.createVerticalStrut(10));
		// Entry order matters because list index equals the stored theme number: 0 is Ocean Blue,
		// 1 is Lite and 2 is Black & White.
		DefaultListModel listModel = new DefaultListModel();
		listModel.addElement("Ocean Blue");
		listModel.addElement("Lite");
		listModel.addElement("Black & White");
		WebList list = new WebList(listModel);
		list.setEnabled(true);
		p.add(list);
		p.add(ComponentFactory.getTHLabel("Requires restart"));
		final DefaultListModel fontModel = new DefaultListModel();
		fontModel.addElement("Very Small");
		fontModel.addElement("Small");
		fontModel.addElement("Medium");
		fontModel.addElement("Large");
		fontModel.addElement("Extra Large");
		WebStyledLabel fontlabel = new WebStyledLabel("Font Size", SwingConstants.CENTER);
		fontlabel.setStyleId(DefaultStyles.separator);
		final WebList fontlist = new WebList(fontModel);
		fontlist.setEnabled(true);
		// Font size is stored as its display label, so setSelectedValue selects the model entry
		// equal to it. When the stored value is null, "Medium" is selected instead.
		if (Util.userSettings.getCommandCenterSettings().getFontSize() != null) {
			fontlist.setSelectedValue(Util.userSettings.getCommandCenterSettings().getFontSize());
		} else {
			fontlist.setSelectedValue("Medium");
		}
		fontsPanel.add(fontlabel, Box.createVerticalStrut(10), fontlist, Box.createVerticalStrut(10),
				ComponentFactory.getTHLabel("Requires restart"));
		WebStyledLabel label2 = new WebStyledLabel("Sound", SwingConstants.CENTER);
		label2.setStyleId(DefaultStyles.separator);
		// The sound section is appended to the first column under the theme list and its restart
		// note.
		p.add(Box.createVerticalStrut(10), label2);
		final WebCheckBox onOff = new WebCheckBox("Sound on order events");
		onOff.setSelected(Util.userSettings.getCommandCenterSettings().isSoundOn());
		p.add(Box.createVerticalStrut(10), onOff);
		if (Util.userSettings.getCommandCenterSettings() != null) {
			// Theme 0 selects Ocean Blue and 1 selects Lite. Any other value, for example 5, falls
			// through to index 2, which is Black & White.
			if (Util.userSettings.getCommandCenterSettings().getTheme() == 0) {
				list.setSelectedIndex(0);
			} else if (Util.userSettings.getCommandCenterSettings().getTheme() == 1) {
				list.setSelectedIndex(1);
			} else {
				list.setSelectedIndex(2);
			}
		}
		WebStyledLabel windowlabel = new WebStyledLabel("Window Style", SwingConstants.CENTER);
		windowlabel.setStyleId(DefaultStyles.separator);
		final WebCheckBox ch1 = new WebCheckBox("OS Windows Style");
		ch1.setSelected(Util.userSettings.getCommandCenterSettings().isUseNativeWindows());

		WebStyledLabel languagelabel = new WebStyledLabel("Language", SwingConstants.CENTER);
		languagelabel.setStyleId(DefaultStyles.separator);

		WebStyledLabel modulesLabel = new WebStyledLabel("Modules", SwingConstants.CENTER);
		modulesLabel.setStyleId(DefaultStyles.separator);

		// Each module checkbox starts from its stored visibility flag.
		final WebCheckBox accountsModule = new WebCheckBox("Accounts",
				Util.userSettings.getCommandCenterSettings().isAccountsVisible());
		final WebCheckBox whatIfModule = new WebCheckBox("WhatIf",
				Util.userSettings.getCommandCenterSettings().isWhatIfVisible());
		final WebCheckBox chartsModule = new WebCheckBox("Charts",
				Util.userSettings.getCommandCenterSettings().isChartsVisible());
		final WebCheckBox volatilityModule = new WebCheckBox("Volatility",
				Util.userSettings.getCommandCenterSettings().isVolatilityVisible());
		final WebCheckBox strategiesModule = new WebCheckBox("Strategies",
				Util.userSettings.getCommandCenterSettings().isStrategiesVisible());

		// A single listener is shared by all five module boxes. A click on any one rewrites all
		// five flags from the current boxes, then posts MSG_MODULES_CHANGED with a null payload.
		ActionListener moduleListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getCommandCenterSettings().setAccountsVisible(accountsModule.isSelected());
				Util.userSettings.getCommandCenterSettings().setChartsVisible(chartsModule.isSelected());
				Util.userSettings.getCommandCenterSettings().setVolatilityVisible(volatilityModule.isSelected());
				Util.userSettings.getCommandCenterSettings().setStrategiesVisible(strategiesModule.isSelected());
				Util.userSettings.getCommandCenterSettings().setWhatIfVisible(whatIfModule.isSelected());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_MODULES_CHANGED, null);

			}

		};

		// The module boxes are disabled, so they display the stored flags but users cannot toggle
		// them. The shared listener stays attached in case they are enabled later.
		accountsModule.setEnabled(false);
		chartsModule.setEnabled(false);
		volatilityModule.setEnabled(false);
		strategiesModule.setEnabled(false);
		whatIfModule.setEnabled(false);

		accountsModule.addActionListener(moduleListener);
		chartsModule.addActionListener(moduleListener);
		volatilityModule.addActionListener(moduleListener);
		strategiesModule.addActionListener(moduleListener);
		whatIfModule.addActionListener(moduleListener);

		windowPanel.add(windowlabel, Box.createVerticalStrut(10), ch1, Box.createVerticalStrut(10), modulesLabel,
				Box.createVerticalStrut(10), accountsModule, chartsModule, volatilityModule, strategiesModule,
				whatIfModule);

		/* Language */
		final WebComboBox lCombo = new WebComboBox(new String[] { "ENG", "ESP" });

		/* help display */
		WebStyledLabel helplabel = new WebStyledLabel("Help Display", SwingConstants.CENTER);
		helplabel.setStyleId(DefaultStyles.separator);
		final WebCheckBox welcome = new WebCheckBox("Welcome Screen",
				Util.userSettings.getCommandCenterSettings().isShowWelcomeScreen());
		final WebCheckBox helpicons = new WebCheckBox("Help Videos",
				Util.userSettings.getCommandCenterSettings().isShowHelpIcons());
		// The button keeps its target address in the action command, and its listener reads it
		// back from the event rather than from a field.
		final WebButton tour = new WebButton(DefaultStyles.header_panelbutton_gray, "Getting Started With TradeHawk");
		tour.setActionCommand(
				"https://docs.example/article/131-getting-started");

		welcome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getCommandCenterSettings().setShowWelcomeScreen(welcome.isSelected());
			}
		});

		helpicons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getCommandCenterSettings().setShowHelpIcons(helpicons.isSelected());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_HELP_SETTINGS_CHANGED, null);
			}
		});

		tour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any exception from building the URI or opening the browser ends up here. This
				// includes a platform without Desktop support. The trace is printed and a
				// notification is shown for 5000 ms, fading in steps of 0.01.
				try {
					Desktop.getDesktop().browse(new URI(e.getActionCommand()));
				} catch (Exception ex) {
					ex.printStackTrace();
					WebNotification notification = NotificationManager.showNotification("Operation failed!");
					notification.setDisplayTime(5000);
					notification.setAnimate(true);
					notification.setFadeStepSize(0.01f);
				}
			}
		});

		WebPanel languagePanel = ComponentFactory.getWebPanel();
		languagePanel.setLayout(new VerticalFlowLayout());

		languagePanel.add(languagelabel, Box.createVerticalStrut(10), lCombo, Box.createVerticalStrut(10));
		// The help controls and their listeners are always created, but they are only added to the
		// panel when neither isTraderOasis nor isSigma is true.
		if (!Util.isTraderOasis() && !Util.isSigma()) {
			languagePanel.add(Box.createVerticalStrut(10), helplabel, Box.createVerticalStrut(10), welcome,
					Box.createVerticalStrut(10), helpicons, Box.createVerticalStrut(10), tour);
		}
		// The stored language is selected before the listener below is attached, so opening the
		// panel does not fire a language change.
		lCombo.setSelectedItem(Util.userSettings.getCommandCenterSettings().getLanguage());

		lCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The stored setting and the live language in Util.languageUtil are updated first.
				// Only then is MSG_LANGUAGE_CHANGED posted, so receivers see the new language.
				Util.userSettings.getCommandCenterSettings().setLanguage((String) lCombo.getSelectedItem());
				Util.languageUtil.setLanguage((String) lCombo.getSelectedItem());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_LANGUAGE_CHANGED, null);
			}
		});

		container.add(p, Box.createHorizontalStrut(20), fontsPanel, Box.createHorizontalStrut(20), windowPanel,
				Box.createHorizontalStrut(20),
				languagePanel);
		// In the WEST region the row keeps its preferred width instead of stretching across the
		// panel.
		this.add(container, BorderLayout.WEST);

		// The native window flag is only stored here and no message is posted.
		ch1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getCommandCenterSettings().setUseNativeWindows(ch1.isSelected());
			}

		});

		fontlist.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {

				// Labels map to point sizes of 8, 10, 12, 14 and 16, so "Large" gives 14 and an
				// unmatched label keeps 12. What is written to settings is the label string
				// itself.
				int size = 12;

				if (((String) fontlist.getSelectedValue()).equalsIgnoreCase("Very Small"))
					size = 8;
				if (((String) fontlist.getSelectedValue()).equalsIgnoreCase("Small"))
					size = 10;
				if (((String) fontlist.getSelectedValue()).equalsIgnoreCase("Medium"))
					size = 12;
				if (((String) fontlist.getSelectedValue()).equalsIgnoreCase("Large"))
					size = 14;
				if (((String) fontlist.getSelectedValue()).equalsIgnoreCase("Extra Large"))
					size = 16;
				// This listener does not skip adjusting events, so during a drag it may store the
				// label several times. Each write holds the currently selected label.
				Util.userSettings.getCommandCenterSettings().setFontSize((String) fontlist.getSelectedValue());

			}

		});

		list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events from a mouse drag are ignored, so the theme is written once
				// per finished selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Ocean Blue stores 0 and Black & White stores 2. Anything else, in practice Lite,
				// stores 1, which matches the index mapping used when the list was initialized.
				if (((String) list.getSelectedValue()).equalsIgnoreCase("Ocean Blue")) {
					Util.userSettings.getCommandCenterSettings().setTheme(0);
				} else if (((String) list.getSelectedValue()).equalsIgnoreCase("Black & White")) {

					Util.userSettings.getCommandCenterSettings().setTheme(2);
				} else {

					Util.userSettings.getCommandCenterSettings().setTheme(1);
				}
			}

		});

		onOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The sound flag is stored directly and no message is posted.
				Util.userSettings.getCommandCenterSettings().setSoundOn(onOff.isSelected());
			}
		});

		// The version section is added last, so it sits at the bottom of the first column below
		// Sound.
		WebStyledLabel label3 = new WebStyledLabel("Version", SwingConstants.CENTER);
		label3.setStyleId(DefaultStyles.separator);
		p.add(Box.createVerticalStrut(10), label3);
		WebLabel vl = ComponentFactory.getSimpleLabel(Util.version);
		p.add(Box.createVerticalStrut(10), vl);
	}

	/**
	 * Returns the UI delegate from the superclass getUI, bypassing any override of getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
