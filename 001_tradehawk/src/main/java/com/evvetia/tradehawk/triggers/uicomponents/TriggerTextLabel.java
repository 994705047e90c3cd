/*
 * Shows a piece of free text as a label that turns into a five-column text field when pressed and
 * back into a label when Enter is pressed or focus leaves. The two listeners share the same commit
 * step: text that is blank after trimming shows as "<empty>", and anything else is shown exactly
 * as typed. Pressing the label copies its text into the field, swaps the field in and focuses it.
 * Each swap revalidates the given panel so its layout follows the size change.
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

public class TriggerTextLabel extends WebOverlay {

    private WebTextField inputField;
    private WebLabel labelField;
    private WebPanel parent;

    public TriggerTextLabel(final WebPanel parent) {
        super();
        this.parent = parent;
        setStyleId(DefaultStyles.noborderoverlay);

        inputField = new WebTextField();
        // Sets the preferred width to five columns; longer text still fits but scrolls within the
        // field.
        inputField.setColumns(5);
        // The label starts with "IBM", so that is also the first text seen in the editor.
        labelField = ComponentFactory.getValueLabel("IBM");
        setContent(labelField);

        inputField.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Only the emptiness check trims; for input "  " the label shows "<empty>",
                    // while " IBM " is shown with its spaces kept.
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

                // Commits the same way as Enter, so clicking away keeps the edit rather than
                // discarding it.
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
                    // Copies the label verbatim, so after a blank commit the editor opens holding
                    // the literal text "<empty>".
                    inputField.setText(labelField.getText());
                    setContent(inputField);
                    // Requesting focus is what lets a later focusLost run and restore the label.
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
