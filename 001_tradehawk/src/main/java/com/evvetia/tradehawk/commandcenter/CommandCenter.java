/*
 * CommandCenter builds and runs the main trading window. main loads settings, starts the message
 * dispatcher, looks up a trader and opens a frame that holds a CommandCenter. The constructor
 * starts background threads, and one of them runs Util.start and then init. init assembles the
 * header, side buttons, module tabs, ticket pane and status bar step by step on the event thread,
 * then loads data and layouts. Once registered with Util.messageDispacher, onNewMessage builds the
 * chart and volatility tabs on first use, switches tabs, adds or removes module tabs and expands
 * the ticket pane, while trading and account layouts travel to and from the server through THAPI
 * and to and from .layout files.
 */
package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.style.StyleId;
import com.alee.managers.style.StyleManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.accountview.HorizontalAccountViewPanel;
import com.evvetia.tradehawk.admin.partneradmin.PartnerAdmin;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.components.motionpanel.MotionPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.components.utilities.ComponentResizer;
import com.evvetia.tradehawk.db.models.LayoutModel;
import com.evvetia.tradehawk.eventlog.EventLogPanel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.responseObjects.LayoutResponse;
import com.evvetia.tradehawk.responseObjects.TraderResponse;
import com.evvetia.tradehawk.settings.SettingsPanel;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.skin.th_bw.THBWSkin;
import com.evvetia.tradehawk.skin.th_light.THLightSkin;
import com.evvetia.tradehawk.stockstats.StatsPanel;
import com.evvetia.tradehawk.stocktape.StockTape;
import com.evvetia.tradehawk.strategies.StrategiesPanel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.WhatIf2;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.ComponentUI;

/**
 * The root content panel of the frame and also a dispatcher listener; its fields hold the module
 * views that init creates and that the layout menu and message handlers reach later.
 */
public class CommandCenter extends WebPanel implements IDispachMessages {

	/**
	 * Trading is added first and Account View second only when visible, so the positions of later
	 * tabs shift with the visibility settings.
	 */
	private WebTabbedPane tabPane;
	/**
	 * Created by getTopPanel during init's Configuring step and loaded only after the layouts,
	 * near the end of init.
	 */
	private StockTape stockTape;
	private TradingWindow tw;
	private AccountViewWindow aw;
	private WebCollapsiblePane collapsiblePane;
	private WhatIf2 whatIf;
	/**
	 * Stays null until the Charts tab is first selected and MSG_LOAD_CHARTS swaps it in for the
	 * placeholder.
	 */
	private THChartPanel chartPanel;
	/**
	 * Stays null until the Volatility tab is first selected and MSG_LOAD_VOLWORKSHOP swaps it in
	 * for the placeholder.
	 */
	private StatsPanel statsPanel;
	private StrategiesPanel strategiesPanel;
	/**
	 * Used for the header drag panel, the wait cursor during lazy tab loads and the exit
	 * confirmation listener.
	 */
	private JFrame theFrame;
	/**
	 * Created by getTopPanel, so the Configuring step must run before the Almost There step calls
	 * its loadData.
	 */
	private HorizontalAccountViewPanel horizontalAccountViewPanel;
	private boolean firstTimeWhatIf = true;
	/**
	 * Refilled from the server each time the layout menu is built for the Trading tab; the Custom
	 * items carry indices into it as action commands, so it must keep the server's order.
	 */
	private ArrayList<LayoutResponse> customLayouts = new ArrayList<>();
	/**
	 * Assigned inside createTicketPanel's try block and later linked to the chart panel in both
	 * directions.
	 */
	private OrderTicketPanel orderTicketPanel;

	public CommandCenter(final JFrame theFrame) {
		// Sets the JVM-wide default time zone and locale before anything else runs, which affects
		// every later use of those defaults in this process.
		TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
		Locale.setDefault(Locale.US);

		if (Util.isDev) {
			// In dev mode WebLaF is asked to keep component work on the event thread, which brings
			// off-thread UI access to light during development.
			WebLookAndFeel.setForceSingleEventsThread(true);
		}
		this.theFrame = theFrame;
		// Util.loadingStatus receives a short text for each start-up stage; init sends the later
		// stages.
		Util.loadingStatus("Start");

		// Util.start runs on its own thread, so the constructor returns before it finishes; init
		// then builds the window on that thread, off the event thread as it requires.
		new Thread() {
			public void run() {
				this.setName("Starting Util");
				long start = System.currentTimeMillis();
				Util.start();
				CommandCenter.this.init();
				// Runs on this background thread after init returns, so the regions added by init
				// are laid out again.
				CommandCenter.this.revalidate();
			}
		}.start();

		new Thread() {
			// Indicator loading runs in parallel with start-up, and nothing in this class waits
			// for it to finish.
			public void run() {
				this.setName("Load Indicators");
				IndicatorUtil.load();
			}
		}.start();
	}

