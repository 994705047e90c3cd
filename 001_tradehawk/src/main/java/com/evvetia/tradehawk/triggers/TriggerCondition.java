/*
 * Builds one condition row: a panel with horizontal flow layout and 5-pixel gaps, created on the
 * event dispatch thread, which Trigger fills with the components of one condition line.
 */
package com.evvetia.tradehawk.triggers;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import javax.swing.Box;

public class TriggerCondition {

    private WebPanel contitionPanel;

    public TriggerCondition(){
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                //create starter panel
                contitionPanel = ComponentFactory.getWebPanel();
                contitionPanel.setLayout(new HorizontalFlowLayout(5));
                // The 50-pixel vertical strut gives the row a height even before any component is
                // added.
                contitionPanel.add(Box.createVerticalStrut(50));
            }
        });
    }

    public WebPanel getContitionPanel() {
        return contitionPanel;
    }
}
