/*
 * Builds a two-list editor for the portfolio group's column choice. The left list holds master
 * columns that are not yet selected, the right list holds the selected ones, and two buttons move
 * entries between them. Both lists are filled once from Util.userSettings when the panel is built.
 * Each button press updates the list models, rewrites the order values of the selected columns,
 * writes both lists back to the portfolio group settings and posts a message through
 * Util.messageDispacher. main opens the panel alone in a frame after loading settings and
 * installing the look and feel.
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

public class PortfolioGroupSettingsPanel extends WebPanel {
	private static final long serialVersionUID = -861645057157525501L;
	/**
	 * Backs leftList with the available columns; after each move its contents are written back as
	 * the positions columns.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Backs rightList with the selected columns; after each move its contents become the stored
	 * selection, though the model itself keeps its insertion order.
	 */
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Sorts columns by their order value, smallest first, so a stored selection follows display
	 * position.
	 */
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);
	WebList leftList;
	WebList rightList;

	public PortfolioGroupSettingsPanel() {
		init();
	}

	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));

		for (THColumnInfo val : Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()) {
			rightModel.addElement(val);
		}

		rightList = new WebList(rightModel);
		// A master column is kept off the available list when any selected column has the same
		// name. Any column whose name contains "Delta" counts as taken as soon as any selected
		// name contains "Delta", so with "Delta" selected no Delta-named master column is offered.
		for (THColumnInfo val : Util.userSettings.getPortfolioGroupSettings().getMasterPortfolioColumns()) {
			boolean isFound = false;
			for (THColumnInfo selVal : Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()) {

				if (selVal.getName().contains("Delta") && val.getName().contains("Delta")) {
					isFound = true;
					continue;
				} else if (selVal.getName().equals(val.getName())) {
					isFound = true;
				}
			}
			if (isFound == false)
				leftModel.addElement(val);
		}
		leftList = new WebList(leftModel);

		// Both lists must exist by this point, because the left and right column panels built
		// below call setVisibleRowCount and setPreferredWidth on them.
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

		final WebButton rightButton = new WebButton("   >>   ");

		ActionListener rightActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This list stays empty when nothing is selected, so the order loop does nothing,
				// yet the unchanged lists are still written back and the message is still posted.
				List<THColumnInfo> selectedList = new ArrayList<>();
				if (leftList.getSelectedValuesList().size() > 0) {
					selectedList = leftList.getSelectedValuesList();

					for (final THColumnInfo option : selectedList) {
						// Moved columns are appended to the end of the right model and removed
						// from the left one.
						rightModel.addElement(option);
						leftModel.removeElement(option);
					}

				}
				List<THColumnInfo> selectedpositionsColumns = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedpositionsColumns.add(rightModel.getElementAt(i));
				}

				// newly added columns are ordered after the previously selected ones
				int selectedLength = Util.userSettings.getPortfolioGroupSettings().getSelectedPositionsColumns()
						.size();
				// Each moved column is matched by id in the copied list and numbered from the
				// stored selection's size, which is read before the setter below replaces it.
				// Example: with 10 stored columns (orders 0 to 9), moving Bid then Ask gives them
				// orders 10 and 11.
				for (int i = 0; i < selectedList.size(); i++) {
					THColumnInfo addedColumnInfo = selectedList.get(i);
					for (THColumnInfo thColumnInfo : selectedpositionsColumns) {
						if (addedColumnInfo.getId() == thColumnInfo.getId()) {
							thColumnInfo.setOrder(selectedLength++);
							break;
						}
					}
				}
				// Only this copy is sorted and stored; the right model on screen is not reordered.
				Collections.sort(selectedpositionsColumns, ASENDING_COMPARATOR);
				Util.userSettings.getPortfolioGroupSettings().setSelectedPositionsColumns(selectedpositionsColumns);

				List<THColumnInfo> positionsColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionsColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getPortfolioGroupSettings().setPositionsColumns(positionsColumns);

				// This is sent only after both lists are stored, so code that reads the settings
				// on this message sees the new selection.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CUSTOM_COLUMN_ADD, null);
			}
		};
		rightButton.addActionListener(rightActionListener);
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 2, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		pane.add(rightButton, c);

		final WebButton Leftbutton = new WebButton("   <<    ");
		c.gridx = 0;
		c.gridy = 1;

		ActionListener leftActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects the order values of the removed columns; as a TreeSet it drops
				// duplicates and keeps them sorted, so they can be walked from highest to lowest.
				TreeSet<Integer> removedOrderCols = new TreeSet<>();
				if (rightList.getSelectedValuesList().size() > 0) {
					List<THColumnInfo> selectedList = rightList.getSelectedValuesList();

					for (THColumnInfo option : selectedList) {
						leftModel.addElement(option);
						rightModel.removeElement(option);
						removedOrderCols.add(option.getOrder());
					}

				}
				List<THColumnInfo> selectedpositionsColumn = new ArrayList<>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedpositionsColumn.add(rightModel.getElementAt(i));
				}

				// Sorting before the shift holds up, because lowering the orders above a gap by
				// one keeps their relative order, so the stored list stays sorted.
				Collections.sort(selectedpositionsColumn, ASENDING_COMPARATOR);

				// close the gaps left by the removed columns, highest order first
				for (Integer r : removedOrderCols.descendingSet()) {
					// Going highest first matters. Example: with orders 0 to 9 and the columns at
					// 3 and 7 removed, handling 7 moves 8 and 9 to 7 and 8, then handling 3 moves
					// 4 through 8 down to 3 through 7, leaving 0 to 7. Handling 3 first would turn
					// 8 into 7 before the pass for 7, which would then lower only the former 9,
					// giving two columns with order 7.
					for (int i = 0; i < selectedpositionsColumn.size(); i++) {
						THColumnInfo thColumnInfo = selectedpositionsColumn.get(i);
						if (r < thColumnInfo.getOrder())
							thColumnInfo.setOrder(thColumnInfo.getOrder() - 1);
					}
				}

				Util.userSettings.getPortfolioGroupSettings().setSelectedPositionsColumns(selectedpositionsColumn);

				List<THColumnInfo> positionsColumns = new ArrayList<>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					positionsColumns.add(leftModel.getElementAt(i));
				}

				Util.userSettings.getPortfolioGroupSettings().setPositionsColumns(positionsColumns);
				// As with the add message, this is posted only after both lists are stored.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_PORTFOLIO_CUSTOM_COLUMN_REMOVE, null);

			}
		};
		Leftbutton.addActionListener(leftActionListener);

		pane.add(Leftbutton, c);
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
	 * Runs the panel on its own. Settings must be loaded before the panel is created, because the
	 * constructor reads the column lists from Util.userSettings, and the look and feel is
	 * installed before any component exists.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Positions", new PortfolioGroupSettingsPanel());
	}

	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
