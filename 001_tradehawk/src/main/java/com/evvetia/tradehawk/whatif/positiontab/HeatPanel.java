/*
 * Builds a heat map showing how a set of what-if positions would be valued across a grid of
 * underlying prices and future times up to an expiration. calculate stores its arguments in fields
 * and builds a price axis from the two sliders. It builds a time axis either from getDates or from
 * a fixed day step, prices every selected position at each cell through OGreeks, and hands the
 * grid to HeatMapPanel. The slider listeners call calculate again with the stored fields, so
 * slider moves have no effect until a caller has passed positions and an expiration once. The
 * ChartMode argument decides which summed total lands in each cell.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.slider.WebSlider;
import com.evvetia.tradehawk.components.heatmap.HeatMapPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class HeatPanel extends WebPanel {
    /**
     * Starts with no data and is only updated when calculate reaches setData without an exception.
     */
    private HeatMapPanel panel;
    /**
     * Last underlying price given to calculate; calculate reuses its parameter name per cell, so
     * this field is the unmoved price that setData receives.
     */
    private double price;
    /**
     * Half-width of the price range as a percent of price, 0 to 100.
     */
    private WebSlider pctSlider;
    /**
     * Number of price steps between the current price and each edge of the range; calculate treats
     * 0 as 3.
     */
    private WebSlider pointsSlider;
    /**
     * These inputs come from the last calculate call and are replayed whenever a slider is
     * released.
     */
    private ArrayList<WhatIfPositionRecord> positions;
    private Calendar expiration;
    private double cost;
    private double pctMove;
    /**
     * Passed to HeatMapPanel.setData: 1 when the time axis has one point per day, 0 when it has
     * several points within a day.
     */
    private int headerMode=0;
    /**
     * Stays PNL until calculate is called with another mode.
     */
    private ChartMode chartMode=ChartMode.PNL;

    /**
     * Builds the controls only; the map stays empty until calculate supplies data.
     */
    public HeatPanel() {
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setStyleId(DefaultStyles.headerpanel);
        // price is still 0.0 here and there is no data, so the map starts blank.
        panel = new HeatMapPanel(null, price);

        add(this.panel, BorderLayout.CENTER);
        // Range 0 to 100 percent with initial value 3, matching the 3.00% label text.
        pctSlider = new WebSlider(0, 100,3);
        pctSlider.setMajorTickSpacing(5);
        pctSlider.setPaintTicks(true);
        pctSlider.setPaintLabels(true);
        pctSlider.setForeground(Color.white);
        pctSlider.setMinorTickSpacing(1);
        pctSlider.setPreferredWidth(600);
        // Range 0 to 100 points with initial value 17.
        pointsSlider = new WebSlider(0, 100,17);
        pointsSlider.setMajorTickSpacing(5);
        pointsSlider.setPaintTicks(true);
        pointsSlider.setPaintLabels(true);
        pointsSlider.setForeground(Color.white);
        pointsSlider.setMinorTickSpacing(1);

        WebPanel controls = ComponentFactory.getWebPanel();
        controls.setLayout(new HorizontalFlowLayout(5,true));
        WebLabel pctLabel=ComponentFactory.getTHLabel("3.00%");
        WebLabel pointsLabel=ComponentFactory.getTHLabel("15");
        controls.add(ComponentFactory.getValueLabel("Price Move"),pctLabel,pctSlider,ComponentFactory.getValueLabel("Price Points"),pointsLabel,pointsSlider);
        add(controls,BorderLayout.SOUTH);
        // The label follows every drag step, but the recompute waits until the knob is released
        // and getValueIsAdjusting turns false.
        pctSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pctLabel.setText(Util.fDouble(pctSlider.getValue())+"%");
                // Replays the fields stored by the last calculate; before any call, expiration and
                // positions are null, so calculate stores them and returns at once.
                if(!pctSlider.getValueIsAdjusting()) calculate(positions, expiration,price, cost,pctSlider.getValue()/100.0,chartMode);
            }
        });
         pointsSlider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
          pointsLabel.setText(Util.fInteger(pointsSlider.getValue()));
          // calculate reads the point count from pointsSlider itself, so passing the stored fields
          // and current percent is enough.
          if(!pointsSlider.getValueIsAdjusting())    calculate(positions, expiration,price, cost,pctSlider.getValue()/100.0,chartMode);
      }
  });

    }

    /**
     * Builds the time axis for expirations within 20 days, with more slots per day as days
     * shrinks: one 16:15 close per day beyond 10 days, up to fifteen slots for one day or less.
     * Each slot is a fresh Calendar copy because tmp keeps moving; storing tmp itself would make
     * every entry show its final time.
     */
    private ArrayList<Calendar>getDates(int days, Calendar expiration){
        ArrayList<Calendar> dates=new ArrayList<>();
        Calendar tmp= Calendar.getInstance();
        Calendar saveDay= Calendar.getInstance();
        saveDay.setTime(tmp.getTime());
        // Past 16:15 today the first slot rolls to tomorrow; seconds are not compared, so 16:15:40
        // still counts as today, while 16:16 does not.
        if (tmp.get(HOUR_OF_DAY)>16 || (tmp.get(HOUR_OF_DAY)==16 && tmp.get(MINUTE)>15)) {
            //If after 4pm - start tommorw
            tmp.add(Calendar.DAY_OF_YEAR, 1);
        }
        // tmp now sits at 16:15:00 of the first day, and the multi-slot loops compare that time
        // against expiration before filling the day.
        tmp.set(HOUR_OF_DAY, 16);
        tmp.set(MINUTE, 15);
        tmp.set(SECOND, 0);
        // calculate only passes 11 to 20 here. Example days=12: today's close plus up to 12 later
        // closes, stopping at the first close after expiration.
        if(days>10){
            //DAily
            headerMode=1;
            saveDay=Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);
            for(int i=0;i<days;i++){
                tmp.add(Calendar.DAY_OF_YEAR,1);
                if(tmp.after(expiration)){
                    return dates;
                }
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
            }
            return dates;
        }
        // 7 to 10 days: two slots each day, 9:30 and 16:15.
        if(days>=7){
            for(int i=0;i<days;i++){
                // tmp holds this day's 16:15 when checked, so a day whose close falls after
                // expiration is dropped whole.
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }
        }else if(days==6){
            // Three slots a day: 9:30, 12:30 and 16:15.
            for(int i=0;i<days;i++){
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,12);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }

        }
        else if(days==5){
            // Four slots a day: 9:30, 11:00, 13:00 and 16:15.
            for(int i=0;i<days;i++){
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);

                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,11);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,13);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }
        }else if(days==4){
           // Every 2 hours
            for(int i=0;i<days;i++){
                // Five slots a day: 9:30, 11:00, 13:00, 15:00 and 16:15.
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,11);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,13);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,15);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }
        }else if(days==3){
            // Six slots a day: 9:30, 11:00, 12:30, 13:30, 14:30 and 16:15.
            for(int i=0;i<days;i++){
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.set(HOUR_OF_DAY,11);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,12);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,13);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,14);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }
        }else if(days==2){
            // Every 45m
            for(int i=0;i<days;i++){
                // Eight slots a day; after 14:00 the next slot is the 16:15 close.
                if(tmp.after(expiration)) break;
                tmp.set(HOUR_OF_DAY,9);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,10);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                 saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,11);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,11);
                tmp.set(MINUTE,45);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,12);
                tmp.set(MINUTE,30);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,13);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,14);
                tmp.set(MINUTE,0);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);

                tmp.set(HOUR_OF_DAY,16);
                tmp.set(MINUTE,15);
                tmp.set(SECOND,0);
                saveDay= Calendar.getInstance();
                saveDay.setTime(tmp.getTime());
                dates.add(saveDay);
                tmp.add(Calendar.DAY_OF_YEAR,1);
            }
        }else if(days<=1){
            //30min
            tmp.set(HOUR_OF_DAY,9);
            // Fifteen slots on the first day only, with no expiration check. This branch is also
            // taken when daysToExpiration is 0 or negative, such as an expiration already past.
            // Slots earlier than the current time are still listed.
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
             saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,10);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
             saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,10);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,11);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,11);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,12);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,12);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,13);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,13);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,14);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,14);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,15);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,15);
            tmp.set(MINUTE,30);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,16);
            tmp.set(MINUTE,0);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);

            tmp.set(HOUR_OF_DAY,16);
            tmp.set(MINUTE,15);
            tmp.set(SECOND,0);
            saveDay= Calendar.getInstance();
            saveDay.setTime(tmp.getTime());
            dates.add(saveDay);
        }

        // For 2 to 10 days the list can be shorter than days times the slot count, since
        // expiration may end the loop early.
        return dates;
    }

    /**
     * Arguments are stored before any check, so slider listeners can replay them even after an
     * early return. The panel is left unchanged on a null expiration or null positions, on price
     * under 0.001, on a price step under 0.001, or on any exception.
     */
    public void calculate(ArrayList<WhatIfPositionRecord> positions, Calendar expiration,double price,double cost, double pctMove,ChartMode chartMode){

        try{

            this.chartMode=chartMode;
            this.price=price;
            this.positions=positions;
            this.expiration=expiration;
            this.cost=cost;
            this.pctMove=pctMove;
            if(expiration==null) return;
           if(positions==null) return;
           // The pctMove argument is replaced by the slider's percent; the field keeps the
           // argument as passed.
           pctMove=pctSlider.getValue()/100.0d;

           double points= (double)pointsSlider.getValue();
           // Guards the division below, where 0 points would give an infinite step.
           if(points==0d){
               points=3.0d;
            }
            // A 0% slider becomes 1%, so the range never shrinks to the single current price.
            if(pctMove<=0d) pctMove=0.01;

         ArrayList<Double> prices=new ArrayList<>();
            // Example: price 100 with 3% and 17 points gives range 3 and step about 0.1765, so
            // prices run from 103 down to about 97.
            double range=price*pctMove;
          double rangeInc=range/points;

          if(price<0.001 || rangeInc<0.001) return;
         // The highest price comes first, so column 1 holds price+range. Repeated subtraction of a
         // double step yields 2*points+1 values, or one fewer when rounding leaves the last value
         // just below price-range.
         for(double i=price+range;i>=price-range;i-=rangeInc){
              prices.add(i);
           }

           ArrayList<Calendar>dates=new ArrayList<>();
           Calendar now=Calendar.getInstance();
           int inc=1;
           headerMode=0;
           // DAYS.between counts whole 24-hour spans, then 1 is added. Example: Monday 10:00 to
           // Friday 16:00 is 4 days 6 hours, giving 5, so getDates makes four slots a day.
           long daysToExpiration= ChronoUnit.DAYS.between(now.toInstant(), expiration.toInstant()) + 1;
           if (daysToExpiration<=20) {
               dates=getDates((int)daysToExpiration, expiration);
           } else {
               // Beyond 20 days, one 16:15 point every inc days keeps the axis near 20 steps.
               // Example: 45 days gives inc ceil(45/20)=3, so points fall on day 0, 3, 6 and so on
               // while now is before expiration.
               headerMode=1;
               daysToExpiration= ChronoUnit.DAYS.between(now.toInstant(), expiration.toInstant());
               inc=(int)Math.ceil((double)daysToExpiration/(double)20);
               // now is moved in place, so each stored entry has to be a fresh copy.
               while(now.before(expiration)){
                   now.set(HOUR_OF_DAY,16);
                   now.set(MINUTE,15);
                   now.set(SECOND,0);
                   Calendar saveDate=Calendar.getInstance();
                   saveDate.setTime(now.getTime());
                   dates.add(saveDate);
                   now.add(Calendar.DAY_OF_YEAR, inc);
               }
               // Appends expiration when the last step did not land on its day. Only the
               // day-of-year field is compared, and the caller's Calendar object is stored itself
               // rather than a copy.
               if(now.get(Calendar.DAY_OF_YEAR)!=expiration.get(Calendar.DAY_OF_YEAR)){
                   dates.add(expiration);
               }
           }

           // Row 0 holds prices from column 1 and column 0 holds slot times in epoch millis from
           // row 1. data[0][0] stays 0, and data[1+i][1+j] is the value at slot i and price j.
           double data[][]=new double[dates.size()+1][prices.size()+1];
            OGreeks greeks=new OGreeks();

           // Prices fill row 0 in the order built above, highest first.
           for(int i=0;i<prices.size();i++){
               data[0][i+1]=prices.get(i);
           }

          for(int i=0;i<dates.size();i++){
               data[1+i][0]=dates.get(i).getTimeInMillis();
           }

           // Each cell starts from an empty PositionResult and sums every selected record at that
           // slot's time and that column's price.
           for(int i=0;i<dates.size();i++){
               for(int j=0;j<prices.size();j++){
                  // The price parameter is reused as the cell price, which is why setData below
                  // receives this.price.
                  price=prices.get(j);

                   PositionResult tempResults=new PositionResult();
                   for(WhatIfPositionRecord rec:positions){
                       // Unselected records add nothing to any cell.
                       if(!rec.isIsselected()) continue;



                         // Type 1: sets the contract's implied vol from the record, prices the
                         // contract at this cell's price and time, then reads theo and the Greeks
                         // back from the contract. Greeks and PnL are scaled by 100 per unit of
                         // size, while theo is not. Example: size 2 with theo 1.50 adds 3.0 to
                         // theo and 300 to PnL.
                         if(rec.getPositionType()==1){
                             rec.getContract().setIvol(rec.getiVol());
                                   greeks.calcGreeks(rec.getContract(),price,0,dates.get(i).getTimeInMillis());
                                   tempResults.setTheo(tempResults.getTheo()+(rec.getSize()*rec.getContract().getTheo()));
                                   tempResults.setDelta(tempResults.getDelta()+(rec.getSize()*rec.getContract().getDelta()*100));
                                   tempResults.setGamma(tempResults.getGamma()+(rec.getSize()*rec.getContract().getGamma()*100));
                                   tempResults.setVegga(tempResults.getVegga()+(rec.getSize()*rec.getContract().getVega()*100));
                                   tempResults.setTheta(tempResults.getTheta()+(rec.getSize()*rec.getContract().getTheta()*100));
                                   tempResults.setRho(tempResults.getRho()+(rec.getSize()*rec.getContract().getRho()*100));
                                   double pnl=(100*(rec.getSize()*rec.getContract().getTheo()));
                                   tempResults.setPnl(tempResults.getPnl()+pnl);
                         }else if(rec.getPositionType()==0){
                             tempResults.setTheo(tempResults.getTheo()+rec.getSize()*price);
                            double pnl= rec.getSize()*price;
                            tempResults.setPnl(tempResults.getPnl()+pnl);
                             tempResults.setDelta(tempResults.getDelta()+ rec.getSize());
                         }

                   }

                   // Only the PNL mode adds cost, as given. Example: summed PnL 300 and cost -250
                   // give 50.
                   if(chartMode==ChartMode.PNL){
                       data[1+i][j+1]=tempResults.getPnl()+cost;
                   }else if(chartMode==ChartMode.THEO){
                       data[1+i][j+1]=tempResults.getTheo();
                   }else if(chartMode==ChartMode.DELTA){
                       data[1+i][j+1]=tempResults.getDelta();
                   }else if(chartMode==ChartMode.GAMMA){
                       data[1+i][j+1]=tempResults.getGamma();
                   }else if(chartMode==ChartMode.VEGA){
                       data[1+i][j+1]=tempResults.getVegga();
                   }else if(chartMode==ChartMode.THETA){
                       data[1+i][j+1]=tempResults.getTheta();
                   }else if(chartMode==ChartMode.RHO){
                       data[1+i][j+1]=tempResults.getRho();
                   }
               }
           }
            // headerMode comes from whichever time-axis branch ran above, and points is the value
            // after the 0-to-3 replacement.
            panel.setData(data,this.price,points,headerMode);
        }catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Returns WebPanel's UI delegate under a separate method name.
     */
    public ComponentUI getUI_2() {return super.getUI();}

}
