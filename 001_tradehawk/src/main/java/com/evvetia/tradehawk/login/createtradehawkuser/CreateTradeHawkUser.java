/*
 * Builds a sign-up panel for a paper trading account and creates that account when its button is
 * pressed. init lays out a centered column of labels, prefilled text fields and the Create Account
 * button, with empty margin panels around it. The button handler calls createPTUserinDB, which
 * copies the field texts into a TraderModel and requests a virtual account from OEvvetiaAPI. It
 * then stores the returned uuid, account number, token and today's date on the model, saves it
 * with THAPI and writes the e-mail to email.txt. Only if all of that succeeds does the handler
 * show a confirmation and post MSG_DISMISS_CREATETHSCREEN, which LaunchMenu answers by disposing
 * the sign-up frame.
 */
package com.evvetia.tradehawk.login.createtradehawkuser;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebPasswordField;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.db.models.TraderModel;
import com.evvetia.tradehawk.login.LoginFocusListener;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.loginskin.LoginStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.VirtualAccountRec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

/**
 * Its constructor does not add it to Util.messageDispacher, unlike LaunchMenu, so onNewMessage
 * runs only if some other code registers it.
 */
public class CreateTradeHawkUser extends WebPanel implements IDispachMessages {

	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private String promoCode = null;
	
