/*
 * Wraps a color chooser as a settings field with a title label. Choosing a color stores it and
 * notifies each listener registered through FieldBase, and getValue returns that stored color.
 */
package com.evvetia.tradehawk.charts.settings.components;

import com.alee.extended.colorchooser.ColorChooserListener;
import com.alee.extended.colorchooser.WebColorChooserField;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import java.awt.Color;

import javax.swing.JComponent;

public class ColorField extends FieldBase implements ISettingsComponent {

	private static final long serialVersionUID = 1L;
	private Color value;
	private WebColorChooserField colorChooserField;
	private WebLabel label;

	public ColorField(String title, Color value) {
		label = ComponentFactory.getSimpleLabel(title);
		// Red is only a starting color; setValue replaces it with the given one straight after.
		colorChooserField = new WebColorChooserField(Color.RED);

		setValue(value);
		// Attached after setValue, so the initial color does not notify any listener.
		colorChooserField.addColorChooserListener(new ColorChooserListener() {
			@Override
			public void selected(Color oldColor, Color newColor) {
				ColorField.this.value = colorChooserField.getColor();
				eventListeners.forEach(el -> {
					el.onSettingsChanged();
				});
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return colorChooserField;
	}

	public Color getValue() {
		return value;
	}

	public void setValue(Color value) {
		this.value = value;
		colorChooserField.setColor(value);
	}

	@Override
	public WebLabel getLabel() {
		return label;
	}
}
