/*
 * Holds one user's strategy-screen preferences: the positions and orders table layouts, the chosen
 * symbol, display and calculation modes, order filters and default sizes. The no-arg constructor
 * fills every preference with defaults, so an instance built that way (for example by Gson, which
 * calls a no-arg constructor when one exists) keeps those defaults for any field the stored JSON
 * omits. The two getMaster methods build fresh full column catalogues on each call, while the
 * selected lists hold the user's subset, where each column's id points back to the matching
 * catalogue entry and its order gives the display position.
 */
package com.evvetia.tradehawk.settings.user.strategies;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderStatusType;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderTypeEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.BetaCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;

import java.util.ArrayList;
import java.util.List;

public class StrategiesSettings {
	
	/**
	 * Has no initializer and the constructor never sets it, so it stays null until
	 * setPositionsColumns is called or a deserializer fills it.
	 */
	@Expose
	private List<THColumnInfo> positionsColumns;
	
	/**
	 * Columns the user sees in the positions table; each id matches the id of the same-named entry
	 * in getMasterPortfolioColumns.
	 */
	@Expose
	private List<THColumnInfo> selectedPositionsColumns = new ArrayList<>();
	
	@Expose
	private BetaCalculationEnum betaCalculation;
	
	@Expose
	private String symbol;
	
	@Expose
	private CostDisplayEnum costDisplay;
	
	
	@Expose
	private TimeDurationEnum timeDuration;
	@Expose
	private GreekDisplayEnum greekDisplay;
	@Expose
	private PandLCalculationEnum pandLCalcuationEnum;
	/**
	 * Filters hold enum constant names as strings, such as the name of OrderStatusType.All, rather
	 * than the enum values themselves.
	 */
	@Expose
	private List<String> orderStatus = new ArrayList<>();
	@Expose
	private List<String> orderType = new ArrayList<>();
	/**
	 * Default sizes: 100 for equities and 5 for options, kept unless the user or the stored
	 * settings change them.
	 */
	@Expose
	private int equitySize = 100;
	@Expose
	private int optionSize = 5;
	
	/**
	 * Unlike the positions list, order and id differ here: order is the position in the table,
	 * while id is the index of the column in getMasterOrdColumns.
	 */
	@Expose
	private List<THColumnInfo> selectedOrderColumns = new ArrayList<>();
	
	private List<THColumnInfo> orderColumns = new ArrayList<>();
	
