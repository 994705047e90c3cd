/*
 * Builds a read-only Swing detail card for one order row, in one of two modes chosen at
 * construction. In leg mode it shows the contract name, a greeks block computed through an OGreeks
 * instance from bid/ask midpoints, and fill and status figures. In spread mode it shows the
 * details header from OrderPanel plus side, status, type, quantity, prices and fills. Both
 * builders use the same frame: a GridBagLayout content panel with a bold title, a separator and
 * nested grid panels, held in a BorderLayout with 20-pixel struts on the west, east and south. The
 * components are built once, in the constructor.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

/**
 * 
 * Displays detailed text info for an order leg or a spread order.
 * 
 */
public class SpreadLegInfoPanel extends WebPanel {
	
	private static final long serialVersionUID = 1L;

	/** Leg Order */
	private Order leg;
	
	/** Enriched leg data */
	OrderRowData legData;
	
	/** Greeks calc obj */
	OGreeks greeks = new OGreeks();

	/** Enriched order data */
	OrderRowData spreadOrder;
	
	/**
	 * Standalone launcher that shows the panel in a frame, in leg mode, with an empty
	 * OrderRowData. User settings are loaded first, then the WebLaF font fields are set and
	 * DefaultSkin is installed, all before the panel is created.
	 */
	public static void main(String[] args) {
		
		Util.userSettings.loadSettings();
		
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        
        WebLookAndFeel.install(DefaultSkin.class);
        
		ComponentFactory.createFrame("Leg Order Info", new SpreadLegInfoPanel(new OrderRowData(), true));
	}
	
	/**
	 * isLeg selects both which fields are filled and which builder runs: leg mode sets legData and
	 * leg and calls init, while spread mode sets spreadOrder and calls initSpreadOrder, leaving
	 * the other mode's fields null. Leg mode needs getOrder().getEvvetiaOrder() to return an
	 * order, since init dereferences leg straight away.
	 */
	public SpreadLegInfoPanel(OrderRowData spreadOrLegData, boolean isLeg) {
		if(isLeg){
			legData = spreadOrLegData;
			leg = spreadOrLegData.getOrder().getEvvetiaOrder();
			init();
		}else{
			 spreadOrder = spreadOrLegData;
			 initSpreadOrder();
		}
	}
	
	/**
	 * Set Order legs data
	 * 
	 * @param spreadOrLegData
	 * @param isLeg
	 */
	public void setOrderLegData(OrderRowData spreadOrLegData, boolean isLeg){
		// Only the stored references change; no components are added or removed here, so labels
		// built by the constructor keep the values they were created with.
		if(isLeg){
			legData = spreadOrLegData;
			leg = spreadOrLegData.getOrder().getEvvetiaOrder();
		}else{
			spreadOrder = spreadOrLegData;
		}
	}
	
