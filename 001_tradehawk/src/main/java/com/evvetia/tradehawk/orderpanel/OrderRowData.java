/*
 * Holds one row of an order table: the order and option contract it comes from, display values
 * such as symbol, quantity, prices, quotes and status, flags that mark the kind of row, and links
 * to a parent row and child rows so that rows can form a tree. Apart from the two constructors,
 * every method is a plain getter or setter. Nothing here keeps the flags consistent with each
 * other or keeps the parent and child links in step; callers must do that. Quote fields start at
 * zero so that arithmetic on them works before any quote is set, while the other boxed fields
 * start null.
 */
package com.evvetia.tradehawk.orderpanel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderRowData
{

	@Expose
	private TradeHawkOrder order;
	@Expose
	private OptionContract contract;
	/**
	 * Display symbol; on a header row it holds the header text passed to the one-argument
	 * constructor.
	 */
	@Expose
	private String symbol;
	/**
	 * Boxed, so it stays null until set; code that unboxes it must check for null first.
	 */
	@Expose
	private Double quantity;
	@Expose
	private String type;
	@Expose
	private Double stop;
	@Expose
	private Double price;
	/**
	 * Quote fields start at 0 rather than null, so sums such as (ask + bid) / 2 can unbox them
	 * before any quote arrives. Ask 1.30 and bid 1.20 give 1.25. Setting either field to null
	 * would make such a sum throw.
	 */
	@Expose
	private Double bid = 0d;
	@Expose
	private Double ask = 0d;
	@Expose
	private Double midPoint = 0d;
	@Expose
	private String status;
	@Expose
	private String duration;
	@Expose
	private Double lastMktPrice = 0d;
	/**
	 * Also zero until set. The leg panel takes (underlyingAsk + underlyingBid) / 2 as the stock
	 * price, so two zeros give a price of 0.
	 */
	@Expose
	private Double underlyingBid = 0d;
	@Expose
	private Double underlyingAsk = 0d;
	@Expose
	private Double underlyingMktPrice = 0d;
	@Expose
	private String underlyingSymbol;
	@Expose
	private boolean isHeader;
	@Expose
	private boolean isFiltered;
	/**
	 * Boxed like quantity, and null until set.
	 */
	@Expose
	private Long volume;
	@Expose
	private boolean isSpread;
	@Expose
	private boolean isLegOrder;
	@Expose
	private boolean isEquity;
	@Expose
	private boolean isOption;
	@Expose
	private String spreadId;
	@Expose
	private boolean isAdvanced;
	@Expose
	private String advId;
	@Expose
	private boolean isCash = false;

	@JsonIgnore
	private OrderRowData parentOrderRowData;
	/**
	 * Starts as an empty list, so a new row has no children rather than a null list.
	 */
	private List<OrderRowData> childOrderRowData = new ArrayList<OrderRowData>();

	private boolean isTotalRow = false;
	
	/**
	 * New rows start selected; the other flags below start false.
	 */
	private boolean isSelected = true;
	private boolean isParentAvailable = false;
	private boolean isSymbolLevel = false;
	private boolean isEquityLevel = false;
	private boolean isOptionLevel = false;
	private boolean isSpreadLevel = false;
	private String optionName;
	private boolean isHide = false;
	/**
	 * Primitive doubles, so they read 0.0 until set and can never be null, unlike the boxed price
	 * fields above.
	 */
	private double closedPandl;
	private double positionQty;
	private double avgPrice; 
	private String comments;
	private String description;
	
	private boolean isDetailsSelected = false;
	
	
	
	
	
	/**
	 * Leaves every field at its default: quotes at 0, boxed values null, not a header, selected,
	 * and an empty child list.
	 */
	public OrderRowData()
	{

	}

	/**
	 * Marks the row as a header and stores the header text in symbol; every other field keeps its
	 * default.
	 */
	public OrderRowData(String header)
	{
		isHeader = true;
		symbol = header;
	}

	public TradeHawkOrder getOrder()
	{
		return order;
	}

	public boolean isLegOrder()
	{
		return isLegOrder;
	}

	public void setLegOrder(boolean isLegOrder)
	{
		this.isLegOrder = isLegOrder;
	}

	public boolean isSpread()
	{
		return isSpread;
	}

	public void setSpread(boolean isSpread)
	{
		this.isSpread = isSpread;
	}

	public void setOrder(TradeHawkOrder order)
	{
		this.order = order;
	}

	public OptionContract getContract()
	{
		return contract;
	}

	public void setContract(OptionContract contract)
	{
		this.contract = contract;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public Double getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Double quantity)
	{
		this.quantity = quantity;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Double getStop()
	{
		return stop;
	}

	public void setStop(Double stop)
	{
		this.stop = stop;
	}

	public Double getPrice()
	{
		return price;
	}

	public void setPrice(Double price)
	{
		this.price = price;
	}

	public Double getBid()
	{
		return bid;
	}

	public void setBid(Double bid)
	{
		this.bid = bid;
	}

	public Double getAsk()
	{
		return ask;
	}

	public void setAsk(Double ask)
	{
		this.ask = ask;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public boolean isHeader()
	{
		return isHeader;
	}

	public void setHeader(boolean isHeader)
	{
		this.isHeader = isHeader;
	}

	public Double getLastMktPrice()
	{
		return lastMktPrice;
	}

	public void setLastMktPrice(Double lastMktPrice)
	{
		this.lastMktPrice = lastMktPrice;
	}

	public Double getUnderlyingBid()
	{
		return underlyingBid;
	}

	public Double getUnderlyingAsk()
	{
		return underlyingAsk;
	}

	public Double getUnderlyingMktPrice()
	{
		return underlyingMktPrice;
	}

	public String getUnderlyingSymbol()
	{
		return underlyingSymbol;
	}

	public void setUnderlyingBid(Double underlyingBid)
	{
		this.underlyingBid = underlyingBid;
	}

	public void setUnderlyingAsk(Double underlyingAsk)
	{
		this.underlyingAsk = underlyingAsk;
	}

	public void setUnderlyingMktPrice(Double underlyingMktPrice)
	{
		this.underlyingMktPrice = underlyingMktPrice;
	}

	public void setUnderlyingSymbol(String underlyingSymbol)
	{
		this.underlyingSymbol = underlyingSymbol;
	}

	public boolean isFiltered()
	{
		return isFiltered;
	}

	public void setFiltered(boolean isFiltered)
	{
		this.isFiltered = isFiltered;
	}

	public Long getVolume()
	{
		return volume;
	}

	public void setVolume(Long volume)
	{
		this.volume = volume;
	}

	public boolean isEquity()
	{
		return isEquity;
	}

	public boolean isOption()
	{
		return isOption;
	}

	public void setEquity(boolean isEquity)
	{
		this.isEquity = isEquity;
	}

	public void setOption(boolean isOption)
	{
		this.isOption = isOption;
	}

	public String getSpreadId()
	{
		return spreadId;
	}

	public void setSpreadId(String spreadId)
	{
		this.spreadId = spreadId;
	}

	public OrderRowData getParentOrderRowData()
	{
		return parentOrderRowData;
	}

	public void setParentOrderRowData(OrderRowData parentOrderRowData)
	{
		this.parentOrderRowData = parentOrderRowData;
	}

	public boolean isAdvanced()
	{
		return isAdvanced;
	}

	public void setAdvanced(boolean isAdvanced)
	{
		this.isAdvanced = isAdvanced;
	}

	public String getAdvId()
	{
		return advId;
	}

	public void setAdvId(String advId)
	{
		this.advId = advId;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this row's children directly.
	 */
	public List<OrderRowData> getChildOrderRowData()
	{
		return childOrderRowData;
	}

	/**
	 * Replaces the list by reference; if null is passed, later getChildOrderRowData calls return
	 * null.
	 */
	public void setChildOrderRowData(List<OrderRowData> childOrderRowData)
	{
		this.childOrderRowData = childOrderRowData;
	}

	public Double getMidPoint()
	{
		return midPoint;
	}

	public void setMidPoint(Double midPoint)
	{
		this.midPoint = midPoint;
	}

	public boolean isTotalRow()
	{
		return isTotalRow;
	}

	public void setTotalRow(boolean isTotalRow)
	{
		this.isTotalRow = isTotalRow;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public boolean isParentAvailable()
	{
		return isParentAvailable;
	}

	public boolean isSymbolLevel()
	{
		return isSymbolLevel;
	}

	public boolean isEquityLevel()
	{
		return isEquityLevel;
	}

	public boolean isOptionLevel()
	{
		return isOptionLevel;
	}

	public boolean isSpreadLevel()
	{
		return isSpreadLevel;
	}

	public String getOptionName()
	{
		return optionName;
	}

	public boolean isHide()
	{
		return isHide;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public void setParentAvailable(boolean isParentAvailable)
	{
		this.isParentAvailable = isParentAvailable;
	}

	public void setSymbolLevel(boolean isSymbolLevel)
	{
		this.isSymbolLevel = isSymbolLevel;
	}

	public void setEquityLevel(boolean isEquityLevel)
	{
		this.isEquityLevel = isEquityLevel;
	}

	public void setOptionLevel(boolean isOptionLevel)
	{
		this.isOptionLevel = isOptionLevel;
	}

	public void setSpreadLevel(boolean isSpreadLevel)
	{
		this.isSpreadLevel = isSpreadLevel;
	}

	public void setOptionName(String optionName)
	{
		this.optionName = optionName;
	}

	public void setHide(boolean isHide)
	{
		this.isHide = isHide;
	}

	public double getClosedPandl()
	{
		return closedPandl;
	}

	public double getPositionQty()
	{
		return positionQty;
	}

	public void setClosedPandl(double closedPandl)
	{
		this.closedPandl = closedPandl;
	}

	public void setPositionQty(double positionQty)
	{
		this.positionQty = positionQty;
	}

	public double getAvgPrice()
	{
		return avgPrice;
	}

	public String getComments()
	{
		return comments;
	}

	public void setAvgPrice(double avgPrice)
	{
		this.avgPrice = avgPrice;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}

	public boolean isCash()
	{
		return isCash;
	}

	public void setCash(boolean isCash)
	{
		this.isCash = isCash;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isDetailsSelected()
	{
		return isDetailsSelected;
	}

	public void setDetailsSelected(boolean isDetailsSelected)
	{
		this.isDetailsSelected = isDetailsSelected;
	}
	
	
}
