/*
 * Renders every cell of a grouped portfolio table using one shared label that is reconfigured on
 * each call. Each call first maps the view column to a model column and then to a fixed logical
 * column id. It resets the label's icon, text and alignment, then picks a branch by row kind:
 * total row, symbol-level group, option-level group, equity-level group, or an individual position
 * row. Each branch switches on the logical column id to choose the text, icon and style. For a
 * position's name column it may return a separate styled label carrying in-the-money and
 * open-order markers. Layout and property-change notifications are turned into no-ops, so repeated
 * reconfiguration during painting does not fire events.
 */
package com.evvetia.tradehawk.portfolio.system;

import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections.CollectionUtils;

/**
 * The same label instance is painted for every cell, so each call must set the icon, text, style
 * and alignment again. Any value that a call does not reset leaks into the next cell drawn.
 */
public class PortfolioSystemGroupTableCellRender  extends WebLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Both icon paths are resolved against the theme folder when the renderer is constructed, so
	 * this instance does not pick up a later theme change.
	 */
	ImageIcon iconQuick = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
	/**
	 * Shown in column 0 of symbol-level and option-level rows, only when the row reports a trade
	 * ticket as available.
	 */
	ImageIcon tradeIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/ticket-Icon2.png"));
	
	public PortfolioSystemGroupTableCellRender() {
		super();
		this.setHorizontalAlignment(JLabel.CENTER);
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
			int columnIndex) {
		// Two mappings are applied in order. First the view index becomes a model index, which
		// undoes user column dragging. Then the model's getActualColumnOrder turns it into the
		// logical id the switches use. For example, if the user moves the fifth model column into
		// view position 3, ndx is 4, and the switch sees whatever id the model assigns to 4.
		int ndx = table.convertColumnIndexToModel(columnIndex);
		// Sets the base table style first; later branches may replace it with a sign-based style,
		// a shaded style or a header-like style.
		this.setStyleId(DefaultStyles.tabledata.at(table));
		// The table's cell value is the whole row object rather than a per-column value, so every
		// column reads from the same row.
		PortfolioSystemGroupRow data = (PortfolioSystemGroupRow) value;
		int modelColumn = ((PortfolioSystemGroupTHModel) table.getModel()).getActualColumnOrder(ndx);
		// Clears leftovers from the previous cell painted with this shared label before any branch
		// runs.
		this.setIcon(null);
		this.setText("");
		this.setHorizontalAlignment(JLabel.CENTER);
		
		
		// The row-kind checks run in this order, and the first match wins. A row that is both a
		// total and a group is drawn as a total.
		if(data.isTotalRow()) {
			prepareTotalRow(modelColumn, data, table);
			return this;
		}
		
		if(data.isSymbolLevel()) {
			prepareSymbolLevelRow(modelColumn, data, table);
			return this;
		}
		
		if(data.isOptionLevel()) {
			this.setHorizontalAlignment(JLabel.LEFT);
			prepareOptionLevelRow(modelColumn, data, table);
			return this;
		}
		
		if(data.isEquityLevel()) {
			this.setHorizontalAlignment(JLabel.LEFT);
			prepareEquityLevelRow(modelColumn, data, table);
			return this;
		}
		
		
		// Only ordinary position rows reach this switch.
		switch(modelColumn) {
		case 0:
			this.setIcon(iconQuick);
			break;
		case 1:
			this.setHorizontalAlignment(JLabel.LEFT);
			// Rows without an option contract show the contract name derived from the symbol, and
			// option rows show their option name. The six leading spaces indent positions beneath
			// their group rows.
			if(data.getOptionContract() == null) {
				this.setText("      " + (data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol())));
			}else {
				this.setText("      " + (data.getOptionName() == null ? "" : data.getOptionName()));
			}
			// The returned component may be a new styled label rather than this renderer, so later
			// cases' style and text do not apply to it.
			return getStyledLabel(data,this);
		case 2:
			// Days to expiry is shown only for options. A negative value switches the whole cell
			// to the expired-order background style.
			this.setText(data.getOptionContract() == null ? "" : Util.fInteger(data.getOptionContract().getDTE()));
			if(data.getOptionContract() != null && data.getOptionContract().getDTE() < 0){
				this.setStyleId(DefaultStyles.optionOrderExpiredBackground);
			}
			break;
		case 3:
			this.setText(Util.fInteger(data.getQuantity().doubleValue()));
			break;
		case 4:
			// Zero counts as positive, so a flat P&L gets the positive style.
			double pandl = data.getPandlDollar();
			if (pandl >= 0.00) {
				this.setStyleId(DefaultStyles.tablepositivedata.at(table));
			} else {
				this.setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			// A magnitude above 1000 uses the P&L formatter, and anything else uses plain decimal
			// formatting. For example, -1500.5 goes to fPandlFormat, while 1000.0 and -999.99 go
			// to fDouble.
			if (Math.abs(pandl) > 1000) {
				this.setText(Util.fPandlFormat(pandl));
			} else {
				this.setText(Util.fDouble(pandl));
			}
			break;
		case 5:
			// The comparison unboxes this Double.
			Double change = data.getPandlPercentage();
			if (change >= 0.00) {
				this.setStyleId(DefaultStyles.tablepositivedata.at(table));
			} else {
				this.setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			this.setText(String.valueOf(Util.fDouble(change.doubleValue())) + " %");
			break;
		case 6:
			Double val = data.getDisplayValue();
			if (Math.abs(val) > 1000) {
				this.setText(Util.fPandlFormat(val));
			} else {
				this.setText(Util.fDouble(val));
			}
			break;
		case 7:
			Double cost = data.getDisplayCost();
			// A null cost leaves the cell blank, as cleared by the reset above.
			if(cost != null) 
				{
					if (Math.abs(cost) > 1000) {
						this.setText(Util.fPandlFormat(cost));
					} else {
						this.setText(Util.fDouble(cost));
					}
				}
			
			break;
		case 8:
			this.setText(Util.fDouble(data.getBid()));
			break;
		case 9:
			this.setText(Util.fDouble(data.getAsk()));
			break;
		case 10:
			this.setText(Util.fDouble(data.getTrade()));
			break;
		case 11:
			// Reuses the variable declared in case 5; all cases share the switch block's scope.
			change = data.getChangeDollar();
			if (change >= 0.00) {
				this.setStyleId(DefaultStyles.tablepositivedata.at(table));
			} else {
				this.setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			// Dollar change is formatted as currency, while the percentage columns use fDouble
			// plus a " %" suffix.
			this.setText(String.valueOf(Util.toCourency(change.doubleValue())));
			break;
		case 12:
			change = data.getChangePercentage();
			if (change >= 0.00) {
				this.setStyleId(DefaultStyles.tablepositivedata.at(table));
			} else {
				this.setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			this.setText(String.valueOf(Util.fDouble(change.doubleValue())) + " %");
			break;
		case 13:
			this.setText(Util.fLong(data.getVolume()));
			break;
		case 14:
			this.setText(Util.fInteger(data.getOpenInterest()));
			break;
		case 15:
			// With the SINGLE greek display setting, an option row shows the aggregate greek
			// divided by quantity, giving a per-contract figure. For example, delta 150 over
			// quantity 3 shows 50.0, and delta -150 over quantity -3 also shows 50.0. Other
			// settings and non-option symbols show the aggregate unchanged.
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
				Double val1 = data.getDelta() / data.getQuantity();
				this.setText(Util.fDouble(val1));
			}else {
				this.setText(Util.fDouble(data.getDelta()));
			}
			
			break;
		case 16:
			// Gamma follows the same per-contract rule as delta, and vega, theta and rho in the
			// next three columns repeat it.
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
				Double val1 = data.getGamma() / data.getQuantity();
				this.setText(String.valueOf(Util.fDouble(val1.doubleValue())));
			}else {
				this.setText(Util.fDouble(data.getGamma()));
			}
			break;
		case 17:
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
				Double val1 = data.getVega() / data.getQuantity();
				this.setText(String.valueOf(Util.fDouble(val1.doubleValue())));
			}else {
				this.setText(Util.fDouble(data.getVega()));
			}
			break;
		case 18:
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
				Double val1 = data.getTheta() / data.getQuantity();
				this.setText(String.valueOf(Util.fDouble(val1.doubleValue())));
			}else {
				this.setText(Util.fDouble(data.getTheta()));
			}
			break;
		case 19:
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
				Double val1 = data.getRho() / data.getQuantity();
				this.setText(String.valueOf(Util.fDouble(val1.doubleValue())));
			}else {
				this.setText(Util.fDouble(data.getRho()));
			}
			break;
		case 20:
			this.setText(Util.fDouble(data.getBeta()));
			break;
		case 21:
			this.setIcon(null);
			this.setText("");
			this.setText(Util.fDouble(data.getMidPoint()));
			break;
		case 22:
			this.setIcon(null);
			this.setText("");
			
			// Extrinsic and intrinsic values are shown only for option rows that also have a
			// non-null value; other rows stay blank.
			if(data.getOptionContract() != null) {
				if(data.getExtrinsic() != null) {
					this.setText(Util.fDouble(data.getExtrinsic()));
				}
			}
			break;
		case 23:
			this.setIcon(null);
			this.setText("");
			
			if(data.getOptionContract() != null) {
				if(data.getIntrinsic() != null) {
					this.setText(Util.fDouble(data.getIntrinsic()));
				}
			}
			break;
		default:
			this.setText("");
			break;
		}
		
		return this;
		
	}

	
	

    // Adds in-the-money and open-order markers to the symbol label when they apply
    public Component getStyledLabel(PortfolioSystemGroupRow data, Component cmp) {
    	WebStyledLabel webStyledLabel = null;
    	
    	// Open orders are looked up by the row's symbol and then filtered against the underlying
    	// position's symbol. Only the filtered list decides whether the order marker appears.
    	List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(data.getSymbol());
    	List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(data.getStockPosition().getPosition().getSymbol(), orders);
    	
    	
    	// Whether the position symbol is an option selects the branch, not whether the row has an
    	// option name.
    	if (Util.isOption(data.getStockPosition().getPosition().getSymbol())) {
    		// The in-the-money test compares the strike with the underlying's last trade, not with
    		// the option's own price.
    		double lastPrice = data.getUnderlyingTrade();
    		String s = "      " + (data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol()));

    	
                // A call is in the money when its strike is below the underlying, and a put when
                // its strike is above it. Equality counts as neither. For example, a call struck
                // at 100 with the underlying at 105 is marked, and a put struck at 100 is not.
                if (data.getOptionContract().isCall() && data.getOptionContract().getStrike() < lastPrice) {
                	if(data.getQuantity() < 0) {
                		// The braces hold a styled-text fragment: the word "ITM" in superscript
                		// and the given colour. A negative (short) quantity gets the red colour
                		// and a long position gets green.
                		s += " {ITM:sup;c(" + ComponentFactory.itmRedColor  + ")}";
                	}else {
                		s += " {ITM:sup;c(" + ComponentFactory.itmGreenColor  + ")}";
                	}

                }else if (data.getOptionContract().isPut() && data.getOptionContract().getStrike() > lastPrice) {
                	if(data.getQuantity() < 0) {
                		s += " {ITM:sup;c(" + ComponentFactory.itmRedColor  + ")}";
                	}else {
                		s += " {ITM:sup;c(" + ComponentFactory.itmGreenColor  + ")}";
                	}
                }
                
          // The order marker is added after any ITM marker whenever at least one filtered open
          // order exists.
          if(CollectionUtils.isNotEmpty(filterorders)) {
        	  s += " {ORD:sup;c(" + ComponentFactory.ordYellowColor  + ")}";
          }

                
   
                    // A new label is built on each call, copying the renderer's current style id.
                    // The style set at the top of the render call therefore carries over, but the
                    // shared renderer itself is left untouched.
                    webStyledLabel =  new WebStyledLabel(this.getStyleId(),s);
                    return webStyledLabel;
                
    	}else {
    		
    		// For non-option positions a styled label is built only when there are open orders.
    		// Its text has no leading indent, unlike the plain text set in column 1.
    		String s = data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol());
    		
    	  if(CollectionUtils.isNotEmpty(filterorders)) {
        	  s += " {ORD:sup;c(" + ComponentFactory.ordYellowColor  + ")}";
        	  webStyledLabel =  new WebStyledLabel(this.getStyleId(),s);
              return webStyledLabel;
          }
    		
    	}
    	
    	  // Without markers the caller's component is returned unchanged, already holding the
    	  // indented name text.
    	  return cmp;
    }
    

	/**
	 * Total rows show only P&L, value, cost, delta and theta. The remaining listed columns are
	 * blanked, and ids without a case, such as 14, keep the blank text from the reset.
	 */
	private void prepareTotalRow(int id, PortfolioSystemGroupRow data, JTable table) {
		String textVal = "";
		switch(id) {
			case 0:
				textVal = "";
				this.setIcon(null);
				this.setText(textVal);
				break;
			case 1:
				this.setText("");
				break;
			case 2:
				this.setText("");
				break;
			case 3:
				this.setText("");
				break;
			case 4:
				double pandl = data.getPandlDollar();
				if (pandl >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				if (Math.abs(pandl) > 1000) {
					this.setText(Util.fPandlFormat(pandl));
				} else {
					this.setText(Util.fDouble(pandl));
				}
				break;
			case 5:
				this.setText("");
				break;
			case 6:
				this.setText("");
				Double val = data.getDisplayValue();
				if (Math.abs(val) > 1000) {
					this.setText(Util.fPandlFormat(val));
				} else {
					this.setText(Util.fDouble(val));
				}
				break;
			case 7:
				Double cost = data.getDisplayCost();
				if (Math.abs(cost) > 1000) {
					this.setText(Util.fPandlFormat(cost));
				} else {
					this.setText(Util.fDouble(cost));
				}
				break;
			case 8:
				this.setText("");
				break;
			case 9:
				this.setText("");
				break;
			case 10:
				this.setText("");
				break;
			case 11:
				// The change columns get a sign-based colour even though their text stays empty.
				Double change = data.getChangeDollar();
				if (change >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				this.setText("");
				break;
			case 12:
				change = data.getChangePercentage();
				if (change >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				this.setText("");
				break;
			case 13:
				this.setText("");
				break;
			case 15:
				this.setText(Util.fDouble(data.getDelta()));
				break;
			case 16:
				this.setText("");
				break;
			case 17:
				this.setText("");
				break;
			case 18:
				this.setText(Util.fDouble(data.getTheta()));
				break;
			case 19:
				this.setText("");
				break;
			case 20:
				this.setText("");
				break;
			case 21:
				this.setIcon(null);
				this.setText("");
				break;
			case 22:
				this.setIcon(null);
				this.setText("");
				break;
			case 23:
				this.setIcon(null);
				this.setText("");
				break;	
			default:
				break;
		}
		return;
	}
	
	/**
	 * Symbol-level rows share one shaded style across all their cells, and the P&L column here is
	 * not coloured by sign.
	 */
	private void prepareSymbolLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		this.setStyleId(DefaultStyles.shaded.at(table));
		this.setHorizontalAlignment(JLabel.CENTER);
		switch(id) {
			case 0:
				this.setIcon(null);
				if(data.isTradeTicketAvailable()) {
					this.setIcon(tradeIcon);
				}
				this.setText("");
				break;
			case 1:
				this.setHorizontalAlignment(JLabel.LEFT);
				// Group indents step down the hierarchy: two spaces at symbol level, four at
				// option and equity level, and six for positions.
				this.setText("  " + data.getSymbol());
				break;
			case 2:
				this.setText("");
				break;
			case 3:
				this.setText("");
				break;
			case 4:
				// Uses the same 1000 threshold between the two formatters as the position rows.
				double pandl = data.getPandlDollar();
				if (Math.abs(pandl) > 1000) {
					this.setText(Util.fPandlFormat(pandl));
				} else {
					this.setText(Util.fDouble(pandl));
				}
				break;
			case 5:
				this.setText("");
				break;
			case 6:
				this.setText("");
				Double val = data.getDisplayValue();
				if (Math.abs(val) > 1000) {
					this.setText(Util.fPandlFormat(val));
				} else {
					this.setText(Util.fDouble(val));
				}
				break;
			case 7:
				Double cost = data.getDisplayCost();
				if (Math.abs(cost) > 1000) {
					this.setText(Util.fPandlFormat(cost));
				} else {
					this.setText(Util.fDouble(cost));
				}
				break;
			case 8:
				this.setText(Util.fDouble(data.getBid()));
				break;
			case 9:
				this.setText(Util.fDouble(data.getAsk()));
				break;
			case 10:
				this.setText("");
				break;
			case 11:
				Double change = data.getChangeDollar();
				if (change >= 0.00) {
				}
				this.setText("");
				break;
			case 12:
				change = data.getChangePercentage();
				if (change >= 0.00) {
				}
				this.setText("");
				break;
			case 13:
				this.setText("");
				break;
			// Group greeks are always shown as raw aggregates; the per-contract setting applies
			// only to position rows.
			case 15:
				this.setText(Util.fDouble(data.getDelta()));
				break;
			case 16:
				this.setText(Util.fDouble(data.getGamma()));
				break;
			case 17:
				this.setText(Util.fDouble(data.getVega()));
				break;
			case 18:
				this.setText(Util.fDouble(data.getTheta()));
				break;
			case 19:
				this.setText(Util.fDouble(data.getRho()));
				break;
			case 20:
				this.setText("");
				break;
			case 21:
				this.setIcon(null);
				this.setText(Util.fDouble(data.getMidPoint()));
				break;
			case 22:
				this.setIcon(null);
				this.setText("");
				break;
			case 23:
				this.setIcon(null);
				this.setText("");
				break;
			default:
				break;
		}
		return;
	}
	
	/**
	 * Equity-level rows keep the base table style except in the columns that switch to the
	 * header-like label style or the sign-based P&L style.
	 */
	private void prepareEquityLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		this.setHorizontalAlignment(JLabel.CENTER);
		switch(id) {
			case 0:
				this.setIcon(null);
				this.setText("");
				break;
			case 1:
				this.setHorizontalAlignment(JLabel.LEFT);
				// The name cell uses the header-like style, so the group label stands out from the
				// data cells.
				this.setStyleId(DefaultStyles.thlabel);
				this.setText("    " + data.getSymbol());
				break;
			case 2:
				this.setText("");
				break;
			case 3:
				this.setText("");
				break;
			case 4:
				this.setHorizontalAlignment(JLabel.CENTER);
				double pandl = data.getPandlDollar();
				if (pandl >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				if (Math.abs(pandl) > 1000) {
					this.setText(Util.fPandlFormat(pandl));
				} else {
					this.setText(Util.fDouble(pandl));
				}
				break;
			case 5:
				this.setText("");
				break;
			case 6:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText("");
				Double val = data.getDisplayValue();
				if (Math.abs(val) > 1000) {
					this.setText(Util.fPandlFormat(val));
				} else {
					this.setText(Util.fDouble(val));
				}
				break;
			case 7:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				Double cost = data.getDisplayCost();
				if (Math.abs(cost) > 1000) {
					this.setText(Util.fPandlFormat(cost));
				} else {
					this.setText(Util.fDouble(cost));
				}
				break;
			case 8:
				this.setText("");
				break;
			case 9:
				this.setText("");
				break;
			case 10:
				this.setText("");
				break;
			case 11:
				this.setText("");
				break;
			case 12:
				this.setText("");
				break;
			case 13:
				this.setText("");
				break;
			case 14:
				this.setText("");
				break;
			case 15:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText(Util.fDouble(data.getDelta()));
				break;
			case 16:
				this.setText("");
				break;
			case 17:
				this.setText("");
				break;
			case 18:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText(Util.fDouble(data.getTheta()));
				break;
			case 19:
				this.setText("");
				break;
			case 20:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText("");
				break;
			case 21:
				this.setIcon(null);
				this.setText("");
				break;
			case 22:
				this.setIcon(null);
				this.setText("");
				break;
			case 23:
				this.setIcon(null);
				this.setText("");
				break;
			default:
				break;
		}
		return;
	}
	
	private void prepareOptionLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		this.setStyleId(DefaultStyles.thlabel);
		this.setHorizontalAlignment(JLabel.CENTER);
		switch(id) {
			case 0:
				this.setIcon(null);
				if(data.isTradeTicketAvailable()) {
					this.setIcon(tradeIcon);
				}
				this.setText("");
				break;
			case 1:
				this.setHorizontalAlignment(JLabel.LEFT);
				this.setText("    " + data.getSymbol());
				break;
			case 2:
				this.setText("");
				break;
			case 3:
				this.setText("");
				break;
			case 4:
				this.setHorizontalAlignment(JLabel.CENTER);
				double pandl = data.getPandlDollar();
				if (pandl >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				if (Math.abs(pandl) > 1000) {
					this.setText(Util.fPandlFormat(pandl));
				} else {
					this.setText(Util.fDouble(pandl));
				}
				break;
			case 5:
				this.setText("");
				// P&L percentage is shown at this group level and on position rows. Symbol-level,
				// equity-level and total rows leave it blank.
				Double change = data.getPandlPercentage();
				if (change >= 0.00) {
					this.setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					this.setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				this.setText(String.valueOf(Util.fDouble(change.doubleValue())) + " %");
				break;	
			case 6:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText("");
				Double val = data.getDisplayValue();
				if (Math.abs(val) > 1000) {
					this.setText(Util.fPandlFormat(val));
				} else {
					this.setText(Util.fDouble(val));
				}
				break;
			case 7:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				Double cost = data.getDisplayCost();
				if (Math.abs(cost) > 1000) {
					this.setText(Util.fPandlFormat(cost));
				} else {
					this.setText(Util.fDouble(cost));
				}
				break;
			case 8:
				this.setText("");
				break;
			case 9:
				this.setText("");
				break;
			case 10:
				this.setText("");
				break;
			case 11:
				this.setText("");
				break;
			case 12:
				this.setText("");
				break;
			case 13:
				this.setText("");
				break;
			case 14:
				this.setText("");
				break;
			case 15:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText(Util.fDouble(data.getDelta()));
				break;
			case 16:
				this.setText("");
				break;
			case 17:
				this.setText("");
				break;
			case 18:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText(Util.fDouble(data.getTheta()));
				break;
			case 19:
				this.setText("");
				break;
			case 20:
				this.setStyleId(DefaultStyles.thlabel);
				this.setHorizontalAlignment(JLabel.CENTER);
				this.setText("");
				break;
			case 21:
				this.setIcon(null);
				this.setText("");
				break;
			case 22:
				this.setIcon(null);
				this.setText("");
				break;
			case 23:
				this.setIcon(null);
				this.setText("");
				break;
			default:
				break;
		}
		return;
	}

	
	/**
	 * Layout calls are no-ops because the label is only stamped onto cells and never laid out in a
	 * container, as Swing's default table renderer also does.
	 */
	@Override
	public void validate() {
	}
	@Override
	public void revalidate() {
	}
	/**
	 * Property-change events are suppressed, so the many setText and setIcon calls per paint fire
	 * no notifications.
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}
	
	/**
	 * Returns the superclass UI delegate under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}


}
