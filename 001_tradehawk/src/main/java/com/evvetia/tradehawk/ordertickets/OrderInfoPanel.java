/*
 * Builds a Swing panel that summarises one symbol's account state: a title with the contract name,
 * the held position and its average price, and a row for each open order with a cancel button. The
 * constructor fills the panel once from TradePositionActivities and EvvetiaOrderActivities
 * lookups, so later position or order changes appear only in a newly built panel. Clicking a
 * cancel button sends the cancel through the broker API for the user's account and then disposes
 * the window holding the panel.
 */
package com.evvetia.tradehawk.ordertickets;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class OrderInfoPanel extends WebPanel {

    /**
     * Symbol whose position and open orders are shown; it stays null when the constructor receives
     * a blank symbol.
     */
    private String symbol; 
    /**
     * Stand-alone launcher that loads user settings, sets a 12-point Verdana font for controls and
     * labels, installs the default skin and opens the panel for a sample symbol in a frame.
     * Settings must be loaded first because init reads the theme name and account from them.
     */
    public static void main(String[] args) {
        Util.userSettings.loadSettings();

        WebLookAndFeel.globalControlFont = new java.awt.Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Order Info", new OrderInfoPanel("AAPL"));
    }
    
    public OrderInfoPanel(String symbol) {

        // A null, empty or whitespace-only symbol returns before init, leaving an empty panel with
        // no style, layout or children.
        if (symbol == null || symbol.trim().length() == 0) {
            return; 
        }
        this.symbol = symbol; 
        init();
    }

    private void init() {
        this.setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new VerticalFlowLayout());

        WebPanel stockInfo = ComponentFactory.getWebPanel();
        // stockInfo only carries the "Open Orders" heading and is added to content just when at
        // least one open order exists.
        stockInfo.setLayout(new HorizontalFlowLayout(10));
        content.add(Box.createVerticalStrut(10));
        
        WebLabel titleLabel = ComponentFactory.getTHLabel(Util.getContractName(symbol)); 
        titleLabel.setBoldFont();
        content.add(titleLabel);
        content.add(Box.createVerticalStrut(5));
        content.add(new JSeparator());
        content.add(Box.createVerticalStrut(5));

        WebPanel positionPanel = ComponentFactory.getWebPanel();
        positionPanel.setLayout(new HorizontalFlowLayout(10));

        if (TradePositionActivities.getAccountPositionBySymbol(symbol) != null) {
            double mult = 1.0;
            // Average price is cost basis divided by quantity, then divided by mult. For example,
            // a cost basis of 1500 over 10 shares shows 150.00, while a symbol longer than seven
            // characters with cost basis 500 and quantity 2 gives 250 / 100 = 2.50.
            if (symbol.length() > 7) {
                mult = 100.0; 
            }
            positionPanel.add(ComponentFactory.getSimpleLabel("Position:"),  ComponentFactory.getValueLabel(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity().doubleValue())), 
                    ComponentFactory.getSimpleLabel("Average Price:"), ComponentFactory.getValueLabel(Util.fDouble((TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis().doubleValue()/TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity().doubleValue())/mult)));
        } else {
            // Without a position, fixed "0" and "0.00" values keep the same row layout as a held
            // position.
            positionPanel.add(ComponentFactory.getSimpleLabel("Position:"),  ComponentFactory.getValueLabel("0"), 
                    ComponentFactory.getSimpleLabel("Average Price:"), ComponentFactory.getValueLabel("0.00"));
        }
        content.add(positionPanel);
        content.add(Box.createVerticalStrut(5));
        content.add(new JSeparator());

        EvvetiaOrderType orderType = EvvetiaOrderType.equity;
        if (Util.isOption(symbol)) {
            orderType = EvvetiaOrderType.multileg; 
        }

        if (EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol).size() > 0) {
            content.add(Box.createVerticalStrut(5));
            stockInfo.add( ComponentFactory.getValueLabel("Open Orders"));
            content.add(stockInfo);
            content.add(Box.createVerticalStrut(5));
        }

        EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol).size();
        for (TradeHawkOrder order : EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol)) {
            WebPanel orderPanel = ComponentFactory.getWebPanel();
            orderPanel.setLayout(new HorizontalFlowLayout());
            ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
            WebButton cancelButton = new WebButton();
            cancelButton.setStyleId(DefaultStyles.header_panelbutton);
            cancelButton.setIcon(icon);
            // The order id travels in the action command, so the listener can cancel the order
            // without keeping a reference to it.
            cancelButton.setActionCommand(String.valueOf(order.getEvvetiaOrder().getId()));
            	cancelButton.addActionListener(new ActionListener() {
            		@Override
            		public void actionPerformed(ActionEvent e) {
                            	// After the cancel request, the enclosing window is closed; the
                            	// panel must sit inside a window at click time for
                            	// getWindowAncestor to find one.
                            	OEvvetiaAPI.cancelOrder(Util.userSettings.brokerInfo.getAccount(), e.getActionCommand());
                            	
                            	// SHUT DOWN THIS WINDOW.
                            SwingUtilities.getWindowAncestor(OrderInfoPanel.this).dispose();	
            		}
            	});
            // A missing quantity or price shows as an empty label instead of a number, while side,
            // duration and class are shown as returned by the order.
            orderPanel.add(cancelButton, Box.createHorizontalStrut(5), 
            		ComponentFactory.getSimpleLabel(order.getEvvetiaOrder().getSide()), Box.createHorizontalStrut(5),
            		ComponentFactory.getValueLabel(order.getEvvetiaOrder().getQuantity() == null ? "" : Util.fInteger(order.getEvvetiaOrder().getQuantity().doubleValue())), Box.createHorizontalStrut(5), 
            		ComponentFactory.getSimpleLabel("at"), Box.createHorizontalStrut(5),
            		ComponentFactory.getValueLabel(order.getEvvetiaOrder().getPrice() == null ? "" : Util.fDouble(order.getEvvetiaOrder().getPrice().doubleValue())), Box.createHorizontalStrut(5),
            		ComponentFactory.getSimpleLabel(order.getEvvetiaOrder().getDuration()), Box.createHorizontalStrut(5),
            		ComponentFactory.getTHLabel(order.getEvvetiaOrder().getClass_()));
            content.add(orderPanel);

        }
        add(content, BorderLayout.CENTER);
        // Struts of 20 pixels pad the west, east and south sides of the content; the north side
        // has no padding.
        add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        add(Box.createHorizontalStrut(20), BorderLayout.EAST);
        add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
    }

    /**
     * Exposes the superclass UI delegate under a separate name by delegating to getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }

}
