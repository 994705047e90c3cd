/*
 * Draws every cell of a portfolio-style table whose model is PortfolioSystemGroupTHModel and whose
 * cell values are PortfolioSystemGroupRow objects, using this one label as a stamp for all cells.
 * getTableCellRendererComponent clears the label, maps the view column to a stable column id
 * through the model, then picks a branch by row kind: total, symbol level, option level, equity
 * level, or else a detail row handled by its own switch. Each branch sets the style id, text, icon
 * and alignment for that column id. A style set earlier in the same call stays in force unless a
 * branch overwrites it. The no-op overrides at the end skip layout and property-change work while
 * the label is painted.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupTHModel;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer label shared by all cells of the table, so every call must reset whatever the previous
 * cell left on it.
 */
public class StrategiesPortfolioCellRender extends WebLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Icon paths are built from Util.getThemeName() once, when the renderer is constructed, so a
	 * later theme change is not picked up by an existing instance. This icon marks detail rows
	 * that carry an option contract.
	 */
	ImageIcon iconQuick = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
	/**
	 * Shown in column 0 of symbol-level and option-level rows when the row reports a trade ticket
	 * as available.
	 */
	ImageIcon tradeIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/ticket-Icon2.png"));
	  
	  public StrategiesPortfolioCellRender() {
	    setHorizontalAlignment( CENTER );
	  }
	
	  /**
	   * Returns this label for almost every cell. The exceptions are Cash rows, which get null,
	   * and column 1 of detail rows, which may return a new WebStyledLabel from getStyledLabel.
	   */
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
		  // The view index is converted first because columns can be reordered on screen.
		  // getActualColumnOrder then turns the model index into the column id that every switch
		  // below uses.
		  int ndx = table.convertColumnIndexToModel( columnIndex );
		  // Base style for the table. Branches that do not set their own style inherit it, such as
		  // equity rows and detail columns without sign colouring.
		  setStyleId(DefaultStyles.tabledata.at ( table ));
		  PortfolioSystemGroupRow data = (PortfolioSystemGroupRow)value;
		  int columnId  =((PortfolioSystemGroupTHModel)table.getModel()).getActualColumnOrder(ndx);
		  // Icon, text, tooltip and alignment must be cleared here because the label still carries
		  // the values of the cell painted before. Without this, an icon or tooltip would leak
		  // into unrelated cells.
		  setIcon(null); setText("");
		  setToolTipText(null);
		  setHorizontalAlignment( CENTER );
		  // The Cash test comes before the total-row test, so a row whose symbol is Cash (in any
		  // letter case) gets a null component even if it is also flagged as a total.
		  if ( "Cash".equalsIgnoreCase(data.getSymbol()) ) {
			  return null;
		  }
		  // Row kinds are tested in a fixed order: total, then symbol level, then option level,
		  // then equity level. A row flagged as more than one kind takes the first matching
		  // branch.
		  if ( data.isTotalRow()) {
			  prepareTotalRow( columnId, data, table);  
			  return this;			  
		  }
		  if ( data.isSymbolLevel() &&  ( !"Cash".equalsIgnoreCase(data.getSymbol())  )) {
			  prepareSymbolLevelRow( columnId, data, table);
			  return this;			  
		  }
		  if ( data.isOptionLevel()) {
			  setHorizontalAlignment( LEFT );
			  prepareOptionLevelRow( columnId, data, table);
			  return this;	
		  }
		  if ( data.isEquityLevel()) {
			  setHorizontalAlignment( LEFT );
			  prepareEquityLevelRow( columnId, data, table);
			  return this;	
		  }
		  removeToolTips();
		    switch ( columnId ) {	   
		    
			    // Detail rows start here. The quick-menu icon appears only when the row has an
			    // option contract, and the text stays empty.
			    case 0: {
					if ( data.getOptionContract() != null ) {
						setIcon( iconQuick );
					}
					return this;
			    }

				
				// Detail names are indented six spaces, against two for symbol rows and four for
				// option and equity rows, giving a visual hierarchy. Rows without a contract show
				// the contract name derived from the symbol; option rows show the option name.
				case 1: {
					setHorizontalAlignment(LEFT);
					if ( data.getOptionContract() == null ) {
						setText("      " + ( data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol()) ) );
					} else {
						setText("      " + ( data.getOptionName() == null ? "" : data.getOptionName() ) );						
					}
					// When getStyledLabel builds a new label, it uses the symbol's contract name,
					// so the text set on this label above is not what appears for option
					// positions.
					return getStyledLabel( data, this) ;
				}
				
				case 2: {
					// Days to expiry exist only for option rows; any other row gets a blank cell.
					setText( data.getOptionContract() == null ? "" : Util.fInteger( data.getOptionContract().getDTE() ) );
					break;
				}
				
				case 3: {
					setText( Util.fInteger( data.getQuantity().doubleValue() ));
					setToolTipText(data.getTooltipText());
					// The row's background colour string chooses a green or red position style,
					// compared case-insensitively. Any other value keeps the base table style.
					if ( "green".equalsIgnoreCase(data.getBgColor())) {
						setStyleId(DefaultStyles.strateigesPositionGreenBackground) ;
					}  else if ( "red".equalsIgnoreCase(data.getBgColor())) {
						setStyleId(DefaultStyles.strateigesPositionRedBackground) ;
					}
					break;
				}
				
				// Zero counts as positive for the style. Magnitudes strictly above 1000 use the
				// P&L formatter, others fDouble. For example, -1500 gets the negative style and
				// fPandlFormat, while exactly 1000 falls to fDouble.
				case 4: {
					double pandl = data.getPandlDollar();
					if ( pandl >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ) );
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					if (Math.abs(pandl) > 1000 ) {
						setText( Util.fPandlFormat( pandl  ) );
					} else {
						setText(Util.fDouble(pandl));
					}
					break;
				}
				case 5: {
					// The same sign-to-style rule as the dollar P&L. The text is the formatted
					// number followed by " %".
					Double change = data.getPandlPercentage();
					if ( change >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ));
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					setText( Util.fDouble( change.doubleValue() ) + " %" );
					
					break;
				}
				
		        case 6: {
					Double val = data.getDisplayValue();
	          		// Uses the same 1000 threshold as the P&L column to choose between the two
	          		// formatters.
	          		if (Math.abs(val) > 1000 ) {
	    	    		setText( Util.fPandlFormat( val.doubleValue() ) );
	          		} else {
	          			setText( Util.fDouble( val ) );	          			
	          		}
		        	break;
		        }
				
	            case 7: {
	            	Double cost = data.getDisplayCost();
	            	// A null cost leaves the cell blank, since the text was already cleared at the
	            	// top of the method.
	            	if ( cost != null ) {
		          		if (Math.abs(cost) > 1000 ) {
		    	    		setText( Util.fPandlFormat( cost.doubleValue() ) );
		          		} else {
		          			setText( Util.fDouble( cost ) );	          			
		          		}
	            	}
	        		
		        	break;
		        }
				
			    case 8: {
				    setText( Util.fDouble( data.getBid() ) );
				    break;
			    }
				 
			    case 9: {
				    setText( Util.fDouble( data.getAsk() ) );
				    break;
			    }
			   			   
			    case 10: {
				    setText( Util.fDouble( data.getTrade() ) );
				    break;
			    }
				
			    case 11: {
					Double change = data.getChangeDollar();
					if ( change >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ));
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
				    // A dollar change is formatted as currency through toCourency, while the
				    // percentage column below uses fDouble plus " %".
				    setText( String.valueOf( Util.toCourency( change.doubleValue() ) ) );
				    break;
			    }
				
			    case 12: {
					Double change = data.getChangePercentage();
					if ( change >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table));
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					setText( Util.fDouble( change.doubleValue() ) + " %" );
				    break;
			    }
				
			    case 13: {
			    	 setText( Util.fLong( data.getVolume() ) ); 
				    break;
			    }
				   
		        case 14: {
		          setText( Util.fInteger( data.getOpenInterest() ) );
		          break;
		        }

		        case 15: {
		        	// With the per-contract greek setting (SINGLE) and an option symbol, the
		        	// position total is divided by quantity. For example, delta 150 on quantity 3
		        	// shows 50. Otherwise the total is shown. The division is floating point, so a
		        	// zero quantity gives an infinite or NaN value rather than an exception.
		        	if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
		        		Double val = data.getDelta() / data.getQuantity();
		        		setText(Util.fDouble(val));
		        	} else {
		        		setText( Util.fDouble( data.getDelta()) );
		        	} 
		        	break;
		        }
		        
		        case 16: {
		        	// Gamma follows the same per-contract rule as delta.
		        	if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
		        		Double val = data.getGamma() / data.getQuantity();
		        		setText( String.valueOf( Util.fDouble(val.doubleValue()) ) );
		        	} else {
		        		setText( Util.fDouble( data.getGamma()) );
		        	} 
		          break;
		        }

		        case 17: {
		        	// Vega follows the same per-contract rule as delta.
		        	if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
		        		Double val = data.getVega() / data.getQuantity();
		        		setText( String.valueOf( Util.fDouble(val.doubleValue()) ) );
		        	} else {
		        		setText( Util.fDouble( data.getVega()) );
		        	} 
		          break;
		        }

		        case 18: {
		        	// Theta follows the same per-contract rule as delta.
		        	if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
		        		Double val = data.getTheta() / data.getQuantity();
		        		setText( String.valueOf( Util.fDouble(val.doubleValue()) ) );
		        	} else {
		        		setText( Util.fDouble( data.getTheta()) );
		        	} 
		          break;
		        }

		        case 19: {
		        	// Rho follows the same per-contract rule as delta.
		        	if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {
		        		Double val = data.getRho() / data.getQuantity();
		        		setText( String.valueOf( Util.fDouble(val.doubleValue()) ) );
		        	} else {
		        		setText( Util.fDouble( data.getRho()) );
		        	} 
		          break;
		        }

		        case 20: {
		          setText( Util.fDouble( data.getBeta() ));
		          break;
		        }
		        
		        case 21: {
		        	 setIcon(null);  setText("");
		        	 setText( Util.fDouble( data.getMidPoint() ));
		        	 break;
		        }
		        
		        case 22: {
		        	 setIcon(null);  setText("");
                     // Extrinsic value is shown only for option rows with a non-null value;
                     // otherwise the cell stays blank.
                     if ( data.getOptionContract() != null  && data.getExtrinsic() != null ) {
                    	 setText( Util.fDouble( data.getExtrinsic() ));                		 				
                     }
		        	 break;
		        }		        
		        
                case 23: {
          		 setIcon(null); setText("");
                   // Intrinsic value has the same option-and-non-null condition as extrinsic.
                   if ( data.getOptionContract() != null  && data.getIntrinsic() != null ) {
                  	 setText( Util.fDouble( data.getIntrinsic() ));                		 				
                   }
                   break;
                }
		        
			    // Unknown column ids, and column ids with no case here, render as blank text.
			    default:
				    setText( "" );
				    break;
		    }
		    return this;
	  }	  

	  /**
	   * For option positions, judged from the underlying position's symbol, builds a new styled
	   * label carrying the current style id. Its text adds an ITM superscript when the option is
	   * in the money against the underlying trade price: red for short quantity, green for long.
	   * Any other position returns cmp unchanged.
	   */
	  public Component getStyledLabel(PortfolioSystemGroupRow data, Component cmp) {
		  WebStyledLabel webStyledLabel = null;
		  if (Util.isOption(data.getStockPosition().getPosition().getSymbol())) {
			  double lastPrice = data.getUnderlyingTrade();
			  String s = "      " + (data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol()) );
			  // A call is in the money when its strike is below the underlying trade price; a put
			  // when its strike is above it. Equal prices add no tag. For example, a call with
			  // strike 100 against 105 and quantity -2 gets a red ITM.
			  if (data.getOptionContract().isCall() && data.getOptionContract().getStrike() < lastPrice) {
				  if (data.getQuantity() < 0) {
					  // The WebStyledLabel markup renders "ITM" as superscript in the given
					  // colour.
					  s = s + " {ITM:sup;c(" + ComponentFactory.itmRedColor + ")}";
				  } else {
					  s = s + " {ITM:sup;c(" + ComponentFactory.itmGreenColor + ")}";					  
				  }
			  } else if (data.getOptionContract().isPut() && data.getOptionContract().getStrike() > lastPrice) {
				  if (data.getQuantity() < 0) {
					  s = s + " {ITM:sup;c(" + ComponentFactory.itmRedColor + ")}";
				  } else {
					  s = s + " {ITM:sup;c(" + ComponentFactory.itmGreenColor + ")}";					  
				  }
			  }
			  webStyledLabel = new WebStyledLabel(getStyleId(), s);
			  return webStyledLabel;
		  }
		  return cmp;
	  }
	  
	  
	  /**
	   * Total rows show text only for P&L, value, cost, delta and theta. All other columns are
	   * blank. Columns 11 and 12 still take sign-based styles even though their text is empty.
	   * Column 14 has no case and keeps the cleared text.
	   */
	  private void prepareTotalRow(int id, PortfolioSystemGroupRow data, JTable table) {
		  switch ( id ) {
			    case 0: {
					setIcon(null);setText("");
					break;
			    }				
				
				case 1: {
					setText( "" );
					break;
				}
				
				case 2: {
					setText("");
					break;
				}
				
				case 3: {
					setText( "" );				    
					break;
				}
				
				case 4: {
					// Same sign styling and 1000 threshold as the detail-row P&L column.
					double pandl = data.getPandlDollar();
					if ( pandl >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ) );
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					if (Math.abs(pandl) > 1000 ) {
						setText( Util.fPandlFormat( pandl  ) );
					} else {
						setText(Util.fDouble(pandl));
					}
					break;
				}
				case 5: {
					setText("");
					break;
				}

			    case 6: {
			    	setText("");
			    	Double val = data.getDisplayValue();
			    	if ( Math.abs( val ) > 1000 ) {
			    		setText( Util.fPandlFormat( val.doubleValue() ) );	
			    	} else {
			    		setText( Util.fDouble( val ) );	
			    	}
			    	break;
			    }				

	            case 7: {
	            	Double cost = data.getDisplayCost();
		          		// Unlike the detail row, there is no null check here, so a null cost would
		          		// fail on unboxing.
		          		if (Math.abs(cost) > 1000 ) {
		    	    		setText( Util.fPandlFormat( cost.doubleValue() ) );
		          		} else {
		          			setText( Util.fDouble( cost ) );	          			
		          		}
		        	break;
		        }
				
			    case 8: {
				    setText("");
				    break;
			    }
				 
			    case 9: {
				    setText("");
				    break;
			    }
			   			   
			    case 10: {
				    setText("");
				    break;
			    }
				
			    case 11: {
					Double change = data.getChangeDollar();
					if ( change >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ));
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
				    setText("");
				    break;
			    }
				
			    case 12: {
					Double change = data.getChangePercentage();
						if ( change >= 0 ) {
							setStyleId( DefaultStyles.tablepositivedata.at ( table));
						} else {
							setStyleId(DefaultStyles.tablenegativedata.at ( table ));
						}		
					setText("");
				    break;
			    }
				
			    case 13: {
			    	 setText("");
				    break;
			    }

		        case 15: {
		          setText( Util.fDouble( data.getDelta()) );
		          break;
		        }
		        
		        case 16: {
			          setText("");		          
			          break;
			    }	

		        case 17: {
			          setText("");		          
			          break;
			    }	

		        case 18: {
		          setText(Util.fDouble( data.getTheta()));           
		          break;
		        }	
		        
		        case 19: {
			          setText("");		          					          
			          break;
			    }	
		        
		        case 20: {
			          setText("");		          
			          break;
			    }
		        
		        case 21: {
		        	 setIcon(null);setText("");
	        		 break;
		        }
		        
		        case 22: {
		        	 setIcon(null);
		        	 setText(""); 
		        	 break;
		        }		        
		        
                case 23: {
		        	 setIcon(null);setText("");
		        	 break;
                }			        
		        
			    default:
				    break;
		    }
	  }

	  /**
	   * Symbol-level rows are shaded first, and no case except the default base replaces that
	   * style, so P&L keeps the shaded look without sign colouring. Bid, ask, midpoint and all
	   * five greeks are shown unscaled.
	   */
	  private void prepareSymbolLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		  setStyleId(DefaultStyles.shaded.at ( table  ));
		  setHorizontalAlignment(CENTER);
		  switch ( id ) {
			    case 0: {
					setIcon(null);
					// The icon is cleared and then set only when a ticket is available, so rows
					// without one show nothing.
					if (data.isTradeTicketAvailable()) {
						setIcon(tradeIcon);
					}
					setText("");
					break;
			    }				
				
				case 1: {
					setHorizontalAlignment(LEFT);
					setText("  " + data.getSymbol());
					break;
				}
				
				case 2: {
					setText( "" );
					break;
				}
				
				case 3: {
					setText("");				    
					break;
				}
				
				case 4: {
					double pandl = data.getPandlDollar();
					if (Math.abs(pandl) > 1000 ) {
						setText( Util.fPandlFormat( pandl  ) );
					} else {
						setText(Util.fDouble(pandl));
					}
					break;
				}
				case 5: {
					setText("");
					break;
				}

			    case 6: {
			    	setText("");
			    	Double val = data.getDisplayValue();
			    	if ( Math.abs( val ) > 1000 ) {
			    		setText( Util.fPandlFormat( val.doubleValue() ) );	
			    	} else {
			    		setText( Util.fDouble( val ) );	
			    	}
			    	break;
			    }				

	            case 7: {
	            	Double cost = data.getDisplayCost();
		          		if (Math.abs(cost) > 1000 ) {
		    	    		setText( Util.fPandlFormat( cost.doubleValue() ) );
		          		} else {
		          			setText( Util.fDouble( cost ) );	          			
		          		}
		        	break;
		        }
				
			    case 8: {
				    setText( Util.fDouble( data.getBid() ) );
				    break;
			    }
				 
			    case 9: {
				    setText( Util.fDouble( data.getAsk() ) );
				    break;
			    }
			   			   
			    case 10: {
				    setText("");
				    break;
			    }
				
			    case 11: {
					Double change = data.getChangeDollar();
					if ( change >= 0 ) {}
				    setText("");
				    break;
			    }
				
			    case 12: {
					Double change = data.getChangePercentage();
					if ( change >= 0 ) {}
					setText("");
				    break;
			    }
				
			    case 13: {
			    	 setText("");
				    break;
			    }

		        case 15: {
		          setText( Util.fDouble( data.getDelta()) );
		          break;
		        }
		        
		        case 16: {
			          setText( Util.fDouble( data.getGamma()) );		          
			          break;
			    }	

		        case 17: {
			          setText( Util.fDouble( data.getVega()) );		          
			          break;
			    }	

		        case 18: {
		          setText(Util.fDouble( data.getTheta()));           
		          break;
		        }	
		        
		        case 19: {
			          setText( Util.fDouble( data.getRho()) );		          					          
			          break;
			    }	
		        
		        case 20: {
			          setText("");		          
			          break;
			    }
		        
		        case 21: {
		        	 setIcon(null); setText(Util.fDouble( data.getMidPoint() ));
		        	break;
		        }
		        
		        case 22: {
		        	 setIcon(null); setText("");
		        	break;
		        }		        
		        
                case 23: {
 		        	 setIcon(null); setText("");
                	break;
                }			        
		        
			    default:
				    break;
		    }
	  }

	  /**
	   * Equity rows set no style up front, so they keep the base table style. The header-like
	   * thlabel style is applied only to the name, value, cost, delta, theta and beta columns, and
	   * P&L uses sign colouring.
	   */
	  private void prepareEquityLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		  setHorizontalAlignment(CENTER);
		  switch ( id ) {
			    case 0: {			    	
					setIcon(null);
					setText("");
					break;
			    }				
			    				
				case 1: {
					setHorizontalAlignment(LEFT);
					// thlabel is used without the table-specific at(table) variant used elsewhere.
					setStyleId(DefaultStyles.thlabel);
					setText("    " + data.getSymbol());
					break;
				}
				
				case 2: {
					setText( "" );
					break;
				}
				
				case 3: {
					setText("");				    
					break;
				}
				
				case 4: {
					setHorizontalAlignment(CENTER);
					double pandl = data.getPandlDollar();
					if ( pandl >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ) );
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					if (Math.abs(pandl) > 1000 ) {
						setText( Util.fPandlFormat( pandl  ) );
					} else {
						setText(Util.fDouble(pandl));
					}
					break;
				}
				case 5: {
					setText("");
					break;
				}

			    case 6: {
			    	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
			    	setText("");
			    	Double val = data.getDisplayValue();
			    	if ( Math.abs( val ) > 1000 ) {
			    		setText( Util.fPandlFormat( val.doubleValue() ) );	
			    	} else {
			    		setText( Util.fDouble( val ) );	
			    	}
			    	break;
			    }				

	            case 7: {
	    		  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
	            	Double cost = data.getDisplayCost();
		          		if (Math.abs(cost) > 1000 ) {
		    	    		setText( Util.fPandlFormat( cost.doubleValue() ) );
		          		} else {
		          			setText( Util.fDouble( cost ) );	          			
		          		}
		        	break;
		        }
				
			    case 8: {
				    setText("");
				    break;
			    }
				 
			    case 9: {
				    setText("");
				    break;
			    }
			   			   
			    case 10: {
				    setText("");
				    break;
			    }
				
			    case 11: {
					setText("");
				    break;
			    }
				
			    case 12: {
			    	setText("");
				    break;
			    }
				
			    case 13: {
			    	setText("");
				    break;
			    }
				   
		        case 14: {
		        	setText("");
		        	break;
		        }
			   
		        case 15: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
		          setText( Util.fDouble( data.getDelta()) );
		          break;
		        }
		        
		        case 16: {
			          setText("");		          					          
			          break;
			    }	

		        case 17: {
			          setText("");		          
			          break;
			    }	

		        case 18: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
		          setText(Util.fDouble( data.getTheta()));           
		          break;
		        }	
		        
		        case 19: {
			          setText("");		          
			          break;
			    }	
		        
		        case 20: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
			    	setText("");
		        	break;
		        }
			    
			      case 21:                 
			    	  setIcon(null); setText(""); 
			        break;

			      case 22:                 
			    	  setIcon(null); setText(""); 
				        break;
			      
			      case 23:
			    	  setIcon(null); setText(""); 
			            break;

			    default:
				    break;
		    }
	  }
	  
	  /**
	   * Option-level rows apply thlabel to the whole row up front. Otherwise they mirror equity
	   * rows and add the trade icon in column 0. Only P&L replaces the style, with sign colouring.
	   */
	  private void prepareOptionLevelRow(int id, PortfolioSystemGroupRow data, JTable table) {
		  setStyleId(DefaultStyles.thlabel);
		  setHorizontalAlignment(CENTER);
		  switch ( id ) {
			    case 0: {
					setIcon(null);
					if ( data.isTradeTicketAvailable()) {
						setIcon(tradeIcon);
					}
					setText("");
					break;
			    }		
				case 1: {
					setHorizontalAlignment(LEFT);
					setText("    " + data.getSymbol());
					break;
				}
				
				case 2: {
					setText("");
					break;
				}
				
				case 3: {
					setText("");				    
					break;
				}
				
				// The positive or negative style here replaces the row-wide thlabel set at the
				// start of the method.
				case 4: {
					setHorizontalAlignment(CENTER);
					double pandl = data.getPandlDollar();
					if ( pandl >= 0 ) {
						setStyleId( DefaultStyles.tablepositivedata.at ( table ) );
					} else {
						setStyleId(DefaultStyles.tablenegativedata.at ( table ));
					}		
					if (Math.abs(pandl) > 1000 ) {
						setText( Util.fPandlFormat( pandl  ) );
					} else {
						setText(Util.fDouble(pandl));
					}
					break;
				}
				case 5: {
					setText("");
					break;
				}

			    case 6: {
			    	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
			    	setText("");
			    	Double val = data.getDisplayValue();
			    	if ( Math.abs( val ) > 1000 ) {
			    		setText( Util.fPandlFormat( val.doubleValue() ) );	
			    	} else {
			    		setText( Util.fDouble( val ) );	
			    	}
			    	break;
			    }				

	            case 7: {
	    		  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
	            	Double cost = data.getDisplayCost();
		          		if (Math.abs(cost) > 1000 ) {
		    	    		setText( Util.fPandlFormat( cost.doubleValue() ) );
		          		} else {
		          			setText( Util.fDouble( cost ) );	          			
		          		}
		        	break;
		        }
				
			    case 8: {
				    setText("");
				    break;
			    }
				 
			    case 9: {
				    setText("");
				    break;
			    }
			   			   
			    case 10: {
				    setText("");
				    break;
			    }
				
			    case 11: {
					setText("");
				    break;
			    }
				
			    case 12: {
			    	setText("");
				    break;
			    }
				
			    case 13: {
			    	setText("");
				    break;
			    }
				   
		        case 14: {
		        	setText("");
		        	break;
		        }

		        case 15: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
		          setText( Util.fDouble( data.getDelta()) );
		          break;
		        }
		        
		        case 16: {
			          setText("");		          					          
			          break;
			    }	

		        case 17: {
			          setText("");		          
			          break;
			    }	

		        case 18: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
		          setText(Util.fDouble( data.getTheta()));           
		          break;
		        }	
		        
		        case 19: {
			          setText("");		          
			          break;
			    }	
		        
		        case 20: {
		    	  	setStyleId(DefaultStyles.thlabel);
			    	setHorizontalAlignment(CENTER);
			    	setText("");
		        	break;
		        }
			    
			      case 21:                 
			    	  setIcon(null); setText(""); 
			        break;

			      case 22:                 
			    	  setIcon(null); setText(""); 
				        break;
			      
			      case 23:
			    	  setIcon(null); setText(""); 
			            break;

			    default:
				    break;
		    }
	  }
	  
	  
	  /**
	   * These no-op overrides skip validation and property-change events, which serve no purpose
	   * for a label that is only stamped into cells during painting.
	   */
	  @Override
	  public void validate (){} // nop	  
	  @Override
	  public void revalidate () {} // nop
	  @Override
	  protected void firePropertyChange ( String propertyName, Object oldValue, Object newValue ) {} // nop
	  @Override
	  public void firePropertyChange ( String propertyName, boolean oldValue, boolean newValue ) {} // nop

	  /**
	   * Exposes the label's UI delegate by calling super.getUI().
	   */
	  public ComponentUI getUI_2() {
		  return super.getUI();
	  }

}
