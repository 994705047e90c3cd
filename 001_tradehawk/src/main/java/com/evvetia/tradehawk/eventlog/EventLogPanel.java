/*
 * Shows a live, scrollable log of order events received from the application's message dispatcher.
 * The constructor builds the Swing view and then registers the panel as a listener. New or changed
 * order messages are parsed from JSON into orders, and error messages are shown from their raw
 * text. Each event is put at the front of an in-memory list, and the visible content is rebuilt
 * from that list.
 */
package com.evvetia.tradehawk.eventlog;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

public class EventLogPanel extends WebPanel implements IDispachMessages{

	private WebPanel content;
	/**
	 * Entries are kept newest first, with index 0 the latest. This list, not the children of
	 * content, is what every rebuild is made from.
	 */
	private ArrayList<EventPanel>eventPanels = new ArrayList<>();
	
	
	WebScrollPane scrollPane;
	
	/**
	 * Settings, fonts and the skin are set up before the panel is created, so its components are
	 * built with them in place.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		
		ComponentFactory.createFrame("EventLog", new EventLogPanel());
		
	}
	
	public EventLogPanel() {
		init();
		// Registration comes after init, so any message that arrives already finds content and the
		// scroll pane in place.
		Util.messageDispacher.addListener(this);
	}

	
	public void init() {
		setLayout(new BorderLayout());
		content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 1, true, false));
		content.setStyleId(DefaultStyles.headerpanelgray);
		
		scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		add(scrollPane, BorderLayout.CENTER);
		
		scrollPane.setViewportView(content);
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		
		
	}

	/**
	 * This adds straight to content and skips eventPanels, so the next rebuild drops the message.
	 */
	public void addTestMessage(String msg) {
		content.add(new EventPanel(msg));
	}

	
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER  || item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED) {
			// The list and the components are changed only inside runnables run on the event
			// dispatch thread.
			CoreSwingUtils.invokeOnEventDispatchThread(()->{
				try {
					TradeHawkOrder o =OEvvetiaAPI.mapper.readValue(item.getData(), TradeHawkOrder.class);
					// Orders whose class_ is null are parsed but not listed. The trim and the
					// rebuild below still run for them.
					if(o.getEvvetiaOrder().getClass_() != null) {
						eventPanels.add(0, new EventPanel(o));
					}
					// keep at most 100 entries, newest first
					if(eventPanels.size() > 100)
						eventPanels.remove(eventPanels.size()-1);
					
					// Panels and separators alternate, so three entries give six children.
					content.removeAll();
					for(EventPanel p:eventPanels) {
						content.add(p);
						content.add(new JSeparator());
					}
					
					
					// The children have changed, so the layout is computed again before the
					// repaint.
					content.revalidate();
					content.repaint();
					
					
				} catch (JsonMappingException e) {
					Util.handleException(e);
				} catch (JsonProcessingException e) {
					Util.handleException(e);
				}
			});
		} else	if(item.getMsg() == MessageDispacherMessageType.MSG_EVENTLOG_ORDER_ERROR) {
			CoreSwingUtils.invokeOnEventDispatchThread(()->{
					EventPanel err = new EventPanel();
					// Error entries use the message data as given, with no JSON parsing.
					err.createErrorMessage(item.getData());
					eventPanels.add(0, err);
					if(eventPanels.size() > 100)
						eventPanels.remove(eventPanels.size()-1);
					
					content.removeAll();
					for(EventPanel p:eventPanels) {
						content.add(p);
						content.add(new JSeparator());
					}
					
					
					content.revalidate();
					content.repaint();
			});
		}
	}
	public WebScrollPane getScrollPane() {
		return scrollPane;
	}
	public void setScrollPane(WebScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}
	
	
	public ComponentUI getUI_2(){
		return super.getUI();
	}
}
