/*
 * Shows a logic operator as a plain label that turns into a drop-down when pressed and back into a
 * label once a choice is made or focus leaves. The overlay holds one child at a time. Both combo
 * box listeners copy the selection into the label and swap the label back in, while the mouse
 * listener copies the label text into the combo box and swaps it in. Each swap revalidates the
 * given panel so its layout picks up the new child's size.
 */
package com.evvetia.tradehawk.triggers.uicomponents;

import com.alee.extended.overlay.WebOverlay;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.plaf.ComponentUI;

public class TriggerLogicOperatorLabel extends WebOverlay {

    private WebComboBox inputField;
    private WebLabel labelField;
    private WebPanel parent;

    public TriggerLogicOperatorLabel(final WebPanel parent) {
        super();
        this.parent = parent;
        setStyleId(DefaultStyles.noborderoverlay);

        // The label starts as "AND", the combo box's first item, so the first press opens the
        // editor on the value already shown.
        inputField = new WebComboBox(new String[] { "AND", "OR" });
        inputField.setStyleId(DefaultStyles.thcombobox);
        labelField = ComponentFactory.getValueLabel("AND");
        setContent(labelField);

        inputField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting an item fires this, so one choice closes the editor without waiting
                // for focus to move.
                labelField.setText((String) inputField.getSelectedItem());
                setContent(labelField);
                parent.revalidate();
            }
        });

        inputField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {}

                // Covers leaving without a new selection; if the action listener already swapped
                // back, repeating the same text and content gives the same result.
                public void focusLost(FocusEvent e) {
                    labelField.setText((String) inputField.getSelectedItem());
                    setContent(labelField);
                    parent.revalidate();
                }
            });
        labelField.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {}

                public void mousePressed(MouseEvent e) {
                    // The label text only ever comes from the item list, so this always matches an
                    // entry; Swing ignores setSelectedItem on a non-editable combo box for a value
                    // not in its list.
                    inputField.setSelectedItem(labelField.getText());
                    setContent(inputField);
                    // Focus is requested so that a later focusLost fires and restores the label
                    // even when the user clicks away without choosing.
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
