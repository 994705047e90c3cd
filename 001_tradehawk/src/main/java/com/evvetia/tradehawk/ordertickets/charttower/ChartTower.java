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

@SuppressWarnings("serial")
public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {


	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.testStart();
		Util.hasCommandCenterLoaded = true;
		Util.messageDispacher.start();
		// Test start sets both OCO equity loss and profit percentages to 0.5 before the tower is
		// built.
		Util.userSettings.getTradingSettings().setOcoEqtLossPct(.5);
		Util.userSettings.getTradingSettings().setOcoEqtProffitPct(.5);
		// Forcing a single event thread makes all WebLaF UI work run on the EDT; the tower is then
		// built inside invokeOnEventDispatchThread.
		WebLookAndFeel.setForceSingleEventsThread ( true );
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run ()
			{
				WebLookAndFeel.globalControlFont = new Font ("Verdana", Font.PLAIN, 12);
				WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont (12f);
				WebLookAndFeel.labelFont =  WebLookAndFeel.globalControlFont.deriveFont (12f);
				// Fonts must be set before install so the skin picks them up.
				WebLookAndFeel.install (DefaultSkin.class);
				ComponentFactory.setDarkTheme();
				ChartTower ts = new ChartTower();
				ComponentFactory.createFrame("TS", ts);
				// A sample last trade of 0.52 is fed in so the charts have a price to draw.
				ts.updateLastTrade(.52);
			}
		});
	}

	private enum ADVANCED_TYPE {
		oco,otoco
	};

	private enum ADANCED_STATE {
		updating,set,off
	};

	private final int chartWidth = 150;
	private final double tradeRange = 0.5;
	private String oldSubscription = "";
	private boolean isSpread = false;
	private ArrayList<OptionLegRecord> legs;
	private boolean isChart = false;
	private WebLabel infoLabel;
	private WebLabel infoLabel2;
	private WebLabel spreadPnl;
	private WebStyledLabel infoLabel3;
	private WebPanel spreadPositionPanel;
	private Map<String,Double> spreadLegPrice = new TreeMap<String,Double>();
	private Map<String,WebStyledLabel> spreadLegPriceLabel = new TreeMap<String,WebStyledLabel>();
	private Map<String,WebStyledLabel> spreadLegCostLabel = new TreeMap<String,WebStyledLabel>();


	/**
	 * A fresh random key per tower keeps subscriptions from different towers apart in the client.
	 */
	private String key = UUID.randomUUID().toString();
	private JFreeChart buyChart;
	private JFreeChart sellChart;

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

	private ArrayList<XYTextAnnotation> buyOcoText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYTextAnnotation> buyOrdersText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYImageAnnotation> buyOrdersImage = new ArrayList<XYImageAnnotation>();

	private ArrayList<XYTextAnnotation> sellOcoText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYTextAnnotation> sellOrdersText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYImageAnnotation> sellOrdersImage = new ArrayList<XYImageAnnotation>();

	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private Range lastXRange;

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
	private boolean firstTime = true;
	private boolean overBuy = false;
	private boolean overSell = false;
	private String symbol;



	private ChartPanel buyChartPanel;
	private ChartPanel sellChartPanel;

	private  ConcurrentHashMap<Double,VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<Double,VolumeAtPrice>();
	private  ConcurrentHashMap<Double,VolumeAtPrice> buyVolumeTextAnnotations = new ConcurrentHashMap<Double,VolumeAtPrice>();


	private WebPanel headerPanel;
	private WebPanel headerMiniPanel;

	private volatile boolean zoomTrade=false;
	private WebComboBox ot;
	private WebLabel orderTypeLbl;
	private WebComboBox tf;
	private WebSpinner qty;
	private WebLabel positionValueLbl;
	private WebLabel avgPriceValueLbl;
	private WebLabel pnlLbl;
	private double avgPrice = 0;
	private Double position = 0d;
	private WebCheckBox confirm;
	private double vwap=0; //vwap
	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;

	private boolean isOtocoActive = false;
	private Calendar oldTime;
	private XYSeriesCollection dayChartDataset;

			private WebPanel ocoPanel;
	private WebPanel otocoPanel;
	private WebLabel ocoLimit;
	private WebLabel ocoStop;
	private double ocoTrigger = 0;
	private WebSwitch ocoOnOff;

	private boolean isBuyOco = true;

	private double lastMousePrice = 0;

	private ChartTowerSettingsRecord settingsRec;

	private JFrame parent = null;
	private WebTextField txt;

	private boolean propagateEventsToChart = true;

	private WebPanel markerPanel;

	private volatile boolean spinnerChanging=false;

	private WebCollapsiblePane aPane;
	private WebCollapsiblePane aMarkers;
	private WebCollapsiblePane aButtons;
	private WebCollapsiblePane spreadButtons;
	private WebCollapsiblePane aOther;

	
	private YCrossHairMarker bHair;
	private YCrossHairMarker sHair;
	private THChart theChart;
	private boolean canSincRangeWithChart = false;
	private CombinedDomainXYPlot buyMainPlot;
	private CombinedDomainXYPlot sellMainPlot;
	private boolean addCrossHair = false;
	private ChartPanel subchart1Panel;
	private WebButton spreadBidSend;
	private WebButton spreadMidSend;
	private WebButton spreadAskSend;
	WebLabel pnlTextLbl;
	WebLabel positionLbl;

	private ArrayList<XYPlot> dummyBuyPlots = new ArrayList<XYPlot>();

	private ArrayList<XYPlot> dummySellPlots = new ArrayList<XYPlot>();

	public ChartTower() {
		init();
		// dayChartDataset is created after init(), so nothing built inside init() may read it.
		dayChartDataset = new XYSeriesCollection();


		// Registering as a dispatcher listener and stock subscriber under this instance's random
		// key happens in the constructor, so each tower receives its own market data callbacks
		// keyed by key.
		Util.messageDispacher.addListener(this);
		Util.theClient.addStockSubscriber(this, key);


		oldTime = Calendar.getInstance();
		// Refresh the price chart once each new minute
		Timer timer = new Timer(5000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Calendar c = Calendar.getInstance();
				// Only the MINUTE field is compared, so two readings exactly an hour apart would
				// look equal; with a 5-second period that never happens in practice.
				if (c.get(Calendar.MINUTE) != oldTime.get(Calendar.MINUTE)) {
					// oldTime is updated before the refresh so the next tick compares against the
					// minute just handled.
					oldTime.setTime(c.getTime());
					updatePriceChart();
				}
			}
		});
		// An initial delay of 0 makes the first check run at once; since oldTime was just set to
		// now, that first tick normally does nothing until the minute rolls over.
		timer.setInitialDelay(0);
		timer.start();
	}



	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		
		WebPanel towerPanel = ComponentFactory.getWebPanel();
		towerPanel.setLayout(new BorderLayout());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new HorizontalFlowLayout());
		// Buy and sell charts are added side by side in that order; the buy chart is on the left.
		container.add(createBuyChart(),createSellChart());
		
		createHeaderPanel();
		// headerMiniPanel must exist before createControlsPanel runs, because the controls panel
		// places it in its column.
		createMiniHeaderPanel();
		
		
		towerPanel.add(container,BorderLayout.CENTER);
		add(towerPanel,BorderLayout.CENTER);
		// headerPanel is filled by createHeaderPanel above, so that call must come before this
		// add.
		towerPanel.add(headerPanel,BorderLayout.NORTH);
		
		// confirm is created after createControlsPanel would be too late for its cancel listeners
		// only if they fired during construction; they read it at click time, so it just has to
		// exist before the user can click.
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
		
		addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the panel only raises the flag; the crosshair itself is added elsewhere
				// when the flag is read.
				addCrossHair = true;
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				// bHair and sHair are removed only when a chart is shown, since buyPlot and
				// sellPlot are used without a null check.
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
				// A price of 0 with the third argument true sends a market order; the price is not
				// used for the buy side here.
				sendOrder(0D, true, true);
			}
		});
		sellMarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same as the buy button but with the sell side selected.
				sendOrder(0D, false, true);
			}
		});

		market.add(buyMarket, sellMarket);
		p.add(market);
		return p;
	}



	private WebPanel createPositionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		// Three rows of label and value pairs: position, average price and P&L, in that order.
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
		// so the ot listener below never shows ocoPanel through this list.
		String[] type = { "AUTO", "LIMIT", "STOP", "STOP LIMIT"};

		ot = new WebComboBox(type);
		ot.setStyleId(DefaultStyles.thcombobox);

		String[] tif = { "DAY", "PRE", "POST", "GTC" };
		tf = new WebComboBox(tif);
		tf.setStyleId(DefaultStyles.thcombobox);
		tf.setSelectedItem("DAY");
		// Quantity starts at 100 and steps by 100 within 0 to 10000; 0 is allowed, so order code
		// must handle a zero quantity.
		qty = ComponentFactory.getIntSpinner(100, 0, 10000, 100, 0);

		WebButton cancelBuys = new WebButton("Cancel Buys");
		WebButton cancelSells = new WebButton("Cancel Sells");
		WebButton cancelAll = new WebButton("Cancel All");

		// The legend icon path depends on the current theme name, so every theme needs
		// information.png under images/buttons.
		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		WebButton infoButton = new WebButton("Legend");
		infoButton.setIcon(infoIcon);
		infoButton.setStyleId(DefaultStyles.header_panelbutton_gray);
		infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new pop-over is built on each click and closes when it loses focus, so no
				// pop-over state is kept between clicks.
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

		// ocoPanel is created here and must exist before aPane wraps it below.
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
		
		
		
		// The spread quick buttons share the title of the single-leg ones and start hidden; only
		// one of the two panes is meant to show at a time.
		spreadButtons = new WebCollapsiblePane("Quick Buttons", createQuickSpreadButtons());
		spreadButtons.setStyleId(DefaultStyles.collapsiblepanegray);
		spreadButtons.collapse();
		spreadButtons.setVisible(false);
		
		
		aOther = new WebCollapsiblePane("Other", other);
		aOther.setStyleId(DefaultStyles.collapsiblepanegray);
		aOther.collapse();

		// The leading 140-pixel horizontal strut sets the minimum width of the control column.
		p.add(Box.createHorizontalStrut(140), Box.createVerticalStrut(10), txt, Box.createVerticalStrut(10), 
				infoLabel,infoLabel2,spreadPositionPanel, Box.createVerticalStrut(5),headerMiniPanel, createPositionPanel(), Box.createVerticalStrut(20),
				quantiyLbl, qty,orderTypeLbl, ot,tifLbl, tf,
				Box.createVerticalStrut(10),aPane,aMarkers,aButtons,spreadButtons,aOther);

		cancelBuys.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// When confirmation is on, anything but YES, including closing the dialog, aborts
				// the cancel.
				if (confirm.isSelected()) {
					if (WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel all BUY orders?") != WebOptionPane.YES_OPTION)
						return;
				}
				EvvetiaOrderActivities orderManager = Util.orderManager;
				// Only open orders for the current symbol are considered; orders on other symbols
				// are left untouched.
				List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);
				for (TradeHawkOrder o : orders) {
					// The side is matched by substring, so "buy" also covers sides such as buy to
					// open or buy to cover.
					if (o.getEvvetiaOrder().getSide().contains("buy"))
						cancelOrder(String.valueOf(o.getEvvetiaOrder().getId()),false);
				}
			}
		});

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
					// Likewise "sell" covers sell short and sell to close.
					if (o.getEvvetiaOrder().getSide().contains("sell"))
						cancelOrder(String.valueOf(o.getEvvetiaOrder().getId()),false);
				}
			}
		});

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

		txt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Input is upper-cased and stripped before loading, and the field is cleared
				// afterwards so the next symbol starts empty.
				String str = txt.getText().toUpperCase().strip();
				load(str);
				txt.setText("");
			}
		});

		ot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected item is cast to String, which holds because the combo box is built
				// only from strings.
				if (((String) ot.getSelectedItem()).equalsIgnoreCase("OCO"))
					ocoPanel.setVisible(true);
				else
					ocoPanel.setVisible(false);
			}
		});


		// Thin 5-pixel struts on both sides give the controls a margin inside content.
		content.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
		content.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		content.add(p, BorderLayout.CENTER);
		return content;
	}


}
