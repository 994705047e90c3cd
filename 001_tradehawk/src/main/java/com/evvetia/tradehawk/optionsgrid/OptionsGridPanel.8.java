package com.evvetia.tradehawk.optionsgrid;

import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Options grid panel; its MouseHandler drags option legs and spreads between rows of the grid.
public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents
{

	ExpirationsPanel expirationsPanel = new ExpirationsPanel();

    Map<String, GridModel> modelMap = new TreeMap<>();
    Map<String, GridTable> tableMap = new TreeMap<>();
	private ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();

	public class MouseHandler implements MouseListener, MouseMotionListener{
		private Integer row = null;
		private Integer col = null;
		private Integer targetRow = null;
		private Integer targetCol = null;

		private final WeakReference<GridTable> table;
		private final WeakReference<GridModel> tableModel;
		
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			GridTable table;
			GridModel tableModel;
			
			// Either weak reference may have been cleared once the table is gone. In that case the
			// release is ignored.
			if(((table = this.table.get()) == null) || ((tableModel = this.tableModel.get()) == null))
				return;
		
			int viewRowIndex = table.rowAtPoint(e.getPoint());
			targetRow = table.convertRowIndexToModel(viewRowIndex);
			int viewColIndex = table.columnAtPoint(e.getPoint());
			targetCol = table.convertColumnIndexToModel(viewColIndex);
			
			// A null row means no drag source is recorded. Dropping on the source row changes
			// nothing.
			if(this.row == null || targetRow.equals(row))
				return;
			
			// ndxTarget is the column where the drag started and ndx the column where it ended. A
			// move happens only when both are the same column.
			int ndxTarget = this.col;
			int ndx = targetCol;
						
			// Column 20 holds call legs, column 22 put legs, column 21 the whole spread
	        if(ndx == ndxTarget && OptionsGridPanel.this.legs.size() > 0)
	        {
				if(ndxTarget == 20)
				{
					moveSpreadLeg(table, ndx);
				}
				else if(ndxTarget == 22)
				{
					moveSpreadLeg(table, ndx);
				}
	        }

	        // Moving the whole spread needs at least two legs. Single-leg moves above need only
	        // one.
	        if(ndx == ndxTarget && OptionsGridPanel.this.legs.size() > 1)
	        {
				if(ndxTarget == 21)
				{
					moveSpread(table, ndx);
				}
	        }
	        
			this.row = null;
			this.col = null;
			this.targetRow = null;
			this.targetCol = null;
	        
	        table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		public void moveSpread(GridTable table, int ndx)
		{

			OptionPair exportOldValue = (OptionPair) table.getValueAt(row, col);
			boolean isSpreadLegSelected = false;
			
			for(OptionLegRecord leg : OptionsGridPanel.this.legs)
			{
				
				if(leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()))
				{
					if (ndx == 21 && !exportOldValue.getCall().isFake())
					{	
						isSpreadLegSelected = true;
					}
				}
				
				if (leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()))
				{
					if (ndx == 21 && !exportOldValue.getCall().isFake())
					{
						isSpreadLegSelected = true;
					}
				}
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
			
			if(isSpreadLegSelected)
			{
				// diff is the signed number of rows moved in the clicked table. For example, a
				// drag from row 5 to row 8 gives 3, and a drag from row 8 to row 5 gives -3. Every
				// leg is shifted by this same amount.
				int diff = targetRow - row;
				List<OptionLegRecord> newLegs = new ArrayList<OptionLegRecord>();
				Map<String, OptionLegRecord> map = new HashMap<>();
				getTableMapIndexes(map);
				
				boolean isMoveSpreadAllowed = true;
				
				ArrayList<ExpirationPanel> expirationsList = OptionsGridPanel.this.expirationsPanel.getExpirations();
				
				// This pass only validates. It changes no leg, so a single leg that cannot move
				// rejects the whole spread before anything is rebuilt.
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					for(ExpirationPanel ep : expirationsList)
					{
						// A leg whose expiration is shown but not selected blocks the move.
						if(dateFormat.format(ep.getExp()).equals(leg.optionContract.getExpirationString()) && !ep.isSelected())
						{
							isMoveSpreadAllowed = false;
							break;
						}
					}
					
					if(!isMoveSpreadAllowed)
						break;
					
					int legRow = getLegRow(leg, map);
					GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
					
					int fakeRowsCount = getFakeRows(legTable, legRow, legRow + diff, diff);
					boolean allowMovement = checkTargetCell(legTable, diff, legRow, fakeRowsCount);

					if(!allowMovement)
					{
						isMoveSpreadAllowed = false;
						break;
					}
					
					
					if(diff < 0)
					{
						// getFakeRows always returns a non-negative count. Negating it for upward
						// moves makes the fake-row skip extend in the same direction as the move.
						// For example, legRow 10 with diff -3 and one fake row in between gives
						// target index 10 - 3 - 1 = 6.
						fakeRowsCount = -1*fakeRowsCount;
					}
			
					if(legRow > 0 && (legRow + diff + fakeRowsCount >= table.getRowCount() || legRow + diff + fakeRowsCount < 0)	)
					{
						isMoveSpreadAllowed = false;
						break;
					}
					
					// A row of 0 or less means the leg was not found through the combined map, so
					// it is looked up again in its own table.
					if(legRow <= 0)
					{
						Map<String, OptionLegRecord> omap = new HashMap<>();
						getTableMapIndexes(legTable, omap);
						
						legRow = getLegRow(leg, omap);
						
						// getLegRow returns -1 when nothing matches, so this test only skips
						// values below -1.
						if(legRow < -1)
						{
							continue; //Strike not available in the table
						}
						
						if(diff < 0)
						{
							fakeRowsCount = -1*fakeRowsCount;
						}
						
						if(legRow + diff + fakeRowsCount >= legTable.getRowCount() || legRow + diff + fakeRowsCount < 0)
						{
							isMoveSpreadAllowed = false;
							break;
						}
					}
				}
				
				if(!isMoveSpreadAllowed)
				{
					NotificationManager.showNotification("Spread movement not allowed since leg movement out of table rows.");
					return;
				}

				// This is the rebuild pass. It runs only after every leg passed validation.
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					int legRow = getLegRow(leg, map);
					
					if(legRow > 0 && (legRow + diff < table.getRowCount()))
					{
	 					GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
						updateNewIndex(legTable, ndx, diff, newLegs, leg, legRow);
					}
					else
					{
						Map<String, OptionLegRecord> omap = new HashMap<>();
						GridTable legTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
						getTableMapIndexes(legTable, omap);
						
						legRow = getLegRow(leg, omap);
						
						// Legs skipped here are not added to newLegs, so they drop out of the
						// spread when legs is replaced below.
						if(legRow < 0 || (legRow + diff >= legTable.getRowCount()))
						{
							continue; //Strike not available in the table
						}
						
						updateNewIndex(legTable, ndx, diff, newLegs, leg, legRow);
					}
				}
				
				// The list is replaced in place rather than reassigned, because other code in this
				// panel holds the same legs field.
				OptionsGridPanel.this.legs.clear();
				OptionsGridPanel.this.legs.addAll(newLegs);

				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				try
				{
					if(newLegs.size() > 0)
					{

						for(OptionLegRecord optionLegRecord : newLegs)
						{
							boolean isOptionAvailable = false;

							if(optionLegRecord.optionContract != null)
							{
								// An open order or a position on the new symbol marks the leg as
								// closing; otherwise it is opening. Any earlier OPEN or CLOSE
								// suffix is overwritten.
								if(EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(optionLegRecord.optionContract.getSymbol()).size() > 0 ||
										TradePositionActivities.getAccountPositionBySymbol(optionLegRecord.optionContract.getSymbol()) != null )
									isOptionAvailable = true;
							}

							if(optionLegRecord.side.contains("BUY") && isOptionAvailable)
								optionLegRecord.side = "BUY CLOSE";
							else if(optionLegRecord.side.contains("BUY") && !isOptionAvailable)
								optionLegRecord.side = "BUY OPEN";
							if(optionLegRecord.side.contains("SELL") && isOptionAvailable)
								optionLegRecord.side = "SELL CLOSE";
							else if(optionLegRecord.side.contains("SELL") && !isOptionAvailable)
								optionLegRecord.side = "SELL OPEN";
						}
						// The full leg list is sent, not only the legs that moved.
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_DRAG_DROP, mapper.writeValueAsString(OptionsGridPanel.this.legs));
					}
				} catch (JsonProcessingException e1) {
				}

				// Legs can sit in different tables, so every model is refreshed.
				OptionsGridPanel.this.modelMap.values().stream().forEach((m) -> {m.fireTableDataChanged();});
			}
		}

		public void updateNewIndex(GridTable table, int ndx, int diff, List<OptionLegRecord> newLegs, OptionLegRecord leg, int legRow)
		{
			int fakeRowsCount = getFakeRows(table, legRow, legRow + diff, diff);

			OptionPair exportValue = getOptionPair(table, diff,  legRow, fakeRowsCount);

			// The clone leaves optionContract unset; each branch below assigns the target
			// contract. If no branch matches, for example when the side has neither BUY nor SELL
			// or the target is fake, the leg is not added to newLegs.
			OptionLegRecord targetOptionLegRecord = cloneExistingLeg(leg);
			OptionContract targetedOptionContract = null;

			if (ndx == 21 && leg.optionContract.isCall() && leg.side.contains("BUY") && !exportValue.getCall().isFake())
			{
				targetedOptionContract = exportValue.getCall();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);

			}
			else if (ndx == 21 && leg.optionContract.isCall() && leg.side.contains("SELL") && !exportValue.getCall().isFake())
			{
				targetedOptionContract = exportValue.getCall();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
			else if (ndx == 21 && leg.optionContract.isPut() && leg.side.contains("SELL") && !exportValue.getPut().isFake())
			{
				targetedOptionContract = exportValue.getPut();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
			else if (ndx == 21 && leg.optionContract.isPut() && leg.side.contains("BUY") && !exportValue.getPut().isFake())
			{
				targetedOptionContract = exportValue.getPut();
				targetOptionLegRecord.optionContract = targetedOptionContract;
				newLegs.add(targetOptionLegRecord);
			}
		}
		
		private OptionLegRecord cloneExistingLeg(OptionLegRecord leg)
		{
			OptionLegRecord clonedLeg = new OptionLegRecord();
			clonedLeg.ask = leg.ask;
			clonedLeg.bid = leg.bid;
			clonedLeg.equitySymbol = leg.equitySymbol;
			clonedLeg.mid = leg.mid;
			clonedLeg.side = leg.side;
			clonedLeg.size = leg.size;
			clonedLeg.totalContracts = leg.totalContracts;
			clonedLeg.totalSize = leg.totalSize;
			
			return clonedLeg;
		}

		/**
		 * This loop has no bounds check. It relies on checkTargetCell having already succeeded for
		 * the same legRow, diff and fakeRowsCount.
		 */
		public OptionPair getOptionPair(GridTable table, int diff, int legRow, int fakeRowsCount)
		{
			if(diff < 0)
			{
				fakeRowsCount = -1*fakeRowsCount;
			}

			// The sign of fakeRowsCount is flipped here for upward moves, the same way as at the
			// call sites, so callers pass the unsigned count.
			OptionPair op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);

			if (op.getCall().isFake() || op.getPut().isFake())
			{
				// Step further in the move direction until a row without fake contracts is reached
				while(op.getCall().isFake() || op.getPut().isFake())
				{
					if(diff < 0)
					{
						--legRow;
					} else {
						++legRow;
					}

					op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);
				}

				return op;

			} else {

				return op;
			}
		}
		
		/**
		 * Returns false when the target, or the first non-fake row beyond it in the move
		 * direction, falls outside the table.
		 */
		public boolean checkTargetCell(GridTable table, int diff, int legRow, int fakeRowsCount)
		{
			
			if(diff < 0)
			{
				fakeRowsCount = -1*fakeRowsCount;
			}
			
			if(legRow + diff + fakeRowsCount >= 0 && (legRow + diff + fakeRowsCount < table.getRowCount()))
			{
				OptionPair op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);

				if (op.getCall().isFake() || op.getPut().isFake())
				{
					while(op.getCall().isFake() || op.getPut().isFake())
					{

						if(diff < 0)
						{
							--legRow;
						} else {
							++legRow;
						}

						if(legRow + diff + fakeRowsCount < 0 || (legRow + diff + fakeRowsCount >= table.getRowCount()))
						{
							return false;
						}
						
						op = (OptionPair) table.getValueAt(legRow + diff + fakeRowsCount, targetCol);
					}

					return true;

				} else {

					return true;
				}


			} else {
				return false;
			}
		}
		
		// Counts the rows between legRow and the target row that hold a fake call or put
		public int getFakeRows(GridTable table, int legRow, int targetRowIndex, int diff)
		{
			int actualDiff = 0;

			if(diff > 0)
			{
				for(int i = legRow; i < targetRowIndex; ++i)
				{
					OptionPair op = (OptionPair) table.getValueAt(i, targetCol);

					if (op.getCall().isFake() || op.getPut().isFake())
						++actualDiff;
				}
			} else {
				for(int i = legRow; i > targetRowIndex && i >= 0; --i)
				{
					OptionPair op = (OptionPair) table.getValueAt(i, targetCol);

					if (op.getCall().isFake() || op.getPut().isFake())
						++actualDiff;
				}
			}

			return actualDiff;
		}
		
		/**
		 * Keys have the form "row_C_symbol" or "row_P_symbol". Only the first matching row per leg
		 * is recorded.
		 */
		public void getTableMapIndexes(Map<String, OptionLegRecord> map)
		{
			for(OptionLegRecord leg : OptionsGridPanel.this.legs)
			{
				GridTable gridTable = OptionsGridPanel.this.tableMap.get(leg.optionContract.getSymbol());
				
				for(int i = 0; i < gridTable.getModel().getRowCount(); ++i)
				{
					OptionPair matchedPair = (OptionPair) gridTable.getValueAt(i, targetCol);
					
					if(!matchedPair.getCall().isFake() && matchedPair.getCall().getSymbol().equals(leg.optionContract.getSymbol()))
					{
						map.put(i + "_C_" + leg.optionContract.getSymbol(), leg);
						break;
					}
			
					if(!matchedPair.getPut().isFake() && matchedPair.getPut().getSymbol().equals(leg.optionContract.getSymbol()))
					{
						map.put(i + "_P_" + leg.optionContract.getSymbol(), leg);
						break;
					}
				}
			}
		}

		/**
		 * Keys have the form "row_C" or "row_P". A later leg matching the same row and side
		 * replaces the earlier entry.
		 */
		public void getTableMapIndexes(GridTable table, Map<String, OptionLegRecord> map)
		{
			for(int i = 0; i < table.getModel().getRowCount(); ++i)
			{
				OptionPair matchedPair = (OptionPair) table.getValueAt(i, targetCol);
				
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					if(matchedPair.getCall().getSymbol().equals(leg.optionContract.getSymbol()))
						map.put(i + "_C", leg);
					else if(matchedPair.getPut().getSymbol().equals(leg.optionContract.getSymbol()))
						map.put(i + "_P", leg);
				}
			}
		}
		
		// Map keys start with the row index, followed by "_"
		private int getLegRow(OptionLegRecord rowLeg, Map<String, OptionLegRecord> map)
		{
			for(Map.Entry<String, OptionLegRecord> legEntry : map.entrySet())
			{
				if(rowLeg.optionContract.getSymbol().equals(legEntry.getValue().optionContract.getSymbol()))
				{
					return Integer.parseInt(legEntry.getKey().split("_")[0]);
				}
			}
			
			return -1;
		}
		
		public void moveSpreadLeg(GridTable table, int ndx)
		{
			OptionPair exportValue = (OptionPair) table.getValueAt(targetRow, targetCol);
			OptionPair exportOldValue = (OptionPair) table.getValueAt(row, col);

			OptionContract targetedOptionContract = null;
			OptionLegRecord sourceOptionLegRecord = null;
			OptionLegRecord targetOptionLegRecord = null;
			int legIndex = -1;
			
			for(int i = 0; i < OptionsGridPanel.this.legs.size(); ++i)
			{
				OptionLegRecord leg  = OptionsGridPanel.this.legs.get(i);
				
				// If several legs match, the last one in the list wins as the source.
				if(leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()))
				{
					if (ndx == 20 && !exportOldValue.getCall().isFake())
					{
						sourceOptionLegRecord = leg;
						legIndex = i;
					}
				}					
				
				if (leg.optionContract != null && leg.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()))
				{
					if (ndx == 22 && !exportOldValue.getCall().isFake())
					{
						sourceOptionLegRecord = leg;
						legIndex = i;
					}
				}
			}

		 		 	
			if(sourceOptionLegRecord != null)
			{
				if (ndx == 20 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()) && sourceOptionLegRecord.side.contains("BUY") && !exportValue.getCall().isFake())
				{
					targetedOptionContract = exportValue.getCall();
				}
				else if (ndx == 20 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getCall().getSymbol()) && sourceOptionLegRecord.side.contains("SELL") && !exportValue.getCall().isFake())
				{
					targetedOptionContract = exportValue.getCall();
				}
				else if (ndx == 22 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()) && sourceOptionLegRecord.side.contains("SELL") && !exportValue.getPut().isFake())
				{
					targetedOptionContract = exportValue.getPut();
				}
				else if (ndx == 22 && sourceOptionLegRecord.optionContract.getSymbol().equals(exportOldValue.getPut().getSymbol()) && sourceOptionLegRecord.side.contains("BUY") && !exportValue.getPut().isFake())
				{
					targetedOptionContract = exportValue.getPut();
				}
				
				boolean isSameSymbolFound = false;
				
				// Moving onto a strike that is already a leg of the spread is refused, so the
				// spread never holds one symbol twice.
				for(OptionLegRecord leg : OptionsGridPanel.this.legs)
				{
					if(targetedOptionContract != null && leg.optionContract != null && leg.optionContract.getSymbol().equals(targetedOptionContract.getSymbol()))
						isSameSymbolFound = true;
				}
				
				if(isSameSymbolFound)
				{
					NotificationManager.showNotification("Spread leg movement not allowed since leg strike already available in Spread.");
					return;
				}
				
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

				try 
				{
					if(targetedOptionContract != null)
					{
						// The source record itself is modified rather than a copy, so its side and
						// contract change in place.
						targetOptionLegRecord = sourceOptionLegRecord;
						targetOptionLegRecord.optionContract = targetedOptionContract;
						
						boolean isOptionAvailable = false;
						
						if(targetedOptionContract != null)
						{
							if(EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(targetedOptionContract.getSymbol()).size() > 0 ||
									TradePositionActivities.getAccountPositionBySymbol(targetedOptionContract.getSymbol()) != null )
								isOptionAvailable = true;
						}

						if(targetOptionLegRecord.side.contains("BUY") && isOptionAvailable)
							targetOptionLegRecord.side = "BUY CLOSE";
						else if(targetOptionLegRecord.side.contains("BUY") && !isOptionAvailable)
							targetOptionLegRecord.side = "BUY OPEN";
						
						if(targetOptionLegRecord.side.contains("SELL") && isOptionAvailable)
							targetOptionLegRecord.side = "SELL CLOSE";
						else if(targetOptionLegRecord.side.contains("SELL") && !isOptionAvailable)
							targetOptionLegRecord.side = "SELL OPEN";
						
						// Removing and re-inserting at legIndex keeps the order of the legs
						// unchanged.
						OptionsGridPanel.this.legs.remove(legIndex);
						OptionsGridPanel.this.legs.add(legIndex, targetOptionLegRecord);
						
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_DRAG_DROP, mapper.writeValueAsString(OptionsGridPanel.this.legs));
					}
				} catch (JsonProcessingException e1) {
				}
				
				// The tables are refreshed even when no target contract was found.
				OptionsGridPanel.this.modelMap.values().stream().forEach((m) -> {m.fireTableDataChanged();});
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) 
		{
		}

		@Override
		public void mouseMoved(MouseEvent e) 
		{
		}
	}
	
}
