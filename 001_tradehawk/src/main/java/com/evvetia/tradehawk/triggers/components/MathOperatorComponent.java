/*
 * Trigger component for a comparison or bracket symbol: one operator label in a flow row, with a
 * cancel button overlaid at the top right. TriggerPanel creates it from one of the six math
 * buttons and replaces the default name with the button text, such as "(" or ">=". Trigger calls
 * init only when the component has no content yet, so the widgets are built once.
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
import com.evvetia.tradehawk.triggers.uicomponents.TriggerOperatorLabel;

import java.awt.Insets;

public class MathOperatorComponent extends TriggerComponentBase implements ITriggerComponent {

    private TriggerOperatorLabel symbolField;

    public MathOperatorComponent(){
        super();
        name = "Last Trade";
    }

    @Override
    public void init(final WebPanel parent) {

        // Runs on the event dispatch thread. Each call adds another inner panel and overlay.
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                // The label gets the condition row panel passed to init rather than this
                // component.
                symbolField = new TriggerOperatorLabel(parent);

                WebPanel p = ComponentFactory.getWebPanel();
                p.setLayout(new HorizontalFlowLayout(spacing));
                p.add(symbolField);
                // The row is placed inside this overlay component, which Trigger then adds to the
                // condition panel.
                add(p);

                WebButton cancel = new WebButton(DefaultStyles.cancelbutton);
                // The cancel button sits at the top right, inset 5 pixels from the top.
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
