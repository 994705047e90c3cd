/*
 * Side list of the data components a user can add to a trigger. The model holds one sample
 * LastTradeComponent, shown by its toString name. A double-click reads the selected entry's name
 * and, for "Last Trade", adds a fresh LastTradeComponent to the owning Trigger, so the sample
 * stays in the list and each double-click adds another copy. The constructor calls init itself.
 */
package com.evvetia.tradehawk.triggers.components;

import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.triggers.Trigger;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List of components
 */
public class ComponentList extends WebPanel {

    private WebList list;
    private DefaultListModel model;

    private Trigger parent;

    public ComponentList(Trigger parent) {
        this.parent = parent;
        init();
    }

    public void init() {
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        model = new DefaultListModel<ITriggerComponent>();
        list = new WebList(model);
        createList();

        WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, list);

        add( pane, BorderLayout.CENTER);

        list.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks only change the selection; the name match ignores case, and any
                // other name adds nothing.
                if(e.getClickCount() == 2) {
                    String name = ((ITriggerComponent) list.getSelectedValue()).getName();
                    if("Last Trade".equalsIgnoreCase(name)) {
                        LastTradeComponent c = new LastTradeComponent();
                        //init done by parent trigger class
                        parent.addComponent(c);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}

            @Override
            public void mouseEntered(MouseEvent e) {}

            @Override
            public void mouseExited(MouseEvent e) {}
        });

        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {


            }
        });
    }

    private void createList() {
        // This instance only serves as a list entry: init is not called on it here, so it builds
        // no widgets.
        LastTradeComponent t = new LastTradeComponent();
        model.addElement(t);
    }


}
