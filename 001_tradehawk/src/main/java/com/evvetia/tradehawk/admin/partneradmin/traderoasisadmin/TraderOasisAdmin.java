/*
 * Shows a partner's traders in a sorted admin table, with filter toggles, a live search box, CSV
 * export and a once-a-minute check for pending requests. Each load method fetches traders through
 * THAPI and turns every response into a TraderOasisUserAccessRec. It fills two shared lists:
 * original keeps the loaded set and data holds the rows handed to the model. search rebuilds data
 * from original, so a search always narrows the last load rather than the previous search. The
 * constructor must build the table before loading, because the load methods write into the model;
 * a background SwingWorker then polls for traders without access.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.responseObjects.TraderPartnerDetailResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableColumn;

/**
 * User management for partner users.
 * Controls what users can do and their access levels.
 */
public class TraderOasisAdmin extends WebPanel {

	private WebScrollPane        sp;
	/**
	 * Table model used by the table, the load methods, search and export; it is created in
	 * createTablePanel, so it is null until init has run.
	 */
	private AdminTableModel          model;
	private AdminTable               table;
	/**
	 * Rows to display. The load methods and search clear and refill this same list, sort it and
	 * pass it to model.setData after each refill.
	 */
	private ArrayList<TraderOasisUserAccessRec> data = new ArrayList<TraderOasisUserAccessRec>();
	/**
	 * Every row kept by the last load, after its filter, so search can restore or narrow the view
	 * without another fetch.
	 */
	private ArrayList<TraderOasisUserAccessRec> original = new ArrayList<TraderOasisUserAccessRec>();
	private WebTextField         searchField;
	private javax.swing.Timer timer;
	private WebLabel newRequests;
	/**
	 * Shows the size of data after each completed load; search does not change it.
	 */
	private WebLabel theCountLabel = ComponentFactory.getTHLabel("0");

	public static void main(String[] args) {

	}

