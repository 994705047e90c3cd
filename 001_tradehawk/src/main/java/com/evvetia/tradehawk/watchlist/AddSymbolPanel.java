/*
 * Builds a pop-over where the user types a symbol and hands it to an IWatchListEvent callback.
 * Each call to getAddSymbolPanel creates a new WebPopOver and stores it in popOver so the button
 * listeners can dispose it. It then fills a 4x2 grid and returns the pop-over without showing it.
 * Add passes the symbol field's text to addSymbol and then closes; Cancel closes without calling
 * back.
 */
package com.evvetia.tradehawk.watchlist;

import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class AddSymbolPanel {
	WebPopOver popOver = null;
	IWatchListEvent watchListEvent;
	
	public AddSymbolPanel(IWatchListEvent watchListEvent){
		this.watchListEvent=watchListEvent;
	}
	
	public WebPopOver getAddSymbolPanel(Window parent){
		// The listeners read this field when clicked, not when created, so they act on whichever
		// pop-over was built last.
		popOver = new WebPopOver(parent);
        popOver.setPadding ( 15 );
        
        // GridLayout fills row by row, so the add order gives: Symbol label and field, Symbol Id
        // label and field, two spacers, then Cancel and Add.
        WebPanel container = new WebPanel(StyleId.panelTransparent, new GridLayout(4, 2, 1, 4));
        
        WebLabel label = new WebLabel(DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("Symbol"), SwingConstants.CENTER);
        container.add(label);
        
        final WebTextField symbol = new WebTextField();
        container.add(symbol);
        
        WebLabel ttLabel = new WebLabel(DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("Symbol Id"), SwingConstants.CENTER);
        container.add(ttLabel);
        
        final WebTextField symbolId = new WebTextField();
        container.add(symbolId);
        
        
        WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
        WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
        
        container.add(spc1);
        container.add(spc2);
        
        WebButton cancel= new WebButton(DefaultStyles.cancelbutton, "Cancel");
        cancel.addActionListener(new ActionListener() {
		
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		popOver.dispose();
        	}
		});
        
        container.add(cancel);
        
        
        WebButton ok= new WebButton(DefaultStyles.acceptbutton, "Add Symbol");
        ok.addActionListener(new ActionListener() {
		
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		
        		// The text goes to the callback as typed, including an empty string, and the
        		// pop-over closes only after addSymbol returns.
        		watchListEvent.addSymbol(symbol.getText());
        		popOver.dispose();
        	}
		});
        container.add(ok);
        
        popOver.add(container);
        
		return popOver;
		
	}
	
}
