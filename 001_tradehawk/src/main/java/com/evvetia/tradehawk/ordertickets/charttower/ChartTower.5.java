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
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Field;
import java.text.NumberFormat;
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
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.text.TextUtilities;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {
	private enum ADVANCED_TYPE {
		oco, otoco
	}

	private enum ADANCED_STATE {
		updating, set, off
	}

	private boolean isChart = false;
	private JFreeChart sellChart;
	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private double lastTrade = 0.0;
	private double high = 0.0;
	private double low = 0.0;
	private double close = 0.0;
	private double open = 0.0;
	private boolean overSell = false;
	private ChartPanel sellChartPanel;
	private volatile boolean zoomTrade = false;
	private WebSpinner qty;
	private double avgPrice = 0.0;
	private double vwap = 0.0;

	private ChartPanel createSellChart() {
		sellChart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false,
				false);

		sellPlot = (XYPlot) sellChart.getPlot();
		sellPlot.getDomainAxis().setVisible(false);
		// With the domain fixed to 0..1, x is only a horizontal position inside the tower, and the
		// price is read from the range axis.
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
		// The first chart from ChartFactory is used only to get a configured XYPlot. It is
		// replaced here by a chart wrapping the combined plot, which hosts sellPlot.
		sellChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, sellMainPlot, false);
		sellChart.setBackgroundPaint(ComponentFactory.colorBackGround);
		sellChart.setBorderVisible(false);

		sellChart.addChangeListener(new ChartChangeListener() {

			@Override
			public void chartChanged(ChartChangeEvent event) {
				// Change events can fire while the chart is still being built, before both plots
				// exist.
				if (sellPlot == null || buyPlot == null)
					return;
				// Changing the range axis is the only chart change passed on, and only when the
				// range differs from the last one seen. This keeps the buy side from being updated
				// over and over on every repaint or annotation change.
				if (!sellPlot.getRangeAxis().getRange().equals(lastXRange)) {
					lastXRange = sellPlot.getRangeAxis().getRange();
					updateTowerBuyRange(lastXRange);
				}
			}
		});

		// The range axis draws extra price tags next to its tick labels for the values enabled in
		// the global settings. These are open, close, high/low, VWAP, position price and last
		// trade.
		NumberAxis axis = new NumberAxis() {
			public void drawPriceMarker(Graphics2D g2, double price, int h, int w, Color foreground, Color backGround,
					double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

				ValueTick tick = new NumberTick(TickType.MINOR, price, "Label", TextAnchor.CENTER_RIGHT,
						TextAnchor.BOTTOM_LEFT, 0.0);
				float[] anchorPoint = this.calculateAnchorPoint(tick, cursor, dataArea, edge);

				// The tag box spans from w pixels left of the anchor to 4 pixels right, and h
				// pixels above and below it. With w=35 and h=6 that gives a 39 by 12 pixel area.
				int[] xPoints = { (int) anchorPoint[0] + 4, (int) anchorPoint[0] - w, (int) anchorPoint[0] - w,
						(int) anchorPoint[0] + 4 };
				int[] yPoints = { (int) anchorPoint[1] + h, (int) anchorPoint[1] + h, (int) anchorPoint[1] - h,
						(int) anchorPoint[1] - h };
				Polygon bgShape = new Polygon(xPoints, yPoints, 4);

				g2.setPaint(backGround);

				Shape s = TextUtilities.calculateRotatedStringBounds(Util.ffDouble(price), g2, anchorPoint[0],
						anchorPoint[1], org.jfree.ui.TextAnchor.CENTER_RIGHT, 0.0, org.jfree.ui.TextAnchor.CENTER_RIGHT);

				// The rounded box pads the text bounds by 1 px on the left, 5 px on the right and
				// 2.5 px above and below, so the label does not touch the edge.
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
				AxisState state = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);

				// Tag drawing is wrapped so that a failure while painting tags only prints a
				// trace. The axis state from the normal tick drawing is still returned, so the
				// rest of the chart keeps painting.
				try {
					int w = 35;
					int h = 6;

					if (ChartTowerUtil.getGlobalSettings().isShowOpen()) {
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
					// Last trade is drawn unrounded, while the other tags are rounded to 2
					// decimals before drawing.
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

		sellPlot.setRangeAxis(axis);

		// Zero is not forced into the range, and there is no margin above or below, so the axis
		// spans just the visible price band.
		axis.setAutoRangeIncludesZero(false);
		axis.setUpperMargin(.0);
		axis.setLowerMargin(.0);

		axis.setAxisLinePaint(ComponentFactory.white);
		axis.setLabelPaint(ComponentFactory.white);
		axis.setTickLabelPaint(ComponentFactory.white);
		axis.setAxisLineVisible(false);
		axis.setTickMarksVisible(false);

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

		// On macOS the built-in wheel zoom stays off. Zooming is then done by the wheel listener
		// below, which acts only on unit scrolls, so trackpad scrolling of other kinds is ignored.
		if (!Util.isMac()) {
			subchart1Panel.setMouseWheelEnabled(true);
		}
		subchart1Panel.setDomainZoomable(false);
		subchart1Panel.setRangeZoomable(true);
		// A trigger distance of Integer.MAX_VALUE means a drag never becomes a zoom rectangle, so
		// left drags are left free for panning.
		subchart1Panel.setZoomTriggerDistance(Integer.MAX_VALUE);
		subchart1Panel.setFillZoomRectangle(false);
		subchart1Panel.setZoomOutlinePaint(new Color(0.0f, 0.0f, 0.0f, 0.0f));
		subchart1Panel.setZoomAroundAnchor(true);

		sellPlot.setRangePannable(true);

		// Let a plain drag pan the chart, without a modifier key
		try {
			// ChartPanel has no public setter for the pan modifier, so the private field is set by
			// reflection; with a mask of 0 a plain drag pans. If the field is absent, the error is
			// only printed and panning keeps its default modifier.
			Field mask = ChartPanel.class.getDeclaredField("panMask");
			mask.setAccessible(true);
			mask.set(subchart1Panel, 0);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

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
				JFreeChart chart = (JFreeChart) event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				ValueAxis xAxis = sellPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				// The value computed on the line above is overwritten here; the price actually
				// used comes from getCorrectSellY.
				chartX = getCorrectSellY(event);

				System.out.println(url);

				// Clicks on STOP or LIMIT annotations always open the edit pop-over, whatever the
				// OCO state. TRIGGER annotations open it only while an OCO/OTOCO is set.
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

				// While an advanced order is being placed, the first click fixes its price on the
				// sell side and moves the state to set.
				if (ocoState == ADANCED_STATE.updating) {
					ocoState = ADANCED_STATE.set;
					lastMousePrice = chartX;
					isBuyOco = false;
					return;
				}

				// Once an advanced order is set, any other click is ignored here, so no plain
				// order is sent.
				if (ocoState != ADANCED_STATE.off)
					return;

				if (url != null) {
					// For an annotation URL of the form "prefix:id", only the part after the first
					// colon is kept. A URL with no colon is used whole.
					String[] urls = url.split(":");
					if (urls.length > 1)
						url = urls[1];
					else
						url = urls[0];

					if (event.getEntity() instanceof XYAnnotationEntity) {
						// On an order annotation, a right click cancels that order and a left
						// click opens its editor.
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

				// Without zoom trading, a click sends a sell order right away at the clicked price
				// rounded to 2 decimals. Otherwise a pop-over opens so the price can be refined
				// first.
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
				JFreeChart chart = (JFreeChart) event.getChart();
				XYPlot plot = (XYPlot) chart.getPlot();
				ValueAxis xAxis = sellPlot.getRangeAxis();
				double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);
				chartX = getCorrectSellY(event);

				updateSellMousePrice(chartX);

				// While placing an advanced order, the mouse moves its preview. OCO and OTOCO each
				// have their own update.
				if (ocoState == ADANCED_STATE.updating) {
					lastMousePrice = chartX;

					if (advancedType == ADVANCED_TYPE.oco) {
						updateSellOco(chartX);
					} else
						updateSellOTOco(chartX);

				}
			}

		});
		subchart1Panel.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Any wheel use marks that the user moved the range, so it may be synced with the
				// chart.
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
				// Scrolling up zooms out by 10% and scrolling down zooms in by 10%, anchored at
				// the mouse position.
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
				// The crosshair annotations are removed from both plots while the mouse is over
				// the sell tower.
				if (isChart) {
					buyPlot.removeAnnotation(bHair);
					sellPlot.removeAnnotation(sHair);
				}

			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (mousePriceSellMarker != null)
					sellPlot.removeAnnotation(mousePriceSellMarker);
				if (mousePriceSellMarkerLine != null)
					sellPlot.removeAnnotation(mousePriceSellMarkerLine);
				// On exit, the mouse price markers are cleared and the crosshair is flagged to be
				// added back.
				overSell = false;
				addCrossHair = true;
			}
		});
		return subchart1Panel;
	}

	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;
	private boolean isBuyOco = true;

	private XYTextAnnotation mousePriceSellMarker = null;
	private XYLineAnnotation mousePriceSellMarkerLine = null;
	private Range lastXRange;
	private WebPopOver chartEditPopOver;

	private double lastMousePrice = 0;

	private YCrossHairMarker bHair, sHair;
	private boolean canSincRangeWithChart = false;
	private CombinedDomainXYPlot sellMainPlot;
	private boolean addCrossHair = false;

}