	/**
	 * Order matters: init creates the model that loadData writes into, and the poller starts only
	 * after the first load has filled the table.
	 */
	public TraderOasisAdmin() {
		init();
		loadData();

		// Task that runs in the background to get new user requests
		class Worker extends SwingWorker<TraderPartnerDetailResponse[], TraderPartnerDetailResponse[]> {

			/**
			 * The loop has no exit, so this method never returns; each pass sleeps 60000 ms (one
			 * minute) and then publishes the traders that lack access.
			 */
			public TraderPartnerDetailResponse[] doInBackground() {
				Thread.currentThread().setName("Admin check for new users");
				for (;;) {
					try {

						// An interrupted sleep is handled and the loop goes straight on to the
						// fetch, so an interrupt brings the next poll early rather than stopping
						// the worker.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
					// Runs off the event thread; publish hands the array, which may be null, to
					// process on the event thread.
					publish(THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, false));
				}
			}

			protected void process(List<TraderPartnerDetailResponse[]> chunks) {
				try {
					// Several publishes can arrive as one batch; only the newest result matters,
					// so earlier chunks are ignored.
					TraderPartnerDetailResponse[] ttraders = chunks.get(chunks.size() - 1);
					// A failed fetch gives null and shows nothing.
					if (ttraders == null) {
						return;
					}
					if (ttraders.length > 0) {
						// Shown only when at least one request is waiting; the notice stays 5000
						// ms and fades with a step of 0.01.
						WebNotification i = NotificationManager.showNotification(ttraders.length + " New user requests are waiting");
						i.setDisplayTime(5000);
						i.setAnimate(true);
						i.setFadeStepSize(0.01f);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}

		// Each panel instance starts its own poller.
		new Worker().execute();
	}

	/**
	 * The table panel is built first, which creates the model that the header's load and search
	 * listeners use.
	 */
	private void init() {
		this.setLayout(new BorderLayout());
		this.setStyleId(DefaultStyles.headerpanel);
		this.add(createTablePanel(), BorderLayout.CENTER);
		this.add(createHeaderPanel(), BorderLayout.NORTH);
	}

	/**
	 * Writes the rows the model currently holds, so the file follows the active filter and search.
	 * Any exception while opening or writing goes to Util.handleException, so the caller never
	 * sees one from here.
	 */
	private void exportData(File file) {
		try {
			FileWriter fileWriter = new FileWriter(file);
			// Twelve header names, in the same order as the twelve values written for each row
			// below.
			fileWriter.write("NAME,EMAIL,PHONE,ACCESS,LIVE TRADING,PAPER TRADING,ROOM CHAT,FIRST ACCESS,ACCEPTED,MODIFIED,PPTLOGIDATE,LIVELOGINDATE\n");
			if (model != null) {
				if (model.getData() != null) {
					ArrayList<Object> users = model.getData();
					Iterator<Object> iterator = users.iterator();

					while (iterator.hasNext()) {
						try {
							// Each row is cast to the record type; an exception inside one row
							// ends that row and the loop moves on to the next.
							TraderOasisUserAccessRec rowData = (TraderOasisUserAccessRec) iterator.next();
							// The name is title-cased, text values pass through Util.checkNull,
							// and the four flags are written as true or false.
							fileWriter.write(Util.checkNull(Util.toTitleCase(rowData.name)));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.email));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.phone));
							fileWriter.write(",");
							fileWriter.write(String.valueOf(rowData.isCustomer));
							fileWriter.write(",");
							fileWriter.write(String.valueOf(rowData.isLiveTrading));
							fileWriter.write(",");
							fileWriter.write(String.valueOf(rowData.isPaperTrading));
							fileWriter.write(",");
							fileWriter.write(String.valueOf(rowData.isRoomChat));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.firstAccess));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.accepted));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.modified));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.ptLastAccess));
							fileWriter.write(",");
							fileWriter.write(Util.checkNull(rowData.liveLastAccess));
							fileWriter.write(",");
							fileWriter.write("\n");
						} catch (Exception e) {
						}
					}
				}
			}
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Wires the export button: the chooser proposes TraderOasisUsers.csv in an export folder under
	 * the working directory, and the outcome is reported by notification.
	 */
	private void exportAction(final WebButton export) {
		export.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WebFileChooser fileChooser = new WebFileChooser();
				fileChooser.setSelectedFile(new File("TraderOasisUsers.csv"));
				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "export"));
                int result = fileChooser.showSaveDialog(export);
                String message = "";

                switch (result) {
                    case JFileChooser.APPROVE_OPTION:
                        // Only the first selected file is written.
                        File[] selectedFiles = fileChooser.getSelectedFiles();
                        if (selectedFiles != null) {
                            if (selectedFiles.length > 0) {
                                try {
                                    exportData(selectedFiles[0]);
                                } catch (Exception e1) {
                                    Util.handleException(e1);
                                    message = "An error occured.  The data was not exported.";
                                    NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
                                    return;
                                }
                            }
                        }
                        // When no file was selected, nothing was written and an error is reported.
                        if (selectedFiles == null || selectedFiles.length == 0) {
                            message = "An error occured.  The data was not exported.";
                            NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
                            return;
                        }
                        // The success text includes the chosen file's path.
                        message = "User data exported successfully.  " + selectedFiles[0];
                        NotificationManager.showNotification(null,message);
                        break;
                    // Cancel closes the dialog with no message.
                    case JFileChooser.CANCEL_OPTION:
                        return;
                    // Any other dialog result, such as an error, is reported as a failed export.
                    default:
                        message = "An error occured.  The data was not exported.";
                        NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
				}
			}
		});
	}

	/**
	 * Builds the search row, the display toggles, the row count and the export button, and wires
	 * each control to a load method or to search.
	 */
	private WebPanel createHeaderPanel() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(5));

		WebLabel searchLabel = ComponentFactory.getTHLabel("Search");
		this.searchField = new WebTextField();
		// search filters only once the text reaches three characters; shorter text shows all
		// loaded rows.
		this.searchField.setInputPrompt("3 characters minimum");
    	this.searchField.setColumns(15);

    	p.add(searchLabel, searchField);

		WebLabel filterLabel = ComponentFactory.getTHLabel("Display");

		WebLabel countLabel = ComponentFactory.getTHLabel("Count");
    	WebToggleButton all = new WebToggleButton(DefaultStyles.header_togglebutton, "All");
    	WebToggleButton pending = new WebToggleButton(DefaultStyles.header_togglebutton, "Requesting Access");
		WebToggleButton paper = new WebToggleButton(DefaultStyles.header_togglebutton, "Paper Trading");
    	WebToggleButton live = new WebToggleButton(DefaultStyles.header_togglebutton, "Live Trading");
    	WebToggleButton room = new WebToggleButton(DefaultStyles.header_togglebutton, "Room Chat");
		WebToggleButton liveLogIn = new WebToggleButton(DefaultStyles.header_togglebutton, "Live Login");
		WebToggleButton neverLive = new WebToggleButton(DefaultStyles.header_togglebutton, "Never Live");
		WebToggleButton noAccess = new WebToggleButton(DefaultStyles.header_togglebutton, "Disabled");


		// Holds the eight display toggles together; All starts selected to match the full load
		// done by the constructor.
		GroupPane pane = new GroupPane(all, pending, paper, live,room,liveLogIn,neverLive, noAccess);

		all.setSelected(true);
		p.add(filterLabel, pane, Box.createHorizontalStrut(5), countLabel, Box.createHorizontalStrut(2), theCountLabel);

		content.add(new JSeparator(), Box.createVerticalStrut(10), p, Box.createVerticalStrut(10), new JSeparator(), Box.createVerticalStrut(10));

		WebButton export = new WebButton(DefaultStyles.header_panelbutton);
		// The icon path depends on Util.getThemeName, so export.png must exist under the current
		// theme's images/buttons folder.
		ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));
		export.setIcon(icon);
		export.setToolTipText("Export");
		exportAction(export);

		p.add(Box.createHorizontalStrut(5),export);

		searchField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so each keystroke filters original again.
				search(searchField.getText());
			}
		});

		// Paper filter
		paper.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the search box keeps it in step with the freshly loaded rows, which are
				// shown unfiltered.
				searchField.clear();
				loadDataWithFilter("Paper");
			}
		});

		liveLogIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("LiveLogIn");
			}
		});

		neverLive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("NeverLive");
			}
		});

		noAccess.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("noAccess");
			}
		});

		// Live filter
		live.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("Live");
			}
		});

		// Room chat filter
		room.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("Room");
			}
		});

		// Request filter
		pending.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadPending();
			}
		});

		// All filter
		all.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reloads both access groups without any filter.
				loadData();
			}
		});

		return content;
	}

	/**
	 * Creates the model over the data list and the table, then sets column widths from
	 * AdminColumns.
	 */
	private WebPanel createTablePanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		model = new AdminTableModel();
		model.setColumns(AdminColumns.columns);
		model.setData(data);

		table = new AdminTable(model, "Key");
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);

		// Local variable loop only
		TableColumn col;
		THColumnInfo info;

		// Widths are applied by position, so the i-th entry of AdminColumns.columns must describe
		// the table's i-th column, and the table needs at least that many columns.
		for (int i = 0; i < AdminColumns.columns.size(); i++) {
			col = table.getColumnModel().getColumn(i);
			info = AdminColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}

		sp = new WebScrollPane(DefaultStyles.th_scrollpane, table);
		p.add(sp, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Lists only traders without access, which is the same query the poller runs, replacing both
	 * lists.
	 */
	private void loadPending() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		data.clear();
		original.clear();
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// The fetch runs on the calling thread, the event thread when a toggle is clicked, so the
		// wait cursor covers it.
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, false);
		// With a null response both lists are already empty, but the model and count keep their
		// previous values.
		if (ttraders == null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		Gson gson = new Gson();

		for (int i = 0; i < ttraders.length; i++) {
			TraderOasisUserAccessRec user = new TraderOasisUserAccessRec();
			// The name is first and last name joined by one space.
			user.name = ttraders[i].getFirstname() + " " + ttraders[i].getLastname();
			if (ttraders[i].getEntered() == null) {
				user.firstAccess = "";
			} else {
				// Dates use the yyyy-MM-dd pattern; a null date becomes an empty string.
				user.firstAccess = format.format(ttraders[i].getEntered());
			}
			if (ttraders[i].getAccessupdated() == null) {
				user.accepted = "";
			} else {
				user.accepted = format.format(ttraders[i].getAccessupdated());
			}
			if (ttraders[i].getAccessrightsupdated() == null) {
				user.modified = "";
			} else {
				user.modified = format.format(ttraders[i].getAccessrightsupdated());
			}


			// The live, paper and room chat flags come from the JSON text in accessrights, parsed
			// with Gson into TraderOasisJSON.
			TraderOasisJSON json = gson.fromJson(ttraders[i].getAccessrights(),TraderOasisJSON.class);

				user.isLiveTrading = json.isLiveTrading;
				user.isPaperTrading = json.isPaperTrading;
				user.isRoomChat = json.isRoomChat;

			user.isCustomer = ttraders[i].isHasaccess();
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			user.phone = ttraders[i].getPhone();
			// ppt_date is copied without formatting while the token date is formatted; both become
			// n/a when null. That n/a marker is what the NeverLive and LiveLogIn filters test.
			user.ptLastAccess = ttraders[i].getPpt_date() == null ? "n/a" : ttraders[i].getPpt_date();
			user.liveLastAccess = ttraders[i].getTokendate() == null ? "n/a" : format.format(ttraders[i].getTokendate());
			data.add(user);
			original.add(user);
		}

		// Sorting uses the natural order of TraderOasisUserAccessRec.
		Collections.sort(data);
		model.setData(data);
		theCountLabel.setText(Util.fInteger(data.size()));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Loads every trader for the partner: first those without access, then those with access,
	 * appended to the same lists and sorted together. Example: 3 pending and 5 granted traders
	 * give 8 rows and a count of 8.
	 */
	private void loadData() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		data.clear();
		original.clear();
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, false);
		Gson gson = new Gson();


		// If the first fetch returns null, the method stops with both lists already cleared. The
		// model and count keep their previous values, and the wait cursor is reset.
		if (ttraders == null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		for (int i = 0; i < ttraders.length; i++) {
			TraderOasisUserAccessRec user = new TraderOasisUserAccessRec();
			user.name = ttraders[i].getFirstname() + " " + ttraders[i].getLastname();
			if (ttraders[i].getEntered() == null) {
				user.firstAccess = "";
			} else {
				user.firstAccess = format.format(ttraders[i].getEntered());
			}
			if (ttraders[i].getAccessupdated() == null) {
				user.accepted = "";
			} else {
				user.accepted = format.format(ttraders[i].getAccessupdated());
			}
			if (ttraders[i].getAccessrightsupdated() == null) {
				user.modified = "";
			} else {
				user.modified = format.format(ttraders[i].getAccessrightsupdated());
			}



				TraderOasisJSON json = gson.fromJson(ttraders[i].getAccessrights(),TraderOasisJSON.class);


					user.isLiveTrading = json.isLiveTrading;
					user.isPaperTrading = json.isPaperTrading;
					user.isRoomChat = json.isRoomChat;

			user.isCustomer = ttraders[i].isHasaccess();
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			user.phone = ttraders[i].getPhone();
			user.ptLastAccess = ttraders[i].getPpt_date() == null ? "n/a" : ttraders[i].getPpt_date();
			user.liveLastAccess = ttraders[i].getTokendate() == null ? "n/a" : format.format(ttraders[i].getTokendate());
			data.add(user);
			original.add(user);
		}

		// The second fetch asks for traders that do have access.
		ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, true);
		// If this fetch fails, the rows built from the first fetch are dropped too, so the lists
		// end empty while the model and count are not updated.
		if (ttraders == null) {
			data.clear();
			original.clear();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		for (int i = 0; i < ttraders.length; i++) {
			TraderOasisUserAccessRec user = new TraderOasisUserAccessRec();
			user.name = ttraders[i].getFirstname() + " " + ttraders[i].getLastname();
			if (ttraders[i].getEntered() == null) {
				user.firstAccess = "";
			} else {
				user.firstAccess = format.format(ttraders[i].getEntered());
			}
			if (ttraders[i].getAccessupdated() == null) {
				user.accepted = "";
			} else {
				user.accepted = format.format(ttraders[i].getAccessupdated());
			}
			if (ttraders[i].getAccessrightsupdated() == null) {
				user.modified = "";
			} else {
				user.modified = format.format(ttraders[i].getAccessrightsupdated());
			}

			TraderOasisJSON json = gson.fromJson(ttraders[i].getAccessrights(),TraderOasisJSON.class);

				user.isLiveTrading = json.isLiveTrading;
				user.isPaperTrading = json.isPaperTrading;
				user.isRoomChat = json.isRoomChat;

			user.isCustomer = ttraders[i].isHasaccess();
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			user.phone = ttraders[i].getPhone();
			user.ptLastAccess = ttraders[i].getPpt_date() == null ? "n/a" : ttraders[i].getPpt_date();
			user.liveLastAccess = ttraders[i].getTokendate() == null ? "n/a" : format.format(ttraders[i].getTokendate());
			data.add(user);
			original.add(user);
		}

		Collections.sort(data);
		model.setData(data);
		theCountLabel.setText(Util.fInteger(data.size()));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Makes the same two fetches as loadData, but keeps a record only if it passes the test named
	 * by filter. The names are compared ignoring case and all differ, so each record is added at
	 * most once.
	 */
	private void loadDataWithFilter(String filter) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		data.clear();
		original.clear();
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, false);
		Gson gson = new Gson();

		if (ttraders == null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		for (int i = 0; i < ttraders.length; i++) {
			TraderOasisUserAccessRec user = new TraderOasisUserAccessRec();
			user.name = ttraders[i].getFirstname() + " " + ttraders[i].getLastname();
			if (ttraders[i].getEntered() == null) {
				user.firstAccess = "";
			} else {
				user.firstAccess = format.format(ttraders[i].getEntered());
			}
			if (ttraders[i].getAccessupdated() == null) {
				user.accepted = "";
			} else {
				user.accepted = format.format(ttraders[i].getAccessupdated());
			}
			if (ttraders[i].getAccessrightsupdated() == null) {
				user.modified = "";
			} else {
				user.modified = format.format(ttraders[i].getAccessrightsupdated());
			}

			TraderOasisJSON json = gson.fromJson(ttraders[i].getAccessrights(),TraderOasisJSON.class);

				user.isLiveTrading = json.isLiveTrading;
				user.isPaperTrading = json.isPaperTrading;
				user.isRoomChat = json.isRoomChat;

			user.isCustomer = ttraders[i].isHasaccess();
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			user.phone = ttraders[i].getPhone();
			user.ptLastAccess = ttraders[i].getPpt_date() == null ? "n/a" : ttraders[i].getPpt_date();
			user.liveLastAccess = ttraders[i].getTokendate() == null ? "n/a" : format.format(ttraders[i].getTokendate());
			// A filter name that matches none of these tests leaves both lists empty and the count
			// at 0.
			if (filter.equalsIgnoreCase("Live") && user.isLiveTrading) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("Paper") && user.isPaperTrading) {
				data.add(user);
				original.add(user);
			}

			if (filter.equalsIgnoreCase("Room") && user.isRoomChat) {
				data.add(user);
				original.add(user);
			}

			// noAccess keeps records with neither live nor paper trading, whatever their room chat
			// flag.
			if (filter.equalsIgnoreCase("noAccess") && !user.isLiveTrading && !user.isPaperTrading) {
				data.add(user);
				original.add(user);
			}
			// NeverLive and LiveLogIn split records on whether a token date existed. Example: a
			// trader with no token date has liveLastAccess n/a and appears only under NeverLive.
			if (filter.equalsIgnoreCase("NeverLive") && (user.liveLastAccess.equalsIgnoreCase("n/a"))) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("LiveLogIn") && (!user.liveLastAccess.equalsIgnoreCase("n/a"))) {
				data.add(user);
				original.add(user);
			}
		}

		// A failed second fetch discards the matches from the first as well, leaving both lists
		// empty.
		ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId, true);
		if (ttraders == null) {
			data.clear();
			original.clear();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		for (int i = 0; i < ttraders.length; i++) {
			TraderOasisUserAccessRec user = new TraderOasisUserAccessRec();
			user.name = ttraders[i].getFirstname() + " " + ttraders[i].getLastname();
			if (ttraders[i].getEntered() == null) {
				user.firstAccess = "";
			} else {
				user.firstAccess = format.format(ttraders[i].getEntered());
			}
			if (ttraders[i].getAccessupdated() == null) {
				user.accepted = "";
			} else {
				user.accepted = format.format(ttraders[i].getAccessupdated());
			}
			if (ttraders[i].getAccessrightsupdated() == null) {
				user.modified = "";
			} else {
				user.modified = format.format(ttraders[i].getAccessrightsupdated());
			}

			TraderOasisJSON json = gson.fromJson(ttraders[i].getAccessrights(),TraderOasisJSON.class);

				user.isLiveTrading = json.isLiveTrading;
				user.isPaperTrading = json.isPaperTrading;
				user.isRoomChat = json.isRoomChat;


			user.isCustomer = ttraders[i].isHasaccess();
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			user.phone = ttraders[i].getPhone();
			user.ptLastAccess = ttraders[i].getPpt_date() == null ? "n/a" : ttraders[i].getPpt_date();
			user.liveLastAccess = ttraders[i].getTokendate() == null ? "n/a" : format.format(ttraders[i].getTokendate());

			if (filter.equalsIgnoreCase("Live") && user.isLiveTrading) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("Paper") && user.isPaperTrading) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("Room") && user.isRoomChat) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("noAccess") && !user.isLiveTrading && !user.isPaperTrading) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("NeverLive") && (user.liveLastAccess.equalsIgnoreCase("n/a"))) {
				data.add(user);
				original.add(user);
			}
			if (filter.equalsIgnoreCase("LiveLogIn") && (!user.liveLastAccess.equalsIgnoreCase("n/a"))) {
				data.add(user);
				original.add(user);
			}
		}
		Collections.sort(data);
		model.setData(data);
		theCountLabel.setText(Util.fInteger(data.size()));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Rebuilds data from original, so each call starts from the last load rather than the previous
	 * search result; the count label is left unchanged.
	 */
	public void search(String s) {
		// Under three characters, including empty text after deleting, the whole loaded set is
		// restored. Example: ab shows every row, abc filters.
		if (s.length() < 3) {
			data.clear();
			for (TraderOasisUserAccessRec rec : original) {
				data.add(rec);
			}
			Collections.sort(data);
			this.model.setData(data);
			model.fireTableDataChanged();
		} else {
			// Matching is a case-insensitive substring test on name, email and phone. Example: smi
			// matches the name John Smith.
			data.clear();
			for (TraderOasisUserAccessRec rec : original) {
				// The two if chains split on whether email is null, so each record falls into
				// exactly one of the four branches and is added at most once; a null email or
				// phone is simply not searched.
				if (rec.email != null && rec.phone != null) {
					if (rec.name.toUpperCase().contains(s.toUpperCase()) || rec.email.toUpperCase().contains(s.toUpperCase()) || rec.phone.toUpperCase().contains(s.toUpperCase())) {
						data.add(rec);
					}
				} else if (rec.email != null && rec.phone == null) {
					if (rec.name.toUpperCase().contains(s.toUpperCase()) || rec.email.toUpperCase().contains(s.toUpperCase())) {
						data.add(rec);
					}
				}

				if (rec.email == null && rec.phone != null) {
					if (rec.name.toUpperCase().contains(s.toUpperCase()) || rec.phone.toUpperCase().contains(s.toUpperCase())) {
						data.add(rec);
					}
				} else if (rec.email == null && rec.phone == null) {
					if (rec.name.toUpperCase().contains(s.toUpperCase())) {
						data.add(rec);
					}
				}

			}
			Collections.sort(data);
			this.model.setData(data);
			model.fireTableDataChanged();

		}
	}

	/**
	 * Returns the panel's current UI delegate through WebPanel.getUI.
	 */
	public ComponentUI getComponentUI() {
		return super.getUI();
	}
}
