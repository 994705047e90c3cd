/*
 * Builds one event-log entry as a Swing panel with three parts: a coloured disc icon, a column of
 * captions and a column of values beside it. Each constructor first runs init to lay out the three
 * empty column panels. It then fills them according to the message kind: plain info text, error
 * text, or an order whose class picks one of three builders. Every builder adds captions to
 * labelPanel and values to valuePanel in the same order, and conditional rows such as the
 * rejection reason go into both columns together, so the two columns stay in step. The inner disc
 * panel paints a filled circle whose diameter comes from the shared size field, with a short
 * centred label on top.
 */
package com.evvetia.tradehawk.eventlog;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class EventPanel extends WebPanel{

	/**
	 * The three column panels are created in init and filled by the builder methods. init must run
	 * before any builder, or these fields are still null.
	 */
	WebPanel iconPanel;
	WebPanel labelPanel;
	WebPanel valuePanel;
	/**
	 * Diameter in pixels of the icon disc. It is used both as the disc panel's preferred size and
	 * as the ellipse bounds in paintComponent, so a value of 45 gives a 45x45 panel fully covered
	 * by a 45x45 disc.
	 */
	int size=45;

	/**
	 * Standalone preview. It loads user settings, sets 12pt Verdana as the global control and
	 * label font, installs the skin and only then opens a frame holding a sample info entry.
	 */
	public static void main(String args[]) {		
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("EventLog", new EventPanel("Test"));
	}

	/**
	 * Chains to the no-arg constructor so the columns exist before createInfoMessage adds rows to
	 * them.
	 */
	public EventPanel(String msg) {
		this();
		createInfoMessage(msg);
	}

	/**
	 * Chains to the no-arg constructor, then dispatches on the order's class. A class the
	 * dispatcher doesn't match leaves the columns empty.
	 */
	public EventPanel(TradeHawkOrder json) {
		this();
		createOrderMessage(json);
	}
	
	public EventPanel() {
		init();
	}

	/**
	 * The outer panel uses BorderLayout with the content row in the centre and a 5-pixel strut on
	 * each of the four sides, giving a uniform margin.
	 */
	private void init() {
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.eventpanel);
		/**
		 * Main Panel
		 */
		WebPanel panel = ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout(0, true));
		
		iconPanel = ComponentFactory.getWebPanel();
		iconPanel.setLayout(new BorderLayout());		

		labelPanel = ComponentFactory.getWebPanel();
		labelPanel.setLayout(new VerticalFlowLayout());		

		valuePanel = ComponentFactory.getWebPanel();
		valuePanel.setLayout(new VerticalFlowLayout());		

		// The order of the arguments sets the left-to-right order: icon, a 10-pixel gap, captions,
		// another 10-pixel gap, values.
		panel.add(iconPanel, Box.createHorizontalStrut(10), labelPanel, Box.createHorizontalStrut(10), valuePanel);		
		add(panel, BorderLayout.CENTER);
		
		add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
		
	}
	
	/**
	 * Two rows, Message and Time. The time is the current clock time formatted with
	 * Util.formatterTime, not a time carried by the message.
	 */
	private void createInfoMessage(String msg) {
		CirclePanel circle = new CirclePanel(EventLogColors.infoBackground);
		circle.setLayout(new GridBagLayout());
		circle.setPreferredSize(size,  size);
		// A non-opaque panel does not fill its rectangular background, so only the painted disc
		// shows and the corners stay transparent.
		circle.setOpaque(false);

		// With a single component at default weights, GridBagLayout centres it, which puts the
		// label in the middle of the disc.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy=0;
		WebLabel icon = ComponentFactory.getSimpleLabel("INFO");
		icon.setForeground(EventLogColors.infoForeground);
		circle.add(icon, c);

		iconPanel.add(circle, BorderLayout.NORTH);	
		
		labelPanel.add(ComponentFactory.getSimpleLabel("Message:"));
		labelPanel.add(ComponentFactory.getSimpleLabel("Time:"));
		
		
		valuePanel.add(ComponentFactory.getValueLabel(msg));
		valuePanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(new Date())));
		
	}
	
	/**
	 * Same layout as the info entry but with error colours and the text "ERR". It is public, so it
	 * is meant to be called on a panel built with the no-arg constructor. A second call on a
	 * filled panel appends more rows to both columns.
	 */
	public void createErrorMessage(String message) {
		CirclePanel circle = new CirclePanel(EventLogColors.errorOrderBackground);
		circle.setLayout(new GridBagLayout());
		circle.setPreferredSize(size,  size);
		circle.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy=0;
		WebLabel icon = ComponentFactory.getSimpleLabel("ERR");
		icon.setForeground(EventLogColors.errorOrderForeground);
		circle.add(icon, c);

		iconPanel.add(circle, BorderLayout.NORTH);	

		labelPanel.add(ComponentFactory.getSimpleLabel("Message:"));
		labelPanel.add(ComponentFactory.getSimpleLabel("Time:"));
		
		valuePanel.add(ComponentFactory.getValueLabel(message));
		valuePanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(new Date())));
	}
	
	/**
	 * Handles equity and option orders. Foreground and background colours come from EventLogColors
	 * based on the order, and the disc shows the symbol as returned by Util.getStockSymbol.
	 */
	private void createStockOrderMessage(TradeHawkOrder ordr) {
		
		/**
		 * Create Icon and details
		 */
		Color fg = EventLogColors.getColorForeground(ordr);
		Color bg = EventLogColors.getColorBackground(ordr);

		CirclePanel circle = new CirclePanel(bg);
		circle.setLayout(new GridBagLayout());
		circle.setPreferredSize(size,  size);
		circle.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy=0;
		WebLabel icon = ComponentFactory.getSimpleLabel(Util.getStockSymbol(ordr.getEvvetiaOrder().getSymbol()));
		icon.setForeground(fg);
		circle.add(icon, c);

		iconPanel.add(circle, BorderLayout.NORTH);		
		
		// Each caption is wrapped in its own panel. The rows are Order, Type, Status, an optional
		// Reason and Time, and the value rows added below follow the same sequence.
		WebPanel p = ComponentFactory.getWebPanel();
		WebLabel lblMessage = ComponentFactory.getSimpleLabel("Order:");
		p.add(lblMessage);
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		lblMessage = ComponentFactory.getSimpleLabel("Type:");
		p.add(lblMessage);
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		lblMessage = ComponentFactory.getSimpleLabel("Status:  ");
		p.add(lblMessage);
		labelPanel.add(p);		
		
		// The Reason row is added only when the status equals "rejected", ignoring case. The same
		// test further down adds the reason text, so both columns gain a row together.
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			lblMessage = ComponentFactory.getSimpleLabel("Reason:");
			p.add(lblMessage);
			labelPanel.add(p);
		}
		
		p = ComponentFactory.getWebPanel();
		lblMessage = ComponentFactory.getSimpleLabel("Time:");
		p.add(lblMessage);
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			// The side is uppercased with underscores turned into spaces, so "buy_to_open" shows
			// as "BUY TO OPEN". The contains("buy") test runs on the raw side text and picks the
			// positive or negative style.
			WebLabel lblAction = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getSide().toUpperCase().replaceAll("_", " "));
			if(ordr.getEvvetiaOrder().getSide().contains("buy")) {
				lblAction.setStyleId(DefaultStyles.positivedata);
			} else {
				lblAction.setStyleId(DefaultStyles.negativedata);
			}
			lblAction.setHorizontalTextPosition(SwingConstants.LEFT);
			WebLabel lblActionData;
			// Option orders show the contract name derived from the option symbol, and other
			// orders show the plain symbol. In both cases the quantity is cast to double and
			// formatted by Util.fInteger.
			if(ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
				lblActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(((double) ordr.getEvvetiaOrder().getQuantity())) + " " + Util.getContractName(ordr.getEvvetiaOrder().getOptionSymbol()));				
			} else {
				lblActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(((double) ordr.getEvvetiaOrder().getQuantity())) + " " + ordr.getEvvetiaOrder().getSymbol());
			}
		p.add(lblAction, lblActionData);
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			WebLabel lblType = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getType().toUpperCase());
			WebLabel lblPrice;
			// A null price leaves the price label empty, and the joiner below becomes a single
			// space instead of " at ". The row then reads "TYPE DURATION" rather than "TYPE at
			// PRICE DURATION".
			if(ordr.getEvvetiaOrder().getPrice() == null) { 
				lblPrice = ComponentFactory.getValueLabel("");
			} else {
				lblPrice = ComponentFactory.getValueLabel(Util.fDouble(((double) ordr.getEvvetiaOrder().getPrice())));
			}
			WebLabel lblDuration = ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getDuration().toUpperCase());
		p.add(lblType, (ordr.getEvvetiaOrder().getPrice() == null) ? ComponentFactory.getSimpleLabel(" ") : ComponentFactory.getSimpleLabel(" at "), lblPrice, ComponentFactory.getSimpleLabel(" "), lblDuration);
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			// The status row reads as "STATUS with QTY filled at average PRICE", using the
			// executed quantity and the average fill price.
			WebLabel lblOrderStatus = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getStatus().toUpperCase());
			WebLabel lblExecQty = ComponentFactory.getValueLabel(Util.fInteger(((double) ordr.getEvvetiaOrder().getExecQuantity())));
			WebLabel lblAvgFill = ComponentFactory.getValueLabel(Util.fDouble(ordr.getEvvetiaOrder().getAvgFillPrice()));
		p.add(lblOrderStatus, ComponentFactory.getSimpleLabel(" with "), lblExecQty, ComponentFactory.getSimpleLabel(" filled at average "), lblAvgFill);
		valuePanel.add(p);
		
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getReasonDescription()));
			valuePanel.add(p);
		}
		
		// The transaction date is parsed with Util.apiDateFormat and reformatted as a time. On a
		// ParseException the error goes to Util.handleException and no Time value is added.
		try {
			valuePanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(Util.apiDateFormat.parse(ordr.getEvvetiaOrder().getTransactionDate()))));
		} catch (ParseException e2) {
			Util.handleException(e2);
		}
	
	}

	/**
	 * Handles multileg and combo orders, showing one row per leg under a single spread name.
	 */
	private void createSpreadOrderMessage(TradeHawkOrder ordr) {
		/**
		 * Create Icon and details
		 */
		Color fg = EventLogColors.getColorForeground(ordr);
		Color bg = EventLogColors.getColorBackground(ordr);

		CirclePanel circle = new CirclePanel(bg);
		circle.setLayout(new GridBagLayout());
		circle.setPreferredSize(size,  size);
		circle.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy=0;
		WebLabel icon = ComponentFactory.getSimpleLabel(Util.getStockSymbol(ordr.getEvvetiaOrder().getSymbol()));
		icon.setForeground(fg);
		circle.add(icon, c);
		
		iconPanel.add(circle, BorderLayout.NORTH);	
		
		/**
		 * Labels
		 */
		WebPanel p = ComponentFactory.getWebPanel();
		// "Order:" is followed by one blank label per leg, so the caption column grows by as many
		// rows as the leg list added to the value column.
		p.setLayout(new VerticalFlowLayout());
		p.add(ComponentFactory.getSimpleLabel("Order:"));
		for(Leg leg : ordr.getEvvetiaOrder().getLeg()){
			p.add(ComponentFactory.getSimpleLabel(" "));
		}
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Type:"));
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Status:  "));
		labelPanel.add(p);
		
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel("Reason:"));
			labelPanel.add(p);
		}
		
		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Time:"));
		labelPanel.add(p);
		
		
		/**
		 * Values
		 */
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			// The side text set here is replaced on the next line by the name from
			// OSpreadUtils.getName, shown in the thlabel style.
			WebLabel lblAction = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getSide().toUpperCase().replaceAll("_", " "));
			lblAction.setText(OSpreadUtils.getName(ordr));
			lblAction.setStyleId(DefaultStyles.thlabel);
			lblAction.setHorizontalTextPosition(SwingConstants.LEFT);
		p.add(lblAction);
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		p.setBorder(BorderFactory.createEmptyBorder());
		// Each leg becomes its own row containing the side (styled by whether it contains "buy"),
		// the quantity, and the contract name if the leg has an option symbol or the plain symbol
		// otherwise.
		for(Leg leg : ordr.getEvvetiaOrder().getLeg()) {
			WebPanel legPanel = ComponentFactory.getWebPanel();
			legPanel.setLayout(new HorizontalFlowLayout());
			legPanel.setBorder(BorderFactory.createEmptyBorder());
			WebLabel llegAction = ComponentFactory.getValueLabel(leg.getSide().toUpperCase().replaceAll("_", " "));
			if(leg.getSide().contains("buy")) {
				llegAction.setStyleId(DefaultStyles.positivedata);
			} else {
				llegAction.setStyleId(DefaultStyles.negativedata);
			}
			WebLabel llegActionData;
			if(leg.getOptionSymbol() != null) {
				llegActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(Double.valueOf(leg.getQuantity())) + " " + Util.getContractName(leg.getOptionSymbol()));				
			} else {
				llegActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(Double.valueOf(leg.getQuantity())) + " " + leg.getSymbol());
			}			
			legPanel.add(llegAction, llegActionData);
			p.add(legPanel);
		}
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			WebLabel lblType = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getType().toUpperCase());
			WebLabel lblPrice;
			if(ordr.getEvvetiaOrder().getPrice() == null) { 
				lblPrice = ComponentFactory.getValueLabel("");
			} else {
				lblPrice = ComponentFactory.getValueLabel(Util.fDouble(((double) ordr.getEvvetiaOrder().getPrice())));
			}
			WebLabel lblDuration = ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getDuration().toUpperCase());
			
			// For MARKET orders, checked ignoring case, the " at " and price are left out. Every
			// other type includes them, even when the price is null and its label is empty.
			if(ordr.getEvvetiaOrder().getType().equalsIgnoreCase("MARKET")) {
				p.add(lblType, 
					  ComponentFactory.getSimpleLabel(" "), lblDuration);
			} else {
				p.add(lblType, 
					  ComponentFactory.getSimpleLabel(" at "), lblPrice, 
					  ComponentFactory.getSimpleLabel(" "), lblDuration);
			}
			
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			WebLabel lblOrderStatus = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getStatus().toUpperCase());
			WebLabel lblExecQty = ComponentFactory.getValueLabel(Util.fInteger(((double) ordr.getEvvetiaOrder().getExecQuantity())));
			WebLabel lblAvgFill = ComponentFactory.getValueLabel(Util.fDouble(ordr.getEvvetiaOrder().getAvgFillPrice()));
		p.add(lblOrderStatus, ComponentFactory.getSimpleLabel(" with "), lblExecQty, ComponentFactory.getSimpleLabel(" filled at average "), lblAvgFill);
		valuePanel.add(p);
		
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getReasonDescription()));
			valuePanel.add(p);
		}
		
		try {
			valuePanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(Util.apiDateFormat.parse(ordr.getEvvetiaOrder().getTransactionDate()))));
		} catch (ParseException e2) {
			Util.handleException(e2);
		}
	}

	/**
	 * Handles oto, oco and otoco orders. The disc shows the first leg's raw symbol, so the order
	 * must have at least one leg or get(0) throws.
	 */
	private void createOTOOrderMessage(TradeHawkOrder ordr) {
		/**
		 * Create Icon and details
		 */
		Color fg = EventLogColors.getColorForeground(ordr);
		Color bg = EventLogColors.getColorBackground(ordr);

		CirclePanel circle = new CirclePanel(bg);
		circle.setLayout(new GridBagLayout());
		circle.setPreferredSize(size,  size);
		circle.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy=0;
		WebLabel icon = ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getLeg().get(0).getSymbol());
		icon.setForeground(fg);
		circle.add(icon, c);
		
		iconPanel.add(circle, BorderLayout.NORTH);	
		
		/**
		 * Labels
		 */
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		p.add(ComponentFactory.getSimpleLabel("Order:"));
		for(Leg leg : ordr.getEvvetiaOrder().getLeg()){
			p.add(ComponentFactory.getSimpleLabel(" "));
		}
		labelPanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Status:  "));
		labelPanel.add(p);
		
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel("Reason:"));
			labelPanel.add(p);
		}
		
		p = ComponentFactory.getWebPanel();
		p.add(ComponentFactory.getSimpleLabel("Time:"));
		labelPanel.add(p);
		
		
		/**
		 * Values
		 */
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			// The header shows the order class uppercased, for example "OTOCO".
			WebLabel lblAction = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getClass_().toUpperCase());
			lblAction.setStyleId(DefaultStyles.thlabel);
			lblAction.setHorizontalTextPosition(SwingConstants.LEFT);
		p.add(lblAction);
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		p.setBorder(BorderFactory.createEmptyBorder());
		for(Leg leg : ordr.getEvvetiaOrder().getLeg()) {
			WebPanel legPanel = ComponentFactory.getWebPanel();
			legPanel.setLayout(new HorizontalFlowLayout());
			legPanel.setBorder(BorderFactory.createEmptyBorder());
			// The label built from the side is replaced straight away: any side containing "buy"
			// shows as "BUY", and every other side shows as "SELL".
			WebLabel llegAction = ComponentFactory.getValueLabel(leg.getSide().toUpperCase().replaceAll("_", " "));
			if(leg.getSide().contains("buy")) {
				llegAction = ComponentFactory.getValueLabel("BUY");
				llegAction.setStyleId(DefaultStyles.positivedata);
			} else {
				llegAction = ComponentFactory.getValueLabel("SELL");
				llegAction.setStyleId(DefaultStyles.negativedata);
			}
			WebLabel llegActionData;
			if(leg.getOptionSymbol() != null) {
				llegActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(Double.valueOf(leg.getQuantity())) + " " + Util.getContractName(leg.getOptionSymbol()));				
			} else {
				llegActionData = ComponentFactory.getValueLabel(" " + Util.fInteger(Double.valueOf(leg.getQuantity())) + " " + leg.getSymbol());
			}			
			// Each leg row starts with that leg's own status uppercased, giving "STATUS BUY|SELL
			// QTY SYMBOL".
			WebLabel legStatus = ComponentFactory.getValueLabel(leg.getStatus().toUpperCase() + " ");
			legPanel.add(legStatus, llegAction, llegActionData);
			p.add(legPanel);
		}
		valuePanel.add(p);
		
		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
			// Only the overall status is shown here, with no executed quantity or fill price as in
			// the other builders.
			WebLabel lblOrderStatus = ComponentFactory.getValueLabel(ordr.getEvvetiaOrder().getStatus().toUpperCase());
		p.add(lblOrderStatus);
		valuePanel.add(p);
		
		if(ordr.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			p = ComponentFactory.getWebPanel();
			p.add(ComponentFactory.getSimpleLabel(ordr.getEvvetiaOrder().getReasonDescription()));
			valuePanel.add(p);
		}
		
		try {
			valuePanel.add(ComponentFactory.getValueLabel(Util.formatterTime.format(Util.apiDateFormat.parse(ordr.getEvvetiaOrder().getTransactionDate()))));
		} catch (ParseException e2) {
			Util.handleException(e2);
		}
	}
	
	/**
	 * Dispatches on the order class, ignoring case. The three value sets don't overlap, so at most
	 * one builder runs.
	 */
	private void createOrderMessage(TradeHawkOrder ordr) {
		if(ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity") || ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
			createStockOrderMessage(ordr);
		}
		if(ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") || ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
			createSpreadOrderMessage(ordr);
		}
		if(ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("oto") || ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || ordr.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco")) {
			createOTOOrderMessage(ordr);
		}
	}
	
	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return  super.getUI();
	}
	
	 /**
	  * A non-static inner class, so it reads the enclosing panel's size field and the disc always
	  * matches the preferred size set by the builders.
	  */
	 public class CirclePanel extends WebPanel {
		
		/**
		 * Black by default, but the constructor always replaces it with the colour it is given.
		 */
		Color background = new Color(0, 0, 0);
		public CirclePanel(Color bg) {
			this.background = bg;
		}

		/**
		 * The superclass paints first, then an antialiased disc is filled from the origin with
		 * diameter size. Swing paints the children after paintComponent, so the centred label
		 * appears on top of the disc.
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(background);
			Ellipse2D.Double circle = new Ellipse2D.Double(0, 0, size, size);
			g2d.fill(circle);
		}
		
		/**
		 * Returns this disc panel's UI delegate from the superclass getUI.
		 */
		public ComponentUI getUI_2() {
			return  super.getUI();
		}
		
	}
	 
}
