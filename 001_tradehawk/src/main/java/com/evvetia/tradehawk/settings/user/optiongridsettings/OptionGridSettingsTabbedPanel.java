/*
 * Swing panel that places a two-tab pane, "Columns" and "General", each backed by its own settings
 * panel, in the center of a border layout. main loads the user settings, sets 12-point Verdana
 * fonts and installs the skin before building the frame, so the tab panels find their settings
 * already loaded.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.plaf.ComponentUI;

public class OptionGridSettingsTabbedPanel extends WebPanel
{
  WebTabbedPane tabPane;

  public static void main(String[] args) {
      Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

		WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Option Grid Settings", new OptionGridSettingsTabbedPanel());
  }

  public OptionGridSettingsTabbedPanel() {
      init();
  }

  /**
   * Public, so calling it again adds another tab pane to this panel.
   */
  public void init()
  {
     setStyleId(DefaultStyles.headerpanel);
     setLayout(new BorderLayout());
    tabPane = new WebTabbedPane();
    tabPane.setTabPlacement(WebTabbedPane.TOP);
    tabPane.add("Columns", new OptionGridLayoutSettingsPanel());
    tabPane.add("General", new OptionGridGeneralSettingsPanel());
    add(tabPane);
  }

    /**
     * Returns the UI delegate from the superclass getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