	/**
	 * The five inputs are kept as fields because createPTUserinDB reads their text when the button
	 * is pressed.
	 */
	private WebTextField firstNamefield;
	private WebTextField lastNamefield;
	private WebTextField emailfield;
	private WebPasswordField passwordfield;
	private WebTextField promoCodefield;


	
	public CreateTradeHawkUser() {
		init();
	}
	
	
	private void init() {
		
		//Setup default frame attributes
	    this.setPreferredSize(new Dimension(420, 480));
	    this.setLayout(new BorderLayout());
	    this.setStyleId(LoginStyles.thpanel);
	    
	    //Setup Layout regions
	    WebPanel mid = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, false));
	    // left, right and bot hold nothing; they only reserve 30-pixel margins to the west, east
	    // and south of the content column.
	    WebPanel left = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    left.setPreferredWidth(30);
	    WebPanel right = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    right.setPreferredWidth(30);
	    WebPanel bot = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    bot.setPreferredHeight(30);
		
    
	    mid.add(getSpacer(10));
	    
	    if (Util.isTraderOasis) {
	    	mid.add(getLabel("Create your TraderOasis account."));
	    } else {
	    	mid.add(getLabel("Create your TradeHawk account."));
	    }
	    
	    
	    mid.add(getSpacer(10));
	    mid.add(getLabel("Get $100,000 in Paper Money."));
	    mid.add(getSpacer(20));
	    
	    
		// Each field holds its label as its starting text (the password field shows it masked), so a
		// field left untouched submits that label as its value.
		firstNamefield = getInputField("First Name");
		mid.add(firstNamefield);
		mid.add(getSpacer(10));	
		firstNamefield.addFocusListener(new LoginFocusListener());
		// Overrides the 44-pixel height getInputField set, so each input ends up 50 pixels tall.
		firstNamefield.setPreferredHeight(50);
		
		
		lastNamefield = getInputField("Last Name");
		mid.add(lastNamefield);	
		mid.add(getSpacer(10));	
		lastNamefield.addFocusListener(new LoginFocusListener());
		lastNamefield.setPreferredHeight(50);
		
		// Prefills the e-mail field from email.txt, the file createPTUserinDB writes after a
		// successful sign-up; an IOException is handed to Util.handleException and, like a null
		// result, leaves the placeholder "Email".
		String mail = null;
		try {
			mail = Util.getEmail("email.txt");	
		} catch (IOException e) {
			Util.handleException(e);
		}
		if (mail == null) mail = "Email";
		
		emailfield = getInputField(mail);
		mid.add(emailfield);		
		mid.add(getSpacer(10));
		emailfield.addFocusListener(new LoginFocusListener());
		emailfield.setPreferredHeight(50);
		
		passwordfield = new WebPasswordField("Password");
		mid.add(passwordfield);
		mid.add(getSpacer(10));
		passwordfield.addFocusListener(new LoginFocusListener());
		passwordfield.setPreferredHeight(50);
    
		
		promoCodefield = getInputField("Promo");
		mid.add(promoCodefield);
		mid.add(getSpacer(10));
		promoCodefield.addFocusListener(new LoginFocusListener());
		promoCodefield.setPreferredHeight(50);
		
		// Replaces the "Promo" text, so a TraderOasis sign-up submits OASIS unless the user edits
		// it.
		if (Util.isTraderOasis) {
			promoCodefield.setText("OASIS");
		}
		
		mid.add(getButton());
		mid.add(getSpacer(20));
		mid.add(getLabel_disclaimer());
	    
		
	    this.add(mid, BorderLayout.CENTER);
	    this.add(left, BorderLayout.WEST);
	    this.add(right, BorderLayout.EAST);
	    this.add(bot, BorderLayout.SOUTH);	    
	}
	
	/**
	 * Shared by four of the fields; each starts 44 pixels tall, and init then raises every one to
	 * 50.
	 */
	private WebTextField getInputField(String text) {
		WebTextField field = new WebTextField(text);
		field.setPreferredHeight(44);
		return field;
	}
	
	private WebButton getButton() {
		WebButton button = new WebButton("Create Account");
		button.setPreferredHeight(44);
		button.setFont(SystemSettings.fonts.get("LogIn_18"));
		button.setStyleId(LoginStyles.orangebutton);
		button.addActionListener(
                new ActionListener() {
                    public void actionPerformed ( ActionEvent evt ) {
                        button_LT_ActionPerformed ( evt );
                    }
                } );
		return button;
	}
	
	/**
	 * createPTUserinDB reports its own failures through a dialog or Util.handleException, so a
	 * false result needs nothing more here; the confirmation and the dismiss message follow only
	 * on true.
	 */
	private void button_LT_ActionPerformed ( ActionEvent evt ) {
		try {
				
			if (createPTUserinDB()) {
				JOptionPane.showMessageDialog(null, "User successfully created!");
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_DISMISS_CREATETHSCREEN, null);
			}
			
		} catch (Exception e) {
			Util.handleException(e);
		}
    }
	
	
	/**
	 * An empty panel whose preferred height is the vertical gap it leaves in the column, e.g.
	 * getSpacer(10) puts 10 pixels between two fields.
	 */
	private WebPanel getSpacer(int height) {
		WebPanel panel = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
		panel.setPreferredHeight(height);
		return panel;
	}
	
	private WebLabel getLabel(String text) {
		WebLabel label = new WebLabel(text);
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		label.setFont(SystemSettings.fonts.get("LogIn_18"));
		return label;
	}
		
    /**
     * The HTML label is only styled text; no listener is attached, so the highlighted words do not
     * respond to clicks.
     */
    private WebLabel getLabel_disclaimer() {
    	WebLabel label = new WebLabel("<html><div style='text-align: center;'>"
				+          "<font color=#aaaaaa>By continuing you agree to our </font><font color=#e09a1e>terms and conditions</font>"
				+        "<div></html>");
		label.setStyleId(LoginStyles.thcolorlabel.at(this));
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		label.setFont(SystemSettings.fonts.get("LogIn_14"));
		return label;
	}
	
    
    
    /**
     * Returns true only when the account request gives a record and the save and the file write
     * finish without an exception. A null record shows an error dialog, and any exception goes to
     * Util.handleException; both return false. The steps run in order, so an exception from
     * saveTrader or the file write happens after the virtual account was already created.
     */
    private boolean createPTUserinDB() {
    	
    	try {

    		// Today's date on the local clock, in zero-padded year-month-day form, later stored as
    		// the trader's ppt_date.
    		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    		String date = DATE_FORMAT.format(new Date());    		
        	
        	TraderModel trader = new TraderModel();
        	trader.setFirstname(firstNamefield.getText());
        	trader.setLastname(lastNamefield.getText());
        	trader.setEmail(emailfield.getText());
        	// getPassword returns a char array, so it is turned into a String for the model.
        	trader.setPassword(new String(passwordfield.getPassword()));
        	trader.setPromocode(promoCodefield.getText());
        	
        	// No field is checked here; the texts go to the service as they are, and a null record
        	// is the only rejection handled below.
        	VirtualAccountRec rec = OEvvetiaAPI.createVirtualAccount(trader);
        	
        	if (rec == null) {
        		JOptionPane.showMessageDialog(null, "Somethign went wrong.  Please make sure all your inputs are correct and try again, or contact us at support@app.example");
        		return false;
        	}    	
        	
        	// These values exist only after the account request, which is why the model is filled
        	// in two rounds before it is saved.
        	trader.setPpt_uuid(rec.getUuid());
        	trader.setPpt_account(rec.getAccountNumber());
        	trader.setPpt_token(rec.getToken());
        	trader.setPpt_date(date);
        	
        	THAPI.saveTrader(trader);    		
        	// The start looks the trader up by the e-mail in email.txt.
        	java.nio.file.Files.write(java.nio.file.Paths.get("email.txt"), trader.getEmail().getBytes());
    	
    	} catch (Exception e) {
    		Util.handleException(e);
    		return false;
    	}
    	
    	return true;
    }
    

	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_DISMISS_LOGINSCREEN) {
		}
	}
	
	
	  public ComponentUI getUI_2() {
	        return super.getUI();
	    }
	
}
