package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.extended.date.WebDateField;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * This panels controls the whole position calculator tab.
 *
 */
public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages {

    private boolean loading = true;
    private WebCheckBox c;
    private double trade = 0;
    private WebLabel deltaLabel;
    private WebLabel gammaLabel;
    private WebLabel vegaLabel;
    private WebLabel thetaLabel;
    private WebLabel rhoLabel;
    private WhatIfPositionsTableModel modelPositions;
    private ArrayList<WhatIfPositionRecord> positions = new ArrayList<>();
    private TreeMap<Date, Map<Double, PositionResult>> results = new TreeMap<>();
    private TreeMap<Date, Map<Double, PositionResult>> markerResults = new TreeMap<>();
    private TreeMap<String, TreeMap<Date, Map<Double, PositionResult>>> groupResultsMap = new TreeMap<>();
    private ArrayList<TreeMap<Date, Map<Double, PositionResult>>> groupResultsArray = new ArrayList<>();
    private PNLChartWithGroups pnlChart;
    private PNLChart3D pnlChart3d;
    private WebDateField d1;
    private WebDateField d2;
    private WebCheckBox firstDate;
    private WebCheckBox secondDate;
    private ChartMode chartMode = ChartMode.PNL;
    private ArrayList<Result> breakEvenPoints;
    private ArrayList<Double> pricesArray = new ArrayList<>();
    private boolean recalculatePriceRange = true;
    private ArrayList<WhatIfMarkerRecord> markerdata = new ArrayList<>();
    private ArrayList<Date> arrayDates = new ArrayList<>();
    private int playIndex = 0;
    private boolean isMarkerBreakEvenMode = true;
    private boolean displayProbability = true;
    private boolean lockObj = false;
    private OGreeks realTimeGreeks = new OGreeks();
    private MarkersPanel markersPanel;
    private double iVol = 0;
    private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<>();
    private HeatPanel heatPanel;

    /**
     * Creates price range for P&L calculations.
     *
     * @param tmpRecord user price range, or null for a default range around the strikes
     */
    private void createPriceRange(final PriceRangeData tmpRecord) {
        pricesArray.clear();
//=================================================================================================        
// Setup the Play interator to the beginning of the price range
//=================================================================================================  
        playIndex = 0;
//=================================================================================================        
// Add the current price for the underlying
//=================================================================================================              
        pricesArray.add(trade);
//=================================================================================================        
// Add all strike prices as price points in the array.
//=================================================================================================
        ArrayList<Double> tmpStrikes = new ArrayList<>();
        ArrayList<Double> strikes = new ArrayList<>();
        WhatIfPositionsTableModel tmp = null;
//=================================================================================================
// Add strikes for each group to the tmpstrikes array
//=================================================================================================
        for (GroupPositionPanel p : groupsArray) {
            tmp = p.getModelPositions();
            tmpStrikes.addAll(tmp.getStrikes());
        }
        strikes = removeDuplicates(tmpStrikes);
        for (Double d : strikes) {
            pricesArray.add(d);
        }
//=================================================================================================        
// Construct the min and max price range
//=================================================================================================
        double min = 0;
        double max = 0;
//=================================================================================================        
// Create price range based on the record. If record = null then we will create a default price
// range based on the strike prices.
//=================================================================================================        
        if (tmpRecord == null) {
            // Default grid step is 1% of the underlying price and the chart extends 10% beyond the
            // strike span on both sides; e.g. trade 200 gives a step of 2 and a buffer of 20.
            final double inc = trade * 0.01;
            final double buffer = trade * 0.10;
            Collections.sort(pricesArray);
            // With no strikes the range collapses to the current price, so only the buffered band
            // around trade is generated.
            if (strikes.size() == 0) {
                min = max = trade;
            } else {
                min = strikes.get(0);
                max = strikes.get(strikes.size() - 1);
                // If every strike is below trade, the range is shifted so trade becomes the upper
                // edge; the lower edge moves down by the same gap, floored at zero. E.g. strikes
                // 90..100 with trade 110 give min 80, max 110.
                if (max < trade) {
                    min = min - (trade - max);
                    if (min < 0) {
                        min = 0;
                    }
                    max = trade;
                }
                // Mirror case: if every strike is above trade, trade becomes the lower edge and
                // the upper edge moves up by the same gap. E.g. strikes 120..130 with trade 110
                // give min 110, max 140.
                if (min > trade) {
                    max = max + (min - trade);
                    min = trade;
                }
            }
            double nInc = inc;
            // A step under one cent is raised to 0.01, which also covers trade of zero or less
            // giving a zero or negative step that would never end the loop below.
            if (nInc < 0.01) {
                nInc = 0.01;
            }
            double tmpinc = (max - min) / nInc;
            // More than 1000 points is treated as too large; the step jumps to a flat 100, which
            // can leave only a handful of points for low-priced underlyings.
            if (tmpinc > 1000) {
                NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                nInc = 100;
            }
            // The loop bound is exclusive and accumulates doubles, so the last point may fall just
            // short of max + buffer and values carry floating-point drift.
            for (double i = (min - buffer); i < (max + buffer); i += nInc) {
                pricesArray.add(i);
            }
        } else {
//=================================================================================================
// A user has created a price range within the price range panel
//=================================================================================================
            if (tmpRecord.isPercent() == false) {
                double mInc = tmpRecord.getInc();
                if (mInc < 0.01) {
                    mInc = 0.01;
                    tmpRecord.setInc(mInc);
                }
                // Same 1000-point cap as the default range, measured in steps between from and to.
                double tmpinc = (tmpRecord.getTo() - tmpRecord.getFrom()) / mInc;
                if (tmpinc > 1000) {
                    NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                    mInc = 100;
                    tmpRecord.setInc(mInc);
                }
                // Inclusive upper bound here, unlike the default range, so to itself is added when
                // it lands on a step.
                for (double i = tmpRecord.getFrom(); i <= tmpRecord.getTo(); i += mInc) {
                    pricesArray.add(i);
                }
            } else if (tmpRecord.isPercent() == true) {
                // Percent mode treats from as a distance below trade; a positive from is negated
                // and stored back, so 10 means -10%.
                if (tmpRecord.getFrom() > 0) {
                    tmpRecord.setFrom(-1 * tmpRecord.getFrom());
                }
                double mInc = tmpRecord.getInc();
                // Percent steps below 1% are raised to 1%.
                if (mInc < 1) {
                    mInc = 1;
                    tmpRecord.setInc(mInc);
                }
                // Point count expressed in price terms; trade cancels out, so this equals (to -
                // from) / inc in percent. E.g. from -10, to 10, inc 1 gives 20.
                double tmpinc = ((trade + (tmpRecord.getTo() / 100) * trade) - (trade + (tmpRecord.getFrom() / 100) * trade)) / ((mInc / 100) * trade);
                if (tmpinc > 1000) {
                    NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                    mInc = 100;
                    tmpRecord.setInc(mInc);
                }
                // Walks from trade*(1+from/100) to trade*(1+to/100) in steps of inc% of trade;
                // e.g. trade 100, from -10, to 10, inc 1 gives 90, 91, ... 110.
                for (double i = trade + (tmpRecord.getFrom() / 100) * trade; i <= trade + (tmpRecord.getTo() / 100) * trade; i += (mInc / 100) * trade) {
                    pricesArray.add(i);
                }
            }
        }
        // Final sort merges the current price, strikes and grid points; duplicates between them
        // are kept.
        Collections.sort(pricesArray);
    }

    /**
     * Updates vols for all of the selected option positions. Sets the IV field of each of these positions.
     */
    private void updateVols() {
        if (lockObj) {
            return;
        }
        lockObj = true;
        try {
            getPrices();
            OGreeks greeks = new OGreeks();
            for (WhatIfPositionRecord rec : positions) {
                if (rec.isIsselected() == false) {
                    continue;
                }
                // Position type 1 is treated as an option here; the mid of bid and ask is the
                // price implied vol is solved against.
                if (rec.getPositionType() == 1) {
                    greeks.calcImplied(rec.getContract(), trade, (rec.getContract().getBid() + rec.getContract().getAsk()) / 2, System.currentTimeMillis());
                    rec.setiVol(rec.getContract().getIvol());
                }
            }
        } catch (Exception ex) {
            Util.handleException(ex);
        }
        // lockObj is cleared after the catch, so an exception in the loop still releases the
        // guard.
        lockObj = false;
    }

    /**
     * This method calculates everything for the position panel. This includes P&L and greeks for every group
     * and for the user markers, and refreshes the charts, the heat panel and the statistics.
     */
    private void calculate() {
        // Nothing is computed while loading is true, so calculate calls during panel setup are
        // ignored.
        if (loading) {
            return;
        }
        System.out.println("Calculate");
        // Re-entrant calls, including ones triggered by chart or table updates inside this method,
        // return without work.
        if (lockObj) {
            return;
        }
        lockObj = true;
        try {
            Calendar expDateHeat = null;
//=================================================================================================
// Create the price range if there is not a price range set by the user.
//=================================================================================================
            if (recalculatePriceRange) {
                createPriceRange(null);
            }
            results.clear();
            groupResultsMap.clear();
            groupResultsArray.clear();
            // markerResults gets a new map rather than clear, so anything holding the previous map
            // keeps its old contents.
            markerResults = new TreeMap<>();
//=================================================================================================
// Loop through all groups
//=================================================================================================
            for (int ndx = 0; ndx < groupsArray.size(); ndx++) {
//=================================================================================================
// get group panel
//=================================================================================================
                GroupPositionPanel group = groupsArray.get(ndx);
//=================================================================================================
// get group position array
//=================================================================================================
                positions = group.getPositions();
//=================================================================================================
// Get current prices for each position in the positions array
//=================================================================================================
                getPrices();
//=================================================================================================
// Get the latest expiration date among the selected option positions of all groups.
//=================================================================================================                
                Date tmpExp = new Date(0);
                for (int ndx2 = 0; ndx2 < groupsArray.size(); ndx2++) {
                    for (WhatIfPositionRecord rec : groupsArray.get(ndx2).getPositions()) {
                        if (rec.getPositionType() == 1 && rec.isIsselected() && rec.getSize() != 0) {
                            if (rec.getContract().getExpirationDate().after(tmpExp)) {
                                tmpExp = rec.getContract().getExpirationDate();
                            }
                        }
                    }
                }
//=================================================================================================
// Use the second date as the expiration date
//=================================================================================================                  
                tmpExp = d2.getDate();
//=================================================================================================
// If expDate is null then set it to today!
//=================================================================================================                
                if (tmpExp == null) {
                    tmpExp = new Date();
                }
                final Calendar expDate = Calendar.getInstance();
                expDate.setTime(tmpExp);
//=================================================================================================
// Move the expiration date to the end of the day.
//=================================================================================================
                expDate.add(Calendar.DAY_OF_YEAR, 1);
                expDate.set(Calendar.HOUR_OF_DAY, 23);
                expDate.set(Calendar.MINUTE, 59);
                expDateHeat = expDate;
                expDate.add(Calendar.DAY_OF_YEAR, -1);

                TreeMap<Date, Map<Double, PositionResult>> resultsForGroup = new TreeMap<>();
                arrayDates = new ArrayList<>();

                // The shared table model is loaded with each group in turn, so cost below is the
                // current group's cost.
                modelPositions.setData(positions);

                final OGreeks greeks = new OGreeks();

                // The 15-day step back is undone at once by setTime, so days start exactly at d1.
                final Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -15);
                c.setTime(d1.getDate());

                final double cost = modelPositions.getCost();          
//=================================================================================================
// Loop through each day from the first date to the second date and calculate theoretical
// prices for all positions for that day based on the prices in the pricesArray.
// The "results" object is the source of the 3D chart.
//=================================================================================================
                while (c.before(expDate)) {

                    final Map<Double, PositionResult> dayData = new TreeMap<>();
//=================================================================================================
// Loop through all of the prices in the list and calculate theo results.
//=================================================================================================
                    for (final Double price : pricesArray) {
                        final PositionResult tempResults = new PositionResult();

                        for (final WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================                          
                            if (rec.isIsselected() == false) {
                                continue;
                            }
                            if (rec.getPositionType() == 1) {
                                rec.getContract().setIvol(rec.getiVol());
                                // Options are valued per contract, and greeks and P&L are scaled
                                // by 100 as the contract multiplier; theo is left unscaled.
                                greeks.calcGreeks(rec.getContract(), price, 0, c.getTimeInMillis());
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * rec.getContract().getTheo()));
                                tempResults.setDelta(tempResults.getDelta() + (rec.getSize() * rec.getContract().getDelta() * 100));
                                tempResults.setGamma(tempResults.getGamma() + (rec.getSize() * rec.getContract().getGamma() * 100));
                                tempResults.setVegga(tempResults.getVegga() + (rec.getSize() * rec.getContract().getVega() * 100));
                                tempResults.setTheta(tempResults.getTheta() + (rec.getSize() * rec.getContract().getTheta() * 100));
                                tempResults.setRho(tempResults.getRho() + (rec.getSize() * rec.getContract().getRho() * 100));
                                double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                            } else if (rec.getPositionType() == 0) {
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * price));
                                double pnl = rec.getSize() * price;
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                                tempResults.setDelta(tempResults.getDelta() + rec.getSize());
                            }

                        }
                        // cost is added as is to a market value, so its sign convention is the
                        // table model's; P&L is value plus cost.
                        tempResults.setPnl(tempResults.getPnl() + cost);
                        dayData.put(price, tempResults);
                    }
