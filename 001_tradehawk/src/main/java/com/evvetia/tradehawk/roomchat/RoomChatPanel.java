/*
 * Builds a Swing room-chat view that lists text messages and shared simple or spread orders for
 * one day, and lets permitted users post text. Messages live in the messages list with the newest
 * at index 0. Every change to that list is followed by createChatContent, which discards and
 * rebuilds every row; the changes come from the initial background load, a date pick, or a live
 * message arriving through onRoomChatMessage. Each order row's Trade button stores its list index,
 * so those buttons stay correct only because the whole view is rebuilt whenever the list shifts.
 * Posting serializes a RoomChatMessage to JSON and sends it to the room exchange without adding it
 * to the list.
 */
package com.evvetia.tradehawk.roomchat;

import com.alee.extended.date.DateListener;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.responseObjects.RoomChatMessageResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import javax.swing.plaf.ComponentUI;

/**
 * Panel showing the room chat: text messages and shared simple or spread orders
 * for a selected date, with live updates received from the room chat exchange.
 */
public class RoomChatPanel extends WebPanel implements IRoomChat {

	/**
	 * Gates only the desktop popup for live messages; it starts checked, and loaded history never
	 * triggers popups.
	 */
	private WebCheckBox notifications;
	private WebScrollPane pane;
	private WebPanel chatContent;
	/**
	 * Newest first, because both history loading and live arrival insert at index 0. Row i of
	 * chatContent and the Trade button carrying index i refer to the same element until the next
	 * rebuild.
	 */
	private ArrayList<RoomChatMessage> messages = new ArrayList<RoomChatMessage>();
	
	/**
	 * Standalone launcher for the panel. Settings and the dispatcher start first, and the look and
	 * feel is installed before the panel exists, because Swing components take their UI delegates
	 * when they are created.
	 */
	public static void main(String[] args) {
			Util.userSettings.loadSettings();
			Util.messageDispacher.start();

			WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
			WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
			WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
			WebLookAndFeel.install(DefaultSkin.class);
			ComponentFactory.setLightTheme();
			
			
			RoomChatPanel roomChat = new RoomChatPanel();
			ComponentFactory.createFrame("RoomChat", roomChat);
	}
	
