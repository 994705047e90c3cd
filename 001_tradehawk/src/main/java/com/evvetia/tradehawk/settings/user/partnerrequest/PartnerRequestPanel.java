/*
 * Builds a settings panel in which a trader enters contact details, agrees to share them with a
 * service provider, and requests, updates or removes partner access through THAPI. The constructor
 * picks one of two builders from Util.isTraderOasis: initOasis only updates an existing record,
 * while init adds a partner code field plus request and remove actions. Each builder lays out a
 * header and a content area, loads the trader's partner record once, and wires listeners that
 * capture that record and the input fields. The action buttons sit in a panel that the agreement
 * checkbox shows and hides.
 */
package com.evvetia.tradehawk.settings.user.partnerrequest;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.link.UrlLinkAction;
import com.alee.extended.link.WebLink;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebFormattedTextField;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.TraderPartnerModel;
import com.evvetia.tradehawk.responseObjects.TraderPartnerResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.MaskFormatter;

public class PartnerRequestPanel extends WebPanel {

	/**
	 * Runs the panel on its own. Settings are loaded and Util started first, and the skin is
	 * installed before the panel is built so that its components take the skin's styles.
	 */
	public static void main(String args[]) {

		Util.userSettings.loadSettings();
		Util.start();

		// The control font is set to Verdana 12 pt, and the label font is derived from it at the
		// same size.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Settings", new PartnerRequestPanel());
	}

	public PartnerRequestPanel() {
		
		// The flag selects the builder, so only one of the two layouts and listener sets is ever
		// created for a panel.
		if(Util.isTraderOasis){
			initOasis();
		} else {
			init();
		}	
	    
	    THAPI.getTraderPartnerDetailsForTraderId(19501L);
	    System.out.println();
	}

	/**
	 * Builds the update-only variant: there are email and phone fields, the agreement text and
	 * checkbox, and a single Update Info button.
	 */
	public void initOasis(){
		try {

			setStyleId(DefaultStyles.headerpanel);

			setLayout(new BorderLayout());

			WebPanel content = ComponentFactory.getWebPanel();
			// The 30 gap separates the field column from the agreement column, which sit side by
			// side in content.
			content.setLayout(new HorizontalFlowLayout(30));

			WebPanel header = ComponentFactory.getWebPanel();
			header.setLayout(new HorizontalFlowLayout(0, true));

			add(content, BorderLayout.CENTER);
			add(header, BorderLayout.NORTH);

			WebPanel fieldPanel = ComponentFactory.getWebPanel();

			fieldPanel.setLayout(new VerticalFlowLayout(10, 5));

			content.add(fieldPanel);

			WebStyledLabel label = new WebStyledLabel("Request Access", WebStyledLabel.CENTER);
			label.setStyleId(DefaultStyles.separator);

			header.add(label);

			WebPanel linkPanel = ComponentFactory.getWebPanel();

			linkPanel.setLayout(new HorizontalFlowLayout());

			// The phone field only accepts input shaped like the mask. MaskFormatter throws
			// ParseException for an invalid mask, which is what the surrounding catch handles. If
			// it were thrown, nothing after this line would be built.
			WebFormattedTextField phone = new WebFormattedTextField(new MaskFormatter("(###) ###-####"));
			WebTextField email = new WebTextField();

			WebLabel agreement1 = ComponentFactory.getValueLabel("By acknowledging enrollment into this service you are agreeing to ");
			WebLabel agreement2 = ComponentFactory.getValueLabel("allow Acme Brokerage the right to share information provided to the service ");
			WebLabel agreement3 = ComponentFactory.getValueLabel("provider selected. Please see the ");
			WebLink link = new WebLink("Acme Brokerage Privacy Policy", new UrlLinkAction("https://acme-brokerage.example/legal/privacy-policy"));
			WebLabel agreement4 = ComponentFactory.getValueLabel("for more details regarding how your information is handled.");

			WebCheckBox accept = new WebCheckBox("I agree");

			WebButton update = new WebButton("Update Info");

			WebPanel buttonPanel = ComponentFactory.getWebPanel();

			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			// The button panel starts hidden, so Update cannot be clicked until the agreement is
			// ticked.
			buttonPanel.setVisible(false);

			buttonPanel.add(update);

			fieldPanel.add(ComponentFactory.getSimpleLabel("Email"), email, ComponentFactory.getSimpleLabel("Pnone number (Optional)"), phone);

			WebPanel acceptPanel = ComponentFactory.getWebPanel();

			acceptPanel.setLayout(new VerticalFlowLayout(10, 5));

			linkPanel.add(agreement3, link);
			// The strut puts 10 pixels of space above the agreement text.
			acceptPanel.add(Box.createVerticalStrut(10), agreement1, agreement2, linkPanel, agreement4, accept, buttonPanel);
			
			content.add(acceptPanel);
			
			// The existing partner record is looked up by the trader id in the broker settings.
			// Null means there is no record, and the fields then stay empty.
			TraderPartnerResponse trader = THAPI.getTraderPartnerDetailsForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
			
			if(trader != null){
				
				email.setText(trader.getEmail());
				phone.setText(trader.getPhone());
				
				// In this variant the checkbox starts unticked even when a record exists, so the
				// user must agree again before Update appears.
				accept.setSelected(false);
				buttonPanel.setVisible(false);
				
			}
			   // Each click on the checkbox makes the button panel's visibility match its new
			   // state.
			   accept.addActionListener(new ActionListener() { 
			      public void actionPerformed(ActionEvent e) { 
			         if(accept.isSelected()){ 
			            buttonPanel.setVisible(true);
			         }else { 	
			        	 buttonPanel.setVisible(false);
			         } 
			      }
			   });
			   
			   update.addActionListener(new ActionListener() {
				      public void actionPerformed(ActionEvent e) {	
				    	  
				    	  // The ids and access values come from the loaded record, so without one
				    	  // there is nothing to update.
				    	  if(trader == null){
				    		  return;
				    	  }
				    	  
				    	  TraderPartnerModel partnerModel = new TraderPartnerModel();
				    	 
				    	  // The trader id, access flag, rights and partner id are copied from the
				    	  // record captured when the panel was built. Only the email and phone are
				    	  // read from the fields, and the agreement is marked as accepted.
				    	  partnerModel.setTraderId(trader.getTraderid());
				    	  partnerModel.setHasaccess(trader.isHasaccess());
				    	  partnerModel.setAccessrights(trader.getAccessrights());
				    	  partnerModel.setEmail(email.getText());
				    	  partnerModel.setPhone(phone.getText());
				    	  partnerModel.setAgreementaccepted(true);
				    	  partnerModel.setPartnerid(trader.getPartnerid());
				    	  
				    	  int saveResult = THAPI.savePartnerAccess(partnerModel);
				    	  
				    	  // A result of 0 is treated as success, and any other value as failure.
				    	  if(saveResult != 0){
				    		  JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Update failed");
				    	  } else {
				    		  JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Your information has been updated");
				    	  }
				      }
				   });
		} catch (ParseException e) {
			// If the mask throws, the panel is left with only the parts added before the failure.
			Util.handleException(e);
		}
	}
	
