/*
 * Trigger component that marks an insertion point in a condition row with a toggle button. Unlike
 * the other components, its inner panel takes the details panel style, and the top-right overlay
 * is an empty label where the others place a cancel button. Its widgets are built in init on the
 * event dispatch thread, and the name set in the constructor is what toString returns.
 */
package com.evvetia.tradehawk.triggers.components;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.overlay.AlignedOverlay;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Insets;

/**
 * Holds a toggle marking the point where the next trigger component should be inserted
 */
public class SeparatorComponent extends TriggerComponentBase implements ITriggerComponent {

    public SeparatorComponent(){
        super();
        name = "Last Trade";
    }

    /**
     * Created in init, so it stays null until the component is first shown.
     */
    private WebToggleButton insertPoint;

    @Override
    public void init(WebPanel parent) {

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {

                insertPoint = new WebToggleButton();

                WebPanel p = ComponentFactory.getWebPanel();
                // This is the only component whose inner panel takes the details style; the
                // operator and value components use the default panel.
                p.setStyleId(DefaultStyles.detailspanel);
                p.setLayout(new HorizontalFlowLayout(spacing));
                p.add(insertPoint);
                add(p);

                // An empty label fills the overlay slot, so the separator has no remove button.
                WebLabel cancel = new WebLabel();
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
