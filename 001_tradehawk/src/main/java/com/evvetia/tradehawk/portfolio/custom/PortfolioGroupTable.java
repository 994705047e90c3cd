/*
 * Group table that supplies its own editor and renderer for the select column. Both check the
 * model column index, so the checkbox stays with the select column even after columns are
 * reordered. Total rows fall back to the default editor, and the renderer shows them blank.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.laf.checkbox.WebCheckBox;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;

import java.util.ArrayList;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PortfolioGroupTable extends THTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared renderer instance serves every select cell and is reconfigured on each call.
	 */
	PortfolioGroupTableBooleanCellRender portfolioGroupTableBooleanCellRender = new PortfolioGroupTableBooleanCellRender();
	
	public PortfolioGroupTable(THModel m, TableCellRenderer tableRenderer, ArrayList<THColumnInfo> alColumns){
		super(m, tableRenderer, alColumns);
	}
	
	
	public PortfolioGroupTable(THModel m){
		super(m);
	}
	
	
	/**
	 * Uses a checkbox editor for the select column, except on total rows.
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		
		int ndx = this.convertColumnIndexToModel(col);
		if(ndx == 0){
			// The cast relies on getValueAt returning the whole PortfolioGroupRow, which the
			// renderer and editor also assume.
			if(((PortfolioGroupRow) ((THModel)this.getModel()).getValueAt(row, col)).isTotalRow()){
				return super.getCellEditor(row,col);
			}
			WebCheckBox check = new WebCheckBox();
			// A new checkbox editor is built for every edit, so no checkbox state carries over
			// from one row to the next.
			return new PortfolioGroupCheckboxEditor(check, ((PortfolioGroupRow) ((THModel)this.getModel()).getRows().get(row)).isSelected());
		}
		
		return super.getCellEditor(row,col);
	}
	
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		int ndx = this.convertColumnIndexToModel(col);
		if(ndx == 0){
			return portfolioGroupTableBooleanCellRender;
		}
		
		return super.getCellRenderer(row, col);
	}
}
