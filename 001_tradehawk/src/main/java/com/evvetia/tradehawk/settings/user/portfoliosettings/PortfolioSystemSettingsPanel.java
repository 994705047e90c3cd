/*
 * Lets the user choose which portfolio columns are shown, using two lists: available columns on
 * the left and chosen columns on the right. The constructor fills both list models from the user
 * settings before it builds the left, button and right panels, because those panels size the
 * lists. The >> and << buttons move the selected entries between the models and renumber the
 * chosen columns' order. Each button then writes both lists back to the settings and posts an add
 * or remove message on the dispatcher.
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

public class PortfolioSystemSettingsPanel extends WebPanel {

	private static final long serialVersionUID = -861645057157525501L;
	/**
	 * These are the backing models for the two lists. The button handlers edit them and then copy
	 * their contents into the user settings.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<>();
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<>();
	/**
	 * Sorts columns by their order value, lowest first, and is used on the chosen columns before
	 * they are stored.
	 */
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator
			.comparingInt(THColumnInfo::getOrder);

	WebList leftList;
	WebList rightList;

	public PortfolioSystemSettingsPanel() {
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	/**
	 * The models and lists are built first because the three sub-panel builders call
	 * setVisibleRowCount on leftList and rightList, and they would fail on a null list.
	 */
	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));

		// create right list content
		for (THColumnInfo val : Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns()) {
			rightModel.addElement(val);
		}
		rightList = new WebList(rightModel);

		// create left list content
		for (THColumnInfo val : Util.userSettings.getPortfolioSystemGroupSettings().getMasterPortfolioColumns()) {
			// A master column is kept out of the available list when a chosen column has the same
			// name, or when both names contain Delta. So if any chosen column's name contains
			// Delta, every master column whose name contains Delta is hidden.
			boolean isFound = false;
			for (THColumnInfo selVal : Util.userSettings.getPortfolioSystemGroupSettings()
					.getSelectedPositionsColumns()) {

				if (selVal.getName().contains("Delta") && val.getName().contains("Delta")) {
					isFound = true;
					continue;
				}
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
		sp.add(getLeftPortfolioColumnPanel());

		sp.add(Box.createVerticalStrut(50));
		sp.add(getActionButtonsPanel());

		sp.add(Box.createVerticalStrut(50));
		sp.add(getRightPortfolioColumnPanel());

		WebPanel j = ComponentFactory.getWebPanel();
		sp.add(j);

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

		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0, 2, 0, 0); // left indent column title
		pane.add(
				ComponentFactory.getWebLabel("Selected Columns"),
				c);

		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 2, 0, 0);
		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, rightList), c);

		p.add(pane);

		return p;
	}

	/**
	 * Stacks >> in row 0 and << in row 1 of one grid column. The constraints object is shared, so
	 * gridy must be set to 1 before the << button is added.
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
			@Override
			public void actionPerformed(ActionEvent e) {

				// This list stays empty when nothing is selected on the left. The settings are
				// still rewritten from the models and the add message is still posted.
				List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();

				//left to right
				if (leftList.getSelectedValuesList().size() > 0) {
					selectedList = leftList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						rightModel.addElement(option);
						leftModel.removeElement(option);
					}
				}

				// selected content
				List<THColumnInfo> selectedpositionsColumns = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedpositionsColumns.add(rightModel.getElementAt(i));
				}

				//add order number to added THColumnInfo
				int selectedLength = Util.userSettings.getPortfolioSystemGroupSettings().getSelectedPositionsColumns()
						.size();
				// New columns get order numbers that continue from the size of the stored chosen
				// list, which is read before that list is replaced. With 3 stored columns, moving
				// two gives them orders 3 and 4 in selection order, so they sort to the end. Each
				// is matched by id against the right model's entries.
				for (int i = 0; i < selectedList.size(); i++) {
					THColumnInfo addedColumnInfo = selectedList.get(i);
					for (THColumnInfo thColumnInfo : selectedpositionsColumns) {
						if (addedColumnInfo.getId() == thColumnInfo.getId()) {
							thColumnInfo.setOrder(selectedLength++);
							break;
						}
					}
				}

				// Sorting by order puts the columns just added after the existing ones before the
				// list is saved.
				Collections.sort(selectedpositionsColumns, ASENDING_COMPARATOR);
				Util.userSettings.getPortfolioSystemGroupSettings().setSelectedPositionsColumns(selectedpositionsColumns);

				// left content
				List<THColumnInfo> positionsColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionsColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getPortfolioSystemGroupSettings().setPositionsColumns(positionsColumns);

				// Posted only after both settings lists are set, so a receiver reading the
				// settings sees the new contents.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SYSTEM_COLUMN_ADD, null);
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

				// move from right to left

				TreeSet<Integer> removedOrderCols = new TreeSet<Integer>();
				// Collects the order of each removed column. The TreeSet keeps these values sorted
				// and drops duplicates.
				if (rightList.getSelectedValuesList().size() > 0) {
					List<THColumnInfo> selectedList = rightList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						leftModel.addElement(option);
						rightModel.removeElement(option);
						removedOrderCols.add(option.getOrder()); //save all orders
					}
				}

				// selected content
				List<THColumnInfo> selectedpositionsColumns = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedpositionsColumns.add(rightModel.getElementAt(i));
				}

				// Sorting first keeps the list in order through the renumbering, because each step
				// lowers a whole upper range by one.
				Collections.sort(selectedpositionsColumns, ASENDING_COMPARATOR);

				// close the gaps left by removed orders, highest first
				for (Integer integer : removedOrderCols.descendingSet()) {
					// With remaining orders 0, 2, 4 after removing 1 and 3, handling 3 first gives
					// 0, 2, 3, and handling 1 next gives 0, 1, 2. Handling 1 first would give 0,
					// 1, 3 and leave a gap.
					int r = integer;
					for (int i = 0; i < selectedpositionsColumns.size(); i++) {
						THColumnInfo thColumnInfo = selectedpositionsColumns.get(i);
						if (r < thColumnInfo.getOrder()) {
							thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
						}
					}
				}
				
				Util.userSettings.getPortfolioSystemGroupSettings().setSelectedPositionsColumns(selectedpositionsColumns);

				// left content
				List<THColumnInfo> positionsColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionsColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getPortfolioSystemGroupSettings().setPositionsColumns(positionsColumns);

				// Posted even when nothing was selected on the right.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_SYSTEM_COLUMN_REMOVE, null);
			}
		};
		leftButton.addActionListener(leftActionListener);
		pane.add(leftButton, c);

		p.add(pane, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Same grid as the right panel, but the label and list have no left inset.
	 */
	private WebPanel getLeftPortfolioColumnPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		leftList.setVisibleRowCount(7);
		leftList.setPreferredWidth(200);

		// left container label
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
	 * Standalone launcher. The settings must be loaded before the panel is built, because the
	 * constructor reads the column lists from them.
	 */
	public static void main(String args[]) {

		Util.userSettings.loadSettings();

		Font font1 = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = font1;
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Positions", new PortfolioSystemSettingsPanel());

	}

}
