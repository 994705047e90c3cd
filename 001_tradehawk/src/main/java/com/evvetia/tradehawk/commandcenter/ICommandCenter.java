package com.evvetia.tradehawk.commandcenter;

import java.util.ArrayList;

/**
 * Command center panel interface.
 * 
 */
public interface ICommandCenter {

	/**
	 * Sets the command center layout.
	 * 
	 * @param name
	 *            - The name of the layout.
	 */
	public void setLayout(String name);

	/**
	 * Implementers should retrieve the layouts from the
	 * settings.
	 * 
	 * @return the user's available command center layouts.
	 */
	public ArrayList<String> getLayouts();
}
