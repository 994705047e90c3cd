/*
 * Shows the charts of the current account's advanced orders as a grid inside a scroll pane. The
 * grid is rebuilt whenever the message dispatcher reports an advanced-order update or an account
 * change. The constructor schedules init on the Swing event thread, and init builds the container
 * and registers the panel as a listener. Each rebuild also runs on the event thread: it clears the
 * container and lays out one fixed-size cell per order.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.advanceorders.AdvancedOrdersUtil;
import com.evvetia.tradehawk.advanceorders.IAdvancedOrder;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * 
 * Main container for trailer orders
 *
 */
public class TrailerPanel extends WebPanel implements IDispachMessages{

	private String key = UUID.randomUUID().toString();

	private static final long serialVersionUID = 1L;

	/** UI components container */
	private WebPanel container;

	public TrailerPanel() {
		
		// Building is handed to the event thread, so container exists only after init has run
		// there.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			
			@Override
			public void run() {
				init();
				
			}
		});
		
	}
	
	/**
	 * Builds up UI container
	 */
	private void init(){
		
		setLayout(new VerticalFlowLayout(true, true));
		
		container = ComponentFactory.getWebPanel();
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		// The container sits on the west side of a BorderLayout panel, so it keeps its preferred
		// width inside the scroll pane.
		p.add(container, BorderLayout.WEST);
		WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, p);
		add(pane);
		
		// Registration comes after container is assigned, so the listener is not live before there
		// is a container to rebuild.
		Util.messageDispacher.addListener(this);
	}
	
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {

		// Any other message type is ignored.
		if(item.getMsg() == MessageDispacherMessageType.MSG_UPDATE_ADVANCED_ORDERS 
				|| item.getMsg()== MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT){
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				
				@Override
				public void run() {
						container.removeAll();
						container.setLayout(new GridBagLayout());
						
						GridBagConstraints c = new GridBagConstraints();
						
						int counter = 0;
						
						//add components
						c.anchor = GridBagConstraints.NORTHWEST;
						c.gridx = 0;
						c.gridy = 0;
						
						// Orders come from the account in the user's broker settings. A null list
						// returns after removeAll, which leaves the container empty and skips the
						// revalidate below.
						ArrayList<IAdvancedOrder> data = AdvancedOrdersUtil.getOrdersArray(Util.userSettings.getBrokerInfo().getAccount());
						if(data == null){
							return;
						}
						for(IAdvancedOrder o : data){
							WebPanel tmp = ComponentFactory.getWebPanel();
							tmp.setLayout(new BorderLayout());

							// Each chart cell asks for 340 by 280 pixels and has a vertical
							// separator on its west edge.
							tmp.setPreferredHeight(280);
							tmp.setPreferredWidth(340);

							tmp.add(o.getChartPanel(), BorderLayout.CENTER);
							tmp.add(Box.createHorizontalStrut(0), BorderLayout.EAST);
							tmp.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.WEST);
							tmp.add(Box.createVerticalStrut(0), BorderLayout.NORTH);
							tmp.add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
							
							container.add(tmp, c);
							
							// counter % 4 wraps the grid: after the fourth chart, gridy becomes 1
							// and gridx 0, so the fifth chart starts the second row.
							counter++;
							c.gridx++;

							// four charts per row
							if(counter % 4 == 0){
								c.gridy++;
								c.gridx = 0;
							}
						}
						
						// revalidate makes the container lay out the newly added cells.
						container.revalidate();
				}
			});
			
		}
	}
	
	/**
	 * Returns the UI delegate from the WebPanel superclass under a separate name.
	 */
	public ComponentUI getUI_2(){
		return super.getUI();
	}
}
