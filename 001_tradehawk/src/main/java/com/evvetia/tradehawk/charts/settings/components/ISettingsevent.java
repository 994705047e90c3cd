/*
 * Callback that settings fields invoke after a value changes.
 */
package com.evvetia.tradehawk.charts.settings.components;

public interface ISettingsevent {
	void onSettingsChanged();
}
