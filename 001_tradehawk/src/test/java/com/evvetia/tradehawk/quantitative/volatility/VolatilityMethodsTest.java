package com.evvetia.tradehawk.quantitative.volatility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.History;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;

/** Realized-volatility estimators as the Volatility workshop (stockstats/StatsPanel) runs them on a daily history reply. */
class VolatilityMethodsTest {

	/**
	 * Daily figures are annualized over 252 trading days, so multiplying by sqrt 252 is about
	 * 15.87.
	 */
	private static final double ANNUAL = Math.sqrt(252);
	private final VolatilityMethods vm = new VolatilityMethods();

	/** A daily history reply with one {open, high, low, close} bar a row, oldest first. */
	private static OEvvetiaHistory_Rec history(double[][] bars) {
		List<Day> days = new ArrayList<>();
		for (double[] b : bars) {
			Day d = new Day();
			d.setOpen(b[0]);
			d.setHigh(b[1]);
			d.setLow(b[2]);
			d.setClose(b[3]);
			days.add(d);
		}
		History h = new History();
		h.setDay(days);
		OEvvetiaHistory_Rec rec = new OEvvetiaHistory_Rec();
		rec.setHistory(h);
		return rec;
	}

	private static OEvvetiaHistory_Rec closes(double... closes) {
		double[][] bars = new double[closes.length][];
		for (int i = 0; i < closes.length; i++)
			bars[i] = new double[] { closes[i], closes[i], closes[i], closes[i] };
		return history(bars);
	}

	@Test
	void closeToCloseRollsOverTheWindowAndTheStandardFlagTakesTheWholeSeries() {
		// 41 closes alternating 100 / 110: every log return is +-ln 1.1, so each even window has mean 0 and deviation ln 1.1
		double[] zigzag = new double[41];
		for (int i = 0; i < zigzag.length; i++)
			zigzag[i] = i % 2 == 0 ? 100 : 110;
		VolatilityMethodsObj hv10 = vm.getVolatilityMethods(closes(zigzag), 10);
		assertEquals(40 - 10, hv10.close_to_close_vol.size()); // one value per day once a full window is behind it
		for (double v : hv10.close_to_close_vol)
			assertEquals(Math.log(1.1) * ANNUAL, v, 1e-12);

		// parameters from a reply roll over 30 days unless told otherwise
		VolatilityMethodsParameters p = new VolatilityMethodsParameters();
		p.init(closes(zigzag));
		// The default is a 30-day window, and 40 returns give 10 values.
		assertEquals(40 - 30, vm.getCloseToClose(p).size());

		// standard: one value, the population deviation of all returns; 100, 110, 99 has returns ln 1.1 and ln 0.9
		p.init(closes(100, 110, 99));
		p.setStandard(true);
		List<Double> one = vm.getCloseToClose(p);
		assertEquals(1, one.size());
		// The returns ln 1.1 ≈ 0.0953 and ln 0.9 ≈ -0.1054 give a population deviation of half
		// their difference, about 0.1004, before annualizing.
		assertEquals((Math.log(1.1) - Math.log(0.9)) / 2 * ANNUAL, one.get(0), 1e-12);

		// a reply without days leaves every series empty rather than failing
		p.init(new OEvvetiaHistory_Rec());
		assertTrue(p.getClose().isEmpty() && p.getOpen().isEmpty());
	}

	@Test
	void overnightIntradayAndYangZhangMeasureTheGapsAndSessions() {
		// gaps ln(open / previous close) alternate +-1%, sessions ln(close / open) alternate +-2%;
		// high and low sit 1% beyond the session, so every bar has the same Rogers-Satchell term
		double x = 0.01, y = 0.02;
		double[][] bars = new double[41][];
		double close = 100;
		for (int i = 0; i < bars.length; i++) {
			// Even bars gap up by x and run up by y, and odd bars do the reverse, so over an even
			// window gaps and sessions each average zero.
			double open = i == 0 ? 100 : close * Math.exp(i % 2 == 0 ? x : -x);
			close = open * Math.exp(i % 2 == 0 ? y : -y);
			// The high is 1% above the higher of open and close, and the low is 1% below the lower
			// of them.
			bars[i] = new double[] { open, Math.max(open, close) * 1.01, Math.min(open, close) * 0.99, close };
		}
		int n = 10;
		VolatilityMethodsObj hv = vm.getVolatilityMethods(history(bars), n);

		// The term is ln(H/C)ln(H/O) + ln(L/C)ln(L/O). On an up bar ln(H/O) = ln 1.01 + y and
		// ln(L/C) = ln 0.99 - y, and a down bar swaps the factors to the same sum.
		double rsTerm = Math.log(1.01) * (Math.log(1.01) + y) + (Math.log(0.99) - y) * Math.log(0.99);
		double overnight = x * ANNUAL, intraday = y * ANNUAL, rogers = Math.sqrt(rsTerm) * ANNUAL;
		// For n = 10, k = 0.34 / (1.34 + 11/9) ≈ 0.133.
		double k = 0.34 / (1.34 + (n + 1) / (double) (n - 1)); // Yang-Zhang's weight for an n-day window
		double yang = Math.sqrt(overnight * overnight + k * intraday * intraday + (1 - k) * rogers * rogers);

		assertEquals(40 - n, hv.overnight_vol.size());
		assertEquals(hv.overnight_vol.size(), hv.intraday_vol.size());
		assertEquals(hv.overnight_vol.size(), hv.rogers_vol.size());
		assertEquals(hv.overnight_vol.size(), hv.yang_vol.size());
		for (int i = 0; i < hv.yang_vol.size(); i++) {
			assertEquals(rogers, hv.rogers_vol.get(i), 1e-12);
			assertEquals(overnight, hv.overnight_vol.get(i), 1e-9, "overnight");
			assertEquals(intraday, hv.intraday_vol.get(i), 1e-9, "intraday");
			assertEquals(yang, hv.yang_vol.get(i), 1e-9, "yang-zhang");
		}
	}
}
