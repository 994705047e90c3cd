/*
 * Shows a log of advanced-order messages in a scrolling two-column table. Buttons switch between
 * the simple and detailed views and copy the full log to the system clipboard. Each instance
 * generates a random UUID key and hands it to both the table model and the table. New records
 * arrive through addMessage and go straight to the model, which does the mode filtering and builds
 * the copy text.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

public class AdvancedOrderLog extends WebPanel {
	private String key = UUID.randomUUID().toString();
	private AdvancedOrderLogTable table;
	private AdvancedOrderLogTableModel model;

	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		Util.testStart();
		Util.hasCommandCenterLoaded = true;
		Util.messageDispacher.start();
		// WebLaF is told to require the event dispatch thread, which is why the font setup, skin
		// install and frame creation below run inside a Runnable on that thread.
		WebLookAndFeel.setForceSingleEventsThread(true);
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {

				WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
				WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
				WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
				WebLookAndFeel.install(DefaultSkin.class);
				ComponentFactory.setDarkTheme();

				AdvancedOrderLog ts = new AdvancedOrderLog();
				ComponentFactory.createFrame("TS", ts);
			}
		});

	}

	public AdvancedOrderLog() {
		init();
	}

	private void init() {
		setPreferredWidth(500);
		setLayout(new BorderLayout());

		WebScrollPane sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);

		// The model is created and given its columns before the table, because the table
		// constructor reads m.getColumns() to size each column.
		model = new AdvancedOrderLogTableModel(key);
		model.setColumns(AdvancedOrderLogColumns.columns);

		table = new AdvancedOrderLogTable(model, key);
		table.setStyleId(DefaultStyles.thtable);

		sp.setViewportView(table);

		add(sp, BorderLayout.CENTER);

		WebButton simple = new WebButton("Simple");
		WebButton details = new WebButton("Details");
		WebButton copy = new WebButton("Copy");

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		p.add(simple, details, copy);

		simple.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Mode 0 shows only type-0 records. Mode 1 shows types 0 and 1, and the visible
				// list is rebuilt from the full record history.
				model.setMode(0);
			}
		});

		details.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.setMode(1);
			}
		});

		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The text comes from the model's full record list, so it includes detail records
				// hidden by the current mode. It is also printed to standard output.
				System.out.println(model.getLogData());

				StringSelection stringSelection = new StringSelection(model.getLogData());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null owner means nothing is notified when other content later replaces the
				// clipboard contents.
				clipboard.setContents(stringSelection, null);

			}
		});

		add(p, BorderLayout.NORTH);
	}

	/**
	 * The model inserts the record at the top and fires a full data-changed event. This method
	 * does no thread switching of its own.
	 */
	public void addMessage(AdvancedOrderLogRecord rec) {
		model.addData(rec);
	}

}
