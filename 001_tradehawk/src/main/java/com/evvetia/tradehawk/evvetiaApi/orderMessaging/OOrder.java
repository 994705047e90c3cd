/*
 * Holds one order or order-status message and converts it between three forms. The first is a
 * "<F>"-separated text line, written by serealize and read by deserealize, whose field positions
 * must match. The second is the remote API's Order object, read by deserealize_from_evvetia. The
 * third is single-character FIX codes or API strings, built from the integer codes. Those codes
 * drive everything: instType decides whether spread legs (4) or strategy legs (5, 6, 7) are
 * written and read, while side, sideType, openClose, tif and orderType feed the mappers.
 * setInstType must run before setSpreadLegs or setStrategyLegs(StratRec[]), because both copy
 * nothing for other instrument types.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * An order message with its account, symbol, side, quantities, fill state, status command and up
 * to four spread legs or three strategy legs, converted to and from a "<F>"-delimited string and
 * mapped to FIX codes and Evvetia API strings.
 */
public class OOrder 
{
	/**
	 * Message kind, which also serves as the order's status; it starts as HEART_BEAT and is turned
	 * into a label by getActionString.
	 */
	private 		OCommands 	command;
	private 		OOrderTags 	tag;
	private 		String 		account;
	private 		String 		subAccount;
	private 		String 		symbol;
	/**
	 * Side code: 0 buy, 1 sell, 2 sell short, 3 buy to cover, as mapped by getEvvetiaSide;
	 * getFIXSide also accepts 4 and 6.
	 */
	private 		int 		side;
	/**
	 * Time-in-force code; the API mappers use 1 day, 4 gtc, 5 pre and 6 post, and a new order
	 * starts at 0.
	 */
	private 		int 		tif;
	private 		String 		destination;
	/**
	 * Price kept as text and written to the line exactly as stored.
	 */
	private 		String 		price;
	private 		String 		fillPrice;
	private 		int 		quantity;
	private 		int 		remainingQuantity;
	private 		int 		filledQuantity;
	private 		int 		status;
	private 		Date 		when;
	/**
	 * Written to the line as one character and read back as the first character of field 35;
	 * starts as '1'.
	 */
	private 		char 		handlingInst;
	/**
	 * For side 1, 0 means a plain sell and any other value a short sale, both in getFIXSide and,
	 * for equities, in getEvvetiaSide.
	 */
	private 		int 		sideType;
	private 		String 		itgAccount;
	private 		String 		itgLogin;
	/**
	 * Instrument code: 1 equity, 2 option, 4 multileg or combo, 5 OCO, 6 OTO, 7 OTOCO, as set by
	 * deserealize_from_evvetia.
	 */
	private 		int 		instType;
	/**
	 * Order type code: 1 limit, 2 market, 3 stop, 4 stop_limit, 5 credit, 6 debit, 7 even.
	 */
	private 		int 		orderType;
	private 		String 		orderId;
	private 		String 		exchangeOrderId;
	private 		String 		originalOrderId;
	private 		String 		parentOrderId;
	private 		String		txt;
	/**
	 * Executed quantity from the remote order; for strategy orders, the fill quantity of the leg
	 * that completed the order.
	 */
	private 		int 		totalFill;
	private 		String 		fillAvgPrice;
	/**
	 * Starts at -1 and is carried through the line as a long.
	 */
	private 		long 		sequence;
	/**
	 * A random UUID string on construction; deserealize_from_evvetia replaces it with the remote
	 * order id.
	 */
	private 		String 		clientOrderId;
	private 		String 		otherData;
	private 		String 		conditions;
	private 		double 		delta;
	/**
	 * Number of spread legs; for instType 4, serealize writes exactly this many entries of
	 * spreadLegs, so each of those slots must hold a leg.
	 */
	private 		int 		legs;
	/**
	 * Fixed four slots; deserealize and deserealize_from_evvetia fill them from index 0.
	 */
	private 		OSpreadLeg [] spreadLegs = new OSpreadLeg[4];
	private 		boolean 	spreadComplete = false;
	private 		double 		bid = 0;
	private 		double 		ask = 0;
	private 		String 		stockSymbol = "";
	private 		String 		strategyData = "";
	/**
	 * 1 open, 2 close, 3 cover; starts at 1.
	 */
	private 		int 		openClose = 1;
	private 		double 		stopPrice = 0;
	private 		int 		minQty = 0;
	private 		String 		strategy;
	/**
	 * Three slots by default; setStrategyLegs(ArrayList) can replace the array with one of another
	 * length.
	 */
	private 		StratRec [] strategyLegs = new StratRec[3];
	
	/**
	 * openClose 1 gives 'O'; 2, 3 or any other value gives 'C'.
	 */
	public char getFIXOpenClose()
	{
		if(openClose == 1 )return  'O'	;
		return 'C';
	}
	
	/**
	 * Example: tif 1 gives '0'; the constructor's tif 0 falls through to ' ', the same result as
	 * tif 3.
	 */
	public char getFIXTimeInForce()
	{
       	if(tif == 1) return '0';
       	if(tif == 2) return '3';
       	if(tif == 3) return ' ';
       	if(tif == 4) return '2';
       	if(tif == 5) return '4';
       	if(tif == 6) return '6';
       	if(tif == 7) return '7';
		return ' ';
	}
	
	/**
	 * Reverse of getFIXTimeInForce; because tif 3 and unknown codes both become ' ', and ' ' reads
	 * back as 3, a tif of 0 returns as 3.
	 */
	public int getTimeInForceFromFix(char tif )
	{
       	if(tif =='0') return 1;
       	if(tif =='3') return 2;
       	if(tif ==' ') return 3;
       	if(tif =='2') return 4;
       	if(tif =='4') return 5;
       	if(tif =='6') return 6;
       	if(tif =='7') return 7;
		return -1;
	}
	
	/**
	 * Side 1 splits on sideType: 0 gives '2', any other value gives '5', the same as side 2; side
	 * 5 and unlisted sides give ' '.
	 */
	public char getFIXSide()
	{
       	if(side == 0) return '1';
       	if(side == 1) 
       	{
         	if(sideType ==0 ) return '2';
         	return '5';
       	}
       	if(side==2) return '5';
       	if(side ==3) return '3';
       	if(side ==4) return '4';
       	if(side ==6) return '6';
		return ' ';
	}
	
	/**
	 * Limit (1) maps to '2' and market (2) to '1'; credit, debit and even (5 to 7) have no code
	 * here and give ' '.
	 */
	public char  getOrderTypeChar()
	{
       	if(orderType == 1) return '2';
       	if(orderType == 2) return '1';
       	if(orderType == 3) return '3';
       	if(orderType == 4) return '4';
		return ' ';
	}
	
