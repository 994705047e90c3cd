package com.evvetia.tradehawk.whatif.positiontab;
import com.alee.extended.date.WebDateField;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloEquityLeg;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.table.WhatIfCompRecord;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTable;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTableModel;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages {

    private WebCheckBox c;

    private String key = java.util.UUID.randomUUID().toString();
    private String underlying;

    private double bid = 0.0;
    private double ask = 0.0;
    private double trade = 0.0;

    private WhatIfPositionsTableModel modelPositions;
    private java.util.ArrayList<WhatIfPositionRecord> positions = new java.util.ArrayList<>();

    private TreeMap<Date, Map<Double, PositionResult>> results = new TreeMap<>();
    private PNLChart monteChart;
    private WebDateField d1;
    private WebDateField d2;
    private ChartMode chartMode = ChartMode.PNL;
    private WhatIfCompTable table;
    private WhatIfCompTable th;
    private WhatIfCompTableModel model;
    private WhatIfCompTableModel mh;
    private WebScrollPane sp;
    private WebLabel maxProfit;
    private WebLabel maxLoss;
    private WebLabel maxProfitAt;
    private WebLabel maxLossAt;

    private WebLabel costLabel;
    private WebLabel valueLabel;
    private WebLabel pnlLabel;

        public class Result {
              public double stockPrice;
              public double value;
        }

   
    private double stockPrice = 0.0d;

  
    private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<>();

    private void calculateTable(Date secondDate) {
        

        if (this.results == null) {
            return;
        }
        if (this.results.isEmpty()) {
            return;
        }

        java.util.Calendar date1 = java.util.Calendar.getInstance();
        date1.setTime(d1.getDate());

        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.setTime(d2.getDate());
        // The second date is moved to 16:15 so it matches the timestamp under which its results
        // are stored. The first date keeps the time the date field returns.
        date2.set(java.util.Calendar.HOUR_OF_DAY, 16);
        date2.set(java.util.Calendar.MINUTE, 15);
        date2.set(java.util.Calendar.SECOND, 0); 
        date2.set(java.util.Calendar.MILLISECOND, 0);
    

            // Both dates must exist as exact keys, otherwise the table is left unchanged, even
            // though the loop below would also accept a same-day match.
            if (!this.results.containsKey(date1.getTime())) {
                return;
            }

            if (!this.results.containsKey(date2.getTime())) {
                return;
            }

       

        Map<Double, PositionResult> data1 = this.results.get(date1.getTime());
        Map<Double, PositionResult> data2 = this.results.get(date2.getTime());

        // A same-day key replaces the exact-key lookup, and a later key on the same day wins. When
        // no second date is given, it falls back to the normalised second field date.
        for (Map.Entry<Date, Map<Double, PositionResult>> entry : this.results.entrySet()) {

            if (isSameDay(date1.getTime(), entry.getKey())) {
                data1 = entry.getValue();
            }
             if (secondDate == null) {
                secondDate = date2.getTime();
                if (isSameDay(date2.getTime(),entry.getKey())) {
                    data2 = entry.getValue();
                }
             } else {
                  if (isSameDay(secondDate,entry.getKey())) {
                    data2 = entry.getValue();
                }
             }
        }

        ArrayList<WhatIfCompRecord> tableData = new ArrayList<>();
        WhatIfCompRecord rec = new WhatIfCompRecord(this.key);

        
        // Headers are cleared on the calling thread, while the two date headers are set later on
        // the event thread.
        for (int i = 0; i < th.getTableHeader().getColumnModel().getColumnCount(); i++) {
            th.getTableHeader().getColumnModel().getColumn(i).setHeaderValue("");
        }
final Date tmpDate = secondDate;
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat dformat = new SimpleDateFormat("MMM dd");

                // Column 4 shows the first date and column 12 shows the second, so the header
                // model must have at least 13 columns.
                th.getTableHeader().getColumnModel().getColumn(4).setHeaderValue(dformat.format(d1.getDate()));
                th.getTableHeader().getColumnModel().getColumn(12).setHeaderValue(dformat.format(tmpDate));
                th.getTableHeader().repaint();
            }
        });

        if (data1 == null || data2 == null) {
            return;
        }

        // Rows are paired by position, so both maps must hold the same prices in the same
        // iteration order. The prices come from the first map.
        Object d1array[] = data1.values().toArray();
        Object d2array[] = data2.values().toArray();
        Object prices[] = data1.keySet().toArray();

        
            for (int i = 0; i < d1array.length; i++) {
            rec = new WhatIfCompRecord(this.key);
            
            PositionResult r1 = (PositionResult) d1array[i];
            PositionResult r2 = (PositionResult) d2array[i]; 
            
            rec.setPrice((Double) prices[i]);
            rec.setDelta1(r1.getDelta());
            rec.setDelta2(r2.getDelta());

                // The difference column follows the chart mode and is always second date minus
                // first date. A mode not listed here leaves it unset.
                if (this.chartMode == ChartMode.PNL) {
                    rec.setDif(r2.getPnl() - r1.getPnl());
                } else 
                 if (this.chartMode == ChartMode.THEO) {
                    rec.setDif(r2.getTheo() - r1.getTheo());
                }       else 
                 if (this.chartMode == ChartMode.DELTA) {
                    rec.setDif(r2.getDelta() - r1.getDelta());
                }       else 
                 if (this.chartMode == ChartMode.GAMMA) {
                    rec.setDif(r2.getGamma() - r1.getGamma());
                }       else 
                 if (this.chartMode == ChartMode.VEGA) {
                    rec.setDif(r2.getVegga() - r1.getVegga());
                }
                 else 
                 if (this.chartMode == ChartMode.THETA) {
                    rec.setDif(r2.getTheta() - r1.getTheta());
                }       
                else 
                 if (this.chartMode == ChartMode.RHO) {
                    rec.setDif(r2.getRho() - r1.getRho());
                }   
             
                       
            rec.setGamma1(r1.getGamma());
            rec.setGamma2(r2.getGamma());
            rec.setPnl1(r1.getPnl());
            rec.setPnl2(r2.getPnl());
            rec.setRho1(r1.getRho());
            rec.setRho2(r2.getRho());
            rec.setTheo1(r1.getTheo());
            rec.setTheo2(r2.getTheo());
            rec.setTheta1(r1.getTheta());
            rec.setTheta2(r2.getTheta());
            rec.setVega1(r1.getVegga());
            rec.setVega2(r2.getVegga());
                    
                    
            tableData.add(rec);
        }

        this.model.setData(tableData);
        this.mh.setData(tableData);

        
        // The viewport scrolls so the middle row sits about half a view height from the top, with
        // a 30 pixel offset.
        int inc = sp.getViewport().getViewRect().height / 2;                    
        this.sp.getViewport().setViewPosition(new java.awt.Point(0, this.table.getCellRect(this.model.findMidRow(),0,true).y -inc+30));  
        try {
            this.table.setSelectedRow(this.model.findMidRow());
        } catch (Exception ignore){
            ignore.printStackTrace();
        }
                
    }

    // Runs the Monte Carlo simulation in a background thread and feeds the result to the chart
    private void calculateMonteCarlo() {

        // This runs off the event thread, and any failure in the simulation or in charting is
        // dropped without updating the chart.
        new Thread() {
            @Override
            public void run() {

                try {
                    MonteCarloEquityLeg m = new MonteCarloEquityLeg();

                    double vol = 0.0d;
                    java.util.ArrayList<com.evvetia.tradehawk.ordertickets.option.OptionLegRecord> legs = new java.util.ArrayList<>();

                    // Only selected positions become legs: type 1 becomes an option leg priced at
                    // its recorded price on both sides, and type 0 becomes an equity leg. Other
                    // types are left out of the simulation.
                    for (com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord rec : positions) {
                        if (rec.isIsselected()) {
                            if (rec.getPositionType() == 1) {
                                com.evvetia.tradehawk.ordertickets.option.OptionLegRecord leg = new com.evvetia.tradehawk.ordertickets.option.OptionLegRecord();
                                com.evvetia.tradehawk.data.optionseries.OptionContract oc = new com.evvetia.tradehawk.data.optionseries.OptionContract(rec.getSymbol());
                                oc.setIvol(rec.getiVol());
                                oc.setBid(rec.getPrice());
                                oc.setAsk(rec.getPrice());
                                
                                // The sign of the size picks the side, and the leg then carries
                                // the absolute size. A size of zero counts as SELL.
                                if (rec.getSize() > 0) {
                                    leg.side = "BUY";
                                } else {
                                    leg.side = "SELL";
                                }
                                leg.size = Math.abs(rec.getSize());
                                leg.optionContract = oc;
                                legs.add(leg);
                            } else
                            if (rec.getPositionType() == 0) { 
                                com.evvetia.tradehawk.ordertickets.option.OptionLegRecord leg = new com.evvetia.tradehawk.ordertickets.option.OptionLegRecord();
                                leg.size  = rec.getSize();                               
                                leg.ask = rec.getPrice();
                                leg.bid = rec.getPrice();
                                legs.add(leg);
                            }
                        }
                    }
                   // The result of this line is overwritten a few lines below, where days are
                   // counted from the first date instead of from now.
                   int days = (int) ((d2.getDate().getTime() - System.currentTimeMillis()) / (24L * 60L * 60L * 1000L));

                   java.util.Calendar tmp = java.util.Calendar.getInstance();
                   tmp.setTime(d1.getDate());
                   tmp.set(java.util.Calendar.HOUR_OF_DAY, 16);
                   tmp.set(java.util.Calendar.MINUTE, 15);                    
                   tmp.set(java.util.Calendar.SECOND, 0);
                   tmp.set(java.util.Calendar.MILLISECOND, 0);
                    
                   // Days run from 16:15 on the first date to the second date, so a second date
                   // before that time gives a negative count, which is clamped to zero below.
                   days = (int) ChronoUnit.DAYS.between(tmp.getTime().toInstant(), d2.getDate().toInstant());
          
                    // Volatility is the 30-day IV of the last ORATs record; a null or empty list
                    // leaves it at zero.
                    List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.0d);
                    if (list != null) {
                        if (list.size() > 0) {
                               vol = list.get(list.size() - 1).getIv30d();
                        } else {
                            vol = 0.0d;
                        }
                    } else {
                        vol = 0.0d;
                    }
                    if (days < 0) {
                        days = 0;
                    }
                     
                    m.setCost(modelPositions.getCost());
                    // Days are passed plus one so a same-day range still simulates one step, and
                    // the path count falls as the horizon grows but never drops below 200; for
                    // example, 10 days gives 490 paths and 400 days gives 200.
                    com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject results = m.getMonteCarloLegs(trade, vol, days +1, Math.max(200, 500 - days), legs);

                  
                    try {
                        monteChart.createMontecarloDataset(results.final_spread, results.probability_of_profit, results.average_pnl);
                    } catch (Exception g) {
                    }

                } catch (Exception ex) {
                
                }

            }
        }.start();
    }

    /*
     * Debugging
     */
    private void printData() {
        for (Map<Double, PositionResult> d : this.results.values()) {           
            for (PositionResult p : d.values()) {
                System.out.print(p.getTheo() + ", ");               
            }                     
        }
    }


  
    private void getPrices() {
        // build the query for the quotes
        String symbols = "";
        for (WhatIfPositionRecord rec : this.positions) {
            // Type 2 records have no quote and are skipped. The list keeps a trailing comma.
            if (rec.getPositionType() != 2) {
                symbols += rec.getSymbol() + ",";
            }
        }

        com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(symbols);

        if (rec == null || rec.getQuotes() == null || rec.getQuotes().getQuote() == null) {
            return;
        }

        // Each quote updates the first record with a matching symbol, case-insensitively. Type 1
        // records update their contract's bid and ask, and any other type updates the equity quote
        // and the stock midpoint.
        for (com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote q : rec.getQuotes().getQuote()) {
            for (com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord r : this.positions) {
                if (r.getPositionType() == 1) {
                    if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
                        if (q.getBid() != null) {
                            r.getContract().setBid(q.getBid());
                        }
                        if (q.getAsk() != null) {
                            r.getContract().setAsk(q.getAsk());
                        }
                        break;
                    }
                } else {                
                    if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
                        r.setEquityAsk(q.getAsk());
                        r.setEquityBid(q.getBid());
                        this.stockPrice = (q.getAsk() + q.getBid()) / 2.0d;                  
                        break;
                    }
                }
            }
        }
    }
    public boolean isZero(double value, double threshold) {
    return value >= -Double.MIN_VALUE && value <= Double.MIN_VALUE;
}
    /*
     * Calculates the max profit and max loss of position
     */
    private void calculateMaxProfitLoss() {
        
        WhatIfProfitLossRecord pfRec = new WhatIfProfitLossRecord();

        // The strikes are bracketed by 0 and 5000, so there are always at least two points. The
        // index minus one and size minus two below rely on this.
        java.util.ArrayList<Double> strikes = modelPositions.getStrikes();
        strikes.add(0.0d);
        strikes.add(5000.0d);
        Collections.sort(strikes);

        OGreeks g = new OGreeks();
        // loop through strikes
        ArrayList<Result> results = new java.util.ArrayList<>();
        double cost = modelPositions.getCost();

        for (double d1 : strikes) {
            double theo = 0.0;
            for (WhatIfPositionRecord rec : this.positions) {

                if (rec.isIsselected()) {
                    if (rec.getPositionType() == 1) {
                        OptionContract c = rec.getContract();
                        // Each option is valued at the second date's time with the strike used as
                        // the underlying price, and it is scaled by 100 per contract.
                        g.calcGreeks(c, d1, 0.0, this.d2.getDate().getTime());

                        theo += c.getTheo() * rec.getSize() * 100.0;

                    } else
                    if (rec.getPositionType() == 0) {
                        // Equity is worth size times price, while type 2 records contribute a
                        // fixed price times size at every point.
                        theo += rec.getSize() * d1;
                    } else
                    if (rec.getPositionType() == 2) {
                         theo += rec.getPrice() * rec.getSize();
                    }
                }

            }

            Result r = new Result();
            r.stockPrice = d1;
            r.value = cost + theo;
            results.add(r);
        }

        // find max profit and max loss
        for (Result r : results) {
            if (r.value > pfRec.getMaxProffit()) {
                pfRec.setMaxProffit(r.value);
            }
            if (r.value < pfRec.getMaxLoss()) {
                pfRec.setMaxLoss(r.value);
            }
        }
        // find ranges for profit and loss
        boolean pFound = false;
        boolean lFound = false;
        // Neighbouring points with the same extreme value are joined into a range such as ", 50 -
        // 60". A new run starts with ", ", and a run reaching the last point ends in " -
        // Infinity".
        for (int i = 0; i < results.size(); i++) {
            if (this.isEqual(pfRec.getMaxProffit(), results.get(i).value)) {
                if (!pFound) {
                    pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + ", " + Util.fDouble(results.get(i).stockPrice));
                } else {
                    if ((i == results.size() - 1)
                            && this.isEqual(results.get(i).value, results.get(i - 1).value)) {
                        pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - Infinity");
                    } else {
                        pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - " + Util.fDouble(results.get(i).stockPrice));
                    }
                }
                pFound = true;
            } else {
                pFound = false;
            }
            if (this.isEqual(pfRec.getMaxLoss(), results.get(i).value)) {
                if (!lFound) {
                    pfRec.setMaxLossAt(pfRec.getMaxLossAt() + ", " + Util.fDouble(results.get(i).stockPrice));
                    
                } else {
                    if ((i == results.size() - 1)
                            && this.isEqual(results.get(i).value, results.get(i - 1).value)) {
                        pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - Infinity");
                    } else {
                        pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - " + Util.fDouble(results.get(i).stockPrice));
                    }
                }
                lFound = true;
            } else {
                lFound = false;
            }
        }

        // If the extreme is reached at the last point and is still rising or falling there, the
        // whole range text is replaced by Infinity.
        if ((this.isEqual(pfRec.getMaxProffit(), results.get(results.size() - 1).value))
                && results.get(results.size() - 1).value > results.get(results.size() - 2).value) {
            pfRec.setMaxProffitAt("Infinity");
        }

        if ((this.isEqual(pfRec.getMaxLoss(), results.get(results.size() - 1).value))
                && results.get(results.size() - 1).value < results.get(results.size() - 2).value) {
            pfRec.setMaxLossAt("Infinity");
        }
        
       
            if (pfRec.getMaxProffitAt().equalsIgnoreCase("Infinity")) {
                this.maxProfit.setText("Infinity");
            } else {
                this.maxProfit.setText(Util.fDouble(pfRec.getMaxProffit()));
            }
            if (pfRec.getMaxLossAt().equalsIgnoreCase("Infinity")) {
                this.maxLoss.setText("Infinity");
            } else {
                this.maxLoss.setText(Util.ffDouble(pfRec.getMaxLoss()));
            }
            this.maxProfitAt.setText(pfRec.getMaxProffitAt());
            this.maxLossAt.setText(pfRec.getMaxLossAt());
        
    }

   
    private void calculatePnL()  {
        
        // If several groups are selected, the last selected one supplies the positions.
        for (int i = 0; i < this.groupsArray.size(); i++) {
            if (this.groupsArray.get(i).isSelected()) {
                positions = this.groupsArray.get(i).getPositions();
            }
        }
      
        String symbols = "";
        for (WhatIfPositionRecord rec : positions) {
            if (symbols.length() == 0) {
                symbols = rec.getSymbol();
            } else {
                symbols += "," +rec.getSymbol();
            }            
        }
        
        // One request quotes every position. A failed request makes every current price zero
        // through getPriceForSymbol.
        com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec quotes =  OEvvetiaAPI.getQuotes(symbols);
        
        double value = 0.0;
        double cost = 0.0;
        double pnl = 0.0;
        
        double costPerShare = 0.0;
        double valuePerShare = 0.0;
       
 
        
        for (WhatIfPositionRecord rec : positions) {
            int mult = 1;
            if (rec.getSize()< 0) {
                mult = -1;
            }
            // Type 2 amounts are added unsigned to both cost and value, so they cancel out of the
            // P&L.
            if (rec.getPositionType()== 2) {
                cost+= rec.getPrice();
                value+= rec.getPrice();
                
                costPerShare+= rec.getPrice()*mult;
                valuePerShare+= rec.getPrice()*mult;
            } else
            if (rec.getPositionType() == 1) {
                // Options are scaled by 100 per contract and equity by 1 per share. The per-share
                // totals use only the sign of the size, not its magnitude.
                cost += 100 * rec.getSize() * rec.getPrice();
                value += 100 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());
            
                costPerShare += rec.getPrice() * mult;
                valuePerShare+= getPriceForSymbol(quotes, rec.getSymbol())*mult;
            } else if (rec.getPositionType() == 0) {
                cost += 1 * rec.getSize() * rec.getPrice();
                value += 1 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());            
                costPerShare += rec.getPrice() * mult;
                valuePerShare+= getPriceForSymbol(quotes, rec.getSymbol())*mult;
            }
                
        }
        
        // Example: 2 contracts bought at 1.50 and now at 2.00 give a cost of 300, a value of 400
        // and a P&L of 100.
        pnl = value - cost;

        final double fpnl = pnl;
        final double fcost = cost;
        final double fvalue = value;
        final double fcostPerShare = costPerShare;
        final double fvaluePerShare = valuePerShare;
        
        // Labels are updated on the event thread because this method may be called from elsewhere.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            pnlLabel.setText(Util.ffDouble(fpnl));
            if (fpnl >= 0.0) {
                pnlLabel.setStyleId(DefaultStyles.positivedata);
            } else {
                pnlLabel.setStyleId(DefaultStyles.negativedata);
            }
            costLabel.setText(Util.ffDouble(fcost)+ " / " + Util.ffDouble(fcostPerShare) );
            valueLabel.setText(Util.ffDouble(fvalue)+ " / " +Util.ffDouble(fvaluePerShare));
        });
    }
    
    /**
     * Returns the bid/ask midpoint of the first case-insensitive symbol match, or zero when the
     * quote or any of its containers is missing.
     */
    private double getPriceForSymbol(com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec quotes, String symbol){
        
        if (quotes == null) return 0.0d;        
        if (quotes.getQuotes() == null)return 0.0d;
        if (quotes.getQuotes().getQuote()== null) return 0.0d;
        
        for (com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote q : quotes.getQuotes().getQuote()) {
            if (q.getSymbol().equalsIgnoreCase(symbol)) {
                return (q.getBid()+q.getAsk()) /2.0d;
            }
        }
        return 0.0d;
    }

    /**
     * Values within 0.0001 count as equal, which absorbs rounding in the summed values when
     * finding extremes.
     */
    private boolean isEqual(double v1, double v2) {
        if (Math.abs(v1 - v2) < 0.0001) {
            return true;
        }
        return false;
    }

}