	/**
	 * Lists are appended to the field initializers above, so each constructed instance starts with
	 * exactly these defaults and no duplicates.
	 */
	public StrategiesSettings(){
		//Setting up default columns and their width
			selectedPositionsColumns.add(prepareColumn("Actions", 20, 0, 0));
			// Symbol is widened to 180 here, while the master catalogue gives every column except
			// Actions a width of 60.
			selectedPositionsColumns.add(prepareColumn("Symbol", 180, 1, 1));
			selectedPositionsColumns.add(prepareColumn("DTE", 60, 2, 2));
			selectedPositionsColumns.add(prepareColumn("Quantity",  60, 3, 3));
			selectedPositionsColumns.add(prepareColumn("P&L $",  60, 4, 4));
			selectedPositionsColumns.add(prepareColumn("P&L %", 60, 5, 5));
			selectedPositionsColumns.add(prepareColumn("Value", 60, 6, 6));
			selectedPositionsColumns.add(prepareColumn("Cost", 60, 7, 7));
			selectedPositionsColumns.add(prepareColumn("Bid", 60, 8, 8));
			selectedPositionsColumns.add(prepareColumn("Ask", 60, 9, 9));
			selectedPositionsColumns.add(prepareColumn("Trade", 60, 10, 10));
			selectedPositionsColumns.add(prepareColumn("Change $", 60, 11, 11));
			selectedPositionsColumns.add(prepareColumn("Change %", 60, 12, 12));
			selectedPositionsColumns.add(prepareColumn("Volume", 60, 13, 13));
			selectedPositionsColumns.add(prepareColumn("Open interest",  60, 14, 14));
			selectedPositionsColumns.add(prepareColumn("Delta", 60, 15, 15));
			selectedPositionsColumns.add(prepareColumn("Gamma", 60, 16, 16));
			selectedPositionsColumns.add(prepareColumn("Vega", 60, 17, 17));
			selectedPositionsColumns.add(prepareColumn("Theta", 60, 18, 18));
			selectedPositionsColumns.add(prepareColumn("Rho", 60, 19, 19));
			selectedPositionsColumns.add(prepareColumn("Beta", 60, 20, 20));
			selectedPositionsColumns.add(prepareColumn("Mid-Point", 60, 21, 21));
			selectedPositionsColumns.add(prepareColumn("Extrinsic", 60, 22, 22));
			selectedPositionsColumns.add(prepareColumn("Intrinsic", 60, 23, 23));
			//default values
			symbol = "SPY";
			betaCalculation = BetaCalculationEnum.NORMAL;
			costDisplay = CostDisplayEnum.POSITION_COST;
			greekDisplay = GreekDisplayEnum.CUMULATIVE;
			pandLCalcuationEnum = PandLCalculationEnum.LAST_TRADE;
			timeDuration = TimeDurationEnum.NO_OF_DAYS;
			
			//Selected Order Table Columns
			selectedOrderColumns.add(prepareColumn("Symbol", 180, 0, 0));
			selectedOrderColumns.add(prepareColumn("Description", 260, 1, 1));
			selectedOrderColumns.add(prepareColumn("Time", 120, 2, 2));
			// Side is shown fourth (order 3) but has id 5, the index of Side in
			// getMasterOrdColumns; Cost likewise shows tenth (order 9) with id 18.
			selectedOrderColumns.add(prepareColumn("Side", 60, 3, 5));
			selectedOrderColumns.add(prepareColumn("Quantity",  60, 4, 7));
			selectedOrderColumns.add(prepareColumn("Bid", 60, 5, 10));
			selectedOrderColumns.add(prepareColumn("Ask", 60, 6, 11));
			selectedOrderColumns.add(prepareColumn("Last Trade", 60, 7, 12));
			selectedOrderColumns.add(prepareColumn("Avg Price", 60, 8, 14));
			selectedOrderColumns.add(prepareColumn("Cost", 60, 9, 18));
			selectedOrderColumns.add(prepareColumn("Remove", 60, 10, 15));
			selectedOrderColumns.add(prepareColumn("Use", 60, 11, 16));

			//setting up default order filters
			orderStatus.add(OrderStatusType.All.name());
			orderType.add(OrderTypeEnum.All.name());
	}
	
	   /**
	    * Builds a new 19-entry catalogue on every call, with ids 0 to 18 equal to each entry's
	    * order; the local list shadows the orderColumns field, which this method leaves untouched.
	    */
	   public ArrayList<THColumnInfo> getMasterOrdColumns(){
		    ArrayList<THColumnInfo> orderColumns = new ArrayList<>();
		
		 	orderColumns.add(prepareColumn("Symbol", 60, 0, 0));
		 	orderColumns.add(prepareColumn("Description", 60, 1, 1));
		 	orderColumns.add(prepareColumn("Time", 60, 2, 2));
		 	orderColumns.add(prepareColumn("TIF", 60, 3, 3));
		 	orderColumns.add(prepareColumn("Status", 60, 4, 4));
		 	orderColumns.add(prepareColumn("Side", 60, 5, 5));
		 	orderColumns.add(prepareColumn("Type", 60, 6, 6));
		 	orderColumns.add(prepareColumn("Quantity", 60, 7, 7));
		 	orderColumns.add(prepareColumn("Stop Price", 60, 8, 8));
		 	orderColumns.add(prepareColumn("Limit Price", 60, 9, 9));
		 	orderColumns.add(prepareColumn("Bid", 60, 10, 10));
		 	orderColumns.add(prepareColumn("Ask", 60, 11, 11));
		 	orderColumns.add(prepareColumn("Last Trade", 60, 12, 12));
		 	orderColumns.add(prepareColumn("Filled", 60, 13, 13));
		 	orderColumns.add(prepareColumn("Avg Price", 60, 14, 14));
		 	orderColumns.add(prepareColumn("Remove", 60, 15, 15));
		 	orderColumns.add(prepareColumn("Use", 60, 16, 16));
		 	orderColumns.add(prepareColumn("Mid-Point", 60, 17, 17));
		 	orderColumns.add(prepareColumn("Cost", 60, 18, 18));
		 	
		 	return orderColumns;
	   }

