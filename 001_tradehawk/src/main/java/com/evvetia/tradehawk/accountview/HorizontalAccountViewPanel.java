/*
 * Shows a one-row header with an account selector, the profile name, four balance figures and a
 * clock, and keeps them current. The constructor builds the layout, the popup menu and the account
 * list, loads balances for the chosen account, then applies the visibility flags from
 * Util.userSettings. loadData must be called separately to subscribe to the message dispatcher and
 * start the clock. Every balance load goes through getAccountDetails, and dispatcher messages,
 * menu actions and combo selection changes lead back to it or to changeBalanceSettings.
 */
package com.evvetia.tradehawk.accountview;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.combobox.WebComboBoxModel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.OEvvetiaAccountBalances_Rec;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.Account;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;

/**
 * Only loadData registers this panel with Util.messageDispacher, so an unloaded panel gets no
 * onNewMessage calls and its clock never ticks.
 */
public class HorizontalAccountViewPanel extends WebPanel implements IDispachMessages {
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds AccountNickNameDto items; extractAccountNumber and the Hide action both cast the
     * selection to that type.
     */
    WebComboBox accounts = new WebComboBox();
    
    /**
     * Shown in place of the combo while balance info is hidden, with the account nickname as its
     * text.
     */
    WebLabel accountsLbl = new WebLabel();
    
    /**
     * Panel of balance labels; null until createAcccountViewPanel runs, which is why the
     * visibility code checks it.
     */
    WebPanel pp = null;
    
	WebLabel optionBuyingPower = ComponentFactory.getSimpleLabel("Option Buying Power:");
	/**
	 * Value label for option buying power, filled by getAccountDetails.
	 */
	WebLabel price = ComponentFactory.getValueLabel("");
	
	WebLabel stockuyingPowerLabel = ComponentFactory.getSimpleLabel("Stock Buying Power:");
	WebLabel stockBuyingPowerPriceLabel = ComponentFactory.getValueLabel("");
	
	WebLabel totalEquityLabel = ComponentFactory.getSimpleLabel("Total Equity:");
	WebLabel totalEquityPrice = ComponentFactory.getValueLabel("");
	
	WebLabel totalCashLabel = ComponentFactory.getSimpleLabel("Total Cash:");
	WebLabel totalCashPrice = ComponentFactory.getValueLabel("");
	
	WebLabel clockLabel = ComponentFactory.getValueLabel("");
	DateFormat timeFormat1 = new SimpleDateFormat("HH:mm:ss");

    // Account Name
    WebLabel accountNameLabel = ComponentFactory.getValueLabel("");
	
	/**
	 * Holds the action button, name, combo and label; hidden as a whole when account info is
	 * turned off.
	 */
	WebPanel accountViewPanel = null;
	
	WebPopupMenu menu = new WebPopupMenu();
	
	JMenuItem itemShow = new JMenuItem();
	
	JMenuItem itemHide = new JMenuItem();
	
	String KEY = "Horizontal_Account_" + UUID.randomUUID().toString();

