/*
 * Table model for the custom group table, whose rows are PortfolioGroupRow objects. Column 0 is an
 * editable Boolean select column, and every other column is a read-only String. Clicking the
 * select box toggles the row. If that row is a group, the selection also spreads to its child rows
 * and clears other groups, so the selection stays within one group. A symbol-to-row index cache
 * serves lookups and must be rebuilt with createSymbolToRowMap after the data changes.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.api.annotations.NotNull;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PortfolioGroupTHModel extends THModel{

	private static final long serialVersionUID = 1L;
	/**
	 * Cache from symbol to row index. getRow returns -1 for an unknown symbol, and for every
	 * symbol before createSymbolToRowMap has run. If a symbol appears twice, the last row index
	 * wins.
	 */
	Map<String, Integer> rowMap = new TreeMap<String, Integer>();

    public int getRow(String symbol){
        if(rowMap.containsKey(symbol)){
            return rowMap.get(symbol);
        }else{
            return -1;
        }
    }

    /**
     * Rebuilds the cache from scratch. Each row is cast to PortfolioRowModel, so a row of any
     * other type throws ClassCastException.
     */
    public void createSymbolToRowMap(){
        rowMap.clear();

        ArrayList<Object> data = this.getData();
        for(int i = 0; i<data.size(); i++){
            PortfolioRowModel wathListModel = (PortfolioRowModel)data.get(i);
            rowMap.put(wathListModel.getSymbol(), i);
        }
    }

	 /**
     * Get the actual column order..
     * 
     * @param columnIndex
     * @return
     */
   public int getActualColumnOrder(int columnIndex) {
       // Maps a model column index to the column's fixed id, so callers can test for a column by
       // id wherever it sits.
       return this.getColumns().get(columnIndex).getId();
   }

   /**
    * Renames the column whose id is 16, stopping at the first match. The three rename methods
    * differ only in the label they set.
    */
   public void changeToBetaDeltaName(){
   	for(THColumnInfo info : this.getColumns()){
   		if(info.getId() == 16){
   			info.setName("B Delta");
   			break;
   		}
   	}
   }

   public void changeToDollerDeltaName(){
   	for(THColumnInfo info : this.getColumns()){
   		if(info.getId() == 16){
   			info.setName("$ Delta");
   			break;
   		}
   	}
   }

   /**
    * Switch from beta delta to normal delta.
    */
   public void changeToDeltaName(){
   	for(THColumnInfo info : this.getColumns()){
   		if(info.getId() == 16){
   			info.setName("Delta");
   			break;
   		}
   	}
   }


	@Override
	@NotNull
	public Class<?> getColumnClass ( final int column ){

		Class<?> columnClass;

		switch ( column )
		{
			case 0:
				columnClass = Boolean.class;
				break;
			default:
				columnClass = String.class;
		}

		return columnClass;
	}

	@Override
		public void setValueAt ( Object value, int row, int col )
		{   
			// The passed value is ignored and the flag is flipped, so each committed edit toggles
			// the row once.
			if(col == 0){
				PortfolioGroupRow portfolioGroupRow = (PortfolioGroupRow)this.getData().get(row);
				portfolioGroupRow.setSelected(!portfolioGroupRow.isSelected());
				// Example: group A's row becomes checked. Rows named A are skipped, the clicked
				// row included. Rows whose parent group is A are checked too, unless the clicked
				// row is a total row. Rows that have a parent, and rows of another group, are
				// cleared. Rows with neither a group nor a parent are left unchanged.
				if(portfolioGroupRow.isGroup()){
					for(Object obj : this.getData()){
						PortfolioGroupRow portfolioGroupRowObj = (PortfolioGroupRow)obj;
						if(portfolioGroupRow.getGroupName() != null && 
							portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getGroupName())){
							//Dont set selected flag, if the group name is same. I.e. if the same row.
						}else if(!portfolioGroupRow.isTotalRow() && portfolioGroupRow.getGroupName() != null && 
								portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getParentGroupName())){
							portfolioGroupRowObj.setSelected(portfolioGroupRow.isSelected());
						}else if(portfolioGroupRowObj.isParentAvailable() || 
								(portfolioGroupRow.getGroupName() != null && portfolioGroupRowObj.getGroupName()!= null && !portfolioGroupRow.getGroupName().equals(portfolioGroupRowObj.getGroupName()))){
							//Deselect rows of other groups and rows that belong to another parent.
							portfolioGroupRowObj.setSelected(false);
						}
					}
				}
				fireTableCellUpdated(row, col);
			}else{
				//For all other columns
				super.setValueAt(value, row, col);
			}
		
		}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the select column accepts edits; every other cell is read-only.
		if ( column == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
}
