package com.evvetia.tradehawk.charts;

import com.alee.extended.button.WebSwitch;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.util.ArrayList;
import javax.swing.plaf.ComponentUI;

public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent,
        IDispachMessages {


    private WebLabel symbolLabel;
    private String equitySymbol = "SPY";
    private String optionSymbol = "";
    private THChart webChartPanel;
    private double trade = 0.0;
    private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
    private WebButton removeOptionButton;
    private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
    private boolean overlayOptionsChart = false;
    private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
    private WebSwitch overlayOptionsSwitch = new WebSwitch(true);
    private boolean isChartTradingOn = false;
    private ArrayList<OptionLegRecord> legs;
    protected ChartTower tower;


    /**
     * Listen for change in the order tickets so we can determine if the main symbol should change
     */
    public void ticketChanged(ArrayList<OptionLegRecord> legs, boolean loadChart) {


        // The underlying is taken only from the first leg, and the equity data reloads only when
        // that underlying differs from the current one, ignoring case.
        if (isChartTradingOn && legs != null && legs.size() > 0) {


            String tmp = "";
            if (legs.get(0).optionContract == null)
                tmp = legs.get(0).equitySymbol;
            else
                tmp = legs.get(0).optionContract.getSymbol();

            if (!Util.getUnderlyingymbol(tmp).equalsIgnoreCase(equitySymbol)) {
                equitySymbol = Util.getUnderlyingymbol(tmp);

                loadData();
            }
        }

        this.legs = legs;

        // A null leg list turns the overlay switch off; an empty list leaves it as it was but
        // still takes the equity-only branch below.
        if (legs == null)
            overlayOptionsSwitch.setSelected(false);

        // Any exception thrown while updating the chart, tower or labels is caught below and only
        // printed, so a failed refresh leaves the panel partly updated rather than propagating.
        try {

            if (legs != null && legs.size() > 0) {

                webChartPanel.removeAllOrderMarkers();

                // Only the first leg's contract names the option symbol; a first leg with a null
                // optionContract throws here, and the catch below swallows it before any label or
                // chart update.
                optionSymbol = legs.get(0).optionContract.getSymbol();

                // With chart trading off, order markers are cleared and the option symbol
                // recorded, but the chart, tower, labels and subscriptions keep their previous
                // state.
                if (!isChartTradingOn)
                    return;


                chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;

                // A single-leg ticket with loadChart set charts that one contract; a single leg
                // without loadChart only relabels, and multi-leg tickets are shown as a spread.
                if (loadChart && legs.size() == 1) {

                    overlayOptionsSwitch.setEnabled(true);

                    OptionContract oc = new OptionContract(legs.get(0).optionContract.getSymbol());
                    oc.setIvol(legs.get(0).optionContract.getIvol());

                    loadChartData();


                    webChartPanel.setOptionSymbol(optionSymbol);
                    webChartPanel.setOc(oc);

                    symbolLabel.setText(Util.getContractName(optionSymbol));
                    headerSymbol.setText(Util.getContractName(optionSymbol));
                    removeOptionButton.setText(Util.getContractName(optionSymbol));

                    tower.load(optionSymbol);
                } else {

                    symbolLabel.setText(getSpreadName(legs));
                    headerSymbol.setText(getSpreadName(legs));
                    removeOptionButton.setText(getSpreadName(legs));

                    if (legs.size() > 1) {

                        tower.loadSpread(legs);
                        // Spreads have no single option series to overlay, so the overlay is
                        // forced off and its switch disabled before the chart is redrawn.
                        overlayOptionsSwitch.setSelected(false);
                        overlayOptionsChart = false;

                        loadChartData();
                        webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);

                        overlayOptionsSwitch.setEnabled(false);

                    }
                }

                subscribe();
                removeOptionButton.setVisible(true);

                webChartPanel.updateChartTrade(legs, trade, loadChart);


            } else {
                webChartPanel.removeAllOrderMarkers();

                chartDisplayMode = ChartDisplayMode.EQUITY;
                // Clearing the option symbol before loadChartData makes the reload fetch equity
                // data only.
                optionSymbol = null;
                loadChartData();
                webChartPanel.setOptionSymbol(null);
                symbolLabel.setText(Util.getContractName(equitySymbol));
                headerSymbol.setText(Util.getContractName(equitySymbol));
                subscribe();
                removeOptionButton.setVisible(false);

                tower.load(equitySymbol);


                webChartPanel.updateChartTrade(legs, trade, loadChart);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ComponentUI getUI_2() {
        return super.getUI();
    }

}
