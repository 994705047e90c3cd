package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.charts.components.YCrossHairMarker;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.Range;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

	private ChartPanel buyChartPanel;
	private boolean isChart = false;
	private JFreeChart buyChart;
	private XYTextAnnotation mousePriceBuyMarker = null;
	private XYLineAnnotation mousePriceBuyMarkerLine = null;
	private XYPlot buyPlot;
	private XYPlot sellPlot;


	private Range lastXRange;
	private WebPopOver chartEditPopOver;
	private boolean overBuy = false;

	private volatile boolean zoomTrade = false;
	private WebSpinner qty;

	private enum ADANCED_STATE {
		updating, set, off
	}

	private enum ADVANCED_TYPE {
		oco, otoco
	}

	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;

	private boolean isBuyOco = true;
	private double lastMousePrice = 0;
	private YCrossHairMarker bHair, sHair;
	private boolean canSincRangeWithChart = false;

	private CombinedDomainXYPlot buyMainPlot;

	private boolean addCrossHair = false;
	private ChartPanel subchart1Panel;

	private ChartPanel createBuyChart() {

		buyChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false);

		buyPlot = (XYPlot) buyChart.getPlot();
		buyPlot.getDomainAxis().setVisible(false);
		buyPlot.getDomainAxis().setRange(new Range(0d, 1d));
		buyPlot.setBackgroundPaint(new Color(0, 30, 0));
		buyPlot.setRangeGridlinesVisible(false);
		buyPlot.setDomainGridlinesVisible(false);
		buyPlot.setInsets(RectangleInsets.ZERO_INSETS);
		buyPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);


		// The buy plot is placed in a combined plot whose domain is fixed to 0..1 and hidden, so
		// only the price (range) axis carries meaning; gap, insets and offsets are zero so the
		// data area fills the panel.
		buyMainPlot = new CombinedDomainXYPlot();
		buyMainPlot.getDomainAxis().setVisible(false);
		buyMainPlot.getDomainAxis().setRange(new Range(0d, 1d));
		buyMainPlot.setDomainGridlinesVisible(false);
		buyMainPlot.setInsets(RectangleInsets.ZERO_INSETS);
		buyMainPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		buyMainPlot.setGap(0);
		buyMainPlot.setOutlinePaint(null);

		buyMainPlot.add(buyPlot);
		// This replaces the chart built by the factory, which served only to create buyPlot;
		// listeners must be added to this new instance.
		buyChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, buyMainPlot, false);

		buyChart.setBackgroundPaint(ComponentFactory.colorBackGround);

		buyChart.setBorderVisible(false);

		buyChart.addChangeListener(new ChartChangeListener() {
			@Override
			public void chartChanged(ChartChangeEvent event) {
				// Until both plots exist there is no tower to keep in step, so early change events
				// are ignored.
				if (sellPlot == null || buyPlot == null) {
					return;
				}

				// The check against lastXRange stops a feedback loop, since this listener fires on
				// every chart change, not only on zoom or pan; only a real range change is passed
				// on to the sell tower.
				if (ChartTower.this.buyPlot.getRangeAxis().getRange().equals(lastXRange) == false) {
					lastXRange = ChartTower.this.buyPlot.getRangeAxis().getRange();
					updateTowerSellRange(lastXRange);
					return;
				}
			}
		});

		NumberAxis axis2 = (NumberAxis) buyPlot.getRangeAxis();
		axis2.setVisible(false);


		subchart1Panel = new ChartPanel(buyChart);
		subchart1Panel.setMinimumDrawWidth(0);
		subchart1Panel.setMinimumDrawHeight(0);
		subchart1Panel.setPreferredSize(new Dimension(150, 150));
		buyChartPanel = subchart1Panel;
		subchart1Panel.setMouseZoomable(false);
		// Mac uses its own wheel handler below, so the panel's built-in wheel zoom is enabled only
		// on other platforms.
		if (Util.isMac() == false) {
			subchart1Panel.setMouseWheelEnabled(true);
		}

		subchart1Panel.setDomainZoomable(false);
		subchart1Panel.setRangeZoomable(true);
		// An unreachable trigger distance means a drag never counts as a zoom, so dragging always
		// pans; the zoom outline is made fully transparent as well.
		subchart1Panel.setZoomTriggerDistance(Integer.MAX_VALUE);
		subchart1Panel.setFillZoomRectangle(false);
		subchart1Panel.setZoomOutlinePaint(new Color(0f, 0f, 0f, 0f));
		subchart1Panel.setZoomAroundAnchor(true);

		buyPlot.setRangePannable(true);
		// Clear ChartPanel's private pan modifier mask so a plain drag pans the plot
		try {
			// The pan modifier mask is a private field with no setter, so it is cleared by
			// reflection; if the field name changes, the exception is only printed and panning
			// then needs the library's default modifier key.
			final Field mask = ChartPanel.class.getDeclaredField("panMask");
			mask.setAccessible(true);
			mask.set(subchart1Panel, 0);
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		subchart1Panel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(final ChartMouseEvent event) {
				System.out.println((event.getEntity()));

				try {
					// The quantity spinner is committed first so that a value typed but not
					// confirmed is used by the order that follows.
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

				// This overwrites the value from the axis conversion above, so the price comes
				// only from getCorrectBuyY.
				chartX = getCorrectBuyY(event);

				String url = event.getEntity().getURLText();
				System.out.println((url));
				// The URL text of an entity marks what was clicked; STOP, LIMIT and TRIGGER all
				// open the edit pop-over, but TRIGGER does so only once an advanced order is set.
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
					ocoState = ADANCED_STATE.set;
					lastMousePrice = chartX;
					isBuyOco = true;

					return;
				} else if (ocoState != ADANCED_STATE.off) {
					return;
				}

				if (url != null) {
					// A URL in the form "prefix:id" is reduced to the part after the first colon;
					// without a colon the whole text is kept.
					String[] urls = url.split(":");
					if (urls.length > 1) {
						url = urls[1];
					} else {
						url = urls[0];
					}
					if (event.getEntity() instanceof XYAnnotationEntity) {
						// On an annotation, right click cancels that order and left click opens
						// its editor; any other button does nothing.
						if (SwingUtilities.isRightMouseButton(event.getTrigger())) {

							cancelOrder(url, true);
							return;
						} else if (SwingUtilities.isLeftMouseButton(event.getTrigger())) {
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

				if (SwingUtilities.isRightMouseButton(event.getTrigger())) {
					return;
				}

				// Without zoomTrade a left click sends a buy at the clicked price rounded to 2
				// decimals, e.g. 12.3456 becomes 12.35; with it, a zoomed pop-over opens first.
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
				// While an advanced order is being placed, its price follows the mouse.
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
				// A wheel move or mouse press marks that the user changed the range, which allows
				// it to be synced with the chart.
				canSincRangeWithChart = true;
				if (Util.isMac() == false) {
					return;
				}

				// Only unit scrolls are handled; other scroll types are ignored.
				if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					return;
				}
				int mouseX = e.getX();
				int mouseY = e.getY();

				Point mousePoint = new Point(mouseX, mouseY);

				ChartRenderingInfo chartInfo = subchart1Panel.getChartRenderingInfo();

				Point2D java2DPoint = subchart1Panel.translateScreenToJava2D(mousePoint);

				PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();


				// Each wheel notch scales both axes by 10% around the mouse point: negative
				// rotation zooms out by 1.1, positive zooms in by 0.9.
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
				canSincRangeWithChart = true;
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				overBuy = true;
				// Entering the buy tower removes the crosshair markers from both plots while a
				// chart is shown.
				if (isChart) {
					buyPlot.removeAnnotation(bHair);
					sellPlot.removeAnnotation(sHair);
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				// Leaving the panel removes the mouse price marker and its line and flags the
				// crosshair to be added again.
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

}
