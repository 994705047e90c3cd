/*
 * Holds the chart tower's global display switches and the confirmation flag as one
 * Gson-serialisable record, which ChartTowerUtil saves and loads under the TOWERGLOBAL key. Only
 * @Expose fields are written. Because the class has an implicit no-arg constructor, Gson starts
 * from these initial values, so keys missing from stored JSON keep their defaults.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.google.gson.annotations.Expose;

public class ChartTowerGlobalSettingsRecord {
    
    /**
     * By default the chart, volume, P&L, last trade and position price are shown, while VWAP,
     * open, close and high/low are hidden.
     */
    @Expose
    private boolean showChart = true;
    @Expose
    private boolean showVolume = true;
    @Expose
    private boolean showPnl = true;
    @Expose
    private boolean showVwap = false;
    @Expose
    private boolean showLastTrade = true;
    @Expose
    private boolean showPositionPrice = true;
    @Expose
    private boolean showOpen = false;
    @Expose
    private boolean showClose = false;
    @Expose
    private boolean showHighLow = false;
    /**
     * Stored under the same key as the display switches and on by default, unlike the show flags
     * it sits beside.
     */
    @Expose
    private boolean confirmationOn = true;
    
    public boolean isShowChart() {
        return showChart;
    }
    public void setShowChart(boolean showChart) {
        this.showChart = showChart;
    }
    public boolean isShowVolume() {
        return showVolume;
    }
    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }
    public boolean isShowPnl() {
        return showPnl;
    }
    public void setShowPnl(boolean showPnl) {
        this.showPnl = showPnl;
    }
    public boolean isShowVwap() {
        return showVwap;
    }
    public void setShowVwap(boolean showVwap) {
        this.showVwap = showVwap;
    }
    public boolean isShowLastTrade() {
        return showLastTrade;
    }
    public void setShowLastTrade(boolean showLastTrade) {
        this.showLastTrade = showLastTrade;
    }
    public boolean isShowPositionPrice() {
        return showPositionPrice;
    }
    public void setShowPositionPrice(boolean showPositionPrice) {
        this.showPositionPrice = showPositionPrice;
    }
    public boolean isShowOpen() {
        return showOpen;
    }
    public void setShowOpen(boolean showOpen) {
        this.showOpen = showOpen;
    }
    public boolean isShowClose() {
        return showClose;
    }
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }
    public boolean isShowHighLow() {
        return showHighLow;
    }
    public void setShowHighLow(boolean showHighLow) {
        this.showHighLow = showHighLow;
    }
    public boolean isConfirmationOn() {
        return confirmationOn;
    }
    public void setConfirmationOn(boolean confirmationOn) {
        this.confirmationOn = confirmationOn;
    }
}
