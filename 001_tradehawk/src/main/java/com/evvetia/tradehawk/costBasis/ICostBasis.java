/*
 * Callback that CostBasisFilter's Apply button calls with the chosen filter values.
 */
package com.evvetia.tradehawk.costBasis;

import java.util.Date;

public interface ICostBasis {
	public void onFilter(String underlying, String option, Date fromDate, Date toDate);
}
