package com.evvetia.tradehawk.admin;

import java.util.List;

/**
 * Read-only model of SubscriptionTable: one SubscriptionRec per row, with the trader table's columns.
 */
public class SubscriptionTableModel extends TraderTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The records are copied into the model; later changes to the given list do not reach the
	 * table.
	 */
	public SubscriptionTableModel(List<SubscriptionRec> subscriptions) {
		super(subscriptions);
	}
}
