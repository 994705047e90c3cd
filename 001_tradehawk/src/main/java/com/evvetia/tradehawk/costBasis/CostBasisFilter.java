/*
 * Builds a pop-over filter panel for closed cost-basis positions and reports the chosen
 * underlying, option contract and date range back to an ICostBasis. getFilterPanel stores the
 * position list in data and then fills the underlying and option combo boxes from it through
 * loadUnderlying and loadOptions, so both loaders need data set first. Picking an underlying
 * reloads the option list for that symbol. Apply sends the selections to onFilter and closes the
 * pop-over, and closeOldWindow disposes whichever pop-over was built last.
 */
package com.evvetia.tradehawk.costBasis;

import com.alee.extended.date.WebDateField;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;
import com.evvetia.tradehawk.util.Util;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CostBasisFilter {
	/**
	 * Position list set by getFilterPanel and read by both loaders.
	 */
	List<ClosedPosition> data;
	ICostBasis costBasis;
	
	/**
	 * Combo item that pairs the raw option symbol (key) with its display text; toString returns
	 * the display text, so the combo shows the contract name while Apply reads key.
	 */
	private class OptionSymbol {
		private String key, value;
		
		public OptionSymbol(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
	}
	/**
	 * Most recently built pop-over, kept so Cancel, Apply and closeOldWindow can dispose it.
	 */
	WebPopOver popOver = null;
	public CostBasisFilter(ICostBasis parent) {
		costBasis = parent;
	}
	
	/**
	 * Symbols shorter than 7 characters count as underlyings. The TreeMap drops duplicates and
	 * sorts them, and "<ALL>" is always added first.
	 */
	public void loadUnderlying(WebComboBox underlying) {
		Map<String, String> tmp = new TreeMap<String, String>();
		for(ClosedPosition p: data) {
			if(p.getSymbol().length() < 7) {
				tmp.put(p.getSymbol(), p.getSymbol());
			}
		}
		
		underlying.removeAllItems();
		underlying.addItem("<ALL>");
		for(Map.Entry<String,String> entry: tmp.entrySet()) {
			underlying.addItem(entry.getValue());
		}
	}

	/**
	 * Only symbols longer than 7 characters count as options, so a symbol of exactly 7 characters
	 * appears in neither list. For a specific underlying, a symbol matches only if it starts with
	 * it and the next character is not a letter: "AMZN" keeps "AMZN160115C00380000" (next char
	 * '1'), but "AMZ" drops it (next char 'N').
	 */
	public void loadOptions(WebComboBox options, String symbol) {
		Map<String, String> tmp = new TreeMap<String, String>();
		for(ClosedPosition p: data) {
			if(p.getSymbol().length() > 7) {
				if(symbol.equalsIgnoreCase("<ALL>")) {
					tmp.put(p.getSymbol(), p.getSymbol());
				} else if(p.getSymbol().startsWith(symbol) && !Character.isLetter(p.getSymbol().charAt(symbol.length()))) {
					tmp.put(p.getSymbol(), p.getSymbol());
				}
			}
		}
		
		options.removeAllItems();
		options.addItem(new OptionSymbol("<ALL>", "<ALL>"));
		for(Map.Entry<String,String> entry: tmp.entrySet()) {
			// The key keeps the raw symbol for filtering, and the value is the name
			// Util.getContractName gives for display.
			options.addItem(new OptionSymbol(entry.getValue(), Util.getContractName(entry.getValue())));
		}
	}
	
	public WebPopOver getFilterPanel(final Window parent, List<ClosedPosition> list) {
		data = list;
		
        popOver = new WebPopOver ( parent );
        popOver.setPadding ( 15 );

        // Six rows of label/field pairs. The two spacer panels fill the fifth row so Cancel and
        // Apply land on the sixth.
        final WebPanel container = new WebPanel ( StyleId.panelTransparent, new GridLayout ( 6, 2, 1, 5 ) );
        
        final WebLabel label = new WebLabel (DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("Underlying"), WebLabel.CENTER );
        container.add ( label );
		final WebComboBox underlying = new WebComboBox(  );	
		container.add ( underlying );
		loadUnderlying(underlying);
		
        final WebLabel labelOption = new WebLabel (DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("Option"), WebLabel.CENTER );
        container.add ( labelOption );
		final WebComboBox option  = new WebComboBox(  );
		loadOptions(option, "<ALL>");
		container.add ( option );

		// Attached after both combos are filled, so their initial loads do not trigger a reload.
		underlying.addActionListener (new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadOptions(option,  (String) underlying.getSelectedItem());
			}
		});
		
        final WebLabel labelFrom = new WebLabel (DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("From Date"), WebLabel.CENTER );
        container.add ( labelFrom );
		final WebDateField dateField1 = new WebDateField ();
		dateField1.setDateFormat ( new SimpleDateFormat ( "MMM dd, yyyy" ) );
		container.add ( dateField1 );
		
        final WebLabel labelTo = new WebLabel (DefaultStyles.filtertitle.at(popOver), Util.languageUtil.getString("To Date"), WebLabel.CENTER );
        container.add ( labelTo );
		final WebDateField dateField2 = new WebDateField ();
		dateField2.setDateFormat ( new SimpleDateFormat ( "MMM dd, yyyy" ) );
		container.add ( dateField2 );
		
		final WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
		final WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		container.add ( spc1 );
		container.add ( spc2 );
		
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();				
			}
		});
		container.add(cancel);

		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Apply");
		ok.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the selected option's raw key, not its display name, together with both
				// dates as the fields hold them.
				costBasis.onFilter((String) underlying.getSelectedItem(), ((OptionSymbol)option.getSelectedItem()).key, dateField1.getDate(), dateField2.getDate());
				popOver.dispose();				
			}
		});
		container.add(ok);
        
        popOver.add ( container );
        return popOver;
    }

	public void closeOldWindow() {
		if(popOver != null) {
			popOver.dispose();
		}
	}
}
