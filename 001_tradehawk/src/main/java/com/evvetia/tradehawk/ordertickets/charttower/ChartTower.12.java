package com.evvetia.tradehawk.ordertickets.charttower;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.TextAnchor;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

    //symbol of the current stock subscription, empty when none
    private String oldSubscription = "";
    //UUID identifying this tower as a stock subscriber
    private String key = UUID.randomUUID().toString();


    private ArrayList<XYTextAnnotation> buyOcoText = new ArrayList<>();
    private ArrayList<XYTextAnnotation> sellOcoText = new ArrayList<>();

    private XYPlot buyPlot;
    private XYPlot sellPlot;
    private ChartPanel buyChartPanel;
    private ChartPanel sellChartPanel;

    private WebLabel ocoLimit;
    private WebLabel ocoStop;
    private double ocoTrigger = 0;
    private ChartTowerSettingsRecord settingsRec;
    private JFrame parent = null;

    private volatile boolean spinnerChanging = false;

    private CombinedDomainXYPlot buyMainPlot;
    private CombinedDomainXYPlot sellMainPlot;

    private ArrayList<XYPlot> dummyBuyPlots = new ArrayList<>();
			private ArrayList<XYPlot> dummySellPlots = new ArrayList<>();

    /**
     * Redraws the OCO stop, limit and trigger labels on the event thread. Old labels are removed
     * first, so calling this again never stacks duplicates.
     */
    private void updateOcoTrigger(double price, boolean isBuy) {
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            for(XYTextAnnotation a : buyOcoText){
                buyPlot.removeAnnotation(a);
            }

            for(XYTextAnnotation a : sellOcoText){
                sellPlot.removeAnnotation(a);
            }

            buyOcoText.clear();
            sellOcoText.clear();

            // Both labels must hold plain numeric text; a blank or non-numeric label throws
            // NumberFormatException inside the event-thread task and no new labels are drawn.
            double loss = Double.valueOf(ocoStop.getText());
            double profit = Double.valueOf(ocoLimit.getText());
            ocoTrigger = price;
            // For a buy the stop and limit labels go on sellPlot at the upper domain bound and the
            // trigger goes on buyPlot at the lower bound; a sell swaps the plots and the sides.
            // Each label is kept in the list that matches the plot it was added to, so removal
            // finds it on the right plot.
            if (isBuy) {
                XYTextAnnotation a = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop", buyPlot.getDomainAxis().getUpperBound(), loss, 3, false);
                a.setPaint(ComponentFactory.white);
                a.setBackgroundPaint(new Color(0, 30, 0));
                a.setTextAnchor(TextAnchor.CENTER_RIGHT);
                a.setFont(new Font("Verdana", Font.PLAIN, 10));
                // The URL field works as a tag naming which OCO level this label marks.
                a.setURL("OCO_STOP");
                sellPlot.addAnnotation(a);
                sellOcoText.add(a);

                XYTextAnnotation b = new BuyOrderAnnotation(Util.fDouble(profit) + " Limit", buyPlot.getDomainAxis().getUpperBound(), profit, 3, false);
                b.setPaint(ComponentFactory.white);
                b.setBackgroundPaint(new Color(0, 30, 0));
                b.setTextAnchor(TextAnchor.CENTER_RIGHT);
                b.setFont(new Font("Verdana", Font.PLAIN, 10));
                b.setURL("OCO_LIMIT");
                sellPlot.addAnnotation(b);
                sellOcoText.add(b);

                XYTextAnnotation c = new BuyOrderAnnotation(" Trigger " + Util.fDouble(price), buyPlot.getDomainAxis().getLowerBound(), price, 3, false);
                c.setPaint(ComponentFactory.white);
                c.setBackgroundPaint(new Color(0, 30, 0));
                c.setTextAnchor(TextAnchor.CENTER_LEFT);
                c.setFont(new Font("Verdana", Font.PLAIN, 10));
                c.setURL("OCO_TRIGGER");
                buyPlot.addAnnotation(c);
                buyOcoText.add(c);
            } else {
                XYTextAnnotation a = new BuyOrderAnnotation(" Stop " + Util.fDouble(loss), buyPlot.getDomainAxis().getLowerBound(), loss, 3, false);
                a.setPaint(ComponentFactory.white);
                a.setBackgroundPaint(new Color(0, 30, 0));
                a.setTextAnchor(TextAnchor.CENTER_LEFT);
                a.setFont(new Font("Verdana", Font.PLAIN, 10));
                a.setURL("OCO_STOP");
                buyPlot.addAnnotation(a);
                buyOcoText.add(a);

                XYTextAnnotation b = new BuyOrderAnnotation(" Limit " + Util.fDouble(profit), buyPlot.getDomainAxis().getLowerBound(), profit, 3, false);
                b.setPaint(ComponentFactory.white);
                b.setBackgroundPaint(new Color(0, 30, 0));
                b.setTextAnchor(TextAnchor.CENTER_LEFT);
                b.setFont(new Font("Verdana", Font.PLAIN, 10));
                b.setURL("OCO_LIMIT");
                buyPlot.addAnnotation(b);
                buyOcoText.add(b);

                XYTextAnnotation c = new BuyOrderAnnotation(Util.fDouble(price) + " Trigger", buyPlot.getDomainAxis().getUpperBound(), price, 3, false);
                c.setPaint(ComponentFactory.white);
                c.setBackgroundPaint(new Color(0, 30, 0));
                c.setTextAnchor(TextAnchor.CENTER_RIGHT);
                c.setFont(new Font("Verdana", Font.PLAIN, 10));
                c.setURL("OCO_TRIGGER");
                sellPlot.addAnnotation(c);
                sellOcoText.add(c);
            }
        });
    }

    /**
     * Unlike updateOcoTrigger this runs on the calling thread, so it should be called from the
     * event thread.
     */
    private void clearOco() {
        for(XYTextAnnotation a: buyOcoText){
            buyPlot.removeAnnotation(a);
        }
        buyOcoText.clear();

        for(XYTextAnnotation a: sellOcoText){
            sellPlot.removeAnnotation(a);
        }
        sellOcoText.clear();
    }

    /**
     * Builds the OCO settings panel for a popover, with percent and dollar spinners that stay in
     * step around the given center price. Percent edits are written to settingsRec.
     */
    private WebPanel createEdidtOCO(double center, WebPopOver popOver) {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new GridLayout(5, 3));

        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/cancel_tower.png"));

        WebButton b = new WebButton(DefaultStyles.header_panelbutton);
        b.setText("Close ");
        b.setHorizontalTextPosition(SwingConstants.LEFT);
        b.setIcon(icon);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });

        WebSpinner limitPct = ComponentFactory.getDoubleSpinnerFormat(settingsRec.getLimitPct(), 0, 1000, 0.01, 0);
        WebSpinner stopPct = ComponentFactory.getDoubleSpinnerFormat(settingsRec.getStopPct(), 0, 1000, 0.01, 0);

        // Dollar spinners start from the stored percents applied to center, e.g. center 50 and 4
        // percent gives 2.00. They share the same 0 to 1000 range and 0.01 step as the percent
        // spinners.
        WebSpinner limitDollars = ComponentFactory.getDoubleSpinnerFormat(center * (settingsRec.getLimitPct() / 100), 0, 1000, 0.01, 0);
        WebSpinner stopDollars = ComponentFactory.getDoubleSpinnerFormat(center * (settingsRec.getStopPct() / 100), 0, 1000, 0.01, 0);


        // GridLayout fills row by row, so each add of three components makes one row of the five
        // by three grid; the order of these calls sets the table layout.
        content.add(ComponentFactory.getTHLabel("OCO Settings"), ComponentFactory.getSimpleLabelCenter(""), b);
        content.add(new JSeparator(), new JSeparator(), new JSeparator());
        content.add(Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabelCenter("Limit"), ComponentFactory.getSimpleLabelCenter("Stop"));
        content.add(ComponentFactory.getSimpleLabelCenter("Percent %"), limitPct, stopPct);
        content.add(ComponentFactory.getSimpleLabelCenter("Dollars $"), limitDollars, stopDollars);

        //create the listeners finally...
        limitPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The guard stops the pair of listeners from bouncing: setting limitDollars fires
                // its listener, which would set limitPct again. Without it each edit would loop
                // through rounding back and forth.
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                limitDollars.setValue(center * ((double) limitPct.getValue() / 100));
                settingsRec.setLimitPct((double) limitPct.getValue());
                spinnerChanging = false;
            }
        });

        stopPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                stopDollars.setValue(center * ((double) stopPct.getValue() / 100));
                settingsRec.setStopPct((double) stopPct.getValue());
                spinnerChanging = false;
            }
        });

        // Dollar-to-percent listeners do not write settingsRec themselves; the percent listener
        // they trigger is skipped by the guard, so only a direct percent edit updates settingsRec.
        limitDollars.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                // Converts dollars back to a percent of center, e.g. center 200 and 5 dollars
                // gives 2.5 percent. A center of zero gives an infinite or NaN percent.
                limitPct.setValue(100 * ((double) limitDollars.getValue() / center));
                spinnerChanging = false;
            }
        });

        stopDollars.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (spinnerChanging == true)
                    return;
                spinnerChanging = true;
                stopPct.setValue(100 * ((double) stopDollars.getValue() / center));
                spinnerChanging = false;
            }
        });
        p.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        p.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
        p.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        p.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        p.add(content, BorderLayout.CENTER);


        return p;
    }

    @Override
    public void valueSelectedPendingAdvancedOrder(double value, String key, boolean isBuy, boolean isReplace) {

        // Only buy selections are acted on; the key is matched by substring, STOP first, so a key
        // holding both STOP and LIMIT counts as a stop.
        if(isBuy) {
            if (key.contains("STOP"))
                updateOcoStop(value, isBuy);
            else if (key.contains("LIMIT"))
                updateOcoLimit(value, isBuy);
            else if(key.contains("TRIGGER"))
                updateOcoTrigger(value,isBuy);
        }

    }

    /**
     * The close listener makes the window own this tower's subscriptions. Calling this twice adds
     * a second listener, and unsubscribe then runs twice.
     */
    public void setParent(JFrame parent) {
        this.parent = parent;
        //unsubscribe when the window closes
        parent.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                unsubscribe();
            }
        });
    }

    /**
     * Swaps the blank padding subplots so that both combined plots get one extra subplot per
     * indicator height in sizes. The old blanks are removed first, so repeated calls replace them
     * rather than adding more.
     */
    public void updateIndicators(ArrayList<Integer> sizes, ChartSettings chartSettings) {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                for(XYPlot p : dummyBuyPlots){
                    buyMainPlot.remove(p);
                }

                for(XYPlot p : dummySellPlots){
                    sellMainPlot.remove(p);
                }

                dummyBuyPlots.clear();
                dummySellPlots.clear();

                for (int i = 0; i < sizes.size(); i++) {
                    // The blank plots use the chart background for both fill and outline so they
                    // read as empty space. The buy and sell sides get the same weights, which
                    // keeps their rows lined up.
                    XYPlot bDummy = new XYPlot();
                    bDummy.setBackgroundPaint(chartSettings.getPlotBackgrownd().getValue());
                    bDummy.setOutlinePaint(chartSettings.getPlotBackgrownd().getValue());

                    XYPlot sDummy = new XYPlot();
                    sDummy.setBackgroundPaint(chartSettings.getPlotBackgrownd().getValue());
                    sDummy.setOutlinePaint(chartSettings.getPlotBackgrownd().getValue());

                    buyMainPlot.add(bDummy, sizes.get(i));
                    dummyBuyPlots.add(bDummy);

                    sellMainPlot.add(sDummy, sizes.get(i));
                    dummySellPlots.add(sDummy);
                }
            }
        });
    }

    /**
     * Turns a mouse event into a price on the buy chart's subplot under the cursor, and moves
     * every subplot's domain crosshair to the mouse x on the way. Returns 0 when the point is
     * outside all subplots or the conversion throws, so 0 cannot be told apart from a real price
     * of zero.
     */
    private double getCorrectBuyY(ChartMouseEvent e){
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();

        Point mousePoint = new Point(mouseX, mouseY);
        CombinedDomainXYPlot cdPlot = buyMainPlot;
        ChartRenderingInfo chartInfo = buyChartPanel.getChartRenderingInfo();
        Point2D java2DPoint = buyChartPanel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);
        if (subplotIndex >= 0) {
            Rectangle2D dataArea = plotInfo.getDataArea();
            double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea, cdPlot.getDomainAxisEdge());

            // The y value is mapped with the screen data area at the mouse point, not the whole
            // plot area, so it matches the subplot that was hit.
            Rectangle2D panelArea = buyChartPanel.getScreenDataArea(mouseX, mouseY);

            List subplotsList = cdPlot.getSubplots();
            Iterator iterator = subplotsList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                XYPlot subplot = (XYPlot) iterator.next();
                subplot.setDomainCrosshairValue(xx, true);
                if (subplotIndex == index) {
                    try {
                        double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(), panelArea,
                                subplot.getRangeAxisEdge());
                        return yy;
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Same as getCorrectBuyY, but for the sell chart and its panel.
     */
    private double getCorrectSellY(ChartMouseEvent e){
        int mouseX = e.getTrigger().getX();
        int mouseY = e.getTrigger().getY();
        Point mousePoint = new Point(mouseX, mouseY);
        CombinedDomainXYPlot cdPlot = sellMainPlot;
        ChartRenderingInfo chartInfo = sellChartPanel.getChartRenderingInfo();
        Point2D java2DPoint = sellChartPanel.translateScreenToJava2D(mousePoint);
        PlotRenderingInfo plotInfo = chartInfo.getPlotInfo();
        int subplotIndex = plotInfo.getSubplotIndex(java2DPoint);
        if (subplotIndex >= 0) {
            Rectangle2D dataArea = plotInfo.getDataArea();
            double xx = cdPlot.getDomainAxis().java2DToValue(java2DPoint.getX(), dataArea, cdPlot.getDomainAxisEdge());

            Rectangle2D panelArea = sellChartPanel.getScreenDataArea(mouseX, mouseY);

            List subplotsList = cdPlot.getSubplots();
            Iterator iterator = subplotsList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                XYPlot subplot = (XYPlot) iterator.next();
                subplot.setDomainCrosshairValue(xx, true);
                if (subplotIndex == index) {
                    try {
                        double yy = subplot.getRangeAxis().java2DToValue(mousePoint.getY(), panelArea,
                                subplot.getRangeAxisEdge());
                        return yy;
                    } catch (Exception ex) {
                    }
                }
                index++;
            }
        }
        return 0;
    }

    //unsubscribe and remove from the message dispacher
    public void unsubscribe(){
        // An empty oldSubscription means no stock is subscribed, so only the dispatcher listener
        // and the subscriber key are removed.
        if(oldSubscription.length() > 0)
            Util.theClient.removeStockSubscription(this, oldSubscription);
        Util.messageDispacher.removeListener(this);
        Util.theClient.removeStockSubscriber(ChartTower.this, key);
    }


    private static enum ADVANCED_TYPE {
        oco,
        otoco
    }

    private static enum ADANCED_STATE {
        updating,
        set,
        off
    }

    /**
     * One price level of the volume-at-price display. It keeps the last annotations it built so
     * the caller can remove them before drawing new ones.
     */
    public class VolumeAtPrice {
        private double totalVolume = 0;
        private double price = 0;
        private XYBoxAnnotation oldAnnotation;
        private XYTextAnnotation oldTextAnnotation;
        private long maxVolume = 0;

        private double pct = 0;


        public VolumeAtPrice(double volume, double price) {
            this.totalVolume = volume;
            this.price = price;
        }

        public void updateValues(double size) {
            this.totalVolume += size;
        }

        /**
         * The box width is this price level's share of maxVolume, e.g. 3000 of 12000 gives 0.25
         * wide, with a height of 0.01 centred on price. maxVolume must be set first: at 0 the
         * width is infinite or NaN.
         */
        public XYBoxAnnotation getAnnotation() {
            Color color = new Color(173, 216, 230);
            double pct = totalVolume / maxVolume;
            this.pct = pct;

            XYBoxAnnotation annotation = new XYBoxAnnotation(
                    0,
                    price - .005,
                    pct,
                    price + .005,
                    new BasicStroke(0.0f),
                    color,
                    color);

            oldAnnotation = annotation;
            return annotation;
        }

        public XYTextAnnotation getTextAnnotation() {
            // Shows the volume in thousands, e.g. 12500 shows as "12K" or "13K" depending on how
            // Util.fInteger rounds.
            XYTextAnnotation annotation = new XYTextAnnotation(
                    " " + Util.fInteger(totalVolume / 1000) + "K",
                    0,
                    price
                    );

            annotation.setTextAnchor(TextAnchor.HALF_ASCENT_LEFT);

            oldTextAnnotation = annotation;
            return annotation;
        }


        public double getTotalVolume() {
            return totalVolume;
        }

        public void setTotalVolume(double totalVolume) {
            this.totalVolume = totalVolume;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public XYBoxAnnotation getOldAnnotation() {
            return oldAnnotation;
        }

        public XYTextAnnotation getOldTextAnnotation() {
            return oldTextAnnotation;
        }

        public void setOldAnnotation(XYBoxAnnotation oldAnnotation) {
            this.oldAnnotation = oldAnnotation;
        }

        public long getMaxVolume() {
            return maxVolume;
        }

        public void setMaxVolume(long maxVolume) {
            this.maxVolume = maxVolume;
        }

        public double getPct() {
            return pct;
        }

        public void setPct(double pct) {
            this.pct = pct;
        }
    }

    public ComponentUI getUI_2(){
        return super.getUI();
    }
}
