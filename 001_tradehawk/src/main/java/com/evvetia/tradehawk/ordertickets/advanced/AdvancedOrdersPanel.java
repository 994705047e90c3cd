/*
 * Builds a Swing ticket for linked equity or option orders of three kinds: OCO, OTO and OT-OCO. It
 * also fills that ticket from dispatcher messages that carry a contract, a watchlist or portfolio
 * row, or an existing order. A header row of toggle buttons picks the order kind, the instrument
 * kind and the duration. Each change rebuilds the grid in orderPanel from a new data object, built
 * from the shared fields equitySymbol, optionSymbol, isEquity and optionSeries. Send buttons pass
 * that object to the API send methods with "FALSE", and Preview passes it with "TRUE".
 * onNewMessage decodes JSON payloads, updates the symbol fields and queues panel rebuilds and leg
 * prefill through invokeOnEventDispatchThread.
 */
package com.evvetia.tradehawk.ordertickets.advanced;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.advanced.oco.OCOData;
import com.evvetia.tradehawk.ordertickets.advanced.oto.OTOData;
import com.evvetia.tradehawk.ordertickets.advanced.otoco.OTOCOData;
import com.evvetia.tradehawk.ordertickets.preview.OrderPreviewPanel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.settings.user.customspread.SelectedOPCustomSpreadRow;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance holds all ticket state. The header listeners, the Send listeners, the Preview
 * listener and onNewMessage all read and write the same fields, so a change made by one path is
 * seen by the others.
 */
public class AdvancedOrdersPanel extends WebPanel implements IDispachMessages
{
	/**
	 * Symbol the tickets are built for. It goes to every data-object constructor and is compared,
	 * ignoring case, with the stock symbol of each incoming message to decide whether the option
	 * series must be reloaded.
	 */
	private String equitySymbol="";
	/**
	 * Option contract symbol given to the data-object constructors for option legs. loadOptions
	 * clears it when called with allSet false, and most message branches overwrite it with the
	 * incoming contract or row symbol.
	 */
	private String optionSymbol="";
	/**
	 * Holds the header row at NORTH and orderPanel at WEST, so only orderPanel changes when the
	 * order kind or instrument kind changes.
	 */
	private WebPanel content;
	/**
	 * Container that createOrderPanel empties and refills with exactly one grid at a time.
	 */
	private WebPanel orderPanel;
    /**
     * Duration combo holding "DAY" and "GTC". Its selected item is cast to String and passed as
     * the duration argument of every send and preview call, so any item added here must also be a
     * String.
     */
    private WebComboBox tf ;
    /**
     * Chooses the equity layout (six columns) or the option layout (nine columns) in createHeader
     * and the three create_*Panel methods. It is set before each rebuild so that the new data
     * object is constructed for the same instrument kind.
     */
    private boolean isEquity=true;
    /**
     * Option chain loaded through Util.loadOptionSeries. It is handed to each data-object
     * constructor and pushed into existing objects with setOptionSeries whenever it is reloaded.
     */
    private OptionSeries optionSeries;
    /**
     * Replaced by a new OCOData on every call of create_ocoPanel. Listeners read this field at
     * click time, so they always act on the object whose widgets are on screen.
     */
    private OCOData oco_data =new OCOData();
    /**
     * Replaced by a new OTOData on every call of create_otoPanel. Any edits typed into the old
     * grid are lost on a rebuild.
     */
    private OTOData oto_data =new OTOData();
    /**
     * Replaced by a new OTOCOData on every call of create_otocoPanel. It holds three legs, where
     * the other two data objects hold two.
     */
    private OTOCOData otoco_data =new OTOCOData();
    /**
     * Order-kind toggles. Code reads their selected state rather than a stored value to decide
     * which grid to build, reset or send.
     */
    private WebToggleButton ocoButton;
    private WebToggleButton otoButton;
    private WebToggleButton otocoButton;
    /**
     * Instrument-kind toggles. Programmatic setSelected calls on these do not fire their action
     * listeners, so every caller that selects one also sets isEquity and the flags of all three
     * data objects itself.
     */
    private WebToggleButton optionButton;
    private WebToggleButton equityButton;
    private WebPanel oco_panel;
    private WebPanel oto_panel;
    private WebPanel otoco_panel;
    /**
     * A single label instance shared by every grid. Swing removes a component from its old parent
     * when it is added to a new one, so each createHeader call moves it into the newly built grid.
     */
    private WebLabel stopLimitLabel=ComponentFactory.getSimpleLabel("Stop Limit");
    /**
     * Tab pane that hosts this panel. Only the spread-leg message branch reads it, to check
     * whether the selected tab is titled "Advanced" before prefilling a leg.
     */
    private WebTabbedPane parentTabPane;
    /**
     * Standalone launcher. It loads user settings, then sets the fonts and installs the skin
     * before any component is created, and finally shows the panel in a frame. parentTabPane is
     * null in this mode.
     */
    @SuppressWarnings("deprecation")

    public static void main ( final String[] args )
    {
        // Loading user preferences
        Util.userSettings.loadSettings();

        // Installing skin
        WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
        // Both global fonts are assigned before install, so the look and feel is installed with
        // Verdana 12 for controls and windows.
        WebLookAndFeel.globalWindowFont = new Font("Verdana",Font.PLAIN,12);
        WebLookAndFeel.install (DefaultSkin.class);
        // Creating demo frame
        ComponentFactory.createFrame("Stock Ticket", new AdvancedOrdersPanel(null) );
    }
/**
 * Builds the whole ticket first and registers with the dispatcher last, so onNewMessage never runs
 * while the buttons, the combo or the data objects are still null.
 */
public AdvancedOrdersPanel(WebTabbedPane tp)
{
	parentTabPane=tp;
	// The stop-limit column title starts hidden. Only MSG_AO_SHOW_STOPLIMIT shows it, and nothing
	// in this class hides it again.
	stopLimitLabel.setVisible(false);
	init();
	Util.messageDispacher.addListener(this);
}

    /**
     * Lays out the outer panel and builds the first grid. The order of calls matters: createHeader
     * creates the toggle buttons that createOrderPanel and setDefaultValues read, so building the
     * grid first would fail on null buttons.
     */
    public void  init()
    {
    	// Styles the outer panel with the header-panel style from the skin.
    	this.setStyleId(DefaultStyles.headerpanel);    	
        setLayout ( new BorderLayout () );
        
        content = ComponentFactory.getWebPanel();
        
        
        content.setLayout(new BorderLayout());
        orderPanel=ComponentFactory.getWebPanel();
        orderPanel.setLayout(new BorderLayout());
        
        
        
        // content is attached before createHeader runs, because createHeader adds the header row
        // to content at NORTH.
        add(content,BorderLayout.CENTER);
        createHeader();
        content.add(orderPanel,BorderLayout.WEST);
        

        // Kind 1 is OCO, matching the OCO toggle that createHeader preselects. isEquity is still
        // true here, so the first grid uses the equity layout.
        createOrderPanel(1);
    }

