/*
 * Builds a WebLaF settings panel that edits the account view settings reached through
 * Util.userSettings. Two checkboxes write the visibility flags and post a message to the
 * dispatcher. An account combo box lets the user pick an account and save a nickname into the
 * settings map. The panel is laid out first and the profile load starts afterwards, so the combo
 * stays empty until a background thread hands a new model to the event dispatch thread. Each combo
 * entry is the account text followed by an optional nickname, and the handlers get the account
 * number back as the text before the first space.
 */
package com.evvetia.tradehawk.settings.user.accountviewsettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.combobox.WebComboBoxModel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.Account;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

public class AccountViewSettingsPanel extends WebPanel{

	 
	private static final long serialVersionUID = -861645057157525501L;
	/**
	 * The layout, both combo listeners and the loader thread all use this combo. Its model is
	 * replaced only when the profile and its account list arrive non-null; otherwise it keeps its
	 * initial empty model.
	 */
	WebComboBox accounts = new WebComboBox();
	public AccountViewSettingsPanel(){
		init();
	}
	
	/**
	 * The layout is built before getUserProfile starts the loader, so the combo is already in the
	 * panel when its model is swapped.
	 */
	private void init(){
	 	this.setStyleId(DefaultStyles.headerpanel);
	    this.setLayout(new BorderLayout());
	    this.add(getCenterPanel(),BorderLayout.CENTER);
	    getUserProfile();
	    
		
	}
	/**
	 * Places the settings column in a horizontal flow between a 50-pixel vertical strut and an
	 * empty factory panel.
	 */
	private WebPanel getCenterPanel(){
		
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10,true));
		sp.add(Box.createVerticalStrut(50));
		sp.add(getSettingsPanel());
		sp.add(ComponentFactory.getWebPanel());
		
		return sp;
	}
	public   WebPanel getSettingsPanel() {
		
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,10,15,true, false));
		
		WebStyledLabel label = new WebStyledLabel("Account Settings",WebStyledLabel.CENTER);
	
		label.setStyleId(DefaultStyles.separator);
		p.add(label);
		
		// The checkbox starts from the stored flag. Toggling it changes the setting at once, with
		// no separate save step in this panel.
		WebCheckBox accountInfo = new WebCheckBox("Show Account Info");
		
		if(Util.userSettings.getAccountViewSettings().isAccountInfoVisible()){
			accountInfo.setSelected(true);
		} else {
			accountInfo.setSelected(false);
		}
		// Each toggle writes the flag and then posts MSG_ACCOUNT_VIEW_VISIBLE with a null payload,
		// so the new state has to be read from the settings.
		accountInfo.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED ) {
					Util.userSettings.getAccountViewSettings().setAccountInfoVisible(true);
				} else {
					Util.userSettings.getAccountViewSettings().setAccountInfoVisible(false);
					
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCOUNT_VIEW_VISIBLE , null);
			}
		});
		
		p.add(accountInfo);
		
		WebCheckBox balanceInfo = new WebCheckBox("Show Balance Info");
		if(Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible()){
			balanceInfo.setSelected(true);
		} else {
			balanceInfo.setSelected(false);
		}
		// Same pattern as the account checkbox, for the balance flag and MSG_ACCT_BALANCE_VISIBLE.
		balanceInfo.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED ) {
					Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(true);
				} else {
					Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(false);
					
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_BALANCE_VISIBLE, null);
			}
		});
		
		p.add(balanceInfo);
		

		// Nickname row on grid row 0: combo at column 0, text field at column 3 and button at
		// column 5, with 10-pixel struts at columns 2 and 4. Column 1 holds nothing.
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel,new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		pane.add(accounts, c);
		
		c.gridx = 2;
		c.gridy = 0;
		pane.add(Box.createHorizontalStrut(10), c);
		
		// Declared final so the anonymous listeners below can read and set it.
		final WebTextField nickName = new WebTextField();
		nickName.setColumns(6);
		nickName.setMinimumWidth(80);
		c.gridx = 3;
		c.gridy = 0;
		pane.add(nickName, c);
		
		 
		c.gridx = 4;
		c.gridy = 0;
		pane.add(Box.createHorizontalStrut(10), c);
		WebButton  addButton = new WebButton ("Save Nick name");
		c.gridx = 5;
		c.gridy = 0;
		pane.add(addButton, c);
		
		// On a selection change, empties the field and then fills it with the stored nickname, if
		// one exists. For the entry "12345 Trading", split(" ")[0] gives "12345", which is the map
		// key.
		accounts.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String actName = ((String)accounts.getSelectedItem()).split(" ")[0];
				String nickNameStr = Util.userSettings.accountViewSettings.getNickNames().get(actName);
				nickName.setText("");
				if(StringUtils.isNotEmpty(nickNameStr)){
					nickName.setText(nickNameStr);
				}
			}
		});
		
		// Stores the typed text under the account number, even when it is empty, then posts
		// MSG_ACCT_PROFILE_NICKNAME_ADDED. It then rewrites the selected combo entry and shows a
		// notification.
		addButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String actName = ((String)accounts.getSelectedItem()).split(" ")[0];
				Util.userSettings.accountViewSettings.getNickNames().put(actName, nickName.getText());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_PROFILE_NICKNAME_ADDED, null);
				// The index, text and account number are all read before updateAccount changes the
				// model entry.
				updateAccount(accounts.getSelectedIndex(),nickName.getText(),((String)accounts.getSelectedItem()).split(" ")[0]);
				// The field is cleared only after updateAccount has read the text; clearing it
				// earlier would save the entry with an empty nickname.
				nickName.clear();
			    NotificationManager.showNotification("Account Nickname updated successfully." );
			}
		});
		
		p.add(pane);
		 		
		return p;
	}
	
	/**
	 * Replaces the entry at index with "accountNumber nickname" and reselects it. For index 2,
	 * "12345" and "Trading", the entry becomes "12345 Trading". An empty nickname leaves "12345 "
	 * with a trailing space, and split still yields "12345". The cast relies on the model being
	 * the WebComboBoxModel installed by getUserProfile.
	 */
	private void updateAccount(int index, String nickName, String accountNumber){
		((WebComboBoxModel<String>)accounts.getModel()).set(index, accountNumber + " " + nickName);
		accounts.setSelectedItem(accountNumber + " " + nickName);
	}
	
	
		/**
		 * Fetches the user profile on a new thread and builds the whole model there. It returns
		 * without touching the combo if the record, its profile or the account list is null.
		 */
		public void getUserProfile(){
	 	       new Thread(){
	 	            public void run(){	            
	 	            	
	 	                OEvvetiaUserProfile_Rec rec = OEvvetiaAPI.getUserProfile();
	 	                if(rec==null){
	 	                	return ;
	 	                }
	 	                
	 	                if(rec.getProfile()==null){
	 	                	return ;
	 	                }
	 	               
	 	                if(rec.getProfile().getAccount()==null){
		 	                	return ;
		 	                }
	 	                WebComboBoxModel<String> comboBoxModel= new WebComboBoxModel<String>();
	 	                Account account = null;
	 	                for(Object  obj: rec.getProfile().getAccount()){
	 	                	 account = (Account)obj;
	 	                	
	 	                	 // An entry is account.toString(), plus " nickname" when the map holds
	 	                	 // a non-empty one under getAccountNumber(). Because the listeners use
	 	                	 // the text before the first space as the key, that text has to be the
	 	                	 // account number.
	 	                	 String profileName = (StringUtils.isNotEmpty(Util.userSettings.accountViewSettings.getNickNames().get(account.getAccountNumber()))? " " + Util.userSettings.accountViewSettings.getNickNames().get(account.getAccountNumber())  : "");
	 	                	 comboBoxModel.add(account.toString() + profileName);
	 	                		 
			                }
	 	                	  
	 	                // The finished model is installed on the event dispatch thread, where
	 	                // Swing components must be changed.
	 	                CoreSwingUtils.invokeOnEventDispatchThread(() -> { 
	 	                	accounts.setModel(comboBoxModel);
	 	      	      	 
	 	      	        });
	 	            }
	 	        }.start();
	    

	     }
	private WebPanel getCenterPanel1(){
		
		WebPanel spx = ComponentFactory.getWebPanel();
		spx.setLayout(new BorderLayout());
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new GridBagLayout());
		spx.add(sp,BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor=GridBagConstraints.CENTER;
		c2.gridx=1;
		c2.gridy=3;
		sp.add(Box.createVerticalStrut(30),c2);
		WebCheckBox accountInfo = new WebCheckBox("Show Account Info");
		
		if(Util.userSettings.getAccountViewSettings().isAccountInfoVisible()){
			accountInfo.setSelected(true);
		} else {
			accountInfo.setSelected(false);
		}
		accountInfo.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED ) {
					Util.userSettings.getAccountViewSettings().setAccountInfoVisible(true);
				} else {
					Util.userSettings.getAccountViewSettings().setAccountInfoVisible(false);
					
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCOUNT_VIEW_VISIBLE , null);
			}
		});
		c2.gridx=1;
		c2.gridy=4;
		sp.add(accountInfo,c2);
		
		c2.gridx=1;
		c2.gridy=5;
		sp.add(Box.createVerticalStrut(30),c2);
		
		WebCheckBox balanceInfo = new WebCheckBox("Show Balance Info");
		if(Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible()){
			balanceInfo.setSelected(true);
		} else {
			balanceInfo.setSelected(false);
		}
		balanceInfo.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED ) {
					Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(true);
				} else {
					Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(false);
					
				}
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_BALANCE_VISIBLE, null);
			}
		});
		 
		c2.gridx=1;
		c2.gridy=6;
		sp.add(balanceInfo,c2);
		
		c2.gridx=1;
		c2.gridy=7;
		sp.add(Box.createVerticalStrut(30),c2);
		
		return sp;
	}
	/**
	 * Standalone launch. It loads the stored settings, sets a 12-point Verdana control and label
	 * font, and installs the skin before any component is created. It then shows the panel in a
	 * frame.
	 */
	public static void main(String [] args){
		
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
		WebLookAndFeel.globalControlFont=WebLookAndFeel.globalControlFont.deriveFont(12f);;
		WebLookAndFeel.labelFont=WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame ("Watch List", new AccountViewSettingsPanel() );
	}
	
	/**
	 * Exposes the UI delegate returned by the WebPanel superclass.
	 */
	public ComponentUI getUI_2() {
        return super.getUI();
    }
}
