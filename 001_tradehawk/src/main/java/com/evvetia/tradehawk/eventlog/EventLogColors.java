/*
 * Maps an order's status string to the foreground and background colors, or a style id, used to
 * draw that order in the event log, under one of three color themes. The colors live in public
 * static fields, and each theme method overwrites all 26 of them at once. Each lookup method first
 * reapplies the theme picked in the user's command-center settings, then compares the order status
 * case-insensitively against a fixed list of status names. The lookups are synchronized on the
 * class, so two lookups never interleave their theme rewrite and their read of the fields.
 */
package com.evvetia.tradehawk.eventlog;

import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;

public class EventLogColors {

	/**
	 * These start values equal what setDefaultTheme assigns, so the default colors apply before
	 * any theme method runs and for as long as the command-center settings stay null.
	 */
	public static Color unknownBackground = new Color(255, 255, 255);
	public static Color unknownForeground = new Color(0, 0, 0);
	public static Color infoBackground = new Color(255, 255, 0);
	public static Color infoForeground = new Color(0, 0, 0);
	public static Color openOrderBackground = Color.GREEN;
	public static Color openOrderForeground = Color.black;
	public static Color canceledOrderBackground = Color.pink;
	public static Color canceledOrderForeground = Color.black;
	public static Color rejectedOrderBackground = Color.red;
	public static Color rejectedOrderForeground = Color.black;
	public static Color errorOrderBackground = Color.red;
	public static Color errorOrderForeground = Color.black;
	public static Color heldOrderBackground = Color.white;
	public static Color heldOrderForeground = Color.black;
	public static Color filledOrderBackground = Color.cyan;
	public static Color filledOrderForeground = Color.black;
	public static Color expiredOrderBackground = Color.pink;
	public static Color expiredOrderForeground = Color.black;
	public static Color partialyFilledOrderBackground = Color.yellow;
	public static Color partialyFilledOrderForeground = Color.black;
	/**
	 * Pending, calculated and accepted-for-bidding share white on black with the unknown pair here
	 * and in the default and lite themes; only the black-and-white theme gives them their own
	 * grays.
	 */
	public static Color pendingBackground = new Color(255, 255, 255);
	public static Color pendingForeground = new Color(0, 0, 0);
	public static Color calculatedBackground = new Color(255, 255, 255);
	public static Color calculatedForeground = new Color(0, 0, 0);
	public static Color acceptedForBiddingBackground = new Color(255, 255, 255);
	public static Color acceptedForBiddingForeground = new Color(0, 0, 0);

	/**
	 * Resets every field to its start value; the lookups land here for any theme setting other
	 * than 1 or 2, including 0 and out-of-range numbers.
	 */
	public static void setDefaultTheme() {

		infoBackground = new Color(255, 255, 0);
		infoForeground = new Color(0, 0, 0);

		openOrderBackground = Color.GREEN;
		openOrderForeground = Color.black;

		unknownBackground = new Color(255, 255, 255);
		unknownForeground = new Color(0, 0, 0);

		canceledOrderBackground = Color.pink;
		canceledOrderForeground = Color.black;

		rejectedOrderBackground = Color.red;
		rejectedOrderForeground = Color.black;

		errorOrderBackground = Color.red;
		errorOrderForeground = Color.black;

		heldOrderBackground = Color.white;
		heldOrderForeground = Color.black;

		filledOrderBackground = Color.CYAN;
		filledOrderForeground = Color.black;

		expiredOrderBackground = Color.pink;
		expiredOrderForeground = Color.black;

		partialyFilledOrderBackground = Color.yellow;
		partialyFilledOrderForeground = Color.black;

		pendingBackground = new Color(255, 255, 255);
		pendingForeground = new Color(0, 0, 0);

		calculatedBackground = new Color(255, 255, 255);
		calculatedForeground = new Color(0, 0, 0);

		acceptedForBiddingBackground = new Color(255, 255, 255);
		acceptedForBiddingForeground = new Color(0, 0, 0);

	}

	/**
	 * Assigns exactly the same values as setDefaultTheme, so theme 1 and theme 0 give the same
	 * colors; a separate lite palette only needs edits in this method.
	 */
	public static void setLiteTheme() {

		infoBackground = new Color(255, 255, 0);
		infoForeground = new Color(0, 0, 0);

		openOrderBackground = Color.GREEN;
		openOrderForeground = Color.black;

		unknownBackground = new Color(255, 255, 255);
		unknownForeground = new Color(0, 0, 0);

		canceledOrderBackground = Color.pink;
		canceledOrderForeground = Color.black;

		rejectedOrderBackground = Color.red;
		rejectedOrderForeground = Color.black;

		errorOrderBackground = Color.red;
		errorOrderForeground = Color.black;

		heldOrderBackground = Color.white;
		heldOrderForeground = Color.black;

		filledOrderBackground = Color.CYAN;
		filledOrderForeground = Color.black;

		expiredOrderBackground = Color.pink;
		expiredOrderForeground = Color.black;

		partialyFilledOrderBackground = Color.yellow;
		partialyFilledOrderForeground = Color.black;

		pendingBackground = new Color(255, 255, 255);
		pendingForeground = new Color(0, 0, 0);

		calculatedBackground = new Color(255, 255, 255);
		calculatedForeground = new Color(0, 0, 0);

		acceptedForBiddingBackground = new Color(255, 255, 255);
		acceptedForBiddingForeground = new Color(0, 0, 0);

	}

