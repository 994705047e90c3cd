/*
 * Standalone launcher and container for the strategies settings screens. main loads the user
 * settings, sets the WebLaF fonts, installs the skin and opens a frame holding this panel. The
 * constructor builds a tabbed pane with Order, Portfolio and General Settings tabs.
 */
package com.evvetia.tradehawk.settings.user.strategies;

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

public class StrategiesSettingsTabbedPanel extends WebPanel {

    private static final long serialVersionUID = 1L;
    WebTabbedPane tabPane;

    /**
     * Main
     *
     * @param args
     */
    public static void main(String[] args) {
        // Must run before any panel is built, because the portfolio panel reads Util.userSettings
        // in its constructor.
        Util.userSettings.loadSettings();
        //
        // This set up for the WebLAF to use
        //
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        // The look and feel is installed before any component is created, so the frame and tabs
        // are built with this skin.
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Strategies Settings", new StrategiesSettingsTabbedPanel());
    }

    public StrategiesSettingsTabbedPanel() {
        init();
    }

    public void init() {
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());
        tabPane = new WebTabbedPane();
        tabPane.setTabPlacement(WebTabbedPane.TOP);

        // Each tab panel is created here, so their settings are read at the time this panel is
        // built.
        tabPane.add("Order", new StrategiesSettingsOrderPanel());
        tabPane.add("Portfolio", new StrategiesSettingsPortfolioPanel());
        tabPane.add("General Settings", new StrategiesSettingsGeneralPanel());

        add(tabPane);
    }

    public ComponentUI getUI_2() {
        return super.getUI();
    }

}
