/*
 * Builds the spread context menus of an option grid and turns a chosen entry into either a
 * dispatcher message or a list of order legs. Each menu method adds labelled items that pair a
 * MessageDispacherMessageType with the clicked OptionPair and its grid column ndx, where ndx below
 * 21 selects the pair's call and above 21 its put. Overloads without a panel serialize that
 * contract to JSON and queue it on Util.messageDispacher. Overloads with an OptionSeries and a
 * GroupPositionPanel go through sendCallOrPutCreateSpreadMessage, which picks a leg builder by
 * message type. The builders find neighbouring strikes and expirations in arrays from
 * getStrikesArray and getExpirationsArray, then append OptionLegRecord entries to a caller-owned
 * list that is handed to GroupPositionPanel.updateSpreadLegs.
 */
package com.evvetia.tradehawk.util;

import com.alee.laf.menu.WebMenuItem;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettings;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.whatif.positiontab.GroupPositionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Has only static methods and no fields, so each call works from its arguments plus the static
 * Util settings, the dispatcher and the account lookups.
 */
public class SpreadMenuUtil {

	/**
	 * Fills spreadMenu with the call-side two-leg strategies, grouped between separators:
	 * verticals, calendars and diagonals, ratio spreads, straddles and synthetics, and the covered
	 * call. Every item uses the panel overload of createMenuItem, so a click builds legs against
	 * optionseries and passes them to groupPositionPanel instead of queuing a message. Items
	 * appear in the order they are added, so reordering these calls reorders the menu.
	 */
	public static void createCall2LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
			, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
    ) {

		createMenuItem(op, ndx, spreadMenu, "Long Call (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Call (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL, optionseries, groupPositionPanel);

		// Separators only group the items visually; the message type alone decides what each click
		// builds.
		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Long Calendar (Time Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Calendar (Time Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME, optionseries, groupPositionPanel);

		createMenuItem(op, ndx, spreadMenu, "Long Diagonal w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Diagonal w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Front Spread (Ratio Vertical)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Back Spread (Ratio Volatility)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());

        // Straddles and synthetic combos are routed to createCallorPutStraddleSpreadRows, which
        // pairs the clicked contract with the opposite option type in the same expiration.
        createMenuItem(op, ndx, spreadMenu, "Long Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE, optionseries, groupPositionPanel);

        createMenuItem(op, ndx, spreadMenu, "Synthetic Long Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Synthetic Short Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());
		
		// The covered call is routed to createCallorPutCoveredProtectiveSpreadRows, which gives a
		// SELL OPEN option leg followed by a 100-share equity leg.
		createMenuItem(op, ndx, spreadMenu, "Covered Call", MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL, optionseries, groupPositionPanel);
		
	}

	/**
	 * Has the same entries and grouping as the panel overload, but each item goes through the
	 * message-sending createMenuItem. A click therefore only queues the serialized contract on the
	 * dispatcher and builds no legs. Keep both overloads in step when adding or renaming a
	 * strategy.
	 */
	public static void createCall2LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu) {

		createMenuItem(op, ndx, spreadMenu, "Long Call (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL);
		createMenuItem(op, ndx, spreadMenu, "Short Call (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Long Calendar (Time Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME);
		createMenuItem(op, ndx, spreadMenu, "Short Calendar (Time Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME);

		createMenuItem(op, ndx, spreadMenu, "Long Diagonal w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL);
		createMenuItem(op, ndx, spreadMenu, "Short Diagonal w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Front Spread (Ratio Vertical)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL);
		createMenuItem(op, ndx, spreadMenu, "Back Spread (Ratio Volatility)", MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL);

		spreadMenu.add(new JSeparator());

        createMenuItem(op, ndx, spreadMenu, "Long Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE);
		createMenuItem(op, ndx, spreadMenu, "Short Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE);

        createMenuItem(op, ndx, spreadMenu, "Synthetic Long Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO);
		createMenuItem(op, ndx, spreadMenu, "Synthetic Short Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO);

		spreadMenu.add(new JSeparator());
		
		createMenuItem(op, ndx, spreadMenu, "Covered Call", MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL);
		
	}

	/**
	 * Adds one item labelled itemDescription. A click calls sendCreateSpreadMessage with the op,
	 * ndx and message type captured when the item was built, so nothing is serialized until the
	 * user clicks.
	 */
	public static void createMenuItem(final OptionPair op, final int ndx, JMenu spreadMenu, String itemDescription
			, final MessageDispacherMessageType messageDispacherMessageType
    ) {

		WebMenuItem item = new WebMenuItem(itemDescription);

		// The anonymous listener can read op, ndx and messageDispacherMessageType because they are
		// final parameters. Their values are fixed when the item is built and read at click time.
		item.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e) {
				SpreadMenuUtil.sendCreateSpreadMessage(op, ndx, messageDispacherMessageType);
			}
		});

		spreadMenu.add(item);

	}
	
	//builds the spread legs and hands them to the group position panel
	public static void createMenuItem(final OptionPair op, final int ndx, JMenu spreadMenu, String itemDescription
			, final MessageDispacherMessageType messageDispacherMessageType, final OptionSeries optionseries
			, final GroupPositionPanel groupPositionPanel
    ) {

		// This item also captures optionseries and groupPositionPanel. The panel is dereferenced
		// directly on click. A null optionseries makes getStrikesArray and getExpirationsArray
		// return empty arrays to the builders.
		WebMenuItem item = new WebMenuItem(itemDescription);

		item.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e) {

				// A new list is made on every click, so legs from an earlier click never carry
				// over. The builder appends to it in leg order, and this same list object is then
				// handed to the panel.
				List<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();	
				SpreadMenuUtil.sendCallOrPutCreateSpreadMessage(op, ndx, messageDispacherMessageType, legs, optionseries);

				// Runs only after sendCallOrPutCreateSpreadMessage returns, so the panel gets the
				// complete set of legs. An exception thrown by a builder leaves actionPerformed
				// before this call is reached.
				groupPositionPanel.updateSpreadLegs(legs);
				
			}
		});

		spreadMenu.add(item);

	}

	/**
	 * Serializes the call or the put of op, chosen by ndx, to JSON with Jackson and queues it on
	 * Util.messageDispacher under the given type. For ndx exactly 21 neither branch runs and
	 * nothing is queued. Any exception, including a JsonProcessingException from
	 * writeValueAsString, is printed and swallowed, so the caller gets no sign of failure.
	 */
	public static void sendCreateSpreadMessage(OptionPair op, int ndx
			, MessageDispacherMessageType messageDispacherMessageType
    ) {

		try {

			// A new ObjectMapper is built on each call and used only for writeValueAsString below.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

			String data = "";
	    	OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
			// Column 21 splits the grid in two. Below 21 op.getCall() is serialized, above 21
			// op.getPut(), and at exactly 21 data stays the empty string.
			if (ndx < 21) { //It's a Call
	            data = mapper.writeValueAsString(op.getCall());
	        } else {
		    	OptionGridSettings putGridSettings = Util.userSettings.optionGridSettings;
				if (ndx > 21) { //It's a Put
	                data = mapper.writeValueAsString(op.getPut());
	            }
	        }
	        
	    	OptionGridSettings addGridSettings = Util.userSettings.optionGridSettings;
	    	// The ndx test is repeated so a message is added only when a contract was serialized.
	    	// For example ndx 5 queues the call's JSON, ndx 30 the put's, and ndx 21 nothing.
	    	if (ndx < 21) { //It's a Call 
				Util.messageDispacher.addMessage(messageDispacherMessageType, data);
	        } else {
		    	OptionGridSettings addGridSettingsCheck = Util.userSettings.optionGridSettings;
				if (ndx > 21) { //It's a Put 
					Util.messageDispacher.addMessage(messageDispacherMessageType, data);
				}
		    }
	            
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Picks the contract from op by ndx the same way sendCreateSpreadMessage does, then hands it
	 * to one leg builder chosen by message type. Nothing is queued on the dispatcher here. The
	 * builders fill legs in place, so the caller owns the list and reads the result after this
	 * returns. Types that match none of the listed groups go to createCallorPutSpreadRows.
	 */
	public static void sendCallOrPutCreateSpreadMessage(OptionPair op, int ndx
			, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
			, OptionSeries optionseries
    	) {

		// For ndx 21 neither branch assigns, so optionContract stays null and is passed to the
		// chosen builder as null.
		OptionContract optionContract = null;
    	OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
        if (ndx < 21) { //It's a Call
        	optionContract = op.getCall();
        } else {
	    	OptionGridSettings putGridSettings = Util.userSettings.optionGridSettings;
			if (ndx > 21) { //It's a Put	
		    	optionContract = op.getPut();
            }
        }

        // Straddles, strangles and both synthetic combos share one builder because each is two
        // legs in one expiration with opposite option types.
        if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE) ) {
        	createCallorPutStraddleSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT)) {
        	createCallorPutCoveredProtectiveSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY)) {
        	createCallorPut3LegsSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR) {
        	createCollar3LegsSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS) ) {
        	// Call condors and put condors reach the same builder from two branches.
        	// create4LegsSpreadRows itself steps strikes upward for the call variants and downward
        	// for the put variants.
        	create4LegsSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS)) {
        	create4LegsSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else if ( (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS) 
        		||	(messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR)
        		|| (messageDispacherMessageType == MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR) ) {
        	// The iron types go to the mixed builder, which for these four types makes two PUT
        	// legs followed by two CALL legs, whatever the clicked contract's own type.
        	create4MixedLegsSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        } else {
        	// Everything else lands here, including verticals, calendars, diagonals and ratio
        	// spreads. A type that no branch in that builder recognizes still yields two legs, but
        	// their side is left unset.
        	createCallorPutSpreadRows(optionContract, messageDispacherMessageType, legs, optionseries);
        }

	}

	/**
	 * Builds iron butterfly and iron condor legs in the order put, put, call, call. Each helper
	 * after the first takes its strike from the leg before it. Example with strikes 90, 95, 100,
	 * 105, 110 and c at 95: an iron condor gives puts at 95 and 100 and calls at 105 and 110,
	 * while an iron butterfly repeats 100 for its first call, giving 95, 100, 100, 105.
	 */
	public static void create4MixedLegsSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {
		
		// One formatter is shared by the four helpers, so every leg's expiration string has the
		// yyyy-MM-dd form that getStrikesArray compares, case-insensitively, with each
		// expiration's date string.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		OptionLegRecord rec = createFirstOptionLegRecord(c, messageDispacherMessageType, df, optionseries);
        legs.add(rec);
        
		rec = createSecondOptionLegRecord(c, messageDispacherMessageType, df, optionseries);
        legs.add(rec);

        // rec still holds the second leg here, so the third leg starts from the second leg's
        // strike. The fourth call likewise starts from the third leg's strike.
        rec = createThirdOptionLegRecord(c, messageDispacherMessageType, df, rec.optionContract.getStrike(), optionseries);
        legs.add(rec);

        rec = createFourthOptionLegRecord(c, messageDispacherMessageType, df, rec.optionContract.getStrike(), optionseries);
        legs.add(rec);

	}

	/**
	 * Returns the first leg: a contract at c's own strike and expiration, typed PUT for the four
	 * iron types and given the empty type string for any other type. Its side is BUY OPEN for the
	 * short iron butterfly and MSG_GRID_SPREAD_IRON_CONDOR, and SELL OPEN for the two long
	 * variants. For any other type the side stays unset. Size is 1.
	 */
	public static OptionLegRecord createFirstOptionLegRecord(OptionContract c
	    		, MessageDispacherMessageType messageDispacherMessageType, DateFormat df, OptionSeries optionseries
	) {

		String expStr = df.format(c.getExpirationDate());
    	double strike = c.getStrike(); 
        String callOrPutStr = "";

		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType) ) {
			
	    	callOrPutStr = "PUT";
	    	
    	}
		
		// The strike is passed on as String.valueOf of a double, so 95.0 becomes the text "95.0".
		OptionContract optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);

		OptionLegRecord rec = new OptionLegRecord();
		rec.size = 1; //To compute

		rec.optionContract = optionContract;
		boolean isOptionAvailable = false;

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) 
				rec.side = "BUY OPEN"; 
			else
				rec.side = "BUY CLOSE"; 
		}
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		}

		return rec;

	}

	/**
	 * Returns the second leg: for the four iron types, a PUT one strike above c in c's expiration.
	 * Its side is the opposite of the first leg's: SELL OPEN for the short variants and BUY OPEN
	 * for the long ones.
	 */
	public static OptionLegRecord createSecondOptionLegRecord(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, DateFormat df, OptionSeries optionseries
    ) {
		
		OptionLegRecord rec = new OptionLegRecord();
		String expStr = df.format(c.getExpirationDate());
		String callOrPutStr = "";
    	double strike = c.getStrike(); 

		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) {
			
	    	callOrPutStr = "PUT"; //FIRST A PUT FOR IRON BUTTERFLY AND IRON CONDOR
	    	
    	}

		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)) {

			// The strike list is looked up by the root derived from c's symbol and by this leg's
			// expiration string. Index 0 of that array is the empty placeholder, so the search
			// skips empty entries before parsing.
			String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);

			int strikeIndex = 0;

			// A strike matches only by exact double equality with the parsed text. If c's strike
			// is not in the list, strikeIndex stays 0 and the step below lands on the first real
			// strike at index 1.
			for (int i = 0; i < strikesArr.length; i++) {
				if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
					strikeIndex = i;
					break;
				}
			}

			// Steps one strike up. With ["", "90", "95", "100"] and strike 95 (index 2) the result
			// is 100. At the last entry (index 3) there is no higher neighbour, so the strike
			// stays 100. An empty neighbour becomes 0.0.
			strike = (strikeIndex+1 < strikesArr.length) ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);

		}

		OptionContract optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		rec.size = 1;
		rec.optionContract = optionContract;
		boolean isOptionAvailable = false;

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) 
				rec.side = "SELL OPEN"; 
			else
				rec.side = "SELL CLOSE"; 
		}
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		}

		return rec;

	}

	/**
	 * Returns the third leg, a CALL for the four iron types, with the same side as the second leg.
	 * strike arrives as the second leg's strike. Iron condors step one strike above it, while iron
	 * butterflies keep it, so a butterfly's second and third legs share one strike.
	 */
	public static OptionLegRecord createThirdOptionLegRecord(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, DateFormat df, double strike, OptionSeries optionseries
    ) {
		
		OptionLegRecord rec = new OptionLegRecord();
		String expStr = df.format(c.getExpirationDate());
		String callOrPutStr = "";

		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) {
			
	    	callOrPutStr = "CALL"; //THEN A CALL FOR IRON BUTTERFLY AND IRON CONDOR
	    	
    	}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) ) { //take the next strike

			String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);

			int strikeIndex = 0;

			for (int i = 0; i < strikesArr.length; i++) {
				if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
					strikeIndex = i;
					break;
				}
			}

			strike = (strikeIndex+1 < strikesArr.length) ?
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);

		}
		
		OptionContract optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		rec.size = 1;
		rec.optionContract = optionContract;
		boolean isOptionAvailable = false;

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) 
				rec.side = "SELL OPEN"; 
			else
				rec.side = "SELL CLOSE"; 
		}
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		}

		return rec;

	}
	
	/**
	 * Returns the fourth leg, a CALL one strike above the third leg's strike for all four iron
	 * types. Its side matches the first leg's: BUY OPEN for the short variants and SELL OPEN for
	 * the long ones. The two outer legs are thus traded opposite to the two inner legs.
	 */
	public static OptionLegRecord createFourthOptionLegRecord(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, DateFormat df, double strike, OptionSeries optionseries
    ) {
		
		OptionLegRecord rec = new OptionLegRecord();
		String expStr = df.format(c.getExpirationDate());
		String callOrPutStr = "";

		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) {
			
	    	callOrPutStr = "CALL"; //THEN A CALL FOR IRON BUTTERFLY AND IRON CONDOR
	    	
    	}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType)) ) { //take the next strike

			String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);

			int strikeIndex = 0;

			for (int i = 0; i < strikesArr.length; i++) 
				if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
					strikeIndex = i;
					break;
				}
			
			strike = strikeIndex+1 < strikesArr.length ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);

		}

		OptionContract optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		rec.size = 1;
		rec.optionContract = optionContract;
		boolean isOptionAvailable = false;

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) 
				rec.side = "BUY OPEN"; 
			else
				rec.side = "BUY CLOSE"; 
		}
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		}

		return rec;

	}

	/**
	 * Builds a four-leg condor from c by walking the strike list one step per leg, upward for the
	 * call variants and downward for the put variants. The first and fourth legs are bought for
	 * long condors and sold for short ones, and the inner legs go the other way; all legs have
	 * size 1. Example with strikes 90 to 110 in steps of 5: calls clicked at 95 give 95, 100, 105,
	 * 110, and puts clicked at 105 give 105, 100, 95, 90.
	 */
	public static void create4LegsSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {
		
		//First leg
		OptionLegRecord rec = new OptionLegRecord();
		
		boolean isOptionAvailable = false;

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		} 

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType) ) { 
			
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 

		}

		rec.size = 1; //To compute
		
		// The first leg holds c itself, which is the object returned by op.getCall() or
		// op.getPut(), not a new contract.
		rec.optionContract = c;
        legs.add(rec);

		//2nd leg
		rec = new OptionLegRecord();
		
		isOptionAvailable = false;

		rec.size = 1;
		
		int strikeIndex = 0;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(c.getExpirationDate());
		
		// callOrPutStr starts as CALL and is set again by the branches below. For a type outside
		// the four condors no branch runs, so it stays CALL and the strike stays c's.
		String callOrPutStr = "CALL";

    	double strike = c.getStrike(); 
    	
    	// The strike list is fetched once and reused for the second, third and fourth legs, which
    	// all share c's expiration.
    	String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType)) ) { //take after ATM (next possible)
		
			callOrPutStr = "CALL";
			strike = strikeIndex+1 < strikesArr.length ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);
		} else if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType)) ) { //take before ATM (next possible)
			
			callOrPutStr = "PUT";
			// Steps one strike down. With ["", "90", "95", "100"] and strike 95 (index 2) the
			// result is 90. At index 1 the lower neighbour is the empty placeholder, which becomes
			// 0.0.
			strike = strikeIndex > 0 ? 
					("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		}
		
		OptionContract optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		// The inner legs take the side opposite to the first leg: BUY OPEN for short condors and
		// SELL OPEN for long ones.
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		} 

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType) ) { 
			
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 

		}
		
		rec.optionContract = optionContract;
        legs.add(rec);

		//3rd leg
		rec = new OptionLegRecord();

		isOptionAvailable = false;

		rec.size = 1;

		// strikeIndex is not reset between legs. When the previous leg's strike is found, its
		// index replaces the old value. When it is not found, for example after a 0.0 from the
		// placeholder, the earlier index is kept.
		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType)) ) { //take after ATM (next possible)
		
			callOrPutStr = "CALL";
			strike = strikeIndex+1 < strikesArr.length ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);
		} else if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType)) ) { //take before ATM (next possible)
			
			callOrPutStr = "PUT";
			strike = strikeIndex > 0 ? 
					("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		}
		
		optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		} 

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType) ) { 
			
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 

		}
		
		rec.optionContract = optionContract;
        legs.add(rec);

		//4th leg
		rec = new OptionLegRecord();
		
		isOptionAvailable = false;

		rec.size = 1;

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType)) ) { //take after ATM (next possible)
		
			callOrPutStr = "CALL";
			strike = strikeIndex+1 < strikesArr.length ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);
		} else if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType)) ) { //take before ATM (next possible)
			
			callOrPutStr = "PUT";
			strike = strikeIndex > 0 ? 
					("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		}
		
		optionContract = new OptionContract(c.getUnderlying(), c.getRoot(), expStr, String.valueOf(strike), callOrPutStr);
		
		// The fourth leg mirrors the first, so a long condor buys both outer strikes and sells the
		// two middle ones.
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		} 

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS.equals(messageDispacherMessageType))
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS.equals(messageDispacherMessageType) ) { 
			
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 

		}

		rec.optionContract = optionContract;
        legs.add(rec);

	}

	/**
	 * Builds a collar as three legs: 100 shares bought, a call at c's strike sold, and a put one
	 * strike lower bought. The collar ignores c's own call/put type.
	 */
	public static void createCollar3LegsSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {

		//First leg, buy equity, round lot
		OptionLegRecord recLeg = new OptionLegRecord();
		
		// The equity leg is sized in shares, 100 here, while the option legs below have size 1. It
		// carries equitySymbol instead of an optionContract.
		recLeg.size = 100;
		
		boolean isOptionAvailable = false;
		
		if (!isOptionAvailable) recLeg.side = "BUY"; else recLeg.side = "BUY COVER";
		recLeg.equitySymbol = c.getUnderlying();

        legs.add(recLeg);

        //Second leg
		OptionLegRecord rec = new OptionLegRecord();
		
		rec.size = 1;

		isOptionAvailable = false;
		int strikeIndex = 0;
    	double strike = c.getStrike(); 

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(c.getExpirationDate());

		String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);
		
		OptionContract optionContract = new OptionContract(c.getUnderlying()
				, c.getRoot(), expStr, String.valueOf(strike), "CALL");

		if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		rec.optionContract = optionContract;
        legs.add(rec);

		//Third leg
		rec = new OptionLegRecord();

		isOptionAvailable = false;

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		// Steps one strike down only from index 2 upward. With ["", "90", "95", "100"] and c at 95
		// (index 2) the put is at 90. With c at 90 (index 1) the put keeps 90, so at the lowest
		// strike the call and the put share one strike.
		strike = strikeIndex > 1 ? 
				("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		optionContract = new OptionContract(c.getUnderlying()
				, c.getRoot(), expStr, String.valueOf(strike), "PUT");

		rec.size = 1;
		
		if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 

		rec.optionContract = optionContract;
		rec.size = 1; //To compute
        legs.add(rec);

	}

	/**
	 * Builds a three-leg butterfly of c's own type in c's expiration: c at size 1, the next strike
	 * up at size 2, and the strike after that at size 1. Long butterflies buy the outer legs and
	 * sell the middle; short ones do the reverse. Example with strikes 95, 100, 105 and c at 95:
	 * 1×95, 2×100, 1×105. Only the third leg checks the account, and can switch to the CLOSE side.
	 */
	public static void createCallorPut3LegsSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {

		//First leg
		OptionLegRecord rec = new OptionLegRecord();
		
		boolean isOptionAvailable = false;

		if (MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		} 

		if (MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY.equals(messageDispacherMessageType)) { 
			
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 

		}

		rec.size = 1; //To compute
		
		rec.optionContract = c;
        legs.add(rec);

    	// These come from the first record, which holds c itself, so they equal c's strike and
    	// symbol.
    	double strike = rec.optionContract.getStrike(); 

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(c.getExpirationDate());

		String[] strikesArr = getStrikesArray(Util.getStockSymbol(rec.optionContract.getSymbol())
				, expStr, optionseries);

		//2nd leg
		rec = new OptionLegRecord();
		
		isOptionAvailable = false;

		int strikeIndex = 0;

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		// If c is the highest strike, the middle leg keeps c's strike and so does the third leg,
		// giving three legs at one strike.
		strike = strikeIndex+1 < strikesArr.length ? 
				("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		OptionContract optionContract = new OptionContract(c.getUnderlying()
				, c.getRoot(), expStr, String.valueOf(strike), c.isCall() ? "CALL" : "PUT");

		rec.size = 2;
		
		if (MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		} 

		if (MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY.equals(messageDispacherMessageType)) { 
			
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 

		}
		
		rec.optionContract = optionContract;
        legs.add(rec);

		//3rd leg
		strike = rec.optionContract.getStrike(); 

		rec = new OptionLegRecord();
		
		isOptionAvailable = false;

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}

		strike = strikeIndex+1 < strikesArr.length ? 
				("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);
		
		optionContract = new OptionContract(c.getUnderlying()
				, c.getRoot(), expStr, String.valueOf(strike), c.isCall() ? "CALL" : "PUT");

		rec.size = 1; //To compute
		
		// The third leg switches to the CLOSE side when the account has at least rec.size open
		// orders for this contract's symbol or holds a position in it.
		if ( optionContract != null && ( (EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(optionContract.getSymbol()).size() >= rec.size)
				|| TradePositionActivities.getAccountPositionBySymbol(optionContract.getSymbol()) != null ) ) isOptionAvailable = true;
		
		if (MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		} 

		if (MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY.equals(messageDispacherMessageType)) { 
			
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 

		}

		rec.optionContract = optionContract;
        legs.add(rec);

	}

	/**
	 * Builds a covered call or protective put as two legs. The first is c itself at size 1: SELL
	 * OPEN for a covered call, BUY OPEN for a protective put. The second is 100 shares of c's
	 * underlying. No side is set on the equity leg here.
	 */
	public static void createCallorPutCoveredProtectiveSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {

		OptionLegRecord rec = new OptionLegRecord(); //First leg, sell covered or buy protective		
		boolean isOptionAvailable = false;

		if (MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE"; 
		} 
		if (MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE"; 
		} 

		rec.size = 1; //To compute		
		rec.optionContract = c;
        legs.add(rec);

		isOptionAvailable = false;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(rec.optionContract.getExpirationDate());

		// The equity leg carries equitySymbol and a share count instead of an optionContract, like
		// the first leg of the collar.
		OptionLegRecord recLeg = new OptionLegRecord(); //Second leg, equity for covered or protective
		recLeg.size = 100;	
		recLeg.equitySymbol = c.getUnderlying();
        legs.add(recLeg);
		
	}

	/**
	 * Builds two-leg verticals, calendars, diagonals and ratio spreads. The first leg is c at size
	 * 1. The second keeps c's call or put type, takes the opposite side, and differs from c in
	 * expiration, strike, or both. Calendars move one expiration later at the same strike,
	 * verticals and ratios move one strike, and diagonals do both, looking up the strike in the
	 * later expiration. Ratio spreads give the second leg size 2.
	 */
	public static void createCallorPutSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {

		//First leg
		boolean isOptionAvailable = false;
		OptionLegRecord rec = new OptionLegRecord();
		
		// These eight types open by buying c; the eight in the else-if open by selling it. A type
		// in neither list leaves the first leg's side unset.
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE";
		} else if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) {
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE";
		}

		rec.size = 1; //To compute
		
		rec.optionContract = c;
        legs.add(rec);

		//Second leg
		isOptionAvailable = false;
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(rec.optionContract.getExpirationDate());
		
		OptionLegRecord recLeg = new OptionLegRecord();
		
		// Calendar and diagonal types replace expStr with the next expiration, so the strike
		// search further down reads that later expiration's strike list.
		if ((MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME.equals(
				messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL.equals(
						messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL.equals(
						messageDispacherMessageType))) { //take the next expiration

			String[] expirationArr = getExpirationsArray(Util.getStockSymbol(rec.optionContract.getSymbol()), optionseries);

			int exprIndex = 0;

			for (int i = 0; i < expirationArr.length; i++) 
				if ((expStr.equals(expirationArr[i]))) {
					exprIndex = i;
					break;
				}
			
			// Example with expirations [A, B, C] and c in A: the second leg uses B. From C it
			// stays at C. If expStr matches none of them, exprIndex stays 0 and B is used.
			expStr = exprIndex+1 < expirationArr.length ? 
							expirationArr[exprIndex+1] :
							expirationArr[exprIndex];
		}
		
		// Calendars keep this strike unchanged because they are not in the strike-stepping list
		// below. For diagonals the strike is searched in the later expiration. If c's strike is
		// missing there, the index stays 0 and the lowest strike is taken.
		double strike = rec.optionContract.getStrike();
		
		if ( MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL.equals(messageDispacherMessageType) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL.equals(messageDispacherMessageType)) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL.equals(messageDispacherMessageType)) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) { //take the neighbouring strike
			
			String[] strikesArr = getStrikesArray(Util.getStockSymbol(rec.optionContract.getSymbol()), expStr, optionseries);

			int strikeIndex = 0;

			for (int i = 0; i < strikesArr.length; i++) 
				if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) { 
					strikeIndex = i;
					break;
				}

			// The default step is one strike up, and this includes the put verticals. Only the put
			// ratio spreads override it below. Example: ["", "95", "100", "105"] with c at 100
			// gives 105.
			strike = strikeIndex+1 < strikesArr.length ? 
					("".equals(strikesArr[strikeIndex+1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex+1])) : Double.valueOf(strikesArr[strikeIndex]);

			if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) {
				
				// Put ratio spreads step one strike down instead, but only from index 2 upward. c
				// at 100 (index 2) gives 95, while c at 95 (index 1) keeps 95.
				strike = strikeIndex > 1 ? 
						("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-1])) : Double.valueOf(strikesArr[strikeIndex]);
			
			}

		}
		
		OptionContract optionContract = new OptionContract(rec.optionContract.getUnderlying()
				, rec.optionContract.getRoot(), expStr, String.valueOf(strike), rec.optionContract.isCall() ? "CALL" : "PUT");

		// Ratio spreads set size 2 before the account check, so an open-order count alone must
		// reach two before the CLOSE side is chosen.
		recLeg.size = 1;
		
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) recLeg.size = 2;
		
		isOptionAvailable = false;

		// The CLOSE side is chosen when the account has at least recLeg.size open orders for the
		// new contract's symbol or holds a position in it. Otherwise the OPEN side is used.
		if ( optionContract != null && ( (EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(optionContract.getSymbol()).size() >= recLeg.size)
				|| TradePositionActivities.getAccountPositionBySymbol(optionContract.getSymbol()) != null ) ) isOptionAvailable = true;
		
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL.equals(messageDispacherMessageType))) { 
			if (!isOptionAvailable) recLeg.side = "SELL OPEN"; else recLeg.side = "SELL CLOSE";
		} else if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL.equals(messageDispacherMessageType))
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) 
					|| (MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL.equals(messageDispacherMessageType)) ) {
			if (!isOptionAvailable) recLeg.side = "BUY OPEN"; else recLeg.side = "BUY CLOSE";
		}

		recLeg.optionContract = optionContract;
        legs.add(recLeg);
		
	}

	/**
	 * Builds straddles, strangles and synthetic combos as two legs in c's expiration: c itself and
	 * a contract of the opposite type. Straddles and combos keep c's strike; strangles move the
	 * second leg two strikes down. Long straddles and strangles buy both legs and short ones sell
	 * both. A synthetic long buys c and sells the other leg, and a synthetic short does the
	 * reverse.
	 */
	public static void createCallorPutStraddleSpreadRows(OptionContract c
    		, MessageDispacherMessageType messageDispacherMessageType, List<OptionLegRecord> legs
    		, OptionSeries optionseries
	) {
		
		//First leg
		OptionLegRecord rec = new OptionLegRecord();
		
		boolean isOptionAvailable = false;

		if (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE.equals(messageDispacherMessageType)) { 
			if (!isOptionAvailable) rec.side = "BUY OPEN"; else rec.side = "BUY CLOSE";
		} 
		
		if (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO.equals(messageDispacherMessageType)) {
			if (!isOptionAvailable) rec.side = "SELL OPEN"; else rec.side = "SELL CLOSE";
		}
		
		rec.size = 1;
		
		rec.optionContract = c;
        legs.add(rec);

		//Second leg
		isOptionAvailable = false;
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String expStr = df.format(rec.optionContract.getExpirationDate());

		// c's strike is located first. The resulting index is used only by the strangle branch.
		String[] strikesArr = getStrikesArray(Util.getStockSymbol(c.getSymbol()), expStr, optionseries);
		
		int strikeIndex = 0;
		
		double strike = c.getStrike(); 

		for (int i = 0; i < strikesArr.length; i++) 
			if ((!"".equals(strikesArr[i])) && (strike == Double.valueOf(strikesArr[i]))) {
				strikeIndex = i;
				break;
			}
		
		OptionLegRecord recLeg = new OptionLegRecord();
		
		strike = rec.optionContract.getStrike(); 

		if (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE.equals(messageDispacherMessageType)
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE.equals(messageDispacherMessageType)) {
			
			// For strangles the second leg goes two strikes below c when c sits at index 3 or
			// higher. At index 1 or 2 it keeps c's strike. Example: ["", "90", "95", "100"] with c
			// at 100 (index 3) gives 90.
			strike = strikeIndex > 2 ? 
					("".equals(strikesArr[strikeIndex-1]) ? Double.valueOf("0.0") : Double.valueOf(strikesArr[strikeIndex-2])) : Double.valueOf(strikesArr[strikeIndex]);

		}
		
		// The second leg has the opposite type to c: a call produces a PUT and a put produces a
		// CALL.
		OptionContract optionContract = new OptionContract(rec.optionContract.getUnderlying()
				, rec.optionContract.getRoot(), expStr, String.valueOf(strike), rec.optionContract.isCall() ? "PUT" : "CALL");

		recLeg.size = 1;
		
		// Only the second leg checks the account. At least one open order on its symbol, or a
		// position in it, selects the CLOSE side.
		if ( optionContract != null && ( (EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(optionContract.getSymbol()).size() >= recLeg.size)
				|| TradePositionActivities.getAccountPositionBySymbol(optionContract.getSymbol()) != null ) ) isOptionAvailable = true;
		
		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE.equals(messageDispacherMessageType))
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE.equals(messageDispacherMessageType)) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO.equals(messageDispacherMessageType)) ) { 
			if (!isOptionAvailable) recLeg.side = "SELL OPEN"; else recLeg.side = "SELL CLOSE"; 
		}

		if ( (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE.equals(messageDispacherMessageType)) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO.equals(messageDispacherMessageType)) 
				|| (MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE.equals(messageDispacherMessageType)) ) {
			
			if (!isOptionAvailable) recLeg.side = "BUY OPEN"; else recLeg.side = "BUY CLOSE"; 
		
		}

		recLeg.optionContract = optionContract;
        legs.add(recLeg);

	}

	/**
	 * Returns the expirations that optionseries.getExpirationsForRoot() lists for root, in that
	 * collection's iteration order, after removing any "/" from root. A null optionseries gives an
	 * empty array. root must be non-null because it is used before that check.
	 */
	public static String[] getExpirationsArray(String root, OptionSeries optionseries) {
		root = root.replace("/", "");
		if (optionseries == null ) return new String[0];
		String[] expirationArr = new String[optionseries.getExpirationsForRoot().get(root).size()];
		int i = 0;
		// The strings are copied as they are. createCallorPutSpreadRows compares them with a
		// yyyy-MM-dd date using equals, so they match only if stored in that same form.
		for (String exp : optionseries.getExpirationsForRoot().get(root) ) {
			expirationArr[i] = exp; i++;
		}
		
 		return expirationArr;
	}

	//index 0 holds an empty placeholder, the strikes of the matching expiration follow
	public static String[] getStrikesArray(String root, String expStr, OptionSeries optionseries) {
		// Slashes are removed before root is compared, case-insensitively, with each expiration's
		// root.
		root = root.replace("/", "");
		if (optionseries == null) return new String[0];
		ArrayList<String> tmp = new ArrayList<String>();
		String[] result = null;
		int i = 0;
		for (OptionExpiration exp : optionseries.getExpirations() ) {

			// Every expiration whose date string and root both match adds its own placeholder
			// followed by its strikes, so several matches put several empty entries into one
			// array.
			if ( (exp.getStrExpiration().equalsIgnoreCase(expStr)) && (exp.getRoot().equalsIgnoreCase(root))) {

				// The leading placeholder at index 0 is why searches in the builders skip empty
				// entries, and why their index of 0 means no match was found.
				tmp.add("");
				i = 1;

				for (OptionPair op : exp.getExpiration() ) {
					
					// Pairs whose call is marked fake add no strike, so array positions need not
					// match the pair positions in the expiration.
					if (op.getCall().isFake()) continue;
					// Strikes are stored as text from Util.fDouble3. Callers parse it back with
					// Double.valueOf and compare it with == against a contract's strike, so a
					// match depends on that text giving back the same double.
					tmp.add(Util.fDouble3(op.getStrike()));
					
				}
				
			}
		
		}
	
		// With no matching expiration the result is an empty array.
		result = new String[tmp.size()];
		result = tmp.toArray(new String[tmp.size()]);
	
		return result;
	
	}

	/**
	 * Non-panel three-leg menu: the two butterflies and the collar. Each item queues a message
	 * when clicked.
	 */
	public static void create3LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu) {

		createMenuItem(op, ndx, spreadMenu, "Long Butterfly", MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY);
		createMenuItem(op, ndx, spreadMenu, "Short Butterfly", MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY);
		spreadMenu.add(new JSeparator());
		createMenuItem(op, ndx, spreadMenu, "Collar", MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR);

	}
	
