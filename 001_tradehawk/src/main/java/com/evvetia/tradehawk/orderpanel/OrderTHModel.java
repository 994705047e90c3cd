/*
 * Extends the table model with two lookups: from a column's position to its id, and from a
 * column's name to its order, returning -1 when no column has that name.
 */
package com.evvetia.tradehawk.orderpanel;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;

public class OrderTHModel extends THModel
{
	private static final long serialVersionUID = -5658635475017661200L;

	public int getActualColumnOrder(int index)
	{
		return getColumns().get(index).getId();

	}

	public int getColumnOrder(String columnName)
	{
		for (THColumnInfo column : getColumns())
		{
			if (columnName.equals(column.getName()))
			{
				return column.getOrder();
			}
		}
		return -1;
	}
}
