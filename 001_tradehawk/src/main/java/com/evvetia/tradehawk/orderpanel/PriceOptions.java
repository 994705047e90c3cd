package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.SpinnerNumberModel;

/**
 * Price calculator shown in a pop-over next to a price spinner of the replace and details panels.
 * It starts from the spinner's price, steps it by fixed amounts or percentages, rounds it to a
 * nickel or dime, and Apply writes the result into the spinner (within its range) and closes the
 * pop-over.
 */
public class PriceOptions extends WebPanel {

	private static final long serialVersionUID = 1L;

	private static final double[] STEPS = { 0.01, 0.05, 0.10, 1.00 };
	private static final double[] PERCENTS = { 1, 5, 10 };

	private final WebPopOver popOver;
	private final WebSpinner target;
	private double value;
	private WebLabel valueLabel;

	public PriceOptions(WebPopOver popOver, WebSpinner target) {
		this.popOver = popOver;
		this.target = target;
		// A snapshot of the spinner's price. Later edits to the spinner are not picked up while
		// the pop-over is open.
		this.value = ((Number) target.getValue()).doubleValue();
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout(5, 5));

		valueLabel = ComponentFactory.getValueLabelCentered(Util.fDouble(value));
		add(valueLabel, BorderLayout.NORTH);

		WebPanel buttons = ComponentFactory.getWebPanel();
		// Zero rows and two columns put each minus button left of its plus button, adding rows as
		// needed.
		buttons.setLayout(new GridLayout(0, 2, 3, 3));
		for (double s : STEPS) {
			buttons.add(button("-" + Util.fDouble(s), -s, false));
			buttons.add(button("+" + Util.fDouble(s), s, false));
		}
		for (double p : PERCENTS) {
			buttons.add(button("-" + Util.fInteger(p) + "%", -p, true));
			buttons.add(button("+" + Util.fInteger(p) + "%", p, true));
		}
		WebButton nickel = new WebButton(DefaultStyles.header_panelbutton, "Round .05");
		// Snaps to the nearest multiple, e.g. 10.03 / 0.05 = 200.6, rounded to 201, times 0.05
		// gives 10.05. The product can carry float error, which setValue's cent rounding removes.
		nickel.addActionListener(e -> setValue(Math.round(value / 0.05) * 0.05));
		WebButton dime = new WebButton(DefaultStyles.header_panelbutton, "Round .10");
		dime.addActionListener(e -> setValue(Math.round(value / 0.10) * 0.10));
		buttons.add(nickel);
		buttons.add(dime);
		add(buttons, BorderLayout.CENTER);

		WebPanel actions = ComponentFactory.getWebPanel();
		actions.setLayout(new GridLayout(1, 2, 3, 3));
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(e -> popOver.dispose());
		WebButton apply = new WebButton(DefaultStyles.acceptbutton, "Apply");
		apply.addActionListener(e -> {
			target.setValue(value);
			popOver.dispose();
		});
		actions.add(cancel);
		actions.add(apply);
		add(actions, BorderLayout.SOUTH);
	}

	/** A button that adds an amount, or a percentage of the current price. */
	private WebButton button(String text, double amount, boolean isPercent) {
		WebButton b = new WebButton(DefaultStyles.header_panelbutton, text);
		// Percent steps compound on the current price, so they do not undo each other. For
		// example, 10.00 +5% gives 10.50, and then -5% gives 9.975, which rounds to cents rather
		// than returning to 10.00.
		b.addActionListener(e -> setValue(isPercent ? value * (1 + amount / 100) : value + amount));
		return b;
	}

	/** Rounds to cents and keeps the price inside the spinner's range. */
	private void setValue(double v) {
		v = Util.round(v, 2);
		// Only a SpinnerNumberModel exposes bounds, so other models get no clamping.
		if (target.getModel() instanceof SpinnerNumberModel) {
			SpinnerNumberModel m = (SpinnerNumberModel) target.getModel();
			// A null bound leaves that side open. If the minimum exceeds the maximum, the maximum
			// wins because it is applied last.
			if (m.getMinimum() != null) {
				v = Math.max(v, ((Number) m.getMinimum()).doubleValue());
			}
			if (m.getMaximum() != null) {
				v = Math.min(v, ((Number) m.getMaximum()).doubleValue());
			}
		}
		value = v;
		valueLabel.setText(Util.fDouble(value));
	}
}