/**
 * Panel overload that lists only the two butterflies. The collar is offered by
 * createMixedSpreadMenuItems.
 */
public static void create3LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
		, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
) {

		createMenuItem(op, ndx, spreadMenu, "Long Butterfly", MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Butterfly", MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY, optionseries, groupPositionPanel
		);

	}

/**
 * Panel menu for strategies that mix option types or add equity: the collar, then the two iron
 * butterflies and two iron condors. A click builds legs through createCollar3LegsSpreadRows or
 * create4MixedLegsSpreadRows and passes them to the panel.
 */
public static void createMixedSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
		, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
) {
	
	createMenuItem(op, ndx, spreadMenu, "Collar", MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR, optionseries, groupPositionPanel);

	spreadMenu.add(new JSeparator());

	createMenuItem(op, ndx, spreadMenu, "Long Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS, optionseries, groupPositionPanel);
	createMenuItem(op, ndx, spreadMenu, "Short Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS, optionseries, groupPositionPanel);
	createMenuItem(op, ndx, spreadMenu, "Long Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR, optionseries, groupPositionPanel);
	// The Short Iron Condor label maps to MSG_GRID_SPREAD_IRON_CONDOR, which the builders treat as
	// the short variant, buying the outer put and call.
	createMenuItem(op, ndx, spreadMenu, "Short Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR, optionseries, groupPositionPanel);

}

	/**
	 * Non-panel four-leg call menu: the call condors and the iron types, all queued as messages
	 * when clicked.
	 */
	public static void createCall4LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu) {

		createMenuItem(op, ndx, spreadMenu, "Long Condor w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS);
		createMenuItem(op, ndx, spreadMenu, "Short Condor w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS);
		spreadMenu.add(new JSeparator());
		createMenuItem(op, ndx, spreadMenu, "Long Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS);
		createMenuItem(op, ndx, spreadMenu, "Short Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS);
		createMenuItem(op, ndx, spreadMenu, "Long Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR);
		createMenuItem(op, ndx, spreadMenu, "Short Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR);

	}

/**
 * Panel overload with only the call condors. The iron types appear in createMixedSpreadMenuItems.
 */
public static void createCall4LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
		, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
) {

		createMenuItem(op, ndx, spreadMenu, "Long Condor w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Condor w/Calls", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS, optionseries, groupPositionPanel
		);

	}

	/**
	 * Put-side version of the non-panel two-leg menu, with the protective put in place of the
	 * covered call.
	 */
	public static void createPutSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu) {

		createMenuItem(op, ndx, spreadMenu, "Long Put (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL);
		createMenuItem(op, ndx, spreadMenu, "Short Put (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Long Calendar (Horizontal Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME);
		createMenuItem(op, ndx, spreadMenu, "Short Calendar (Horizontal Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME);

		createMenuItem(op, ndx, spreadMenu, "Long Diagonal w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL);
		createMenuItem(op, ndx, spreadMenu, "Short Diagonal w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Front Spread (Ratio Vertical)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL);
		createMenuItem(op, ndx, spreadMenu, "Back Spread (Ratio Volatility)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL);

		spreadMenu.add(new JSeparator());

        createMenuItem(op, ndx, spreadMenu, "Long Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE);
		createMenuItem(op, ndx, spreadMenu, "Short Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE);

        createMenuItem(op, ndx, spreadMenu, "Synthetic Long Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO);
		createMenuItem(op, ndx, spreadMenu, "Synthetic Short Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO);

		spreadMenu.add(new JSeparator());
		
		createMenuItem(op, ndx, spreadMenu, "Protective Put", MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT);

	}

	/**
	 * Panel version, so each put strategy builds legs from the clicked put. The put verticals step
	 * the second leg one strike up, as the call verticals do, while the put ratio spreads step one
	 * strike down.
	 */
	public static void createPutSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
			, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
    ) {

		createMenuItem(op, ndx, spreadMenu, "Long Put (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Put (Vertical Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Long Calendar (Horizontal Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Calendar (Horizontal Spread)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME, optionseries, groupPositionPanel);

		createMenuItem(op, ndx, spreadMenu, "Long Diagonal w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Diagonal w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());

		createMenuItem(op, ndx, spreadMenu, "Front Spread (Ratio Vertical)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Back Spread (Ratio Volatility)", MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());

        createMenuItem(op, ndx, spreadMenu, "Long Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Straddle", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE, optionseries, groupPositionPanel);

        createMenuItem(op, ndx, spreadMenu, "Synthetic Long Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Synthetic Short Stock (Combo)", MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO, optionseries, groupPositionPanel);

		spreadMenu.add(new JSeparator());
		
		createMenuItem(op, ndx, spreadMenu, "Protective Put", MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT, optionseries, groupPositionPanel);

	}

	/**
	 * Non-panel four-leg put menu. Its iron entries use the same message types as the call menu,
	 * so those items behave identically from either menu.
	 */
	public static void createPut4LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu) {

		createMenuItem(op, ndx, spreadMenu, "Long Condor w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS);
		createMenuItem(op, ndx, spreadMenu, "Short Condor w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS);
		spreadMenu.add(new JSeparator());
		createMenuItem(op, ndx, spreadMenu, "Long Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS);
		createMenuItem(op, ndx, spreadMenu, "Short Iron Butterfly", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS);
		createMenuItem(op, ndx, spreadMenu, "Long Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR);
		createMenuItem(op, ndx, spreadMenu, "Short Iron Condor", MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR);


	}

/**
 * Panel overload with only the put condors, whose legs step downward from the clicked put.
 */
public static void createPut4LegsSpreadMenuItems(final OptionPair op, final int ndx, JMenu spreadMenu
		, OptionSeries optionseries, GroupPositionPanel groupPositionPanel
) {

		createMenuItem(op, ndx, spreadMenu, "Long Condor w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS, optionseries, groupPositionPanel);
		createMenuItem(op, ndx, spreadMenu, "Short Condor w/Puts", MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS, optionseries, groupPositionPanel);

	}

}
