/*
 * Builds a JFreeChart XY line chart of position results inside a Swing panel, with the underlying
 * price on the x axis and P&L or a Greek on the y axis, and manages the overlays drawn on it.
 * These overlays are break-even bands with probabilities, user price markers, strike labels, a
 * legend, crosshairs and a draggable marker. One shared XYSeriesCollection is cleared and refilled
 * by each dataset method, so the chart redraws without getting a new dataset. Most methods
 * dereference plot and lineChart, which only createChartPanel or createMonteChartPanel assign. The
 * price, iVol and days fields feed a lognormal probability used by the band labels and the mouse
 * pointers.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MovingMarker;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.special.Erf;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.labels.CrosshairLabelGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PNLChartWithGroups {
    /**
     * The single dataset given to the chart. Every dataset-building method calls removeAllSeries
     * on it and adds new series, so the plot always shows whatever this collection holds at that
     * moment.
     */
    private XYSeriesCollection collection = new XYSeriesCollection();
    private XYPlot plot;
    private JFreeChart lineChart;
    private ArrayList<XYTextAnnotation> expirationAnottaions = new ArrayList<>();
    /**
     * Break-even lines, price labels, shaded boxes and probability labels. Boxes go to the
     * renderer and the others go to the plot, so every cleanup removes each entry from both places
     * before clearing the list.
     */
    private ArrayList<XYAnnotation> pnlAnontations = new ArrayList<>();
    /**
     * Vertical dashed lines for user markers. Each line has a partner text label in
     * userAnnotations carrying the same "type:key" URL, which lets the click handler and
     * updateLastTradeMarker pair them up.
     */
    private ArrayList<XYAnnotation> userMarkers = new ArrayList<>();
    private ArrayList<XYTextAnnotation> userAnnotations = new ArrayList<>();
    /**
     * xCrosshair follows the mouse x value. yCrosshair follows series 0 and yCrosshair2 follows
     * series 1 when a second series exists.
     */
    private Crosshair xCrosshair;
    private Crosshair yCrosshair;
    private Crosshair yCrosshair2;
    /**
     * One range crosshair per group, at most six, used instead of yCrosshair/yCrosshair2 when more
     * than one group is charted.
     */
    private ArrayList<Crosshair> groupCroshairs = new ArrayList<>();
    /**
     * price, iVol and days are the spot price, volatility as a fraction and days to the second
     * date. They are inputs to getProbability and to the standard-deviation marker positions.
     */
    private double price = 0.0;
    private double iVol = 0.0;
    private double days = 0.0;
    private XYLineAnnotation stockLine;
    private XYTextAnnotation stockPrice;
    private XYTextAnnotation mcProfitProb;
    private Date secondDate;
    /**
     * createChartPanel replaces this instance with a new overlay, and that new overlay is the one
     * attached to the chart panel.
     */
    private CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
    private boolean showStrikeChart = false;
    private OptionSeries optionSeries;
    private ArrayList<WhatIfPositionRecord> positions;
    private ArrayList<XYTextAnnotation> strikeMarkers = new ArrayList<>();
    private String panelKey;
    private ArrayList<Object> trades;
    /**
     * Marker shown while a user price marker is being dragged. Its readyToMove flag is the drag
     * state that the click and move handlers test.
     */
    private MovingMarker movingMarker = new MovingMarker(0.0);

    private ArrayList<WhatIfMarkerRecord> markerdata;

    /**
     * 0 shows no pointer labels, 1 shows only the P&L label, and any other value shows price, P&L
     * and the two probability pointers.
     */
    private int crossHairMode = 2;
    /**
     * 1 is top-left, 2 top-right, 3 bottom-left and 4 bottom-right; see updateLegent.
     */
    private int legentLocation = 4;
    private boolean isLegentVisible = true;
    /**
     * The legend annotation currently on the plot, kept so the next updateLegent call can remove
     * it first.
     */
    private XYTitleAnnotation ta = null;

    /**
     * Set by createDataset when more than one group result is charted. It switches the mouse
     * handler to per-group crosshairs.
     */
    private boolean groupCrosshairMode = false;
    /**
     * Index of the last group whose panel reports isSelected. It picks the series whose P&L the
     * mouse label shows in group mode.
     */
    private int selectedGroupNdx = 0;

    private Object markerUpdateLock = new Object();

    public PNLChartWithGroups() {

    }

    /**
     * The lists are stored as given and shared with the caller. The click handler later edits
     * WhatIfMarkerRecord values inside markerdata in place, so the caller sees the change.
     */
    public PNLChartWithGroups(boolean showStrikeChart, ArrayList<WhatIfPositionRecord> positions, ArrayList<Object> trades, String panelKey, ArrayList<WhatIfMarkerRecord> markerdata) {
        this.showStrikeChart = showStrikeChart;
        this.optionSeries = optionSeries;
        this.positions = positions;
        this.panelKey = panelKey;
        this.trades = trades;
        this.markerdata = markerdata;
    }

    public void setOptionSeries(OptionSeries optionSeries) {
        this.optionSeries = optionSeries;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getiVol() {
        return iVol;
    }

    public void setiVol(double iVol) {
        this.iVol = iVol;
    }

    /**
     * Removes the previous strike labels from the plot, then adds one label per position of type
     * 1. Each label is placed at the contract strike on the x axis and at the current top of the
     * range axis. The URL is set to the contract symbol, so the chart entity for a label carries
     * that text.
     */
    private void createStrikeMarkers() {
        // remove all from the list
        for (XYTextAnnotation x : strikeMarkers) {
            plot.removeAnnotation(x);
        }
        // add a strike label for each position of type 1
        for (WhatIfPositionRecord rec : positions ) {
            // Positions of any other type get no strike label.
            if (rec.getPositionType() != 1) {
                continue;
            }
            Font font = new Font("SansSerif", Font.PLAIN, 12);
            XYTextAnnotation annotation = new XYTextAnnotation(Util.fDouble(rec.getContract().getStrike()), rec.getContract().getStrike(), plot.getRangeAxis().getUpperBound());
            annotation.setFont(font);
            annotation.setTextAnchor(TextAnchor.TOP_CENTER);
            annotation.setBackgroundPaint(ComponentFactory.colorGreen);
            annotation.setPaint(ComponentFactory.white);
            annotation.setURL(rec.getContract().getSymbol());
            strikeMarkers.add(annotation);
            plot.addAnnotation(annotation);
        }
   }

    /**
     * Charts Monte Carlo paths. Each inner list becomes one series, whose x values are the step
     * indexes 0, 1, 2, … and whose y values are the list entries. The series are keyed "1", "2", …
     * by path number. A summary label with the profit probability and average P&L is then placed
     * at the top left. Returns the shared collection.
     */
    public XYDataset createMontecarloDataset(ArrayList<ArrayList<Double>> data, double prob, double avgPnl) {

        // clear pnl line indicators
        for (XYAnnotation a : pnlAnontations) {
            plot.removeAnnotation(a);
            plot.getRenderer().removeAnnotation(a);
        }
        pnlAnontations.clear();

        // clear expiration lines
        for (XYTextAnnotation a : expirationAnottaions) {
            plot.removeAnnotation(a);
        }

        // delete stock line
        if (stockLine!=null) plot.removeAnnotation(stockLine);
        if (stockPrice!=null) plot.removeAnnotation(stockPrice);
        if (mcProfitProb!=null) plot.removeAnnotation(mcProfitProb);





        // exit if data is empty
        if (data.isEmpty()) return collection;
        collection.removeAllSeries();
        int x = 0;
        for (ArrayList<Double> l : data) {
            x++;
            // Series
            int count = 0;
            XYSeries series1 = new XYSeries(Util.fInteger(x));
            for (Double d : l) {
                series1.add(count, d);
                count++;
            }
            collection.addSeries(series1);
        }


        XYSplineRenderer renderer1 = new XYSplineRenderer();
        // plot.getSeriesCount reflects the paths just added because the plot's dataset is this
        // same collection. Every path gets the same colour and no point shapes.
        for(int i = 0;i < plot.getSeriesCount();i++){
            renderer1.setSeriesShapesVisible(i, false);
            renderer1.setSeriesPaint(i, ComponentFactory.colorWhatIfMonteCarlo);
        }

        plot.setRenderer(renderer1);

         // The probability arrives as a fraction and is multiplied by 100. For example, prob 0.625
         // is shown as 62.5 via Util.fDouble, followed by the average P&L. The label sits at x = 1
         // on the top edge of the range axis.
         mcProfitProb = new XYTextAnnotation("Probability of profit %" +Util.fDouble(prob*100) + " Average P&L " + Util.ffDouble(avgPnl) , 1,plot.getRangeAxis().getUpperBound());
        mcProfitProb.setPaint(ComponentFactory.white);
        mcProfitProb.setTextAnchor(TextAnchor.TOP_LEFT);
        mcProfitProb.setFont(new Font("SansSerif", Font.PLAIN, 14));

        plot.addAnnotation(mcProfitProb);

        lineChart.fireChartChanged();

        return collection;

    }

    /**
     * Rebuilds the collection from one result map per group. In each map, an expiration date maps
     * to underlying prices, and each price maps to a PositionResult. With one group, it adds a
     * series for each expiration matching d1 and/or d2. With several groups, it adds only the d2
     * series of each group, keyed by the group description. It also resets the renderer, zero
     * baseline, range crosshairs and legend to match, and returns the shared collection.
     */
    public XYDataset createDataset(ArrayList<GroupPositionPanel> groups,  ArrayList<TreeMap<Date, Map<Double, PositionResult>>> groupResults, ChartMode mode, Date d1, Date d2, boolean showD1, boolean showD2) {
        collection.removeAllSeries();
    for (int ndx = 0; ndx < groupResults.size();ndx++ ) {
        // If several groups are selected, the last one in list order wins.
        if (groups.get(ndx).isSelected()) {
            selectedGroupNdx = ndx;
        }

        TreeMap<Date, Map<Double, PositionResult>> data = groupResults.get(ndx);
        // A null second date falls back to the first, so both flags then select the same
        // expiration.
        if (d2 == null)
            d2 = d1;

        // remove user markers
        clearUserMarkers();

        // clear pnl line indicators
        for (XYAnnotation a : pnlAnontations) {
            plot.removeAnnotation(a);
            plot.getRenderer().removeAnnotation(a);
        }
        pnlAnontations.clear();

        // save second days
        secondDate = d2;
        // Whole and fractional days from now to d2. For example, d2 exactly 36 hours ahead gives
        // 1.5. A past date gives a negative value, which is clamped to 0.
        days = (d2.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24.0);
        if (days < 0.0) days = 0.0;

        // exit if data is empty
        if (data.isEmpty()) return collection;
        // renderer
            XYLineAndShapeRenderer r1 = new XYLineAndShapeRenderer();

        groupCrosshairMode = false;
            // Group mode forces the d2-only view. Each of the first six groups gets its own colour
            // from whatIfGroupColors and a 3-pixel stroke; any further series use the default
            // paint.
            if (groupResults.size() > 1) {
                groupCrosshairMode = true;
                showD1 = false;
                showD2 = true;
                r1.setDefaultShapesVisible(false);
                r1.setDefaultPaint(ComponentFactory.colorTHColor);
                for (int i = 0;i<groupResults.size() && i < 6;i++) {
                        r1.setSeriesPaint(i, ComponentFactory.whatIfGroupColors.get(i));
                        r1.setSeriesStroke(i, new BasicStroke(3.0f));
                }

            } else if (showD1 && showD2) {
            r1 = new XYLineAndShapeRenderer();
            r1.setSeriesPaint(0, ComponentFactory.colorGreenWhatIfChart);
            r1.setSeriesStroke(0, new BasicStroke(1.0f));
            r1.setSeriesPaint(1, ComponentFactory.colorTHColor);
            r1.setSeriesStroke(1, new BasicStroke(2.0f));
        } else {
            // Single-date view. Each point is coloured by the sign of its y value in the plot's
            // primary dataset: 0 and above is green, below 0 is red.
            r1 = new XYLineAndShapeRenderer() {
                @Override
                // green for non-negative values, red otherwise
                public Paint getItemPaint(int series, int item) {

                    XYDataset dataset = getPlot().getDataset();
                    double value = dataset.getYValue(series, item);
                    if (value >= 0.0) {
                        return ComponentFactory.colorGreenWhatIfChart;
                    } else {
                        return ComponentFactory.colorRedWhatIfChart;
                    }
                }
            };
            r1.setSeriesStroke(1, new BasicStroke(1.0f));
        }

        // Point shapes are hidden for the first two series. In group mode, the default-shapes
        // setting above already covers the rest.
        r1.setSeriesShapesVisible(1, false);
        r1.setSeriesShapesVisible(0, false);

        plot.setRenderer(r1);


        for (Map.Entry<Date, Map<Double, PositionResult>> exp : data.entrySet()) {
            // isSameDay compares calendar days only, so a result stamped at any time on d1 or d2
            // matches.
            if ((showD1 && isSameDay(exp.getKey(), d1)) || (showD2 && isSameDay(exp.getKey(), d2))) {

                // In single-group mode the series key is the date's toString text. In group mode
                // it is the group description.
                String n1 = exp.getKey().toString();
                if (groupResults.size() > 1) {
                    n1 = groups.get(ndx).getDescription();
                }

                XYSeries series1 = new XYSeries(n1);

                // series 1
                for (Map.Entry<Double, PositionResult> r : exp.getValue().entrySet()) {
                    PositionResult rec = r.getValue();
                    // ChartMode picks which PositionResult field becomes y; x is always the
                    // underlying price key. A mode not listed leaves the series empty.
                    if (mode == ChartMode.THEO) {
                        series1.add(r.getKey().doubleValue(), rec.getTheo());
                    } else if (mode == ChartMode.DELTA) {
                        series1.add(r.getKey().doubleValue(), rec.getDelta());
                    } else if (mode == ChartMode.GAMMA) {
                        series1.add(r.getKey().doubleValue(), rec.getGamma());
                    } else if (mode == ChartMode.VEGA) {
                        series1.add(r.getKey().doubleValue(), rec.getVegga());
                    } else if (mode == ChartMode.THETA) {
                        series1.add(r.getKey().doubleValue(), rec.getTheta());
                    } else if (mode == ChartMode.RHO) {
                        series1.add(r.getKey().doubleValue(), rec.getRho());
                    } else if (mode == ChartMode.PNL) {
                        series1.add(r.getKey().doubleValue(), rec.getPnl());
                    }

                }
                // Any exception from addSeries, such as one for a duplicate series key, is
                // swallowed, so that series is simply left off the chart.
                try {
                        collection.addSeries(series1);
                    } catch ( Exception e1) {}
            }
        }
            // draw zero line
        float[] dash = {5.0f};
        // Dashed horizontal line at y = 0 so the sign of the curve can be read at a glance.
        plot.setRangeZeroBaselineStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
        plot.setRangeZeroBaselineVisible(true);
        plot.setRangeZeroBaselinePaint(ComponentFactory.lightGray);

        // fire chart change
        lineChart.fireChartChanged();


        // crosshairs
        // removes range crosshairs
        if (groupResults.size() > 1) {
            crosshairOverlay.removeRangeCrosshair(yCrosshair2);
            crosshairOverlay.removeRangeCrosshair(yCrosshair);
            for (Crosshair c : groupCroshairs) {
                crosshairOverlay.removeRangeCrosshair(c);
            }
            groupCroshairs.clear();
            for (int i = 0; i < groupResults.size() && i < 6; i++) {
                Crosshair c = new Crosshair(Double.NaN, ComponentFactory.whatIfGroupColors.get(i), new java.awt.BasicStroke(0.5f));
                groupCroshairs.add(c);
                c.setLabelVisible(true);
                c.setLabelPaint(ComponentFactory.white);
                c.setLabelBackgroundPaint(ComponentFactory.whatIfGroupColors.get(i));
                c.setLabelOutlineVisible(true);

                // Label text is black for the first group colour and white for the others; the
                // label background uses the group colour.
                if (i==0) {
                c.setLabelPaint(ComponentFactory.black);
                } else {
                    c.setLabelPaint(ComponentFactory.white);

                }

                // borders
                c.setLabelOutlinePaint(ComponentFactory.whatIfGroupColors.get(i));
                c.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

                c.setLabelGenerator(new CrosshairLabelGenerator() {
                    @Override
                    public String generateLabel(Crosshair crosshair) {
                        if (crosshair != null) {
                            return Util.fDouble(crosshair.getValue());
                        }
                        return null;
                    }
                });
                crosshairOverlay.addRangeCrosshair(c);
            }
        }
        else {
            for (Crosshair c : groupCroshairs) {
                crosshairOverlay.removeRangeCrosshair(c);
            }
            groupCroshairs.clear();

            // With two series, both y crosshairs are removed and re-added in the order yCrosshair
            // then yCrosshair2. With one series, only yCrosshair2 is removed, because there is no
            // series 1 for it to follow.
            if (collection.getSeriesCount() > 1) {
                crosshairOverlay.removeRangeCrosshair(yCrosshair2);
                crosshairOverlay.removeRangeCrosshair(yCrosshair);
                // now add it again to refresh order
                crosshairOverlay.addRangeCrosshair(yCrosshair);
                crosshairOverlay.addRangeCrosshair(yCrosshair2);
            } else {
                crosshairOverlay.removeRangeCrosshair(yCrosshair2);
            }

        }
        crosshairOverlay.fireOverlayChanged();
        // Rebuilds the legend so it lists the series just added.
        updateLegent();
}
        return collection;
    }

/**
 * Replaces all user marker lines and labels with new ones for every record that is on. Types 0 and
 * 2 hold a price directly. Any other type holds a number of standard deviations, which is
 * converted to a price with the current price, iVol and days. Each line and label pair gets a
 * "type:key" URL, used by the click handler and updateLastTradeMarker.
 */
public void updateUserMarkers(ArrayList<WhatIfMarkerRecord> data) {
       // clearUserMarkers only removes the annotations from the plot, so the two lists are cleared
       // here as well.
       clearUserMarkers();
    userMarkers.clear();
    userAnnotations.clear();

    for (WhatIfMarkerRecord m : data) {
        if (!m.isOn()) {
            continue;
        }

        double result = 0.0;

        if (m.getRecordType() == 0 || m.getRecordType() == 2) {
            result = m.getValue();
        } else {
            // the value is a number of standard deviations from the forward price
            double forwardPrice = price*Math.exp(0.01*(days/365.0));
            result = forwardPrice*Math.exp((m.getValue()*iVol*Math.sqrt(days/365.0)));
        }
        // Label background by type: colorTHColor for 0, green for 2 (with white text, set below)
        // and light gray for the rest.
        Color backGround = ComponentFactory.lightGray;
        if (m.getRecordType() == 0) {
            backGround = ComponentFactory.colorTHColor;
        } else if (m.getRecordType() == 2) {
            backGround = ComponentFactory.colorGreen;
        }
        // user line
        float[] dash = {5.0f};
        // The line spans the range axis bounds as they are now. It does not follow later changes
        // to the axis range until markers are rebuilt.
        XYLineAnnotation userLine = new XYLineAnnotation(result, plot.getRangeAxis().getLowerBound(), result, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.lightGray);
        userLine.setURL(m.getRecordType() + ":" + m.getKey());
        plot.addAnnotation(userLine);

        // add value
        XYTextAnnotation value = new XYTextAnnotation(m.getDescription() + " " + Util.ffDouble(result), result, plot.getRangeAxis().getUpperBound());
        value.setPaint(ComponentFactory.black);
        if (m.getRecordType() == 2) {
            value.setPaint(ComponentFactory.white);
        }

        value.setBackgroundPaint(backGround);
        value.setTextAnchor(TextAnchor.TOP_RIGHT);
        value.setFont(new Font("SansSerif", Font.PLAIN, 14));
        value.setURL(m.getRecordType() + ":" + m.getKey());
        plot.addAnnotation(value);

        userMarkers.add(userLine);
        userAnnotations.add(value);

       }

    }

    public void updateLegent() {
        updateLegent(legentLocation);

    }

    /**
     * Removes the current legend annotation, then builds a new LegendTitle from the plot's series.
     * It is placed inside the data area at the corner chosen by x, using 0.02/0.98 fractions of
     * the area as the anchor point. When the legend is hidden it returns right after the removal,
     * without storing x.
     */
    public void updateLegent(int x) {
        if (ta !=null) {
            plot.removeAnnotation(ta);
        }

        if (!isLegentVisible) return;

        legentLocation = x;
        LegendTitle lt = new LegendTitle(plot);
        lt.setItemFont(new Font("Serif", Font.PLAIN, 12));

        lt.setBackgroundPaint(ComponentFactory.colorBackGround);
        lt.setFrame(new BlockBorder(ComponentFactory.colorBackGround));
        lt.setPosition(RectangleEdge.BOTTOM);
        lt.setItemPaint(ComponentFactory.white);

        // create

        if (legentLocation == 1) {
            ta = new XYTitleAnnotation(0.02, 0.98, lt,
                    RectangleAnchor.TOP_LEFT);
        } else if (legentLocation == 2) {
            ta = new XYTitleAnnotation(0.98, 0.98, lt,
                    RectangleAnchor.TOP_RIGHT);
        } else if (legentLocation == 3) {
            ta = new XYTitleAnnotation(0.02, 0.02, lt,
                    RectangleAnchor.BOTTOM_LEFT);
        } else if (legentLocation == 4) {
            ta = new XYTitleAnnotation(0.98, 0.02, lt,
                    RectangleAnchor.BOTTOM_RIGHT);
        }

        // Caps the legend at 48% of the data area width so it cannot cover more than about half
        // the chart.
        ta.setMaxWidth(0.48);
        plot.addAnnotation(ta);
    }

        /**
         * Runs on the Swing event thread. For each active record of type 2, it moves that record's
         * dashed line and label to the trade price. It finds the existing pair by the "2" prefix
         * of their URL and replaces both annotations. Exceptions are printed, not thrown.
         */
        public void updateLastTradeMarker(double trade, ArrayList<WhatIfMarkerRecord> data) {
        CoreSwingUtils.invokeLater(() -> {
            try {


            for (WhatIfMarkerRecord m : data) {
                if (!m.isOn()) {
                    continue;
                }
                if (m.getRecordType() != 2) {
                    continue;
                }

                XYLineAnnotation al = null;

                // remove previous line and marker
                for (XYAnnotation a : userMarkers) {
                    // Splitting "2:key" on ':' gives "2" as the first element. If several type-2
                    // lines exist, the last one in the list is chosen.
                    String[] tmp = ((XYLineAnnotation) a).getURL().split(":");
                    if (tmp[0].equalsIgnoreCase("2")) {
                        al = (XYLineAnnotation) a;
                    }
                }

                XYTextAnnotation at = null;
                for (XYAnnotation a : userAnnotations) {
                    String[] tmp = ((XYTextAnnotation) a).getURL().split(":");
                    if (tmp[0].equalsIgnoreCase("2")) {
                        at = (XYTextAnnotation) a;
                    }
                }

                // With no existing type-2 line, this return ends the whole runnable, so no later
                // record is processed.
                if (al == null) {
                    return;
                }


                // The old pair is removed from both the plot and the tracking lists before the new
                // pair is added, so each list keeps one entry per type-2 marker.
                plot.removeAnnotation(al);
                plot.removeAnnotation(at);
                userMarkers.remove(al);
                userAnnotations.remove(at);


                // user line
                float[] dash = {5.0f};
                XYLineAnnotation userLine = new XYLineAnnotation(trade, plot.getRangeAxis().getLowerBound(), trade, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.lightGray);
                userLine.setURL(m.getRecordType() + ":" + m.getKey());
                plot.addAnnotation(userLine);

                // add value
                XYTextAnnotation value = new XYTextAnnotation(m.getDescription() + " " + Util.ffDouble(trade), trade, plot.getRangeAxis().getUpperBound());
                value.setPaint(ComponentFactory.white);
                value.setBackgroundPaint(ComponentFactory.colorGreen);
                value.setTextAnchor(TextAnchor.TOP_RIGHT);
                value.setFont(new Font("SansSerif", Font.PLAIN, 14));
                value.setURL(m.getRecordType() + ":" +  m.getKey());
                plot.addAnnotation(value);

                userMarkers.add(userLine);
                userAnnotations.add(value);

                lineChart.fireChartChanged();
            }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Removes every user marker line and label from the plot but leaves the tracking lists
     * untouched; updateUserMarkers clears them itself. The null check lets this run from
     * createDataset while createChartPanel is still building the chart, before lineChart is
     * assigned.
     */
    public void clearUserMarkers() {
        for (XYAnnotation m : userMarkers) {
            plot.removeAnnotation(m);
        }

        for (XYTextAnnotation a : userAnnotations) {
            plot.removeAnnotation(a);
        }
        // refresh
        if (lineChart != null) lineChart.fireChartChanged();
    }

    /**
     * Lognormal probability that the price ends below fPrice: N(z) = 0.5·(1 + erf(z/√2)), where z
     * = (ln fPrice − ln(cPrice·e^((intRate−div)·t))) / (vol·√t) and t = days/365. For example,
     * fPrice 110, cPrice 100, intRate 0.01, div 0, days 365 and vol 0.2 give z ≈ 0.427 and a
     * result of ≈ 0.665. fPrice 0 gives ln = −∞ and a result of 0.
     */
    public double getProbability(double fPrice, double cPrice, double intRate, double div, double days, double vol) {
        return 0.5*(1.0+Erf.erf((Math.log(fPrice)-Math.log(cPrice*Math.exp((intRate-div)*days/365.0)))/(vol*Math.sqrt(days/365.0)*1.41421356)));
    }


    /**
     * Marks break-even prices on one series. For each price it draws a dashed vertical line and a
     * price label. It shades each band between neighbouring break-evens, and the outer bands out
     * to the domain axis bounds, green where the curve is positive and red otherwise. Optionally
     * it labels each band with the lognormal probability that the price ends inside it. The points
     * are expected in ascending price order, since each band runs from the previous point to the
     * current one.
     */
    public void createBreakEvenPoints(ArrayList<GroupPositionPanel> groups, ArrayList<PositionTabPanelWithGroups.Result> breakEvenPoints, boolean displayProbability) {

            // check
            if (breakEvenPoints != null) {
                // More than 20 break-evens are ignored entirely, leaving the previous overlays in
                // place.
                if (breakEvenPoints.size() >20) return;

                // By default the last series is used, which in the two-date view is the later
                // expiration. In group mode the selected group's series is used. An empty
                // collection gives −1 and returns.
                int datasetNdx = plot.getDataset().getSeriesCount() - 1;
                if (groups.size() > 1) {
                    for (int i = 0;i<groups.size();i++) {
                        if (groups.get(i).isSelected()) {
                            datasetNdx = i;
                        }
                    }
                }
                if (datasetNdx < 0) return;

                XYLineAndShapeRenderer r = (XYLineAndShapeRenderer) plot.getRenderer();
                // add to series
                for (PositionTabPanelWithGroups.Result tmp : breakEvenPoints)
                    collection.getSeries(datasetNdx).add(tmp.stockPrice, tmp.value);

                for (XYAnnotation a : pnlAnontations) {
                    plot.removeAnnotation(a);
                    r.removeAnnotation(a);
                }
                pnlAnontations.clear();

                Paint transpRed = new Color(255, 0, 0, 20);
                Paint transpGreen = new Color(0, 255, 0, 20);
                Paint paintColor = transpRed;

                // fill area
                int counter = 0;
                for (PositionTabPanelWithGroups.Result d : breakEvenPoints) {

                    // draw line
                    float[] dash1 = {5.0f};
                    XYLineAnnotation line = new XYLineAnnotation(d.stockPrice, plot.getRangeAxis().getLowerBound(), d.stockPrice, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash1, 0.0f), ComponentFactory.colorTHColor);
                    plot.addAnnotation(line);
                    pnlAnontations.add(line);
                    // add break even price
                    XYTextAnnotation textannotation = new XYTextAnnotation(Util.fDouble(d.stockPrice), d.stockPrice, plot.getRangeAxis().getUpperBound() - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 15);
                    textannotation.setPaint(ComponentFactory.colorTHColor);
                    textannotation.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation);
                    pnlAnontations.add(textannotation);

                    // draw transp region
                    if (counter == 0) {
                        // Samples the curve 0.011 to the left of the break-even, because at the
                        // break-even itself the value is at zero and has no sign. For example, a
                        // break-even at 95 reads y at 94.989.
                        double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter).stockPrice - 0.011);
                        if (y > 0.0) {
                            paintColor = transpGreen;
                        } else {
                            paintColor = transpRed;
                        }
                        XYBoxAnnotation annotation = new XYBoxAnnotation(plot.getDomainAxis().getLowerBound(),
                                plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter).stockPrice, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.0f), paintColor, paintColor);
                        r.addAnnotation(annotation);
                        pnlAnontations.add(annotation);

                        // prob1 with fPrice 0 is 0, so the first band's probability is just
                        // P(price < first break-even).
                        double prob1 = getProbability(0.0, this.price, 0.01, 0.0, days, iVol);
                        double prob2 = getProbability(breakEvenPoints.get(counter).stockPrice, this.price, 0.01, 0.0, days, iVol);

                        if (displayProbability) {
                            // add probability
                            XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (prob2 - prob1)) + "%",
                                    (plot.getDomainAxis().getLowerBound() + breakEvenPoints.get(counter).stockPrice) / 2,
                                    plot.getRangeAxis().getLowerBound() + (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 2);
                            textannotation1.setPaint(y > 0.0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                            textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(textannotation1);
                            pnlAnontations.add(textannotation1);
                        }
                    } else {
                        double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter).stockPrice - 0.011);
                        if (y > 0.0) {
                            paintColor = transpGreen;
                        } else {
                            paintColor = transpRed;
                        }
                        // create
                        XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter - 1).stockPrice,
                                plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter).stockPrice, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.00f), paintColor, paintColor);
                        r.addAnnotation(annotation);
                        pnlAnontations.add(annotation);
                        // Band probability is P(below this point) − P(below previous point). For
                        // example, 0.70 − 0.30 gives a label of 40%.
                        double prob1 = getProbability(breakEvenPoints.get(counter - 1).stockPrice, this.price, 0.01, 0.0, days, iVol);
                        double prob2 = getProbability(breakEvenPoints.get(counter).stockPrice, this.price, 0.01, 0.0, days, iVol);

                        if (displayProbability) {
                            XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (prob2 - prob1)) + "%",
                                    (breakEvenPoints.get(counter - 1).stockPrice + breakEvenPoints.get(counter).stockPrice) / 2,
                                    plot.getRangeAxis().getLowerBound() + (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 2);
                            textannotation1.setPaint(y > 0.0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                            textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(textannotation1);
                            pnlAnontations.add(textannotation1);
                        }
                    }
                    counter++;
               }
               // counter equals the list size here, so counter − 1 is the last break-even. The
               // last band runs from it to the domain axis upper bound, and its probability is 1 −
               // P(below last point).
               if (breakEvenPoints.size() > 0) {
                   // right side
                   double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter - 1).stockPrice + 0.011);
                   if (y > 0.0) {
                       paintColor = transpGreen;
                   } else {
                       paintColor = transpRed;
                   }

                   // create
                   XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter - 1).stockPrice, plot.getRangeAxis().getLowerBound(), plot.getDomainAxis().getUpperBound(), plot.getRangeAxis().getUpperBound(), new BasicStroke(0.0f), paintColor, paintColor);
                   r.addAnnotation(annotation);
                   pnlAnontations.add(annotation);
                   double prob1 = getProbability(breakEvenPoints.get(counter - 1).stockPrice, price, 0.01, 0.0, days, iVol);
                   if (displayProbability) {
                       XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (1 - prob1)) + "%",
                               (plot.getDomainAxis().getUpperBound() + breakEvenPoints.get(counter - 1).stockPrice) / 2,
                               plot.getRangeAxis().getLowerBound() + (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 2);
                       textannotation1.setPaint(y > 0.0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                       textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                       plot.addAnnotation(textannotation1);
                       pnlAnontations.add(textannotation1);

                   }

               }
            }

            lineChart.fireChartChanged();
       }

    /**
     * Labels the bands between user markers with the lognormal probability of the price ending in
     * each band, in the same way createBreakEvenPoints does for break-evens but with labels only,
     * in white. It first clears every entry of pnlAnontations, which removes any break-even lines
     * and shading as well. It does nothing when displayProbability is false.
     */
    public void createUserProbabilities(ArrayList<WhatIfMarkerRecord> markersX, boolean displayProbability) {
        if (!displayProbability) {
            return;
        }

        // remove  anytime markers
        ArrayList<WhatIfMarkerRecord> markers = new ArrayList<>();
        // Only active markers that are not type 2 are used, and each is copied before use.
        for (WhatIfMarkerRecord rec : markersX) {
            if (rec.isOn() && rec.getRecordType() != 2) {
                markers.add(new WhatIfMarkerRecord(rec));
            }
        }


        // check
        if (markers != null) {
            // More than 20 usable markers returns without changing the overlays.
            if (markers.size() >20) return;

            int datasetNdx = plot.getDataset().getSeriesCount() - 1;

            XYLineAndShapeRenderer r = (XYLineAndShapeRenderer) plot.getRenderer();

            for (XYAnnotation a : pnlAnontations) {
                plot.removeAnnotation(a);
                r.removeAnnotation(a);
            }
            pnlAnontations.clear();

            Paint transpRed = new Color(255, 0, 0, 20);
            Paint transpGreen = new Color(0, 255, 0, 20);
            Paint paintColor = transpRed;


            // build a sorted collection of marker prices
            ArrayList<Double> markerValues = new ArrayList<>();
            for (WhatIfMarkerRecord d : markers) {
                if (!d.isOn()) continue;

                // The same price conversion as updateUserMarkers, so each band edge matches where
                // its marker line is drawn.
                if (d.getRecordType() == 0 || d.getRecordType() == 2) {
                    markerValues.add(d.getValue());
                } else {
                    double forwardPrice = price * Math.exp(0.01 * (days / 365.0));
                    markerValues.add(forwardPrice * Math.exp((d.getValue()* iVol * Math.sqrt(days / 365.0))));
                }
            }
            // sort
            Collections.sort(markerValues);

            int counter = 0;
            for (Double value: markerValues) {
                paintColor = ComponentFactory.white;

                if (counter== 0) {

                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, value - 0.011);

                    // With fPrice 0 the probability is 0, so the first label is P(price < lowest
                    // marker), centred between the domain lower bound and that marker.
                    double prob1 = getProbability(0.0, price, 0.01, 0.0, days, iVol);

                    double prob2 = getProbability(value, price, 0.01, 0.0, days, iVol);
                    // add probability
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (prob2-prob1))+ "%",
                            (plot.getDomainAxis().getLowerBound()+value)/2,
                            plot.getRangeAxis().getLowerBound()+(plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound())/2 );
                    textannotation1.setPaint(paintColor);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);
                    pnlAnontations.add(textannotation1);

                } else {
                    double result1 = markerValues.get(counter-1);

                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, value - 0.011);
                    double prob1 = getProbability(result1, price, 0.01, 0.0, days, iVol);
                    double prob2 = getProbability(value, price, 0.01, 0.0, days, iVol);
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (prob2-prob1))+ "%",
                            (result1+value)/2,
                            plot.getRangeAxis().getLowerBound()+(plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound())/2 );
                    textannotation1.setPaint(paintColor);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);
                    pnlAnontations.add(textannotation1);
                   }
                counter++;
               }
            // markerValues has one entry per record in markers, so a non-empty list means counter
            // − 1 indexes the highest marker. The label shows 1 − P(below it), placed halfway to
            // the domain upper bound.
            if (markers.size()> 0) {
                double result1 = markerValues.get(counter - 1);
                double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, result1 + 0.011);

                    double prob1 = getProbability(result1, price, 0.01, 0.0, days, iVol);
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100.0 * (1- prob1)) + "%",
                            (plot.getDomainAxis().getUpperBound() + result1) / 2,
                            plot.getRangeAxis().getLowerBound() + (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 2);

                textannotation1.setPaint(paintColor);
                textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);
                    pnlAnontations.add(textannotation1);
               }
        }
        lineChart.fireChartChanged();
    }


    /**
     * Formats both dates as yyyyMMdd in the JVM's default time zone, so any two times on the same
     * calendar day compare equal. A new formatter is created per call.
     */
    public boolean isSameDay(Date date1, Date date2) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }


    /**
     * Replaces the chart with a single "P&L" series for one expiration, coloured point by point by
     * sign, using the y field chosen by mode. It labels the start of the curve with the expiration
     * date. The label sits at the series' first item, which is its lowest price because XYSeries
     * keeps items sorted by x. An empty map returns the collection unchanged.
     */
    public XYDataset playDataset(Map<Double, PositionResult> data, ChartMode mode, Date exp) {
        // exit if data is empty
        if (data.isEmpty()) return collection;

        // renderer
        XYLineAndShapeRenderer r1 = new XYLineAndShapeRenderer() {
            @Override
            // green for non-negative values, red otherwise
            public Paint getItemPaint(int series, int item) {

                XYDataset dataset = getPlot().getDataset();
                double value = dataset.getYValue(series, item);
                if (value >= 0.0) {
                    return ComponentFactory.colorGreenWhatIfChart;
                } else {
                    return ComponentFactory.colorRedWhatIfChart;
                }
            }
        };
        plot.setRenderer(r1);

        collection.removeAllSeries();
        XYSeries series1 = new XYSeries("P&L");

        // series 1
        for (Map.Entry<Double, PositionResult> r : data.entrySet()) {
            PositionResult rec = r.getValue();
            if (mode == ChartMode.THEO) {
                series1.add(r.getKey().doubleValue(), rec.getTheo());
            } else if (mode == ChartMode.DELTA) {
                series1.add(r.getKey().doubleValue(), rec.getDelta());
            } else if (mode == ChartMode.GAMMA) {
                series1.add(r.getKey().doubleValue(), rec.getGamma());
            } else if (mode == ChartMode.VEGA) {
                series1.add(r.getKey().doubleValue(), rec.getVegga());
            } else if (mode == ChartMode.THETA) {
                series1.add(r.getKey().doubleValue(), rec.getTheta());
            } else if (mode == ChartMode.RHO) {
                series1.add(r.getKey().doubleValue(), rec.getRho());
            } else if (mode == ChartMode.PNL) {
                series1.add(r.getKey().doubleValue(), rec.getPnl());
            }
        }
        collection.addSeries(series1);

        // add date
        XYTextAnnotation annotation = new XYTextAnnotation(exp.toString(), series1.getDataItem(0).getXValue(), series1.getDataItem(0).getYValue());
        annotation.setPaint(ComponentFactory.white);
        annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        plot.addAnnotation(annotation);

        // fire chart change
        lineChart.fireChartChanged();
        return collection;
    }

    /**
     * Replaces the chart with one theo-value series per expiration, keyed by the Date itself. It
     * calls plot.clearAnnotations, which also removes user markers, break-even overlays and the
     * legend from the plot. It then labels each curve with its date at its lowest-price point. The
     * inner maps must be TreeMaps, otherwise the cast throws ClassCastException.
     */
    public XYDataset createDatasetFull(TreeMap<Date, Map<Double, PositionResult>> data) {
        // exit if data is empty
        if (data.isEmpty()) return collection;

        collection.removeAllSeries();
        // collection
        for (Map.Entry<Date, Map<Double, PositionResult>> r : data.entrySet()) {
            XYSeries series = new XYSeries(r.getKey());
            Map<Double, PositionResult> exp = r.getValue();

            for (Map.Entry<Double, PositionResult> entry : exp.entrySet()) {
                PositionResult rec = entry.getValue();
                series.add(entry.getKey().doubleValue(), entry.getValue().getTheo());
            }
            collection.addSeries(series);
        }
        // add expirations
        plot.clearAnnotations();
        for (Map.Entry<Date, Map<Double, PositionResult>> r : data.entrySet()) {

            TreeMap<Double, PositionResult> exp = (TreeMap<Double, PositionResult>) r.getValue();
            XYTextAnnotation annotation = new XYTextAnnotation(r.getKey().toString(), exp.firstKey(), exp.firstEntry().getValue().getTheo());
            annotation.setPaint(ComponentFactory.white);
            plot.addAnnotation(annotation);
        }
        return collection;
   }

   /**
    * Creates the main chart and must run before the other methods that use plot or lineChart.
    * createDataset is evaluated as an argument before lineChart or plot is assigned. The method
    * then styles the plot and adds Mac wheel zoom, click-to-drag marker editing and
    * mouse-following crosshairs with labels. It returns the chart wrapped in a WebPanel.
    */
   public WebPanel createChartPanel(ArrayList<GroupPositionPanel> groups, ArrayList<TreeMap<Date, Map<Double, PositionResult>>> data) {
        lineChart = ChartFactory.createXYLineChart(null,// chart title
                "Price",// x axis label
                "P&L",// y axis label
                createDataset(groups, data, ChartMode.THEO, new Date(), new Date(), true, true),
                PlotOrientation.VERTICAL,
                false, // include legend
                true, // tooltips
                false // urls
        );
        // Replaces the factory renderer with one that colours points by sign and draws series 0
        // with a 3-pixel line and no shapes.
        XYLineAndShapeRenderer r = new XYLineAndShapeRenderer() {
            @Override
            // green for non-negative values, red otherwise
            public Paint getItemPaint(int series, int item) {

                XYDataset dataset = getPlot().getDataset();
                double value = dataset.getYValue(series, item);
                if (value >= 0.0) {
                    return ComponentFactory.colorGreenWhatIfChart;
                } else {
                    return ComponentFactory.colorRedWhatIfChart;
                }
            }
        };
        r.setSeriesStroke(0, new BasicStroke(3.0f));

        r.setSeriesShapesVisible(0, false);


        // plot
        plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setRenderer(r);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);

        // assing colors to axis
        plot.getDomainAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getDomainAxis().setTickLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setTickLabelPaint(ComponentFactory.lightGray);



        // x cross
        plot.setDomainCrosshairVisible(false);
        plot.setDomainCrosshairLockedOnData(false);

        // y cross
        plot.setRangeCrosshairVisible(false);
        plot.setRangeCrosshairLockedOnData(false);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairPaint(ComponentFactory.colorTHColor);






        ChartPanel chartPanel = new ChartPanel(lineChart);
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chartPanel.setPreferredSize(new Dimension(800, 500));


        // create web panel
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.add(chartPanel, BorderLayout.CENTER);


        // Add the Mouse Wheel Listener for the Chart
        chartPanel.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // wheel zooming is handled here on Mac only; other platforms use the chart panel's own wheel zoom
                if (!Util.isMac()) return;
                if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) return;


                int mouseX = e.getX();
                int mouseY = e.getY();

                Point mousePoint = new Point(mouseX, mouseY);
                ChartRenderingInfo chartInfo = chartPanel.getChartRenderingInfo();
                // Zoom anchors are in Java2D space, so the screen point is converted first to
                // account for any panel scaling.
                Point2D java2DPoint = chartPanel.translateScreenToJava2D(mousePoint);
                PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();

                if (e.getWheelRotation() < 0) {
                    plot.zoomRangeAxes(1.1, plotInfo, java2DPoint, true);
                    plot.zoomDomainAxes(1.1, plotInfo, java2DPoint, true);
                } else if (e.getWheelRotation() > 0) {
                    plot.zoomRangeAxes(0.9, plotInfo, java2DPoint, true);
                    plot.zoomDomainAxes(0.9, plotInfo, java2DPoint, true);
                }
            }
        });


            // add mouse motion listener for chart
            chartPanel.addChartMouseListener(new ChartMouseListener() {
                // The annotations added on the previous mouse move, kept so the next move can
                // remove them before adding new ones; date holds the P&L text label.
                XYTextAnnotation prob;
                XYPointerAnnotation cpa1;
                XYPointerAnnotation cpa2;
                XYTextAnnotation date;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


                @Override
                public void chartMouseClicked(ChartMouseEvent event) {

                    // process user cicking on anotations
                    int x = event.getTrigger().getX();
                    int y = event.getTrigger().getY();
                    Rectangle2D dataArea = chartPanel.getScreenDataArea();
                    JFreeChart chart = event.getChart();
                    XYPlot plot = (XYPlot) chart.getPlot();
                    ValueAxis xAxis = plot.getDomainAxis();
                    double chartX = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                    Object entity = chartPanel.getEntityForPoint(x, y);

                    event.getEntity();
                    // An annotation click only starts a drag when none is in progress. While
                    // dragging, any click, including one on an annotation, falls through to the
                    // commit branch below.
                    if (entity instanceof XYAnnotationEntity && !movingMarker.isReadyToMove()) {
                        String url = ((XYAnnotationEntity) entity).getURLText();

                        // Annotations without a URL, such as break-even labels, are ignored.
                        if (url == null) return;
                        if (url.length() == 0) return;
                        String[] data = url.split(":");
                        // Only type 0 markers, which hold a plain price, can be dragged. Other
                        // types are computed from standard deviations or follow the last trade.
                        if (data[0].equalsIgnoreCase("0")) {
                            XYAnnotation a = null;
                            XYAnnotation b = null;
                            for (XYAnnotation rec : userMarkers) {
                                if (((XYLineAnnotation) rec).getURL().equalsIgnoreCase(url)) {
                                    a = rec;
                                }
                            }
                            for (XYTextAnnotation rec : userAnnotations) {
                                if (rec.getURL().equalsIgnoreCase(url)) {
                                    b = rec;
                                }
                            }
                            plot.removeAnnotation(a);
                            plot.removeAnnotation(b);
                            plot.removeDomainMarker(movingMarker);
                            movingMarker = new MovingMarker(chartX);



                            movingMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
                            movingMarker.setPaint(ComponentFactory.lightGray);
                            movingMarker.setStroke(new BasicStroke(1.0f));
                            movingMarker.setLabel(Util.fDouble(chartX));
                            movingMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
                            movingMarker.setLabelPaint(ComponentFactory.white);
                            movingMarker.setLabelAnchor(RectangleAnchor.CENTER);
                            movingMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
                            movingMarker.setReadyToMove(true);
                            movingMarker.setUrl(url);
                            plot.addDomainMarker(movingMarker);
                            event.getChart().fireChartChanged();
                        }

                    } else if (movingMarker.isReadyToMove()) {
                        movingMarker.setReadyToMove(false);
                        plot.removeDomainMarker(movingMarker);

                        event.getChart().fireChartChanged();
                        // save changes
                        String url = movingMarker.getUrl();
                        String[] data = url.split(":");
                        // The key is the part after ':' in the URL and is matched ignoring case.
                        // Only the first match is updated, and the return skips the rest.
                        for (WhatIfMarkerRecord rec : markerdata) {
                            if (rec.getKey().equalsIgnoreCase(data[1])) {
                                rec.setValue(chartX);
                                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE, panelKey);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void chartMouseMoved(ChartMouseEvent event) {
                    try {
                        if (plot.getDataset() == null) return;
                        if (plot.getDataset().getSeriesCount() == 0) return;

                        Rectangle2D dataArea = chartPanel.getScreenDataArea();
                        JFreeChart chart = event.getChart();
                        XYPlot plot = (XYPlot) chart.getPlot();
                        ValueAxis xAxis = plot.getDomainAxis();
                        double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                        // Outside the visible x range the value becomes NaN, so the crosshair
                        // lines are not drawn until the pointer is back over the data area.
                        if (!xAxis.getRange().contains(x)) {
                            x = Double.NaN;
                        }
                        // findYValue interpolates between neighbouring points and needs x values
                        // in ascending order, which XYSeries keeps by default.
                        double y = DatasetUtils.findYValue(plot.getDataset(), 0, x);

                        xCrosshair.setValue(x);

                        if (groupCrosshairMode) {
                            // Crosshair i follows series i, matching the order createDataset added
                            // the groups in.
                            for (int i = 0; i < groupCroshairs.size();i++) {
                                double yy = DatasetUtils.findYValue(plot.getDataset(), i, x);
                                groupCroshairs.get(i).setValue(yy);
                            }

                        } else {
                            yCrosshair.setValue(y);
                            if (plot.getDataset().getSeriesCount() > 1) {
                                double yy = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                                yCrosshair2.setValue(yy);
                            }
                        }


                        if (prob != null) {
                            plot.removeAnnotation(prob);
                        }
                        if (cpa1 != null) {
                            plot.removeAnnotation(cpa1);
                        }
                        if (cpa2 != null) {
                            plot.removeAnnotation(cpa2);
                        }

                        if (date != null) {
                            plot.removeAnnotation(date);
                        }

                        if (crossHairMode == 0) {
                            //nothing
                        } else if (crossHairMode == 1) { // P&L only
                            // Places the P&L label one third down from the top. For example, a
                            // range of −100 to 200 gives 200 − 300/3 = 100.
                            double yy = plot.getRangeAxis().getUpperBound() - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 3;
                            // add profit & loss - depending if we have 2nd series
                            double pnl = y;
                            // The label shows the later expiration's P&L when two series exist, or
                            // the selected group's series in group mode.
                            if (plot.getDataset().getSeriesCount() > 1)
                                pnl = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                            if (groupCrosshairMode) {
                                pnl = DatasetUtils.findYValue(plot.getDataset(), selectedGroupNdx, x);
                            }


                            date = new XYTextAnnotation(Util.toCourency(pnl), x, yy);
                            date.setPaint(ComponentFactory.colorTHColor);
                            date.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(date);


                        } else { // PRICE & PROB
                            // add pointers
                            // first probability
                            double yy = plot.getRangeAxis().getUpperBound() - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 4;

                            // 2nd bottom label
                            double yy2 = plot.getRangeAxis().getUpperBound() - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 3;
                            // p is the lognormal chance of ending below the pointer price, using
                            // the same 1% rate as the marker and band calculations.
                            double p = getProbability(x, price, 0.01, 0.0, days, iVol);

                            // price
                            prob = new XYTextAnnotation("$" + Util.fDouble(x), x, yy);
                            prob.setPaint(ComponentFactory.colorTHColor);
                            prob.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(prob);

                            // add profit & loss - depending if we have 2nd series
                            double pnl = y;
                            if (plot.getDataset().getSeriesCount() > 1)
                                pnl = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                            if (groupCrosshairMode) {
                                pnl = DatasetUtils.findYValue(plot.getDataset(), selectedGroupNdx, x);
                            }


                            date = new XYTextAnnotation(Util.toCourency(pnl), x, yy2);
                            date.setPaint(ComponentFactory.colorTHColor);
                            date.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(date);


                            // Both pointers aim at the same point. The first is angled up-left and
                            // shows p, the chance of ending below x. The second is angled up-right
                            // and shows 1 − p, the chance of ending above.
                            cpa1 = new XYPointerAnnotation(Util.fDouble(p * 100) + "%", x, yy,
                                    -3 * Math.PI / 4);
                            cpa1.setPaint(ComponentFactory.colorTHColor);
                            cpa1.setArrowPaint(ComponentFactory.colorTHColor);
                            cpa1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
                            cpa1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(cpa1);

                            cpa2 = new XYPointerAnnotation(Util.fDouble((1 - p) * 100) + "%", x, yy,
                                    -Math.PI / 4);
                            cpa2.setPaint(ComponentFactory.colorTHColor);
                            cpa2.setArrowPaint(ComponentFactory.colorTHColor);
                            cpa2.setTextAnchor(TextAnchor.BOTTOM_LEFT);
                            cpa2.setFont(new Font("SansSerif", Font.PLAIN, 14));
                            plot.addAnnotation(cpa2);
                        }

                        // While dragging, the marker is rebuilt at the pointer x with the same
                        // URL, so the commit click still finds the right record.
                        if (!movingMarker.isReadyToMove()) {
                            plot.removeDomainMarker(movingMarker);
                        } else {
                            String url = movingMarker.getUrl();
                            plot.removeDomainMarker(movingMarker);
                            movingMarker = new MovingMarker(x);
                            movingMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
                            movingMarker.setPaint(ComponentFactory.lightGray);
                            movingMarker.setStroke(new BasicStroke(1.0f));
                            movingMarker.setLabel(Util.fDouble(x));
                            movingMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
                            movingMarker.setLabelPaint(ComponentFactory.white);
                            movingMarker.setLabelAnchor(RectangleAnchor.CENTER);
                            movingMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
                            movingMarker.setReadyToMove(true);
                            movingMarker.setUrl(url);
                            plot.addDomainMarker(movingMarker);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same formula as the outer getProbability. Calls made inside this listener
                // resolve to this copy.
                public double getProbability(double fPrice, double cPrice, double intRate, double div, double days, double vol) {
                    return 0.5 * (1.0 + Erf.erf((Math.log(fPrice) - Math.log(cPrice * Math.exp((intRate - div) * days / 365.0))) / (vol * Math.sqrt(days / 365.0) * 1.41421356)));
                }

            });

            // add crosshair

            crosshairOverlay = new CrosshairOverlay();


            // x line
            xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorGray, new java.awt.BasicStroke(0.5f));
            xCrosshair.setLabelVisible(true);
            xCrosshair.setLabelPaint(ComponentFactory.black);
            xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
            xCrosshair.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

            // y line
            yCrosshair2 = new Crosshair(Double.NaN, ComponentFactory.colorGray, new java.awt.BasicStroke(0.5f));
            yCrosshair2.setLabelVisible(true);
            yCrosshair2.setLabelPaint(ComponentFactory.black);
            yCrosshair2.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
            yCrosshair2.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));
            yCrosshair2.setLabelAnchor(RectangleAnchor.TOP_LEFT);

            // y line
            yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorGreen, new java.awt.BasicStroke(0.5f));
            yCrosshair.setLabelVisible(true);
            yCrosshair.setLabelPaint(ComponentFactory.white);
            yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorGreen);
            yCrosshair.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

             // Each crosshair label shows its value padded with a space on each side.
             xCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
                @Override
                public String generateLabel(Crosshair crosshair) {
                    return " " + Util.ffDouble(crosshair.getValue()) + " ";
                }
            });
            // y
            yCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
                @Override
                public String generateLabel(Crosshair crosshair) {
                    return " " + Util.ffDouble(crosshair.getValue()) + " ";
                }
            });
            yCrosshair2.setLabelGenerator(new CrosshairLabelGenerator() {
                @Override
                public String generateLabel(Crosshair crosshair) {
                    return " " + Util.ffDouble(crosshair.getValue()) + " ";
                }
            });


            // Starts with one x and two y crosshairs. createDataset later removes yCrosshair2 when
            // only one series is shown, and swaps all of them for group crosshairs in group mode.
            crosshairOverlay.addDomainCrosshair(xCrosshair);
            crosshairOverlay.addRangeCrosshair(yCrosshair);
            crosshairOverlay.addRangeCrosshair(yCrosshair2);

            chartPanel.addOverlay(crosshairOverlay);


        // Outside Mac the panel's own wheel zoom is used, while the custom listener above returns
        // early there, so each platform has one wheel zoom.
        if (!Util.isMac()) {
            chartPanel.setMouseWheelEnabled(true);
        }

        // Drag-zoom affects the x axis only; the y axis is left to wheel zoom and auto range.
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(false);

        return p;
    }

    /**
     * Builds a plain chart for the Monte Carlo view, without the custom renderer, click and move
     * listeners or crosshairs. Like createChartPanel, it assigns lineChart and plot, which
     * createMontecarloDataset then uses. Wheel zoom is the panel's own on every platform.
     */
    public WebPanel createMonteChartPanel(ArrayList<GroupPositionPanel> groups, ArrayList<TreeMap<Date, Map<Double, PositionResult>>> data) {
        lineChart = ChartFactory.createXYLineChart(null,// chart title
                "Price",// x axis label
                "P&L",// y axis label
                createDataset(groups, data, ChartMode.THEO, new Date(), new Date(), true, true),
                PlotOrientation.VERTICAL,
                false, // include legend
                true, // tooltips
                false // urls
        );


        // plot
        plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);

        // assing colors to axis
        plot.getDomainAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getDomainAxis().setTickLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setTickLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setAutoRange(true);
        // ValueAxis.resizeRange multiplies the current range length by the given factor about its
        // centre.
        plot.getRangeAxis().resizeRange(102.0);

        // x cross
        plot.setDomainCrosshairVisible(false);
        plot.setDomainCrosshairLockedOnData(false);

        // y cross
        plot.setRangeCrosshairVisible(false);
        plot.setRangeCrosshairLockedOnData(false);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairPaint(ComponentFactory.colorTHColor);

        ChartPanel chartPanel = new ChartPanel(lineChart);
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chartPanel.setPreferredSize(new Dimension(800, 500));
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.add(chartPanel, BorderLayout.CENTER);


        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(false);

        return p;
    }

    public int getCrossHairMode() {
        return crossHairMode;
    }

    public void setCrossHairMode(int crossHairMode) {
        // Takes effect on the next mouse move, which reads this field to choose the labels.
        this.crossHairMode = crossHairMode;
    }

    public boolean isLegentVisible() {
        return isLegentVisible;
    }

    public void setLegentVisible(boolean legentVisible) {
        // Only checked by updateLegent, so the legend appears or disappears the next time it is
        // rebuilt.
        isLegentVisible = legentVisible;
    }

    public int getLegentLocation() {
        return legentLocation;
    }

    public void setLegentLocation(int legentLocation) {
        // Stored without redrawing; updateLegent() uses it the next time it runs.
        this.legentLocation = legentLocation;
    }
}