	/**
	 * Inverse of getOrderTypeChar; any other character gives -1.
	 */
	public int  getOrderTypeFromFix(char oty )
	{
       	if(oty == '2') return 1;
       	if(oty == '1') return 2;
       	if(oty == '3') return 3;
       	if(oty == '4') return 4;
		return -1;
	}
	
	/**
	 * Replaces the client id with a new random UUID; both deserealize methods overwrite it again.
	 */
	public void createId()
	{
		clientOrderId = UUID.randomUUID().toString() ;
	}
	
	/**
	 * Defaults describe a heartbeat with a fresh client id; status and sequence start at -1, and
	 * tif and orderType at 0, which the FIX mappers turn into ' '.
	 */
	public OOrder()
	{
		conditions = "NONE";
		otherData = "NONE";
		clientOrderId = UUID.randomUUID().toString() ;
		setOrderType(0);
        setInstType(0);
        setItgAccount("0");
        setItgLogin("0") ;
        setSideType(0);
        account = "000";
		subAccount = "000";
		symbol = "zzzzz";
		side = 0;
		tif = 0;
		destination = "TRDR";
		price = "0";
		quantity = 0;
		remainingQuantity = 0;
		filledQuantity = 0;
		status = -1;
		when = new Date();
		command = OCommands.HEART_BEAT;
		tag = OOrderTags.ORDER_TAG_NORMAL;
		fillPrice = "";
		handlingInst = '1';
		orderId = "";
	    txt = "";
		totalFill = 0;
		fillAvgPrice = "0";
		sequence =-1;
		delta = 0.0;
		legs =0 ;
		parentOrderId = "";
		bid = 0;
		ask = 0;
		strategyData = "";
		openClose = 1;
		this.setStopPrice(0);
		minQty = 0;
		this.exchangeOrderId = "";
		this.originalOrderId = "";
		this.spreadComplete = false;
		this.strategy ="";	
	}
	/**
	 * Field initializers still run: both leg arrays, openClose 1, bid and ask 0, and empty stock
	 * symbol and strategy data. Other fields stay null or zero until deserealize sets them, and
	 * keep those values if parsing stops early.
	 */
	public OOrder(String ord)
	{
		deserealize(ord);
	}
	/**
	 * Several commands share a label: STATUS_REPLACED and STATUS_PARTIAL_FILL read "Open",
	 * STATUS_FILL and STATUS_CANCELED read "Done", and the listed admin commands read "Admin";
	 * unlisted commands give "na".
	 */
	public String getActionString()
	{
       	switch (command) 
       	{
         	case ORDER_STATUS_REQUEST: return "ReqStatus";

         	case ORDER_STATUS_REQUEST_BY_ACCOUNT: return "ReqStatusAcct";
         	case ORDER_FILL_REQUEST: return "ReqFill";
         	case NEW_ORDER : return "New Order";
         	case NEW_ORDER_AUTOHEDGE : return "New Order";
         	case CANCEL_ORDER : return "Cancel Order";
         	case CANCEL_ALL_ACCOUNT : return "Cancel All";
         	case MODIFY_ORDER : return "Modify";
         	case POSITION_ADJUST : return "Position Adjust";
         	case HEART_BEAT : return "Heartbeat";
         	case POSITION_UPDATE : return "Pos Update";
         	case POSITION_REQUEST_SINGLE : return "Pos Request";
         	case POSITION_REQUEST_ALL : return "Post Request All";
         	case STATUS_OPEN : return "Open";
         	case STATUS_PENDING : return "Pending";
         	case STATUS_REJECTED : return "Rejected";
         	case STATUS_REPLACED : return "Open";
         	case STATUS_FILL : return "Done";
         	case STATUS_PARTIAL_FILL : return "Open";
         	case STATUS_CANCELED : return "Done";
         	case STATUS_ADD : return "Add";
         	case STATUS_SENTORDER : return "Admin";
         	case STATUS_ORDER_ACCEPTED : return "Admin";
         	case STATUS_CANCEL_ACCEPTED : return "Admin";
         	case STATUS_CANCEL_SENT : return "Admin";
         	case STATUS_CANCEL_WAITING : return "Admin";
         	case STATUS_CANCEL_REJECTED : return "Admin";
         	case STATUS_MODIFY_RECEIVED : return "Admin";
         	case STATUS_MODIFY_ACCEPTED : return "Admin";
         	case STATUS_MODIFY_PENDING : return "Admin";
         	case STATUS_MODIFY_FAST : return "Admin";
         	case STATUS_MODIFY_COMBINED : return "Admin";
         	case STATUS_MODIFY_SENT : return "Admin";
         	case STATUS_MODIFY_WAITING : return "Admin";
         	case STATUS_MODIFY_REJECTED : return "Admin";
         	case STATUS_DONE_FOR_DAY : return "Admin";
   		 	case SMS_FILL_ON:return "Admin";
   		case SMS_FILL_OFF:return "Admin";
   		case RELOAD_TRADABLE_SYMBOL_LIST:return "Admin";
   		case RELOAD_LOCATES_CANT_LOCATE_LIST : return "Admin";
   		case LOAD_LOCATES :return "Admin";
   		case STATUS_LOCATESALERT:return "Admin";
   		case LOCATES_UPDATE:return "Admin";
         	default : return "na";
       	} 
	}
	public String getOrderString()
	{
		return "fixthis";
	}
	/**
	 * Fields 0 to 28 are written in a fixed order, each followed by "<F>", and deserealize reads
	 * them back by the same index, so a new field must go at the same position in both methods.
	 */
	public String serealize()
	{
		// when is written as epoch milliseconds, and command as its enum text so that
		// OCommands.valueOf can read it back.
		String str = getAccount() + "<F>" +
				getSubAccount() + "<F>" +
				getSymbol() + "<F>" +
				String.valueOf(getSide()) + "<F>" +
				String.valueOf(getTif()) + "<F>" +
				getDestination() + "<F>" +
				getPrice() + "<F>" +
				String.valueOf(getQuantity()) + "<F>" +
				String.valueOf(getRemainingQuantity()) + "<F>" +
				String.valueOf(getFilledQuantity()) + "<F>" +
				String.valueOf(getStatus()) + "<F>" +	
				String.valueOf(getWhen().getTime()) + "<F>" +
				String.valueOf(getCommand()) + "<F>" +
				getItgAccount() + "<F>" +
				getItgLogin() + "<F>" +
				String.valueOf(getSideType()) + "<F>" +
				String.valueOf(getInstType()) + "<F>" +
				String.valueOf(getOrderType()) + "<F>" +
				getFillPrice() + "<F>" +
				getOrderId() + "<F>" +
				getTxt() + "<F>" +
				getTotalFill() + "<F>" +
				getFillAvgPrice() + "<F>" +
				String.valueOf(getSequence()) + "<F>" +
				getClientOrderId() + "<F>" +
				getOtherData() + "<F>" +
				getConditions() + "<F>" +
				getDelta() + "<F>" +
				getLegs() + "<F>";
				// Field 29: for instType 4, the first legs spread legs each followed by ";", so
				// two legs give "L0;L1;<F>"; otherwise a single space keeps the slot.
				if(instType == 4)
				{
					for(int i =0 ; i< legs ; i++)
					{
						str = str + this.spreadLegs[i].serialize() + ";" ;
					}
					str = str + "<F>" ;
				}
				else
					str =str  + " <F>";
				// Fields 30 to 43; an empty stock symbol or strategy data is written as a space,
				// so it reads back as " " rather than "".
				str = str + getParentOrderId() + "<F>" +
				com.evvetia.tradehawk.util.Util.fDouble(this.bid) + "<F>" +
				com.evvetia.tradehawk.util.Util.fDouble(this.ask) + "<F>" +
				(getStockSymbol().length() == 0? " " : getStockSymbol()) + "<F>" +
				(getStrategyData().length() == 0? " " : getStrategyData()) + "<F>" + 
				this.getHandlingInst()+ "<F>" +
				this.getOpenClose()+ "<F>"+
				this.getStopPrice()+ "<F>" +
				this.getMinQty()+ "<F>" +
				this.getExchangeOrderId() + "<F>" +
				this.getOriginalOrderId()+"<F>" +
				this.isSpreadComplete()+"<F>" +
				this.getStrategy()+"<F>" +
				this.getTag()+"<F>" ;
	
				// Field 44: the non-null strategy legs joined by ";". A null slot is skipped, so
				// legs in slots 0 and 2 read back into slots 0 and 1.
				if(instType == 5 || 
				   instType == 6||
				   instType == 7)
				{
					for(int i =0 ; i< strategyLegs.length ; i++)
					{
					   if(strategyLegs[i] != null)
						  str = str + this.strategyLegs[i].serialize() + ";" ;
					}
					str = str + "<F>" ;
				}
				else str =str  + " <F>";
   
				// Closes with an empty field and a field holding one space; deserealize reads
				// nothing past index 44, and because String.split drops only trailing empty
				// strings, the space keeps every earlier field in the array.
				str = str + "<F> <F>";

       return str;
	}
	
