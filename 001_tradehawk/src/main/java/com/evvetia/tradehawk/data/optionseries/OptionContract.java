/*
 * Holds one option contract's identity, quotes, Greeks and expiration details, and computes its
 * intrinsic and extrinsic value against a given stock price. Each constructor first sets defaults
 * through the no-argument constructor, and the parameterized ones then go through createContract.
 * It builds the symbol from root, yymmdd expiration, C or P and the strike times 1000 padded to
 * eight digits, and derives the expiration date parts and days to expiration. Quote, Greek and
 * position fields are not set by any constructor and keep their defaults until their setters are
 * called.
 */
package com.evvetia.tradehawk.data.optionseries;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * General object which hold option contract data. 
 *
 */
public class OptionContract {

	@Expose private String underlying;
	@Expose private String root;
	@Expose private String symbol;
	@Expose private boolean isCall;
	@Expose private boolean isPut;
	@Expose private boolean isATM;
	@Expose private boolean isCenter;
	@Expose private double strike;
	@Expose private long intStrike;
	@Expose private double bid;
	@Expose private double ask;
	@Expose private double lastTrade;
	@Expose private long lastTradeSize;
	@Expose private Date expirationDate;
	@Expose private String expirationString; 
	@Expose private int expYearInt;
	@Expose private String expYearStr;
	@Expose private int expMonthInt;
	@Expose private String expMonthStr;
	@Expose private int expDayInt;
	@Expose private String expDayStr;
	@Expose private double delta=0;
	@Expose private double gamma=0;
	@Expose private double theta=0;
	@Expose private double vega=0;
	@Expose private double rho=0;
	@Expose private double ivol=0;
	@Expose private double theo=0;
	@Expose private long volume;
	@Expose private long openInterest;
	@Expose private double open;
	@Expose private double high;
	@Expose private double low;
	@Expose private double close;
	@Expose private TradeHawkPosition position;
	@Expose private boolean is1SD; // is this a 1SD strike?
	@Expose private boolean is2SD; // is this a 2SD strike?
	@Expose private boolean isFake;
	@Expose private int DTE;
	@Expose private long avgVolume; // Example; 20 Average volume if this data item is used for plotting volume lines
	@Expose private int contractSize; 
	private double atm_price; // ATM price of the underlying, either CALl/2 + Put/2, OR call.ask + put.ask
	
	/**
	 * Extrinsic value is the bid/ask midpoint minus intrinsic value. For a call with strike 100,
	 * stock 105, bid 6 and ask 7: 6.5 + 100 - 105 = 1.5. For a put with strike 100, stock 95 and
	 * the same quotes: 95 + 6.5 - 100 = 1.5. A strike equal to the stock price takes the OTM
	 * branch, so the whole midpoint counts.
	 */
	public double getExtrinsic(double stockPrice) {
		double result = 0;
		if(isCall) {
			if(getStrike() < stockPrice) {// means we are ITM
				result = ((bid + ask)/2.0) + getStrike() - stockPrice;
			} else { // This means its OTM
				result = ((getBid() + getAsk())/2.0);
			}
		} else { // Put
			if(getStrike() > stockPrice) { // means we are ITM
				result = stockPrice + ((getBid() + getAsk())/2.0) - getStrike();
			} else { // OTM, meaning all the BID ASK price is EX
				result = ((getBid() + getAsk())/2.0);
			}
		}
		return result;
	}
	
	/**
	 * The amount in the money, or 0 when the strike equals or is beyond the stock price. For any
	 * price, this plus getExtrinsic equals the bid/ask midpoint.
	 */
	public double getIntrinsic(double stockPrice) {
		double result = 0;
		if(isCall) {
			if(getStrike() < stockPrice) {// means we are ITM
				result = stockPrice-getStrike();
			} else { // This means its OTM
				result =0;
			}
		} else { // Put
			if(getStrike() > stockPrice) { // means we are ITM
				result = getStrike()-stockPrice;
			} else { // OTM
				result = 0;
			}
		}
		return result;
	}
	
	public double getAtm_price() {
		return atm_price;
	}

	public void setAtm_price(double atm_price) {
		this.atm_price = atm_price;
	}

