package com.evvetia.tradehawk.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.settings.user.brokersettings.BrokerSettings;

class UtilTest {

	@Test
	void parsesOccOptionSymbolsFromTheRight() {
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
		assertEquals("SPY190621P00250000", Util.getOtherContract(spy));

		// alternate root maps to its underlying; put; fractional strike
		String spxw = "SPXW230317P04012500";
		assertEquals("SPXW", Util.getStockSymbol(spxw));
		assertEquals("SPX", Util.getUnderlyingymbol(spxw));
		assertTrue(Util.getIsPut(spxw));
		assertFalse(Util.getIsCall(spxw));
		assertEquals(4012.5, Util.getStrike(spxw));
		assertEquals("SPX Mar 17 '23 4012.5 Put", Util.getContractName(spxw));
		assertEquals(2.5, Util.getStrike("F220121C00002500"));

		// a root ending in a digit (adjusted option) and the broker's space-padded form
		assertEquals("AAPL1", Util.getStockSymbol("AAPL1190621C00250000"));
		assertEquals("SPY", Util.getStockSymbol("SPY   190621C00250000"));
		assertEquals(250.0, Util.getStrike("SPY   190621C00250000"));
	}

	@Test
	void nonOptionSymbolsPassThrough() {
		assertTrue(Util.isEquity("SPY"));
		assertFalse(Util.isOption("SPY"));
		assertFalse(Util.isEquity(""));
		assertFalse(Util.isEquity(null));
		assertFalse(Util.isOption(null));
		assertEquals("SPY", Util.getStockSymbol("SPY"));
		assertEquals("SPX", Util.getUnderlyingymbol("SPXW"));
		assertNull(Util.getExpiration("SPY"));
		assertEquals(0.0, Util.getStrike("SPY"));
		assertFalse(Util.getIsCall("SPY") || Util.getIsPut("SPY"));
		assertEquals("SPY", Util.getContractName("SPY"));
		assertEquals("n/a", Util.getContractName(null));
		// too few strike digits is no option
		assertFalse(Util.isOption("SPY190621C0025000"));
	}

	@Test
	void priceFormatsParseBackAndDisplayFormatsGroup() throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// a fresh thread, so no number format cached under another locale hides a default-locale format
		Thread t = new Thread(() -> {
			try {
				assertEquals("1234567.89", Util.fDouble(1234567.891));
				assertEquals(1234567.89, Double.parseDouble(Util.fDouble(1234567.891)));
				assertEquals("0.13", Util.fDouble(0.125)); // half up, not half even
				assertEquals("-0.13", Util.fDouble(-0.125));
				assertEquals("2.50", Util.fDouble(2.5));
				assertEquals("4012.500", Util.fDouble3(4012.5));
				assertEquals("3", Util.fInteger(2.5));
				assertEquals("1,234,567.89", Util.ffDouble(1234567.891));
				assertEquals("25.30", Util.ffDouble100(0.253));
				assertEquals("1,234,567", Util.fLong(1234567));
				assertEquals("-$1,234.50", Util.toCourency(-1234.5));
				assertEquals("$0.00", Util.toCourency(0));
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		try {
			t.start();
			t.join(10000);
		} finally {
			Locale.setDefault(old);
		}
		if (failure.get() != null)
			throw new AssertionError(failure.get());
		assertEquals(1.01, Util.round(1.005, 2));
		assertEquals(2.68, Util.round(2.675, 2));
		assertTrue(Double.isNaN(Util.round(Double.NaN, 2)));
	}

	@Test
	void tokenAndAccountFollowTheMode() throws Exception {
		TestServers.start();
		Files.write(Paths.get("email.txt"), "demo.trader@mail.example\n".getBytes(StandardCharsets.UTF_8));
		boolean paper = Util.isPaperTrading;
		try {
			Util.isPaperTrading = true;
			Util.setBrokerSettings();
			assertNotNull(Util.getTraderRecord());
			BrokerSettings b = Util.userSettings.getBrokerInfo();
			assertEquals("demo-paper-token", Util.getToken());
			assertEquals("demo-paper-token", b.getToken());
			assertEquals("VA00000001", Util.getAccount());
			assertEquals(2, b.getTraderId()); // the paper trader id
			assertEquals("Demo", b.getFirstName());
			assertFalse(Util.isliveTradingEnabled());

			// the account picked from the broker profile wins; with none, the mode's account
			b.setAccount("VA00000009");
			assertEquals("VA00000009", Util.getAccount());
			b.setAccount("");
			assertEquals("VA00000001", Util.getAccount());

			// live mode: the demo trader has no live token or account
			Util.isPaperTrading = false;
			Util.setBrokerSettings();
			assertEquals("", Util.getToken());
			assertEquals("", Util.getAccount());
			assertEquals(1, b.getTraderId()); // the live trader id
		} finally {
			Util.isPaperTrading = paper;
			Util.setBrokerSettings();
		}
	}

	@Test
	void handleExceptionNeverThrows() {
		Throwable hostile = new RuntimeException() {
			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				throw new IllegalStateException("toString");
			}

			@Override
			public String getMessage() {
				throw new IllegalStateException("getMessage");
			}
		};
		assertDoesNotThrow(() -> {
			Util.handleException(null);
			Util.handleException(new Exception("plain"));
			Util.handleException(hostile);
		});
	}
}
