/*
 * Renders a read-only comparison grid in which every cell's value is a whole WhatIfCompRecord, not
 * a single number. One shared renderer picks the field to show from the column index. It then
 * applies the Price, Dif, positive/negative and shaded styles, and finally the selection borders.
 * The current ChartMode decides which pair of matching columns is shaded. Calling setChartMode
 * changes that pair and repaints, so the renderer runs again.
 */
package com.evvetia.tradehawk.whatif.table;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.ChartMode;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class WhatIfCompTable extends THTable {
	
	/**
	 * Created once in the constructor and handed out for every cell, so it must fully reset its
	 * text, style and border on each call.
	 */
	TableCellRenderer cellRenderer;
	
	String key;
	
	/**
	 * THEO by default, so columns 2 and 10 are shaded until setChartMode is called.
	 */
	ChartMode chartMode = ChartMode.THEO;
	
	
	public WhatIfCompTable(THModel model, String key) {
		super(model);
		this.key = key;
		this.cellRenderer = new MyTableCellRenderer();
	}
	
	
    /**
     * Ignores row and column. Every cell, Price and Dif included, goes through the same renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int column){
		return cellRenderer;
	}
    
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
	    
		private static final long serialVersionUID = 1L;
		
		private SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");

		
		public MyTableCellRenderer() { 
	        setHorizontalAlignment(SwingConstants.CENTER);
	    } 


		/**
		 * A renderer is only stamped onto the table to paint it. Skipping layout and
		 * property-change events avoids wasted work on every painted cell.
		 */
		@Override
		public void validate() {}

		@Override
		public void revalidate() {}

		@Override
		protected void firePropertyChange(String propertyName, Object oldValue,
				Object newValue) {}

		@Override
		public void firePropertyChange(String propertyName, boolean oldValue,
				boolean newValue) {} 

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {
			
		 
			// The model must hold a WhatIfCompRecord in every cell. Any other type throws
			// ClassCastException, and a null value fails on the first getter.
			WhatIfCompRecord record = (WhatIfCompRecord) value;
			
			// Resets the base style first, because the reused label still carries the style of the
			// previous cell it painted.
			this.setStyleId(DefaultStyles.valuelabel);
		
			switch(vColIndex){
				 
                case 0:
                	setText(Util.ffDouble(record.getPrice()));
                	this.setStyleId(DefaultStyles.atm.at(table));
                	break;
                case 1:
                	// Only P&L of 1000 or more switches to Util.fInteger. A value like -5000 still
                	// goes through ffDouble, because it is below 1000.
                	if(record.getPnl1()>=1000){
                		setText(Util.fInteger(record.getPnl1()));
                	}else{
                		setText(Util.ffDouble(record.getPnl1()));
                	}
                	break;
                case 2:
                	setText(Util.ffDouble(record.getTheo1()));
                	break;
                case 3:
                	setText(Util.ffDouble(record.getDelta1()));
                	break; 
                case 4:
                	setText(Util.ffDouble(record.getGamma1()));
                	break; 
                case 5:
                	setText(Util.ffDouble(record.getVega1()));
                	break;
                case 6:
                	setText(Util.ffDouble(record.getTheta1()));
                	break; 
                case 7:
                	setText(Util.ffDouble(record.getRho1()));
                	break; 
                	
                case 8:
                	setText(Util.ffDouble(record.getDif()));
                	// Zero counts as positive here. A Dif of 0.0 gets the positivedata style, and
                	// only strictly negative values get negativedata.
                	if(record.getDif()>=0)
                		this.setStyleId(DefaultStyles.positivedata); 
                	else 
                		this.setStyleId(DefaultStyles.negativedata); 
                	break;
                case 9:
                	if(record.getPnl2()>=1000){
                		setText(Util.fInteger(record.getPnl2()));
                	}else{
                		setText(Util.ffDouble(record.getPnl2()));
                	}
                	break;
                case 10:
                	setText(Util.ffDouble(record.getTheo2()));
                	break;
                case 11:
                	setText(Util.ffDouble(record.getDelta2()));
                	break; 
                case 12:
                	setText(Util.ffDouble(record.getGamma2()));
                	break; 
                case 13:
                	setText(Util.ffDouble(record.getVega2()));
                	break;
                case 14:
                	setText(Util.ffDouble(record.getTheta2()));
                	break; 
                case 15:
                	setText(Util.ffDouble(record.getRho2()));
                	break; 
		 	}
			
			// Runs after the switch, so shading replaces the style set there. For example, DELTA
			// shades columns 3 and 11. Columns 0 and 8 are never shaded, so they keep the atm and
			// sign styles.
			if(chartMode==ChartMode.PNL){
				if(vColIndex==1 | vColIndex==9){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.THEO){
				if(vColIndex==2 | vColIndex==10){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.DELTA){
				if(vColIndex==3 | vColIndex==11){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.GAMMA){
				if(vColIndex==4 | vColIndex==12){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.VEGA){
				if(vColIndex==5 | vColIndex==13){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.THETA){
				if(vColIndex==6 | vColIndex==14){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}else if(chartMode==ChartMode.RHO){
				if(vColIndex==7 | vColIndex==15){
					this.setStyleId(DefaultStyles.shaded.at(table)); 
				}
			}
			
			// The border is set on every call for the same reason as the style reset. Selected
			// rows get only top and bottom lines, so the row reads as one band.
			if(isSelected){ 
				this.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.LIGHT_GRAY));
			}else{ 
				this.setBorder(BorderFactory.createEmptyBorder());
			}
			
			// The Dif column always has left and right lines to set the two groups apart. When its
			// row is selected, it gets a full box instead.
			if(vColIndex==8){
				if(isSelected){
					this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY));
				}else{
					this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.LIGHT_GRAY));
				}
			}
			
			return this;
		}
		 
		
		public ComponentUI getComponentUI(){
			 
			return super.getUI();
		}


	}


	/**
	 * Only changes which pair of columns is shaded. The repaint makes the renderer apply the new
	 * mode to the cells already shown.
	 */
	public void setChartMode(ChartMode name) {
		this.chartMode = name; 
		this.repaint();
		
	}
}