	/**
	 * A contract size of 100 is the default multiplier. Greeks start at 0 through their field
	 * initializers.
	 */
	public OptionContract() {
		isATM = false;
		isCenter = false;
		volume = 0;
		openInterest = 0;
		open = 0;
		high = 0;
		low = 0;
		close = 0;
		lastTradeSize = 0;
		lastTrade = 0;
		position = null;
		is1SD = false;
		is2SD = false;
		isFake = false;
		DTE = 0;
		avgVolume = 0;
		contractSize = 100;
		atm_price = 0;
	}
	
	/**
	 * Strips the trailing 15 characters of date, call/put flag and strike: "AMZN160115C00380000"
	 * (19 chars) gives "AMZN". Anything shorter than 15 characters is returned unchanged.
	 */
	public String getStockSymbol(String symbol) {
		if(symbol.length() < 15) return symbol;
		return symbol.substring(0, symbol.length()-15);
	}
	
	/**
	 * Util parses expiration, strike and side out of the full symbol. They are reformatted into
	 * the strings createContract expects. Locale.ROOT keeps '.' as the decimal separator, which
	 * createContract later strips out.
	 */
	public OptionContract(String optionSymbol) {
		this();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		NumberFormat formatter = new DecimalFormat("00000.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		createContract(
				Util.getUnderlyingymbol(optionSymbol),
				getStockSymbol(optionSymbol),
				df.format(Util.getExpiration(optionSymbol)),
				formatter.format(Util.getStrike(optionSymbol)),
				Util.getIsCall(optionSymbol) ? "CALL": "PUT");
	}
	
	/**
	 * Same as the one-argument form, except the caller supplies the underlying instead of deriving
	 * it from the symbol.
	 */
	public OptionContract(String underlying, String optionSymbol) {
		this();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		NumberFormat formatter = new DecimalFormat("00000.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		createContract(
				underlying,
				getStockSymbol(optionSymbol),
				df.format(Util.getExpiration(optionSymbol)),
				formatter.format(Util.getStrike(optionSymbol)),
				Util.getIsCall(optionSymbol) ? "CALL": "PUT");
	}
	
	/**
	 * Expects expiration as yyyy-MM-dd, strike as a decimal string and callPut as "CALL" or
	 * anything else for a put.
	 */
	public OptionContract(String underlying, String root, String expiration, String strike, String callPut) {
		this();
		createContract(underlying, root, expiration, strike, callPut);
	}
	
