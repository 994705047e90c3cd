/*
 * Check-box menu item that handles a mouse release inside its own bounds itself, by calling
 * doClick and then arming the item again, instead of passing the event to the standard handler.
 */
package com.evvetia.tradehawk.orderpanel;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class OrderMenuItem extends JCheckBoxMenuItem
{

	private static final long serialVersionUID = 1L;

	public OrderMenuItem()
	{
		super();
	}

	public OrderMenuItem(Icon icon)
	{
		super(icon);
	}

	public OrderMenuItem(String text)
	{
		super(text);
	}

	public OrderMenuItem(Action a)
	{
		super(a);
	}

	public OrderMenuItem(String text, Icon icon)
	{
		super(text, icon);
	}

	public OrderMenuItem(String text, boolean b)
	{
		super(text, b);
	}

	public OrderMenuItem(String text, Icon icon, boolean b)
	{
		super(text, icon, b);
	}

	@Override
	protected void processMouseEvent(MouseEvent evt)
	{
		// A release outside the item, and every other mouse event, falls through to the normal
		// JCheckBoxMenuItem handling.
		if (evt.getID() == MouseEvent.MOUSE_RELEASED && contains(evt.getPoint()))
		{
			doClick();
			setArmed(true);
		}
		else
		{
			super.processMouseEvent(evt);
		}
	}

}
