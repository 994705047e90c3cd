package com.evvetia.tradehawk.quantitative.volatility;

import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;

import java.util.ArrayList;

/**
 * OHLC series (oldest first) and settings for the volatility estimators. Rolling estimators use a
 * 30 day window unless set otherwise; standard mode gives one value over the whole series.
 */
public class VolatilityMethodsParameters {
	/**
	 * init fills the four lists in step, so index i is the same day in each. The setters do not
	 * keep them the same length.
	 */
	private ArrayList<Double> open = new ArrayList<Double>();
	private ArrayList<Double> high = new ArrayList<Double>();
	private ArrayList<Double> low = new ArrayList<Double>();
	private ArrayList<Double> close = new ArrayList<Double>();

	/**
	 * Counted in entries of the series, which are days when filled by init.
	 */
	private int rolling_period = 30;
	private boolean standard = false;

	/**
	 * Fills the four series from a daily history reply; an empty or missing reply leaves them
	 * empty.
	 *
	 * @param rec price history
	 */
	public void init(OEvvetiaHistory_Rec rec) {
		// Fresh lists, not clear(), so lists handed out earlier by the getters keep their old
		// data. A second call replaces the series rather than appending to them.
		open = new ArrayList<Double>();
		high = new ArrayList<Double>();
		low = new ArrayList<Double>();
		close = new ArrayList<Double>();

		// A missing reply, history or day list gives empty series instead of a
		// NullPointerException.
		if (rec == null || rec.getHistory() == null || rec.getHistory().getDay() == null)
			return;

		for (Day d : rec.getHistory().getDay()) {
			open.add(d.getOpen());
			high.add(d.getHigh());
			low.add(d.getLow());
			close.add(d.getClose());
		}
	}

	public ArrayList<Double> getOpen() {
		return open;
	}

	public void setOpen(ArrayList<Double> open) {
		this.open = open;
	}

	public ArrayList<Double> getHigh() {
		return high;
	}

	public void setHigh(ArrayList<Double> high) {
		this.high = high;
	}

	public ArrayList<Double> getLow() {
		return low;
	}

	public void setLow(ArrayList<Double> low) {
		this.low = low;
	}

	public ArrayList<Double> getClose() {
		return close;
	}

	public void setClose(ArrayList<Double> close) {
		this.close = close;
	}

	public int getRolling_period() {
		return rolling_period;
	}

	public void setRolling_period(int rolling_period) {
		this.rolling_period = rolling_period;
	}

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
