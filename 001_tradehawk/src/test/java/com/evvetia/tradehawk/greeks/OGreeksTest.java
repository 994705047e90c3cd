package com.evvetia.tradehawk.greeks;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.util.Util;

/** Option pricing through OGreeks and the native bpop library (stubs/target/native), called as the panels call it. */
class OGreeksTest {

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

	private static OptionContract contract(String strike, String callPut) {
		return new OptionContract("XYZ", "XYZ", "2030-01-18", strike, callPut);
	}

	/** The valuation time that leaves the contract exactly one year (365 days) to run. */
	private static long oneYearBefore(OptionContract c) {
		return c.getExpirationDate().getTime() - 365 * DAY;
	}

	@Test
	void pricesAtTheMoneyAmericanOptionsWithGreeksInTheirSlots() {
		OptionContract call = contract("100", "CALL");
		OptionContract put = contract("100", "PUT");
		call.setIvol(0.20);
		put.setIvol(0.20);

		OEAnalytics.BPOP_Result r = greeks.calcGreeks(call, 100, 0, oneYearBefore(call), 0.05);
		// the greeks land on the contract, where the panels read them
		assertEquals(r.theo, call.getTheo());
		assertEquals(10.45, call.getTheo(), 0.05);
		// Black-Scholes values (an American call without dividends is the European one): each greek in its own slot
		assertEquals(0.637, call.getDelta(), 0.01);
		assertEquals(0.0188, call.getGamma(), 0.001);
		assertEquals(0.375, call.getVega(), 0.01);   // per volatility point
		assertEquals(-6.41 / 365, call.getTheta(), 0.002); // per calendar day
		assertEquals(0.532, call.getRho(), 0.02);    // per rate point

		greeks.calcGreeks(put, 100, 0, oneYearBefore(put), 0.05);
		assertEquals(6.09, put.getTheo(), 0.05);
		assertTrue(put.getDelta() > -1 && put.getDelta() < 0, "put delta " + put.getDelta());
		assertTrue(put.getGamma() > 0 && put.getVega() > 0 && put.getRho() < 0);
		assertTrue(call.getDelta() > 0 && call.getDelta() < 1);
		// American put-call bounds: S - K <= C - P <= S - K e^(-rT); the put is worth more than the European 5.57
		double cp = call.getTheo() - put.getTheo();
		assertTrue(cp >= 0 && cp <= 100 - 100 * Math.exp(-0.05), "C - P = " + cp);
		assertTrue(put.getTheo() > 5.6);
		// deep in the money the American put is worth its exercise value
		OptionContract deep = contract("150", "PUT");
		deep.setIvol(0.20);
		greeks.calcGreeks(deep, 100, 0, oneYearBefore(deep), 0.05);
		assertEquals(50.0, deep.getTheo(), 1e-6);
	}

	@Test
	void impliedVolatilityOfAPriceGivesBackTheVolatilityItWasPricedAt() {
		OptionContract priced = contract("95", "PUT");
		long today = oneYearBefore(priced) + 200 * DAY; // 165 days left
		priced.setIvol(0.35);
		double price = greeks.calcGreeks(priced, 100, 0, today).theo; // the user's rate, as the panels price

		// the panels' pair of calls: implied volatility at the mid, then the greeks at it
		OptionContract c = contract("95", "PUT");
		double iv = greeks.calcImplied(c, 100, price, today);
		assertEquals(0.35, iv, 1e-4);
		assertEquals(iv, c.getIvol());
		greeks.calcGreeks(c, 100, price, today);
		assertEquals(price, c.getTheo(), 1e-4);

		// the user's interest-rate setting reaches the solver: the same price at another rate is another volatility
		Util.userSettings.getTradingSettings().setIntRate(0.0);
		assertNotEquals(0.35, greeks.calcImplied(contract("95", "PUT"), 100, price, today), 1e-3);
	}

	@Test
	void pricesWithoutAnImpliedVolatilityGiveZeroOrTheFloorAndFiniteGreeks() {
		long today = oneYearBefore(contract("100", "CALL"));

		// no quote (bid = ask = 0, so the mid is 0): volatility 0, and the greeks that follow are finite
		OptionContract noQuote = contract("100", "CALL");
		assertEquals(0.0, greeks.calcImplied(noQuote, 100, 0, today));
		assertEquals(0.0, noQuote.getIvol());
		greeks.calcGreeks(noQuote, 100, 0, today);
		assertEquals(100 - 100 * Math.exp(-0.05), noQuote.getTheo(), 0.02); // the forward's worth at no volatility
		assertTrue(Double.isFinite(noQuote.getDelta()) && Double.isFinite(noQuote.getVega()));

		// a price under the exercise value has no volatility: the solver answers its floor, never a negative or NaN
		OptionContract under = contract("120", "PUT");
		double iv = greeks.calcImplied(under, 100, 15, today);
		assertTrue(iv >= 0 && iv < 0.001, "iv " + iv);
		greeks.calcGreeks(under, 100, 15, today);
		assertEquals(20.0, under.getTheo(), 1e-6);
		assertEquals(-1.0, under.getDelta(), 1e-6);

		// a price no volatility reaches gets the ceiling
		assertEquals(5.0, greeks.calcImplied(contract("100", "CALL"), 100, 99.5, today), 1e-6);

		// an expired contract: no volatility; theo is the exercise value, delta -1 in the money, no other greeks
		OptionContract expired = contract("110", "PUT");
		long after = expired.getExpirationDate().getTime() + DAY;
		assertEquals(0.0, greeks.calcImplied(expired, 100, 10, after));
		expired.setIvol(0.3);
		greeks.calcGreeks(expired, 100, 10, after);
		assertEquals(10.0, expired.getTheo(), 1e-9);
		assertEquals(-1.0, expired.getDelta());
		assertEquals(0.0, expired.getGamma() + Math.abs(expired.getVega()) + Math.abs(expired.getTheta()));
	}
}