	   /**
	    * Builds a new 24-entry catalogue on every call with ids 0 to 23; the local list shadows
	    * the positionsColumns field, so that field stays null unless set elsewhere.
	    */
	   public List<THColumnInfo> getMasterPortfolioColumns(){
		    ArrayList<THColumnInfo> positionsColumns = new ArrayList<>();
		 
			positionsColumns.add(prepareColumn("Actions", 20, 0, 0));
			positionsColumns.add(prepareColumn("Symbol", 60, 1, 1));
			positionsColumns.add(prepareColumn("DTE", 60, 2, 2));
			positionsColumns.add(prepareColumn("Quantity",  60, 3, 3));
			positionsColumns.add(prepareColumn("P&L $",  60, 4, 4));
			positionsColumns.add(prepareColumn("P&L %", 60, 5, 5));
			positionsColumns.add(prepareColumn("Value", 60, 6, 6));
			positionsColumns.add(prepareColumn("Cost", 60, 7, 7));
			positionsColumns.add(prepareColumn("Bid", 60, 8, 8));
			positionsColumns.add(prepareColumn("Ask", 60, 9, 9));
			positionsColumns.add(prepareColumn("Trade", 60, 10, 10));
			positionsColumns.add(prepareColumn("Change $", 60, 11, 11));
			positionsColumns.add(prepareColumn("Change %", 60, 12, 12));
			positionsColumns.add(prepareColumn("Volume", 60, 13, 13));
			positionsColumns.add(prepareColumn("Open interest",  60, 14, 14));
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
	 * Sets only the name and width; order and id keep whatever defaults THColumnInfo gives them.
	 */
	public THColumnInfo prepareColumn(String name, int width){
		THColumnInfo column = new THColumnInfo();
		column.setName(name);
		column.setWidth(width);
		return column;
	}
	
	/**
	 * Order and id are passed separately, since the selected order columns need them to differ.
	 */
	public THColumnInfo prepareColumn(String name, int width, int order, int id){
		THColumnInfo column = new THColumnInfo();
		column.setName(name);
		column.setOrder(order);
		column.setWidth(width);
		column.setId(id);
		return column;
	}
	 /**
	  * Returns the stored list itself, not a copy, so changes made by callers alter these
	  * settings.
	  */
	 public List<THColumnInfo> getPositionsColumns() {
		return positionsColumns;
	}
	 
	 /**
	  * Also returns the live list, which the constructor filled; replacing it through the setter
	  * discards those defaults.
	  */
	 public List<THColumnInfo> getSelectedPositionsColumns() {
			return selectedPositionsColumns;
	}
	 public void setPositionsColumns(List<THColumnInfo> positionsColumns) {
		this.positionsColumns = positionsColumns;
	}
	 public void setSelectedPositionsColumns(
			List<THColumnInfo> selectedPositionsColumns) {
		this.selectedPositionsColumns = selectedPositionsColumns;
	}

	public BetaCalculationEnum getBetaCalculation() {
		return betaCalculation;
	}

	public void setBetaCalculation(BetaCalculationEnum betaCalculation) {
		this.betaCalculation = betaCalculation;
	}
	/**
	 * Returns an empty list unless setOrderColumns has been called, because the constructor never
	 * fills this field.
	 */
	public List<THColumnInfo> getOrderColumns() {
		return orderColumns;
	}
	public List<THColumnInfo> getSelectedOrderColumns() {
		return selectedOrderColumns;
	}
	public void setOrderColumns(List<THColumnInfo> orderColumns) {
		this.orderColumns = orderColumns;
	}
	public void setSelectedOrderColumns(List<THColumnInfo> selectedOrderColumns) {
		this.selectedOrderColumns = selectedOrderColumns;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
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
	/**
	 * Both filter getters return the live lists, so adding or removing names changes the filters
	 * directly.
	 */
	public List<String> getOrderStatus() {
		return orderStatus;
	}
	public List<String> getOrderType() {
		return orderType;
	}
	public void setOrderStatus(List<String> orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setOrderType(List<String> orderType) {
		this.orderType = orderType;
	}
	/**
	 * Neither size setter checks its input, so zero or negative values are stored as given.
	 */
	public int getEquitySize() {
		return equitySize;
	}
	public void setEquitySize(int equitySize) {
		this.equitySize = equitySize;
	}
	public int getOptionSize() {
		return optionSize;
	}
	public void setOptionSize(int optionSize) {
		this.optionSize = optionSize;
	}
	public TimeDurationEnum getTimeDuration() {
		return timeDuration;
	}
	/**
	 * Like the other setters, this accepts null and stores it in place of the constructor's
	 * default.
	 */
	public void setTimeDuration(TimeDurationEnum timeDuration) {
		this.timeDuration = timeDuration;
	}
	
	

}
