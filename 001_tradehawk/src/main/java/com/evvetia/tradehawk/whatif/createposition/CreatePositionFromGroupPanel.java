/*
 * Builds a popover panel that lists the current account's portfolio groups and, on confirm, posts
 * the chosen group's positions as JSON to the application message dispatcher. init fetches the
 * account's portfolio record through THAPI, parses its data string with Jackson into
 * GroupPortfolioPositions objects, and wraps each one in a Group whose toString supplies the list
 * label. It then lays out a header label, the scrollable list and a footer with Cancel and confirm
 * buttons. Both buttons close the enclosing WebPopOver, so the panel must be shown inside one.
 */
package com.evvetia.tradehawk.whatif.createposition;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.PortfolioModel;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class CreatePositionFromGroupPanel extends WebPanel {

    /**
     * Set only by the second constructor and read once in init, where it picks the confirm
     * button's caption; the no-argument constructor leaves it false, giving "Create".
     */
    boolean isFromPortfolioGroups;

    public CreatePositionFromGroupPanel() {
        init();
    }

    /**
     * The field is assigned before init runs because init reads it while building the button.
     */
    public CreatePositionFromGroupPanel(boolean isFromPortfolioGroups) {
        this.isFromPortfolioGroups = isFromPortfolioGroups;
        init();
    }

    private void load() {
        PortfolioModel portfolioModel = THAPI.getPortfoliosForAccountNumber(Util.userSettings.brokerInfo.getAccount());
        List<GroupPortfolioPositions> portfolioGroupNames = new ArrayList<>();
        GroupPortfolioPositions[] gropuPortfolioPositions = new GroupPortfolioPositions[0];
        try {
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
            if (portfolioModel != null && portfolioModel.getData() != null) {
                gropuPortfolioPositions = mapper.readValue(portfolioModel.getData(), GroupPortfolioPositions[].class);
                Collections.addAll(portfolioGroupNames, gropuPortfolioPositions);
            }
        } catch (Exception e) {
            Util.handleException(e);
        }
    }

    private void init() {
        setLayout(new BorderLayout());
        setStyleId(DefaultStyles.headerpanel);
        WebScrollPane sp = new WebScrollPane();
        sp.setStyleId(DefaultStyles.th_scrollpane);

        // The account number comes from the global user settings; a null model or null data skips
        // parsing, so the list is shown empty.
        PortfolioModel portfolioModel = THAPI.getPortfoliosForAccountNumber(Util.userSettings.brokerInfo.getAccount());
        List<GroupPortfolioPositions> portfolioGroupNames = new ArrayList<>();
        GroupPortfolioPositions[] gropuPortfolioPositions = new GroupPortfolioPositions[0];
        try {
            // ACCEPT_SINGLE_VALUE_AS_ARRAY lets a data string holding a single JSON object, rather
            // than an array, parse as a one-element array.
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
            // Turning off every accessor and then re-enabling fields and creators at any
            // visibility makes Jackson bind JSON names straight onto fields, private ones
            // included, and ignore getters and setters.
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
            if (portfolioModel != null && portfolioModel.getData() != null) {
                gropuPortfolioPositions = mapper.readValue(portfolioModel.getData(), GroupPortfolioPositions[].class);
                Collections.addAll(portfolioGroupNames, gropuPortfolioPositions);
            }
        } catch (Exception e) {
            // If readValue throws, addAll is never reached, so the panel continues with an empty
            // group list after the exception is reported.
            Util.handleException(e);
        }

        // Each Group keeps the whole positions object for sending and copies the group name for
        // display.
        ArrayList<Group> stratList = new ArrayList<>();
        for (GroupPortfolioPositions groupPositions : portfolioGroupNames) {
            Group group = new Group();
            group.positions = groupPositions;
            group.name = groupPositions.getGroupName();
            stratList.add(group);
        }

        final WebList list = new WebList(stratList);
        // Preselecting the first row lets the confirm button work at once; with an empty list
        // nothing is selected and confirm does nothing.
        if (stratList.size() > 0) {
            list.setSelectedIndex(0);
        }
        sp.setViewportView(list);
        WebPanel header = ComponentFactory.getWebPanel();
        header.setLayout(new BorderLayout());
        WebPanel labelPanel = ComponentFactory.getWebPanel();
        labelPanel.setLayout(new VerticalFlowLayout());
        labelPanel.add(Box.createVerticalStrut(10),
                com.evvetia.tradehawk.components.utilities.ComponentFactory.getTHLabel("Select a group"),
                Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(10)
        );

        header.add(labelPanel, BorderLayout.CENTER);
        header.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        WebPanel buttons = ComponentFactory.getWebPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        WebButton ok = new WebButton(isFromPortfolioGroups ? "Send to WhatIF " : "Create");
        ok.setStyleId(DefaultStyles.acceptbutton);
        WebButton cancel = new WebButton("Cancel");
        cancel.setStyleId(DefaultStyles.cancelbutton);
        // With right-aligned FlowLayout this puts Cancel left of the confirm button and a 10 px
        // gap at the right edge.
        buttons.add(cancel, ok, Box.createHorizontalStrut(10));
        WebPanel footer = ComponentFactory.getWebPanel();
        footer.setLayout(new VerticalFlowLayout());
        footer.add(Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(10),
                buttons,
                Box.createVerticalStrut(10)
        );

        add(header, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);
        add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        add(footer, BorderLayout.SOUTH);

        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // With no selection no message is sent and the popover stays open.
                if(list.getSelectedValue() != null) {
                    Gson gson = new Gson();
                    // Gson writes the object's fields by default, matching the field-only binding
                    // Jackson used when reading the same type.
                    String str = gson.toJson(((Group) list.getSelectedValue()).positions);

                    Util.messageDispacher.addMessage(
                            com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_GROUP,
                            str);
                    // Assumes the window ancestor is a WebPopOver; any other window type fails the
                    // cast, and a panel not yet placed in a window has no ancestor.
                    WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionFromGroupPanel.this);
                    topFrame.dispose();
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WebPopOver topFrame = (WebPopOver) SwingUtilities.getWindowAncestor(CreatePositionFromGroupPanel.this);
                topFrame.dispose();
            }
        });
    }

    /**
     * Exposes the inherited UI delegate through a separately named method that just returns
     * super.getUI().
     */
    public javax.swing.plaf.ComponentUI getUI_2() {
        return super.getUI();
    }

    /**
     * List entry pairing a display name with the positions to send; toString is what WebList
     * renders for each row.
     */
    public class Group {
        public GroupPortfolioPositions positions;
        public String name;

        public String toString() {
            return this.name;
        }
    }
}
