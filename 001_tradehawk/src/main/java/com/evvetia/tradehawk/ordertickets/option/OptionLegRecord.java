/*
 * Holds one order leg: quantity, side, option contract, quotes and a Swing label for the total
 * contract count. Every data field carries Gson's @Expose mark, while the label is marked
 * @JsonIgnore for Jackson.
 */
package com.evvetia.tradehawk.ordertickets.option;

import com.alee.laf.label.WebLabel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.util.Util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class OptionLegRecord {
	@Expose
	public int totalSize = 0;
	@Expose
	public int size = 1;
	@Expose
	public String side = "BUY";
	@Expose
	public OptionContract optionContract;
	@Expose
	public String equitySymbol = "";
	@JsonIgnore
	public WebLabel totalContracts;
	@Expose
	public double bid = 0.0;
	@Expose
	public double ask = 0.0;
	@Expose
	public double mid = 0.0;

	/**
	 * The label must be created on the event dispatch thread; from any other thread invokeAndWait
	 * blocks until it exists, and if that wait is interrupted or the task throws, the error goes
	 * to handleException and the label may stay null.
	 */
	public OptionLegRecord() {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(() -> {
					totalContracts = ComponentFactory.getValueLabel("0");
				});
			} catch (InvocationTargetException | InterruptedException  e) {
				Util.handleException(e);
			}
		} else {
			totalContracts = ComponentFactory.getValueLabel("0");
		}
	}

	/**
	 * Creates the label directly on the calling thread, with no dispatch-thread hop, and resets
	 * totalSize to 0.
	 */
	public OptionLegRecord(int size, String side, OptionContract optionContract) {
		this.totalSize = 0;
		this.size = size;
		this.side = side;
		this.optionContract = optionContract;
		this.totalContracts = ComponentFactory.getValueLabel("0");
	}

	/**
	 * Copies the label's text into a new label so the copy does not share a Swing component, but
	 * the contract reference is shared; bid, ask and mid stay 0.0. The source's label must be
	 * non-null.
	 */
	public OptionLegRecord(OptionLegRecord rec) {
		this.totalSize = rec.totalSize;
		this.size = rec.size;
		this.side = rec.side;
		this.optionContract = rec.optionContract;

		this.totalContracts = ComponentFactory.getValueLabel(rec.totalContracts.getText());
		this.equitySymbol = rec.equitySymbol;
	}
}
