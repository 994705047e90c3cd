/*
 * Holds one set of portfolio settings: the column layout of the positions table, plus the choices
 * for cost display, P&L, greeks, beta and cost calculation, an index symbol and a time interval.
 * The constructor gives every field a default. The default column set is eleven of the 23 columns
 * that getMasterPortfolioColumns lists, linked to them by id. Fields marked @Expose are the ones
 * Gson keeps when it is set to honour that annotation, and positionsColumns is not marked.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioGroupSettings {

	/**
	 * Set to an empty list by the constructor; getMasterPortfolioColumns builds its own list and
	 * does not fill this one.
	 */
	private List<THColumnInfo> positionsColumns;
	@Expose private List<THColumnInfo> selectedPositionsColumns;
	/**
	 * Starts as an empty map and has no accessor in this class.
	 */
	@Expose private Map<String, Integer> selectedColumnMap;

	@Expose private CostDisplayEnum costDisplay;
	@Expose private PandLCalculationEnum pandLCalcuationEnum;
	@Expose private GreekDisplayEnum greekDisplay;
	@Expose private BetaCalculationEnum betaCalculation;
	@Expose private String symbol;
	/**
	 * Defaults to 30. setTimeInterval accepts any int, including zero or negatives; the settings
	 * panel's text field is what keeps typed values above zero.
	 */
	@Expose private int timeInterval;
	@Expose private CostCalculationEnum costCalculationEnum;

	public PortfolioGroupSettings() {
		// initiate lists
		positionsColumns = new ArrayList<THColumnInfo>();
		selectedPositionsColumns = new ArrayList<THColumnInfo>();
		selectedColumnMap = new HashMap<String, Integer>();

		// fill selectedPositionColumns list with default columns.
		// These are rendered on the table initially but can be changed, added,
		// removed, etc.
		selectedPositionsColumns.add(prepareColumn("Select", 20, 0, 0));
		selectedPositionsColumns.add(prepareColumn("Actions", 20, 1, 1));
		selectedPositionsColumns.add(prepareColumn("Symbol", 60, 2, 2));
		selectedPositionsColumns.add(prepareColumn("DTE", 60, 3, 3));
		selectedPositionsColumns.add(prepareColumn("Quantity", 60, 4, 4));
		selectedPositionsColumns.add(prepareColumn("P&L $", 60, 5, 5));
		// From here on, order and id differ. Order runs 0 to 10 along this list, while id is the
		// column's id in getMasterPortfolioColumns. For example, Value has order 6 but id 7, and
		// Mid-Point has order 10 but id 22.
		selectedPositionsColumns.add(prepareColumn("Value", 60, 6, 7));
		selectedPositionsColumns.add(prepareColumn("Cost", 60, 7, 8));
		selectedPositionsColumns.add(prepareColumn("Delta", 60, 8, 16));
		selectedPositionsColumns.add(prepareColumn("Theta", 60, 9, 19));
		selectedPositionsColumns.add(prepareColumn("Mid-Point", 60, 10, 22));

		// When Gson builds this object it calls this no-arg constructor, so any field missing from
		// the JSON keeps these defaults.
		symbol = "SPY";
		timeInterval = 30;
		costDisplay = CostDisplayEnum.POSITION_COST;
		pandLCalcuationEnum = PandLCalculationEnum.LAST_TRADE;
		greekDisplay = GreekDisplayEnum.CUMULATIVE;
		betaCalculation = BetaCalculationEnum.NORMAL;
		costCalculationEnum = CostCalculationEnum.COST;
	}


	public List<THColumnInfo> getMasterPortfolioColumns() {
		// The local list hides the field of the same name. Each call therefore returns a new
		// 23-entry list and leaves the positionsColumns field untouched.
		ArrayList<THColumnInfo> positionsColumns = new ArrayList<THColumnInfo>();

		// Here order and id are equal for every column, 0 to 22, and these ids are the ones the
		// default selected columns refer to.
		positionsColumns.add(prepareColumn("Select", 20, 0, 0));
		positionsColumns.add(prepareColumn("Actions", 20, 1, 1));
		positionsColumns.add(prepareColumn("Symbol", 60, 2, 2));
		positionsColumns.add(prepareColumn("DTE", 60, 3, 3));
		positionsColumns.add(prepareColumn("Quantity", 60, 4, 4));
		positionsColumns.add(prepareColumn("P&L $", 60, 5, 5));
		positionsColumns.add(prepareColumn("P&L %", 60, 6, 6));
		positionsColumns.add(prepareColumn("Value", 60, 7, 7));
		positionsColumns.add(prepareColumn("Cost", 60, 8, 8));
		positionsColumns.add(prepareColumn("Bid", 60, 9, 9));
		positionsColumns.add(prepareColumn("Ask", 60, 10, 10));
		positionsColumns.add(prepareColumn("Trade", 60, 11, 11));
		positionsColumns.add(prepareColumn("Change $", 60, 12, 12));
		positionsColumns.add(prepareColumn("Change %", 60, 13, 13));
		positionsColumns.add(prepareColumn("Volume", 60, 14, 14));
		positionsColumns.add(prepareColumn("Open interest", 60, 15, 15));
		positionsColumns.add(prepareColumn("Delta", 60, 16, 16));
		positionsColumns.add(prepareColumn("Gamma", 60, 17, 17));
		positionsColumns.add(prepareColumn("Vega", 60, 18, 18));
		positionsColumns.add(prepareColumn("Theta", 60, 19, 19));
		positionsColumns.add(prepareColumn("Rho", 60, 20, 20));
		positionsColumns.add(prepareColumn("Beta", 60, 21, 21));
		positionsColumns.add(prepareColumn("Mid-Point", 60, 22, 22));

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
	}

	public THColumnInfo prepareColumn(String name, int width, int order, int id) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setOrder(order);
		info.setWidth(width);
		info.setId(id);

		return info;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this object's columns.
	 */
	public List<THColumnInfo> getPositionsColumns() {
		return positionsColumns;
	}

	public List<THColumnInfo> getSelectedPositionsColumns() {
		return selectedPositionsColumns;
	}

	/**
	 * Stores the given list, not a copy, and a null argument is kept as null.
	 */
	public void setPositionsColumns(List<THColumnInfo> positionsColumns) {
		this.positionsColumns = positionsColumns;
	}

	/**
	 * Replaces the selected columns with the caller's own list, so later edits to that list show
	 * through here.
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
