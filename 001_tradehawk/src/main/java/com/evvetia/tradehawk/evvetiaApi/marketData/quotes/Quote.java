/*
 * Jackson binding for one quote object in a market-data response, with equity fields plus option
 * fields such as strike, expiration and open interest. Each property is declared on a private
 * field and again on its getter and setter, all under one JSON name, and @JsonPropertyOrder fixes
 * the order of keys when serialized. Many getters turn a missing value into 0, 0L or an empty
 * string, so callers see zeros instead of nulls for prices, sizes, volumes, bid and ask dates and
 * exchange codes, while other getters return null. Setters store exactly what they receive, null
 * included.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.quotes;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
    "symbol",
    "description",
    "exch",
    "type",
    "last",
    "change",
    "change_percentage",
    "volume",
    "average_volume",
    "last_volume",
    "trade_date",
    "open",
    "high",
    "low",
    "close",
    "prevclose",
    "week_52_high",
    "week_52_low",
    "bid",
    "bidsize",
    "bidexch",
    "bid_date",
    "ask",
    "asksize",
    "askexch",
    "ask_date",
    "root_symbols",
    "open_interest",
    "underlying",
    "strike",
    "contract_size",
    "expiration_date",
    "expiration_type",
    "option_type",
    "root_symbol"
})
public class Quote {

    // Fields keep null for any key missing from the JSON; the defaults below exist only in the
    // getters, so direct field reads and toString still see null.
    @JsonProperty("symbol")
    private String symbol;
    @JsonProperty("description")
    private String description;
    @JsonProperty("exch")
    private String exch;
    @JsonProperty("type")
    private String type;
    @JsonProperty("last")
    private Double last;
    @JsonProperty("change")
    private Double change;
    @JsonProperty("change_percentage")
    private Double changePercentage;
    @JsonProperty("volume")
    private Long volume;
    @JsonProperty("average_volume")
    private Long averageVolume;
    @JsonProperty("last_volume")
    private Long lastVolume;
    // tradeDate is a Long like bidDate and askDate, but only those two get a 0L default in their
    // getters.
    @JsonProperty("trade_date")
    private Long tradeDate;
    @JsonProperty("open")
    private Double open;
    @JsonProperty("high")
    private Double high;
    @JsonProperty("low")
    private Double low;
    // close is typed Object, so Jackson binds whatever JSON value arrives: an integer number
    // becomes an Integer or Long, a decimal becomes a Double, and a string stays a String. Callers
    // must check the type before casting.
    @JsonProperty("close")
    private Object close;
    @JsonProperty("prevclose")
    private Double prevclose;
    @JsonProperty("week_52_high")
    private Double week52High;
    @JsonProperty("week_52_low")
    private Double week52Low;
    @JsonProperty("bid")
    private Double bid;
    @JsonProperty("bidsize")
    private Long bidsize;
    @JsonProperty("bidexch")
    private String bidexch;
    @JsonProperty("bid_date")
    private Long bidDate;
    @JsonProperty("ask")
    private Double ask;
    @JsonProperty("asksize")
    private Long asksize;
    @JsonProperty("askexch")
    private String askexch;
    @JsonProperty("ask_date")
    private Long askDate;
    @JsonProperty("root_symbols")
    private String rootSymbols;
    @JsonProperty("open_interest")
    private Long open_interest;
    @JsonProperty("underlying")
    private String underlying;
    // strike is held as a String, while StrikesRec carries strikes as Double values, so callers
    // parse it before doing arithmetic.
    @JsonProperty("strike")
    private String strike;
    @JsonProperty("contract_size")
    private String contract_size;
    @JsonProperty("expiration_date")
    private String expiration_date;
    @JsonProperty("expiration_type")
    private String expiration_type;
    @JsonProperty("option_type")
    private String option_type;
    @JsonProperty("root_symbol")
    private String root_symbol;

    @JsonProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    @JsonProperty("symbol")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("exch")
    public String getExch() {
        return exch;
    }

    @JsonProperty("exch")
    public void setExch(String exch) {
        this.exch = exch;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    // Returns 0.0 when the field is null, so a quote with no last price reads 0.0, and a missing
    // price can't be told apart from a real zero. Because this annotated getter is what Jackson
    // uses when writing, an absent last is also serialized as 0.0.
    @JsonProperty("last")
    public Double getLast() {
    	if ( last == null )
    		return 0D;
        return last;
    }

    @JsonProperty("last")
    public void setLast(Double last) {
        this.last = last;
    }

    // Same null-to-0.0 rule as getLast: for a JSON quote with no "change" key, getChange() returns
    // 0.0 while the field stays null.
    @JsonProperty("change")
    public Double getChange() {
    	if ( change == null )
    		return 0D;
        return change;
    }

    @JsonProperty("change")
    public void setChange(Double change) {
        this.change = change;
    }

    @JsonProperty("change_percentage")
    public Double getChangePercentage() {
    	if ( changePercentage == null )
    		return 0D;
        return changePercentage;
    }

    @JsonProperty("change_percentage")
    public void setChangePercentage(Double changePercentage) {
        this.changePercentage = changePercentage;
    }

    // Null becomes 0L, as for average_volume and last_volume below; a quote with no reported
    // volume reads 0L.
    @JsonProperty("volume")
    public Long getVolume() {
    	if ( volume == null )
    		return 0L;
        return volume;
    }

    @JsonProperty("volume")
    public void setVolume(Long volume) {
        this.volume = volume;
    }

    @JsonProperty("average_volume")
    public Long getAverageVolume() {
    	if ( averageVolume == null )
    		return 0L;
        return averageVolume;
    }

    @JsonProperty("average_volume")
    public void setAverageVolume(Long averageVolume) {
        this.averageVolume = averageVolume;
    }

    @JsonProperty("last_volume")
    public Long getLastVolume() {
    	if ( lastVolume == null )
    		return 0L;
        return lastVolume;
    }

    @JsonProperty("last_volume")
    public void setLastVolume(Long lastVolume) {
        this.lastVolume = lastVolume;
    }

    // No default: returns null when the key is absent, so assigning the result to a primitive long
    // unboxes it and throws NullPointerException.
    @JsonProperty("trade_date")
    public Long getTradeDate() {
        return tradeDate;
    }

    @JsonProperty("trade_date")
    public void setTradeDate(Long tradeDate) {
        this.tradeDate = tradeDate;
    }

    @JsonProperty("open")
    public Double getOpen() {
    	if ( open == null )
    		return 0D;
        return open;
    }

    @JsonProperty("open")
    public void setOpen(Double open) {
        this.open = open;
    }

    @JsonProperty("high")
    public Double getHigh() {
    	if ( high == null )
    		return 0D;
        return high;
    }

    @JsonProperty("high")
    public void setHigh(Double high) {
        this.high = high;
    }

    @JsonProperty("low")
    public Double getLow() {
    	if ( low == null )
    		return 0D;
        return low;
    }

    @JsonProperty("low")
    public void setLow(Double low) {
        this.low = low;
    }

    // Returns the Double 0.0 when null and otherwise the bound object unchanged, so the runtime
    // type of the result can differ from one quote to the next.
    @JsonProperty("close")
    public Object getClose() {
    	if ( close == null )
    		return 0D;
        return close;
    }

    @JsonProperty("close")
    public void setClose(Object close) {
        this.close = close;
    }

    // prevclose, week_52_high and week_52_low return null when absent, unlike open, high, low and
    // close, which default to 0.0.
    @JsonProperty("prevclose")
    public Double getPrevclose() {
        return prevclose;
    }

    @JsonProperty("prevclose")
    public void setPrevclose(Double prevclose) {
        this.prevclose = prevclose;
    }

    @JsonProperty("week_52_high")
    public Double getWeek52High() {
        return week52High;
    }

    @JsonProperty("week_52_high")
    public void setWeek52High(Double week52High) {
        this.week52High = week52High;
    }

    @JsonProperty("week_52_low")
    public Double getWeek52Low() {
        return week52Low;
    }

    @JsonProperty("week_52_low")
    public void setWeek52Low(Double week52Low) {
        this.week52Low = week52Low;
    }

    // bid and ask default to 0.0, and bidsize and asksize to 0L. For a one-sided quote with bid
    // 1.25 and no ask, getAsk() - getBid() gives -1.25.
    @JsonProperty("bid")
    public Double getBid() {
    	if ( bid == null )
    		return 0D;
        return bid;
    }

    @JsonProperty("bid")
    public void setBid(Double bid) {
        this.bid = bid;
    }

    @JsonProperty("bidsize")
    public Long getBidsize() {
    	if ( bidsize == null )
    		return 0L;
        return bidsize;
    }

    @JsonProperty("bidsize")
    public void setBidsize(Long bidsize) {
        this.bidsize = bidsize;
    }

    // Returns an empty string when null, as getAskexch does, so comparisons on the exchange code
    // need no null check.
    @JsonProperty("bidexch")
    public String getBidexch() {
    	if ( bidexch == null )
    		return "";
        return bidexch;
    }

    @JsonProperty("bidexch")
    public void setBidexch(String bidexch) {
        this.bidexch = bidexch;
    }

    // Null becomes 0L here and in getAskDate.
    @JsonProperty("bid_date")
    public Long getBidDate() {
    	if ( bidDate == null )
    		return 0L;
        return bidDate;
    }

    @JsonProperty("bid_date")
    public void setBidDate(Long bidDate) {
        this.bidDate = bidDate;
    }

    @JsonProperty("ask")
    public Double getAsk() {
    	if ( ask == null )
    		return 0D;
        return ask;
    }

    @JsonProperty("ask")
    public void setAsk(Double ask) {
        this.ask = ask;
    }

    @JsonProperty("asksize")
    public Long getAsksize() {
    	if ( asksize == null )
    		return 0L;
        return asksize;
    }

    @JsonProperty("asksize")
    public void setAsksize(Long asksize) {
        this.asksize = asksize;
    }

    @JsonProperty("askexch")
    public String getAskexch() {
    	if ( askexch == null )
    		return "";
        return askexch;
    }

    @JsonProperty("askexch")
    public void setAskexch(String askexch) {
        this.askexch = askexch;
    }

    @JsonProperty("ask_date")
    public Long getAskDate() {
    	if ( askDate == null )
    		return 0L;
        return askDate;
    }

    @JsonProperty("ask_date")
    public void setAskDate(Long askDate) {
        this.askDate = askDate;
    }
    
    // Returns null when the "open_interest" key is absent; there is no default.
    @JsonProperty("open_interest")
    public Long getOpen_interest() {
		return open_interest;
	}

    @JsonProperty("open_interest")
	public void setOpen_interest(Long open_interest) {
		this.open_interest = open_interest;
	}

    @JsonProperty("root_symbols")
	public String getRootSymbols() {
        return rootSymbols;
    }

    @JsonProperty("root_symbols")
    public void setRootSymbols(String rootSymbols) {
        this.rootSymbols = rootSymbols;
    }
	
    @JsonProperty("underlying")
	public String getUnderlying() {
		return underlying;
	}

    @JsonProperty("underlying")
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}

	// This pair has no @JsonProperty, yet Jackson still links it to "strike" because the bean name
	// derived from getStrike and setStrike matches the annotated field. The same holds for the
	// accessors below.
	public String getStrike() {
		return strike;
	}

	public void setStrike(String strike) {
		this.strike = strike;
	}

	// The only option field with a default: null becomes an empty string, so a quote without
	// contract_size reads "" rather than null.
	public String getContract_size() {
		if ( contract_size == null )
			return "";
		return contract_size;
	}

	public void setContract_size(String contract_size) {
		this.contract_size = contract_size;
	}

	// expiration_date stays a raw String with no date parsing here, and it is null when absent, as
	// are expiration_type, option_type and root_symbol.
	public String getExpiration_date() {
		return expiration_date;
	}

	public void setExpiration_date(String expiration_date) {
		this.expiration_date = expiration_date;
	}

	public String getExpiration_type() {
		return expiration_type;
	}

	public void setExpiration_type(String expiration_type) {
		this.expiration_type = expiration_type;
	}

	public String getOption_type() {
		return option_type;
	}

	public void setOption_type(String option_type) {
		this.option_type = option_type;
	}

	public String getRoot_symbol() {
		return root_symbol;
	}

	public void setRoot_symbol(String root_symbol) {
		this.root_symbol = root_symbol;
	}

	// Prints the raw fields rather than the getters, so absent values show as null even where a
	// getter would return 0 or an empty string. For example, a quote without bid prints bid=null
	// although getBid() returns 0.0.
	@Override
	public String toString() {
		return "Quote [symbol=" + symbol + ", description=" + description + ", exch=" + exch + ", type=" + type
				+ ", last=" + last + ", change=" + change + ", changePercentage=" + changePercentage + ", volume="
				+ volume + ", averageVolume=" + averageVolume + ", lastVolume=" + lastVolume + ", tradeDate="
				+ tradeDate + ", open=" + open + ", high=" + high + ", low=" + low + ", close=" + close + ", prevclose="
				+ prevclose + ", week52High=" + week52High + ", week52Low=" + week52Low + ", bid=" + bid + ", bidsize="
				+ bidsize + ", bidexch=" + bidexch + ", bidDate=" + bidDate + ", ask=" + ask + ", asksize=" + asksize
				+ ", askexch=" + askexch + ", askDate=" + askDate + ", rootSymbols=" + rootSymbols + ", open_interest="
				+ open_interest + ", underlying=" + underlying + ", strike=" + strike + ", contract_size="
				+ contract_size + ", expiration_date=" + expiration_date + ", expiration_type=" + expiration_type
				+ ", option_type=" + option_type + ", root_symbol=" + root_symbol + "]";
	}
}
