/*
 * Shows a title as a value-styled label with a blank spacer in the input column, giving a
 * text-only row in a settings form. The stored integer is only held for getValue and setValue and
 * reaches no component.
 */
package com.evvetia.tradehawk.charts.settings.components;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import javax.swing.JComponent;

public class LabelField extends FieldBase implements ISettingsComponent {

	private static final long serialVersionUID = 1L;
	private int value;
	private WebLabel spacer;
	private WebLabel label;

	public LabelField(String title, String value) {
		label = ComponentFactory.getValueLabel(title);
		spacer = ComponentFactory.getSimpleLabel("");
	}

	@Override
	public JComponent getComponent() {
		return spacer;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public WebLabel getLabel() {
		return label;
	}
}
