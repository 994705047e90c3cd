package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.eventlog.EventLogColors;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.APIReturnRec;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Registered with the message dispatcher in init to hear order-change messages. For oto, oco and
 * otoco orders that are open or pending, it is also registered with the market data client under
 * KEY to hear quotes. removeListener takes back the stock subscriber registration and the
 * replacePanel's dispatcher registration.
 */
public class DetailsPanel extends WebPanel implements IDispachMessages,MarketDataEvents {

	/**
	 * Used both as the caption text of a leg's price spinner and as that caption's key in the
	 * leg's row map, so editing the text also changes the key that updateAdvLegPanel looks up.
	 */
	private static final String PRICE_ADV_LBL = " Price: ";
	/**
	 * Key of the price spinner in a leg's row map; createAdvLegPanel stores it and
	 * updateAdvLegPanel casts it back to WebSpinner.
	 */
	private static final String PRICE_ADV_COMP = "Price_comp";
	/**
	 * Serves as the row-map key of a leg's price cell and as the prefix of its text, so a limit
	 * leg shows "at" followed by its formatted limit price.
	 */
	private static final String AT = "at ";
	/**
	 * QTY and TYPE are shown as captions by createLabel and also key the value labels stored by
	 * createLabel and createValue, which the update methods then rewrite.
	 */
	private static final String QTY = "Qty: ";
	private static final String TYPE = "Type: ";
	/**
	 * SEPARATOR and EMPTY_STRING both hold a single space. EMPTY_STRING fills the spacer cells of
	 * the grid and replaces underscores in sides and types, so stop_limit is shown as STOP LIMIT.
	 */
	private static final String SEPARATOR = " ";
	private static final String EMPTY_STRING = " ";
	/**
	 * STATUS and the keys that follow name components in a leg's row map. createAdvLegPanel stores
	 * them and updateAdvLegPanel fetches them back, so both must keep using the same constant for
	 * the same component.
	 */
	private static final String STATUS = "Status";
	private static final String STOP_PRICE_ADV_COMP = "stPriceADV";
	private static final String STOP_PRICE_LBL = "StPriceLbl";
	private static final String TF_ADV_COMP = "tfAdvComp";
	private static final String OT_LBL_COMP = "otLblComp";
	private static final String TIF_LBL_COMP = "tifLblComp";
	private static final String OT_ADV_COMP = "otAdvComp";
	/**
	 * Key of the stop-limit cell. createValue stores the value label under it without ever
	 * displaying the key text itself.
	 */
	private static final String ST_VALUE = "stop_limit ";

	private static final long serialVersionUID = 1L;
	private static final String REPLACE_BTN = "replace_btn";
	/**
	 * LEG_ORDER keys the OrderRowLegInfoPanel kept for each advanced leg, whose leg data the info
	 * popover copies when it opens. LEG_INFO keys the SpreadLegInfoPanel kept for each spread leg.
	 */
	private static final String LEG_ORDER = "LegOrder";
	private static final String LEG_INFO = "legInfo";
	/**
	 * Keys of the horizontal panels that pair the stop price spinner and the price spinner with
	 * their calculator buttons; hiding such a panel also hides the spinner inside it.
	 */
	private static final String HS_PANEL = "hsPanel";
	private static final String H_PANEL = "hPanel";

	/**
	 * Name under which this panel is added to and removed from the market data client's stock
	 * subscribers, and the value getKey returns.
	 */
	public static final String KEY = "Order_Details";

	/**
	 * The row being shown; onNewMessage replaces it with each decoded order-change message. Its
	 * children are the legs. A row whose own class is null is treated as a leg, and its class and
	 * sibling legs come from the parent row.
	 */
	OrderRowData orderData;
	WebPanel symbolPanel;
	WebPanel gridPanel;
	WebPanel actionPanel;
	/**
	 * Computes implied volatility and greeks for option legs; only createPanelForAdvance and
	 * createPanelForSpreads1 call it.
	 */
	OGreeks greeks = new OGreeks();

	/**
	 * Header and detail value labels are fields so the update methods can change their text in
	 * place. A builder adds each one to gridPanel, and the update methods only call setText on
	 * them.
	 */
	WebLabel submittedValueLbl = ComponentFactory.getWebLabel("");
	WebLabel timeValueLbl = ComponentFactory.getWebLabel("");
	WebLabel tifValueLbl = ComponentFactory.getWebLabel("");
	WebLabel qtyValueLbl = ComponentFactory.getWebLabel("");
	WebLabel typeValueLbl = ComponentFactory.getWebLabel("");
	WebLabel priceValueLbl = ComponentFactory.getWebLabel("");
	WebLabel stsValueLbl = ComponentFactory.getWebLabel("");
	WebLabel filledValueLbl = ComponentFactory.getWebLabel("");
	WebLabel avgPriceValueLbl = ComponentFactory.getWebLabel("");
	WebLabel stopPriceLimitValueLbl = ComponentFactory.getWebLabel("");
	WebLabel deltaValueLbl = ComponentFactory.getWebLabel("");
	WebLabel gammaValueLbl = ComponentFactory.getWebLabel("");
	WebLabel thetaValueLbl = ComponentFactory.getWebLabel("");
	WebLabel vegaValueLbl = ComponentFactory.getWebLabel("");
	WebLabel rhoValueLbl = ComponentFactory.getWebLabel("");
	WebLabel iVolValueLbl = ComponentFactory.getWebLabel("");
	WebLabel remainingValueLbl = ComponentFactory.getWebLabel("");
	WebLabel filledPriceValueLbl = ComponentFactory.getWebLabel("");
	/**
	 * Caption cell for the stop price in the details layout. createDetailsSubPanel and the update
	 * methods set its text to a single space, or to Stop Price: for stop_limit orders.
	 */
	WebLabel stopLimitPriceLabel = ComponentFactory.getSimpleLabel("");
	/**
	 * Replace controls built by createPanelForEquity, createPanelForOption or
	 * createPanelForSpreads2. The field lets removeListener and the next builder take them off the
	 * dispatcher and the stock subscriber list, and lets the update methods hide them once the
	 * order is canceled, filled or rejected.
	 */
	ReplacePanel replacePanel = null;
	/**
	 * Maps each leg's position in getChildOrderRowData to a map from key constant to component for
	 * that leg's row. createAdvLegPanel or createPanelForSpreads2 builds it, and the update
	 * methods read it by position, so legs must arrive in the same order.
	 */
	Map<Integer,Object> advComponents = new HashMap<Integer,Object>();
	/**
	 * Maps a leg order id to its bid, mid and ask labels, in that order. Only legs that got a
	 * bid/ask row have an entry, and onQuote skips ids without one.
	 */
	Map<Long,List<WebLabel>> advMarketComponents = new HashMap<Long,List<WebLabel>>();
	/**
	 * The spread info panel shown by the header info button of the spread layout. The button reads
	 * this field on each click, so updatePanelForSpreads can swap in a new panel.
	 */
	SpreadLegInfoPanel pp = null;
	/**
	 * Set by subscribe to the stock symbol of the last option leg it visits.
	 */
	String underlyingSymbol = "";
	/**
	 * The comma-joined symbol string given to the last addStockSubscription call. It is removed
	 * again at the start of the next subscribe, so each call replaces the earlier subscription.
	 */
	String oldSubscription = "";
	/**
	 * Compact mode for the advanced layout. It drops the symbol circle, header rows, leg display
	 * cells and info buttons, adds a cancel button, and makes Replace close popOver after it runs.
	 */
	private boolean isDispose=false;
	/**
	 * Popover that hosts this panel in compact mode, supplied through setPopOver; the cancel
	 * button and the Replace action dispose it when it is set.
	 */
	WebPopOver popOver;
	
	/**
	 * Builds the full layout for the order at once. The panel receives dispatcher messages right
	 * after construction because init registers it.
	 */
	public DetailsPanel(OrderRowData order) {
		setLayout(new BorderLayout());

		setStyleId(DefaultStyles.detailspanel);

		// A strut 50 pixels tall and zero wide on the west edge keeps the panel at least that
		// tall, whatever the chosen layout adds.
		add(Box.createVerticalStrut(50), BorderLayout.WEST);
		orderData = order;

		init();
	}

	/**
	 * Same as the other constructor but with compact mode. isDispose is assigned before init
	 * because createPanelForAdvance1 and createAdvLegPanel branch on it while building.
	 */
	public DetailsPanel(OrderRowData order, boolean isDispose) {
		setLayout(new BorderLayout());

		setStyleId(DefaultStyles.detailspanel);

		add(Box.createVerticalStrut(50), BorderLayout.WEST);
		orderData = order;
		this.isDispose=isDispose;
		init();
	}

	/**
	 * Runs when the container destroys this panel. It unregisters the current replacePanel from
	 * the dispatcher and removes this panel as a quote subscriber under KEY.
	 */
	@PreDestroy
	public void removeListener() {

		Util.messageDispacher.removeListener(replacePanel);
		
		Util.theClient.removeStockSubscriber(this, DetailsPanel.KEY);
	}

	/**
	 * Only swaps the row reference. Nothing is rebuilt or refreshed, so the shown values change
	 * only on the next update method or a new init.
	 */
	public void setOrderRowData(OrderRowData orderRowData) {
		this.orderData = orderRowData;
	}

	public void init() {
		
		// Forgets any earlier replace controls, so the builder that runs next has nothing of its
		// own to unregister before creating new ones.
		replacePanel=null;
		
		// valueOf throws IllegalArgumentException for a class string outside EvvetiaOrderType. Any
		// constant other than equity, option, oto, oco and otoco gets the spread layout.
		switch (EvvetiaOrderType.valueOf(orderData.getOrder().getEvvetiaOrder().getClass_() != null
				? orderData.getOrder().getEvvetiaOrder().getClass_()
				: orderData.getParentOrderRowData().getOrder().getEvvetiaOrder().getClass_())) {

		case equity:
			createPanelForEquity();
			break;
		case option:
			createPanelForOption();
			break;
		case oto:
		case oco:
		case otoco:
			createPanelForAdvance1();
			break;
		default:
			createPanelForSpreads2();
			break;

		}

		// The class is resolved again the same way as for the switch: a leg row with no class of
		// its own takes its parent's, so a leg of an oto order also subscribes.
		String class_ = orderData.getOrder().getEvvetiaOrder().getClass_();
		if (class_ == null)
			class_ = orderData.getParentOrderRowData().getOrder().getEvvetiaOrder().getClass_();

		// Quotes are wanted only for oto, oco and otoco orders whose status is open or pending.
		// For example, a pending oco order subscribes its legs' symbols, while a filled one
		// registers nothing with the market data client.
		if (("oto".equals(class_) || "oco".equals(class_) || "otoco".equals(class_)) && 
				("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()) || "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))) {
			Util.theClient.addStockSubscriber(this, DetailsPanel.KEY);
			subscribe();
		}

