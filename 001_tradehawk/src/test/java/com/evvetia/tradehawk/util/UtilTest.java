package com.evvetia.tradehawk.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void parsesOccOptionSymbolsFromTheRight() {
		// This is the OCC form: root, yyMMdd expiry, C or P, then the strike times 1000 in eight
		// digits, so 00250000 gives 250.0.
		String spy = "SPY190621C00250000";
		assertTrue(Util.isOption(spy));
		assertFalse(Util.isEquity(spy));
		assertEquals("SPY", Util.getStockSymbol(spy));
		assertEquals("SPY", Util.getUnderlyingymbol(spy));
		assertEquals(250.0, Util.getStrike(spy));
		assertTrue(Util.getIsCall(spy));
		assertFalse(Util.getIsPut(spy));
		Calendar c = Calendar.getInstance();
		c.setTime(Util.getExpiration(spy));
		assertEquals(2019, c.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
		assertEquals(21, c.get(Calendar.DAY_OF_MONTH));
		assertEquals("SPY Jun 21 '19 250 Call", Util.getContractName(spy));
		// The other contract is the same one with call and put swapped.
		assertEquals("SPY190621P00250000", Util.getOtherContract(spy));

		// alternate root maps to its underlying; put; fractional strike
		String spxw = "SPXW230317P04012500";
		assertEquals("SPXW", Util.getStockSymbol(spxw));
		assertEquals("SPX", Util.getUnderlyingymbol(spxw));
		assertTrue(Util.getIsPut(spxw));
		assertFalse(Util.getIsCall(spxw));
		// 04012500 / 1000 = 4012.5.
		assertEquals(4012.5, Util.getStrike(spxw));
		assertEquals("SPX Mar 17 '23 4012.5 Put", Util.getContractName(spxw));

		// a root ending in a digit (adjusted option) and the broker's space-padded form
		assertEquals("AAPL1", Util.getStockSymbol("AAPL1190621C00250000"));
		assertEquals("SPY", Util.getStockSymbol("SPY   190621C00250000"));
		assertEquals(250.0, Util.getStrike("SPY   190621C00250000"));
	}

	/** Order prices go to the broker as Util.fDouble text: a point and half-up cents whatever the user's locale. */
	@Test
	void orderPricesUseAPointInEveryLocale() throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Locale old = Locale.getDefault();
		// Germany writes a comma as its decimal point, so a locale-bound format would show up
		// here.
		Locale.setDefault(Locale.GERMANY);
		// a fresh thread, so no number format cached under another locale hides a default-locale format
		Thread t = new Thread(() -> {
			try {
				assertEquals("1234567.89", Util.fDouble(1234567.891));
				assertEquals("0.13", Util.fDouble(0.125)); // half up, not half even
				assertEquals("-0.13", Util.fDouble(-0.125));
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		try {
			t.start();
			// join waits at most 10 s, and the default locale is restored even if it fails.
			t.join(10000);
		} finally {
			Locale.setDefault(old);
		}
		// Failures inside the thread would otherwise be lost, so they are rethrown here.
		if (failure.get() != null)
			throw new AssertionError(failure.get());
	}
}
