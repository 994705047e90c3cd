/*
 * Standalone harness for the trailing-stop order panel. main loads settings, starts test services,
 * installs the skin with a dark theme, and opens a frame holding a button and a text field. Each
 * click of the button creates a new popover below the button. The popover holds a fresh
 * TrailingStop's order panel inside 10-pixel margins.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

public class TSTest extends WebPanel {

	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		Util.testStart();
		Util.messageDispacher.start();
		// The font fields are assigned before WebLookAndFeel.install so that the installed skin
		// uses them.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.setDarkTheme();

		TSTest ts = new TSTest();
		ComponentFactory.createFrame("TS", ts);

	}

	public TSTest() {
		final WebButton b = new WebButton("Trailing Stop");
		this.setLayout(new BorderLayout());
		this.add(b, BorderLayout.CENTER);
		this.add(new WebTextField("0.0"), BorderLayout.EAST);

		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// A new popover and a new TrailingStop are created on every click, and earlier
				// popovers are not closed here.
				WebPopOver popOver = new WebPopOver(TSTest.this);
				TrailingStop ts = new TrailingStop(popOver);

				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

				container.add(ts.getOrderPanel(), BorderLayout.CENTER);
				popOver.add(container);

				// The popover stays open when focus moves elsewhere and is painted as an opaque
				// window.
				popOver.setCloseOnFocusLoss(false);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setOpaque(true);
				// resize runs before pack, and pack sizes the popover to its contents' preferred
				// sizes at that moment.
				ts.resize();
				popOver.pack();
				popOver.show(b, PopOverDirection.down);

			}
		});
	}

}
