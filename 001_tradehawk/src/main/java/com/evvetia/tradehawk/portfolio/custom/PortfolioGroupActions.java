/*
 * Builds the pop-over dialogs that create, modify and delete portfolio groups, and reports the
 * user's choices through the IPortfolioGroupEvent callback. The create and modify dialogs read the
 * selected, non-group rows from the callback's table model and give each one an editable row: a
 * quantity spinner, an average-price spinner and a total-cost label that is recomputed whenever
 * either spinner changes. On confirm, each row's quantity, total cost and position are gathered
 * into a symbol-keyed map of GroupModifyRow objects, which is passed to createGroup or
 * updateGroup. All three dialogs share the single popOver field, so building a new dialog replaces
 * the reference that the Cancel, confirm and disposePanel handlers act on.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.separator.WebSeparator;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.NotificationOption;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Each builder method returns a newly built WebPopOver, and the caller decides where and when to
 * show it.
 */
public class PortfolioGroupActions {

	/**
	 * Holds the most recently built dialog. The button listeners read this field when they are
	 * clicked, not when they are created, so they close whichever dialog is current at that
	 * moment.
	 */
	WebPopOver popOver = null;

	/**
	 * Supplies the table model the rows are read from, and receives the create, update and delete
	 * results.
	 */
	IPortfolioGroupEvent iPortfolioGroupEvent;
	
	public PortfolioGroupActions(IPortfolioGroupEvent iPortfolioGroupEvent){
		this.iPortfolioGroupEvent = iPortfolioGroupEvent;
	}
	