	ActionListener clockTimer = new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
	    }
	};

	/**
	 * Order matters: createAcccountViewPanel assigns pp and accountViewPanel before
	 * changeBalanceSettings reads them, and getUserProfile fills the combo before anything calls
	 * extractAccountNumber.
	 */
	public HorizontalAccountViewPanel() {
	      setStyleId(DefaultStyles.headerpanel);	
	      setBorder(BorderFactory.createEmptyBorder());
	      
	      add(createAcccountViewPanel()); 
	      
	      createMenu();
	      // Calls the API synchronously on the constructing thread and, through getAccountDetails,
	      // starts the first balance load.
	      getUserProfile();
	      changeBalanceSettings();
	}
	
	/**
	 * Registers for dispatcher messages and starts the clock timer
	 */
	public void loadData() {
		
        // Register for dispatcher messages
        Util.messageDispacher.addListener(this);
        
        // javax.swing.Timer fires on the EDT, so the label is updated there; each loadData call
        // starts another timer and calls addListener again.
        Timer timer = new Timer(1000 , new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                Date currentDate = new Date(); 
                String time1 = timeFormat1.format(currentDate);
                clockLabel.setText(time1 + " EST");
            }
        });
        // The first tick comes 10 seconds after start, then one per second; until then the label
        // keeps the text set in createAcccountViewPanel.
        timer.setInitialDelay(10000);
        timer.start();  
	}
	
	/**
	 * Loads balances for one account into the four value labels. On the EDT it calls the API
	 * inline, blocking the UI until it returns; elsewhere a SwingWorker fetches in the background
	 * and done() applies the result on the EDT. Both paths zero the labels first, then the first
	 * non-null of getMargin, getPdt and getCash decides what is shown: with getMargin null and
	 * getPdt set, the getPdt buying powers are used.
	 */
	private void getAccountDetails(final String account) {
	
        if (SwingUtilities.isEventDispatchThread()) {
	    	try {
	            // Load Account Balances
	            OEvvetiaAccountBalances_Rec rec = AccountUtil.API.getAccountBalances(account);	 
	            
	            // Zeroing before the null checks means a missing record or missing balances shows
	            // zeros rather than the previous account's figures.
	            totalCashPrice.setText(Util.toCourency(0.0));
	            totalEquityPrice.setText(Util.toCourency(0.0));
	            stockBuyingPowerPriceLabel.setText(Util.toCourency(0.0));
	            price.setText(Util.toCourency(0.0));
	            
	            // Handle nulls
	            if (rec == null ) {
	                return;
	            }
	            
	            // Empty branch: with no balances all four labels keep the zeros set above.
	            if (rec.getBalances() == null) {
	                
	            } else if (rec.getBalances().getMargin() != null) {
	                // Margin data wins even when getPdt or getCash is also present; a null buying
	                // power keeps its zero.
	                totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
	                totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
	                if (rec.getBalances().getMargin().getOptionBuyingPower() != null)
	                    price.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getOptionBuyingPower())));
	                if (rec.getBalances().getMargin().getStockBuyingPower() != null)
	                    stockBuyingPowerPriceLabel.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getStockBuyingPower())));
	            } else if (rec.getBalances().getPdt() != null) {
                    totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
                    totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
                    if (rec.getBalances().getPdt().getOptionBuyingPower() != null)
                        price.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getOptionBuyingPower())));
                    if (rec.getBalances().getPdt().getStockBuyingPower() != null)
                        stockBuyingPowerPriceLabel.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getStockBuyingPower())));
                } else if (rec.getBalances().getCash() != null) {
                    // Cash accounts set only the totals; both buying power labels stay at zero.
                    totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
                    totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
                }
	            
	           
	        } catch (Exception e1) {
	            // If getAccountBalances throws, the labels keep the previous account's values; a
	            // later failure leaves the zeros or partial figures already written.
	            Util.handleException(e1);
	        }
        } else {
            // Not on EDT so we start a SwingWorker
            SwingWorker<OEvvetiaAccountBalances_Rec, Integer> worker = new SwingWorker<OEvvetiaAccountBalances_Rec, Integer>() {

                @Override
                protected OEvvetiaAccountBalances_Rec doInBackground() throws Exception {
                    // Runs on a SwingWorker pool thread; the name stays on that thread after this
                    // task.
                    Thread.currentThread().setName("HorizontalAccountViewPanel GetAccountDetails");
                    return AccountUtil.API.getAccountBalances(account);
                }

                @Override
                protected void done() {
                    try {
                        // get() rethrows a background failure wrapped in ExecutionException, which
                        // the catch below hands to Util.handleException.
                        OEvvetiaAccountBalances_Rec rec = get();
                        
                        // Skip results for an account that is no longer selected
                        if (accounts.getSelectedItem() == null || !account.equals(extractAccountNumber())) {
                            // Example: the user picks account A, then B before A's result arrives;
                            // A's result is dropped here and the request made for B fills the
                            // labels.
                            return;
                        }
                        
                        // Zeroing comes after the staleness check so a dropped result never blanks
                        // the figures of the current account.
                        totalCashPrice.setText(Util.toCourency(0.0));
                        totalEquityPrice.setText(Util.toCourency(0.0));
                        stockBuyingPowerPriceLabel.setText(Util.toCourency(0.0));
                        price.setText(Util.toCourency(0.0));
                        
                        // Handle nulls
                        if (rec == null ) {
                            return;
                        }
                        
                        if (rec.getBalances() == null) {
                            return;
                        }
                        
                        if (rec.getBalances().getMargin() != null) {
                            totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
                            totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
                            if (rec.getBalances().getMargin().getOptionBuyingPower() != null)
                                price.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getOptionBuyingPower())));
                            if (rec.getBalances().getMargin().getStockBuyingPower() != null)
                                stockBuyingPowerPriceLabel.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getStockBuyingPower())));
                        } else if (rec.getBalances().getPdt() != null) {
                            totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
                            totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
                            if (rec.getBalances().getPdt().getOptionBuyingPower() != null)
                                price.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getOptionBuyingPower())));
                            if (rec.getBalances().getPdt().getStockBuyingPower() != null)
                                stockBuyingPowerPriceLabel.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getStockBuyingPower())));
                        } else if (rec.getBalances().getCash() != null) {
                            totalCashPrice.setText(Util.toCourency(rec.getBalances().getTotalCash()));
                            totalEquityPrice.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
                            stockBuyingPowerPriceLabel.setText(Util.toCourency(0.0));  // no stock buying power in a cash account
                        }
                        
                       
                    } catch (Exception e1) {
                        Util.handleException(e1);
                    }
                }
            };
            worker.execute();    
        }    
	}
	
	/**
	 * Fills the combo from the user profile, selects the default account, attaches the selection
	 * listener and loads the first balances. A null rec, getProfile or getAccount returns early
	 * with no model set here, no listener and no name. Each call adds another listener, so a
	 * second call makes every selection load and broadcast twice.
	 */
	public void getUserProfile() {

		// Load the user profile
        OEvvetiaUserProfile_Rec rec = AccountUtil.API.getUserProfile();	 
        
        // Handle nulls
        if (rec == null ) {
            return;
        }
 
        if (rec.getProfile() == null) {
            return;
        }
        
        if (rec.getProfile().getAccount() == null) {
            return;
        }
        
        // The Combo box renderer will display either Account Number or NickName in the combo list (See AccountNickNameDto.toString())
		WebComboBoxModel<AccountNickNameDto> comboBoxModel = new  WebComboBoxModel<>();
		
		// Match the User defaulted account
		AccountNickNameDto selectedItem = null;
		
		// Add accounts to combo box
		for (Account account : rec.getProfile().getAccount()) {
		
		    // A fresh DTO per account; when the nickname lookup yields null or an empty string,
		    // toString shows the account number instead.
		    AccountNickNameDto accountNickNameDto = new AccountNickNameDto();
		    accountNickNameDto.setAccountNumber(account.getAccountNumber());
		    accountNickNameDto.setNickName(Util.userSettings.accountViewSettings.getNickNames().get(account.getAccountNumber()));
			
		    comboBoxModel.add(accountNickNameDto);
			
			// Compared with the broker info account; if several accounts match, the last one wins.
			if (account.getAccountNumber().equals(Util.userSettings.brokerInfo.getAccount())) {
			    selectedItem = accountNickNameDto;
			}
		}
		
		// Just default to first account
		if (selectedItem == null) {
		    // Example: no account matches the broker info account, so the first of three is shown;
		    // with no accounts the selection stays null.
		    selectedItem = comboBoxModel.size() > 0 ? comboBoxModel.get(0) : null;
		}
		
		// Set Model along with selected item
		accounts.setModel(comboBoxModel);
		
		// If we have a selected item then display it
		if (selectedItem != null) {
		    // On the first call the listener is not attached yet, so setting the initial selection
		    // broadcasts no account change.
		    accounts.setSelectedItem(selectedItem);
		}
		
		// Every selection change reloads balances and tells other dispatcher listeners the new
		// account; onNewMessage here does not handle MSG_ACCT_CHANGE_ACCOUNT.
		accounts.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent event) {
		        
		       String acctNumber  = extractAccountNumber();

		        getAccountDetails(acctNumber);
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT, acctNumber);
		    }
		});
		
		// Display the account balance details
		String acctNumber  = extractAccountNumber();

        // Load Account Balances
        getAccountDetails(acctNumber);
        
        // Account Name
        accountNameLabel.setText(rec.getProfile().getName());
	}
	
	/**
	 * Rebuilds the combo model from the same DTO objects after nicknames change in the settings,
	 * then restores the selection. The DTOs are updated in place, so the cached selected object is
	 * also in the new model and can be selected again.
	 */
	public void updateAccountNickNames()  {

	    // cache current selected item
	    WebComboBoxModel<AccountNickNameDto> comboBoxModel = (WebComboBoxModel<AccountNickNameDto>)accounts.getModel();
	    AccountNickNameDto selectedValue = (AccountNickNameDto) accounts.getSelectedItem();
	    
	    WebComboBoxModel<AccountNickNameDto> cbModel = new  WebComboBoxModel<>();
	    
        List<AccountNickNameDto> list = comboBoxModel.getElements();
	    
	    
        for (int i=0;i<list.size();i++) {
            
            AccountNickNameDto accountNickNameDto = comboBoxModel.getElements().get(i);
            
            // The lookup replaces the old nickname even when it returns null, so a nickname
            // removed from the settings falls back to the account number.
            if (accountNickNameDto.getNickName() != null) {
                // has existing nick name
                String withProfile = Util.userSettings.getAccountViewSettings().getNickNames().get(accountNickNameDto.getAccountNumber().trim());
                accountNickNameDto.setNickName(withProfile);
                
                cbModel.add(accountNickNameDto);
            } else {
                // has no nick name so check profile now with updated settings
                String acctNum = accountNickNameDto.getAccountNumber();
                // Unlike the branch above, the key here is not trimmed, so an account number with
                // surrounding spaces matches only a key with the same spaces.
                String withProfile = Util.userSettings.getAccountViewSettings().getNickNames().get(acctNum);
                accountNickNameDto.setNickName(withProfile);
                
                cbModel.add(accountNickNameDto);
            }
        }
        
        // New Combo Box Model
        accounts.setModel(cbModel);
        // JComboBox.setSelectedItem fires an action event even when the item is unchanged, so this
        // runs the selection listener: balances reload and MSG_ACCT_CHANGE_ACCOUNT is broadcast.
        accounts.setSelectedItem(selectedValue);
	   
	}
	
	/**
	 * Returns the text before the first hyphen, trimmed, or else the whole text trimmed. Example:
	 * "12345678 - Savings" gives "12345678", "12345678" stays as is, and "-x" gives an empty
	 * string; null throws NullPointerException.
	 */
	public String extractAccountNumber(String acctNum) {
	    
	    String acct = null;
	    
	    if (acctNum.indexOf("-") != -1) {
            acct = acctNum.substring(0, acctNum.indexOf("-")).trim();
        } else {
            acct = acctNum.trim();
        }
	    return acct;
	}
	
	public String  extractAccountNumber() {
	    
	    // Requires a selection: with none, getAccountNumber is called on null and throws
	    // NullPointerException, so callers such as onNewMessage check first.
	    return ((AccountNickNameDto)accounts.getSelectedItem()).getAccountNumber().trim();
	}
	
	/**
	 * Builds the popup with Show, Hide and Refresh in that order. Show and Hide form a toggle:
	 * each flips the balance flag in the settings and swaps which of the two items is visible.
	 */
	public void createMenu() {
    
	    itemShow = ComponentFactory.getMenuItem("Show");
		menu.add(itemShow);
		
		itemHide = ComponentFactory.getMenuItem("Hide");
		menu.add(itemHide);
		
		JMenuItem refreshItem = ComponentFactory.getMenuItem("Refresh");
		// Refresh reloads balances for the selected account without broadcasting anything.
		refreshItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        
		        String acctNumber  = extractAccountNumber();

                // Load Account Balances
                getAccountDetails(acctNumber);
		        
		    }
		    
		});
		
		itemHide.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        
		        if (pp != null) {
		            pp.setVisible(false);
		            accounts.setVisible(false);
		            // The label text comes from the combo selection, while changeBalanceSettings
		            // uses the broker info account for the same label; with no selection this line
		            // throws.
		            String acctNumber  = ((AccountNickNameDto)accounts.getSelectedItem()).getAccountNumber();
		            accountsLbl.setText(Util.userSettings.getAccountViewSettings().getNickNames().get(acctNumber));
                    accountsLbl.setVisible(true);
		        }
		        itemHide.setVisible(false);
	            itemShow.setVisible(true);
	            
	            // Changes the setting only; no dispatcher message is sent from here.
	            Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(false);
		        
		    }
		    
		});
		
        itemShow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                if (pp != null) {
                    pp.setVisible(true);
                    accounts.setVisible(true);
                    accountsLbl.setVisible(false);
                }
                
                Util.userSettings.getAccountViewSettings().setAccountBalanceInfoVisible(true);
                itemHide.setVisible(true);
                itemShow.setVisible(false);
                
            }
            
        });
        
        // Sets the initial toggle state from the stored flag; changeBalanceSettings applies the
        // same rule again later.
        if (!Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible()) {
            itemShow.setVisible(true);
            itemHide.setVisible(false);
        } else {
            itemShow.setVisible(false);
            itemHide.setVisible(true);
        }

		
		menu.add(refreshItem);
	}
	
    /**
     * Builds the header button that opens the popup menu. The icon path is built from the theme
     * name; if the resource is missing, getResource returns null and the ImageIcon constructor
     * throws NullPointerException.
     */
    private WebButton createActionButton() {
        
        final WebButton addSymbolButton = new WebButton(DefaultStyles.header_panelbutton);
        addSymbolButton.setToolTip("Actions");
        
        ImageIcon icon= new ImageIcon( getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png" ));
        addSymbolButton.setIcon(icon);
        addSymbolButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                menu.showBelow(addSymbolButton);
                
            }
        });
        
        return addSymbolButton;
    }
    
   
	/**
	 * Generate main panel for this component
	 * @return the main panel
	 */
	private WebPanel createAcccountViewPanel() {
		
		// p keeps the account and balance group on the WEST side and the clock on the EAST side of
		// a BorderLayout.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		
		accountViewPanel = ComponentFactory.getWebPanel();
	    accountViewPanel.setLayout(new HorizontalFlowLayout(10));
        
        accountNameLabel.setFontStyle(Font.BOLD);
        accounts.setStyleId(DefaultStyles.thcombobox);
        
        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new HorizontalFlowLayout(5));
        p.add(content, BorderLayout.WEST);
        
        // Left to right: action button, name, combo and the hidden-state label;
        // changeBalanceSettings later decides whether the combo or the label shows.
        accountViewPanel.add(createActionButton(), accountNameLabel,accounts, accountsLbl, Box.createHorizontalStrut(5));
        
        content.add(accountViewPanel);
		
        pp = ComponentFactory.getWebPanel();
        pp.setLayout(new HorizontalFlowLayout(5));
        
        
        pp.add( Box.createHorizontalStrut(10), optionBuyingPower, price, 
                 Box.createHorizontalStrut(10),
                 stockuyingPowerLabel, stockBuyingPowerPriceLabel,
                 Box.createHorizontalStrut(10), totalEquityLabel, totalEquityPrice, 
                 Box.createHorizontalStrut(10), totalCashLabel, totalCashPrice            
        );
        
        // pp follows accountViewPanel inside content, so hiding either one leaves the other in
        // place.
        content.add(pp);
        
        WebPanel clockPanel = ComponentFactory.getWebPanel();
        Date currentDate = new Date(); 
        String time1 = timeFormat1.format(currentDate);
        
        // Set Time in panel
        clockLabel.setText(time1);
        clockPanel.setLayout(new HorizontalFlowLayout(5));
        clockPanel.add(clockLabel);
        clockPanel.add(Box.createHorizontalStrut(20));
        p.add(clockPanel, BorderLayout.EAST);
    	
        
        return p;		
	}

	
    /**
     * Order and position messages reload balances; the two visibility messages also reapply
     * changeBalanceSettings on the EDT; a nickname message rebuilds the combo on the EDT.
     * getAccountDetails picks its path by the calling thread, so off the EDT balances load through
     * a SwingWorker.
     */
    @Override
    public void onNewMessage(MessageDispacherQueueItem item) {

        // Every block below checks the selection for null before it calls extractAccountNumber().
        if ( (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED || 
                 item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER ||
                    item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED ||
                      item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED || 
                        item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION) 
                           && accounts != null && 
                              ((AccountNickNameDto) accounts.getSelectedItem()) != null) {
            
            String acctNumber  = extractAccountNumber();
            getAccountDetails(acctNumber);
        }
        
        if ( item.getMsg() == MessageDispacherMessageType.MSG_ACCT_BALANCE_VISIBLE) {  
            if (accounts.getSelectedItem() != null) {
                String acctNumber  = extractAccountNumber();
                getAccountDetails(acctNumber);
            }
            
            // UI change on dispatcher thread
            CoreSwingUtils.invokeOnEventDispatchThread(()->
                    changeBalanceSettings()
              );
        }
        
        if ( item.getMsg() == MessageDispacherMessageType.MSG_ACCOUNT_VIEW_VISIBLE) {  
            if (accounts.getSelectedItem() != null) {
                String acctNumber  = extractAccountNumber();
                getAccountDetails(acctNumber);
            }
            
            // UI change on dispatcher thread
            CoreSwingUtils.invokeOnEventDispatchThread(()->
                    changeBalanceSettings()
              );
        }
       
        // The rebuild ends in setSelectedItem, so it also reloads balances and broadcasts
        // MSG_ACCT_CHANGE_ACCOUNT.
        if ( item.getMsg() == MessageDispacherMessageType.MSG_ACCT_PROFILE_NICKNAME_ADDED) {  
            
            // UI change on dispatcher thread
            CoreSwingUtils.invokeOnEventDispatchThread(()->
                    updateAccountNickNames()
              );
        }       
     
    }    
    
    /**
     * Manages the visibility of controls on panel
     */
    public void changeBalanceSettings() {
                   
        // Change balance panel settings
        if (Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible()) {
            if (pp != null) {
                pp.setVisible(true);
                accounts.setVisible(true);
                accountsLbl.setVisible(false);
            }
        } else {
            if (pp != null) {
                pp.setVisible(false);
                accounts.setVisible(false);
                
                // Show selected Account 
                String acctNumber  = Util.userSettings.getBrokerInfo().getAccount();
                // Shows the nickname of the broker info account; with no nickname stored the text
                // may be null, which a Swing label shows as empty.
                accountsLbl.setVisible(true);
                accountsLbl.setText(Util.userSettings.getAccountViewSettings().getNickNames().get(acctNumber));
            }
        }
                
        if (Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible()) {
            itemShow.setVisible(false);
            itemHide.setVisible(true);
        } else {
            itemShow.setVisible(true);
            itemHide.setVisible(false);
        }
        
        // Hiding accountViewPanel also hides the action button, so the popup menu cannot be opened
        // from this panel until account info is shown again.
        if (Util.userSettings.getAccountViewSettings().isAccountInfoVisible()) {
            if (accountViewPanel != null) {
                accountViewPanel.setVisible(true);
            } 
        } else {
             if (accountViewPanel != null) {
                accountViewPanel.setVisible(false);
             }           
        }
        
        // Hide the clock only when both balance and account info are hidden
        if (Util.userSettings.getAccountViewSettings().isAccountBalanceInfoVisible() || Util.userSettings.getAccountViewSettings().isAccountInfoVisible() ) {
            clockLabel.setVisible(true);
        } else {
            clockLabel.setVisible(false);
        }
        
    }
    
    public ComponentUI getUI_2() {
        return super.getUI();
    }

	
}
