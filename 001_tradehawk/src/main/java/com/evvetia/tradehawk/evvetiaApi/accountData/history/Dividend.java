package com.evvetia.tradehawk.evvetiaApi.accountData.history;

/**
 * Detail of a dividend history event: description and quantity, as an adjustment's.
 */
public class Dividend extends Adjustment {
}
