package com.evvetia.tradehawk.login;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * Placeholder behaviour for one text field: the text it shows when it first gains focus is taken
 * as its placeholder, cleared while the field has focus and put back if the field is left empty.
 * Use one listener per field.
 */
public class LoginFocusListener implements FocusListener {

	private String placeholder;

	@Override
	public void focusGained(FocusEvent e) {
		// Components that are not text components are ignored.
		if (!(e.getComponent() instanceof JTextComponent))
			return;
		JTextComponent field = (JTextComponent) e.getComponent();
		// Captured once, on the first focus. Text typed later is never taken as the placeholder.
		if (placeholder == null)
			placeholder = field.getText();
		if (placeholder != null && placeholder.equals(field.getText()))
			field.setText("");
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!(e.getComponent() instanceof JTextComponent))
			return;
		JTextComponent field = (JTextComponent) e.getComponent();
		// Text that is only whitespace counts as empty and is replaced by the placeholder.
		if (placeholder != null && field.getText().trim().isEmpty())
			field.setText(placeholder);
	}
}
