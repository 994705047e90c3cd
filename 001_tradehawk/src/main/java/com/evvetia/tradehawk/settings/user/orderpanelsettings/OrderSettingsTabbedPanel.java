/*
 * Shows the order settings in a tab pane with its tabs at the top: one tab for column selection
 * and one for general settings. Both tab panels are built once in init, which the constructor
 * calls.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

public class OrderSettingsTabbedPanel extends WebPanel
{
	WebTabbedPane tabPane;
	public OrderSettingsTabbedPanel()
	{
		init();
	}
	//===================================================
	public void init()
	{
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		tabPane = new WebTabbedPane();
		tabPane.setTabPlacement(SwingConstants.TOP);
		// Building the column panel reads the current user settings, so its lists reflect them as
		// they are at this point.
		tabPane.add("Columns Settings",new OrderSettingsPanel());
		tabPane.add("General Settings",new OrderGeneralSettingsPanel());
		add(tabPane);
		
	}
	
	//===================================================
	//Exposure method
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
