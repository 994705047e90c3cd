/*
 * Holds a named list of CustomSpreadRow entries and turns them into option legs for one
 * underlying, root and starting expiration. prepareAndGetSpreads loads the option series,
 * refreshes its at-the-money pairs from the current underlying price and finds the starting
 * expiration. For each row it steps forward by the row's expiration offset, takes the at-the-money
 * call or put as reference, then picks a strike by strike count, dollar offset or nearest delta.
 * Each leg's side is then set to open or close against the current account position.
 */
package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.settings.user.customspread.CustomSpreadRow;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomSpread {
	
	private String	 customSpreadName;
	private List<CustomSpreadRow>  customSpreadRows;
	
	public String getCustomSpreadName() {
		return customSpreadName;
	}

	public List<CustomSpreadRow> getCustomSpreadRows() {
		return customSpreadRows;
	}

	public void setCustomSpreadName(String customSpreadName) {
		this.customSpreadName = customSpreadName;
	}

	public void setCustomSpreadRows(List<CustomSpreadRow> customSpreadRows) {
		this.customSpreadRows = customSpreadRows;
	}

	public List<OptionLegRecord> prepareAndGetSpreads(String underlying, 
			                        String root,
			                        String expirationStr
			                        ) {
		
		List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
		
		//remove / as this is the internal option ROOT
		root = root.replace("/", "");
		
		OptionSeries os = Util.loadOptionSeries(underlying);
		os.updateAtm(Util.getPrices(underlying).doubleValue());

		// Zero when no expiration matches, so rows then count from the first expiration in the
		// series.
		int actualExpIndex = getExpirationIndex(os,expirationStr,root);

		for (int i=0;i<this.getCustomSpreadRows().size();i++) {
			
			CustomSpreadRow customSpreadRow = this.getCustomSpreadRows().get(i);

			String callOrPut = customSpreadRow.getType();
			
			// The row's expiration value is an offset among expirations sharing the root, 0
			// meaning the starting one.
			int expIndex = getNextExpirationIndex(actualExpIndex,os, customSpreadRow.getExpiration(), root);
			
			// The at-the-money contract of that expiration gives the reference strike; any type
			// other than PUT uses the call.
			OptionContract oc = os.getExpirations().get(expIndex).getAtmOptionPair().getCall();
			
			if ("PUT".equals(callOrPut))
				oc = os.getExpirations().get(expIndex).getAtmOptionPair().getPut();
			
			OptionLegRecord optionLegRecord = new OptionLegRecord();
			optionLegRecord.size = customSpreadRow.getQuantity();
			
			String derivedExp = os.getExpirations().get(expIndex).getStrExpiration();
			String[] strikeArr = getStrikesArray(root,derivedExp,os);
			
			String strike = Util.fDouble3(oc.getStrike());
			
			int s=0;
			int strikeIndex = 0;
			double dstrike = Double.parseDouble(strike);
			
			// Trace with strikes "", 95, 100, 105, 110 and reference 100: the empty entry and the
			// strikes up to 100 raise s to 3, then 105 is the first above, so s drops to 2 and
			// strikeIndex 2 points at 100. A choice of +1 gives 105, +5 gives 7 which is clamped
			// to 4 (110), and -3 gives -1 which is raised to 1 (95).
			if ("STRIKES".equals(customSpreadRow.getStrikeOption())) {
				
				for (String strikeItem: strikeArr) {
					if (StringUtils.isEmpty(strikeItem)) {
						s++;
						continue;
					}
					double ds = Double.parseDouble(strikeItem);
					if (ds > dstrike) {
						s--;
						strikeIndex = s;
						break;
					} else {
						s++;
					}
				}

				strikeIndex += customSpreadRow.getStikeChoice();
				
				//we now have a +5 or -5 etc.
				int multiplier = 1;
				if (customSpreadRow.getStikeChoice()<0)
					multiplier = -1;
					
				//adjust, so no error will occur
				if (multiplier > 0 && strikeIndex >= strikeArr.length)
					strikeIndex = strikeArr.length - 1;
				if (multiplier < 0 && strikeIndex <= 0)
					strikeIndex = 1;
				
			} else if ("DOLLARS".equals(customSpreadRow.getStrikeOption())) {
				// The reference is shifted by the choice in dollars and the search keeps the
				// highest strike not above that price; strikeIndex starts at the array length so a
				// positive choice past every strike is clamped to the last one. With the strikes
				// above and +7, the target 107 stops at 110 and selects index 3, which is 105.
				dstrike += customSpreadRow.getStikeChoice();
				strikeIndex = strikeArr.length;
				
				for (String strikeItem: strikeArr) {
					if (StringUtils.isEmpty(strikeItem)) {
						s++;
						continue;
					}					double ds = Double.parseDouble(strikeItem);
					if (ds > dstrike) {
						s--;
						strikeIndex = s;
						break;
					} else {
						s++;
					}
				}
				
				//we now have a +5 or -5 etc.
				int multiplier = 1;
				if (customSpreadRow.getStikeChoice()<0)
					multiplier = -1;
					
				//adjust, so no error will occur
				if (multiplier > 0 && strikeIndex >= strikeArr.length)
					strikeIndex = strikeArr.length - 1;
				if (multiplier < 0 && strikeIndex <= 0)
					strikeIndex = 1;				
				
			} else if ("DELTAS".equals(customSpreadRow.getStrikeOption())) {
				
				// Compares the absolute choice to each absolute delta times contract size and
				// keeps the nearest; for a choice of 25 and entries 0, 40, 26, 10 the nearest is
				// 26, and the second loop uses its position, 2, as the strike index.
				String[] deltasArr = getDeltasArray(root,derivedExp,os,callOrPut);
				
				double nearestNumber   = Double.parseDouble(deltasArr[0]);
				double smallestDifference = Math.abs(Math.abs(customSpreadRow.getStikeChoice()) - nearestNumber);
				
				for (int d=1;d<deltasArr.length;d++) {
					double currentNumber = Math.abs(Double.valueOf(deltasArr[d]));
					double currentDifference = Math.abs(Math.abs(customSpreadRow.getStikeChoice()) - currentNumber);
					if (currentDifference < smallestDifference) {
						nearestNumber = currentNumber;
						smallestDifference = currentDifference;
					}
				}

				for (int d=1;d<deltasArr.length;d++) {
					double currentNumber = Double.valueOf(deltasArr[d]);
					if (Math.abs(currentNumber) == nearestNumber) {
						strikeIndex = d;
						break;
					}
				}
			}

			// An empty strike list or an index of 0 falls back to the formatted dstrike, which is
			// the shifted price for DOLLARS and the reference strike otherwise.
			String derviedStrike = ((strikeArr.length>0 && strikeIndex>0) ? strikeArr[strikeIndex] : Util.fDouble3(dstrike));

			if ("BUY".equals(customSpreadRow.getSide())) {
				optionLegRecord.side="BUY OPEN";
			}

			if ("SELL".equals(customSpreadRow.getSide())) {
				optionLegRecord.side="SELL OPEN";
			}
						
			OptionContract newOc = new OptionContract(underlying,root,derivedExp,derviedStrike,callOrPut);
			optionLegRecord.optionContract = newOc;
			
			validateSide(optionLegRecord);
			
			list.add(optionLegRecord);
			
		}
		
		return list;
	}

	/**
	 * Counts only expirations with the given root, starting at expIndex; with roots A, B, A, A, a
	 * start of 0 and an offset of 1 it returns 2. It returns 0 when too few follow.
	 */
	private int getNextExpirationIndex(int expIndex, OptionSeries os, int expirationSize, String root) {
		
		int count=0;
			
		for (int i=expIndex;i<os.getExpirations().size();i++) {
			OptionExpiration oex = os.getExpirations().get(i);
			if (oex.getRoot().equals(root)) {
				if (count == expirationSize)
					return i;
				
				count++;
			}
		}
		
		return 0;
	}

	/**
	 * Matches the expiration date formatted as yyMMdd and the root exactly; the first match wins
	 * and 0 comes back when none match.
	 */
	private int getExpirationIndex(OptionSeries os,String expirationStr, String root) {
		
		DateFormat df = new SimpleDateFormat("yyMMdd");
		
		for (int i=0;i<os.getExpirations().size();i++) {
			OptionExpiration oex = os.getExpirations().get(i);
			if (df.format(oex.getDateExpiration()).equals(expirationStr) && oex.getRoot().equals(root)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A missing position counts as quantity 0. Option buys become BUY OPEN when flat or long and
	 * BUY CLOSE when short; option sells become SELL OPEN when flat or short and SELL CLOSE when
	 * long. Equity buys become BUY or BUY COVER, and equity sells become SELL SHORT when flat or
	 * short and SELL when long.
	 */
	private void validateSide(OptionLegRecord leg) {
		TradeHawkPosition pos = null;
		if (leg.optionContract!=null)
			pos = Util.positionManager.getAccountPositionBySymbol(leg.optionContract.getSymbol());
		else
			pos = Util.positionManager.getAccountPositionBySymbol(leg.equitySymbol);
		
		double qty = 0;
		if (pos!=null)
			qty = pos.getPosition().getQuantity();
		
		if (leg.optionContract!=null) {
			if (leg.side.contains("BUY")) {
				if (qty>=0) 
					leg.side = "BUY OPEN";
				else 
					leg.side = "BUY CLOSE";
			} else {
				if (qty<=0) 
					leg.side = "SELL OPEN";
				else 
					leg.side = "SELL CLOSE";
			}
		} else {
			if (leg.side.contains("BUY")) {
				if (qty>=0) 
					leg.side = "BUY";
				else 
					leg.side = "BUY COVER";
			} else {
				if (qty<=0) 
					leg.side = "SELL SHORT";
				else 
					leg.side = "SELL";
			}		
		}
	}

	
	
	/**
	 * Each matching expiration adds a "0" placeholder, then one delta times contract size for each
	 * pair whose contract of the chosen type is real; a type other than CALL or PUT adds only
	 * placeholders. Expiration and root compare ignoring case.
	 */
	public String[] getDeltasArray(String root, String expStr,OptionSeries optionseries, String callOrPut) {
		if (optionseries==null)
			return new String[0];

		ArrayList<String> tmp =new ArrayList<String>();
		String[] type=null;
		
		for (OptionExpiration exp:optionseries.getExpirations()) {
			
			if (exp.getStrExpiration().equalsIgnoreCase(expStr) && 
				exp.getRoot().equalsIgnoreCase(root)) {
				tmp.add("0");
				for (OptionPair op:exp.getExpiration()) {
					
					if ("CALL".equals(callOrPut)) {
						if (op.getCall().isFake())
							continue;

						tmp.add(Util.fDouble(op.getCall().getDelta()*op.getCall().getContractSize()));
					} else if ("PUT".equals(callOrPut)) {

						if (op.getPut().isFake())
							continue;
						

						tmp.add(Util.fDouble(op.getPut().getDelta()*op.getPut().getContractSize()));
					}
					
				}
			}
		}
		type=new String[tmp.size()];
		type = tmp.toArray(type);
		return type;
	}

	/**
	 * Each matching expiration adds an empty placeholder, then the three-decimal strike of every
	 * pair whose call is real; the searches in prepareAndGetSpreads skip empty entries and treat
	 * index 0 as not found.
	 */
	public String[] getStrikesArray(String root, String expStr,OptionSeries optionseries)
	{
		if (optionseries==null)
			return new String[0];
		ArrayList<String> tmp =new ArrayList<String>();
		String[] type=null;
		
		for (OptionExpiration exp:optionseries.getExpirations())
		{
			
			if (exp.getStrExpiration().equalsIgnoreCase(expStr) && 
				exp.getRoot().equalsIgnoreCase(root))
			{
				tmp.add("");
				for (OptionPair op:exp.getExpiration())
				{
						if (op.getCall().isFake())
							continue;

						tmp.add(Util.fDouble3(op.getStrike()));
				}
			}
		}
		type=new String[tmp.size()];
		type = tmp.toArray(type);
		return type;
	}
	
	/**
	 * Copies the root's expiration strings into an array in the list's iteration order; a null
	 * series gives an empty array.
	 */
	public String[] getExpirationsArray(String root, OptionSeries optionseries)
	{

		if (optionseries==null)
			return new String[0];
		String[] type = new String[optionseries.getExpirationsForRoot().get(root).size()];
		int i=0;
		for (String exp:optionseries.getExpirationsForRoot().get(root))
		{
			type[i]=exp;
			i++;
		}

		return type;
	}	
}
