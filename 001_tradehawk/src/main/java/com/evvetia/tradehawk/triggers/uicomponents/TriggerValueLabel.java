/*
 * Shows a value as a label that becomes a five-column text field when pressed and returns to a
 * label when Enter is pressed or focus leaves. Enter and focus loss commit in the same way: input
 * that is blank after trimming becomes "<empty>", and any other input is kept exactly as typed.
 * The text is never parsed, so a value that is not a number is kept as it is. Pressing the label
 * copies its text into the field and focuses it, and every swap revalidates the given panel.
 */
package com.evvetia.tradehawk.triggers.uicomponents;

import com.alee.extended.overlay.WebOverlay;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.plaf.ComponentUI;

public class TriggerValueLabel extends WebOverlay {

    private WebTextField inputField;
    private WebLabel labelField;
    private WebPanel parent;


    public TriggerValueLabel(final WebPanel parent) {
        super();
        this.parent = parent;
        setStyleId(DefaultStyles.noborderoverlay);

        inputField = new WebTextField();
        // Sets a preferred width of five columns; "135.76" takes six characters, so the default
        // scrolls a little in the field.
        inputField.setColumns(5);
        // The label starts as "135.76", which is the first text the editor shows.
        labelField = ComponentFactory.getValueLabel("135.76");
        setContent(labelField);

        inputField.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // For "   " the trimmed length is 0 and the label reads "<empty>"; "12.5 " is
                    // shown with the trailing space kept.
                    if (inputField.getText().trim().length() == 0) {
                        labelField.setText("<empty>");
                    } else {
                        labelField.setText(inputField.getText());
                    }
                    setContent(labelField);
                    parent.revalidate();
                }
            });

        inputField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {}

                // Focus loss commits just as Enter does, so switching away keeps what was typed.
                public void focusLost(FocusEvent e) {
                    if (inputField.getText().trim().length() == 0) {
                        labelField.setText("<empty>");
                    } else {
                        labelField.setText(inputField.getText());
                    }
                    setContent(labelField);
                    parent.revalidate();
                }
            });

        labelField.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {}

                public void mousePressed(MouseEvent e) {
                    // The label text is copied unchanged, so editing after a blank commit starts
                    // from the literal "<empty>".
                    inputField.setText(labelField.getText());
                    setContent(inputField);
                    // Focus is needed so the focusLost handler later fires and swaps the label
                    // back.
                    inputField.requestFocus();
                    parent.revalidate();
                }

                public void mouseReleased(MouseEvent e) {}

                public void mouseEntered(MouseEvent e) {}

                public void mouseExited(MouseEvent e) {}
            });

    }

    /**
     * Returns the delegate from the parent class's getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
