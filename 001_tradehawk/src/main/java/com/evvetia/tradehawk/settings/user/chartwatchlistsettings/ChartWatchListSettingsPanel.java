/*
 * Shows two lists side by side, available watch-list columns on the left and selected ones on the
 * right, and lets the user move columns between them with two buttons. Both lists start from the
 * chart watch-list settings in Util.userSettings: the right list shows the stored selected
 * columns, and the left list shows each master column whose id is not among them. Each button
 * moves the selected items between the shared list models, renumbers the order of the selected
 * columns, writes both lists back to the settings and then posts an add or remove message through
 * Util.messageDispacher.
 */
package com.evvetia.tradehawk.settings.user.chartwatchlistsettings;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.plaf.ComponentUI;

public class ChartWatchListSettingsPanel extends WebPanel {

    private static final long serialVersionUID = -861645057157525501L;

    /**
     * Backing models for the two lists; both button handlers edit them and then rebuild the
     * settings lists from their current contents.
     */
    DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<>();
    DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<>();

    /**
     * Sorts columns by getOrder, smallest first; it is assigned in the static block near the end
     * of the class.
     */
    public static final Comparator<THColumnInfo> ASENDING_COMPARATOR;
    /**
     * Both lists are created in getCenterPanel before the column panels that size them are built,
     * so those panel builders must run after the lists exist.
     */
    WebList leftList;
    WebList rightList;

    public ChartWatchListSettingsPanel() {

        init();

    }

    private void init() {

        setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        add(getCenterPanel(), BorderLayout.CENTER);

    }

