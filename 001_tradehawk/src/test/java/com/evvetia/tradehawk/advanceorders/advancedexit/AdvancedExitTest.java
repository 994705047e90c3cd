package com.evvetia.tradehawk.advanceorders.advancedexit;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.Util;

/** The advanced exit's own start (AdvancedExit.main) against the stand-ins: its window shows the position priced at the broker. */
class AdvancedExitTest {

	@Test
	void mainShowsThePositionWithValueAndPnlAtTheBrokersPrice() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example");
		AdvancedExit.main(new String[0]);

		AdvancedExit exit = await("the advanced exit", () -> showing(AdvancedExit.class, x -> true).stream().findFirst().orElse(null));
		Quote q = quote("AAPL");
		double mid = (q.getBid() + q.getAsk()) / 2;
		List<String> texts = await("the position shown", () -> {
			List<String> t = find(exit, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
			return t.isEmpty() ? null : t;
		});
		assertEquals(List.of("Position", "100", "AAPL", "Cost", "234.56", "Value", Util.fDouble(100 * mid), "P&L",
				Util.fDouble((mid - 234.56) * 100)), texts);
		Window frame = SwingUtilities.getWindowAncestor(exit);
		assertTrue(frame.getWidth() >= exit.getPreferredSize().width && frame.getHeight() >= exit.getPreferredSize().height,
				"the frame holds the whole panel: " + frame.getSize());
	}
}
