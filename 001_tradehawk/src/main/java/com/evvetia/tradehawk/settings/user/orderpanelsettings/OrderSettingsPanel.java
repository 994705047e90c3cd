/*
 * Lets the user choose which order columns are shown by moving them between two lists: the left
 * list holds master columns that are not selected and the right list holds the selected ones. Both
 * list models are filled once from the shared user settings when the panel is built. After every
 * press of either move button, the right list is sorted by order and saved as the selected
 * columns, and the left list is saved as the remaining columns. A message is then posted through
 * the dispatcher. Columns matched by the mandatory-column check cannot be moved back to the left.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.plaf.ComponentUI;

public class OrderSettingsPanel extends WebPanel
{
	private static final long serialVersionUID = -861645057157525501L;
	//==============================================
	DefaultListModel<THColumnInfo> leftModel = new DefaultListModel<THColumnInfo>();
	DefaultListModel<THColumnInfo> rightModel = new DefaultListModel<THColumnInfo>();
	/**
	 * Sorts columns by their order value, smallest first; used before saving the selected columns.
	 */
	public static final Comparator<THColumnInfo> ASENDING_COMPARATOR = Comparator.comparingInt(THColumnInfo::getOrder);
	
	/**
	 * Created in getCenterPanel before the column panels that configure them, so those panels must
	 * be built after it fills the models.
	 */
	WebList leftList, rightList;
	//======================================================
	//CONSTRUCTOR
	//======================================================
	public OrderSettingsPanel()
	{
		init();
	}
	//===============================================
	private void init()
	{
		this.setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        this.add(getCenterPanel(),BorderLayout.CENTER);
		
	}
	//==============================================
	private WebPanel getCenterPanel() 
	{ 
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));
		
		// Selected columns are loaded in the order the settings list returns them; they are not
		// sorted here.
		for(THColumnInfo val : Util.userSettings.getOrderSettings().getSelectedOrderColumns())
		{
			rightModel.addElement(val);
		}
		rightList = new WebList(rightModel);
		
		// A master column goes to the left list only if no selected column has the same name; for
		// example, masters A, B and C with B selected leave A and C on the left. Matching here is
		// by name, while the handlers below compare ids.
		for(THColumnInfo val : Util.userSettings.getOrderSettings().getMasterOrdColumns())
     	{
     		boolean isFound = false;
     		for(THColumnInfo selVal : Util.userSettings.getOrderSettings().getSelectedOrderColumns())
     		{
     			if(selVal.getName().equals(val.getName()))
     			{
     				isFound = true;
     			}
     		}
     		if(isFound == false)
     		{
     			leftModel.addElement(val);
     		}
     	}
		leftList = new WebList(leftModel);
		
 		// The column list, the buttons and the selected list are laid out left to right, separated
 		// by struts.
 		sp.add(Box.createVerticalStrut(50));
 		sp.add(getLeftOrderColumnPanel());
 		sp.add(Box.createVerticalStrut(50));
 		sp.add(getActionButtonsPanel());
 		sp.add(Box.createVerticalStrut(50));
 		sp.add(getRightOrderColumnPanel());
 		sp.add(ComponentFactory.getWebPanel());
		return sp; 
	} 
	//==========================================
	private WebPanel getLeftOrderColumnPanel() 
	{ 
		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout() );
 		GridBagConstraints c = new GridBagConstraints();
 		c.fill = GridBagConstraints.HORIZONTAL;
 		c.anchor = GridBagConstraints.WEST;
 		// Shows seven rows before scrolling, at a preferred width of 200.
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
	//========================================================
	private WebPanel getRightOrderColumnPanel() 
	{ 
		WebPanel p = ComponentFactory.getWebPanel();
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout() );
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
 		
 		rightList.setCellRenderer(new DefaultListCellRenderer() {
 			@Override
 			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
 					boolean cellHasFocus) {
 				// DefaultListCellRenderer returns itself, so the setText and setBackground calls
 				// below change the component that is returned.
 				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
 				if(value instanceof THColumnInfo)
  				{
 					THColumnInfo column = (THColumnInfo) value;
  					// Shows the column name instead of the object's toString.
  					setText(column.getName());
 					
 					// mandatory columns are highlighted
 					if(notInMandatoryColumns(column))
 					{
 						setBackground(ComponentFactory.colorGreen);
 					}			
  				}
  				else
  				{
  					// Fallback text for any value that is not a column.
  					this.setText("whodat?");
  				}
				return c;
 			}
 		});
 		pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, rightList), c);
 		p.add(pane);
 		return p; 
	} 
	//==========================================
	private WebPanel getActionButtonsPanel() 
	{ 
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout() );
 		GridBagConstraints c = new GridBagConstraints();
 		c.fill = GridBagConstraints.HORIZONTAL;
 		c.anchor = GridBagConstraints.WEST;
 		WebButton rightButton = new WebButton("   >>   ");
 		
 		ActionListener rightActionListener = new ActionListener() 
 		{
 			  public void actionPerformed(ActionEvent e) 
 			  {
 				  List<THColumnInfo> selectedList = new ArrayList<>();
 				  // With nothing selected, selectedList stays empty, yet the settings are still
 				  // rewritten and the message is still sent.
 				  if(leftList.getSelectedValuesList().size() > 0)
 				  {
 					 selectedList =leftList.getSelectedValuesList();
 					 for(THColumnInfo option : selectedList )
 					 {
 						// Each chosen column is appended to the end of the right model.
 						rightModel.addElement(option);
	 					leftModel.removeElement(option);
 					 }
 				  }
 				  List<THColumnInfo> selectOrderColumns = new ArrayList<THColumnInfo>();
 				  for(int i = 0; i < rightModel.getSize(); i++)
 				  {
 					  selectOrderColumns.add(rightModel.getElementAt(i));
 				  }
 				// newly added columns are appended after the previously selected ones
 				int selectedLength = Util.userSettings.getOrderSettings().getSelectedOrderColumns().size();
 				// Each newly moved column gets the next order in turn; for example, with four
 				// columns already selected, moving two assigns them orders 4 and 5. Columns are
 				// matched to the right model by id.
 				for(int i = 0; i < selectedList.size(); i++)
 				{
 					THColumnInfo addedColumnInfo = selectedList.get(i);
 					for(THColumnInfo thColumnInfo : selectOrderColumns)
 					{
 						if(addedColumnInfo.getId() == thColumnInfo.getId())
 						{
 							thColumnInfo.setOrder(selectedLength++);
 							break;
 						}
 					}
 				}
 				  
 				 // Sorting by order places the new columns after the earlier ones, whatever their
 				 // position in the model.
 				 Collections.sort(selectOrderColumns, ASENDING_COMPARATOR);
 				 Util.userSettings.getOrderSettings().setSelectedOrderColumns(selectOrderColumns);
 				 
 				 List<THColumnInfo> orderColumns = new ArrayList<THColumnInfo>();
				  for(int i = 0; i < leftModel.getSize(); i++)
				  {
					  orderColumns.add(leftModel.getElementAt(i));
				  }
				  
				  // The left model, in its current order, becomes the stored list of unselected
				  // columns.
				  Util.userSettings.getOrderSettings().setOrderColumns(orderColumns);
				  
				  // Posted with no payload, so listeners have to read the new columns from the
				  // settings.
				  Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_COLUMN_ADD, null);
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
 		ActionListener leftActionListener = new ActionListener() 
 		{
 			  public void actionPerformed(ActionEvent e) 
 			  {
 				  // A sorted set, so gaps are closed starting from the highest removed order.
 				  TreeSet<Integer> removedOrderCols = new TreeSet<>();
	 			 if(rightList.getSelectedValuesList().size() > 0)
				 {
					 List<THColumnInfo> selectedList =rightList.getSelectedValuesList();
					 boolean isMandatorySelected = false;
					 for(THColumnInfo option : selectedList )
					 {
						 // The helper returns true for mandatory columns, so only non-mandatory
						 // columns move back. Their old orders are recorded so the gaps can be
						 // closed.
						 if(!notInMandatoryColumns(option))
						 {
							 leftModel.addElement(option);
							 rightModel.removeElement(option);
							 removedOrderCols.add(option.getOrder());
						 }
						 else
							 isMandatorySelected = true;
					 }
					 
					 // One notification is shown for the whole press if any chosen column was
					 // mandatory; the other chosen columns are still moved.
					 if(isMandatorySelected)
					 {
						 NotificationManager.showNotification("These column(s) can not be move", NotificationIcon.error.getIcon());
					 }
				 }
	 			 List<THColumnInfo> selectedOrdersColumns = new ArrayList<THColumnInfo>();
				  for(int i = 0; i < rightModel.getSize(); i++)
				  {
					  selectedOrdersColumns.add(rightModel.getElementAt(i));
				  }
				  
				  // Sorting before the shift is enough, because lowering every order above a
				  // removed value keeps their relative order.
				  Collections.sort(selectedOrdersColumns, ASENDING_COMPARATOR);
				  
				  // close the gaps left by the removed columns
				  for (int r : removedOrderCols.descendingSet()) 
				  { 
					  // Descending order matters: with orders 0 to 4 and orders 1 and 3 removed,
					  // handling 3 first turns 4 into 3. Handling 1 next turns 2 and 3 into 1 and
					  // 2, which gives 0, 1, 2. Handling 1 first would leave the former 4 at 3 and
					  // a gap at 2.
					  for(int i = 0; i < selectedOrdersColumns.size(); i++)
					  {
						  THColumnInfo thColumnInfo = selectedOrdersColumns.get(i);
						  if(r < thColumnInfo.getOrder())
						  {
							  thColumnInfo.setOrder(thColumnInfo.getOrder()-1);
						  }
					  }
				  }
				  
				  Util.userSettings.getOrderSettings().setSelectedOrderColumns(selectedOrdersColumns);
				  
				  List<THColumnInfo> orderColumns = new ArrayList<THColumnInfo>();
				  for(int i = 0; i < leftModel.getSize(); i++)
				  {
					  orderColumns.add(leftModel.getElementAt(i));
				  }
				  Util.userSettings.getOrderSettings().setOrderColumns(orderColumns);
				  
				  // Posted even when nothing was moved, as in the add handler.
				  Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_COLUMN_REMOVE, null);
 			  }
 		};
 		
 		leftButton.addActionListener(leftActionListener);
 		
 		
 		pane.add(leftButton, c);
 		p.add(pane,BorderLayout.CENTER);
 		return p; 
	} 
	//=================================================
	private boolean notInMandatoryColumns(THColumnInfo option)
	{
		// Returns true when the column's id matches a mandatory column, and false otherwise,
		// including when the mandatory list is empty.
		for(THColumnInfo mandatory : Util.userSettings.orderSettings.getMandatoryColumns())
		{
			if(mandatory.getId() == option.getId())
			{
				return true;
			}
		}
		
		return false;
	}
	//==================================================

	//Exposure method
	public ComponentUI getUI_2()
	{
		// Returns the UI delegate through the superclass getter.
		return super.getUI();
	}
}