	/**
	 * Splits on "<F>" and sets each field by index. Any exception, such as a short line, a bad
	 * number or an unknown enum name, is swallowed: fields before the failure take the new values,
	 * and later ones keep what they held.
	 */
	public void deserealize(String str)
	{
		try
		{
			String data[] = str.split("<F>");
			setAccount(data[0]);
			setSubAccount(data[1]);
			setSymbol(data[2]);
			setSide(Integer.valueOf(data[3]));
			setTif(Integer.valueOf(data[4]));
			setDestination(data[5]);
			setPrice(data[6]);
			setQuantity(Integer.valueOf(data[7]));
			setRemainingQuantity(Integer.valueOf(data[8]));
			setFilledQuantity(Integer.valueOf(data[9]));
			setStatus(Integer.valueOf(data[10]));
			
			setWhen(new Date(Long.valueOf(data[11])));
			// The text must be an OCommands constant name, as produced by String.valueOf in
			// serealize.
			setCommand(OCommands.valueOf(data[12]));
			
			setItgAccount(data[13]);
			setItgLogin(data[14]);
			setSideType(Integer.valueOf(data[15]));
			setInstType(Integer.valueOf(data[16]));
			setOrderType(Integer.valueOf(data[17]));
			setFillPrice(data[18]);
			setOrderId(data[19]);
			setTxt(data[20]);
			setTotalFill(Integer.valueOf(data[21]));
			setFillAvgPrice(data[22]);
			setSequence(Long.valueOf(data[23]));
			setClientOrderId(data[24]);
			setOtherData(data[25]);
			setConditions(data[26]);
			// A blank field gives 0.0 instead of a NumberFormatException: " " trims to "", so
			// delta becomes 0.0.
			setDelta(data[27].trim().equalsIgnoreCase("")? 0.0 :Double.valueOf(data[27]));
			setLegs(Integer.valueOf(data[28]));
			// All four spread slots are cleared first, so legs from an earlier parse do not linger
			// when this line has fewer legs or none.
			for(int i =0; i< spreadLegs.length; i++) spreadLegs[i] = null  ;
			if(getInstType() == 4)
			{
				// "L0;L1;" splits into two parts because the trailing empty string is dropped; a
				// fifth part would overflow the four-slot array, and the swallowed exception ends
				// parsing there.
				String[] sLegs = data[29].split(";");
				for(int i =0 ;i< sLegs.length ; i++)
				{
					 OSpreadLeg leg = new OSpreadLeg();
					 leg.deserialize(sLegs[i]);
					 spreadLegs[i] = leg;
				}
			}
			setParentOrderId(data[30]);
			setBid(Double.valueOf(data[31]));
			setAsk(Double.valueOf(data[32]));
			setStockSymbol(data[33]);	
			setStrategyData(data[34]);	
			setHandlingInst(data[35].charAt(0));
			setOpenClose(Integer.valueOf(data[36]));
			setStopPrice(Double.valueOf(data[37]));
			setMinQty(Integer.valueOf(data[38]));
			setExchangeOrderId(data[39]);
			setOriginalOrderId(data[40]);
			setSpreadComplete(Boolean.valueOf(data[41]));
			setStrategy(data[42]);	
			setTag(OOrderTags.valueOf(data[43]));	
			// Cleared over the array's current length, which setStrategyLegs(ArrayList) may have
			// changed.
			for(int i =0 ; i< strategyLegs.length ;i++) strategyLegs[i] = null ;
			if(getInstType() == 5 ||
			   getInstType() == 6 ||
			   getInstType() == 7)
			{
				// Legs are placed from slot 0; more legs than slots throw, and the swallowed
				// exception ends parsing.
				String[] sLegs = data[44].split(";");
				for(int i=0 ; i< sLegs.length ; i++)
				{
					 StratRec leg = new StratRec();
					 leg.deserialize(sLegs[i]);
					 strategyLegs[i] = leg;
				}
			}	
		}catch (Exception e) {}
	}
	
	
	/**
	 * Maps a Evvetia order into this object. Orders with no symbol are skipped unless their class
	 * is OCO, OTO or OTOCO. Any exception goes to Util.handleException, which leaves the object
	 * partly filled.
	 */
	public void deserealize_from_evvetia(Order remoteOrder , String login)
	{
		try 
		{
			 setAccount(login);
			 // Continues only when the remote order has a symbol or is an OCO, OTO or OTOCO
			 // strategy; otherwise only account changes.
			 if((remoteOrder.getSymbol() != null ) || remoteOrder.getClass_().equalsIgnoreCase("OCO") ||
					 remoteOrder.getClass_().equalsIgnoreCase("OTO") ||
					 remoteOrder.getClass_().equalsIgnoreCase("OTOCO"))
			 {
				 if(remoteOrder.getClass_().equalsIgnoreCase("OCO") || 
					remoteOrder.getClass_().equalsIgnoreCase("OTO") ||
					remoteOrder.getClass_().equalsIgnoreCase("OTOCO")) 
					 this.setSymbol("STRATEGY"); 
				 else	 this.setSymbol(Util.toOurSymbol(remoteOrder.getSymbol()));
				 // The Evvetia side strings are checked one after another, and each match sets
				 // side and openClose. openClose 1 means open, 2 close and 3 cover. An unmatched
				 // side leaves the earlier values unchanged.
				 if (remoteOrder.getSide() != null)
				 {
					    // buy/sell/sell_short/buy_to_cover/sell_to_open sell_to_close
					    // buy_to_open/buy_to_cover/buy_to_close
						if (remoteOrder.getSide().equalsIgnoreCase("buy")) this.setSide(0);
						if (remoteOrder.getSide().equalsIgnoreCase("buy_to_open")) 
						{
							this.setSide(0);
							this.setOpenClose(1);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("buy_to_cover"))
						{
							this.setSide(0);
							this.setOpenClose(3);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("buy_to_close")) 
						{
							this.setSide(0);
							this.setOpenClose(2);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("sell")) this.setSide(1);
						// Short sales become side 2 with sideType 1, which getFIXSide turns into
						// '5' and getEvvetiaSide into "sell_short".
						if (remoteOrder.getSide().equalsIgnoreCase("sell_short")) 
						{
							this.setSide(2);
							this.setSideType(1);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("sell_to_open")) 
						{
							this.setSide(1);
							this.setOpenClose(1);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("sell_to_cover"))
						{
							this.setSide(1);
							this.setOpenClose(3);
						}
						if (remoteOrder.getSide().equalsIgnoreCase("sell_to_close")) 
						{
							this.setSide(1);
							this.setOpenClose(2);
						}
				 }
				 if (remoteOrder.getDuration() != null)
				 {
						// Only "day" and "gtc" are read here, although getEvvetiaTif also writes
						// "pre" and "post".
						if (remoteOrder.getDuration().equalsIgnoreCase("day")) this.setTif(1);
						if (remoteOrder.getDuration().equalsIgnoreCase("gtc")) this.setTif(4);
						
				 }
				 if(remoteOrder.getPrice() != null)
				 {
					 this.setPrice(String.valueOf(remoteOrder.getPrice()));
				 }
				 // The pattern needs milliseconds and a numeric offset. replaceAll turns a
				 // trailing "Z" into "+0000", so "...:45.123Z" parses as "...:45.123+0000". A time
				 // without milliseconds throws ParseException, which goes to handleException and
				 // leaves every later field unset.
				 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				 formatter.setTimeZone(TimeZone.getTimeZone("US/Eastern"));				
				 Date date =  formatter.parse(remoteOrder.getCreateDate().replaceAll("Z$", "+0000"));
				 this.setWhen(date);
				 
				 // Expired counts as canceled and submitted as pending; a status not listed leaves
				 // command as it was.
				 if (remoteOrder.getStatus().equalsIgnoreCase("filled")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_FILL);
				 if (remoteOrder.getStatus().equalsIgnoreCase("canceled")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_CANCELED);
				 if (remoteOrder.getStatus().equalsIgnoreCase("open")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_OPEN);
				 if (remoteOrder.getStatus().equalsIgnoreCase("expired")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_CANCELED);
				 if (remoteOrder.getStatus().equalsIgnoreCase("rejected")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_REJECTED);
				 if (remoteOrder.getStatus().equalsIgnoreCase("pending")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_PENDING);
				 if (remoteOrder.getStatus().equalsIgnoreCase("partially_filled")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_PARTIAL_FILL);
				 if (remoteOrder.getStatus().equalsIgnoreCase("submitted")) this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_PENDING);
				 // itgAccount and itgLogin both take the login, the same value as account.
				 this.setItgAccount(login);	
				 this.setItgLogin(login);
				 if (remoteOrder.getClass_() != null )
				 {
					 // multileg and combo both become 4, and the choice of instType decides which
					 // leg block below runs.
					 if (remoteOrder.getClass_().equalsIgnoreCase("equity")) this.setInstType(1);
					 if (remoteOrder.getClass_().equalsIgnoreCase("option")) this.setInstType(2);
					 if (remoteOrder.getClass_().equalsIgnoreCase("multileg")) this.setInstType(4);
					 if (remoteOrder.getClass_().equalsIgnoreCase("combo")) this.setInstType(4);
					 if (remoteOrder.getClass_().equalsIgnoreCase("oco")) this.setInstType(5);
					 if (remoteOrder.getClass_().equalsIgnoreCase("oto")) this.setInstType(6);
					 if (remoteOrder.getClass_().equalsIgnoreCase("otoco")) this.setInstType(7);
				 }
				 if (remoteOrder.getType() != null )
				 {
					 // Matches getEvvetiaOrderType(int), so a type read here is written back
					 // unchanged; for example, "stop_limit" becomes 4 and back again.
					 if (remoteOrder.getType().equalsIgnoreCase("market")) this.setOrderType(2);
					 if (remoteOrder.getType().equalsIgnoreCase("limit")) this.setOrderType(1);
					 if (remoteOrder.getType().equalsIgnoreCase("stop")) this.setOrderType(3);
					 if (remoteOrder.getType().equalsIgnoreCase("stop_limit")) this.setOrderType(4);
					 if (remoteOrder.getType().equalsIgnoreCase("credit")) this.setOrderType(5);
					 if (remoteOrder.getType().equalsIgnoreCase("debit")) this.setOrderType(6);
					 if (remoteOrder.getType().equalsIgnoreCase("even")) this.setOrderType(7);
				 }
				 this.setFillPrice(String.valueOf(remoteOrder.getLastFillPrice()));
				 this.setOrderId(String.valueOf(remoteOrder.getId()));
				 this.setTxt(remoteOrder.getReasonDescription());
				 // Evvetia quantities are doubles; the cast truncates them, so 2.9 becomes 2.
				 if(remoteOrder.getExecQuantity() != null) this.setTotalFill((int)remoteOrder.getExecQuantity().doubleValue());	 
				 if(remoteOrder.getQuantity() != null) this.setQuantity((int)remoteOrder.getQuantity().doubleValue());
				 if(remoteOrder.getRemainingQuantity() != null) this.setRemainingQuantity((int)remoteOrder.getRemainingQuantity().doubleValue());
				 if(remoteOrder.getLastFillQuantity() != null) this.setFilledQuantity((int)remoteOrder.getLastFillQuantity().doubleValue());		 
				 if(remoteOrder.getAvgFillPrice() != null) this.setFillAvgPrice(String.valueOf(remoteOrder.getAvgFillPrice()));
				 // clientOrderId, parentOrderId, exchangeOrderId and originalOrderId are all set
				 // to the Evvetia order id.
				 this.setClientOrderId(String.valueOf(remoteOrder.getId()));	
				 List<Leg> tlegs = remoteOrder.getLeg();
				 // With no leg list, legs keeps its previous value.
				 if(tlegs != null) this.setLegs(tlegs.size());
				 // spread legs
                 
				 if(this.getInstType() == 4)
				 {
					 // i indexes the four-slot spread array; a fifth leg throws, and
					 // handleException ends the method.
					 int i = 0;
					 for(Leg leg : remoteOrder.getLeg())
					 {
						OSpreadLeg spreadLeg = new OSpreadLeg();
						// Multileg orders replace the symbol from toOurSymbol with the raw Evvetia
						// symbol.
						this.setSymbol(remoteOrder.getSymbol());
						if(leg.getOptionSymbol() != null)  
							   spreadLeg.setSymbol(leg.getOptionSymbol());
						else spreadLeg.setSymbol(remoteOrder.getSymbol());
						// The same side mapping as at order level, except that "sell_short" sets
						// only side 2 on the leg.
						if(leg.getSide().equalsIgnoreCase("buy")) spreadLeg.setSide(0);
						if(leg.getSide().equalsIgnoreCase("buy_to_open")) 
						{
							spreadLeg.setSide(0);
							spreadLeg.setOpen(1);
						}
						if(leg.getSide().equalsIgnoreCase("buy_to_cover"))
						{
							spreadLeg.setSide(0);
							spreadLeg.setOpen(3);
						}
						if (leg.getSide().equalsIgnoreCase("buy_to_close"))
						{
							spreadLeg.setSide(0);
							spreadLeg.setOpen(2);	
						}
						if(leg.getSide().equalsIgnoreCase("sell")) spreadLeg.setSide(1);
						if(leg.getSide().equalsIgnoreCase("sell_short")) spreadLeg.setSide(2);
						if(leg.getSide().equalsIgnoreCase("sell_to_open")) 
						{
							spreadLeg.setSide(1);
							spreadLeg.setOpen(1);
						}
						if(leg.getSide().equalsIgnoreCase("sell_to_cover"))
						{
							spreadLeg.setSide(1);
							spreadLeg.setOpen(3);
						}
						if (leg.getSide().equalsIgnoreCase("sell_to_close"))
						{
							spreadLeg.setSide(1);
							spreadLeg.setOpen(2);	
						}
						// The leg quantity truncated to an int becomes the ratio, so 2.0 gives 2.
						int ratio = (int)Double.valueOf(leg.getQuantity()).doubleValue();
						spreadLeg.setRatio(ratio);
						// An option symbol longer than seven characters marks the leg as an option
						// (2); otherwise it is equity (1).
						if(leg.getOptionSymbol() != null)
						{
							if(leg.getOptionSymbol().length() > 7) spreadLeg.setInstType(2);
								 else spreadLeg.setInstType(1);
						}
						else spreadLeg.setInstType(1);
						spreadLeg.setAvgPrice(Double.valueOf(leg.getAvgFillPrice()));
						// Remaining and executed quantities are truncated to ints in the same way
						// as the ratio.
						spreadLeg.setRemainingQuantity((int)Double.valueOf(leg.getRemainingQuantity()).doubleValue());
						spreadLeg.setFileldQuantity((int)Double.valueOf(leg.getExecQuantity()).doubleValue());
						spreadLegs[i] = spreadLeg ; i++;
					 }
			    }
				else if(this.getInstType() == 5 ||
						this.getInstType() == 6 ||
						this.getInstType() == 7)
				{
					// i indexes strategyLegs; more legs than slots throw, and handleException ends
					// the method.
					int i = 0;
					for(Leg lg : remoteOrder.getLeg())
					{
						StratRec strat = new StratRec();
						strat.setSymbol(Util.toOurSymbol(lg.getSymbol()));
						strat.setAction(lg.getSide());
						strat.setSize((int)Double.valueOf(lg.getQuantity()).doubleValue());
						if(lg.getPrice()  != null) strat.setPrice(Double.valueOf(lg.getPrice()));
						strat.setStratType(remoteOrder.getClass_());
						strat.setType(lg.getType());
						strat.setAvgPrice(lg.getAvgFillPrice());
						strat.setExecQuantity(lg.getExecQuantity());
						strat.setCreatedDate(lg.getCreateDate());
						strat.setLastFillPrice(lg.getLastFillPrice());
						strat.setLastFillQuantity(lg.getLastFillQuantity());
						strat.setStatus(lg.getStatus());
						strat.setTif(lg.getDuration());
						strat.setId(lg.getId());
						// For OCO, any filled leg marks the whole order filled; the loop visits
						// every leg, so the last filled leg decides totalFill.
						if(this.getInstType() == 5)
						{
							   if (lg.getStatus().equalsIgnoreCase("filled")) 
							   {
								   this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_FILL);
								   this.setTotalFill(Double.valueOf(lg.getLastFillQuantity()).intValue());
							   }  
						}
						else if(this.getInstType() == 6)
							{
								// For OTO, both leg 0 and leg 1 must be filled, so two legs are
								// needed. The test repeats for every leg, so totalFill ends as the
								// last leg's last fill quantity.
								if(remoteOrder.getLeg().get(0).getStatus().equalsIgnoreCase("filled") &&
								   remoteOrder.getLeg().get(1).getStatus().equalsIgnoreCase("filled"))
							    {
								   this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_FILL);
								   this.setTotalFill(Double.valueOf(lg.getLastFillQuantity()).intValue());
								    
							    } 
							}
						
						else if(this.getInstType() == 7)
						{
							// OTOCO counts as filled when the first leg and either exit leg is
							// filled. It reads index 2, so it needs three legs. totalFill takes
							// the quantity of the filled exit leg.
							if(remoteOrder.getLeg().get(0).getStatus().equalsIgnoreCase("filled") &&
							   (remoteOrder.getLeg().get(2).getStatus().equalsIgnoreCase("filled") || 
								remoteOrder.getLeg().get(1).getStatus().equalsIgnoreCase("filled")))
							   {
								   this.setCommand(com.evvetia.tradehawk.evvetiaApi.orderMessaging.OCommands.STATUS_FILL);
								   Leg exitLeg = remoteOrder.getLeg().get(2).getStatus().equalsIgnoreCase("filled") ? remoteOrder.getLeg().get(2) : remoteOrder.getLeg().get(1);
								   this.setTotalFill(Double.valueOf(exitLeg.getLastFillQuantity()).intValue());
							   }  
						}
						// Only option symbols longer than seven characters are converted and
						// stored on the leg.
						if((lg.getOptionSymbol() != null)&& (lg.getOptionSymbol().length() > 7)) strat.setOptionSymbol(Util.toOurSymbol(lg.getOptionSymbol()));	
						strat.setRemainingQuantity(lg.getRemainingQuantity());
						strat.setTransactionDate(lg.getTransactionDate());
						// The stop price is reset to 0 and set again only for "stop" legs that
						// carry a stop price.
						strat.setStopPrice(0);
						if(lg.getType().equalsIgnoreCase("stop") && lg.getStop_Price() != null )
  							     strat.setStopPrice( Double.valueOf(lg.getStop_Price()));
						this.strategyLegs[i] = strat ;
						i++;
					 }  	
				}
				
