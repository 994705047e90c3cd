/*
 * Swing panel for choosing which portfolio columns appear in the strategies positions view, using
 * two lists: available columns on the left and selected columns on the right. The constructor
 * fills both list models from the strategies settings. The ">>" and "<<" buttons move the selected
 * entries between the models, rewrite each column's order, store both lists back into the settings
 * and post a dispatcher message. The two models are the working copy; the settings are overwritten
 * from them on every click.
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

public class StrategiesSettingsPortfolioPanel extends WebPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Columns from the master list whose name is not among the selected columns.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Currently selected columns; their order values are renumbered on every move.
	 */
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Sorts by getOrder(), lowest first, so stored selected columns follow display order.
	 */
	public final static Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);
	WebList leftList;
	WebList rightList;

	public StrategiesSettingsPortfolioPanel() {
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	private WebPanel getCenterPanel() {

		//
		// Porfolio Panels
		//

		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));

		// Both models and both lists must exist before the sub-panels below are built, because
		// those builders configure leftList and rightList directly.
		for (THColumnInfo val : Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns()) {
			rightModel.addElement(val);
		}

		rightList = new WebList(rightModel);

		// Membership is decided by name, not by object identity, so a master column with the same
		// name as a selected one never appears on the left.
		for (THColumnInfo val : Util.userSettings.getStrategiesSettings().getMasterPortfolioColumns()) {
			boolean isFound = false;
			//check if in right panel list
			for (THColumnInfo selVal : Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns()) {
				if (selVal.getName().equals(val.getName())) {
					isFound = true;
				}
			}
			if (!isFound) {
				leftModel.addElement(val);
			}
		}
		leftList = new WebList(leftModel);

		sp.add(Box.createVerticalStrut(50));
		sp.add(getLeftOrderColumnPanel());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getActionButtonsPanel());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getRightOrderColumnPanel());
		sp.add(ComponentFactory.getWebPanel());

		return sp;
	}

	private WebPanel getLeftOrderColumnPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		// Seven visible rows at 200 px wide; the right list uses the same size so the two lists
		// line up.
		leftList.setVisibleRowCount(7);
		leftList.setPreferredWidth(200);

		//User Order Column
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

		//User Order Column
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
		//Move to left and right
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		WebButton rightButton = new WebButton("   >>   ");

		ActionListener rightActionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();
				// With nothing selected, selectedList stays empty, but the settings are still
				// rewritten and the message still sent.
				if (leftList.getSelectedValuesList().size() > 0) {
					selectedList = leftList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						rightModel.addElement(option);
						leftModel.removeElement(option);
					}

				}

				//Collect the selected columns; newly added ones are ordered after the existing ones
				List<THColumnInfo> selectOrderColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectOrderColumns.add(rightModel.getElementAt(i));
				}

				// Read before setSelectedPositionsColumns below, so this is the count before the
				// move; new columns get orders from there upward. Example: with 3 selected and A,
				// B moved, A gets 3 and B gets 4.
				int selectedLength = Util.userSettings.getStrategiesSettings().getSelectedPositionsColumns().size();

				for (int i = 0; i < selectedList.size(); i++) {
					THColumnInfo addedColumnInfo = selectedList.get(i);
					for (THColumnInfo thColumnInfo : selectOrderColumns) {
						// Sets the order on the same object that was just added to rightModel, so
						// the model entry is renumbered in place.
						if (addedColumnInfo.getId() == thColumnInfo.getId()) {
							thColumnInfo.setOrder(selectedLength++);
							break;
						}
					}
				}

				// Columns not renumbered in this click keep their earlier order, so sorting places
				// the new ones at the end.
				Collections.sort(selectOrderColumns, ASENDING_COMPARATOR);
				Util.userSettings.getStrategiesSettings().setSelectedPositionsColumns(selectOrderColumns);

				// Left-side columns are stored as the positions columns, keeping the settings in
				// step with the left list.
				List<THColumnInfo> positionColumns = new ArrayList<THColumnInfo>();
				//Update Position Columns
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getStrategiesSettings().setPositionsColumns(positionColumns);

				// Posted only after both lists are stored in the settings.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITION_COLUMN_ADD, null);
			}

		};

		rightButton.addActionListener(rightActionListener);

		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 2, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;

		pane.add(rightButton, c);

		//Move to left
		WebButton leftButton = new WebButton("   <<    ");

		c.gridx = 0;
		c.gridy = 1;

		ActionListener leftActionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// TreeSet keeps the removed order values unique and sorted, so they can be walked
				// from highest to lowest.
				TreeSet<Integer> removedOrderCols = new TreeSet<Integer>();
				if (rightList.getSelectedValuesList().size() > 0) {
					//get removed order cols
					List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						leftModel.addElement(option);
						rightModel.removeElement(option);
						removedOrderCols.add(option.getOrder());
					}
				}

				List<THColumnInfo> selectedPositionsColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedPositionsColumns.add(rightModel.getElementAt(i));
				}
				Collections.sort(selectedPositionsColumns, ASENDING_COMPARATOR);

				// Highest first is needed to close the gaps. Example: orders 0 to 4 with 1 and 3
				// removed leaves 0, 2, 4; r=3 turns 4 into 3, then r=1 turns 2 and 3 into 1 and 2,
				// giving 0, 1, 2. Lowest first would leave 0, 1, 3.
				for (Integer r : removedOrderCols.descendingSet()) {
					for (int i = 0; i < selectedPositionsColumns.size(); i++) {
						THColumnInfo thColumnInfo = selectedPositionsColumns.get(i);
						if (r < thColumnInfo.getOrder()) {
							thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
						}
					}
				}

				Util.userSettings.getStrategiesSettings().setSelectedPositionsColumns(selectedPositionsColumns);

				List<THColumnInfo> positionColumns = new ArrayList<THColumnInfo>();
				//Update Position Columns
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getStrategiesSettings().setPositionsColumns(positionColumns);

				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_POSITIONS_COLUMN_REMOVE, null);
			}
		};

		leftButton.addActionListener(leftActionListener);

		pane.add(leftButton, c);

		p.add(pane, BorderLayout.CENTER);

		return p;

	}

	/**
	 * Returns the UI delegate from the superclass's getUI().
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
