/*
 * Builds the title bar for a frame without native decorations: a left panel with a themed logo
 * button, and a right panel of minimize, restore, maximize and close buttons that drive the owning
 * JFrame. Except on macOS, dragging the bar moves the frame, and a window listener reapplies the
 * extended state saved in windowState when the frame is deiconified, then swaps which of the
 * restore and maximize buttons is visible. The click handlers and that listener share windowState
 * and the two button fields. On macOS none of the window buttons or listeners are created, so the
 * early returns in the constructor and init must stay matched.
 */
package com.evvetia.tradehawk.components.motionpanel;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.commandcenter.CommandCenter;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

public class MotionPanel extends WebPanel{
	private Point initialClick;
	private JFrame parent;
	private CommandCenter cs;
	WebButton popButton;
	WebButton maxButton;
	/**
	 * Extended-state bits captured just before each minimize, maximize or restore click; the
	 * deiconify handler applies them again.
	 */
	int windowState;
	public MotionPanel(final JFrame parent, CommandCenter cs) {
		this.parent = parent;
		this.cs = cs;
		init();
		// On Mac the constructor returns before any listener is attached. init also returns early
		// there, leaving maxButton and popButton null, and the deiconify handler below uses both.
		if( Util.isMac())
			return;
		
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				// The point is in panel coordinates and stays the anchor for the whole drag.
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// get location of Window
				int thisX = parent.getLocation().x;
				int thisY = parent.getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (e.getX() - initialClick.x);
				int yMoved = (e.getY() - initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				parent.setLocation(X, Y);
			}
		});

		
		parent.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				// Reapplies the state saved before minimizing, so a maximized frame comes back
				// maximized rather than normal.
				parent.setExtendedState(windowState);
		
				// Only the maximized bits of the saved mask are tested; when they are set, the
				// restore button is the one offered.
				if( (windowState&JFrame.MAXIMIZED_BOTH) != 0) {
					maxButton.setVisible(false);
					popButton.setVisible(true);
				} else {
					maxButton.setVisible(true);
					popButton.setVisible(false);
				}
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}
			
		});
	}

	public void init() {
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		
		// LEFT
		WebPanel left = ComponentFactory.getWebPanel();
		left.setLayout(new HorizontalFlowLayout(10));
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tradehawk-logo.png") );
		
		// Later checks replace the icon chosen by earlier ones, so partner 5 takes precedence over
		// the TraderOasis logo.
		if( Util.isTraderOasis)
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/traderoasis/traderoasis-dark-199x55.png") );
		if( Util.partnerId == 5 )
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/Sigma_trade.png") );
		
		WebButton menuButton = new WebButton();
		menuButton.setStyleId(DefaultStyles.header_panelbutton);
		menuButton.setIcon(icon);
		left.add(menuButton, Box.createHorizontalStrut(20));

		
		WebPanel right = ComponentFactory.getWebPanel();
		right.setLayout(new HorizontalFlowLayout());
		
		this.add(left, BorderLayout.WEST);
		this.add(right, BorderLayout.EAST);
		
		if( Util.isMac())
			return;

		icon = icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/windows/close-dark.png") );
		WebButton closeButton = new WebButton();
		closeButton.setStyleId(DefaultStyles.header_panelbutton);
		closeButton.setIcon(icon);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog also offers No and Cancel. Any answer but Yes, including closing the
				// dialog, keeps the application running.
				int input = JOptionPane.showConfirmDialog(parent, "Exit " + Util.systemName + "?");
				if (input != JOptionPane.YES_OPTION)
					return;
				System.exit(0);
			}
		});

		icon = icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/windows/expand-dark.png") );
		maxButton = new WebButton();
		maxButton.setStyleId(DefaultStyles.header_panelbutton);
		maxButton.setIcon(icon);
		// Starts hidden, so only the restore button is offered until the frame is restored.
		maxButton.setVisible(false);
		maxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowState = parent.getExtendedState();
				// Passes through NORMAL before maximizing, then swaps the visible button to
				// restore.
				parent.setExtendedState(JFrame.NORMAL);
				parent.setExtendedState(JFrame.MAXIMIZED_BOTH);
				
				popButton.setVisible(true);
				maxButton.setVisible(false);
			}
		});
		
		
		icon = icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/windows/min-dark.png") );
		WebButton minButton = new WebButton();
		minButton.setStyleId(DefaultStyles.header_panelbutton);
		minButton.setIcon(icon);
		minButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowState = parent.getExtendedState();
				// Saves the current state first so that windowDeiconified can bring it back.
				parent.setExtendedState(JFrame.ICONIFIED);
			}
		});

		icon = icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/windows/expand-dark-reverse.png"));
		popButton = new WebButton();
		popButton.setStyleId(DefaultStyles.header_panelbutton);
		popButton.setIcon(icon);
		popButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowState = parent.getExtendedState();
				parent.setExtendedState(JFrame.NORMAL);
				popButton.setVisible(false);
				maxButton.setVisible(true);
			}
		});
		
		// When native windows are enabled, the buttons are built and wired but never added, so the
		// bar shows only the logo.
		if( Util.userSettings.getCommandCenterSettings().isUseNativeWindows() == false)
			right.add(Box.createHorizontalStrut(20), minButton, popButton, maxButton, closeButton );
		this.add(left, BorderLayout.WEST);
		this.add(right, BorderLayout.EAST);
	}

    public ComponentUI getUI_2()
    {
        return super.getUI ();
    }
	
}