	/**
	 * Start-up order matters: fonts and user settings load first because the dispatcher, the look
	 * and feel and init all read them.
	 */
	public static void main(String[] args) throws UnsupportedLookAndFeelException {

		SystemSettings.loadFonts();

		Util.userSettings.loadSettings();

		// The dispatcher starts before any component exists, so init can register this panel and
		// post messages.
		Util.messageDispacher.start();

		// A 12 point Verdana base font and the default skin are installed first; init may replace
		// both from the user's settings.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);

		WebLookAndFeel.install(DefaultSkin.class);
		TraderResponse rec;

		try {
			// Looks up a fixed trader by email; when a record is found its paper and live ids are
			// stored and paper trading is switched on.
			rec = THAPI.getTraderforEmail("demo.trader@mail.example");
			if (rec != null) {
				Util.paperTraderId = rec.getPpt_id();
				Util.liveTraderId = new Long(rec.getId());
				Util.isPaperTrading = true;
				try {

					String textVal = "demo.trader@mail.example";
					// Guards against a value of two characters or fewer before writing it.
					if (textVal.length() > 2) {
						// FileWriter creates or overwrites email.txt in the working directory.
						BufferedWriter bw = new BufferedWriter(new FileWriter("email.txt"));
						bw.write(textVal);
						bw.close();
					}

				} catch (Exception e1) {
					Util.handleException(e1);
				}

				Util.isPaperTrading = true;
			} else {
				// When no trader is found the user is told, but start-up still goes on and the
				// frame is built.
				JOptionPane.showMessageDialog(null, "User does not exist or invalid credentials");
			}
		} catch (Exception e) {
			Util.handleException(e);
		}

		// The frame is created on the event thread; the CommandCenter constructor returns quickly
		// because its heavy work runs on other threads.
		CoreSwingUtils.invokeLater(new Runnable() {
			public void run() {

				JFrame frame = new JFrame("Command Center");

				CommandCenter cc = new CommandCenter(frame);
				frame.add(cc);

				frame.setSize(900, 700);
				// Unless "OS Windows Style" is on, the frame has no native decorations, so resizing
				// comes from ComponentResizer and dragging from the header MotionPanel.
				frame.setUndecorated(!Util.userSettings.getCommandCenterSettings().isUseNativeWindows());
				// Opens maximised, so the 900 by 700 size only applies once the window is
				// restored.
				frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
				// Closing is left to the exit-confirm listener that init adds.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.setVisible(true);

				// this is how you make a frame resizable.
				ComponentResizer cr = new ComponentResizer();
				cr.registerComponent(frame);

			}
		});
	}

	/**
	 * Returns a new panel holding an indeterminate progress bar whose painted text shows the
	 * loading message instead of a percentage.
	 */
	private static WebPanel loadingScreen() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		JProgressBar progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(true);
		progressBar.setString("Tradehawk is loading...");
		p.add(progressBar);

