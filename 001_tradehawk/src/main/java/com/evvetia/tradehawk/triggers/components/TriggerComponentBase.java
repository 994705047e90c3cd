/*
 * Overlay-based base class for trigger components: it provides 5-pixel layout spacing, shared
 * comparison symbols and a name field returned by getName, and gives every component 5-pixel top
 * and bottom margins.
 */
package com.evvetia.tradehawk.triggers.components;

import com.alee.extended.overlay.WebOverlay;

/**
 * Base class for a component
 */
public class TriggerComponentBase extends WebOverlay {

    protected int spacing = 5;
    protected int columns = 5;
    protected String[] operatorsList = { "<", "<=", ">=", ">"};

    /**
     * Each subclass constructor sets the name, and setName may replace it later.
     */
    protected String name;

    public TriggerComponentBase() {
        super();
        setMargin(5, 0, 5, 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
