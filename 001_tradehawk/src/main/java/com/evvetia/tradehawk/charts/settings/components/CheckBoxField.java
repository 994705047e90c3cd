/*
 * Wraps a check box as a settings field whose title is the box's own text, paired with an empty
 * label. User clicks store the new state and notify every listener registered through FieldBase,
 * while setValue changes the box without notifying.
 */
package com.evvetia.tradehawk.charts.settings.components;

import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class CheckBoxField extends FieldBase implements ISettingsComponent {

	private static final long serialVersionUID = 1L;
	private boolean value;
	private WebCheckBox checkBox;
	private WebLabel label = ComponentFactory.getSimpleLabel("");

	public CheckBoxField(String title, boolean value) {
		checkBox = new WebCheckBox(title);
		setValue(value);
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs only for user actions, since setSelected in setValue fires no action event.
				CheckBoxField.this.value = checkBox.isSelected();
				eventListeners.forEach(el -> {
					el.onSettingsChanged();
				});
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return checkBox;
	}

	/**
	 * Reads the box's selection rather than the stored field.
	 */
	public boolean getValue() {
		return checkBox.isSelected();
	}

	public void setValue(boolean value) {
		this.value = value;
		checkBox.setSelected(value);
	}

	@Override
	public WebLabel getLabel() {
		return label;
	}
}