	/**
	 * Content grid rows: 0 a 10-pixel strut, 1 the bold header, 2 a 5-pixel strut, 3 a separator,
	 * 4 the details grid, 5 a closing 5-pixel strut.
	 */
	private void initSpreadOrder(){
		
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new GridBagLayout());
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.anchor = GridBagConstraints.WEST;
		c1.gridy = 0;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(10), c1);

		String description = OrderPanel.getDetailsHeader(spreadOrder);

		WebLabel l = ComponentFactory.getTHLabel(description);
		l.setBoldFont();
		c1.gridy = 1;
		c1.gridx = 0;
		content.add(l, c1);

		c1.gridy = 2;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);
		
		
		// The separator fills horizontally across three columns with 10 pixels of internal height.
		// fill and ipady are reset afterwards, but gridwidth stays 3 for every later add that uses
		// c1.
		c1.gridy = 3;
		c1.gridx = 0;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.ipady = 10;      //make this component tall
		c1.gridwidth = 3;
		content.add(new JSeparator(), c1);
		c1.fill = GridBagConstraints.NONE;
		c1.ipady = 0;       //reset to default
		
		c1.gridy = 4;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);
		
		// The details grid uses columns 0 to 7 as label/value pairs split by single-space spacer
		// labels, over three rows: side, status and type; qty, price and stop; filled and avg
		// price.
		WebPanel pkgDetailsPanel = ComponentFactory.getWebPanel();
		pkgDetailsPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		
		createSimpleLabel(pkgDetailsPanel, 0, 0, ComponentFactory.getSimpleLabel("Side: "), c2);
		// Side is uppercased and its underscores become spaces, so "sell_short" is shown as "SELL
		// SHORT".
		createSimpleLabel(pkgDetailsPanel, 1, 0,
							ComponentFactory.getValueLabel(spreadOrder
											.getOrder()
											.getEvvetiaOrder()
											.getSide()
											.toUpperCase()
											.replaceAll("_", " ")),
						c2);
		
		createSimpleLabel(pkgDetailsPanel, 2, 0, ComponentFactory.getSimpleLabel(" "), c2);
		createSimpleLabel(pkgDetailsPanel, 3, 0, ComponentFactory.getSimpleLabel("Status: "), c2);		
		createSimpleLabel(pkgDetailsPanel, 4, 0, ComponentFactory.getValueLabel(spreadOrder.getOrder().getEvvetiaOrder().getStatus().toUpperCase()), c2);
		createSimpleLabel(pkgDetailsPanel, 5, 0, ComponentFactory.getSimpleLabel(" "), c2);
		createSimpleLabel(pkgDetailsPanel, 6, 0, ComponentFactory.getSimpleLabel("Type: "), c2);
		createSimpleLabel(pkgDetailsPanel, 7, 0, ComponentFactory.getValueLabel(spreadOrder.getOrder().getEvvetiaOrder().getType().toUpperCase()), c2);
		
		createSimpleLabel(pkgDetailsPanel, 0, 1, ComponentFactory.getSimpleLabel("Qty: "), c2);
		// The spread quantity is shown as the order holds it.
		createSimpleLabel(pkgDetailsPanel, 1, 1, ComponentFactory.getValueLabel(Util.fInteger(spreadOrder.getOrder().getEvvetiaOrder().getQuantity())),c2);
		createSimpleLabel(pkgDetailsPanel, 2, 1, ComponentFactory.getSimpleLabel(" "), c2);
		// Price and stop cells are added only when the value is non-null, so an order with neither
		// leaves columns 3 to 7 of row 1 empty.
		if(spreadOrder.getOrder().getEvvetiaOrder().getPrice() != null){
			createSimpleLabel(pkgDetailsPanel, 3, 1, ComponentFactory.getSimpleLabel("Price: "), c2);
			createSimpleLabel(pkgDetailsPanel, 4, 1, ComponentFactory.getValueLabel(Util.fDouble(spreadOrder.getOrder().getEvvetiaOrder().getPrice())),c2);
			createSimpleLabel(pkgDetailsPanel, 5, 1, ComponentFactory.getSimpleLabel(" "), c2);
		}
		if(spreadOrder.getOrder().getEvvetiaOrder().getStop_price() != null){
			createSimpleLabel(pkgDetailsPanel, 6, 1, ComponentFactory.getSimpleLabel("Stop Limit: "), c2);
			createSimpleLabel(pkgDetailsPanel, 7, 1, ComponentFactory.getValueLabel(Util.fDouble(spreadOrder.getOrder().getEvvetiaOrder().getStop_price())), c2);			
		}
		
		
		createSimpleLabel(pkgDetailsPanel, 0, 2, ComponentFactory.getSimpleLabel("Filed: "), c2);
		// getLastFillQuantity must be non-null here, since doubleValue is called on it before
		// formatting.
		createSimpleLabel(pkgDetailsPanel, 1, 2, ComponentFactory.getValueLabel(Util.fInteger(spreadOrder.getOrder().getEvvetiaOrder().getLastFillQuantity().doubleValue())),c2);
		createSimpleLabel(pkgDetailsPanel, 2, 2, ComponentFactory.getSimpleLabel(" "), c2);
		
		
		createSimpleLabel(pkgDetailsPanel, 3, 2, ComponentFactory.getSimpleLabel("Avg. Price: "), c2);
		createSimpleLabel(pkgDetailsPanel, 4, 2, ComponentFactory.getValueLabel(Util.fDouble(spreadOrder
									.getOrder()
									.getEvvetiaOrder()
									.getAvgFillPrice())),
							c2);
		createSimpleLabel(pkgDetailsPanel, 5, 2, ComponentFactory.getSimpleLabel(" "), c2);
		
		// pkgDetailsPanel goes into content row 4, the same row as the earlier 5-pixel strut.
		c1.gridy = 4;
		c1.gridx = 0;
		content.add(pkgDetailsPanel, c1);
		
		c1.gridy = 5;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);

		// The 20-pixel struts pad the content on the west, east and south of the outer
		// BorderLayout; north gets no padding.
		add(content, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
		
	}
	
	/**
	 * Places label at column x and row y of the given panel. Only gridx and gridy are written into
	 * the shared c2, so its anchor and other settings carry over, and each call overwrites the
	 * position set by the call before.
	 */
	public void createSimpleLabel(WebPanel pkgDetailsPanel, int x, int y, WebLabel label, GridBagConstraints c2){
		c2.gridy = y;
		c2.gridx = x;
		pkgDetailsPanel.add(label, c2);
	}
	
	/**
	 * Leg layout: a title and separator, then, for option legs only, a greeks grid in row 4, a
	 * strut in row 5 and a second separator in row 6, and in every case a fills/status grid in row
	 * 7.
	 */
	private void init() {
		
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new GridBagLayout());
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.anchor = GridBagConstraints.WEST;
		c1.gridy = 0;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(10), c1);

		

		// Option legs are titled with the contract name that Util derives from the option symbol;
		// a leg with no option symbol uses its plain symbol.
		String legSymbol = leg.getOptionSymbol() == null ? leg.getSymbol()
				: Util.getContractName(leg.getOptionSymbol());

		WebLabel l = ComponentFactory.getTHLabel(legSymbol);
		l.setBoldFont();
		c1.gridy = 1;
		c1.gridx = 0;
		content.add(l, c1);

		c1.gridy = 2;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);
		
		c1.gridy = 3;
		c1.gridx = 0;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.ipady = 10;      //make this component tall
		c1.gridwidth = 3;
		content.add(new JSeparator(), c1);
		c1.fill = GridBagConstraints.NONE;
		c1.ipady = 0;       //reset to default
		
		c1.gridy = 4;
		c1.gridx = 0;
		content.add(Box.createVerticalStrut(5), c1);
		
		// The greeks and implied vol start at zero and are changed and shown only when the leg has
		// an option symbol.
		Double d = 0D;
		Double delta = 0D;

		Double g = 0D;
		Double gamma = 0D;

		Double t = 0D;
		Double theta = 0D;

		Double v = 0D;
		Double vega = 0D;

		Double r = 0D;
		Double rho = 0D;

		Double iVol = 0D;

		// The underlying price is the bid/ask midpoint, e.g. bid 99.80 and ask 100.20 give 100.00.
		// The option price passed below is the same kind of midpoint of the leg's own bid and ask.
		Double currentStockPrice = (legData.getUnderlyingAsk() + legData.getUnderlyingBid())/2;
		
		if (leg.getOptionSymbol() != null) {
			OptionContract c = new OptionContract(leg.getOptionSymbol());

		    // calcImplied runs before calcGreeks on the same contract c, and both calls get the
		    // current wall-clock time in milliseconds. The greeks and ivol are then read back from
		    // c.
		    greeks.calcImplied(c, currentStockPrice, (legData.getAsk() + legData.getBid())/2, System.currentTimeMillis());
			greeks.calcGreeks(c, currentStockPrice, (legData.getAsk() + legData.getBid())/2, System.currentTimeMillis());

			// Each greek is scaled by the leg quantity and then by 100: a delta of 0.45 with a
			// quantity of 3 gives d = 1.35 and a shown delta of 135.
			d = c.getDelta() * leg.getQuantity();
			g = c.getGamma() * leg.getQuantity();

			t = c.getTheta() * leg.getQuantity();

			v = c.getVega() * leg.getQuantity();
			r = c.getRho() * leg.getQuantity();

			delta = d * 100;
			gamma = g * 100;
			vega = v * 100;
			rho = r * 100;
			theta = t * 100;
			
			// iVol is shown as c returns it, without the quantity or 100 scaling.
			iVol = c.getIvol();
			
			// The greeks grid holds two label/value pairs per row in rows 0, 2 and 4: delta and
			// gamma, vega and rho, theta and iVol.
			WebPanel greeksPanel = ComponentFactory.getWebPanel();
			greeksPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints c2 = new GridBagConstraints();
			c2.anchor = GridBagConstraints.WEST;
			
			c2.gridy = 0;
			c2.gridx = 0;
			greeksPanel.add(ComponentFactory.getSimpleLabel("Delta: "), c2);

			c2.gridy = 0;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(delta.doubleValue())), c2);

			c2.gridy = 0;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" Gamma: "), c2);

			c2.gridy = 0;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(gamma.doubleValue())), c2);
			
			c2.gridy = 2;
			c2.gridx = 0;
			greeksPanel.add(ComponentFactory.getSimpleLabel("Vega: "), c2);

			c2.gridy = 2;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(vega.doubleValue())), c2);

			c2.gridy = 2;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" Rho:"), c2);

			c2.gridy = 2;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(rho.doubleValue())), c2);
		
			c2.gridy = 4;
			c2.gridx = 0;
			greeksPanel.add(ComponentFactory.getSimpleLabel("Theta: "), c2);

			c2.gridy = 4;
			c2.gridx = 1;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(theta.doubleValue())), c2);

			c2.gridy = 4;
			c2.gridx = 2;
			greeksPanel.add(ComponentFactory.getSimpleLabel(" iVol: "), c2);

			c2.gridy = 4;
			c2.gridx = 3;
			greeksPanel.add(ComponentFactory.getValueLabel(Util.fDouble(iVol.doubleValue())), c2);

			// The greeks grid goes into content row 4, followed by a strut in row 5 and a
			// separator in row 6 that is set up like the one in row 3.
			c1.gridy = 4;
			c1.gridx = 0;
			content.add(greeksPanel, c1);
			
			c1.gridy = 5;
			c1.gridx = 0;
			content.add(Box.createVerticalStrut(5), c1);
			
			c1.gridy = 6;
			c1.gridx = 0;
			c1.fill = GridBagConstraints.HORIZONTAL;
			c1.ipady = 10;      //make this component tall
			c1.gridwidth = 3;
			content.add(new JSeparator(), c1);
			c1.fill = GridBagConstraints.NONE;
			c1.ipady = 0;       //reset to default

		}

		WebPanel otherDetailsPanel = ComponentFactory.getWebPanel();
		otherDetailsPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		
		c2.gridy = 0;
		c2.gridx = 0;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Filled: "), c2);

		c2.gridy = 0;
		c2.gridx = 1;
		// Exec quantity and average fill price must be non-null, since doubleValue is called on
		// both.
		otherDetailsPanel.add(ComponentFactory.getValueLabel(Util.fInteger(leg.getExecQuantity().doubleValue())), c2);

		c2.gridy = 0;
		c2.gridx = 2;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Avg Price: "), c2);

		c2.gridy = 0;
		c2.gridx = 3;
		otherDetailsPanel.add(ComponentFactory.getValueLabel(Util.fDouble(leg.getAvgFillPrice().doubleValue())), c2);
	
		c2.gridy = 2;
		c2.gridx = 0;
		otherDetailsPanel.add(ComponentFactory.getSimpleLabel("Status: "), c2);

		c2.gridy = 2;
		c2.gridx = 1;
		otherDetailsPanel.add(ComponentFactory.getValueLabel(leg.getStatus()
						.toUpperCase()), c2);

		// Row 7 is used whether or not the greeks rows exist. For a leg without an option symbol,
		// rows 5 and 6 hold nothing and GridBagLayout gives them no height, so the fills grid sits
		// right below the row-4 strut.
		c1.gridy = 7;
		c1.gridx = 0;
		content.add(otherDetailsPanel, c1);
		

		// The outer padding is the same as in the spread layout.
		add(content, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

	}

	/**
	 * Returns the UI delegate from the WebPanel superclass under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