	/**
	 * Builds the "Create Group" dialog from the rows currently selected in the callback's model.
	 * The GridBagLayout has a name field on grid row 1, column headers on row 3 and one row per
	 * symbol from row 5 down; Cancel and Create sit in a footer below.
	 */
	public WebPopOver getActionPanel(Window parent){
		// Only this builder disposes of an earlier dialog before it replaces the field.
		if(popOver!=null){
			popOver.dispose();
			popOver = null;
		}
		popOver = new WebPopOver(parent);
		popOver.setPadding(15);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		containerHeader.add(ComponentFactory.getTHLabel("Create Group"));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
        
		containerPanel.add(containerHeader,BorderLayout.NORTH);
		
		WebPanel container = ComponentFactory.getWebPanel();
        container.setLayout(new GridBagLayout());
        
        containerPanel.add(container,BorderLayout.CENTER);
        // One constraints object is reused for every cell. GridBagLayout stores its own copy on
        // each add, so changing c2 afterwards does not move cells that were already placed.
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 1;
        c2.gridy = 1;
        WebLabel label = ComponentFactory.getTHLabel("Name");
        container.add(label, c2);
        c2.gridx = 2;
        c2.gridy = 1;
        container.add(Box.createHorizontalStrut(10), c2);
        
        final WebTextField portfolioGroupName = new WebTextField();
        portfolioGroupName.setText("");
        portfolioGroupName.setPreferredSize(335, 30);
        c2.gridx = 2;
        c2.gridy = 1;
        // The name field spans six columns, so gridwidth has to be set back to 1 after this add,
        // or every later cell would also span six columns.
        c2.gridwidth = 6;
        c2.anchor = GridBagConstraints.WEST;
        container.add(portfolioGroupName, c2);
        c2.gridwidth = 1;
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 3;
        c2.gridy = 2;
        container.add(Box.createVerticalStrut(10), c2);
        c2.gridx = 1;
        c2.gridy = 3;
        container.add(ComponentFactory.getTHLabel("Symbol"), c2);
        c2.gridx = 3;
        c2.gridy = 3;
        c2.anchor = GridBagConstraints.CENTER;
        container.add(ComponentFactory.getTHLabel("Quantity"), c2);
        c2.gridx = 4;
        c2.gridy = 3;
        container.add(Box.createHorizontalStrut(10), c2);
        c2.gridx = 5;
        c2.gridy = 3;
        c2.anchor = GridBagConstraints.CENTER;
        container.add(ComponentFactory.getTHLabel("Total Cost"), c2);
        c2.gridx = 6;
        c2.gridy = 3;
        container.add(Box.createHorizontalStrut(10), c2);
        c2.gridx = 7;
        c2.gridy = 3;
        c2.anchor = GridBagConstraints.CENTER;
        final WebLabel costPerShareLabel = ComponentFactory.getTHLabel("Avg. Price");
        container.add(costPerShareLabel, c2);
        c2.gridx = 3;
        c2.gridy = 4;
        container.add(Box.createVerticalStrut(10), c2);
        
        // Maps each symbol to that row's GroupModifyComponents. It serves both to skip repeated
        // symbols and as the source the Create handler reads from.
        final Map<String, Object> symbolMap = new HashMap<String, Object>();
        int rowNum = 5;
        // Each entry is cast to PortfolioGroupRow, so every entry in the model's data must be one.
        for (Object rowObj : iPortfolioGroupEvent.getPortfolioGroupTHModel().getData()) {
        	final PortfolioGroupRow row = (PortfolioGroupRow) rowObj;
        	// A row is shown only if it is selected and is not itself a group. The first row with
        	// a given symbol wins, and later rows with the same symbol are skipped.
        	if(row.isSelected() && !row.isGroup() && !symbolMap.containsKey(row.getSymbol())){
        		final WebLabel postionLabel = new WebLabel(DefaultStyles.filtertitle.at(popOver),Util.getContractName(row.getSymbol()==null?"":row.getSymbol()),SwingConstants.CENTER);
            	c2.gridx = 1;
            	c2.gridy = rowNum;
            	c2.anchor = GridBagConstraints.WEST;
            	container.add(postionLabel, c2);
            			            	
            	// The quantity spinner starts at the row's integer quantity and is limited to the
            	// range -10000 to 10000, in steps of 1.
            	final WebSpinner qty = ComponentFactory.getIntSpinner(row.getQuantity().intValue(),-10000,10000,1,0);
            	
            	c2.gridx = 2;
            	c2.gridy = rowNum;
            	container.add(Box.createHorizontalStrut(10), c2);
            	
            	c2.gridx = 3;
            	c2.gridy = rowNum;
            	container.add(qty, c2);
            	c2.gridx = 4;
            	c2.gridy = rowNum;
            	container.add(Box.createHorizontalStrut(10), c2);
            		
        	    final WebLabel totalCostLabel = ComponentFactory.getSimpleLabel(Util.ddDouble(Util.round(row.getCost(), 2)));
            	c2.gridx = 5;
            	c2.gridy = rowNum;
            	c2.anchor = GridBagConstraints.CENTER;
            	container.add(totalCostLabel, c2);
            	

        		GroupModifyComponents groupModifyComponents = new GroupModifyComponents();
        		groupModifyComponents.setQty(qty);
                groupModifyComponents.setTotalCost(totalCostLabel);
                groupModifyComponents.setStockPosition(row.getStockPosition());
        		// The map is keyed by symbol, so two rows whose symbols are both null would share
        		// one key; the label above shows an empty name in that case.
        		symbolMap.put(row.getSymbol(),groupModifyComponents);
        		c2.gridx = 6;
            	c2.gridy = rowNum;
            	container.add(Box.createHorizontalStrut(10), c2);
            	
            	// The average price is the cost divided by the quantity, with its sign flipped
            	// when the quantity is negative. For example, cost 1500 and quantity 10 give 150,
            	// while cost -1500 and quantity -10 give 150, which flips to -150.
            	Double costPerShare = getActualValue((row.getCost()/row.getQuantity()),row.getQuantity());
            	getActualValue((row.getCost()/row.getQuantity()),row.getQuantity());
            	// For options, the price shown is per unit, one hundredth of the per-contract
            	// figure. For example, cost 500 for 2 contracts gives 250, which is shown as 2.50.
            	if(Util.isOption(row.getSymbol())){
            		costPerShare = costPerShare / 100.00;
            	}
            	// The price is rounded to two decimals and steps by 0.01, within the range
            	// -1000000 to 1000000.
            	final WebSpinner costPerShareSpinner = ComponentFactory.getDoubleSpinner(Util.round(costPerShare, 2), -1000000, 1000000, .01,0);
            	c2.gridx = 7;
            	c2.gridy = rowNum;
            	container.add(costPerShareSpinner, c2);
            	
            	// Recomputes the total as quantity times price, times 100 for options, and flips
            	// the sign when the quantity is negative. For example, quantity -3 at price 10
            	// gives -30, which flips to 30. Quantity 2 of an option priced 2.50 gives 2 × 250
            	// = 500.
            	qty.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						Double qty2 = new Double(((Integer) qty.getValue()).intValue());
						Double totalCost = 0.00;
						if(Util.isOption(row.getSymbol())){
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue() * 100.00);
						}else{
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue());
						}
						
						totalCostLabel.setText(Util.ddDouble(Util.round(getActualValue(totalCost,qty2), 2)));
					}
        		});
            	
            	// Runs the same recomputation when the price changes, so the total label always
            	// reflects both spinners.
            	costPerShareSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						Double qty2 = new Double(((Integer) qty.getValue()).intValue());
						Double totalCost = 0.00;
						if(Util.isOption(row.getSymbol())){
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue()* 100.00);
						}else{
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue());
						}
						totalCostLabel.setText(Util.ddDouble(Util.round(getActualValue(totalCost,qty2), 2)));
					}
        		});
            	// Only rows that were added advance the grid row, so skipped rows leave no gaps.
            	rowNum = rowNum + 1;
        	}
        }
        // The two empty transparent panels and the strut add vertical space between the last
        // symbol row and the footer.
        WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
        WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		spc2.add(ComponentFactory.getTHLabel(""));
		spc1.add(ComponentFactory.getTHLabel(""));
		c2.gridx = 1;
		c2.gridy = rowNum;
        container.add(spc1, c2);
        rowNum = rowNum + 1;
        c2.gridx = 1;
    	c2.gridy = rowNum;
        container.add(spc2, c2);
        rowNum = rowNum + 1;
        c2.gridx = 1;
    	c2.gridy = rowNum;
    	rowNum = rowNum + 1;
    	container.add(Box.createVerticalStrut(10), c2);
		WebButton cancel=new WebButton(DefaultStyles.cancelbutton,"Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();
			}
		});
		c2.gridx = 5;
    	c2.gridy = rowNum;
    	c2.anchor = GridBagConstraints.EAST;
		final WebButton ok = new WebButton(DefaultStyles.acceptbutton,"Create");
		c2.gridx = 7;
    	c2.gridy = rowNum;
    	c2.anchor = GridBagConstraints.WEST;
		// Validates the name first, then every row's quantity, and calls createGroup only when
		// nothing failed. When it succeeds the dialog is disposed; on an error it stays open for
		// correction.
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(!StringUtils.isEmpty(portfolioGroupName.getText())){
					Map<String, GroupModifyRow> symbolValueMap = new HashMap<String, GroupModifyRow>();
					boolean isError = false;
					if(!StringUtils.isEmpty(portfolioGroupName.getText())){
						for (Map.Entry<String, Object> entry : symbolMap.entrySet()) {
							GroupModifyComponents groupModifyComponents = (GroupModifyComponents) entry.getValue();
							// The spinner holds an Integer, which is widened to a Double for the
							// comparison and for the GroupModifyRow.
							Double value = new Double(((Integer) groupModifyComponents.getQty().getValue()).intValue());
							// Only a quantity of exactly zero is rejected; negative quantities
							// pass. HashMap order is unspecified, so which zero row is found first
							// can vary. The loop stops at the first one and the partly built map
							// is discarded.
							if(value == 0.00){
								isError = true;
								NotificationManager.showNotification(ok, "Please enter quantity > 0.",NotificationIcon.error.getIcon(),NotificationOption.yes);
								break;
							}else{
								GroupModifyRow groupModifyRow = new GroupModifyRow();
								groupModifyRow.setQty(value);
								// The total is read back from the label text, so the commas added
								// by formatting are stripped before parsing. The stored total is
								// therefore the rounded two-decimal figure that is displayed.
								groupModifyRow.setTotalCost(Double.valueOf(groupModifyComponents.getTotalCost().getText().replaceAll(",", "")));
								groupModifyRow.setPosition(groupModifyComponents.getStockPosition());
								symbolValueMap.put(entry.getKey(),groupModifyRow);
							}
						}
					}else{
						isError = true;
						NotificationManager.showNotification(ok, "Please enter group name.",NotificationIcon.error.getIcon(),NotificationOption.yes);
					}
					if(!isError){
						iPortfolioGroupEvent.createGroup(portfolioGroupName.getText(),symbolValueMap);
						popOver.dispose();
					}
				}else{
					NotificationManager.showNotification(ok, "Please enter group name.",NotificationIcon.error.getIcon(),NotificationOption.yes);
				}
			}
		});
		
		// Pressing Enter in the name field clicks Create, so the keyboard path goes through the
		// same validation.
		portfolioGroupName.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					ok.doClick();
				}
			}
		});
        
        // The footer holds a separator above a right-aligned row with Cancel followed by Create.
        WebPanel footerPanel = ComponentFactory.getWebPanel();
		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
        
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		
		footerPanel.add(footerCompPanel);
		
		containerPanel.add(footerPanel,BorderLayout.SOUTH);
        popOver.add(containerPanel);
		return popOver;
	}
	
	// Negates the value when the quantity is negative.
	private Double getActualValue(Double totalCost,double quantity){
		// Only the sign of the quantity matters here; a quantity of zero leaves the value
		// unchanged.
		double multiplier = 1;
		if(quantity < 0){
			multiplier = -1;
		}
		return totalCost * multiplier;
	}
	
	/**
	 * Builds the "Modify Group" dialog for an existing group. The name field is prefilled from the
	 * group, the rows come from updateRows, each row has a remove button, and Save passes the
	 * edited rows to updateGroup. This builder does not dispose of a dialog already held in the
	 * field before replacing it.
	 */
	public WebPopOver getExistingGroupActionPanel(Window parent,GroupPortfolioPositions groupPortfolioPositions){
		popOver = new WebPopOver(parent);
		popOver = new WebPopOver(parent);
		popOver.setPadding(15);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		containerHeader.add(ComponentFactory.getTHLabel("Modify Group"));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
        
		containerPanel.add(containerHeader,BorderLayout.NORTH);
		
		WebPanel container = ComponentFactory.getWebPanel();
        container.setLayout(new GridBagLayout());
        
        containerPanel.add(container,BorderLayout.CENTER);
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 1;
        c2.gridy = 1;
        WebLabel label = ComponentFactory.getTHLabel("Name");
        container.add(label, c2);
        
        final WebTextField portfolioGroupName = new WebTextField();
        portfolioGroupName.setPreferredSize(335, 30);
        c2.anchor = GridBagConstraints.WEST;
        c2.gridwidth = 6;
        // When no group is given, the name stays empty. That empty string is passed to updateRows,
        // and the name field starts blank.
        String seletedGroup = "";
        if(groupPortfolioPositions!=null){
        	seletedGroup = groupPortfolioPositions.getGroupName();
        	portfolioGroupName.setText(seletedGroup);
        }
        c2.gridx = 3;
        c2.gridy = 1;
        container.add(portfolioGroupName, c2);
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridwidth = 1;
        c2.gridx = 3;
        c2.gridy = 2;
        container.add(Box.createVerticalStrut(10), c2);
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 1;
        c2.gridy = 3;
        WebLabel symLabel = ComponentFactory.getTHLabel("Symbol");
        container.add(symLabel, c2);
        c2.gridx = 3;
        c2.gridy = 3;
        WebLabel qtyLabel = ComponentFactory.getTHLabel("Qty");
        container.add(qtyLabel, c2);
        c2.gridx = 5;
        c2.gridy = 3;
        WebLabel totalExpLabel = ComponentFactory.getTHLabel("Total Cost");
        container.add(totalExpLabel, c2);
        c2.gridx = 7;
        c2.gridy = 3;
        WebLabel costPerShareLabel = ComponentFactory.getTHLabel("Avg. Price");
        container.add(costPerShareLabel, c2);
        c2.gridx = 9;
        c2.gridy = 3;
        container.add(ComponentFactory.getTHLabel("Actions"), c2);
        c2.gridx = 3;
        c2.gridy = 4;
        container.add(Box.createVerticalStrut(10), c2);
		
        // Symbol rows start at grid row 6, leaving row 5 empty beneath the headers.
        int rowNum = 6;
        final Map<String, Object> symbolMap = updateRows(container,seletedGroup,new HashMap<String, Object>(),rowNum,c2,groupPortfolioPositions);
        // The map starts empty, so its size equals the number of rows updateRows added, and this
        // puts the spacers just below the last row.
        rowNum = rowNum + symbolMap.size();
        WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
        WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		c2.gridx = 1;
		c2.gridy = rowNum;
        container.add(spc1, c2);
        rowNum = rowNum + 1;
        c2.gridx = 1;
    	c2.gridy = rowNum;
        container.add(spc2, c2);
        rowNum = rowNum + 1;
        c2.gridx = 1;
    	c2.gridy = rowNum;
    	rowNum = rowNum + 1;
		WebButton cancel=new WebButton(DefaultStyles.cancelbutton,"Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();
			}
		});
		c2.gridx = 5;
    	c2.gridy = rowNum;
    	c2.anchor = GridBagConstraints.EAST;
		WebButton ok = new WebButton(DefaultStyles.acceptbutton,"Save");
		c2.gridx = 7;
    	c2.gridy = rowNum;
    	c2.anchor = GridBagConstraints.WEST;
		// Save reads symbolMap as it stands when clicked, so rows removed with their remove button
		// are left out of the update. It gives the same message as Create when a quantity is zero.
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Map<String, GroupModifyRow> symbolValueMap = new HashMap<String, GroupModifyRow>();
				boolean isError = false;
				for (Map.Entry<String, Object> entry : symbolMap.entrySet()) {
					GroupModifyComponents groupModifyComponents = (GroupModifyComponents) entry.getValue();
					Double value = new Double(((Integer) groupModifyComponents.getQty().getValue()).intValue());
					if(value == 0.00){
						isError = true;
						NotificationManager.showNotification(ok, "Please enter quantity > 0.",NotificationIcon.error.getIcon(),NotificationOption.yes);
						break;
					}else{
						GroupModifyRow groupModifyRow = new GroupModifyRow();
						groupModifyRow.setQty(value);
						groupModifyRow.setPosition(groupModifyComponents.getStockPosition());
						groupModifyRow.setTotalCost(Double.valueOf(groupModifyComponents.getTotalCost().getText().replaceAll(",", "")));
						symbolValueMap.put(entry.getKey(),groupModifyRow);
					}
				}
				if(!isError){
					// The typed name is written into the group object itself before that object is
					// handed to updateGroup. This happens without any check that the name is not
					// empty.
					groupPortfolioPositions.setGroupName(portfolioGroupName.getText());
					iPortfolioGroupEvent.updateGroup(groupPortfolioPositions,symbolValueMap);
					popOver.dispose();
				}
			}
		});
		
		 WebPanel footerPanel = ComponentFactory.getWebPanel();
			footerPanel.setLayout(new VerticalFlowLayout());
			footerPanel.add(Box.createVerticalStrut(5));
			footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
			footerPanel.add(Box.createVerticalStrut(5), c2);
	        
			WebPanel footerCompPanel = ComponentFactory.getWebPanel();
			footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			footerCompPanel.add(cancel);
			footerCompPanel.add(ok);
			
			footerPanel.add(footerCompPanel);
			
			containerPanel.add(footerPanel,BorderLayout.SOUTH);
			
        popOver.add(containerPanel);
		return popOver;
	}
	
	/**
	 * Appends one editable row per eligible position, starting at grid row rowNum, into the
	 * symbolMap passed in, and returns that same map. Each row's components are collected so its
	 * remove button can act on them together. A later row with a symbol already in the map is
	 * skipped.
	 */
	public Map<String, Object> updateRows(final WebPanel container,String seletedGroup,final Map<String, Object> symbolMap,int rowNum,GridBagConstraints c2,final GroupPortfolioPositions groupPortfolioPositions){
		// Only the loop's own rowNum advances; iniRowNum keeps the starting value.
		int iniRowNum = rowNum;
		for (Object rowObj : iPortfolioGroupEvent.getPortfolioGroupTHModel().getData()) {
        	final PortfolioGroupRow row = (PortfolioGroupRow) rowObj;
        	// Besides the filter used by the create dialog, a row with no parent available is
        	// included only if its position id is not already in the group's position id list. A
        	// row with a parent available always passes this part of the test.
        	if(row.isSelected() && !row.isGroup() && !symbolMap.containsKey(row.getSymbol()) && (row.isParentAvailable() || !row.isParentAvailable() && !groupPortfolioPositions.getPositionIdList().contains(row.getStockPosition().getPosition().getId()))){
        		// Collects every component placed on this row, including the remove button, so
        		// that button can take them all off the panel together.
        		final List<Component> rowComponents = new ArrayList<Component>();
        		final WebLabel postionLabel = new WebLabel(DefaultStyles.filtertitle.at(popOver),Util.getContractName(row.getSymbol()==null?"":row.getSymbol()),SwingConstants.CENTER);
            	c2.gridx = 1;
            	c2.gridy = rowNum;
            	c2.anchor = GridBagConstraints.WEST;
            	container.add(postionLabel, c2);
            	rowComponents.add(postionLabel);
            	
            	// The spinners and total-label listeners behave the same as in the create dialog,
            	// except that the price spinner here steps by 1 instead of 0.01.
            	final WebSpinner qty = ComponentFactory.getIntSpinner(row.getQuantity().intValue(),-10000,10000,1,0);
            	c2.gridx = 2;
            	c2.gridy = rowNum;
            	c2.anchor = GridBagConstraints.CENTER;
            	Component sp1 = Box.createHorizontalStrut(10);
            	container.add(sp1, c2);
            	rowComponents.add(sp1);
            	c2.gridx = 3;
            	c2.gridy = rowNum;
            	container.add(qty, c2);
            	rowComponents.add(qty);
            	c2.gridx = 4;
            	c2.gridy = rowNum;
            	Component sp2 = Box.createHorizontalStrut(10);
            	container.add(sp2, c2);
            	rowComponents.add(sp2);
            
            	final WebLabel totalCostLabel = ComponentFactory.getSimpleLabel(Util.ddDouble(Util.round(row.getCost(), 2)));
            	c2.gridx = 5;
            	c2.gridy = rowNum;
            	container.add(totalCostLabel, c2);
            	rowComponents.add(totalCostLabel);
            	GroupModifyComponents groupModifyComponents = new GroupModifyComponents();
                groupModifyComponents.setQty(qty);
                groupModifyComponents.setTotalCost(totalCostLabel);
                groupModifyComponents.setStockPosition(row.getStockPosition());
        		// The symbol is recorded before the rest of the row is built, so Save sees this
        		// row even if it is never edited.
        		symbolMap.put(row.getSymbol(),groupModifyComponents);
        		c2.gridx = 6;
            	c2.gridy = rowNum;
            	Component sp3 = Box.createHorizontalStrut(10);
            	container.add(sp3, c2);
            	rowComponents.add(sp3);
            	Double costPerShare = getActualValue((row.getCost()/row.getQuantity()),row.getQuantity());
            	getActualValue((row.getCost()/row.getQuantity()),row.getQuantity());
            	if(Util.isOption(row.getSymbol())){
            		costPerShare = costPerShare / 100.00;
            	}
            	final WebSpinner costPerShareSpinner = ComponentFactory.getDoubleSpinner(Util.round(costPerShare, 2), -1000000, 1000000, 1,0);
            	c2.gridx = 7;
            	c2.gridy = rowNum;
            	container.add(costPerShareSpinner, c2);
            	rowComponents.add(costPerShareSpinner);
            	// Like the create dialog, this recomputes the total from quantity times price,
            	// times 100 for options, with the sign flipped for a negative quantity.
            	qty.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						Double qty2 = new Double(((Integer) qty.getValue()).intValue());
						Double totalCost = 0.00;
						if(Util.isOption(row.getSymbol())){
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue() * 100.00);
						}else{
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue());
						}
						
						totalCostLabel.setText(Util.ddDouble(Util.round(getActualValue(totalCost,qty2), 2)));
					}
        		});
            	
            	costPerShareSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						Double qty2 = new Double(((Integer) qty.getValue()).intValue());
						Double totalCost = 0.00;
						if(Util.isOption(row.getSymbol())){
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue()* 100.00);
						}else{
							totalCost = qty2 * ((Double) costPerShareSpinner.getValue());
						}
						totalCostLabel.setText(Util.ddDouble(Util.round(getActualValue(totalCost,qty2), 2)));
					}
        		});
            	c2.gridx = 9;
            	c2.gridy = rowNum;
            	// The icon is loaded from the classpath under a folder named by the current theme,
            	// so every theme needs this image at that path.
            	ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
        	    WebButton cancel = new WebButton(DefaultStyles.header_panelbutton);
        	    cancel.setIcon(icon);
        	    rowComponents.add(cancel);
        	    // Takes the row's components off the panel and drops its symbol from the shared
        	    // map, so Save no longer includes it. The repaint refreshes the display. The grid
        	    // rows below are not renumbered, so the gap they leave stays in place.
        	    cancel.addActionListener(new ActionListener() {
        			@Override
        			public void actionPerformed(ActionEvent e) {
        				container.remove(rowComponents);
        				symbolMap.remove(row.getSymbol());
        				container.repaint();
        			}
        		});
        		container.add(cancel, c2);
        		rowNum = rowNum + 1;
        	}
        }
		// Returns the same map it was given, now holding any rows it added, so callers can pass in
		// a filled map to append more rows.
		return symbolMap;
	}
	
	/**
	 * Builds a small dialog for choosing one group name to delete. It creates a new dialog without
	 * disposing of the one the field held before.
	 */
	public WebPopOver deleteGroupActionPanel(Window parent,List<String> groupNameList){

		popOver = new WebPopOver(parent);
		popOver.setPadding(15);

		// The 3×2 grid fills row by row: the label and the combo box, then two spacers, then
		// Delete and Cancel.
		WebPanel container = new WebPanel(StyleId.panelTransparent,new GridLayout(3, 2, 1, 4));
        WebLabel label = new WebLabel(DefaultStyles.filtertitle.at(popOver),Util.languageUtil.getString("Portfolio Group "),SwingConstants.CENTER);
        container.add(label);
        final WebComboBox portfolioGroupName = new WebComboBox(groupNameList);
        container.add(portfolioGroupName);
        WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
        WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		container.add(spc1);
		container.add(spc2);
		WebButton cancel=new WebButton(DefaultStyles.cancelbutton,"Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();
			}
		});
		WebButton ok=new WebButton(DefaultStyles.acceptbutton,"Delete");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected item is passed on as a String. With an empty list there is no
				// selection, and null is passed instead.
				iPortfolioGroupEvent.deleteGroup((String)portfolioGroupName.getSelectedItem());
				popOver.dispose();
			}
		});
        container.add(ok);
        container.add(cancel);
        
        popOver.add(container);
		return popOver;
	}
	
	/**
	 * Disposes of whichever dialog the field holds. The reference is kept rather than cleared, so
	 * a later call disposes of that same dialog again.
	 */
	public void disposePanel(){
		if(popOver!=null){
			popOver.dispose();
		}
	}
}
