/*
 * Builds a popover panel listing the current trader's strategies that belong to the current
 * account, sorted by name. Create posts the selected strategy's id to the message dispatcher and
 * closes the enclosing WebPopOver; Cancel only closes it. The strategy list is fetched once, when
 * the panel is constructed.
 */
package com.evvetia.tradehawk.whatif.createposition;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class CreatePositionFromStrategyPanel extends WebPanel
{


    public CreatePositionFromStrategyPanel()
    {
        init();
    }

    private void init()
    {
        setLayout(new BorderLayout());
        setStyleId(DefaultStyles.headerpanel);
        WebScrollPane sp = new WebScrollPane();
        sp.setStyleId(DefaultStyles.th_scrollpane);
        // Strategies are fetched by trader id, so those of other accounts must be filtered out
        // below.
        List<StrategyModel> strats = THAPI.getStrategiesForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
        ArrayList<Strat> stratList = new ArrayList<>();
        for (StrategyModel strategyModel : strats)
        {
            // Keeps a strategy only when its deleted flag is not exactly the string "true" (so
            // null or "TRUE" are kept) and its account equals the current one; calling equals on
            // the literal avoids a failure on a null flag.
            if (!"true".equals(strategyModel.getDeleted()) && strategyModel.getAccount().equals(Util.userSettings.getBrokerInfo().getAccount()))
            {
                Strat strat = new Strat();
                strat.id = strategyModel.getId();
                strat.name = strategyModel.getName();
                stratList.add(strat);
            }
        }
        // Sorts by name with case-sensitive compareTo, so upper-case names sort before lower-case
        // ones.
        stratList.sort(new Comparator<Strat>() {
            @Override
            public int compare(Strat o1, Strat o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        final WebList list = new WebList(stratList);
        // Preselects the first strategy so Create works immediately; an empty list leaves nothing
        // selected.
        if(stratList.size() > 0)
        {
            list.setSelectedIndex(0);
        }
        sp.setViewportView(list);
        WebPanel header = com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        header.setLayout(new BorderLayout());
        WebPanel labelPanel =  com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        labelPanel.setLayout(new VerticalFlowLayout());
        labelPanel.add(Box.createVerticalStrut(10),
                com.evvetia.tradehawk.components.utilities.ComponentFactory.getTHLabel("Select a strategy"),
                Box.createVerticalStrut(10),new JSeparator(),
                Box.createVerticalStrut(10)
            );
        header.add(labelPanel, BorderLayout.CENTER);
        header.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        WebPanel buttons = com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        WebButton ok = new WebButton("Create");
        ok.setStyleId(DefaultStyles.acceptbutton);
        WebButton cancel =  new WebButton("Cancel");
        cancel.setStyleId(DefaultStyles.cancelbutton);
        // Right-aligned flow puts Cancel left of Create with a 10 px gap at the right edge.
        buttons.add(cancel, ok, Box.createHorizontalStrut(10));
        WebPanel footer = com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        footer.setLayout(new VerticalFlowLayout());
        footer.add(Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(10),
                buttons,
                Box.createVerticalStrut(10)
        );


        this.add(header, BorderLayout.NORTH);
        this.add(sp, BorderLayout.CENTER);
        this.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        this.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        this.add(footer, BorderLayout.SOUTH);
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Nothing happens, and the popover stays open, when no strategy is selected.
                if(list.getSelectedValue() != null)
                {
                    Strat strat = (Strat)list.getSelectedValue();

                    // The id is sent as its decimal string, e.g. id 42 becomes "42"; the name is
                    // not sent.
                    Util.messageDispacher.addMessage(
                            com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_STRATEGY,
                            String.valueOf(strat.id));
                    // Requires the panel to sit inside a WebPopOver window; any other ancestor
                    // fails the cast.
                    WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionFromStrategyPanel.this);
                    topFrame.dispose();
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionFromStrategyPanel.this);
                topFrame.dispose();
            }
        });
    }

    /**
     * Returns the inherited UI delegate under a separate name by calling super.getUI().
     */
    public javax.swing.plaf.ComponentUI getUI_2()
    {
        return super.getUI();
    }

    /**
     * List entry keeping the strategy id for the message and the name that toString shows in the
     * list.
     */
    public class Strat
    {
        public long id;
        public String name;

        public String toString()
        {
            return this.name;
        }
    }
}
