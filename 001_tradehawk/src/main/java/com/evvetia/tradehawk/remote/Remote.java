/*
 * Builds and shows a small undecorated, rounded, draggable window of icon buttons, started as its
 * own program through main. main loads user settings, starts the message dispatcher, sets fonts
 * and the skin, then constructs the panel, whose constructor queues the frame build on the Swing
 * event thread. That build calls init, which wires dragging and stacks the sections made by the
 * create methods, each a vertically flowing panel with a styled heading and centered rows of
 * themed icon buttons. The frame field is shared by the build, the drag handler and the resize
 * handler, and is set only when the queued build runs.
 */
package com.evvetia.tradehawk.remote;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * The panel is itself the whole content of its frame, so mouse events on its empty areas double as
 * window controls.
 */
public class Remote extends WebPanel
{
	/**
	 * Press point in this panel's own coordinates, kept between the press and the drag events that
	 * follow it.
	 */
	private Point initialClick;
	/**
	 * Frame that hosts this panel; it stays null until the runnable queued by the constructor runs
	 * on the event thread.
	 */
	private JFrame f;
	
	/**
	 * Settings are loaded and the dispatcher started before any Swing work, and the look and feel
	 * is installed before the panel is constructed, so every component built later is created
	 * under the installed skin.
	 */
	public static void main(final String[] args) 
	{
		Util.userSettings.loadSettings();
		
		Util.messageDispacher.start();
		
		// The font fields are assigned before install is called so the look and feel has them in
		// place when it sets itself up.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		
		WebLookAndFeel.install(DefaultSkin.class);
		
		// Forces theme 0 before the panel exists, ahead of the themed image paths that the create
		// methods build from Util.getThemeName.
		Util.userSettings.getCommandCenterSettings().setTheme(0);
		
		new Remote();
	}
	
	
	/**
	 * Returns at once; all component creation happens later on the event thread, which Swing
	 * requires for building and showing windows.
	 */
	public Remote()
	{
		CoreSwingUtils.invokeLater (new Runnable ()
		{
			@Override
			public void run ()
			{
				f = new JFrame();
				f.setResizable(false);
				// Window.setShape only works on an undecorated window, so this must stay set
				// before the resize handler applies the rounded shape.
				f.setUndecorated(true);
				
				f.addWindowListener(new WindowAdapter() {
					// Closing this window ends the whole JVM, including the dispatcher thread
					// started in main.
					public void windowClosing(WindowEvent e) { System.exit(0);}
				});
				
				// keep the undecorated frame's rounded outline in sync with its size
				f.addComponentListener(new ComponentAdapter() {
					public void componentResized(ComponentEvent e) {
						// The first resize comes from pack, so the shape is first applied once the
						// real size is known; the arc of 50 by 50 pixels rounds each corner.
						f.setShape(new RoundRectangle2D.Double(0, 0, f.getWidth(), f.getHeight(), 50, 50));
					}
				});
				
				// init runs after f is assigned, since its drag handler reads f, and before pack,
				// so pack measures the finished content.
				init();
				
				f.add(Remote.this);
				f.pack();
				// Centering uses the frame's size, so it must follow pack.
				f.setLocationRelativeTo(null);
				f.setVisible(true);
				f.revalidate();
			}
		});
	}
	
	
	private void init()
	{
		// the frame has no title bar, so dragging the panel moves the window
		addMouseListener(new MouseAdapter(){
			// Records where the drag starts; no position change happens on the press itself.
			public void mousePressed(MouseEvent e)  {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			// Because the panel moves with the frame, event points stay relative to the panel.
			// Example: frame at (100,100), press at (20,30), drag event at (25,28) gives a move of
			// (5,-2), so the frame goes to (105,98) and the pointer sits again at (20,30) inside
			// the panel.
			public void mouseDragged(MouseEvent e){
				int thisX = f.getLocation().x;
				int thisY = f.getLocation().y;
				int xMoved = e.getX() - initialClick.x;
				int yMoved = e.getY() - initialClick.y;
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				f.setLocation(X, Y);
			}

		});
		
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.detailspanel);
		
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		content.setStyleId(DefaultStyles.detailspanel);
		
		// WebPanel.add takes several components, adding them in the order given; the order of
		// these calls sets the top-to-bottom order: title, channels, linked channels, settings,
		// panic.
		content.add(Box.createVerticalStrut(10),
				createTitle(),
				Box.createVerticalStrut(5));
		
		content.add(createChannels(), Box.createVerticalStrut(10));
		content.add(createLinks(), Box.createVerticalStrut(10));
		content.add(createUtil(), Box.createVerticalStrut(10));
		content.add(createPanic(), Box.createVerticalStrut(10));
		
		add(content, BorderLayout.CENTER);
		// Ten-pixel struts on both sides keep the buttons off the rounded edges.
		add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		add(Box.createHorizontalStrut(10), BorderLayout.EAST);
	}
	
	
	/**
	 * Builds the settings section: a heading, a row with settings and layout buttons, and a row
	 * with a help button.
	 */
	private WebPanel createUtil()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		content.setStyleId(DefaultStyles.detailspanel);
		
