/*
 * Backs a Swing table of strategy order legs: each row holds one StratRec, and every cell returns
 * that whole record. A create method first replaces all rows with blank OCO, OTO or OTOCO leg
 * slots. addLeg(String) then fills the first slot not yet populated. clear blanks the slots, and
 * the bulk setters push size or time in force to every leg. Actions keep spaces while in the
 * table, and getData turns them back into underscores on the way out.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class StratModel extends AbstractTableModel { 
	
	
	protected String[] columnNames = {" "," ","Symbol","Action","Size","Price","Type"};
	private ArrayList<StratRec> data = new ArrayList<StratRec>();
	
  
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public  int getRowCount() { 
		return data.size(); 
	} 
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
					 
	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}
				
	// Every cell of a row shows the whole leg record
	public Object getValueAt(int row, int col) {		  	
		return data.get(row);
	}
	 
	public boolean isCellEditable(int row, int col) {
		// Columns 0 and 1 have blank headers and are read-only; Symbol (index 2) onward can be
		// edited.
		if (col > 1) return true;
		return false; 
	}
	
	public void updateSize(int size){
		for (StratRec rec : data){
			rec.setSize(size);
		}
	}
	
	public String getSymbol(){
		if (data.size() > 0) return data.get(0).getSymbol();
		return "";
	}
	
	public void setTif(String tif){
		for (int i=0;i<data.size();i++){		 
			data.get(i).setTif(tif);
		}
	}
	
	public void clear(){		
		for (int i=0;i<data.size();i++){		 
			data.get(i).setAction("");
			data.get(i).setPrice(0.0);
			data.get(i).setSymbol("");
			data.get(i).setSize(0);
			data.get(i).setType("LIMIT");
			data.get(i).setTif("DAY");
			data.get(i).setPopulated(false);
		}
		fireTableDataChanged();
	}
	
	public void setValueAt(Object aValue, int row, int col) {
		// The editor must pass a whole StratRec, or a ClassCastException is thrown; the row's
		// record is replaced, not changed field by field.
		StratRec rec = (StratRec) aValue;	 
		data.set(row,rec);	
	}
	
	// Fills the first unpopulated leg from "action,size,symbol,price,type,tif"
	public void addLeg(String str) {	 
		// Needs at least six fields, or ArrayIndexOutOfBoundsException is thrown; a non-numeric
		// size or price throws NumberFormatException.
		String [] arr = str.split(",");			
		int ndx = -1;	
		for (int i=0;i<data.size();i++){		 
			if (!data.get(i).isPopulated()) {
				ndx = i;
				break;
			}
		}	
		// With no free slot, for example before any create method has run, the leg is dropped
		// silently.
		if (ndx == -1) return;
		StratRec rec = data.get(ndx);	 
		rec.setPopulated(true);
		rec.setAction(arr[0].replace("_", " "));
		rec.setSize(Integer.valueOf(arr[1]));
		rec.setSymbol(arr[2]);
		// Prices below one cent are raised to one cent: "0.005" becomes 0.01, while "1.5" stays
		// 1.5.
		rec.setPrice(Double.valueOf(arr[3]) < .01 ? .01 : Double.valueOf(arr[3]));
		rec.setType(arr[4]);
		rec.setTif(arr[5]);
		fireTableDataChanged();
	}
	
	public void addLeg(StratRec rec) {	  
		data.add(rec); 
		fireTableDataChanged();
	}
	
	public void createOCO() {
		data.clear();
		StratRec rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OCO");
		rec.setLegName("OCO");
		data.add( rec);
		
		rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OCO");
		rec.setLegName("OCO");
		data.add( rec);
		
		fireTableDataChanged();
	}
	
	public void createOTO() {
		data.clear();
		StratRec rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OTO");
		rec.setLegName("TRG");
		data.add( rec);
		
		rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OTO");
		rec.setLegName("OTH");
		data.add( rec);
		
		fireTableDataChanged();
	}
	
	public void createOTOCO() {
		data.clear(); 
		StratRec rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OTOCO");
		rec.setLegName("TRG");
		data.add( rec);
		
		rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OTOCO");
		rec.setLegName("OCO");
		data.add( rec);
		
		rec = new StratRec();
		rec.setPopulated(false);
		rec.setStratType("OTOCO");
		rec.setLegName("OCO");
		data.add( rec);
		
		fireTableDataChanged();
	}
	 
	ArrayList<StratRec> getData() {
		for (StratRec rec : data){
			// Rewrites each stored action in place: "sell short" becomes "sell_short", undoing the
			// replace done in addLeg. The rows keep the underscored text afterward.
			rec.setAction(rec.getAction().replace(" ", "_"));
		}
		return data;
	}

}
