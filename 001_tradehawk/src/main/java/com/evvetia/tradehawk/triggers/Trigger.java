package com.evvetia.tradehawk.triggers;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.triggers.components.ITriggerComponent;
import com.evvetia.tradehawk.triggers.components.SeparatorComponent;
import com.evvetia.tradehawk.triggers.components.TriggerComponentBase;

import java.util.ArrayList;

/**
 * Contains the logic for a Trigger Script
 */
public class Trigger {

    /**
     * Main panel for trigger
     */
    private TriggerPanel mainPanel;

    /**
     * Each inner list is one condition line, rendered as its own horizontal panel. Only index 0 is
     * ever written to, and it exists only once the constructor's runnable has run.
     */
    private ArrayList<ArrayList<ITriggerComponent>> conditionLines = new ArrayList<>();

    /**
     * Builds the panel on the event dispatch thread. If called off that thread, mainPanel and the
     * first condition line may still be unset when the constructor returns.
     */
    public Trigger() {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                mainPanel = new TriggerPanel(Trigger.this);
                mainPanel.init();

                //temporary - load a trigger
                ArrayList<ITriggerComponent> contitionLine = new ArrayList<>();
                // addComponent relies on this entry at index 0. Without it, the first add throws
                // IndexOutOfBoundsException.
                conditionLines.add(contitionLine);
                ITriggerComponent split = new SeparatorComponent();
            }
        });
    }

    /**
     * Appends to the first condition line and rebuilds the whole view, so the cost grows with the
     * number of components.
     */
    public void addComponent(ITriggerComponent c) {
        conditionLines.get(0).add(c); //temp 0
        createView();
    }

    /**
     * Clears and repopulates the trigger area from conditionLines each time, so on-screen order
     * always matches list order.
     */
    private void createView() {
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                mainPanel.getTriggerArea().removeAll();

                for(ArrayList<ITriggerComponent> contitionLine : conditionLines) {
                    TriggerCondition currentCondition = new TriggerCondition();
                    WebPanel conditionPanel = currentCondition.getContitionPanel();
                    for (ITriggerComponent c : contitionLine) {
                        // Only a component not built yet gets init: the ones already shown keep
                        // their widgets and what the user set in them.
                        if (((TriggerComponentBase) c).getContent() == null) c.init(conditionPanel);
                        // The cast assumes every ITriggerComponent is also a TriggerComponentBase.
                        // Any other implementation throws ClassCastException here.
                        conditionPanel.add(((TriggerComponentBase) c));
                    }

                    //add to condition lines
                    mainPanel.getTriggerArea().add(conditionPanel);
                }
                // The panels are added after the container was laid out, so revalidate is needed
                // for them to appear.
                mainPanel.getTriggerArea().revalidate();
            }
        });
    }


    /**
     * Get the panel for this trigger
     */
    public TriggerPanel getMainPanel() {
        return mainPanel;
    }
}