    private WebPanel getCenterPanel() {
        WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));

        // The right model takes the stored selected columns in the order they are stored.
        for (THColumnInfo val : Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns()) {
            rightModel.addElement(val);
        }

        rightList = new WebList(rightModel);

        // Each master column is compared by id against every selected column, and it goes to the
        // left model only when no id matches.
        for (THColumnInfo val : Util.userSettings.getChartWatchListSettings().getMasterWatchListColumns()) {

            boolean isFound = false;

            for (THColumnInfo selVal : Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns()) {

                if (selVal.getId() == val.getId()) {
                    isFound = true;
                }
            }
            if (!isFound) {
                leftModel.addElement(val);
            }
        }

        leftList = new WebList(leftModel);

        // Vertical struts placed between the panels in the horizontal flow.
        sp.add(Box.createVerticalStrut(50));

        sp.add(getLeftWatchListColumnPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getActionButtonsPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getRightWatchListColumnPanel());
        sp.add(ComponentFactory.getWebPanel());

        return sp;
    }

    /**
     * Wraps the already built rightList in a titled scroll pane that shows seven rows and has a
     * preferred width of 200.
     */
    private WebPanel getRightWatchListColumnPanel() {
        WebPanel p = ComponentFactory.getWebPanel();

        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        rightList.setVisibleRowCount(7);
        rightList.setPreferredWidth(200);
        c.gridx = 0;
        c.gridy = 1;
        pane.add(ComponentFactory.getWebLabel("Selected Columns"), c);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 2, 0, 0);
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, rightList), c);
        p.add(pane);

        return p;

    }

    private WebPanel getActionButtonsPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());

        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        // The >> button moves the highlighted left items to the end of the right list and gives
        // them orders after the existing ones.
        WebButton rightButton = new WebButton("   >>   ");
        ActionListener rightActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // This stays empty when nothing is highlighted, so the later ordering loop does
                // nothing and only the settings are written again.
                List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();

                if (leftList.getSelectedValuesList().size() > 0) {
                    selectedList = (List<THColumnInfo>) leftList.getSelectedValuesList();
                    for (THColumnInfo option : selectedList) {
                        rightModel.addElement(option);
                        leftModel.removeElement(option);
                    }
                }

                // update user settings
                List<THColumnInfo> selectedwatchListColumns = new ArrayList<THColumnInfo>();
                // Rebuilds the selected list from the right model in its display order, with the
                // newly added columns at the end.
                for (int i = 0; i < rightModel.getSize(); i++) {
                    selectedwatchListColumns.add(rightModel.getElementAt(i));
                }

                // This is read before the new list is stored, so it counts only the columns that
                // were selected before this click. For example, with three columns stored and two
                // added, the new columns get orders 3 and 4.
                int selectedLength = Util.userSettings.getChartWatchListSettings().getSelectedwatchListColumns().size();

                for (int i = 0; i < selectedList.size(); i++) {
                    THColumnInfo addedColumnInfo = selectedList.get(i);

                    // Finds the added column in the rebuilt list by id and stops at the first
                    // match.
                    for (THColumnInfo thColumnInfo : selectedwatchListColumns) {
                        if (addedColumnInfo.getId() == thColumnInfo.getId()) {

                            thColumnInfo.setOrder(selectedLength++);
                            break;
                        }

                    }
                }

                // The stored selected list follows the order values rather than the list's display
                // order.
                Collections.sort(selectedwatchListColumns, ASENDING_COMPARATOR);
                Util.userSettings.getChartWatchListSettings().setSelectedwatchListColumns(selectedwatchListColumns);

                List<THColumnInfo> watchListColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < leftModel.getSize(); i++) {
                    watchListColumns.add(leftModel.getElementAt(i));
                }
                // The left model's remaining columns are stored as the watch-list columns.
                Util.userSettings.getChartWatchListSettings().setWatchListColumns(watchListColumns);

                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_ADD, null);
            }
        };
        rightButton.addActionListener(rightActionListener);
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(rightButton, c);

        WebButton leftButton = new WebButton("   <<    ");
        c.gridx = 0;
        c.gridy = 1;

        ActionListener leftActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Holds the order values of the removed columns, sorted and without duplicates.
                TreeSet<Integer> removedOrderCols = new TreeSet<Integer>();

                if (rightList.getSelectedValuesList().size() > 0) {
                    List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
                    for (THColumnInfo option : selectedList) {
                        leftModel.addElement(option);
                        rightModel.removeElement(option);

                        // The order is recorded before any renumbering, so it is the column's
                        // position as it was stored.
                        removedOrderCols.add(option.getOrder());
                    }
                }

                List<THColumnInfo> selectedwatchListColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < rightModel.getSize(); i++) {
                    selectedwatchListColumns.add(rightModel.getElementAt(i));
                }

                // Sorting before the shift is enough, because each decrement keeps the relative
                // order of the columns that remain.
                Collections.sort(selectedwatchListColumns, ASENDING_COMPARATOR);

                // close the gaps left by removed columns, highest order first
                for (int r : removedOrderCols.descendingSet()) {

                    // Each remaining order above r drops by one. For example, if orders 0 to 4 are
                    // present and 1 and 3 are removed, r=3 turns 4 into 3, and then r=1 turns 2
                    // and 3 into 1 and 2, which leaves 0,1,2. In ascending order the former 4
                    // would end at 3 and leave a gap.
                    for (int i = 0; i < selectedwatchListColumns.size(); i++) {
                        THColumnInfo thColumnInfo = selectedwatchListColumns.get(i);

                        if (r < thColumnInfo.getOrder()) {
                            thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
                        }
                    }

                }

                Util.userSettings.getChartWatchListSettings().setSelectedwatchListColumns(selectedwatchListColumns);

                List<THColumnInfo> watchListColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < leftModel.getSize(); i++) {
                    watchListColumns.add(leftModel.getElementAt(i));
                }
                Util.userSettings.getChartWatchListSettings().setWatchListColumns(watchListColumns);

                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_REMOVE, null);

            }
        };
        leftButton.addActionListener(leftActionListener);
        pane.add(leftButton, c);

        p.add(pane, BorderLayout.CENTER);

        return p;

    }

    /**
     * Builds the left column's panel in the same way as the right one: a label with a seven-row
     * scroll pane of leftList.
     */
    private WebPanel getLeftWatchListColumnPanel() {

        WebPanel p = ComponentFactory.getWebPanel();

        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        leftList.setVisibleRowCount(7);
        leftList.setPreferredWidth(200);
        c.gridx = 0;
        c.gridy = 1;
        pane.add(ComponentFactory.getWebLabel("Columns"), c);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 2, 0, 0);
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, leftList), c);

        p.add(pane);

        return p;

    }

    /**
     * Settings are loaded first because building the panel reads Util.userSettings, and the look
     * and feel and fonts are installed before any component is created.
     */
    public static void main(String args[]) {
        Util.userSettings.loadSettings();
        
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
        WebLookAndFeel.install(DefaultSkin.class);

        ComponentFactory.createFrame("Watch List", new ChartWatchListSettingsPanel());
    }

    static {
        // Compares by the int returned from getOrder.
        ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);
    }

    /**
     * Returns the UI delegate from the superclass's getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }

}
