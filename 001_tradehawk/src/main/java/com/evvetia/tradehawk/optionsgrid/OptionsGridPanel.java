package com.evvetia.tradehawk.optionsgrid;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;

/**
 * Options chain grid for one underlying symbol; receives stock updates through the subscriber key
 * registered in the constructor and rebuilds its tables from an OptionSeries.
 */
public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	private WebScrollPane scrollPane;
	private WebScrollPane headerScrollPane;
	WebPanel gridContentPanel;
	WebPanel accordion;

	ComboBoxModel<String> comboBoxModel;
	ExpirationsPanel expirationsPanel = new ExpirationsPanel();
	OptionSeries optionseries;

	/**
	 * Keyed by string in sorted order; tableList keeps the insertion order used for refresh loops.
	 */
	Map<String, GridModel> modelMap = new TreeMap<String, GridModel>();
	Map<String, GridTable> tableMap = new TreeMap<String, GridTable>();
	ArrayList<GridTable> tableList = new ArrayList<GridTable>();
	ArrayList<GridTable> headerList = new ArrayList<GridTable>();

	String KEY = UUID.randomUUID().toString();
	String selectedSymbol = "";
	String oldSymbol = "";
	String oldSubscription = "";

	double currentStockPrice = 0.00;
	double lastStockTrade = 0.00;
	double oldStockPrice = 0.00;
	double prevDayClose = 0.00;

	boolean firstTimeLoad = true;

	/**
	 * Upper bound on expirations shown at once.
	 */
	int numberOfExpirationsAllowed = 3;

	WebPanel gridPanel;
	WebPanel topOfGrid;
	WebLabel symbolLabel;
	WebLabel lastTradeLabel;
	WebLabel changeLabel;
	WebLabel deltaLabel;
	WebLabel gammaLabel;
	WebLabel vegaLabel;
	WebLabel thetaLabel;
	WebLabel rhoLabel;
	WebLabel bidLabel;
	WebLabel askLabel;
	WebLabel midLabel;
	WebLabel openLabel;
	WebLabel highLabel;
	WebLabel lowLabel;
	WebLabel closeLabel;
	WebLabel stockLabel;

	Map<String, GridOrderRecord> orderMap = new TreeMap<String, GridOrderRecord>();
	GreekCalculator greekCalculator;
	TradeHawkPosition stockPosition;

	List<Watchlist> watchlists = new ArrayList<Watchlist>();

	private ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();

	/**
	 * Timer callback that repaints every table; used when real-time updates are off so the grid
	 * refreshes on a fixed interval instead of per tick.
	 */
	ActionListener taskPerformer = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			try {
				for (GridTable table : tableList) {
					((GridModel) table.getModel()).fireTableDataChanged();
				}
			}
			catch (Exception e) {
				// One failing table aborts the rest of this pass; the next tick retries.
				Util.handleException(e);
			}

		}
	};


	/**
	 * Standalone entry point: settings must load before the look and feel is installed, since the
	 * panel reads them during init.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Options", new OptionsGridPanel());
	}

	public OptionsGridPanel() {
		// UI construction and the stock subscription run on the event dispatch thread; the ATM
		// thread below is started immediately and may run before init has finished.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			public void run() {
				init();
				// KEY is a random UUID per instance, so several grids can subscribe without
				// clashing.
				Util.theClient.addStockSubscriber(OptionsGridPanel.this, KEY);
			}
		});

		// ATM THREAD UPDATER
		new Thread() {
			public void run() {
				setName("ATM for expirations");
				try {
					// Initial delay before the first ATM pass, giving the grid time to load
					// expirations.
					Thread.sleep(5000);
				}
				catch (InterruptedException e1) {
					Util.handleException(e1);

				}
				// This loop never ends and the thread is not a daemon; it keeps running after the
				// panel is discarded. Any exception, including a null optionseries before the
				// first load, is swallowed and the pass is retried.
				while (true)

				{
					try {
						// Expirations are matched by their formatted date string, not by object
						// identity, so the panel list and the series can be rebuilt independently.
						for (ExpirationPanel p : expirationsPanel.getExpirations()) {
							String d = Util.formatter.format(p.getExp());
							for (OptionExpiration exp : optionseries.getExpirations()) {
								String expStr = Util.formatter.format(exp.getDateExpiration());
								if (d.equalsIgnoreCase(expStr)) {
									OptionPair pair = exp.getAtmOptionPair();
									if (pair != null) {
										// ATM implied volatility is the mean of the call and put
										// ivol scaled by 100; e.g. 0.30 and 0.34 give 32.0. The
										// label is only rewritten when it moves by more than 0.01,
										// so small jitter causes no repaint.
										if (Math.abs((((pair.getCall().getIvol() + pair.getPut().getIvol()) / 2 * 100) - p.getAtmIv())) > 0.01) {
											p.setAtmIv((((pair.getCall().getIvol() + pair.getPut().getIvol()) / 2 * 100)));

										}

									}
								}
							}
						}
						// Sleeping inside the try means an exception skips the pause, so a failure
						// on every pass makes the loop spin without delay.
						Thread.sleep(1000);
					}
					catch (Exception e) {
					}
				}

			}
		}.start();

	}

	// MAIN PANEL CREATION

	private void createGridPanel() {

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());

	}


	/**
	 * The popup is rebuilt on every click, so each radio item always reflects the current saved
	 * settings when shown.
	 */
	private WebButton createQuickMenu() {
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));

		WebButton quickMenuButton = new WebButton(DefaultStyles.header_panelbutton);
		quickMenuButton.setIcon(icon);
		quickMenuButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				WebPopupMenu menu = new WebPopupMenu();
				WebMenu orientation = ComponentFactory.getWebMenu("Grid Orientation");
				menu.add(orientation);
				ButtonGroup orientationGroup = new ButtonGroup();
				WebRadioButtonMenuItem r = ComponentFactory.getWebRadioButtonMenuItem("Left / Right");
				if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setGridOrientation(1);
						// The layout is swapped before reloading so the rebuilt tables are added
						// under the new orientation; the header is recreated last to match them.
						accordion.setLayout(new HorizontalFlowLayout(10));
						accordion.revalidate();
						accordion.repaint();
						loadOptionsGrid(selectedSymbol);
						createHorizontalHeader();

					}
				});
				orientation.add(r);
				orientationGroup.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Top / Down");
				if (Util.userSettings.optionGridSettings.getGridOrientation() == 0) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setGridOrientation(0);
						accordion.setLayout(new VerticalFlowLayout(true, true));
						accordion.revalidate();
						accordion.repaint();
						loadOptionsGrid(selectedSymbol);
						createVerticalHeader();


					}
				});
				orientation.add(r);
				orientationGroup.add(r);

				WebMenu format = ComponentFactory.getWebMenu("Grid Format");
				menu.add(format);
				ButtonGroup formatGroup = new ButtonGroup();

				// System layouts are listed first, then a separator, then custom layouts; the same
				// ButtonGroup spans both so only one format is ever selected.
				for (String s : Util.userSettings.optionGridSettings.getLayoutsList()) {
					if (!OptionGridSettings.systemLayoutsArray.contains(s)) continue;
					r = new WebRadioButtonMenuItem(s);
					r.setActionCommand(s);
					formatGroup.add(r);
					if (s.equalsIgnoreCase(Util.userSettings.optionGridSettings.getGridLayout())) {
						r.setSelected(true);
					}

					r.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setGridFormat(e.getActionCommand());

						}
					});
					format.add(r);
				}
				format.addSeparator();

				//CUSTOM LAYOUTS
				for (String s : Util.userSettings.optionGridSettings.getLayoutsList()) {
					if (OptionGridSettings.systemLayoutsArray.contains(s)) continue;
					r = new WebRadioButtonMenuItem(s);
					r.setActionCommand(s);
					formatGroup.add(r);
					if (s.equalsIgnoreCase(Util.userSettings.optionGridSettings.getGridLayout())) {
						r.setSelected(true);
					}

					r.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setGridFormat(e.getActionCommand());

						}
					});
					format.add(r);
				}

				WebMenu strikesMenu = ComponentFactory.getWebMenu("Strikes");
				String[] strStrikes = {"3", "5", "7", "10", "15", "20", "All"};
				ButtonGroup strikesGroup = new ButtonGroup();
				for (String s : strStrikes) {
					r = new WebRadioButtonMenuItem(s);
					r.setActionCommand(s);
					strikesGroup.add(r);
					// The saved count is compared as text against the labels, so a count not in
					// this list selects nothing.
					if (String.valueOf(Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay()).equalsIgnoreCase(s)) {
						r.setSelected(true);
					}
					// A saved value of -1 means All, but this marks every item selected in turn;
					// ButtonGroup keeps only the last one, which is All.
					if (Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay() == -1) {
						r.setSelected(true);
					}
					r.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// All maps to -1; every other label parses as an integer.
							Util.userSettings.optionGridSettings.setNumberOfStrikesToDisplay((e.getActionCommand().equalsIgnoreCase("All")) ? -1 : Integer.valueOf(e.getActionCommand()));
							loadOptionsGrid(selectedSymbol);

						}
					});
					strikesMenu.add(r);
				}


				final WebCheckBoxMenuItem cItem = new WebCheckBoxMenuItem("Single Expiration Display");
				cItem.setSelected(Util.userSettings.optionGridSettings.isSingleExpiration());
				// Only the setting is stored; the grid is not reloaded, so the change shows on the
				// next load.
				cItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setSingleExpiration(cItem.isSelected());

					}
				});


				menu.add(strikesMenu);


				WebMenu exp = ComponentFactory.getWebMenu("Expirations");
				ButtonGroup expGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("All Expirations");
				expGroup.add(r);
				// Expiration filter codes: 0 all, 1 regular, 2 weekly, 3 quarterly.
				if (Util.userSettings.optionGridSettings.getExpirations() == 0) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setExpirations(0);
						loadOptionsGrid(selectedSymbol);
					}
				});
				exp.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Regular Expirations");
				expGroup.add(r);
				if (Util.userSettings.optionGridSettings.getExpirations() == 1) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setExpirations(1);
						loadOptionsGrid(selectedSymbol);
					}
				});
				exp.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Weekly Expirations");
				expGroup.add(r);
				if (Util.userSettings.optionGridSettings.getExpirations() == 2) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setExpirations(2);
						loadOptionsGrid(selectedSymbol);
					}
				});
				exp.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Quarterly Expirations");
				expGroup.add(r);
				if (Util.userSettings.optionGridSettings.getExpirations() == 3) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setExpirations(3);
						loadOptionsGrid(selectedSymbol);
					}
				});
				exp.add(r);
				exp.addSeparator();

				exp.add(cItem);

				menu.add(exp);

				// The roots menu appears only when the symbol has more than one option root; the
				// choice is stored per symbol in a shared map, and a missing entry counts as All.
				if (optionseries.getRoots().size() > 1) {
					WebMenu roots = ComponentFactory.getWebMenu("Option Roots");
					ButtonGroup rootGroup = new ButtonGroup();
					r = ComponentFactory.getWebRadioButtonMenuItem("All");
					if (!Util.optionGridSelectedRoot.containsKey(selectedSymbol)) {
						r.setSelected(true);
					}
					else {
						if (Util.optionGridSelectedRoot.containsKey(selectedSymbol) && Util.optionGridSelectedRoot.get(selectedSymbol).equalsIgnoreCase("All")) {
							r.setSelected(true);
						}
					}
					r.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Util.optionGridSelectedRoot.put(selectedSymbol, "All");
							loadOptionsGrid(selectedSymbol);
						}
					});
					rootGroup.add(r);
					roots.add(r);
					for (String rootStr : optionseries.getRoots()) {
						r = ComponentFactory.getWebRadioButtonMenuItem(rootStr);
						r.setActionCommand(rootStr);
						rootGroup.add(r);
						roots.add(r);
						if (Util.optionGridSelectedRoot.containsKey(selectedSymbol) && Util.optionGridSelectedRoot.get(selectedSymbol).equalsIgnoreCase(rootStr)) {
							r.setSelected(true);
						}
						r.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								Util.optionGridSelectedRoot.put(selectedSymbol, e.getActionCommand());
								loadOptionsGrid(selectedSymbol);
							}
						});
					}
					menu.add(roots);
				}

				WebMenu shade = ComponentFactory.getWebMenu("Shading");
				ButtonGroup shadeGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("No Shading");
				shadeGroup.add(r);
				// Shade modes: 0 none, 1 in the money, 2 and 3 one or two standard deviations, 4 a
				// delta threshold. Modes only repaint the tables instead of reloading them.
				if (Util.userSettings.optionGridSettings.getShadeMode() == 0) {
					r.setSelected(true);
				}

				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setShadeMode(0);
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);
				r = ComponentFactory.getWebRadioButtonMenuItem("In the money options");
				shadeGroup.add(r);
				if (Util.userSettings.optionGridSettings.getShadeMode() == 1) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setShadeMode(1);
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);
				r = ComponentFactory.getWebRadioButtonMenuItem("1 Standard Deviation");
				shadeGroup.add(r);
				if (Util.userSettings.optionGridSettings.getShadeMode() == 2) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setShadeMode(2);
						// Standard deviation shading depends on the at-the-money pair, so it is
						// recomputed before repainting.
						optionseries.updateAtm();
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);


				r = ComponentFactory.getWebRadioButtonMenuItem("2 Standard Deviations");
				shadeGroup.add(r);
				if (Util.userSettings.optionGridSettings.getShadeMode() == 3) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setShadeMode(3);
						optionseries.updateAtm();
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);

				// The label shows the configured delta threshold as an integer at the time the
				// menu is built.
				r = new WebRadioButtonMenuItem(Util.fInteger(Util.userSettings.optionGridSettings.getShadedDelta()) + " Delta");
				shadeGroup.add(r);
				if (Util.userSettings.optionGridSettings.getShadeMode() == 4) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setShadeMode(4);
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);
				menu.add(shade);

				WebMenu speed = ComponentFactory.getWebMenu("Performance");
				ButtonGroup speedGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("Update in Real Time");
				speedGroup.add(r);
				if (Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
					r.setSelected(true);
				}

				// Only the flag is switched; the timer-driven refresh reads it elsewhere.
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setRealTimeUpdates(true);
					}
				});
				speed.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Update every second");
				speedGroup.add(r);
				if (!Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setRealTimeUpdates(false);
					}
				});
				speed.add(r);

				menu.add(speed);


				// Shown beneath the button; the menu is discarded when closed.
				menu.showBelow(quickMenuButton);


			}
		});

		return quickMenuButton;
	}

}
