/*
 * Holds the WebLaF style identifiers that components are given; for example,
 * WatchListSettingsPanel applies headerpanel and th_scrollpane. Each constant wraps its string
 * once, when the class loads, and that string, not the Java field name, is the style name looked
 * up in the installed skin. The ChildStyleId constants are child identifiers, which WebLaF
 * resolves under a parent component's style rather than on their own. The class holds only static
 * constants and has no behavior.
 */
package com.evvetia.tradehawk.skin;

import com.alee.managers.style.ChildStyleId;
import com.alee.managers.style.StyleId;

/**
 * Default styles
 */

public class DefaultStyles
{
    /**
     * Popover, date field, text area and panel styles; each string names a style in the skin.
     */
    public static final StyleId popover = StyleId.of ( "popover" );
    public static final StyleId popover2 = StyleId.of ( "popover2" );
    public static final StyleId datefield_th = StyleId.of ( "datefield_th" );
    public static final StyleId textareanoborder = StyleId.of ( "textareanoborder" );
    public static final StyleId helppanel = StyleId.of ( "helppanel" );
    public static final StyleId headerpanelgray= StyleId.of ( "headerpanelgray" );
    /**
     * The field name differs from its string, so buttongroupstyle applies the style called
     * buttongroup.
     */
    public static final StyleId buttongroupstyle = StyleId.of ( "buttongroup" );
    public static final StyleId headerpanel = StyleId.of ( "headerpanel" );
    public static final StyleId triggerpanel = StyleId.of ( "triggerpanel" );
    public static final StyleId atmpanel = StyleId.of ( "atmpanel" );
    public static final StyleId detailspanel = StyleId.of ( "detailspanel" );
    public static final StyleId headerpanel2 = StyleId.of ( "headerpanel2" );
    public static final StyleId eventpanel = StyleId.of ( "eventpanel" );
    public static final StyleId thcollapsiblepane = StyleId.of ( "thcollapsiblepane" );
    public static final StyleId strategycollapsiblepane = StyleId.of ( "strategycollapsiblepane" );
    public static final StyleId collapsiblepanegray = StyleId.of ( "collapsiblepanegray" );
    /**
     * Red and green variants are paired by component kind: text field, panel, spinner, combo box
     * and button, with labels further down.
     */
    public static final StyleId redtextfield = StyleId.of ( "redtextfield" );
    public static final StyleId greentextfield = StyleId.of ( "greentextfield" );
    public static final StyleId redpanel = StyleId.of ( "redpanel" );
    public static final StyleId greenpanel = StyleId.of ( "greenpanel" );
    public static final StyleId lightgreenpanel = StyleId.of ( "lightgreenpanel" );
    public static final StyleId redspinner = StyleId.of ( "redspinner" );
    public static final StyleId greenspinner = StyleId.of ( "greenspinner" );
    public static final StyleId redcombobox = StyleId.of ( "redcombobox" );
    public static final StyleId greencombobox = StyleId.of ( "greencombobox" );
    public static final StyleId redbutton = StyleId.of ( "redbutton" );
    public static final StyleId greenbutton = StyleId.of ( "greenbutton" );
	/**
	 * Also a header panel-button style; the related header_panelbutton variants are declared
	 * further down.
	 */
	public static final StyleId header_panelbutton_gray = StyleId.of("header_panelbutton_gray");
    public static final StyleId whitebutton = StyleId.of ( "whitebutton" );
    public static final StyleId checkboxwhite = StyleId.of ( "checkboxwhite" );
    public static final StyleId expirationpanelselected = StyleId.of ( "expirationpanelselected" );
    public static final StyleId expirationpanelnormal = StyleId.of ( "expirationpanelnormal" );
    public static final StyleId greenlabel = StyleId.of ( "greenlabel" );
    public static final StyleId redlabel = StyleId.of ( "redlabel" );
    public static final StyleId separator = StyleId.of ( "separator" );
    public static final StyleId thlabel = StyleId.of ( "thlabel" );
    public static final StyleId simplelabel = StyleId.of ( "simplelabel" );
    public static final StyleId valuelabel = StyleId.of ( "valuelabel" );
    public static final StyleId positivedata = StyleId.of ( "positivedata" );
    public static final StyleId negativedata = StyleId.of ( "negativedata" );
    public static final StyleId thcombobox = StyleId.of ( "thcombobox" );
    public static final StyleId header_togglebutton_hideselection = StyleId.of ( "header_togglebutton_hideselection" );
    public static final StyleId header_togglebutton = StyleId.of ( "header_togglebutton" );
    public static final StyleId remote_togglebutton = StyleId.of ( "remote_togglebutton" );
    /**
     * Two scroll pane styles; WatchListSettingsPanel wraps both of its lists in th_scrollpane.
     */
    public static final StyleId th_scrollpane = StyleId.of ( "th_scrollpane" );
    public static final StyleId th_scrollpane_hiden_scrollbars = StyleId.of ( "th_scrollpane_hiden_scrollbars" );
    /**
     * Table, table header and header-options styles, kept next to the child ids used for cell
     * content.
     */
    public static final StyleId thtable = StyleId.of ( "thtable" );
    public static final StyleId thtableheader = StyleId.of ( "thtableheader" );
    public static final StyleId thtableheaderoptions = StyleId.of ( "thtableheaderoptions" );
    /**
     * The ChildStyleId constants from here through filtertitle are resolved under a parent style,
     * not applied as top-level styles.
     */
    public static final ChildStyleId shaded = ChildStyleId.of ( "shaded" );
    public static final ChildStyleId shadednegativedata = ChildStyleId.of ( "shadednegativedata" );
    /**
     * The field is named shadedositivedata, but the skin looks up its string, shadedpositivedata.
     */
    public static final ChildStyleId shadedositivedata = ChildStyleId.of ( "shadedpositivedata" );
    public static final ChildStyleId atm = ChildStyleId.of ( "atm" );
    public static final ChildStyleId atmStyleLabel = ChildStyleId.of ( "atmStyleLabel" );
    public static final ChildStyleId atmWebStyle = ChildStyleId.of ( "atmWebStyle" );
    public static final ChildStyleId tabledataWebStyle = ChildStyleId.of ( "tabledataWebStyle" );
    public static final ChildStyleId turbobuy = ChildStyleId.of ( "turbobuy" );
    public static final ChildStyleId turbosell = ChildStyleId.of ( "turbosell" );
    public static final ChildStyleId strike = ChildStyleId.of ( "strike" );
    public static final ChildStyleId atmnegativedata = ChildStyleId.of ( "atmnegativedata" );
    public static final ChildStyleId atmpositivedata = ChildStyleId.of ( "atmpositivedata" );
    /**
     * Table cell child ids; the positive and negative pairs mirror the atm and strategy pairs
     * around them.
     */
    public static final ChildStyleId tabledata = ChildStyleId.of ( "tabledata" );
    public static final ChildStyleId tablepositivedata = ChildStyleId.of ( "tablepositivedata" );
    public static final ChildStyleId tablenegativedata = ChildStyleId.of ( "tablenegativedata" );
    public static final ChildStyleId sellsidecellcolor = ChildStyleId.of ( "sellsidecellcolor" );
    public static final ChildStyleId buysidecellcolor = ChildStyleId.of ( "buysidecellcolor" );
    public static final ChildStyleId strategynegativedata = ChildStyleId.of("strategynegativedata");
    public static final ChildStyleId strategypositivedata = ChildStyleId.of("strategypositivedata");
    public static final ChildStyleId filtertitle = ChildStyleId.of ( "filtertitle" );
    /**
     * Panel-button styles, including separate selected and normal variants for header buttons.
     */
    public static final StyleId chart_panelbutton = StyleId.of("chart_panelbutton");
    public static final StyleId header_panelbutton = StyleId.of("header_panelbutton");
    public static final StyleId header_panelbuttonselected = StyleId.of("header_panelbuttonselected");
    public static final StyleId header_panelbuttonsnormal = StyleId.of("header_panelbuttonsnormal");

