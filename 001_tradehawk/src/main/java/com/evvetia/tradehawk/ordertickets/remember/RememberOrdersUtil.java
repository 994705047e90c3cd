/*
 * Keeps the remembered orders in one static list shared by every history panel and table, and
 * opens the history panel in a pop-over. getOrders hands out the live list, so the panel's Clear
 * and the table's delete change it directly. loadData replaces the list with the copy saved in the
 * trader's settings, which the panel's Save writes under the same ORDERHISTORY key.
 */
package com.evvetia.tradehawk.ordertickets.remember;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Box;

public class RememberOrdersUtil {
	private static ArrayList<RememberOrderRecord> orders = new ArrayList<RememberOrderRecord>();	
	public static synchronized void addOrder(RememberOrderRecord order) {
		orders.add(order);
	}
	/**
	 * Returns the list itself rather than a copy, so changes made by any caller are seen
	 * everywhere.
	 */
	public static synchronized ArrayList<RememberOrderRecord> getOrders() {
		return orders;
	}
	public static synchronized void setOrders(ArrayList<RememberOrderRecord> orders) {
		RememberOrdersUtil.orders = orders;
	}
	public static void loadData() {
		try {
			GenericSettingsModel data = THAPI.getGenericSettingsForTraderId( Util.userSettings.getBrokerInfo().getTraderId(), "ORDERHISTORY");
			if (data!=null) {
				 // Reads with the same Expose-only Gson setup that the panel's Save writes with;
				 // the TypeToken keeps RememberOrderRecord as the element type of the generic
				 // list.
				 Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				 TypeToken<ArrayList<RememberOrderRecord>> list = new TypeToken<ArrayList<RememberOrderRecord>>(){};	 			 
				 // If anything above throws, this assignment is skipped, so the previous list
				 // stays and the stack trace is printed.
				 orders = gson.fromJson(data.getSetting(),list.getType());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static void showPopUp(final Component owner,final Component invoker,final HorizontalOptionTicket ticket) {
		// The pop-over and the panel are built on the Swing event dispatch thread, whatever thread
		// calls this method.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
        {
            public void run ()
            {
                final WebPopOver popOver = new WebPopOver ( owner);
				WebPanel pp = new RememberOrderPanel(popOver,ticket);				
				WebPanel content = ComponentFactory.getWebPanel();
				content.setLayout(new BorderLayout());
				content.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				content.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				content.add(pp, BorderLayout.CENTER);
				popOver.add (content );
				// The pop-over stays open when focus leaves it; the pop-over is also passed to the
				// panel as its parent, so the panel's cancel button disposes it.
				popOver.setCloseOnFocusLoss(false);
				popOver.setPadding ( 1 );
				popOver.setWindowOpaque ( true );
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				// Opens the pop-over above the invoking component.
				popOver.show (invoker,PopOverDirection.up);

            }
        } );
	}
}
