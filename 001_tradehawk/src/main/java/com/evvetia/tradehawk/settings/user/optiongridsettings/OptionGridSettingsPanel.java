/*
 * Swing settings panel for choosing which option-grid columns are shown, in what order, and for
 * saving, loading and deleting named column layouts through THAPI. Two list models drive it:
 * rightModel holds the included columns in display order, and leftModel holds every column from
 * the settings' column list whose name is not among them. The move buttons shift columns between
 * the two models, and the arrow buttons reorder rightModel while keeping each column's order value
 * tied to its position. The layout panel shows the trader's saved layouts: clicking one rebuilds
 * both models from its stored JSON, while Add and Modify serialize rightModel with Gson and send
 * it back. init builds the column lists before the layout list, and the move handlers read
 * layoutList only when clicked, after both exist.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.GridLayoutModel;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;

public class OptionGridSettingsPanel extends WebPanel {
    private static final long serialVersionUID = -861645057157525501L;
    /**
     * Excluded columns, always rebuilt as the by-name complement of the included set.
     */
    DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<THColumnInfo>();
    /**
     * Included columns in display order; swap and the << handler rewrite their order values in
     * place, and this model is what Add and Modify serialize.
     */
    DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<THColumnInfo>();
    /**
     * Sorts columns by getOrder from low to high; the move handlers use it to sort copies of
     * rightModel's contents.
     */
    public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);

    WebList leftList;
    WebList rightList;
    /**
     * Layout names; created in getLayoutSelectionPanel, which init calls after getCenterPanel.
     */
    WebList layoutList;
    /**
     * Maps a layout name to the GridLayoutResponse fetched when the panel was built; it is not
     * updated when layouts are added or deleted later, so the modify and delete handlers fall back
     * to a lookup by name.
     */
    HashMap layoutMap = new HashMap();
    /**
     * Set by the << handler to the sorted list of included columns.
     */
    List<THColumnInfo> orderedColumns = null;
    /**
     * Reusable buffer that is cleared and refilled from rightModel before each Gson serialization.
     */
    List<THColumnInfo> rightgridColumns = new ArrayList<THColumnInfo>();

    public OptionGridSettingsPanel() {
        init();
    }

    /**
     * getCenterPanel must run first because it creates leftList and rightList, which the column
     * panels dereference.
     */
    private void init() {
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new HorizontalFlowLayout(10, true));
        add(getCenterPanel(), BorderLayout.CENTER);
        add(Box.createVerticalStrut(50));
        add(getLayoutSelectionPanel());
    }

    /**
     * Fills both column models from the user settings and lays out the column area. Columns are
     * matched only by name. For example, a column list A, B, C, D with a selected layout C, A
     * gives a right list of C, A and a left list of B, D.
     */
    private WebPanel getCenterPanel() {
        WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));
        // The columns of the selected layout start in the right list. The left list below is
        // the complement of the selected layout.
        for (THColumnInfo val : Util.userSettings.optionGridSettings.getSelectedLayout()) {
            rightModel.addElement(val);
        }

        // rightList must exist before getRightPortfolioColumnPanel runs, and leftList before
        // getLeftPortfolioColumnPanel.
        rightList = new WebList(rightModel);

        //add the columns missing from the selected layout to left list
        for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {
            // Each column is compared against every selected column, so duplicate names in the
            // selected layout still exclude that column only once.
            boolean isFound = false;
            for (THColumnInfo selVal : Util.userSettings.optionGridSettings.getSelectedLayout()) {
                if (selVal.getName().equals(val.getName()))
                    isFound = true;
            }
            if (!isFound)
                leftModel.addElement(val);
        }
        leftList = new WebList(leftModel);

        //add to panel
        sp.add(Box.createVerticalStrut(50));
        // The row runs: excluded list, move buttons, included list, then the up and down buttons,
        // with struts spacing them out.
        sp.add(getLeftPortfolioColumnPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getActionButtonsPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getRightPortfolioColumnPanel());
        sp.add(getSortActionButtonsPanel());
        sp.add(ComponentFactory.getWebPanel());
        return sp;
    }

    /**
     * Builds the "Included Columns" box: a label in grid row 1 above a scroll pane in row 2,
     * wrapping rightList.
     */
    private WebPanel getRightPortfolioColumnPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        // Seven rows are shown; longer lists scroll.
        rightList.setVisibleRowCount(7);
        rightList.setPreferredWidth(200);

        c.gridx = 0;
        c.gridy = 1;
        pane.add(ComponentFactory.getWebLabel("Included Columns"), c);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 2, 0, 0); // pad from border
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

        // Appends each selected excluded column to the end of the included list in selection
        // order; the moved column keeps the order value it already had.
        WebButton rightButton = new WebButton("   >>   ");
        ActionListener rightActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selections in the other two lists are cleared so only the left list's selection
                // drives the move.
                rightList.clearSelection();
                layoutList.clearSelection();
                List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();
                // Each selected column is added to rightModel before it is removed from leftModel.
                if (leftList.getSelectedValuesList().size() > 0) {
                    selectedList = leftList.getSelectedValuesList();
                    for (THColumnInfo option : selectedList) {
                        rightModel.addElement(option);
                        leftModel.removeElement(option);
                    }
                }

                List<THColumnInfo> SelectedGridColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < rightModel.getSize(); i++) {

                    SelectedGridColumns.add(rightModel.getElementAt(i));
                }
                Collections.sort(SelectedGridColumns,
                        OptionGridSettingsPanel.ASENDING_COMPARATOR);

                //collect the columns left in the left list
                List<THColumnInfo> positionsColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < leftModel.getSize(); i++) {

                    positionsColumns.add(leftModel.getElementAt(i));
                }

            }
        };
        rightButton.addActionListener(rightActionListener);
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 0, 0); // pad from border
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(rightButton, c);


        // Moves the selected included columns back to the excluded list and then closes the gaps
        // their order values leave among the remaining columns.
        WebButton leftButton = new WebButton("   <<    ");
        c.gridx = 0;
        c.gridy = 1;
        ActionListener leftActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sorted set of the removed order values; if two removed columns share an order,
                // it is counted once.
                TreeSet<Integer> removedOrderCols = new TreeSet<Integer>();
                leftList.clearSelection();
                layoutList.clearSelection();
                if (rightList.getSelectedValuesList().size() > 0) {
                    List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
                    for (THColumnInfo option : selectedList) {
                        leftModel.addElement(option);
                        rightModel.removeElement(option);
                        // The order is recorded before renumbering, so it is the column's value at
                        // the time of removal.
                        removedOrderCols.add(option.getOrder());
                    }
                } else {
                    // With nothing selected, the renumbering below runs over an empty set and
                    // changes nothing.
                    System.out.println("Nothing is selected in right list");
                }
                // This list holds the same objects as rightModel, so the setOrder calls below
                // change the model's columns directly, while their list positions stay as they
                // are.
                List<THColumnInfo> SelectedGridColumns = new ArrayList<THColumnInfo>();
                for (int i = 0; i < rightModel.getSize(); i++) {
                    SelectedGridColumns.add(rightModel.getElementAt(i));
                }
                // orderedColumns points to this list, which is then sorted in place.
                orderedColumns = SelectedGridColumns;
                Collections.sort(SelectedGridColumns,
                        OptionGridSettingsPanel.ASENDING_COMPARATOR);


                // Example: remaining orders 0, 1, 3, 5 after removing 2 and 4. The pass for 4
                // lowers 5 to 4; the pass for 2 lowers 3 to 2 and 4 to 3, giving 0, 1, 2, 3.
                for (int removedOrder : removedOrderCols.descendingSet()) {
                    for (int i = 0; i < SelectedGridColumns.size(); i++) {
                        THColumnInfo thColumnInfo = SelectedGridColumns.get(i);
                        // The removed orders are taken from highest to lowest, so a column lowered
                        // by one pass still compares above every later, smaller removed order.
                        if (removedOrder < thColumnInfo.getOrder()) {
                            thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
                        }
                    }
                }
            }
        };
        leftButton.addActionListener(leftActionListener);
        pane.add(leftButton, c);
        p.add(pane, BorderLayout.CENTER);
        return p;
    }

    /**
     * Builds the "Excluded Columns" box, the same as the included box but wrapping leftList.
     */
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
        pane.add(ComponentFactory.getWebLabel("Excluded Columns"), c);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0, 2, 0, 0); // pad from border
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, leftList), c);

        p.add(pane);
        return p;
    }

    /**
     * Up and down arrow buttons that move the single selected included column by one position.
     */
    private WebPanel getSortActionButtonsPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        BasicArrowButton upButton = new BasicArrowButton(BasicArrowButton.NORTH);
        ActionListener upActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndex is -1 with no selection and the lowest selected index when
                // several rows are selected.
                int moveMe = rightList.getSelectedIndex();
                if (moveMe <= 0) // nothing selected or can't move up
                    return;
                // Example: with index 2 selected, rows 2 and 1 swap and row 1 is reselected, so
                // repeated clicks keep moving the same column up.
                swap(moveMe, moveMe - 1);
                rightList.setSelectedIndex(moveMe - 1);
                rightList.ensureIndexIsVisible(moveMe - 1);
            }
        };
        upButton.addActionListener(upActionListener);
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 2, 0, 0); // pad from border
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(upButton, c);


        BasicArrowButton downButton = new BasicArrowButton(BasicArrowButton.SOUTH);
        c.gridx = 0;
        c.gridy = 1;
        ActionListener downActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int moveMe = rightList.getSelectedIndex();
                // The last row cannot move down; for an empty model, size minus 1 is -1, which the
                // first test already rejects.
                if (moveMe < 0 || moveMe == rightModel.getSize() - 1) // nothing selected or can't move down
                    return;
                // The moved row is reselected and scrolled into view at its new position.
                swap(moveMe, moveMe + 1);
                rightList.setSelectedIndex(moveMe + 1);
                rightList.ensureIndexIsVisible(moveMe + 1);
            }
        };
        downButton.addActionListener(downActionListener);

        pane.add(downButton, c);
        p.add(pane, BorderLayout.CENTER);
        return p;
    }

    /**
     * Exchanges two rows of rightModel and also their order values, so each order stays tied to a
     * position. Example: B with order 1 at index 1 and C with order 2 at index 2 become C with
     * order 1 at index 1 and B with order 2 at index 2.
     */
    private void swap(int indexA, int indexB) {
        THColumnInfo aObject = rightModel.getElementAt(indexA);
        THColumnInfo bObject = rightModel.getElementAt(indexB);
        int order1 = aObject.getOrder();
        int order2 = bObject.getOrder();
        aObject.setOrder(order2);
        bObject.setOrder(order1);

        rightModel.set(indexA, bObject);
        rightModel.set(indexB, aObject);
    }


    /**
     * Builds the layout box: a name field and Add button in row 0, the layout list spanning rows 1
     * to 4 of column 0, and the Modify and Delete buttons in column 1, rows 1 and 2.
     */
    private WebPanel getLayoutSelectionPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
        WebStyledLabel label = new WebStyledLabel("Layouts", SwingConstants.CENTER);
        label.setStyleId(DefaultStyles.separator);
        p.add(label);

        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        final WebTextField layoutEntry = new WebTextField();
        layoutEntry.setColumns(6);
        layoutEntry.setMinimumWidth(60);
        c.gridx = 0;
        c.gridy = 0;
        pane.add(layoutEntry, c);

        WebButton addButton = new WebButton("Add Layout");
        c.gridx = 1;
        c.gridy = 0;
        pane.add(addButton, c);

        final DefaultListModel<String> model = new DefaultListModel<String>();
        //user layouts list
        GridLayoutResponse[] layouts = THAPI.getGridLayoutForTraderId(Util.userSettings.brokerInfo.getTraderId());

        if (layouts != null) {
            for (int i = 0; i < layouts.length; i++) {
                model.addElement(layouts[i].getLayoutName());
                layoutMap.put(layouts[i].getLayoutName(), layouts[i]);
            }
        }
        layoutList = new WebList(model);

        layoutList.setPreferredWidth(200);
        layoutList.setVisibleRowCount(7);
        layoutList.setMinimumWidth(60);
        layoutList.setMinimumHeight(150);
        c.gridx = 0;
        c.gridy = 1;
        // The list spans four grid rows; gridheight is set back to 1 before the buttons are
        // placed.
        c.gridheight = 4;
        c.insets = new Insets(0, 2, 0, 0); // pad from border
        c.fill = GridBagConstraints.HORIZONTAL;

        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, layoutList), c);
        c.insets = new Insets(0, 0, 0, 0); // pad from border

        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                WebList theList = (WebList) mouseEvent.getSource();
                // Reacts only to single clicks on a row; the layout is then loaded from the list's
                // current selection rather than from the clicked index.
                if (mouseEvent.getClickCount() == 1) {
                    int index = theList.locationToIndex(mouseEvent.getPoint());
                    if (index >= 0) {
                        theList.getModel().getElementAt(index);

                        String selectedName = (String) layoutList.getSelectedValue();
                        if (selectedName == null) return;
                        // The selected name is copied into the name field and then used for the
                        // server lookup, so a later Add would reuse this name unless it is edited.
                        layoutEntry.setText((String) layoutList.getSelectedValue());
                        // Only the first returned layout is used; a null array or null layout data
                        // leaves both lists unchanged.
                        GridLayoutModel[] layouts = THAPI.getGridLayoutForLayoutName(layoutEntry.getText());
                        if (layouts != null && layouts[0].getLayoutdata() != null) {
                            String layout = layouts[0].getLayoutdata();
                            // The mapper reads and writes fields directly, ignoring getters and
                            // setters, and accepts a single JSON object as a one-element array.
                            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
                            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
                            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                            mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);

                            try {
                                // Parsing happens before the models are cleared, so malformed JSON
                                // is passed to Util.handleException and leaves the current lists
                                // intact.
                                THColumnInfo[] savedColumns = mapper.readValue(layout, THColumnInfo[].class);
                                rightModel.clear();
                                leftModel.clear();
                                for (int i = 0; i < leftModel.getSize(); i++) {
                                }
                                // Included columns take the order of the JSON array and keep the
                                // order values stored in it.
                                for (THColumnInfo val : savedColumns) {
                                    rightModel.addElement(val);
                                }
                                // Columns missing from the loaded layout, matched by name, go to
                                // the left list.
                                for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {
                                    boolean isFound = false;
                                    for (THColumnInfo savedVal : savedColumns) {
                                        if (savedVal.getName().equals(val.getName()))
                                            isFound = true;
                                    }
                                    if (!isFound)
                                        leftModel.addElement(val);
                                }
                                // The visible list shows rightModel, which was refilled above.
                                rightList.clearSelection();
                            } catch (JsonMappingException e) {
                                Util.handleException(e);
                            } catch (JsonProcessingException e) {
                                Util.handleException(e);
                            }
                        }
                    }
                }
            }
        };

        layoutList.addMouseListener(mouseListener);
        WebButton modButton = new WebButton("Modify Layout");
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        pane.add(modButton, c);
        WebButton clearButton = new WebButton("Delete Layout");
        c.gridx = 1;
        c.gridy = 2;
        c.gridheight = 1;

        pane.add(clearButton, c);
        // Add: the entered name is trimmed and upper-cased, so " core " becomes "CORE", and blank
        // input shows a prompt.
        ActionListener addlayoutsListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String layoutName = layoutEntry.getText().trim().toUpperCase();
                if (layoutName == null || layoutName.isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Please enter a layout name.");
                    return;
                }
                GridLayoutModel gmodel = new GridLayoutModel();
                gmodel.setLayoutName(layoutName);
                gmodel.setTraderId(Util.userSettings.brokerInfo.getTraderId());
                Gson gson = new GsonBuilder().create();

                // The included columns are serialized in display order as a JSON array, the same
                // shape the click handler reads back.
                rightgridColumns.clear();
                for (int i = 0; i < rightModel.getSize(); i++) {
                    rightgridColumns.add(rightModel.getElementAt(i));
                }
                String json = gson.toJson(rightgridColumns);

                gmodel.setLayoutdata(json);
                // A returned id of 0 is shown as a name clash; any other id adds the name and
                // re-sorts the list. The field is cleared in both cases.
                int id = THAPI.createGridLayout(gmodel);
                layoutEntry.setText("");
                if (id != 0) {
                    model.addElement(layoutName);
                    orderList(model);
                    updateLayouts(model);

                } else {
                    JOptionPane.showMessageDialog(null, "Layout name exists.");
                }


            }
        };
        // Pressing Enter in the name field triggers the same action as the Add button.
        layoutEntry.addActionListener(addlayoutsListener);
        addButton.addActionListener(addlayoutsListener);
        // Modify: finds the selected layout in layoutMap, or fetches it by name if it was added in
        // this session, then sends the current included columns through createGridLayout with the
        // existing id, trader id and name copied onto the model.
        ActionListener updatelayoutsListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String layoutName = (String) layoutList.getSelectedValue();
                GridLayoutResponse layout = (GridLayoutResponse) layoutMap.get(layoutName);
                if (layout == null) {
                    GridLayoutModel[] layoutModels = THAPI.getGridLayoutForLayoutName(layoutName);
                    // An unknown name with no server match ends the action without any change.
                    if (layoutModels == null || layoutModels.length == 0)
                        return;
                    layout = new GridLayoutResponse();
                    layout.setId(layoutModels[0].getId().toString());
                    layout.setLayout(layoutModels[0].getLayoutdata());
                    layout.setLayoutName(layoutModels[0].getLayoutName());
                    layout.setTraderId(new Long(layoutModels[0].getTraderId()).toString());
                }
                GridLayoutModel gmodel = new GridLayoutModel();
                if (layout != null) {
                    gmodel.setId(new Long(layout.getId()));
                    gmodel.setTraderId(new Long(layout.getTraderId()));
                    gmodel.setLayoutName(layout.getLayoutName());
                    Gson gson = new GsonBuilder().create();
                    rightgridColumns.clear();
                    for (int i = 0; i < rightModel.getSize(); i++) {
                        rightgridColumns.add(rightModel.getElementAt(i));
                    }
                    String json = gson.toJson(rightgridColumns);

                    gmodel.setLayoutdata(json);
                    THAPI.createGridLayout(gmodel);

                    updateLayouts(model);
                }
            }
        };
        modButton.addActionListener(updatelayoutsListener);
        ActionListener deleteLayoutsListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Delete: the name is captured first, then the selected entry is removed from the
                // list model until the list reports no selection.
                String layoutName = (String) layoutList.getSelectedValue();
                while (layoutList.getSelectedValue() != null) {
                    model.removeElement(layoutList.getSelectedValue());
                }
                if (layoutName != null) {
                    model.removeElement(layoutName);
                }
                // Layouts loaded when the panel was built are found in layoutMap. Layouts added in
                // this session are fetched by name before being deleted on the server.
                GridLayoutResponse layout = (GridLayoutResponse) layoutMap.get(layoutName);
                if (layout != null) {
                    // The stored id string is parsed into an Integer for the delete call.
                    THAPI.deleteGridLayout(new Integer(layout.getId()));
                    updateLayouts(model);
                } else if (layoutName != null) {
                    GridLayoutModel[] layoutModels = THAPI.getGridLayoutForLayoutName(layoutName);
                    if (layoutModels != null && layoutModels.length > 0) {
                        THAPI.deleteGridLayout(new Integer(layoutModels[0].getId().toString()));
                        updateLayouts(model);
                    }
                }
            }
        };
        clearButton.addActionListener(deleteLayoutsListener);

        p.add(pane);
        return p;
    }

    private void updateLayouts(DefaultListModel<String> model) {
        Collection<String> list = Collections.list(model.elements());
        Map<String, String> layouts = new TreeMap<String, String>();
        for (String s : list) {
            layouts.put(s, s);
        }


    }

    /**
     * Sorts the names in natural String order and rebuilds the model. Example: ZETA, ALPHA becomes
     * ALPHA, ZETA; names added here are upper-case, so case seldom affects the result.
     */
    private void orderList(DefaultListModel<String> model) {
        Collection list = Collections.list(model.elements());
        Collections.sort((List) list);
        model.clear();
        for (Object o : list) {
            model.addElement((String) o);
        }
    }

    /**
     * Standalone launcher: settings are loaded first because the constructor reads
     * Util.userSettings, and the fonts are set before the skin is installed.
     */
    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Option Grid Settings", new OptionGridSettingsPanel());
    }

    /**
     * Returns the UI delegate from the superclass getUI.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
