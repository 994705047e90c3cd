/*
 * Holds the data for one price row: the buy and sell orders resting at that price, buy and sell
 * quantities, bid and ask sizes, traded volume, a position index and a visibility flag. Orders are
 * collected with addBuyOrder and addSellOrder, and getBuyOrderQuantities and
 * getSellOrderQuantities turn those lists into display strings of total remaining quantity.
 */
package com.evvetia.tradehawk.stocktower;

import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class StockTowerRecord {
    private List<TradeHawkOrder> buyOrders = new ArrayList<>();
    private List<TradeHawkOrder> sellOrders = new ArrayList<>();
    /**
     * Both quantities start at 0.0, so they are non-null before any setter runs, while price stays
     * null until setPrice is called.
     */
    private Double buyQuantity=0.0;
    private long bidSize;
    private Double price;
    private long priceInLong;
    private Double sellQuantity=0.0;
    private long askSize;
    private long volume;
    private int index;
    /**
     * Rows are visible by default until setShow(false) is called.
     */
    private boolean isShow = true;
    /**
     * Both order lists start empty, so orders can be added as soon as the record is built.
     */
    public StockTowerRecord() {
        this.buyOrders = new ArrayList<>();
        this.sellOrders = new ArrayList<>();
    }

   public long getPriceInLong() {
        return priceInLong;
    }

    public void setPriceInLong(long priceInLong) {
        this.priceInLong = priceInLong;
    }

    public Double getBuyQuantity() {
        return buyQuantity;
    }

    public long getBidSize() {
        return bidSize;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSellQuantity() {
        return sellQuantity;
    }

    public long getAskSize() {
        return askSize;
    }


    public void setBuyQuantity(Double buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    public void setBidSize(long bidSize) {
        this.bidSize = bidSize;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setSellQuantity(Double sellQuantity) {
        this.sellQuantity = sellQuantity;
    }

    public void setAskSize(long askSize) {
        this.askSize = askSize;
    }


    public List<TradeHawkOrder> getBuyOrders() {
        return buyOrders;
    }

    public List<TradeHawkOrder> getSellOrders() {
        return sellOrders;
    }

    /**
     * The given list itself is stored, so orders added here afterwards also appear in the caller's
     * list.
     */
    public void setBuyOrders(List<TradeHawkOrder> buyOrders) {
        this.buyOrders = buyOrders;
    }

    public void setSellOrders(List<TradeHawkOrder> sellOrders) {
        this.sellOrders = sellOrders;
    }

    public void addBuyOrder(TradeHawkOrder order){
        this.buyOrders.add(order);
    }


    public void addSellOrder(TradeHawkOrder order){
        this.sellOrders.add(order);
    }


    /**
     * Sums each buy order's remaining quantity, then truncates to int before formatting: 150.0 and
     * 50.5 give 200.5, shown from 200. An empty list or a zero total gives an empty string, so the
     * cell shows blank.
     */
    public String getBuyOrderQuantities(){
        Double totalBuyQuantity = 0.0;
        for(TradeHawkOrder order:this.buyOrders){
            totalBuyQuantity = totalBuyQuantity +order.getEvvetiaOrder().getRemainingQuantity();
        }
        return totalBuyQuantity == 0.0 ? "" : Util.fLong(totalBuyQuantity.intValue());
    }

    /**
     * Same summing, truncation and blank-on-zero rule as the buy side, applied to sell orders.
     */
    public String getSellOrderQuantities(){
        Double totalSellQuantity = 0.0;
        for(TradeHawkOrder order:this.sellOrders){
            totalSellQuantity = totalSellQuantity +order.getEvvetiaOrder().getRemainingQuantity();
        }
        return totalSellQuantity == 0.0 ? "" : Util.fLong(totalSellQuantity.intValue());
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
