package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.THChart;
import com.evvetia.tradehawk.charts.components.YCrossHairMarker;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

/**
 * Price tower panel with a buy plot and a sell plot. Handles the range and zoom
 * of both plots, the crosshair updates, and the drawing of bid and ask markers.
 */
public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {
	private XYLineAnnotation lastPriceBuyMarkerLine = null;
	private XYLineAnnotation lastPriceSellMarkerLine = null;
	private XYLineAnnotation bidMarkerLine = null;
	private XYTextAnnotation bidMarker = null;
	private XYLineAnnotation askMarkerLine = null;
	private XYTextAnnotation askMarker = null;

	private double bid = 0;
	private double ask = 0;

	// boolean use to toggle zoom.
	private volatile boolean zoomTrade = false;
	private boolean propagateEventsToChart = true;

	private boolean canSincRangeWithChart = false;
	private boolean addCrossHair = false;

	public void updateChartSettings(ChartSettings chartSettings) {
		// Plot and axis changes run on the event dispatch thread, since Swing and JFreeChart
		// components are not updated from other threads here.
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


	public void updateCrossHair(final double y) {
		// The crosshair annotations are attached only once, on the first update after addCrossHair
		// is set. The flag is then cleared so repeated calls do not add duplicates. Values and
		// labels are still updated when the annotations are not attached.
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

	@Override
	public void updateRange(final Range range) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			sellPlot.getRangeAxis().setRange(range);
			buyPlot.getRangeAxis().setRange(range);
		});
	}

	@Override
	public void updateRangeDoNotPropagate(final Range range) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// Propagation is switched off around both setRange calls. Any listener that fires
			// synchronously from setRange then skips syncing back to the chart. The flag is
			// restored inside the same EDT task.
			propagateEventsToChart = false;
			sellPlot.getRangeAxis().setRange(range);
			buyPlot.getRangeAxis().setRange(range);
			// turn on the chart to prop its own events.
			propagateEventsToChart = true;
		});
	}

	public void updateTowerBuyRange(final Range range) {
		boolean oldZoom = zoomTrade;
		// A span of 0.5 or less clears zoomTrade and a wider span sets it. Example: a range of
		// 100.00 to 100.40 (span 0.40) clears it, and 100.00 to 101.00 (span 1.00) sets it. The
		// flag is written on the calling thread before the EDT task reads it, so the task sees the
		// value from the latest call.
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
			buyPlot.getRangeAxis().setRange(range);
			if (!zoomTrade) {
				// Darker green and red backgrounds mark the tighter range (span at most 0.5).
				// Wider spans use the standard background.
				buyPlot.setBackgroundPaint(new Color(0, 30, 0));
				sellPlot.setBackgroundPaint(new Color(30, 0, 0));
			} else {
				buyPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
				sellPlot.setBackgroundPaint(ComponentFactory.colorBackGround);
			}
			// The chart is synced only when this is a chart tower, the chart is set, syncing is
			// enabled and no non-propagating update is running. Dropping the
			// propagateEventsToChart check would let a range pushed from the chart bounce back to
			// it.
			if (isChart && theChart != null && (canSincRangeWithChart && propagateEventsToChart)) {
				theChart.syncRangeWithTower(range);
			}
		});
	}

	public void updateTowerSellRange(Range range) {
		boolean oldZoom = zoomTrade;
		// The same 0.5 threshold as the buy range. Both methods share one zoomTrade flag, so
		// either plot's range decides the background of both plots.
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
			if (isChart && theChart != null && (canSincRangeWithChart && propagateEventsToChart)) {
				theChart.syncRangeWithTower(range);
			}
		});
	}

	/**
	 * A trade update leaves the markers unchanged. They follow only the bid and ask fields.
	 */
	public void updateLastTrade(double trade) {
		// Intentionally does nothing.
	}

	public void updateBidAsk() {
		// update the buyMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			if (lastPriceBuyMarkerLine != null) {
				buyPlot.getRenderer().removeAnnotation(lastPriceBuyMarkerLine);
			}
			if (lastPriceSellMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceSellMarkerLine);
			}
			// The buy plot's grey line is drawn at the ask and the sell plot's at the bid,
			// spanning the current domain bounds. Each call removes the previous line before
			// adding the new one, so at most one line per plot stays attached.
			lastPriceBuyMarkerLine = new XYLineAnnotation(buyPlot.getDomainAxis().getLowerBound(), ask,
					buyPlot.getDomainAxis().getUpperBound(), ask, new BasicStroke(.5f), ComponentFactory.lightGray);
			buyPlot.getRenderer().addAnnotation(lastPriceBuyMarkerLine, Layer.FOREGROUND);
			lastPriceSellMarkerLine = new XYLineAnnotation(sellPlot.getDomainAxis().getLowerBound(), bid,
					sellPlot.getDomainAxis().getUpperBound(), bid, new BasicStroke(.5f), ComponentFactory.lightGray);
			sellPlot.getRenderer().addAnnotation(lastPriceSellMarkerLine);
		});

		// update the bidMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// bidMarkerLine and askMarkerLine are removed when set, but this method never assigns
			// them, so these checks only act on values set elsewhere.
			if (bidMarkerLine != null) {
				buyPlot.getRenderer().removeAnnotation(bidMarkerLine);
			}

			if (bidMarker != null) {
				buyPlot.getRenderer().removeAnnotation(bidMarker);
			}

			// The size label is replaced by Credit or Debit for spreads. A negative bid reads as
			// Credit, and zero or positive reads as Debit.
			String tmp = Util.fLong(bidSize);

			if (isSpread) {
				if (bid < 0) {
					tmp = "Credit";
				} else {
					tmp = "Debit";
				}
			}

			// The bid label is anchored at the domain upper bound with a right anchor, so the text
			// sits inside the right edge of the buy plot.
			bidMarker = new XYTextAnnotation(tmp + " - $" + Util.ffDouble(bid), buyPlot.getDomainAxis().getUpperBound(),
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
					// The rounded box pads the text bounds by 2.5 px on each side, 5 px in total.
					// It is drawn and filled after super.draw, so the text is redrawn on top in
					// black to stay visible over the fill.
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

			// The ask label is anchored at the sell plot's lower domain bound with a left anchor,
			// so the text starts at the left edge. The price comes first here, while the bid label
			// puts the size first.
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
					// The box starts 5 px left of the anchor instead of at the text bounds,
					// because the text is left-anchored there.
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) (anchorX) - 5,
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
	 * In the spread variant every annotation goes on the sell plot, including the line and label
	 * fields the normal variant places on the buy plot. Removal also targets only the sell plot,
	 * so annotations left on the buy plot by updateBidAsk are not removed here.
	 */
	public void updateSpreadBidAsk() {
		// update the buyMarker line.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			if (lastPriceBuyMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceBuyMarkerLine);
			}
			if (lastPriceSellMarkerLine != null) {
				sellPlot.getRenderer().removeAnnotation(lastPriceSellMarkerLine);
			}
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

			if (isSpread) {
				if (bid < 0) {
					tmp = "Credit ";
				} else {
					tmp = "Debit ";
				}
			}

			// The bid is left-anchored at the lower domain bound here, matching the ask label's
			// layout on the same plot, with a green fill instead of red.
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
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) (anchorX) - 5,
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
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) (anchorX) - 5,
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

	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private long bidSize = 0;
	private long askSize = 0;

	private YCrossHairMarker bHair;
	private YCrossHairMarker sHair;
	private THChart theChart;
	private boolean isSpread = false;
	private boolean isChart = false;

}
