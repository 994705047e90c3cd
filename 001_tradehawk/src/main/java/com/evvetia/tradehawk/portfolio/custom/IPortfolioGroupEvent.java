/*
 * Callbacks to create, update and delete named groups, each driven by a symbol-to-GroupModifyRow
 * map, plus access to the group table model the implementer holds.
 */
package com.evvetia.tradehawk.portfolio.custom;

import java.util.Map;

/**
 * Interface, used to send events in group table.
 * 
 *
 */
public interface IPortfolioGroupEvent {
	public void createGroup(String groupName, Map<String, GroupModifyRow> symbolToQtyMap);
	public void updateGroup(GroupPortfolioPositions groupPortfolioPositions, Map<String, GroupModifyRow> updatedSymbolQtyMap);
	public void deleteGroup(String groupName);
	public PortfolioGroupTHModel getPortfolioGroupTHModel();
}
