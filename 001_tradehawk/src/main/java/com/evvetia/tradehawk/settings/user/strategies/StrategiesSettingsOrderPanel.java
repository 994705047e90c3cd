/*
 * Lets the user pick which order columns the strategies view shows, and in what order, using an
 * available list on the left, a selected list on the right, and >> and << buttons between them.
 * The two DefaultListModel fields hold the working state. getCenterPanel fills them from the
 * stored strategies settings, and each button press copies both models back into those settings
 * and posts an add or remove message to Util.messageDispacher. Every selected column carries an
 * order number. Moving columns right numbers them after the existing ones, and moving them left
 * shifts later orders down to close the gaps.
 */
package com.evvetia.tradehawk.settings.user.strategies;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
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

public class StrategiesSettingsOrderPanel extends WebPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Available columns, meaning master columns whose names are not in the stored selected list;
	 * its contents are saved back as the order columns.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<>();
	/**
	 * Selected columns, in the order the stored list had when loaded and in insertion order after
	 * that; its contents are saved back as the selected order columns.
	 */
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<>();
	/**
	 * Sorts by getOrder, lowest first, and is applied to the copied lists before they are stored.
	 */
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator
			.comparingInt(THColumnInfo::getOrder);
	/**
	 * Created in getCenterPanel; the column panel builders dereference these lists, so they must
	 * run after the lists exist.
	 */
	WebList leftList;
	WebList rightList;
	
	public StrategiesSettingsOrderPanel(){
		init();
	}
	
	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);		
		this.setLayout(new BorderLayout());		
		this.add(getCenterPanel(),BorderLayout.CENTER);
	}


	/**
	 * Fills both models and creates both lists before any child panel is built, because the left
	 * and right panel builders configure leftList and rightList.
	 */
	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));		

		for (THColumnInfo val : Util.userSettings.getStrategiesSettings().getSelectedOrderColumns()) {
			rightModel.addElement(val);
		}
		
		rightList = new WebList(rightModel);		

		// A master column is matched to the selected ones by name only. Any master column whose
		// name appears in the selected list is left out of the available list, and the inner loop
		// keeps scanning after a match.
		for (THColumnInfo val : Util.userSettings.getStrategiesSettings().getMasterOrdColumns()) {
			boolean isFound = false;
			for(THColumnInfo selVal : Util.userSettings.getStrategiesSettings().getSelectedOrderColumns()){
				if(selVal.getName().equals(val.getName())){
					isFound = true;
				}
			}
			if(!isFound)
				leftModel.addElement(val);
		}
		
		leftList = new WebList(leftModel);
		
		// Strut (Left)
		sp.add(Box.createVerticalStrut(50));

		sp.add(getLeftOrderColumnPanel());

		// Strut
		sp.add(Box.createVerticalStrut(50));

		sp.add(getActionButtonsPanel());

		// Strut
		sp.add(Box.createVerticalStrut(50));

		sp.add(getRightOrderColumnPanel());
		// Strut (Right)
		sp.add(ComponentFactory.getWebPanel());
		return sp;
	}

	private WebPanel getLeftOrderColumnPanel() {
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

	private WebPanel getRightOrderColumnPanel() {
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

	/**
	 * Stacks the >> button in row 0 and the << button in row 1 of a GridBagLayout, which sits in
	 * the center of a BorderLayout.
	 */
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
				// With nothing selected, selectedList stays empty and no orders change, but both
				// settings lists are still rewritten from the models and the add message is still
				// posted.
				if (leftList.getSelectedValuesList().size() > 0) {
					selectedList = leftList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						rightModel.addElement(option);
						leftModel.removeElement(option);
					}
				}
				
				List<THColumnInfo> selectOrderColumns = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectOrderColumns.add(rightModel.getElementAt(i));
				}
				
				// This is read before setSelectedOrderColumns replaces the stored list, so it
				// counts the columns selected before this move, and the moved columns are numbered
				// from there. For example, 3 stored columns with orders 0 to 2 plus two moved
				// columns gives the moved ones orders 3 and 4.
				int selectedLength = Util.userSettings.getStrategiesSettings().getSelectedOrderColumns().size();

				for (int i = 0; i < selectedList.size(); i++) {
					THColumnInfo addedColumnInfo = selectedList.get(i);
					// The match is found by id in the copied list, which holds the same objects as
					// rightModel, so setOrder also changes the column shown on the right.
					for (THColumnInfo thColumnInfo : selectOrderColumns) {
						if (addedColumnInfo.getId() == thColumnInfo.getId()) {
							thColumnInfo.setOrder(selectedLength++);
							break;
						}
					}

				}

				// Only the copy is sorted, so the on-screen right list keeps its insertion order
				// while the stored list is ordered by getOrder.
				Collections.sort(selectOrderColumns, ASENDING_COMPARATOR);
				
				Util.userSettings.getStrategiesSettings().setSelectedOrderColumns(selectOrderColumns);
				
				List<THColumnInfo> orderColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					orderColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getStrategiesSettings().setOrderColumns(orderColumns);

				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_ORDER_COLUMN_ADD, null);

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
			public void actionPerformed(ActionEvent e) {
				// A TreeSet keeps the removed orders sorted; they are applied from highest to
				// lowest, and each one shifts every later column down by one.
				TreeSet<Integer> removedOrderCols = new TreeSet<>();
				if (rightList.getSelectedValuesList().size() > 0) {
					List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						leftModel.addElement(option);
						rightModel.removeElement(option);
						// Each removed column's order is recorded before any renumbering;
						// duplicate orders collapse into one entry in the set.
						removedOrderCols.add(option.getOrder());
					}
				}
				
				List<THColumnInfo> selectedOrdersColumns = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedOrdersColumns.add(rightModel.getElementAt(i));
				}

				// The sort runs on the old order numbers. The shifts below lower values without
				// changing their relative order, so the list stays sorted.
				Collections.sort(selectedOrdersColumns, ASENDING_COMPARATOR);
				
				// With selected orders 0..4 and orders 1 and 3 removed, the remaining 0, 2 and 4
				// become 0, 1 and 2. Column 4 is shifted by 3 and then again by 1, because the
				// removed values are taken from highest to lowest.
				for (int r : removedOrderCols.descendingSet()) {
					for (int i = 0; i < selectedOrdersColumns.size(); i++) {
						THColumnInfo thColumnInfo = selectedOrdersColumns.get(i);
						if (r < thColumnInfo.getOrder()) {
							thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
						}
					}
				}
				
				// Stored after renumbering, so the saved orders are already closed up when
				// MSG_STRATEGIES_ORDER_COLUMN_REMOVE is posted.
				Util.userSettings.getStrategiesSettings().setSelectedOrderColumns(selectedOrdersColumns);
				
				List<THColumnInfo> orderColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					orderColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getStrategiesSettings().setOrderColumns(orderColumns);

				
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_ORDER_COLUMN_REMOVE, null);
			}
		};

		leftButton.addActionListener(leftActionListener);
		pane.add(leftButton, c);

		p.add(pane, BorderLayout.CENTER);
		return p;
	}
	
	
	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {		
		return super.getUI();		
	}

}
