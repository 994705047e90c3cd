package com.evvetia.tradehawk.ordertickets.charttower;
import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

	private boolean isSpread = false;
	private ArrayList<OptionLegRecord> legs;
	private WebLabel spreadPnl;

	private Map<String, Double> spreadLegPrice = new TreeMap<String, Double>();
	private Map<String, WebStyledLabel> spreadLegPriceLabel = new TreeMap<String, WebStyledLabel>();

	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private WebPopOver chartEditPopOver;

	private double lastTrade = 0.0;
	private double bid  = 0.0;
	private double ask  = 0.0;

	private String symbol;

	private ChartPanel buyChartPanel;
	private ChartPanel sellChartPanel;

	private WebComboBox ot;

	private WebComboBox tf;

	private WebSpinner qty;

	private WebLabel pnlLbl;

	private double avgPrice = 0.0;

	private Double position = 0.0;

	private WebCheckBox confirm;

	private void sendSpreadOrder(double price, boolean isMarket) {
		try {
			// commitEdit pushes any typed-but-uncommitted spinner text into its value, so the
			// quantity sent matches what the user sees; a bad entry aborts the order with a
			// notification.
			try {
				qty.commitEdit();
			} catch (Exception ex) {
				ex.printStackTrace();
				NotificationManager.showNotification(null, "Order not send.  Please verify the quantity.", NotificationIcon.error.getIcon());
				return;
			}
			// The sign of the net price sets the spread type: zero is EVEN, negative CREDIT,
			// positive DEBIT. The price itself is sent as its absolute value, so -0.35 goes out as
			// CREDIT 0.35.
			String ordType = "";
			if(isMarket) {
				ordType = "MARKET";
			}
			else {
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

			if(confirm.isSelected()) {
				if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Send order at " + Util.fDouble(price) + " " + ordType + "?") == WebOptionPane.YES_OPTION)) {
					return;
				}
			}

			try {
				// Errors from the send are only printed; the user gets no notification on failure.
				OEvvetiaAPI.sendOrderMultileg(symbol, legs, (String)tf.getSelectedItem(), ordType, Math.abs(price), (Integer)qty.getValue() ,"FALSE");

			} catch(Exception ex) {
				ex.printStackTrace();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void sendOrder(double price, boolean isBuy, boolean isMarket) {

		if(isSpread) {
			sendSpreadOrder(price, isMarket);
			return;
		}

		try {
			try {
				qty.commitEdit();
			} catch (Exception ex) {
				ex.printStackTrace();
				NotificationManager.showNotification(null, "Order not send.  Please verify the quantity.", NotificationIcon.error.getIcon());
				return;
			}

			// Stop-limit orders skip this confirmation because their own confirmation is shown in
			// sendStopLimitOrder once the second price is chosen.
			if(confirm.isSelected() && !((String)ot.getSelectedItem()).equalsIgnoreCase("stop limit")) {
				if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Send " + (isBuy?"Buy ":"Sell ") + String.valueOf(qty.getValue()) + " " + symbol + " at " + (isMarket?"Market":Util.fDouble(price)) + "?") == WebOptionPane.YES_OPTION)) {
					return;
				}
			}

			String priceStr = "";
			String stopPriceStr = "";
			String ordType = "";

			// A stop price of "0.0" is always sent for plain orders; only sendStopLimitOrder
			// passes a real stop price.
			stopPriceStr = "0.0";

			priceStr = Util.fDouble(price);

			ordType = (String)ot.getSelectedItem();

			// AUTO picks the order type from where the clicked price sits against the quote. For
			// example, with ask 10.05 a buy at 10.10 becomes STOP and a buy at 10.00 becomes
			// LIMIT; sells compare against bid the other way round.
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

			if(ordType.equalsIgnoreCase("stop limit")) {
				getStopLimitPrice(price, isBuy);
				return;
			}

			// The equity and option branches are independent checks, so a symbol that is neither
			// sends nothing and gives no notice.
			if(Util.isEquity(symbol)) {
				try {
					OEvvetiaAPI.sendOrderSimple("FALSE", symbol, null, (String)tf.getSelectedItem(), isBuy?getBuyType():getSellType(), String.valueOf(qty.getValue()) ,isMarket?"MARKET":ordType, priceStr, stopPriceStr, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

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

			stopPriceStr = Util.fDouble(stopLimitPrice);

			priceStr = Util.fDouble(price);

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
	 * Opens a popover beside the buy or sell chart so the user can pick the second price of a
	 * stop-limit order; the result arrives through stopLimitSelected.
	 */
	private void getStopLimitPrice(double price, boolean isBuy) {
		chartEditPopOver = new WebPopOver(isBuy?buyChartPanel:sellChartPanel);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new BorderLayout());
		container.add(new ChartZoomed(this, price, 0.1, Util.fDouble(price), chartEditPopOver, isBuy, false, true), BorderLayout.CENTER);
		chartEditPopOver.add(container);
		chartEditPopOver.setCloseOnFocusLoss(true);
		chartEditPopOver.setWindowOpaque(true);
		chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		chartEditPopOver.getRootPane().setOpaque(true);
		chartEditPopOver.show(isBuy?buyChartPanel:sellChartPanel, PopOverDirection.left);
	}

	/**
	 * Buying while short (negative quantity) is a cover; no position or a flat or long one is a
	 * plain buy.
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
	 * Only a long position (quantity above zero) makes a sell a closing sell; flat or short opens
	 * a new short.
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
	 * With no position, or a flat or short one, a sell is a short sale; only a long position gives
	 * a plain sell.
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

	private void cancelOrder(String id, boolean askMe) {
		if(confirm.isSelected() && askMe) {
			if(!(WebOptionPane.showConfirmDialog(ChartTower.this, "Cancel order?") == WebOptionPane.YES_OPTION)) {
				return;
			}
		}

		OEvvetiaAPI.deleteOrder(Util.userSettings.getBrokerInfo().getAccount(), Long.valueOf(id));

	}

	/**
	 * Looks for the id first among top-level open orders for the symbol, then among the legs of
	 * OCO and OTOCO orders. A leg match is changed straight away with the new price as both price
	 * and stop, and without confirmation.
	 */
	private void replaceOrder(String id, double price) {

		TradeHawkOrder order = null;

		final EvvetiaOrderActivities orderManager = Util.orderManager;

		List<TradeHawkOrder> orders  = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(symbol);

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
							OEvvetiaAPI.changeOrder(Util.getAccount(), leg.getId(), leg.getDuration(), leg.getType(), Util.fDouble(price),Util.fDouble(price));
							return;
						}
					}
				} 
			}
		}

		// For a stop order the confirmation quotes the current stop price, otherwise the limit
		// price.
		if(order != null) {
			if(confirm.isSelected()) {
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

			// For stop_limit the new price replaces the stop and the existing limit is kept; for
			// other types the new price replaces the limit and any existing stop is kept.
			if(order.getEvvetiaOrder().getType().contains("stop_limit")) {
				OEvvetiaAPI.changeOrder(Util.getAccount(), id, order.getEvvetiaOrder().getDuration(), 
						order.getEvvetiaOrder().getType(), 
						order.getEvvetiaOrder().getPrice() == null? null:Util.fDouble(order.getEvvetiaOrder().getPrice().doubleValue()),Util.fDouble(price));
			}
			else {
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
	 * Closes the popover before sending, so the confirmation dialog is not raised over it.
	 */
	@Override
	public void stopLimitSelected(double price, double stopLimitPrice, String key, boolean isBuy, boolean isReplace) {
		chartEditPopOver.dispose();
		sendStopLimitOrder(price, stopLimitPrice, isBuy);
	}

	/**
	 * Spread P&L is computed from each leg's mid price against its stored entry price in
	 * spreadLegPrice, times the quantity read from the leg's label. Option legs use a multiplier
	 * of 100. For example, a long 2 at entry 1.00 with mid 1.25 gives 1.25*2*100 - 1.00*2*100 =
	 * 50.
	 */
	private void calculateSpreadPnl() {

		double pnl = 0.0;
		String symbol = "";

		for(OptionLegRecord l: legs) {

			double price = 0;
			int position = 0;
			String tmp = "";

			if(l.optionContract != null) {
				price = (l.optionContract.getBid() + l.optionContract.getAsk()) / 2.0;
				tmp = l.optionContract.getSymbol();
				symbol = l.optionContract.getSymbol();

				// The label text is parsed as the leg quantity; text that is not an integer leaves
				// it at 0, so the leg adds nothing.
				if(spreadLegPriceLabel.containsKey(symbol)) {
					try {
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

			double mult = 1.0;

			if(Util.isOption(symbol)) {
				mult = 100.0;
			}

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

		// The label is updated on the event dispatch thread because this can be called from
		// market-data callbacks.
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
	 * The mark price depends on the user's P&L setting. MARKET uses the bid for a long position
	 * and the ask otherwise, which is the side a close would hit.
	 */
	private void calculatePnl() {
		double price = 0.0;

		PandLCalculationEnum e = Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum();

		if(e == PandLCalculationEnum.LAST_TRADE){
			price = lastTrade;
		}
		else if(e == PandLCalculationEnum.MID_POINT){
			price = (bid + ask)/2.0;
		}
		else if(e == PandLCalculationEnum.MARKET) {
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

		// Long: (mark - avg) * qty * mult. Short or flat: (avg - mark) * |qty| * mult. For
		// example, short 100 shares at avg 50 with mark 49 gives 100.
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
	 * Each record's old line annotations are removed before the current buy and sell lines are
	 * added, so repeated calls do not stack duplicates.
	 */
	private void displayMarkers() {
		ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
		if(data == null) {
			return;
		}
		for(ChartTowerMarkRecord rec : data) {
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

}
