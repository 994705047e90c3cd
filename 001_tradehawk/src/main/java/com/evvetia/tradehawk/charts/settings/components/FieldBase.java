/*
 * Base for settings fields, holding the listeners that subclasses notify on change.
 */
package com.evvetia.tradehawk.charts.settings.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class FieldBase extends JComponent {
	/**
	 * A listener added twice is kept twice and notified twice.
	 */
	List<ISettingsevent> eventListeners = new ArrayList<ISettingsevent>();

	public void addSettingsListener(ISettingsevent evtListener){
		this.eventListeners.add(evtListener);
	}
}
