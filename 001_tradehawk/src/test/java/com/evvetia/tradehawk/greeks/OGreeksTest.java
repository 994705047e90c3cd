/*
 * Checks OGreeks's greeks and implied volatility on an XYZ put struck at 95 that has 165 days to
 * expiry, with the underlying at 100, and checks OGreeks2's pure Java pricing of a call. Each test
 * sets the user's interest rate to 0.05 and puts the saved rate back afterwards, because that
 * setting is global user state.
 */
package com.evvetia.tradehawk.greeks;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.util.Util;

/**
 * What OGreeks does around the native bpop library, as the panels call it: the results land in the contract's
 * slots, and the user's interest-rate setting is the rate passed.
 */
class OGreeksTest {

	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final OGreeks greeks = new OGreeks();
	private double savedRate;

	@BeforeEach
	void rate() {
		savedRate = Util.userSettings.getTradingSettings().getIntRate();
		Util.userSettings.getTradingSettings().setIntRate(0.05);
	}

	@AfterEach
	void restoreRate() {
		Util.userSettings.getTradingSettings().setIntRate(savedRate);
	}

	private static OptionContract put(double iVol) {
		OptionContract c = new OptionContract("XYZ", "XYZ", "2030-01-18", "95", "PUT");
		c.setIvol(iVol);
		return c;
	}

	@Test
	void greeksLandInTheirSlotsAtTheUsersRate() {
		OptionContract c = put(0.35);
		// Epoch milliseconds 165 days before the contract's expiration.
		long today = c.getExpirationDate().getTime() - 165 * DAY;
		OEAnalytics.BPOP_Result r = greeks.calcGreeks(c, 100, 0, today);
		double[] slots = { c.getTheo(), c.getDelta(), c.getGamma(), c.getVega(), c.getTheta(), c.getRho() };
		assertArrayEquals(new double[] { r.theo, r.delta, r.gamma, r.vega, r.theta, r.rho }, slots);
		// Six distinct values show that no slot was filled with another slot's result.
		assertEquals(6, java.util.Arrays.stream(slots).distinct().count(), "six different values");
		double price = c.getTheo();
		// The overload without a rate must match an explicit 0.05, while 0.0 must give a different
		// price, so the user's rate is the one in use.
		assertEquals(price, greeks.calcGreeks(put(0.35), 100, 0, today, 0.05).theo, 1e-12, "the user's rate when none is given");
		assertNotEquals(price, greeks.calcGreeks(put(0.35), 100, 0, today, 0.0).theo, 1e-6);

		// implied volatility at the user's rate, kept on the contract for the greeks that follow
		OptionContract back = put(0);
		assertEquals(0.35, greeks.calcImplied(back, 100, price, today), 1e-4);
		assertEquals(0.35, back.getIvol(), 1e-4);
		// With the user's rate at 0.0, the same price implies a different volatility, which proves
		// the implied solve reads the setting.
		Util.userSettings.getTradingSettings().setIntRate(0.0);
		assertNotEquals(0.35, greeks.calcImplied(put(0), 100, price, today), 1e-3);
	}

	@Test
	void pureJavaGreeksPriceBackTheMarketPriceAtTheGivenRate() {
		OptionContract c = new OptionContract("XYZ", "XYZ", "2030-01-18", "95", "CALL");
		long today = c.getExpirationDate().getTime() - 165 * DAY;
		// 12.0 is the market price to fit; theo at the fitted volatility must come back to 12.0.
		OEAnalytics.BPOP_Result r = new OGreeks2().calcGreeks(c, 100, 12.0, today, 0.05);
		assertEquals(12.0, r.theo, 1e-3, "theo at the volatility fitted to the price");
	}
}
