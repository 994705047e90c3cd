package com.evvetia.tradehawk.settings.user.portfoliosettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioSettings {

	private List<THColumnInfo> positionsColumns = new ArrayList<THColumnInfo>();
	/**
	 * Sorted by order when saved from the settings panel; the ids match entries in
	 * getMasterPortfolioColumns.
	 */
	@Expose
	private List<THColumnInfo> selectedPositionsColumns = new ArrayList<THColumnInfo>();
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
	private CostCalculationEnum costCalculationEnum;
	

	@Expose
	private String viewName;

	@Expose
	private String symbol;
	@Expose
	private int timeInterval;

	/**
	 * The default selection is a subset of the master list with the same id values, so the
	 * settings panel can match the two by name or id.
	 */
	public PortfolioSettings() {

		selectedPositionsColumns.add(prepareColumn("Actions", 20, 0, 0));
		selectedPositionsColumns.add(prepareColumn("Symbol", 60, 1, 1));
		selectedPositionsColumns.add(prepareColumn("DTE", 60, 2, 2));
		selectedPositionsColumns.add(prepareColumn("Quantity", 60, 3, 3));
		selectedPositionsColumns.add(prepareColumn("P&L $", 60, 4, 4));
		// Orders are display positions 0 to 9; the ids are those of the master list.
		selectedPositionsColumns.add(prepareColumn("Value", 60, 5, 6));
		selectedPositionsColumns.add(prepareColumn("Cost", 60, 6, 7));
		selectedPositionsColumns.add(prepareColumn("Delta", 60, 7, 15));
		selectedPositionsColumns.add(prepareColumn("Theta", 60, 8, 18));
		selectedPositionsColumns.add(prepareColumn("Mid-Point", 60, 9, 21));

		symbol = "SPY";
		timeInterval = 30;

		costDisplay = CostDisplayEnum.POSITION_COST;
		pandLCalcuationEnum = PandLCalculationEnum.MID_POINT;
		greekDisplay = GreekDisplayEnum.CUMULATIVE;
		betaCalculation = BetaCalculationEnum.NORMAL;
		costCalculationEnum = CostCalculationEnum.COST;
		
	}

	/**
	 * Builds a new list and new column objects on every call, so changing them never alters saved
	 * settings. Order and id equal the list position, 0 to 21.
	 */
	public List<THColumnInfo> getMasterPortfolioColumns() {
		List<THColumnInfo> positionsColumns = new ArrayList<THColumnInfo>();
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

		return positionsColumns;
	}

	/**
	 * Leaves order and id at THColumnInfo's defaults.
	 */
	public THColumnInfo prepareColumn(String name, int width) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		return info;
	}
	/**
	 * Order and id are passed separately; the panel changes order when columns move, but id stays
	 * the same and identifies the column.
	 */
	public THColumnInfo prepareColumn(String name, int width,int order,int id) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setOrder(order);
		info.setWidth(width);
		info.setId(id);
		return info;
	}
	/**
	 * @return the positionsColumns
	 */
	public List<THColumnInfo> getPositionsColumns() {
		return positionsColumns;
	}

	/**
	 * @return the selectedPositionsColumns
	 */
	public List<THColumnInfo> getSelectedPositionsColumns() {
		return selectedPositionsColumns;
	}

	/**
	 * @param positionsColumns the positionsColumns to set
	 */
	public void setPositionsColumns(List<THColumnInfo> positionsColumns) {
		this.positionsColumns = positionsColumns;
	}

	/**
	 * @param selectedPositionsColumns the selectedPositionsColumns to set
	 */
	public void setSelectedPositionsColumns(List<THColumnInfo> selectedPositionsColumns) {
		// Keeps a reference to the list as given; the panel builds a new list on each move before
		// calling this.
		this.selectedPositionsColumns = selectedPositionsColumns;
	}

	/**
	 * @return the costDisplay
	 */
	public CostDisplayEnum getCostDisplay() {
		return costDisplay;
	}

	/**
	 * @return the pandLCalcuationEnum
	 */
	public PandLCalculationEnum getPandLCalcuationEnum() {
		return pandLCalcuationEnum;
	}

	/**
	 * @param costDisplay the costDisplay to set
	 */
	public void setCostDisplay(CostDisplayEnum costDisplay) {
		this.costDisplay = costDisplay;
	}

	/**
	 * @param pandLCalcuationEnum the pandLCalcuationEnum to set
	 */
	public void setPandLCalcuationEnum(PandLCalculationEnum pandLCalcuationEnum) {
		this.pandLCalcuationEnum = pandLCalcuationEnum;
	}

	/**
	 * @return the greekDisplay
	 */
	public GreekDisplayEnum getGreekDisplay() {
		return greekDisplay;
	}

	/**
	 * @param greekDisplay the greekDisplay to set
	 */
	public void setGreekDisplay(GreekDisplayEnum greekDisplay) {
		this.greekDisplay = greekDisplay;
	}

	/**
	 * @return the betaCalculation
	 */
	public BetaCalculationEnum getBetaCalculation() {
		return betaCalculation;
	}

	/**
	 * @param betaCalculation the betaCalculation to set
	 */
	public void setBetaCalculation(BetaCalculationEnum betaCalculation) {
		this.betaCalculation = betaCalculation;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * @return the timeInterval
	 */
	public int getTimeInterval() {
		return timeInterval;
	}

	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @param timeInterval the timeInterval to set
	 */
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	/**
	 * @return the viewName
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName the viewName to set
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * @return the costCalculationEnum
	 */
	public CostCalculationEnum getCostCalculationEnum() {
		return costCalculationEnum;
	}

	/**
	 * @param costCalculationEnum the costCalculationEnum to set
	 */
	public void setCostCalculationEnum(CostCalculationEnum costCalculationEnum) {
		this.costCalculationEnum = costCalculationEnum;
	}

}
