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
import com.alee.laf.combobox.WebComboBox;
import com.alee.utils.CollectionUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Optional;
import javax.swing.DropMode;
import javax.swing.SwingWorker;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.util.OSpreadUtils;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;
import java.awt.Component;
import java.lang.reflect.Type;
import java.util.Iterator;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import com.alee.extended.label.WebStyledLabel;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import com.alee.managers.notification.NotificationManager;
import java.util.HashMap;

/**
 * Options chain grid for one underlying symbol; receives stock updates through the subscriber key
 * registered in the constructor and rebuilds its tables from an OptionSeries.
 * Options chain grid panel; renders call columns on the left, the strike at model column 21 and
 * put columns on the right, and reacts to market data and dispatched messages.
 * Options grid panel; its MouseHandler drags option legs and spreads between rows of the grid.
 */
public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	/**
	 * Body scroll pane whose viewport is the accordion; the header scroll pane below is given this
	 * pane's horizontal scroll bar model when a header is built, so header columns move with the
	 * body.
	 */
	private WebScrollPane scrollPane;
	private WebScrollPane headerScrollPane;
	/**
	 * Stacks the header scroll pane above the body scroll pane; both fill the width because of
	 * VerticalFlowLayout(true, true).
	 */
	WebPanel gridContentPanel;
	/**
	 * Holds one container per loaded expiration, each named with its expiration key; the unload
	 * message finds the container to drop by that name, and the layout flips between vertical and
	 * horizontal flow with the grid orientation.
	 */
	WebPanel accordion;

	/**
	 * Created as a DefaultComboBoxModel in createStockSelector; the symbol-list message handler
	 * casts it back to that class, so it must keep that type.
	 */
	ComboBoxModel<String> comboBoxModel;
	/**
	 * Strip of one ExpirationPanel per expiration that passed the filters, carrying selection, ATM
	 * IV, historical IV and order/position flags; the ATM thread, loadOrders and loadPositions all
	 * walk it.
	 */
	ExpirationsPanel expirationsPanel = new ExpirationsPanel();
	/**
	 * Null until the first loadOptionsGrid and replaced on every new symbol; market data
	 * callbacks, the ATM thread and subscribe read contracts from it.
	 */
	OptionSeries optionseries;

	/**
	 * Both maps key on option symbol, one entry for the call and one for the put of every pair,
	 * pointing at the model and table of that pair's expiration; createExpirationPanel fills them
	 * and each load clears them first. onQuote uses them to repaint a single row and MouseHandler
	 * uses tableMap to find the table holding a leg.
	 */
	Map<String, GridModel> modelMap = new TreeMap<String, GridModel>();
	Map<String, GridTable> tableMap = new TreeMap<String, GridTable>();
	/**
	 * Body tables in the order their expirations were added to the accordion; tableList.get(0) is
	 * the table scrollToAtm centres on after the first quote.
	 */
	ArrayList<GridTable> tableList = new ArrayList<GridTable>();
	/**
	 * Header tables: one in top/down orientation, one per body table in left/right orientation;
	 * setGridFormat sizes them together with the body tables.
	 */
	ArrayList<GridTable> headerList = new ArrayList<GridTable>();

	/**
	 * Random per panel instance; getKey returns it, and the constructor registers this panel as a
	 * stock subscriber under it.
	 */
	String KEY = UUID.randomUUID().toString();
	/**
	 * Underlying currently shown; most handlers compare incoming legs and orders against it to
	 * decide whether the pending strategy is kept.
	 */
	String selectedSymbol = "";
	/**
	 * Symbol of the last new load; when the next new load names another symbol, the saved
	 * expiration selection is checked against the new series.
	 */
	String oldSymbol = "";
	/**
	 * Exact comma-joined symbol string passed to the last addStockSubscription, so the next
	 * subscribe can remove the same subscription before adding a new one.
	 */
	String oldSubscription = "";

	/** Stock price used for the greek calculations. */
	double currentStockPrice = 0.00;
	/** The actual last stock trade */
	double lastStockTrade = 0.00;
	/** Previous stock price, used to detect price movement */
	double oldStockPrice = 0.00;
	/** Previous Days Close */
	double prevDayClose = 0.00;

	/**
	 * Set true at the end of each load; the next quote for the underlying scrolls the first table
	 * to the ATM row and clears it, so the scroll happens once per load.
	 */
	boolean firstTimeLoad = true;

	/**
	 * 1 when single-expiration display is on, otherwise 3; loadOptionsGrid sets it and uses it
	 * both to trim the saved selection and to cap how many expiration tables are built.
	 */
	int numberOfExpirationsAllowed = 3;

	/**
	 * Root panel: topOfGrid in the north slot, the header and body scroll panes in the centre.
	 */
	WebPanel gridPanel;
	/**
	 * Vertical stack of the two label rows and the expiration strip; createFirstLinePanel and
	 * createSecondLine add to it, so it must exist before they run.
	 */
	WebPanel topOfGrid;
	/**
	 * Value labels written by onTrade, onQuote, onSummary, loadPositions, subscribe and
	 * GreekCalculator; their text starts as placeholders until data arrives.
	 */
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

	/**
	 * Option symbol to open-order record for that contract; loadOrders clears and refills it and
	 * hands it to every table, and the renderer reads it to colour bid and ask cells. TreeMap
	 * keeps the keys sorted.
	 */
	Map<String, GridOrderRecord> orderMap = new TreeMap<String, GridOrderRecord>();
	/**
	 * One calculator thread per new symbol load; loadOptionsGrid stops the old one before it
	 * starts a new one over the new series.
	 */
	GreekCalculator greekCalculator;
	/** Represents the underlying stocks position in the account.
	 * Its quantity is added to the calculated option delta.
	 */
	TradeHawkPosition stockPosition;

	/**
	 * Filled by the background thread in createWatchlist and by the add/delete watchlist messages,
	 * then handed to each table through setWatchlists.
	 */
	List<Watchlist> watchlists = new ArrayList<Watchlist>();

	/**
	 * Pending strategy legs drawn in columns 20 to 22 and moved by MouseHandler; onNewMessage
	 * replaces or extends the list, and the single-contract add handler stops adding once four
	 * legs exist. Legs with a null optionContract stand for a stock leg identified by
	 * equitySymbol.
	 */
	private ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();

	/**
	 * Repaints every body table when fired; an exception from one repaint is reported and the
	 * remaining tables in that pass are skipped.
	 */
	ActionListener taskPerformer = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			try {
				for (GridTable table : tableList) {
					((GridModel) table.getModel()).fireTableDataChanged();
				}
			}
			catch (Exception e) {
				Util.handleException(e);
			}

		}
	};


	/**
	 * Standalone launch. User settings load first because init reads optionGridSettings, and the
	 * fonts are assigned before the look and feel is installed.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Options", new OptionsGridPanel());
	}

	/**
	 * Builds the panel on the event dispatch thread and starts a daemon thread that keeps each
	 * expiration panel's ATM IV in step with its series.
	 */
	public OptionsGridPanel() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			public void run() {
				// init creates the labels that the market data callbacks write to, so it runs
				// before the panel registers as a stock subscriber under KEY.
				init();
				Util.theClient.addStockSubscriber(OptionsGridPanel.this, KEY);
			}
		});

		// ATM THREAD UPDATER
		new Thread() {
			{
				// A daemon thread, so this endless loop does not keep the JVM alive when the
				// windows close.
				setDaemon(true);
			}
			public void run() {
				setName("ATM for expirations");
				try {
					// Waits five seconds before the first pass; a failed pass is retried by the
					// loop below in any case.
					Thread.sleep(5000);
				}
				catch (InterruptedException e1) {
					Util.handleException(e1);

				}
				// This loop never ends; the thread is a daemon, so it does not keep the program
				// running once its windows are closed. Any exception, including a null
				// optionseries before the first load, is swallowed and the pass is retried.
				while (true)

				{
					try {
						// The pause comes first, so a pass that fails still waits a second before
						// the next one.
						Thread.sleep(1000);
						// For each strip panel, finds the series expirations with the same
						// formatted date and takes the ATM pair's IV as the mean of call and put
						// IV in percent. Example: call IV 0.30 and put IV 0.34 give (0.30 + 0.34)
						// / 2 * 100 = 32.0; the panel is only updated when that differs from its
						// shown value by more than 0.01.
						for (ExpirationPanel p : expirationsPanel.getExpirations()) {
							String d = Util.formatter.format(p.getExp());
							for (OptionExpiration exp : optionseries.getExpirations()) {
								String expStr = Util.formatter.format(exp.getDateExpiration());
								if (d.equalsIgnoreCase(expStr)) {
									OptionPair pair = exp.getAtmOptionPair();
									// Expirations with no ATM pair are left as they are.
									if (pair != null) {
										if (Math.abs((((pair.getCall().getIvol() + pair.getPut().getIvol()) / 2 * 100) - p.getAtmIv())) > 0.01) {
											p.setAtmIv((((pair.getCall().getIvol() + pair.getPut().getIvol()) / 2 * 100)));

										}

									}
								}
							}
						}
					}
					catch (Exception e) {
					}
				}

			}
		}.start();

	}

	// MAIN PANEL CREATION

	private void createGridPanel() {

		// Only builds the empty root panel; init fills it.
		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setLayout(new BorderLayout());

	}


	/**
	 * Returns the header button; each click builds a new popup from the current settings, so radio
	 * items always show the stored choices. Most items write one setting and reload the grid for
	 * selectedSymbol.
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
				// Orientation 1 is left/right (expiration tables side by side), 0 is top/down; the
				// stored value also decides which series loader loadOptionsGrid uses.
				if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					r.setSelected(true);
				}
				r.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setGridOrientation(1);
						// The layout is swapped before the reload, and loadOptionsGrid also builds
						// the header for the new orientation; the explicit call afterwards builds
						// it once more after the load.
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

				// System layouts are listed first and custom layouts after the separator; the two
				// loops split the same list on systemLayoutsArray, so each name appears once and
				// all share one ButtonGroup.
				for (String s : Util.userSettings.optionGridSettings.getLayoutsList()) {
					if (!OptionGridSettings.systemLayoutsArray.contains(s)) continue;
					r = new WebRadioButtonMenuItem(s);
					// The action command carries the layout name, which setGridFormat applies and
					// stores.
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
				// "All" is stored as -1; any other item is stored as its number of strikes.
				String[] strStrikes = {"3", "5", "7", "10", "15", "20", "All"};
				ButtonGroup strikesGroup = new ButtonGroup();
				for (String s : strStrikes) {
					r = new WebRadioButtonMenuItem(s);
					r.setActionCommand(s);
					strikesGroup.add(r);
					if (String.valueOf(Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay()).equalsIgnoreCase(s)) {
						r.setSelected(true);
					}
					// With -1 stored, every item is selected in turn; a ButtonGroup keeps only the
					// last selection, which is "All", the final entry.
					if (Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay() == -1) {
						r.setSelected(true);
					}
					r.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The stored count becomes each model's strike range at the next
							// build, so the grid is reloaded.
							Util.userSettings.optionGridSettings.setNumberOfStrikesToDisplay((e.getActionCommand().equalsIgnoreCase("All")) ? -1 : Integer.valueOf(e.getActionCommand()));
							loadOptionsGrid(selectedSymbol);

						}
					});
					strikesMenu.add(r);
				}


				// Only stores the flag; it takes effect on the next load, where it sets
				// numberOfExpirationsAllowed to 1 or 3.
				final WebCheckBoxMenuItem cItem = new WebCheckBoxMenuItem("Single Expiration Display");
				cItem.setSelected(Util.userSettings.optionGridSettings.isSingleExpiration());
				cItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Util.userSettings.optionGridSettings.setSingleExpiration(cItem.isSelected());

					}
				});


				menu.add(strikesMenu);


				// Filter codes as loadOptionsGrid applies them: 0 keeps every expiration, 1 keeps
				// type 0, 2 keeps types 1 and 2, 3 keeps type 2.
				WebMenu exp = ComponentFactory.getWebMenu("Expirations");
				ButtonGroup expGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("All Expirations");
				expGroup.add(r);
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

				// The roots menu is only offered when the loaded series has more than one root;
				// the choice is stored per symbol in Util.optionGridSelectedRoot.
				if (optionseries != null && optionseries.getRoots().size() > 1) {
					WebMenu roots = ComponentFactory.getWebMenu("Option Roots");
					ButtonGroup rootGroup = new ButtonGroup();
					r = ComponentFactory.getWebRadioButtonMenuItem("All");
					// No stored root for the symbol counts as "All".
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

				// Shading codes as getstyleId reads them: 0 none, 1 in the money, 2 one standard
				// deviation, 3 two, 4 delta threshold. A change only repaints, it does not reload.
				WebMenu shade = ComponentFactory.getWebMenu("Shading");
				ButtonGroup shadeGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("No Shading");
				shadeGroup.add(r);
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
						// The two standard-deviation modes run optionseries.updateAtm() before
						// repainting; the other modes repaint straight away.
						if (optionseries != null) optionseries.updateAtm();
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
						if (optionseries != null) optionseries.updateAtm();
						for (GridTable table : tableList) {
							((GridModel) table.getModel()).fireTableDataChanged();
						}
					}
				});
				shade.add(r);

				// The item label shows the stored delta threshold, e.g. a threshold of 30 reads
				// "30 Delta".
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

				// Real-time on makes onQuote repaint each changed row at once; off leaves
				// repainting to GreekCalculator, which refreshes every table once per pass.
				WebMenu speed = ComponentFactory.getWebMenu("Performance");
				ButtonGroup speedGroup = new ButtonGroup();
				r = ComponentFactory.getWebRadioButtonMenuItem("Update in Real Time");
				speedGroup.add(r);
				if (Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
					r.setSelected(true);
				}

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


				// The popup opens under the button that was clicked.
				menu.showBelow(quickMenuButton);


			}
		});

		return quickMenuButton;
	}

	/**
	 * Runs during init. It calls the server for the trader's layouts, so it blocks until that call
	 * returns.
	 */
	public void updateSelectedLayoutSettings() {
		// get the latest layouts from the server
		GridLayoutResponse[] layouts = THAPI.getGridLayoutForTraderId(Util.userSettings.brokerInfo.getTraderId());
		// drop local layouts that are neither system layouts nor the selected layout
		for (String layout : Util.userSettings.optionGridSettings.getLayoutsList()) {
			// Names in this hard-coded list survive the cleanup, as does the layout currently
			// selected.
			boolean isSystemLayout = false;
			for (String systemLayout : "Simple,Markets,Greeks,Trade".split(",")) {
				if (systemLayout.equals(layout)){
					isSystemLayout=true;
					break;
				}
			}
			if (!isSystemLayout && !layout.equals(Util.userSettings.optionGridSettings.getGridLayout())) {
				Util.userSettings.optionGridSettings.deleteLayer(layout);
			}
		}
		// add all layouts from the server except the selected layout
		for (GridLayoutResponse layout : layouts) {
			THColumnInfo[] columns = convertToTHColumn(layout.getLayoutData());
			// Layouts whose JSON could not be parsed come back as null and are skipped.
			if (columns!=null) {
				List<THColumnInfo> records = new ArrayList<THColumnInfo>();
				for (THColumnInfo record : columns) {
					records.add(record);
				}
				// The server copy of the selected layout is not added, so the local copy of that
				// layout is the one kept.
				if (!Util.userSettings.optionGridSettings.getGridLayout().equals(layout.getLayoutName())){
					Util.userSettings.optionGridSettings.addLayer(layout.getLayoutName(), records);
				}
			}

		}
		// Runs after the local list has been rebuilt from the server layouts.
		Util.userSettings.optionGridSettings.reconcileNewColumns();
	}

	/**
	 * Reads a JSON column list straight into fields: all auto-detection is switched off, then
	 * fields and creators of any visibility are re-enabled, so getters and setters play no part.
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone object parse as a one-element array. Returns null
	 * after reporting any parse failure.
	 */
	public THColumnInfo[] convertToTHColumn(String layout) {		
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);

		try {
			return mapper.readValue(layout, THColumnInfo[].class);
		} catch (JsonMappingException e) {
			Util.handleException(e);
		} catch (JsonProcessingException e) {
			Util.handleException(e);
		}
		return null;
	}


	/**
	 * Starts a background fetch that appends every returned watchlist to the shared list; a null
	 * record or null list adds nothing, and nothing in the panel waits for it.
	 */
	public void createWatchlist() {
		// load the watchlists in the background
		Thread thread = new Thread(new Runnable() {
			public void run() {
				OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
				if (rec!=null && rec.getWatchlists()!=null) {
					for (Watchlist wl : rec.getWatchlists().getWatchlist()) {
						watchlists.add(wl);
					}
				}
			}
		});
		thread.setName("watch list profile thread");
		thread.start();
	}

	/**
	 * 
	 * @return a select field for a list of underlying equity option symbols
	 */
	private WebComboBox createStockSelector() {		
		// Editable combo box of saved symbols: pressing Enter in the editor loads the typed text,
		// and picking an item from the list loads that item.
		final WebComboBox symbolCombo = new WebComboBox();
		symbolCombo.setEditable(true);
		// DefaultComboBoxModel selects its first element when built from an array.
		comboBoxModel = new DefaultComboBoxModel<String>(Util.userSettings.optionGridSettings.getSymbolList().toArray(new String[0]));
		symbolCombo.setModel(comboBoxModel);	
		if (!CollectionUtils.isEmpty(Util.userSettings.optionGridSettings.getSymbolList())) {	
			// Clears that default selection, so startup does not show or load the first symbol.
			symbolCombo.setSelectedIndex(-1);
		}
		symbolCombo.getEditor().addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {				
				String text = (String)symbolCombo.getEditor().getItem();
				boolean exists = false;
				for (int i=0;i<symbolCombo.getItemCount();i++) {
					// Items are stored upper case, so the typed text is upper-cased before the
					// duplicate check.
					if (symbolCombo.getItemAt(i).equals(text.toUpperCase())==true) {
						exists = true;
					}
				}
				if (!exists) {
					symbolCombo.addItem(new String(text).toUpperCase());
				}
				loadOptionsGrid(text.toUpperCase());	
				// Selection is reset after each load, which makes picking the same symbol again
				// fire a new SELECTED event.
				symbolCombo.setSelectedIndex(-1);
			}
		});	

		symbolCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// Resetting the selection below fires a DESELECTED event, which this check
				// ignores.
				if (event.getStateChange()==ItemEvent.SELECTED) {					
					String selected = (String)symbolCombo.getSelectedItem();
					if (selected.length()==0){
						return;
					}
					loadOptionsGrid(selected.toUpperCase());	
					symbolCombo.setSelectedItem(null);
				}
			}
		});

		return symbolCombo;
	}

	/**
	 * Symbol, last trade and change labels; the placeholder texts stay until subscribe clears them
	 * or a trade arrives, and font sizes add SystemSettings.fontIncrement.
	 */
	private WebPanel createSymbolInfoPanel() {
		WebPanel panel = ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout());
		symbolLabel = ComponentFactory.getValueLabel("HAWK");
		symbolLabel.setFontSize(16 + SystemSettings.fontIncrement);
		symbolLabel.setBoldFont();
		lastTradeLabel = ComponentFactory.getValueLabel("000.00");
		lastTradeLabel.setFontSize(14 + SystemSettings.fontIncrement);
		changeLabel = ComponentFactory.getValueLabel("+00.00 +0.00%");
		changeLabel.setFontSize(14 + SystemSettings.fontIncrement);
		panel.add((Box.createHorizontalStrut(10)),symbolLabel,(Box.createHorizontalStrut(10)),lastTradeLabel,(Box.createHorizontalStrut(10)),changeLabel);		
		return panel;
	}
	
	
	/**
	 * Label captions and values for stock quantity and position greeks; loadPositions writes
	 * stockLabel and GreekCalculator writes the five greek labels.
	 */
	public WebPanel createGreeksPanel() {
		WebPanel panel = ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout());
		WebLabel sStockLabel =  ComponentFactory.getSimpleLabel("Stock");
		stockLabel = ComponentFactory.getValueLabel("0");		
		WebLabel sDeltaLabel =  ComponentFactory.getSimpleLabel("Delta");
		deltaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sGammaLabel =  ComponentFactory.getSimpleLabel("Gamma");
		gammaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sThetaLabel =  ComponentFactory.getSimpleLabel("Theta");
		thetaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sVegaLabel =  ComponentFactory.getSimpleLabel("Vega");
		vegaLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sRhoLabel =  ComponentFactory.getSimpleLabel("Rho");
		rhoLabel = ComponentFactory.getValueLabel("0.00");
		panel.add((Box.createHorizontalStrut(100)),sStockLabel,(Box.createHorizontalStrut(10)),stockLabel,
				(Box.createHorizontalStrut(10)),sDeltaLabel,(Box.createHorizontalStrut(10)),deltaLabel,
				(Box.createHorizontalStrut(10)),sGammaLabel,(Box.createHorizontalStrut(10)),gammaLabel,
				(Box.createHorizontalStrut(10)),sThetaLabel,(Box.createHorizontalStrut(10)),thetaLabel,
				(Box.createHorizontalStrut(10)),sVegaLabel,(Box.createHorizontalStrut(10)),vegaLabel,
				(Box.createHorizontalStrut(10)),sRhoLabel,(Box.createHorizontalStrut(10)),rhoLabel,
				(Box.createHorizontalStrut(10))
				);		
		return panel;
	}
	
	/**
	 * Quick menu, symbol selector and symbol info go to the west, the greeks panel to the east;
	 * the result is appended to topOfGrid, which init creates first.
	 */
	private void createFirstLinePanel() {
		WebPanel firstLine = ComponentFactory.getWebPanel();
		firstLine.setLayout( new BorderLayout());
		WebPanel leftPanel = ComponentFactory.getWebPanel();
		leftPanel.setLayout(new HorizontalFlowLayout());
		leftPanel.add(createQuickMenu());		
		leftPanel.add(createStockSelector());		
		leftPanel.add(createSymbolInfoPanel());
		firstLine.add(leftPanel,BorderLayout.WEST);	
		firstLine.add(createGreeksPanel(), BorderLayout.EAST);			
		topOfGrid.add(firstLine);
	}
	
	

	/**
	 * Bid, mid and ask labels on the west, open, high, low and previous close on the east; onQuote
	 * and onSummary fill them.
	 */
	private void createSecondLine() {
		WebPanel firstLine = ComponentFactory.getWebPanel();
		firstLine.setLayout( new BorderLayout());
		WebPanel bidAskPanel = ComponentFactory.getWebPanel();
		bidAskPanel.setLayout(new HorizontalFlowLayout());
		WebLabel sbidLabel = ComponentFactory.getSimpleLabel("Bid:");
		bidLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel saskLabel = ComponentFactory.getSimpleLabel("Ask:");
		askLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel smidLabel = ComponentFactory.getSimpleLabel("Mid:");
		midLabel = ComponentFactory.getValueLabel("0.00");
		bidAskPanel.add((Box.createHorizontalStrut(170)),
				sbidLabel,(Box.createHorizontalStrut(10)),
				bidLabel,(Box.createHorizontalStrut(10)),
				smidLabel,(Box.createHorizontalStrut(10)),
				midLabel,(Box.createHorizontalStrut(10)),
				saskLabel,(Box.createHorizontalStrut(10)),askLabel,
				(Box.createHorizontalStrut(10))
				);
		firstLine.add(bidAskPanel,BorderLayout.WEST);
		
		WebPanel ohlc = ComponentFactory.getWebPanel();
		ohlc.setLayout(new HorizontalFlowLayout());
		 
		WebLabel sOpenLabel = ComponentFactory.getSimpleLabel("Open:");
		openLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sHighLabel = ComponentFactory.getSimpleLabel("High:");
		highLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sLowLabel = ComponentFactory.getSimpleLabel("Low:");
		lowLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sCloseLabel = ComponentFactory.getSimpleLabel("Close:");
		closeLabel = ComponentFactory.getValueLabel("0.00");
		ohlc.add(
				sOpenLabel,(Box.createHorizontalStrut(10)),openLabel,(Box.createHorizontalStrut(10)),
				sHighLabel,(Box.createHorizontalStrut(10)),highLabel,(Box.createHorizontalStrut(10)),
				sLowLabel,(Box.createHorizontalStrut(10)),lowLabel,(Box.createHorizontalStrut(10)),
				sCloseLabel,(Box.createHorizontalStrut(10)),closeLabel,(Box.createHorizontalStrut(10))
		);
		firstLine.add(ohlc,BorderLayout.EAST);	
		topOfGrid.add(firstLine);
	}
	
	/**
	 * Builds the widgets in dependency order: the root panel, the scroll panes, topOfGrid before
	 * the two label rows that add to it, then the accordion that later loads fill. No symbol is
	 * loaded here; the grid stays empty until the combo box or a load message names one.
	 */
	private void init() {
		setLayout(new BorderLayout());

		createWatchlist();

		createGridPanel();
		
		add(gridPanel,BorderLayout.CENTER);

		// create the scrollpane
		scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		headerScrollPane = new WebScrollPane(DefaultStyles.th_scrollpane_hiden_scrollbars);

		gridContentPanel = ComponentFactory.getWebPanel();
		gridContentPanel.setLayout(new VerticalFlowLayout(true, true));

		gridContentPanel.add(headerScrollPane);
		gridContentPanel.add(scrollPane);		
		gridPanel.add(gridContentPanel,BorderLayout.CENTER);

		// create the panel at the top of the grid
		topOfGrid = ComponentFactory.getWebPanel();
		topOfGrid.setLayout(new VerticalFlowLayout(10,0));
		gridPanel.add(topOfGrid,BorderLayout.NORTH);


		// add first line with quick menu, symbol selector, symbol info and greeks
		createFirstLinePanel();
		
		// add second line with bid, mid, ask and open, high, low, close
		createSecondLine();
		
		topOfGrid.add(expirationsPanel);

		// create the accordion panel
		accordion = ComponentFactory.getWebPanel();
		accordion.setLayout(new VerticalFlowLayout(true, true));
		scrollPane.setViewportView(accordion);
		// One wheel notch or arrow click scrolls 30 pixels in either direction.
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(30);

		// Layouts are synced before the message listener is added, so layout messages only arrive
		// once the list is up to date.
		updateSelectedLayoutSettings();
		// Registered last, so dispatched messages only reach a panel whose widgets all exist.
		Util.messageDispacher.addListener(this);
	}


	/**
	 * Loads the options grid for the given symbol as a new symbol.
	 * 
	 * @param symbol the underlying symbol
	 */
	private void loadOptionsGrid(String symbol) {		
		// A load for a new symbol: resubscribes, restarts the greek thread and rebuilds the
		// expiration strip.
		loadOptionsGrid(symbol,true);
	}

    /**
     * Rebuilds the grid. With isNew true it stores the symbol, reloads the series, restarts the
     * greek thread, rebuilds the expiration strip and checks the saved expirations against the new
     * series; with isNew false, as the expiration load/unload messages call it, it reuses the
     * current series and strip. Both paths rebuild tables, header, layout, positions, orders and
     * the subscription.
     */
    private void loadOptionsGrid(String symbol, boolean isNew) {
        long t1 = System.currentTimeMillis();
        // Parses and prints the yyyy-MM-dd expiration strings, including in the background thread
        // started at the end.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if(isNew) {
            Util.userSettings.optionGridSettings.setGridSymbol(symbol);
            // stopThread only sets a flag, so the old calculator may finish its current pass
            // before it ends.
            if (greekCalculator != null) {
                greekCalculator.stopThread();
            }
            selectedSymbol=symbol;
            symbolLabel.setText(selectedSymbol);
        }
        // Cleared because createExpirationPanel refills them for each table it builds; until then
        // onQuote finds no model and skips row repaints.
        modelMap.clear();
        tableMap.clear();
        tableList.clear();
        headerList.clear();
        if(isNew) {
            // Top/down orientation loads through loadOptionSeriesNotNormalized, left/right through
            // loadOptionSeries.
            if(Util.userSettings.optionGridSettings.getGridOrientation() == 0) {
                optionseries = Util.loadOptionSeriesNotNormalized(symbol);
            }else{
                optionseries = Util.loadOptionSeries(symbol);
            }
            // ATM is marked from the current price before any table exists, so the first paint
            // already shows ATM rows.
            optionseries.updateAtm(Util.getPrices(symbol).doubleValue());
            CoreSwingUtils.invokeOnEventDispatchThread(() -> expirationsPanel.clearExpirations());
            // Only when the symbol changed: each saved expiration is looked up by its date string
            // in the new series and, when found, takes that expiration's root and key.
            if(!oldSymbol.equalsIgnoreCase(symbol)){
                ArrayList<ExpirationRecord> toBeRemoved = new ArrayList<>();
                for(ExpirationRecord rec : Util.userSettings.optionGridSettings.getSelectedExpirations()){
                    boolean found = false;
                     for(OptionExpiration exp : optionseries.getExpirations()){
                         if(exp.getStrExpiration().equalsIgnoreCase(rec.getDateStr())){
                             found=true;
                             rec.setRoot(exp.getRoot());
                             rec.setKey(exp.getKey());
                             break;
                         }
                     }
                     if(!found){
                         toBeRemoved.add(rec);
                     }
                }
                // If any saved date is missing from the new series, the whole saved selection is
                // dropped. Example: saved dates A and B, new series lists only A, so both go and
                // the first allowed expirations load instead.
                if(toBeRemoved.size()>0){
                    Util.userSettings.optionGridSettings.getSelectedExpirations().clear();
                }
            }
            oldSymbol= symbol;
        }

        if(Util.userSettings.optionGridSettings.isSingleExpiration()){
            numberOfExpirationsAllowed=1;
        }else{
            numberOfExpirationsAllowed=3;
        }

        // Trims from the front. Example: three saved and single-expiration mode on, so the first
        // two are removed and the last one stays.
        while (Util.userSettings.optionGridSettings.getSelectedExpirations().size()>numberOfExpirationsAllowed) {
            Util.userSettings.optionGridSettings.getSelectedExpirations().remove(0);
        }

        // Unmarks every strip panel, then marks those whose key matches a saved record.
        for(ExpirationPanel p: expirationsPanel.getExpirations()){
            p.setSelected(false);
        }

        for(ExpirationRecord rec : Util.userSettings.optionGridSettings.getSelectedExpirations()){

            for(ExpirationPanel p: expirationsPanel.getExpirations()){
                if(rec.getKey().equalsIgnoreCase(p.getKey())){
                    p.setSelected(true);
                }
            }
        }
        // Sort selected expirations
        Collections.sort(Util.userSettings.optionGridSettings.getSelectedExpirations());
        // Cleared before the loop below adds the rebuilt expiration containers.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> accordion.removeAll());
        // Counts expiration tables built, capped at numberOfExpirationsAllowed.
        int counter=0;
        for(OptionExpiration exp : optionseries.getExpirations()){

            //check to see if root is in selected roots. If it is just show it if it doesnt get ignored
            if(Util.optionGridSelectedRoot.containsKey(symbol) && !Util.optionGridSelectedRoot.get(symbol).equalsIgnoreCase("All") && !Util.optionGridSelectedRoot.get(symbol).equalsIgnoreCase(exp.getRoot())){
                continue;
            }

           // Expiration-type filter from the quick menu: 1 keeps type 0, 2 keeps types 1 and 2, 3
           // keeps type 2. Filtered expirations get no strip panel either.
           if(Util.userSettings.optionGridSettings.getExpirations()==1 && exp.getExpirationType()!=0 ){
               continue;
           }
           if(Util.userSettings.optionGridSettings.getExpirations()==2  && exp.getExpirationType()!=1  &&  exp.getExpirationType()!=2 ) {
               continue;
           }
            if(Util.userSettings.optionGridSettings.getExpirations()==3 && exp.getExpirationType()!=2 ){
                continue;
            }

            try{
            // A fresh strip panel is built for each expiration that passes the filters; it joins
            // the strip only on a new load, so a reload keeps the panels marked above.
            ExpirationPanel p = new ExpirationPanel(exp.getExpirationType(), symbol);

            // Builds tables for the first expirations, in series order, that
            // shouldExpirationBeLoaded accepts. Example: limit 3 and no saved selection, so the
            // first three expirations after the filters load.
            if(counter<numberOfExpirationsAllowed && shouldExpirationBeLoaded(exp)){
                p.setSelected(true);
                accordion.add(exp.getKey(), createExpirationPanel(exp));
                boolean found =false;
                // Adds the loaded expiration to the saved selection unless a record with its key
                // exists; a record with a null key ends the search, so the expiration is then
                // added as new.
                for(int i=0;i<Util.userSettings.optionGridSettings.getSelectedExpirations().size(); i++){
                    if(Util.userSettings.optionGridSettings.getSelectedExpirations().get(i).getKey()==null){
                        break;
                    }
                    if(Util.userSettings.optionGridSettings.getSelectedExpirations().get(i).getKey().equalsIgnoreCase(exp.getKey())){
                        found = true;
                    }
                }
                if(!found){
                    ExpirationRecord rec = new ExpirationRecord(exp.getStrExpiration(), exp.getRoot(), exp.getKey());
                    Util.userSettings.optionGridSettings.getSelectedExpirations().add(rec);
                }
                counter++;
            }
            // A date that fails to parse is reported and skips the rest of this expiration's
            // setup, including its strip panel; a table already added for it stays.
            p.setExp(formatter.parse(exp.getStrExpiration()));
            // The root is shown on each strip panel only when the series has more than one root.
            if(optionseries.getRoots().size()>1){
                p.setShowRoot(true);
            }else{
                p.setShowRoot(false);
            }
            p.setRoot(exp.getRoot());
            if(isNew) {
                expirationsPanel.addExpiration(p);
            }
            }catch(ParseException e){
                Util.handleException(e);
            }
        }

        // The header is built after the tables because left/right mode builds one header table per
        // body table.
        if(Util.userSettings.optionGridSettings.getGridOrientation()==1) {
            accordion.setLayout(new HorizontalFlowLayout(10));
            accordion.revalidate();
            accordion.repaint();
            createHorizontalHeader();
        }else{
            accordion.setLayout(new VerticalFlowLayout(true, true));
            accordion.revalidate();
            accordion.repaint();
            createVerticalHeader();
        }

        // An empty format means the stored layout, which sizes the new tables and headers.
        setGridFormat("");
        revalidate();
        repaint();
        // Re-armed so the next underlying quote scrolls to the ATM row of this load.
        firstTimeLoad=true;
        // Positions and orders load after the tables exist, since both fire changes on the table
        // models and loadOrders hands orderMap to each table.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            loadPositions();
            loadOrders();
        });

        // Runs after the tables exist because subscribe collects contract symbols from their
        // models.
        subscribe(isNew);
        // IV
        if(isNew) {
            // Only a new load starts a calculator; on a reload the running one keeps working on
            // the unchanged series.
            greekCalculator = new GreekCalculator(optionseries);
            greekCalculator.start();
            // Fetches the ticker's volatility history off the event thread; done() runs on it and
            // sets every strip panel's historical IV to the last row's 30-day IV in percent, e.g.
            // 0.25 shows as 25. A failed, null or empty result leaves the panels unchanged.
            SwingWorker sw1 = new SwingWorker<List<ORATsModel>, Void>() {
                @Override
                protected List<ORATsModel> doInBackground() throws Exception {
                    try {
                        Thread.currentThread().setName("OptionGrid get ORATS data");
                        return THAPI.getORATsForTicker(selectedSymbol, 1.00);
                    }
                    catch (Exception e) {
                        Util.handleException(e);
                        return null;
                    }
                }
                @Override
                protected void done() {
                    List<ORATsModel> list;
                    try {
                        list = get();
                        if(list==null){ return; }
                        if (list.size() <= 0) {
                            return;
                        }
                        for(ExpirationPanel p : expirationsPanel.getExpirations()){
                            p.setHistIv(100 * list.get(list.size()-1).getIv30d());

                        }
                    } catch (Exception e)
                    {
                        Util.handleException(e);
                    }
                }
            };
            sw1.execute();
        }
        // For every selected strip panel it sends the formatted date, a bar, then the root to the
        // series, which takes a snapshot and greeks for those expirations; ATM is then recomputed
        // and all tables repainted. It runs on every load, new or not.
        new Thread(){
            public void run(){
                setName("OGrid init prices and greeks");
                ArrayList<String>dates = new ArrayList<>();
                for(ExpirationPanel p: expirationsPanel.getExpirations()){
                    if(p.isSelected()) {
                        dates.add(formatter.format(p.getExp()) + "|" + p.getRoot());
                    }
                }
                optionseries.initWithSnapshot(dates);
                optionseries.initWithGreeks();
                optionseries.updateAtm();
                for(GridTable t : tableList){
                    ((GridModel)t.getModel()).fireTableDataChanged();
                }
            }}.start();
        // Prints the load time in milliseconds.
        System.out.println(" OPTION GRID "+(System.currentTimeMillis()-t1));
        System.out.println();
    }

    /**
     * Rebuilds orderMap from the account's open orders on selectedSymbol and flags each strip
     * panel that holds one, then repaints. An order counts for a panel when its contract's
     * expiration formats like the panel's date and the panel key equals that formatted expiration,
     * a bar and the contract's stock symbol.
     */
    public void loadOrders() {
        EvvetiaOrderActivities orderManager = Util.orderManager;
        List<TradeHawkOrder> orders = orderManager.getAccountOpenOrdersBySymbol(selectedSymbol);
        // When Util.roots has the symbol's underlying among its values, the first key whose value
        // equals selectedSymbol is found and its open orders are added too.
        if (Util.roots.values().contains(Util.getUnderlyingymbol(selectedSymbol))) {
            Optional<String> op =  Util.roots.entrySet()
                    .stream()
                    .filter(entry ->  selectedSymbol.equals(entry.getValue()))
                    .map(Map.Entry::getKey).findFirst();
            if (!op.isEmpty()) {
                orderManager = Util.orderManager;
                orders.addAll(orderManager.getAccountOpenOrdersBySymbol(op.get()));

            }
        }
        // Cleared once, before the panel loop; each panel then adds the contracts it matches.
        orderMap.clear();
        for(ExpirationPanel panel : expirationsPanel.getExpirations()){
            panel.setHasOrders(false);
            // Counts multileg and combo orders in list order, restarting at 1 for each panel; that
            // count becomes the spread number shown in superscript beside bid or ask.
            int i=1;
            for(TradeHawkOrder o : orders){
                if(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
                    if (Util.formatter.format(optionseries.getContracts().get(o.getEvvetiaOrder().getOptionSymbol()).getExpirationDate())
                            .compareToIgnoreCase(Util.formatter.format(panel.getExp())) == 0
                            && panel.getKey().equals(Util.formatter.format(Util.getExpiration(o.getEvvetiaOrder().getOptionSymbol())) + "|" + Util.getStockSymbol(o.getEvvetiaOrder().getOptionSymbol()))) {
                        panel.setHasOrders(true);
                        GridOrderRecord rec = new GridOrderRecord();
                        rec.setOrderId(o.getEvvetiaOrder().getId());
                        // Buy orders colour the ask cell green and sell orders the bid cell red in
                        // the renderer.
                        rec.setBuy(o.getEvvetiaOrder().getSide().contains("buy"));
                        // checkAndUpdate appends the order to any list the contract already has.
                        rec.setOrder(checkAndUpdate(o.getEvvetiaOrder().getOptionSymbol(), o.getEvvetiaOrder(), 0));
                        orderMap.put(o.getEvvetiaOrder().getOptionSymbol(), rec);
                        for(GridTable x : tableList){
                            x.setOrderMap(orderMap);
                        }
                    }
                }else if(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("combo") || "oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_())) {
                    GridOrderRecord rec;
                    int legIndex = 1;
                     for(int index=0; index<o.getEvvetiaOrder().getLeg().size(); index++){
                         Leg l = o.getEvvetiaOrder().getLeg().get(index);
                         // For one-triggers-other and one-cancels-other orders only the first leg
                         // is looked at.
                         if (index > 0 && ("oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_()))) {
                             break;
                         }
                        // Legs without an option symbol, such as a combo's stock leg, have no grid
                        // cell.
                        if(l.getOptionSymbol()==null){
                            continue;
                        }
                            if (Util.formatter.format(optionseries.getContracts().get(l.getOptionSymbol()).getExpirationDate())
                                    .compareToIgnoreCase(Util.formatter.format(panel.getExp())) == 0
                                    && panel.getKey().equals(Util.formatter.format(Util.getExpiration(l.getOptionSymbol())) + "|" + Util.getStockSymbol(l.getOptionSymbol()))) {
                                panel.setHasOrders(true);
                                // A contract touched by several orders keeps one record; side and
                                // id are overwritten by the latest order while its order list
                                // grows.
                                rec = orderMap.get(l.getOptionSymbol()) == null ? new GridOrderRecord() : orderMap.get(l.getOptionSymbol());
                                rec.setOrderId(o.getEvvetiaOrder().getId());
                                rec.setBuy(l.getSide().contains("buy"));
                                rec.setOrder(checkAndUpdate(l.getOptionSymbol(), o.getEvvetiaOrder(), legIndex++));
                                // Spread numbers accumulate: legs of the first counted order get
                                // "1"; a contract also in the second gets "1,2", and a contract
                                // only in the second gets "2".
                                if (!("oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_()))) {
                                    if (i == 1) {
                                        rec.setSpreadNumber(i + "");
                                    } else if (rec.getSpreadNumber() != null) {
                                        rec.setSpreadNumber(rec.getSpreadNumber() + "," + i);
                                    } else {
                                        rec.setSpreadNumber(i + "");
                                    }
                                }
                                    orderMap.put(l.getOptionSymbol(), rec);
                            }
                    }
                       // Only multileg and combo orders advance the spread number, whether or not
                       // they matched this panel.
                       if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
                           i++;
                          }

                    for(GridTable x : tableList){
                        x.setOrderMap(orderMap);
                    }
                }
            }
        }

        // Repaints every table so the new order colours show.
        for (GridTable table : tableList){
             ((GridModel)table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Returns the order list to store for a contract with this order appended. With no record or
     * an empty list a new one-element list is returned; otherwise the record's own list is
     * extended and returned. Example: the record holds [o1] and o2 arrives, so the same list
     * becomes [o1, o2].
     */
    public List<Order> checkAndUpdate(String key, Order order, int index) {
        GridOrderRecord rec = orderMap.get(key);
        List<Order> list = new ArrayList<>();
        if (rec == null || (rec != null && CollectionUtils.isEmpty(rec.getOrder()))) {
            list.add(order);
            return list;
        } else {
            list = rec.getOrder();
            list.add(order);
        }
        return list;
    }

    /**
     * Attaches current option positions to the series contracts, shows the stock quantity,
     * repaints, then flags each strip panel that holds a position.
     */
    public void loadPositions() {
        List<TradeHawkPosition> pos = TradePositionActivities.getAccountOptionPositionsBySymbol(selectedSymbol);

        // Same alternate-symbol lookup as loadOrders: positions of the first Util.roots key whose
        // value equals selectedSymbol are added.
        if (Util.roots.values().contains(Util.getUnderlyingymbol(selectedSymbol))) {
            Optional<String> op =  Util.roots.entrySet()
                    .stream()
                    .filter(entry ->  selectedSymbol.equals(entry.getValue()))
                    .map(Map.Entry::getKey).findFirst();
            if (!op.isEmpty()) {
                pos.addAll(TradePositionActivities.getAccountOptionPositionsBySymbol(op.get()));
            }
        }

        // The stock position also feeds GreekCalculator, which adds its quantity to the shown
        // delta.
        stockPosition = TradePositionActivities.getAccountPositionBySymbol(selectedSymbol);
        if(stockPosition!=null){
            stockLabel.setText(Util.fInteger(stockPosition.getPosition().getQuantity()));
            // Short stock is styled negative, flat or long positive; no position shows 0 in the
            // plain value style.
            if(stockPosition.getPosition().getQuantity() < 0) {
                stockLabel.setStyleId(DefaultStyles.negativedata);
            }else{
                stockLabel.setStyleId(DefaultStyles.positivedata);
            }
        }else{
            stockLabel.setText("0");
            stockLabel.setStyleId(DefaultStyles.valuelabel);
        }

        // Set positions to contracts
        for(TradeHawkPosition p : pos){
            // Positions on contracts outside the loaded series are ignored.
            if(optionseries.getContracts().containsKey(p.getPosition().getSymbol())){
                optionseries.getContracts().get(p.getPosition().getSymbol()).setPosition(p);
            }
        }
            // clear positions that don't exist on contracts anymore
            for(OptionContract oc : optionseries.getContracts().values()){
                // After this loop only contracts present in pos hold a position. Example: A and B
                // held positions and pos now lists only A; visiting either clears it and reassigns
                // from pos, so A ends with its position and B with null.
                if(oc.getPosition()!=null){
                    oc.setPosition(null);
                    boolean isFound =false;
                    for(TradeHawkPosition p : pos){
                        if(optionseries.getContracts().containsKey(p.getPosition().getSymbol())){
                            optionseries.getContracts().get(p.getPosition().getSymbol()).setPosition(p);
                            isFound =true;
                        }
                    }
                }
            }

        for(GridModel m : modelMap.values()){
            m.fireTableDataChanged();
        }
        // A panel is flagged when any position's contract has the panel's date and the panel key
        // equals that contract's formatted expiration, a bar and its stock symbol.
        for(ExpirationPanel panel : expirationsPanel.getExpirations()){
            panel.setHasPositions(false);
            for(TradeHawkPosition p : pos){
                if(optionseries.getContracts().containsKey(p.getPosition().getSymbol()) && Util.formatter.format(optionseries.getContracts().get(p.getPosition().getSymbol()).getExpirationDate())
                        .compareToIgnoreCase(Util.formatter.format(panel.getExp()))==0
                        && panel.getKey().equals(Util.formatter.format(Util.getExpiration(p.getPosition().getSymbol())) +"|"+Util.getStockSymbol(p.getPosition().getSymbol()))){
                    panel.setHasPositions(true);
                }

            }
        }

    }

    /**
     * Accepts an expiration when no expiration is saved, when any saved record before a match has
     * a null key, or when a record's key equals the expiration's key.
     */
    public boolean shouldExpirationBeLoaded(OptionExpiration exp){
        if(Util.userSettings.optionGridSettings.getSelectedExpirations().size()==0){
            return true;
        }
        for(ExpirationRecord s: Util.userSettings.optionGridSettings.getSelectedExpirations()){
            if(s.getKey() ==null){
                return true;
            }
            if(s.getKey().equalsIgnoreCase(exp.getKey())){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the single header table used in top/down orientation: an empty model with the
     * selected layout's columns, put in a panel with a 17-pixel strut on the left and shown in the
     * header scroll pane.
     */
    public void createVerticalHeader(){
        headerList.clear();
        ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
        GridModel m = new GridModel();
        m.setColumns( info);
        GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
        t.setPreferredScrollableViewportSize(t.getPreferredSize());
        t.setWatchlists(this.watchlists);
        t.setOrderMap(orderMap);
        t.updateColumnOrder();
        // Drag support and a MouseHandler are set up here as on body tables, although this model
        // holds no rows.
        t.setDragEnabled(true);
        t.setDropMode(DropMode.USE_SELECTION);
        MouseHandler mouseHandler = new MouseHandler(t, m);
        t.addMouseListener(mouseHandler);
        t.addMouseMotionListener(mouseHandler);
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        WebScrollPane s = new WebScrollPane(DefaultStyles.th_scrollpane);
        p.add(s, BorderLayout.CENTER);
        p.add(Box.createHorizontalStrut(17), BorderLayout.WEST);
        s.setViewportView(t);
        headerList.add(t);
        // setGridFormat reads headerList, so this runs after the new header is added to it.
        this.setGridFormat("");
        headerScrollPane.getViewport().removeAll();
        headerScrollPane.setViewportView(p);
        headerScrollPane.setHorizontalScrollBarPolicy(WebScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The header pane always shows a vertical bar and never a horizontal one; horizontal
        // position comes from the shared model below.
        headerScrollPane.setVerticalScrollBarPolicy(WebScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Sharing the body's horizontal scroll bar model keeps header columns over their body
        // columns while scrolling.
        headerScrollPane.getHorizontalScrollBar().setModel(this.scrollPane.getHorizontalScrollBar().getModel());

        headerScrollPane.revalidate();
        headerScrollPane.repaint();
    }

    /**
     * Builds one empty header table per body table for left/right orientation, spaced by the flow
     * gap and 2-pixel struts; it must run after tableList is filled.
     */
    public void createHorizontalHeader(){
        headerList.clear();
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new HorizontalFlowLayout(12));
        p.add(Box.createHorizontalStrut(5));
        for (GridTable x : tableList) {
            ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
            GridModel m = new GridModel();
            m.setColumns( info);
            GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
            t.setPreferredScrollableViewportSize(t.getPreferredSize());
            t.setWatchlists(this.watchlists);
            t.setOrderMap(orderMap);
            t.updateColumnOrder();
            MouseHandler mouseHandler = new MouseHandler(t, m);
            t.addMouseListener(mouseHandler);
            t.addMouseMotionListener(mouseHandler);
            WebScrollPane s = new WebScrollPane(DefaultStyles.th_scrollpane);
            s.setViewportView(t);
            p.add(s, BorderLayout.CENTER);
            p.add(Box.createHorizontalStrut(2));
            headerList.add(t);
        }
        this.setGridFormat("");
        headerScrollPane.getViewport().removeAll();
        headerScrollPane.setViewportView(p);
        headerScrollPane.setHorizontalScrollBarPolicy(WebScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        headerScrollPane.getHorizontalScrollBar().setModel(this.scrollPane.getHorizontalScrollBar().getModel());

        headerScrollPane.revalidate();
        headerScrollPane.repaint();
    }

    /**
     * Subscribes as for a new symbol, clearing the quote labels first.
     */
    public void subscribe(){
        subscribe(true);
    }
	
    /**
     * Drops the previous subscription now, then on a new thread builds the new comma-joined symbol
     * string: the underlying, both contracts of each row whose call is not fake in every table,
     * every option position on the underlying, and the ATM pair of every expiration in the series.
     * Example: underlying "XYZ" with one row of call C1 and put P1 gives "XYZ,C1,P1", since each
     * symbol is appended after a comma.
     */
    public void subscribe(boolean isNew) {
    	Util.theClient.removeStockSubscription(this, oldSubscription);
    	new Thread() {
    		public void run() {
    	        String symbols = "";
    	        // Only new loads blank the quote labels; a reload keeps the old values until new
    	        // data arrives.
    	        if (isNew) {
    	        	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
    	                public void run() {
    	                    changeLabel.setText("");
    	                    lastTradeLabel.setText("");
    	                    changeLabel.setText("");
    	                    bidLabel.setText("");
    	                    midLabel.setText("");
    	                    askLabel.setText("");
    	                    
    	                }
    	            });
    
    	        }
    	        
    	        for (GridTable table : tableList) {
    	            GridModel m = (GridModel) table.getModel();
    	            ArrayList<Object> list = m.getData();
    	            for (Object a : list) {
    	                OptionPair rec = (OptionPair) a;
    	                if (!rec.getCall().isFake()) {
    	                    symbols = symbols + "," + rec.getCall().getSymbol();
    	                    symbols = symbols + "," + rec.getPut().getSymbol();
    	                }
    	            }
    	        }        
    	        List<TradeHawkPosition> pos = TradePositionActivities.getAccountOptionPositionsBySymbol(selectedSymbol);
    	        for (TradeHawkPosition p : pos) {
    	            symbols = symbols + "," + p.getPosition().getSymbol();
    	        }
    	        for (OptionExpiration exp : optionseries.getExpirations()) {
    	            OptionPair p = exp.getAtmOptionPair();
    	            if (p != null) {
    	                symbols = symbols + "," + p.getCall().getSymbol();
    	                symbols = symbols + "," + p.getPut().getSymbol(); 
    	            }
    	        }
    	        // Prices reset to 0 before subscribing, so the first trade after it always
    	        // recomputes ATM in onTrade.
    	        currentStockPrice = 0;
    	        lastStockTrade = 0;
    	        oldStockPrice = 0;
    	        prevDayClose = 0;
    	        // Stored exactly as subscribed, so the next call removes the same string.
    	        oldSubscription = selectedSymbol + symbols;
    	        Util.theClient.addStockSubscription(OptionsGridPanel.this, selectedSymbol + symbols);
    	        // The previous close is fetched after subscribing; a trade that arrives earlier
    	        // measures its change against 0, which onTrade shows as 0%.
    	        OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(selectedSymbol);
    	        // With no quote record prevDayClose stays 0.
    	        if (rec == null)
    	        {
    	            return;
    	        }
    	        if (rec.getQuotes().getQuote().get(0).getPrevclose() != null)
    	        {  	       
    	            prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
    	        }
    		}
    	}.start();

    }

    private String createAccordionHeader(String exp) {
        String str = "";
        SimpleDateFormat formatter = new
                SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yy");
        try {
            str = "<html>" + f.format(formatter.parse(exp)) + (int) (Math.random() * 100) + "  iv " + Util.fDouble(Math.random()) + "</html>";
        } catch (Exception e) {
        	Util.handleException(e);
        }
        return str;
    }
    /**
     * Two-column header over an expiration table: the left half shows the date as dd MMM yy, a
     * Weekly tag for type 1 or Quarterly for type 2, then right-aligned "CALLS"; the right half
     * starts with left-aligned "PUTS", so the two captions meet near the strike column.
     */
    private WebPanel createExpirationHeader(OptionExpiration exp) {
        WebPanel h = ComponentFactory.getWebPanel();
        h.setStyleId(DefaultStyles.headerpanel2);
        h.setLayout(new GridLayout(0, 2));
        WebPanel left = ComponentFactory.getWebPanel();
        left.setStyleId(DefaultStyles.headerpanel2);
        left.setLayout(new GridLayout(0, 2));
        WebPanel left1 = ComponentFactory.getWebPanel();
        left1.setStyleId(DefaultStyles.headerpanel2);
        left1.setLayout(new FlowLayout(FlowLayout.LEFT));
        SimpleDateFormat formatter = new
        SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yy");
        try {
            WebLabel expLabel = ComponentFactory.getValueLabel(f.format(formatter.parse(exp.getStrExpiration())));
            // Index 0 puts the date ahead of the type tag added next.
            left1.add(expLabel, 0);
    		if (exp.getExpirationType() == 1)
    		{
    	        left1.add(ComponentFactory.getTHLabel("Weekly"));   
    		}
    		if (exp.getExpirationType() == 2)
    		{
    	        left1.add(ComponentFactory.getTHLabel("Quarterly"));   
    		}
    		
        } catch (ParseException e) {
        	Util.handleException(e);
        }

        WebPanel left2 = ComponentFactory.getWebPanel();
        left2.setStyleId(DefaultStyles.headerpanel2);
        left2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        left.add(left1);
        left.add(left2);

        WebPanel right = ComponentFactory.getWebPanel();
        right.setLayout(new FlowLayout(FlowLayout.LEFT));
        right.setStyleId(DefaultStyles.headerpanel2);
        WebLabel callLabel = ComponentFactory.getValueLabel("CALLS");
        WebLabel putLabel = ComponentFactory.getValueLabel("PUTS");
        left2.add(callLabel);
        left2.add(Box.createHorizontalStrut(50));
        right.add(Box.createHorizontalStrut(50));
        right.add(putLabel);

        h.add(left);
        h.add(right);
        return h;

    }
    /**
     * Builds one expiration block: a header, a scroll pane with the table, and a row-header column
     * of vertical root and date labels; it also registers the table in tableList and every
     * contract symbol in modelMap and tableMap.
     */
    private WebPanel createExpirationPanel(OptionExpiration exp) {
    	WebPanel container = ComponentFactory.getWebPanel();
    	container.setLayout(new BorderLayout());
    	container.setStyleId(DefaultStyles.headerpanel2);
    	
        WebPanel expLeftSide = ComponentFactory.getWebPanel();
        expLeftSide.setStyleId(DefaultStyles.headerpanel2);      
        expLeftSide.setLayout(new VerticalFlowLayout(0, 100, false, false));
        // One vertical label per four pairs, by integer division: 42 pairs give 10 labels and
        // fewer than 4 give none.
        for (int i=0; i < exp.getExpiration().size() / 4; i++)
        {
            WebLabel l1 =ComponentFactory.getValueLabel(exp.getRoot() + "  " + exp.getStrExpiration());
            l1.setStyleId(StyleId.styledlabelVerticalCW);
            expLeftSide.add(l1);
        }
        container.add(expLeftSide, BorderLayout.WEST);

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new VerticalFlowLayout(true, true));
        // Both panel and container carry the expiration key as name; the unload message compares
        // accordion children's names with its data.
        p.setName(exp.getKey());
        container.setName(exp.getKey());
        p.add(createExpirationHeader(exp), BorderLayout.NORTH);
        
        WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
        // A Swing component has one parent, so making the label column this pane's row header
        // moves it out of the container's west slot.
        sp.setRowHeaderView(expLeftSide);
        
        p.add(sp, BorderLayout.CENTER);

        ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
        GridModel m = new GridModel();
        m.setColumns(info);
        m.setData(exp.getExpiration());
        // Strike range comes from the Strikes menu, -1 meaning all strikes.
        m.setStrikeRange(Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay());
        // Built once data and strike range are set; onQuote looks rows up through it with getRow.
        m.createSymbolToRowMap();
        GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
        t.setPreferredScrollableViewportSize(t.getPreferredSize());
        t.setWatchlists(watchlists);
        t.setOrderMap(orderMap);
        sp.setViewportView(t);
        t.updateColumnOrder();
        // Column headers come from the separate header tables, so the body table has none of its
        // own.
        t.setTableHeader(null);
        
        MouseHandler mouseHandler = new MouseHandler(t, m);
        t.addMouseListener(mouseHandler);
        t.addMouseMotionListener(mouseHandler);
        
        tableList.add(t);
        // Both contracts of every pair map to this model and table, so a quote on either repaints
        // this table.
        for (OptionPair pair : exp.getExpiration()) {
            modelMap.put(pair.getCall().getSymbol(), m);
            modelMap.put(pair.getPut().getSymbol(), m);
            tableMap.put(pair.getCall().getSymbol(), t);
            tableMap.put(pair.getPut().getSymbol(), t);
         }
        // pass wheel scrolling on to the enclosing container
        sp.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                sp.getParent().dispatchEvent(e);
            }
        });
        container.add(p, BorderLayout.CENTER);
        return container;
    }

    /**
     * Sums widths of visible columns only. Example: visible 60 and 80 with a hidden 50 gives 140.
     */
    public int calculateTableWidth(ArrayList<THColumnInfo> c) {
        int width = 0;
        for (THColumnInfo info : c) {
            if (info.getIsVisible())
            {
                width+= info.getWidth();
            }
        }
        return width;
    }
    
    /**
     * An empty format means the stored layout; the chosen name is stored, then each body and
     * header table gets the layout's visible columns and its summed width on the event thread.
     */
    public void setGridFormat(String format) {
        if (format.length() == 0)
        {
            format = Util.userSettings.optionGridSettings.getGridLayout();
        }
        // The lambda needs an effectively final copy of the reassigned parameter.
        String fformat = format;
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            Util.userSettings.optionGridSettings.setGridLayout(fformat);
            ArrayList<THColumnInfo> c = Util.userSettings.optionGridSettings.getLayout(fformat); 
            for (GridTable t : tableList)
            {
                t.updateVisibleColumns(c);
                t.setPreferredWidth(calculateTableWidth(c));
                t.setPreferredScrollableViewportSize(t.getPreferredSize());
            }
            for (GridTable t : headerList)
            {
                t.updateVisibleColumns(c);
                t.setPreferredWidth(calculateTableWidth(c));
                t.setPreferredScrollableViewportSize(t.getPreferredSize());
            }
            
            accordion.revalidate();
            accordion.repaint();
            headerScrollPane.revalidate();
            headerScrollPane.repaint();
        });

    }
    /**
     * Reapplies each table's column order on the event thread, body tables and headers alike.
     */
    public void updateVisibleColumns() {
    	CoreSwingUtils.invokeOnEventDispatchThread(() -> {
    		Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()); 

    		for (GridTable t : tableList)
    		{
    			t.updateColumnOrder();
    		}
    		for (GridTable t : headerList)
    		{
    			t.updateColumnOrder();
    		}
    	});
    }
    /**
     * Scrolls the accordion so the model's ATM row sits mid-view. Example: 400 visible pixels and
     * 20-pixel rows give 400 / 20 - 1 = 19 rows; ATM row 50 gives y = 20 * 50 - 20 * (19 / 2) =
     * 1000 - 180 = 820.
     */
    public void scrollToAtm(GridTable table, GridModel model) {
    	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
    		public void run() {

    			double height = accordion.getVisibleRect().getHeight();
    			int visRows = (int) (height / table.getRowHeight()) - 1;
    			int ndx = model.findATMrow();
    			Rectangle rec = accordion.getVisibleRect();
    			rec.setLocation(0, table.getRowHeight()*ndx - table.getRowHeight()*(visRows/2));
    			accordion.scrollRectToVisible(rec);
    		}
    	});
    }

    /**
     * Builds a throwaway order with one leg per pending strategy leg (lower-case side, size as
     * text, option symbol or null for a stock leg) and returns the name OSpreadUtils gives it.
     */
    private String getSpreadName()
    {
        TradeHawkOrder o = new TradeHawkOrder();
        Order t = new Order();
        List<Leg> l = new ArrayList<Leg>();
        for (OptionLegRecord rec : legs) {
            Leg leg = new Leg();
            leg.setSymbol(rec.equitySymbol);
            leg.setSide(rec.side.toLowerCase());
            leg.setQuantity(String.valueOf(rec.size));
            if (rec.optionContract == null)
            {
                leg.setOptionSymbol(null);
            }
            else
            {
                leg.setOptionSymbol(rec.optionContract.getSymbol());
            }
            l.add(leg);
        }

        t.setLeg(l);
        o.setEvvetiaOrder(t);
        return OSpreadUtils.getName(o);
    }
	  
	  /**
	   * Called by the message dispatcher for every message; each branch handles one message type,
	   * and most rebuild legs or reload part of the grid.
	   */
	  public void onNewMessage(MessageDispacherQueueItem item) {
		// Data is an expiration key. The matching expiration is appended to the saved selection
		// and the grid reloaded without a new series; the reload trims from the front, so at the
		// limit the oldest saved expiration gives way. Example: single mode with A saved, loading
		// B gives [A, B], then [B].
		if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_LOAD_EXPIRATION) {
			for (OptionExpiration exp : optionseries.getExpirations()) {
				if (exp.getKey().equalsIgnoreCase(item.getData())) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						  public void run() {
							  ExpirationRecord rec = new ExpirationRecord(exp.getStrExpiration(), exp.getRoot(), exp.getKey());
							  Util.userSettings.optionGridSettings.getSelectedExpirations().add(rec);
							  loadOptionsGrid(selectedSymbol, false);
							  if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					  				createHorizontalHeader();
					  			}
					  			else {
					  				createVerticalHeader();
					  			}
						  }
					});
				}
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_UNLOAD_EXPIRATION) {
			// Data is an expiration key, matched against the accordion containers' names.
			for (Component c : accordion.getComponents()) {
				if (c.getName().equalsIgnoreCase(item.getData())) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						  public void run() {
							  boolean isNew = false;
							  // Removing the last selected expiration reloads as new, which with
							  // an empty selection loads the first allowed expirations again.
							  if (Util.userSettings.optionGridSettings.getSelectedExpirations().size() == 1) {
								  isNew = true;
							  }
							
							  Iterator<ExpirationRecord> itr = Util.userSettings.optionGridSettings.getSelectedExpirations().iterator();

						      while(itr.hasNext())
						      {
						    	  ExpirationRecord rec = itr.next();
						          if(rec.getKey().equalsIgnoreCase(item.getData())){
						              itr.remove();
						          }
						      }
						      loadOptionsGrid(selectedSymbol, isNew);
					    		if (Util.userSettings.optionGridSettings.getGridOrientation() == 1) {
					  				createHorizontalHeader();
					  			}
					  			else {
					  				createVerticalHeader();
					  			}
						  }
					});
					
				}
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED ||
				  item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION ||
				  item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED ) {
			// Position changes only reattach positions; orders and tables stay.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadPositions(); });
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER  ||
				  item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED ||
				  item.getMsg() == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH) {
			// Order changes rebuild orderMap and repaint.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOrders(); });
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SYMBOL_TO_OPTIONS_GRID  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SYMBOL_TO_OPTIONS_GRID  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_GRID_LOAD_SYMBOL) {
			// The data goes through Util.getStockSymbol before loading, so the grid loads its
			// underlying.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOptionsGrid(Util.getStockSymbol(item.getData()));});
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_COLUMNS_UPDATED) {
			// Column order is reapplied before widths are recomputed for the stored layout.
			updateVisibleColumns();
  			setGridFormat("");
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_LAYOUT_UPDATED) {
			// Data is the layout name to apply and store.
			setGridFormat(item.getData());
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SYMBOL_LIST_UPDATED) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				// Data lists symbols to drop, comma-separated; the saved list is then appended and
				// duplicates removed. The rebuilt list follows HashSet iteration order, not the
				// saved order.
				if (item.getData() != null) {
					 String[] symArr = item.getData().split(",");
		  			 for (String s : symArr) {
		  				 ((DefaultComboBoxModel<String>) comboBoxModel).removeElement(s);
		  			 }	
				}	 
	 			((DefaultComboBoxModel<String>) comboBoxModel).addAll(Util.userSettings.optionGridSettings.getSymbolList());
	 			List<String> list = new ArrayList<>();
	 			int size = ((DefaultComboBoxModel<String>) comboBoxModel).getSize();
	 			for (int i = 0; i < size; i++) {
	 				list.add(((DefaultComboBoxModel<String>) comboBoxModel).getElementAt(i));
	 			}
	 			((DefaultComboBoxModel<String>) comboBoxModel).removeAllElements();
	 			((DefaultComboBoxModel<String>) comboBoxModel).addAll(removeDuplicates(list));
			});
		}
		else if (MessageDispacherMessageType.MSG_ORDER_SEND_TO_OPTIONGRID == item.getMsg()) {
				try {
				
					ObjectMapper mapper = new ObjectMapper()
					    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

					// Data is an order row as JSON; the symbol taken depends on class: an option
					// order's option symbol, an equity order's symbol, otherwise the last leg's
					// option symbol or its stock symbol.
					OrderRowData rowModel = mapper.readValue(item.getData(),  OrderRowData.class);
				    String symbol = "";				
					if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getOptionSymbol();
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					}
					else {				
						for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg()) {
							if (l.getOptionSymbol() != null) {
								symbol = l.getOptionSymbol();
							}
							else {
								symbol = l.getSymbol();
							}
						}
					}
					final String fsymbol = symbol;
					// Loads the underlying of that symbol as a new grid.
					CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOptionsGrid(Util.getStockSymbol(fsymbol));});
					
				}
				catch(Exception e) {
					Util.handleException(e);
				}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_ADD_PROFILE) {
			final String watchlistStr = item.getData();
			// Data is one watchlist as JSON; it is appended and the list pushed to every body
			// table.
			final Watchlist newWatchlist = new Gson().fromJson(watchlistStr, Watchlist.class);
			watchlists.add(newWatchlist);
			for (final GridTable table : tableList) {
				table.setWatchlists(watchlists);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_DELETE_PROFILE) {
			final List<Watchlist> toRemove = new ArrayList<>();
			for (final Watchlist watchlist : watchlists) {
				// Data is the id of the watchlist to drop; all entries with that id go.
				if (item.getData().equals(watchlist.getId())) {
					toRemove.add(watchlist);
				}
			}
			watchlists.removeAll(toRemove);
			for (final GridTable table : tableList) {
				table.setWatchlists(watchlists);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED) {
			// The ticket was cleared, so the strategy columns empty out on repaint.
			legs.clear();
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_ADD  ||
				 item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_REMOVE) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				// The list is cleared first, so the incoming array fully replaces it; only entries
				// with an option contract are kept, so stock legs from the ticket are dropped.
				legs.clear();
				OptionLegRecord[] leg = mapper.readValue(item.getData(), OptionLegRecord[].class);	
				if (leg.length > 0) {
					if (leg[0].optionContract != null) {
						if (selectedSymbol.equals(leg[0].optionContract.getUnderlying()) == false) {
							legs.clear();
						}
					}
					if (legs.size() < 4) {
						for (OptionLegRecord o : leg) {
							if (o.optionContract != null) {
								legs.add(o);  // add it if it's valid
 							}
						}
					}
					else {
						return;
					}
				}
				else if (item.getMsg() == MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_REMOVE){
					legs.clear();
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				Util.handleException(e);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_UPDATE) {
			try {
				ObjectMapper mapper = new ObjectMapper()
				    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				// Data is the full leg array; it replaces the list as sent, stock legs included.
				OptionLegRecord[] legArray = mapper.readValue(item.getData(), OptionLegRecord[].class);
				legs.clear();
				for (OptionLegRecord leg : legArray) {
					legs.add(leg);
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				Util.handleException(e);
			}
		}
		else if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG  ||
				  item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				// Data is one option contract as JSON; a parse or lookup failure is ignored.
				OptionContract c = mapper.readValue(item.getData(), OptionContract.class);
 
				// The list is reset when the new contract is on another underlying than the grid,
				// or when the current first leg is. Only legs of one underlying build up. An
				// equity first leg, which has no option contract, counts by its equity symbol.
				if (selectedSymbol.equals(c.getUnderlying()) == false || (legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract != null ? legs.get(0).optionContract.getUnderlying() : legs.get(0).equitySymbol) == false)) {
					legs.clear();
				}
				boolean found = false;
				// A contract already in the list gains one contract of size, whatever side the
				// click asked for.
				for (OptionLegRecord rec : legs) {
					if (rec.optionContract != null) {
						if (rec.optionContract.getSymbol().equalsIgnoreCase(c.getSymbol())) {
							rec.size += 1;
							found = true;
						}
					}
				}
				if (found == false) {
					if (legs.size() < 4) {
						OptionLegRecord rec = new OptionLegRecord();
						// Side follows the current position. A buy with a flat or long position
						// opens and with a short one closes; a sell with a flat or short position
						// opens and with a long one closes. Example: long 2 contracts and a sell
						// click give SELL CLOSE size 1.
						if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG) {
							if (((c.getPosition() == null) ? 0.0 : c.getPosition().getPosition().getQuantity()) >= 0) {
								rec.side = "BUY OPEN";
							}
							else {
								rec.side = "BUY CLOSE";
							}
						}
						else if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG) {
							if (((c.getPosition() == null) ? 0.0 : c.getPosition().getPosition().getQuantity()) <= 0) {
								rec.side = "SELL OPEN";
							}
							else {
								rec.side = "SELL CLOSE"; 
							}
						}
						rec.size = 1;
						rec.optionContract = c;
						legs.add(rec);
					}
					else {
						// A fifth distinct contract is ignored and nothing is repainted.
						return;
					}
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
			}
			catch(Exception e) {
				// do nothing
			}
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET ||
				item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET) {
				 // Data is a JSON list of portfolio rows. Without any option row on the current
				 // underlying the list is cleared; otherwise the rows are appended to the current
				 // legs.
				 Type listType = new TypeToken<ArrayList<PortfolioSystemGroupRow>>() {}.getType();
				 Gson gson = new GsonBuilder().create();
				 List<PortfolioSystemGroupRow> list = gson.fromJson(item.getData(), listType);
				 if (checkForSymbol(list) == false) {
					 legs.clear();
				}
				 
				for( PortfolioSystemGroupRow row : list) {
					if (Util.isOption(row.getSymbol())) {
	 					OptionLegRecord rec = new OptionLegRecord();
						// Each row becomes a closing leg: a short option closes with a buy and a
						// long one with a sell, a short stock is covered and a long stock sold.
						// Size is the absolute quantity truncated, e.g. -3 gives BUY CLOSE size 3.
						if (Double.valueOf(row.getQuantity()) < 0.0) {
							rec.side = "BUY CLOSE";
						}
						else {
							rec.side = "SELL CLOSE";
						}
						rec.size = (int)Math.abs(Double.valueOf(row.getQuantity()));
						rec.optionContract = row.getOptionContract();
						legs.add(rec);
					}
					else {
						OptionLegRecord rec = new OptionLegRecord(); 
						if (Double.valueOf(row.getQuantity()) < 0.0) {
							rec.side = "BUY COVER";
						}
						else {
							rec.side = "SELL";
						}
						rec.equitySymbol = row.getSymbol();
						rec.size = (int)Math.abs(Double.valueOf(row.getQuantity()));
						rec.optionContract = null;
						legs.add(rec);		
					}
				}
				modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET) {
			 Gson gson = new Gson();
			 PortfolioRowModel rowModel = gson.fromJson(item.getData(), PortfolioRowModel.class);
			 
			 // Keeps current legs only if one is on the row's underlying: option legs compare
			 // stock symbols, stock legs compare the exact symbol.
			 boolean isSymbolFound = false;
			 if (legs.size() > 0) {
				 for (OptionLegRecord leg : legs) {
					 if (leg.optionContract != null && Util.isOption(leg.optionContract.getSymbol())) {
						 if (Util.getStockSymbol(leg.optionContract.getSymbol()).equals(Util.getStockSymbol(rowModel.getSymbol()))) {
							 isSymbolFound = true;
						 }
					 }
					 if (leg.optionContract == null && leg.equitySymbol.equals(rowModel.getSymbol())) {
						 isSymbolFound = true;
					 }
				 }
			 }
			 
			 if (isSymbolFound == false) {
				 legs.clear();
			 }
			if (Util.isOption(rowModel.getSymbol())){
					OptionLegRecord rec = new OptionLegRecord();
					// Same closing rule as the group rows above: a short position closes with a
					// buy, a long one with a sell.
					if (Double.valueOf(rowModel.getQuantity()) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE";
					}
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getQuantity()));
					rec.optionContract = rowModel.getOptionContract();
					legs.add(rec);
			}
			else {
					OptionLegRecord rec = new OptionLegRecord(); 
					if (Double.valueOf(rowModel.getQuantity()) < 0.0) {
						rec.side = "BUY COVER";
					}
					else {
						rec.side = "SELL";
					}
					rec.equitySymbol = rowModel.getSymbol();
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getQuantity()));
					rec.optionContract = null;
					legs.add(rec);		
			}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET) {
			 Gson gson = new Gson();
			 WatchListModel rowModel = gson.fromJson(item.getData(), WatchListModel.class);
			 // A watchlist row always starts a new strategy.
			 if (legs != null && legs.size() > 0) {
     			legs.clear();
			 }
    			if (Util.isOption(rowModel.getSymbol())){
					OptionLegRecord rec = new OptionLegRecord(); 
					// With no position loaded yet the row counts as flat, so the leg opens with a
					// buy, as the option ticket opens it.
					Double qty = (rowModel.getPosition() == null) ?  0.0 : Double.valueOf(rowModel.getPosition());
					// Flat gives BUY OPEN sized by the default option size from the trading
					// settings; short gives BUY CLOSE and long gives SELL CLOSE, both sized by the
					// absolute position. Example: position "-5" gives BUY CLOSE size 5.
					if (qty == 0.0) {
						rec.side = "BUY OPEN";
					}
					else if (Double.valueOf(qty) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE";
					}
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					// The contract is built from the symbol string alone.
					OptionContract oc = new OptionContract(rowModel.getSymbol());
					rec.optionContract = oc;
					legs.add(rec);
    			}
    			else {
 					OptionLegRecord rec = new OptionLegRecord(); 
 					// A stock row uses the same sides and the same default option size as the
 					// option branch.
 					Double qty = (rowModel.getPosition() == null) ?  0.0 : Double.valueOf(rowModel.getPosition());
					if (qty == 0.0) {
						rec.side = "BUY OPEN";
					}
					else if (Double.valueOf(qty) < 0.0) {
						rec.side = "BUY CLOSE";
					}
					else {
						rec.side = "SELL CLOSE"; 
					}
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					rec.equitySymbol = rowModel.getSymbol();
					rec.size = (int)Math.abs(Double.valueOf((qty == 0.0) ? (double)Util.userSettings.getTradingSettings().getOptionSize() : qty));
					rec.optionContract = null;
					legs.add(rec);		
   			}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}
		else if(MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg()) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				 OrderRowData rowModel = mapper.readValue(item.getData(),  OrderRowData.class);
 				// Legs are dropped when the order's underlying or the first current leg's
 				// underlying differs from the grid's symbol.
 				if ((rowModel.getSymbol() != null && selectedSymbol.equals(Util.getStockSymbol(rowModel.getSymbol())) == false) || 
						(legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract != null ? legs.get(0).optionContract.getUnderlying() : legs.get(0).equitySymbol) == false)) {
					legs.clear();
				}
				if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")){
					legs.clear();

     				
     				OptionLegRecord rec = new OptionLegRecord();
					Double qty = rowModel.getOrder().getEvvetiaOrder().getQuantity();
					// Order sides map as buy_to_open to BUY OPEN, buy_to_close to BUY CLOSE,
					// sell_to_close to SELL CLOSE and sell_to_open to SELL OPEN; any other side
					// leaves rec.side as the new record has it.
					if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("buy_to_open")) {
						rec.side = "BUY OPEN";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("buy_to_close")) {
						rec.side = "BUY CLOSE";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("sell_to_close")) {
						rec.side = "SELL CLOSE";
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getSide().equalsIgnoreCase("sell_to_open")) {
						rec.side = "SELL OPEN";
					}
					rec.size = qty.intValue();
					OptionContract oc = new OptionContract(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
					rec.optionContract = oc;
					legs.add(rec);
				}
				else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
					// Each leg of a multileg order becomes one leg, sized by its quantity
					// truncated to an int.
					legs.clear();
 					 for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg())
					 {
	     					OptionLegRecord rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
					legs.clear();

					 // A combo's first leg is the stock leg, with sides buy, buy_to_cover, sell
					 // and sell_short; the loop below skips it and turns every other leg into an
					 // option leg.
					 String  equitySymbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
	     				 OptionLegRecord rec = new OptionLegRecord();
					 rec.equitySymbol = equitySymbol;
					 rec.size = Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getQuantity()).intValue();
					 if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("buy")) {
						 rec.side = "BUY";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover")) {
						 rec.side = "BUY COVER";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("sell")) {
						 rec.side = "SELL";
					 }
					 else if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSide().equalsIgnoreCase("sell_short")) {
						 rec.side = "SELL SHORT";
					 }
	 				 legs.add(rec);

					 int ndx = 0;
					 for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg())
					 {
						  ++ndx;
						  if (ndx == 1) {
							  continue;
						  }
	     					  rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else {
					legs.clear();
					
					String symbol = "";
					if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
						symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
					}
					else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
						symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					}
					else if (
							rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") ||
							rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
						symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
					}
					else {				
						for(Leg l: rowModel.getOrder().getEvvetiaOrder().getLeg()) {
							if (l.getOptionSymbol() != null) {
								symbol = Util.getStockSymbol(l.getOptionSymbol());
							}
							else {
								symbol = Util.getStockSymbol(l.getSymbol());
							}
						}
					}

					
					OptionLegRecord rec = new OptionLegRecord(); 
					// Other classes become one stock leg: a negative order quantity gives BUY
					// COVER, any other SELL, sized by its absolute value.
					if (Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getQuantity()) < 0.0) {
						rec.side = "BUY COVER";
					}
					else {
						rec.side = "SELL";
					}
					rec.equitySymbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					rec.size = (int)Math.abs(Double.valueOf(rowModel.getOrder().getEvvetiaOrder().getQuantity()));
					rec.optionContract = null;
					legs.add(rec);				
				}
			}
			catch(Exception e) {}
			// Any parse or field failure above is ignored, and the tables repaint in any case.
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
 		}
		else if(MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg()) {
			ObjectMapper mapper = new ObjectMapper()
			    	.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			try {
				 // Data is a raw order as JSON; sides and leg building follow the order-row branch
				 // above, but other classes add no leg.
				 Order order = mapper.readValue(item.getData(),  Order.class);

 				if ((order.getSymbol() != null && selectedSymbol.equals(Util.getStockSymbol(order.getSymbol())) == false) || 
						(legs.size() > 0 && selectedSymbol.equals(legs.get(0).optionContract != null ? legs.get(0).optionContract.getUnderlying() : legs.get(0).equitySymbol) == false)) {
					legs.clear();
				}
				if (order.getClass_().equalsIgnoreCase("option")){
					legs.clear();

     				
     				OptionLegRecord rec = new OptionLegRecord();
					Double qty = order.getQuantity();
					if (order.getSide().equalsIgnoreCase("buy_to_open")) {
						rec.side = "BUY OPEN";
					}
					else if (order.getSide().equalsIgnoreCase("buy_to_close")) {
						rec.side = "BUY CLOSE";
					}
					else if (order.getSide().equalsIgnoreCase("sell_to_close")) {
						rec.side = "SELL CLOSE";
					}
					else if (order.getSide().equalsIgnoreCase("sell_to_open")) {
						rec.side = "SELL OPEN";
					}
					rec.size = qty.intValue();
					OptionContract oc = new OptionContract(order.getOptionSymbol());
					rec.optionContract = oc;
					legs.add(rec);
				}
				else if (order.getClass_().equalsIgnoreCase("multileg")) {
					legs.clear();
 					 for(Leg l: order.getLeg())
					 {
	     					OptionLegRecord rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
				else if (order.getClass_().equalsIgnoreCase("combo")) {
					legs.clear();

					 String  equitySymbol = Util.getStockSymbol(order.getSymbol());
	     				 OptionLegRecord rec = new OptionLegRecord();
					 rec.equitySymbol = equitySymbol;
					 rec.size = Double.valueOf(order.getLeg().get(0).getQuantity()).intValue();
					 if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy")) {
						 rec.side = "BUY";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover")) {
						 rec.side = "BUY COVER";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell")) {
						 rec.side = "SELL";
					 }
					 else if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_short")) {
						 rec.side = "SELL SHORT";
					 }
	 				 legs.add(rec);

					 int ndx = 0;
					 for(Leg l: order.getLeg())
					 {
						  ++ndx;
						  if (ndx == 1) {
							  continue;
						  }
	     					  rec = new OptionLegRecord();
							Double qty = Double.valueOf(l.getQuantity());
							if (l.getSide().equalsIgnoreCase("buy_to_open")) {
								rec.side = "BUY OPEN";
							}
							else if (l.getSide().equalsIgnoreCase("buy_to_close")) {
								rec.side = "BUY CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_close")) {
								rec.side = "SELL CLOSE";
							}
							else if (l.getSide().equalsIgnoreCase("sell_to_open")) {
								rec.side = "SELL OPEN";
							}
							rec.size = qty.intValue();
							OptionContract oc = new OptionContract(l.getOptionSymbol());
							rec.optionContract = oc;
							legs.add(rec);
					 }
				}
			}
			catch(Exception e) {}
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}       
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET) {
			Gson gson  = new Gson();
 			Type userListType = new TypeToken<ArrayList<WhatIfTradeRecord>>(){}.getType();
			// Data is a JSON list of what-if trades; the strategy is replaced by one leg per
			// trade.
			ArrayList<WhatIfTradeRecord> userArray = gson.fromJson(item.getData(), userListType);
  			 
 			legs.clear();
 			
  			 // Stock legs all take the first trade's underlying.
  			 String  equitySymbol = Util.getStockSymbol(userArray.get(0).getSymbol());
			for (WhatIfTradeRecord trade : userArray) {
				TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(trade.getSymbol());
				double qty = 0.0;
				if (pos != null) {
					qty = pos.getPosition().getQuantity();
				}
 				OptionLegRecord rec = new OptionLegRecord();
 				if (Util.isOption(trade.getSymbol())) {
    					// Side comes from the trade size sign and the current account position:
    					// size >= 0 with position >= 0 opens a buy, size > 0 with a short closes
    					// with a buy, size < 0 with a long closes with a sell, size < 0 with flat
    					// or short opens a sell. Example: size -2 with position 5 gives SELL CLOSE
    					// size 2.
    					if (trade.getSize() >= 0 && qty >= 0.0) {
   						rec.side = "BUY OPEN";
   					}
   					else if (trade.getSize() > 0 && qty < 0.0) {
   						rec.side = "BUY CLOSE";
   					}
   					else if (trade.getSize() < 0 && qty > 0.0) {
   						rec.side = "SELL CLOSE";
   					}
   					else if (trade.getSize() < 0 && qty <= 0.0) {
   						rec.side = "SELL OPEN";
   					}
 				}
 				else {
   					// Stock trades use the same four cases with BUY, BUY COVER, SELL and SELL
   					// SHORT.
   					if (trade.getSize() >= 0 && qty >= 0.0) {
   						rec.side = "BUY";
   					}
   					else if (trade.getSize() > 0 && qty < 0.0) {
   						rec.side = "BUY COVER";
   					}
   					else if (trade.getSize() < 0 && qty > 0.0) {
   						rec.side = "SELL";
   					}
   					else if (trade.getSize() < 0 && qty <= 0.0) {
   						rec.side = "SELL SHORT";
   					}
 					rec.equitySymbol = equitySymbol;
 				}
 				rec.size = Math.abs(trade.getSize());
 				OptionContract oc = null;
 				if (Util.isOption(trade.getSymbol())) {
 					oc = new OptionContract(trade.getSymbol());
 				}
 				rec.optionContract = oc;
 				legs.add(rec);
			}
  			 
			modelMap.values().stream().forEach(m -> m.fireTableDataChanged());
		}  
		else if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH){
			// A refresh reloads positions and then orders, each queued on the event thread.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadPositions(); });
			CoreSwingUtils.invokeOnEventDispatchThread(() -> { loadOrders(); });
		}
	}
	
	/**
	 * Drops duplicates through a HashSet, so the returned order follows the set's iteration order.
	 */
	Vector<String> removeDuplicates(List<String> data) {
        Set<String> uniqueItems = new HashSet<String>(data);
        return new Vector<String>(uniqueItems);
    }
	
	/**
	 * Euclid's algorithm. Example: (12, 18) goes to (18, 12), then (12, 6), then (6, 0) and
	 * returns 6; b of 0 returns a at once.
	 */
	private long gcd(long a, long b) {
	    while (b > 0) {
	        long temp = b;

	        b = a % b; // % is remainder
	        a = temp;
	    }
	    return a;
	}

	/**
	 * Folds the pairwise gcd across the array: {4, 6, 10} gives gcd(4, 6) = 2, then gcd(2, 10) =
	 * 2. An empty array throws on input[0].
	 */
	private long gcd(long[] input) {
	    long result = input[0];
	    for (int i = 1; i < input.length; i++)
	        result = gcd(result, input[i]);
	    
	    return result;
	}
	
	/**
	 * Look through the positions and see if any options match the selected underlying.
	 * @param list portfolio rows to check
	 * @return true if an option on the selected underlying is found
	 */
	private boolean checkForSymbol(List<PortfolioSystemGroupRow> list) {
		// Stock rows never count; only option rows on selectedSymbol do.
		for(PortfolioSystemGroupRow row : list) {
			if(Util.isOption(row.getSymbol())) {
				if(selectedSymbol.equals(Util.getStockSymbol(row.getSymbol()))) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * The key this panel was registered under as a stock subscriber.
	 */
	@Override
	public String getKey() {
		return KEY;
	}


	/**
	 * Underlying trades update the last, change and ATM; option trades update volume, last price
	 * and size on the contract, with no repaint here.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			// Trades without a last price are ignored.
			if(data.getLast() == null)
				return;
			
			lastStockTrade = Double.valueOf(data.getLast());
			double change = Double.valueOf(data.getLast()) - prevDayClose;
			// The change percentage is taken against the previous close. Example: last 105,
			// previous close 100 gives change 5 and 5%. A zero previous close gives 0.
			double changePct = prevDayClose == 0 ? 0 : (change / prevDayClose) * 100;
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				changeLabel.setText(Util.toCourency(change) + " " + Util.fDouble(changePct) + "%");
				lastTradeLabel.setText(Util.fDouble(Double.valueOf(data.getLast())));
				
				if(change < 0)
					changeLabel.setStyleId(DefaultStyles.negativedata);
					
				else 
					changeLabel.setStyleId(DefaultStyles.positivedata);
			});
			
			
			// ATM is recomputed when the price moved more than 0.001 or is 0. Example: 100.0000 to
			// 100.0005 keeps the ATM, 100.00 to 100.01 recomputes it.
			currentStockPrice = lastStockTrade;
			if(currentStockPrice == 0.00 || Math.abs(currentStockPrice - oldStockPrice) > .001) {
				
				optionseries.updateAtm(currentStockPrice);
			}
			oldStockPrice = currentStockPrice;
			
			
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				// A missing cumulative volume counts as 0; empty last or size strings leave the
				// stored values.
				o.setVolume(Long.valueOf(data.getCvol() == null ? "0" : data.getCvol()));
				
				if(data.getLast() != null && data.getLast().length() > 0)
					o.setLastTrade(Double.valueOf(data.getLast()));
				
				
				if(data.getSize() != null && data.getSize().length() > 0)
					o.setLastTradeSize(Long.valueOf(data.getSize()));
				
			}	
		}
	}


	/**
	 * Underlying quotes update bid, ask and mid; option quotes store changed bid and ask on the
	 * contract and, in real-time mode, repaint just that row.
	 */
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		if(data == null) return;
		if(optionseries == null) return;
		

		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				bidLabel.setText(Util.fDouble(Double.valueOf(data.getBid())));
				askLabel.setText(Util.fDouble(Double.valueOf(data.getAsk())));
				// Mid is the plain average, e.g. bid 10.00 and ask 10.20 give 10.10.
				midLabel.setText(Util.fDouble((Double.valueOf(data.getAsk()) + Double.valueOf(data.getBid())) / 2));
			});
			
			
			//Automatically recenter on stock price on the first stock quote being received.
			if(firstTimeLoad) {
				firstTimeLoad = false;
				if(tableList.size() > 0) {
					
						
						GridTable t = tableList.get(0);
						// Only the first body table's ATM row is centred.
						scrollToAtm(t, (GridModel) t.getModel());
						
						for(GridTable t1 : tableList) {
							((GridModel)t1.getModel()).fireTableDataChanged();;
						}
					
				}
			}
			
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				
						GridModel m = modelMap.get(data.getSymbol());
						GridTable t = tableMap.get(data.getSymbol());
						
						boolean b = false;
						// Double.compare finds changes, and only changed fields are stored; no
						// change means no repaint.
						if(Double.compare(data.getBid(), o.getBid()) != 0) {
							o.setBid(Double.valueOf(data.getBid()));
							b = true;
						}
							
							
						if(Double.compare(data.getAsk(), o.getAsk()) != 0) {
							o.setAsk(Double.valueOf(data.getAsk()));
							b = true;
						}
				
				if(b && Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
									
					// A symbol without a table, such as an ATM pair of an unloaded expiration, is
					// stored but not repainted.
					if(m == null || t == null) {
						return;
					}
						
					int i = m.getRow(data.getSymbol());
					
					if(i == -1) {
						return;
						
					}
					// Repaints only the affected row; outside real-time mode GreekCalculator
					// repaints whole tables instead.
					m.fireTableRowsUpdated(i, i);
				}		
			}	
		}
	}
	



	/**
	 * Underlying summaries fill open, high, low and previous close and refresh the change; option
	 * summaries copy each non-null field into the contract.
	 */
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			// Uses currentStockPrice from the latest trade, which is 0 before any trade.
			double change = currentStockPrice - prevDayClose;
			// Uses currentStockPrice from the latest trade (0 before any trade); the percentage is
			// taken against the previous close, and a zero previous close gives 0.
			double changePct = prevDayClose == 0 ? 0 : (change / prevDayClose) * 100;
			
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {
					openLabel.setText(Util.fDouble(Double.valueOf(data.getOpen())));
					highLabel.setText(Util.fDouble(Double.valueOf(data.getHigh())));
					lowLabel.setText(Util.fDouble(Double.valueOf(data.getLow())));
					
					if(data.getPrevClose() != null) {
					
						closeLabel.setText((Util.fDouble(Double.valueOf(data.getPrevClose()))));
					}
					
					changeLabel.setText(Util.toCourency(change) + " " + Util.fDouble(changePct) + "%");
					
					if(change < 0)
						changeLabel.setStyleId(DefaultStyles.negativedata);
						
					else 
						changeLabel.setStyleId(DefaultStyles.positivedata);	
				}
				
			});
							
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				
				if(data.getOpenInterest() != null)
					o.setOpenInterest(Long.valueOf(data.getOpenInterest()));
				
				if(data.getHigh() != null)
					o.setHigh(Double.valueOf(data.getHigh()));
				
				if(data.getLow() != null)
					o.setLow(Double.valueOf(data.getLow()));
				
				if(data.getOpen() != null)
					o.setOpen(Double.valueOf(data.getOpen()));
				
				// The previous close becomes the contract's close, which the change columns
				// subtract from the last trade.
				if(data.getPrevClose() != null)
					o.setClose(Double.valueOf(data.getPrevClose()));
			}	
		}
	}
	
	
	
	/**
	 * Returns the panel's own UI delegate from the superclass.
	 */
	public ComponentUI getUI_2() {

        return super.getUI();
    }
	
	/**
	 * This Thread runs every second and batch recalculates the greeks for the options chain,
	 * then updates the position greek labels.
	 */
	public class GreekCalculator extends Thread {
		/**
		 * Set by stopThread and read at the top of each pass, so the thread ends after its current
		 * pass and sleep.
		 */
		private boolean done = false;
		private OptionSeries optionseries;
		private OGreeks greeks;
		
		public GreekCalculator(OptionSeries optionseries) {
			this.setName("Grid Greeks Calculator");
			this.setDaemon(true);
			
			this.optionseries = optionseries;
			greeks = new OGreeks();
		}
		
		@Override
		public void run() {
			// Each pass computes implied vol and greeks for every contract with a nonzero mid,
			// sums the position-weighted greeks, writes the labels, repaints in throttled mode and
			// sleeps one second. Exceptions are reported and the loop continues.
			while(!done) {
				try {
					double d = 0.00;
					double g = 0.00;
					double t = 0.00;
					double v = 0.00;
					double r = 0.00;
					double pos = 0.00;
					
					for (Map.Entry<String, OptionContract> entry : optionseries.getContracts().entrySet()) {
						
						OptionContract c = entry.getValue();
						
						// A mid of exactly 0, such as a contract with no bid or ask yet, is
						// skipped.
						if(Double.compare(0d, (c.getAsk() + c.getBid()) / 2) == 0) {
							continue;
							
						}
						
						// Both calls use the panel's current stock price and the contract's mid,
						// implied vol first.
						greeks.calcImplied(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
						greeks.calcGreeks(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
						
						if(c.getPosition() != null) {
							// Greeks are weighted by contract quantity. Example: 2 long calls with
							// delta 0.5 add 1.0 to d.
							d += c.getDelta() * c.getPosition().getPosition().getQuantity();
							g += c.getGamma() * c.getPosition().getPosition().getQuantity();
							t += c.getTheta() * c.getPosition().getPosition().getQuantity();
							v += c.getVega() * c.getPosition().getPosition().getQuantity();
							r += c.getRho() * c.getPosition().getPosition().getQuantity();		
						}
						
						if(stockPosition != null)
							pos = stockPosition.getPosition().getQuantity();

					}
					
					final double fd = d; 
					final double fg = g;
					final double ft = t;
					final double fv = v;
					final double fr = r;
					final double fpos = pos;
					
					
					
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable(){
		
						@Override
						public void run() {
							//add stock position to calculated delta
							deltaLabel.setText(Util.fInteger((fd * 100) + fpos));
							gammaLabel.setText(Util.fInteger(fg * 100));
							thetaLabel.setText(Util.fInteger(ft * 100));
							vegaLabel.setText(Util.fInteger(fv * 100));
							rhoLabel.setText(Util.fInteger(fr * 100));
						}
						
					});
					
					
					// In throttled mode this pass is the only whole-table repaint, once a second.
					if(!Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
						for(GridTable table : tableList) {							
							((GridModel)table.getModel()).fireTableDataChanged();
						
						}
					}
					
					Thread.sleep(1000);
				}
				catch(Exception e) {
					Util.handleException(e);
				}
			}
		}
		
		/**
		 * Lets loadOptionsGrid retire this thread when a new symbol loads.
		 */
		public void stopThread() {
			this.done = true;
		}
	}
	
	/**
	 * One label reused for every cell: each call sets its style and text for one cell and returns
	 * itself, except for order cells in a numbered spread, which return a new styled label.
	 */
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");

		public MyTableCellRenderer() {
			super();

			setHorizontalAlignment(CENTER);
			setHorizontalAlignment(CENTER);
			// Non-opaque, so the cell shows what the style paints rather than a solid label
			// background.
			setOpaque(false);
		}
		
		/**
		 * Picks the cell style for one contract. ATM contracts get the ATM style; other contracts
		 * are shaded by the stored mode. With checkForPosNeg a negative val picks the negative
		 * variant and any other the positive one. Unknown modes fall back to plain table data.
		 */
		private StyleId getstyleId(OptionContract data, double val, boolean checkForPosNeg, JTable table) {
			if (data.isATM()) {
				 if(!checkForPosNeg) {
					 return DefaultStyles.atm.at(table);
				 }
				 else {
					 if(val < 0) {
						 return DefaultStyles.atmnegativedata.at(table);					 
					 }
					 else {
						 return DefaultStyles.atmpositivedata.at(table);					 
					 }
				 }
			} else {
				if(!checkForPosNeg) {
					if(Util.userSettings.optionGridSettings.getShadeMode() == 0) {
						return DefaultStyles.tabledata.at(table);	
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 2) {
						//1SD
						if(data.isIs1SD()) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 3) {
						//2SD
						if(data.isIs2SD()) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 4) {
						//Delta threshold
						if(Math.abs(data.getDelta() * 100) >= Util.userSettings.optionGridSettings.getShadedDelta() ) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 1) {
						//ITM
						if(data.isCall()) {
							//Calls
							if(data.getStrike() < currentStockPrice) {
								return DefaultStyles.shaded.at(table);		
							}
							else {
								return DefaultStyles.tabledata.at(table);
							}
						}
						else {
							//Puts
							if(data.getStrike() > currentStockPrice) {
								return DefaultStyles.shaded.at(table);								
							}
							else {
								return DefaultStyles.tabledata.at(table);	
							}
						}
						
							
								
					}
				}
				else {
					
					if(Util.userSettings.optionGridSettings.getShadeMode() == 0) {
						if(val < 0) {
							return DefaultStyles.tablenegativedata.at(table);					 
						}
						else {
							return DefaultStyles.tablepositivedata.at(table);					 
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 2) {
						//1SD
						if(data.isIs1SD()) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 3) {
						//2SD
						
						if(data.isIs2SD()) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 4) {
						//Delta threshold
						if(Math.abs(data.getDelta() * 100) >= Util.userSettings.optionGridSettings.getShadedDelta() ) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 1) {
						//ITM
						
						if(data.isCall()) {
							//Calls
							if(data.getStrike() < currentStockPrice) {
								if(val < 0) {
									return DefaultStyles.shadednegativedata.at(table);					 
								}
								else {
									return DefaultStyles.shadedositivedata.at(table);								
								}
							}
							else {
								if(val < 0) {
									return DefaultStyles.tablenegativedata.at(table);					 
								}
								else {
									return DefaultStyles.tablepositivedata.at(table);					 
								}
							}
							
						}
						else {
							//Puts
							if(data.getStrike() > currentStockPrice) {
								if(val < 0) {
									return DefaultStyles.shadednegativedata.at(table);					 
								}
								else {
									return DefaultStyles.shadedositivedata.at(table);								
								}
							}
							else {
								if(val < 0) {
									return DefaultStyles.tablenegativedata.at(table);					 
								}
								else {
									return DefaultStyles.tablepositivedata.at(table);					 
								}
							}
						}
							
								
					}
				}				
			}
			return DefaultStyles.tabledata.at(table);
		}

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int rowIndex, int vColIndex) {
            // Layout decisions use the model index so that reordered columns still show the right
            // field and side.
            int ndx = table.convertColumnIndexToModel(vColIndex);
            // The model hands every column the whole OptionPair; the model column index decides
            // which field is shown.
            setOpaque(false);
            OptionPair data = (OptionPair) value;
            // Rows with a fake call are blank filler rows.
            if (data.getCall().isFake()){
               setStyleId(DefaultStyles.tabledata.at(table)); 
               this.setText("");
               return this;
            }
            OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;

            // columns left of the strike column belong to the call side
            if (ndx < 21) {
                setStyleId(getstyleId(data.getCall(), 0, false, table));
            } else {
                setStyleId(getstyleId(data.getPut(), 0, false, table));
            }

            // An ATM row paints every cell in the ATM style; later cases can still restyle cells
            // for orders, positions, change and legs.
            if (data.getCall().isATM()) {
                setStyleId(DefaultStyles.atm.at(table));
            }

            switch (ndx) {
                case 0:
                    //bid
                    GridOrderRecord gridOrderRecord = new GridOrderRecord();
                    if (orderMap.containsKey(data.getCall().getSymbol()) &&
                                    !orderMap.get(data.getCall().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getCall().getSymbol());
                        setStyleId(DefaultStyles.redlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getCall().getBid()) + 
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setOpaque(true);
                            webStyledLabel.setBackground(ComponentFactory.colorRed);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            return webStyledLabel;
                        }
                    }
                    
                    // A zero bid or ask shows blank.
                    if (data.getCall().getBid() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getBid()));
                    }
                    break;
                case 1:
                    //theo
                    setText(Util.fDouble(data.getCall().getTheo()));
                    break;
                case 2:
                    //ask
                    gridOrderRecord = new GridOrderRecord();
                    if (orderMap.containsKey(data.getCall().getSymbol()) &&
                                    orderMap.get(data.getCall().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getCall().getSymbol());
                        setStyleId(DefaultStyles.greenlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getCall().getAsk()) +
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorGreen);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    if (data.getCall().getAsk() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getAsk()));
                    }
                    break;
                case 3:
                    //delta
                    setText(Util.fDouble(data.getCall().getDelta() * data.getCall().getContractSize()));
                    break;
                case 4:
                    //gamma
                    setText(Util.fDouble(data.getCall().getGamma() * data.getCall().getContractSize()));
                    break;
                case 5:
                    //vega
                    setText(Util.fDouble(data.getCall().getVega() * data.getCall().getContractSize()));
                    break;
                case 6:
                    //theta
                    setText(Util.fDouble(data.getCall().getTheta() * data.getCall().getContractSize()));
                    break;
                case 7:
                    //rho
                    setText(Util.fDouble(data.getCall().getRho() * data.getCall().getContractSize()));
                    break;
                case 8:
                    //OI
                    setText(Util.fLong(data.getCall().getOpenInterest()));
                    break;
                case 9:
                    //IV
                    setText(Util.fDouble(data.getCall().getIvol() * 100));
                    break;
                case 10:
                    //Pos size
                    TradeHawkPosition tpc = data.getCall().getPosition();
                    // No position or a zero quantity shows blank; otherwise the quantity is
                    // signed-coloured.
                    if (tpc == null) {
                        setText("");
                    } else {
                        double pc = tpc.getPosition().getQuantity();
                        if (pc == 0) {
                            setText("");
                        } else {
                            setStyleId(getstyleId(data.getCall(), pc, true, table));
                            setText(Util.fInteger(pc));

                        }
                    }
                    break;
                case 11:
                    //change
                    double change = data.getCall().getLastTrade() - data.getCall().getClose();
                    if (Double.isNaN(change)) {
                        change = 0.0;
                    }
                    setStyleId(getstyleId(data.getCall(), change, true, table));
                    setText(Util.fDouble(change));
                    break;
                case 12:
                    //open
                    if (Double.isNaN(data.getCall().getOpen())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getOpen()));
                    }
                    break;
                case 13:
                    //high
                    if (Double.isNaN(data.getCall().getHigh())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getHigh()));
                    }
                    break;
                case 14:
                    //low
                    if (Double.isNaN(data.getCall().getLow())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getLow()));
                    }
                    break;
                case 15:
                    //close
                    if (Double.isNaN(data.getCall().getClose())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getCall().getClose()));
                    }
                    break;
                case 16:
                    //extrin
                    setText(Util.fDouble(data.getCall().getExtrinsic(currentStockPrice)));
                    break;
                case 17:
                    //intrin
                    setText(Util.fDouble(data.getCall().getIntrinsic(currentStockPrice)));
                    break;
                case 18:
                    //volume
                    setText(Util.fLong(data.getCall().getVolume()));
                    break;
                case 19:
                    //ATM straddle mid price as percent of the last stock trade

                    if (data.getPut().isATM()) {
                        // Example: call mid 2.00 and put mid 1.80 with a last trade of 100 give
                        // (2.00 + 1.80) / 100 * 100 = 3.8 %.
                        double callMidPrice = (data.getCall().getBid() + data.getCall().getAsk()) / 2;
                        double putMidPrice = (data.getPut().getBid() + data.getPut().getAsk()) / 2;
                        double rv = ((callMidPrice + putMidPrice) / lastStockTrade * 100.0);
                        setText("" + Util.round(rv, 2) + " %");
                    } else {
                        setText("");
                    }
                    break;
                case 20:
                    //strategy leg size (call)
                    setText("");
                    StyleId originalStyle = getStyleId();
                    try {
                        // Legs show only when the first leg is on the current underlying;
                        // otherwise the cell keeps its earlier style. The first leg matching this
                        // row's strike, call type, underlying, expiration string and root sets the
                        // size, styled positive for buys and negative for sells.
                        if (legs != null && legs.size() > 0
                                && (legs.get(0).optionContract != null && selectedSymbol.equals(legs.get(
                                    0).optionContract.getUnderlying())
                                    || (selectedSymbol.equals(legs.get(0).equitySymbol)))) {
                                for (OptionLegRecord leg : legs) {
                                    if (leg.optionContract != null && Util.isOption(data.getCall().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isCall() &&
                                            leg.side.contains("BUY") &&
                                            selectedSymbol.equals(leg.optionContract.getUnderlying()) &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot())) {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategypositivedata.at(table));
                                        break;
                                    } else
                                    if (leg.optionContract != null &&
                                            Util.isOption(data.getCall().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isCall() &&
                                            leg.side.contains("SELL") &&
                                            selectedSymbol.equals(leg.optionContract.getUnderlying()) &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot()))
                                    {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategynegativedata.at(table));
                                        break;
                                    }

                                }

                        } else {
                            setStyleId(originalStyle);
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 21:
                    //Strike
                    setText(Util.fDouble3(data.getStrike()));
                    // The strike cell uses the ATM style on the ATM row and the strike style
                    // elsewhere.
                    if (data.getCall().isATM()) {
                        setStyleId(DefaultStyles.atm.at(table));
                    } else {
                        setStyleId(DefaultStyles.strike.at(table));
                    }

                    try {
                        // The strike is highlighted when any option leg has the same strike and
                        // expiration string, whatever its type or root.
                        if (legs != null && legs.size() > 0) {
                            for (OptionLegRecord leg : legs) {
                                if (leg.optionContract != null && data.getStrike() == leg.optionContract.getStrike() &&
                                        data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()))
                                {
                                    setStyleId(DefaultStyles.atm.at(table));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 22:
                    //strategy leg size (put)
                    setText("");
                    originalStyle = getStyleId();

                    try {
                        // Put-side twin of column 20: the first put leg matching strike, side,
                        // expiration string and root shows its size.
                        if (legs != null && legs.size() > 0
                                && (legs.get(0).optionContract != null && selectedSymbol.equals(legs.get(
                                    0).optionContract.getUnderlying())
                                    || (selectedSymbol.equals(legs.get(0).equitySymbol)))) {
                                for (OptionLegRecord leg : legs) {
                                    if (leg.optionContract != null &&
                                            leg.optionContract != null &&
                                            Util.isOption(data.getPut().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isPut() &&
                                            leg.side.contains("BUY") &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot()))
                                    {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategypositivedata.at(table));
                                        break;
                                    } else
                                    if (leg.optionContract != null && leg.optionContract != null &&
                                            Util.isOption(data.getPut().getSymbol()) &&
                                            data.getStrike() == leg.optionContract.getStrike() &&
                                            leg.optionContract.isPut() &&
                                            leg.side.contains("SELL") &&
                                            data.getCall().getExpirationString().equals(leg.optionContract.getExpirationString()) &&
                                            data.getCall().getRoot().equals(leg.optionContract.getRoot())) {
                                        setText(leg.size + "");
                                        setStyleId(DefaultStyles.strategynegativedata.at(table));
                                        break;
                                    }
                                }
                        } else {
                            setStyleId(originalStyle);
                        }
                    } catch (Exception e) {
                        Util.handleException(e);
                    }
                    break;
                case 23:
                    //ATM straddle mid price as percent of the last stock trade
                    if (data.getPut().isATM()) {
                        double callMidPrice = (data.getCall().getBid() + data.getCall().getAsk()) / 2;
                        double putMidPrice = (data.getPut().getBid() + data.getPut().getAsk()) / 2;
                        double rv = ((callMidPrice + putMidPrice) / lastStockTrade * 100.0);
                        setText("" + Util.round(rv, 2) + " %");
                    } else {
                        setText("");
                    }
                    break;
                case 24:
                    //bid
                    gridOrderRecord = new GridOrderRecord();
                    // Put bid and ask follow the call rules of columns 0 and 2.
                    if (orderMap.containsKey(data.getPut().getSymbol()) && 
                            !orderMap.get(data.getPut().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getPut().getSymbol());
                        setStyleId(DefaultStyles.redlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getPut().getBid()) +
                                       " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorRed);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    
                    if (data.getPut().getBid() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getBid()));
                    }

                    break;
                case 25:
                    //theo
                    setText(Util.fDouble(data.getPut().getTheo()));
                    break;
                case 26:
                    //ask
                    gridOrderRecord = new GridOrderRecord();
                    if (orderMap.containsKey(data.getPut().getSymbol()) &&
                            orderMap.get(data.getPut().getSymbol()).isBuy())
                    {
                        gridOrderRecord = orderMap.get(data.getPut().getSymbol());
                        setStyleId(DefaultStyles.greenlabel);
                        if(gridOrderRecord.getSpreadNumber() != null){
                            String s = Util.fDouble(data.getPut().getAsk()) +
                                            " {" + gridOrderRecord.getSpreadNumber() + ":sup}";
                            WebStyledLabel webStyledLabel = new WebStyledLabel(s);
                            webStyledLabel.setBackground(ComponentFactory.colorGreen);
                            webStyledLabel.setHorizontalAlignment(CENTER);
                            webStyledLabel.setOpaque(true);
                            return webStyledLabel;
                        }
                    }
                    if (data.getPut().getAsk() == 0) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getAsk()));
                    }
                    break;
                case 27:
                    //delta
                    setText(Util.fDouble(data.getPut().getDelta() * data.getCall().getContractSize()));
                    break;
                case 28:
                    //gamma
                    setText(Util.fDouble(data.getPut().getGamma() * data.getCall().getContractSize()));
                    break;
                case 29:
                    //vega
                    setText(Util.fDouble(data.getPut().getVega() * data.getCall().getContractSize()));
                    break;
                case 30:
                    //theta
                    setText(Util.fDouble(data.getPut().getTheta() * data.getCall().getContractSize()));
                    break;
                case 31:
                    //rho
                    setText(Util.fDouble(data.getPut().getRho() * data.getCall().getContractSize()));
                    break;
                case 32:
                    //OI
                    setText(Util.fLong(data.getPut().getOpenInterest()));
                    break;
                case 33:
                    //IV
                    setText(Util.fDouble(data.getPut().getIvol() * 100));
                    break;
                case 34:
                    //Pos size
                    TradeHawkPosition tpp = data.getPut().getPosition();
                    if (tpp == null) {
                        setText("");
                    } else {
                        double pp = tpp.getPosition().getQuantity();
                        if (pp == 0) {
                            setText("");
                        } else {
                            setStyleId(getstyleId(data.getPut(), pp, true, table));
                            setText(Util.fInteger(pp));

                        }
                    }
                    break;
                case 35:
                    //change
                    change = data.getPut().getLastTrade() - data.getPut().getClose();
                    if (Double.isNaN(change)) {
                        change = 0.0;
                    }

                    // Here the text is set before the style, the reverse of the call's change
                    // column.
                    setText(Util.fDouble(change));
                    setStyleId(getstyleId(data.getPut(), change, true, table));
                    break;
                case 36:
                    //open
                    if (Double.isNaN(data.getPut().getOpen())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getOpen()));
                    }
                    break;
                case 37:
                    //high
                    if (Double.isNaN(data.getPut().getHigh())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getHigh()));
                    }
                    break;
                case 38:
                    //low
                    if (Double.isNaN(data.getPut().getLow())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getLow()));
                    }
                    break;
                case 39:
                    //close
                    if (Double.isNaN(data.getPut().getClose())) {
                        setText("");
                    } else {
                        setText(Util.fDouble(data.getPut().getClose()));
                    }
                    break;
                case 40:
                    //extrin
                    setText(Util.fDouble(data.getPut().getExtrinsic(currentStockPrice)));
                    break;
                case 41:
                    //intrin
                    setText(Util.fDouble(data.getPut().getIntrinsic(currentStockPrice)));
                    break;
                case 42:
                    //volume
                    setText(Util.fLong(data.getPut().getVolume()));
                    break;
                default:
                    break;
            }

            return this;
        }

        /**
         * As with a standard table cell renderer, layout and property-change events are no-ops
         * because this label is only stamped for painting.
         */
        @Override
        public void validate() {
        }

        @Override
        public void revalidate() {
        }

        @Override
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        }

        @Override
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        }

        /**
         * Returns the UI delegate of the underlying label.
         */
        public ComponentUI getUI_2() {
            return super.getUI();
        }
 
		
	}
    
    /**
     * Lets the user drag a pending strategy leg (columns 20 and 22) or the whole spread (strike
     * column 21) to another row of the same table. The press stores the source model row and
     * column, the release the target, and the move helpers read all four fields.
     */
    public class MouseHandler implements MouseListener, MouseMotionListener {

        /**
         * Model row and column of the press; null means no press is pending.
         */
        private Integer row = null;
        private Integer col = null;
        private Integer targetRow = null;
        private Integer targetCol = null;
        /**
         * Table and model are held through weak references; once either has been collected, every
         * handler returns at once.
         */
        private final WeakReference<GridTable> table;
        private final WeakReference<GridModel> tableModel;

        public MouseHandler(GridTable table, GridModel model) {
            super();
            this.table = new WeakReference<>(table);
            this.tableModel = new WeakReference<>(model);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JTable table;
            if ((table = this.table.get()) == null) {
                return;
            }
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Records the pressed cell in model coordinates and shows a hand cursor over the strategy
         * and strike columns.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            JTable table;
            if ((table = this.table.get()) == null) {
                return;
            }
            int viewRowIndex = table.rowAtPoint(e.getPoint());
            row = table.convertRowIndexToModel(viewRowIndex);
            int viewColIndex = table.columnAtPoint(e.getPoint());
            col = table.convertColumnIndexToModel(viewColIndex);
            OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
            // call leg, put leg and strike columns are clickable
            if (col == 20 ||
                    col == 22 ||
                    col == 21)
            {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
		
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}

		/**
		 * Acts only when the release lands on another row in the same model column as the press.
		 * Columns 20 and 22 move one leg and need at least one leg; column 21 moves the whole
		 * spread and needs at least two.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			GridTable table;
			GridModel tableModel;
			
			if(((table = this.table.get()) == null) || ((tableModel = this.tableModel.get()) == null))
				return;
		
			int viewRowIndex = table.rowAtPoint(e.getPoint());
			targetRow = table.convertRowIndexToModel(viewRowIndex);
			int viewColIndex = table.columnAtPoint(e.getPoint());
			targetCol = table.convertColumnIndexToModel(viewColIndex);
			
			// No recorded press or a release on the same row ends here, without clearing the
			// recorded cell or resetting the cursor.
			if(this.row == null || targetRow.equals(row))
				return;
			
			int ndxTarget = this.col;
			int ndx = targetCol;
						
			// Column 20 holds call legs, column 22 put legs, column 21 the whole spread
	        if(ndx == ndxTarget && OptionsGridPanel.this.legs.size() > 0)
	        {
				if(ndxTarget == 20)
				{
					moveSpreadLeg(table, ndx);
				}
				else if(ndxTarget == 22)
				{
					moveSpreadLeg(table, ndx);
				}
	        }

	        if(ndx == ndxTarget && OptionsGridPanel.this.legs.size() > 1)
	        {
				if(ndxTarget == 21)
				{
					moveSpread(table, ndx);
				}
	        }
	        
			// Clears the recorded cells so the next drag starts fresh.
			this.row = null;
			this.col = null;
			this.targetRow = null;
			this.targetCol = null;
	        
	        table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Shifts every leg by the dragged row distance. The pressed row must hold a leg's call or
		 * put; then every leg's expiration must still be selected and its target row must lie in
		 * its table, else a notification is shown and nothing changes. Example: legs on rows 10
		 * and 12 dragged from 10 to 13 give diff 3 and move to 13 and 15, plus any fake rows
		 * skipped.
		 */
		public void moveSpread(GridTable table, int ndx)
		{

			OptionPair exportOldValue = (OptionPair) table.getValueAt(row, col);
			boolean isSpreadLegSelected = false;
			
			for(OptionLegRecord leg : OptionsGridPanel.this.legs)
			{
				
				if(leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()))
				{
					if (ndx == 21 && !exportOldValue.getCall().isFake())
					{	
						isSpreadLegSelected = true;
					}
				}
				
				if (leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()))
				{
					if (ndx == 21 && !exportOldValue.getCall().isFake())
					{
						isSpreadLegSelected = true;
					}
				}
			}
			
			// Leg expiration strings are compared with the selected strip panels formatted as
			// yyMMdd.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
			
			if(isSpreadLegSelected)
			{
				int diff = targetRow - row;
				List<OptionLegRecord> newLegs = new ArrayList<OptionLegRecord>();
				Map<String, OptionLegRecord> map = new HashMap<>();
				// Locates each leg's row in its own table through getTableMapIndexes.
				getTableMapIndexes(map);
				
				boolean isMoveSpreadAllowed = true;
				
				ArrayList<ExpirationPanel> expirationsList = OptionsGridPanel.this.expirationsPanel.getExpirations();
				
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					for(ExpirationPanel ep : expirationsList)
					{
						if(dateFormat.format(ep.getExp()).equals(leg.optionContract.getExpirationString()) && !ep.isSelected())
						{
							isMoveSpreadAllowed = false;
							break;
						}
					}
					
					if(!isMoveSpreadAllowed)
						break;
					
					int legRow = getLegRow(leg, map);
					GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
					
					// Fake filler rows between leg and target are counted so they can be stepped
					// over.
					int fakeRowsCount = getFakeRows(legTable, legRow, legRow + diff, diff);
					boolean allowMovement = checkTargetCell(legTable, diff, legRow, fakeRowsCount);

					if(!allowMovement)
					{
						isMoveSpreadAllowed = false;
						break;
					}
					
					
					if(diff < 0)
					{
						fakeRowsCount = -1*fakeRowsCount;
					}
			
					// A leg found at row 1 or below must land inside the dragged table's rows.
					if(legRow > 0 && (legRow + diff + fakeRowsCount >= table.getRowCount() || legRow + diff + fakeRowsCount < 0)	)
					{
						isMoveSpreadAllowed = false;
						break;
					}
					
					// A leg found at row 0 or not found is looked up again in its own table; if it
					// is still not found it is skipped.
					if(legRow <= 0)
					{
						Map<String, OptionLegRecord> omap = new HashMap<>();
						getTableMapIndexes(legTable, omap);
						
						legRow = getLegRow(leg, omap);
						
						if(legRow < -1)
						{
							continue; //Strike not available in the table
						}
						
						if(diff < 0)
						{
							fakeRowsCount = -1*fakeRowsCount;
						}
						
						if(legRow + diff + fakeRowsCount >= legTable.getRowCount() || legRow + diff + fakeRowsCount < 0)
						{
							isMoveSpreadAllowed = false;
							break;
						}
					}
				}
				
				if(!isMoveSpreadAllowed)
				{
					NotificationManager.showNotification("Spread movement not allowed since leg movement out of table rows.");
					return;
				}

				// Builds the moved legs; a leg whose strike cannot be found is left out of the new
				// list.
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					int legRow = getLegRow(leg, map);
					
					if(legRow > 0 && (legRow + diff < table.getRowCount()))
					{
	 					GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
						updateNewIndex(legTable, ndx, diff, newLegs, leg, legRow);
					}
					else
					{
						Map<String, OptionLegRecord> omap = new HashMap<>();
						GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
						getTableMapIndexes(legTable, omap);
						
						legRow = getLegRow(leg, omap);
						
						if(legRow < 0 || (legRow + diff >= legTable.getRowCount()))
						{
							continue; //Strike not available in the table
						}
						
						updateNewIndex(legTable, ndx, diff, newLegs, leg, legRow);
					}
				}
				
				OptionsGridPanel.this.legs.clear();
				OptionsGridPanel.this.legs.addAll(newLegs);

				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				try
				{
					if(newLegs.size() > 0)
					{

						// Each new leg's side is re-derived from the new contract: with an open
						// order or position on it a buy or sell closes, otherwise it opens.
						for(OptionLegRecord optionLegRecord : newLegs)
						{
							boolean isOptionAvailable = false;

							if(optionLegRecord.optionContract != null)
							{
								if(EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(optionLegRecord.optionContract.getSymbol()).size() > 0 ||
										TradePositionActivities.getAccountPositionBySymbol(optionLegRecord.optionContract.getSymbol()) != null )
									isOptionAvailable = true;
							}

							if(optionLegRecord.side.contains("BUY") && isOptionAvailable)
								optionLegRecord.side = "BUY CLOSE";
							else if(optionLegRecord.side.contains("BUY") && !isOptionAvailable)
								optionLegRecord.side = "BUY OPEN";
							if(optionLegRecord.side.contains("SELL") && isOptionAvailable)
								optionLegRecord.side = "SELL CLOSE";
							else if(optionLegRecord.side.contains("SELL") && !isOptionAvailable)
								optionLegRecord.side = "SELL OPEN";
						}
						// Publishes the moved legs as JSON so other panels can pick up the new
						// strategy.
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_DRAG_DROP, mapper.writeValueAsString(OptionsGridPanel.this.legs));
					}
				} catch (JsonProcessingException e1) {
				}

				OptionsGridPanel.this.modelMap.values().stream().forEach((m) -> {m.fireTableDataChanged();});
			}
		}

		/**
		 * Finds the pair at the shifted row and adds a copy of the leg on the same side (call or
		 * put) of that pair; a fake contract on that side adds nothing.
		 */
		public void updateNewIndex(GridTable table, int ndx, int diff, List<OptionLegRecord> newLegs, OptionLegRecord leg, int legRow)
		{
			int fakeRowsCount = getFakeRows(table, legRow, legRow + diff, diff);

			OptionPair exportValue = getOptionPair(table, diff,  legRow, fakeRowsCount);

			OptionLegRecord targetOptionLegRecord = cloneExistingLeg(leg);
			OptionContract targetedOptionContract = null;

			if (ndx == 21 && leg.optionContract.isCall() && leg.side.contains("BUY") && !exportValue.getCall().isFake())
			{
				targetedOptionContract = exportValue.getCall();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);

			}
			else if (ndx == 21 && leg.optionContract.isCall() && leg.side.contains("SELL") && !exportValue.getCall().isFake())
			{
				targetedOptionContract = exportValue.getCall();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
			else if (ndx == 21 && leg.optionContract.isPut() && leg.side.contains("SELL") && !exportValue.getPut().isFake())
			{
				targetedOptionContract = exportValue.getPut();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
			else if (ndx == 21 && leg.optionContract.isPut() && leg.side.contains("BUY") && !exportValue.getPut().isFake())
			{
				targetedOptionContract = exportValue.getPut();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
		}
		
		/**
		 * Copies pricing, side and size fields; the caller assigns the new option contract.
		 */
		private OptionLegRecord cloneExistingLeg(OptionLegRecord leg)
		{
			OptionLegRecord clonedLeg = new OptionLegRecord();
			clonedLeg.ask = leg.ask;
			clonedLeg.bid = leg.bid;
			clonedLeg.equitySymbol = leg.equitySymbol;
			clonedLeg.mid = leg.mid;
			clonedLeg.side = leg.side;
			clonedLeg.size = leg.size;
			clonedLeg.totalContracts = leg.totalContracts;
			clonedLeg.totalSize = leg.totalSize;
			
			return clonedLeg;
		}

		/**
		 * Target row is legRow + diff, plus fakeRowsCount when moving down or minus it when moving
		 * up; from there it steps further in the move direction while the row holds a fake
		 * contract. Example: legRow 10, diff -3 and one fake row give row 6. It checks no bounds
		 * itself; moveSpread runs checkTargetCell on every leg first.
		 */
		public OptionPair getOptionPair(GridTable table, int diff, int legRow, int fakeRowsCount)
		{
			if(diff < 0)
			{
				fakeRowsCount = -1*fakeRowsCount;
			}

			OptionPair op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);

			if (op.getCall().isFake() || op.getPut().isFake())
			{
				// Step further in the move direction until a row without fake contracts is reached
				while(op.getCall().isFake() || op.getPut().isFake())
				{
					if(diff < 0)
					{
						--legRow;
					} else {
						++legRow;
					}

					op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);
				}

				return op;

			} else {

				return op;
			}
		}
		
		/**
		 * Same walk as getOptionPair, but returns false as soon as the target or a stepped row
		 * leaves the table, and true once a row without fake contracts is reached.
		 */
		public boolean checkTargetCell(GridTable table, int diff, int legRow, int fakeRowsCount)
		{
			
			if(diff < 0)
			{
				fakeRowsCount = -1*fakeRowsCount;
			}
			
			if(legRow + diff + fakeRowsCount >= 0 && (legRow + diff + fakeRowsCount < table.getRowCount()))
			{
				OptionPair op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);

				if (op.getCall().isFake() || op.getPut().isFake())
				{
					while(op.getCall().isFake() || op.getPut().isFake())
					{

						if(diff < 0)
						{
							--legRow;
						} else {
							++legRow;
						}

						if(legRow + diff + fakeRowsCount < 0 || (legRow + diff + fakeRowsCount >= table.getRowCount()))
						{
							return false;
						}
						
						op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);
					}

					return true;

				} else {

					return true;
				}


			} else {
				return false;
			}
		}
		
		// Counts the rows between legRow and the target row that hold a fake call or put
		public int getFakeRows(GridTable table, int legRow, int targetRowIndex, int diff)
		{
			int actualDiff = 0;

			if(diff > 0)
			{
				for(int i = legRow; i < targetRowIndex; ++i)
				{
					OptionPair op = (OptionPair) table.getValueAt(i, targetCol);

					if (op.getCall().isFake() || op.getPut().isFake())
						++actualDiff;
				}
			} else {
				for(int i = legRow; i > targetRowIndex && i >= 0; --i)
				{
					OptionPair op = (OptionPair) table.getValueAt(i, targetCol);

					if (op.getCall().isFake() || op.getPut().isFake())
						++actualDiff;
				}
			}

			return actualDiff;
		}
		
		/**
		 * For each leg, records the first row of that leg's own table whose call or put symbol
		 * matches, keyed as the row, "_C_" or "_P_", then the symbol.
		 */
		public void getTableMapIndexes(Map<String, OptionLegRecord> map)
		{
			for(OptionLegRecord leg : OptionsGridPanel.this.legs)
			{
				GridTable gridTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
				
				for(int i = 0; i < gridTable.getModel().getRowCount(); ++i)
				{
					OptionPair matchedPair = (OptionPair) gridTable.getValueAt(i, targetCol);
					
					if(!matchedPair.getCall().isFake() && matchedPair.getCall().getSymbol().equals(leg.optionContract.getSymbol()))
					{
						map.put(i + "_C_" + leg.optionContract.getSymbol(), leg);
						break;
					}
			
					if(!matchedPair.getPut().isFake() && matchedPair.getPut().getSymbol().equals(leg.optionContract.getSymbol()))
					{
						map.put(i + "_P_" + leg.optionContract.getSymbol(), leg);
						break;
					}
				}
			}
		}

		/**
		 * Scans one table and records each row whose call or put matches a leg, keyed as the row
		 * plus "_C" or "_P"; a later leg on the same row and side replaces the earlier entry.
		 */
		public void getTableMapIndexes(GridTable table, Map<String, OptionLegRecord> map)
		{
			for(int i = 0; i < table.getModel().getRowCount(); ++i)
			{
				OptionPair matchedPair = (OptionPair) table.getValueAt(i, targetCol);
				
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					if(matchedPair.getCall().getSymbol().equals(leg.optionContract.getSymbol()))
						map.put(i + "_C", leg);
					else if(matchedPair.getPut().getSymbol().equals(leg.optionContract.getSymbol()))
						map.put(i + "_P", leg);
				}
			}
		}
		
		// Map keys start with the row index, followed by "_"
		private int getLegRow(OptionLegRecord rowLeg, Map<String, OptionLegRecord> map)
		{
			// Returns the row from the first entry whose leg has the same symbol, read from the
			// key's leading number, e.g. "12_C_" plus a symbol gives 12; -1 when no entry matches.
			for(Map.Entry<String, OptionLegRecord> legEntry : map.entrySet())
			{
				if(rowLeg.optionContract.getSymbol().equals(legEntry.getValue().optionContract.getSymbol()))
				{
					return Integer.parseInt(legEntry.getKey().split("_")[0]);
				}
			}
			
			return -1;
		}
		
		/**
		 * Moves one leg to the same side of the released row. The source leg is the one on the
		 * pressed row's call (column 20) or put (column 22); the move is refused with a
		 * notification when the target contract is already a leg.
		 */
		public void moveSpreadLeg(GridTable table, int ndx)
		{
			OptionPair exportValue = (OptionPair) table.getValueAt(targetRow, targetCol);
			OptionPair exportOldValue = (OptionPair) table.getValueAt(row, col);

			OptionContract targetedOptionContract = null;
			OptionLegRecord sourceOptionLegRecord = null;
			OptionLegRecord targetOptionLegRecord = null;
			int legIndex = -1;
			
			for(int i = 0; i < OptionsGridPanel.this.legs.size(); ++i)
			{
				OptionLegRecord leg  = OptionsGridPanel.this.legs.get(i);
				
				if(leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()))
				{
					if (ndx == 20 && !exportOldValue.getCall().isFake())
					{
						sourceOptionLegRecord = leg;
						legIndex = i;
					}
				}					
				
				if (leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()))
				{
					if (ndx == 22 && !exportOldValue.getCall().isFake())
					{
						sourceOptionLegRecord = leg;
						legIndex = i;
					}
				}
			}

		 		 	
			if(sourceOptionLegRecord != null)
			{
				if (ndx == 20 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()) && sourceOptionLegRecord.side.contains("BUY") && !exportValue.getCall().isFake())
				{
					targetedOptionContract = exportValue.getCall();
				}
				else if (ndx == 20 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()) && sourceOptionLegRecord.side.contains("SELL") && !exportValue.getCall().isFake())
				{
					targetedOptionContract = exportValue.getCall();
				}
				else if (ndx == 22 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()) && sourceOptionLegRecord.side.contains("SELL") && !exportValue.getPut().isFake())
				{
					targetedOptionContract = exportValue.getPut();
				}
				else if (ndx == 22 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()) && sourceOptionLegRecord.side.contains("BUY") && !exportValue.getPut().isFake())
				{
					targetedOptionContract = exportValue.getPut();
				}
				
				boolean isSameSymbolFound = false;
				
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					if(targetedOptionContract != null && leg.optionContract != null && leg.optionContract.getSymbol().equals(targetedOptionContract.getSymbol()))
						isSameSymbolFound = true;
				}
				
				if(isSameSymbolFound)
				{
					NotificationManager.showNotification("Spread leg movement not allowed since leg strike already available in Spread.");
					return;
				}
				
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

				try 
				{
					// A fake target contract leaves legs unchanged, though the tables still
					// repaint below.
					if(targetedOptionContract != null)
					{
						// The source leg record itself is updated in place and put back at its
						// index.
						targetOptionLegRecord = sourceOptionLegRecord;
						targetOptionLegRecord.optionContract = targetedOptionContract;
						
						boolean isOptionAvailable = false;
						
						if(targetedOptionContract != null)
						{
							if(EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(targetedOptionContract.getSymbol()).size() > 0 ||
									TradePositionActivities.getAccountPositionBySymbol(targetedOptionContract.getSymbol()) != null )
								isOptionAvailable = true;
						}

						if(targetOptionLegRecord.side.contains("BUY") && isOptionAvailable)
							targetOptionLegRecord.side = "BUY CLOSE";
						else if(targetOptionLegRecord.side.contains("BUY") && !isOptionAvailable)
							targetOptionLegRecord.side = "BUY OPEN";
						
						if(targetOptionLegRecord.side.contains("SELL") && isOptionAvailable)
							targetOptionLegRecord.side = "SELL CLOSE";
						else if(targetOptionLegRecord.side.contains("SELL") && !isOptionAvailable)
							targetOptionLegRecord.side = "SELL OPEN";
						
						OptionsGridPanel.this.legs.remove(legIndex);
						OptionsGridPanel.this.legs.add(legIndex, targetOptionLegRecord);
						
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_DRAG_DROP, mapper.writeValueAsString(OptionsGridPanel.this.legs));
					}
				} catch (JsonProcessingException e1) {
				}
				
				OptionsGridPanel.this.modelMap.values().stream().forEach((m) -> {m.fireTableDataChanged();});
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) 
		{
		}

		@Override
		public void mouseMoved(MouseEvent e) 
		{
		}
    }

}