	/**
	 * Builds the full variant. A partner code field is added, and the button panel holds Request
	 * Access, Update Info and Remove Access, left to right.
	 */
	public void init() {

		try {

			setStyleId(DefaultStyles.headerpanel);

			setLayout(new BorderLayout());

			WebPanel content = ComponentFactory.getWebPanel();
			content.setLayout(new HorizontalFlowLayout(30));

			WebPanel header = ComponentFactory.getWebPanel();
			header.setLayout(new HorizontalFlowLayout(0, true));

			add(content, BorderLayout.CENTER);
			add(header, BorderLayout.NORTH);

			WebPanel fieldPanel = ComponentFactory.getWebPanel();

			fieldPanel.setLayout(new VerticalFlowLayout(10, 5));

			content.add(fieldPanel);

			WebStyledLabel label = new WebStyledLabel("Request Access", WebStyledLabel.CENTER);
			label.setStyleId(DefaultStyles.separator);

			header.add(label);

			WebPanel linkPanel = ComponentFactory.getWebPanel();

			linkPanel.setLayout(new HorizontalFlowLayout());

			WebFormattedTextField phone = new WebFormattedTextField(new MaskFormatter("(###) ###-####"));
			WebTextField partnerCode = new WebTextField();
			WebTextField email = new WebTextField();

			WebLabel agreement1 = ComponentFactory.getValueLabel("By acknowledging enrollment into this service you are agreeing to ");
			WebLabel agreement2 = ComponentFactory.getValueLabel("allow Acme Brokerage the right to share information provided to the service ");
			WebLabel agreement3 = ComponentFactory.getValueLabel("provider selected. Please see the ");
			WebLink link = new WebLink("Acme Brokerage Privacy Policy", new UrlLinkAction("https://acme-brokerage.example/legal/privacy-policy"));
			WebLabel agreement4 = ComponentFactory.getValueLabel("for more details regarding how your information is handled.");

			WebCheckBox accept = new WebCheckBox("I agree");

			WebButton ok = new WebButton("Request Access");
			
			ok.setStyleId(DefaultStyles.acceptbutton);

			WebButton update = new WebButton("Update Info");
			WebButton remove = new WebButton("Remove Access");
			
			remove.setStyleId(DefaultStyles.cancelbutton);

			WebPanel buttonPanel = ComponentFactory.getWebPanel();

			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.setVisible(false);

			buttonPanel.add(ok, update, remove);

			fieldPanel.add(ComponentFactory.getSimpleLabel("Email"), email, ComponentFactory.getSimpleLabel("Pnone number (Optional)"), phone, ComponentFactory.getSimpleLabel("Partner Code"), partnerCode);

			WebPanel acceptPanel = ComponentFactory.getWebPanel();

			acceptPanel.setLayout(new VerticalFlowLayout(10, 5));

			linkPanel.add(agreement3, link);
			acceptPanel.add(Box.createVerticalStrut(10), agreement1, agreement2, linkPanel, agreement4, accept, buttonPanel);

			content.add(acceptPanel);

			TraderPartnerResponse trader = THAPI.getTraderPartnerDetailsForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
			
			if(trader != null){
				
				email.setText(trader.getEmail());
				phone.setText(trader.getPhone());
				
				// Unlike the update-only variant, an existing record pre-ticks the agreement and
				// shows the buttons at once.
				accept.setSelected(true);
				buttonPanel.setVisible(true);
				
			}
			
			accept.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (accept.isSelected()) {
						buttonPanel.setVisible(true);
					} else {
						buttonPanel.setVisible(false);
					}
				}
			});

			remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Removal needs the loaded record for its trader id. The captured record is
					// not reloaded after a delete, so it stays in use for later clicks.
					if (trader == null) {
						return;
					}
					
					// Only a YES answer deletes. NO, Cancel or closing the dialog leaves the
					// access unchanged.
					if(JOptionPane.showConfirmDialog(PartnerRequestPanel.this, "Remove partner access?") == JOptionPane.YES_OPTION){
						THAPI.deletePartnerAccess(trader.getTraderid());
					}
				}
			});
			
			// This works the same as the update handler in initOasis: the stored ids come from the
			// captured record, and the contact details from the fields.
			update.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (trader == null) {
						return;
					}

					TraderPartnerModel partnerModel = new TraderPartnerModel();

					partnerModel.setTraderId(trader.getTraderid());
					partnerModel.setHasaccess(trader.isHasaccess());
					partnerModel.setAccessrights(trader.getAccessrights());
					partnerModel.setEmail(email.getText());
					partnerModel.setPhone(phone.getText());
					partnerModel.setAgreementaccepted(true);
					partnerModel.setPartnerid(trader.getPartnerid());

					int saveResult = THAPI.savePartnerAccess(partnerModel);

					if (saveResult != 0) {
						JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Update failed");
					} else {
						JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Your information has been updated");
					}
				}
			});	
			
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The typed code is upper-cased before every lookup in Util.partners. For
					// example, an entry of "ab12" is looked up as "AB12".
					String code = partnerCode.getText();

					long partnerId = 0;
					if (Util.partners.containsKey(code.toUpperCase())) {
						// The confirmation dialog names the partner found for the code. A NO or
						// Cancel answer, or closing it, sends nothing.
						int partnerConfirm = JOptionPane.showConfirmDialog(PartnerRequestPanel.this, "Send request for access to " + Util.partners.get(code.toUpperCase()).getPartnername());
						if (partnerConfirm == JOptionPane.YES_OPTION) {

							partnerId = Util.partners.get(code.toUpperCase()).getId();

							TraderPartnerModel partnerModel = new TraderPartnerModel();

							// The trader id comes from the settings, not from the loaded record,
							// so a request can be sent even when no partner record exists yet.
							partnerModel.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
							partnerModel.setHasaccess(false);
							// A new request starts without access, and its rights are the literal
							// "{}". Access is not granted here.
							partnerModel.setAccessrights("{}");
							partnerModel.setEmail(email.getText());
							partnerModel.setPhone(phone.getText());
							partnerModel.setAgreementaccepted(true);
							partnerModel.setPartnerid(partnerId);

							int saveResult = THAPI.savePartnerAccess(partnerModel);

							// Here too a result of 0 is success. The success message names the
							// partner again from the same upper-cased code.
							if (saveResult == 0) {
								JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Your request has been send.  " + Util.partners.get(code.toUpperCase()).getPartnername() + " will contact you soon.");
							} else {
								JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Something went wrong!  Your request was not sent");
							}
							
							System.out.println();
						}
					} else {
						// A code with no matching entry in Util.partners ends here, and nothing is
						// saved.
						JOptionPane.showMessageDialog(PartnerRequestPanel.this, "Partner not found");
					}
				}
			});

		} catch (ParseException e) {
			Util.handleException(e);
		}
	}

	/**
	 * Returns the UI delegate that the superclass holds, through a method with a different name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
