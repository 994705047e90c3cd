/*
 * Shows a table that lines up the call and put option prices of two chosen expirations strike by
 * strike. setOptionSeries fills both expiration combo boxes and loads the first two expirations.
 * After that, any change in either box runs the same listener, which normalizes the series for the
 * chosen pair and calls updateModelData. updateModelData rebuilds the row list, fetches quotes for
 * every real contract shown and writes the bid and ask onto the option objects. It then scrolls
 * near the stock price and refreshes the table, which MyTableCellRenderer draws as prices plus buy
 * and sell buttons on the selected row.
 */
package com.evvetia.tradehawk.charts.options;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CollectionUtils;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class ChartOptionsPanel extends WebPanel
{
	private OptionSeries 	optionSeries;
	private WebComboBox 	exp1;
	private WebComboBox 	exp2;

	private THTable table;
	private THModel model;
	/**
	 * Row list handed to the model once at build time; updateModelData clears and refills it, then
	 * fires a data change so the table redraws.
	 */
	private ArrayList<OptionsRecord> modelData = new ArrayList<OptionsRecord>();
	/**
	 * Comma-joined symbols from the last updateModelData call, sent as the quote request.
	 */
	private String subscriptions = "";
	/**
	 * Pivot for the auto-scroll; at the default 0 the first strike above it is normally row 0.
	 */
	private double stockPrice = 0;

	private WebSwitch spreadMode;

	public ChartOptionsPanel()
	{
		init();
	}

	private void init()
	{
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		this.add(createNorth(), BorderLayout.CENTER);	
	}
	
	public THTable getTable()
	{
		return table;
	}
	
	private WebPanel createNorth()
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true, true));
		p.setBorder(BorderFactory.createEmptyBorder());
		
		//row1
		WebPanel row1 = ComponentFactory.getWebPanel();
		row1.setBorder(BorderFactory.createEmptyBorder());
		row1.setLayout(new HorizontalFlowLayout(10));
		row1.add(ComponentFactory.getSimpleLabel("Expirations"));
		
		exp1 = new WebComboBox();
		exp2 = new WebComboBox();
		ActionListener listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the two names in combo index order, earlier-listed first: exp1 at index 3
				// and exp2 at index 1 gives [exp2 item, exp1 item]. Rows still come from exp1 and
				// exp2 as selected.
				if(exp1.getSelectedIndex()>exp2.getSelectedIndex())
				{
					optionSeries.normalizeOptionsSeries(CollectionUtils.asList((String)exp2.getSelectedItem(), (String)exp1.getSelectedItem()));
				}
				else
				{
					optionSeries.normalizeOptionsSeries(CollectionUtils.asList((String)exp1.getSelectedItem(), (String)exp2.getSelectedItem()));
				}
				updateModelData();
			}};
		exp1.addActionListener(listener);
		exp2.addActionListener(listener);
		
		row1.add(exp1);
		row1.add(exp2);
	
		
		ArrayList<THColumnInfo> info = createColumns();
		
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		
		//row3
		WebPanel row3 = ComponentFactory.getWebPanel();
		row3.setLayout(new HorizontalFlowLayout(10, true));
		row3.add(sp);
		
		model = new THModel();
		model.setColumns(info);
		model.setData(modelData);
		table = new THTable(model, new MyTableCellRenderer(), info);
		
		// Sizes the viewport from the table's preferred size at this moment, before any rows
		// exist.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		table.setRowSorter(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sp.setViewportView(table);
		
		
		// Pins the button columns (buy/sell around each quote) to the width from their column
		// info, so they can't be stretched wider than that.
		for(int i=0; i<table.getColumnCount(); i++)
		{
			if(i == 1 || i==3 || i==4 || i==6 || i==7 || i==9 || i==10 || i==12)
			{
				final THColumnInfo info1 = info.get(i);
				table.getColumnModel().getColumn(i).setWidth(info1.getWidth());
				table.getColumnModel().getColumn(i).setMaxWidth(info1.getWidth());
			}
		}

		
		// Column order here must match the vColIndex cases in MyTableCellRenderer: strike, then
		// buy/quote/sell for call1, put1, call2 and put2.
		p.add(row1, row3);
		return p;
	}
	
	private LayoutManager GridBagLayout()
	{
		return null;
	}
	
	/**
	 * Builds the thirteen column descriptors in display order; blank-named entries are the button
	 * columns.
	 */
	private ArrayList<THColumnInfo> createColumns()
	{
		ArrayList<THColumnInfo> info = new ArrayList<THColumnInfo>();
		
		//Strike
		THColumnInfo c = new THColumnInfo();
		c.setName("Strike");
		c.setOrder(0);
		c.setIsVisible(true);
		info.add(c);
		
		//Buy box 1
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(1);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		//Call 1
		c = new THColumnInfo();
		c.setName("Call");
		c.setOrder(2);
		c.setIsVisible(true);
		info.add(c);
		
		//Sell box 1
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(3);
		c.setIsVisible(true);
		info.add(c);
		
		//Buy box
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(4);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		//Put 1
		c = new THColumnInfo();
		c.setName("Put");
		c.setOrder(5);
		c.setIsVisible(true);
		info.add(c);
		
		//Sell box 1
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(6);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		//Buy box 2
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(7);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
	
		//Call 2
		c = new THColumnInfo();
		c.setName("Call");
		c.setOrder(8);
		c.setIsVisible(true);
		info.add(c);
		
		//Sell box 2
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(9);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		//Buy box 2
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(10);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		//Put 2
		c = new THColumnInfo();
		c.setName("Put");
		c.setOrder(11);
		c.setIsVisible(true);
		info.add(c);
		
		//Sell box 2
		c = new THColumnInfo();
		c.setName("");
		c.setOrder(12);
		c.setWidth(10);
		c.setIsVisible(true);
		info.add(c);
		
		return info;
	}
	
	/**
	 * Lists the series' expiration names in series order. A null series gives an empty model, so
	 * both combo boxes show nothing.
	 */
	private DefaultComboBoxModel getExpirations()
	{
		if(optionSeries == null)
		{
			return new DefaultComboBoxModel<String>(new String[]{});
		}
		String expirationNames[] = new String[optionSeries.getExpirations().size()];
		int i=0;
		for (final OptionExpiration exp : optionSeries.getExpirations()) {
			expirationNames[i] = exp.getStrExpiration();
			i++;
		}
		return new DefaultComboBoxModel<String>(expirationNames);
	}
	
	public OptionSeries getOptionSeries()
	{
		return optionSeries;
	}
	
	public void setOptionSeries(OptionSeries optionSeries)
	{
		// Each combo box gets its own model built from the same names, so the two selections stay
		// independent.
		this.optionSeries = optionSeries;

		exp1.setModel(this.getExpirations());
		exp2.setModel(this.getExpirations());

		// Data is loaded only when at least two expirations exist; with zero or one, the table
		// keeps whatever rows it had before.
		if(exp1.getItemCount()>1)
		{
			exp1.setSelectedIndex(0);
			exp2.setSelectedIndex(1);

			optionSeries.normalizeOptionsSeries(CollectionUtils.asList((String)exp1.getSelectedItem(), (String)exp2.getSelectedItem()));
			updateModelData();
		}
	}
	
	/**
	 * Rows come from the exp1 expiration, one per pair in its order. Each exp2 pair joins the row
	 * with exactly the same strike (Double.compare equal), and exp2 strikes without a match are
	 * dropped. Matched rows keep pair2 null, which the renderer shows as blanks.
	 */
	private void updateModelData()
	{
		String dateStr = "", str ="";
		modelData.clear();
		dateStr = (String)exp1.getSelectedItem();
		for (final OptionExpiration exp : optionSeries.getExpirations())
		{
			if(exp.getStrExpiration().equalsIgnoreCase((String) exp1.getSelectedItem()))
			{
				for(OptionPair pair : exp.getExpiration())
				{
					OptionsRecord rec = new OptionsRecord();
					rec.setPair1(pair);
					rec.setStrike(pair.getStrike());
					modelData.add(rec);
					
					// Contracts whose call is fake add no symbols. Otherwise both call and put go
					// in, each followed by a comma, so call AAA and put BBB add "AAA,BBB,".
					if (!pair.getCall().isFake())
						str += pair.getCall().getSymbol()+","+pair.getPut().getSymbol()+",";
				}
			}
		}
		for (final OptionExpiration exp : optionSeries.getExpirations())
		{
			if(exp.getStrExpiration().equalsIgnoreCase((String) exp2.getSelectedItem()))
			{
				for(final OptionPair pair : exp.getExpiration())
				{
					inner_loop:
					for(int i=0; i<modelData.size(); i++)
					{
						if(Double.compare(modelData.get(i).getStrike(), pair.getStrike())==0)
						{
							modelData.get(i).setPair2(pair);
							if (!pair.getCall().isFake())
								str += pair.getCall().getSymbol()+","+pair.getPut().getSymbol()+",";
							// Stops at the first row with this strike, so a duplicated strike in
							// exp1 gets pair2 only on its earliest row.
							break inner_loop;
						}
					}
				}
			}	
		}
		subscriptions = str;
		
		// A null reply leaves every bid and ask as it was on the option objects.
		final OEvvetiaQuotes_Rec data = OEvvetiaAPI.getQuotesPost(subscriptions);
				
		//Update bid/ask
		if(data!=null)
		{
			for(final Quote q : data.getQuotes().getQuote())
			{
				// Each quote is tested against every row. Within one row, the else-if chain
				// updates only the first leg whose symbol matches (pair1 call, pair1 put, pair2
				// call, pair2 put), ignoring case.
				for(OptionsRecord rec : modelData)
				{
					if(rec.getPair1().getCall().getSymbol().equalsIgnoreCase(q.getSymbol()))
					{
						rec.getPair1().getCall().setBid(q.getBid());
						rec.getPair1().getCall().setAsk(q.getAsk());
					}
					else if(rec.getPair1().getPut().getSymbol().equalsIgnoreCase(q.getSymbol()))
					{
						rec.getPair1().getPut().setBid(q.getBid());
						rec.getPair1().getPut().setAsk(q.getAsk());
					}
					else if(rec.getPair2()!=null && rec.getPair2().getCall().getSymbol().equalsIgnoreCase(q.getSymbol()))
					{
						rec.getPair2().getCall().setBid(q.getBid());
						rec.getPair2().getCall().setAsk(q.getAsk());
					}
					else if(rec.getPair2()!=null && rec.getPair2().getPut().getSymbol().equalsIgnoreCase(q.getSymbol()))
					{
						rec.getPair2().getPut().setBid(q.getBid());
						rec.getPair2().getPut().setAsk(q.getAsk());
					}
				}
				
			}
		}
		
		//Scroll so the first strike above the stock price is roughly centered
		int ndx=0;
		// ndx stays 0 when no strike is above the stock price.
		for(int i=0; i<modelData.size(); i++)
		{
			if(modelData.get(i).getStrike() > stockPrice)
			{
				ndx = i;
				break;
			}
		}


		double height = table.getVisibleRect().getHeight();
		// Rows that fit the viewport, minus one. With height 200 and row height 20, visRows is 9;
		// with ndx 15 the target y is 20*15 - 20*4 = 220.
		final int visRows = (int) (height/table.getRowHeight()) -1;
		final Rectangle rec = table.getVisibleRect();
		rec.setLocation(0, table.getRowHeight() * ndx - table.getRowHeight() * (visRows/2) );
		table.scrollRectToVisible(rec);

		// Fired last, after the quotes are written, so the redraw shows the updated midpoints.
		model.fireTableDataChanged();
	}

	/**
	 * A single label and a single button are reused for every cell, so each call resets the style
	 * before setting text.
	 */
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");
		WebButton button = new WebButton();

		public MyTableCellRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(false); 
		}

		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int rowIndex, final int vColIndex) {

			// The model is expected to give the row's OptionsRecord as every cell value; column
			// choice happens below by vColIndex.
			final OptionsRecord rec = (OptionsRecord) value;

			setStyleId(DefaultStyles.tabledata.at(table));

			// The at-the-money highlight for the whole row depends only on the first expiration's
			// call.
			if(rec.getPair1().getCall().isATM())
			{
				setStyleId(DefaultStyles.atm.at(table));
			}

			//BUTTONS - accept style for buy columns, cancel style for the rest
			if(vColIndex==1 || vColIndex==4 || vColIndex==7 || vColIndex==10)
			{
				button.setStyleId(DefaultStyles.acceptbutton);
			}
			else
			{
				button.setStyleId(DefaultStyles.cancelbutton);
			}

			switch (vColIndex) {
			case 0:
				setText(Util.fDouble(rec.getStrike()));
				setStyleId(DefaultStyles.strike.at(table));
				break;

				//buy call1
			case 1:
				// The shared button replaces the label only on the selected row and only for a
				// real contract; every other cell in a button column stays blank.
				if(!rec.getPair1().getCall().isFake() && isSelected)
					return button;
				else
					setText("");
				break;

				//quote call1
			case 2:
				if(rec.getPair1().getCall().isFake())
					setText("");
				else
					setText(Util.fDouble( (rec.getPair1().getCall().getBid()+rec.getPair1().getCall().getAsk())/2));
				break;

				//sell call1
			case 3:
				if(!rec.getPair1().getCall().isFake() && isSelected)
					return button;
				else
					setText("");
				break;

				//buy put1
			case 4:				
				if(!rec.getPair1().getPut().isFake() && isSelected)
					return button;
				else
					setText("");
				break;

				//quote put1
			case 5:
				if(rec.getPair1().getPut().isFake())
					setText("");
				else
					setText(Util.fDouble( (rec.getPair1().getPut().getBid()+rec.getPair1().getPut().getAsk())/2));
				break;

				//sell put1
			case 6:
				if(!rec.getPair1().getPut().isFake() && isSelected)
					return button;
				else
					setText("");
				break;
				//buy call2
			case 7:	
				// Rows with no strike match in the second expiration have a null pair2, so all
				// second-expiration columns blank out first.
				if(rec.getPair2()==null)
				{
					setText("");
				}
				else if(!rec.getPair2().getCall().isFake() && isSelected)
				{
					return button;
				}
				else
				{
					setText("");
				}
				break;

				//quote call2
			case 8:
				if(rec.getPair2()!=null)
				{
					if(!rec.getPair2().getCall().isFake())
						setText(Util.fDouble( (rec.getPair2().getCall().getBid()+rec.getPair2().getCall().getAsk())/2));
					else
						setText("");
				}
				else
				{
					setText("");
				}
				break;

				//sell call2
			case 9:
				if(rec.getPair2()==null)
				{
					setText("");
				}
				else if(!rec.getPair2().getCall().isFake() && isSelected)
				{
					return button;
				}
				else
				{
					setText("");
				}
				break;

				//buy put2
			case 10:	
				if(rec.getPair2()==null)
				{
					setText("");
				}
				else if(!rec.getPair2().getPut().isFake() && isSelected)
				{
					return button;
				}
				else
				{
					setText("");
				}
				break;

				//quote put2
			case 11:
				if(rec.getPair2()!=null)
				{
					if(!rec.getPair2().getPut().isFake())
						setText(Util.fDouble( (rec.getPair2().getPut().getBid()+rec.getPair2().getPut().getAsk())/2));
					else
						setText("");
				}
				else
				{
					setText("");
				}
				break;

				//sell put2
			case 12:
				if(rec.getPair2()==null)
				{
					setText("");
				}
				else if(!rec.getPair2().getPut().isFake() && isSelected)
				{
					return button;
				}
				else
				{
					setText("");
				}
				break;

			default:
				break;
			}
			// Text columns return this label, carrying whatever style was set above.
			return this;
		}

		/** No-op. */
		public void validate() {}

		/** No-op. */
		public void revalidate() {}

		/** No-op. */
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

		/** No-op. */
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

        /**
         * Exposes the label's UI delegate from the superclass getUI.
         */
        public ComponentUI getUI_2() 
		{
	        return super.getUI();
        }
	}

	public WebComboBox getExp1() 
	{
		return exp1;
	}

	/**
	 * Replaces the field only; the box passed in gets no listener from here.
	 */
	public void setExp1(WebComboBox exp1) 
	{
		this.exp1 = exp1;
	}

	public WebComboBox getExp2() 
	{
		return exp2;
	}

	public void setExp2(WebComboBox exp2) 
	{
		this.exp2 = exp2;
	}
	
	public double getStockPrice()
	{
		return stockPrice;
	}
	
	/**
	 * Takes effect at the next updateModelData, which uses it to pick the row to scroll to.
	 */
	public void setStockPrice(double price)
	{
		stockPrice = price;
	}

	public ComponentUI getUI_2() 
	{
        return super.getUI();
    }
}
