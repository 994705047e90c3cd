/*
 * Trigger component for a logic operator joining two values: one operator label in a flow row,
 * with a cancel button overlaid at the top right. TriggerPanel creates it from the AND or OR
 * button and replaces the constructor's default name with that button's text. Trigger calls init
 * the first time it shows the component, and init builds the widgets on the event dispatch thread.
 */
package com.evvetia.tradehawk.triggers.components;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.overlay.AlignedOverlay;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.triggers.uicomponents.TriggerLogicOperatorLabel;

import java.awt.Insets;

/**
 * Component meant to represent a logic operator combining two different values
 */
public class LogicOperatorComponent extends TriggerComponentBase implements ITriggerComponent {

    private TriggerLogicOperatorLabel symbolField;

    public LogicOperatorComponent(){
        super();
        name = "Last Trade";
    }

    @Override
    public void init(final WebPanel parent) {

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                // The label gets the condition row panel passed to init, not this component.
                symbolField = new TriggerLogicOperatorLabel(parent);

                WebPanel p = ComponentFactory.getWebPanel();
                p.setLayout(new HorizontalFlowLayout(spacing));
                p.add(symbolField);
                // The inner row goes into this overlay component, which Trigger adds to the
                // condition panel.
                add(p);

                WebButton cancel = new WebButton(DefaultStyles.cancelbutton);
                // The cancel button is overlaid top right, 5 pixels below the top edge.
                addOverlay(new AlignedOverlay(cancel, BoxOrientation.right, BoxOrientation.top, new Insets(5, 0, 0, 0)));
            }
        });

    }

    @Override
    public double getValue() {
        return 0;
    }

    @Override
    public void setValue(double value) {

    }

    @Override
    public String getSymbol() {
        return null;
    }

    @Override
    public void setSymbol(String symbol) {

    }

    @Override
    public String toString() {
        return name;
    }
}
