/*
 * Radio-button menu item that handles a mouse release inside its bounds by clicking and re-arming
 * itself, without passing that release to the default menu handling.
 */
package com.evvetia.tradehawk.orderpanel;

import java.awt.event.MouseEvent;

import javax.swing.JRadioButtonMenuItem;

/**
 * 
 * Override existing mouse event
 */
public class TimeDurationTypeMenuItem extends JRadioButtonMenuItem{

	private static final long serialVersionUID = 1L;
	
	public TimeDurationTypeMenuItem(String string) {
		super(string);
	}

	@Override
	protected void processMouseEvent(MouseEvent evt) {
		
		// Every other event, including a release outside the item, still goes to the superclass.
		if (evt.getID() == MouseEvent.MOUSE_RELEASED && contains(evt.getPoint())) {
	        doClick();
	        setArmed(true);
	    } else {
	        super.processMouseEvent(evt);
	    }
		
	}
	
	
}
