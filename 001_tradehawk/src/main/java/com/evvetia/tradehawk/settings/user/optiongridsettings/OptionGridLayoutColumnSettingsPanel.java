/*
 * Lets the user choose which option-grid columns a layout shows by moving them between an
 * available list on the left and a chosen list on the right. The available columns come from
 * Util.userSettings.optionGridSettings.getColumnList(), listed once per name. Moving a column
 * right adds a visible entry to rightModel. For every column except Strike, it also adds an entry
 * with the put-side order to the hidden putRightModel. Moving left returns the settings column and
 * removes both entries. Callers enable the buttons, load a layout with updateColumns, clear with
 * resetColumns or resetRightItems, and save the right list with addNewLayerElements.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.plaf.ComponentUI;

public class OptionGridLayoutColumnSettingsPanel extends WebPanel {

	private static final long serialVersionUID = -861645057157525501L;
	/**
	 * Available columns, at most one per name.
	 */
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Chosen columns in display order; addNewLayerElements saves this list.
	 */
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<THColumnInfo>();
	/**
	 * The put-side entries for columns in rightModel. Strike never gets one here.
	 */
	DefaultListModel<THColumnInfo> putRightModel = new DefaultListModel<THColumnInfo>();
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparing(THColumnInfo::getName);
	WebList leftList;
	WebList rightList;
	WebList putRightList;
	
	WebButton rightButton = new WebButton("   >>   ");
	WebButton leftButton = new WebButton("   <<    ");
	/**
	 * Only the one-argument constructor sets this field. addNewLayerElements reads its text, so
	 * with the no-argument constructor it stays null.
	 */
	WebTextField layoutEntry;
	/**
	 * The move-right action hides this pane.
	 */
	WebScrollPane wputpane;
	
	public OptionGridLayoutColumnSettingsPanel() {
    	init();
    }

	public OptionGridLayoutColumnSettingsPanel(WebTextField layoutEntry) {
		this.layoutEntry = layoutEntry;
		init();
	}

	private void init(){
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		this.add(getCenterPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * rightList and putRightList are built first because getRightOrderColumnPanel uses them.
	 * leftList is built only after leftModel is filled. A column list of [Bid, Strike, Bid] shows
	 * Bid and Strike on the left.
	 */
	private WebPanel getCenterPanel(){
		WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));
        
        rightList = new WebList(rightModel);
        putRightList = new WebList(putRightModel);
        
        for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {
			if(!getOperation(val)){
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
	
	/**
	 * Returns true when leftModel already has a column with the same name, found by a linear scan.
	 */
	private boolean getOperation(THColumnInfo thColumnInfo) {
		boolean isFound = false;
		for (int i = 0; i < leftModel.getSize(); i++) {
			THColumnInfo option = leftModel.get(i);
			if (option.getName().equals(thColumnInfo.getName())) {
				isFound = true;
				break;
			}
		}		
		return isFound;
	}

	private WebPanel getLeftOrderColumnPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;         
        
        leftList.setVisibleRowCount(7);
        leftList.setPreferredWidth(125);
        
        c.gridx = 0;
		c.gridy = 1;
		pane.add(ComponentFactory.getWebLabel("Columns"), c);
		
		c.gridx = 0;
		c.gridy = 2;
		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, leftList),c);
		
		p.add(pane);
		return p;
	}
	
	public void enableActionButtons(){
		rightButton.setEnabled(true);
		leftButton.setEnabled(true);
	}
	
	public void disableActionButtons(){
		rightButton.setEnabled(false);
		leftButton.setEnabled(false);
	}
	
	/**
	 * Right list at (0,2), a spacer at (2,1), and a hidden "Put Columns" label and put list at
	 * column 3.
	 */
	private WebPanel getRightOrderColumnPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
        WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;        
        
        rightList.setVisibleRowCount(7);
        rightList.setPreferredWidth(125);

        c.gridx = 0;
		c.gridy = 1;
		pane.add(ComponentFactory.getWebLabel("Columns"), c);
		
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 2, 0, 0);				
		WebScrollPane wpane = new WebScrollPane(DefaultStyles.th_scrollpane, rightList);
		wpane.setPreferredWidth(145);
		wpane.setPreferredHeight(170);
		pane.add(wpane,c);
		
		c.gridx = 2;
		c.gridy = 1;
		pane.add(Box.createHorizontalStrut(15), c);
		
		c.gridx = 3;
		c.gridy = 1;
		WebLabel webLabel = ComponentFactory.getWebLabel("Put Columns");
		webLabel.setVisible(false);
		pane.add(webLabel, c);
		
		c.gridx = 3;
		c.gridy = 2;
		c.insets = new Insets(0, 2, 0, 0);				
		putRightList.setVisibleRowCount(7);
		putRightList.setPreferredWidth(125);
		wputpane = new WebScrollPane(DefaultStyles.th_scrollpane, putRightList);
		wputpane.setPreferredWidth(145);
		wputpane.setPreferredHeight(170);
		putRightList.setVisible(false);
		pane.add(wputpane,c);
		
		p.add(pane);
		return p;
	}
	
	/**
	 * Both buttons start disabled, and only enableActionButtons turns them on.
	 */
	private WebPanel getActionButtonsPanel() {
		rightButton.setEnabled(false);
		leftButton.setEnabled(false);
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;        
        
        final ActionListener rightActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rightList.clearSelection();
				List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();
				if(leftList.getSelectedValuesList().size() > 0){
					selectedList = leftList.getSelectedValuesList();
					for (THColumnInfo option : selectedList) {
						// Strike is the one column that gets no put entry. Any other column adds
						// one entry with the put order to putRightModel and a second entry with
						// its own order to rightModel.
						if(!"Strike".equals(option.getName())) {
							THColumnInfo selVal = new THColumnInfo(option);
							selVal.setIsVisible(true);
							selVal.setOrder(getPutOrder(selVal));
							putRightModel.addElement(selVal);	
							selVal = new THColumnInfo(option);
							selVal.setIsVisible(true);
							rightModel.addElement(selVal);
							putRightList.setVisible(false);
							wputpane.setVisible(false);
						}else {
							THColumnInfo selVal = new THColumnInfo(option);
							selVal.setIsVisible(true);				
							rightModel.addElement(selVal);
						}
						// Removing by the original instance takes the column off the left list
						// whatever branch ran.
						leftModel.removeElement(option);						
					}
				}
			}
        };
        rightButton.addActionListener(rightActionListener);
        c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 2, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		pane.add(rightButton,c);
        
        c.gridx = 0;
		c.gridy = 1;
		final ActionListener leftActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<THColumnInfo> selectedList = new ArrayList<THColumnInfo>();
				if(rightList.getSelectedValuesList().size() > 0){
					selectedList = rightList.getSelectedValuesList();
					// Each selected column goes back to the left as the first settings column with
					// the same name. A column with no match in the settings is not returned.
					for (THColumnInfo option : selectedList) {
						boolean isFound = false;
						THColumnInfo valSel = null;
						for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()){
							if(val.getName().equals(option.getName())){
								isFound = true;
								valSel = val;
								break;
							}
						}
						if(isFound) leftModel.addElement(valSel);
					}

					// Removal runs in a second pass, after every column has gone back to the left.
					// For each selected name it drops the right entry and the first put entry with
					// that name. Strike has no put entry, so nothing more is removed for it.
					for (THColumnInfo option : selectedList) {
						rightModel.removeElement(option);				
						THColumnInfo putTHColumn = null;
						for (int i = 0; i < putRightModel.getSize(); i++) {
							THColumnInfo thColumnInfo = putRightModel.get(i);
							if(thColumnInfo.getName().equals(option.getName())) {
								putTHColumn = thColumnInfo;
								break;
							}
						}
						if(putTHColumn != null) putRightModel.removeElement(putTHColumn);
					} 
				}
			}
        };
        leftButton.addActionListener(leftActionListener);
		pane.add(leftButton,c);
		
		p.add(pane, BorderLayout.CENTER);		
		return p;
	}
	
	// order of the second column with the same name (the put side), or 0 if there is none
	private int getPutOrder(THColumnInfo selVal) {
		// The stream runs twice, once to test and once to fetch. If the list has exactly two
		// columns named Bid, with orders 2 and 9, skip(1) leaves only the one with order 9, so the
		// method returns 9.
		boolean isFound = Util.userSettings.optionGridSettings.getColumnList().stream().filter(e-> e.getName().equals(selVal.getName())).skip(1).findAny().isPresent();
		if(isFound)
			return Util.userSettings.optionGridSettings.getColumnList().stream().filter(e -> e.getName().equals(selVal.getName())).skip(1).findAny().get().getOrder();
		return 0;
				
	}


	/**
	 * Entries that are not visible, or whose name is not in the settings column list, are dropped.
	 * The first visible entry of a name goes to rightModel and any later entry goes to
	 * putRightModel. For [Bid, Strike, Bid, Ask(hidden)], the right list gets Bid and Strike, the
	 * put list gets Bid, and Ask is skipped.
	 */
	public void updateColumns(THColumnInfo[] columns) {

		rightModel.clear();
		putRightModel.clear();

		List<THColumnInfo> selectedCols = new ArrayList<THColumnInfo>();
		for (THColumnInfo col : columns) {
			selectedCols.add(col);
		}
		
		for (THColumnInfo val : selectedCols) {
			if(val.getIsVisible() && !checkInRightModel(val) && checkInColumnList(val)){
				rightModel.addElement(val);				
			}else if(val.getIsVisible() && checkInRightModel(val) && checkInColumnList(val)) {
				putRightModel.addElement(val);
			}
		}
		
		// The left list is rebuilt from the settings, leaving out each name that is visible in
		// columns and any name already added.
		leftModel.clear();

		for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {
			boolean isFound = false;
			for (THColumnInfo selVal : selectedCols) {
				if (selVal.getName().equals(val.getName()) && selVal.getIsVisible()) {
					isFound = true;
					break;
				}
			}
			if (!isFound && !checkInLeftModel(val)) {
				leftModel.addElement(val);
			}
		}
		
	}
	
	/**
	 * Clears only the chosen lists. Their columns are not returned to leftModel.
	 */
	public void resetRightItems(){
		rightModel.clear();
		putRightModel.clear();
	}

	private boolean checkInLeftModel(THColumnInfo val) {
		for (int i = 0; i < leftModel.getSize(); i++) {
			THColumnInfo selVal = leftModel.get(i);
			if (selVal.getName().equals(val.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by name, so the same name appearing a second time in updateColumns goes to the put
	 * list.
	 */
	private boolean checkInRightModel(THColumnInfo val) {
		for (int i = 0; i < rightModel.getSize(); i++) {
			THColumnInfo selVal = rightModel.get(i);
			if (selVal.getName().equals(val.getName())) {
				return true;
			}
		}
		return false;
	}
		
	private boolean checkInColumnList(THColumnInfo thColumnInfo) {
		for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {
			if (val.getName().equals(thColumnInfo.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Empties all three lists and refills the left one from the settings, one entry per name, as
	 * at construction.
	 */
	public void resetColumns(){
		this.rightModel.clear();
		this.leftModel.clear();
		this.putRightModel.clear();
		for (THColumnInfo val : Util.userSettings.optionGridSettings.getColumnList()) {			
			if(!getOperation(val)){
				leftModel.addElement(val);
			}
		}
	}

	/**
	 * Returns the panel's own model, so any change the caller makes shows in the right list.
	 */
	public DefaultListModel<THColumnInfo> getRightModel() {
		return rightModel;
	}
	
	/**
	 * Only rightModel's entries are saved, in their list order. putRightModel is not included. The
	 * layer name is the text of layoutEntry.
	 */
	public void addNewLayerElements(){
		List<THColumnInfo> selectedGridColumns = new ArrayList<THColumnInfo>();
	    for (int i = 0; i < rightModel.getSize(); i++) {
	    	selectedGridColumns.add(rightModel.getElementAt(i));
	    }
	    
	    Util.userSettings.optionGridSettings.addLayer(layoutEntry.getText(), selectedGridColumns);
	}
	
	/**
	 * Exposes WebPanel's getUI under another name.
	 */
	public ComponentUI getUI_2()
    {
        return super.getUI();
    }
	
}
