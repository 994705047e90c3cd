package com.evvetia.tradehawk.history;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

/**
 * Renders wire history rows (date and amount), with the field chosen by model column index.
 */
public class WireTableCellRender extends WebLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int vColIndex)
	{
		setStyleId(DefaultStyles.tabledata.at(table));
		int ndx = table.convertColumnIndexToModel(vColIndex);
		Event data = (Event) value;

		switch (ndx)
		{
			case 0:
				setText(HistoryUtils.formatDateyyyyMMdd(data.getDate()));
				break;
			case 1:
				setText(data.getAmount() == null ? "" : data.getAmount().toString());
				break;
		}
		return this;
	}

	/**
	 * No-op overrides keep stamping cheap; the label is only painted per cell.
	 */
	@Override
	public void validate() {}
	@Override
	public void revalidate() {}
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
