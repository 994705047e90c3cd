package com.evvetia.tradehawk.whatif.positiontab;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloEquityLeg;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;

/**
 * The scenario's Monte Carlo as PositionTabPanelWithGroups.calculateMonteCarlo runs it: the selected option rows as
 * legs and the positions table's cost, so each path is the position's P&amp;L.
 */
class WhatIfMonteCarloTest {

	/**
	 * Five days out keeps the options live through the simulation, written yyMMdd as in option
	 * symbols.
	 */
	private static final String EXPIRY = LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("yyMMdd"));

	/** The leg calculateMonteCarlo makes of an option row. */
	private static OptionLegRecord leg(WhatIfPositionRecord rec) {
		OptionLegRecord leg = new OptionLegRecord();
		OptionContract oc = new OptionContract(rec.getSymbol());
		oc.setIvol(rec.getiVol());
		oc.setBid(rec.getPrice());
		oc.setAsk(rec.getPrice());
		leg.side = rec.getSize() > 0 ? "BUY" : "SELL";
		leg.size = Math.abs(rec.getSize());
		leg.optionContract = oc;
		return leg;
	}

	@Test
	void averagePnlAndProbabilityOfProfitAreThoseOfThePathEnds() {
		// a 100/105 call vertical bought for 1.20: at most 120 lost, 380 won
		WhatIfPositionRecord buy = new WhatIfPositionRecord("XYZ" + EXPIRY + "C00100000", 1, 2.0, 1, true, 0.25, "k", false);
		// Cost (2.0 - 0.8) × 100 = 120 and width (105 - 100) × 100 = 500, so every path ends
		// between -120 and +380.
		WhatIfPositionRecord sell = new WhatIfPositionRecord("XYZ" + EXPIRY + "C00105000", -1, 0.8, 1, true, 0.25, "k", false);
		ArrayList<WhatIfPositionRecord> rows = new ArrayList<>(List.of(buy, sell, new WhatIfPositionRecord("CASH", 1, 0, 2, true, 0, "k", false)));
		WhatIfPositionsTableModel model = new WhatIfPositionsTableModel("k");
		model.setData(rows);
		MonteCarloEquityLeg m = new MonteCarloEquityLeg();
		// The positions table's cost turns each path's value into P&L.
		m.setCost(model.getCost());
		MonteCarloObject r = m.getMonteCarloLegs(100, 0.25, 11, 300, new ArrayList<>(List.of(leg(buy), leg(sell))));

		double sum = 0;
		int wins = 0;
		for (ArrayList<Double> path : r.final_spread) {
			double end = path.get(path.size() - 1);
			// The slack allows for floating-point error at the two bounds.
			assertTrue(end >= -120 - 1e-6 && end <= 380 + 1e-6, "path end " + end);
			sum += end;
			// Only an end above zero counts as profit, and ending at exactly zero does not.
			wins += end > 0 ? 1 : 0;
		}
		assertEquals(sum / r.final_spread.size(), r.average_pnl, 1e-9);
		assertEquals((double) wins / r.final_spread.size(), r.probability_of_profit, 1e-12);
		// The stock steps a day as the options do: 10 days at 25% move it about 4 (one sd), not the 24 of 10/11 of a year.
		m.getMonteCarloLegs(100, 0.25, 11, 300, new ArrayList<>(List.of(new OptionLegRecord()))).simulated_stock
				.forEach(p -> assertEquals(100, p.get(10), 25, "stock after 10 days"));
	}
}
