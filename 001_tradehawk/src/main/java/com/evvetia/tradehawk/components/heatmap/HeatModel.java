/*
 * Table model over a column-major array, where data[column][row] feeds cell (row, column) and each
 * input column's first entry becomes a millisecond timestamp for its header. Column 0 is titled
 * Price; the others show date and time, or in headerMode 1 the date plus whole days from now.
 */
package com.evvetia.tradehawk.components.heatmap;

import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class HeatModel extends AbstractTableModel {

	private double[][] data;
	private long[] header;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private int headerMode=0;
	public int getRowCount() {
		try{
			// Before any data is set the array is null, and the caught exception yields 0 rows.
			return data[0].length;
		}catch(Exception e){
			return 0;
		}
	}
	public int getColumnCount() {
		if(data==null) return 0;
		return data.length;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		try{
			return data[columnIndex][rowIndex];
		}catch(Exception e){
			return 0;
		}
	}

	public void setData(double[][] data, int headerMode) {
		this.headerMode = headerMode;
		
		if(data==null) return;
		if(data.length==0) return;
		
		// the first entry of each column holds its header timestamp
		this.data = new double[data.length][data[0].length - 1];
		header = new long[data.length];
		
		for (int i = 0; i < data.length; i++)
			for (int j = 1; j < data[i].length; j++)
				 this.data[i][j - 1] = data[i][j];
		
		// Starts at 1 because column 0 is the price column, whose header is fixed.
		for (int i = 1; i < data.length; i++)
			 this.header[i] = (long) data[i][0];
		this.fireTableStructureChanged();
	}
	
	@Override
	public String getColumnName(int column) {
		try{
			Date date = new Date(header[column]);
			
			if (column==0) return "Price";
			if (headerMode==1){
				Calendar now = Calendar.getInstance();
				Calendar then = Calendar.getInstance();
				then.setTimeInMillis(date.getTime());
				// Whole days from now to the column time, negative for past times, so a column
				// stamped three days ago shows -3d.
				return  dateFormat.format(date)+" "+ChronoUnit.DAYS.between(now.toInstant(), then.toInstant()) + "d";
			}
			return dateTimeFormat.format( date);	
		}catch(Exception e){
			return "N/A";
		}
	}

}