//=================================================================================================
// If the group is selected then add it to the results dataset.
//=================================================================================================
                    if (group.isSelected()) {
                        results.put(c.getTime(), dayData);
                    }
                    resultsForGroup.put(c.getTime(), dayData);
//=================================================================================================
// Calculate P&L for user supplied markers
//=================================================================================================                    
                    final Map<Double, PositionResult> tmpData = new TreeMap<>();
                    for (final WhatIfMarkerRecord mrec : markerdata) {
                        final PositionResult tempResults = new PositionResult();
                        double value = mrec.getValue();
                        for (final WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================
                            if (rec.isIsselected() == false) {
                                continue;
                            }
                            // Record type 1 is a standard-deviation marker: value becomes a
                            // lognormal price move of mrec.getValue() sigmas using iVol, around a
                            // forward price with a 1% rate. E.g. trade 100, 1 sigma, iVol 0.3, 365
                            // days gives about 101 * e^0.3, roughly 136.
                            if (mrec.getRecordType() == 1) {

                                // days is not floored here as it is in the markers panel update,
                                // so a d2 in the past gives the square root of a negative number
                                // and value becomes NaN.
                                double days = ((d2.getDate().getTime() - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));
                                final double forwardPrice = trade * Math.exp(0.01 * (days / 365D));
                                value = forwardPrice * Math.exp(mrec.getValue() * iVol * Math.sqrt(days / 365D));
                            }

                            if (rec.getPositionType() == 1) {
                                rec.getContract().setIvol(rec.getiVol());
                                greeks.calcGreeks(rec.getContract(), value, 0, c.getTimeInMillis());
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * rec.getContract().getTheo()));
                                tempResults.setDelta(tempResults.getDelta() + (rec.getSize() * rec.getContract().getDelta() * 100));
                                tempResults.setGamma(tempResults.getGamma() + (rec.getSize() * rec.getContract().getGamma() * 100));
                                tempResults.setVegga(tempResults.getVegga() + (rec.getSize() * rec.getContract().getVega() * 100));
                                tempResults.setTheta(tempResults.getTheta() + (rec.getSize() * rec.getContract().getTheta() * 100));
                                tempResults.setRho(tempResults.getRho() + (rec.getSize() * rec.getContract().getRho() * 100));
                                double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                            } else if (rec.getPositionType() == 0) {
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * value));
                                double pnl = rec.getSize() * value;
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                                tempResults.setDelta(tempResults.getDelta() + rec.getSize());
                            }
                        }
                        tempResults.setPnl(tempResults.getPnl() + cost);
                        // Keyed by the marker price, so two markers resolving to the same price
                        // keep only the last result.
                        tmpData.put(value, tempResults);
                    }