		WebStyledLabel settingsLabel = new WebStyledLabel("Settings", 
				SwingConstants.CENTER);
		settingsLabel.setStyleId(DefaultStyles.separator);
		settingsLabel.setHorizontalTextAlignment(SwingConstants.CENTER);
		content.add(settingsLabel, Box.createVerticalStrut(5));
		
		WebPanel row1 = ComponentFactory.getWebPanel();
		row1.setLayout(new FlowLayout(FlowLayout.CENTER));
		row1.setStyleId(DefaultStyles.detailspanel);
		
		// getResource returns null for a missing file, and ImageIcon fails on a null URL, so each
		// image must exist under the current theme folder or building the window fails.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/settings.png"));
		WebButton settings = new WebButton(icon);
		settings.setStyleId(DefaultStyles.detailsinfobutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/grid.png"));
		WebButton layout = new WebButton(icon);
		layout.setStyleId(DefaultStyles.detailsinfobutton);
		
		
		WebPanel row2 = ComponentFactory.getWebPanel();
		row2.setLayout(new FlowLayout(FlowLayout.CENTER));
		row2.setStyleId(DefaultStyles.detailspanel);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		WebButton help = new WebButton(icon);
		help.setStyleId(DefaultStyles.detailsinfobutton);
		
		row1.add(settings, layout);
		row2.add(help);
		
		content.add(row1, row2);
		return content;
	}
	
	
	/**
	 * Builds the panic section: a heading over a single stop button.
	 */
	private WebPanel createPanic()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		content.setStyleId(DefaultStyles.detailspanel);
		
		WebStyledLabel panicLabel = new WebStyledLabel("Panic", 
				SwingConstants.CENTER);
		panicLabel.setStyleId(DefaultStyles.separator);
		panicLabel.setHorizontalTextAlignment(SwingConstants.CENTER);
		content.add(panicLabel, Box.createVerticalStrut(5));
		
		WebPanel row1 = ComponentFactory.getWebPanel();
		row1.setLayout(new FlowLayout(FlowLayout.CENTER));
		row1.setStyleId(DefaultStyles.detailspanel);
		
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/stop.png"));
		WebButton stop = new WebButton(icon);
		stop.setStyleId(DefaultStyles.detailsinfobutton);
		
		row1.add(stop);
		
