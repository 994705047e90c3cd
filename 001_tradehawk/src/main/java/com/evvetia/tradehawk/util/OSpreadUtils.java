/*
 * Names an order's strategy by looking at its legs: their sides, option types, strikes,
 * expirations and quantities. getName and getShortName are parallel entry points. Each labels
 * empty and single-leg orders itself. For larger orders it sorts the order's own leg list in place
 * with Sortbystrike (stock legs first, then ascending strike), counts option and stock legs, and
 * passes the sorted list to a helper picked by those counts. The helpers read legs by position (A,
 * B, C, D), so they rely on that sort; getName's helpers return long labels and fall back to
 * "Custom Spread", while the short_ helpers return compact labels and fall back to "Custom". In
 * the multi-leg helpers a side counts as bought only if its string contains "buy", so any other
 * side is treated as sold.
 */
package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only static methods and no fields, but getName and getShortName reorder the leg list they
 * reach through the order, so callers see the legs in sorted order afterwards.
 */
public class OSpreadUtils {
	
	/**
	 * Comparator applied by both entry points before dispatch. A leg with no option symbol
	 * compares as smaller, so in an order with one stock leg that leg ends up at index 0, where
	 * the stock-option helpers read it as A, and the option legs follow by ascending strike.
	 */
	static class Sortbystrike  implements Comparator<Leg> 
	{
	  @Override
	  public int compare(Leg a, Leg b) 
	  {
		// sort by strike, ascending order.
		// legs without an option symbol (stock legs) go first
		if (a.getOptionSymbol() == null)  return -1;
		// Reached only when a has an option symbol, so a stock leg in b puts a after it.
		if (b.getOptionSymbol() == null)  return 1;
		// Equal strikes compare as 0, and Collections.sort is stable, so legs sharing a strike
		// keep their input order. That input order decides which leg a helper sees as B or C in an
		// iron butterfly, or as A or B in a same-strike calendar or straddle.
		return Double.compare(Util.getStrike(a.getOptionSymbol()),Util.getStrike(b.getOptionSymbol()));
	  }
	  }
	
