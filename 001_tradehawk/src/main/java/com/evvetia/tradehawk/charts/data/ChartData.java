/*
 * Turns market data into chart-ready OHLC series for a primary symbol and an optional secondary
 * symbol. createData fetches minute bars and createDayData fetches daily, weekly or monthly bars.
 * Each first lays out a grid of slots in `data` and `mapData`, fills it from the response and
 * patches the gaps, then createSeries or createDaySeries converts the slots into JFreeChart
 * candles whose x values are slot indexes. Those builders also set labels, day markers and the
 * min/max price. The volatility, spread, relative-performance, Renko and point-and-figure builders
 * all read `data` or series 0 of primarySeriesCollection, so a load must come first. `data` and
 * `mapData` are shared by both symbols and are rebuilt on every load, so loading the secondary
 * symbol replaces the primary's grid.
 */
package com.evvetia.tradehawk.charts.data;

import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.orats.OratsUtil;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.time.DateUtils;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.statistics.DefaultMultiValueCategoryDataset;
import org.jfree.data.statistics.MultiValueCategoryDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.ohlc.OHLCItem;
import org.jfree.data.time.ohlc.OHLCSeries;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Data manager for charts
 */
public class ChartData {

	/**
	 * Raw minute records for the primary symbol, stored only after the slot grid has been built
	 * from them.
	 */
	private List<Datum> primaryApiData;

	private List<Datum> secondaryApiData;

	/**
	 * Raw day, week or month records for the primary symbol; createDaySeries uses this list to
	 * place secondary candles on the primary's dates.
	 */
	private List<Day> primaryDayApiData;

	private List<Day> secondaryDayApiData;

	private String primarySymbol;

	private String secondarySymbol;

	/**
	 * Series 0 holds the candles, and each item's period is Millisecond(slotIndex), so an x value
	 * is a position in `data`, not a time.
	 */
	private OHLCSeriesCollection primarySeriesCollection = new OHLCSeriesCollection();

	private OHLCSeriesCollection secondarySeriesCollection = new OHLCSeriesCollection();

	/**
	 * One label per slot of `data`, indexed the same way as the candle x values: HH:mm after a
	 * minute load, yyyy-MM-dd after a day load.
	 */
	private String[] labels = new String[0];

	/**
	 * Calendar date (yyyy-MM-dd) of each slot, parallel to labels.
	 */
	private String[] labelsDates = new String[0];
	
	/**
	 * One date per Renko brick, in brick order, set by getRencoDataset.
	 */
	private String[] renkolabels = new String[0];

	/**
	 * Dates of every primary day record except the first, aligned with the x values of
	 * getRelativePerformanceDataset.
	 */
	private String[] relativeValueLabels = new String[0];

	/**
	 * Vertical lines placed at the first slot of each new calendar day in a minute chart.
	 */
	private List<Marker> dayMarkers = new ArrayList<>();

	/**
	 * Ordered slot grid, one THOHLC per minute or per history bar; real slots carry API prices,
	 * the others are gap copies or axis-fill placeholders.
	 */
	private ArrayList<THOHLC> data = new ArrayList<>();

	/**
	 * Lookup from a formatted date string to its slot in `data`; the key format depends on which
	 * loader built it.
	 */
	private Map<String, THOHLC> mapData = new TreeMap<>();

	/**
	 * Recomputed by the series builders and addCandle after being reset to the sentinels -99999
	 * and 999999.
	 */
	private double maxPrice;

	private double minPrice;

	/**
	 * Per-day volatility records for primarySymbol, read newest-first by
	 * getHistoricalVolatilityDataset.
	 */
	private List<ORATsModel> oratsList;

	// Number of days to pull data for
	public int NUMBEROFDAYS = -5;

	/**
	 * Retrieve data from API and convert the initial response
	 * 
	 * @param symbol
	 * @param isPrimary
	 *            display on top to primary symbol or secondary?
	 * @param isMinute
	 */
	public void createData(String symbol, boolean isPrimary, boolean isMinute, int minutes, boolean isAllData, int chartType) {
		// isMinute is not consulted: every call takes the minute path.
		createMinuteData(symbol, isPrimary, minutes, isAllData, chartType);
	}