		content.add(row1);
		return content;
	}
	
	
	/**
	 * Builds the channels section; grid and chart buttons each open their own window.
	 */
	private WebPanel createChannels()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		content.setStyleId(DefaultStyles.detailspanel);
		
		WebStyledLabel channelsLabel = new WebStyledLabel("Channels", 
				SwingConstants.CENTER);
		channelsLabel.setStyleId(DefaultStyles.separator);
		channelsLabel.setHorizontalTextAlignment(SwingConstants.CENTER);
		content.add(channelsLabel, Box.createVerticalStrut(5));
		
		WebPanel row1 = ComponentFactory.getWebPanel();
		row1.setLayout(new FlowLayout(FlowLayout.CENTER));
		row1.setStyleId(DefaultStyles.detailspanel);
		
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/grid.png"));
		WebButton grid = new WebButton(icon);
		grid.setStyleId(DefaultStyles.detailsinfobutton);
		grid.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Every click builds a new options grid panel in a new frame, sized 730 by 650
				// after creation.
				JFrame f = ComponentFactory.createFrame("Options", new OptionsGridPanel());
				f.setSize(new Dimension(730, 650)); 
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/shopify.png"));
		WebButton portfolio = new WebButton(icon);
		portfolio.setStyleId(DefaultStyles.detailsinfobutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/buy.png"));
		WebButton orders = new WebButton(icon);
		orders.setStyleId(DefaultStyles.detailsinfobutton);
		orders.setFontSize(20);
		
		
		WebPanel row2 = ComponentFactory.getWebPanel();
		row2.setLayout(new FlowLayout(FlowLayout.CENTER));
		row2.setStyleId(DefaultStyles.detailspanel);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/repeat.png"));
		WebButton events = new WebButton(icon);
		events.setStyleId(DefaultStyles.detailsinfobutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/horizontal-distribute-center.png"));
		WebButton chart = new WebButton(icon);
		chart.setStyleId(DefaultStyles.detailsinfobutton);
		chart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Same pattern as the grid button, but hosting a chart panel titled Chart.
				JFrame f = ComponentFactory.createFrame("Chart", new THChartPanel());
				f.setSize(new Dimension(730, 650)); 
			}
		});
		
		row1.add(grid, portfolio, orders, events, chart);
		row2.add(events, chart);
		
		content.add(row1, row2);
		return content;
	}
	
	
	/**
	 * Builds the linked channels section: toggle buttons in the same layout as the channels
	 * section, plus a centered symbol field below them.
	 */
	private WebPanel createLinks()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		content.setStyleId(DefaultStyles.detailspanel);
		
		WebStyledLabel channelsLabel = new WebStyledLabel("Linked Channels", 
				SwingConstants.CENTER);
		channelsLabel.setStyleId(DefaultStyles.separator);
		channelsLabel.setHorizontalTextAlignment(SwingConstants.CENTER);
		content.add(channelsLabel, Box.createVerticalStrut(5));
		
		WebPanel row1 = ComponentFactory.getWebPanel();
		row1.setLayout(new FlowLayout(FlowLayout.CENTER));
		row1.setStyleId(DefaultStyles.detailspanel);
		
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/grid.png"));
		WebToggleButton grid = new WebToggleButton(icon);
		grid.setSelected(false);
		grid.setStyleId(DefaultStyles.remote_togglebutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/shopify.png"));
		WebToggleButton portfolio = new WebToggleButton(icon);
		portfolio.setStyleId(DefaultStyles.remote_togglebutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/buy.png"));
		WebToggleButton orders = new WebToggleButton(icon);
		orders.setStyleId(DefaultStyles.remote_togglebutton);
		orders.setFontSize(20);
		
		
		WebPanel row2 = ComponentFactory.getWebPanel();
		row2.setLayout(new FlowLayout(FlowLayout.CENTER));
		row2.setStyleId(DefaultStyles.detailspanel);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/repeat.png"));
		WebToggleButton events = new WebToggleButton(icon);
		events.setStyleId(DefaultStyles.remote_togglebutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/horizontal-distribute-center.png"));
		WebToggleButton chart = new WebToggleButton(icon);
		chart.setStyleId(DefaultStyles.remote_togglebutton);
		
		// Declared final so the anonymous listeners below can capture it; it is added to the
		// content panel after the two button rows.
		final WebTextField symbolField = new WebTextField();
		symbolField.setColumns(10);
		symbolField.setInputPrompt("Symbol");
		symbolField.setHorizontalAlignment(SwingConstants.CENTER);
		
		row1.add(grid, portfolio, orders, events, chart);
		row2.add(events, chart);
		
		content.add(row1, row2, symbolField);
		
		
		// Each toggle only moves keyboard focus to the symbol field; the toggle keeps its own
		// selected state independently of the others.
		grid.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				symbolField.requestFocus();
			}
		});
		
		portfolio.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				symbolField.requestFocus();
			}
		});
		
		orders.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				symbolField.requestFocus();
			}
		});
		
		chart.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				symbolField.requestFocus();
			}
		});
		
		events.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				symbolField.requestFocus();
			}
		});
		
		return content;
	}
	
	
	
	
	/**
	 * Builds the header: a logo above a centered row holding the off button, returned as the outer
	 * vertical panel rather than the row.
	 */
	private WebPanel createTitle()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new FlowLayout(FlowLayout.CENTER));
		content.setStyleId(DefaultStyles.detailspanel);
		
		WebPanel title = ComponentFactory.getWebPanel();
		title.setLayout(new VerticalFlowLayout());
		title.setStyleId(DefaultStyles.detailspanel);
		
		// Later checks override earlier ones, so partner id 5 wins even when the TraderOasis flag
		// is also set; with neither, the default logo stays.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/tradehawk-logo.png"));
		if(Util.isTraderOasis){
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/traderoasis/traderoasis-dark-199x55.png"));
		}
		if(Util.partnerId == 5){
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/Sigma_trade.png"));
		}
		
		WebLabel titleButton = new WebLabel(icon);
		// Non-opaque so the panel style shows behind the logo.
		titleButton.setOpaque(false);
		titleButton.setStyleId(DefaultStyles.header_panelbutton);
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/remote/off.png"));
		WebButton off = new WebButton(icon);
		off.setStyleId(DefaultStyles.detailsinfobutton);
		
		content.add(off);
		
		// Ten-pixel struts space the logo from the top and from the off button row.
		title.add(Box.createVerticalStrut(10),
				titleButton,
				Box.createVerticalStrut(10),
				content);
		
		return title;
	}
	
	
	/**
	 * Returns the UI delegate from the superclass's getUI, typed as the general ComponentUI.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