    /**
     * Accept, cancel and details-info button styles.
     */
    public static final StyleId acceptbutton = StyleId.of("acceptbutton");
    public static final StyleId cancelbutton = StyleId.of("cancelbutton");
    public static final StyleId detailsinfobutton = StyleId.of("detailsinfobutton");
    
    public static final StyleId testpanel = StyleId.of("testpanel");
    
     /**
      * The field is named horizontalSeparator, but the child name it resolves to is horizontal.
      */
     public static final ChildStyleId horizontalSeparator = ChildStyleId.of("horizontal");
     
     /**
      * Background styles, one per order state, from open through unknown.
      */
     public static final StyleId openOrderBackground = StyleId.of ( "openOrderBackground" );
     public static final StyleId canceledOrderBackground = StyleId.of ( "canceledOrderBackground" );
     public static final StyleId rejectedOrderBackground = StyleId.of ( "rejectedOrderBackground" );
     public static final StyleId errorOrderBackground = StyleId.of ( "errorOrderBackground" );
     public static final StyleId heldOrderBackground = StyleId.of ( "heldOrderBackground" );
     public static final StyleId filledOrderBackground = StyleId.of ( "filledOrderBackground" );
     public static final StyleId expiredOrderBackground = StyleId.of ( "expiredOrderBackground" );
     public static final StyleId partialyFilledOrderBackground = StyleId.of ( "partialyFilledOrderBackground" );
     public static final StyleId pendingBackground = StyleId.of ( "pendingBackground" );
     public static final StyleId calculatedBackground = StyleId.of ( "calculatedBackground" );
     public static final StyleId acceptedForBiddingBackground = StyleId.of ( "acceptedForBiddingBackground" );
     public static final StyleId unknownBackground = StyleId.of ( "unknownBackground" );
     /**
      * Option expiry, strategy position and overlay backgrounds close the list.
      */
     public static final StyleId optionOrderExpiredBackground = StyleId.of ( "optionOrderExpiredBackground" );
     public static final StyleId strateigesPositionGreenBackground = StyleId.of ( "strateigesPositionGreenBackground" );
     public static final StyleId strateigesPositionRedBackground = StyleId.of ( "strateigesPositionRedBackground" );
     public static final StyleId noborderoverlay = StyleId.of ( "noborderoverlay" );


}
