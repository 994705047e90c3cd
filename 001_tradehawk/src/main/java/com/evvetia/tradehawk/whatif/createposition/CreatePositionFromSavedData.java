/*
 * Shows a trader's saved what-if scenarios, read from a generic settings record stored under the
 * key "WHATIFTABS", in a name-sorted list with Load, Delete and Cancel buttons. init fetches the
 * record, parses it with Gson into a WhatIfSaveRecord and maps each saved tab to a TabData holding
 * its description and key. Load posts the selected key to the message dispatcher. Delete asks for
 * confirmation, removes the matching tabs from the parsed record and saves the whole record back
 * under the same key. Cancel disposes the popover passed to the constructor.
 */
package com.evvetia.tradehawk.whatif.createposition;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.google.gson.Gson;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfGrouPanelSaveRecord;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveRecord;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;

public class CreatePositionFromSavedData extends WebPanel {
    /**
     * Supplied by the caller and used only by the Cancel button to close the popover.
     */
    private WebPopOver popOver;

    public static void main(String[] args) {

    }

    public CreatePositionFromSavedData(WebPopOver popOver) {
        this.popOver = popOver;
        init();
    }

    private void init() {
        Gson gson = new Gson();
        GenericSettingsModel data = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "WHATIFTABS");
        // With no saved record a message is shown and init returns before any style, layout or
        // child is set, leaving the panel empty.
        if (data == null) {
            JOptionPane.showMessageDialog(null, Util.languageUtil.getString("You don't have any saved scenarios"));
            return;
        }
        // The parsed record is captured by the Delete listener, which edits its tab list in place
        // and writes the whole record back.
        WhatIfSaveRecord loadedData = gson.fromJson(data.getSetting(), WhatIfSaveRecord.class);
        this.setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        WebPanel buttons = com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        buttons.setLayout(new VerticalFlowLayout());
        WebPanel bContainer =  com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        bContainer.setLayout(new BorderLayout());
        bContainer.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        WebPanel dPanel = com.evvetia.tradehawk.components.utilities.ComponentFactory.getWebPanel();
        dPanel.setLayout(new HorizontalFlowLayout(0, true));
        final ArrayList<TabData> listData = new ArrayList<>();
        // Only description and key are copied; the list never holds the saved records themselves.
        for (WhatIfGrouPanelSaveRecord rec : loadedData.getTabs()) {
            TabData tmp = new TabData();
            tmp.name = rec.getDescription();
            tmp.key = rec.getKey();
            listData.add(tmp);
        }
        // Sorts only the display list, case-sensitively via compareTo, so "Zeta" sorts before
        // "alpha"; the order of tabs in the saved record is untouched.
        listData.sort((o1, o2) -> o1.name.compareTo(o2.name));
        final WebList list = new WebList(listData);
        WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, list);
        list.setPreferredWidth(250);
        WebButton loadButton = new WebButton(Util.languageUtil.getString("Load scenario"));
        loadButton.setStyleId(DefaultStyles.acceptbutton);
        WebButton deleteButton = new WebButton(Util.languageUtil.getString("Delete"));
        deleteButton.setStyleId(DefaultStyles.cancelbutton);
        WebButton cancelButton = new WebButton(Util.languageUtil.getString("Cancel"));
        cancelButton.setStyleId(DefaultStyles.cancelbutton);
        // The Delete button sits in its own row below Load and Cancel, in the south of the button
        // column.
        dPanel.add(Box.createHorizontalStrut(10), deleteButton);
        buttons.add(
                Box.createVerticalStrut(5),
                loadButton,
                Box.createVerticalStrut(5),
                cancelButton,
                Box.createVerticalStrut(30)
        );
        bContainer.add(buttons, BorderLayout.CENTER);
        bContainer.add(dPanel, BorderLayout.SOUTH);
        this.add(Box.createHorizontalStrut(100), BorderLayout.NORTH);
        this.add(pane, BorderLayout.CENTER);
        this.add(bContainer, BorderLayout.EAST);

        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Only the scenario key is sent, so the receiver must resolve the scenario by
                    // key; any exception here is printed and the popover is left open.
                    Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_SAVED_SCENARIO,
                            ((TabData) list.getSelectedValue()).key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The prompt lists every selected name, joined by commas through getAsText;
                    // the dialog uses the default yes/no/cancel choices and only Yes continues.
                    if (JOptionPane.showConfirmDialog(null, Util.languageUtil.getString("Delete ") + getAsText(list.getSelectedValuesList())) == JOptionPane.YES_OPTION) {
                        List<TabData> dataRows = list.getSelectedValuesList();
                        List<WhatIfGrouPanelSaveRecord> selectedWhatIfs = new ArrayList<>();
                        WhatIfGrouPanelSaveRecord tmp = null;
                        for (WhatIfGrouPanelSaveRecord rec : loadedData.getTabs()) {
                            // Keys are matched case-insensitively, so a selected key "abc" also
                            // removes a saved tab keyed "ABC"; with multiple selection every
                            // matching tab is collected.
                            if (dataRows.stream().anyMatch(d -> rec.getKey().equalsIgnoreCase(d.key))) {
                                tmp = rec;
                                selectedWhatIfs.add(tmp);
                            }
                        }
                        if (!CollectionUtils.isEmpty(selectedWhatIfs)) {
                            // The collected records are the same objects returned by getTabs(), so
                            // removeAll can find them in that list.
                            loadedData.getTabs().removeAll(selectedWhatIfs);
                        }
                        // A new settings object is built with the same key and the current trader
                        // id, so the save replaces the stored scenarios with the remaining ones;
                        // if nothing matched, the record is saved unchanged.
                        GenericSettingsModel settings = new GenericSettingsModel();
                        settings.setKey("WHATIFTABS");
                        String jsonString = gson.toJson(loadedData);
                        settings.setSetting(jsonString);
                        settings.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
                        THAPI.saveGenericSettingsForTraderId(settings);
                    }
                } catch (Exception ex) {
                    Util.handleException(ex);
                }
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Closes the popover supplied at construction rather than looking up the
                    // window ancestor.
                    popOver.dispose();
                } catch (Exception ex) {
                    Util.handleException(ex);
                }
            }
        });

    }

    /**
     * Joins the selected display names with commas, e.g. "Alpha" and "Beta" give "Alpha,Beta"; an
     * empty selection gives an empty string.
     */
    private String getAsText(List<TabData> selectedValues) {
        List<String> names = selectedValues.stream().map(data -> data.name).collect(Collectors.toList());
        return String.join(",", names);
    }


    public javax.swing.plaf.ComponentUI getUI_2()
    {
        return super.getUI();
    }


    /**
     * List entry whose toString shows the description while key identifies the scenario for load
     * and delete.
     */
    public class TabData {
        public String name;
        public String key;

        public String toString() {
            return name;
        }
    }
}