		// Every layout registers for dispatcher messages, which is how onNewMessage later receives
		// order changes for this row.
		Util.messageDispacher.addListener(this);

	}

	/**
	 * Lays out an oto, oco or otoco order. It adds a symbol circle and header rows for submit
	 * time, age and status in columns 0 to 2, then one row per leg built by createAdvLegPanel from
	 * column 7 on. Caption cells for the leg controls go in row 0, above the leg rows. In compact
	 * mode only the leg grid and the action panel are added.
	 */
	private void createPanelForAdvance1() {
		
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		// The circle is filled with the order's background colour and its text drawn in the
		// foreground colour.
		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		// Reads the first entry of the order's leg list, so the order must carry at least one leg.
		CirclePanel panel = circleSymbol(foreground, background, Util.getContractName(orderData.getOrder().getEvvetiaOrder().getLeg().get(0).getSymbol()));

		int y = 0;
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());

		if(!isDispose)
		{
		
		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		// Column 1 gets a single-space spacer in rows 0 to 2, which separates the header captions
		// from their values.
		fillColumns(gridConstraints, 1, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);

		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.NORTH;

		// Row 1
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 0;
		// The blank label and the Submitted: caption both go into column 0 of row 1, so
		// GridBagLayout places them in the same cell.
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Submitted:"), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		// When the create date fails to parse, the exception is caught and the Submitted cell
		// stays empty.
		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e) {
		}

		submittedValueLbl.setText(createdDate);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 2;
		gridPanel.add(submittedValueLbl, gridConstraints);

		// Row 2
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Duration:"), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		// Age of the order in minutes, shown in whole days once above 1440. For example, 3000
		// minutes gives 3000/1440 = 2 days, while exactly 1440 still shows 1440 Mins. getTIFInDays
		// computes it the same way.
		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}

		timeValueLbl.setText(timeInMinsString);

		gridConstraints.gridy = 2;
		gridConstraints.gridx = 2;
		gridPanel.add(timeValueLbl, gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 4;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		// Row 3
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Status:"), gridConstraints);
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);
	
		// The status is upper-cased as received, so partially_filled becomes PARTIALLY_FILLED.
		// updatePanelForAdvance1 rewrites this label the same way.
		stsValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase());
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 2;
		gridPanel.add(stsValueLbl, gridConstraints);
		
		}

		// Leg rows start at row 1, so the first leg shares a row with the Submitted header but
		// sits in columns from 7 on.
		y++;

		// Called in both modes. In compact mode the leg loop still creates a row map and the
		// editable controls; only the display cells and info buttons are skipped.
		createAdvLegPanel(gridConstraints, y);
		
		
		// Components go in left to right: circle, a 10 pixel gap, the grid, another gap and the
		// action panel.
		if(!isDispose)
		{
		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		}
		else
		{
			content.add(gridPanel, Box.createHorizontalStrut(10), actionPanel);
		}
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Builds one grid row per child leg starting at column 7 and records its components in a fresh
	 * row map at the leg's position in advComponents. A leg gets editable price, stop price, order
	 * type and TIF controls with a Replace button when the parent is open, pending or
	 * partially_filled, is not a market order, and the leg itself isn't filled. Such a leg also
	 * gets a bid/ask row below it, whose labels are indexed by leg id in advMarketComponents. y
	 * advances one per leg plus one per bid/ask row.
	 */
	public void createAdvLegPanel(GridBagConstraints gridConstraints, int y) {

		Integer i = 0;

		// Fresh maps make the positions match the current child list; updateAdvLegPanel and
		// onQuote read whatever these maps hold.
		advComponents = new HashMap<Integer, Object>();
		advMarketComponents = new HashMap<Long, List<WebLabel>>();

		// if had replacePanel, remove it from listener
		if (replacePanel != null)
		{
			// Replace controls left from an earlier build are unregistered from the dispatcher,
			// and from the quote subscribers under their own key, before the rows are rebuilt.
			Util.messageDispacher.removeListener(replacePanel);
			Util.theClient.removeStockSubscriber(replacePanel, "Order_Details_Replace");
		}

		// Each child OrderRowData is one leg; its wrapped order supplies the type, prices, status
		// and id used below.
		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();
			// Every leg row restarts at column 7. The helpers return the next free column, so
			// gridXValue moves right as cells are placed.
			int gridXValue = 7;
			Map<String,Component> rowComp = new HashMap<String,Component>();
			// The row map is stored even in compact mode, which keeps positions aligned with
			// getChildOrderRowData for updateAdvLegPanel.
			advComponents.put(i++, rowComp);
			if(!isDispose)
			{
			// Icons load from the theme folder named by Util.getThemeName. getResource returns
			// null when the file is absent, and the ImageIcon constructor then throws a
			// NullPointerException.
			ImageIcon infoIcon = new ImageIcon(
					getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
			WebButton infoButton = new WebButton();
			infoButton.setStyleId(DefaultStyles.detailsinfobutton);
			infoButton.setIcon(infoIcon);
			gridConstraints.gridy = y;
			gridConstraints.gridx = gridXValue++;
			gridPanel.add(infoButton, gridConstraints);
			
			gridConstraints.gridy = y;
			gridConstraints.gridx = gridXValue++;
			// Option legs show their contract name; a leg without an option symbol shows its plain
			// symbol.
			String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol()
					: Util.getContractName(leg.getOptionSymbol());
			// Side and symbol share one label: a buy_to_open leg reads BUY TO OPEN, then two
			// spaces, then the symbol or contract name.
			WebLabel legLabel = ComponentFactory.getWebLabel(
					leg.getSide().toUpperCase().replaceAll("_", EMPTY_STRING) + SEPARATOR + EMPTY_STRING + legSymbol);
			gridPanel.add(legLabel, gridConstraints);

			// Two cells follow the symbol before the quantity group: a spacer and a value holding
			// a single space.
			gridXValue = createValue(gridConstraints, y, gridXValue, EMPTY_STRING);
			// The Qty group takes four columns (spacer, caption, spacer, value) and stores the
			// value label under QTY. For a limit leg the row then runs: Qty value at 14, type at
			// 16, price at 18, stop-limit cell at 20, status at 22.
			gridXValue = createLabel(gridConstraints, y, gridXValue, QTY,
					Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()),rowComp);
			// The type shows without a caption of its own, with underscores replaced by spaces;
			// for a stop_limit leg this reads STOP LIMIT.
			gridXValue = createValue(gridConstraints, y, gridXValue, TYPE,
					leg.getType().replaceAll("_", EMPTY_STRING).toUpperCase(),rowComp);

			// Limit, stop_limit and CREDIT legs get an at cell with the limit price, and stop legs
			// get the raw stop price. Other types, such as market, get no cell, so the AT key and
			// those two columns are left out of the row.
			if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())
					|| leg.getType().equalsIgnoreCase("CREDIT")) {
				gridXValue = createValue(gridConstraints, y, gridXValue, AT,
						AT + Util.fDouble(leg.getPrice().doubleValue()),rowComp);
			} else if ("stop".equalsIgnoreCase(leg.getType())) {
				gridXValue = createValue(gridConstraints, y, gridXValue, AT,
						leg.getStop_price() == null ? EMPTY_STRING : leg.getStop_price(),rowComp);
			}

			// For stop_limit legs the stop-limit cell holds the stop price formatted by
			// Util.fDouble in brackets, or (0.0) when the stop price is null. Other legs get a
			// single space, so the column still exists.
			if ("stop_limit".equalsIgnoreCase(leg.getType())) {
				gridXValue = createValue(gridConstraints, y, gridXValue, ST_VALUE,
						"(" + (leg.getStop_price() == null ? 0.0 : Util.fDouble(leg.getStop_price().doubleValue()))
								+ ")",rowComp);
			} else {
				gridXValue = createValue(gridConstraints, y, gridXValue, ST_VALUE, EMPTY_STRING,rowComp);
			}

			// Status is trimmed and upper-cased before display, and updateAdvLegPanel rewrites it
			// the same way.
			gridXValue = createValue(gridConstraints, y, gridXValue, STATUS,
					leg.getStatus().trim().toUpperCase(),rowComp);

			// The leg's info panel is stored under LEG_ORDER, and updateAdvLegPanel later calls
			// setLegData on it.
			OrderRowLegInfoPanel pp = new OrderRowLegInfoPanel(legData);
			rowComp.put(LEG_ORDER, pp);
			
		    infoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					
					WebPopOver popOver = new WebPopOver(DetailsPanel.this);
					// Each click builds a new info panel from the stored panel's current leg data,
					// so the popover reflects the latest update. The popOver local here is
					// separate from the popOver field.
					OrderRowLegInfoPanel	pp = new OrderRowLegInfoPanel(((OrderRowLegInfoPanel)rowComp.get(LEG_ORDER)).getLegData());
					popOver.add(pp);
					popOver.setCloseOnFocusLoss(true);
					popOver.setPadding(1);
					popOver.setWindowOpaque(true);
					popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					popOver.getRootPane().setOpaque(true);
					popOver.show(infoButton, PopOverDirection.up);
					
				}
	        });
		    }
		    

			// Editable controls are built only when the parent is working (open, pending or
			// partially_filled) and isn't a market order, and only for legs not yet filled. The
			// market check is case-sensitive, while the status checks ignore case.
			if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
					&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())
					&& ! "filled".equalsIgnoreCase(legData.getOrder().getEvvetiaOrder().getStatus())) {
				WebLabel priceLabel = ComponentFactory.getSimpleLabel(PRICE_ADV_LBL);
				rowComp.put(PRICE_ADV_LBL, priceLabel);
				// Both spinners range from 0 to 100000 in steps of 0.01 and start at 0.
				WebSpinner	price = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, 0.01, 0);
				rowComp.put(PRICE_ADV_COMP, price);
				
				WebSpinner	stopPrice = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, 0.01, 0);
				rowComp.put(STOP_PRICE_ADV_COMP, stopPrice);

				// Seeds the spinners from the leg. A limit leg puts its price in the price spinner
				// and a stop leg its stop price; a stop_limit leg fills the price spinner with the
				// limit price and the stop spinner with the stop price. A null price leaves 0.0.
				if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
				} else if ("stop".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
				}

				if ("stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
				}
				WebLabel stopLimitPriceLabel = ComponentFactory.getSimpleLabel(" Stop Price: ");
				rowComp.put(STOP_PRICE_LBL, stopLimitPriceLabel);
				// The order type choices offered when the row is built. Once the user picks an
				// item, addOrderTypeListener swaps in the CREDIT, DEBIT, EVEN, MARKET list for
				// spread orders.
				String[] type = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
				WebComboBox ot = new WebComboBox(type);
				ot.setStyleId(DefaultStyles.thcombobox);
				// The current type is selected before addOrderTypeListener attaches its listener,
				// so this first selection changes no visibility. The explicit setVisible calls
				// further down do that instead.
				ot.setSelectedItem(leg.getType().replaceAll("_", " ").toUpperCase());
				rowComp.put(OT_ADV_COMP, ot);
				WebLabel otLabel = ComponentFactory.getSimpleLabel("Order Type:");
				WebLabel tfLabel = ComponentFactory.getSimpleLabel("TIF: ");
				// TIF choices. The leg's duration is upper-cased to match, so day selects DAY.
				String[] tif = { "DAY", "GTC" };
				WebComboBox tf = new WebComboBox(tif);				
				tf.setStyleId(DefaultStyles.thcombobox);
				tf.setSelectedItem(leg.getDuration().toUpperCase());
				
				rowComp.put(TF_ADV_COMP, tf);
				rowComp.put(OT_LBL_COMP, otLabel);
				rowComp.put(TIF_LBL_COMP, tfLabel);

				// Two spacer cells and three skipped columns separate the status from the price
				// controls. In the limit example the price panel lands in column 28, the stop
				// price panel in 31, the order type in 36 and the TIF in 41.
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue += 3;

				// Captions go into row 0 at the same column as their control in row y, so they
				// read as column headings above the leg rows. createReplaceComponent doesn't
				// advance gridXValue, which keeps caption and control in the same column.
				createReplaceComponent(gridConstraints, 0, gridXValue, priceLabel);

				WebPanel hPanel = ComponentFactory.getWebPanel();
				hPanel.setLayout(new HorizontalFlowLayout());
				// The calculator button opens a PriceOptions popover that is given the popover and
				// the price spinner.
				ImageIcon calcImage = new ImageIcon(
						getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));
				WebButton calcButton = new WebButton();
				calcButton.setStyleId(DefaultStyles.detailsinfobutton);
				calcButton.setIcon(calcImage);
				hPanel.add(price);
				hPanel.add(calcButton);

				hPanel.setStyleId(DefaultStyles.detailsinfobutton);
				calcButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							WebPopOver popOver = new WebPopOver(DetailsPanel.this);

							WebPanel pp = new PriceOptions(popOver, price);

							popOver.add(pp);
							popOver.setCloseOnFocusLoss(true);
							popOver.setPadding(1);

							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);

							popOver.show(calcButton, PopOverDirection.up);
						} catch (Exception e1) {
							// A failure while opening the popover goes to Util.handleException
							// instead of out of the event handler.
							Util.handleException(e1);
						}
					}
				});
				rowComp.put(H_PANEL, hPanel);

				createReplaceComponent(gridConstraints, y, gridXValue, hPanel);

				gridXValue += 3;

				// The stop price caption and its spinner panel take the next column group, three
				// columns to the right.
				createReplaceComponent(gridConstraints, 0, gridXValue, stopLimitPriceLabel);

				WebPanel hsPanel = ComponentFactory.getWebPanel();
				hsPanel.setLayout(new HorizontalFlowLayout());
				ImageIcon calcsImage = new ImageIcon(
						getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));
				WebButton calcsButton = new WebButton();
				calcsButton.setStyleId(DefaultStyles.detailsinfobutton);
				calcsButton.setIcon(calcsImage);
				hsPanel.add(stopPrice);
				hsPanel.add(calcsButton);

				hsPanel.setStyleId(DefaultStyles.detailsinfobutton);
				calcsButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							WebPopOver popOver = new WebPopOver(DetailsPanel.this);

							WebPanel pp = new PriceOptions(popOver, stopPrice);

							popOver.add(pp);
							popOver.setCloseOnFocusLoss(true);
							popOver.setPadding(1);

							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);

							popOver.show(calcsButton, PopOverDirection.up);
						} catch (Exception e1) {
							Util.handleException(e1);
						}
					}
				});

				rowComp.put(HS_PANEL, hsPanel);

				createReplaceComponent(gridConstraints, y, gridXValue, hsPanel);

				// Skip Bid Ask panel
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue += 3;
				

				// Order Type and time frame
				createReplaceComponent(gridConstraints, 0, gridXValue, otLabel);

				// OrderType
				createReplaceComponent(gridConstraints, y, gridXValue, ot);

				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue += 3;
				// TIF Label
				createReplaceComponent(gridConstraints, 0, gridXValue, tfLabel);
				// TIF
				createReplaceComponent(gridConstraints, y, gridXValue, tf);
				gridXValue += 3;
				// skip Buy or Sell
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				gridXValue += 3;

				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				// Registers the type combo's listener only after all controls exist, because it
				// toggles the spinners, captions, TIF combo and both calculator panels passed
				// here.
				addOrderTypeListener(ot, stopPrice, stopLimitPriceLabel, priceLabel, price, type, tfLabel, tf, hsPanel,
						hPanel);

				gridXValue += 3;
				// The Replace button sits at the current gridXValue, which is column 52 in the
				// limit example.
				WebButton replace = new WebButton("Replace");

				replace.setStyleId(DefaultStyles.acceptbutton);
				rowComp.put(REPLACE_BTN, replace);

				gridConstraints.gridy = y;
				gridConstraints.gridx = gridXValue;
				gridPanel.add(replace, gridConstraints);

				// Initial visibility follows the leg type. Limit and stop legs hide the stop price
				// controls. Market legs hide every price control and the TIF combo, while the TIF
				// caption stays. The stop_limit block after this shows the stop price controls
				// again.
				if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(true);
				} else if ("stop".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(true);
				} else if ("market".equalsIgnoreCase(leg.getType())) {
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(false);
					priceLabel.setVisible(false);
					price.setVisible(false);
					tf.setVisible(false);
				}

				if ("stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					stopLimitPriceLabel.setVisible(true);
					stopPrice.setVisible(true);
					hsPanel.setVisible(true);
					hsPanel.setVisible(true);
				}

				// Sends the change for this leg only: the leg id, the chosen TIF and type in lower
				// case, and both spinner values formatted by Util.fDouble, including the stop
				// price when its spinner is hidden.
				replace.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The displayed type becomes the API type: LIMIT gives limit, STOP gives
						// stop and MARKET gives market. STOP LIMIT, which would otherwise keep its
						// space, becomes stop_limit.
						String orderType = ot.getSelectedItem().toString().toUpperCase();

						if ("STOP LIMIT".equals(ot.getSelectedItem().toString()))
							orderType = "stop_limit";

						// result starts at 0, the value of YES_OPTION. With replace confirmation
						// turned off in the user's trading settings the change goes through
						// without a dialog; answering No or closing the dialog cancels it.
						int result = 0;
						if (Util.userSettings.getTradingSettings().isReplaceConfirmation()) {
							result = WebOptionPane.showConfirmDialog(null, "Are sure you want replace order?", "Orders",
									WebOptionPane.YES_NO_OPTION);

						}

						if (result == WebOptionPane.YES_OPTION) {
							APIReturnRec apiResult = OEvvetiaAPI.changeOrder(Util.getAccount(),
									leg.getId().toString(), tf.getSelectedItem().toString().toLowerCase(),
									orderType.toLowerCase(), Util.fDouble((Double) price.getValue()),
									Util.fDouble((Double) stopPrice.getValue()));

							// When the API returns a record, MSG_ORDER_CHANGED is posted with the
							// whole parent order serialized to JSON, not just the leg.
							if (apiResult != null)
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_CHANGED,
										OEvvetiaAPI.mapper.valueToTree(orderData.getOrder()).toString());
						}
						
						// popOver here is the field set through setPopOver. In compact mode the
						// hosting popover closes after Replace whether or not the change was sent.
						if(isDispose && popOver!=null)
						{
							popOver.dispose();
						}
					}
				});

			
			
		  }
			// Moves to the next row, which the bid/ask panel uses when the leg is editable.
			y++;

			// Same condition as for the controls above, so only the editable legs get a bid/ask
			// row and an advMarketComponents entry.
			if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
					&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())
					&& ! "filled".equalsIgnoreCase(legData.getOrder().getEvvetiaOrder().getStatus())) {

				// Bid Ask panel
				WebLabel bidLabel = ComponentFactory.getWebLabel("");
				;
				WebLabel askLabel = ComponentFactory.getWebLabel("");
				;
				WebLabel midLabel = ComponentFactory.getWebLabel("");
				;

				// onQuote writes indexes 0, 1 and 2 of this list, so the order bid, mid, ask must
				// be kept.
				List<WebLabel> marketLblList = new ArrayList<WebLabel>();

				gridConstraints.gridy = y;
				// The bid/ask panel spans from column 24 to just before the Replace column, which
				// is 52 - 24 = 28 columns in the limit example. In compact mode the span starts at
				// column 7, because the display cells were never placed.
				if(!isDispose)
				{
				gridConstraints.gridx = 24;
				gridConstraints.gridwidth = gridXValue - 24;
				}
				else
				{
				gridConstraints.gridx = 7;
				gridConstraints.gridwidth = gridXValue - 7;		
				}
				// The fill stays HORIZONTAL after this row while gridwidth is put back to 1, so
				// later cells added with these constraints also stretch.
				gridConstraints.fill = GridBagConstraints.HORIZONTAL;
				WebPanel bidAskPanel = ComponentFactory.getWebPanel();
				bidAskPanel.setStyleId(DefaultStyles.detailspanel);
				bidAskPanel.setLayout(new HorizontalFlowLayout());
				bidAskPanel.add(ComponentFactory.getTHLabel("Bid  : "));
				bidLabel = ComponentFactory.getValueLabel("");
				bidLabel.setStyleId(DefaultStyles.positivedata);
				bidAskPanel.add(bidLabel);
				bidAskPanel.add(Box.createHorizontalStrut(15));
				bidAskPanel.add(ComponentFactory.getTHLabel("Mid  : "));
				midLabel = ComponentFactory.getValueLabel("");
				bidAskPanel.add(midLabel);
				bidAskPanel.add(Box.createHorizontalStrut(15));
				bidAskPanel.add(ComponentFactory.getTHLabel("Ask  : "));				
				askLabel = ComponentFactory.getValueLabel("");
				askLabel.setStyleId(DefaultStyles.negativedata);
				bidAskPanel.add(askLabel);

				marketLblList.add(bidLabel);
				marketLblList.add(midLabel);
				marketLblList.add(askLabel);

				// Keyed by the leg's order id, which is how onQuote finds the labels for a quote
				// on that leg's symbol.
				advMarketComponents.put(legData.getOrder().getEvvetiaOrder().getId(), marketLblList);

				rowComp.put("bidAskPanel", bidAskPanel);

				gridPanel.add(bidAskPanel, gridConstraints);

				gridConstraints.gridwidth = 1;

				// The bid/ask row takes its own y, so each editable leg uses two grid rows.
				y++;

			}

		}

		// In compact mode a cancel button closes the hosting popover. It goes three rows above the
		// final y at column 43, so with one editable leg (rows 1 and 2, y ending at 3) it lands in
		// row 0.
		if(isDispose)
		{
			gridConstraints.gridy = y-3;
			gridConstraints.gridx = 43;			
			WebButton cancel=new WebButton();
			ImageIcon icon=new ImageIcon(
					getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
			cancel.setIcon(icon);
			cancel.setStyleId(DefaultStyles.detailsinfobutton);
			cancel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if(popOver!=null)
					{
						popOver.dispose();
					}
				}
			});
			
			gridPanel.add(cancel, gridConstraints);			
			
		}

	}

	/**
	 * Builds an advanced layout with header rows, then one row per leg with symbol, quantity,
	 * type, prices, delta and implied volatility from mid prices, status, fill figures, and
	 * replace controls for working non-market orders. It keeps no components in fields or maps, so
	 * no update method refreshes what it builds.
	 */
	@Deprecated
	private void createPanelForAdvance() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		CirclePanel panel = circleSymbol(foreground, background, Util.getContractName(orderData.getOrder().getEvvetiaOrder().getLeg().get(0).getSymbol()));
		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		// Mid of the underlying's bid and ask for the whole order; each leg recomputes it from its
		// own underlying quotes below.
		double currentStockPrice = (orderData.getUnderlyingAsk() + orderData.getUnderlyingBid()) / 2;
		int y = 0;

		fillColumns(gridConstraints, 1, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());
		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.NORTH;

		// Row 1
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Submitted:"), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e) {
		}

		gridConstraints.gridy = 1;
		gridConstraints.gridx = 2;
		gridPanel.add(ComponentFactory.getWebLabel(createdDate), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = 4;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		gridConstraints.gridy = 1;
		gridConstraints.gridx = 5;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		// Row 2
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Duration:"), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 2;
		gridPanel.add(ComponentFactory.getWebLabel(timeInMinsString), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = 4;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		// Row 3
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 0;
		gridPanel.add(ComponentFactory.getSimpleLabel("Status:"), gridConstraints);
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 1;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 2;

		gridPanel.add(ComponentFactory.getWebLabel(orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase()),
				gridConstraints);
		gridConstraints.gridy = 3;
		gridConstraints.gridx = 4;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		gridConstraints.gridy = 0;
		gridConstraints.gridx = 0;
		gridPanel.add(new WebLabel(EMPTY_STRING), gridConstraints);
		gridConstraints.gridy = 0;
		gridConstraints.gridx = 4;
		gridPanel.add(ComponentFactory.getSimpleLabel(EMPTY_STRING), gridConstraints);

		y++;

		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();
			int gridXValue = 7;
			gridConstraints.gridy = y;
			gridConstraints.gridx = gridXValue++;
			String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol()
					: Util.getContractName(leg.getOptionSymbol());
			WebLabel legLabel = ComponentFactory.getWebLabel(" " + legSymbol);
			gridPanel.add(legLabel, gridConstraints);

			currentStockPrice = (legData.getUnderlyingAsk() + legData.getUnderlyingBid()) / 2;
			double deltaSum = 0;
			double delta = 0;
			double iVol = 0;

			if (leg.getOptionSymbol() != null) {

				// For option legs, implied volatility is solved from the leg's mid price (bid 1.20
				// and ask 1.30 give 1.25), and the greeks are then computed at the current time.
				OptionContract contract = new OptionContract(leg.getOptionSymbol());

				greeks.calcImplied(contract, currentStockPrice, (legData.getAsk() + legData.getBid()) / 2,
						System.currentTimeMillis());
				greeks.calcGreeks(contract, currentStockPrice, (legData.getAsk() + legData.getBid()) / 2,
						System.currentTimeMillis());

				// Position delta is the contract delta times the leg quantity times 100, so a
				// delta of 0.5 on 2 contracts gives 100. A leg without an option symbol shows its
				// quantity as its delta.
				deltaSum += contract.getDelta() * Double.valueOf(leg.getQuantity());

				delta = deltaSum * 100;

				iVol = contract.getIvol();

			} else {
				delta = leg.getQuantity();
			}

			gridXValue = createLabel(gridConstraints, y, gridXValue, QTY,
					Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()));
			gridXValue = createLabel(gridConstraints, y, gridXValue, TYPE,
					leg.getType().replaceAll("_", EMPTY_STRING).toUpperCase());
			if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Price: ",
						Double.valueOf(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue()));
			} else if ("stop".equalsIgnoreCase(leg.getType())) {
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Price: ",
						leg.getStop_price() == null ? EMPTY_STRING : leg.getStop_price());
			}

			if ("stop_limit".equalsIgnoreCase(leg.getType())) {
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Price: ",
						Double.valueOf(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue()));
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Stop Limit Price: ",
						Double.valueOf(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue()));
			} else {
				gridXValue = createLabel(gridConstraints, y, gridXValue, EMPTY_STRING, EMPTY_STRING);
				gridXValue = createLabel(gridConstraints, y, gridXValue, EMPTY_STRING, EMPTY_STRING);
			}

			gridXValue = createLabel(gridConstraints, y, gridXValue, "Delta: ", Util.fDouble(delta));
			gridXValue = createLabel(gridConstraints, y, gridXValue, "iVol: ", Util.fDouble(iVol));

			gridXValue = createLabel(gridConstraints, y, gridXValue, "Status: ",
					leg.getStatus().trim().toUpperCase());
			// The exec quantity is truncated to a whole number, so 2.7 shows as 2.
			gridXValue = createLabel(gridConstraints, y, gridXValue, "Filled: ",
					Integer.valueOf((new Double(leg.getExecQuantity()).intValue())));
			gridXValue = createLabel(gridConstraints, y, gridXValue, "Avg Price: ", leg.getAvgFillPrice());

			// Replace controls are added when the parent is working and not a market order,
			// without checking the leg's own status.
			if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
					&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {

				WebLabel priceLabel, tfLabel, otLabel;
				WebComboBox ot, tf;
				WebButton replace;
				WebSpinner	price, stopPrice;

				priceLabel = ComponentFactory.getSimpleLabel(PRICE_ADV_LBL);
				price = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, 0.01, 0);
				stopPrice = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, 0.01, 0);

				if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
				} else if ("stop".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
				}

				if ("stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
				}

				WebLabel stopLimitPriceLabel = ComponentFactory.getSimpleLabel(" Stop Price: ");

				String[] type = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
				ot = new WebComboBox(type);				
				ot.setStyleId(DefaultStyles.thcombobox);
				ot.setSelectedItem(leg.getType().replaceAll("_", " ").toUpperCase());
				otLabel = ComponentFactory.getSimpleLabel("Order Type:");
				tfLabel = ComponentFactory.getSimpleLabel("TIF: ");
				String[] tif = { "DAY", "GTC" };
				tf = new WebComboBox(tif);
				tf.setStyleId(DefaultStyles.thcombobox);

				// Bid Ask panel
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				// Order Type
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				gridXValue += 3;
				createReplaceComponent(gridConstraints, 0, gridXValue, priceLabel);
				createReplaceComponent(gridConstraints, y, gridXValue, price);
				gridXValue += 3;
				createReplaceComponent(gridConstraints, 0, gridXValue, stopLimitPriceLabel);
				createReplaceComponent(gridConstraints, y, gridXValue, stopPrice);
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue += 3;

				createReplaceComponent(gridConstraints, 0, gridXValue, otLabel);

				createReplaceComponent(gridConstraints, y, gridXValue, ot);

				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
				gridXValue += 3;

				createReplaceComponent(gridConstraints, 0, gridXValue, tfLabel);
				createReplaceComponent(gridConstraints, y, gridXValue, tf);

				gridXValue += 3;

				// skip Debit
				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				gridXValue += 3;

				gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

				addOrderTypeListener(ot, stopPrice, stopLimitPriceLabel, priceLabel, price, type, tfLabel, tf, null,
						null);
				gridXValue += 3;

				replace = new WebButton("Replace");			
				replace.setStyleId(DefaultStyles.acceptbutton);
				gridConstraints.gridy = y;
				gridConstraints.gridx = gridXValue;
				gridPanel.add(replace, gridConstraints);

				if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
				} else if ("stop".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
				}

				if ("stop_limit".equalsIgnoreCase(leg.getType())) {
					price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					stopLimitPriceLabel.setVisible(true);
					stopPrice.setVisible(true);
				}

				// Same replace action as in createAdvLegPanel, but without closing a popover
				// afterwards.
				replace.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						String orderType = ot.getSelectedItem().toString().toUpperCase();

						if ("STOP LIMIT".equals(ot.getSelectedItem().toString()))
							orderType = "stop_limit";

						int result = 0;
						if (Util.userSettings.getTradingSettings().isReplaceConfirmation()) {
							result = WebOptionPane.showConfirmDialog(null, "Are sure you want replace order?", "Orders",
									WebOptionPane.YES_NO_OPTION);
						}

						if (result == WebOptionPane.YES_OPTION) {
							APIReturnRec apiresult = OEvvetiaAPI.changeOrder(Util.getAccount(),
									leg.getId().toString(), tf.getSelectedItem().toString().toLowerCase(),
									orderType.toLowerCase(), Util.fDouble((Double) price.getValue()),
									Util.fDouble((Double) stopPrice.getValue()));
							
							if(apiresult!=null)
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_CHANGED,
									OEvvetiaAPI.mapper.valueToTree(orderData.getOrder()).toString());
						}
					}
				});
			}

			y++;
		}

		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Attaches the listener that reshapes a leg's controls whenever the type combo fires. It
	 * decides which captions, spinners, calculator panels and TIF combo are visible for the chosen
	 * type, and resets the stop price. A listener this method attached earlier to the same combo
	 * is removed first, so calling it again from updateAdvLegPanel replaces the old one instead of
	 * stacking another.
	 */
	private void addOrderTypeListener(WebComboBox ot, WebSpinner stopPrice, WebLabel stopLimitPriceLabel,
			WebLabel priceLabel, WebSpinner price, String[] type, WebLabel tfLabel, WebComboBox tf, WebPanel hsPanel,
			WebPanel hPanel) {
		// The stop price at registration time, restored when STOP or STOP LIMIT is chosen.
		// updateAdvLegPanel re-registers after seeding the spinner, so this value follows the
		// latest order data.
		Double originalStopPrice = (Double) stopPrice.getValue();
		// Type list offered instead of the standard one when the row is a spread order.
		String[] spreadType = { "CREDIT", "DEBIT", "EVEN", "MARKET" };
		// The active listener is kept on the combo as a client property under OT_ADV_COMP, which
		// is how the previous one is found here.
		ActionListener previous = (ActionListener) ot.getClientProperty(OT_ADV_COMP);
		if (previous != null)
			ot.removeActionListener(previous);
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The stop price is zeroed on every change, and only STOP and STOP LIMIT put the
				// registered value back. Choosing LIMIT after STOP LIMIT with a stop of 1.80
				// leaves 0.0 in the hidden stop spinner, and Replace then sends that 0.0.
				stopPrice.setValue(0.0);

				// LIMIT, CREDIT and DEBIT show the price and TIF and hide the stop price.
				if (ot.getSelectedItem().equals("LIMIT") || ot.getSelectedItem().equals("CREDIT") || ot.getSelectedItem().equals("DEBIT")) {
					String seletedValue = (String) ot.getSelectedItem();
					String[] st = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(st);
					// Each branch rebuilds the model, standard or spread, then reselects the
					// chosen item. Replacing the model moves the selection to the new model's
					// first entry.
					ot.setModel(model);

					if (orderData.isSpread()) {
						model = new DefaultComboBoxModel<>(spreadType);
						ot.setModel(model);
					}
					priceLabel.setVisible(true);
					price.setVisible(true);
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(true);

					tfLabel.setVisible(true);
					tf.setVisible(true);

					ot.setSelectedItem(seletedValue);

				} else if (ot.getSelectedItem().equals("STOP")) {
					String seletedValue = (String) ot.getSelectedItem();
					String[] type = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(type);
					ot.setModel(model);

					if (orderData.isSpread()) {
						model = new DefaultComboBoxModel<>(spreadType);
						ot.setModel(model);
					}
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(true);
					priceLabel.setVisible(true);
					price.setVisible(true);
					tfLabel.setVisible(true);
					tf.setVisible(true);

					stopPrice.setValue(originalStopPrice);
					ot.setSelectedItem(seletedValue);

				} else if (ot.getSelectedItem().equals("STOP LIMIT")) {
					String seletedValue = (String) ot.getSelectedItem();
					String[] type = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(type);
					ot.setModel(model);
					if (orderData.isSpread()) {
						model = new DefaultComboBoxModel<>(spreadType);
						ot.setModel(model);
					}
					// STOP LIMIT is the only choice that shows both price panels.
					stopLimitPriceLabel.setVisible(true);
					stopPrice.setVisible(true);
					hsPanel.setVisible(true);
					hPanel.setVisible(true);
					priceLabel.setVisible(true);
					price.setVisible(true);
					tfLabel.setVisible(true);
					tf.setVisible(true);

					stopPrice.setValue(originalStopPrice);
					ot.setSelectedItem(seletedValue);
				} else if (ot.getSelectedItem().equals("MARKET")) {
					String seletedValue = (String) ot.getSelectedItem();
					String[] st = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(st);
					ot.setModel(model);
					if (orderData.isSpread()) {
						model = new DefaultComboBoxModel<>(spreadType);
						ot.setModel(model);
					}
					// MARKET hides every price control, and the TIF caption and combo as well.
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(false);
					priceLabel.setVisible(false);
					price.setVisible(false);
					tfLabel.setVisible(false);
					tf.setVisible(false);
					ot.setSelectedItem(seletedValue);

				} else if (ot.getSelectedItem().equals("EVEN")) {
					String seletedValue = (String) ot.getSelectedItem();
					String[] st = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(st);
					ot.setModel(model);
					if (orderData.isSpread()) {
						model = new DefaultComboBoxModel<>(spreadType);
						ot.setModel(model);
					}
					// EVEN hides the prices but keeps the TIF choice visible.
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					hPanel.setVisible(false);
					priceLabel.setVisible(false);
					price.setVisible(false);
					tfLabel.setVisible(true);
					tf.setVisible(true);
					ot.setSelectedItem(seletedValue);
				}
			}
		};
		// Stored before adding, so the next call can find and remove exactly this listener.
		ot.putClientProperty(OT_ADV_COMP, listener);
		ot.addActionListener(listener);
	}

	/**
	 * Places a component at (gridXValue, y) without advancing the column. Callers put a caption in
	 * row 0 and its control in row y at the same column, then step gridXValue themselves.
	 */
	public void createReplaceComponent(GridBagConstraints gridConstraints, int y, int gridXValue, Component component) {
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue;
		gridPanel.add(component, gridConstraints);
	}

	/**
	 * Adds a single-space label at (gridXValue, y) and returns the next column; the helpers below
	 * use it for gaps.
	 */
	public int emptyGridCell(GridBagConstraints gridConstraints, int y, int gridXValue) {
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		gridPanel.add(ComponentFactory.getWebLabel(EMPTY_STRING), gridConstraints);
		return gridXValue;
	}

	/**
	 * Adds spacer, caption, spacer and value in four consecutive columns of row y and returns the
	 * column after them, so 11 in gives 15 out. The value label is stored in rowComp under the
	 * caption text so an update method can rewrite it. value must not be null, because toString is
	 * called on it.
	 */
	public int createLabel(GridBagConstraints gridConstraints, int y, int gridXValue, String label, Object value,Map<String,Component> rowComp) {
		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		gridPanel.add(ComponentFactory.getSimpleLabel(label), gridConstraints);

		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		WebLabel valComp = ComponentFactory.getWebLabel(value.toString());
		rowComp.put(label, valComp);
		gridPanel.add(valComp, gridConstraints);
		return gridXValue;
	}

	/**
	 * Same four-column layout as the map variant, but the value label isn't kept anywhere.
	 */
	public int createLabel(GridBagConstraints gridConstraints, int y, int gridXValue, String label, Object value) {
		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		gridPanel.add(ComponentFactory.getSimpleLabel(label), gridConstraints);

		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);

		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		WebLabel valComp = ComponentFactory.getWebLabel(value.toString());
		gridPanel.add(valComp, gridConstraints);
		return gridXValue;
	}

	/**
	 * Adds a spacer and the value label in two columns and returns the column after them. label is
	 * used only as the rowComp key and is never shown.
	 */
	public int createValue(GridBagConstraints gridConstraints, int y, int gridXValue, String label, Object value,Map<String,Component> rowComp) {
		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;

		WebLabel valComp = ComponentFactory.getWebLabel(value.toString());
		rowComp.put(label, valComp);
		gridPanel.add(valComp, gridConstraints);

		return gridXValue;
	}

	/**
	 * Two-column spacer-and-value variant that keeps nothing.
	 */
	public int createValue(GridBagConstraints gridConstraints, int y, int gridXValue, Object value) {
		gridXValue = emptyGridCell(gridConstraints, y, gridXValue);
		gridConstraints.gridy = y;
		gridConstraints.gridx = gridXValue++;
		gridPanel.add(ComponentFactory.getWebLabel(value.toString()), gridConstraints);
		return gridXValue;
	}

	/**
	 * Builds a spread layout with the panel overloads of the fill helpers. It puts three header
	 * rows in columns 1 to 16, then one row per leg from column 18 with quantity, side, delta,
	 * implied volatility and fills, plus a ReplacePanel for working non-market orders.
	 */
	@Deprecated
	private void createPanelForSpreads1() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		CirclePanel panel = circleSymbol(foreground, background, Util.getContractName(orderData.getOrder().getEvvetiaOrder().getSymbol()));

		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		double currentStockPrice = (orderData.getUnderlyingAsk() + orderData.getUnderlyingBid()) / 2;
		int y = 0;
		int startXindex = 1;

		fillLabelColumns(gridConstraints, startXindex++, "Submitted:", "Duration:", "Time in Force:", gridPanel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}

		fillColumns(gridConstraints, startXindex++, createdDate, timeInMinsString,
				orderData.getOrder().getEvvetiaOrder().getDuration().toUpperCase(), gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		fillLabelColumns(gridConstraints, startXindex++, "Status:", "Side:", "Type:", gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		fillColumns(gridConstraints, startXindex++,
				orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase(),
				orderData.getOrder().getEvvetiaOrder().getSide().toUpperCase(),
				orderData.getOrder().getEvvetiaOrder().getType().toUpperCase(), gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		String stopPriceStr = "";

		// The Stop Price: caption appears only when the order has a stop price; otherwise that
		// cell holds an empty label.
		if (orderData.getOrder().getEvvetiaOrder().getStop_price() != null) {
			stopPriceStr = "Stop Price:";
		}

		fillLabelColumns(gridConstraints, startXindex++, "Qty:", "Price:", stopPriceStr, gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		fillColumns(gridConstraints, startXindex++, orderData.getOrder().getEvvetiaOrder().getQuantity().toString(),
				orderData.getOrder().getEvvetiaOrder().getPrice() == null ? "0.0"
						: orderData.getOrder().getEvvetiaOrder().getPrice().toString(),
				orderData.getOrder().getEvvetiaOrder().getStop_price() == null ? EMPTY_STRING
						: orderData.getOrder().getEvvetiaOrder().getStop_price().toString(),
				gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		fillLabelColumns(gridConstraints, startXindex++, "Filed:", "Avg Price:", EMPTY_STRING, gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		fillColumns(gridConstraints, startXindex++,
				orderData.getOrder().getEvvetiaOrder().getExecQuantity().toString(),
				orderData.getOrder().getEvvetiaOrder().getAvgFillPrice().toString(), EMPTY_STRING, gridPanel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		startXindex++;

		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();
			int gridXValue = startXindex;

			gridConstraints.gridy = y;
			gridConstraints.gridx = startXindex;
			String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol()
					: Util.getContractName(leg.getOptionSymbol());
			WebLabel legLabel = new WebLabel(" " + legSymbol);
			gridPanel.add(legLabel, gridConstraints);

			if (leg.getOptionSymbol() != null) {

				currentStockPrice = (legData.getUnderlyingAsk() + legData.getUnderlyingBid()) / 2;
				double deltaSum = 0;
				double delta = 0;
				double iVol = 0;

				OptionContract contract = new OptionContract(leg.getOptionSymbol());

				greeks.calcImplied(contract, currentStockPrice, (legData.getAsk() + legData.getBid()) / 2,
						System.currentTimeMillis());
				greeks.calcGreeks(contract, currentStockPrice, (legData.getAsk() + legData.getBid()) / 2,
						System.currentTimeMillis());

				deltaSum += contract.getDelta() * Double.valueOf(leg.getQuantity());

				delta = deltaSum * 100;

				iVol = contract.getIvol();

				// The symbol was placed at the start column without advancing, so this step moves
				// past it. The Qty group then fills columns 19 to 22.
				gridXValue++;
				
				gridXValue = createLabel(gridConstraints, y, gridXValue, QTY,
						Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()));

				gridXValue = createLabel(gridConstraints, y, gridXValue, "Side: ",
						leg.getSide().toUpperCase().replaceAll("_", EMPTY_STRING));
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Delta: ", Util.fDouble(delta));
				gridXValue = createLabel(gridConstraints, y, gridXValue, "iVol: ", Util.fDouble(iVol));

				gridXValue = createLabel(gridConstraints, y, gridXValue, "Fileed: ",
						Util.fInteger(Double.valueOf(leg.getExecQuantity()).doubleValue()));

				gridXValue = createLabel(gridConstraints, y, gridXValue, "Avg Price: ", leg.getAvgFillPrice());

			} else {

				gridXValue++;
				
				gridXValue = createLabel(gridConstraints, y, gridXValue, QTY,
						Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()));
				gridXValue = createLabel(gridConstraints, y, gridXValue, "Side: ",
						leg.getSide().toUpperCase().replaceAll("_", EMPTY_STRING));

				// Equity legs fill the delta and iVol positions with blank groups so their later
				// groups line up with option rows.
				gridXValue = createLabel(gridConstraints, y, gridXValue, EMPTY_STRING, EMPTY_STRING);
				gridXValue = createLabel(gridConstraints, y, gridXValue, EMPTY_STRING, EMPTY_STRING);

				gridXValue = createLabel(gridConstraints, y, gridXValue, "Fileed: ",
						Util.fInteger(Double.valueOf(leg.getExecQuantity()).doubleValue()));

				gridXValue = createLabel(gridConstraints, y, gridXValue, "Avg Price: ", leg.getAvgFillPrice());
			}

			y++;
		}

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());
		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.WEST;

		actionConstraints.gridy = 4;
		actionConstraints.gridx = 4;

		// Replace controls appear only for a working parent that isn't a market order, and any
		// earlier replacePanel is unregistered first.
		if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
				&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {
			
			if (replacePanel != null)
			{
				Util.messageDispacher.removeListener(replacePanel);
				Util.theClient.removeStockSubscriber(replacePanel, "Order_Details_Replace");
			}
			
			actionPanel.add(new ReplacePanel(orderData), actionConstraints);
		}

		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		add(content, BorderLayout.CENTER);

	}

	/**
	 * Builds the layout for every class other than equity, option, oto, oco and otoco. A header
	 * info button and the Submitted, Duration and TIF cells take columns 1 to 5. Each leg then
	 * gets a row from column 7 with its own info button, side and symbol, quantity, type and price
	 * cells, stored in advComponents for updatePanelForSpreads. The order-level ReplacePanel sits
	 * in the action panel while the order is working.
	 */
	private void createPanelForSpreads2() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		
		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		CirclePanel panel = circleSymbol(foreground, background, Util.getContractName(orderData.getOrder().getEvvetiaOrder().getSymbol()));

		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		double currentStockPrice = (orderData.getUnderlyingAsk() + orderData.getUnderlyingBid()) / 2;
		int y = 0;
		int startXindex = 1;

		// Header info button at column 1 of row 0. It opens whatever panel the pp field holds at
		// click time.
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		WebButton infoButton = new WebButton();
		infoButton.setStyleId(DefaultStyles.detailsinfobutton);
		infoButton.setIcon(infoIcon);
		gridConstraints.gridy = y;
		gridConstraints.gridx =startXindex++;
		gridPanel.add(infoButton, gridConstraints);

		// Captions go in column 2, spacers in 3, the field value labels in 4 and spacers in 5.
		// startXindex ends at 6 and is bumped to 7 before the legs.
		fillLabelColumns(gridConstraints, startXindex++, "Submitted:", "Duration:", "TIF:", gridPanel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}

		submittedValueLbl.setText(createdDate);
		timeValueLbl.setText(timeInMinsString);
		tifValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getDuration() == null ? "" : orderData
				.getOrder().getEvvetiaOrder().getDuration().toUpperCase());

		// The field labels are added here instead of new ones, so updatePanelForSpreads can
		// rewrite the header.
		fillColumns(gridConstraints, startXindex++, submittedValueLbl, timeValueLbl, tifValueLbl, gridPanel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, gridPanel);

		pp = new SpreadLegInfoPanel(orderData, false);

		infoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				WebPopOver popOver = new WebPopOver(DetailsPanel.this);
				// The same pp panel is added to each new popover. Swing removes a component from
				// its old parent when it is added to another, so the panel moves between popovers.
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);

				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);

				popOver.show(infoButton, PopOverDirection.up);
			}
        });

		advComponents = new HashMap<Integer, Object>();
		int i = 0;

		startXindex++;

		// Rows start at y = 0, so the first leg shares row 0 with the first header line but sits
		// from column 7 on.
		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();
			int gridXValue = startXindex;
			
			ImageIcon legInfoIcon = new ImageIcon(
					getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
			WebButton legInfoButton = new WebButton();
			legInfoButton.setStyleId(DefaultStyles.detailsinfobutton);
			legInfoButton.setIcon(legInfoIcon);
			gridConstraints.gridy = y;
			gridConstraints.gridx = gridXValue++;
			gridPanel.add(legInfoButton, gridConstraints);

			// Each leg's info panel is kept in its row map under LEG_INFO. The button reads the
			// map at click time, so it shows whichever panel updatePanelForSpreads last stored
			// there.
			WebPanel legPanel = new SpreadLegInfoPanel(legData, true);
			Map<String,Component> rowComp = new HashMap<String,Component>();
			advComponents.put(i++, rowComp);
			rowComp.put(LEG_INFO, legPanel);
			
			legInfoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					WebPopOver popOver = new WebPopOver(DetailsPanel.this);
					popOver.add(rowComp.get(LEG_INFO));
					popOver.setCloseOnFocusLoss(true);
					popOver.setPadding(1);

					popOver.setWindowOpaque(true);
					popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					popOver.getRootPane().setOpaque(true);

					popOver.show(legInfoButton, PopOverDirection.up);
				}
	        });
			

			gridConstraints.gridy = y;
			gridConstraints.gridx = gridXValue++;
			String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol()
					: Util.getContractName(leg.getOptionSymbol());
			WebLabel legLabel = new WebLabel(leg.getSide().toUpperCase().replaceAll("_", EMPTY_STRING) + SEPARATOR
					+ legSymbol);
			gridPanel.add(legLabel, gridConstraints);

				// The symbol sits at column 8 and nothing is placed at column 9. The Qty group
				// fills columns 10 to 13 and the Type group 14 to 17, this time with a Type
				// caption.
				gridXValue++;

				gridXValue = createLabel(gridConstraints, y, gridXValue, QTY,
						Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()),rowComp);

				gridXValue = createLabel(gridConstraints, y, gridXValue, TYPE,
						leg.getType().toUpperCase().replaceAll("_", EMPTY_STRING),rowComp);

				// Limit, stop_limit and CREDIT legs store an at cell with the limit price, and
				// stop legs store their raw stop price under STOP_PRICE_LBL. Any other type stores
				// an empty at cell, so each spread row has either AT or STOP_PRICE_LBL.
				if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())
						|| leg.getType().equalsIgnoreCase("CREDIT")) {
					gridXValue = createValue(gridConstraints, y, gridXValue, AT,
							AT + Util.fDouble(leg.getPrice().doubleValue()),rowComp);
				} else if ("stop".equalsIgnoreCase(leg.getType())) {
					gridXValue = createValue(gridConstraints, y, gridXValue, STOP_PRICE_LBL,
							leg.getStop_price() == null ? EMPTY_STRING : leg.getStop_price(),rowComp);
				} else {
					gridXValue = createValue(gridConstraints, y, gridXValue, AT, EMPTY_STRING,rowComp);
				}

				if ("stop_limit".equalsIgnoreCase(leg.getType())) {
					// limit price followed by the stop price in brackets
					gridXValue = createValue(gridConstraints, y, gridXValue, ST_VALUE,
							(leg.getPrice() == null ? 0.0 : Util.fDouble(leg.getPrice().doubleValue())) + "("
									+ (leg.getStop_price() == null ? 0.0
											: Util.fDouble(leg.getStop_price().doubleValue()))
									+ ")",rowComp);
				} else {
					gridXValue = createValue(gridConstraints, y, gridXValue, ST_VALUE, EMPTY_STRING,rowComp);
				}

			y++;
		}

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());
		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.WEST;

		actionConstraints.gridy = 4;
		actionConstraints.gridx = 4;

		if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
				&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {

			// A previous ReplacePanel is unregistered from the dispatcher, and from the quote
			// subscribers under its own key, before the new one replaces it in the field.
			if (replacePanel != null)
			{
				Util.messageDispacher.removeListener(replacePanel);
				Util.theClient.removeStockSubscriber(replacePanel, "Order_Details_Replace");
			}
			replacePanel = new ReplacePanel(orderData);
			actionPanel.add(replacePanel, actionConstraints);
		}

		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		add(content, BorderLayout.CENTER);

	}

	/**
	 * Lays out a single-leg option order: the symbol circle, the shared detail columns from
	 * createDetailsSubPanel, and a ReplacePanel while the order is working and not a market order.
	 */
	private void createPanelForOption() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		// The circle shows the contract name built from the order symbol, whereas the equity
		// layout uses Util.getStockSymbol.
		CirclePanel panel = circleSymbol(foreground, background, Util.getContractName(orderData.getOrder().getEvvetiaOrder().getSymbol()));

		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		// getTIFInDays returns the order's age since creation, such as 90 Mins or 2 days, which
		// fills the Duration cell.
		String timeInMinsString = getTIFInDays();

		String createdDate = "";
		Double delta = 0.0;
		Double ivol = 0.0;
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		// delta and ivol stay 0.0 here; the detail columns are filled from orderData itself.
		createDetailsSubPanel(gridConstraints, timeInMinsString, createdDate, delta, ivol);

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());
		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.WEST;

		actionConstraints.gridy = 4;
		actionConstraints.gridx = 4;

		if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
				&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {

			if (replacePanel != null)
			{
				Util.messageDispacher.removeListener(replacePanel);
				Util.theClient.removeStockSubscriber(replacePanel, "Order_Details_Replace");
			}
			replacePanel = new ReplacePanel(orderData);
			actionPanel.add(replacePanel, actionConstraints);
		}

		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Fills gridPanel's three rows with caption, spacer and value columns from column 3 to 18:
	 * Submitted/Duration/Time in Force, then Quantity/Type/Price, then status, fills and stop
	 * price, arranged differently for equity and option orders. Values go into the field labels so
	 * updatePanelForEquity and updatePanelForOption can refresh them. An option order also gets an
	 * info button at column 21.
	 */
	public void createDetailsSubPanel(GridBagConstraints gridConstraints, String timeInMinsString, String createdDate,
			Double delta, Double ivol) {
		fillColumns(gridConstraints, 3, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
		// labels for the created date, time in mins and the tif of the order
		fillLabelColumns(gridConstraints, 4, "Submitted:", "Duration:", "Time in Force:");
		fillColumns(gridConstraints, 5, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
		// date, time and the tif values
		submittedValueLbl.setText(createdDate);
		timeValueLbl.setText(timeInMinsString);
		tifValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getDuration() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getDuration().toUpperCase());

		fillColumns(gridConstraints, 6, submittedValueLbl, timeValueLbl, tifValueLbl);

		fillColumns(gridConstraints, 7, "  ", EMPTY_STRING, EMPTY_STRING);

		// labels for the quantity, type and price
		String price = "";
		// The Price caption appears when the order has a stop price or a limit price, and the stop
		// price wins. A stop order shows its stop price, a limit order its limit price, and a
		// market order neither.
		if (orderData.getOrder().getEvvetiaOrder().getStop_price() != null) {
			fillLabelColumns(gridConstraints, 8, "Quantity:", "Type:", "Price:");
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
		} else if (orderData.getOrder().getEvvetiaOrder().getPrice() != null) {
			fillLabelColumns(gridConstraints, 8, "Quantity:", "Type:", "Price:");
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice());

		} else {
			fillLabelColumns(gridConstraints, 8, "Quantity:", "Type:", EMPTY_STRING);
		}

		fillColumns(gridConstraints, 9, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);

		// values for the quantity, type and price
		String quantity = "";
		// A null at any level on the way to the quantity leaves the cell empty instead of
		// throwing.
		if (orderData != null && orderData.getOrder() != null && orderData.getOrder().getEvvetiaOrder() != null
				&& orderData.getOrder().getEvvetiaOrder().getQuantity() != null)
			quantity = Util.fInteger(orderData.getOrder().getEvvetiaOrder().getQuantity().doubleValue());
		// The type shows with spaces for underscores, so stop_limit reads STOP LIMIT.
		String type = orderData.getOrder().getEvvetiaOrder().getType() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getType().replace("_", " ").toUpperCase();
		qtyValueLbl.setText(quantity);
		typeValueLbl.setText(type);
		priceValueLbl.setText(price);

		fillColumns(gridConstraints, 10, qtyValueLbl, typeValueLbl, priceValueLbl);
		fillColumns(gridConstraints, 11, "  ", EMPTY_STRING, EMPTY_STRING);
		// status, filled and average price
		stsValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getStatus() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase());
		// Each remaining value is blank when the order doesn't carry it. Quantities are formatted
		// with Util.fInteger and prices with Util.fDouble.
		filledValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getExecQuantity() == null ? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getExecQuantity().doubleValue()));
		avgPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue()));

		filledPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getLastFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getLastFillPrice().doubleValue()));
		remainingValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity() == null
				? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity().doubleValue()));

		String stopLimitPriceLabel = SEPARATOR;
		String stopLimitPriceValue = SEPARATOR;
		// For stop_limit the "Stop Price:" caption shows the stop price and Price shows the limit price.
		if ("stop_limit".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getType())) {
			stopLimitPriceLabel = "Stop Price:";
			stopLimitPriceValue = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
			priceValueLbl.setText(Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice()));
		}

		// The local String named stopLimitPriceLabel shadows the field, so this. is needed to
		// reach the WebLabel.
		this.stopLimitPriceLabel.setText(stopLimitPriceLabel);
		// An order without an option symbol gets the equity arrangement: Status, Filled Quantity
		// and Avg Price in columns 12 to 14, then the stop price, remaining quantity and last fill
		// price in 16 to 18.
		if (orderData.getOrder().getEvvetiaOrder().getOptionSymbol() == null) {
			// Equity
			fillLabelColumns(gridConstraints, 12, "Status:", "Filled Quantity:","Avg Price:");
			fillColumns(gridConstraints, 13, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
			fillColumns(gridConstraints, 14, stsValueLbl, filledValueLbl, avgPriceValueLbl);
			fillColumns(gridConstraints, 15, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
			this.stopLimitPriceLabel.setText(stopLimitPriceLabel);
			fillLabelColumns(gridConstraints, 16, this.stopLimitPriceLabel,
					ComponentFactory.getSimpleLabel("Remaining Quantity:"), ComponentFactory.getSimpleLabel("Filled Price:"));
			fillColumns(gridConstraints, 17, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
			fillColumns(gridConstraints, 18, stopPriceLimitValueLbl, remainingValueLbl, filledPriceValueLbl);
		} else {
			// Option orders put the stop price under Status in column 14 and blank the average
			// price label, then show remaining quantity and last fill price in column 18.
			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
			avgPriceValueLbl.setText("");
			fillColumns(gridConstraints, 12, ComponentFactory.getSimpleLabel("Status:"), this.stopLimitPriceLabel, ComponentFactory.getSimpleLabel(EMPTY_STRING));
			fillColumns(gridConstraints, 13, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
			fillColumns(gridConstraints, 14, stsValueLbl, stopPriceLimitValueLbl, avgPriceValueLbl);
			fillColumns(gridConstraints, 15, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);

			fillLabelColumns(gridConstraints, 16, "Remaining Quantity:",
					"Filled Price:", "");

			fillColumns(gridConstraints, 17, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
			fillColumns(gridConstraints, 18, remainingValueLbl, filledPriceValueLbl,
					ComponentFactory.getWebLabel(""));
			
			// The option info button sits in row 0, column 21, right of the last value column.
			gridConstraints.gridy =0;
			gridConstraints.gridx =21;
			ImageIcon infoIcon = new ImageIcon(
					getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
			WebButton infoButton = new WebButton();
			infoButton.setStyleId(DefaultStyles.detailsinfobutton);
			infoButton.setIcon(infoIcon);
			gridPanel.add(infoButton, gridConstraints);
			
			infoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The info panel is built from orderData on each click, so it shows the row as
					// last replaced by onNewMessage.
					WebPanel pp = new OrderRowLegInfoPanel(orderData);
					WebPopOver popOver = new WebPopOver(DetailsPanel.this);
					popOver.add(pp);
					popOver.setCloseOnFocusLoss(true);
					popOver.setPadding(1);
					popOver.setWindowOpaque(true);
					popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					popOver.getRootPane().setOpaque(true);
					popOver.show(infoButton, PopOverDirection.up);
				}
	        });

		}

	}

	/**
	 * Fills an external panel with four caption, spacer, value, spacer groups for one leg: delta,
	 * iVol and filled; submitted, age in minutes and TIF; quantity, type and limit price; status,
	 * filled and average price. startXindex is a local copy, so a caller that adds more columns
	 * must advance its own index by the 16 used here.
	 */
	public void createSpreadDetailsSubPanel(GridBagConstraints gridConstraints, long timeInMins, String createdDate,
			Double delta, Double ivol, int startXindex, Leg leg, WebPanel panel) {
		fillLabelColumns(gridConstraints, startXindex++, "Delta:", "iVol:", "Filled:", panel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);
		// Implied volatility is formatted by Util.ffDouble100 and delta by Util.fDouble; a null
		// exec quantity leaves Filled blank.
		fillColumns(gridConstraints, startXindex++, Util.fDouble(delta), Util.ffDouble100(ivol),
				leg.getExecQuantity() == null ? ""
						: Util.fInteger(Double.valueOf(leg.getExecQuantity()).doubleValue()),
				panel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);
		fillLabelColumns(gridConstraints, startXindex++, "Submitted:", "Duration:", "Time in Force:", panel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);
		// Age is shown here in raw minutes, such as 3000 min, without converting to days.
		fillColumns(gridConstraints, startXindex++, createdDate, timeInMins + " min",
				leg.getDuration() == null ? "" : leg.getDuration().toUpperCase(), panel);

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);

		String price = "";
		if (leg.getPrice() != null) {
			fillLabelColumns(gridConstraints, startXindex++, "Quantity:", "Type:", "Limit Price:", panel);
			// The leg's price and quantity are parsed from strings, so a value that isn't a number
			// throws NumberFormatException.
			price = Util.fDouble(Double.parseDouble(leg.getPrice()));
		} else {
			fillLabelColumns(gridConstraints, startXindex++, "Quantity:", "Type:", EMPTY_STRING, panel);
		}

		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);

		String quantity = "";
		if (leg.getQuantity() != null)
			quantity = Util.fInteger(Double.parseDouble(leg.getQuantity()));
		// The type comes from the parent order, not from the leg.
		String type = orderData.getOrder().getEvvetiaOrder().getType() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getType().replace("_", " ").toUpperCase();
		fillColumns(gridConstraints, startXindex++, quantity, type, price, panel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);

		fillLabelColumns(gridConstraints, startXindex++, "Status:", "Filled:", "Avg Price:", panel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);
		fillColumns(gridConstraints, startXindex++,
				leg.getStatus() == null ? "" : leg.getStatus().toUpperCase(),
				leg.getExecQuantity() == null ? ""
						: Util.fInteger(Double.valueOf(leg.getExecQuantity()).doubleValue()),
				leg.getAvgFillPrice() == null ? ""
						: Util.fDouble(Double.valueOf(leg.getAvgFillPrice()).doubleValue()),
				panel);
		fillColumns(gridConstraints, startXindex++, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, panel);
	}

	/**
	 * Lays out a single-leg equity order the same way as createPanelForOption, except that the
	 * circle shows the stock symbol. createDetailsSubPanel chooses its arrangement from the
	 * order's option symbol, not from which builder called it.
	 */
	private void createPanelForEquity() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(0, true));

		Color foreground = EventLogColors.getColorForeground(orderData.getOrder());
		Color background = EventLogColors.getColorBackground(orderData.getOrder());

		content.setStyleId(DefaultStyles.detailspanel);

		CirclePanel panel = circleSymbol(foreground, background, Util.getStockSymbol(orderData.getOrder().getEvvetiaOrder().getSymbol()));

		symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new BorderLayout());
		symbolPanel.setStyleId(DefaultStyles.detailspanel);
		symbolPanel.add(panel, BorderLayout.NORTH);

		gridPanel = ComponentFactory.getWebPanel();
		gridPanel.setStyleId(DefaultStyles.detailspanel);
		gridPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.anchor = GridBagConstraints.WEST;

		String timeInMinsString = getTIFInDays();

		String createdDate = "";
		Double delta = 0.0;
		Double ivol = 0.0;
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		delta = orderData.getOrder().getEvvetiaOrder().getQuantity();

		createDetailsSubPanel(gridConstraints, timeInMinsString, createdDate, delta, ivol);

		actionPanel = ComponentFactory.getWebPanel();
		actionPanel.setStyleId(DefaultStyles.detailspanel);
		actionPanel.setLayout(new GridBagLayout());
		GridBagConstraints actionConstraints = new GridBagConstraints();
		actionConstraints.anchor = GridBagConstraints.WEST;

		actionConstraints.gridy = 4;
		actionConstraints.gridx = 4;

		if (("open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus()))
				&& !"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {

			if (replacePanel != null)
			{
				Util.messageDispacher.removeListener(replacePanel);
				Util.theClient.removeStockSubscriber(replacePanel, "Order_Details_Replace");
			}
			
			replacePanel = new ReplacePanel(orderData);

			actionPanel.add(replacePanel, actionConstraints);
		}

		content.add(symbolPanel, Box.createHorizontalStrut(10), gridPanel, Box.createHorizontalStrut(10), actionPanel);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Returns the time since the order's create date. Above 1440 minutes it gives whole days by
	 * integer division (2879 gives 1 days, 2881 gives 2 days); otherwise it gives minutes, such as
	 * 90 Mins.
	 */
	public String getTIFInDays() {
		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}
		return timeInMinsString;
	}

	/**
	 * Builds the 45 by 45 symbol badge: the CirclePanel paints the background circle, and a single
	 * GridBagLayout cell centres the symbol label in the foreground colour.
	 */
	public CirclePanel circleSymbol(Color foreground, Color background, String symbol) {
		CirclePanel panel = new CirclePanel(background);
		panel.setLayout(new GridBagLayout());
		panel.setOpaque(false);
		panel.setPreferredSize(45, 45);
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridy = 0;
		WebLabel symbolLabel = ComponentFactory.getSimpleLabel(symbol);
		symbolLabel.setForeground(foreground);
		panel.add(symbolLabel, labelConstraints);
		return panel;
	}

	/**
	 * Puts three caption labels down rows 0, 1 and 2 of column x in gridPanel and leaves gridy at
	 * 2. The other fill helpers work the same way, which is why the header blocks are built column
	 * by column.
	 */
	public void fillLabelColumns(GridBagConstraints gridConstraints, int x, String cell1, String cell2, String cell3) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getSimpleLabel(cell1), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getSimpleLabel(cell2), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getSimpleLabel(cell3), gridConstraints);
	}

	/**
	 * Caption variant that adds existing labels, used when a caption must stay reachable for later
	 * updates, such as the stop price caption.
	 */
	public void fillLabelColumns(GridBagConstraints gridConstraints, int x, WebLabel cell1, WebLabel cell2,
			WebLabel cell3) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		gridPanel.add(cell1, gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		gridPanel.add(cell2, gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		gridPanel.add(cell3, gridConstraints);
	}

	/**
	 * Value-styled labels made from strings; callers pass single spaces to make spacer columns.
	 */
	public void fillColumns(GridBagConstraints gridConstraints, int x, String cell1, String cell2, String cell3) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getWebLabel(cell1), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getWebLabel(cell2), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		gridPanel.add(ComponentFactory.getWebLabel(cell3), gridConstraints);
	}

	/**
	 * Adds existing value labels, which are kept in fields so their text can be updated later.
	 */
	public void fillColumns(GridBagConstraints gridConstraints, int x, WebLabel cell1, WebLabel cell2,
			WebLabel cell3) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		gridPanel.add(cell1, gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		gridPanel.add(cell2, gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		gridPanel.add(cell3, gridConstraints);
	}

	/**
	 * Same as the string caption variant, but adds to the given panel instead of gridPanel.
	 */
	public void fillLabelColumns(GridBagConstraints gridConstraints, int x, String cell1, String cell2, String cell3,
			WebPanel panel) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getSimpleLabel(cell1), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getSimpleLabel(cell2), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getSimpleLabel(cell3), gridConstraints);
	}

	/**
	 * Same as the string value variant, but adds to the given panel instead of gridPanel.
	 */
	public void fillColumns(GridBagConstraints gridConstraints, int x, String cell1, String cell2, String cell3,
			WebPanel panel) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getWebLabel(cell1), gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getWebLabel(cell2), gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		panel.add(ComponentFactory.getWebLabel(cell3), gridConstraints);
	}

	/**
	 * Same as the label value variant, but adds to the given panel instead of gridPanel.
	 */
	public void fillColumns(GridBagConstraints gridConstraints, int x, WebLabel cell1, WebLabel cell2,
			WebLabel cell3, WebPanel panel) {
		gridConstraints.gridy = 0;
		gridConstraints.gridx = x;
		panel.add(cell1, gridConstraints);
		gridConstraints.gridy = 1;
		gridConstraints.gridx = x;
		panel.add(cell2, gridConstraints);
		gridConstraints.gridy = 2;
		gridConstraints.gridx = x;
		panel.add(cell3, gridConstraints);
	}

	/**
	 * Builds a summary of a TradeHawkOrder into the existing symbol, grid and action panels.
	 * Captions for Order, Type, Status, Reason (only when rejected) and Time go into the grid, and
	 * the matching values go into the action panel in the same order. The three panels must
	 * already exist, because nothing here creates them.
	 */
	private void createStockOrderMessage(TradeHawkOrder tradeHawkOrder) {

		Color foreground = EventLogColors.getColorForeground(tradeHawkOrder);
		Color background = EventLogColors.getColorBackground(tradeHawkOrder);

		CirclePanel panel = new CirclePanel(background);
		panel.setLayout(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridy = 0;
		WebLabel symbolLabel = ComponentFactory
				.getSimpleLabel(Util.getStockSymbol(tradeHawkOrder.getEvvetiaOrder().getSymbol()));
		symbolLabel.setForeground(foreground);
		panel.add(symbolLabel, labelConstraints);

		symbolPanel.add(panel, BorderLayout.NORTH);

		WebPanel p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Order:"));

		gridPanel.add(p);

		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Type:"));

		gridPanel.add(p);

		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Status:  "));

		gridPanel.add(p);
		if (tradeHawkOrder.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel("Reason:"));
			gridPanel.add(p);
		}

		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Time:"));

		gridPanel.add(p);

		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		WebLabel action = ComponentFactory.getValueLabel(tradeHawkOrder.getEvvetiaOrder().getSide().toUpperCase().replaceAll("_", " "));

		// Sides containing buy get the positive style, and all others get the negative one.
		if (tradeHawkOrder.getEvvetiaOrder().getSide().contains("buy")) {
			action.setStyleId(DefaultStyles.positivedata);
		} else {
			action.setStyleId(DefaultStyles.negativedata);
		}

		action.setHorizontalTextPosition(SwingConstants.LEFT);

		WebLabel actionData;
		if (tradeHawkOrder.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
			actionData = ComponentFactory.getValueLabel(
					" " + Util.fInteger(tradeHawkOrder.getEvvetiaOrder().getQuantity().doubleValue()) + " "
							+ Util.getContractName(tradeHawkOrder.getEvvetiaOrder().getOptionSymbol()));
		} else {
			actionData = ComponentFactory.getValueLabel(
					" " + Util.fInteger(tradeHawkOrder.getEvvetiaOrder().getQuantity().doubleValue()) + " "
							+ tradeHawkOrder.getEvvetiaOrder().getSymbol());
		}

		p.add(action, actionData);

		actionPanel.add(p);

		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		WebLabel type = ComponentFactory.getValueLabel(tradeHawkOrder.getEvvetiaOrder().getType().toUpperCase());
		WebLabel price = ComponentFactory.getValueLabel(tradeHawkOrder.getEvvetiaOrder().getPrice() == null
				? ""
				: Util.fDouble(tradeHawkOrder.getEvvetiaOrder().getPrice().doubleValue()));
		WebLabel tif = ComponentFactory.getSimpleLabel(tradeHawkOrder.getEvvetiaOrder().getDuration().toUpperCase());
		// at is inserted only when a price exists, giving the type, at, the price and then the
		// TIF. Without a price, blanks stand between the type and the TIF.
		p.add(type, tradeHawkOrder.getEvvetiaOrder().getPrice() == null ? ComponentFactory.getSimpleLabel(" ")
				: ComponentFactory.getSimpleLabel(" at "), price, ComponentFactory.getSimpleLabel(" "), tif);

		actionPanel.add(p);

		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		WebLabel status = ComponentFactory.getValueLabel(tradeHawkOrder.getEvvetiaOrder().getStatus().toUpperCase());
		WebLabel qty = ComponentFactory
				.getValueLabel(Util.fInteger(tradeHawkOrder.getEvvetiaOrder().getExecQuantity().doubleValue()));
		WebLabel avg = ComponentFactory.getValueLabel(Util.fDouble(tradeHawkOrder.getEvvetiaOrder().getAvgFillPrice()));
		p.add(status, ComponentFactory.getSimpleLabel(" with "), qty,
				ComponentFactory.getSimpleLabel(" filled at average "), avg);

		actionPanel.add(p);

		if (tradeHawkOrder.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel(tradeHawkOrder.getEvvetiaOrder().getReasonDescription()));
			actionPanel.add(p);
		}

		// A transaction date that fails to parse is passed to Util.handleException, and the time
		// line is left out.
		try {
			actionPanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(
					Util.apiDateFormat.parse(tradeHawkOrder.getEvvetiaOrder().getTransactionDate()))));
		} catch (ParseException e1) {
			Util.handleException(e1);
		}
	}

	/**
	 * Handles only MSG_ORDER_SELECTED_ORDER_CHANGE, and other message types are ignored. The
	 * message data is JSON for an OrderRowData, which becomes the new orderData, and the update
	 * method matching the order class refreshes the existing components.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_SELECTED_ORDER_CHANGE) {
			String orderDetails = item.getData();

			// ACCEPT_SINGLE_VALUE_AS_ARRAY lets a single JSON value be read where the class
			// expects a list or array.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			OrderRowData orderRowData = orderData;
			// If the JSON doesn't parse, the error is dropped and the current orderData is kept,
			// so the update below repaints the old values.
			try {
				orderRowData = mapper.readValue(orderDetails, OrderRowData.class);
			} catch (Exception e) {
			}
			orderData = orderRowData;

			// The update method must match the builder that init chose, because each update method
			// rewrites only components that its builder created.
			switch (EvvetiaOrderType.valueOf(orderData.getOrder().getEvvetiaOrder().getClass_())) {

			case equity:
				// Updates run later on the event dispatch thread and read the orderData field when
				// they run. If a newer message arrives first, both runs show the newer order.
				CoreSwingUtils.invokeOnEventDispatchThread(() -> updatePanelForEquity());
				break;
			case option:
				CoreSwingUtils.invokeOnEventDispatchThread(() -> updatePanelForOption());
				break;
			case oto:
			case oco:
			case otoco:
				CoreSwingUtils.invokeOnEventDispatchThread(() -> updatePanelForAdvance1());
				break;
			default:
				CoreSwingUtils.invokeOnEventDispatchThread(() -> updatePanelForSpreads());
				break;

			}
		}
	}

	/**
	 * Refreshes the spread layout in place: header texts, the header info panel, and for each leg
	 * the quantity, type, price and stop-limit cells, found by position in advComponents. The legs
	 * must match those createPanelForSpreads2 saw in number and order. Once the order is canceled,
	 * filled or rejected, the replace controls are hidden.
	 */
	private void updatePanelForSpreads() {

		double currentStockPrice = (orderData.getUnderlyingAsk() + orderData.getUnderlyingBid()) / 2;

		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}

		submittedValueLbl.setText(createdDate);
		timeValueLbl.setText(timeInMinsString);
		tifValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getDuration() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getDuration().toUpperCase());

		// A new header info panel replaces pp, and the header button picks it up on its next
		// click.
		pp = new SpreadLegInfoPanel(orderData, false);

		int i = 0;

		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();

			@SuppressWarnings("unchecked")
			Map<String,Component> rowComp= (Map<String,Component>) advComponents.get(i++);

			
			((WebLabel)rowComp.get(QTY)).setText(Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()));
			
			// A fresh leg info panel replaces the stored one, which the leg's button reads at
			// click time.
			rowComp.put(LEG_INFO, new SpreadLegInfoPanel(legData, true));
			
			((WebLabel)rowComp.get(TYPE)).setText(leg.getType().toUpperCase());
			

			// AT exists for non-stop legs and STOP_PRICE_LBL for stop legs, hence the null checks
			// before making them visible.
			if (((WebLabel)rowComp.get(AT)) != null)
				((WebLabel)rowComp.get(AT)).setVisible(true);

			if (((WebLabel)rowComp.get(STOP_PRICE_LBL)) != null)
				((WebLabel)rowComp.get(STOP_PRICE_LBL)).setVisible(true);

			// Follows the creation rules: at plus the limit price for limit, stop_limit and
			// CREDIT, the formatted stop price for stop, and an empty at cell otherwise.
			if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())
					|| leg.getType().equalsIgnoreCase("CREDIT")) {
				
				((WebLabel)rowComp.get(AT)).setText(AT + Util.fDouble(leg.getPrice().doubleValue()));			
				((WebLabel)rowComp.get(AT)).setVisible(true);
			} else if ("stop".equalsIgnoreCase(leg.getType())) {
				
				((WebLabel)rowComp.get(STOP_PRICE_LBL)).setText(
						leg.getStop_price() == null ? EMPTY_STRING : Util.fDouble(leg.getStop_price().doubleValue()));
															
				((WebLabel)rowComp.get(STOP_PRICE_LBL)).setVisible(true);
			} else {
				((WebLabel)rowComp.get(AT)).setText("");
			}

			// Here the stop-limit cell shows only the stop price in brackets, or (0.0) when it is
			// missing; other types get a single space.
			if ("stop_limit".equalsIgnoreCase(leg.getType())) {
				((WebLabel)rowComp.get(ST_VALUE)).setText("("
						+ (leg.getStop_price() == null ? "0.0" : Util.fDouble(leg.getStop_price().doubleValue())) + ")");
			} else {
				((WebLabel)rowComp.get(ST_VALUE)).setText(SEPARATOR);				
			}

		}

		// Terminal statuses hide the order's replace panel.
		if ("canceled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "rejected".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())) {
			if(replacePanel!=null)
				replacePanel.setVisible(false);
		}
	}

	/**
	 * Refreshes the advanced layout's header (submitted time, age and status), then every leg row
	 * through updateAdvLegPanel.
	 */
	private void updatePanelForAdvance1() {

		String createdDate = "";
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		// These header labels are updated in compact mode too, although createPanelForAdvance1
		// adds them to the grid only outside it.
		submittedValueLbl.setText(createdDate);

		long timeInMins = PortfolioUtils.timeDifference(orderData.getOrder().getEvvetiaOrder().getCreateDate());

		String timeInMinsString = EMPTY_STRING;
		if (timeInMins > 1440) {
			timeInMinsString = Math.abs(timeInMins / 1440) + " days";
		} else {
			timeInMinsString = timeInMins + " Mins";
		}

		timeValueLbl.setText(timeInMinsString);

		stsValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase());

		updateAdvLegPanel();

	}

	/**
	 * Walks the child legs in order and fetches each row map by position from advComponents, so
	 * the legs must match those createAdvLegPanel saw. Outside compact mode it rewrites the
	 * quantity, type, price, stop-limit and status cells. It then hides the row's replace controls
	 * when the parent is no longer working, the parent is a market order or the leg is filled.
	 * Otherwise it re-seeds the spinners and re-attaches the type listener with the fresh prices.
	 */
	public void updateAdvLegPanel() {

		Integer i = 0;

		for (OrderRowData legData : orderData.getChildOrderRowData()) {
			Order leg = legData.getOrder().getEvvetiaOrder();

			@SuppressWarnings("unchecked")
			Map<String,Component> rowComp = (Map<String,Component>) advComponents.get(i++);

			if (!isDispose) {

			((WebLabel)rowComp.get(QTY)).setText(Util.fInteger(Double.valueOf(leg.getQuantity()).doubleValue()));
			
			((WebLabel)rowComp.get(TYPE)).setText(leg.getType().replaceAll("_", EMPTY_STRING).toUpperCase());
			// The at cell is cleared first, so a leg whose type now carries no price shows nothing
			// there.
			if (rowComp.get(AT) != null)
				((WebLabel)rowComp.get(AT)).setText("");

			if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())
					|| leg.getType().equalsIgnoreCase("CREDIT")) {
				((WebLabel)rowComp.get(AT)).setText(AT + Util.fDouble(leg.getPrice().doubleValue()));
			} else if ("stop".equalsIgnoreCase(leg.getType())) {
				
				((WebLabel)rowComp.get(AT)).setText(
						leg.getStop_price() == null ? EMPTY_STRING : leg.getStop_price().toString());
			}

			if ("stop_limit".equalsIgnoreCase(leg.getType())) {
				((WebLabel)rowComp.get(ST_VALUE)).setText("("
						+ (leg.getStop_price() == null ? "0.0" : Util.fDouble(leg.getStop_price().doubleValue())) + ")");
			} else {
				((WebLabel)rowComp.get(ST_VALUE)).setText("");
			}

			((WebLabel)rowComp.get(STATUS)).setText(leg.getStatus().trim().toUpperCase());
			}

			// These are null when the row was built without editable controls, which is why the
			// hiding paths check each one.
			WebLabel priceLbl = (WebLabel)rowComp.get(PRICE_ADV_LBL);
			WebSpinner	price = (WebSpinner)rowComp.get(PRICE_ADV_COMP);
			
			WebLabel stopPriceLbl = (WebLabel)rowComp.get(STOP_PRICE_LBL);
			WebSpinner	stopPrice = (WebSpinner)rowComp.get(STOP_PRICE_ADV_COMP);
			WebComboBox ot = (WebComboBox)rowComp.get(OT_ADV_COMP);
			WebLabel otLbl = (WebLabel)rowComp.get(OT_LBL_COMP);
			WebComboBox tf = (WebComboBox)rowComp.get(TF_ADV_COMP);

			WebLabel tifLabel = (WebLabel)rowComp.get(TIF_LBL_COMP);
			WebButton replaceButton = (WebButton)rowComp.get(REPLACE_BTN);
			OrderRowLegInfoPanel pp = (OrderRowLegInfoPanel)rowComp.get(LEG_ORDER);
			WebPanel hsPanel = (WebPanel)rowComp.get(HS_PANEL);
			WebPanel hPanel= (WebPanel)rowComp.get(H_PANEL);
			WebPanel bidAskPanel =  (WebPanel)rowComp.get("bidAskPanel");

			// Gives the stored leg info panel the new leg data, which the info button copies on
			// its next click.
			if (pp != null)
				pp.setLegData(legData);

			// When the parent is no longer open, pending or partially_filled (for example filled
			// or canceled), the row's replace controls, calculator panels and bid/ask row are
			// hidden, and the loop moves to the next leg.
			if (!"open".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					&& !"pending".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
					&& !"partially_filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())) {
								
				
				stopLimitPriceLabel.setVisible(false);
				if(priceLbl!=null)
				{
					priceLbl.setVisible(false);
				}
				if(stopPrice!=null)
				{
					stopPrice.setVisible(false);
				}
				if(price!=null)
				{
					price.setVisible(false);
				}
				
				if(tf!=null)
				{
					tf.setVisible(false);
				}

				if(ot!=null)
				{
					ot.setVisible(false);
				}
				
				if(otLbl!=null)
				{
					otLbl.setVisible(false);
				}
				
				if(tifLabel!=null)
				{
					tifLabel.setVisible(false);
				}
				
				if(stopPriceLbl!=null)
				{
					stopPriceLbl.setVisible(false);
				}
				
				if(replaceButton!=null)
				{
					replaceButton.setVisible(false);
				}
				
				if(hsPanel!=null)
				{
					hsPanel.setVisible(false);
				}
				
				if(bidAskPanel!=null)
				{
					bidAskPanel.setVisible(false);
				}
				if(hPanel!=null)
				{
				hPanel.setVisible(false);
				}
				continue;
			} else {
				
				// Re-seeding needs the row's controls, which exist only if the parent was working
				// and non-market and the leg was unfilled when the row was built.
				if (!"market".equals(orderData.getOrder().getEvvetiaOrder().getType())) {
					if( !"filled".equalsIgnoreCase(legData.getOrder().getEvvetiaOrder().getStatus())) {
					// Spinner values follow the same rules as when the row was built: the limit
					// price, the stop price for stop legs, and both for stop_limit.
					if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
					} else if ("stop".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					}

					if ("stop_limit".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
						stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
					}

					// The combo's listener is replaced by one holding the current stop price, and
					// setting the type then fires it.
					String[] type = { "LIMIT", "STOP", "STOP LIMIT", "MARKET" };
					addOrderTypeListener(ot, stopPrice, stopLimitPriceLabel, priceLbl, price, type, tifLabel, tf,
							hsPanel, hPanel);
					ot.setSelectedItem(leg.getType().replaceAll("_", " ").toUpperCase());

					// Stop price visibility is set again after the listener has run, to match the
					// leg's type.
					if ("limit".equalsIgnoreCase(leg.getType()) || "stop_limit".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
						stopLimitPriceLabel.setVisible(false);
						stopPrice.setVisible(false);
					} else if ("stop".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
						stopLimitPriceLabel.setVisible(false);
						stopPrice.setVisible(false);
					}

					if ("stop_limit".equalsIgnoreCase(leg.getType())) {
						price.setValue(leg.getPrice() == null ? 0.0 : leg.getPrice().doubleValue());
						stopPrice.setValue(leg.getStop_price() == null ? 0.0 : leg.getStop_price().doubleValue());
						stopLimitPriceLabel.setVisible(true);
						stopPrice.setVisible(true);
					}

				}
					else {

						// A filled leg of a working order loses its controls and bid/ask row,
						// while the other legs stay editable.
						stopLimitPriceLabel.setVisible(false);
						if(priceLbl!=null)
						{
							priceLbl.setVisible(false);
						}
						if(stopPrice!=null)
						{
							stopPrice.setVisible(false);
						}
						if(price!=null)
						{
							price.setVisible(false);
						}
						
						if(tf!=null)
						{
							tf.setVisible(false);
						}

						if(ot!=null)
						{
							ot.setVisible(false);
						}
						
						if(otLbl!=null)
						{
							otLbl.setVisible(false);
						}
						
						if(tifLabel!=null)
						{
							tifLabel.setVisible(false);
						}
						
						if(stopPriceLbl!=null)
						{
							stopPriceLbl.setVisible(false);
						}
						
						if(replaceButton!=null)
						{
							replaceButton.setVisible(false);
						}
						
						if(hsPanel!=null)
						{
							hsPanel.setVisible(false);
						}
						
						if(bidAskPanel!=null)
						{
							bidAskPanel.setVisible(false);
						}
						if(hPanel!=null)
						{
						hPanel.setVisible(false);
						}
					}
					
				} else {
					
					// A market parent hides the controls of every leg.
					stopLimitPriceLabel.setVisible(false);
					if(priceLbl!=null)
					{
						priceLbl.setVisible(false);
					}
					if(stopPrice!=null)
					{
						stopPrice.setVisible(false);
					}
					if(price!=null)
					{
						price.setVisible(false);
					}
					
					if(tf!=null)
					{
						tf.setVisible(false);
					}

					if(ot!=null)
					{
						ot.setVisible(false);
					}
					
					if(otLbl!=null)
					{
						otLbl.setVisible(false);
					}
					
					if(tifLabel!=null)
					{
						tifLabel.setVisible(false);
					}
					
					if(stopPriceLbl!=null)
					{
						stopPriceLbl.setVisible(false);
					}
					
					if(replaceButton!=null)
					{
						replaceButton.setVisible(false);
					}
					
					if(hsPanel!=null)
					{
						hsPanel.setVisible(false);
					}
					
					if(bidAskPanel!=null)
					{
						bidAskPanel.setVisible(false);
					}
					if(hPanel!=null)
					{
					hPanel.setVisible(false);
					}
					
					
				}
				
			}
		}
	}

	/**
	 * Refreshes the option layout's field labels with the same rules as createDetailsSubPanel, and
	 * hides replacePanel once the order is canceled, filled or rejected. Only text changes, so the
	 * equity or option arrangement chosen at build time stays.
	 */
	private void updatePanelForOption() {

		String timeInMinsString = getTIFInDays();

		String createdDate = "";

		Double delta = 0.0;
		Double ivol = 0.0;
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		delta = orderData.getOrder().getEvvetiaOrder().getQuantity();

		submittedValueLbl.setText(createdDate);
		timeValueLbl.setText(timeInMinsString);
		tifValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getDuration() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getDuration().toUpperCase());

		// The stop price takes precedence over the limit price here as well, and for stop_limit
		// the limit price is put back into the price label further down.
		String price = "";
		if (orderData.getOrder().getEvvetiaOrder().getStop_price() != null) {
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
		} else if (orderData.getOrder().getEvvetiaOrder().getPrice() != null) {
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice());
		} 

		String quantity = "";
		if (orderData != null && orderData.getOrder() != null && orderData.getOrder().getEvvetiaOrder() != null
				&& orderData.getOrder().getEvvetiaOrder().getQuantity() != null)
			quantity = Util.fInteger(orderData.getOrder().getEvvetiaOrder().getQuantity().doubleValue());
		String type = orderData.getOrder().getEvvetiaOrder().getType() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getType().replace("_", " ").toUpperCase();
		qtyValueLbl.setText(quantity);
		typeValueLbl.setText(type);
		priceValueLbl.setText(price);

		// status, filled and average price
		stsValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getStatus() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase());
		filledValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getExecQuantity() == null ? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getExecQuantity().doubleValue()));
		avgPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue()));

		filledPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getLastFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getLastFillPrice().doubleValue()));
		remainingValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity() == null
				? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity().doubleValue()));

		String stopLimitPriceLabel = SEPARATOR;
		String stopLimitPriceValue = SEPARATOR;
		if ("stop_limit".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getType())) {
			stopLimitPriceLabel = "Stop Price:";
			stopLimitPriceValue = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
			priceValueLbl.setText(Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice()));
		}

		this.stopLimitPriceLabel.setText(stopLimitPriceLabel);

		if (orderData.getOrder().getEvvetiaOrder().getOptionSymbol() == null) {
			// for Equities too:
			this.stopLimitPriceLabel.setText(stopLimitPriceLabel);
			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
		} else {

			this.stopLimitPriceLabel.setText(stopLimitPriceLabel);
			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
			avgPriceValueLbl.setText("");
		}

		if ("canceled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "rejected".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())) {
			if(replacePanel!=null)
				replacePanel.setVisible(false);
		}
	}

	/**
	 * Performs the same label refresh and terminal-status hiding as updatePanelForOption, for the
	 * equity layout.
	 */
	private void updatePanelForEquity() {

		String timeInMinsString = getTIFInDays();

		String createdDate = "";

		Double delta = 0.0;
		Double ivol = 0.0;
		try {
			createdDate = Util.timeSeriesFormatter
					.format(Util.apiDateFormat.parse(orderData.getOrder().getEvvetiaOrder().getCreateDate()));
		} catch (ParseException e1) {

		}

		delta = orderData.getOrder().getEvvetiaOrder().getQuantity();

		submittedValueLbl.setText(createdDate);
		timeValueLbl.setText(timeInMinsString);
		tifValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getDuration() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getDuration().toUpperCase());

		String price = "";
		if (orderData.getOrder().getEvvetiaOrder().getStop_price() != null) {
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
		} else if (orderData.getOrder().getEvvetiaOrder().getPrice() != null) {
			price = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice());	}

		String quantity = "";
		if (orderData != null && orderData.getOrder() != null && orderData.getOrder().getEvvetiaOrder() != null
				&& orderData.getOrder().getEvvetiaOrder().getQuantity() != null)
			quantity = Util.fInteger(orderData.getOrder().getEvvetiaOrder().getQuantity().doubleValue());
		String type = orderData.getOrder().getEvvetiaOrder().getType() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getType().replace("_", " ").toUpperCase();
		qtyValueLbl.setText(quantity);
		typeValueLbl.setText(type);
		priceValueLbl.setText(price);

		// status, filled and average price
		stsValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getStatus() == null ? ""
				: orderData.getOrder().getEvvetiaOrder().getStatus().toUpperCase());
		filledValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getExecQuantity() == null ? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getExecQuantity().doubleValue()));
		avgPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue()));

		filledPriceValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getLastFillPrice() == null ? ""
				: Util.fDouble(orderData.getOrder().getEvvetiaOrder().getLastFillPrice().doubleValue()));
		remainingValueLbl.setText(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity() == null
				? ""
				: Util.fInteger(orderData.getOrder().getEvvetiaOrder().getRemainingQuantity().doubleValue()));

		String stopLimitPriceLabel = SEPARATOR;
		String stopLimitPriceValue = SEPARATOR;
		if ("stop_limit".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getType())) {
			stopLimitPriceLabel = "Stop Price:";
			stopLimitPriceValue = Util.fDouble(orderData.getOrder().getEvvetiaOrder().getStop_price());
			priceValueLbl.setText(Util.fDouble(orderData.getOrder().getEvvetiaOrder().getPrice()));
		}

		this.stopLimitPriceLabel.setText(stopLimitPriceLabel);
		if (orderData.getOrder().getEvvetiaOrder().getOptionSymbol() == null) {
			// for Equities too
			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
		} else {

			stopPriceLimitValueLbl.setText(stopLimitPriceValue);
			avgPriceValueLbl.setText("");
		}

		if ("canceled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "filled".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())
				|| "rejected".equalsIgnoreCase(orderData.getOrder().getEvvetiaOrder().getStatus())) {
			if(replacePanel!=null)
				replacePanel.setVisible(false);
		}
	}

	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		
	}

	/**
	 * Writes a quote into the bid/ask row of each leg it matches, on the event dispatch thread.
	 * The legs come from this row, or from its parent when this row is itself a leg. Nothing
	 * happens unless the order class is oto, oco or otoco.
	 */
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		
		List<OrderRowData> childList = null;
		String class_ = null;
		
		if (orderData.getOrder().getEvvetiaOrder().getClass_() == null)
			childList = orderData.getParentOrderRowData().getChildOrderRowData();
		else {
			childList = orderData.getChildOrderRowData();
			class_ = orderData.getOrder().getEvvetiaOrder().getClass_();
		}

		if (class_ == null)
			class_ = orderData.getParentOrderRowData().getOrder().getEvvetiaOrder().getClass_();

		if ("oto".equals(class_) || "oco".equals(class_) || "otoco".equals(class_)) {
			

			for (OrderRowData leg : childList) {
				
				// An option leg matches on its option symbol, and a leg without one matches on its
				// symbol. A quote for the underlying of an option leg matches neither branch, so
				// option rows show only the option's prices.
				if (leg.getOrder().getEvvetiaOrder().getOptionSymbol() != null && data.getSymbol()
						.equalsIgnoreCase(leg.getOrder().getEvvetiaOrder().getOptionSymbol())) {

					CoreSwingUtils.invokeOnEventDispatchThread(() -> {

						// Legs without a bid/ask row have no entry, so the quote is dropped for
						// them.
						List<WebLabel> mList = advMarketComponents.get(leg.getOrder().getEvvetiaOrder().getId());
						if (mList == null)
							return;

						mList.get(0).setText(Util.ffDouble(data.getBid()));
						mList.get(2).setText(Util.ffDouble(data.getAsk()));

						// Mid is the plain average, so bid 1.20 and ask 1.30 give 1.25. The labels
						// are filled by their fixed positions: bid 0, mid 1, ask 2.
						double midValue = (data.getBid() + data.getAsk()) / 2.0;

						mList.get(1).setText(Util.ffDouble(midValue));

					});
					
							
				} else if (data.getSymbol().equalsIgnoreCase(leg.getOrder().getEvvetiaOrder().getSymbol())
						&& leg.getOrder().getEvvetiaOrder().getOptionSymbol() == null) {
					
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {

						List<WebLabel> mList = advMarketComponents.get(leg.getOrder().getEvvetiaOrder().getId());
						if (mList == null)
							return;

						mList.get(0).setText(Util.ffDouble(data.getBid()));
						mList.get(2).setText(Util.ffDouble(data.getAsk()));

						double midValue = (data.getBid() + data.getAsk()) / 2.0;

						mList.get(1).setText(Util.ffDouble(midValue));

					});
					
					
				}
			}
		}
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		
	}

	/**
	 * Replaces this panel's quote subscription with one for the current legs. The previous symbol
	 * string is removed first. For oto, oco and otoco orders, every leg's symbol is then added as
	 * one comma-separated string, together with its option symbol when Util.isOption accepts it.
	 */
	public void subscribe() {
		
		Util.theClient.removeStockSubscription(this, oldSubscription);
		
		String symbols = "";

		String class_ = null;
		List<OrderRowData> childList = null;
		
		if (orderData.getOrder().getEvvetiaOrder().getClass_() == null)
			childList = orderData.getParentOrderRowData().getChildOrderRowData();
		else {
			childList = orderData.getChildOrderRowData();
			class_ = orderData.getOrder().getEvvetiaOrder().getClass_();
		}

		if (class_ == null)
			class_ = orderData.getParentOrderRowData().getOrder().getEvvetiaOrder().getClass_();

		if ("oto".equals(class_) || "oco".equals(class_) || "otoco".equals(class_)) {

			for (OrderRowData orderRowData : childList) {
				String symbol = orderRowData.getOrder().getEvvetiaOrder().getSymbol();

				if (symbol != null) {
					// Each symbol is prefixed with a comma, so the string starts with one. An
					// option leg on underlying S with contract O gives ,S,O, and a second leg on
					// the same S repeats S.
					symbols += "," + symbol;

					if (orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol() != null
							&& Util.isOption(orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol())) {
						underlyingSymbol=Util.getStockSymbol(symbol);
						symbols += "," + orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol();
					}
				}
			}

		}
		
		// Remembered so that the next call removes exactly what this one added.
		oldSubscription=symbols;
		
		Util.theClient.addStockSubscription(this, symbols);

	}

	/**
	 * Returns KEY, the same name used for the stock subscriber registration.
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * The replace panel built by the equity, option or spread layout; it is null for the oto, oco
	 * and otoco layout, whose replace controls sit in each leg row.
	 */
	public ReplacePanel getReplacePanel() {
		return replacePanel;
	}

	/**
	 * Setting it changes which panel the next builder unregisters, which one removeListener
	 * unregisters and which one the update methods hide.
	 */
	public void setReplacePanel(ReplacePanel replacePanel) {
		this.replacePanel = replacePanel;
	}

	/**
	 * Panel that paints a filled circle in its background colour behind its children; circleSymbol
	 * uses it as the symbol badge.
	 */
	public static class CirclePanel extends WebPanel {

		private static final long serialVersionUID = 1L;

		Color background = new Color(0, 0, 0);

		public CirclePanel(Color background) {
			this.background = background;
		}

		/**
		 * The superclass paints first, then the antialiased circle is drawn from the top-left
		 * corner. Children are painted after paintComponent, so the symbol label appears on top of
		 * the circle.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(background);
			double size = 45;
			Ellipse2D.Double circle = new Ellipse2D.Double(0, 0, size, size);
			g2d.fill(circle);
		}
	}

	/**
	 * popOver stays null until setPopOver is called, and the compact-mode buttons skip disposing
	 * while it is null.
	 */
	public WebPopOver getPopOver() {
		return popOver;
	}

	public void setPopOver(WebPopOver popOver) {
		this.popOver = popOver;
	}
	
}
