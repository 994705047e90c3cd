package com.evvetia.tradehawk.strategies;

import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.util.Util;

/**
 * Model of the strategy orders table. Rows are OrderRowData (group headers and orders); columns
 * carry the master column ids of the strategies settings. Quantity (7), average price (14) and
 * description (1) are edited in place, and "Use" (16) includes or leaves out an order; each edit
 * changes the row and tells the strategies panel, which recalculates and saves.
 */
public class StrategiesOrderTHModel extends THModel {

	private static final long serialVersionUID = 1L;

	public static final int DESCRIPTION = 1;
	public static final int QUANTITY = 7;
	public static final int AVG_PRICE = 14;
	public static final int USE = 16;

	/**
	 * Maps a model column to that column's id.
	 */
	public int getActualColumnOrder(int index) {
		// index is a model column index; view indexes must be converted first.
		return getColumns().get(index).getId();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Every cell's value is the whole row object.
		OrderRowData data = (OrderRowData) getValueAt(row, column);
		if (data == null || data.isHeader() || data.getOrder() == null || data.getOrder().getEvvetiaOrder() == null) {
			return false;
		}
		int id = getActualColumnOrder(column);
		// Cash rows allow only the description and "Use"; header rows allow nothing.
		return id == DESCRIPTION || id == USE || (!data.isCash() && (id == QUANTITY || id == AVG_PRICE));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		OrderRowData data = (OrderRowData) getValueAt(row, column);
		// The editability check is repeated, so direct calls cannot change header rows or locked
		// cells. A null value is ignored.
		if (data == null || value == null || !isCellEditable(row, column)) {
			return;
		}
		Order order = data.getOrder().getEvvetiaOrder();
		MessageDispacherMessageType msg = null;
		switch (getActualColumnOrder(column)) {
		case QUANTITY:
			double qty = ((Number) value).doubleValue();
			// The last fill and executed quantities are what the header sums read. A message goes
			// out only on a real change.
			if (order.getLastFillQuantity() == null || qty != order.getLastFillQuantity()) {
				order.setLastFillQuantity(qty);
				order.setExecQuantity(qty);
				msg = MessageDispacherMessageType.MSG_STRATEGIES_ORDER_QTY_CHANGED;
			}
			break;
		case AVG_PRICE:
			double price = ((Number) value).doubleValue();
			if (order.getAvgFillPrice() == null || price != order.getAvgFillPrice()) {
				// The average, last fill and limit price are all kept equal to the entered price.
				order.setAvgFillPrice(price);
				order.setLastFillPrice(price);
				order.setPrice(price);
				msg = MessageDispacherMessageType.MSG_STRATEGIES_ORDER_PRICE_CHANGED;
			}
			break;
		case DESCRIPTION:
			String text = value.toString();
			if (!text.equals(data.getDescription())) {
				data.setDescription(text);
				msg = MessageDispacherMessageType.MSG_STRATEGIES_ORDER_DESCRIPTION_CHANGED;
			}
			break;
		case USE:
			boolean use = (Boolean) value;
			if (use != data.isSelected()) {
				data.setSelected(use);
				msg = MessageDispacherMessageType.MSG_STRATEGIES_ACITONS_CHANGED;
			}
			break;
		default:
			break;
		}
		super.setValueAt(value, row, column);
		if (msg != null) {
			// The order id is sent as text, so the strategies panel can find the edited row.
			Util.messageDispacher.addMessage(msg, String.valueOf(order.getId()));
		}
	}
}