				 this.setParentOrderId(String.valueOf(remoteOrder.getId()));	
				 // Multileg orders keep the raw symbol set in the leg loop; the other classes
				 // derive stockSymbol here.
				 if(this.getInstType() != 4)
				 {
					 // With no option symbol, stockSymbol is the raw symbol, except for strategy
					 // orders, which keep their previous stock symbol.
					 if((remoteOrder.getOptionSymbol() == null))
					 {
						 if(this.getInstType() != 5 && this.getInstType() != 6 && this.getInstType() != 7)
							 this.setStockSymbol(remoteOrder.getSymbol());
					 }
					 else if(remoteOrder.getOptionSymbol().length() > 7)
					 {
						 // The first six characters, trimmed, become stockSymbol, and the full
						 // option symbol replaces symbol; a six-character root "AB    " gives
						 // "AB".
						 String symb = remoteOrder.getOptionSymbol();
						 this.setStockSymbol(symb.substring(0, 6).trim());
						 this.setSymbol(symb);
					 }
				 }
				 // The stop price changes only when the remote order has one; otherwise the
				 // earlier value stays.
				 if(remoteOrder.getStop_price() != null ) this.setStopPrice(remoteOrder.getStop_price());
				 // Exchange Order ID
				 this.setExchangeOrderId(String.valueOf(remoteOrder.getId()));
                 // Original order id	 
				 this.setOriginalOrderId(String.valueOf(remoteOrder.getId()));	
				 // spread complete set to true
				 this.setSpreadComplete(true);
			 }
		} catch (Exception e) 
		{
			Util.handleException(e);
		}

	}
	
	public void setAccount(String account) 
	{
		this.account = account;
	}
	public String getAccount() 
	{
		return account;
	}
	public void setSubAccount(String subAccount) 
	{
		this.subAccount = subAccount;
	}
	public String getSubAccount() 
	{
		return subAccount;
	}
	public void setSymbol(String symbol) 
	{
		this.symbol = symbol;
	}
	public String getSymbol() 
	{
		return symbol;
	}
	public void setSide(int side) 
	{
		this.side = side;
	}
	public int getSide() 
	{
		return side;
	}	
	
	/**
	 * Side 1 on an instrument that is neither equity nor option, or an option with openClose 3,
	 * ends as "sell_short", as does side 2.
	 */
	public String getEvvetiaSide()
	{
		// Side 0: equities give "buy", options pick by openClose (3 gives "buy_to_cover"), and
		// other instrument types give "buy".
		switch(side)
		{
		case 0:
			{
			    if(instType == 1) return "buy";
			    else if(instType == 2){
			    	  if(openClose == 1) return "buy_to_open";
			    	  else if (openClose == 2) return "buy_to_close"; 
			    	  else if (openClose == 3) return "buy_to_cover";
			    }
			    return "buy";
			}
			case 1:
			{
				if(instType == 1 ) 
				  {
				    if(this.sideType == 0) return "sell";
				    return "sell_short";
				  }
				else if(instType == 2)
			      {
			    	 if(openClose == 1) return "sell_to_open";
			    	 else if(openClose == 2) return "sell_to_close" ;
			      }
				break;
			}
			case 2:
				break;
			// Side 3 gives "buy_to_cover" whatever the instrument type; sides outside 0 to 3 give
			// "".
			case 3:
			{
				return "buy_to_cover";
			}
			default: return "";
		}	
		return "sell_short";
	}
	
	/**
	 * Static form of getEvvetiaSide for values not held in an order. It has the same "sell_short"
	 * result.
	 */
	public static String getEvvetiaSide(int s,int instType ,int openClose,int sideType)
	{
		// Example: s 1, instType 1, sideType 0 gives "sell"; the same values with sideType 1 give
		// "sell_short".
		switch(s)
		{
		case 0:
			{
			    if(instType == 1) return "buy";
			    else if(instType == 2){
			    	  if(openClose == 1) return "buy_to_open";
			    	  else if (openClose == 2) return "buy_to_close"; 
			    	  else if (openClose == 3) return "buy_to_cover";
			    }
			    return "buy";
			}
			case 1:
			{
				if(instType == 1 ) 
				  {
					if(sideType == 0) return "sell";
					return "sell_short";
				 }
				else if(instType == 2)
			      {
			    	 if(openClose == 1) return "sell_to_open";
			    	 else if(openClose == 2) return "sell_to_close" ;
			      }
				break;
			}
			case 2:
				break;
			case 3:
			{
				return "buy_to_cover";
			}
			default: return "";
		}	
		return "sell_short";
	}
	
	public void setTif(int tif) 
	{
		this.tif = tif;
	}
	public int getTif() 
	{
		return tif;
	}
	// day, gtc, pre or post
	public String getEvvetiaTif()
	{
		switch(tif)
		{
		case 1:
			{
			   return "day";
			}
		case 4:
			{
			  return "gtc";
			}
		case 5:
		{
			   return "pre";
		}
		case 6:
		{
		  return "post";
		}
		// Every other code, including a new order's 0 and codes 2, 3 and 7, is sent as "day".
		default:return "day";
		}
	}
	
	/**
	 * Inverse of getEvvetiaTif(); unknown strings give -1.
	 */
	public int getEvvetiaTif(String stif)
	{
		
		if(stif.equalsIgnoreCase("day"))return 1;
		if(stif.equalsIgnoreCase("gtc"))return 4;
		if(stif.equalsIgnoreCase("pre"))return 5;
		if(stif.equalsIgnoreCase("post"))return 6;
		return -1;
	}
	
	public void setDestination(String destination) 
	{
		this.destination = destination;
	}
	public String getDestination() 
	{
		return destination;
	}
	public void setPrice(String price) 
	{
		this.price = price;
	}
	public String getPrice() 
	{
		return price;
	}
	public void setQuantity(int quantity) 
	{
		this.quantity = quantity;
	}
	public int getQuantity() 
	{
		return quantity;
	}
	public void setRemainingQuantity(int remainingQuantity) 
	{
		this.remainingQuantity = remainingQuantity;
	}
	public int getRemainingQuantity() 
	{
		return remainingQuantity;
	}
	public void setFilledQuantity(int filledQuantity) 
	{
		this.filledQuantity = filledQuantity;
	}
	public int getFilledQuantity() 
	{
		return filledQuantity;
	}
	public void setStatus(int status) 
	{
		this.status = status;
	}
	public int getStatus() 
	{
		return status;
	}
	public void setWhen(Date when) 
	{
		this.when = when;
	}
	public Date getWhen() 
	{
		return when;
	}
	public void setCommand(OCommands command) 
	{
		this.command = command;
	}
	public OCommands getCommand() 
	{
		return command;
	}

	public void setSideType(int sideType) 
	{
		this.sideType = sideType;
	}

	public int getSideType() 
	{
		return sideType;
	}
	public void setItgAccount(String itgAccount) 
	{
		this.itgAccount = itgAccount;
	}
	public String getItgAccount() 
	{
		return itgAccount;
	}
	public void setItgLogin(String itgLogin) 
	{
		this.itgLogin = itgLogin;
	}
	public String getItgLogin() 
	{
		return itgLogin;
	}
	public void setInstType(int instType) 
	{
		this.instType = instType;
	}
	public int getInstType() 
	{
		return instType;
	}
	public void setOrderType(int orderType) 
	{
		this.orderType = orderType;
	}
	public int getOrderType() 
	{
		return orderType;
	}
	
	public String getEvvetiaOrderType()
	{
	   switch(orderType)
	   {
	      case 1:
	  		{return "limit"; }
	      case 2:
   		  	{return "market";}
	      case 3:
   		  	{return "stop";}
	      case 4:
   		  	{return "stop_limit";}
	      case 5:
	  		{return "credit";}
	      case 6:
  		   {return "debit";}
	      case 7:
  		   {return "even";}
	      // Codes outside 1 to 7, including a new order's 0, give "".
	      default: return "";	  
	   }	
	}
	// limit/market/stop/stop_limit/credit/debit/even
	public static String getEvvetiaOrderType(int ordType)
	{
	   switch(ordType)
	   {
	      case 1:
	  		{return "limit"; }
	      case 2:
  		  	{return "market";}
	      case 3:
  		  	{return "stop";}
	      case 4:
  		  	{return "stop_limit";}
	      case 5:
	  		{return "credit";}
	      case 6:
 		   {return "debit";}
	      case 7:
 		   {return "even";}
	      default: return "";	  
	   }	
	}
	
	/**
	 * It matches "stop limit" with a space, while getEvvetiaOrderType(int) writes "stop_limit", so
	 * that value does not round-trip.
	 */
	public int getEvvetiaOrderType(String otype)
	{
		
		if(otype.equalsIgnoreCase("limit"))return 1;
		if(otype.equalsIgnoreCase("market"))return 2;
		if(otype.equalsIgnoreCase("stop"))return 3;
		if(otype.equalsIgnoreCase("stop limit"))return 4;
		if(otype.equalsIgnoreCase("credit"))return 5;
		if(otype.equalsIgnoreCase("debit"))return 6;
		if(otype.equalsIgnoreCase("even"))return 7;
		return -1;
	}
	
	public void setFillPrice(String fillPrice) 
	{
		this.fillPrice = fillPrice;
	}
	public String getFillPrice() 
	{
		return fillPrice;
	}
	public void setOrderId(String orderId) 
	{
		this.orderId = orderId;
	}
	public String getOrderId() 
	{
		return orderId;
	}
	public void setTxt(String txt) 
	{
		this.txt = txt;
	}
	public String getTxt() 
	{
		return txt;
	}
	public void setTotalFill(int totalFill) 
	{
		this.totalFill = totalFill;
	}
	public int getTotalFill() 
	{
		return totalFill;
	}
	public void setFillAvgPrice(String fillAvgPrice) 
	{
		this.fillAvgPrice = fillAvgPrice;
	}
	public String getFillAvgPrice() 
	{
		return fillAvgPrice;
	}
	public long getSequence() 
	{
		return sequence;
	}
	public void setSequence(long sequence) 
	{
		this.sequence = sequence;
	}
	public String getClientOrderId() 
	{
		return clientOrderId;
	}
	public void setClientOrderId(String clientOrderId) 
	{
		this.clientOrderId = clientOrderId;
	}
	public String getOtherData() 
	{
		return otherData;
	}
	public void setOtherData(String otherData) 
	{
		this.otherData = otherData;
	}
	public String getConditions() 
	{
		return conditions;
	}
	public void setConditions(String conditions) 
	{
		this.conditions = conditions;
	}
	public double getDelta() 
	{
		return delta;
	}
	public void setDelta(double delta) 
	{
		this.delta = delta;
	}
	public int getLegs() 
	{
		return legs;
	}
	public void setLegs(int legs) 
	{
		this.legs = legs;
	}
	public OSpreadLeg[] getSpreadLegs()
	{
		return spreadLegs;
	}
	/**
	 * Copies the caller's legs into the four fixed slots.
	 */
	public void setSpreadLegs(OSpreadLeg[] spreadLegs)
	{
		try
		{
			// Does nothing unless instType is already 4, so setInstType must be called first.
			if(instType != 4) return;
			for(int i =0 ; i < spreadLegs.length ; i++)
			{
				// A null entry is skipped and leaves that slot's earlier leg in place; a caller
				// array longer than four throws at slot 4, and the swallowed exception keeps the
				// first four.
				if(spreadLegs[i] != null)
				{
					// Each leg is rebuilt field by field, so later changes to the caller's objects
					// do not reach this order.
					OSpreadLeg lg = new OSpreadLeg();
					this.spreadLegs[i] = lg;
					this.spreadLegs[i].setSide(spreadLegs[i].getSide());
					this.spreadLegs[i].setSymbol(spreadLegs[i].getSymbol());
					this.spreadLegs[i].setInstType(spreadLegs[i].getInstType());
					this.spreadLegs[i].setRatio(spreadLegs[i].getRatio());
					this.spreadLegs[i].setOpen(spreadLegs[i].isOpen());
					this.spreadLegs[i].setAvgPrice(spreadLegs[i].getAvgPrice());
					this.spreadLegs[i].setFileldQuantity(spreadLegs[i].getFileldQuantity());
					this.spreadLegs[i].setRemainingQuantity(spreadLegs[i].getRemainingQuantity());
					this.spreadLegs[i].setBid(spreadLegs[i].getBid());
					this.spreadLegs[i].setAsk(spreadLegs[i].getAsk());
				}
			}
		}catch (Exception e) {}
	}
	public String getParentOrderId()
	{
		return parentOrderId;
	}
	public void setParentOrderId(String parentOrderId)
	{
		this.parentOrderId = parentOrderId;
	}
	public double getBid() 
	{
		return bid;
	}
	public void setBid(double bid) 
	{
		this.bid = bid;
	}
	public double getAsk() 
	{
		return ask;
	}
	public void setAsk(double ask) 
	{
		this.ask = ask;
	}
	public String getStockSymbol() 
	{
		return stockSymbol;
	}
	public void setStockSymbol(String stockSymbol) 
	{
		this.stockSymbol = stockSymbol;
	}
	public String getStrategyData()
	{
		return strategyData;
	}
	public void setStrategyData(String strategyData)
	{
		this.strategyData = strategyData;
	}
	public char getHandlingInst()
	{
		return handlingInst;
	}
	public void setHandlingInst(char handlingInst)
	{
		this.handlingInst = handlingInst;
	}
	public int getOpenClose()
	{
		return openClose;
	}
	public void setOpenClose(int openClose)
	{
		this.openClose = openClose;
	}
	public double getStopPrice()
	{
		return stopPrice;
	}
	public void setStopPrice(double stopPrice)
	{
		this.stopPrice = stopPrice;
	}
	public int getMinQty()
	{
		return minQty;
	}
	public void setMinQty(int minQty)
	{
		this.minQty = minQty;
	}
	public String getExchangeOrderId()
	{
		return exchangeOrderId;
	}
	public void setExchangeOrderId(String exchangeOrderId)
	{
		this.exchangeOrderId = exchangeOrderId;
	}
	public String getOriginalOrderId()
	{
		return originalOrderId;
	}
	public void setOriginalOrderId(String originalOrderId)
	{
		this.originalOrderId = originalOrderId;
	}
	public boolean isSpreadComplete()
	{
		return spreadComplete;
	}
	public void setSpreadComplete(boolean spreadComplete)
	{
		this.spreadComplete = spreadComplete;
	}
	public String getStrategy()
	{
		return strategy;
	}
	public void setStrategy(String strategy)
	{
		this.strategy = strategy;
	}
	public OOrderTags getTag()
	{
		return tag;
	}
	public void setTag(OOrderTags tag)
	{
		this.tag = tag;
	}
	public StratRec[] getStrategyLegs()
	{
		return strategyLegs;
	}
	/**
	 * Replaces the array with one the size of the list and stores the same objects without
	 * copying; it does not check instType.
	 */
	public void setStrategyLegs(ArrayList<StratRec> legs)
	{
		this.strategyLegs = new StratRec[legs.size()] ;
		for(int i=0 ; i < legs.size(); i++)
		{
			if(legs.get(i) != null) {strategyLegs[i] = legs.get(i);}
		}
	}
	/**
	 * Does nothing unless instType is 5, 6 or 7; entries go into the existing slots, so a caller
	 * array longer than the slots stops at the first overflow, with the exception swallowed.
	 */
	public void setStrategyLegs(StratRec[] strategyLegs)
	{
		try
		{
			if(!((instType == 5) || 
				  (instType == 6) ||
				  (instType == 7))) return;
			for(int i =0 ; i < strategyLegs.length ; i++)
			{
				if(strategyLegs[i] != null)
				{
					// Each non-null leg is rebuilt field by field, so the caller's objects are not
					// shared.
					StratRec lg = new StratRec();
					this.strategyLegs[i] = lg;
					this.strategyLegs[i].setAction(strategyLegs[i].getAction());
					this.strategyLegs[i].setAvgPrice(strategyLegs[i].getAvgPrice());
					this.strategyLegs[i].setExecQuantity(strategyLegs[i].getExecQuantity());	
					this.strategyLegs[i].setExecQuantity(strategyLegs[i].getExecQuantity());
					this.strategyLegs[i].setLastFillPrice(strategyLegs[i].getLastFillPrice());
					this.strategyLegs[i].setLastFillQuantity(strategyLegs[i].getLastFillQuantity());
					this.strategyLegs[i].setOptionSymbol(strategyLegs[i].getOptionSymbol());
					this.strategyLegs[i].setPrice(strategyLegs[i].getPrice());
					this.strategyLegs[i].setRemainingQuantity(strategyLegs[i].getRemainingQuantity());
					this.strategyLegs[i].setSize(strategyLegs[i].getSize());
					this.strategyLegs[i].setStatus(strategyLegs[i].getStatus());
					this.strategyLegs[i].setSymbol(strategyLegs[i].getSymbol());
					this.strategyLegs[i].setTif(strategyLegs[i].getTif());
					this.strategyLegs[i].setType(strategyLegs[i].getType());
					this.strategyLegs[i].setStopPrice(strategyLegs[i].getStopPrice());
					this.strategyLegs[i].setId(strategyLegs[i].getId());
				}
			}
		}catch (Exception e) {}
	}
	
	
	
}
