package com.evvetia.tradehawk.charts;

import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.IDrawing;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.line.Line;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.options.ChartOptionsPanel;
import com.evvetia.tradehawk.charts.options.OptionsRecord;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.SingleExpOptionSelectorPanel;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.JProgressBar;

public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages {
    private ChartSettings chartSettings;
    private WebLabel symbolLabel;
    private WebLabel symbolDescriptionLabel;

    private WebLabel lastTradeLabel;
    private WebLabel changeLabel;
    private WebLabel changePctLabel;
    private WebLabel openLabel;
    private WebLabel highLabel;
    private WebLabel lowLabel;
    private WebLabel closeLabel;
    private WebLabel bidLabel;
    private WebLabel askLabel;
    private WebLabel bidSizeLabel;
    private WebLabel askSizeLabel;
    private String equitySymbol = "SPY";
    private String optionSymbol = "";
    private String oldEquitySymbol = "";
    private String oldOptionSymbol = "";
    private ChartOptionsPanel chartOptionsPanel;
    private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;


    private ChartData chartData = new ChartData();

    private THChart webChartPanel;

    /**
     * A random key per panel identifies this panel to the market data client and the option
     * selector.
     */
    private String KEY = UUID.randomUUID().toString();

    private double trade = 0.0;
    private double high = 0.0;
    private double low = 0.0;

    private double close = 0.0;


    private JProgressBar daySlider;
    private JProgressBar yearSlider;
    private WebLabel s1highLabel;
    private WebLabel s1lowLabel;
    private WebLabel s2highLabel;
    private WebLabel s2lowLabel;

    private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
    private WebLabel headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");
    private WebButton removeOptionButton;
    private WebLabel volumeL = ComponentFactory.getValueLabel("");
    private WebLabel avgVolumeL = ComponentFactory.getValueLabel("");
    private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;

    /**
     * Order checkboxes keyed by id. The map is cleared on every loadData.
     */
    private Map<Long, OrderCheckBox> orderMap = new TreeMap<Long, OrderCheckBox>();

    private WebPanel secondRowPanel;

    /**
     * Drawings, notes and lines are all stored per equity symbol.
     */
    private Map<String, ArrayList<BaseDrawing>> drawings = new TreeMap<String, ArrayList<BaseDrawing>>();
    private ArrayList<BaseDrawing> activeDrawings = new ArrayList<BaseDrawing>();


    private Map<String, ArrayList<Note>> notes = new TreeMap<String, ArrayList<Note>>();
    private Map<String, ArrayList<Line>> lines = new TreeMap<String, ArrayList<Line>>();

    protected ChartTower tower;

    private WebPanel createOptionsPanel2() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        singleExpOptionSelectorPanel = new SingleExpOptionSelectorPanel(KEY, false);



        p.add(singleExpOptionSelectorPanel, BorderLayout.CENTER);

        return p;
    }

    private WebPanel createOptionsPanel() {


        chartOptionsPanel = new ChartOptionsPanel();

        chartOptionsPanel.getTable().addMouseMotionListener(new MouseMotionListener() {

            private int oldRow = -1;
            private int oldCol = -1;
            WebPopupMenu menu = new WebPopupMenu();

            @Override
            public void mouseDragged(MouseEvent e) {

            }

            @Override
            public void mouseMoved(MouseEvent e) {

                Point p = e.getPoint();
                int row = chartOptionsPanel.getTable().rowAtPoint(p);
                chartOptionsPanel.getTable().columnAtPoint(p);
                // Hovering selects the row under the pointer.
                chartOptionsPanel.getTable().setSelectedRow(row);
            }
        });

        chartOptionsPanel.getTable().addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Point p = e.getPoint();
                if (p == null) return;

                int row = chartOptionsPanel.getTable().rowAtPoint(p);
                int col = chartOptionsPanel.getTable().columnAtPoint(p);

                // Each table cell holds an OptionsRecord with two call/put pairs. The column
                // decides which contract is picked.
                OptionsRecord or = (OptionsRecord) ((THModel) chartOptionsPanel.getTable().getModel()).getValueAt(row, col);
                webChartPanel.cleanUpChart();
                String symbol = "";


                boolean clear = true;
                boolean isBuy = true;
                // columns 1-3: first pair call, 4-6: first pair put
                if (col == 1 || col == 2 || col == 3) {
                    symbol = or.getPair1().getCall().getSymbol();
                } else if (col == 4 || col == 5 || col == 6) {
                    symbol = or.getPair1().getPut().getSymbol();
                }

                // columns 7-9: second pair call, 10-12: second pair put
                if (col == 7 || col == 8 || col == 9) {
                    symbol = or.getPair2().getCall().getSymbol();
                } else if (col == 10 || col == 11 || col == 12) {
                    symbol = or.getPair2().getPut().getSymbol();
                }

                // Columns 3, 6, 9 and 12 mark a sell and 1, 4, 7 and 10 mark a buy; both only
                // record the symbol. Any other column charts the contract.
                if (col == 3 || col == 6 || col == 9 || col == 12) {

                    isBuy = false;
                    clear = false;
                } else if (col == 1 || col == 4 || col == 7 || col == 10) {

                    isBuy = true;
                    clear = false;
                }

                if (clear == false) {
                    optionSymbol = symbol;

                    System.out.println("TICKET");

                } else {
                    // Charting an option drops the order markers and switches to the combined
                    // equity and option mode. The stream is then resubscribed with the new pair.
                    webChartPanel.removeAllOrderMarkers();
                    chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
                    optionSymbol = symbol;
                    loadChartData();
                    webChartPanel.setOptionSymbol(optionSymbol);
                    symbolLabel.setText(Util.getContractName(optionSymbol));


                        headerSymbol.setText(Util.getContractName(optionSymbol));

                    subscribe();
                    removeOptionButton.setText(Util.getContractName(oldOptionSymbol));
                    removeOptionButton.setVisible(false);
                        System.out.println("TICKET");
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });




        return chartOptionsPanel;
    }

    public void loadOptions() {
        try {

            singleExpOptionSelectorPanel.loadData(equitySymbol);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void subscribe() {
        if (Util.theClient != null) {

            // The subscription key is "equity,option". The previous pair is removed before the new
            // one is added. The old values are updated only when a client exists, so the next call
            // removes exactly the pair that was added.
            Util.theClient.removeStockSubscription(this, oldEquitySymbol + "," + oldOptionSymbol);
            Util.theClient.addStockSubscription(this, equitySymbol + "," + optionSymbol);

            oldEquitySymbol = equitySymbol;
            oldOptionSymbol = optionSymbol;
        }
    }



    public void loadData() {
        // Everything below runs on the Swing event thread, so the label updates and the quote
        // request happen there.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            try {

                // In paper trading, a symbol listed in Util.SYMBOLS returns before anything is
                // cleared or loaded, so the panel keeps showing the previous symbol's data.
                if (Util.isPaperTrading) {
                    if (Util.SYMBOLS.contains(equitySymbol)) return;
                }



                symbolLabel.setText(equitySymbol);
                lastTradeLabel.setText("");
                openLabel.setText("");
                highLabel.setText("");
                lowLabel.setText("");
                closeLabel.setText("");
                symbolDescriptionLabel.setText("");



                orderMap.clear();
                subscribe();
                OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(equitySymbol);
                symbolDescriptionLabel.setText("");
                headerDescription.setText("");
                // These checks stop the load after the labels were blanked, so a missing quote
                // leaves the panel empty rather than stale.
                if (rec == null) return;
                if (rec.getQuotes() == null) return;
                if (rec.getQuotes().getQuote() == null) return;

                // Only the first quote in the response is used.
                Quote quote = (Quote) rec.getQuotes().getQuote().get(0);
                webChartPanel.updateCurrentPrice(quote.getLast().doubleValue());
                headerSymbol.setText(Util.getContractName(equitySymbol));
                headerDescription.setText(quote.getDescription());
                symbolDescriptionLabel.setText(quote.getDescription());
                lastTradeLabel.setText(Util.ffDouble(quote.getLast().doubleValue()));
                openLabel.setText(Util.ffDouble(quote.getOpen().doubleValue()));
                closeLabel.setText(Util.ffDouble(quote.getPrevclose().doubleValue()));
                highLabel.setText(Util.ffDouble(quote.getHigh().doubleValue()));
                lowLabel.setText(Util.ffDouble(quote.getLow().doubleValue()));
                avgVolumeL.setText(Util.emptyIfNull(quote.getAverageVolume()));
                volumeL.setText(Util.fLong(quote.getVolume()));



                // close and trade are kept in fields so onTrade can reuse the previous close when
                // a stream message has none.
                close = quote.getPrevclose().doubleValue();
                trade = quote.getLast().doubleValue();
                // An unchanged price counts as positive and gets the "+" prefix.
                if (trade >= close) {
                    lastTradeLabel.setStyleId(DefaultStyles.positivedata);
                    changeLabel.setStyleId(DefaultStyles.positivedata);
                    changePctLabel.setStyleId(DefaultStyles.positivedata);
                    changeLabel.setText("+" + Util.ffDouble(trade - close));
                    changePctLabel.setText("+" + Util.ffDouble((trade - close) / close));
                } else {
                    lastTradeLabel.setStyleId(DefaultStyles.negativedata);
                    changeLabel.setStyleId(DefaultStyles.negativedata);
                    changePctLabel.setStyleId(DefaultStyles.negativedata);
                    changeLabel.setText(Util.ffDouble(trade - close));
                    changePctLabel.setText(Util.ffDouble((trade - close) / close) + "%");
                }
                bidLabel.setText(Util.ffDouble(quote.getBid().doubleValue()));
                bidSizeLabel.setText(Util.fInteger((double) quote.getBidsize().longValue()));
                askLabel.setText(Util.ffDouble(quote.getAsk().doubleValue()));
                askSizeLabel.setText(Util.fInteger((double) quote.getAsksize().longValue()));


                // The day slider shows where the last price sits within the day's low–high range,
                // scaled to 0–100. For low 10, high 20 and last 15: (15 - 10) * 100 / (20 - 10) =
                // 50.
                double a = quote.getLow().doubleValue();
                double b = quote.getHigh().doubleValue();
                double x = b - a;
                double c = quote.getLast().doubleValue();
                double y = c - a;

                daySlider.setValue((int) (y * 100 / x));
                daySlider.setString(Util.ffDouble(quote.getLast().doubleValue()));

                s1highLabel.setText(Util.ffDouble(quote.getHigh().doubleValue()));
                s1lowLabel.setText(Util.ffDouble(quote.getLow().doubleValue()));


                // This uses the same scaling over the 52-week range. A missing bound becomes zero
                // through zeroIfNull.
                a = Double.valueOf(Util.zeroIfNull(quote.getWeek52Low()));
                b = Double.valueOf(Util.zeroIfNull(quote.getWeek52High()));
                x = b - a;
                y = c - a;

                yearSlider.setValue((int) (y * 100 / x));
                yearSlider.setString(Util.ffDouble(quote.getLast().doubleValue()));
                s2highLabel.setText(Util.ffDouble(Util.zeroIfNull(quote.getWeek52High())));
                s2lowLabel.setText(Util.ffDouble(Util.zeroIfNull(quote.getWeek52Low())));

                // The chart data is loaded before the drawings. loadDrawings queues its own task
                // on the event thread, and that task hands the loaded chartData to each drawing.
                loadChartData();
                getIEXData();
                populatePositions();
                populateOrders();
                loadOptions();
                loadDrawings();
                loadNotes();
                loadLines();
                tower.load(equitySymbol);

                // The settings and Y zoom are applied last, after all chart content for the symbol
                // is in place.
                webChartPanel.updateSettings(chartSettings);
                webChartPanel.zoomY(chartSettings.getyAutoZoom());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Thread x = new Thread() {
            @Override
            public void run() {
                System.out.println("TICKET");
            }
        };

        x.start();
    }

    private void loadNotes() {
        try {
            // Each symbol gets an empty list the first time it is seen, so updateNotes always
            // receives a list. Notes stay in the map when the symbol changes and come back on
            // return.
            if (!notes.containsKey(equitySymbol)) {
                ArrayList<Note> n = new ArrayList<>();
                notes.put(equitySymbol, n);
            }
            webChartPanel.updateNotes(notes.get(equitySymbol));
        } catch (Exception e) {
            Util.handleException(e);
        }

    }

    private void loadLines() {
        try {
            // This uses the same per-symbol lazy list as the notes, for lines.
            if (!lines.containsKey(equitySymbol)) {
                ArrayList<Line> n = new ArrayList<>();
                lines.put(equitySymbol, n);
            }
            webChartPanel.updateLines(lines.get(equitySymbol));
        } catch (Exception e) {
            Util.handleException(e);
        }

    }

    private void loadDrawings() {


        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The previous symbol's drawing buttons are taken off the second row before
                    // any buttons for the new symbol are added.
                    for (final BaseDrawing b : activeDrawings) {
                        secondRowPanel.remove(((IDrawing) b).getButton());

                    }
                    // When a symbol has no drawings, the chart gets null and no buttons are added.
                    if(!drawings.containsKey(equitySymbol)) {
                        webChartPanel.updateDrawings(null);
                        activeDrawings.clear();
                        return;
                    }
                    // Each drawing is rebound to the current chartData and rebuilt, because its
                    // dataset depends on the loaded bars.
                    for (final BaseDrawing b : drawings.get(equitySymbol)) {
                        IDrawing drawing = (IDrawing) b;
                        drawing.setData(chartData);
                        drawing.createDataset();
                        drawing.configure();
                    }
                    activeDrawings.clear();
                    webChartPanel.updateDrawings(drawings.get(equitySymbol));
                    if(!drawings.containsKey(equitySymbol)) {
                        ArrayList<BaseDrawing> d = new ArrayList<>();
                        drawings.put(equitySymbol, d);
                    }
                    // activeDrawings mirrors the buttons now on the second row, so the next load
                    // knows which ones to remove.
                    for (final BaseDrawing b : drawings.get(equitySymbol)) {
                        secondRowPanel.add(((IDrawing) b).getButton());
                        activeDrawings.add(b);
                    }
                } catch (Exception e) {
                    Util.handleException(e);
                }

            }
        });
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void onTrade(OEvvetiaMarketData_Rec data) {

        // The symbol is read once, and events for any other symbol are ignored. The comparison
        // ignores case.
        String currentSymbol = equitySymbol;
        if (currentSymbol.equalsIgnoreCase(data.getSymbol())) {
            // Stream callbacks arrive off the event thread, so the UI work is posted to it.
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                if (data.getLast() != null && data.getLast() != null) {
                    lastTradeLabel.setText(Util.ffDouble(Double.valueOf(data.getLast())));
                    trade = Double.valueOf(data.getLast());

                    if(data.getCvol() != null) {
                        volumeL.setText(Util.emptyIfNull(Long.valueOf(data.getCvol())));
                    }
                    webChartPanel.updateCurrentPrice(trade);
                    // The close is replaced only when the message carries a previous close.
                    // Otherwise the value from loadData stays.
                    if (data.getPrevClose() != null) {
                        close = Double.valueOf(data.getPrevClose());
                    }
                    trade = Double.valueOf(data.getLast());
                    if (trade >= close) {
                        lastTradeLabel.setStyleId(DefaultStyles.positivedata);
                        changeLabel.setStyleId(DefaultStyles.positivedata);
                        changePctLabel.setStyleId(DefaultStyles.positivedata);
                        changeLabel.setText("+" + Util.ffDouble(trade - close));
                        changePctLabel.setText("+" + Util.ffDouble((trade - close) / close));
                    } else {
                        lastTradeLabel.setStyleId(DefaultStyles.negativedata);
                        changeLabel.setStyleId(DefaultStyles.negativedata);
                        changePctLabel.setStyleId(DefaultStyles.negativedata);
                        changeLabel.setText(Util.ffDouble(trade - close));
                        changePctLabel.setText(Util.ffDouble((trade - close) / close) + "%");
                    }
                }
                // high and low start at 0.0 and change only when a message supplies them, so the
                // slider uses whatever was last received.
                if (data.getHigh() != null) {
                    highLabel.setText(Util.ffDouble(Double.valueOf(data.getHigh())));
                    high = Double.valueOf(data.getHigh());
                }
                if (data.getLow() != null) {
                    lowLabel.setText(Util.ffDouble(Double.valueOf(data.getLow())));
                    low = Double.valueOf(data.getLow());
                }

                // This is the same 0–100 position formula as in loadData, built from the streamed
                // values.
                double a = low;
                double b = high;
                double x = b - a;
                double c = trade;
                double y = c - a;

                daySlider.setValue((int) (y * 100 / x));

                daySlider.setString(Util.ffDouble(trade));

                s1highLabel.setText(Util.ffDouble(high));
                s1lowLabel.setText(Util.ffDouble(low));

            });
        }
    }


    @Override
    public void onQuote(OEvvetiaMarketData_Rec data) {
        String currentSymbol = equitySymbol;
        // Quotes for other symbols are ignored, and updates are posted to the event thread.
        if (currentSymbol.equalsIgnoreCase(data.getSymbol())) {
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                webChartPanel.updateBid(data.getBid());
                webChartPanel.updateAsk(data.getAsk());

                bidLabel.setText(Util.ffDouble(data.getBid()));
                bidSizeLabel.setText(Util.fInteger(data.getBidsz().longValue()));
                askLabel.setText(Util.ffDouble(data.getAsk()));
                askSizeLabel.setText(Util.fInteger(data.getAsksz().longValue()));

            });
        }
    }
}
