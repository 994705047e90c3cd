/*
 * Shows one key's what-if markers in a WhatIfMarkerTable and lets the user add, clear and (through
 * the table) toggle or delete them. Each button builds WhatIfMarkerRecord entries: type 0 for
 * custom prices and strikes, type 1 for a ±1 SD pair, type 2 for the last-trade marker. Each then
 * adds them to the model, refreshes the table and posts MSG_WHATIF_MARKERS_UPDATE with the key so
 * listeners can react. The first setTrade call on a panel adds the last-trade marker, later calls
 * update it through the model, and updateLastTradeData fills in its P&L and greeks. The Greek
 * display toggles switch the table mode and the panel width together.
 */
package com.evvetia.tradehawk.whatif.markers;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

public class MarkersPanel extends WebPanel {
	
	/**
	 * Passed to the model and the table, and sent with every MSG_WHATIF_MARKERS_UPDATE this panel
	 * posts so receivers know which marker set changed.
	 */
	private String key;

	/**
	 * The list given to the model at construction; updateLastTradeData walks this list to find
	 * type 2 records.
	 */
	private ArrayList<WhatIfMarkerRecord> data;

	private WhatIfMarkerTableModel model;

	private WhatIfMarkerTable table;

	/**
	 * Latest trade price; Add Price uses it as the value of the new Custom marker.
	 */
	private double trade;

	/**
	 * Cleared by the first setTrade call so the Last Trade marker is added only once per panel.
	 */
	private boolean isFirstTimeTrade=true;

	/**
	 * Read by Add Strikes; only entries with position type 1 produce markers.
	 */
	private ArrayList<WhatIfPositionRecord> positions;

	private WebLabel dateLabel;

	/**
	 * Runs the panel alone in a frame with null positions and data and a trade of 100.01, after
	 * loading settings and starting Util and the message dispatcher, and after installing the look
	 * and feel.
	 */
	public static void main(String[]args) {
		Util.userSettings.loadSettings();
		Util.start();
		Util.messageDispacher.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		MarkersPanel whatIf = new MarkersPanel(null,null, "",100.01);
		ComponentFactory.createFrame("WhatIf",whatIf);
	}
	
	/**
	 * The model gets its columns before the table is built over it, and the data is set before
	 * init lays out the components.
	 */
	public MarkersPanel(ArrayList<WhatIfPositionRecord> positions,ArrayList<WhatIfMarkerRecord>data,String key,double trade) {
		this.positions=positions;
		this.key=key;
		this.trade=trade;

		this.data=data;

		model = new WhatIfMarkerTableModel(key);
		model.setColumns(WhatIfMarkerColumns.columns);

		table = new WhatIfMarkerTable(model,key);
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);

		dateLabel = ComponentFactory.getValueLabel("");
		
		model.setData(data);
		
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		
		WebPanel headerPanel = ComponentFactory.getWebPanel();
		headerPanel.setLayout(new HorizontalFlowLayout());		
		// First header row: title, Greek display toggles and the date label that setDateLabel
		// fills later.
		headerPanel.add(ComponentFactory.getTHLabel("Markers"),Box.createHorizontalStrut(20));
		
		WebToggleButton b1 = new WebToggleButton(DefaultStyles.header_togglebutton,Util.languageUtil.getString("Delta / Theta"));
		WebToggleButton b2 = new WebToggleButton(DefaultStyles.header_togglebutton,Util.languageUtil.getString("All"));
		GroupPane pane = new GroupPane(b1, b2);
		// All starts selected, matching the table's full column set and the 900 width set at the
		// end of init.
		b2.setSelected(true);
		headerPanel.add(ComponentFactory.getSimpleLabel("Greek dislplay"),Box.createHorizontalStrut(5),
				pane,Box.createHorizontalStrut(5),
				ComponentFactory.getTHLabel("Date"),Box.createHorizontalStrut(5),
				dateLabel);
		
