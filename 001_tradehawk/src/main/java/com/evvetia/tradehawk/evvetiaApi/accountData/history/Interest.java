package com.evvetia.tradehawk.evvetiaApi.accountData.history;

/**
 * Detail of an interest history event: description and quantity, as an adjustment's.
 */
public class Interest extends Adjustment {
}
