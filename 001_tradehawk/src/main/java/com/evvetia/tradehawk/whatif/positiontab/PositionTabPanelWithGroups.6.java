package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.date.WebDateField;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromGroupPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromStrategyPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangePanel;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PositionTabPanelWithGroups extends WebPanel  implements MarketDataEvents, IDispachMessages{

    /**
     * A random key identifies this tab in the messages it sends out.
     */
    private String key =   UUID.randomUUID().toString();
    private String description ;
    private double trade =0;
    private ArrayList<WhatIfPositionRecord> positions = new ArrayList<>();
    private ArrayList<TreeMap<Date,Map<Double, PositionResult>>> groupResultsArray =  new ArrayList<TreeMap<Date,Map<Double, PositionResult>>>();
    private PNLChartWithGroups pnlChart;
    private PNLChart3D pnlChart3d;
    private WebDateField d1, d2;
    private WebCheckBox secondDate;
    private boolean isDateTrigger = false;
    private WebPanel playPanel;
    private ChartMode  chartMode = ChartMode.PNL;
    private ArrayList<Result> breakEvenPoints;
    private ArrayList<WhatIfMarkerRecord> markerdata = new ArrayList<WhatIfMarkerRecord>();
    private WebButton play;
    private boolean stopPlay = false;
    private  WebSpinner delay ;
    private  ArrayList< Date > arrayDates=  new ArrayList<Date>();
    private int playIndex =0;
    private boolean isMarkerBreakEvenMode = true, displayProbability=true;
    private int  crossHairMode = 2;// 0=none, 1=pnl, 2= all
    private boolean lockObj=false;
    private WhatIfPositionPanelSettings settings;
    private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<>();
    //======================================================================================================
    private void showChartMenu (WebButton menu) {
        WebPopupMenu p = new WebPopupMenu();
        WebMenu create = ComponentFactory. getWebMenu("Create scenarios");

        WebMenuItem item = ComponentFactory. getWebMenuItem("New empty scenario");

        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Each scenario pop-over is built fresh on every click and closes when it loses
                // focus.
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);
        create.add(createPositionsmenu());

        item = ComponentFactory. getWebMenuItem("From a strategy");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionFromStrategyPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);

        item = ComponentFactory. getWebMenuItem("From a group");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionFromGroupPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);

        p.add(create);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Remove all scenarios");
        item.setForeground(ComponentFactory.colorRed);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                if (WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util. languageUtil.getString("Remove all scenarios?")) ==JOptionPane.YES_OPTION) {
                    // The removal is not done here. It is sent as a message keyed by this tab's
                    // key, and the handler applies it.
                    Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_REMOVE_ALL_TABS, key);
                }
            }
        });

        p.add(item);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Rename scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                String name = JOptionPane.showInputDialog("Please enter a new name.");
                // The rename message packs the key and the name as "key:name". The key is a UUID
                // and contains no colon, but the name may contain one, so the receiver must split
                // on the first colon only.
                if (name!=null && name.trim().length()>0) {Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_RENAME_TAB, key+":"+name );}
            }
        });

        p.add(item);

        item = ComponentFactory. getWebMenuItem("Save scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                saveThisSenario();
            }
        });

        p.add(item);

        item = ComponentFactory. getWebMenuItem("Load saved scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                loadSavedSenarios(menu);
            }
        });

        p.add(item);

        p.addSeparator();
        item = ComponentFactory. getWebMenuItem("Price range");
        p.add(item);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() {
                    @Override public void run () {
                        WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                        // The price range panel is given the current trade price, this tab's key
                        // and the saved range settings. It is built on the event dispatch thread.
                        PriceRangePanel pp = new PriceRangePanel (trade, key, settings. getPriceRangeData());
                        popOver.add(pp);
                        popOver.setCloseOnFocusLoss( true );
                        popOver.setPadding( 1 );
                        popOver.getRootPane().setOpaque(true);
                        popOver.show( menu, PopOverDirection.down );
                    }
                } );
            }
        });

        WebMenu probDisplay = ComponentFactory.getWebMenu("Probability display");
        ButtonGroup group = new ButtonGroup();
        WebRadioButtonMenuItem breakEven = new WebRadioButtonMenuItem(Util. languageUtil.getString("Break even points"), (isMarkerBreakEvenMode && displayProbability));
        WebRadioButtonMenuItem userMarkers = new WebRadioButtonMenuItem(Util. languageUtil.getString("UserMarkers"), (!isMarkerBreakEvenMode && displayProbability));
        WebRadioButtonMenuItem prob = new WebRadioButtonMenuItem(Util. languageUtil.getString("Do not show"), !displayProbability);
        group.add(breakEven);
        group.add(userMarkers);
        group.add(prob);
        probDisplay.add(breakEven);
        probDisplay.add(userMarkers);
        probDisplay.add(prob);

        breakEven.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // Choosing "Break even points" turns on break-even markers and shows the
                // probability. The other two choices of this radio group turn it off or switch to
                // user markers.
                isMarkerBreakEvenMode = breakEven.isSelected ();
                displayProbability=true;
                calculate();
            }
        });

        userMarkers.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // The mode is the inverse of the selection: selecting user markers turns
                // break-even mode off.
                isMarkerBreakEvenMode = !userMarkers.isSelected ();
                displayProbability=true;
                calculate();
            }
        });

        prob.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // Only the display flag is cleared, so isMarkerBreakEvenMode keeps its last value
                // for when the probability is shown again.
                displayProbability=false;
                calculate();
            }
        });

        p.add(probDisplay);

        WebMenu crossHair = ComponentFactory.getWebMenu("Crosshair display");
        ButtonGroup group1 = new ButtonGroup();
        WebRadioButtonMenuItem nothing = new WebRadioButtonMenuItem(Util. languageUtil.getString("No values"), (crossHairMode==0));
        WebRadioButtonMenuItem pnl = new WebRadioButtonMenuItem(Util. languageUtil.getString("P&L"), crossHairMode==1);
        WebRadioButtonMenuItem all = new WebRadioButtonMenuItem(Util. languageUtil.getString("P&L and Probability"), crossHairMode==2);
        group1.add(nothing);
        group1.add(pnl);
        group1.add(all);
        crossHair.add(all);
        crossHair.add(pnl);
        crossHair.add(nothing);

        nothing.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // The chart and the field are both updated so that the menu, which is rebuilt each
                // time from crossHairMode, shows the current choice. The values are 0 = none, 1 =
                // P&L, 2 = all.
                pnlChart.setCrossHairMode(0);
                crossHairMode=0;
            }
        });

        pnl.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                pnlChart.setCrossHairMode(1);
                crossHairMode=1;
            }
        });

        all.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                pnlChart.setCrossHairMode(2);
                crossHairMode=2;
            }
        });

        p.add(crossHair);

        WebMenu legent = ComponentFactory.getWebMenu("Legend display");
        ButtonGroup group2 = new ButtonGroup();
        WebRadioButtonMenuItem l1 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Top Left"));
        WebRadioButtonMenuItem l2 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Top Right"));
        WebRadioButtonMenuItem l3 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Bottom Left"));
        WebRadioButtonMenuItem l4 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Bottom Right"));
        group2.add(l1);
        group2.add(l2);
        group2.add(l3);
        group2.add(l4);
        legent.add(l1);
        legent.add(l2);
        legent.add(l3);
        legent.add(l4);

        // A legend location outside 1 to 4 leaves none of the items selected.
        if (pnlChart.getLegentLocation() == 1) { l1.setSelected( true );} else if (pnlChart.getLegentLocation() == 2) {
            l2.setSelected( true );
        } else if (pnlChart.getLegentLocation() == 3) { l3.setSelected( true );} else if (pnlChart.getLegentLocation()==4) {  l4.setSelected( true );}

        l1.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(1);}});
        l2.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(2);}});
        l3.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(3);}});
        l4.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(4);}});
        legent.addSeparator();

        WebCheckBoxMenuItem c = new WebCheckBoxMenuItem(Util. languageUtil.getString("Visible"), pnlChart.isLegentVisible());

        legent.add(c);

        c.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                pnlChart.setLegentVisible(c.isSelected ());
                pnlChart.updateLegent();
            }
        });

        p.add(legent);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Remove");
        item.setForeground(ComponentFactory.colorRed);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                if (WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util. languageUtil.getString("Remove ")+description+"?") ==JOptionPane.YES_OPTION) {
                    Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB, key);
                }
            }
        });

        p.add(item);
        p.showBelow(menu);
    }
    //=====================================================================================================
    private void setPlayMode () {
        // The pop-over is created on the event dispatch thread. The shared playPanel is moved into
        // a new padded container each time it opens.
        CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() {
            @Override public void run () {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel container = ComponentFactory.getWebPanel();
                container.setStyleId(DefaultStyles.detailspanel);
                container.setLayout(new BorderLayout());
                container.add( Box.createVerticalStrut( 5), BorderLayout.NORTH);
                container.add( Box.createVerticalStrut( 5), BorderLayout.SOUTH);
                container.add( Box.createHorizontalStrut( 5), BorderLayout.EAST);
                container.add( Box.createHorizontalStrut( 5), BorderLayout.WEST);
                container.add(playPanel, BorderLayout.CENTER);
                playPanel.setVisible(true);
                playPanel.setStyleId(DefaultStyles.detailspanel);
                popOver.add(container);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver. getRootPane().setOpaque(true);
                popOver.show( play, PopOverDirection.down );
            }
        });
    }
    //=====================================================================================================
    private void playData () {
        // lockObj stops a second playback from starting while one is running. It is a plain
        // boolean that is not volatile, so it only guards calls that come in on the same thread.
        if (lockObj) {return;}
        lockObj=true;

        try {

            // A run that has reached the end starts again from the first date. A run that was
            // stopped keeps playIndex and picks up at the date after the last one shown.
            if (playIndex> arrayDates.size()-1)playIndex =0;

            while (playIndex < arrayDates.size()) {
                try {
                    // isDateTrigger is held false while d2 is set from code. This lets a date
                    // listener tell a playback update apart from a date the user picked, and it is
                    // set back to true right after.
                    isDateTrigger = false;
                    d2.setDate(arrayDates. get(playIndex));
                    isDateTrigger = true;
                    // Order matters here: the dataset is built for the current date before
                    // break-even stats, markers and the table are computed for that same date.
                    pnlChart.createDataset(groupsArray, groupResultsArray,  chartMode, d1.getDate(), arrayDates. get(playIndex), false, secondDate.isSelected ());

                    if (isMarkerBreakEvenMode) {
                        if (chartMode==ChartMode.PNL) {
                            calculateStats(arrayDates. get(playIndex));
                            pnlChart.createBreakEvenPoints( groupsArray,  breakEvenPoints, displayProbability);
                        }
                        pnlChart.updateUserMarkers(markerdata);
                    }else {
                        pnlChart.createUserProbabilities(markerdata, displayProbability);
                        pnlChart.updateUserMarkers(markerdata);
                    }
                    calculateTable(arrayDates. get(playIndex));
                    try {
                        // playIndex is advanced before the sleep and the stop check. That way, a
                        // stopped run resumes at the next date and does not show the same one
                        // again.
                        playIndex ++;
                        // The delay spinner is read on every frame, so a change to the delay takes
                        // effect while playback is still running.
                        Thread.sleep((Integer)delay.getValue());
                        if (stopPlay)break;
                    } catch (InterruptedException e) {Util.handleException( e) ;}
                } catch (Exception e) {Util.handleException(e);}
            }
        } catch (Exception ex) {Util.handleException(ex);}
        // lockObj is only released here, after the loop. A stop or an error at any point still
        // ends up here, so playback can start again.
        lockObj=false;
    }
    //=====================================================================================================
    private void playDataFull() {
        if (lockObj) {
            return;
        }

        lockObj = true;

        try {
            if(playIndex > arrayDates.size() - 1)
                playIndex = 0;

            while(playIndex < arrayDates.size() ) {
                try {
                    // Each frame runs on the event dispatch thread through invokeAndWait, so the
                    // Swing components are only touched there. The sleep that follows runs on the
                    // calling thread. This means the caller must not itself be the event dispatch
                    // thread, because invokeAndWait rejects calls made from it.
                    SwingUtilities.invokeAndWait(() -> {
                        isDateTrigger = false;
                        d2.setDate(arrayDates.get(playIndex));
                        isDateTrigger = true;
                        pnlChart.createDataset( groupsArray, groupResultsArray, chartMode, d1.getDate(),
                                arrayDates.get(playIndex), false, secondDate.isSelected());

                        if(isMarkerBreakEvenMode) {
                            if(chartMode == ChartMode.PNL) {
                                calculateStats(arrayDates.get(playIndex));
                                pnlChart.createBreakEvenPoints(groupsArray, breakEvenPoints,displayProbability);
                            }

                            pnlChart.updateUserMarkers(markerdata);
                        } else {
                            pnlChart.createUserProbabilities(markerdata,displayProbability);
                            pnlChart.updateUserMarkers(markerdata);
                        }

                        calculateTable(arrayDates.get(playIndex));
                    });

                    try {
                        playIndex ++;
                        Thread.sleep((Integer)delay.getValue());
                        if(stopPlay)
                            break;
                    } catch(InterruptedException e) {
                        Util.handleException(e);
                    }

                } catch(Exception e) {
                    Util.handleException(e);
                }
            }
        } catch(Exception ex) {
            Util.handleException(ex);
        }

        lockObj = false;
    }
    //=====================================================================================================
    private void play () {
        double inc = trade*.01d;
        // create prices
        ArrayList<Double> prices = new ArrayList<Double>();
        // Prices run from 80% up to, but not including, 120% of trade, in steps of 1% of trade.
        // For trade = 100 that gives 80, 81, ... 119, which is about 40 points. If trade is 0, inc
        // is 0 and this loop never ends.
        for (double x = trade-(trade*.20d);  x < trade+(trade*.20d); x+=inc) {
            prices.add(x);
        }

        getPrices();
        Date tmpExp = new Date();

        //get the greatest date
        for (WhatIfPositionRecord rec: positions) {
            // Only records with position type 1 count toward the last expiration. If none of them
            // expires after now, the run covers only the current day.
            if (rec.getPositionType()==1 && rec.getContract().getExpirationDate().after(tmpExp)) {
                tmpExp =  rec.getContract().getExpirationDate();
            }
        }

        Calendar expDate = Calendar.getInstance();
        expDate.setTime(tmpExp);
        // add extra day to expiration
        expDate.add(Calendar.DAY_OF_YEAR, 1);
        OGreeks greeks = new OGreeks();
        Calendar c = Calendar.getInstance();

        while (c.before(expDate)) {
            Map<Double, PositionResult> dayData = new TreeMap<Double, PositionResult>();

            for (Double price:prices) {
                PositionResult tempResults = new PositionResult();

                for (WhatIfPositionRecord rec: positions) {
                    if (rec.getPositionType()==1) {
                        // Implied volatility is solved from the bid/ask mid at the current time,
                        // and then the greeks are priced at the simulated time c. This keeps
                        // volatility fixed while time moves forward.
                        greeks.calcImplied(rec.getContract(), price,  ((rec.getContract().getBid()+rec.getContract().getAsk())/2), System.currentTimeMillis());
                        greeks.calcGreeks(rec.getContract(), price, 0, c.getTimeInMillis());
                        tempResults.setTheo(tempResults.getTheo()+ (rec.getSize()*rec.getContract().getTheo()));
                        // The per-contract greeks are scaled by 100 and by the position size, then
                        // summed across all records for this price.
                        tempResults.setDelta(tempResults. getDelta()+rec.getSize()*(rec.getContract().getDelta()*100d));
                        tempResults.setGamma(tempResults. getGamma()+rec.getSize()*(rec.getContract().getGamma()*100d));
                        tempResults.setVegga(tempResults. getVegga()+rec.getSize()*(rec.getContract().getVega()*100d));
                        tempResults.setTheta( tempResults. getTheta()+rec.getSize()*(rec.getContract().getTheta()*100d));
                        tempResults.setRho(tempResults. getRho()+rec.getSize()*(rec.getContract().getRho()*100d));
                    }
                }
                dayData.put(price, tempResults);
            }
            pnlChart.playDataset(dayData, chartMode, c.getTime());
            try {
                Thread.sleep((Integer)delay.getValue());
                // stopPlay is checked only after each frame's sleep, so a stop request takes
                // effect within one delay period.
                if (stopPlay)break;
            } catch (InterruptedException e) {Util. handleException(e) ;}
            // After the first frame, which uses the current time, each later frame is set to 16:15
            // on the next calendar day.
            c.set( Calendar.HOUR_OF_DAY, 16);
            c.set( Calendar.MINUTE, 15);
            c.set( Calendar.SECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
    //=====================================================================================================
    private WebPanel create3DChart () {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        pnlChart3d = new PNLChart3D();
        p.add( pnlChart3d.createChartPanel(), BorderLayout.CENTER);
        return p;
    }

    /**
     * Keeps the first occurrence of each element, judged by equals, and preserves the order. The
     * check is quadratic in the list size, and the list passed in is left unchanged.
     */
    private <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        ArrayList<T> newList = new ArrayList<T>();
        for (T element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

}
