/*
 * Builds a two-pane settings editor: localized section names in a list on the left and the chosen
 * section's panel on the right. Names and panel factories are kept in two parallel lists filled in
 * the same order, so one list index picks both. show builds a panel only the first time its index
 * is picked and caches it by index, so later picks reuse the same panel. Close starts saving on a
 * background thread and disposes the pop-over at once; saveUserSettings can also be called on its
 * own.
 */
package com.evvetia.tradehawk.settings;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.settings.user.accountviewsettings.AccountViewSettingsPanel;
import com.evvetia.tradehawk.settings.user.chartwatchlistsettings.ChartWatchListSettingsPanel;
import com.evvetia.tradehawk.settings.user.cpmmandcenter.CommandCenterSettingsPanel;
import com.evvetia.tradehawk.settings.user.customspread.SpreadEditorSettingsTabbedPanel;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettingsTabbedPanel;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderSettingsTabbedPanel;
import com.evvetia.tradehawk.settings.user.partnerrequest.PartnerRequestPanel;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioSettingsTabbedPanel;
import com.evvetia.tradehawk.settings.user.stocktapesettings.StockTapeSettingsPanel;
import com.evvetia.tradehawk.settings.user.strategies.StrategiesSettingsTabbedPanel;
import com.evvetia.tradehawk.settings.user.trading.TradingSettingsPanel;
import com.evvetia.tradehawk.settings.user.watchlistsettings.WatchListSettingsPanel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.ListSelectionModel;
import javax.swing.plaf.ComponentUI;

/**
 * The settings pop-over of the Command Center: the settings sections listed on the left, each
 * section's panel (from settings/user) built the first time it is picked. The panels write every
 * change into Util.userSettings at once and post their messages; Close saves the settings through
 * THAPI (under the session's trader id, the one LaunchMenu loads them by) and closes the
 * pop-over, which does not close on focus loss.
 */
public class SettingsPanel extends WebPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The window that holds this panel; Close disposes it.
	 */
	private final WebPopOver popOver;
	/**
	 * names and panels grow together in section, and only there, so index i of one always matches
	 * index i of the other.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Supplier<Component>> panels = new ArrayList<Supplier<Component>>();
	/**
	 * Cache of built panels by list index. A factory that threw is cached as an empty panel, so it
	 * is not tried again.
	 */
	private final Map<Integer, Component> built = new HashMap<Integer, Component>();
	/**
	 * The right pane; show swaps its single child.
	 */
	private final WebPanel content = ComponentFactory.getWebPanel();

	public SettingsPanel(WebPopOver popOver) {
		this.popOver = popOver;
		// This order sets both the list order and the index of each factory. Add a section only
		// through section so both lists stay aligned.
		section("Command Center", CommandCenterSettingsPanel::new);
		section("Trading", TradingSettingsPanel::new);
		section("Option Grid", OptionGridSettingsTabbedPanel::new);
		section("Custom Spreads", SpreadEditorSettingsTabbedPanel::new);
		section("Portfolio", PortfolioSettingsTabbedPanel::new);
		section("Orders", OrderSettingsTabbedPanel::new);
		section("Strategies", StrategiesSettingsTabbedPanel::new);
		section("Watch List", WatchListSettingsPanel::new);
		section("Chart Watch List", ChartWatchListSettingsPanel::new);
		section("Account View", AccountViewSettingsPanel::new);
		section("Stock Tape", StockTapeSettingsPanel::new);
		section("Partner Access", PartnerRequestPanel::new);
		// Must run after every section call, because the list is built from names once, inside
		// init.
		init();
	}

	private void section(String name, Supplier<Component> panel) {
		names.add(Util.languageUtil.getString(name));
		panels.add(panel);
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout(10, 10));

		final WebList list = new WebList(names.toArray(new String[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Skips the intermediate events of a drag and the -1 index seen when the selection is
		// cleared.
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
				show(list.getSelectedIndex());
			}
		});
		add(new WebScrollPane(DefaultStyles.th_scrollpane, list), BorderLayout.WEST);

		content.setLayout(new BorderLayout());
		content.setPreferredSize(new Dimension(1000, 560));
		add(content, BorderLayout.CENTER);

		WebButton close = new WebButton(DefaultStyles.acceptbutton, Util.languageUtil.getString("Close"));
		close.addActionListener(e -> {
			// Saving runs off the event thread so the THAPI call does not block the UI. The
			// pop-over closes without waiting, so a failed save only reaches Util.handleException.
			Thread save = new Thread(SettingsPanel::saveUserSettings, "Save user settings");
			save.start();
			popOver.dispose();
		});
		WebPanel bottom = ComponentFactory.getWebPanel();
		bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(close);
		add(bottom, BorderLayout.SOUTH);

		// Selecting index 0 fires the listener above, so the first section is built and shown as
		// soon as the panel opens; this needs at least one section.
		list.setSelectedIndex(0);
	}

	private void show(int index) {
		Component panel = built.get(index);
		if (panel == null) {
			// The factory's constructor runs here, on the first pick of this index.
			try {
				panel = panels.get(index).get();
			} catch (Exception e) {
				Util.handleException(e);
				// An empty panel is shown and cached instead of the section that failed to build.
				panel = ComponentFactory.getWebPanel();
			}
			built.put(index, panel);
		}
		// revalidate lays out the new child, and repaint clears what the previous panel drew.
		content.removeAll();
		content.add(panel, BorderLayout.CENTER);
		content.revalidate();
		content.repaint();
	}

	/**
	 * Saves Util.userSettings (the Expose fields, as LaunchMenu reads them back) for the session's
	 * trader, once the Command Center has applied the stored settings.
	 */
	public static void saveUserSettings() {
		// While the flag is false nothing is sent.
		if (!Util.shouldSaveSettings) {
			return;
		}
		try {
			// Exceptions from toJson or THAPI are handled here rather than thrown, so the save
			// thread ends normally.
			THAPI.saveUserSettings(Util.userSettings.getBrokerInfo().getTraderId(), Util.userSettings.toJson());
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Returns the look-and-feel delegate that WebPanel's own getUI gives.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