	/**
	 * Create the panel, subscribe to the room chat exchange and load today's messages.
	 */
	public RoomChatPanel(){
		// Builds the header, list and optional footer first, so chatContent exists before any
		// message can be rendered.
		init();
		try {
			RabbitReceiver receiver = new RabbitReceiver();
			receiver.setParent(this);
			receiver.initialize(Util.roomChatExchange);
			// The TRADEHAWK broadcast (desktop notifications), unless it is already the room above.
			if (!"TRADEHAWK".equalsIgnoreCase(Util.roomChatExchange)) new RabbitReceiver().initialize("TRADEHAWK");
		} catch (Exception e) {
			// A failed subscription is only reported; construction goes on and today's history is
			// still requested below.
			Util.handleException(e);
		}
		
		
		// Fetches today's history off the event thread; done() then runs on the event thread,
		// where the list and the panel are changed.
		class Worker extends SwingWorker<RoomChatMessageResponse[], Void> {
			@Override
			public RoomChatMessageResponse[] doInBackground() {
				// Named so this worker can be picked out in thread dumps.
				Thread.currentThread().setName("RoomChat get data for date");
				return THAPI.getRoomChatMessagesForDateAndExchange(Util.roomChatExchange, new Date());
			}

			@Override
			protected void done() {
				try { 
					// get() rethrows any failure from doInBackground wrapped in an
					// ExecutionException, which lands in the catch below.
					RoomChatMessageResponse[] resp = get();
					// A null or empty reply empties the list and redraws an empty view.
					if (resp == null || resp.length == 0) {
						messages.clear();
						createChatContent();
						return;
					}
					Gson gson = new Gson();
					// Each entry carries the chat message as a JSON string. Inserting at index 0
					// reverses server order: a reply [A, B, C] yields [C, B, A], with C on top.
					// Entries are prepended to whatever the list already holds, such as live
					// messages that arrived during the fetch.
					for (Object response : resp) {
						String messageJson = ((RoomChatMessageResponse)response).getMessage();
						RoomChatMessage msg = gson.fromJson(messageJson, RoomChatMessage.class);
						messages.add(0, msg);
					}
					createChatContent();
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}
		new Worker().execute();
		
		
	}




	/**
	 * The header goes north, the scrolling message list in the center, and the post footer south.
	 */
	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		this.add(createHeader(), BorderLayout.NORTH);
		this.add(createCenter(), BorderLayout.CENTER);
		// Posting, as on the stock ticket, only with the trader's room-chat rights.
		if (Util.canPost) this.add(createFooter(), BorderLayout.SOUTH);
	}

	/**
	 * Posting row: a text field and a Post button that both call sendMessage, so pressing Enter in
	 * the field and clicking the button do the same thing.
	 */
	private WebPanel createFooter() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(5, true));
		final WebTextField text = new WebTextField();
		text.setInputPrompt("Message to room.");
		WebButton b = new WebButton("Post");
		
		
		b.setStyleId(DefaultStyles.acceptbutton);
		b.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				sendMessage(text.getText());
				// Whatever the field holds, an empty string included, is sent, and then the field
				// is cleared.
				text.setText("");
			}
		});
		
		text.setStyleId(DefaultStyles.acceptbutton);
		text.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				sendMessage(text.getText());
				text.setText("");
			}
		});
		
		p.add(b, text);
		
		// Struts and a separator set the footer apart from the message list above.
		content.add(Box.createVerticalStrut(5), new JSeparator(), Box.createVerticalStrut(5), p, Box.createVerticalStrut(5));
		
		
		return content;
	}
	
	

	/**
	 * Builds a text message (type 102, the code messagePanel renders as plain text), stamps it
	 * with the broker's full name and a 24-hour HH:mm:ss time, and publishes its JSON to the room
	 * exchange. Nothing is added to messages here, so the view changes only when loading or
	 * onRoomChatMessage adds to the list.
	 */
	private void sendMessage(String msg) {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
		
		RoomChatMessage message = new RoomChatMessage();
		message.ID = "102"; //simple text message type
		message.NAME = Util.userSettings.getBrokerInfo().getFirstName() + " " + Util.userSettings.getBrokerInfo().getLastName();
		
		message.WHEN = f.format(new Date());
		message.MESSAGE = msg;
		Gson gson = new Gson();
		Util.rabbitSender.sendMessage(gson.toJson(message), Util.roomChatExchange);
	}

	/**
	 * chatContent is kept in a field because createChatContent empties and refills it; the scroll
	 * pane wraps it so long histories scroll.
	 */
	private WebPanel createCenter() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		
		chatContent = ComponentFactory.getWebPanel();
		chatContent.setLayout(new VerticalFlowLayout());
		
		pane = new WebScrollPane();
		pane.setStyleId(DefaultStyles.th_scrollpane);
		p.add(pane, BorderLayout.CENTER);
		pane.setViewportView(chatContent);
		return p;
	}

	/**
	 * Title, a date picker that reloads the list for the chosen day, and the notifications
	 * checkbox.
	 */
	private WebPanel createHeader() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		
		p.add(Box.createVerticalStrut(10));
		p.add(ComponentFactory.getTHLabel("Room Chat"));
		p.add(Box.createVerticalStrut(5));

		WebPanel menuPanel = ComponentFactory.getWebPanel();
		menuPanel.setLayout(new HorizontalFlowLayout());
		menuPanel.add(ComponentFactory.getSimpleLabel("Date"));
		menuPanel.add(Box.createHorizontalStrut(5));
		final WebDateField cal = new WebDateField();
		cal.setDate(new Date());
		// Shown as month-day-year; it starts at today, matching the day the constructor loads.
		cal.setDateFormat(new SimpleDateFormat("MM-dd-yyyy"));
		cal.addDateListener(new DateListener() {


			@Override
			public void dateChanged(Date date) {
				// Fetches synchronously inside the listener, then replaces the whole list for that
				// day, unlike the startup load, which prepends. The same index-0 insertion keeps
				// the newest entry on top.
				RoomChatMessageResponse[] resp = THAPI.getRoomChatMessagesForDateAndExchange(Util.roomChatExchange, cal.getDate());
				messages.clear();
				if (resp == null || resp.length == 0) {
					
					createChatContent();
					return;
				}
				Gson gson = new Gson();
				for (Object response : resp) {
					String messageJson = ((RoomChatMessageResponse)response).getMessage();
					RoomChatMessage msg = gson.fromJson(messageJson, RoomChatMessage.class);
					messages.add(0, msg);
				}
				createChatContent();
			}});
		menuPanel.add(cal);
		menuPanel.add(Box.createHorizontalStrut(5));
		notifications = new WebCheckBox("Desktop notifications", true);
		menuPanel.add(notifications);
		
		p.add(menuPanel);
		
		p.add(Box.createVerticalStrut(5));
		p.add(new JSeparator());
		return p;
	}

	/**
	 * Picks the row renderer from the type code: 102 is text, 100 a simple order, 101 a spread
	 * order. Any other code yields an empty panel, and msg.ID must be non-null. The index i is
	 * passed to order rows for their Trade button.
	 */
	private WebPanel messagePanel(RoomChatMessage msg, int i) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		if (msg.ID.equalsIgnoreCase("102")) {
			//simple text message
			p.add(createSimpleTextPanel(msg), BorderLayout.CENTER);
		}
		else if (msg.ID.equalsIgnoreCase("100")) {
			//simple order message
			p.add(createSimpleOrderPanel(msg, i), BorderLayout.CENTER);
		} else if (msg.ID.equalsIgnoreCase("101")) {
			//spread order message
			p.add(createSpreadOrderPanel(msg, i), BorderLayout.CENTER);
		}
		return p;
	}

	/**
	 * Order row: sender name, then the time with Trade and Copy buttons, then one line reading
	 * action, LS, size, contract name, "at", price.
	 */
	private WebPanel createSimpleOrderPanel(RoomChatMessage msg, int i) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		
		SimpleDateFormat f = new SimpleDateFormat("hh:mm:ss");
		
		p.add(ComponentFactory.getTHLabel(msg.NAME));
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/ticket-Icon2.png"));
		WebButton tradeBtn = new WebButton(DefaultStyles.header_panelbutton, "Trade");
		tradeBtn.setIcon(icon);
		// The action command carries the row's list index as text, e.g. "3"; the click parses it
		// back and serializes messages.get(3). This holds because every list change rebuilds all
		// rows with fresh indices.
		tradeBtn.setActionCommand(String.valueOf(i));
		tradeBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.mixPanelInterface.addEvent("RoomChatTicketClick");
				Gson gson = new Gson();
				// The whole message goes to the dispatcher as JSON under the simple-order type.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ROOMCHAT_SEND_SIMPLEORDER, gson.toJson(messages.get(Integer.valueOf(e.getActionCommand()))));
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton copyBtn = new WebButton(DefaultStyles.header_panelbutton, "Copy");
		copyBtn.setIcon(icon);
		// The clipboard text is fixed at build time from msg.toString() and stored as the action
		// command.
		copyBtn.setActionCommand(msg.toString());
		copyBtn.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				 try {
					 // A failure is printed and shown as a notification that stays visible for
					 // 5000 ms.
					 Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(e.getActionCommand()), null);
	              } catch (Exception ex) {
	                   ex.printStackTrace();
	            	  WebNotification i = NotificationManager.showNotification("Operation failed!");
	            	  i.setDisplayTime(5000);
	            	  i.setAnimate(true);
	            	  i.setFadeStepSize(0.01f);
				
	              }
			}
		});
		
		WebPanel tp = ComponentFactory.getWebPanel();
		tp.setLayout(new HorizontalFlowLayout());
		tp.add(ComponentFactory.getValueLabel(msg.WHEN), Box.createHorizontalStrut(20), tradeBtn, copyBtn);
		p.add(tp);
		
		
		WebPanel op = ComponentFactory.getWebPanel();
		op.setLayout(new HorizontalFlowLayout());
		WebLabel action = new WebLabel(msg.ACTION);
		// Case-sensitive test: an ACTION containing "Buy" is styled positive, and anything else,
		// "buy" included, negative. ACTION must be non-null.
		if (msg.ACTION.contains("Buy")) {
			action.setStyleId(DefaultStyles.positivedata);
		} else {
			action.setStyleId(DefaultStyles.negativedata);
		}
		op.add(action);
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getValueLabel(msg.LS));
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getValueLabel(msg.SIZE));
		op.add(Box.createHorizontalStrut(5));
		// SYMBOLS is shown through Util.getContractName rather than raw.
		op.add(ComponentFactory.getTHLabel(Util.getContractName(msg.SYMBOLS)));
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getSimpleLabel("at"));
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getValueLabel(msg.PRICE));
		p.add(op);
		
		p.add(Box.createVerticalStrut(5));
		p.add(new JSeparator());
		p.add(Box.createVerticalStrut(5));
		return p;
	}
	
	/**
	 * Spread row: the same header and buttons as the simple order, but the Trade click goes to the
	 * dispatcher as a multi-order. The summary line shows side, quantity, spread and price,
	 * followed by up to four leg lines.
	 */
	private WebPanel createSpreadOrderPanel(RoomChatMessage msg, int i) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		
		SimpleDateFormat f = new SimpleDateFormat("hh:mm:ss");
		
		p.add(ComponentFactory.getTHLabel(msg.NAME));
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/ticket-Icon2.png"));
		WebButton tradeBtn = new WebButton(DefaultStyles.header_panelbutton, "Trade");
		tradeBtn.setIcon(icon);
		tradeBtn.setActionCommand(String.valueOf(i));
		tradeBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.mixPanelInterface.addEvent("RoomChatTicketClick");
				Gson gson = new Gson();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ROOMCHAT_SEND_MULTIORDER, gson.toJson(messages.get(Integer.valueOf(e.getActionCommand()))));
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton copyBtn = new WebButton(DefaultStyles.header_panelbutton, "Copy");
		copyBtn.setIcon(icon);
		copyBtn.setActionCommand(msg.toString());
		copyBtn.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				 try {
					 Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(e.getActionCommand()), null);
	              } catch (Exception ex) {
	                   ex.printStackTrace();
	            	  WebNotification i = NotificationManager.showNotification("Operation failed!");
	            	  i.setDisplayTime(5000);
	            	  i.setAnimate(true);
	            	  i.setFadeStepSize(0.01f);
				
	              }
			}
		});
		
		WebPanel tp = ComponentFactory.getWebPanel();
		tp.setLayout(new HorizontalFlowLayout());
		tp.add(ComponentFactory.getValueLabel(msg.WHEN), Box.createHorizontalStrut(20), tradeBtn, copyBtn);
		p.add(tp);
		
		
		WebPanel op = ComponentFactory.getWebPanel();
		op.setLayout(new HorizontalFlowLayout());
		WebLabel action = new WebLabel(msg.SIDE);
		// A SIDE containing "CREDIT" (case-sensitive) is styled positive, otherwise negative.
		if (msg.SIDE.contains("CREDIT")) {
			action.setStyleId(DefaultStyles.positivedata);
		} else {
			action.setStyleId(DefaultStyles.negativedata);
		}
		op.add(action);
		op.add(Box.createHorizontalStrut(5));
		
		op.add(ComponentFactory.getValueLabel(msg.QTY));
		op.add(Box.createHorizontalStrut(5));
		
		op.add(ComponentFactory.getTHLabel(msg.SPREAD));
		
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getSimpleLabel("at"));
		op.add(Box.createHorizontalStrut(5));
		op.add(ComponentFactory.getValueLabel(msg.PRICE));
		p.add(op);
		
		// A leg is drawn only when its size is non-null. Legs are checked independently, so a
		// missing leg 2 does not hide leg 3. Within a drawn leg, the action must be non-null and
		// is colored by the same "Buy" test as simple orders.
		if (msg.SIZE1 != null) {
			WebPanel op1 = ComponentFactory.getWebPanel();
			op1.setLayout(new HorizontalFlowLayout());
			WebLabel bs = new WebLabel(msg.ACTION1);
			if (msg.ACTION1.contains("Buy")) {
				bs.setStyleId(DefaultStyles.positivedata);
			} else {
				bs.setStyleId(DefaultStyles.negativedata);
			}
			op1.add(Box.createHorizontalStrut(5));
			op1.add(bs);
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.LS1));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.SIZE1));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getTHLabel(Util.getContractName(msg.SYMBOLS1)));
			p.add(op1);
		}
		
		if (msg.SIZE2 != null) {
			WebPanel op1 = ComponentFactory.getWebPanel();
			op1.setLayout(new HorizontalFlowLayout());
			WebLabel bs = new WebLabel(msg.ACTION2);
			if (msg.ACTION2.contains("Buy")) {
				bs.setStyleId(DefaultStyles.positivedata);
			} else {
				bs.setStyleId(DefaultStyles.negativedata);
			}
			op1.add(Box.createHorizontalStrut(5));
			op1.add(bs);
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.LS2));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.SIZE2));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getTHLabel(Util.getContractName(msg.SYMBOLS2)));
			p.add(op1);
		}
		
		if (msg.SIZE3 != null) {
			WebPanel op1 = ComponentFactory.getWebPanel();
			op1.setLayout(new HorizontalFlowLayout());
			WebLabel bs = new WebLabel(msg.ACTION3);
			if (msg.ACTION3.contains("Buy")) {
				bs.setStyleId(DefaultStyles.positivedata);
			} else {
				bs.setStyleId(DefaultStyles.negativedata);
			}
			op1.add(Box.createHorizontalStrut(5));
			op1.add(bs);
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.LS3));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.SIZE3));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getTHLabel(Util.getContractName(msg.SYMBOLS3)));
			p.add(op1);
		}
		
		if (msg.SIZE4 != null) {
			WebPanel op1 = ComponentFactory.getWebPanel();
			op1.setLayout(new HorizontalFlowLayout());
			WebLabel bs = new WebLabel(msg.ACTION4);
			if (msg.ACTION4.contains("Buy")) {
				bs.setStyleId(DefaultStyles.positivedata);
			} else {
				bs.setStyleId(DefaultStyles.negativedata);
			}
			op1.add(Box.createHorizontalStrut(5));
			op1.add(bs);
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.LS4));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getValueLabel(msg.SIZE4));
			op1.add(Box.createHorizontalStrut(5));
			op1.add(ComponentFactory.getTHLabel(Util.getContractName(msg.SYMBOLS4)));
			p.add(op1);
		}
		
		p.add(Box.createVerticalStrut(5));
		p.add(new JSeparator());
		p.add(Box.createVerticalStrut(5));
		return p;
	}

	/**
	 * Text row: sender, time, and the message in a borderless word-wrapping text area. The area
	 * sits inside a 50-pixel-high scroll pane, so long messages scroll within their row.
	 */
	private WebPanel createSimpleTextPanel(RoomChatMessage msg) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		
		SimpleDateFormat f = new SimpleDateFormat("hh:mm:ss");
		
		p.add(ComponentFactory.getTHLabel(msg.NAME));
		p.add(ComponentFactory.getValueLabel(msg.WHEN));
		
		// This local pane shadows the field of the same name and belongs to this row only.
		WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane);
		WebTextArea area = new WebTextArea();
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		area.setBorder(BorderFactory.createEmptyBorder());
		area.setStyleId(DefaultStyles.textareanoborder);
		pane.setViewportView(area);
		pane.setPreferredHeight(50);
		
		area.setText(msg.MESSAGE);
		p.add(pane);
		
		p.add(Box.createVerticalStrut(5));
		p.add(new JSeparator());
		p.add(Box.createVerticalStrut(10));
		return p;
	}
	
	
	/**
	 * Discards every row and rebuilds one per list element, passing the element's index so Trade
	 * buttons resolve to the right message. revalidate and repaint are needed because removing and
	 * adding children does not relayout or redraw by itself.
	 */
	private void createChatContent() {
		chatContent.removeAll();
		for (int i = 0; i < messages.size(); i++) {
			RoomChatMessage msg = messages.get(i);
			chatContent.add(messagePanel(msg, i));
		}
		chatContent.revalidate();
		chatContent.repaint();
	}

	@Override
	public void onRoomChatMessage(final String message) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

				@Override
				public void run() {
					try  {
						Gson gson = new Gson();
						RoomChatMessage msg = gson.fromJson(message, RoomChatMessage.class);
						// The popup depends on the checkbox; the message is added and shown either
						// way. A message that fails to parse is reported and not added.
						if (notifications.isSelected()) NotificationManager.showNotification("New RoomChat message from: " + msg.NAME);
						messages.add(0, msg);
						createChatContent();
					} catch (Exception e) {
						Util.handleException(e);
					}
					
				}
			});
		
	}
	
	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}


	
}
