/*
 * Holds a portfolio group's view settings: the selected display columns, an unselected column
 * list, several display and calculation choices, a symbol and a time interval. The constructor
 * fills a default ten-column selection and default choices. getMasterPortfolioColumns builds the
 * full catalogue of 24 columns on each call, and both of these use prepareColumn. Fields marked
 * @Expose are the ones Gson writes and reads when it is built to exclude fields without that
 * annotation.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioSystemGroupSettings {

    // Columns not currently selected; not serialized

    private List<THColumnInfo> positionsColumns = new ArrayList<>();

    /**
     * Starts with the ten default columns; the getter hands out this list itself, so changes made
     * through it change these settings.
     */
    @Expose
    private List<THColumnInfo> selectedPositionsColumns = new ArrayList<>();

    @Expose
    private Map<String, Integer> selectedColumnMap = new HashMap<>();

    @Expose
    private CostDisplayEnum costDisplay;

    @Expose
    private PandLCalculationEnum pandLCalcuationEnum;

    @Expose
    private GreekDisplayEnum greekDisplay;

    @Expose
    private BetaCalculationEnum betaCalculation;

    @Expose
    private String symbol;

    @Expose
    private int timeInterval;

    @Expose
    private CostCalculationEnum costCalculationEnum;

    /**
     * The default selection is a subset of the master columns that reuses their ids; its orders
     * are the display positions 0 to 9.
     */
    public PortfolioSystemGroupSettings() {
        // Each default column reuses its master id but takes a consecutive order. "Value" has id 6
        // yet order 5 because master "P&L %" (id 5) is left out, and "Delta" has id 15 with order
        // 7.
        selectedPositionsColumns.add(prepareColumn("Actions", 20, 0, 0));
        selectedPositionsColumns.add(prepareColumn("Symbol", 60, 1, 1));
        selectedPositionsColumns.add(prepareColumn("DTE", 60, 2, 2));
        selectedPositionsColumns.add(prepareColumn("Quantity", 60, 3, 3));
        selectedPositionsColumns.add(prepareColumn("P&L $", 60, 4, 4));

        selectedPositionsColumns.add(prepareColumn("Value", 60, 5, 6));
        selectedPositionsColumns.add(prepareColumn("Cost", 60, 6, 7));

        selectedPositionsColumns.add(prepareColumn("Delta", 60, 7, 15));
        selectedPositionsColumns.add(prepareColumn("Theta", 60, 8, 18));
        selectedPositionsColumns.add(prepareColumn("Mid-Point", 60, 9, 21));

        // Gson builds instances through this no-argument constructor, so a deserialized object
        // keeps these defaults for any exposed field missing from the data.
        symbol  = "SPY";
        timeInterval = 30;
        costDisplay = CostDisplayEnum.POSITION_COST;
        pandLCalcuationEnum = PandLCalculationEnum.LAST_TRADE;
        greekDisplay = GreekDisplayEnum.CUMULATIVE;
        betaCalculation = BetaCalculationEnum.NORMAL;
        costCalculationEnum = CostCalculationEnum.COST;
    }

    public List<THColumnInfo> getMasterPortfolioColumns() {
        // Returns a new list of new column objects on every call, so callers may change orders on
        // it without touching earlier results or this object's fields. Order equals id for all 24
        // columns, from 0 for "Actions" to 23 for "Intrinsic".
        ArrayList<THColumnInfo> positionsColumns = new ArrayList<>();
        // "Actions" is the only column 20 wide; the rest are 60.
        positionsColumns.add(prepareColumn("Actions", 20, 0, 0));
        positionsColumns.add(prepareColumn("Symbol", 60, 1, 1));
        positionsColumns.add(prepareColumn("DTE", 60, 2, 2));
        positionsColumns.add(prepareColumn("Quantity", 60, 3, 3));
        positionsColumns.add(prepareColumn("P&L $", 60, 4, 4));
        positionsColumns.add(prepareColumn("P&L %", 60, 5, 5));

        positionsColumns.add(prepareColumn("Value", 60, 6, 6));
        positionsColumns.add(prepareColumn("Cost", 60, 7, 7));


        positionsColumns.add(prepareColumn("Bid", 60, 8, 8));
        positionsColumns.add(prepareColumn("Ask", 60, 9, 9));
        positionsColumns.add(prepareColumn("Trade", 60, 10, 10));

        positionsColumns.add(prepareColumn("Change $", 60, 11, 11));
        positionsColumns.add(prepareColumn("Change %", 60, 12, 12));

        positionsColumns.add(prepareColumn("Volume", 60, 13, 13));
        positionsColumns.add(prepareColumn("Open interest", 60, 14, 14));
        positionsColumns.add(prepareColumn("Delta", 60, 15, 15));
        positionsColumns.add(prepareColumn("Gamma", 60, 16, 16));
        positionsColumns.add(prepareColumn("Vega", 60, 17, 17));
        positionsColumns.add(prepareColumn("Theta", 60, 18, 18));
        positionsColumns.add(prepareColumn("Rho", 60, 19, 19));
        positionsColumns.add(prepareColumn("Beta", 60, 20, 20));
        positionsColumns.add(prepareColumn("Mid-Point", 60, 21, 21));
        positionsColumns.add(prepareColumn("Extrinsic", 60, 22, 22));
        positionsColumns.add(prepareColumn("Intrinsic", 60, 23, 23));
        return positionsColumns;
    }

    /**
     * Sets only name and width; order and id keep whatever a new THColumnInfo starts with.
     */
    public THColumnInfo prepareColumn(String name, int width) {
        THColumnInfo info = new THColumnInfo();
        info.setName(name);
        info.setWidth(width);
        return info;
    };

    /**
     * Order sets the display position and id identifies the column; the two may differ, as in the
     * constructor's defaults.
     */
    public THColumnInfo prepareColumn(String name, int width, int order, int id) {
        THColumnInfo info = new THColumnInfo();
        info.setName(name);
        info.setOrder(order);
        info.setWidth(width);
        info.setId(id);
        return info;
    };

    //Columns available for the user to select
    public List<THColumnInfo> getPositionsColumns() {
        return positionsColumns;
    }

    //Columns selected for display
    public List<THColumnInfo> getSelectedPositionsColumns() {
        return selectedPositionsColumns;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setPositionsColumns(List<THColumnInfo> positionsColumns) {
        this.positionsColumns = positionsColumns;
    }

    /**
     * Replaces the selection with the caller's list itself; no sorting or renumbering happens
     * here.
     */
    public void setSelectedPositionsColumns(List<THColumnInfo> selectedPositionsColumns) {
        this.selectedPositionsColumns = selectedPositionsColumns;
    }

    public CostDisplayEnum getCostDisplay() {
        return costDisplay;
    }

    public PandLCalculationEnum getPandLCalcuationEnum() {
        return pandLCalcuationEnum;
    }

    public void setCostDisplay(CostDisplayEnum costDisplay) {
        this.costDisplay = costDisplay;
    }

    public void setPandLCalcuationEnum(PandLCalculationEnum pandLCalcuationEnum) {
        this.pandLCalcuationEnum = pandLCalcuationEnum;
    }

    public GreekDisplayEnum getGreekDisplay() {
        return greekDisplay;
    }

    public void setGreekDisplay(GreekDisplayEnum greekDisplay) {
        this.greekDisplay = greekDisplay;
    }

    public BetaCalculationEnum getBetaCalculation() {
        return betaCalculation;
    }

    public void setBetaCalculation(BetaCalculationEnum betaCalculation) {
        this.betaCalculation = betaCalculation;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public CostCalculationEnum getCostCalculationEnum() {
        return costCalculationEnum;
    }

    public void setCostCalculationEnum(CostCalculationEnum costCalculationEnum) {
        this.costCalculationEnum = costCalculationEnum;
    }
}