		// Delta / Theta hides the gamma, vega and rho columns (mode 1) and narrows the panel to
		// 800.
		b1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				table.setMode(1);
				setPreferredWidth(800);
				revalidate();
			}
		});
		
		// All restores the hidden columns (mode 0) and the 900 width.
		b2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				table.setMode(0);
				setPreferredWidth(900);
				revalidate();
			}
		});
		
		WebPanel HeaderContainer = ComponentFactory.getWebPanel();
		HeaderContainer.setLayout(new VerticalFlowLayout());
		
		HeaderContainer.add(headerPanel,Box.createVerticalStrut(10),new JSeparator(),Box.createVerticalStrut(10));
				WebPanel header = ComponentFactory.getWebPanel();
				header.setLayout(new HorizontalFlowLayout());
					WebButton addSd = new WebButton("Add SD");
					addSd.setStyleId(DefaultStyles.detailsinfobutton);
					WebButton addPrice = new WebButton("Add Price");
					addPrice.setStyleId(DefaultStyles.detailsinfobutton);
					WebButton addStrikes = new WebButton("Add Strikes");
					addStrikes.setStyleId(DefaultStyles.detailsinfobutton);
					ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
					WebButton clear = new WebButton("Clear");
					clear.setIcon(icon);
					clear.setStyleId(DefaultStyles.detailsinfobutton);
					// Second header row holds the action buttons; the trailing 400-pixel strut
					// pads the row width.
					header.add(clear,Box.createHorizontalStrut(5),
						   addSd,Box.createHorizontalStrut(5),
						   addPrice,Box.createHorizontalStrut(5),
						   addStrikes,Box.createHorizontalStrut(5),
						   Box.createHorizontalStrut(400)
						  );
				HeaderContainer.add(header,Box.createVerticalStrut(10),new JSeparator(),Box.createVerticalStrut(10));
				
			WebScrollPane sp = new WebScrollPane();
			sp.setStyleId(DefaultStyles.th_scrollpane);
			sp.setViewportView(table);

		content.add(HeaderContainer,BorderLayout.NORTH);
		content.add(sp,BorderLayout.CENTER);
		
		// 10-pixel struts on all four sides form the panel's margin around the content.
		add(Box.createVerticalStrut(10),BorderLayout.NORTH);
		add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
		add(Box.createHorizontalStrut(10),BorderLayout.WEST);
		add(Box.createHorizontalStrut(10),BorderLayout.EAST);
		add(content,BorderLayout.CENTER);
		
		// Clears all markers only after the user confirms with OK; Cancel or closing the dialog
		// returns before the model is touched or any message is sent.
		clear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int result = WebOptionPane.showConfirmDialog(MarkersPanel.this,"Remove all markers?",
						"Attention",
				        WebOptionPane.OK_CANCEL_OPTION);
				if(result!=WebOptionPane.OK_OPTION)return;
				model.declearData();
				model.fireTableDataChanged();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
			}
		});
		
		// Adds one type 0 Custom marker at the current trade, e.g. a trade of 100.01 gives a row
		// with value 100.01 that can then be edited in the Value column.
		addPrice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WhatIfMarkerRecord rec = new WhatIfMarkerRecord();
				rec.setRecordType(0);
				rec.setOn(true);
				rec.setDescription("Custom");
				rec.setValue(trade);
				model.addData(rec);
				model.fireTableDataChanged();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
			}
		});
		
		// Adds one type 0 Strike marker per position of type 1, using the contract strike as the
		// value. No duplicate check is made, so pressing twice adds each strike twice. The refresh
		// and the message happen once, after the loop.
		addStrikes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for(WhatIfPositionRecord pos:positions) {
					if(pos.getPositionType()==1) {
							WhatIfMarkerRecord rec = new WhatIfMarkerRecord();
							rec.setRecordType(0);
							rec.setOn(true);
							rec.setDescription("Strike");
							rec.setValue(pos.getContract().getStrike());
							model.addData(rec);
					}
				}
				model.fireTableDataChanged();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
			}
		});
		
		// Each click adds a pair of type 1 records, +1 and -1 standard deviation, then refreshes
		// and notifies once.
		addSd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WhatIfMarkerRecord rec = new WhatIfMarkerRecord();
				rec.setRecordType(1);
				rec.setOn(true);
				rec.setDescription("1 Standard Deviation");
				rec.setValue(1);
				model.addData(rec);
				
				rec = new WhatIfMarkerRecord();
				rec.setRecordType(1);
				rec.setOn(true);
				rec.setDescription("-1 Standard Deviation");
				rec.setValue(-1);
				model.addData(rec);				
				model.fireTableDataChanged();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
			}
		});
			
		setPreferredWidth(900);
		revalidate();
	}
	
	/**
	 * Repaints the rows after records are changed elsewhere; posts no update message.
	 */
	public void refresh() {
		model.fireTableDataChanged();
	}
	
	public double getTrade() {
		return trade;
	}

	/**
	 * Stores the price and updates the last-trade record through the model. Only the first call
	 * also adds the Last Trade marker and posts an update message; later calls only refresh the
	 * table.
	 */
	public void setTrade(double trade) {
		this.trade = trade;
		model.updateLastTradeRecord(trade);
		model.fireTableDataChanged();
		
		// The first trade received adds the "Last Trade" marker
		if(isFirstTimeTrade) {
			isFirstTimeTrade=false;
			WhatIfMarkerRecord rec = new WhatIfMarkerRecord();
			rec.setRecordType(2);
			rec.setOn(true);
			rec.setDescription("Last Trade");
			rec.setValue(trade);
			model.addData(rec);
			model.fireTableDataChanged();
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
		}
	}
	
	/**
	 * Writes P&L and greeks into every type 2 record in the data list; the argument order differs
	 * from the setter order, so each setter takes its matching parameter by name. Only refreshes
	 * the table and posts no message.
	 */
	public void updateLastTradeData(double pnl,double delta,double vega,double gamma,double theta,double rho) {
		for(WhatIfMarkerRecord rec:data) {
			if(rec.getRecordType()==2) {	
				rec.setPnl(pnl);
				rec.setDelta(delta);
				rec.setTheta(theta);
				rec.setVega(vega);
				rec.setGamma(gamma);
				rec.setRho(rho);
			}
		}
		model.fireTableDataChanged();
	}

	/**
	 * Sets the label on the event dispatch thread, so callers on other threads can use it.
	 */
	public void setDateLabel(Date d) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> dateLabel.setText(Util.formatter.format(d)));
	}
}
