/*
 * Builds a container with four tabs along the top, holding the flat column chooser, tree view,
 * custom view and general settings panels. All four panels are constructed in init when this panel
 * is created, so each reads the user settings at that time; main loads the settings and installs
 * the look and feel before that.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * Tabbed container for the portfolio settings panels.
 */
public class PortfolioSettingsTabbedPanel extends WebPanel
{
	/**
	 * Created in init; holds the four settings panels in tab order.
	 */
	WebTabbedPane tabPane;
	
    public static void main(String[] args)
    {
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.install(DefaultSkin.class);

        ComponentFactory.createFrame("Portfolio Settings",
        		new PortfolioSettingsTabbedPanel());
    }

    public PortfolioSettingsTabbedPanel() {
        init();
    }
    
    public void init() {
    	setStyleId(DefaultStyles.headerpanel);
    	setLayout(new BorderLayout());
    	  	
    	tabPane = new WebTabbedPane();
    	tabPane.setTabPlacement(SwingConstants.TOP);
    	tabPane.add("Flat View", new PortfolioSettingsPanel());
    	tabPane.add("Tree View", new PortfolioSystemSettingsPanel());
    	tabPane.add("Custom View", new PortfolioGroupSettingsPanel());
    	tabPane.add("General Settings", new PortfolioGeneralSettingsPanel());
    	
    	add(tabPane);
    }
    
    /**
     * Returns the UI delegate through the superclass getUI.
     */
    public ComponentUI getUI_2()
    {
        return super.getUI();
    }
}
