/*
 * A frame that implements the dispatcher listener interface with an empty handler, so every
 * message it receives is ignored.
 */
package com.evvetia.tradehawk.login.launchmenu;

import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;

import javax.swing.JFrame;

public class EvvetiaLiveLogin extends JFrame implements IDispachMessages {

	
	public void onNewMessage(MessageDispacherQueueItem item) {

	}

}
