package com.evvetia.tradehawk.whatif.positiontab;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.SingleExpOptionSelectorPanel;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.table.TableColumn;

public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents,IDispachMessages{
	private WebPanel panelButton;
	private WebButton b;
	private WebCheckBox c;
	private String key=UUID.randomUUID().toString();
	private String underlying;
	private String description;
	private double trade=0;

	private	WhatIfPositionsTable		tablePositions;
	private	WhatIfPositionsTableModel	modelPositions;

	private	WhatIfTradeTable			tableTrades;
	private	WhatIfTradeTableModel		modelTrades;

	private JInternalFrame internalFrame;

	private	ArrayList<WhatIfPositionRecord> positions=new ArrayList<WhatIfPositionRecord>();
	private	ArrayList<WhatIfTradeRecord>    trades=new ArrayList<WhatIfTradeRecord>();
	private WebDateField  d2;
	private boolean       isDateTrigger=false;
	private OptionSeries optionSeries;
	private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;

	

	private WebPanel createRealPositionsPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		try{

			WebPanel content=ComponentFactory.getWebPanel();
			content.setLayout(new VerticalFlowLayout());
			WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,content);
			// The list comes straight from the position manager's map and is sorted in place
			// below, so every other reader of that map sees the new order. With no positions for
			// this underlying, an empty panel without the scroll pane is returned.
			List<TradeHawkPosition> accountPositions=Util.positionManager.getAccountPositionsMapByUnderlying().get(underlying);
			if(accountPositions==null){
				return panel;
			}
			// Orders equities first, then options by expiration ascending, then by strike
			// ascending. The comparator never returns 0, so two equal contracts each sort after
			// the other, and an equity o2 is not pulled ahead of an option o1.
			Collections.sort(accountPositions, new Comparator<TradeHawkPosition>() {

				@Override
				public int compare(TradeHawkPosition o1, TradeHawkPosition o2) {
					if(Util.isEquity(o1.getPosition().getSymbol()))
						return -1;
					if(Util.getExpiration(o1.getPosition().getSymbol()).before(Util.getExpiration(o2.getPosition().getSymbol())))
						return -1;
					if(Util.getExpiration(o1.getPosition().getSymbol()).after(Util.getExpiration(o2.getPosition().getSymbol())))
						return 1;
					if(Util.getStrike(o1.getPosition().getSymbol())<Util.getStrike(o2.getPosition().getSymbol()))
						return -1;
					return 1;
				}
			});
			Util.positionManager.getSymbolwiseAccountPositions();
			for (TradeHawkPosition position:accountPositions) {
				String str=position.getPosition().getSymbol();
				// Only symbols whose stock root matches the underlying, ignoring case, get a
				// button.
				if(Util.getStockSymbol(str).equalsIgnoreCase(underlying)){
						// The position is fetched again by symbol rather than taken from the loop
						// variable, so the button shows what the manager holds for that symbol
						// now.
						TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(str);
						if(Util.isOption(pos.getPosition().getSymbol())){
							OptionContract oc=new OptionContract(pos.getPosition().getSymbol());
							int qty=pos.getPosition().getQuantity().intValue();
							// Per-contract price: cost basis divided by quantity, then by the
							// 100-share multiplier. For example, a cost basis of 500 on 2
							// contracts gives 500/2/100 = 2.50.
							double price=pos.getPosition().getCostBasis()/pos.getPosition().getQuantity()/100d;
							WebButton button=new WebButton(Util.fInteger(qty)+"   "+Util.getContractName(pos.getPosition().getSymbol())+"  @  "+Util.fDouble(price));
							button.setStyleId(DefaultStyles.detailsinfobutton);
							button.setActionCommand(pos.getPosition().getSymbol());
							content.add(Box.createVerticalStrut(5),button,Box.createVerticalStrut(5));
							button.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// The click fetches the position again by its action command,
									// but it reuses the price and contract captured when the
									// button was built. Implied volatility comes from that price,
									// the current value of trade and the time of the click.
									OGreeks greeks=new OGreeks();
									TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
									WhatIfTradeRecord rec=new WhatIfTradeRecord(pos.getPosition().getSymbol(), 
											pos.getPosition().getQuantity().intValue(), 
											price, 1, true,greeks.calcImplied(oc, trade, price, System.currentTimeMillis()),key,false);
									Gson gson=new Gson();
									// The record is not added to the model here. It is sent as
									// JSON through the message dispatcher for whichever listener
									// handles position contracts.
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT, gson.toJson(rec));
								}
							});
						}
						else{
							int qty=pos.getPosition().getQuantity().intValue();
							// An equity has no multiplier, so the price is cost basis per share.
							// For example, 1500 over 10 shares gives 150.
							double price=pos.getPosition().getCostBasis()/pos.getPosition().getQuantity();
							
							WebButton button=new WebButton(Util.fInteger(qty)+"   "+pos.getPosition().getSymbol()+"  @  "+Util.fDouble(price));
							button.setStyleId(DefaultStyles.detailsinfobutton);
							button.setActionCommand(pos.getPosition().getSymbol());
							content.add(Box.createVerticalStrut(5),button,Box.createVerticalStrut(5));
							button.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									OGreeks greeks=new OGreeks();
									TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
									WhatIfTradeRecord rec=new WhatIfTradeRecord(pos.getPosition().getSymbol(), 
											pos.getPosition().getQuantity().intValue(), 
											pos.getPosition().getCostBasis().doubleValue()/pos.getPosition().getQuantity().doubleValue(), 0, true,0,key,false);
									Gson gson=new Gson();
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT, gson.toJson(rec));
								}
							});
						}
				}
			}
			panel.add(pane,BorderLayout.CENTER);
		}
		catch(Exception e){
			Util.handleException(e);
		}
		return panel;
	}
	private WebPanel createOptionsPanel2() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		// The selector shares this tab's key so its messages can be matched to this tab.
		singleExpOptionSelectorPanel=new SingleExpOptionSelectorPanel(key, false);
		singleExpOptionSelectorPanel.loadData(optionSeries,underlying);
		panel.add(singleExpOptionSelectorPanel,BorderLayout.CENTER);
		return panel;
	}
	private WebPanel createTradesCenterPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		// The trade model gets the trades list as its backing data, so rows added through the
		// model and the list stay tied together.
		modelTrades=new WhatIfTradeTableModel(key,optionSeries);
		modelTrades.setColumns(WhatIfTradeColumns.columns);
		modelTrades.setData(trades);
		tableTrades=new WhatIfTradeTable(modelTrades,key,optionSeries);
		tableTrades.setStyleId(DefaultStyles.thtable);
		tableTrades.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		// Preferred widths are applied by index, so the column list and the table's column model
		// must have the same order and size.
		for(int i=0;i<WhatIfTradeColumns.columns.size();i++){
			TableColumn col=tableTrades.getColumnModel().getColumn(i);
			THColumnInfo info=WhatIfTradeColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}
		WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,tableTrades);
		panel.add(pane,BorderLayout.CENTER);
		return panel;
	}
	private WebPanel createPositionsCenterPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		modelPositions=new WhatIfPositionsTableModel(key);
		modelPositions.setColumns(WhatIfPositionsColumns.columns);
		tablePositions=new WhatIfPositionsTable(modelPositions,key);
		tablePositions.setStyleId(DefaultStyles.thtable);
		tablePositions.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		for(int i=0;i<WhatIfPositionsColumns.columns.size();i++){
			TableColumn col=tablePositions.getColumnModel().getColumn(i);
			THColumnInfo info=WhatIfPositionsColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}
		WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,tablePositions);
		panel.add(pane,BorderLayout.CENTER);
		
		return panel;
	}
	private WebPanel createTradeMenuPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout(5,true));
		ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/plus-option.png"));
		WebButton addOptions=new WebButton(DefaultStyles.header_panelbutton);
		addOptions.setIcon(icon);
		addOptions.setText(Util.languageUtil.getString("Add Option Trade"));
		addOptions.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This handler assumes the option series has at least one expiration. The new leg
				// is the at-the-money call of the first expiration, bought as quantity 1 at the
				// bid/ask midpoint with the contract's own implied volatility.
				ArrayList<OptionExpiration> expirations=optionSeries.getExpirations();
				OptionContract oc=expirations.get(0).getAtmOptionPair().getCall();
				WhatIfTradeRecord rec=new WhatIfTradeRecord(oc.getSymbol(), 1, (oc.getBid()+oc.getAsk())/2, 1, true, oc.getIvol(),key,false);
				modelTrades.addData(rec);
				calcPositions();
				// The flag is cleared while the date field is set in code, so the date listener
				// can tell this change apart from a user edit. It is set again after calculate().
				isDateTrigger=false;
				d2.setDate(getExpiration());
				calculate();
				isDateTrigger=true;
			}
		});
		
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/plus-option.png"));
		WebButton addStock=new WebButton(DefaultStyles.header_panelbutton);
		addStock.setIcon(icon);
		addStock.setText(Util.languageUtil.getString("Add Equity Trade"));

		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		WebButton clear=new WebButton(DefaultStyles.header_panelbutton);
		clear.setIcon(icon);
		clear.setText(Util.languageUtil.getString("Clear Trades"));

		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/ticket-Icon2.png"));
		WebButton tradeBtn=new WebButton(DefaultStyles.header_panelbutton);
		tradeBtn.setIcon(icon);
		tradeBtn.setText(Util.languageUtil.getString("Send to ticket"));
		
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/edit.png"));
		WebButton editBtn=new WebButton(DefaultStyles.header_panelbutton);
		editBtn.setIcon(icon);
		editBtn.setText(Util.languageUtil.getString("Edit Strikes"));

		
		panel.add(addOptions,addStock,clear,tradeBtn,editBtn);
		
		editBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver=new WebPopOver(PositionTabPanelWithGroups.this);
				WebPanel container=ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
				container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
				container.add(new OptionSelectorChart(optionSeries,positions,modelTrades.getData(),key),BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(editBtn,PopOverDirection.down);
			}
		});
		tradeBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only rows flagged for trade are sent. Nothing happens when none are flagged, and
				// more than four legs are refused.
				ArrayList<Object> data=modelTrades.getData();
				ArrayList<WhatIfTradeRecord> trades=new ArrayList<WhatIfTradeRecord>();
				for(Object o:data){
					if(!((WhatIfTradeRecord)o).isForTrade()){
						continue;
					}
					trades.add((WhatIfTradeRecord)o);
				}
				if(trades.size()==0){
					return;
				}
				if(trades.size()>4){
					WebOptionPane.showMessageDialog(tradeBtn, "Only up to 4 spread legs are allowed");
					return;
				}
				// A single equity leg goes to the equity ticket. Every other case of one to four
				// legs, including a lone option, goes to the options ticket as a list.
				if(trades.size()==1){
					if(Util.isEquity(trades.get(0).getSymbol())){
						Gson gson=new Gson();
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET,gson.toJson(trades.get(0)));
						return;
					}
				}
				if(trades.size()>=1){
					Gson gson=new Gson();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET, gson.toJson(trades));
					return;
				}
			}
		});

		addStock.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// An equity trade defaults to 100 shares at the current value of trade, with zero
				// implied volatility.
				WhatIfTradeRecord rec=new WhatIfTradeRecord(underlying, 100, trade, 0, true, 0,key,false);
				modelTrades.addData(rec);
				calcPositions();
				calculate();
			}
		});
		clear.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove trades?") ==WebOptionPane.YES_OPTION){
					// removeUserTrades is used here, so rows the model does not count as user
					// trades stay. Positions and results are then recomputed.
					modelTrades.removeUserTrades();
					calcPositions();
					calculate();
				}
			}
		});

		
		WebButton removeButton=new WebButton("Remove Tab");
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// unsubscribe() runs even when the user declines removal, so after this click the
				// tab stops receiving its subscriptions either way.
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove tab and delete all positions?") ==WebOptionPane.YES_OPTION){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				}
				unsubscribe();
			}
		});
		
		WebPanel removePanel=ComponentFactory.getWebPanel();
		removePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		removePanel.add(removeButton);
		panel.add(removePanel);
		
		return panel;
	}
	/**
	 * Builds the header strip for this tab: a visibility check box, a title button that selects
	 * the tab, a remove button and an expand button.
	 */
	private void createPanelButton(){
		panelButton=ComponentFactory.getWebPanel();
		panelButton.setLayout(new HorizontalFlowLayout());
		panelButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorGray,1,true));
		b=new WebButton(description);
		b.setStyleId(DefaultStyles.header_panelbutton);
		c=new WebCheckBox();
		c.setSelected(true);
		c.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding or showing the frame is followed by a layout message so the container can
				// re-arrange the remaining frames.
				getInternalFrame().setVisible(c.isSelected());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LAYOUT, null);

			}
		});
		
		ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		WebButton removeButton=new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(icon);
		removeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove tab and delete all positions?") ==WebOptionPane.YES_OPTION){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				}
				unsubscribe();
			}
		});
		WebButton expand=new WebButton();
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/zoom-in.png"));
		expand.setStyleId(DefaultStyles.header_panelbutton);
		expand.setIcon(icon);
		
		panelButton.add(Box.createVerticalStrut(30),Box.createHorizontalStrut(10),c,Box.createHorizontalStrut(10),b,Box.createHorizontalStrut(10),removeButton,Box.createHorizontalStrut(10),expand,Box.createHorizontalStrut(10));
		b.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
			}
		});
		expand.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				try {
					// Maximum is cleared first so that setting it again takes effect even when the
					// frame is already maximized.
					internalFrame.setMaximum(false);
					internalFrame.setMaximum(true);
				} catch (PropertyVetoException e1) {
					Util.handleException(e1);
				}
			}
		});
	}
	private void createChartWindow() {
		// The frame can be resized, maximized and iconified but cannot be closed by the user.
		// Closing goes through the tab's remove buttons instead.
		internalFrame=new JInternalFrame(description,true, false, true, true);
		try{
			ImageIcon icon=new ImageIcon(Util.class.getResource(Util.getThemeName()+"/images/charts/w.png"));
			internalFrame.setFrameIcon(icon);
			internalFrame.add(createResultsPanel());
			internalFrame.pack();
			internalFrame.setClosed(false);
			internalFrame.setVisible(true);
			internalFrame.setIcon(false);
		}
		catch (PropertyVetoException e) {
			Util.handleException(e);
		}
		
	}
	/**
	 * Border and style changes run on the event dispatch thread, so this method can be called from
	 * any thread.
	 */
	public void setselected(final boolean selected) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				if(selected){
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(150,150,150),1,true));
					b.setStyleId(DefaultStyles.header_panelbutton);
				}
				else{
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(55,55,55),1,true));
					b.setStyleId(DefaultStyles.header_panelbuttonsnormal);
				}
			}
		});
	}
	public WebPanel getPanelButton() {
		return panelButton;
	}

	@Override
	public String getKey() {
		return key;
	}
	/**
	 * The key ties this tab to its messages, selector, tables and trade records. Changing it after
	 * the panels are built leaves those parts holding the old key.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
}