	/**
	 * Create day candles
	 * 
	 * @param symbol
	 * @param isPrimary
	 */
	public void createDayData(String symbol, boolean isPrimary, int numberOfItems, int chartType, int chartInterval) {
		// The symbol is recorded before the request, so it changes even when the fetch then fails.
		if (isPrimary)
			setPrimarySymbol(symbol);
		else
			setSecondarySymbol(symbol);

		// The start date lies numberOfItems units back in the chosen interval; for example
		// chartInterval 1 with numberOfItems 52 starts 52 weeks ago.
		Calendar c = Calendar.getInstance();
		 DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		String chartIntervalType = "daily";
		if (chartInterval == 0) {
			c.add(Calendar.DAY_OF_YEAR, numberOfItems * -1);
		} if (chartInterval == 1) {
			chartIntervalType="weekly";
			c.add(Calendar.WEEK_OF_YEAR, numberOfItems * -1);
		} else if (chartInterval == 2) {
			chartIntervalType="monthly";
			c.add(Calendar.MONTH, numberOfItems * -1);
		}

		long now = System.currentTimeMillis();

		// The interval name and a yyyy-MM-dd start date go to the history endpoint; the end is
		// left to the API.
		OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory(symbol, chartIntervalType, sformatter.format(c.getTime()));
		
		// Echoes every returned bar to standard output as date,volume,open,high,low,close.
		if (rec.getHistory() != null) {
			for (Day d:rec.getHistory().getDay()) {
				System.out.println(d.getDate()+","+d.getVolume() +","+d.getOpen()+","+ d.getHigh()+","+d.getLow()+","+d.getClose());
			}
		}

		// With no history the error notification is posted on the Swing event thread and every
		// field keeps its previous contents.
		if (rec.getHistory() == null) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {
					NotificationManager.showNotification(null, "Chart data not available",
							NotificationIcon.error.getIcon());
				}

			});

			return;
		}

		// Create array for every day
		createDayDataMaps(rec, numberOfItems, chartInterval);

		// The raw list is stored after the grid is built; createDaySeries then reads
		// primaryDayApiData even for a secondary load, so the primary must be loaded first.
		if (isPrimary) {
			primaryDayApiData = rec.getHistory().getDay();
		} else {
			secondaryDayApiData = rec.getHistory().getDay();
		}
		createDaySeries(isPrimary, chartType);
		
		// The volatility records are always fetched for primarySymbol, even when this call loaded
		// the secondary.
		if (OratsUtil.loadOrats)
			oratsList = THAPI.getORATsForTicker(primarySymbol, 1.0);
	}
	
	/**
	 * Loads the volatility records on demand for the current primary symbol;
	 * getHistoricalVolatilityDataset needs them first.
	 */
	public void loadOratsData() {
		oratsList = THAPI.getORATsForTicker(primarySymbol, 1.0);
	}

	private void createMinuteData(String symbol, boolean isPrimary, int minutes, boolean isAllData, int chartType) {
		if (isPrimary)
			setPrimarySymbol(symbol);
		else
			setSecondarySymbol(symbol);

		// The look-back is clamped to at most 21 calendar days before today.
		if (NUMBEROFDAYS < -21)
			NUMBEROFDAYS = -21;

		// Calculate start time
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, NUMBEROFDAYS);
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");

		// The request ends at the last completed minute: seconds and milliseconds are zeroed one
		// minute back, so 10:42:30 gives 10:41.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, -1);

		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		DateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Paper trading moves the end a further 15 minutes back, so 10:42:30 gives 10:26.
		if (Util.isPaperTrading)
			now.add(Calendar.MINUTE, -15);

		long now1 = System.currentTimeMillis();

		// Only 5, 15 and 60 are sent as the bar interval; any other count, such as 10, fetches
		// 1-minute bars that createDataMaps groups into 10-minute candles.
		String x = "1";
		if (minutes == 5 || minutes == 15 || minutes == 60)
			x = String.valueOf(minutes);

		// Every request starts at 09:30 on the start date.
		OEvvetiaTimeAndSales_Rec rec = OEvvetiaAPI.getTimeAndSales(symbol, x, sformatter.format(c.getTime()) + " 09:30",
				nowFormat.format(now.getTime()));
		// A null record or series posts the same notification and leaves the previous grid and
		// series untouched.
		if (rec == null || rec.getSeries() == null) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {
					NotificationManager.showNotification(null, "Chart data not available",
							NotificationIcon.error.getIcon());
				}

			});
			return;
		}

		// The grid must be built before createSeries, which walks `data`, not the raw records.
		createDataMaps(rec, minutes);

		if (isPrimary) {
			primaryApiData = rec.getSeries().getData();
		} else {
			secondaryApiData = rec.getSeries().getData();
		}

		createSeries(isPrimary, chartType);
	}

	/**
	 * Creates a candle for every day, week or month in the history response
	 */
	private void createDayDataMaps(OEvvetiaHistory_Rec rec, int numberOfItems, int mode) {
		// Clears the shared grid, so the other symbol's slots are discarded.
		try {
			data.clear();
			mapData.clear();

			Calendar start = Calendar.getInstance();
			int comparator = 0;

			if (mode == 0) {
				start.add(Calendar.DAY_OF_YEAR, -1 * numberOfItems);
				comparator = Calendar.DAY_OF_YEAR;
			} else if (mode == 1) {
				start.add(Calendar.WEEK_OF_YEAR, -1 * numberOfItems);
				comparator = Calendar.WEEK_OF_YEAR;
			} else if (mode == 2) {
				start.add(Calendar.MONTH, -1 * numberOfItems);
				comparator = Calendar.MONTH;
			}

			start.set(Calendar.HOUR_OF_DAY, 9);
			start.set(Calendar.MINUTE, 30);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);

			SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			Calendar day = Calendar.getInstance();

			Date m = new Date();
			// One slot per returned bar, keyed by the API's date string; weekend dates are dropped
			// only in daily mode, since weekly and monthly bars may carry any date.
			for (Day aDay : rec.getHistory().getDay()) {
				day.setTime(apiDateFormat.parse(aDay.getDate()));
				if (mode == 0 && (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
					continue;

				Calendar minute = Calendar.getInstance();
				minute.setTime(day.getTime());

				THOHLC ohlc = new THOHLC(minute.getTime());

				data.add(ohlc);
				mapData.put(aDay.getDate(), ohlc);

			}

			// Each date is parsed and re-formatted as yyyy-MM-dd before the lookup, so only
			// records whose normalised date equals a stored key fill a slot.
			for (Day datum : rec.getHistory().getDay()) {
				if (mapData.containsKey(apiDateFormat.format(apiDateFormat.parse(datum.getDate())))) {
					THOHLC ohlc = mapData.get(apiDateFormat.format(apiDateFormat.parse(datum.getDate())));
					ohlc.setReal(true);
					ohlc.setClose(datum.getClose());
					ohlc.setHigh(datum.getHigh());
					ohlc.setLow(datum.getLow());
					ohlc.setOpen(datum.getOpen());
					ohlc.setPrice(datum.getClose());
					ohlc.setVolume(datum.getVolume().longValue());
					ohlc.setVwap(0.0);
				}
			}

			// A slot left unfilled becomes a flat candle at the previous slot's close with zero
			// volume; slot 0 is never patched.
			for (int i = 1; i < data.size(); i++) {
				if (data.get(i).isReal() == false) {

					THOHLC ohlc = data.get(i);
					ohlc.setClose(data.get(i - 1).getClose());
					ohlc.setHigh(data.get(i - 1).getClose());
					ohlc.setLow(data.get(i - 1).getClose());
					ohlc.setOpen(data.get(i - 1).getClose());
					ohlc.setPrice(data.get(i - 1).getClose());
					ohlc.setVolume(0.0);
					ohlc.setVwap(data.get(i - 1).getClose());
				}
			}
		} catch (Exception e) {
			// A parse failure is passed to Util.handleException and leaves the grid as far as it
			// got.
			Util.handleException(e);
		}
	}

	/**
	 * Creates a candle for every trading minute and fills it from the time and
	 * sales response
	 */
	private void createDataMaps(OEvvetiaTimeAndSales_Rec rec, int minutes) {
		// Clears the shared grid, so the other symbol's slots are discarded.
		try {
			data.clear();
			mapData.clear();

			// The grid starts at 09:30 NUMBEROFDAYS days before today, the same day the request
			// starts.
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_YEAR, NUMBEROFDAYS);
			start.set(Calendar.HOUR_OF_DAY, 9);
			start.set(Calendar.MINUTE, 30);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);

			// The same formatter builds the keys and looks them up, so the lookup matches whatever
			// pattern it holds.
			SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm");
			SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// Find last date in response
			Datum d = rec.getSeries().getData().get(rec.getSeries().getData().size() - 1);

			Calendar end = Calendar.getInstance();
			end.setTime(apiDateFormat.parse(d.getTime()));
			end.set(Calendar.HOUR_OF_DAY, 15);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);

			Calendar day = Calendar.getInstance();
			day.setTime(start.getTime());
			// Create array for every day/ minute
			while (!day.after(end)) {
				// A Saturday or Sunday is skipped by moving to 09:30 of the next day.
				if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					day.add(Calendar.DAY_OF_YEAR, 1);
					day.set(Calendar.HOUR_OF_DAY, 9);
					day.set(Calendar.MINUTE, 30);
					day.set(Calendar.SECOND, 0);
					day.set(Calendar.MILLISECOND, 0);
					continue;
				}

				Calendar minute = Calendar.getInstance();
				minute.setTime(day.getTime());
				minute.set(Calendar.MILLISECOND, 0);

				// Slots on today's date at or after this cutoff (1 minute back, or 16 in paper
				// trading) are marked as axis fill, so the axis spans the whole session while the
				// future minutes stay empty.
				Calendar now = Calendar.getInstance();
				if (Util.isPaperTrading)
					now.add(Calendar.MINUTE, -16);
				else
					now.add(Calendar.MINUTE, -1);
				now.set(Calendar.MILLISECOND, 0);

				// Create every possible minute of the day
				while (minute.get(Calendar.HOUR_OF_DAY) < 16) {
					THOHLC ohlc = new THOHLC(minute.getTime());

					if (minute.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
							&& minute.getTimeInMillis() >= now.getTimeInMillis())
						ohlc.setAxisFill(true);

					data.add(ohlc);
					mapData.put(minDateFormat.format(minute.getTime()), ohlc);

					minute.add(Calendar.MINUTE, 1);
				}
				day.add(Calendar.DAY_OF_YEAR, 1);
				day.set(Calendar.HOUR_OF_DAY, 9);
				day.set(Calendar.MINUTE, 30);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
			}

			// now match up minute candles
			for (Datum datum : rec.getSeries().getData()) {
				if (mapData.containsKey(minDateFormat.format(apiDateFormat.parse(datum.getTime())))) {
					THOHLC ohlc = mapData.get(minDateFormat.format(apiDateFormat.parse(datum.getTime())));
					// Records landing on axis-fill slots are ignored, so a fill slot never turns
					// into a real candle.
					if (ohlc.isAxisFill())
						continue;

					ohlc.setReal(true);
					ohlc.setClose(datum.getClose());
					ohlc.setHigh(datum.getHigh());
					ohlc.setLow(datum.getLow());
					ohlc.setOpen(datum.getOpen());
					ohlc.setPrice(datum.getPrice());
					ohlc.setVolume(datum.getVolume().longValue());
					ohlc.setVwap(Util.zeroIfNull(datum.getVwap()));

				}
			}

			// Create bogus minute candles for empty periods by copying the
			// previous
			// minute
			for (int i = 1; i < data.size(); i++) {
				// Gaps copy the previous close for every price and also the previous volume;
				// axis-fill slots are left empty, and slot 0 is never patched.
				if (data.get(i).isReal() == false && data.get(i).isAxisFill() == false) {

					THOHLC ohlc = data.get(i);
					ohlc.setClose(data.get(i - 1).getClose());
					ohlc.setHigh(data.get(i - 1).getClose());
					ohlc.setLow(data.get(i - 1).getClose());
					ohlc.setOpen(data.get(i - 1).getClose());
					ohlc.setPrice(data.get(i - 1).getClose());
					ohlc.setVolume(data.get(i - 1).getVolume());
					ohlc.setVwap(data.get(i - 1).getClose());
				}
			}

			// For other minute counts, 1 minute slots are grouped into candles of that many
			// minutes; for example minutes = 10 takes slots 0 to 9 and closes on slot 9.
			if (minutes == 1 || minutes == 5 || minutes == 15 || minutes == 60) {

			} else {
				// Groups run from index 0 in steps of `minutes`, and trailing slots that cannot
				// fill a whole group are dropped: 390 slots with minutes 7 give 55 groups and lose
				// the last 5 slots.
				ArrayList<THOHLC> tmpData = new ArrayList<>();
				for (int i = 0; i <= data.size() - minutes && i <= data.size(); i += minutes) {
					THOHLC ohlc = new THOHLC(data.get(i).getDate());

					ohlc.setOpen(data.get(i).getOpen());
					for (int x = 0; x < minutes; x++) {
						// The real and axis-fill flags are overwritten on each pass, so the group
						// takes them from its last slot.
						ohlc.setReal(data.get(i + x).isReal());
						ohlc.setAxisFill(data.get(i + x).isAxisFill());
						if (data.get(i + x).getHigh() > ohlc.getHigh())
							ohlc.setHigh(data.get(i + x).getHigh());
						if (data.get(i + x).getLow() < ohlc.getLow())
							ohlc.setLow(data.get(i + x).getLow());
						ohlc.setVolume(ohlc.getVolume() + data.get(i + x).getVolume());
					}
					ohlc.setClose(data.get(i + minutes - 1).getClose());
					tmpData.add(ohlc);
				}
				// mapData is not rebuilt and still points at the 1-minute slots, not at the
				// grouped candles.
				data = tmpData;
			}

		} catch (Exception e) {
			// Parse and index failures are passed to Util.handleException, keeping whatever was
			// built before the failure.
			Util.handleException(e);
		}
	}

	/**
	 * If today adds the most recent candle data to the end of the chart
	 * 
	 * @param isPrimary
	 * @param symbol
	 */
	public void addCandle(boolean isPrimary, String symbol) {
		// Updates the rightmost candle of an existing minute chart from a fresh 1-minute request,
		// either by replacing the last candle or by appending a new one.
		OHLCSeriesCollection tmp;
		List<Datum> tmpData;

		if (isPrimary) {
			// Markers are cleared for a primary update and are not rebuilt here.
			dayMarkers.clear();
			tmp = primarySeriesCollection;
			tmpData = primaryApiData;
		} else {
			tmp = secondarySeriesCollection;
			tmpData = secondaryApiData;
		}

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat minDateFormat = new SimpleDateFormat("HH:mm");

		// The request window covers (x + 1) minutes before now: the last minute when live, the
		// last 16 in paper trading.
		int x = 0;
		if (Util.isPaperTrading)
			x = 15;

		OEvvetiaTimeAndSales_Rec rec = OEvvetiaAPI.getTimeAndSales(symbol, "1",
				dateFormat.format(new Date(System.currentTimeMillis() - 60000 * (x + 1))),
				dateFormat.format(new Date(System.currentTimeMillis())));
		// Nothing happens until a series exists and the request returned data; only the first
		// returned record is used.
		if (tmp.getSeriesCount() > 0 && rec != null && rec.getSeries() != null) {
			OHLCItem lastCandle = (OHLCItem) tmp.getSeries(0).getDataItem(tmp.getSeries(0).getItemCount() - 1);
			// Since x values are slot indexes, last millisecond plus one is the next slot index;
			// for example 412 becomes 413.
			Millisecond fm = new Millisecond(new Date(lastCandle.getPeriod().getLastMillisecond() + 1));

			OHLCItem z = (OHLCItem) tmp.getSeries(0).getDataItem(tmp.getSeries(0).getItemCount() - 1);
			// If the last item already holds the returned minute it is removed first and its slot
			// reused, so repeated calls update the same candle instead of adding one each time.
			boolean same = isLastCandle(rec.getSeries().getData().get(0).getTime());
			// When the record's time equals the last real slot, that item is removed and its
			// period reused, so repeated calls refresh one candle.
			if (same) {
				fm = (Millisecond) z.getPeriod();
				tmp.getSeries(0).remove(tmp.getSeries(0).getItemCount() - 1);
			}

			tmp.getSeries(0).add(fm, rec.getSeries().getData().get(0).getOpen(),
					rec.getSeries().getData().get(0).getHigh(), rec.getSeries().getData().get(0).getLow(),
					rec.getSeries().getData().get(0).getClose());

			// After this update the min/max are taken over the whole grid, not only its last 359
			// slots.
			minPrice = 999999;
			maxPrice = -99999;

			try {
				THOHLC candle = new THOHLC(apiDateFormat.parse(rec.getSeries().getData().get(0).getTime()));
				candle.setReal(true);
				candle.setClose(rec.getSeries().getData().get(0).getClose());
				candle.setHigh(rec.getSeries().getData().get(0).getHigh());
				candle.setLow(rec.getSeries().getData().get(0).getLow());
				candle.setOpen(rec.getSeries().getData().get(0).getOpen());
				candle.setPrice(rec.getSeries().getData().get(0).getPrice());
				candle.setVolume(rec.getSeries().getData().get(0).getVolume().longValue());
				candle.setVwap(rec.getSeries().getData().get(0).getVwap());

				// Finds the last non-axis-fill slot; the scan stops before index 0, so end stays 0
				// when every later slot is fill.
				int end = 0;

				for (int zx = data.size() - 1; zx > 0; zx--) {
					if (data.get(zx).isAxisFill() == false) {
						end = zx;
						break;
					}
				}

				// An append inserts after that slot, which moves the axis-fill slots one place
				// right and makes `data` one slot longer.
				if (same)
					data.set(end, candle);
				else
					data.add(end + 1, candle);
				// This key is HH:mm only, unlike the keys the grid loaders build.
				mapData.put(minDateFormat.format(candle.getDate()), candle);
			} catch (ParseException e) {
				Util.handleException(e);
			}

			for (THOHLC d : data) {

				if (maxPrice < d.getHigh()) {
					maxPrice = d.getHigh();
				}
				if (minPrice > d.getLow()) {
					minPrice = d.getLow();
				}
			}
		}
	}

	/** True when the last non fill slot is a real candle for the given API time. */
	private boolean isLastCandle(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time);
			for (int zx = data.size() - 1; zx >= 0; zx--) {
				if (data.get(zx).isAxisFill() == false)
					return data.get(zx).isReal() && date.equals(data.get(zx).getDate());
			}
		} catch (ParseException e) {
			Util.handleException(e);
		}
		return false;
	}

	/**
	 * Create candle chart for day charts
	 * 
	 * @param isPrimary
	 * @param chartType
	 */
	private void createDaySeries(boolean isPrimary, int chartType) {
		// Converts the day grid into candles; x is an index into primaryDayApiData, so a secondary
		// series lines up with the primary on equal dates.
		ArrayList<Date> tmpLabels = new ArrayList<>();
		OHLCSeriesCollection tmp;
		List<Day> tmpData;

		// This allows for the ability to plot two charts on top of each other
		// Apis do not always return data from the same start date so offset is
		// calculated
		int offset = 0;

		// The offset is the index of the secondary's first date within the primary list; it stays
		// 0 when that date is absent.
		if (!isPrimary) {
			secondarySeriesCollection.removeAllSeries();
			tmp = secondarySeriesCollection;
			tmpData = secondaryDayApiData;

			String target = secondaryDayApiData.get(0).getDate();
			for (int i = 0; i < primaryDayApiData.size(); i++) {
				if (target.equalsIgnoreCase(primaryDayApiData.get(i).getDate())) {
					offset = i;
					break;
				}
			}
		} else {
			// A primary load also empties the secondary collection, since its indexes would no
			// longer match.
			dayMarkers.clear();
			primarySeriesCollection.removeAllSeries();
			secondarySeriesCollection.removeAllSeries();
			tmp = primarySeriesCollection;
			tmpData = primaryDayApiData;
		}

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE MM-dd");
		SimpleDateFormat minDateFormat = new SimpleDateFormat("HH:mm");

		OHLCSeries candleSeries = new OHLCSeries("Candles");

		int i = offset;
		THOHLC oldVal = null;
		double prevHaOpen = 0, prevHaClose = 0;

		minPrice = 999999;
		maxPrice = -99999;

		// Create series
		for (int index = 0; index < data.size(); index++) {
			THOHLC d = data.get(index);

			// Catch up to primary chart index
			while (i < primaryDayApiData.size()
					&& apiDateFormat.format(d.getDate()).equalsIgnoreCase(primaryDayApiData.get(i).getDate()) == false) {
				i++;
			}

			try {
				tmpLabels.add(d.getDate());

				if (d.isReal()) {
					// The Date holds the index i as epoch milliseconds, so each candle's period
					// marks a position on the axis, not a time.
					Millisecond fm = new Millisecond(new Date(i));

					// Heikin Ashi close is the average of the four prices: O10 H12 L9 C11 gives
					// 10.5.
					double haClose = ((d.getOpen() + d.getHigh() + d.getLow() + d.getClose()) / 4);

					// haOpen = (previous haOpen + previous haClose) / 2
					double haOpen;
					// Heikin Ashi open uses the previous Heikin Ashi candle's open and close; the first
					// real candle after a gap uses its own open and close.
					if (index > 0 && data.get(index - 1).isReal() == true)
						haOpen = (prevHaOpen + prevHaClose) / 2;
					else
						haOpen = ((d.getOpen() + d.getClose()) / 2);

					// For that same candle with no real predecessor, haOpen is (10 + 11) / 2 =
					// 10.5, so haHigh is max(12, 10.5) = 12 and haLow is min(9, 10.5) = 9.
					double haHigh = Math.max(d.getHigh(), Math.max(haOpen, haClose));
					double haLow = Math.min(d.getLow(), Math.min(haOpen, haClose));
					prevHaOpen = haOpen;
					prevHaClose = haClose;

					// chartType 1 plots plain candles and 2 plots Heikin Ashi; any other value
					// adds no candle, but labels and min/max are still set.
					if (chartType == 1)
						candleSeries.add(fm, d.getOpen(), d.getHigh(), d.getLow(), d.getClose());
					else if (chartType == 2)
						candleSeries.add(fm, haOpen, haHigh, haLow, haClose);

					// Only the last 359 slots count toward the price range.
					if (index > (data.size() - 360)) {
						if (maxPrice < d.getHigh()) {
							maxPrice = d.getHigh();
						}
						if (minPrice > d.getLow()) {
							minPrice = d.getLow();
						}
					}

				}

				oldVal = d;
				i++;
			} catch (Exception e) {
				Util.handleException(e);
			}
		}

		// In day mode both label arrays use yyyy-MM-dd; a secondary load leaves the labels alone.
		if (isPrimary) {
			labels = new String[tmpLabels.size()];
			for (int x = 0; x < tmpLabels.size(); x++) {
				labels[x] = apiDateFormat.format(tmpLabels.get(x));
			}
			labelsDates = new String[tmpLabels.size()];
			for (int x = 0; x < tmpLabels.size(); x++) {
				labelsDates[x] = apiDateFormat.format(tmpLabels.get(x));
			}
		}

		tmp.addSeries(candleSeries);

	}

	/**
	 * Creates and array of OHLC candles (primary or secondary)
	 * 
	 * @param isPrimary
	 * @param chartType
	 */
	private void createSeries(boolean isPrimary, int chartType) {
		// Converts the minute grid into candles with x equal to the slot index, so gaps and fill
		// slots still take up axis positions.
		ArrayList<Date> tmpLabels = new ArrayList<>();
		OHLCSeriesCollection tmp;
		List<Datum> tmpData;

		if (isPrimary) {
			dayMarkers.clear();
			primarySeriesCollection.removeAllSeries();
			tmp = primarySeriesCollection;
			tmpData = primaryApiData;
		} else {
			secondarySeriesCollection.removeAllSeries();
			tmp = secondarySeriesCollection;
			tmpData = secondaryApiData;
		}

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE MM-dd");
		SimpleDateFormat minDateFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		OHLCSeries candleSeries = new OHLCSeries("Candles");

		int i = 0;
		THOHLC oldVal = null;
		double prevHaOpen = 0, prevHaClose = 0;

		minPrice = 999999;
		maxPrice = -99999;
		// `i` advances with every slot, real or not, keeping x, labels and markers in step.
		for (int index = 0; index < data.size(); index++) {
			THOHLC d = data.get(index);

			try {
				tmpLabels.add(d.getDate());

				if (d.isReal()) {
					Millisecond fm = new Millisecond(new Date(i));

					// Heikin Ashi uses the same arithmetic as the day builder; a real slot that
					// follows a non-real one restarts from its own open and close.
					double haClose = ((d.getOpen() + d.getHigh() + d.getLow() + d.getClose()) / 4);

					// haOpen = (previous haOpen + previous haClose) / 2
					double haOpen;
					if (index > 0 && data.get(index - 1).isReal() == true)
						haOpen = (prevHaOpen + prevHaClose) / 2;
					else
						haOpen = ((d.getOpen() + d.getClose()) / 2);

					double haHigh = Math.max(d.getHigh(), Math.max(haOpen, haClose));
					double haLow = Math.min(d.getLow(), Math.min(haOpen, haClose));
					prevHaOpen = haOpen;
					prevHaClose = haClose;

					if (chartType == 1)
						candleSeries.add(fm, d.getOpen(), d.getHigh(), d.getLow(), d.getClose());
					else if (chartType == 2)
						candleSeries.add(fm, haOpen, haHigh, haLow, haClose);

					// Only the last 359 slots count toward the price range.
					if (index > (data.size() - 360)) {
						if (maxPrice < d.getHigh()) {
							maxPrice = d.getHigh();
						}
						if (minPrice > d.getLow()) {
							minPrice = d.getLow();
						}
					}

				}

				// Markers are built only for the primary, each at the first slot of a new calendar
				// day and labelled like "Mon 03-04".
				if (isPrimary && oldVal != null) {
					Calendar a = Calendar.getInstance();
					Calendar b = Calendar.getInstance();

					a.setTime(oldVal.getDate());
					b.setTime(d.getDate());

					// Mark day lines in middle
					if (DateUtils.isSameDay(a.getTime(), b.getTime()) == false) {
						Marker marker = new ValueMarker(i);
						marker.setPaint(Color.LIGHT_GRAY);
						marker.setLabelPaint(ComponentFactory.colorTHColor);
						marker.setLabelBackgroundColor(ComponentFactory.colorBackGround);
						marker.setLabel(dayDateFormat.format(b.getTime()));
						marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
						marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
						dayMarkers.add(marker);
					}
				}

				oldVal = d;
				i++;
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
		// labels carries HH:mm for the axis and labelsDates the matching yyyy-MM-dd, both indexed
		// by slot.
		if (isPrimary) {
			labels = new String[tmpLabels.size()];
			for (int x = 0; x < tmpLabels.size(); x++) {
				labels[x] = minDateFormat.format(tmpLabels.get(x));
			}
			labelsDates = new String[tmpLabels.size()];
			for (int x = 0; x < tmpLabels.size(); x++) {
				labelsDates[x] = dateFormat.format(tmpLabels.get(x));
			}

		}

		tmp.addSeries(candleSeries);
	}

	/**
	 * Combines ORATS implied vol and volatility from candle data
	 */
	public VolatilityData getHistoricalVolatilityDatasetAll(CheckBoxListModel<String> model,
			CheckBoxListModel<String> modelAdj, CheckBoxListModel<String> modelHist, int rolling_period) {
		// Puts the implied-volatility series first and then the candle-based estimator series into
		// one collection, carrying over both sets of end-of-line labels.
		VolatilityData volData = new VolatilityData(null);

		VolatilityData a = getHistoricalVolatilityDataset(model, modelAdj);
		VolatilityData b = getHistoricalVolatilityDataset2(modelHist, rolling_period);

		XYSeriesCollection dataset = new XYSeriesCollection();

		for (int i = 0; i < a.getDataset().getSeriesCount(); i++) {
			dataset.addSeries(a.getDataset().getSeries(i));
		}

		for (int i = 0; i < b.getDataset().getSeriesCount(); i++) {
			dataset.addSeries(b.getDataset().getSeries(i));
		}

		volData.setDataset(dataset);

		for (XYTextAnnotation x : a.getAnnotations()) {
			volData.getAnnotations().add(x);
		}
		for (XYTextAnnotation x : b.getAnnotations()) {
			volData.getAnnotations().add(x);
		}

		return volData;
	}

	/**
	 * ORATS historical vol from option implied vol
	 */
	public VolatilityData getHistoricalVolatilityDataset(CheckBoxListModel<String> model,
			CheckBoxListModel<String> modelAdj) {
		// Each selected entry in a checkbox model becomes an XYSeries named by its user object.
		VolatilityData volData = new VolatilityData(null);

		// Generate the graph
		Map<String, XYSeries> seriesMap = new TreeMap<>();

		for (CheckBoxCellData c : model.getElements()) {
			if (c.isSelected()) {
				XYSeries s;

				s = new XYSeries((String) c.getUserObject());

				seriesMap.put((String) c.getUserObject(), s);
			}

			// x starts at the last candle's slot index and steps back one slot per record while
			// records are read newest-first.
			long x = ((OHLCItem) primarySeriesCollection.getSeries(0)
					.getDataItem(primarySeriesCollection.getSeries(0).getItemCount() - 1)).getPeriod()
					.getLastMillisecond();

			int i = oratsList.size() - 1;
			// The loop stops at record index 0 (never plotted) or below slot 0; with the last slot
			// 250 and 300 records, records 49 to 299 fill slots 0 to 250.
			while (i > 0 && x >= 0) {

				// Series are matched by exact name, so a selected entry with any other text yields
				// an empty series.
				if (seriesMap.containsKey("iv 10 Day"))
					seriesMap.get("iv 10 Day").add(x, oratsList.get(i).getIv10d());

				if (seriesMap.containsKey("iv 20 Day"))
					seriesMap.get("iv 20 Day").add(x, oratsList.get(i).getIv20d());

				if (seriesMap.containsKey("iv 30 Day"))
					seriesMap.get("iv 30 Day").add(x, oratsList.get(i).getIv30d());

				if (seriesMap.containsKey("iv 60 Day"))
					seriesMap.get("iv 60 Day").add(x, oratsList.get(i).getIv60d());

				if (seriesMap.containsKey("iv 90 Day"))
					seriesMap.get("iv 90 Day").add(x, oratsList.get(i).getIv90d());

				if (seriesMap.containsKey("iv 6 Month"))
					seriesMap.get("iv 6 Month").add(x, oratsList.get(i).getIv6m());

				if (seriesMap.containsKey("iv 1 Year"))
					seriesMap.get("iv 1 Year").add(x, oratsList.get(i).getIv1y());

				i--;
				x--;
			}
		}

		// Same walk as above for the earnings-adjusted values.
		for (CheckBoxCellData c : modelAdj.getElements()) {
			if (c.isSelected()) {
				XYSeries s;

				s = new XYSeries((String) c.getUserObject());

				seriesMap.put((String) c.getUserObject(), s);
			}

			long x = ((OHLCItem) primarySeriesCollection.getSeries(0)
					.getDataItem(primarySeriesCollection.getSeries(0).getItemCount() - 1)).getPeriod()
					.getLastMillisecond();

			int i = oratsList.size() - 1;
			while (i > 0 && x >= 0) {

				if (seriesMap.containsKey("Earnings adj iv 10 Day"))
					seriesMap.get("Earnings adj iv 10 Day").add(x, oratsList.get(i).getExerniv10d());

				if (seriesMap.containsKey("Earnings adj iv 20 Day"))
					seriesMap.get("Earnings adj iv 20 Day").add(x, oratsList.get(i).getExerniv20d());

				if (seriesMap.containsKey("Earnings adj iv 30 Day"))
					seriesMap.get("Earnings adj iv 30 Day").add(x, oratsList.get(i).getExerniv30d());

				if (seriesMap.containsKey("Earnings adj iv 60 Day"))
					seriesMap.get("Earnings adj iv 60 Day").add(x, oratsList.get(i).getExerniv60d());

				if (seriesMap.containsKey("Earnings adj iv 90 Day"))
					seriesMap.get("Earnings adj iv 90 Day").add(x, oratsList.get(i).getExerniv90d());

				if (seriesMap.containsKey("Earnings adj iv 6 Month"))
					seriesMap.get("Earnings adj iv 6 Month").add(x, oratsList.get(i).getExerniv6m());

				if (seriesMap.containsKey("Earnings adj iv 1 Year"))
					seriesMap.get("Earnings adj iv 1 Year").add(x, oratsList.get(i).getExerniv1y());

				i--;
				x--;
			}
		}

		XYSeriesCollection dataset = new XYSeriesCollection();
		for (Map.Entry<String, XYSeries> entry : seriesMap.entrySet()) {
			dataset.addSeries(entry.getValue());

			// XYSeries keeps its items sorted by x by default, so the last item is the newest
			// point and each name label sits at the line's right end.
			double x = (Double) entry.getValue().getDataItem(entry.getValue().getItemCount() - 1).getX();
			double y = (Double) entry.getValue().getDataItem(entry.getValue().getItemCount() - 1).getY();

			volData.addAnnotation(entry.getKey(), x, y);
		}

		volData.setDataset(dataset);
		return volData;
	}

	/**
	 * Volatility from candle data
	 * 
	 * @param model
	 */
	public VolatilityData getHistoricalVolatilityDataset2(CheckBoxListModel<String> model, int rolling_period) {
		VolatilityData volData = new VolatilityData(null);

		// Generate the graph
		Map<String, XYSeries> seriesMap = new TreeMap<>();

		VolatilityMethods vm = new VolatilityMethods();
		VolatilityMethodsParameters volP = new VolatilityMethodsParameters();

		// The rolling window length is passed unchanged to every estimator.
		volP.setRolling_period(rolling_period);

		ArrayList<Double> open = new ArrayList<>();
		ArrayList<Double> high = new ArrayList<>();
		ArrayList<Double> low = new ArrayList<>();
		ArrayList<Double> close = new ArrayList<>();

		// Estimator inputs come from every slot, including gap copies.
		for (THOHLC d : data) {
			open.add(d.getOpen());
			high.add(d.getHigh());
			low.add(d.getLow());
			close.add(d.getClose());
		}

		volP.setOpen(open);
		volP.setHigh(high);
		volP.setLow(low);
		volP.setClose(close);

		// Each estimator returns one list per method; all are indexed using the Yang Zhang list's
		// length.
		ArrayList<Double> Overnight = vm.getOverNight(volP);
		ArrayList<Double> Intraday = vm.getIntraDay(volP);
		ArrayList<Double> closeToClose = vm.getCloseToClose(volP);
		ArrayList<Double> rogersSatchell = vm.getRogersSatchell(volP);
		ArrayList<Double> yangZhang = vm.getYangZhang(volP);

		for (CheckBoxCellData c : model.getElements()) {
			if (c.isSelected()) {
				XYSeries s;
				s = new XYSeries((String) c.getUserObject());
				seriesMap.put((String) c.getUserObject(), s);
			}

			// As with the implied series, values are laid onto slot indexes walking back from the
			// last candle.
			long x = ((OHLCItem) primarySeriesCollection.getSeries(0)
					.getDataItem(primarySeriesCollection.getSeries(0).getItemCount() - 1)).getPeriod()
					.getLastMillisecond();

			int i = yangZhang.size() - 1;
			while (i > 0 && x >= 0) {

				if (seriesMap.containsKey("Close to Close"))
					seriesMap.get("Close to Close").add(x, closeToClose.get(i));

				if (seriesMap.containsKey("Overnight"))
					seriesMap.get("Overnight").add(x, Overnight.get(i));

				if (seriesMap.containsKey("Intraday"))
					seriesMap.get("Intraday").add(x, Intraday.get(i));

				if (seriesMap.containsKey("Rogers Satchell"))
					seriesMap.get("Rogers Satchell").add(x, rogersSatchell.get(i));

				if (seriesMap.containsKey("Yang Zhang"))
					seriesMap.get("Yang Zhang").add(x, yangZhang.get(i));

				i--;
				x--;
			}
		}

		// Each series is labelled at its last item, its newest point.
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (Map.Entry<String, XYSeries> entry : seriesMap.entrySet()) {
			dataset.addSeries(entry.getValue());

			double x = (Double) entry.getValue().getDataItem(entry.getValue().getItemCount() - 1).getX();
			double y = (Double) entry.getValue().getDataItem(entry.getValue().getItemCount() - 1).getY();

			volData.addAnnotation(entry.getKey(), x, y);
		}

		volData.setDataset(dataset);
		return volData;
	}

	/**
	 * Calculate Greatest common divisor
	 * 
	 * @param a
	 * @param b
	 */
	private long gcd(long a, long b) {
		// Euclid's algorithm: gcd(4, 6) goes (4,6) then (6,4) then (4,2) then (2,0) and returns 2;
		// when b is zero or less, a is returned unchanged.
		while (b > 0) {
			long temp = b;
			b = a % b; // % is remainder
			a = temp;
		}
		return a;
	}

	/**
	 * Calculate Greatest common divisor
	 * 
	 * @param input
	 */
	private long gcd(long[] input) {
		// Folds the pairwise gcd across the array, which must hold at least one element.
		long result = input[0];
		for (int i = 1; i < input.length; i++)
			result = gcd(result, input[i]);
		return result;
	}

	/**
	 * Create dataset from underlying candles
	 * 
	 * @param o
	 */
	public XYSeriesCollection getSpreadDataset(TradeHawkOrder o) {
		// Leg quantities are truncated to whole numbers before the gcd.
		long[] input = new long[o.getEvvetiaOrder().getLeg().size()];

		int ii = 0;
		for (Leg rec : o.getEvvetiaOrder().getLeg()) {
			input[ii] = Double.valueOf(rec.getQuantity()).intValue();
			ii++;
		}

		// Dividing by the gcd reduces the legs to their smallest ratio: buy 2 and sell 4 give div
		// 2, hence weights 1 and -2.
		long div = 1;
		if (input.length > 0)
			div = gcd(input);

		OGreeks greeks = new OGreeks();

		XYSeries s = new XYSeries(OSpreadUtils.getName(o));
		XYSeriesCollection dataset = new XYSeriesCollection();

		ArrayList<OptionContract> contracts = new ArrayList<>();
		ArrayList<Integer> sizes = new ArrayList<>();
		ArrayList<Double> prices = new ArrayList<>();

		for (Leg l : o.getEvvetiaOrder().getLeg()) {

			contracts.add(new OptionContract(l.getOptionSymbol()));

			// A side containing "buy" gives a positive size and anything else a negative one.
			sizes.add(l.getSide().contains("buy") ? Double.valueOf(l.getQuantity()).intValue()
					: -1 * Double.valueOf(l.getQuantity()).intValue());

			OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotesPost(l.getOptionSymbol());

			// The leg price is the mid of the first quote: bid 1.20 and ask 1.30 give 1.25.
			prices.add((rec.getQuotes().getQuote().get(0).getAsk() + rec.getQuotes().getQuote().get(0).getBid()) / 2);

			// Each contract is passed to calcImplied with the last candle's close as the
			// underlying price, its mid price and the current time, before any value is computed.
			greeks.calcImplied(contracts.get(contracts.size() - 1),
					((OHLCItem) primarySeriesCollection.getSeries(0)
							.getDataItem(primarySeriesCollection.getSeries(0).getItemCount() - 1)).getCloseValue(),
					prices.get(prices.size() - 1).doubleValue(), System.currentTimeMillis());
		}
		s.setDescription(OSpreadUtils.getName(o));

		// For each candle the spread is revalued with that candle's close as the underlying price,
		// keeping each leg's mid price and the current time.
		for (int i = 0; i < primarySeriesCollection.getSeries(0).getItemCount(); i++) {
			OHLCItem item = (OHLCItem) primarySeriesCollection.getSeries(0).getDataItem(i);

			double theo = 0;

			for (int x = 0; x < contracts.size(); x++) {
				greeks.calcGreeks(contracts.get(x), item.getCloseValue(), prices.get(x).doubleValue(),
						System.currentTimeMillis());

				// The signed theoretical values are summed using the reduced ratios.
				theo += contracts.get(x).getTheo() * sizes.get(x).intValue() / div;
			}

			// The absolute sum is plotted at the candle's slot index.
			s.add(item.getPeriod().getLastMillisecond(), Math.abs(theo));
		}

		dataset.addSeries(s);
		return dataset;
	}

	/**
	 * Compares the growth of 1 unit invested in each symbol, day by day; it needs both day lists
	 * loaded.
	 */
	public XYDataset getRelativePerformanceDataset() {

		XYSeries series1 = new XYSeries(primarySymbol);
		XYSeries series2 = new XYSeries(secondarySymbol);

		ArrayList<Double> returnsA = new ArrayList<>();
		ArrayList<Double> returnsB = new ArrayList<>();

		for (int i = 1; i < primaryDayApiData.size(); i++) {
			Day d = primaryDayApiData.get(i);
			Day p = primaryDayApiData.get(i - 1);

			// Simple daily return: closes 100 then 110 give 0.1.
			double x = (d.getClose() - p.getClose()) / p.getClose();
			returnsA.add(x);
		}
		for (int i = 1; i < secondaryDayApiData.size(); i++) {
			Day d = secondaryDayApiData.get(i);
			Day p = secondaryDayApiData.get(i - 1);

			double x = (d.getClose() - p.getClose()) / p.getClose();
			returnsB.add(x);
		}

		// Both curves are built only when the two return lists are the same length; otherwise both
		// series come back empty and the labels keep their old values.
		if (returnsB.size() == returnsA.size()) {
			double prevA = 1;
			double prevB = 1;

			for (int i = 1; i < primaryDayApiData.size(); i++) {
				// Returns compound from 1: returns 0.1 then -0.1 give 1.1 and then 0.99.
				double A = prevA * (1 + returnsA.get(i - 1));
				double B = prevB * (1 + returnsB.get(i - 1));

				series1.add(i - 1, A);
				series2.add(i - 1, B);

				prevA = A;
				prevB = B;

			}

			SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-mm-dd");
			// Label k is the date of primary record k + 1, matching the point at x = k.
			relativeValueLabels = new String[primaryDayApiData.size() - 1];
			for (int x = 1; x < primaryDayApiData.size(); x++) {
				relativeValueLabels[x - 1] = primaryDayApiData.get(x).getDate();
			}
		}

		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(series1);
		dataset.addSeries(series2);
		return dataset;
	}
	
	/**
	 * box must be positive, since each brick loop ends only because curPrice moves by box; brick x
	 * values are a running counter, not times.
	 */
	public OHLCDataset getRencoDataset(double box) {
		OHLCSeries s = new OHLCSeries("Renco");
		
		OHLCSeriesCollection dataset = new OHLCSeriesCollection();
		int counter=0;
		
		// The first brick is always an up brick from the first real close (slots before the
		// first bar of the grid hold no price).
		THOHLC first = firstReal();
		double startPrice = first.getClose();
		
		ArrayList<Date> tmpLabels = new ArrayList<>();
		
		// first brick
		s.add(new Millisecond(new Date(counter)), startPrice, 
				startPrice + box, startPrice, startPrice+box);
		tmpLabels.add(first.getDate());
		
		
		// curPrice is the edge the next brick grows from, and reversalPrice is where a move the
		// other way has to start.
		double curPrice = startPrice+box;
		double reversalPrice = startPrice;
		
		boolean goingUp = true;
		
		for (int index = 1; index < data.size(); index++) {
			if (data.get(index).isReal()==false)
				continue;
			
			THOHLC d = data.get(index);
			
			// Trace with box 1 from 100: after the first brick 100 to 101, a close of 103.5 adds
			// 101 to 102 and 102 to 103, leaving cur 103 and reversal 102.
			if (goingUp) {
				if (d.getClose() >= curPrice + box) {
					while (d.getClose() >= curPrice + box) {
						counter++;
						s.add(new Millisecond(new Date(counter)), curPrice, 
								curPrice + box, curPrice, curPrice + box);
						tmpLabels.add(data.get(index).getDate());
						reversalPrice = curPrice;
						
						curPrice += box;
					}
				} else if (d.getClose() <= reversalPrice-box) {
					goingUp = false;
					
					curPrice = reversalPrice;
					while (d.getClose() <= curPrice-box) {
						counter++;
						s.add(new Millisecond(new Date(counter)), curPrice, 
								curPrice, curPrice-box, curPrice-box);
						tmpLabels.add(data.get(index).getDate());
						reversalPrice = curPrice;
						
						curPrice -=box;
					}
				}
			} else {
				// In a downtrend a rise of one box above reversalPrice turns it back up, with
				// bricks restarting from reversalPrice.
				if (d.getClose() <= curPrice-box) {
					while (d.getClose() <= curPrice-box) {
						counter++;
						s.add(new Millisecond(new Date(counter)), curPrice, 
								curPrice, curPrice-box, curPrice-box);
						tmpLabels.add(data.get(index).getDate());
						reversalPrice = curPrice;
						
						curPrice -=box;
					}
				} else if (d.getClose() >= reversalPrice+box) {
					goingUp = true;
					
					curPrice = reversalPrice;
					
					while (d.getClose() >= curPrice+box) {
						counter++;
						s.add(new Millisecond(new Date(counter)), curPrice, 
								curPrice+box, curPrice, curPrice+box);
						tmpLabels.add(data.get(index).getDate());
						reversalPrice = curPrice;
						
						curPrice += box;
					}
				}
			}
	
			
		}
		
		dataset.addSeries(s);
		
		// Each brick is labelled with the date of the slot that produced it; the first uses the
		// first real slot.
		SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		renkolabels = new String[tmpLabels.size()];
		for (int x = 0; x < tmpLabels.size(); x++) {
			renkolabels[x] = minDateFormat.format(tmpLabels.get(x)); 
		}
		
		return dataset;
	}

	/** The first slot holding a bar (the first slot when none does). */
	private THOHLC firstReal() {
		// When no slot is real, slot 0 is returned; an empty grid throws.
		for (THOHLC d : data)
			if (d.isReal())
				return d;
		return data.get(0);
	}

	/**
	 * Builds point-and-figure columns: X columns rise and O columns fall in steps of unit, and a
	 * column turns only after a move of unit * box against it.
	 */
	public MultiValueCategoryDataset getPointAndFigureDataset(double unit, int box) {
		DefaultMultiValueCategoryDataset dataset = new DefaultMultiValueCategoryDataset();

		double price = firstReal().getClose();
		double lastPrice = price;

		double reversal = unit * box;

		boolean isGoingUp = true;

		int counter = 0;
		List<Double> listOfValues = new ArrayList<>();

		for (int index = 1; index < data.size(); index++) {
			THOHLC d = data.get(index);

			if (d.isReal() == false)
				continue;

			// Trace with unit 1 and box 3 from 100: a close of 102.5 adds 100, 101 and 102 and
			// sets lastPrice to 103.
			if (isGoingUp) {
				// going down?
				if (d.getClose() <= lastPrice - reversal) {
					isGoingUp = false;
					listOfValues.add(lastPrice);
					dataset.add(listOfValues, "X", counter);
					listOfValues = new ArrayList<>();
					counter++;

					for (double x = lastPrice; x > d.getClose(); x -= unit) {
						listOfValues.add(x - unit);
					}

					lastPrice = listOfValues.get(listOfValues.size() - 1);
				}
				// print more Xs
				else if (d.getClose() - lastPrice >= unit) {
					double x;
					for (x = lastPrice; x < d.getClose(); x += unit) {
						listOfValues.add(x);
					}

					lastPrice = x;
				}
			} else {
				// going up?
				if (d.getClose() >= lastPrice + reversal) {
					isGoingUp = true;
					listOfValues.add(lastPrice);
					dataset.add(listOfValues, "O", counter);
					listOfValues = new ArrayList<>();
					counter++;

					for (double x = lastPrice; x < d.getClose(); x += unit) {
						listOfValues.add(x + unit);
					}

					lastPrice = listOfValues.get(listOfValues.size() - 1);
				}
				// print more Os
				else if (lastPrice - d.getClose() >= unit) {
					double x;
					for (x = lastPrice; x > d.getClose(); x -= unit) {
						listOfValues.add(x);
					}

					lastPrice = x;
				}
			}
		}

		// The column still open at the end is added under the next counter value.
		counter++;
		if (isGoingUp)
			dataset.add(listOfValues, "X", counter);
		else
			dataset.add(listOfValues, "O", counter);

		return dataset;
	}

	/**
	 * The apiData accessors read and write the primary minute records.
	 */
	public List<Datum> getApiData() {
		return primaryApiData;
	}

	public void setApiData(List<Datum> apiData) {
		this.primaryApiData = apiData;
	}

	public List<Datum> getSecondaryApiData() {
		return secondaryApiData;
	}

	public void setSecondaryApiData(List<Datum> secondaryApiData) {
		this.secondaryApiData = secondaryApiData;
	}

	public String getPrimarySymbol() {
		return primarySymbol;
	}

	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}

	public String getSecondarySymbol() {
		return secondarySymbol;
	}

	public void setSecondarySymbol(String secondarySymbol) {
		this.secondarySymbol = secondarySymbol;
	}

	/**
	 * Replacing a collection affects only later builders; a chart already holding the old instance
	 * keeps it.
	 */
	public OHLCSeriesCollection getPrimarySeriesCollection() {
		return primarySeriesCollection;
	}

	public void setPrimarySeriesCollection(OHLCSeriesCollection primarySeriesCollection) {
		this.primarySeriesCollection = primarySeriesCollection;
	}

	public OHLCSeriesCollection getSecondarySeriesCollection() {
		return secondarySeriesCollection;
	}

	public void setSecondarySeriesCollection(OHLCSeriesCollection secondarySeriesCollection) {
		this.secondarySeriesCollection = secondarySeriesCollection;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public List<Marker> getDayMarkers() {
		return dayMarkers;
	}

	public void setDayMarkers(List<Marker> dayMarkers) {
		this.dayMarkers = dayMarkers;
	}

	/**
	 * Returns the live slot list; a grouped minute load replaces the list object, so a reference
	 * kept from earlier no longer tracks later loads.
	 */
	public ArrayList<THOHLC> getData() {
		return data;
	}

	public void setData(ArrayList<THOHLC> data) {
		this.data = data;
	}

	public Map<String, THOHLC> getMapData() {
		return mapData;
	}

	public void setMapData(Map<String, THOHLC> mapData) {
		this.mapData = mapData;
	}

	/**
	 * Valid only after a series builder or addCandle has run; before that it holds the default 0.
	 */
	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public String[] getRenkolabels() {
		return renkolabels;
	}

	public void setRenkolabels(String[] renkolabels) {
		this.renkolabels = renkolabels;
	}

	public String[] getRelativeValueLabels() {
		return relativeValueLabels;
	}

	public void setRelativeValueLabels(String[] relativeValueLabels) {
		this.relativeValueLabels = relativeValueLabels;
	}

	public String[] getLabelsDates() {
		return labelsDates;
	}

	public void setLabelsDates(String[] labelsDates) {
		this.labelsDates = labelsDates;
	}
	
}
