package com.evvetia.tradehawk.ordertickets.charttower;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.THChart;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {
	private enum ADVANCED_TYPE {
		oco,
		otoco
	};
	
	private enum ADANCED_STATE {
		updating,
		set,
		off
	}
	
	private String key = UUID.randomUUID().toString();
	private XYTextAnnotation mousePriceSellMarker = null;
	private XYLineAnnotation mousePriceSellMarkerLine = null;
	private XYTextAnnotation mousePriceBuyMarker = null;
	private XYLineAnnotation mousePriceBuyMarkerLine = null;
	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private WebPopOver chartEditPopOver;
	private double lastTrade = 0.0;
	private double bid = 0.0;
	private double ask = 0.0;
	private double high = 0.0;
	private double low = 0.0;
	private double close = 0.0;
	private double open = 0.0;
	private long bidSize = 0;
	private long askSize = 0;
	private boolean firstTime = true;
	private String symbol;
	private ConcurrentHashMap<Double, VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<Double, VolumeAtPrice>();
	private volatile boolean zoomTrade = false;
	private WebLabel positionValueLbl;
	private WebLabel avgPriceValueLbl;
	private double avgPrice = 0.0;
	private Double position = 0.0;
	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;
	private WebLabel ocoLimit;
	private WebLabel ocoStop;
	private double lastMousePrice = 0.0;
	private ArrayList<OptionLegRecord> legs;
	private boolean isSpread = false;
	private ChartTowerSettingsRecord settingsRec;
	private boolean isChart = false;
	private THChart theChart;
	private WebButton spreadBidSend;
	private WebButton spreadMidSend;
	private WebButton spreadAskSend;
	
	public void updateSellMousePrice(final double price) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				// The previous marker and line are removed before a new one is built, so only one
				// mouse-price label is ever on this plot.
				if(mousePriceSellMarker != null) {
					sellPlot.removeAnnotation(mousePriceSellMarker);
				}
				if(mousePriceSellMarkerLine != null) {
					sellPlot.removeAnnotation(mousePriceSellMarkerLine);
				}
				
				String str = Util.ffDouble(price);
				// Option prices are quoted per share but a contract covers 100 shares, so PnL for
				// options is scaled by 100.
				double multi = 1.0;
				if(Util.isOption(symbol)) {
					multi = 100.0;
				}
				
				if(ocoState == ADANCED_STATE.updating) {
					if(advancedType == ADVANCED_TYPE.oco) {
						str = str + " (Click to set)";
					}
				}else if(position > 0.0 && ChartTowerUtil.getGlobalSettings().isShowPnl()) {
					str = str + " $" + Util.ffDouble(multi * (position.doubleValue() * Util.round(price, 2) - position.doubleValue() * Util.round(avgPrice, 2)));
				}
				
				// The label is anchored at the domain lower bound, so it sits at the left edge of
				// the sell plot at the mouse price.
				mousePriceSellMarker = new XYTextAnnotation(str, sellPlot.getDomainAxis().getLowerBound(), price) {
					@Override
					public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
						// The base draw runs first, then the rounded box and text are painted over
						// it so the text stays on top of the box.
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
				if(zoomTrade) {
					mousePriceSellMarker.setFont(new Font("Verdana", 0, 10));
				}else {
					mousePriceSellMarker.setFont(new Font("Verdana", 0, 10));
				}
				sellPlot.addAnnotation(mousePriceSellMarker);
				
				// When hosted in a chart, the chart's horizontal crosshair follows the same price.
				if(isChart) {
					theChart.yHair.setValue(price);
					theChart.yHair.setLabel(Util.ffDouble(price));
				}
			}
		});
	}
	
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
					str = "$" + Util.ffDouble(multi * (position.doubleValue() * Util.round(price, 2) - position.doubleValue() * Util.round(avgPrice, 2))) + " " + str;
				}
				
				// The label is anchored at the domain upper bound with a right text anchor, so it
				// reads leftwards from the right edge of the buy plot.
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
					mousePriceBuyMarker.setFont(new Font("Verdana", 0, 10));
				}else {
					mousePriceBuyMarker.setFont(new Font("Verdana", 0, 10));
				}
				buyPlot.addAnnotation(mousePriceBuyMarker);
				
				if(isChart) {
					theChart.yHair.setValue(price);
					theChart.yHair.setLabel(Util.ffDouble(price));
				}
			}
		});
	}
	
	@Override
	public void valueSelected(double value, String key, boolean isBuy, boolean isReplace) {
		// The edit pop-over is disposed before the key is inspected, so every selection closes it,
		// even one that returns early.
		chartEditPopOver.dispose();
		
		// Key checks run in the order STOP, LIMIT, TRIGGER, and the first match wins; a key
		// containing both STOP and LIMIT updates only the stop.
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
		
		// Only a key with none of those words reaches here; on replace the key is passed through,
		// and it may be null.
		if(isReplace) {
			replaceOrder(key, value);
		}else {
			sendOrder(value, isBuy, false);
		}
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		// Events for other symbols are ignored, since one listener may receive the whole stream.
		if(symbol.equalsIgnoreCase(data.getSymbol()) == false) return;
		
		lastTrade = Double.valueOf(data.getLast());
		// A missing size counts as zero shares, so the trade still updates last price and highs
		// and lows.
		final int size = data.getSize() == null ? 0 : Integer.valueOf(data.getSize()).intValue();
		updateLastTrade(lastTrade);
		
		if(data.getHigh() != null) {
			high = Double.valueOf(data.getHigh());
		}
		if(data.getLow() != null) {
			low = Double.valueOf(data.getLow());
		}
		
		if(isSpread == false) {
			calculatePnl();
		}
		
		// Volume tracking stops here when disabled, after price and PnL have already been updated.
		if(ChartTowerUtil.getGlobalSettings().isShowVolume() == false) return;
		
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				VolumeAtPrice v = null;
				// Volume is bucketed by the price rounded to cents, e.g. trades at 4.123 and 4.118
				// both add to the 4.12 bucket.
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
	
	private void onQuoteSpread(OEvvetiaMarketData_Rec data) {
		// A leg matches either by its equity symbol or by its option contract symbol; the equity
		// match continues so one quote never updates a leg twice.
		for(OptionLegRecord rec : legs) {
			if(data.getSymbol().equalsIgnoreCase(rec.equitySymbol)) {
				rec.bid = data.getBid();
				rec.ask = data.getAsk();
				// Mid for each leg is the plain average of bid and ask.
				rec.mid = (rec.bid + rec.ask) / 2.0;
				updateSpreadPrice();
				continue;
			}
			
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
		
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				String bStr = "Credit ";
				String mStr = "Credit ";
				String aStr = "Credit ";
				// The bid and ask used here are this panel's fields, which updateSpreadPrice is
				// expected to hold as net spread prices.
				double mid = (bid + ask) / 2.0;
				
				// A positive net price is labelled Debit, zero Even and negative Credit; the
				// button style follows the same sign.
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
				
				avgPriceValueLbl.setText(Util.fDouble(mid));
			}
		});
	}
	
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		// Spread panels handle every incoming quote through the leg path and return, so the symbol
		// filter below applies only to single-symbol panels.
		if(isSpread) {
			onQuoteSpread(data);
			return;
		}
		
		if(symbol.equalsIgnoreCase(data.getSymbol()) == false) return;
		
		bid = data.getBid();
		ask = data.getAsk();
		bidSize = data.getBidsz();
		askSize = data.getAsksz();
		
		// On the first quote the visible range is centred on the mid, 0.15 either side, e.g. bid
		// 4.00 and ask 4.10 give 3.90 to 4.20.
		if(firstTime) {
			Range r = new Range((bid + ask) / 2.0 - 0.15, (bid + ask) / 2.0 + 0.15);
			updateRange(r);
			lastMousePrice = (bid + ask) / 2.0;
			
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					if(settingsRec != null) {
						// The initial stop is placed above and the limit below the mid by the
						// configured percents, e.g. mid 4.00 with stop 5% and limit 10% gives stop
						// 4.20 and limit 3.60.
						double loss = lastMousePrice + lastMousePrice * (settingsRec.getStopPct() / 100.0);
						double profit = lastMousePrice - lastMousePrice * (settingsRec.getLimitPct() / 100.0);
						ocoLimit.setText(Util.fDouble(profit));
						ocoStop.setText(Util.fDouble(loss));
					}
				}
			});
			// firstTime is cleared only after the range and OCO defaults are seeded, so this setup
			// runs once per panel.
			firstTime = false;
			updateOrders();
		}
		
		// isSpread is always false here because spread quotes returned earlier, so only the else
		// branch runs.
		if(isSpread) {
			updateSpreadBidAsk();
			calculateSpreadPnl();
		}else {
			updateBidAsk();
			calculatePnl();
		}
	}
	
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		// Null summary fields leave the previous values in place rather than resetting them to
		// zero.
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
	
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		// Order messages refresh orders; position messages refresh the position labels, average
		// price and position used for PnL.
		if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER
				|| item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED) {
			updateOrders();
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED) {
			if(isSpread) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						updateSpreadPositionPanel();
					}
				});
				return;
			}
			
			// A position that is missing or has no details is shown as flat, and PnL falls back to
			// zero position and price.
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
						// Cost basis is a total, so dividing by quantity and by 100 for options
						// gives a per-share price, e.g. cost 1250 for 5 contracts gives 2.50.
						avgPriceValueLbl.setText(Util.fDouble(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult));
						avgPrice = TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult;
						// avgPrice and position are written on the event thread, the same thread
						// that reads them for the mouse-price PnL labels.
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
}
