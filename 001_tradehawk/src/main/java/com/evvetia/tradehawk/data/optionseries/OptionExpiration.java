/*
 * Groups the call/put pairs of one expiration under a root symbol, classifies the expiration from
 * its date, and flags pairs for display. setDateExpiration runs isThirdFriday and then
 * isQuarterly, which uses getLastFriday. updateAtm must be called after the pair list is filled or
 * refreshed: it picks the pair nearest the last price, stores it as atmOptionPair, and sets the
 * ATM, center and SD flags on each call and put.
 */
package com.evvetia.tradehawk.data.optionseries;

import com.evvetia.tradehawk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OptionExpiration implements Comparable {
	/**
	 * Expected in ascending strike order, since updateAtm stops at the first strike at or above
	 * the price; call legs supply strike, fake status and volatility.
	 */
	private ArrayList<OptionPair> optionPairs = new ArrayList<>();
	private String strExpiration;
	private Date dateExpiration;
	private int expirationType = 0; // 0 = normal monthly (third Friday), 1 = weekly/other,
										// 2 = quarterly (last Friday of March, June,
										// September, December)
	private OptionPair atmOptionPair = null;
	private String root;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public boolean isThirdFriday(Date date) { // !!! fix for holidays??
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// With weeks starting Sunday and a one-day first week, a month beginning on Saturday has
		// that day alone as week 1, so its third Friday is in week 4; otherwise it is in week 3.
		Calendar first = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		int fday = first.get(Calendar.DAY_OF_WEEK);
		int week = 3;
		
		if (fday == Calendar.SATURDAY) week++;
		
		return cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && cal.get(Calendar.WEEK_OF_MONTH) == week;
	}

	/**
	 * Date as yyyy-MM-dd, a pipe, then the root, so one date under two roots gives two keys.
	 */
	public String getKey() {
		return dateFormat.format(dateExpiration) + "|" + root;
	}

	public boolean isQuarterly(Date date) {
		Calendar selected = Calendar.getInstance();
		selected.setTime(date);
		// Calendar months are zero-based, so these are March, June, September and December; any
		// other month returns false without computing a last Friday.
		if (selected.get(Calendar.MONTH) == 2 || selected.get(Calendar.MONTH) == 5
				|| selected.get(Calendar.MONTH) == 8 || selected.get(Calendar.MONTH) == 11) {
			Calendar fday = Calendar.getInstance();
			fday.setTime(getLastFriday(selected.get(Calendar.MONTH), selected.get(Calendar.YEAR)));
			return (selected.get(Calendar.YEAR) == fday.get(Calendar.YEAR)
					&& (selected.get(Calendar.DAY_OF_YEAR) == fday.get(Calendar.DAY_OF_YEAR)));
		}
		return false;
	}

	private Date getLastFriday(int month, int year) {
		Calendar cal = Calendar.getInstance();
		// First day of the following month; for December, month 12 rolls into January of the next
		// year because Calendar is lenient by default.
		cal.set(year, month + 1, 1);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so Saturday steps back 1 day, Sunday 2, and
		// a Friday first-of-month 7, each landing on the prior Friday.
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) % 7 + 1));
		return cal.getTime();
	}

	public ArrayList<OptionPair> getExpiration() {
		return optionPairs;
	}

	public void setExpiration(ArrayList<OptionPair> expiration) {
		this.optionPairs = expiration;
	}

	public String getStrExpiration() {
		return strExpiration;
	}

	public void setStrExpiration(String strExpiration) {
		this.strExpiration = strExpiration;
	}

	/**
	 * For sorting the list of expirations
	 */
	@Override
	public int compareTo(Object o) {
		// Plain string order, which matches date order only for fixed-width year-first strings; a
		// non-OptionExpiration argument throws ClassCastException.
		OptionExpiration other = (OptionExpiration) o;
		return this.strExpiration.compareTo(other.strExpiration);
	}

	/**
	 * Sets ATM. Call once option chain updated. Returns index
	 * 
	 * @param lastPrice
	 * @param centerIndex
	 * @return index of ATM
	 */
	public int updateAtm(double lastPrice, int centerIndex) {
		// Any exception, such as IndexOutOfBoundsException on an empty list, goes to
		// Util.handleException and 0 is returned; flags set before the failure remain.
		try {
			// Stays 0 when no real call strike is at or above lastPrice, or when that strike is at
			// index 0, since the scan starts at 1.
			int ATMndx = 0;

			// Example: strikes 100, 105, 110 with lastPrice 103 stop at i = 1; 105 is 2 away and
			// 100 is 3 away, so index 1 is ATM.
			for (int i = 1; i < optionPairs.size(); i++) {
				if (!optionPairs.get(i).getCall().isFake() && optionPairs.get(i).getCall().getStrike() >= lastPrice) {
					double nextStrike = optionPairs.get(i).getCall().getStrike();
					double prevStrike = optionPairs.get(i - 1).getCall().getStrike();
					int x = i - 1;
					// Skips fake calls downward to the nearest real lower strike, but halts at
					// index 0 even if that call is fake.
					while (optionPairs.get(x).getCall().isFake() && x > 0) {
						x--;
						prevStrike = optionPairs.get(x).getCall().getStrike();
					}
					// On a tie the lower strike wins, as only a strictly smaller distance selects
					// nextStrike.
					if (Math.abs(nextStrike - lastPrice) < Math.abs(prevStrike - lastPrice)) {
						ATMndx = i;
						while (optionPairs.get(ATMndx).getCall().isFake())
							ATMndx--;
					} else {
						ATMndx = x;
						while (optionPairs.get(ATMndx).getCall().isFake())
							ATMndx++; // iterate up to get real atm strike
					}
					break;
				}
			}

			// Determine 1 & 2 SD levels
			double IV = optionPairs.get(ATMndx).getCall().getIvol();
			double DTE = (optionPairs.get(ATMndx).getCall().getExpirationDate().getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24.0);
			// Example: price 100, IV 0.2 and 36.5 days give 100 × 0.2 × √0.1 ≈ 6.32, so 1 SD
			// bounds 93.68 and 106.32, 2 SD bounds 87.35 and 112.65. A past expiry makes the root
			// NaN, and then no SD flag is set.
			double em = lastPrice * IV * Math.sqrt(DTE / 365.0);
			
			double UpLevel = lastPrice + em;
			double DownLevel = lastPrice - em;
			double UpLevel2 = lastPrice + (2 * em);
			double DownLevel2 = lastPrice - (2 * em);

			for (int i = 0; i < optionPairs.size(); i++) {
				optionPairs.get(i).getCall().setCenter(false);
				optionPairs.get(i).getPut().setCenter(false);
				
				if (i == ATMndx) {
					optionPairs.get(i).getCall().setATM(true);
					optionPairs.get(i).getPut().setATM(true);
					atmOptionPair = optionPairs.get(i); // !!! should this be put at the end of this method?
					// Center goes to centerIndex when nonzero, otherwise to the ATM pair.
					if (centerIndex == 0) { // not centered
						optionPairs.get(i).getCall().setCenter(true);
						optionPairs.get(i).getPut().setCenter(true);
					} else {
						if (i == centerIndex && centerIndex != 0) {
							optionPairs.get(i).getCall().setCenter(true);
							optionPairs.get(i).getPut().setCenter(true);
						} 
					}
				} else {
					optionPairs.get(i).getCall().setATM(false);
					optionPairs.get(i).getPut().setATM(false);	
					if (i == centerIndex && centerIndex != 0) {
						optionPairs.get(i).getCall().setCenter(true);
						optionPairs.get(i).getPut().setCenter(true);
					}	
				}
				
				// Flags are cleared, then set from the call strike and copied to the put; with a
				// positive move a strike beyond 2 SD also carries the 1 SD flag.
				optionPairs.get(i).getCall().setIs2SD(false);
				optionPairs.get(i).getPut().setIs2SD(false);
				optionPairs.get(i).getCall().setIs1SD(false);
				optionPairs.get(i).getPut().setIs1SD(false);
				if (optionPairs.get(i).getCall().getStrike() > UpLevel) {
					optionPairs.get(i).getCall().setIs1SD(true);
					optionPairs.get(i).getPut().setIs1SD(true);
				}
				if (optionPairs.get(i).getCall().getStrike() > UpLevel2) {
					optionPairs.get(i).getCall().setIs2SD(true);
					optionPairs.get(i).getPut().setIs2SD(true);
				}
				if (optionPairs.get(i).getCall().getStrike() < DownLevel) {
					optionPairs.get(i).getCall().setIs1SD(true);
					optionPairs.get(i).getPut().setIs1SD(true);
				}
				if (optionPairs.get(i).getCall().getStrike() < DownLevel2) {
					optionPairs.get(i).getCall().setIs2SD(true);
					optionPairs.get(i).getPut().setIs2SD(true);
				}
			}

			return ATMndx;
		} catch (Exception e) {
			Util.handleException(e);
			return 0;
		}
	}

	public int getExpirationType() {
		return expirationType;
	}

	public void setExpirationType(int expirationType) {
		this.expirationType = expirationType;
	}

	public Date getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(Date dateExpiration) {
		this.dateExpiration = dateExpiration;
		// A third Friday gives 0 first, then a quarter month's last Friday gives 2, anything else
		// 1.
		if (isThirdFriday(dateExpiration))
			this.expirationType = 0;
		else if (isQuarterly(dateExpiration))
			this.expirationType = 2;
		else
			this.expirationType = 1;
	}

	public OptionPair getAtmOptionPair() {
		return atmOptionPair;
	}

	public void setAtmOptionPair(OptionPair atmOptionPair) {
		this.atmOptionPair = atmOptionPair;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}
}
