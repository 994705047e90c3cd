package com.evvetia.tradehawk.evvetiaApi.accountData.history;

/**
 * Detail of a withdrawal history event: description and quantity, as an adjustment's.
 */
public class Withdrawal extends Adjustment {
}
