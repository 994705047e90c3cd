/*
 * Form that asks for a description and an underlying symbol and requests a new what-if positions
 * tab. Pressing Enter in the underlying field or clicking Create joins the two values into one
 * pipe-separated string, posts it as MSG_WHATIF_NEW_POSITIONS_TAB and closes the enclosing
 * WebPopOver; Cancel only closes it. main runs the panel standalone after setting up user settings
 * and the look and feel.
 */
package com.evvetia.tradehawk.whatif.createposition;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CreatePositionPanel extends WebPanel
{
    /**
     * Standalone launcher: settings, startup and fonts are set and the skin installed before the
     * panel is built, so its components are created under that look and feel.
     */
    public static void main(String[] args)
    {
        Util.userSettings.loadSettings();
        Util.start();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        // Derives the same 12 pt size again; the label font is then taken from this font.
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        CreatePositionPanel panel =  new CreatePositionPanel();
        ComponentFactory.createFrame("O", panel);
    }

    public CreatePositionPanel()
    {
        init();
    }

    private void init()
    {
        setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        WebPanel header =  ComponentFactory.getWebPanel();
        header.setLayout(new VerticalFlowLayout());
        header.add(Box.createVerticalStrut(10));
        header.add(ComponentFactory.getTHLabel("   Create New positions"));
        header.add(Box.createVerticalStrut(10));
        header.add(new JSeparator());
        header.add(Box.createVerticalStrut(10));
        WebPanel footer =  ComponentFactory.getWebPanel();
        footer.setLayout(new VerticalFlowLayout());
        footer.add(Box.createVerticalStrut(10));
        footer.add(new JSeparator());
        footer.add(Box.createVerticalStrut(10));
        WebPanel buttons =  ComponentFactory.getWebPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        WebButton ok =  new WebButton("Create");
        ok.setStyleId(DefaultStyles.acceptbutton);
        WebButton cancel =  new WebButton("Cancel");
        cancel.setStyleId(DefaultStyles.cancelbutton);
        buttons.add(cancel, ok);
        footer.add(buttons);
        WebPanel center =  ComponentFactory.getWebPanel();
        center.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Adds 5 px to each cell's minimum height, and HORIZONTAL fill stretches components to the
        // column width.
        constraints.ipady = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Column 0 holds the two labels, column 1 a 10 px spacer and column 2 the text fields, one
        // row each for description and underlying.
        WebLabel descriptionLabel = ComponentFactory.getValueLabel("Description");
        descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        center.add(descriptionLabel , constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        WebLabel underlyingLabel = ComponentFactory.getValueLabel("Underlying");
        underlyingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        center.add(underlyingLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        // The spacer sits only in row 0, but it widens column 1 for both rows, so both labels are
        // set off from their fields.
        center.add(Box.createHorizontalStrut(10), constraints);

        final WebTextField description = new WebTextField();
        description.setInputPrompt("Description");
        description.setColumns(20);
        constraints.gridx = 2;
        constraints.gridy = 0;
        center.add(description, constraints);
        final WebTextField txt = new WebTextField();
        txt.setInputPrompt("Underlying");
        txt.setColumns(10);
        constraints.gridx = 2;
        constraints.gridy = 1;
        center.add(txt, constraints);
        // Enter in the underlying field does the same as Create; the description field has no such
        // listener.
        txt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Only the underlying is upper-cased and trimmed; description "Hedge" with
                // underlying " spy " gives "Hedge|0|SPY", and two empty fields give "|0|".
                String str = description.getText() + "|0|" + txt.getText().toUpperCase().trim();
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_NEW_POSITIONS_TAB, str);
                // Requires the panel to be shown inside a WebPopOver; any other window ancestor
                // fails the cast.
                WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionPanel.this);
                topFrame.dispose();
            }
        });

        this.add(header, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);
        this.add(footer, BorderLayout.SOUTH);
        this.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        this.add(Box.createHorizontalStrut(10), BorderLayout.EAST);

        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same message as the Enter handler, so both paths must be changed together if the
                // format changes.
                String str = description.getText() + "|0|" + txt.getText().toUpperCase().trim();
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_NEW_POSITIONS_TAB, str);
                WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionPanel.this);
                topFrame.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionPanel.this);
                topFrame.dispose();
            }
        });
    }

    /**
     * Returns the inherited UI delegate under a separate name by calling super.getUI().
     */
    public javax.swing.plaf.ComponentUI getUI_2()
    {
        return super.getUI();
    }
}
