/*
 * Holds the rows of a what-if trade table, each a WhatIfTradeRecord, and turns cell edits into
 * changes to those records. An edit to the stock symbol, expiration, strike or call/put column
 * rebuilds the option symbol from the parts of the row's current symbol plus the edited part. It
 * then looks the new contract up in the shared option series and resets the row's price to that
 * contract's bid/ask midpoint. Every handled edit posts a refresh-trades message carrying the
 * model's key to the message dispatcher, then fires a table event.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.managers.notification.NotificationManager;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WhatIfTradeTableModel extends THModel {
	
	/**
	 * Payload of every refresh-trades message this model posts.
	 */
	String key;
	/**
	 * Source of contracts, quotes and expirations for every symbol edit; updateOptionSeries
	 * replaces it, so later edits read the series passed last.
	 */
	OptionSeries optionSeries;
	
	public WhatIfTradeTableModel(String key, OptionSeries optionSeries) {	
		this.key = key;
		this.optionSeries = optionSeries;
	}
	
	/**
	 * Update the option series since it changes after the model is created
	 * @param optionSeries
	 */
	public void updateOptionSeries(OptionSeries optionSeries){
		this.optionSeries = optionSeries;
	}
	
	
	@Override
	public boolean isCellEditable(int row, int column) {

		// Columns 4 to 8 are editable only on rows that are not original; setValueAt treats them
		// as expiration, strike, call/put, size and price. Every other column is read-only here,
		// column 3 included.
		if (column == 7 || column == 8 || column == 4 || column == 5 || column == 6) {
			if (((WhatIfTradeRecord)data.get(row)).isOriginal()){
				//if the trade is the original the we cannot edit the symbol information or size.
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		//after we edit the value in the table, rebuild the symbol and update the row with the new mid price.
		if (col == 6){
			// Column 6 changes the side: the edited value becomes the contract type, while
			// underlying, stock symbol, expiration and strike come from the row's current symbol.
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			
	        // The parsed expiration is formatted back to yyyy-MM-dd text for the contract
	        // constructor, the same place where the expiration edit passes its value.
	        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");  

			
			OptionContract oc = new OptionContract(Util.getUnderlyingymbol(orderRowData.getSymbol()), Util.getStockSymbol(orderRowData.getSymbol()),f.format(Util.getExpiration(orderRowData.getSymbol())),Util.fDouble(Util.getStrike(orderRowData.getSymbol())),(String) value);
			
			orderRowData.setSymbol(oc.getSymbol());
			
			// The price becomes the rebuilt contract's bid/ask midpoint; a bid of 1.20 and an ask
			// of 1.30 give 1.25.
			orderRowData.setPrice(((optionSeries.getContracts().get(oc.getSymbol()).getAsk() + optionSeries.getContracts().get(oc.getSymbol()).getBid())/2.0)); 
									
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
			// A full data change is fired rather than one cell, since both symbol and price change
			// on the row.
			this.fireTableDataChanged();
			return;
			
		}
		
		if (col == 5){
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			
	        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");  

			
			// Column 5 changes the strike, using the edited text as the strike; the side is kept
			// by mapping the old symbol's call flag to CALL or PUT.
			OptionContract oc = new OptionContract(Util.getUnderlyingymbol(orderRowData.getSymbol()), Util.getStockSymbol(orderRowData.getSymbol()),f.format(Util.getExpiration(orderRowData.getSymbol())),(String) value,(Util.getIsCall(orderRowData.getSymbol())?"CALL":"PUT"));
			
			orderRowData.setSymbol(oc.getSymbol());
			
			orderRowData.setPrice(((optionSeries.getContracts().get(oc.getSymbol()).getAsk() + optionSeries.getContracts().get(oc.getSymbol()).getBid())/2.0)); 
			
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
								
			this.fireTableDataChanged();
			return;
			
		}
		
		if (col == 4){
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			
	        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");  

			
			OptionContract oc = new OptionContract(Util.getUnderlyingymbol(orderRowData.getSymbol()), Util.getStockSymbol(orderRowData.getSymbol()),(String) value,Util.fDouble(Util.getStrike(orderRowData.getSymbol())),(Util.getIsCall(orderRowData.getSymbol())?"CALL":"PUT"));
			
			// When the new expiration lacks the current strike, the row falls back to that
			// expiration's at-the-money contract on the same side.
			if (!optionSeries.getContracts().containsKey(oc.getSymbol())){
				
				NotificationManager.showNotification("The "+Util.fDouble(Util.getStrike(orderRowData.getSymbol()))+" strike does not exist for this expiration.\nThe ATM strike was selected instead.");
				
				if (Util.getIsCall(orderRowData.getSymbol())){
					// The expirations map is keyed by the edited expiration text, a bar, then the
					// underlying symbol.
					oc = new OptionContract(optionSeries.getExpirationsMap().get((String)value+"|"+Util.getUnderlyingymbol(orderRowData.getSymbol())).getAtmOptionPair().getCall().getSymbol());
				} else {
					oc = new OptionContract(optionSeries.getExpirationsMap().get((String)value+"|"+Util.getUnderlyingymbol(orderRowData.getSymbol())).getAtmOptionPair().getPut().getSymbol());
				}
			}
			
			orderRowData.setSymbol(oc.getSymbol());
			
			orderRowData.setPrice(((optionSeries.getContracts().get(oc.getSymbol()).getAsk() + optionSeries.getContracts().get(oc.getSymbol()).getBid())/2.0)); 
			
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
								
			this.fireTableDataChanged();
			return;
			
		}
		
		if (col == 3){
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			
	        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");  

			
			// Column 3 changes the stock symbol, keeping the underlying, expiration, strike and
			// side.
			OptionContract oc = new OptionContract(Util.getUnderlyingymbol(orderRowData.getSymbol()),(String) value,f.format(Util.getExpiration(orderRowData.getSymbol())),Util.fDouble(Util.getStrike(orderRowData.getSymbol())),(Util.getIsCall(orderRowData.getSymbol())?"CALL":"PUT"));
			
			if (!optionSeries.getContracts().containsKey(oc.getSymbol())){
				
				NotificationManager.showNotification("The "+Util.fDouble(Util.getStrike(orderRowData.getSymbol()))+" strike does not exist for this expiration.\nThe first expiration ATM strike was selected instead.");
				
				// The fallback takes whichever expiration the map's values return first, so the
				// pick depends on the map's iteration order.
				Object[] exps = optionSeries.getExpirationsMap().values().toArray(); 
				OptionExpiration exp = (OptionExpiration) exps[0];
				
				if (Util.getIsCall(orderRowData.getSymbol())){
					oc = new OptionContract(exp.getAtmOptionPair().getCall().getSymbol());
				} else {
					oc = new OptionContract(exp.getAtmOptionPair().getPut().getSymbol());
				}
			}
			
			orderRowData.setSymbol(oc.getSymbol());
			
			orderRowData.setPrice(((optionSeries.getContracts().get(oc.getSymbol()).getAsk() + optionSeries.getContracts().get(oc.getSymbol()).getBid())/2.0)); 
			
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
								
			this.fireTableDataChanged();
			return;
			
		}
		
		if (col == 7) {
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			// The value is parsed from its text, so a non-numeric entry throws
			// NumberFormatException before the record changes.
			orderRowData.setSize(Integer.valueOf(value.toString()));
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);

			// Only this cell is redrawn, since the symbol is unchanged.
			this.fireTableCellUpdated(row, col);
			return;
		}
		
		if (col == 8) {
			WhatIfTradeRecord orderRowData = (WhatIfTradeRecord) getData().get(row);
			orderRowData.setPrice(Double.valueOf(value.toString()));
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);

			this.fireTableCellUpdated(row, col);
			return;
		}
		
		// Edits to any other column go to the base model.
		super.setValueAt(value, row, col);
	}

	@Override
	public ArrayList<Object> getData(){
		// The empty list returned for a null backing list isn't stored, so adding to it doesn't
		// change the model; addData creates the real list.
		if (data == null ){
			return new ArrayList<Object>();
		} else {
			return data;
		}
	}
	
   	public void addData(WhatIfTradeRecord rec){
   		
   		if (data == null ){
   			data = new ArrayList<Object>();
   		}
   		data.add(rec);
   		this.fireTableDataChanged();

   	}
   	
   	/**
   	 * Here key is a record key, matched without regard to case, not the model's key. Every
   	 * matching row gets the new symbol and price, and no table event is fired.
   	 */
   	public void updateSymbol(String oldSymbol, String newSymbol, double price, String key) {
		for (Object obj : this.data) {
			WhatIfTradeRecord rec = (WhatIfTradeRecord) obj;
			if (rec.getRecordKey().equalsIgnoreCase(key)){
				rec.setSymbol(newSymbol);
				rec.setPrice(price);
			}
		}
	}
   	
	public void delData(WhatIfTradeRecord rec){
		
		if (data != null){
			int ndx = -1;
			for (int i = 0; i < data.size(); i++){
				// Only the first row whose record key matches without regard to case is removed,
				// and the table is told of a change even when nothing matched.
				if (((WhatIfTradeRecord)data.get(i)).getRecordKey().equalsIgnoreCase(rec.getRecordKey())){
					ndx = i;
					break;
				}	
			}
			if (ndx >= 0){
				data.remove(ndx);
			}
			this.fireTableDataChanged();
		} 
	}  

	/**
	 * Removes the trades the user added (records that are not original), keeping the original
	 * trades, and refreshes the table.
	 */
	public void removeUserTrades() {
		if (data != null) {
			data.removeIf(obj -> !((WhatIfTradeRecord) obj).isOriginal());
		}
		this.fireTableDataChanged();
	}

	/**
	 * The live row list, typed for the table's editors.
	 */
	@Override
	public ArrayList<WhatIfTradeRecord> getRows() {
		return super.getRows();
	}
}
