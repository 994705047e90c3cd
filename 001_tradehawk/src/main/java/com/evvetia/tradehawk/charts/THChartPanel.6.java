package com.evvetia.tradehawk.charts;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.components.PositionCheckBox;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.Box;
import javax.swing.SwingConstants;

public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages{

	//Headers
	private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
	private String optionSymbol = "";
	
	//Symbol box
	private WebLabel symbolLabel;
	private WebLabel symbolDescriptionLabel;
	private WebLabel lastTradeLabel;
	private WebLabel changeLabel;
	private WebLabel changePctLabel;
	private WebLabel openLabel;
	private WebLabel highLabel;
	private WebLabel lowLabel;
	private WebLabel closeLabel;
	private WebLabel bidLabel;
	private WebLabel askLabel;
	private WebLabel bidSizeLabel;
	private WebLabel askSizeLabel;
	
	private String equitySymbol = "SPY";
	
	//Charts
	private THChart webChartPanel;

	//Positions
	private WebPanel positionsPanel;
	
	//order ticket
	private OrderTicketPanel chartTicketPanel;

	//charting
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
	private WebSwitch compareToSwitch = new WebSwitch(false);
	private WebSwitch overlayOptionsSwitch = new WebSwitch(true);
	private WebSwitch tradeLineSwitch = new WebSwitch(false);
	
	//orders overlays
	private Map<Long,OrderCheckBox> orderMap = new TreeMap<Long,OrderCheckBox>();
	private ArrayList<PositionCheckBox> positionCheckBoxes = new ArrayList<PositionCheckBox>();
	private boolean isChartTradingOn = false;
	private ArrayList<OptionLegRecord> legs;
	
	/**
	 * Builds the "Compare to" row. The switch field is replaced here, so the WebSwitch created at
	 * field initialisation is discarded and only this instance carries the listener.
	 */
	private WebPanel createCompareTo() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		compareToSwitch = new WebSwitch(false);
		compareToSwitch.setSwitchComponents("On", "Off");
		final WebTextField text = new WebTextField("SPY");
		text.setColumns(7);
		text.setHorizontalAlignment(SwingConstants.CENTER);

		// Turning compare on switches to EQUITY_AND_EQUITY and reuses optionSymbol to hold the
		// comparison ticker, upper-cased as typed, for example "qqq" becomes "QQQ". Turning it off
		// resets optionSymbol to "" and returns to the plain equity chart.
		compareToSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (compareToSwitch.isSelected()) {
									updateSwiches("CompareOn");
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_EQUITY;
									// The text is read only when the switch turns on, so editing
									// the field while compare is on has no effect until the switch
									// is cycled off and on again.
									optionSymbol = text.getText().toUpperCase();

									loadChartData();
				} else {
							chartDisplayMode = ChartDisplayMode.EQUITY;
							webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
							optionSymbol = "";
							webChartPanel.setOptionSymbol(optionSymbol);
							updateSwiches("");
							
							loadChartData();
							
				}
			}
		});
		p.add( compareToSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Compare to"), 
				Box.createHorizontalStrut(10), text);
		return p;
	}
	
	
	/**
	 * Builds the "Chart Trading" row. isChartTradingOn always mirrors the switch state after a
	 * toggle.
	 */
	private WebPanel createTradeOnOff() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		tradeLineSwitch = new WebSwitch(false);
		tradeLineSwitch.setSwitchComponents("On", "Off");
		tradeLineSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//toggle chart ticketing
				isChartTradingOn = tradeLineSwitch.isSelected();
				
				//update in case we have a spread
				webChartPanel.setNewTradeLine(tradeLineSwitch.isSelected());
				
				// When trading turns on, the current spread legs are pulled from the order ticket
				// so the chart can draw them. When it turns off, null with false tells the handler
				// to drop them.
				if(isChartTradingOn){
					ticketChanged(chartTicketPanel.getSpreadLegsFromTicket(),true);
				}else{
					ticketChanged(null,false);
				}

			}
		});
	
		p.add(tradeLineSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Chart Trading"));
		return p;
	}
	
	
	/**
	 * Builds the option-overlay row. The switch is constructed selected and then immediately
	 * deselected, so the overlay always starts off and matches overlayOptionsChart = false.
	 */
	private WebPanel createOverlayOnOff(){
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		overlayOptionsSwitch = new WebSwitch(true);
		overlayOptionsSwitch.setSwitchComponents("On", "Off");
		overlayOptionsSwitch.setSelected(false);
		overlayOptionsSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With more than one leg, a multi-leg spread is loaded, so the overlay is refused
				// and the switch is forced back off. overlayOptionsChart is left unchanged in that
				// case.
				if(legs !=null && legs.size() >1){
					overlayOptionsSwitch.setSelected(false);
				}else{
					// The overlay flag is pushed to the chart before data reloads, so the reload
					// can see whether option data is needed.
					overlayOptionsChart = overlayOptionsSwitch.isSelected();
					webChartPanel.setOverlayOptionsChart(overlayOptionsChart);
					loadChartData();
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
				}
			}
		});
		p.add(overlayOptionsSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Display option chart"));
		return p;
	}
	
	/**
	 * Rebuilds the positions list for equitySymbol. The checkbox list is cleared right away, but
	 * the panel is cleared later on the event dispatch thread, so for a short time the list and
	 * the panel can disagree.
	 */
	private void populatePositions(){
		
		positionCheckBoxes.clear();
		//no positions for this symbol, just clear the panel
		if(TradePositionActivities.getAccountPositionBySymbol(equitySymbol) == null && TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol).size() <=0){	
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			    public void run() {
			    	positionsPanel.removeAll();
			    	positionsPanel.revalidate();
					positionsPanel.repaint();
			    }
			});	
		}else{
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			    public void run() {
			    	
			    	positionsPanel.removeAll();
					 //if we have an equity position show it
					if(TradePositionActivities.getAccountPositionBySymbol(equitySymbol) != null){
						positionsPanel.add(Box.createVerticalStrut(10));
						positionsPanel.add(ComponentFactory.getValueLabel("EQUITY"));
						final PositionCheckBox b = new PositionCheckBox(TradePositionActivities.getAccountPositionBySymbol(equitySymbol));
						positionsPanel.add(Box.createVerticalStrut(5));
						positionsPanel.add(b);
						positionsPanel.add(Box.createVerticalStrut(10));
						positionCheckBoxes.add(b);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								
								// Only equity positions take this path. Selecting one clears all
								// order checkboxes and every other position, then draws this
								// position's marker at its price.
								if(Util.isEquity(	((PositionCheckBox)e.getSource()).getP().getPosition().getSymbol())	){
									if(((PositionCheckBox)e.getSource()).isSelected()){
										
										// A null argument clears all orders and also resets the
										// display mode and labels to the equity symbol.
										clearOrderSelection(null);
										clearPositionSelection((PositionCheckBox)e.getSource());
										webChartPanel.addMarker(	((PositionCheckBox)e.getSource()).getMarker(),true,((PositionCheckBox)e.getSource()).getPrice());
										System.out.println("TICKET");
										webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
									}else{
										webChartPanel.removeMarker(	((PositionCheckBox)e.getSource()).getMarker(),true);
										webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
								}
								}
								
								
							}});
					}
					
					if(TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol).size() >0){
					//Option position label
						positionsPanel.add(ComponentFactory.getValueLabel("OPTIONS"));
					}
					
					//option positions next
						for(final TradeHawkPosition p:TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol)){
						// Each option position gets its own checkbox. Selecting one switches the
						// chart to EQUITY_AND_OPTION for that contract and resubscribes market
						// data so the labels follow the contract.
						final PositionCheckBox b = new PositionCheckBox(p);
						positionsPanel.add(Box.createVerticalStrut(5));
						positionsPanel.add(b);
						positionCheckBoxes.add(b);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if(((PositionCheckBox)e.getSource()).isSelected()){	
									clearPositionSelection((PositionCheckBox)e.getSource());
									clearOrderSelection(null);
									// The mode and marker are set before loadChartData so the load
									// fetches both the equity series and the option series.
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
									webChartPanel.addMarker(	((PositionCheckBox)e.getSource()).getMarker(),true,((PositionCheckBox)e.getSource()).getPrice());
									optionSymbol = ((PositionCheckBox)e.getSource()).getSymbol();
									loadChartData();
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel.setText(Util.getContractName(optionSymbol));
									headerSymbol.setText(Util.getContractName(optionSymbol));

									subscribe();
					
									System.out.println("TICKET");
								}else{
								//remove everything and go back to equity chart, clear state
									
									
								webChartPanel.removeMarker(	((PositionCheckBox)e.getSource()).getMarker(),true);
								// Deselecting undoes the selection in reverse: it drops the
								// marker, returns to the equity chart and labels, clears
								// optionSymbol and resubscribes to the equity.
								chartDisplayMode = ChartDisplayMode.EQUITY;
								webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
								symbolLabel.setText(equitySymbol);
								headerSymbol.setText(equitySymbol);
								optionSymbol = "";
								webChartPanel.setOptionSymbol(optionSymbol);
								subscribe();
								System.out.println("TICKET");
								}
							}});
					}
			    }});
		}
		
	}
	
	/**
	 * A null source unselects every position without removing chart markers. A non-null source
	 * unselects and removes the markers of every other selected position, keeping at most one
	 * position selected.
	 */
	private void clearPositionSelection(PositionCheckBox source) {
		if(source==null){
			for(PositionCheckBox b: positionCheckBoxes){
				b.setSelected(false);
			}
			// With a null source the chart is redrawn even if nothing was selected.
			chartDisplayMode = ChartDisplayMode.EQUITY;
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			symbolLabel.setText(equitySymbol);
			headerSymbol.setText(equitySymbol);
		}else{
			for(PositionCheckBox b: positionCheckBoxes){
				if(b.isSelected() && b != source){
					b.setSelected(false);
					webChartPanel.removeMarker(b.getMarker(),true);
					// These steps run once per checkbox that gets cleared, so the chart can redraw
					// several times in a single call.
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					symbolLabel.setText(equitySymbol);
					headerSymbol.setText(equitySymbol);
				}
	
			}
		}
		
	}
	/**
	 * This mirrors clearPositionSelection for the order overlays kept in orderMap. Only a non-null
	 * source removes order markers from the chart.
	 */
	private void clearOrderSelection(OrderCheckBox source) {
		if(source == null){
			for(OrderCheckBox cb : orderMap.values()){
				cb.getCheckBox().setSelected(false);
			}
			chartDisplayMode = ChartDisplayMode.EQUITY;
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			symbolLabel.setText(equitySymbol);
			headerSymbol.setText(equitySymbol);
		}else{
			for(OrderCheckBox cb : orderMap.values()){
				if(cb.getCheckBox().isSelected() && cb != source){
					cb.getCheckBox().setSelected(false);
					webChartPanel.removeOrderMarker(cb.getMarker());
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					symbolLabel.setText(equitySymbol);
					headerSymbol.setText(equitySymbol);
					
				}
			}
		}
		
	}


	/**
	 * Builds the quote box. The numbers set on the labels here are placeholders until market data
	 * replaces them.
	 */
	private WebPanel createComonlPanel(){
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true,false));
		symbolLabel = ComponentFactory.getValueLabel("HAWK");
		symbolLabel.setFontStyle(Font.BOLD);
		symbolDescriptionLabel = ComponentFactory.getSimpleLabel("TradeHawk");
		
		//============== Trading Panel ============
		//Trading panel
		WebPanel tradePanel = ComponentFactory.getWebPanel();
		tradePanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		//Last Labels
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		// The last-trade price spans two grid rows, so the change and change-percent labels stack
		// beside it in column 1.
		c.gridheight = 2;
		lastTradeLabel = ComponentFactory.getValueLabel("79.73");
		lastTradeLabel.setStyleId(DefaultStyles.positivedata);
		lastTradeLabel.setFontSize(34);
		tradePanel.add(lastTradeLabel,c);
		
		//Top label
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		changeLabel = ComponentFactory.getValueLabel("+1.02");
		changeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		changeLabel.setStyleId(DefaultStyles.positivedata);
		tradePanel.add(changeLabel,c);
		
		//Change % label
		c.gridy = 1;
		c.insets = new Insets(1,10,0,0);
		c.anchor = GridBagConstraints.NORTH;
		changePctLabel = ComponentFactory.getValueLabel("+1.32%");
		changePctLabel.setStyleId(DefaultStyles.positivedata);
		tradePanel.add(changePctLabel,c);
		
		//Open Labels
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("O"),c);
		
		c.gridx = 3;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		openLabel = ComponentFactory.getValueLabel("101.02");
		openLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(openLabel,c);
		
		//Close Label
		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("C"),c);
		
		c.gridx = 3;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		closeLabel = ComponentFactory.getValueLabel("111.02");
		closeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(closeLabel,c);
		
		//High Label
		c.gridx = 4;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("H"),c);
		
		c.gridx = 5;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		highLabel = ComponentFactory.getValueLabel("101.02");
		highLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(highLabel,c);
		//Low Label
		c.gridx = 4;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("L"),c);
		
		c.gridx = 5;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		lowLabel = ComponentFactory.getValueLabel("101.02");
		lowLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(lowLabel,c);
		
		//Bid Ask panel
		WebPanel bidAskPanel = ComponentFactory.getWebPanel();
		// bidAskPanel uses a GridLayout of 2 by 4, so the GridBagConstraints passed with each add
		// do not position anything. Cells fill in the order components are added.
		bidAskPanel.setLayout(new GridLayout(2,4));
		//row 1
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		WebLabel b = ComponentFactory.getSimpleLabel("Bid");
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		// The strut takes the first cell so "Bid" sits in column 2 of row 1, and the trailing
		// strut after "Ask" completes the 4 cells of that row.
		bidAskPanel.add(Box.createHorizontalStrut(5));
		bidAskPanel.add(b,c);
		
		//Ask Label
		c.gridx = 3;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		WebLabel a = ComponentFactory.getSimpleLabel("Ask");
		a.setHorizontalAlignment(SwingConstants.CENTER);
		a.setHorizontalTextPosition(SwingConstants.CENTER);
		bidAskPanel.add(a,c);
		bidAskPanel.add(Box.createHorizontalStrut(5));
		//row 2
		//Bid Size Label
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		// Row 2 holds the bid size, bid, ask and ask size in that order, 4 cells that fill the
		// second row.
		bidSizeLabel = ComponentFactory.getSimpleLabel("0");
		bidSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bidAskPanel.add(bidSizeLabel,c);
		
		//Bid Labels
		c.weightx = 1.0;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		
		bidLabel = ComponentFactory.getValueLabel("100.00");
		bidLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bidAskPanel.add(bidLabel,c);
		
		c.weightx = 0.0;
		c.gridx = 2;
		
		//Ask Label
		c.weightx = 1.0;
		c.gridx = 3;
		c.anchor = GridBagConstraints.CENTER;
		askLabel = ComponentFactory.getValueLabel("100.00");
		askLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bidAskPanel.add(askLabel,c);
		
		//Ask Size Label
		c.weightx = 0.5;
		c.gridx = 4;
		c.anchor = GridBagConstraints.WEST;
		askSizeLabel = ComponentFactory.getSimpleLabel("0");
		askSizeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		bidAskPanel.add(askSizeLabel,c);
		
		
		p.add(symbolLabel,symbolDescriptionLabel,tradePanel,Box.createVerticalStrut(10),bidAskPanel,Box.createVerticalStrut(20));
		content.add(p,BorderLayout.CENTER);
		return content;
	}

}
