/*
 * Describes one saved group: its name, an optional list of position ids, a database id and a map
 * from symbol to GroupModifyRow. IPortfolioGroupEvent.updateGroup receives this object together
 * with the new symbol map.
 */
package com.evvetia.tradehawk.portfolio.custom;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds group portfolio component.
 * 
 *
 */
public class GroupPortfolioPositions {
	private String groupName;
	
	/**
	 * Can be null.
	 */
	private List<Long> positionIdList;
	
	/**
	 * The TreeMap keeps symbols in sorted order. setSymbolValueMap replaces the whole map, so
	 * after that call the order depends on the map passed in.
	 */
	private Map<String, GroupModifyRow> symbolValueMap = new TreeMap<String, GroupModifyRow>();
	
	/**
	 * This is a Long object, so it stays null until it is set.
	 */
	private Long portfolioDbId;
	
	public Long getPortfolioDbId() {
		return portfolioDbId;
	}

	public void setPortfolioDbId(Long portfolioDbId) {
		this.portfolioDbId = portfolioDbId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<Long> getPositionIdList() {
		return positionIdList;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPositionIdList(List<Long> positionIdList) {
		this.positionIdList = positionIdList;
	}
	 
	public Map<String, GroupModifyRow> getSymbolValueMap() {
		return symbolValueMap;
	}

	public void setSymbolValueMap(Map<String, GroupModifyRow> symbolValueMap) {
		this.symbolValueMap = symbolValueMap;
	}	 	
}
