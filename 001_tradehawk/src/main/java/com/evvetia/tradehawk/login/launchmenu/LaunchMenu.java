/*
 * Shows the launch window that starts either paper or live trading and hands off to the Command
 * Center. main starts the message dispatcher, then on the Swing thread installs LoginSkin and
 * shows a LaunchMenu in the static firstTimeFrame. Each button checks its gate: a trader record
 * for paper, Util.isliveTradingEnabled for live. It then hides the launch frame, loads that
 * trader's settings into Util.userSettings, builds the Command Center and posts
 * MSG_DISMISS_LAUNCHSCREEN. Without a trader record, the paper button opens the
 * CreateTradeHawkUser sign-up instead. onNewMessage disposes the launch and sign-up frames when
 * their dismiss messages arrive.
 */
package com.evvetia.tradehawk.login.launchmenu;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.style.StyleManager;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvetia.tradehawk.commandcenter.CommandCenter;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.components.utilities.ComponentResizer;
import com.evvetia.tradehawk.components.utilities.ComponentUtilities;
import com.evvetia.tradehawk.login.createtradehawkuser.CreateTradeHawkUser;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.settings.user.UserSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.skin.loginskin.LoginSkin;
import com.evvetia.tradehawk.skin.loginskin.LoginStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class LaunchMenu extends WebPanel implements IDispachMessages  {

	private static final long serialVersionUID = 1L;
	String key = "EvvetiaLogin";
	/**
	 * Assigned by the paper button when no trader record exists; kept so a second click does not
	 * open another sign-up while this one is still displayable.
	 */
	JFrame createUserFrame;
	JFrame loginFrame;
	JFrame commandCenter;
	/**
	 * Static so the static main can store the frame it creates and the instance handler
	 * onNewMessage can later dispose it.
	 */
	static JFrame firstTimeFrame;
	
	public static void main ( final String[] args ) {
		
		final SystemSettings settings = new SystemSettings();
		// The dismiss messages of the sign-up and launch frames need the dispatcher running.
		Util.messageDispacher.start();
        // The login window is built on the Swing event thread; the dispatcher was started before
        // that, on the calling thread.
        CoreSwingUtils.invokeLater ( new Runnable () {
            public void run () {
            	WebLookAndFeel.globalControlFont = SystemSettings.fonts.get("LogIn_16");	
            	
                // Installed before the LaunchMenu is constructed, so its components are created
                // under the login skin.
                WebLookAndFeel.install (LoginSkin.class);
             
                try {
                	
                	LaunchMenu li = new LaunchMenu();
                	firstTimeFrame = ComponentFactory.createFrame("TradeHawk", li);      
                	ComponentUtilities.centerFrameOnScreen(firstTimeFrame);
                } catch (Exception e) {
                	// Any failure while building or centering the frame goes to
                	// Util.handleException; nothing retries.
                	Util.handleException(e);
                }
            }
        });
	}

	
	public LaunchMenu() {
		init();
		// Registered after init, so the panel's components exist before any dismiss message can
		// reach onNewMessage.
		Util.messageDispacher.addListener(this);		//for close event 
	}
	
	
	private void init() {
		
		//Setup default frame attributes
	    this.setPreferredSize(new Dimension(410, 420));
	    this.setLayout(new BorderLayout());
	    this.setStyleId(LoginStyles.thpanel);
	    
	    //Setup Layout regions
	    WebPanel mid = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, false));
	    WebPanel left = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    left.setPreferredWidth(30);
	    WebPanel right = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    right.setPreferredWidth(30);
	    WebPanel bot = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
	    bot.setPreferredHeight(30);
		
	    //Paper Trading
	    mid.add(getSpacer(20));
	    mid.add(getLabel_paperTrading());
	    mid.add(getSpacer(20));
	    mid.add(getLabel_launch("Launch TradeHawk with Evvetia Brokerage"));
	    mid.add(getSpacer(20));
	    mid.add(getStartPaperTrading());
	    mid.add(getSpacer(30));
	    
	    //separator
	    mid.add(getLabel_seperator());
	    
	    //live trading
	    mid.add(getSpacer(25));
	    mid.add(getLabel_liveTrading());
	    mid.add(getSpacer(25));
	    mid.add(getLabel_launch("Launch TradeHawk with Evvetia Brokerage"));
	    mid.add(getSpacer(25));
	    mid.add(getButton_liveTrading());
	    
	    
	    this.add(mid, BorderLayout.CENTER);
	    this.add(left, BorderLayout.WEST);
	    this.add(right, BorderLayout.EAST);
	    this.add(bot, BorderLayout.SOUTH);	    
	}
	
	private WebPanel getSpacer(int height) {
		WebPanel panel = new WebPanel(LoginStyles.thpanel, new VerticalFlowLayout(true, true));
		panel.setPreferredHeight(height);
		return panel;
	}
	
	private WebButton getStartPaperTrading() {
		WebButton button = new WebButton("Start Paper Trading");
		
		final ImageIcon icon = new ImageIcon(getClass().getResource("/icons/default/images/hawk.png"));
		button.setIcon(icon);
		button.setHorizontalAlignment(WebButton.LEFT);
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setIconTextGap(50);
		button.setPreferredHeight(44);
		button.setFont(SystemSettings.fonts.get("LogIn_18"));
		button.setStyleId(LoginStyles.orangebutton);
		
		button.addActionListener(
                new ActionListener() {
                    public void actionPerformed ( ActionEvent evt ) {
                        button_PT_ActionPerformed ( evt );
                    }
                } );
		
		return button;
	}
	
	  /**
	   * A centered "or" whose look comes from the separator style of LoginStyles, placed between
	   * the paper and live sections.
	   */
	  private WebStyledLabel getLabel_seperator() {
	        WebStyledLabel label = new WebStyledLabel("or", WebStyledLabel.CENTER);
	        label.setStyleId(LoginStyles.separator.at(this));
	        return label;
	    }
	  
	private WebLabel getLabel_liveTrading() {
		WebLabel label = new WebLabel("<html><div style='text-align: center;'>"
				+          "<b><font color=#ffffff>LIVE</font><font color=#1fa764>TRADING</font><div></html>");
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		label.setFont(SystemSettings.fonts.get("LogIn_24"));
		return label;
	}
	
	private WebLabel getLabel_paperTrading() {
		WebLabel label = new WebLabel("<html><div style='text-align: center;'>"
				+          "<b><font color=#ffffff>PAPER</font><font color=#e09a1e>TRADING</font><div></html>");
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		label.setFont(SystemSettings.fonts.get("LogIn_24"));
		return label;
	}
	
	
	private WebLabel getLabel_launch(String text) {
		WebLabel label = new WebLabel(text);
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		label.setFont(SystemSettings.fonts.get("LogIn_16"));
		return label;	
	}
	
	
	private WebButton getButton_liveTrading() {
		
		 WebButton button = new WebButton("Start Live Trading");
		 button.setPreferredHeight(44);
		 button.setFont(SystemSettings.fonts.get("LogIn_18"));
		 final ImageIcon icon = new ImageIcon(getClass().getResource("/icons/default/images/evvetia-logo.png"));
		 button.setIcon(icon);
		 button.setHorizontalAlignment(WebButton.LEFT);
		 button.setHorizontalTextPosition(SwingConstants.RIGHT);
		 button.setIconTextGap(70);
		 button.setBackground(Color.white);
		 button.setPadding(0,10,0,0);
		 button.setStyleId(LoginStyles.whitebutton);
		 
		 //Add action listener for button
	      button.addActionListener(
	              new ActionListener() {
	                  public void actionPerformed ( ActionEvent evt ) {
	                      button_LT_ActionPerformed ( evt );
	                  }
	              } );
	    return button;
	}
	

	
	/**
	 * Live start; nothing changes unless Util.isliveTradingEnabled is true. Settings are loaded
	 * before loadCommandCenter, which writes the broker account into Util.userSettings. The
	 * dismiss message is posted last, so the launch frame is disposed only after the Command
	 * Center has been set up.
	 */
	private void button_LT_ActionPerformed ( ActionEvent evt ) {
		try {
				
			if (Util.isliveTradingEnabled()) {
				
				//Hide launch frame
				((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this)).setVisible(false);
				loadSettingsFromDB(Util.liveTraderId);
				loadCommandCenter(true);
				//Dismiss launch screen and any listeners
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_DISMISS_LAUNCHSCREEN, null);				
				
			} else {
				JOptionPane.showMessageDialog(null, "User does not have live trading account");
			}
			
		} catch (Exception e) {
			Util.handleException(e);
		}
    }
	
	/**
	 * Paper start, gated on Util.getTraderRecord; the same order as the live start applies, with
	 * the paper trader id and isLive false.
	 */
	private void button_PT_ActionPerformed ( ActionEvent evt ) {
		try {
				
			if (Util.getTraderRecord() != null) {
				
				//Hide launch frame
				((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this)).setVisible(false);
				// paperTraderId is a wrapper object, unboxed with intValue and widened to the long
				// that loadSettingsFromDB takes; a null id throws here and reaches the catch.
				loadSettingsFromDB(Util.paperTraderId.intValue());
				loadCommandCenter(false);
				
				//Dismiss launch screen and any listeners
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_DISMISS_LAUNCHSCREEN, null);
				
			} else if (createUserFrame == null || !createUserFrame.isDisplayable()) {
				// No trader for the e-mail in email.txt: open the paper account sign-up.
				createUserFrame = ComponentFactory.createFrame("TradeHawk", new CreateTradeHawkUser());
				ComponentUtilities.centerFrameOnScreen(createUserFrame);
			}
			
		} catch (Exception e) {
			Util.handleException(e);
		}
    }
	
	
	/**
	 * Builds a panel holding an indeterminate progress bar with a fixed loading caption.
	 */
	private static WebPanel loadingScreen() {
    	WebPanel p = ComponentFactory.getWebPanel();
    	p.setLayout(new BorderLayout());
    	
    	JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
    	progressBar.setIndeterminate(true);
    	progressBar.setStringPainted(true);
    	progressBar.setString("Tradehawk is loading...");
    	
        p.add(progressBar);
        
        return p;
    }
	
	
	/**
	 * Replaces the global Util.userSettings for the given trader. Stored JSON from
	 * THAPI.getUserSettings is parsed with Gson, and reconcileNewColumns then runs on its option
	 * grid settings. With no stored JSON, a new UserSettings is built and filled by loadSettings
	 * instead.
	 */
	private void loadSettingsFromDB(long traderId) {
		
		//Get and load the settings
		Gson gson = new GsonBuilder().create();
		String json = THAPI.getUserSettings(traderId);

		if (json != null) {
			Util.userSettings = gson.fromJson(json, UserSettings.class);
			Util.userSettings.optionGridSettings.reconcileNewColumns();
		} else {
			Util.userSettings = new UserSettings();	
			Util.userSettings.loadSettings();
		}				
	}
	
	
	private void loadCommandCenter(boolean isLive) {
		
		// Sets the global mode flag before any broker, profile or Command Center call below runs.
		if(isLive){
			Util.isPaperTrading = false;
		}else{
			Util.isPaperTrading = true;
		}
			
		//Get system broker settings
		Util.setBrokerSettings();
		
		
		OEvvetiaUserProfile_Rec rec = OEvvetiaAPI.getUserProfile();		
		
		//Load the account number of the first profile account
		if (rec != null && rec.getProfile() != null && !rec.getProfile().getAccount().isEmpty()) {
			// Only the first account of the profile is used; an empty account list leaves the
			// account unset.
			Util.userSettings.getBrokerInfo().setAccount(rec.getProfile().getAccount().get(0).getAccountNumber());
		}

		
		//Create command center
        SystemSettings.loadFonts();
        WebLookAndFeel.globalControlFont = new Font ( "Verdana", Font.PLAIN, 12 );
        WebLookAndFeel.install (DefaultSkin.class);
        StyleManager.setSkin(new DefaultSkin());
        
        
        final JFrame frame = new JFrame("Command Center");
        
         // Built right away on the calling thread, the button's event thread; adding it to the
         // frame, sizing and showing are queued to run later on the Swing thread.
         CommandCenter cc =  new CommandCenter(frame); 
         
        CoreSwingUtils.invokeLater(new Runnable() {
            public void run()
            {	            	
            	frame.add ( cc );
 	            // Gives the frame its normal bounds alongside the maximized state set below.
 	            frame.setSize(900, 700);
 	            // setUndecorated must run before the frame is first shown. The resizer stands in
 	            // for the missing window border ("OS Windows Style" keeps the native one).
 	            frame.setUndecorated(!Util.userSettings.getCommandCenterSettings().isUseNativeWindows());
 	           frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
 	          // Closing the Command Center ends the whole application, after the confirm of init's listener.
 	          frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE );
                frame.setVisible(true);
 	            
 	           //Make the frame resizable
 	           ComponentResizer cr = new ComponentResizer();
               cr.registerComponent(frame);
            }
        });
	}
	  
	  
	/**
	 * Each frame is disposed only if it exists: loginFrame is never assigned, createUserFrame only
	 * once the sign-up was opened, so the checks keep a null frame from throwing.
	 */
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_DISMISS_THLOGINSCREEN) {
			if (loginFrame != null) {
				loginFrame.dispose();
			}
		}
		// The launch frame is disposed through invokeLater rather than directly, so the dispose
		// runs on the Swing event thread whichever thread delivers the message.
		if (item.getMsg() == MessageDispacherMessageType.MSG_DISMISS_LAUNCHSCREEN && firstTimeFrame != null) {
			CoreSwingUtils.invokeLater(firstTimeFrame::dispose);
		}
		// Disposing the sign-up makes isDisplayable false, which lets the paper button open a new
		// one on its next click.
		if (item.getMsg() == MessageDispacherMessageType.MSG_DISMISS_CREATETHSCREEN) {
			if (createUserFrame != null) {
				createUserFrame.dispose();
			}
		}
		
	}
	
  /**
   * Returns the superclass UI delegate under a second method name.
   */
  public ComponentUI getUI_2() {
        return super.getUI();
    }
}
