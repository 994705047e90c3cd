package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.PriceVolumeData;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.EvvetiaTimeAndSalesVolume;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;

/**
 * Chart panel that shows one equity or option symbol, or a multi-leg spread, and keeps a
 * market-data subscription for whatever is currently loaded. Exactly one subscription is held at a
 * time; its key is kept in oldSubscription so the next load can drop it first.
 */
public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

    /**
     * Empty means nothing is subscribed yet. For a spread this holds the comma-joined leg list
     * used when subscribing, not a single symbol.
     */
    private String oldSubscription = "";
    private boolean isSpread = false;
    private ArrayList<OptionLegRecord> legs;
    private WebLabel infoLabel, infoLabel2, spreadPnl;
    private WebStyledLabel infoLabel3;
    private WebPanel spreadPositionPanel;
    private Map<String, Double> spreadLegPrice = new TreeMap<String, Double>();
    private Map<String, WebStyledLabel> spreadLegPriceLabel = new TreeMap<String, WebStyledLabel>();
    private Map<String, WebStyledLabel> spreadLegCostLabel = new TreeMap<String, WebStyledLabel>();
    private XYPlot buyPlot, sellPlot;
    private boolean firstTime = true;
    private String symbol;
    /**
     * Keyed by price rounded to two decimals, so ticks that differ only past the cent share one
     * bar. It is concurrent because the Swing worker's done() and the event-thread cleanup both
     * touch it.
     */
    private ConcurrentHashMap<Double, VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<Double, VolumeAtPrice>();

    private WebPanel headerPanel, headerMiniPanel;
    private WebComboBox ot;
    private WebLabel orderTypeLbl;
    private WebSpinner qty;
    private WebLabel positionValueLbl, avgPriceValueLbl, pnlLbl;
    private double avgPrice = 0.0;
    private Double position = 0.0;
    private ChartTowerSettingsRecord settingsRec;
    private JFrame parent = null;
    private WebCollapsiblePane aPane, aMarkers, aButtons, spreadButtons, aOther;
    private boolean canSincRangeWithChart = false;
    private ChartPanel subchart1Panel;
    WebLabel pnlTextLbl, positionLbl;

    /**
     * Switches the tower into spread mode. The visibility changes and annotation clearing are
     * queued to the event thread, while the subscription and label work below run on the calling
     * thread. So the visual switch may land after the fields here are already updated.
     */
    public void loadSpread(ArrayList<OptionLegRecord> legs) {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                headerPanel.setVisible(false);
                positionValueLbl.setVisible(false);
                headerMiniPanel.setVisible(true);
                pnlTextLbl.setVisible(false);
                pnlLbl.setVisible(false);
                // Plot annotations from the previous symbol are removed from both the renderer and
                // the plot, because they are stored in two places. The subchart is hidden, since
                // spreads show no volume subchart.
                pnlTextLbl.setVisible(false);
                positionLbl.setVisible(false);
                spreadPositionPanel.setVisible(true);
                buyPlot.getRenderer().removeAnnotations();
                sellPlot.getRenderer().removeAnnotations();
                buyPlot.clearAnnotations();
                sellPlot.clearAnnotations();
                subchart1Panel.setVisible(false);
                orderTypeLbl.setVisible(false);
                ot.setVisible(false);
                aPane.setVisible(false);
                aMarkers.setVisible(false);
                aButtons.setVisible(false);
                spreadButtons.setVisible(true);
                aOther.setVisible(false);
                qty.setValue(Util.userSettings.getTradingSettings().getSpreadSize());
            }
        });
        // Legs must be non-empty. With no legs the description is empty, and trimming its last
        // character below throws StringIndexOutOfBoundsException.
        this.legs = legs;
        isSpread = true;
        canSincRangeWithChart = false;
        // The old subscription is dropped before a new one is added. Otherwise this listener would
        // keep receiving events for the previous symbol or spread.
        if (oldSubscription.length() > 0) {
            Util.theClient.removeStockSubscription(this, oldSubscription);
        }
        String tmp = "";
        String description = "";
        // Builds the subscription key as "A,B,C," with a trailing comma kept. The same string is
        // stored in oldSubscription, so removal later uses the identical key. The symbol field
        // ends as the underlying of the last option leg; stock legs do not change it here.
        for (OptionLegRecord l : legs) {
            if (l.optionContract == null) {
                tmp += l.equitySymbol + ",";
                description += l.size + " " + l.equitySymbol + "/";
            } else {
                tmp += l.optionContract.getSymbol() + ",";
                this.symbol = Util.getStockSymbol(l.optionContract.getSymbol());
                // The contract name is split at its first space and only the part after it is
                // kept, for example dropping a leading underlying. Each option line ends in "\n"
                // and each stock entry in "/".
                description += "{ " + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.getContractName(l.optionContract.getSymbol()).substring(Util.getContractName(l.optionContract.getSymbol()).indexOf(" ") + 1) + "\n";
            }
        }
        // Cuts the final separator, either "/" or "\n", from the last leg's text.
        description = description.substring(0, description.length() - 1) + "\n\n";
        // firstTime is reset so the next market-data event is treated as the first one for the new
        // subscription.
        this.firstTime = true;
        Util.theClient.addStockSubscription(this, tmp);
        this.oldSubscription = tmp;
        String str1 = getSpreadName();
        String str2 = description;
        infoLabel.setText(symbol);
        infoLabel2.setText(str1);
        createSpreadPositionPanel();
        if (this.parent != null) {
            this.parent.setTitle(getSpreadName());
        }
    }

    /**
     * Rebuilds the per-leg grid from scratch. Each leg adds two rows: a side/strike row with a
     * quantity cell, and an expiration row with a cost cell. Seven extra rows are reserved for
     * headers, separators and the P&L row. For example, 2 legs give an 11×2 grid.
     */
    private void createSpreadPositionPanel() {
        // The label maps are cleared together with the panel. Stale entries would otherwise point
        // at components that are no longer displayed.
        this.spreadLegPriceLabel.clear();
        this.spreadLegCostLabel.clear();
        this.spreadLegPrice.clear();
        spreadPositionPanel.removeAll();
        spreadPositionPanel.setLayout(new GridLayout(legs.size() * 2 + 7, 2));
        WebLabel pos = ComponentFactory.getSimpleLabel("Position");
        pos.setHorizontalAlignment(SwingConstants.CENTER);
        // add(comp, comp) uses the second argument as a layout constraint. Under GridLayout that
        // means both components fill the next two cells in order.
        spreadPositionPanel.add(new JSeparator(), new JSeparator());
        spreadPositionPanel.add(ComponentFactory.getValueLabel(""), pos);
        for (OptionLegRecord l : legs) {
            if (l.optionContract == null) {

                WebStyledLabel tmp = new WebStyledLabel();
                this.symbol = Util.getStockSymbol(l.equitySymbol);
                tmp.setFontSize(10);
                tmp.setText("{" + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.fDouble3(Util.getStrike(l.equitySymbol)));

                WebStyledLabel priceLabel = new WebStyledLabel("0.00");
                priceLabel.setFontSize(10);
                priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp, priceLabel);
                spreadLegPriceLabel.put(l.equitySymbol, priceLabel);

                WebLabel tmp2 = ComponentFactory.getSimpleLabel(Util.formatter.format(Util.getExpiration(l.equitySymbol)));
                tmp2.setHorizontalAlignment(SwingConstants.CENTER);
                tmp2.setFontSize(10);

                WebStyledLabel pnlLabel = new WebStyledLabel("0.00");
                pnlLabel.setFontSize(10);
                pnlLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp2, pnlLabel);
                spreadLegCostLabel.put(l.equitySymbol, pnlLabel);
            } else {
                WebStyledLabel tmp = new WebStyledLabel();
                this.symbol = Util.getStockSymbol(l.optionContract.getSymbol());
                tmp.setFontSize(10);
                tmp.setText("{" + l.size + ":" + (l.side.contains("BUY") ? "c(green)" : "c(red)") + "} " + Util.fDouble3(Util.getStrike(l.optionContract.getSymbol())) + " " + (Util.getIsCall(l.optionContract.getSymbol()) ? "C" : "P"));

                WebStyledLabel priceLabel = new WebStyledLabel("0.00");
                priceLabel.setFontSize(10);
                priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp, priceLabel);
                spreadLegPriceLabel.put(l.optionContract.getSymbol(), priceLabel);

                WebLabel tmp2 = ComponentFactory.getSimpleLabel(Util.formatter.format(Util.getExpiration(l.optionContract.getSymbol())));
                tmp2.setHorizontalAlignment(SwingConstants.CENTER);
                tmp2.setFontSize(10);

                WebStyledLabel pnlLabel = new WebStyledLabel("0.00");
                pnlLabel.setFontSize(10);
                pnlLabel.setHorizontalAlignment(SwingConstants.CENTER);
                spreadPositionPanel.add(tmp2, pnlLabel);
                spreadLegCostLabel.put(l.optionContract.getSymbol(), pnlLabel);

            }
        }
        spreadPnl = ComponentFactory.getValueLabel("0.00");
        spreadPnl.setHorizontalAlignment(SwingConstants.CENTER);
        spreadPnl.setFontSize(10);
        WebLabel pnllbl = ComponentFactory.getValueLabel("P&L");
        pnllbl.setHorizontalAlignment(SwingConstants.RIGHT);
        pnllbl.setFontSize(10);

        spreadPositionPanel.add(new JSeparator(), new JSeparator());
        spreadPositionPanel.add(pnllbl, spreadPnl);
        updateSpreadPositionPanel();
        calculateSpreadPnl();
    }

    /**
     * Refreshes each leg from account positions. The shared position, avgPrice and
     * positionValueLbl fields are overwritten on each pass, so after the loop they reflect the
     * last leg only.
     */
    private void updateSpreadPositionPanel() {
        for (OptionLegRecord l : legs) {
            String theSymbol = "";
            if (l.optionContract == null) {
                theSymbol = l.equitySymbol;
            } else {
                theSymbol = l.optionContract.getSymbol();
            }
            if (TradePositionActivities.getAccountPositionBySymbol(theSymbol) != null && TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition() != null) {
                int mult = 1;
                if (Util.isOption(theSymbol)) {
                    // Option cost basis is per contract of 100 shares. Dividing by 100 gives a
                    // per-share price; for example, 250 cost over 1 contract becomes 2.50.
                    mult = 100;
                }
                positionValueLbl.setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity().doubleValue()));
                // A position with zero quantity would make this division produce Infinity or NaN
                // rather than throwing.
                avgPrice = (TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity()) / mult;
                spreadLegPrice.put(theSymbol, avgPrice);
                position = TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity();
                if (spreadLegPriceLabel.containsKey(theSymbol)) {
                    spreadLegPriceLabel.get(theSymbol).setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(theSymbol).getPosition().getQuantity().doubleValue()));
                    spreadLegCostLabel.get(theSymbol).setText(Util.fDouble(avgPrice));
                }
            } else {
                positionValueLbl.setText("0");
                avgPrice = 0.0;
                position = 0.0;
                if (spreadLegPriceLabel.containsKey(theSymbol)) {
                    spreadLegPriceLabel.get(theSymbol).setText("n/a");
                    spreadLegCostLabel.get(theSymbol).setText("n/a");
                    // A leg with no position records a 0.0 price, so calculateSpreadPnl still sees
                    // a value for every leg.
                    spreadLegPrice.put(theSymbol, 0.0);
                }
            }
        }
    }

    /**
     * Switches to single-symbol mode. The order below matters: markers are removed using the old
     * symbol before the symbol field is replaced.
     */
    public void load(String symbol) {

        // Quantity defaults depend on whether the symbol is an option, which is checked on the
        // event thread when the queued task runs.
        isSpread = false;

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                headerMiniPanel.setVisible(false);
                positionValueLbl.setVisible(true);
                avgPriceValueLbl.setVisible(true);
                pnlTextLbl.setVisible(true);
                pnlLbl.setVisible(true);
                positionLbl.setVisible(true);
                spreadPositionPanel.setVisible(false);
                buyPlot.getRenderer().removeAnnotations();
                sellPlot.getRenderer().removeAnnotations();
                buyPlot.clearAnnotations();
                sellPlot.clearAnnotations();
                subchart1Panel.setVisible(true);
                orderTypeLbl.setVisible(true);
                ot.setVisible(true);
                aPane.setVisible(true);
                aMarkers.setVisible(true);
                aButtons.setVisible(true);
                spreadButtons.setVisible(false);
                aOther.setVisible(true);
                if (Util.isOption(symbol)) {
                    qty.setValue(Util.userSettings.getTradingSettings().getOptionSize());
                } else {
                    qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
                }
            }
        });

        canSincRangeWithChart = false;
        if (oldSubscription.length() > 0) {
            Util.theClient.removeStockSubscription(this, oldSubscription);
        }
        // Markers belong to the previous symbol, so they are removed while this.symbol still holds
        // it. This is skipped on the very first load, when the symbol is null.
        if (this.symbol != null) {
            if (ChartTowerUtil.getMarkers(this.symbol) != null) {
                for (ChartTowerMarkRecord rec : ChartTowerUtil.getMarkers(this.symbol)) {
                    this.removeMarker(rec);
                }
            }
        }
        this.symbol = symbol;
        this.firstTime = true;
        Util.theClient.addStockSubscription(this, symbol);
        this.oldSubscription = symbol;

        settingsRec = ChartTowerUtil.getRecord(symbol);

        if (this.parent != null) {
            this.parent.setTitle(Util.getContractName(symbol));
        }
        if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
            this.updatePriceChart();
        }
        // Volume-at-price bars are loaded only for non-option symbols.
        if (!Util.isOption(symbol)) {
            this.loadVolumeAtPrice();
        }
        this.loadMarkers();
        this.displayMarkers();
        if (TradePositionActivities.getAccountPositionBySymbol(symbol) != null && TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition() != null) {
            if (TradePositionActivities.getAccountPositionBySymbol(symbol) != null && TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition() != null) {
                int mult = 1;
                if (Util.isOption(symbol)) {
                    mult = 100;
                }
                positionValueLbl.setText(Util.fInteger(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity().doubleValue()));
                // Shown average price is cost basis divided by quantity, then by 100 for options.
                // For example, 500 over 2 contracts gives 2.50.
                avgPriceValueLbl.setText(Util.fDouble(TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity() / mult));
                avgPrice = (TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getCostBasis() / TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity()) / mult;
                position = TradePositionActivities.getAccountPositionBySymbol(symbol).getPosition().getQuantity();
            } else {
                positionValueLbl.setText("0");
                avgPriceValueLbl.setText("0.0");
                avgPrice = 0.0;
                position = 0.0;
            }
        } else {
            positionValueLbl.setText("0");
            avgPriceValueLbl.setText("0.0");
            avgPrice = 0.0;
            position = 0.0;
        }

        // An option's contract name is split at its first space: the head goes to infoLabel and
        // the rest to infoLabel2. This assumes the name contains a space; without one,
        // substring(0, -1) throws.
        if (Util.isOption(symbol)) {
            String tmp = Util.getContractName(symbol);
            String str1 = tmp.substring(0, tmp.indexOf(" "));
            String str2 = tmp.substring(tmp.indexOf(" ") + 1);
            infoLabel2.setText(str2);
            infoLabel.setText(str1);
            infoLabel3.setText("");
        } else {
            infoLabel2.setText("");
            infoLabel3.setText("");
            infoLabel.setText(symbol);
        }
    }

    /**
     * Clears old volume bars on the event thread, then fetches today's tick volume sums in the
     * background. The session is taken from 09:30 local date until now.
     */
    private void loadVolumeAtPrice() {
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            for (VolumeAtPrice v : buyVolumeAnnotations.values()) {
                if (v.getOldAnnotation() != null) {
                    if (v.getOldAnnotation() != null) {
                        buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
                    }
                    if (v.getOldTextAnnotation() != null) {
                        buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
                    }
                }
            }
            // The clear is queued, while the worker starts right away. The queued clear is
            // expected to run before done(), since both run on the event thread in posting order.
            buyVolumeAnnotations.clear();
        });
        SwingWorker sw1 = new SwingWorker() {

            @Override
            protected EvvetiaTimeAndSalesVolume doInBackground() throws Exception {

                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                String date = simpleDateFormat2.format(new Date()) + " 09:30";
                String endDate = simpleDateFormat1.format(new Date());

                EvvetiaTimeAndSalesVolume rec = THAPI.getTimeAndSalesSum(symbol, "tick", date, endDate);
                return rec;
            }

            @Override
            protected void done() {
                try {
                    EvvetiaTimeAndSalesVolume rec = (EvvetiaTimeAndSalesVolume) this.get();
                    if (rec == null) {
                        return;
                    }
                    for (PriceVolumeData x : rec.getSeries().getData()) {

                        VolumeAtPrice v = null;
                        // When two prices round to the same cent, their volumes accumulate into
                        // one VolumeAtPrice instead of creating a second one.
                        if (!buyVolumeAnnotations.containsKey(Util.round(x.getPrice(), 2))) {
                            v = new VolumeAtPrice(x.getVolume().longValue(), Util.round(x.getPrice(), 2));
                            buyVolumeAnnotations.put(Util.round(x.getPrice(), 2), v);
                        } else {
                            v = buyVolumeAnnotations.get(Util.round(x.getPrice(), 2));
                            v.updateValues(x.getVolume().longValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even after an exception or partial data, so the bars are redrawn from
                // whatever was collected. When rec is null, the early return skips this redraw.
                updateVolumeBars();
            }

        };
        sw1.execute();
    }
}
