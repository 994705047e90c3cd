/*
 * Shows a welcome popup. init builds a fixed layout: a header with the logo, a center with a
 * greeting and a button that opens a web page in the system browser, and a footer with an opt-out
 * checkbox and a Close button. show() is overridden to wrap this panel in a padded container
 * inside a new undecorated, always-on-top frame with rounded corners. That frame is remembered in
 * parentFrame, which the Close button disposes. The checkbox writes the inverse of its state into
 * the command center settings' welcome-screen flag.
 */
package com.evvetia.tradehawk.commandcenter;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.net.URI;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

/**
 * Help window popup.
 * 
 */
public class HelpPanel extends WebPanel {
	
	/**
	 * Shared by link buttons: each button's action command is treated as a URI and opened with the
	 * desktop browser. Any failure, such as bad URI syntax, a desktop without browse support or an
	 * I/O error, is caught. The stack trace is printed and a fading notification is shown for 5000
	 * ms.
	 */
	ActionListener buttonListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {

			try {
				Desktop.getDesktop().browse(new URI(e.getActionCommand()));
				} catch (Exception ex) {
				ex.printStackTrace();
				WebNotification notification = NotificationManager.showNotification("Operation failed!");
				notification.setDisplayTime(5000);
				notification.setAnimate(true);
				notification.setFadeStepSize(0.01f);
			}
		}

	};

	/**
	 * Set only inside show(). The Close handler calls dispose() on it, so Close relies on the
	 * panel having been displayed through show().
	 */
	private JFrame parentFrame;

	public static void main(final String[] args) {

		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		
		WebLookAndFeel.install(DefaultSkin.class);
		// The dark theme is applied after the skin is installed.
		ComponentFactory.setDarkTheme();

		final HelpPanel whatIf = new HelpPanel();
		ComponentFactory.createFrame("WhatIf", whatIf);
	}

	public HelpPanel() {
		init();
	}

	/**
	 * Overrides Component.show(). Instead of making this panel visible in place, it builds and
	 * displays a separate frame on the Swing event thread.
	 */
	@Override
	public void show() {
		CoreSwingUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				final JFrame f = new JFrame();
				parentFrame = f;
				final WebPanel container = ComponentFactory.getWebPanel();
				container.setStyleId(DefaultStyles.helppanel);
				container.setLayout(new BorderLayout());
				container.add(HelpPanel.this, BorderLayout.CENTER);

				// Adds 30-pixel struts on all four sides, padding the panel inside the container.
				container.add(Box.createHorizontalStrut(30), BorderLayout.WEST);
				container.add(Box.createHorizontalStrut(30), BorderLayout.EAST);
				container.add(Box.createVerticalStrut(30), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(30), BorderLayout.SOUTH);

				f.add(container);
				f.setAlwaysOnTop(true);
				f.setResizable(false);
				// setUndecorated must be called before the frame becomes displayable, which pack()
				// does; moving it after pack() would throw IllegalComponentStateException.
				f.setUndecorated(true);
				f.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(final ComponentEvent e) {
						// Rebuilds the clip shape from the current size on every resize, with
						// 50-pixel arcs for the corners, so the rounding follows the size pack()
						// gives.
						f.setShape(new RoundRectangle2D.Double(0, 0, f.getWidth(), f.getHeight(), 50, 50));
					}
				});
				f.pack();

				// Passing null centers the frame on the screen.
				f.setLocationRelativeTo(null);
				f.setVisible(true);
			}
		});
	}

	private void init() {
		
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.helppanel);

		final WebPanel header = ComponentFactory.getWebPanel();
		header.setLayout(new VerticalFlowLayout(10));
		header.setStyleId(DefaultStyles.helppanel);

		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tradehawk-logo@2x.png"));
		final WebLabel welCome = ComponentFactory.getValueLabel("");
		welCome.setIcon(icon);
		// Stacks the header top to bottom: spacer, logo, spacer, separator.
		header.add(Box.createVerticalStrut(10), welCome, Box.createVerticalStrut(10), new JSeparator());

		final WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout(10));
		content.setStyleId(DefaultStyles.helppanel);

		final WebPanel wcPanel = ComponentFactory.getWebPanel();
		wcPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		wcPanel.setStyleId(DefaultStyles.helppanel);

		final WebLabel wC = ComponentFactory.getValueLabel("Welcome to TradeHawk!");
		wC.setFont(new Font("Verdana", Font.BOLD, 20));
		wC.setFontSize(20);
		wcPanel.add(wC);
		wC.setStyleId(DefaultStyles.helppanel);

		final WebButton tour = new WebButton(DefaultStyles.whitebutton, "Getting Started With TradeHawk");
		tour.addActionListener(buttonListener);
		// The target page is carried as the action command, which the shared buttonListener turns
		// into a URI.
		tour.setActionCommand("https://help-docs.example/article/131-getting-started");
		final WebPanel tPanel = ComponentFactory.getWebPanel();
		tPanel.setLayout(new HorizontalFlowLayout(0, true));
		tPanel.setStyleId(DefaultStyles.helppanel);
		tPanel.add(Box.createVerticalStrut(60), tour);

		content.add(Box.createVerticalStrut(20), wcPanel, Box.createVerticalStrut(10),
				tPanel, Box.createVerticalStrut(20), Box.createVerticalStrut(20));

		final WebPanel footer = ComponentFactory.getWebPanel();
		footer.setLayout(new VerticalFlowLayout(20));
		footer.add(new JSeparator());
		footer.setStyleId(DefaultStyles.helppanel);

		// Splits the footer row into a left-aligned part for the checkbox and a right-aligned part
		// for Close.
		final WebPanel f = ComponentFactory.getWebPanel();
		f.setLayout(new HorizontalFlowLayout(0, true));
		f.setStyleId(DefaultStyles.helppanel);
		final WebPanel fl = ComponentFactory.getWebPanel();
		fl.setLayout(new FlowLayout(FlowLayout.LEFT));
		fl.setStyleId(DefaultStyles.helppanel);
		final WebPanel fr = ComponentFactory.getWebPanel();
		fr.setLayout(new FlowLayout(FlowLayout.RIGHT));
		fr.setStyleId(DefaultStyles.helppanel);
		final WebCheckBox onOff = new WebCheckBox("Do not show this again");
		onOff.setStyleId(DefaultStyles.checkboxwhite);
		fl.add(onOff);
		final WebButton exit = new WebButton(DefaultStyles.whitebutton, "Close");
		fr.add(exit);
		f.add(fl, fr);

		footer.add(f);

		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				parentFrame.dispose();
			}
		});
		
		onOff.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				
				// Inverts the checkbox: ticking "Do not show this again" stores false for showing
				// the welcome screen. Only the in-memory settings object is changed here.
				Util.userSettings.getCommandCenterSettings().setShowWelcomeScreen(!onOff.isSelected());
			
			}

		});

		// The header goes NORTH, the content CENTER and the footer SOUTH, with 20-pixel struts on
		// the left and right.
		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		add(footer, BorderLayout.SOUTH);
		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
	}
	
	/**
	 * Returns the superclass's UI delegate under a separate name, calling WebPanel's getUI
	 * directly.
	 */
	public ComponentUI getUI_2() {

		return super.getUI();
	}
}
