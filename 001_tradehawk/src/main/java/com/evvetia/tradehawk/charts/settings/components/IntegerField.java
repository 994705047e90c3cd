/*
 * Wraps a spinner as an integer settings field with a title label. A spinner change stores the new
 * value and notifies each listener from FieldBase. Later setValue calls that change the number
 * reach that listener too, while the constructor's call comes before it is attached.
 */
package com.evvetia.tradehawk.charts.settings.components;

import com.alee.laf.label.WebLabel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IntegerField extends FieldBase implements ISettingsComponent {

	private static final long serialVersionUID = 1L;
	private int value;
	private WebSpinner spinner;
	private WebLabel label;

	public IntegerField(String title, int value) {
		label = ComponentFactory.getSimpleLabel(title);
		spinner = ComponentFactory.getIntSpinner(value, 1, 1000, 1, 0);
		

		setValue(value);
		spinner.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// The cast needs the spinner model to hold Integer values.
				IntegerField.this.value = (Integer) spinner.getValue();
				eventListeners.forEach(el -> {
					el.onSettingsChanged();
				});
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return spinner;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		spinner.setValue(value);
	}

	@Override
	public WebLabel getLabel() {
		return label;
	}
}
