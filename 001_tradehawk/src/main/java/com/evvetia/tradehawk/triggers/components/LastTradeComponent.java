/*
 * Trigger component for the last trade of a symbol: a row with the label "Last Trade Of", a symbol
 * label and the operator and value fields, plus a cancel button overlaid at the top right. Trigger
 * calls init the first time it shows the component, and init builds the widgets on the event
 * dispatch thread.
 */
package com.evvetia.tradehawk.triggers.components;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.overlay.AlignedOverlay;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.triggers.uicomponents.TriggerTextLabel;

import java.awt.Insets;

public class LastTradeComponent extends TriggerComponentBase implements ITriggerComponent {

    private TriggerTextLabel symbolField;
    private WebComboBox operators;
    private WebSpinner valueSpinner;

    public LastTradeComponent(){
        super();
        // This name is also what toString returns, which is the text ComponentList shows and
        // compares on double-click.
        name = "Last Trade";
    }

    @Override
    public void init(final WebPanel parent) {

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                // The symbol label is given the condition row panel passed to init, not this
                // component.
                symbolField = new TriggerTextLabel(parent);

                WebPanel p = ComponentFactory.getWebPanel();
                p.setLayout(new HorizontalFlowLayout(spacing));
                p.add(ComponentFactory.getTHLabel("Last Trade Of"),
                        symbolField,
                        operators, valueSpinner);

                // The inner row goes into this overlay component, and Trigger then adds the
                // component to the condition panel.
                add(p);

                WebButton cancel = new WebButton(DefaultStyles.cancelbutton);
                // The cancel button sits over the top-right corner, 5 pixels down from the top
                // edge.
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
