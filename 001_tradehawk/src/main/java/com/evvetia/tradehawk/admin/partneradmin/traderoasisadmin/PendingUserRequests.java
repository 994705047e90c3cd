/*
 * A panel that only sets a border layout and the header style. getComponentUI returns
 * super.getUI() as a ComponentUI.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;

import javax.swing.plaf.ComponentUI;

public class PendingUserRequests extends WebPanel {
	public PendingUserRequests() {
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.headerpanel);
	}
	
	public ComponentUI getComponentUI() {
		return super.getUI();
	}
}
