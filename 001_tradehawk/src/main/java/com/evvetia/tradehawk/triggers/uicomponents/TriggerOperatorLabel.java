/*
 * Shows a comparison operator as a plain label that becomes a drop-down of five comparisons when
 * pressed and turns back into a label after a pick or when focus leaves. Only one of the two
 * children is inside the overlay at a time. Selection and focus loss write the chosen item into
 * the label and restore it, and a press on the label copies its text into the combo box and shows
 * the box instead. The given panel is revalidated after every swap because the two children differ
 * in size.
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

public class TriggerOperatorLabel extends WebOverlay {

    private WebComboBox inputField;
    private WebLabel labelField;
    private WebPanel parent;

    public TriggerOperatorLabel(final WebPanel parent) {
        super();
        this.parent = parent;
        setStyleId(DefaultStyles.noborderoverlay);

        inputField = new WebComboBox(new String[] { "<", "<=", "==", ">=", ">" });
        inputField.setStyleId(DefaultStyles.thcombobox);
        // "<" matches the first item in the list, so the label and the combo box agree before any
        // edit.
        labelField = ComponentFactory.getValueLabel("<");
        setContent(labelField);

        inputField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Fires on each selection, so picking an operator commits it at once.
                labelField.setText((String) inputField.getSelectedItem());
                setContent(labelField);
                parent.revalidate();
            }
        });

        inputField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {}

                // Handles leaving the editor with the selection unchanged; running after the
                // action listener just sets the same text and content again.
                public void focusLost(FocusEvent e) {
                    labelField.setText((String) inputField.getSelectedItem());
                    setContent(labelField);
                    parent.revalidate();
                }
            });
        labelField.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {}

                public void mousePressed(MouseEvent e) {
                    // The label is only set from the list, so the value is always one of the five
                    // items; Swing ignores setSelectedItem on a non-editable combo box for an item
                    // outside its list.
                    inputField.setSelectedItem(labelField.getText());
                    setContent(inputField);
                    // Without focus, no focusLost would fire, and clicking elsewhere would leave
                    // the editor showing.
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