	/**
	 * Every foreground becomes white, and backgrounds are told apart only by gray level:
	 * Color.gray (128) covers info, open, canceled, rejected and held, while filled is 155,
	 * expired 165, partially filled 145, calculated 175 and accepted for bidding 200; error,
	 * pending and unknown share black.
	 */
	public static void setBWTheme() {

		infoBackground = Color.gray;
		infoForeground = Color.white;

		openOrderBackground = Color.gray;
		openOrderForeground = Color.white;

		unknownBackground = Color.black;
		unknownForeground = Color.white;

		canceledOrderBackground = Color.gray;
		canceledOrderForeground = Color.white;

		rejectedOrderBackground = Color.gray;
		rejectedOrderForeground = Color.white;

		errorOrderBackground = Color.black;
		errorOrderForeground = Color.white;

		heldOrderBackground = Color.gray;
		heldOrderForeground = Color.white;

		filledOrderBackground = new Color(155, 155, 155);
		filledOrderForeground = Color.white;

		expiredOrderBackground = new Color(165, 165, 165);
		expiredOrderForeground = Color.white;

		partialyFilledOrderBackground = new Color(145, 145, 145);
		partialyFilledOrderForeground = Color.white;

		pendingBackground = Color.black;
		pendingForeground = Color.white;

		calculatedBackground = new Color(175, 175, 175);
		calculatedForeground = Color.white;

		acceptedForBiddingBackground = new Color(200, 200, 200);
		acceptedForBiddingForeground = Color.white;

	}

	/**
	 * Reapplies the theme, then tests the status against each name in turn; the first match wins,
	 * and any status not listed, including an empty string, gets unknownForeground. Example: with
	 * theme 2 and status "FILLED", setBWTheme runs, "filled" matches ignoring case, and
	 * Color.white is returned.
	 */
	public synchronized static Color getColorForeground(TradeHawkOrder o) {

		// When the settings return null, no theme is applied and the fields keep whatever the last
		// theme call left in them.
		if (Util.userSettings.getCommandCenterSettings() != null) {
			if (Util.userSettings.getCommandCenterSettings().getTheme() == 1)
				setLiteTheme();
			else if (Util.userSettings.getCommandCenterSettings().getTheme() == 2)
				setBWTheme();
			else
				setDefaultTheme();
		}

		// The status is read again in every branch. Matching ignores case but is otherwise exact,
		// so "partially filled" written with a space falls through to the unknown color.
		if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("open")) {
			return openOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("canceled")) {
			return canceledOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			return rejectedOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("partially_filled")) {
			return partialyFilledOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("filled")) {
			return filledOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("expired")) {
			return expiredOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("pending")) {
			return pendingForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("calculated")) {
			return calculatedForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("accepted_for_bidding")) {
			return acceptedForBiddingForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("error")) {
			return errorOrderForeground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("held")) {
			return heldOrderForeground;
		} else {
			return unknownForeground;
		}
	}

	/**
	 * Same theme step and status chain as getColorForeground, but returns the background field.
	 * Example: status "partially_filled" gives Color.yellow under theme 0 or 1, and gray 145 under
	 * theme 2.
	 */
	public synchronized static Color getColorBackground(TradeHawkOrder o) {

		if (Util.userSettings.getCommandCenterSettings() != null) {
			if (Util.userSettings.getCommandCenterSettings().getTheme() == 1)
				setLiteTheme();
			else if (Util.userSettings.getCommandCenterSettings().getTheme() == 2)
				setBWTheme();
			else
				setDefaultTheme();
		}

		if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("open")) {
			return openOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("canceled")) {
			return canceledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			return rejectedOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("partially_filled")) {
			return partialyFilledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("filled")) {
			return filledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("expired")) {
			return expiredOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("pending")) {
			return pendingBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("calculated")) {
			return calculatedBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("accepted_for_bidding")) {
			return acceptedForBiddingBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("error")) {
			return errorOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("held")) {
			return heldOrderBackground;
		} else {
			return unknownBackground;
		}
	}

	/**
	 * Maps the same status names, in the same order and with the same unknown fallback, to style
	 * ids from DefaultStyles, so a new status has to be added to all three lookup methods. The
	 * theme step still rewrites the Color fields, though the value returned here is read from
	 * DefaultStyles.
	 */
	public synchronized static StyleId getColorBackgroundStyle(TradeHawkOrder o) {

		if (Util.userSettings.getCommandCenterSettings() != null) {
			if (Util.userSettings.getCommandCenterSettings().getTheme() == 1)
				setLiteTheme();
			else if (Util.userSettings.getCommandCenterSettings().getTheme() == 2)
				setBWTheme();
			else
				setDefaultTheme();
		}

		if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("open")) {
			return DefaultStyles.openOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("canceled")) {
			return DefaultStyles.canceledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("rejected")) {
			return DefaultStyles.rejectedOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("partially_filled")) {
			return DefaultStyles.partialyFilledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("filled")) {
			return DefaultStyles.filledOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("expired")) {
			return DefaultStyles.expiredOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("pending")) {
			return DefaultStyles.pendingBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("calculated")) {
			return DefaultStyles.calculatedBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("accepted_for_bidding")) {
			return DefaultStyles.acceptedForBiddingBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("error")) {
			return DefaultStyles.errorOrderBackground;
		} else if (o.getEvvetiaOrder().getStatus().equalsIgnoreCase("held")) {
			return DefaultStyles.heldOrderBackground;
		} else {
			// Reached for any status the chain above does not name.
			return DefaultStyles.unknownBackground;
		}
	}

}
