/*
 * Shows a form for replacing an existing order, with a bid/mid/ask row underneath. The form has
 * price and stop-price spinners with calculator pop-overs, an order-type combo, a TIF combo and a
 * Replace button. The constructors build the widgets in init and then subscribe for quotes on the
 * order's symbol, its underlying, and, for multileg or combo orders, the leg symbols; updateValues
 * points the same panel at another order. Quotes arrive through onQuote, which for a spread nets
 * the leg quotes into one price and otherwise shows the quote for the matching symbol. Replace
 * sends the chosen type, TIF and both spinner values through OEvvetiaAPI.changeOrder, and the host
 * can hand in a pop-over that the panel closes after a replace or cancel.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.PreDestroy;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.plaf.ComponentUI;

/**
 * Registered both as a message-dispatcher listener and as a stock subscriber under KEY, so it
 * receives quote callbacks as well as dispatcher messages.
 */
public class ReplacePanel extends WebPanel implements IDispachMessages,MarketDataEvents{

	private static final long serialVersionUID = 1L;

	private static final String STOP_LIMIT_LABEL=" Stop Limit Price ";
	private static final String PRICE_LABEL=" Price";

	/**
	 * The order being replaced; init, subscribe and onQuote all read it, so it has to be set
	 * before init runs.
	 */
	private  OrderRowData o;
	/**
	 * When set, Replace sends this leg's id instead of the parent order's id.
	 */
	private Leg leg;
	/**
	 * Holds the limit price, or the stop price for a plain stop order, and is sent as
	 * changeOrder's price argument.
	 */
	private WebSpinner price;
	/**
	 * Holds the stop price; it is shown only for STOP LIMIT but is passed to changeOrder on every
	 * replace.
	 */
	private WebSpinner stopPrice;
	private boolean isRequiredHeader=true;
	/**
	 * Placeholder combos; init swaps in the real order-type and TIF combos.
	 */
	WebComboBox ot=new WebComboBox();
	WebComboBox tf=new WebComboBox();
	WebLabel stopLimitPriceLabel =ComponentFactory.getSimpleLabel(STOP_LIMIT_LABEL);
	WebLabel priceLabel=ComponentFactory.getSimpleLabel(PRICE_LABEL);
	/**
	 * Type choices offered in place of the regular list when the order is a spread.
	 */
	String[] spreadType={"CREDIT","DEBIT","EVEN","MARKET"};
	WebLabel bidLabel =ComponentFactory.getWebLabel("");
	WebLabel askLabel =ComponentFactory.getWebLabel("");
	WebLabel midLabel =ComponentFactory.getWebLabel("");
	/**
	 * The option symbol when the order has one, otherwise the stock symbol; non-spread quotes are
	 * matched against it.
	 */
	private String symbol;
	public static final String KEY="Order_Details_Replace";
	String underlyingSymbol="";
	/**
	 * The exact comma-joined string last passed to addStockSubscription, so subscribe can remove
	 * that same set before adding a new one.
	 */
	String oldSubscription="";
	/**
	 * Holds the stop-price spinner and its calculator button; pricehPanel does the same for the
	 * price spinner.
	 */
	WebPanel hsPanel ;
	WebPanel pricehPanel;
	/**
	 * When true a cancel button is added, and both Replace and cancel dispose popOver.
	 */
	boolean isDispose;
	/**
	 * Pop-over supplied by the host through setPopOver, separate from the calculator pop-overs
	 * created in the button handlers.
	 */
	WebPopOver popOver;
	/**
	 * Opens the panel in its own frame after loading user settings and installing the skin, both
	 * done before any component is created.
	 */
	public static void main(String[] args){
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont=new Font("Verdana",Font.PLAIN, 12);		
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Replace", new ReplacePanel());
	}
	public ReplacePanel(){
		init();
		subscribe();
	}
	public ReplacePanel(OrderRowData o){
		this.o=o;
		init();
		subscribe();
	}
	/**
	 * Each constructor runs init before subscribe, because subscribe reads the symbol that init
	 * derives from the order.
	 */
	public ReplacePanel(OrderRowData o,boolean isDispose){
		this.o=o;
		this.isDispose=isDispose;
		init();
		subscribe();
	}
	@Override
	public String getKey(){
		return KEY;
	}
	/**
	 * Reloads the symbol, subscription, TIF, prices and visibility for another order. For a stop
	 * order the stop price is written into both spinners, for a stop_limit order the stop and
	 * limit prices go into their own spinners, and for other orders only the limit price is
	 * written. The type combo is selected as the type in upper case with "_" changed to a space.
	 */
	public void updateValues(OrderRowData o){
		this.o=o;
		// The symbol is recomputed before subscribe, so the previous order's symbol set is dropped
		// and the new order's set is added.
		symbol=o.getOrder().getEvvetiaOrder().getOptionSymbol()==null? o.getOrder().getEvvetiaOrder().getSymbol():o.getOrder().getEvvetiaOrder().getOptionSymbol();
		// Duration is upper-cased to match the combo items, so day selects DAY.
		tf.setSelectedItem(o.getOrder().getEvvetiaOrder().getDuration().toUpperCase());
		subscribe();
		if("stop".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType()) || "stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
			stopPrice.setValue(o.getOrder().getEvvetiaOrder().getStop_price()==null?0:o.getOrder().getEvvetiaOrder().getStop_price());
			price.setValue("stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())?(o.getOrder().getEvvetiaOrder().getPrice()==null?0:o.getOrder().getEvvetiaOrder().getPrice()):(o.getOrder().getEvvetiaOrder().getStop_price()==null?0:o.getOrder().getEvvetiaOrder().getStop_price()));
		}else if("stop".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType()) || "stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){

		}else{
			
			price.setValue(o.getOrder().getEvvetiaOrder().getPrice()==null?0:o.getOrder().getEvvetiaOrder().getPrice());

		}
		// For example stop_limit becomes STOP LIMIT and market becomes MARKET; a type not in the
		// current list leaves the selection unchanged, since the combo is not editable.
		ot.setSelectedItem(o.getOrder().getEvvetiaOrder().getType().toUpperCase().replace("_", " "));
		if("stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
			stopLimitPriceLabel.setVisible(true);
			stopPrice.setVisible(true);
			hsPanel.setVisible(true);
		}else{
			hsPanel.setVisible(false);
			stopLimitPriceLabel.setVisible(false);
			stopPrice.setVisible(false);
		}
	}
	/**
	 * Undoes the addStockSubscriber registration made in init under the same KEY.
	 */
	@PreDestroy
	public void removeListener(){
		Util.theClient.removeStockSubscriber(this,KEY);
	}
	private void init(){
		price= ComponentFactory.getDoubleSpinner(0, 0, 100000, .01, 0);
		stopPrice=ComponentFactory.getDoubleSpinner(0, 0, 100000, .01, 0);
		setStyleId(DefaultStyles.detailspanel);
		setLayout(new HorizontalFlowLayout(12));
		symbol=o.getOrder().getEvvetiaOrder().getOptionSymbol()==null? o.getOrder().getEvvetiaOrder().getSymbol():o.getOrder().getEvvetiaOrder().getOptionSymbol();
		Util.theClient.addStockSubscriber(this, KEY);
		Util.messageDispacher.addListener(this);
		String[] type={"LIMIT", "STOP","STOP LIMIT","MARKET"};
		hsPanel=ComponentFactory.getWebPanel();
		ot=new WebComboBox(type);
		// A spread order gets the CREDIT/DEBIT/EVEN/MARKET list in place of the regular types.
		if(o.isSpread()){
			
			DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(spreadType);
			ot.setModel(model);
		}
		ot.setStyleId(DefaultStyles.thcombobox);
		String[] tif={"DAY", "GTC"};
		
		tf=new WebComboBox(tif);
		tf.setStyleId(DefaultStyles.thcombobox);
		// A duration outside DAY and GTC leaves the first item, DAY, selected.
		tf.setSelectedItem(o.getOrder().getEvvetiaOrder().getDuration().toUpperCase());
		
		WebButton replace=new WebButton("Replace");
		replace.setStyleId(DefaultStyles.acceptbutton);
		WebLabel tfLabel=ComponentFactory.getSimpleLabel("TIF");
		
		// For a stop_limit order "price" holds the limit price and "stopPrice" holds the stop
		// price, each under its own label, and those are the values Replace sends.
		if("stop".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType()) || "stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
						// A stop or stop_limit order gets a list without MARKET, and this list
						// also replaces the spread list when both conditions hold.
						String[] st={"LIMIT", "STOP","STOP LIMIT"};
			DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(st);
			ot.setModel(model);
			if("stop".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
				// A plain stop order shows its stop price in the price spinner, which changeOrder
				// sends as the price argument.
				price.setValue(o.getOrder().getEvvetiaOrder().getStop_price()==null?0:o.getOrder().getEvvetiaOrder().getStop_price());
			}else{
				stopPrice.setValue(o.getOrder().getEvvetiaOrder().getStop_price()==null?0:o.getOrder().getEvvetiaOrder().getStop_price());
				price.setValue(o.getOrder().getEvvetiaOrder().getPrice()==null?0:o.getOrder().getEvvetiaOrder().getPrice());
				priceLabel.setText(PRICE_LABEL);
				stopLimitPriceLabel.setText(STOP_LIMIT_LABEL);
			}
		}else if("stop".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType()) || "stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
			
		}else{
			price.setValue(o.getOrder().getEvvetiaOrder().getPrice()==null?0:o.getOrder().getEvvetiaOrder().getPrice());
		}	
		
		ot.setSelectedItem(o.getOrder().getEvvetiaOrder().getType().toUpperCase().replace("_", " "));
		// Each branch swaps in the full type list, or the spread list for a spread order, and puts
		// the chosen item back, so a stop order's three-item list gains MARKET after the first
		// selection. The branches then set visibility: LIMIT, CREDIT, DEBIT and STOP show only the
		// price, STOP LIMIT shows both prices, EVEN hides both prices but keeps TIF, and MARKET
		// hides prices and TIF.
		ot.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Labels are reset to their defaults on every change, before any branch runs.
				priceLabel.setText(PRICE_LABEL);
				stopLimitPriceLabel.setText(STOP_LIMIT_LABEL);
				if (ot.getSelectedItem().equals("LIMIT") ||ot.getSelectedItem().equals("CREDIT") || ot.getSelectedItem().equals("DEBIT")){
					// Saved before setModel, because the new model starts with its own first item
					// selected.
					String seletedValue=(String)ot.getSelectedItem();
					String[] st={"LIMIT", "STOP","STOP LIMIT","MARKET"};
					DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(st);
					ot.setModel(model);
					if(o.isSpread()){
						
						model=new DefaultComboBoxModel<String>(spreadType);
						ot.setModel(model);
					}
					priceLabel.setVisible(true);
					price.setVisible(true);
					pricehPanel.setVisible(true);
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);

					tfLabel.setVisible(true);
					tf.setVisible(true);
					ot.setSelectedItem(seletedValue);
				}else if (ot.getSelectedItem().equals("STOP")){
					String seletedValue=(String)ot.getSelectedItem();
					String[] type={"LIMIT", "STOP","STOP LIMIT","MARKET"};
					DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(type);
					ot.setModel(model);
					if(o.isSpread()){
						model=new DefaultComboBoxModel<String>(spreadType);
						ot.setModel(model);
					}
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					priceLabel.setVisible(true);
					price.setVisible(true);
					pricehPanel.setVisible(true);

					tfLabel.setVisible(true);
					tf.setVisible(true);
					ot.setSelectedItem(seletedValue);
				}else if(ot.getSelectedItem().equals("STOP LIMIT")){
					String seletedValue=(String)ot.getSelectedItem();
					String[] type={"LIMIT", "STOP","STOP LIMIT","MARKET"};
					DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(type);
					ot.setModel(model);
					if(o.isSpread()){
						model=new DefaultComboBoxModel<String>(spreadType);
						ot.setModel(model);
					}
					stopLimitPriceLabel.setVisible(true);
					stopPrice.setVisible(true);
					priceLabel.setVisible(true);
					hsPanel.setVisible(true);
					price.setVisible(true);
					pricehPanel.setVisible(true);

					tfLabel.setVisible(true);
					tf.setVisible(true);
					ot.setSelectedItem(seletedValue);
					// STOP LIMIT keeps the default labels, matching the mapping init sets up for a
					// stop_limit order.
					priceLabel.setText(PRICE_LABEL);
					stopLimitPriceLabel.setText(STOP_LIMIT_LABEL);
				}else if(ot.getSelectedItem().equals("MARKET")){
					String seletedValue=(String)ot.getSelectedItem();
					String[] st={"LIMIT", "STOP","STOP LIMIT","MARKET"};
					DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(st);
					ot.setModel(model);
					if(o.isSpread()){
						model=new DefaultComboBoxModel<String>(spreadType);
						ot.setModel(model);
					}
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					hsPanel.setVisible(false);
					priceLabel.setVisible(false);
					price.setVisible(false);
					pricehPanel.setVisible(false);
					tfLabel.setVisible(false);
					tf.setVisible(false);
					ot.setSelectedItem(seletedValue);
				}else if(ot.getSelectedItem().equals("EVEN")){
					String seletedValue=(String)ot.getSelectedItem();
					String[] st={"LIMIT", "STOP","STOP LIMIT","MARKET"};
					DefaultComboBoxModel<String> model=new DefaultComboBoxModel<String>(st);
					ot.setModel(model);
					if(o.isSpread()){
						model=new DefaultComboBoxModel<String>(spreadType);
						ot.setModel(model);
					}
					stopLimitPriceLabel.setVisible(false);
					stopPrice.setVisible(false);
					priceLabel.setVisible(false);
					hsPanel.setVisible(false);
					pricehPanel.setVisible(false);
					price.setVisible(false);
					tfLabel.setVisible(true);
					tf.setVisible(true);
					ot.setSelectedItem(seletedValue);
				}
			}
		});



		// Initial stop-row visibility follows the order's own type rather than the combo
		// selection.
		if("stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
			stopLimitPriceLabel.setVisible(true);
			hsPanel.setVisible(true);
			stopPrice.setVisible(true);
		}else{
			hsPanel.setVisible(false);
			stopLimitPriceLabel.setVisible(false);
			stopPrice.setVisible(false);
		}
		// The grid layout replaces the flow layout set earlier; nothing has been added yet, so
		// every component is placed by the constraints below. Row 0 carries the labels and row 1
		// the inputs, with blank labels in alternate columns as spacers.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		int x=0;
		gbc.gridy=0;
		gbc.gridx=x;
		add(priceLabel,gbc);
		gbc.gridy=1;
		gbc.gridx=x;

		pricehPanel=ComponentFactory.getWebPanel();
		pricehPanel.setLayout(new HorizontalFlowLayout());
		// The icon is loaded from the current theme's folder on the classpath.
		ImageIcon calcImage = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));
		WebButton calcButton=new WebButton();
		calcButton.setStyleId(DefaultStyles.detailsinfobutton);
		calcButton.setIcon(calcImage);
		pricehPanel.add(price);
		pricehPanel.add(calcButton);
		pricehPanel.setStyleId(DefaultStyles.detailspanel);
		calcButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					// A fresh pop-over is built on each click and bound to the price spinner
					// through PriceOptions; it closes when it loses focus, and any failure goes to
					// Util.handleException.
					final WebPopOver popOver=new WebPopOver(ReplacePanel.this);
					WebPanel pp=new PriceOptions(popOver,price);
					popOver.add(pp);
					popOver.setCloseOnFocusLoss(true);
					popOver.setPadding(1);
					popOver.setWindowOpaque(true);
					popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					popOver.getRootPane().setOpaque(true);
					popOver.show(calcButton,PopOverDirection.up);
				}catch(Exception e1){
					Util.handleException(e1);
				}

			}
		});
		add(pricehPanel,gbc);

		gbc.gridwidth=1;
		x++;
		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridy=1;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridwidth=1;

		// Both branches add the same spacer and stop-price columns, so the later columns line up
		// either way. Only stop_limit keeps the hsPanel built earlier visible; the else branch
		// builds a new hsPanel and hides it until the type combo shows it.
		if("stop_limit".equalsIgnoreCase(o.getOrder().getEvvetiaOrder().getType())){
			x++;
			gbc.gridy=0;
			gbc.gridx=x;

			add(ComponentFactory.getSimpleLabel(" "),gbc);
			gbc.gridy=1;
			gbc.gridx=x;

			add(ComponentFactory.getSimpleLabel(" "),gbc);
			
			x++;
			gbc.gridy=0;
			gbc.gridx=x;

			add(stopLimitPriceLabel,gbc);
			gbc.gridy=1;
			gbc.gridx=x;
			hsPanel.setLayout(new HorizontalFlowLayout());
			ImageIcon calcsImage = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));

			WebButton calcsButton=new WebButton();
			calcsButton.setStyleId(DefaultStyles.detailsinfobutton);
			calcsButton.setIcon(calcsImage);
			hsPanel.add(stopPrice);
			hsPanel.add((calcsButton));
			hsPanel.setStyleId(DefaultStyles.detailsinfobutton);
			
			add(hsPanel,gbc);
			// Same pop-over setup as the price calculator, but bound to the stop-price spinner.
			calcsButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						WebPopOver popOver=new WebPopOver(ReplacePanel.this);
						WebPanel pp=new PriceOptions(popOver,stopPrice);
						popOver.add(pp);
						popOver.setCloseOnFocusLoss(true);
						popOver.setPadding(1);
						popOver.setWindowOpaque(true);
						popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
						popOver.getRootPane().setOpaque(true);
						popOver.show(calcsButton,PopOverDirection.up);
					}catch(Exception e1){
						Util.handleException(e1);
					}
				}
			});


		}else{
			x++;
			gbc.gridy=0;
			gbc.gridx=x;

			add(ComponentFactory.getSimpleLabel(" "),gbc);
			gbc.gridy=1;
			gbc.gridx=x;

			add(ComponentFactory.getSimpleLabel(" "),gbc);
			x++;
			gbc.gridy=0;
			gbc.gridx=x;
			add(stopLimitPriceLabel,gbc);
			gbc.gridy=1;
			gbc.gridx=x;

			
			hsPanel=ComponentFactory.getWebPanel();
			hsPanel.setLayout(new HorizontalFlowLayout());
			ImageIcon calcsImage = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));

			WebButton calcsButton=new WebButton();
			calcsButton.setStyleId(DefaultStyles.detailsinfobutton);
			calcsButton.setIcon(calcsImage);
			hsPanel.add(stopPrice);
			hsPanel.add((calcsButton));
			hsPanel.setStyleId(DefaultStyles.detailsinfobutton);
			
			add(hsPanel,gbc);
			calcsButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						WebPopOver popOver=new WebPopOver(ReplacePanel.this);
						WebPanel pp=new PriceOptions(popOver,stopPrice);
						popOver.add(pp);
						popOver.setCloseOnFocusLoss(true);
						popOver.setPadding(1);
						popOver.setWindowOpaque(true);
						popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
						popOver.getRootPane().setOpaque(true);
						popOver.show(calcsButton,PopOverDirection.up);
					}catch(Exception e1){
						Util.handleException(e1);
					}
				}
			});
			hsPanel.setVisible(false);
			stopLimitPriceLabel.setVisible(false);
			stopPrice.setVisible(false);		

		}
		// With the stop column at 3, the columns that follow are spacer 4, order type 5, spacer 6,
		// TIF 7, spacer 8 and Replace 9.
		x++;
		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridy=1;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		x++;

		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel("Order Type"),gbc);
		gbc.gridy=1;
		gbc.gridx=x;

		add(ot,gbc);

		x++;
		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridy=1;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		x++;

		gbc.gridy=0;
		gbc.gridx=x;
		add(tfLabel,gbc);
		gbc.gridy=1;
		gbc.gridx=x; 
		add(tf,gbc);

		x++;
		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridy=1;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		x++;
		gbc.gridy=0;
		gbc.gridx=x;
		add(ComponentFactory.getSimpleLabel(" "),gbc);
		gbc.gridy=1;
		gbc.gridx=x;

		add(replace,gbc);
		replace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Combo text is mapped to the API's type name: STOP LIMIT becomes stop_limit, and
				// the others are only lower-cased below, so LIMIT gives limit and DEBIT gives
				// debit.
				String orderType=ot.getSelectedItem().toString().toUpperCase();
				
				if ("STOP LIMIT".equals(ot.getSelectedItem().toString())){
					orderType="stop_limit";
				}
				// Starts at 0, which equals YES_OPTION, so with confirmation turned off the change
				// is sent at once; with it on, choosing No or closing the dialog skips the change.
				int result=0;
				
				if(Util.userSettings.getTradingSettings().isReplaceConfirmation()){
					result = WebOptionPane.showConfirmDialog(null,"Are sure you want replace order?",
							"Orders",
							WebOptionPane.YES_NO_OPTION );
				}
				if(result == WebOptionPane.YES_OPTION ){
					// TIF is lower-cased, so GTC becomes gtc, and both spinner values are sent
					// whatever the order type.
					OEvvetiaAPI.changeOrder(Util.getAccount(),leg==null?o.getOrder().getEvvetiaOrder().getId().toString():leg.getId(), tf.getSelectedItem().toString().toLowerCase(), orderType.toLowerCase(), Util.fDouble((Double)price.getValue()), Util.fDouble((Double)stopPrice.getValue()));
					if(isDispose ){
						if(popOver!=null)
							popOver.dispose();
					}
				}
			}
		});
		// With isDispose set, the cancel button goes in the next column of the input row and only
		// closes the host pop-over.
		if(isDispose){
			x++;
			gbc.gridy=1;
			gbc.gridx=x;
			WebButton cancel=new WebButton();
			ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
			cancel.setIcon(icon);
			cancel.setStyleId(DefaultStyles.detailsinfobutton);
			cancel.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if(popOver!=null)
						popOver.dispose();
				}
			});
			add(cancel,gbc);
		}
		// Here x holds the last column index, 9, or 10 with cancel, and it becomes the width of
		// the bid/ask row starting at column 0.
		gbc.gridy=2;
		gbc.gridx=0;
		gbc.gridwidth=x;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		WebPanel bidAskPanel=ComponentFactory.getWebPanel();
		bidAskPanel.setStyleId(DefaultStyles.detailspanel);
		bidAskPanel.setLayout(new HorizontalFlowLayout());
		bidAskPanel.add(ComponentFactory.getTHLabel("Bid  : "));
		// The value labels are created anew here, replacing the field initialisers, and these new
		// labels are the ones onQuote writes to.
		bidLabel=ComponentFactory.getValueLabel("");
		bidLabel.setStyleId(DefaultStyles.positivedata);
		bidAskPanel.add(bidLabel);
		bidAskPanel.add(Box.createHorizontalStrut(15));
		bidAskPanel.add(ComponentFactory.getTHLabel("Mid  : "));
		midLabel=ComponentFactory.getValueLabel("");
		bidAskPanel.add(midLabel);
		bidAskPanel.add(Box.createHorizontalStrut(15));
		bidAskPanel.add(ComponentFactory.getTHLabel("Ask  : "));
		askLabel=ComponentFactory.getValueLabel("");
		askLabel.setStyleId(DefaultStyles.negativedata);
		bidAskPanel.add(askLabel);
		add(bidAskPanel,gbc);
	}
	

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_ORDER_SELECTED_ORDER_CHANGE){
		}	
	}
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		//Do nothing
		
	}
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		if(o.isSpread()){
			updateMarketDataForLeg(o,data);
			double bid=0;
			double ask=0;
			// Leg quantities feed a GCD, so the net price is per smallest ratio unit; quantities 2
			// and 4 give a divisor of 2.
			long[] input=new long[o.getChildOrderRowData().size()];
			int ii=0;
			for(OrderRowData legOrder:o.getChildOrderRowData()){
				input[ii]=legOrder.getOrder().getEvvetiaOrder().getQuantity().longValue();
				ii++;
			}
			long l=1;
			// With no legs the divisor stays 1.
			if(input.length>0)
				l=gcd(input);
			// A single leg's quote is stored on the order as it is, with mid as the average of bid
			// and ask; the labels are refreshed only in the multi-leg branch.
			if(o.getChildOrderRowData().size()==1){
				bid=o.getChildOrderRowData().get(0).getBid();
				ask=o.getChildOrderRowData().get(0).getAsk();
				o.setBid(bid);
				o.setAsk(ask);
				o.setMidPoint((ask+bid)/2);
			}
			if(o.getChildOrderRowData().size()>1){
				// The accumulator named ask collects buy-leg bids minus sell-leg asks, and the one
				// named bid collects buy-leg asks minus sell-leg bids, each multiplied by quantity
				// and divided by the divisor. Buying 2 at 1.00/1.20 and selling 4 at 0.50/0.60
				// gives a divisor of 2, ask 1.00 - 1.20 = -0.20 and bid 1.20 - 1.00 = 0.20.
				for(OrderRowData legOrder:o.getChildOrderRowData()){
					// Side is matched by substring, so any value containing buy or sell counts,
					// and a side with neither leaves that leg out of the totals.
					if(legOrder.getOrder().getEvvetiaOrder().getSide().contains("buy")){
						if(legOrder.getOrder().getEvvetiaOrder().getOptionSymbol()!=null){
							ask+=((legOrder.getBid()==null?0:legOrder.getBid())*legOrder.getOrder().getEvvetiaOrder().getQuantity())/l;
							bid+=((legOrder.getAsk()==null?0:legOrder.getAsk())*legOrder.getOrder().getEvvetiaOrder().getQuantity())/l;
						}else{
							// A leg with no option symbol counts its quantity in hundreds, so 100
							// shares weigh as 1.
							ask+=(((legOrder.getBid()==null?0:legOrder.getBid())*(legOrder.getOrder().getEvvetiaOrder().getQuantity()/100.0)))/l;
							bid+=(((legOrder.getAsk()==null?0:legOrder.getAsk())*(legOrder.getOrder().getEvvetiaOrder().getQuantity()/100.0)))/l;
						}
						
					}else if(legOrder.getOrder().getEvvetiaOrder().getSide().contains("sell")){
						if(legOrder.getOrder().getEvvetiaOrder().getOptionSymbol()!=null){
							ask-=((legOrder.getAsk()==null?0:legOrder.getAsk())*legOrder.getOrder().getEvvetiaOrder().getQuantity())/l;
							bid-=((legOrder.getBid()==null?0:legOrder.getBid())*legOrder.getOrder().getEvvetiaOrder().getQuantity())/l;
						}else{
							ask-=((legOrder.getAsk()==null?0:legOrder.getAsk())*((legOrder.getOrder().getEvvetiaOrder().getQuantity()/100.0)))/l;
							bid-=((legOrder.getBid()==null?0:legOrder.getBid())*((legOrder.getOrder().getEvvetiaOrder().getQuantity()/100.0)))/l;
							
						}
					}
				}
				// The ask accumulator is stored as the order's bid and the bid accumulator as its
				// ask, so the example above shows bid -0.20, ask 0.20 and mid 0.
				o.setBid(ask);
				o.setAsk(bid);
				o.setMidPoint((ask+bid)/2);
				CoreSwingUtils.invokeOnEventDispatchThread(()->{
					bidLabel.setText(Util.ffDouble(o.getBid()));
					askLabel.setText(Util.ffDouble(o.getAsk()));
					double midValue=(o.getBid() + o.getAsk()) / 2;
					midLabel.setText(Util.ffDouble(midValue));
				});
			}
		}else{
			// Only quotes for the order's own symbol reach the labels; quotes for the underlying,
			// which subscribe also requests, are ignored here.
			if(data.getSymbol().equalsIgnoreCase(symbol)){
			CoreSwingUtils.invokeOnEventDispatchThread(()->{
			bidLabel.setText(Util.ffDouble(data.getBid()));
			askLabel.setText(Util.ffDouble(data.getAsk()));
			double midValue=(data.getBid() + data.getAsk()) / 2;
			midLabel.setText(Util.ffDouble(midValue));
			});
		}
		}
	}
	/**
	 * Copies one quote into the matching rows, keeping a row's previous bid or ask wherever the
	 * quote's value is null. If o is itself a non-header leg order with an option symbol and the
	 * quote is for that option's stock, the quote goes to o's underlying fields.
	 */
	private void updateMarketDataForLeg(OrderRowData o,OEvvetiaMarketData_Rec data){
		if(!o.isHeader() && o.isLegOrder()){
			if(o.getOrder().getEvvetiaOrder().getOptionSymbol()!=null && data.getSymbol().equalsIgnoreCase(Util.getStockSymbol(o.getOrder().getEvvetiaOrder().getOptionSymbol()))){
				o.setUnderlyingBid(data.getBid()==null?o.getUnderlyingBid():data.getBid());
				o.setUnderlyingAsk(data.getAsk()==null?o.getUnderlyingAsk():data.getAsk());
			}
		}	
		// For an option quote, only children with that option symbol match; for any other quote, a
		// child with no option symbol also matches by its stock symbol.
		if(Util.isOption(data.getSymbol())){
			for(OrderRowData orderRowData:o.getChildOrderRowData()){
				if((orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol()!=null && orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol().equalsIgnoreCase(data.getSymbol()))){
					orderRowData.setBid(data.getBid()==null?orderRowData.getBid():data.getBid());
					orderRowData.setAsk(data.getAsk()==null?orderRowData.getAsk():data.getAsk());
				}
			}
		}else{
			for(OrderRowData orderRowData:o.getChildOrderRowData()){
				if((orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol()!=null && orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol().equalsIgnoreCase(data.getSymbol())) ||(orderRowData.getOrder().getEvvetiaOrder().getOptionSymbol()==null && orderRowData.getOrder().getEvvetiaOrder().getSymbol().equalsIgnoreCase(data.getSymbol()))){
					orderRowData.setBid(data.getBid()==null?orderRowData.getBid():data.getBid());
					orderRowData.setAsk(data.getAsk()==null?orderRowData.getAsk():data.getAsk());
				}
			}
		}	
	}
	 /**
	  * Folds the pairwise GCD over the array; it reads input[0], so callers must pass a non-empty
	  * array, which onQuote ensures by checking the length first.
	  */
	 private long gcd(long[] input)
	    {
	        long result = input[0];
	        for(int i = 1; i < input.length; i++) result = gcd(result, input[i]);
	        return result;
	    }
	    /**
	     * Euclid's remainder loop: for 12 and 18 the pairs go (12,18), (18,12), (12,6), (6,0),
	     * giving 6. When b is 0, a is returned unchanged.
	     */
	    private long gcd(long a, long b)
	    {
	        while (b > 0)
	        {
	            long temp = b;
	            b = a % b; // % is remainder
	            a = temp;
	        }
	        return a;
	    }
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		
		
	}

	/**
	 * Drops the previous symbol set, then builds a comma-joined list that starts with a comma. The
	 * list holds the order's symbol, its underlying when that symbol is an option, and, for
	 * multileg or combo orders, each leg's option symbol. For an option OPT on stock UND the list
	 * is ,OPT,UND.
	 */
	public void subscribe(){
		Util.theClient.removeStockSubscription(this, oldSubscription);
		String symbols="";

		if(symbol!=null){
			symbols+=","+symbol;
			if(Util.isOption(symbol)){
				underlyingSymbol=Util.getStockSymbol(symbol);
				symbols+=","+underlyingSymbol;
			}
		}
		if("multileg".equals(o.getOrder().getEvvetiaOrder().getClass_()) ||  "combo".equals(o.getOrder().getEvvetiaOrder().getClass_())){
			for(Leg l:o.getOrder().getEvvetiaOrder().getLeg()){
				symbols+=","+l.getOptionSymbol();
			}
		}
		oldSubscription=symbols;
		Util.theClient.addStockSubscription(this, symbols);
		System.out.println("in replace "+symbols);
	}

	public boolean isDispose() {
		return isDispose;
	}
	public WebPopOver getPopOver() {
		return popOver;
	}
	/**
	 * The host passes in the pop-over this panel sits in, so Replace and cancel can close it when
	 * isDispose is set.
	 */
	public void setPopOver(WebPopOver popOver) {
		this.popOver = popOver;
	}
	public void setDispose(boolean isDispose) {
		this.isDispose = isDispose;
	}
	public ComponentUI getUI_2() {
        return super.getUI();
    }
}
