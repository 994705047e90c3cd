/*
 * Builds a two-column price ladder for one symbol or a multi-leg spread: a green-tinted buy plot
 * and a red-tinted sell plot share one vertical price range, and a click on either side becomes a
 * buy or sell order, an edit pop-over for an existing order, or an OCO/OT-OCO bracket preview.
 * Market-data callbacks (onQuote, onTrade, onSummary) update the bid, ask, last, high, low, open
 * and close fields and then redraw the bid/ask labels, volume-at-price bars, P&L and axis price
 * flags through the Swing event thread. Dispatcher messages about orders and positions rebuild the
 * open-order labels and the position figures. A range change on either plot is copied to the other
 * by chart change listeners and, once setUpForCharting has linked a THChart, forwarded to that
 * chart. load or loadSpread sets the symbol and the subscription that every callback filters on,
 * and unsubscribe undoes the registrations made by the constructor and the loads.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.THChart;
import com.evvetia.tradehawk.charts.components.YCrossHairMarker;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeriesCollection;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.OSpreadUtils;
import java.awt.FlowLayout;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.PriceVolumeData;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.EvvetiaTimeAndSalesVolume;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.text.ParseException;
import javax.swing.SwingUtilities;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.text.NumberFormat;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.text.TextUtilities;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import java.awt.BasicStroke;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.Layer;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import java.text.DateFormat;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.data.xy.XYSeries;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
import org.jfree.chart.plot.ValueMarker;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import java.awt.Component;
import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import javax.swing.plaf.ComponentUI;
import org.jfree.chart.annotations.XYBoxAnnotation;
import com.evvetia.tradehawk.orderpanel.DetailsPanel.CirclePanel;

/**
 * Chart panel that shows one equity or option symbol, or a multi-leg spread, and keeps a
 * market-data subscription for whatever is currently loaded. Exactly one subscription is held at a
 * time; its key is kept in oldSubscription so the next load can drop it first.
 * Price tower panel with a buy plot and a sell plot. Handles the range and zoom
 * of both plots, the crosshair updates, and the drawing of bid and ask markers.
 */
