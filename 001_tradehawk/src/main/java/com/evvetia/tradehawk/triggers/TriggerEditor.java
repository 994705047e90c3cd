/*
 * Hosts trigger editing: a header-styled panel with a New Trigger button on top and a tabbed pane
 * in the centre, one tab per Trigger. main runs it on its own: it loads user settings, starts the
 * message dispatcher, sets the WebLaF fonts and skin, then builds the editor and shows it in a
 * frame. init must have run before the button is clicked, because the button's listener adds tabs
 * to tabPane, which init creates.
 */
package com.evvetia.tradehawk.triggers;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class TriggerEditor extends WebPanel {

    /**
     * Created in init; each New Trigger click adds a tab holding one Trigger's main panel.
     */
    WebTabbedPane tabPane;

    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        Util.testStart();
        Util.messageDispacher.start();

        // Controls use Verdana 12, derived again at 12.0f, and labels take a font derived from the
        // control font so the two match.
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);

        // The fonts are assigned before the look and feel is installed with the app's default
        // skin.
        WebLookAndFeel.install(DefaultSkin.class);

        ComponentFactory.setDarkTheme();

        //test
        TriggerEditor te = new TriggerEditor();
        te.init();
        // queued after init's layout on the event thread, so the frame packs to the built editor
        CoreSwingUtils.invokeAndWait(() -> ComponentFactory.createFrame("TE", te));
    }

    public void init() {

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // An exception while building the layout goes to Util.handleException instead of
                // escaping the event-thread task.
                try{

                    setLayout(new BorderLayout());
                    setStyleId(DefaultStyles.headerpanel);

                    tabPane = new WebTabbedPane();

                    // The top panel is built before it is added, so the New Trigger button exists
                    // as soon as the layout does.
                    add(createrTopPanel(), BorderLayout.NORTH);
                    add(tabPane, BorderLayout.CENTER);

                }catch(Exception e){
                    Util.handleException(e);
                }
            }
        });
    }


    private WebPanel createrTopPanel() {

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new HorizontalFlowLayout());
        WebButton createNew = new WebButton("New Trigger");
        createNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click makes a new Trigger, whose constructor builds its panel, and shows
                // that panel in a new tab; every tab gets the same title.
                Trigger t = new Trigger();
                tabPane.addTab("Some trigger name", t.getMainPanel());
                // the frame was packed to the empty editor: grow it to show the new trigger
                SwingUtilities.getWindowAncestor(TriggerEditor.this).pack();
            }
        });

        p.add(createNew);
        return p;
    }
}
