/*
 * Builds a two-list column chooser for the flat portfolio view. The left list offers master
 * columns the user has not selected, and the right list shows the selected ones; both are read
 * from Util.userSettings.getPortfolioSettings() when the panel is built. The two list models are
 * the shared state. The >> and << buttons move highlighted entries between them, renumber column
 * orders, write both lists back to the portfolio settings and post a column add or remove message
 * through Util.messageDispacher. getCenterPanel must fill the models and create both lists before
 * the side panels are built, because those panels size the lists.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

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

public class PortfolioSettingsPanel extends WebPanel {

    private static final long serialVersionUID = -861645057157525501L;
    /**
     * Columns offered for selection; after every move the button handlers copy this model into the
     * settings' positions columns.
     */
    DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<>();
    /**
     * Selected columns in the order they were added; the handlers copy this model, sort the copy
     * by order and store it as the selected positions columns.
     */
    DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<>();

    /**
     * Sorts by order value, lowest first; orders 3, 0, 1 come out as 0, 1, 3.
     */
    public static final Comparator<THColumnInfo> ASENDING_COMPARATOR =
            Comparator.comparingInt(THColumnInfo::getOrder);

    /**
     * Null until getCenterPanel creates it, so the panel builders that size it must run after
     * that.
     */
    WebList leftList;
    WebList rightList;

    public PortfolioSettingsPanel() {
        init();
    }

    private void init() {
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());
        add(getCenterPanel(), BorderLayout.CENTER);
    }

    private WebPanel getCenterPanel() {
        WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));

        // The right list starts with the saved selection, in the order the settings list holds it.
        for(THColumnInfo val : Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns()) {
            rightModel.addElement(val);
        }

        rightList = new WebList(rightModel);

        for(THColumnInfo val : Util.userSettings.getPortfolioSettings().getMasterPortfolioColumns()) {
            boolean isFound = false;
            // Each master column is checked against the whole saved selection; with "Symbol"
            // selected, only the master "Symbol" matches by name, and further matches just set the
            // flag again.
            for(THColumnInfo selVal : Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns()) {
                // Any selected Delta column counts as a match for any Delta column
                if(selVal.getName().contains("Delta") && val.getName().contains("Delta")) {
                    isFound = true;
                } else {
                    if(selVal.getName().equals(val.getName())) {
                        isFound = true;
                    }
                }
            }

            if(!isFound) {
                leftModel.addElement(val);
            }
        }

        leftList = new WebList(leftModel);

        // These adds lay out the row as left list, buttons, right list, with a 50-pixel vertical
        // strut before each and an empty panel at the end.
        sp.add(Box.createVerticalStrut(50));
        sp.add(getLeftPortfolioColumnPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getActionButtonsPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getRightPortfolioColumnPanel());
        sp.add(ComponentFactory.getWebPanel());
        return sp;
    }

    private WebPanel getRightPortfolioColumnPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        rightList.setVisibleRowCount(7);
        rightList.setPreferredWidth(200);


        // Row 1 holds the label and row 2 the scrolling list, so the title sits above the list.
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 2, 0, 0);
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

        WebButton rightButton = new WebButton("   >>   ");
        ActionListener rightActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<THColumnInfo> selectedList = new ArrayList<>();
                // With nothing highlighted, selectedList stays empty and no orders change, but the
                // settings are still rewritten and the add message is still posted.
                if(leftList.getSelectedValuesList().size() > 0) {
                    selectedList = leftList.getSelectedValuesList();

                    for(THColumnInfo option : selectedList) {
                        rightModel.addElement(option);
                        leftModel.removeElement(option);
                    }
                }

                List<THColumnInfo> selectedpositionsColumns= new ArrayList<>();

                for(int i = 0; i < rightModel.getSize(); i++) {
                    selectedpositionsColumns.add(rightModel.getElementAt(i));
                }

                // This count is read before the settings are replaced below, and it becomes the
                // first new order: with 10 columns already selected, moving two gives them orders
                // 10 and 11.
                int selectedLength = Util.userSettings.getPortfolioSettings().getSelectedPositionsColumns().size();

                for(int i = 0; i < selectedList.size(); i++) {
                    THColumnInfo addedColumnInfo = selectedList.get(i);
                    // Each moved column is looked up by id among the right list's entries, in
                    // left-list order, and the first match takes the next order.
                    for (THColumnInfo thColumnInfo : selectedpositionsColumns) {
                        if (addedColumnInfo.getId() == thColumnInfo.getId()) {
                            thColumnInfo.setOrder(selectedLength++);
                            break;
                        }
                    }
                }

                // Only the copy stored in settings is sorted; the right list on screen keeps its
                // insertion order.
                Collections.sort(selectedpositionsColumns, ASENDING_COMPARATOR);
                Util.userSettings.getPortfolioSettings().setSelectedPositionsColumns(selectedpositionsColumns);

                List<THColumnInfo> positionsColumns= new ArrayList<>();

                for(int i = 0; i < leftModel.getSize(); i++) {
                    positionsColumns.add(leftModel.getElementAt(i));
                }

                Util.userSettings.getPortfolioSettings().setPositionsColumns(positionsColumns);

                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_FLAT_COLUMN_ADD, null);
            }
        };
        rightButton.addActionListener(rightActionListener);

        // >> sits in row 0 and << in row 1; c keeps these insets and this fill when << is added.
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(rightButton, c);

        WebButton leftButton = new WebButton("   <<    ");
        c.gridx = 0;
        c.gridy = 1;
        ActionListener leftActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The TreeSet drops duplicate orders and lets the loop below walk them from
                // highest to lowest.
                TreeSet<Integer> removedOrderCols = new TreeSet<>();
                if(rightList.getSelectedValuesList().size() > 0) {
                    List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
                    for(THColumnInfo option : selectedList) {
                        leftModel.addElement(option);
                        rightModel.removeElement(option);
                        // Removed columns keep their old order on the left list; only the
                        // remaining selection is renumbered.
                        removedOrderCols.add(option.getOrder());
                    }
                }

                List<THColumnInfo> selectedpositionsColumns= new ArrayList<>();

                for(int i = 0; i < rightModel.getSize(); i++) {
                    selectedpositionsColumns.add(rightModel.getElementAt(i));
                }

                // Each remaining column drops by one for every removed slot below it. For example,
                // orders 0 to 5 with 2 and 4 removed leave 0, 1, 3, 5; slot 4 turns 5 into 4, then
                // slot 2 turns 3 into 2 and 4 into 3, ending at 0 to 3 in the same relative order.
                Collections.sort(selectedpositionsColumns, ASENDING_COMPARATOR);

                // Highest removed order first, so earlier shifts don't hide later ones
                for(int r : removedOrderCols.descendingSet()) {
                    for(int i = 0; i < selectedpositionsColumns.size(); i++) {
                        THColumnInfo thColumnInfo = selectedpositionsColumns.get(i);
                        if(r < thColumnInfo.getOrder()) {
                            thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
                        }
                    }
                }

                Util.userSettings.getPortfolioSettings().setSelectedPositionsColumns(selectedpositionsColumns);

                List<THColumnInfo> positionsColumns= new ArrayList<>();

                for(int i = 0; i < leftModel.getSize(); i++) {
                    positionsColumns.add(leftModel.getElementAt(i));
                }

                Util.userSettings.getPortfolioSettings().setPositionsColumns(positionsColumns);

                // Posted with a null payload after both lists are stored, as the >> handler does.
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_FLAT_COLUMN_REMOVE, null);
            }
        };

        leftButton.addActionListener(leftActionListener);
        pane.add(leftButton, c);

        p.add(pane, BorderLayout.CENTER);

        return p;
    }

    private WebPanel getLeftPortfolioColumnPanel() {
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
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, leftList), c);


        p.add(pane);

        return p;
    }

    /**
     * Standalone launcher; settings are loaded first because the panel's constructor reads them,
     * and the fonts are assigned before the look and feel is installed.
     */
    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
        WebLookAndFeel.install(DefaultSkin.class);

        ComponentFactory.createFrame("Positions", new PortfolioSettingsPanel());
    }

    /**
     * Returns the UI delegate through the superclass getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
