/*
 * Lays out the editor for one Trigger: operator buttons across the top, the ComponentList on the
 * left and the condition rows area in the centre. Each button's listener builds a component of its
 * kind, names it with the button's text and hands it to the owning Trigger, which appends it and
 * rebuilds triggerArea. The constructor only stores the owner; init must run before getTriggerArea
 * returns a panel.
 */
package com.evvetia.tradehawk.triggers;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.triggers.components.ComponentList;
import com.evvetia.tradehawk.triggers.components.LogicOperatorComponent;
import com.evvetia.tradehawk.triggers.components.MathOperatorComponent;
import com.evvetia.tradehawk.triggers.components.NumericInputComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TriggerPanel extends WebPanel {

    private WebPanel triggerArea;

    private Trigger parent;

    /**
     * Shared by the six math buttons: the button text, for example "<=", becomes the new
     * component's name, replacing the default set in its constructor.
     */
    ActionListener al = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String str = ((WebButton)e.getSource()).getText();
            MathOperatorComponent c = new MathOperatorComponent();
            c.setName(str);
            parent.addComponent(c);
        }
    };

    /**
     * Shared by the AND and OR buttons, so the logic component is named "AND" or "OR".
     */
    ActionListener al2 = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String str = ((WebButton)e.getSource()).getText();
            LogicOperatorComponent c = new LogicOperatorComponent();
            c.setName(str);
            parent.addComponent(c);
        }
    };

    /**
     * Used by the Numeric button only, so the component is named "Numeric".
     */
    ActionListener al3 = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String str = ((WebButton)e.getSource()).getText();
            NumericInputComponent c = new NumericInputComponent();
            c.setName(str);
            parent.addComponent(c);
        }
    };

    public TriggerPanel(Trigger parent) {
        this.parent = parent;
    }

    public void init() {
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        //add trigger area panel
        triggerArea = ComponentFactory.getWebPanel();
        // Rows stack vertically with 5-pixel gaps; Trigger removes everything here and adds one
        // panel per condition line on each change.
        triggerArea.setLayout(new VerticalFlowLayout(5));

        // The list gets the owning Trigger so a double-click there adds components to the same
        // trigger as the buttons do.
        add( new ComponentList(parent), BorderLayout.WEST);

        add(triggerArea, BorderLayout.CENTER);

        add(createTop(), BorderLayout.NORTH);
    }

    private WebPanel createTop() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new HorizontalFlowLayout(5));

        WebButton b1 = new WebButton(DefaultStyles.detailsinfobutton,"<", al);
        WebButton b2 = new WebButton(DefaultStyles.detailsinfobutton,"<=", al);
        WebButton b3 = new WebButton(DefaultStyles.detailsinfobutton,">=", al);
        WebButton b4 = new WebButton(DefaultStyles.detailsinfobutton,">", al);
        WebButton b5 = new WebButton(DefaultStyles.detailsinfobutton,"(", al);
        WebButton b6 = new WebButton(DefaultStyles.detailsinfobutton,")", al);
        WebButton b7 = new WebButton(DefaultStyles.detailsinfobutton,"AND", al2);
        WebButton b8 = new WebButton(DefaultStyles.detailsinfobutton,"OR", al2);
        WebButton b9 = new WebButton(DefaultStyles.detailsinfobutton,"Numeric", al3);
        // Each group of buttons follows its label: Math before the six math buttons, Logic before
        // AND and OR, Input before Numeric.
        p.add(ComponentFactory.getTHLabel("Math"), b1,b2,b3,b4,b5,b6, ComponentFactory.getTHLabel("Logic"),b7, b8, ComponentFactory.getTHLabel("Input"), b9);
        return p;
    }

    public WebPanel getTriggerArea() {
        return triggerArea;
    }
}
