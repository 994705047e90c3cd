/*
 * A clickable WebLaF panel for one option expiration. Each setter stores its state and calls
 * refresh, which rebuilds every label from the fields on the event dispatch thread. A click flips
 * the selection through setSelected and then posts a load or unload message with getKey() to the
 * shared message dispatcher, whose listeners run on that dispatcher's thread. The date part of the
 * key and the days to expiration both come from exp, and both show blank while exp is null.
 */
package com.evvetia.tradehawk.optionsgrid;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * One expiration in the grid's expiration strip: its date, days to expiration, kind (M monthly,
 * W weekly, Q quarterly), root, ATM and historical IV, and marks for working orders and
 * positions. A click selects it (the grid loads it, MSG_GRID_LOAD_EXPIRATION) or deselects it
 * (MSG_GRID_UNLOAD_EXPIRATION); both carry the "yyyy-MM-dd|ROOT" key.
 */
public class ExpirationPanel extends WebPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The doubled quote prints a literal apostrophe before the two-digit year. The format is only
	 * used inside refresh's EDT task.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd ''yy");

	/**
	 * Fixed at construction. refresh maps 0 to M, 2 to Q and any other value to W.
	 */
	private final int expirationType;
	private final String symbol;
	private Date exp;
	private String root;
	private boolean showRoot;
	private boolean isSelected;
	private boolean hasOrders;
	private boolean hasPositions;
	/**
	 * Zero or less counts as unknown and is left out of the IV line.
	 */
	private double atmIv;
	private double histIv;

	private WebLabel dateLabel;
	private WebLabel infoLabel;
	private WebLabel ivLabel;
	private WebLabel ordersLabel;
	private WebLabel positionsLabel;

	/**
	 * @param expirationType 0 monthly, 1 weekly or other, 2 quarterly (as OptionExpiration)
	 * @param symbol         the underlying the grid shows
	 */
	public ExpirationPanel(int expirationType, String symbol) {
		this.expirationType = expirationType;
		this.symbol = symbol;
		// The fields are assigned before init because init ends with refresh, which reads
		// expirationType and symbol.
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.expirationpanelnormal);
		setLayout(new VerticalFlowLayout());
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		dateLabel = ComponentFactory.getTHLabel("");
		infoLabel = ComponentFactory.getSimpleLabel("");
		ivLabel = ComponentFactory.getSimpleLabel("");
		ordersLabel = ComponentFactory.getValueLabel("O");
		ordersLabel.setForeground(ComponentFactory.colorRed);
		ordersLabel.setToolTipText("Working orders");
		positionsLabel = ComponentFactory.getValueLabel("P");
		positionsLabel.setForeground(ComponentFactory.colorGreen);
		positionsLabel.setToolTipText("Positions");

		WebPanel marks = ComponentFactory.getWebPanel();
		marks.setOpaque(false);
		marks.setLayout(new HorizontalFlowLayout(4));
		marks.add(infoLabel, ordersLabel, positionsLabel);

		add(dateLabel, marks, ivLabel);

		// setSelected runs first, so isSelected already holds the new state when the message type
		// is chosen: a click on an unselected panel selects it and posts LOAD, and a second click
		// posts UNLOAD.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setSelected(!isSelected);
				Util.messageDispacher.addMessage(isSelected ? MessageDispacherMessageType.MSG_GRID_LOAD_EXPIRATION
						: MessageDispacherMessageType.MSG_GRID_UNLOAD_EXPIRATION, getKey());
			}
		});
		refresh();
	}

	/** Rewrites the labels from the current state, on the event dispatch thread. */
	private void refresh() {
		// The label work is handed to the EDT, so the setters may be called from any thread.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			setStyleId(isSelected ? DefaultStyles.expirationpanelselected : DefaultStyles.expirationpanelnormal);
			dateLabel.setText(exp == null ? "" : dayFormat.format(exp));
			String kind = expirationType == 0 ? "M" : expirationType == 2 ? "Q" : "W";
			// Example: exp ten days ahead, a weekly type, showRoot on and root "XYZW" give the
			// info text "10d W XYZW".
			String dte = exp == null ? "" : daysToExpiration() + "d ";
			infoLabel.setText(dte + kind + (showRoot && root != null ? " " + root : ""));
			String iv = atmIv > 0 ? "IV " + Util.fDouble(atmIv) : "";
			String hv = histIv > 0 ? " HV " + Util.fDouble(histIv) : "";
			ivLabel.setText(iv + hv);
			ordersLabel.setVisible(hasOrders);
			positionsLabel.setVisible(hasPositions);
			// The tooltip is the grid's underlying followed by the key, e.g. "XYZ " plus the date
			// and root key.
			setToolTipText(symbol + " " + getKey());
			revalidate();
			repaint();
		});
	}

	private long daysToExpiration() {
		LocalDate day = exp.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// Both dates are local dates in the system zone, so the count is whole calendar days. A
		// past expiration clamps to 0 instead of going negative.
		return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), day));
	}

	/** The "yyyy-MM-dd|ROOT" key the option series uses for this expiration. */
	public String getKey() {
		// The date part comes from Util.formatter. A null exp leaves that part empty, so the key
		// then starts with "|".
		return (exp == null ? "" : Util.formatter.format(exp)) + "|" + root;
	}

	public Date getExp() {
		return exp;
	}

	public void setExp(Date exp) {
		this.exp = exp;
		// Every setter refreshes, so a series of setters queues one EDT update for each call.
		refresh();
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
		refresh();
	}

	public void setShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
		refresh();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		refresh();
	}

	public void setHasOrders(boolean hasOrders) {
		// Refreshes only on an actual change, so repeating the same value does no EDT work.
		if (this.hasOrders != hasOrders) {
			this.hasOrders = hasOrders;
			refresh();
		}
	}

	public void setHasPositions(boolean hasPositions) {
		if (this.hasPositions != hasPositions) {
			this.hasPositions = hasPositions;
			refresh();
		}
	}

	public double getAtmIv() {
		return atmIv;
	}

	public void setAtmIv(double atmIv) {
		this.atmIv = atmIv;
		refresh();
	}

	public void setHistIv(double histIv) {
		this.histIv = histIv;
		refresh();
	}
}
