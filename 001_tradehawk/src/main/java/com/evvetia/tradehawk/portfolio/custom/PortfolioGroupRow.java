package com.evvetia.tradehawk.portfolio.custom;

import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;

/**
 * Portfolio group row. Extends standard portfolio row model.
 * 
 *
 */
public class PortfolioGroupRow extends PortfolioRowModel {

	private String groupName;
	//By default row are not selected.
	private boolean isSelected = false;
	private boolean isParentAvailable = false;
	private String parentGroupName;
	private boolean isMixedLegs = false;
	
	public boolean isMixedLegs() {
		return isMixedLegs;
	}
	public void setMixedLegs(boolean isMixedLegs) {
		this.isMixedLegs = isMixedLegs;
	}
	public String getParentGroupName() {
		return parentGroupName;
	}

	public void setParentGroupName(String parentGroupName) {
		this.parentGroupName = parentGroupName;
	}

	public boolean isParentAvailable() {
		return isParentAvailable;
	}

	public void setParentAvailable(boolean isParentAvailable) {
		this.isParentAvailable = isParentAvailable;
	}
	/**
	 * Check if this row is for group, i.e. it has a group name.
	 * @return is group.
	 */
	public boolean isGroup(){
		// Any non-null name counts, including an empty one.
		return this.groupName != null;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isSelected() { 
		return isSelected; 
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
