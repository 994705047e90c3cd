/*
 * A plain message receiver whose onNewMessage ignores every item it is handed, and which keeps no
 * state.
 */
package com.evvetia.tradehawk.login;

import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;

public class THLogin  implements IDispachMessages
{

	public void onNewMessage(MessageDispacherQueueItem item) 
	{
		
	}
}
