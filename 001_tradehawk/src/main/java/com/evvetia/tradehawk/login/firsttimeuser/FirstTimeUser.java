/*
 * An empty panel that takes dispatcher messages and ignores each one; getUI_2 returns the UI
 * delegate from the superclass getUI.
 */
package com.evvetia.tradehawk.login.firsttimeuser;

import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;

import javax.swing.plaf.ComponentUI;

public class FirstTimeUser extends WebPanel implements IDispachMessages {

	public void onNewMessage(MessageDispacherQueueItem item) {

	}

	
  public ComponentUI getUI_2() {
        return super.getUI();
    }
}