		return p;

	}

	/**
	 * Every invokeAndWait step blocks until its runnable has run, so the steps happen in the order
	 * written. A failing step goes to Util.handleException and init carries on, which can leave
	 * later fields null.
	 */
	public void init() {

		long start = System.currentTimeMillis();
		// start2 marks the beginning of the whole start-up and is printed as the total at the end.
		long start2 = System.currentTimeMillis();
		try {
			// Option series load on a separate thread: the grid symbol if one is set, SPY in every
			// case, and SPX only when live trading.
			new Thread() {
				public void run() {
					try {
						this.setName("Cache pre loader");
						if (Util.userSettings.optionGridSettings.getGridSymbol() != null && Util.userSettings.optionGridSettings.getGridSymbol().length() > 0) {

							Util.loadOptionSeries(Util.userSettings.optionGridSettings.getGridSymbol());
						}
						Util.loadOptionSeries("SPY");

						if (!Util.isPaperTrading) {
							Util.loadOptionSeries("SPX");
						}

					} catch (Exception e) {
						Util.handleException(e);
					}
				}

			}.start();

			Util.loadingStatus("Initializing command center");

			// Fonts and theme are handed to the event thread before the first invokeAndWait, and
			// the event thread runs work in order, so the skin is in place before any header
			// component is built.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					System.currentTimeMillis();
					
					// Maps the setting case-insensitively: Very Small is 8, Small is 10, Medium is
					// 12, Large is 14 and Extra Large is 16; a null or unknown value keeps 12, so
					// "large" becomes 14.
					int size = 12;

					if (Util.userSettings.getCommandCenterSettings().getFontSize() != null) {
						if (Util.userSettings.getCommandCenterSettings().getFontSize().equalsIgnoreCase("Very Small")) {
							size = 8;
						}
						if (Util.userSettings.getCommandCenterSettings().getFontSize().equalsIgnoreCase("Small")) {
							size = 10;
						}
						if (Util.userSettings.getCommandCenterSettings().getFontSize().equalsIgnoreCase("Medium")) {
							size = 12;
						}
						if (Util.userSettings.getCommandCenterSettings().getFontSize().equalsIgnoreCase("Large")) {
							size = 14;
						}
						if (Util.userSettings.getCommandCenterSettings().getFontSize().equalsIgnoreCase("Extra Large")) {
							size = 16;
						}
					}
					WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, size);
					WebLookAndFeel.globalWindowFont = new Font("Verdana", Font.PLAIN, size);
				

					// Theme 1 is the light skin and theme 2 the black and white skin; any other
					// value falls back to the default skin. Each branch installs the look and
					// feel, sets the StyleManager skin and switches ComponentFactory's colours so
					// that factory-made components match.
					if (Util.userSettings.getCommandCenterSettings() != null) {
						if (Util.userSettings.getCommandCenterSettings().getTheme() == 1) {
							WebLookAndFeel.install(THLightSkin.class);
							StyleManager.setSkin(new THLightSkin());
							ComponentFactory.setLightTheme();
						} else if (Util.userSettings.getCommandCenterSettings().getTheme() == 2) {
							WebLookAndFeel.install(THBWSkin.class);
							StyleManager.setSkin(new THBWSkin());
							ComponentFactory.setBWTheme();
						} else {
							WebLookAndFeel.install(DefaultSkin.class);
							StyleManager.setSkin(new DefaultSkin());
							ComponentFactory.setDarkTheme();
						}

					}
				}
			});

		} catch (Exception e) {
			Util.handleException(e);
		}

		Util.loadingStatus("Configuring");
		start = System.currentTimeMillis();
		try {
			// Builds the header and left button column first, because getTopPanel creates
			// stockTape and horizontalAccountViewPanel for later steps; tabPane is created here
			// but only placed in CENTER during the Almost There step.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					CommandCenter.this.setStyleId(DefaultStyles.headerpanel);

					CommandCenter.this.setLayout(new BorderLayout());
					CommandCenter.this.add(getTopPanel(), BorderLayout.NORTH);
					CommandCenter.this.add(getLeftPanel(), BorderLayout.WEST);
					tabPane = new WebTabbedPane();
					tabPane.putClientProperty("styleId", StyleId.tabbedpaneEqual);

				}
			});
		} catch (InvocationTargetException | InterruptedException e2) {
			Util.handleException(e2);
		}

		Util.loadingStatus("Loading Trading View");
		start = System.currentTimeMillis();
		// TradingWindow is constructed on init's thread; only adding its window to the tabs
		// happens on the event thread.
		tw = new TradingWindow();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tabPane.add("Trading", tw.getWindow());
				}
			});

		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Account View");
		start = System.currentTimeMillis();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The account window is created even when hidden, so loadLayouts can fill it
					// and MSG_MODULES_CHANGED can add its tab later.
					aw = new AccountViewWindow();
					if (Util.userSettings.getCommandCenterSettings().isAccountsVisible()) {
						tabPane.add("Account View", aw.getWindow());
					}

				}
			});

		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading What-if");
		start = System.currentTimeMillis();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {

					// Created whether or not its tab is shown, for the same reason as the account
					// window.
					whatIf = new WhatIf2();

				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Chart");
		start = System.currentTimeMillis();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Volatility Workshop");
		start = System.currentTimeMillis();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Strategies");
		start = System.currentTimeMillis();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {

					// Created whether or not its tab is shown, so the modules-changed handler can
					// add it later.
					strategiesPanel = new StrategiesPanel();

				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Trade Ticket");
		try {
			// The ticket step builds the south region, which holds the collapsible ticket pane
			// above the status bar.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The ticket pane and the status bar below it share the SOUTH region.
					WebPanel south = ComponentFactory.getWebPanel();
					south.setLayout(new BorderLayout());
					south.add(createTicketPanel(), BorderLayout.CENTER);
					south.add(getBottomPanel(), BorderLayout.SOUTH);
					CommandCenter.this.add(south, BorderLayout.SOUTH);
				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Almost There");
		start = System.currentTimeMillis();

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {

					// Tabs follow the order Trading, Account View, What if, Charts, Volatility,
					// Strategies and Admin, each added only when enabled; Charts and Volatility
					// start as empty placeholders that are replaced on first selection.
					if (Util.userSettings.getCommandCenterSettings().isWhatIfVisible()) {
						tabPane.add("What if", whatIf);
					}
					if (Util.userSettings.getCommandCenterSettings().isChartsVisible()) {
						tabPane.add("Charts", ComponentFactory.getWebPanel());
					}
					if (Util.userSettings.getCommandCenterSettings().isVolatilityVisible()) {
						tabPane.add("Volatility", ComponentFactory.getWebPanel());
					}
					if (Util.userSettings.getCommandCenterSettings().isStrategiesVisible()) {
						tabPane.add("Strategies", strategiesPanel);
					}

					if (Util.isAdmin) {
						tabPane.add("Admin", new PartnerAdmin());
					}

					// Tab titles use 16 plus SystemSettings.fontIncrement, so an increment of 2
					// gives 18 point titles; this runs after all tabs are added and again in the
					// modules-changed handler.
					for (int i = 0; i < tabPane.getTabCount(); i++) {
						tabPane.getTab(i).setFontSize(16 + SystemSettings.fontIncrement);
					}

					CommandCenter.this.add(tabPane, BorderLayout.CENTER);
					horizontalAccountViewPanel.loadData();
				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		Util.loadingStatus("Loading Data");

		// Trading data loads on init's thread after the tab pane is shown.
		tw.loadData();

		// The analytics event is chosen by position 0 to 5, not by title; the lazy loading below
		// is chosen by title.
		tabPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				if (tabPane.getSelectedIndex() == 0) {
					Util.mixPanelInterface.addEvent("Trading");
				} else if (tabPane.getSelectedIndex() == 1) {
					Util.mixPanelInterface.addEvent("Account View");
				} else if (tabPane.getSelectedIndex() == 2) {
					Util.mixPanelInterface.addEvent("What If");
				} else if (tabPane.getSelectedIndex() == 3) {
					Util.mixPanelInterface.addEvent("Charts");
				} else if (tabPane.getSelectedIndex() == 4) {
					Util.mixPanelInterface.addEvent("Volatility");
				} else if (tabPane.getSelectedIndex() == 5) {
					Util.mixPanelInterface.addEvent("Strategies");
				}

				if (tabPane.getTitleAt(tabPane.getSelectedIndex()).equalsIgnoreCase("Charts")) {

					// The first selection posts a load message carrying the tab index, and
					// onNewMessage replaces the placeholder at that index; the shared Util flag
					// stops the message from being posted a second time.
					if (Util.firstTimeCharts) {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_LOAD_CHARTS, String.valueOf(tabPane.getSelectedIndex()));
					}
					Util.firstTimeCharts = false;
				} else if (tabPane.getTitleAt(tabPane.getSelectedIndex()).equalsIgnoreCase("Volatility")) {
					if (Util.firstTimeVolatility) {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_LOAD_VOLWORKSHOP, String.valueOf(tabPane.getSelectedIndex()));
					}
					Util.firstTimeVolatility = false;

				}

			}
		});

		if (Util.isPaperTrading) {
			Util.mixPanelInterface.addEvent("LogInPaper");
		} else {
			Util.mixPanelInterface.addEvent("LogInLive");
		}

		Util.loadingStatus("Loading layout");
		start = System.currentTimeMillis();
		try

		{
			// Applies the server-saved layouts and then loads the stock tape, both on the event
			// thread, after the trading data load has started.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					loadLayouts();

					stockTape.loadData();
				}
			});
		} catch (Exception e) {
			Util.handleException(e);

		}

		// Registers only once the views exist, so messages posted before this point never reach
		// this panel.
		Util.messageDispacher.addListener(this);
		// The saved language (set by Util.start) reaches the texts built above as a switch does.
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_LANGUAGE_CHANGED, null);
		// Publishes this panel through Util.cs for use by other code.
		Util.cs = this;

		// Set only once start-up is complete.
		Util.shouldSaveSettings = true;

		theFrame.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Only Yes exits the JVM; No, Cancel or closing the dialog return and leave the
				// window open, because the frame's default close operation does nothing.
				if (JOptionPane.showConfirmDialog(CommandCenter.this, "Exit " + Util.systemName + "?") == JOptionPane.YES_OPTION) {
					System.exit(0);

				} else {
					return;
				}

			}

			@Override
			public void windowClosed(WindowEvent e) {

			}

			@Override
			public void windowIconified(WindowEvent e) {

			}

			@Override
			public void windowDeiconified(WindowEvent e) {

			}

			@Override
			public void windowActivated(WindowEvent e) {

			}

			@Override
			public void windowDeactivated(WindowEvent e) {

			}

		});

		new Thread() {
			public void run() {
				this.setName("Market data initial load");
				// The loaded flag is set before the streamer subscription starts; the system
				// monitor starts after the subscription call returns.
				Util.hasCommandCenterLoaded = true;
				Util.theClient.streamerSubscribe();

				Util.startSystemMonitor();

			}
		}.start();

		// The welcome screen shows only when neither Util.isTraderOasis nor Util.isSigma is true
		// and the user setting asks for it.
		if (!Util.isTraderOasis() && !Util.isSigma()) {
			if (Util.userSettings.getCommandCenterSettings().isShowWelcomeScreen()) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					public void run() {
						HelpPanel h = new HelpPanel();
						h.show();

					}
				});
			}
		}
		System.out.println("Total start up time ------- " + (System.currentTimeMillis() - start2));
	}

	/**
	 * Fetches the trader's saved layouts and applies only those named User, ignoring case: tab id
	 * 1 goes to the trading window and tab id 2 to the account window. Each window gets the bytes,
	 * switches to the User layout and keeps the record id so that saveLayouts writes the same
	 * record. If several User records share a tab id, the last one wins.
	 */
	public void loadLayouts() {
		LayoutResponse[] layouts = THAPI.getLayoutForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		for (LayoutResponse l : layouts) {
			if (l.getLayoutName().equalsIgnoreCase("User")) {
				if (l.getTabId().equalsIgnoreCase("1")) {
					tw.setSavedLayout(l.getLayout());
					tw.setLayout("User");
					tw.setLayoutId(Long.valueOf(l.getId()));
				}
				if (l.getTabId().equalsIgnoreCase("2")) {
					aw.setSavedLayout(l.getLayout());
					aw.setLayout("User");
					aw.setLayoutId(Long.valueOf(l.getId()));
				}
			}
		}
	}

	/**
	 * Sends the current layout bytes of both windows to the server as default User records, with
	 * tab ids 1 and 2 and the ids kept by loadLayouts.
	 */
	public void saveLayouts() {

		byte[] twLayout = tw.getCurrentLayout();
		byte[] awLayout = aw.getCurrentLayout();
		// save trading
		LayoutModel layoutm = new LayoutModel();
		layoutm.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		layoutm.setLayoutName("User");
		layoutm.setLayout(twLayout);
		layoutm.setTabId(1);
		layoutm.setIsDefault(true);
		layoutm.setId(tw.getLayoutId());
		int cresult = THAPI.createLayout(layoutm);
		// save account
		layoutm = new LayoutModel();
		layoutm.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		layoutm.setLayoutName("User");
		layoutm.setLayout(awLayout);
		layoutm.setIsDefault(true);
		layoutm.setId(aw.getLayoutId());
		layoutm.setTabId(2);
		cresult = THAPI.createLayout(layoutm);

	}

	/**
	 * Right-aligned status bar of labels followed by 5 pixel gaps and the shared Util components,
	 * which show whatever values other code writes into them.
	 */
	private WebPanel getBottomPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// WebPanel's varargs add places these components in the order listed.
		p.add(ComponentFactory.getSimpleLabel("MarketData"), Box.createHorizontalStrut(5), Util.marketData, ComponentFactory.getSimpleLabel("Net"),
				Box.createHorizontalStrut(5), Util.net, Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Memory Total"), Box.createHorizontalStrut(5),
				Util.totalMem, Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Free "), Box.createHorizontalStrut(5), Util.availableMem);

		return p;
	}

	/**
	 * Builds the WEST column with three buttons stacked at its bottom; icons come from the current
	 * theme's folder, so this must run after the theme is installed.
	 */
	private WebPanel getLeftPanel() {

		WebPanel left = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		WebPanel bottomLeft = new WebPanel(DefaultStyles.headerpanel, new VerticalFlowLayout(40, 20, true, false));
		left.add(bottomLeft, BorderLayout.SOUTH);

		ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/grid.png"));

		WebButton layouts = new WebButton(DefaultStyles.header_panelbutton);
		layouts.setIcon(icon);

		// The menu is rebuilt on every click, so its items match the selected tab and the server's
		// current records.
		layouts.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.mixPanelInterface.addEvent("layout_clicked");
				WebPopupMenu menu = new WebPopupMenu();
				WebMenuItem unlock = ComponentFactory.getWebMenuItem("Unlock Layout");
				unlock.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Unlock and lock act on both windows at once, whichever tab is selected.
						tw.freezeLayout(false);
						aw.freezeLayout(false);

					}
				});

				menu.add(unlock);

				WebMenuItem lock = ComponentFactory.getWebMenuItem("Lock Layout");
				lock.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						tw.freezeLayout(true);
						aw.freezeLayout(true);
					}
				});
				menu.add(lock);
				menu.addSeparator();

				WebMenu l = ComponentFactory.getWebMenu("Layouts");

				// The layout list comes from the selected tab; for any tab other than Trading or
				// Account View the Layouts submenu stays empty.
				ArrayList<String> strlayouts = null;
				if (tabPane.getTitleAt(tabPane.getSelectedIndex()).contentEquals("Trading")) {
					strlayouts = tw.getLayouts();
				}
				if (tabPane.getTitleAt(tabPane.getSelectedIndex()).contentEquals("Account View")) {
					strlayouts = aw.getLayouts();
				}
				if (strlayouts != null) {
					for (String s : strlayouts) {
						// A separator is placed before the User entry, setting it apart from the
						// entries listed before it.
						if (s.equalsIgnoreCase("User")) {
							l.addSeparator();
						}
						WebMenuItem item2 = new WebMenuItem(s);
						item2.setActionCommand(s);
						l.add(item2);
						item2.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Each item carries its layout name as its action command and
								// applies it to whichever of the two tabs is selected at click
								// time.
								if (tabPane.getTitleAt(tabPane.getSelectedIndex()).contentEquals("Trading")) {
									tw.setLayout(e.getActionCommand());
								}
								if (tabPane.getTitleAt(tabPane.getSelectedIndex()).contentEquals("Account View")) {
									aw.setLayout(e.getActionCommand());
								}
							}
						});
					}
				}

				menu.add(l);

				// The Custom submenu and the file items appear only on the Trading tab, because
				// every one of them reads or writes tw's layout.
				if (tabPane.getTitleAt(tabPane.getSelectedIndex()).contentEquals("Trading")) {
					menu.addSeparator();
					WebMenu custom = ComponentFactory.getWebMenu("Custom");
					menu.add(custom);

					WebMenuItem i = ComponentFactory.getWebMenuItem("Save new");
					i.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// A cancelled dialog returns null and saves nothing; any other text,
							// even empty, is saved as a new record with no id, tab 1 and not
							// default.
							String name = WebOptionPane.showInputDialog("Please enter a name for this layout");
							if (name != null) {

								byte[] twLayout = tw.getCurrentLayout();
								LayoutModel layoutm = new LayoutModel();
								layoutm.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
								layoutm.setLayoutName(name);
								layoutm.setLayout(twLayout);
								layoutm.setTabId(1);
								layoutm.setIsDefault(false);
								layoutm.setId(null);
								THAPI.createLayout(layoutm);
							}
						}
					});
					custom.add(i);
					custom.addSeparator();

					// Queries the server each time the menu opens; every record is copied into
					// customLayouts so that the list indices match the array, but User records get
					// no submenu.
					LayoutResponse[] layouts = THAPI.getLayoutForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
					customLayouts.clear();
					if (layouts != null) {

						for (int ndx = 0; ndx < layouts.length; ndx++) {
							LayoutResponse r = layouts[ndx];
							customLayouts.add(r);
							if (!r.getLayoutName().equalsIgnoreCase("User")) {
								WebMenu m = ComponentFactory.getWebMenu(r.getLayoutName());
								i = ComponentFactory.getWebMenuItem("Load");
								// The index is stored as text; for records User, Swing and Scalp,
								// the Swing items carry "1" and the Scalp items carry "2".
								i.setActionCommand(String.valueOf(ndx));
								i.addActionListener(new ActionListener() {

									@Override
									public void actionPerformed(ActionEvent e) {

										int ndx = Integer.valueOf(e.getActionCommand());
										// Loading a custom layout goes through the same
										// setSavedLayout and loadFromFile path as a file import.
										tw.setSavedLayout(customLayouts.get(ndx).getLayout());
										tw.loadFromFile();
									}
								});
								m.add(i);
								m.addSeparator();

								i = ComponentFactory.getWebMenuItem("Rename");
								i.setActionCommand(String.valueOf(ndx));
								i.addActionListener(new ActionListener() {

									@Override
									public void actionPerformed(ActionEvent e) {

										// Renaming resends the stored bytes, trader, tab and id
										// under the new name; the window's current arrangement is
										// not sent.
										String name = WebOptionPane.showInputDialog("Please enter a new name for this layout");
										if (name != null) {
											int ndx = Integer.valueOf(e.getActionCommand());
											byte[] twLayout = tw.getCurrentLayout();
											LayoutResponse data = customLayouts.get(ndx);
											LayoutModel layoutm = new LayoutModel();
											layoutm.setTraderId(Long.valueOf(data.getTraderId()));
											layoutm.setLayoutName(name);
											layoutm.setLayout(data.getLayout());
											layoutm.setTabId(Integer.valueOf(data.getTabId()));
											layoutm.setIsDefault(false);
											layoutm.setId(Long.valueOf(data.getId()));
											THAPI.createLayout(layoutm);
										}
									}
								});
								m.add(i);

								i = ComponentFactory.getWebMenuItem("Update");
								i.setActionCommand(String.valueOf(ndx));
								i.addActionListener(new ActionListener() {

									@Override
									public void actionPerformed(ActionEvent e) {

										// Update overwrites the stored bytes with the current
										// trading arrangement and keeps the name and id.
										int ndx = Integer.valueOf(e.getActionCommand());
										byte[] twLayout = tw.getCurrentLayout();

										LayoutResponse data = customLayouts.get(ndx);
										LayoutModel layoutm = new LayoutModel();
										layoutm.setTraderId(Long.valueOf(data.getTraderId()));
										layoutm.setLayoutName(data.getLayoutName());
										layoutm.setLayout(twLayout);
										layoutm.setTabId(Integer.valueOf(data.getTabId()));
										layoutm.setIsDefault(false);
										layoutm.setId(Long.valueOf(data.getId()));
										THAPI.createLayout(layoutm);
									}
								});
								m.add(i);

								i = ComponentFactory.getWebMenuItem("Delete");
								i.setActionCommand(String.valueOf(ndx));
								i.addActionListener(new ActionListener() {

									@Override
									public void actionPerformed(ActionEvent e) {
										int ndx = Integer.valueOf(e.getActionCommand());

										// Deletion asks for confirmation with the layout's name;
										// the open menu is not changed, and the entry disappears
										// the next time the menu is built.
										if (WebOptionPane.showConfirmDialog(null, "Delete " + customLayouts.get(ndx).getLayoutName()) == WebOptionPane.YES_OPTION) {

											THAPI.deleteLayout(Integer.valueOf(customLayouts.get(ndx).getId()));
										}

									}
								});
								m.add(i);

								custom.add(m);
							}
						}
					}
					menu.addSeparator();

					i = ComponentFactory.getWebMenuItem("Load from file");
					i.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							importLayout();

						}
					});
					menu.add(i);
					i = ComponentFactory.getWebMenuItem("Save to file");
					i.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							exportLayout();

						}
					});
					menu.add(i);
				}

				// The button sits at the bottom of the window, so the menu opens above it.
				menu.showAbove(layouts);
			}

		});

		bottomLeft.add(layouts);

		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		WebButton support = new WebButton(DefaultStyles.header_panelbutton);
		support.setIcon(icon);

		bottomLeft.add(support);

		support.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					Util.mixPanelInterface.addEvent("support_clicked");
					// Desktop.browse opens the support page in the system browser; I/O and URI
					// syntax errors go to Util.handleException.
					Desktop.getDesktop().browse(new URI("https://support.example/feedback"));
				} catch (IOException ex) {
					Util.handleException(ex);
				} catch (URISyntaxException ex) {
					Util.handleException(ex);
				}
			}
		});

		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/settings.png"));
		WebButton settings = new WebButton(DefaultStyles.header_panelbutton);
		settings.setIcon(icon);

		settings.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.mixPanelInterface.addEvent("settings_clicked");
				// A new pop-over and SettingsPanel are built on each click.
				WebPopOver popOver = new WebPopOver(CommandCenter.this);
				WebPanel pp = new SettingsPanel(popOver);
				popOver.add(pp);
				// Staying open on focus loss keeps the panel up while dialogs or other windows
				// take focus.
				popOver.setCloseOnFocusLoss(false);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				// The root pane takes the theme's background colour and is made opaque, so the
				// pop-over matches the current skin.
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(settings, PopOverDirection.right);
			}
		});

		bottomLeft.add(settings);

		return left;
	}

	/**
	 * Imports into the trading window only: the first chosen file's bytes become tw's saved layout
	 * and are applied at once.
	 */
	public void importLayout() {

		// displaying file chooser
		WebFileChooser fileChooser = new WebFileChooser();
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));

		// The filter only shows files ending in .layout; it does not check their content.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Layout Files", "layout");
		fileChooser.setFileFilter(filter);

		int result = fileChooser.showOpenDialog(this);

		String message = "";

		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			// selected a file.
			File[] selectedFiles = fileChooser.getSelectedFiles();
			if (selectedFiles != null && selectedFiles.length > 0) {
				try {
					// The whole file is read into memory and handed to the window unchanged.
					byte[] data = java.nio.file.Files.readAllBytes(selectedFiles[0].toPath());
					tw.setSavedLayout(data);
					tw.loadFromFile();
				} catch (Exception e) {
					Util.handleException(e);
					message = "An error occured.  The data was not imported.";
					NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
					return;
				}
			} else {
				return;
			}
			// Success is reported only when a file was selected and read.
			message = "Layout imported successfully.  " + selectedFiles[0];
			NotificationManager.showNotification(null, message);
			break;
		case JFileChooser.CANCEL_OPTION:
			// cancel was pressed.
			return;
		// Any other chooser result, such as JFileChooser.ERROR_OPTION, is reported as a failed
		// import.
		default:
			message = "An error occured.  The data was not imported.";
			NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
			break;
		}

	}

	/**
	 * Writes the trading window's current layout bytes to the chosen file. Nothing adds an
	 * extension, so a name typed without .layout is saved as typed and will not appear under the
	 * import filter.
	 */
	public void exportLayout() {
		// displaying file chooser
		WebFileChooser fileChooser = new WebFileChooser();
		fileChooser.setSelectedFile(new File("myLayout.layout"));
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		int result = fileChooser.showSaveDialog(this);

		String message = "";

		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			File[] selectedFiles = fileChooser.getSelectedFiles();
			if (selectedFiles != null && selectedFiles.length > 0) {
				try {
					byte[] data = tw.getCurrentLayout();
					// FileOutputStream replaces an existing file without asking;
					// try-with-resources closes it even when a write fails.
					try (OutputStream outputStream = new FileOutputStream(selectedFiles[0])) {
						for (byte b : data) {
							outputStream.write(b);
						}
					}
				} catch (Exception e) {
					Util.handleException(e);
					message = "An error occured.  The data was not exported.";
					NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
					return;
				}
			} else {
				return;
			}
			// selected a file.
			message = "Layout exported successfully.  " + selectedFiles[0];
			NotificationManager.showNotification(null, message);
			break;
		case JFileChooser.CANCEL_OPTION:
			// cancel was pressed.
			return;
		// Any other chooser result is reported as a failed export.
		default:
			message = "An error occured.  The data was not exported.";
			NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
			break;
		}

	}

	/**
	 * Has side effects beyond its return value: it assigns stockTape and
	 * horizontalAccountViewPanel. If building throws, the error goes to Util.handleException and
	 * the partly filled panel is returned.
	 */
	private WebPanel getTopPanel() {
		stockTape = new StockTape();
		WebPanel top = new WebPanel(DefaultStyles.testpanel, new HorizontalFlowLayout(0, true));
		try {
			ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/tradehawk-gray.png"));
			WebLabel label = new WebLabel();
			label.setIcon(icon);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);

			// The content column stacks the draggable header, which holds the stock tape, above
			// the account summary strip.
			WebPanel contentPanel = new WebPanel(new VerticalFlowLayout(true, false));
			top.add(contentPanel);

			// the header panel also lets the undecorated frame be dragged
			JPanel header = new MotionPanel(theFrame, this);
			contentPanel.add(header);
			header.add(stockTape);

			// add the account panel
			horizontalAccountViewPanel = new HorizontalAccountViewPanel();

			contentPanel.add(horizontalAccountViewPanel);

		} catch (Exception e) {
			Util.handleException(e);
		}

		return top;
	}

	public TradingWindow getTw() {
		return tw;
	}

	/**
	 * Replaces only the reference used by the layout menu and message handlers; the component
	 * shown in the Trading tab is not swapped.
	 */
	public void setTw(TradingWindow tw) {
		this.tw = tw;
	}

	public AccountViewWindow getAw() {
		return aw;
	}

	public void setAw(AccountViewWindow aw) {
		this.aw = aw;
	}

	/**
	 * The pane is titled Trading, has its header on top, is limited to 250 pixels and animates; it
	 * starts expanded.
	 */
	private Component createTicketPanel() {
		WebPanel content = ComponentFactory.getWebPanel();

		content.setBorder(BorderFactory.createEmptyBorder());
		collapsiblePane = new WebCollapsiblePane(content);
		collapsiblePane.setStyleId(DefaultStyles.thcollapsiblepane);
		collapsiblePane.setTitle("Trading");
		collapsiblePane.setHeaderPosition(BoxOrientation.top);
		collapsiblePane.setMaximumHeight(250);
		collapsiblePane.setAnimated(true);

		content.setLayout(new BorderLayout());

		try {
			orderTicketPanel = new OrderTicketPanel(true);

			EventLogPanel eventLog = new EventLogPanel();
			// The event log's scroll pane asks for 200 pixels of height.
			eventLog.getScrollPane().setPreferredHeight(200);
			// The event log sits on the left and the order ticket on the right. A resize weight of
			// 0.5 gives each side half of any extra width, and continuous layout redraws while the
			// divider is dragged.
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, eventLog.getScrollPane(), orderTicketPanel);
			splitPane.setResizeWeight(0.5);
			splitPane.setContinuousLayout(true);

			content.add(splitPane, BorderLayout.NORTH);

		} catch (Exception e) {
			// If the ticket or log fails to build, the pane still returns with an empty body and
			// orderTicketPanel may stay null.
			Util.handleException(e);
		}

		// A 10 pixel strut on the east edge.
		content.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		collapsiblePane.setExpanded(true);
		return collapsiblePane;
	}

	/**
	 * Called by the dispatcher for every message; each branch hands its Swing work to the event
	 * thread, and message types with no branch are ignored.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {

		if (item.getMsg() == MessageDispacherMessageType.MSG_HELP_SETTINGS_CHANGED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {

					tw.updateHelpIcons();

				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_LOAD_VOLWORKSHOP) {
			// Wait cursor, build and cursor reset are three separate runnables handed over in that
			// order, so the default cursor comes back only after the stats panel has been swapped
			// in.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					theFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {

					statsPanel = new StatsPanel();

					// The message data is the tab index posted by the change listener, and the
					// placeholder at that index is replaced.
					tabPane.setComponentAt(Integer.valueOf(item.getData()), statsPanel);

				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {

					theFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_LOAD_CHARTS) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					theFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					chartPanel = new THChartPanel();

					tabPane.setComponentAt(Integer.valueOf(item.getData()), chartPanel);

					// Ticket and chart are linked in both directions before the chart loads its
					// data.
					orderTicketPanel.setTheChart(chartPanel);
					chartPanel.setChartTicketPanel(orderTicketPanel);

					chartPanel.loadData();

				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {

					theFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_FROM_TICKET) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					// Both what-if messages select index 2, the third tab, which holds What if
					// when Account View is also shown.
					tabPane.setSelectedIndex(2);
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_GROUP) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					tabPane.setSelectedIndex(2);
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_TOWER) {
			// The send-to menus pass {symbol, quantity}; the tower opens in its own frame for the
			// symbol, as the watch list's "Send to Tower (beta)" item opens it.
			String symbol = JsonParser.parseString(item.getData()).getAsJsonObject().get("symbol").getAsString();
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				ChartTower t = new ChartTower();
				t.load(symbol);
				t.setParent(ComponentFactory.createFrame(Util.getContractName(symbol), t));
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_LANGUAGE_CHANGED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					// Passes this panel's direct child components to languageUtil, which is where
					// the translated texts get applied.
					Util.languageUtil.getAllComponents(getComponents());
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_MODULES_CHANGED) {
			// Each module tab is added or removed to match its setting; added tabs go after the
			// existing ones, so a module shown again can end up at a different position than at
			// start-up.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					if (Util.userSettings.getCommandCenterSettings().isAccountsVisible()) {
						// A lookup result of -1 means the tab is absent, so a tab is added only
						// when missing and removed only when present.
						if (tabPane.indexOfComponent(aw.getWindow()) == -1) {
							tabPane.add(aw.getWindow(), Util.languageUtil.getString("Account View"));
						}
					} else {
						if (tabPane.indexOfComponent(aw.getWindow()) != -1) {
							tabPane.remove(aw.getWindow());
						}
					}

					if (Util.userSettings.getCommandCenterSettings().isWhatIfVisible()) {
						if (tabPane.indexOfComponent(whatIf) == -1) {
							tabPane.add(whatIf, Util.languageUtil.getString("What if"));
						}
					} else {
						if (tabPane.indexOfComponent(whatIf) != -1) {
							tabPane.remove(whatIf);
						}
					}

					if (Util.userSettings.getCommandCenterSettings().isChartsVisible()) {
						// chartPanel and statsPanel are null until their tabs have first been
						// opened; until then their placeholder tabs are found by title.
						if (indexOfModuleTab(chartPanel, "Charts") == -1) {
							// A chart panel that has never been opened is shown again as a fresh
							// placeholder titled in the current language.
							tabPane.add(chartPanel != null ? chartPanel : ComponentFactory.getWebPanel(), Util.languageUtil.getString("Charts"));
						}
					} else {
						int ndx = indexOfModuleTab(chartPanel, "Charts");
						if (ndx != -1) {
							tabPane.removeTabAt(ndx);
						}
					}
					if (Util.userSettings.getCommandCenterSettings().isVolatilityVisible()) {
						if (indexOfModuleTab(statsPanel, "Volatility") == -1) {
							tabPane.add(statsPanel != null ? statsPanel : ComponentFactory.getWebPanel(), Util.languageUtil.getString("Volatility"));
						}
					} else {
						int ndx = indexOfModuleTab(statsPanel, "Volatility");
						if (ndx != -1) {
							tabPane.removeTabAt(ndx);
						}
					}

					if (Util.userSettings.getCommandCenterSettings().isStrategiesVisible()) {
						if (tabPane.indexOfComponent(strategiesPanel) == -1) {
							tabPane.add(strategiesPanel, Util.languageUtil.getString("Strategies"));
						}

					} else {
						if (tabPane.indexOfComponent(strategiesPanel) != -1) {
							tabPane.remove(strategiesPanel);
						}
					}

					// Titles are resized after the changes because newly added tabs do not yet
					// have the enlarged font.
					for (int i = 0; i < tabPane.getTabCount(); i++) {
						tabPane.getTab(i).setFontSize(16 + SystemSettings.fontIncrement);
					}
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS
				|| item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET || item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET
				|| item.getMsg() == MessageDispacherMessageType.MSG_ROOMCHAT_SEND_MULTIORDER || item.getMsg() == MessageDispacherMessageType.MSG_ROOMCHAT_SEND_SIMPLEORDER
				|| item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG || item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG
				|| item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT || item.getMsg() == MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR || item.getMsg() == MessageDispacherMessageType.MSG_CHG_CUSTOM_SPREAD_EDITOR
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET || item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL || item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL || item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET
				|| item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET || item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET
				|| item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST || item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT
				|| item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_ROLL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL || item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL || MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_SEND_MULTI_TO_ROLL == item.getMsg()
				|| MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg() || MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg()) {

			// Every listed message routes an order or a symbol to the ticket, so a collapsed
			// ticket pane is expanded to show it; an expanded pane is left alone.
			if (!collapsiblePane.isExpanded()) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					public void run() {
						collapsiblePane.expand();
					}
				});
			}
		}

	}

	/**
	 * Finds a module's tab by component once the panel exists; before that it scans titles and
	 * matches, ignoring case, either the English title or the languageUtil string for it. It
	 * returns -1 when nothing matches.
	 */
	private int indexOfModuleTab(Component panel, String title) {
		if (panel != null) {
			return tabPane.indexOfComponent(panel);
		}
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			String t = tabPane.getTitleAt(i);
			// String.valueOf turns a null translation into the text null, so a missing entry does
			// not throw here.
			if (t.equalsIgnoreCase(title) || t.equalsIgnoreCase(String.valueOf(Util.languageUtil.getString(title)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Exposes the UI delegate from the superclass's getUI under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}


}
