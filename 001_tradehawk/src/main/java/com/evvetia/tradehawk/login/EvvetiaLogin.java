/*
 * A JFrame that implements the message-receiver interface; its onNewMessage ignores every item it
 * is handed.
 */
package com.evvetia.tradehawk.login;

import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;

import javax.swing.JFrame;

public class EvvetiaLogin extends JFrame implements IDispachMessages
{
    
	public void onNewMessage(MessageDispacherQueueItem item) 
	{
		
	}

}
