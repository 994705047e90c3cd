/*
 * Holds the order panel's stored choices: column lists for the order table, the status and type
 * filter names that the settings panel edits, a time duration type and a view name. Column entries
 * are built with prepareColumn, which fills a THColumnInfo with a name, width and display order,
 * and optionally an id. The constructor seeds a default visible column set and the All filters.
 * Each read of getSelectedOrderColumns then adds any missing entries from getMandatoryColumns, so
 * the mandatory ids end up in whatever list was saved or set. The @Expose fields are the ones Gson
 * handles when it is built to honour that annotation.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderSettings {

	private List<THColumnInfo> orderColumns = new ArrayList<THColumnInfo>();

	 @Expose private List<THColumnInfo> selectedOrderColumns = new ArrayList<THColumnInfo>();
	 
	 @Expose private List<String> orderStatus = new ArrayList<String>();
	 
	 @Expose private List<String> orderType = new ArrayList<String>();
	 
	 @Expose private List<THColumnInfo> mandatoryColumns = new ArrayList<THColumnInfo>();

	 @Expose private String timeDurationType;
	 
	 @Expose private String viewName;
	 
	/**
	 * Default visible columns. The fourth argument is the column id and the third is its display
	 * order. Ids 10 to 12 are skipped here, while orders are renumbered consecutively, for example
	 * "Filled" has order 10 and id 13.
	 */
	public OrderSettings() {
		
		selectedOrderColumns.add(prepareColumn("Symbol", 60, 0, 0));
		selectedOrderColumns.add(prepareColumn("Description", 60, 1, 1));
		selectedOrderColumns.add(prepareColumn("Time", 60, 2, 2));
		selectedOrderColumns.add(prepareColumn("TIF", 60, 3, 3));
		selectedOrderColumns.add(prepareColumn("Status", 60, 4, 4));		
		selectedOrderColumns.add(prepareColumn("Side", 60, 5, 5));
		selectedOrderColumns.add(prepareColumn("Type", 60, 6, 6));
		selectedOrderColumns.add(prepareColumn("Quantity", 60, 7, 7));
		selectedOrderColumns.add(prepareColumn("Stop Price", 60, 8, 8));
		selectedOrderColumns.add(prepareColumn("Limit Price", 60, 9, 9));		
		selectedOrderColumns.add(prepareColumn("Filled", 60, 10, 13));
		selectedOrderColumns.add(prepareColumn("Avg Price", 60, 11, 14));		
		selectedOrderColumns.add(prepareColumn("Cancel", 60, 12, 15));
		selectedOrderColumns.add(prepareColumn("Actions", 60, 13, 16));
		selectedOrderColumns.add(prepareColumn("Mid-Point", 60, 14, 17));
		
		// Both filters start with only the All name, which matches the single box the settings
		// panel checks for a fresh instance.
		orderStatus.add(OrderStatusType.All.name());
		orderType.add(OrderTypeEnum.All.name());	
	}
	
	 /**
	  * Builds new objects on each call, so the order that checkAndAddMandatoryColumn later writes
	  * into them never changes an earlier result. Ids 0, 15 and 16 are Symbol, Cancel and Actions
	  * in both the default and the master lists.
	  */
	 public ArrayList<THColumnInfo> getMandatoryColumns() {

		ArrayList<THColumnInfo> orderColumns = new ArrayList<THColumnInfo>();

		orderColumns.add(prepareColumn("Symbol", 60, 0, 0));
		orderColumns.add(prepareColumn("Cancel", 60, 15, 15));		
		orderColumns.add(prepareColumn("Actions", 60, 16, 16));	
		
		return orderColumns;
	}
	 
    /**
     * A full catalogue of 19 columns whose order equals their id, from 0 to 18. It includes ids 10
     * to 12 (Bid, Ask, Last Trade) and 18 (Time Filled), which the default visible set leaves out.
     */
    public ArrayList<THColumnInfo> getMasterOrdColumns() {

        ArrayList<THColumnInfo> orderColumns = new ArrayList<THColumnInfo>();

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
        orderColumns.add(prepareColumn("Cancel", 60, 15, 15));
        orderColumns.add(prepareColumn("Actions", 60, 16, 16));     
        orderColumns.add(prepareColumn("Mid-Point", 60, 17, 17));
        orderColumns.add(prepareColumn("Time Filled", 60, 18, 18));        
        return orderColumns;
    }
	
    /**
     * Unlike the four-argument overload, this one sets no id.
     */
    public THColumnInfo prepareColumn(String name, int width, int order) {

		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setOrder(order);
		info.setWidth(width);
		return info;
	}
		
	public THColumnInfo prepareColumn(String name, int width, int order, int id) {

		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setOrder(order);
		info.setId(id);
		info.setWidth(width);
		return info;
	}

	public List<THColumnInfo> getOrderColumns() {
		return orderColumns;
	}

	/**
	 * Reading this getter can add entries to the stored list. The next order is the last element's
	 * order plus one, taken by list position rather than the largest order. Example: a saved list
	 * holding Symbol (order 0) and Description (order 1) gets Cancel with order 2, then Actions
	 * with order 3, since the tail is read again before each check. An empty list starts at 0. A
	 * repeat call adds nothing, because the ids are then found.
	 */
	public List<THColumnInfo> getSelectedOrderColumns() {		
		for(THColumnInfo column : getMandatoryColumns()) {
			int lastColumnOrder = selectedOrderColumns.size() > 0 ? selectedOrderColumns.get(selectedOrderColumns.size() - 1).getOrder() + 1 : 0;
			lastColumnOrder = checkAndAddMandatoryColumn(selectedOrderColumns, column, lastColumnOrder);
		}
		return selectedOrderColumns;
	}
	
	/**
	 * Checks every entry for a matching id. When none matches, the column takes lastColumnOrder as
	 * its order and is appended, and the value returned is one higher. Otherwise the value comes
	 * back unchanged.
	 */
	private int checkAndAddMandatoryColumn(List<THColumnInfo> data, THColumnInfo column, int lastColumnOrder) {
		boolean isFound = false;
		for(THColumnInfo col : data) {
			if(column.getId() == col.getId()) {
				isFound = true;
			}
		}

		if(!isFound) {
			column.setOrder(lastColumnOrder++);
			data.add(column);
		} 
		return lastColumnOrder;
	}

	public void setOrderColumns(List<THColumnInfo> orderColumns) {
		this.orderColumns = orderColumns;
	}

	/**
	 * Stores the list as given. Any missing mandatory columns are added to it on the next
	 * getSelectedOrderColumns call.
	 */
	public void setSelectedOrderColumns(List<THColumnInfo> selectedOrderColumns) {
		this.selectedOrderColumns = selectedOrderColumns;
	}

	/**
	 * Returns the live list, which the panel's listeners change in place.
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

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getTimeDurationType() {
		return timeDurationType;
	}

	public void setTimeDurationType(String timeDurationType) {
		this.timeDurationType = timeDurationType;
	}
}