	/**
	 * Returns a descriptive label. If getEvvetiaOrder or its leg list is null, every branch is
	 * skipped and the result is "Custom Spread". Any leg count not handled below, such as two
	 * stock legs or five option legs, gives the same result.
	 */
	public static String getName(TradeHawkOrder o) 
	{
		// Filled only on the multi-leg path, after sorting. A leg whose option symbol is null is
		// counted as stock.
		int optLegCount = 0;
		int stkLegCount = 0;

		// order without legs
		if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().size() == 0)  
		{
					// An empty leg list gets an empty label, not the "Custom Spread" fallback.
					return "";					
		} 
		 // Single leg orders
		else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().size() == 1)  
		{
				// Built as direction plus type plus contract name. For example, a sold call leg
				// becomes "Short Call " followed by whatever Util.getContractName returns for its
				// symbol.
				String result = "";
		
				// determine if long or short 
               	if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg().get(0).getSide().contains("buy"))  
               	{
               		// getSide must be non-null because contains is called on it. "buy" is tested
               		// first, so a side containing both words reads as Long.
               		result = "Long ";
               	}
               	else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg().get(0).getSide().contains("sell"))  
               	{
               		// If the side contains neither "buy" nor "sell", the label has no direction
               		// prefix.
               		result = "Short ";
               	}
				
            	if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol() != null )
            	{
                	// Any symbol for which getIsCall is false is labelled Put; this path never
                	// calls getIsPut.
                	if(Util.getIsCall(o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol()))
                	{
                		result = result + "Call ";
                	}
                	else
                	{
                		result =  result + "Put ";
                	}
                	
                	result = result + Util.getContractName(o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol());
            	}
        		else
        		{
        			// A lone leg without an option symbol is treated as stock, so a bought one
        			// yields "Long Equity".
        			result = result +  "Equity";
        		}
           		return result;					
		} 
		// checking for specific generic strategies; note that the order's own leg list gets sorted here
		else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null) {
		
			// sort leg's by strike - this is necessary for identifying generic spread strateigies.
			Collections.sort(o.getEvvetiaOrder().getLeg(),new Sortbystrike() );
		
			// count number of option and stock legs 
			for(int i=0;i< o.getEvvetiaOrder().getLeg().size();i++)
			{
				// Uses the same null-symbol rule as Sortbystrike. That makes the counts agree with
				// where the sort placed the stock legs.
				if(o.getEvvetiaOrder().getLeg().get(i).getOptionSymbol() != null )
				{
					optLegCount++;
				}
				else
				{
					stkLegCount++;
				}

			}
		
			// one stock and two option legs - collar
			if ( stkLegCount == 1 && optLegCount == 2)
			{
		
				// The sorted list here is stock, then the lower-strike option, then the
				// higher-strike option.
				return threeLegStockOptionSpreads(o.getEvvetiaOrder().getLeg());
			
			}
			// three options imply option strategy, determine butterfly
			else if ( stkLegCount == 0 && optLegCount == 3)
			{
				// The three options arrive in ascending strike order, so the helper treats B as
				// the middle strike.
				return threeLegOptionSpreads(o.getEvvetiaOrder().getLeg());
	
			} 
			// two option legs
			else if ( stkLegCount == 0 && optLegCount == 2)
			{

				// A is the leg with the lower or equal strike.
				return  twoLegOptionSpreads(o.getEvvetiaOrder().getLeg()) ;
			
			}  
			// stock option spread - covered call
			else if ( stkLegCount == 1 && optLegCount == 1)
			{
				// The single stock leg sits at index 0 and the option at index 1.
				return twoLegStockOptionSpreads(o.getEvvetiaOrder().getLeg()) ;
		
			} 
			// four option legs - condors and iron spreads
			else if ( stkLegCount == 0 && optLegCount == 4)
			{
				// Four options arrive lowest strike first, which is the layout the condor and iron
				// checks expect.
				return fourLegOptionSpreads(o.getEvvetiaOrder().getLeg());
			}
		}
		// A matched leg-count shape whose helper finds no pattern returns that helper's own
		// fallback, which for getName's helpers is the same string.
		return "Custom Spread";
	}

	/**
	 * Follows getName step for step, including the in-place sort and the identical empty and
	 * single-leg labels. The difference is that it dispatches to the short_ helpers and falls back
	 * to "Custom".
	 */
	public static String getShortName(TradeHawkOrder o) 
	{
		// Counts are filled only after sorting, exactly as in getName.
		int optLegCount = 0;
		int stkLegCount = 0;

		// order without legs
		if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().size() == 0)  
		{
					// Same empty-list rule as getName.
					return "";					
		} 
		 // Single leg orders
		else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().size() == 1)  
		{
				// Builds the same single-leg label as getName; there is no shorter form for single
				// legs.
				String result = "";
		
				// determine if long or short 
               	if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg().get(0).getSide().contains("buy"))  
               	{
               		result = "Long ";
               	}
               	else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg().get(0).getSide().contains("sell"))  
               	{
               		result = "Short ";
               	}
				
            	if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null && o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol() != null )
            	{
                	if(Util.getIsCall(o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol()))
                	{
                		result = result + "Call ";
                	}
                	else
                	{
                		result =  result + "Put ";
                	}
                	
                	result = result + Util.getContractName(o.getEvvetiaOrder().getLeg().get(0).getOptionSymbol());
            	}
        		else
        		{
        			result = result +  "Equity";
        		}
           		// A single leg returns here, so its list is never sorted.
           		return result;					
		} 
		// checking for specific generic strategies; note that the order's own leg list gets sorted here
		else if(o.getEvvetiaOrder() != null && o.getEvvetiaOrder().getLeg() != null) {
		
			// sort leg's by strike - this is necessary for identifying generic spread strateigies.
			Collections.sort(o.getEvvetiaOrder().getLeg(),new Sortbystrike() );
		
			// count number of option and stock legs 
			for(int i=0;i< o.getEvvetiaOrder().getLeg().size();i++)
			{
				if(o.getEvvetiaOrder().getLeg().get(i).getOptionSymbol() != null )
				{
					optLegCount++;
				}
				else
				{
					stkLegCount++;
				}

			}
		
			// one stock and two option legs - collar
			if ( stkLegCount == 1 && optLegCount == 2)
			{
		
				// Each short_ helper expects the same sorted layout as its getName counterpart.
				return  short_threeLegStockOptionSpreads(o.getEvvetiaOrder().getLeg());
			
			}
			// three options imply option strategy, determine butterfly
			else if ( stkLegCount == 0 && optLegCount == 3)
			{
				
				return short_threeLegOptionSpreads(o.getEvvetiaOrder().getLeg());
	
			} 
			// two option legs
			else if ( stkLegCount == 0 && optLegCount == 2)
			{
				return short_twoLegOptionSpreads(o.getEvvetiaOrder().getLeg());
			
			}  
			// stock option spread - covered call
			else if ( stkLegCount == 1 && optLegCount == 1)
			{
				return short_twoLegStockOptionSpreads(o.getEvvetiaOrder().getLeg());
		
			} 
			// four option legs - condors and iron spreads
			else if ( stkLegCount == 0 && optLegCount == 4)
			{
				return short_fourLegOptionSpreads(o.getEvvetiaOrder().getLeg());
			}
		}
		// Covers a null order, null legs or an unhandled leg-count combination.
		return "Custom";
	}


	/**
	 * Expects at least four legs sorted by ascending strike; get(3) is read unconditionally.
	 * Condors (all one option type with matching expirations) are tried first, then iron shapes
	 * (puts at A and B, calls at C and D). Its labels do not separate long from short.
	 */
	public static String short_fourLegOptionSpreads(List<Leg> data){
		
		// A is the lowest strike and D the highest. The method assumes Sortbystrike order and does
		// not check it.
		Leg A = data.get(0);
		Leg B = data.get(1);
		Leg C = data.get(2);
		Leg D = data.get(3);
		
		// condor, working for calls
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(D.getOptionSymbol()).getTime()) < .0001) 
			{
				// condor, working for calls
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
	              	 // Sides buy, sell, sell, buy across ascending strikes. For example, calls at
	              	 // 90, 95, 105 and 110 bought, sold, sold and bought give this label. Condor
	              	 // strikes are not checked for spacing or for being distinct.
	              	 return "Long Condor";
	            }
				else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
	              	 // The expiration tests compare getTime values to within .0001, which for
	              	 // whole-millisecond values means exact equality.
	              	 return "Short Condor";
	            }
			} 
		
		// condor, working for puts
		if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsPut(C.getOptionSymbol()) && Util.getIsPut(D.getOptionSymbol()) &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(D.getOptionSymbol()).getTime()) < .0001) 
			{
			// condor, working for puts
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
              	 // Uses the same side patterns as the call condor. An all-put list that fails both
              	 // patterns falls through to the iron checks, where the call tests on C and D
              	 // fail.
              	 return "Long Condor";
            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
              	 // Any side not containing "buy" counts as sold in these patterns.
              	 return "Short Condor";
            }
		} 
		
		// Iron Butterfly, working for B strike = C stike
		if ( (Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) < .0001)  )
		{
		
			// Iron Butterfly, working for B strike = C stike
			if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(B.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) < .0001 &&
				Math.abs(Util.getStrike(C.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 ) 
				{
					// Iron Butterfly, working for B strike = C stike
					if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
		              // Put, put, call, call with B and C sharing the middle strike, for example
		              // 95P, 100P, 100C, 105C. Because the stable sort keeps input order for equal
		              // strikes, the 100 put must come before the 100 call in the order's legs.
		              // Expirations are not compared for iron shapes.
		              return "Iron Butterfly";
		            }
					else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
		              // The reversed side pattern gets the same label; fourLegOptionSpreads tells
		              // the two apart.
		              return "Iron Butterfly";
		            }
				}
			
			// Iron condor, all strikes different
			} 
			else if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(B.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(C.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 ) 
				{
				// Iron condor
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
	              	 // Reached only when the B and C strikes differ, because this else-if belongs
	              	 // to the B-equals-C test. For example, 90P, 95P, 105C, 110C.
	              	 return "Iron Condor";
	            }
				else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
	              	 // Both side patterns share one short label.
	              	 return "Iron Condor";
	            }
		
		 	}
		
		// no known strategy matched
		return "Custom";
	} 


	/**
	 * Expects the stock leg at index 0 and two options after it. Only sides are checked: the stock
	 * must be bought and exactly one of the two options bought. Option types, strikes, quantities
	 * and expirations are not examined.
	 */
	public static String short_threeLegStockOptionSpreads(List<Leg> data)
	{
		
		// shortName to understand Stock option strategies with three legs.
		Leg A = data.get(0);
		Leg B = data.get(1);
		Leg C = data.get(2);
		// For example, stock bought, 95 put bought and 105 call sold matches the first branch;
		// swapping which option is bought matches the second.
		if ( A.getSide().contains("buy") && B.getSide().contains("buy") && !C.getSide().contains("buy") )
		{
		// buy equity, buy put sell call
			return "Collar";
		} else if ( A.getSide().contains("buy") && !B.getSide().contains("buy") && C.getSide().contains("buy") )
		{
			// buy equity, buy put sell call
			return "Collar";
	        	}
	// no known strategy matched
	    	return "Custom";
	}

		
	/**
	 * Labels three options of one type as a butterfly when their expirations match, the middle
	 * quantity equals the sum of the wing quantities, and the sides alternate.
	 */
	public static String short_threeLegOptionSpreads(List<Leg> data) 
	{
	
		// shortName to understand option strategies with three legs.
		Leg A = data.get(0);
		Leg B = data.get(1);
		// A, B and C are the low, middle and high strikes after sorting.
		Leg C = data.get(2);
		
		// butterfly, working for calls
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && 
				Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
				Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
				(int) Double.valueOf(A.getQuantity()).longValue() + (int) Double.valueOf(C.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue() ) 
				{
				// butterfly, working for calls
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (C.getSide().contains("buy"))){
		              // Quantities are truncated to whole numbers before the sum test. For
		              // example, wing quantities 1 and 1 with a middle of 2 pass because 1 + 1 ==
		              // 2, while 1, 3, 1 fails. Strike spacing is not checked.
		              return "Butterfly";
		            }
				else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (!C.getSide().contains("buy"))){
		              // Sell, buy, sell gets the same label; only threeLegOptionSpreads separates
		              // the two.
		              return "Butterfly";
		            }
		    	} 
		
		// butterfly, working for puts
		if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsPut(C.getOptionSymbol()) && 
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			(int) Double.valueOf(A.getQuantity()).longValue() + (int) Double.valueOf(C.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue() ) 
			{
			// butterfly, working for puts
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (C.getSide().contains("buy"))){
	              // Put butterflies use the same quantity and side rules as the call case.
	              return "Butterfly";
	            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (!C.getSide().contains("buy"))){
	              return "Butterfly";
	            }
		} 
		
		// no known strategy matched
		return "Custom";
	}

		
	/**
	 * Expects the stock leg at index 0 and one option at index 1. The share quantity must be
	 * exactly 100 times the contract quantity, for example 300 shares with 3 contracts; anything
	 * else returns "Custom".
	 */
	public static  String short_twoLegStockOptionSpreads(List<Leg> data) {
			
	// shortName to understand Stock option strategies with two legs.
	Leg A = data.get(0);
	// The multiplier applies to B's truncated quantity, so 2.5 contracts counts as 2 and needs 200
	// shares.
	Leg B = data.get(1);
	 
	// one option contract per 100 shares
	if ((int) Double.valueOf(A.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue()*100 ) 
	{
		// Covered Call
		if (Util.getIsCall(B.getOptionSymbol())) 
		{
			// Stock bought and call not bought.
			if ( A.getSide().contains("buy") && !B.getSide().contains("buy") )
			{
	        
				return "Covered Call";
			} 
	 	}
		// protective put
		else if (Util.getIsPut(B.getOptionSymbol())) 
		{
			// Both legs must be bought; a sold put against bought stock returns "Custom".
			if ( A.getSide().contains("buy") && B.getSide().contains("buy") )
			{
	          	 return "Protective Put";
	        	}
	 	}
		
			
		
	} 
		
	// no known strategy matched
	return "Custom";		
	}

	
	/**
	 * Labels two options with A at the lower or equal strike. Tests run in a fixed order: call
	 * ratio spreads (A has fewer contracts), put ratio spreads (A has more), then, for equal
	 * quantities, verticals, calendars or diagonals, and straddle, strangle or synthetic pairs.
	 * Unequal quantities that are not ratio spreads return "Custom".
	 */
	public static String short_twoLegOptionSpreads(List<Leg> data) 
	{
		
		// shortName to understand option strategies with two legs.
		Leg A = data.get(0);
		// B has the higher or equal strike.
		Leg B = data.get(1);

			// front spread, working for calls
			if ( (int) Double.valueOf(A.getQuantity()).longValue() < (int) Double.valueOf(B.getQuantity()).longValue() &&
					Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) )  {
				
				// front spread
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
					// For example, buy 1 call at 100 and sell 2 calls at 110: quantity 1 < 2, A is
					// bought, and strike 100 < 110. The strike test is strict, so equal strikes
					// never match.
					return "Ratio Vertical";
			} else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
					// A sold and B bought, with more contracts at the higher strike.
					return "Ratio Volatility";
				}
			}
		
			// front spread, working for puts
			if ( (int) Double.valueOf(A.getQuantity()).longValue() > (int) Double.valueOf(B.getQuantity()).longValue() &&
				Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) )  
			{	
				
				
			
				// For puts, the larger quantity sits at the lower strike A. For example, sell 2
				// puts at 90 and buy 1 at 100.
				if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 return "Ratio Vertical";
				}
				else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 // A bought and B sold, with the larger put quantity at the lower strike.
          	 return "Ratio Volatility";
				}
			}
		
		// Equal quantity of Legs
		if ( (int) Double.valueOf(A.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue()) 
		{
			// Time/strike spread
			if (  Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol())) 
			{
				// same expiration date
				if ( Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime())
				{
					// Vertical Spread
				
					// long call
					if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		              // Same expiration and quantity on two calls, lower strike bought and higher
		              // sold, for example 100 and 110.
		              return "Vertical";
					}
		            // short call
					else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		              // The reverse sides give the same label here. Equal strikes fail the strict
		              // test and fall through.
		              return "Vertical";
		            }
				}
			
				// different expiry dates
				else if ( Util.getExpiration(A.getOptionSymbol()).getTime() < Util.getExpiration(B.getOptionSymbol()).getTime() )
				{
				
					// sell near-term, buy far-term
					if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) {
		     
						// same strike
						if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
						{
			          	 	// The sold leg is A, which has the lower or equal strike and expires
			          	 	// first. Strikes within .0001 of each other count as equal.
			          	 	return "Calendar";
						}
					
						// different strike
						else
						{
	                    	// Only the case where A expires before B is tested, so a pair whose
	                    	// higher-strike leg expires first is not named here.
	                    	return "Diagonal";
						}
					} else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) {
					
						// same strike
						if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
						{
			          	 // Bought near-term and sold far-term at one strike also gives Calendar in
			          	 // the short form.
			          	 return "Calendar";		
						}
						
						// different stike
						else
						{
		            	 	// A bought and expiring first, at a lower strike than the sold B.
		            	 	return "Diagonal";
						}
		           
					}
				}
		
			}
		
		
	// time/strike spreads for equal number of options.
	
		// same expiry dates
		if ( Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime())
		{
			// Put Vertical Spread
			if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()))
			{

			// long put
			if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){

          	 // A put pair whose higher strike B is bought. For example, sell the 95 put and buy
          	 // the 100 put.
          	 return "Vertical";
		
			}
	        // short put
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){

          	 // Buying the lower put and selling the higher one gives the same label.
          	 return "Vertical";
				
			}
			}
		
		}
		else if ( Util.getExpiration(A.getOptionSymbol()).getTime() < Util.getExpiration(B.getOptionSymbol()).getTime() )
		{
			
				// sell near-term, buy far-term
				if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) {
	             
			// same strike
			if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
			{
	          	 // This branch checks no option type. Call pairs with either side pattern already
	          	 // returned above, so it names put pairs and mixed call/put pairs in which A
	          	 // expires first.
	          	 return "Calendar";
			}	
			else
			{
	          	// Different strikes with the sold leg expiring first.
	          	return "Diagonal";
			}
		
			} else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) {
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
			          	 // Opposite sides from the branch above, with the strikes equal.
			          	 return "Calendar";
				}
				else
				{
			          	 // Pairs whose sides are both bought or both sold skip both branches here
			          	 // and go on to the call/put checks.
			          	 return "Diagonal";
				}
		
		}
		
		}
		
		// call and put, same expiration
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && 
			Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime()) 
		{
			
			// long call - long put
			if((A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Here the call is A, so the call has the lower or equal strike. Both legs
	              	 // bought at one strike give Straddle.
	              	 return "Straddle";

				}
				
				// different strike
				else {
	          	 // For example, buy a 95 call and a 105 put with the same expiration.
	          	 return "Strangle";

				}
			}
		
			// short call - short put
			else if((!A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Both legs sold at one strike.
	              	 return "Straddle";

				}
				
				// different strike
				else {
	          	 // Both legs sold at different strikes.
	          	 return "Strangle";

				}
			}
		
			// long call - short put
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Opposite sides are named only at equal strikes. Opposite sides at different
	              	 // strikes skip this and the put-first block below, and return "Custom".
	              	 return "Synthetic";

				}
			
			}
		
			// short call - long put
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Call sold and put bought at one strike.
	              	 return "Synthetic";

				}
			
				
			}
		}
		
			// put and call, same expiration
		if ( Util.getIsCall(B.getOptionSymbol()) && Util.getIsPut(A.getOptionSymbol()) &&
				Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime() )
		{
			
			// long put - long Call
			if((A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Mirror block with the put at the lower or equal strike, for example a 95
	              	 // put and a 105 call.
	              	 return "Straddle";

				}
				
				// different strike
				else {
	          	 // Both legs bought at different strikes, put below call.
	          	 return "Strangle";

				}
			}
		
			// short put - short call
			else if((!A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Both legs sold at one strike.
	              	 return "Straddle";

				}
				
				// different strike
				else {
	          	 // Both legs sold at different strikes.
	          	 return "Strangle";

				}
			}
		
			// long put - short call
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put bought and call sold at one strike.
	              	 return "Synthetic";
				}
			
			}
		
			// short put - long call
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put sold and call bought at one strike.
	              	 return "Synthetic";
				}
			
				
			}
		}
		
	}

	// no known strategy matched
	return "Custom";
}


	/**
	 * Runs the same tests in the same order as short_fourLegOptionSpreads. Its labels separate
	 * call condors from put condors and long iron shapes from short ones, and it falls back to
	 * "Custom Spread".
	 */
	public static String fourLegOptionSpreads(List<Leg> data){
		
		// The legs must be sorted by ascending strike, and there must be at least four of them.
		Leg A = data.get(0);
		Leg B = data.get(1);
		Leg C = data.get(2);
		Leg D = data.get(3);
		
		// condor, working for calls
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(D.getOptionSymbol()).getTime()) < .0001) 
			{
			// condor, working for calls
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
              	 // Buy, sell, sell, buy on calls with one expiration.
              	 return "Long Condor w/Calls";
            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
              	 // Sell, buy, buy, sell on calls.
              	 return "Short Condor w/Calls";
            }
		} 
		
		// condor, working for puts
		if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsPut(C.getOptionSymbol()) && Util.getIsPut(D.getOptionSymbol()) &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(D.getOptionSymbol()).getTime()) < .0001) 
			{
			// condor, working for puts
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
              	 // The same side pattern on puts.
              	 return "Long Condor w/Puts";
            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
              	 // The reverse pattern on puts.
              	 return "Short Condor w/Puts";
            }
		} 
		
		// Iron Butterfly, working for B strike = C stike
		if ( (Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) < .0001)  )
		{
		
			// Iron Butterfly, working for B strike = C stike
			if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(B.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) < .0001 &&
				Math.abs(Util.getStrike(C.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 ) 
				{
					// Iron Butterfly, working for B strike = C stike
					if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
		              // Buy, sell, sell, buy on put, put, call, call is labelled Short Iron
		              // Butterfly here, while the same side pattern on four calls or four puts
		              // above is a Long Condor.
		              return "Short Iron Butterfly";
		            }
					else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
		              // Sell, buy, buy, sell with B and C at one strike.
		              return "Long Iron Butterfly";
		            }
				}
			
			// Iron condor, all strikes different
			} 
			else if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && Util.getIsCall(D.getOptionSymbol()) &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(B.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(A.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(B.getOptionSymbol()) - Util.getStrike(C.getOptionSymbol())) > .0001 &&
				Math.abs(Util.getStrike(C.getOptionSymbol()) - Util.getStrike(D.getOptionSymbol())) > .0001 ) 
				{
				// Iron condor
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (!C.getSide().contains("buy")) && (D.getSide().contains("buy"))){
	              	 // All four strikes differ, with the outer legs bought and the inner legs
	              	 // sold.
	              	 return "Short Iron Condor";
	            }
				else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (C.getSide().contains("buy")) && (!D.getSide().contains("buy"))){
	              	 // All four strikes differ, with the outer legs sold and the inner legs
	              	 // bought.
	              	 return "Long Iron Condor";
	            }
		
		 	}
		
		// no known strategy matched
		return "Custom Spread";
	}

	/**
	 * Uses the same side-only test as short_threeLegStockOptionSpreads, but falls back to "Custom
	 * Spread".
	 */
	public static String threeLegStockOptionSpreads(List<Leg> data)
	{
		// name Stock option strategies with three legs.
		Leg A = data.get(0);
		// B and C are the two options in ascending strike order.
		Leg B = data.get(1);
		Leg C = data.get(2);
		if (A.getSide().contains("buy") && B.getSide().contains("buy") && !C.getSide().contains("buy") )
		{
	          	 // Stock bought, the lower-strike option bought and the higher-strike option sold.
	          	 return "Collar";
	        	} 
		else if (A.getSide().contains("buy") && !B.getSide().contains("buy") && C.getSide().contains("buy") )
		{
			// buy equity, buy put sell call
	          	 return "Collar";
	        	}
	// no known strategy matched
	    	return "Custom Spread";
	}

		
	/**
	 * Uses the same butterfly tests as short_threeLegOptionSpreads. Buy, sell, buy is Long and
	 * sell, buy, sell is Short.
	 */
	public static String threeLegOptionSpreads(List<Leg> data) 
	{
	
		// name option strategies with three legs.
		Leg A = data.get(0);
		Leg B = data.get(1);
		Leg C = data.get(2);
		
		// butterfly, working for calls
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) && Util.getIsCall(C.getOptionSymbol()) && 
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			(int) Double.valueOf(A.getQuantity()).longValue() + (int) Double.valueOf(C.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue() ) 
			{
			// butterfly, working for calls
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (C.getSide().contains("buy"))){
              // Wing quantities must sum to the middle quantity after truncation, for example 1 +
              // 1 == 2.
              return "Long Butterfly";
            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (!C.getSide().contains("buy"))){
              // Middle strike bought and wings sold.
              return "Short Butterfly";
            }
    	} 
		
		// butterfly, working for  puts
		if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && Util.getIsPut(C.getOptionSymbol()) && 
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(B.getOptionSymbol()).getTime()) < .0001 &&
			Math.abs(Util.getExpiration(A.getOptionSymbol()).getTime() - Util.getExpiration(C.getOptionSymbol()).getTime()) < .0001 &&
			(int) Double.valueOf(A.getQuantity()).longValue() + (int) Double.valueOf(C.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue() ) {
			// butterfly, working for  puts
			if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (C.getSide().contains("buy"))){
              // Put wings bought and put body sold.
              return "Long Butterfly";
            }
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (!C.getSide().contains("buy"))){
              // Put body bought and put wings sold.
              return "Short Butterfly";
            }
		} 
		
		// no known strategy matched
		return "Custom Spread";
	}

		
	/**
	 * Uses the same 100-shares-per-contract test and side rules as short_twoLegStockOptionSpreads,
	 * but falls back to "Custom Spread".
	 */
	public static String  twoLegStockOptionSpreads(List<Leg> data) {
		
	// name Stock option strategies with two legs.
	Leg A = data.get(0);
	Leg B = data.get(1);
	 
	// one option contract per 100 shares
	if ((int) Double.valueOf(A.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue()*100 ) 
	{
		// Covered Call
		if (Util.getIsCall(B.getOptionSymbol())) 
		{
			if ( A.getSide().contains("buy") && !B.getSide().contains("buy") )
			{
	        
				// Bought stock against a call that is not bought.
				return "Covered Call";
			}
	 	}
		// protective put
		else if (Util.getIsPut(B.getOptionSymbol())) 
		{
			if ( A.getSide().contains("buy") && B.getSide().contains("buy") )
			{
	          	 // Bought stock with a bought put.
	          	 return "Protective Put";
	        	}
	 	}
		
			
		
	} 
		
	// no known strategy matched
	return "Custom Spread";		
	}

	
	/**
	 * Follows the same decision path as short_twoLegOptionSpreads, branch for branch. The labels
	 * are longer, carry a direction and, for diagonals, name an option type.
	 */
	public static String twoLegOptionSpreads(List<Leg> data) 
	{
		
		// name option strategies with two legs.
		Leg A = data.get(0);
		// A has the lower or equal strike after sorting.
		Leg B = data.get(1);

			// front spread, working for calls
			if ( (int) Double.valueOf(A.getQuantity()).longValue() < (int) Double.valueOf(B.getQuantity()).longValue() &&
					Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol()) )  {
				
				// front spread
				if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		          	 // Lower strike bought, with more contracts sold above it.
		          	 return "Front Spread (Ratio Vertical)";
				} else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		          	 // Lower strike sold, with more contracts bought above it.
		          	 return "Back Spread (Ratio Volatility)";
				}
			}
		
			// front spread, working for puts
			if ( (int) Double.valueOf(A.getQuantity()).longValue() > (int) Double.valueOf(B.getQuantity()).longValue() &&
				Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) )  
			{	
				
				
			
				if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 // The larger put quantity is sold at the lower strike, and the smaller quantity is
          	 // bought above it.
          	 return "Front Spread (Ratio Vertical)";
				}
				else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 // The larger put quantity is bought at the lower strike.
          	 return "Back Spread (Ratio Volatility)";
				}
			}
		
		// Equal quantity of Legs
		if ( (int) Double.valueOf(A.getQuantity()).longValue() == (int) Double.valueOf(B.getQuantity()).longValue()) 
		{
			// Time/strike spread
			if (  Util.getIsCall(A.getOptionSymbol()) && Util.getIsCall(B.getOptionSymbol())) 
			{
				// same expiration date
				if ( Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime())
				{
					// Vertical Spread
				
					// long call
					if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		              // Buying the lower call and selling the higher one is labelled Long; the
		              // reverse on the next branch is labelled Short.
		              return "Long Call (Vertical Spread)";
		            }
		            // short call
					else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
		              // Lower call sold and higher call bought.
		              return "Short Call (Vertical Spread)";
		            }
				}
			
				// different expiry dates
				else if ( Util.getExpiration(A.getOptionSymbol()).getTime() < Util.getExpiration(B.getOptionSymbol()).getTime() )
				{
				
					// sell near-term, buy far-term
					if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) {
		        
						// same strike
						if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
						{
			          	 // Selling the nearer expiry and buying the later one at one strike is
			          	 // labelled Long.
			          	 return "Long Calendar (Time Spread)";
						}
					
						// different strike
						else
						{
	                    	 // Strikes differ, with the sold lower-strike call expiring first.
	                    	 return "Long Diagonal w/Calls";
						}
					} else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) {
					
						// same strike
						if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
						{
			          	 // Buying the nearer expiry and selling the later one at one strike is
			          	 // labelled Short.
			          	 return "Short Calendar (Time Spread)";
						}
						
						// different stike
						else
						{
		            	 // Strikes differ, with the bought lower-strike call expiring first.
		            	 return "Short Diagonal w/Calls";
						}
		           
					}
				}
		
			}
		
		
	// time/strike spreads for equal number of options.
	
		// same expiry dates
		if ( Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime())
		{
			// Put Vertical Spread
			if ( Util.getIsPut(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()))
			{
			
			// long put
			if((!A.getSide().contains("buy")) && (B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 // For puts, buying the higher strike B is labelled Long.
          	 return "Long Put (Vertical Spread)";
				
			}
	        // short put
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy")) && (Double.valueOf(Util.getStrike(A.getOptionSymbol())) < Double.valueOf(Util.getStrike(B.getOptionSymbol())))){
          	 // Buying the lower put and selling the higher one is labelled Short.
          	 return "Short Put (Vertical Spread)";
				
			}
			}
		
		}
		else if ( Util.getExpiration(A.getOptionSymbol()).getTime() < Util.getExpiration(B.getOptionSymbol()).getTime() )
		{
			
				// sell near-term, buy far-term
				if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) {
	             
			// same strike
			if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
			{
	          	 // This branch checks no option type. Put pairs and mixed call/put pairs that
	          	 // reach it get these Horizontal Spread labels.
	          	 return "Long Calendar (Horizontal Spread)";
			}	
			else
			{
	          	// Mixed call/put pairs with different strikes also get the "w/Puts" label here.
	          	return "Long Diagonal w/Puts";
			}
		
			} else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) {
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
			          	 // Near-term leg bought and far-term leg sold at one strike.
			          	 return "Short Calendar (Horizontal Spread)";
				}
				else
				{
			          	 // Near-term leg bought and far-term leg sold at different strikes.
			          	 return "Short Diagonal w/Puts";
				}
		
		}
		
		}
		
		// call and put, same expiration
		if ( Util.getIsCall(A.getOptionSymbol()) && Util.getIsPut(B.getOptionSymbol()) && 
			Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime()) 
		{
			
			// long call - long put
			if((A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Call and put both bought at one strike.
	              	 return "Long Straddle";

				}
				
				// different strike
				else {
	          	 // Both bought with the call below the put.
	          	 return "Long Strangle";

				}
			}
		
			// short call - short put
			else if((!A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Call and put both sold at one strike.
	              	 return "Short Straddle";

				}
				
				// different strike
				else {
	          	 // Both sold at different strikes.
	          	 return "Short Strangle";

				}
			}
		
			// long call - short put
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Call bought and put sold at the same strike.
	              	 return "Synthetic Long Stock (Combo)";

				}
			
			}
		
			// short call - long put
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Call sold and put bought at the same strike.
	              	 return "Synthetic Short Stock (Combo)";

				}
			
				
			}
		}
		
			// put and call, same expiration
		if ( Util.getIsCall(B.getOptionSymbol()) && Util.getIsPut(A.getOptionSymbol()) &&
				Util.getExpiration(A.getOptionSymbol()).getTime() == Util.getExpiration(B.getOptionSymbol()).getTime() )
		{
			
			// long put - long Call
			if((A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put is A here, so it has the lower or equal strike.
	              	 return "Long Straddle";

				}
				
				// different strike
				else {
	          	 // Both bought with the put below the call.
	          	 return "Long Strangle";

				}
			}
		
			// short put - short call
			else if((!A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put and call both sold at one strike.
	              	 return "Short Straddle";

				}
				
				// different strike
				else {
	          	 // Both sold at different strikes.
	          	 return "Short Strangle";

				}
			}
		
			// long put - short call
			else if((A.getSide().contains("buy")) && (!B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put bought and call sold at one strike gets the same label as a bought call
	              	 // with a sold put.
	              	 return "Synthetic Long Stock (Combo)";
				}
			
			}
		
			// short put - long call
			else if((!A.getSide().contains("buy")) && (B.getSide().contains("buy"))) 
			{
			
				// same strike
				if ( Math.abs(Double.valueOf(Util.getStrike(A.getOptionSymbol())) - Double.valueOf(Util.getStrike(B.getOptionSymbol()))) < .0001)
				{
	              	 // Put sold and call bought at one strike.
	              	 return "Synthetic Short Stock (Combo)";
				}
			
				
			}
		}
		
	}

	// no known strategy matched
	return "Custom Spread";
}

}