	/**
	 * Tracing strike "380", expiration "2016-01-15" and "CALL": the date becomes "160115", the
	 * strike becomes "00380.000" and then "00380000", which gives root + "160115C00380000".
	 */
	public void createContract(String underlying, String root, String expiration, String strike, String callPut) {
		// The symbol is built in the form AMZN160115C00380000
		
		this.underlying = underlying;
		this.root = root;
		String cpStr = "";
		// The check ignores case, and any other value, including "PUT" or a typo, marks the
		// contract as a put.
		if(callPut.equalsIgnoreCase("CALL")) {
			this.setCall(true);
			this.setPut(false);
			cpStr = "C";
		} else {
			this.setCall(false);
			this.setPut(true);
			cpStr = "P";
		}

		String expStr = expiration.replaceAll("-", "");
		expStr = expStr.substring(2); // Drop the century digits of the year
		NumberFormat formatter = new DecimalFormat("00000.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Double.valueOf runs outside the try, so a non-numeric strike throws a
		// NumberFormatException to the caller before any date field is set.
		this.setSymbol(root + expStr + cpStr + formatter.format(Double.valueOf(strike)).replaceAll("\\.", ""));
		this.setExpirationString(expStr);
		this.setStrike(Double.valueOf(strike));
		// If parsing fails here, the exception goes to Util.handleException. The symbol, strike
		// and expiration string already set stay in place, while the date parts and DTE keep their
		// earlier values.
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm");
			Date d = df.parse(expiration + " 16:15");//Assign hours and minutes
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			this.setExpirationDate(d);
			this.setExpYearInt(c.get(Calendar.YEAR));
			this.setExpYearStr(String.valueOf(c.get(Calendar.YEAR)));
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
			this.setExpMonthInt(c.get(Calendar.MONTH)+1);
			this.setExpMonthStr(String.valueOf(c.get(Calendar.MONTH)+1));
			this.setExpDayInt(c.get(Calendar.DAY_OF_MONTH));
			this.setExpDayStr(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
			// DTE counts calendar days from today's local date, so it is 0 on expiration day and
			// negative once the contract has expired.
			LocalDate dateBefore = LocalDate.now();
			LocalDate dateAfter = LocalDate.parse(expiration);
			 
			//calculating number of days in between
			long noOfDaysBetween = ChronoUnit.DAYS.between(dateBefore, dateAfter);
			this.setDTE((int) noOfDaysBetween);
		} catch (Exception e){
			Util.handleException(e);
		}
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public boolean isCall() {
		return isCall;
	}

	public void setCall(boolean isCall) {
		this.isCall = isCall;
	}

	public double getStrike() {
		return strike;
	}

	public void setStrike(double strike) {
		this.strike = strike;
	}

	/**
	 * createContract never fills this field; it changes only through setIntStrike.
	 */
	public long getIntStrike() {
		return intStrike;
	}

	public void setIntStrike(long intStrike) {
		this.intStrike = intStrike;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getAsk() {
		return ask;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getExpirationString() {
		return expirationString;
	}

	public void setExpirationString(String expirationString) {
		this.expirationString = expirationString;
	}

	public int getExpYearInt() {
		return expYearInt;
	}

	public void setExpYearInt(int expYearInt) {
		this.expYearInt = expYearInt;
	}

	public String getExpYearStr() {
		return expYearStr;
	}

	public void setExpYearStr(String expYearStr) {
		this.expYearStr = expYearStr;
	}

	public int getExpMonthInt() {
		return expMonthInt;
	}

	public void setExpMonthInt(int expMonthInt) {
		this.expMonthInt = expMonthInt;
	}

	public String getExpMonthStr() {
		return expMonthStr;
	}

	public void setExpMonthStr(String expMonthString) {
		this.expMonthStr = expMonthString;
	}

	public int getExpDayInt() {
		return expDayInt;
	}

	public void setExpDayInt(int expDayInt) {
		this.expDayInt = expDayInt;
	}

	public String getExpDayStr() {
		return expDayStr;
	}

	public void setExpDayStr(String expDayStr) {
		this.expDayStr = expDayStr;
	}

	public boolean isPut() {
		return isPut;
	}

	public void setPut(boolean isPut) {
		this.isPut = isPut;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getVega() {
		return vega;
	}

	public void setVega(double vega) {
		this.vega = vega;
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}

	public double getIvol() {
		return ivol;
	}

	public void setIvol(double ivol) {
		this.ivol = ivol;
	}

	public double getTheo() {
		return theo;
	}

	public void setTheo(double theo) {
		this.theo = theo;
	}

	public boolean isATM() {
		return isATM;
	}

	public void setATM(boolean isATM) {
		this.isATM = isATM;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public long getOpenInterest() {
		return openInterest;
	}

	public void setOpenInterest(long openInterest) {
		this.openInterest = openInterest;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}
	
	public long getLastTradeSize() {
		return lastTradeSize;
	}

	public void setLastTradeSize(long lastTradeSize) {
		this.lastTradeSize = lastTradeSize;
	}

	public double getLastTrade() {
		return lastTrade;
	}

	public void setLastTrade(double lastTrade) {
		this.lastTrade = lastTrade;
	}

	public TradeHawkPosition getPosition() {
		return position;
	}

	public void setPosition(TradeHawkPosition position) {
		this.position = position;
	}

	public boolean isIs1SD() {
		return is1SD;
	}

	public void setIs1SD(boolean is1sd) {
		is1SD = is1sd;
	}

	public boolean isIs2SD() {
		return is2SD;
	}

	public void setIs2SD(boolean is2sd) {
		is2SD = is2sd;
	}

	public boolean isFake() {
		return isFake;
	}

	public void setFake(boolean isFake) {
		this.isFake = isFake;
	}

	public String getUnderlying() {
		return underlying;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}

	public int getDTE() {
		return DTE;
	}

	public void setDTE(int dTE) {
		DTE = dTE;
	}

	public long getAvgVolume() {
		return avgVolume;
	}

	public void setAvgVolume(long avgVolume) {
		this.avgVolume = avgVolume;
	}

	public int getContractSize() {
		return contractSize;
	}

	public void setContractSize(int contractSize) {
		this.contractSize = contractSize;
	}

	public boolean isCenter() {
		return isCenter;
	}

	public void setCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

}
