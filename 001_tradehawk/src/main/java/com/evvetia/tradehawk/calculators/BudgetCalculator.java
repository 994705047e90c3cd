/*
 * Builds a Swing pop-over panel that ties together quantity, price and total budget, so that
 * editing one recomputes the others. When order legs are supplied, it also reprices those legs
 * with OGreeks to suggest a net price. Qty and price edits set the budget, budget edits set the
 * qty, and the shared enabled flag stops these listeners from re-firing one another. The options
 * section sends underlying, date, rate and per-leg volatility edits into calculate(), whose price
 * write then flows on into the budget. Accept buttons copy values into spinners supplied by the
 * caller and close the owning pop-over.
 */
package com.evvetia.tradehawk.calculators;

import com.alee.extended.date.DateListener;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

public class BudgetCalculator extends WebPanel {
	/**
	 * Re-entrancy guard shared by the qty, price and budget listeners and the constructor; each
	 * clears it before writing another spinner so that spinner's listener returns at once, then
	 * sets it back.
	 */
	private volatile boolean enabled = true;
	private WebPanel content;

	/**
	 * Pricing engine reused for every leg; calcGreeks fills each contract's theo.
	 */
	private OGreeks greeks;

	/**
	 * One entry per supplied leg, in the same order as legs, filled by createOptionsCalc; each
	 * volatility spinner's name holds an index into this list.
	 */
	private ArrayList<LegData> legData = new ArrayList<>();

	/**
	 * Valuation time passed to calcGreeks in calculate(); starts as the construction instant and
	 * is replaced by the date listener.
	 */
	private Date calcDate = new Date();

	/**
	 * Per-leg pricing state: option legs use optionContract and its theo, while stock legs leave
	 * optionContract null and use stockPrice as a fixed price.
	 */
	public class LegData {
		double ivol;
		double stockPrice = 0.00;
		int size;
		boolean isBuy;
		OptionContract optionContract;
		WebLabel theoLabel = ComponentFactory.getValueLabel("0");
	}

	private WebSpinner qtyResult;
	private WebSpinner priceResult;
	private double price;
	private int qty;
	private double underlying;
	private WebSpinner qtySpinner;
	private WebSpinner priceSpinner;
	private WebSpinner budgetSpinner;
	private WebPopOver parent;
	private ArrayList<OptionLegRecord> legs;
	private WebSpinner intRateSpinner;
	private WebSpinner stkSpinner;
	private WebDateField dateField;

	/**
	 * Volatility spinners, one per leg, so the +/- buttons can shift them all together.
	 */
	private ArrayList<WebSpinner> spinners = new ArrayList<>();