    /**
     * Builds the header row: the order-kind group, the instrument-kind group, the duration combo
     * and the Preview button, each separated by 10-pixel struts. It then wires the five toggles.
     * The instrument toggles rebuild the current kind, and the kind toggles rebuild with the
     * current instrument.
     */
    public void createHeader()
    {
        WebPanel p=ComponentFactory.getWebPanel();
        p.setLayout(new HorizontalFlowLayout());

        WebLabel orderTypeLabel = ComponentFactory.getSimpleLabel("Order Type");
        	  	
        // Buttons
        ocoButton= new WebToggleButton(DefaultStyles.header_togglebutton,"OCO");
        otoButton= new WebToggleButton(DefaultStyles.header_togglebutton,"OTO");
        otocoButton= new WebToggleButton(DefaultStyles.header_togglebutton,"OT-OCO");
        
        // Groups the three order-kind toggles in one pane. The code below still checks each button
        // separately and builds for the first selected one it finds.
        GroupPane pane=new GroupPane ( ocoButton,otoButton,otocoButton );
        // Preselected so that the grid built by init and the toggle shown agree on OCO.
        ocoButton.setSelected(true);
        equityButton= new WebToggleButton(DefaultStyles.header_togglebutton,"Equity");
        optionButton= new WebToggleButton(DefaultStyles.header_togglebutton,"Option");
        GroupPane instPane=new GroupPane ( equityButton,optionButton );
        // Preselected to match the default isEquity value of true.
        equityButton.setSelected(true);

        WebLabel TIFLabel = ComponentFactory.getSimpleLabel("Duration");
        String [] tif={"DAY","GTC"};
        tf = new WebComboBox ( tif );
        tf.setStyleId ( DefaultStyles.thcombobox);
        // DAY is the default duration, so a send without touching the combo goes out as a DAY
        // order.
        tf.setSelectedItem("DAY");

        // The Preview button is the last item in the header row, after the duration combo.
        p.add ( orderTypeLabel,Box.createHorizontalStrut(10),pane,Box.createHorizontalStrut(10),instPane,Box.createHorizontalStrut(10),TIFLabel,Box.createHorizontalStrut(10),tf,Box.createHorizontalStrut(10),createPreviedButton());
		content.add(p,BorderLayout.NORTH);
        


        	 	// Switches every data object to equity and rebuilds the selected kind. The rebuild
        	 	// replaces only the data object of that kind; the other two keep the flag set here
        	 	// until their own panel is rebuilt.
        	 	equityButton.addActionListener(new ActionListener(){
        		    public void actionPerformed(ActionEvent e) 
        		    {
        		    	isEquity=true;
        		    	oco_data.setEquity(true);
        		    	oto_data.setEquity(true);
        		    	otoco_data.setEquity(true);
        		    	// The else-if chain builds at most one grid, taking OCO first, then OTO,
        		    	// then OT-OCO. If no kind toggle is selected, nothing is rebuilt.
        		    	if (ocoButton.isSelected())
        		    		createOrderPanel(1);
        		    	else if (otoButton.isSelected())
        		    		createOrderPanel(2);
        		    	else if (otocoButton.isSelected())
        		    		createOrderPanel(3);
        		    }}
        		  );
        	 	// Mirror of the equity listener. It sets isEquity false first so the rebuilt grid
        	 	// uses the option columns: expiration, strike, call/put and option side.
        	 	optionButton.addActionListener(new ActionListener(){
        		    public void actionPerformed(ActionEvent e) 
        		    {
        		    	isEquity=false;
        		    	oco_data.setEquity(false);
        		    	oto_data.setEquity(false);
        		    	otoco_data.setEquity(false);
        		    	if (ocoButton.isSelected())
        		    		createOrderPanel(1);
        		    	else if (otoButton.isSelected())
        		    		createOrderPanel(2);
        		    	else if (otocoButton.isSelected())
        		    		createOrderPanel(3);
        		    }}
        		  );
        	 	
        	 	// Only the OCO toggle reloads the option series before rebuilding. It loads the
        	 	// series for the underlying of equitySymbol, so switching to OCO picks up a symbol
        	 	// change that has not yet loaded a chain.
        	 	ocoButton.addActionListener(new ActionListener(){
        		    public void actionPerformed(ActionEvent e) 
        		    {
        		    	optionSeries=Util.loadOptionSeries(Util.getUnderlyingymbol(equitySymbol));
        		    	 createOrderPanel(1);
        		    }}
        		  );
        	 	// Rebuilds as OTO with the current optionSeries and isEquity. No reload happens
        	 	// here.
        	 	otoButton.addActionListener(new ActionListener(){
        		    public void actionPerformed(ActionEvent e) 
        		    {
        		    	 createOrderPanel(2);
        		    }}
        		  );
        	 	// Rebuilds as OT-OCO with the current optionSeries and isEquity.
        	 	otocoButton.addActionListener(new ActionListener(){
        		    public void actionPerformed(ActionEvent e) 
        		    {
        		    	 createOrderPanel(3);
        		    }}
        		  );

    }
    /**
     * Kind 1 builds the OCO grid, 2 the OTO grid and 3 the OT-OCO grid. Any other value leaves
     * orderPanel empty but still resets the order types. The old grid, its Send button and that
     * button's listener are dropped by removeAll before the new grid is added.
     */
    private void createOrderPanel(int orderType)
    {
    	orderPanel.removeAll();
    	if (orderType==1)
    		orderPanel.add(create_ocoPanel(),BorderLayout.CENTER);
    	else if (orderType==2)
    		orderPanel.add(create_otoPanel(),BorderLayout.CENTER);
    	else if (orderType==3)
    		orderPanel.add(create_otocoPanel(),BorderLayout.CENTER);
    	
    	// Runs after the new grid exists, so the order-type combos it resets to LIMIT belong to
    	// the data object that was just constructed.
    	if (isEquity)
    	{setDefaultValues(equitySymbol);}
    	else
    	{setDefaultValues(optionSymbol);}
    	// Both calls are needed because the children of an already displayed container changed.
    	// Without them the old grid would stay painted and the new one would not be laid out.
    	orderPanel.revalidate();
    	orderPanel.repaint();
    }
    /**
     * Writes the column titles into row 0, leaving column 0 free for the row labels (TRGR or OCO).
     * The equity layout uses columns 1–6 and the option layout columns 1–9. In both, the
     * stop-limit title takes the last column, above each leg's stop-limit price field.
     */
    private void createHeader(GridBagConstraints c,WebPanel p)
    {
    	if (isEquity)
    	{
    	    // The same constraints object is reused for every add. GridBagLayout stores its own
    	    // copy on each add, so changing gridx afterwards does not move components that are
    	    // already placed.
    	    c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 1;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Symbol"),c);
     	    c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 2;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Action"),c);
       	    c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 3;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Type"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 4;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Qty"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 5;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Price"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 6;
    		c.gridy = 0;
    		// Adding the shared label here takes it out of whatever grid held it before.
    		p.add(stopLimitLabel,c);
    	}
    	else 
    	{
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 1;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Symbol"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 2;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Expiration"),c);
       	    c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 3;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Strike"),c);
       	    c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 4;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Call/Put"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 5;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Action"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 6;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Type"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 7;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Qty"),c);
    		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 8;
    		c.gridy = 0;
    		p.add(ComponentFactory.getSimpleLabel("Price"),c);
      		c.anchor = GridBagConstraints.CENTER; 
    		c.gridx = 9;
    		c.gridy = 0;
    		p.add(stopLimitLabel,c);
    		
    	}

    	
    }
    /**
     * Builds the OT-OCO grid: the trigger leg in row 1 labelled TRGR and two OCO legs in rows 2
     * and 3. A Send button spans all three rows, in column 7 for equities or column 10 for
     * options. Any exception during construction or layout goes to Util.handleException, and the
     * panel is returned as built up to that point.
     */
    private WebPanel create_otocoPanel()
    {
    	WebPanel p=ComponentFactory.getWebPanel();
 
       	//create the panel to hold the components
       	p.setLayout(new GridBagLayout());
      //create a constraints object and set some default values
       	GridBagConstraints c = new GridBagConstraints();
       	   // Each cell gets a 10-pixel gap on its left and a 1-pixel gap below.
       	   c.insets = new Insets( 0,10,1,0);

       	   //construct the first component and add it to the panel
    		try {
    			// Creates a new data object from the current symbols, instrument kind and series.
    			// The previous object and its widgets are discarded, so values typed into the old
    			// grid do not carry over.
    			otoco_data=new OTOCOData(optionSymbol,equitySymbol,isEquity,optionSeries);
    			// The header must be added before the leg rows. It leaves c with gridy 0 and a
    			// centred anchor, which the rows then overwrite cell by cell.
    			createHeader(c,p);

    			if (isEquity)
    	    	{
    			        // Equity trigger row, left to right: symbol, side, order type, quantity,
    			        // price and stop-limit price. These match the header columns 1–6.
    			        c.anchor = GridBagConstraints.CENTER; 
    					c.gridx = 0;
    					c.gridy = 1;
    					p.add(ComponentFactory.getSimpleLabel("TRGR"),c);
    				    c.anchor = GridBagConstraints.CENTER; 
    					c.gridx = 1;
    					c.gridy = 1;
    					p.add(otoco_data.getL1symbol(),c);
      		            c.anchor = GridBagConstraints.CENTER; 
					    c.gridx = 2;
					    c.gridy = 1;
					    p.add(otoco_data.getL1side(),c);
					    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 1;
						p.add(otoco_data.getL1Ot(),c); 
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 1;
						p.add(otoco_data.getL1qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 1;
						p.add(otoco_data.getL1Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 1;
						p.add(otoco_data.getL1SLPrice(),c);
						
						
	    			    // The first OCO leg, laid out in the same columns as the trigger.
	    			    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 0;
						c.gridy = 2;
						p.add(ComponentFactory.getSimpleLabel("OCO"),c);
					    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 1;
						c.gridy = 2;
						p.add(otoco_data.getL2symbol(),c);
	  		            c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 2;
						c.gridy = 2;
						p.add(otoco_data.getL2side(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 2;
						p.add(otoco_data.getL2Ot(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 2;
						p.add(otoco_data.getL2qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 2;
						p.add(otoco_data.getL2Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 2;
						p.add(otoco_data.getL2SLPrice(),c);
						
						// The second OCO leg, in row 3. In an OT-OCO order the trigger row is
						// followed by these two OCO rows.
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 0;
						c.gridy = 3;
						p.add(ComponentFactory.getSimpleLabel("OCO"),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 1;
						c.gridy = 3;
						p.add(otoco_data.getL3symbol(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 2;
						c.gridy = 3;
						p.add(otoco_data.getL3side(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 3;
						p.add(otoco_data.getL3Ot(),c); 
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 3;
						p.add(otoco_data.getL3qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 3;
						p.add(otoco_data.getL3Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 3;
						p.add(otoco_data.getL3SLPrice(),c);
						// The Send button is added last because c is never reset. The gridheight,
						// fill and ipadx set for it would otherwise apply to any later cell.
						WebButton sendButton = new WebButton ( "Send" );
			    	    sendButton.setStyleId(DefaultStyles.acceptbutton);		
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 7;
						c.gridy = 1;
						// A gridheight of 3 spans rows 1–3. Fill BOTH with 40 pixels of extra
						// width makes the button fill that block.
						c.gridheight =3;
						c.fill = GridBagConstraints.BOTH;
					    c.ipadx = 40;
						p.add(sendButton,c);
						// Asks for confirmation only when the user's trading settings require it.
						// Any answer other than YES, including No, Cancel or closing the dialog,
						// returns without sending.
						sendButton.addActionListener(new ActionListener(){
			    		    public void actionPerformed(ActionEvent e) 
			    		    {
			    		    	if (Util.userSettings.getTradingSettings().isOrderConfirmation())
			    		    	{
				    		    	int n=0;
				    		    	n = WebOptionPane.showConfirmDialog (
					                    (Component) e.getSource (),
					                    "Send OT-OCO order?" );
				    		    	if (n!=WebOptionPane.YES_OPTION)
				    		    		return;
			    		    	}
			    		    	// Marks the object as equity just before sending, because the
			    		    	// object read here is the one from the last rebuild, whatever the
			    		    	// instrument toggles have done since.
			    		    	otoco_data.setEquity(true);
					    		 // "FALSE" is what every Send button passes, while the Preview
					    		 // button passes "TRUE" to the same method. The duration is
					    		 // whatever tf shows at click time.
					    		 OEvvetiaAPI.sendOTOCO(otoco_data,"FALSE",(String)tf.getSelectedItem());
			    		    	
			    		    }}
			    		  );
									
	    		}
    	    	else
    	    	{
    	    		// Option trigger row, left to right: symbol, expiration, strike, call/put,
    	    		// option side, order type, quantity, price and stop-limit price, in columns
    	    		// 1–9.
    	    		c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 0;
					c.gridy = 1;
					p.add(ComponentFactory.getSimpleLabel("TRGR"),c);
    	    		//create the other components and tweak the constraints
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 1;
					c.gridy = 1;
					p.add(otoco_data.getL1symbol(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 2;
					c.gridy = 1;
					p.add(otoco_data.getL1expiration(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 3;
					c.gridy = 1;
					p.add(otoco_data.getL1strike(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
					c.gridy = 1;
					p.add(otoco_data.getL1callput(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 5;
					c.gridy = 1;
					p.add(otoco_data.getL1OptionSide(),c);
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 6;
					c.gridy = 1;
					p.add(otoco_data.getL1Ot(),c); 
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 7;
					c.gridy = 1;
					p.add(otoco_data.getL1qty(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 8;
					c.gridy = 1;
					p.add(otoco_data.getL1Price(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 9;
					c.gridy = 1;
					p.add(otoco_data.getL1SLPrice(),c);
						
						
			    			    
					//second level of OCO
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 0;
					c.gridy = 2;
					p.add(ComponentFactory.getSimpleLabel("OCO"),c);
	    		    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 1;
					c.gridy = 2;
					p.add(otoco_data.getL2symbol(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 2;
					c.gridy = 2;
					p.add(otoco_data.getL2expiration(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 3;
					c.gridy = 2;
					p.add(otoco_data.getL2strike(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
					c.gridy = 2;
					p.add(otoco_data.getL2callput(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 5;
					c.gridy = 2;
					p.add(otoco_data.getL2OptionSide(),c);
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 6;
					c.gridy = 2;
					p.add(otoco_data.getL2Ot(),c); 
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 7;
					c.gridy = 2;
					p.add(otoco_data.getL2qty(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 8;
					c.gridy = 2;
					p.add(otoco_data.getL2Price(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 9;
					c.gridy = 2;
					p.add(otoco_data.getL2SLPrice(),c);
							
					//third level of OCO
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 0;
					c.gridy = 3;
					p.add(ComponentFactory.getSimpleLabel("OCO"),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 1;
					c.gridy = 3;
					p.add(otoco_data.getL3symbol(),c);
		    		c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 2;
					c.gridy = 3;
					p.add(otoco_data.getL3expiration(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 3;
					c.gridy = 3;
					p.add(otoco_data.getL3strike(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
					c.gridy = 3;
					p.add(otoco_data.getL3callput(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 5;
					c.gridy = 3;
					p.add(otoco_data.getL3OptionSide(),c);
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 6;
					c.gridy = 3;
					p.add(otoco_data.getL3Ot(),c); 
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 7;
					c.gridy = 3;
					p.add(otoco_data.getL3qty(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 8;
					c.gridy = 3;
					p.add(otoco_data.getL3Price(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 9;
					c.gridy = 3;
					p.add(otoco_data.getL3SLPrice(),c);
					WebButton sendButton = new WebButton ( "Send" );
			    	sendButton.setStyleId(DefaultStyles.acceptbutton);		
		
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 10;
					c.gridy = 1;
					c.gridheight =3;
					c.fill = GridBagConstraints.BOTH;
				    c.ipadx = 40;
					p.add(sendButton,c);
					// Sets the contract on the new object once the grid is built. It uses the
					// stock symbol of the option symbol when the object is in option mode and that
					// symbol is non-empty, and the stock symbol of the plain symbol otherwise.
					if (!otoco_data.isEquity()&& !StringUtils.isEmpty(otoco_data.getOptionSymbol()))
						otoco_data.setOptionContract(Util.getStockSymbol(otoco_data.getOptionSymbol()));
					else
						otoco_data.setOptionContract(Util.getStockSymbol(otoco_data.getSymbol()));
	
			    	// Same confirmation rule as the equity button. Declining any prompt leaves the
			    	// order unsent and the grid unchanged.
			    	sendButton.addActionListener(new ActionListener(){
			    		    public void actionPerformed(ActionEvent e) 
			    		    {
			    		    	if (Util.userSettings.getTradingSettings().isOrderConfirmation())
			    		    	{
				    		    	int n=0;
				    		    	n = WebOptionPane.showConfirmDialog (
					                    (Component) e.getSource (),
					                    "Send OT-OCO order?" );
				    		    	if (n!=WebOptionPane.YES_OPTION)
				    		    		return;
			    		    	}
			    		    	// Marks the object as option before sending, the counterpart of
			    		    	// the equity branch.
			    		    	otoco_data.setEquity(false);
			    		    	 OEvvetiaAPI.sendOTOCO(otoco_data,"FALSE",(String)tf.getSelectedItem());
	
			    		    }}
			    		  );
     	    	}
    		}
    	    catch (Exception e)
    	  	{
    	    	// Exceptions from the data-object constructor or from any getter surface here. The
    	    	// method still returns p, so orderPanel may show a partly filled grid.
    	    	Util.handleException(e);
    	  	}
    		
			 
          return  p;    	
    }
	 /**
	  * Builds the OTO grid: the trigger leg in row 1 labelled TRGR and the leg it triggers in row
	  * 2. A two-row Send button sits in column 7 for equities or column 10 for options. Errors are
	  * passed to Util.handleException, and the partial panel is still returned.
	  */
	 private WebPanel create_otoPanel()
	 	    {
	    		WebPanel p=ComponentFactory.getWebPanel();
		
	         	//create the panel to hold the components
	         	p.setLayout(new GridBagLayout());
	        //create a constraints object and set some default values
	         	GridBagConstraints c = new GridBagConstraints();
	         	   c.insets = new Insets( 0,10,1,0);

	         	   //construct the first component and add it to the panel
	      		try {
	       			// A new OTOData replaces the old one on each rebuild, using the same four
	       			// shared fields as the other kinds.
	       			oto_data=new OTOData(optionSymbol,equitySymbol,isEquity,optionSeries);
	       			createHeader(c,p);
	       			// The equity rows use the six equity header columns. The option branch below
	       			// uses nine.
	       			if (isEquity)
    	    		{
   	    			        c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 0;
   	    					c.gridy = 1;
   	    					p.add(ComponentFactory.getSimpleLabel("TRGR"),c);
   	    				    c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 1;
   	    					c.gridy = 1;
   	    					p.add(oto_data.getL1symbol(),c);
      		    			c.anchor = GridBagConstraints.CENTER; 
	  					    c.gridx = 2;
	  					    c.gridy = 1;
   	    					p.add(oto_data.getL1side(),c);
   	    					c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 3;
   	    					c.gridy = 1;
   	    					p.add(oto_data.getL1Ot(),c); 
   	    					c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 4;
   	    					c.gridy = 1;
   	    					p.add(oto_data.getL1qty(),c);
   	    					c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 5;
   	    					c.gridy = 1;
   	    					p.add(oto_data.getL1Price(),c);
   	    					c.anchor = GridBagConstraints.CENTER; 
   	    					c.gridx = 6;
   	    					c.gridy = 1;
   	    					p.add(oto_data.getL1SLPrice(),c);

   	    					
   	    					
   		    			    // Column 0 of the triggered row gets an empty label, so that row has
   		    			    // no caption while the trigger row shows TRGR.
   		    			    c.anchor = GridBagConstraints.CENTER; 
   							c.gridx = 0;
   							c.gridy = 2;
   							p.add(ComponentFactory.getSimpleLabel(""),c);
   						    c.anchor = GridBagConstraints.CENTER; 
   							c.gridx = 1;
   							c.gridy = 2;
   							p.add(oto_data.getL2symbol(),c);
      						c.anchor = GridBagConstraints.CENTER; 
	  					    c.gridx = 2;
	  					    c.gridy = 2;
   							p.add(oto_data.getL2side(),c);
   							c.anchor = GridBagConstraints.CENTER; 
   							c.gridx = 3;
   							c.gridy = 2;
   							p.add(oto_data.getL2Ot(),c);
    	    				c.anchor = GridBagConstraints.CENTER; 
    	    				c.gridx = 4;
    	    				c.gridy = 2;
    	    				p.add(oto_data.getL2qty(),c);
    	    				c.anchor = GridBagConstraints.CENTER; 
    	    				c.gridx = 5;
    	    				c.gridy = 2;
    	    				p.add(oto_data.getL2Price(),c);
    	    				c.anchor = GridBagConstraints.CENTER; 
    	    				c.gridx = 6;
    	    				c.gridy = 2;
    	    				p.add(oto_data.getL2SLPrice(),c);

   							// As in the other grids, the Send button is added after every leg cell
   							// because it changes gridheight, fill and ipadx on the shared
   							// constraints.
   							WebButton sendButton = new WebButton ( "Send" );
   						    sendButton.setStyleId(DefaultStyles.acceptbutton);			    	    
   							c.anchor = GridBagConstraints.CENTER; 
   							c.gridx = 7;
   							c.gridy = 1;
   							// Spans only rows 1 and 2, since OTO has two legs.
   							c.gridheight =2;
   							c.fill = GridBagConstraints.BOTH;
   						    c.ipadx = 40;
   							p.add(sendButton,c);
   					    	// Prompts only when order confirmation is on in the trading settings.
   					    	// A non-YES answer stops the send.
   					    	sendButton.addActionListener(new ActionListener(){
   					    		    public void actionPerformed(ActionEvent e) 
   					    		    {
   					    		    	if (Util.userSettings.getTradingSettings().isOrderConfirmation())
   					    		    	{
   						    		    	int n=0;
   						    		    	n = WebOptionPane.showConfirmDialog (
   							                    (Component) e.getSource (),
   							                    "Send OTO order?" );
   						    		    	if (n!=WebOptionPane.YES_OPTION)
   						    		    		return;
   					    		    	}
   					    		    	
   					    		    	oco_data.setEquity(true);
   									    // Sends the object built by the latest create_otoPanel
   									    // call, with "FALSE" and the selected duration.
   									    OEvvetiaAPI.sendOTO(oto_data,"FALSE",(String)tf.getSelectedItem());
   					    		    }}
   					    		  );
   										
   									
   	    		}
       	    	else
       	    	{
       	    		// Option layout for OTO: the same nine columns as the option header, filled
       	    		// from the L1 and L2 option widgets.
       	    		c.anchor = GridBagConstraints.CENTER; 
    				c.gridx = 0;
   					c.gridy = 1;
   					p.add(ComponentFactory.getSimpleLabel("TRGR"),c);
       	    		//create the other components and tweak the constraints
       	    	    c.anchor = GridBagConstraints.CENTER; 
   				    c.gridx = 1;
   					c.gridy = 1;
   					p.add(oto_data.getL1symbol(),c);
    				c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 2;
   					c.gridy = 1;
   					p.add(oto_data.getL1expiration(),c);
   	  	    	    c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 3;
   					c.gridy = 1;
   					p.add(oto_data.getL1strike(),c);
   	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
   					c.gridy = 1;
   					p.add(oto_data.getL1callput(),c);
    				c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 5;
   					c.gridy = 1;
   					p.add(oto_data.getL1OptionSide(),c);
       	    	    c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 6;
   					c.gridy = 1;
   					p.add(oto_data.getL1Ot(),c); 
    				c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 7;
   					c.gridy = 1;
   					p.add(oto_data.getL1qty(),c);
 					c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 8;
   					c.gridy = 1;
   					p.add(oto_data.getL1Price(),c);
    				c.anchor = GridBagConstraints.CENTER; 
   					c.gridx = 9;
   					c.gridy = 1;
   					p.add(oto_data.getL1SLPrice(),c);
   							
   							
  		    			    
   						// The empty caption keeps the triggered option row aligned with the
   						// trigger row.
   						c.anchor = GridBagConstraints.CENTER; 
   						c.gridx = 0;
   						c.gridy = 2;
   						p.add(ComponentFactory.getSimpleLabel(""),c);
	    		        c.anchor = GridBagConstraints.CENTER; 
   						c.gridx = 1;
   						c.gridy = 2;
   						p.add(oto_data.getL2symbol(),c);
   			    		c.anchor = GridBagConstraints.CENTER; 
  					    c.gridx = 2;
  					    c.gridy = 2;
	  					p.add(oto_data.getL2expiration(),c);
	   	    	        c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 2;
						p.add(oto_data.getL2strike(),c);
		  	    	    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 2;
						p.add(oto_data.getL2callput(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 2;
						p.add(oto_data.getL2OptionSide(),c);
		    	    	c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 2;
						p.add(oto_data.getL2Ot(),c); 
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 7;
						c.gridy = 2;
						p.add(oto_data.getL2qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 8;
						c.gridy = 2;
						p.add(oto_data.getL2Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 9;
						c.gridy = 2;
						p.add(oto_data.getL2SLPrice(),c);
 				
						
						// Placed at column 10, one past the last option column, spanning both leg
						// rows.
						WebButton sendButton = new WebButton ( "Send" );
    					sendButton.setStyleId(DefaultStyles.acceptbutton);			    	    
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 10;
						c.gridy = 1;
						c.gridheight =2;
						c.fill = GridBagConstraints.BOTH;
					    c.ipadx = 40;
						p.add(sendButton,c);
						
						// Chooses the symbol for setOptionContract. The option symbol is used when
						// the object is in option mode and that symbol is not empty; otherwise the
						// plain symbol is used. Either one is reduced with Util.getStockSymbol
						// first.
						if (!oto_data.isEquity()&& !StringUtils.isEmpty(oto_data.getOptionSymbol()))
	  						oto_data.setOptionContract(Util.getStockSymbol(oto_data.getOptionSymbol()));
	   	   				else
	   	   					oto_data.setOptionContract(Util.getStockSymbol(oto_data.getSymbol()));
	
				    	    // Option OTO send. Confirmation follows the same setting, and the
				    	    // object is switched to option mode right before the API call.
				    	    sendButton.addActionListener(new ActionListener(){
						    		    public void actionPerformed(ActionEvent e) 
						    		    {
							    			if (Util.userSettings.getTradingSettings().isOrderConfirmation())
							    			{
								    		    	int n=0;
								    		    	n = WebOptionPane.showConfirmDialog (
									                    (Component) e.getSource (),
									                    "Send OTO order?" );
								    		    	if (n!=WebOptionPane.YES_OPTION)
								    		    		return;
							    			}
						    		    	oto_data.setEquity(false);
									    	OEvvetiaAPI.sendOTO(oto_data,"FALSE",(String)tf.getSelectedItem());
	
						    		    }}
						    		  );
     	    	}
    		}
    	    catch (Exception e)
    	  	{
    	    	// Any failure while building ends here. The caller still receives the panel and
    	    	// shows it.
    	    	Util.handleException(e);
    	  	}
    		
			 
        return  p;    	
    }
	/**
	 * Builds the Preview button. A click sets all three data objects from equityButton, not from
	 * isEquity. It then calls the send method for the first selected kind with "TRUE", wraps the
	 * returned record in an OrderPreviewPanel and, unless that panel reports failure, shows it in
	 * a pop-over above the button.
	 */
	private WebButton createPreviedButton()
	{
		// The icon path is built from the current theme name. If the resource is absent,
		// getResource returns null and the ImageIcon constructor throws, so the header cannot be
		// built.
		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/information.png"));

    	
    	WebButton previewButton = new WebButton();
    	
    	previewButton.setStyleId(DefaultStyles.header_panelbutton);
    	
    	previewButton.setIcon(infoIcon);
    	previewButton.setText("Preview");
    	
    	previewButton.addActionListener(new ActionListener()
		  {
		    public void actionPerformed(ActionEvent e) 
		    {
		    	try{
					 // rec stays null when no order-kind toggle is selected, and that null is what
					 // OrderPreviewPanel then receives.
					 OEvvetiaOrder_Rec rec=null;
					 // The flags are taken from equityButton at click time, so the preview matches
					 // what the toggles show even if a data object carries an older flag.
					 oco_data.setEquity(equityButton.isSelected());
					 oto_data.setEquity(equityButton.isSelected());
					 otoco_data.setEquity(equityButton.isSelected());
					 
					 // Same priority as the toggle listeners: OCO, then OTO, then OT-OCO. Only one
					 // preview request is made per click.
					 if (ocoButton.isSelected())
				    		rec=OEvvetiaAPI.sendOCO(oco_data,"TRUE",(String)tf.getSelectedItem());
				    	else if (otoButton.isSelected())
				    		rec=OEvvetiaAPI.sendOTO(oto_data,"TRUE",(String)tf.getSelectedItem());
				    	else if (otocoButton.isSelected())
				    		rec=OEvvetiaAPI.sendOTOCO(otoco_data,"TRUE",(String)tf.getSelectedItem());
				    	OrderPreviewPanel pp=new OrderPreviewPanel(rec,null,1);
				    	// When the preview panel reports a failure, no pop-over is created.
				    	if (pp.isFailed())
				    		return;
				    	WebPopOver popOver = new WebPopOver ( AdvancedOrdersPanel.this);
				    	popOver.add(pp);
				    	// Never ever use WebPopOver as global reference and init it in constructor
				        // This might cause multiple internal caching problems when its shown for different components
				        // If you need same content shown over various components you still need a new WebPopOver instance
		    			popOver.setCloseOnFocusLoss(true);
		    			// One pixel of padding, an opaque window and a root pane painted with the
		    			// app background color give the preview a solid themed surface instead of
		    			// a transparent one.
		    			popOver.setPadding(1);
		    			popOver.setWindowOpaque(true);
		    			popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		                popOver.getRootPane().setOpaque(true);
		    			// Anchored to the Preview button and opening upward. With
		    			// close-on-focus-loss, clicking elsewhere dismisses it.
		    			popOver.show ( previewButton,PopOverDirection.up );
				    }
				    catch (JsonMappingException e1) 
				    {
				    	Util.handleException(e1);
				    } catch (JsonProcessingException e1) 
				    {
				    	Util.handleException(e1);
				    }
		    }});

    	return previewButton;

	}
	
    /**
     * Builds the OCO grid: two legs, both captioned OCO, in rows 1 and 2, with a two-row Send
     * button in column 7 for equities or column 10 for options. Construction or layout errors go
     * to Util.handleException, and the panel is returned as far as it was built.
     */
    private WebPanel create_ocoPanel()
    {
    	WebPanel p=ComponentFactory.getWebPanel();
 
       	//create the panel to hold the components
       	p.setLayout(new GridBagLayout());
      //create a constraints object and set some default values
       	GridBagConstraints c = new GridBagConstraints();
       	   c.insets = new Insets( 0,10,1,0);

       	   //construct the first component and add it to the panel
    		try {
    			// Discards the old OCOData and builds a new one from the current symbols,
    			// instrument kind and series.
    			oco_data=new OCOData(optionSymbol,equitySymbol,isEquity,optionSeries);
    			createHeader(c,p);
    			
    			if (isEquity)
    	    	{
    			        // First equity OCO leg. Its columns line up with the Symbol, Action, Type,
    			        // Qty, Price and stop-limit titles from createHeader.
    			        c.anchor = GridBagConstraints.CENTER; 
    					c.gridx = 0;
    					c.gridy = 1;
    					p.add(ComponentFactory.getSimpleLabel("OCO"),c);
    				    c.anchor = GridBagConstraints.CENTER; 
    					c.gridx = 1;
    					c.gridy = 1;
    					p.add(oco_data.getL1symbol(),c);
      		            c.anchor = GridBagConstraints.CENTER; 
					    c.gridx = 2;
					    c.gridy = 1;
					    p.add(oco_data.getL1side(),c);
					    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 1;
						p.add(oco_data.getL1Ot(),c); 
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 1;
						p.add(oco_data.getL1qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 1;
						p.add(oco_data.getL1Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 1;
						p.add(oco_data.getL1SLPrice(),c);
	    			    // Second equity OCO leg, in the same columns one row down.
	    			    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 0;
						c.gridy = 2;
						p.add(ComponentFactory.getSimpleLabel("OCO"),c);
					    c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 1;
						c.gridy = 2;
						p.add(oco_data.getL2symbol(),c);
	  		            c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 2;
						c.gridy = 2;
						p.add(oco_data.getL2side(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 3;
						c.gridy = 2;
						p.add(oco_data.getL2Ot(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 4;
						c.gridy = 2;
						p.add(oco_data.getL2qty(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 5;
						c.gridy = 2;
						p.add(oco_data.getL2Price(),c);
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 6;
						c.gridy = 2;
						p.add(oco_data.getL2SLPrice(),c);
 					    // Send button for the equity OCO grid. It comes after both legs because it
 					    // changes the shared constraints.
 					    WebButton sendButton = new WebButton ( "Send" );
		    	    	sendButton.setStyleId(DefaultStyles.acceptbutton);	
		    	    
						c.anchor = GridBagConstraints.CENTER; 
						c.gridx = 7;
						c.gridy = 1;
						// gridheight 2 covers both OCO legs.
						c.gridheight =2;
						c.fill = GridBagConstraints.BOTH;
					    c.ipadx = 40;
						p.add(sendButton,c);
				    	// Prompts "Send OCO order?" only if order confirmation is enabled.
				    	// Anything but YES cancels.
				    	sendButton.addActionListener(new ActionListener(){
				    		    public void actionPerformed(ActionEvent e) 
				    		    {
				    		    	if (Util.userSettings.getTradingSettings().isOrderConfirmation())
				    		    	{
					    		    	int n=0;
					    		    	n = WebOptionPane.showConfirmDialog (
						                    (Component) e.getSource (),
						                    "Send OCO order?" );
					    		    	if (n!=WebOptionPane.YES_OPTION)
					    		    		return;
				    		    	}
				    		    	oco_data.setEquity(true);
								    // Sends the current oco_data for real ("FALSE") with the
								    // selected duration.
								    OEvvetiaAPI.sendOCO(oco_data,"FALSE",(String)tf.getSelectedItem());
				    		    }}
				    		  );
							
     	    	}
    	    	else
    	    	{
    	    		// Option OCO layout: nine columns per leg, including expiration, strike,
    	    		// call/put and option side.
    	    		c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 0;
					c.gridy = 1;
					p.add(ComponentFactory.getSimpleLabel("OCO"),c);
    	    		//create the other components and tweak the constraints
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 1;
					c.gridy = 1;
					p.add(oco_data.getL1symbol(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 2;
					c.gridy = 1;
					p.add(oco_data.getL1expiration(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 3;
					c.gridy = 1;
					p.add(oco_data.getL1strike(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
					c.gridy = 1;
					p.add(oco_data.getL1callput(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 5;
					c.gridy = 1;
					p.add(oco_data.getL1OptionSide(),c);
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 6;
					c.gridy = 1;
					p.add(oco_data.getL1Ot(),c); 
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 7;
					c.gridy = 1;
					p.add(oco_data.getL1qty(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 8;
					c.gridy = 1;
					p.add(oco_data.getL1Price(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 9;
					c.gridy = 1;
					p.add(oco_data.getL1SLPrice(),c);	
							
					//second level of OCO
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 0;
					c.gridy = 2;
					p.add(ComponentFactory.getSimpleLabel("OCO"),c);
	    		    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 1;
					c.gridy = 2;
					p.add(oco_data.getL2symbol(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 2;
					c.gridy = 2;
					p.add(oco_data.getL2expiration(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 3;
					c.gridy = 2;
					p.add(oco_data.getL2strike(),c);
	  	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 4;
					c.gridy = 2;
					p.add(oco_data.getL2callput(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 5;
					c.gridy = 2;
					p.add(oco_data.getL2OptionSide(),c);
    	    	    c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 6;
					c.gridy = 2;
					p.add(oco_data.getL2Ot(),c); 
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 7;
					c.gridy = 2;
					p.add(oco_data.getL2qty(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 8;
					c.gridy = 2;
					p.add(oco_data.getL2Price(),c);
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 9;
					c.gridy = 2;
					p.add(oco_data.getL2SLPrice(),c);
					WebButton sendButton = new WebButton ( "Send" );
			    	sendButton.setStyleId(DefaultStyles.acceptbutton);								    	    
					c.anchor = GridBagConstraints.CENTER; 
					c.gridx = 10;
					c.gridy = 1;
					c.gridheight =2;
					c.fill = GridBagConstraints.BOTH;
				    c.ipadx = 40;
					p.add(sendButton,c);
					// Picks the contract symbol the same way as the OTO and OT-OCO grids. The
					// option symbol wins only when the object is in option mode and that symbol is
					// not empty.
					if (!oco_data.isEquity()&& !StringUtils.isEmpty(oco_data.getOptionSymbol()))
						oco_data.setOptionContract(Util.getStockSymbol(oco_data.getOptionSymbol()));
   	   					
   	   				else
   	   					oco_data.setOptionContract(Util.getStockSymbol(oco_data.getSymbol()));
			    	// Option OCO send. After confirmation, the object is switched to option mode
			    	// and then sent.
			    	sendButton.addActionListener(new ActionListener(){
			    		    public void actionPerformed(ActionEvent e) 
			    		    {
			    		    	if (Util.userSettings.getTradingSettings().isOrderConfirmation())
			    		    	{
				    		    	int n=0;
				    		    	n = WebOptionPane.showConfirmDialog (
					                    (Component) e.getSource (),
					                    "Send OCO order?" );
				    		    	if (n!=WebOptionPane.YES_OPTION)
				    		    		return;
			    		    	}
			    		    	oco_data.setEquity(false);
			    		    	OEvvetiaAPI.sendOCO(oco_data,"FALSE",(String)tf.getSelectedItem());
			    		    }}
			    		  );
     	    	}
    		}
    	    catch (Exception e)
    	  	{
    	    	// Reached if building the data object or any cell throws. The partly built grid is
    	    	// still returned to createOrderPanel.
    	    	Util.handleException(e);
    	  	}
    		
			 
        return  p;
    	}
    	
    /**
     * Returns equitySymbol as it stands. For some order paths it may hold an option symbol,
     * because createOrder passes the leg symbol to setSelectedSymbol.
     */
    public String getSelectedSymbol() {
		return equitySymbol;
	}
	/**
	 * Only stores the symbol. It neither reloads the series nor rebuilds the grid; the next
	 * rebuild or loadOptions call picks the value up.
	 */
	public void setSelectedSymbol(String selectedSymbol) {
		this.equitySymbol = selectedSymbol;
	}
	/**
	 * Reloads the option chain when oc is null or the loaded series belongs to another underlying.
	 * The target is the mapped root when Util.roots has an entry for symbol, else symbol itself.
	 * With allSet false, it also resets equitySymbol to the underlying and clears optionSymbol. It
	 * then pushes the series into all three data objects and rebuilds each selected kind.
	 */
	public void loadOptions(final String symbol, boolean allSet, OptionSeries oc)
	{
    	// The null test on oc comes first, so when oc is null the reload happens without
    	// evaluating the comparison. For example, with a roots entry mapping X to Y, a series for
    	// Y is kept and a series for anything else is replaced.
    	if (oc==null || !optionSeries.getUnderlying().equalsIgnoreCase(Util.roots.containsKey(symbol)?Util.roots.get(symbol):symbol))
    		optionSeries=Util.loadOptionSeries(Util.roots.containsKey(symbol)?Util.roots.get(symbol):symbol);
    	// Callers that have already set both symbols pass true, so their values survive the series
    	// reload.
    	if (!allSet)
    	{
    		equitySymbol=Util.getUnderlyingymbol(symbol);
    		optionSymbol="";
    	}
    	// Each object gets the same series instance, so all three kinds see one chain.
    	if (oco_data!=null)
			oco_data.setOptionSeries(optionSeries);
		if (oto_data!=null)
			oto_data.setOptionSeries(optionSeries);
		if (otoco_data!=null)
			otoco_data.setOptionSeries(optionSeries);
			// These are separate ifs, not else-ifs. Every selected kind is rebuilt in turn, and
			// because each rebuild calls removeAll, only the last kind built stays in orderPanel.
			if (ocoButton.isSelected())
				createOrderPanel(1);
			if (otoButton.isSelected())
				createOrderPanel(2);
			if (otocoButton.isSelected())
				createOrderPanel(3);
	}
 	/**
 	 * Sets the same contract symbol on all three data objects without rebuilding, so the change is
 	 * only kept by objects that are not replaced before the next send.
 	 */
 	public void setOptionsLeg(String symbol)
 	{
 	  		oco_data.setOptionContract(symbol);
 	  	    oto_data.setOptionContract(symbol);
 	  		otoco_data.setOptionContract(symbol);
 	}
	/**
	 * Loads an existing linked order into the ticket. It needs at least one leg, and uses leg 0 to
	 * decide equity or option and to pick the symbol. It reloads the series, sets the instrument
	 * toggles and flags, and then, for class "oco", "oto" or "otoco", selects that kind, rebuilds
	 * it and copies every leg's values into the new widgets. Other classes stop after the
	 * instrument switch.
	 */
	private void createOrder(OrderRowData rowModel)
	{
		String symbol;
		// b means equity. It turns false as soon as leg 0 has an option symbol.
		boolean b=true;
   		if (rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getOptionSymbol()!=null)
   			b=false;
   		if (b)
   			symbol =rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSymbol();
   		else 
   			symbol =rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getOptionSymbol();
   		
   		// The series is loaded for the stock symbol of the chosen symbol, so an option leg still
   		// loads its underlying's chain.
   		optionSeries=Util.loadOptionSeries(Util.getStockSymbol(symbol));
   		setSelectedSymbol(symbol);
 		if (oco_data!=null)
			oco_data.setOptionSeries(optionSeries);
		if (oto_data!=null)
			oto_data.setOptionSeries(optionSeries);
		if (otoco_data!=null)
			otoco_data.setOptionSeries(optionSeries);
		// Selecting a toggle in code does not fire its listener, so isEquity and all three
		// data-object flags are set here by hand before the rebuild.
		if (b)
		{
			equityButton.setSelected(true);
			isEquity=true;
			oco_data.setEquity(true);
	    	oto_data.setEquity(true);
	    	otoco_data.setEquity(true);
		}
		else
		{
			optionButton.setSelected(true);
			isEquity=false;
			oco_data.setEquity(false);
	    	oto_data.setEquity(false);
	    	otoco_data.setEquity(false);
			
		}
		// The class string is compared ignoring case, so "OCO" and "oco" both select the OCO path.
		if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("oco"))
		{
		 	   oco_data.setOptionContract(rowModel.getOrder().getEvvetiaOrder(),symbol,b);
		 	   ocoButton.setSelected(true);
			 	   // The grid is rebuilt before the update call. updateOcoFromRowModel therefore
			 	   // writes into the widgets of the object that is now on screen.
			 	   createOrderPanel(1);
				   updateOcoFromRowModel(rowModel.getOrder().getEvvetiaOrder());
		}
	   else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("oto"))
       {
		  oto_data.setOptionContract(rowModel.getOrder().getEvvetiaOrder(),symbol,b);
		  otoButton.setSelected(true);
		  // Rebuild first, then copy both legs into the new OTO widgets.
		  createOrderPanel(2);
		  updateOtoFromRowModel(rowModel.getOrder().getEvvetiaOrder());
       }
	   else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco"))
       {
    			otoco_data.setOptionContract(rowModel.getOrder().getEvvetiaOrder(),symbol,b);
			   	otocoButton.setSelected(true);
			  	// Rebuild first, then copy all three legs into the new OT-OCO widgets. This
			  	// requires the order to have at least three legs.
			  	createOrderPanel(3);
			   	updateOtocoFromRowModel(rowModel.getOrder().getEvvetiaOrder());
       }
	}
	/**
	 * Same steps as the OrderRowData overload, applied to a bare order object: decide equity or
	 * option from leg 0, reload the series, switch instrument, then rebuild and fill the kind
	 * named by the order class.
	 */
	private void createOrder(Order order)
	{
		String symbol;
		boolean b=true;
   		if (order.getLeg().get(0).getOptionSymbol()!=null)
   			b=false;
   		if (b)
   			symbol =order.getLeg().get(0).getSymbol();
   		else 
   			symbol =order.getLeg().get(0).getOptionSymbol();
   		
   		optionSeries=Util.loadOptionSeries(Util.getStockSymbol(symbol));
   		setSelectedSymbol(symbol);
 		// Existing data objects are given the new series before the instrument flags change, so
 		// any rebuild that follows starts from the new chain.
 		if (oco_data!=null)
			oco_data.setOptionSeries(optionSeries);
		if (oto_data!=null)
			oto_data.setOptionSeries(optionSeries);
		if (otoco_data!=null)
			otoco_data.setOptionSeries(optionSeries);
		if (b)
		{
			equityButton.setSelected(true);
			isEquity=true;
			oco_data.setEquity(true);
	    	oto_data.setEquity(true);
	    	otoco_data.setEquity(true);
		}
		else
		{
			optionButton.setSelected(true);
			isEquity=false;
			oco_data.setEquity(false);
	    	oto_data.setEquity(false);
	    	otoco_data.setEquity(false);
			
		}
		if (order.getClass_().equalsIgnoreCase("oco"))
		{
		 	   oco_data.setOptionContract(order,symbol,b);
		 	   ocoButton.setSelected(true);
			 	   createOrderPanel(1);
				   updateOcoFromRowModel(order);
		}
	   else if (order.getClass_().equalsIgnoreCase("oto"))
       {
		  oto_data.setOptionContract(order,symbol,b);
		  otoButton.setSelected(true);
		  createOrderPanel(2);
		  updateOtoFromRowModel(order);
       }
	   else if (order.getClass_().equalsIgnoreCase("otoco"))
       {
    			otoco_data.setOptionContract(order,symbol,b);
			   	otocoButton.setSelected(true);
			  	createOrderPanel(3);
			   	updateOtocoFromRowModel(order);
       }
	}

	/**
	 * Copies three legs of an OT-OCO order into the grid widgets. For option orders it first sets
	 * each leg's expiration, strike and call/put from its option symbol. Every leg then gets its
	 * side, quantity, order type and prices. An order with fewer than three legs throws, and so
	 * does a null or non-numeric quantity.
	 */
	private void updateOtocoFromRowModel(Order order) 
	{
		boolean b=true;
   		if (order.getLeg().get(0).getOptionSymbol()!=null)
   			b=false;
   		// Only option orders have the expiration, strike and call/put combos to fill. The equity
   		// widgets need only side, quantity, type and prices.
   		if (!b)
   		{
        	String optionSymbol=order.getLeg().get(0).getOptionSymbol();
        	// The expiration is rendered as a four-digit year, two-digit month and two-digit day
        	// joined by hyphens. A non-editable combo only changes its selection when the exact
        	// string is one of its items, so a format mismatch leaves the previous expiration in
        	// place.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	String dateExpiration=sdf.format(Util.getExpiration(optionSymbol)) ;
        	otoco_data.getL1expiration().setSelectedItem(dateExpiration);
	  		// The strike is formatted through Util.fDouble3 and, like the expiration, is selected
	  		// only if that exact text is already an item of the strike combo.
	  		otoco_data.getL1strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  		if (Util.getIsCall(optionSymbol))
	  			otoco_data.getL1callput().setSelectedItem("CALL");
	  		 else
	  			otoco_data.getL1callput().setSelectedItem("PUT");
	  		 optionSymbol=order.getLeg().get(1).getOptionSymbol();
	     	 dateExpiration= sdf.format(Util.getExpiration(optionSymbol));
	         otoco_data.getL2expiration().setSelectedItem(dateExpiration);
	  	     otoco_data.getL2strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  	     if (Util.getIsCall(optionSymbol))
	  	    	otoco_data.getL2callput().setSelectedItem("CALL");
	  		 else
	  			otoco_data.getL2callput().setSelectedItem("PUT");
	  	     optionSymbol=order.getLeg().get(2).getOptionSymbol();
	     	 dateExpiration= sdf.format(Util.getExpiration(optionSymbol));
	         otoco_data.getL3expiration().setSelectedItem(dateExpiration);
	  	     otoco_data.getL3strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  	     if (Util.getIsCall(optionSymbol))
	  	    	otoco_data.getL3callput().setSelectedItem("CALL");
	  		 else
	  			otoco_data.getL3callput().setSelectedItem("PUT");

   		}
   		// The side is written to both the equity side combo and the option side combo, since only
   		// one of them is in the grid. For example, "sell_to_open" becomes "SELL OPEN" through
   		// getSide.
   		otoco_data.getL1side().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		otoco_data.getL1OptionSide().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		otoco_data.getL1qty().setValue(Double.parseDouble(order.getLeg().get(0).getQuantity()));
   		// The API type is normalized to the combo's wording, for example "stop_limit" becomes
   		// "STOP LIMIT" and "limit" becomes "LIMIT".
   		otoco_data.getL1Ot().setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," "));
   		// The stop-limit price field is shown only for STOP LIMIT legs. For every other type it is
   		// hidden, so its old value is not on screen.
   		if (((String)otoco_data.getL1Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			otoco_data.getL1SLPrice().setVisible(true);
   		else
   			otoco_data.getL1SLPrice().setVisible(false);
   		// Price mapping: a LIMIT leg puts its limit price in the price field, and a STOP leg puts
   		// its stop price there. A STOP LIMIT leg with stop 10 and limit 9.5 ends with 10 in the
   		// price field and 9.5 in the stop-limit field.
   		if ("LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getPrice()!=null)
		{
   			otoco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
		}

   		else if ("STOP".equals(order.getLeg().get(0).getType().toUpperCase()) && order.getLeg().get(0).getStop_Price()!=null)
		{
   			otoco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
		}
   		// This is a separate if, but the type cannot be both LIMIT or STOP and STOP LIMIT, so at
   		// most one of the three branches writes the price.
   		if ("STOP LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getStop_Price()!=null)
		{
   			otoco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
   			otoco_data.getL1SLPrice().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
		}
   		// Second leg, first OCO branch. The same side, quantity, type and price rules apply,
   		// reading index 1.
   		otoco_data.getL2side().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		otoco_data.getL2OptionSide().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		otoco_data.getL2qty().setValue(Double.parseDouble(order.getLeg().get(1).getQuantity()));
   		otoco_data.getL2Ot().setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)otoco_data.getL2Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			otoco_data.getL2SLPrice().setVisible(true);
   		else
   			otoco_data.getL2SLPrice().setVisible(false);
   		if ("LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getPrice()!=null)
 		{
   			otoco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}
   		else if ("STOP".equals(order.getLeg().get(1).getType().toUpperCase()) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			otoco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
 		}
   		if ("STOP LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			otoco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
   			otoco_data.getL2SLPrice().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}

   		// Third leg, second OCO branch, reading index 2. The order must therefore have at least
   		// three legs.
   		otoco_data.getL3side().setSelectedItem(getSide(order.getLeg().get(2).getSide()));
   		otoco_data.getL3OptionSide().setSelectedItem(getSide(order.getLeg().get(2).getSide()));
   		otoco_data.getL3qty().setValue(Double.parseDouble(order.getLeg().get(2).getQuantity()));
   		otoco_data.getL3Ot().setSelectedItem(order.getLeg().get(2).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)otoco_data.getL3Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			otoco_data.getL3SLPrice().setVisible(true);
   		else
   			otoco_data.getL3SLPrice().setVisible(false);
   		if ("LIMIT".equals(order.getLeg().get(2).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(2).getPrice()!=null)
 		{
   			otoco_data.getL3Price().setValue(Double.parseDouble(order.getLeg().get(2).getPrice()));
 		}
   		else if ("STOP".equals(order.getLeg().get(2).getType().toUpperCase()) && order.getLeg().get(2).getStop_Price()!=null)
 		{
   			otoco_data.getL3Price().setValue(Double.parseDouble(order.getLeg().get(2).getStop_Price()));
 		}
   		if ("STOP LIMIT".equals(order.getLeg().get(2).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(2).getStop_Price()!=null)
 		{
   			otoco_data.getL3Price().setValue(Double.parseDouble(order.getLeg().get(2).getStop_Price()));
   			otoco_data.getL3SLPrice().setValue(Double.parseDouble(order.getLeg().get(2).getPrice()));
 		}
 	}
	/**
	 * Copies the two legs of an OCO order into oco_data's widgets. Option orders first set each
	 * leg's expiration, strike and call/put, then both legs get side, quantity, type and prices
	 * under the same rules as the OT-OCO copy.
	 */
	private void updateOcoFromRowModel(Order order) 
	{
		boolean b=true;
   		if (order.getLeg().get(0).getOptionSymbol()!=null)
   			b=false;
   		if (!b)
   		{
        	// Option details come only from leg symbols, parsed through the Util helpers, for legs
        	// 0 and 1.
        	String optionSymbol=order.getLeg().get(0).getOptionSymbol();
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	String dateExpiration=sdf.format(Util.getExpiration(optionSymbol)) ;
	  		oco_data.getL1expiration().setSelectedItem(dateExpiration);
	  		oco_data.getL1strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  		if (Util.getIsCall(optionSymbol))
	  			oco_data.getL1callput().setSelectedItem("CALL");
	  		 else
	  			oco_data.getL1callput().setSelectedItem("PUT");
	  		 optionSymbol=order.getLeg().get(1).getOptionSymbol();
	     	 dateExpiration= sdf.format(Util.getExpiration(optionSymbol));
	         oco_data.getL2expiration().setSelectedItem(dateExpiration);
	  	     oco_data.getL2strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  	     if (Util.getIsCall(optionSymbol))
	  	    	oco_data.getL2callput().setSelectedItem("CALL");
	  		 else
	  			oco_data.getL2callput().setSelectedItem("PUT");
	     
   		}
   		// Both side combos get the mapped side, so the right one is set whichever layout is
   		// showing.
   		oco_data.getL1side().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		oco_data.getL1OptionSide().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		oco_data.getL1qty().setValue(Double.parseDouble(order.getLeg().get(0).getQuantity()));
   		oco_data.getL1Ot().setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)oco_data.getL1Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			oco_data.getL1SLPrice().setVisible(true);
   		else
   			oco_data.getL1SLPrice().setVisible(false);
   		// A LIMIT leg's limit price goes to the price field; a STOP leg's stop price goes there
   		// instead.
   		if ("LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getPrice()!=null)
 		{
 			oco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
 		}
 		
   		else if ("STOP".equals(order.getLeg().get(0).getType().toUpperCase()) && order.getLeg().get(0).getStop_Price()!=null)
 		{
   			oco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
   		}
   		// For STOP LIMIT, the stop price goes to the price field and the limit price to the
   		// stop-limit field, which the step above has made visible.
   		if ("STOP LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getStop_Price()!=null)
 		{
   			oco_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
   			oco_data.getL1SLPrice().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
 		}
   		
   		
   		// The second OCO leg is filled the same way from index 1.
   		oco_data.getL2side().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		oco_data.getL2OptionSide().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		oco_data.getL2qty().setValue(Double.parseDouble(order.getLeg().get(1).getQuantity()));
   		oco_data.getL2Ot().setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)oco_data.getL2Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			oco_data.getL2SLPrice().setVisible(true);
   		else
   			oco_data.getL2SLPrice().setVisible(false);
   		if ("LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getPrice()!=null)
 		{
   			oco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}
   		else if ("STOP".equals(order.getLeg().get(1).getType().toUpperCase()) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			oco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
 		}
   		if ("STOP LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			oco_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
   			oco_data.getL2SLPrice().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}
   		
	
	}
	/**
	 * Copies the trigger leg (index 0) and the triggered leg (index 1) of an OTO order into
	 * oto_data's widgets. The option fields, sides, quantity, type and prices follow the same
	 * rules as the OCO and OT-OCO copies.
	 */
	private void updateOtoFromRowModel(Order order) 
	{
		boolean b=true;
   		if (order.getLeg().get(0).getOptionSymbol()!=null)
   			b=false;
   		if (!b)
   		{
        	// For option orders, each leg's expiration, strike and call/put must match existing
        	// combo items to take effect.
        	String optionSymbol=order.getLeg().get(0).getOptionSymbol();
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	String dateExpiration=sdf.format(Util.getExpiration(optionSymbol)) ;
	  		oto_data.getL1expiration().setSelectedItem(dateExpiration);
	  		oto_data.getL1strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  		if (Util.getIsCall(optionSymbol))
	  			oto_data.getL1callput().setSelectedItem("CALL");
	  		 else
	  			oto_data.getL1callput().setSelectedItem("PUT");
	  		 optionSymbol=order.getLeg().get(1).getOptionSymbol();
	     	 dateExpiration= sdf.format(Util.getExpiration(optionSymbol));
	         oto_data.getL2expiration().setSelectedItem(dateExpiration);
	  	     oto_data.getL2strike().setSelectedItem(Util.fDouble3(Util.getStrike(optionSymbol)));
	  	     if (Util.getIsCall(optionSymbol))
	  	    	oto_data.getL2callput().setSelectedItem("CALL");
	  		 else
	  			oto_data.getL2callput().setSelectedItem("PUT");
	     
   		}
   		// The trigger leg's side, quantity and type.
   		oto_data.getL1side().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		oto_data.getL1OptionSide().setSelectedItem(getSide(order.getLeg().get(0).getSide()));
   		oto_data.getL1qty().setValue(Double.parseDouble(order.getLeg().get(0).getQuantity()));
   		oto_data.getL1Ot().setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)oto_data.getL1Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			oto_data.getL1SLPrice().setVisible(true);
   		else
   			oto_data.getL1SLPrice().setVisible(false);
   		if ("LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getPrice()!=null)
 		{
 			oto_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
 		}
 		
   		else if ("STOP".equals(order.getLeg().get(0).getType().toUpperCase()) && order.getLeg().get(0).getStop_Price()!=null)
 		{
   			oto_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
   		}
   		// A STOP LIMIT trigger splits its prices: the stop goes to the price field and the limit
   		// to the stop-limit field.
   		if ("STOP LIMIT".equals(order.getLeg().get(0).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(0).getStop_Price()!=null)
 		{
   			oto_data.getL1Price().setValue(Double.parseDouble(order.getLeg().get(0).getStop_Price()));
   			oto_data.getL1SLPrice().setValue(Double.parseDouble(order.getLeg().get(0).getPrice()));
 		}
   		// The triggered leg, read from index 1, filled under the same rules.
   		oto_data.getL2side().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		oto_data.getL2OptionSide().setSelectedItem(getSide(order.getLeg().get(1).getSide()));
   		oto_data.getL2qty().setValue(Double.parseDouble(order.getLeg().get(1).getQuantity()));
   		oto_data.getL2Ot().setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," "));
   		if (((String)oto_data.getL2Ot().getSelectedItem()).equalsIgnoreCase("STOP LIMIT"))
   			oto_data.getL2SLPrice().setVisible(true);
   		else
   			oto_data.getL2SLPrice().setVisible(false);
   		if ("LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getPrice()!=null)
 		{
   			oto_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}
   		else if ("STOP".equals(order.getLeg().get(1).getType().toUpperCase()) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			oto_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
 		}
   		if ("STOP LIMIT".equals(order.getLeg().get(1).getType().toUpperCase().replaceAll("_"," ")) && order.getLeg().get(1).getStop_Price()!=null)
 		{
   			oto_data.getL2Price().setValue(Double.parseDouble(order.getLeg().get(1).getStop_Price()));
   			oto_data.getL2SLPrice().setValue(Double.parseDouble(order.getLeg().get(1).getPrice()));
 		}

	}

	/**
	 * Maps API side strings, ignoring case, to the labels used by the side combos. For example
	 * "Sell_Short" returns "SELL SHORT" and "buy_to_cover" returns "BUY COVER". Any other value is
	 * returned unchanged, and a null side throws.
	 */
	public String getSide(String side)
	{
		if (side.equalsIgnoreCase("buy_to_open"))
			return "BUY OPEN";
		if (side.equalsIgnoreCase("sell_to_open"))
			return "SELL OPEN";
		if (side.equalsIgnoreCase("buy_to_close"))
			return "BUY CLOSE";
		if (side.equalsIgnoreCase("sell_to_close"))
			return "SELL CLOSE";
		if (side.equalsIgnoreCase("buy"))
			return "BUY";
		if (side.equalsIgnoreCase("buy_to_cover"))
			return "BUY COVER";
		if (side.equalsIgnoreCase("SELL"))
			return "SELL";
		if (side.equalsIgnoreCase("sell_short"))
			return "SELL SHORT";
		
		return side;

	}


    /**
     * Handles every dispatcher message this panel reacts to and ignores the rest. It is
     * synchronized on the panel, so two messages are never processed at once here. Work that
     * touches widgets is passed to invokeOnEventDispatchThread, while symbol fields are often
     * written directly in this method.
     */
    @Override
    public synchronized void onNewMessage ( MessageDispacherQueueItem item )
    {
      
        // A single contract was added as a buy or sell spread leg. The leg is prefilled only when
        // the selected tab of the parent tab pane is titled "Advanced".
        if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG ||   item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG)
        {
        	 // ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON value fill a property declared as an
        	 // array or collection, so payloads with a single entry still parse.
        	 ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
             try
             {
        		 final OptionContract c=mapper.readValue(item.getData(), OptionContract.class);
	  
	        	 // A contract whose underlying gives no stock symbol is dropped before any state
	        	 // changes.
	        	 if (Util.getStockSymbol(c.getUnderlying())==null)
	 	    		return;
    	    	// The series is reloaded only when the underlying differs from the current symbol,
    	    	// ignoring case. allSet is true so that loadOptions does not clear the symbols set
    	    	// just below.
    	    	if (equitySymbol==null || !equitySymbol.equalsIgnoreCase(Util.getStockSymbol(c.getUnderlying())))
    	    	{
    	    	     CoreSwingUtils.invokeOnEventDispatchThread(() ->{
    	    	    		loadOptions(c.getUnderlying(),true,optionSeries);
	                   });
    	    	}
    	    	// Both symbols are set from the contract, so the rebuilds triggered later use this
    	    	// contract's underlying and option symbol.
    	    	equitySymbol=c.getUnderlying();
    	    	optionSymbol=c.getSymbol();
    	    	 CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		            {
		                public void run()
		                {
		              	    int size=0;
		              	    // The size is the position quantity when every link in the chain is
		              	    // present, and 0 otherwise.
		              	    if (c.getPosition()!=null && c.getPosition().getPosition()!=null && c.getPosition().getPosition().getQuantity()!=null)
			    	    		size=c.getPosition().getPosition().getQuantity().intValue();
			    	    	// Only this branch needs parentTabPane. The title is read at the
			    	    	// moment the runnable executes.
			    	    	String title=parentTabPane.getTitleAt(parentTabPane.getSelectedIndex());
	 		        	    if (title.equalsIgnoreCase("Advanced"))
	 		        	    {
	 		              		// The leg price is the bid/ask midpoint: a bid of 1.20 and an ask
	 		              		// of 1.30 give 1.25. The last argument false marks the leg as an
	 		              		// option.
	 		              		setOptionsLeg(equitySymbol,c.getSymbol(),(Double.valueOf(c.getBid())+Double.valueOf(c.getAsk()))/2,size,false);
	 		        	    }
		               }
		            });
    	    	 
        	}  
            catch (JsonMappingException e1) 
            {
            	Util.handleException(e1);
		    } 
            catch (JsonProcessingException e1) 
            {
            	Util.handleException(e1);
            }   
	    }
      
        else if (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME ||
        		 
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME ||
        		 
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL||

        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL ||
        	
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT ||
        		 
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY ||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS ||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS||
           		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR||
        		 item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR)
        {   
	            // A grid spread message was received. It uses the same reload-if-changed rule and
	            // the same midpoint prefill as the spread-leg branch, but without the tab-title
	            // check. It then tells other listeners about the new underlying.
	            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	             try
	             {
	         		final OptionContract c=mapper.readValue(item.getData(), OptionContract.class);
	         		// The reload happens only on a symbol change; a contract on the current
	         		// underlying keeps the loaded series.
	         		if (equitySymbol==null ||!equitySymbol.equalsIgnoreCase(Util.getStockSymbol(c.getUnderlying())))
	         		{
		    	    	     CoreSwingUtils.invokeOnEventDispatchThread(() ->{
		    	    			 loadOptions(c.getUnderlying(), true, optionSeries);
		                   });
	         		}
		         	equitySymbol=c.getUnderlying();
		       	    optionSymbol=c.getSymbol();
	  				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
			        {
	              		public void run()
	              		{
	              			int size=0;
	              			if (c.getPosition()!=null && c.getPosition().getPosition()!=null && c.getPosition().getPosition().getQuantity()!=null)
		              		{	
		              		    size=c.getPosition().getPosition().getQuantity().intValue();
		              		}
		              		// The size is the position quantity, or 0 when any link is missing.
		              		// The price is (bid + ask) / 2.
		              		setOptionsLeg(equitySymbol,c.getSymbol(),(Double.valueOf(c.getBid())+Double.valueOf(c.getAsk()))/2,size,false);		              		    
	              		}
	  				});
	  				// Posted after the prefill has been queued, naming the underlying so other
	  				// components can follow without loading options themselves.
	  				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, c.getUnderlying());
	              }
		          catch (JsonMappingException e1) {
		        	Util.handleException(e1);
		       
		          } catch (JsonProcessingException e1) {
		        	Util.handleException(e1);

		          } 
	    	
        }

        else if (item.getMsg() == MessageDispacherMessageType.MSG_CHG_CUSTOM_SPREAD_EDITOR) 
        {   
	            // The custom-spread editor changed symbol. Nothing happens unless the row has a
	            // symbol that differs from the current one.
	            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	            try 
	            {
	                final SelectedOPCustomSpreadRow selectedOPCustomSpreadRow=mapper.readValue(item.getData(), SelectedOPCustomSpreadRow.class);
	                if (selectedOPCustomSpreadRow.getSymbol()!=null && (equitySymbol==null || !equitySymbol.equalsIgnoreCase(Util.getStockSymbol(selectedOPCustomSpreadRow.getSymbol()))))
	                {
	                	  // Set before the queued work so that messages handled in between compare
	                	  // against the new symbol.
	                	  equitySymbol=selectedOPCustomSpreadRow.getSymbol();
	    	    	      CoreSwingUtils.invokeOnEventDispatchThread(() ->{
	    	    			  loadOptions(selectedOPCustomSpreadRow.getSymbol(), true, optionSeries);
	                          // Uses the call of the first expiration's at-the-money pair as the
	                          // leg, which requires the reloaded series to have at least one
	                          // expiration.
	                          final OptionContract c=optionSeries.getExpirations().get(0).getAtmOptionPair().getCall();
	                          equitySymbol=c.getUnderlying();
	    	    			  optionSymbol=c.getSymbol();
	    	    			  int size=0;
		              		  if (c.getPosition()!=null && c.getPosition().getPosition()!=null && c.getPosition().getPosition().getQuantity()!=null)
			              		size=c.getPosition().getPosition().getQuantity().intValue();
	              		      // The leg is filled at the call's midpoint with its position size,
	              		      // as an option, and then the new underlying is announced to other
	              		      // listeners.
	              		      setOptionsLeg(equitySymbol,c.getSymbol(),(Double.valueOf(c.getBid())+Double.valueOf(c.getAsk()))/2,size,false);
		              		  Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, c.getUnderlying());
	                   });

	                }

	            } catch (JsonMappingException e1) {
	                Util.handleException(e1);
	            } catch (JsonProcessingException e1) {
	                Util.handleException(e1);
	              }

	   	  }
        
        else if (   item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY ||  
        		    item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL ||
                    item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY ||
                    item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL ||
            	    item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY ||  
            	    item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL
       )
      
        { 	
	            // The grid sent a contract to an OTO, OT-OCO or OCO ticket. On the event thread it
	            // reloads the series if needed, records both symbols, switches to the requested
	            // kind with option legs, picks a size and fills the leg at the midpoint.
	            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	             try
	             {
	         		final OptionContract c=mapper.readValue(item.getData(), OptionContract.class);
	
		    	    	     CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		   	                {
		   	                    public void run()
		   	                    {
			   	                  if (equitySymbol==null ||!equitySymbol.equalsIgnoreCase(Util.getStockSymbol(c.getUnderlying())))
			                			  loadOptions(c.getUnderlying(), true, optionSeries);
			    	    	      equitySymbol=c.getUnderlying();
			    	    	      optionSymbol=c.getSymbol();
			    	    	      // The size starts as the position quantity, or 0 when missing.
			    	    	      // OCO messages keep that value.
			    	    	      int size=0;
		             			 
		             			  if (c.getPosition()!=null && c.getPosition().getPosition()!=null && c.getPosition().getPosition().getQuantity()!=null)
			             		   {
			                			size=c.getPosition().getPosition().getQuantity().intValue();
			               	  	   }
			             		  // For OTO the ticket switches to option OTO, and the size
			             		  // becomes the option size from trading settings: positive for
			             		  // BUY and negated for SELL. A setting of 5 sends -5 for SELL.
			             		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY ||
			  	        		  item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL)
			  	        	  {
			  	        		  setOptionOTO(c.getSymbol());
			  	        		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY )
			  	        			  size=Util.userSettings.getTradingSettings().getOptionSize();
			  	        		  else
			  	        			  size=Util.userSettings.getTradingSettings().getOptionSize()*-1;
			  	        				  
			  	        	  }
			               		 // This check is independent of the OTO block above. Because a
			               		 // message matches only one kind, exactly one of the three blocks
			               		 // runs.
			               		 if   (
                                     item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY || 
                                     item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL 
	                         
                                     )
			  	        	  {
			  	        		  setOptionOTOCO(c.getSymbol());
			  	        	      if (item.getMsg() ==  MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY)
			  	        			  size=Util.userSettings.getTradingSettings().getOptionSize();
			  	        		  else
			  	        			  size=Util.userSettings.getTradingSettings().getOptionSize()*-1;
			  	        	  }
			  	        	  else if   (item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY || 
				        		         item.getMsg() == MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL)
			  	        	  {
			  	        		  setOptionOCO(c.getSymbol());
			  	        	  }
			  	        	  // setOptionsLeg rebuilds the selected kind before writing the
			  	        	  // contract, price and size into it.
			  	        	  setOptionsLeg(equitySymbol,c.getSymbol(),(Double.valueOf(c.getBid())+Double.valueOf(c.getAsk()))/2,size,false);		              		    

		   		                }
		   	                });
		   	                // Posted from the calling thread right after the runnable is handed
		   	                // over.
		   	                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, c.getUnderlying());
	 

	              }
		          catch (JsonMappingException e1) 
		          {
		        	  Util.handleException(e1);
		          } 
		          
		          catch (JsonProcessingException e1) 
		          {
		        	  Util.handleException(e1);
		          }   
	    	
        }

        
        else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET ||
			     item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY ||
                 item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL ||
                 item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY ||
                 item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL
        )
        { 	
	            // A watchlist row was sent to the ticket, plain or as OTO or OT-OCO buy or sell.
	            // The row is parsed with Gson and applied on the event thread. Equity rows use the
	            // equity size setting and option rows the option size setting.
	            Gson gson=new Gson();
	            final WatchListModel rowModel=gson.fromJson(item.getData(), WatchListModel.class);
	            CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
	  	        {
	            	public void run()
	  	            {
			  	          // The series is reloaded only when the row's stock symbol differs from
			  	          // the current symbol.
			  	          if (equitySymbol==null ||!equitySymbol.equalsIgnoreCase(Util.getStockSymbol(rowModel.getSymbol())))
			        		  loadOptions(Util.getStockSymbol(rowModel.getSymbol()), true, optionSeries);
			        	      equitySymbol=Util.getStockSymbol(rowModel.getSymbol());
			        	      optionSymbol=rowModel.getSymbol();
			        	      int pos=0;
			        	      // A missing position counts as 0. Plain send-to-ticket keeps the
			        	      // position as the size.
			        	      if (rowModel.getPosition()==null)
			        	        pos=0;
			        	      else
			        	    	pos=rowModel.getPosition().intValue();
			        	      if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY || 
			        	    		item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL)
			        	      {
			        	    	  // Equity and option rows choose different ticket setters and
			        	    	  // different size settings. A SELL message always negates the
			        	    	  // setting.
			        	    	  if (Util.isEquity(rowModel.getSymbol()))
				  	        	  {
				  	        		  setEquityOTO(rowModel.getSymbol());
				  	        		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY)
				  	        			  pos=Util.userSettings.getTradingSettings().getEquitySize();
				  	        		  else
				  	        			  pos=Util.userSettings.getTradingSettings().getEquitySize()*-1;
				  	        	  }
				  	              else
				  	              {
				  	        		  setOptionOTO(rowModel.getSymbol());
				  	        		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY )
				  	        			  pos=Util.userSettings.getTradingSettings().getOptionSize();
				  	        		  else
				  	        			  pos=Util.userSettings.getTradingSettings().getOptionSize()*-1;
 				  	        	  }
	
			        	      }
			        	      else if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY || 
			 	        		   item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL)
			        	      {
				        	      if (Util.isEquity(rowModel.getSymbol()))
				  	        	  {
				  	        		  setEquityOTOCO(rowModel.getSymbol());
				  	        		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY)
				  	        			  pos=Util.userSettings.getTradingSettings().getEquitySize();
				  	        		  else
				  	        			  pos=Util.userSettings.getTradingSettings().getEquitySize()*-1;
				  	        	  }
				  	              else
				  	              {
				  	        		  setOptionOTOCO(rowModel.getSymbol());
				  	        		  if (item.getMsg() ==  MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY )
				  	        			  pos=Util.userSettings.getTradingSettings().getOptionSize();
				  	        		  else
				  	        			  pos=Util.userSettings.getTradingSettings().getOptionSize()*-1;
					                  }
				        			
			        	      }
			        	      // Missing bid or ask counts as 0 in the midpoint: a null bid and an
			        	      // ask of 2.00 give 1.00. The last argument marks whether the row is
			        	      // an equity.
			        	      setOptionsLeg(equitySymbol,rowModel.getSymbol(),
			        	    		  (((rowModel.getBid()==null)?0:Double.valueOf(rowModel.getBid()))
			        	    		  +((rowModel.getAsk()==null)?0:Double.valueOf(rowModel.getAsk())))/2
                                         ,pos,Util.isEquity(rowModel.getSymbol()));		              		    
	  		         
	  		        }
	  	   		});
	            // Announces the row's stock symbol as the new underlying once the work is queued.
	            Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, Util.getStockSymbol(rowModel.getSymbol()));
        }
        

        else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET)
        { 	
	            // A portfolio row was sent to the ticket. The series is reloaded if the underlying
	            // changed, both symbols are recorded, and the leg is filled at the midpoint with
	            // the row's quantity. The quantity must be non-null.
	            Gson gson=new Gson();
	            final PortfolioRowModel rowModel=gson.fromJson(item.getData(), PortfolioRowModel.class);
	            if (   equitySymbol==null || !equitySymbol.equalsIgnoreCase(Util.getStockSymbol(rowModel.getUnderlyingSymbol())))
	        	{
		    		CoreSwingUtils.invokeOnEventDispatchThread(() ->{
	    	    			loadOptions(rowModel.getUnderlyingSymbol(), true, optionSeries);
                     });
	             	
	        	}
	            // The equity symbol comes from the row's underlying, while the option symbol is
	            // the row's own symbol.
	            equitySymbol=rowModel.getUnderlyingSymbol();
	        	optionSymbol=rowModel.getSymbol();
	            CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
	  	        {
	            	public void run()
	  	            {
				  		 // Whether the leg is an equity is decided from the row symbol through
				  		 // Util.isEquity.
				  		 setOptionsLeg(equitySymbol,rowModel.getSymbol(),(rowModel.getBid()+rowModel.getAsk())/2,rowModel.getQuantity().intValue(),Util.isEquity(rowModel.getSymbol()));
	  	   		    }
	  	   		});
		  	    Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, rowModel.getUnderlyingSymbol());
        }

        else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST 
        		||  item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT 
        )
        { 	
        	// Builds an OCO from a portfolio row, priced either at cost per unit or at the bid/ask
        	// midpoint. Any failure in parsing or queueing goes to Util.handleException.
        	try
        	{
	            Gson gson=new Gson();
	            final PortfolioRowModel rowModel=gson.fromJson(item.getData(), PortfolioRowModel.class);
	            if (equitySymbol==null || !equitySymbol.equalsIgnoreCase(Util.getStockSymbol(rowModel.getSymbol())))
		            CoreSwingUtils.invokeOnEventDispatchThread(() ->{
		        		loadOptions(Util.getStockSymbol(rowModel.getSymbol()), true, optionSeries);
	                });
	            equitySymbol=Util.getStockSymbol(rowModel.getSymbol());
	        	optionSymbol=rowModel.getSymbol();

	            // The OCO kind and instrument are queued before the price fill. Work queued from
	            // one thread keeps its order, so the grid is switched before setOptionsLeg runs.
	            if (Util.isEquity(rowModel.getSymbol()))
	            {
	            	CoreSwingUtils.invokeOnEventDispatchThread(() ->{
	            		setEquityOCO(rowModel.getSymbol());
	                });
	            }
	            else
	            {
	            	CoreSwingUtils.invokeOnEventDispatchThread(() ->{
	            		setOptionOCO(rowModel.getSymbol());
	                });
	            }
	            if (!Util.isEquity(rowModel.getSymbol()))
	            {
		            CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		  	        {
		            	public void run()
		  	            {
		            		 double price;
			            	 // The option cost price is cost / quantity / 100, rounded through
			            	 // Util.round with 2: a cost of 500 on quantity 2 gives 2.5.
			            	 if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST)
			            		 price=Util.round(rowModel.getCost()/rowModel.getQuantity()/100,2);
			            	 else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT)
			            		 price=Util.round((rowModel.getBid()+rowModel.getAsk())/2,2);
			            	 else
			            		 price=0;
					  		 setOptionsLeg(equitySymbol,rowModel.getSymbol(),price,rowModel.getQuantity().intValue(),false);   
		  	   		    }
		  	   		});
	            }
	            else
	            {
	            	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		  	        {
		            	public void run()
		  	            {
		            		 double price;
			            	 // The equity cost price is cost / quantity: a cost of 1500 on 10
			            	 // shares gives 150. The midpoint case averages bid and ask as for
			            	 // options.
			            	 if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST)
			            		 price=Util.round(rowModel.getCost()/rowModel.getQuantity(),2);
			            	 else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT)
			            		 price=Util.round((rowModel.getBid()+rowModel.getAsk())/2,2); 
			            	 else
			            		 price=0;
					  		 // The last argument true marks the leg as an equity. The row's
					  		 // quantity becomes the size.
					  		 setOptionsLeg(equitySymbol,rowModel.getSymbol(),price,rowModel.getQuantity().intValue(),true);      
		  	   		    }
		  	   		});
	            }
		  	    // Announces the row's stock symbol to other listeners after both runnables are
		  	    // queued.
		  	    Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, Util.getStockSymbol(rowModel.getSymbol()));
        	}
        	catch (Exception e1)
        	{
        		Util.handleException(e1);
        	}
        }
      
        else if (MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg())
        {
				// An order from the order list was sent to the ticket. Linked classes (oco, oto,
				// otoco) are rebuilt in full through createOrder. Other classes only move the
				// ticket to the order's symbol. Every path returns, and parse errors go to
				// Util.handleException.
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				try
				{
					final OrderRowData rowModel=mapper.readValue(item.getData(), OrderRowData.class);
				    if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") ||
				    	rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("oto") ||
					    rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco"))
				    {
					 	// Symbols come from leg 0. An equity leg has no option symbol, so
					 	// optionSymbol falls back to the equity symbol.
					 	equitySymbol=Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getSymbol());
					 	optionSymbol=rowModel.getOrder().getEvvetiaOrder().getLeg().get(0).getOptionSymbol();
					 	if (optionSymbol==null)
					 		optionSymbol=equitySymbol;
					 	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		  	            {
		                    public void run()
		                    {
						       createOrder(rowModel);
		                    }
					 	});
					 	return;
				    }
				    else
				    {
				    	String symbol="";
				    	// For option, equity, multileg and combo classes a symbol is picked. Any
				    	// other class leaves it as an empty string, which is then compared and
				    	// stored as is.
				    	if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option"))
				    		symbol=rowModel.getOrder().getEvvetiaOrder().getOptionSymbol();
				    	else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity"))
				    		symbol=rowModel.getOrder().getEvvetiaOrder().getSymbol();
				    	else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")
					 			   || rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo"))
				    		symbol=Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
					 	// Reloads the series only when the stock symbol changed. fsymbol is a
					 	// final copy so the lambda can capture it.
					 	if (equitySymbol==null ||!equitySymbol.equalsIgnoreCase(Util.getStockSymbol(symbol)))
			    		{
					 		String fsymbol=symbol;
				    		CoreSwingUtils.invokeOnEventDispatchThread(() ->{
					    			loadOptions(Util.getStockSymbol(fsymbol), true, optionSeries);
			                  });
				         }
					 	equitySymbol=Util.getStockSymbol(symbol);
					 	optionSymbol=symbol;
				    }
				    return;
			  	}
				catch (Exception e1)
				{
				  Util.handleException(e1);
				  return;
				}
		}
	    else if (MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg())
       {
				// Same handling as the order-list branch, but for an order sent from the grid,
				// parsed straight into an order object.
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				try
				{
					final Order order=mapper.readValue(item.getData(), Order.class);
				    if (order.getClass_().equalsIgnoreCase("oco") ||
				    	order.getClass_().equalsIgnoreCase("oto") ||
					    order.getClass_().equalsIgnoreCase("otoco"))
				    {
					 	// Leg 0 gives both symbols. When it has no option symbol, the equity
					 	// symbol is used for both.
					 	equitySymbol=Util.getStockSymbol(order.getLeg().get(0).getSymbol());
					 	optionSymbol=order.getLeg().get(0).getOptionSymbol();
					 	if (optionSymbol==null)
					 		optionSymbol=equitySymbol;
					 	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() 
		  	            {
		                    public void run()
		                    {
						       // The full rebuild, including the instrument switch, series reload
						       // and field copy, runs on the event thread.
						       createOrder(order);
		                    }
					 	});
					 	return;
				    }
				    else
				    {
				    	String symbol="";
				    	if (order.getClass_().equalsIgnoreCase("option"))
				    		symbol=order.getOptionSymbol();
				    	else if (order.getClass_().equalsIgnoreCase("equity"))
				    		symbol=order.getSymbol();
				    	else if (order.getClass_().equalsIgnoreCase("multileg")
					 			   || order.getClass_().equalsIgnoreCase("combo"))
				    		symbol=Util.getStockSymbol(order.getSymbol());
					 	// For other classes only the symbols change; the grid itself is not
					 	// rebuilt here, except by loadOptions when the series is reloaded.
					 	if (equitySymbol==null ||!equitySymbol.equalsIgnoreCase(Util.getStockSymbol(symbol)))
			    		{
					 		String fsymbol=symbol;
				    		CoreSwingUtils.invokeOnEventDispatchThread(() ->{
					    			loadOptions(Util.getStockSymbol(fsymbol), true, optionSeries);
			                  });
				         }
					 	equitySymbol=Util.getStockSymbol(symbol);
					 	optionSymbol=symbol;
				    }
				    return;
			  	}
				catch (Exception e1)
				{
					Util.handleException(e1);
				    return;
				}
		}
        else if (item.getMsg() == MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT )
        {
        	// Reveals the stop-limit column title in whichever grid currently holds the shared
        	// label.
        	stopLimitLabel.setVisible(true);
        }
    }

    /**
     * Resets the order type of each leg to LIMIT in every selected kind. These are separate ifs,
     * so each selected kind is reset.
     */
    public void setDefaultValues(String symbol)
    {
 	    // OCO and OTO have two legs to reset, and OT-OCO has three.
 	    if (ocoButton.isSelected())
 	    {
			oco_data.getL1Ot().setSelectedItem("LIMIT");
			oco_data.getL2Ot().setSelectedItem("LIMIT");
 	    }
		  
 	    if (otoButton.isSelected())
	    {
			oto_data.getL1Ot().setSelectedItem("LIMIT");
			oto_data.getL2Ot().setSelectedItem("LIMIT");
	    }
		  
 	    if (otocoButton.isSelected())
	    {
			otoco_data.getL1Ot().setSelectedItem("LIMIT");
   		    otoco_data.getL2Ot().setSelectedItem("LIMIT");
 		    otoco_data.getL3Ot().setSelectedItem("LIMIT");
	    }
		  
    }
    
    /**
     * Fills every kind with one contract. It sets the instrument kind first, loads the series for
     * the contract's underlying and rebuilds the selected kind. It then writes symbol, price and
     * size into all three data objects and syncs the toggles and flags. Example: price 1.25, size
     * -5 and false fill an option sell of 5 at 1.25.
     */
    public void setOptionsLeg(String underlying,String symbol,double price,int size,boolean b)
    {
    	// Set before loadOptions, because the rebuilds inside it read isEquity to choose the
    	// layout.
    	isEquity=b;
   		// For an option symbol the series is loaded for its underlying; for anything else the
   		// symbol itself is used.
   		if (Util.isOption(symbol))
	 		loadOptions(Util.getUnderlyingymbol(symbol), true,optionSeries);
	 	else
	 		loadOptions(symbol, true,optionSeries);
			// loadOptions has already rebuilt the selected kinds. This second rebuild runs after
			// the series is in place, and the contract is written only afterwards, so it lands in
			// the objects now on screen.
			if (ocoButton.isSelected())
		 		createOrderPanel(1);
		   	if (otoButton.isSelected())
		   		createOrderPanel(2);
		   	if (otocoButton.isSelected())
		   		createOrderPanel(3);
   		// The same symbol, price and size go to all three objects, so switching kinds later does
   		// not lose them until that kind is rebuilt.
   		oco_data.setOptionContract(symbol,price,size,b );
	  	oto_data.setOptionContract(symbol,price,size,b );
	 	otoco_data.setOptionContract(symbol,price,size,b );
	 	// The instrument toggle is selected in code, which does not fire its listener, so the
	 	// flags are set here as well.
	 	if (b)
	 	{
    		equityButton.setSelected(true);
			isEquity=true;
    	    oco_data.setEquity(true);
    	    oto_data.setEquity(true);
    	    otoco_data.setEquity(true);

	 	}
	 	else
	 	{
    		optionButton.setSelected(true);
			isEquity=false;
    	    oco_data.setEquity(false);
    	    oto_data.setEquity(false);
    	    otoco_data.setEquity(false);
	 	}
    }
    /**
     * Switches to an equity OTO ticket. isEquity and the three data-object flags are set before
     * createOrderPanel, so the new OTOData is built as equity.
     */
    public void setEquityOTO(String symbol)
    {
    	equityButton.setSelected(true);
    	isEquity=true;
    	oco_data.setEquity(true);
    	oto_data.setEquity(true);
    	otoco_data.setEquity(true);
	    otoButton.setSelected(true);
        createOrderPanel(2);
    }
    /**
     * Switches to an option OTO ticket, setting the flags before the rebuild so the option layout
     * is used.
     */
    public void setOptionOTO(String symbol)
    {
    	optionButton.setSelected(true);
    	isEquity=false;
    	oco_data.setEquity(false);
    	oto_data.setEquity(false);
    	otoco_data.setEquity(false);
	    otoButton.setSelected(true);
        createOrderPanel(2);
    }
    /**
     * Switches to an equity OCO ticket and rebuilds it with the equity columns.
     */
    public void setEquityOCO(String symbol)
    {
     	equityButton.setSelected(true);
    	isEquity=true;
    	oco_data.setEquity(true);
    	oto_data.setEquity(true);
    	otoco_data.setEquity(true);
	
	    ocoButton.setSelected(true);
        createOrderPanel(1);
    }
    /**
     * Switches to an option OCO ticket and rebuilds it with the option columns.
     */
    public void setOptionOCO(String symbol)
    {
    	optionButton.setSelected(true);
    	isEquity=false;
    	oco_data.setEquity(false);
    	oto_data.setEquity(false);
    	otoco_data.setEquity(false);
	    ocoButton.setSelected(true);
        createOrderPanel(1);
    }
    /**
     * Switches to an equity OT-OCO ticket and rebuilds all three legs with the equity columns.
     */
    public void setEquityOTOCO(String symbol)
    {
     	equityButton.setSelected(true);
    	isEquity=true;
    	oco_data.setEquity(true);
    	oto_data.setEquity(true);
    	otoco_data.setEquity(true);
	    otocoButton.setSelected(true);
        createOrderPanel(3);

    }
    /**
     * Switches to an option OT-OCO ticket and rebuilds all three legs with the option columns.
     */
    public void setOptionOTOCO(String symbol)
    {
    	optionButton.setSelected(true);
    	isEquity=false;
    	oco_data.setEquity(false);
    	oto_data.setEquity(false);
    	otoco_data.setEquity(false);
	    otocoButton.setSelected(true);
	    createOrderPanel(3);
    }

}
