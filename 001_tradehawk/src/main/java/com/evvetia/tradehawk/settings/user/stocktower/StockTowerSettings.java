/*
 * Holds six double settings (bid, ask and mid for a buy side and a sell side), each read and
 * written through its own getter and setter with no checks. Each value is 0.0 until it is set.
 */
package com.evvetia.tradehawk.settings.user.stocktower;

import com.google.gson.annotations.Expose;

public class StockTowerSettings
{
    @Expose
    private double buyBid;
    @Expose
    private double buyAsk;
    @Expose
    private double sellBid;
    @Expose
    private double sellAsk;
    @Expose
    private double buyMid;
    @Expose
    private double sellMid;

    public double getBuyBid()
    {
        return buyBid;
    }

    public double getBuyAsk()
    {
        return buyAsk;
    }

    public double getSellBid()
    {
        return sellBid;
    }

    public double getSellAsk()
    {
        return sellAsk;
    }

    public double getBuyMid()
    {
        return buyMid;
    }

    public double getSellMid()
    {
        return sellMid;
    }

    public void setBuyBid(double buyBid)
    {
        this.buyBid = buyBid;
    }

    public void setBuyAsk(double buyAsk)
    {
        this.buyAsk = buyAsk;
    }

    public void setSellBid(double sellBid)
    {
        this.sellBid = sellBid;
    }

    public void setSellAsk(double sellAsk)
    {
        this.sellAsk = sellAsk;
    }

    public void setBuyMid(double buyMid)
    {
        this.buyMid = buyMid;
    }

    public void setSellMid(double sellMid)
    {
        this.sellMid = sellMid;
    }
}