@SuppressWarnings("serial")
public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {


	/**
	 * Stand-alone launcher. It loads settings and starts the message dispatcher before any tower
	 * exists, because the ChartTower constructor registers itself with Util.messageDispacher and
	 * Util.theClient. The tower itself is then built inside invokeOnEventDispatchThread so all
	 * Swing work happens on the event thread.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.testStart();
		Util.hasCommandCenterLoaded = true;
		Util.messageDispacher.start();
		Util.userSettings.getTradingSettings().setOcoEqtLossPct(.5);
		Util.userSettings.getTradingSettings().setOcoEqtProffitPct(.5);
		// WebLaF is told to hold components to the single event thread, which is why the frame and
		// the tower are built in the Runnable below rather than directly in main.
		WebLookAndFeel.setForceSingleEventsThread ( true );
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run ()
			{
				WebLookAndFeel.globalControlFont = new Font ("Verdana", Font.PLAIN, 12);
				WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont (12f);
				WebLookAndFeel.labelFont =  WebLookAndFeel.globalControlFont.deriveFont (12f);
				// The skin is installed before any ChartTower is constructed, so the style ids set
				// on the tower's panels, buttons and collapsible panes resolve against it.
				WebLookAndFeel.install (DefaultSkin.class);
				ComponentFactory.setDarkTheme();
				ChartTower ts = new ChartTower();
				ComponentFactory.createFrame("TS", ts);
				ts.updateLastTrade(.52);
			}
		});
	}

	/**
	 * Which advanced order the Advanced panel builds. oco sends a stop and a limit together; otoco
	 * adds a trigger price, kept in ocoTrigger, that opens the bracket.
	 */
	private enum ADVANCED_TYPE {
		oco,otoco
	};

	/**
	 * Click state for the advanced panel. off lets chart clicks send or edit plain orders;
	 * updating makes every mouse move redraw the stop/limit preview and turns the next chart click
	 * into set; set ignores plain clicks and only lets clicks on the preview labels open an
	 * editor. The On/Off switch and the Send button move the state back to off.
	 */
	private enum ADANCED_STATE {
		updating,set,off
	};

	private final int chartWidth = 150;
	private final double tradeRange = 0.5;
	/**
	 * Holds either one symbol or, for a spread, the leg symbols joined with commas and a trailing
	 * comma, for example "A,B,". The empty string means there is nothing to remove yet.
	 */
	private String oldSubscription = "";
	/**
	 * Selects the spread code paths: onQuote hands every quote to onQuoteSpread, sendOrder
	 * forwards to sendSpreadOrder, and onTrade skips calculatePnl.
	 */
	private boolean isSpread = false;
	/**
	 * The list handed to loadSpread is kept by reference, and onQuoteSpread writes live bid, ask
	 * and mid straight into its records, so the caller's OptionLegRecord objects change with each
	 * quote.
	 */
	private ArrayList<OptionLegRecord> legs;
	/**
	 * Set once by setUpForCharting. It makes the tower a companion of a THChart: crosshair
	 * annotations are used, the mouse price updates move the chart's yHair, and updatePriceChart
	 * returns at once.
	 */
	private boolean isChart = false;
	private WebLabel infoLabel;
	private WebLabel infoLabel2;
	private WebLabel spreadPnl;
	private WebStyledLabel infoLabel3;
	private WebPanel spreadPositionPanel;
	/**
	 * Average cost per leg, keyed by option symbol or by equity symbol. updateSpreadPositionPanel
	 * fills it and calculateSpreadPnl reads it.
	 */
	private Map<String,Double> spreadLegPrice = new TreeMap<String,Double>();
	/**
	 * Labels showing each leg's held quantity, keyed like spreadLegPrice. calculateSpreadPnl
	 * parses their text back with Integer.valueOf, so a leg showing n/a, or any text that does not
	 * parse, counts as a position of zero.
	 */
	private Map<String,WebStyledLabel> spreadLegPriceLabel = new TreeMap<String,WebStyledLabel>();
	/**
	 * Labels showing each leg's average cost, filled in step with the quantity labels.
	 */
	private Map<String,WebStyledLabel> spreadLegCostLabel = new TreeMap<String,WebStyledLabel>();


	/**
	 * Random id under which the constructor registers this tower as a stock subscriber. getKey
	 * returns it, so two towers in one process are kept apart by the client.
	 */
	private String key = UUID.randomUUID().toString();
	private JFreeChart buyChart;
	private JFreeChart sellChart;

	/**
	 * Each marker field holds the annotation drawn last, so the next redraw can remove exactly
	 * that object from its plot or renderer before adding a replacement. A null value means
	 * nothing has been drawn yet.
	 */
	private XYTextAnnotation lastPriceBuyMarker = null;
	private XYLineAnnotation lastPriceBuyMarkerLine = null;
	private XYTextAnnotation lastPriceSellMarker = null;
	private XYLineAnnotation lastPriceSellMarkerLine = null;
	private XYLineAnnotation bidMarkerLine = null;
	private XYTextAnnotation bidMarker = null;
	private XYLineAnnotation askMarkerLine = null;
	private XYTextAnnotation askMarker = null;
	private XYTextAnnotation mousePriceSellMarker = null;
	private XYLineAnnotation mousePriceSellMarkerLine = null;
	private XYTextAnnotation mousePriceBuyMarker = null;
	private XYLineAnnotation mousePriceBuyMarkerLine = null;

	/**
	 * OCO preview labels on each plot. Every OCO update method removes these from their plots and
	 * clears the lists before drawing new ones, so at most one preview set is on screen.
	 */
	private ArrayList<XYTextAnnotation> buyOcoText = new ArrayList<XYTextAnnotation>();
	/**
	 * Labels for open orders drawn by updateOrders. The URL set on each one carries the order id,
	 * or order id and leg id, so a click can cancel or replace that order.
	 */
	private ArrayList<XYTextAnnotation> buyOrdersText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYImageAnnotation> buyOrdersImage = new ArrayList<XYImageAnnotation>();

	private ArrayList<XYTextAnnotation> sellOcoText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYTextAnnotation> sellOrdersText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYImageAnnotation> sellOrdersImage = new ArrayList<XYImageAnnotation>();

	/**
	 * The single price subplot inside each combined plot. Markers, order labels and volume bars
	 * are all added here or to its renderer, not to the combined plot.
	 */
	private XYPlot buyPlot;
	private XYPlot sellPlot;
	/**
	 * Range most recently copied from one plot to the other. Each chart change listener copies
	 * only when its plot's range differs from this value, so once the second plot has the same
	 * range its listener finds them equal and the copying stops after one round.
	 */
	private Range lastXRange;

	/**
	 * The pop-over opened by the last chart click or stop-limit prompt. valueSelected and
	 * stopLimitSelected dispose it on arrival, so they expect one to have been shown first.
	 */
	private WebPopOver chartEditPopOver;

	private double lastTrade = 0d;
	private double bid =0d;
	private double ask =0d;
	private double high =0d;
	private double low =0d;
	private double close =0d;
	private double open =0d;
	private long bidSize = 0;
	private long askSize=0L;
	/**
	 * True from each load or loadSpread until the first matching quote. That quote centres the
	 * range on the mid, seeds the OCO labels and draws the open orders once.
	 */
	private boolean firstTime = true;
	/**
	 * Whether the pointer is over the buy or sell chart panel; set by their mouse enter and exit
	 * handlers.
	 */
	private boolean overBuy = false;
	private boolean overSell = false;
	private String symbol;



	private ChartPanel buyChartPanel;
	private ChartPanel sellChartPanel;

	/**
	 * Volume-at-price buckets keyed by the price rounded to two decimals. loadVolumeAtPrice and
	 * onTrade add to them, and updateVolumeBars draws them on the buy plot.
	 */
	private  ConcurrentHashMap<Double,VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<Double,VolumeAtPrice>();
	private  ConcurrentHashMap<Double,VolumeAtPrice> buyVolumeTextAnnotations = new ConcurrentHashMap<Double,VolumeAtPrice>();


	private WebPanel headerPanel;
	private WebPanel headerMiniPanel;

	/**
	 * True while the visible range is wider than 0.50. Then a plain chart click opens a
	 * ChartZoomed price picker instead of sending at once, the plot backgrounds use the neutral
	 * colour, volume text labels are hidden and the mouse price box is not drawn.
	 */
	private volatile boolean zoomTrade=false;
	private WebComboBox ot;
	private WebLabel orderTypeLbl;
	private WebComboBox tf;
	private WebSpinner qty;
	private WebLabel positionValueLbl;
	private WebLabel avgPriceValueLbl;
	private WebLabel pnlLbl;
	/**
	 * Average cost per share, or per contract for options (cost basis divided by quantity, then by
	 * 100), and the signed quantity, negative for a short. Both feed calculatePnl, the P&L text on
	 * the mouse price labels and the position price flag on the axis.
	 */
	private double avgPrice = 0;
	private Double position = 0d;
	private WebCheckBox confirm;
	/**
	 * VWAP of the last minute bar loaded by updatePriceChart, drawn as an axis flag when enabled.
	 */
	private double vwap=0; //vwap
	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;

	private boolean isOtocoActive = false;
	/**
	 * Time of the last minute-chart refresh; the timer compares its minute with the current one.
	 */
	private Calendar oldTime;
	/**
	 * Reused dataset for the minute line chart. updatePriceChart replaces its one series on each
	 * reload.
	 */
	private XYSeriesCollection dayChartDataset;

			private WebPanel ocoPanel;
	private WebPanel otocoPanel;
	private WebLabel ocoLimit;
	private WebLabel ocoStop;
	/**
	 * Trigger price for an OT-OCO bracket. The OT-OCO preview and updateOcoTrigger set it, and the
	 * Send button passes it to sendOTOCO.
	 */
	private double ocoTrigger = 0;
	private WebSwitch ocoOnOff;

	/**
	 * Side frozen by the click that moves ocoState from updating to set: true when that click was
	 * on the buy plot, false on the sell plot. The Send button uses it to choose the order side.
	 */
	private boolean isBuyOco = true;

	/**
	 * Pointer price while the OCO preview follows the mouse, seeded with the mid of the first
	 * quote. The OCO Settings pop-over uses it as the base price for the dollar fields.
	 */
	private double lastMousePrice = 0;

	/**
	 * Per-symbol stop and limit percentages loaded by load. The OCO previews, the first-quote
	 * seeding and the settings pop-over read it, and the percent spinners write to it.
	 */
	private ChartTowerSettingsRecord settingsRec;

	/**
	 * Window whose title follows the loaded symbol or spread name. setParent stores it and ties
	 * unsubscribe to the window closing.
	 */
	private JFrame parent = null;
	private WebTextField txt;

	/**
	 * Cleared for the span of updateRangeDoNotPropagate. updateTowerBuyRange and
	 * updateTowerSellRange call theChart.syncRangeWithTower only while it is true.
	 */
	private boolean propagateEventsToChart = true;

	private WebPanel markerPanel;

	/**
	 * Guard for the OCO settings pop-over: when one spinner sets another, the second spinner's
	 * listener sees the flag and returns, so the pair does not keep resetting each other.
	 */
	private volatile boolean spinnerChanging=false;

	private WebCollapsiblePane aPane;
	private WebCollapsiblePane aMarkers;
	private WebCollapsiblePane aButtons;
	private WebCollapsiblePane spreadButtons;
	private WebCollapsiblePane aOther;

	
	/**
	 * Crosshair annotations created by setUpForCharting. updateCrossHair re-adds them when
	 * addCrossHair is set, and entering the tower removes them.
	 */
	private YCrossHairMarker bHair;
	private YCrossHairMarker sHair;
	/**
	 * THChart linked by setUpForCharting. It receives tower range changes and has its yHair moved
	 * by the mouse price updates.
	 */
	private THChart theChart;
	/**
	 * Set by any wheel turn or mouse press on the tower plots and cleared by load and loadSpread.
	 * Range changes are sent to the linked chart only while it is true, so a range set by code
	 * after a load is not pushed to the chart.
	 */
	private boolean canSincRangeWithChart = false;
	/**
	 * Combined plots holding the price subplot plus any spacer subplots from updateIndicators;
	 * getCorrectBuyY and getCorrectSellY look up the subplot under the pointer in them.
	 */
	private CombinedDomainXYPlot buyMainPlot;
	private CombinedDomainXYPlot sellMainPlot;
	/**
	 * Set when the pointer leaves the tower or one of its chart panels; the next updateCrossHair
	 * adds the crosshairs back and clears it.
	 */
	private boolean addCrossHair = false;
	/**
	 * The buy chart panel. load shows it and loadSpread hides it, so a spread is traded from the
	 * sell plot alone.
	 */
	private ChartPanel subchart1Panel;
	/**
	 * Spread quick-send buttons. onQuoteSpread rewrites their text to Debit, Credit or Even with
	 * the price, and restyles them by sign.
	 */
	private WebButton spreadBidSend;
	private WebButton spreadMidSend;
	private WebButton spreadAskSend;
	WebLabel pnlTextLbl;
	WebLabel positionLbl;

	/**
	 * Spacer subplots added by updateIndicators, kept so the next call can take them out of the
	 * combined plots before adding new ones.
	 */
	private ArrayList<XYPlot> dummyBuyPlots = new ArrayList<XYPlot>();

	private ArrayList<XYPlot> dummySellPlots = new ArrayList<XYPlot>();

	/**
	 * Five-second Swing timer that refreshes the minute chart when the minute changes; unsubscribe
	 * stops it.
	 */
	private Timer timer;

	/**
	 * init runs first because it creates the plots, labels and panels that the market-data and
	 * dispatcher callbacks registered below write to.
	 */
	public ChartTower() {
		init();
		dayChartDataset = new XYSeriesCollection();


		Util.messageDispacher.addListener(this);
		Util.theClient.addStockSubscriber(this, key);


		// oldTime starts at the construction time, so the first tick, which comes at once, sees
		// the same minute and does nothing. For a tower built at 10:15:42 the checks come at
		// 10:15:42, :47, :52, :57, and the check at 10:16:02 is the first to reload the chart.
		oldTime = Calendar.getInstance();
		// Refresh the price chart once each new minute
		timer = new Timer(5000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Calendar c = Calendar.getInstance();
				if (c.get(Calendar.MINUTE) != oldTime.get(Calendar.MINUTE)) {
					oldTime.setTime(c.getTime());
					updatePriceChart();
				}
			}
		});
		// With an initial delay of 0 the first minute check runs as soon as the timer starts
		// instead of five seconds later.
		timer.setInitialDelay(0);
		timer.start();
	}



	/**
	 * Builds the component tree: both chart panels side by side in the centre with the icon header
	 * above them, and the controls column on the west with the confirmation box at its foot.
	 */
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		
		WebPanel towerPanel = ComponentFactory.getWebPanel();
		towerPanel.setLayout(new BorderLayout());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new HorizontalFlowLayout());
		// createBuyChart runs before createSellChart, so while the sell plot does not exist yet
		// the buy chart's change listener finds sellPlot null and returns without copying any
		// range.
		container.add(createBuyChart(),createSellChart());
		
		createHeaderPanel();
		// The mini header must exist before createControlsPanel runs, because that method adds
		// headerMiniPanel into the controls column.
		createMiniHeaderPanel();
		
		
		towerPanel.add(container,BorderLayout.CENTER);
		add(towerPanel,BorderLayout.CENTER);
		towerPanel.add(headerPanel,BorderLayout.NORTH);
		
		// The box starts from ChartTowerUtil.getGlobalSettings() and its listener writes each
		// change back there. Every order, cancel and replace path checks confirm.isSelected()
		// before showing its dialog.
		confirm = new WebCheckBox("Confirmation",ChartTowerUtil.getGlobalSettings().isConfirmationOn());
		
		WebPanel left = ComponentFactory.getWebPanel();
		left.setStyleId(DefaultStyles.headerpanelgray);
		left.setLayout(new BorderLayout());
		left.add(createControlsPanel(),BorderLayout.CENTER);
		left.add(confirm,BorderLayout.SOUTH);
		confirm.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ChartTowerUtil.getGlobalSettings().setConfirmationOn(confirm.isSelected());
			}
		});
		add(left,BorderLayout.WEST);
		setPreferredHeight(700);
		
		// Hides the crosshair while the pointer is on the tower and flags it for re-adding once
		// the pointer leaves; updateCrossHair puts it back on its next call after that.
		addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				addCrossHair = true;
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				if(isChart) {
					buyPlot.removeAnnotation(bHair);
					sellPlot.removeAnnotation(sHair);
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
			}
		});
	}
	
	

	private WebPanel createFooter() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		WebPanel market = ComponentFactory.getWebPanel();
		market.setLayout(new GridLayout(1, 2));
		WebButton buyMarket = new WebButton("Buy Market");
		buyMarket.setStyleId(DefaultStyles.header_panelbutton_gray);
		buyMarket.setForeground(Color.green);
		WebButton sellMarket = new WebButton("Sell Market");
		sellMarket.setStyleId(DefaultStyles.header_panelbutton_gray);
		sellMarket.setForeground(Color.red);

		buyMarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0D, true, true);
			}
		});
		sellMarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0D, false, true);
			}
		});

		market.add(buyMarket, sellMarket);
		p.add(market);
		return p;
	}



	/**
	 * Three label/value rows for position, average price and P&L. The value labels are fields
	 * because load, onNewMessage, onQuoteSpread and calculatePnl rewrite them.
	 */
	private WebPanel createPositionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(3,2));
		positionLbl = ComponentFactory.getSimpleLabel("Position");
		positionValueLbl = ComponentFactory.getValueLabel("0");
		positionValueLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		WebLabel avgPriceLbl = ComponentFactory.getSimpleLabel("Price");
		avgPriceValueLbl =  ComponentFactory.getValueLabel("0.00");

		avgPriceValueLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlTextLbl = ComponentFactory.getSimpleLabel("P&L");
		pnlLbl = ComponentFactory.getValueLabel("0.00");
		pnlLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		p.add(positionLbl,positionValueLbl);
		p.add(avgPriceLbl,avgPriceValueLbl);
		p.add(pnlTextLbl,pnlLbl);
		return p;
	}

	/**
	 * Builds the west column top to bottom: symbol field, info labels, spread position grid, mini
	 * header, position panel, quantity, order type and time-in-force fields, then the collapsible
	 * Advanced, Markers, Quick Buttons and Other sections. Two Quick Buttons panes are built, one
	 * for single symbols and one for spreads, and load and loadSpread show one and hide the other.
	 */
	private WebPanel createControlsPanel() {
		txt = new WebTextField();
		txt.setInputPrompt("Symbol");
		infoLabel =ComponentFactory.getTHLabel(" ");
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoLabel2 =ComponentFactory.getTHLabel("");
		infoLabel2.setHorizontalAlignment(SwingConstants.CENTER);

		infoLabel3 = new WebStyledLabel();

		spreadPositionPanel = ComponentFactory.getWebPanel();
		spreadPositionPanel.setStyleId(DefaultStyles.headerpanelgray);
		infoLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		content.setStyleId(DefaultStyles.headerpanelgray);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true, true));
		p.setStyleId(DefaultStyles.headerpanelgray);

		WebLabel quantiyLbl = ComponentFactory.getSimpleLabel("Quantity");

		orderTypeLbl = ComponentFactory.getSimpleLabel("OrderType");
		WebLabel tifLbl = ComponentFactory.getSimpleLabel("TIF");
		// The order types offered are AUTO, LIMIT, STOP and STOP LIMIT; "OCO" is not among them,
		// so the ot listener below keeps ocoPanel shown for every entry in this list.
		String[] type = { "AUTO", "LIMIT", "STOP", "STOP LIMIT"};

		ot = new WebComboBox(type);
		ot.setStyleId(DefaultStyles.thcombobox);

		String[] tif = { "DAY", "PRE", "POST", "GTC" };
		tf = new WebComboBox(tif);
		tf.setStyleId(DefaultStyles.thcombobox);
		tf.setSelectedItem("DAY");
		qty = ComponentFactory.getIntSpinner(100, 0, 10000, 100, 0);

		WebButton cancelBuys = new WebButton("Cancel Buys");
		WebButton cancelSells = new WebButton("Cancel Sells");
		WebButton cancelAll = new WebButton("Cancel All");

		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		WebButton infoButton = new WebButton("Legend");
		infoButton.setIcon(infoIcon);
		infoButton.setStyleId(DefaultStyles.header_panelbutton_gray);
		// A new legend pop-over is built on each click and closes when it loses focus; no
		// reference to it is kept.
		infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver(infoButton);
				WebPanel container= ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(createInfoPanel(),BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(infoButton,PopOverDirection.up);
			}
		});

		// Fills ocoPanel, which the Advanced pane below wraps, so it must run before that pane is
		// created.
		createOCOOrdersPanel();

		WebPanel other = ComponentFactory.getWebPanel();
		other.setLayout(new VerticalFlowLayout());
		other.setStyleId(DefaultStyles.headerpanelgray);
		other.add(Box.createVerticalStrut(5), cancelBuys, cancelSells, cancelAll, Box.createVerticalStrut(10), infoButton);

		aPane = new WebCollapsiblePane("Advanced",ocoPanel);
		aPane.setStyleId(DefaultStyles.collapsiblepanegray);
		aPane.collapse();
		
		aMarkers = new WebCollapsiblePane("Markers", createMarkers());
		aMarkers.setStyleId(DefaultStyles.collapsiblepanegray);
		aMarkers.collapse();

		
		aButtons = new WebCollapsiblePane("Quick Buttons", createQuickButtons());
		aButtons.setStyleId(DefaultStyles.collapsiblepanegray);
		aButtons.collapse();
		
		
		
		// The spread quick buttons start hidden; loadSpread shows them and load hides them again.
		spreadButtons = new WebCollapsiblePane("Quick Buttons", createQuickSpreadButtons());
		spreadButtons.setStyleId(DefaultStyles.collapsiblepanegray);
		spreadButtons.collapse();
		spreadButtons.setVisible(false);
		
		
		aOther = new WebCollapsiblePane("Other", other);
		aOther.setStyleId(DefaultStyles.collapsiblepanegray);
		aOther.collapse();

		p.add(Box.createHorizontalStrut(140), Box.createVerticalStrut(10), txt, Box.createVerticalStrut(10), 
				infoLabel,infoLabel2,spreadPositionPanel, Box.createVerticalStrut(5),headerMiniPanel, createPositionPanel(), Box.createVerticalStrut(20),
				quantiyLbl, qty,orderTypeLbl, ot,tifLbl, tf,
				Box.createVerticalStrut(10),aPane,aMarkers,aButtons,spreadButtons,aOther);

		// Cancels every open order for the symbol whose side text contains buy. The confirmation
		// is asked once for the whole batch, and cancelOrder is then called with askMe false so no
		// dialog appears per order.
		cancelBuys.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (confirm.isSelected()) {
					if (WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel all BUY orders?") != WebOptionPane.YES_OPTION)
						return;
				}
				EvvetiaOrderActivities orderManager = Util.orderManager;
				List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
				for (TradeHawkOrder o : orders) {
					if (o.getEvvetiaOrder().getSide().contains("buy"))
						cancelOrder(String.valueOf(o.getEvvetiaOrder().getId()),false);
				}
			}
		});

		// Same batch cancel as Cancel Buys, for orders whose side text contains sell.
		cancelSells.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (confirm.isSelected()) {
					if (WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel all SELL orders?") != WebOptionPane.YES_OPTION)
						return;
				}
				EvvetiaOrderActivities orderManager = Util.orderManager;
				List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
				for (TradeHawkOrder o : orders) {
					if (o.getEvvetiaOrder().getSide().contains("sell"))
						cancelOrder(String.valueOf(o.getEvvetiaOrder().getId()),false);
				}
			}
		});

		// Cancels every open order for the symbol regardless of side, after at most one
		// confirmation.
		cancelAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (confirm.isSelected()) {
					if (WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel ALL orders?") != WebOptionPane.YES_OPTION)
						return;
				}
				EvvetiaOrderActivities orderManager = Util.orderManager;
				List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
				for (TradeHawkOrder o : orders) {
					cancelOrder(String.valueOf(o.getEvvetiaOrder().getId()),false);
				}
			}
		});

		// Enter in the symbol field loads the upper-cased, trimmed text and then empties the field
		// for the next entry.
		txt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String str = txt.getText().toUpperCase().strip();
				load(str);
				txt.setText("");
			}
		});

		ot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The OCO panel stays shown whichever order type is selected.
				ocoPanel.setVisible(true);
			}
		});


		content.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
		content.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		content.add(p, BorderLayout.CENTER);
		return content;
	}

	/**
	 * Switches the tower into companion mode for a THChart. The header and symbol field are
	 * hidden, the domain axes are made visible but painted in the background colour with tick
	 * marks off, so they take their usual space while drawing nothing visible, and one crosshair
	 * annotation is added to each plot.
	 */
	public void setUpForCharting(THChart c) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				theChart = c;
				ChartTower.this.setPreferredHeight(-1);
				headerPanel.setVisible(false);
				isChart = true;
				txt.setVisible(false);
				// The domain axes were hidden when the plots were built; making them visible here
				// changes the plots' drawing area.
				sellPlot.getDomainAxis().setVisible(true);
				buyPlot.getDomainAxis().setVisible(true);

				buyPlot.setOutlinePaint(null);
				sellPlot.setOutlinePaint(null);

				buyPlot.getDomainAxis().setMinorTickMarksVisible(false);
				buyPlot.getDomainAxis().setTickMarksVisible(false);

				sellPlot.getDomainAxis().setMinorTickMarksVisible(false);
				sellPlot.getDomainAxis().setTickMarksVisible(false);

				buyPlot.getDomainAxis().setTickLabelPaint(ComponentFactory.colorBackGround);
				sellPlot.getDomainAxis().setTickLabelPaint(ComponentFactory.colorBackGround);

				buyPlot.getDomainAxis().setAxisLinePaint(ComponentFactory.colorBackGround);
				sellPlot.getDomainAxis().setAxisLinePaint(ComponentFactory.colorBackGround);

				// The crosshairs exist only after this call. updateCrossHair and
				// updateChartSettings use bHair and sHair, so they belong to charting mode.
				bHair = new YCrossHairMarker();
				sHair = new YCrossHairMarker();

				sellPlot.addAnnotation(sHair);
				buyPlot.addAnnotation(bHair);

			}

		});

	}

	/**
	 * Header Panel
	 */

	private void createHeaderPanel() {
		// Builds the icon bar above the plots: quick menu, chart toggle, volume toggle, day-range,
		// zoom in, zoom out, recentre and P&L toggle. Each toggle picks its starting icon from the
		// global settings and swaps it when clicked.
		this.headerPanel = ComponentFactory.getWebPanel();
		this.headerPanel.setLayout(new VerticalFlowLayout(5));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new HorizontalFlowLayout(5));
		p1.setStyleId(DefaultStyles.headerpanelgray);

		WebButton charButton = new WebButton(DefaultStyles.header_panelbutton_gray);
		charButton.setToolTip(ComponentFactory.getValueLabel("Display price line chart"));
		charButton.setPreferredWidth(35);
		ImageIcon icon;
		// The starting icon shows whether the minute chart setting is on; the listener below keeps
		// icon and setting in step.
		if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
			ImageIcon icon1 = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Chart.png"));
			charButton.setIcon(icon1);
		} else {
			icon = new ImageIcon(
					this.getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Display Price Line Chart.png"));
			charButton.setIcon(icon);
		}

		WebButton tradesButton = new WebButton(DefaultStyles.header_panelbutton_gray);
		tradesButton.setToolTip(ComponentFactory.getValueLabel("Display volume at price"));
		tradesButton.setPreferredWidth(35);
		if (ChartTowerUtil.getGlobalSettings().isShowVolume()) {
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Volume.png"));
			tradesButton.setIcon(icon);
		} else {
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Volume.png"));
			tradesButton.setIcon(icon);
		}

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Zoom-In.png"));
		WebButton zIn = new WebButton(DefaultStyles.header_panelbutton_gray);
		zIn.setIcon(icon);
		zIn.setToolTip(ComponentFactory.getValueLabel("Zoom In"));
		zIn.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Zoom-Out.png"));
		WebButton zOut = new WebButton(DefaultStyles.header_panelbutton_gray);
		zOut.setIcon(icon);
		zOut.setToolTip(ComponentFactory.getValueLabel("Zoom Out"));
		zOut.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/SetRangetoDayHighLow.png"));
		WebButton center = new WebButton(DefaultStyles.header_panelbutton_gray);
		center.setIcon(icon);
		center.setToolTip(ComponentFactory.getValueLabel("Set range to day High/Low"));
		center.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/ResetRangeandCenter.png"));
		WebButton reset = new WebButton(DefaultStyles.header_panelbutton_gray);
		reset.setIcon(icon);
		reset.setToolTip(ComponentFactory.getValueLabel("Reset range and center"));
		reset.setPreferredWidth(35);
		WebButton pnl = new WebButton(DefaultStyles.header_panelbutton_gray);
		pnl.setToolTip(ComponentFactory.getValueLabel("Display/Hide P&L next to Bid/Ask"));
		pnl.setPreferredWidth(35);

		if (ChartTowerUtil.getGlobalSettings().isShowPnl()) {
			icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/Yellow-ShowPL.png"));
			pnl.setIcon(icon);
		} else {
			icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-ShowPL.png"));
			pnl.setIcon(icon);
		}

		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		WebButton menu = new WebButton(DefaultStyles.header_panelbutton_gray);
		menu.setIcon(icon);
		menu.setToolTip(ComponentFactory.getValueLabel("Display/Hide P&L next to Bid/Ask"));
		menu.setPreferredWidth(35);

		p1.add(Box.createVerticalStrut(40), menu,
				charButton, tradesButton, center, zIn, zOut, reset, pnl);

		this.headerPanel.add(p, p1);

		// Only flips the global setting and the icon. The mouse price labels read isShowPnl on
		// each redraw, so the change shows on the next pointer move.
		pnl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				ChartTowerUtil.getGlobalSettings().setShowPnl(!ChartTowerUtil.getGlobalSettings().isShowPnl());
				if (ChartTowerUtil.getGlobalSettings().isShowPnl()) {
					ImageIcon icon = new ImageIcon(
							getClass().getResource(Util.getThemeName() + "/images/buttons/Yellow-ShowPL.png"));
					pnl.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(
							getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-ShowPL.png"));
					pnl.setIcon(icon);
				}
			}

		});

		// Turning the chart on reloads the minute chart at once; turning it off removes the
		// dataset from the sell plot. The timer keeps calling updatePriceChart either way, but its
		// done step sets the dataset only while the setting is on.
		charButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ChartTowerUtil.getGlobalSettings().setShowChart(!ChartTowerUtil.getGlobalSettings().isShowChart());
				if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
					updatePriceChart();
				} else {
					sellPlot.setDataset(null);
				}

				if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Chart.png"));
					charButton.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(
							getClass()
									.getResource(Util.getThemeName() + "/images/buttons/OFF-Display Price Line Chart.png"));
					charButton.setIcon(icon);
				}

			}

		});

		// zoomRange takes fractions of the current range, so 0.20 to 0.80 keeps the middle 60
		// percent: 10.00–11.00 becomes 10.20–10.80. The result is then set on both plots through
		// updateRange.
		zIn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sellPlot.getRangeAxis().zoomRange(.20, .80);
				Range x = sellPlot.getRangeAxis().getRange();
				Range r = new Range(x.getLowerBound(), x.getUpperBound());
				ChartTower.this.updateRange(r);
			}

		});

		// Fractions of -0.20 to 1.20 widen the range to 140 percent around its middle: 10.00–11.00
		// becomes 9.80–11.20.
		zOut.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sellPlot.getRangeAxis().zoomRange(-.20, 1.20);
				Range x = sellPlot.getRangeAxis().getRange();
				Range r = new Range(x.getLowerBound(), x.getUpperBound());
				ChartTower.this.updateRange(r);
			}

		});

		// Recentres on the mid with half a dollar of range. With bid 10.00 and ask 10.10 the range
		// becomes 9.80–10.30, about 0.50 wide, the width at which the range listeners switch
		// between direct clicks and the zoom picker.
		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Range r = new Range((bid + ask) / 2 - .25, (bid + ask) / 2 + .25);
				ChartTower.this.updateRange(r);
			}

		});

		// Sets the range to the day's low and high as last reported by onTrade or onSummary.
		center.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Range r = new Range(low, high);
				ChartTower.this.updateRange(r);
			}

		});

		// Hiding removes each bucket's last box and text annotation from the renderer but keeps
		// the buckets. While hidden, onTrade returns before adding trades to them, so trades in
		// that time are not counted; showing again redraws the kept buckets.
		tradesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ChartTowerUtil.getGlobalSettings().setShowVolume(!ChartTowerUtil.getGlobalSettings().isShowVolume());

				if (!ChartTowerUtil.getGlobalSettings().isShowVolume()) {
					for (VolumeAtPrice v : buyVolumeAnnotations.values()) {
						buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
						if (v.getOldTextAnnotation() != null) {
							buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
						}

					}

				} else {
					updateVolumeBars();
				}

				if (ChartTowerUtil.getGlobalSettings().isShowVolume()) {

					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Volume.png"));
					tradesButton.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Volume.png"));
					tradesButton.setIcon(icon);
				}
			}

		});

		// Builds a fresh popup on each click with check items seeded from the global settings.
		// Each item writes its setting back, and the sell axis reads those settings on every
		// repaint to choose which price flags to draw.
		menu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopupMenu m = new WebPopupMenu();

				WebCheckBoxMenuItem sVwap = new WebCheckBoxMenuItem("VWAP", ChartTowerUtil.getGlobalSettings().isShowVwap());
				sVwap.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowVwap(sVwap.isSelected());
					}

				});

				WebCheckBoxMenuItem sTrade = new WebCheckBoxMenuItem("Last Trade",
						ChartTowerUtil.getGlobalSettings().isShowLastTrade());
				sTrade.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowLastTrade(sTrade.isSelected());
					}

				});

				WebCheckBoxMenuItem sAvgPrice = new WebCheckBoxMenuItem("Position Price",
						ChartTowerUtil.getGlobalSettings().isShowPositionPrice());
				sAvgPrice.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowPositionPrice(sAvgPrice.isSelected());
					}

				});
				WebCheckBoxMenuItem sClose = new WebCheckBoxMenuItem("Close", ChartTowerUtil.getGlobalSettings().isShowClose());
				sClose.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowClose(sClose.isSelected());
					}

				});

				WebCheckBoxMenuItem sHl = new WebCheckBoxMenuItem("Day High/Low", ChartTowerUtil.getGlobalSettings().isShowHighLow());
				sHl.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowHighLow(sHl.isSelected());
					}

				});

				WebCheckBoxMenuItem sOpen = new WebCheckBoxMenuItem("Open", ChartTowerUtil.getGlobalSettings().isShowOpen());
				sOpen.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowOpen(sOpen.isSelected());
					}

				});

				m.add(sVwap);

				m.add(sTrade);

				m.add(sAvgPrice);

				m.add(sOpen);

				m.add(sClose);

				m.add(sHl);

				m.showBelow(menu);

			}

		});

	}

	/**
	 * Small header used while a spread is loaded; loadSpread shows it and load hides it. Its one
	 * button recentres the range on the mid.
	 */
	private void createMiniHeaderPanel() {
		this.headerMiniPanel = ComponentFactory.getWebPanel();
		this.headerMiniPanel.setVisible(false);
		this.headerMiniPanel.setLayout(new VerticalFlowLayout(5));

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));
		p1.setStyleId(DefaultStyles.headerpanelgray);

		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/ResetRangeandCenter.png"));
		WebButton reset = new WebButton(DefaultStyles.header_panelbutton_gray);
		reset.setIcon(icon);
		reset.setToolTip(ComponentFactory.getValueLabel("Reset range and center"));
		reset.setPreferredWidth(35);

		p1.add(ComponentFactory.getSimpleLabel("Center"), Box.createHorizontalStrut(5), reset);

		this.headerMiniPanel.add(p1);

		// Same recentring as the main header's reset: mid plus and minus 0.25.
		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Range r = new Range((bid + ask) / 2 - .25, (bid + ask) / 2 + .25);

				ChartTower.this.updateRange(r);
			}

		});

	}

	/**
	 * Euclid's algorithm on non-negative values. gcd(6, 4): (6,4) → (4,2) → (2,0), returning 2;
	 * gcd(5, 0) returns 5 straight away.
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
	 * Folds the pairwise gcd over the array starting from input[0], so the array must hold at
	 * least one value; both callers check its length first. For {2, 4, 6} the result is 2.
	 */
	private long gcd(long[] input) {
		long result = input[0];
		for (int i = 1; i < input.length; i++)
			result = gcd(result, input[i]);
		return result;
	}

	/**
	 * Derives the spread's quote from the leg quotes. Leg sizes are divided by their gcd so the
	 * price is for one unit of the leg ratio. A leg with an option contract counts its size as
	 * contracts, while an equity leg counts size/100, so 100 shares weigh like one contract. With
	 * fewer than two legs both sums stay 0.
	 */
	private void updateSpreadPrice() {
		long[] input = new long[this.legs.size()];

		int ii = 0;
		for (OptionLegRecord rec : this.legs) {
			input[ii] = rec.size;
			ii++;
		}

		// l stays 1 when there are no legs, so the divisions below never divide by zero from an
		// empty list.
		long l = 1;
		if (input.length > 0) {
			l = gcd(input);
		}

		// Get Basic Values
		double bid = 0, ask = 0, mid = 0, delta = 0, theta = 0;

		// Sell legs subtract from both sums and buy legs add to them; the two sums are built from
		// opposite leg sides, as traced where they are stored below.
		if (this.legs.size() > 1) {

			for (int i = 0; i < this.legs.size(); i++) {
				OptionLegRecord x = this.legs.get(i);

				// The side text is tested for BUY in upper case; any leg whose side does not
				// contain BUY is treated as a sell leg.
				if (!x.side.contains("BUY")) {
					if (x.optionContract != null) {
						bid = bid - ((x.bid * x.size) / l);
						ask = ask - ((x.ask * x.size) / l);
					} else {
						bid = bid - ((x.bid * (x.size / 100.0)) / l);
						ask = ask - ((x.ask * (x.size / 100.0)) / l);
					}

				} else {

					if (x.optionContract != null) {
						bid = bid + ((x.ask * x.size) / l);
						ask = ask + ((x.bid * x.size) / l);
					} else {
						bid = bid + ((x.ask * (x.size / 100.0)) / l);
						ask = ask + ((x.bid * (x.size / 100.0)) / l);
					}

				}

			}
		}

		// Worked trace with gcd 1: buy one call quoted 1.00/1.10 and sell one call quoted
		// 0.50/0.60. The local bid sum is 1.10 − 0.50 = 0.60 and the local ask sum is 1.00 − 0.60
		// = 0.40; they are stored crosswise, giving this.bid = 0.40, this.ask = 0.60 and lastTrade
		// = 0.50.
		mid = (bid + ask) / 2;
		this.bid = ask;
		this.ask = bid;
		lastTrade = mid;

		// On the first spread quote after loadSpread the range is centred on the mid with 0.15
		// either side, and open orders are drawn once.
		if (this.firstTime) {

			Range r = new Range((bid + ask) / 2 - .15, (bid + ask) / 2 + .15);

			updateRange(r);
			this.firstTime = false;

			updateOrders();
		}

		// Spread quotes draw both labels on the sell plot and compute leg-by-leg P&L; the other
		// branch is the single-symbol drawing.
		if (isSpread) {
			updateSpreadBidAsk();
			calculateSpreadPnl();
		} else {
			updateBidAsk();
			calculatePnl();
		}

	}

	/**
	 * Wraps the legs in a throwaway order so OSpreadUtils can name it; this gives the short name,
	 * and getFullSpreadName the long one. Sides are lower-cased and quantities turned into
	 * strings, and equity legs get a null option symbol.
	 */
	public String getSpreadName() {
		TradeHawkOrder o = new TradeHawkOrder();

		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();

		for (OptionLegRecord rec : this.legs) {

			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));

			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);

			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}

			l.add(leg);
		}

		t.setLeg(l);
		o.setEvvetiaOrder(t);

		return OSpreadUtils.getShortName(o);
	}

	/**
	 * Same leg conversion as getSpreadName, but OSpreadUtils.getName returns the long form.
	 */
	public String getFullSpreadName() {
		TradeHawkOrder o = new TradeHawkOrder();

		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();

		for (OptionLegRecord rec : this.legs) {

			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));

			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);

			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}

			l.add(leg);
		}

		t.setLeg(l);
		o.setEvvetiaOrder(t);

		return OSpreadUtils.getName(o);
	}

    /**
     * Switches the tower to a multi-leg spread. The UI part goes through
     * invokeOnEventDispatchThread: it hides the single-symbol controls and the buy chart panel,
     * shows the spread grid, mini header and spread quick buttons, clears every plot annotation
     * and sets the quantity to the default spread size. The subscription swap and labels that
     * follow run on the calling thread.
     */
    public void loadSpread(ArrayList<OptionLegRecord> legs) {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                headerPanel.setVisible(false);
                positionValueLbl.setVisible(false);
                headerMiniPanel.setVisible(true);
                pnlTextLbl.setVisible(false);
                pnlLbl.setVisible(false);
                pnlTextLbl.setVisible(false);
                positionLbl.setVisible(false);
                spreadPositionPanel.setVisible(true);
                // Both renderer annotations and plot annotations are removed, since the tower adds
                // markers to both places.
                buyPlot.getRenderer().removeAnnotations();
                sellPlot.getRenderer().removeAnnotations();
                buyPlot.clearAnnotations();
                sellPlot.clearAnnotations();
                subchart1Panel.setVisible(false);
                orderTypeLbl.setVisible(false);
                ot.setVisible(false);
                aPane.setVisible(false);
                aMarkers.setVisible(false);
                aButtons.setVisible(false);
                spreadButtons.setVisible(true);
                aOther.setVisible(false);
                // The spread quantity default comes from the trading settings, separate from the
                // option and equity sizes that load uses.
                qty.setValue(Util.userSettings.getTradingSettings().getSpreadSize());
            }
        });
        // canSincRangeWithChart is reset, so range changes from the first spread quote are not
        // pushed to a linked chart until the user scrolls or presses on a plot.
        this.legs = legs;
        isSpread = true;
        canSincRangeWithChart = false;
        // The previous subscription is removed first; oldSubscription is then replaced by the new
        // comma-joined key, which is what a later load or unsubscribe removes.
        if (oldSubscription.length() > 0) {
            Util.theClient.removeStockSubscription(this, oldSubscription);
        }
        String tmp = "";
        String description = "";
        // Builds the subscription key from every leg: the equity symbol for stock legs and the
        // contract symbol for option legs, each followed by a comma, so two option legs X and Y
        // give "X,Y,".
        for (OptionLegRecord l : legs) {
            if (l.optionContract == null) {
                tmp += l.equitySymbol + ",";
                description += l.size + " " + l.equitySymbol + "/";
            } else {
                tmp += l.optionContract.getSymbol() + ",";
                // Each option leg overwrites symbol with its underlying, so the symbol used for
                // the info label and for open-order lookups is the underlying of the last option
                // leg.
                this.symbol = Util.getStockSymbol(l.optionContract.getSymbol());
                description += "{ " + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.getContractName(l.optionContract.getSymbol()).substring(Util.getContractName(l.optionContract.getSymbol()).indexOf(" ") + 1) + "\n";
            }
        }
        description = description.substring(0, description.length() - 1) + "\n\n";
        // firstTime is set before subscribing, so the first spread quote that arrives recentres
        // the range and draws open orders.
        this.firstTime = true;
        Util.theClient.addStockSubscription(this, tmp);
        this.oldSubscription = tmp;
        String str1 = getSpreadName();
        String str2 = description;
        infoLabel.setText(symbol);
        infoLabel2.setText(str1);
        createSpreadPositionPanel();
        // The window title shows the short spread name when a parent frame has been set.
        if (this.parent != null) {
            this.parent.setTitle(getSpreadName());
        }
    }

    /**
     * Rebuilds the per-leg grid from scratch: a separator row and header row, then two rows per
     * leg (size and side with strike, next to the held quantity; expiration, next to the average
     * cost), then a separator and the P&L row. That is 2×legs + 4 filled rows, so the 2×legs + 7
     * grid rows leave three blank rows at the bottom.
     */
    private void createSpreadPositionPanel() {
        this.spreadLegPriceLabel.clear();
        this.spreadLegCostLabel.clear();
        this.spreadLegPrice.clear();
        spreadPositionPanel.removeAll();
        // GridLayout takes its column count from the component count when rows are given; with two
        // components per row it comes out at two columns for any leg count.
        spreadPositionPanel.setLayout(new GridLayout(legs.size() * 2 + 7, 2));
        WebLabel pos = ComponentFactory.getSimpleLabel("Position");
        pos.setHorizontalAlignment(SwingConstants.CENTER);
        spreadPositionPanel.add(new JSeparator(), new JSeparator());
        spreadPositionPanel.add(ComponentFactory.getValueLabel(""), pos);
        for (OptionLegRecord l : legs) {
            if (l.optionContract == null) {

                WebStyledLabel tmp = new WebStyledLabel();
                this.symbol = Util.getStockSymbol(l.equitySymbol);
                tmp.setFontSize(10);
                // The brace markup is WebStyledLabel's style syntax: the size is drawn green for
                // buy legs and red for sell legs.
                tmp.setText("{" + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.fDouble3(Util.getStrike(l.equitySymbol)));

                WebStyledLabel priceLabel = new WebStyledLabel("0.00");
                priceLabel.setFontSize(10);
                priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp, priceLabel);
                // Labels are keyed by the same symbol string that updateSpreadPositionPanel and
                // calculateSpreadPnl look up.
                spreadLegPriceLabel.put(l.equitySymbol, priceLabel);

                WebLabel tmp2 = ComponentFactory.getSimpleLabel(Util.formatter.format(Util.getExpiration(l.equitySymbol)));
                tmp2.setHorizontalAlignment(SwingConstants.CENTER);
                tmp2.setFontSize(10);

                WebStyledLabel pnlLabel = new WebStyledLabel("0.00");
                pnlLabel.setFontSize(10);
                pnlLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp2, pnlLabel);
                spreadLegCostLabel.put(l.equitySymbol, pnlLabel);
            } else {
                WebStyledLabel tmp = new WebStyledLabel();
                this.symbol = Util.getStockSymbol(l.optionContract.getSymbol());
                tmp.setFontSize(10);
                tmp.setText("{" + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.fDouble3(Util.getStrike(l.optionContract.getSymbol())) + " " + (Util.getIsCall(l.optionContract.getSymbol()) ? "C" : "P"));

                WebStyledLabel priceLabel = new WebStyledLabel("0.00");
                priceLabel.setFontSize(10);
                priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp, priceLabel);
                spreadLegPriceLabel.put(l.optionContract.getSymbol(), priceLabel);

                WebLabel tmp2 = ComponentFactory.getSimpleLabel(Util.formatter.format(Util.getExpiration(l.optionContract.getSymbol())));
                tmp2.setHorizontalAlignment(SwingConstants.CENTER);
                tmp2.setFontSize(10);

                WebStyledLabel pnlLabel = new WebStyledLabel("0.00");
                pnlLabel.setFontSize(10);
                pnlLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp2, pnlLabel);
                spreadLegCostLabel.put(l.optionContract.getSymbol(), pnlLabel);

            }
        }
        // spreadPnl is created anew on each rebuild, and calculateSpreadPnl writes to whichever
        // label this call made.
        spreadPnl = ComponentFactory.getValueLabel("0.00");
        spreadPnl.setHorizontalAlignment(SwingConstants.CENTER);
        spreadPnl.setFontSize(10);
        WebLabel pnllbl = ComponentFactory.getValueLabel("P&L");
        pnllbl.setHorizontalAlignment(SwingConstants.RIGHT);
        pnllbl.setFontSize(10);

        spreadPositionPanel.add(new JSeparator(), new JSeparator());
        spreadPositionPanel.add(pnllbl, spreadPnl);
        // Quantities and costs are filled before P&L is computed, because calculateSpreadPnl reads
        // the quantity labels and spreadLegPrice that updateSpreadPositionPanel writes.
        updateSpreadPositionPanel();
        calculateSpreadPnl();
    }

    /**
     * For each leg, reads the account position for its symbol and writes held quantity and average
     * cost into the leg's labels and spreadLegPrice. avgPrice, position and positionValueLbl are
     * overwritten leg by leg, so after the loop they hold the last leg's figures.
     */
    private void updateSpreadPositionPanel() {
        for (OptionLegRecord l : legs) {
            String theSymbol = "";
            if (l.optionContract == null) {
                theSymbol = l.equitySymbol;
            } else {
                theSymbol = l.optionContract.getSymbol();
            }
            // A leg counts as held only when both the position record and its inner position are
            // present; otherwise it shows n/a.
            if (TradePositionActivities.getAccountPositionBySymbol(theSymbol) != null && TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition() != null) {
                int mult = 1;
                // Option cost basis covers 100 shares per contract: a basis of 250 on 2 contracts
                // gives 250 / 2 / 100 = 1.25 per contract.
                if (Util.isOption(theSymbol)) {
                    mult = 100;
                }
                positionValueLbl.setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity().doubleValue()));
                avgPrice = (TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity()) / mult;
                spreadLegPrice.put(theSymbol, avgPrice);
                position = TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity();
                if (spreadLegPriceLabel.containsKey(theSymbol)) {
                    spreadLegPriceLabel.get(theSymbol).setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity().doubleValue()));
                    spreadLegCostLabel.get(theSymbol).setText(Util.fDouble(avgPrice));
                }
            } else {
                // Unheld legs get cost 0 in spreadLegPrice, but only when their labels exist, so
                // calculateSpreadPnl sees them as flat.
                positionValueLbl.setText("0");
                avgPrice = 0.0;
                position = 0.0;
                if (spreadLegPriceLabel.containsKey(theSymbol)) {
                    spreadLegPriceLabel.get(theSymbol).setText("n/a");
                    spreadLegCostLabel.get(theSymbol).setText("n/a");
                    spreadLegPrice.put(theSymbol, 0.0);
                }
            }
        }
    }

    /**
     * Switches to a single symbol. The UI part goes through invokeOnEventDispatchThread; then the
     * old subscription and markers are dropped, the new symbol is subscribed, its OCO settings
     * record, title, minute chart, volume history and markers are loaded, and the position and
     * info labels are filled.
     */
    public void load(String symbol) {

        isSpread = false;

        // The reverse of loadSpread's UI switch: single-symbol controls, the buy chart panel and
        // the position rows come back, and the spread grid and spread buttons are hidden.
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                headerMiniPanel.setVisible(false);
                positionValueLbl.setVisible(true);
                avgPriceValueLbl.setVisible(true);
                pnlTextLbl.setVisible(true);
                pnlLbl.setVisible(true);
                positionLbl.setVisible(true);
                spreadPositionPanel.setVisible(false);
                buyPlot.getRenderer().removeAnnotations();
                sellPlot.getRenderer().removeAnnotations();
                buyPlot.clearAnnotations();
                sellPlot.clearAnnotations();
                subchart1Panel.setVisible(true);
                orderTypeLbl.setVisible(true);
                ot.setVisible(true);
                aPane.setVisible(true);
                aMarkers.setVisible(true);
                aButtons.setVisible(true);
                spreadButtons.setVisible(false);
                aOther.setVisible(true);
                // Options and equities take separate default quantities from the trading settings.
                if (Util.isOption(symbol)) {
                    qty.setValue(Util.userSettings.getTradingSettings().getOptionSize());
                } else {
                    qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
                }
            }
        });

        // Cleared so that the first quote's automatic recentring is not pushed to a linked chart.
        canSincRangeWithChart = false;
        if (oldSubscription.length() > 0) {
            Util.theClient.removeStockSubscription(this, oldSubscription);
        }
        // Markers of the previous symbol are removed while this.symbol still names it, because
        // ChartTowerUtil.getMarkers is looked up by symbol.
        if (this.symbol != null) {
            if (ChartTowerUtil.getMarkers(this.symbol) != null) {
                for (ChartTowerMarkRecord rec : ChartTowerUtil.getMarkers(this.symbol)) {
                    this.removeMarker(rec);
                }
            }
        }
        // From here on every market-data callback compares incoming symbols with this value.
        this.symbol = symbol;
        this.firstTime = true;
        // Subscribes under the bare symbol and records it, so the next load, loadSpread or
        // unsubscribe removes exactly this subscription.
        Util.theClient.addStockSubscription(this, symbol);
        this.oldSubscription = symbol;

        // Per-symbol OCO percentages used by the first-quote seeding, the OCO previews and the
        // settings pop-over.
        settingsRec = ChartTowerUtil.getRecord(symbol);

        if (this.parent != null) {
            this.parent.setTitle(Util.getContractName(symbol));
        }
        // The minute chart is loaded now rather than waiting for the timer's next minute change.
        if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
            this.updatePriceChart();
        }
        // Volume history is fetched for non-options only; for options the bars come only from
        // trades that onTrade sees while volume is shown.
        if (!Util.isOption(symbol)) {
            this.loadVolumeAtPrice();
        }
        // loadMarkers rebuilds the editor rows and draws the markers on the event thread;
        // displayMarkers also draws them straight away from the calling thread.
        this.loadMarkers();
        this.displayMarkers();
        // Average cost is cost basis over quantity, divided by 100 for options: a basis of 1005 on
        // 100 shares gives 10.05.
        if (TradePositionActivities.getAccountPositionBySymbol(symbol) != null && TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition() != null) {
            if (TradePositionActivities.getAccountPositionBySymbol(symbol) != null && TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition() != null) {
                int mult = 1;
                if (Util.isOption(symbol)) {
                    mult = 100;
                }
                positionValueLbl.setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity().doubleValue()));
                avgPriceValueLbl.setText(Util.fDouble(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult));
                avgPrice = (TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity()) / mult;
                position = TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity();
            } else {
                positionValueLbl.setText("0");
                avgPriceValueLbl.setText("0.0");
                avgPrice = 0.0;
                position = 0.0;
            }
        } else {
            positionValueLbl.setText("0");
            avgPriceValueLbl.setText("0.0");
            avgPrice = 0.0;
            position = 0.0;
        }

        // Splits the contract name at its first space: the text before it goes to infoLabel and
        // the rest to infoLabel2. The name is assumed to contain a space.
        if (Util.isOption(symbol)) {
            String tmp = Util.getContractName(symbol);
            String str1 = tmp.substring(0, tmp.indexOf(" "));
            String str2 = tmp.substring(tmp.indexOf(" ") + 1);
            infoLabel2.setText(str2);
            infoLabel.setText(str1);
            infoLabel3.setText("");
        } else {
            infoLabel2.setText("");
            infoLabel3.setText("");
            infoLabel.setText(symbol);
        }
    }

    /**
     * Rebuilds the volume buckets from today's tick time-and-sales. The removal of old bars and
     * the clearing of the map are queued on the event thread before the worker starts, and the
     * worker's done step also runs there, so the fetched volumes land in the emptied map.
     */
    private void loadVolumeAtPrice() {
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            for (VolumeAtPrice v : buyVolumeAnnotations.values()) {
                if (v.getOldAnnotation() != null) {
                    if (v.getOldAnnotation() != null) {
                        buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
                    }
                    if (v.getOldTextAnnotation() != null) {
                        buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
                    }
                }
            }
            buyVolumeAnnotations.clear();
        });
        // doInBackground fetches off the event thread; done merges the result into
        // buyVolumeAnnotations and redraws.
        SwingWorker sw1 = new SwingWorker() {

            @Override
            protected EvvetiaTimeAndSalesVolume doInBackground() throws Exception {

                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                // The window runs from 09:30 today to now, in local time.
                String date = simpleDateFormat2.format(new Date()) + " 09:30";
                String endDate = simpleDateFormat1.format(new Date());

                return THAPI.getTimeAndSalesSum(symbol, "tick", date, endDate);
            }

            @Override
            protected void done() {
                try {
                    EvvetiaTimeAndSalesVolume rec = (EvvetiaTimeAndSalesVolume) this.get();
                    if (rec == null) {
                        return;
                    }
                    // Prices are rounded to two decimals before use as keys, so prints at 10.001
                    // and 10.004 both go into the 10.00 bucket and their volumes add up.
                    for (PriceVolumeData x : rec.getSeries().getData()) {

                        VolumeAtPrice v = null;
                        if (!buyVolumeAnnotations.containsKey(Util.round(x.getPrice(), 2))) {
                            v = new VolumeAtPrice(x.getVolume().longValue(), Util.round(x.getPrice(), 2));
                            buyVolumeAnnotations.put(Util.round(x.getPrice(), 2), v);
                        } else {
                            v = buyVolumeAnnotations.get(Util.round(x.getPrice(), 2));
                            v.updateValues(x.getVolume().longValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bars are redrawn after any exception in the merge too; only a null result
                // returns without drawing.
                updateVolumeBars();
            }

        };
        sw1.execute();
    }

	/**
	 * Builds the buy side. The XY plot of a throwaway line chart is wrapped in a
	 * CombinedDomainXYPlot so spacer subplots can be added under it later. The domain axis is
	 * fixed to 0..1, so annotations can sit at its left or right edge, and the range axis is
	 * hidden because the sell side draws the price axis.
	 */
	private ChartPanel createBuyChart() {

		buyChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false);

		buyPlot = (XYPlot) buyChart.getPlot();
		buyPlot.getDomainAxis().setVisible(false);
		// Domain 0..1 is the coordinate frame for everything drawn across the plot: volume bars
		// run from 0 to their share of the maximum, and labels are placed at the lower or upper
		// bound.
		buyPlot.getDomainAxis().setRange(new Range(0d, 1d));
		buyPlot.setBackgroundPaint(new Color(0, 30, 0));
		buyPlot.setRangeGridlinesVisible(false);
		buyPlot.setDomainGridlinesVisible(false);
		buyPlot.setInsets(RectangleInsets.ZERO_INSETS);
		buyPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);


		// The combined plot gets the same fixed domain and zero gap and insets, so the price
		// subplot fills the panel with no border.
		buyMainPlot = new CombinedDomainXYPlot();
		buyMainPlot.getDomainAxis().setVisible(false);
		buyMainPlot.getDomainAxis().setRange(new Range(0d, 1d));
		buyMainPlot.setDomainGridlinesVisible(false);
		buyMainPlot.setInsets(RectangleInsets.ZERO_INSETS);
		buyMainPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		buyMainPlot.setGap(0);
		buyMainPlot.setOutlinePaint(null);

		buyMainPlot.add(buyPlot);
		// The chart from ChartFactory only supplied the plot; this new chart around the combined
		// plot is the one shown and listened to.
		buyChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, buyMainPlot, false);

		buyChart.setBackgroundPaint(ComponentFactory.colorBackGround);

		buyChart.setBorderVisible(false);

		// Copies this plot's range to the sell plot whenever it differs from the range last
		// copied; lastXRange makes the exchange stop after one round.
		buyChart.addChangeListener(new ChartChangeListener() {
			@Override
			public void chartChanged(ChartChangeEvent event) {
				if (sellPlot == null || buyPlot == null) {
					return;
				}

				if (ChartTower.this.buyPlot.getRangeAxis().getRange().equals(lastXRange) == false) {
					lastXRange = ChartTower.this.buyPlot.getRangeAxis().getRange();
					updateTowerSellRange(lastXRange);
					return;
				}
			}
		});

		// The buy range axis is hidden; prices are read on the sell side's axis.
		NumberAxis axis2 = (NumberAxis) buyPlot.getRangeAxis();
		axis2.setVisible(false);


		subchart1Panel = new ChartPanel(buyChart);
		subchart1Panel.setMinimumDrawWidth(0);
		subchart1Panel.setMinimumDrawHeight(0);
		subchart1Panel.setPreferredSize(new Dimension(150, 150));
		buyChartPanel = subchart1Panel;
		subchart1Panel.setMouseZoomable(false);
		// The panel's own wheel zoom is used except on Mac; there the wheel listener below zooms
		// by hand.
		if (Util.isMac() == false) {
			subchart1Panel.setMouseWheelEnabled(true);
		}

		subchart1Panel.setDomainZoomable(false);
		subchart1Panel.setRangeZoomable(true);
		// With a trigger distance of Integer.MAX_VALUE no drag is long enough to count as a zoom
		// rectangle, and the transparent outline hides the rectangle, so drags are left to
		// panning.
		subchart1Panel.setZoomTriggerDistance(Integer.MAX_VALUE);
		subchart1Panel.setFillZoomRectangle(false);
		subchart1Panel.setZoomOutlinePaint(new Color(0f, 0f, 0f, 0f));
		subchart1Panel.setZoomAroundAnchor(true);

		// Range panning lets a drag move the price range up and down; the change listener copies
		// the panned range to the sell plot.
		buyPlot.setRangePannable(true);
		// Clear ChartPanel's private pan modifier mask so a plain drag pans the plot
		try {
			final Field mask = ChartPanel.class.getDeclaredField("panMask");
			mask.setAccessible(true);
			mask.set(subchart1Panel, 0);
		} catch (NoSuchFieldException e1) {
			// If the private field is not found or not accessible, the exception is only printed
			// and panning keeps needing ChartPanel's modifier key.
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		// Click handling for the buy side. The clicked price is taken from the subplot under the
		// pointer, then the click is routed: preview labels open editors, an OCO preview being
		// moved is frozen, an order label is cancelled with the right button or edited with the
		// left, and a plain left click on empty space buys at the price or opens the zoom picker.
		subchart1Panel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(final ChartMouseEvent event) {
				System.out.println((event.getEntity()));

				try {
					// Commits any value typed into the quantity spinner but not yet confirmed, so
					// the order below uses what the user sees.
					qty.commitEdit();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				final int x = event.getTrigger().getX();
				final int y = event.getTrigger().getY();
				final Rectangle2D dataArea = subchart1Panel.getScreenDataArea();
				final JFreeChart chart = event.getChart();
				final XYPlot plot = (XYPlot) chart.getPlot();
				final ValueAxis xAxis = buyPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);

				// getCorrectBuyY replaces the value computed just above with one taken from the
				// subplot under the pointer, which stays right when spacer subplots change the
				// layout.
				chartX = getCorrectBuyY(event);

				String url = event.getEntity().getURLText();
				System.out.println((url));
				// Labels whose URL contains STOP or LIMIT (OCO_STOP, OCO_LIMIT) open a picker in
				// any state; the picker reports back through valueSelected.
				if (url != null && url.contains("STOP")) {
					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, true, true), BorderLayout.CENTER);
					chartEditPopOver.add(container);

					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.left);
					return;
				} else if (url != null && url.contains("LIMIT")) {

					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, true, true), BorderLayout.CENTER);
					chartEditPopOver.add(container);

					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.left);

					return;
				} else if (url != null && url.contains("TRIGGER") && ocoState == ADANCED_STATE.set) {
					// The trigger label is editable only once the preview has been frozen.
					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, true, true), BorderLayout.CENTER);
					chartEditPopOver.add(container);

					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.left);

					return;
				} else if (ocoState == ADANCED_STATE.updating) {
					// While the preview follows the mouse, a click freezes it at the clicked price
					// and records that the bracket was placed from the buy side.
					ocoState = ADANCED_STATE.set;
					lastMousePrice = chartX;
					isBuyOco = true;

					return;
				} else if (ocoState != ADANCED_STATE.off) {
					// In the set state any other click is ignored, so a stray click cannot send an
					// order while a bracket is pending.
					return;
				}

				// Order labels carry "orderId" or "orderId:legId" as their URL, and the split
				// keeps the leg id when there is one: "123:456" gives "456", "123" gives "123".
				if (url != null) {
					String[] urls = url.split(":");
					if (urls.length > 1) {
						url = urls[1];
					} else {
						url = urls[0];
					}
					// Only clicks on an annotation act on an order; clicks elsewhere fall through
					// to sending a new order.
					if (event.getEntity() instanceof XYAnnotationEntity) {
						if (SwingUtilities.isRightMouseButton(event.getTrigger())) {

							// Right click cancels, with a confirmation when the box is ticked.
							cancelOrder(url, true);
							return;
						} else if (SwingUtilities.isLeftMouseButton(event.getTrigger())) {
							// Left click opens the picker at the clicked price with the order's
							// id, so the choice arrives in valueSelected and replaces that order.
							chartEditPopOver = new WebPopOver(subchart1Panel);
							WebPanel container = ComponentFactory.getWebPanel();
							container.setLayout(new BorderLayout());
							container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, true, true), BorderLayout.CENTER);
							chartEditPopOver.add(container);

							chartEditPopOver.setCloseOnFocusLoss(true);
							chartEditPopOver.setWindowOpaque(true);
							chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							chartEditPopOver.getRootPane().setOpaque(true);
							chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.left);

							return;
						} else {
							return;
						}
					}
				}

				// A right click on empty space does nothing.
				if (SwingUtilities.isRightMouseButton(event.getTrigger())) {
					return;
				}

				// Narrow ranges trade on click: a click reading 10.0537 sends a buy at 10.05.
				// Wider ranges go to the picker below, since one pixel there covers more price.
				if (zoomTrade == false) {
					sendOrder(Util.round(chartX, 2), true, false);
					return;
				}
				chartEditPopOver = new WebPopOver(subchart1Panel);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, true, false), BorderLayout.CENTER);
				chartEditPopOver.add(container);

				chartEditPopOver.setCloseOnFocusLoss(true);
				chartEditPopOver.setWindowOpaque(true);
				chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				chartEditPopOver.getRootPane().setOpaque(true);
				chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.left);

			}

			@Override
			public void chartMouseMoved(final ChartMouseEvent event) {
				//Track the mouse price and move a pending advanced order with it
				final int x = event.getTrigger().getX();
				final int y = event.getTrigger().getY();
				final Rectangle2D dataArea = subchart1Panel.getScreenDataArea();
				final JFreeChart chart = event.getChart();
				final XYPlot plot = (XYPlot) chart.getPlot();
				final ValueAxis xAxis = buyPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);

				chartX = getCorrectBuyY(event);
				updateBuyMousePrice(chartX);
				// While the preview is following the mouse, the bracket is redrawn around the
				// pointer price, as an OCO or OT-OCO depending on advancedType.
				if (ocoState == ADANCED_STATE.updating) {
					lastMousePrice = chartX;
					if (advancedType == ADVANCED_TYPE.oco) {
						updateBuyOco(chartX);
					} else {
						updateBuyOTOco(chartX);
					}

				}
			}
		});


		subchart1Panel.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Any wheel use marks the range as user-driven, so later range changes go to the
				// linked chart. Off Mac the ChartPanel's own wheel handler does the zooming, so
				// this listener returns there.
				canSincRangeWithChart = true;
				if (Util.isMac() == false) {
					return;
				}

				// Only unit scrolls are handled; block scrolls are ignored.
				if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					return;
				}
				int mouseX = e.getX();
				int mouseY = e.getY();

				Point mousePoint = new Point(mouseX, mouseY);

				ChartRenderingInfo chartInfo = subchart1Panel.getChartRenderingInfo();

				Point2D java2DPoint = subchart1Panel.translateScreenToJava2D(mousePoint);

				PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();


				// Factors are relative to the current range around the pointer: 1.1 turns a 1.00
				// range into 1.10, 0.9 turns it into 0.90.
				if (e.getWheelRotation() < 0) {
					//Widen the visible range
					buyPlot.zoomRangeAxes(1.1, plotInfo, java2DPoint, true);
					buyPlot.zoomDomainAxes(1.1, plotInfo, java2DPoint, true);
				} else if (e.getWheelRotation() > 0) {
					//Narrow the visible range
					buyPlot.zoomRangeAxes(0.9, plotInfo, java2DPoint, true);
					buyPlot.zoomDomainAxes(0.9, plotInfo, java2DPoint, true);
				}

			}
		});


		subchart1Panel.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(final MouseEvent e) {
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				// Pressing on the plot, as at the start of a pan, also marks the range as
				// user-driven.
				canSincRangeWithChart = true;
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				overBuy = true;
				// Entering the buy panel removes the crosshairs, as entering the tower does.
				if (isChart) {
					buyPlot.removeAnnotation(bHair);
					sellPlot.removeAnnotation(sHair);
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				// Leaving the panel removes the mouse price label, so it does not stay behind at
				// the last pointer price.
				if (mousePriceBuyMarker != null) {
					buyPlot.removeAnnotation(mousePriceBuyMarker);
				}
				if (mousePriceBuyMarkerLine != null) {
					buyPlot.removeAnnotation(mousePriceBuyMarkerLine);
				}
				overBuy = false;
				addCrossHair = true;
			}
		});

		return subchart1Panel;
	}

	/**
	 * Builds the sell side like createBuyChart, and also installs the custom price axis that draws
	 * the open, close, high, low, VWAP, position and last trade flags.
	 */
	private ChartPanel createSellChart() {
		sellChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false,
				false);

		sellPlot = (XYPlot) sellChart.getPlot();
		sellPlot.getDomainAxis().setVisible(false);
		sellPlot.getDomainAxis().setRange(new Range(0, 1));
		sellPlot.setBackgroundPaint(new Color(30, 0, 0));
		sellPlot.setRangeGridlinesVisible(false);
		sellPlot.setDomainGridlinesVisible(false);
		sellPlot.setInsets(RectangleInsets.ZERO_INSETS);
		sellPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);

		sellMainPlot = new CombinedDomainXYPlot();
		sellMainPlot.getDomainAxis().setVisible(false);
		sellMainPlot.getDomainAxis().setRange(new Range(0, 1));
		sellMainPlot.setDomainGridlinesVisible(false);
		sellMainPlot.setInsets(RectangleInsets.ZERO_INSETS);
		sellMainPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		sellMainPlot.setGap(0f);
		sellMainPlot.setOutlinePaint(null);

		sellMainPlot.add(sellPlot);
		sellChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, sellMainPlot, false);
		sellChart.setBackgroundPaint(ComponentFactory.colorBackGround);
		sellChart.setBorderVisible(false);

		// Mirror of the buy listener: copies this plot's range to the buy plot when it differs
		// from the range last copied.
		sellChart.addChangeListener(new ChartChangeListener() {

			@Override
			public void chartChanged(ChartChangeEvent event) {
				if (sellPlot == null || buyPlot == null)
					return;
				if (!sellPlot.getRangeAxis().getRange().equals(lastXRange)) {
					lastXRange = sellPlot.getRangeAxis().getRange();
					updateTowerBuyRange(lastXRange);
				}
			}
		});

		// Price axis subclass. After the normal ticks and labels are drawn, a coloured flag is
		// drawn on the axis for each price the global settings enable.
		NumberAxis axis = new NumberAxis() {
			public void drawPriceMarker(Graphics2D g2, double price, int h, int w, Color foreground, Color backGround,
					double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

				ValueTick tick = new NumberTick(TickType.MINOR, price, "Label", TextAnchor.CENTER_RIGHT,
						TextAnchor.BOTTOM_LEFT, 0.0);
				// Uses a throwaway tick at the price to learn where its label would be anchored,
				// so each flag sits exactly where that price's tick label would be.
				float[] anchorPoint = this.calculateAnchorPoint(tick, cursor, dataArea, edge);

				int[] xPoints = { (int) anchorPoint[0] + 4, (int) anchorPoint[0] - w, (int) anchorPoint[0] - w,
						(int) anchorPoint[0] + 4 };
				int[] yPoints = { (int) anchorPoint[1] + h, (int) anchorPoint[1] + h, (int) anchorPoint[1] - h,
						(int) anchorPoint[1] - h };
				Polygon bgShape = new Polygon(xPoints, yPoints, 4);

				g2.setPaint(backGround);

				Shape s = TextUtilities.calculateRotatedStringBounds(Util.ffDouble(price), g2, anchorPoint[0],
						anchorPoint[1], org.jfree.ui.TextAnchor.CENTER_RIGHT, 0.0, org.jfree.ui.TextAnchor.CENTER_RIGHT);

				// Rounded box padded 1 px left, 5 px right and 2.5 px above and below the text
				// bounds, outlined and then filled in the flag colour; the price is drawn over it
				// in the text colour.
				RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) s.getBounds().getX() - 1,
						(float) s.getBounds().getY() - 2.5f, (float) (s.getBounds().getWidth()) + 6,
						(float) (s.getBounds().getHeight()) + 5, 10, 10);
				g2.draw(roundedRectangle);
				g2.setColor(backGround);
				g2.fill(roundedRectangle);

				g2.setPaint(foreground);
				TextUtilities.drawAlignedString(Util.ffDouble(price), g2, anchorPoint[0], anchorPoint[1],
						org.jfree.ui.TextAnchor.CENTER_RIGHT);
			}

			@Override
			protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea,
					Rectangle2D dataArea, RectangleEdge edge) {
				// The regular ticks are drawn first, so the flags paint over them.
				AxisState state = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);

				// Any exception while drawing a flag is printed and the axis state from the
				// regular drawing is still returned.
				try {
					int w = 35;
					int h = 6;

					if (ChartTowerUtil.getGlobalSettings().isShowOpen()) {
						// Open, close, high, low, VWAP and position price are rounded to two
						// decimals before drawing; the last trade is drawn as received.
						drawPriceMarker(g2, Util.round(open, 2), h, w, Color.black, Color.yellow, cursor, plotArea,
								dataArea, edge);
					}
					if (ChartTowerUtil.getGlobalSettings().isShowClose()) {
						drawPriceMarker(g2, Util.round(close, 2), h, w, Color.black, Color.cyan, cursor, plotArea,
								dataArea, edge);
					}
					if (ChartTowerUtil.getGlobalSettings().isShowHighLow()) {
						drawPriceMarker(g2, Util.round(high, 2), h, w, Color.black, Color.green, cursor, plotArea,
								dataArea, edge);
						drawPriceMarker(g2, Util.round(low, 2), h, w, Color.white, Color.red, cursor, plotArea,
								dataArea, edge);
					}
					if (ChartTowerUtil.getGlobalSettings().isShowVwap()) {
						drawPriceMarker(g2, Util.round(vwap, 2), h, w, Color.black, Color.white, cursor, plotArea,
								dataArea, edge);
					}
					if (ChartTowerUtil.getGlobalSettings().isShowPositionPrice()) {
						drawPriceMarker(g2, Util.round(avgPrice, 2), h, w, Color.yellow, new Color(0, 0, 150), cursor,
								plotArea, dataArea, edge);
					}
					if (ChartTowerUtil.getGlobalSettings().isShowLastTrade()) {
						drawPriceMarker(g2, lastTrade, h, w, Color.black, ComponentFactory.colorTHColor, cursor,
								plotArea, dataArea, edge);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return state;
			};
		};

		// This axis replaces the default range axis of the sell plot, so it is the one the sell
		// listeners and zoom buttons act on.
		sellPlot.setRangeAxis(axis);

		// Zero is not pulled into an automatic range, and the margins are zero, so the range is
		// exactly what updateRange sets.
		axis.setAutoRangeIncludesZero(false);
		axis.setUpperMargin(.0);
		axis.setLowerMargin(.0);

		axis.setAxisLinePaint(ComponentFactory.white);
		axis.setLabelPaint(ComponentFactory.white);
		axis.setTickLabelPaint(ComponentFactory.white);
		axis.setAxisLineVisible(false);
		axis.setTickMarksVisible(false);

		// Tick labels show two decimal places, for example 10.50 rather than 10.5.
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		axis.setNumberFormatOverride(df);

		final ChartPanel subchart1Panel = new ChartPanel(sellChart);
		subchart1Panel.setMinimumDrawWidth(0);
		subchart1Panel.setMinimumDrawHeight(0);
		subchart1Panel.setPreferredSize(new Dimension(190, 150));
		sellChartPanel = subchart1Panel;
		subchart1Panel.setMouseZoomable(false);

		// As on the buy side, the panel's wheel zoom is used except on Mac, where the wheel
		// listener zooms by hand.
		if (!Util.isMac()) {
			subchart1Panel.setMouseWheelEnabled(true);
		}
		subchart1Panel.setDomainZoomable(false);
		subchart1Panel.setRangeZoomable(true);
		subchart1Panel.setZoomTriggerDistance(Integer.MAX_VALUE);
		subchart1Panel.setFillZoomRectangle(false);
		subchart1Panel.setZoomOutlinePaint(new Color(0.0f, 0.0f, 0.0f, 0.0f));
		subchart1Panel.setZoomAroundAnchor(true);

		sellPlot.setRangePannable(true);

		// Let a plain drag pan the chart, without a modifier key
		try {
			Field mask = ChartPanel.class.getDeclaredField("panMask");
			mask.setAccessible(true);
			mask.set(subchart1Panel, 0);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Click handling for the sell side: the same routing as the buy side, but a frozen preview
		// is marked as a sell bracket, plain clicks send sell orders, and pop-overs open to the
		// right.
		subchart1Panel.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {

				// Get Amount
				try {
					qty.commitEdit();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String url = event.getEntity().getURLText();

				int x = event.getTrigger().getX();
				int y = event.getTrigger().getY();

				Rectangle2D dataArea = subchart1Panel.getScreenDataArea();
				JFreeChart chart = event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				ValueAxis xAxis = sellPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				// getCorrectSellY gives the price from the subplot under the pointer and replaces
				// the value computed just above.
				chartX = getCorrectSellY(event);

				System.out.println(url);

				if (url != null && url.contains("STOP")) {

					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, false, true),
							BorderLayout.CENTER);
					chartEditPopOver.add(container);
					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.right);

					return;
				}
				if (url != null && url.contains("LIMIT")) {

					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, false, true),
							BorderLayout.CENTER);
					chartEditPopOver.add(container);
					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.right);

					return;
				}

				// As on the buy side, the trigger label can be edited only after the preview is
				// frozen.
				if (url != null && url.contains("TRIGGER")
						&& ocoState == ADANCED_STATE.set) {

					chartEditPopOver = new WebPopOver(subchart1Panel);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, false, true),
							BorderLayout.CENTER);
					chartEditPopOver.add(container);
					chartEditPopOver.setCloseOnFocusLoss(true);
					chartEditPopOver.setWindowOpaque(true);
					chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					chartEditPopOver.getRootPane().setOpaque(true);
					chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.right);
					return;
				}

				// Freezes the moving preview at the clicked price and records that the bracket was
				// placed from the sell side.
				if (ocoState == ADANCED_STATE.updating) {
					ocoState = ADANCED_STATE.set;
					lastMousePrice = chartX;
					isBuyOco = false;
					return;
				}

				if (ocoState != ADANCED_STATE.off)
					return;

				// "orderId:legId" URLs are reduced to the leg id, so OCO and OT-OCO legs are
				// cancelled or replaced individually.
				if (url != null) {
					String[] urls = url.split(":");
					if (urls.length > 1)
						url = urls[1];
					else
						url = urls[0];

					if (event.getEntity() instanceof XYAnnotationEntity) {
						// Right click on an order label cancels it; any other button returns after
						// at most opening the editor.
						if (SwingUtilities.isRightMouseButton(event.getTrigger())) {
							cancelOrder(url, true);
							return;
						} else if (SwingUtilities.isLeftMouseButton(event.getTrigger())) {

							chartEditPopOver = new WebPopOver(subchart1Panel);
							WebPanel container = ComponentFactory.getWebPanel();
							container.setLayout(new BorderLayout());
							container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, chartEditPopOver, false, true),
									BorderLayout.CENTER);
							chartEditPopOver.add(container);
							chartEditPopOver.setCloseOnFocusLoss(true);
							chartEditPopOver.setWindowOpaque(true);
							chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							chartEditPopOver.getRootPane().setOpaque(true);
							chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.right);
						}

						return;
					}
				}

				// IGNORE RIGHT_CLICK
				if (SwingUtilities.isRightMouseButton(event.getTrigger()))
					return;

				// Narrow ranges send a sell at the clicked price rounded to two decimals; wider
				// ranges open the picker below.
				if (!zoomTrade) {
					sendOrder(Util.round(chartX, 2), false, false);
					return;
				}

				chartEditPopOver = new WebPopOver(subchart1Panel);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(new ChartZoomed(ChartTower.this, chartX, .1, url, true, chartEditPopOver, false, false),
						BorderLayout.CENTER);
				chartEditPopOver.add(container);
				chartEditPopOver.setCloseOnFocusLoss(true);
				chartEditPopOver.setWindowOpaque(true);
				chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				chartEditPopOver.getRootPane().setOpaque(true);
				chartEditPopOver.show(subchart1Panel, x, y, PopOverDirection.right);

			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				int x = event.getTrigger().getX();
				int y = event.getTrigger().getY();

				Rectangle2D dataArea = subchart1Panel.getScreenDataArea();
				JFreeChart chart = event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				ValueAxis xAxis = sellPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				chartX = getCorrectSellY(event);

				// The sell-side mouse price label follows the pointer and, when a long position
				// exists, shows what selling there would make.
				updateSellMousePrice(chartX);

				if (ocoState == ADANCED_STATE.updating) {
					lastMousePrice = chartX;

					if (advancedType == ADVANCED_TYPE.oco) {
						updateSellOco(chartX);
					} else
						updateSellOTOco(chartX);

				}
			}

		});
		// Mirror of the buy wheel listener: on Mac it zooms the sell plot by hand around the
		// pointer.
		subchart1Panel.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				canSincRangeWithChart = true;
				if (!Util.isMac())
					return;
				if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL)
					return;
				int mouseX = e.getX();
				int mouseY = e.getY();
				Point mousePoint = new Point(mouseX, mouseY);
				ChartRenderingInfo chartInfo = subchart1Panel.getChartRenderingInfo();
				Point2D java2DPoint = subchart1Panel.translateScreenToJava2D(mousePoint);

				PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
				if (e.getWheelRotation() < 0) {
					sellPlot.zoomRangeAxes(1.1, plotInfo, java2DPoint, true);
					sellPlot.zoomDomainAxes(1.1, plotInfo, java2DPoint, true);
				} else if (e.getWheelRotation() > 0) {
					sellPlot.zoomRangeAxes(0.9, plotInfo, java2DPoint, true);
					sellPlot.zoomDomainAxes(0.9, plotInfo, java2DPoint, true);
				}
			}
		});

		subchart1Panel.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				canSincRangeWithChart = true;
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				overSell = true;
				if (isChart) {
					buyPlot.removeAnnotation(bHair);
					sellPlot.removeAnnotation(sHair);
				}

			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the sell panel removes its mouse price label.
				if (mousePriceSellMarker != null)
					sellPlot.removeAnnotation(mousePriceSellMarker);
				if (mousePriceSellMarkerLine != null)
					sellPlot.removeAnnotation(mousePriceSellMarkerLine);
				overSell = false;
				addCrossHair = true;
			}
		});
		return subchart1Panel;
	}

	/**
	 * Applies a THChart's settings to the tower on the event thread: both price subplots get the
	 * chart's plot weight, the crosshairs get its look, and the domain axes its font size. It uses
	 * bHair and sHair, so it belongs after setUpForCharting.
	 */
	public void updateChartSettings(ChartSettings chartSettings) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// Update plot weights
			buyPlot.setWeight(chartSettings.getPlotWeight().getValue());
			sellPlot.setWeight(chartSettings.getPlotWeight().getValue());

			// update cross hair info
			bHair.updateSettings(chartSettings);
			sHair.updateSettings(chartSettings);

			// update domain axis font size.
			buyPlot.getDomainAxis().setTickLabelFont(new Font("Verdana", Font.PLAIN, chartSettings.getAxisFontSize().getValue()));
			sellPlot.getDomainAxis().setTickLabelFont(new Font("Verdana", Font.PLAIN, chartSettings.getAxisFontSize().getValue()));
		});
	}


	/**
	 * Moves both crosshairs to price y and labels them with it. The crosshair annotations are
	 * added back only in charting mode and only after the pointer has left the tower.
	 */
	public void updateCrossHair(final double y) {
		if (isChart && addCrossHair){
			buyPlot.addAnnotation(bHair);
			sellPlot.addAnnotation(sHair);
			addCrossHair = false;
		}
		bHair.setValue(y);
		sHair.setValue(y);
		bHair.setLabel(Util.fDouble(y));
		sHair.setLabel(Util.fDouble(y));
	}

	/**
	 * Sets the sell range first and then the buy range on the event thread; the sell change
	 * already reaches the buy plot through the change listener, so the second call finds the same
	 * range.
	 */
	public void updateRange(final Range range) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			sellPlot.getRangeAxis().setRange(range);
			buyPlot.getRangeAxis().setRange(range);
		});
	}

	/**
	 * Sets both ranges with propagateEventsToChart cleared and restores it afterwards, all in one
	 * event-thread task.
	 */
	public void updateRangeDoNotPropagate(final Range range) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			propagateEventsToChart = false;
			sellPlot.getRangeAxis().setRange(range);
			buyPlot.getRangeAxis().setRange(range);
			// turn on the chart to prop its own events.
			propagateEventsToChart = true;
		});
	}

	/**
	 * Sets the buy range and recomputes zoomTrade from the range width: a width of 0.30 gives
	 * false (plain clicks trade, green and red backgrounds), 0.80 gives true (clicks open the
	 * picker, neutral backgrounds).
	 */
	public void updateTowerBuyRange(final Range range) {
		boolean oldZoom = zoomTrade;
		// The test is on or below 0.5, so a range exactly 0.50 wide still trades on click.
		if ((range.getUpperBound() - range.getLowerBound()) <= 0.5) {
			zoomTrade = false;
		}
		else {
			zoomTrade = true;
		}

		// don't bother updating the volume bars unless it's away from what it was.
		if (oldZoom != zoomTrade) {
			updateVolumeBars();
		}

		// The linked chart gets the new range only in charting mode, after the user has handled a
		// tower plot, and outside updateRangeDoNotPropagate.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			buyPlot.getRangeAxis().setRange(range);
			if (!zoomTrade) {
				buyPlot.setBackgroundPaint(new Color(0, 30, 0));
				sellPlot.setBackgroundPaint(new Color(30, 0, 0));
			} else {
				buyPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
				sellPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
			}
			if (isChart && theChart != null && (canSincRangeWithChart && propagateEventsToChart)) {
				theChart.syncRangeWithTower(range);
			}
		});
	}

	/**
	 * Sell-side counterpart of updateTowerBuyRange with the same 0.5 width rule, background switch
	 * and chart sync.
	 */
	public void updateTowerSellRange(Range range) {
		boolean oldZoom = zoomTrade;
		if ((range.getUpperBound() - range.getLowerBound()) <= 0.5) {
			zoomTrade = false;
		}
		else {
			zoomTrade = true;
		}
		
		// don't bother updating the volume bars unless it's away from what it was.
		if (oldZoom != zoomTrade) {
			updateVolumeBars();
		}
		
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {			
			sellPlot.getRangeAxis().setRange(range);
			if (!zoomTrade) {
				buyPlot.setBackgroundPaint(new Color(0, 30, 0));
				sellPlot.setBackgroundPaint(new Color(30, 0, 0));
			}
			else
			{
				buyPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
				sellPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
			}
			// Same three conditions as on the buy side before the range is sent to the linked
			// chart.
			if (isChart && theChart != null && (canSincRangeWithChart && propagateEventsToChart)) {
				theChart.syncRangeWithTower(range);
			}
		});
	}

	public void updateLastTrade(double trade) {
		// Intentionally does nothing.
	}

	public void updateBidAsk() {
		// update the buyMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// Redraws the quote for a single symbol in three event-thread tasks: a thin grey line
			// at the ask across the buy plot and one at the bid across the sell plot, then the bid
			// label on the buy plot's right edge and the ask label on the sell plot's left edge.
			// Each task removes the annotation it drew last time before adding the new one.
			if (lastPriceBuyMarkerLine != null) {
				buyPlot.getRenderer().removeAnnotation(lastPriceBuyMarkerLine);
			}
			if (lastPriceSellMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceSellMarkerLine);
			}
			// The line spans the domain from its lower to its upper bound, that is the full 0..1
			// width.
			lastPriceBuyMarkerLine = new XYLineAnnotation(buyPlot.getDomainAxis().getLowerBound(), ask,
					buyPlot.getDomainAxis().getUpperBound(), ask, new BasicStroke(.5f), ComponentFactory.lightGray);
			buyPlot.getRenderer().addAnnotation(lastPriceBuyMarkerLine, Layer.FOREGROUND);
			lastPriceSellMarkerLine = new XYLineAnnotation(sellPlot.getDomainAxis().getLowerBound(), bid,
					sellPlot.getDomainAxis().getUpperBound(), bid, new BasicStroke(.5f), ComponentFactory.lightGray);
			sellPlot.getRenderer().addAnnotation(lastPriceSellMarkerLine);
		});

		// update the bidMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// Removal goes through the renderer, since that is where the bid label is added.
			if (bidMarkerLine != null) {
				buyPlot.getRenderer().removeAnnotation(bidMarkerLine);
			}

			if (bidMarker != null) {
				buyPlot.getRenderer().removeAnnotation(bidMarker);
			}

			String tmp = Util.fLong(bidSize);

			// In spread mode the size is replaced by the sign word: a negative bid reads Credit,
			// zero or positive reads Debit.
			if (isSpread) {
				if (bid < 0) {
					tmp = "Credit";
				} else {
					tmp = "Debit";
				}
			}

			// Label text is the size then the price, for example "300 - $" followed by the bid,
			// anchored at the buy plot's right edge.
			bidMarker = new XYTextAnnotation(tmp + " - $" + Util.ffDouble(bid), buyPlot.getDomainAxis().getUpperBound(),
					bid) {
				@Override
				public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis,
								 ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
					// The default drawing runs first, then a light green rounded box padded 2.5 px
					// is filled over it and the text is drawn again in black on top.
					super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
					PlotOrientation orientation = plot.getOrientation();
					RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
					RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
					float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
					float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
					Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f,
							(float) hotspot.getBounds2D().getY() - 2.5f,
							(float) hotspot.getBounds2D().getWidth() + 5f,
							(float) hotspot.getBounds2D().getHeight() + 5f,
							10f, 10f);
					g2.setStroke(new BasicStroke(1));
					g2.draw(roundedRectangle);
					g2.setColor(new Color (204, 255, 221));
					g2.fill(roundedRectangle);
					g2.setColor(ComponentFactory.black);
					TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
				}
			};
			bidMarker.setPaint(ComponentFactory.white);
			bidMarker.setBackgroundPaint(ComponentFactory.colorGreen);
			bidMarker.setTextAnchor(TextAnchor.HALF_ASCENT_RIGHT);
			bidMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
			buyPlot.getRenderer().addAnnotation(bidMarker, Layer.FOREGROUND);
		});

		// update the askMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// The ask label is drawn the same way on the sell plot, anchored at its left edge with
			// a pink box that starts 5 px left of the anchor.
			if (askMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(askMarkerLine);
			}
			if (askMarker != null) {
				sellPlot.getRenderer().removeAnnotation(askMarker);
			}
			String tmp = Util.fLong(askSize);

			// Spread mode shows Credit for a negative ask and Debit otherwise.
			if (isSpread) {
				if (ask < 0) {
					tmp = "Credit ";
				} else {
					tmp = "Debit ";
				}
			}

			// Price comes first and size second here, the mirror of the bid label, because the
			// text grows rightward from the left edge.
			askMarker = new XYTextAnnotation("$" + Util.ffDouble(ask) + " - " + tmp,
					sellPlot.getDomainAxis().getLowerBound(), ask) {
				@Override
				public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis,
						ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
					super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
					PlotOrientation orientation = plot.getOrientation();
					RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
					RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
					float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
					float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
					Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
					// The box starts at the anchor minus 5 px rather than at the text bounds, so
					// it lines up with the plot's left edge.
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(anchorX - 5,
							(float) hotspot.getBounds2D().getY() - 2.5f,
							(float) hotspot.getBounds2D().getWidth() + 5f,
							(float) hotspot.getBounds2D().getHeight() + 5f,
							10f, 10f);
					g2.setStroke(new BasicStroke(1));
					g2.draw(roundedRectangle);
					g2.setColor(new Color (255, 204, 221));
					g2.fill(roundedRectangle);
					g2.setColor(ComponentFactory.black);
					TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
				}
			};
			askMarker.setPaint(ComponentFactory.white);
			askMarker.setBackgroundPaint(ComponentFactory.colorRed);
			askMarker.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			askMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
			sellPlot.getRenderer().addAnnotation(askMarker);
		});
	}


	/**
	 * Spread version of updateBidAsk. The buy panel is hidden for spreads, so both grey lines and
	 * both labels go on the sell plot, anchored at its left edge.
	 */
	public void updateSpreadBidAsk() {
		// update the buyMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// The line annotations are removed from the sell plot's renderer, where the spread
			// version adds them.
			if (lastPriceBuyMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceBuyMarkerLine);
			}
			if (lastPriceSellMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceSellMarkerLine);
			}
			// Grey lines at the spread ask and bid across the full width of the sell plot.
			lastPriceBuyMarkerLine = new XYLineAnnotation(sellPlot.getDomainAxis().getLowerBound(), ask,
					sellPlot.getDomainAxis().getUpperBound(), ask, new BasicStroke(.5f), ComponentFactory.lightGray);
			sellPlot.getRenderer().addAnnotation(lastPriceBuyMarkerLine, Layer.FOREGROUND);
			lastPriceSellMarkerLine = new XYLineAnnotation(sellPlot.getDomainAxis().getLowerBound(), bid,
					sellPlot.getDomainAxis().getUpperBound(), bid, new BasicStroke(.5f), ComponentFactory.lightGray);
			sellPlot.getRenderer().addAnnotation(lastPriceSellMarkerLine);
		});

		// update the bidMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			if (bidMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(bidMarkerLine);
			}

			if (bidMarker != null) {
				sellPlot.getRenderer().removeAnnotation(bidMarker);
			}

			String tmp = Util.fLong(bidSize);

			// Spreads carry the sign in the price: a bid of −0.40 is labelled Credit, 0.40 or 0 is
			// labelled Debit.
			if (isSpread) {
				if (bid < 0) {
					tmp = "Credit ";
				} else {
					tmp = "Debit ";
				}
			}

			// The bid label here sits on the sell plot's left edge, drawn like the ask label but
			// in green.
			bidMarker = new XYTextAnnotation("$" + Util.ffDouble(bid) + " - " + tmp, sellPlot.getDomainAxis().getLowerBound(),
					bid) {
				@Override
				public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis,
						ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
					super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
					PlotOrientation orientation = plot.getOrientation();
					RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
					RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
					float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
					float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
					Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(anchorX - 5,
							(float) hotspot.getBounds2D().getY() - 2.5f,
							(float) hotspot.getBounds2D().getWidth() + 5f,
							(float) hotspot.getBounds2D().getHeight() + 5f,
							10f, 10f);
					g2.setStroke(new BasicStroke(1));
					g2.draw(roundedRectangle);
					g2.setColor(new Color (204, 255, 221));
					g2.fill(roundedRectangle);
					g2.setColor(ComponentFactory.black);
					TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
				}
			};
			bidMarker.setPaint(ComponentFactory.white);
			bidMarker.setBackgroundPaint(ComponentFactory.colorGreen);
			bidMarker.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			bidMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
			sellPlot.getRenderer().addAnnotation(bidMarker, Layer.FOREGROUND);
		});

		// update the askMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			if (askMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(askMarkerLine);
			}
			if (askMarker != null) {
				sellPlot.getRenderer().removeAnnotation(askMarker);
			}
			String tmp = Util.fLong(askSize);

			if (isSpread) {
				if (ask < 0) {
					tmp = "Credit ";
				} else {
					tmp = "Debit ";
				}
			}

			askMarker = new XYTextAnnotation("$" + Util.ffDouble(ask) + " - " + tmp,
					sellPlot.getDomainAxis().getLowerBound(), ask) {
				@Override
				public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis,
						ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
					super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
					PlotOrientation orientation = plot.getOrientation();
					RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
					RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
					float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
					float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
					Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(anchorX - 5,
							(float) hotspot.getBounds2D().getY() - 2.5f,
							(float) hotspot.getBounds2D().getWidth() + 5f,
							(float) hotspot.getBounds2D().getHeight() + 5f,
							10f, 10f);
					g2.setStroke(new BasicStroke(1));
					g2.draw(roundedRectangle);
					g2.setColor(new Color (255, 204, 221));
					g2.fill(roundedRectangle);
					g2.setColor(ComponentFactory.black);
					TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(),
							getRotationAnchor());
				}
			};
			askMarker.setPaint(ComponentFactory.white);
			askMarker.setBackgroundPaint(ComponentFactory.colorRed);
			askMarker.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
			askMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
			sellPlot.getRenderer().addAnnotation(askMarker);
		});
	}
	
	/**
	 * Redraws the sell-side label that follows the pointer, on the event thread, and in charting
	 * mode moves the linked chart's horizontal crosshair to the same price.
	 */
	public void updateSellMousePrice(final double price) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				if(mousePriceSellMarker != null) {
					sellPlot.removeAnnotation(mousePriceSellMarker);
				}
				if(mousePriceSellMarkerLine != null) {
					sellPlot.removeAnnotation(mousePriceSellMarkerLine);
				}
				
				// The label starts as the price and may gain either a hint or a P&L amount.
				String str = Util.ffDouble(price);
				double multi = 1.0;
				// Option P&L is scaled by 100 shares per contract.
				if(Util.isOption(symbol)) {
					multi = 100.0;
				}
				
				// While an OCO preview follows the mouse the label invites a click; for an OT-OCO
				// preview no hint is added.
				if(ocoState == ADANCED_STATE.updating) {
					if(advancedType == ADVANCED_TYPE.oco) {
						str = str + " (Click to set)";
					}
				}else if(position > 0.0 && ChartTowerUtil.getGlobalSettings().isShowPnl()) {
					// For a long position, the P&L of selling at the pointer: long 100 at 10.00
					// with the pointer at 10.25 gives 100 × 10.25 − 100 × 10.00 = 25.00; 2
					// contracts at 1.20 with the pointer at 1.50 give 100 × (3.00 − 2.40) = 60.00.
					str = str + " $" + Util.ffDouble(multi * (position.doubleValue() * Util.round(price, 2) - position.doubleValue() * Util.round(avgPrice, 2)));
				}
				
				// Anchored at the sell plot's left edge with the text growing rightward.
				mousePriceSellMarker = new XYTextAnnotation(str, sellPlot.getDomainAxis().getLowerBound(), price) {
					@Override
					public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
						super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
						
						PlotOrientation orientation = plot.getOrientation();
						RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
						RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
						float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
						float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
						Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(), getRotationAnchor());
						
						// Rounded background box behind the label text
						if(ChartTower.this.zoomTrade == false) {
							RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5F, (float) hotspot.getBounds2D().getY() - 2.5F, (float) hotspot.getBounds2D().getWidth() + 5.0F, (float) hotspot.getBounds2D().getHeight() + 5.0F, 10.0F, 10.0F);
							g2.setStroke(new BasicStroke(1.0F));
							g2.draw(roundedRectangle);
							g2.setColor(new Color(150, 0, 0));
							g2.fill(roundedRectangle);
						}
						
						g2.setColor(ComponentFactory.lightGray);
						TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(), getRotationAnchor());
					}
				};
				mousePriceSellMarker.setPaint(ComponentFactory.white);
				mousePriceSellMarker.setBackgroundPaint(new Color(50, 0, 0));
				mousePriceSellMarker.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);
				// Both branches set the same 10-point font.
				if(zoomTrade) {
					mousePriceSellMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
				}else {
					mousePriceSellMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
				}
				sellPlot.addAnnotation(mousePriceSellMarker);
				
				// theChart.yHair is read only in charting mode, where setUpForCharting has set
				// theChart.
				if(isChart) {
					theChart.yHair.setValue(price);
					theChart.yHair.setLabel(Util.ffDouble(price));
				}
			}
		});
	}
	
	/**
	 * Buy-side counterpart of updateSellMousePrice, anchored at the buy plot's right edge, with
	 * its hint and P&L placed before the price.
	 */
	public void updateBuyMousePrice(final double price) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				if(mousePriceBuyMarker != null) {
					buyPlot.removeAnnotation(mousePriceBuyMarker);
				}
				if(mousePriceBuyMarkerLine != null) {
					buyPlot.removeAnnotation(mousePriceBuyMarkerLine);
				}
				
				String str = Util.ffDouble(price);
				double multi = 1.0;
				if(Util.isOption(symbol)) {
					multi = 100.0;
				}
				
				if(ocoState == ADANCED_STATE.updating) {
					if(advancedType == ADVANCED_TYPE.oco) {
						str = "(Click to set) " + str;
					}
				}else if(position < 0.0 && ChartTowerUtil.getGlobalSettings().isShowPnl()) {
					// For a short position, the P&L of buying back at the pointer: position −100,
					// average 10.00, pointer 9.80 gives −100 × 9.80 − (−100 × 10.00) = 20.00.
					str = "$" + Util.ffDouble(multi * (position.doubleValue() * Util.round(price, 2) - position.doubleValue() * Util.round(avgPrice, 2))) + " " + str;
				}
				
				// Anchored at the buy plot's upper domain bound with the text growing leftward.
				mousePriceBuyMarker = new XYTextAnnotation(str, buyPlot.getDomainAxis().getUpperBound(), price) {
					@Override
					public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
						super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
						
						PlotOrientation orientation = plot.getOrientation();
						RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
						RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
						float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
						float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
						Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(), getRotationAnchor());
						
						// Rounded background box behind the label text
						if(ChartTower.this.zoomTrade == false) {
							RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5F, (float) hotspot.getBounds2D().getY() - 2.5F, (float) hotspot.getBounds2D().getWidth() + 5.0F, (float) hotspot.getBounds2D().getHeight() + 5.0F, 10.0F, 10.0F);
							g2.setStroke(new BasicStroke(1.0F));
							g2.draw(roundedRectangle);
							g2.setColor(new Color(0, 50, 0));
							g2.fill(roundedRectangle);
						}
						
						g2.setColor(ComponentFactory.lightGray);
						TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY, getTextAnchor(), getRotationAngle(), getRotationAnchor());
					}
				};
				mousePriceBuyMarker.setPaint(ComponentFactory.white);
				mousePriceBuyMarker.setBackgroundPaint(new Color(0, 50, 0));
				mousePriceBuyMarker.setTextAnchor(TextAnchor.HALF_ASCENT_RIGHT);
				if(zoomTrade) {
					mousePriceBuyMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
				}else {
					mousePriceBuyMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
				}
				buyPlot.addAnnotation(mousePriceBuyMarker);
				
				if(isChart) {
					theChart.yHair.setValue(price);
					theChart.yHair.setLabel(Util.ffDouble(price));
				}
			}
		});
	}
	
	/**
	 * Receives the price picked in a ChartZoomed pop-over. Keys containing STOP, LIMIT or TRIGGER
	 * come from the OCO preview labels and move that line; any other key is an order or leg id to
	 * replace, or a new order when isReplace is false.
	 */
	@Override
	public void valueSelected(double value, String key, boolean isBuy, boolean isReplace) {
		// The pop-over is disposed before acting, so a confirmation dialog opened by the order
		// call is not covered by it.
		chartEditPopOver.dispose();
		
		// Preview labels carry OCO_STOP, OCO_LIMIT or OCO_TRIGGER as URL; order ids carry none of
		// those words.
		if(key != null) {
			if(key.contains("STOP")) {
				updateOcoStop(value, isBuy);
				return;
			}
			if(key.contains("LIMIT")) {
				updateOcoLimit(value, isBuy);
				return;
			}
			if(key.contains("TRIGGER")) {
				updateOcoTrigger(value, isBuy);
				return;
			}
		}
		
		// isReplace comes from the picker; a new order goes through sendOrder, so the AUTO and
		// stop-limit rules still apply.
		if(isReplace) {
			replaceOrder(key, value);
		}else {
			sendOrder(value, isBuy, false);
		}
	}
	
	/**
	 * Identifies this tower to the market-data client; it is the key the constructor and
	 * unsubscribe register and remove.
	 */
	@Override
	public String getKey() {
		return key;
	}
	
	/**
	 * Handles a trade print for the loaded symbol: updates last, high and low, refreshes
	 * single-symbol P&L, and, while volume is shown, adds the print's size to its price bucket and
	 * redraws the bars.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		// Trades for other symbols, including spread legs, are ignored here, since spreads are
		// priced from quotes.
		if(symbol.equalsIgnoreCase(data.getSymbol()) == false) return;
		
		lastTrade = Double.valueOf(data.getLast());
		// A print without a size counts as size 0, so it creates or keeps a bucket without adding
		// volume.
		final int size = data.getSize() == null ? 0 : Integer.valueOf(data.getSize()).intValue();
		updateLastTrade(lastTrade);
		
		// High and low keep their previous values when the print does not carry them.
		if(data.getHigh() != null) {
			high = Double.valueOf(data.getHigh());
		}
		if(data.getLow() != null) {
			low = Double.valueOf(data.getLow());
		}
		
		// Spread P&L is computed from quotes in updateSpreadPrice, not from trades.
		if(isSpread == false) {
			calculatePnl();
		}
		
		// Returning here means trades are not counted while volume bars are hidden.
		if(ChartTowerUtil.getGlobalSettings().isShowVolume() == false) return;
		
		// The bucket update runs on the event thread, where updateVolumeBars and the clear in
		// loadVolumeAtPrice also touch the map.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				VolumeAtPrice v = null;
				// The key is the last trade rounded to two decimals, matching the keys
				// loadVolumeAtPrice creates, so live prints add to the historical buckets.
				if(buyVolumeAnnotations.containsKey(Util.round(lastTrade, 2)) == false) {
					v = new VolumeAtPrice(size, Util.round(lastTrade, 2));
					buyVolumeAnnotations.put(Util.round(lastTrade, 2), v);
				}else {
					v = buyVolumeAnnotations.get(Util.round(lastTrade, 2));
					v.updateValues(size);
				}
				updateVolumeBars();
			}
		});
	}
	
	/**
	 * Applies a quote to whichever leg it belongs to, recomputes the spread quote after each
	 * matching leg, then relabels the spread buttons and the price label on the event thread.
	 */
	private void onQuoteSpread(OEvvetiaMarketData_Rec data) {
		for(OptionLegRecord rec : legs) {
			// Equity legs are matched on equitySymbol; continue skips the option check for that
			// record.
			if(data.getSymbol().equalsIgnoreCase(rec.equitySymbol)) {
				rec.bid = data.getBid();
				rec.ask = data.getAsk();
				rec.mid = (rec.bid + rec.ask) / 2.0;
				updateSpreadPrice();
				continue;
			}
			
			// Option legs are matched on the contract symbol, and the contract's own bid and ask
			// are updated too, because calculateSpreadPnl prices option legs from the contract.
			if(rec.optionContract != null && rec.optionContract.getSymbol().equalsIgnoreCase(data.getSymbol())) {
				rec.bid = data.getBid();
				rec.ask = data.getAsk();
				rec.mid = (rec.bid + rec.ask) / 2.0;
				OptionContract c = rec.optionContract;
				c.setBid(rec.bid);
				c.setAsk(rec.ask);
				updateSpreadPrice();
			}
		}
		
		// Button text and style follow the sign of bid, mid and ask: positive reads Debit with the
		// accept style, zero reads Even with the white style, negative reads Credit with the
		// cancel style.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				String bStr = "Credit ";
				String mStr = "Credit ";
				String aStr = "Credit ";
				double mid = (bid + ask) / 2.0;
				
				// With bid −0.25 the button reads Credit and the amount; with bid 0 it reads Even.
				if(bid > 0.0) bStr = "Debit ";
				if(bid == 0.0) bStr = "Even ";
				if(ask > 0.0) aStr = "Debit ";
				if(ask == 0.0) aStr = "Even ";
				if(mid > 0.0) mStr = "Debit ";
				if(mid == 0.0) mStr = "Even ";
				
				spreadBidSend.setText(bStr + Util.fDouble(bid));
				spreadMidSend.setText(mStr + Util.fDouble(mid));
				spreadAskSend.setText(aStr + Util.fDouble(ask));
				
				if(bid < 0.0) {
					spreadBidSend.setStyleId(DefaultStyles.cancelbutton);
				}else if(bid > 0.0) {
					spreadBidSend.setStyleId(DefaultStyles.acceptbutton);
				}else {
					spreadBidSend.setStyleId(DefaultStyles.whitebutton);
				}
				
				if(ask < 0.0) {
					spreadAskSend.setStyleId(DefaultStyles.cancelbutton);
				}else if(ask > 0.0) {
					spreadAskSend.setStyleId(DefaultStyles.acceptbutton);
				}else {
					spreadAskSend.setStyleId(DefaultStyles.whitebutton);
				}
				
				if(mid < 0.0) {
					spreadMidSend.setStyleId(DefaultStyles.cancelbutton);
				}else if(mid > 0.0) {
					spreadMidSend.setStyleId(DefaultStyles.acceptbutton);
				}else {
					spreadMidSend.setStyleId(DefaultStyles.whitebutton);
				}
				
				// In spread mode the price label shows the spread mid rather than an average cost.
				avgPriceValueLbl.setText(Util.fDouble(mid));
			}
		});
	}
	
	/**
	 * Handles a quote. Spreads go to onQuoteSpread before any symbol check, because a spread
	 * subscription delivers quotes for several symbols. For a single symbol it stores bid, ask and
	 * sizes, performs the first-quote setup once, then redraws the bid/ask labels and P&L.
	 */
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		if(isSpread) {
			onQuoteSpread(data);
			return;
		}
		
		// Quotes for other symbols are ignored.
		if(symbol.equalsIgnoreCase(data.getSymbol()) == false) return;
		
		bid = data.getBid();
		ask = data.getAsk();
		bidSize = data.getBidsz();
		askSize = data.getAsksz();
		
		// The first quote centres the range on the mid with 0.15 either side: bid 10.00 and ask
		// 10.10 give 9.90–10.20.
		if(firstTime) {
			Range r = new Range((bid + ask) / 2.0 - 0.15, (bid + ask) / 2.0 + 0.15);
			updateRange(r);
			// The mid also becomes the base price for the OCO settings pop-over.
			lastMousePrice = (bid + ask) / 2.0;
			
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Seeds the OCO labels around the mid: with mid 10.00, stop 2 percent and
					// limit 3 percent, the stop label reads 10.20 and the limit label 9.70.
					if(settingsRec != null) {
						double loss = lastMousePrice + lastMousePrice * (settingsRec.getStopPct() / 100.0);
						double profit = lastMousePrice - lastMousePrice * (settingsRec.getLimitPct() / 100.0);
						ocoLimit.setText(Util.fDouble(profit));
						ocoStop.setText(Util.fDouble(loss));
					}
				}
			});
			// Cleared before updateOrders so later quotes skip this block.
			firstTime = false;
			updateOrders();
		}
		
		if(isSpread) {
			updateSpreadBidAsk();
			calculateSpreadPnl();
		}else {
			updateBidAsk();
			calculatePnl();
		}
	}
	
	/**
	 * Fills day high, low, previous close and open for the axis flags; any field missing from the
	 * summary leaves its old value in place.
	 */
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		if(symbol.equalsIgnoreCase(data.getSymbol()) == false) return;
		
		if(data.getHigh() != null) {
			high = Double.valueOf(data.getHigh());
		}
		if(data.getLow() != null) {
			low = Double.valueOf(data.getLow());
		}
		if(data.getPrevClose() != null) {
			close = Double.valueOf(data.getPrevClose());
		}
		if(data.getOpen() != null) {
			open = Double.valueOf(data.getOpen());
		}
	}
	
	/**
	 * Reacts to dispatcher messages: order refreshes, new orders and order changes redraw the
	 * open-order labels; position refreshes, new, changed and closed positions update the position
	 * figures.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER
				|| item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED) {
			updateOrders();
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
			// For spreads the per-leg grid is refreshed on the event thread and the single-symbol
			// labels are left alone.
			if(isSpread) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						updateSpreadPositionPanel();
					}
				});
				return;
			}
			
			// With a position, labels, average cost and quantity are set on the event thread;
			// without one they reset to zero, which also makes calculatePnl give 0.
			if(TradePositionActivities.getAccountPositionBySymbol(symbol) != null
					&& TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition() != null) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						int mult = 1;
						if(Util.isOption(symbol)) {
							mult = 100;
						}
						
						positionValueLbl.setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity().doubleValue()));
						avgPriceValueLbl.setText(Util.fDouble(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult));
						avgPrice = TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult;
						position = TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity();
					}
				});
			}else {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						positionValueLbl.setText("0");
						avgPriceValueLbl.setText("0.0");
						avgPrice = 0.0;
						position = 0.0;
					}
				});
			}
		}
	}
    
    // Check if a multi leg order has the same legs as this ticket
    private boolean spreadOrderFound(TradeHawkOrder o) {
    	// Any exception while comparing legs is printed and reported as no match.
    	try {
	    	// Pre-requisite. The order MUST have the same number of legs
	    	if (legs.size() != o.getEvvetiaOrder().getNumLegs()){
	    		return false;
	    	}
	    	// Now loop through all legs and make sure each leg is the same as our leg
	    	// following minimum requirements
	    	// 1. Must have the same OCC symbol
	    	// 2. Must have the same quantity
	    	// 3. Must have the same direction
	    	// If all is met, then return true
	    	for (OptionLegRecord l : legs){
	    		boolean tmp = false;
	    		for (Leg orderLeg : o.getEvvetiaOrder().getLeg()){
	    			if (orderLeg.getOptionSymbol().equalsIgnoreCase(l.optionContract.getSymbol()) && 
	    					Double.valueOf(orderLeg.getQuantity()).intValue() == l.size &&
	    					((orderLeg.getSide().contains("buy") && l.side.contains("BUY")) || (orderLeg.getSide().contains("sell")
	    					&& l.side.contains("SELL")))){
	    				tmp = true; // we found the leg
	    			}
	    		}
	    		if (tmp == false){
	    			// We could not find the leg
	    			return false;
	    		}
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	// Exited the loop, hence all legs are the same then we must return true
    	return true;
    }
    
	// Update the entire chart for orders
	private void updateOrders(){
		
		// Removes the order labels drawn last time and redraws from the open orders for symbol.
		// Matching multileg orders go on the sell plot's right edge; OCO and OT-OCO legs that are
		// not filled go on the buy or sell plot by leg side; simple buy orders go on the buy
		// plot's left edge and simple sell orders on the sell plot's right edge.
		CoreSwingUtils.invokeOnEventDispatchThread(() ->{
			for (XYTextAnnotation a: buyOrdersText){
				buyPlot.removeAnnotation(a);
			}
			for (XYTextAnnotation a : sellOrdersText){
				sellPlot.removeAnnotation(a);
			}
			for (XYImageAnnotation a : buyOrdersImage){
				buyPlot.removeAnnotation(a);
			}
			for (XYImageAnnotation a : sellOrdersImage){
				sellPlot.removeAnnotation(a);
			}

			EvvetiaOrderActivities orderManager = Util.orderManager;
			// For a spread, symbol is the underlying set by loadSpread, so this returns the
			// underlying's orders, and spreadOrderFound then picks the ones whose legs match.
			List<TradeHawkOrder> orders = orderManager.getAccountOpenOrdersBySymbol(symbol);
			// Matching multileg orders go on the sell plot, OCO/OTOCO legs and simple buy orders are drawn here,
			// simple sell orders further below
			for (TradeHawkOrder o : orders){
				// Multileg orders that do not match the loaded legs are not drawn by this branch.
				if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")){
					// Process it if the order is a spread order
					if (spreadOrderFound(o) == true){
						// Calculate the GCD
						long input[] = new long[legs.size()];
						// Remaining quantities are reduced by their gcd and the gcd is shown as
						// the count: legs with 2 and 4 remaining give l = 2, meaning two units of
						// a 1:2 spread.
						int ii = 0;
						for (Leg rec :  o.getEvvetiaOrder().getLeg()){
							input[ii] = Double.valueOf(rec.getRemainingQuantity()).longValue();
							ii++;
						}
						long l = 1;
						if (input.length > 0){
							l = gcd(input);
						}
						int mult = 1;
						// Credit prices are negated so the label sits on the same signed scale as
						// the spread quote from updateSpreadPrice, where credits are negative.
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("credit")){
							// We need the negative sign to represent a credit
							mult = -1;
						}
						XYTextAnnotation b;
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("debit")){
							b = new BuyOrderAnnotation(l + " - " + 
									Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(),  
									mult * o.getEvvetiaOrder().getPrice(), 0, false);
						}else{
							b = new SellOrderAnnotation(l + " - " + 
									Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), 
									mult * o.getEvvetiaOrder().getPrice(), 0, false);
						}
						
						b.setPaint(ComponentFactory.white);
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("debit")){
							b.setBackgroundPaint(new Color(100, 0, 0));
						}else{
							b.setBackgroundPaint(new Color(0, 100, 0));
						}
						
						b.setTextAnchor(TextAnchor.CENTER_RIGHT);
						b.setFont(new Font("Verdana", Font.PLAIN, 10));
						// The URL is the bare order id, which is what cancelOrder and replaceOrder
						// expect.
						b.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
						sellPlot.addAnnotation(b);
						sellOrdersText.add(b);
					}
				}else{
					if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || 
							o.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco")){
						XYTextAnnotation a;
						for (Leg leg : o.getEvvetiaOrder().getLeg()){
							// Filled legs are skipped, so only the still-working side of a bracket
							// is shown.
							if (leg.getStatus().equalsIgnoreCase("filled")){
								continue;
							}
							
							if (leg.getSide().contains("buy")){
								boolean isPending = false;
								// Pending and held legs are flagged so BuyOrderAnnotation and
								// SellOrderAnnotation can draw them as not yet active.
								if (leg.getStatus().equalsIgnoreCase("pending") || leg.getStatus().equalsIgnoreCase("held")){
									isPending = true;
								}
								// Stop legs sit at their stop price with type 1; other legs sit at
								// their limit price with type 0.
								if (leg.getType().equalsIgnoreCase("stop")){
									a = new BuyOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getStop_Price()).doubleValue()), 
											buyPlot.getDomainAxis().getLowerBound(), Double.valueOf(leg.getStop_Price()), 1, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_LEFT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									// "orderId:legId" lets a click act on the leg alone; the click
									// handlers keep the part after the colon.
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									buyPlot.addAnnotation(a);
									buyOrdersText.add(a); // Add this object to the array
								}else{
									a = new BuyOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getPrice()).doubleValue()), 
											buyPlot.getDomainAxis().getLowerBound(), Double.valueOf(leg.getPrice()), 0, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_LEFT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									buyPlot.addAnnotation(a);
									buyOrdersText.add(a);
								} // if it is an oco, then it is a limit order
							}else{
								boolean isPending = false;
								if (leg.getStatus().equalsIgnoreCase("pending") || leg.getStatus().equalsIgnoreCase("held")){
									isPending = true;
								}
								if (leg.getType().equalsIgnoreCase("stop")){
									a = new SellOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getStop_Price()).doubleValue()), 
											sellPlot.getDomainAxis().getUpperBound(), Double.valueOf(leg.getStop_Price()), 1, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_RIGHT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									sellPlot.addAnnotation(a);
									sellOrdersText.add(a); // Add this object to the array
								}else{
									a = new SellOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getPrice()).doubleValue()), 
											sellPlot.getDomainAxis().getUpperBound(), Double.valueOf(leg.getPrice()), 0, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_RIGHT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									sellPlot.addAnnotation(a);
									sellOrdersText.add(a);
								}
							}
						}
					}else{
						// Simple buy orders: stop orders sit at the stop price, stop_limit orders
						// at the stop price with the limit in the text, and all other types at
						// their price.
						if (o.getEvvetiaOrder().getSide().contains("buy")){
							XYTextAnnotation a;
							if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop")){
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()), 
									buyPlot.getDomainAxis().getLowerBound(), o.getEvvetiaOrder().getStop_price(), 1, false);
							}else if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop_limit")){
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()) + 
										" LMT "+ Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
										buyPlot.getDomainAxis().getLowerBound(), o.getEvvetiaOrder().getStop_price(), 2, false);
							}else{
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									buyPlot.getDomainAxis().getLowerBound(), (o.getEvvetiaOrder().getPrice()), 0, false);
							}
							a.setPaint(ComponentFactory.white);
							a.setBackgroundPaint(new Color(0,30,0));
							a.setTextAnchor(TextAnchor.CENTER_LEFT);
							a.setFont(new Font("Verdana", Font.PLAIN, 10));
							a.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
							buyPlot.addAnnotation(a);
							buyOrdersText.add(a);
						}
					}
				}
				
				// Now process the sell side of all orders other than oco, otoco and oto
				if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || 
						o.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco") ||
						o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oto")){
					// Already processed
				}else{
					// Simple sell orders are drawn with the same type rules on the sell plot's
					// right edge.
					if (o.getEvvetiaOrder().getSide().contains("sell")){
						XYTextAnnotation b;
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop")){
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getStop_price(), 1, false);
						}else if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop_limit")){
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()) + 
									" LMT " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getStop_price(), 2,  false);
						}else{
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getPrice(), 0, false);
						}

						b.setPaint(ComponentFactory.white);
						b.setBackgroundPaint(new Color(100, 0, 0));
						
						b.setTextAnchor(TextAnchor.CENTER_RIGHT);
						b.setFont(new Font("Verdana", Font.PLAIN, 10));
						b.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
						sellPlot.addAnnotation(b);
						sellOrdersText.add(b);
					}
				}
				
			} // For loop
		});

	}
	
    private XYImageAnnotation createImageBuy(double x1, double y1, String id) {
        Rectangle2D dataArea = this.buyChartPanel.getScreenDataArea();
        XYPlot plot = (XYPlot) this.buyChart.getPlot();
        ValueAxis xAxis = buyPlot.getDomainAxis();
        double xx = xAxis.valueToJava2D(x1, dataArea, RectangleEdge.BOTTOM);
        double yy = buyPlot.getRangeAxis().valueToJava2D(y1, dataArea, 
                RectangleEdge.RIGHT);
        xAxis.java2DToValue(xx, dataArea, RectangleEdge.BOTTOM);
        buyPlot.getRangeAxis().java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        XYImageAnnotation imageannotation = new XYImageAnnotation(x1, y1,
        		icon.getImage(), RectangleAnchor.LEFT);
        imageannotation.setURL("CANCEL|" + id);
        return imageannotation;
    }

    private XYImageAnnotation createImageSell(double x1, double y1, String id) {
        Rectangle2D dataArea = this.buyChartPanel.getScreenDataArea();
        XYPlot plot = (XYPlot) this.buyChart.getPlot();
        ValueAxis xAxis = buyPlot.getDomainAxis();
        double xx = xAxis.valueToJava2D(x1, dataArea, RectangleEdge.BOTTOM);
        double yy = buyPlot.getRangeAxis().valueToJava2D(y1, dataArea, 
                RectangleEdge.RIGHT);
        xAxis.java2DToValue(xx, dataArea, RectangleEdge.BOTTOM);
        buyPlot.getRangeAxis().java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        XYImageAnnotation imageannotation = new XYImageAnnotation(x1, y1,
        		icon.getImage(), RectangleAnchor.RIGHT);
        imageannotation.setURL("CANCEL|" + id);
        return imageannotation;
    }

    private void updateVolumeBars(){
    	CoreSwingUtils.invokeOnEventDispatchThread(() ->{
			// Find the current total volume
	        long maxVolume = 0;
	        // The largest bucket total sets the scale for every bar.
	        for (VolumeAtPrice v : buyVolumeAnnotations.values()){
	        	if (maxVolume < v.getTotalVolume()){
	        		maxVolume = (long) v.getTotalVolume();
	        	}
	        }
	        
	        // Each bar is as wide as its share of the largest bucket in the 0..1 domain and one
	        // cent tall (price ± 0.005). With a maximum of 50,000, a 12,000 bucket spans 24
	        // percent of the plot and gets the text " 12K", while an 8,000 bucket (16 percent)
	        // gets no text.
	        for (VolumeAtPrice v : buyVolumeAnnotations.values()){
	        	if (v.getOldAnnotation() != null){
	        		buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
	        	}
	        	// The maximum must be set before getAnnotation, which divides by it and stores the
	        	// share that getPct returns.
	        	v.setMaxVolume(maxVolume);
	        	// Bars go in the background layer so prices and labels draw over them.
	        	buyPlot.getRenderer().addAnnotation(v.getAnnotation(), Layer.BACKGROUND);
	        	if (v.getOldTextAnnotation() != null){
	        		buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
	        	}
	        	// Only add the text when not in zoom trade and at or above 20%
	        	if (zoomTrade == false && v.getPct() >= 0.2){
	        		// getPct here reads the share stored by the getAnnotation call just above, so
	        		// the text test uses this redraw's maximum.
	        		buyPlot.getRenderer().addAnnotation(v.getTextAnnotation(), Layer.BACKGROUND);
	        	}
	        }
    	
    	});
    }
    
    // Reload today's minute prices into the day chart dataset and show them on the sell plot
    private void updatePriceChart(){
    	// Do not update the chart if it is a chart
    	if (isChart == true){
    		return;
    	}
		// The fetch and series building run in doInBackground; done puts the dataset on the sell
		// plot on the event thread.
		SwingWorker sw1 = new SwingWorker<XYSeriesCollection,XYSeriesCollection>(){
			@Override
			protected XYSeriesCollection doInBackground() throws Exception {
				
				// Get historical data
		    	DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
				// now supplies only the date for the 09:30 start; the end of the window is the
				// current minute.
				Calendar now = Calendar.getInstance();
				now.add(Calendar.MINUTE, -1);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				DateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				if (Util.isPaperTrading == true){
					now.add(Calendar.MINUTE, -15);
				}
				// Bar interval passed to getTimeAndSales.
				String x = "1";
        	    OEvvetiaTimeAndSales_Rec rec = OEvvetiaAPI.getTimeAndSales(symbol, x, 
        	    		sformatter.format(now.getTime()) + " 09:30", nowFormat.format(new Date()));
    	    	// Nothing is changed when the response has no series or data; done then receives
    	    	// null.
    	    	if (rec != null && rec.getSeries() != null && rec.getSeries().getData() != null){
    	    		// Bars are spread evenly over the 0..1 domain: with 390 bars each step is
    	    		// 1/390, so bar i sits at i/390 and the line fills the plot width whatever the
    	    		// bar count.
    	    		double xInc = 1d / (double) rec.getSeries().getData().size();
            	    final XYSeries series1 = new XYSeries("First");
            	    // Add the data point
                	for (int i = 0; i < rec.getSeries().getData().size(); i++){
                		series1.add(xInc * i, rec.getSeries().getData().get(i).getClose());
                	}
                	// VWAP is taken from the last bar of the day.
                	vwap  = rec.getSeries().getData().get(rec.getSeries().getData().size() - 1).getVwap();
    	            // The shared dataset's series is replaced rather than a new dataset created.
    	            dayChartDataset.removeAllSeries();
    	            dayChartDataset.addSeries(series1);
    	            return dayChartDataset;
       			}
    	    	return null;
			}
			 
			@Override 
			protected void done(){
				XYSeriesCollection dataset;
				try {
					dataset = get();
					// The dataset is set only while the chart setting is on, so a reload that
					// finishes after the chart was switched off does not bring it back.
					if (ChartTowerUtil.getGlobalSettings().isShowChart()){
						sellPlot.setDataset(dataset);
					}
					// Change the color
					sellPlot.getRenderer().setSeriesPaint(0, new Color(173,216,230));
				} catch (Exception e) {
					e.printStackTrace();
				}
		        

			}					
		};
		sw1.execute();
    }

	/**
	 * Sends the loaded spread. The order type comes from the sign of the price and the price is
	 * sent as its absolute value: −0.40 goes as CREDIT 0.40, 0.40 as DEBIT 0.40, 0 as EVEN, and
	 * market orders as MARKET.
	 */
	private void sendSpreadOrder(double price, boolean isMarket) {
		try {
			try {
				// A quantity that cannot be committed stops the send and shows a notification.
				qty.commitEdit();
			} catch (Exception ex) {
				ex.printStackTrace();
				NotificationManager.showNotification(null, "Order not send.  Please verify the quantity.", NotificationIcon.error.getIcon());
				return;
			}
			String ordType = "";
			if(isMarket) {
				ordType = "MARKET";
			}
			else {
				// Double.compare is used for the sign tests; −0.0 compares below 0.0, so it would
				// count as CREDIT.
				if(Double.compare(price, 0.0) == 0) {
					ordType = "EVEN";
				}
				else if(Double.compare(price, 0.0) < 0) {
					ordType = "CREDIT";
				}
				else if(Double.compare(price, 0.0) > 0) {
					ordType = "DEBIT";
				}
			}

			// The dialog shows the signed price and the chosen type before anything is sent.
			if(confirm.isSelected()) {
				if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Send order at " + Util.fDouble(price) + " " + ordType + "?") == WebOptionPane.YES_OPTION)) {
					return;
				}
			}

			try {
				// sendOrderMultileg prints errors from the send and notifies the user on failure.
				OEvvetiaAPI.sendOrderMultileg(symbol, legs, (String)tf.getSelectedItem(), ordType, Math.abs(price), (Integer)qty.getValue() ,"FALSE");

			} catch(Exception ex) {
				ex.printStackTrace();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a single-symbol order at price. Spreads are forwarded to sendSpreadOrder; the chosen
	 * order type may be resolved by AUTO or diverted to the stop-limit picker before the order
	 * goes out as an equity or option order.
	 */
	private void sendOrder(double price, boolean isBuy, boolean isMarket) {

		// Spread orders take their side from the sign of the price, so isBuy is not used on that
		// path.
		if(isSpread) {
			sendSpreadOrder(price, isMarket);
			return;
		}

		try {
			// Commits a typed quantity first; if it does not parse, the order is not sent and a
			// notification appears.
			try {
				qty.commitEdit();
			} catch (Exception ex) {
				ex.printStackTrace();
				NotificationManager.showNotification(null, "Order not send.  Please verify the quantity.", NotificationIcon.error.getIcon());
				return;
			}

			// No dialog here when STOP LIMIT is selected, because that path asks for the limit in
			// the picker and sendStopLimitOrder asks for confirmation.
			if(confirm.isSelected() && !((String)ot.getSelectedItem()).equalsIgnoreCase("stop limit")) {
				if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Send " + (isBuy?"Buy ":"Sell ") + String.valueOf(qty.getValue()) + " " + symbol + " at " + (isMarket?"Market":Util.fDouble(price)) + "?") == WebOptionPane.YES_OPTION)) {
					return;
				}
			}

			String priceStr = "";
			String stopPriceStr = "";
			String ordType = "";

			stopPriceStr = "0.0";

			// priceStr is formatted from price even for market orders, where it is 0.
			priceStr = Util.fDouble(price);

			ordType = (String)ot.getSelectedItem();

			// AUTO chooses by where the price sits against the quote. With ask 10.05 a buy at
			// 10.10 becomes STOP and a buy at 10.00 becomes LIMIT; with bid 10.00 a sell at 9.95
			// becomes STOP and a sell at 10.02 becomes LIMIT.
			if(ordType.equalsIgnoreCase("AUTO")) {
				if(isBuy) {
					if(Util.round(price, 2) > ask) {
						ordType = "STOP";
					}
					else {
						ordType = "LIMIT";
					}
				}
				else {
					if(Util.round(price, 2) < bid) {
						ordType = "STOP";
					}
					else {
						ordType = "LIMIT";
					}
				}
			}

			// STOP LIMIT opens a picker for the second price and returns; the order is sent later
			// from stopLimitSelected.
			if(ordType.equalsIgnoreCase("stop limit")) {
				getStopLimitPrice(price, isBuy);
				return;
			}

			// Equities send with no option symbol, and the side comes from getBuyType or
			// getSellType.
			if(Util.isEquity(symbol)) {
				try {
					OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, (String)tf.getSelectedItem(), isBuy?getBuyType():getSellType(), String.valueOf(qty.getValue()) ,isMarket?"MARKET":ordType, priceStr, stopPriceStr, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Options send with the underlying as symbol and the contract as option symbol, and
			// sides from getOptionBuyType or getOptionSellType.
			if(Util.isOption(symbol)) {
				try {
					OEvvetiaAPI.sendOrderSimple("FALSE", Util.getStockSymbol(symbol), symbol, (String)tf.getSelectedItem(), isBuy?getOptionBuyType():getOptionSellType(), String.valueOf(qty.getValue()) ,isMarket?"MARKET":ordType, priceStr, stopPriceStr, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the order chosen through the stop-limit picker; the confirmation, when ticked, names
	 * both prices.
	 */
	private void sendStopLimitOrder(double price, double stopLimitPrice, boolean isBuy) {
		try { 
			if(confirm.isSelected()) {
				if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Send " + (isBuy?"Buy ":"Sell ") + String.valueOf(qty.getValue()) + " " + symbol + " stop at " + Util.fDouble(price) + " limit at " + Util.fDouble(stopLimitPrice) + "?") == WebOptionPane.YES_OPTION)) {
					return;
				}
			}

			String priceStr = "";
			String stopPriceStr = "";
			String ordType = "";

			// The second price from the picker goes in as the stop price string and the first as
			// the price string.
			stopPriceStr = Util.fDouble(stopLimitPrice);

			priceStr = Util.fDouble(price);

			// The type is taken from the combo box, which is STOP LIMIT when this path is reached
			// through sendOrder.
			ordType = (String)ot.getSelectedItem();

			if(Util.isEquity(symbol)) {
				try {
					OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, (String)tf.getSelectedItem(), isBuy?getBuyType():getSellType(), String.valueOf(qty.getValue()) , ordType, priceStr, stopPriceStr, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if(Util.isOption(symbol)) {
				try {
					OEvvetiaAPI.sendOrderSimple("FALSE", Util.getStockSymbol(symbol), symbol, (String)tf.getSelectedItem(), isBuy?getOptionBuyType():getOptionSellType(), String.valueOf(qty.getValue()) ,ordType, priceStr, stopPriceStr, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the stop-limit picker next to the buy or sell chart panel; the answer comes back
	 * through stopLimitSelected.
	 */
	private void getStopLimitPrice(double price, boolean isBuy) {
		chartEditPopOver = new WebPopOver(isBuy?buyChartPanel:sellChartPanel);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new BorderLayout());
		// The clicked price is both the picker's centre and its key string.
		container.add(new ChartZoomed(this, price, 0.1, Util.fDouble(price), chartEditPopOver, isBuy, false, true), BorderLayout.CENTER);
		chartEditPopOver.add(container);
		chartEditPopOver.setCloseOnFocusLoss(true);
		chartEditPopOver.setWindowOpaque(true);
		chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		chartEditPopOver.getRootPane().setOpaque(true);
		chartEditPopOver.show(isBuy?buyChartPanel:sellChartPanel, PopOverDirection.left);
	}

	/**
	 * BUY unless an existing position is short, in which case BUY COVER. Only the sign of the held
	 * quantity matters, not the order size.
	 */
	private String getBuyType() {
		if(TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
			return "BUY";
		}

		if(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() >= 0) {
			return "BUY";
		}
		else {
			return "BUY COVER";
		}

	}

	/**
	 * BUY OPEN unless an existing position is short, in which case BUY CLOSE.
	 */
	private String getOptionBuyType() {
		if(TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
			return "BUY OPEN";
		}

		if(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() >= 0) {
			return "BUY OPEN";
		}
		else {
			return "BUY CLOSE";
		}

	}

	/**
	 * SELL CLOSE while a long position exists; SELL OPEN when there is no position, a flat one or
	 * a short one.
	 */
	private String getOptionSellType() {
		if(TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
			return "SELL OPEN";
		}

		if(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() > 0) {
			return "SELL CLOSE";
		}
		else {
			return "SELL OPEN";
		}

	}

	/**
	 * SELL while a long position exists; SELL SHORT when there is no position, a flat one or a
	 * short one.
	 */
	private String getSellType() {
		if(TradePositionActivities.getAccountPositionBySymbol(symbol) == null) {
			return "SELL SHORT";
		}

		if(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() > 0) {
			return "SELL";
		}
		else {
			return "SELL SHORT";
		}
	}

	/**
	 * Cancels one order or leg by id. askMe false skips the dialog, as the batch cancel buttons do
	 * after their own confirmation.
	 */
	private void cancelOrder(String id, boolean askMe) {
		if(confirm.isSelected() && askMe) {
			if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel order?") == WebOptionPane.YES_OPTION)) {
				return;
			}
		}

		// The id is parsed as a long, so it must be the numeric part of the annotation URL, not
		// the "orderId:legId" form.
		OEvvetiaAPI.deleteOrder(Util.userSettings.getBrokerInfo().getAccount(), Long.valueOf(id));

	}

	/**
	 * Moves an existing order, or an OCO/OT-OCO leg, to a new price. A whole order is searched
	 * first by id; if none matches, the id is looked for among the bracket legs.
	 */
	private void replaceOrder(String id, double price) {

		TradeHawkOrder order = null;

		final EvvetiaOrderActivities orderManager = Util.orderManager;

		List<TradeHawkOrder> orders  = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);

		// Stops at the first open order whose id equals the given id.
		for (TradeHawkOrder o: orders) {
			if (o.getEvvetiaOrder().getId().longValue() == Long.valueOf(id).longValue()) {
				order = o;
				break;
			}
		}

		if(order == null) {
			for (TradeHawkOrder o: orders) {
				if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco")) {
					for (Leg leg : o.getEvvetiaOrder().getLeg()) {
						if(leg.getId().equalsIgnoreCase(id)) {
							// A matching leg is changed at once with the new value as both price
							// and stop, keeping its duration and type; this path shows no
							// confirmation dialog.
							OEvvetiaAPI.changeOrder(Util.getAccount(), leg.getId(), leg.getDuration(), leg.getType(), Util.fDouble(price),Util.fDouble(price));
							return;
						}
					}
				} 
			}
		}

		if(order != null) {
			if(confirm.isSelected()) {
				// The confirmation quotes the stop price for stop types and the limit price for
				// others.
				if(order.getEvvetiaOrder().getType().contains("stop")) {
					if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Replace order price " +Util.fDouble(order.getEvvetiaOrder().getStop_price().doubleValue()) + " with " + Util.fDouble(price) + "?") == WebOptionPane.YES_OPTION)) {
						return;
					}
				}
				else {
					if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Replace order price " + Util.fDouble(order.getEvvetiaOrder().getPrice().doubleValue()) + " with " + Util.fDouble(price) + "?") == WebOptionPane.YES_OPTION)) {
						return;
					}
				}
			}

			// For stop_limit orders the new value replaces the stop and the limit is kept.
			if(order.getEvvetiaOrder().getType().contains("stop_limit")) {
				OEvvetiaAPI.changeOrder(Util.getAccount(), id, order.getEvvetiaOrder().getDuration(), 
						order.getEvvetiaOrder().getType(), 
						order.getEvvetiaOrder().getPrice() == null? null:Util.fDouble(order.getEvvetiaOrder().getPrice().doubleValue()),Util.fDouble(price));
			}
			else {
				// For every other type the new value goes in as the price and any stop price is
				// passed through unchanged.
				OEvvetiaAPI.changeOrder(Util.getAccount(), id, order.getEvvetiaOrder().getDuration(), 
						order.getEvvetiaOrder().getType(), 
						Util.fDouble(price),order.getEvvetiaOrder().getStop_price() == null? null:Util.fDouble(order.getEvvetiaOrder().getStop_price().doubleValue()));

			}
		}

	}

	private void updateGrid() {
		buyPlot.clearRangeMarkers();
		Range r = buyPlot.getRangeAxis().getRange();
		for(double i = r.getLowerBound(); i < r.getUpperBound() ; i+=0.01) {
			System.out.println(i);

			ValueMarker marker = new ValueMarker(i);
			marker.setPaint(Color.white);
			buyPlot.addRangeMarker(marker);
		}

	}

	/**
	 * Answer from the stop-limit picker: closes the pop-over and sends the order with both prices.
	 */
	@Override
	public void stopLimitSelected(double price, double stopLimitPrice, String key, boolean isBuy, boolean isReplace) {
		chartEditPopOver.dispose();
		sendStopLimitOrder(price, stopLimitPrice, isBuy);
	}

	/**
	 * Sums the open P&L of every spread leg at its current mid and shows it in spreadPnl. A long
	 * leg earns (mid − cost) × quantity, a short leg (cost − mid) × |quantity|, with options
	 * scaled by 100: long 2 at 1.20 with mid 1.50 gives 60.00, short 1 at 0.80 with mid 0.50 gives
	 * 30.00, total 90.00.
	 */
	private void calculateSpreadPnl() {

		double pnl = 0.0;
		String symbol = "";

		// The local symbol shadows the field and is used only to pick the multiplier.
		for(OptionLegRecord l: legs) {

			double price = 0;
			int position = 0;
			String tmp = "";

			if(l.optionContract != null) {
				// Option legs are priced from the contract's bid and ask, which onQuoteSpread
				// keeps current.
				price = (l.optionContract.getBid() + l.optionContract.getAsk()) / 2.0;
				tmp = l.optionContract.getSymbol();
				symbol = l.optionContract.getSymbol();

				if(spreadLegPriceLabel.containsKey(symbol)) {
					try {
						// The quantity is read back from the label text; if the text does not
						// parse as an integer the leg's position stays 0 and it adds nothing.
						position = Integer.valueOf(spreadLegPriceLabel.get(symbol).getText());
					} catch(Exception xe) {
						
					}
				}

			}
			else {
				price = (l.bid + l.ask) / 2.0;
				tmp = l.equitySymbol;
				symbol = l.equitySymbol;

				if(spreadLegPriceLabel.containsKey(symbol)) {
					try {
						position = Integer.valueOf(spreadLegPriceLabel.get(symbol).getText());
					} catch(Exception xe) {
						
					}
				}

			}

			// Options are scaled by 100 shares per contract.
			double mult = 1.0;

			if(Util.isOption(symbol)) {
				mult = 100.0;
			}

			// Legs without a cost entry are skipped entirely.
			if(spreadLegPrice.containsKey(tmp)) {
				double x = spreadLegPrice.get(tmp);
				if(position != 0) {
					if(position > 0) {
						pnl += price*position*mult - x*position*mult;
					}
					else {
						pnl += x*Math.abs(position)*mult - price*Math.abs(position)*mult;
					}
				}
			}

		}

		// The result is copied into a final local so the event-thread Runnable can use it.
		final double xpnl = pnl;

		CoreSwingUtils.invokeOnEventDispatchThread (new Runnable()
		{
			@Override
			public void run ()
			{
				spreadPnl.setText(Util.ffDouble(xpnl));
				if(xpnl > 0) {
					spreadPnl.setForeground(ComponentFactory.colorGreen);
				}
				else if(xpnl < 0) {
					spreadPnl.setForeground(ComponentFactory.colorRed);
				}
				else {
					spreadPnl.setForeground(ComponentFactory.white);		
				}
			}
		});

	}

	/**
	 * Computes the single-symbol open P&L and shows it in pnlLbl, coloured green, red or white by
	 * sign.
	 */
	private void calculatePnl() {
		double price = 0.0;

		PandLCalculationEnum e = Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum();

		// The price comes from the portfolio setting: last trade, mid, or the side a close would
		// hit. Any other setting value leaves the price at 0.
		if(e == PandLCalculationEnum.LAST_TRADE){
			price = lastTrade;
		}
		else if(e == PandLCalculationEnum.MID_POINT){
			price = (bid + ask)/2.0;
		}
		else if(e == PandLCalculationEnum.MARKET) {
			// Market pricing values a long at the bid and anything else at the ask.
			if(position > 0) {
				price = bid;
			}
			else {
				price = ask;
			}
		}
		double pnl = 0.0;
		double mult = 1.0;

		if(Util.isOption(symbol)) {
			mult = 100.0;
		}

		// Long: (price − average) × quantity × multiplier; long 100 at 10.00 valued at 10.20 gives
		// 20.00. Short or flat takes the other branch, and a flat position gives 0.
		if(position > 0) {
			pnl = price*position*mult - avgPrice*position*mult;
		}
		else {
			pnl = avgPrice*Math.abs(position)*mult - price*Math.abs(position)*mult;
		}

		final double xpnl = pnl;

		CoreSwingUtils.invokeOnEventDispatchThread (new Runnable()
		{
			@Override
			public void run ()
			{
				pnlLbl.setText(Util.ffDouble(xpnl));
				if(xpnl > 0) {
					pnlLbl.setForeground(ComponentFactory.colorGreen);
				}
				else if(xpnl < 0) {
					pnlLbl.setForeground(ComponentFactory.colorRed);
				}
				else {
					pnlLbl.setForeground(ComponentFactory.white);		
				}
			}
		});
	}

	/**
	 * Legend pop-over content: one coloured dot and name per axis flag, in the flag colours the
	 * sell axis uses.
	 */
	private WebPanel createInfoPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(0, 5));

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new HorizontalFlowLayout());
		WebPanel p2 = ComponentFactory.getWebPanel();
		p2.setLayout(new HorizontalFlowLayout());
		WebPanel p3 = ComponentFactory.getWebPanel();
		p3.setLayout(new HorizontalFlowLayout());
		WebPanel p4 = ComponentFactory.getWebPanel();
		p4.setLayout(new HorizontalFlowLayout());
		WebPanel p5 = ComponentFactory.getWebPanel();
		p5.setLayout(new HorizontalFlowLayout());
		WebPanel p6 = ComponentFactory.getWebPanel();
		p6.setLayout(new HorizontalFlowLayout());
		WebPanel p7 = ComponentFactory.getWebPanel();
		p7.setLayout(new HorizontalFlowLayout());

		p1.add(Box.createHorizontalStrut(5), new CirclePanel(Color.white), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("VWAP"), Box.createHorizontalStrut(5));
		p2.add(Box.createHorizontalStrut(5), new CirclePanel(Color.yellow), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Open"), Box.createHorizontalStrut(5));
		p3.add(Box.createHorizontalStrut(5), new CirclePanel(Color.cyan), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Close"), Box.createHorizontalStrut(5));
		p4.add(Box.createHorizontalStrut(5), new CirclePanel(Color.green), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("High"), Box.createHorizontalStrut(5));
		p5.add(Box.createHorizontalStrut(5), new CirclePanel(Color.red), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Low"), Box.createHorizontalStrut(5));
		p6.add(Box.createHorizontalStrut(5), new CirclePanel(new Color(0, 0, 150)), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Position Price"), Box.createHorizontalStrut(5));
		p7.add(Box.createHorizontalStrut(5), new CirclePanel(ComponentFactory.colorTHColor), Box.createHorizontalStrut(5), ComponentFactory.getSimpleLabel("Last Trade"), Box.createHorizontalStrut(5));
		
		p.add(Box.createVerticalStrut(5),p1, p2, p3, p4, p5, p6, Box.createVerticalStrut(5));

		return p;
	}

	/**
	 * Draws the stored markers for symbol on both plots: for each record, the lines it drew before
	 * are removed, if any, and the lines it now returns are added. Nothing happens when the symbol
	 * has no marker list.
	 */
	private void displayMarkers() {
		ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
		if(data == null) {
			return;
		}
		for(ChartTowerMarkRecord rec : data) {
			// Removing the old line first keeps one line per marker when displayMarkers runs again
			// after an edit.
			if(rec.getObline() != null) {
				buyPlot.removeAnnotation(rec.getObline());
			}
			buyPlot.addAnnotation(rec.getBuyLine());
			if(rec.getOsline() != null) {
				sellPlot.removeAnnotation(rec.getOsline());
			}
			sellPlot.addAnnotation(rec.getSellLine());
		}
	}

	/**
	 * Rebuilds the marker editor rows on the event thread and then redraws the markers. Each row
	 * has a price spinner, a colour button and a remove button, all editing the shared
	 * ChartTowerMarkRecord.
	 */
	private void loadMarkers() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {

				// The panel is emptied even when the symbol has no marker list, so an old symbol's
				// rows do not remain.
				markerPanel.removeAll();
				final ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				if (data == null) {
					return;
				}
				if (data.size() > 0) {
					markerPanel.add(new JSeparator());
				}
				markerPanel.add(Box.createVerticalStrut(10));
				for (final ChartTowerMarkRecord rec : data) {
					WebPanel p = ComponentFactory.getWebPanel();
					p.setStyleId(DefaultStyles.headerpanelgray);
					p.setLayout(new HorizontalFlowLayout());
					// Price spinner from 0.00 to 1000.00 in steps of 0.01, starting at the
					// marker's value.
					final WebSpinner s = ComponentFactory.getDoubleSpinnerFormat(rec.getValue(), 0.0, 1000.0, .01, 0);
					ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/tower/Red-Cancel.png"));
					WebButton remove = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
					infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/color-wheel.png"));
					final WebButton l = new WebButton(DefaultStyles.header_panelbutton_gray);
					l.setIcon(infoIcon);
					p.add(s, l, remove);
					markerPanel.add(p);
					// A chosen colour is stored on the record and the lines are redrawn;
					// cancelling the chooser changes nothing.
					l.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							final Color c = JColorChooser.showDialog(l, null, Color.WHITE);
							if (c != null) {
								rec.setColor(c);
								l.setForeground(c);
								displayMarkers();
							}
						}
					});
					// Each spinner step writes the new price to the record and moves the lines at
					// once.
					s.addChangeListener(new ChangeListener() {

						@Override
						public void stateChanged(ChangeEvent e) {
							rec.setValue((Double) s.getValue());
							displayMarkers();

						}
					});

					// Removes the lines, drops the record from the symbol's list and rebuilds the
					// rows.
					remove.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							removeMarker(rec);
							ChartTowerUtil.getMarkers(symbol).remove(rec);
							loadMarkers();

						}
					});
				}
				if (data.size() > 0) {
					markerPanel.add(Box.createVerticalStrut(5));
				}
				markerPanel.revalidate();
				markerPanel.repaint();
				displayMarkers();
			}
		});

	}

	/**
	 * Markers section: Add and Clear buttons above the rows that loadMarkers fills.
	 */
	private WebPanel createMarkers() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new BorderLayout());
		WebPanel h = ComponentFactory.getWebPanel();
		h.setStyleId(DefaultStyles.headerpanelgray);
		h.setLayout(new HorizontalFlowLayout());
		ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton add = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
		add.setText("Add");
		infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		WebButton clear = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
		clear.setText("Clear");
		h.add(add, clear);
		WebPanel header = ComponentFactory.getWebPanel();
		header.setStyleId(DefaultStyles.headerpanelgray);
		header.setLayout(new VerticalFlowLayout());
		header.add(Box.createVerticalStrut(10), h, Box.createVerticalStrut(10));
		markerPanel = ComponentFactory.getWebPanel();
		markerPanel.setLayout(new VerticalFlowLayout());
		markerPanel.setStyleId(DefaultStyles.headerpanelgray);
		p.add(header, BorderLayout.NORTH);
		p.add(markerPanel, BorderLayout.CENTER);
		// A new marker starts at the current mid in white and is appended to the list
		// ChartTowerUtil keeps for the symbol.
		add.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				ChartTowerMarkRecord rec = new ChartTowerMarkRecord();
				rec.setValue((bid + ask) / 2.0);
				rec.setColor(ComponentFactory.white);
				data.add(rec);
				loadMarkers();
			}
		});
		// Clear removes every marker's lines, empties the list and rebuilds the now empty rows.
		clear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				if (data != null) {
					for (ChartTowerMarkRecord rec : data) {
						removeMarker(rec);
					}
					data.clear();
				}
				loadMarkers();
			}
		});

		return p;
	}

	/**
	 * Takes a marker's lines off both plots; any exception from the removal is printed and
	 * ignored, so callers looping over markers carry on.
	 */
	private void removeMarker(ChartTowerMarkRecord rec) {
		try {
			buyPlot.removeAnnotation(rec.getObline());
			sellPlot.removeAnnotation(rec.getOsline());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Quick buttons for single symbols: buy or sell at bid, mid, ask or market. With AUTO selected
	 * and quotes at cent precision, these prices never sit above the ask for a buy or below the
	 * bid for a sell, so they resolve to LIMIT orders.
	 */
	private WebPanel createQuickButtons() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(6, 2));

		WebLabel bl = ComponentFactory.getSimpleLabel("Buy");
		bl.setStyleId(DefaultStyles.positivedata);
		bl.setHorizontalAlignment(WebLabel.CENTER);

		WebLabel sl = ComponentFactory.getSimpleLabel("Sell");
		sl.setStyleId(DefaultStyles.negativedata);
		sl.setHorizontalAlignment(WebLabel.CENTER);

		WebButton bb = new WebButton(DefaultStyles.acceptbutton, "Bid");
		WebButton bm = new WebButton(DefaultStyles.acceptbutton, "Mid");
		WebButton ba = new WebButton(DefaultStyles.acceptbutton, "Ask");
		WebButton bmarket = new WebButton(DefaultStyles.acceptbutton, "Mrkt");

		WebButton sb = new WebButton(DefaultStyles.cancelbutton, "Bid");
		WebButton sm = new WebButton(DefaultStyles.cancelbutton, "Mid");
		WebButton sa = new WebButton(DefaultStyles.cancelbutton, "Ask");
		WebButton smarket = new WebButton(DefaultStyles.cancelbutton, "Mrkt");

		p.add(bl, sl);
		p.add(bb, sb);
		p.add(bm, sm);
		p.add(ba, sa);
		p.add(new JSeparator(), new JSeparator());
		p.add(bmarket, smarket);

		// Market buttons pass price 0 with isMarket true, so sendOrder sends MARKET.
		bmarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0, true, true);
			}
		});

		smarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0, false, true);
			}
		});

		// Buy and sell at the bid use the bid as it stands when the button is pressed.
		bb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, true, false);
			}
		});

		sb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, false, false);
			}
		});
		bm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Mid is rounded to two decimals: bid 10.00 and ask 10.10 send at 10.05.
				sendOrder(Util.round((bid + ask) / 2.0, 2), true, false);
			}
		});

		sm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(Util.round((bid + ask) / 2.0, 2), false, false);
			}
		});
		ba.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, true, false);
			}
		});

		sa.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, false, false);
			}
		});
		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());
		content.add(Box.createVerticalStrut(10), p, Box.createVerticalStrut(10));
		return content;
	}

	/**
	 * Quick buttons for spreads. Every button calls sendOrder with isBuy true, which forwards to
	 * sendSpreadOrder, where the sign of the price decides DEBIT, CREDIT or EVEN.
	 */
	private WebPanel createQuickSpreadButtons() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(5, 1));

		spreadBidSend = new WebButton(DefaultStyles.acceptbutton, "Bid");
		spreadMidSend = new WebButton(DefaultStyles.acceptbutton, "Mid");
		spreadAskSend = new WebButton(DefaultStyles.acceptbutton, "Ask");
		WebButton spreadMarketSend = new WebButton(DefaultStyles.whitebutton, "Market");

		p.add(spreadBidSend);
		p.add(spreadMidSend);
		p.add(spreadAskSend);
		p.add(new JSeparator());
		p.add(spreadMarketSend);

		// Price 0 with isMarket true sends the spread as MARKET.
		spreadMarketSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0, true, true);
			}
		});
		// Bid, mid and ask are the spread values from updateSpreadPrice, so a negative value sends
		// a credit order.
		spreadBidSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, true, false);
			}
		});
		spreadMidSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(Util.round((bid + ask) / 2.0, 2), true, false);
			}
		});

		spreadAskSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, true, false);
			}
		});

		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());
		content.add(Box.createVerticalStrut(10), p, Box.createVerticalStrut(10));
		return content;
	}

	/**
	 * Builds the Advanced panel: OCO/OT-OCO toggle, On/Off switch, Settings button, limit and stop
	 * labels and Send button. The result is stored in ocoPanel for the Advanced collapsible pane.
	 */
	private void createOCOOrdersPanel() {

		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());

		final WebToggleButton ocoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "OCO");
		final WebToggleButton otocoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "OT-OCO");

		// The group pane makes the two toggles act as one choice, starting on OCO.
		GroupPane pane = new GroupPane(ocoButton, otocoButton);
		ocoButton.setSelected(true);

		ocoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				advancedType = ADVANCED_TYPE.oco;
			}
		});

		otocoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				advancedType = ADVANCED_TYPE.otoco;
			}
		});

		// Switch that starts and stops the moving preview.
		ocoOnOff = new WebSwitch();
		ocoOnOff.setSwitchComponents("On", "Off");

		// Toggles between off and updating; switching off clears the OCO lines
		ocoOnOff.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (ocoState == ADANCED_STATE.off) {
					ocoState = ADANCED_STATE.updating;
				} else {
					ocoState = ADANCED_STATE.off;
				}
				if (ocoState == ADANCED_STATE.off) {
					clearOco();
				}

			}
		});

		content.add(Box.createVerticalStrut(5), ocoOnOff, Box.createVerticalStrut(5), pane, Box.createVerticalStrut(5));

		ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Edit.png"));
		final WebButton infoButton = new WebButton("Settings");
		infoButton.setIcon(infoIcon);
		infoButton.setStyleId(DefaultStyles.header_panelbutton_gray);
		// The settings pop-over is built around lastMousePrice, so its dollar fields are computed
		// from the last pointer price or, before any preview, the first mid.
		infoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver p = new WebPopOver(ChartTower.this);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(createEdidtOCO(lastMousePrice, p), BorderLayout.CENTER);
				p.add(container);
				p.setCloseOnFocusLoss(true);
				p.setWindowOpaque(true);
				p.setPadding(1);
				p.getRootPane().setBackground(ComponentFactory.colorBackGround);
				p.getRootPane().setOpaque(true);
				p.show(infoButton, PopOverDirection.down);
			}
		});

		// Sends whatever the limit and stop labels show.
		WebButton send = new WebButton(DefaultStyles.acceptbutton, "Send");

		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(2, 2));
		WebLabel l = ComponentFactory.getSimpleLabel("Limit");
		l.setHorizontalAlignment(WebLabel.CENTER);
		WebLabel s = ComponentFactory.getSimpleLabel("Stop");
		s.setHorizontalAlignment(WebLabel.CENTER);
		p.add(l, s);
		ocoLimit = ComponentFactory.getValueLabel("0.00");
		ocoLimit.setHorizontalAlignment(WebLabel.CENTER);
		ocoStop = ComponentFactory.getValueLabel("0.00");
		ocoStop.setHorizontalAlignment(WebLabel.CENTER);
		p.add(ocoLimit, ocoStop);

		content.add(infoButton, Box.createVerticalStrut(5), p, Box.createVerticalStrut(5), send, Box.createVerticalStrut(5));

		// Sends the bracket from the label texts, the quantity and the time in force, then
		// switches the panel off and clears the preview. No confirmation dialog is shown on this
		// path.
		send.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String side = "";
				// The side follows isBuyOco and the current position, so a buy bracket over a
				// short position goes out as BUY COVER or BUY CLOSE.
				if (Util.isOption(symbol)) {
					side = isBuyOco ? getOptionBuyType() : getOptionSellType();
				} else {
					side = isBuyOco ? getBuyType() : getSellType();
				}
				// Both sides call the same API methods; the side string and isBuyOco decide
				// direction.
				if (isBuyOco) {
					if (advancedType == ADVANCED_TYPE.oco) {
						OEvvetiaAPI.sendOCO(symbol, ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					} else {
						OEvvetiaAPI.sendOTOCO(symbol, Util.fDouble(ocoTrigger), ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					}
				} else {
					if (advancedType == ADVANCED_TYPE.oco) {
						OEvvetiaAPI.sendOCO(symbol, ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					} else {
						OEvvetiaAPI.sendOTOCO(symbol, Util.fDouble(ocoTrigger), ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					}
				}
				// Resetting the switch, the state and the preview makes the next chart click send
				// a plain order again.
				ocoOnOff.setSelected(false);
				ocoState = ADANCED_STATE.off;
				clearOco();
			}
		});
		ocoPanel = content;

	}
	

	private void createOTOCOOrdersPanel(){
	    WebPanel contentPanel = ComponentFactory.getWebPanel();
        contentPanel.setStyleId(DefaultStyles.headerpanelgray);
        contentPanel.setLayout(new VerticalFlowLayout());
        
		WebSwitch btnOffOn = new WebSwitch();  
	    btnOffOn.setSwitchComponents("On", "Off");  
	    btnOffOn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				isOtocoActive = !isOtocoActive;			
			}
	    });
	    
	    contentPanel.add(Box.createVerticalStrut(5));
	    contentPanel.add(btnOffOn);
        
	    ImageIcon ocoSettingsImg = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Edit.png"));
	    WebButton btnEdit = new WebButton("Edit");
	    btnEdit.setIcon(ocoSettingsImg);
	    btnEdit.setStyleId(DefaultStyles.header_panelbutton_gray);
	    
	    WebButton btnSend = new WebButton(DefaultStyles.acceptbutton,"Send");
	    
	    WebPanel ocoDetails = ComponentFactory.getWebPanel();
	    ocoDetails.setStyleId(DefaultStyles.headerpanelgray);
	    ocoDetails.setLayout(new GridLayout(2, 2));

	    WebLabel limitlabel = ComponentFactory.getSimpleLabel("Limit");
	    limitlabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    WebLabel stoplabel = ComponentFactory.getSimpleLabel("Stop");	    
	    stoplabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    ocoDetails.add(limitlabel,stoplabel);
	    
	    // Local value labels; the ocoLimit/ocoStop fields are not assigned here
	    WebLabel limitValueLabel = ComponentFactory.getValueLabel("0.00");
	    limitValueLabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    WebLabel stopValueLabel = ComponentFactory.getValueLabel("0.00");
	    stopValueLabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    ocoDetails.add(limitValueLabel,stopValueLabel);
	    
	    WebLabel triggerlabel = ComponentFactory.getSimpleLabel("Trigger");
	    triggerlabel.setHorizontalAlignment(SwingConstants.CENTER); 	    
	    
	    WebLabel triggerValuelabel= ComponentFactory.getValueLabel("0.00");
	    triggerValuelabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    
	    contentPanel.add(btnEdit,triggerlabel,triggerValuelabel,ocoDetails,Box.createVerticalStrut(5),btnSend,Box.createVerticalStrut(5));
	    otocoPanel = contentPanel;
	}
	
	/**
	 * Draws a buy bracket around the pointer price with the stop above and the limit below, both
	 * at the buy plot's left edge. With lim 10.00, limit percent 3 and stop percent 2: stop =
	 * 10.00 + 0.30 = 10.30 and limit = 10.00 − 0.20 = 9.80.
	 */
	private void updateBuyOco(double lim){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
			// Both labels in the panel are updated as the pointer moves, so Send uses the latest
			// preview.
			double stop = (lim + ((lim * (settingsRec.getLimitPct() / 100.0))));
			double limit = (lim - ((lim * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
				
				// URL OCO_STOP makes a click on this label open the picker and send the result to
				// updateOcoStop.
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				// URL OCO_LIMIT routes a click on this label to updateOcoLimit.
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);		
				});


	}

	/**
	 * Draws an OT-OCO buy preview: the trigger at the pointer on the buy plot's left edge, and the
	 * exit bracket on the sell plot's right edge. With 10.00, limit percent 3 and stop percent 2,
	 * the limit label reads 10.30, the stop label 9.80, and the trigger is 10.00.
	 */
	private void updateBuyOTOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();

			// stop holds the price above the pointer and goes to the limit label; loss holds the
			// price below and goes to the stop label.
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(stop));
			ocoStop.setText(Util.fDouble(loss));
			// The pointer price is kept as the trigger sent by the Send button.
			ocoTrigger = limit;
			
			// The exit labels sit on the sell plot, anchored at its right edge.
			XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop ",sellPlot.getDomainAxis().getUpperBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Limit ",sellPlot.getDomainAxis().getUpperBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);	
			
			// The trigger label is on the buy side, where the entry happens.
			ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_TRIGGER");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);	
		});  
	}
	
	/**
	 * Mirror of the buy OT-OCO preview: trigger on the sell plot's right edge and the exit bracket
	 * on the buy plot's left edge. With the same 10.00, 3 and 2 percent, the limit label reads
	 * 9.80 and the stop label 10.30.
	 */
	private void updateSellOTOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
	
			// For the sell version the price above the pointer goes to the stop label and the one
			// below to the limit label.
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(loss));
			ocoStop.setText(Util.fDouble(stop));
			ocoTrigger = limit;
			
			// Stop and limit labels go on the buy plot's left edge.
			XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(loss),buyPlot.getDomainAxis().getLowerBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);		
			
			// Trigger label on the sell plot's right edge.
			ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Trigger ",sellPlot.getDomainAxis().getUpperBound(),limit,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_TRIGGER");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);	
		});  
	}
	
	/**
	 * Draws a sell bracket around the pointer price on the sell plot's right edge: limit above,
	 * stop below. With 10.00, 3 and 2 percent the limit label reads 10.30 and the stop label 9.80.
	 */
	private void updateSellOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
			// The percentages are applied the same way as in updateBuyOco; only which label gets
			// which price differs.
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(stop));
			ocoStop.setText(Util.fDouble(loss));
			
			// The stop label sits at the lower price, at the sell plot's right edge.
			XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop ",sellPlot.getDomainAxis().getUpperBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Limit ",sellPlot.getDomainAxis().getUpperBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);		
		});  
	}
	
	/**
	 * Moves the stop line to the price picked in the editor and keeps the limit from its label.
	 * The lines are redrawn on the buy plot's left edge when isBuy is true and on the sell plot's
	 * right edge otherwise, with the OT-OCO trigger on the opposite plot.
	 */
	private void updateOcoStop(double stop, boolean isBuy){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			for(XYTextAnnotation ta : buyOcoText){
				buyPlot.removeAnnotation(ta);
			}
			
			for(XYTextAnnotation ta : sellOcoText){
				sellPlot.removeAnnotation(ta);
			}
			
			buyOcoText.clear();
			sellOcoText.clear();	
			
			// The limit is read back from the label text, so the label must hold a plain number.
			double limit = Double.valueOf(ocoLimit.getText());		
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
			// isBuy is the side whose chart was clicked, which decides where the lines are
			// redrawn.
			if(isBuy){
			
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);					
				
				// For OT-OCO the trigger is redrawn at ocoTrigger on the sell plot's right edge.
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(Util.fDouble(ocoTrigger) + " Trigger",buyPlot.getDomainAxis().getUpperBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					sellPlot.addAnnotation(ta);
					sellOcoText.add(ta);	
				}
			}else{
				// Sell-side placement: stop and limit on the sell plot's right edge, the trigger
				// on the buy plot's left edge.
				XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Stop",buyPlot.getDomainAxis().getUpperBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Limit",buyPlot.getDomainAxis().getUpperBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);			
				
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(ocoTrigger),buyPlot.getDomainAxis().getLowerBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_LEFT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					buyPlot.addAnnotation(ta);
					buyOcoText.add(ta);
				}
			}	
		});
	}
	
	/**
	 * Moves the limit line to the picked price and keeps the stop from its label; placement
	 * follows the same isBuy rule as updateOcoStop.
	 */
	private void updateOcoLimit(double limit, boolean isBuy){
		CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			for(XYTextAnnotation ta : buyOcoText){
				buyPlot.removeAnnotation(ta);
			}
			
			for(XYTextAnnotation ta : sellOcoText){
				sellPlot.removeAnnotation(ta);
			}
			
			buyOcoText.clear();
			sellOcoText.clear();	
			
			// The stop is read back from the label text and rewritten in the same format.
			double stop = Double.valueOf(ocoStop.getText());		
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
			if(isBuy){
			
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);					
				
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(Util.fDouble(ocoTrigger) + " Trigger",buyPlot.getDomainAxis().getUpperBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					sellPlot.addAnnotation(ta);
					sellOcoText.add(ta);	
				}
			}else{
				XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Stop",buyPlot.getDomainAxis().getUpperBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Limit",buyPlot.getDomainAxis().getUpperBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);			
				
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(ocoTrigger),buyPlot.getDomainAxis().getLowerBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_LEFT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					buyPlot.addAnnotation(ta);
					buyOcoText.add(ta);
				}
			}	
		});
	}

    /**
     * Moves the OT-OCO trigger to the picked price and keeps stop and limit from the labels. For a
     * buy the trigger goes on the buy plot's left edge and stop and limit on the sell plot's right
     * edge; for a sell the sides swap.
     */
    private void updateOcoTrigger(double price, boolean isBuy) {
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            for(XYTextAnnotation a : buyOcoText){
                buyPlot.removeAnnotation(a);
            }

            for(XYTextAnnotation a : sellOcoText){
                sellPlot.removeAnnotation(a);
            }

            buyOcoText.clear();
            sellOcoText.clear();

            // Stop and limit are read back from the labels, so these must hold plain numbers.
            double loss = Double.valueOf(ocoStop.getText());
            double profit = Double.valueOf(ocoLimit.getText());
            ocoTrigger = price;
            // Same layout as the OT-OCO preview drawn while moving the mouse.
            if (isBuy) {
                XYTextAnnotation a = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop", buyPlot.getDomainAxis().getUpperBound(), loss, 3, false);
                a.setPaint(ComponentFactory.white);
                a.setBackgroundPaint(new Color(0, 30, 0));
                a.setTextAnchor(TextAnchor.CENTER_RIGHT);
                a.setFont(new Font("Verdana", Font.PLAIN, 10));
                a.setURL("OCO_STOP");
                sellPlot.addAnnotation(a);
                sellOcoText.add(a);

                XYTextAnnotation b = new BuyOrderAnnotation(Util.fDouble(profit) + " Limit", buyPlot.getDomainAxis().getUpperBound(), profit, 3, false);
                b.setPaint(ComponentFactory.white);
                b.setBackgroundPaint(new Color(0, 30, 0));
                b.setTextAnchor(TextAnchor.CENTER_RIGHT);
                b.setFont(new Font("Verdana", Font.PLAIN, 10));
                b.setURL("OCO_LIMIT");
                sellPlot.addAnnotation(b);
                sellOcoText.add(b);

                XYTextAnnotation c = new BuyOrderAnnotation(" Trigger " + Util.fDouble(price), buyPlot.getDomainAxis().getLowerBound(), price, 3, false);
                c.setPaint(ComponentFactory.white);
                c.setBackgroundPaint(new Color(0, 30, 0));
                c.setTextAnchor(TextAnchor.CENTER_LEFT);
                c.setFont(new Font("Verdana", Font.PLAIN, 10));
                c.setURL("OCO_TRIGGER");
                buyPlot.addAnnotation(c);
                buyOcoText.add(c);
            } else {
                // Sell-side layout: stop and limit on the buy plot's left edge, trigger on the
                // sell plot's right edge.
                XYTextAnnotation a = new BuyOrderAnnotation(" Stop " + Util.fDouble(loss), buyPlot.getDomainAxis().getLowerBound(), loss, 3, false);
                a.setPaint(ComponentFactory.white);
                a.setBackgroundPaint(new Color(0, 30, 0));
                a.setTextAnchor(TextAnchor.CENTER_LEFT);
                a.setFont(new Font("Verdana", Font.PLAIN, 10));
                a.setURL("OCO_STOP");
                buyPlot.addAnnotation(a);
                buyOcoText.add(a);

                XYTextAnnotation b = new BuyOrderAnnotation(" Limit " + Util.fDouble(profit), buyPlot.getDomainAxis().getLowerBound(), profit, 3, false);
                b.setPaint(ComponentFactory.white);
                b.setBackgroundPaint(new Color(0, 30, 0));
                b.setTextAnchor(TextAnchor.CENTER_LEFT);
                b.setFont(new Font("Verdana", Font.PLAIN, 10));
                b.setURL("OCO_LIMIT");
                buyPlot.addAnnotation(b);
                buyOcoText.add(b);

                XYTextAnnotation c = new BuyOrderAnnotation(Util.fDouble(price) + " Trigger", buyPlot.getDomainAxis().getUpperBound(), price, 3, false);
                c.setPaint(ComponentFactory.white);
                c.setBackgroundPaint(new Color(0, 30, 0));
                c.setTextAnchor(TextAnchor.CENTER_RIGHT);
                c.setFont(new Font("Verdana", Font.PLAIN, 10));
                c.setURL("OCO_TRIGGER");
                sellPlot.addAnnotation(c);
                sellOcoText.add(c);
            }
        });
    }

    /**
     * Takes every preview label off both plots and empties the lists. It is called from the switch
     * and Send handlers, which already run on the event thread.
     */
    private void clearOco() {
        for(XYTextAnnotation a: buyOcoText){
            buyPlot.removeAnnotation(a);
        }
        buyOcoText.clear();

        for(XYTextAnnotation a: sellOcoText){
            sellPlot.removeAnnotation(a);
        }
        sellOcoText.clear();
    }

    /**
     * Builds the OCO settings pop-over content: percent and dollar spinners for limit and stop,
     * linked through center so that dollars = center × percent / 100.
     */
    private WebPanel createEdidtOCO(double center, WebPopOver popOver) {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new GridLayout(5, 3));

        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/cancel_tower.png"));

        WebButton b = new WebButton(DefaultStyles.header_panelbutton);
        b.setText("Close ");
        b.setHorizontalTextPosition(SwingConstants.LEFT);
        b.setIcon(icon);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });

        // Percent spinners run from 0 to 1000 in steps of 0.01, starting from the symbol's record.
        WebSpinner limitPct = ComponentFactory.getDoubleSpinnerFormat(settingsRec.getLimitPct(), 0, 1000, 0.01, 0);
        WebSpinner stopPct = ComponentFactory.getDoubleSpinnerFormat(settingsRec.getStopPct(), 0, 1000, 0.01, 0);

        // With center 10.00 and a 3 percent limit the dollar field starts at 0.30.
        WebSpinner limitDollars = ComponentFactory.getDoubleSpinnerFormat(center * (settingsRec.getLimitPct() / 100), 0, 1000, 0.01, 0);
        WebSpinner stopDollars = ComponentFactory.getDoubleSpinnerFormat(center * (settingsRec.getStopPct() / 100), 0, 1000, 0.01, 0);


        content.add(ComponentFactory.getTHLabel("OCO Settings"), ComponentFactory.getSimpleLabelCenter(""), b);
        content.add(new JSeparator(), new JSeparator(), new JSeparator());
        content.add(Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabelCenter("Limit"), ComponentFactory.getSimpleLabelCenter("Stop"));
        content.add(ComponentFactory.getSimpleLabelCenter("Percent %"), limitPct, stopPct);
        content.add(ComponentFactory.getSimpleLabelCenter("Dollars $"), limitDollars, stopDollars);

        //create the listeners finally...
        limitPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                // The guard is set before the other spinner is changed, so its listener returns at
                // once and does not write back.
                spinnerChanging = true;
                // A percent change updates the dollar field from center and stores the new percent
                // in settingsRec, which the previews read on their next redraw.
                limitDollars.setValue(center * ((double) limitPct.getValue() / 100));
                settingsRec.setLimitPct((double) limitPct.getValue());
                spinnerChanging = false;
            }
        });

        stopPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                stopDollars.setValue(center * ((double) stopPct.getValue() / 100));
                settingsRec.setStopPct((double) stopPct.getValue());
                spinnerChanging = false;
            }
        });

        limitDollars.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                // Entering 0.50 dollars with center 10.00 sets the percent field to 5.
                limitPct.setValue(100 * ((double) limitDollars.getValue() / center));
                spinnerChanging = false;
            }
        });

        stopDollars.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                stopPct.setValue(100 * ((double) stopDollars.getValue() / center));
                spinnerChanging = false;
            }
        });
        p.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        p.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
        p.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        p.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        p.add(content, BorderLayout.CENTER);


        return p;
    }

    /**
     * Picker answer for a pending bracket line. It acts only when isBuy is true; a sell-side pick
     * changes nothing here. The key decides whether the stop, the limit or the trigger moves.
     */
    @Override
    public void valueSelectedPendingAdvancedOrder(double value, String key, boolean isBuy, boolean isReplace) {

        // STOP, LIMIT and TRIGGER are tested in that order, so a key containing more than one is
        // treated by the first that matches.
        if(isBuy) {
            if (key.contains("STOP"))
                updateOcoStop(value, isBuy);
            else if (key.contains("LIMIT"))
                updateOcoLimit(value, isBuy);
            else if(key.contains("TRIGGER"))
                updateOcoTrigger(value,isBuy);
        }

    }

    /**
     * Keeps the frame so load and loadSpread can retitle it, and unsubscribes when the window is
     * closing.
     */
    public void setParent(JFrame parent) {
        this.parent = parent;
        //unsubscribe when the window closes
        parent.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                unsubscribe();
            }
        });
    }

    /**
     * Replaces the spacer subplots under each price subplot, on the event thread: one empty buy
     * subplot and one empty sell subplot per entry in sizes, with that entry as weight. With the
     * price subplot's weight at 3 and sizes [1, 1], the price subplot gets 3/5 of the height.
     */
    public void updateIndicators(ArrayList<Integer> sizes, ChartSettings chartSettings) {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The previous spacers are removed first so repeated calls do not stack them.
                for(XYPlot p : dummyBuyPlots){
                    buyMainPlot.remove(p);
                }

                for(XYPlot p : dummySellPlots){
                    sellMainPlot.remove(p);
                }

                dummyBuyPlots.clear();
                dummySellPlots.clear();

                // Spacers take the chart's plot background for both fill and outline, so they show
                // as blank space.
                for (int i = 0; i < sizes.size(); i++) {
                    XYPlot bDummy = new XYPlot();
                    bDummy.setBackgroundPaint(chartSettings.getPlotBackgrownd().getValue());
                    bDummy.setOutlinePaint(chartSettings.getPlotBackgrownd().getValue());

                    XYPlot sDummy = new XYPlot();
                    sDummy.setBackgroundPaint(chartSettings.getPlotBackgrownd().getValue());
                    sDummy.setOutlinePaint(chartSettings.getPlotBackgrownd().getValue());

                    // Buy and sell spacers get the same weight, so both columns keep the same row
                    // heights.
                    buyMainPlot.add(bDummy, sizes.get(i));
                    dummyBuyPlots.add(bDummy);

                    sellMainPlot.add(sDummy, sizes.get(i));
                    dummySellPlots.add(sDummy);
                }
            }
        });
    }

    /**
     * Turns the pointer position into a price using the subplot under the pointer. The subplot
     * index comes from the last rendering info, the domain crosshair is set on the subplots it
     * passes, and the y value is converted with the matching subplot's range axis and screen data
     * area.
     */
    private double getCorrectBuyY(ChartMouseEvent e){
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();

        Point mousePoint = new Point(mouseX, mouseY);
        CombinedDomainXYPlot cdPlot = buyMainPlot;
        ChartRenderingInfo chartInfo = buyChartPanel.getChartRenderingInfo();
        Point2D java2DPoint = buyChartPanel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        // getSubplotIndex returns −1 when the point is outside every subplot.
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);
        if (subplotIndex >= 0) {
            Rectangle2D dataArea = plotInfo.getDataArea();
            double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea, cdPlot.getDomainAxisEdge());

            // The screen data area for the pointer's position gives the bounds of the subplot
            // under it, which is the area its range axis is drawn against.
            Rectangle2D panelArea = buyChartPanel.getScreenDataArea(mouseX, mouseY);

            List subplotsList = cdPlot.getSubplots();
            Iterator iterator = subplotsList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                XYPlot subplot = (XYPlot) iterator.next();
                // Subplots are visited in order and the crosshair is set on each until the
                // matching one is reached.
                subplot.setDomainCrosshairValue(xx, true);
                if (subplotIndex == index) {
                    try {
                        double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(), panelArea,
                                subplot.getRangeAxisEdge());
                        return yy;
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        // Returns 0 when the pointer is not over a subplot or the conversion throws, so callers
        // then see a price of 0.
        return 0;
    }

    /**
     * Sell-side counterpart of getCorrectBuyY, using the sell panel and the sell combined plot.
     */
    private double getCorrectSellY(ChartMouseEvent e){
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();
        Point mousePoint = new Point(mouseX, mouseY);
        CombinedDomainXYPlot cdPlot = sellMainPlot;
        ChartRenderingInfo chartInfo = sellChartPanel.getChartRenderingInfo();
        Point2D java2DPoint = sellChartPanel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);
        if (subplotIndex >= 0) {
            Rectangle2D dataArea = plotInfo.getDataArea();
            double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea, cdPlot.getDomainAxisEdge());

            Rectangle2D panelArea = sellChartPanel.getScreenDataArea(mouseX, mouseY);

            List subplotsList = cdPlot.getSubplots();
            Iterator iterator = subplotsList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                XYPlot subplot = (XYPlot) iterator.next();
                subplot.setDomainCrosshairValue(xx, true);
                if (subplotIndex == index) {
                    try {
                        double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(), panelArea,
                                subplot.getRangeAxisEdge());
                        return yy;
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        return 0;
    }

    //unsubscribe and remove from the message dispacher
    public void unsubscribe(){
        // Removes the current subscription, the dispatcher listener and the subscriber
        // registration under key, and stops the minute timer, undoing what the constructor and the
        // last load or loadSpread registered.
        if(oldSubscription.length() > 0)
            Util.theClient.removeStockSubscription(this, oldSubscription);
        Util.messageDispacher.removeListener(this);
        Util.theClient.removeStockSubscriber(ChartTower.this, key);
        timer.stop();
    }

    /**
     * One volume-at-price bucket: a running total, its price, and the box and text annotations
     * drawn last so updateVolumeBars can remove them before drawing new ones.
     */
    public class VolumeAtPrice {
        private double totalVolume = 0;
        private double price = 0;
        private XYBoxAnnotation oldAnnotation;
        private XYTextAnnotation oldTextAnnotation;
        private long maxVolume = 0;

        private double pct = 0;


        /**
         * A bucket starts with the volume of the print or history row that created it.
         */
        public VolumeAtPrice(double volume, double price) {
            this.totalVolume = volume;
            this.price = price;
        }

        /**
         * Adds a further trade's size to the running total.
         */
        public void updateValues(double size) {
            this.totalVolume += size;
        }

        /**
         * Builds a new bar each call and remembers it as the one to remove next time. pct is total
         * over maxVolume, so setMaxVolume must be called first; 12,000 against a maximum of 50,000
         * gives 0.24.
         */
        public XYBoxAnnotation getAnnotation() {
            Color color = new Color(173, 216, 230);
            double pct = totalVolume / maxVolume;
            this.pct = pct;

            // The box spans x from 0 to pct in the 0..1 domain and y from price − 0.005 to price +
            // 0.005, one cent tall around the price.
            XYBoxAnnotation annotation = new XYBoxAnnotation(
                    0,
                    price - .005,
                    pct,
                    price + .005,
                    new BasicStroke(0.0f),
                    color,
                    color);

            oldAnnotation = annotation;
            return annotation;
        }

        /**
         * Builds a new text label each call, remembered for removal; the total is shown in
         * thousands, so 12,000 reads " 12K".
         */
        public XYTextAnnotation getTextAnnotation() {
            XYTextAnnotation annotation = new XYTextAnnotation(
                    " " + Util.fInteger(totalVolume / 1000) + "K",
                    0,
                    price
                    );

            // Anchored at the plot's left edge with the text running right over the bar.
            annotation.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);

            oldTextAnnotation = annotation;
            return annotation;
        }


        public double getTotalVolume() {
            return totalVolume;
        }

        public void setTotalVolume(double totalVolume) {
            this.totalVolume = totalVolume;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public XYBoxAnnotation getOldAnnotation() {
            return oldAnnotation;
        }

        public XYTextAnnotation getOldTextAnnotation() {
            return oldTextAnnotation;
        }

        public void setOldAnnotation(XYBoxAnnotation oldAnnotation) {
            this.oldAnnotation = oldAnnotation;
        }

        public long getMaxVolume() {
            return maxVolume;
        }

        public void setMaxVolume(long maxVolume) {
            this.maxVolume = maxVolume;
        }

        public double getPct() {
            return pct;
        }

        public void setPct(double pct) {
            this.pct = pct;
        }
    }

    /**
     * Returns the WebPanel UI delegate under a separate method name.
     */
    public ComponentUI getUI_2(){
        return super.getUI();
    }


}
