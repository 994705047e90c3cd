/*
 * Builds a two-list Swing panel for picking the visible watch-list columns. The left list holds
 * master columns whose id is not in the saved selection, and the right list holds the saved
 * selection. The constructor reads both lists from Util.userSettings once, so settings must be
 * loaded before the panel is created, as main does. Each arrow button moves the highlighted
 * entries between the two models, renumbers the selected columns' order values, writes both lists
 * back to the watch-list settings and posts an add or remove message through
 * Util.messageDispacher. Both models are shared by the layout builders and the two button
 * listeners.
 */
package com.evvetia.tradehawk.settings.user.watchlistsettings;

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

public class WatchListSettingsPanel extends WebPanel{
	private static final long serialVersionUID = -861645057157525501L;
	/**
	 * Available, unselected columns; filled in getCenterPanel and afterwards changed only by the
	 * two button listeners.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<>();
	/**
	 * Selected columns in the order they were read or appended. The listeners save sorted copies,
	 * but this model itself is never re-sorted.
	 */
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<>();
	/**
	 * Sorts columns by getOrder, lowest first; both listeners use it before saving the selection.
	 */
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);
	
	/**
	 * Both lists stay null until getCenterPanel creates them. The two column-panel builders
	 * dereference them, so they must run after that point, as they do below.
	 */
	WebList leftList;
	WebList rightList;
	
    
    public WatchListSettingsPanel(){
        init();
    }


	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		add(getCenterPanel(), BorderLayout.CENTER);
	}


	/**
	 * Seeds both models from the settings and creates the lists before any builder that uses them
	 * runs. It then lays out the left list, the buttons and the right list, separated by struts.
	 */
	private WebPanel getCenterPanel() {
		WebPanel sp=ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));
		
		for (THColumnInfo val :Util.userSettings.getWatchListSettings().getSelectedwatchListColumns() ){
			rightModel.addElement(val);
		}
		
		rightList = new WebList(rightModel);
		
		// A master column is skipped when any selected column shares its id, so no column starts
		// in both lists. With an empty saved selection, every master column lands on the left.
		for (THColumnInfo val :Util.userSettings.getWatchListSettings().getMasterWatchListColumns() ){
			boolean isFound = false;
			for (THColumnInfo selVal :Util.userSettings.getWatchListSettings().getSelectedwatchListColumns() ){
				// Matching uses getId, not the column objects themselves, and keeps scanning after
				// a hit.
				if(selVal.getId() == val.getId()) {
					isFound = true;
				}
				
			}
			if(!isFound) leftModel.addElement(val);
		}
		leftList = new WebList(leftModel);
		
		sp.add(Box.createVerticalStrut(50));
		sp.add(getLeftWatchListColumnPanel());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getActionButtonsPanel());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getRightWatchListColumnPanel());
		sp.add(ComponentFactory.getWebPanel());
		return sp;
	}


	private WebPanel getRightWatchListColumnPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel,new GridBagLayout()); 
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

		// Seven visible rows and a width of 200, the same values the left list uses.
		rightList.setVisibleRowCount(7);
		rightList.setPreferredWidth(200);
		
		// Column 0 holds the label in grid row 1 and the scroll pane in row 2; row 0 stays empty.
		c.gridx = 0;
		c.gridy = 1;	
		pane.add(ComponentFactory.getWebLabel("Selected Columns"), c); 
		
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 2, 0, 0);
		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, rightList),c);
		
		p.add(pane);
		return p;
	}


	private WebPanel getActionButtonsPanel() {
		WebPanel p =ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel,new GridBagLayout()); 
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
      
        WebButton rightButton = new WebButton("   >>   ");
        ActionListener rightActionListener = new ActionListener() {
			
			// Appends each highlighted left entry to the right model and removes it from the left.
			// The saved selection is then rebuilt from the whole right model. With nothing
			// highlighted, selectedList stays empty and no order changes, yet both lists are still
			// saved and the add message is still posted.
			public void actionPerformed(ActionEvent e) {
				List<THColumnInfo> selectedList = new ArrayList<>();
				if (leftList.getSelectedValuesList().size()>0) {
					selectedList = leftList.getSelectedValuesList();
					for(THColumnInfo option: selectedList) {
						rightModel.addElement(option);
						leftModel.removeElement(option);
					}
					
				}
				List<THColumnInfo> selectedwatchListColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedwatchListColumns.add(rightModel.getElementAt(i));
				}
				// Read before the settings are overwritten below, so it counts the columns
				// selected before this click, and new columns are numbered from there. Example:
				// three selected columns with orders 0, 1 and 2, plus two added ones, give the new
				// ones orders 3 and 4, in highlight order.
				int selectedLength  = Util.userSettings.getWatchListSettings().getSelectedwatchListColumns().size();
				for (int i = 0; i < selectedList.size(); i++) {
						THColumnInfo addedColumnInfo = selectedList.get(i);
						for (THColumnInfo thColumnInfo : selectedwatchListColumns) {
							if(addedColumnInfo.getId() == thColumnInfo.getId()) {
								// setOrder changes the same object the right model holds, because
								// the list was filled from that model.
								thColumnInfo.setOrder(selectedLength++);
								break;
							}
							
						}
						
					
				}	
				// After sorting, the newly added columns come last in the saved list.
				Collections.sort(selectedwatchListColumns, ASENDING_COMPARATOR);
				Util.userSettings.getWatchListSettings().setSelectedwatchListColumns(selectedwatchListColumns);
				List<THColumnInfo> watchListColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					watchListColumns.add(leftModel.getElementAt(i));
				}
				// The columns left in the left model become the settings' watch-list column list.
				Util.userSettings.getWatchListSettings().setWatchListColumns(watchListColumns);
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_ADD, null);;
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
				// The TreeSet merges duplicate orders and keeps them sorted, so they can be walked
				// from highest to lowest.
				TreeSet<Integer> removedOrderCols = new TreeSet<>();
				if (rightList.getSelectedValuesList().size() > 0) {
					List<THColumnInfo> selectedList = rightList.getSelectedValuesList();

					for (THColumnInfo option : selectedList) {
						leftModel.addElement(option);
						rightModel.removeElement(option);
						removedOrderCols.add(option.getOrder());
					}
					
				}
				// Only the columns still in the right model take part in the renumbering.
				List<THColumnInfo> selectedwatchListColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < rightModel.getSize(); i++) {
					selectedwatchListColumns.add(rightModel.getElementAt(i));
				}
				Collections.sort(selectedwatchListColumns, ASENDING_COMPARATOR);
				// Close the gaps from the highest removed order down so earlier shifts don't affect later ones
				for (int r : removedOrderCols.descendingSet()) {
					for (int i = 0; i < selectedwatchListColumns.size(); i++) {
						THColumnInfo thColumnInfo = selectedwatchListColumns.get(i);
						// Example: orders 0 to 4 with 1 and 3 removed leave 0, 2 and 4. r = 3
						// turns 4 into 3, then r = 1 turns 2 into 1 and 3 into 2, giving 0, 1 and
						// 2.
						if (r < thColumnInfo.getOrder())
							thColumnInfo.setOrder(thColumnInfo.getOrder() -1);
					}
				}
				Util.userSettings.getWatchListSettings().setSelectedwatchListColumns(selectedwatchListColumns);
				
				List<THColumnInfo> watchListColumns = new ArrayList<THColumnInfo>();
				for (int i = 0; i < leftModel.getSize(); i++) {
					watchListColumns.add(leftModel.getElementAt(i));
				}
				Util.userSettings.getWatchListSettings().setWatchListColumns(watchListColumns);
				// Posted even when nothing was highlighted, the same as on the add path.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WATCHLIST_COLUMN_REMOVE, null);;
			}
		};
		leftButton.addActionListener(leftActionListener);
		pane.add(leftButton, c);
		
		p.add(pane, BorderLayout.CENTER);
		return p;
	}

	private WebPanel getLeftWatchListColumnPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel,new GridBagLayout()); 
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
		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, leftList),c);
		
		p.add(pane);
		return p;
	}

	
    
    /**
     * Loads settings first because the panel constructor reads them. It sets the fonts before
     * installing the look and feel with DefaultSkin, then shows the panel in a frame titled Watch
     * List.
     */
    public static void main(String[] args) {
    	Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12F);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12F);
    	WebLookAndFeel.install(DefaultSkin.class);
    	ComponentFactory.createFrame("Watch List", new WatchListSettingsPanel());
	}


	/**
	 * Returns the UI delegate from the WebPanel superclass.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
    
}
