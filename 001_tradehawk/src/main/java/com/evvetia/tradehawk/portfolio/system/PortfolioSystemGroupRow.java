/*
 * Holds one row of the system-group portfolio tree: display state such as selection, hiding,
 * tooltip and background colour, flags marking which level the row sits at, and links to a parent
 * row and child rows. The parent and child links are plain references the caller must keep
 * consistent, because setting one side never updates the other.
 */
package com.evvetia.tradehawk.portfolio.system;

import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;

import java.util.ArrayList;
import java.util.List;

public class PortfolioSystemGroupRow extends PortfolioRowModel {
	private String groupName;
	/**
	 * Rows start out selected, while every other flag starts false.
	 */
	private boolean isSelected = true;
	private boolean isParentAvailable = false;
	private boolean isSymbolLevel = false;
	private boolean isEquityLevel = false;
	private boolean isOptionLevel = false;
	private boolean isSpreadLevel = false;
	private String optionName;
	private boolean isHide = false;

	/**
	 * Transient, like parentRow, so serializing a row leaves out the tree links.
	 */
	private transient List<PortfolioSystemGroupRow> childLevels = new ArrayList<PortfolioSystemGroupRow>();
	private transient PortfolioSystemGroupRow parentRow;

	private String rowId;

	private String tooltipText;
	private String bgColor;

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public PortfolioSystemGroupRow getParentRow() {
		return parentRow;
	}

	/**
	 * Only stores the reference and leaves the parent's childLevels list untouched, so the caller
	 * must add this row there as well.
	 */
	public void setParentRow(PortfolioSystemGroupRow parentRow) {
		this.parentRow = parentRow;
	}

	public boolean isParentAvailable() {
		return isParentAvailable;
	}

	public void setParentAvailable(boolean isParentAvailable) {
		this.isParentAvailable = isParentAvailable;
	}

	/**
	 * A row counts as a group exactly when a group name has been set, even an empty one.
	 */
	public boolean isGroup() {
		return groupName != null;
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

	public boolean isSymbolLevel() {
		return isSymbolLevel;
	}

	public void setSymbolLevel(boolean isSymbolLevel) {
		this.isSymbolLevel = isSymbolLevel;
	}

	public boolean isEquityLevel() {
		return isEquityLevel;
	}

	public boolean isOptionLevel() {
		return isOptionLevel;
	}

	public boolean isSpreadLevel() {
		return isSpreadLevel;
	}

	public void setEquityLevel(boolean isEquityLevel) {
		this.isEquityLevel = isEquityLevel;
	}

	public void setOptionLevel(boolean isOptionLevel) {
		this.isOptionLevel = isOptionLevel;
	}

	public void setSpreadLevel(boolean isSpreadLevel) {
		this.isSpreadLevel = isSpreadLevel;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	/**
	 * Returns the live list, so adding to it changes this row's children directly.
	 */
	public List<PortfolioSystemGroupRow> getChildLevels() {
		return childLevels;
	}

	/**
	 * Replaces the list reference, possibly with null, and leaves each child's parentRow as it
	 * was.
	 */
	public void setChildLevels(List<PortfolioSystemGroupRow> childLevels) {
		this.childLevels = childLevels;
	}

}
