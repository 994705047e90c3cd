/*
 * A WebPanel that accepts dispatched messages but ignores each item.
 */
package com.evvetia.tradehawk.login;

import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;

import javax.swing.plaf.ComponentUI;

public class TradeHawkLogin  extends 	WebPanel  implements IDispachMessages
{

	public void onNewMessage(MessageDispacherQueueItem item) 
	{
		
	}
    /**
     * Exposes the panel's current UI delegate through a public accessor that calls the inherited
     * getUI.
     */
    public ComponentUI getUI_2 ()
    {
        return super.getUI ();
    }

}
