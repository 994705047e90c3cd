/*
 * Partner admin panel, plus a standalone launcher for it. main prepares the shared Util state,
 * sets the trader-oasis flag, installs the WebLaF look and feel with 12-point Verdana, then shows
 * the panel in a frame. The panel's init picks TraderOasisAdmin or GenericAdmin from
 * Util.isTraderOasis.
 */
package com.evvetia.tradehawk.admin.partneradmin;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.admin.partneradmin.generic.GenericAdmin;
import com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin.TraderOasisAdmin;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.plaf.ComponentUI;

//admin page for partner
public class PartnerAdmin extends WebPanel {
  public static void main(String[] args) {
	  Util.partnerId = 2L;
	  Util.userSettings.loadSettings();
	  Util.start();
	  Util.messageDispacher.start();
	  // Set default font and draw engine global settings
		Util.isTraderOasis = true;
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);

		// Derive font with size 12
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont( 12.0f );

		// Applying labels font to the rest of the application
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont( 12.0f );
		// Installed before any component below is created, so the panel is built under this look
		// and feel.
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.setLightTheme();
    PartnerAdmin whatIf = new PartnerAdmin();
    ComponentFactory.createFrame("Admin", whatIf); 
  }

  public PartnerAdmin() {
    super();
    init();
  }
  private void init() {
	    setLayout(new BorderLayout());
	    setStyleId(DefaultStyles.headerpanel);
	    // Only one child panel is added; the flag is read once, so changing it later does not swap
	    // the panel.
	    if (Util.isTraderOasis){
	    	TraderOasisAdmin traderOasisAdmin = new TraderOasisAdmin();
	    	add(traderOasisAdmin,BorderLayout.CENTER);
	    }else
	    {
	    	GenericAdmin genericAdmin = new GenericAdmin();
	    	add(genericAdmin,BorderLayout.CENTER);
	    }
	 
  }

  /**
   * Returns the UI delegate as WebPanel's getUI reports it.
   */
  public ComponentUI getUI_2() {
    return super.getUI();
  }
}
