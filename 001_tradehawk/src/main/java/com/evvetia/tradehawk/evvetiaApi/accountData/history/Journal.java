package com.evvetia.tradehawk.evvetiaApi.accountData.history;

/**
 * Detail of a journal history event: description and quantity, as an adjustment's.
 */
public class Journal extends Adjustment {
}
