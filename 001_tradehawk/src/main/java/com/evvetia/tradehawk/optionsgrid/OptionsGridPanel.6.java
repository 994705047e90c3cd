package com.evvetia.tradehawk.optionsgrid;

import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {
	OptionSeries optionseries;
	
	Map<String, GridModel> modelMap = new TreeMap<String, GridModel>();
	Map<String, GridTable> tableMap = new TreeMap<String, GridTable>();
	ArrayList<GridTable> tableList = new ArrayList<GridTable>();
	String KEY = UUID.randomUUID().toString();
	
	String selectedSymbol = "";
	
	/** Stock price used for the greek calculations. */
	double currentStockPrice = 0.00;
	/** The actual last stock trade */
	double lastStockTrade = 0.00;
	/** Previous stock price, used to detect price movement */
	double oldStockPrice = 0.00;
	/** Previous Days Close */
	double prevDayClose = 0.00;
	boolean firstTimeLoad = true;
	
	WebLabel lastTradeLabel, changeLabel,deltaLabel, gammaLabel, vegaLabel, thetaLabel, rhoLabel, bidLabel,
		askLabel, midLabel, openLabel, highLabel, lowLabel, closeLabel;
	
	/** Represents the underlying stocks position in the account.
	 * Its quantity is added to the calculated option delta.
	 */
	TradeHawkPosition stockPosition;
	
	/**
	 * Order of the result is not kept, as the items pass through a HashSet.
	 */
	Vector<String> removeDuplicates(List<String> data) {
        Set<String> uniqueItems = new HashSet<String>(data);
        Vector<String> vector = new Vector<String>(uniqueItems); 
        return vector;
    }
	
	/**
	 * Euclid's algorithm for non-negative inputs. Example: gcd(12, 18) runs (12,18) to (18,12) to
	 * (12,6) to (6,0) and returns 6; gcd(a, 0) returns a.
	 */
	private long gcd(long a, long b) {
	    while (b > 0) {
	        long temp = b;

	        b = a % b; // % is remainder
	        a = temp;
	    }
	    return a;
	}

	private long gcd(long[] input) {
	    // Requires at least one element; an empty array throws ArrayIndexOutOfBoundsException.
	    long result = input[0];
	    for (int i = 1; i < input.length; i++)
	        result = gcd(result, input[i]);
	    
	    return result;
	}
	
	/**
	 * Look through the positions and see if any options match the selected underlying.
	 * @param list portfolio rows to check
	 * @return true if an option on the selected underlying is found
	 */
	private boolean checkForSymbol(List<PortfolioSystemGroupRow> list) {
		// Only option symbols count; a stock row for the same underlying returns false.
		for(PortfolioSystemGroupRow row : list) {
			if(Util.isOption(row.getSymbol())) {
				if(selectedSymbol.equals(Util.getStockSymbol(row.getSymbol()))) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public String getKey() {
		return KEY;
	}


	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		// Symbols equal to the selected underlying, ignoring case, update the header labels; every
		// other symbol is treated as a possible contract of the loaded series.
		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			if(data.getLast() == null)
				return;
			
			lastStockTrade = Double.valueOf(data.getLast());
			double change = Double.valueOf(data.getLast()) - prevDayClose;
			// The change percentage is taken against the new last price, not the previous close.
			// Example: last 105, previous close 100 gives change 5 and 5 / 105 * 100 = 4.76%.
			double changePct = (change / Double.valueOf(data.getLast())) * 100;
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				changeLabel.setText(Util.toCourency(change) + " " + Util.fDouble(changePct) + "%");
				lastTradeLabel.setText(Util.fDouble(Double.valueOf(data.getLast())));
				
				if(change < 0)
					changeLabel.setStyleId(DefaultStyles.negativedata);
					
				else 
					changeLabel.setStyleId(DefaultStyles.positivedata);
			});
			
			
			currentStockPrice = lastStockTrade;
			// The series is only told to recompute the at-the-money strike when the price moves
			// more than 0.001 or is exactly zero, which avoids reworking the chain on repeated
			// identical trades.
			if(currentStockPrice == 0.00 || Math.abs(currentStockPrice - oldStockPrice) > .001) {
				
				optionseries.updateAtm(currentStockPrice);
			}
			oldStockPrice = currentStockPrice;
			
			
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				// A missing cumulative volume is stored as 0, while missing last price or size
				// leave the old values unchanged.
				o.setVolume(Long.valueOf(data.getCvol() == null ? "0" : data.getCvol()));
				
				if(data.getLast() != null && data.getLast().length() > 0)
					o.setLastTrade(Double.valueOf(data.getLast()));
				
				
				if(data.getSize() != null && data.getSize().length() > 0)
					o.setLastTradeSize(Long.valueOf(data.getSize()));
				
			}	
		}
	}


	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		// Unlike onTrade and onSummary, this handler tolerates a null record or a series not yet
		// loaded.
		if(data == null) return;
		if(optionseries == null) return;
		

		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			// Label updates are posted to the Swing event thread because market data arrives on
			// another thread.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				bidLabel.setText(Util.fDouble(Double.valueOf(data.getBid())));
				askLabel.setText(Util.fDouble(Double.valueOf(data.getAsk())));
				midLabel.setText(Util.fDouble((Double.valueOf(data.getAsk()) + Double.valueOf(data.getBid())) / 2));
			});
			
			
			//Automatically recenter on stock price on the first stock quote being received.
			if(firstTimeLoad) {
				firstTimeLoad = false;
				if(tableList.size() > 0) {
					
						
						GridTable t = tableList.get(0);
						scrollToAtm(t, (GridModel) t.getModel());
						
						for(GridTable t1 : tableList) {
							((GridModel)t1.getModel()).fireTableDataChanged();;
						}
					
				}
			}
			
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				
						GridModel m = modelMap.get(data.getSymbol());
						GridTable t = tableMap.get(data.getSymbol());
						
						boolean b = false;
						// Bid and ask are compared with Double.compare so that an unchanged quote
						// neither writes the contract nor repaints its row.
						if(Double.compare(data.getBid(), o.getBid()) != 0) {
							o.setBid(Double.valueOf(data.getBid()));
							b = true;
						}
							
							
						if(Double.compare(data.getAsk(), o.getAsk()) != 0) {
							o.setAsk(Double.valueOf(data.getAsk()));
							b = true;
						}
				
				// Row repaint only happens in real-time mode and only if a model and table are
				// mapped for this contract and the model still holds its row (-1 means absent).
				if(b && Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
									
					if(m == null || t == null) {
						return;
					}
						
					int i = m.getRow(data.getSymbol());
					
					if(i == -1) {
						return;
						
					}
					m.fireTableRowsUpdated(i, i);
				}		
			}	
		}
	}
	



	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		if(data.getSymbol().equalsIgnoreCase(selectedSymbol)) {
			double change = currentStockPrice - prevDayClose;
			// Uses currentStockPrice from the latest trade; before any trade it is 0, so the
			// percentage divides by zero and yields an infinite or NaN value.
			double changePct = (change / currentStockPrice) * 100;
			
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {
					openLabel.setText(Util.fDouble(Double.valueOf(data.getOpen())));
					highLabel.setText(Util.fDouble(Double.valueOf(data.getHigh())));
					lowLabel.setText(Util.fDouble(Double.valueOf(data.getLow())));
					
					if(data.getPrevClose() != null) {
					
						closeLabel.setText((Util.fDouble(Double.valueOf(data.getPrevClose()))));
					}
					
					changeLabel.setText(Util.toCourency(change) + " " + Util.fDouble(changePct) + "%");
					
					if(change < 0)
						changeLabel.setStyleId(DefaultStyles.negativedata);
						
					else 
						changeLabel.setStyleId(DefaultStyles.positivedata);	
				}
				
			});
							
		}
		else {
			if(optionseries.getContracts().containsKey(data.getSymbol())) {
				OptionContract o = optionseries.getContracts().get(data.getSymbol());
				
				// Each summary field is applied only when present, so a partial summary keeps
				// earlier values for the rest.
				if(data.getOpenInterest() != null)
					o.setOpenInterest(Long.valueOf(data.getOpenInterest()));
				
				if(data.getHigh() != null)
					o.setHigh(Double.valueOf(data.getHigh()));
				
				if(data.getLow() != null)
					o.setLow(Double.valueOf(data.getLow()));
				
				if(data.getOpen() != null)
					o.setOpen(Double.valueOf(data.getOpen()));
				
				if(data.getPrevClose() != null)
					o.setClose(Double.valueOf(data.getPrevClose()));
			}	
		}
	}
	
	
	
	public ComponentUI getUI_2() {

        return super.getUI();
    }
	
	/**
	 * This Thread runs every second and batch recalculates the greeks for the options chain,
	 * then updates the position greek labels.
	 */
	public class GreekCalculator extends Thread {
		private boolean done = false;
		private OptionSeries optionseries;
		private OGreeks greeks;
		
		public GreekCalculator(OptionSeries optionseries) {
			this.setName("Grid Greeks Calculator");
			this.setDaemon(true);
			
			this.optionseries = optionseries;
			greeks = new OGreeks();
		}
		
		@Override
		public void run() {
			while(!done) {
				try {
					double d = 0.00;
					double g = 0.00;
					double t = 0.00;
					double v = 0.00;
					double r = 0.00;
					double pos = 0.00;
					
					for (Map.Entry<String, OptionContract> entry : optionseries.getContracts().entrySet()) {
						
						OptionContract c = entry.getValue();
						
						// A contract whose bid and ask are both zero (mid exactly 0) is skipped,
						// so it gets no implied volatility or greeks and adds nothing to the
						// position totals this pass.
						if(Double.compare(0d, (c.getAsk() + c.getBid()) / 2) == 0) {
							continue;
							
						}
						
						// Implied volatility is computed before the greeks from the same mid price
						// and the same stock price; the greeks call runs second and uses the
						// contract as it stands after the implied step.
						greeks.calcImplied(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
						greeks.calcGreeks(c, currentStockPrice, (c.getAsk() + c.getBid()) / 2, System.currentTimeMillis());
						
						if(c.getPosition() != null) {
							d += c.getDelta() * c.getPosition().getPosition().getQuantity();
							g += c.getGamma() * c.getPosition().getPosition().getQuantity();
							t += c.getTheta() * c.getPosition().getPosition().getQuantity();
							v += c.getVega() * c.getPosition().getPosition().getQuantity();
							r += c.getRho() * c.getPosition().getPosition().getQuantity();		
						}
						
						// The stock quantity is read inside the loop, so with no contracts in the
						// series the stock position never reaches the delta label and pos stays 0.
						if(stockPosition != null)
							pos = stockPosition.getPosition().getQuantity();

					}
					
					final double fd = d; 
					final double fg = g;
					final double ft = t;
					final double fv = v;
					final double fr = r;
					final double fpos = pos;
					
					
					
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable(){
		
						@Override
						public void run() {
							//add stock position to calculated delta
							deltaLabel.setText(Util.fInteger((fd * 100) + fpos));
							gammaLabel.setText(Util.fInteger(fg * 100));
							thetaLabel.setText(Util.fInteger(ft * 100));
							vegaLabel.setText(Util.fInteger(fv * 100));
							rhoLabel.setText(Util.fInteger(fr * 100));
						}
						
					});
					
					
					// When real-time updates are off, quote handling never fires row updates, so
					// this once-a-second full refresh is the only repaint of the grid.
					if(!Util.userSettings.optionGridSettings.isRealTimeUpdates()) {
						for(GridTable table : tableList) {							
							((GridModel)table.getModel()).fireTableDataChanged();
						
						}
					}
					
					// The loop reruns about once a second; stopThread only sets a flag, so the
					// thread exits after at most one more pass and sleep.
					Thread.sleep(1000);
				}
				catch(InterruptedException e) {
					Util.handleException(e);
				}
			}
		}
		
		public void stopThread() {
			this.done = true;
		}
	}
	
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");

		public MyTableCellRenderer() {
			super();

			setHorizontalAlignment(CENTER);
			setHorizontalAlignment(CENTER);
			setOpaque(false);
		}
		
		

		/**
		 * The renderer returns itself without applying the value, selection or style; any text or
		 * styling must be set elsewhere.
		 */
		@Override
		public java.awt.Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			return this;
		}
		
		/**
		 * ATM contracts always get the ATM style regardless of shade mode. Otherwise shade mode 0
		 * is plain, 1 shades in-the-money strikes against currentStockPrice, 2 and 3 use the one
		 * and two standard deviation flags, and 4 shades when the absolute delta times 100 reaches
		 * the delta setting. When checkForPosNeg is set, negative values pick the negative style
		 * and zero counts as positive.
		 */
		private StyleId getstyleId(OptionContract data, double val, boolean checkForPosNeg, JTable table) {
			if (data.isATM()) {
				 if(!checkForPosNeg) {
					 return DefaultStyles.atm.at(table);
				 }
				 else {
					 if(val < 0) {
						 return DefaultStyles.atmnegativedata.at(table);					 
					 }
					 else {
						 return DefaultStyles.atmpositivedata.at(table);					 
					 }
				 }
			} else {
				if(!checkForPosNeg) {
					if(Util.userSettings.optionGridSettings.getShadeMode() == 0) {
						return DefaultStyles.tabledata.at(table);	
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 2) {
						//1SD
						if(data.isIs1SD()) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 3) {
						//2SD
						if(data.isIs2SD()) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 4) {
						//Delta threshold
						if(Math.abs(data.getDelta() * 100) >= Util.userSettings.optionGridSettings.getShadedDelta() ) {
							return DefaultStyles.shaded.at(table);	
						}
						else {
							return DefaultStyles.tabledata.at(table);	
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 1) {
						//ITM
						if(data.isCall()) {
							//Calls
							if(data.getStrike() < currentStockPrice) {
								return DefaultStyles.shaded.at(table);		
							}
							else {
								return DefaultStyles.tabledata.at(table);
							}
						}
						else {
							//Puts
							if(data.getStrike() > currentStockPrice) {
								return DefaultStyles.shaded.at(table);								
							}
							else {
								return DefaultStyles.tabledata.at(table);	
							}
						}
						
							
								
					}
				}
				else {
					
					if(Util.userSettings.optionGridSettings.getShadeMode() == 0) {
						if(val < 0) {
							return DefaultStyles.tablenegativedata.at(table);					 
						}
						else {
							return DefaultStyles.tablepositivedata.at(table);					 
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 2) {
						//1SD
						if(data.isIs1SD()) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 3) {
						//2SD
						
						if(data.isIs2SD()) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 4) {
						//Delta threshold
						if(Math.abs(data.getDelta() * 100) >= Util.userSettings.optionGridSettings.getShadedDelta() ) {
							if(val < 0) {
								return DefaultStyles.shadednegativedata.at(table);					 
							}
							else {
								return DefaultStyles.shadedositivedata.at(table);								
							}
						}
						else {
							if(val < 0) {
								return DefaultStyles.tablenegativedata.at(table);					 
							}
							else {
								return DefaultStyles.tablepositivedata.at(table);					 
							}
						}
					}
					else if(Util.userSettings.optionGridSettings.getShadeMode() == 1) {
						//ITM
						
						if(data.isCall()) {
							//Calls
							if(data.getStrike() < currentStockPrice) {
								if(val < 0) {
									return DefaultStyles.shadednegativedata.at(table);					 
								}
								else {
									return DefaultStyles.shadedositivedata.at(table);								
								}
							}
							else {
								if(val < 0) {
									return DefaultStyles.tablenegativedata.at(table);					 
								}
								else {
									return DefaultStyles.tablepositivedata.at(table);					 
								}
							}
							
						}
						else {
							//Puts
							if(data.getStrike() > currentStockPrice) {
								if(val < 0) {
									return DefaultStyles.shadednegativedata.at(table);					 
								}
								else {
									return DefaultStyles.shadedositivedata.at(table);								
								}
							}
							else {
								if(val < 0) {
									return DefaultStyles.tablenegativedata.at(table);					 
								}
								else {
									return DefaultStyles.tablepositivedata.at(table);					 
								}
							}
						}
							
								
					}
				}				
			}
			// Reached only for a shade mode outside 0 to 4.
			return DefaultStyles.tabledata.at(table);
		}
 
		
	}


}
