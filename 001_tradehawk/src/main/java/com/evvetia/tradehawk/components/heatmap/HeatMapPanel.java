/*
 * Shows a grid of numbers as a scrollable table whose first column lists price levels and whose
 * other columns are shaded green for positive and red for negative values. Raw arrays go to
 * HeatModel, which strips each column's leading timestamp, while the panel keeps the raw array for
 * min and max lookups and centering. One shared renderer draws every body cell, reading the
 * panel's price and data. After new data arrives one row is selected and the view scrolls to the
 * middle row.
 */
package com.evvetia.tradehawk.components.heatmap;

import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.table.WebTable;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class HeatMapPanel extends WebPanel {
	private double[][] data;
	private HeatModel model;
	double price = 0;
	WebTable table;
	WebScrollPane scrollPane;

	public HeatMapPanel() {
		// An empty array lets getMax, getMin and the model's setData run before real data arrives;
		// the model then reports no rows or columns.
		data = new double[0][0];
		init();
	}
	public HeatMapPanel(double[][] data, double price) {
		this.price = price;
		this.data = data;
		if (data == null)
			this.data = new double[0][0];
		init();
	}

	private void init() {
		
		setStyleId(DefaultStyles.headerpanel);
		
		setLayout(new BorderLayout());
		TableCellRenderer renderer = new MyTableCellRenderer();
		
		scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		model = new HeatModel();
		model.setData(data, 0);
		// Every cell, whatever its column, goes to the one shared renderer, which picks its style
		// from the column index.
		table = new WebTable(model) {
			@Override
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				return renderer;
			}
		};
		table.setAutoCreateColumnsFromModel(true);
		
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setRowHeight(18);
		// Creates a new renderer object . . .
		JTableHeader header = table.getTableHeader();
		header.setDefaultRenderer(new MyTableHeaderRenderer());
		
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId",
				DefaultStyles.thtableheader);

		
		scrollPane.setViewportView(table);

		add(scrollPane, BorderLayout.CENTER);
	}


	public double[][] getData() {
		return data;
	}

	public void setData(double[][] data, double price, double points, int headerMode) {
		this.data = data;
		this.price = price;
		model.setData(data, headerMode);
		// Points is truncated to a row index and added to the current selection, so the renderer
		// outlines that row and highlights its price cell.
		table.addRowSelectionInterval((int)points, (int)points);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.setRowHeight(20);
		center();
	}
	
	
	public void center(){
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
        {
            public void run()
        	{            	
        		// Half the visible height is subtracted from the middle row's top so that row
        		// lands at the vertical center; with a 400-pixel viewport the view starts 200
        		// pixels above it.
        		int inc = scrollPane.getViewport().getViewRect().height / 2;
        		scrollPane.getViewport().setViewPosition(new Point(0, table.getCellRect(data[0].length / 2, 0, true).y - inc));
        }});
		
	}

	class MyTableHeaderRenderer extends JLabel implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {
			setText(value.toString());
			setToolTipText((String)value);
			setHorizontalAlignment(SwingConstants.CENTER);
			setForeground(ComponentFactory.white);
			return this;
		}
	}

    public class MyTableCellRenderer extends WebLabel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
                this.setHorizontalAlignment(SwingConstants.CENTER);
                if ((Double) value<1000){          
            		this.setText(Util.fDouble((Double) value));
                	}else{
            		this.setText(Util.fDouble((Double) value));

                }
                this.setForeground (Color.white);
                this.setOpaque (true);
                this.setBackground (Color.black); 
                double val=(Double)value;
    			if(isSelected){
    				this.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, ComponentFactory.lightGray));
    			}else{
    				this.setBorder(BorderFactory.createEmptyBorder());
    			}
		
			// The percent is the level's distance from the panel's price, so a level of 105
			// against a price of 100 gives 0.05, shown as 5 percent.
			if (vColIndex == 0) {
				// price column: price and its distance from the current price in percent
				setBackground(new Color(38,38,38));
				setForeground(ComponentFactory.white);
				double x = ((Double) value).doubleValue();
				double pct = 0;
					pct = x / price;
					pct = pct - 1;
				this.setText ( Util.fDouble ( ((Double) value).doubleValue() ) + " " + Util.fDouble ( pct * 100 ) + "%" );
				setHorizontalAlignment(SwingConstants.LEFT);
				
				if (isSelected){
					setBackground(ComponentFactory.colorTHColor);
					setForeground(ComponentFactory.black);
				}
			} else {
				// Shading scales with the extremes: a positive value v gets green 200 times v over
				// max, so 25 with max 50 gives green 100, and a negative one gets red 200 times v
				// over min, so -10 with min -40 gives red 50.
				double max = getMax();
				double min = getMin();
				if ((Double) value >= 0) {

					int green = (int) ((max - ((Double) value))
							/ max * 200);
					Color colorG = new Color(0, 200 - green, 0);
					this.setBackground(colorG);

				} else {

					int red = (int) ((Math.abs(min) - Math
							.abs(((Double) value).doubleValue()))
							/ Math.abs(min) * 200);
					Color colorR = new Color(200 - red, 0, 0);
					this.setBackground(colorR);
				}
			}
			return this;
		}
		
		/**
		 * Empty overrides skip layout and property-change work while the single label is restamped
		 * for each cell.
		 */
		public void validate() {}
		public void revalidate() {}
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    }

	//simple way to find min/max
    public double getMax(){
    	// Starts at index 1 in both dimensions, skipping the price column and each column's
    	// leading timestamp; if nothing is scanned it returns -10,000,000.
    	double max = -10000000;
    	for (int i = 1; i < data.length; i++)
			for (int y = 1; y < data[i].length; y++)
				if ( max < data[i][y] ) max = data[i][y];
    	return max;
    }
    public double getMin(){
    	// Same scan as getMax; returns 10,000,000 when nothing is scanned.
    	double min = 10000000;
    	for (int i = 1; i < data.length; i++)
			for (int y = 1; y < data[i].length; y++)
				if ( min > data[i][y] ) min = data[i][y];
    	return min;
    	
    }

}