	/**
	 * Standalone launcher: loads settings, installs the look and feel and shows the panel in a
	 * frame with no pop-over, no result spinners and an empty leg list.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalWindowFont = new Font("Verdana", Font.PLAIN, 12);

		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Calculator", new BudgetCalculator(null, null, null, 100.01, 100, new ArrayList<OptionLegRecord>(), 0));
	}

	public BudgetCalculator(final WebPopOver parent, final WebSpinner priceResult, final WebSpinner qtyResult, final double price, final int qty,
			final ArrayList<OptionLegRecord> legs, final double underlying) {

		greeks = new OGreeks();
		this.qtyResult = qtyResult;
		this.priceResult = priceResult;
		this.price = price;
		this.qty = qty;
		this.parent = parent;
		this.legs = legs;
		this.underlying = underlying;

		// The setValue calls below run before any listener is attached, so they do not trigger
		// recalculation.
		qtySpinner = ComponentFactory.getIntSpinner(qty, 0, 100000, 1, 0);

		priceSpinner = ComponentFactory.getDoubleSpinner(0.00, 0, 100000, 0.01, 0);
		priceSpinner.setValue(price);

		budgetSpinner = ComponentFactory.getDoubleSpinner(1000, 0, 100000, 100, 0);

		// The stored rate is a fraction and is shown here in percent, e.g. 0.025 appears as 2.5.
		intRateSpinner = ComponentFactory.getDoubleSpinner(Util.userSettings.getTradingSettings().getIntRate() * 100, 0, 100000, 0.01, 0);

		stkSpinner = ComponentFactory.getDoubleSpinner(1.00, 0, 100000, 0.01, 0);
		stkSpinner.setValue(Util.round(underlying, 2));

		// Quantity edits recompute budget as price times qty, times 100 when legs exist and none
		// is stock; e.g. qty 3 at 2.10 gives 630 for options and 6.30 otherwise.
		qtySpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!enabled) {
					return;
				}
				enabled = false;
				double x = (double) priceSpinner.getValue();
				int y = (int) qtySpinner.getValue();

				if (legs != null && !containsStock()) {
					budgetSpinner.setValue(x * y * 100.00);
				} else {
					budgetSpinner.setValue(x * y);
				}

				enabled = true;
			}
		});

		dateField = new WebDateField(new Date());
		dateField.setStyleId(DefaultStyles.datefield_th);
		dateField.setDateFormat(new SimpleDateFormat("MMM dd, yyyy"));
		dateField.addDateListener(new DateListener() {

			@Override
			public void dateChanged(Date date) {
				// Stores the picked day with the hour field set to 9, minute to 30 and second to
				// 0, so later calculate() calls price at that time too.
				calcDate = date;
				Calendar c = Calendar.getInstance();
				c.setTime(calcDate);
				c.set(Calendar.HOUR, 9);
				c.set(Calendar.MINUTE, 30);
				c.set(Calendar.SECOND, 00);
				calcDate = c.getTime();

				// Reprices the same way calculate() does, but from the new time; stock legs keep
				// their fixed mid price.
				double underlying = (double) stkSpinner.getValue();
				double price = 0.00;

				for (LegData data : legData) {
					if (data.optionContract == null) {
						data.theoLabel.setText(Util.fDouble(data.stockPrice));
						price += (data.isBuy ? -1 : 1) * data.size * data.stockPrice;
						continue;
					}
					// As in calculate(), size is ignored for a single leg so the price is per
					// contract.
					greeks.calcGreeks(data.optionContract, underlying, 0, c.getTimeInMillis());
					data.theoLabel.setText(Util.fDouble(data.optionContract.getTheo()));
					price += (data.isBuy ? -1 : 1) * (legData.size() > 1 ? data.size : 1) * data.optionContract.getTheo();
				}

				// Writing the price fires the price listener, which refreshes the budget.
				priceSpinner.setValue(Math.abs(Util.round(price, 2)));
			}
		});

		priceSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!enabled) {
					return;
				}
				enabled = false;
				double x = (double) priceSpinner.getValue();
				int y = (int) qtySpinner.getValue();

				if (legs != null && !containsStock()) {
					budgetSpinner.setValue(x * y * 100.00);
				} else {
					budgetSpinner.setValue(x * y);
				}

				enabled = true;
			}
		});

		// Budget edits solve for qty, truncating toward zero: a budget of 1000 at price 2.50 gives
		// 1000 / 250 = 4 with option legs, or 1000 / 2.50 = 400 otherwise.
		budgetSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!enabled) {
					return;
				}
				enabled = false;
				double x = (double) priceSpinner.getValue();
				double y = (double) budgetSpinner.getValue();

				if (legs != null && !containsStock()) {
					qtySpinner.setValue((int) (y / (x * 100)));
				} else {
					qtySpinner.setValue((int) (y / x));
				}
				enabled = true;
			}
		});

		// Underlying and rate changes only trigger calculate(); these two listeners do not check
		// the enabled flag.
		stkSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				calculate();
			}
		});

		intRateSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				calculate();
			}
		});

		init();

		// Seeds the price from leg theos when legs are given; init() has already filled legData at
		// this point.
		if (legs != null) {
			calculate();
		}

		// Sets the budget once from the final price and qty with the guard cleared, so the budget
		// listener does not rewrite qty.
		enabled = false;
		double x = (double) priceSpinner.getValue();
		int y = (int) qtySpinner.getValue();

		if (legs != null && !containsStock()) {
			budgetSpinner.setValue(x * y * 100.00);
		} else {
			budgetSpinner.setValue(x * y);
		}
		enabled = true;
	}

	/**
	 * True when legs were supplied and at least one leg has no option contract, which turns off
	 * the 100 factor in the budget arithmetic.
	 */
	private boolean containsStock() {
		if (legs != null) {
			for (LegData data : legData) {
				if (data.optionContract == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reprices every leg at the chosen date and writes the absolute net to the price spinner;
	 * setting that spinner then fires its listener, which updates the budget.
	 */
	private void calculate() {
		// Buys count negative and sells positive, so the sum is the net debit or credit: buying at
		// 3.20 and selling at 1.10, both size 1, gives -2.10, shown as 2.10.
		double w = 0.00;
		underlying = (double) stkSpinner.getValue();

		for (LegData data : legData) {
			if (data.optionContract == null) {
				data.theoLabel.setText(Util.fDouble(data.stockPrice));
				w += (data.isBuy ? -1 : 1) * data.size * data.stockPrice;
			} else {
				greeks.calcGreeks(data.optionContract, underlying, 0, calcDate.getTime());
				data.theoLabel.setText(Util.fDouble(data.optionContract.getTheo()));
				// Only multi-leg positions weight each theo by size; a lone option leg contributes
				// its theo once.
				if (legData.size() > 1) {
					w += (data.isBuy ? -1 : 1) * data.size * data.optionContract.getTheo();
				} else {
					w += (data.isBuy ? -1 : 1) * 1 * data.optionContract.getTheo();
				}
			}
		}
		priceSpinner.setValue(Math.abs(Util.round(w, 2)));
	}

	/**
	 * Lays out 20-pixel struts on every side, a header with title and close button, and the
	 * qty/price/budget row with accept buttons; the options section is added only when legs were
	 * given.
	 */
	private void init() {
		content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout(10, 10));

		setStyleId(DefaultStyles.headerpanel);

		setLayout(new BorderLayout());

		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
		add(content, BorderLayout.CENTER);

		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		WebButton calculatorButton = new WebButton();
		calculatorButton.setStyleId(DefaultStyles.header_panelbutton);
		calculatorButton.setIcon(infoIcon);
		// Close disposes the owning pop-over without copying any value.
		calculatorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.dispose();
			}
		});

		WebPanel x = ComponentFactory.getWebPanel();
		x.setLayout(new BorderLayout());
		x.add(ComponentFactory.getTHLabel("Budget"), BorderLayout.WEST);
		x.add(calculatorButton, BorderLayout.EAST);

		content.add(x);
		content.add(new JSeparator());

		infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton acceptQty = new WebButton();
		acceptQty.setStyleId(DefaultStyles.header_panelbutton);
		acceptQty.setIcon(infoIcon);
		// Each accept button copies its value to the caller's spinner only when one was passed,
		// then disposes the pop-over.
		acceptQty.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (qtyResult != null) {
					qtyResult.setValue(qtySpinner.getValue());
				}
				parent.dispose();
			}
		});

		WebButton acceptPrice = new WebButton();
		acceptPrice.setStyleId(DefaultStyles.header_panelbutton);
		acceptPrice.setIcon(infoIcon);
		acceptPrice.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (priceResult != null) {
					priceResult.setValue(priceSpinner.getValue());
				}
				parent.dispose();
			}
		});

		infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton acceptBoth = new WebButton();
		acceptBoth.setStyleId(DefaultStyles.header_panelbutton);
		acceptBoth.setIcon(infoIcon);
		acceptBoth.setText("Price / Qty");

		acceptBoth.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (qtyResult != null) {
					qtyResult.setValue(qtySpinner.getValue());
				}
				if (priceResult != null) {
					priceResult.setValue(priceSpinner.getValue());
				}
				parent.dispose();
			}
		});

		WebPanel calcPanel = ComponentFactory.getWebPanel();
		calcPanel.setLayout(new HorizontalFlowLayout(10));
		calcPanel.add(
				ComponentFactory.getSimpleLabel("Qty"), qtySpinner, acceptQty,
				ComponentFactory.getSimpleLabel("Price"), priceSpinner, acceptPrice,
				ComponentFactory.getSimpleLabel("Budget"), budgetSpinner, acceptBoth);
		content.add(calcPanel);

		if (legs != null) {
			createOptionsCalc();
		}

	}

	/**
	 * Builds the rate, underlying and date inputs, the shared volatility +/- row, and one row per
	 * leg, creating the matching LegData as it goes.
	 */
	private void createOptionsCalc() {
		content.add(new JSeparator());

		content.add(ComponentFactory.getTHLabel("Options Pricing"));

		WebPanel p = ComponentFactory.getWebPanel();

		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(10));
		p.add(ComponentFactory.getSimpleLabel("Interest Rate"), intRateSpinner,
				ComponentFactory.getSimpleLabel("Underlying"), stkSpinner,
				ComponentFactory.getSimpleLabel("Date"), dateField);
		content.add(p);
		content.add(new JSeparator());

		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/minus.png"));
		final WebButton down = new WebButton();
		down.setStyleId(DefaultStyles.header_panelbutton);
		down.setIcon(infoIcon);

		infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/plus.png"));
		final WebButton up = new WebButton();
		up.setStyleId(DefaultStyles.header_panelbutton);
		up.setIcon(infoIcon);

		p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(1));
		p.add(
				ComponentFactory.getTHLabel("Options"), Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("volatility +/-"), Box.createHorizontalStrut(10),
				up, down);

		// Each click moves every volatility spinner by one point; each setValue fires that
		// spinner's listener, so calculate() runs once per leg.
		up.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (WebSpinner s : spinners) {
					s.setValue((double) s.getValue() + 1.0);
				}
			}
		});

		down.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (WebSpinner s : spinners) {
					s.setValue((double) s.getValue() - 1.0);
				}
			}
		});

		content.add(p);

		// legData starts empty and gains one entry per record here, so the counter x is both the
		// spinner index and the legData index.
		spinners.clear();
		int x = 0;
		for (OptionLegRecord rec : legs) {
			legData.add(new LegData());

			p = ComponentFactory.getWebPanel();
			p.setLayout(new HorizontalFlowLayout(10));

			final WebSpinner volSpinner = ComponentFactory.getDoubleSpinner(1.01, 0, 100000, 0.01, 0);
			// the spinner's name holds the leg index
			volSpinner.setName(String.valueOf(x));
			if (rec.optionContract != null) {
				// Shows implied volatility in percent, e.g. 0.2537 becomes 25.37; stock legs keep
				// 1.01.
				volSpinner.setValue(Util.round(rec.optionContract.getIvol() * 100.00, 2));
			}
			spinners.add(volSpinner);

			volSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// Recovers the leg index from the spinner name and writes the percent back as
					// a fraction before repricing.
					int x = Integer.valueOf(((WebSpinner) e.getSource()).getName());

					if (legData.get(x).optionContract != null) {
						legData.get(x).optionContract.setIvol((double) ((WebSpinner) e.getSource()).getValue() / 100.00);
					}
					calculate();
				}

			});

			if (rec.optionContract != null) {
				p.add(ComponentFactory.getSimpleLabel("Volatility"), volSpinner,
						ComponentFactory.getSimpleLabel("Theo"),
						legData.get(x).theoLabel,
						ComponentFactory.getSimpleLabel(rec.side),
						ComponentFactory.getSimpleLabel(Util.fInteger(rec.size)),
						ComponentFactory.getSimpleLabel(Util.getContractName(rec.optionContract.getSymbol())));

				// A new contract is built from the symbol and seeded with the record's volatility,
				// so later setIvol and calcGreeks calls act on it rather than on the record's
				// contract.
				legData.get(x).optionContract = new OptionContract(rec.optionContract.getSymbol());
				legData.get(x).optionContract.setIvol(rec.optionContract.getIvol());
				legData.get(x).size = rec.size;
				// Any side text containing BUY marks a debit leg.
				legData.get(x).isBuy = rec.side.contains("BUY");
			} else {
				// Stock legs get an empty row, and their fixed price is the record's mid.
				legData.get(x).stockPrice = rec.mid;
				legData.get(x).size = rec.size;
				legData.get(x).isBuy = rec.side.contains("BUY");
			}

			x++;
			content.add(p);
		}
	}

	/**
	 * Returns the UI delegate from the WebPanel superclass getUI().
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
