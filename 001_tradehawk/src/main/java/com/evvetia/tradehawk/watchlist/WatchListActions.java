/*
 * Builds a pop-over for naming a watchlist, used both to create one and to rename one.
 * getActionPanel creates a new WebPopOver and keeps it in popOver for the button listeners. It
 * places a label, a spacer, the name field, a vertical gap and two buttons on a GridBagLayout
 * inside a BorderLayout wrapper. The accept button sends the edited name and the unchanged
 * watchlistId to watchlistAction and then closes. If the field is empty it shows an error
 * notification instead and leaves the pop-over open. The pop-over is returned without being shown.
 */
package com.evvetia.tradehawk.watchlist;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.NotificationOption;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

import org.apache.commons.lang3.StringUtils;

public class WatchListActions {
	WebPopOver popOver = null;
	IWatchListEvent watchListEvent;
	
	public WatchListActions(IWatchListEvent watchListEvent){
		this.watchListEvent=watchListEvent;
	}
	
	public WebPopOver getActionPanel(Window parent, final String watchlistName, final String watchlistId){
		
		
		popOver = new WebPopOver(parent);
        popOver.setPadding ( 15 );
        
        // The window and its root pane are made opaque with the shared background colour, so that
        // colour fills the area behind the panels.
        popOver.setWindowOpaque(true);
        popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
        popOver.getRootPane().setOpaque(true);
        
        WebPanel layoutcontainer = new WebPanel(DefaultStyles.headerpanel);
        layoutcontainer.setLayout(new BorderLayout());
        
        WebPanel container = new WebPanel(DefaultStyles.headerpanel);
        container.setLayout(new GridBagLayout());
        layoutcontainer.add(container,BorderLayout.CENTER);
        
        
        
        // The same constraints object is reused for every cell below
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 1;
        c2.gridy = 1;
        
        
        WebLabel label = ComponentFactory.getSimpleLabel("Watchlist");
        container.add(label, c2);
        
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 2;
        c2.gridy = 1;
        container.add(Box.createHorizontalStrut(5), c2);
        

        final WebTextField watchlistNameTxt = new WebTextField();
        watchlistNameTxt.setText(watchlistName);
        watchlistNameTxt.setColumns(7);
        
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 3;
        c2.gridy = 1;
        container.add(watchlistNameTxt, c2);
        
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 3;
        c2.gridy = 2;
        container.add(Box.createVerticalStrut(25), c2);
        
        WebButton cancel= new WebButton(DefaultStyles.cancelbutton, "Cancel");
        cancel.addActionListener(new ActionListener() {
		
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		popOver.dispose();
        	}
		});
        
        // gridwidth is never reset, so the accept button at column 3 also spans two columns.
        c2.anchor = GridBagConstraints.EAST;
        c2.gridx = 1;
        c2.gridwidth=2;
        // Rows 3 to 5 hold nothing, and GridBagLayout gives empty rows no height, so the buttons
        // sit directly under the row-2 strut.
        c2.gridy = 6;
        container.add(cancel, c2);
        
        
        // Only an exactly empty name gives "Create"; for example "" gives Create and "Tech" gives
        // Update.
        String createUpdateStr = "".equals(watchlistName) ? "Create":"Update";
        
        WebButton ok= new WebButton(DefaultStyles.acceptbutton, createUpdateStr);
        ok.addActionListener(new ActionListener() {
		
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		
        		// StringUtils.isEmpty rejects only null and "", so a name made only of spaces is
        		// accepted.
        		if(!StringUtils.isEmpty(watchlistNameTxt.getText())) {
        		// The id comes from the method argument, so an edited name is reported against the
        		// same watchlistId it was opened with.
        		watchListEvent.watchlistAction(watchlistNameTxt.getText(), watchlistId);
        		popOver.dispose();
        		}else {
        			// The notification is anchored to the accept button, and the pop-over stays
        			// open so the name can be corrected.
        			NotificationManager.showNotification ( ok, "Please enter watchlist name.", NotificationIcon.error.getIcon (), NotificationOption.yes );
        		}
        	}
		});
        c2.anchor = GridBagConstraints.WEST;
        c2.gridx = 3;
        c2.gridy = 6;
        container.add(ok, c2);
        
        
        
        
        popOver.add(layoutcontainer);
        
		return popOver;
		
	}
	
}
