package com.evvetia.tradehawk.advanceorders.advancedexit;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.Util;

/** The advanced exit's own start (AdvancedExit.main) against the stand-ins: its window shows the position priced at the broker. */
class AdvancedExitTest {

	@Test
	void mainShowsThePositionWithValueAndPnlAtTheBrokersPrice() throws Exception {
		AdvancedExit exit = mainShows(AdvancedExit::main, AdvancedExit.class, x -> !labels(x).isEmpty());
		Quote q = quote("AAPL");
		// Value and P&L are taken at the mid of bid and ask. For example, bid 230 and ask 232 give
		// mid 231, value 23,100 and P&L (231 − 234.56) × 100 = −356.
		double mid = (q.getBid() + q.getAsk()) / 2;
		// The labels must match in exactly this order.
		assertEquals(List.of("Position", "100", "AAPL", "Cost", "234.56", "Value", Util.fDouble(100 * mid), "P&L",
				Util.fDouble((mid - 234.56) * 100)), labels(exit));
	}
}
