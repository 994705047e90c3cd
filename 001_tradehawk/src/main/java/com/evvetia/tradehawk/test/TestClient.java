/*
 * Small Swing window for trying stock market data subscriptions. main builds the frame on the
 * event dispatch thread; the frame holds a text area for a symbol and a Go button. Each click
 * removes this window as subscriber and drops its previous subscription. It then registers again
 * under KEY, subscribes to the upper-cased text and stores the text for the next click. The
 * MarketDataEvents callbacks have empty bodies, so received data is not displayed.
 */
package com.evvetia.tradehawk.test;

import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class TestClient extends JFrame implements MarketDataEvents
{
	private JPanel jPanel1;
	private JButton jButton1;
	private JPanel jPanel4;
	private JTextArea jTextArea1;
	private JPanel jPanel3;
	private JPanel jPanel2;
	/**
	 * Identifies this window to the client when it is added or removed as a stock subscriber;
	 * getKey returns it.
	 */
	public String KEY = "TestClient";
	
	/**
	 * Text from the last click, empty before the first, so the next click can remove that
	 * subscription before adding a new one.
	 */
	String currentSubscription = "";
	
	public static void main(String[] args) 
	{
		// Swing components are created and shown on the event dispatch thread.
		CoreSwingUtils.invokeOnEventDispatchThread ( new Runnable() 
		{
            public void run() {
            	TestClient inst = new TestClient();
            	inst.setLocationRelativeTo(null);
            	inst.setVisible(true);
            }
        });
	}
	
	public TestClient() 
	{
		super();
		initGUI();
	}
	
	private void initGUI() 
	{
		try 
		{
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			jPanel1 = new JPanel();
			BorderLayout jPanel1Layout = new BorderLayout();
			jPanel1.setLayout(jPanel1Layout);
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				jPanel1.add(jPanel2, BorderLayout.CENTER);
				{
					jPanel4 = new JPanel();
					jPanel2.add(jPanel4, BorderLayout.NORTH);
					jPanel4.setPreferredSize(new Dimension(541, 37));
					{
						jButton1 = new JButton();
						jPanel4.add(jButton1);
						jButton1.setText("Go");
						jButton1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								jButton1ActionPerformed(evt);
							}
						});
					}
				}
				{
					jPanel3 = new JPanel();
					BorderLayout jPanel3Layout = new BorderLayout();
					jPanel3.setLayout(jPanel3Layout);
					// jPanel3 sits at the north of jPanel1 while jPanel2 fills the centre, so the
					// text area appears above the row holding the Go button.
					jPanel1.add(jPanel3, BorderLayout.NORTH);
					jPanel3.setPreferredSize(new Dimension(392, 82));
					{
						jTextArea1 = new JTextArea();
						jPanel3.add(jTextArea1, BorderLayout.CENTER);
						jTextArea1.setText("");
					}
				}
			}
			pack();
			// The fixed size set after pack replaces the packed size.
			this.setSize(549, 300);
		} 
		catch (Exception e) 
		{
			Util.handleException(e);
		}
	}
	
	private void jButton1ActionPerformed(ActionEvent evt) 
	{
		try 
		{
			// Remove everything to be sure
			Util.theClient.removeStockSubscriber(this, this.KEY);
			// Removing first clears the previous click's registration and subscription before the
			// new ones are added; on the first click the stored subscription is the empty string.
			Util.theClient.removeStockSubscription(this, currentSubscription);
			
			// Add new
			Util.theClient.addStockSubscriber(this, this.KEY);
			// Only text longer than one character is subscribed, so empty or one-letter input
			// leaves the window registered with no symbol.
			if (jTextArea1.getText() != null && jTextArea1.getText().toUpperCase().length() > 1) {
				Util.theClient.addStockSubscription(this, jTextArea1.getText().toUpperCase());
			}
			
			// Keep track
			currentSubscription = jTextArea1.getText();
		} catch (Exception e) {
			Util.handleException(e);
		}
	}
	
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) 
	{
	}
	
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) 
	{
	}
	
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) 
	{
	}
	
	@Override
	public String getKey() 
	{
		return this.KEY;
	}
}
