/*
 * Builds a popover form with a symbol field and a trade-date field, and reports the user's choice
 * through the callback given to the constructor. Each getFilterPanel call creates a new popover
 * and stores it in popOver. The Cancel handler, the Apply handler and closeOldWindow all dispose
 * whatever popOver holds at that moment. Apply passes the typed text and the picked date, or the
 * current time when no date is picked, and then closes the popover.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.date.WebDateField;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OrderFilter
{
	/**
	 * Holds only the most recently built popover, so closeOldWindow can reach only that one and
	 * not any earlier one.
	 */
	WebPopOver popOver = null;
	IOrderFilterEvent orderFilterEvent;
	
	public OrderFilter(IOrderFilterEvent orderFilterEvent)
	{
		this.orderFilterEvent = orderFilterEvent;
	}
	
	public WebPopOver getFilterPanel(final Window parent)
	{
		popOver = new WebPopOver(parent);
		popOver.setPadding(15);
		
		// The grid fills four rows of two cells in add order: symbol label and field, date label
		// and field, two empty spacer panels, then Cancel and Apply.
		WebPanel container = new WebPanel(StyleId.panelTransparent, new GridLayout(4, 2, 1, 5));
		
		WebLabel label = ComponentFactory.getWebLabel("Symbol");
		container.add(label);

		final WebTextField symbol = new WebTextField();
		symbol.setInputPrompt("Symbol");
		container.add(symbol);
		
		WebLabel labelFrom = ComponentFactory.getWebLabel("Trade Date");
		container.add(labelFrom);
		
		final WebDateField dateField1 = new WebDateField();
		dateField1.setDateFormat(new SimpleDateFormat("MMM dd, yyyy"));
		container.add(dateField1);
		
		WebPanel spc1 = new WebPanel(StyleId.panelTransparent);
		WebPanel spc2 = new WebPanel(StyleId.panelTransparent);
		container.add(spc1);
		container.add(spc2);
		
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				OrderFilter.this.popOver.dispose();
			}});
		container.add(cancel);
		
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Apply");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// An empty text field gives an empty string rather than null, and an unset date
				// falls back to the time the button is pressed.
				OrderFilter.this.orderFilterEvent.onFilter(symbol.getText(), dateField1.getDate() == null ? Calendar.getInstance().getTime() : dateField1.getDate());
				OrderFilter.this.popOver.dispose();
			}});
		container.add(ok);
		
		popOver.add(container);

		return popOver;
	}
	
	/**
	 * Does nothing before the first getFilterPanel call, because popOver starts as null.
	 */
	public void closeOldWindow()
	{
		if (popOver != null)
		{
			popOver.dispose();
		}
	}

}
