/*
 * Builds a pop-over form for filtering account history by symbol, transaction type and a from/to
 * date range. Apply hands the four values to the IHistoryEvent callback given at construction and
 * then closes the pop-over, while Cancel only closes it. The latest pop-over is kept in a field so
 * that closeOldWindow can dispose of it later.
 */
package com.evvetia.tradehawk.history;

import com.alee.extended.date.WebDateField;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.util.Util;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryEventFilter {

	WebPopOver popOver = null;

	IHistoryEvent historyEvent;

	List<Event> data;

	public HistoryEventFilter(IHistoryEvent historyEvent) {
		this.historyEvent = historyEvent;
	}

	public WebPopOver getFilterPanel(Window parent, List<Event> data) {

		this.data = data;

		// Each call creates a fresh pop-over owned by the given window.
		popOver = new WebPopOver(parent);
		popOver.setPadding(15);

		// Six rows of two cells are filled row by row, so each label lands left of its control and
		// the last row holds Cancel and Apply; adding in another order would misalign the form.
		WebPanel container = new WebPanel(StyleId.panelTransparent, new GridLayout(6, 2, 1, 5));

		WebLabel label = new WebLabel(DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("Symbol"),
				WebLabel.CENTER);
		container.add(label);
		WebTextField symbol = new WebTextField();
		container.add(symbol);

		WebLabel ttLabel = new WebLabel(DefaultStyles.filtertitle.at(popOver),
				Util.languageUtil.getString("Transaction Type"), WebLabel.CENTER);
		container.add(ttLabel);
		WebComboBox ttCombo = new WebComboBox();
		loadTransactionTypes(ttCombo);
		container.add(ttCombo);

		WebLabel labelFrom = new WebLabel(DefaultStyles.filtertitle.at(popOver),
				Util.languageUtil.getString("From Date"), WebLabel.CENTER);
		container.add(labelFrom);
		WebDateField dateField1 = new WebDateField();
		dateField1.setDateFormat(new SimpleDateFormat("MMM dd, yyyy"));
		container.add(dateField1);

		WebLabel labelTo = new WebLabel(DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("To Date"),
				WebLabel.CENTER);
		container.add(labelTo);
		WebDateField dateField2 = new WebDateField();
		dateField2.setDateFormat(new SimpleDateFormat("MMM dd, yyyy"));
		container.add(dateField2);

		// Spacers
		WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
		WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		container.add(spc1);
		container.add(spc2);

		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();
			}
		});
		container.add(cancel);

		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Apply");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends the selected type's key, which is the lower-case enum name, not its
				// upper-case label; the dates come straight from the two fields.
				historyEvent.onFilter(symbol.getText(), ((TransactionType) ttCombo.getSelectedItem()).key,
						dateField1.getDate(), dateField2.getDate());
				popOver.dispose();
			}
		});
		container.add(ok);

		popOver.add(container);
		return popOver;
	}

	/**
	 * Adds one item per EventType in declaration order, so ach comes first.
	 */
	private void loadTransactionTypes(WebComboBox ttCombo) {
		for (EventType eventType : EventType.values())
			ttCombo.addItem(new TransactionType(eventType.name(), eventType.name().toUpperCase()));
	}

	/**
	 * Disposes only the pop-over from the latest getFilterPanel call, since each call overwrites
	 * the field.
	 */
	public void closeOldWindow() {
		if (popOver != null)
			popOver.dispose();
	}

	/**
	 * Combo item pairing an EventType name as key with its upper-cased form as display text, shown
	 * through toString; for journal the key is "journal" and the label "JOURNAL".
	 */
	private class TransactionType {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public TransactionType(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
