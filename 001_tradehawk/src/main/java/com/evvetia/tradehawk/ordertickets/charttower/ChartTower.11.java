package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.TextAnchor;

@SuppressWarnings("serial")
public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {
	private enum ADVANCED_TYPE {oco, otoco};

	/**
	 * Tracks annotations added to buyPlot so they can be removed on the next redraw.
	 */
	private ArrayList<XYTextAnnotation> buyOcoText = new ArrayList<XYTextAnnotation>();
	private ArrayList<XYTextAnnotation> sellOcoText = new ArrayList<XYTextAnnotation>();
	
	private XYPlot buyPlot;
	private XYPlot sellPlot;

	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;
	/**
	 * Toggled only by the switch in the otoco panel.
	 */
	private boolean isOtocoActive = false;
	private WebPanel otocoPanel;
	private WebLabel ocoLimit, ocoStop;

	/**
	 * Stays 0.0 until an otoco update sets it.
	 */
	private double ocoTrigger = 0.0;
	
	private ChartTowerSettingsRecord settingsRec;
	

	/**
	 * Builds the otoco panel: an on/off switch, an edit button, trigger, limit and stop readouts,
	 * and a send button.
	 */
	private void createOTOCOOrdersPanel(){
	    WebPanel contentPanel = ComponentFactory.getWebPanel();
        contentPanel.setStyleId(DefaultStyles.headerpanelgray);
        contentPanel.setLayout(new VerticalFlowLayout());
        
		WebSwitch btnOffOn = new WebSwitch();  
	    btnOffOn.setSwitchComponents("On", "Off");  
	    btnOffOn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag flips on every switch action, with no check against the switch's
				// visible state. Extra or missed events would leave the two out of step.
				isOtocoActive = !isOtocoActive;			
			}
	    });
	    
	    // Struts give 5 pixels of spacing above the switch.
	    contentPanel.add(Box.createVerticalStrut(5));
	    contentPanel.add(btnOffOn);
        
	    // The icon path depends on the active theme name. getResource returns null if the image is
	    // missing from that theme.
	    ImageIcon ocoSettingsImg = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Edit.png"));
	    WebButton btnEdit = new WebButton("Edit");
	    btnEdit.setIcon(ocoSettingsImg);
	    btnEdit.setStyleId(DefaultStyles.header_panelbutton_gray);
	    
	    // The Send button has no listener attached in this method.
	    WebButton btnSend = new WebButton(DefaultStyles.acceptbutton,"Send");
	    
	    WebPanel ocoDetails = ComponentFactory.getWebPanel();
	    ocoDetails.setStyleId(DefaultStyles.headerpanelgray);
	    // Two rows by two columns: labels on the first row, values on the second.
	    ocoDetails.setLayout(new GridLayout(2, 2));

	    WebLabel limitlabel = ComponentFactory.getSimpleLabel("Limit");
	    limitlabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    WebLabel stoplabel = ComponentFactory.getSimpleLabel("Stop");	    
	    stoplabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    ocoDetails.add(limitlabel,stoplabel);
	    
	    // Local value labels; the ocoLimit/ocoStop fields are not assigned here
	    WebLabel limitValueLabel = ComponentFactory.getValueLabel("0.00");
	    limitValueLabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    WebLabel stopValueLabel = ComponentFactory.getValueLabel("0.00");
	    stopValueLabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    ocoDetails.add(limitValueLabel,stopValueLabel);
	    
	    WebLabel triggerlabel = ComponentFactory.getSimpleLabel("Trigger");
	    triggerlabel.setHorizontalAlignment(SwingConstants.CENTER); 	    
	    
	    WebLabel triggerValuelabel= ComponentFactory.getValueLabel("0.00");
	    triggerValuelabel.setHorizontalAlignment(SwingConstants.CENTER); 
	    
	    // The order of these arguments is the top-to-bottom order in the vertical flow layout.
	    contentPanel.add(btnEdit,triggerlabel,triggerValuelabel,ocoDetails,Box.createVerticalStrut(5),btnSend,Box.createVerticalStrut(5));
	    // The panel is published to the field only after it is fully built.
	    otocoPanel = contentPanel;
	}
	
	/**
	 * Redraws the buy-side stop and limit derived from lim, after clearing all earlier
	 * annotations.
	 */
	private void updateBuyOco(double lim){
		 // Work is handed to the event dispatch thread, so callers on other threads return before
		 // the chart changes.
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{			
				// All annotations from both plots are removed first, so each redraw starts from an
				// empty chart. Each list holds only annotations added to its own plot, so each
				// loop must target the matching plot.
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				// The list is cleared only after its entries are removed from the plot. Clearing
				// it first would leave those annotations on the chart with no way to reach them.
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
			// Both prices are derived from the same input as a percentage offset. With lim 100, a
			// limit pct of 2 and a stop pct of 5, stop is 102 and limit is 95.
			double stop = (lim + ((lim * (settingsRec.getLimitPct() / 100.0))));
			double limit = (lim - ((lim * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
				
				// Buy-side labels are pinned to the lower bound of the domain axis and
				// left-anchored. The axis bounds are read at draw time, so they do not follow
				// later zooms until the next redraw.
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				// The URL string tags each annotation with its role: stop, limit or trigger.
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);		
				});


	}

	/**
	 * Redraws buy-side otoco lines. Stop and loss go on the sell plot and the trigger goes on the
	 * buy plot.
	 */
	private void updateBuyOTOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();

			// With limit 50, a limit pct of 10 and a stop pct of 4, stop is 55 and loss is 48.
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(stop));
			ocoStop.setText(Util.fDouble(loss));
			// The trigger is kept in a field so a later stop or limit edit can redraw it.
			// updateOcoStop and updateOcoLimit read ocoTrigger only when advancedType is otoco.
			ocoTrigger = limit;
			
			// Sell-side labels are pinned to the upper bound of the domain axis and
			// right-anchored, so they hug the right edge of the sell plot.
			XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop ",sellPlot.getDomainAxis().getUpperBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Limit ",sellPlot.getDomainAxis().getUpperBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);	
			
			// The trigger goes on the buy plot, pinned to the lower bound of the domain axis and
			// left-anchored, while the stop and limit labels sit on the sell plot.
			ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_TRIGGER");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);	
		});  
	}
	
	/**
	 * Redraws sell-side otoco lines. Stop and loss go on the buy plot and the trigger goes on the
	 * sell plot.
	 */
	private void updateSellOTOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
	
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			// Here the lower price goes to ocoLimit and the higher price to ocoStop.
			ocoLimit.setText(Util.fDouble(loss));
			ocoStop.setText(Util.fDouble(stop));
			ocoTrigger = limit;
			
			XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(loss),buyPlot.getDomainAxis().getLowerBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_LEFT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			buyPlot.addAnnotation(ta);
			buyOcoText.add(ta);		
			
			// Here the trigger is drawn on the sell plot, mirroring updateBuyOTOco.
			ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Trigger ",sellPlot.getDomainAxis().getUpperBound(),limit,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_TRIGGER");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);	
		});  
	}
	
	/**
	 * Redraws sell-side stop and limit on the sell plot only.
	 */
	private void updateSellOco(double limit){
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			
				for(XYTextAnnotation ta : sellOcoText){
					sellPlot.removeAnnotation(ta);
				}
				sellOcoText.clear();
			
				for(XYTextAnnotation ta : buyOcoText){
					buyPlot.removeAnnotation(ta);
				}
				buyOcoText.clear();
			
			double stop = (limit + ((limit * (settingsRec.getLimitPct() / 100.0))));
			double loss = (limit - ((limit * (settingsRec.getStopPct() / 100.0))));
			ocoLimit.setText(Util.fDouble(stop));
			ocoStop.setText(Util.fDouble(loss));
			
			// Only stop and limit are drawn here. This method neither sets nor draws ocoTrigger.
			XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(loss) + " Stop ",sellPlot.getDomainAxis().getUpperBound(),loss,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_STOP");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);
			
			ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Limit ",sellPlot.getDomainAxis().getUpperBound(),stop,3,false);
			ta.setPaint(ComponentFactory.white);
			ta.setBackgroundPaint(new Color(0,30,0));
			ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
			ta.setFont(new Font("Verdana", Font.PLAIN, 10));
			ta.setURL("OCO_LIMIT");
			sellPlot.addAnnotation(ta);
			sellOcoText.add(ta);		
		});  
	}
	
	/**
	 * Replaces the stop price and keeps the current limit from its label, then redraws for the
	 * given side.
	 */
	private void updateOcoStop(double stop, boolean isBuy){
		 // Every chart and label change runs on the event dispatch thread, because Swing
		 // components and the plots are touched here.
		 CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			for(XYTextAnnotation ta : buyOcoText){
				buyPlot.removeAnnotation(ta);
			}
			
			for(XYTextAnnotation ta : sellOcoText){
				sellPlot.removeAnnotation(ta);
			}
			
			buyOcoText.clear();
			sellOcoText.clear();	
			
			// The limit is read back from the label text, so that text must stay plain decimal.
			// Double.valueOf throws NumberFormatException on anything else, including an empty
			// label.
			double limit = Double.valueOf(ocoLimit.getText());		
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
			if(isBuy){
			
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);					
				
				// The trigger is redrawn only in otoco mode. It is added to the sell plot and the
				// sell list, so the next cleanup removes it from that plot.
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(Util.fDouble(ocoTrigger) + " Trigger",buyPlot.getDomainAxis().getUpperBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					sellPlot.addAnnotation(ta);
					sellOcoText.add(ta);	
				}
			}else{
				XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Stop",buyPlot.getDomainAxis().getUpperBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Limit",buyPlot.getDomainAxis().getUpperBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);			
				
				// On the sell side the trigger goes on the buy plot, the reverse of the buy branch
				// above.
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(ocoTrigger),buyPlot.getDomainAxis().getLowerBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_LEFT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					buyPlot.addAnnotation(ta);
					buyOcoText.add(ta);
				}
			}	
		});
	}
	
	/**
	 * Replaces the limit price and keeps the current stop from its label, then redraws for the
	 * given side.
	 */
	private void updateOcoLimit(double limit, boolean isBuy){
		CoreSwingUtils.invokeOnEventDispatchThread(() ->{	
			for(XYTextAnnotation ta : buyOcoText){
				buyPlot.removeAnnotation(ta);
			}
			
			for(XYTextAnnotation ta : sellOcoText){
				sellPlot.removeAnnotation(ta);
			}
			
			buyOcoText.clear();
			sellOcoText.clear();	
			
			// The stop is read back from its label. Any other text there makes Double.valueOf
			// throw, and the annotations already removed above are not redrawn.
			double stop = Double.valueOf(ocoStop.getText());		
			ocoLimit.setText(Util.fDouble(limit));
			ocoStop.setText(Util.fDouble(stop));
			if(isBuy){
			
				XYTextAnnotation ta = new BuyOrderAnnotation(" Stop " + Util.fDouble(stop),buyPlot.getDomainAxis().getLowerBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(" Limit " + Util.fDouble(limit),buyPlot.getDomainAxis().getLowerBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_LEFT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				buyPlot.addAnnotation(ta);
				buyOcoText.add(ta);					
				
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(Util.fDouble(ocoTrigger) + " Trigger",buyPlot.getDomainAxis().getUpperBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					sellPlot.addAnnotation(ta);
					sellOcoText.add(ta);	
				}
			}else{
				XYTextAnnotation ta = new BuyOrderAnnotation(Util.fDouble(stop) + " Stop",buyPlot.getDomainAxis().getUpperBound(),stop,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_STOP");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);
				
				ta = new BuyOrderAnnotation(Util.fDouble(limit) + " Limit",buyPlot.getDomainAxis().getUpperBound(),limit,3,false);
				ta.setPaint(ComponentFactory.white);
				ta.setBackgroundPaint(new Color(0,30,0));
				ta.setTextAnchor(TextAnchor.CENTER_RIGHT);
				ta.setFont(new Font("Verdana", Font.PLAIN, 10));
				ta.setURL("OCO_LIMIT");
				sellPlot.addAnnotation(ta);
				sellOcoText.add(ta);			
				
				if(advancedType == ADVANCED_TYPE.otoco){
					ta = new BuyOrderAnnotation(" Trigger " + Util.fDouble(ocoTrigger),buyPlot.getDomainAxis().getLowerBound(),ocoTrigger,3,false);
					ta.setPaint(ComponentFactory.white);
					ta.setBackgroundPaint(new Color(0,30,0));
					ta.setTextAnchor(TextAnchor.CENTER_LEFT);
					ta.setFont(new Font("Verdana", Font.PLAIN, 10));
					ta.setURL("OCO_TRIGGER");
					buyPlot.addAnnotation(ta);
					buyOcoText.add(ta);
				}
			}	
		});
	}
}