//=================================================================================================
// Add user marker PNL result array
//=================================================================================================
                    if (group.isSelected()) {
                        markerResults.put(c.getTime(), tmpData);
                    }
                    arrayDates.add(c.getTime());
//=================================================================================================
// Loop through each day adding 1 day to the date range. 
//=================================================================================================
                    if (c.get(Calendar.HOUR_OF_DAY) == 16 && c.get(Calendar.MINUTE) == 15) {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.add(Calendar.DAY_OF_YEAR, 1);

                    } else if (Util.isSameDay(d1.getDate(), d2.getDate())) {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                    } else {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }
                groupResultsMap.put(group.getDescription(), resultsForGroup);
                groupResultsArray.add(resultsForGroup);
            }
//=========================================================================================================
// Update the markers panel with the marker results of the selected date
//=========================================================================================================
            for (Map.Entry<Date, Map<Double, PositionResult>> me : markerResults.entrySet()) {
                Date selectedDate = new Date();
                if (firstDate.isSelected()) {
                    selectedDate = d1.getDate();
                } else {
                    selectedDate = d2.getDate();
                }
                if (Util.isSameDay(me.getKey(), selectedDate)) {
                    Map<Double, PositionResult> data = me.getValue();
                    markersPanel.setDateLabel(selectedDate);
                    for (Map.Entry<Double, PositionResult> entry : data.entrySet()) {
                        for (WhatIfMarkerRecord rec : markerdata) {

                            double result = rec.getValue();
                            if (rec.getRecordType() == 1) {
                                double days = ((d2.getDate().getTime() - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));
                                // Negative days are clamped to zero here, so a past d2 makes a
                                // sigma marker equal to trade. This can differ from the value used
                                // as the key above, and then the match fails.
                                if (days < 0) {
                                    days = 0;
                                }
                                final double forwardPrice = trade * Math.exp(0.01 * (days / 365D));
                                result = forwardPrice * Math.exp(rec.getValue() * iVol * Math.sqrt(days / 365D));
                            }
                            if (Math.abs(result - entry.getKey()) < .001) {
                                rec.setDelta(entry.getValue().getDelta());
                                rec.setTheta(entry.getValue().getTheta());
                                rec.setPnl(entry.getValue().getPnl());
                                rec.setVega(entry.getValue().getVegga());
                                rec.setGamma(entry.getValue().getGamma());
                                rec.setRho(entry.getValue().getRho());
                                markersPanel.refresh();
                            }
                        }
                    }
                }
            }
            pnlChart.createDataset(groupsArray, groupResultsArray, chartMode, d1.getDate(), d2.getDate(), this.firstDate.isSelected(), this.secondDate.isSelected());
            pnlChart3d.setData(results);
            // Break-even points are only drawn in PNL mode; in probability mode markers show user
            // probabilities instead.
            if (isMarkerBreakEvenMode) {
                if (chartMode == ChartMode.PNL) {
                    calculateStats(null);
                    pnlChart.createBreakEvenPoints(groupsArray, breakEvenPoints, displayProbability);
                }
                pnlChart.updateUserMarkers(markerdata);
            } else {
                pnlChart.createUserProbabilities(markerdata, displayProbability);
                pnlChart.updateUserMarkers(markerdata);
            }
            // Heat panel uses only the last group's positions and the current table cost, with a
            // fixed 0.030 rate.
            heatPanel.calculate(positions, expDateHeat, trade, modelPositions.getCost(), 0.030, chartMode);
            calculateTable(null);           
            calculateMonteCarlo();
            calculateMaxProfitLoss();
            calculateRealTime();
        } catch (Exception ex) {
            Util.handleException(ex);
        }

        // Released outside the try so a failed calculation does not leave later calls blocked.
        lockObj = false;
    }

    /**
     * Refreshes greek labels at the current price and time for the last loaded positions, then
     * pushes a per-group summary for selected groups valued at the chosen date.
     */
    public void calculateRealTime() {
        double d = 0;
        double g = 0;
        double v = 0;
        double t = 0;
        double r = 0;
        for (WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================                          
            if (rec.isIsselected() == false) {
                continue;
            }
            if (rec.getPositionType() == 1) {
                rec.getContract().setIvol(rec.getiVol());
                realTimeGreeks.calcGreeks(rec.getContract(), trade, 0, System.currentTimeMillis());
                d = d + (rec.getSize() * rec.getContract().getDelta() * 100);
                g = g + (rec.getSize() * rec.getContract().getGamma() * 100);
                v = v + (rec.getSize() * rec.getContract().getVega() * 100);
                t = t + (rec.getSize() * rec.getContract().getTheta() * 100);
                r = r + (rec.getSize() * rec.getContract().getRho() * 100);
            } else if (rec.getPositionType() == 0) {
                d = d + rec.getSize();
            }
        }
        final double fd = d;
        final double fg = g;
        final double fv = v;
        final double ft = t;
        final double fr = r;
        // Label updates are posted to the Swing event thread because this can run on a market data
        // thread.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            deltaLabel.setText(Util.fDouble(fd));
            gammaLabel.setText(Util.fDouble(fg));
            vegaLabel.setText(Util.fDouble(fv));
            thetaLabel.setText(Util.fDouble(ft));
            rhoLabel.setText(Util.fDouble(fr));
        });

        for (int ndx = 0; ndx < groupsArray.size(); ndx++) {
//=================================================================================================
// get group panel
//=================================================================================================
            GroupPositionPanel group = groupsArray.get(ndx);
            if (group.isSelected()) {
                d = 0;
                g = 0;
                v = 0;
                t = 0;
                r = 0;
                double pnl = 0;
                for (WhatIfPositionRecord rec : group.getPositions()) {
                    if (rec.isIsselected() == false) {
                        continue;
                    }
                    if (rec.getPositionType() == 1) {
                        Date selectedDate = new Date();
                        if (firstDate.isSelected()) {
                            selectedDate = d1.getDate();
                        } else {
                            selectedDate = d2.getDate();
                        }
                        rec.getContract().setIvol(rec.getiVol());
                        // Group greeks use the selected date (d1 or d2) rather than now, so they
                        // can differ from the labels above.
                        realTimeGreeks.calcGreeks(rec.getContract(), trade, 0, selectedDate.getTime());
                        d = d + (rec.getSize() * rec.getContract().getDelta() * 100);
                        g = g + (rec.getSize() * rec.getContract().getGamma() * 100);
                        v = v + (rec.getSize() * rec.getContract().getVega() * 100);
                        t = t + (rec.getSize() * rec.getContract().getTheta() * 100);
                        r = r + (rec.getSize() * rec.getContract().getRho() * 100);
                        pnl = pnl + (100 * rec.getSize() * rec.getContract().getTheo());
                    } else if (rec.getPositionType() == 0) {
                        pnl = pnl + rec.getSize() * trade;
                        d = d + rec.getSize();
                    }
                }
                double cost = group.getModelPositions().getCost();
                // Called once per selected group, so with several selected groups the markers
                // panel keeps the last one.
                markersPanel.updateLastTradeData(pnl + cost, d, v, g, t, r);
            }
        }
    }

    /**
     * Compares calendar days in the default time zone by formatting both dates; a null argument
     * throws.
     */
    public boolean isSameDay(final Date date1, final Date date2) {
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }
}
