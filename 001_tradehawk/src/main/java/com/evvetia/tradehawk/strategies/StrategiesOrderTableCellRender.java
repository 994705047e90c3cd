/*
 * Renders every cell of the strategies order table with one reused label, picking each cell's
 * content from an OrderRowData value. For each call it resets text and style, then maps the view
 * column to a model column and, through the table's StrategiesOrderTHModel, to a column id that
 * decides what is shown. Header rows fill only the first visible column, quantity and P and L.
 * Other rows read their values from the wrapped order. The cancel column returns a prebuilt button
 * instead of the label, and the layout and property-change overrides at the end do nothing.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.eventlog.EventLogColors;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.settings.user.strategies.TimeDurationEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class StrategiesOrderTableCellRender extends WebLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	SimpleDateFormat displayDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
	
	/**
	 * These buttons are built once in the constructor; of them, getTableCellRendererComponent
	 * hands back only cancel, for column id 15.
	 */
	WebButton menu;
	WebButton cancel;
	WebButton replace;
	
	public StrategiesOrderTableCellRender() {
		setHorizontalAlignment(WebLabel.CENTER);
		setOpaque(false);

		menu = new WebButton(DefaultStyles.header_panelbutton);
		cancel  = new WebButton(DefaultStyles.header_panelbutton);
		replace = new WebButton(DefaultStyles.header_panelbutton);
		
		ImageIcon icon;
		// Each image path is prefixed with Util.getThemeName(), so the icons come from the active
		// theme's folder, resolved against this class's resources.
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		cancel.setIcon(icon);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/menu.png"));
		menu.setIcon(icon);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/edit.png"));
		replace.setIcon(icon);
		
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
        // The same label instance draws every cell, so text and style are reset first. Without
        // this, a branch that sets nothing would show the previous cell's text.
        setText("");
        setStyleId(DefaultStyles.tabledata.at(table));
		
		// Two steps give the column id. The view index becomes a model index, which undoes user
		// column dragging, and the model maps that to an id. For example, if view column 3 maps to
		// model column 5 and getActualColumnOrder(5) returns 9, the cell shows the limit price.
		int modelColIndex = table.convertColumnIndexToModel(vColIndex);
		int columnId = ((StrategiesOrderTHModel)table.getModel()).getActualColumnOrder(modelColIndex);
		
		// Every cell value must be an OrderRowData; any other type throws ClassCastException here.
		OrderRowData data = (OrderRowData) value;
        setHorizontalAlignment(WebLabel.CENTER);

        if (data.isHeader() ) {
			setStyleId(DefaultStyles.strike.at(table));
			setHorizontalAlignment(WebLabel.LEFT);
			
        	// This tests the view index, not the column id, so the symbol lands in whichever
        	// column is currently shown first.
        	if (vColIndex == 0) {
        		setText(data.getSymbol());
        	} else 	if (columnId == 7) {
				setStyleId(DefaultStyles.strike.at(table));
				setHorizontalAlignment(WebLabel.CENTER);
				if (data != null && data.getQuantity() != null) {
					setText(Util.fInteger(data.getQuantity()));
				}
			} else if (columnId == 18) {
				//P and L
				setStyleId(DefaultStyles.strike.at(table));
				setHorizontalAlignment(WebLabel.CENTER);
				if (data.getPrice() != null) {
					// Values above 1000 in magnitude use the P and L format, others plain
					// decimals: -1500 goes through fPandlFormat, 250.5 through fDouble.
					if (Math.abs(data.getPrice()) > 1000) {
						setText(Util.fPandlFormat(data.getPrice()));
					} else {
						setText(Util.fDouble(data.getPrice()));
					}
				}
			} else {
        		setText("");
        	}
			
		} else {
		
		switch (columnId) {
			case 0:
				//symbol
				if (!data.isLegOrder()) {
					// Throws IllegalArgumentException when the order class does not match a
					// EvvetiaOrderType constant. Leg orders are never looked up here, so their
					// symbol cell stays blank.
					switch (EvvetiaOrderType.valueOf(data.getOrder().getEvvetiaOrder().getClass_())) {
					case equity:
						setText(data.getOrder().getEvvetiaOrder().getSymbol());
						break;
					case option:
						setText(Util.getContractName(data.getOrder().getEvvetiaOrder().getOptionSymbol()));
						break;
					default:
						setText(data.getOrder().getEvvetiaOrder().getSymbol());
					}
				}
			break;
			
			case 1:
				//description
				setText(StringUtils.isEmpty(data.getDescription()) ? "" : data.getDescription());
			break;

			case 2:
				//time
				setText("");
				
				// With NO_OF_DAYS, elapsed minutes above one day become whole days by integer
				// division: 3000 minutes gives "2 days", while exactly 1440 stays "1440 Mins".
				if (!data.isLegOrder() ) {
					if (TimeDurationEnum.NO_OF_DAYS.equals(Util.userSettings.getStrategiesSettings().getTimeDuration())) {
							long timeInMins  = PortfolioUtils.timeDifference( data.getOrder().getEvvetiaOrder().getCreateDate() );
							if (timeInMins > 1440) {
								setText( Math.abs( timeInMins / 1440 ) +" days");
							} else {
								setText(timeInMins+" Mins");
							}
					} else {
						if (TimeDurationEnum.DATE_CREATED.equals(Util.userSettings.getStrategiesSettings().getTimeDuration())) {
							Date date;
							try {
								// A create date that fails to parse is swallowed, leaving the cell
								// blank.
								date = Util.apiDateFormat.parse(data.getOrder().getEvvetiaOrder().getCreateDate());
								setText(Util.apiSeriesFormatter.format(date));
							} catch (Exception e) {
								
							}
						}					
					}
				}
			break;
			
			case 3:
				//duration
				setText("");
				// Non-leg rows and advanced rows show the order's own duration.
				if ( !data.isLegOrder() || data.isAdvanced() ) {
					setText( data.getOrder().getEvvetiaOrder().getDuration() == null ? "" : data.getOrder().getEvvetiaOrder().getDuration().toUpperCase());
				}
				// A non-leg advanced row then replaces that with its first leg's duration, so its
				// order needs at least one leg.
				if ( !data.isLegOrder() && data.isAdvanced() ) {
					setText( data.getOrder().getEvvetiaOrder().getLeg().get(0).getDuration().toUpperCase());
				}
			break;
			
			case 4:
				//status
				setText("");
				// Plain leg rows show no status; only advanced legs and parent rows do.
				if ( data.isLegOrder() && ! data.isAdvanced()) break;
				EventLogColors.getColorForeground(data.getOrder());
				EventLogColors.getColorBackground(data.getOrder());
				setText( data.getOrder().getEvvetiaOrder().getStatus() == null ? "" : data.getOrder().getEvvetiaOrder().getStatus().toUpperCase());
			break;

			case 5:
				//side
				String side = data.getOrder().getEvvetiaOrder().getSide() == null ? "" : data.getOrder().getEvvetiaOrder().getSide().replace("_", " ").toUpperCase();
				// A spread's parent row leaves the side blank; its legs show their own sides.
				if (data.isSpread() && !data.isLegOrder()) {
					setText("");
					break;
				}
					
				// The underscore-replaced, upper-cased side picks the style, so "buy_to_open"
				// becomes "BUY TO OPEN" and gets the positive style. Any side without BUY gets the
				// negative one.
				if (side.contains("BUY")) {
					setStyleId(DefaultStyles.positivedata);
				} else {
					setStyleId(DefaultStyles.negativedata);
				}
				
				setText(side);
				
			break;
			
			case 6:
				//order type
				setText("");
				if ( data.isLegOrder() && ! data.isAdvanced()) break;
				String type = data.getOrder().getEvvetiaOrder().getType() == null ? "" : data.getOrder().getEvvetiaOrder().getType().replace("_", " ").toUpperCase();
				setText(type);
				
			break;

			case 7:
				//quantity
				if (data != null && data.getOrder() != null && data.getOrder().getEvvetiaOrder() != null && data.getOrder().getEvvetiaOrder().getLastFillQuantity() != null) {
					// When any link in this chain is null, the text stays blank from the reset at
					// the top.
					setText(Util.fInteger(data.getOrder().getEvvetiaOrder().getLastFillQuantity()));									
				}
			break;
			case 8:
				//stop
				if (data.getOrder().getEvvetiaOrder().getStop_price() != null) {
					setText(Util.fDouble(data.getOrder().getEvvetiaOrder().getStop_price()));					
				}

			break;
			case 9:
				//limit
				setText("");
				if ( data.isLegOrder() && !data.isAdvanced()) break;

				if ( data.getOrder().getEvvetiaOrder().getPrice() != null) {
					setText( Util.fDouble(data.getOrder().getEvvetiaOrder().getPrice()));
				}
			break;
			case 10:
				//bid
				setText( Util.fDouble(data.getBid()));
			break;
			case 11:
				//ask
				setText( Util.fDouble(data.getAsk()));
			break;
			case 12:
				//Last
				setText( Util.fDouble(data.getLastMktPrice()));
			break;
			
			case 13:
				//fill qty
				setText(( data.getOrder().getEvvetiaOrder().getLastFillQuantity() == null ? "" : Util.fInteger(data.getOrder().getEvvetiaOrder().getLastFillQuantity())));
			break;

			case 14:
				//avg fill price
				setText(( data.getOrder().getEvvetiaOrder().getAvgFillPrice() == null ? "" : Util.fDouble(data.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue())));
			break;
			
			case 15:
				//cancel button
				return cancel;
				
			case 16:
				//modify icon
				
			return null;

			case 17:
				//midpoint
				setText( Util.fDouble(data.getMidPoint()));
			return this;

			case 18:
				//P and L
				if (data != null && data.getOrder() != null && data.getOrder().getEvvetiaOrder() != null && data.getOrder().getEvvetiaOrder().getLastFillQuantity() != null && data.getOrder().getEvvetiaOrder().getLastFillPrice() != null && data.getOrder().getEvvetiaOrder().getLastFillPrice() != null) {

					// Sells flip the sign. Cost is last fill price times last fill quantity, and
					// it stays 0.0 unless the price is positive.
					int multiplier = 1;

					if (data != null && data.getOrder() != null && data.getOrder().getEvvetiaOrder() != null && data.getOrder().getEvvetiaOrder().getSide() != null && data.getOrder().getEvvetiaOrder().getSide().toLowerCase().contains("sell")) {
						multiplier = -1;
					}

					Double cost = 0.0;

					if (data != null && data.getOrder() != null && data.getOrder().getEvvetiaOrder() != null && data.getOrder().getEvvetiaOrder().getSide() != null && data.getOrder().getEvvetiaOrder().getLastFillPrice() > 0.0) {
						cost = data.getOrder().getEvvetiaOrder().getLastFillPrice() * data.getOrder().getEvvetiaOrder().getLastFillQuantity() * multiplier;
					}

					// Option rows are scaled by 100. For example, selling 2 contracts at 1.50
					// gives 1.50 × 2 × -1 = -3.0, then -300. That takes the negative style and
					// plain formatting because 300 ≤ 1000.
					if (data.isOption()) {
						cost = cost * 100;
					}

					// A cost of exactly zero falls to the negative style. A buy of 10 shares at
					// 150 gives 1500, which takes the positive style and fPandlFormat.
					if (cost > 0.0) {
						setStyleId(DefaultStyles.tablepositivedata.at(table));
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at(table));
					}

					if (Math.abs(cost) > 1000) {
						setText(Util.fPandlFormat(cost));
					} else {
						setText(Util.fDouble(cost));
					}
				}
					
			break;
			
			default:
			break;
		}
        
	}
	
        // Every branch that breaks out of the switch, header rows included, returns this label
        // with whatever text and style were set.
        return this;
	}
	
    /**
     * These layout and property-change overrides are no-ops, so updating text or style during
     * rendering triggers no revalidation or change events.
     */
    @Override
    public void validate() {}

    @Override
    public void revalidate() {}

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    
	/**
	 * Exposes the label's UI delegate through the protected getUI of the superclass.
	 */
	public ComponentUI getComponentUI() {
		return super.getUI();
	}
	
}
