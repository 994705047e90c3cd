/*
 * Builds a Swing panel where a trader manages named option-grid column layouts. On construction it
 * fetches the trader's saved layouts from THAPI and lists their names. It caches each response in
 * layoutMap by name and registers each parsed column set with
 * Util.userSettings.optionGridSettings. Clicking a name fetches that layout again by name, parses
 * its JSON column array and loads it into the column settings panel; the text field holds the name
 * that Save and Delete act on. Save merges the chosen columns into the full column list,
 * serializes them with Gson, sends them to THAPI and updates the cache, the list and the settings.
 * The Create pop-over only adds a name to the list and fills the field, so nothing reaches the
 * server until Save.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.list.WebList;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.NotificationOption;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.GridLayoutModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

public class OptionGridLayoutSettingsPanel extends WebPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned only near the end of getLayoutPanel, after the button listeners that use it are
	 * created; those listeners read it when they fire, by which point it is set.
	 */
	WebList layoutList;
	/**
	 * Raw map from layout name to GridLayoutResponse, filled from the server at startup and on
	 * each successful save; Save and Delete look up a record's id here.
	 */
	HashMap layoutMap = new HashMap();
	/**
	 * Created in getLayoutPanel with the same name field this panel uses, so both panels work on
	 * one layout name.
	 */
	OptionGridLayoutColumnSettingsPanel optionGridLayoutColumnSettingsPanel = null;

	public OptionGridLayoutSettingsPanel() {
		init();		
	}
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel top = new WebPanel(DefaultStyles.headerpanel);
		WebPanel center = new WebPanel(DefaultStyles.headerpanel);
		center.add(getCenterPanel());
		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);		
	}
	
	/**
	 * The struts and the trailing empty panel only add spacing around the layout panel in the
	 * horizontal flow.
	 */
	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));
		sp.add(Box.createVerticalStrut(50));
		sp.add(getLayoutPanel());
		sp.add(Box.createVerticalStrut(50));		
		sp.add(Box.createVerticalStrut(50));
		sp.add(ComponentFactory.getWebPanel());
		return sp;
	}
	/**
	 * Builds the name field, the three buttons, the list and the column panel in one
	 * GridBagLayout; the listeners defined here share the local list model and name field through
	 * closure.
	 */
	private WebPanel getLayoutPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new VerticalFlowLayout());
		WebStyledLabel label = new WebStyledLabel("Layouts", WebStyledLabel.CENTER);
		label.setStyleId(DefaultStyles.separator);
		sp.add(label);
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.WEST;

		
		final WebTextField layoutEntry = new WebTextField();
		layoutEntry.setColumns(4);
		c.gridx=0;
		c.gridy=0;
		pane.add(layoutEntry,c);
		final WebButton addButton = new WebButton("Save Layout");
		final WebButton deleteButton = new WebButton("Delete Layout");
		final WebButton createButton = new WebButton ("Create Layout");
		optionGridLayoutColumnSettingsPanel = new OptionGridLayoutColumnSettingsPanel(layoutEntry);	
		
		final DefaultListModel<String> model = new DefaultListModel();
				
		// Leaving an empty field resets and disables the column panel's actions; leaving it with
		// any text calls addNewLayerElements and enables them.
		layoutEntry.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {
				if(layoutEntry.getText().length() == 0) {
					optionGridLayoutColumnSettingsPanel.resetColumns();
					optionGridLayoutColumnSettingsPanel.disableActionButtons();
				}
				else {
					optionGridLayoutColumnSettingsPanel.addNewLayerElements();
					optionGridLayoutColumnSettingsPanel.enableActionButtons();
				}
											
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
				
			}
		});
		
		c.gridx=1;
	    c.gridy=0;
		pane.add(addButton,c);
		
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// isEmpty rejects only null or zero-length text, so a name of spaces passes; the
				// untrimmed text is used as the key from here on.
				if (StringUtils.isEmpty(layoutEntry.getText())) {
					JOptionPane.showMessageDialog(null, "Please enter a layout name.");
					return;
				}
				GridLayoutModel gmodel = new GridLayoutModel();
				GridLayoutResponse gridLayoutResponse = null;
				// A cached record with an id passes that id into the request; a name not in
				// layoutMap leaves the id unset.
				gridLayoutResponse =(GridLayoutResponse) layoutMap.get(layoutEntry.getText());
				if(gridLayoutResponse != null && gridLayoutResponse.getId() != null) {
					gmodel.setId(Long.parseLong(gridLayoutResponse.getId()));
				}
				
				String layoutName = layoutEntry.getText();
				gmodel.setLayoutName(layoutName);
				gmodel.setTraderId(Util.userSettings.brokerInfo.getTraderId());
				Gson gson = new GsonBuilder().create();
				 List<THColumnInfo>selectedGridColumns = new ArrayList<THColumnInfo>();
				 // Walks every column in the global list so the saved JSON keeps that list's
				 // order; for example, global [Strike, Bid, Ask] with only Ask chosen gives Strike
				 // forced visible, Bid copied unchanged, and a visible copy of the chosen Ask that
				 // keeps the global Ask order value.
				 for(THColumnInfo val:Util.userSettings.optionGridSettings.getColumnList()) {
					 boolean isFound = false;
					 // Each right-model entry whose name matches adds its own copy, so two chosen
					 // entries with one name would both be saved.
					 for (int i = 0; i < optionGridLayoutColumnSettingsPanel.getRightModel().getSize(); i++) {
						if(val.getName().equals(optionGridLayoutColumnSettingsPanel.getRightModel().getElementAt(i).getName())) {
							THColumnInfo thColumnInfo = new THColumnInfo(optionGridLayoutColumnSettingsPanel.getRightModel().getElementAt(i));
							 thColumnInfo.setIsVisible(true);
							 thColumnInfo.setOrder(val.getOrder());
							 selectedGridColumns.add(thColumnInfo);
							 isFound = true;
						}					
	                }
					 if(!isFound) {
						 THColumnInfo thColumnInfo = new THColumnInfo(val);
						 // Strike is kept visible even when it was not chosen.
						 if("Strike".equals(thColumnInfo.getName())) {
									thColumnInfo.setIsVisible(true);
						 }
						 selectedGridColumns.add(thColumnInfo);
					 }
				}				
				
				// Written with a plain Gson, but convertToTHColumn reads it back with
				// excludeFieldsWithoutExposeAnnotation, so only @Expose fields survive a reload.
				String json = gson.toJson(selectedGridColumns);
				gmodel.setLayoutdata(json);
				int id = THAPI.createGridLayout(gmodel);
				// Only a positive returned id counts as success; zero or a negative value takes
				// the failure branch.
				if(id >  0) {
					gmodel.setId(new Long(id));
					gridLayoutResponse = new GridLayoutResponse();
					gridLayoutResponse.setId(String.valueOf(id));
					gridLayoutResponse.setLayoutName(layoutName);
					gridLayoutResponse.setTraderId(String.valueOf(gmodel.getTraderId()));
					gridLayoutResponse.setLayout(json);
					// Replaces any earlier cached record for the same name, so later saves or
					// deletes use the newest id and JSON.
					layoutMap.put(layoutName, gridLayoutResponse);
					optionGridLayoutColumnSettingsPanel.disableActionButtons();
					optionGridLayoutColumnSettingsPanel.resetColumns();
				 	if ((!StringUtils.isEmpty(layoutEntry.getText())) && layoutMap.get(layoutName) != null) {
						// contains stops a second entry when an existing layout is saved again.
						if (!model.contains(layoutEntry.getText())) {
							model.addElement(layoutEntry.getText());
						}
						optionGridLayoutColumnSettingsPanel.resetColumns();
					 }
					 Util.userSettings.optionGridSettings.addLayer(layoutName,selectedGridColumns);
					 // Other listeners are told of the change only when the saved name equals the
					 // value getGridLayout returns.
					 if(layoutName.equals(Util.userSettings.optionGridSettings.getGridLayout())) {
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_LAYOUT_UPDATED, layoutName);
					 }
					 layoutList.clearSelection();
					 layoutEntry.clear();
					 NotificationManager.showNotification(null, layoutName + " Option grid layout saved successfully.");
				}
				else {
					JOptionPane.showMessageDialog(null,"Option grid settings not saved.");
					optionGridLayoutColumnSettingsPanel.disableActionButtons();
					optionGridLayoutColumnSettingsPanel.resetColumns();
					layoutList.clearSelection();
					layoutEntry.clear();
					if(layoutName != null) {
						model.removeElement(layoutName);
					}
				}
			}
		});
		c.gridx=1;
	    c.gridy=1;
		pane.add(deleteButton,c);
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike Save, this trims the name before using it as the key.
				String layoutName = layoutEntry.getText().trim();
				GridLayoutResponse layout = null;
				if (StringUtils.isEmpty(layoutName)) {
					JOptionPane.showMessageDialog(null,"Please enter a layout name.");
					return;
				}
				// Any answer other than Yes, including closing the dialog, ends the delete with no
				// change.
				if (layoutName != null && WebOptionPane.showConfirmDialog((Component)e.getSource(), 
						"Are you sure you want delete " + layoutName + " option grid layout?")
						!= JOptionPane.YES_OPTION) {
				    return;
				}				
				if (layoutName != null) {
					// The name leaves the list before the cache lookup, so a name added by Create
					// but never saved also disappears here.
					model.removeElement(layoutName);
				}
				layout =(GridLayoutResponse) layoutMap.get(layoutName);
				if(layout != null) {
					// The cached id string is parsed as an Integer, so an id that is not a valid
					// int throws here.
					THAPI.deleteGridLayout(new Integer(layout.getId()));
					layoutEntry.clear();
					Util.userSettings.optionGridSettings.deleteLayer(layoutName);
					optionGridLayoutColumnSettingsPanel.disableActionButtons();
					optionGridLayoutColumnSettingsPanel.resetColumns();
					NotificationManager.showNotification(null,layoutName + " Option grid layout deleted successfully.");
				}
				else {
					optionGridLayoutColumnSettingsPanel.disableActionButtons();
					optionGridLayoutColumnSettingsPanel.resetColumns();
					layoutEntry.clear();
					NotificationManager.showNotification(null,layoutName + "Option grid layout not found for delete.");
				}
				
			}
		});
		
		c.gridx=1;
	    c.gridy=2;
		pane.add(createButton,c);
		createButton.addActionListener(new ActionListener() {
			 @Override
			 public void actionPerformed(ActionEvent e)
			 {
			       // The pop-over is anchored below the button inside the button's window.
			       final WebPopOver popOver = createPopup ( CoreSwingUtils.getNonNullWindowAncestor ( createButton ) );
			       popOver.show ( createButton, PopOverDirection.down );
			 }
			 private WebPopOver createPopup ( final Window parent )
			 {
				 final WebPopOver popOver = new WebPopOver ( parent );
			     popOver.setPadding ( 15 );
			     popOver.setWindowOpaque(true);
			     popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
			     popOver.getRootPane().setOpaque(true);
			     // A 3-by-2 grid: label and text field, two transparent spacers, then Cancel and
			     // Create.
			     WebPanel container = new WebPanel ( DefaultStyles.headerpanel, new GridLayout(3,2,1,4) );
			        
			 	  WebLabel label = ComponentFactory.getSimpleLabel("Option Grid Layout Name");
			        container.add(label);
			        final WebTextField optionGridLayoutTxt = new WebTextField();
			        container.add(optionGridLayoutTxt);
			        WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
			        WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
			        container.add(spc1);
			        container.add(spc2);
			        
			        WebButton cancel = new WebButton(DefaultStyles.cancelbutton,"Cancel");
			        cancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							popOver.dispose();
						}
					});
			        container.add(cancel);
			        String createUpdateStr="Create";
			        WebButton ok =new WebButton(DefaultStyles.acceptbutton,createUpdateStr);
			        
			        
			        ok.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// A non-empty name is appended without a duplicate check, copied into the
						// main field and selected in the list.
						if (!StringUtils.isEmpty(optionGridLayoutTxt.getText())) {
							model.addElement(optionGridLayoutTxt.getText());
							optionGridLayoutColumnSettingsPanel.resetColumns();
							layoutEntry.setText(optionGridLayoutTxt.getText());
							layoutList.setSelectedValue(optionGridLayoutTxt.getText());
							addButton.setEnabled(true);
							deleteButton.setEnabled(true);
							optionGridLayoutColumnSettingsPanel.enableActionButtons();
							popOver.dispose();
						} else {
							NotificationManager.showNotification(ok,"Please enter option grid layout name.",
									NotificationIcon.error.getIcon(), 
									NotificationOption.yes);
						}
						// The pop-over is disposed after both branches, so the empty-name
						// notification appears as the pop-over closes.
						popOver.dispose();
					}
			        });
			        container.add(ok);
			        popOver.add(container);
			        return popOver;
			     }
		});
				
		// Runs once while the panel is built, so Util.userSettings must already hold broker info;
		// a null result just leaves the list empty.
		GridLayoutResponse[] layouts = THAPI.getGridLayoutForTraderId(Util.userSettings.brokerInfo.getTraderId());
		
		if (layouts != null) {
			for (int i=0;i<layouts.length;i++) {
				model.addElement(layouts[i].getLayoutName());
				// If two layouts share a name, both appear in the list but the map keeps only the
				// later record.
				layoutMap.put(layouts[i].getLayoutName(), layouts[i]);
			}
		}		
		// Parses each fetched layout's JSON so the settings know every saved column set before any
		// layout is clicked.
		updateSelectedLayoutSettings(layouts);
		c.gridx=4;
		c.gridy = 0;
		c.gridheight = 4;	
		pane.add(Box.createHorizontalStrut(10), c);
		
		c.gridx=5;
		c.gridy = 0;
		c.gridheight = 4;		
		// The column panel sits in grid column 5 and spans four rows, to the right of a 10-pixel
		// strut in column 4.
		pane.add(optionGridLayoutColumnSettingsPanel,c);
		layoutList = new WebList(model);
		layoutList.setPreferredWidth(200);
		layoutList.setVisibleRowCount(7);
		c.gridx = 0;
	    c.gridy = 1;
	    c.gridheight = 4;
	    c.insets = new Insets(0, 2, 0, 0);
	    c.fill = GridBagConstraints.HORIZONTAL;
		// The list goes under the name field in column 0, spanning the rows beside the buttons.
		pane.add( new WebScrollPane (DefaultStyles.th_scrollpane, layoutList), c);
		MouseListener mouseListener = new MouseAdapter() {	         
	         @Override
	         public void mouseClicked(MouseEvent mouseEvent) {
	            WebList theList = (WebList) mouseEvent.getSource();
	            if (mouseEvent.getClickCount() == 1) {
	               // locationToIndex gives the nearest cell, and -1 only for an empty list; the
	               // name itself is read from the current selection.
	               int index = theList.locationToIndex(mouseEvent.getPoint());
	               if (index >= 0) {
	                  theList.getModel().getElementAt(index);
	                  String rec = (String)layoutList.getSelectedValue();
	                  if(rec == null)
	                	  return;
	                  optionGridLayoutColumnSettingsPanel.enableActionButtons();
                		  layoutEntry.setText((String)layoutList.getSelectedValue());
	                  
	                  GridLayoutModel[] layouts;
	                  try {
		                  // Fetches the layout from the server by name on every click instead of
		                  // using layoutMap.
		                  layouts = THAPI.getGridLayoutForLayoutName(layoutEntry.getText());					
		                  THColumnInfo[] rec1= convertToTHColumn(layouts);
					
		                  if(rec1 != null) {
		            		  List<THColumnInfo> records = new ArrayList<THColumnInfo>();;
		            		  for (THColumnInfo record: rec1) {
		            			  records.add(record);
		            		  }
		                	  // The fetched columns are registered only when getOrgLayout returns
		                	  // a non-null, empty list for this name.
		                	  if(Util.userSettings.optionGridSettings.getOrgLayout(rec) != null && Util.userSettings.optionGridSettings.getOrgLayout(rec).size() == 0)	   
		                		  Util.userSettings.optionGridSettings.addLayer(layoutEntry.getText(),records);
		            		  optionGridLayoutColumnSettingsPanel.updateColumns(rec1);
		            		  optionGridLayoutColumnSettingsPanel.enableActionButtons();		            		
		                  }
		                  else {
		                	  optionGridLayoutColumnSettingsPanel.resetColumns();
		                	  optionGridLayoutColumnSettingsPanel.enableActionButtons();
		                  }
	                  }catch(Exception e) {
	                	  layoutEntry.setText("");
	                  }		                 
	               }
	            }
	         }
	      };
		layoutList.addMouseListener(mouseListener);
		sp.add(pane);
		return sp;
	}
	/**
	 * Copies the model's elements in order into a new list; an empty model gives an empty list.
	 */
	public List<THColumnInfo> getColumns(DefaultListModel<THColumnInfo>model) {
		List<THColumnInfo>selectedGridColumns = new ArrayList<THColumnInfo>();
		 for (int i = 0; i < model.getSize(); i++) {
			 selectedGridColumns.add(model.getElementAt(i));
		}
		 return selectedGridColumns;
	}
	public THColumnInfo[] convertToTHColumn(GridLayoutModel[] layouts) {
		if(layouts == null || layouts.length <= 0 || layouts[0].getLayoutdata() == null)
			return null;
		String layout = layouts[0].getLayoutdata();		
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);  
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		THColumnInfo[] rec = null;
		
	    try
		{			
	    	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	    	 rec = gson.fromJson(layout,THColumnInfo[].class);		    
		} catch (Exception e) {
			Util.handleException(e);
		}
		return rec;
	}
	/**
	 * Registers each layout's parsed columns under its name; a layout whose JSON gives a null
	 * result is skipped.
	 */
	private void updateSelectedLayoutSettings(GridLayoutResponse[] layouts) {
		if (layouts == null)
			return;
		for (GridLayoutResponse layout : layouts) {
			THColumnInfo[] rec =  convertToTHColumn(layout.getLayoutData());
			if(rec != null) {
          		  List<THColumnInfo>records = new ArrayList<THColumnInfo>();;
          		  for (THColumnInfo record: rec) {
          			records.add(record);
          		  } 
          		  Util.userSettings.optionGridSettings.addLayer(layout.getLayoutName(),records);
			}
		} 
	}
	/**
	 * Same parsing as the array overload but takes raw JSON text; a parse failure is passed to
	 * Util.handleException and returns null.
	 */
	public THColumnInfo[] convertToTHColumn(String layout) {		
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);  
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		THColumnInfo[] rec = null;
		
	    try
		{			
	    	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	    	 rec = gson.fromJson(layout,THColumnInfo[].class);		    
		} catch (Exception e) {
			Util.handleException(e);
		}
		return rec;
	}

	/**
	 * Loads user settings first, because the panel's constructor reads the trader id, then sets a
	 * 12-point Verdana font, installs the skin and shows the panel in a frame.
	 */
	public static void main(String args[]) {	
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new java.awt.Font("Verdana" , java.awt.Font.PLAIN, 12);
		 WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Settings", new OptionGridLayoutSettingsPanel());
	}
	/**
	 * Returns the UI delegate that WebPanel holds.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
