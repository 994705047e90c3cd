/*
 * Style identifiers that components take so that the matching entries in a skin's XML are applied
 * to them. The StyleId values name top-level styles. The ChildStyleId values name styles nested
 * under a parent component's style, so they only resolve when used inside such a parent.
 */
package com.evvetia.tradehawk.skin.loginskin;

import com.alee.managers.style.ChildStyleId;
import com.alee.managers.style.StyleId;

/**
 * Style identifiers used by the login skin.
 *
 */
public final class LoginStyles
{

    /**
     * Left frame panel.
     */
    public static final StyleId thpanel = StyleId.of ( "leftframe" );
    
    /**
     * Label title.
     */
    public static final ChildStyleId lefttitle = ChildStyleId.of ( "frametitle" );
    
    /**
     * Label.
     */
    public static final ChildStyleId thcolorlabel = ChildStyleId.of ( "thcolorlabel" );
    
    /**
     * Panels separator.
     */
   public static final ChildStyleId separator = ChildStyleId.of ( "separator" );
    
    /**
     * Buttons.
     */
    public static final StyleId whitebutton = StyleId.of ( "whitebutton" );
    public static final StyleId orangebutton = StyleId.of ( "orangebutton" );
    public static final StyleId togglebutton1 = StyleId.of ( "togglebutton1" );

}
