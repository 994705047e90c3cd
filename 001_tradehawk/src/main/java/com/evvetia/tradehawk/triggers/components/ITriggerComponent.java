package com.evvetia.tradehawk.triggers.components;

import com.alee.laf.panel.WebPanel;

/**
 * A piece of a trigger condition that can put its own widgets into a condition-line panel.
 */
public interface ITriggerComponent {

    double getValue();
    void setValue(double value);

    String getSymbol();
    void setSymbol(String symbol);

    /**
     * Called once, when the trigger first shows the component. Implementations add their widgets
     * on the event dispatch thread.
     */
    void init(WebPanel parent);

    String getName();
}
