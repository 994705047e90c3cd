/*
 * Builds and keeps in sync one take-profit row of a trailing-stop order: a size spinner, a
 * target-price spinner, a percent spinner and a dollar P&L spinner. The constructor seeds size and
 * target price from the TrailingStopData; createProfitPanel then lays out the row and wires
 * listeners so editing price, percent or P&L recomputes the other two from the per-unit cost. The
 * volatile takeProffitAtChanging flag is shared by those listeners so their own programmatic
 * setValue calls do not re-trigger one another. Every edit writes back takeProfitAtPrice and calls
 * parent.updateMarkers, and the clear button asks the parent to remove the row by key.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TakeProfitData {
	private double takeProfitAtPrice;
	private int    takeProfitSize;
	private String orderType;
	private String useForPrice;
   
	/**
	 * Random per-instance id that the clear button passes to parent.removeTakeProfit, so the
	 * parent can tell rows apart.
	 */
	private String key=UUID.randomUUID().toString();
	
 	private WebSpinner takeProfitAt,takeProfitSizeSpinner,profitPct,profitPnl;
 	private WebLabel takeProfit;
 	/**
 	 * Nonzero while a listener is pushing computed values into the other spinners; the price,
 	 * percent and P&L listeners return early when it is nonzero. The values 1, 2 and 3 only mark
 	 * which listener set it, since the checks compare against 0.
 	 */
 	private volatile int takeProffitAtChanging=0;
   
 	private TrailingStopData tralingStopData;
 	private TrailingStop parent;
 	private WebPanel panel;
 	 
	/**
	 * Size starts as the full position size; the target starts 1% from the current price. Example:
	 * current price 100 with an action containing "BUY" gives 99, any other action gives 101.
	 */
	public TakeProfitData(TrailingStop parent,TrailingStopData tralingStopData) {
		this.parent=parent;
		this.tralingStopData=tralingStopData;
		
		//set values
		this.takeProfitSize=tralingStopData.getSize();
		
		if (tralingStopData.getAction().contains("BUY")) {
		   this.takeProfitAtPrice=tralingStopData.getCurrentPrice()-tralingStopData.getCurrentPrice()*0.01;
		} else {
		   this.takeProfitAtPrice=tralingStopData.getCurrentPrice()+tralingStopData.getCurrentPrice()*0.01;	
		}
	}
 
	/**
	 * Must run before getTakeProfitAt or the listeners are useful, since the spinners and the
	 * stored panel are created here.
	 */
	public WebPanel createProfitPanel() {
		ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
 		WebButton clear =new WebButton(DefaultStyles.header_panelbutton);
 		clear.setIcon(icon);
 		 
		WebPanel l3=ComponentFactory.getWebPanel();
 		l3.setLayout(new HorizontalFlowLayout());
   
 		takeProfit =ComponentFactory.getSimpleLabel(tralingStopData.getAction());	
		// Size is limited to 1..10000 and price to 0..1000 in steps of .01, so values outside
		// those ranges cannot be entered through the spinners.
		takeProfitSizeSpinner=ComponentFactory.getIntSpinner(takeProfitSize, 1, 10000, 1, 0);
		takeProfitAt=ComponentFactory.getDoubleSpinner(Util.round(takeProfitAtPrice,2), 0, 1000, .01, 0);
		
 		double val=tralingStopData.getCost();
 		double pct=0; //percent Value
 		double pnl=0; //dollar Value
		
 		int mult=1;
 		if (Util.isOption(tralingStopData.getSymbol() )) {
			mult=100;
 		}		
		// Turns total cost into a per-unit price: divide by 100 for options and by the position
		// size. Example: cost 500, an option, size 2 gives 2.5.
		val=val/mult/tralingStopData.getSize();
		// For "SELL" actions profit grows as the target rises above per-unit cost; otherwise it
		// grows as the target falls below it. Example: per-unit 2.5, target 3.0, size 2, option:
		// P&L = 600 - 500 = 100 and percent = 20.
		if (tralingStopData.getAction().contains("SELL")) {
			//Sell Stop
			pnl=( (double)takeProfitAt.getValue()*takeProfitSize*mult)-val*takeProfitSize*mult;
			pct=(((double)takeProfitAt.getValue()-val)/val)*100;
		} else {
			//Buy Stop
			pnl=(val*takeProfitSize*mult)-( (double)takeProfitAt.getValue()*takeProfitSize*mult);
			pct=((val-(double)takeProfitAt.getValue())/val)*100;
		}
		// Created with zero and only then set, so the initial values are the ones computed above
		// rather than the factory defaults.
		profitPct=ComponentFactory.getDoubleSpinner(0, 0, 1000, 1, 0);
		profitPnl=ComponentFactory.getDoubleSpinner(0, 0, 100000, 1, 0);
		profitPct.setValue(Util.round(pct, 2));
		profitPnl.setValue(Util.round(pnl, 2));
		
 		l3.add(Box.createHorizontalStrut(10),
 			   takeProfit,
			   Box.createHorizontalStrut(5),
			   takeProfitSizeSpinner,
			   Box.createHorizontalStrut(5),
 			   ComponentFactory.getSimpleLabel("at"),
			   Box.createHorizontalStrut(5),
			   takeProfitAt,
			   ComponentFactory.getValueLabel(" $ "),
			   ComponentFactory.getSimpleLabel(" or "),profitPct,ComponentFactory.getValueLabel(" % "),
			   ComponentFactory.getSimpleLabel(" or "),profitPnl,ComponentFactory.getValueLabel(" $ P&L "),
			   clear
	    );
	    
		//listeners
		clear.addActionListener(new ActionListener() {
			@Override
 			public void actionPerformed(ActionEvent e) {
				// Removal is delegated to the parent, which owns the list of rows.
				parent.removeTakeProfit(key);
				
			}
		});
		
		// Size changes recompute only the dollar P&L at the current target; the percent does not
		// depend on size, and this listener does not check the guard flag.
		takeProfitSizeSpinner.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
 	   	    takeProfitSize=(Integer)takeProfitSizeSpinner.getValue();
 		    double val=tralingStopData.getCost();
     		double pnl=0;
      		
     		int mult=1;
     		if (Util.isOption(tralingStopData.getSymbol() )) {
    			mult=100;
     		}		
    		val=val/mult/tralingStopData.getSize();
    		if (tralingStopData.getAction().contains("SELL")) {
    			//Sell Stop
    			pnl=( (double)takeProfitAt.getValue()*takeProfitSize*mult)-val*takeProfitSize*mult;
     		} else {
    			//Buy Stop
    			pnl=(val*takeProfitSize*mult)-( (double)takeProfitAt.getValue()*takeProfitSize*mult);
     		}
    		profitPnl.setValue(pnl);
    		parent.updateMarkers();
          }
       });
		
		
		// Inverts P&L into a target price: target = per-unit ± P&L / (size × multiplier), then
		// derives the percent from that target.
		profitPnl.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
        	  if (takeProffitAtChanging!=0) return; //don't go circular here!
        	  
 		    double val=tralingStopData.getCost();
     		double pnl=(double)profitPnl.getValue();
     		
     		int mult=1;
     		if (Util.isOption(tralingStopData.getSymbol() )) {
    			mult=100;
     		}		
    		val=val/mult/tralingStopData.getSize();
    		double at,pct;
    		if (tralingStopData.getAction().contains("SELL")) {
    			//Sell Stop
     			at=val+pnl/(takeProfitSize*mult);
     			pct=((at-val)/val)*100;
     		} else {
    			//Buy Stop
    			at=val-pnl/(takeProfitSize*mult);
    			pct=((val-at)/val)*100;
     		}
    		// Raise the guard before setting the other spinners so their listeners skip, and drop
    		// it afterwards so the user's next edit is handled.
    		takeProffitAtChanging=3;
    		takeProfitAt.setValue(at);
    		profitPct.setValue(pct);
    		takeProffitAtChanging=0;
    		takeProfitAtPrice=at;
    		parent.updateMarkers();
         }
       });
		
 		// Inverts a percent into a target: per-unit × (1 ± pct/100). Example: per-unit 2.5 and 20%
 		// on a "SELL" action gives 3.0, and with size 2 on an option, P&L 100.
 		profitPct.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
        	  
           	  if (takeProffitAtChanging!=0) return; //don't go circular here!
        	  
  		    double val=tralingStopData.getCost();
     		double pnl=0; //Dollar Amount
     		
     		int mult=1;
     		if (Util.isOption(tralingStopData.getSymbol() )) {
    			mult=100;
     		}		
    		val=val/mult/tralingStopData.getSize();
    		double at;
    		  
    		if (tralingStopData.getAction().contains("SELL")) {
    			//Sell Stop
     			at=val+(double)profitPct.getValue()/100.0*val;			
     			pnl=(at*takeProfitSize*mult)-val*takeProfitSize*mult;
     		} else {
    			//Buy Stop
    			at=val-((double)profitPct.getValue()/100.0*val);
     			pnl=(val*takeProfitSize*mult)-(at*takeProfitSize*mult);
     		}
    		
    		takeProffitAtChanging=2;
    		takeProfitAt.setValue(at);
    		profitPnl.setValue(pnl);
    		takeProffitAtChanging=0;
    		takeProfitAtPrice=at;
      		parent.updateMarkers(); 
        }
      });
		
		// Price edits are the forward case: percent and P&L follow from the new target exactly as
		// in the initial layout.
		takeProfitAt.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
        	  
     		if (takeProffitAtChanging!=0) return; //don't go circular here!
       	 
 		    double val=tralingStopData.getCost();
     		double pnl=0;
     		
     		int mult=1;
     		if (Util.isOption(tralingStopData.getSymbol() )) {
    			mult=100;
     		}		
    		val=val/mult/tralingStopData.getSize();
    		double pct;
    		
    		if (tralingStopData.getAction().contains("SELL")) {
    			//Sell Stop
    			pnl=( (double)takeProfitAt.getValue()*takeProfitSize*mult)-val*takeProfitSize*mult;
    			pct=(((double)takeProfitAt.getValue()-val)/val)*100;
    		} else {
    			//Buy Stop
    			pnl=(val*takeProfitSize*mult)-( (double)takeProfitAt.getValue()*takeProfitSize*mult);
    			pct=((val-(double)takeProfitAt.getValue())/val)*100;
    		}
    		takeProffitAtChanging=1;
     		profitPct.setValue(pct);
    		profitPnl.setValue(pnl);
    		takeProffitAtChanging=0;
    		// Stored after the guarded updates so parent.updateMarkers reads the new target.
    		takeProfitAtPrice=(double)takeProfitAt.getValue();
      		parent.updateMarkers(); 
         }
       });
 		// Kept so the parent can later reach this row's component through getPanel.
 		setPanel(l3);
 		return l3;
	}
 

	public double getTakeProfitAtPrice() {
		return takeProfitAtPrice;
	}

	public void setTakeProfitAtPrice(double takeProfitAtPrice) {
		this.takeProfitAtPrice = takeProfitAtPrice;
	}

	public int getTakeProfitSize() {
		return takeProfitSize;
	}

	public void setTakeProfitSize(int takeProfitSize) {
		this.takeProfitSize = takeProfitSize;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getUseForPrice() {
		return useForPrice;
	}

	public void setUseForPrice(String useForPrice) {
		this.useForPrice = useForPrice;
	}


	public String getKey() {
		return key;
	}


	public void setKey(String key) {
		this.key = key;
	}


	public WebPanel getPanel() {
		return panel;
	}


	public void setPanel(WebPanel panel) {
		this.panel = panel;
	}


	public WebSpinner getTakeProfitAt() {
		return takeProfitAt;
	}


	public void setTakeProfitAt(WebSpinner takeProfitAt) {
		this.takeProfitAt = takeProfitAt;
	}
     
	 
}
