/*
 * Lets a settings form show any field as a label beside an input component.
 */
package com.evvetia.tradehawk.charts.settings.components;

import com.alee.laf.label.WebLabel;

import javax.swing.JComponent;

public interface ISettingsComponent {
	public JComponent getComponent();
	public WebLabel getLabel();
}
